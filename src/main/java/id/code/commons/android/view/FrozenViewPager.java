/*
 * ViewPager whose swipe handling can be switched off: both touch entry points defer to the normal
 * pager only while paging is enabled, and key-based paging is always refused.
 */
package id.code.commons.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class FrozenViewPager extends ViewPager
{

	// Constructors
	// ==================================================================

	public FrozenViewPager(Context context)
	{
		super(context);
	}


	public FrozenViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	// Methods
	// ==================================================================

	public void setPagingEnabled(boolean enabled)
	{
		// The flag starts false, so a new pager ignores swipes until this is called with true.
		this.pagingEnabled = enabled;
	}


	// Overriden methods
	// ==================================================================

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// The short-circuit skips the pager's own handling entirely while disabled.
		return pagingEnabled && super.onTouchEvent(ev);
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}


	@Override
	public boolean executeKeyEvent(KeyEvent event)
	{
		// Declines every key event, whatever pagingEnabled says.
		return false;
	}


	// Variables
	// ==================================================================

	private boolean pagingEnabled;
}
