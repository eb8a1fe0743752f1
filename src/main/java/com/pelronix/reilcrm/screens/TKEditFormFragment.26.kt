/*
 * Decides whether the rows held by a named sub-grid may be saved, using per-sub-grid state and
 * field definitions stored in two maps keyed by sub-grid name. getSubGridValues walks each stored
 * row of a linked or independent sub-grid, looks up each configured field through the database
 * helper and collects a validation result per matching column. A row still open for in-place
 * editing raises a tab alert, moves focus to the adapter's edit view and schedules a delayed
 * re-check. getSubGridIsLocalValues only scans independent sub-grid rows for an edited flag. Both
 * methods need the maps filled and mDBHelper assigned before they are called.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Handler
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.utils.Utility
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import java.util.ArrayList
import java.util.LinkedHashMap

class TKEditFormFragment : Fragment(), androidx.appcompat.widget.SearchView.OnQueryTextListener, EmbeddedSubgridRefresh,
    Parcelable, ListenerEmbEdit, onEditBack {


    /**
     * Must be assigned before validation runs; reading it earlier throws, and the catch in
     * getSubGridValues turns that into false.
     */
    lateinit var mDBHelper: TKDbHelper
    private var viewPager: ViewPager? = null
    private var mContext: Context? = null
    /**
     * Passed together with viewPager to the validation and alert helpers.
     */
    private var tabPoistion = 0
    /**
     * A name with no entry gives a null sub-grid, which matches no type check, so getSubGridValues
     * returns false and getSubGridIsLocalValues returns false.
     */
    private val tkSubGridList: MutableMap<String, Utility.SubLocalList> = HashMap()
    /**
     * When this map is empty, or has no entry for the sub-grid, no field checks run, so a row can
     * only fail through the unsaved-edit check.
     */
    private val subGridFieldsList: MutableMap<String, ArrayList<MobileSubgridField>> = HashMap()



    // Validates every stored row of a linked or independent sub-grid; embedded sub-grids always pass.
    fun getSubGridValues(subGridName: String, isFromCheckValidation: Boolean): Boolean {
        try {
            val subLocalList = tkSubGridList.get(subGridName)

            //region Embedded
            if (subLocalList?.getSubGridType().equals(Utility.SubGridType.Embedded.name, true)) {
                return true
            }
            //endregion

            //region Linked & Independent
            if (subLocalList?.getSubGridType().equals(Utility.SubGridType.Linked.name, true) ||
                subLocalList?.getSubGridType().equals(Utility.SubGridType.Independent.name, true)) {
                // A null adapter makes this throw, and the catch returns false. A null stored list
                // skips both blocks below and ends at return false.
                val storedList = subLocalList!!.getTKSubGridAdapter()!!.getStoredData()
                if (storedList != null && storedList.size == 0) {
                    return true
                }

                if (storedList != null) {
                    //region Stored List
                    for ((storedTitt, storedHashmap) in storedList.withIndex()) {

                        //region Fields Validation
                        val boolList: MutableList<Boolean> = mutableListOf()
                        // The local marker key and keys listed in the sub-grid's not-check list
                        // are never validated.
                        for (items in storedHashmap.keys) {

                            //region Validation
                            if (items!= Utility.isLocal && !subLocalList!!.getNotCheckItemsList().contains(items)) {
                                if (subGridFieldsList.size > 0) {
                                    val fieldNameList: ArrayList<MobileSubgridField> = if (subGridFieldsList.containsKey(subGridName)) {
                                        subGridFieldsList.get(subGridName)!!
                                    } else {
                                        arrayListOf()
                                    }

                                    // Every field definition is looked up for every column key, so
                                    // the database is queried once per key and definition pair.
                                    for ((index, subFields) in fieldNameList.withIndex()) {
                                        var isSource = false
                                        // For linked sub-grids a set sourceFieldID wins and marks
                                        // the field as a source; otherwise fieldID is used. Null
                                        // here with isSource false reaches the !! below, and the
                                        // exception is caught as false.
                                        val fByEntityFieldName = if (subLocalList!!.getSubGridType().equals(Utility.SubGridType.Linked.name, true)) {
                                            //region Linked
                                            if (!subFields.sourceFieldID.equals(Utility.defaultKey, true)) {
                                                isSource = true
                                                subFields.sourceFieldID
                                            } else {
                                                if (!subFields.fieldID.equals(Utility.defaultKey, true))
                                                    subFields.fieldID
                                                else
                                                    null
                                            }
                                            //endregion
                                        } else if (subLocalList!!.getSubGridType().equals(Utility.SubGridType.Independent.name, true)) {
                                            //region Independent
                                            subFields.fieldID
                                            //endregion
                                        } else {
                                            null
                                        }

                                        // Source fields are looked up with
                                        // getFieldDetailsIsActiveNotChecked; all other fields go
                                        // through Utility.getField.
                                        val field = if (isSource) {
                                            mDBHelper!!.getFieldDetailsIsActiveNotChecked(fieldID = fByEntityFieldName ?: "")
                                        } else {
                                            Utility.getField(mDBHelper!!, fByEntityFieldName!!)
                                        }
                                        val fieldType = Utility.getFieldType(mDBHelper!!, field.fieldTypeID ?: "")
                                        val fieldSubTyp = Utility.getFieldSubType(mDBHelper!!, field)

                                        // The match against the column key is case-sensitive. The
                                        // inner check excludes source fields, so a linked column
                                        // resolved through sourceFieldID adds no result.
                                        if (field.internalName.equals(items, false)) {
                                            if (subLocalList.getSubGridType().equals(Utility.SubGridType.Independent.name, true) ||
                                                subLocalList.getSubGridType().equals(Utility.SubGridType.Linked.name, true)) {
                                                if (field.internalName.equals(items, false) && !isSource) {
                                                    // Adds one result per matched field, using the row's
                                                    // value for that column, the field type and the
                                                    // subtype.
                                                    boolList.add(Utility.checkValidation(field, storedHashmap[items], fieldType, fieldSubTyp, mContext!!, viewPager, tabPoistion))
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // This check sits inside the key loop, so it can fire before the row's
                            // later columns are validated.
                            if (storedHashmap.containsKey("isFromEdit")) {
                                // Fires only when the sub-grid shows the edit icon, the caller
                                // asked for the check, and the row has both isFromEdit and
                                // isDoneVisible set to "1".
                                if (subLocalList!!.getSubGrid().isShowEditIcon.equals("1") &&
                                    storedHashmap["isFromEdit"].equals("1") && isFromCheckValidation && storedHashmap.containsKey("isDoneVisible")
                                    && storedHashmap["isDoneVisible"].equals("1")
                                ) {
                                    Utility.tabChangeAlert(mContext!!, "Unsaved items found in ${subLocalList.getSubGrid().mobileSubgridName}", viewPager, tabPoistion)
                                    if (subLocalList!!.getTKSubGridAdapter()!!.mEditFocus != null) {
                                        subLocalList!!.getTKSubGridAdapter()!!.mEditFocus!!.visibility = View.VISIBLE
                                        subLocalList!!.getTKSubGridAdapter()!!.mEditFocus!!.requestFocus()
                                        if (subLocalList!!.getTKSubGridAdapter()!!.mEditFocus!!.hasFocus()) {
                                            // After 100 ms, any failed result collected so far for
                                            // this row clears the focus, then validation runs
                                            // again with the same arguments. The result of that
                                            // second run is discarded.
                                            Handler().postDelayed({

                                                val isBoolean = boolList.filter { !it }.size > 0

                                                if (isBoolean) {
                                                    subLocalList!!.getTKSubGridAdapter()!!.mEditFocus!!.clearFocus()
                                                }
                                                getSubGridValues(subGridName, isFromCheckValidation)

                                            }, 100)
                                        }
                                    }

                                    // Returns false at once, whether or not focus was taken or a
                                    // re-check was scheduled.
                                    return false
                                }
                            }
                        }
                        //endregion

                        //region Boolean
                        val isBoolean = boolList.filter { !it }.size > 0
                        // A single false result from any column fails the whole sub-grid.
                        if (isBoolean) {
                            return false
                        }
                        //endregion

                        //region Is Last
                        if (storedTitt + 1 == storedList.size) {
                            return true
                        }
                        //endregion
                    }
                    //endregion
                }
            }
            //endregion

            return false
        } catch (ex: Exception) {
            // Any exception, including a !! on a missing adapter, field or context, makes
            // validation fail.
            ex.printStackTrace()
            return false
        }
    }

    // Returns true when any stored row of an independent sub-grid is marked as edited.
    fun getSubGridIsLocalValues(subGridName: String): Boolean {
        // Only independent sub-grids are considered. Embedded, linked or unknown names fall
        // through to false.
        try {
            val subLocalList = tkSubGridList.get(subGridName)

            //region Independent
            if (subLocalList?.getSubGridType().equals(Utility.SubGridType.Independent.name, true)) {
                val storedList = subLocalList!!.getTKSubGridAdapter()!!.getStoredData()
                // An empty stored list means nothing was edited.
                if (storedList != null && storedList.size == 0) {
                    return false
                }

                if (storedList != null) {
                    //region Stored List
                    for ((storedTitt, storedHashmap) in storedList.withIndex()) {

                        var vLinkedHashMap: LinkedHashMap<String, String> = linkedMapOf()

                        // Returns true at the first row whose edited flag is exactly "1". Any
                        // other value, or a missing key, leaves the scan running.
                        for (items in storedHashmap.keys) {

                            //region Is Edit
                            if (items.equals(Utility.isEdited)) {
                                // getValue cannot throw here, because the key was just read from
                                // this same map.
                                if(storedHashmap.getValue(Utility.isEdited) == "1") {
                                    return true
                                }
                            }
                            //endregion
                        }
                    }
                    //endregion
                }
            }
            //endregion

            return false
        } catch (ex: Exception) {
            // Errors are reported as "not edited", the same result as a grid with no edits.
            ex.printStackTrace()
            return false
        }
    }
}
