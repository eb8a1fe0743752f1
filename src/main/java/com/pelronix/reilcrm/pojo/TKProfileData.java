/*
 * Serializable response wrapping a status code, a message and a Users record in Data. Each part
 * may be null when absent, and getData returns the same Users instance, so changes made to it show
 * through this response.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * Answer of the profile calls: the signed-in user.
 */
public class TKProfileData implements Serializable {
    public Integer statusCode;
    public String message;
    public Users Data;

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer value) {
        this.statusCode = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    public Users getData() {
        return Data;
    }

    public void setData(Users value) {
        this.Data = value;
    }
}
