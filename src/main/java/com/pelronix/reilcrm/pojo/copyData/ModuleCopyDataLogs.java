/*
 * Carries one log entry as eight public string fields: its own id, the source module and record,
 * the mobile form and filter behind it, the target module, and who created it and when. Each
 * getter and setter reads or writes its field directly with no checks, so null or empty values
 * pass through unchanged.
 */
package com.pelronix.reilcrm.pojo.copyData;

import java.io.Serializable;

/**
 * A record saved under a CopyData rule, to be copied by the server into module CopyToModuleID.
 */
public class ModuleCopyDataLogs implements Serializable {
    public String ModuleCopyDataLogsID;
    public String ModuleID;
    public String RecordID;
    public String MobileFormID;
    public String FilterID;
    public String CopyToModuleID;
    /**
     * Creation time is plain text; nothing here parses or checks its format, so any string set is
     * returned as given.
     */
    public String CreatedOn;
    public String CreatedBy;

    public String getModuleCopyDataLogsID() {
        return ModuleCopyDataLogsID;
    }

    public void setModuleCopyDataLogsID(String value) {
        this.ModuleCopyDataLogsID = value;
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

    public String getMobileFormID() {
        return MobileFormID;
    }

    public void setMobileFormID(String value) {
        this.MobileFormID = value;
    }

    public String getFilterID() {
        return FilterID;
    }

    public void setFilterID(String value) {
        this.FilterID = value;
    }

    public String getCopyToModuleID() {
        return CopyToModuleID;
    }

    public void setCopyToModuleID(String value) {
        this.CopyToModuleID = value;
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
}
