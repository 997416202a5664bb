/*
 * Shows a user's profile in a borderless dialog. showForUser starts two separate network requests,
 * user info and photos, before the dialog is shown, so their callbacks can arrive before or after
 * the view exists. Each callback stores its result in fields and touches views only through
 * runIfViewReady; onActivityCreated replays stored photos once the view is there. The progress bar
 * hides only when both the userInfoLoaded and photosLoaded flags are true. The chat, detail and
 * follow buttons act on the loaded user, and follow or unfollow responses flip the following flag
 * and the button image.
 */
package id.code.onta.android.activity.profile

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zalravex.onta.android.component.utility.setVisible
import com.zalravex.onta.android.manager.NetworkHolder
import com.zalravex.onta.android.network.responses.UserPhotoListResponse
import com.zalravex.onta.common.models.Listing
import id.code.commons.android.GlideModule
import id.code.commons.android.model.Session
import id.code.commons.android.util.CollectionUtils
import id.code.commons.android.view.ViewPagerIndicator
import id.code.onta.android.R
import id.code.onta.android.activity.chat.ChatConversationActivity
import id.code.onta.android.model.chat.UserChatModel
import org.json.JSONObject

/**
 * The view of a fragment whose view exists; Fragment.requireView() of later fragment libraries, which
 * support-fragment 28 lacks.
 */
internal fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

class UserProfileDialogFragment : DialogFragment() {
    // Set only by UserInfoResponseListener, so it stays uninitialized if the profile request
    // fails; the button handlers check isInitialized for that reason.
    lateinit var user: Listing
    var userRank: Int = 0
    // Target of the follow and unfollow requests, and compared with the session id to decide
    // whether chat and follow are shown.
    var userId: Long = 0L
    private val api = NetworkHolder.getInstance().networkClient
    // Each flag is set when its request finishes, whether it succeeds or fails;
    // hideProgressIfLoaded needs both flags to be true.
    var userInfoLoaded = false
    var photosLoaded = false
    // Kept so that onActivityCreated can build the pager when photos arrived before the view
    // existed; it is null until the photo request succeeds.
    private var loadedPhotos: ArrayList<String>? = null
    // Starts from user.isActive, is flipped by the follow and unfollow responses, and is read by
    // updateFollowButton and the follow click handler.
    var following = false

    fun showForUser(userId: Long, fragManager: FragmentManager, tag: String) {
        // The requests start before show(), so a response may arrive while the view is still
        // missing. userId is set before show() so that onActivityCreated compares the right id.
        loadProfileData(userId)
        this.userId = userId
        show(fragManager, tag)
    }

    private fun loadProfileData(userId: Long) {
        Log.d("profileDialogFragment", "callApiStarted")
        // Both requests run in parallel, and their callbacks may come back in either order.
        api.fetchUserProfile(userId, createUserInfoListener(), createUserInfoErrorListener())
        api.getUserPhotos(userId, createPhotosListener(), createPhotosErrorListener())
    }

    private fun createPhotosErrorListener(): Response.ErrorListener = object : Response.ErrorListener {
        override fun onErrorResponse(e1: VolleyError) {
            // A failed photo request still counts as loaded, so the spinner can hide once user
            // info is done.
            photosLoaded = true
            showPlaceholderImage()
            hideProgressIfLoaded()
        }
    }

    private fun createPhotosListener(): Response.Listener<JSONObject> = object : Response.Listener<JSONObject> {
        override fun onResponse(obj: JSONObject) {
            val photos = UserPhotoListResponse(obj).buildPhotos()
            photos.size
            val photoUrlList = ArrayList<String>()
            val size1 = photos.size
            for (i1 in 0 until size1) {
                // Photos without a reference are skipped, so three photos with one null reference
                // give two URLs. If every reference is null, the list is empty and showPhotos
                // shows the placeholder.
                val imageFile = photos[i1].reference ?: continue
                photoUrlList.add(imageFile)
            }
            // The flag is set before hideProgressIfLoaded, so this callback hides the spinner if
            // user info has already arrived.
            photosLoaded = true
            showPhotos(photoUrlList)
            hideProgressIfLoaded()
        }
    }

