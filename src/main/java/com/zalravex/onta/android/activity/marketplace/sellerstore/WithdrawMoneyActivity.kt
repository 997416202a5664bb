/*
 * Shows the seller's balance and two lists of payout accounts, bank and PayPal, and sends a payout
 * to one selected account. loadAccounts fetches the balance and both lists in one network call.
 * Its listener fills the two adapters and then restores the stored selection; onCreate,
 * pull-to-refresh and any RESULT_OK return from the edit screens all go through it. The selection
 * lives in selectedBankAccountId and selectedPaypalAccountId, where -1 means none, and the click
 * handlers keep at most one of them set. Each network request shows loading first and hides it in
 * its success listener.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Response
import com.rengwuxian.materialedittext.MaterialEditText
import com.zalravex.onta.android.activity.BaseActivity
import com.zalravex.onta.android.dialog.AppDialog
import com.zalravex.onta.android.dialog.CurrencyTextWatcher
import com.zalravex.onta.android.dialog.Formatter
import com.zalravex.onta.android.manager.AppPreferences
import com.zalravex.onta.android.manager.NetworkHolder
import com.zalravex.onta.android.model.BankAccountImpl
import com.zalravex.onta.android.model.PaypalAccountImpl
import com.zalravex.onta.android.network.responses.AmountResponse
import com.zalravex.onta.android.network.responses.BankAndPaypalAccountsResponse

import id.code.onta.android.R

import org.json.JSONObject

/**
 * Acts as the click listener for both account lists, so it passes itself to both adapter
 * constructors.
 */
