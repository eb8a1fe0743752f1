/*
 * Holds one signature on a checklist entry: ids for the signature, entry, checklist and user, the
 * signer's name, an image URL, sign time and type, a soft-delete flag and audit stamps. Text
 * fields are public with direct getters and setters; the drawn image is private and reachable only
 * through its accessors.
 */
package com.pelronix.reilcrm.pojo.checklist;

import android.graphics.Bitmap;
import java.io.Serializable;

/**
 * A signature of a checklist entry. signBitmap is the signature just drawn; it is not sent.
 */
public class ChecklistEntrySignatures implements Serializable {
    public String ChecklistEntrySignID;
    public String ChecklistEntryID;
    public String ChecklistID;
    public String UserID;
    public String SignatureByName;
    /**
     * A text value only; this class does not fetch or check the URL.
     */
    public String SignatureImageURL;
    /**
     * Kept unparsed like the audit stamps, with no format enforced.
     */
    public String SignedOn;
    public String SignTypeId;
    public String IsDeleted;
    public String CreatedOn;
    public String CreatedBy;
    public String ModifiedOn;
    public String ModifiedBy;
    /**
     * transient keeps it out of Java serialization, so a deserialized copy has null here. Bitmap
     * does not implement Serializable, so without transient, writing an object that has a bitmap
     * set would throw NotSerializableException.
     */
    private transient Bitmap signBitmap;

    public String getChecklistEntrySignID() {
        return ChecklistEntrySignID;
    }

    public void setChecklistEntrySignID(String value) {
        this.ChecklistEntrySignID = value;
    }

    public String getChecklistEntryID() {
        return ChecklistEntryID;
    }

    public void setChecklistEntryID(String value) {
        this.ChecklistEntryID = value;
    }

    public String getChecklistID() {
        return ChecklistID;
    }

    public void setChecklistID(String value) {
        this.ChecklistID = value;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String value) {
        this.UserID = value;
    }

    public String getSignatureByName() {
        return SignatureByName;
    }

    public void setSignatureByName(String value) {
        this.SignatureByName = value;
    }

    public String getSignatureImageURL() {
        return SignatureImageURL;
    }

    public void setSignatureImageURL(String value) {
        this.SignatureImageURL = value;
    }

    public String getSignedOn() {
        return SignedOn;
    }

    public void setSignedOn(String value) {
        this.SignedOn = value;
    }

    public String getSignTypeId() {
        return SignTypeId;
    }

    public void setSignTypeId(String value) {
        this.SignTypeId = value;
    }

    public String getIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(String value) {
        this.IsDeleted = value;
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

    /**
     * Returns null until a bitmap is set, and after deserialization.
     */
    public Bitmap getSignBitmap() {
        return signBitmap;
    }

    /**
     * Stores the reference as is; the bitmap is not copied, so later changes to it show through
     * here.
     */
    public void setSignBitmap(Bitmap value) {
        this.signBitmap = value;
    }
}
