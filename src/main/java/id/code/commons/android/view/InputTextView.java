/*
 * Builds a vertical input field: a label, a horizontal row holding a text view and an optional
 * icon, and an optional divider. Sizes, colours, text and validation rules are read once from XML
 * attributes into a StyledAttributes object, which buildLayout consults while the views are
 * created. The creation hooks also set the label, input and icon fields that the accessors use
 * afterwards, and most text and error methods do nothing while input is null. validate first
 * checks for blank text and then checks the trimmed length against the minimum. The static
 * setTextBinding and setTextWatcher helpers connect the field to two-way data binding through text
 * watchers on the inner input.
 */
package id.code.commons.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.InverseBindingListener;
import android.databinding.adapters.ListenerUtil;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.code.commons.android.R;
import id.code.commons.android.util.StringUtils;

/**
 * A labelled text input with an optional icon, an optional divider and validation.
 */
public class InputTextView extends LinearLayout implements ValidatedField {

    /**
     * Set once in buildLayout from the XML attributes. It also holds the validation settings
     * (required flag, minimum length, error messages), which the public setters change later and
     * validate reads on each call.
     */
    private StyledAttributes styles;

    /**
     * Assigned inside createLabel, so a subclass that overrides createLabel without calling super
     * leaves this null for setLabel and getLabelView.
     */
    private TextView label;

    /**
     * The inner text view that holds the value; text, errors, focus and text watchers all go
     * through it. It is assigned in createContent.
     */
    private TextView input;

    /**
     * Assigned in createIcon whether or not an icon resource is set, so setIconVisible always has
     * a view to act on, even one that arrangeViews never adds.
     */
    private View icon;

    /**
     * Within this class it is read only by iconClickListener, where it stops icon taps from
     * becoming clicks on the whole field.
     */
    private boolean readOnly;