class WithdrawMoneyActivity : BaseActivity(),
    BankAccountAdapter.BankAccountClickListener,
    PaypalAccountAdapter.PaypalAccountClickListener {
    /**
     * The account travels as an extra. onActivityResult reloads all data on RESULT_OK whatever the
     * request code.
     */
    override fun onEditClick(bankAccountImpl: BankAccountImpl) {
        val intent = Intent(this, RegisterAndEditBankAccountActivity::class.java)
        intent.putExtra(EXTRA_PARAM_BANK_ACCOUNT_IMPL, bankAccountImpl)
        startActivityForResult(intent, REQ_CODE_EDIT_ACCOUNT)
    }

    override fun onDeleteClick(bankAccountImpl: BankAccountImpl, position: Int) {
        // The dialog's detail text joins bank name and account number with no separator. The list
        // position is captured now and used later to remove the row once the server confirms.
        AppDialog.getInstance().showConfirmation(
            "Apa Anda yakin menghapus",
            bankAccountImpl.bankName + bankAccountImpl.accountNumber,
            this,
            Runnable {
                requestBankAccountDeletion(bankAccountImpl, position)
            },
            null,
            getString(R.string.yes),
            getString(R.string.no),
            R.drawable.ic_delete_popup,
            null,
            null
        )
    }

    override fun onItemClick(bankAccountImpl: BankAccountImpl, position: Int) {
        // Choosing a bank account clears the PayPal choice both in memory and in AppPreferences,
        // so at most one target stays set. A null id leaves the bank id at -1, and the withdraw
        // button then asks for an account.
        selectedPaypalAccountId = -1L
        selectedBankAccountId = bankAccountImpl.id ?: -1L
        bankAccountImpl.id?.let { AppPreferences.getInstance().setBankAccountId(it) }
        AppPreferences.getInstance().setPaypalAccountId(-1L)
        highlightBankAccount(position)
    }

    /**
     * Editing reuses the PayPal register request code, and the result is handled the same way as
     * registering.
     */
    override fun onPaypalEditClick(paypalAccountImpl: PaypalAccountImpl) {
        val intent = Intent(this, RegisterAndEditPaypalAccountActivity::class.java)
        intent.putExtra(EXTRA_PARAM_PAYPAL_ACCOUNT_IMPL, paypalAccountImpl)
        startActivityForResult(intent, REQ_CODE_REGISTER_PAYPAL_ACCOUNT)
    }

    override fun onPaypalDeleteClick(paypalAccountImpl: PaypalAccountImpl, position: Int) {
        // The PayPal confirmation shows only the email as detail. As with bank accounts, the
        // position is captured for removal after the server replies.
        AppDialog.getInstance().showConfirmation(
            "Apa Anda yakin menghapus",
            paypalAccountImpl.email,
            this,
            Runnable {
                requestPaypalAccountDeletion(paypalAccountImpl, position)
            },
            null,
            getString(R.string.yes),
            getString(R.string.no),
            R.drawable.ic_delete_popup,
            null,
            null
        )
    }

    override fun onPaypalItemClick(paypalAccountImpl: PaypalAccountImpl, position: Int) {
        // This mirrors onItemClick: the bank choice is cleared in memory and in preferences before
        // the PayPal row is highlighted.
        selectedBankAccountId = -1L
        selectedPaypalAccountId = paypalAccountImpl.id ?: -1L
        paypalAccountImpl.id?.let {
            AppPreferences.getInstance().setPaypalAccountId(
                it
            )
        }
        AppPreferences.getInstance().setBankAccountId(-1L)
        highlightPaypalAccount(position)
    }

    lateinit var bankAccountAdapter: BankAccountAdapter

    lateinit var paypalAccountAdapter: PaypalAccountAdapter

    /**
     * This is the last balance from the server, changed only through updateBalance. It starts at
     * 0, so before the first load finishes any positive withdraw amount is rejected.
     */
    var balance: Long = 0
        private set

    /**
     * This list is handed to the bank adapter in onCreate. The accounts listener later replaces
     * the field and the adapter's list together.
     */
    var bankAccounts = ArrayList<BankAccountImpl>()

    var paypalAccounts = ArrayList<PaypalAccountImpl>()

    /**
     * Holds the chosen bank account id, or -1 for none. requestWithdraw uses it only while the
     * PayPal id is negative.
     */
    private var selectedBankAccountId = -1L

    private var selectedPaypalAccountId = -1L

    /**
     * Shows loading, then asks the network client to delete the account. If the user id or the
     * account id is null, no request is sent.
     */
    private fun requestBankAccountDeletion(impl: BankAccountImpl, position: Int) {
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sr_withdraw_money)
        val flPanel =
            findViewById<FrameLayout>(R.id.fl_withdraw_money)
        showLoading(swipeRefreshLayout, flPanel, true)

        // highlightBankAccount marks the selected row with the primary flag. So deleting a primary
        // account drops the in-memory bank selection.
        if (impl.isPrimary) {
            selectedBankAccountId = -1L
        }

        val userId = getUserId()
        if (userId != null) {
            val accountId = impl.id
            accountId?.let {
                NetworkHolder.getInstance().networkClient.deleteBankAccount(
                    userId,
                    it,
                    createBankAccountDeleteListener(position),
                    getErrorListener()
                )
            }
        }
    }

    private fun requestPaypalAccountDeletion(impl: PaypalAccountImpl, position: Int) {
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sr_withdraw_money)
        val flPanel =
            findViewById<FrameLayout>(R.id.fl_withdraw_money)
        showLoading(swipeRefreshLayout, flPanel, true)

        // highlightPaypalAccount uses isVerified as the selection marker. So deleting a verified
        // account clears the PayPal selection.
        if (impl.isVerified) {
            selectedPaypalAccountId = -1L
        }

        val userId = getUserId()
        if (userId != null) {
            val accountId = impl.id
            accountId?.let {
                NetworkHolder.getInstance().networkClient.deletePaypalAccount(
                    userId,
                    it,
                    createPaypalAccountDeleteListener(position),
                    getErrorListener()
                )
            }
        }
    }

    /**
     * On success, the row at the captured position is removed from the adapter's list and the
     * whole list is redrawn before loading is hidden.
     */
    private fun createBankAccountDeleteListener(position: Int): Response.Listener<JSONObject> =
        object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                bankAccountAdapter.bankAccounts.removeAt(position)
                bankAccountAdapter.notifyDataSetChanged()
                val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sr_withdraw_money)
                val flPanel =
                    findViewById<FrameLayout>(R.id.fl_withdraw_money)
                showLoading(swipeRefreshLayout, flPanel, false)
            }
        }

    /**
     * This is the PayPal counterpart of the bank delete listener: it removes the row at the
     * captured position and hides loading.
     */
    private fun createPaypalAccountDeleteListener(position: Int): Response.Listener<JSONObject> =
        object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                paypalAccountAdapter.paypalAccounts.removeAt(position)
                paypalAccountAdapter.notifyDataSetChanged()
                val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sr_withdraw_money)
                val flPanel =
                    findViewById<FrameLayout>(R.id.fl_withdraw_money)
                showLoading(swipeRefreshLayout, flPanel, false)
            }
        }

    /**
     * The extra keys carry the account to the edit screens. The request codes are passed to
     * startActivityForResult, but onActivityResult does not compare them.
     */
    companion object {
        const val EXTRA_PARAM_BANK_ACCOUNT_IMPL = "bankAccountImpl"

        const val EXTRA_PARAM_PAYPAL_ACCOUNT_IMPL = "paypalAccountImpl"

        const val REQ_CODE_EDIT_ACCOUNT = 88

        const val REQ_CODE_REGISTER_PAYPAL_ACCOUNT = 99
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_money)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // The title comes from the withdraw string with its first letter capitalized.
        actionBar?.title = getString(R.string.withdraw).capitalize()

        findViewById<RecyclerView>(R.id.rv_bank_account).layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        bankAccountAdapter = BankAccountAdapter(bankAccounts, this, this)
        findViewById<RecyclerView>(R.id.rv_bank_account).adapter = bankAccountAdapter
        initPaypalAccountList()

        // Runs only after both lateinit adapters exist, because the response listener and the
        // highlight methods touch both.
        loadAccounts()

        findViewById<Button>(R.id.button_withdraw).setOnClickListener {
            findViewById<MaterialEditText>(R.id.met_balance).let {
                // A blank field gets the invalid message built from the field's own floating
                // label, and nothing else happens.
                if (it.text.isNullOrBlank()) {
                    findViewById<MaterialEditText>(R.id.met_balance).error =
                            getString(R.string.invalid, findViewById<MaterialEditText>(R.id.met_balance).floatingLabelText)
                } else {
                    val amountStr = findViewById<MaterialEditText>(R.id.met_balance).text.toString()
                    val amount = CurrencyTextWatcher.stripCommas(amountStr)
                    // The stripped string is parsed as a Long and compared with balance. For
                    // example, with a balance of 50000 an amount of 60000 is rejected and 50000
                    // passes.
                    if (amount.toLong() > balance) {
                        findViewById<MaterialEditText>(R.id.met_balance).error =
                                "Withdraw value can not larger than your balance"
                    } else if (selectedBankAccountId < 0 && selectedPaypalAccountId < 0) {
                        Toast.makeText(this, "You must select an account", Toast.LENGTH_SHORT).show()
                    } else {
                        // The dialog shows the formatted amount. On confirmation, the same
                        // stripped string, not a Long, goes to requestWithdraw.
                        AppDialog.getInstance().showConfirmation(
                            getString(R.string.total_amount_will_be_transferred),
                            Formatter.getInstance().formatCurrency(amount),
                            this,
                            Runnable {
                                requestWithdraw(amount)
                            },
                            null,
                            getString(R.string.yes),
                            getString(R.string.no),
                            null,
                            null,
                            null
                        )
                    }
                }
            }
        }

        // Stops the swipe spinner at once, since loadAccounts shows its own loading. The bank list
        // is emptied before reloading; the PayPal list is only replaced when the response arrives.
        findViewById<SwipeRefreshLayout>(R.id.sr_withdraw_money).setOnRefreshListener {
            findViewById<SwipeRefreshLayout>(R.id.sr_withdraw_money).isRefreshing = false
            bankAccountAdapter.bankAccounts = ArrayList()
            bankAccountAdapter.notifyDataSetChanged()
            loadAccounts()
        }

        // Each override only calls through to CurrencyTextWatcher, so the field is formatted
        // exactly as the base watcher does it.
        val textWatcher = object : CurrencyTextWatcher(findViewById<MaterialEditText>(R.id.met_balance)) {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                super.beforeTextChanged(s, start, count, after)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
            }

            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)

            }
        }
        findViewById<MaterialEditText>(R.id.met_balance).addTextChangedListener(textWatcher)
    }

    private fun initPaypalAccountList() {
        findViewById<RecyclerView>(R.id.rv_paypal_account).layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        paypalAccountAdapter = PaypalAccountAdapter(paypalAccounts, this, this)
        findViewById<RecyclerView>(R.id.rv_paypal_account).adapter = paypalAccountAdapter
    }

    /**
     * Stores both ids, including -1 values, so loadSelectionFromStore can restore the selection
     * after the next load.
     */
    override fun onPause() {
        super.onPause()
        AppPreferences.getInstance().setBankAccountId(selectedBankAccountId)
        AppPreferences.getInstance().setPaypalAccountId(selectedPaypalAccountId)
    }

    /**
     * The bank selection wins, and PayPal is highlighted only when the stored bank id is -1. If
     * the stored id is not in the current list, the position is -1 and nothing is highlighted, but
     * the id stays selected.
     */
    private fun loadSelectionFromStore() {
        selectedBankAccountId = AppPreferences.getInstance().getBankAccountId()
        selectedPaypalAccountId = AppPreferences.getInstance().getPaypalAccountId()
        if (selectedBankAccountId != -1L) {
            highlightBankAccount(findBankAccountPosition(selectedBankAccountId))
        } else if (selectedPaypalAccountId != -1L) {
            highlightPaypalAccount(findPaypalAccountPosition(selectedPaypalAccountId))
        }
    }

    /**
     * Scans in order and returns the first index whose id matches, or -1. For example, ids [7, 9]
     * searched for 9 give 1.
     */
    private fun findBankAccountPosition(accountId: Long): Int {
        for (index in 0 until bankAccountAdapter.bankAccounts.size) {
            if (bankAccountAdapter.bankAccounts[index].id == accountId) {
                return index
            }
        }
        return -1
    }

    /**
     * Clears both adapters first, so only one row across the two lists carries the marker.
     * Negative positions, meaning not found, are ignored.
     */
    private fun highlightBankAccount(bankPosition: Int) {
        if (bankPosition > -1) {
            bankAccountAdapter.clearSelection()
            paypalAccountAdapter.clearSelection()
            bankAccountAdapter.bankAccounts[bankPosition].setPrimary(true)
            bankAccountAdapter.notifyItemChanged(bankPosition)
        }
    }

    private fun findPaypalAccountPosition(accountId: Long): Int {
        for (index in 0 until paypalAccountAdapter.paypalAccounts.size) {
            if (paypalAccountAdapter.paypalAccounts[index].id == accountId) {
                return index
            }
        }
        return -1
    }

    /**
     * Uses the same scheme as highlightBankAccount, with isVerified set on the PayPal row as the
     * marker.
     */
    private fun highlightPaypalAccount(paypalPosition: Int) {
        if (paypalPosition > -1) {
            bankAccountAdapter.clearSelection()
            paypalAccountAdapter.clearSelection()
            paypalAccountAdapter.paypalAccounts[paypalPosition].isVerified = true
            paypalAccountAdapter.notifyItemChanged(paypalPosition)
        }
    }

    private fun requestWithdraw(amount: String) {
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sr_withdraw_money)
        val flPanel =
            findViewById<FrameLayout>(R.id.fl_withdraw_money)
        showLoading(swipeRefreshLayout, flPanel, true)

        val userId = getUserId()
        if (userId != null) {
            // Only one of the bank or PayPal accounts may be selected as the target
            val accountId = if (selectedBankAccountId < 0 && selectedPaypalAccountId >= 0) {
                selectedPaypalAccountId
            } else if (selectedBankAccountId >= 0 && selectedPaypalAccountId < 0) {
                selectedBankAccountId
            } else {
                null
            }
            if (accountId != null) {
                // This request alone gives getErrorListener a HideLoadingRunnable, whose run ends
                // the loading state.
                NetworkHolder.getInstance().networkClient.requestPayout(
                    userId,
                    accountId,
                    amount,
                    createWithdrawResponseListener(),
                    getErrorListener(HideLoadingRunnable(userId, this, amount))
                )
            }
        }
    }

    private fun createWithdrawResponseListener(): Response.Listener<JSONObject> =
        object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                // The response's amount becomes the new balance directly, rather than being
                // subtracted locally. The input field is cleared afterwards.
                val amountResponse = AmountResponse(response)
                findViewById<MaterialEditText>(R.id.met_balance).setText("")
                updateBalance(amountResponse.amount.toLong())
                val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sr_withdraw_money)
                val flPanel =
                    findViewById<FrameLayout>(R.id.fl_withdraw_money)
                showLoading(swipeRefreshLayout, flPanel, false)
            }
        }

    /**
     * Keeps the field and the rupiah text in step; every balance change in this class goes through
     * here.
     */
    private fun updateBalance(newBalance: Long) {
        balance = newBalance
        val balanceContainer = findViewById<TextView>(R.id.tv_balance_value)
        balanceContainer.text = Formatter.getInstance().formatRupiah(balance)
    }

    private fun loadAccounts() {
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sr_withdraw_money)
        val flPanel =
            findViewById<FrameLayout>(R.id.fl_withdraw_money)
        showLoading(swipeRefreshLayout, flPanel, true)

        val userId = getUserId()
        // Without a user id no request is made.
        if (userId != null) {
            NetworkHolder.getInstance().networkClient.getBalanceAndAccounts(
                userId,
                createAccountsResponseListener(),
                getErrorListener()
            )
        }
    }

    private fun createAccountsResponseListener(): Response.Listener<JSONObject> =
        object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                val accountsResponse = BankAndPaypalAccountsResponse(response)

                updateBalance(accountsResponse.balance.toLong())

                // The parsed lists are cast to ArrayList to fit the field types. Each list is then
                // handed to its adapter and redrawn.
                bankAccounts = accountsResponse.bankAccounts as ArrayList<BankAccountImpl>
                bankAccountAdapter.bankAccounts = bankAccounts
                bankAccountAdapter.notifyDataSetChanged()

                paypalAccounts = accountsResponse.paypalAccounts as ArrayList<PaypalAccountImpl>
                paypalAccountAdapter.paypalAccounts = paypalAccounts
                paypalAccountAdapter.notifyDataSetChanged()

                // Runs after both adapters hold the new lists, because the position lookups search
                // the adapters' lists.
                loadSelectionFromStore()

                val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sr_withdraw_money)
                val flPanel =
                    findViewById<FrameLayout>(R.id.fl_withdraw_money)
                showLoading(swipeRefreshLayout, flPanel, false)
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK return, from either edit screen, reloads the balance and both lists.
        if (resultCode == Activity.RESULT_OK) {
            loadAccounts()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Opens the bank screen without an extra, unlike onEditClick, which passes the account
            // to edit.
            R.id.bank_account -> {
                startActivityForResult(
                    Intent(this, RegisterAndEditBankAccountActivity::class.java),
                    REQ_CODE_EDIT_ACCOUNT
                )
                return true
            }
            // Opens the PayPal screen without an extra, unlike onPaypalEditClick, which passes the
            // account to edit.
            R.id.paypal -> {
                startActivityForResult(
                    Intent(this, RegisterAndEditPaypalAccountActivity::class.java),
                    REQ_CODE_REGISTER_PAYPAL_ACCOUNT
                )
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_withdraw, menu)

        return super.onCreateOptionsMenu(menu)
    }
}
