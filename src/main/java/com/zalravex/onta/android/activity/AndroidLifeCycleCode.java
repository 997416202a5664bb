/*
 * Enumerates lifecycle codes for activity creation, resume and menu, fragment view readiness, and
 * asynchronous request and cancel events.
 */
package com.zalravex.onta.android.activity;

public enum AndroidLifeCycleCode
{
    ACTIVITY_CREATED,
    ACTIVITY_RESUMED,
    ACTIVITY_MENU_CREATED,

    CODEID_FRAGMENT_ON_VIEW_READY,


    CODEID_ASYNC_CHAOS_REQUESTED,
    CODEID_ASYNC_CHAOS_CANCELLED,
}
