package id.code.onta.android.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.facebook.login.LoginManager;
import com.zalravex.onta.android.manager.AppPreferences;

import id.code.commons.android.activity.BindingFragment;
import id.code.commons.android.session.UserSession;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.setting.SettingFragment;
import id.code.onta.android.binding.HomeFragmentBinding;
import id.code.onta.android.model.AppSettings;
import id.code.onta.android.model.user.UserModel;

/**
 * The social home page of MainActivity: the page named by the "navigationPage" argument goes into
 * its container ("settings": the settings page, whose logout comes back to logout()), under the
 * member search card, the new-post button and the on-travel switch. Those parts are shown as their
 * screens join the build; until then the page holds no other child.
 */
public class HomeFragment extends BindingFragment<HomeFragmentBinding> {

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_home;
    }

    @Override
    public String getTitle(Context context) {
        return "settings".equals(getSafeArguments().getString("navigationPage"))
                ? context.getString(R.string.setting) : null;
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        getBinding().setCommandHandler(this);
        getBinding().errorView.hideAll();
        // Member search, new post and the on-travel switch lead to screens of other issues.
        getBinding().searchLayout.setVisibility(View.GONE);
        getBinding().fab.setVisibility(View.GONE);
        getBinding().onTravelLayout.setVisibility(View.GONE);
        if ("settings".equals(getSafeArguments().getString("navigationPage"))) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, new SettingFragment())
                    .commit();
        }
    }

    /**
     * Wipes the session, the stored user and settings and the Facebook login, then starts the
     * activity again signed out.
     */
    public void logout() {
        Context context = getContext();
        UserSession.getSession(context).clear(context);
        AppSettings.clear(context);
        UserModel.clearPreferences(context);
        AppPreferences.Companion.getInstance().clear();
        App.getInstance().recreateComponent();
        LoginManager.getInstance().logOut();
        getActivity().recreate();
    }
}
