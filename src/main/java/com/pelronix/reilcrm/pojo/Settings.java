/*
 * Serializable name and value pair of a setting row with its own ID. The value stays a string, so
 * a caller needing a number or flag converts it itself.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class Settings implements Serializable {
    public String SettingsID;
    public String FieldName;
    public String FieldValue;

    public String getSettingsID() {
        return SettingsID;
    }

    public void setSettingsID(String value) {
        this.SettingsID = value;
    }

    public String getFieldName() {
        return FieldName;
    }

    public void setFieldName(String value) {
        this.FieldName = value;
    }

    public String getFieldValue() {
        return FieldValue;
    }

    public void setFieldValue(String value) {
        this.FieldValue = value;
    }
}
