/*
 * Fills the navigation drawer header from a CurrentUserModel, using its full name, nick name, last
 * location name and profile photo. The whole header is made clickable through a CommandHandler.
 * setUser, setCommand and change events from the observed user only set dirty bits and request a
 * rebind. executeBindings copies and clears the bits and updates just the views those bits cover.
 * The static inflate and bind methods create the binding, and bind first checks that the root view
 * carries the expected layout tag.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.model.user.CurrentUserModel;

/**
 * Binds the drawer header to a CurrentUserModel and a CommandHandler. Dirty bits: 0x1 is the user,
 * 0x2 the command, and 0x4 a full rebind from invalidateAll.
 */
public class DrawerTitleBinding extends ViewDataBinding {
    
    public final CircleImageView avatar;
    public final LinearLayout rootLayout;
    private final FrameLayout avatarFrame;
    private final TextView detailText;
    private final TextView subtitleText;
    private final TextView titleText;
    private CurrentUserModel user;
    private CommandHandler command;
    private static final SparseIntArray sViewsWithIds;
    static{
        // No views are found by id. All six come from binding tags, and the constructor clears
        // those tags.
        sViewsWithIds = null;
    }
    private static final IncludedLayouts sIncludes = null;
    private long dirtyFlags;
    public DrawerTitleBinding(DataBindingComponent __bindingComponent, View __view) {
        // One observable slot, filled by setUser.
        super(__bindingComponent, __view, 1);
        this.dirtyFlags = -1L;
        final Object[] __bindingComponentCommentReply = mapBindings(__bindingComponent, __view, 6, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) __bindingComponentCommentReply[0];
        this.rootLayout.setTag(null);
        this.avatar = (CircleImageView) __bindingComponentCommentReply[2];
        this.avatar.setTag(null);
        this.avatarFrame = (FrameLayout) __bindingComponentCommentReply[1];
        this.avatarFrame.setTag(null);
        this.detailText = (TextView) __bindingComponentCommentReply[5];
        this.detailText.setTag(null);
        this.subtitleText = (TextView) __bindingComponentCommentReply[4];
        this.subtitleText.setTag(null);
        this.titleText = (TextView) __bindingComponentCommentReply[3];
        this.titleText.setTag(null);
        setRootTag(__view);
        invalidateAll();
    }

    
    public void invalidateAll(){
        synchronized (this) {
            // Replaces any earlier bits with 0x4. Both the 0x5 and 0x6 masks include it, so the
            // next pass reloads the user text and photo and re-sets the listener.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    
    @Override
    public boolean hasPendingBindings(){
        synchronized (this) {
            if((dirtyFlags != 0x0L)){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    public void setCommand(CommandHandler Command){
        this.command = Command;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    public void setUser(CurrentUserModel User){
        // Registers the new user in slot 0 and stops observing the previous one.
        updateRegistration(0, User);

        this.user = User;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(100);
        super.requestRebind();
    }

    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId){
        switch (localFieldId){
            case 0:
                return onChangeUser((CurrentUserModel) object, fieldId);
        }
        return false;
    }
    
    private boolean onChangeUser(CurrentUserModel user, int fieldId){
        // Only field id 0 marks the user dirty. Any other id returns false, so a change reported
        // for a single property does not refresh the header.
        switch (fieldId){
            case 0:{
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    
    @Override
    protected void executeBindings(){
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0x0L;
        }
        CommandHandler commandCommand = this.command;
        CurrentUserModel userUser = this.user;
        String userFullName = null;
        String userNickName = null;
        String userLocationName = null;
        String userProfilePhoto = null;
        //Data binding flow for Command
        long dirtyFlagsLocalCommand = dirtyFlags & 0x6L;
        DrawerTitleBinding.DrawerTitleClickListener commandCommandOnCommandExecutedAndroidViewViewAndroid0 = null;
        if (((dirtyFlagsLocalCommand != 0) && (commandCommand!= null))){
            if((this.listener
        == null)){
                this.listener = new DrawerTitleClickListener();
            }
            commandCommandOnCommandExecutedAndroidViewViewAndroid0 = this.listener.withCommand(commandCommand);
        }
        //Data binding flow for User
        long dirtyFlagsLocalUser = dirtyFlags & 0x5L;
        // If the user is null, all four strings stay null and those nulls go to the text views and
        // the image loader.
        if (((dirtyFlagsLocalUser != 0) && (userUser!= null))){
            userProfilePhoto = userUser.getProfilePhoto();
            userFullName = userUser.getFullName();
            userLocationName = userUser.getLastLocationName();
            userNickName = userUser.getNickName();
        }
        
        if ((dirtyFlagsLocalCommand & 0x6L)!= 0){
            this.rootLayout.setOnClickListener(commandCommandOnCommandExecutedAndroidViewViewAndroid0);
        }
        // The placeholder backgrounds are set only on a full rebind; setting a new user does not
        // re-apply them.
        if ((dirtyFlags & 0x4L)!= 0){
            GlideModule.setBackgroundDrawable((View) this.avatar, R.drawable.ic_account);
            GlideModule.setBackgroundDrawable(this.avatarFrame, R.drawable.ic_drawer_profile);
        }
        if ((dirtyFlagsLocalUser & 0x5L)!= 0){
            GlideModule.loadImageOrPlaceholder(this.avatar, userProfilePhoto);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.detailText, userLocationName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, userNickName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, userFullName);
        }
    }
// Listener Stub Implementations
    public static class DrawerTitleClickListener implements View.OnClickListener{
        private CommandHandler command;
        public DrawerTitleClickListener withCommand(CommandHandler command){
            this.command = command;
            // Returns null for a null handler, so setOnClickListener receives null and the header
            // stops reacting to clicks.
            return command == null ? null : this;
        }

        @Override
        public void onClick(View arg0){
            command.onCommandExecuted(arg0);
        }
    }
    private DrawerTitleClickListener listener;
    public static DrawerTitleBinding inflate(LayoutInflater inflater){
        // Uses the default binding component of the data binding library.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static DrawerTitleBinding inflate(LayoutInflater inflater, DataBindingComponent __bindingComponent){
        // Inflates with no parent and without attaching, so the returned binding's root is
        // detached until the caller adds it to a container.
        return bind(inflater.inflate(R.layout.view_drawer_title, null, false), __bindingComponent);
    }
    public static DrawerTitleBinding bind(View __view, DataBindingComponent __bindingComponent){
        // A view not inflated from view_drawer_title fails here with a RuntimeException that names
        // the tag it actually found.
        if (!("layout/view_drawer_title_0".equals(__view.getTag()))){
            throw new RuntimeException("view tag isn't correct on view:" + __view.getTag());
        }
        return new DrawerTitleBinding(__bindingComponent, __view);
    }
}
