/*
 * Draws an error screen entirely in code. A centred ScrollView holds a vertical LinearLayout with
 * an optional inflated header, a title text and a retry button. Settings come from XML attributes
 * into a Views holder. The subclass hook applyStyle runs before those settings are applied to the
 * widgets, and applyLayout runs after the layout params are set. A retry click and
 * onCommandExecuted both notify the retry listener. Every touch on the view is consumed, so taps
 * never reach views beneath it.
 */
package id.code.commons.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.Observable;
import android.databinding.PropertyChangeRegistry;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import id.code.commons.android.R;
import id.code.commons.android.CommandHandler;

public class ErrorView
        extends FrameLayout
        implements
        Observable,
        View.OnClickListener,
        View.OnTouchListener,
        CommandHandler {
    /**
     * Created on the first add or remove; both methods are synchronised around it.
     */
    private transient PropertyChangeRegistry callbacks;
    private OnErrorRetryListener retryListener;
    private String error;
    /**
     * Holds the child widgets and their settings for the life of the view, and is handed to the
     * subclass hooks.
     */
    private Views views;

    public ErrorView(Context context) {
        super(context);
        init(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Builds the widgets first so applyStyle can reach them, then styles, assembles and lays them
     * out in that order.
     */
    private void init(Context context, AttributeSet attrs) {
        views = new Views();
        views.container = new LinearLayout(context);
        views.scrollView = new ScrollView(context);
        views.title = new TextView(context);
        views.retryButton = new Button(context);

        TypedArray typedArray = null;

        try {
            if (attrs != null) {
                // An absent attribute reads as 0, and 0 later means "not set"; for example, a
                // fully transparent colour attribute (value 0) is ignored and the widget keeps its
                // default.
                typedArray = context.obtainStyledAttributes(attrs, R.styleable.ErrorView);
                views.headerViewId = typedArray.getResourceId(R.styleable.ErrorView_headerView, 0);
                views.titleTextColor = typedArray.getColor(R.styleable.ErrorView_titleTextColor, 0);
                views.titleTextSize = typedArray.getDimensionPixelSize(R.styleable.ErrorView_titleTextSize, 0);
                views.retryText = typedArray.getResourceId(R.styleable.ErrorView_buttonRetryText, 0);
                views.retryTextColor = typedArray.getColor(R.styleable.ErrorView_buttonRetryTextColor, 0);
                views.retryTextSize = typedArray.getDimensionPixelSize(R.styleable.ErrorView_buttonRetryTextSize, 0);
                // R.drawable.blank acts as the "not set" value here, so only a different drawable
                // is applied.
                views.retryBackground = typedArray.getResourceId(R.styleable.ErrorView_buttonRetryBackground, R.drawable.blank);
                views.retryMargin = typedArray.getDimensionPixelSize(R.styleable.ErrorView_buttonRetryMargin, 0);
                views.retryMarginLeft = typedArray.getDimensionPixelSize(R.styleable.ErrorView_buttonRetryMarginLeft, 0);
                views.retryMarginTop = typedArray.getDimensionPixelSize(R.styleable.ErrorView_buttonRetryMarginTop, 0);
                views.retryMarginRight = typedArray.getDimensionPixelSize(R.styleable.ErrorView_buttonRetryMarginRight, 0);
                views.retryMarginBottom = typedArray.getDimensionPixelSize(R.styleable.ErrorView_buttonRetryMarginBottom, 0);
            }
            // The array is null when there are no XML attributes. This runs inside the
            // constructor, before a subclass's own field initialisers, and can change values such
            // as errorTextResId, gravity or retryText that the steps below read.
            applyStyle(typedArray, views);

            if (views.retryTextSize != 0) {
                // getDimensionPixelSize yields pixels, so the size is set in pixel units rather
                // than sp.
                views.retryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, views.retryTextSize);
            }

            if (views.retryTextColor != 0) {
                views.retryButton.setTextColor(views.retryTextColor);
            }

            if (views.retryBackground != R.drawable.blank) {
                views.retryButton.setBackgroundResource(views.retryBackground);
            }

            if (views.titleTextColor != 0) {
                views.title.setTextColor(views.titleTextColor);
            }

            if (views.titleTextSize != 0) {
                views.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, views.titleTextSize);
            }

            if (views.headerViewId != 0) {
                // The header is added before the title and button so it sits on top.
                views.headerView = LayoutInflater.from(context).inflate(views.headerViewId, this, false);
                // addView converts the inflated params to LinearLayout params, which is why the
                // cast on the following line works only after this call.
                views.container.addView(views.headerView);
                ((LinearLayout.LayoutParams) views.headerView.getLayoutParams()).gravity = Gravity.CENTER;
            }

            // retryText stays 0 and shows R.string.retry unless the buttonRetryText attribute or
            // applyStyle sets it.
            views.retryButton.setText(views.retryText == 0 ? R.string.retry : views.retryText);
            // No attribute sets errorTextResId, so the unknown-error text shows unless applyStyle
            // set a resource.
            views.title.setText(views.errorTextResId == 0 ? R.string.error_unknown : views.errorTextResId);
            // Views.gravity already defaults to CENTER, so the fallback applies only if applyStyle
            // set it to 0.
            views.title.setGravity(views.gravity == 0 ? Gravity.CENTER : views.gravity);

            views.container.addView(views.title);
            views.container.addView(views.retryButton);
            // The orientation is set after the children were added, so their default params were
            // generated for a horizontal layout, wrap_content in both directions.
            views.container.setOrientation(LinearLayout.VERTICAL);

            views.scrollView.addView(views.container);

            // Once added, the ScrollView has FrameLayout params; the container's params are
            // FrameLayout ones too, because ScrollView extends FrameLayout, which the casts below
            // rely on.
            super.addView(views.scrollView);

            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) views.title.getLayoutParams();
            LinearLayout.LayoutParams retryButtonParams = (LinearLayout.LayoutParams) views.retryButton.getLayoutParams();
            FrameLayout.LayoutParams scrollViewParams = (FrameLayout.LayoutParams) views.scrollView.getLayoutParams();
            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) views.container.getLayoutParams();

            scrollViewParams.gravity = Gravity.CENTER;
            scrollViewParams.width = LayoutParams.WRAP_CONTENT;
            scrollViewParams.height = LayoutParams.WRAP_CONTENT;

            containerParams.width = LayoutParams.WRAP_CONTENT;
            containerParams.height = LayoutParams.WRAP_CONTENT;
            containerParams.gravity = Gravity.CENTER;

            retryButtonParams.gravity = Gravity.CENTER;
            titleParams.gravity = Gravity.CENTER;

            // A non-zero all-sides margin overrides the per-side values: retryMargin 8 with
            // retryMarginTop 20 gives 8 on every side.
            if (views.retryMargin != 0) {
                retryButtonParams.setMargins(views.retryMargin, views.retryMargin, views.retryMargin, views.retryMargin);
            } else {
                retryButtonParams.setMargins(views.retryMarginLeft, views.retryMarginTop, views.retryMarginRight, views.retryMarginBottom);
            }

            views.retryButton.setOnClickListener(this);
            // The touch listener returns true, so this view swallows every touch and nothing
            // behind it reacts.
            super.setOnTouchListener(this);

            // Runs while the TypedArray is still valid; it is recycled in the finally block right
            // after.
            applyLayout(typedArray, views);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    public String getError() {
        return error;
    }

    @Override
    public void onCommandExecuted(View view) {
        if (retryListener != null) {
            retryListener.onErrorRetry(this);
        }
    }

    public void setOnErrorRetryListener(OnErrorRetryListener listener) {
        retryListener = listener;
    }

    public TextView getTitle() {
        return views.title;
    }

    public Button getButton() {
        return views.retryButton;
    }

    @Override
    public synchronized void addOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        if (callbacks == null) {
            callbacks = new PropertyChangeRegistry();
        }
        callbacks.add(callback);
    }

    @Override
    public synchronized void removeOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        // Creating the registry here lets removal before any add proceed without a null check
        // failing.
        if (callbacks == null) {
            callbacks = new PropertyChangeRegistry();
        }
        callbacks.remove(callback);
    }

    @Override
    public void onClick(View view) {
        if (retryListener != null) {
            retryListener.onErrorRetry(this);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Override to adjust Views fields or widgets before they are applied; typedArray may be null.
     */
    protected void applyStyle(TypedArray typedArray, Views views) {
        // to be overriden
    }

    /**
     * Override to change layout params after the default centring and margins are set; typedArray
     * may be null.
     */
    protected void applyLayout(TypedArray typedArray, Views views) {
        // to be overriden
    }

    /**
     * Ints hold resource ids, pixel sizes or colours, where 0 means "not set", except gravity and
     * retryBackground, which use other defaults.
     */
    protected static class Views {
        public View headerView;
        public int headerViewId;
        public ScrollView scrollView;
        public LinearLayout container;
        public Button retryButton;
        public TextView title;
        public int errorTextResId;
        public int titleTextColor;
        public int titleTextSize;
        public int retryTextColor;
        public int retryTextSize;
        public int retryBackground;
        public int retryMargin;
        public int retryMarginLeft;
        public int retryMarginTop;
        public int retryMarginRight;
        public int retryMarginBottom;
        public int retryText;
        public int gravity = Gravity.CENTER;
    }

    public interface OnErrorRetryListener {
        void onErrorRetry(ErrorView errorView);
    }
}
