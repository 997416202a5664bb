/*
 * Abstract response holding a list of ServiceForm subtypes, which starts as an empty ArrayList for
 * each instance.
 */
package com.zalravex.onta.common.networks.responses;

import com.zalravex.onta.common.networks.responses.entities.ServiceForm;
import java.util.ArrayList;
import java.util.List;

public abstract class GroupListResponse extends  BaseResponse{
    private List<? extends ServiceForm> groups = (List) new ArrayList();
}
