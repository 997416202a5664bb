/*
 * Binds one GroupModel and one CommandHandler to the views of a group detail layout. setGroup,
 * setCommandHandler and change callbacks from the observed group each OR a bit into dirtyFlags and
 * request a rebind. executeBindings later takes and clears those bits under the lock, computes
 * texts and visibilities only for the dirty parts, and writes them to the views. Bit 1024, set by
 * invalidateAll, is part of every mask that writes a view, so it forces a full refresh. Clicks on
 * the admin, join and leave buttons all go through one cached Listener that forwards the clicked
 * view to the CommandHandler.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.component.view.UniformFrameErrorView;
import id.code.onta.android.model.group.GroupModel;

/**
 * Holds the view references and the pending-change bits for the root view passed to the
 * constructor.
 */
public class GroupDetailBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Maps layout view ids to binding slots 12–15, for views found by id rather than by binding
     * tag. executeBindings never writes to these four views; they are only exposed as fields.
     */
    private static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.layoutHeader, 12);
        viewsWithIds.put(R.id.errorView, 13);
        viewsWithIds.put(R.id.viewPager, 14);
        viewsWithIds.put(R.id.fragmentContainer, 15);
    }

    private final LinearLayout rootLayout;
    private final ImageView privacyIcon;
    private final TextView nameText;
    private final TextView lastActiveText;
    private final TextView activeText;
    private final TextView memberCountText;
    private final TextView memberCountLabel;
    private GroupModel group;
    private CommandHandler commandHandler;
    private Listener listener;
    /**
     * Bit set of pending work: 1 is a new group, 2 a new handler, 4 to 512 single group properties
     * (see onGroupChanged), and 1024 everything. It starts at -1, but the constructor replaces
     * that through invalidateAll. Every read and write happens under synchronized(this).
     */
    private long dirtyFlags = -1;
    public final TextView adminButton;
    public final TextView joinButton;
    public final TextView leaveButton;
    public final UniformFrameErrorView errorView;
    public final FrameLayout fragmentContainer;
    public final LinearLayout layoutHeader;
    public final CircleImageView pictureView;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;

    public GroupDetailBinding(DataBindingComponent bindingComponent, View root) {
        // The last argument reserves one observable slot. Slot 0 is the group that setGroup
        // registers.
        super(bindingComponent, root, 1);
        // 16 is the total slot count: indices 0–11 come from tagged views in the layout, and 12–15
        // from viewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 16, includes, viewsWithIds);
        this.adminButton = (TextView) bindings[8];
        // Tagged views have their tag cleared once found. Views found by id (slots 12 to 15) keep
        // theirs.
        this.adminButton.setTag(null);
        this.joinButton = (TextView) bindings[9];
        this.joinButton.setTag(null);
        this.leaveButton = (TextView) bindings[10];
        this.leaveButton.setTag(null);
        this.errorView = (UniformFrameErrorView) bindings[13];
        this.fragmentContainer = (FrameLayout) bindings[15];
        this.layoutHeader = (LinearLayout) bindings[12];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.privacyIcon = (ImageView) bindings[2];
        this.privacyIcon.setTag(null);
        this.nameText = (TextView) bindings[3];
        this.nameText.setTag(null);
        this.lastActiveText = (TextView) bindings[4];
        this.lastActiveText.setTag(null);
        this.activeText = (TextView) bindings[5];
        this.activeText.setTag(null);
        this.memberCountText = (TextView) bindings[6];
        this.memberCountText.setTag(null);
        this.memberCountLabel = (TextView) bindings[7];
        this.memberCountLabel.setTag(null);
        this.pictureView = (CircleImageView) bindings[1];
        this.pictureView.setTag(null);
        this.tabLayout = (TabLayout) bindings[11];
        this.tabLayout.setTag(null);
        this.viewPager = (ViewPager) bindings[14];
        // setRootTag links the root back to this binding. invalidateAll then schedules the first
        // full pass, so the views show null-group defaults before any setter runs.
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning 1024 instead of ORing loses nothing, because every view-writing mask in
            // executeBindings already contains 0x400.
            dirtyFlags = 1024;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    public void setGroup(GroupModel group) {
        // Moves the slot-0 observer from the previous group to this one, or to none when group is
        // null, so that later property changes reach onFieldChange.
        updateRegistration(0, group);
        this.group = group;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        // Announces property id 45 to this binding's own observers before the rebind is requested.
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    public void setCommandHandler(CommandHandler commandHandler) {
        this.commandHandler = commandHandler;
        synchronized (this) {
            dirtyFlags |= 2;
        }
        // Same pattern as setGroup, but with no observer registration, because the handler is not
        // observable.
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onGroupChanged((GroupModel) object, fieldId);
        }
        return false;
    }

    /**
     * Turns a property id into one dirty bit, so only the dependent views are recomputed. For
     * example, a memberCount change (66) sets 64; in executeBindings it enters the 0x7fd block,
     * and only mask 0x441 matches, so only the two member-count texts are rewritten. Ids that are
     * not listed return false and cause no rebind.
     */
    private boolean onGroupChanged(GroupModel group1, int fieldId) {
        if (fieldId == 0) {
            // whole group changed
            synchronized (this) {
                dirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 85) {
            // profilePicture
            synchronized (this) {
                dirtyFlags |= 4;
            }
            return true;
        } else if (fieldId == 86) {
            // publicGroup
            synchronized (this) {
                dirtyFlags |= 8;
            }
            return true;
        } else if (fieldId == 24) {
            // dateUpdatedRelative
            synchronized (this) {
                dirtyFlags |= 16;
            }
            return true;
        } else if (fieldId == 2) {
            // active
            synchronized (this) {
                dirtyFlags |= 32;
            }
            return true;
        } else if (fieldId == 66) {
            // memberCount
            synchronized (this) {
                dirtyFlags |= 64;
            }
            return true;
        } else if (fieldId == 3) {
            // admin
            synchronized (this) {
                dirtyFlags |= 128;
            }
            return true;
        } else if (fieldId == 65) {
            // member
            synchronized (this) {
                dirtyFlags |= 256;
            }
            return true;
        } else if (fieldId == 57) {
            // leaveable
            synchronized (this) {
                dirtyFlags |= 512;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed under the lock, so a change that arrives mid-pass sets a
        // fresh bit and schedules another pass instead of being lost. Bits of 0x800 and above are
        // ORed only into this local copy.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // These defaults are what the views receive when group is null: false flags, null text and
        // a member count of 0.
        String groupName = null;
        java.lang.String txtGroupActiveLastActiveTextViewAndroidStringLastActiveFormatDateUpdatedRelative = null;
        boolean groupMember = false;
        boolean groupActive = false;
        String txtMemberPluralsGroupMemberCount = null;
        java.lang.String txtMemberPluralsGroupMemberCountTxtMemberAndroidPluralsMemberPluralsGroupMemberCount = null;
        int groupActiveGONEViewVISIBLE = 0;
        boolean groupAdmin = false;
        String groupProfilePicture = null;
        GroupModel group = this.group;
        int btnJoinGroupGONEViewVISIBLEBtnManageGroupVISIBLEViewGONE = 0;
        int layoutGroupSettingsGroupAdminVISIBLEViewGONE = 0;
        Listener groupListenerCommandHandlerAndroidViewViewOnClickListener = null;
        boolean groupLeaveable = false;
        CommandHandler commandHandler = this.commandHandler;
        int imgArrowGroupMemberVISIBLEViewGONE = 0;
        int layoutGroupSettingsGroupLeaveableVISIBLEViewGONE = 0;
        int imgMonasGroupPublicGroupVISIBLEViewGONE = 0;
        boolean btnManageGroupVISIBLEViewGONE1 = false;

        // 0x7fd is every bit below 0x800 except 2, that is, anything that touches the group. A
        // change that only replaces the handler skips all group reads.
        if ((dirtyFlags & 0x7fdL) != 0) {


            // 0x601 means a full invalidate (0x400), a leaveable change (0x200) or a new group
            // (0x1). Each mask below follows the same pattern, with its property's own bit in the
            // middle.
            if ((dirtyFlags & 0x601L) != 0) {
                // read group.leaveable
                groupLeaveable = group != null ? group.isLeaveable() : false;
                if ((dirtyFlags & 0x601L) != 0) {
                    if (groupLeaveable) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }
                layoutGroupSettingsGroupLeaveableVISIBLEViewGONE = groupLeaveable ? View.VISIBLE : View.GONE;
            }
            // 0x481 adds the admin bit 128 to the full-invalidate and new-group bits.
            if ((dirtyFlags & 0x481L) != 0) {
                // read group.admin
                groupAdmin = group != null ? group.isAdmin() : false;
                if ((dirtyFlags & 0x481L) != 0) {
                    if (groupAdmin) {
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x200000L;
                    }
                }
                layoutGroupSettingsGroupAdminVISIBLEViewGONE = groupAdmin ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x401L) != 0) {

                // read group.name
                groupName = group != null ? group.getName() : null;
            }
            // The member value feeds two outputs: joinButton, whose mask 0x521 also includes
            // active (32), and tabLayout, whose mask 0x501 does not.
            if ((dirtyFlags & 0x521L) != 0) {

                // read group.member
                groupMember = group != null ? group.isMember() : false;
                if ((dirtyFlags & 0x521L) != 0) {
                    if (groupMember) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        // Records "not a member" in the local flags. The block after the group
                        // section tests this bit to decide whether group.active must be read.
                        dirtyFlags |= 0x8000L;
                    }
                }
                if ((dirtyFlags & 0x501L) != 0) {
                    if (groupMember) {
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }

                // read group.member ? View.VISIBLE : View.GONE
                if ((dirtyFlags & 0x501L) != 0) {
                    // tabLayout is shown only to members.
                    imgArrowGroupMemberVISIBLEViewGONE = groupMember ? View.VISIBLE : View.GONE;
                }
            }
            if ((dirtyFlags & 0x411L) != 0) {

                // read group.dateUpdatedRelative
                String groupDateUpdatedRelative = group != null ? group.getDateUpdatedRelative() : null;
                // The relative date string is the format argument of lastActiveFormat. For a null
                // group that argument is null.
                txtGroupActiveLastActiveTextViewAndroidStringLastActiveFormatDateUpdatedRelative = this.lastActiveText.getResources().getString(R.string.lastActiveFormat, groupDateUpdatedRelative);
            }
            if ((dirtyFlags & 0x409L) != 0) {

                // read group.publicGroup
                boolean groupPublicGroup = group != null ? group.isPublicGroup() : false;
                if ((dirtyFlags & 0x409L) != 0) {
                    if (groupPublicGroup) {
                        dirtyFlags |= 0x40000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                    }
                }

                // read group.publicGroup ? View.GONE : View.VISIBLE
                imgMonasGroupPublicGroupVISIBLEViewGONE = groupPublicGroup ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 0x421L) != 0) {

                // read group.active
                groupActive = group != null ? group.isActive() : false;
                if ((dirtyFlags & 0x421L) != 0) {
                    if (groupActive) {
                        dirtyFlags |= 0x4000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                    }
                }

                // read group.active ? View.GONE : View.VISIBLE
                groupActiveGONEViewVISIBLE = groupActive ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 0x405L) != 0) {

                // read group.profilePicture
                groupProfilePicture = group != null ? group.getProfilePicture() : null;
            }
            if ((dirtyFlags & 0x441L) != 0) {

                // read group.memberCount
                int groupMemberCount = group != null ? group.getMemberCount() : 0;
                // The plural form is chosen by count, so counts of 1 and 5 may select different
                // words from member_plurals. A null group uses 0.
                txtMemberPluralsGroupMemberCount = this.memberCountLabel.getResources().getQuantityString(R.plurals.member_plurals, groupMemberCount);
                // The number itself goes to a separate view as plain decimal text, for example
                // "5".
                txtMemberPluralsGroupMemberCountTxtMemberAndroidPluralsMemberPluralsGroupMemberCount = String.valueOf(groupMemberCount);
            }
        }
        // 0x402 means a new handler or a full invalidate.
        if ((dirtyFlags & 0x402L) != 0) {

            // One Listener per binding is created on first use and then reused, with its handler
            // replaced in place. With a null handler the local stays null, so the buttons'
            // listeners are cleared below.
            if (commandHandler != null) {
                // reuse the cached click listener
                groupListenerCommandHandlerAndroidViewViewOnClickListener = (listener == null) ? (listener = new Listener()).setCommandHandler(commandHandler) : listener.setCommandHandler(commandHandler);
            }
        }

        // 0x8000 is set above only when member is false, so active is read here only for
        // non-members. The value is then negated, so the variable ends up true when the join
        // button must be hidden.
        if ((dirtyFlags & 0x8000L) != 0) {

            // read group.active
            btnManageGroupVISIBLEViewGONE1 = group != null ? group.isActive() : false;
            if ((dirtyFlags & 0x421L) != 0) {
                if (btnManageGroupVISIBLEViewGONE1) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }


            // read !group.active
            btnManageGroupVISIBLEViewGONE1 = !btnManageGroupVISIBLEViewGONE1;
        }
        // Completes "member || !active". Traces: a non-member of an active group gives false, so
        // joinButton is VISIBLE; a member gives GONE; a non-member of an inactive group gives
        // GONE. A null group reads as neither member nor active, so join is hidden.
        if ((dirtyFlags & 0x521L) != 0) {

            // read group.member || !group.active
            if (groupMember) {
                btnManageGroupVISIBLEViewGONE1 = true;
            }

            if ((dirtyFlags & 0x521L) != 0) {
                if (btnManageGroupVISIBLEViewGONE1) {
                    dirtyFlags |= 0x1000000L;
                } else {
                    dirtyFlags |= 0x800000L;
                }
            }

            btnJoinGroupGONEViewVISIBLEBtnManageGroupVISIBLEViewGONE = btnManageGroupVISIBLEViewGONE1 ? View.GONE : View.VISIBLE;
        }
        // batch finished
        if ((dirtyFlags & 0x402L) != 0) {

            // All three buttons share one listener. The clicked View is the only thing passed on
            // that tells them apart.
            this.adminButton.setOnClickListener(groupListenerCommandHandlerAndroidViewViewOnClickListener);
            this.joinButton.setOnClickListener(groupListenerCommandHandlerAndroidViewViewOnClickListener);
            this.leaveButton.setOnClickListener(groupListenerCommandHandlerAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x481L) != 0) {

            // The admin button is visible only when group.admin is true.
            this.adminButton.setVisibility(layoutGroupSettingsGroupAdminVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x521L) != 0) {

            this.joinButton.setVisibility(btnJoinGroupGONEViewVISIBLEBtnManageGroupVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x601L) != 0) {

            // The leave button is visible only when group.leaveable is true.
            this.leaveButton.setVisibility(layoutGroupSettingsGroupLeaveableVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x409L) != 0) {

            this.privacyIcon.setVisibility(imgMonasGroupPublicGroupVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x401L) != 0) {

            // A null group sets the name text to null.
            TextViewBindingAdapter.setText(this.nameText, groupName);
        }
        if ((dirtyFlags & 0x411L) != 0) {

            TextViewBindingAdapter.setText(this.lastActiveText, txtGroupActiveLastActiveTextViewAndroidStringLastActiveFormatDateUpdatedRelative);
        }
        if ((dirtyFlags & 0x421L) != 0) {

            this.activeText.setVisibility(groupActiveGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x441L) != 0) {

            TextViewBindingAdapter.setText(this.memberCountText, txtMemberPluralsGroupMemberCountTxtMemberAndroidPluralsMemberPluralsGroupMemberCount);
            TextViewBindingAdapter.setText(this.memberCountLabel, txtMemberPluralsGroupMemberCount);
        }
        if ((dirtyFlags & 0x405L) != 0) {
            // Runs on a full invalidate, a new group or a profilePicture change (0x405). A null
            // group passes null as the picture.
            GlideModule.loadImageNoTransform(this.pictureView, groupProfilePicture);
        }
        if ((dirtyFlags & 0x501L) != 0) {

            // Uses the member-only visibility, so the tabs are hidden from non-members and for a
            // null group.
            this.tabLayout.setVisibility(imgArrowGroupMemberVISIBLEViewGONE);
        }
    }

    /**
     * Forwards clicks to a replaceable CommandHandler. executeBindings caches one instance per
     * binding.
     */
    public static class Listener implements android.view.View.OnClickListener {
        private CommandHandler commandHandler;

        /**
         * Returns this for a non-null handler and null otherwise. The caller can therefore pass
         * the result straight to setOnClickListener.
         */
        public Listener setCommandHandler(CommandHandler value) {
            this.commandHandler = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Assumes a non-null handler. executeBindings attaches this listener only right after
            // giving it a non-null one.
            this.commandHandler.onCommandExecuted(arg0);
        }
    }
}
