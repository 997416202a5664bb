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

						childView.getHitRect(hitRect);

						// getHitRect is in the child's parent coordinates and the event in this
						// view's, so they line up for direct children. Returning false leaves the
						// gesture to the child.
						if (hitRect.contains((int) event.getX(), (int) event.getY())) {
							return false;
						}
					}
				}
			}
		}

		return super.onInterceptTouchEvent(event);
	}
}
