/*
 * Binds one chat message from the other party: an avatar image, a message body and a name line,
 * with a click handler on the avatar. setChatMessage observes the model in slot 0 and marks bit
 * 0x1, setHandler marks 0x2, and invalidateAll marks 0x4; model property events with fieldId 0
 * also mark 0x1. executeBindings takes and clears these bits, builds or reuses one click listener
 * for the handler and reads the model's getters. It then writes each view only when that view's
 * mask overlaps the bits taken, and sets backgrounds only on a full invalidation.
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
import id.code.onta.android.model.chat.ChatMessageModel;

public class PartnerChatMessageBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Slots 4 and 5 are looked up by id; slots 0 to 3 are located by mapBindings without this
     * table.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.ll_partnerChatMessage, 4);
        sViewsWithIds.put(R.id.imgChatImagePartner, 5);
    }

    public final ImageView imgChatImagePartner;

    public final LinearLayout llPartnerChatMessage;

    private final LinearLayout mboundView0;

    public final TextView tvChatBody;

    public final TextView tvChatName;

    private final CircleImageView mboundView1;

    private long mDirtyFlags = 0xffffffffffffffffL;
    private ChatMessageModel mChatMessage;
    private CommandHandler mHandler;
    /**
     * Created on the first pass that has a non-null handler and then kept, so later handler
     * changes only swap the handler inside the same listener object.
     */
    private CommandClickListener mCommandClickListener;

    public PartnerChatMessageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.imgChatImagePartner = (ImageView) bindings[5];
        this.llPartnerChatMessage = (LinearLayout) bindings[4];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (CircleImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.tvChatBody = (TextView) bindings[2];
        this.tvChatBody.setTag(null);
        this.tvChatName = (TextView) bindings[3];
        this.tvChatName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x4L;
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
                return onChangeChatMessage((ChatMessageModel) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 counts. Any other property id on the model returns false and marks nothing,
     * so single-property changes do not refresh this row.
     */
    private boolean onChangeChatMessage(ChatMessageModel ChatMessage, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    // Dirty bits: 0x1 chat message, 0x2 handler, 0x4 full rebind.
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CommandHandler handler = mHandler;
        ChatMessageModel chatMessage = mChatMessage;
        String chatMessageName = null;
        String chatMessageImage = null;
        id.code.onta.android.binding.PartnerChatMessageBinding.CommandClickListener commandHandlerOnCommandExecutedAndroidViewViewAndroidViewViewViewOnClickAndroidViewViewCommandHandlerCommandClickListener = null;
        String chatMessageMessage = null;

        // Mask 0x6 means a handler change or a full invalidation; with a null handler the listener
        // variable stays null.
        if ((dirtyFlags & 0x6L) != 0) {
                if (handler != null) {
                    commandHandlerOnCommandExecutedAndroidViewViewAndroidViewViewViewOnClickAndroidViewViewCommandHandlerCommandClickListener = (mCommandClickListener == null ? (mCommandClickListener = new CommandClickListener()) : mCommandClickListener).setValue(handler);
                }
        }
        // Mask 0x5 means a model change or a full invalidation. A handler-only change skips the
        // getters, since 0x2 & 0x5 is 0.
        if ((dirtyFlags & 0x5L) != 0) {

                if (chatMessage != null) {
                    chatMessageImage = chatMessage.getTime();
                    chatMessageName = chatMessage.getLabel();
                    chatMessageMessage = chatMessage.getMessage();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // Passing null here removes any earlier click listener, so clearing the handler also
            // stops clicks on the avatar.
            this.mboundView1.setOnClickListener(commandHandlerOnCommandExecutedAndroidViewViewAndroidViewViewViewOnClickAndroidViewViewCommandHandlerCommandClickListener);
        }
        // Only bit 0x4 applies the static backgrounds; invalidateAll sets it, including the call
        // from the constructor.
        if ((dirtyFlags & 0x4L) != 0) {

            id.code.onta.android.component.GlideModule.setBackgroundDrawable(this.mboundView1, R.drawable.ic_account);
            id.code.onta.android.component.GlideModule.setBackgroundDrawable(this.tvChatBody, R.drawable.btn_ripple_round);
        }
        // With a null model, all three values stay null and are passed on as null to the image
        // loader and the text setters.
        if ((dirtyFlags & 0x5L) != 0) {

            id.code.onta.android.component.GlideModule.loadImageOrPlaceholder(this.mboundView1, chatMessageName);
            TextViewBindingAdapter.setText(this.tvChatBody, chatMessageMessage);
            TextViewBindingAdapter.setText(this.tvChatName, chatMessageImage);
        }
    }

    // Forwards clicks to the bound command handler.
    public static class CommandClickListener implements View.OnClickListener {
        private CommandHandler value;
        /**
         * Returns this for a non-null handler and null otherwise. The caller's setOnClickListener
         * therefore gets null and detaches, instead of holding a listener that would call through
         * a null handler.
         */
        public CommandClickListener setValue(CommandHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Relies on value being set, which holds because the listener is attached only when
            // setValue returned this.
            this.value.onCommandExecuted(arg0);
        }
    }

    /**
     * The handler is not registered for observation. This method only marks bit 0x2, notifies
     * property listeners of this binding and asks for a rebind.
     */
    public void setHandler(CommandHandler Handler) {
        this.mHandler = Handler;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    public void setChatMessage(ChatMessageModel ChatMessage) {
        updateRegistration(0, ChatMessage);
        this.mChatMessage = ChatMessage;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
}
