/*
 * Binds a web content layout: a web view, an error view, and a retry button whose clicks go to a
 * CommandHandler. setCommand stores the handler and sets bit 0x1, and invalidateAll sets 0x2.
 * executeBindings consumes both bits under mask 0x3, then either attaches the shared listener to
 * the retry button or, with no handler, clears it. The retry button is private, so outside code
 * hears its clicks only through the handler.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.view.UniformFrameErrorView;

public class WebContentBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.errorView, 2);
        sViewsWithIds.put(R.id.txtContent, 3);
    }

    public final UniformFrameErrorView errorView;
    public final LinearLayout contentLayout;
    public final WebView webView;

    private final Button retryButton;

    private WebContentClickListener clickListener;
    private CommandHandler command;
    private long dirtyFlags = -1;

    public WebContentBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The size 4 covers slots 0 to 3. The root and the retry button are tagged, while the
        // error view and web view are found by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.errorView = (UniformFrameErrorView) bindings[2];
        this.retryButton = (Button) bindings[1];
        this.retryButton.setTag(null);
        this.contentLayout = (LinearLayout) bindings[0];
        this.contentLayout.setTag(null);
        this.webView = (WebView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Either bit alone satisfies mask 0x3, so the first pass already sets the retry
            // listener, to null if no handler has been given.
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
        return false;
    }

    public void setCommand(CommandHandler command) {
        this.command = command;
        // ORs the bit so that a still-pending 0x2 from invalidateAll is kept for the same pass.
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        CommandHandler command = this.command;
        WebContentClickListener commandClickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {

            if ((dirtyFlags & 0x3L) != 0) {

                if (command != null) {
                    // read command::onCommandExecuted
                    // read command != null ? this : null
                    if (clickListener == null) {
                        clickListener = new WebContentClickListener();
                    }
                    // Reuses one listener object; pointing it at the new handler also updates the
                    // retry button if it already holds it.
                    commandClickListener = clickListener.withCommand(command);

                }
            }
        }

        // Runs after both setCommand and invalidateAll, and passes null to remove the listener
        // when no handler is bound.
        if ((dirtyFlags & 0x3L) != 0) {

            this.retryButton.setOnClickListener(commandClickListener);
        }
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    public static class WebContentClickListener implements android.view.View.OnClickListener{
        private CommandHandler command;
        public WebContentClickListener withCommand(CommandHandler value) {
            this.command = value;
            // A null result for a null handler makes setOnClickListener clear the listener instead
            // of attaching one whose handler is null.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.command.onCommandExecuted(arg0);
        }
    }
}
