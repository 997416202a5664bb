package com.zalravex.onta.android.activity.marketplace.sellerstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalravex.onta.android.activity.marketplace.sellerstore.servicelist.ServiceListActivity;
import com.zalravex.onta.android.model.ServiceResponseModelImpl;

import id.code.onta.android.Host;
import id.code.onta.android.Views;
import id.code.onta.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** My services: the seller's own list, its active / inactive filter and its options. */
@RunWith(RobolectricTestRunner.class)
public class ServiceListActivityTest {

    private long me;

    @Before
    public void setUp() throws Exception {
        me = Host.signIn(Seller.BUDI, "vendor123");
    }

    private ServiceListActivity openList() throws Exception {
        ServiceListActivity activity = Seller.open(ServiceListActivity.class, new Intent());
        Host.idleUntil(() -> activity.findViewById(R.id.pb_service_list).getVisibility() != View.VISIBLE);
        return activity;
    }

    private static List<String> shownTitles(ServiceListActivity activity) {
        RecyclerView list = Seller.laidOut(activity.findViewById(R.id.rv_service_list));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_service_title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    private List<String> serverTitles(int isDeleted) throws Exception {
        JSONArray services = Seller.servicesOnServer(me);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < services.length(); i++) {
            JSONObject s = services.getJSONObject(i);
            if (s.getInt("isDeleted") == isDeleted) titles.add(s.getString("title"));
        }
        return titles;
    }

    @Test
    public void myServicesShowTheSellersLiveServicesAndTheInactiveFilterAddsTheRest() throws Exception {
        ServiceListActivity activity = openList();

        List<String> live = serverTitles(0);
        assertFalse(live.isEmpty());
        assertEquals(live, shownTitles(activity));

        activity.findViewById(R.id.inactiveToggleButton).performClick();
        List<String> all = new ArrayList<>();
        for (ServiceResponseModelImpl s : activity.getAllServices()) all.add(s.getTitle());
        assertEquals(all, shownTitles(activity));
        assertEquals(live.size() + serverTitles(1).size(), all.size());
    }

    @Test
    public void deletingAServiceFromItsOptionsTakesItOffTheLiveList() throws Exception {
        String title = "Gili Meno Snorkel " + System.nanoTime();
        Seller.createTour(me, title);
        ServiceListActivity activity = openList();
        assertEquals(title, shownTitles(activity).get(0));

        RecyclerView list = Seller.laidOut(activity.findViewById(R.id.rv_service_list));
        list.getChildAt(0).findViewById(R.id.ib_three_dot).performClick();
        Host.idleFor(100);
        ListView menu = Views.find(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView(), ListView.class);
        int delete = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(activity.getString(R.string.delete_service))) delete = i;
        }
        menu.performItemClick(menu.getChildAt(delete), delete, delete);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_service_confirmation),
                org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Host.idleUntil(() -> !shownTitles(activity).contains(title) && !activity.getAllServices().isEmpty());
        assertTrue(serverTitles(1).contains(title));
        assertFalse(serverTitles(0).contains(title));
    }
}
