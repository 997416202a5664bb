/*
 * Hosts a five-tab pager in which four tabs show timeline feeds and the fifth a needs screen, and
 * keeps video playback tied to the visible tab. onViewReady builds the adapter once, and the
 * adapter calls back into onCreateFragment to create and record each tab's fragment.
 * onPageSelected pauses the player remembered for the tab being left, resumes the one for the new
 * tab and posts the selected menu item on EventBus. Players are gathered into a position-keyed map
 * from TimelinePostDelegate's shared active player through rememberPlayer, paused on pause or when
 * hidden, and released on destroy.
 */
package id.code.onta.android.activity.timeline;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.greenrobot.eventbus.EventBus;

import id.code.commons.android.activity.BindingFragment;
import id.code.commons.android.adapter.ParcelableFragmentPagerAdapter;
import id.code.onta.android.R;
import id.code.onta.android.activity.TabFragment;
import id.code.onta.android.activity.youneed.YouNeedFragment;
import id.code.onta.android.binding.TabPagerBinding;
import id.code.onta.android.model.MenuTitleModel;

import java.util.HashMap;
import java.util.Map;

public class TimelineFragment extends BindingFragment<TabPagerBinding>
        implements ViewPager.OnPageChangeListener, ParcelableFragmentPagerAdapter.FragmentFactory<MenuTitleModel> {
    /**
     * Keyed by pager position; filled by onCreateFragment and read by onBackPressed to forward
     * back presses to the selected tab.
     */
    private Map<Integer, TabFragment> fragments = new HashMap<>();
    /**
     * Keyed by pager position; rememberPlayer keeps one instance from being stored under two
     * positions.
     */
    private Map<Integer, SimpleExoPlayer> players = new HashMap<>();
    /**
     * Position of the timeline tab whose player was last resumed; it changes only when the current
     * fragment is a TimelineTabFragment.
     */
    private Integer currentPosition = 0;
    private ParcelableFragmentPagerAdapter<MenuTitleModel> adapter;

    @Override
    public Fragment onCreateFragment(MenuTitleModel item, int position) {
        if (position == 4) { // what do you need, position must match index in MenuTitleModel[] below
            YouNeedFragment frg = new YouNeedFragment();
            fragments.put(position, frg);
            return frg;
        }
        // Positions 0 to 3 get a timeline tab; each creation overwrites the map entry for its
        // position, so a recreated fragment replaces the old reference.
        TimelineTabFragment frg = new TimelineTabFragment();
        fragments.put(position, frg);
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is recreated, the existing binding's root is returned so the pager and
        // adapter survive; the early return in onViewReady depends on this.
        return super.getBinding() != null ? super.getBinding().getRoot() : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_tab;
    }

    @Override
    public String getTitle(Context context) {
        // Falls back to the timeline string before the adapter exists or when no page is current;
        // otherwise it uses the tag of the current page's item.
        return adapter == null || getBinding().viewPager.getCurrentItem() < 0 ? context.getString(R.string.timeline) : (String) adapter.getItemAt(getBinding().viewPager.getCurrentItem()).getTag();
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        // Setup runs once; a second run would add another page listener and a new adapter.
        if (adapter != null) return;
        // A limit of five pages on each side keeps all five tabs alive, so their fragments and
        // players persist when swiping away.
        getBinding().viewPager.setOffscreenPageLimit(5);
        getBinding().viewPager.addOnPageChangeListener(this);
        getBinding().tabLayout.setupWithViewPager(getBinding().viewPager, true);
        getBinding().viewPager.setAdapter(adapter = new ParcelableFragmentPagerAdapter<>(getChildFragmentManager(), this, MenuTitleModel.class,
                new MenuTitleModel[]{
                new MenuTitleModel(R.id.menu_timeline_latest, "", super.getString(R.string.timeline)),
                new MenuTitleModel(R.id.menu_timeline_favorite, "", super.getString(R.string.favorite)),
                new MenuTitleModel(R.id.menu_timeline_commented, "", super.getString(R.string.myComment)),
                new MenuTitleModel(R.id.menu_timeline_qa, "", super.getString(R.string.qa)),
                new MenuTitleModel(R.string.whatDoYouNeed, "", super.getString(R.string.whatDoYouNeed))})
        );
        // The timeline tabs carry the menu ids TimelineTabFragment picks its endpoint by. Tabs exist
        // only after setAdapter; indices 0 to 4 must match the five-entry array.
        getBinding().tabLayout.getTabAt(0).setIcon(R.drawable.ic_tab_timeline);
        getBinding().tabLayout.getTabAt(1).setIcon(R.drawable.ic_tab_favorites);
        getBinding().tabLayout.getTabAt(2).setIcon(R.drawable.ic_tab_comment);
        getBinding().tabLayout.getTabAt(3).setIcon(R.drawable.ic_tab_qabubble);
        getBinding().tabLayout.getTabAt(4).setIcon(R.drawable.ic_tab_travel_essensial);

        getBinding().viewPager.setChildIds(R.id.viewPagerMedia);

        // The pager does not report its initial page to the listener, so this call sets the first
        // title and posts the first item.
        onPageSelected(0);
    }

    @Override
    public void onPageSelected(int position) {
        super.getActivity().setTitle((String) adapter.getItemAt(position).getTag());
        if (adapter.getCurrentFragment() instanceof TimelineTabFragment) {
            // Leaving tab 0 for tab 1: the delegate's active player is stored under 0 if it isn't
            // already mapped, the player for 0 is paused, then the player for 1 is resumed if one
            // exists.
            SimpleExoPlayer player = TimelinePostDelegate.getActivePlayer();
            rememberPlayer(currentPosition, player);
            try {
                // A missing entry makes get return null and the call throw; the catch then pauses
                // the delegate's player directly and tries to store it again.
                players.get(currentPosition).setPlayWhenReady(false);
            } catch (Exception e) {
                // no active player for this tab
                if (TimelinePostDelegate.getActivePlayer() != null)
                    TimelinePostDelegate.getActivePlayer().setPlayWhenReady(false);
                rememberPlayer(currentPosition, TimelinePostDelegate.getActivePlayer());
            }
            try {
                players.get(position).setPlayWhenReady(true);
            } catch (Exception e) {
                Log.d("videoPlayer", "no active player for this tab");
            }
            currentPosition = position;
        }
        // Posted for every page, including position 4, so subscribers learn which tab is selected.
        EventBus.getDefault().post(adapter.getItemAt(position));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public boolean onBackPressed() {
        if (super.getBinding() == null || getBinding().tabLayout == null) {
            return true;
        }
        // Back presses go to the selected tab's goToTop; a position with no created fragment
        // yields true.
        TabFragment fragment = fragments.get(getBinding().tabLayout.getSelectedTabPosition());
        if (fragment != null) {
            return fragment.goToTop();
        }
        return true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The active player is stored before pausing so that releaseAllPlayers can reach it later.
        rememberPlayer(currentPosition, TimelinePostDelegate.getActivePlayer());
        pauseAllPlayers();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only hiding pauses; becoming visible resumes nothing, since resumption happens in
        // onPageSelected.
        if (!isVisibleToUser) {
            pauseAllPlayers();
        }
    }

    public void pauseAllPlayers() {
        // A null entry throws, and the exception is swallowed so the loop continues.
        for (Integer key : players.keySet()) {
            try {
                players.get(key).setPlayWhenReady(false);
            } catch (NullPointerException e) {
            }
        }
        try {
            // The delegate's active player may not be in the map, so it is paused separately.
            TimelinePostDelegate.getActivePlayer().setPlayWhenReady(false);
        } catch (NullPointerException e) {
            // No player for this key
            Log.d("videoPlayer", "No player for this key");
        }
    }

    public void releaseAllPlayers() {
        for (Integer key : players.keySet()) {
            try {
                players.get(key).setPlayWhenReady(false);
                players.get(key).release();
            } catch (NullPointerException e) {
            }
        }
        try {
            TimelinePostDelegate.getActivePlayer().setPlayWhenReady(false);
            TimelinePostDelegate.getActivePlayer().release();
            // Cleared so later calls through the delegate do not reach a released player.
            TimelinePostDelegate.setActivePlayer(null);
        } catch (NullPointerException e) {
            // No player for this key
            Log.d("videoPlayer", "No player for this key");
        }
        // Emptied after release so rememberPlayer's duplicate check starts fresh.
        players.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseAllPlayers();
    }

    /**
     * Compares by identity; if the player is already stored under any position, nothing changes,
     * so a player keeps its first position. A null player is ignored.
     */
    public void rememberPlayer(int position, SimpleExoPlayer player) {
        if (player != null) {
            Boolean contains = false;
            for (SimpleExoPlayer p : players.values()) {
                if (p == player) {
                    // Contains this player already
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                players.put(position, player);
            }
        }
    }
}
