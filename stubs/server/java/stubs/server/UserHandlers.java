package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import stubs.server.Router.ApiError;
import stubs.server.Router.Call;
import stubs.server.Router.Reply;

/**
 * User endpoints of the backend stand-in (stubs/server): login (email, Facebook, Google), email
 * check, registration and profile edit, password reset, profile read, the pick lists of the setup
 * screens, privacy settings, the FCM token and the profile photo (upload, then set). Bodies are the app's models as JSON
 * (UserAccountModel, UserModel, UserPrivacyModel, FcmTokenModel); answers use the "meta"/"data"
 * envelope of id.code.onta.android.model.ApiResponse, a session answer being
 * data {id, token, user} (the app keeps "Bearer " + token).
 *
 * Codes the callers test: 10007 unknown email / user (RegistrationActivity: email is free;
 * PasswordResetActivity; ExternalLoginHandler: new external user), 10032 email taken, 10035
 * nickname taken, 10002 duplicate external id, 10009 missing field or wrong password (message
 * shown as is), 10029 another user's data, 10006 / 10015 missing / unknown token.
 */
final class UserHandlers {

    private static final String[] PRIVACY_FLAGS =
            {"whatsappVisible", "originVisible", "emailVisible", "phoneVisible", "birthDateVisible"};
    private static final String[] PROFILE_FIELDS = {"OccupationId", "sex", "whatsappNumber", "birthDate",
            "phone", "about", "domicileCity", "lastLocationName", "locationLat", "locationLng"};
    private static final String[] VENDOR_FIELDS = {"vendorPositionId", "businessTypeId", "companyName",
            "locationURL", "optionalAddress", "domicileCity", "domicileCountryCode", "website", "businessPhone", "fax"};

    private final Store store;

    private UserHandlers(Store store) {
        this.store = store;
    }

    static void register(Router router, Store store) {
        UserHandlers h = new UserHandlers(store);
        router.add("POST", "users/login", h::login)
              .add("POST", "users/facebook", h::loginFacebook)
              .add("POST", "users/google", h::loginGoogle)
              .add("POST", "users/email", h::checkEmail)
              .add("POST", "users/forgot_password", h::forgotPassword)
              .add("POST", "users/registration", h::register)
              .add("PUT", "users/{id}", h::updateUser)
              .add("GET", "users/{id}/profile", h::profile)
              .add("PUT", "users/{id}/firebase", h::firebaseToken)
              .add("POST", "user_photos", h::uploadPhoto)
              .add("PUT", "users/{id}/profile_photo", h::profilePhoto)
              .add("GET", "business_types", call -> h.names("business_types"))
              .add("GET", "occupations", call -> h.names("occupations"))
              .add("GET", "vendor_positions", call -> h.names("vendor_positions"))
              .add("GET", "privacy_settings/{id}", h::privacy)
              .add("PUT", "privacy_settings/{id}", h::updatePrivacy);
    }

    /** POST users/login {email, password, fcmToken}: a new token for the stored user. */
    private Reply login(Call call) throws JSONException {
        String email = call.param("email");
        String password = call.body.isNull("password") ? null : call.body.optString("password");
        if (email == null || password == null || password.isEmpty()) {
            throw ApiError.invalid("Email and password are required");
        }
        JSONObject user = store.first("users", "email", email);
        if (user == null) throw ApiError.notFound("Email " + email + " is not registered");
        if (!password.equals(user.optString("password"))) throw ApiError.invalid("Wrong email or password");
        return session(call, user, "Login successful");
    }

    private Reply loginFacebook(Call call) throws JSONException {
        return externalLogin(call, "facebookId");
    }

    private Reply loginGoogle(Call call) throws JSONException {
        return externalLogin(call, "googleId");
    }

    /**
     * POST users/facebook | users/google {facebookId|googleId, email, fullName, ...}: the user
     * with that id, or with that email (the id is then linked); 422 / 10007 for a new person.
     */
    private Reply externalLogin(Call call, String idKey) throws JSONException {
        String externalId = call.param(idKey);
        if (externalId == null) throw ApiError.invalid(idKey + " is required");
        JSONObject user = store.first("users", idKey, externalId);
        String email = call.param("email");
        if (user == null && email != null) {
            user = store.first("users", "email", email);
            if (user != null) user.put(idKey, externalId);
        }
        if (user == null) throw ApiError.notFound("No user for " + idKey + " " + externalId);
        return session(call, user, "Login successful");
    }

