/*
 * Carries one saved value of a checklist core field, with the field's id, label, type name,
 * limits, mandatory and multi-select flags, and the entry it belongs to. It is a plain holder of
 * private fields behind direct getters and setters, with no validation. Any String, null included,
 * is accepted.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * The value of one field of a checklist's core information tab.
 */
public class CommonChecklistCoreSaveValue implements Serializable {
    private String checklistFieldID;
    private String checklistEntryCoreID;
    private String checklistFieldTypeName;
    private String fieldLabelName;
    private String value;
    /**
     * Bounds and flags are text, so any numeric or yes/no reading of them is up to the caller.
     */
    private String minValue;
    private String maxValue;
    private String isMandatory;
    private String isMultiSelect;
    /**
     * An int, so an object that is never given a tab reads 0 rather than null, and a caller cannot
     * tell an unset tab from tab 0.
     */
    private int tab;

    public String getChecklistFieldID() {
        return checklistFieldID;
    }

    public void setChecklistFieldID(String value) {
        this.checklistFieldID = value;
    }

    public String getChecklistEntryCoreID() {
        return checklistEntryCoreID;
    }

    public void setChecklistEntryCoreID(String value) {
        this.checklistEntryCoreID = value;
    }

    public String getChecklistFieldTypeName() {
        return checklistFieldTypeName;
    }

    public void setChecklistFieldTypeName(String value) {
        this.checklistFieldTypeName = value;
    }

    public String getFieldLabelName() {
        return fieldLabelName;
    }

    public void setFieldLabelName(String value) {
        this.fieldLabelName = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String value) {
        this.minValue = value;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String value) {
        this.maxValue = value;
    }

    public String getIsMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(String value) {
        this.isMandatory = value;
    }

    public String getIsMultiSelect() {
        return isMultiSelect;
    }

    public void setIsMultiSelect(String value) {
        this.isMultiSelect = value;
    }

    public int getTab() {
        return tab;
    }

    public void setTab(int value) {
        this.tab = value;
    }
}
