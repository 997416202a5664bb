package id.code.onta.android.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.facebook.login.LoginManager;
import com.zalravex.onta.android.manager.AppPreferences;

import id.code.commons.android.activity.BaseFragment;
import id.code.commons.android.activity.BindingFragment;
import id.code.commons.android.model.Session;
import id.code.commons.android.session.UserSession;
import id.code.commons.android.util.StringUtils;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.group.GroupPagerFragment;
import id.code.onta.android.activity.inbox.InboxFragment;
import id.code.onta.android.activity.setting.SettingFragment;
import id.code.onta.android.activity.timeline.TimelineFragment;
import id.code.onta.android.activity.timeline.TimelineTabFragment;
import id.code.onta.android.binding.HomeFragmentBinding;
import id.code.onta.android.component.notification.MapHelper;
import id.code.onta.android.model.AppSettings;
import id.code.onta.android.model.user.UserModel;

/**
 * The social home page of MainActivity: the page named by the "navigationPage" argument goes into
 * its container (the settings page's logout comes back to logout()), under the on-travel switch
 * on the timeline. The member search card and the new-post button stay hidden: the drawer's
 * "searchMember" page and the timeline's own button serve those.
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
        // Member search and new post are the "searchMember" page's and the timeline's own.
        getBinding().searchLayout.setVisibility(View.GONE);
        getBinding().fab.setVisibility(View.GONE);
        // On the timeline a signed-in user goes on travel: the location service shares the
        // user's position and the travel map shows the others'.
        boolean onTimeline = getPage() instanceof TimelineFragment
                && !StringUtils.isBlank(Session.getInstance(getContext()).getAuthToken());
        getBinding().onTravelLayout.setVisibility(onTimeline ? View.VISIBLE : View.GONE);
        getBinding().onTravelSwitch.setChecked(MapHelper.isOnTravel(getContext()));
        getBinding().onTravelSwitch.setOnCheckedChangeListener((button, onTravel) -> {
            MapHelper.setOnTravel(getContext(), onTravel);
            if (onTravel) {
                MapHelper.startLocationService(getContext());
            } else {
                MapHelper.stopLocationService(getContext());
            }
        });
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, getPage())
                .commit();
    }

    /**
     * Wipes the session, on-travel and its location service, the stored user and settings and the
     * Facebook login, then starts the activity again signed out.
     */
    public void logout() {
        Context context = getContext();
        UserSession.getSession(context).clear(context);
        MapHelper.setOnTravel(context, false);
        MapHelper.stopLocationService(context);
        AppSettings.clear(context);
        UserModel.clearPreferences(context);
        AppPreferences.Companion.getInstance().clear();
        App.getInstance().recreateComponent();
        LoginManager.getInstance().logOut();
        getActivity().recreate();
    }
}
