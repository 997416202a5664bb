package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Router.ApiError;
import stubs.server.Router.Call;
import stubs.server.Router.Reply;

/**
 * Profile, member-search and settings endpoints of the backend stand-in (stubs/server): a user,
 * check-in, follow / unfollow and the follow lists, member search, the pick lists (cities,
 * languages, interests; countries are MarketBookingHandlers', a user's photos SocialHandlers'),
 * password change and the contact form.
 *
 * Follows are rows {followerId, userId} of the "follows" table; contact messages go to
 * "contact_messages". Paged answers are data {row, total,
 * limit, startRow} (ApiResponse.PageData). Codes the callers test: 10023 wrong old password
 * (SettingChangePasswordActivity), 10007 unknown user, 10009 missing field, 10006 / 10015 missing /
 * unknown token.
 */
final class ProfileHandlers {

    /** Rows per page when the request does not say (GET requests of the app send no body). */
    private static final int PAGE_SIZE = 30;

    private final Store store;

    private ProfileHandlers(Store store) {
        this.store = store;
    }

    static void register(Router router, Store store) {
        ProfileHandlers h = new ProfileHandlers(store);
        router.add("GET", "users/{id}", h::user)
              .add("PUT", "user_profiles/{id}/last_location", h::checkIn)
              .add("POST", "users/follow/{id}", h::follow)
              .add("PUT", "users/unfollow/{id}", h::unfollow)
              .add("GET", "users/{id}/followers/{page}", call -> h.followList(call, "userId", "followerId"))
              .add("GET", "users/{id}/followings/{page}", call -> h.followList(call, "followerId", "userId"))
              .add("POST", "users/search", h::search)
              .add("GET", "cities", call -> h.cities(null, null))
              .add("GET", "cities/search", call -> h.cities(call.param("countryCode"), call.param("name")))
              .add("GET", "languages", call -> h.names("languages"))
              .add("GET", "interests", call -> h.names("interests"))
              .add("POST", "users/change_password", h::changePassword)
              .add("POST", "users/contact_us", h::contactUs);
    }

    /** GET users/{id}: the user as the caller may see him. */
    private Reply user(Call call) throws JSONException {
        JSONObject user = store.require("users", call.pathId("id"));
        return Reply.ok(UserHandlers.userView(store, user, call.viewer()));
    }

    /**
     * PUT user_profiles/{id}/last_location {lastLocationName, lastLocationLat, lastLocationLng}:
     * the caller's last location; data is his profile (UserProfileModel).
     */
    private Reply checkIn(Call call) throws JSONException {
        long id = call.pathId("id");
        call.requireSelf(id);
        String name = call.param("lastLocationName");
        if (name == null) throw ApiError.invalid("lastLocationName is required");
        JSONObject user = store.require("users", id);
        JSONObject profile = user.optJSONObject("user_profiles");
        if (profile == null) user.put("user_profiles", profile = new JSONObject().put("id", id));
        profile.put("lastLocationName", name)
               .put("lastLocationLat", call.body.opt("lastLocationLat"))
               .put("lastLocationLng", call.body.opt("lastLocationLng"))
               .put("locationDate", java.time.Instant.now().getEpochSecond());
        return Reply.ok(new JSONObject(profile.toString()).put("userId", id), "Location saved");
    }

    /** POST users/follow/{id}: the caller follows the user; data is the followed user. */
    private Reply follow(Call call) throws JSONException {
        long me = call.requireUser();
        long id = call.pathId("id");
        JSONObject user = store.require("users", id);
        if (me == id) throw ApiError.invalid("You cannot follow yourself");
        if (followRow(me, id) != null) throw new ApiError(422, 10002, "You already follow this user");
        store.insert("follows", new JSONObject().put("followerId", me).put("userId", id));
        return Reply.ok(UserHandlers.userView(store, user, me), "Followed");
    }

    /** PUT users/unfollow/{id}: the caller stops following; 10007 when he did not follow. */
    private Reply unfollow(Call call) throws JSONException {
        long me = call.requireUser();
        long id = call.pathId("id");
        JSONObject user = store.require("users", id);
        JSONObject row = followRow(me, id);
        if (row == null) throw ApiError.notFound("You do not follow this user");
        store.remove("follows", row.optLong("id"));
        return Reply.ok(UserHandlers.userView(store, user, me), "Unfollowed");
    }

    private JSONObject followRow(long followerId, long userId) {
        for (JSONObject row : store.where("follows", "followerId", followerId)) {
            if (row.optLong("userId") == userId) return row;
        }
        return null;
    }

    /**
     * GET users/{id}/followers/{page} | followings/{page}: the users on the other side of the
     * user's follow rows, page 1 first.
     */
    private Reply followList(Call call, String ownKey, String otherKey) throws JSONException {
        long id = call.pathId("id");
        store.require("users", id);
        int page = (int) Math.max(1, call.pathId("page"));
        int size = call.pageSize(PAGE_SIZE);
        List<JSONObject> users = new ArrayList<JSONObject>();
        for (JSONObject row : store.where("follows", ownKey, id)) {
            JSONObject other = store.find("users", row.optLong(otherKey));
            if (other != null) users.add(UserHandlers.userView(store, other, call.viewer()));
        }
        return Reply.ok(pageData(users, (page - 1) * size, size));
    }

