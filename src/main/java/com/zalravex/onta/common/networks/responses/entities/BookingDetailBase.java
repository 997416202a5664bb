package com.zalravex.onta.common.networks.responses.entities;


import java.util.List;

/**
 * One booking in detail: the booking, the service title, the seller and their photo, the date
 * booked, the traveller's rating, the payment's virtual account, the half-day dates and the
 * service category.
 */
public class BookingDetailBase extends BookingSellerBase {
    private String selectedDate;
    private Integer rating;
    private String virtualAccount;
    private List<String> halfdayDates;
    private Long categoryId;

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
