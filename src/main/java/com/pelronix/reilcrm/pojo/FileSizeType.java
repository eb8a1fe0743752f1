/*
 * Names a file size unit by id and internal name and carries its ByteValue. That value is a
 * String, which the caller has to parse before any size arithmetic.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class FileSizeType implements Serializable {
    public String FileSizeTypeID;
    public String InternalName;
    /**
     * Kept as text, so a null or non-numeric value only shows up when it is parsed.
     */
    public String ByteValue;

    public String getFileSizeTypeID() {
        return FileSizeTypeID;
    }

    public void setFileSizeTypeID(String value) {
        this.FileSizeTypeID = value;
    }

    public String getInternalName() {
        return InternalName;
    }

    public void setInternalName(String value) {
        this.InternalName = value;
    }

    public String getByteValue() {
        return ByteValue;
    }

    public void setByteValue(String value) {
        this.ByteValue = value;
    }
}
