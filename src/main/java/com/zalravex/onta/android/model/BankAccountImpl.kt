/*
 * Models a bank account on top of the generic Contact fields. The JSON constructor stores the
 * display name, account number, branch and bank name into name, email, phone and address, and the
 * read-only getters map them back. Instances are parceled by writeToParcel and rebuilt by the
 * Parcel constructor through the companion's creator. Both must keep the same field order: id,
 * name, email, phone, address.
 */
package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.models.Contact
import org.json.JSONObject

class BankAccountImpl : Contact, Parcelable {

    /** The names the bank account screens read, over the Contact fields that hold them. */
    val accountName: String? get() = name
    val accountNumber: String? get() = email
    val branch: String? get() = phone
    val bankName: String? get() = address

    constructor(): super()

    constructor(json: JSONObject): this() {

        JsonReader.getInstance().also { helper ->
            id = helper.getLongAttribute(json, "id")
            name = helper.getStringAttribute(json, "displayName")
            email = helper.getStringAttribute(json, "accountNumber")
            phone = helper.getStringAttribute(json, "branch")
            address = helper.getStringAttribute(json, "bankName")
        }
    }

    constructor(parcel: Parcel): this() {
        // The id is written with writeValue and read back with readValue, so a null id survives
        // the round trip; the safe cast gives null if the stored value is not a Long.
        id = parcel.readValue(Long::class.java.classLoader) as? Long
        name = parcel.readString()
        email = parcel.readString()
        phone = parcel.readString()
        address = parcel.readString()
    }

    //region [Parcelable Implementation]
    companion object {
        @JvmField @Suppress("UNUSED")
        val CREATOR = BankAccountCreator()
    }

    class BankAccountCreator: Parcelable.Creator<BankAccountImpl> {
        override fun createFromParcel(parcel: Parcel): BankAccountImpl {
            return createInstance(parcel)
        }

        override fun newArray(size: Int): Array<BankAccountImpl?> {
            return createArray(size)
        }

        fun createInstance(parcel: Parcel): BankAccountImpl {
            return BankAccountImpl(parcel)
        }

        fun createArray(size: Int): Array<BankAccountImpl?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The order of writes here is the contract with the Parcel constructor, so any field added
     * must be added at the same position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeString(address)
    }

    override fun describeContents(): Int {
        return 0
    }
    //endregion
}
