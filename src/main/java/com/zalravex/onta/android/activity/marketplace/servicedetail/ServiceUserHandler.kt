/*
 * No-argument callback whose invoke runs an empty method, usable wherever a () -> Unit is
 * required.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail

internal object ServiceUserHandler : () -> Unit {
    override fun invoke() {
        handleEmpty()
    }

    private fun handleEmpty() {
        // NOP
    }
}
