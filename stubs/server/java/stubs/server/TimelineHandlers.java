package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import stubs.server.Router.ApiError;
import stubs.server.Router.Call;
import stubs.server.Router.Reply;

/**
 * Timeline endpoints of the backend stand-in (stubs/server): the feeds (latest, favourite = posts
 * the caller voted, commented = posts the caller commented on, popular, Q&A, search, a user's
 * posts, a group's posts), one post, creating a post (POST with removed=1, media uploads, then
 * PUT removed=0), votes, comments and replies (pages and new ones), reports, deletes, ads and the
 * travel-info categories of "What do you need".
 *
 * Tables: posts, medias, votes, comments, comment_replies, reports, ads,
 * travelling_info_categories, travelling_info. Dates are in seconds.
 *
 * Answers are the JSON the app's models read: a post as TimelinePostModel (user, medias, votes,
 * "vote" for the caller, shadow_comments holding the first comment flagged "beginning" and the
 * latest one), a comment as TimelinePostCommentModel (shadow_comment_replies alike), pages as
 * data {row, total, limit, startRow}.
 *
 * Paging: body {last, limit, date}: rows newest first, dateCreated &lt;= date, skipping "last"
 * rows. Comment and reply pages leave out the first and the latest row, which the app already
 * shows from the shadow lists.
 *
 * The marketplace's comment routes share paths with these (POST comments, DELETE comments/{id},
 * report): calls on its base pass on to MarketBookingHandlers (Router.Pass).
 *
 * Codes the callers test: 10007 missing record, 10002 duplicate (vote again, report again),
 * 10030 deleting a post that has comments, 10036 commenting on a deleted post, 10029 another
 * user's record, 10006 / 10015 missing / unknown token.
 */
final class TimelineHandlers {

    private final Store store;

    private TimelineHandlers(Store store) {
        this.store = store;
    }

    static void register(Router router, Store store) {
        TimelineHandlers h = new TimelineHandlers(store);
        router.add("POST", "posts/latest", call -> h.feed(call, "latest"))
              .add("POST", "posts/favourite", call -> h.feed(call, "favourite"))
              .add("POST", "posts/commented", call -> h.feed(call, "commented"))
              .add("POST", "posts/popular", call -> h.feed(call, "popular"))
              .add("POST", "posts/qa", call -> h.feed(call, "qa"))
              .add("POST", "posts/search", call -> h.feed(call, "search"))
              .add("POST", "users/{id}/posts", h::userPosts)
              .add("POST", "groups/{id}/posts", h::groupPosts)
              .add("GET", "posts/{id}", h::post)
              .add("POST", "posts", h::createPost)
              .add("PUT", "posts/{id}", h::updatePost)
              .add("DELETE", "posts/{id}", h::deletePost)
              .add("POST", "posts/{id}/votes", h::vote)
              .add("DELETE", "posts/{id}/votes", h::unvote)
              .add("POST", "posts/{id}/comments", h::commentPage)
              .add("POST", "comments", h::createComment)
              .add("GET", "comments/{id}", h::comment)
              .add("DELETE", "comments/{id}", call -> h.deleteComment(call, "comments"))
              .add("POST", "comments/{id}/replies", h::replyPage)
              .add("POST", "comment-replies", h::createReply)
              .add("DELETE", "comment-replies/{id}", call -> h.deleteComment(call, "comment_replies"))
              .add("POST", "posts/{id}/report", call -> h.report(call, "posts"))
              .add("POST", "comments/{id}/report", call -> h.report(call, "comments"))
              .add("POST", "comment-replies/{id}/report", call -> h.report(call, "comment_replies"))
              .add("GET", "ads", h::ads)
              .add("GET", "travelling_info_categories", h::travelCategories)
              .add("POST", "travelling_info/categories", h::travelInfo);
    }

    private static long now() {
        return Instant.now().getEpochSecond();
    }

    /** Newest first; the same second falls back to the higher id. */
    private static final Comparator<JSONObject> NEWEST_FIRST = (a, b) -> {
        int byDate = Long.compare(b.optLong("dateCreated"), a.optLong("dateCreated"));
        return byDate != 0 ? byDate : Long.compare(b.optLong("id"), a.optLong("id"));
    };

    /**
     * The marketplace shares the "comments" paths (on its ".../api//api/mobile/v1/" base): its
     * calls go on to its own routes.
     */
    private static void social(Call call) {
        if (call.base().equals("api")) throw new Router.Pass();
    }

    // ---- feeds ----------------------------------------------------------------------------

