/*
 * Holds direct references to the views of a booking screen layout and, on its first binding pass,
 * puts a date icon at the end of both the check-in and check-out fields. The constructor looks up
 * every view once through mapBindings, stores the views in fields, then marks the binding dirty.
 * The later executeBindings call consumes that dirty mark and applies the icons. No variable can
 * be set, so after the first pass only another invalidateAll call brings the icons back.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;

public class BookingBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout view ids to slots in the array that mapBindings fills. Slots 0 to 3 are not
     * listed here; they come from tagged views, which is why only those views have their tag
     * cleared below.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.warning_icon, 4);
        sViewsWithIds.put(R.id.tv_warning_booking, 5);
        sViewsWithIds.put(R.id.cv_guest, 6);
        sViewsWithIds.put(R.id.rv_rooms, 7);
        sViewsWithIds.put(R.id.cv_date, 8);
        sViewsWithIds.put(R.id.etChildren, 9);
        sViewsWithIds.put(R.id.etRooms, 10);
        sViewsWithIds.put(R.id.met_adults, 11);
        sViewsWithIds.put(R.id.btnBooking, 12);
    }

    public final Button bookButton;
    public final CardView dateCard;

    public final CardView guestCard;
    private final NestedScrollView scrollView;
    private final CardView warningCard;
    public final MaterialEditText checkInEditText;
    public final MaterialEditText checkOutEditText;
    public final MaterialEditText adultsEditText;
    public final MaterialEditText childrenEditText;
    public final MaterialEditText roomsEditText;
    public final RecyclerView roomList;
    public final TextView warningText;
    public final ImageView iconImage;
    /**
     * Starts at -1 so every bit reads as dirty; the constructor's invalidateAll call replaces it
     * with the single bit 0x1.
     */
    private long dirtyFlags = -1;

    public BookingBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The size 13 must cover the highest slot used, 12, or the casts below would index past
        // the array.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.bookButton = (Button) bindings[12];
        this.dateCard = (CardView) bindings[8];
        this.guestCard = (CardView) bindings[6];
        this.scrollView = (NestedScrollView) bindings[0];
        // Removes the tag that mapBindings used to find this view, so the tag is free again.
        this.scrollView.setTag(null);
        this.warningCard = (CardView) bindings[1];
        this.warningCard.setTag(null);
        this.checkInEditText = (MaterialEditText) bindings[3];
        this.checkInEditText.setTag(null);
        this.checkOutEditText = (MaterialEditText) bindings[2];
        this.checkOutEditText.setTag(null);
        this.adultsEditText = (MaterialEditText) bindings[11];
        this.childrenEditText = (MaterialEditText) bindings[9];
        this.roomsEditText = (MaterialEditText) bindings[10];
        this.roomList = (RecyclerView) bindings[7];
        this.warningText = (TextView) bindings[5];
        this.iconImage = (ImageView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x1 is the only bit this binding uses.
            dirtyFlags = 0x1L;
        }
        // Schedules executeBindings for later instead of running it now.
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

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock, so a bit set while the views are being
        // updated is kept for the next pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1l) != 0) {

            // Runs only while bit 0x1 is set, and here only invalidateAll sets it.
            GlideModule.setEndDrawable(this.checkInEditText, R.drawable.ic_date);
            GlideModule.setEndDrawable(this.checkOutEditText, R.drawable.ic_date);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
