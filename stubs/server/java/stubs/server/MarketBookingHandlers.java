/*
 * Marketplace browsing, wishlist, comments and the whole booking life cycle are served over the
 * single Store that BackendServer.create() hands to every handler group, so rows changed here are
 * seen by the others. register binds each route to a handler. A handler reads the Call's
 * parameters or body, usually checks the caller with requireUser, reads or changes Store rows in
 * place and answers with Reply.ok, often with the same values repeated as top-level keys. A
 * booking starts as WAITINGPAYMENT in createBooking, which also stores the payment token that
 * paymentNotification later looks up to turn it into REQUESTED or CANCELED. From there
 * bookingStatus moves it through ACCEPTED, REJECTED, CANCELED or COMPLETED, and only a COMPLETED
 * booking can be rated. Every booking not REJECTED or CANCELED holds its seats against the
 * service's quota.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubs.server.Router.ApiError;
import stubs.server.Router.Call;
import stubs.server.Router.Reply;

/**
 * Marketplace buyer and booking endpoints of the backend stand-in (stubs/server): services of a
 * category, a service's detail and comments, the wishlist, quota, bookings (create, lists for the
 * traveller and the seller, detail, status, rating) and the country list. Paths follow
 * com.zalravex.onta.common.networks.api.ApiEndpointsImpl; bodies and queries follow the requests
 * of com.zalravex.onta.common.networks.requests; answers carry the keys the parsers in
 * com.zalravex.onta.android.network.responses read.
 *
 * Tables: services, categories, wishlists (seed); service_comments (comments and their replies in
 * one table, a reply has a parentId, so delete and report find either by id); bookings,
 * booking_users and booking_prices (made here).
 */
final class MarketBookingHandlers {

