package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class SecurityViewRole implements Serializable {
    public String ModuleID;
    public String ViewID;
    public String IsViewable;

    public String getModuleID() {
        return ModuleID;
    }

    public void setModuleID(String value) {
        this.ModuleID = value;
    }

    public String getViewID() {
        return ViewID;
    }

    public void setViewID(String value) {
        this.ViewID = value;
    }

    public String getIsViewable() {
        return IsViewable;
    }

    public void setIsViewable(String value) {
        this.IsViewable = value;
    }
}
