/*
 * Handles a successful user-profile response: it parses the JSON into a Listing kept on the
 * fragment, takes the follow state from its isActive flag, and picks a profile icon. When the view
 * exists, it fills in the name, display name and location, and refreshes the follow button.
 */
package id.code.onta.android.activity.profile

import android.util.Log
import android.widget.TextView
import com.android.volley.Response
import com.zalravex.onta.android.network.responses.responseModels.UserResponseModelImpl
import id.code.onta.android.R
import org.json.JSONObject

internal class UserInfoResponseListener(private val fragment: UserProfileDialogFragment) : Response.Listener<JSONObject> {

    override fun onResponse(obj: JSONObject) {
        Log.d("profileDialogFragment", "JSON: $obj")
        fragment.user = UserResponseModelImpl(obj).getUserData()
        fragment.userInfoLoaded = true
        fragment.following = fragment.user.isActive ?: false
        // priceCents 0, 1, 2 or 3 picks one of four icons, so 2 gives ic_local_guide. Any other
        // value gives null, which loadProfileImage ignores, so the image stays unchanged.
        val resource: Int? = when (fragment.user.priceCents) {
            0 -> R.drawable.ic_traveler
            1 -> R.drawable.ic_tour_leader
            2 -> R.drawable.ic_local_guide
            3 -> R.drawable.ic_vendor
            else -> null
        }
        fragment.loadProfileImage(resource)
        fragment.runIfViewReady {
            val fullName = fragment.requireView().findViewById<TextView>(R.id.profileFullName)
            fullName.text = fragment.user.title

            val displayName = fragment.requireView().findViewById<TextView>(R.id.profileDisplayName)
            displayName.text = fragment.user.slug

            val location = fragment.user.location
            location?.let{
                val location : TextView = fragment.requireView().findViewById<TextView>(R.id.profileLastLocationName)
                location.text = it.description
            }

            fragment.updateFollowButton()
            // This sits inside runIfViewReady, so with no view the progress check waits for a
            // later photo callback or for onActivityCreated.
            fragment.hideProgressIfLoaded()
        }
    }
}
