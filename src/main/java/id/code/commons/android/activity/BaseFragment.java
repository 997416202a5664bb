/*
 * Base fragment matching BaseActivity. It hands out an argument bundle that is never null,
 * installs a toolbar as the host activity's action bar, and wraps receiver registration on its
 * context. It reuses BaseActivity.callOnViewReady for the view-ready callback. isDestroyed counts
 * a fragment with no context, no activity, or a detached state as gone, and that is what stops a
 * pending onViewReady from firing.
 */
package id.code.commons.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.R;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.util.ViewUtils;

public class BaseFragment extends Fragment implements ViewReadyListener, CommandHandler, JsonRequest.RequestHost {

    /**
     * Only stored and returned here; its meaning is left to callers.
     */
    private int argumentId;
    /**
     * Fallback used when the fragment has no arguments. It is created lazily and kept, so repeated
     * calls see the same bundle. It is not set as the fragment's arguments.
     */
    private Bundle safeArgument;

    protected ActionBarDrawerToggle createDrawerToggle(DrawerLayout drawerLayout, Toolbar toolbar) {
        // The toggle is registered on the drawer and synced at once, so its icon matches the
        // drawer's current open or closed state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                super.getActivity(), drawerLayout, toolbar, R.string.open_menu, R.string.close_menu);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        return drawerToggle;
    }
    /**
     * Real arguments take priority; otherwise the same fallback bundle is returned each time.
     */
    protected Bundle getSafeArguments(){
        Bundle arguments = super.getArguments();
        if (arguments == null){
            arguments = safeArgument;
        }
        if (arguments == null){
            arguments = safeArgument = new Bundle();
        }
        return arguments;
    }

    /**
     * Sets the toolbar as the backing activity's action bar and returns that action bar,
     * or null when the fragment has no activity.
     */
    protected ActionBar setSupportActionBar(Toolbar toolbar) {
        // Requires the host to be an AppCompatActivity; any other host makes the cast throw
        // ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) super.getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            return activity.getSupportActionBar();
        }
        return null;
    }

    protected void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // Needs an attached fragment, since getContext is null before attach.
        super.getContext().registerReceiver(receiver, intentFilter);
    }

    protected void unregisterReceiver(BroadcastReceiver receiver) {
        // Ignores both a receiver that is not registered and a missing context, so it can be
        // called after detach.
        try {
            super.getContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException | NullPointerException ignored) {}
    }

    protected void setWorkaroundForBugInTranslucentStatusBar(View vg) {
        ViewUtils.applyStatusBarTopMargin(vg);
    }

    /**
     * Calls {@link ViewReadyListener#onViewReady(Bundle)} when the view is fully initialized and attached to window.
     */
    protected void setCallOnViewReady(View vg, final Bundle savedInstanceStates, int delay) {
        // The int delay widens to long for the shared scheduler.
        BaseActivity.callOnViewReady(this, vg, savedInstanceStates, delay);
    }

    /**
     * Calls {@link ViewReadyListener#onViewReady(Bundle)} after the given delay.
     */
    protected void setCallOnViewReady(final Bundle savedInstanceStates, int delay) {
        // Skips waiting for layout and only posts the callback, delayed if the delay is above
        // zero.
        BaseActivity.callOnViewReady(this, savedInstanceStates, delay);
    }

    /**
     * Not a framework override; it returns true by default, and the caller decides what that
     * means.
     */
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Subclasses may override this method to react to an executed command.
     */
    @Override
    public void onCommandExecuted(View clickedView) {
        // NOP
    }

    @Override
    public boolean isDestroyed(){
        // Any one of these conditions counts as destroyed, which cancels a pending onViewReady.
        return super.getContext() == null || super.getActivity() == null || super.isDetached();
    }

    protected <T extends Parcelable> T getParcelable(String key) {
        // Returns null when the key is absent. T is not checked here, so a wrong type fails at the
        // caller's assignment.
        return getSafeArguments().getParcelable(key);
    }

    public void setArgumentId(int argumentId) {
        this.argumentId = argumentId;
    }

    public int getArgumentId() {
        return argumentId;
    }

    @Override
    public void onViewReady(Bundle savedInstanceStates) {
        //NOP
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard while the fragment view still exists.
        ViewUtils.hideKeyboard(super.getView());
        super.onDestroyView();
    }

    public String getTitle(Context context) {
        return null;
    }
}
