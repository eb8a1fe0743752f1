/*
 * Serializable response holding a status code and a server date-time carried as an unparsed
 * string. Callers must parse the string themselves and handle a null statusCode before unboxing
 * it.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * Answer of GetServerGMTDateTime.
 */
public class TKGMTDateTime implements Serializable {
    public Integer statusCode;
    public String GMTDateTime;

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer value) {
        this.statusCode = value;
    }

    public String getGMTDateTime() {
        return GMTDateTime;
    }

    public void setGMTDateTime(String value) {
        this.GMTDateTime = value;
    }
}
