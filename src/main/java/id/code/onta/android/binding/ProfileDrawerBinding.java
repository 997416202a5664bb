/*
 * Exposes the header views of a drawer profile panel and sets a fixed drawable as the background
 * of a frame layout inside it. The root and that frame are located by their binding tags, which
 * are then cleared; the image and three text views are located through sViewsWithIds. The
 * constructor's invalidateAll sets bit 1, the only bit executeBindings checks. The background is
 * therefore applied on the first pass and again only after another invalidateAll.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;

public class ProfileDrawerBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final CircleImageView profileImage;
    public final LinearLayout root;
    public final TextView nameText;
    public final TextView roleText;
    public final TextView statusText;
    private long dirtyFlags;
    private final FrameLayout profileFrame;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        ProfileDrawerBinding.sViewsWithIds.put(R.id.iv_header_profile, 2);
        ProfileDrawerBinding.sViewsWithIds.put(R.id.tv_header_fullname, 3);
        ProfileDrawerBinding.sViewsWithIds.put(R.id.tv_header_nickname, 4);
        ProfileDrawerBinding.sViewsWithIds.put(R.id.tv_header_last_location, 5);
    }

    public ProfileDrawerBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1L;
        // Six slots: root at 0, the frame at 1, and the four id-mapped views at 2 to 5.
        Object[] bindings = mapBindings(bindingComponent, root, 6, ProfileDrawerBinding.sIncludes, ProfileDrawerBinding.sViewsWithIds);
        this.profileImage = (CircleImageView) bindings[2];
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.profileFrame = (FrameLayout) bindings[1];
        this.profileFrame.setTag(null);
        this.nameText = (TextView) bindings[3];
        // roleText takes slot 5, which sViewsWithIds gives to tv_header_last_location. statusText
        // takes slot 4, from tv_header_nickname.
        this.roleText = (TextView) bindings[5];
        this.statusText = (TextView) bindings[4];
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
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
        // Copying and clearing the flags together under the lock keeps a concurrent invalidateAll
        // from being swallowed.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        if ((dirtyFlags & 0x1L) != 0L) {
            GlideModule.setBackgroundDrawable(this.profileFrame, R.drawable.ic_drawer_profile);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
