/*
 * Drives each setup-wizard screen under Robolectric by building the activity, typing into its
 * fields and clicking its buttons. Each test then checks the toast shown, the next activity
 * started and what was written to the default shared preferences. setUp resets static state on
 * WizardProductKeyActivity, MainActivity and Config before every test, because statics outlive a
 * single activity. Results that arrive from a request are awaited with TestSupport.waitFor, which
 * keeps idling the main looper until the expected toast appears or 20 seconds pass. Input checks
 * are read from the latest toast at once, and requested() searches the request strings held in
 * StandIns.REQUESTS to prove that a call reached a given path.
 */
package com.belvator.privacyadvisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvator.privacyadvisor.activities.EulaActivity;
import com.belvator.privacyadvisor.activities.MainActivity;
import com.belvator.privacyadvisor.utils.StaticUtils;
import com.belvator.privacyadvisor.wizard.SecureDeviceUtils;
import com.belvator.privacyadvisor.wizard.WizardFinalStepActivity;
import com.belvator.privacyadvisor.wizard.WizardLanguageSelectionActivity;
import com.belvator.privacyadvisor.wizard.WizardLoginActivity;
import com.belvator.privacyadvisor.wizard.WizardLoginRegisterActivity;
import com.belvator.privacyadvisor.wizard.WizardProductKeyActivity;
import com.belvator.privacyadvisor.wizard.WizardRegisterActivity;
import com.belvator.privacyadvisor.wizard.WizardTutoriaSecondFragment;
import com.belvator.privacyadvisor.wizard.WizardTutorialActivity;
import com.belvator.standins.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The setup wizard's steps, with the licence backend stand-in refusing. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    @Before
    public void setUp() throws Exception {
        // Called before any activity of the test is built.
        StandIns.start();
        // Every test starts in new-backend mode; the old-backend variants set it to false inside
        // the test body, which runs after this.
        Config.USE_NEW_BACKEND = true;
        // Statics stay set from one test to the next in the same JVM, so they are reset here;
        // keySelectionPopupStoresChosenKey sets this one to "true" itself.
        WizardProductKeyActivity.setComingFromAbout("false");
        WizardProductKeyActivity.setBuyClicked(false);
        // Clears the global MainActivity instance so no screen from an earlier test is seen
        // through it.
        MainActivity.setGlobalInstance(null);
    }

    /**
     * Reads the same default preference store the wizard writes its licenseKey, isFreeVersion,
     * email and setupComplete values into.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * For results that arrive asynchronously: it idles the main looper repeatedly so posted toasts
     * get shown, and fails with "timed out waiting for toast ..." after 20 seconds.
     */
    static void waitForToast(String text) throws Exception {
        TestSupport.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reads only the latest toast without waiting, so it fits validation messages that the click
     * itself shows.
     */
    static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the view; toasts shown before it are forgotten. */
    static void click(Activity activity, int id) {
        // Resetting first stops a toast from an earlier step from satisfying the next check; for
        // example, after "Invalid key!" the following click starts with no toast at all.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Pops the next started intent off the activity's shadow queue and throws NullPointerException
     * if none was started, so tests that expect nothing call getNextStartedActivity with
     * assertNull instead.
     */
    static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Synchronized on the list itself because requests can be recorded from another thread while
     * the test reads it; substring matching lets a path or a query fragment such as "password=..."
     * match.
     */
    static boolean requested(String part) {
        synchronized (StandIns.REQUESTS) {
            return StandIns.REQUESTS.stream().anyMatch(r -> r.contains(part));
        }
    }

    /**
     * With no active network info, the app's connectivity check sees no connection for the rest of
     * the test, so the tests call this last.
     */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void eulaAcceptOpensLanguageStepAndDeclineCloses() {
        // button2 accepts and starts the language step; button1 declines, and both finish the EULA
        // screen.
        EulaActivity eula = Robolectric.setupActivity(EulaActivity.class);
        click(eula, R.id.button2);
        assertEquals(WizardLanguageSelectionActivity.class.getName(), next(eula));
        assertTrue(eula.isFinishing());

        eula = Robolectric.setupActivity(EulaActivity.class);
        click(eula, R.id.button1);
        assertNull(shadowOf(eula).getNextStartedActivity());
        assertTrue(eula.isFinishing());
    }

    @Test
    public void languagePickSetsLocaleAndOpensProductKeyStep() {
        // With the "de" qualifier the language screen starts with German selected, as the next
        // line asserts.
        RuntimeEnvironment.setQualifiers("de");
        WizardLanguageSelectionActivity language = Robolectric.setupActivity(WizardLanguageSelectionActivity.class);
        assertEquals("de", StaticUtils.getSelectedLang(RuntimeEnvironment.getApplication()));

        ListView list = (ListView) language.findViewById(R.id.listView1);
        // Row 0 is English; clicking it stores "en" for both the application and the activity
        // context, then opens the product key step.
        assertEquals("English", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        shadowOf(list).performItemClick(0);

        assertEquals("en", StaticUtils.getSelectedLang(RuntimeEnvironment.getApplication()));
        assertEquals("en", StaticUtils.getSelectedLang(language));
        assertEquals(WizardProductKeyActivity.class.getName(), next(language));
    }

    /**
     * The existing-installs check is refused and its "Please wait.." dialog closes; the key check
     * is refused; buy and free go on to login.
     */
    private void productKeyStep(String installsRefused, String keyRefused) throws Exception {
        // Building the activity starts the existing-installs check at once; its refusal toast
        // differs by backend and is passed in as installsRefused.
        WizardProductKeyActivity step = Robolectric.setupActivity(WizardProductKeyActivity.class);
        waitForToast(installsRefused);
        // The latest dialog is the "Please wait.." progress dialog, which must be dismissed once
        // the check is refused.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the key field still empty, validation fails before any request is made.
        click(step, R.id.button1a);
        assertToast("Please enter a valid Product Key!");

        type(step, R.id.editText1, "ABCD-EFGH-1234");
        click(step, R.id.button1a);
        // A refused key starts no activity and stores no licenseKey.
        waitForToast(keyRefused);
        assertNull(shadowOf(step).getNextStartedActivity());
        assertFalse(prefs().contains("licenseKey"));

        // Button01 is buy, which sets the static buy flag; Button02 is free, which stores "true"
        // under isFreeVersion; both lead to the login/register choice.
        click(step, R.id.Button01);
        assertEquals(WizardLoginRegisterActivity.class.getName(), next(step));
        assertTrue(WizardProductKeyActivity.isBuyClicked());

        click(step, R.id.Button02);
        assertEquals(WizardLoginRegisterActivity.class.getName(), next(step));
        assertEquals("true", prefs().getString("isFreeVersion", ""));
    }

    @Test
    public void productKeyStepNewBackend() throws Exception {
        productKeyStep("Server error!", "Invalid key!");
        // Only the new backend is also checked by request path; the old-backend test relies on its
        // messages alone.
        assertTrue(requested("/device/check_existing_install"));
    }

    @Test
    public void productKeyStepOldBackend() throws Exception {
        Config.USE_NEW_BACKEND = false;
        productKeyStep("No installation was found for this device.", "Invalid license key.");
    }

    @Test
    public void keySelectionPopupStoresChosenKey() {
        // "true" makes the screen act as if opened from About; showKeysSelectionPopup is static
        // and works on the activity built on the next line.
        WizardProductKeyActivity.setComingFromAbout("true");
        Robolectric.setupActivity(WizardProductKeyActivity.class);
        WizardProductKeyActivity.showKeysSelectionPopup(new ArrayList<>(Arrays.asList("KEY-ONE", "KEY-TWO")));

        // Item 1 is the second key, so "KEY-TWO" is stored, shown in the key field, and the field
        // is disabled.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        assertEquals("KEY-TWO", prefs().getString("licenseKey", ""));
        assertEquals("KEY-TWO", WizardProductKeyActivity.getProductKey().getText().toString());
        assertFalse(WizardProductKeyActivity.getProductKey().isEnabled());
    }

    @Test
    public void loginRegisterChoiceOpensEitherScreen() {
        // button1a leads to login and Button01 to register; a fresh activity for each click keeps
        // the intents apart.
        WizardLoginRegisterActivity choice = Robolectric.setupActivity(WizardLoginRegisterActivity.class);
        click(choice, R.id.button1a);
        assertEquals(WizardLoginActivity.class.getName(), next(choice));

        choice = Robolectric.setupActivity(WizardLoginRegisterActivity.class);
        click(choice, R.id.Button01);
        assertEquals(WizardRegisterActivity.class.getName(), next(choice));
    }

    /**
     * Builds a fresh activity for every attempt so each validation toast comes from a clean
     * screen; it returns the activity so callers can check what it started.
     */
    private WizardLoginActivity login(String email, String password) {
        WizardLoginActivity login = Robolectric.setupActivity(WizardLoginActivity.class);
        type(login, R.id.editText1, email);
        type(login, R.id.EditText01, password);
        click(login, R.id.button1);
        return login;
    }

    @Test
    public void loginChecksInputThenIsRefused() throws Exception {
        // An empty email or one without "@" fails first; then both a too-short password and one
        // padded with spaces are rejected, while "secret1" passes validation.
        login("", "secret1");
        assertToast("Please enter a valid email/password!");
        login("user.example", "secret1");
        assertToast("Please enter a valid email/password!");
        login("user@mail.example", "abc");
        assertToast("Please fill out a valid Password!");
        login("user@mail.example", "a     ");
        assertToast("Please fill out a valid Password!");

        WizardLoginActivity login = login("user@mail.example", "secret1");
        waitForToast("Login failed!");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().contains("email"));
        // The request carries the password as SecureDeviceUtils.encryptPassword produces it, not
        // the typed text.
        assertTrue(requested("password=" + SecureDeviceUtils.encryptPassword("secret1")));

        // Button01 is forgot password; an empty email gives its own message without a request.
        type(login, R.id.editText1, "");
        click(login, R.id.Button01);
        assertToast("Please enter a valid email!");

        // Once offline, even valid input is stopped with a connectivity toast before any request.
        offline();
        login("user@mail.example", "secret1");
        assertToast("No Internet Connection!");
    }

    /**
     * Shared by both backend variants; only the refusal text differs.
     */
    private void forgotPassword(String refused) throws Exception {
        WizardLoginActivity login = Robolectric.setupActivity(WizardLoginActivity.class);
        type(login, R.id.editText1, "user@mail.example");
        click(login, R.id.Button01);
        waitForToast(refused);
    }

    @Test
    public void forgotPasswordRefusedNewBackend() throws Exception {
        forgotPassword("Server error!");
        assertTrue(requested("/customer/forgot_account_password"));
    }

    @Test
    public void forgotPasswordRefusedOldBackend() throws Exception {
        Config.USE_NEW_BACKEND = false;
        forgotPassword("Unable to send the email at this time.");
    }

    /**
     * Here textView1 is the email field, and EditText01 and EditText02 hold the password and its
     * repeat.
     */
    private WizardRegisterActivity register(String email, String password, String again) {
        WizardRegisterActivity register = Robolectric.setupActivity(WizardRegisterActivity.class);
        type(register, R.id.textView1, email);
        type(register, R.id.EditText01, password);
        type(register, R.id.EditText02, again);
        click(register, R.id.button1);
        return register;
    }

    @Test
    public void registerChecksInputThenIsRefused() throws Exception {
        // Checks run in this order: email format, then passwords matching, then the password
        // rules.
        register("user.example", "secret1", "secret1");
        assertToast("Please enter a valid email/password!");
        register("user@mail.example", "secret1", "secret2");
        assertToast("Your passwords do not match!");
        register("user@mail.example", "abc", "abc");
        assertToast("Please fill out a valid Password!");
        register("user@mail.example", "a     ", "a     ");
        assertToast("Please fill out a valid Password!");

        WizardRegisterActivity register = register("user@mail.example", "secret1", "secret1");
        // A refused registration also shows "Login failed!" and starts nothing.
        waitForToast("Login failed!");
        assertNull(shadowOf(register).getNextStartedActivity());

        offline();
        register("user@mail.example", "secret1", "secret1");
        assertToast("No Internet Connection!");
    }

    @Test
    public void finalStepMarksSetupCompleteAndOpensTutorialOrMainScreen() {
        WizardFinalStepActivity finalStep = Robolectric.setupActivity(WizardFinalStepActivity.class);
        // Merely creating the final step writes setupComplete, before any click.
        assertTrue(prefs().getBoolean("setupComplete", false));
        // button1 opens the tutorial, while Button01 opens the main screen and finishes the step.
        click(finalStep, R.id.button1);
        assertEquals(WizardTutorialActivity.class.getName(), next(finalStep));

        finalStep = Robolectric.setupActivity(WizardFinalStepActivity.class);
        click(finalStep, R.id.Button01);
        assertEquals(MainActivity.class.getName(), next(finalStep));
        assertTrue(finalStep.isFinishing());
    }

    @Test
    public void tutorialShowsTextsAndFinishMarksSetupCompleteAndOpensMainScreen() {
        WizardTutorialActivity tutorial = Robolectric.setupActivity(WizardTutorialActivity.class);
        // Checks that the tutorial's first page is laid out with its text.
        assertEquals("Belvator Privacy Advisor once actived will scan in background every application installed in the device",
                ((TextView) tutorial.findViewById(R.id.textView3)).getText().toString());
        click(tutorial, R.id.button1);
        assertTrue(prefs().getBoolean("setupComplete", false));
        assertEquals(MainActivity.class.getName(), next(tutorial));

        // Clearing the preferences makes the fragment's button write setupComplete again for the
        // second path to pass.
        prefs().edit().clear().commit();
        tutorial = Robolectric.setupActivity(WizardTutorialActivity.class);
        WizardTutoriaSecondFragment page = new WizardTutoriaSecondFragment();
        // The fragment is added to the content view and the pending transaction is run at once, so
        // getView is not null when its button is clicked.
        tutorial.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        tutorial.getSupportFragmentManager().executePendingTransactions();
        page.getView().findViewById(R.id.button1).performClick();
        assertTrue(prefs().getBoolean("setupComplete", false));
        assertEquals(MainActivity.class.getName(), next(tutorial));
        assertTrue(tutorial.isFinishing());
    }
}
