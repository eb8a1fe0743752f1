/*
 * Wraps a single String id in a Serializable object; the field is public and is also reachable
 * through its get/set pair.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class GlobalFileFormat implements Serializable {
    public String GlobalFileFormatID;

    public String getGlobalFileFormatID() {
        return GlobalFileFormatID;
    }

    public void setGlobalFileFormatID(String value) {
        this.GlobalFileFormatID = value;
    }
}
