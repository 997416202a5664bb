/*
 * Concrete response with a list of strings that starts empty; getStrings returns the stored list
 * itself, so a caller's edits change this response.
 */
package com.zalravex.onta.common.networks.responses;

import java.util.ArrayList;
import java.util.List;

public class StringListResponse extends  BaseResponse{

    private List<String> strings = new ArrayList();

    public final List<String> getStrings() {
        return this.strings;
    }

    public final void setStrings(List<String> strings) {
        this.strings = strings;
    }
}
