/*
 * Three nested serializable holders model a response. The outer object carries a status code and
 * an Icons wrapper, the wrapper carries a list, and each list element pairs an icon ID with an
 * icon URL string. Nothing is copied or checked, so any level can be null, and callers must test
 * each step before reading deeper.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of ListAllModuleIconsForMobileApp.
 */
public class ModuleIconsforApp implements Serializable {
    /**
     * Boxed Integer, so it reads as null when unset; unboxing it to int then throws
     * NullPointerException.
     */
    public Integer statusCode;
    public Icons Data;

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer value) {
        this.statusCode = value;
    }

    public Icons getData() {
        return Data;
    }

    public void setData(Icons value) {
        this.Data = value;
    }

    public static class Icons implements Serializable {
        public List<ModuleIcon> ModuleIcons;

        public List<ModuleIcon> getModuleIcons() {
            return ModuleIcons;
        }

        public void setModuleIcons(List<ModuleIcon> value) {
            this.ModuleIcons = value;
        }
    }

    public static class ModuleIcon implements Serializable {
        public String IconID;
        public String ModuleIconURL;

        public String getIconID() {
            return IconID;
        }

        public void setIconID(String value) {
            this.IconID = value;
        }

        public String getModuleIconURL() {
            return ModuleIconURL;
        }

        public void setModuleIconURL(String value) {
            this.ModuleIconURL = value;
        }
    }
}
