/*
 * Builds a parcelable interest group from either a server JSON object or an Android Parcel, and
 * fills the inherited id, label and group fields. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.models.ItemGroup
import com.zalravex.onta.common.models.ValueRecord
import org.json.JSONObject

class InterestsModelImpl() : ItemGroup(), Parcelable{
    private val jsonReader : JsonReader = JsonReader.getInstance()

    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Long::class.java.classLoader) as? Long
        label = parcel.readValue(String::class.java.classLoader) as? String
        group = parcel.readValue(ValueRecord::class.java.classLoader) as? ValueRecord
    }

    constructor(json: JSONObject) : this(){
        id = jsonReader.getLongAttribute(json, "id")
        label = jsonReader.getStringAttribute(json, "name")
        // A missing "pivot" object becomes an empty JSONObject, so after JSON parsing group is
        // still set to a UserInterestModelImpl rather than left null.
        val jsonObject = jsonReader.getJsonObjectAttribute(json, "pivot")?:JSONObject()
        group = UserInterestModelImpl(jsonObject)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The fields are written as id, label, group with writeValue, and the Parcel constructor
        // reads them back with readValue in this same order.
        parcel.writeValue(id)
        parcel.writeValue(label)
        parcel.writeValue(group)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InterestsModelImpl> {
        override fun createFromParcel(parcel: Parcel): InterestsModelImpl {
            return InterestsModelImpl(parcel)
        }

        override fun newArray(size: Int): Array<InterestsModelImpl?> {
            return arrayOfNulls(size)
        }
    }

}
