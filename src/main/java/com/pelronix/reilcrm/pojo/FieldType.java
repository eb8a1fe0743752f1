package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class FieldType implements Serializable {
    public String InternalName;

    public String getInternalName() {
        return InternalName;
    }

    public void setInternalName(String value) {
        this.InternalName = value;
    }
}
