/*
 * Drives the renewal screen and the two payment pickers, WizardBuyNowActivity and
 * WizardBuyUpgradeActivity, by clicking views in their static dialogs. Each test checks toasts,
 * check-mark drawables, the activities started and the requests logged in StandIns.REQUESTS.
 * Google purchases come from GoogleBilling.purchase, which returns the receipt passed to
 * markPurchaseMade once and null after that. Purchases therefore read as unpaid unless a test
 * marks one first. Payment work runs off the test thread, so tests poll for a toast or dialog
 * through TestSupport.waitFor.
 */
package com.belvator.privacyadvisor.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.belvator.privacyadvisor.Config;
import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.TestSupport;
import com.belvator.standins.StandIns;
import com.belvator.standins.billing.GoogleBilling;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Renewal with an empty key, the Google, card and phone-credit payments and the key entry. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Toast texts the tests wait for; they must match the app's strings exactly, since
     * waitForToast compares them with equals.
     */
    private static final String NOT_PAID = "The purchase was not paid!";
    private static final String REFUND_FAILED = "Your account could not be converted and the refund failed. Please contact support.";

    @Before
    public void setUp() throws Exception {
        Config.setUseNewBackend(true);
        // A device has an id; Robolectric's settings start without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device-id");
        // Null, so each test starts with the next purchase unpaid.
        GoogleBilling.markPurchaseMade(null);
        // The pickers' static flags carry over between tests, so both are cleared.
        WizardBuyNowActivity.setFromProduct(false);
        WizardBuyUpgradeActivity.setComingFromProduct(false);
        // Starts StandIns, then empties its request log so that requested sees only this test's
        // requests.
        StandIns.start();
        StandIns.REQUESTS.clear();
    }

    private static void click(Dialog dialog, int id) {
        // Clicks the view with this id inside the dialog; the id must exist there.
        dialog.findViewById(id).performClick();
    }

    private static int check(Dialog dialog, int id) {
        // Returns the resource id the ImageView's drawable was made from, which is check_on or
        // check_off in these tests.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void waitForToast(String text) throws Exception {
        // Polls until the latest toast has exactly this text.
        TestSupport.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The number service's answer replaces the progress dialog with the phone-credit dialog. */
    private static AlertDialog waitForPhoneCreditDialog() throws Exception {
        // ProgressDialog is itself an AlertDialog, so it is excluded to wait past the progress
        // step.
        TestSupport.waitFor("phone-credit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean requested(String part) {
        synchronized (StandIns.REQUESTS) {
            // Copies the log while holding its lock, then matches any entry that contains the
            // part.
            return new ArrayList<>(StandIns.REQUESTS).stream().anyMatch(r -> r.contains(part));
        }
    }

    @Test
    public void renewWithEmptyKeyStartsGooglePaymentWhichIsNotPaid() throws Exception {
        RenewLicenseActivity activity = Robolectric.setupActivity(RenewLicenseActivity.class);

        // With an empty key the renew button starts a Google payment. Unpaid, it ends in the
        // not-paid toast with no conversion request.
        activity.findViewById(R.id.button1a).performClick();

        waitForToast(NOT_PAID);
        assertFalse(requested("convert"));
    }

    @Test
    public void buyNowPickerWarnsTogglesGoogleAndTellsNotPaid() throws Exception {
        Robolectric.setupActivity(WizardBuyNowActivity.class);
        Dialog dialog = WizardBuyNowActivity.dialog;

        // Confirming with nothing picked only shows a warning.
        click(dialog, R.id.button1);
        assertEquals("Please select a payment option!", ShadowToast.getTextOfLatestToast());

        click(dialog, R.id.googlePaymentBtn);
        assertEquals(R.drawable.check_on, check(dialog, R.id.imageView1a));
        // A second tap on Google unpicks it.
        click(dialog, R.id.googlePaymentBtn);
        assertEquals(R.drawable.check_off, check(dialog, R.id.imageView1a));
        // Cleared so that the next assertion sees a fresh warning rather than the earlier one.
        ShadowToast.reset();
        click(dialog, R.id.button1);
        assertEquals("Please select a payment option!", ShadowToast.getTextOfLatestToast());

        click(dialog, R.id.googlePaymentBtn);
        click(dialog, R.id.button1);
        waitForToast(NOT_PAID);
    }

    /** In each picker, one tap picks Google Play in a second picker and after another option. */
    @Test
    public void googleTapPicksItInASecondPickerAndAfterAnotherOption() throws Exception {
        // Each picker is opened twice. The first opening leaves a picked state behind, and the
        // second must still pick Google with a single tap.
        for (Class<? extends Activity> picker : Arrays.asList(WizardBuyNowActivity.class, WizardBuyUpgradeActivity.class)) {
            Robolectric.setupActivity(picker);
            click(dialog(picker), R.id.googlePaymentBtn);

            Robolectric.setupActivity(picker);
            Dialog dialog = dialog(picker);
            click(dialog, R.id.googlePaymentBtn);
            assertEquals(R.drawable.check_on, check(dialog, R.id.imageView1a));
            // Tapping card and then Google moves the pick back to Google with one tap.
            click(dialog, R.id.cardPaymentBtn);
            click(dialog, R.id.googlePaymentBtn);
            assertEquals(R.drawable.check_on, check(dialog, R.id.imageView1a));

            // Cleared so that the wait below cannot match the toast left by the earlier picker.
            ShadowToast.reset();
            click(dialog, R.id.button1);
            waitForToast(NOT_PAID);
        }
    }

    private static Dialog dialog(Class<? extends Activity> picker) {
        // Each picker keeps its dialog in a static field named dialog.
        return picker == WizardBuyNowActivity.class ? WizardBuyNowActivity.dialog : WizardBuyUpgradeActivity.dialog;
    }

    @Test
    public void buyNowPickerOpensCardPagePhoneCreditDialogAndKeyEntry() throws Exception {
        WizardBuyNowActivity activity = Robolectric.setupActivity(WizardBuyNowActivity.class);
        Dialog dialog = WizardBuyNowActivity.dialog;

        click(dialog, R.id.cardPaymentBtn);
        assertEquals(R.drawable.check_on, check(dialog, R.id.imageView1));
        // With card picked, confirming opens a web page through ACTION_VIEW.
        click(dialog, R.id.button1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("http://store.example/shop/home.jsp"), page.getData());

        click(dialog, R.id.phoneCreditPaymentBtn);
        // Phone credit first asks the number service, then shows the dialog that mentions the SIM
        // card.
        click(dialog, R.id.button1);
        AlertDialog h3g = waitForPhoneCreditDialog();
        assertTrue(shadowOf(h3g).getMessage().toString().contains("SIM card"));
        assertTrue(requested("GET msisdn.example:8080 /msisdnService/retrieveData"));

        // Button01 opens key entry and marks the flow as coming from the product.
        click(dialog, R.id.Button01);
        assertEquals(InsertProductKeyOptionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(WizardBuyNowActivity.isFromProduct());
    }

    @Test
    public void upgradePickerShowsOverlayWhileGooglePaysAndOpensTheOthers() throws Exception {
        WizardBuyUpgradeActivity activity = Robolectric.setupActivity(WizardBuyUpgradeActivity.class);
        Dialog dialog = WizardBuyUpgradeActivity.dialog;
        // The loading overlay inside the dialog, shown while a Google purchase runs.
        View loading = dialog.findViewById(R.id.loading);

        click(dialog, R.id.button1);
        assertEquals("Please select a payment option!", ShadowToast.getTextOfLatestToast());
        click(dialog, R.id.googlePaymentBtn);
        click(dialog, R.id.googlePaymentBtn);
        assertEquals(R.drawable.check_off, check(dialog, R.id.imageView1a));

        click(dialog, R.id.googlePaymentBtn);
        click(dialog, R.id.button1);
        // The overlay is visible right after confirming and gone again once the not-paid toast is
        // shown.
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitForToast(NOT_PAID);
        assertEquals(View.GONE, loading.getVisibility());

        click(dialog, R.id.cardPaymentBtn);
        click(dialog, R.id.button1);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        click(dialog, R.id.phoneCreditPaymentBtn);
        click(dialog, R.id.button1);
        assertTrue(waitForPhoneCreditDialog().isShowing());

        click(dialog, R.id.Button01);
        assertEquals(InsertProductKeyOptionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidPurchaseRefusedByNewBackendIsRefunded() throws Exception {
        // A receipt marks the next purchase paid, so a conversion is tried. When it is refused, a
        // refund follows.
        GoogleBilling.markPurchaseMade("order-1");
        Robolectric.setupActivity(WizardBuyNowActivity.class);

        click(WizardBuyNowActivity.dialog, R.id.googlePaymentBtn);
        click(WizardBuyNowActivity.dialog, R.id.button1);

        waitForToast(REFUND_FAILED);
        assertTrue(requested("/license/convert_full_account_billing"));
        assertTrue(requested("/license/refund_android_product"));
        // The receipt given to markPurchaseMade is sent along in a request.
        assertTrue(requested("order-1"));
    }

    @Test
    public void paidUpgradeRefusedByOldBackendIsRefunded() throws Exception {
        // On the old backend the transaction names appear without slashes in the requests.
        Config.setUseNewBackend(false);
        GoogleBilling.markPurchaseMade("order-2");
        Robolectric.setupActivity(WizardBuyUpgradeActivity.class);

        click(WizardBuyUpgradeActivity.dialog, R.id.googlePaymentBtn);
        click(WizardBuyUpgradeActivity.dialog, R.id.button1);

        waitForToast(REFUND_FAILED);
        // The overlay is hidden again after a failed refund too.
        assertEquals(View.GONE, WizardBuyUpgradeActivity.dialog.findViewById(R.id.loading).getVisibility());
        assertTrue(requested("convertfullaccountbilling"));
        assertTrue(requested("refundandroidproduct"));
    }
}
