/*
 * Base for the app's screens. It wraps each context in the stored language and loads the session's
 * user id on create. It gives subclasses shared helpers for showing loading, gating actions on
 * login, handling Volley errors, setting up the payment SDK, showing snackbars, the comment popup
 * and logout. Login is a round trip: openLogin starts MainActivity for a result, and
 * onActivityResult turns the answer into loginResult. Volley error callbacks are moved onto the UI
 * thread before they touch any view.
 */
package com.zalravex.onta.android.activity

import android.accounts.NetworkErrorException
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.view.MenuItem
import android.view.View
import com.android.volley.Response
import com.facebook.login.LoginManager
import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback
import com.midtrans.sdk.corekit.core.MidtransSDK
import com.midtrans.sdk.corekit.core.UIKitCustomSetting
import com.midtrans.sdk.corekit.models.snap.TransactionResult
import com.midtrans.sdk.uikit.SdkUIFlowBuilder
import com.zalravex.onta.android.component.utility.setVisible
import com.zalravex.onta.android.dialog.ErrorLogger
import com.zalravex.onta.android.dialog.ThemeColors
import com.zalravex.onta.android.manager.AppPreferences
import id.code.commons.android.LocaleHelper
import id.code.commons.android.session.UserSession
import id.code.onta.android.App
import id.code.onta.android.R
import id.code.onta.android.activity.home.MainActivity
import id.code.onta.android.component.notification.MapHelper
import id.code.onta.android.component.view.ActionPopupMenu
import id.code.onta.android.model.ApiResponse
import id.code.onta.android.model.AppSettings
import id.code.onta.android.model.user.UserModel
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import org.json.JSONException
import org.json.JSONObject

abstract class BaseActivity : AppCompatActivity() {

    var loginResult: Int
        private set
    /**
     * Filled from the stored session in onCreate, and can be overwritten later through setUserId.
     */
    private var userId: Long? = null
    /**
     * Both views must be assigned before viewLoading is called without arguments, since its
     * defaults read them and an unassigned lateinit throws.
     */
    lateinit var mainView: View
    lateinit var progressView: View

    /**
     * Stays -1 until a login result arrives, then 1 for RESULT_OK and 0 otherwise.
     */
    init {
        this.loginResult = -1
    }

    fun setUserId(userId: Long?) {
        this.userId = userId
    }

    // The platform's own getUserId() is hidden API, absent from the SDK the app compiles against.
    @Suppress("VIRTUAL_MEMBER_HIDDEN")
    fun getUserId(): Long? {
        return userId
    }

    /**
     * Every screen runs in the language stored in the settings, read through the App singleton.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase, AppSettings.getInstance(App.getInstance()).language))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        val session = UserSession.getSession(this)
        // The id is read once per creation, so a session that changes later is only seen through
        // setUserId or a new onCreate.
        userId = session.id
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        var ret = false
        // The toolbar's up arrow acts like the back button. Any other item goes to the superclass.
        if (id == android.R.id.home) {
            onBackPressed()
            ret = true
        }

        return ret || super.onOptionsItemSelected(item)
    }

    /**
     * Shows either the content or the spinner, never both: show=true hides main and shows
     * progressView.
     */
    fun showLoading(main: View, progressView: View,
                    show: Boolean) {

        main.setVisible(!show)

        progressView.setVisible(show)
    }

    fun viewLoading(show: Boolean, main: View = mainView, progressView: View = this.progressView) {

        main.setVisible(!show)

        progressView.setVisible(show)
    }

    fun openLogin() {
        val intent = Intent(this, MainActivity::class.java)
        // This extra marks the login as started from the marketplace for MainActivity.
        intent.putExtra("marketplace", true)
        startActivityForResult(intent, loginRequestCode)
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int,
                                            data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results for other request codes leave loginResult untouched. For example, resultCode
        // RESULT_OK under code 33 gives 1, and RESULT_CANCELED gives 0.
        if (requestCode == loginRequestCode) {
            loginResult = if (Activity.RESULT_OK == resultCode)
                1
            else
                0
        }
    }

    fun isFragmentActive(fragment: BaseFragment): Boolean {
        // True only while the fragment is attached and not on its way out. Callbacks that arrive
        // late can use this to skip touching a fragment that is gone.
        return fragment.isAdded && !fragment.isDetached && !fragment.isRemoving
    }

    fun requireUserSession(
        onTokenAvailable: () -> Unit,
        onTokenUnavailable: () -> Unit
    ) {
        // A session only counts as logged in when it holds a non-null auth token. This reads
        // UserSession, not the authToken in AppPreferences.
        if(getAuthToken() != null) {
            onTokenAvailable()
        } else {
            onTokenUnavailable()
        }
    }

    fun userSessionSimpleHandler(onTokenAvailable: () -> Unit) {
        // Without a token, the login screen is opened instead.
        requireUserSession({ onTokenAvailable() }, { openLogin() })
    }

    fun getAuthToken(): String? = UserSession.getSession(this@BaseActivity).authToken

