/*
 * Robolectric tests of licence status handling. They cover the main screen's status check on both
 * backends, and the fallback to the cached productStatusObject preference when offline. They also
 * check that the key entry screens refuse a typed key, AccountStatusUtils's answers for several
 * responses, and the reset CheckProductStatusTransaction does for a reinstall code. Helpers from
 * WizardTest type, click, wait for toasts, turn the network off and read preferences. setUp and
 * tearDown clear static activity references so one test's screen is not used by the next.
 */
package com.belvator.privacyadvisor;

import static com.belvator.privacyadvisor.WizardTest.assertToast;
import static com.belvator.privacyadvisor.WizardTest.click;
import static com.belvator.privacyadvisor.WizardTest.offline;
import static com.belvator.privacyadvisor.WizardTest.prefs;
import static com.belvator.privacyadvisor.WizardTest.requested;
import static com.belvator.privacyadvisor.WizardTest.type;
import static com.belvator.privacyadvisor.WizardTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.belvator.privacyadvisor.activities.MainActivity;
import com.belvator.privacyadvisor.activities.SplashActivity;
import com.belvator.privacyadvisor.wizard.InsertProductKeyOptionActivity;
import com.belvator.privacyadvisor.wizard.LicenseNotValidActivity;
import com.belvator.privacyadvisor.wizard.RenewLicenseActivity;
import com.belvator.privacyadvisor.wizard.customhtppsclient.AccountStatusUtils;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.CheckProductStatusTransaction;
import com.belvator.standins.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The licence status on the main screen and the key entry screens. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /**
     * Response "1" with an info object whose status is "0" is treated as suspended: valid, but an
     * invalid licence.
     */
    private static final String SUSPENDED = "{\"response\":\"1\",\"info\":{\"type\":\"2\",\"status\":\"0\"}}";

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        Config.USE_NEW_BACKEND = true;
        MainActivity.setGlobalInstance(null);
        RenewLicenseActivity.setGlobalActivity(null);
    }

    @After
    public void tearDown() {
        // statusCodeForReinstallResetsSetupAndRestarts sets this to its own screen, which must not
        // outlive that test.
        MainActivity.globalActivity = null;
    }

    /** Opens the main screen (as set-up) and returns the screen its status check sends it to. */
    private static String mainScreenGoesTo() throws Exception {
        // Marks setup as done before the main screen opens.
        prefs().edit().putBoolean("setupComplete", true).commit();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The status check finishes the main screen when it routes, so finishing is the signal to
        // read the started activity.
        TestSupport.waitFor("status routing", () -> main.isFinishing());
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void onlineStatusCheckRefusedSendsMainScreenToRenewNewBackend() throws Exception {
        assertEquals(RenewLicenseActivity.class.getName(), mainScreenGoesTo());
        assertTrue(requested("/device/check_product_status"));
    }

    @Test
    public void onlineStatusCheckRefusedSendsMainScreenToRenewOldBackend() throws Exception {
        Config.USE_NEW_BACKEND = false;
        assertEquals(RenewLicenseActivity.class.getName(), mainScreenGoesTo());
        // The old backend's refusal stores "false" as the licence key.
        assertEquals("false", prefs().getString("licenseKey", ""));
    }

    @Test
    public void offlineStatusFallsBackToCachedInactiveStatus() throws Exception {
        offline();
        // Offline, this cached answer is read instead; accountStatusBranches shows it counts as
        // not valid, so the user is sent to renew.
        prefs().edit().putString("productStatusObject", "{\"response\":\"1\",\"info\":\"8000\"}").commit();
        assertEquals(RenewLicenseActivity.class.getName(), mainScreenGoesTo());
    }

    @Test
    public void suspendedStatusOpensLicenceNotValid() throws Exception {
        offline();
        prefs().edit().putString("productStatusObject", SUSPENDED).commit();
        assertEquals(LicenseNotValidActivity.class.getName(), mainScreenGoesTo());
    }

    @Test
    public void renewScreenTypedKeyIsRefusedOnBothBackends() throws Exception {
        // Both backends run in one test, each with its own refusal text.
        for (boolean newBackend : new boolean[] {true, false}) {
            Config.USE_NEW_BACKEND = newBackend;
            RenewLicenseActivity renew = Robolectric.setupActivity(RenewLicenseActivity.class);
            type(renew, R.id.editText1, "ABCD-EFGH-1234");
            click(renew, R.id.button1a);
            waitForToast(newBackend ? "Invalid key!" : "Invalid license key.");
            // A refused key opens no other screen.
            assertNull(shadowOf(renew).getNextStartedActivity());
        }
        // Neither backend's refusal stores a licence key.
        assertFalse(prefs().contains("licenseKey"));
    }

    @Test
    public void insertProductKeyWarnsOnEmptyAndKeyIsRefusedOnBothBackends() throws Exception {
        for (boolean newBackend : new boolean[] {true, false}) {
            Config.USE_NEW_BACKEND = newBackend;
            InsertProductKeyOptionActivity insert = Robolectric.setupActivity(InsertProductKeyOptionActivity.class);
            // With the field empty, the click is refused at once with a toast that needs no
            // waiting, before the typed key is tried.
            click(insert, R.id.button1a);
            assertToast("Please enter a valid Product Key!");
            type(insert, R.id.editText1, "ABCD-EFGH-1234");
            click(insert, R.id.button1a);
            waitForToast(newBackend ? "Invalid key!" : "Invalid license key.");
        }
        assertFalse(prefs().contains("licenseKey"));
        assertFalse(prefs().contains("productTrialOrFull"));
    }

    @Test
    public void accountStatusBranches() {
        Activity context = Robolectric.setupActivity(LicenseNotValidActivity.class);
        assertTrue(new AccountStatusUtils(context, "{\"response\":\"0\",\"err_code\":\"104\"}").appShouldBeReinstalled(context));
        // A plain number as the answer is not valid.
        assertFalse(new AccountStatusUtils(context, "1102").isValid());
        assertFalse(new AccountStatusUtils(context, "{\"response\":\"1\",\"info\":\"8000\"}").isValid());

        AccountStatusUtils suspended = new AccountStatusUtils(context, SUSPENDED);
        assertTrue(suspended.isInvalidLicense());
        // Suspended is both valid and an invalid licence, the combination that opens the
        // licence-not-valid screen.
        assertTrue(suspended.isValid());
        // Another error, and an answer that is not JSON, both fall back to the cached suspended status.
        assertTrue(new AccountStatusUtils(context, "{\"response\":\"0\",\"err_code\":\"600\"}").isInvalidLicense());
        assertTrue(new AccountStatusUtils(context, "<html>").isInvalidLicense());
    }

    @Test
    public void statusCodeForReinstallResetsSetupAndRestarts() {
        Activity main = Robolectric.setupActivity(LicenseNotValidActivity.class);
        MainActivity.globalActivity = main;
        // The transaction routes through its own static instance, set here to the test screen.
        CheckProductStatusTransaction.setGlobalInstance(main);
        prefs().edit().putBoolean("setupComplete", true).putString("email", "user@mail.example").commit();

        // This answer uses the key error_code, while the AccountStatusUtils answers above use
        // err_code.
        CheckProductStatusTransaction.checkProductStatusFlow("{\"response\":\"0\",\"error_code\":\"11306\"}");

        // The reset clears setupComplete and removes the stored email, then restarts at the splash
        // and finishes the current screen.
        assertFalse(prefs().getBoolean("setupComplete", false));
        assertFalse(prefs().contains("email"));
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
