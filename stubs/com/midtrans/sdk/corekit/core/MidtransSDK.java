package com.midtrans.sdk.corekit.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;
import com.midtrans.sdk.corekit.core.themes.CustomColorTheme;
import com.midtrans.sdk.corekit.models.TransactionResponse;
import com.midtrans.sdk.corekit.models.snap.TransactionResult;

/**
 * Stand-in for the Midtrans SDK (billing; not served by any registry). No gateway is reached: a
 * payment flow ends at once, unpaid ("pending"), unless the next result was set with
 * {@link #setNextStatus(String)} (a test's own call). The result is delivered on the main looper
 * to the callback given to the builder.
 */
public class MidtransSDK {
    private static MidtransSDK instance;

    private String clientKey;
    private String merchantBaseUrl;
    private CustomColorTheme colorTheme;
    private TransactionFinishedCallback callback;
    private UIKitCustomSetting uiKitCustomSetting = new UIKitCustomSetting();
    private String nextStatus;
    private String lastToken;

    public static synchronized MidtransSDK getInstance() {
        if (instance == null) instance = new MidtransSDK();
        return instance;
    }

    public void configure(String clientKey, String merchantBaseUrl, CustomColorTheme colorTheme,
                   TransactionFinishedCallback callback) {
        this.clientKey = clientKey;
        this.merchantBaseUrl = merchantBaseUrl;
        this.colorTheme = colorTheme;
        this.callback = callback;
    }

    public UIKitCustomSetting getUiKitCustomSetting() { return uiKitCustomSetting; }

    public void setUiKitCustomSetting(UIKitCustomSetting setting) { this.uiKitCustomSetting = setting; }

    public CustomColorTheme getColorTheme() { return colorTheme; }

    /** The token of the last payment flow started (null before any). */
    public String getLastToken() { return lastToken; }

    /** Sets how the next payment flow ends: "success", "pending", "failed", "invalid" or "canceled". */
    public void setNextStatus(String status) { this.nextStatus = status; }

    public void startPaymentUiFlow(Context context, String snapToken) {
        lastToken = snapToken;
        final String status = nextStatus == null ? TransactionResult.STATUS_PENDING : nextStatus;
        nextStatus = null;
        final TransactionResult result = "canceled".equals(status)
                ? new TransactionResult(null, status, true)
                : new TransactionResult(new TransactionResponse(snapToken, status), status, false);
        final TransactionFinishedCallback target = callback;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onTransactionFinished(result));
        }
    }
}
