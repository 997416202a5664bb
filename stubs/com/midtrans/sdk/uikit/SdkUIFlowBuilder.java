package com.midtrans.sdk.uikit;

import android.content.Context;

import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;
import com.midtrans.sdk.corekit.core.MidtransSDK;
import com.midtrans.sdk.corekit.core.themes.CustomColorTheme;

/** Stand-in for the Midtrans SDK (not served by any registry): configures {@link MidtransSDK}. */
public class SdkUIFlowBuilder {
    private String clientKey;
    private String merchantBaseUrl;
    private CustomColorTheme colorTheme;
    private TransactionFinishedCallback callback;

    public static SdkUIFlowBuilder init() { return new SdkUIFlowBuilder(); }

    public SdkUIFlowBuilder setClientKey(String clientKey) { this.clientKey = clientKey; return this; }

    /**
     * The context is ignored in this stub, while the Midtrans SDK keeps it for its payment
     * screens.
     */
    public SdkUIFlowBuilder setContext(Context context) { return this; }

    public SdkUIFlowBuilder setTransactionFinishedCallback(TransactionFinishedCallback callback) {
        this.callback = callback;
        return this;
    }

    public SdkUIFlowBuilder setMerchantBaseUrl(String url) { this.merchantBaseUrl = url; return this; }

    /**
     * Ignored here, while in the Midtrans SDK the flag switches its logging on.
     */
    public SdkUIFlowBuilder enableLog(boolean enabled) { return this; }

    public SdkUIFlowBuilder setColorTheme(CustomColorTheme theme) { this.colorTheme = theme; return this; }

    public void buildSDK() {
        MidtransSDK.getInstance().configure(clientKey, merchantBaseUrl, colorTheme, callback);
    }
}
