package com.pelronix.reilcrm.screens

import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.adapter.TKDynamicExpandListAdapter
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldOption
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.MobileViewListGroup
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.SubListArray
import com.pelronix.reilcrm.pojo.view.SubgridView
import com.pelronix.reilcrm.webservice.CommonValues
import java.util.TreeMap

/**
 * Shows module records as an expandable list grouped by one field, with a check flag for each
 * child row.
 */
class TKDynamicLookupList : Fragment(), CommonValues, TKDynamicExpandListAdapter.ChildListener, onFormUpdatedAndEditListener {

    private lateinit var mobileViewListGroupList: ArrayList<MobileViewListGroup>

    private var aFieldList = ArrayList<Field>()
    private var orderbyFieldName: String? = null
    private var sortASC: String? = null
    private var mSubFilter: String = ""
    private var isTask = false

    private lateinit var strGroupFieldID: String
    private lateinit var mGroupByInternalName: String    // for getting grouplist value

    private var dynamicGroupList = ArrayList<HashMap<String, String>>()
    private var dynamicSubList = LinkedHashMap<String, ArrayList<SubListArray>>()
    private var mGlobalSubchild = ArrayList<SubListArray>()
    private val aUnCAtArray = ArrayList<LinkedHashMap<String, String>>()

    /**
     * Builds the group headers (dynamicSubList keys) and their child records for the first
     * group-by field of the view, then binds the adapter. Type handling:
     */
    private fun getMobileViewGroup(mobileViewListGroupList: ArrayList<MobileViewListGroup>, moduleObj: Module, isSearch: Boolean, aSubgridFieldList: ArrayList<SubgridView>) {

        // Only the first group definition is used. An empty list throws here.
        strGroupFieldID = "${mobileViewListGroupList[0].groupByFieldID}"
        aFieldList = getMDBHelper().getModuleGroupByName("Field", strGroupFieldID)
        var myListValueList: ArrayList<ListValue> = ArrayList()
        // Get field details
        var field = getMDBHelper().getFieldDetails("Field", strGroupFieldID)
        var Options: FieldOption? = null


        // mGroupByInternalName is lateinit. It stays unset when no field matches, which is why the
        // grouping below also checks aFieldList.
        if (aFieldList.size > 0) {
            mGroupByInternalName = "${aFieldList[0].internalName}"
        }
        // Get field type
        val fieldType = getMDBHelper().getFieldTypDetails("FieldType", field.fieldTypeID!!)
        // Type names are compared ignoring case here, but later checks for "Lookup", "FixedList"
        // and "SingleLine" are case-sensitive.
        if (fieldType.internalName.equals("DateTime", false)) {
            subChildDateTime(field, moduleObj, aSubgridFieldList)
        } else if (fieldType.internalName.equals("Lookup", false)) {
            // lookup
            val myFiledLookUpList = getMDBHelper().getFiledLookupIDList("FieldLookup", strGroupFieldID)
            if (myFiledLookUpList.size > 0) {
                val mLookupMailModule = getMDBHelper().getModuleInternalName("Module", myFiledLookUpList[0].moduleID!!)
                if (mLookupMailModule.isNotEmpty()) {
                    // A lookup to the User module lists assignable users. Any other module lists
                    // its own business IDs.
                    if (mLookupMailModule.equals("User"))
                        myListValueList = getMDBHelper().getAssignedList()
                    else
                        myListValueList = getMDBHelper().getBusinessIDList(mLookupMailModule)
                } else {
                    myListValueList = getMDBHelper().getBusinessIDList(mLookupMailModule)
                }

            }
        } else if (fieldType.internalName.equals("TwoOptions", false)) {
            Options = getMDBHelper().getFieldOptions("FieldOption", strGroupFieldID)

        } else {
            // Every other field type reads its options from the field's value list.
            val sFieldlistID = getMDBHelper().getFieldListID("FieldList", strGroupFieldID)
            myListValueList = getMDBHelper().getListValue("ListValue", sFieldlistID)
        }

        if (aFieldList.size > 0) {
            mGroupByInternalName = "${aFieldList[0].internalName}"
            // Both maps are cleared so that a repeated call, for example a search, does not merge
            // with earlier groups.
            dynamicGroupList.clear()
            dynamicSubList.clear()
            dynamicGroupList.addAll(getMDBHelper().getModuleDetails(moduleObj.internalName
                    ?: "", mGroupByInternalName, mSubFilter))
            if (fieldType.internalName.equals("DateTime", false)) {
                // field sub type
                val fieldSubType = getMDBHelper().getFieldSubTypDetails("FieldSubType", field.fieldSubTypeID!!, field.fieldTypeID!!)
                // Loop for group parent
                for (i in dynamicGroupList.indices) {
                    var mSubChild = getMDBHelper().getModuleSubGroupDetails(moduleObj.internalName
                            ?: "", mGroupByInternalName, dynamicGroupList[i][mGroupByInternalName]!!, sortASC, orderbyFieldName, mSubFilter, aSubgridFieldList = aSubgridFieldList)
                    val aSubListArray = SubListArray()
                    aSubListArray.isCheck = arrayListOf()
                    aSubListArray.subChild = arrayListOf()
                    var datestring = dynamicGroupList[i][mGroupByInternalName]
                    // A sub type other than these three adds no group.
                    when (fieldSubType.internalName) {
                        "DateOnly" ->
                        {
                            datestring = if (aFieldList[0].fieldFormat.isNullOrEmpty()) {
                                // The stored value is parsed as a date and shown in the default or
                                // the field's format.
                                TKHelper().convertDateTime("$datestring", "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss.SSS")
                            } else {
                                TKHelper().convertDateTime("$datestring", "yyyy-MM-dd", field.fieldFormat)
                            }
                            aSubListArray.isCheck?.add(false)
                            aSubListArray.subChild!!.addAll(mSubChild)
                            mGlobalSubchild.add(aSubListArray)
                            dynamicSubList.put(datestring, mGlobalSubchild)
                        }
                        "TimeOnly" -> {
                            datestring = if (aFieldList[0].fieldFormat.isNullOrEmpty()) {
                                TKHelper().convertDateTime("$datestring", "HH:mm", "HH:mm")
                            } else {
                                TKHelper().convertDateTime("$datestring", "HH:mm", field.fieldFormat)
                            }
                            aSubListArray.isCheck?.add(false)
                            aSubListArray.subChild!!.addAll(mSubChild)
                            mGlobalSubchild.add(aSubListArray)
                            dynamicSubList.put(datestring, mGlobalSubchild)
                        }
                        "DateTime" -> {
                            datestring = if (aFieldList[0].fieldFormat.isNullOrEmpty())
                                TKHelper().convertDateTime("$datestring", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS")
                            else
                                TKHelper().convertDateTime("$datestring", "yyyy-MM-dd HH:mm:ss.SSS", field.fieldFormat)
                            aSubListArray.isCheck?.add(false)
                            aSubListArray.subChild!!.addAll(mSubChild)
                            mGlobalSubchild.add(aSubListArray)
                            dynamicSubList.put(datestring, mGlobalSubchild)
                        }
                    }
                }

            } else if (fieldType.internalName.equals("TwoOptions", false)) {
                for (i in dynamicGroupList.indices) {
                    val mSubChild = getMDBHelper().getModuleSubGroupDetails(moduleObj.internalName
                            ?: "", mGroupByInternalName, dynamicGroupList[i][mGroupByInternalName]!!, sortASC, orderbyFieldName, mSubFilter, aSubgridFieldList = aSubgridFieldList)
                    val aSubListArray = SubListArray()
                    aSubListArray.isCheck = arrayListOf()
                    aSubListArray.subChild = arrayListOf()
                    // Only "1" or "true" in any case counts as the first option. Every other
                    // value, including null, is filed under value2.
                    if (dynamicGroupList[i][mGroupByInternalName] == "1" || dynamicGroupList[i][mGroupByInternalName].equals("true", ignoreCase = true)) {
                        aSubListArray.isCheck?.add(false)
                        aSubListArray.subChild!!.addAll(mSubChild)
                        mGlobalSubchild.add(aSubListArray)
                        // When Options is null, the key is the literal text "null".
                        dynamicSubList.put("${Options?.value1}", mGlobalSubchild)
                    } else {
                        aSubListArray.isCheck?.add(false)
                        aSubListArray.subChild!!.addAll(mSubChild)
                        mGlobalSubchild.add(aSubListArray)
                        dynamicSubList.put("${Options?.value2}", mGlobalSubchild)
                    }
                }
            } else {
                // This branch starts Uncategorized empty before filling it.
                aUnCAtArray.clear()
                // Loop for group parent
                if (isTask && mGroupByInternalName == "ModuleID") {
                    val taskListModule = getMDBHelper().getTaskListModule("Module", moduleObj.moduleID!!)
                    for (item in taskListModule.indices) {
                        val aUnCAtSubArray = ArrayList<LinkedHashMap<String, String>>()
                        // The ID is upper-cased with the default locale before it is used as the
                        // filter value. The comparisons below ignore case.
                        val myOptionsListID = taskListModule[item].listValueID!!.uppercase(java.util.Locale.getDefault())
                        val modSubChild = getMDBHelper().getModuleSubGroupDetails(moduleObj.internalName
                                ?: "", mGroupByInternalName, myOptionsListID, sortASC, orderbyFieldName, mSubFilter, aSubgridFieldList = aSubgridFieldList)
                        aUnCAtSubArray.addAll(modSubChild)
                        val UnCAtArray = ArrayList<SubListArray>()
                        val aSubListArray = SubListArray()
                        aSubListArray.isCheck = arrayListOf()
                        aSubListArray.subChild = arrayListOf()
                        if (aUnCAtSubArray.size > 0) {
                            UnCAtArray.clear()
                            aSubListArray.isCheck!!.clear()
                            for (i in aUnCAtSubArray.indices) {
                                aSubListArray.isCheck?.add(false)
                            }
                            aSubListArray.subChild!!.addAll(aUnCAtSubArray)
                            UnCAtArray.add(aSubListArray)
                            // The key is the module's text field. The !! throws if it is null.
                            dynamicSubList.put(taskListModule[item].textField!!, UnCAtArray)
                        }
                        if (myListValueList.size > 0) {
                            for (list in myListValueList.indices) {
                                if (myOptionsListID.equals(myListValueList[list].listValueID, ignoreCase = true)) {

                                    UnCAtArray.clear()
                                    aSubListArray.isCheck!!.clear()
                                    for (i in modSubChild.indices)
                                        aSubListArray.isCheck?.add(false)
                                    aSubListArray.subChild!!.addAll(modSubChild)
                                    UnCAtArray.add(aSubListArray)
                                    // A matching list value re-keys the same UnCAtArray under its
                                    // text field, so both keys can point to one list.
                                    dynamicSubList.put(myListValueList[list].textField!!, UnCAtArray)
                                }
                            }
                        } else {
                            UnCAtArray.clear()
                            aSubListArray.isCheck!!.clear()
                            for (i in modSubChild.indices)
                                aSubListArray.isCheck?.add(false)
                            aSubListArray.subChild!!.addAll(modSubChild)
                            UnCAtArray.add(aSubListArray)
                            // With no list values, the upper-cased ID itself becomes the header
                            // key.
                            dynamicSubList.put(myOptionsListID, UnCAtArray)
                        }
                    }
                } else {
                    for (i in dynamicGroupList.indices) {
                        val mSubChild = getMDBHelper().getModuleSubGroupDetails(moduleObj.internalName
                                ?: "", mGroupByInternalName, dynamicGroupList[i][mGroupByInternalName]!!, sortASC, orderbyFieldName, mSubFilter, aSubgridFieldList = aSubgridFieldList)
                        val UnCAtArray = ArrayList<SubListArray>()
                        val aSubListArray = SubListArray()
                        aSubListArray.isCheck = arrayListOf()
                        aSubListArray.subChild = arrayListOf()
                        // Groups holding this constant are treated like empty ones and go to
                        // Uncategorized.
                        if (dynamicGroupList[i][mGroupByInternalName] != "00000000-0000-0000-0000-000000000000") {
                            if (dynamicGroupList[i][mGroupByInternalName].isNullOrEmpty()) {
                                aUnCAtArray.addAll(mSubChild)
                            } else if (fieldType.internalName.equals("Lookup") || fieldType.internalName.equals("FixedList")) {
                                // Lookup and FixedList groups store a list value ID, so they are
                                // matched by ID ignoring case. Other types below are matched by
                                // display text.
                                val listCheckID = myListValueList.filter { applicableItems -> applicableItems.listValueID.equals(dynamicGroupList[i][mGroupByInternalName], ignoreCase = true) }
                                // records without a matching list value go to "Uncategorized"
                                if (listCheckID.isEmpty())
                                    aUnCAtArray.addAll(mSubChild)
                            } else {
                                // With no list values loaded, non-Lookup groups are never sent to
                                // Uncategorized by this check.
                                if (myListValueList.size > 0) {
                                    val listCheckID = myListValueList.filter { applicableItems -> applicableItems.textField.equals(dynamicGroupList[i][mGroupByInternalName], ignoreCase = true) }
                                    if (listCheckID.isEmpty())
                                        aUnCAtArray.addAll(mSubChild)
                                }
                            }
                        } else {
                            aUnCAtArray.addAll(mSubChild)
                        }
                        // RecordID groups never get a named entry. Their records reach the list
                        // only through Uncategorized above.
                        if (mGroupByInternalName != "RecordID") {
                            if (myListValueList.size > 0)
                                for (list in myListValueList.indices) {
                                    if (fieldType.internalName.equals("SingleLine")) {
                                        if (dynamicGroupList[i][mGroupByInternalName].equals(myListValueList[list].textField, ignoreCase = true)) {
                                            UnCAtArray.clear()
                                            aSubListArray.isCheck!!.clear()
                                            for (i in mSubChild.indices)
                                                aSubListArray.isCheck?.add(false)
                                            aSubListArray.subChild!!.addAll(mSubChild)
                                            UnCAtArray.add(aSubListArray)
                                            dynamicSubList.put(myListValueList[list].textField!!, UnCAtArray)
                                        }
                                    } else {
                                        // This ID comparison is case-sensitive, unlike the
                                        // ignore-case match used for Uncategorized above.
                                        if (dynamicGroupList[i][mGroupByInternalName].equals(myListValueList[list].listValueID, ignoreCase = false)) {
                                            UnCAtArray.clear()
                                            aSubListArray.isCheck!!.clear()
                                            for (i in mSubChild.indices)
                                                aSubListArray.isCheck?.add(false)
                                            aSubListArray.subChild!!.addAll(mSubChild)
                                            UnCAtArray.add(aSubListArray)
                                            dynamicSubList.put(myListValueList[list].textField!!, UnCAtArray)
                                        }
                                    }
                                }
                            else {
                                UnCAtArray.clear()
                                aSubListArray.isCheck!!.clear()
                                for (i in mSubChild.indices)
                                    aSubListArray.isCheck?.add(false)
                                aSubListArray.subChild!!.addAll(mSubChild)
                                UnCAtArray.add(aSubListArray)
                                // With no list values, the raw group value becomes the header key.
                                // The !! throws if it is null.
                                dynamicSubList.put(dynamicGroupList[i][mGroupByInternalName]!!, UnCAtArray)
                            }
                        }
                    }
                }
            }
        }
        // Rebuilds the map in natural String order. The order is case-sensitive, so "Alpha",
        // "beta", "Zeta" come out as "Alpha", "Zeta", "beta". Copying back into the LinkedHashMap
        // keeps that order for the adapter.
        val tree = TreeMap<String, ArrayList<SubListArray>>(dynamicSubList)
        dynamicSubList.clear()
        dynamicSubList.putAll(LinkedHashMap<String, ArrayList<SubListArray>>(tree))

        val UnCAtArray = ArrayList<SubListArray>()
        val aSubListArray = SubListArray()
        aSubListArray.isCheck = arrayListOf()
        aSubListArray.subChild = arrayListOf()
        // One false per record keeps isCheck the same length as subChild, which pairs a check flag
        // with each child row.
        for (i in aUnCAtArray.indices) {
            aSubListArray.isCheck?.add(false)
        }
        aSubListArray.subChild!!.addAll(aUnCAtArray)
        UnCAtArray.add(aSubListArray)
        // Uncategorized is added only when it has records. It is put after the sort so that it
        // comes last, unless a group already used that key.
        if (aUnCAtArray.size > 0)
            dynamicSubList.put("Uncategorized", UnCAtArray)

        // The adapter is set only after the map is sorted and complete, so the list is shown in
        // its final order.
        setDynamicListAdapter(isSearch)
        setGroupCollapse(mobileViewListGroupList)
    }
}
