/*
 * Builds and maintains the embedded sub-grids of an add form: it fills a sub-grid list from
 * prepared view data, opens a nested add screen for a new embedded row, sums the total columns of
 * a sub-grid and rejects lookup picks that duplicate rows already in a sub-grid. All four paths
 * share maps keyed by the sub-grid's internal name, which must be filled before these methods find
 * anything. They also need the lateinit database helper and fragment manager to be assigned first.
 * Every method catches its own exceptions and logs them, so a failure leaves the views unchanged
 * instead of crashing the screen.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.adapter.TKDynamicSimpleListAdapter
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridTotalAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewTab
import com.pelronix.reilcrm.pojo.subgrid.subTotal
import com.pelronix.reilcrm.utils.Utility
import com.pelronix.reilcrm.utils.WrapContentLinearLayoutManager
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField

import droidninja.filepicker.fragments.BaseFragment

/**
 * Passes itself as the listener to each list adapter and to each nested add controller, so edits
 * and refreshes from those screens come back to this fragment.
 */
class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit, EmbeddedSubgridRefresh {

    private var mAdapterSingleItem: TKDynamicSimpleListAdapter? = null
    private var totalAdapter: TKSubGridTotalAdapter? = null

    /**
     * Per sub-grid view holder, keyed by internal name, holding the row adapter, the total adapter
     * and the total views; read by showSubgridTotal and linkedFilteration.
     */
    private var tkSubGridList: MutableMap<String, Utility.SubLocalList> = mutableMapOf()

    lateinit var mFragmentManager: TKFragmentManager
    /**
     * Handed unchanged to every nested add controller opened from this fragment.
     */
    private var embSbgPassedID: String? = ""
    /**
     * Row id of the parent record: non-linked sub-grids show only rows whose filter key equals it,
     * and it is also handed to nested add controllers.
     */
    private var embSbgRecordID: String? = ""
    /**
     * Needed by linkedFilteration to show its alert; if it is null there, the non-null assertion
     * throws and that method returns false.
     */
    private var mContext: Context? = null
    lateinit var mDBHelper: TKDbHelper
    /**
     * Module, view and tab details per sub-grid name, read by addNewRecordInEmb to fill the bundle
     * for the nested form.
     */
    private val embSubGridList = HashMap<String, TKEditFormFragment.EmbLocalModal>()
    /**
     * Field definitions per sub-grid name; only fields flagged showTotalView take part in totals.
     */
    private val subGridFieldsList = mutableMapOf<String,ArrayList<MobileSubgridField>>()


    /**
     * Running column totals, one entry per field name, rebuilt from scratch on each
     * showSubgridTotal call that finds total fields.
     */
    private var mSubTotalList = ArrayList<subTotal>()

