/*
 * Serializable response with a status code, a message and a Data payload, each returned by
 * reference without copies or checks.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * Answer of ListAllOfflineStructureForMobileApp.
 */
public class TKStructureData implements Serializable {
    public Integer statusCode;
    public String message;
    /**
     * The field shares its name with its type. Inside this class a bare Data in an expression
     * means the field, so the type's static members need a qualified name.
     */
    public Data Data;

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

    public Data getData() {
        return Data;
    }

    public void setData(Data value) {
        this.Data = value;
    }
}
