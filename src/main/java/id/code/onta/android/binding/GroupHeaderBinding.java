/*
 * Shows a group header row built from a GroupModel: name, profile picture, last-active text,
 * private badge, activity status and member count. The whole row forwards clicks to a
 * CommandHandler. Each observed group field has its own dirty bit, so a change to one field
 * updates only the views that depend on it. A new group (0x1) or invalidateAll (0x80) refreshes
 * everything. executeBindings snapshots and clears the bits, computes each value under a mask that
 * combines its field bit with 0x1 and 0x80, and then applies it to its view under the same mask.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.model.group.GroupModel;

public class GroupHeaderBinding extends ViewDataBinding {
    
    public final LinearLayout rootLayout;
    public final LinearLayout headerLayout;
    public final CircleImageView avatar;
    private final ImageView privateBadge;
    private final TextView nameText;
    private final TextView dateText;
    private final TextView statusView;
    private final TextView memberCountLabel;
    private final TextView memberCountText;
    private GroupModel group;
    private CommandHandler command;
    private static final SparseIntArray sViewsWithIds;
    static{
        sViewsWithIds = new SparseIntArray();
        // Only headerLayout is found by id, at index 8. The other eight views come from binding
        // tags and have those tags cleared below.
        sViewsWithIds.put(R.id.layoutHeader, 8);
    }
    private static final IncludedLayouts sIncludes = null;
    private long dirtyFlags;
    public GroupHeaderBinding(DataBindingComponent __bindingComponent, View __view) {
        super(__bindingComponent, __view, 1);
        this.dirtyFlags = -1L;
        final Object[] __bindingComponentCommentReply = mapBindings(__bindingComponent, __view, 9, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) __bindingComponentCommentReply[0];
        this.rootLayout.setTag(null);
        this.headerLayout = (LinearLayout) __bindingComponentCommentReply[8];
        this.privateBadge = (ImageView) __bindingComponentCommentReply[2];
        this.privateBadge.setTag(null);
        this.nameText = (TextView) __bindingComponentCommentReply[3];
        this.nameText.setTag(null);
        this.dateText = (TextView) __bindingComponentCommentReply[4];
        this.dateText.setTag(null);
        this.statusView = (TextView) __bindingComponentCommentReply[5];
        this.statusView.setTag(null);
        this.memberCountLabel = (TextView) __bindingComponentCommentReply[6];
        this.memberCountLabel.setTag(null);
        this.memberCountText = (TextView) __bindingComponentCommentReply[7];
        this.memberCountText.setTag(null);
        this.avatar = (CircleImageView) __bindingComponentCommentReply[1];
        this.avatar.setTag(null);
        setRootTag(__view);
        invalidateAll();
    }

    
    public void invalidateAll(){
        synchronized (this) {
            // Replaces pending bits with 0x80, which every mask in executeBindings includes.
            dirtyFlags = 0x80L;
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

    public void setGroup(GroupModel Group){
        // Switches observation to the new group in slot 0, so its field changes reach
        // onChangeGroup.
        updateRegistration(0, Group);

        this.group = Group;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }
    public void setCommand(CommandHandler Command){
        this.command = Command;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId){
        switch (localFieldId){
            case 0:
                return onChangeGroup((GroupModel) object, fieldId);
        }
        return false;
    }
    
    
    private boolean onChangeGroup(GroupModel group, int fieldId){
        // Field ids map to bits as follows: 85 to 0x4 for the picture, 86 to 0x8 for the private
        // badge, 24 to 0x10 for the date text, 2 to 0x20 for the status view and 66 to 0x40 for
        // the member count. Id 0 marks the whole group, and any other id returns false and
        // triggers no rebind.
        switch (fieldId){
            case 0:{
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
            case 85:{
                synchronized (this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
            case 86:{
                synchronized (this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            }
            case 24:{
                synchronized (this) {
                    dirtyFlags |= 0x10L;
                }
                return true;
            }
            case 2:{
                synchronized (this) {
                    dirtyFlags |= 0x20L;
                }
                return true;
            }
            case 66:{
                synchronized (this) {
                    dirtyFlags |= 0x40L;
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
        GroupModel groupGroup = this.group;
        CommandHandler commandCommand = this.command;
        int groupPrivateBadgeIconViewVISIBLEViewGONE = 0;
        int groupActiveStatusViewGONEViewVISIBLE = 0;
        String groupNameGroup = null;
        String groupPluralMember = null;
        String groupProfilePicture = null;
        String groupMemberCountGroup = null;
        int groupMemberCount = 0;
        String groupDateUpdated = null;
        String groupNameGroupPlurals = null;
        boolean groupGetPrivateBadgeIconViewINVISIBLEViewVISIBLEGroupIsPublicGroupNameIsPublic = false;
        boolean groupIsActive = false;
        //Data binding flow for Group
        if ((dirtyFlags & 0xfdL) != 0){
            if (((dirtyFlags & 0x81L) != 0) && (groupGroup != null)){
                groupNameGroup = groupGroup.getName();
            }
            // The date string is formatted even when the group is null; in that case a null
            // relative date is passed to the lastActiveFormat resource.
            if ((dirtyFlags & 0x91L) != 0){
                if (groupGroup != null){
                    groupDateUpdated = groupGroup.getDateUpdatedRelative();
                }
                groupNameGroupPlurals = dateText.getResources().getString(R.string.lastActiveFormat, groupDateUpdated);
            }
            // A public group hides the badge (GONE) and a private one shows it. A null group
            // counts as not public, so the badge stays visible.
            if ((dirtyFlags & 0x89L) != 0){
                if (groupGroup != null){
                    groupGetPrivateBadgeIconViewINVISIBLEViewVISIBLEGroupIsPublicGroupNameIsPublic = groupGroup.isPublicGroup();
                }
                if(groupGetPrivateBadgeIconViewINVISIBLEViewVISIBLEGroupIsPublicGroupNameIsPublic){
                    dirtyFlags |= 0x800L;
                }
                else{
                    dirtyFlags |= 0x400L;
                }
                groupPrivateBadgeIconViewVISIBLEViewGONE = (groupGetPrivateBadgeIconViewINVISIBLEViewVISIBLEGroupIsPublicGroupNameIsPublic) ? View.GONE : View.VISIBLE;
            }
            // isActive true hides statusView, while false, including a null group, makes it
            // visible.
            if ((dirtyFlags & 0xa1L) != 0){
                if (groupGroup != null){
                    groupIsActive = groupGroup.isActive();
                }
                if(groupIsActive){
                    dirtyFlags |= 0x200L;
                }
                else{
                    dirtyFlags |= 0x100L;
                }
                groupActiveStatusViewGONEViewVISIBLE = (groupIsActive) ? View.GONE : View.VISIBLE;
            }
            if (((dirtyFlags & 0x85L) != 0) && (groupGroup != null)){
                groupProfilePicture = groupGroup.getProfilePicture();
            }
            // Example: if getMemberCount returns 3, memberCountLabel gets "3" and memberCountText
            // gets the member_plurals form chosen for 3. With a null group the count is 0, and
            // both texts use 0.
            if ((dirtyFlags & 0xc1L) != 0){
                if (groupGroup != null){
                    groupMemberCount = groupGroup.getMemberCount();
                }
                // getQuantityString chooses the plural form by the locale's rules for the count,
                // and no format arguments are passed.
                groupPluralMember = memberCountText.getResources().getQuantityString(R.plurals.member_plurals, groupMemberCount);
                groupMemberCountGroup = String.valueOf(groupMemberCount);
            }
        }
        //Data binding flow for Command
        long dirtyFlagsLocalCommand = dirtyFlags & 0x82L;
        GroupHeaderBinding.GroupHeaderClickListener commandCommandOnCommandExecutedAndroidViewViewAndroid0 = null;
        if (((dirtyFlagsLocalCommand != 0) && (commandCommand!= null))){
            if((this.listener
        == null)){
                this.listener = new GroupHeaderClickListener();
            }
            commandCommandOnCommandExecutedAndroidViewViewAndroid0 = this.listener.withCommand(commandCommand);
        }
        
        if ((dirtyFlagsLocalCommand & 0x82L)!= 0){
            this.rootLayout.setOnClickListener(commandCommandOnCommandExecutedAndroidViewViewAndroid0);
        }
        // Example: a field 24 change leaves dirtyFlags at 0x10, which matches only 0x91 among the
        // view masks, so only dateText is refreshed. Each view below uses the same mask as the
        // value computed for it above.
        if ((dirtyFlags & 0x89L)!= 0){
            this.privateBadge.setVisibility(groupPrivateBadgeIconViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x81L)!= 0){
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, groupNameGroup);
        }
        if ((dirtyFlags & 0x91L)!= 0){
            android.databinding.adapters.TextViewBindingAdapter.setText(this.dateText, groupNameGroupPlurals);
        }
        if ((dirtyFlags & 0xa1L)!= 0){
            this.statusView.setVisibility(groupActiveStatusViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0xc1L)!= 0){
            android.databinding.adapters.TextViewBindingAdapter.setText(this.memberCountLabel, groupMemberCountGroup);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.memberCountText, groupPluralMember);
        }
        if ((dirtyFlags & 0x85L)!= 0){
            // With a null group, groupProfilePicture stays null and that null is passed to
            // GlideModule.loadImageNoTransform.
            GlideModule.loadImageNoTransform(this.avatar, groupProfilePicture);
        }
    }
// Listener Stub Implementations
    public static class GroupHeaderClickListener implements View.OnClickListener{
        private CommandHandler command;
        public GroupHeaderClickListener withCommand(CommandHandler command){
            this.command = command;
            // Returns null for a null handler, letting setOnClickListener(null) clear the row's
            // click handling.
            return command == null ? null : this;
        }

        @Override
        public void onClick(View arg0){
            command.onCommandExecuted(arg0);
        }
    }
    private GroupHeaderClickListener listener;
    public static GroupHeaderBinding inflate(LayoutInflater inflater){
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static GroupHeaderBinding inflate(LayoutInflater inflater, DataBindingComponent __bindingComponent){
        // Inflates detached from any parent; the caller places the returned root.
        return bind(inflater.inflate(R.layout.view_group_header, null, false), __bindingComponent);
    }
    public static GroupHeaderBinding bind(View __view, DataBindingComponent __bindingComponent){
        // Throws a RuntimeException naming the actual tag when the view was not inflated from
        // view_group_header.
        if (!("layout/view_group_header_0".equals(__view.getTag()))){
            throw new RuntimeException("view tag isn't correct on view:" + __view.getTag());
        }
        return new GroupHeaderBinding(__bindingComponent, __view);
    }
}
