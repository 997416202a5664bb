package com.zalravex.onta.common.networks.responses.entities;

/**
 * One option of a choice list, as the server sends it: an id, a code ("type") and the text shown
 * ("value"). The vehicle spinner of the service form reads the code as getCode() and the text as
 * getName().
 */
public class FilterOption {
    private Long id;
    private String type;
    private String value;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The code of the option (type). */
    public String getCode() {
        return type;
    }

    /** The text shown for the option (value). */
    public String getName() {
        return value;
    }
}
