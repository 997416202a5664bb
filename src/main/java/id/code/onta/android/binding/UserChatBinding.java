/*
 * Binds a row in a list of chats with one user: an avatar, a name, the last message and a click
 * target. setUserChat observes the model in slot 0 and sets bit 0x1, setHandler sets 0x2,
 * invalidateAll sets 0x10, and property events on the model set 0x1, 0x4 or 0x8 depending on the
 * field id. executeBindings snapshots and clears the bits, then tests each getter and each view
 * against a mask made of the bits it depends on, so a single property event rereads and rewrites
 * only its own pieces. getUserChat returns the model last passed to setUserChat.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.model.chat.UserChatModel;

public class UserChatBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Only slot 7 is found by id; slots 0 to 6 come from tagged views. tvUserName in slot 7 is not
     * written by executeBindings.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.timestamp, 7);
    }

    public final ImageView imgUserAvatar;

    public final LinearLayout llUserChat;

    public final FrameLayout layoutUserChat;

    private final CircleImageView mboundView0;

    private final TextView mboundView1;

    public final TextView tvTimestamp;

    public final TextView tvUserMessage;

    public final TextView tvUserName;

    private long mDirtyFlags = 0xffffffffffffffffL;
    private UserChatModel mUserChat;
    private CommandHandler mHandler;
    /**
     * Kept across passes so that a changed handler reuses the same listener object.
     */
    private CommandClickListener mCommandClickListener;

    public UserChatBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.tvUserMessage = (TextView) bindings[3];
        this.tvUserMessage.setTag(null);
        this.llUserChat = (LinearLayout) bindings[1];
        this.llUserChat.setTag(null);
        this.imgUserAvatar = (ImageView) bindings[4];
        this.imgUserAvatar.setTag(null);
        this.layoutUserChat = (FrameLayout) bindings[0];
        this.layoutUserChat.setTag(null);
        this.mboundView0 = (CircleImageView) bindings[2];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[5];
        this.mboundView1.setTag(null);
        this.tvTimestamp = (TextView) bindings[6];
        this.tvTimestamp.setTag(null);
        this.tvUserName = (TextView) bindings[7];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x10 is the highest bit and appears in every mask executeBindings tests (0x12,
                // 0x1d, 0x15, 0x19, 0x11 and 0x10), so a full invalidation rewrites every bound
                // view.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeUserChat((UserChatModel) object, fieldId);
        }
        return false;
    }
    // Dirty bits: 0x1 whole model, 0x4 and 0x8 single model properties.
    private boolean onChangeUserChat(UserChatModel UserChat, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 84) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 42) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CommandHandler handler = mHandler;
        id.code.onta.android.model.chat.UserChatModel userChat = mUserChat;
        String userChatChatMessageMessage = null;
        String userChatName = null;
        id.code.onta.android.binding.UserChatBinding.CommandClickListener commandHandlerOnCommandExecutedAndroidViewViewAndroidViewViewViewOnClickAndroidViewViewCommandHandlerCommandClickListener = null;
        String userChatImage = null;
        id.code.onta.android.model.chat.UserChatModel.PivotChat userChatChatMessage = null;

        // Mask 0x12 means a handler change or a full invalidation; a model-only change leaves the
        // listener as it was.
        if ((dirtyFlags & 0x12L) != 0) {
                if (handler != null) {
                    commandHandlerOnCommandExecutedAndroidViewViewAndroidViewViewViewOnClickAndroidViewViewCommandHandlerCommandClickListener = (mCommandClickListener == null ? (mCommandClickListener = new CommandClickListener()) : mCommandClickListener).setValue(handler);
                }
        }
        // The outer mask 0x1d is the union of 0x15, 0x19 and 0x11, so a handler-only pass (0x2)
        // skips every getter. For example, a field 84 event leaves 0x4, which passes 0x1d and 0x15
        // but fails 0x19 and 0x11, so only the profile photo is read.
        if ((dirtyFlags & 0x1dL) != 0) {

                if ((dirtyFlags & 0x15L) != 0) {
                    if (userChat != null) {
                        userChatImage = userChat.getProfilePhoto();
                    }
                }

                if ((dirtyFlags & 0x19L) != 0) {
                    if (userChat != null) {
                        userChatName = userChat.getFullName();
                    }
                }

                if ((dirtyFlags & 0x11L) != 0) {
                    if (userChat != null) {
                        userChatChatMessage = userChat.getPivot();
                    }
                    // The pivot is checked apart from the model, so a model without a pivot leaves
                    // the last message null instead of failing.
                    if (userChatChatMessage != null) {
                        userChatChatMessageMessage = userChatChatMessage.getLastMessage();
                    }
                }
        }
        if ((dirtyFlags & 0x10L) != 0) {

            id.code.onta.android.component.GlideModule.setBackgroundDrawable(this.tvUserMessage, R.drawable.bg_badge_unread);
            id.code.onta.android.component.GlideModule.setBackgroundDrawable(this.mboundView0, R.drawable.btn_dialog_my_post);
        }
        if ((dirtyFlags & 0x12L) != 0) {

            // A null listener, from a null handler, clears any earlier click listener on the row.
            this.llUserChat.setOnClickListener(commandHandlerOnCommandExecutedAndroidViewViewAndroidViewViewViewOnClickAndroidViewViewCommandHandlerCommandClickListener);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            // The avatar loader gets the whole model, which may be null. It reruns only on a model
            // swap or a full invalidation, not on single property events.
            id.code.onta.android.component.GlideModule.loadUserAvatar(this.imgUserAvatar, userChat);
            TextViewBindingAdapter.setText(this.tvTimestamp, userChatChatMessageMessage);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            // After a field 42 event the bits are 0x8, and 0x8 & 0x15 is 0, so this image load is
            // skipped while the name below is still rewritten.
            id.code.onta.android.component.GlideModule.loadImageOrPlaceholder(this.mboundView0, userChatImage);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView1, userChatName);
        }
    }

    // Forwards clicks to the bound command handler.
    public static class CommandClickListener implements View.OnClickListener {
        private CommandHandler value;
        /**
         * Returns this only for a non-null handler, so the row gets null and detaches when no
         * handler is bound.
         */
        public CommandClickListener setValue(CommandHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Relies on value being non-null, which holds because the listener is attached only
            // after setValue returned this.
            this.value.onCommandExecuted(arg0);
        }
    }

    public void setHandler(CommandHandler Handler) {
        this.mHandler = Handler;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    public void setUserChat(UserChatModel UserChat) {
        // Registering first moves observation off any previous model, so its property events no
        // longer mark this row dirty.
        updateRegistration(0, UserChat);
        this.mUserChat = UserChat;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(100);
        super.requestRebind();
    }
    public UserChatModel getUserChat() {
        return mUserChat;
    }
}
