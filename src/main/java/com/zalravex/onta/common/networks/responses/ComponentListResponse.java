/*
 * Abstract response holding a list of ServiceSearchResult subtypes that starts empty and can be
 * replaced through a final setter.
 */
package com.zalravex.onta.common.networks.responses;

import com.zalravex.onta.common.networks.responses.entities.ServiceSearchResult;
import java.util.ArrayList;
import java.util.List;

public abstract class ComponentListResponse extends BaseResponse {

    private List<? extends ServiceSearchResult> components = new ArrayList();

    /**
     * The setter stores the given list itself, so passing null or a shared list replaces the
     * initial empty one.
     */
    public final void setComponents(List<? extends ServiceSearchResult> components) {
        this.components = components;
    }
}
