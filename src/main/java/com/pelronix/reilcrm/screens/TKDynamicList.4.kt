package com.pelronix.reilcrm.screens

import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.adapter.TKDynamicExpandListAdapter
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldOption
import com.pelronix.reilcrm.pojo.FiledLookUp
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.MobileViewListGroup
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.view.SubgridView
import com.pelronix.reilcrm.webservice.CommonValues
import java.util.Locale
import java.util.TreeMap

/**
 * Fragment that lists a module's records in an expandable list, grouped by one configured field,
 * and reacts to child taps and form edits.
 */
class TKDynamicList() : Fragment(), CommonValues, TKDynamicExpandListAdapter.ChildListener,
    onFormUpdatedAndEditListener {
    private var dynamicGroupList = ArrayList<HashMap<String, String>>()
    /**
     * Maps each group header text to its child rows. Its iteration order is the display order, so
     * it is rebuilt in key order before the adapter is set.
     */
    private var dynamicSubList = LinkedHashMap<String, ArrayList<LinkedHashMap<String, String>>>()
    private lateinit var strGroupFieldID: String
    private lateinit var mGroupByInternalName: String
    private var orderbyFieldName: String? = null
    private var sortASC: String? = null
    private var mMultiSelect: Boolean = false
    /**
     * Rows whose group value has no usable header. They are pooled under one "Uncategorized"
     * header added after sorting.
     */
    private val aUnCAtArray = ArrayList<LinkedHashMap<String, String>>()
    private lateinit var mobileViewListGroupList : ArrayList<MobileViewListGroup>
    private var aFieldList = ArrayList<Field>()
    private var mPassID: String? = ""
    private var mFromModule = Module()
    private var isFormContext: Boolean = false
    private var isTask = false
    private var aTaskContext: String? = ""
    private var mSubFilter: String? = ""
    private var mEntityContext: String = ""

    // Builds the group headers and their child rows for the configured group-by field.
    private fun getMobileViewGroup(
        mobileViewListGroupList: ArrayList<MobileViewListGroup>,
        moduleObj: Module, isSearch: Boolean,
        aSubgridFieldList: ArrayList<SubgridView>
    ) {
        // Only the first group definition is used; any others in the list are ignored.
        strGroupFieldID = mobileViewListGroupList[0].groupByFieldID.toString()
        aFieldList = getMDBHelper().getModuleGroupByName("Field", strGroupFieldID)
        var mFiledLookup: ArrayList<FiledLookUp>
        var aListData = ArrayList<ListValue>()
        val aFiledType =
            getMDBHelper().getFieldDetails("Field", strGroupFieldID)
        // If no field matches, mGroupByInternalName stays unset, and the single-select block below
        // builds no groups.
        if (aFieldList.size > 0) {
            mGroupByInternalName = aFieldList[0].internalName.toString()
        }
        // Lookup field that links the source module to this module
        var aContextFieldName = ""
        // The linking lookup field is only resolved when a source module is set; otherwise it
        // stays empty and no context filter is passed on.
        if (mFromModule.moduleID != null) {
            var getcurrentContextLookupFiledName =
                getMDBHelper().getCurrentContextLookupField(
                    mFromModule.moduleID ?: "",
                    moduleObj.moduleID ?: ""
                )
            if (getcurrentContextLookupFiledName.size > 0) {
                aContextFieldName =
                    getcurrentContextLookupFiledName[0].internalName ?: ""
            }
        }
        val aFieldTyp =
            getMDBHelper().getFieldTypDetails("FieldType", aFiledType.fieldTypeID!!)
        var aFiledOption: FieldOption? = null
        var aGetColumnName = ""
        if (aFieldTyp.internalName == "DateTime") {
            groupByDateTime(aFiledType, moduleObj, aContextFieldName, aSubgridFieldList)
        } else if (aFieldTyp.internalName == "Lookup") {
            mFiledLookup =
                getMDBHelper().getFiledLookupIDList("FieldLookup", strGroupFieldID)
            if (mFiledLookup.size > 0) {
                aGetColumnName =
                    getMDBHelper().getModuleInternalName("Module", mFiledLookup[0].moduleID!!)
                if (aGetColumnName.isNotEmpty()) {
                    // The "User" module takes its values from the assigned list rather than from
                    // business ids.
                    if (aGetColumnName == "User") {
                        aListData = getMDBHelper().getAssignedList()
                    } else {
                        aListData = getMDBHelper().getBusinessIDList(aGetColumnName)
                    }
                } else {
                    aListData = getMDBHelper().getBusinessIDList(aGetColumnName)
                }
                // A multi-select lookup skips the per-value grouping below and goes to
                // setMultiSelectGroup.
                if (mFiledLookup[0].isMultiselect == "1") {
                    mMultiSelect = true
                }
            }
        } else if (aFieldTyp.internalName == "TwoOptions") {
            aFiledOption =
                getMDBHelper().getFieldOptions("FieldOption", strGroupFieldID)
        } else if (aFieldTyp.internalName == "FixedList") {
            val aListID =
                getMDBHelper().getFieldListID("FieldList", strGroupFieldID)
            val aListType =
                getMDBHelper().getListID("List", aListID)
            aListData =
                getMDBHelper().getListValue("ListValue", aListID)
            // A list type of "1" switches the list to multi-select grouping.
            if (aListType == "1") {
                mMultiSelect = true
            }
        } else {
            // Any other field type matches group values against the module's own business id list.
            aListData =
                getMDBHelper().getBusinessIDList(moduleObj.internalName!!)
        }
        // mMultiSelect is only ever set to true here, never cleared. A later call on the same
        // fragment stays on the multi-select path.
        if (!mMultiSelect) {
            if (aFieldList.size > 0) {
                mGroupByInternalName = aFieldList[0].internalName.toString()
                // Both collections are cleared so repeated calls do not stack old groups on new
                // ones.
                dynamicGroupList.clear()
                dynamicSubList.clear()
                val aFiledSubTyp =
                    getMDBHelper().getFieldTypDetails(
                        "FieldType",
                        aFieldList[0].fieldTypeID!!
                    )
                // Each row is a map in which the key mGroupByInternalName holds that group's raw
                // value. The `!!` reads below throw if a row lacks it.
                dynamicGroupList.addAll(
                    getMDBHelper().getModuleDetails(
                        moduleObj.internalName ?: "",
                        mGroupByInternalName, mSubFilter
                    )
                )
                var bSubDynamicList = ArrayList<LinkedHashMap<String, String>>()
                // Hold Subgroup List
                if (aFiledSubTyp.internalName == "DateTime") {
                    subChildDateTime(
                        aFiledType,
                        moduleObj,
                        aContextFieldName,
                        aSubgridFieldList
                    )
                } else if (aFiledSubTyp.internalName == "TwoOptions") {
                    for (i in 0 until dynamicGroupList.size) {
                        if (aTaskContext == "Task" || mEntityContext == "EntityContext") {
                            bSubDynamicList =
                                getMDBHelper().getModuleSubGroupDetailsTask(
                                    moduleObj.internalName.toString(),
                                    mGroupByInternalName,
                                    dynamicGroupList[i][mGroupByInternalName]!!, sortASC,
                                    orderbyFieldName, mSubFilter, mPassID
                                )

                            // IsActive groups keep their raw value as the header. Other two-option
                            // values map "1" or "true" (any case) to value1 and everything else to
                            // value2. put replaces, so if both "1" and "true" occur, the later
                            // group's rows replace the earlier one's under value1. If aFiledOption
                            // was never loaded, the header becomes the text "null".
                            if (mGroupByInternalName.equals("IsActive", true)) {
                                dynamicSubList.put(
                                    dynamicGroupList[i][mGroupByInternalName]!!,
                                    bSubDynamicList
                                )
                            } else if (dynamicGroupList[i][mGroupByInternalName] == "1" || dynamicGroupList[i][mGroupByInternalName].equals(
                                    "true",
                                    true
                                )
                            ) {
                                dynamicSubList.put(
                                    aFiledOption?.value1.toString(),
                                    bSubDynamicList
                                )
                            } else {
                                dynamicSubList.put(
                                    aFiledOption?.value2.toString(),
                                    bSubDynamicList
                                )
                            }
                        } else {
                            bSubDynamicList =
                                getMDBHelper().getModuleSubGroupDetails(
                                    moduleObj.internalName.toString(),
                                    mGroupByInternalName,
                                    dynamicGroupList[i][mGroupByInternalName]!!, sortASC,
                                    orderbyFieldName, mSubFilter,
                                    aContextFieldName = aContextFieldName,
                                    isFormContext = isFormContext, mPassID = mPassID,
                                    aSubgridFieldList = aSubgridFieldList
                                )
                            if (mGroupByInternalName.equals("IsActive", true)) {
                                dynamicSubList.put(
                                    dynamicGroupList[i][mGroupByInternalName]!!,
                                    bSubDynamicList
                                )
                            } else if (dynamicGroupList[i][mGroupByInternalName] == "1" || dynamicGroupList[i][mGroupByInternalName].equals(
                                    "true",
                                    true
                                )
                            ) {
                                dynamicSubList.put(
                                    aFiledOption?.value1.toString(),
                                    bSubDynamicList
                                )
                            } else {
                                dynamicSubList.put(
                                    aFiledOption?.value2.toString(),
                                    bSubDynamicList
                                )
                            }
                        }
                    }
                } else {
                    aUnCAtArray.clear()
                    //Task Model Entity  hide
                    if (!(isTask && mGroupByInternalName.equals("ModuleID", true)) && mEntityContext != "EntityContext") {
                        for (i in 0 until dynamicGroupList.size) {
                            if (aTaskContext == "Task" || mEntityContext == "EntityContext") {
                                bSubDynamicList =
                                    getMDBHelper().getModuleSubGroupDetailsTask(
                                        moduleObj.internalName ?: "",
                                        mGroupByInternalName,
                                        dynamicGroupList[i][mGroupByInternalName]!!, sortASC,
                                        orderbyFieldName, mSubFilter, mPassID
                                    )
                            } else {
                                bSubDynamicList =
                                    getMDBHelper().getModuleSubGroupDetails(
                                        moduleObj.internalName ?: "",
                                        mGroupByInternalName,
                                        dynamicGroupList[i][mGroupByInternalName]!!, sortASC,
                                        orderbyFieldName, mSubFilter,
                                        aContextFieldName = aContextFieldName,
                                        isFormContext = isFormContext, mPassID = mPassID,
                                        aSubgridFieldList = aSubgridFieldList
                                    )
                            }
                            // UnCategories
                            if (dynamicGroupList[i][mGroupByInternalName] == "00000000-0000-0000-0000-000000000000"
                                || dynamicGroupList[i][mGroupByInternalName].isNullOrEmpty()
                            ) {
                                aUnCAtArray.addAll(bSubDynamicList)
                            } else {
                                // For Internal Group List
                                if (aFiledSubTyp.internalName == "Lookup" || aFiledSubTyp.internalName == "FixedList") {
                                    val getCategoriesFilterList = ArrayList<ListValue>()
                                    for (cid in aListData) {
                                        if (cid.listValueID.equals(
                                                dynamicGroupList[i][mGroupByInternalName],
                                                true
                                            )
                                        ) {
                                            getCategoriesFilterList.add(cid)
                                        }
                                    }
                                    if (getCategoriesFilterList.isEmpty()) {
                                        aUnCAtArray.addAll(bSubDynamicList)
                                    }
                                } else {
                                    // For Internal Sub Group List
                                    if (aListData.size > 0) {
                                        val getCategoriesFilterList =
                                            ArrayList<ListValue>()

                                        for (cid in aListData) {
                                            if (cid.textField.equals(
                                                    dynamicGroupList[i][mGroupByInternalName],
                                                    true
                                                )
                                            ) {
                                                getCategoriesFilterList.add(cid)
                                            }
                                        }
                                        if (getCategoriesFilterList.isEmpty()) {
                                            aUnCAtArray.addAll(bSubDynamicList)
                                        }
                                    }
                                }
                            }


                            // Grouping by RecordID adds no named headers; only the Uncategorized
                            // bucket can receive rows.
                            if (!mGroupByInternalName.equals("RecordID", true)) {
                                if (aListData.size > 0) {
                                    for (j in aListData.indices) {
                                        // Single-line values are matched by display text, all
                                        // others by id. Either way the header shown is the list
                                        // value's text.
                                        if (aFiledSubTyp.internalName == "SingleLine") {
                                            if (dynamicGroupList[i][mGroupByInternalName].equals(
                                                    aListData[j].textField,
                                                    true
                                                )
                                            ) {
                                                dynamicSubList.put(
                                                    aListData[j].textField!!,
                                                    bSubDynamicList
                                                )
                                            }
                                        } else {
                                            if (dynamicGroupList[i][mGroupByInternalName].equals(
                                                    aListData[j].listValueID,
                                                    true
                                                )
                                            ) {
                                                dynamicSubList.put(
                                                    aListData[j].textField!!,
                                                    bSubDynamicList
                                                )
                                            }
                                        }
                                    }

                                } else {
                                    // With no list data, the raw group value becomes the header.
                                    dynamicSubList.put(
                                        dynamicGroupList[i][mGroupByInternalName]!!,
                                        bSubDynamicList
                                    )
                                }
                            }
                        }
                    } else if (aTaskContext != "Task" && mEntityContext != "EntityContext") {
                        val taskModulelist = getMDBHelper().getTaskListModule(
                            "Module",
                            moduleObj.moduleID!!
                        )
                        for (i in taskModulelist.indices) {
                            val genericGroupList =
                                ArrayList<LinkedHashMap<String, String>>()
                            // Ids are upper-cased with the default locale before querying; the
                            // comparisons below ignore case anyway.
                            val aGenericItem =
                                taskModulelist[i].listValueID!!.uppercase(Locale.getDefault())
                            bSubDynamicList =
                                getMDBHelper().getModuleSubGroupDetails(
                                    moduleObj.internalName ?: "",
                                    mGroupByInternalName, aGenericItem, sortASC,
                                    orderbyFieldName, mSubFilter,
                                    aContextFieldName = aContextFieldName,
                                    isFormContext = isFormContext, mPassID = mPassID,
                                    aSubgridFieldList = aSubgridFieldList
                                )

                            genericGroupList.addAll(bSubDynamicList)
                            // Modules with at least one row get a header under their text. The
                            // matching below may put the same rows under that same key again.
                            if (!genericGroupList.isNullOrEmpty()) {
                                if (genericGroupList.size > 0) {
                                    this.dynamicSubList.put(
                                        taskModulelist[i].textField!!,
                                        genericGroupList
                                    )
                                }
                            }

                            if (aListData.size > 0) {
                                for (j in aListData.indices) {
                                    if (aGenericItem.equals(
                                            aListData[j].listValueID,
                                            true
                                        )
                                    ) {
                                        dynamicSubList.put(
                                            aListData[j].textField!!,
                                            bSubDynamicList
                                        )
                                    }
                                }

                            } else {
                                // With no list data, every task module is also put under its
                                // upper-cased id, even when it has no rows.
                                dynamicSubList.put(aGenericItem, bSubDynamicList)
                            }

                        }
                    } else {
                        val taskModulelist = getMDBHelper().getTaskListModule(
                            "Module",
                            moduleObj.moduleID!!
                        )
                        for (i in taskModulelist.indices) {
                            val genericGroupList =
                                ArrayList<LinkedHashMap<String, String>>()
                            val aGenericItem =
                                taskModulelist[i].listValueID!!.uppercase(Locale.getDefault())
                            bSubDynamicList =
                                getMDBHelper().getModuleSubGroupDetailsTask(
                                    moduleObj.internalName ?: "",
                                    mGroupByInternalName, aGenericItem, sortASC,
                                    orderbyFieldName, mSubFilter, mPassID
                                )

                            genericGroupList.addAll(bSubDynamicList)
                            if (!genericGroupList.isNullOrEmpty()) {
                                if (genericGroupList.size > 0) {
                                    this.dynamicSubList.put(
                                        taskModulelist[i].textField!!,
                                        genericGroupList
                                    )
                                }
                            }
                            // In entity context, a task module's rows appear under its text only
                            // if some group value equals its id.
                            if (mEntityContext == "EntityContext") {
                                if (dynamicGroupList.size > 0) {
                                    for (j in dynamicGroupList) {
                                        if (j[mGroupByInternalName]!!.equals(
                                                aGenericItem, true
                                            )
                                        ) {
                                            dynamicSubList.put(
                                                taskModulelist[i].textField!!,
                                                bSubDynamicList
                                            )
                                        }
                                    }
                                } else {
                                    dynamicSubList.put(aGenericItem, bSubDynamicList)
                                }
                            } else if (aListData.size > 0) {
                                for (j in aListData.indices) {
                                    if (aGenericItem.equals(
                                            aListData[j].listValueID,
                                            true
                                        )
                                    ) {
                                        dynamicSubList.put(
                                            aListData[j].textField!!,
                                            bSubDynamicList
                                        )
                                    }
                                }
                            } else {
                                dynamicSubList.put(aGenericItem, bSubDynamicList)
                            }
                        }
                    }
                }
            }
        } else {
            setMultiSelectGroup(aListData, moduleObj)
        }
        // TreeMap orders headers by case-sensitive String comparison, so "Zeta" sorts before
        // "alpha". Copying back into the LinkedHashMap keeps that order.
        val map: TreeMap<String, ArrayList<LinkedHashMap<String, String>>> =
            TreeMap(dynamicSubList)
        dynamicSubList.clear()
        // OrderBy Text
        dynamicSubList.putAll(LinkedHashMap(map))
        // Uncategorized is added after sorting so it is not sorted in among the named headers.
        // aUnCAtArray is only cleared in the single-select branch that fills it.
        if (aUnCAtArray.size > 0) {
            dynamicSubList["Uncategorized"] = aUnCAtArray
        }
        // The adapter is built only after the header map is final. Collapse state is applied after
        // that, so it acts on the new groups.
        setDynamicListAdapter(isSearch)
        setGroupCollapse(mobileViewListGroupList)
    }

}
