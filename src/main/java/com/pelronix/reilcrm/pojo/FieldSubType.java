package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class FieldSubType implements Serializable {
    public String InternalName;

    public String getInternalName() {
        return InternalName;
    }

    public void setInternalName(String value) {
        this.InternalName = value;
    }
}