    private fun setEmbeddedView(dynamicListMap: HashMap<String, Any?>, aLinkedModuleDetail: Module, aMobileViewListList: ArrayList<MobileViewList>, aMobileViewDetail: MobileView, aMobileViewTabList: ArrayList<MobileViewTab>, rvSubgrid: RecyclerView, subGrid: MobileSubgrid, isRefresed: Boolean) {
        try {
            val list_type = dynamicListMap["SubGridListType"].toString()
            val orderByFieldName = dynamicListMap["OrderByFieldName"].toString()
            // A missing or non-Field value throws here; the catch below then leaves the
            // RecyclerView untouched.
            val orderByFieldType = dynamicListMap["SortDisplayType"] as Field
            val sortOrder = dynamicListMap["SortField"].toString()
            var fieldList = dynamicListMap["FieldList"] as ArrayList<Field>
            val sortDisplayFieldName = dynamicListMap["SortDisplayFieldName"].toString()
            if (list_type == "SingleLineList") {

                var embViewList: ArrayList<HashMap<String, String>>
                embViewList = dynamicListMap["EmbeddedViewList"] as ArrayList<HashMap<String, String>>

                // If no filter key is found, a second lookup is made with the extra flag. If that
                // also returns nothing, keyArray[0] throws for non-linked sub-grids and the list
                // is not shown.
                var keyArray = mDBHelper.getEmbeddedFilter(subGrid,aMobileViewDetail.associatedMobileFormID?:"")
                if (keyArray.size == 0) {
                    keyArray = mDBHelper.getEmbeddedFilter(subGrid,aMobileViewDetail.associatedMobileFormID?:"",true)
                }
                // linked module sub-grids show every embedded row, others only the rows of the current record
                val outerSubgrid: List<HashMap<String, String>> = if(subGrid.isLinkedModule.equals("1")){
                    embViewList
                }else{
                    // The comparison ignores case, so "ab12" matches "AB12"; a row without the key
                    // never matches.
                    embViewList.filter { it[keyArray[0]].equals(embSbgRecordID,true) }
                }
                // When no row qualifies, no adapter is set and the RecyclerView keeps whatever it
                // showed before.
                if (outerSubgrid.size > 0) {
                    mAdapterSingleItem = TKDynamicSimpleListAdapter(activity!!, outerSubgrid as ArrayList<HashMap<String, String>>, aLinkedModuleDetail, aLinkedModuleDetail.internalName!!, aMobileViewListList[0].mobileViewListID.toString(), aMobileViewDetail, aMobileViewTabList[0].mobileViewTabID.toString(), aMobileViewListList[0], fieldList as ArrayList<Field>, true, true, subGrid,this)

                    rvSubgrid.layoutManager = WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    rvSubgrid.adapter = mAdapterSingleItem
                }
            } else {
                // Every list type except the single-line one hides the sub-grid entirely.
                rvSubgrid.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addNewRecordInEmb(subLocalList: MobileSubgrid?, aEmbSubgridEdit: Utility.EmbSubgridEdit) {
        try {
            val subgrid = subLocalList?.internalName ?: ""
            // Does nothing until at least one sub-grid has been cached. A name missing from the
            // cache still opens the form, with null module and form ids and an empty tab id.
            if (embSubGridList.size > 0) {
                var linkModuleDetails: Module? = null
                var aMobileViewDetail: MobileView? = null
                var aMobileViewTabList: ArrayList<MobileViewTab>? = null


                if (embSubGridList.containsKey(subgrid)) {
                    linkModuleDetails = embSubGridList[subgrid]?.aLinkedModuleDetail
                    aMobileViewDetail = embSubGridList[subgrid]?.aMobileViewDetail
                    aMobileViewTabList = embSubGridList[subgrid]?.aMobileViewTabList
                }

                var bundle = Bundle()
                bundle.putSerializable("pass_Module", linkModuleDetails)
                bundle.putString("type", "1")
                bundle.putString("AssociatedMobileFormID", aMobileViewDetail?.associatedMobileFormID)
                bundle.putString("AssociatedTabletFormID", aMobileViewDetail?.associatedTabletFormID)
                // Only the first tab's id is passed; an empty tab list would throw and the form
                // would not open.
                bundle.putString("Pass_tab", aMobileViewTabList?.get(0)?.mobileViewTabID ?: "")
                bundle.putString("subGridName", subgrid)

                // The controller is fully wired with the refresh listener, ids and source data
                // before updateContent shows it.
                val tkAddFragment = TkAddFormTabController()
                tkAddFragment.setEmbeddedSubgridRefreshListener(this)
                tkAddFragment.setSubgridPassId(embSbgPassedID)
                tkAddFragment.setSubgridRecordId(embSbgRecordID)
                tkAddFragment.setEmbSubgdData(subLocalList)
                tkAddFragment.setFromData(aEmbSubgridEdit)
                mFragmentManager.updateContent(tkAddFragment, "TkAddFormTabController", bundle)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null sub-grid, a sub-grid with no view holder or with no row adapter ends the call without
     * changing the totals.
     */
    fun showSubgridTotal(subGrid: MobileSubgrid?) {
        if(subGrid!=null) {
            try {
                var fTotalList = ArrayList<Field>()
                if (tkSubGridList.containsKey(subGrid.internalName)) {
                    val linearSubRecView=tkSubGridList[subGrid.internalName]
                    val adapter = linearSubRecView?.tKSubGridAdapter?:return
                    // Throws if the sub-grid has no field list; the outer catch then skips the
                    // update.
                    val tempFieldsList = subGridFieldsList[subGrid.internalName]!!.filter { it.showTotalView }
                    if (tempFieldsList.isNotEmpty()) {
                        fTotalList = ArrayList()
                        mSubTotalList = ArrayList()
                        val tempSubgrid=subGridFieldsList[subGrid.internalName]
                        if (tempSubgrid != null && tempSubgrid.isNotEmpty()) {
                            val totalFieldList = tempSubgrid.filter { it.showTotalView }
                            for (i in totalFieldList) {
                                val field = mDBHelper.getFieldDetails("Field", i.fieldID ?: "")
                                fTotalList.add(field)
                            }
                        }
                    }else return
                    val storedData = adapter.storedData!!
                    if(storedData.size>0) {
                        for (lItem in storedData.indices) {
                            val objectData = storedData[lItem]
                            if (fTotalList.size > 0) {
                                for (i in fTotalList.indices) {
                                    //set total of each sub-grid row total 1,2,3,4....
                                    val subTotal = subTotal()
                                    var value: Double = 0.0
                                    // Rows that lack the field are skipped for that column and add
                                    // nothing.
                                    if(objectData.containsKey(fTotalList[i].internalName)) {
                                        try {
                                            try {
                                                // A value that does not parse as a number counts as
                                                // 0.0. For example, the rows "10", "5.5" and "abc"
                                                // give a total of 15.5.
                                                value = (objectData[fTotalList[i].internalName]!!.toDouble())
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }

                                            var subType_ID = ""
                                            val fieldSubType = mDBHelper.getFieldSubTypDetails("FieldSubType", fTotalList[i].fieldSubTypeID
                                                    ?: subType_ID, fTotalList[i].fieldTypeID ?: "")
                                            subTotal.setAFieldValue(value)
                                            subTotal.setAFieldName(fTotalList[i].fieldName!!)
                                            subTotal.setAField(fTotalList[i])
                                            subTotal.setAFieldSubType(fieldSubType)
                                            if (mSubTotalList.size > 0) {
                                                // Both lists are taken before the new value is
                                                // added, so the first row of a column adds a fresh
                                                // entry and later rows only add to it. With column
                                                // values 10 and 5.5, the first row adds an entry of
                                                // 10 and the second raises it to 15.5.
                                                var filterList = mSubTotalList.filter { it.aFieldName.equals(fTotalList[i].fieldName) }

                                                val tempList = mSubTotalList.filter { it.aFieldName.equals(fTotalList[i].fieldName) }
                                                for (j in tempList) {
                                                    val temp = j.aFieldValue
                                                    j.setAFieldValue(temp + value)
                                                }

                                                if (filterList.isEmpty()) {
                                                    mSubTotalList.add(subTotal)
                                                }
                                            } else {
                                                mSubTotalList.add(subTotal)
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }else continue
                                }
                            }
                        }
                    }
                    val totalAdapter =linearSubRecView.totalAdapter!!
                    // The total adapter is refreshed even when there are no stored rows; it then
                    // receives an empty list.
                    totalAdapter.update(mSubTotalList)

                    // The total card and expand icon are hidden when the sub-grid has no rows and
                    // shown when it has any.
                    if(adapter.itemCount==0){
                        // show hide total and expand
                        linearSubRecView.viewBG?.visibility = View.GONE
                        linearSubRecView.cardTotal?.visibility = View.GONE
                        linearSubRecView.ivSubGridTotal.visibility = View.GONE
                    }else{
                        linearSubRecView.ivSubGridTotal.visibility = View.VISIBLE
                        linearSubRecView.cardTotal?.visibility = View.VISIBLE
                    }


                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns true when the lookup pick may be added and false after showing an alert when a
     * picked id already appears in the sub-grid. Missing input, no stored rows or an unknown
     * sub-grid all give true; an exception gives false.
     */
    fun linkedFilteration(aMobileSubgrid: MobileSubgrid?, lookUpPassData: LookUpPassData?): Boolean {
        try {
            // selectedId is asserted non-null here, so a pick with a null list throws and the
            // method returns false.
            if (aMobileSubgrid != null && tkSubGridList.size>0&&lookUpPassData!=null&&lookUpPassData.selectedId!!.size>0) {
                if (tkSubGridList.containsKey(aMobileSubgrid.internalName?:"")) {
                    val linearSubRecView = tkSubGridList[aMobileSubgrid.internalName]
                    if(linearSubRecView!=null&&linearSubRecView.tKSubGridAdapter!=null){
                        val objectData = linearSubRecView.tKSubGridAdapter!!.storedData
                        // Rows store the linked record id under the linked module's internal name
                        // followed by "ID".
                        val keyID=mDBHelper.getModule("Module",aMobileSubgrid.linkedModuleID?:"").internalName+"ID"
                        var count=0
                        // Every pass of the outer loop checks all picked ids again. With one
                        // picked id matching one row, count ends at 1 and the check after the
                        // loops rejects it. With two picked ids of which one matches, the second
                        // outer pass raises count to 2 and the method rejects inside the loop.
                        lookUpPassData.selectedId?.forEach { _ ->
                            if(objectData!=null&&objectData.size>0) {
                                lookUpPassData.selectedId?.forEach { selectedid ->
                                    val filterMap = objectData.filter { it[keyID] == selectedid }
                                    if (filterMap.isNotEmpty()) {
                                        count++
                                        if (count > 1) {
                                            val helper = TKHelper()
                                            helper.showAlert(mContext!!, "The selected record has already existed in the sub-grid.")
                                            return false
                                        }
                                    }
                                }
                            }
                        }
                        // So any picked id already present in the stored rows gives the alert and
                        // false, whichever branch detects it.
                        if(count>0) {
                            val helper = TKHelper()
                            helper.showAlert(mContext!!, "The selected record has already existed in the sub-grid.")
                            return false
                        }else return true
                    }
                }
            }
            // Reached when the preconditions fail or the sub-grid has no view holder or adapter,
            // so the pick is allowed.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
}
