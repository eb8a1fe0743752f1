/*
 * Holds one comment on a checklist entry: its own id, the entry and checklist ids it points to,
 * the comment text, a soft-delete flag, audit stamps and a local flag. Getters and setters read
 * and assign the public fields directly without validation, so all values start null.
 */
package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

/**
 * Relies on the derived serialVersionUID, so changing the field list breaks reading objects
 * serialized earlier; equality is object identity, inherited from Object.
 */
public class ChecklistEntryComments implements Serializable {
    public String ChecklistEntryCommentsID;
    public String ChecklistEntryID;
    public String ChecklistID;
    /**
     * Stored as given, including null or empty text; no length limit is applied here.
     */
    public String Comments;
    public String IsDeleted;
    public String CreatedBy;
    public String CreatedOn;
    public String ModifiedOn;
    public String ModifiedBy;
    public String DeletedOn;
    public String DeletedBy;
    /**
     * Kept as a String like the other flags, so its allowed values are set by whatever code fills
     * it, not by this class.
     */
    public String IsLocal;

    public String getChecklistEntryCommentsID() {
        return ChecklistEntryCommentsID;
    }

    public void setChecklistEntryCommentsID(String value) {
        this.ChecklistEntryCommentsID = value;
    }

    public String getChecklistEntryID() {
        return ChecklistEntryID;
    }

    public void setChecklistEntryID(String value) {
        this.ChecklistEntryID = value;
    }

    public String getChecklistID() {
        return ChecklistID;
    }

    public void setChecklistID(String value) {
        this.ChecklistID = value;
    }

    public String getComments() {
        return Comments;
    }

    public void setComments(String value) {
        this.Comments = value;
    }

    public String getIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(String value) {
        this.IsDeleted = value;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String value) {
        this.CreatedBy = value;
    }

    public String getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(String value) {
        this.CreatedOn = value;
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

    public String getDeletedOn() {
        return DeletedOn;
    }

    public void setDeletedOn(String value) {
        this.DeletedOn = value;
    }

    public String getDeletedBy() {
        return DeletedBy;
    }

    public void setDeletedBy(String value) {
        this.DeletedBy = value;
    }

    public String getIsLocal() {
        return IsLocal;
    }

    public void setIsLocal(String value) {
        this.IsLocal = value;
    }
}
