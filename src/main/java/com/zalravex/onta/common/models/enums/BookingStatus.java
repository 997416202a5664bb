/*
 * Six booking states; ordinal() and values() follow declaration order, so reordering constants
 * changes both.
 */
package com.zalravex.onta.common.models.enums;

public enum BookingStatus {
    REQUESTED,
    ACCEPTED,
    REJECTED,
    CANCELED,
    COMPLETED,
    WAITINGPAYMENT;

    private BookingStatus() {
    }
}
