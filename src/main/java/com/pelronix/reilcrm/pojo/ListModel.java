/*
 * Holds one list's id, internal name, list name and multi-select flag as public Strings with
 * get/set pairs; nothing is validated or defaulted.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * A row of the List table (server key "List").
 */
public class ListModel implements Serializable {
    public String ListID;
    public String InternalName;
    public String ListName;
    /**
     * Spelled IsMultiselect with a lower-case s, while FormTag and LookUpPassData use multiSelect,
     * so code copying the flag between them must map the names by hand.
     */
    public String IsMultiselect;

    public String getListID() {
        return ListID;
    }

    public void setListID(String value) {
        this.ListID = value;
    }

    public String getInternalName() {
        return InternalName;
    }

    public void setInternalName(String value) {
        this.InternalName = value;
    }

    public String getListName() {
        return ListName;
    }

    public void setListName(String value) {
        this.ListName = value;
    }

    public String getIsMultiselect() {
        return IsMultiselect;
    }

    public void setIsMultiselect(String value) {
        this.IsMultiselect = value;
    }
}
