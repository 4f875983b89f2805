/*
 * Runs Gateway's Google conversion and refund calls with GatewayHandler.doRequest replaced by a
 * shadow. The shadow records each post and returns answers queued in advance. Each test checks the
 * returned status or result, the license key saved to the default preferences, and the number of
 * posts made. Tests set the backend choice in Config first, because the request address and answer
 * format differ between the two backends.
 */
package com.belvator.privacyadvisor.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.belvator.privacyadvisor.Config;
import com.belvator.privacyadvisor.wizard.asynctasks.BILLING_RS_STATUS;
import com.belvator.privacyadvisor.wizard.asynctasks.Gateway;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.GatewayHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Hashtable;
import java.util.List;

/**
 * The conversion and refund after a paid Google purchase, on both backends, read the backend's
 * answers: the answers are fed in place of the form post.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = GatewayTest.ShadowGatewayHandler.class)
public class GatewayTest {

    /**
     * Registered through the class's Config annotation, so every doRequest call in these tests
     * comes here and nothing goes out.
     */
    @Implements(GatewayHandler.class)
    public static class ShadowGatewayHandler {
        /**
         * Answers are handed out first in, first out. Once the queue is empty, poll returns null,
         * the same as a request that got no answer.
         */
        static final Deque<String> ANSWERS = new ArrayDeque<>();
        /**
         * Each post is kept as the address, a space and the parameter table's text, in call order.
         */
        static final List<String> POSTS = new ArrayList<>();

        @Implementation
        protected String doRequest(String url, Hashtable<String, String> params) {
            POSTS.add(url + " " + params);
            return ANSWERS.poll();
        }
    }

    private Activity activity;

    @Before
    public void setUp() {
        // The backend choice is static, so it is set back to the new backend before every test.
        Config.setUseNewBackend(true);
        // A plain activity gives Gateway a context whose default preferences hold the saved
        // license key.
        activity = Robolectric.setupActivity(Activity.class);
    }

    /**
     * Clears both lists, so POSTS counts only the posts of the next call.
     */
    private static void answers(String... answers) {
        ShadowGatewayHandler.ANSWERS.clear();
        ShadowGatewayHandler.ANSWERS.addAll(Arrays.asList(answers));
        ShadowGatewayHandler.POSTS.clear();
    }

    private BILLING_RS_STATUS convert(String... answers) {
        answers(answers);
        return Gateway.convertMobileAccountGoogle(activity, "pid", "a@b.c", "pw", "receipt", "1.0", "purchase", "0");
    }

    private boolean refund(String... answers) {
        answers(answers);
        return Gateway.refundMobileAccountGoogle(activity, "pid", "1.0", "a@b.c", "pw", "receipt");
    }

    private String licenseKey() {
        // Returns an empty string when no key has been saved.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("licenseKey", "");
    }

    @Test
    public void newBackendConversionReadsRenewal() {
        // renewal 0 means a trial and renewal 1 a full license; in both cases license_key is
        // saved.
        assertEquals(BILLING_RS_STATUS.SUCCESS_HAS_TRIAL, convert("{\"response\":1,\"info\":{\"renewal\":0,\"license_key\":\"T-1\"}}"));
        assertEquals("T-1", licenseKey());
        assertTrue(ShadowGatewayHandler.POSTS.get(0).startsWith("http://api.backend.example/license/convert_full_account_billing"));
        // The receipt goes out with mobile, a colon and a space in front of it.
        assertTrue(ShadowGatewayHandler.POSTS.get(0).contains("receipt=mobile: receipt"));

        assertEquals(BILLING_RS_STATUS.SUCCESS_HAS_FULL, convert("{\"response\":1,\"info\":{\"renewal\":1,\"license_key\":\"F-1\"}}"));
        assertEquals("F-1", licenseKey());

        // A refused or unanswered conversion fails and leaves the key saved before, F-1, in place.
        assertEquals(BILLING_RS_STATUS.FAILED, convert("{\"response\":0,\"error_code\":101}"));
        assertEquals(BILLING_RS_STATUS.FAILED, convert());
        assertEquals("F-1", licenseKey());
    }

    @Test
    public void newBackendRefundIsRetriedOnce() {
        assertTrue(refund("{\"response\":1}"));
        assertEquals(1, ShadowGatewayHandler.POSTS.size());
        assertTrue(ShadowGatewayHandler.POSTS.get(0).startsWith("https://api.example/license/refund_android_product"));

        // A refused first refund is posted once more, and the second answer decides the result.
        assertTrue(refund("{\"response\":0}", "{\"response\":1}"));
        assertEquals(2, ShadowGatewayHandler.POSTS.size());

        // A second refusal ends it: two posts are made, and the third queued answer is never read.
        assertFalse(refund("{\"response\":0}", "{\"response\":0}", "{\"response\":1}"));
        assertEquals(2, ShadowGatewayHandler.POSTS.size());

        // No answer is not retried: one post, and the result is false.
        assertFalse(refund());
        assertEquals(1, ShadowGatewayHandler.POSTS.size());
    }

    @Test
    public void oldBackendConversionReadsSuccessAndErrorCode() {
        Config.setUseNewBackend(false);

        // On the old backend the verdict sits in info. success 1 with hasFull 0 is a trial, and
        // the key comes from licenseKey.
        assertEquals(BILLING_RS_STATUS.SUCCESS_HAS_TRIAL, convert("{\"response\":1,\"info\":{\"success\":1,\"hasFull\":0,\"licenseKey\":\"T-2\"}}"));
        assertEquals("T-2", licenseKey());
        assertTrue(ShadowGatewayHandler.POSTS.get(0).startsWith("https://mdm.license-server.example/v2/"));
        assertTrue(ShadowGatewayHandler.POSTS.get(0).contains("smart_transaction=convertfullaccountbilling"));

        assertEquals(BILLING_RS_STATUS.SUCCESS_HAS_FULL, convert("{\"response\":1,\"info\":{\"success\":1,\"hasFull\":1}}"));
        assertEquals(BILLING_RS_STATUS.FAILED, convert("{\"response\":1,\"info\":{\"success\":0}}"));
        // Without info the conversion fails, even though response is 1.
        assertEquals(BILLING_RS_STATUS.FAILED, convert("{\"response\":1}"));

        // A refusal with err_code 117 still counts as a trial and saves the top-level licenseKey.
        // Other codes, such as 101, fail.
        assertEquals(BILLING_RS_STATUS.SUCCESS_HAS_TRIAL, convert("{\"response\":0,\"err_code\":117,\"licenseKey\":\"T-3\"}"));
        assertEquals("T-3", licenseKey());
        assertEquals(BILLING_RS_STATUS.FAILED, convert("{\"response\":0,\"err_code\":101}"));
        assertEquals(BILLING_RS_STATUS.FAILED, convert());
    }

    @Test
    public void oldBackendRefundIsRetriedOnceOnlyWhenInfoIsZero() {
        Config.setUseNewBackend(false);

        assertTrue(refund("{\"response\":1}"));
        assertEquals(1, ShadowGatewayHandler.POSTS.size());
        assertTrue(ShadowGatewayHandler.POSTS.get(0).startsWith("https://mdm.vendor.example/v2/"));

        // Only a refusal carrying info 0 is retried once; with info 1 the refund ends after the
        // first post.
        assertTrue(refund("{\"response\":0,\"info\":0}", "{\"response\":1}"));
        assertEquals(2, ShadowGatewayHandler.POSTS.size());

        assertFalse(refund("{\"response\":0,\"info\":0}", "{\"response\":0}", "{\"response\":1}"));
        assertEquals(2, ShadowGatewayHandler.POSTS.size());

        assertFalse(refund("{\"response\":0,\"info\":1}", "{\"response\":1}"));
        assertEquals(1, ShadowGatewayHandler.POSTS.size());
    }
}
