/*
 * Reads the checklist tables through the base class's query helpers: objects, one, rows, value and
 * values. Every lookup binds its keys as ? parameters, and most lookups skip rows marked deleted.
 * The table name is a default parameter placed in brackets, so a caller can point the same query
 * at another table. The sync part finds entry rows whose file columns still hold a device path. It
 * also gathers every entry row made or changed on the device into one map keyed by table name,
 * which is then posted.
 */
package com.pelronix.reilcrm.helper

import android.content.Context
import com.pelronix.reilcrm.pojo.checklist.*

/**
 * Reads of the checklist tables (filled by the checklist pull and by TKInsertHelper) in the app
 * database.
 */
class TKDbHelperChecklist(context: Context) : TKDbHelper(context) {

    // A SQL fragment that is pasted into WHERE clauses. A row counts as live unless IsDeleted is
    // the text '1'. IFNULL makes a NULL IsDeleted count as not deleted, so rows pulled without
    // that column set still show.
    private val notDeleted = "IFNULL(IsDeleted,'0') != '1'"

    // The table name is written into the SQL text rather than bound, because SQLite binds only
    // values and not identifiers. The brackets let a name with special characters still parse.
    fun getModuleChecklistData(table: String = "ModuleCheckLists", moduleID: String?): ArrayList<ModuleCheckLists> =
        objects(ModuleCheckLists::class.java, "SELECT * FROM [$table] WHERE ModuleID = ? AND $notDeleted", moduleID)

    /** The row of the Checklist module table (ChecklistName, ListNumber, ...). */
    fun getChecklistDetails(table: String = "Checklist", checklistID: String?): HashMap<String, String> =
        if (!isTableExists(table)) HashMap() else rows("SELECT * FROM [$table] WHERE ChecklistID = ?", checklistID).firstOrNull() ?: HashMap()

    // Lists the entries of one record in one module, ordered by the stored CreatedOn value with
    // the largest first. The latest entry leads whenever CreatedOn sorts in time order.
    fun getChecklistEntryDetail(table: String = "ChecklistEntry", moduleID: String?, recordID: String?): ArrayList<ChecklistEntry>? =
        objects(ChecklistEntry::class.java, "SELECT * FROM [$table] WHERE ModuleID = ? AND RecordID = ? AND $notDeleted ORDER BY CreatedOn DESC", moduleID, recordID)

    // Uses the base class's single-object mapper, so the caller gets a ChecklistNotes built from
    // the matching notes row of the checklist.
    fun getChecklistNotes(table: String = "ChecklistNotes", checklistID: String?): ChecklistNotes =
        one(ChecklistNotes::class.java, "SELECT * FROM [$table] WHERE ChecklistID = ? AND $notDeleted", checklistID)

    /** Comments of the entry; [flag] true only those written on the device. */
    fun getChecklistComments(
        table: String = "ChecklistEntryComments", checklistID: String?, checklistEntryID: String?, flag: Boolean
    ): ArrayList<ChecklistEntryComments> =
        objects(
            ChecklistEntryComments::class.java,
            "SELECT * FROM [$table] WHERE ChecklistID = ? AND ChecklistEntryID = ? AND $notDeleted" + (if (flag) " AND IsLocal = '1'" else "") +
                    " ORDER BY CreatedOn", checklistID, checklistEntryID
        )

    // Has no ORDER BY, so the fields come back in the order SQLite returns them. Deleted fields
    // are left out.
    fun getCheckListFieldsDataList(table: String = "ChecklistFields", checklistID: String?): ArrayList<ChecklistFields> =
        objects(ChecklistFields::class.java, "SELECT * FROM [$table] WHERE ChecklistID = ? AND $notDeleted", checklistID)

    // Unlike the field queries, this lookup has no deleted-row filter, so a type marked deleted is
    // still found.
    fun getChecklistFieldTypeDetails(table: String = "ChecklistFieldType", fieldSubTypeID: String?): ChecklistFieldType =
        one(ChecklistFieldType::class.java, "SELECT * FROM [$table] WHERE FieldSubTypeID = ?", fieldSubTypeID)

