/*
 * Holds one notification row as twelve public string fields with getters and setters: ids for the
 * notification, its type, module, record and icon, its title and texts, a user's full name, the
 * read flag, the creation time and the header flag. Two accessor pairs, IsHeader and SetHeader,
 * read and write the same IsHeader field, so either property name reaches one value.
 */
package com.pelronix.reilcrm.pojo.notification;

import java.io.Serializable;

/**
 * A notification of the signed-in user. IsHeader ("1" today, "2" earlier) marks the title rows the list
 * inserts; callers write and read it as isHeader and as setHeader.
 */
public class PushNotification implements Serializable {
    public String NotificationID;
    public String NotificationTypeID;
    public String NotificationTitle;
    public String NotificationText;
    public String ActualComments;
    public String ModuleID;
    public String RecordID;
    public String IconID;
    public String UserFullName;
    public String IsRead;
    /**
     * Starts as an empty string instead of null, so getCreatedOn returns non-null text until a
     * caller sets null.
     */
    public String CreatedOn = "";
    /**
     * Null until set; a plain row and a header row differ only by the value written here.
     */
    public String IsHeader;

    public String getNotificationID() {
        return NotificationID;
    }

    public void setNotificationID(String value) {
        this.NotificationID = value;
    }

    public String getNotificationTypeID() {
        return NotificationTypeID;
    }

    public void setNotificationTypeID(String value) {
        this.NotificationTypeID = value;
    }

    public String getNotificationTitle() {
        return NotificationTitle;
    }

    public void setNotificationTitle(String value) {
        this.NotificationTitle = value;
    }

    public String getNotificationText() {
        return NotificationText;
    }

    public void setNotificationText(String value) {
        this.NotificationText = value;
    }

    public String getActualComments() {
        return ActualComments;
    }

    public void setActualComments(String value) {
        this.ActualComments = value;
    }

    public String getModuleID() {
        return ModuleID;
    }

    public void setModuleID(String value) {
        this.ModuleID = value;
    }

    public String getRecordID() {
        return RecordID;
    }

    public void setRecordID(String value) {
        this.RecordID = value;
    }

    public String getIconID() {
        return IconID;
    }

    public void setIconID(String value) {
        this.IconID = value;
    }

    public String getUserFullName() {
        return UserFullName;
    }

    public void setUserFullName(String value) {
        this.UserFullName = value;
    }

    public String getIsRead() {
        return IsRead;
    }

    public void setIsRead(String value) {
        this.IsRead = value;
    }

    public String getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(String value) {
        this.CreatedOn = value;
    }

    public String getIsHeader() {
        return IsHeader;
    }

    public void setIsHeader(String value) {
        this.IsHeader = value;
    }

    /**
     * Alias of getIsHeader: the bean property named setHeader maps onto IsHeader, so code using
     * either name sees the same value.
     */
    public String getSetHeader() {
        return IsHeader;
    }

    /**
     * Writes IsHeader, so a value set here is what getIsHeader returns.
     */
    public void setSetHeader(String value) {
        this.IsHeader = value;
    }
}
