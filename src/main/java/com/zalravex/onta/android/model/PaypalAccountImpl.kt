/*
 * Holds a PayPal account's id and email, read from JSON or restored from a Parcel. The email
 * property reads and writes the inherited label.
 */
package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.models.Reference
import org.json.JSONObject

class PaypalAccountImpl(): Reference(), Parcelable{
    /**
     * Backs isVerified. It is neither set from JSON nor parceled, so it is false after either
     * constructor unless it is set afterwards.
     */
    private var verified : Boolean = false
    var isVerified : Boolean
        get() = verified
        set(value) {
            verified = value
        }

    /** The PayPal email, kept in label. */
    var email: String?
        get() = label
        set(value) {
            label = value
        }

    constructor(json: JSONObject): this(){
        val jsonReader : JsonReader = JsonReader.getInstance()
        id = jsonReader.getLongAttribute(json, "id")
        // This sets label directly, which is the same value that email returns.
        label = jsonReader.getStringAttribute(json, "email")
    }

    /**
     * Only this constructor fills childId; the JSON constructor leaves it unset. The read order
     * id, childId, label must match writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Long::class.java.classLoader) as? Long
        childId = parcel.readValue(Long::class.java.classLoader) as? Long
        label = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(childId)
        parcel.writeString(label)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaypalAccountImpl> {
        override fun createFromParcel(parcel: Parcel): PaypalAccountImpl {
            return PaypalAccountImpl(parcel)
        }

        override fun newArray(size: Int): Array<PaypalAccountImpl?> {
            return arrayOfNulls(size)
        }
    }
}
