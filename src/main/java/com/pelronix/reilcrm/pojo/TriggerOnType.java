/*
 * Serializable record of one trigger-on type: an ID, a display name, an internal name and two
 * status flags. All are strings, set and read without checks or copies.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class TriggerOnType implements Serializable {
    public String TriggerOnTypeID;
    public String TriggerOnTypeName;
    public String InternalName;
    /**
     * IsActive and IsDeleted are separate strings, so a row can carry any pairing of the two; the
     * class itself filters nothing.
     */
    public String IsActive;
    public String IsDeleted;

    public String getTriggerOnTypeID() {
        return TriggerOnTypeID;
    }

    public void setTriggerOnTypeID(String value) {
        this.TriggerOnTypeID = value;
    }

    public String getTriggerOnTypeName() {
        return TriggerOnTypeName;
    }

    public void setTriggerOnTypeName(String value) {
        this.TriggerOnTypeName = value;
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
