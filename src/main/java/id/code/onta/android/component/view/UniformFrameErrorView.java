/*
 * Gives the shared error view a fixed look: onReadAttributes fills the view state from app
 * resources instead of the typed array, and onViewsBuilt pads the container once its views exist.
 */
package id.code.onta.android.component.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import id.code.commons.android.view.FrameErrorView;
import id.code.onta.android.R;

public class UniformFrameErrorView extends FrameErrorView
{
	public UniformFrameErrorView(Context context) {
		super(context);
	}

	public UniformFrameErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UniformFrameErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public UniformFrameErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onReadAttributes(TypedArray typedArray, ViewState state) {
		Resources r = super.getContext().getResources();

		// These values are set whatever the typed array holds, so XML attributes do not change
		// them. Colors are resolved to color ints and sizes to pixel values, while the header
		// layout, button background and overlay stay resource ids.
		state.headerLayoutRes = R.layout.view_error_header;
		state.retryBackgroundRes = R.drawable.btn_primary_rounded;
		state.overlayBackgroundRes = R.color.colorPrimary90;
		state.retryMarginTop = r.getDimensionPixelSize(R.dimen.marginStandard);
		state.retryTextSize = r.getDimensionPixelSize(R.dimen.textSizeStandard);
		state.retryTextColor = ContextCompat.getColor(super.getContext(), R.color.white);
		state.titleTextColor = ContextCompat.getColor(super.getContext(), R.color.white);
		state.titleTextSize = r.getDimensionPixelSize(R.dimen.textSizeStandard);
	}


	@Override
	protected void onViewsBuilt(ViewState state) {
		Resources r = super.getContext().getResources();
		int standardDimen = r.getDimensionPixelSize(R.dimen.marginStandard);
		// Equal padding on all four sides, using the same standard margin as the retry button's
		// top margin.
		state.container.setPadding(standardDimen, standardDimen, standardDimen, standardDimen);
	}
}
