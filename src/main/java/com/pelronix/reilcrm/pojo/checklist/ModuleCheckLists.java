/*
 * Holds three string ids that tie a module to a checklist row, each as a public field with a
 * matching getter and setter.
 */
package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

public class ModuleCheckLists implements Serializable {
    /**
     * Fields and accessors share storage, so a direct field write is exactly what the getter
     * returns.
     */
    public String ModuleCheckListsID;
    public String ModuleID;
    public String ChecklistID;

    public String getModuleCheckListsID() {
        return ModuleCheckListsID;
    }

    public void setModuleCheckListsID(String value) {
        this.ModuleCheckListsID = value;
    }

    public String getModuleID() {
        return ModuleID;
    }

    public void setModuleID(String value) {
        this.ModuleID = value;
    }

    public String getChecklistID() {
        return ChecklistID;
    }

    public void setChecklistID(String value) {
        this.ChecklistID = value;
    }
}
