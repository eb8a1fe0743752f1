/*
 * Holds a single id value with a plain getter and setter; it starts null and serializes with a
 * derived serialVersionUID.
 */
package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

public class ChecklistEntryQuesSignatures implements Serializable {
    public String ChecklistEntryQuesSignID;

    public String getChecklistEntryQuesSignID() {
        return ChecklistEntryQuesSignID;
    }

    public void setChecklistEntryQuesSignID(String value) {
        this.ChecklistEntryQuesSignID = value;
    }
}
