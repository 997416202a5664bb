/*
 * Response base wrapping one Booking, initialised to a new Booking.
 */
package com.zalravex.onta.common.networks.responses

import com.zalravex.onta.common.models.Booking

abstract class ModelResponse : BaseResponse() {
    var model: Booking = Booking()
}
