/*
 * Holds one form field's value as collected for saving: the field's names and ids, its format and
 * module, the current, old, text and display values, the bounds, length and auditing flags, and
 * its action-builder data. All state sits in private fields reached through getters and setters,
 * and nothing is checked or derived. Several flags have two readers that return the same field:
 * getRequire and isRequire, getFormAuditing and isFormAuditing, getTask and isTask,
 * getActionBilder and isActionBilder. The value also has two setters that write the same field.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The value of one form field as the form saves it. fieldType is the field's sub type name, tab the
 * form tab that holds the field, task whether the form belongs to a task module and actionBilder
 * whether action-builder rules apply to the field.
 */
public class CommonSaveValue implements Serializable {
    private String internalName;
    private String fieldName;
    private String fieldID;
    private String fieldType;
    private String fieldFormat;
    private String moduleInternalName;
    private String aFormType;
    private String value;
    /**
     * These fields are separate from value: setting value leaves oldValue, textValue,
     * aDisplayValue and dateOldValue untouched, so each one has to be set on its own.
     */
    private String oldValue;
    private String textValue;
    private String aDisplayValue;
    private String dateOldValue;
    private String minValue;
    private String maxValue;
    /**
     * Length and bounds are text, so a caller that compares them as numbers has to parse them
     * first.
     */
    private String length;
    private String require;
    private String formAuditing;
    private String fieldAuditing;
    private String isSubgrid;
    /**
     * The int and booleans default to 0 and false, so an object built without calling their
     * setters reports tab 0, no task and no action-builder rules.
     */
    private int tab;
    private boolean task;
    private boolean actionBilder;
    private String actionBilderFieldName;
    private ArrayList<ActionBuilderSaveValue> actionBilderSaveValue;

    /** The callers that hand a value over as an Object pass Strings. */
    public void setValue(Object value) {
        this.value = (String) value;
    }

    public String getInternalName() {
        return internalName;
    }

    public void setInternalName(String value) {
        this.internalName = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String value) {
        this.fieldName = value;
    }

    public String getFieldID() {
        return fieldID;
    }

    public void setFieldID(String value) {
        this.fieldID = value;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String value) {
        this.fieldType = value;
    }

    public String getFieldFormat() {
        return fieldFormat;
    }

    public void setFieldFormat(String value) {
        this.fieldFormat = value;
    }

    public String getModuleInternalName() {
        return moduleInternalName;
    }

    public void setModuleInternalName(String value) {
        this.moduleInternalName = value;
    }

    public String getAFormType() {
        return aFormType;
    }

    public void setAFormType(String value) {
        this.aFormType = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String value) {
        this.oldValue = value;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String value) {
        this.textValue = value;
    }

    public String getADisplayValue() {
        return aDisplayValue;
    }

    public void setADisplayValue(String value) {
        this.aDisplayValue = value;
    }

    public String getDateOldValue() {
        return dateOldValue;
    }

    public void setDateOldValue(String value) {
        this.dateOldValue = value;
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

    public String getLength() {
        return length;
    }

    public void setLength(String value) {
        this.length = value;
    }

    public String getRequire() {
        return require;
    }

    public void setRequire(String value) {
        this.require = value;
    }

    /**
     * Returns the String field, not a boolean, despite the is prefix, and gives the same result as
     * getRequire.
     */
    public String isRequire() {
        return require;
    }

    public String getFormAuditing() {
        return formAuditing;
    }

    public void setFormAuditing(String value) {
        this.formAuditing = value;
    }

    /**
     * Returns the same String as getFormAuditing.
     */
    public String isFormAuditing() {
        return formAuditing;
    }

    public String getFieldAuditing() {
        return fieldAuditing;
    }

    public void setFieldAuditing(String value) {
        this.fieldAuditing = value;
    }

    public String getIsSubgrid() {
        return isSubgrid;
    }

    public void setIsSubgrid(String value) {
        this.isSubgrid = value;
    }

    public int getTab() {
        return tab;
    }

    public void setTab(int value) {
        this.tab = value;
    }

    public boolean getTask() {
        return task;
    }

    public void setTask(boolean value) {
        this.task = value;
    }

    public boolean isTask() {
        return task;
    }

    public boolean getActionBilder() {
        return actionBilder;
    }

    public void setActionBilder(boolean value) {
        this.actionBilder = value;
    }

    public boolean isActionBilder() {
        return actionBilder;
    }

    public String getActionBilderFieldName() {
        return actionBilderFieldName;
    }

    public void setActionBilderFieldName(String value) {
        this.actionBilderFieldName = value;
    }

    public ArrayList<ActionBuilderSaveValue> getActionBilderSaveValue() {
        return actionBilderSaveValue;
    }

    /**
     * Stores the list as given, without copying it, so later changes made by the caller show
     * through this object. Java serialization of this object also writes each element of the list,
     * so each element has to be Serializable.
     */
    public void setActionBilderSaveValue(ArrayList<ActionBuilderSaveValue> value) {
        this.actionBilderSaveValue = value;
    }
}
