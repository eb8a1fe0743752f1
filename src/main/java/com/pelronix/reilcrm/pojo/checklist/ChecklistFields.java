/*
 * Defines one field of a checklist: its id, owning checklist, field type id, label, subtype,
 * mandatory flag and allowed file types and size, all as text with direct getters and setters.
 */
package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

public class ChecklistFields implements Serializable {
    public String ChecklistFieldID;
    public String ChecklistID;
    /**
     * Has the same name as ChecklistFieldType.ChecklistFieldTypeID; the link is by value only and
     * is not checked here.
     */
    public String ChecklistFieldTypeID;
    public String FieldLabelName;
    public String FieldSubTypeID;
    /**
     * A String flag, so callers must compare against the exact text used by the filling code.
     */
    public String IsMandatory;
    /**
     * Held as one unparsed string; any splitting into separate types is left to callers.
     */
    public String AllowedFileTypes;
    /**
     * Text, not a number, so parse it before comparing it against a file size; no unit is stated
     * in this class.
     */
    public String AllowedMaximumSize;

    public String getChecklistFieldID() {
        return ChecklistFieldID;
    }

    public void setChecklistFieldID(String value) {
        this.ChecklistFieldID = value;
    }

    public String getChecklistID() {
        return ChecklistID;
    }

    public void setChecklistID(String value) {
        this.ChecklistID = value;
    }

    public String getChecklistFieldTypeID() {
        return ChecklistFieldTypeID;
    }

    public void setChecklistFieldTypeID(String value) {
        this.ChecklistFieldTypeID = value;
    }

    public String getFieldLabelName() {
        return FieldLabelName;
    }

    public void setFieldLabelName(String value) {
        this.FieldLabelName = value;
    }

    public String getFieldSubTypeID() {
        return FieldSubTypeID;
    }

    public void setFieldSubTypeID(String value) {
        this.FieldSubTypeID = value;
    }

    public String getIsMandatory() {
        return IsMandatory;
    }

    public void setIsMandatory(String value) {
        this.IsMandatory = value;
    }

    public String getAllowedFileTypes() {
        return AllowedFileTypes;
    }

    public void setAllowedFileTypes(String value) {
        this.AllowedFileTypes = value;
    }

    public String getAllowedMaximumSize() {
        return AllowedMaximumSize;
    }

    public void setAllowedMaximumSize(String value) {
        this.AllowedMaximumSize = value;
    }
}
