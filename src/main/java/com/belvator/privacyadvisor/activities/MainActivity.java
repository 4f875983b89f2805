/*
 * Drives the app's main screen, which shows the results of an app permission scan and hosts a side
 * drawer menu. onCreate binds the views into static fields, starts a GetAppsPermissionsAsynctask
 * scan and builds the drawer, whose items ViewAnimator shows through the listener callbacks below.
 * The static fields and their public getters and setters let code outside the activity reach these
 * views and values. onResume updates the risk counters once the scan is ready, rescans when
 * intentPackageAction reports a package change, and checks product status. The menuToggle and
 * menuClicked flags are shared by the menu button, the drawer callbacks and onSwitch.
 */
package com.belvator.privacyadvisor.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvator.privacyadvisor.Config;
import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.asynctasks.GetAppsPermissionsAsynctask;
import com.belvator.privacyadvisor.customprogress.CircleProgressBar;
import com.belvator.privacyadvisor.providers.PermissionProvider;
import com.belvator.privacyadvisor.utils.AnimationHelper;
import com.belvator.privacyadvisor.utils.sidemenu.interfaces.Resourceble;
import com.belvator.privacyadvisor.utils.sidemenu.interfaces.ScreenShotable;
import com.belvator.privacyadvisor.utils.sidemenu.model.SlideMenuItem;
import com.belvator.privacyadvisor.utils.sidemenu.util.ViewAnimator;
import com.belvator.privacyadvisor.utils.sidemenu.util.ViewAnimator.ViewAnimatorListener;
import com.belvator.privacyadvisor.wizard.WizardTutorialActivity;
import com.belvator.privacyadvisor.wizard.asynctasks.CheckProductStatusAsyncTask;
import com.belvator.privacyadvisor.wizard.customhtppsclient.NetworkUtils;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.CheckProductStatusTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The Main Activity is an Activity to show Main structure and list of high, medium, low risk applications.
 * The Component At Main layout are :
 * Circular progress bar
 * Side menu options
 * Three Risk list of Application to opening RiskTypeTemplateActivity according to risk
 */

public class MainActivity extends Activity implements ViewAnimatorListener, AnimationListener {

    // Static object to hold instance of the activity and activity object
    static Activity globalInstance;
    /**
     * Set to the same activity as globalInstance in onCreate. getGlobalActivity returns it to the
     * rescan button, and unlike globalInstance it has no setter.
     */
    public static Activity globalActivity;

    // Var indicate if circularAnimationPercentage played or not
    static boolean circularAnimationPercentagePlayedOnce = false;

    // Circular progress bar
    static CircleProgressBar circleProgressBar;

    // Ui elements of main activity
    static ImageView riskLogo;
    /**
     * Bound to the same view id as riskLogo (imageView2), so the rescan listener is attached to
     * the risk logo view.
     */
    static ImageView reScanBtn;
    static ImageView menuBtn;
    static ImageView tutorialBtn;
    /**
     * These risk buttons are bound in onCreate, but their click listeners are attached only by
     * enableRiskCategoriesButtons.
     */
    static RelativeLayout highRiskAppsBtn;
    static RelativeLayout mediumRiskAppsBtn;
    static RelativeLayout lowRiskAppsBtn;
    static TextView riskStatusText;
    static TextView totalAppsCounter;

    // Var to hold the total user apps counter value
    static int totalUserApps = 0;

    // Ui element to hold risk status container
    static RelativeLayout statusContainerView;

    // Ui elements for all risk apps counters
    static TextView highRiskAppsCounter;
    static TextView mediumRiskAppsCounter;
    static TextView lowRiskAppsCounter;

    /**
     * onResume compares this with "PACKAGE_ADDED" and "PACKAGE_REMOVED" using String.matches.
     * Neither literal contains regex metacharacters, so each must equal the whole string. It is
     * reset to "" after a rescan starts, so an empty value starts no rescan.
     */
    static String intentPackageAction = "";

