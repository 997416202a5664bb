package com.zalravex.onta.android.network.responses.responseModels

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.model.ImageModelImpl
import com.zalravex.onta.android.model.ServiceModelImpl
import com.zalravex.onta.common.networks.responses.entities.ServiceForm

/**
 * Parcelable form of ServiceForm. Only info, images, title, summary and note travel through the
 * parcel.
 */
class ServiceResponseModelImpl : ServiceForm, Parcelable {

    constructor(): super()

    constructor(inparcel: Parcel): this() {
        // this will be used to read the data back from Parcel object
        info = inparcel.readParcelable<ServiceModelImpl>(ServiceModelImpl::class.java.classLoader)
        images = inparcel.createTypedArrayList(ImageModelImpl.CREATOR)
        title = inparcel.readString()
        summary = inparcel.readString()
        note = inparcel.readString()
    }

    /**
     * Fields are written in the same order the parcel constructor reads them. info must be a
     * ServiceModelImpl, or the cast throws.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(info as ServiceModelImpl, flags)
        parcel.writeTypedList(images as List<ImageModelImpl>)
        parcel.writeString(title)
        parcel.writeString(summary)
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
