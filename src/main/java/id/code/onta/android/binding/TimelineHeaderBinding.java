/*
 * Binds a TimelinePostModel and a CommandHandler onto a timeline header made of eight mapped
 * views: two avatar images, caption, group name, location, an action image and two containers.
 * Setters and observable change callbacks only set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the lock, reads from the post only the
 * values whose bits are set, and writes them to their views. The post is observed in slot 0 and
 * the user it holds in slot 1, so changes to either mark their own bits. One CommandListener is
 * reused for every clickable view and forwards clicks to the current handler.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.model.timeline.TimelinePostModel;
import id.code.onta.android.model.user.UserModel;

public class TimelineHeaderBinding extends ViewDataBinding {
    
    /**
     * No included layouts and no id-only views, so mapBindings finds every view by its binding tag
     * alone.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Created lazily in executeBindings the first time a non-null handler is bound, then rebound
     * on each later handler change instead of being replaced.
     */
    private CommandListener clickListener;
    // bit set of bindings that still have to be executed
    private long mDirtyFlags = -1L;

    public final TextView captionText;
    public final ImageView actionImage;
    public final CircleImageView avatarImage;
    private final LinearLayout headerContainer;
    private final LinearLayout bodyContainer;
    private final ImageView userAvatar;
    private final TextView groupNameText;
    public final TextView locationText;
    private TimelinePostModel post;

    private CommandHandler commandHandler;

    public TimelineHeaderBinding(DataBindingComponent bindingComponent, View root) {
        // The 2 reserves two observed-object slots, slot 0 for the post and slot 1 for its user,
        // matching the cases in onFieldChange.
        super(bindingComponent, root, 2);
        // Eight views are looked up by binding index; each setTag(null) below clears the tag once
        // its view has been captured.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.actionImage = (ImageView) bindings[7];
        this.actionImage.setTag(null);
        this.avatarImage = (CircleImageView) bindings[1];
        this.avatarImage.setTag(null);
        this.captionText = (TextView) bindings[4];
        this.captionText.setTag(null);
        this.headerContainer = (LinearLayout) bindings[0];
        this.headerContainer.setTag(null);
        this.bodyContainer = (LinearLayout) bindings[2];
        this.bodyContainer.setTag(null);
        this.userAvatar = (ImageView) bindings[3];
        this.userAvatar.setTag(null);
        this.groupNameText = (TextView) bindings[6];
        this.groupNameText.setTag(null);
        this.locationText = (TextView) bindings[5];
        this.locationText.setTag(null);
        setRootTag(root);
        // Schedules the first full bind so every view is filled even before any setter runs.
        invalidateAll();
    }

    /**
     * Replaces all pending bits with 0x200, which every mask in executeBindings includes, so the
     * next pass rebinds every view and also applies the backgrounds that are guarded by 0x200
     * alone.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    /**
     * Marks bit 0x4, which only the 0x204 mask reads, so a new handler rewires click listeners
     * without touching text or images.
     */
    public void setCommandHandler(CommandHandler CommandHandler) {
        this.commandHandler = CommandHandler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setPost(TimelinePostModel Post) {
        // Registering in slot 0 makes later property changes on this post arrive in onFieldChange;
        // bit 0x1 lies in every post-driven mask, so all post-derived views refresh.
        updateRegistration(0, Post);
        this.post = Post;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(81);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePost(((TimelinePostModel) object), fieldId);
            case 1 :
                return onChangeUser(((UserModel) object), fieldId);
        }
        return false;
    }
    /**
     * Maps each changed property id to its own dirty bit so only the views that read it refresh;
     * id 0 stands for the whole object and sets 0x1, which every post mask covers, and unknown ids
     * return false.
     */
    private boolean onChangePost(TimelinePostModel post, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 84) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 42) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 87) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 14) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 61) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 47) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Any whole-object change on the observed user sets 0x2, which the 0x203 mask turns into a
     * fresh avatar load.
     */
    private boolean onChangeUser(UserModel User, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock means a change that arrives during this pass sets new
        // bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String postCaption = null;
        int locationTextAndroidColorColorPrimaryLocationTextAndroidColorWhite = 0;
        java.lang.String postLocation = null;
        java.lang.String postCity = null;
        // Fields are read once into locals so the whole pass works with one consistent handler and
        // post.
        id.code.commons.android.CommandHandler commandHandler = this.commandHandler;
        java.lang.String groupNameTextAndroidStringGroupNameGroupNameFormat = null;
        int groupNameVisibility = 0;
        java.lang.String postImage = null;
        boolean postPrivatePost = false;
        android.view.View.OnClickListener commandHandlerOnClickAndroidViewViewOnClickListener = null;
        id.code.onta.android.model.user.UserModel user = null;
        id.code.onta.android.model.timeline.TimelinePostModel post = this.post;
        java.lang.String postGroup = null;

        // With a null handler the listener local stays null, and the setOnClickListener calls
        // below then remove any earlier listener.
        if ((dirtyFlags & 0x204L) != 0) {
            if (commandHandler != null) {
                if (clickListener == null) {
                    clickListener = new CommandListener();
                }
                clickListener.bind(commandHandler);
                commandHandlerOnClickAndroidViewViewOnClickListener = clickListener;
            }
        }
        // 0x3fb is the union of every post or user mask below, so nothing is read from the post
        // when only the handler changed.
        if ((dirtyFlags & 0x3fbL) != 0) {

            if (((dirtyFlags & 0x2e1L) != 0)) {

                    if (post != null) {
                        // A null post leaves this false, so the non-private branches are taken.
                        postPrivatePost = post.isQa();
                    }
                    // Bits 0x1000 and above exist only in this local copy; they record which
                    // branch was chosen for the rest of this pass and are never stored back into
                    // mDirtyFlags.
                    if ((dirtyFlags & 0x221L) != 0) {
                        if(postPrivatePost) {
                                dirtyFlags |= 0x2000L;
                        }
                        else {
                                dirtyFlags |= 0x1000L;
                        }
                    }
                    // 0x8000 requests the city and 0x4000 the formatted location; for example a
                    // private post with dirty bits 0x201 gets 0x2000 and 0x8000 added.
                    if ((dirtyFlags & 0x2e1L) != 0) {
                        if(postPrivatePost) {
                                dirtyFlags |= 0x8000L;
                        }
                        else {
                                dirtyFlags |= 0x4000L;
                        }
                    }
                    if ((dirtyFlags & 0x221L) != 0) {
                        // Private posts get black location text, all others colorPrimary.
                        locationTextAndroidColorColorPrimaryLocationTextAndroidColorWhite = postPrivatePost ? getColorFromResource(locationText, R.color.black) : getColorFromResource(locationText, R.color.colorPrimary);
                    }
            }
            if (((dirtyFlags & 0x301L) != 0)) {

                    if (post != null) {
                        postGroup = post.getGroupName();
                    }
                    // The group string is formatted even when the group is null, but the view is
                    // then set to GONE, so that text is not shown.
                    boolean postGroupIsNull = postGroup == null;
                    groupNameTextAndroidStringGroupNameGroupNameFormat = groupNameText.getResources().getString(R.string.groupNameFormat, postGroup);
                    groupNameVisibility = postGroupIsNull ? View.GONE : View.VISIBLE;
                    if (postGroupIsNull) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
            }
            if (((dirtyFlags & 0x211L) != 0)) {

                    if (post != null) {
                        postCaption = post.getFullName();
                    }
            }
            if (((dirtyFlags & 0x203L) != 0)) {

                    if (post != null) {
                        user = post.getUser();
                    }
                    // Re-registers slot 1 on whichever user the post now holds, so user changes
                    // keep reaching onChangeUser after the post is replaced.
                    updateRegistration(1, user);
            }
            if (((dirtyFlags & 0x209L) != 0)) {

                    if (post != null) {
                        postImage = post.getProfilePhoto();
                    }
            }
        }
        // Set only when the post is private and a location-related bit was dirty.
        if (((dirtyFlags & 0x8000L) != 0)) {

                if (post != null) {
                    postCity = post.getCityName();
                }
        }
        // Non-private posts format the location name into the timelineLocationFormat string,
        // passing null when the post is null.
        if (((dirtyFlags & 0x4000L) != 0)) {
                if (post != null) {
                    postLocation = post.getLocationName();
                }
                postLocation = locationText.getResources().getString(R.string.timelineLocationFormat, postLocation);
        }

        // private posts show the city instead of the formatted location
        if ((dirtyFlags & 0x2e1L) != 0) {
                if (postPrivatePost) {
                        postLocation = postCity;
                }
        }
        else {
                // When the location bits are clear this value is not used, because the
                // locationText setText below is guarded by the same mask.
                postLocation = null;
        }

        if ((dirtyFlags & 0x204L) != 0) {

            this.actionImage.setOnClickListener(commandHandlerOnClickAndroidViewViewOnClickListener);
            this.avatarImage.setOnClickListener(commandHandlerOnClickAndroidViewViewOnClickListener);
            this.bodyContainer.setOnClickListener(commandHandlerOnClickAndroidViewViewOnClickListener);
            this.locationText.setOnClickListener(commandHandlerOnClickAndroidViewViewOnClickListener);
        }
        // 0x200 is set only by invalidateAll, so these fixed backgrounds are applied on full
        // rebinds such as the first one after construction.
        if ((dirtyFlags & 0x200L) != 0) {

            GlideModule.setBackgroundDrawable((View) this.actionImage, R.drawable.btn_ripple_transparent);
            GlideModule.setBackgroundDrawable((View) this.avatarImage, R.drawable.ic_account);
        }
        // Each write below uses the same mask that guarded reading its value, so a view is touched
        // only when its source changed or on a full rebind.
        if ((dirtyFlags & 0x209L) != 0) {

            GlideModule.loadImageOrPlaceholder(this.avatarImage, postImage);
        }
        if ((dirtyFlags & 0x203L) != 0) {

            GlideModule.loadUserAvatar(this.userAvatar, user);
        }
        if ((dirtyFlags & 0x301L) != 0) {

            TextViewBindingAdapter.setText(this.groupNameText, groupNameTextAndroidStringGroupNameGroupNameFormat);
            this.groupNameText.setVisibility(groupNameVisibility);
        }
        if ((dirtyFlags & 0x2e1L) != 0) {

            TextViewBindingAdapter.setText(this.locationText, postLocation);
        }
        if ((dirtyFlags & 0x221L) != 0) {

            this.locationText.setTextColor(locationTextAndroidColorColorPrimaryLocationTextAndroidColorWhite);
        }
        if ((dirtyFlags & 0x211L) != 0) {

            TextViewBindingAdapter.setText(this.captionText, postCaption);
        }
    }

    /**
     * One instance per binding; bind returns null instead of itself when given a null handler, and
     * onClick passes the clicked view on so the handler can tell the views apart.
     */
    public static class CommandListener implements android.view.View.OnClickListener{
        private CommandHandler handler;

        public CommandListener bind(CommandHandler commandHandler) {
            this.handler = commandHandler;
            return this.handler == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.handler.onCommandExecuted(arg0);
        }
    }
}
