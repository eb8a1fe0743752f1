/*
 * Holds one form field's internal name with its value, display value and text value, and a flag
 * for assignment-sourced values. It is Serializable so it can be passed between screens.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * A value read from a form field. forAssignment marks values copied in by a lookup assignment.
 */
public class AddFormValue implements Serializable {
    private String internalName;
    private String value;
    private String displayValue;
    private String textValue;
    /**
     * Defaults to false, so a value counts as not coming from an assignment until
     * setForAssignment(true) is called.
     */
    private boolean forAssignment;

    public String getInternalName() {
        return internalName;
    }

    public void setInternalName(String value) {
        this.internalName = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String value) {
        this.displayValue = value;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String value) {
        this.textValue = value;
    }

    /**
     * getForAssignment and isForAssignment both return the same field.
     */
    public boolean getForAssignment() {
        return forAssignment;
    }

    public void setForAssignment(boolean value) {
        this.forAssignment = value;
    }

    public boolean isForAssignment() {
        return forAssignment;
    }
}
