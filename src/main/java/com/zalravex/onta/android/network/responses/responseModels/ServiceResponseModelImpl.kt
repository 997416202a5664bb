package com.zalravex.onta.android.network.responses.responseModels

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import com.zalravex.onta.android.model.ImageModelImpl
import com.zalravex.onta.android.model.ServiceModelImpl
import com.zalravex.onta.common.networks.responses.entities.ServiceForm

/**
 * Parcelable form of ServiceForm. Only service, images, title, provider and note travel through
 * the parcel.
 */
class ServiceResponseModelImpl : ServiceForm, Parcelable {

    constructor(): super() {
        service = ServiceModelImpl()
    }

    constructor(inparcel: Parcel): this() {
        // this will be used to read the data back from Parcel object
        service = inparcel.readParcelable<ServiceModelImpl>(ServiceModelImpl::class.java.classLoader) ?: ServiceModelImpl()
        images = inparcel.createTypedArrayList(ImageModelImpl.CREATOR) ?: arrayListOf()
        title = inparcel.readString()
        provider = inparcel.readString()
        note = inparcel.readString()
    }

    /**
     * Fields are written in the same order the parcel constructor reads them. service must be a
     * ServiceModelImpl, or the cast throws.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(service as ServiceModelImpl, flags)
        parcel.writeTypedList(images as List<ImageModelImpl>)
        parcel.writeString(title)
        parcel.writeString(provider)
        parcel.writeString(note)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Creator<ServiceResponseModelImpl> {
        override fun createFromParcel(parcel: Parcel): ServiceResponseModelImpl {
            return ServiceResponseModelImpl(parcel)
        }

        override fun newArray(size: Int): Array<ServiceResponseModelImpl?> {
            return arrayOfNulls(size)
        }
    }
}
