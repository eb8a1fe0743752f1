/*
 * Links a checklist field to a list by id and carries a toggle-switch flag; all four values are
 * text with plain accessors.
 */
package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

public class ChecklistFixedList implements Serializable {
    public String ChecklistFixedListID;
    public String ChecklistFieldID;
    public String ListID;
    /**
     * A String flag like the others in this package, with no values enforced here.
     */
    public String IsToggleSwitch;

    public String getChecklistFixedListID() {
        return ChecklistFixedListID;
    }

    public void setChecklistFixedListID(String value) {
        this.ChecklistFixedListID = value;
    }

    public String getChecklistFieldID() {
        return ChecklistFieldID;
    }

    public void setChecklistFieldID(String value) {
        this.ChecklistFieldID = value;
    }

    public String getListID() {
        return ListID;
    }

    public void setListID(String value) {
        this.ListID = value;
    }

    public String getIsToggleSwitch() {
        return IsToggleSwitch;
    }

    public void setIsToggleSwitch(String value) {
        this.IsToggleSwitch = value;
    }
}
