/*
 * Holds the two views of a web content screen, an error frame found by binding tag and a WebView
 * found by id, and binds no data to them. The dirty flags follow the binding contract, but
 * executeBindings only clears them and writes nothing, so whatever webContent shows is set from
 * outside this class.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;

import id.code.onta.android.R;
import id.code.onta.android.component.view.UniformFrameErrorView;

public class WebContentBinding2 extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.txtContent, 1);
  }
  public final UniformFrameErrorView errorView;
  public final WebView webContent;
  
  private long dirtyFlags = -1;
  public WebContentBinding2(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
    this.errorView = (UniformFrameErrorView) bindings[0];
    this.errorView.setTag(null);
    // The WebView is found by id and keeps its tag; only the tagged error view has its tag
    // cleared.
    this.webContent = (WebView) bindings[1];
    setRootTag(root);
    invalidateAll();
  }
  
  @Override
  public void invalidateAll() {
    synchronized(this) {
        // The bit keeps hasPendingBindings true until the scheduled pass clears it.
        dirtyFlags = 0x1L;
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
        return false;
    }
  
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observables are registered (the constructor passes 0), so no field change is ever
    // reported.
    return false;
  }
  
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
  }
}
