/*
 * Holds one KPI band for a checklist: a title, colour and a from and to value, all as text with
 * plain getters and setters.
 */
package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

public class ChecklistKPIWeightage implements Serializable {
    public String ChecklistKPIWeightageID;
    public String ChecklistID;
    public String KPITitle;
    public String KPIColour;
    /**
     * From and to are Strings, so compare them as numbers; lexically "100" is less than "20".
     * Nothing here checks that FromValue is at most ToValue or that bands do not overlap.
     */
    public String FromValue;
    public String ToValue;

    public String getChecklistKPIWeightageID() {
        return ChecklistKPIWeightageID;
    }

    public void setChecklistKPIWeightageID(String value) {
        this.ChecklistKPIWeightageID = value;
    }

    public String getKPITitle() {
        return KPITitle;
    }

    public void setKPITitle(String value) {
        this.KPITitle = value;
    }

    public String getKPIColour() {
        return KPIColour;
    }

    public void setKPIColour(String value) {
        this.KPIColour = value;
    }

    public String getFromValue() {
        return FromValue;
    }

    public void setFromValue(String value) {
        this.FromValue = value;
    }

    public String getToValue() {
        return ToValue;
    }

    public void setToValue(String value) {
        this.ToValue = value;
    }

    public String getChecklistID() {
        return ChecklistID;
    }

    public void setChecklistID(String value) {
        this.ChecklistID = value;
    }
}
