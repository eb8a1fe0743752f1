/*
 * Holds one answer to a checklist question within an entry: the ids linking it to the entry and
 * question, the answer and comment text, a photo location, and flag values. Getters and setters
 * assign the public fields directly with no checks.
 */
package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

/**
 * ChecklistQuestion creates one of these as its default answer, so this class must stay
 * Serializable for a question to serialize.
 */
public class ChecklistEntryQuesAns implements Serializable {
    public String ChecklistEntryQuesID;
    public String ChecklistEntryID;
    public String ChecklistQuestionID;
    public String AnswerText;
    /**
     * Held as a String, not a boolean, so no set of values is enforced here.
     */
    public String IsMultiSelect;
    public String IsFlag;
    public String CommentsText;
    /**
     * Kept as plain text; whether the location exists or can be read is not checked here.
     */
    public String PhotoLocation;
    public String IsLocal;

    public String getChecklistEntryQuesID() {
        return ChecklistEntryQuesID;
    }

    public void setChecklistEntryQuesID(String value) {
        this.ChecklistEntryQuesID = value;
    }

    public String getChecklistEntryID() {
        return ChecklistEntryID;
    }

    public void setChecklistEntryID(String value) {
        this.ChecklistEntryID = value;
    }

    public String getChecklistQuestionID() {
        return ChecklistQuestionID;
    }

    public void setChecklistQuestionID(String value) {
        this.ChecklistQuestionID = value;
    }

    public String getAnswerText() {
        return AnswerText;
    }

    public void setAnswerText(String value) {
        this.AnswerText = value;
    }

    public String getIsMultiSelect() {
        return IsMultiSelect;
    }

    public void setIsMultiSelect(String value) {
        this.IsMultiSelect = value;
    }

    public String getIsFlag() {
        return IsFlag;
    }

    public void setIsFlag(String value) {
        this.IsFlag = value;
    }

    public String getCommentsText() {
        return CommentsText;
    }

    public void setCommentsText(String value) {
        this.CommentsText = value;
    }

    public String getPhotoLocation() {
        return PhotoLocation;
    }

    public void setPhotoLocation(String value) {
        this.PhotoLocation = value;
    }

    public String getIsLocal() {
        return IsLocal;
    }

    public void setIsLocal(String value) {
        this.IsLocal = value;
    }
}
