/*
 * Response base with categories (nullable, initially empty), items and message2; both lists start
 * as empty ArrayLists.
 */
package com.zalravex.onta.common.networks.responses

import com.zalravex.onta.common.models.Contact
import com.zalravex.onta.common.models.Reference

abstract class ListResponse : BaseResponse() {
    var categories: List<Contact>? = arrayListOf()
    var items: List<Reference> = arrayListOf()
    var message2: String = ""
}
