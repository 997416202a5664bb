/*
 * Gives typed access to a drawer layout, its fragment container and its navigation view. The
 * constructor looks the views up once and sets dirty bit 0x2. executeBindings only clears the
 * flags, because no view in this layout gets a bound value or listener. setCommand stores the
 * handler without setting any flag, and nothing in this class reads it.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;

public class DrawerBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fragmentContainer, 1);
        sViewsWithIds.put(R.id.navigationView, 2);
    }

    public final DrawerLayout drawerLayout;
    public final FrameLayout fragmentContainer;
    public final NavigationView navigationView;
    private CommandHandler command;
    private long dirtyFlags = -1;

    public DrawerBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The size 3 matches slots 0 to 2. Only the root drawer at slot 0 has its tag cleared; the
        // other two views are found through sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.drawerLayout = (DrawerLayout) bindings[0];
        this.drawerLayout.setTag(null);
        this.fragmentContainer = (FrameLayout) bindings[1];
        this.navigationView = (NavigationView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Keeps hasPendingBindings true until the scheduled executeBindings clears the flag.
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
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is the whole pass; afterwards hasPendingBindings turns false.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
