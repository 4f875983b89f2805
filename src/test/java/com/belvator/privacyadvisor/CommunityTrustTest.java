/*
 * Robolectric tests of the community trust check: package broadcasts, connectivity changes and the
 * PlaystoreParserService in-deep scan, together with the caches, preferences and notifications
 * they leave behind. Each test installs packages and permission groups on the shadow package
 * manager and switches the active network. It then sends broadcasts through the manifest
 * receivers, and idles the main looper or polls with TestSupport.waitFor until the expected state
 * appears. Store page fetches are counted from StandIns.REQUESTS. The scan walks the to-check list
 * one page per delay, so tests advance the looper by ParserConstants.DELAY_MAX between pages.
 */
package com.belvator.privacyadvisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.belvator.privacyadvisor.activities.AppDetailsTemplateActivity;
import com.belvator.privacyadvisor.activities.MainActivity;
import com.belvator.privacyadvisor.activities.RiskTypeTemplateActivity;
import com.belvator.privacyadvisor.activities.SplashActivity;
import com.belvator.privacyadvisor.activities.TvSplashActivity;
import com.belvator.privacyadvisor.asynctasks.GetAppsPermissionsAsynctask;
import com.belvator.privacyadvisor.cache.CacheDbHandler;
import com.belvator.privacyadvisor.communityparser.PlaystoreParser;
import com.belvator.privacyadvisor.communityparser.asynctask.GetPlaystoreAppDataByPackageNameAsyncTask;
import com.belvator.privacyadvisor.communityparser.config.ParserConstants;
import com.belvator.privacyadvisor.communityparser.model.PlaystoreAppInfoModel;
import com.belvator.privacyadvisor.communityparser.service.PlaystoreParserService;
import com.belvator.privacyadvisor.communityparser.utils.CacheUtils;
import com.belvator.privacyadvisor.providers.PermissionProvider;
import com.belvator.privacyadvisor.utils.PrivacyCacheUtils;
import com.belvator.standins.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Community trust: new apps, connectivity, the in-deep scan, the store data and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTrustTest {

    private static final String MAPS = "org.example.maps";       // 1,000,000 - 5,000,000 installs
    private static final String WEATHER = "org.example.weather"; // 5,000,000 - 10,000,000
    private static final String NOTES = "org.example.notes";     // 1,000 - 5,000
    private static final String UNLISTED = "org.example.unlisted"; // not in the store

    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // Cleared after start so every request count in a test covers only that test.
        StandIns.REQUESTS.clear();
        app = RuntimeEnvironment.getApplication();
        // The caches keep the folder of the first context they saw; point them at this test's app.
        PrivacyCacheUtils.cachedFilePath = app.getFilesDir().getAbsolutePath();
        // Store data of verified apps goes to the cache folder, while the privacy lists and
        // community.log live in the files folder.
        CacheUtils.cachedFilePath = app.getCacheDir().getAbsolutePath();
        // The database handler is a singleton held in a private static field; clearing it by
        // reflection keeps a handler built for an earlier test's app out of this test.
        Field db = CacheDbHandler.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        db.set(null, null);
        // Static screen, service and callback references from earlier tests are cleared so no
        // result of this test lands on an object from another.
        MainActivity.setGlobalInstance(null);
        // Empty is the resting value; tests check that it becomes PACKAGE_ADDED or PACKAGE_REMOVED
        // and goes back to empty after a rescan.
        MainActivity.setIntentPackageAction("");
        SplashActivity.setGlobalActivity(null);
        TvSplashActivity.setGlobalActivity(null);
        RiskTypeTemplateActivity.setGlobalActivity(null);
        AppDetailsTemplateActivity.setGlobalActivity(null);
        PlaystoreParserService.setServiceContext(null);
        PlaystoreParser.startIntent = null;
        PlaystoreParser.setGlobalCallback(null);
        PlaystoreParser.setGlobalErrorCallback(null);
        // The scan loads permission group icons from the platform package.
        PackageInfo platform = packageInfo("android", "Android");
        platform.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(platform);
        // The three permissions the installs request; in these tests CAMERA and READ_CONTACTS each
        // rate an app HIGH, and READ_CALENDAR alone rates it MODERATE.
        permission("android.permission.READ_CONTACTS", "android.permission-group.CONTACTS");
        permission("android.permission.CAMERA", "android.permission-group.CAMERA");
        permission("android.permission.READ_CALENDAR", "android.permission-group.CALENDAR");
    }

    // Offline, a new app gets a notification with its local risk.
    @Test
    public void packageAddedOfflineNotifiesLocalRisk() throws Exception {
        install(NOTES, "Example Notes", "android.permission.CAMERA");
        // With no active network the receiver rates the new app locally.
        online(false);
        broadcast(Intent.ACTION_PACKAGE_ADDED, NOTES);
        assertEquals("Example Notes has a HIGH privacy risk!", notificationText());
        assertEquals("PACKAGE_ADDED", MainActivity.getIntentPackageAction());
        // Offline, not a single request is made.
        assertTrue(StandIns.REQUESTS.isEmpty());
    }

    // Online, before the in-deep scan is done nothing is checked; after it the store page decides.
    @Test
    public void packageAddedOnlineAfterInDeepScanAsksTheStore() throws Exception {
        install(MAPS, "Example Maps", "android.permission.READ_CONTACTS");
        install(NOTES, "Example Notes", "android.permission.READ_CONTACTS");
        // The test's network is online by default, but without "alldone" the receiver checks
        // nothing yet.
        broadcast(Intent.ACTION_PACKAGE_ADDED, MAPS);
        assertNull(notificationText());
        assertTrue(StandIns.REQUESTS.isEmpty());

        // "alldone" set to "true" marks the in-deep scan as finished, and only then is a new app
        // checked against the store.
        prefs().edit().putString("alldone", "true").apply();
        broadcast(Intent.ACTION_PACKAGE_ADDED, MAPS);
        // The check runs in the background, so the test polls until the notification text changes.
        TestSupport.waitFor("trusted notification", () -> "Example Maps is community trusted!".equals(notificationText()));
        assertEquals(Arrays.asList(MAPS), PrivacyCacheUtils.readGoogleTrustedAppsListCache());

        // NOTES only has 1,000 - 5,000 installs, so it is not trusted, falls back to its local
        // risk, and the trusted list keeps only MAPS.
        broadcast(Intent.ACTION_PACKAGE_ADDED, NOTES);
        TestSupport.waitFor("local risk notification", () -> "Example Notes has a HIGH privacy risk!".equals(notificationText()));
        assertEquals(Arrays.asList(MAPS), PrivacyCacheUtils.readGoogleTrustedAppsListCache());
        // One store page per added app after alldone was set; the first broadcast made none.
        assertEquals(2, storeRequests());
    }

    // A removed app makes the main screen scan again on resume.
    @Test
    public void packageRemovedRescansOnResume() throws Exception {
        install(NOTES, "Example Notes", "android.permission.CAMERA");
        install(MAPS, "Example Maps", "android.permission.CAMERA");
        online(false);
        // setup() runs create, start and resume, which starts the first scan.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor("first scan", GetAppsPermissionsAsynctask::isTaskReady);
        assertEquals(new HashSet<>(Arrays.asList(NOTES, MAPS)), new HashSet<>(PermissionProvider.getHighRiskApps()));

        // Pausing first lets the removal arrive while the screen is in the background, which is
        // the case the rescan on resume covers.
        main.pause();
        shadowOf(app.getPackageManager()).deletePackage(NOTES);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, NOTES);
        assertEquals("PACKAGE_REMOVED", MainActivity.getIntentPackageAction());
        main.resume();
        // False right after resume shows that a new scan started instead of the old result being
        // reused.
        assertFalse(GetAppsPermissionsAsynctask.isTaskReady());
        TestSupport.waitFor("rescan", GetAppsPermissionsAsynctask::isTaskReady);
        assertEquals(Arrays.asList(MAPS), PermissionProvider.getHighRiskApps());
        // The stored action is reset to empty once the rescan has run.
        assertEquals("", MainActivity.getIntentPackageAction());
    }

    // A connectivity change starts the community check online and stops the service offline.
    @Test
    public void connectivityChangeStartsAndStopsTheCommunityCheck() throws Exception {
        // Online by default, so this first broadcast starts the service with START_FOREGROUND.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs on the main looper, which must be idled before the started service can
        // be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlaystoreParserService.class.getName(), started.getComponent().getClassName());
        assertEquals("START_FOREGROUND", started.getAction());

        online(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(PlaystoreParserService.class.getName(), stopped.getComponent().getClassName());
        // Going offline only stops the service; no new start is queued.
        assertNull(shadowOf(app).getNextStartedService());

        // Started offline with apps to check, the service sends itself one stop, which only stops it.
        PrivacyCacheUtils.writeCommunityToCheckAppsListCache(new ArrayList<>(Arrays.asList(MAPS)));
        // startCommunityService only queues the start intent; building the service from it and
        // calling startCommand with start id 1 runs it.
        PlaystoreParser.startCommunityService(app);
        Robolectric.buildService(PlaystoreParserService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Offline, the running service queues a STOP_FOREGROUND intent to itself instead of
        // checking the list.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("STOP_FOREGROUND", stop.getAction());
        Robolectric.buildService(PlaystoreParserService.class, stop).create().startCommand(0, 2);
        // Handling that stop queues nothing further, so start and stop do not keep bouncing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    // The in-deep scan walks the first scan's high and medium apps one page at a time.
    @Test
    public void inDeepScanWalksTheToCheckList() throws Exception {
        install(MAPS, "Example Maps", "android.permission.READ_CONTACTS");
        install(NOTES, "Example Notes", "android.permission.CAMERA");
        install(UNLISTED, "Example Unlisted", "android.permission.CAMERA");
        install(WEATHER, "Example Weather", "android.permission.READ_CALENDAR");
        // Offline keeps the first scan local, so the to-check list fills without any store
        // request.
        online(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor("first scan", GetAppsPermissionsAsynctask::isTaskReady);
        // All four apps rate high or medium, so all four enter the to-check list.
        assertEquals(new HashSet<>(Arrays.asList(MAPS, NOTES, UNLISTED, WEATHER)),
                new HashSet<>(PrivacyCacheUtils.readCommunityToCheckAppsListCache()));

        online(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The intent the connectivity receiver queued starts the walk.
        Robolectric.buildService(PlaystoreParserService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // No request has been made yet, and four pages are expected, one per listed app.
        walk(0, 4);
        // UNLISTED gets the not-found page and NOTES has too few installs, so only MAPS and
        // WEATHER become trusted.
        assertEquals(new HashSet<>(Arrays.asList(MAPS, WEATHER)), new HashSet<>(PrivacyCacheUtils.readGoogleTrustedAppsListCache()));
        assertEquals("In-deep privacy scan finished!", notificationText());
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "community.log").toPath()), StandardCharsets.UTF_8);
        // The log text is passed as the assertion message, so a failure shows what was written.
        assertTrue(log, log.contains("COMMUNITY CHECKS FOR"));

        // The next scan counts the community trusted apps as low; their details say so.
        main.findViewById(R.id.imageView2).performClick();
        // The click on imageView2 starts another scan, which now reads the trusted list: MAPS and
        // WEATHER move to low, and WEATHER's medium rating disappears.
        TestSupport.waitFor("next scan", GetAppsPermissionsAsynctask::isTaskReady);
        assertEquals(new HashSet<>(Arrays.asList(NOTES, UNLISTED)), new HashSet<>(PermissionProvider.getHighRiskApps()));
        assertTrue(PermissionProvider.getMediumRiskApps().isEmpty());
        assertTrue(PermissionProvider.getLowRiskApps().containsAll(Arrays.asList(MAPS, WEATHER)));
        // Drains every activity the main screen has started, so the next one read is the risk list
        // the button opens.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the status check opened on resume
        }
        main.findViewById(R.id.lowRiskAppsBtn).performClick();
        // The list screen is built from the intent the low risk button started.
        Activity list = Robolectric.buildActivity(RiskTypeTemplateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.listView1);
        // Low list entries join label and package name with a semicolon, and the row position is
        // looked up there, so the click does not depend on install order.
        int row = GetAppsPermissionsAsynctask.getAppsNamesListLow().indexOf("Example Maps;" + MAPS);
        rows.performItemClick(null, row, row);
        // The details screen comes from the intent of the row click, and its risk text names the
        // trust instead of a risk level.
        Activity details = Robolectric.buildActivity(AppDetailsTemplateActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Community Trusted App", ((TextView) details.findViewById(R.id.textView2risk)).getText().toString());
    }

    // A package already verified is not fetched again, and the walk goes on past it.
    @Test
    public void inDeepScanSkipsAnAlreadyVerifiedApp() throws Exception {
        // NOTES is in the verified list before the walk starts.
        PrivacyCacheUtils.writeVerifiedAppsListCache(new ArrayList<>(Arrays.asList(NOTES)));
        PrivacyCacheUtils.writeCommunityToCheckAppsListCache(new ArrayList<>(Arrays.asList(MAPS, NOTES, WEATHER)));
        PlaystoreParser.startCommunityService(app);
        Robolectric.buildService(PlaystoreParserService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // After the first page one app has left the list, so two entries remain.
        TestSupport.waitFor("first page", () -> PrivacyCacheUtils.readCommunityToCheckAppsListCache().size() == 2);
        // Advancing by DELAY_MAX lets the next page start; the walk then passes NOTES without a
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ParserConstants.DELAY_MAX));
        TestSupport.waitFor("the end", () -> "true".equals(prefs().getString("alldone", "false")));
        assertEquals(0, storeRequests(NOTES));
        assertEquals(2, storeRequests());
        assertEquals(new HashSet<>(Arrays.asList(MAPS, WEATHER)), new HashSet<>(PrivacyCacheUtils.readGoogleTrustedAppsListCache()));
    }

    // Checks queued together each report their own app, on install and for the public call.
    @Test
    public void checksQueuedTogetherKeepTheirOwnApp() throws Exception {
        // The paused executor holds both background tasks until runAll, so the two checks are
        // queued together and finish in one go.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        install(MAPS, "Example Maps", "android.permission.READ_CONTACTS");
        install(NOTES, "Example Notes", "android.permission.READ_CONTACTS");
        prefs().edit().putString("alldone", "true").apply();
        broadcast(Intent.ACTION_PACKAGE_ADDED, MAPS);
        broadcast(Intent.ACTION_PACKAGE_ADDED, NOTES);
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // Only MAPS is trusted: if the two queued checks shared one package name, one app's result
        // would be recorded under the other.
        assertEquals(Arrays.asList(MAPS), PrivacyCacheUtils.readGoogleTrustedAppsListCache());

        // Creating the service without a start intent only runs its onCreate.
        Robolectric.buildService(PlaystoreParserService.class).create();
        PrivacyCacheUtils.writeCommunityToCheckAppsListCache(new ArrayList<>(Arrays.asList(MAPS, NOTES, WEATHER)));
        new GetPlaystoreAppDataByPackageNameAsyncTask(app).execute(MAPS);
        new GetPlaystoreAppDataByPackageNameAsyncTask(app).execute(NOTES);
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // Each finished check removes only its own app from the to-check list, which leaves
        // WEATHER.
        assertEquals(Arrays.asList(WEATHER), PrivacyCacheUtils.readCommunityToCheckAppsListCache());
    }

    // The public call reads one app's page, caches its data and calls PlaystoreParser's callback.
    @Test
    public void appDataTaskCachesThePageAndCallsBack() throws Exception {
        Robolectric.buildService(PlaystoreParserService.class).create();
        PrivacyCacheUtils.writeCommunityToCheckAppsListCache(new ArrayList<>(Arrays.asList(MAPS)));
        List<PlaystoreAppInfoModel> updated = new ArrayList<>();
        // The callback collects every model passed to it, so the test can wait on the list and
        // then read its first element.
        PlaystoreParser.setGlobalCallback(updated::add);
        new GetPlaystoreAppDataByPackageNameAsyncTask(app).execute(MAPS);
        TestSupport.waitFor("callback", () -> !updated.isEmpty());

        PlaystoreAppInfoModel model = CacheUtils.readPlaystoreVerifiedAppsListFromCache().get(0);
        assertEquals(MAPS, model.getAppPackageName());
        // The values parsed from MAPS's store page into the cached model.
        assertEquals(Arrays.asList("Example Maps", "1,000,000 - 5,000,000", "3.2.1", "March 3, 2016", "12M", "4.0 and up"),
                Arrays.asList(model.getOfficialPlaystoreAppName(), model.getNumberOfPlaystoreAppInstalls(),
                        model.getCurrentPlaystoreAppVersion(), model.getLastPlaystoreAppUpdateDate(),
                        model.getSizeOfPlaystoreApp(), model.getRequiredAndroidPlaystoreAppData()));
        assertEquals(MAPS, updated.get(0).getAppPackageName());
        // The upper bound of 1,000,000 - 5,000,000 is 5,000,000, with six zeros, so MAPS is
        // trusted.
        assertEquals(Arrays.asList(MAPS), PrivacyCacheUtils.readGoogleTrustedAppsListCache());
        // Checking the last app in the to-check list empties it, which sets alldone and posts the
        // finished notification.
        assertTrue(PrivacyCacheUtils.readCommunityToCheckAppsListCache().isEmpty());
        assertEquals("true", prefs().getString("alldone", "false"));
        assertEquals("In-deep privacy scan finished!", notificationText());
    }

    // Trusted means more than five zeros in the install count, for a range in its upper bound.
    @Test
    public void installCountRule() throws Exception {
        Robolectric.buildService(PlaystoreParserService.class).create();
        List<PlaystoreAppInfoModel> updated = new ArrayList<>();
        PlaystoreParser.setGlobalCallback(updated::add);
        // The install count's upper bound is what gets counted: for "500,000 - 1,000,000" that is
        // 1,000,000, with six zeros, so it passes, while "100,000 - 500,000" gives 500,000, with
        // five, and falls short.
        String[] apps = {"org.example.chat", "org.example.radio", "org.example.torch", "org.example.clock"};
        // Each task is waited for before the next starts, so the trusted list keeps this order.
        for (int i = 0; i < apps.length; i++) {
            new GetPlaystoreAppDataByPackageNameAsyncTask(app).execute(apps[i]);
            // A final copy of the count, for use in the lambda.
            int done = i + 1;
            TestSupport.waitFor(apps[i], () -> updated.size() == done);
        }
        // "100,000 - 500,000" and "50,000" fall short; "500,000 - 1,000,000" and "10,000,000" pass.
        assertEquals(Arrays.asList("org.example.radio", "org.example.torch"), PrivacyCacheUtils.readGoogleTrustedAppsListCache());
    }

    // An interrupted in-deep scan keeps the unchecked apps and resumes with them only.
    @Test
    public void toCheckListShrinksAndResumes() throws Exception {
        // The walk takes entries from the end of the list, so WEATHER is checked first and NOTES,
        // MAPS remain.
        PrivacyCacheUtils.writeCommunityToCheckAppsListCache(new ArrayList<>(Arrays.asList(NOTES, MAPS, WEATHER)));
        PlaystoreParser.startCommunityService(app);
        Robolectric.buildService(PlaystoreParserService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        TestSupport.waitFor("first page", () -> PrivacyCacheUtils.readCommunityToCheckAppsListCache().size() == 2);
        assertEquals(Arrays.asList(NOTES, MAPS), PrivacyCacheUtils.readCommunityToCheckAppsListCache());

        // Offline before the delay ends, the next page stops the service instead of fetching, so
        // the request count stays at one.
        online(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ParserConstants.DELAY_MAX));
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertEquals(1, storeRequests());
        // The unchecked apps stay listed for the next start.
        assertEquals(Arrays.asList(NOTES, MAPS), PrivacyCacheUtils.readCommunityToCheckAppsListCache());

        online(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(PlaystoreParserService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // One request was made before the interruption, and two pages remain.
        walk(1, 2);
        // Three requests in all, one per app, so no app is fetched twice across the interruption.
        assertEquals(3, storeRequests());
        for (String packageName : new String[] {NOTES, MAPS, WEATHER}) {
            assertEquals(packageName, 1, storeRequests(packageName));
        }
        assertEquals(new HashSet<>(Arrays.asList(MAPS, WEATHER)), new HashSet<>(PrivacyCacheUtils.readGoogleTrustedAppsListCache()));
    }

    // An id the store does not know gets its not-found page: the app is not trusted.
    @Test
    public void notFoundPage() throws Exception {
        // READ_CALENDAR alone rates the app MODERATE.
        install(UNLISTED, "Example Unlisted", "android.permission.READ_CALENDAR");
        prefs().edit().putString("alldone", "true").apply();
        broadcast(Intent.ACTION_PACKAGE_ADDED, UNLISTED);
        // Online with alldone set, the not-found page makes the receiver fall back to the local
        // risk.
        TestSupport.waitFor("local risk notification", () -> "Example Unlisted has a MODERATE privacy risk!".equals(notificationText()));

        Robolectric.buildService(PlaystoreParserService.class).create();
        PrivacyCacheUtils.writeCommunityToCheckAppsListCache(new ArrayList<>(Arrays.asList(MAPS, UNLISTED)));
        // A one-element array lets the lambda count its calls.
        int[] errors = {0};
        PlaystoreParser.setGlobalErrorCallback(() -> errors[0]++);
        new GetPlaystoreAppDataByPackageNameAsyncTask(app).execute(UNLISTED);
        TestSupport.waitFor("error callback", () -> errors[0] == 1);
        // An app with a not-found page still leaves the to-check list, so the walk does not stop
        // on it.
        assertEquals(Arrays.asList(MAPS), PrivacyCacheUtils.readCommunityToCheckAppsListCache());
        assertTrue(CacheUtils.readPlaystoreVerifiedAppsListFromCache().isEmpty());
        assertTrue(PrivacyCacheUtils.readGoogleTrustedAppsListCache().isEmpty());
        // Two requests for UNLISTED: one from the install broadcast and one from the public call.
        assertEquals(2, storeRequests(UNLISTED));
    }

    /** Lets the in-deep scan check the given number of pages, one per delay, until it is done. */
    private void walk(int before, int pages) throws Exception {
        // before is the number of store requests already made, and each page adds exactly one.
        for (int page = 1; page <= pages; page++) {
            int left = pages - page;
            // The last page is recognised by alldone turning "true", each earlier one by the list
            // having shrunk to the pages left; with before 1 and pages 2, page 1 waits for one
            // entry and two requests, and page 2 for alldone and three.
            TestSupport.waitFor("page " + page, () -> left == 0 ? "true".equals(prefs().getString("alldone", "false"))
                    : PrivacyCacheUtils.readCommunityToCheckAppsListCache().size() == left);
            assertEquals(before + page, storeRequests());
            // Advancing by DELAY_MAX releases the delayed start of the next page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ParserConstants.DELAY_MAX));
        }
    }

    private void install(String packageName, String label, String... permissions) {
        PackageInfo info = packageInfo(packageName, label);
        // The requested permissions decide the risk the scan computes for the app.
        info.requestedPermissions = permissions;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static PackageInfo packageInfo(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The label that appears in the notification texts.
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    private void permission(String name, String group) {
        PermissionInfo permission = new PermissionInfo();
        permission.name = name;
        permission.group = group;
        shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        PermissionGroupInfo groupInfo = new PermissionGroupInfo();
        groupInfo.name = group;
        // Each group gets a platform icon, since the scan loads group icons.
        groupInfo.icon = android.R.drawable.ic_menu_info_details;
        shadowOf(app.getPackageManager()).addPermissionGroupInfo(groupInfo);
    }

    private void online(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info means offline; online is a connected Wi-Fi network.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Sends a package broadcast. Robolectric registers manifest receivers with their actions only,
     * so one whose filter needs the "package" scheme is resolved and called as the system does.
     */
    private void broadcast(String action, String packageName) throws Exception {
        // The package scheme in the data is what the receivers' filters match.
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        // Each resolved receiver is created by its class name and called directly on the test
        // thread.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        // Idling runs whatever the receivers posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private String notificationText() {
        // Reads notification id 0, under which the expected texts appear; a later notification
        // with the same id replaces the earlier one.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static int storeRequests() {
        // An empty package name matches every details request, so this counts all store page
        // fetches.
        return storeRequests("");
    }

    private static int storeRequests(String packageName) {
        int count = 0;
        // The list is read under its own lock, because background tasks can add requests while the
        // count runs.
        synchronized (StandIns.REQUESTS) {
            for (String request : StandIns.REQUESTS) {
                if (request.contains("/store/apps/details?id=" + packageName)) {
                    count++;
                }
            }
        }
        return count;
    }
}