    /**
     * Sends an icon tap on to this view's performClick, which clears the error first, but only
     * while the field is enabled and not read-only.
     */
    private View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isEnabled() && !isReadOnly()) {
                performClick();
            }
        }
    };

    // standard constructors
    public InputTextView(Context context) {
        super(context);
        init(context, null);
    }

    public InputTextView(Context context, AttributeSet attributes) {
        super(context, attributes);
        init(context, attributes);
    }

    public InputTextView(Context context, AttributeSet attributes, int style) {
        super(context, attributes, style);
        init(context, attributes);
    }

    public InputTextView(Context context, AttributeSet attributes, int defStyleAttr, int defStyleRes) {
        super(context, attributes, defStyleAttr, defStyleRes);
        init(context, attributes);
    }

    private void init(Context context, AttributeSet attributes) {
        // Vertical orientation stacks the label, the input row and the divider in the order
        // buildLayout adds them; clickable makes performClick deliver clicks from the icon.
        super.setOrientation(VERTICAL);
        super.setClickable(true);
        buildLayout(context, attributes);
    }

    protected void buildLayout(Context context, AttributeSet attributes) {
        // The attributes must be read first, because every create hook below takes its sizes and
        // colours from styles.
        styles = createAttributes(context, attributes);

        // Default LinearLayout orientation is horizontal, so the icon and the input sit side by
        // side in this row.
        LinearLayout layout = new LinearLayout(context);

        View labelContainer = createLabel(context, styles);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-zero containerMargin overrides the four per-side values. The label gets the top
        // and sides as padding, and the row gets the sides and bottom as margins, so together they
        // frame the field. Example: containerMargin 16px gives label padding 16,0 at the bottom
        // and row margins 16,0,16,16.
        if (styles.containerMargin != 0) {
            labelContainer.setPadding(styles.containerMargin, styles.containerMargin, styles.containerMargin, 0);
            layoutParams.setMargins(styles.containerMargin, 0, styles.containerMargin, styles.containerMargin);
        } else {
            labelContainer.setPadding(styles.containerMarginLeft, styles.containerMarginTop, styles.containerMarginRight, 0);
            layoutParams.setMargins(styles.containerMarginLeft, 0, styles.containerMarginRight, styles.containerMarginBottom);
        }

        layout.setLayoutParams(layoutParams);

        // add text input
        createContent(context, layout, styles);

        // Order of addition sets the visual order: label first, then the input row, then the
        // divider if there is one.
        super.addView(labelContainer);
        super.addView(layout);

        // add divider
        if (styles.dividerVisible) {
            View divider = createDivider(context, styles);
            super.addView(divider);
        }

        // hide label if label invisible
        if (!styles.labelVisible) {
            // The label is hidden after it has been added, so it takes no space but still exists
            // for setLabel to update.
            labelContainer.setVisibility(GONE);
        }
    }

    protected View createLabel(Context context, StyledAttributes styles) {
        label = new TextView(context);

        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(layoutParams);

        // The size is in raw pixels because StyledAttributes stores pixel values from
        // getDimensionPixelSize.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, styles.labelTextSize);
        label.setTextColor(styles.labelTextColor);
        label.setAllCaps(styles.labelAllCaps);
        label.setText(styles.labelText);

        // Passing the current typeface keeps its family and only adds the bold style.
        if (styles.labelTextBold) {
            label.setTypeface(label.getTypeface(), Typeface.BOLD);
        }

        return label;
    }

    /**
     * Creates the input, pads it, creates the icon and places both in the row. Each step after the
     * input is a separate protected hook, so a subclass can replace one of them.
     */
    protected void createContent(Context context, LinearLayout layout, StyledAttributes styles) {
        input = new TextView(context);
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, styles.textSize);
        input.setBackgroundResource(styles.contentBackground);
        input.setFocusableInTouchMode(true);
        input.setAllCaps(styles.contentAllCaps);
        input.setTextColor(styles.textColor);
        input.setHint(styles.hint);
        input.setFocusable(true);
        input.setText(styles.text);

        // Zero is the default that StyledAttributes uses when no hint colour is given, so the
        // platform hint colour stays unless a non-zero colour is supplied. A zero textMaxLine
        // likewise leaves the line limit unset.
        if (styles.hintTextColor != 0) {
            input.setHintTextColor(styles.hintTextColor);
        }

        if (styles.textMaxLine != 0) {
            input.setMaxLines(styles.textMaxLine);
        }

        applyPadding(styles, input);
        View icon = createIcon(context, styles);
        arrangeViews(layout, styles, input, icon);
    }

    /**
     * Returns a new bare View when no icon resource is set. It gets its size, background and click
     * handling only when a real resource is given, and arrangeViews then skips it.
     */
    protected View createIcon(Context context, StyledAttributes styles) {
        icon = new View(context);

        // R.drawable.blank marks that no icon is set
        if (styles.iconResId != R.drawable.blank) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(styles.iconSize, styles.iconSize);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;

            icon.setOnClickListener(iconClickListener);
            icon.setBackgroundResource(styles.iconResId);
            icon.setLayoutParams(layoutParams);
            icon.setClickable(true);
        }

        return icon;
    }

    protected void applyPadding(StyledAttributes styles, View input) {
        // The same override rule as the container: a non-zero contentMargin replaces all four
        // per-side paddings.
        if (styles.contentMargin != 0) {
            input.setPadding(styles.contentMargin, styles.contentMargin, styles.contentMargin, styles.contentMargin);
        } else {
            input.setPadding(styles.contentMarginLeft, styles.contentMarginTop, styles.contentMarginRight, styles.contentMarginBottom);
        }

        // A width of zero with weight 1 makes the input take all the row width that the fixed-size
        // icon leaves free.
        input.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    protected void arrangeViews(LinearLayout layout, StyledAttributes styles, View input, View icon) {
        if (styles.iconResId != R.drawable.blank && icon != null) {
            // iconPosition 0 puts the icon before the input; any other value puts it after.
            if (styles.iconPosition == 0) {
                layout.addView(icon);
                layout.addView(input);
            } else {
                layout.addView(input);
                layout.addView(icon);
            }
        } else {
            layout.addView(input);
        }
    }

    protected View createDivider(Context context, StyledAttributes styles) {
        View divider = new View(context);
        // Full width, and a height of dividerSize pixels (1dp by default).
        divider.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                styles.dividerSize));
        divider.setBackgroundColor(styles.dividerColor);
        return divider;
    }

    /**
     * Factory hook called first in buildLayout, so a subclass can return its own StyledAttributes
     * with extra values.
     */
    protected StyledAttributes createAttributes(Context context, AttributeSet attributes) {
        return new StyledAttributes(context, attributes);
    }

    /**
     * Clears the error message.
     */
    protected void clearError() {
        // This goes through setError, which also requests focus on the input, so clearing the
        // error moves the focus as well.
        setError(null);
    }

    /**
     * @return error message of the input, or null
     */
    @Override
    public String getError() {
        // Null when the input has not been built or it reports no error.
        return input == null ? null : toStringOrNull(input.getError());
    }

    @Override
    public void setError(int error) {
        // The id is resolved through the context's resources; an unknown id makes getString throw
        // Resources.NotFoundException.
        setError(super.getContext().getString(error));
    }

    /**
     * Sets the error message on the input and moves the focus to it.
     *
     * @param error error message to set, or null to clear it
     */
    public void setError(String error) {
        if (input != null) {
            input.setError(error);
            // Focus is requested even when error is null, so clearError and performClick also
            // focus the input.
            input.requestFocus();
        }
    }

    /**
     * @return text of the input, or null
     */
    @Override
    public String getText() {
        return input == null ? null : toStringOrNull(input.getText());
    }

    public void setText(int text) {
        setText(super.getContext().getString(text));
    }

    public void setText(String text) {
        if (input != null) {
            input.setText(text);
        }
    }

    public void setLabel(int label) {
        setLabel(super.getContext().getString(label));
    }

    public void setLabel(String label) {
        this.label.setText(label);
    }

    protected String toStringOrNull(CharSequence text) {
        return text == null ? null : text.toString();
    }

    protected TextView getLabelView() {
        return label;
    }

    /**
     * Removes a text watcher from the underlying input.
     */
    public void removeTextWatcher(TextWatcher textWatcher) {
        if (input != null) {
            input.removeTextChangedListener(textWatcher);
        }
    }

    /**
     * Adds a text watcher to the underlying input.
     */
    public void addTextWatcher(TextWatcher textWatcher) {
        if (input != null) {
            input.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Sets the error message shown when the text is shorter than the minimum length.
     */
    public void setTextLengthInvalidErrorMessage(String textLengthInvalidErrorMessage) {
        // Takes effect on the next validate call that updates error messages; the message is not
        // shown here.
        styles.minLengthErrorMessage = textLengthInvalidErrorMessage;
    }

    /**
     * Sets the error message shown when the text is empty.
     */
    public void setTextEmptyErrorMessage(String textEmptyErrorMessage) {
        styles.emptyErrorMessage = textEmptyErrorMessage;
    }

    /**
     * @param minLength Sets the minimum length of the text (trimmed) required for validation
     */
    public void setTextMinLength(int minLength) {
        styles.textMinLength = minLength;
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Stored in styles, and isRequired reads it back from there.
     */
    public void setRequired(boolean required) {
        styles.required = required;
    }

    @Override
    public boolean isRequired() {
        return styles.required;
    }

    @Override
    public void setIconVisible(boolean visible) {
        // The icon is normally non-null after construction, although it may not be attached to the
        // row.
        if (icon != null) {
            icon.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    protected StyledAttributes getStyledAttributes() {
        return styles;
    }

    @Override
    public boolean validate(boolean forceUpdateErrorMessage) {
        // The blank check comes first, so empty text reports emptyErrorMessage instead of the
        // length message. When forceUpdateErrorMessage is false, only the result is computed and
        // any error already shown is left as it is.
        if (StringUtils.isBlank(getText())) {
            if (forceUpdateErrorMessage) {
                setError(styles.emptyErrorMessage);
            }
            return false;
        }

        // Length is counted after trimming. Example: textMinLength 3 and text "  ab " trim to
        // "ab", which has length 2, so the field is invalid and shows minLengthErrorMessage. With
        // the default minimum of 0, any non-blank text passes.
        if (getText().trim().length() < styles.textMinLength) {
            if (forceUpdateErrorMessage) {
                setError(styles.minLengthErrorMessage);
            }
            return false;
        }

        return true;
    }

    /**
     * Clears the error before handling the click.
     */
    @Override
    public boolean performClick() {
        // The error is cleared before the click listeners run, so they never see a stale error on
        // the input.
        clearError();
        return super.performClick();
    }

    /**
     * Data-binding setter. It writes only when the text differs from the current value, so a value
     * that returns from the inverse binding does not fire the watchers again and loop.
     */
    public static void setTextBinding(InputTextView view, String result) {
        if (!view.getText().equals(result)) {
            view.setText(result);
        }
    }

    /**
     * Builds a watcher that notifies the inverse binding and the listener only when the text
     * actually changes. trackListener stores it under the R.id.textWatcher tag and returns any
     * watcher stored there before; that one is removed, so calling this repeatedly leaves at most
     * one such watcher on the input.
     */
    public static void setTextWatcher(InputTextView view, final TextViewBindingAdapter.AfterTextChanged inverseBinding, final InverseBindingListener listener) {
        TextWatcher textWatcher = new TextWatcher() {
            private String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot of the text before the edit; null is stored as the empty string, so the
                // comparison in afterTextChanged never meets null.
                previousText = s == null ? "" : s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newText = s == null ? "" : s.toString();
                // Edits that leave the same content are dropped. Example: replacing "abc" with
                // "abc" matches the snapshot, so neither callback fires.
                if (!newText.equals(previousText)) {
                    if (null != inverseBinding) {
                        inverseBinding.afterTextChanged(s);
                    }

                    if (null != listener) {
                        listener.onChange();
                    }
                }
            }
        };

        TextWatcher oldTextWatcher = ListenerUtil.trackListener(view, textWatcher, R.id.textWatcher);
        if (oldTextWatcher != null) {
            view.removeTextWatcher(oldTextWatcher);
        }

        view.addTextWatcher(textWatcher);
    }

    /**
     * Plain holder for the attribute values. Dimensions are stored in pixels, and the public
     * fields stay mutable after construction.
     */
    protected static class StyledAttributes {
        public int labelTextSize;
        public int labelTextColor;
        public boolean labelTextBold;
        public boolean labelAllCaps;
        public boolean labelVisible;
        public String labelText;

        public String minLengthErrorMessage;

        public int textSize;
        public String emptyErrorMessage;
        public int textMinLength;
        public int textColor;
        public int textMaxLine;
        public int hintTextColor;
        public String text;
        public String hint;

        public boolean contentAllCaps;
        public int contentBackground;
        public int contentMarginBottom;
        public int contentMarginRight;
        public int contentMarginLeft;
        public int contentMarginTop;
        public int contentMargin;

        public int containerMargin;
        public int containerMarginBottom;
        public int containerMarginRight;
        public int containerMarginLeft;
        public int containerMarginTop;

        public int dividerSize;
        public int dividerColor;
        public boolean dividerVisible;

        public int iconSize;
        public int iconResId;
        public int iconPosition;

        public boolean required;

        StyledAttributes(Context context, AttributeSet attributes) {
            // Uses no default style attribute or style resource, so values come only from the
            // AttributeSet or the defaults below; the array is recycled in the finally block even
            // if a read throws.
            TypedArray array = context.obtainStyledAttributes(attributes, R.styleable.InputTextView);
            try {
                // Defaults when an attribute is absent: 14dp label and input text, gray colours,
                // label shown and not bold, no minimum length, divider shown at 1dp, a 24dp icon
                // placed before the input, and required set to true.
                labelTextSize = array.getDimensionPixelSize(R.styleable.InputTextView_labelTextSize, dpToPixels(context, 14));
                labelTextColor = array.getColor(R.styleable.InputTextView_labelTextColor, Color.GRAY);
                labelTextBold = array.getBoolean(R.styleable.InputTextView_labelTextBold, false);
                labelAllCaps = array.getBoolean(R.styleable.InputTextView_labelAllCaps, false);
                labelVisible = array.getBoolean(R.styleable.InputTextView_labelVisible, true);

                labelText = array.getString(R.styleable.InputTextView_label);
                minLengthErrorMessage = array.getString(R.styleable.InputTextView_errorMessageMinLengthInvalid);

                textSize = array.getDimensionPixelSize(R.styleable.InputTextView_textSize, dpToPixels(context, 14));
                emptyErrorMessage = array.getString(R.styleable.InputTextView_errorMessageEmpty);

                textMinLength = array.getInteger(R.styleable.InputTextView_textMinLength, 0);
                textColor = array.getColor(R.styleable.InputTextView_textColor, Color.GRAY);
                textMaxLine = array.getInteger(R.styleable.InputTextView_textMaxLine, 0);
                hintTextColor = array.getColor(R.styleable.InputTextView_hintTextColor, 0);
                text = array.getString(R.styleable.InputTextView_text);
                hint = array.getString(R.styleable.InputTextView_hint);

                contentAllCaps = array.getBoolean(R.styleable.InputTextView_contentAllCaps, false);
                // With no background given, the blank drawable is applied to the input, so
                // setBackgroundResource always receives a resource id.
                contentBackground = array.getResourceId(R.styleable.InputTextView_contentBackground, R.drawable.blank);
                contentMarginBottom = array.getDimensionPixelSize(R.styleable.InputTextView_contentMarginBottom, 0);
                contentMarginRight = array.getDimensionPixelSize(R.styleable.InputTextView_contentMarginRight, 0);
                contentMarginLeft = array.getDimensionPixelSize(R.styleable.InputTextView_contentMarginLeft, 0);
                contentMarginTop = array.getDimensionPixelSize(R.styleable.InputTextView_contentMarginTop, 0);
                contentMargin = array.getDimensionPixelSize(R.styleable.InputTextView_contentMargin, 0);

                containerMargin = array.getDimensionPixelSize(R.styleable.InputTextView_containerMargin, 0);
                containerMarginBottom = array.getDimensionPixelSize(R.styleable.InputTextView_containerMarginBottom, 0);
                containerMarginRight = array.getDimensionPixelSize(R.styleable.InputTextView_containerMarginRight, 0);
                containerMarginLeft = array.getDimensionPixelSize(R.styleable.InputTextView_containerMarginLeft, 0);
                containerMarginTop = array.getDimensionPixelSize(R.styleable.InputTextView_containerMarginTop, 0);

                dividerSize = array.getDimensionPixelSize(R.styleable.InputTextView_dividerSize, dpToPixels(context, 1));
                dividerColor = array.getColor(R.styleable.InputTextView_dividerColor, Color.GRAY);
                dividerVisible = array.getBoolean(R.styleable.InputTextView_dividerVisible, true);

                iconSize = array.getDimensionPixelSize(R.styleable.InputTextView_iconSize, dpToPixels(context, 24));
                iconResId = array.getResourceId(R.styleable.InputTextView_icon, R.drawable.blank);
                iconPosition = array.getInteger(R.styleable.InputTextView_iconPosition, 0);

                required = array.getBoolean(R.styleable.InputTextView_required, true);
            } finally {
                array.recycle();
            }
        }

        /**
         * applyDimension multiplies dp by the display density, and the int cast then truncates.
         * Example: 14dp at density 2.625 is 36.75, which becomes 36px.
         */
        static int dpToPixels(Context context, int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }
    }
}
