/*
 * Gives typed access to the views of one comment row and applies a single fixed background to the
 * more icon. The constructor collects the views into an index array with mapBindings, then calls
 * invalidateAll so that the first executeBindings pass sets that background. setVariable accepts
 * nothing and onFieldChange observes nothing, so invalidateAll is the only thing that marks this
 * binding dirty.
 */
package id.code.onta.android.binding;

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

public class CommentItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final Barrier commentBarrier;
    public final ImageView moreIcon;
    public final Button replyButton;
    public final CircleImageView profileImage;
    public final View divider;
    public final TextView dateText;
    public final TextView contentText;
    public final TextView nameText;
    private long dirtyFlags;
    private final ConstraintLayout root;

    static {
        sIncludes = null;
        // Maps each layout id to its slot in the bindings array. The root (slot 0) and moreIcon
        // (slot 1) are absent here because they are found by their binding tags, which is why only
        // those two get setTag(null) in the constructor.
        sViewsWithIds = new SparseIntArray();
        CommentItemBinding.sViewsWithIds.put(R.id.divider, 2);
        CommentItemBinding.sViewsWithIds.put(R.id.commentProfile, 3);
        CommentItemBinding.sViewsWithIds.put(R.id.barrier_commentProfile, 4);
        CommentItemBinding.sViewsWithIds.put(R.id.txtName, 5);
        CommentItemBinding.sViewsWithIds.put(R.id.txtMessage, 6);
        CommentItemBinding.sViewsWithIds.put(R.id.btnShowMore, 7);
        CommentItemBinding.sViewsWithIds.put(R.id.tv_date, 8);
    }

    public CommentItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 0 is the number of observed local field slots; this binding observes none.
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1L;
        // Nine slots, 0 through 8, each filled by exactly one of the assignments below.
        Object[] bindings = mapBindings(bindingComponent, root, 9, CommentItemBinding.sIncludes, CommentItemBinding.sViewsWithIds);
        this.commentBarrier = (Barrier) bindings[4];
        this.moreIcon = (ImageView) bindings[1];
        this.moreIcon.setTag(null);
        this.replyButton = (Button) bindings[7];
        this.profileImage = (CircleImageView) bindings[3];
        this.divider = (View) bindings[2];
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.dateText = (TextView) bindings[8];
        this.contentText = (TextView) bindings[6];
        this.nameText = (TextView) bindings[5];
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag executeBindings tests, so setting just this value requests
            // the whole rebind.
            this.dirtyFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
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
    protected void executeBindings() {
        long dirtyFlags = 0L;
        // Flags are copied and cleared under the lock, so a bit set while the pass runs stays for
        // the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        if ((dirtyFlags & 0x1L) != 0L) {
            // Runs on the first pass after construction and again only after another
            // invalidateAll.
            GlideModule.setBackgroundDrawable((View) this.moreIcon, R.drawable.btn_ripple_transparent);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
