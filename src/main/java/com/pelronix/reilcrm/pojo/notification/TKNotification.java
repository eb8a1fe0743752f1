/*
 * Holds one notification poll answer: a status code, the server's time text and the list of
 * PushNotification rows.
 */
package com.pelronix.reilcrm.pojo.notification;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of ListAllNotificationsByUser. ServerGMTTimeForApp is the SyncDate of the next poll.
 */
public class TKNotification implements Serializable {
    public Integer statusCode;
    /**
     * Kept as text exactly as received; nothing here parses it.
     */
    public String ServerGMTTimeForApp;
    public ArrayList<PushNotification> DataList;

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer value) {
        this.statusCode = value;
    }

    public String getServerGMTTimeForApp() {
        return ServerGMTTimeForApp;
    }

    public void setServerGMTTimeForApp(String value) {
        this.ServerGMTTimeForApp = value;
    }

    /**
     * Returns the held list itself, which is null until set.
     */
    public ArrayList<PushNotification> getDataList() {
        return DataList;
    }

    public void setDataList(ArrayList<PushNotification> value) {
        this.DataList = value;
    }
}
