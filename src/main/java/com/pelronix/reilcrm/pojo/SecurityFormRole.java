package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class SecurityFormRole implements Serializable {
    public String IsInsertable;
    public String IsEditable;
    public String IsDeletable;

    public String getIsInsertable() {
        return IsInsertable;
    }

    public void setIsInsertable(String value) {
        this.IsInsertable = value;
    }

    public String getIsEditable() {
        return IsEditable;
    }

    public void setIsEditable(String value) {
        this.IsEditable = value;
    }

    public String getIsDeletable() {
        return IsDeletable;
    }

    public void setIsDeletable(String value) {
        this.IsDeletable = value;
    }
}
