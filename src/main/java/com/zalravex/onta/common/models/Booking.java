/*
 * Plain data holder for a booking: ids, code, guest count, guest name and contact fields, status,
 * linked user and room ids, and four Long time values. Every field is a nullable wrapper.
 * Accessors only store and return values with no checks, so callers must handle null. All
 * accessors are final, so subclasses cannot change them.
 */
package com.zalravex.onta.common.models;

import com.zalravex.onta.common.models.enums.BookingStatus;

public class Booking  extends BaseEntity {

    /**
     * Stays null until set; nothing here generates it.
     */
    private Long id;
    private String code;
    private Integer guestCount;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    /**
     * Takes BookingStatus values, and null until assigned.
     */
    private BookingStatus status;
    /**
     * The user and room are linked by id only; nothing here checks that they exist.
     */
    private Long userId;
    private Long roomId;
    /**
     * Start and end are set separately; nothing here keeps end after start or sets a time unit.
     */
    private Long startTime;
    private Long endTime;
    /**
     * The creation and update stamps are ordinary settable fields; this class never fills them in.
     */
    private Long createdAt;
    private Long updatedAt;

    // <editor-fold desc="Getter/Setter" defaultstate="collapsed">

    public final Long getId() {
        return id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getCode() {
        return code;
    }

    public final void setGuestCount(Integer guestCount) {
        this.guestCount = guestCount;
    }

    public final Integer getGuestCount() {
        return guestCount;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final String getLastName() {
        return lastName;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final String getEmail() {
        return email;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final String getPhone() {
        return phone;
    }

    public final void setStatus(BookingStatus status) {
        this.status = status;
    }

    public final BookingStatus getStatus() {
        return status;
    }

    public final void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public final Long getRoomId() {
        return roomId;
    }

    public final void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public final Long getStartTime() {
        return startTime;
    }

    public final void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public final Long getEndTime() {
        return endTime;
    }

    public final void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public final Long getCreatedAt() {
        return createdAt;
    }

    public final void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public final Long getUpdatedAt() {
        return updatedAt;
    }

    public final void setUserId(Long userId) {
        this.userId = userId;
    }

    public final Long getUserId() {
        return userId;
    }

    // </editor-fold>


}
