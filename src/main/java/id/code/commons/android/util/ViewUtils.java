/*
 * Static helpers for views and intents: a top margin equal to the status bar height, showing and
 * hiding the soft keyboard, dp-to-pixel conversion, and scrolling a ScrollView ancestor to a
 * focused view. It also hides and shows a FloatingActionButton as a RecyclerView scrolls, enables
 * or disables a whole view tree, and opens chooser dialogs for dialling, browsing and email. The
 * helpers hold no state of their own.
 */
package id.code.commons.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class ViewUtils {
    public static void applyStatusBarTopMargin(View view) {
        // Only API 21 and later get the margin; below that the view is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Looks up the platform dimension by name; a missing resource gives id 0 and therefore
            // a zero margin.
            int resourceId = view.getResources().getIdentifier("status_bar_height", "dimen", "android");

            final int statusBarHeight =
                    resourceId == 0 ? 0 : view.getResources().getDimensionPixelSize(resourceId);

            ViewGroup.LayoutParams params = view.getLayoutParams();

            // Only these five LayoutParams types are handled; a view with any other params, or
            // with none, is left unchanged.
            if (params instanceof CollapsingToolbarLayout.LayoutParams)
                ((CollapsingToolbarLayout.LayoutParams) params).topMargin = statusBarHeight;
            else if (params instanceof AppBarLayout.LayoutParams)
                ((AppBarLayout.LayoutParams) params).topMargin = statusBarHeight;
            else if (params instanceof LinearLayout.LayoutParams)
                ((LinearLayout.LayoutParams) params).topMargin = statusBarHeight;
            else if (params instanceof FrameLayout.LayoutParams)
                ((FrameLayout.LayoutParams) params).topMargin = statusBarHeight;
            else if (params instanceof RelativeLayout.LayoutParams)
                ((RelativeLayout.LayoutParams) params).topMargin = statusBarHeight;
        }
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the view's window token, so the view should be attached to a window; a null
            // view is ignored.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard without forcing it; the view normally needs
            // focus for this to work.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        // The cast drops the fraction: 16dp at density 1.5 gives 24px, and 3dp gives 4.5, which
        // becomes 4.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    public static void requestFocusInScroll(View focus) {
        ViewGroup parent = null;
        // Walks up the parent chain until it finds a ScrollView or reaches a parent that is not a
        // ViewGroup, such as the view root.
        ViewParent currentView = focus.getParent();

        if (currentView instanceof ViewGroup)
            parent = (ViewGroup) currentView;

        while (!(parent instanceof ScrollView) && parent != null) {
            currentView = parent.getParent();
            parent = null;
            if (currentView instanceof ViewGroup)
                parent = (ViewGroup) currentView;
        }

        if (parent != null)
            parent.requestChildFocus(focus, focus);
    }

    public static void attachFabScrollBehavior(RecyclerView recyclerView, FloatingActionButton fab, final int scrollThreshold, final boolean showOnIdle) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Compares each scroll step's dy to the threshold: with 10, dy 15 hides the
                // button, -15 shows it, and 5 leaves it unchanged.
                if (dy > scrollThreshold)
                    fab.hide();
                else if (dy < -scrollThreshold)
                    fab.show();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops, the button returns only if showOnIdle is set.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (showOnIdle)
                        fab.show();
                }
            }
        });
    }

    public static void setEnabledRecursive(ViewGroup view, boolean enabled) {
        // Depth-first: each nested group is handled before its own enabled state is set, and the
        // root is set last.
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup)
                setEnabledRecursive((ViewGroup) child, enabled);
            child.setEnabled(enabled);
        }
        view.setEnabled(enabled);
    }

    public static void dialPhone(Context context,
                                 String dialogTitle,
                                 String telephoneNumber) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // fromParts treats the number as the scheme-specific part, so characters such as '#' are
        // encoded rather than read as a fragment.
        callIntent.setData(Uri.fromParts("tel", telephoneNumber, null));
        // No new-task flag is added, so the context should be an Activity.
        context.startActivity(Intent.createChooser(callIntent, dialogTitle));
    }

    public static void openUrl(Context context,
                               String dialogTitle,
                               String url) {
        // Uri.parse does not validate the string, so a malformed url only shows up when the
        // chooser tries to resolve it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(Intent.createChooser(browserIntent, dialogTitle));
    }

    public static void sendEmail(Context context,
                                 String dialogTitle,
                                 String email) {
        // The address goes both into the mailto URI and into EXTRA_EMAIL, since mail apps may read
        // either one.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        context.startActivity(Intent.createChooser(intent, dialogTitle));
    }
}
