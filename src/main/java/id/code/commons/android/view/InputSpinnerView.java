/*
 * Input field whose content is an AppCompatSpinner, with a small progress bar and a focusable
 * TextView appended after it to carry the error indicator. Selection events are forwarded to an
 * optional listener and clear the error. validate treats positions below a configured start as
 * invalid and reports this through the error view, and clearError opens the dropdown so the user
 * can pick again.
 */
package id.code.commons.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import id.code.commons.android.R;

public class InputSpinnerView
	extends InputTextView
{

	// Constructors
	// ==================================================================

	public InputSpinnerView(Context context)
	{
		super(context);
	}


	public InputSpinnerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	public InputSpinnerView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}


	@SuppressWarnings("unused")
	public InputSpinnerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}


	// Methods
	// ==================================================================

	@Override
	protected void createContent(Context context, LinearLayout parent, StyledAttributes _a)
	{
		SpinnerAttributes a = (SpinnerAttributes) _a;

		spinner = new AppCompatSpinner(context);

		// R.drawable.blank marks an absent attribute, so the spinner keeps its default background
		// and popup background.
		if(a.contentBackground != R.drawable.blank) {
			spinner.setBackgroundResource(a.contentBackground);
		}

		if(a.popupBackgroundRes != R.drawable.blank) {
			spinner.setPopupBackgroundResource(a.popupBackgroundRes);
		}

		// Forward touches to this view as well, without consuming them
		spinner.setOnTouchListener(new View.OnTouchListener() {


			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				InputSpinnerView.super.onTouchEvent(event);
				return false;
			}
		});

		// Focusable text view that carries the error indicator
		errorView = new TextView(context);
		errorView.setFocusableInTouchMode(true);
		errorView.setFocusable(true);

		@SuppressWarnings("deprecation")
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		// progressVisible defaults to true, so the bar shows unless the attribute turns it off.
		progressBar.setVisibility((a.progressVisible) ? View.VISIBLE : View.GONE);
		progressBar.setLayoutParams(params);

		applyPadding(a, spinner);

		arrangeViews(parent, a, spinner, createIcon(context, a));

		// Appended after arrangeViews has placed the spinner and icon, so the progress bar and
		// error view come last in the parent.
		parent.addView(progressBar);
		parent.addView(errorView);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if(itemSelectedListener != null) {
					// Passes this input view, not the selected item's view, as the view argument.
					itemSelectedListener.onItemSelected(parent, InputSpinnerView.this, position, id);
				}

				// Each selection clears the error; setError also requests focus, so focus moves to
				// the error view on every selection.
				InputSpinnerView.this.setError(null);
			}


			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				if(itemSelectedListener != null) {
					itemSelectedListener.onNothingSelected(parent);
				}

				InputSpinnerView.this.setError(null);
			}
		});
	}


	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener)
	{
		// The inner listener reads this field at event time, so it can be set before or after the
		// content is built.
		itemSelectedListener = listener;
	}


	public void setAdapter(SpinnerAdapter adapter)
	{
		spinner.setAdapter(adapter);
	}


	public void setSelection(int position)
	{
		spinner.setSelection(position);
	}


	// Properties
	// ==================================================================

	public AppCompatSpinner getSpinner()
	{
		return spinner;
	}


	@Override
	public boolean isReadOnly()
	{
		// Read-only is tracked through clickability, which setReadOnly toggles.
		return !spinner.isClickable();
	}


	@Override
	public void setEnabled(boolean enabled)
	{
		spinner.setEnabled(enabled);
	}


	@Override
	public void setReadOnly(boolean value)
	{
		spinner.setClickable(!value);
	}


	@Override
	public void setError(String value)
	{
		// A null value clears the indicator; focus is requested in both cases.
		errorView.setError(value);
		errorView.requestFocus();
	}


	@Override
	protected StyledAttributes createAttributes(Context context, AttributeSet attrs)
	{
		return new SpinnerAttributes(context, attrs);
	}


	@Override
	public String getError()
	{
		return toStringOrNull(errorView.getError());
	}


	@Override
	protected void clearError()
	{
		super.clearError();

		// Opens the dropdown only when the spinner accepts clicks and is enabled.
		if(!isReadOnly() && spinner.isEnabled()) {
			spinner.performClick();
		}
	}


	@Override
	public boolean validate(boolean showError)
	{
		SpinnerAttributes a = (SpinnerAttributes) super.getStyledAttributes();

		// Positions below minValidPosition are invalid. E.g. with minValidPosition 1 and a
		// placeholder at 0, selecting 0 fails; an empty spinner reports -1 and fails even with the
		// default 0. With no configured message, setError gets null and no error is shown.
		if(getSelectedItemPosition() < a.minValidPosition) {
			if(showError) {
				setError(a.invalidPositionError);
			}
			return false;
		}

		return true;
	}


	/**
	 * Changes the shared attributes object, so it affects every later validate call.
	 */
	public void setInvalidSelectedPositionErrorMessage(String errorMessage)
	{
		((SpinnerAttributes) super.getStyledAttributes()).invalidPositionError = errorMessage;
	}


	public int getSelectedItemPosition()
	{
		return spinner.getSelectedItemPosition();
	}


	public SpinnerAdapter getAdapter()
	{
		return spinner.getAdapter();
	}


	// Variables
	// ==================================================================

	private AppCompatSpinner spinner;
	private ProgressBar progressBar;
	private TextView errorView;

	private AdapterView.OnItemSelectedListener itemSelectedListener;


	// Nested classes
	// ==================================================================

	protected static class SpinnerAttributes
		extends StyledAttributes
	{


		SpinnerAttributes(Context context, AttributeSet attrs)
		{
			super(context, attrs);

			TypedArray a3 = context.obtainStyledAttributes(attrs, R.styleable.InputSpinnerView);

			try {
				// Defaults: progress bar visible, no popup background, every position valid from
				// 0, and a null error message when the attribute is absent.
				progressVisible = a3.getBoolean(R.styleable.InputSpinnerView_progressBarVisible, true);
				popupBackgroundRes = a3.getResourceId(R.styleable.InputSpinnerView_popupBackground, R.drawable.blank);
				minValidPosition = a3.getInteger(R.styleable.InputSpinnerView_validSelectedPositionStart, 0);
				invalidPositionError = a3.getString(R.styleable.InputSpinnerView_errorMessageInvalidSelectedPosition);

			}	finally {
				a3.recycle();
			}
		}


		public int popupBackgroundRes;
		public int minValidPosition;
		public boolean progressVisible;
		public String invalidPositionError;
	}

}
