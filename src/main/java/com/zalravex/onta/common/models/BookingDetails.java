/*
 * Mutable holder for one booking's data: booking and user ids, display text, a count and a total,
 * a free-text note, status and code strings, contact fields and an attached Item. Every accessor
 * is final and simply stores or returns its field, with no validation, copying or derived values.
 */
package com.zalravex.onta.common.models;

public class BookingDetails extends BaseEntity{
    private Long bookingId;
    private Long userId;
    private String title;
    private String subtitle;
    /**
     * count and total are boxed Integers, so both start as null, and callers must check for null
     * before unboxing or doing arithmetic.
     */
    private Integer count;
    private Integer total;
    private String note;
    /**
     * status is a plain string that nothing here ties to the BookingStatus enum, so any text, null
     * included, is accepted.
     */
    private String status;
    private String code;
    private String email;
    private String phone;
    private String address;
    /**
     * detail is kept by reference, so later changes to the passed Item are seen through getDetail.
     */
    private Item detail;

    public final Long getBookingId() {
        return this.bookingId;
    }

    public final void setBookingId(Long bookingId) {
        this.bookingId = bookingId;
    }

    public final Long getUserId() {
        return this.userId;
    }

    public final void setUserId(Long userId) {
        this.userId = userId;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final void setCount(Integer count) {
        this.count = count;
    }

    public final Integer getCount() {
        return this.count;
    }

    public final void setTotal(Integer total) {
        this.total = total;
    }

    public final Integer getTotal() {
        return this.total;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final String getNote() {
        return this.note;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getCode() {
        return this.code;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final String getEmail() {
        return this.email;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getAddress() {
        return this.address;
    }

    public final void setDetail(Item detail) {
        this.detail = detail;
    }

    public final Item getDetail() {
        return this.detail;
    }
}
