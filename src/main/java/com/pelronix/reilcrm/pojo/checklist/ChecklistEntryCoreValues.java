/*
 * Holds one stored value for a checklist field within an entry, keyed by checklist, entry and
 * field ids, with a soft-delete flag and creation and change stamps. Unlike most of its sibling
 * classes it has no IsLocal field. Accessors only read or assign the public fields.
 */
package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

/**
 * Identity equality and the derived serialVersionUID apply here, as in the other classes of this
 * package.
 */
public class ChecklistEntryCoreValues implements Serializable {
    public String ChecklistEntryCoreID;
    public String ChecklistID;
    public String ChecklistEntryID;
    /**
     * Has the same name and type as ChecklistFields.ChecklistFieldID; nothing here checks that
     * such a field exists.
     */
    public String ChecklistFieldID;
    /**
     * Every kind of field value is kept as a String; converting to a number or date is up to the
     * caller.
     */
    public String CoreValue;
    public String IsDeleted;
    public String CreatedOn;
    public String CreatedBy;
    public String ModifiedOn;
    public String ModifiedBy;

    public String getChecklistEntryCoreID() {
        return ChecklistEntryCoreID;
    }

    public void setChecklistEntryCoreID(String value) {
        this.ChecklistEntryCoreID = value;
    }

    public String getChecklistID() {
        return ChecklistID;
    }

    public void setChecklistID(String value) {
        this.ChecklistID = value;
    }

    public String getChecklistEntryID() {
        return ChecklistEntryID;
    }

    public void setChecklistEntryID(String value) {
        this.ChecklistEntryID = value;
    }

    public String getChecklistFieldID() {
        return ChecklistFieldID;
    }

    public void setChecklistFieldID(String value) {
        this.ChecklistFieldID = value;
    }

    public String getCoreValue() {
        return CoreValue;
    }

    public void setCoreValue(String value) {
        this.CoreValue = value;
    }

    public String getIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(String value) {
        this.IsDeleted = value;
    }

    public String getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(String value) {
        this.CreatedOn = value;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String value) {
        this.CreatedBy = value;
    }

    public String getModifiedOn() {
        return ModifiedOn;
    }

    public void setModifiedOn(String value) {
        this.ModifiedOn = value;
    }

    public String getModifiedBy() {
        return ModifiedBy;
    }

    public void setModifiedBy(String value) {
        this.ModifiedBy = value;
    }
}
