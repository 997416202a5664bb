/*
 * Abstract response holding a list of ServiceItem subtypes that starts as an empty ArrayList.
 */
package com.zalravex.onta.common.networks.responses;

import com.zalravex.onta.common.models.ServiceItem;
import java.util.ArrayList;
import java.util.List;

public abstract class ItemListResponse extends  BaseResponse{
    private List<? extends ServiceItem> items = new ArrayList();
}
