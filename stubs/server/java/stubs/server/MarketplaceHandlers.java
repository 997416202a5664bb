package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stubs.server.Router.Call;
import stubs.server.Router.Reply;

/**
 * Marketplace endpoints of the backend stand-in (stubs/server): the start screen (slides,
 * categories, popular services) and the user's favourite services. Paths follow
 * com.zalravex.onta.common.networks.api.ApiEndpointsImpl; the rows carry the keys the
 * marketplace parsers read (SlideListResponse, CategoryListResponse, ServiceListResponse(2),
 * model.ServiceResponseModelImpl). GET parameters arrive in the query (ApiJsonRequest turns the
 * request JSON into "?pageNo=0&pageSize=10&userId=1").
 */
final class MarketplaceHandlers {

    private final Store store;

    private MarketplaceHandlers(Store store) {
        this.store = store;
    }

    static void register(Router router, Store store) {
        MarketplaceHandlers h = new MarketplaceHandlers(store);
        router.add("GET", "slide-ads", h::slides)
              .add("GET", "category", h::categories)
              .add("GET", "top-services", h::topServices)
              .add("GET", "servicelist-favorite", h::favoriteServices);
    }

    /** Active slides: {"slides": [{id, imgUrl, url}]}. */
    private Reply slides(Call call) throws JSONException {
        JSONArray slides = new JSONArray();
        for (JSONObject slide : store.table("slides")) {
            if (!slide.optBoolean("active", true)) continue;
            slides.put(new JSONObject().put("id", slide.optLong("id"))
                    .put("imgUrl", slide.optString("imgUrl")).put("url", slide.optString("url")));
        }
        return Reply.ok(slides).with("slides", slides);
    }

    /** All categories: {"categories": [{id, name, type, imgUrl}]}; the app labels the name codes. */
    private Reply categories(Call call) throws JSONException {
        JSONArray categories = new JSONArray();
        for (JSONObject c : store.table("categories")) {
            categories.put(new JSONObject().put("id", c.optLong("id")).put("name", c.optString("name"))
                    .put("type", c.optString("type")).put("imgUrl", c.optString("imgUrl")));
        }
        return Reply.ok(categories).with("categories", categories);
    }

    /** Live services, most booked first, paged: {"services": [...], "total", "pageNo", "pageSize"}. */
    private Reply topServices(Call call) throws JSONException {
        List<JSONObject> live = new ArrayList<JSONObject>();
        for (JSONObject s : store.table("services")) if (s.optInt("isDeleted") == 0) live.add(s);
        Collections.sort(live, new Comparator<JSONObject>() {
            @Override public int compare(JSONObject a, JSONObject b) {
                int byCount = Integer.compare(b.optInt("bookingCount"), a.optInt("bookingCount"));
                return byCount != 0 ? byCount : Double.compare(b.optDouble("rating", 0), a.optDouble("rating", 0));
            }
        });
        return serviceList(call, live);
    }

    /** The caller's wishlist (needs a login), in the order added, paged like topServices. */
    private Reply favoriteServices(Call call) throws JSONException {
        long me = call.requireUser();
        List<JSONObject> favourites = new ArrayList<JSONObject>();
        for (JSONObject wish : store.where("wishlists", "userId", me)) {
            JSONObject service = store.find("services", wish.optLong("serviceId"));
            if (service != null && service.optInt("isDeleted") == 0) favourites.add(service);
        }
        return serviceList(call, favourites);
    }

    private Reply serviceList(Call call, List<JSONObject> services) throws JSONException {
        int pageNo = call.pageNo();
        int pageSize = call.pageSize(10);
        Long viewer = call.viewer();
        List<JSONObject> views = new ArrayList<JSONObject>();
        for (JSONObject s : services) views.add(serviceView(store, s, viewer));
        JSONArray rows = Router.page(views, pageNo, pageSize);
        JSONObject data = new JSONObject().put("row", rows).put("total", views.size())
                .put("limit", pageSize).put("startRow", pageNo * pageSize);
        return Reply.ok(data).with("services", rows).with("total", views.size())
                .with("pageNo", pageNo).with("pageSize", pageSize);
    }

    /**
     * A service as the list parsers read it. Prices are strings ("750000"), license an int,
     * isWishlist a boolean for the viewer, date a relative text; images are paths under media/.
     */
    static JSONObject serviceView(Store store, JSONObject s, Long viewerId) throws JSONException {
        JSONObject provider = store.find("users", s.optLong("userId"));
        JSONObject vendor = provider == null ? null : provider.optJSONObject("profile_vendor");
        String providerName = vendor != null && !vendor.optString("companyName").isEmpty()
                ? vendor.optString("companyName") : provider == null ? "" : provider.optString("fullName");
        JSONObject category = store.find("categories", s.optLong("categoryId"));

        JSONArray images = new JSONArray();
        JSONArray paths = s.optJSONArray("images");
        for (int i = 0; paths != null && i < paths.length(); i++) {
            images.put(new JSONObject().put("id", s.optLong("id") * 100 + i + 1).put("url", paths.optString(i)));
        }
        boolean wished = false;
        if (viewerId != null) {
            for (JSONObject wish : store.where("wishlists", "userId", viewerId)) {
                if (wish.optLong("serviceId") == s.optLong("id")) wished = true;
            }
        }
        return new JSONObject()
                .put("id", s.optLong("id"))
                .put("title", s.optString("title"))
                .put("provider", providerName)
                .put("userId", s.optLong("userId"))
                .put("serviceImages", images)
                .put("price", String.valueOf(s.optLong("price")))
                .put("discountPrice", String.valueOf(s.optLong("discountPrice")))
                .put("location", s.optString("location"))
                .put("providerImgUrl", provider == null ? "" : provider.optString("profilePhoto"))
                .put("category", category == null ? "" : category.optString("name"))
                .put("categoryId", s.optLong("categoryId"))
                .put("description", s.optString("description"))
                .put("license", s.optInt("license"))
                .put("date", relativeDate(s.optLong("dateCreated")))
                .put("dateCreated", s.optLong("dateCreated"))
                .put("isWishlist", wished)
                .put("isDeleted", s.optInt("isDeleted"))
                .put("rating", s.optDouble("rating", 0))
                .put("bookingCount", s.optInt("bookingCount"))
                .put("providerRating", provider == null ? 0 : provider.optDouble("rating", 0));
    }

    /** "today", "3 days ago", "5 months ago", "2 years ago" from epoch seconds. */
    static String relativeDate(long epochSeconds) {
        long days = (java.time.Instant.now().getEpochSecond() - epochSeconds) / 86400;
        if (days <= 0) return "today";
        if (days < 30) return days == 1 ? "1 day ago" : days + " days ago";
        if (days < 365) return days < 60 ? "1 month ago" : days / 30 + " months ago";
        return days < 730 ? "1 year ago" : days / 365 + " years ago";
    }
}
