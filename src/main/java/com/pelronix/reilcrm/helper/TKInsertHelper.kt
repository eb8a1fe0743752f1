/*
 * Maps each checklist, notification and IM wall writer onto the inherited insertObjects with its
 * table name, and each path or flag update onto exec with one parameterised UPDATE statement. The
 * entry tables and the KPI weightage table also get an IsLocal column built by local from the
 * caller's kind, so one writer serves both rows made on the device and rows pulled from the
 * server. The other tables are written with no IsLocal map of their own. The update methods change
 * one column of one row found by its id.
 */
package com.pelronix.reilcrm.helper

import android.content.Context
import com.pelronix.reilcrm.pojo.ItemMessage
import com.pelronix.reilcrm.pojo.checklist.*
import com.pelronix.reilcrm.pojo.notification.PushNotification

/**
 * Writes the checklist tables, the push notifications and the IM wall messages. Rows replace the
 * row with the same key. The isLocal/kind argument marks where a row comes from: "1" made on the
 * device (posted by the next sync), "0" or "Server" pulled from the server.
 */
class TKInsertHelper(context: Context) : TKDbHelper(context) {

    /**
     * Only the exact string "1" gives IsLocal "1"; anything else, such as "0", "Server" or null,
     * gives "0". Example: local("Server") yields mapOf("IsLocal" to "0").
     */
    private fun local(kind: String?) = mapOf("IsLocal" to if (kind == "1") "1" else "0")

    /**
     * The definition tables below pass no IsLocal map, and a null list is handed on to
     * insertObjects unchanged.
     */
    fun insertChecklistFieldTypeData(list: List<ChecklistFieldType>?) = insertObjects("ChecklistFieldType", list)
    fun insertChecklistQuestionTypeData(list: List<ChecklistQuestionType>?) = insertObjects("ChecklistQuestionType", list)
    fun insertChecklistFieldsData(list: List<ChecklistFields>?) = insertObjects("ChecklistFields", list)
    fun insertChecklistFixedListData(list: List<ChecklistFixedList>?) = insertObjects("ChecklistFixedList", list)
    fun insertChecklistHeaderData(list: List<ChecklistHeader>?) = insertObjects("ChecklistHeader", list)
    fun insertChecklistQuestionData(list: List<ChecklistQuestion>?) = insertObjects("ChecklistQuestion", list)
    fun insertChecklistQuesRulesData(list: List<ChecklistQuesRules>?) = insertObjects("ChecklistQuesRules", list)
    fun insertChecklistNotesData(list: List<ChecklistNotes>?) = insertObjects("ChecklistNotes", list)
    fun insertModuleCheckListsData(list: List<ModuleCheckLists>?) = insertObjects("ModuleCheckLists", list)
    /**
     * kind defaults to "Server", so a call that omits it stores IsLocal "0".
     */
    fun insertChecklistKpiWeightage(list: List<ChecklistKPIWeightage>?, kind: String = "Server") =
        insertObjects("ChecklistKPIWeightage", list, local(kind))

    /**
     * The entry writers take the origin flag from the caller on every call; passing "1" marks the
     * rows as made on the device.
     */
    fun insertChecklistEntryData(list: List<ChecklistEntry>?, isLocal: String) = insertObjects("ChecklistEntry", list, local(isLocal))
    fun insertChecklistEntryCommentsData(list: List<ChecklistEntryComments>?, kind: String) =
        insertObjects("ChecklistEntryComments", list, local(kind))
    fun insertChecklistEntryCoreMultipleData(list: List<ChecklistEntryCoreMultiple>?, isLocal: String) =
        insertObjects("ChecklistEntryCoreMultiple", list, local(isLocal))
    fun insertChecklistEntryCoreValuesData(list: List<ChecklistEntryCoreValues>?, isLocal: String) =
        insertObjects("ChecklistEntryCoreValues", list, local(isLocal))

    /** Answers; an edited answer keeps its ChecklistEntryQuesID, so it replaces the stored one. */
    fun insertChecklistEntryQuesAnsData(list: List<ChecklistEntryQuesAns>?, kind: String, editFlag: String) =
        insertObjects("ChecklistEntryQuesAns", list, local(kind))
    fun insertChecklistEntryQuesMultipleData(list: List<ChecklistEntryQuesMultiple>?, isLocal: String) =
        insertObjects("ChecklistEntryQuesMultiple", list, local(isLocal))
    fun insertChecklistEntryQuesSignatureData(list: List<ChecklistEntryQuesSignatures>?, isLocal: String) =
        insertObjects("ChecklistEntryQuesSignatures", list, local(isLocal))
    fun insertChecklistEntrySignatureData(list: List<ChecklistEntrySignatures>?, isLocal: String) =
        insertObjects("ChecklistEntrySignatures", list, local(isLocal))

    /**
     * Flips an already stored entry to IsLocal '1' and leaves its other columns as they are,
     * whereas an insert would replace the whole row.
     */
    fun updateChecklistEntryLocal(checklistEntryID: String?) =
        exec("UPDATE ChecklistEntry SET IsLocal = '1' WHERE ChecklistEntryID = ?", checklistEntryID)

    /**
     * Each of the three path updates overwrites one column of the row with the given id; a missing
     * row is not created, since UPDATE only changes rows that match.
     */
    fun updatePathToChecklistCore(url: String?, checklistEntryCoreID: String?) =
        exec("UPDATE ChecklistEntryCoreValues SET CoreValue = ? WHERE ChecklistEntryCoreID = ?", url, checklistEntryCoreID)

    fun updatePathToChecklistQuesAns(url: String?, checklistEntryQuesID: String?) =
        exec("UPDATE ChecklistEntryQuesAns SET PhotoLocation = ? WHERE ChecklistEntryQuesID = ?", url, checklistEntryQuesID)

    fun updatePathToChecklistEntrySignature(url: String?, checklistEntrySignID: String?) =
        exec("UPDATE ChecklistEntrySignatures SET SignatureImageURL = ? WHERE ChecklistEntrySignID = ?", url, checklistEntrySignID)

    /**
     * Takes an ArrayList, unlike the checklist writers, but goes through the same insertObjects
     * path.
     */
    fun insertPushNotificationDetail(list: ArrayList<PushNotification>?) = insertObjects("PushNotifications", list)

    /**
     * Wraps the single message in a one-element list so that it can reuse insertObjects.
     */
    fun insertToIMWall(item: ItemMessage?) = insertObjects("IMWall", listOf(item))
}
