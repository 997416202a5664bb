/*
 * Binds a photo slide page whose root is a UniformFrameErrorView holding a
 * SubsamplingScaleImageView. It has no variables and no observed objects, so executeBindings only
 * clears the pending flag. The two public view fields are all the binding provides. inflate and
 * bind create it from view_photo_screen_slide, and bind first checks the root's layout tag.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import id.code.onta.android.R;
import id.code.onta.android.component.view.UniformFrameErrorView;

public class PhotoSlideBinding extends ViewDataBinding {
    
    public final UniformFrameErrorView errorView;
    public final SubsamplingScaleImageView photoView;
    private static final SparseIntArray sViewsWithIds;
    static{
        sViewsWithIds = new SparseIntArray();
        // The image view is found by id at index 1. The root at index 0 comes from its binding
        // tag, which the constructor clears.
        sViewsWithIds.put(R.id.image, 1);
    }
    private static final IncludedLayouts sIncludes = null;
    private long dirtyFlags;
    public PhotoSlideBinding(DataBindingComponent __bindingComponent, View __view) {
        // Zero observable slots, since nothing here is observed.
        super(__bindingComponent, __view, 0);
        this.dirtyFlags = -1L;
        final Object[] __bindingComponentCommentReply = mapBindings(__bindingComponent, __view, 2, sIncludes, sViewsWithIds);
        this.errorView = (UniformFrameErrorView) __bindingComponentCommentReply[0];
        this.errorView.setTag(null);
        this.photoView = (SubsamplingScaleImageView) __bindingComponentCommentReply[1];
        setRootTag(__view);
        invalidateAll();
    }

    
    public void invalidateAll(){
        synchronized (this) {
            dirtyFlags = 0x1L;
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
        return false;
    }

    
    @Override
    protected void executeBindings(){
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0x0L;
        }
    }
    public static PhotoSlideBinding inflate(LayoutInflater inflater){
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static PhotoSlideBinding inflate(LayoutInflater inflater, DataBindingComponent __bindingComponent){
        // Inflates without a parent, so the returned root is not attached to any container.
        return bind(inflater.inflate(R.layout.view_photo_screen_slide, null, false), __bindingComponent);
    }
    public static PhotoSlideBinding bind(View __view, DataBindingComponent __bindingComponent){
        // Throws a RuntimeException naming the tag it found when the view was not inflated from
        // this layout.
        if (!("layout/view_photo_screen_slide_0".equals(__view.getTag()))){
            throw new RuntimeException("view tag isn't correct on view:" + __view.getTag());
        }
        return new PhotoSlideBinding(__bindingComponent, __view);
    }
}
