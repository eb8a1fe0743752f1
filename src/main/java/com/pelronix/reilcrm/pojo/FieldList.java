/*
 * Links a field, by FieldID, to a list, by ListID, under its own FieldListID. All three are public
 * Strings with plain accessors and no checks.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * The List (choices) of a FixedList field.
 */
public class FieldList implements Serializable {
    public String FieldListID;
    public String FieldID;
    public String ListID;

    public String getFieldListID() {
        return FieldListID;
    }

    public void setFieldListID(String value) {
        this.FieldListID = value;
    }

    public String getFieldID() {
        return FieldID;
    }

    public void setFieldID(String value) {
        this.FieldID = value;
    }

    public String getListID() {
        return ListID;
    }

    public void setListID(String value) {
        this.ListID = value;
    }
}
