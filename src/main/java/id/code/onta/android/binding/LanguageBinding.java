/*
 * Binds a CommandHandler to the two language option rows. Clicking englishOption or
 * indonesiaOption forwards the clicked view to the handler through one cached Listener.
 * setCommandHandler sets bit 1 and invalidateAll sets bit 2; either bit makes executeBindings
 * reattach both listeners. No model is observed, and the two flag images are only exposed as
 * fields.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;

public class LanguageBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Maps the two flag image ids to slots 3 and 4.
     */
    private static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.imgIndonesia, 3);
        viewsWithIds.put(R.id.imgEnglish, 4);
    }

    private final LinearLayout rootLayout;
    private CommandHandler commandHandler;
    private Listener listener;
    /**
     * Bit 1 is a new handler and bit 2 a full invalidate. The constructor replaces the initial -1
     * through invalidateAll.
     */
    private long dirtyFlags = -1L;
    public final ImageView englishImage;
    public final ImageView indonesiaImage;
    public final LinearLayout englishOption;
    public final LinearLayout indonesiaOption;

    public LanguageBinding(DataBindingComponent bindingComponent, View root) {
        // Reserves no observable slots, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0);
        // 5 slots: 0–2 come from tagged views and 3–4 from viewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 5, includes, viewsWithIds);
        this.englishImage = (ImageView) bindings[4];
        this.indonesiaImage = (ImageView) bindings[3];
        this.englishOption = (LinearLayout) bindings[2];
        this.englishOption.setTag(null);
        this.indonesiaOption = (LinearLayout) bindings[1];
        this.indonesiaOption.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 matches the 0x3 mask, so the first pass attaches the listeners once a handler
            // has been set.
            dirtyFlags = 2;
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
        // Returns false for every id; only setCommandHandler assigns the handler.
        return false;
    }

    public void setCommandHandler(CommandHandler commandHandler) {
        this.commandHandler = commandHandler;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are snapshotted and zeroed under the lock, so a change during the pass is not
        // lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Listener languageViewModelCommandHandlerAndroidViewViewOnClickListener = null;
        CommandHandler commandHandler = this.commandHandler;

        if ((dirtyFlags & 0x3L) != 0) {


            // The cached Listener is reused with its handler swapped. A null handler leaves both
            // rows without a click listener.
            if (commandHandler != null) {
                // reuse the cached click listener
                languageViewModelCommandHandlerAndroidViewViewOnClickListener = (listener == null) ? (listener = new Listener()).setCommandHandler(commandHandler) : listener.setCommandHandler(commandHandler);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // Both rows share one listener; the handler receives the clicked row.
            this.englishOption.setOnClickListener(languageViewModelCommandHandlerAndroidViewViewOnClickListener);
            this.indonesiaOption.setOnClickListener(languageViewModelCommandHandlerAndroidViewViewOnClickListener);
        }
    }

    public static class Listener implements android.view.View.OnClickListener {
        private CommandHandler commandHandler;

        public Listener setCommandHandler(CommandHandler value) {
            this.commandHandler = value;
            // Returns null for a null handler, so setOnClickListener can clear the listener
            // directly.
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Relies on executeBindings attaching this listener only with a non-null handler.
            this.commandHandler.onCommandExecuted(arg0);
        }
    }
}
