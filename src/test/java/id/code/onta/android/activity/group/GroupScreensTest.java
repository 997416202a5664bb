package id.code.onta.android.activity.group;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import id.code.onta.android.App;
import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.model.group.GroupModel;
import id.code.onta.android.Views;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's groups page (GroupPagerFragment in MainActivity) and a group's page, as Tom. */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    @Before
    public void setUp() throws Exception {
        Host.signIn("tom@onta.example", "leader123");
    }

    @Test
    public void myGroupsListsTomsGroupAndExploreThePublicOnes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(App.getInstance(), MainActivity.class)
                .putExtra("navigationPage", "group")).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);

        RecyclerView mine = Views.loaded((RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerView));
        assertTrue(Views.texts(mine).contains("Lombok Backpackers"));
        assertFalse(Views.texts(mine).contains("Java Temple Lovers"));

        pager.setCurrentItem(1);
        Host.idleUntil(() -> explored(pager) != null);
        assertFalse(Views.texts(explored(pager)).contains("Vendors Circle"));
    }

    @Test
    public void joiningAndLeavingFromTheGroupPage() throws Exception {
        GroupModel temples = new GroupModel();
        temples.setId(2);
        temples.setName("Java Temple Lovers");
        GroupDetailActivity page = Robolectric.buildActivity(GroupDetailActivity.class, new Intent(App.getInstance(),
                GroupDetailActivity.class).putExtra(GroupModel.class.getSimpleName(), temples)).setup().get();
        Host.idleUntil(() -> page.findViewById(R.id.layoutHeader).getVisibility() == View.VISIBLE);

        page.findViewById(R.id.btnJoin).performClick();
        Host.idleUntil(() -> page.findViewById(R.id.viewPager).getVisibility() == View.VISIBLE);
        assertTrue(member(2));

        page.findViewById(R.id.btnLeave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> !member(2));
        Host.idleUntil(() -> page.findViewById(R.id.fragmentContainer).getVisibility() == View.VISIBLE);
    }

    /** The Explore tab's list once it shows the public groups. */
    private static RecyclerView explored(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = ((ViewGroup) pager.getChildAt(i)).findViewById(R.id.recyclerView);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                try {
                    if (Views.texts(Views.loaded(list)).contains("Java Temple Lovers")) return list;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }

    private boolean member(long groupId) throws Exception {
        JSONObject group = Host.call("GET", "groups/" + groupId, null).getJSONArray("data").getJSONObject(0);
        return group.getBoolean("isMember");
    }
}
