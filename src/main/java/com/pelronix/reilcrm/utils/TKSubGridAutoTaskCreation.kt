/*
 * Creates rows in the Task table automatically when a subgrid item on a form is saved, following
 * the form's action-builder rules. createAutoTaskSubGridItem loads the rules and keeps those that
 * match this subgrid. For each kept rule it may apply a filter condition and the form/action type
 * test in checkIsTask, and then calls saveAutoTask. saveAutoTask builds one INSERT statement from
 * the Task table's column list, reading each configured field from the parent record list or from
 * the subgrid item map, whichever belongs to the field's module. Lookup IDs are turned into names
 * through setIDToValue, an audit wall entry may follow the insert, and exceptions are logged and
 * swallowed at every level.
 */
package com.pelronix.reilcrm.utils

import android.content.Context
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.screens.TKActionBuilder
import java.util.Locale

class TKSubGridAutoTaskCreation(val context: Context) {

    /**
     * Every database read and the final INSERT go through this helper.
     */
    var mDBHelper: TKDbHelper = TKDbHelper(context)
    var mLogger: Logger = Logger()

    var mActionBuilder: TKActionBuilder = TKActionBuilder(context)
    /**
     * Holds the rules loaded by the most recent createAutoTaskSubGridItem call; each call replaces
     * it.
     */
    private var mActionBuilderFromLoad: ArrayList<ActionBuilderSaveValue>? = ArrayList()

    var mFilterFunction: TKFilterFunction = TKFilterFunction(context)

    /**
     * Entry point for one subgrid item. aItemValue maps the subgrid's column names to their string
     * values. aFormCommonArrayList holds the parent form's saved field values. aFormType is
     * compared against "ADD" and "EDIT" in checkIsTask, and any other value lets only rules
     * without a filter create tasks. Nothing is returned; success shows only as a new Task row.
     */
    fun createAutoTaskSubGridItem(
        mFormID: String,
        aItemValue: LinkedHashMap<String, String>,
        aTKSubgrid: Utility.SubLocalList,
        aFormRecordID: String,
        aFormCommonArrayList: ArrayList<CommonSaveValue>,
        aFormObjectModule: Module,
        aFormType: String
    ) {

        try {

            // Rules are read again on each call, so a change to the action builder applies to the
            // very next save.
            mActionBuilderFromLoad = mActionBuilder.checkActionBuilder(mFormID)
            if (mActionBuilderFromLoad!!.size > 0) {

                // This local shadows the mActionBuilder field, so from here mActionBuilder and
                // mActionValue are the same filtered list. Only the rule side is upper-cased, so a
                // rule matches only when the subgrid's module ID and subgrid ID are themselves
                // stored in upper case.
                val mActionBuilder = mActionBuilderFromLoad!!.filter {
                    !it.actionValue1?.isEmpty()!!
                            && it.readOnlyInternalName?.equals("CreateTaskOnSubgridChanges")!!
                            && it.actionValue2?.uppercase(Locale.getDefault()) == aTKSubgrid.subGrid.MobileSubgridModuleID
                            && it.saveOnFieldID?.uppercase(Locale.getDefault()) == aTKSubgrid.subGrid.MobileSubgridID

                }

                val mActionValue = mActionBuilder
                if (mActionValue.isNotEmpty()) {

                    for (i in mActionValue.indices) {

                        // actionValue1 holds the ID of the rule's filter condition.
                        val actionValueFieldID = mActionBuilder[i].actionValue1

                        // When actionValue1 is blank or the all-zero GUID, the rule has no filter,
                        // and the else branch saves a task without calling checkIsTask.
                        if (!actionValueFieldID.isNullOrEmpty() && !actionValueFieldID.equals(
                                "00000000-0000-0000-0000-000000000000", true
                            )
                        ) {
                            // If the ID is set but no condition rows are found, no task is created
                            // for this rule, because there is no else branch.
                            val mFilterValue =
                                mDBHelper.getFilterConditionList("FilterCondition", actionValueFieldID)

                            if (!mFilterValue.isNullOrEmpty()) {

                                // actionValue3 is the action type that checkIsTask compares with
                                // "1" and "2".
                                val mActionType = mActionBuilder[i].actionValue3!!
                                val isTask =
                                    checkIsTask(aFormType, mActionType, aTKSubgrid, aItemValue)

                                if (isTask) {
                                    // A missing subgrid internal name is passed on as an empty
                                    // string.
                                    val internalName = aTKSubgrid.subGrid.InternalName ?: ""
                                    // The filter is evaluated against this single item's values,
                                    // not against the parent record.
                                    val isFilterMatched = mFilterFunction.getFilterSubgridItem(
                                        actionValueFieldID,
                                        internalName,
                                        aItemValue
                                    )
                                    if (isFilterMatched) {
                                        saveAutoTask(
                                            aFormRecordID,
                                            aFormObjectModule,
                                            aFormCommonArrayList,
                                            mActionValue[i],
                                            aItemValue,
                                            aTKSubgrid
                                        )

                                    }
                                }

                            }
                        } else {
                            saveAutoTask(
                                aFormRecordID,
                                aFormObjectModule,
                                aFormCommonArrayList,
                                mActionValue[i],
                                aItemValue,
                                aTKSubgrid
                            )
                        }

                    }
                }

            }
        } catch (e: Exception) {
            mLogger.e("TKSubGridAutoTaskCreation", e.toString())
        }
    }

