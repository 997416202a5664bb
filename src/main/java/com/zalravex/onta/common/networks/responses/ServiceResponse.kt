/*
 * Response base wrapping one ServiceSummary, starting as an empty summary.
 */
package com.zalravex.onta.common.networks.responses

import com.zalravex.onta.common.models.ServiceSummary

abstract class ServiceResponse : BaseResponse() {
    var service: ServiceSummary = ServiceSummary()
}
