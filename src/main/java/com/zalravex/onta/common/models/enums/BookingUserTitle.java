/*
 * Three title constants; ordinal() and values() follow declaration order, so reordering changes
 * them.
 */
package com.zalravex.onta.common.models.enums;

public enum BookingUserTitle {
    Mr,
    Mrs,
    Ms;

    private BookingUserTitle() {
    }
}
