/*
 * Opens MarketplaceActivity, switches its bottom navigation to the seller store tab and checks
 * that each menu row opens its seller screen. The main looper is idled after the selection so that
 * the fragment swap and the title change are applied before the title is read.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalravex.onta.android.activity.MarketplaceActivity;
import com.zalravex.onta.android.activity.marketplace.sellerstore.servicelist.ServiceListActivity;

import id.code.onta.android.Host;
import id.code.onta.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The seller store menu: one row per seller screen, each opening it. */
@RunWith(RobolectricTestRunner.class)
public class SellerStoreMarketplaceFragmentTest {

    @Before
    public void setUp() {
        Host.startBackend();
    }

    @Test
    public void eachRowOpensItsSellerScreen() {
        // The hub's seller store tab
        MarketplaceActivity host = Robolectric.buildActivity(MarketplaceActivity.class).setup().get();
        ((BottomNavigationView) host.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.menu_marketplace_seller_store);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Seller store", host.getTitle().toString());
        // Seller.laidOut measures the list and lays it out in a 1000 by 10000 box; without it the
        // list has no child views and getChildAt would return null.
        RecyclerView rows = Seller.laidOut(host.findViewById(R.id.rv_seller_store_action));

        assertEquals("My services", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_action_name)).getText().toString());
        rows.getChildAt(0).performClick();
        // Seller.started pops the next started intent, so each click is checked against its own
        // intent: row 0 opens ServiceListActivity and row 1 opens WithdrawMoneyActivity.
        assertEquals(ServiceListActivity.class.getName(), Seller.started(host).getComponent().getClassName());

        assertEquals("Withdraw money", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_action_name)).getText().toString());
        rows.getChildAt(1).performClick();
        assertEquals(WithdrawMoneyActivity.class.getName(), Seller.started(host).getComponent().getClassName());
    }
}
