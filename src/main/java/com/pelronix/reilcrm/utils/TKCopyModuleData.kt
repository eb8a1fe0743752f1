package com.pelronix.reilcrm.utils

import android.content.Context
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.screens.TKActionBuilder
import com.pelronix.reilcrm.webservice.CommonValues
import java.util.Locale

/**
 * Copy-data rules of a form (CopyData action): after a save, each rule whose filter the saved
 * record matches is logged in ModuleCopyDataLogs. The next sync posts the log
 * (PostModuleCopyDataInfoToServer) and the server copies the record into the rule's module.
 */
class TKCopyModuleData(val context: Context) {

    var mDBHelper: TKDbHelper = TKDbHelper(context)
    var mLogger: Logger = Logger()

    /**
     * Rule values: actionValue1 the filter the record must match (empty or the all-zero id: any
     * record), actionValue2 the module to copy into.
     */
    fun checkCopyDataFilter(aFormID: String, aModule: Module, aCommonArrayList: ArrayList<CommonSaveValue>, aRecordID: String) {
        try {
            val aRules = TKActionBuilder(context).checkActionBuilder(aFormID)
                .filter { it.triggerActionInternalName.equals(CommonValues.COPY_DATA, true) }
            if (aRules.isEmpty()) {
                return
            }
            val aRecord = LinkedHashMap<String, String>()
            aCommonArrayList.forEach { aRecord[it.internalName ?: ""] = it.value ?: "" }
            aRecord[aModule.internalName + "ID"] = aRecordID

            val aHelper = TKHelper()
            val aFilterFunction = TKFilterFunction(context)
            for (aRule in aRules) {
                val aFilterID = aRule.actionValue1 ?: ""
                val isMatched = aFilterID.isEmpty() || aFilterID == "00000000-0000-0000-0000-000000000000" ||
                        aFilterFunction.getFilterSubgridItem(aFilterID, aModule.internalName ?: "", aRecord)
                if (!isMatched) {
                    continue
                }
                val aLog = HashMap<String, String>()
                aLog["ModuleCopyDataLogsID"] = aHelper.createUniqueId().uppercase(Locale.getDefault())
                aLog["ModuleID"] = aModule.moduleID ?: ""
                aLog["RecordID"] = aRecordID
                aLog["MobileFormID"] = aFormID
                aLog["FilterID"] = aFilterID
                aLog["CopyToModuleID"] = aRule.actionValue2 ?: ""
                aLog["CreatedOn"] = aHelper.getUTCTime()
                aLog["CreatedBy"] = aHelper.getCurrentUser()
                mDBHelper.dbInsertData(CommonValues.TABLE_ModuleCopyDataLogs, arrayListOf(aLog))
            }
        } catch (e: Exception) {
            mLogger.e("TKCopyModuleData", e.toString())
        }
    }
}
