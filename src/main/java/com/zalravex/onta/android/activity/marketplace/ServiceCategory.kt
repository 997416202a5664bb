/*
 * Maps each service category to its numeric id and a display name; declaration order differs from
 * id order, as TRANSPORTDRIVER has id 5 but ordinal 6.
 */
package com.zalravex.onta.android.activity.marketplace

enum class ServiceCategory(val id: Int, private val simpleName: String) {
    TOUR(1, "Tour"),
    EXCURSION(2, "Excursion"),
    ADVENTURETOUR(3, "Adventure Tour"),
    TRANSPORTRENTAL(4, "Transport Rental"),
    TRANSPORTDRIVERGUIDE(6, "Transport Driver Guide"),
    PASSPORT(7, "Passport"),
    TRANSPORTDRIVER(5, "Transport Driver"),
    TOURISTVISA(8, "Tourist Visa");
    
    fun getCategoryId() = id
}
