package com.pelronix.reilcrm.pojo.notification;

import java.io.Serializable;

/**
 * A notification the user removed from the list, posted by the sync.
 */
public class NotificationArchived implements Serializable {
    public String NotificationID;
    public String IsArchived;

    public String getNotificationID() {
        return NotificationID;
    }

    public void setNotificationID(String value) {
        this.NotificationID = value;
    }

    public String getIsArchived() {
        return IsArchived;
    }

    public void setIsArchived(String value) {
        this.IsArchived = value;
    }
}