    // Reaches the type name in one query by joining the field to its type on ChecklistFieldTypeID.
    // The table names are fixed here, with no default parameter.
    fun getChecklistFieldTypeName(checklistFieldID: String?): String =
        value(
            "SELECT t.ChecklistFieldTypeName FROM ChecklistFields f JOIN ChecklistFieldType t ON t.ChecklistFieldTypeID = f.ChecklistFieldTypeID " +
                    "WHERE f.ChecklistFieldID = ?", checklistFieldID
        )

    /** The field sub type of a checklist field type (compared with the Yes/No sub type). */
    fun getChecklistFieldTypeYesNoID(table: String = "ChecklistFieldType", checklistFieldTypeID: String?): String =
        value("SELECT FieldSubTypeID FROM [$table] WHERE ChecklistFieldTypeID = ?", checklistFieldTypeID)

    /** The List of a fixed-list checklist field. */
    fun getChecklistFixedListID(table: String = "ChecklistFixedList", checklistFieldID: String?): String =
        value("SELECT ListID FROM [$table] WHERE ChecklistFieldID = ?", checklistFieldID)

    // Reads the same ListID column as getChecklistFixedListID, but looks the row up by its own
    // ChecklistFixedListID instead of by the field.
    fun getChecklistFieldIDListID(table: String = "ChecklistFixedList", checklistFixedListID: String?): String =
        value("SELECT ListID FROM [$table] WHERE ChecklistFixedListID = ?", checklistFixedListID)

    // Returns the IsToggleSwitch flag exactly as it is stored, as text. Callers compare that text
    // themselves.
    fun getIsToggleSwitch(table: String = "ChecklistFixedList", checklistFixedListID: String?): String =
        value("SELECT IsToggleSwitch FROM [$table] WHERE ChecklistFixedListID = ?", checklistFixedListID)

    // Goes from question to fixed list to ListID through the join on ChecklistFixedListID, all in
    // one query.
    fun getListIDFromChecklistQueID(checklistQuestionID: String?): String =
        value(
            "SELECT l.ListID FROM ChecklistQuestion q JOIN ChecklistFixedList l ON l.ChecklistFixedListID = q.ChecklistFixedListID " +
                    "WHERE q.ChecklistQuestionID = ?", checklistQuestionID
        )

    /** The ListValue IDs stored for a multi-select core value. */
    fun getChecklistEntryMultiCoreID(checklistEntryCoreID: String?): ArrayList<String> =
        values("SELECT CoreValue FROM ChecklistEntryCoreMultiple WHERE ChecklistEntryCoreID = ? AND $notDeleted", checklistEntryCoreID)

    // Turns the stored ListValue ids into their display text through a join on ListValue. The
    // deleted filter is written with m. so it tests the multi-select row and not the list value.
    fun getChecklistEntryMultiCoreValues(checklistEntryCoreID: String?): ArrayList<String> =
        values(
            "SELECT v.TextField FROM ChecklistEntryCoreMultiple m JOIN ListValue v ON v.ListValueID = m.CoreValue " +
                    "WHERE m.ChecklistEntryCoreID = ? AND IFNULL(m.IsDeleted,'0') != '1'", checklistEntryCoreID
        )

    // Returns the full multi-select rows of a core value, where getChecklistEntryMultiCoreID
    // returns only their CoreValue ids.
    fun getAllChecklistEntryCoreMultipleID(checklistEntryCoreID: String?): ArrayList<ChecklistEntryCoreMultiple> =
        objects(ChecklistEntryCoreMultiple::class.java, "SELECT * FROM ChecklistEntryCoreMultiple WHERE ChecklistEntryCoreID = ? AND $notDeleted", checklistEntryCoreID)

    /** The entry's core values, each with the label of its checklist field (FieldLabelName). */
    fun getAllChecklistEntryCoreValuesAndID(checklistID: String?, checklistEntryID: String?): ArrayList<HashMap<String, String>> =
        rows(
            "SELECT v.*, f.FieldLabelName FROM ChecklistEntryCoreValues v LEFT JOIN ChecklistFields f ON f.ChecklistFieldID = v.ChecklistFieldID " +
                    "WHERE v.ChecklistID = ? AND v.ChecklistEntryID = ? AND IFNULL(v.IsDeleted,'0') != '1'", checklistID, checklistEntryID
        )