    /**
     * The error itself is ignored. Only the runnable runs, posted to the UI thread because Volley
     * calls the listener off it.
     */
    protected fun getRunnableErrorListener(runnable: Runnable): Response.ErrorListener {

        return Response.ErrorListener { runOnUiThread { runnable.run() } }
    }

    protected fun getErrorListener(runnable: Runnable? = null): Response.ErrorListener {

        return Response.ErrorListener {
            runOnUiThread {
                // Failures to resolve the host, network errors and TLS handshake failures all get
                // the no-connection message. Every other error is read as a server reply.
                if (it.cause is UnknownHostException || it.cause is NetworkErrorException || it.cause is SSLHandshakeException) {
                    ErrorLogger.getInstance().log(this.javaClass.simpleName, it.localizedMessage)
                    showMessage(window.decorView.findViewById<View>(android.R.id.content),
                            getString(R.string.error_no_network_connection))
                } else {

                    val response: ApiResponse
                    try {

                        ErrorLogger.getInstance().log(this.javaClass.canonicalName, it.localizedMessage)

                        // The error message is parsed as the server's JSON body. Non-JSON text
                        // lands in the JSONException branch.
                        val errJson = JSONObject(it.message)
                        response = ApiResponse(errJson)
                        // For status code 10015, a dialog whose OK button calls logout is shown as
                        // well. The server-error snackbar below still appears in that case.
                        if (response.getStatusCode() == 10015) {
                            AlertDialog.Builder(this@BaseActivity)
                                .setMessage(R.string.user_session_error)
                                .setPositiveButton(R.string.ok) { _, _ -> logout() }.show()
                        }

                        showMessage(window.decorView.findViewById<View>(android.R.id.content),
                            getString(R.string.error_server_error))
                    } catch (e: JSONException) {
                        e.printStackTrace()

                        ErrorLogger.getInstance().log(this.javaClass.canonicalName, it.localizedMessage)
                        showMessage(window.decorView.findViewById<View>(android.R.id.content),
                            getString(R.string.error_server_error))
                    } catch (e: NullPointerException) {
                        e.printStackTrace()

                        ErrorLogger.getInstance().log(this.javaClass.canonicalName, it.localizedMessage)
                        showMessage(window.decorView.findViewById<View>(android.R.id.content),
                            getString(R.string.error_server_error))
                    }

                }
            }
        }
    }

    /**
     * Sets up the payment SDK, in onCreate, so that a payment flow can start; every finished
     * transaction goes to onResult.
     */
    protected fun configureMidtrans(onResult: (TransactionResult) -> Unit) {
        SdkUIFlowBuilder.init()
                .setClientKey("YOUR_MIDTRANS_CLIENT_KEY")
                .setContext(this)
                .setTransactionFinishedCallback(TransactionFinishedCallback { result ->
                    onResult(result)
                })
                .setMerchantBaseUrl("https://merchant.example/")
                .enableLog(true)
                .setColorTheme(ThemeColors.colorTheme())
                .buildSDK()

        // Customer detail pages are skipped in the payment UI. The setting is applied after
        // buildSDK, on the instance that call created.
        val uiKitCustomSetting = UIKitCustomSetting()
        uiKitCustomSetting.isSkipCustomerDetailsPages = true
        MidtransSDK.getInstance().uiKitCustomSetting = uiKitCustomSetting
    }

    fun showMessage(view: View, message: String) {

        // In MarketplaceActivity the passed view is ignored and the snackbar is anchored to its
        // cl_place_snackbar layout.
        if (this is MarketplaceActivity) {
            val rootView = (this as MarketplaceActivity).findViewById<CoordinatorLayout>(R.id.cl_place_snackbar)
            Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show()
        } else {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show()
        }
    }

    fun showCommentMenu(view: View, runnable: Runnable) {
        val customPopupMenu = ActionPopupMenu(this, view)
        customPopupMenu.inflateMenu(R.menu.service_comment_menu)
        customPopupMenu.setItemClickListener(CommentMenuListener(runnable))
        customPopupMenu.show()
    }

    fun logout() {

        // The session is cleared first, so getAuthToken returns null from here on.
        UserSession.getSession(this).clear(this)

        MapHelper.setOnTravel(this, false)
        MapHelper.stopLocationService(this)

        // Only AppPreferences' main file is wiped. The separate userModel file read by
        // loadUserProfile is not cleared here.
        AppSettings.clear(this)
        UserModel.clearPreferences(this)
        AppPreferences.getInstance().clear()

        // Rebuilt after the stores are cleared, so the new component starts without the old user's
        // data.
        App.getInstance().recreateComponent()

        LoginManager.getInstance().logOut()
        AppPreferences.getInstance().setUserModel(null)

        // Finishing and then starting the same launch intent gives a fresh copy of this screen in
        // the logged-out state.
        finish()
        startActivity(intent)
    }

    companion object {

        /**
         * A login opened by openLogin answers under this code, matched in onActivityResult to set
         * loginResult.
         */
        val loginRequestCode = 33

        private const val SECOND_REQUEST_CODE = 12776

        private const val THIRD_REQUEST_CODE = 14556

        private const val FOURTH_REQUEST_CODE = 666
    }
}
