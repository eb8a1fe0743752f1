package com.pelronix.reilcrm.screens

import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.adapter.TKDynamicExpandListAdapter
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.view.SubgridView
import com.pelronix.reilcrm.webservice.CommonValues

class TKDynamicList : Fragment(), CommonValues,
        TKDynamicExpandListAdapter.ChildListener, onFormUpdatedAndEditListener {
    private var isFormContext: Boolean = false
    private var mPassID: String? = null
    private var mSubFilter: String? = null
    private lateinit var mGroupByInternalName: String
    private var orderbyFieldName: String? = null
    private var sortDisplayFieldName: String? = null
    private var sortASC: String? = null

    /**
     * Maps a group header to its rows; LinkedHashMap keeps the groups in insertion order.
     */
    private var dynamicSubList = LinkedHashMap<String, ArrayList<LinkedHashMap<String,String>>>()

    private var dynamicGroupList = ArrayList<HashMap<String,String>>()
    private var aFieldList = ArrayList<Field>()

    /*** Function used to get Multi Select group details from db */
    private fun setMultiSelectGroup(aListData: ArrayList<ListValue>, moduleObj: Module) {
        // Requires aFieldList to be non-empty; the first field names the grouping column and must
        // be set before either date grouping method runs.
        mGroupByInternalName = aFieldList.get(0).internalName.toString()
        // Both collections are cleared together so that group headers and child lists stay paired
        // for this pass.
        dynamicGroupList.clear()
        dynamicSubList.clear()
        for (i in aListData.indices) {
            val lv = aListData[i]
            val aSubArray = mDBHelper.getMultiSelectSubGroupDetails(moduleObj.internalName ?: "", mGroupByInternalName,
                    lv.listValueID ?: "", sortASC, orderbyFieldName, mSubFilter)
            // Values with no matching rows are skipped, so no empty group header is added.
            if (!aSubArray.isNullOrEmpty() && aSubArray.size > 0) {
                val hm = HashMap<String,String>()
                hm["field"] = lv.textField ?: ""
                dynamicGroupList.add(hm)
                // Child rows are keyed by the same text shown in the header, in aListData order.
                dynamicSubList.put(lv.textField.orEmpty(), aSubArray)
            }
        }
    }

    /*** Function used to set text binding date wise in sub group list ***/
    private fun subChildDateTime(aFiledType: Field, moduleObj: Module, aContextFieldName: String?,
                                 aSubgridFieldList: ArrayList<SubgridView>) {
        // Both IDs must be non-null here; the subtype decides how each group value is parsed
        // below.
        val fSubTypeDetails = mDBHelper.getFieldSubTypDetails("FieldSubType",
                aFiledType.fieldSubTypeID!!, aFiledType.fieldTypeID!!)

        for (i in dynamicGroupList.indices) {
            // A group with no value under mGroupByInternalName throws here, because of the !! on
            // the lookup.
            val aSubArray = mDBHelper.getModuleSubGroupDetails(moduleObj.internalName ?: "",
                    mGroupByInternalName, dynamicGroupList[i][mGroupByInternalName]!!,
                    sortASC,
                    orderbyFieldName,
                    mSubFilter,
                    false,
                    aContextFieldName,
                    isFormContext,
                    mPassID,
                    aSubgridFieldList)
            // The raw stored value is used for the lookup; only the map key is reformatted.
            val dateTimeStr = dynamicGroupList[i][mGroupByInternalName]
            // Only the three date and time subtypes add entries; any other subtype leaves
            // dynamicSubList unchanged.
            when (fSubTypeDetails.internalName) {
                "DateTime" -> {
                    val date = if (aFieldList[0].fieldFormat.isNullOrEmpty())
                        TKHelper().convertDateTime(dateTimeStr.toString(), "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS")
                    else
                        TKHelper().convertDateTime(dateTimeStr.toString(), "yyyy-MM-dd HH:mm:ss.SSS", aFiledType.fieldFormat)
                    // Values that format to the same text share one key, and the later rows
                    // replace the earlier ones.
                    dynamicSubList.put(date, aSubArray)
                }
                "DateOnly" -> {
                    val date = if (aFieldList[0].fieldFormat.isNullOrEmpty())
                        TKHelper().convertDateTime(dateTimeStr.toString(), "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss.SSS")
                    else
                        TKHelper().convertDateTime(dateTimeStr.toString(), "yyyy-MM-dd", aFiledType.fieldFormat)
                    dynamicSubList.put(date, aSubArray)
                }
                "TimeOnly" -> {
                    val date = if (aFieldList[0].fieldFormat.isNullOrEmpty())
                        TKHelper().convertDateTime(dateTimeStr.toString(), "HH:mm", "HH:mm")
                    else
                        TKHelper().convertDateTime(dateTimeStr.toString(), "HH:mm", aFiledType.fieldFormat)
                    dynamicSubList.put(date, aSubArray)
                }
                else -> {
                }
            }
        }
    }

    /*** Function used to group the list wise based on date time ***/
    private fun groupByDateTime(aFiledType: Field, moduleObj: Module,aContextFieldName: String?,
                                aSubgridFieldList: ArrayList<SubgridView>) {
        val fSubTypeDetails = mDBHelper.getFieldSubTypDetails("FieldSubType",
                aFiledType.fieldSubTypeID!!, aFiledType.fieldTypeID!!)

        for (i in dynamicGroupList.indices) {
            // Unlike subChildDateTime, this orders by sortDisplayFieldName, and a missing value
            // becomes the string "null" rather than throwing.
            val aSubArray = mDBHelper.getModuleSubGroupDetails(moduleObj.internalName ?: "",
                    mGroupByInternalName, dynamicGroupList[i][mGroupByInternalName].toString(),
                    sortASC,
                    sortDisplayFieldName,
                    mSubFilter,
                    false, aContextFieldName, isFormContext, mPassID,
                    aSubgridFieldList)
            val dateTimeStr = dynamicGroupList[i][mGroupByInternalName]

            when (fSubTypeDetails.internalName) {
                "DateTime" -> {
                    val date = if (aFieldList[0].fieldFormat.isNullOrEmpty())
                        TKHelper().convertDateTime(dateTimeStr.toString(), "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS")
                    else
                        TKHelper().convertDateTime(dateTimeStr.toString(), "yyyy-MM-dd HH:mm:ss.SSS", aFiledType.fieldFormat)
                    dynamicSubList.put(date, aSubArray)
                }
                "DateOnly" -> {
                    val date = if (aFieldList[0].fieldFormat.isNullOrEmpty())
                        TKHelper().convertDateTime(dateTimeStr.toString(), "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss.SSS")
                    else
                        TKHelper().convertDateTime(dateTimeStr.toString(), "yyyy-MM-dd", aFiledType.fieldFormat)
                    dynamicSubList.put(date, aSubArray)
                }
                "TimeOnly" -> {
                    val date = if (aFieldList[0].fieldFormat.isNullOrEmpty())
                        TKHelper().convertDateTime(dateTimeStr.toString(), "HH:mm", "HH:mm")
                    else
                        TKHelper().convertDateTime(dateTimeStr.toString(), "HH:mm", aFiledType.fieldFormat)
                    dynamicSubList.put(date, aSubArray)
                }
                else -> {
                }
            }
        }
    }
}
