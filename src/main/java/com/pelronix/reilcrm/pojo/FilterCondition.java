/*
 * Holds one condition of a filter, pointing to its Filter by FilterID, to the tested field by
 * FieldID, and to a Condition by ConditionID. It also carries a sort position and active and
 * deleted flags. FilterConditionValue rows point back to it through FilterConditionID.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class FilterCondition implements Serializable {
    public String FilterConditionID;
    public String FilterID;
    public String FieldID;
    public String ConditionID;
    /**
     * SortOrder is text, so ordering by the raw string puts "10" before "2", and numeric ordering
     * needs parsing.
     */
    public String SortOrder;
    public String IsActive;
    public String IsDeleted;

    public String getFilterConditionID() {
        return FilterConditionID;
    }

    public void setFilterConditionID(String value) {
        this.FilterConditionID = value;
    }

    public String getFilterID() {
        return FilterID;
    }

    public void setFilterID(String value) {
        this.FilterID = value;
    }

    public String getFieldID() {
        return FieldID;
    }

    public void setFieldID(String value) {
        this.FieldID = value;
    }

    public String getConditionID() {
        return ConditionID;
    }

    public void setConditionID(String value) {
        this.ConditionID = value;
    }

    public String getSortOrder() {
        return SortOrder;
    }

    public void setSortOrder(String value) {
        this.SortOrder = value;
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
