package com.zalravex.onta.common.networks.responses.entities;

import com.zalravex.onta.common.models.BaseEntity;
import com.zalravex.onta.common.models.Booking;

import java.util.List;

/**
 * One booking in detail: the booking, the service title, the seller and their photo, the date
 * booked, the traveller's rating, the payment's virtual account, the half-day dates and the
 * service category.
 */
public class BookingDetailBase extends BaseEntity {
    private Booking booking;
    private String title;
    private String sellerName;
    private String sellerImgUrl;
    private String selectedDate;
    private Integer rating;
    private String virtualAccount;
    private List<String> halfdayDates;
    private Long categoryId;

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

    public final String getSelectedDate() {
        return selectedDate;
    }

    public final void setSelectedDate(String selectedDate) {
        this.selectedDate = selectedDate;
    }

    public final Integer getRating() {
        return rating;
    }

    public final void setRating(Integer rating) {
        this.rating = rating;
    }

    public final String getVirtualAccount() {
        return virtualAccount;
    }

    public final void setVirtualAccount(String virtualAccount) {
        this.virtualAccount = virtualAccount;
    }

    public final List<String> getHalfdayDates() {
        return halfdayDates;
    }

    public final void setHalfdayDates(List<String> halfdayDates) {
        this.halfdayDates = halfdayDates;
    }

    public final Long getCategoryId() {
        return categoryId;
    }

    public final void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }
}
