/*
 * Holds one checklist entry record as plain text: the ids tying it to a checklist, module and
 * record, a KPI total, audit stamps for creation, change, deletion, completion and note
 * acceptance, and several flag values. Each public field has a getter and setter that read or
 * assign it directly, with no checks, conversion or copying, so every value starts null and any
 * string, including null, is accepted.
 */
package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so Java derives one from the class shape;
 * adding, removing or retyping a field changes it, and instances serialized before the change then
 * fail to read back. equals and hashCode come from Object, so two entries with the same
 * ChecklistEntryID are still two distinct keys in a set or map.
 */
public class ChecklistEntry implements Serializable {
    public String ChecklistEntryID;
    public String ChecklistID;
    public String ModuleID;
    public String RecordID;
    /**
     * The total is text, so String comparison orders it lexically: "10".compareTo("9") is
     * negative, so parse it before comparing or summing.
     */
    public String ChecklistKPITotal;
    /**
     * This flag, like IsCompleted, IsNotesAccepted and IsLocal, is a String rather than a boolean,
     * so nothing here limits it to two values; callers must match the exact text the filling code
     * writes.
     */
    public String IsDeleted;
    /**
     * The time stamps are kept unparsed, and this class enforces no format or time zone on them.
     */
    public String CreatedOn;
    public String CreatedBy;
    public String ModifiedOn;
    public String ModifiedBy;
    public String DeletedOn;
    public String DeletedBy;
    public String IsCompleted;
    public String CompletedBy;
    public String CompletedOn;
    public String IsNotesAccepted;
    public String NotesAcceptedBy;
    public String NotesAcceptedOn;
    public String IsLocal;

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

    public String getModuleID() {
        return ModuleID;
    }

    public void setModuleID(String value) {
        this.ModuleID = value;
    }

    public String getRecordID() {
        return RecordID;
    }

    public void setRecordID(String value) {
        this.RecordID = value;
    }

    public String getChecklistKPITotal() {
        return ChecklistKPITotal;
    }

    public void setChecklistKPITotal(String value) {
        this.ChecklistKPITotal = value;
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

    public String getIsCompleted() {
        return IsCompleted;
    }

    public void setIsCompleted(String value) {
        this.IsCompleted = value;
    }

    public String getCompletedBy() {
        return CompletedBy;
    }

    public void setCompletedBy(String value) {
        this.CompletedBy = value;
    }

    public String getCompletedOn() {
        return CompletedOn;
    }

    public void setCompletedOn(String value) {
        this.CompletedOn = value;
    }

    public String getIsNotesAccepted() {
        return IsNotesAccepted;
    }

    public void setIsNotesAccepted(String value) {
        this.IsNotesAccepted = value;
    }

    public String getNotesAcceptedBy() {
        return NotesAcceptedBy;
    }

    public void setNotesAcceptedBy(String value) {
        this.NotesAcceptedBy = value;
    }

    public String getNotesAcceptedOn() {
        return NotesAcceptedOn;
    }

    public void setNotesAcceptedOn(String value) {
        this.NotesAcceptedOn = value;
    }

    public String getIsLocal() {
        return IsLocal;
    }

    public void setIsLocal(String value) {
        this.IsLocal = value;
    }
}
