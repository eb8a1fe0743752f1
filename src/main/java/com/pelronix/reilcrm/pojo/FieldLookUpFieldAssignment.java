package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class FieldLookUpFieldAssignment implements Serializable {
    public String ModuleFieldID;
    public String AssignToFieldID;

    public String getModuleFieldID() {
        return ModuleFieldID;
    }

    public void setModuleFieldID(String value) {
        this.ModuleFieldID = value;
    }

    public String getAssignToFieldID() {
        return AssignToFieldID;
    }

    public void setAssignToFieldID(String value) {
        this.AssignToFieldID = value;
    }
}
