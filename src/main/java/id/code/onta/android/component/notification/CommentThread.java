/*
 * Turns a post and its comments into one flat list of Model rows, in this order: the post three
 * times, the pinned comment with its replies, a load-more button when some comments are not yet
 * listed, the loaded comments, comments carried over from a parent thread, the latest comment with
 * its replies, and a send row. A thread built from a parent page adds older comments from a JSON
 * array and shares the parent's pinned, latest and send rows. buildItems caches its result; on
 * such a thread it moves the parent's nodes into this one and clears the parent's lists and
 * references. CommentNode expands one comment into its reply rows.
 */
package id.code.onta.android.component.notification;

import id.code.commons.android.model.Model;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.util.StringUtils;
import id.code.onta.android.R;
import id.code.onta.android.model.MenuTitleModel;
import id.code.onta.android.model.timeline.TimelinePostCommentModel;
import id.code.onta.android.model.timeline.TimelinePostCommentReplyModel;
import id.code.onta.android.model.timeline.TimelinePostModel;

import java.util.ArrayList;

import org.json.JSONArray;

public class CommentThread {
  private TimelinePostModel post;
  private JsonRequest.RequestHost listener;
  private CommentThread parent;
  private ArrayList<CommentNode> comments;
  private ArrayList<Model> items;
  private long cursor;
  private CommentNode header;
  private CommentNode footer;
  private MenuTitleModel sendItem;
  private int capacity;

  public CommentThread(JsonRequest.RequestHost listener, TimelinePostModel post) {
    this(listener, post, 10);
  }

  private CommentThread(JsonRequest.RequestHost listener, TimelinePostModel post, int capacity) {
    // The header node always exists and is a placeholder when there is no pinned comment; the
    // footer is null only when post is null.
    init(listener, post, new CommentNode(post == null ? null : post.getPinnedComment()), post == null ? null : new CommentNode(post.getLatestComment()), capacity);
  }

  public CommentThread(JsonRequest.RequestHost listener, CommentThread parent, TimelinePostModel post, JSONArray dataArray) {
    // Capacity adds the parent's comments to the new ones, e.g. 10 + 10 = 20.
    this.init(listener, post, parent.header, parent.footer, parent.getCount() + (dataArray == null ? 0 : dataArray.length()));
    this.sendItem = parent.sendItem == null ? null : parent.sendItem;
    this.cursor = parent.cursor;
    this.parent = parent;
    String deletedText = !listener.isDestroyed() ? listener.getContext().getString(R.string.deletedByUser) : null;

    // Walks the array from last to first, so comments are stored in reverse of the server order;
    // the pinned and latest comments are skipped because they get their own rows.
    for(int i = dataArray == null ? -1 : dataArray.length() - 1; i >= 0; --i) {
      TimelinePostCommentModel comment = markDeleted(new TimelinePostCommentModel(dataArray.optJSONObject(i), false), deletedText);
      if (comment.getId() != this.header.getCommentId() && comment.getId() != this.footer.getCommentId()) {
        this.comments.add(new CommentNode(comment));
      }
    }

  }

  private void init(JsonRequest.RequestHost listener, TimelinePostModel post, CommentNode header, CommentNode footer, int capacity) {
    // Cursor is the latest comment's creation time, or Long.MAX_VALUE when there is no latest
    // comment or its time is not positive; a child thread then overwrites it with the parent's
    // cursor.
    this.cursor = post != null && post.getLatestComment() != null && post.getLatestComment().getDateCreated() > 0L ? post.getLatestComment().getDateCreated() : Long.MAX_VALUE;
    this.comments = new ArrayList(capacity);
    this.capacity = capacity;
    this.header=header;
    this.footer=footer;
    this.listener = listener;
    this.post = post;

  }

  public ArrayList<Model> buildItems() {
    if(post==null){
      return new ArrayList<>(1);
    }else if (this.items == null) {
      String text;
      if (listener.isDestroyed()) {
        text = null;
      } else {
        text = listener.getContext().getString(R.string.deletedByUser);
      }
      ArrayList<Model> items = new ArrayList<>(this.capacity);
      items.add(this.post);
      items.add(this.post);
      items.add(this.post);
      if (!header.isPlaceholder()) {

        items.add(markDeleted(header.comment, text));
        header.appendTo(listener, items);
      }

      // Counted before the parent's nodes are appended below, so they are not counted twice. With
      // 25 comments on the post, a pinned and a latest comment and 10 loaded, count is 12 and the
      // button offers 13 more.
      int count = (parent == null ? 0 : parent.getCount()) + 0 + (!header.isPlaceholder() ? 1 : 0) + (!footer.isPlaceholder() ? 1 : 0) + comments.size();

      if(count < post.getCommentCount()){
        int remaining = post.getCommentCount() - count;

        final String title = listener.isDestroyed() == false ?listener.getContext().getString(R.string.loadCommentMoreFormat, remaining) : null;
        items.add(new MenuTitleModel(R.id.btnLoadMore, title));
      }

      for (int i = 0; i < comments.size(); i++) {
        CommentNode node = comments.get(i);
        if (node.getCommentId() != header.getCommentId() && node.getCommentId() != footer.getCommentId()) {
          items.add(markDeleted(node.comment, text));
          node.appendTo(listener, items);
        }

      }
      // The parent's nodes follow this page's nodes and become part of this thread, so getCount
      // includes them when the next page is built.
      if(parent!=null){
        for(CommentNode node:parent.comments){
          comments.add(node);
          items.add(markDeleted(node.comment, text));
          node.appendTo(listener, items);
        }
      }

      if(!footer.isPlaceholder()){
        items.add(markDeleted(footer.comment, text));
        footer.appendTo(listener,items);
      }
      MenuTitleModel send = null;
      if (this.sendItem != null) {
        send = this.sendItem;
      } else {
        send = new MenuTitleModel(R.id.btnSend, null);
        this.sendItem = send;
      }

      items.add(send);
      // dispose parent and let GC work on it
      if (this.parent != null) {
        // After this the parent's comments, post, host and items are null, so the parent must not
        // be built or counted again.
        this.parent.reset();
        this.parent = null;
      }
      this.items = items;
    }
    return this.items;
  }