    /** POST users/email {email}: the user owning it, or 422 / 10007 when the email is free. */
    private Reply checkEmail(Call call) throws JSONException {
        String email = call.param("email");
        if (email == null) throw ApiError.invalid("Email is required");
        JSONObject user = store.first("users", "email", email);
        if (user == null) throw ApiError.notFound("Email " + email + " is not registered");
        return Reply.ok(new JSONObject().put("id", user.optLong("id")).put("email", user.optString("email")),
                "Email is registered");
    }

    /** POST users/forgot_password {email}: records a reset code; 422 / 10007 for an unknown email. */
    private Reply forgotPassword(Call call) throws JSONException {
        String email = call.param("email");
        if (email == null) throw ApiError.invalid("Email is required");
        JSONObject user = store.first("users", "email", email);
        if (user == null) throw ApiError.notFound("Email " + email + " is not registered");
        store.insert("password_resets", new JSONObject().put("userId", user.optLong("id"))
                .put("email", user.optString("email")).put("code", store.code(6))
                .put("dateCreated", java.time.Instant.now().getEpochSecond()));
        return Reply.ok(new JSONObject().put("email", user.optString("email")),
                "A link to reset the password was sent to " + user.optString("email"));
    }

    /**
     * POST users/registration (UserModel JSON: email, password or facebookId/googleId, names,
     * memberType, user_profiles, vendor_profiles, privacy_settings, ...): creates the user and
     * answers a session.
     */
    private Reply register(Call call) throws JSONException {
        JSONObject body = call.body;
        String email = call.param("email");
        String facebookId = call.param("facebookId");
        String googleId = call.param("googleId");
        String password = body.isNull("password") ? null : body.optString("password");
        boolean external = facebookId != null || googleId != null;
        if (email == null && !external) throw ApiError.invalid("Email is required");
        if (email != null && !email.contains("@")) throw ApiError.invalid("Email " + email + " is not valid");
        if ((password == null || password.isEmpty()) && !external) throw ApiError.invalid("Password is required");
        if (facebookId != null && store.first("users", "facebookId", facebookId) != null
                || googleId != null && store.first("users", "googleId", googleId) != null) {
            throw new ApiError(422, 10002, "This account is already registered");
        }

        JSONObject user = new JSONObject()
                .put("password", password)
                .put("memberType", 0)
                .put("isAdmin", 0)
                .put("isVerified", 0)
                .put("rating", 0)
                .put("dateCreated", java.time.Instant.now().getEpochSecond())
                .put("privacy_settings", defaultPrivacy());
        applyProfile(user, body, 0);
        // A vendor always has a vendor profile, filled in later when the form sent none.
        if (user.optInt("memberType") == 3 && user.optJSONObject("profile_vendor") == null) {
            user.put("profile_vendor", new JSONObject());
        }
        JSONObject privacy = body.optJSONObject("privacy_settings");
        if (privacy != null) applyPrivacy(user.getJSONObject("privacy_settings"), privacy);
        store.insert("users", user);
        return session(call, user, "Registration successful");
    }

    /** PUT users/{id} (UserModel JSON): the caller edits his own profile. */
    private Reply updateUser(Call call) throws JSONException {
        long id = call.pathId("id");
        long me = call.requireSelf(id);
        JSONObject user = store.require("users", id);
        applyProfile(user, call.body, id);
        return Reply.ok(userView(store, user, me), "Profile updated");
    }

    /** GET users/{id}/profile: the user as the caller may see it (privacy applied to others). */
    private Reply profile(Call call) throws JSONException {
        JSONObject user = store.require("users", call.pathId("id"));
        return Reply.ok(userView(store, user, call.viewer()));
    }

    /** PUT users/{id}/firebase {fcmToken}: stores the device token; data.token is the session token. */
    private Reply firebaseToken(Call call) throws JSONException {
        long id = call.pathId("id");
        call.requireSelf(id);
        String fcmToken = call.param("fcmToken");
        if (fcmToken == null) throw ApiError.invalid("fcmToken is required");
        store.require("users", id).put("fcmToken", fcmToken);
        return Reply.ok(new JSONObject().put("id", id).put("token", call.token()), "Token saved");
    }

