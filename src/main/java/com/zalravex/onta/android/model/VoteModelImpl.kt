/*
 * Holds one vote on a post: the voter's id, name and photo URL plus the post id, stored in Review
 * slots and read back through the userId, fullName and profilePicture aliases.
 */
package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.dialog.ImageHelper
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.models.Review
import org.json.JSONObject

class VoteModelImpl() : Review(), Parcelable {
    /** The names the voter list reads, over the Review fields that hold them. */
    val userId: Long? get() = id
    val fullName: String? get() = body
    val profilePicture: String? get() = title

    /**
     * Reads id, authorId, body and title in writeToParcel's order.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Long::class.java.classLoader) as? Long
        authorId = parcel.readValue(Long::class.java.classLoader) as? Long
        body = parcel.readString()
        title = parcel.readString()

    }
    constructor(json: JSONObject): this() {
        val parser = JsonReader.getInstance()
        // The post id goes into authorId and the voter's id into id, so userId returns the voter.
        authorId = parser.getLongAttribute(json, "postId")
        id = parser.getLongAttribute(json, "userId")
        body = parser.getStringAttribute(json, "fullName")

        val file = parser.getStringAttribute(json, "profilePhoto")
        // A blank or whitespace-only photo path gives an empty URL; otherwise a path p becomes
        // baseUrl + p.
        val url = if(file.isNotBlank()) ImageHelper.getInstance().baseUrl.plus(file) else ""
        title = url
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(authorId)
        parcel.writeString(body)
        parcel.writeString(title)
    }
    override fun describeContents(): Int {
        return 0
    }
    companion object CREATOR : Parcelable.Creator<VoteModelImpl> {
        override fun createFromParcel(parcel: Parcel): VoteModelImpl {
            return VoteModelImpl(parcel)
        }
        override fun newArray(size: Int): Array<VoteModelImpl?> {
            return arrayOfNulls(size)
        }
    }
}
