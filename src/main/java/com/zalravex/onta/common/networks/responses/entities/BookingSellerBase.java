package com.zalravex.onta.common.networks.responses.entities;

import com.zalravex.onta.common.models.BaseEntity;
import com.zalravex.onta.common.models.Booking;

/**
 * A booking as the booking lists show it: the booking, the service title and the other party
 * (the seller for a traveller's list, the traveller for a seller's list) with their photo.
 */
public class BookingSellerBase extends BaseEntity {
    private Booking booking;
    private String title;
    private String sellerName;
    private String sellerImgUrl;

    public final Booking getBooking() {
        return booking;
    }

    public final void setBooking(Booking booking) {
        this.booking = booking;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getSellerName() {
        return sellerName;
    }

    public final void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public final String getSellerImgUrl() {
        return sellerImgUrl;
    }

    public final void setSellerImgUrl(String sellerImgUrl) {
        this.sellerImgUrl = sellerImgUrl;
    }
}