    /**
     * POST user_photos (multipart: image, requestId): stores the caller's photo file and answers
     * data {id, userId, requestId, photoPath}; the same requestId answers the stored photo again.
     */
    private Reply uploadPhoto(Call call) throws JSONException {
        long me = call.requireUser();
        java.util.Map<String, Multipart.Part> parts = Multipart.parse(call.rawBody());
        Multipart.Part image = parts.get("image");
        if (image == null || image.data.length == 0) throw ApiError.invalid("image is required");
        long requestId = parts.containsKey("requestId") ? Long.parseLong(parts.get("requestId").text()) : 0;
        for (JSONObject photo : store.where("user_photos", "userId", me)) {
            if (requestId != 0 && photo.optLong("requestId") == requestId) return Reply.ok(photo, "Photo uploaded");
        }
        JSONObject photo = store.insert("user_photos", new JSONObject().put("userId", me).put("requestId", requestId)
                .put("dateCreated", java.time.Instant.now().getEpochSecond()));
        String path = "media/user_photos/" + me + "-" + photo.optLong("id") + ".jpg";
        store.putMedia(path, image.data);
        photo.put("photoPath", path);
        return Reply.ok(photo, "Photo uploaded");
    }

    /** PUT users/{id}/profile_photo {profilePhoto}: the caller's photo becomes that uploaded path. */
    private Reply profilePhoto(Call call) throws JSONException {
        long id = call.pathId("id");
        long me = call.requireSelf(id);
        String path = call.param("profilePhoto");
        if (path == null) throw ApiError.invalid("profilePhoto is required");
        if (store.getMedia(path) == null) throw ApiError.notFound("No uploaded photo " + path);
        JSONObject user = store.require("users", id);
        user.put("profilePhoto", path);
        return Reply.ok(userView(store, user, me), "Profile photo updated");
    }

