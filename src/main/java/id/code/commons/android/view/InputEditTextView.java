/*
 * Input field whose content is an AppCompatEditText. createAttributes supplies the
 * EditTextAttributes that createContent casts back and uses to configure the edit text, before
 * handing it with an icon to arrangeViews. Text, error, read-only and watcher operations are then
 * delegated to that one edit text.
 */
package id.code.commons.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import id.code.commons.android.R;
import id.code.commons.android.util.ViewUtils;

import java.util.Arrays;

public class InputEditTextView
	extends InputTextView
{

	// Static variables
	// ==================================================================

	private static final int [] sortedInputTypes = new int[] {
		InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
		InputType.TYPE_TEXT_VARIATION_PASSWORD,
		InputType.TYPE_TEXT_FLAG_MULTI_LINE
	};


	// Constructors
	// ==================================================================

	public InputEditTextView(Context context)
	{
		super(context);
	}


	public InputEditTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	public InputEditTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}


	@SuppressWarnings("unused")
	public InputEditTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}


	// Methods
	// ==================================================================

	@Override
	protected void createContent(Context context, LinearLayout parent, StyledAttributes _a)
	{
		EditTextAttributes a = (EditTextAttributes) _a;

		// An IllegalStateException from the widget's key handling is logged and the key reported
		// as handled instead of propagating.
		editText = new AppCompatEditText(context) {


			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event)
			{
				try {
					return super.onKeyUp(keyCode, event);

				} catch(IllegalStateException e) {
					Log.e("onKeyUp", e.getMessage(), e);
					return true;
				}
			}
		};

		// Text variations in the sorted table get TYPE_CLASS_TEXT added, since a variation alone
		// has no input class; e.g. password 0x80 becomes 0x81. The table must stay in ascending
		// order for binarySearch.
		editText.setInputType(
			(Arrays.binarySearch(sortedInputTypes, a.inputType) >= 0) ? a.inputType | InputType.TYPE_CLASS_TEXT : a.inputType);

		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.textSize);
		editText.setBackgroundResource(a.contentBackground);
		editText.setAllCaps(a.contentAllCaps);
		editText.setTextColor(a.textColor);
		editText.setText(a.text);
		editText.setHint(a.hint);
		// Lets the inherited onTouchEvent of this view see each touch, then returns false so the
		// edit text still handles it.
		editText.setOnTouchListener(new View.OnTouchListener() {


			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				InputEditTextView.super.onTouchEvent(event);
				return false;
			}
		});

		// Zero means unset, leaving the default line count and no length filter.
		if(a.textMaxLine != 0) {
			editText.setMaxLines(a.textMaxLine);
		}

		if(a.maxLength != 0) {
			// Replaces any filters the edit text already had.
			editText.setFilters(new InputFilter[] { new LengthFilter(a.maxLength)});
		}

		// Compares the raw attribute value, so it applies only when the input type is exactly the
		// password variation, not when it is combined with other flags.
		if(a.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}

		if(a.hintTextColor != 0) {
			editText.setHintTextColor(a.hintTextColor);
		}

		applyPadding(a, editText);

		arrangeViews(parent, a, editText, createIcon(context, a));
	}


	@Override
	public void removeTextWatcher(TextWatcher watcher)
	{
		editText.removeTextChangedListener(watcher);
	}


	@Override
	public void addTextWatcher(TextWatcher watcher)
	{
		editText.addTextChangedListener(watcher);
	}


	@Override
	protected void clearError()
	{
		// Unless read-only, focuses the field and opens the keyboard so the user can correct it.
		super.clearError();

		if(!isReadOnly()) {
			editText.requestFocus();
			ViewUtils.showKeyboard(editText);
		}
	}


	@Override
	public void setError(String value)
	{
		editText.setError(value);
	}


	@Override
	public void setText(String value)
	{
		try {
			editText.setText(value);
			// Puts the cursor after the new text, e.g. "abc" leaves it at 3 and null at 0;
			// exceptions from either call are dropped.
			editText.setSelection((value == null) ? 0 : value.length());

		} catch(IllegalArgumentException ignored) {
		} catch(IndexOutOfBoundsException ignored){
		}
	}


	@Override
	protected StyledAttributes createAttributes(Context context, AttributeSet attrs)
	{
		return new EditTextAttributes(context, attrs);
	}


	// Properties
	// ==================================================================

	@Override
	public String getError()
	{
		return toStringOrNull(editText.getError());
	}


	@Override
	public String getText()
	{
		return toStringOrNull(editText.getText());
	}


	@Override
	public void setEnabled(boolean enabled)
	{
		// Only the inner edit text changes state; the containing view's own enabled flag is not
		// set.
		editText.setEnabled(enabled);
	}


	@Override
	public boolean isReadOnly()
	{
		// Derived from focusability, which setReadOnly toggles together with touch focus and the
		// cursor.
		return !editText.isFocusable();
	}


	@Override
	public void setReadOnly(boolean value)
	{
		editText.setFocusableInTouchMode(!value);
		editText.setCursorVisible(!value);
		editText.setFocusable(!value);
	}


	public void setTextMaxLength(int maxLength)
	{
		// Replaces every existing input filter, not only an earlier length limit.
		editText.setFilters(new InputFilter[] { new LengthFilter(maxLength) });
	}


	public void setTextMaxLine(int line)
	{
		editText.setMaxLines(line);
	}


	// Variables
	// ==================================================================

	private EditText editText;


	// Nested classes
	// ==================================================================

	protected static class EditTextAttributes
		extends StyledAttributes
	{


		EditTextAttributes(Context context, AttributeSet attrs)
		{
			super(context, attrs);

			// Read after the base attributes, from this class's own styleable; the defaults are
			// TYPE_CLASS_TEXT and 0 (no length limit).
			TypedArray a4 = context.obtainStyledAttributes(attrs, R.styleable.InputEditTextView);

			try {
				inputType = a4.getInteger(R.styleable.InputEditTextView_textInputType, InputType.TYPE_CLASS_TEXT);
				maxLength = a4.getInteger(R.styleable.InputEditTextView_textMaxLength, 0);

			}	finally {
				a4.recycle();
			}
		}


		public int maxLength;
		public int inputType;
	}

}
