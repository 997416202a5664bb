/*
 * Abstract response holding a list of ServiceItem subtypes, starting as an empty ArrayList per
 * instance.
 */
package com.zalravex.onta.common.networks.responses;

import com.zalravex.onta.common.models.ServiceItem;
import java.util.ArrayList;
import java.util.List;

public abstract class ServiceListResponse extends BaseResponse{
    private List<? extends ServiceItem>  services = new ArrayList();
}
