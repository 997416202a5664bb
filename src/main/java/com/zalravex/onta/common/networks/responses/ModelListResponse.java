/*
 * Abstract response holding a concrete ArrayList of Transaction, created empty with each instance.
 */
package com.zalravex.onta.common.networks.responses;

import com.zalravex.onta.common.models.Transaction;
import java.util.ArrayList;

public abstract class ModelListResponse extends BaseResponse{

    private ArrayList<Transaction> models = new ArrayList<>();
}
