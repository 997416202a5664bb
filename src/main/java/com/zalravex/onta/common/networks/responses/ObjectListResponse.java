/*
 * Abstract response holding a wildcard list of objects that starts as an empty ArrayList.
 */
package com.zalravex.onta.common.networks.responses;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectListResponse extends BaseResponse{
    private List<? extends Object> objects = (List<Object>) new ArrayList();
}
