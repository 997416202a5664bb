/*
 * Binds a contact screen: it looks up the layout's views and sends clicks from six contact rows
 * and the send button to one CommandHandler. On the first pass it also gives the send button and
 * several labels their backgrounds. setCommand stores the handler and sets bit 0x1, invalidateAll
 * sets bit 0x2, and executeBindings reads and clears both bits and reapplies only the parts they
 * cover. One ContactClickListener is created once and reused, with withCommand swapping in the
 * current handler. Until a non-null handler is bound, the views get a null listener.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;

public class ContactBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists the views found by layout id. Slots 0 to 12 come from tagged views instead, which is
     * why only those views get setTag(null) in the constructor.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txtMail4, 13);
        sViewsWithIds.put(R.id.txtPhone, 14);
        sViewsWithIds.put(R.id.txtFacebook, 15);
        sViewsWithIds.put(R.id.emailLayout, 16);
        sViewsWithIds.put(R.id.subjectEditText, 17);
        sViewsWithIds.put(R.id.messageEditText, 18);
    }

    public final LinearLayout mailLayout;
    public final LinearLayout phoneLayout;
    public final LinearLayout facebookLayout;
    public final LinearLayout twitterLayout;
    public final LinearLayout instagramLayout;
    public final LinearLayout websiteLayout;
    public final Button sendButton;
    public final FrameLayout formContainer;
    private final RelativeLayout rootLayout;
    private final TextView mailLabel;
    private final TextView phoneLabel;
    public final EditText subjectEditText;
    public final EditText messageEditText;
    public final TextView facebookText;
    public final TextView mailText;
    public final TextView phoneText;
    public final TextView websiteText;
    public final TextView twitterText;
    public final TextView instagramText;
    /**
     * Created lazily in executeBindings and then kept, so the same listener object serves every
     * later pass.
     */
    private ContactClickListener clickListener;
    private CommandHandler command;
    /**
     * Starts as -1, with all bits set; the constructor's invalidateAll narrows it to 0x2.
     */
    private long dirtyFlags = -1;

    public ContactBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The size 19 covers slots 0 to 18.
        final Object[] bindings = mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds);
        this.mailLayout = (LinearLayout) bindings[11];
        this.mailLayout.setTag(null);
        this.phoneLayout = (LinearLayout) bindings[3];
        this.phoneLayout.setTag(null);
        this.facebookLayout = (LinearLayout) bindings[5];
        this.facebookLayout.setTag(null);
        this.twitterLayout = (LinearLayout) bindings[7];
        this.twitterLayout.setTag(null);
        this.instagramLayout = (LinearLayout) bindings[9];
        this.instagramLayout.setTag(null);
        this.websiteLayout = (LinearLayout) bindings[10];
        this.websiteLayout.setTag(null);
        this.sendButton = (Button) bindings[12];
        this.sendButton.setTag(null);
        this.formContainer = (FrameLayout) bindings[16];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.mailLabel = (TextView) bindings[1];
        this.mailLabel.setTag(null);
        this.phoneLabel = (TextView) bindings[2];
        this.phoneLabel.setTag(null);
        this.subjectEditText = (EditText) bindings[17];
        this.messageEditText = (EditText) bindings[18];
        this.facebookText = (TextView) bindings[15];
        this.mailText = (TextView) bindings[4];
        this.mailText.setTag(null);
        this.phoneText = (TextView) bindings[6];
        this.phoneText.setTag(null);
        this.websiteText = (TextView) bindings[8];
        this.websiteText.setTag(null);
        this.twitterText = (TextView) bindings[13];
        this.instagramText = (TextView) bindings[14];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Sets only bit 0x2. Because the listener check uses mask 0x3, which includes 0x2,
            // this pass still reapplies the listeners as well as the backgrounds.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Always reports the id as unknown, so a generic setVariable call never changes the
        // handler; only setCommand does.
        return false;
    }

    public void setCommand(CommandHandler command) {
        this.command = command;
        synchronized (this) {
            // ORs the bit so that a pending 0x2 survives. For example, flags of 0x2 become 0x3,
            // and the next pass applies both the listeners and the backgrounds.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Copies and clears under the lock, so a setCommand call during the view updates sets its
        // bit again and triggers another pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // Reads the handler once into a local, so a concurrent setCommand call cannot switch
        // handlers halfway through attaching the listeners.
        CommandHandler command = this.command;

        ContactClickListener commandClickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {

            if ((dirtyFlags & 0x3L) != 0) {

                // With a null handler, commandClickListener stays null, and the setOnClickListener
                // calls below remove any earlier listener.
                if (command != null) {
                    // read command::onCommandExecuted
                    // read command != null ? this : null
                    if (clickListener == null) {
                        clickListener = new ContactClickListener();
                    }
                    // Returns the reused listener now pointing at the new handler, so views that
                    // already hold it switch handlers too.
                    commandClickListener = clickListener.withCommand(command);

                }
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {

            this.mailLayout.setOnClickListener(commandClickListener);
            this.phoneLayout.setOnClickListener(commandClickListener);
            this.facebookLayout.setOnClickListener(commandClickListener);
            this.twitterLayout.setOnClickListener(commandClickListener);
            this.instagramLayout.setOnClickListener(commandClickListener);
            this.websiteLayout.setOnClickListener(commandClickListener);
            this.sendButton.setOnClickListener(commandClickListener);
        }
        // Runs on the pass started by invalidateAll, not after setCommand alone, because 0x1 & 0x2
        // is 0.
        if ((dirtyFlags & 0x2l) != 0) {

            GlideModule.setBackgroundDrawable(this.sendButton, R.drawable.button_blue);
            GlideModule.setBackgroundDrawable(this.mailLabel, R.drawable.bg_divider_bottom);
            GlideModule.setBackgroundDrawable(this.phoneLabel, R.drawable.bg_divider_bottom);
            GlideModule.setBackgroundDrawable(this.mailText, R.drawable.bg_divider_bottom);
            GlideModule.setBackgroundDrawable(this.phoneText, R.drawable.bg_divider_bottom);
            GlideModule.setBackgroundDrawable(this.websiteText, R.drawable.bg_divider_bottom);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    // Listener Stub Implementations
    public static class ContactClickListener implements android.view.View.OnClickListener {
        private CommandHandler command;

        public ContactClickListener withCommand(CommandHandler value) {
            this.command = value;
            // Returning null for a null handler lets the result go straight to setOnClickListener,
            // which then clears the click listener.
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Hands over the clicked view, so a single handler receives which row or button was
            // pressed.
            this.command.onCommandExecuted(arg0);
        }

    }
}
