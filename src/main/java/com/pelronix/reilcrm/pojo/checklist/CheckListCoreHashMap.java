/*
 * Serializable pair of a core value string and a checklist entry core ID, with public fields and
 * pass-through accessors.
 */
package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

public class CheckListCoreHashMap implements Serializable {
    public String CheckCoreValue;
    public String CheckEntryCoreID;

    public String getCheckCoreValue() {
        return CheckCoreValue;
    }

    public void setCheckCoreValue(String value) {
        this.CheckCoreValue = value;
    }

    public String getCheckEntryCoreID() {
        return CheckEntryCoreID;
    }

    public void setCheckEntryCoreID(String value) {
        this.CheckEntryCoreID = value;
    }
}