    /**
     * Read and written here only through isUnlocked and setUnlocked.
     */
    public static boolean isUnlocked = false;

    // Side menu drawer
    private static DrawerLayout drawerLayout;

    // Drawer layout cover view
    public static LinearLayout contentOverlay;

    // Linear layout for side menu
    private static LinearLayout linearLayout;

    // Toggle for the side menu drawer
    private static ActionBarDrawerToggle drawerToggle;

    // The ViewAnimator Object to handle with side menu
    private static ViewAnimator viewAnimator;

    // View cover fade out animation
    public static Animation fadeOut;

    /**
     * Holds the drawer items passed to ViewAnimator. onCreate replaces it, and createMenuList then
     * fills it.
     */
    private static List<SlideMenuItem> list;

    /**
     * onSwitch sets this to true and clears it 1700 ms later. While it is true, onDrawerClosed
     * skips its own fade-out because onSwitch already started one.
     */
    private static boolean menuClicked = false;

    /**
     * The menu button flips this flag and opens the drawer when it becomes true. The drawer
     * callbacks and ViewAnimator callbacks reset it to false.
     */
    private static boolean menuToggle = false;

    public static boolean isUnlocked() {
        return isUnlocked;
    }

    public static void setUnlocked(boolean isUnlocked) {
        MainActivity.isUnlocked = isUnlocked;
    }

