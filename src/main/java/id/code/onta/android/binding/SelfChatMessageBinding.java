/*
 * Binds a chat message sent by the current user. setChatMessage observes the model in slot 0 and
 * marks 0x1, model events with fieldId 0 also mark 0x1, and invalidateAll marks 0x2.
 * executeBindings reads the model's time and message when either bit is set and writes them into
 * two text views. It applies the static backgrounds only for bit 0x2.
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

import id.code.onta.android.R;
import id.code.onta.android.model.chat.ChatMessageModel;

public class SelfChatMessageBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Slots 4 to 6 are found by id. Slots 0 to 3 are the tagged views, with slot 3 stored as
     * mboundView1 and slot 2 as mboundView2.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.txtRead, 4);
        sViewsWithIds.put(R.id.imgChatImage, 5);
        sViewsWithIds.put(R.id.ll_selfChatMessage, 6);
    }

    public final ImageView imgChatImage;

    public final LinearLayout llSelfChatMessage;

    private final FrameLayout mboundView0;

    public final TextView tvChatBody;

    private final View mboundView1;

    public final TextView mboundView2;

    public final TextView tvRead;

    private long mDirtyFlags = 0xffffffffffffffffL;
    private ChatMessageModel mChatMessage;

    public SelfChatMessageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Seven slots cover the root and six child views, indexed partly through tags and partly
        // through the id table above.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.imgChatImage = (ImageView) bindings[5];
        this.llSelfChatMessage = (LinearLayout) bindings[6];
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (View) bindings[3];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.tvRead = (TextView) bindings[4];
        this.tvChatBody = (TextView) bindings[1];
        this.tvChatBody.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x2L;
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
     * Only fieldId 0 marks the row dirty; other property ids return false, so they leave the texts
     * as they are.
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ChatMessageModel chatMessage = mChatMessage;
        String chatMessageTime = null;
        String chatMessageMessage = null;

        // Mask 0x3 joins a model change and a full invalidation. A null model leaves both strings
        // null, and they are written as null below.
        if ((dirtyFlags & 0x3L) != 0) {

                if (chatMessage != null) {
                    chatMessageTime = chatMessage.getTime();
                    chatMessageMessage = chatMessage.getMessage();
                }
        }
        // The backgrounds depend on no data, so they are set only on invalidateAll's bit and not
        // on every model swap.
        if ((dirtyFlags & 0x2L) != 0) {

            id.code.onta.android.component.GlideModule.setBackgroundDrawable(this.mboundView1, R.drawable.ic_prism_right_blue);
            id.code.onta.android.component.GlideModule.setBackgroundDrawable(this.mboundView2, R.drawable.btn_primary_rounded);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView2, chatMessageMessage);
            TextViewBindingAdapter.setText(this.tvChatBody, chatMessageTime);
        }
    }

    /**
     * Registration comes before the field is stored, so the observed model and mChatMessage stay
     * in step. The rebind request lets the pending bit 0x1 be applied on the next pass.
     */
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
