/*
 * Binds one group list row: a group model and a click command are pushed into eight views found in
 * the inflated layout. Setters and model change callbacks only set bits in dirtyFlags and ask for
 * a rebind. executeBindings later takes and clears those bits and updates just the views whose
 * bits are set. The group is observed through slot 0, so property changes inside it reach
 * onFieldChange without a new setGroup call.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.model.group.GroupModel;

public class GroupItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes =
            null;
    private static final SparseIntArray sViewsWithIds =
            null;
    // views
    public final com.joooonho.SelectableRoundedImageView groupImage;
    private final android.widget.FrameLayout root;
    private final android.widget.TextView memberCountText;
    private final android.widget.TextView memberLabel;
    private final android.widget.ImageView publicIcon;
    private final android.widget.TextView nameText;
    private final android.widget.TextView lastActiveText;
    private final android.view.View clickArea;
    // variables
    private GroupModel group;
    /**
     * Click handler for clickArea; when it is null, executeBindings attaches no listener there.
     */
    private CommandHandler command;
    // listeners
    private CommandClickListener commandListener;
    // bits of the bindings that still have to be executed
    private long dirtyFlags = -1L;

    /**
     * Passes 1 as the observable slot count, since only the group, in slot 0, is observed.
     */
    public GroupItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // mapBindings returns the eight views in layout order, with slot 0 the root FrameLayout;
        // each cast below must match the layout or construction throws a ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, includes, sViewsWithIds);
        this.groupImage = (com.joooonho.SelectableRoundedImageView) bindings[1];
        // Clears the tag that marked this view for lookup; the same is done for every bound view
        // below.
        this.groupImage.setTag(null);
        this.root = (android.widget.FrameLayout) bindings[0];
        this.root.setTag(null);
        this.memberCountText = (android.widget.TextView) bindings[2];
        this.memberCountText.setTag(null);
        this.memberLabel = (android.widget.TextView) bindings[3];
        this.memberLabel.setTag(null);
        this.publicIcon = (android.widget.ImageView) bindings[4];
        this.publicIcon.setTag(null);
        this.nameText = (android.widget.TextView) bindings[5];
        this.nameText.setTag(null);
        this.lastActiveText = (android.widget.TextView) bindings[6];
        this.lastActiveText.setTag(null);
        this.clickArea = (android.view.View) bindings[7];
        this.clickArea.setTag(null);
        setRootTag(root);
        // Replaces the -1 start value with the full-refresh bit, so the first executeBindings
        // fills every view.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x40 is part of every mask in executeBindings, so this one bit refreshes all
            // views and the click listener.
            dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock the setters use, so a bit set on another thread is seen here.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Always false: no variable is accepted through the generic id path, so callers must use
        // setGroup and setCommand.
        return false;
    }

    public void setGroup(GroupModel Group) {
        // Moves observation in slot 0 to the new group, so later field changes of the old group no
        // longer mark this binding dirty.
        updateRegistration(0, Group);
        this.group = Group;
        synchronized (this) {
            // Bit 0x1 is in every group-derived mask (0x41, 0x45, 0x49, 0x51, 0x61), so a new
            // group refreshes the image, texts and icon together.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    public void setCommand(CommandHandler Command) {
        this.command = Command;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered observable; a true result makes the base class schedule a
        // rebind, while false ignores the change.
        switch (localFieldId) {
            case 0:
                return onChangeGroup((GroupModel) object, fieldId);
        }
        return false;
    }

    /**
     * Maps a changed property id to the bit of the views that depend on it: 85 sets 0x4 for the
     * picture, 66 sets 0x8 for the member texts, 86 sets 0x10 for the public icon, 24 sets 0x20
     * for the last-active text, and 0 marks the whole group. No id reaches the name alone, so a
     * rename shows only after a whole-group change or a new setGroup.
     */
    private boolean onChangeGroup(GroupModel group, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 85) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 66) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 86) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == 24) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copies and clears the flags under the lock; a bit set while the views are being
            // updated stays in the field and triggers the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // variable fields
        GroupModel group = this.group;
        // These defaults are what a null group binds: a count of 0, null texts and publicGroup
        // false.
        int memberCount = 0;
        String dateUpdatedRelative = null;
        String lastActiveString = null;
        String memberCountString = null;
        String profilePicture = null;
        boolean publicGroup = false;
        String memberAndCount = null;
        String name = null;
        CommandHandler command = this.command;
        CommandClickListener clickListener = null;
        int publicIconVisibility = 0;

        // variable fields
        if ((dirtyFlags & 0x7dL) != 0) {

            // Example: a change of property 86 sets only 0x10, so mask 0x51 matches and only
            // isPublicGroup is read; the name, date, picture and count are left alone.
            if ((dirtyFlags & 0x41L) != 0) {
                if (group != null) {
                    // read group.name
                    name = group.getName();
                }
            }
            // The format string is read even when the group is null, in which case
            // dateUpdatedRelative is passed as null.
            if ((dirtyFlags & 0x61L) != 0) {
                if (group != null) {
                    // read group.dateUpdatedRelative
                    dateUpdatedRelative = group.getDateUpdatedRelative();
                }

                // read lastActiveText.getResources().getString(R.string.lastActiveFormat, dateUpdatedRelative)
                lastActiveString = lastActiveText.getResources().getString(R.string.lastActiveFormat, dateUpdatedRelative);
            }
            // A public group hides the icon (8, View.GONE); a private or null group shows it (0,
            // View.VISIBLE).
            if ((dirtyFlags & 0x51L) != 0) {
                if (group != null) {
                    // read group.public_group
                    publicGroup = group.isPublicGroup();
                }

                if ((dirtyFlags & 0x51L) != 0) {
                    dirtyFlags |= publicGroup ? 0x100L : 0x80L;
                }
                // read group.public_group ? 8 : 0
                publicIconVisibility = (publicGroup) ? 8 : 0;
            }
            if ((dirtyFlags & 0x45L) != 0) {
                if (group != null) {
                    // read group.profilePicture
                    profilePicture = group.getProfilePicture();
                }
            }
            // The plural form is chosen by memberCount, so a null group gives the text "0" and the
            // quantity-0 label.
            if ((dirtyFlags & 0x49L) != 0) {
                if (group != null) {
                    // read group.memberCount
                    memberCount = group.getMemberCount();
                }

                // read String.valueOf(group.memberCount)
                memberCountString = String.valueOf(memberCount);
                // read memberLabel.getResources().getQuantityString(R.plurals.member_plurals, group.getMemberCount())
                memberAndCount = memberLabel.getResources().getQuantityString(R.plurals.member_plurals, memberCount);
            }
        }

        // variable fields
        if ((dirtyFlags & 0x42L) != 0 && command != null) {
            // One listener is created the first time and kept; later passes only swap its command.
            if (commandListener == null) {
                commandListener = new CommandClickListener();
            }

            // command is non-null here, so setCommand returns the listener itself; with a null
            // command this block is skipped and clickListener stays null.
            clickListener = commandListener.setCommand(command);
        }
        // fields
        if ((dirtyFlags & 0x45L) != 0) {
            GlideModule.loadImage(this.groupImage, profilePicture);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            TextViewBindingAdapter.setText(this.memberCountText, memberCountString);
            TextViewBindingAdapter.setText(this.memberLabel, memberAndCount);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            this.publicIcon.setVisibility(publicIconVisibility);
        }
        if ((dirtyFlags & 0x41L) != 0) {
            TextViewBindingAdapter.setText(this.nameText, name);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            TextViewBindingAdapter.setText(this.lastActiveText, lastActiveString);
        }
        if ((dirtyFlags & 0x42L) != 0) {
            // With a null command this passes null, removing any listener set on an earlier pass.
            this.clickArea.setOnClickListener(clickListener);
        }
    }

    /**
     * Forwards clicks to the current command; because the same instance is reused, replacing the
     * command redirects clicks without a new listener.
     */
    public static class CommandClickListener implements View.OnClickListener {
        private CommandHandler command;

        public CommandClickListener setCommand(CommandHandler command) {
            this.command = command;
            // Returning null for a null command lets the caller clear the view's listener instead
            // of attaching one with nothing to call.
            return command == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Relies on a non-null command; executeBindings attaches this listener only when it
            // has one.
            this.command.onCommandExecuted(view);
        }
    }
}
