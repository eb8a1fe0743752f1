package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * A row of the List table (server key "List").
 */
public class ListModel implements Serializable {
    public String IsMultiselect;

    public String getIsMultiselect() {
        return IsMultiselect;
    }

    public void setIsMultiselect(String value) {
        this.IsMultiselect = value;
    }
}
