package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class Settings implements Serializable {
    public String FieldValue;

    public String getFieldValue() {
        return FieldValue;
    }

    public void setFieldValue(String value) {
        this.FieldValue = value;
    }
}
