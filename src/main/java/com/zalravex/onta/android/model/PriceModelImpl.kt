package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.models.Location2
import org.json.JSONObject

/**
 * quantity defaults to 0 and is the first value in the parcel.
 */
class PriceModelImpl(var quantity : Int = 0) : Location2(), Parcelable{
    private var optional : Boolean = false
    var isOptional : Boolean
        get() = optional
        set(value) {
            optional = value
        }

    private var selected : Boolean = false
    var isSelected : Boolean
        get() = selected
        set(value) {
            selected = value
        }

    /**
     * The price as text ("priceValue"): what the seller types for it and what the traveller pays
     * per unit.
     */
    var amount: String?
        get() = code
        set(value) {
            code = value
        }

    /**
     * The price type's id as text. A service's price and its category's price of the same type
     * share it.
     */
    fun getKey(): String? = id?.toString()

    /**
     * Reads quantity, id, cityId, name, code, visible in writeToParcel order. realValue, weight,
     * isOptional and isSelected are not parceled, so they take their defaults here.
     */
    constructor(parcel: Parcel) : this() {
        quantity = parcel.readInt()
        id = parcel.readValue(Long::class.java.classLoader) as? Long
        cityId = parcel.readValue(Long::class.java.classLoader) as? Long
        name = parcel.readString()
        code = parcel.readString()
        visible = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    constructor(jsonObject: JSONObject) : this() {
        val jsonReader = JsonReader.getInstance()
        name = jsonReader.getStringAttribute(jsonObject, "priceTitle")
        code = jsonReader.getStringAttribute(jsonObject, "priceValue")
        id = jsonReader.getLongAttribute(jsonObject, "id")
        // The JSON "isOptional" flag goes into visible and into the isOptional property.
        visible = jsonReader.getBooleanAttribute(jsonObject, "isOptional")
        isOptional = visible == true
        realValue = jsonReader.getStringAttribute(jsonObject, "priceRealValue")
        // The "discountPercentage" value is kept as a Double in weight.
        weight = jsonReader.getDoubleAttribute(jsonObject, "discountPercentage")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(quantity)
        parcel.writeValue(id)
        parcel.writeValue(cityId)
        parcel.writeString(name)
        parcel.writeString(code)
        parcel.writeValue(visible)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PriceModelImpl> {
        override fun createFromParcel(parcel: Parcel): PriceModelImpl {
            return PriceModelImpl(parcel)
        }

        override fun newArray(size: Int): Array<PriceModelImpl?> {
            return arrayOfNulls(size)
        }
    }
}