    /** POST posts/{tab} {last, limit, date[, search]}: a page of public posts for the tab. */
    private Reply feed(Call call, String tab) throws JSONException {
        final Long viewer;
        if (tab.equals("favourite") || tab.equals("commented")) viewer = call.requireUser();
        else viewer = call.viewer();
        final String search = call.param("search");
        if (tab.equals("search") && search == null) throw ApiError.invalid("search is required");

        Predicate<JSONObject> filter = p -> p.optLong("groupId") == 0 && p.optInt("removed") == 0;
        switch (tab) {
            case "favourite":
                filter = filter.and(p -> voted(p.optLong("id"), viewer));
                break;
            case "commented":
                filter = filter.and(p -> commented(p.optLong("id"), viewer));
                break;
            case "qa":
                filter = filter.and(p -> p.optInt("isQa") != 0);
                break;
            case "search":
                filter = filter.and(p -> matches(p, search));
                break;
            default:
                break;
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : store.table("posts")) if (filter.test(p)) rows.add(p);
        Comparator<JSONObject> order = NEWEST_FIRST;
        if (tab.equals("popular")) {
            order = Comparator.<JSONObject>comparingInt(p -> -votesOf(p.optLong("id")).size()).thenComparing(NEWEST_FIRST);
        }
        return postPage(call, rows, order, viewer);
    }

