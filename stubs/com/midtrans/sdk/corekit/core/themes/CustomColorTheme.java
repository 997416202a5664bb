package com.midtrans.sdk.corekit.core.themes;

/** Stand-in for the Midtrans SDK (not served by any registry): the payment UI's colours. */
public class CustomColorTheme {
    private final String primaryColor;
    private final String primaryDarkColor;
    private final String secondaryColor;

    public CustomColorTheme(String primaryColor, String primaryDarkColor, String secondaryColor) {
        this.primaryColor = primaryColor;
        this.primaryDarkColor = primaryDarkColor;
        this.secondaryColor = secondaryColor;
    }

    public String getPrimaryColor() { return primaryColor; }
    public String getPrimaryDarkColor() { return primaryDarkColor; }
    public String getSecondaryColor() { return secondaryColor; }
}
