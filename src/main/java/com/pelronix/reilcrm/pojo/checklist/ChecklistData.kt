package com.pelronix.reilcrm.pojo.checklist

import java.io.Serializable

/**
 * Each list stays null until assigned, which differs from an empty list, so callers must check
 * both. Serializing this object also serializes every list, so each list and its elements must be
 * Serializable.
 */
class ChecklistData : Serializable {
    var ChecklistFieldType: List<ChecklistFieldType>? = null
    var ChecklistQuestionType: List<ChecklistQuestionType>? = null
    var ChecklistFields: List<ChecklistFields>? = null
    var ChecklistFixedList: List<ChecklistFixedList>? = null
    var ChecklistHeader: List<ChecklistHeader>? = null
    var ChecklistQuestion: List<ChecklistQuestion>? = null
    var ChecklistQuesRules: List<ChecklistQuesRules>? = null
    var ChecklistNotes: List<ChecklistNotes>? = null
    var ModuleCheckLists: List<ModuleCheckLists>? = null
    var ChecklistEntry: List<ChecklistEntry>? = null
    var ChecklistEntryComments: List<ChecklistEntryComments>? = null
    var ChecklistEntryCoreMultiple: List<ChecklistEntryCoreMultiple>? = null
    var ChecklistEntryCoreValues: List<ChecklistEntryCoreValues>? = null
    var ChecklistEntryQuesAns: List<ChecklistEntryQuesAns>? = null
    var ChecklistEntryQuesMultiple: List<ChecklistEntryQuesMultiple>? = null
    var ChecklistEntryQuesSignatures: List<ChecklistEntryQuesSignatures>? = null
    var ChecklistEntrySignatures: List<ChecklistEntrySignatures>? = null
    var ChecklistKPIWeightage: List<ChecklistKPIWeightage>? = null




}
