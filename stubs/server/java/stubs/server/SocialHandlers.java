package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubs.server.Router.ApiError;
import stubs.server.Router.Call;
import stubs.server.Router.Reply;

/**
 * Social endpoints of the backend stand-in (stubs/server): groups and their members, the inbox
 * (and its rating part), conversations between two users, a user's photos and the uploads of
 * group photos and media. Bodies are the app's models as JSON (GroupModel, GroupUserModel,
 * PaginationModel {name, limit, last, date}, InboxStatusRequest, ChatMessageModel,
 * ChatUpdateModel); answers use the "meta"/"data" envelope, paged lists as data {row, total,
 * limit, startRow} (ApiResponse.PageData).
 *
 * Tables: groups, group_members {groupId, userId, isAdmin}, inbox {userId, actorUserId, type,
 * referenceId, message, unread, dateCreated}, messages {userId (sender), partnerUserId, message,
 * messageDate, status 0 sent / 1 delivered / 2 read / 3 deleted, mediaType, requestId},
 * chat_rooms {user1, user2, cleared1, cleared2: the last message id each side removed}, medias
 * {mediaPath, mediaType, conversationId | postId | serviceId}, user_photos {userId, photoPath}.
 *
 * Codes the callers test: 10002 duplicate (group name, member already in the group), 10007 missing
 * record or not a member (check_member_group), 10029 not allowed (not a group admin, private
 * group), 10009 missing field.
 */
final class SocialHandlers {

    private final Store store;

    private SocialHandlers(Store store) {
        this.store = store;
    }

    static void register(Router router, Store store) {
        SocialHandlers h = new SocialHandlers(store);
        router.add("POST", "groups/public", h::publicGroups)
              .add("POST", "users/{id}/member_groups/limit", h::memberGroups)
              .add("POST", "groups", h::createGroup)
              .add("PUT", "groups/{id}", h::updateGroup)
              .add("GET", "groups/{id}", h::group)
              .add("POST", "groups/{id}/photo", h::groupPhoto)
              .add("POST", "users/{id}/member_groups", h::joinGroup)
              .add("DELETE", "users/{id}/member_groups/{groupId}", h::leaveGroup)
              .add("GET", "users/check_member_group/{groupId}", h::checkMember)
              .add("POST", "groups/{id}/members/limit", h::members)
              .add("POST", "groups/{id}/members", h::addMember)
              .add("PUT", "groups/{id}/members", h::setAdmin)
              .add("DELETE", "groups/{id}/members/{userId}", h::kickMember)
              .add("POST", "users/{id}/inbox", h::inbox)
              .add("POST", "users/{id}/inbox/rating", h::ratingInbox)
              .add("PUT", "users/{id}/inbox", h::inboxStatus)
              .add("POST", "users/{id}/remove_inbox", h::removeInbox)
              .add("GET", "notification-rating", h::ratingStatus)
              .add("GET", "users/{id}/conversations", h::conversations)
              .add("DELETE", "users/{id}/conversations", h::removeConversation)
              .add("POST", "conversations/users", h::messages)
              .add("PUT", "conversations/users", h::messageStatus)
              .add("POST", "conversations", h::sendMessage)
              .add("GET", "users/{id}/photos", h::userPhotos)
              .add("POST", "medias", h::uploadMedia);
    }

    // ---- groups ----

