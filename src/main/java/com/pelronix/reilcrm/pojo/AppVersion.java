/*
 * Wraps the version-check answer as a status code and one AppVersionUpdates record. Both can be
 * null, and statusCode is a boxed Integer, so check it before unboxing.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * Answer of GetMobileAppVersionUpdates.
 */
public class AppVersion implements Serializable {
    public Integer statusCode;
    public AppVersionUpdates AppVersionUpdates;

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer value) {
        this.statusCode = value;
    }

    public AppVersionUpdates getAppVersionUpdates() {
        return AppVersionUpdates;
    }

    public void setAppVersionUpdates(AppVersionUpdates value) {
        this.AppVersionUpdates = value;
    }
}
