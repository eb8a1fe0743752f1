package com.pelronix.reilcrm.adapter.subgrid

import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.screens.TKActionBuilder
import com.pelronix.reilcrm.screens.TKAddFormFragment
import com.pelronix.reilcrm.screens.TKEditFormFragment
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.pelronix.reilcrm.utils.Utility
import com.pelronix.reilcrm.webservice.CommonValues
import com.pelronix.reilcrm.webservice.DBCommonValues
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.thesurix.gesturerecycler.GestureViewHolder
import java.util.Collections

class ViewHolder<Any> : GestureViewHolder<LinkedHashMap<String, String>>,
        CommonValues, FieldLookupListener {

    private val mDeletedItemList: ArrayList<LinkedHashMap<String, String>>
    private val mDBHelper: TKDbHelper
    private var subGridItemList: MutableList<LinkedHashMap<String, String>>
    private var mMediaFieldName: Set<FileType>
    private val subGridType: String
    private val tKSubGridFields: TKSubGridFields
    private var mActionColorCode: String? = null
    private val subGrid: MobileSubgrid
    private val tkEditFormFragment: TKEditFormFragment?
    private val tkAddFormFragment: TKAddFormFragment?
    private var mActionBuilder: TKActionBuilder
    private val tkSubGridAdapter: TKSubGridAdapter

    /**
     * Moves the row at fromPosition to the last index with adjacent swaps, so the other rows keep
     * their order; e.g. fromPosition 1 in 4 rows swaps (1,2) then (2,3).
     */
    private fun moveToTop(fromPosition: Int, subGridItemList: MutableList<LinkedHashMap<String, String>>) {
        try {
            if (fromPosition != (subGridItemList.size - 1)) {
                if (fromPosition < (subGridItemList.size - 1)) { //if drag from top to bottom
                    for (i in fromPosition until subGridItemList.size - 1) {
                        Collections.swap(subGridItemList, i, i + 1);
                    }
                } else if (fromPosition >= (subGridItemList.size)) {
                    for (i in fromPosition downTo (subGridItemList.size)) {
                        Collections.swap(subGridItemList, i, i - 1);
                    }
                }
                tkSubGridAdapter.notifyItemMoved(
                    fromPosition,
                    subGridItemList.size - 1
                );
                resetSequenceNo(subGridItemList)
            } else {
                tkSubGridAdapter.notifyItemChanged(fromPosition)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Renumbers the rows when serial numbers are shown and refreshes them
    fun resetSequenceNo(subGridItemList: MutableList<LinkedHashMap<String, String>>) {
        if (subGrid.isShowSerialNo.equals("1", false)) {
            TKHelper().reOrderPosition(subGridItemList)
            try {
                if (subGridItemList.size > 0)
                    // Every row is redrawn because renumbering can change each row's serial
                    // number.
                    for (i in subGridItemList.size - 1 downTo 0) {
                        tkSubGridAdapter.notifyItemChanged(i)
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            tkSubGridAdapter.notifyItemChanged(subGridItemList.size - 1)
        }
    }

    private fun getActionColor() {
        try {
            val actionBuilderLookup =
                mActionBuilder.checkActionBuilder(subGrid.parentFieldID ?: "")
            if (actionBuilderLookup != null && actionBuilderLookup.size > 0) {
                // There is no break, so the last matching Update colour action sets the colour.
                for (actionBuilderSaveValue in actionBuilderLookup) {
                    if (actionBuilderSaveValue.triggerOnTypeInternalName == "Update" && actionBuilderSaveValue.triggerActionInternalName == "ColourChangeAction") {
                        mActionColorCode = actionBuilderSaveValue.actionValue1 ?: ""
                        tKSubGridFields.actionColorCode = mActionColorCode ?: ""
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun deleteIconFunction(itemValue: HashMap<String, String>) {
        if (subGridType.equals(Utility.SubGridType.Independent.name, true) || subGridType.equals(
                Utility.SubGridType.Linked.name, true
            )
        ) {
            // Only Independent subgrids adjust the shared item count and deleted flag, and this
            // happens before the record removal is attempted.
            if (subGridType.equals(Utility.SubGridType.Independent.name, true)) {
                DBCommonValues.independentSubgridItemCount = DBCommonValues.independentSubgridItemCount - 1
                DBCommonValues.deletedflag = true
            }
            val mSubgridDeletionStatus: Boolean
            // Rows without the unique key pass an empty id.
            if (mDBHelper.removeRecord(
                    subGrid.internalName!!,
                    subGrid.internalName + "ID",
                    if (itemValue.containsKey(Utility.uniqueKey)) itemValue.get(Utility.uniqueKey) ?: "" else ""
                )
            ) {
                // Taken before the removal: true when this was the only row.
                mSubgridDeletionStatus = subGridItemList.size == 1
                // Guards against adapterPosition falling outside the list.
                if (subGridItemList.size - 1 >= adapterPosition) {
                    // Rows marked SubgridNewRecord are not added to the deleted list.
                    if (!itemValue.containsKey("SubgridNewRecord"))
                        mDeletedItemList.add(subGridItemList[adapterPosition])

                    tkSubGridAdapter.data.removeAt(adapterPosition)
                    // The list is rebuilt from the adapter data so both hold the same rows in the
                    // same order.
                    subGridItemList.clear()
                    subGridItemList.addAll(tkSubGridAdapter.data)

                    if (subGrid.isEnableRowReOrder.equals("1", false)) {
                        tkSubGridAdapter.autoSequenceNo = tkSubGridAdapter.autoSequenceNo - 1
                    }
                }
                // Library files are only deleted when the subgrid has media fields, keyed by the
                // row's "<internalName>ID" value.
                if (mMediaFieldName.size > 0) {
                    if (itemValue.containsKey(subGrid.internalName + "ID")) {
                        mDBHelper.deleteFileInMobileLibraries(
                            itemValue.get(subGrid.internalName + "ID")
                                ?: "", true
                        )
                    }
                }
                // With serial numbers shown, rows are renumbered before the adapter is told about
                // the removal.
                if (subGrid.isShowSerialNo.equals("1", false)) {
                    TKHelper().reOrderPosition(subGridItemList)
                    reOrderItems(tkSubGridAdapter, adapterPosition, mSubgridDeletionStatus)
                } else
                    tkSubGridAdapter.notifyDataSetChanged()
                // Totals are refreshed on whichever form hosts the subgrid, preferring the add
                // form.
                if (tkAddFormFragment != null)
                    tkAddFormFragment.showSubgridTotal(subGrid)
                else {
                    if (tkEditFormFragment != null)
                        tkEditFormFragment.showSubgridTotal(subGrid)
                }
            }
        }
    }

}
