/*
 * Tests the withdraw screen, signed in as Budi: the balance and the bank and PayPal lists it
 * loads, the account editors its menu opens, a withdrawal, and deleting a PayPal account, each
 * checked against Seller.accountsOnServer. openWithdraw waits for the fl_withdraw_money overlay to
 * go. rows reads one text view from each laid-out row of a list. confirmDialog reads the latest
 * dialog's text and presses OK. openFromMenu clicks a menu item, checks the class of the started
 * intent and opens that activity from it.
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import fr.ganfra.materialspinner.MaterialSpinner;
import id.code.onta.android.Host;
import id.code.onta.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Withdrawals: the balance and accounts from the server, adding accounts, and a withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawMoneyActivityTest {

    private long me;

    @Before
    public void setUp() throws Exception {
        me = Host.signIn(Seller.BUDI, "vendor123");
    }

    private static WithdrawMoneyActivity openWithdraw() throws Exception {
        WithdrawMoneyActivity withdraw = Seller.open(WithdrawMoneyActivity.class, new Intent());
        // The screen counts as loaded once fl_withdraw_money is no longer visible; the lists and
        // balance are read only after that.
        Host.idleUntil(() -> withdraw.findViewById(R.id.fl_withdraw_money).getVisibility() != View.VISIBLE);
        return withdraw;
    }

    /**
     * Every laid-out child must carry the given text view id, since each one is cast and read
     * without a null check.
     */
    private static List<String> rows(Activity activity, int list, int text) {
        RecyclerView accounts = Seller.laidOut(activity.findViewById(list));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < accounts.getChildCount(); i++) {
            shown.add(((TextView) accounts.getChildAt(i).findViewById(text)).getText().toString());
        }
        return shown;
    }

    /** Presses OK on the info dialog the screen shows last; answers its text. */
    private static String confirmDialog() throws Exception {
        // getLatestDialog gives the dialog shown last, so this must be called after the dialog it
        // means has appeared; the short idle lets the OK click take effect.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.textView_dialogText)).getText().toString();
        dialog.findViewById(R.id.button_positive).performClick();
        Host.idleFor(50);
        return text;
    }

    /** Opens the editor the withdraw screen's menu starts, as it starts it. */
    private static <A extends Activity> A openFromMenu(WithdrawMoneyActivity withdraw, int item, Class<A> type) {
        shadowOf(withdraw).clickMenuItem(item);
        // Seller.started takes the next intent started plainly, not for a result, so the editors
        // must be started that way from the menu.
        Intent intent = Seller.started(withdraw);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Seller.open(type, intent);
    }

    @Test
    public void aBankAndAPaypalAccountAddedFromTheMenuAreListedOnTheWithdrawScreen() throws Exception {
        WithdrawMoneyActivity withdraw = openWithdraw();
        // The holder name has quotes and a nanoTime suffix, so its row is unique to this run and
        // the quotes must survive the trip to the server.
        String holder = "Budi \"Bud\" Santoso " + System.nanoTime();
        String email = "budi." + System.nanoTime() + "@paypal.example";

        RegisterAndEditBankAccountActivity bank = openFromMenu(withdraw, R.id.bank_account, RegisterAndEditBankAccountActivity.class);
        // Waits until the bank spinner has an adapter, so that the selection made next has items
        // to land on.
        Host.idleUntil(() -> ((MaterialSpinner) bank.findViewById(R.id.ms_bank_name)).getAdapter() != null);
        ((MaterialSpinner) bank.findViewById(R.id.ms_bank_name)).setSelection(3);
        ((EditText) bank.findViewById(R.id.met_bank_account_name)).setText(holder);
        ((EditText) bank.findViewById(R.id.met_account_number)).setText("7001234567");
        ((EditText) bank.findViewById(R.id.met_branch)).setText("Mataram");
        ((EditText) bank.findViewById(R.id.met_password)).setText("payout123");
        bank.findViewById(R.id.button_save_bank_account).performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Bank Account successfully created.", confirmDialog());
        assertTrue(bank.isFinishing());
        // The bank editor must finish with RESULT_OK after its success dialog is dismissed.
        assertEquals(Activity.RESULT_OK, shadowOf(bank).getResultCode());

        RegisterAndEditPaypalAccountActivity paypal = openFromMenu(withdraw, R.id.paypal, RegisterAndEditPaypalAccountActivity.class);
        ((EditText) paypal.findViewById(R.id.met_paypal_account_email)).setText(email);
        ((EditText) paypal.findViewById(R.id.met_paypal_form_password)).setText("payout123");
        paypal.findViewById(R.id.button_save_paypal_account).performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Paypal Account successfully created.", confirmDialog());
        assertTrue(paypal.isFinishing());

        // Only the PayPal editor's result is handed back, with an intent naming its class, yet
        // both lists are checked afterwards; that one reload must therefore bring the new bank row
        // as well.
        shadowOf(withdraw).receiveResult(new Intent(withdraw, RegisterAndEditPaypalAccountActivity.class), Activity.RESULT_OK, null);
        Host.idleUntil(() -> rows(withdraw, R.id.rv_paypal_account, R.id.tv_paypal_email).contains(email));
        // Bank rows read as the bank name, a space and the holder, so spinner position 3 must give
        // "Mandiri".
        assertTrue(rows(withdraw, R.id.rv_bank_account, R.id.tv_bank_name).contains("Mandiri " + holder));
    }

    @Test
    public void aWithdrawalToTheChosenAccountLowersTheBalanceTheServerReports() throws Exception {
        // Seeds a bank account straight on the server so the list has one to pick, then reads the
        // balance before the screen opens.
        Host.call("POST", "bank-account", new JSONObject().put("userId", me).put("displayName", "Budi Santoso")
                .put("accountNumber", "0099887766").put("branch", "Senggigi").put("bankName", "BCA")
                .put("password", "payout123"));
        long before = Long.parseLong(Seller.accountsOnServer(me).getString("balance"));
        WithdrawMoneyActivity withdraw = openWithdraw();

        RecyclerView banks = Seller.laidOut(withdraw.findViewById(R.id.rv_bank_account));
        banks.getChildAt(banks.getChildCount() - 1).performClick();
        // Tapping the last bank row must mark that same row with a "(selected)" suffix.
        assertTrue(rows(withdraw, R.id.rv_bank_account, R.id.tv_bank_name).get(banks.getChildCount() - 1).endsWith("(selected)"));

        MaterialEditText amount = withdraw.findViewById(R.id.met_balance);
        amount.setText(String.valueOf(before + 1));
        withdraw.findViewById(R.id.button_withdraw).performClick();
        // An amount of the balance plus one must be refused with an error on the amount field.
        assertNotNull("more than the balance is refused on the screen", amount.getError());
        amount.setText("16777217");
        // The field groups digits with commas as text is set: 16777217 shows as 16,777,217 and
        // 150000 as 150,000.
        assertEquals("16,777,217", amount.getText().toString());

        amount.setText("150000");
        assertEquals("150,000", amount.getText().toString());
        withdraw.findViewById(R.id.button_withdraw).performClick();
        Host.idleFor(50);
        // confirmDialog presses OK on the dialog the withdrawal brings up.
        confirmDialog();

        // Polls until the server balance is exactly 150000 lower, the balance label has text and
        // getBalance shows the same lowered value.
        Host.idleUntil(() -> Long.parseLong(Seller.accountsOnServer(me).getString("balance")) == before - 150000
                && ((TextView) withdraw.findViewById(R.id.tv_balance_value)).getText().length() > 0
                && withdraw.getBalance() == before - 150000);
        JSONArray banksOnServer = Seller.accountsOnServer(me).getJSONArray("bankAccount");
        assertTrue(banksOnServer.length() > 0);
    }

    @Test
    public void aPaypalAccountDeletedFromTheListIsGoneOnTheServer() throws Exception {
        String email = "budi.old." + System.nanoTime() + "@paypal.example";
        // A uniquely named PayPal account is seeded on the server so that the screen's list is
        // sure to contain it.
        Host.call("POST", "paypal-account", new JSONObject().put("userId", me).put("email", email)
                .put("password", "payout123"));
        WithdrawMoneyActivity withdraw = openWithdraw();
        // The email must be among the laid-out rows for this index to point at a row; the delete
        // icon is then taken from the same position.
        int row = rows(withdraw, R.id.rv_paypal_account, R.id.tv_paypal_email).indexOf(email);

        Seller.laidOut(withdraw.findViewById(R.id.rv_paypal_account)).getChildAt(row)
                .findViewById(R.id.iv_delete_paypal).performClick();
        Host.idleFor(50);
        confirmDialog();

        Host.idleUntil(() -> !rows(withdraw, R.id.rv_paypal_account, R.id.tv_paypal_email).contains(email));
        // The whole paypalAccount JSON text is searched, so the email must be gone from every
        // field of every account.
        assertFalse(Seller.accountsOnServer(me).getJSONArray("paypalAccount").toString().contains(email));
    }
}
