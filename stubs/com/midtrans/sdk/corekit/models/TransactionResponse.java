package com.midtrans.sdk.corekit.models;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Midtrans SDK (not served by any registry): the gateway's answer to a payment. */
public class TransactionResponse {
    private final String transactionId;
    private final String statusMessage;
    private final List<String> validationMessages = new ArrayList<>();

    public TransactionResponse(String transactionId, String statusMessage) {
        this.transactionId = transactionId;
        this.statusMessage = statusMessage;
    }

    public String getTransactionId() { return transactionId; }
    public String getStatusMessage() { return statusMessage; }
    public List<String> getValidationMessages() { return validationMessages; }
}
