/*
 * Binds a search list screen: the constructor picks up seven views, and the only input, a command
 * handler, becomes the click listener of the add button, the container and the root layout.
 * setCommandHandler sets bit 0x1 and requests a rebind. executeBindings clears the flags under the
 * lock and rewires the three listeners when bit 0x1 or the full-refresh bit 0x2 is set.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.view.UniformFrameErrorView;

public class SearchListBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // The search box, swipe refresh and list are reached by id at slots 4 to 6 and keep their
    // tags; slots 0 to 3 come from binding tags, which the constructor clears.
    sViewsWithIds.put(R.id.txtSearch, 4);
    sViewsWithIds.put(R.id.swipeRefresh, 5);
    sViewsWithIds.put(R.id.recyclerView, 6);
  }
  public final FloatingActionButton fabAdd;
  public final FrameLayout layoutContainer;
  public final UniformFrameErrorView errorView;
  public final LinearLayout layoutRoot;
  public final RecyclerView recyclerView;
  public final SwipeRefreshLayout swipeRefresh;
  public final EditText txtSearch;
  
  private long dirtyFlags = -1;
  public SearchListBinding(DataBindingComponent bindingComponent, View root) {
    // Zero observable slots, so onFieldChange never has a change to handle and always returns
    // false.
    super(bindingComponent, root, 0);
    final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
    this.fabAdd = (FloatingActionButton) bindings[3];
    this.fabAdd.setTag(null);
    this.layoutContainer = (FrameLayout) bindings[2];
    this.layoutContainer.setTag(null);
    this.errorView = (UniformFrameErrorView) bindings[0];
    this.errorView.setTag(null);
    this.layoutRoot = (LinearLayout) bindings[1];
    this.layoutRoot.setTag(null);
    this.recyclerView = (RecyclerView) bindings[6];
    this.swipeRefresh = (SwipeRefreshLayout) bindings[5];
    this.txtSearch = (EditText) bindings[4];
    setRootTag(root);
    invalidateAll();
  }
  
  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the full-refresh bit; the mask 0x3 in executeBindings tests it together with the
        // handler bit 0x1.
        dirtyFlags = 0x2L;
    }
    requestRebind();
  }
  
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if(dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // No variable id is accepted; the handler can only be given through setCommandHandler.
        return false;
    }
  
  public void setCommandHandler(CommandHandler commandHandler) {
    this.commandHandler = commandHandler;
    synchronized(this) {
        dirtyFlags |= 0x1L;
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
    synchronized(this) {
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
        android.view.View.OnClickListener commandClickListenerWithCommandHandlerNullNullCommandClickListener = null;
        CommandHandler commandHandler = this.commandHandler;
        long commandHandlerFlags = dirtyFlags & 0x3L;
    // With no handler the listener stays null, and the three views lose their click handling on
    // this pass.
    if (commandHandlerFlags != 0 && commandHandler != null) {
        if (commandClickListener == null) {
            // A single instance is kept and reused across passes; withHandler only swaps its
            // handler.
            commandClickListener = new CommandClickListener();
        }
        commandClickListenerWithCommandHandlerNullNullCommandClickListener = commandClickListener.withHandler(commandHandler);
    }
    if (commandHandlerFlags != 0) {
            this.fabAdd.setOnClickListener(commandClickListenerWithCommandHandlerNullNullCommandClickListener);
            this.layoutContainer.setOnClickListener(commandClickListenerWithCommandHandlerNullNullCommandClickListener);
            this.layoutRoot.setOnClickListener(commandClickListenerWithCommandHandlerNullNullCommandClickListener);
        }
  }
    public static class CommandClickListener implements android.view.View.OnClickListener {
        private CommandHandler commandHandler;
        public CommandClickListener withHandler(CommandHandler commandHandler) {
            this.commandHandler = commandHandler;
            // A null handler yields null, so the views are given no listener at all.
            return commandHandler == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.commandHandler.onCommandExecuted(arg0);
        }
    }

  
  private CommandClickListener commandClickListener;
  private CommandHandler commandHandler;
}