    private fun createUserInfoErrorListener(): Response.ErrorListener {
        return UserInfoErrorListener(this)
    }

    fun createUserInfoListener(): Response.Listener<JSONObject> {
        return UserInfoResponseListener(this)
    }

    // This calls requireView directly, so callers must make sure the view exists; the listeners in
    // this code call it inside runIfViewReady.
    fun updateFollowButton() {
        if (following) {
            this.requireView().findViewById<View>(R.id.profileBtnFollow).setBackgroundResource(R.drawable.icon_following)
        } else {
            this.requireView().findViewById<View>(R.id.profileBtnFollow).setBackgroundResource(R.drawable.icon_follow)
        }
    }

    /**
     * A null resource loads nothing and leaves the image as it is. On API 21 and above the
     * GlideModule.ImageResource model is loaded; below that, the raw resource id is loaded.
     */
    fun loadProfileImage(resource: Int?) {
        if (resource != null) {
            val model = GlideModule.ImageResource(resource)
            this.runIfViewReady {
                val img = this.requireView().findViewById<ImageView>(R.id.profileImage)
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    Glide.with(img.context).load(model).diskCacheStrategy(DiskCacheStrategy.RESULT).into(img)
                } else {
                    Glide.with(img.context).load(model.resourceId).diskCacheStrategy(DiskCacheStrategy.RESULT).into(img)
                }
            }
        }
    }

    // This needs the view, so it is called from onActivityCreated.
    private fun bindButtons() {
        this.requireView().findViewById<View>(R.id.profileBtnChat).setOnClickListener {
            // Without loaded user data, a chat tap only shows a toast.
            if (!this::user.isInitialized) {
                Toast.makeText(context, "No User Data", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val user2: Listing = user
            var chatModel = UserChatModel()
            val userId: Long? = user2.id
            // A null user id makes the tap do nothing.
            if (userId != null) {
                val id = userId.toLong()
                if(this::user.isInitialized){
                    chatModel.setId(id)
                } else {
                    Toast.makeText(context, "No User Data", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
                // The chat model takes title as the name, currency as the profile photo and price
                // as the rating from the Listing.
                chatModel.setFullName(user2.title)
                chatModel.setProfilePhoto(user2.currency)
                chatModel.setRating(user2.price)
                val session: Session = Session.getInstance(context)
                val currentUserId: Long = session.id
                // The pivot pairs the signed-in user's session id with the profile's id.
                chatModel.setPivot(
                    UserChatModel.PivotChat(
                        currentUserId,
                        id
                    )
                )
                val context: Context? = context
                val ctx = this.context
                // With no context, as when the fragment is detached, no activity starts; the model
                // goes in as a Parcelable extra keyed by the class's simple name.
                context?.startActivity(
                    Intent(
                        ctx,
                        ChatConversationActivity::class.java
                    ).putExtra(UserChatModel::class.java.simpleName, chatModel as Parcelable)
                )
            }
        }
        this.requireView().findViewById<View>(R.id.profileBtnProfile).setOnClickListener {
            // The detail screen opens even without user data; USER_ID and TITLE are added only
            // when the user is loaded and those values are non-null.
            val bundle = Bundle()
            if (this::user.isInitialized){
                this.user.id?.let{
                    bundle.putLong("USER_ID", it)
                }
                this.user.title?.let{
                    bundle.putString("TITLE", it)
                }
            }
            this.context?.let {ctx ->
                ctx.startActivity(Intent(ctx, ProfileDetailActivity::class.java).putExtra("BUNDLE", bundle))
            }
        }
        // Follow taps are ignored until user data loads, and then they toggle according to
        // following.
        requireView().findViewById<View>(R.id.profileBtnFollow).setOnClickListener { if(this::user.isInitialized) if (following) unfollowUser() else followUser() }
    }

    fun showPhotos(photos: ArrayList<String>) {
        // The list is stored before any view work so that onActivityCreated can replay it.
        this.loadedPhotos = photos
        if (!CollectionUtils.isEmpty(photos)) {
            this.setupPhotoPager(photos)
        } else {
            this.showPlaceholderImage()
        }
    }

    private fun setupPhotoPager(photos: ArrayList<String>) {
        // The pager is built only when the view exists, and it hides the progress bar itself
        // without checking userInfoLoaded.
        this.runIfViewReady {
            val viewPager = this.requireView().findViewById<ViewPager>(R.id.profileViewPager)
            viewPager.adapter =
                PhotoPagerAdapter(photos)

            this.requireView().findViewById<ViewPagerIndicator>(R.id.profileViewPagerIndicator)
                .setupViewPager(this.requireView().findViewById<ViewPager>(R.id.profileViewPager))
            val progressBar = this.requireView().findViewById<ProgressBar>(R.id.profileProgressBar)
            progressBar.visibility = View.GONE
        }
    }

    // The block runs at once or not at all, and nothing is queued; work skipped before the view
    // exists is lost unless it is replayed, as onActivityCreated does for photos.
    fun runIfViewReady(perform: () -> Unit) {
        if (view != null) {
            perform()
        }
    }

    fun followUser() {
        // The request is queued first and the spinner shown after; either follow listener hides it
        // again. This is reached only from the follow button, so the view exists.
        api.followUser(userId, createFollowListener(), createFollowErrorListener())
        val profileProgressBar:ProgressBar = this.requireView().findViewById<ProgressBar>(R.id.profileProgressBar)
        profileProgressBar.visibility = View.VISIBLE
    }

    private fun createFollowErrorListener(): Response.ErrorListener = object : Response.ErrorListener {
        // A failure only hides the spinner and leaves following unchanged.
        override fun onErrorResponse(e: VolleyError) {
            this@UserProfileDialogFragment.runIfViewReady {
                val profileProgressBar:ProgressBar = this@UserProfileDialogFragment.requireView().findViewById<ProgressBar>(R.id.profileProgressBar)
                profileProgressBar.visibility = View.GONE
            }
        }
    }


    private fun createFollowListener(): Response.Listener<JSONObject> = object : Response.Listener<JSONObject> {
        override fun onResponse(obj: JSONObject) {
            // The state is updated even without a view, so a later updateFollowButton call shows
            // it correctly.
            following = true
            this@UserProfileDialogFragment.runIfViewReady {
                updateFollowButton()
                val profileProgressBar: ProgressBar = this@UserProfileDialogFragment.requireView().findViewById<ProgressBar>(R.id.profileProgressBar)
                profileProgressBar.visibility = View.GONE
            }
        }
    }

    fun unfollowUser() {
        // This mirrors followUser, and the spinner is hidden by either unfollow listener.
        api.unfollowUser(userId, createUnfollowListener(), createUnfollowErrorListener())
        val profileProgressBar:ProgressBar = this.requireView().findViewById<ProgressBar>(R.id.profileProgressBar)
        profileProgressBar.visibility = View.VISIBLE
    }

    private fun createUnfollowErrorListener(): Response.ErrorListener = object : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            this@UserProfileDialogFragment.runIfViewReady {
                val profileProgressBar:ProgressBar = this@UserProfileDialogFragment.requireView().findViewById<ProgressBar>(R.id.profileProgressBar)
                profileProgressBar.visibility = View.GONE
            }
        }
    }

    private fun createUnfollowListener(): Response.Listener<JSONObject> = object : Response.Listener<JSONObject> {
        override fun onResponse(obj: JSONObject?) {
            // The flag is cleared before the view check, for the same reason as in the follow
            // listener.
            following = false
            this@UserProfileDialogFragment.runIfViewReady {
                updateFollowButton()
                val profileProgressBar: ProgressBar = this@UserProfileDialogFragment.requireView().findViewById<ProgressBar>(R.id.profileProgressBar)
                profileProgressBar.visibility = View.GONE
            }
        }
    }

    // This returns null, so onCreateView adds nothing to profileChildContainer.
    fun createTopView(inflater: LayoutInflater): View? {
        return null
    }

    // This returns null, so onCreateView adds nothing to profileTagContainer.
    fun createBottomView(inflater: LayoutInflater): View? {
        return null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val topView: View? = createTopView(inflater)
        val bottomView: View? = createBottomView(inflater)
        bottomView?.let {
            val profileTagContainer = this.requireView().findViewById<FrameLayout>(R.id.profileTagContainer)
            profileTagContainer.addView(it)
        }
        topView?.let{
            val profileChildContainer = this.requireView().findViewById<LinearLayout>(R.id.profileChildContainer)
            profileChildContainer.addView(it)
        }
        // The layout is inflated with the container for layout params but not attached; the
        // fragment attaches it.
        return inflater.inflate(R.layout.dialog_profile_user, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature must come before the window content is set, which DialogFragment does
        // later.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindButtons()
        // If photos arrived before the view, they are shown now. A failed photo request leaves
        // loadedPhotos null, which gives an empty list and the placeholder.
        if (photosLoaded) {
            showPhotos(loadedPhotos ?: ArrayList())
            // This hides the spinner only if user info has also finished.
            hideProgressIfLoaded()
        }

        // chat and follow are only offered for other users' profiles
        val isOtherUser = Session.getInstance(this.context).id != this.userId
        requireView().findViewById<View>(R.id.profileBtnChat).setVisible(isOtherUser)
        requireView().findViewById<View>(R.id.profileBtnFollow).setVisible(isOtherUser)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val width = ViewGroup.LayoutParams.WRAP_CONTENT
            val height = ViewGroup.LayoutParams.WRAP_CONTENT
            // The dialog window wraps its content and its background is made transparent.
            dialog.window.setLayout(width, height)
            dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    private fun showPlaceholderImage() {
        // This swaps the pager and its indicator for the placeholder image.
        this.runIfViewReady {
            val viewPagerIndicator = this.requireView().findViewById<ViewPagerIndicator>(R.id.profileViewPagerIndicator)
            viewPagerIndicator.visibility = View.GONE
            val viewPager = this.requireView().findViewById<ViewPager>(R.id.profileViewPager)
            viewPager.visibility = View.GONE
            val imageView = this.requireView().findViewById<ImageView>(R.id.profilePlaceHolderImage)
            imageView.visibility = View.VISIBLE
        }
    }

    fun hideProgressIfLoaded() {
        // Each completion path calls this, so whichever request finishes second hides the spinner,
        // provided the view exists then.
        if (userInfoLoaded && photosLoaded) {
            this.runIfViewReady {
                val progressBar = requireView().findViewById<ProgressBar>(R.id.profileProgressBar)
                progressBar.visibility = View.GONE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // This creates one page per photo URL; a null list gives a count of 0.
    private class PhotoPagerAdapter(private val photos: ArrayList<String>?) : PagerAdapter() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Each page is a new ImageView loaded by URL, and the adapter must add it to the
            // container itself.
            val v = ImageView(container.context)
            this.photos?.let {
                id.code.onta.android.component.GlideModule.loadImage(v, it[position])
            }
            container.addView(v)
            return v
        }

        override fun getCount(): Int {
            return this.photos?.size ?: 0
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // The key object returned by instantiateItem is the page view itself, so an equality
            // check matches them.
            return view == `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // This removes the same ImageView that instantiateItem added and returned.
            container.removeView(`object` as View)
        }
    }
}
