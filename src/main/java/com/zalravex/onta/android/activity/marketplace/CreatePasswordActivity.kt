/*
 * Lets the user set a new password: the submit button compares the two entered fields and, only
 * when they match, sends the first one to changePassword through the shared network client. A
 * loading overlay covers the form from the request until the success or error callback clears it,
 * and a successful status finishes the screen with RESULT_OK.
 */
package com.zalravex.onta.android.activity.marketplace

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import com.android.volley.Response
import com.zalravex.onta.android.activity.BaseActivity
import com.zalravex.onta.android.manager.NetworkHolder
import com.zalravex.onta.android.network.responses.StatusMessageResponse
import id.code.onta.android.R
import kotlinx.android.synthetic.main.activity_create_password.*
import org.json.JSONObject

class CreatePasswordActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_password)

        supportActionBar?.title = getString(R.string.create_new_password)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        button_submit_password.setOnClickListener{
            val newPassword = met_password.text.toString()
            val confirmPassword = met_reenter_password.text.toString()

            // Only equality is checked here; a mismatch marks the re-entry field and sends
            // nothing, so the request runs only for identical texts.
            when {
                newPassword != confirmPassword -> met_reenter_password.error = getString(R.string.retypePasswordMismatch)
                else -> requestPasswordUpdate()
            }
        }
    }

    companion object

    /**
     * The password is read again from the field rather than passed in, so it is the text just
     * compared unless the field changes in between.
     */
    private fun requestPasswordUpdate() {
        showLoading(cl_create_password, fl_progress_create_password, true)
        NetworkHolder.getInstance().networkClient.changePassword(
                met_password.text.toString(),
                createUpdateListener(),
                Response.ErrorListener {
                    showLoading(cl_create_password, fl_progress_create_password, false)
                    getErrorListener().onErrorResponse(it)
                }
        )
    }

    private fun createUpdateListener(): Response.Listener<JSONObject> {
        return Response.Listener<JSONObject> {
            // Any status clears the loading state; only a successful status closes the screen. Any other
            // status shows a message and keeps the screen open.
            showLoading(cl_create_password, fl_progress_create_password, false)
            if (StatusMessageResponse(it).isSuccess()) {
                Toast.makeText(this, "New password create successfully!", Toast.LENGTH_LONG).show()
                // RESULT_OK tells a caller that started this screen for a result that the password
                // was changed.
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                Toast.makeText(this, "Failed to create new password.", Toast.LENGTH_LONG).show()
            }
        }
    }

}
