package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * Answer of the calls that post local records to the server.
 */
public class TKPostDataResponse implements Serializable {
    public Integer statusCode;
    public String message;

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
}
