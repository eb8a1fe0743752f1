/*
 * Maps a field type id to its internal name, both held as public Strings with plain getters and
 * setters. FieldSubType refers back to it through FieldTypeID.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class FieldType implements Serializable {
    public String FieldTypeID;
    public String InternalName;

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
