/*
 * Turns a flat list of comment and reply entities into four kinds of rows: top-level comments,
 * replies, a row that loads more comments, and a row that loads more replies of one comment. The
 * caller owns that list. getItemViewType picks the row kind from the entity's class and, for
 * comment models, from pageNumber. onBindViewHolder repeats the same test to call the matching
 * bind method on the single ItemViewHolder class. Menu buttons and load-more rows report back
 * through CommentActionListener, while avatar taps open one shared profile dialog. The caller
 * edits list directly and must send the matching notify calls itself.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail

import android.content.Context
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zalravex.onta.android.network.responses.responseModels.ServiceDetailCommentReplyResponseModelImpl
import com.zalravex.onta.android.network.responses.responseModels.ServiceDetailCommentResponseModelImpl
import com.zalravex.onta.common.models.BaseEntity
import de.hdodenhof.circleimageview.CircleImageView
import id.code.onta.android.R
import id.code.onta.android.activity.profile.UserProfileDialogFragment
import id.code.onta.android.component.GlideModule

/**
 * list holds comments, replies and synthetic load-more rows in display order. context is
 * overwritten with the parent's context each time a holder is created, and every bind reads that
 * field.
 */
internal class CommentAdapter(
        var list: MutableList<BaseEntity>,
        var commentCount: Int,
        var context: Context,
        var onCommentClickListener: CommentActionListener,
        private var fragmentManager: FragmentManager
) : RecyclerView.Adapter<CommentAdapter.BaseCommentViewHolder>() {

    private var viewType: Int = 0
    /**
     * Shared by all holders, so after several rows are bound it holds the author id of the last
     * bound comment that had one, not the id of the row the user taps.
     */
    var commentId: Long = 0
    /**
     * One dialog instance serves every avatar tap; showDialog sets its rank and style again before
     * each show.
     */
    private val commentDialog = UserProfileDialogFragment()

    /**
     * Implemented by ServiceDetailActivity. Menu callbacks receive the tapped view, and load-more
     * callbacks receive the model, so the activity can find and edit the matching rows in list.
     */
    internal interface CommentActionListener {
        fun onReplyMenuClick(view: View, commentModel: ServiceDetailCommentReplyResponseModelImpl)
        fun onCommentMenuClick(view: View, commentModel: ServiceDetailCommentResponseModelImpl)
        fun onLoadMore()
        fun onCommentClick(commentModel: ServiceDetailCommentResponseModelImpl)
        fun onLoadMoreCommentReply(commentModel: ServiceDetailCommentResponseModelImpl)
    }

    /**
     * All four types share ItemViewHolder and differ only in the inflated layout, so each holder
     * has just the views its own bind method looks up. Any type other than 0, 1 or 2, which here
     * means 3, gets the reply load-more layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseCommentViewHolder {
        this.viewType = viewType
        context = parent.context
        return when(viewType) {
            0 -> ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.onta_service_post_comment, parent, false))
            1 -> ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.onta_service_post_comment_reply, parent, false))
            2 -> ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.onta_service_post_comment_load_more, parent, false))
            else -> ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.onta_service_post_comment_reply_load_more, parent, false))
        }
    }

    /**
     * The branches mirror getItemViewType, so a holder inflated with the load-more layout only
     * ever receives bindLoadMore. An entity of any other class is left unbound.
     */
    override fun onBindViewHolder(holder: BaseCommentViewHolder, position: Int) {
        val modelEntity: BaseEntity = list[position]
        if(modelEntity is ServiceDetailCommentResponseModelImpl) {
            when{
                modelEntity.pageNumber == 0 -> holder.bindLoadMore(modelEntity)
                modelEntity.pageNumber == -1 -> holder.bindReplyLoadMore(modelEntity)
                else -> holder.bindComment(modelEntity)
            }

        } else if(modelEntity is ServiceDetailCommentReplyResponseModelImpl) {
            holder.bindReply(modelEntity)
        }
    }

    /**
     * Example: a comment model with pageNumber 0 gives 2, with -1 gives 3, and with 4 gives 0. Any
     * entity that is not a comment model gives 1, whether or not it is a reply.
     */
    override fun getItemViewType(position: Int): Int {
        val modelEntity: BaseEntity = list[position]
        return when{
            modelEntity is ServiceDetailCommentResponseModelImpl -> when {
                modelEntity.pageNumber == 0 -> 2
                modelEntity.pageNumber == -1 -> 3
                else -> 0
            }
            modelEntity is ServiceDetailCommentReplyResponseModelImpl -> 1
            else -> 1
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Declares every bind method so onBindViewHolder can call any of them on a holder without
     * casting. It is inner so holders reach context, the listener and commentId.
     */
    internal abstract inner class BaseCommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bindComment(commentResponseModel: ServiceDetailCommentResponseModelImpl)
        abstract fun bindReply(commentResponseModel: ServiceDetailCommentReplyResponseModelImpl)
        abstract fun bindLoadMore(commentResponseModel: ServiceDetailCommentResponseModelImpl)
        abstract fun bindReplyLoadMore(commentResponseModel: ServiceDetailCommentResponseModelImpl)
    }

    internal inner class ItemViewHolder(view: View) : BaseCommentViewHolder(view) {
        /**
         * Read once when the holder is created, before any bind can paint the text red. This lets
         * a recycled row that showed a deleted message be reset to the layout's own colors. It is
         * null on layouts without that view.
         */
        private val messageColors = itemView.findViewById<TextView>(R.id.txtMessage)?.textColors
        private val replyMessageColors = itemView.findViewById<TextView>(R.id.txtMessage_comment_reply)?.textColors

        override fun bindComment(commentResponseModel: ServiceDetailCommentResponseModelImpl) {
            val txtItem = itemView.findViewById<TextView>(R.id.txtMessage)
            txtItem.text = commentResponseModel.comment?.number

            itemView.findViewById<TextView>(R.id.tv_date).text = commentResponseModel.date
            itemView.findViewById<TextView>(R.id.txtName).text = commentResponseModel.username
            // A null comment keeps the previous commentId instead of resetting it; total holds
            // the author's id.
            commentId = commentResponseModel.comment?.total ?: commentId
            GlideModule.loadImageWithPlaceholderUrl(itemView.findViewById<CircleImageView>(R.id.commentProfile), commentResponseModel.userImgUrl,R.drawable.ic_account)
            // Messages of 300 characters or more start collapsed to 5 lines with the button shown;
            // tapping the button expands the text and hides the button. The else branch hides the
            // button again on recycled holders.
            if (itemView.findViewById<TextView>(R.id.txtMessage).text.length >= 300) {
                itemView.findViewById<TextView>(R.id.txtMessage).maxLines = 5
                itemView.findViewById<Button>(R.id.btnShowMore).visibility = View.VISIBLE
                itemView.findViewById<Button>(R.id.btnShowMore).setOnClickListener {
                    itemView.findViewById<TextView>(R.id.txtMessage).maxLines = Integer.MAX_VALUE
                    itemView.findViewById<Button>(R.id.btnShowMore).visibility = View.GONE
                }
            } else {
                itemView.findViewById<Button>(R.id.btnShowMore).visibility = View.GONE
            }

            // The check compares against the same localized string that the activity writes into
            // number after a successful delete, so only that exact text turns red.
            if (itemView.findViewById<TextView>(R.id.txtMessage).text.equals(context.getString(R.string.deletedByUser))) {
                itemView.findViewById<TextView>(R.id.txtMessage).setTextColor(ContextCompat.getColor(context, R.color.red))
            } else {
                messageColors?.let { itemView.findViewById<TextView>(R.id.txtMessage).setTextColor(it) }
            }
            // Listeners are set again on every bind so a recycled row reports its current model,
            // not the one it showed before.
            itemView.findViewById<ImageView>(R.id.btnContextMenu).setOnClickListener({ v -> onCommentClickListener.onCommentMenuClick(v, commentResponseModel) })

            itemView.findViewById<CircleImageView>(R.id.commentProfile).setOnClickListener {
                // Shows the dialog for this comment's author (total), or the last stored commentId
                // when the comment is null.
                showDialog(commentResponseModel.comment?.total ?: commentId)
            }
        }

        override fun bindReply(commentReplyModel: ServiceDetailCommentReplyResponseModelImpl) {
            itemView.findViewById<TextView>(R.id.txtMessage_comment_reply).text = commentReplyModel.commentReply?.name
            itemView.findViewById<TextView>(R.id.tv_date_comment_reply).text = commentReplyModel.date
            itemView.findViewById<TextView>(R.id.txtName_comment_reply).text = commentReplyModel.username
            Glide.with(context)
                    .load(commentReplyModel.userImgUrl)
                    .centerCrop()
                    .into(itemView.findViewById<CircleImageView>(R.id.commentProfile_comment_reply))

        if (itemView.findViewById<TextView>(R.id.txtMessage_comment_reply).text.length >= 300) {
            itemView.findViewById<TextView>(R.id.txtMessage_comment_reply).maxLines = 5
            itemView.findViewById<Button>(R.id.btnShowMore_comment_reply).visibility = View.VISIBLE
            itemView.findViewById<Button>(R.id.btnShowMore_comment_reply).setOnClickListener {
                itemView.findViewById<TextView>(R.id.txtMessage_comment_reply).maxLines = Integer.MAX_VALUE
                itemView.findViewById<Button>(R.id.btnShowMore_comment_reply).visibility = View.GONE
            }
        } else {
            itemView.findViewById<Button>(R.id.btnShowMore_comment_reply).visibility = View.GONE
        }

        // A deleted reply loses its menu listener, so its menu button no longer reaches
        // onReplyMenuClick; other replies get the listener back on every bind.
        if (itemView.findViewById<TextView>(R.id.txtMessage_comment_reply).text.equals(context.getString(R.string.deletedByUser))) {
            itemView.findViewById<TextView>(R.id.txtMessage_comment_reply).setTextColor(ContextCompat.getColor(context, R.color.red))
            itemView.findViewById<ImageView>(R.id.btnContextMenuCommentReply).setOnClickListener(null)
        } else {
            replyMessageColors?.let { itemView.findViewById<TextView>(R.id.txtMessage_comment_reply).setTextColor(it) }
            itemView.findViewById<ImageView>(R.id.btnContextMenuCommentReply).setOnClickListener({ v -> onCommentClickListener.onReplyMenuClick(v,commentReplyModel) })
        }

            itemView.findViewById<CircleImageView>(R.id.commentProfile_comment_reply).setOnClickListener {
                // Replies keep their author's id in floor, with the same commentId fallback.
                showDialog(commentReplyModel.commentReply?.floor ?: commentId)
            }
        }

        /**
         * For this row replyCount holds the number of comments still held back, not a reply count.
         * A tap anywhere on the row asks for the next batch.
         */
        override fun bindLoadMore(commentResponseModel: ServiceDetailCommentResponseModelImpl) {
            itemView.findViewById<TextView>(R.id.tv_load_more).text =
                    context.getString(R.string.loadCommentMoreFormat, commentResponseModel.replyCount)
            itemView.setOnClickListener({ view -> onCommentClickListener.onLoadMore() })
        }

        /**
         * Here replyCount is the number of hidden middle replies. The model is passed back so the
         * listener can find its parent comment by id.
         */
        override fun bindReplyLoadMore(commentResponseModel: ServiceDetailCommentResponseModelImpl) {
            itemView.findViewById<TextView>(R.id.tv_load_more_comment_reply).text =
                    context.getString(R.string.loadReplyMoreFormat, commentResponseModel.replyCount   )
            itemView.setOnClickListener({ view -> onCommentClickListener.onLoadMoreCommentReply(commentResponseModel) })
        }
    }

    /**
     * Each call sets rank -1 and the untitled style again, then shows the dialog for the given
     * user id under the tag "TAG".
     */
    private fun showDialog(commentId: Long) {
        commentDialog.userRank = -1
        commentDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        commentDialog.showForUser(commentId, fragmentManager, "TAG")
    }

    companion object

    /**
     * Any row that is not a comment model maps to a new empty model, so callers can scan every
     * position by comment id without casting. Load-more rows are comment models and come back as
     * they are. The reply load-more row shares its parent's comment object, so an id scan matches
     * both rows.
     */
    fun getComment(position: Int): ServiceDetailCommentResponseModelImpl =
        with(list.get(position)) {
            if (this is ServiceDetailCommentResponseModelImpl) {
                this
            } else {
                ServiceDetailCommentResponseModelImpl()
            }

        }

    /**
     * Same pattern for replies: every row that is not a reply model maps to a new empty reply
     * model.
     */
    fun getReply(position: Int): ServiceDetailCommentReplyResponseModelImpl =
        with(list.get(position)) {
            if (this is ServiceDetailCommentReplyResponseModelImpl) {
                this
            } else {
                ServiceDetailCommentReplyResponseModelImpl()
            }

        }
}
