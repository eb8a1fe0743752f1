package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class SecurityFieldRole implements Serializable {
    public String FieldID;
    public String IsEditable;
    public String IsViewable;

    public String getFieldID() {
        return FieldID;
    }

    public void setFieldID(String value) {
        this.FieldID = value;
    }

    public String getIsEditable() {
        return IsEditable;
    }

    public void setIsEditable(String value) {
        this.IsEditable = value;
    }

    public String getIsViewable() {
        return IsViewable;
    }

    public void setIsViewable(String value) {
        this.IsViewable = value;
    }
}
