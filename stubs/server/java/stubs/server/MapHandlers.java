package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stubs.server.Router.ApiError;
import stubs.server.Router.Call;
import stubs.server.Router.Reply;

/**
 * Travel map endpoints of the backend stand-in (stubs/server): the live location a travelling user
 * posts (PostLocationService), the users' locations the travel map shows (MapActivity) and the
 * groups its filter lists (FilterMapActivity). A posted location is kept in the user's
 * "user_profiles" (locationLat, locationLng, locationDate), so the next read of the locations and
 * of the profile shows it.
 */
final class MapHandlers {

    private final Store store;

    private MapHandlers(Store store) {
        this.store = store;
    }

    static void register(Router router, Store store) {
        MapHandlers h = new MapHandlers(store);
        router.add("PUT", "user_profiles/{id}/location", h::postLocation)
              .add("POST", "user_profiles/locations", h::locations)
              .add("GET", "users/{id}/member_groups", h::memberGroups);
    }

    /** PUT user_profiles/{id}/location (MapLocationModel: locationLat, locationLng): the caller's position now. */
    private Reply postLocation(Call call) throws JSONException {
        long id = call.pathId("id");
        call.requireSelf(id);
        Double lat = coordinate(call, "locationLat", 90);
        Double lng = coordinate(call, "locationLng", 180);
        if (lat == null || lng == null) throw ApiError.invalid("locationLat and locationLng are required");
        JSONObject user = store.require("users", id);
        JSONObject profile = user.optJSONObject("user_profiles");
        if (profile == null) user.put("user_profiles", profile = new JSONObject().put("id", id));
        profile.put("locationLat", lat).put("locationLng", lng)
               .put("locationDate", java.time.Instant.now().getEpochSecond());
        return Reply.ok(new JSONObject().put("id", id).put("userId", id).put("locationLat", lat)
                .put("locationLng", lng).put("locationDate", profile.optLong("locationDate")), "Location saved");
    }

    /**
     * POST user_profiles/locations (MapPostModel: locationLat, locationLng, groupId?, userFullName?):
     * data [UserLocationModel JSON], the users who have posted a location, nearest to the given
     * point first; with groupId only that group's members, with userFullName only names holding it.
     */
    private Reply locations(Call call) throws JSONException {
        call.requireUser();
        Double lat = coordinate(call, "locationLat", 90);
        Double lng = coordinate(call, "locationLng", 180);
        if (lat == null || lng == null) throw ApiError.invalid("locationLat and locationLng are required");
        long groupId = call.paramLong("groupId", 0);
        String name = call.param("userFullName");

        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject user : store.table("users")) {
            JSONObject profile = user.optJSONObject("user_profiles");
            if (profile == null || profile.isNull("locationLat") || profile.isNull("locationLng")) continue;
            if (groupId != 0 && !isMember(user.optLong("id"), groupId)) continue;
            if (name != null && !user.optString("fullName").toLowerCase().contains(name.toLowerCase())) continue;
            found.add(new JSONObject()
                    .put("id", user.optLong("id"))
                    .put("fullName", user.optString("fullName"))
                    .put("nickName", user.optString("nickName"))
                    .put("memberType", user.optInt("memberType"))
                    .put("profilePhoto", user.opt("profilePhoto"))
                    .put("locationLat", profile.optDouble("locationLat"))
                    .put("locationLng", profile.optDouble("locationLng"))
                    .put("locationDate", profile.optLong("locationDate"))
                    .put("lastLocationName", profile.opt("lastLocationName")));
        }
        final double fromLat = lat, fromLng = lng;
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override public int compare(JSONObject a, JSONObject b) {
                return Double.compare(distance(a, fromLat, fromLng), distance(b, fromLat, fromLng));
            }
        });
        return Reply.ok(new JSONArray(found));
    }

    /** GET users/{id}/member_groups: data [group with memberCount and pivot {userId, groupId}], the caller's groups. */
    private Reply memberGroups(Call call) throws JSONException {
        long id = call.pathId("id");
        call.requireSelf(id);
        JSONArray rows = new JSONArray();
        for (JSONObject membership : store.where("group_members", "userId", id)) {
            long groupId = membership.optLong("groupId");
            JSONObject group = store.find("groups", groupId);
            if (group == null) continue;
            rows.put(new JSONObject(group.toString())
                    .put("memberCount", store.where("group_members", "groupId", groupId).size())
                    .put("pivot", new JSONObject().put("userId", id).put("groupId", groupId)));
        }
        return Reply.ok(rows);
    }

    private boolean isMember(long userId, long groupId) {
        for (JSONObject m : store.where("group_members", "groupId", groupId)) {
            if (m.optLong("userId") == userId) return true;
        }
        return false;
    }

    /** A coordinate parameter within +-limit, null when absent; 10009 when not a number or out of range. */
    private static Double coordinate(Call call, String key, double limit) {
        String v = call.param(key);
        if (v == null) return null;
        try {
            double d = Double.parseDouble(v);
            if (Double.isNaN(d) || Math.abs(d) > limit) throw ApiError.invalid(key + " is out of range");
            return d;
        } catch (NumberFormatException e) {
            throw ApiError.invalid(key + " must be a number");
        }
    }

    /** Great-circle distance in km from the point to the row's location. */
    private static double distance(JSONObject row, double lat, double lng) {
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(row.optDouble("locationLat"));
        double dp = p2 - p1, dl = Math.toRadians(row.optDouble("locationLng") - lng);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
