/*
 * Robolectric tests of the payout password, checked through the PayPal account editor and
 * CreatePasswordActivity against the backend Host starts before each test. The first test follows
 * the whole loop. A save without a stored password shows a snackbar, and its action starts
 * CreatePasswordActivity for a result. That screen is opened from the recorded intent, submits
 * matching entries and finishes with RESULT_OK. The result is handed back to the editor, and a
 * second save succeeds and is read back through Seller.accountsOnServer. The second test types
 * entries that differ and checks that the form stays open and the server still reports no
 * password.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.zalravex.onta.android.activity.marketplace.CreatePasswordActivity;

import id.code.onta.android.Host;
import id.code.onta.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The payout password: asked for by the account editors, created on its own screen. */
@RunWith(RobolectricTestRunner.class)
public class PayoutPasswordTest {

    @Before
    public void setUp() {
        Host.startBackend();
    }

    @Test
    public void aSellerWithoutAPayoutPasswordCreatesOneAndThenSavesTheAccount() throws Exception {
        long sari = Host.signIn(Seller.SARI, "guide123");
        // System.nanoTime keeps the email unique to this run, so the check on the last PayPal
        // account on the server can only match this run's entry.
        String email = "sari." + System.nanoTime() + "@paypal.example";
        RegisterAndEditPaypalAccountActivity paypal = Seller.open(RegisterAndEditPaypalAccountActivity.class, new Intent());
        ((EditText) paypal.findViewById(R.id.met_paypal_account_email)).setText(email);
        ((EditText) paypal.findViewById(R.id.met_paypal_form_password)).setText("anything");
        // Sari has no payout password yet, so this first save is answered with a snackbar rather
        // than the success dialog.
        paypal.findViewById(R.id.button_save_paypal_account).performClick();

        View root = paypal.getWindow().getDecorView();
        // The snackbar appears only after the request returns, so the test polls the decor view
        // for its action button before reading the text.
        Host.idleUntil(() -> root.findViewById(android.support.design.R.id.snackbar_action) != null);
        assertEquals("You must create password first",
                ((TextView) root.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // The action must start CreatePasswordActivity for a result;
        // getNextStartedActivityForResult takes that recorded intent so the same intent can be
        // handed back later with receiveResult.
        root.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent create = shadowOf(paypal).getNextStartedActivityForResult().intent;
        assertEquals(CreatePasswordActivity.class.getName(), create.getComponent().getClassName());

        CreatePasswordActivity password = Seller.open(CreatePasswordActivity.class, create);
        ((EditText) password.findViewById(R.id.met_password)).setText("sari-payout");
        ((EditText) password.findViewById(R.id.met_reenter_password)).setText("sari-payout");
        password.findViewById(R.id.button_submit_password).performClick();
        Host.idleUntil(password::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());

        // The result goes to the editor by hand, with the intent it started; on RESULT_OK the
        // editor must clear its password field.
        shadowOf(paypal).receiveResult(create, Activity.RESULT_OK, null);
        assertEquals("", ((EditText) paypal.findViewById(R.id.met_paypal_form_password)).getText().toString());
        ((EditText) paypal.findViewById(R.id.met_paypal_form_password)).setText("sari-payout");
        paypal.findViewById(R.id.button_save_paypal_account).performClick();
        // Success shows a dialog; getLatestDialog can be null or an older dialog, so the test
        // checks both that one exists and that it is showing.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Paypal Account successfully created.",
                ((TextView) done.findViewById(R.id.textView_dialogText)).getText().toString());

        // The new account is read as the last entry of paypalAccount, so this relies on the server
        // listing new accounts at the end.
        JSONArray accounts = Seller.accountsOnServer(sari).getJSONArray("paypalAccount");
        assertEquals(email, accounts.getJSONObject(accounts.length() - 1).getString("email"));
    }

    @Test
    public void aRetypedPasswordThatDiffersIsMarkedAndNothingIsSent() throws Exception {
        long tom = Host.signIn("tom@onta.example", "leader123");
        CreatePasswordActivity password = Seller.open(CreatePasswordActivity.class, new Intent());
        ((EditText) password.findViewById(R.id.met_password)).setText("first-try");
        ((EditText) password.findViewById(R.id.met_reenter_password)).setText("first-tri");
        // The entries differ by one letter, so the form must refuse them itself; idleFor(200)
        // gives any request time to run before the checks.
        password.findViewById(R.id.button_submit_password).performClick();
        Host.idleFor(200);

        assertNotNull(((MaterialEditText) password.findViewById(R.id.met_reenter_password)).getError());
        assertEquals(View.VISIBLE, password.findViewById(R.id.cl_create_password).getVisibility());
        assertFalse(password.isFinishing());
        // Posting an account straight to the server with the first entry shows that nothing was
        // stored, because the reply's isNoPassword flag is still true.
        JSONObject refused = Host.call("POST", "paypal-account", new JSONObject().put("userId", tom)
                .put("email", "tom@paypal.example").put("password", "first-try"));
        assertTrue("the server still has no payout password", refused.getBoolean("isNoPassword"));
    }
}
