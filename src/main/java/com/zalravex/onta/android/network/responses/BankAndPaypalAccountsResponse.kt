/*
 * Turns a withdraw-accounts reply into a balance and two typed account lists. These are stored in
 * inherited ListResponse fields that the public getters re-expose under clearer names. The
 * constructor runs the shared parser first, then reads each array, putting an empty array in place
 * of a missing key, so each builder loops over a non-null array and returns an empty list rather
 * than null. Each builder wraps one element per entry; an element that is not a JSON object makes
 * getJSONObject throw, which is logged and skipped, so a list can be shorter than its array.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.android.model.BankAccountImpl
import com.zalravex.onta.android.model.PaypalAccountImpl
import com.zalravex.onta.common.models.Contact
import com.zalravex.onta.common.models.Reference
import com.zalravex.onta.common.networks.responses.ListResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BankAndPaypalAccountsResponse : ListResponse {
    private var bankAccountArray: JSONArray? = null
    private var paypalAccountArray: JSONArray? = null

    /** The names the withdraw screen reads, over the ListResponse fields that hold them. */
    val balance: String get() = message2
    val bankAccounts: List<Contact>? get() = categories
    val paypalAccounts: List<Reference> get() = items

    constructor()

    constructor(response: JSONObject) : this() {
        ResponseParser.getInstance().parseResponse(this, response)
        // Each array field must be assigned before its builder runs, because the builders read the
        // fields instead of taking a parameter: bankAccountArray here, paypalAccountArray just
        // before items.
        bankAccountArray = response.optJSONArray("bankAccount") ?: JSONArray()
        message2 = response.optString("balance") ?: ""
        categories = buildBankAccounts()
        paypalAccountArray = response.optJSONArray("paypalAccount") ?: JSONArray()
        items = buildPaypalAccounts()
    }

    private fun buildBankAccounts(): MutableList<BankAccountImpl> {
        val models: MutableList<BankAccountImpl> = ArrayList()
        for (i in 0 until (bankAccountArray?.length() ?: 0)) {
            val accountObject: JSONObject
            try {
                accountObject = bankAccountArray?.getJSONObject(i)
                    ?: JSONObject()
                val bankAccount = BankAccountImpl(accountObject)
                models.add(bankAccount)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return models
    }

    private fun buildPaypalAccounts(): MutableList<PaypalAccountImpl> {
        val models: MutableList<PaypalAccountImpl> = ArrayList()
        for (i in 0 until (paypalAccountArray?.length() ?: 0)) {
            val accountObject: JSONObject
            try {
                accountObject = paypalAccountArray?.getJSONObject(i)
                    ?: JSONObject()
                val paypalAccount = PaypalAccountImpl(accountObject)
                models.add(paypalAccount)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return models
    }
}
