/*
 * Names one field sub type by InternalName and ties it to its parent type through FieldTypeID. All
 * members are public Strings with pass-through accessors.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class FieldSubType implements Serializable {
    public String FieldSubTypeID;
    /**
     * Holds just the parent type's id, not a FieldType object.
     */
    public String FieldTypeID;
    public String InternalName;

    public String getFieldSubTypeID() {
        return FieldSubTypeID;
    }

    public void setFieldSubTypeID(String value) {
        this.FieldSubTypeID = value;
    }

    public String getFieldTypeID() {
        return FieldTypeID;
    }

    public void setFieldTypeID(String value) {
        this.FieldTypeID = value;
    }

    public String getInternalName() {
        return InternalName;
    }

    public void setInternalName(String value) {
        this.InternalName = value;
    }
}
