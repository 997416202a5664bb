package com.zalravex.onta.android.dialog

import com.zalravex.onta.android.activity.marketplace.ServiceCategory
import com.zalravex.onta.android.activity.marketplace.ServiceCategory.ADVENTURETOUR
import com.zalravex.onta.android.activity.marketplace.ServiceCategory.EXCURSION
import com.zalravex.onta.android.activity.marketplace.ServiceCategory.PASSPORT
import com.zalravex.onta.android.activity.marketplace.ServiceCategory.TOUR
import com.zalravex.onta.android.activity.marketplace.ServiceCategory.TOURISTVISA
import com.zalravex.onta.android.activity.marketplace.ServiceCategory.TRANSPORTDRIVER
import com.zalravex.onta.android.activity.marketplace.ServiceCategory.TRANSPORTDRIVERGUIDE
import com.zalravex.onta.android.activity.marketplace.ServiceCategory.TRANSPORTRENTAL

/**
 * How each service category is booked. Tours run on fixed dates with a quota of seats; passports
 * and visas are booked per person with no date; transport is booked by the day (a rental or a
 * driver, with half days) and a driver-guide over a range of full days.
 */
object BookingTypes {

    /**
     * A set of category ids; a null or unknown id is in none of them.
     */
    class Types(vararg categories: ServiceCategory) {
        private val ids = categories.map { it.getCategoryId() }

        operator fun contains(categoryId: Number?): Boolean =
            categoryId != null && ids.contains(categoryId.toInt())

        fun includes(categoryId: Number?) = contains(categoryId)

        fun isEqualTo(categoryId: Number?) = contains(categoryId)
    }

    fun tourTypes() = Types(TOUR, EXCURSION, ADVENTURETOUR)
    fun transportTypes() = Types(TRANSPORTRENTAL, TRANSPORTDRIVER)
    fun guideTypes() = Types(TRANSPORTDRIVERGUIDE)
    fun documentTypes() = Types(PASSPORT, TOURISTVISA)
    /** Priced once per booking, like transport: a driver-guide's day is one ticket. */
    fun ticketTypes() = guideTypes()

    /** Booking form: a departure date from the service and a seat count checked against the quota. */
    fun quotaBooking() = tourTypes()
    /** Booking form: a number of persons, no date. */
    fun paxBooking() = documentTypes()
    /** Booking form: a start and end day, each day full or half. */
    fun dailyBooking() = transportTypes()
    /** Booking form: a start and end day of full days. */
    fun dateRangeBooking() = guideTypes()

    /** Confirmation: one date, with the travellers listed. */
    fun singleDateTypes() = Types(TOUR, EXCURSION, ADVENTURETOUR, PASSPORT, TOURISTVISA)
    /** Confirmation: several dates, no travellers. */
    fun multipleDateTypes() = guideTypes()
    fun halfdayTypes() = transportTypes()

    /** Booking detail: the half-day categories, rental and driver. */
    fun halfdayType() = Types(TRANSPORTRENTAL)
    fun halfdayTypeAlt() = Types(TRANSPORTDRIVER)
    fun fullDayType() = guideTypes()
}
