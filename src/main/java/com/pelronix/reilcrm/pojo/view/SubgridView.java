/*
 * Pairs a field id with a module internal name, both public strings with accessors.
 */
package com.pelronix.reilcrm.pojo.view;

import java.io.Serializable;

/**
 * A subgrid field shown in a list view.
 */
public class SubgridView implements Serializable {
    public String FieldID;
    public String ModuleInternalname;

    public String getFieldID() {
        return FieldID;
    }

    public void setFieldID(String value) {
        this.FieldID = value;
    }

    /**
     * Spelt Internalname with a lower-case n, in the field and in both accessors.
     */
    public String getModuleInternalname() {
        return ModuleInternalname;
    }

    public void setModuleInternalname(String value) {
        this.ModuleInternalname = value;
    }
}
