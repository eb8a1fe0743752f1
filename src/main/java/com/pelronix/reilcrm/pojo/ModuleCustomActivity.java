/*
 * Serializable holder of a single string ID, reachable both as a public field and through a plain
 * getter and setter pair.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class ModuleCustomActivity implements Serializable {
    public String ModuleCustomActivityID;

    public String getModuleCustomActivityID() {
        return ModuleCustomActivityID;
    }

    public void setModuleCustomActivityID(String value) {
        this.ModuleCustomActivityID = value;
    }
}
