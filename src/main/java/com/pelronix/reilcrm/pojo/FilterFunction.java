/*
 * Wraps a single filter function id as a public String with a plain getter and setter.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class FilterFunction implements Serializable {
    public String FilterFunctionID;

    public String getFilterFunctionID() {
        return FilterFunctionID;
    }

    public void setFilterFunctionID(String value) {
        this.FilterFunctionID = value;
    }
}
