/*
 * Carries a category with its prices and transportation types as a Parcelable, writing them in
 * that order and reading them back the same way in the Parcel constructor.
 */
package com.zalravex.onta.android.network.responses.responseModels

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.model.CategoryModelImpl
import com.zalravex.onta.android.model.PriceModelImpl
import com.zalravex.onta.android.model.ServiceModelImpl
import com.zalravex.onta.common.networks.responses.entities.ServiceSearchResult

class CategoryWithPricesResponseModelImpl() : ServiceSearchResult(), Parcelable {
    constructor(parcel: Parcel) : this() {
        // The !! throws if a null category was read; writeToParcel never writes null, because its
        // cast rejects a null category.
        category = parcel.readParcelable<CategoryModelImpl>(ServiceModelImpl::class.java.classLoader)!!
        prices = mutableListOf<PriceModelImpl>().apply {
            // readTypedList fills this new list, which is then copied into the mutable property.
            parcel.readTypedList(this, PriceModelImpl.CREATOR)
        }.toMutableList()
        transportationTypes = mutableListOf<TransportationTypeResponseModelImpl>().apply {
            parcel.readTypedList(this, TransportationTypeResponseModelImpl.CREATOR)
        }.toMutableList()
    }

    companion object CREATOR : Parcelable.Creator<CategoryWithPricesResponseModelImpl> {
        override fun createFromParcel(parcel: Parcel): CategoryWithPricesResponseModelImpl {
            return CategoryWithPricesResponseModelImpl(parcel)
        }

        override fun newArray(size: Int): Array<CategoryWithPricesResponseModelImpl?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(category as CategoryModelImpl, flags)
        // Entries are read back with PriceModelImpl.CREATOR and
        // TransportationTypeResponseModelImpl.CREATOR, so each must be of that class.
        parcel.writeTypedList(prices as List<PriceModelImpl>)
        parcel.writeTypedList(transportationTypes as List<TransportationTypeResponseModelImpl>)
    }

    override fun describeContents(): Int {
        return 0
    }
}
