/*
 * Pairs a notification id with its read flag, both strings with plain accessors.
 */
package com.pelronix.reilcrm.pojo.notification;

import java.io.Serializable;

/**
 * A notification the user read, posted by the sync.
 */
public class NotificationRead implements Serializable {
    public String NotificationID;
    /**
     * Text rather than a boolean; this class puts no limit on which values it holds.
     */
    public String IsRead;

    public String getNotificationID() {
        return NotificationID;
    }

    public void setNotificationID(String value) {
        this.NotificationID = value;
    }

    public String getIsRead() {
        return IsRead;
    }

    public void setIsRead(String value) {
        this.IsRead = value;
    }
}