    /** The mobile form of the Checklist module. */
    fun getChecklistMobileFormID(table: String = "MobileForm"): String =
        value("SELECT f.MobileFormID FROM [$table] f JOIN Module m ON m.ModuleID = f.ModuleID WHERE m.InternalName = 'Checklist'")

    // Reads the InternalName of a form field by its FieldID.
    fun getChecklistFieldInternalName(table: String = "Field", fieldID: String?): String =
        value("SELECT InternalName FROM [$table] WHERE FieldID = ?", fieldID)

    /** IDs (comma separated) to names: users for "Notify", list values for "ChecklistCategory". */
    fun notifyToUserValue(value: String?, ctx: Context, kind: String): String =
        splitIds(value).map {
            // For each id split out of the value, "Notify" looks up a user name and any other kind
            // looks up the list value text. Names that come back empty are dropped before joining.
            // For example, with ids a, b and c where b has no match, the result is "A, C".
            if (kind == "Notify") getAssiginedUserNAme("User", it) else getFieldListName("ListValue", it)
        }.filter { it.isNotEmpty() }.joinToString(", ")

    // Reads the signature that one user made on one entry. Signatures marked deleted are skipped.
    fun getgetEntrySignatureDetail(userID: String?, checklistEntryID: String?): ChecklistEntrySignatures =
        one(ChecklistEntrySignatures::class.java, "SELECT * FROM ChecklistEntrySignatures WHERE UserID = ? AND ChecklistEntryID = ? AND $notDeleted", userID, checklistEntryID)

    // Reads a question type by its ChecklistQuestionTypeID. This lookup has no deleted filter.
    fun getChecklistQuestionType(table: String = "ChecklistQuestionType", typeID: String?): ChecklistQuestionType =
        one(ChecklistQuestionType::class.java, "SELECT * FROM [$table] WHERE ChecklistQuestionTypeID = ?", typeID)

    // Reads the live rule row of a question. getChecklistQuestionRulesID reads only its Rules
    // column.
    fun getChecklistQuestionRules(table: String = "ChecklistQuesRules", checklistQuestionID: String?): ChecklistQuesRules =
        one(ChecklistQuesRules::class.java, "SELECT * FROM [$table] WHERE ChecklistQuestionID = ? AND $notDeleted", checklistQuestionID)

    /** The question's rule (compared with the CHECKLISTQUESTION_RULES ids), "" when none. */
    fun getChecklistQuestionRulesID(table: String = "ChecklistQuesRules", checklistQuestionID: String?): String =
        value("SELECT Rules FROM [$table] WHERE ChecklistQuestionID = ? AND $notDeleted", checklistQuestionID)

    // Returns the chosen ListValue ids of a multi-select question answer. Rows marked deleted are
    // skipped.
    fun getChecklistMultiselectListValueFromID(table: String = "ChecklistEntryQuesMultiple", checklistEntryQuesID: String?): ArrayList<String> =
        values("SELECT ListValueID FROM [$table] WHERE ChecklistEntryQuesID = ? AND $notDeleted", checklistEntryQuesID)

    // Returns the full multi-select rows behind the ids that
    // getChecklistMultiselectListValueFromID returns.
    fun getAllChecklistEntryQuesMultiple(table: String = "ChecklistEntryQuesMultiple", checklistEntryQuesID: String?): ArrayList<ChecklistEntryQuesMultiple> =
        objects(ChecklistEntryQuesMultiple::class.java, "SELECT * FROM [$table] WHERE ChecklistEntryQuesID = ? AND $notDeleted", checklistEntryQuesID)

    // Returns the IsDefault flag of one list value, as stored text.
    fun getIsDefaultListValueID(table: String = "ListValue", listValueID: String?): String =
        value("SELECT IsDefault FROM [$table] WHERE ListValueID = ?", listValueID)

    // Returns the Weightage of one list value, which is looked up by its own id.
    fun getWeightAgeValueListValueID(table: String = "ListValue", listValueID: String?): String =
        value("SELECT Weightage FROM [$table] WHERE ListValueID = ?", listValueID)

    /** The weightage of the list's default value (an unanswered toggle). */
    fun getWeightAgeValueListID(table: String = "ListValue", listID: String?): String =
        value("SELECT Weightage FROM [$table] WHERE ListID = ? AND IsDefault = '1'", listID)

