package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

public class ModuleCheckLists implements Serializable {
    public String ChecklistID;

    public String getChecklistID() {
        return ChecklistID;
    }

    public void setChecklistID(String value) {
        this.ChecklistID = value;
    }
}
