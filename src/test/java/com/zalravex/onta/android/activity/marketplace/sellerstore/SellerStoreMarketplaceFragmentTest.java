package com.zalravex.onta.android.activity.marketplace.sellerstore;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalravex.onta.android.activity.marketplace.SellerStoreMarketplaceFragment;
import com.zalravex.onta.android.activity.marketplace.sellerstore.servicelist.ServiceListActivity;

import id.code.onta.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The seller store menu: one row per seller screen, each opening it. */
@RunWith(RobolectricTestRunner.class)
public class SellerStoreMarketplaceFragmentTest {

    @Test
    public void eachRowOpensItsSellerScreen() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SellerStoreMarketplaceFragment.Companion.newInstance("Seller store")).commitNow();
        RecyclerView rows = Seller.laidOut(host.findViewById(R.id.rv_seller_store_action));

        assertEquals("My services", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_action_name)).getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals(ServiceListActivity.class.getName(), Seller.started(host).getComponent().getClassName());

        assertEquals("Withdraw money", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_action_name)).getText().toString());
        rows.getChildAt(1).performClick();
        assertEquals(WithdrawMoneyActivity.class.getName(), Seller.started(host).getComponent().getClassName());
    }
}
