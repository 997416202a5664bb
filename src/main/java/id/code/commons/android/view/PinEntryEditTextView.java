/*
 * PIN entry built from a row of square pin views laid over an EditText whose text is invisible.
 * The EditText takes the keystrokes; its own watcher calls setText, which marks the first n pins
 * selected so their background drawable can show them as filled. A click on this view, the
 * container or any pin focuses the EditText and opens the keyboard, and the pins' hovered state
 * follows that focus. The attributes are read in init before any view is built, because pinCount
 * sizes the pin array and the length filter. validate accepts only non-blank text of at least
 * pinCount characters after trimming.
 */
package id.code.commons.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.InverseBindingListener;
import android.databinding.adapters.ListenerUtil;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.code.commons.android.R;
import id.code.commons.android.util.StringUtils;
import id.code.commons.android.util.ViewUtils;

public class PinEntryEditTextView extends RelativeLayout implements ValidatedField {

    /**
     * Holds the real value; every text, error and watcher method delegates to it.
     */
    private EditText editText;
    private int pinCount;
    private int pinSpacing;
    private int pinBackground;
    private int pinSize;

    private String emptyErrorMessage;
    private String lengthErrorMessage;

    /**
     * One view per digit, left to right, so index i is filled when the text has more than i
     * characters.
     */
    private View[] pinViews;

    public PinEntryEditTextView(Context context) {
        super(context);
        init(context, null);
    }

