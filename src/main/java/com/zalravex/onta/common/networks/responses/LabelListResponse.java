/*
 * Abstract response holding a list of ProfileRequest subtypes that starts as an empty ArrayList
 * per instance.
 */
package com.zalravex.onta.common.networks.responses;

import com.zalravex.onta.common.networks.responses.entities.ProfileRequest;
import java.util.ArrayList;
import java.util.List;

public abstract class LabelListResponse extends  BaseResponse{
    private List<? extends ProfileRequest> entries = new ArrayList();
}
