package id.code.onta.android.component.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view pager that does not intercept touch events falling inside the child view pagers
 * given by {@link #setChildIds(int...)}, so those children can be swiped themselves.
 */
public class NestedViewPager extends ViewPager {
	/**
	 * Reused on every event so interception allocates nothing.
	 */
	private final Rect hitRect = new Rect();
	private int[] childIds;

	public NestedViewPager(Context context) {
		super(context);
	}

	public NestedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChildIds(int... childIds) {
		this.childIds = childIds;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With no ids set this behaves as a plain ViewPager.
		if (childIds != null && childIds.length > 0) {
			for (int i = 0; i < childIds.length; i++) {
				// Find the child view by its ID and determine whether the touched point is
				// contained in the child view.
				View childView = findViewById(childIds[i]);

				// findViewById can return this view itself, which is skipped; a child without an
				// adapter never blocks interception.
				if (childView != null && childView != this && childView instanceof ViewPager) {
					ViewPager childViewPager = (ViewPager) childView;

					if (childViewPager.getAdapter() != null) {
						int itemCount = childViewPager.getAdapter().getCount();
						int currentItem = childViewPager.getCurrentItem();

						// The child's area is taken into this view's content coordinates, which
						// are the event's shifted by this pager's scroll. Returning false leaves
						// the gesture to the child.
						childView.getDrawingRect(hitRect);
						offsetDescendantRectToMyCoords(childView, hitRect);
						if (hitRect.contains((int) event.getX() + getScrollX(), (int) event.getY() + getScrollY())) {
							return false;
						}
					}
				}
			}
		}

		return super.onInterceptTouchEvent(event);
	}
}
