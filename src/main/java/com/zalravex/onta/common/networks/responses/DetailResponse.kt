/*
 * Response base carrying one ServiceRequest, defaulting to an empty instance rather than null.
 */
package com.zalravex.onta.common.networks.responses

import com.zalravex.onta.common.networks.responses.entities.ServiceRequest

abstract class DetailResponse : BaseResponse() {
    var serviceRequest: ServiceRequest = ServiceRequest()
}
