/*
 * Records one assignment row, keyed by FieldLookUpFieldAssignmentID, that ties a field to a module
 * field and to a target field through three String ids. The members are public, and the accessors
 * only read or assign them.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class FieldLookUpFieldAssignment implements Serializable {
    public String FieldLookUpFieldAssignmentID;
    public String FieldID;
    public String ModuleFieldID;
    /**
     * Only an id is kept, not a Field object, so resolving it needs a separate lookup.
     */
    public String AssignToFieldID;

    public String getFieldLookUpFieldAssignmentID() {
        return FieldLookUpFieldAssignmentID;
    }

    public void setFieldLookUpFieldAssignmentID(String value) {
        this.FieldLookUpFieldAssignmentID = value;
    }

    public String getFieldID() {
        return FieldID;
    }

    public void setFieldID(String value) {
        this.FieldID = value;
    }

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
