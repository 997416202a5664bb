/*
 * Abstract BaseResponse subtype holding a wildcard list of objects, created as an empty ArrayList.
 */
package com.zalravex.onta.common.networks.responses;

import java.util.ArrayList;
import java.util.List;

public abstract class  AnyListResponse extends  BaseResponse{
    private List<? extends Object> values = new ArrayList();
}
