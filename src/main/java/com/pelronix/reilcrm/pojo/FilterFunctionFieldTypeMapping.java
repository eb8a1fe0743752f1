/*
 * Wraps only its own mapping id, a public String with pass-through accessors. It holds no
 * reference to a filter function or a field type.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class FilterFunctionFieldTypeMapping implements Serializable {
    public String FilterFunctionFieldTypeMappingID;

    public String getFilterFunctionFieldTypeMappingID() {
        return FilterFunctionFieldTypeMappingID;
    }

    public void setFilterFunctionFieldTypeMappingID(String value) {
        this.FilterFunctionFieldTypeMappingID = value;
    }
}
