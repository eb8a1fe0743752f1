/*
 * Pairs a condition id with its internal name. The fields are public, so code can set them
 * directly as well as through the setters, which only assign.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class Condition implements Serializable {
    public String ConditionID;
    public String InternalName;

    public String getConditionID() {
        return ConditionID;
    }

    public void setConditionID(String value) {
        this.ConditionID = value;
    }

    public String getInternalName() {
        return InternalName;
    }

    public void setInternalName(String value) {
        this.InternalName = value;
    }
}
