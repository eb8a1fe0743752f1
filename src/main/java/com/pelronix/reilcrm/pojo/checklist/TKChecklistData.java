/*
 * Holds one server answer as a boxed status code, a text message and a ChecklistData payload, each
 * reachable directly or through getters and setters.
 */
package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

/**
 * Answer of ListAllOfflineChecklistDataFromServer.
 */
public class TKChecklistData implements Serializable {
    public Integer statusCode;
    public String message;
    /**
     * Stays null until set, so readers must check it before using the payload.
     */
    public ChecklistData Data;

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

    public ChecklistData getData() {
        return Data;
    }

    public void setData(ChecklistData value) {
        this.Data = value;
    }
}
