/*
 * Hosts a two-tab pager of group lists, "my groups" and "explore groups", each a fresh
 * GroupTabFragment. Whenever a page is selected, its MenuTitleModel is posted on the default
 * EventBus. Group tabs compare that model's id with their own menu and start their first load on a
 * match.
 */
package id.code.onta.android.activity.group;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import id.code.commons.android.activity.BindingFragment;
import id.code.commons.android.adapter.ParcelableFragmentPagerAdapter;
import id.code.onta.android.R;
import id.code.onta.android.binding.TabPagerBinding;
import id.code.onta.android.model.MenuTitleModel;

import org.greenrobot.eventbus.EventBus;

public class GroupPagerFragment extends BindingFragment<TabPagerBinding> implements ViewPager.OnPageChangeListener, ParcelableFragmentPagerAdapter.FragmentFactory<MenuTitleModel>
{

    private ParcelableFragmentPagerAdapter<MenuTitleModel> adapter;


    @Override
    protected int getLayoutResource()
    {
        return R.layout.fragment_tab;
    }


    @Override
    public void onViewReady(Bundle savedInstanceState)
    {

        getBinding().viewPager.addOnPageChangeListener(this);
        getBinding().tabLayout.setupWithViewPager(getBinding().viewPager, true);

        // The adapter field is assigned inside the setAdapter call because onPageSelected reads it
        // right after.
        getBinding().viewPager.setAdapter(adapter = new ParcelableFragmentPagerAdapter<>(getChildFragmentManager(), this, MenuTitleModel.class, new MenuTitleModel[]{

                new MenuTitleModel(R.string.myGroups, getString(R.string.myGroups)),
                new MenuTitleModel(R.string.exploreGroups, getString(R.string.exploreGroups))

        }));


        // ViewPager does not report the page it first shows, so page 0's menu is posted by hand
        // here.
        onPageSelected(0);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }


    @Override
    public void onPageSelected(int position)
    {
        // Posts the selected tab's menu model; subscribers such as
        // GroupTabFragment.onFragmentSelected match it by id.
        EventBus.getDefault().post(adapter.getItemAt(position));
    }


    @Override
    public void onPageScrollStateChanged(int state)
    {

    }


    @Override
    public boolean onBackPressed()
    {
        return super.onBackPressed();
    }


    @Override
    public Fragment onCreateFragment(MenuTitleModel menu, int position)
    {
        // Both tabs get the same fragment class; the menu and position are not used here.
        return new GroupTabFragment();
    }


    @Override
    public String getTitle(Context context)
    {
        return context.getString(R.string.groups);
    }
}
