/*
 * Builds an offline device before each test and resets the static flags and caches that the
 * scanner and main screen keep between tests. The device's package manager knows the platform
 * package, four permission groups, six permissions and four user apps. Subclasses add packages and
 * permissions with install and permission before calling startMain. startMain builds MainActivity
 * and blocks until GetAppsPermissionsAsynctask reports ready, and text then reads results off the
 * screen.
 */
package com.belvator.privacyadvisor.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.belvator.privacyadvisor.TestSupport;
import com.belvator.privacyadvisor.asynctasks.GetAppsPermissionsAsynctask;
import com.belvator.privacyadvisor.cache.CacheDbHandler;
import com.belvator.privacyadvisor.communityparser.service.PlaystoreParserService;
import com.belvator.privacyadvisor.utils.PrivacyCacheUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Offline device with the platform package, its permission groups and permissions, and four user
 * apps: Messenger (high), Planner (medium), News and Torch (low, Torch asks for nothing). The
 * scanner's static state is reset; MainActivity is opened by the test itself, behind the gate.
 */
public abstract class ScanFixture {

    /**
     * Package names of the four user apps, used by subclasses in their expected risk lists.
     */
    static final String MESSENGER = "com.example.messenger";
    static final String PLANNER = "com.example.planner";
    static final String NEWS = "com.example.news";
    static final String TORCH = "com.example.torch";
    /**
     * Group names that the permissions below point to; group registers each one.
     */
    static final String MESSAGES = "android.permission-group.MESSAGES";
    static final String PERSONAL_INFO = "android.permission-group.PERSONAL_INFO";
    static final String NETWORK = "android.permission-group.NETWORK";
    static final String CAMERA = "android.permission-group.CAMERA";

    Application app;
    ShadowPackageManager packages;
    /**
     * Set by startMain and null until then.
     */
    ActivityController<MainActivity> main;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
        // With no active network the device reads as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Cleared so that waitForScan cannot pass on a scan finished in a previous test.
        GetAppsPermissionsAsynctask.setTaskReady(false);
        // These static fields outlive a test, so each one is set back to its starting value here.
        MainActivity.setIntentPackageAction("");
        MainActivity.setTotalUserApps(0);
        ReflectionHelpers.setStaticField(MainActivity.class, "menuToggle", false);
        ReflectionHelpers.setStaticField(MainActivity.class, "menuClicked", false);
        // The cache handler and the cache folder are kept from the first context that used them.
        ReflectionHelpers.setStaticField(CacheDbHandler.class, "sInstance", null);
        PlaystoreParserService.setServiceContext(null);
        // Cache files go to this application's own files folder.
        PrivacyCacheUtils.cachedFilePath = app.getFilesDir().getAbsolutePath();

        // The platform package holds the permission group icons.
        install("android", "Android System", ApplicationInfo.FLAG_SYSTEM);
        group(MESSAGES, android.R.drawable.sym_action_email);
        group(PERSONAL_INFO, android.R.drawable.ic_menu_myplaces);
        group(NETWORK, android.R.drawable.ic_menu_upload);
        group(CAMERA, android.R.drawable.ic_menu_camera);
        // Six permissions in four groups; each description is built from its label.
        permission("android.permission.READ_SMS", MESSAGES, "read your text messages");
        permission("android.permission.SEND_SMS", MESSAGES, "send SMS messages");
        permission("android.permission.READ_CONTACTS", PERSONAL_INFO, "read your contacts");
        permission("android.permission.READ_CALENDAR", PERSONAL_INFO, "read calendar events");
        permission("android.permission.INTERNET", NETWORK, "full network access");
        permission("android.permission.CAMERA", CAMERA, "take pictures and videos");

        // Messenger asks for both messages permissions, plus contacts and network access.
        install(MESSENGER, "Messenger", 0, "android.permission.READ_SMS", "android.permission.SEND_SMS",
                "android.permission.READ_CONTACTS", "android.permission.INTERNET");
        install(PLANNER, "Planner", 0, "android.permission.READ_CALENDAR", "android.permission.INTERNET");
        install(NEWS, "News", 0, "android.permission.INTERNET");
        // Torch asks for nothing, which leaves its requestedPermissions null.
        install(TORCH, "Torch", 0);
    }

    /**
     * The label goes into nonLocalizedLabel, so no string resource is needed; taking a
     * CharSequence lets a styled label through.
     */
    void install(String packageName, CharSequence label, int flags, String... permissions) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.nonLocalizedLabel = label;
        info.flags = flags;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = info;
        // An app with no permissions gets null rather than an empty array, as the package manager
        // reports such an app.
        packageInfo.requestedPermissions = permissions.length > 0 ? permissions : null;
        packages.installPackage(packageInfo);
    }

    private void group(String name, int icon) {
        PermissionGroupInfo info = new PermissionGroupInfo();
        info.name = name;
        info.packageName = "android";
        info.icon = icon;
        packages.addPermissionGroupInfo(info);
    }

    /**
     * The group may be null. A label such as read your contacts yields the description Allows the
     * app to read your contacts.
     */
    void permission(String name, String group, String label) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.packageName = "android";
        info.group = group;
        info.nonLocalizedLabel = label;
        info.nonLocalizedDescription = "Allows the app to " + label + ".";
        packages.addPermissionInfo(info);
    }

    /** Opens the main screen and waits for its first scan. */
    MainActivity startMain() throws Exception {
        // setup runs the create, start and resume steps. The scan finishes on its own after that,
        // so the wait follows.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        waitForScan();
        return main.get();
    }

    static void waitForScan() throws Exception {
        // Polls isTaskReady through TestSupport.waitFor, and names the wait the scan for its
        // failure message.
        TestSupport.waitFor("the scan", GetAppsPermissionsAsynctask::isTaskReady);
    }

    static String text(Activity activity, int id) {
        // Casts the view to TextView, so the id must name one; the text comes back as a plain
        // String.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
