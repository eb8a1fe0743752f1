/*
 * Holds eighteen lists, one per checklist record type, as a single serializable container. Each
 * list is a public field with a getter and setter that hand over the same List instance. A list
 * read through a getter and then changed alters this object, and a list passed to a setter stays
 * shared with the caller. Any list may be null when it was never set, so callers test each one
 * before iterating.
 */
package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;
import java.util.List;

public class ChecklistData implements Serializable {
    /**
     * Each field shares its name with its element type. Inside this class a bare name such as
     * ChecklistFieldType in an expression resolves to the field, so static members of these types
     * must be reached by fully qualified name here.
     */
    public List<ChecklistFieldType> ChecklistFieldType;
    public List<ChecklistQuestionType> ChecklistQuestionType;
    public List<ChecklistFields> ChecklistFields;
    public List<ChecklistFixedList> ChecklistFixedList;
    public List<ChecklistHeader> ChecklistHeader;
    public List<ChecklistQuestion> ChecklistQuestion;
    public List<ChecklistQuesRules> ChecklistQuesRules;
    public List<ChecklistNotes> ChecklistNotes;
    public List<ModuleCheckLists> ModuleCheckLists;
    /**
     * Each list is set on its own, and no ordering or cross-list consistency is kept here. Lists
     * may be present in any combination, with some null and others filled.
     */
    public List<ChecklistEntry> ChecklistEntry;
    public List<ChecklistEntryComments> ChecklistEntryComments;
    public List<ChecklistEntryCoreMultiple> ChecklistEntryCoreMultiple;
    public List<ChecklistEntryCoreValues> ChecklistEntryCoreValues;
    public List<ChecklistEntryQuesAns> ChecklistEntryQuesAns;
    public List<ChecklistEntryQuesMultiple> ChecklistEntryQuesMultiple;
    public List<ChecklistEntryQuesSignatures> ChecklistEntryQuesSignatures;
    public List<ChecklistEntrySignatures> ChecklistEntrySignatures;
    /**
     * For Java serialization to succeed, every non-null list instance and each of its elements
     * must itself be serializable; a field declared as List does not guarantee that, since List is
     * not Serializable.
     */
    public List<ChecklistKPIWeightage> ChecklistKPIWeightage;

    /**
     * Getters return the stored reference without a null check or copy, so an empty list and a
     * null list are distinct states that callers must handle separately.
     */
    public List<ChecklistFieldType> getChecklistFieldType() {
        return ChecklistFieldType;
    }

    public void setChecklistFieldType(List<ChecklistFieldType> value) {
        this.ChecklistFieldType = value;
    }

    public List<ChecklistQuestionType> getChecklistQuestionType() {
        return ChecklistQuestionType;
    }

    public void setChecklistQuestionType(List<ChecklistQuestionType> value) {
        this.ChecklistQuestionType = value;
    }

    public List<ChecklistFields> getChecklistFields() {
        return ChecklistFields;
    }

    public void setChecklistFields(List<ChecklistFields> value) {
        this.ChecklistFields = value;
    }

    public List<ChecklistFixedList> getChecklistFixedList() {
        return ChecklistFixedList;
    }

    public void setChecklistFixedList(List<ChecklistFixedList> value) {
        this.ChecklistFixedList = value;
    }

    public List<ChecklistHeader> getChecklistHeader() {
        return ChecklistHeader;
    }

    public void setChecklistHeader(List<ChecklistHeader> value) {
        this.ChecklistHeader = value;
    }

    public List<ChecklistQuestion> getChecklistQuestion() {
        return ChecklistQuestion;
    }

    public void setChecklistQuestion(List<ChecklistQuestion> value) {
        this.ChecklistQuestion = value;
    }

    public List<ChecklistQuesRules> getChecklistQuesRules() {
        return ChecklistQuesRules;
    }

    public void setChecklistQuesRules(List<ChecklistQuesRules> value) {
        this.ChecklistQuesRules = value;
    }

    public List<ChecklistNotes> getChecklistNotes() {
        return ChecklistNotes;
    }

    public void setChecklistNotes(List<ChecklistNotes> value) {
        this.ChecklistNotes = value;
    }

    public List<ModuleCheckLists> getModuleCheckLists() {
        return ModuleCheckLists;
    }

    public void setModuleCheckLists(List<ModuleCheckLists> value) {
        this.ModuleCheckLists = value;
    }

    public List<ChecklistEntry> getChecklistEntry() {
        return ChecklistEntry;
    }

    public void setChecklistEntry(List<ChecklistEntry> value) {
        this.ChecklistEntry = value;
    }

    public List<ChecklistEntryComments> getChecklistEntryComments() {
        return ChecklistEntryComments;
    }

    public void setChecklistEntryComments(List<ChecklistEntryComments> value) {
        this.ChecklistEntryComments = value;
    }

    public List<ChecklistEntryCoreMultiple> getChecklistEntryCoreMultiple() {
        return ChecklistEntryCoreMultiple;
    }

    public void setChecklistEntryCoreMultiple(List<ChecklistEntryCoreMultiple> value) {
        this.ChecklistEntryCoreMultiple = value;
    }

    public List<ChecklistEntryCoreValues> getChecklistEntryCoreValues() {
        return ChecklistEntryCoreValues;
    }

    public void setChecklistEntryCoreValues(List<ChecklistEntryCoreValues> value) {
        this.ChecklistEntryCoreValues = value;
    }

    public List<ChecklistEntryQuesAns> getChecklistEntryQuesAns() {
        return ChecklistEntryQuesAns;
    }

    public void setChecklistEntryQuesAns(List<ChecklistEntryQuesAns> value) {
        this.ChecklistEntryQuesAns = value;
    }

    public List<ChecklistEntryQuesMultiple> getChecklistEntryQuesMultiple() {
        return ChecklistEntryQuesMultiple;
    }

    public void setChecklistEntryQuesMultiple(List<ChecklistEntryQuesMultiple> value) {
        this.ChecklistEntryQuesMultiple = value;
    }

    public List<ChecklistEntryQuesSignatures> getChecklistEntryQuesSignatures() {
        return ChecklistEntryQuesSignatures;
    }

    public void setChecklistEntryQuesSignatures(List<ChecklistEntryQuesSignatures> value) {
        this.ChecklistEntryQuesSignatures = value;
    }

    public List<ChecklistEntrySignatures> getChecklistEntrySignatures() {
        return ChecklistEntrySignatures;
    }

    public void setChecklistEntrySignatures(List<ChecklistEntrySignatures> value) {
        this.ChecklistEntrySignatures = value;
    }

    public List<ChecklistKPIWeightage> getChecklistKPIWeightage() {
        return ChecklistKPIWeightage;
    }

    /**
     * No serialVersionUID is declared, so adding or removing any of these list members changes the
     * computed one, and instances serialized before the change will no longer deserialize.
     */
    public void setChecklistKPIWeightage(List<ChecklistKPIWeightage> value) {
        this.ChecklistKPIWeightage = value;
    }
}
