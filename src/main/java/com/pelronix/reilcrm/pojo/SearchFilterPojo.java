package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * A searchable column of a list: field internal name and sub type name.
 */
public class SearchFilterPojo implements Serializable {
    private String aFiedName;
    private String aType;

    public String getAFiedName() {
        return aFiedName;
    }

    public void setAFiedName(String value) {
        this.aFiedName = value;
    }

    public String getAType() {
        return aType;
    }

    public void setAType(String value) {
        this.aType = value;
    }
}
