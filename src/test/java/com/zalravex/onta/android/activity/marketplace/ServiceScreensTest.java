/*
 * Tests for the buyer's marketplace screens run under Robolectric against the backend that Host
 * starts, and check each screen against the server's own answer fetched through Market.call. The
 * helpers openTours, openDetail and openLink build an activity from the intent the app itself
 * would send, then wait until data from the server shows on it. Each test starts and ends signed
 * out. Tests that set the "backend.maintenance" property to make the server fail clear it again in
 * a finally block. The search test removes the tour it creates, because the tour list expects
 * exactly two services.
 */
package com.zalravex.onta.android.activity.marketplace;

import static com.zalravex.onta.android.activity.marketplace.Market.column;
import static com.zalravex.onta.android.activity.marketplace.Market.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.zalravex.onta.android.activity.MarketplaceActivity;
import com.zalravex.onta.android.activity.marketplace.home.ServiceListByCategoryActivity;
import com.zalravex.onta.android.activity.marketplace.servicedetail.CommentDetailActivity;
import com.zalravex.onta.android.activity.marketplace.servicedetail.PricingActivity;
import com.zalravex.onta.android.activity.marketplace.servicedetail.ServiceDetailActivity;
import com.zalravex.onta.android.activity.marketplace.sellerstore.Seller;
import com.zalravex.onta.android.network.responses.responseModels.ServiceDetailCommentResponseModelImpl;
import com.zalravex.onta.android.model.CategoryModelImpl;

import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.Views;
import id.code.onta.android.activity.timeline.TimelineScreens;
import id.code.onta.android.component.notification.DateFormatHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

