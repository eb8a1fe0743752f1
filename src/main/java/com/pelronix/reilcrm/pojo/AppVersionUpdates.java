/*
 * Carries the details of one app version as public String fields with matching getters and
 * setters. Every field is a String, flags and dates included, so yes/no values and dates arrive as
 * text and any parsing or comparison falls to the caller.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * Every field starts null, because there is no constructor, and nothing here checks one field
 * against another.
 */
public class AppVersionUpdates implements Serializable {
    public String AppID;
    public String AppName;
    public String OSType;
    /**
     * Both version fields are text, so a numeric comparison needs a parse first; compared as
     * strings, "10" orders before "9".
     */
    public String AppVersion;
    public String AppVersionCode;
    public String Comments;
    /**
     * IsAlertRequired, IsForceUpdate, IsLatest and IsPublished are flags held as text, and their
     * true and false spellings are not fixed here.
     */
    public String IsAlertRequired;
    public String IsForceUpdate;
    public String IsLatest;
    public String IsPublished;
    /**
     * PublishedDate and CreatedOn are raw strings in whatever format the sender used, and no
     * parsing happens here.
     */
    public String PublishedDate;
    /**
     * The download address is stored as plain text, with no URL check.
     */
    public String AppDownloadURL;
    public String AppLocalVersion;
    public String CreatedOn;

    public String getAppID() {
        return AppID;
    }

    public void setAppID(String value) {
        this.AppID = value;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String value) {
        this.AppName = value;
    }

    public String getOSType() {
        return OSType;
    }

    public void setOSType(String value) {
        this.OSType = value;
    }

    public String getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(String value) {
        this.AppVersion = value;
    }

    public String getAppVersionCode() {
        return AppVersionCode;
    }

    public void setAppVersionCode(String value) {
        this.AppVersionCode = value;
    }

    public String getComments() {
        return Comments;
    }

    public void setComments(String value) {
        this.Comments = value;
    }

    public String getIsAlertRequired() {
        return IsAlertRequired;
    }

    public void setIsAlertRequired(String value) {
        this.IsAlertRequired = value;
    }

    public String getIsForceUpdate() {
        return IsForceUpdate;
    }

    public void setIsForceUpdate(String value) {
        this.IsForceUpdate = value;
    }

    public String getIsLatest() {
        return IsLatest;
    }

    public void setIsLatest(String value) {
        this.IsLatest = value;
    }

    public String getIsPublished() {
        return IsPublished;
    }

    public void setIsPublished(String value) {
        this.IsPublished = value;
    }

    public String getPublishedDate() {
        return PublishedDate;
    }

    public void setPublishedDate(String value) {
        this.PublishedDate = value;
    }

    public String getAppDownloadURL() {
        return AppDownloadURL;
    }

    public void setAppDownloadURL(String value) {
        this.AppDownloadURL = value;
    }

    public String getAppLocalVersion() {
        return AppLocalVersion;
    }

    public void setAppLocalVersion(String value) {
        this.AppLocalVersion = value;
    }

    /**
     * Like every other accessor here, this pair does no conversion or validation.
     */
    public String getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(String value) {
        this.CreatedOn = value;
    }
}
