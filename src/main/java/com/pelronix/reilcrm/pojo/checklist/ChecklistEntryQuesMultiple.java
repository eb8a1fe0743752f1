/*
 * Holds one selected list value for a question answer, linked by ChecklistEntryQuesID, with a
 * soft-delete flag, a local flag and creation and change stamps. Accessors read or assign the
 * public fields directly, so values start null.
 */
package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

public class ChecklistEntryQuesMultiple implements Serializable {
    public String ChecklistEntryQuesMultipleID;
    /**
     * One answer can have several rows of this class; nothing here stops two rows with the same
     * ListValueID for one answer.
     */
    public String ChecklistEntryQuesID;
    /**
     * An id only, kept as text; the list item it names has to be looked up elsewhere.
     */
    public String ListValueID;
    public String IsLocal;
    public String IsDeleted;
    public String CreatedOn;
    public String CreatedBy;
    public String ModifiedOn;
    public String ModifiedBy;

    public String getChecklistEntryQuesMultipleID() {
        return ChecklistEntryQuesMultipleID;
    }

    public void setChecklistEntryQuesMultipleID(String value) {
        this.ChecklistEntryQuesMultipleID = value;
    }

    public String getChecklistEntryQuesID() {
        return ChecklistEntryQuesID;
    }

    public void setChecklistEntryQuesID(String value) {
        this.ChecklistEntryQuesID = value;
    }

    public String getListValueID() {
        return ListValueID;
    }

    public void setListValueID(String value) {
        this.ListValueID = value;
    }

    public String getIsLocal() {
        return IsLocal;
    }

    public void setIsLocal(String value) {
        this.IsLocal = value;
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
