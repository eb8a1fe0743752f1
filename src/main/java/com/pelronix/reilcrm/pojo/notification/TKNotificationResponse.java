/*
 * Wraps only a status code, boxed so an answer without one leaves it null.
 */
package com.pelronix.reilcrm.pojo.notification;

import java.io.Serializable;

/**
 * Answer of the notification flag calls.
 */
public class TKNotificationResponse implements Serializable {
    public Integer statusCode;

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer value) {
        this.statusCode = value;
    }
}
