/*
 * Price entry whose properties have private setters, so only the three-argument constructor fills
 * them; the empty constructor leaves all three null.
 */
package com.zalravex.onta.common.models

open class ServicePrice : BaseEntity {
    var priceId: Long? = null
        private set
    var priceTitle: String? = null
        private set
    var priceValue: String? = null
        private set

    constructor()
    constructor(priceId: Long, priceTitle: String, priceValue: String) : this() {
        this.priceId = priceId
        this.priceTitle = priceTitle
        this.priceValue = priceValue
    }
}