    /** The reply with the data's keys also at the top level, where the marketplace parsers read. */
    private static Reply withAll(Reply reply, JSONObject data) throws JSONException {
        // Each key of data is copied onto the reply. Because data also goes into Reply.ok, a
        // parser finds "service", "prices" and the rest both under data and at the top level.
        java.util.Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            reply.with(key, data.get(key));
        }
        return reply;
    }

    /** A service's seats per departure when the seed gives no quota. */
    private static final int DEFAULT_QUOTA = 20;

    /**
     * The single Store shared with the other handler groups, so a service's sellers, users and
     * comments are the same rows everywhere.
     */
    private final Store store;

    /**
     * Instances are made only by register, so each handler method reaches the store through this
     * field.
     */
    private MarketBookingHandlers(Store store) {
        this.store = store;
    }

    /**
     * Called once from BackendServer.create(), after TimelineHandlers; on the comment paths that
     * both register, these routes are reached when TimelineHandlers passes the call on.
     */
    static void register(Router router, Store store) {
        MarketBookingHandlers h = new MarketBookingHandlers(store);
        // Comments and replies share the service_comments table, so the two report paths run the
        // same handler and find either kind by id.
        router.add("GET", "servicelist-category", h::servicesOfCategory)
              .add("GET", "service-detail", h::serviceDetail)
              .add("POST", "wishlist", h::addToWishlist)
              .add("PUT", "wishlist", h::removeFromWishlist)
              .add("GET", "wishlist", h::wishlist)
              .add("POST", "comments", h::createComment)
              .add("POST", "comment-reply", h::createReply)
              .add("DELETE", "comments/{id}", h::deleteComment)
              .add("POST", "comments/{id}/report", h::report)
              .add("POST", "comment-replies/{id}/report", h::report)
              .add("GET", "service-quota", h::quota)
              .add("POST", "create-booking", h::createBooking)
              .add("GET", "booking-list-user", call -> h.bookingList(call, false))
              .add("GET", "booking-list-seller", call -> h.bookingList(call, true))
              .add("GET", "booking-detail", h::bookingDetail)
              .add("PUT", "booking-status", h::bookingStatus)
              .add("POST", "create-rating", h::rate)
              .add("GET", "countries", h::countries)
              .add("POST", "payment-notification", h::paymentNotification);
    }

    // ---- services -------------------------------------------------------------------------

    /** Live services of the category whose title, location or description holds the query. */
    private Reply servicesOfCategory(Call call) throws JSONException {
        // A missing categoryId becomes 0, and only services stored with categoryId 0 match it.
        long categoryId = call.paramLong("categoryId", 0);
        String query = call.param("query");
        // With no query the needle is empty, and since every string contains "", each live service
        // of the category is kept. Locale.ROOT keeps the lowercasing independent of the JVM's
        // default locale.
        String needle = query == null ? "" : query.toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject s : store.where("services", "categoryId", categoryId)) {
            // A row without isDeleted reads as 0 and counts as live.
            if (s.optInt("isDeleted") != 0) continue;
            // The three fields are joined with single spaces. A query such as "bali beach"
            // therefore matches a title ending in "Bali" followed by a location starting with
            // "Beach".
            String text = (s.optString("title") + " " + s.optString("location") + " "
                    + s.optString("description")).toLowerCase(Locale.ROOT);
            if (text.contains(needle)) found.add(s);
        }
        // Both values come from the Call, and the page size defaults to 10 here.
        int pageNo = call.pageNo();
        int pageSize = call.pageSize(10);
        // May be null for an anonymous caller; serviceView receives it as is.
        Long viewer = viewer(call);
        List<JSONObject> views = new ArrayList<JSONObject>();
        // Views are built for every match before paging, so "total" below counts all matches, not
        // just the page.
        for (JSONObject s : found) views.add(MarketplaceHandlers.serviceView(store, s, viewer));
        JSONArray rows = Router.page(views, pageNo, pageSize);
        // The same page is sent as data and as "services", along with the paging values that were
        // used.
        return Reply.ok(rows).with("services", rows).with("total", views.size())
                .with("pageNo", pageNo).with("pageSize", pageSize);
    }

    /** The viewer: the token's user, else the userId the app sends. */
    private Long viewer(Call call) {
        // A token's user wins over any userId parameter.
        Long viewer = call.viewer();
        if (viewer != null) return viewer;
        // A missing, zero or negative userId gives null, so the caller is treated as nobody.
        long userId = call.paramLong("userId", 0);
        return userId > 0 ? userId : null;
    }

    /** A service with its provider, photos, prices, add-ons and comments. */
    private Reply serviceDetail(Call call) throws JSONException {
        // A missing serviceId becomes 0 and is looked up as id 0.
        JSONObject s = store.require("services", call.paramLong("serviceId", 0));
        if (s.optInt("isDeleted") != 0) throw ApiError.notFound("Service " + s.optLong("id") + " was removed");
        Long viewer = viewer(call);
        // The view is taken before viewCount is raised, so it reflects the row as it was on
        // arrival.
        JSONObject view = MarketplaceHandlers.serviceView(store, s, viewer);
        // Every detail read raises the stored count. A service at 4 views answers 5 here and 6 on
        // the next read.
        s.put("viewCount", s.optLong("viewCount") + 1);

        // Prices go out as strings. remainingQuota is the quota less the active seats: with quota
        // 20 and bookings for 3 seats, it is 17.
        JSONObject service = new JSONObject()
                .put("id", s.optLong("id")).put("title", s.optString("title"))
                .put("description", s.optString("description"))
                .put("price", String.valueOf(s.optLong("price")))
                .put("discountPrice", String.valueOf(s.optLong("discountPrice")))
                .put("quota", quota(s)).put("remainingQuota", quota(s) - bookedSeats(s.optLong("id")))
                .put("rating", s.optDouble("rating", 0)).put("soldCount", s.optLong("bookingCount"))
                .put("viewCount", s.optLong("viewCount")).put("categoryId", s.optLong("categoryId"))
                .put("userId", s.optLong("userId")).put("license", s.optInt("license") == 1)
                .put("location", s.optString("location")).put("isWishList", view.optBoolean("isWishlist"));

        // Seed lines marked optional become add-ons and the rest are prices, using the isOptional
        // that priceView derives from "optional".
        JSONArray prices = new JSONArray();
        JSONArray addons = new JSONArray();
        for (JSONObject price : prices(s)) (price.optBoolean("isOptional") ? addons : prices).put(price);

        // Only top-level comments (parentId 0) are listed here; their replies are nested by
        // commentView.
        JSONArray comments = new JSONArray();
        for (JSONObject c : store.where("service_comments", "serviceId", s.optLong("id"))) {
            if (c.optLong("parentId") == 0) comments.put(commentView(c));
        }
        // The Long viewer is unboxed for the comparison, and the null check comes first so that
        // unboxing never meets null. An owner sees isBookable false, matching createBooking's
        // refusal of one's own service.
        boolean own = viewer != null && viewer == s.optLong("userId");
        JSONObject data = new JSONObject()
                .put("service", service)
                .put("provider", view.optString("provider"))
                .put("providerImgUrl", view.optString("providerImgUrl"))
                .put("category", view.optString("category"))
                .put("categoryId", s.optLong("categoryId"))
                .put("date", view.optString("date"))
                .put("serviceImages", view.optJSONArray("serviceImages"))
                .put("prices", prices).put("addons", addons).put("comments", comments)
                .put("isWishlist", view.optBoolean("isWishlist"))
                .put("isBookable", !own)
                .put("providerRating", view.optDouble("providerRating"));
        // The service row, the service block and data are handed to SellerHandlers before the
        // reply is built, so anything it adds to them is sent.
        SellerHandlers.serviceDetailForSeller(s, service, data);
        // data is sent under data and also key by key at the top level.
        return withAll(Reply.ok(data), data);
    }

    /** The service's price rows: its own "prices" in the seed, else one adult price. */
    private List<JSONObject> prices(JSONObject s) throws JSONException {
        // Seeded lines keep their order, and that index feeds the generated ids in priceView.
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray seeded = s.optJSONArray("prices");
        if (seeded != null) {
            for (int i = 0; i < seeded.length(); i++) out.add(priceView(s, seeded.getJSONObject(i), i));
            return out;
        }
        // Without seeded prices, a single "Adult" line at the service's own price is made, with
        // index 0.
        out.add(priceView(s, new JSONObject().put("title", "Adult").put("price", s.optLong("price")), 0));
        return out;
    }

    /** A price as PriceModelImpl reads it: title, value after discount, real value, percentage. */
    private static JSONObject priceView(JSONObject s, JSONObject p, int index) throws JSONException {
        // The service's discount ratio discountPrice/base is applied to each line using long
        // division. With base 1000, discountPrice 800 and a line of 500, the result is
        // 500*800/1000 = 400 and the percentage is round(100*100/500) = 20.
        long real = p.optLong("price");
        long base = s.optLong("price");
        long discounted = base > 0 && s.optLong("discountPrice") > 0 ? real * s.optLong("discountPrice") / base : real;
        // A line priced 0 gets 0 percent, which keeps the division away from zero.
        double percent = real > 0 ? Math.round((real - discounted) * 100.0 / real) : 0;
        // A seeded price id is used when present. Otherwise the id is service id × 100 + index +
        // 1, so service 7's second line gets 702.
        return new JSONObject().put("id", p.has("id") ? p.optLong("id") : s.optLong("id") * 100 + index + 1)
                .put("priceTitle", p.optString("title")).put("priceValue", String.valueOf(discounted))
                .put("priceRealValue", String.valueOf(real)).put("discountPercentage", percent)
                .put("isOptional", p.optBoolean("optional"));
    }

    /**
     * A comment (or a reply) as ServiceDetailComment(Reply)ResponseModelImpl reads it: id, content
     * and author at the top level, the author's name, photo and the relative date; a comment also
     * carries its replies.
     */
    private JSONObject commentView(JSONObject c) throws JSONException {
        // If the author's row is missing, the name and photo are sent as empty strings.
        JSONObject user = store.find("users", c.optLong("userId"));
        JSONObject view = new JSONObject()
                .put("id", c.optLong("id")).put("content", c.optString("content"))
                .put("userId", c.optLong("userId"))
                .put("username", user == null ? "" : user.optString("fullName"))
                .put("userImgUrl", user == null ? "" : user.optString("profilePhoto"))
                .put("date", MarketplaceHandlers.relativeDate(c.optLong("dateCreated")));
        // Only a top-level comment gathers replies. Since createReply always attaches to a
        // top-level comment, the recursion goes one level deep.
        if (c.optLong("parentId") == 0) {
            JSONArray replies = new JSONArray();
            for (JSONObject r : store.where("service_comments", "parentId", c.optLong("id"))) {
                replies.put(commentView(r));
            }
            view.put("commentReplies", replies);
        }
        return view;
    }

    // ---- wishlist -------------------------------------------------------------------------

    private Reply addToWishlist(Call call) throws JSONException {
        // Adding is idempotent: an existing wish for the pair is reused, so a second POST returns
        // the same id and inserts no duplicate.
        long me = call.requireUser();
        JSONObject service = store.require("services", call.paramLong("serviceId", 0));
        JSONObject wish = wishOf(me, service.optLong("id"));
        if (wish == null) {
            wish = store.insert("wishlists", new JSONObject().put("userId", me).put("serviceId", service.optLong("id")));
        }
        // The top-level isSuccesful 1 is sent alongside the envelope.
        return Reply.ok(new JSONObject().put("id", wish.optLong("id")), "Added to wishlist")
                .with("isSuccesful", 1);
    }

    private Reply removeFromWishlist(Call call) throws JSONException {
        // The serviceId is not checked against services, so a wish for a removed service can still
        // be taken away.
        long me = call.requireUser();
        JSONObject wish = wishOf(me, call.paramLong("serviceId", 0));
        if (wish == null) throw ApiError.notFound("The service is not in the wishlist");
        store.remove("wishlists", wish.optLong("id"));
        return Reply.ok(new JSONObject(), "Removed from wishlist").with("isSuccesful", 1);
    }

    /**
     * The caller's wishes are scanned for the first one naming this service. addToWishlist keeps
     * at most one per pair.
     */
    private JSONObject wishOf(long userId, long serviceId) {
        for (JSONObject wish : store.where("wishlists", "userId", userId)) {
            if (wish.optLong("serviceId") == serviceId) return wish;
        }
        return null;
    }

    /** The caller's wishlist, latest first: {"services": [{id, title, provider, imgUrl}]}. */
    private Reply wishlist(Call call) throws JSONException {
        // Wishes are walked from the end of the list, so the last rows returned for the user come
        // first.
        long me = call.requireUser();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        List<JSONObject> wishes = store.where("wishlists", "userId", me);
        for (int i = wishes.size() - 1; i >= 0; i--) {
            JSONObject s = store.find("services", wishes.get(i).optLong("serviceId"));
            // Wishes whose service is missing or deleted are dropped before paging, so total
            // counts only those that are shown.
            if (s == null || s.optInt("isDeleted") != 0) continue;
            JSONObject view = MarketplaceHandlers.serviceView(store, s, me);
            JSONArray images = view.optJSONArray("serviceImages");
            // imgUrl is the "url" of the first image that serviceView gives, or an empty string if
            // there is none.
            rows.add(new JSONObject().put("id", s.optLong("id")).put("title", s.optString("title"))
                    .put("provider", view.optString("provider"))
                    .put("imgUrl", images != null && images.length() > 0 ? images.getJSONObject(0).optString("url") : ""));
        }
        JSONArray page = Router.page(rows, call.pageNo(), call.pageSize(10));
        return Reply.ok(page).with("services", page).with("total", rows.size());
    }

    // ---- comments -------------------------------------------------------------------------

    private Reply createComment(Call call) throws JSONException {
        // The text comes from "message"; newComment refuses a missing one.
        long me = call.requireUser();
        JSONObject service = store.require("services", call.paramLong("serviceId", 0));
        return newComment(me, service.optLong("id"), 0, call.param("message"));
    }

    private Reply createReply(Call call) throws JSONException {
        long me = call.requireUser();
        // The comment being replied to comes in the "serviceId" parameter.
        JSONObject parent = store.require("service_comments", call.paramLong("serviceId", 0));
        // A reply to a reply is attached to its top-level comment instead. Answering reply 9 under
        // comment 5 stores the new row with parentId 5.
        if (parent.optLong("parentId") != 0) parent = store.require("service_comments", parent.optLong("parentId"));
        // The service id is taken from the parent, so a reply always belongs to the parent's
        // service.
        return newComment(me, parent.optLong("serviceId"), parent.optLong("id"), call.param("message"));
    }

    private Reply newComment(long userId, long serviceId, long parentId, String message) throws JSONException {
        // Only a missing message is refused; an empty string is stored.
        if (message == null) throw ApiError.invalid("The message must be filled in");
        long now = Instant.now().getEpochSecond();
        // dateCreated is in epoch seconds, as relativeDate reads it. The empty reports array is
        // what report() appends to.
        JSONObject c = store.insert("service_comments", new JSONObject().put("serviceId", serviceId)
                .put("parentId", parentId).put("userId", userId).put("content", message)
                .put("dateCreated", now).put("reports", new JSONArray()));
        return Reply.ok(new JSONObject().put("id", c.optLong("id")).put("dateCreated", now), "Comment sent");
    }

    /** Only the author deletes; the row stays and reads as deleted. */
    private Reply deleteComment(Call call) throws JSONException {
        // The id comes from the path, and any other user's attempt gets 422 with code 10029.
        long me = call.requireUser();
        JSONObject c = store.require("service_comments", call.pathId("id"));
        if (c.optLong("userId") != me) throw new ApiError(422, 10029, "Only the author can delete a comment");
        // The row is kept, so its replies stay attached and commentView still lists it, with empty
        // content.
        c.put("content", "").put("deleted", true);
        return Reply.ok(new JSONObject(), "Comment deleted");
    }

    /**
     * The same handler serves comments and replies, because both are rows of service_comments.
     */
    private Reply report(Call call) throws JSONException {
        long me = call.requireUser();
        JSONObject c = store.require("service_comments", call.pathId("id"));
        String reason = call.param("reason");
        // Each call appends another entry, even from the same user; a missing reason is stored as
        // an empty string.
        c.getJSONArray("reports").put(new JSONObject().put("userId", me).put("reason", reason == null ? "" : reason));
        return Reply.ok(new JSONObject(), "Report sent");
    }

    // ---- quota and bookings ---------------------------------------------------------------

    private static int quota(JSONObject s) {
        // A service without "quota" gets DEFAULT_QUOTA; an explicit 0 is kept as 0.
        return s.optInt("quota", DEFAULT_QUOTA);
    }

    /** Seats taken by bookings of the service that were not rejected or canceled. */
    private int bookedSeats(long serviceId) {
        // WAITINGPAYMENT, REQUESTED, ACCEPTED and COMPLETED bookings all hold their seats, so an
        // unpaid booking already reduces what others can book.
        int seats = 0;
        for (JSONObject b : store.where("bookings", "serviceId", serviceId)) {
            String status = b.optString("status");
            if (!status.equals("REJECTED") && !status.equals("CANCELED")) seats += b.optInt("quantity");
        }
        return seats;
    }

    /** status 1: the seats are free; 2: fewer seats are left than asked; 0: none are left. */
    private Reply quota(Call call) throws JSONException {
        // The service's quota less its active seats gives what is left; it can go below zero.
        JSONObject s = store.require("services", call.paramLong("serviceId", 0));
        int left = quota(s) - bookedSeats(s.optLong("id"));
        // paxTotal defaults to 1. With quota 20 and 18 seats taken, left is 2: asking for 3 gives
        // status 2, asking for 2 gives 1, and with none left the status is 0.
        long pax = call.paramLong("paxTotal", 1);
        int status = left <= 0 ? 0 : pax > left ? 2 : 1;
        return Reply.ok(new JSONObject().put("remainingQuota", left)).with("isSuccesful", status)
                .with("remainingQuota", left);
    }

    /**
     * A new booking waits for payment; with a bookingId the caller pays an existing one of its
     * own. Either way the answer is a payment token, the service image and the price lines.
     */
    private Reply createBooking(Call call) throws JSONException {
        long me = call.requireUser();
        // A positive bookingId means paying an existing booking, and nothing in it is
        // recalculated.
        long bookingId = call.paramLong("bookingId", 0);
        JSONObject booking;
        if (bookingId > 0) {
            booking = store.require("bookings", bookingId);
            if (booking.optLong("userId") != me) throw new ApiError(422, 10029, "Not your booking");
        } else {
            JSONObject s = store.require("services", call.paramLong("serviceId", 0));
            // Booking one's own service is refused with 10029, which is the case where
            // serviceDetail reports isBookable false.
            if (s.optLong("userId") == me) throw new ApiError(422, 10029, "You cannot book your own service");
            JSONArray priceBooking = call.body.optJSONArray("priceBooking");
            JSONArray travellers = call.body.optJSONArray("bookingUser");
            int quantity = 0;
            long total = 0;
            JSONArray lines = new JSONArray();
            // The loop is skipped when the body has no priceBooking array.
            for (int i = 0; priceBooking != null && i < priceBooking.length(); i++) {
                JSONObject line = priceBooking.getJSONObject(i);
                int qty = line.optInt("quantity");
                // Any character other than a digit or dot becomes '0', and the value is then
                // parsed and truncated, so "12.9" counts as 12.
                long unit = (long) Double.parseDouble(line.optString("price", "0").replaceAll("[^0-9.]", "0"));
                // Lines with a zero or negative quantity are dropped and add nothing.
                if (qty <= 0) continue;
                // Add-ons raise the total but not the seats. Two adults at 500 and one add-on at
                // 100 give quantity 2 and total 1100.
                if (!line.optBoolean("isOptional")) quantity += qty;
                total += unit * qty;
                lines.put(new JSONObject().put("priceTitle", line.optString("priceTitle"))
                        .put("priceValue", String.valueOf(unit)).put("quantity", qty)
                        .put("isOptional", line.optBoolean("isOptional")));
            }
            // With no seat lines, the number of travellers gives the seats, and at least 1.
            if (quantity == 0) quantity = Math.max(1, travellers == null ? 1 : travellers.length());
            // With no priced lines, the total is the discount price (or the plain price) times the
            // seats.
            if (total == 0) total = s.optLong("discountPrice") > 0 ? s.optLong("discountPrice") * quantity : s.optLong("price") * quantity;
            if (s.optLong("categoryId") <= 3 && quantity > quota(s) - bookedSeats(s.optLong("id"))) {
                throw new ApiError(422, 10030, "Not enough quota left");
            }
            // createdAt and the invoice are in epoch milliseconds, unlike comment dates, which are
            // in seconds.
            long now = Instant.now().toEpochMilli();
            // The seller is the service's owner, which is how bookingList and bookingStatus
            // recognise them. rating 0 marks the booking as not yet rated for rate().
            booking = store.insert("bookings", new JSONObject()
                    .put("serviceId", s.optLong("id")).put("userId", me).put("sellerId", s.optLong("userId"))
                    .put("status", "WAITINGPAYMENT").put("quantity", quantity).put("totalPrice", total)
                    .put("fullName", call.param("fullname")).put("mobileNumber", call.param("mobileNumber"))
                    .put("email", call.param("email")).put("createdAt", now)
                    .put("dateStart", call.paramLong("dateStart", 0)).put("dateEnd", call.paramLong("dateEnd", 0))
                    .put("halfdayDates", call.body.optJSONArray("halfdayDates") == null ? new JSONArray() : call.body.optJSONArray("halfdayDates"))
                    .put("prices", lines).put("rating", 0));
            // The invoice needs the id that insert assigned, so it is set afterwards. Booking 42
            // gets "INV/<epoch seconds>/00042".
            booking.put("invoiceNumber", String.format(Locale.ROOT, "INV/%d/%05d", now / 1000, booking.optLong("id")));
            // Each traveller becomes a booking_users row pointing at the new booking, with the
            // title defaulting to "Mr".
            for (int i = 0; travellers != null && i < travellers.length(); i++) {
                JSONObject t = travellers.getJSONObject(i);
                store.insert("booking_users", new JSONObject().put("bookingId", booking.optLong("id"))
                        .put("bookingUserTitle", t.optString("bookingUserTitle", "Mr"))
                        .put("fullName", t.optString("fullName")).put("birthDate", t.optLong("birthDate"))
                        .put("nationality", t.optString("nationality")));
            }
        }
        JSONObject s = store.find("services", booking.optLong("serviceId"));
        JSONArray images = s == null ? null : s.optJSONArray("images");
        // The token is derived from the invoice alone, so paying an existing booking again yields
        // the same token. Slashes become dashes, as in "snap-INV-<seconds>-00042".
        String token = "snap-" + booking.optString("invoiceNumber").replace('/', '-');
        // Stored on the booking so that paymentNotification can find it by order_id.
        booking.put("paymentToken", token);
        // imageUrl is the first entry of the service's "images" read as a string; priceList holds
        // the lines saved at creation.
        return Reply.ok(new JSONObject().put("bookingId", booking.optLong("id")), "Booking created")
                .with("midtransToken", token).with("bookingId", booking.optLong("id"))
                .with("imageUrl", images != null && images.length() > 0 ? images.optString(0) : "")
                .with("priceList", booking.optJSONArray("prices") == null ? new JSONArray() : booking.optJSONArray("prices"));
    }

    /** The traveller's (or the seller's) bookings in the given statuses, latest first. */
    private Reply bookingList(Call call, boolean asSeller) throws JSONException {
        long me = call.requireUser();
        // The owner parameter defaults to the caller, and naming anyone else is refused with
        // 10029.
        long owner = call.paramLong(asSeller ? "sellerId" : "userId", me);
        if (owner != me) throw new ApiError(422, 10029, "You have no permission for user " + owner);
        String statuses = call.param("bookingStatus");
        // Statuses are uppercased and split on commas without trimming, so they must be sent
        // without spaces. A missing parameter keeps every status.
        List<String> wanted = statuses == null ? null : Arrays.asList(statuses.toUpperCase(Locale.ROOT).split(","));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        // A seller's list is filtered by sellerId and a traveller's by userId, both against the
        // caller.
        List<JSONObject> bookings = store.where("bookings", asSeller ? "sellerId" : "userId", me);
        for (int i = bookings.size() - 1; i >= 0; i--) {
            JSONObject b = bookings.get(i);
            if (wanted != null && !wanted.contains(b.optString("status"))) continue;
            JSONObject s = store.find("services", b.optLong("serviceId"));
            // The other party is the traveller for a seller and the seller for a traveller; their
            // name goes under userName or sellerName.
            JSONObject other = store.find("users", asSeller ? b.optLong("userId") : b.optLong("sellerId"));
            String otherName = other == null ? "" : other.optString("fullName");
            rows.add(new JSONObject().put("id", b.optLong("id")).put("invoiceNumber", b.optString("invoiceNumber"))
                    .put("totalPrice", String.valueOf(b.optLong("totalPrice"))).put("status", b.optString("status"))
                    .put("createdAt", b.optLong("createdAt")).put("title", s == null ? "" : s.optString("title"))
                    .put(asSeller ? "userName" : "sellerName", otherName)
                    .put("profilePhoto", other == null ? "" : other.optString("profilePhoto")));
        }
        // Rows are filtered before paging, so total counts only the bookings whose status matched.
        JSONArray page = Router.page(rows, call.pageNo(), call.pageSize(10));
        return Reply.ok(page).with("bookings", page).with("total", rows.size());
    }

    /** A booking as its traveller or its seller sees it. */
    private Reply bookingDetail(Call call) throws JSONException {
        long me = call.requireUser();
        // A missing bookingId becomes 0.
        JSONObject b = store.require("bookings", call.paramLong("bookingId", 0));
        // Only the booking's traveller or its seller may read it.
        if (b.optLong("userId") != me && b.optLong("sellerId") != me) {
            throw new ApiError(422, 10029, "You have no permission for booking " + b.optLong("id"));
        }
        JSONObject s = store.find("services", b.optLong("serviceId"));
        JSONObject seller = store.find("users", b.optLong("sellerId"));
        JSONArray travellers = new JSONArray();
        // Traveller rows are sent as stored, including their own id and bookingId.
        for (JSONObject t : store.where("booking_users", "bookingId", b.optLong("id"))) travellers.put(t);
        JSONArray images = s == null ? null : s.optJSONArray("images");
        JSONObject data = new JSONObject()
                .put("booking", bookingView(b))
                .put("bookingStatus", b.optString("status"))
                .put("title", s == null ? "" : s.optString("title"))
                .put("sellerName", seller == null ? "" : seller.optString("fullName"))
                .put("sellerImgUrl", seller == null ? "" : seller.optString("profilePhoto"))
                .put("imageUrl", images != null && images.length() > 0 ? images.optString(0) : "")
                .put("rating", b.optInt("rating"))
                .put("bookingUser", travellers)
                .put("virtualAccount", b.optString("virtualAccount"))
                .put("halfdayDates", b.optJSONArray("halfdayDates") == null ? new JSONArray() : b.optJSONArray("halfdayDates"))
                .put("categoryId", s == null ? 0 : s.optLong("categoryId"))
                .put("userId", b.optLong("userId")).put("sellerId", b.optLong("sellerId"));
        // As in serviceDetail, every key of data is sent both inside data and at the top level.
        return withAll(Reply.ok(data), data);
    }

    private static JSONObject bookingView(JSONObject b) throws JSONException {
        // dateStart is read as epoch milliseconds and formatted in UTC with English month names; 0
        // or a missing value gives an empty string.
        String selected = b.optLong("dateStart") > 0
                ? DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ENGLISH).withZone(ZoneOffset.UTC)
                        .format(Instant.ofEpochMilli(b.optLong("dateStart"))) : "";
        // Contact details are sent twice, with and without the "user" prefix, so either key name
        // finds them.
        return new JSONObject().put("id", b.optLong("id")).put("createdAt", b.optLong("createdAt"))
                .put("invoiceNumber", b.optString("invoiceNumber")).put("quantity", b.optInt("quantity"))
                .put("totalPrice", String.valueOf(b.optLong("totalPrice"))).put("status", b.optString("status"))
                .put("fullName", b.optString("fullName")).put("email", b.optString("email"))
                .put("mobileNumber", b.optString("mobileNumber"))
                .put("userFullName", b.optString("fullName")).put("userEmail", b.optString("email"))
                .put("userMobileNumber", b.optString("mobileNumber")).put("selectedDate", selected);
    }

    /**
     * The seller accepts, rejects or cancels a requested booking; the traveller may cancel one
     * still waiting. Other moves are refused (422, 10031).
     */
    private Reply bookingStatus(Call call) throws JSONException {
        // Missing status becomes "", which matches no allowed move and is refused with 10031.
        long me = call.requireUser();
        JSONObject b = store.require("bookings", call.paramLong("bookingId", 0));
        String to = call.param("bookingStatus");
        to = to == null ? "" : to.toUpperCase(Locale.ROOT);
        String from = b.optString("status");
        // && binds tighter than ||, so the seller may go REQUESTED→ACCEPTED, CANCELED or REJECTED
        // and ACCEPTED→REJECTED or COMPLETED, and the traveller only WAITINGPAYMENT→CANCELED.
        boolean seller = b.optLong("sellerId") == me;
        boolean traveller = b.optLong("userId") == me;
        boolean allowed = seller && (from.equals("REQUESTED") && (to.equals("ACCEPTED") || to.equals("CANCELED") || to.equals("REJECTED"))
                        || from.equals("ACCEPTED") && (to.equals("REJECTED") || to.equals("COMPLETED")))
                || traveller && from.equals("WAITINGPAYMENT") && to.equals("CANCELED");
        // The permission check comes first, so a stranger gets 10029 even for a move that would be
        // allowed.
        if (!seller && !traveller) throw new ApiError(422, 10029, "You have no permission for booking " + b.optLong("id"));
        if (!allowed) throw new ApiError(422, 10031, "A " + from + " booking cannot become " + to);
        b.put("status", to);
        // The message lowercases the new status, as in "Booking accepted"; the booking is also
        // repeated at the top level.
        return Reply.ok(new JSONObject().put("booking", bookingView(b)), "Booking " + to.toLowerCase(Locale.ROOT))
                .with("booking", bookingView(b));
    }

    /**
     * The payment gateway's report on a payment token: a settled (or captured) payment turns the
     * waiting booking into a request for its seller; an expired or denied one cancels it.
     */
    private Reply paymentNotification(Call call) throws JSONException {
        // No user is required. order_id is the payment token createBooking stored, and booking
        // lookup uses it.
        String token = call.param("order_id");
        String status = call.param("transaction_status");
        JSONObject b = token == null ? null : store.first("bookings", "paymentToken", token);
        if (b == null) throw ApiError.notFound("No booking for payment " + token);
        // Only a WAITINGPAYMENT booking changes. Any other transaction status leaves it waiting,
        // and once it has moved, later notifications leave it as it is.
        if (b.optString("status").equals("WAITINGPAYMENT")) {
            if ("settlement".equals(status) || "capture".equals(status)) b.put("status", "REQUESTED");
            else if ("expire".equals(status) || "deny".equals(status) || "cancel".equals(status)) b.put("status", "CANCELED");
        }
        return Reply.ok(new JSONObject().put("bookingId", b.optLong("id")).put("status", b.optString("status")));
    }

    /** The traveller rates a completed booking once, 1 to 5. */
    private Reply rate(Call call) throws JSONException {
        // Checks run in order: owner, then the 1 to 5 range, then COMPLETED status, then not
        // already rated, and the first failure decides the error.
        long me = call.requireUser();
        JSONObject b = store.require("bookings", call.paramLong("bookingId", 0));
        if (b.optLong("userId") != me) throw new ApiError(422, 10029, "Not your booking");
        long score = call.paramLong("rating", 0);
        if (score < 1 || score > 5) throw ApiError.invalid("The rating must be 1 to 5");
        if (!b.optString("status").equals("COMPLETED")) throw new ApiError(422, 10031, "Only a completed booking can be rated");
        // Bookings start with rating 0, so any stored score means the booking was already rated.
        if (b.optInt("rating") > 0) throw new ApiError(422, 10008, "The booking was already rated");
        b.put("rating", score);
        return Reply.ok(new JSONObject().put("rating", score), "Thank you for rating").with("rating", score);
    }

    /** Countries for the traveller's nationality: data [{id, code, name}]. */
    private Reply countries(Call call) throws JSONException {
        // Every stored country is sent, cut down to id, code and name, under data and under
        // "countries".
        JSONArray rows = new JSONArray();
        for (JSONObject c : store.table("countries")) {
            rows.put(new JSONObject().put("id", c.optLong("id")).put("code", c.optString("code")).put("name", c.optString("name")));
        }
        return Reply.ok(rows).with("countries", rows);
    }
}
