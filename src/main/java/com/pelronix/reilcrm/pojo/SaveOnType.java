/*
 * Serializable record of one save-on type: an ID, a display name, an internal name and two status
 * flags. All are held as strings, with public fields and pass-through accessors.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class SaveOnType implements Serializable {
    public String SaveOnTypeID;
    public String SaveOnTypeName;
    public String InternalName;
    /**
     * IsActive and IsDeleted are strings, not booleans; this class neither parses nor checks them,
     * so each caller decides what counts as set.
     */
    public String IsActive;
    public String IsDeleted;

    public String getSaveOnTypeID() {
        return SaveOnTypeID;
    }

    public void setSaveOnTypeID(String value) {
        this.SaveOnTypeID = value;
    }

    public String getSaveOnTypeName() {
        return SaveOnTypeName;
    }

    public void setSaveOnTypeName(String value) {
        this.SaveOnTypeName = value;
    }

    public String getInternalName() {
        return InternalName;
    }

    public void setInternalName(String value) {
        this.InternalName = value;
    }

    public String getIsActive() {
        return IsActive;
    }

    public void setIsActive(String value) {
        this.IsActive = value;
    }

    public String getIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(String value) {
        this.IsDeleted = value;
    }
}