    /**
     * The layout-direction call at the end of onCreate needs a newer API level than the declared
     * minimum, so that lint check is suppressed.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or the lookups return null.
        setContentView(R.layout.activity_main);

        // Assigned before setActionBar and the ViewAnimator constructor because both read
        // globalInstance.
        globalInstance = this;

        // A fresh list on each creation. The contains checks in createMenuList therefore only see
        // items added during that same call.
        list = new ArrayList<SlideMenuItem>();

        globalActivity = this;

        circleProgressBar = (CircleProgressBar) findViewById(R.id.circle_progress);
        riskLogo = (ImageView) findViewById(R.id.imageView2);
        riskStatusText = (TextView) findViewById(R.id.textView6);
        statusContainerView = (RelativeLayout) findViewById(R.id.statusContainerView);

        highRiskAppsCounter = (TextView) findViewById(R.id.textView5);
        mediumRiskAppsCounter = (TextView) findViewById(R.id.TextView01);
        lowRiskAppsCounter = (TextView) findViewById(R.id.TextView02);
        totalAppsCounter = (TextView) findViewById(R.id.textView7);
        // totalUserApps is static, so this shows 0 on a first launch but keeps the last stored
        // count if the activity is recreated in the same process.
        totalAppsCounter.setText(String.valueOf(totalUserApps));

        highRiskAppsBtn = (RelativeLayout) findViewById(R.id.highRiskAppsBtn);
        mediumRiskAppsBtn = (RelativeLayout) findViewById(R.id.mediumRiskAppsBtn);
        lowRiskAppsBtn = (RelativeLayout) findViewById(R.id.lowRiskAppsBtn);
        // Same id as riskLogo above, so both fields reference one view.
        reScanBtn = (ImageView) findViewById(R.id.imageView2);
        menuBtn = (ImageView) findViewById(R.id.imageView4);
        tutorialBtn = (ImageView) findViewById(R.id.imageView4tu);
        // Starts the permission scan. onResume polls GetAppsPermissionsAsynctask.isTaskReady to
        // decide when the counters can be refreshed.
        new GetAppsPermissionsAsynctask(this).execute();

        // init side menu components
        contentOverlay = (LinearLayout) findViewById(R.id.content_overlay);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer's own dimming is turned off. The contentOverlay fade animations give the
        // cover effect instead.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        linearLayout = (LinearLayout) findViewById(R.id.left_drawer);

        // Tapping the drawer panel's background closes it and clears menuToggle, so the next
        // menu-button tap opens it again.
        linearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                drawerLayout.closeDrawers();
                menuToggle = false;

            }
        });

        // setActionBar dereferences contentOverlay, drawerLayout, linearLayout and globalInstance,
        // so all of them must be assigned above this call.
        setActionBar();

        createMenuList();

        // Built after createMenuList so it receives the filled list. Passing this as the listener
        // routes onSwitch, addViewToContainer and the home-button callbacks back to this activity.
        viewAnimator = new ViewAnimator<SlideMenuItem>(globalInstance, list, drawerLayout, this);
        // Right-to-left layout direction, in line with the menu button opening the drawer from
        // Gravity.RIGHT.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (globalInstance != null) {

            // refresh main UI once the apps scan is ready
            if (GetAppsPermissionsAsynctask.isTaskReady()) {
                refreshMainUI();
            }

            // If an application was added or removed, scan the apps permissions again
            if (GetAppsPermissionsAsynctask.isTaskReady()) {
                // Only an exact match starts a new scan, and the action is cleared right after so
                // that a later resume doesn't scan again.
                if (intentPackageAction.matches("PACKAGE_ADDED")) {
                    new GetAppsPermissionsAsynctask(this).execute();
                    intentPackageAction = "";
                }
                if (intentPackageAction.matches("PACKAGE_REMOVED")) {
                    new GetAppsPermissionsAsynctask(this).execute();
                    intentPackageAction = "";
                }
            }

            // Check the product status again each time the activity resumes
            CheckProductStatusAsyncTask.setGlobalInstance(this);
            // When online, Config.USE_NEW_BACKEND picks CheckProductStatusTransaction over
            // CheckProductStatusAsyncTask, and each calls checkProductStatusFlow(null) before
            // starting its network work. The inner else branches repeat the offline path if
            // connectivity drops between the two isInternetAvailable checks. When offline, only
            // CheckProductStatusAsyncTask.checkProductStatusFlow(null) runs, whatever the flag
            // says.
            if (NetworkUtils.isInternetAvailable(this)) {
                if(Config.USE_NEW_BACKEND){
                    CheckProductStatusTransaction.setGlobalInstance(this);
                    if (NetworkUtils.isInternetAvailable(this)) {
                        CheckProductStatusTransaction.checkProductStatusFlow(null);
                        CheckProductStatusTransaction.processTransaction();
                    } else {
                        CheckProductStatusTransaction.checkProductStatusFlow(null);
                    }
                } else {
                    CheckProductStatusAsyncTask.setGlobalInstance(this);
                    if (NetworkUtils.isInternetAvailable(this)) {
                        CheckProductStatusAsyncTask.checkProductStatusFlow(null);
                        new CheckProductStatusAsyncTask().execute();
                    } else {
                        CheckProductStatusAsyncTask.checkProductStatusFlow(null);
                    }
                }
            } else {
                CheckProductStatusAsyncTask.checkProductStatusFlow(null);
            }
        }
    }

    /**
     * Re-finds the risk buttons and rescan view in the given activity and attaches their
     * listeners. tutorialBtn is not looked up here, so onCreate must already have bound it. The
     * listeners open screens from globalInstance rather than from the activity passed in.
     */
    public static void enableRiskCategoriesButtons(Activity activity) {

        highRiskAppsBtn = (RelativeLayout) activity.findViewById(R.id.highRiskAppsBtn);
        mediumRiskAppsBtn = (RelativeLayout) activity.findViewById(R.id.mediumRiskAppsBtn);
        lowRiskAppsBtn = (RelativeLayout) activity.findViewById(R.id.lowRiskAppsBtn);
        reScanBtn = (ImageView) activity.findViewById(R.id.imageView2);

        highRiskAppsBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The risk category is passed to RiskTypeTemplateActivity through a static setter
                // rather than an Intent extra, so it has to be set before startActivity.
                RiskTypeTemplateActivity.setTypeOfRiskList("HIGH");
                Intent i = new Intent(globalInstance, RiskTypeTemplateActivity.class);
                globalInstance.startActivity(i);
                globalInstance.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
            }
        });

        mediumRiskAppsBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                RiskTypeTemplateActivity.setTypeOfRiskList("MEDIUM");
                Intent i = new Intent(globalInstance, RiskTypeTemplateActivity.class);
                globalInstance.startActivity(i);
                globalInstance.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
            }
        });

        lowRiskAppsBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                RiskTypeTemplateActivity.setTypeOfRiskList("LOW");
                Intent i = new Intent(globalInstance, RiskTypeTemplateActivity.class);
                globalInstance.startActivity(i);
                globalInstance.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
            }
        });

        reScanBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Every tap starts a new scan task on the activity stored in globalActivity.
                new GetAppsPermissionsAsynctask(getGlobalActivity()).execute();
            }
        });

        tutorialBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(globalInstance, WizardTutorialActivity.class);
                globalInstance.startActivity(i);
                globalInstance.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

    }

    /**
     * Refresh the main UI such counters main components in case
     * Some application installed/removed
     */
    public static void refreshMainUI() {

        // Get users TRUSTED apps after all process done
        PermissionProvider.checkForUserTrustedAppsCacheAndUpdateList();

        // Update counters ONLY right after main process sets properly the risk apps lists.
        AnimationHelper.setPrivacyStatusUI(getGlobalInstance(),
                PermissionProvider.getHighRiskApps(),
                PermissionProvider.getMediumRiskApps(),
                PermissionProvider.getLowRiskApps());
    }

    /**
     * Adds Close, Account and Support in that order, skipping any item that equals one already in
     * the list. These names must stay identical to the strings onSwitch compares against.
     */
    private static void createMenuList() {
        SlideMenuItem menuItem0 = new SlideMenuItem("Close", R.drawable.icn_close);
        if (!list.contains(menuItem0)) {
            list.add(menuItem0);
        }

        SlideMenuItem menuItemHome = new SlideMenuItem("Account", R.drawable.icn_home_btn);
        if (!list.contains(menuItemHome)) {
            list.add(menuItemHome);
        }

        SlideMenuItem menuItem = new SlideMenuItem("Support", R.drawable.icn_1);
        if (!list.contains(menuItem)) {
            list.add(menuItem);
        }

    }

    /**
     * Initialize the sliding menu.
     * Additionally we initialize the cover view animations here too.
     */
    private static void setActionBar() {

        // View cover fade in animation
        contentOverlay.setVisibility(View.INVISIBLE);
        // Loaded with globalInstance as context, so globalInstance must already be assigned. Its
        // listener does nothing, and onDrawerOpened starts this animation.
        final Animation fadeIn = AnimationUtils.loadAnimation(MainActivity.globalInstance, R.anim.fade_in);
        fadeIn.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        // This local variable hides the static menuBtn, but both come from the same view id,
        // imageView4.
        ImageView menuBtn = (ImageView) globalInstance.findViewById(R.id.imageView4);
        menuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An odd number of taps since the last reset opens the drawer, and an even number
                // closes every drawer.
                menuToggle = !menuToggle;
                if (menuToggle)
                    drawerLayout.openDrawer(Gravity.RIGHT);
                else drawerLayout.closeDrawers();
            }
        });

        // View cover fade out animation
        fadeOut = AnimationUtils.loadAnimation(MainActivity.globalInstance, R.anim.fade_out);

        // The drawer callbacks below handle the menu's content and the cover overlay.
        // R.string.action_settings serves as both the open and the close description.
        drawerToggle = new ActionBarDrawerToggle(globalInstance, /* host Activity */
                drawerLayout, /* DrawerLayout object */
                R.drawable.menu_icn, /* nav drawer icon to replace 'Up' caret */
                R.string.action_settings, /* "open drawer" description */
                R.string.action_settings /* "close drawer" description */
        ) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Clearing the menu views brings the child count back to 0, which lets
                // onDrawerSlide show the items again the next time the drawer opens.
                linearLayout.removeAllViews();
                linearLayout.invalidate();

                // cover fade out animation (self)
                contentOverlay.setVisibility(View.INVISIBLE);
                // The fade-out is skipped when onSwitch already started one (menuClicked) or when
                // AccountMenuActivity or SupportActivity reports a menu exit.
                if (!menuClicked && !AccountMenuActivity.isMenuExit() && !SupportActivity.isMenuExit()) {
                    contentOverlay.startAnimation(fadeOut);
                }
                menuToggle = false;
            }

            /**
             * Called when a drawer's position changes.
             */
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // show the menu items once, when the drawer is mostly open
                if (slideOffset > .60 && linearLayout.getChildCount() == 0) {
                    viewAnimator.showMenuContent();
                    menuToggle = false;
                }
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                menuToggle = false;

                // in this line the cover(back screen) changed to visible and after that we start the animation of fade_in)
                contentOverlay.setVisibility(View.VISIBLE);
                contentOverlay.startAnimation(fadeIn);

            }
        };

        // Registers the toggle so that the slide, open and close callbacks above reach the drawer.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    public static Activity getGlobalInstance() {
        return globalInstance;
    }

    public static void setGlobalInstance(Activity globalInstance) {
        MainActivity.globalInstance = globalInstance;
    }

    public static ImageView getRiskLogo() {
        return riskLogo;
    }

    public static void setRiskLogo(ImageView riskLogo) {
        MainActivity.riskLogo = riskLogo;
    }

    public static TextView getRiskStatusText() {
        return riskStatusText;
    }

    public static void setRiskStatusText(TextView riskStatusText) {
        MainActivity.riskStatusText = riskStatusText;
    }

    public static boolean isCircularAnimationPercentagePlayedOnce() {
        return circularAnimationPercentagePlayedOnce;
    }

    public static void setCircularAnimationPercentagePlayedOnce(
            boolean circularAnimationPercentagePlayedOnce
    ) {
        MainActivity.circularAnimationPercentagePlayedOnce = circularAnimationPercentagePlayedOnce;
    }

    public static int getTotalUserApps() {
        return totalUserApps;
    }

    public static void setTotalUserApps(int totalUserApps) {
        MainActivity.totalUserApps = totalUserApps;
    }

    public static CircleProgressBar getCircleProgressBar() {
        return circleProgressBar;
    }

    public static void setCircleProgressBar(CircleProgressBar circleProgressBar) {
        MainActivity.circleProgressBar = circleProgressBar;
    }

    public static TextView getHighRiskAppsCounter() {
        return highRiskAppsCounter;
    }

    public static void setHighRiskAppsCounter(TextView highRiskAppsCounter) {
        MainActivity.highRiskAppsCounter = highRiskAppsCounter;
    }

    public static TextView getMediumRiskAppsCounter() {
        return mediumRiskAppsCounter;
    }

    public static void setMediumRiskAppsCounter(TextView mediumRiskAppsCounter) {
        MainActivity.mediumRiskAppsCounter = mediumRiskAppsCounter;
    }

    public static TextView getLowRiskAppsCounter() {
        return lowRiskAppsCounter;
    }

    public static void setLowRiskAppsCounter(TextView lowRiskAppsCounter) {
        MainActivity.lowRiskAppsCounter = lowRiskAppsCounter;
    }

    public static RelativeLayout getHighRiskAppsBtn() {
        return highRiskAppsBtn;
    }

    public static void setHighRiskAppsBtn(RelativeLayout highRiskAppsBtn) {
        MainActivity.highRiskAppsBtn = highRiskAppsBtn;
    }

    public static RelativeLayout getMediumRiskAppsBtn() {
        return mediumRiskAppsBtn;
    }

    public static void setMediumRiskAppsBtn(RelativeLayout mediumRiskAppsBtn) {
        MainActivity.mediumRiskAppsBtn = mediumRiskAppsBtn;
    }

    public static RelativeLayout getLowRiskAppsBtn() {
        return lowRiskAppsBtn;
    }

    public static void setLowRiskAppsBtn(RelativeLayout lowRiskAppsBtn) {
        MainActivity.lowRiskAppsBtn = lowRiskAppsBtn;
    }

    public static ImageView getReScanBtn() {
        return reScanBtn;
    }

    public static void setReScanBtn(ImageView reScanBtn) {
        MainActivity.reScanBtn = reScanBtn;
    }

    public static String getIntentPackageAction() {
        return intentPackageAction;
    }

    public static TextView getTotalAppsCounter() {
        return totalAppsCounter;
    }

    public static void setTotalAppsCounter(TextView totalAppsCounter) {
        MainActivity.totalAppsCounter = totalAppsCounter;
    }

    public static void setIntentPackageAction(String intentPackageAction) {
        MainActivity.intentPackageAction = intentPackageAction;
    }

    public static ImageView getMenuBtn() {
        return menuBtn;
    }

    public static void setmenuBtn(ImageView menuBtn) {
        MainActivity.menuBtn = menuBtn;
    }

    public static ImageView getTutorialBtn() {
        return tutorialBtn;
    }

    public static void setTutorialBtn(ImageView tutorialBtn) {
        MainActivity.tutorialBtn = tutorialBtn;
    }

    /**
     * Left empty and super is not called, so the back button neither finishes nor leaves this
     * screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    /**
     * Called for the chosen drawer item. It starts the cover fade-out and sets menuClicked so that
     * onDrawerClosed doesn't fade out a second time. new Handler() posts to the calling thread's
     * looper, and after 1700 ms it clears menuClicked. Names are matched exactly against the
     * createMenuList strings.
     */
    @Override
    public ScreenShotable onSwitch(Resourceble slideMenuItem, ScreenShotable screenShotable, int position) {


        menuToggle = false;
        menuClicked = true;
        contentOverlay.startAnimation(fadeOut);


        // Close only clears menuClicked after the delay and opens no screen.
        if (slideMenuItem.getName().matches("Close")) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    menuClicked = false;
                }
            }, 1700);
        }

        if (slideMenuItem.getName().matches("Account")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    menuClicked = false;
                }
            }, 1700);

            // The overlay is hidden before the next activity starts, so it doesn't remain covering
            // this screen.
            contentOverlay.setVisibility(View.INVISIBLE);
            Intent i = new Intent(globalInstance, AccountMenuActivity.class);
            globalInstance.startActivity(i);
            globalInstance.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }


        if (slideMenuItem.getName().matches("Support")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    menuClicked = false;
                }
            }, 1700);

            contentOverlay.setVisibility(View.INVISIBLE);
            Intent i = new Intent(globalInstance, SupportActivity.class);
            globalInstance.startActivity(i);
            globalInstance.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        // The screenShotable is returned unchanged, since selecting an item here opens an activity
        // or does nothing.
        return screenShotable;
    }

    @Override
    public void disableHomeButton() {
        menuToggle = false;


    }

    @Override
    public void enableHomeButton() {
        menuToggle = false;
        drawerLayout.closeDrawers();

    }

    @Override
    public void addViewToContainer(View view) {
        // Adds each menu item view to the drawer panel. This raises the child count that
        // onDrawerSlide checks before showing the content.
        linearLayout.addView(view);
        menuToggle = false;

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer's restored state after onCreate has
        // finished.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes on so the toggle can reload its resources.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        //noinspection SimplifiableIfStatement
        if (drawerToggle.onOptionsItemSelected(item)) {
            // The drawer toggle gets the first chance at the item and consumes home clicks.
            return true;
        }

        switch (item.getItemId()) {
            // The settings item is consumed without taking any action.
            case R.id.action_settings:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the activity that onCreate stored; the rescan button uses it as the scan task's
     * context.
     */
    public static Activity getGlobalActivity() {
        return globalActivity;
    }

}
