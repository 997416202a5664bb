/*
 * Registers a new bank account, or edits one passed in through the intent, by sending the form to
 * the server. onCreate reads the optional account to prefill the fields and pick the title, then
 * fetches the bank names that fill the spinner and preselect the account's current bank. The save
 * button checks the required text fields, then sends an add request or an update request depending
 * on whether an account was passed in. Both requests share errorResponseListener, and showLoading
 * locks the form and save button while any request is in flight. The bankNames list is shared
 * between the spinner and request building, because the spinner position indexes into it.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import com.android.volley.Response
import com.rengwuxian.materialedittext.MaterialEditText
import com.zalravex.onta.android.activity.BaseActivity
import com.zalravex.onta.android.activity.marketplace.CreatePasswordActivity
import com.zalravex.onta.android.component.utility.showSnackbar
import com.zalravex.onta.android.dialog.AppDialog
import com.zalravex.onta.android.manager.NetworkHolder
import com.zalravex.onta.android.model.BankAccountImpl
import com.zalravex.onta.android.network.responses.BankListResponse
import com.zalravex.onta.android.network.responses.AccountStatusResponse
import fr.ganfra.materialspinner.MaterialSpinner
import id.code.onta.android.R
import org.json.JSONObject

class RegisterAndEditBankAccountActivity : BaseActivity() {

    /**
     * Starts empty and is replaced only when the bank-name response arrives, so a save attempted
     * before then finds no bank name and sends nothing.
     */
    var bankNames: List<String> = ArrayList()

    lateinit var bankAdapter: ArrayAdapter<String>

    /**
     * Null means create mode and non-null means edit mode; it is set once from the intent and
     * decides which request the save button sends.
     */
    var bankAccount: BankAccountImpl? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_bank_account)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.register_bank_account)

        // loadBankAccount runs before the bank names are requested, so bankAccount is already set
        // when populateBankSpinner compares names to preselect the current bank.
        loadBankAccount()
        loadBankNames()
        findViewById<Button>(R.id.button_save_bank_account).setOnClickListener {
            if (bankAccount == null) {
                if (validateInputs()) {
                    createAccountRequest()
                }
            } else {
                if (validateInputs()) {
                    updateAccountRequest()
                }
            }
        }
    }

    /**
     * Checks the fields in order (name, number, branch, password) and stops at the first one that
     * fails. The bank spinner is not checked here; the request methods handle a missing bank name
     * themselves.
     */
    private fun validateInputs(): Boolean {
        if (!validateRequired(findViewById<View>(R.id.met_bank_account_name) as MaterialEditText, this)) {
            return false
        }
        if (!validateRequired(findViewById<View>(R.id.met_account_number) as MaterialEditText, this)) {
            return false
        }
        if (!validateRequired(findViewById<View>(R.id.met_branch) as MaterialEditText, this)) {
            return false
        }
        return validateRequired(findViewById<View>(R.id.met_password) as MaterialEditText, this)
    }

    private fun loadBankAccount() {
        // Without a "bankAccountImpl" extra this is null, so the three fields below get empty text
        // and the title stays on the register string.
        bankAccount = intent.getParcelableExtra("bankAccountImpl")

        (findViewById<View>(R.id.met_bank_account_name) as MaterialEditText).setText(bankAccount?.accountName)
        (findViewById<View>(R.id.met_account_number) as MaterialEditText).setText(bankAccount?.accountNumber)
        (findViewById<View>(R.id.met_branch) as MaterialEditText).setText(bankAccount?.branch)

        if (bankAccount != null) {
            supportActionBar?.title = getString(R.string.update_bank_account)
        }
    }

    private fun updateAccountRequest() {
        showLoading(true)

        // The update is only sent when both the account id and the user id are non-null.
        bankAccount?.id?.let { accountId ->
            getUserId()?.let { userId ->
                val accountName = (findViewById<View>(R.id.met_bank_account_name) as MaterialEditText).text.toString()
                val accountNumber = (findViewById<View>(R.id.met_account_number) as MaterialEditText).text.toString()
                val branch = (findViewById<View>(R.id.met_branch) as MaterialEditText).text.toString()
                // selectedItemPosition is used directly as an index. getOrNull turns any position
                // outside bankNames into null, for example -1 with no selection, or any position
                // while the list is still empty.
                val bankName = bankNames.getOrNull((findViewById<View>(R.id.ms_bank_name) as MaterialSpinner).selectedItemPosition)
                if (bankName == null) {
                    showLoading(false)
                    // return@let leaves only the lambda, so no request is sent; loading is cleared
                    // first so the form can be used again.
                    return@let
                }
                val password = (findViewById<View>(R.id.met_password) as MaterialEditText).text.toString()

                NetworkHolder.getInstance().networkClient.updateBankAccount(
                        userId,
                        accountId,
                        accountName,
                        accountNumber,
                        branch,
                        bankName,
                        password,
                        updateResponseListener(),
                        errorResponseListener()
                )
            }
        }
    }

    private fun updateResponseListener(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            val statusResponse = AccountStatusResponse(response)
            Log.d("result", response.toString())
            // && binds tighter than ||, so this reads (statusCode == 10009) || (status ==
            // "false"). Either case shows the server message, or a fallback text, and unlocks the
            // form.
            if (statusResponse.statusCode != null && statusResponse.statusCode == 10009 || statusResponse.status == "false") {
                showLoading(false)
                AppDialog.getInstance().showMessage(statusResponse.message ?: "Something went wrong", this@RegisterAndEditBankAccountActivity)
                return@Listener
            }
            // The result is set before the dialog, so the caller already gets RESULT_OK when
            // finish runs on confirm.
            setResult(Activity.RESULT_OK)
            AppDialog.getInstance().showMessage("Bank Account successfully updated.", this@RegisterAndEditBankAccountActivity,
                    onConfirm = Runnable { finish() })

        }
    }

    /**
     * Besides the base class's form/frame toggle, it disables the save button and greys it while
     * loading. It restores the primary colour when loading ends.
     */
    private fun showLoading(isLoading: Boolean) {
        showLoading((findViewById<View>(R.id.ll_bank_account_form) as LinearLayout),
                (findViewById<View>(R.id.fl_bank_account_form) as FrameLayout),
                isLoading
        )

        (findViewById<View>(R.id.button_save_bank_account) as Button).isEnabled = !isLoading
        (findViewById<View>(R.id.button_save_bank_account) as Button).isClickable = !isLoading

        if (isLoading) (findViewById<View>(R.id.button_save_bank_account) as Button).setBackgroundColor(ContextCompat.getColor(this, R.color.grayLight))
        else (findViewById<View>(R.id.button_save_bank_account) as Button).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    private fun createAccountRequest() {
        showLoading(true)

        getUserId()?.let { userId ->
            val accountName = (findViewById<View>(R.id.met_bank_account_name) as MaterialEditText).text.toString()
            val accountNumber = (findViewById<View>(R.id.met_account_number) as MaterialEditText).text.toString()
            val branch = (findViewById<View>(R.id.met_branch) as MaterialEditText).text.toString()
            val bankName = bankNames.getOrNull((findViewById<View>(R.id.ms_bank_name) as MaterialSpinner).selectedItemPosition)
            if (bankName == null) {
                showLoading(false)
                return@let
            }
            val password = (findViewById<View>(R.id.met_password) as MaterialEditText).text.toString()

            NetworkHolder.getInstance().networkClient.addBankAccount(
                    userId,
                    accountName,
                    accountNumber,
                    branch,
                    bankName,
                    password,
                    createResponseListener(),
                    errorResponseListener()
            )
        }
    }

    private fun errorResponseListener(): Response.ErrorListener {
        return Response.ErrorListener { error ->
            val jsonObject = try {
                // The server's error body is expected as JSON text in error.message; any parse
                // failure ends here with a generic dialog.
                JSONObject(error.message)
            } catch (e: Exception) {
                showLoading(false)
                AppDialog.getInstance().showMessage("Something went wrong. Please try again.", this@RegisterAndEditBankAccountActivity)
                return@ErrorListener
            }
            val statusResponse = AccountStatusResponse(jsonObject)
            // Code 10009 only gets a dialog when the message is exactly "Invalid Password". Code
            // 10042 shows a toast when noPassword is set. Every other code gets the generic
            // dialog.
            if (statusResponse.statusCode != null && statusResponse.statusCode == 10009) {
                if (statusResponse.message == "Invalid Password") {
                    //password not match or invalid
                    showLoading(false)
                    AppDialog.getInstance().showMessage("You enter wrong password", this@RegisterAndEditBankAccountActivity)
                }
            } else if (statusResponse.statusCode != null && statusResponse.statusCode == 10042) {
                if (statusResponse.noPassword) {
                    Toast.makeText(this@RegisterAndEditBankAccountActivity, "You must create password first!", Toast.LENGTH_SHORT).show()
                }
            } else {
                showLoading(false)
                AppDialog.getInstance().showMessage("Something went wrong. Please try again.", this@RegisterAndEditBankAccountActivity)
            }

            // This runs after the branches above, so an "Invalid Password" message with code 10009
            // shows both the dialog and this snackbar.
            if (statusResponse.message == "Invalid Password") {
                showSnackbar(statusResponse.message ?: "Invalid Password")
            }
        }
    }

    private fun createResponseListener(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            val statusResponse = AccountStatusResponse(response)
            Log.d("result", response.toString())
            // noPassword is checked before the status code, so it takes priority. The snackbar's
            // action opens CreatePasswordActivity with request code 888, which onActivityResult
            // handles by unlocking the form.
            if (statusResponse.noPassword) {
                Snackbar.make(findViewById<View>(R.id.content), "You must create password first", Snackbar.LENGTH_INDEFINITE)
                        .setAction("create") {
                            val intent = Intent(this@RegisterAndEditBankAccountActivity, CreatePasswordActivity::class.java)
                            startActivityForResult(intent, 888)
                        }
                        .show()
                return@Listener
            } else if (statusResponse.statusCode != null && statusResponse.statusCode == 10009 || statusResponse.status == "false") {
                showLoading(false)
                AppDialog.getInstance().showMessage("You entered wrong password", this@RegisterAndEditBankAccountActivity)
                return@Listener
            }

            if (statusResponse.noPassword) {
                Snackbar.make(findViewById<View>(R.id.content), "You must create password first", Snackbar.LENGTH_INDEFINITE)
                        .setAction("create") {
                            val intent = Intent(this@RegisterAndEditBankAccountActivity, CreatePasswordActivity::class.java)
                            startActivityForResult(intent, 888)
                        }
                        .show()
            } else {
                // On success the dialog finishes the activity only when confirmed, with RESULT_OK
                // already set for the caller.
                AppDialog.getInstance().showMessage("Bank Account successfully created.", this@RegisterAndEditBankAccountActivity,
                        onConfirm = Runnable { finish() })
                setResult(Activity.RESULT_OK)
            }

        }
    }

    private fun loadBankNames() {
        // Loading stays on until the bank names arrive, which keeps the save button disabled until
        // the spinner has entries.
        showLoading(true)
        NetworkHolder.getInstance().networkClient
                .getBankNames(bankNamesResponseListener(), getErrorListener())
    }

    private fun bankNamesResponseListener(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            val bankListResponse = BankListResponse(response)
            // A missing list becomes an empty one, leaving the spinner empty; any later save then
            // stops at the bank-name check.
            bankNames = bankListResponse.strings ?: ArrayList()
            populateBankSpinner(bankNames)
            showLoading(false)
        }
    }

    private fun populateBankSpinner(bankNames: List<String>) {
        // The adapter is rebuilt from the same list stored in bankNames, so spinner positions line
        // up with the indexes used by the request methods.
        bankAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, bankNames)
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        (findViewById<View>(R.id.ms_bank_name) as MaterialSpinner).adapter = bankAdapter
        // Selects the first bank whose name equals the account's. In create mode bankAccount is
        // null, so the comparison is against null, no entry matches and nothing is preselected.
        for (i in bankNames.indices) {
            if (bankAccount?.bankName == bankNames[i]) {
                (findViewById<View>(R.id.ms_bank_name) as MaterialSpinner).setSelection(i)
                break
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 888 is the request code used by the create-password snackbar action in
        // createResponseListener.
        if (requestCode == 888) {
            // back from creating a password: hide the loading state and clear the password field
            showLoading(false)
            (findViewById<View>(R.id.met_password) as MaterialEditText).setText("")
        }
    }

}
