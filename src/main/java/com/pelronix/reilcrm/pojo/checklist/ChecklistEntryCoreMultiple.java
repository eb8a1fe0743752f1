/*
 * Holds one value row tied by ChecklistEntryCoreID to a core value record, with a soft-delete
 * flag, creation and change stamps, and a local flag. Each public field has a plain getter and
 * setter, so values start null and are stored exactly as passed.
 */
package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

/**
 * Serializable through the derived serialVersionUID, so any change to the fields makes earlier
 * serialized copies unreadable.
 */
public class ChecklistEntryCoreMultiple implements Serializable {
    public String ChecklistEntryCoreMultipleID;
    /**
     * Only the id is held, not an object reference, so the linked record has to be found by
     * matching this value.
     */
    public String ChecklistEntryCoreID;
    /**
     * Held as text whatever the kind of value, so callers convert it themselves.
     */
    public String CoreValue;
    public String IsDeleted;
    public String CreatedOn;
    public String CreatedBy;
    public String ModifiedOn;
    public String ModifiedBy;
    public String IsLocal;

    public String getChecklistEntryCoreMultipleID() {
        return ChecklistEntryCoreMultipleID;
    }

    public void setChecklistEntryCoreMultipleID(String value) {
        this.ChecklistEntryCoreMultipleID = value;
    }

    public String getChecklistEntryCoreID() {
        return ChecklistEntryCoreID;
    }

    public void setChecklistEntryCoreID(String value) {
        this.ChecklistEntryCoreID = value;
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

    public String getIsLocal() {
        return IsLocal;
    }

    public void setIsLocal(String value) {
        this.IsLocal = value;
    }
}
