/*
 * Hosts the subgrids of an add form and keeps their helpers in tkSubGridList, keyed by subgrid
 * name, with field definitions for each subgrid in subGridFieldsList. addingDatatoLinkedSubGrid
 * takes records picked in a lookup, inserts one database row per matching record into each
 * matching linked subgrid, and adds that row to the subgrid's adapter. checkSubgridValue validates
 * the stored rows of every subgrid through getSubGridValues. checkSubgridIsLocalValue reports
 * whether an Independent subgrid has an edited row. tkSubGridList is lateinit and must be assigned
 * before any of these run; if it is not, the access throws, and each method's catch turns that
 * into a printed trace or false.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.utils.Utility
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import droidninja.filepicker.fragments.BaseFragment

/**
 * Acts as a fragment and as the listener for embedded-subgrid edits and refreshes. The shown
 * methods share the database helper and the subgrid maps below.
 */
class TKAddFormFragment : BaseFragment(), Parcelable,
    ListenerEmbEdit, EmbeddedSubgridRefresh {
    /**
     * Public and lateinit, so it must be set before any lookup, insert or validation runs.
     */
    lateinit var mDBHelper: TKDbHelper
    private var mContext: Context? = null
    private var viewPager: ViewPager? = null
    /**
     * Passed with viewPager to Utility.checkValidation on every field check, together with the
     * context.
     */
    private var tabPoistion = 0
    /**
     * Each key is used directly as the table name for inserts and reads of that subgrid.
     */
    private lateinit var tkSubGridList: MutableMap<String, Utility.SubLocalList>
    /**
     * Starts empty. While it stays empty, getSubGridValues runs no field checks, and
     * findLinkedSubGridFields gets an empty list, so linked rows carry only the ID column.
     */
    private val subGridFieldsList: MutableMap<String, ArrayList<MobileSubgridField>> = HashMap()
    private var mLoginInfo: LoginResponse.Logins? = null

    fun addingDatatoLinkedSubGrid(selected_value: LookUpPassData?) {
        try {
            // Does nothing when the lookup data or its selectedId is null. Otherwise each selected
            // id is handled independently.
            selected_value?.selectedId?.forEach { id ->
                val linkedInternalName = selected_value.internalName ?: ""
                val linkedUniqueIdentifierName = selected_value.internalName ?: ""
                // Reads the linked module's stored rows for this id; those rows are the source of
                // the new subgrid rows.
                val linkedDataList = mDBHelper.getCurrentDbValue(
                    linkedInternalName, linkedUniqueIdentifierName, id,
                    "", "", "", "1", selectedIdList = ArrayList()
                )
                // Skips the id when it has no stored rows or when the form has no subgrids.
                if (linkedDataList.size > 0 && tkSubGridList.size > 0) {
                    tkSubGridList.keys.forEach {
                        val subGridHelper = tkSubGridList[it]
                        // A subgrid accepts the record only when its linked module name, linked
                        // view ID and subgrid internal name all match the lookup, ignoring case.
                        // For example, a lookup with internalName "Contact" and aSubgridName
                        // "Items" matches only a helper whose linkedModuleName is "contact" and
                        // whose subGrid internalName is "items".
                        if (subGridHelper?.linkedModuleName.isNullOrEmpty().not() && selected_value.aSubgridName.isNullOrBlank().not() && (!subGridHelper?.subGrid?.internalName.isNullOrBlank() && selected_value.aSubgridName != null) && selected_value.internalName.equals(subGridHelper?.linkedModuleName, true) && selected_value.moduleViewID.equals(subGridHelper?.linkedViewID, true) && subGridHelper?.subGrid!!.internalName.equals(selected_value.aSubgridName, true) && subGridHelper.subGrid!!.internalName != null) {
                            // Uses the subgrid's configured fields, or an empty list when none are
                            // registered under its internal name.
                            val subGridFieldsArray: java.util.ArrayList<MobileSubgridField> = if (subGridFieldsList.containsKey(subGridHelper.subGrid!!.internalName ?: "")) subGridFieldsList[subGridHelper.subGrid!!.internalName ?: ""]!! else ArrayList()

                            // The result is the list of source column names to copy out of each
                            // linked row.
                            val linkingFieldsList = findLinkedSubGridFields(subGridFieldsArray)
                            linkedDataList.forEach { newLinkedValue ->
                                newLinkedValue as HashMap<*, *>
                                val linkingSubGridHashMap: HashMap<String?, String> = HashMap()

                                linkingFieldsList.forEach { linkedSubGridColName ->
                                    if (newLinkedValue.containsKey(linkedSubGridColName))
                                        // Copies only columns present in the source row. Each
                                        // value must be a String, or the cast throws.
                                        linkingSubGridHashMap[linkedSubGridColName] = newLinkedValue[linkedSubGridColName] as String
                                }

                                // Adds the key back to the picked record, e.g. linkedModuleName
                                // "Contact" gives column "ContactID" set to the selected id.
                                linkingSubGridHashMap["${subGridHelper.linkedModuleName}ID"] = id
                                val insertedUniqueId = Utility.insertValueswithSpecifiedName(mDBHelper, it, linkingSubGridHashMap, mLoginInfo)

                                // Stores the new unique id against this subgrid before the table
                                // is read back.
                                updateUniqueID(it, insertedUniqueId)
                                val filledData = mDBHelper.getAnyTableValues(it)
                                // Assumes the row just inserted is the last one returned. On an
                                // empty table the index is -1, which throws and is caught below.
                                val valuesMap = filledData[filledData.size - 1]
                                valuesMap[Utility.uniqueKey] = insertedUniqueId

                                // With no adapter attached yet, the row is added and drag-and-drop
                                // is set up on the list. Otherwise the row is only added. Both
                                // paths add a LinkedHashMap copy, so later edits to the adapter's
                                // entry do not touch the row read from the table.
                                if (subGridHelper.rvSubgrid.adapter == null) {

                                    val subAdapter = subGridHelper.tkSubGridAdapter

                                    val subgridListValues: LinkedHashMap<String, String> = LinkedHashMap(valuesMap)
                                    subAdapter.add(subgridListValues)

                                    setDragandDropEnable(subGridHelper.rvSubgrid, subAdapter)

                                } else {

                                    val subgridListValues: LinkedHashMap<String, String> = LinkedHashMap(valuesMap)
                                    subGridHelper.tkSubGridAdapter.add(subgridListValues)
                                }

                                // Makes the subgrid's background visible and recomputes its totals
                                // after every added row.
                                subGridHelper.viewBG?.visibility = View.VISIBLE
                                showSubgridTotal(subGridHelper.subGrid!!)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // One failure stops processing of every later id and subgrid; rows already inserted
            // stay.
            e.printStackTrace()
        }
    }

    /**
     * Resolves each field that has a source field to that source's internalName. A null name
     * becomes an empty string. If an error occurs, the names collected so far are returned.
     */
    private fun findLinkedSubGridFields(mobileSubgridFieldList: java.util.ArrayList<MobileSubgridField>): ArrayList<String> {
        val linkedSubGridFieldsArray = java.util.ArrayList<String>()
        try {
            // Fields whose sourceFieldID equals defaultKey have no source column and are skipped.
            mobileSubgridFieldList.filter { it.sourceFieldID.equals(Utility.defaultKey, true).not() }.forEach { mobileSubgridField ->
                linkedSubGridFieldsArray.add(Utility.getField(mDBHelper, mobileSubgridField.sourceFieldID!!).internalName ?: "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return linkedSubGridFieldsArray
    }

    /**
     * Returns true only when every subgrid passes, which includes the case of no subgrids at all.
     * The save icon is re-enabled before the result is returned on the normal path.
     */
    fun checkSubgridValue(mView: View): Boolean {
        val isAllCheck: ArrayList<Boolean> = arrayListOf()

        try {
            val keysList = tkSubGridList.keys
            for (itemsKeys in keysList) {
                isAllCheck.add(getSubGridValues(itemsKeys))
            }
            mView.findViewById<ImageView>(R.id.common_nav_save_img).isEnabled = true
            // One false entry makes the whole result false.
            return !isAllCheck.any { it.not() }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Wraps getSubGridIsLocalValues so that any error reads as "no edited rows".
     */
    fun checkSubgridIsLocalValue(aValue: String): Boolean {
        return try {
            getSubGridIsLocalValues(aValue)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Embedded subgrids always pass. Linked and Independent subgrids pass when they have no rows,
     * or when every row passes its field checks. Any other type, a missing helper, a null stored
     * list, or an error gives false.
     */
    fun getSubGridValues(subGridName: String): Boolean {
        return try {
            val subGridHelper = tkSubGridList[subGridName] ?: return false

            if (subGridHelper.subGridType.equals(Utility.SubGridType.Embedded.name, true)) {
                true
            } else if (subGridHelper.subGridType.equals(Utility.SubGridType.Linked.name, true) || subGridHelper.subGridType.equals(Utility.SubGridType.Independent.name, true)) {
                val storedList = subGridHelper.tkSubGridAdapter.storedData
                if (storedList != null && storedList.size == 0) {
                    true
                } else {
                    if (storedList != null) {
                        storedList.forEachIndexed { index, storedMap ->
                            storedMap as LinkedHashMap<*, *>
                            val storedKeys = storedMap.keys
                            val eachValueCheck: HashMap<String, Boolean> = HashMap()
                            for (itemKeys in storedKeys) {
                                // The isLocal marker and any key in notCheckItemsList are never
                                // validated.
                                if (itemKeys != Utility.isLocal && subGridHelper.notCheckItemsList.contains(itemKeys).not() && subGridFieldsList.size > 0) {
                                    val subGridFieldsArray: java.util.ArrayList<MobileSubgridField> =
                                        if (subGridFieldsList.containsKey(subGridName)) subGridFieldsList[subGridName]!!
                                        else ArrayList()
                                    for (k in subGridFieldsArray.indices) {
                                        val mobileSubgridField = subGridFieldsArray[k]
                                        var final_column_name: String? = null
                                        var linkedColumnInternalName = false

                                        // In a Linked subgrid, a field with a real source column
                                        // is marked true and is left out of the validation
                                        // condition further down. Fields without a source column
                                        // fall back to their own fieldID.
                                        if (subGridHelper.subGridType.equals(Utility.SubGridType.Linked.name, true)) {
                                            if (mobileSubgridField.sourceFieldID.equals(Utility.defaultKey, true).not()) {
                                                final_column_name = mobileSubgridField.sourceFieldID
                                                linkedColumnInternalName = true
                                            } else {
                                                if (mobileSubgridField.fieldID.equals(Utility.defaultKey, true).not()) {
                                                    final_column_name = mobileSubgridField.fieldID
                                                    linkedColumnInternalName = false
                                                }
                                            }
                                        } else if (subGridHelper.subGridType.equals(Utility.SubGridType.Independent.name, true)) {
                                            final_column_name = mobileSubgridField.fieldID
                                            linkedColumnInternalName = false
                                        }

                                        val getSubGridField =
                                            if (linkedColumnInternalName)
                                                // Source columns are looked up without regard to
                                                // whether the field is active.
                                                mDBHelper.getFieldDetailsIsActiveNotChecked(fieldID = final_column_name ?: "")
                                            else
                                                Utility.getField(mDBHelper, final_column_name!!)

                                        val getFieldType = Utility.getFieldType(
                                            mDBHelper,
                                            getSubGridField.fieldTypeID ?: ""
                                        )

                                        val getFieldSubType =
                                            Utility.getFieldSubType(mDBHelper, getSubGridField)

                                        // Validates only when this field's internalName equals the
                                        // stored key being examined, so keys that match no field
                                        // are never checked.
                                        if (getSubGridField.internalName == itemKeys &&
                                            (subGridHelper.subGridType.equals(Utility.SubGridType.Independent.name, true) ||
                                                    subGridHelper.subGridType.equals(Utility.SubGridType.Linked.name, true)) &&
                                            !linkedColumnInternalName
                                        ) {
                                            val checkValue = Utility.checkValidation(
                                                getSubGridField,
                                                storedMap[itemKeys],
                                                getFieldType,
                                                getFieldSubType,
                                                mContext!!,
                                                viewPager,
                                                tabPoistion
                                            )
                                            // Both branches store the same value, so the last
                                            // check made for a name is the one that counts.
                                            if (eachValueCheck.containsKey(getSubGridField.internalName ?: "")) {
                                                eachValueCheck[getSubGridField.internalName ?: ""] = checkValue
                                            } else {
                                                eachValueCheck[getSubGridField.internalName ?: ""] = checkValue
                                            }
                                        }
                                    }
                                }
                            }
                            // A row passes when none of its recorded checks failed, including a
                            // row with no checks at all. With three rows, rows 0 and 1 passing let
                            // the loop continue, and row 2 passing returns true; if row 1 fails,
                            // the method returns false at once.
                            if (eachValueCheck.any { it.value.not() }.not()) {
                                // Only the last row decides a successful result
                                if (storedList.size > index + 1) {

                                } else {
                                    return true
                                }
                            } else {
                                return false
                            }
                        }
                    }
                    // Reached only when storedList is null, because a non-null list always returns
                    // inside the loop.
                    false
                }
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Only Independent subgrids are inspected. The result is true as soon as any stored row has
     * isEdited set to "1". An empty list, a null list, another subgrid type or an error gives
     * false.
     */
    fun getSubGridIsLocalValues(subGridName: String): Boolean {
        try {
            val subGridHelper = tkSubGridList[subGridName] ?: return false

            if (subGridHelper.subGridType.equals(Utility.SubGridType.Independent.name, true)) {
                val storedList = subGridHelper.tkSubGridAdapter.storedData
                if (storedList != null && storedList.size == 0) {
                    return false
                } else {
                    storedList?.forEachIndexed { _, storedMap ->
                        storedMap as LinkedHashMap<*, *>
                        val storedKeys = storedMap.keys
                        for (itemKeys in storedKeys) {
                            // Scanning every key for isEdited only checks whether the row has that
                            // key; getValue is reached only when it does.
                            if (itemKeys == Utility.isEdited) {
                                if (storedMap.getValue(Utility.isEdited) == "1") {
                                    return true
                                }
                            }
                        }
                    }
                    return false
                }
            } else {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

}
