/*
 * Holds one value of a filter condition, tied to its FilterCondition by FilterConditionID, with
 * its own id and active and deleted flags. Nothing here makes that link unique, so one condition
 * can have several such rows.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class FilterConditionValue implements Serializable {
    public String FilterConditionValueID;
    public String FilterConditionID;
    /**
     * Stored as plain text whatever the field's type; any conversion needed for comparison is up
     * to the caller.
     */
    public String Value;
    public String IsActive;
    public String IsDeleted;

    public String getFilterConditionValueID() {
        return FilterConditionValueID;
    }

    public void setFilterConditionValueID(String value) {
        this.FilterConditionValueID = value;
    }

    public String getFilterConditionID() {
        return FilterConditionID;
    }

    public void setFilterConditionID(String value) {
        this.FilterConditionID = value;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        this.Value = value;
    }

    public String getIsActive() {
        return IsActive;
    }

    public void setIsActive(String value) {
        this.IsActive = value;
    }

    public String getIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(String value) {
        this.IsDeleted = value;
    }
}
