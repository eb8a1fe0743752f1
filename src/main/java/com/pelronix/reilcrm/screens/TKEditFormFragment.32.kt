/*
 * Copies values from the records picked in a lookup into the subgrids linked to that lookup,
 * storing each copied row in the database and showing it in the subgrid's list. A selection goes
 * through mDBHelper.getCurrentDbValue for each selected ID, then tkSubGridList picks the matching
 * subgrids. subGridFieldsList and findLinkedSubGridFields decide which columns are copied.
 * Utility.insertValueswithSpecifiedName stores the row, and the row read back from the table is
 * added to the subgrid adapter. mDBHelper must be assigned before any selection is handled.
 */
package com.pelronix.reilcrm.screens

import android.os.Parcelable
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.utils.Utility
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField

class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener,
    EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit, onEditBack {

    private var mLoginInfo: LoginResponse.Logins? = null
    /**
     * If this is still unassigned when a selection arrives, the access throws, and the catch at
     * the end of addingDatatoLinkedSubGrid only prints the error.
     */
    lateinit var mDBHelper: TKDbHelper

    /**
     * Keyed by the table name that rows are inserted into and read back from; each value carries
     * the subgrid's link settings, recycler view, adapter and background view.
     */
    private val tkSubGridList: MutableMap<String, Utility.SubLocalList> = mutableMapOf()
    /**
     * Keyed by the subgrid's internalName; with no entry, an empty field list is used, so only the
     * link ID column is copied.
     */
    private val subGridFieldsList: MutableMap<String, ArrayList<MobileSubgridField>> = HashMap()

    /**
     * A null selection or an empty selectedId does nothing; any exception stops the remaining work
     * and is only printed.
     */
    fun addingDatatoLinkedSubGrid(selected_value: LookUpPassData?) {
        try {
            if (selected_value != null) {
                val selectedId = selected_value.selectedId
                if (!selectedId.isNullOrEmpty()) {
                    // Load the linked record's values for each selected ID and copy them into matching subgrids.
                    for (mValues in selectedId!!) {
                        // internalName serves as both the table and module argument; when it is
                        // null, an empty string is passed instead.
                        val tableData = mDBHelper.getCurrentDbValue(selected_value.internalName?: "",
                            selected_value.internalName?: "", mValues, "", "", "",
                            "",
                            false,
                            false,
                            false,
                            null,
                            null, ArrayList<String>()
                        )
                        if (tableData.isNotEmpty() && tkSubGridList.isNotEmpty()) {
                            // Iterates over a snapshot of the keys rather than the live key view.
                            val keys = tkSubGridList.keys.toSet()
                            for (key in keys) {
                                val tkSubGridDataSet = tkSubGridList[key]
                                // A subgrid is filled only if its linked module, linked view and
                                // subgrid name all equal the selection's, ignoring case.
                                if (!tkSubGridDataSet?.linkedModuleName.isNullOrEmpty()
                                    && !tkSubGridDataSet?.linkedModuleName.isNullOrEmpty()
                                    && !selected_value.aSubgridName.isNullOrBlank()
                                    && !tkSubGridDataSet?.subGrid?.internalName.isNullOrBlank()
                                    && selected_value.aSubgridName != null
                                    && selected_value.internalName.equals(tkSubGridDataSet?.linkedModuleName, true)
                                    && selected_value.moduleViewID.equals(tkSubGridDataSet?.linkedViewID, true)
                                    && tkSubGridDataSet?.subGrid?.internalName.equals(selected_value.aSubgridName, true)
                                ){
                                    val subGridFields=  if (subGridFieldsList.containsKey(tkSubGridDataSet?.subGrid?.internalName?:""))
                                                            subGridFieldsList[tkSubGridDataSet?.subGrid?.internalName?:""] !!
                                                        else ArrayList()
                                    val linkedFields = findLinkedSubGridFields(subGridFields)

                                    // Iterate over tableData map and assign key-value pairs to dataSet
                                    for (map in tableData){
                                        val dataSet: MutableMap<String, Any?> = HashMap()
                                        // Iterate over linkedFields list to find the field names in dataSet and assign corresponding values
                                        linkedFields.forEach { fieldName ->
                                            if (map.containsKey(fieldName)) {
                                                dataSet[fieldName] = map.get(fieldName)
                                            }}
                                        // For linkedModuleName "Contact", the column "ContactID"
                                        // receives the selected ID, tying the new row to its
                                        // source record.
                                        dataSet["${tkSubGridDataSet?.linkedModuleName}ID"] = mValues
                                        val uniqueID = Utility.insertValueswithSpecifiedName(mDBHelper,key,dataSet, mLoginInfo)
                                        updateUniqueID(key, uniqueID)
                                        // Rereads the whole table and stamps uniqueID on its last
                                        // row, treating that row as the one just inserted.
                                        var listtkSubGridAdapter = mDBHelper.getAnyTableValues(key)
                                        listtkSubGridAdapter[listtkSubGridAdapter.size - 1][Utility.getUniqueKey()] = uniqueID

                                        // The row is added as a LinkedHashMap copy, so the adapter
                                        // does not share the map read from the table. When no
                                        // adapter is attached yet, setDragandDropEnable also
                                        // receives the view and the adapter.
                                        if(tkSubGridDataSet?.rvSubgrid?.adapter==null) {
                                            val subGridAdapter = tkSubGridDataSet!!.tkSubGridAdapter
                                            subGridAdapter.add(LinkedHashMap(listtkSubGridAdapter[listtkSubGridAdapter.size - 1]))
                                            setDragandDropEnable(tkSubGridDataSet.rvSubgrid, subGridAdapter)
                                        }else{
                                            tkSubGridDataSet?.tkSubGridAdapter!!.add(LinkedHashMap(listtkSubGridAdapter[listtkSubGridAdapter.size - 1]))
                                        }

                                        // After each row is added, the background is shown and the
                                        // subgrid total is recomputed.
                                        tkSubGridDataSet?.viewBG?.visibility = View.VISIBLE
                                        showSubgridTotal(tkSubGridDataSet!!.subGrid!!)
                                    }

                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
