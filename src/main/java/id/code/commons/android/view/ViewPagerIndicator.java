/*
 * Shows one small view per page of an attached ViewPager inside a LinearLayout and marks the
 * current page through the views' selected state. setupViewPager hooks a page-change listener and
 * an adapter data-set observer onto the pager. Any adapter change rebuilds every child through
 * updateIndicators, while a page selection only moves the selected flag through selectIndicator.
 * Both paths share currentPosition, the index of the child currently selected. Item size, margins
 * and background come from XML attributes when given, otherwise from 7dp and 3dp defaults, and the
 * layout stays empty until setupViewPager is called, except in the editor preview.
 */
package id.code.commons.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import id.code.commons.android.R;

public class ViewPagerIndicator extends LinearLayout {
    private ViewPager viewPager;

    /**
     * R.drawable.blank acts as a marker meaning no custom background was set, which makes
     * updateIndicators draw its own gray ovals instead.
     */
    private int itemBackground = R.drawable.blank;
    private int itemMarginBottom = 0;
    private int itemMarginRight = 0;
    private int itemMarginLeft = 0;
    private int itemMarginTop = 0;
    private int itemHeight = 0;
    private int itemWidth = 0;

    /**
     * Index of the child currently shown as selected; it is set on every rebuild and on every page
     * selection.
     */
    private int currentPosition;
    /**
     * Rebuilds all indicators from the adapter's current count and the pager's current item
     * whenever the adapter reports a change or an invalidation; it relies on viewPager and its
     * adapter being set, which holds once setupViewPager has registered it.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateIndicators(viewPager.getAdapter().getCount(),
                    viewPager.getCurrentItem());
        }

        @Override
        public void onInvalidated() {
            updateIndicators(viewPager.getAdapter().getCount(),
                    viewPager.getCurrentItem());
        }
    };

    public ViewPagerIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Defaults in pixels for the current screen density, truncated by the int cast: 7dp gives
        // 21px at density 3.0 and 18px at density 2.625 (18.375 cut down).
        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
                super.getContext().getResources().getDisplayMetrics());
        int defaultMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                super.getContext().getResources().getDisplayMetrics());
        // Without attributes, as when built from code, the defaults are used directly and
        // itemBackground keeps its initial blank marker.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
            try {
                itemWidth = a.getDimensionPixelSize(R.styleable.ViewPagerIndicator_itemWidth, defaultSize);
                itemHeight = a.getDimensionPixelSize(R.styleable.ViewPagerIndicator_itemHeight, defaultSize);
                itemMarginTop = a.getDimensionPixelSize(R.styleable.ViewPagerIndicator_itemMarginTop, defaultMargin);
                itemMarginLeft = a.getDimensionPixelSize(R.styleable.ViewPagerIndicator_itemMarginLeft, defaultMargin);
                itemMarginRight = a.getDimensionPixelSize(R.styleable.ViewPagerIndicator_itemMarginRight, defaultMargin);
                itemMarginBottom = a.getDimensionPixelSize(R.styleable.ViewPagerIndicator_itemMarginBottom, defaultMargin);
                itemBackground = a.getResourceId(R.styleable.ViewPagerIndicator_itemBackground, R.drawable.blank);
            } finally {
                // Recycled in finally so the TypedArray is returned even if reading an attribute
                // throws.
                a.recycle();
            }
        } else {
            itemWidth = defaultSize;
            itemHeight = defaultSize;
            itemMarginTop = defaultMargin;
            itemMarginLeft = defaultMargin;
            itemMarginRight = defaultMargin;
            itemMarginBottom = defaultMargin;
        }

        // The layout editor has no pager, so five dots with the first one selected are drawn as a
        // preview.
        if (isInEditMode()) {
            updateIndicators(5, 0);
        }
    }

    /**
     * Detaches from any previous pager before attaching to the new one, so one indicator never
     * listens to two pagers. The new pager and its adapter must be non-null, since both are
     * dereferenced without checks.
     */
    public void setupViewPager(ViewPager viewPager) {
        // Remove observer and listener
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
            if (this.viewPager.getAdapter() != null) {
                // Unregistering is wrapped because the observable throws IllegalStateException
                // when the observer is not registered with this adapter, for example if the
                // adapter was replaced after setup; that case is ignored.
                try {
                    this.viewPager.getAdapter().unregisterDataSetObserver(dataSetObserver);
                } catch (IllegalStateException ignored) {

                }
            }
        }

        // Init the instances
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(pageChangeListener);
        this.viewPager.getAdapter().registerDataSetObserver(dataSetObserver);

        // Render the indicators
        updateIndicators(viewPager.getAdapter().getCount(), this.viewPager.getCurrentItem());
    }

    /**
     * Discards all children and creates count new ones, so a count of zero leaves the layout empty
     * and a selectedPosition outside 0..count-1 leaves no child selected.
     */
    private void updateIndicators(int count, int selectedPosition) {
        this.currentPosition = selectedPosition;
        super.removeAllViews();
        for (int i = 0; i < count; i++) {
            LayoutParams layoutParams =
                    new LayoutParams(itemWidth, itemHeight);
            View view = new View(super.getContext());
            if (itemBackground == R.drawable.blank) {
                // The selected state is added before the empty state set because a
                // StateListDrawable uses the first matching entry and the empty set matches every
                // view.
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{android.R.attr.state_selected},
                        createOvalDrawable(Color.GRAY));
                states.addState(new int[]{},
                        createOvalDrawable(Color.LTGRAY));

                view.setSelected(i == selectedPosition);
                view.setBackground(states);
            } else {
                // A custom background resource has to react to the selected state itself, as a
                // selector does; otherwise the current page is not visibly marked.
                view.setBackgroundResource(itemBackground);
                view.setSelected(i == selectedPosition);
            }
            layoutParams.setMargins(itemMarginLeft, itemMarginTop,
                    itemMarginRight, itemMarginBottom);
            view.setLayoutParams(layoutParams);
            super.addView(view);
        }
    }

    private ShapeDrawable createOvalDrawable(int color) {
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.getPaint().setColor(color);
        drawable.setShape(new OvalShape());
        return drawable;
    }

    /**
     * Moves the selected flag without rebuilding: the child at position is selected and the
     * previously selected child, if different, is cleared. For example going from page 0 to page 2
     * selects child 2 and deselects child 0. position must be an existing child index, because
     * getChildAt returns null otherwise and setSelected would throw.
     */
    private void selectIndicator(int position) {
        View view1 = super.getChildAt(position);
        View view2 = null;
        if (position != currentPosition && currentPosition >= 0) {
            view2 = super.getChildAt(currentPosition);
        }
        view1.setSelected(true);
        if (view2 != null) {
            view2.setSelected(false);
        }
        currentPosition = position;
    }

    /**
     * Only page selection matters for the dots; scroll progress and scroll state changes are
     * ignored.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selectIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

}