    /** POST groups/public {name, limit, last, date}: public active groups, newest update first. */
    private Reply publicGroups(Call call) throws JSONException {
        Long viewer = call.viewer();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject group : store.table("groups")) {
            if (flag(group, "public") && !flag(group, "isLock")) rows.add(group);
        }
        return groupPage(call, rows, viewer);
    }

    /** POST users/{id}/member_groups/limit {name, limit, last, date}: the user's groups. */
    private Reply memberGroups(Call call) throws JSONException {
        long userId = call.pathId("id");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject m : store.where("group_members", "userId", userId)) {
            JSONObject group = store.find("groups", m.optLong("groupId"));
            if (group != null) rows.add(group);
        }
        return groupPage(call, rows, call.viewer());
    }

    /**
     * Filters by name (contains, any case) and by the date bound (dateUpdated at or before it, so
     * later pages keep the order of the first), newest first, rows [last, last + limit).
     */
    private Reply groupPage(Call call, List<JSONObject> groups, Long viewer) throws JSONException {
        String name = call.param("name");
        long date = call.paramLong("date", Long.MAX_VALUE);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject group : groups) {
            if (name != null && !group.optString("name").toLowerCase().contains(name.toLowerCase())) continue;
            if (group.optLong("dateUpdated") > date) continue;
            rows.add(group);
        }
        sortDesc(rows, "dateUpdated");
        List<JSONObject> views = new ArrayList<JSONObject>();
        for (JSONObject group : rows) views.add(groupView(group, viewer));
        return pageReply(call, views, 30);
    }

    /** POST groups (GroupModel JSON: name, public, isLock, requestId): the caller owns and administers it. */
    private Reply createGroup(Call call) throws JSONException {
        long me = call.requireUser();
        String name = call.param("name");
        if (name == null) throw ApiError.invalid("Group name is required");
        requireFreeName(name, 0);
        JSONObject group = store.insert("groups", new JSONObject()
                .put("name", name).put("ownerUserId", me)
                .put("public", flag(call.body, "public") ? 1 : 0)
                .put("isLock", flag(call.body, "isLock") ? 1 : 0)
                .put("requestId", call.paramLong("requestId", 0))
                .put("dateUpdated", now()));
        store.insert("group_members", new JSONObject().put("groupId", group.optLong("id")).put("userId", me).put("isAdmin", 1));
        return Reply.ok(groupView(group, me), "Group created");
    }

    /** PUT groups/{id} (GroupModel JSON): a group admin renames, opens/closes or (de)activates it. */
    private Reply updateGroup(Call call) throws JSONException {
        long me = call.requireUser();
        JSONObject group = store.require("groups", call.pathId("id"));
        requireAdmin(group, me);
        String name = call.param("name");
        if (name != null) {
            requireFreeName(name, group.optLong("id"));
            group.put("name", name);
        }
        if (call.body.has("public")) group.put("public", flag(call.body, "public") ? 1 : 0);
        if (call.body.has("isLock")) group.put("isLock", flag(call.body, "isLock") ? 1 : 0);
        group.put("dateUpdated", now());
        return Reply.ok(groupView(group, me), "Group updated");
    }

    /** GET groups/{id}: data [group] with the caller's member and admin flags. */
    private Reply group(Call call) throws JSONException {
        JSONObject group = store.require("groups", call.pathId("id"));
        return Reply.ok(new JSONArray().put(groupView(group, call.viewer())));
    }

    /** POST groups/{id}/photo (multipart: image, requestId): a group admin sets its picture. */
    private Reply groupPhoto(Call call) throws JSONException {
        long me = call.requireUser();
        JSONObject group = store.require("groups", call.pathId("id"));
        requireAdmin(group, me);
        Map<String, Multipart.Part> form = Multipart.parse(call.rawBody());
        byte[] image = file(form, "image");
        if (image == null) throw ApiError.invalid("image is required");
        String path = "media/groups/" + group.optLong("id") + "-" + text(form, "requestId", String.valueOf(now())) + ".jpg";
        store.putMedia(path, image);
        group.put("profilePicturePath", path).put("dateUpdated", now());
        return Reply.ok(groupView(group, me), "Group photo saved");
    }

    /** POST users/{id}/member_groups {groupId, userId}: the caller joins a public, active group. */
    private Reply joinGroup(Call call) throws JSONException {
        long me = call.requireSelf(call.pathId("id"));
        JSONObject group = store.require("groups", call.paramLong("groupId", 0));
        if (membership(group.optLong("id"), me) != null) throw new ApiError(422, 10002, "Already a member of this group");
        if (!flag(group, "public") || flag(group, "isLock")) {
            throw new ApiError(422, 10029, "This group takes members from its admins only");
        }
        store.insert("group_members", new JSONObject().put("groupId", group.optLong("id")).put("userId", me).put("isAdmin", 0));
        return Reply.ok(groupView(group, me), "Joined the group");
    }

    /** DELETE users/{id}/member_groups/{groupId}: the caller leaves the group. */
    private Reply leaveGroup(Call call) throws JSONException {
        long me = call.requireSelf(call.pathId("id"));
        JSONObject group = store.require("groups", call.pathId("groupId"));
        JSONObject m = membership(group.optLong("id"), me);
        if (m == null) throw ApiError.notFound("Not a member of this group");
        store.remove("group_members", m.optLong("id"));
        return Reply.ok(groupView(group, me), "Left the group");
    }

    /** GET users/check_member_group/{groupId}: the group when the caller is a member, else 10007. */
    private Reply checkMember(Call call) throws JSONException {
        long me = call.requireUser();
        JSONObject group = store.require("groups", call.pathId("groupId"));
        if (membership(group.optLong("id"), me) == null) throw ApiError.notFound("Not a member of this group");
        return Reply.ok(groupView(group, me));
    }

    /** POST groups/{id}/members/limit {limit, last}: members (admins flagged) in joining order. */
    private Reply members(Call call) throws JSONException {
        JSONObject group = store.require("groups", call.pathId("id"));
        Long viewer = call.viewer();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject m : store.where("group_members", "groupId", group.optLong("id"))) {
            JSONObject user = store.find("users", m.optLong("userId"));
            if (user == null) continue;
            rows.add(UserHandlers.userView(store, user, viewer).put("isAdmin", m.optInt("isAdmin")));
        }
        return pageReply(call, rows, 30);
    }

    /** POST groups/{id}/members {userId, admin}: a group admin adds a user. */
    private Reply addMember(Call call) throws JSONException {
        long me = call.requireUser();
        JSONObject group = store.require("groups", call.pathId("id"));
        requireAdmin(group, me);
        JSONObject user = store.require("users", call.paramLong("userId", 0));
        if (membership(group.optLong("id"), user.optLong("id")) != null) {
            throw new ApiError(422, 10002, user.optString("fullName") + " is already a member");
        }
        store.insert("group_members", new JSONObject().put("groupId", group.optLong("id"))
                .put("userId", user.optLong("id")).put("isAdmin", call.paramLong("admin", 0) != 0 ? 1 : 0));
        return Reply.ok(UserHandlers.userView(store, user, me), "Member added");
    }

    /** PUT groups/{id}/members {userId, admin}: a group admin grants or revokes admin. */
    private Reply setAdmin(Call call) throws JSONException {
        long me = call.requireUser();
        JSONObject group = store.require("groups", call.pathId("id"));
        requireAdmin(group, me);
        JSONObject m = membership(group.optLong("id"), call.paramLong("userId", 0));
        if (m == null) throw ApiError.notFound("Not a member of this group");
        if (m.optLong("userId") == group.optLong("ownerUserId")) throw new ApiError(422, 10029, "The owner stays admin");
        m.put("isAdmin", call.paramLong("admin", 0) != 0 ? 1 : 0);
        return Reply.ok(m, "Member updated");
    }

    /** DELETE groups/{id}/members/{userId}: a group admin removes a member, or a member leaves. */
    private Reply kickMember(Call call) throws JSONException {
        long me = call.requireUser();
        JSONObject group = store.require("groups", call.pathId("id"));
        long userId = call.pathId("userId");
        if (userId != me) requireAdmin(group, me);
        JSONObject m = membership(group.optLong("id"), userId);
        if (m == null) throw ApiError.notFound("Not a member of this group");
        if (userId == group.optLong("ownerUserId")) throw new ApiError(422, 10029, "The owner cannot be removed");
        store.remove("group_members", m.optLong("id"));
        return Reply.ok(new JSONObject().put("groupId", group.optLong("id")).put("userId", userId), "Member removed");
    }

    private JSONObject groupView(JSONObject group, Long viewer) throws JSONException {
        long id = group.optLong("id");
        JSONObject m = viewer == null ? null : membership(id, viewer);
        return new JSONObject(group.toString())
                .put("memberCount", store.where("group_members", "groupId", id).size())
                .put("member", m != null ? 1 : 0)
                .put("isMember", m != null)
                .put("isAdmin", m != null ? m.optInt("isAdmin") : 0);
    }

    private JSONObject membership(long groupId, long userId) {
        for (JSONObject m : store.where("group_members", "groupId", groupId)) {
            if (m.optLong("userId") == userId) return m;
        }
        return null;
    }

    private void requireAdmin(JSONObject group, long userId) {
        JSONObject m = membership(group.optLong("id"), userId);
        if (m == null || m.optInt("isAdmin") == 0) throw new ApiError(422, 10029, "Only the group's admins may do this");
    }

    private void requireFreeName(String name, long selfId) {
        for (JSONObject g : store.table("groups")) {
            if (g.optLong("id") != selfId && g.optString("name").trim().equalsIgnoreCase(name.trim())) {
                throw new ApiError(422, 10002, "A group named " + name + " already exists");
            }
        }
    }

    // ---- inbox ----

    /** POST users/{id}/inbox {limit, last, date (ms)}: the caller's inbox, newest first. */
    private Reply inbox(Call call) throws JSONException {
        long me = call.requireSelf(call.pathId("id"));
        return pageReply(call, inboxRows(call, me, false), 50);
    }

    /**
     * POST users/{id}/inbox/rating: the inbox's rating entries (type 9), as inbox rows and, for the
     * marketplace list, as "notificationRatings" {id, ratingId, userId (rater), fullname, imgUrl,
     * date, serviceId, notificationStatus}.
     */
    private Reply ratingInbox(Call call) throws JSONException {
        long me = call.requireSelf(call.pathId("id"));
        List<JSONObject> rows = inboxRows(call, me, true);
        JSONArray ratings = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject actor = row.optJSONObject("actor_user");
            ratings.put(new JSONObject().put("id", row.optLong("id")).put("ratingId", row.optLong("id"))
                    .put("userId", row.optLong("actorUserId"))
                    .put("fullname", actor == null ? "" : actor.optString("fullName"))
                    .put("imgUrl", actor == null ? "" : actor.optString("profilePhoto"))
                    .put("date", row.optLong("dateCreated") * 1000)
                    .put("serviceId", row.optLong("referenceId"))
                    .put("notificationStatus", row.optInt("unread") != 0 ? "NEW" : "VIEWED"));
        }
        return pageReply(call, rows, 50).with("notificationRatings", ratings);
    }

    private List<JSONObject> inboxRows(Call call, long userId, boolean ratingsOnly) throws JSONException {
        long date = call.paramLong("date", Long.MAX_VALUE);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : store.where("inbox", "userId", userId)) {
            if (ratingsOnly && row.optInt("type") != 9) continue;
            if (date != Long.MAX_VALUE && row.optLong("dateCreated") * 1000 > date) continue;
            rows.add(row);
        }
        sortDesc(rows, "dateCreated");
        List<JSONObject> views = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            JSONObject view = new JSONObject(row.toString());
            JSONObject actor = store.find("users", row.optLong("actorUserId"));
            if (actor != null) view.put("actor_user", UserHandlers.userView(store, actor, userId));
            views.add(view);
        }
        return views;
    }

    /**
     * GET notification-rating ?userId&notificationRatingId=[ids]&notificationStatus=NEW|VIEWED|DELETED
     * (the marketplace sends its request as the query): marks the caller's rating entries unread or
     * read, or deletes them; answers the ids and the status.
     */
    private Reply ratingStatus(Call call) throws JSONException {
        long me = call.requireSelf(call.paramLong("userId", 0));
        String status = call.param("notificationStatus");
        if (!"NEW".equals(status) && !"VIEWED".equals(status) && !"DELETED".equals(status)) {
            throw ApiError.invalid("notificationStatus must be NEW, VIEWED or DELETED");
        }
        String ids = call.param("notificationRatingId");
        JSONArray changed = new JSONArray();
        for (String id : (ids == null ? "" : ids).split("[^0-9]+")) {
            if (id.isEmpty()) continue;
            JSONObject row = store.find("inbox", Long.parseLong(id));
            if (row == null || row.optLong("userId") != me || row.optInt("type") != 9) throw ApiError.notFound("No rating entry " + id);
            if (status.equals("DELETED")) store.remove("inbox", row.optLong("id"));
            else row.put("unread", status.equals("NEW") ? 1 : 0);
            changed.put(row.optLong("id"));
        }
        return Reply.ok(new JSONObject().put("notificationRatingId", changed).put("notificationStatus", status), "Ratings updated")
                .with("notificationRatingId", changed).with("notificationStatus", status);
    }

    /** PUT users/{id}/inbox {inboxIds, status}: sets the entries' unread flag to status. */
    private Reply inboxStatus(Call call) throws JSONException {
        long me = call.requireSelf(call.pathId("id"));
        int status = (int) call.paramLong("status", 0);
        JSONArray changed = new JSONArray();
        for (JSONObject row : ownInbox(call, me)) {
            row.put("unread", status);
            changed.put(row.optLong("id"));
        }
        return Reply.ok(new JSONObject().put("inboxIds", changed).put("status", status), "Inbox updated");
    }

    /** POST users/{id}/remove_inbox {inboxIds}: deletes the caller's entries. */
    private Reply removeInbox(Call call) throws JSONException {
        long me = call.requireSelf(call.pathId("id"));
        JSONArray removed = new JSONArray();
        for (JSONObject row : ownInbox(call, me)) {
            store.remove("inbox", row.optLong("id"));
            removed.put(row.optLong("id"));
        }
        return Reply.ok(new JSONObject().put("inboxIds", removed), "Inbox removed");
    }

    /** The caller's entries named by "inboxIds"; 10009 without ids, 10007 for another's or a missing one. */
    private List<JSONObject> ownInbox(Call call, long userId) {
        JSONArray ids = call.body.optJSONArray("inboxIds");
        if (ids == null || ids.length() == 0) throw ApiError.invalid("inboxIds is required");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject row = store.find("inbox", ids.optLong(i));
            if (row == null || row.optLong("userId") != userId) throw ApiError.notFound("No inbox entry " + ids.optLong(i));
            rows.add(row);
        }
        return rows;
    }

    // ---- conversations ----

    /**
     * GET users/{id}/conversations: one row per partner, the partner as a user with "pivot" {id
     * (the room), partnerUserId, lastMessage, lastMessageDate, unreadCount, isDeleted (removed by
     * the caller with nothing newer), isDeletedPartner}.
     */
    private Reply conversations(Call call) throws JSONException {
        long me = call.requireSelf(call.pathId("id"));
        JSONArray out = new JSONArray();
        for (JSONObject room : store.table("chat_rooms")) {
            boolean first = room.optLong("user1") == me;
            if (!first && room.optLong("user2") != me) continue;
            long partnerId = first ? room.optLong("user2") : room.optLong("user1");
            JSONObject partner = store.find("users", partnerId);
            if (partner == null) continue;
            List<JSONObject> visible = visibleMessages(room, me);
            JSONObject last = visible.isEmpty() ? null : visible.get(visible.size() - 1);
            int unread = 0;
            for (JSONObject msg : visible) if (msg.optLong("userId") == partnerId && msg.optInt("status") < 2) unread++;
            JSONObject pivot = new JSONObject().put("id", room.optLong("id")).put("userId", me)
                    .put("partnerUserId", partnerId)
                    .put("lastMessage", last == null ? "" : last.optString("message"))
                    .put("lastMessageDate", last == null ? 0 : last.optLong("messageDate"))
                    .put("unreadCount", unread)
                    .put("isDeleted", visible.isEmpty() ? 1 : 0)
                    .put("isDeletedPartner", visibleMessages(room, partnerId).isEmpty() ? 1 : 0);
            out.put(UserHandlers.userView(store, partner, me).put("pivot", pivot));
        }
        return Reply.ok(out);
    }

    /** DELETE users/{id}/conversations, {id} being the room: removes its messages for the caller. */
    private Reply removeConversation(Call call) throws JSONException {
        long me = call.requireUser();
        JSONObject room = store.require("chat_rooms", call.pathId("id"));
        String side = room.optLong("user1") == me ? "cleared1" : room.optLong("user2") == me ? "cleared2" : null;
        if (side == null) throw new ApiError(422, 10029, "Not your conversation");
        long lastId = 0;
        for (JSONObject msg : roomMessages(room)) lastId = Math.max(lastId, msg.optLong("id"));
        room.put(side, lastId);
        return Reply.ok(new JSONObject().put("id", room.optLong("id")), "Conversation removed");
    }

    /**
     * POST conversations/users {partnerId, limit, last, messageDate | date}: the messages between
     * the caller and the partner sent at or before the bound, newest first, rows [last, last + limit).
     * Messages the partner sent are now delivered.
     */
    private Reply messages(Call call) throws JSONException {
        long me = call.requireUser();
        long partnerId = call.paramLong("partnerId", 0);
        store.require("users", partnerId);
        long bound = call.paramLong("messageDate", call.paramLong("date", Long.MAX_VALUE));
        JSONObject room = room(me, partnerId, false);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        if (room != null) {
            for (JSONObject msg : visibleMessages(room, me)) {
                if (msg.optLong("messageDate") > bound) continue;
                if (msg.optLong("userId") == partnerId && msg.optInt("status") == 0) msg.put("status", 1);
                rows.add(messageView(msg));
            }
        }
        Collections.reverse(rows);
        return pageReply(call, rows, 15);
    }

    /**
     * PUT conversations/users {partnerId, conversationIds, status}: 2 = the caller read the
     * partner's messages, 3 = the caller deletes his own.
     */
    private Reply messageStatus(Call call) throws JSONException {
        long me = call.requireUser();
        long partnerId = call.paramLong("partnerId", 0);
        int status = (int) call.paramLong("status", -1);
        if (status != 2 && status != 3) throw ApiError.invalid("status must be 2 (read) or 3 (deleted)");
        JSONArray ids = call.body.optJSONArray("conversationIds");
        if (ids == null || ids.length() == 0) throw ApiError.invalid("conversationIds is required");
        JSONArray changed = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject msg = store.find("messages", ids.optLong(i));
            if (msg == null) throw ApiError.notFound("No message " + ids.optLong(i));
            long sender = msg.optLong("userId"), receiver = msg.optLong("partnerUserId");
            boolean allowed = status == 2 ? receiver == me && sender == partnerId : sender == me && receiver == partnerId;
            if (!allowed) throw new ApiError(422, 10029, "Not allowed on message " + msg.optLong("id"));
            msg.put("status", status);
            changed.put(msg.optLong("id"));
        }
        return Reply.ok(new JSONObject().put("conversationIds", changed).put("status", status), "Messages updated");
    }

    /**
     * POST conversations (ChatMessageModel JSON: requestId, message, partnerUserId, mediaType):
     * stores the caller's message and answers it (data.id is the message the media upload names).
     * A message is stored once per requestId, so a retried send answers the stored one.
     */
    private Reply sendMessage(Call call) throws JSONException {
        long me = call.requireUser();
        long partnerId = call.paramLong("partnerUserId", call.paramLong("partnerId", 0));
        if (partnerId == 0 || partnerId == me) throw ApiError.invalid("partnerUserId is required");
        store.require("users", partnerId);
        long requestId = call.paramLong("requestId", 0);
        if (requestId != 0) {
            for (JSONObject msg : store.where("messages", "requestId", requestId)) {
                if (msg.optLong("userId") == me) return Reply.ok(messageView(msg), "Message already sent");
            }
        }
        String text = call.param("message");
        if (text == null) throw ApiError.invalid("message is required");
        room(me, partnerId, true);
        JSONObject msg = store.insert("messages", new JSONObject().put("userId", me).put("partnerUserId", partnerId)
                .put("message", text).put("messageDate", now()).put("status", 0)
                .put("mediaType", call.paramLong("mediaType", -1)).put("requestId", requestId));
        return Reply.ok(messageView(msg), "Message sent");
    }

    /** The room of two users (user1 < user2), made when asked to. */
    private JSONObject room(long a, long b, boolean create) throws JSONException {
        long low = Math.min(a, b), high = Math.max(a, b);
        for (JSONObject room : store.where("chat_rooms", "user1", low)) {
            if (room.optLong("user2") == high) return room;
        }
        if (!create) return null;
        return store.insert("chat_rooms", new JSONObject().put("user1", low).put("user2", high).put("cleared1", 0).put("cleared2", 0));
    }

    /** The room's messages, oldest first. */
    private List<JSONObject> roomMessages(JSONObject room) {
        long a = room.optLong("user1"), b = room.optLong("user2");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject msg : store.table("messages")) {
            long s = msg.optLong("userId"), r = msg.optLong("partnerUserId");
            if (s == a && r == b || s == b && r == a) rows.add(msg);
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override public int compare(JSONObject x, JSONObject y) {
                int byDate = Long.compare(x.optLong("messageDate"), y.optLong("messageDate"));
                return byDate != 0 ? byDate : Long.compare(x.optLong("id"), y.optLong("id"));
            }
        });
        return rows;
    }

    /** What one side still sees: not deleted, newer than what that side removed. */
    private List<JSONObject> visibleMessages(JSONObject room, long userId) {
        long cleared = room.optLong(room.optLong("user1") == userId ? "cleared1" : "cleared2");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject msg : roomMessages(room)) {
            if (msg.optInt("status") != 3 && msg.optLong("id") > cleared) rows.add(msg);
        }
        return rows;
    }

    private JSONObject messageView(JSONObject msg) throws JSONException {
        JSONArray media = new JSONArray();
        for (JSONObject m : store.where("medias", "conversationId", msg.optLong("id"))) media.put(m);
        return new JSONObject(msg.toString()).put("media", media);
    }

    // ---- photos and media ----

    /** GET users/{id}/photos: data [{id, userId, photoPath}], newest first; the profile photo when none was uploaded. */
    private Reply userPhotos(Call call) throws JSONException {
        JSONObject user = store.require("users", call.pathId("id"));
        List<JSONObject> rows = new ArrayList<JSONObject>(store.where("user_photos", "userId", user.optLong("id")));
        Collections.reverse(rows);
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) out.put(row);
        if (out.length() == 0 && !user.isNull("profilePhoto")) {
            out.put(new JSONObject().put("id", 0).put("userId", user.optLong("id")).put("photoPath", user.optString("profilePhoto")));
        }
        return Reply.ok(out);
    }

    /**
     * POST medias (multipart: image or video, mediaType, the owner as conversationId, postId or
     * serviceId, optional requestId and message): stores the file as media of a chat message, post or
     * service of the caller's; a requestId already stored for that owner answers the stored media.
     */
    private Reply uploadMedia(Call call) throws JSONException {
        long me = call.requireUser();
        Map<String, Multipart.Part> form = Multipart.parse(call.rawBody());
        // The service form uploads its photos before the service exists (serviceId 0); the
        // create or edit call then names them by media id.
        if ("0".equals(text(form, "serviceId", null))) return SellerHandlers.serviceMedia(store, call, form);
        String owner = null;
        JSONObject ownerRow = null;
        for (String[] kind : new String[][]{{"conversationId", "messages"}, {"postId", "posts"}, {"serviceId", "services"}}) {
            String value = text(form, kind[0], null);
            if (value == null) continue;
            owner = kind[0];
            ownerRow = store.require(kind[1], Long.parseLong(value));
            break;
        }
        if (owner == null) throw ApiError.invalid("conversationId, postId or serviceId is required");
        if (ownerRow.optLong("userId") != me) throw new ApiError(422, 10029, "Not yours: " + owner + " " + ownerRow.optLong("id"));
        long requestId = Long.parseLong(text(form, "requestId", "0"));
        for (JSONObject m : store.where("medias", owner, ownerRow.optLong("id"))) {
            if (requestId != 0 && m.optLong("requestId") == requestId) return Reply.ok(m, "Media uploaded");
        }
        byte[] file = file(form, "image");
        boolean video = file == null;
        if (video) file = file(form, "video");
        if (file == null || file.length == 0) throw ApiError.invalid("image or video is required");
        long id = store.nextId("medias");
        String path = "media/uploads/" + id + (video ? ".mp4" : ".jpg");
        store.putMedia(path, file);
        JSONObject media = store.insert("medias", new JSONObject().put("id", id).put(owner, ownerRow.optLong("id"))
                .put("mediaType", Long.parseLong(text(form, "mediaType", video ? "1" : "0")))
                .put("requestId", requestId).put("message", text(form, "message", ""))
                .put("mediaPath", path).put("userId", me).put("dateCreated", now()));
        return Reply.ok(media, "Media uploaded");
    }

    // ---- helpers ----

    /** A flag sent as true/false or 1/0. */
    private static boolean flag(JSONObject row, String key) {
        Object v = row.opt(key);
        if (v instanceof Boolean) return (Boolean) v;
        return row.optInt(key) != 0;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static void sortDesc(List<JSONObject> rows, final String key) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override public int compare(JSONObject a, JSONObject b) {
                int byKey = Long.compare(b.optLong(key), a.optLong(key));
                return byKey != 0 ? byKey : Long.compare(b.optLong("id"), a.optLong("id"));
            }
        });
    }

    /** data {row: rows [last, last + limit), total, limit, startRow}. */
    private static Reply pageReply(Call call, List<JSONObject> rows, int defaultLimit) throws JSONException {
        int last = (int) Math.max(0, call.paramLong("last", 0));
        int limit = (int) call.paramLong("limit", defaultLimit);
        if (limit <= 0) limit = defaultLimit;
        JSONArray page = new JSONArray();
        for (int i = last; i < rows.size() && i < last + limit; i++) page.put(rows.get(i));
        return Reply.ok(new JSONObject().put("row", page).put("total", rows.size()).put("limit", limit).put("startRow", last));
    }

    /** The file sent under this field of a multipart body, or null. */
    private static byte[] file(Map<String, Multipart.Part> form, String name) {
        Multipart.Part part = form.get(name);
        return part == null || part.fileName == null ? null : part.data;
    }

    /** A text field of a multipart body, or the fallback when absent or blank. */
    private static String text(Map<String, Multipart.Part> form, String name, String fallback) {
        Multipart.Part part = form.get(name);
        return part == null || part.fileName != null || part.text().isEmpty() ? fallback : part.text();
    }
}