    // ---------------------------------------------------------------- sync

    private fun notUploaded(column: String) = "IFNULL($column,'') != '' AND $column NOT LIKE 'http%'"

    /** Core values of image, signature and document fields still holding a path on the device. */
    fun getAllChecklistEntryCoreFileValues(table: String = "ChecklistEntryCoreValues"): ArrayList<ChecklistEntryCoreValues> =
        objects(
            ChecklistEntryCoreValues::class.java,
            "SELECT v.* FROM [$table] v JOIN ChecklistFields f ON f.ChecklistFieldID = v.ChecklistFieldID JOIN ChecklistFieldType t " +
                    "ON t.ChecklistFieldTypeID = f.ChecklistFieldTypeID WHERE t.ChecklistFieldTypeName IN ('Image','Signature','Document') " +
                    "AND ${notUploaded("v.CoreValue")} AND IFNULL(v.IsDeleted,'0') != '1'"
        )

    // Lists live answers whose PhotoLocation is set but does not start with http, meaning a local
    // file that is not yet uploaded.
    fun getAllChecklistEntryQuesAnsFile(table: String = "ChecklistEntryQuesAns"): ArrayList<ChecklistEntryQuesAns> =
        objects(ChecklistEntryQuesAns::class.java, "SELECT * FROM [$table] WHERE ${notUploaded("PhotoLocation")} AND $notDeleted")

    // Lists live signatures whose SignatureImageURL is still a local path, using the same
    // not-uploaded test.
    fun getAllChecklistEntrySignaturesFile(table: String = "ChecklistEntrySignatures"): ArrayList<ChecklistEntrySignatures> =
        objects(ChecklistEntrySignatures::class.java, "SELECT * FROM [$table] WHERE ${notUploaded("SignatureImageURL")} AND $notDeleted")

    // Returns the module of an entry. TKHelper.downloadChecklistSignature uses it to pick the
    // per-module folder for the signature files it caches.
    fun getChecklistModuleID(checklistEntryID: String?): String =
        value("SELECT ModuleID FROM ChecklistEntry WHERE ChecklistEntryID = ?", checklistEntryID)

    /**
     * The checklist rows made or changed on the device (IsLocal = 1), table name -> rows, as the one
     * element of a list: the sync cuts the brackets of the list's JSON and posts the object. The
     * list is empty when there is nothing to post.
     */
    fun getChecklistEntryPostData(): ArrayList<LinkedHashMap<String, ArrayList<HashMap<String, String>>>> {
        // A LinkedHashMap keeps insertion order, so the tables appear in the posted JSON in the
        // order listed: the entry itself first, then its child tables.
        val aData = LinkedHashMap<String, ArrayList<HashMap<String, String>>>()
        // These are the eight entry tables that can hold rows made on the device.
        // TKHelper.clear_check_list_entry removes the same set once the post succeeds.
        for (aTable in listOf(
            "ChecklistEntry", "ChecklistEntryComments", "ChecklistEntryCoreValues", "ChecklistEntryCoreMultiple", "ChecklistEntryQuesAns",
            "ChecklistEntryQuesMultiple", "ChecklistEntryQuesSignatures", "ChecklistEntrySignatures"
        )) {
            // A table without an IsLocal column gets no key at all. A table with the column but no
            // local rows gets an empty list.
            if (isColumnExists(aTable, "IsLocal")) aData[aTable] = rows("SELECT * FROM [$aTable] WHERE IsLocal = '1'")
        }
        // The result is empty when the map is empty, since all() of no tables is true, or when
        // every list in it is empty. If only ChecklistEntryComments has 2 local rows, the result
        // is a one-element list whose map still carries empty lists for the other tables.
        return if (aData.values.all { it.isEmpty() }) ArrayList() else arrayListOf(aData)
    }

    // The getter of this property would otherwise have the same JVM name and signature as
    // getChecklistEntryPostData(). The JvmName gives it a different name so both can exist.
    @get:JvmName("checklistEntryPostDataProperty")
    val checklistEntryPostData: ArrayList<LinkedHashMap<String, ArrayList<HashMap<String, String>>>>
        get() = getChecklistEntryPostData()
}
