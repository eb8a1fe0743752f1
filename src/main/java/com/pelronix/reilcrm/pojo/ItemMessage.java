/*
 * Maps one message record to and from JSON with Gson and keeps two client-side download fields
 * next to the server fields. Gson matches the unannotated fields by their exact, case-sensitive
 * names. The two annotated fields map keys whose case differs from the field names. Each getter
 * and setter just reads or writes its field.
 */
package com.pelronix.reilcrm.pojo;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A message of a record's IM wall (table IMWall). The id and name keep the server keys "IMWallID" and
 * "IMWallName". DownloadID (0 when none) and IsDownload belong to the chat list's attachment download.
 */
public class ItemMessage implements Serializable {
    /**
     * Gson compares key and field names case-sensitively, so without this annotation the key
     * "IMWallID" would not match the field iMWallID and the id would stay null after parsing. The
     * annotation also makes Gson write the key back as "IMWallID".
     */
    @SerializedName("IMWallID")
    public String iMWallID;
    /**
     * Same mapping as the id: the key "IMWallName" fills iMWallName and is written back under that
     * name.
     */
    @SerializedName("IMWallName")
    public String iMWallName;
    public String ModuleID;
    public String RecordID;
    public String ModuleInternalName;
    public String ActionType;
    public String FileType;
    public String FileURL;
    public String FileName;
    public String Comments;
    public String IsActive;
    public String IsDeleted;
    public String IsLocal;
    /**
     * The audit fields from CreatedOn to DeletedBy are plain Strings, and this class does no date
     * parsing or formatting, so callers compare or convert them themselves.
     */
    public String CreatedOn;
    public String CreatedBy;
    public String ModifiedOn;
    public String ModifiedBy;
    public String DeletedOn;
    public String DeletedBy;
    /**
     * A primitive int, so a message parsed from JSON that lacks this key reads 0.
     */
    public int DownloadID;
    /**
     * A Boolean object, not a primitive, so it is null until set, including after parsing JSON
     * without this key. Unboxing it in a test such as if (msg.IsDownload) then throws
     * NullPointerException, while Boolean.TRUE.equals(msg.IsDownload) treats null as false.
     */
    public Boolean IsDownload;

    public String getIMWallID() {
        return iMWallID;
    }

    public void setIMWallID(String value) {
        this.iMWallID = value;
    }

    public String getIMWallName() {
        return iMWallName;
    }

    public void setIMWallName(String value) {
        this.iMWallName = value;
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

    public String getModuleInternalName() {
        return ModuleInternalName;
    }

    public void setModuleInternalName(String value) {
        this.ModuleInternalName = value;
    }

    public String getActionType() {
        return ActionType;
    }

    public void setActionType(String value) {
        this.ActionType = value;
    }

    public String getFileType() {
        return FileType;
    }

    public void setFileType(String value) {
        this.FileType = value;
    }

    public String getFileURL() {
        return FileURL;
    }

    public void setFileURL(String value) {
        this.FileURL = value;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String value) {
        this.FileName = value;
    }

    public String getComments() {
        return Comments;
    }

    public void setComments(String value) {
        this.Comments = value;
    }

    public String getIsActive() {
        return IsActive;
    }

    public void setIsActive(String value) {
        this.IsActive = value;
    }

    public String getIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(String value) {
        this.IsDeleted = value;
    }

    public String getIsLocal() {
        return IsLocal;
    }

    public void setIsLocal(String value) {
        this.IsLocal = value;
    }

    public String getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(String value) {
        this.CreatedOn = value;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String value) {
        this.CreatedBy = value;
    }

    public String getModifiedOn() {
        return ModifiedOn;
    }

    public void setModifiedOn(String value) {
        this.ModifiedOn = value;
    }

    public String getModifiedBy() {
        return ModifiedBy;
    }

    public void setModifiedBy(String value) {
        this.ModifiedBy = value;
    }

    public String getDeletedOn() {
        return DeletedOn;
    }

    public void setDeletedOn(String value) {
        this.DeletedOn = value;
    }

    public String getDeletedBy() {
        return DeletedBy;
    }

    public void setDeletedBy(String value) {
        this.DeletedBy = value;
    }

    public int getDownloadID() {
        return DownloadID;
    }

    public void setDownloadID(int value) {
        this.DownloadID = value;
    }

    public Boolean getIsDownload() {
        return IsDownload;
    }

    public void setIsDownload(Boolean value) {
        this.IsDownload = value;
    }
}
