/*
 * Sets up an embedded subgrid list on an edit form: for one subgrid definition it reads the child
 * rows of the current record from the local database, keeps local and non-deleted rows, and sums
 * the columns marked for a total view. It then builds a row adapter and records the adapter, views
 * and settings in a map keyed by subgrid internal name. setSubGridView relies on mObjectModule,
 * mPassId, mDBHelper, mFragmentManager and tKSubGridFields being set beforehand. If the helper,
 * manager, context or field settings are missing, it registers nothing. Any exception is caught
 * and printed, so a failure part way through can leave the views partly updated.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridAdapter
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridTotalAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.subgrid.subTotal
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.pelronix.reilcrm.utils.Utility
import com.pelronix.reilcrm.utils.WrapContentLinearLayoutManager
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField

/**
 * Besides being a Fragment it implements search, refresh, edit-callback and Parcelable interfaces,
 * and it passes itself to each subgrid adapter as one of the constructor arguments.
 */
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener,
    EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit,
    onEditBack {

    private lateinit var mObjectModule: Module //Contains details of module

    /**
     * Used as the value of the parent link column, the module internal name plus "ID", when
     * subgrid rows are selected.
     */
    private lateinit var mPassId: String //Contains ID to get details

    /**
     * Checked with isInitialized before any subgrid is built, so a missing helper skips setup
     * instead of throwing.
     */
    lateinit var mDBHelper: TKDbHelper
    /**
     * May be null; passed unchanged to every subgrid adapter.
     */
    private var filterFieldsList: LinkedHashSet<Utility.SpanPosition>? = null
    /**
     * May be null; passed to the adapter and to Utility.setFieldsDonotNeedCheck to work out the
     * fields stored per subgrid.
     */
    private var notCreatList: LinkedHashSet<Utility.NotCreate>? = null
    lateinit var mFragmentManager: TKFragmentManager
    /**
     * Must be non-null for setSubGridView to do anything beyond the core-field update.
     */
    private var tKSubGridFields: TKSubGridFields? = null
    private lateinit var mFragmentList: ArrayList<Fragment>


    /**
     * Receives the running totals through update and is also stored with each registered subgrid.
     */
    private var totalAdapter: TKSubGridTotalAdapter? = null
    /**
     * Replaced by a new list on every setSubGridView call and holds one entry per total field
     * name.
     */
    private var mSubTotalList: ArrayList<subTotal> = ArrayList()


    private var mFormID: String? = null

    /**
     * Keyed by subgrid internal name, or "" when it is null; setting up the same subgrid again
     * replaces its entry.
     */
    private val tkSubGridList = mutableMapOf<String, Utility.SubLocalList>()
    /**
     * Inside setSubGridView the parameter with the same name is read, not this field.
     */
    private val subGridFieldsList: MutableMap<String, ArrayList<MobileSubgridField>> =
        mutableMapOf()


    private fun setSubGridView(
        mContext: Context?,
        rvSubgrid: RecyclerView,
        subGridFieldsList: Map<String, ArrayList<MobileSubgridField>>,
        subGrid: MobileSubgrid,
        subGridType: String,
        aView: View,
        subGridTotalEdit: EditText,
        viewBg: View,
        ivSubGridTotal: ImageView,
        isReadOnly: String?,
        rvSubgridProgressView: ProgressBar
    ) {
        // One catch covers the whole setup, so a failing database call stops the rest of it
        // without reaching the caller.
        try {
            //To Set Update Details
            if (subGrid.isUpdateCorefield == "1" && subGrid.subgridFieldID != "" && subGrid.coreFieldID != "") {
                // Runs before the initialisation checks below, so it happens even when the list
                // itself is not built.
                setSubgridUpdateDetails(mObjectModule.internalName, subGrid)
            }

            val cv = aView.findViewById<CardView>(R.id.subgrid_total_card)
            // This local value hides the parameter of the same name, and it is this view, found in
            // aView, that gets registered.
            val subGridTotalEdit = aView.findViewById<EditText>(R.id.tvSubgrid_Total_edit)
            if (this::mDBHelper.isInitialized && this::mFragmentManager.isInitialized
                && mContext != null && tKSubGridFields != null
            ) {
                // Only Independent and Linked subgrids are built; any other type returns before an
                // adapter or map entry is created.
                if (subGridType != Utility.SubGridType.Independent.name && subGridType != Utility.SubGridType.Linked.name) {
                    return
                }
                var fieldsList: ArrayList<MobileSubgridField> = arrayListOf()
                // A subgrid with no field list keeps an empty list, so no totals are computed and
                // the adapter gets no columns.
                if (subGrid.internalName in subGridFieldsList) {
                    fieldsList =
                        subGridFieldsList[subGrid.internalName]!!
                    if (fieldsList.any { it.showTotalView }) {
                        cv.visibility = View.VISIBLE
                    }
                }
                filterSpans(fieldsList, subGrid)
                // A null linked module ID is looked up as "0".
                val subModule = mDBHelper.getModule("Module", subGrid.linkedModuleID ?: "0")
                var subColumnValuesList = mDBHelper.getTableValuesBasedColumnValue(
                    subGrid.internalName!!,
                    mObjectModule.internalName + "ID",
                    mPassId,
                    subGrid.isShowCommonItems ?: "",
                    subGridType == Utility.SubGridType.Linked.name, subModule.internalName ?: "",
                    subGrid
                )

                // Keep local rows, and saved rows that are not deleted
                val primaryList =
                    subColumnValuesList.filter { it[Utility.isLocal] == "1" || (it[Utility.isLocal].isNullOrEmpty() && it["IsDeleted"] == "0") } as ArrayList<LinkedHashMap<String, String>>


                // The total card and icon are shown only while rows exist, and this overrides the
                // visibility set earlier from the field list alone.
                if (fieldsList.any { it.showTotalView }) {
                    if (primaryList != null && primaryList.isNotEmpty()) {
                        cv.visibility = View.VISIBLE
                        ivSubGridTotal.visibility = View.VISIBLE
                    } else {
                        cv.visibility = View.GONE
                        ivSubGridTotal.visibility = View.GONE

                    }
                }


                mSubTotalList = ArrayList()
                for (aHashMap in primaryList) {

                    // Copies the row's own ID into the unique key so the adapter can tell rows
                    // apart.
                    if (subGrid.internalName + "ID" in aHashMap) {
                        updateUniqueID(subGrid.internalName ?: "", aHashMap[subGrid.internalName + "ID"] ?: "")
                        aHashMap[Utility.uniqueKey] = aHashMap.get(subGrid.internalName + "ID") ?: ""
                    }
                    // Example: two rows with Amount values "10" and "5.5" give one entry named
                    // Amount with the value 15.5.
                    if (fieldsList.any { it.showTotalView } && fieldsList.isNotEmpty()) {
                        val count: Int = fieldsList.size

                        for (aPos in 0 until count) {
                            val total = subTotal()
                            if (!fieldsList[aPos].showTotalView) {
                                continue
                            }
                            val mField = mDBHelper.getFieldDetails(
                                "Field",
                                fieldsList[aPos].fieldID!!
                            )
                            if (mField.internalName in aHashMap) {
                                try {
                                    var fieldValue = 0.0
                                    try {
                                        // A missing or non-numeric value counts as 0.0, so that
                                        // row adds nothing to the total.
                                        fieldValue = aHashMap[mField.internalName!!]!!.toDouble()
                                    } catch (e1: Exception) {
                                        e1.printStackTrace()
                                    }
                                    val fieldSubType = mField.fieldSubTypeID ?: ""
                                    val subTypeDetails =
                                        mDBHelper.getFieldSubTypDetails(
                                            "FieldSubType",
                                            fieldSubType,
                                            mField.fieldTypeID!!
                                        )

                                    total.setAFieldName(mField.fieldName!!)
                                    total.setAFieldValue(fieldValue)
                                    total.setAField(mField)
                                    total.setAFieldSubType(subTypeDetails)

                                    // The first row of a field adds a new entry, and later rows
                                    // add their value to the entry with the same field name
                                    // instead of adding a duplicate.
                                    if (mSubTotalList.size > 0) {
                                        val itemList =
                                            mSubTotalList.filter { it.getAFieldName() == mField.fieldName }
                                        mSubTotalList.filter { it.getAFieldName() == mField.fieldName }
                                            .forEach {
                                                it.setAFieldValue(it.getAFieldValue() + fieldValue)
                                            }
                                        if (itemList.isEmpty()) {
                                            mSubTotalList.add(total)
                                        }
                                    } else {
                                        mSubTotalList.add(total)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                        }
                        // Called after each row with the running list, so the adapter ends up
                        // showing the sums over all rows.
                        totalAdapter!!.update(mSubTotalList)
                    }
                }


                //Set SubGrid Parent Adapter
                val tkSubGridAdapter: TKSubGridAdapter = TKSubGridAdapter(
                    mContext,
                    fieldsList,
                    mDBHelper,
                    mObjectModule,
                    "2",
                    mPassId,
                    mFragmentManager,
                    subGrid,
                    filterFieldsList,
                    notCreatList,
                    subGridType, primaryList,
                    mFragmentList,
                    tKSubGridFields!!,
                    false, true,
                    null, this,
                    isReadOnly!!,
                    mFormID, rvSubgridProgressView, rvSubgrid
                )
                // The third argument, true, sets reverse layout, so items fill from the bottom of
                // the list.
                rvSubgrid.layoutManager =
                    WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)

                if (primaryList != null && primaryList.isNotEmpty()) {
                    // Renumbers the rows for serial display only when the subgrid asks for serial
                    // numbers.
                    if (subGrid.isShowSerialNo == "1") {
                        TKHelper().reOrderPositionfromArray(primaryList)
                    }
                    tkSubGridAdapter.setData(primaryList)
                    // Drag and drop is only set up when there are rows to show.
                    setDragandDropEnable(rvSubgrid, tkSubGridAdapter)
                }
                val notCreateFields =
                    Utility.setFieldsDonotNeedCheck(notCreatList, fieldsList, mDBHelper)
                var fieldValueInternalName = ""
                var viewId: String? = ""

                // Only linked subgrids get the linked module name and view ID; independent ones
                // store empty strings for both.
                if (subGridType == Utility.SubGridType.Linked.name) {
                    fieldValueInternalName =
                        mDBHelper.getModule(
                            "Module",
                            subGrid.linkedModuleID ?: "0"
                        ).internalName
                    viewId = subGrid.linkedModuleViewID
                }
                // Registering here is what lets later refreshes find the adapter, recycler view
                // and total views by subgrid name.
                tkSubGridList[subGrid.internalName ?: ""] =
                    Utility.SubLocalList(
                        tkSubGridAdapter,
                        subGridType,
                        subGrid,
                        rvSubgrid,
                        notCreateFields,
                        fieldValueInternalName, viewId, totalAdapter, subGridTotalEdit,
                        viewBg,
                        cv, ivSubGridTotal
                    )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
