package com.midtrans.sdk.corekit.callback;

import com.midtrans.sdk.corekit.models.snap.TransactionResult;

/** Stand-in for the Midtrans SDK (not served by any registry): told when a payment flow ends. */
public interface TransactionFinishedCallback {
    void onTransactionFinished(TransactionResult result);
}
