/*
 * Base screen class that wraps its context in the language from the app settings, keeps the action
 * bar title in step with the activity title, and sends the toolbar home button to back navigation.
 * It also schedules onViewReady once a view has been laid out. The static callOnViewReady methods
 * are shared with fragments and run in two stages: a one-shot global-layout listener, then a
 * Handler post that is delayed when the delay is above zero. The listener's isDestroyed is checked
 * before each stage goes on. The no-op onViewReady and onCommandExecuted let subclasses override
 * only what they need.
 */
package id.code.commons.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.LocaleHelper;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.util.ViewUtils;
import id.code.onta.android.App;
import id.code.onta.android.model.AppSettings;

public class BaseActivity extends AppCompatActivity implements ViewReadyListener, CommandHandler, JsonRequest.RequestHost {

    /**
     * Every screen runs in the language stored in the settings, read through the App singleton.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase, AppSettings.getInstance(App.getInstance()).getLanguage()));
    }

    protected void setDisplayHomeAsUpEnabled(boolean isEnabled){
        ActionBar actionBar = super.getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(isEnabled);
        }
    }

    protected void setDisplayHomeAsUpEnabled(boolean isEnabled, String title){
        ActionBar actionBar = super.getSupportActionBar();
        // The activity title is set even when there is no support action bar, so the window title
        // is updated in either case.
        super.setTitle(title);
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(isEnabled);
            actionBar.setTitle(title);
        }
    }

    protected void setDisplayHomeAsUpEnabled(boolean isEnabled, Toolbar toolbar){
        // The toolbar has to be installed first, or getSupportActionBar would return the previous
        // bar or null.
        super.setSupportActionBar(toolbar);
        ActionBar actionBar = super.getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(isEnabled);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Updates both the activity title and the support action bar title, so a screen with a
        // toolbar also shows the new text there.
        ActionBar actionBar = super.getSupportActionBar();
        super.setTitle(title);
        if (actionBar != null) actionBar.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        ActionBar actionBar = super.getSupportActionBar();
        super.setTitle(titleId);
        if (actionBar != null) actionBar.setTitle(titleId);
    }

    public static void callOnViewReady(final ViewReadyListener listener, final View view, final Bundle bundle, final long delay) {
        // The listener removes itself on the first layout pass, so each call schedules onViewReady
        // at most once. It does so only if the listener is not destroyed by then.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (!listener.isDestroyed()){
                    callOnViewReady(listener, bundle, delay);
                }
            }
        });
    }

    public static void callOnViewReady(final ViewReadyListener listener, final Bundle bundle, long delay) {
        // The Handler binds to the calling thread's looper, so that thread must have one; when
        // called from onGlobalLayout this is the UI thread.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Checked again when the runnable runs, since the screen may have been destroyed
                // during the delay.
                if (!listener.isDestroyed()){
                    listener.onViewReady(bundle);
                }
            }
        };
        // A delay of zero or less still posts rather than calling directly. For example, delay 0
        // runs on a later turn of the message loop, after the current layout work.
        if (delay <= 0){
            handler.post(r);
        } else {
            handler.postDelayed(r, delay);
        }
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException;
        // swallowing it lets callers unregister unconditionally.
        try {
            super.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back, but the event still goes on to super, and that result is returned.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setWorkaroundForBugInTranslucentStatusBar(View vg) {
        ViewUtils.applyStatusBarTopMargin(vg);
    }

    /**
     * Calls {@link ViewReadyListener#onViewReady(Bundle)} when the view is fully initialized and attached to window.
     */
    protected void setCallOnViewReady(View vg, final Bundle savedInstanceStates, long delay) {
        callOnViewReady(this, vg, savedInstanceStates, delay);
    }


    /**
     * Subclasses may override this method to react to an executed command.
     */
    @Override
    public void onCommandExecuted(View clickedView) {
        // NOP
    }
    @Override
    public void onViewReady(Bundle savedInstanceStates) {
        //NOP
    }

    @Override
    protected void onDestroy() {
        // Hides the soft keyboard using the content view before destruction, while the view still
        // exists.
        ViewUtils.hideKeyboard(super.findViewById(android.R.id.content));
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        // Supplies the activity itself as the request host's context.
        return this;
    }
}
