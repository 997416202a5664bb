/*
 * Screen for adding a PayPal account, or for editing one when an account arrives in the launch
 * intent. The save button validates the email and password fields, then chooses create or update
 * by whether initFromIntent filled paypalAccount. It sets the loading state and sends the request
 * through the shared network client, with a success listener for each action and one shared error
 * listener. Success sets RESULT_OK and finishes once the info dialog is dismissed, while most
 * failures re-enable the form and show a dialog. A create reply saying the user has no password
 * offers to open CreatePasswordActivity, and returning from it resets the form.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.util.Log
import android.widget.Toast

import com.android.volley.Response
import com.zalravex.onta.android.activity.BaseActivity
import com.zalravex.onta.android.activity.marketplace.CreatePasswordActivity
import com.zalravex.onta.android.component.utility.showSnackbar
import com.zalravex.onta.android.dialog.AppDialog
import com.zalravex.onta.android.manager.NetworkHolder
import com.zalravex.onta.android.model.PaypalAccountImpl
import com.zalravex.onta.android.network.responses.SessionStatusResponse
import id.code.onta.android.R
import kotlinx.android.synthetic.main.activity_register_and_edit_paypal_account.*

import org.json.JSONObject

class RegisterAndEditPaypalAccountActivity : BaseActivity() {

    /**
     * Null means create mode; only initFromIntent assigns it, so the mode is fixed for the life of
     * the screen.
     */
    var paypalAccount: PaypalAccountImpl? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_and_edit_paypal_account)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.register_paypal_account)

        // Must run after setContentView because it writes into the email field, and after the
        // default title so the update title replaces it.
        initFromIntent()

        // Both modes require the same two fields; when validation fails, no request is sent.
        button_save_paypal_account.setOnClickListener {
            if (paypalAccount == null) {
                if (validateForm()) {
                    createAccount()
                }
            } else {
                if (validateForm()) {
                    updateAccount()
                }
            }
        }
    }

    private fun validateForm(): Boolean {
        // Short-circuits, so the password field is checked only once the email passes.
        return validateRequired(met_paypal_account_email, this) &&
                validateRequired(met_paypal_form_password, this)
    }

    private fun setLoading(loading: Boolean) {
        // The button is disabled and grayed while a request is in flight, so repeated taps are
        // ignored; the primary color returns when loading ends.
        showLoading(ll_paypal_account_form, fl_paypal_account_form, loading)

        button_save_paypal_account.isEnabled = !loading
        button_save_paypal_account.isClickable = !loading
        if (loading) {
            button_save_paypal_account.setBackgroundColor(ContextCompat.getColor(this, R.color.grayLight))
        } else {
            button_save_paypal_account.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }
    }

    private fun initFromIntent() {
        // Reads the account under the "paypalAccountImpl" key; if it is absent, paypalAccount
        // stays null. Only the email is copied into the form, so the password must be typed for
        // either action.
        this.paypalAccount = intent.getParcelableExtra<PaypalAccountImpl>("paypalAccountImpl")
        if (paypalAccount != null) {
            supportActionBar?.title = getString(R.string.update_paypal_account)
            this.met_paypal_account_email.setText(paypalAccount?.email)
        }
    }

    private fun createResponseListener(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            val statusResponse = SessionStatusResponse(response)
            // When the server reports no password, loading stays on and an indefinite snackbar
            // offers to create one; onActivityResult resets the form on return.
            if (statusResponse.noPassword) {
                Snackbar.make(findViewById(R.id.content), "You must create password first", Snackbar.LENGTH_INDEFINITE)
                        .setAction("create", {
                            val createPasswordActivity = Intent(this@RegisterAndEditPaypalAccountActivity, CreatePasswordActivity::class.java)
                            // 888 is the request code handled in onActivityResult
                            startActivityForResult(createPasswordActivity, 888)
                        })
                        .show()
            } else {
                val isSuccess = statusResponse.status
                // A status string of "false" is checked before isSuccess; the server message, or a
                // generic one if it is absent, is shown and the form is re-enabled for another
                // try.
                if (isSuccess == "false") {
                    setLoading(false)
                    AppDialog.getInstance().showInfoWithDismiss(statusResponse.message
                            ?: "Something went wrong", this@RegisterAndEditPaypalAccountActivity)
                } else if (statusResponse.isSuccess) {
                    // RESULT_OK is set before the dialog, so the caller gets it once the dialog's
                    // dismissal finishes the screen.
                    setResult(RESULT_OK)
                    AppDialog.getInstance().showInfoWithDismiss("Paypal Account successfully created.", this@RegisterAndEditPaypalAccountActivity,
                            dismissRunnable = Runnable {
                                finish()
                            }
                    )

                }
            }
        }
    }

    private fun updateResponseListener(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            val statusResponse = SessionStatusResponse(response)
            Log.d("response", response.toString())
            // Update treats any "false" status as a wrong password and re-enables the form; every
            // other reply counts as success.
            if (statusResponse.status == "false") {
                setLoading(false)
                AppDialog.getInstance().showInfoWithDismiss("You entered wrong password", this@RegisterAndEditPaypalAccountActivity)
            } else {
                setResult(RESULT_OK)
                AppDialog.getInstance().showInfoWithDismiss("Paypal Account successfully updated.", this@RegisterAndEditPaypalAccountActivity,
                        dismissRunnable = Runnable {
                            finish()
                        }
                )
            }
        }
    }

    /**
     * Shared by create and update. The error message is parsed as JSON holding the server's
     * status object; a missing or non-JSON message is shown as a generic error.
     */
    private fun createErrorListener(): Response.ErrorListener {
        return Response.ErrorListener { error ->
            val statusResponse = try {
                // JSONObject throws on a null or non-JSON message, and the catch turns that into a
                // generic error dialog and an early return from the listener.
                SessionStatusResponse(JSONObject(error.message))
            } catch (e: Exception) {
                setLoading(false)
                AppDialog.getInstance().showInfoWithDismiss("Something went wrong. Please try again.", this@RegisterAndEditPaypalAccountActivity)
                return@ErrorListener
            }
            // Example: an error body with status code 10009 and message "Invalid Password"
            // re-enables the form and shows the wrong-password dialog, and the check after this
            // when also adds a snackbar.
            when (statusResponse.statusCode) {
                10009 -> {
                    if (statusResponse.message == "Invalid Password") {
                        setLoading(false)
                        AppDialog.getInstance().showInfoWithDismiss("You enter wrong password", this@RegisterAndEditPaypalAccountActivity)

                    }
                }
                10042 -> {
                    // Code 10042 only shows a toast, and only when the reply marks the user as
                    // having no password.
                    if (statusResponse.noPassword) {
                        Toast.makeText(this@RegisterAndEditPaypalAccountActivity, "You must create password first!", Toast.LENGTH_SHORT).show()
                    }
                }
                else -> {
                    setLoading(false)
                    AppDialog.getInstance().showInfoWithDismiss("Something went wrong. Please try again.", this@RegisterAndEditPaypalAccountActivity)
                }
            }
            // Runs after the when for any status code, so an "Invalid Password" message gets a
            // snackbar as well as any dialog.
            if (statusResponse.message == "Invalid Password")
                showSnackbar(statusResponse.message ?: "Invalid Password")
        }
    }


    private fun createAccount() {
        setLoading(true)
        val userId = getUserId()
        // The request goes out only when getUserId returns a value.
        if (userId != null) {
            NetworkHolder.getInstance().networkClient
                    .addPaypalAccount(userId, met_paypal_account_email.text.toString(),
                            met_paypal_form_password.text.toString(), createResponseListener(), createErrorListener())
        }
    }


    private fun updateAccount() {
        setLoading(true)
        // Update needs both the stored account id and the user id; the email field's current text,
        // edited or not, is sent as the new email.
        val accountId = paypalAccount?.id
        if (accountId != null) {
            val userId = getUserId()
            if (userId != null) {
                NetworkHolder.getInstance().networkClient
                        .updatePaypalAccount(userId, accountId, met_paypal_account_email.text.toString(),
                                met_paypal_form_password.text.toString(), updateResponseListener(), createErrorListener())
            }
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Reached on return from CreatePasswordActivity with any result code: the form is
            // re-enabled and the password field is cleared, so a password must be entered again.
            888 -> {
                setLoading(false)
                met_paypal_form_password.setText("")
            }
        }
    }

    companion object
}
