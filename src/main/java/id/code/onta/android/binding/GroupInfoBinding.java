/*
 * Keeps references to a group-info row's title, subtitle and detail text views, its barrier and
 * its separator. The binding writes nothing into them: executeBindings only clears the pending
 * bits and setVariable accepts no variable. The views therefore keep whatever their layout or
 * other callers give them. A GroupModel change in slot 0 marks bit 0x1 and requests a pass that
 * again only clears the bits.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.Barrier;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import id.code.onta.android.R;
import id.code.onta.android.model.group.GroupModel;

public class GroupInfoBinding extends ViewDataBinding {
    
    public final Barrier barrier;
    public final ConstraintLayout rootLayout;
    public final TextView detailText;
    public final TextView subtitleText;
    public final TextView titleText;
    public final View separator;
    private static final SparseIntArray sViewsWithIds;
    static{
        sViewsWithIds = new SparseIntArray();
        // All five non-root views are found by these ids. Only the root comes from a binding tag
        // and has that tag cleared.
        sViewsWithIds.put(R.id.text_title, 1);
        sViewsWithIds.put(R.id.text_subtitle, 2);
        sViewsWithIds.put(R.id.text_detail, 3);
        sViewsWithIds.put(R.id.barrier, 4);
        sViewsWithIds.put(R.id.v_separator, 5);
    }
    private static final IncludedLayouts sIncludes = null;
    private long dirtyFlags;
    public GroupInfoBinding(DataBindingComponent __bindingComponent, View __view) {
        // Reserves one observable slot for local id 0, the slot that onFieldChange routes to
        // onChangeGroup.
        super(__bindingComponent, __view, 1);
        this.dirtyFlags = -1L;
        final Object[] __bindingComponentCommentReply = mapBindings(__bindingComponent, __view, 6, sIncludes, sViewsWithIds);
        this.barrier = (Barrier) __bindingComponentCommentReply[4];
        this.rootLayout = (ConstraintLayout) __bindingComponentCommentReply[0];
        this.rootLayout.setTag(null);
        this.detailText = (TextView) __bindingComponentCommentReply[3];
        this.subtitleText = (TextView) __bindingComponentCommentReply[2];
        this.titleText = (TextView) __bindingComponentCommentReply[1];
        this.separator = (View) __bindingComponentCommentReply[5];
        setRootTag(__view);
        invalidateAll();
    }

    
    public void invalidateAll(){
        synchronized (this) {
            // 0x4 is the full-rebind bit, and hasPendingBindings reports true until the next
            // executeBindings clears it.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    
    @Override
    public boolean hasPendingBindings(){
        synchronized (this) {
            if((dirtyFlags != 0x0L)){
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId){
        switch (localFieldId){
            case 0:
                return onChangeGroup((GroupModel) object, fieldId);
        }
        return false;
    }
    
    private boolean onChangeGroup(GroupModel group, int fieldId){
        // Field id 0 sets bit 0x1 and returns true, which requests a rebind. Any other id returns
        // false.
        switch (fieldId){
            case 0:{
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    
    @Override
    protected void executeBindings(){
        synchronized (this) {
            // Copies and resets the bits under the lock. The copy is not read, so a pass only
            // brings hasPendingBindings back to false.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0x0L;
        }
    }
    
}
