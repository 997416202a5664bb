/*
 * Sends the group API requests through SocialApi and parses the answers with the app's models,
 * covering listing, search, join and leave, admin management and the membership check. setUp
 * starts the backend before each test, and each test signs in as the user whose rights it
 * exercises. Requests go to several base addresses, one per path family. The helpers detail,
 * member and names turn responses into a GroupModel, a UserModel and a list of group names.
 */
package id.code.onta.android.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;

import id.code.onta.android.Host;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.PaginationModel;
import id.code.onta.android.model.group.GroupModel;
import id.code.onta.android.model.group.GroupUserModel;
import id.code.onta.android.model.user.UserModel;
import id.code.onta.android.social.SocialApi;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The group calls of the group screens (GroupTabFragment, GroupDetailActivity,
 * GroupMemberFragment, GroupPost*Activity), sent and parsed as the screens do, against the backend
 * stand-in. The screens themselves join the build with the timeline, profile and marketplace
 * screens they name.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsApiTest {
    private static final String API = "https://api.example/api/mobile/v1/";
    private static final String SERVICE = "https://service.example/backend/api/mobile/v1/";
    private static final String MEMBERS = "https://api.example/app/api/mobile/v1/";

    @Before
    public void setUp() {
        Host.startBackend();
    }

    @Test
    public void myGroupsExploreAndSearchListWhatTheTabsShow() throws Exception {
        Host.signIn("rina@onta.example", "secret123");

        // Rina is user 1; her member groups include Lombok Backpackers and Java Temple Lovers but
        // not Vendors Circle.
        List<String> mine = names(SocialApi.send(Request.Method.POST, API + "users/1/member_groups/limit",
                new PaginationModel(0, 30, Long.MAX_VALUE)));
        assertTrue(mine.contains("Lombok Backpackers"));
        assertTrue(mine.contains("Java Temple Lovers"));
        assertFalse(mine.contains("Vendors Circle"));

        List<String> explore = names(SocialApi.send(Request.Method.POST, API + "groups/public",
                new PaginationModel(0, 30, Long.MAX_VALUE)));
        assertTrue(explore.contains("Java Temple Lovers"));
        assertFalse("a private group is not explored", explore.contains("Vendors Circle"));

        // Setting a name turns the public list into a search; "temple" must match exactly one
        // group, so the singleton list also shows that no other group slips in.
        PaginationModel search = new PaginationModel(0, 30, Long.MAX_VALUE);
        search.setName("temple");
        assertEquals(Collections.singletonList("Java Temple Lovers"), names(SocialApi.send(Request.Method.POST, API + "groups/public", search)));
    }

    @Test
    public void joiningAndLeavingChangeTheMembershipTheDetailShows() throws Exception {
        Host.signIn("tom@onta.example", "leader123");
        assertFalse(detail(2).isMember());

        // GroupUserModel takes user, group and admin flag: here Tom, user 4, joins group 2 as a
        // non-admin.
        SocialApi.send(Request.Method.POST, SERVICE + "users/4/member_groups", new GroupUserModel(4, 2, false));
        GroupModel joined = detail(2);
        assertTrue(joined.isMember());
        assertTrue(joined.isLeaveable());
        // Sending the same join again is refused with status 10002.
        assertEquals("already a member", 10002, SocialApi.send(Request.Method.POST, SERVICE + "users/4/member_groups",
                new GroupUserModel(4, 2, false)).getStatusCode());

        // Leaving is a DELETE on Tom's membership of group 2, which puts him back outside the
        // group for the screen tests.
        SocialApi.send(Request.Method.DELETE, SERVICE + "users/4/member_groups/2", null);
        assertFalse(detail(2).isMember());
        assertEquals("a private group takes members from its admins", 10029, SocialApi.send(Request.Method.POST,
                SERVICE + "users/4/member_groups", new GroupUserModel(4, 3, false)).getStatusCode());
    }

    @Test
    public void anAdminAddsPromotesAndRemovesAMemberOthersMayNot() throws Exception {
        Host.signIn("rina@onta.example", "secret123");
        // As group 1's admin, Rina adds user 3 as a plain member and then promotes him with PUT;
        // the member count goes to 4 and back to 3 after the removal.
        SocialApi.send(Request.Method.POST, MEMBERS + "groups/1/members", new GroupUserModel(3, 1, false));
        SocialApi.send(Request.Method.PUT, MEMBERS + "groups/1/members", new GroupUserModel(3, 1, true));
        assertTrue(member(1, 3).isAdmin());
        assertEquals(4, detail(1).getMemberCount());

        SocialApi.send(Request.Method.DELETE, MEMBERS + "groups/1/members/3", null);
        assertEquals(3, detail(1).getMemberCount());

        // Tom is a plain member of group 1, so the same add is refused with 10029.
        Host.signIn("tom@onta.example", "leader123");
        assertEquals(10029, SocialApi.send(Request.Method.POST, MEMBERS + "groups/1/members",
                new GroupUserModel(3, 1, false)).getStatusCode());
    }

    @Test
    public void thePostScreensMembershipCheckGivesTheGroupOrNotAMember() throws Exception {
        Host.signIn("rina@onta.example", "secret123");
        // The membership check uses its own base address, and its answer parses straight into a
        // GroupModel carrying isMember, isAdmin and the name.
        ApiResponse member = SocialApi.send(Request.Method.GET, "https://app.example/api/mobile/v1/users/check_member_group/1", null);
        GroupModel group = new GroupModel(member);
        assertTrue(group.isMember());
        assertTrue(group.isAdmin());
        assertEquals("Lombok Backpackers", group.getName());

        Host.signIn("budi@onta.example", "vendor123");
        // Budi is not a member of group 2, and the check answers with status 10007 instead of a
        // group.
        assertEquals(10007, SocialApi.send(Request.Method.GET,
                "https://app.example/api/mobile/v1/users/check_member_group/2", null).getStatusCode());
    }

    private static GroupModel detail(long id) throws Exception {
        // Group details come back as a data array whose first element is the group.
        return new GroupModel(SocialApi.send(Request.Method.GET, SERVICE + "groups/" + id, null).getDataArray().optJSONObject(0));
    }

    private static UserModel member(long groupId, long userId) throws Exception {
        // Only the first 30 members are read; a user beyond that page ends in the AssertionError
        // below, the same as a non-member.
        JSONArray rows = SocialApi.send(Request.Method.POST, MEMBERS + "groups/" + groupId + "/members/limit",
                new PaginationModel(0, 30)).getPageData().getRows();
        for (int i = 0; i < rows.length(); i++) {
            UserModel user = new UserModel(rows.optJSONObject(i), true);
            if (user.getId() == userId) return user;
        }
        throw new AssertionError("no member " + userId);
    }

    private static List<String> names(ApiResponse response) {
        JSONArray rows = response.getPageData().getRows();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) names.add(new GroupModel(rows.optJSONObject(i)).getName());
        return names;
    }
}
