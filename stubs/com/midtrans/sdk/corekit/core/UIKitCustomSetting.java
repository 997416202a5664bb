package com.midtrans.sdk.corekit.core;

/** Stand-in for the Midtrans SDK (not served by any registry): UI options of the payment flow. */
public class UIKitCustomSetting {
    private boolean skipCustomerDetailsPages;

    public boolean isSkipCustomerDetailsPages() { return skipCustomerDetailsPages; }

    public void setSkipCustomerDetailsPages(boolean skip) { this.skipCustomerDetailsPages = skip; }
}
