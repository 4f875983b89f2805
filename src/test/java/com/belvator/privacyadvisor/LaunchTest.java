/*
 * Robolectric tests of the launch screens' routing. With the new backend flag set, a launch asks
 * the backend to migrate the device and is refused, which turns the flag off. It then routes to
 * the EULA, the renew screen or the main screen, depending on whether setup is complete and on the
 * stored expiry date. With the old backend no migration is asked, and the route is taken during
 * setup itself.
 */
package com.belvator.privacyadvisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belvator.privacyadvisor.activities.EulaActivity;
import com.belvator.privacyadvisor.activities.MainActivity;
import com.belvator.privacyadvisor.activities.SplashActivity;
import com.belvator.privacyadvisor.activities.TvSplashActivity;
import com.belvator.privacyadvisor.wizard.RenewLicenseActivity;
import com.belvator.standins.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** The launch screens ask the backend to migrate (refused) and route by the stored status. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.REQUESTS.clear();
        // Set here and again in launch, since each refused migration leaves it false.
        Config.USE_NEW_BACKEND = true;
    }

    private static void setupComplete(String expireDate) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("setupComplete", true).putString("expire_date", expireDate).commit();
    }

    private static String day(long offsetMs) {
        // The date gets the last second of the day, so day(0) is still in the future; a renew
        // result for it shows that expiry is compared by day, not by the instant.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offsetMs)) + " 23:59:59";
    }

    /** Starts the launch screen on the new backend and returns the screen it routes to. */
    private static String launch(Class<? extends Activity> splashClass) throws Exception {
        Config.USE_NEW_BACKEND = true;
        Activity splash = Robolectric.buildActivity(splashClass).setup().get();
        // Advancing the main looper by one second releases delayed work; the routing itself is
        // then polled for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestSupport.waitFor("routing", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        assertFalse("refused migration switches to the old backend", Config.USE_NEW_BACKEND);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchAsksMigrationThenRoutesByStatus() throws Exception {
        assertEquals(EulaActivity.class.getName(), launch(SplashActivity.class));
        assertTrue(WizardTest.requested("/migrate_device"));

        // The expiry day itself counts as expired, whatever its time.
        setupComplete(day(0));
        assertEquals(RenewLicenseActivity.class.getName(), launch(SplashActivity.class));

        // An empty expiry date does not count as expired, and the user reaches the main screen.
        setupComplete("");
        assertEquals(MainActivity.class.getName(), launch(SplashActivity.class));
    }

    @Test
    public void tvLaunchRoutesNewInstallToEula() throws Exception {
        assertEquals(EulaActivity.class.getName(), launch(TvSplashActivity.class));
    }

    @Test
    public void oldBackendRoutesAtOnceWithoutAskingAndPastExpiryRenews() throws Exception {
        Config.USE_NEW_BACKEND = false;
        // One day before today, which is past expiry.
        setupComplete(day(-24L * 3600 * 1000));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On the old backend the route is already taken during setup, with no idling or waiting.
        assertEquals(RenewLicenseActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(WizardTest.requested("/migrate_device"));
    }
}
