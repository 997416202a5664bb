/*
 * Handles a failed user-profile request for UserProfileDialogFragment: it marks the user info as
 * loaded, shows the default account icon and, when the view exists, fills the name, display name
 * and location fields with the no-data text.
 */
package id.code.onta.android.activity.profile

import android.widget.TextView
import com.android.volley.Response
import com.android.volley.VolleyError
import id.code.onta.android.R

internal class UserInfoErrorListener(private val fragment: UserProfileDialogFragment) : Response.ErrorListener {

    override fun onErrorResponse(e: VolleyError) {
        fragment.userInfoLoaded = true
        fragment.loadProfileImage(R.drawable.ic_account)
        fragment.runIfViewReady {
            val fullName = fragment.requireView().findViewById<TextView>(R.id.profileFullName)
            val noDataText = fragment.getString(R.string.noDataFound)
            fullName.text = noDataText

            val displayName = fragment.requireView().findViewById<TextView>(R.id.profileDisplayName)
            displayName.text = noDataText

            val location = fragment.requireView().findViewById<TextView>(R.id.profileLastLocationName)
            location.text = noDataText
        }

        // Runs outside runIfViewReady, so the progress bar hides here whenever the photo request
        // has also finished.
        fragment.hideProgressIfLoaded()
    }
}
