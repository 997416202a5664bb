/*
 * Builds a service comment from a server JSON object, including its replies, and carries it as a
 * Parcelable. The JSON constructor first stores the comment, then builds each reply and stamps it
 * with this comment's id, so that order matters. The Parcel path carries only the comment,
 * username, image URL and date, in that order on both sides.
 */
package com.zalravex.onta.android.network.responses.responseModels

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.model.CommentModelImpl
import com.zalravex.onta.common.networks.responses.entities.CommentBase
import org.json.JSONObject

/**
 * Implement Parcelable.
 */
class ServiceDetailCommentResponseModelImpl : CommentBase, Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ServiceDetailCommentResponseModelImpl> = object : Parcelable.Creator<ServiceDetailCommentResponseModelImpl> {
            override fun createFromParcel(parcel: Parcel): ServiceDetailCommentResponseModelImpl? =
                    ServiceDetailCommentResponseModelImpl(parcel)

            override fun newArray(size: Int): Array<ServiceDetailCommentResponseModelImpl?> =
                    arrayOfNulls(size)
        }
    }
    /**
     * Neither constructor nor the Parcel path touches this count or pageNumber, so they start at 0
     * and 1.
     */
    var replyCount:Int = 0
    var pageNumber = 1
    constructor(){
    }

    constructor(parcel: Parcel) : this() {
        setComment(parcel.readParcelable<CommentModelImpl>(CommentModelImpl::class.java.classLoader))
        setUsername(parcel.readString())
        setUserImgUrl(parcel.readString())
        setDate(parcel.readString())
    }

    constructor(jsonObject: JSONObject): this() {
        // The comment's text goes into number and its author's id into total.
        setComment(CommentModelImpl()
                .apply {
                    number = jsonObject.optString("content")
                    // Missing keys give "" for the text and 0 for the ids.
                    total = jsonObject.optLong("userId")
                    id = jsonObject.optLong("id")
                })
        setUsername(jsonObject.optString("username"))
        setUserImgUrl(jsonObject.optString("userImgUrl"))
        setDate(jsonObject.optString("date"))

        val jsonComReplies = jsonObject.optJSONArray("commentReplies")
        // Without a "commentReplies" array setReplies is never called; an entry that is not an
        // object makes getJSONObject throw.
        if(jsonComReplies != null){
            val replyModels = ArrayList<ServiceDetailCommentReplyResponseModelImpl>()
            for (i in 0 until jsonComReplies.length()) {
                val jsonComReply = jsonComReplies.getJSONObject(i)
                val replyImpl = ServiceDetailCommentReplyResponseModelImpl(jsonComReply).apply {
                    // With a comment id of 42, every reply built here gets buildingId 42.
                    getCommentReply()?.buildingId = getComment()?.id
                }
                replyModels.add(replyImpl)
            }
            setReplies(replyModels)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The comment must be a non-null CommentModelImpl, or this cast throws.
        parcel.writeParcelable(getComment() as CommentModelImpl, flags)
        parcel.writeString(getUsername())
        parcel.writeString(getUserImgUrl())
        parcel.writeString(getDate())
    }
}
