/*
 * Wraps a status code and one nested Device that holds a UDID string. Both outer fields are public
 * and may be null, since statusCode is a boxed Integer.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * Answer of PostAppUserDeviceDetails: the UDID the server gives this device.
 */
public class DeviceDetails implements Serializable {
    public Integer statusCode;
    public Device Data;

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer value) {
        this.statusCode = value;
    }

    public Device getData() {
        return Data;
    }

    public void setData(Device value) {
        this.Data = value;
    }

    /**
     * Static and Serializable, so a DeviceDetails with Data set can be serialized along with it.
     */
    public static class Device implements Serializable {
        public String UDID;

        public String getUDID() {
            return UDID;
        }

        public void setUDID(String value) {
            this.UDID = value;
        }
    }
}
