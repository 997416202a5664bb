/*
 * Builds one reply to a service comment, either from a server JSON object or from a Parcel, and
 * stores the reply with its author's name, image URL and date. Both sides of the Parcel path must
 * keep the order reply, username, image URL, date.
 */
package com.zalravex.onta.android.network.responses.responseModels

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.model.CommentReplyModelImpl
import com.zalravex.onta.common.networks.responses.entities.CommentReplyModel
import org.json.JSONObject

class ServiceDetailCommentReplyResponseModelImpl() : CommentReplyModel(), Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ServiceDetailCommentReplyResponseModelImpl> = object : Parcelable.Creator<ServiceDetailCommentReplyResponseModelImpl> {
            override fun createFromParcel(parcel: Parcel): ServiceDetailCommentReplyResponseModelImpl? =
                    ServiceDetailCommentReplyResponseModelImpl(parcel)

            override fun newArray(size: Int): Array<ServiceDetailCommentReplyResponseModelImpl?> =
                    arrayOfNulls(size)
        }
    }
    constructor(parcel: Parcel) : this() {
        setCommentReply(parcel.readParcelable<CommentReplyModelImpl>(CommentReplyModelImpl::class.java.classLoader))
        setUsername(parcel.readString())
        setUserImgUrl(parcel.readString())
        setDate(parcel.readString())
    }

    constructor(jsonObject: JSONObject): this(){
        // The reply's text goes into name and its author's id into floor.
        setCommentReply(CommentReplyModelImpl()
                .apply {
                    // optString and optLong give "" and 0 for missing keys, so an empty JSON
                    // object still builds a reply.
                    name = jsonObject.optString("content")
                    // The comment id (buildingId) is not read from this JSON.
                    // ServiceDetailCommentResponseModelImpl assigns it when it builds its replies.
                    floor = jsonObject.optLong("userId")
                    id = jsonObject.optLong("id")
                })
        setUsername(jsonObject.optString("username"))
        setUserImgUrl(jsonObject.optString("userImgUrl"))
        setDate(jsonObject.optString("date"))
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Requires the reply to be a non-null CommentReplyModelImpl, or the cast throws.
        parcel.writeParcelable(getCommentReply() as CommentReplyModelImpl, flags)
        parcel.writeString(getUsername())
        parcel.writeString(getUserImgUrl())
        parcel.writeString(getDate())
    }
}