/** The buyer's screens: a category's services, a service's detail, the wishlist, comments. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

    @Before
    public void setUp() {
        // Ensures the backend is running before any screen is built, since every screen here loads
        // from it.
        Host.startBackend();
        // Clears any session left from another test class, so tests that never sign in, such as
        // the hidden comment input, really run without a session.
        Host.signOut();
    }

    @After
    public void tearDown() {
        // Signs out afterwards too, so a session from this class cannot reach later test classes.
        Host.signOut();
    }

    /**
     * Passes the id as a long extra named "serviceId", and the detail loads that service from the
     * server.
     */
    private static ServiceDetailActivity openDetail(long serviceId) throws Exception {
        // The service lists open the detail this way (ServiceListByCategoryActivity.onClick).
        ServiceDetailActivity detail = Robolectric.buildActivity(ServiceDetailActivity.class,
                new Intent(Market.app(), ServiceDetailActivity.class).putExtra("serviceId", serviceId))
                .setup().get();
        // The title stays empty until the server's detail has been bound, so a non-empty title
        // marks the load as done.
        Host.idleUntil(() -> !text(detail, R.id.tv_service_title).isEmpty());
        return detail;
    }

    /** The tour category's list, as the home's category tiles open it, once it shows its two services. */
    private static ServiceListByCategoryActivity openTours() throws Exception {
        // Builds the category by hand with id 1. The search below asks the server with the same
        // categoryId=1, so the list and the server are compared for one category.
        CategoryModelImpl tour = new CategoryModelImpl();
        tour.setId(1L);
        tour.setName("tour");
        ServiceListByCategoryActivity list = Robolectric.buildActivity(ServiceListByCategoryActivity.class,
                new Intent(Market.app(), ServiceListByCategoryActivity.class).putExtra("category", tour))
                .setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_service_list);
        // Two is the number of seeded tour services. The search test deletes its extra tour in a
        // finally block so this wait still ends in the other tests.
        Host.idleUntil(() -> column(rows, R.id.tv_service_title).size() == 2);
        return list;
    }

    @Test
    public void aCategoryListsTheServersServicesOfIt() throws Exception {
        ServiceListByCategoryActivity list = openTours();
        RecyclerView rows = list.findViewById(R.id.rv_service_list);

        List<String> titles = column(rows, R.id.tv_service_title);
        // Row order is not part of what is tested, so the titles are sorted before the list's
        // string form is compared.
        Collections.sort(titles);
        assertEquals("[Komodo Island Boat Tour (2 days), Three Gili Islands Day Trip]", titles.toString());
        // only the seller's own list marks a service expired
        assertFalse(Views.texts(rows).contains(list.getString(R.string.serviceExpired)));

        // a search with spaces, '#' and ',' lists what the server finds for that text: Sari's new tour
        long tour = Seller.createTour(Host.signIn("sari@onta.example", "guide123"), 1, 1, "Gili Air Island #2, Sunset Sail");
        try {
            // The query holds a space, '#' and ',', each of which needs percent-encoding in a URL.
            String query = "Island #2, Sunset";
            ((EditText) list.findViewById(R.id.et_search)).setText(query);
            list.findViewById(R.id.button_search).performClick();
            Host.idleUntil(() -> !column(rows, R.id.tv_service_title).isEmpty());
            // Once rows appear, the test idles another 300 ms so the comparison below sees the
            // list that settled after the search, not the first rows drawn.
            Host.idleFor(300);
            // URLEncoder turns spaces into '+', and the replace changes them to %20. For example,
            // "Island #2, Sunset" becomes "Island+%232%2C+Sunset" and then
            // "Island%20%232%2C%20Sunset".
            JSONArray found = Market.call("GET", "servicelist-category?categoryId=1&pageNo=0&pageSize=10&query="
                    + URLEncoder.encode(query, "UTF-8").replace("+", "%20"), null).getJSONArray("services");
            // The server must find exactly one service, and the screen must show that same single
            // title, so the app's query matches the server's.
            assertEquals(1, found.length());
            assertEquals("[Gili Air Island #2, Sunset Sail]", column(rows, R.id.tv_service_title).toString());
        } finally {
            // the other tests count the category's two seeded services
            Market.call("PUT", "remove-service", new JSONObject().put("serviceId", tour));
        }
    }

    @Test
    public void aPhotoOfTheDetailOpensThePagerOverAllTheServicesPhotos() throws Exception {
        // Service 4 is the one whose photos are checked below.
        ServiceDetailActivity detail = openDetail(4);
        // a tap on a slide starts the photo pager (ServiceDetailActivity.bindServiceDetail)
        ViewPagerEx slides = Market.laidOut(Views.find(detail.findViewById(R.id.slider_service), ViewPagerEx.class));
        // Clicks the view that TimelineScreens.clickable returns for the first slide. The slider
        // is laid out first so that this slide exists as a child.
        TimelineScreens.clickable(slides.getChildAt(0)).performClick();

        // Builds the photo screen from the very intent the detail started, so its extras are the
        // ones the app sends.
        MarketplacePhotoActivity photos = Robolectric.buildActivity(MarketplacePhotoActivity.class, Market.started(detail))
                .setup().get();
        ViewPager pager = photos.findViewById(R.id.photoViewPager);
        // The pager must hold all three of service 4's photos, not only the tapped one.
        assertEquals(3, pager.getAdapter().getCount());
    }

    /** The detail as the app opens a tapped link to a service. */
    private static ServiceDetailActivity openLink(String link) throws Exception {
        // Asks the package manager which activity a browsable VIEW of the link resolves to, which
        // checks the manifest's link filter for the detail.
        assertEquals(ServiceDetailActivity.class.getName(), Market.opener(link));
        // The intent carries only the action and the link's Uri, with no "serviceId" extra, so the
        // service shown has to come from the link.
        ServiceDetailActivity detail = Robolectric.buildActivity(ServiceDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Host.idleUntil(() -> !text(detail, R.id.tv_service_title).isEmpty());
        return detail;
    }

    @Test
    public void theDetailShowsTheServersServiceFromTheLinksTheListsShare() throws Exception {
        // Rina has to be signed in, because the favourites tab later lists only a signed-in user's
        // favourites.
        Host.signIn("rina@onta.example", "secret123");
        ServiceListByCategoryActivity list = openTours();
        Market.row(list.findViewById(R.id.rv_service_list), R.id.tv_service_title, "Three Gili Islands Day Trip")
                .findViewById(R.id.ib_share).performClick();
        // Market.shared reads EXTRA_TEXT from the intent inside the chooser. The shared text must
        // therefore itself be a link that resolves to the detail.
        ServiceDetailActivity detail = openLink(Market.shared(list));

        assertEquals("Three Gili Islands Day Trip", text(detail, R.id.tv_service_title));
        assertEquals("Budi Tours", text(detail, R.id.tv_service_provider));
        assertEquals("Tour", text(detail, R.id.tv_service_category));
        assertTrue(text(detail, R.id.tv_description).length() > 0);
        // the tour's specification is shown below the description
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.fl_spec) != null);

        // the hub's favourites tab shares its rows too (Rina's favourites hold the trip)
        MarketplaceActivity hub = Robolectric.buildActivity(MarketplaceActivity.class).setup().get();
        ((BottomNavigationView) hub.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.menu_marketplace_favorite);
        // Tests for the list view first, because the tab's list is not in the hierarchy until the
        // favourites tab has been shown. Market.row returns null until the trip's row exists.
        Host.idleUntil(() -> hub.findViewById(R.id.rv_service_list) != null
                && Market.row(hub.findViewById(R.id.rv_service_list), R.id.tv_service_title, "Three Gili Islands Day Trip") != null);
        Market.row(hub.findViewById(R.id.rv_service_list), R.id.tv_service_title, "Three Gili Islands Day Trip")
                .findViewById(R.id.ib_share).performClick();
        assertEquals("Three Gili Islands Day Trip", text(openLink(Market.shared(hub)), R.id.tv_service_title));
    }

    @Test
    public void theFavouritesTabStopsItsProgressWhenTheServerFails() throws Exception {
        Host.signIn("rina@onta.example", "secret123");
        MarketplaceActivity hub = Robolectric.buildActivity(MarketplaceActivity.class).setup().get();
        // Waits for the categories to load before the server is made to fail, so only the
        // favourites tab's request meets the failure.
        Host.idleUntil(() -> ((RecyclerView) hub.findViewById(R.id.rv_category)).getAdapter().getItemCount() > 0);
        System.setProperty("backend.maintenance", "true");
        // The finally block clears the property even when an assertion fails, so later tests get a
        // working server.
        try {
            ((BottomNavigationView) hub.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.menu_marketplace_favorite);
            View place = hub.findViewById(R.id.cl_place_snackbar);
            // The snackbar's text view exists inside cl_place_snackbar only once a snackbar is
            // shown, so its presence means the error has been reported.
            Host.idleUntil(() -> place.findViewById(android.support.design.R.id.snackbar_text) != null);
            assertEquals(hub.getString(R.string.error_server_error), text(place, android.support.design.R.id.snackbar_text));
            // The progress bar must be hidden after the failure and not left spinning.
            assertEquals(View.GONE, hub.findViewById(R.id.pb_service_list).getVisibility());
        } finally {
            System.clearProperty("backend.maintenance");
        }
    }

    @Test
    public void aServiceAddedToTheWishlistFromItsDetailIsListedUntilRemoved() throws Exception {
        // Tom's wishlist starts without service 4, which the initial "Add to wishlist" label
        // confirms.
        Host.signIn("tom@onta.example", "leader123");
        ServiceDetailActivity detail = openDetail(4);
        assertEquals("Add to wishlist", text(detail, R.id.tv_add_to_wishlist));

        detail.findViewById(R.id.tv_add_to_wishlist).performClick();
        // The label changes only after the add succeeds, so the test waits for the new text
        // instead of checking right away.
        Host.idleUntil(() -> text(detail, R.id.tv_add_to_wishlist).equals("Remove from wishlist"));

        WishlistActivity wishlist = Robolectric.buildActivity(WishlistActivity.class,
                new Intent(Market.app(), WishlistActivity.class)).setup().get();
        RecyclerView rows = wishlist.findViewById(R.id.rv_wishlist);
        // The wishlist screen loads separately and must list the service that was just added.
        Host.idleUntil(() -> column(rows, R.id.tv_service_title).contains("Mount Bromo Sunrise Jeep"));

        detail.findViewById(R.id.tv_add_to_wishlist).performClick();
        Host.idleUntil(() -> text(detail, R.id.tv_add_to_wishlist).equals("Add to wishlist"));
        // A freshly opened detail reads the wishlist state from the server again, so this checks
        // the removal was stored and not just relabelled.
        assertEquals("Add to wishlist", text(openDetail(4), R.id.tv_add_to_wishlist));
    }

    @Test
    public void aCommentTypedOnTheDetailIsPostedAndListed() throws Exception {
        Host.signIn("sari@onta.example", "guide123");
        ServiceDetailActivity detail = openDetail(5);
        RecyclerView comments = detail.findViewById(R.id.rv_comment);
        // The count is taken before posting, so the wait below looks for exactly one new row.
        int before = comments.getAdapter().getItemCount();

        ((EditText) detail.findViewById(R.id.et_write_comment)).setText("Is the \"Mother Temple\" open on Sundays?");
        // The text holds double quotes, to check that they survive the post and the server's JSON
        // unchanged.
        detail.findViewById(R.id.iv_write_comment).performClick();
        Host.idleUntil(() -> comments.getAdapter().getItemCount() == before + 1);

        assertTrue(column(comments, R.id.txtMessage).contains("Is the \"Mother Temple\" open on Sundays?"));
        JSONArray stored = Market.call("GET", "service-detail?serviceId=5", null).getJSONArray("comments");
        // Takes the server's last comment as the new one, which relies on the server returning
        // comments oldest first.
        JSONObject last = stored.getJSONObject(stored.length() - 1);
        assertEquals("Is the \"Mother Temple\" open on Sundays?", last.getString("content"));
        assertEquals("Sari Dewi", last.getString("username"));

        // with the server failing, the progress dialog closes again
        System.setProperty("backend.maintenance", "true");
        // The finally block resets the failing server even if the dialog never closes.
        try {
            ((EditText) detail.findViewById(R.id.et_write_comment)).setText("Is lunch included?");
            detail.findViewById(R.id.iv_write_comment).performClick();
            // ShadowDialog.getLatestDialog is the progress dialog that the failed post opened, and
            // the test waits until it is dismissed.
            Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.clearProperty("backend.maintenance");
        }
    }

    @Test
    public void aReplyWrittenOnTheCommentsPageIsPostedUnderTheComment() throws Exception {
        Host.signIn("tom@onta.example", "leader123");
        // Tom writes the comment through the API, so Sari, who signs in next, replies to someone
        // else's comment.
        Market.call("POST", "comments", new JSONObject().put("serviceId", 2).put("message", "Can I bring kids?"));
        JSONArray before = Market.call("GET", "service-detail?serviceId=2", null).getJSONArray("comments");
        // The newest comment's id is kept to check that Reply hands over exactly this comment.
        long commentId = before.getJSONObject(before.length() - 1).getLong("id");
        Host.signIn("sari@onta.example", "guide123");
        // the comment's menu on the detail: Reply opens the comments page with the comment
        ServiceDetailActivity detail = openDetail(2);
        Intent intent = replyFromMenu(detail, "Can I bring kids?");
        ServiceDetailCommentResponseModelImpl comment = intent.getParcelableExtra("comment");
        assertEquals(commentId, (long) comment.getComment().getId());
        CommentDetailActivity page = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
        RecyclerView rows = page.findViewById(R.id.rv_comment_detail);

        ((EditText) page.findViewById(R.id.et_write_comment)).setText("Yes, children are welcome on the \"family\" boat");
        page.findViewById(R.id.iv_write_comment).performClick();
        // Two items are the comment itself plus the one new reply. The reply column below shows
        // only the reply.
        Host.idleUntil(() -> rows.getAdapter().getItemCount() == 2);

        assertEquals("[Yes, children are welcome on the \"family\" boat]", column(rows, R.id.txtMessage_comment_reply).toString());
        JSONArray after = Market.call("GET", "service-detail?serviceId=2", null).getJSONArray("comments");
        JSONObject replies = after.getJSONObject(after.length() - 1);
        // The reply is stored under the comment's commentReplies on the server, not as a separate
        // comment.
        assertEquals("Yes, children are welcome on the \"family\" boat", replies.getJSONArray("commentReplies").getJSONObject(0).getString("content"));

        // a comment just written on the detail has no replies yet: its menu's Reply opens the page all the same
        ((EditText) detail.findViewById(R.id.et_write_comment)).setText("Is hotel pickup from Sanur included?");
        // A comment written here exists only as the app built it, not as reloaded from the server.
        // The checks below cover that path.
        detail.findViewById(R.id.iv_write_comment).performClick();
        Host.idleUntil(() -> Market.row(detail.findViewById(R.id.rv_comment), R.id.txtMessage, "Is hotel pickup from Sanur included?") != null);
        // The row shows DateFormatHelper's text for the current time in seconds, so a new comment
        // is dated at the moment it was posted.
        assertEquals(DateFormatHelper.formatDate(System.currentTimeMillis() / 1000),
                text(Market.row(detail.findViewById(R.id.rv_comment), R.id.txtMessage, "Is hotel pickup from Sanur included?"), R.id.tv_date));
        Intent written = replyFromMenu(detail, "Is hotel pickup from Sanur included?");
        // The handed comment's getNumber() must give back the typed text.
        assertEquals("Is hotel pickup from Sanur included?",
                ((ServiceDetailCommentResponseModelImpl) written.getParcelableExtra("comment")).getComment().getNumber());
        // A new comment must carry an empty "comment_reply" list rather than none, and the page
        // opens with it.
        assertEquals(0, written.getParcelableArrayListExtra("comment_reply").size());
        // a reply typed on that page closes its progress dialog again
        CommentDetailActivity writtenPage = Robolectric.buildActivity(CommentDetailActivity.class, written).setup().get();
        ((EditText) writtenPage.findViewById(R.id.et_write_comment)).setText("Pickup at eight?");
        writtenPage.findViewById(R.id.iv_write_comment).performClick();
        // Posting a reply on a page built from a new comment must also close the progress dialog.
        Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps ⋮ on the detail's comment row and Reply in its menu; answers the comments page's intent. */
    private static Intent replyFromMenu(ServiceDetailActivity detail, String comment) throws Exception {
        // Finds the comment's row by its message text and clicks its context-menu button.
        Market.row(detail.findViewById(R.id.rv_comment), R.id.txtMessage, comment)
                .findViewById(R.id.btnContextMenu).performClick();
        // Idles briefly so that the popup menu is showing before an entry is picked.
        Host.idleFor(100);
        // Picks the entry titled with the replyComment string.
        Views.choose(detail.getString(R.string.replyComment));
        Intent intent = Market.started(detail);
        // Checks that Reply opens CommentDetailActivity before the caller reads the intent's
        // extras.
        assertEquals(CommentDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theOwnerCannotBookTheirOwnService() throws Exception {
        // Budi owns service 1, so its detail is opened as its owner.
        Host.signIn("budi@onta.example", "vendor123");
        ServiceDetailActivity detail = openDetail(1);

        assertFalse(detail.findViewById(R.id.button_book).isEnabled());
        assertEquals("You cannot book your own service", text(detail, R.id.tv_unbookable_warning));
        // The chat entry is also hidden for the owner, not only booking.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_chat).getVisibility());
    }

    @Test
    public void withoutASessionTheCommentInputIsHidden() throws Exception {
        // Nobody is signed in here, because setUp signed out.
        ServiceDetailActivity detail = openDetail(1);

        assertEquals(View.GONE, detail.findViewById(R.id.ll_write_comment).getVisibility());
        // Booking stays enabled without a session. Only the comment input depends on one.
        assertTrue(detail.findViewById(R.id.button_book).isEnabled());
    }

    @Test
    public void theDetailsPricingLinkListsTheServicesPrices() throws Exception {
        ServiceDetailActivity detail = openDetail(4);
        // The pricing link is looked up only after it exists, since it depends on the loaded
        // detail.
        Host.idleUntil(() -> detail.findViewById(R.id.tv_see_pricing) != null);
        detail.findViewById(R.id.tv_see_pricing).performClick();

        PricingActivity pricing = Robolectric.buildActivity(PricingActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView rows = pricing.findViewById(R.id.rv_pricing);
        // Service 4 has one price, titled "Adult", and its amount is shown as the server formats
        // it.
        assertEquals("[Adult]", column(rows, R.id.tv_price_title).toString());
        assertEquals("[990.000]", column(rows, R.id.tv_price_value).toString());
    }
}
