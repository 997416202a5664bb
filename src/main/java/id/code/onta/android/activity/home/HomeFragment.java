package id.code.onta.android.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.facebook.login.LoginManager;
import com.zalravex.onta.android.manager.AppPreferences;

import id.code.commons.android.activity.BaseFragment;
import id.code.commons.android.activity.BindingFragment;
import id.code.commons.android.session.UserSession;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.group.GroupPagerFragment;
import id.code.onta.android.activity.inbox.InboxFragment;
import id.code.onta.android.activity.setting.SettingFragment;
import id.code.onta.android.activity.timeline.TimelineFragment;
import id.code.onta.android.activity.timeline.TimelineTabFragment;
import id.code.onta.android.binding.HomeFragmentBinding;
import id.code.onta.android.model.AppSettings;
import id.code.onta.android.model.user.UserModel;

/**
 * The social home page of MainActivity: the page named by the "navigationPage" argument goes into
 * its container (the settings page's logout comes back to logout()). The member search card, the
 * new-post button and the on-travel switch stay hidden: the drawer's "searchMember" page and the
 * timeline's own button serve those.
 */
public class HomeFragment extends BindingFragment<HomeFragmentBinding> {
    private BaseFragment page;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_home;
    }

    @Override
    public String getTitle(Context context) {
        return getPage().getTitle(context);
    }

    /**
     * The page named by the "navigationPage" argument: the timeline (also without a name), a
     * timeline tab (own or popular posts), the groups, the inbox ("notification", "inbox") or the
     * ratings ("rating"), or the settings.
     */
    private BaseFragment getPage() {
        if (page != null) return page;
        String name = getSafeArguments().getString("navigationPage");
        if ("settings".equals(name)) {
            page = new SettingFragment();
        } else if ("myPost".equals(name)) {
            page = TimelineTabFragment.newInstance(R.string.myPost);
        } else if ("popular".equals(name)) {
            page = TimelineTabFragment.newInstance(R.string.popular);
        } else if ("group".equals(name)) {
            page = new GroupPagerFragment();
        } else if ("notification".equals(name) || "inbox".equals(name) || "rating".equals(name)) {
            page = new InboxFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean("isInbox", !"rating".equals(name));
            page.setArguments(arguments);
        } else {
            page = new TimelineFragment();
        }
        return page;
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        getBinding().setCommandHandler(this);
        getBinding().errorView.hideAll();
        // Member search, new post and the on-travel switch lead to screens of other issues.
        getBinding().searchLayout.setVisibility(View.GONE);
        getBinding().fab.setVisibility(View.GONE);
        getBinding().onTravelLayout.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, getPage())
                .commit();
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