    /** POST users/{id}/posts {last, limit, date}: the user's posts outside groups. */
    private Reply userPosts(Call call) throws JSONException {
        long userId = call.pathId("id");
        store.require("users", userId);
        Long viewer = call.viewer();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : store.where("posts", "userId", userId)) {
            if (p.optLong("groupId") == 0 && p.optInt("removed") == 0) rows.add(p);
        }
        return postPage(call, rows, NEWEST_FIRST, viewer);
    }

    /** POST groups/{id}/posts {last, limit, date}: the group's posts (missing group: 10007). */
    private Reply groupPosts(Call call) throws JSONException {
        long groupId = store.require("groups", call.pathId("id")).optLong("id");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : store.where("posts", "groupId", groupId)) if (p.optInt("removed") == 0) rows.add(p);
        return postPage(call, rows, NEWEST_FIRST, call.viewer());
    }

    private Reply postPage(Call call, List<JSONObject> rows, Comparator<JSONObject> order, Long viewer) throws JSONException {
        long date = call.paramLong("date", Long.MAX_VALUE);
        List<JSONObject> bounded = new ArrayList<>();
        for (JSONObject p : rows) if (p.optLong("dateCreated") <= date) bounded.add(p);
        bounded.sort(order);
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject p : bounded) views.add(postView(p, viewer));
        return page(call, views);
    }

    private Reply page(Call call, List<JSONObject> rows) throws JSONException {
        int last = (int) Math.max(0, call.paramLong("last", 0));
        int limit = call.pageSize(20);
        JSONArray row = new JSONArray();
        for (int i = last; i < rows.size() && i < last + limit; i++) row.put(rows.get(i));
        return Reply.ok(new JSONObject().put("row", row).put("total", rows.size()).put("limit", limit)
                .put("startRow", last));
    }

    private static boolean matches(JSONObject post, String search) {
        String s = search.toLowerCase();
        for (String key : new String[]{"message", "locationName", "cityName"}) {
            if (post.optString(key).toLowerCase().contains(s)) return true;
        }
        return false;
    }

    // ---- posts ----------------------------------------------------------------------------

    /**
     * GET posts/{id}: data = [the post], as the notification router reads it (the detail screen
     * reads an array or an object).
     */
    private Reply post(Call call) throws JSONException {
        JSONObject post = store.require("posts", call.pathId("id"));
        return Reply.ok(new JSONArray().put(postView(post, call.viewer())));
    }

    /**
     * POST posts (TimelinePostModel): a new post of the caller; the same requestId answers the
     * post made before. data = the post.
     */
    private Reply createPost(Call call) throws JSONException {
        long me = call.requireUser();
        long requestId = call.paramLong("requestId", 0);
        if (requestId != 0) {
            for (JSONObject p : store.where("posts", "userId", me)) {
                if (p.optLong("requestId") == requestId) return Reply.ok(postView(p, me), "Post saved");
            }
        }
        long groupId = call.paramLong("groupId", 0);
        if (groupId != 0) store.require("groups", groupId);
        JSONObject post = new JSONObject().put("userId", me).put("groupId", groupId).put("requestId", requestId)
                .put("dateCreated", now());
        copyPostFields(call, post);
        if (post.optString("message").isEmpty() && post.optString("locationName").isEmpty()) {
            throw ApiError.invalid("A message or a location is required");
        }
        store.insert("posts", post);
        return Reply.ok(postView(post, me), "Post saved");
    }

    /** PUT posts/{id} (TimelinePostModel): the author changes the post (removed=0 publishes it). */
    private Reply updatePost(Call call) throws JSONException {
        long me = call.requireUser();
        JSONObject post = store.require("posts", call.pathId("id"));
        if (post.optLong("userId") != me) throw new ApiError(422, 10029, "Not your post");
        copyPostFields(call, post);
        return Reply.ok(postView(post, me), "Post saved");
    }

    private static void copyPostFields(Call call, JSONObject post) throws JSONException {
        for (String key : new String[]{"message", "locationId", "locationName", "locationCountryCode", "cityName"}) {
            if (call.body.has(key)) post.put(key, call.body.isNull(key) ? JSONObject.NULL : call.body.optString(key));
        }
        for (String key : new String[]{"locationLat", "locationLng"}) {
            if (call.body.has(key)) post.put(key, call.body.isNull(key) ? JSONObject.NULL : call.body.optDouble(key));
        }
        if (call.body.has("isQa")) post.put("isQa", call.body.optInt("isQa"));
        if (call.body.has("removed")) post.put("removed", call.body.optInt("removed"));
    }

    /** DELETE posts/{id}: the author removes a post without comments (else 10030). */
    private Reply deletePost(Call call) throws JSONException {
        long me = call.requireUser();
        long id = call.pathId("id");
        JSONObject post = store.require("posts", id);
        if (post.optLong("userId") != me) throw new ApiError(422, 10029, "Not your post");
        if (!store.where("comments", "postId", id).isEmpty()) {
            throw new ApiError(422, 10030, "A post with comments cannot be deleted");
        }
        store.remove("posts", id);
        for (JSONObject v : votesOf(id)) store.remove("votes", v.optLong("id"));
        for (JSONObject m : store.where("medias", "postId", id)) store.remove("medias", m.optLong("id"));
        return Reply.ok(new JSONObject().put("id", id), "Post deleted");
    }

    private JSONObject postView(JSONObject post, Long viewer) throws JSONException {
        long id = post.optLong("id");
        JSONObject view = new JSONObject(post.toString());
        JSONObject author = store.find("users", post.optLong("userId"));
        if (author != null) {
            view.put("user", authorView(author, viewer));
            view.put("memberType", author.optInt("memberType"));
        }
        if (post.optLong("groupId") != 0) {
            JSONObject group = store.find("groups", post.optLong("groupId"));
            if (group != null) view.put("groupName", group.optString("name"));
        }
        JSONArray medias = new JSONArray();
        List<JSONObject> mediaRows = store.where("medias", "postId", id);
        mediaRows.sort(Comparator.comparingLong(m -> m.optLong("id")));
        for (JSONObject m : mediaRows) medias.put(m);
        view.put("medias", medias);

        JSONArray votes = new JSONArray();
        for (JSONObject v : votesOf(id)) {
            JSONObject voter = store.find("users", v.optLong("userId"));
            votes.put(new JSONObject().put("postId", id).put("userId", v.optLong("userId"))
                    .put("fullName", voter == null ? "" : voter.optString("fullName"))
                    .put("profilePhoto", voter == null ? "" : voter.optString("profilePhoto")));
        }
        view.put("votes", votes).put("voteCount", votes.length()).put("vote", voted(id, viewer) ? 1 : 0);

        List<JSONObject> comments = sortedOldestFirst(store.where("comments", "postId", id));
        view.put("commentCount", comments.size());
        JSONArray shadow = new JSONArray();
        if (!comments.isEmpty()) {
            shadow.put(new JSONObject().put("beginning", 1).put("comments", commentView(comments.get(0), viewer)));
            if (comments.size() > 1) {
                shadow.put(new JSONObject().put("beginning", 0)
                        .put("comments", commentView(comments.get(comments.size() - 1), viewer)));
            }
        }
        view.put("shadow_comments", shadow);
        return view;
    }

    private static JSONObject authorView(JSONObject user, Long viewer) throws JSONException {
        return new JSONObject().put("id", user.optLong("id")).put("nickName", user.optString("nickName"))
                .put("fullName", user.optString("fullName")).put("profilePhoto", user.optString("profilePhoto"))
                .put("memberType", user.optInt("memberType"));
    }

    private List<JSONObject> votesOf(long postId) {
        return store.where("votes", "postId", postId);
    }

    private boolean voted(long postId, Long viewer) {
        if (viewer == null) return false;
        for (JSONObject v : votesOf(postId)) if (v.optLong("userId") == viewer) return true;
        return false;
    }

    private boolean commented(long postId, Long viewer) {
        for (JSONObject c : store.where("comments", "postId", postId)) if (c.optLong("userId") == viewer) return true;
        return false;
    }

    // ---- votes ----------------------------------------------------------------------------

    /** POST posts/{id}/votes: the caller votes once (again: 10002). */
    private Reply vote(Call call) throws JSONException {
        long me = call.requireUser();
        long id = call.pathId("id");
        store.require("posts", id);
        if (voted(id, me)) throw new ApiError(422, 10002, "Already voted");
        store.insert("votes", new JSONObject().put("postId", id).put("userId", me));
        return Reply.ok(new JSONObject().put("postId", id).put("voteCount", votesOf(id).size()), "Voted");
    }

    /** DELETE posts/{id}/votes: the caller's vote is taken back (none: 10007). */
    private Reply unvote(Call call) throws JSONException {
        long me = call.requireUser();
        long id = call.pathId("id");
        store.require("posts", id);
        for (JSONObject v : votesOf(id)) {
            if (v.optLong("userId") == me) {
                store.remove("votes", v.optLong("id"));
                return Reply.ok(new JSONObject().put("postId", id).put("voteCount", votesOf(id).size()), "Vote removed");
            }
        }
        throw ApiError.notFound("No vote of user " + me + " on post " + id);
    }

    // ---- comments and replies ---------------------------------------------------------------

    private static List<JSONObject> sortedOldestFirst(List<JSONObject> rows) {
        List<JSONObject> sorted = new ArrayList<>(rows);
        sorted.sort(NEWEST_FIRST.reversed());
        return sorted;
    }

    /** POST posts/{id}/comments {last, limit, date}: older comments, between the first and the latest. */
    private Reply commentPage(Call call) throws JSONException {
        long id = call.pathId("id");
        store.require("posts", id);
        return middlePage(call, store.where("comments", "postId", id), "comments", call.viewer());
    }

    /** POST comments/{id}/replies {last, limit, date}: older replies, between the first and the latest. */
    private Reply replyPage(Call call) throws JSONException {
        long id = call.pathId("id");
        store.require("comments", id);
        return middlePage(call, store.where("comment_replies", "postCommentId", id), "comment_replies", call.viewer());
    }

    private Reply middlePage(Call call, List<JSONObject> all, String table, Long viewer) throws JSONException {
        List<JSONObject> sorted = sortedOldestFirst(all);
        long date = call.paramLong("date", Long.MAX_VALUE);
        List<JSONObject> middle = new ArrayList<>();
        for (int i = sorted.size() - 2; i >= 1; i--) {
            JSONObject row = sorted.get(i);
            if (row.optLong("dateCreated") <= date) {
                middle.add(table.equals("comments") ? commentView(row, viewer) : replyView(row, viewer));
            }
        }
        return page(call, middle);
    }

    /** GET comments/{id}: data = [the comment] with its first and latest replies. */
    private Reply comment(Call call) throws JSONException {
        JSONObject comment = store.require("comments", call.pathId("id"));
        return Reply.ok(new JSONArray().put(commentView(comment, call.viewer())));
    }

    /**
     * POST comments {requestId, message, postId}: a new comment of the caller (deleted post:
     * 10036); the same requestId answers the comment made before. data = {id}.
     */
    private Reply createComment(Call call) throws JSONException {
        social(call);
        long me = call.requireUser();
        long postId = call.paramLong("postId", 0);
        JSONObject post = store.find("posts", postId);
        if (post == null || post.optInt("removed") != 0) throw new ApiError(422, 10036, "The post has been deleted");
        return Reply.ok(insertOnce(call, me, "comments", new JSONObject().put("postId", postId)), "Comment saved");
    }

    /** POST comment-replies {requestId, message, postId, postCommentId}: a new reply of the caller. */
    private Reply createReply(Call call) throws JSONException {
        long me = call.requireUser();
        JSONObject comment = store.require("comments", call.paramLong("postCommentId", 0));
        if (comment.optInt("removed") != 0) throw ApiError.notFound("The comment has been deleted");
        return Reply.ok(insertOnce(call, me, "comment_replies", new JSONObject().put("postCommentId", comment.optLong("id"))
                .put("postId", comment.optLong("postId"))), "Reply saved");
    }

    private JSONObject insertOnce(Call call, long me, String table, JSONObject row) throws JSONException {
        String message = call.param("message");
        if (message == null) throw ApiError.invalid("message is required");
        long requestId = call.paramLong("requestId", 0);
        if (requestId != 0) {
            for (JSONObject r : store.where(table, "userId", me)) {
                if (r.optLong("requestId") == requestId) return new JSONObject().put("id", r.optLong("id"));
            }
        }
        row.put("userId", me).put("message", message).put("requestId", requestId).put("removed", 0)
                .put("dateCreated", now());
        store.insert(table, row);
        return new JSONObject().put("id", row.optLong("id"));
    }

    /** DELETE comments/{id} | comment-replies/{id}: the author's comment is marked removed. */
    private Reply deleteComment(Call call, String table) throws JSONException {
        social(call);
        long me = call.requireUser();
        JSONObject row = store.require(table, call.pathId("id"));
        if (row.optLong("userId") != me) throw new ApiError(422, 10029, "Not your comment");
        row.put("removed", 1).put("reasonRemoved", JSONObject.NULL);
        return Reply.ok(new JSONObject().put("id", row.optLong("id")), "Deleted");
    }

    private JSONObject commentView(JSONObject comment, Long viewer) throws JSONException {
        JSONObject view = baseView(comment);
        List<JSONObject> replies = sortedOldestFirst(store.where("comment_replies", "postCommentId", comment.optLong("id")));
        view.put("replyCount", replies.size());
        JSONArray shadow = new JSONArray();
        if (!replies.isEmpty()) {
            shadow.put(new JSONObject().put("beginning", 1).put("comment_replies", replyView(replies.get(0), viewer)));
            if (replies.size() > 1) {
                shadow.put(new JSONObject().put("beginning", 0)
                        .put("comment_replies", replyView(replies.get(replies.size() - 1), viewer)));
            }
        }
        view.put("shadow_comment_replies", shadow);
        return view;
    }

    private JSONObject replyView(JSONObject reply, Long viewer) throws JSONException {
        return baseView(reply);
    }

    /** A comment or reply with its author; a removed one keeps no text. */
    private JSONObject baseView(JSONObject row) throws JSONException {
        JSONObject view = new JSONObject(row.toString());
        if (row.optInt("removed") != 0) view.put("message", JSONObject.NULL);
        JSONObject author = store.find("users", row.optLong("userId"));
        if (author != null) view.put("user", authorView(author, null));
        return view;
    }

    // ---- reports --------------------------------------------------------------------------

    /** POST {posts|comments|comment-replies}/{id}/report {userId, reason}: once per user (10002). */
    private Reply report(Call call, String table) throws JSONException {
        social(call);
        long me = call.requireUser();
        long id = call.pathId("id");
        store.require(table, id);
        String reason = call.param("reason");
        if (reason == null) throw ApiError.invalid("reason is required");
        for (JSONObject r : store.where("reports", "userId", me)) {
            if (r.optString("target").equals(table) && r.optLong("targetId") == id) {
                throw new ApiError(422, 10002, "Already reported");
            }
        }
        JSONObject report = store.insert("reports", new JSONObject().put("userId", me).put("target", table)
                .put("targetId", id).put("reason", reason).put("dateCreated", now()));
        return Reply.ok(new JSONObject().put("id", report.optLong("id")), "Report sent");
    }

    // ---- ads, travel info -------------------------------------------------------------------

    /** GET ads: the ads running now (start &lt;= now &lt;= end). */
    private Reply ads(Call call) {
        long now = now();
        JSONArray ads = new JSONArray();
        for (JSONObject ad : store.table("ads")) {
            if (ad.optLong("start") <= now && now <= ad.optLong("end")) ads.put(ad);
        }
        return Reply.ok(ads);
    }

    /** GET travelling_info_categories: the categories, for a signed-in caller. */
    private Reply travelCategories(Call call) {
        call.requireUser();
        JSONArray rows = new JSONArray();
        for (JSONObject c : store.table("travelling_info_categories")) rows.put(c);
        return Reply.ok(rows);
    }

    /** POST travelling_info/categories {categoriesId}: the places of one category. */
    private Reply travelInfo(Call call) {
        long categoryId = call.paramLong("categoriesId", 0);
        store.require("travelling_info_categories", categoryId);
        JSONArray rows = new JSONArray();
        for (JSONObject p : store.where("travelling_info", "categoriesId", categoryId)) rows.put(p);
        return Reply.ok(rows);
    }
}