    /**
     * Decides from the form mode and action type whether a filtered rule fires. ADD fires only for
     * type "1". In EDIT, type "1" fires only for rows carrying the SubgridNewRecord key, and type
     * "2" fires only for existing rows whose values differ from the database. Example: EDIT with
     * type "2" on an item that has SubgridNewRecord falls through and returns false.
     */
    private fun checkIsTask(
        aFormType: String,
        aActionType: String,
        aTKSubgrid: Utility.SubLocalList,
        aItemValue: LinkedHashMap<String, String>
    ): Boolean {
        try {
            when (aFormType) {
                "ADD" ->
                    when (aActionType) {
                        "1" -> return true
                    }

                "EDIT" ->
                    when (aActionType) {
                        "1" ->
                            return aItemValue.containsKey("SubgridNewRecord")

                        "2" -> {
                            // Existing rows are compared with their stored copy, so an edit that
                            // changes nothing creates no task.
                            if (!aItemValue.containsKey("SubgridNewRecord")) {
                                val checkSubGridValuesEdited =
                                    checkSubGridValuesEditedValue(aTKSubgrid, aItemValue)

                                mLogger.e("checkSubGridValuesEdited", checkSubGridValuesEdited.toString())
                                return checkSubGridValuesEdited
                            }
                        }
                    }

            }

        } catch (e: Exception) {
            mLogger.e("TKSubGridAutoTaskCreation", e.toString())
        }
        // Reached for any other mode or type, for new rows under "2", and after an exception.
        return false
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private fun escapeSqlValue(aValue: String): String = aValue.replace("'", "''")

    /**
     * Builds the column list and the value list in step, one entry per recognized Task column.
     * Loop entries are quoted and comma-terminated. Columns that no branch recognizes get no
     * value. System columns are skipped in the loop and appended afterwards, so each appears only
     * once. An exception inside any column branch ends the method before the INSERT.
     */
    private fun saveAutoTask(
        aRecordID: String,
        mObjectModule: Module,
        aCommonArrayList: ArrayList<CommonSaveValue>,
        aActionValue: ActionBuilderSaveValue,
        aItemValue: LinkedHashMap<String, String>,
        aTKSubgrid: Utility.SubLocalList
    ) {
        try {

            // Used only for the audit remark and filled only when auditing is on.
            var mTaskDefinition = ""
            // Stays empty if the Task table has no TaskID column, and then the audit entry gets an
            // empty ID.
            var taskID = ""
            // The Task table's own columns decide which branches below run, so a column absent
            // from the table is never written.
            val mColumnName = mDBHelper.getColumnName("Task")

            // Task module metadata is needed only for the allowAuditing check and the audit entry.
            val mAutoTaskModule = mDBHelper.getModuleIDFormModuleName("Module", "Task")
            val mInsertColumn = StringBuilder()
            val mInsertValues = StringBuilder()
            for (j in mColumnName) {

                try {
                    when (j) {

                        "CreatedOn", "CreatedBy", "ModifiedOn", "ModifiedBy", Utility.isLocal, "IsActive" -> {
                            mLogger.e("TKSubGridAutoTaskCreation", "System Fields")
                        }

                        "TaskID" -> {
                            // A fresh upper-case ID is made per task and kept so the audit entry
                            // can refer to it.
                            taskID = TKHelper().createUniqueId().uppercase(Locale.getDefault())

                            mInsertColumn.append("'$j'").append(",")
                            mInsertValues.append("'$taskID'").append(",")
                        }

                        "IsAutoTask" -> {
                            mInsertColumn.append("'$j'").append(",")
                            // Marks the row as one created by this rule engine.
                            mInsertValues.append("'1'").append(",")
                        }

                        "StartOn" -> {

                            mInsertColumn.append("'$j'").append(",")
                            // The field named in actionValue6 is read from the parent record when
                            // it belongs to the form's module, and from the subgrid item
                            // otherwise. Quotes are doubled before wrapping, so 5 o'clock becomes
                            // '5 o''clock'. Any failure stores the empty literal ''.
                            val startOn = try {

                                val mField =
                                    mDBHelper.getFieldDetails(
                                        "Field",
                                        aActionValue.actionValue6 ?: ""
                                    )

                                if (mField.moduleID == mObjectModule.moduleID) {
                                    "'" + escapeSqlValue(getValueFromRecord(mField, aCommonArrayList)) + "'"
                                } else {
                                    "'" + escapeSqlValue(getValueFromItemValue(mField, aItemValue)) + "'"
                                }
                            } catch (e: Exception) {
                                "''"
                            }
                            mInsertValues.append(startOn).append(",")
                        }

                        "DueOn" -> {
                            mInsertColumn.append("'$j'").append(",")
                            // Same resolution as StartOn, but the field ID comes from
                            // actionValue7.
                            val dueOn = try {

                                val mField =
                                    mDBHelper.getFieldDetails(
                                        "Field",
                                        aActionValue.actionValue7 ?: ""
                                    )

                                if (mField.moduleID == mObjectModule.moduleID) {
                                    "'" + escapeSqlValue(getValueFromRecord(mField, aCommonArrayList)) + "'"
                                } else {
                                    "'" + escapeSqlValue(getValueFromItemValue(mField, aItemValue)) + "'"
                                }
                            } catch (e: Exception) {
                                "''"
                            }
                            mInsertValues.append(dueOn).append(",")
                        }

                        "TaskStatusID", "StatusID" -> {
                            // Resolves the field named like this column in the module with the
                            // fixed ID shown, then its list, then that list's values, and stores
                            // the ID of the entry whose text is Pending, ignoring case.
                            val mListValue = mDBHelper.getListValue(
                                "ListValue",
                                mDBHelper.getFieldListID(
                                    "FieldList",
                                    mDBHelper.getFieldDetailsByInternalNameModuleID(
                                        "Field",
                                        j,
                                        "15100000-0000-0000-0000-151000000009"
                                    ).fieldID.toString()
                                )
                            )
                            val mActiveID =
                                mListValue.filter { it.textField.equals("Pending", true) }
                            // The column is appended once per matching entry, so with no Pending
                            // entry the column is left out of the INSERT.
                            for (k in mActiveID) {

                                mInsertColumn.append("'$j'").append(",")
                                mInsertValues.append("'${k.listValueID}'").append(",")
                            }

                        }

                        "TaskPriority", "Priority" -> {
                            // Same lookup as the status columns, but it picks the entry whose text
                            // is Normal.
                            val mListValue = mDBHelper.getListValue(
                                "ListValue",
                                mDBHelper.getFieldListID(
                                    "FieldList",
                                    mDBHelper.getFieldDetailsByInternalNameModuleID(
                                        "Field",
                                        j,
                                        "15100000-0000-0000-0000-151000000009"
                                    ).fieldID.toString()
                                )
                            )
                            val mActiveID =
                                mListValue.filter { it.textField.equals("Normal", true) }
                            for (k in mActiveID) {
                                mInsertColumn.append("'$j'").append(",")
                                mInsertValues.append("'${k.listValueID}'").append(",")
                            }
                        }

                        "RecordID" -> {
                            // Ties the task to the parent form record and its module.
                            mInsertColumn.append("'$j'").append(",")
                            mInsertValues.append("'$aRecordID'").append(",")
                        }

                        "ModuleID" -> {
                            mInsertColumn.append("'$j'").append(",")
                            mInsertValues.append("'${mObjectModule.moduleID}'").append(",")
                        }

                        "TaskName" -> {
                            mInsertColumn.append("'$j'").append(",")
                            // The task name comes from the field in actionValue4, resolved like
                            // StartOn. If resolving fails, the name falls back to the literal
                            // Task.
                            try {
                                val mField =
                                    mDBHelper.getFieldDetails(
                                        "Field",
                                        aActionValue.actionValue4 ?: ""
                                    )

                                if (mField.moduleID == mObjectModule.moduleID) {
                                    mInsertValues.append("'${escapeSqlValue(getValueFromRecord(mField, aCommonArrayList))}'")
                                        .append(",")

                                } else {
                                    mInsertValues.append("'${escapeSqlValue(getValueFromItemValue(mField, aItemValue))}'")
                                        .append(",")
                                }
                            } catch (e: Exception) {
                                mInsertValues.append("'Task'").append(",")
                            }
                        }

                        "TaskDetails" -> {
                            mInsertColumn.append("'$j'").append(",")
                            // The details come from the field in actionValue5. If resolving fails,
                            // they are left empty.
                            try {
                                val mField =
                                    mDBHelper.getFieldDetails(
                                        "Field",
                                        aActionValue.actionValue5 ?: ""
                                    )

                                if (mField.moduleID == mObjectModule.moduleID) {
                                    mInsertValues.append("'${escapeSqlValue(getValueFromRecord(mField, aCommonArrayList))}'")
                                        .append(",")
                                } else {
                                    mInsertValues.append("'${escapeSqlValue(getValueFromItemValue(mField, aItemValue))}'")
                                        .append(",")
                                }
                            } catch (e: Exception) {
                                mInsertValues.append("''").append(",")

                            }
                        }

                        "AssignedTo" -> {
                            mInsertColumn.append("'$j'").append(",")
                            try {
                                // The assignee field comes from actionValue8. The flag 1 keeps
                                // list and lookup values as raw IDs, so the column stores IDs
                                // rather than names, and any other field subtype yields an empty
                                // string.
                                val mField =
                                    mDBHelper.getFieldDetailsIsActiveNotChecked(
                                        aFieldID = aActionValue.actionValue8 ?: ""
                                    )

                                if (mField.moduleID == mObjectModule.moduleID) {
                                    mInsertValues.append("'${escapeSqlValue(getValueFromRecord(mField, aCommonArrayList, 1))}'")
                                        .append(",")
                                } else {
                                    mInsertValues.append("'${escapeSqlValue(getValueFromItemValue(mField, aItemValue, 1))}'")
                                        .append(",")
                                }
                            } catch (e: Exception) {
                                mInsertValues.append("''").append(",")

                            }
                        }

                        "SubGridRecordID" -> {
                            mInsertColumn.append("'$j'").append(",")
                            // The subgrid row's own ID is read from the item map under the subgrid
                            // internal name plus ID; for example, InternalName OrderLine reads the
                            // key OrderLineID.
                            mInsertValues.append("'${aItemValue[aTKSubgrid.subGrid.InternalName + "ID"]}'")
                                .append(",")
                        }

                        "SubGridModuleID" -> {
                            mInsertColumn.append("'$j'").append(",")
                            mInsertValues.append("'${aTKSubgrid.subGrid.MobileSubgridModuleID}'")
                                .append(",")
                        }
                    }
                } catch (e: Exception) {
                    // The return abandons the whole task, so a failure in one column means no row
                    // and no audit entry.
                    mLogger.e("TKSubGridAutoTaskCreation", e.toString())
                    return
                }

            }

            // System columns are always filled in after the configured ones
            val mCurrentTime = "'${TKHelper().getUTCTime()}'"
            // Loop entries are quoted, but these system column names are appended unquoted; SQLite
            // accepts both forms as identifiers.
            val mCurrentUser = "'${TKHelper().getCurrentUser()}'"
            mInsertColumn.append("CreatedOn").append(",")
            mInsertValues.append(mCurrentTime).append(",")
            mInsertColumn.append("ModifiedOn").append(",")
            mInsertValues.append(mCurrentTime).append(",")
            // IsDeleted is set to 0, and the column named by Utility.isLocal and IsActive are both
            // set to 1.
            mInsertColumn.append("IsDeleted").append(",")
            mInsertValues.append("0").append(",")
            mInsertColumn.append(Utility.isLocal).append(",")
            mInsertValues.append("1").append(",")
            mInsertColumn.append("IsActive").append(",")
            mInsertValues.append("1").append(",")
            mInsertColumn.append("ModifiedBy ").append(",")
            mInsertValues.append(mCurrentUser).append(",")
            mInsertColumn.append("CreatedBy ").append(",")
            mInsertValues.append(mCurrentUser).append(",")

            // Every entry in both lists ends with a comma, so the last character is a comma before
            // removeLastChar is applied. A typical result is INSERT INTO 'Task'
            // ('TaskID','IsAutoTask',...,CreatedBy ) VALUES ('...','1',...,'user').
            mDBHelper.insertAddForm(
                "INSERT INTO 'Task' (${
                    TKHelper().removeLastChar(
                        mInsertColumn.toString()
                    )
                }) VALUES (${TKHelper().removeLastChar(mInsertValues.toString())})"
            )

            // The task name is resolved again from actionValue4 without SQL escaping, because it
            // goes into the audit remark and not into SQL.
            if (mAutoTaskModule.allowAuditing == "1") {
                // If resolving fails, mTaskDefinition stays empty and saveRecordAudit writes the
                // shorter remark.
                try {
                    val mField =
                        mDBHelper.getFieldDetails("Field", aActionValue.actionValue4 ?: "")
                    mTaskDefinition = if (mField.moduleID == mObjectModule.moduleID) {
                        "${getValueFromRecord(mField, aCommonArrayList)} Task"
                    } else
                        "${getValueFromItemValue(mField, aItemValue)} Task"
                } catch (e: Exception) {
                    mInsertValues.append("'Task'").append(",")
                }
                // Runs only after insertAddForm has been called for the row.
                saveRecordAudit(mTaskDefinition, mAutoTaskModule, taskID)
            }
        }catch (e:Exception){
            mLogger.e("TKSubGridAutoTaskCreation",e.toString())
        }

    }

    /**
     * Returns the value of aField from the parent form's saved values. The first entry whose
     * internalName matches and whose subtype lookup succeeds decides the result, and a failed
     * lookup moves on to the next duplicate. With assignedToField 1, list and lookup subtypes
     * return the raw ID string and every other subtype returns empty. With 0, list and lookup IDs
     * become names through setIDToValue and other subtypes return the raw value. No match returns
     * an empty string.
     */
    private fun getValueFromRecord(
        aField: Field,
        aCommonArrayList: ArrayList<CommonSaveValue>,
        assignedToField: Int = 0
    ): String {
        try {

            val filteredValue = aCommonArrayList.filter { it.internalName.toString() == aField.internalName }
            for (m in filteredValue) {
                try {
                    val mFieldSubType = mDBHelper.getFieldSubTypDetails(
                        "FieldSubType",
                        aField.fieldSubTypeID!!,
                        aField.fieldTypeID!!
                    )

                    return if (assignedToField == 1) {
                        when (mFieldSubType.internalName!!) {
                            "FixedList","LookupLite","LookupFull" -> m.value.toString()
                            else -> ""
                        }
                    } else {
                        when (mFieldSubType.internalName!!) {
                            "FixedList", "LookupLite", "LookupFull" -> {
                                setIDToValue(aField, m.value.toString())
                            }
                            else -> m.value.toString()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()

                }
            }
            return ""
        } catch (e: Exception) {
            mLogger.e("TKSubGridAutoTaskCreation", e.toString())
        }
        return ""
    }

    /**
     * The same resolution as getValueFromRecord, but read from the subgrid item map keyed by the
     * field's internal name. A missing key or a failed subtype lookup returns an empty string.
     */
    private fun getValueFromItemValue(
        aField: Field,
        aItemValue: LinkedHashMap<String, String>,
        assignedToField: Int = 0
    ): String {
        try {

            if (aItemValue.containsKey(aField.internalName)) {

                try {
                    val mFieldSubType = mDBHelper.getFieldSubTypDetails(
                        "FieldSubType",
                        aField.fieldSubTypeID!!,
                        aField.fieldTypeID!!
                    )

                    return if (assignedToField == 1) {
                        when (mFieldSubType.internalName!!) {
                            "FixedList","LookupLite","LookupFull" -> aItemValue[aField.internalName].toString()
                            else -> ""
                        }
                    } else {
                        when (mFieldSubType.internalName!!) {
                            "FixedList", "LookupLite", "LookupFull" -> {
                                setIDToValue(aField, aItemValue[aField.internalName].toString())
                            }
                            else -> aItemValue[aField.internalName].toString()
                        }
                    }
                } catch (e: Exception) {
                    mLogger.e("TKSubGridAutoTaskCreation", e.toString())

                }

            }
        } catch (e: Exception) {
            mLogger.e("TKSubGridAutoTaskCreation",e.toString())
        }
        return ""
    }

    /**
     * Writes an audit wall entry for the new task, checking allowAuditing again. With the module
     * name Task and a definition of Follow up Task, the remark reads Task " Follow up Task "
     * Created. An empty definition gives Task Created. Method code 101 and the task ID are passed
     * straight to saveIMWall.
     */
    private fun saveRecordAudit(
        aDefValue: String,
        aTaskModule: Module,
        aTaskID: String
    ) {
        try {
            if (aTaskModule.allowAuditing == "1") {
                val remarks = if (aDefValue.isEmpty()) {
                    "${aTaskModule.internalName} Created"
                } else {
                    "${aTaskModule.internalName} \" $aDefValue \" Created"
                }
                val method = "101"
                TKHelper().saveIMWall(method, remarks, aTaskModule, context, aTaskID)
            }
        } catch (e: Exception) {
            mLogger.e("TKSubGridAutoTaskCreation",e.toString())
        }

    }

    /**
     * Turns a comma-separated list of IDs into a comma-separated list of names. Each ID is tried
     * first as a user name, then as list value text, then as a business name in the module of the
     * field's first lookup. An ID that resolves nowhere leaves an empty slot, so A,B with only A
     * resolved gives nameA followed by a comma. An empty input gives an empty string, other
     * subtypes pass the value through, and any exception also returns an empty string.
     */
    private fun setIDToValue(aField: Field, aValue: String): String {

        try {

            val mFieldSubTypeRecord =
                mDBHelper.getFieldSubTypDetails("FieldSubType", aField.fieldSubTypeID!!, aField.fieldTypeID!!)

            var listName = ""
            val mList = arrayListOf<ListValue>()
            if (aValue != "") {
                if (mFieldSubTypeRecord.internalName == "FixedList" || mFieldSubTypeRecord.internalName == "LookupLite" || mFieldSubTypeRecord.internalName == "LookupFull") {
                    val mFrom = aValue.split(",")
                    val mNames = StringBuilder()
                    // Names keep the same order as the IDs in the input.
                    for (k in mFrom.indices) {
                        val objList = ListValue()

                        objList.listValueID = mFrom[k]
                        mList.add(objList)

                        val useName = mDBHelper.getAssiginedUserNAme("User", mFrom[k])
                        var itemName = if (useName == "") {
                            mDBHelper.getFieldListName("ListValue", mFrom[k])
                        } else {
                            useName
                        }
                        if (itemName == "") {
                            val lookUpArray =
                                mDBHelper.getFiledLookupIDList("FieldLookup", aField.fieldID!!)

                            // Without any lookup configuration for the field, an unresolved ID
                            // stays empty.
                            if (lookUpArray.size > 0) {
                                val moduleName = mDBHelper.getModuleInternalName(
                                    "Module",
                                    lookUpArray[0].moduleID.toString()
                                )
                                itemName = mDBHelper.getBusinessName(moduleName, mFrom[k])
                            }

                        }
                        mNames.append(itemName).append(",")

                    }
                    listName = TKHelper().removeLastChar(mNames.toString())
                } else {
                    listName = aValue
                }
            }
            return listName

        } catch (e: Exception) {
            mLogger.e("TKSubGridAutoTaskCreation", e.toString())
            return ""
        }

    }

    /**
     * Reports whether an existing subgrid row was edited by comparing the submitted values with
     * the row stored under the subgrid internal name plus ID. Only columns other than
     * Utility.uniqueKey for which auditSystemFieldsSubGrid returns true are compared. One
     * differing column is enough to return true, and a stored column absent from the item map
     * differs unless its stored value is null. No stored row or an exception returns false.
     */
    private fun checkSubGridValuesEditedValue(
        aTKSubGrid: Utility.SubLocalList,
        totalRecord: LinkedHashMap<String, String>
    ): Boolean {
        var isUpdate = false
        try {
            val mModuleName = aTKSubGrid.subGrid.InternalName
            val mURLID = "${mModuleName}ID"

            var mMRecordID = ""
            if (totalRecord.containsKey(mURLID)) {
                // Without the ID key the lookup runs with an empty record ID.
                mMRecordID = totalRecord[mURLID] ?: ""
            }
            // Values currently stored for this subgrid record
            val mDBValue = mDBHelper.getCurrentDbValue(
                mModuleName ?: "",
                mModuleName ?: "",
                mMRecordID,
                "",
                "",
                "",
                "",
                false,
                false,
                false,
                null,
                null,
                arrayListOf()
            )

            if (mDBValue.isNotEmpty()) {

                // Only the first returned row is compared.
                val mAudit = mDBValue[0].keys.filter {
                    it != Utility.uniqueKey && TKHelper().auditSystemFieldsSubGrid(
                        it,
                        mURLID
                    )
                }

                for (i in mAudit) {
                    if (mDBValue[0][i] != totalRecord[i]) {
                        isUpdate = true
                    }
                }

            }

        } catch (e: Exception) {
            mLogger.e("TKSubGridAutoTaskCreation",e.toString())

        }


        return isUpdate
    }
}