  public CommentThread.CommentNode nodeOf(MenuTitleModel load) {
    return (CommentThread.CommentNode)load.getTag();

  }
  private void reset() {
    // dispose the dependencies
    comments=null;
    parent=null;
    listener=null;
    sendItem=null;
    items=null;
    post=null;
  }
  public int getCount() {
    return comments.size();
  }

  public TimelinePostModel getPost() {
    return this.post;
  }

  public long getCursor() {
    return cursor;
  }

  /**
   * sendItem exists only after buildItems has run or when it was copied from a parent.
   */
  public void setSendText(String text) {
    sendItem.setTitle(text);
  }

  public void setEnabled(boolean enabled) {
    if (sendItem != null) sendItem.setChecked(enabled);
    if (post != null) post.setActive(enabled);
  }

  /**
   * Fills in the message of a removed comment whose text is blank with deletedText, which may be
   * null when the host is destroyed; other comments and null pass through unchanged.
   */
  public static TimelinePostCommentModel markDeleted(TimelinePostCommentModel model, String deletedText) {
    if (model != null && model.isRemoved() && StringUtils.isBlank(model.getMessage())) {
      model.setMessage(deletedText);
    }
    return model;
  }

  /**
   * Unlike markDeleted, a comment that does not get the deleted text has the post attached,
   * including a removed one that still has a message.
   */
  public static TimelinePostCommentModel applyDeletion(TimelinePostModel post, TimelinePostCommentModel model, String deletedText) {
    if (model != null && model.isRemoved() && StringUtils.isBlank(model.getMessage())) {
      model.setMessage(deletedText);
    } else if (model != null) {
      model.setPost(post);
    }
    return model;
  }

  public static class CommentNode {
    TimelinePostCommentModel comment;

    ArrayList<TimelinePostCommentReplyModel> replies;
    int moreReplies;
    long cursor;

    public CommentNode(TimelinePostCommentModel comment) {
      this.cursor = comment != null && comment.getLatestReply() != null ? comment.getLatestReply().getDateCreated() : Long.MAX_VALUE;
      this.comment = comment;
    }

    public TimelinePostCommentModel getComment() {
      return this.comment;
    }

    public TimelinePostCommentReplyModel getReply(int position) {
      return this.replies.get(position);
    }

    public int getReplyCount() {
      return this.replies == null ? 0 : this.replies.size();
    }

    public long getCommentId() {
      return this.comment == null ? 0L : this.comment.getId();
    }

    public long getCursor() {
      return cursor;
    }

    /**
     * Id of the first reply shown, or 0 when the comment has none; getNextId does the same for the
     * latest reply. Both keep loaded replies from repeating those two rows.
     */
    long getPrevId() {
      return this.comment.getBeginningReply() == null ? 0L : this.comment.getBeginningReply().getId();
    }

    long getNextId() {
      return this.comment.getLatestReply() == null ? 0L : this.comment.getLatestReply().getId();
    }

    boolean isPlaceholder() {
      return this.comment == null;
    }

    public void addReply(TimelinePostCommentReplyModel reply) {
      if (this.replies == null) this.replies = new ArrayList();
      this.replies.add(reply);
    }

    /**
     * Adds only the reply rows, not the comment itself, which callers add first; nothing is added
     * for a placeholder or a destroyed host. Order: beginning reply, load-more-reply row, loaded
     * replies in reverse order, latest reply.
     */
    public ArrayList<Model> appendTo(JsonRequest.RequestHost listener, ArrayList<Model> items) {
      if (!listener.isDestroyed() && this.comment != null) {
        String deletedText = listener.getContext().getString(R.string.deletedByUser);
        int itemCount = this.getReplyCount();

        // With 8 replies on the comment, a beginning and a latest reply and 2 loaded, 4 are
        // counted and the row offers 4 more.
        int countReplyx = 0 + (this.comment.getBeginningReply() != null ? 1 : 0) + (this.comment.getLatestReply() != null ? 1 : 0) + itemCount;

        CommentThread.markDeleted(this.comment, deletedText);
        if (this.comment.getBeginningReply() != null) items.add(CommentThread.markDeleted(this.comment.getBeginningReply(), deletedText));

        if(countReplyx < this.comment.getReplyCount()){
          moreReplies = this.comment.getReplyCount() - countReplyx;
            final String title = listener.isDestroyed() == false ? listener.getContext().getString(R.string.loadReplyMoreFormat, moreReplies) : null;
            final MenuTitleModel reply = new MenuTitleModel(R.id.btnLoadMoreReply, title);
          reply.setTag(this);
          items.add(reply);

          }

        for (int i = itemCount - 1; i >= 0; --i) {
          TimelinePostCommentReplyModel reply = this.replies.get(i);
          if (reply.getId() != this.getPrevId() && reply.getId() != this.getNextId()) {
            items.add(CommentThread.markDeleted(reply, deletedText));
          }
        }

        if (this.comment.getLatestReply() != null) items.add(CommentThread.markDeleted(this.comment.getLatestReply(), deletedText));
        return items;
      } else {
        return items;
      }
    }
  }

}
