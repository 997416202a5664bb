/*
 * Binds a comment-reply row that has no variables and no observed fields. Its only work is to give
 * the background image and the avatar fixed drawables on each full rebind. The constructor maps
 * nine views into final fields and calls invalidateAll, so the first executeBindings pass sets the
 * drawables. setVariable and onFieldChange return false for every input, so only invalidateAll
 * leads to a pass that changes any view.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.Barrier;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;

public class CommentReplyBinding extends ViewDataBinding {
    
    public final CircleImageView avatar;
    public final ImageView imageBackground;
    public final Barrier barrier;
    public final TextView firstText;
    public final TextView secondText;
    public final TextView thirdText;
    public final Button button;
    public final View divider;
    private final ConstraintLayout rootLayout;
    private static final SparseIntArray sViewsWithIds;
    static{
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.divider_comment_reply, 3);
        sViewsWithIds.put(R.id.barrier_commentProfile_comment_reply, 4);
        sViewsWithIds.put(R.id.txt_username, 5);
        sViewsWithIds.put(R.id.txt_title, 6);
        sViewsWithIds.put(R.id.button, 7);
        sViewsWithIds.put(R.id.txt_comment, 8);
    }
    private static final IncludedLayouts sIncludes = null;
    private long dirtyFlags;
    public CommentReplyBinding(DataBindingComponent __bindingComponent, View __view) {
        // Zero observable slots, since this layout binds no model.
        super(__bindingComponent, __view, 0);
        // -1L is replaced at once by invalidateAll, which leaves only bit 0x1, the bit
        // executeBindings checks.
        this.dirtyFlags = -1L;
        // Indices 0, 1 and 2 come from binding tags and have those tags cleared below. Indices 3
        // to 8 are found by id through sViewsWithIds and keep their tags.
        final Object[] __bindingComponentCommentReply = mapBindings(__bindingComponent, __view, 9, sIncludes, sViewsWithIds);
        this.barrier = (Barrier) __bindingComponentCommentReply[4];
        this.imageBackground = (ImageView) __bindingComponentCommentReply[2];
        this.imageBackground.setTag(null);
        this.button = (Button) __bindingComponentCommentReply[7];
        this.avatar = (CircleImageView) __bindingComponentCommentReply[1];
        this.avatar.setTag(null);
        this.divider = (View) __bindingComponentCommentReply[3];
        this.rootLayout = (ConstraintLayout) __bindingComponentCommentReply[0];
        this.rootLayout.setTag(null);
        this.firstText = (TextView) __bindingComponentCommentReply[8];
        this.secondText = (TextView) __bindingComponentCommentReply[6];
        this.thirdText = (TextView) __bindingComponentCommentReply[5];
        setRootTag(__view);
        invalidateAll();
    }

    
    public void invalidateAll(){
        synchronized (this) {
            // Bit 0x1 is the only flag this class sets or tests.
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
        // No variable id is accepted, so setting any variable returns false and changes nothing.
        return false;
    }

    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId){
        return false;
    }

    
    @Override
    protected void executeBindings(){
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a invalidateAll during binding
            // sets a fresh bit and schedules another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0x0L;
        }
        
        // Runs only after invalidateAll, so the drawables are set once per full rebind.
        if ((dirtyFlags & 0x1L)!= 0){
            // Both drawables go through GlideModule.setBackgroundDrawable: the ripple behind the
            // background image and the account icon behind the avatar.
            GlideModule.setBackgroundDrawable((View) this.imageBackground, R.drawable.btn_ripple_transparent);
            GlideModule.setBackgroundDrawable((View) this.avatar, R.drawable.ic_account);
        }
    }
}
