/*
 * Exercises the main screen through ScanFixture, which supplies the members used here: app,
 * packages, main, install, startMain, waitForScan and text. Tests run a scan, then read the risk
 * lists from the PermissionProvider and GetAppsPermissionsAsynctask statics as well as the counts
 * and status shown on screen. Navigation is followed by popping each started intent and building
 * the target activity from it with openNext, so extras carry over. Trust changes are checked
 * directly in the privacyCache database's trustedapps table. The drawer menu is opened by drawing
 * frames while looper time passes, because its rows only settle as the slide animates.
 */
package com.belvator.privacyadvisor.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.asynctasks.GetAppsPermissionsAsynctask;
import com.belvator.privacyadvisor.cache.CacheDbHandler;
import com.belvator.privacyadvisor.customprogress.CircleProgressBar;
import com.belvator.privacyadvisor.model.TrustedAppModel;
import com.belvator.privacyadvisor.providers.PermissionProvider;
import com.belvator.privacyadvisor.receivers.PackageInstalledReceiver;
import com.belvator.privacyadvisor.wizard.InsertProductKeyOptionActivity;
import com.belvator.privacyadvisor.wizard.WizardBuyUpgradeActivity;
import com.belvator.privacyadvisor.wizard.WizardProductKeyActivity;
import com.belvator.privacyadvisor.wizard.WizardTutorialActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen behind the gate, offline, over the fixture's installed apps. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ScanFixture {

    /**
     * Runs after each test because the flag is static and would otherwise leak into later tests.
     */
    @After
    public void resetKeyEntryFlag() {
        // The key entry button sets this through InsertProductKeyOptionActivity.setComingFromAbout.
        WizardProductKeyActivity.setComingFromAbout("false");
    }

    @Test
    public void scanSortsUserAppsIntoThreeListsWithStatus() throws Exception {
        // Hold the scan back to see the screen while it runs.
        List<Runnable> held = new ArrayList<>();
        // While this override is set, the scan's AsyncTask work is queued in held instead of
        // running, so the screen stays in its scanning state.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // One of the app's own packages beside the four user apps, which SplashActivity counts.
        install("com.belvator.privacyadvisor.helper", "Helper", 0, "android.permission.READ_SMS");
        // Set to four to match the user apps counted; at the end the circle reads "4/4" and
        // textView7 reads "4", so the helper package is not counted.
        MainActivity.setTotalUserApps(4);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        View circle = activity.findViewById(R.id.circle_progress);
        assertTrue(circle instanceof CircleProgressBar);
        assertEquals(View.VISIBLE, circle.getVisibility());
        assertTrue(text(activity, R.id.textView6).startsWith("Scanning user apps"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageView2).getVisibility());

        // The executor is restored before the held work runs, so any tasks the scan starts run
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        waitForScan();

        // Messenger is high, Planner medium, and News and Torch low; the helper, despite asking
        // for READ_SMS, is in none of the lists.
        assertEquals(Arrays.asList(MESSENGER), PermissionProvider.getHighRiskApps());
        assertEquals(Arrays.asList(PLANNER), PermissionProvider.getMediumRiskApps());
        assertEquals(Arrays.asList(NEWS, TORCH), PermissionProvider.getLowRiskApps());
        // The name lists hold "Label;package" strings, while PermissionProvider holds bare package
        // names.
        assertEquals(Arrays.asList("News;" + NEWS, "Torch;" + TORCH), GetAppsPermissionsAsynctask.getAppsNamesListLow());
        assertEquals(View.GONE, circle.getVisibility());
        // The circle's text and progress are private fields, so they are read by reflection.
        assertEquals("4/4", ReflectionHelpers.getField(circle, "text"));
        assertEquals(100f, (float) ReflectionHelpers.getField(circle, "progress"), 0f);
        assertEquals("HIGH PRIVACY ISSUES", text(activity, R.id.textView6));
        ImageView shield = (ImageView) activity.findViewById(R.id.imageView2);
        assertEquals(View.VISIBLE, shield.getVisibility());
        assertEquals(R.drawable.status_high, shadowOf(shield.getDrawable()).getCreatedFromResId());
        // textView5 shows the high count, TextView01 the medium count and TextView02 the low
        // count: 1, 1 and 2.
        assertEquals("1", text(activity, R.id.textView5));
        assertEquals("1", text(activity, R.id.TextView01));
        assertEquals("2", text(activity, R.id.TextView02));
        assertEquals("4", text(activity, R.id.textView7));
    }

    @Test
    public void rescanPicksUpAddedAndRemovedApps() throws Exception {
        MainActivity activity = startMain();
        // Camera Pro asks for CAMERA and ends up in the high list, and removing Planner leaves the
        // medium count at 0.
        install("com.example.camera", "Camera Pro", 0, "android.permission.CAMERA");
        packages.removePackage(PLANNER);
        // Tapping the status image imageView2 starts a new scan.
        activity.findViewById(R.id.imageView2).performClick();
        waitForScan();
        assertEquals(Arrays.asList("Camera Pro;com.example.camera", "Messenger;" + MESSENGER),
                GetAppsPermissionsAsynctask.getAppsNamesListHigh());
        assertEquals("2", text(activity, R.id.textView5));
        assertEquals("0", text(activity, R.id.TextView01));

        // A removal broadcast makes the screen scan again when it comes back.
        packages.removePackage("com.example.camera");
        // The receiver is called directly with a removal intent instead of a real broadcast.
        new PackageInstalledReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.camera")));
        // Pausing and resuming the screen is what starts the rescan after that removal.
        main.pause().resume();
        waitForScan();
        assertEquals(Arrays.asList(MESSENGER), PermissionProvider.getHighRiskApps());
        assertEquals("1", text(activity, R.id.textView5));
    }

    @Test
    public void riskButtonsOpenTheirListsWithAppsAndCount() throws Exception {
        MainActivity activity = startMain();
        // The three arrays run in parallel: for index i the button, the expected count text and
        // the app in the first row.
        int[] buttons = {R.id.highRiskAppsBtn, R.id.mediumRiskAppsBtn, R.id.lowRiskAppsBtn};
        String[] counts = {"Apps: 1", "Apps: 1", "Apps: 2"};
        String[] firstApps = {"Messenger", "Planner", "News"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Building the list screen from the popped intent passes along whatever extras the
            // main screen put in it.
            RiskTypeTemplateActivity list = openNext(activity, RiskTypeTemplateActivity.class);
            assertEquals(counts[i], text(list, R.id.textView1Cnt));
            ListView rows = (ListView) list.findViewById(R.id.listView1);
            View row = rows.getAdapter().getView(0, null, rows);
            assertEquals(firstApps[i], ((TextView) row.findViewById(R.id.appName)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.appIcon)).getDrawable());
        }
    }

    @Test
    public void rowOpensDetailsWithGroupedPermissionsOrSafeText() throws Exception {
        MainActivity activity = startMain();
        // Row 0 of the high list is Messenger.
        AppDetailsTemplateActivity details = openDetails(activity, R.id.highRiskAppsBtn, 0);
        assertEquals("Messenger", text(details, R.id.textView1Cnt));
        assertEquals("High Risk", text(details, R.id.textView2risk));
        // textView1 is the no-permissions text, hidden while the app has permissions to list.
        assertEquals(View.GONE, details.findViewById(R.id.textView1).getVisibility());
        ExpandableListView list = (ExpandableListView) details.findViewById(R.id.listView1details);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // Messenger's permissions form three groups; the first is MESSAGES with two permissions,
        // each with a label and a description.
        assertEquals(3, groups.getGroupCount());
        View group = groups.getGroupView(0, false, null, list);
        assertEquals(MESSAGES, ((TextView) group.findViewById(R.id.groupName)).getText().toString());
        assertNotNull(((ImageView) group.findViewById(R.id.groupIcon)).getDrawable());
        assertEquals(2, groups.getChildrenCount(0));
        View child = groups.getChildView(0, 0, false, null, list);
        assertEquals("read your text messages", ((TextView) child.findViewById(R.id.permissionLabel)).getText().toString());
        assertEquals("Allows the app to read your text messages.",
                ((TextView) child.findViewById(R.id.permissionDescription)).getText().toString());

        // Torch asks for no permissions.
        details = openDetails(activity, R.id.lowRiskAppsBtn, 1);
        // Row 1 of the low list is Torch, after News in row 0, and its no-permissions text is
        // visible.
        assertEquals("Torch", text(details, R.id.textView1Cnt));
        assertEquals(View.VISIBLE, details.findViewById(R.id.textView1).getVisibility());
    }

    @Test
    public void trustMovesHighAppToLowAndItStaysLowAfterRescan() throws Exception {
        MainActivity activity = startMain();
        AppDetailsTemplateActivity details = openDetails(activity, R.id.highRiskAppsBtn, 0);
        // On a high-risk app, button1 trusts it: a toast, a return to the list screen, and a row
        // in trustedapps.
        details.findViewById(R.id.button1).performClick();
        assertEquals("Moved to trusted apps list!", ShadowToast.getTextOfLatestToast());
        assertEquals(RiskTypeTemplateActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList(MESSENGER), trustedRows());

        // After the rescan the trusted Messenger is counted as low, raising the low count from 2
        // to 3.
        activity.findViewById(R.id.imageView2).performClick();
        waitForScan();
        assertTrue(PermissionProvider.getHighRiskApps().isEmpty());
        assertTrue(GetAppsPermissionsAsynctask.getAppsNamesListLow().contains("Messenger;" + MESSENGER));
        assertEquals("0", text(activity, R.id.textView5));
        assertEquals("3", text(activity, R.id.TextView02));
    }

    @Test
    public void distrustReturnsTrustedAppToItsEarlierList() throws Exception {
        MainActivity activity = startMain();
        TrustedAppModel trusted = new TrustedAppModel();
        trusted.setTrustedPackageName(MESSENGER);
        // Writes the trusted row straight into the cache, so the next scan sees Messenger as
        // trusted without any click.
        CacheDbHandler.getInstance().writeTrustedAppsListCache(new ArrayList<>(Arrays.asList(trusted)));
        activity.findViewById(R.id.imageView2).performClick();
        waitForScan();

        AppDetailsTemplateActivity details = openDetails(activity, R.id.lowRiskAppsBtn, 0);
        // Row 0 of the low list is now the trusted Messenger, and its details offer Distrust.
        assertEquals("User Trusted App", text(details, R.id.textView2risk));
        Button distrust = (Button) details.findViewById(R.id.button1);
        assertEquals(View.VISIBLE, distrust.getVisibility());
        assertEquals("Distrust", distrust.getText().toString());
        // Distrust takes effect without a rescan: the row is deleted and Messenger goes back to
        // the high lists.
        distrust.performClick();
        assertEquals("Removed from trusted apps list!", ShadowToast.getTextOfLatestToast());
        assertTrue(trustedRows().isEmpty());
        assertEquals(Arrays.asList(MESSENGER), PermissionProvider.getHighRiskApps());
        assertFalse(PermissionProvider.getLowRiskApps().contains(MESSENGER));
        assertEquals(Arrays.asList("Messenger;" + MESSENGER), GetAppsPermissionsAsynctask.getAppsNamesListHigh());
    }

    @Test
    public void menuOpensWithThreeAnimatedItemsAndCloseClosesIt() throws Exception {
        MainActivity activity = startMain();
        // The drawer opens from the right edge.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        LinearLayout menu = openMenu(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        String[] names = {"Close", "Account", "Support"};
        // The menu holds exactly three rows, each with its name showing.
        assertEquals(names.length, menu.getChildCount());
        for (int i = 0; i < names.length; i++) {
            View row = menu.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.menuItemName)).getText().toString());
            assertEquals(View.VISIBLE, row.getVisibility());
        }

        // The Close row closes the drawer and empties the row layout, and it starts no activity.
        menu.getChildAt(0).performClick();
        settleDrawer();
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        assertEquals(0, menu.getChildCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void accountFromMenuShowsStoredAccountAndOpensUpgradeAndKeyEntry() throws Exception {
        // The Account screen shows the email and expiry date read from these preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("email", "user@mail.example").putString("expire_date", "2020-01-31").commit();
        MainActivity activity = startMain();
        openMenu(activity).getChildAt(1).performClick();
        AccountMenuActivity account = openNext(activity, AccountMenuActivity.class);
        assertEquals("user@mail.example", text(account, R.id.textViewEmail));
        assertEquals("2020-01-31", text(account, R.id.textViewExpireDate));

        // buttonUpgrade opens the buy/upgrade step and buttonProductKey opens key entry, which
        // also sets the comingFromAbout flag reset after each test.
        account.findViewById(R.id.buttonUpgrade).performClick();
        assertEquals(WizardBuyUpgradeActivity.class.getName(),
                shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        account.findViewById(R.id.buttonProductKey).performClick();
        assertEquals(InsertProductKeyOptionActivity.class.getName(),
                shadowOf(account).getNextStartedActivity().getComponent().getClassName());

        // Going back finishes the screen and sets the static menu-exit flag.
        account.onBackPressed();
        assertTrue(account.isFinishing());
        assertTrue(AccountMenuActivity.isMenuExit());
    }

    @Test
    public void supportFromMenuShowsSupportAddress() throws Exception {
        MainActivity activity = startMain();
        // The third menu row opens the Support screen.
        openMenu(activity).getChildAt(2).performClick();
        SupportActivity support = openNext(activity, SupportActivity.class);
        // Checks that the support text shows the support email address.
        assertTrue(text(support, R.id.textViewSupport).contains("support@vendor.example"));
    }

    @Test
    public void tutorialButtonOpensTutorial() throws Exception {
        MainActivity activity = startMain();
        // imageView4tu is the tutorial button.
        activity.findViewById(R.id.imageView4tu).performClick();
        assertEquals(WizardTutorialActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the activity that the given one started last, checking its class. */
    static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        // getNextStartedActivity pops the intent, so each started activity can be checked only
        // once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static AppDetailsTemplateActivity openDetails(MainActivity activity, int riskButton, int row) {
        activity.findViewById(riskButton).performClick();
        RiskTypeTemplateActivity list = openNext(activity, RiskTypeTemplateActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listView1);
        // A freshly inflated row view is clicked with both its position and its id set to row.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        return openNext(list, AppDetailsTemplateActivity.class);
    }

    /**
     * Reads the table read-only from disk, so it checks what was written there rather than any
     * copy in memory.
     */
    List<String> trustedRows() {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("privacyCache").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT packagename FROM trustedapps", null);
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return rows;
    }

    /** Taps the menu button and lets the drawer slide in; returns the drawer's rows. */
    LinearLayout openMenu(MainActivity activity) {
        // imageView4 is the menu button.
        activity.findViewById(R.id.imageView4).performClick();
        settleDrawer();
        return (LinearLayout) activity.findViewById(R.id.left_drawer);
    }

    /** Runs the drawer's slide: frames are drawn while time passes. */
    void settleDrawer() {
        // Drawing the decor view into an off-screen 480x800 bitmap each frame drives the drawer's
        // slide; 60 frames of 20 ms give 1.2 seconds of looper time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            main.get().getWindow().getDecorView().draw(canvas);
        }
    }
}
