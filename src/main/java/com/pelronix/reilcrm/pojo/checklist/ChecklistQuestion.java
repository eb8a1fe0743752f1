/*
 * Holds one question of a checklist: ids for the question, checklist, header, type and fixed list,
 * its text, row number, weight, mandatory, comment, photo and rule flags, and rule values.
 * Alongside these public text fields it keeps a private answer object and three booleans. The
 * answer object is created with the question, and the booleans start false. None of these private
 * members are transient, so a serialized question carries its answer and display state with it.
 */
package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

/**
 * A question of a checklist. answerByQuestion is the answer given in the open checklist entry; skip,
 * switchOn and refresh are the question list's display state.
 */
public class ChecklistQuestion implements Serializable {
    public String ChecklistQuestionID;
    public String ChecklistID;
    public String ChecklistHeaderID;
    public String ChecklistQuestionTypeID;
    public String ChecklistFixedListID;
    public String QuestionText;
    /**
     * Text, so sorting by it as a String puts "10" before "2"; parse it for numeric order.
     */
    public String RowNo;
    /**
     * Also text; it must be parsed before any arithmetic, and a null or non-numeric value is not
     * rejected here.
     */
    public String Weightage;
    public String IsMandatory;
    public String IsCommentsRequired;
    public String IsPhotoRequired;
    /**
     * IsRules and SkipRules are String flags; RulesValues and MaximumValue share their names with
     * fields of ChecklistQuesRules, but nothing here keeps the two copies in step.
     */
    public String IsRules;
    public String SkipRules;
    public String RulesValues;
    public String MaximumValue;
    /**
     * Each question gets its own answer instance, so this stays non-null unless
     * setAnswerByQuestion is passed null.
     */
    private ChecklistEntryQuesAns answerByQuestion = new ChecklistEntryQuesAns();
    /**
     * These flags are primitives, so they default to false and can never be null.
     */
    private boolean skip;
    private boolean switchOn;
    private boolean refresh;

    public String getChecklistQuestionID() {
        return ChecklistQuestionID;
    }

    public void setChecklistQuestionID(String value) {
        this.ChecklistQuestionID = value;
    }

    public String getChecklistQuestionTypeID() {
        return ChecklistQuestionTypeID;
    }

    public void setChecklistQuestionTypeID(String value) {
        this.ChecklistQuestionTypeID = value;
    }

    public String getChecklistFixedListID() {
        return ChecklistFixedListID;
    }

    public void setChecklistFixedListID(String value) {
        this.ChecklistFixedListID = value;
    }

    public String getQuestionText() {
        return QuestionText;
    }

    public void setQuestionText(String value) {
        this.QuestionText = value;
    }

    public String getRowNo() {
        return RowNo;
    }

    public void setRowNo(String value) {
        this.RowNo = value;
    }

    public String getWeightage() {
        return Weightage;
    }

    public void setWeightage(String value) {
        this.Weightage = value;
    }

    public String getIsMandatory() {
        return IsMandatory;
    }

    public void setIsMandatory(String value) {
        this.IsMandatory = value;
    }

    public String getIsCommentsRequired() {
        return IsCommentsRequired;
    }

    public void setIsCommentsRequired(String value) {
        this.IsCommentsRequired = value;
    }

    public String getIsPhotoRequired() {
        return IsPhotoRequired;
    }

    public void setIsPhotoRequired(String value) {
        this.IsPhotoRequired = value;
    }

    public String getIsRules() {
        return IsRules;
    }

    public void setIsRules(String value) {
        this.IsRules = value;
    }

    public String getSkipRules() {
        return SkipRules;
    }

    public void setSkipRules(String value) {
        this.SkipRules = value;
    }

    public String getRulesValues() {
        return RulesValues;
    }

    public void setRulesValues(String value) {
        this.RulesValues = value;
    }

    public String getMaximumValue() {
        return MaximumValue;
    }

    public void setMaximumValue(String value) {
        this.MaximumValue = value;
    }

    /**
     * Returns the held object, not a copy, so setting fields on it changes this question's answer.
     */
    public ChecklistEntryQuesAns getAnswerByQuestion() {
        return answerByQuestion;
    }

    /**
     * Replaces the answer reference; the old instance is no longer linked to this question.
     */
    public void setAnswerByQuestion(ChecklistEntryQuesAns value) {
        this.answerByQuestion = value;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean value) {
        this.skip = value;
    }

    public boolean getSwitchOn() {
        return switchOn;
    }

    public void setSwitchOn(boolean value) {
        this.switchOn = value;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean value) {
        this.refresh = value;
    }

    public String getChecklistID() {
        return ChecklistID;
    }

    public void setChecklistID(String value) {
        this.ChecklistID = value;
    }

    public String getChecklistHeaderID() {
        return ChecklistHeaderID;
    }

    public void setChecklistHeaderID(String value) {
        this.ChecklistHeaderID = value;
    }
}
