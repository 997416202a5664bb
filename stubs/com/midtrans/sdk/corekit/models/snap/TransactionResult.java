package com.midtrans.sdk.corekit.models.snap;

import com.midtrans.sdk.corekit.models.TransactionResponse;

/** Stand-in for the Midtrans SDK (not served by any registry): how a payment flow ended. */
public class TransactionResult {
    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_FAILED = "failed";
    public static final String STATUS_INVALID = "invalid";

    private final TransactionResponse response;
    private final String status;
    private final boolean transactionCanceled;

    public TransactionResult(TransactionResponse response, String status, boolean transactionCanceled) {
        this.response = response;
        this.status = status;
        this.transactionCanceled = transactionCanceled;
    }

    public TransactionResponse getResponse() { return response; }
    public String getStatus() { return status; }
    public boolean isTransactionCanceled() { return transactionCanceled; }
}
