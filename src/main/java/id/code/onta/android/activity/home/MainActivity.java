package id.code.onta.android.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;

import id.code.commons.android.activity.BaseFragment;
import id.code.commons.android.activity.BindingActivity;
import id.code.commons.android.model.Session;
import id.code.commons.android.util.StringUtils;
import id.code.onta.android.R;
import id.code.onta.android.activity.profile.ProfileSearchFilter;
import id.code.onta.android.activity.registration.LoginFragment;
import id.code.onta.android.binding.DrawerBinding;
import id.code.onta.android.binding.DrawerTitleBinding;
import id.code.onta.android.model.user.CurrentUserModel;
import id.code.onta.android.model.user.UserModel;

import org.json.JSONObject;

/**
 * Host of the login page and the social pages, in a drawer. The page comes from the intent:
 * "marketplace" = true (started for a result by the marketplace) shows the login page, whose
 * successful login finishes this activity with RESULT_OK; otherwise "navigationPage" names the page
 * (HomeFragment holds the social ones); "inbox" = true opens the inbox.
 * The page is chosen again on every create, so LoginFragment's recreate() after a login shows the
 * page of the signed-in user.
 */
public class MainActivity extends BindingActivity<DrawerBinding> implements NavigationView.OnNavigationItemSelectedListener {
    private ActionBarDrawerToggle drawerToggle;
    private DrawerTitleBinding headerBinding;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerToggle = new ActionBarDrawerToggle(this, getBinding().drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        getBinding().drawerLayout.addDrawerListener(drawerToggle);
        super.setDisplayHomeAsUpEnabled(true);

        headerBinding = DrawerTitleBinding.inflate(getLayoutInflater());
        headerBinding.setCommand(this);
        getBinding().navigationView.addHeaderView(headerBinding.getRoot());
        getBinding().navigationView.setNavigationItemSelectedListener(this);
        getBinding().setCommand(this);

        updateDrawer();
        showPage(getIntent());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Screens that start this activity again (TimelineCreateActivity, notifications) bring their
     * page with the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showPage(intent);
    }

    private boolean isLoggedIn() {
        return !StringUtils.isBlank(Session.getInstance(this).getAuthToken());
    }

    private void showPage(Intent intent) {
        if (intent.getBooleanExtra("marketplace", false)) {
            showFragment(new LoginFragment(), false);
            return;
        }
        String page = intent.getStringExtra("navigationPage");
        if ("tos".equals(page)) {
            showFragment(new WebViewFragment(), false);
            return;
        } else if ("privacyPolicy".equals(page)) {
            showFragment(new PrivacyPolicyFragment(), false);
            return;
        } else if ("contactUs".equals(page)) {
            showFragment(new ContactUsFragment(), false);
            return;
        } else if ("searchMember".equals(page)) {
            showFragment(new ProfileSearchFilter(), false);
            return;
        }
        // The social pages (timeline, myPost, popular, group, rating, notification, the "inbox"
        // extra of a notification, settings) are HomeFragment's.
        HomeFragment fragment = new HomeFragment();
        Bundle arguments = new Bundle();
        arguments.putString("navigationPage", intent.getBooleanExtra("inbox", false) ? "inbox" : page);
        fragment.setArguments(arguments);
        showFragment(fragment, false);
    }

    private void showFragment(BaseFragment fragment, boolean addToBackStack) {
        String title = fragment.getTitle(this);
        setTitle(title != null ? title : getString(R.string.app_name));
        if (addToBackStack) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, fragment)
                    .addToBackStack(null)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, fragment)
                    .commit();
        }
    }

    /**
     * Header: the stored user, or the login label without a session; menu: the login item only
     * without a session.
     */
    private void updateDrawer() {
        CurrentUserModel header = new CurrentUserModel(new JSONObject());
        if (isLoggedIn()) {
            UserModel user = UserModel.loadFromPreferences(this);
            header.setFullName(user.getFullName());
            header.setNickName(user.getNickName());
            header.setLastLocationName(user.getLastLocationName());
            header.setProfilePhoto(user.getProfilePhoto());
        } else {
            header.setFullName(getString(R.string.login_no_space));
        }
        headerBinding.setUser(header);
        getBinding().navigationView.getMenu().findItem(R.id.navLogin).setVisible(!isLoggedIn());
    }

    /**
     * Shows the login page over the current one; Back returns to it.
     */
    public void openLogin() {
        getBinding().drawerLayout.closeDrawers();
        showFragment(new LoginFragment(), true);
    }

    /**
     * Reloads the drawer and the page from the current session; without a session (an unauthorized
     * page asks for this) the login page is shown.
     */
    public void loadCategories() {
        updateDrawer();
        if (isLoggedIn()) {
            showPage(getIntent());
        } else {
            openLogin();
        }
    }

    /**
     * A locked drawer stays closed (the inbox locks it while items are being selected).
     */
    public void setDrawerLocked(boolean locked) {
        getBinding().drawerLayout.setDrawerLockMode(locked
                ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        getBinding().drawerLayout.closeDrawers();
        if (item.getItemId() == R.id.navHome) {
            showPage(new Intent());
        } else if (item.getItemId() == R.id.navLogin) {
            openLogin();
        }
        return true;
    }

    @Override
    public void onCommandExecuted(View view) {
        // The drawer header: without a session it opens the login page.
        if (view == headerBinding.getRoot() && !isLoggedIn()) {
            openLogin();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (getBinding().drawerLayout.isDrawerOpen(GravityCompat.START)) {
            getBinding().drawerLayout.closeDrawers();
            return;
        }
        // A page that answers false has handled Back itself.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (page instanceof BaseFragment && !((BaseFragment) page).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateDrawer();
    }
}