    /**
     * POST users/search (PaginationModel with UserSearchFilterModel fields): users whose full or
     * nick name contains "name" and who match every given criterion; rows from "last", "limit" of
     * them.
     */
    private Reply search(Call call) throws JSONException {
        JSONObject f = call.body;
        String name = call.param("name");
        int last = (int) Math.max(0, call.paramLong("last", 0));
        int limit = (int) Math.max(1, call.paramLong("limit", PAGE_SIZE));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject user : store.table("users")) {
            if (name != null && !contains(user.optString("fullName"), name) && !contains(user.optString("nickName"), name)) continue;
            if (f.has("nickName") && !f.isNull("nickName") && !contains(user.optString("nickName"), f.optString("nickName"))) continue;
            if (f.has("memberType") && !f.isNull("memberType") && user.optInt("memberType") != f.optInt("memberType")) continue;
            JSONObject profile = user.optJSONObject("user_profiles");
            String city = profile == null ? "" : profile.optString("domicileCity");
            if (f.has("domicileCity") && !f.isNull("domicileCity") && !city.equalsIgnoreCase(f.optString("domicileCity"))) continue;
            // Domicile entries are country codes or, from the member filter, city names.
            if (!anyOf(f.optJSONArray("domicileCountryCode"), user.optString("domicileCountryCode"), city)) continue;
            if (!anyOf(f.optJSONArray("sex"), profile == null ? "" : profile.optString("sex"))) continue;
            if (!overlaps(f.optJSONArray("visitedCountries"), visitedNames(user))) continue;
            if (!overlaps(f.optJSONArray("spokenLanguages"), user.optJSONArray("spokenLanguages"))) continue;
            if (!overlaps(f.optJSONArray("interests"), user.optJSONArray("interests"))) continue;
            JSONObject vendor = user.optJSONObject("profile_vendor");
            if (!anyOf(f.optJSONArray("businessTypes"), vendor == null ? "" : vendor.optString("businessTypeId"))) continue;
            found.add(UserHandlers.userView(store, user, call.viewer()));
        }
        return Reply.ok(pageData(found, last, limit));
    }

    /** The user's visited countries as codes and names. */
    private JSONArray visitedNames(JSONObject user) {
        JSONArray out = new JSONArray();
        JSONArray codes = user.optJSONArray("visitedCountries");
        for (int i = 0; codes != null && i < codes.length(); i++) {
            out.put(codes.optString(i));
            JSONObject country = store.first("countries", "code", codes.optString(i));
            if (country != null) out.put(country.optString("name"));
        }
        return out;
    }

    /** True when the wanted list is empty or one of its entries equals one of the values. */
    private static boolean anyOf(JSONArray wanted, String... values) {
        if (wanted == null || wanted.length() == 0) return true;
        for (int i = 0; i < wanted.length(); i++) {
            for (String v : values) if (v != null && !v.isEmpty() && wanted.optString(i).equalsIgnoreCase(v)) return true;
        }
        return false;
    }

    /** True when the wanted list is empty or shares an entry with the user's list. */
    private static boolean overlaps(JSONArray wanted, JSONArray have) {
        if (wanted == null || wanted.length() == 0) return true;
        if (have == null) return false;
        String[] values = new String[have.length()];
        for (int i = 0; i < have.length(); i++) values[i] = have.optString(i);
        return anyOf(wanted, values);
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase().contains(part.toLowerCase());
    }

    /** GET cities | cities/search: data [{id, name, countriesCode}], narrowed by country and name. */
    private Reply cities(String countryCode, String name) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject city : store.table("cities")) {
            if (countryCode != null && !countryCode.equalsIgnoreCase(city.optString("countriesCode"))) continue;
            if (name != null && !contains(city.optString("name"), name)) continue;
            out.put(new JSONObject(city.toString()));
        }
        return Reply.ok(out);
    }

    /** GET languages | interests: data [{id, name}]. */
    private Reply names(String table) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject row : store.table(table)) {
            rows.put(new JSONObject().put("id", row.optLong("id")).put("name", row.optString("name")));
        }
        return Reply.ok(rows);
    }

    /**
     * POST users/change_password {old_password, new_password}: the caller's password, after the
     * old one is checked (422, 10023 when it is wrong).
     */
    private Reply changePassword(Call call) throws JSONException {
        long me = call.requireUser();
        JSONObject user = store.require("users", me);
        String oldPassword = call.body.isNull("old_password") ? null : call.body.optString("old_password");
        String newPassword = call.body.isNull("new_password") ? null : call.body.optString("new_password");
        if (newPassword == null || newPassword.isEmpty()) throw ApiError.invalid("The new password is required");
        String stored = user.isNull("password") ? null : user.optString("password");
        if (stored != null && !stored.equals(oldPassword)) {
            throw new ApiError(422, 10023, "The old password is wrong");
        }
        user.put("password", newPassword);
        return Reply.ok(new JSONObject().put("id", me), "Password changed");
    }

    /** POST users/contact_us {subject, message}: keeps the message with its sender. */
    private Reply contactUs(Call call) throws JSONException {
        long me = call.requireUser();
        String subject = call.param("subject");
        String message = call.param("message");
        if (message == null) throw ApiError.invalid("The message is required");
        JSONObject row = store.insert("contact_messages", new JSONObject()
                .put("userId", me)
                .put("email", store.require("users", me).optString("email"))
                .put("subject", subject == null ? "" : subject)
                .put("message", message)
                .put("dateCreated", java.time.Instant.now().getEpochSecond()));
        return Reply.ok(new JSONObject().put("id", row.optLong("id")), "Your message has been sent");
    }

    /** data {row, total, limit, startRow} for rows [start, start + limit). */
    private static JSONObject pageData(List<JSONObject> rows, int start, int limit) throws JSONException {
        JSONArray page = new JSONArray();
        for (int i = start; i < rows.size() && i < start + limit; i++) page.put(rows.get(i));
        return new JSONObject().put("row", page).put("total", rows.size()).put("limit", limit).put("startRow", start);
    }
}
