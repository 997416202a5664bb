/*
 * Binds a group-editing form in both directions. The GroupModel's name, active flag and public
 * flag are pushed into an EditText and two switches, and edits to those views are written back
 * into the same model through three inverse listeners. A CommandHandler, when set, becomes the
 * click listener for the gallery text, the camera text and the save button. Setters and observed
 * field changes only OR bits into mDirtyFlags and request a rebind. executeBindings later takes
 * and clears those bits under the lock and updates only the views whose masks match, while static
 * drawables and inverse listeners are installed only when bit 0x10 is set.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.model.group.GroupModel;

public class GroupFormBinding extends ViewDataBinding {

    /**
     * No included layouts, so mapBindings fills every slot from views in this layout alone.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps ids of views that have no binding expression to their slot in the array from
     * mapBindings: imageView goes to slot 7 and layoutActive to slot 8, and the constructor reads
     * avatar and activeLayout from those slots.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.imageView, 7);
        sViewsWithIds.put(R.id.layoutActive, 8);
    }
    // views
    public final TextView galleryText;
    public final Button saveButton;
    public final TextView cameraText;
    public final CircleImageView avatar;
    public final LinearLayout activeLayout;
    public final SwitchCompat activeSwitch;
    public final SwitchCompat publicSwitch;
    public final EditText nameInput;
    private final ScrollView scrollView;
    // variables
    private GroupModel group;
    private CommandHandler command;
    // listeners
    private ClickHandler clickHandler;

    public GroupFormBinding(DataBindingComponent bindingComponent, View root) {
        // The third argument is the number of observable slots this binding tracks; only the group
        // is registered, in slot 0 through updateRegistration.
        super(bindingComponent, root, 1);
        // Nine slots: slots 0 to 6 are views with binding expressions, whose tags are reset to
        // null once they are looked up, and slots 7 and 8 come from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.galleryText = (TextView) bindings[3];
        this.galleryText.setTag(null);
        this.saveButton = (Button) bindings[6];
        this.saveButton.setTag(null);
        this.cameraText = (TextView) bindings[2];
        this.cameraText.setTag(null);
        this.avatar = (CircleImageView) bindings[7];
        this.activeLayout = (LinearLayout) bindings[8];
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.activeSwitch = (SwitchCompat) bindings[5];
        this.activeSwitch.setTag(null);
        this.publicSwitch = (SwitchCompat) bindings[4];
        this.publicSwitch.setTag(null);
        this.nameInput = (EditText) bindings[1];
        this.nameInput.setTag(null);
        setRootTag(root);
        // rerun execute method after dirty values being initialized
        invalidateAll();
    }

    /**
     * Sets only bit 0x10, which every mask in executeBindings includes, so the next pass refreshes
     * all view values and also re-installs the drawables and inverse listeners that only 0x10
     * triggers.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero bit means executeBindings still has work to do; the flags start as all
            // ones until the constructor's invalidateAll narrows them to 0x10.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // No variable id is accepted here, so the group and the command can be set only through
        // setGroup and setCommand.
        return false;
    }

    public void setGroup(GroupModel Group) {
        // Observes the new group in local field slot 0 so its property-change notifications reach
        // onFieldChange, replacing whatever was observed in that slot before.
        updateRegistration(0, Group);
        this.group = Group;
        synchronized (this) {
            // Bit 0x1 is in the name, public and active masks (0x11, 0x15, 0x19), so a new group
            // refreshes all three views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    public void setCommand(CommandHandler Command) {
        this.command = Command;
        synchronized (this) {
            // Bit 0x2 is matched only by mask 0x12, so a new command re-wires the three click
            // listeners and leaves the form fields as they are.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the group slot registered in setGroup; no other slot is registered, so
        // any other id reports no change.
        switch (localFieldId) {
            case 0:
                return onGroupChanged((GroupModel) object, fieldId);
        }
        return false;
    }

    /**
     * Turns a property id raised by the group into a dirty bit. Id 0 sets 0x1 and refreshes every
     * group-driven view, 86 sets 0x4 and refreshes only the public switch through mask 0x15, and 2
     * sets 0x8 and refreshes only the active switch through mask 0x19. Returning true asks the
     * base class to rebind; any other id returns false.
     */
    private boolean onGroupChanged(GroupModel Group, int fieldId) {
        // field id 0 stands for all properties of the group
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 86) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 2) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // variables
        final GroupModel group = this.group;
        final CommandHandler command = this.command;
        java.lang.String groupName = null;
        boolean groupIsPublicGroup = false;
        boolean groupActive = false;
        // listeners
        ClickHandler commandOnClick = null;

        // A null group yields a null name and false for both switches, so clearing the group
        // blanks the text and unchecks both switches.
        if ((dirtyFlags & 0x11L) != 0) {
            groupName = ((dirtyFlags & 0x11L) != 0) ? ((group) != null ? group.getName() : null) : null;
        }
        if ((dirtyFlags & 0x15L) != 0) {
            groupIsPublicGroup = ((dirtyFlags & 0x15L) != 0) ? ((group) != null ? group.isPublicGroup() : false) : false;
        }
        if ((dirtyFlags & 0x19L) != 0) {
            groupActive = ((dirtyFlags & 0x19L) != 0) ? ((group) != null ? group.isActive() : false) : false;
        }

        // With a null command no handler is bound, so commandOnClick stays null and the block
        // below removes the click listeners from all three views.
        if ((dirtyFlags & 0x12L) != 0 && command != null) {
            clickHandler = (clickHandler == null) ? new ClickHandler() : clickHandler;
            commandOnClick = clickHandler.bind(command);
        }
        // batch finished
        if ((dirtyFlags & 0x12L) != 0) {
            this.galleryText.setOnClickListener(commandOnClick);
            this.saveButton.setOnClickListener(commandOnClick);
            this.cameraText.setOnClickListener(commandOnClick);
        }
        // Runs only after the constructor's call or a later invalidateAll. Each inverse listener
        // is attached as its view's change callback here, which is what lets user edits flow back
        // into the group.
        if ((dirtyFlags & 0x10L) != 0) {
            GlideModule.setBackgroundDrawable(this.galleryText, R.drawable.btn_ripple_transparent);
            GlideModule.setStartDrawable(this.galleryText, R.drawable.ic_gallery_primary);
            GlideModule.setBackgroundDrawable(this.cameraText, R.drawable.btn_ripple_transparent);
            GlideModule.setStartDrawable(this.cameraText, R.drawable.ic_camera_primary);
            // Null for the plain checked-change listener means activeListener is the only callback
            // fired when the switch toggles.
            CompoundButtonBindingAdapter.setListeners(this.activeSwitch, (CompoundButton.OnCheckedChangeListener) null, activeListener);
            CompoundButtonBindingAdapter.setListeners(this.publicSwitch, (CompoundButton.OnCheckedChangeListener) null, publicListener);
            // nameListener goes in the attribute-changed slot, so it runs on text changes; the
            // before, on and after callbacks are left empty.
            TextViewBindingAdapter.setTextWatcher(this.nameInput, (TextViewBindingAdapter.BeforeTextChanged) null,
                    (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, nameListener);
        }
        // Example: after a field-86 change dirtyFlags is 0x4. 0x4 & 0x15 is nonzero, so the public
        // switch is set, while 0x4 & 0x19 and 0x4 & 0x11 are zero, so the active switch and the
        // name keep their current state.
        if ((dirtyFlags & 0x19L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.activeSwitch, groupActive);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.publicSwitch, groupIsPublicGroup);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            TextViewBindingAdapter.setText(this.nameInput, groupName);
        }
    }

    // Inverse Binding Event Handlers
    private InverseBindingListener activeListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the state of activeSwitch back to group.setActive
            boolean groupActiveInversegroupSetActiveandroidxDatabindingadaptersCompoundButtonBindingAdaptergetBooleanActiveSwitch = false;

            groupActiveInversegroupSetActiveandroidxDatabindingadaptersCompoundButtonBindingAdaptergetBooleanActiveSwitch = activeSwitch.isChecked();
            // group != null
            boolean groupJavaLangObjectNull = false;
            // group
            GroupModel group = GroupFormBinding.this.group;

            // The group is read when the change happens, so after setGroup the switch writes into
            // the new model; with no group set, the toggle lives only in the view.
            groupJavaLangObjectNull = (group) != (null);
            if (groupJavaLangObjectNull) {
                group.setActive(((boolean) (groupActiveInversegroupSetActiveandroidxDatabindingadaptersCompoundButtonBindingAdaptergetBooleanActiveSwitch)));
            }
        }
    };
    private InverseBindingListener publicListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the state of publicSwitch back to group.setPublicGroup
            boolean groupPublicGroupInversegroupSetPublicGroupandroidxDatabindingadaptersCompoundButtonBindingAdaptergetBooleanPublicSwitch = false;

            groupPublicGroupInversegroupSetPublicGroupandroidxDatabindingadaptersCompoundButtonBindingAdaptergetBooleanPublicSwitch = publicSwitch.isChecked();
            // group != null
            boolean groupJavaLangObjectNull = false;
            // group
            GroupModel group = GroupFormBinding.this.group;

            // Same pattern as activeListener: the current group at the time of the toggle receives
            // the value, and a null group drops it.
            groupJavaLangObjectNull = (group) != (null);
            if (groupJavaLangObjectNull) {
                group.setPublicGroup(((boolean) (groupPublicGroupInversegroupSetPublicGroupandroidxDatabindingadaptersCompoundButtonBindingAdaptergetBooleanPublicSwitch)));
            }
        }
    };
    private InverseBindingListener nameListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the text of nameInput back to group.setName
            java.lang.String groupNameJavaLangStringandroidxDatabindingadaptersTextViewBindingAdaptergetTextStringNameInput = null;

            groupNameJavaLangStringandroidxDatabindingadaptersTextViewBindingAdaptergetTextStringNameInput = TextViewBindingAdapter.getTextString(nameInput);
            // group != null
            boolean groupJavaLangObjectNull = false;
            // group
            GroupModel group = GroupFormBinding.this.group;

            // The text is read as a String through the adapter on each change; a null group drops
            // the edit, leaving it only in the EditText.
            groupJavaLangObjectNull = (group) != (null);
            if (groupJavaLangObjectNull) {
                group.setName(groupNameJavaLangStringandroidxDatabindingadaptersTextViewBindingAdaptergetTextStringNameInput);
            }
        }
    };

    // Listener Stub Implementations
    public static class ClickHandler implements View.OnClickListener {
        private id.code.commons.android.CommandHandler value;

        /**
         * Returns null for a null command, so callers never install a listener whose onClick would
         * call through a null value; otherwise it returns itself as the shared listener.
         */
        public ClickHandler bind(CommandHandler value) {
            this.value = value;
            return (value == null) ? null : this;
        }

        /**
         * One handler serves all three views, and the command receives the clicked view as its
         * argument.
         */
        @Override
        public void onClick(android.view.View arg0) {
            //noinspection ConstantConditions
            value.onCommandExecuted(arg0);
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
