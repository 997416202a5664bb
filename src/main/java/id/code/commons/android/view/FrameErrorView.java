/*
 * Overlay container that switches between a centred progress bar, a centred error panel (optional
 * inflated header, message text and retry button inside a scroll view) and nothing, with a
 * full-size overlay view behind the panel. Each constructor reads styled attributes into one
 * ViewState object. onFinishInflate then builds the children from that state once. The show, hide
 * and loading methods only toggle the visibility of those children, so they need onFinishInflate
 * to have run first. Subclasses adjust the state through onReadAttributes and onViewsBuilt, and
 * retry clicks from the button, the overlay or a command all pass through onClick.
 */
package id.code.commons.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.R;

public class FrameErrorView
	extends FrameLayout
	implements View.OnClickListener, View.OnTouchListener, CommandHandler
{


	// Constructors
	// ==================================================================

	public FrameErrorView(Context context)
	{
		super(context);
		// Built from code, attrs is null, so every state field keeps its Java default (zero or
		// false) instead of the attribute defaults read below.
		readAttributes(context, null);
	}


	public FrameErrorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		readAttributes(context, attrs);
	}


	public FrameErrorView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
	}


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FrameErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		readAttributes(context, attrs);
	}


	// Overridden methods
	// ==================================================================

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// Children are created here rather than in a constructor, so the child views in state are
		// still null before this call.
		buildViews();
	}

	// Methods
	// ==================================================================

	private void readAttributes(Context context, AttributeSet attrs)
	{
		TypedArray a = null;

		// A fresh state object exists even without attributes, so the subclass hook and buildViews
		// always have something to fill.
		state = new ViewState();

		try {
			if(attrs != null) {
				a = context.obtainStyledAttributes(attrs, R.styleable.ErrorView);

				state.headerLayoutRes = a.getResourceId(R.styleable.ErrorView_headerView, 0);
				state.errorVisible = a.getBoolean(R.styleable.ErrorView_errorVisible, true);
				state.titleTextColor = a.getColor(R.styleable.ErrorView_titleTextColor, 0);
				state.titleTextSize = a.getDimensionPixelSize(R.styleable.ErrorView_titleTextSize, 0);
				state.errorTextRes = a.getResourceId(R.styleable.ErrorView_buttonRetryText, R.string.error_unknown);
				state.retryTextColor = a.getColor(R.styleable.ErrorView_buttonRetryTextColor, 0);
				state.retryTextSize = a.getDimensionPixelSize(R.styleable.ErrorView_buttonRetryTextSize, 0);
				state.retryBackgroundRes = a.getResourceId(R.styleable.ErrorView_buttonRetryBackground, R.drawable.blank);
				state.overlayBackgroundRes = a.getResourceId(R.styleable.ErrorView_overlayBackground, R.drawable.blank);
				state.retryMargin = a.getDimensionPixelSize(R.styleable.ErrorView_buttonRetryMargin, 0);
				state.retryMarginLeft = a.getDimensionPixelSize(R.styleable.ErrorView_buttonRetryMarginLeft, 0);
				state.retryMarginTop = a.getDimensionPixelSize(R.styleable.ErrorView_buttonRetryMarginTop, 0);
				state.retryMarginRight = a.getDimensionPixelSize(R.styleable.ErrorView_buttonRetryMarginRight, 0);
				state.retryMarginBottom = a.getDimensionPixelSize(R.styleable.ErrorView_buttonRetryMarginBottom, 0);
			}

			// Also called when attrs is null, and then a is null too, so overrides must check it;
			// the array is recycled right after, so overrides must not keep it.
			onReadAttributes(a, state);

		}	finally {
			if(a != null) {
				a.recycle();
			}
		}
	}

	/**
	 * Hook for subclasses to read their own styled attributes into the shared state; empty here.
	 */
	protected void onReadAttributes(TypedArray a, ViewState state)
	{
	}

	private void buildViews()
	{
		// Keeps the children from being added a second time if this runs again.
		if(viewsBuilt) return;
		viewsBuilt = true;

		state.progressBar = new ProgressBar(super.getContext());
		state.container = new LinearLayout(super.getContext());
		state.scrollView = new ScrollView(super.getContext());
		state.overlay = new View(super.getContext());
		state.titleView = new TextView(super.getContext());
		state.retryButton = new Button(super.getContext());

		// Zero means the attribute was absent, so the widget keeps its theme default; the colour
		// and size checks below follow the same rule.
		if(state.retryTextSize != 0) {
			state.retryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, state.retryTextSize);
		}

		if(state.retryTextColor != 0) {
			state.retryButton.setTextColor(state.retryTextColor);
		}

		// R.drawable.blank is the attribute default and marks "no background set".
		if(state.retryBackgroundRes != R.drawable.blank) {
			state.retryButton.setBackgroundResource(state.retryBackgroundRes);
		}

		if(state.titleTextColor != 0) {
			state.titleView.setTextColor(state.titleTextColor);
		}

		if(state.titleTextSize != 0) {
			state.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, state.titleTextSize);
		}

		// The header is inflated against this frame only to resolve its layout attributes; it is
		// attached to the inner container instead.
		if(state.headerLayoutRes != 0) {
			state.headerView = LayoutInflater.from(super.getContext())
				.inflate(state.headerLayoutRes, this, false);

			// Adding it to the LinearLayout converts its parameters to LinearLayout.LayoutParams,
			// so the cast that follows must come after this call.
			state.container.addView(state.headerView);

			((LinearLayout.LayoutParams) state.headerView.getLayoutParams()).gravity = Gravity.CENTER;
		}

		// Zero resource ids fall back to built-in strings; titleGravity already defaults to CENTER
		// in ViewState, so its fallback matters only if a subclass sets it to zero.
		state.retryButton.setText((state.retryTextRes == 0) ? R.string.retry : state.retryTextRes);
		state.titleView.setText((state.errorTextRes == 0) ? R.string.error_unknown : state.errorTextRes);
		state.titleView.setGravity((state.titleGravity == 0) ? Gravity.CENTER : state.titleGravity);

		state.container.addView(state.titleView);
		state.container.addView(state.retryButton);
		state.container.setOrientation(LinearLayout.VERTICAL);

		state.scrollView.addView(state.container);
		// With attributes the default is visible; without them errorVisible is false and the panel
		// starts hidden.
		state.scrollView.setVisibility(
			(!state.errorVisible) ? View.GONE : View.VISIBLE);

		// The overlay appears only with an error; its clicks go to onClick, so tapping outside the
		// button can also trigger a retry.
		state.overlay.setVisibility(View.GONE);
		state.overlay.setOnClickListener(this);
		state.overlay.setBackgroundResource(state.overlayBackgroundRes);

		// Add order sets drawing order: overlay at the back, panel above it, progress bar on top.
		// The progress bar is never hidden here, so the view starts in the loading state.
		super.addView(state.overlay);
		super.addView(state.scrollView);
		super.addView(state.progressBar);

		// Layout parameters exist only once each view has a parent, which is why they are read
		// after the addView calls.
		LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) state.titleView.getLayoutParams();
		LinearLayout.LayoutParams retryParams = (LinearLayout.LayoutParams) state.retryButton.getLayoutParams();
		LayoutParams progressBarParams = (LayoutParams) state.progressBar.getLayoutParams();
		LayoutParams scrollViewParams = (LayoutParams) state.scrollView.getLayoutParams();
		LayoutParams containerParams = (LayoutParams) state.container.getLayoutParams();
		// This is the same object as containerParams, so the WRAP_CONTENT values set below replace
		// the MATCH_PARENT ones.
		LayoutParams containerLinearParams = (LayoutParams) state.container.getLayoutParams();

		containerParams.width = LayoutParams.MATCH_PARENT;
		containerParams.height = LayoutParams.MATCH_PARENT;

		progressBarParams.width = LayoutParams.WRAP_CONTENT;
		progressBarParams.height = LayoutParams.WRAP_CONTENT;
		progressBarParams.gravity = Gravity.CENTER;

		scrollViewParams.gravity = Gravity.CENTER;
		scrollViewParams.width = LayoutParams.WRAP_CONTENT;
		scrollViewParams.height = LayoutParams.WRAP_CONTENT;

		containerLinearParams.width = LayoutParams.WRAP_CONTENT;
		containerLinearParams.height = LayoutParams.WRAP_CONTENT;
		containerLinearParams.gravity = Gravity.CENTER;

		retryParams.gravity = Gravity.CENTER;
		titleParams.gravity = Gravity.CENTER;

		// A non-zero uniform margin wins over the per-side values; e.g. retryMargin 8px with
		// retryMarginTop 16px gives 8px on every side.
		if(state.retryMargin != 0) {
			retryParams.setMargins(
				state.retryMargin,
				state.retryMargin,
				state.retryMargin,
				state.retryMargin);
		} else {
			retryParams.setMargins(
				state.retryMarginLeft,
				state.retryMarginTop,
				state.retryMarginRight,
				state.retryMarginBottom);
		}

		state.retryButton.setOnClickListener(this);
		super.setOnTouchListener(this);

		// Called once the children exist and have their final layout parameters.
		onViewsBuilt(state);
	}

	protected void onViewsBuilt(ViewState state)
	{
	}

	public void showErrorFromResource(int resId)
	{
		showError(super.getContext().getString(resId));
	}

	/**
	 * Stores the message for getError and switches to the error state: progress hidden, panel and
	 * overlay shown.
	 */
	public void showError(String error)
	{
		errorMessage = error;

		state.titleView.setText(errorMessage);
		state.progressBar.setVisibility(View.GONE);
		state.scrollView.setVisibility(View.VISIBLE);
		state.overlay.setVisibility(View.VISIBLE);
	}

	public void hideAll()
	{
		state.scrollView.setVisibility(View.GONE);
		state.progressBar.setVisibility(View.GONE);
		state.overlay.setVisibility(View.GONE);
	}

	/**
	 * Both branches hide the panel and neither touches the overlay, so leaving the loading state
	 * after showError leaves only the overlay visible.
	 */
	public void setLoading(boolean loading)
	{
		if(loading) {
			state.scrollView.setVisibility(View.GONE);
			state.progressBar.setVisibility(View.VISIBLE);
		} else {
			state.scrollView.setVisibility(View.GONE);
			state.progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Derived from the progress bar's visibility, so it is true right after the views are built.
	 */
	public boolean isLoading()
	{
		return state.progressBar.getVisibility() == View.VISIBLE;
	}

	/**
	 * Follows the overlay, not the panel, so it stays true after setLoading until hideAll runs.
	 */
	public boolean isErrorShown()
	{
		return state.overlay.getVisibility() == View.VISIBLE;
	}

	public void setOnErrorRetryListener(RetryListener retryListener)
	{
		this.retryListener = retryListener;
	}

	/**
	 * Commands go through the same listener and button-visibility checks as clicks.
	 */
	@Override
	public void onCommandExecuted(View sendView)
	{
		onClick(sendView);
	}

	// Properties
	// ==================================================================

	public TextView getTitle()
	{
		return state.titleView;
	}

	public Button getButton()
	{
		return state.retryButton;
	}

	public String getError()
	{
		return errorMessage;
	}

	// Overriden method
	// ==================================================================

	@Override
	public void onClick(View v)
	{
		// Retry fires only with a listener set and the retry button visible; hiding the button
		// through getButton also stops retries from the overlay and commands.
		if(retryListener != null && state.retryButton.getVisibility() == View.VISIBLE) {
			retryListener.onErrorRetry();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Consumes every touch that reaches the frame itself, even with all children hidden, so
		// touches do not fall through to views beneath it.
		return true;
	}

	// Nested classes
	// ==================================================================

	public interface RetryListener
	{
		void onErrorRetry();
	}

	/**
	 * Holds both the attribute values and the child views built from them; the subclass hooks
	 * receive it so they can change either.
	 */
	public static class ViewState
	{

		public ProgressBar progressBar;
		public LinearLayout container;
		public ScrollView scrollView;
		public View overlay;
		public TextView titleView;
		public Button retryButton;
		public View headerView;

		public int headerLayoutRes;
		public int titleTextSize;
		public int titleTextColor;
		public int errorTextRes;
		public int retryTextRes;
		public int retryTextColor;
		public int retryTextSize;
		public int retryBackgroundRes;
		public int overlayBackgroundRes;
		public int retryMargin;
		public int retryMarginTop;
		public int retryMarginLeft;
		public int retryMarginRight;
		public int retryMarginBottom;
		public int titleGravity = Gravity.CENTER;

		public boolean errorVisible;

		protected ViewState()
		{
		}
	}

	// Variables
	// ==================================================================

	private boolean viewsBuilt;

	/**
	 * Null disables retries; onClick reads it on each click.
	 */
	private RetryListener retryListener;
	private ViewState state;

	/**
	 * Last message given to showError; null until one is shown.
	 */
	private String errorMessage;
}
