package com.pelronix.reilcrm.utils

import android.content.Context
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.webservice.CommonValues
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Creates the Task a module asks for when one of its records is saved from a form. The module's
 * ModuleTaskAction rows say on which save: AUTO_CREATE_INSERT (add), AUTO_CREATE_UPDATE (edit) or
 * AUTO_CREATE_INSERT_UPDATE (both). The task is linked to the record, named after it and given to
 * the current user, like the tasks TKSubGridAutoTaskCreation makes for subgrid rows.
 */
class TKAutoTaskCreation(val context: Context) {

    var mDBHelper: TKDbHelper = TKDbHelper(context)
    var mLogger: Logger = Logger()

    /**
     * [aMode] is "1" after an add and "2" after an edit. [aItemValue] would be a subgrid row the task
     * is for; the forms create tasks for the record itself and pass null.
     */
    fun createAutoTaskRecord(
        aModule: Module,
        aCommonArrayList: ArrayList<CommonSaveValue>,
        aRecordID: String,
        aItemValue: LinkedHashMap<String, String>?,
        aMode: String
    ) {
        try {
            val aOnSave = if (aMode == "1") CommonValues.AUTO_CREATE_INSERT else CommonValues.AUTO_CREATE_UPDATE
            val isAsked = mDBHelper.getAnyTableValues(CommonValues.TABLE_MODULE_TASK_ACTIONS).any {
                it["ModuleID"].equals(aModule.moduleID, true) && it["IsDeleted"] != "1" &&
                        (it["TaskActionID"].equals(aOnSave, true) || it["TaskActionID"].equals(CommonValues.AUTO_CREATE_INSERT_UPDATE, true))
            }
            if (isAsked) {
                saveAutoTask(aModule, aCommonArrayList, aRecordID)
            }
        } catch (e: Exception) {
            mLogger.e("TKAutoTaskCreation", e.toString())
        }
    }

    private fun saveAutoTask(aModule: Module, aCommonArrayList: ArrayList<CommonSaveValue>, aRecordID: String) {
        val aHelper = TKHelper()
        val aTaskModule = mDBHelper.getModuleIDFormModuleName("Module", "Task")
        val aTaskID = aHelper.createUniqueId().uppercase(Locale.getDefault())

        // Named after the record: its <module>Name column, else its name value on the form, else the module
        var aTaskName = mDBHelper.getBusinessName(aModule.internalName, aRecordID)
        if (aTaskName.isEmpty()) {
            aTaskName = aCommonArrayList.firstOrNull { it.internalName.equals(aModule.internalName + "Name", true) }?.value ?: ""
        }
        if (aTaskName.isEmpty()) {
            aTaskName = aModule.moduleName ?: ""
        }

        // Starts now and is due half an hour later, as the task form proposes
        val aDateFormat = SimpleDateFormat(CommonValues.DB_DATETIME_FORAMT, Locale.getDefault())
        val aStart = Calendar.getInstance()
        val aStartOn = aDateFormat.format(aStart.time)
        aStart.add(Calendar.MINUTE, 30)
        val aDueOn = aDateFormat.format(aStart.time)

        val aCurrentTime = aHelper.getUTCTime()
        val aCurrentUser = aHelper.getCurrentUser()
        val aTask = HashMap<String, String>()
        for (aColumn in mDBHelper.getColumnName("Task")) {
            when (aColumn) {
                "TaskID" -> aTask[aColumn] = aTaskID
                "TaskName" -> aTask[aColumn] = aTaskName
                "ModuleID" -> aTask[aColumn] = aModule.moduleID ?: ""
                "RecordID" -> aTask[aColumn] = aRecordID
                "IsAutoTask" -> aTask[aColumn] = "1"
                "StartOn" -> aTask[aColumn] = aStartOn
                "DueOn" -> aTask[aColumn] = aDueOn
                "AssignedTo" -> aTask[aColumn] = aHelper.getCurrentAssingedtoUser()
                "IScompleted" -> aTask[aColumn] = "0"
                "TaskStatusID", "StatusID" -> listValueID(aColumn, aTaskModule.moduleID, "Pending")?.let { aTask[aColumn] = it }
                "TaskPriority", "Priority" -> listValueID(aColumn, aTaskModule.moduleID, "Normal")?.let { aTask[aColumn] = it }
                "CreatedOn", "ModifiedOn" -> aTask[aColumn] = aCurrentTime
                "CreatedBy", "ModifiedBy" -> aTask[aColumn] = aCurrentUser
                "IsDeleted" -> aTask[aColumn] = "0"
                "IsActive" -> aTask[aColumn] = "1"
                "IsLocal" -> aTask[aColumn] = "1"
            }
        }
        mDBHelper.dbInsertData("Task", arrayListOf(aTask))

        if (aTaskModule.allowAuditing == "1") {
            aHelper.saveIMWall("101", "${aTaskModule.internalName} \" $aTaskName Task \" Created", aTaskModule, context, aTaskID)
        }
    }

    // The list value with this text (ignoring case) of the Task module's list field [aColumn]
    private fun listValueID(aColumn: String, aTaskModuleID: String?, aText: String): String? {
        val aField = mDBHelper.getFieldDetailsByInternalNameModuleID("Field", aColumn, aTaskModuleID ?: "")
        return mDBHelper.getListValue("ListValue", mDBHelper.getFieldListID("FieldList", aField.fieldID ?: ""))
            .firstOrNull { it.textField.equals(aText, true) }?.listValueID
    }
}
