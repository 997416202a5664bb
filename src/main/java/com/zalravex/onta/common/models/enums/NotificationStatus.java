/*
 * Three notification states; ordinal() and values() follow declaration order, so reordering
 * changes them.
 */
package com.zalravex.onta.common.models.enums;

public enum  NotificationStatus {
    DELETED,
    VIEWED,
    NEW;

    private NotificationStatus() {
    }
}
