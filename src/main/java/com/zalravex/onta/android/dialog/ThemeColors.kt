package com.zalravex.onta.android.dialog

import com.midtrans.sdk.corekit.core.themes.CustomColorTheme

/**
 * The payment screens' colours: the app's primary, primary dark and accent.
 */
object ThemeColors {
    fun colorTheme() = CustomColorTheme("#00796B", "#004D40", "#FF8F00")
}
