/*
 * Drives the group screens under Robolectric as a signed-in user and checks what they show against
 * the server's own answers, read through Host.call. setUp signs in as Tom before every test, and
 * the member-tab test signs in again as Rina. open builds GroupDetailActivity from an intent
 * carrying a GroupModel that has only its id and name, and the tests reach the selected tab's view
 * through shown. adminFlag and member query the server directly, so the assertions check what the
 * server stored and not only what the screen drew. The admin test puts Budi's flag back in a
 * finally block so the seed data other tests count stays as it was.
 */
package id.code.onta.android.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import id.code.onta.android.App;
import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.activity.timeline.Backend;
import id.code.onta.android.activity.timeline.TimelineScreens;
import id.code.onta.android.model.group.GroupModel;
import id.code.onta.android.Views;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The drawer's groups page (GroupPagerFragment in MainActivity) and a group's page, as Tom (its members tab as Rina, group 1's admin). */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts signed in as Tom; a test that needs another user signs in again over
        // this session.
        Host.signIn("tom@onta.example", "leader123");
    }

    @Test
    public void myGroupsListsTomsGroupAndExploreThePublicOnes() throws Exception {
        // The navigationPage extra set to group makes MainActivity open on the groups pager, and
        // setup runs the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(App.getInstance(), MainActivity.class)
                .putExtra("navigationPage", "group")).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);

        // Pager page 0 is the my-groups list: Tom belongs to Lombok Backpackers but not to Java
        // Temple Lovers, which he joins only in the joining test.
        RecyclerView mine = Views.loaded((RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerView));
        assertTrue(Views.texts(mine).contains("Lombok Backpackers"));
        assertFalse(Views.texts(mine).contains("Java Temple Lovers"));

        // Page 1, the Explore list, fills after switching, so explored is polled until a list
        // holding Java Temple Lovers appears; the private Vendors Circle must not be in it.
        pager.setCurrentItem(1);
        Host.idleUntil(() -> explored(pager) != null);
        assertFalse(Views.texts(explored(pager)).contains("Vendors Circle"));
    }

    @Test
    public void joiningAndLeavingFromTheGroupPage() throws Exception {
        // Joining swaps the page's content to the view pager; leaving, after the confirm dialog's
        // positive button, swaps it back to the fragment container.
        GroupDetailActivity page = open(2, "Java Temple Lovers");

        page.findViewById(R.id.btnJoin).performClick();
        Host.idleUntil(() -> page.findViewById(R.id.viewPager).getVisibility() == View.VISIBLE);
        // member asks the server, so this proves the join reached the backend and not only the
        // layout.
        assertTrue(member(2));

        page.findViewById(R.id.btnLeave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both conditions are awaited: the server dropping Tom from group 2 and the page returning
        // to the fragment container.
        Host.idleUntil(() -> !member(2));
        Host.idleUntil(() -> page.findViewById(R.id.fragmentContainer).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theMemberTabListsTheGroupsMembers() throws Exception {
        // Rina owns and administers group 1; Budi and Tom are plain members
        Host.signIn("rina@onta.example", "secret123");
        GroupDetailActivity page = open(1, "Lombok Backpackers");
        // The TabLayout is found from the header's root view; tab 1 is the members tab, whose
        // fragment counts once it is the user-visible one.
        Views.find(page.findViewById(R.id.layoutHeader).getRootView(), TabLayout.class).getTabAt(1).select();
        Host.idleUntil(() -> shown(page, GroupMemberFragment.class) != null);

        RecyclerView members = Views.loaded((RecyclerView) shown(page, GroupMemberFragment.class).findViewById(R.id.recyclerView));
        assertTrue(Views.texts(members).containsAll(Arrays.asList("Rina Wijaya", "Budi Santoso", "Tom Becker")));

        // Budi's dialog: "Make admin", then Yes
        for (int i = 0; i < members.getChildCount(); i++) {
            // Rows are matched by text because the test does not rely on the order of members;
            // clicking Budi's row opens his dialog.
            if (Views.texts(members.getChildAt(i)).contains("Budi Santoso")) members.getChildAt(i).performClick();
        }
        // A short idle lets the dialog show before its views are searched.
        Host.idleFor(100);
        ArrayList<View> makeAdmin = new ArrayList<>();
        // findViewsWithText collects the dialog's views whose text matches R.string.setAdmin; if
        // none match, get(0) throws and the test fails.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(makeAdmin,
                page.getString(R.string.setAdmin), View.FIND_VIEWS_WITH_TEXT);
        try {
            makeAdmin.get(0).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // adminFlag gives -1 for a non-member and 0 for a plain member, so waiting for
            // non-zero and then asserting 1 tells a promotion apart from a removal.
            Host.idleUntil(() -> adminFlag(1, 2) != 0);
            assertEquals("Budi is still a member, now an admin", 1, adminFlag(1, 2));
        } finally {
            // a plain member again, as the seed has him (GroupsApiTest counts group 1's members and admins)
            Host.call("PUT", "groups/1/members", new JSONObject().put("userId", 2).put("admin", 0));
        }
    }

    @Test
    public void aGroupPostOpensWithItsCommentsAndAReplyReachesTheServer() throws Exception {
        // Budi posts to group 1 and Rina comments on it, each with their own token; the test
        // expects this newest post at timeline position 0.
        long id = Backend.post(Host.token("budi@onta.example", "vendor123"), 1, "Who rents snorkels on Gili Air?").getLong("id");
        long comment = Host.call("POST", "comments", Host.token("rina@onta.example", "secret123"), new JSONObject()
                .put("postId", id).put("message", "The shop by the harbour.")).getJSONObject("data").getLong("id");
        GroupDetailActivity page = open(1, "Lombok Backpackers");
        Host.idleUntil(() -> shown(page, GroupDetailActivity.GroupTimelineTabFragment.class) != null);
        View list = shown(page, GroupDetailActivity.GroupTimelineTabFragment.class).findViewById(R.id.recyclerView);
        Views.loaded((RecyclerView) list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnComment).performClick();

        // Under Robolectric the click only records the started intent; the test builds the next
        // activity from that intent, and does the same for the reply screen.
        GroupPostDetailActivity detail = Robolectric.buildActivity(GroupPostDetailActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        Host.idleUntil(() -> detail.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE);
        // Rina's comment is expected at thread position 3; clicking it opens the reply screen.
        View rinas = TimelineScreens.thread(detail).findViewHolderForAdapterPosition(3).itemView;
        assertTrue(Views.texts(rinas).contains("The shop by the harbour."));
        rinas.performClick();

        GroupPostCommentReplyActivity replies = Robolectric.buildActivity(GroupPostCommentReplyActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        Host.idleUntil(() -> replies.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE);
        TimelineScreens.send(TimelineScreens.thread(replies), "Thanks, I will go there.");
        // the app's answer lands in this test, not in the next one's (its progress dialog is gone)
        Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The reply count is read from the server, so 1 proves the reply was stored and not only
        // shown.
        Host.idleUntil(() -> Host.call("GET", "comments/" + comment, null).getJSONArray("data")
                .getJSONObject(0).getInt("replyCount") == 1);
    }

    /** A group's page, with the intent a group row builds (GroupTabFragment.java:287), once loaded. */
    private static GroupDetailActivity open(long id, String name) throws Exception {
        // Only id and name are filled in; the page is returned once its header becomes visible.
        GroupModel group = new GroupModel();
        group.setId(id);
        group.setName(name);
        GroupDetailActivity page = Robolectric.buildActivity(GroupDetailActivity.class, new Intent(App.getInstance(),
                GroupDetailActivity.class).putExtra(GroupModel.class.getSimpleName(), group)).setup().get();
        Host.idleUntil(() -> page.findViewById(R.id.layoutHeader).getVisibility() == View.VISIBLE);
        return page;
    }

    /** The view of the group page's fragment of the type, once it is shown. */
    private static View shown(GroupDetailActivity page, Class<?> type) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            // A ViewPager keeps neighbouring fragments alive, so the user-visible hint picks the
            // selected tab's fragment, and the view check skips one whose view is not created yet.
            if (type.isInstance(f) && f.getUserVisibleHint() && f.getView() != null) return f.getView();
        }
        return null;
    }

    /** The Explore tab's list once it shows the public groups. */
    private static RecyclerView explored(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = ((ViewGroup) pager.getChildAt(i)).findViewById(R.id.recyclerView);
            // Pages with no adapter or no rows yet are skipped; the first list whose loaded texts
            // contain Java Temple Lovers is the Explore list, since Tom's own list lacks it.
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                try {
                    if (Views.texts(Views.loaded(list)).contains("Java Temple Lovers")) return list;
                } catch (Exception e) {
                    // explored declares no checked exceptions, so one from Views.loaded is
                    // rethrown as an assertion failure.
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }

    /** The server's admin flag of the user in the group's member list, -1 when not a member. */
    private static int adminFlag(long groupId, long userId) throws Exception {
        // Only the first 30 members are read; a member past that page would read as -1, the same
        // as a non-member.
        JSONArray rows = Host.call("POST", "groups/" + groupId + "/members/limit", new JSONObject().put("limit", 30))
                .getJSONObject("data").getJSONArray("row");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getLong("id") == userId) return rows.getJSONObject(i).getInt("isAdmin");
        }
        return -1;
    }

    private boolean member(long groupId) throws Exception {
        // isMember is taken from the first row of the server's data array for the group.
        JSONObject group = Host.call("GET", "groups/" + groupId, null).getJSONArray("data").getJSONObject(0);
        return group.getBoolean("isMember");
    }
}
