/*
 * Holds one filter row with its module, type, owner ids, and active and deleted flags.
 * FilterCondition rows point back to it through FilterID. All members are public Strings, so
 * filters are read and written either directly or through accessors that add nothing.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * A filter of a view tab (MobileViewTabID), an action-builder rule (TriggerBuilderID) or a lookup field (FieldLookupID).
 */
public class Filter implements Serializable {
    public String FilterID;
    public String ModuleID;
    public String FilterType;
    /**
     * Nothing here checks how many of the three owner ids are set, so callers that look for a
     * filter's owner have to test each one.
     */
    public String MobileViewTabID;
    public String TriggerBuilderID;
    public String FieldLookupID;
    /**
     * IsActive and IsDeleted are separate text flags. A filter can carry both, and any rule that
     * combines them lies with the caller.
     */
    public String IsActive;
    public String IsDeleted;

    public String getFilterID() {
        return FilterID;
    }

    public void setFilterID(String value) {
        this.FilterID = value;
    }

    public String getModuleID() {
        return ModuleID;
    }

    public void setModuleID(String value) {
        this.ModuleID = value;
    }

    public String getFilterType() {
        return FilterType;
    }

    public void setFilterType(String value) {
        this.FilterType = value;
    }

    public String getMobileViewTabID() {
        return MobileViewTabID;
    }

    public void setMobileViewTabID(String value) {
        this.MobileViewTabID = value;
    }

    public String getTriggerBuilderID() {
        return TriggerBuilderID;
    }

    public void setTriggerBuilderID(String value) {
        this.TriggerBuilderID = value;
    }

    public String getFieldLookupID() {
        return FieldLookupID;
    }

    public void setFieldLookupID(String value) {
        this.FieldLookupID = value;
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
