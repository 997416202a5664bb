/*
 * Pages through a list of Parcelable items, creating each page's fragment through a
 * caller-supplied factory. getItem merges the item into the fragment's arguments under the item
 * class's simple name, and getPageTitle uses the item's String.valueOf. setPrimaryItem records the
 * fragment currently shown so callers can reach it through getCurrentFragment.
 */
package id.code.commons.android.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("unused")
public class ParcelableFragmentPagerAdapter<T extends Parcelable> extends FragmentPagerAdapter
{
    private ArrayList<T> items;
    private FragmentFactory<T> fragmentFactory;
    private Class<T> itemClass;
    private Fragment currentFragment;

    public ParcelableFragmentPagerAdapter(FragmentManager fm, FragmentFactory<T> fragmentFactory, Class<T> itemClass)
    {
        super(fm);
        this.fragmentFactory = fragmentFactory;
        this.itemClass = itemClass;
    }

    public ParcelableFragmentPagerAdapter(FragmentManager fm, FragmentFactory<T> fragmentFactory, Class<T> itemClass, T[] items)
    {
        // The array is copied into an ArrayList, so later changes to the adapter's list do not
        // write through to the caller's array.
        this(fm, fragmentFactory, itemClass, new ArrayList<T>(Arrays.asList(items)));
    }

    public ParcelableFragmentPagerAdapter(FragmentManager fm, FragmentFactory<T> fragmentFactory, Class<T> itemClass, ArrayList<T> items)
    {
        this(fm, fragmentFactory, itemClass);
        this.items = items;
    }

    public Fragment getCurrentFragment()
    {
        return currentFragment;
    }

    @Override
    public int getCount()
    {
        // A null list, from the three-argument constructor before setItems, gives an empty pager.
        return items == null ? 0 : items.size();
    }

    public T getItemAt(int position)
    {
        return items.get(position);
    }

    @Override
    public Fragment getItem(int position)
    {
        T item = items.get(position);

        Fragment fragment = fragmentFactory.onCreateFragment(item, position);
        // Arguments the factory already set are kept, and the item is added beside them. For an
        // itemClass named Product, a fragment reads its item with
        // getArguments().getParcelable("Product").
        Bundle args = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
        args.putParcelable(itemClass.getSimpleName(), item);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return String.valueOf(items.get(position));
    }

    public void setItems(ArrayList<T> items)
    {
        this.items = items;
        // FragmentPagerAdapter calls getItem only for positions with no existing fragment, so
        // pages that were already created keep the item they were given unless getItemPosition is
        // overridden.
        super.notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        super.setPrimaryItem(container, position, object);
        // The ViewPager passes the object from instantiateItem, which for FragmentPagerAdapter is
        // the page's Fragment, so the cast holds.
        this.currentFragment = (Fragment) object;
    }

    public interface FragmentFactory<K>
    {
        Fragment onCreateFragment(K item, int position);
    }
}
