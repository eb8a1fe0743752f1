/*
 * Describes one checklist field type: its id, name, type and subtype ids, and a minimum and
 * maximum value, all as text with plain accessors.
 */
package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

public class ChecklistFieldType implements Serializable {
    public String ChecklistFieldTypeID;
    public String ChecklistFieldTypeName;
    public String FieldTypeID;
    public String FieldSubTypeID;
    /**
     * Min and max are Strings, so compare them as numbers: lexically "9" is greater than "10".
     * Nothing here checks that MinValue is not above MaxValue, or that either is set.
     */
    public String MinValue;
    public String MaxValue;

    public String getChecklistFieldTypeID() {
        return ChecklistFieldTypeID;
    }

    public void setChecklistFieldTypeID(String value) {
        this.ChecklistFieldTypeID = value;
    }

    public String getChecklistFieldTypeName() {
        return ChecklistFieldTypeName;
    }

    public void setChecklistFieldTypeName(String value) {
        this.ChecklistFieldTypeName = value;
    }

    public String getFieldTypeID() {
        return FieldTypeID;
    }

    public void setFieldTypeID(String value) {
        this.FieldTypeID = value;
    }

    public String getFieldSubTypeID() {
        return FieldSubTypeID;
    }

    public void setFieldSubTypeID(String value) {
        this.FieldSubTypeID = value;
    }

    public String getMinValue() {
        return MinValue;
    }

    public void setMinValue(String value) {
        this.MinValue = value;
    }

    public String getMaxValue() {
        return MaxValue;
    }

    public void setMaxValue(String value) {
        this.MaxValue = value;
    }
}
