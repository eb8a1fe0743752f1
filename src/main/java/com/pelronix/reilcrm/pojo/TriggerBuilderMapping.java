/*
 * Serializable holder of a single mapping ID string, exposed as a public field and through
 * accessors.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class TriggerBuilderMapping implements Serializable {
    public String TriggerBuilderMappingID;

    public String getTriggerBuilderMappingID() {
        return TriggerBuilderMappingID;
    }

    public void setTriggerBuilderMappingID(String value) {
        this.TriggerBuilderMappingID = value;
    }
}