    /** GET business_types | occupations | vendor_positions: data [{id, name}]. */
    private Reply names(String table) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject row : store.table(table)) {
            rows.put(new JSONObject().put("id", row.optLong("id")).put("name", row.optString("name")));
        }
        return Reply.ok(rows);
    }

    /** GET privacy_settings/{id}: the caller's own settings. */
    private Reply privacy(Call call) throws JSONException {
        long id = call.pathId("id");
        call.requireSelf(id);
        return Reply.ok(privacyView(store.require("users", id)));
    }

    /** PUT privacy_settings/{id} (UserPrivacyModel JSON): changes the given settings. */
    private Reply updatePrivacy(Call call) throws JSONException {
        long id = call.pathId("id");
        call.requireSelf(id);
        JSONObject user = store.require("users", id);
        JSONObject privacy = user.optJSONObject("privacy_settings");
        if (privacy == null) user.put("privacy_settings", privacy = defaultPrivacy());
        applyPrivacy(privacy, call.body);
        return Reply.ok(privacyView(user), "Privacy settings saved");
    }

    // ---- helpers ----

    /** Issues a token and answers data {id, token, user}; keeps the fcmToken the app sent. */
    private Reply session(Call call, JSONObject user, String message) throws JSONException {
        String fcmToken = call.param("fcmToken");
        if (fcmToken != null) user.put("fcmToken", fcmToken);
        long id = user.optLong("id");
        String token = store.issueToken(id);
        return Reply.ok(new JSONObject().put("id", id).put("token", token).put("user", userView(store, user, id)),
                message);
    }

    /**
     * Copies the editable fields of a UserModel JSON onto the stored user (absent keys are kept),
     * after checking that email and nickname are not another user's.
     */
    private void applyProfile(JSONObject user, JSONObject body, long selfId) throws JSONException {
        String email = text(body, "email");
        String nickName = text(body, "nickName");
        if (email != null) {
            JSONObject owner = store.first("users", "email", email);
            if (owner != null && owner.optLong("id") != selfId) {
                throw new ApiError(422, 10032, "Email " + email + " is already taken");
            }
        }
        if (nickName != null) {
            JSONObject owner = store.first("users", "nickName", nickName);
            if (owner != null && owner.optLong("id") != selfId) {
                throw new ApiError(422, 10035, "Nickname " + nickName + " is already taken");
            }
        }
        if (body.has("memberType")) {
            int type = body.optInt("memberType", -1);
            if (type < 0 || type > 3) throw ApiError.invalid("memberType must be 0 to 3");
            user.put("memberType", type);
        }
        for (String key : new String[]{"email", "fullName", "nickName", "domicileCountryCode", "facebookId", "googleId"}) {
            if (body.has(key)) user.put(key, text(body, key));
        }
        for (String key : new String[]{"visitedCountries", "spokenLanguages", "interests"}) {
            if (body.optJSONArray(key) != null) user.put(key, body.getJSONArray(key));
        }
        JSONObject profile = body.optJSONObject("user_profiles");
        if (profile != null) {
            JSONObject stored = user.optJSONObject("user_profiles");
            if (stored == null) user.put("user_profiles", stored = new JSONObject());
            copy(profile, stored, PROFILE_FIELDS);
        }
        JSONObject vendor = body.optJSONObject("vendor_profiles");
        if (vendor == null) vendor = body.optJSONObject("profile_vendor");
        if (vendor != null) {
            JSONObject stored = user.optJSONObject("profile_vendor");
            if (stored == null) user.put("profile_vendor", stored = new JSONObject());
            copy(vendor, stored, VENDOR_FIELDS);
            if (vendor.has("locationUrl") && !vendor.has("locationURL")) stored.put("locationURL", vendor.opt("locationUrl"));
        }
        String fcmToken = text(body, "fcmToken");
        if (fcmToken != null) user.put("fcmToken", fcmToken);
    }

    private static void applyPrivacy(JSONObject privacy, JSONObject body) throws JSONException {
        if (body.has("locationVisibilityType")) {
            int type = body.optInt("locationVisibilityType", -1);
            if (type < 0 || type > 2) throw ApiError.invalid("locationVisibilityType must be 0, 1 or 2");
            privacy.put("locationVisibilityType", type);
        }
        for (String flag : PRIVACY_FLAGS) {
            if (!body.has(flag)) continue;
            Object v = body.get(flag);
            boolean on = v instanceof Boolean ? (Boolean) v : body.optInt(flag) == 1;
            privacy.put(flag, on ? 1 : 0);
        }
    }

    private static JSONObject defaultPrivacy() throws JSONException {
        JSONObject privacy = new JSONObject().put("locationVisibilityType", 0);
        for (String flag : PRIVACY_FLAGS) privacy.put(flag, 1);
        return privacy;
    }

    private static JSONObject privacyView(JSONObject user) throws JSONException {
        JSONObject stored = user.optJSONObject("privacy_settings");
        JSONObject view = new JSONObject().put("id", user.optLong("id")).put("userId", user.optLong("id"))
                .put("locationVisibilityType", stored == null ? 0 : stored.optInt("locationVisibilityType"));
        for (String flag : PRIVACY_FLAGS) view.put(flag, stored == null ? 1 : stored.optInt(flag, 1));
        return view;
    }

    /**
     * A user as UserModel / UserProfileDetailModel / UserResponseModelImpl read it: no password or
     * tokens; counts and follow state for the viewer; named occupation, business type, vendor
     * position, country, interests, languages and groups. For other viewers the fields the user's
     * privacy settings hide are left out (email, phone, WhatsApp, birth date, origin).
     */
    static JSONObject userView(Store store, JSONObject user, Long viewerId) throws JSONException {
        long id = user.optLong("id");
        JSONObject view = new JSONObject(user.toString());
        view.remove("password");
        view.remove("fcmToken");
        view.remove("privacy_settings");

        int followers = store.where("follows", "userId", id).size();
        int followings = store.where("follows", "followerId", id).size();
        boolean following = false, followed = false;
        if (viewerId != null && viewerId != id) {
            for (JSONObject f : store.where("follows", "userId", id)) following |= f.optLong("followerId") == viewerId;
            for (JSONObject f : store.where("follows", "followerId", id)) followed |= f.optLong("userId") == viewerId;
        }
        view.put("followers_count", followers).put("followings_count", followings).put("following_count", followings)
            .put("is_following", following).put("isFollowed", followed);

        JSONObject profile = view.optJSONObject("user_profiles");
        if (profile == null) profile = new JSONObject();
        if (!profile.isNull("OccupationId")) {
            JSONObject occupation = store.find("occupations", profile.optLong("OccupationId"));
            profile.put("occupationId", profile.optLong("OccupationId"));
            if (occupation != null) profile.put("occupation", named(occupation));
        }
        view.put("user_profiles", profile).put("profile", profile);

        JSONObject vendor = view.optJSONObject("profile_vendor");
        if (vendor != null) {
            JSONObject businessType = store.find("business_types", vendor.optLong("businessTypeId"));
            JSONObject position = store.find("vendor_positions", vendor.optLong("vendorPositionId"));
            if (businessType != null) vendor.put("business_type", named(businessType));
            if (position != null) vendor.put("vendor_position", named(position));
            vendor.put("userId", id).put("locationUrl", vendor.opt("locationURL"));
        }

        JSONObject country = store.first("countries", "code", view.optString("domicileCountryCode"));
        if (country != null) {
            view.put("domicile_country", new JSONObject().put("id", country.optLong("id"))
                    .put("code", country.optString("code")).put("name", country.optString("name"))
                    .put("city", profile.optString("domicileCity")));
        }
        view.put("interests", pivoted(store, "interests", user.optJSONArray("interests"), "interestId", id));
        view.put("spoken_languages", pivoted(store, "languages", user.optJSONArray("spokenLanguages"), "languageId", id));
        JSONArray visited = new JSONArray();
        JSONArray codes = user.optJSONArray("visitedCountries");
        for (int i = 0; codes != null && i < codes.length(); i++) {
            JSONObject c = store.first("countries", "code", codes.optString(i));
            visited.put(new JSONObject().put("id", c == null ? 0 : c.optLong("id")).put("code", codes.optString(i))
                    .put("name", c == null ? codes.optString(i) : c.optString("name")));
        }
        view.put("visited_countries", visited);
        view.put("groups_in_common", groupsInCommon(store, id, viewerId));

        if (viewerId == null || viewerId != id) hidePrivate(view, user.optJSONObject("privacy_settings"));
        return view;
    }

    private static void hidePrivate(JSONObject view, JSONObject privacy) {
        if (privacy == null) return;
        JSONObject profile = view.optJSONObject("user_profiles");
        if (privacy.optInt("emailVisible", 1) == 0) view.remove("email");
        if (privacy.optInt("phoneVisible", 1) == 0) profile.remove("phone");
        if (privacy.optInt("whatsappVisible", 1) == 0) profile.remove("whatsappNumber");
        if (privacy.optInt("birthDateVisible", 1) == 0) profile.remove("birthDate");
        if (privacy.optInt("originVisible", 1) == 0) {
            view.remove("domicileCountryCode");
            view.remove("domicile_country");
            profile.remove("domicileCity");
        }
    }

    /** The user's groups; for another viewer only the groups both belong to. */
    private static JSONArray groupsInCommon(Store store, long userId, Long viewerId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject membership : store.where("group_members", "userId", userId)) {
            long groupId = membership.optLong("groupId");
            if (viewerId != null && viewerId != userId) {
                boolean shared = false;
                for (JSONObject m : store.where("group_members", "groupId", groupId)) shared |= m.optLong("userId") == viewerId;
                if (!shared) continue;
            }
            JSONObject group = store.find("groups", groupId);
            if (group == null) continue;
            out.put(new JSONObject(group.toString())
                    .put("memberCount", store.where("group_members", "groupId", groupId).size())
                    .put("isMember", true));
        }
        return out;
    }

    private static JSONArray pivoted(Store store, String table, JSONArray ids, String pivotKey, long userId) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject row = store.find(table, ids.optLong(i));
            if (row == null) continue;
            out.put(named(row).put("pivot", new JSONObject().put(pivotKey, row.optLong("id")).put("userId", userId)));
        }
        return out;
    }

    private static JSONObject named(JSONObject row) throws JSONException {
        return new JSONObject().put("id", row.optLong("id")).put("name", row.optString("name"));
    }

    private static void copy(JSONObject from, JSONObject to, String[] keys) throws JSONException {
        Iterator<String> names = from.keys();
        while (names.hasNext()) {
            String key = names.next();
            for (String allowed : keys) if (allowed.equals(key)) to.put(key, from.isNull(key) ? null : from.get(key));
        }
    }

    /** A trimmed text field, null when absent, JSON null or blank. */
    private static String text(JSONObject body, String key) {
        if (!body.has(key) || body.isNull(key)) return null;
        String v = body.optString(key).trim();
        return v.isEmpty() ? null : v;
    }
}
