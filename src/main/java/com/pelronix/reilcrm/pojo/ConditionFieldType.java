/*
 * Wraps a single condition field type id, stored as a String, in a public field with a plain
 * getter and setter.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class ConditionFieldType implements Serializable {
    public String ConditionFieldTypeID;

    public String getConditionFieldTypeID() {
        return ConditionFieldTypeID;
    }

    public void setConditionFieldTypeID(String value) {
        this.ConditionFieldTypeID = value;
    }
}