    public PinEntryEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PinEntryEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attributes) {
        // This must run first, because pinCount, pinSize, pinSpacing and pinBackground are all
        // used below.
        readAttributes(context, attributes);

        pinViews = new View[pinCount];

        // layout pins
        LinearLayout pinContainer = new LinearLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        pinContainer.setOnClickListener(clickListener);
        // -1 is RelativeLayout.TRUE, which centres the pin row in this view.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        pinContainer.setLayoutParams(layoutParams);

        for (int i = 0; i < pinCount; i++) {
            TextView pinView = new TextView(context);

            LinearLayout.LayoutParams pinLayoutParams = new LinearLayout.LayoutParams(
                    pinSize,
                    pinSize);

            // Every pin except the last gets an end margin of pinSpacing. Example: 4 pins of 40dp
            // with 2dp spacing give margins on pins 0 to 2 and a row 166dp wide.
            int margin = pinCount > 1 && i < pinCount - 1 ? pinSpacing : 0;
            pinLayoutParams.setMarginEnd(margin);
            pinView.setBackgroundResource(pinBackground);
            pinView.setOnClickListener(clickListener);
            pinView.setLayoutParams(pinLayoutParams);
            pinContainer.addView(pinView);
            pinView.setClickable(true);

            pinViews[i] = pinView;
        }

        // The EditText spans the full width at pin height. It is added before the pin row, so the
        // row is drawn over it.
        RelativeLayout.LayoutParams editTextLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                pinSize);

        editText = new EditText(context);
        // Transparent text, a hidden cursor and no background leave only the pins visible. The
        // length filter stops input beyond pinCount characters.
        editText.setTextColor(ContextCompat.getColor(context, android.R.color.transparent));
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pinCount)});
        editText.setOnFocusChangeListener(focusListener);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.addTextChangedListener(textWatcher);
        editText.setLayoutParams(editTextLayoutParams);
        editText.setCursorVisible(false);
        editText.setBackground(null);

        // The listener fields are assigned by the field initializers, which run before the
        // constructor body calls init, so they are not null here.
        super.setOnClickListener(clickListener);
        super.addView(editText);
        super.addView(pinContainer);

    }

    /**
     * First marks pins selected for indexes below the new length, changing only those whose state
     * differs. Example: with 4 pins, "12" selects pins 0 and 1 and clears 2 and 3.
     */
    public void setText(String text) {
        int newLength = text == null ? 0 : text.length();

        for (int i = 0; i < pinCount; i++) {
            View pinView = pinViews[i];
            boolean newSelected = i < newLength;
            if (pinView.isSelected() != newSelected) {
                pinView.setSelected(newSelected);
            }
        }

        // The EditText is written only when its content differs, which keeps the internal watcher
        // from looping.
        if (!editText.getText().toString().equals(text)) {
            // Longer text is cut to pinCount characters, and the cursor is clamped to the length
            // actually stored. Example: "123456" with 4 pins stores "1234" with the cursor at 4.
            String textToSet = newLength >= pinCount && text != null ? text.substring(0, pinCount) : text;
            editText.setText(textToSet);
            editText.setSelection(Math.min(newLength, editText.getText().length()));
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher removes itself before calling setText, because setText may change the
            // EditText and would otherwise call this method again; it is re-added afterwards.
            editText.removeTextChangedListener(this);
            setText(s.toString());
            editText.addTextChangedListener(this);
        }
    };

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            updateFocus(true);
        }
    };

    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            updateFocus(hasFocus);
        }
    };

    /**
     * Only gaining focus requests focus and shows the keyboard. Both cases set the pins' hovered
     * state, so the drawables can show whether the field is active.
     */
    private void updateFocus(boolean hasFocus) {
        if (hasFocus) {
            editText.requestFocus();
            ViewUtils.showKeyboard(editText);
        }

        int length = pinViews.length;
        for (int i = 0; i < length; i++) {
            View pinView = pinViews[i];
            pinView.setHovered(hasFocus);
        }
    }

    @Override
    public boolean validate(boolean forceUpdateErrorMessage) {
        if (StringUtils.isBlank(getText())) {
            if (forceUpdateErrorMessage) {
                setError(emptyErrorMessage);
            }
            return false;
        }

        // The length filter already caps the maximum, so only short entries fail here. Example: 4
        // pins and "12" give lengthErrorMessage.
        if (getText().trim().length() < pinCount) {
            if (forceUpdateErrorMessage) {
                setError(lengthErrorMessage);
            }
            return false;
        }

        return true;
    }

    private void readAttributes(Context context, AttributeSet attributes) {
        TypedArray array = context.obtainStyledAttributes(attributes, R.styleable.PinEntryEditTextView);
        try {
            // Defaults: 4 pins, 40dp pin size, 2dp spacing and the blank drawable as the pin
            // background; the error messages stay null when absent.
            pinCount = array.getInteger(R.styleable.PinEntryEditTextView_pinCount, 4);
            emptyErrorMessage = array.getString(R.styleable.PinEntryEditTextView_pinEmptyErrorMessage);
            pinBackground = array.getResourceId(R.styleable.PinEntryEditTextView_pinBackground, R.drawable.blank);
            lengthErrorMessage = array.getString(R.styleable.PinEntryEditTextView_pinLengthInvalidErrorMessage);
            pinSize = array.getDimensionPixelSize(R.styleable.PinEntryEditTextView_pinSize, ViewUtils.dpToPx(context, 40));
            pinSpacing = array.getDimensionPixelSize(R.styleable.PinEntryEditTextView_pinSpacing, ViewUtils.dpToPx(context, 2));
        } finally {
            array.recycle();
        }
    }

    @Override
    public String getText() {
        return toStringOrNull(editText.getText());
    }

    @Override
    public String getError() {
        return toStringOrNull(editText.getError());
    }

    public void setError(String error) {
        editText.setError(error);
    }

    public void setText(int text) {
        setText(super.getContext().getString(text));
    }

    @Override
    public void setError(int error) {
        setError(super.getContext().getString(error));
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    public void removeTextWatcher(TextWatcher textWatcher) {
        editText.removeTextChangedListener(textWatcher);
    }

    protected String toStringOrNull(CharSequence text) {
        return text == null ? null : text.toString();
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        // Clearing focus on this view calls the focus listener directly with false, so the pins
        // lose their hovered state.
        focusListener.onFocusChange(editText, false);
    }

    @Override
    public void setReadOnly(boolean readOnly) {
    }

    public void setRequired(boolean required) {
    }

    @Override
    public boolean isRequired() {
        return true;
    }

    @Override
    public void setIconVisible(boolean visible) {
    }

    /**
     * Writes only when the bound value differs from the current text, so a value that returns from
     * the inverse binding does not loop.
     */
    public static void setTextBinding(PinEntryEditTextView view, String result) {
        if (!view.getText().equals(result)) {
            view.setText(result);
        }
    }

    /**
     * Unlike InputTextView's version, this watcher forwards every afterTextChanged call without
     * comparing old and new text. trackListener replaces any earlier watcher stored under the
     * R.id.textWatcher tag, so at most one stays attached.
     */
    public static void setTextWatcher(PinEntryEditTextView view, final TextViewBindingAdapter.AfterTextChanged inverseBinding, final InverseBindingListener listener) {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != inverseBinding) {
                    inverseBinding.afterTextChanged(s);
                }

                if (null != listener) {
                    listener.onChange();
                }
            }
        };

        TextWatcher oldTextWatcher = ListenerUtil.trackListener(view, textWatcher, R.id.textWatcher);
        if (oldTextWatcher != null) {
            view.removeTextWatcher(oldTextWatcher);
        }

        view.addTextWatcher(textWatcher);
    }
}
