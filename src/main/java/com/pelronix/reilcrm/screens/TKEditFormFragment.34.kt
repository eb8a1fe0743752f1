/*
 * Builds the embedded subgrid of an edit form from a prepared map of list data and view metadata.
 * It narrows the rows to the current record, may drop hidden rows, and may mark some rows for
 * highlighting. The filter-based highlighting runs only when a trigger builder with a linked
 * filter exists for the view. The results go into a list adapter on the given RecyclerView. The
 * adapter receives this fragment as its callback.
 */
package com.pelronix.reilcrm.screens

import android.os.Parcelable
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.adapter.TKDynamicSimpleListAdapter
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewTab
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.WrapContentLinearLayoutManager
import com.pelronix.reilcrm.webservice.DBCommonValues
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid

/**
 * Besides being a Fragment, the class serves as the search-query, subgrid-refresh, embedded-edit
 * and edit-back listener, and is Parcelable.
 */
class  TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener, EmbeddedSubgridRefresh, Parcelable,
    ListenerEmbEdit, onEditBack {

    /**
     * Value that subgrid rows are matched against when the subgrid is not a linked module.
     */
    private lateinit var mPassId: String
    lateinit var mDBHelper: TKDbHelper

    /**
     * These IDs are fields, so a value found in one call stays set until a later lookup replaces
     * it.
     */
    private var mActionbuilderID: String = ""
    private var mFilterID: String = ""
    private lateinit var mFilterFunction: TKFilterFunction
    lateinit var mActionBuilder: TKActionBuilder
    private lateinit var mObjectModule: Module
    /**
     * Rebuilt on every successful single-line setup; later subgrid work through this field sees
     * the newest adapter.
     */
    private lateinit var mAdapterSingleItem: TKDynamicSimpleListAdapter

    // Filters and highlights the embedded subgrid items, then sets up the subgrid adapter.
    private fun setEmbeddedView(
        dynamicListMap: HashMap<String, Any?>, aLinkedModuleDetail: Module,
        aMobileViewListList: ArrayList<MobileViewList>, aMobileViewDetail: MobileView, aMobileViewTabList: ArrayList<MobileViewTab>, rvSubgrid: RecyclerView,
        subGrid: MobileSubgrid, isRefresed: Boolean
    ) {

        // Any failure inside, such as a wrong cast or a missing map entry, is printed and leaves
        // rvSubgrid untouched.
        try {
            // A missing key gives the text "null" here, so a map without SubGridListType ends in
            // the branch that hides the subgrid.
            val mSubGridListType = dynamicListMap["SubGridListType"].toString()
            val mOrderByFieldName = dynamicListMap["OrderByFieldName"].toString()
            val sortDisplay = dynamicListMap["SortDisplayType"] as Field
            val driverSortFieldName = dynamicListMap["SortField"].toString()
            val mFieldList =
                dynamicListMap["FieldList"] as ArrayList<Field>
            val sortByFieldName = dynamicListMap["SortDisplayFieldName"].toString()
            if (mSubGridListType == "SingleLineList") {
                val mEmbeddedList = (dynamicListMap["EmbeddedViewList"] as ArrayList<HashMap<String, String>>)
                // The first lookup gives the fields that tie subgrid rows to the parent. When it
                // finds none, it is repeated with the extra true argument.
                var eventFilterFieldInternal =  mDBHelper!!.getEmbeddedFilter(subGrid,aMobileViewDetail.associatedMobileFormID ?: "")
                if (eventFilterFieldInternal.size == 0){
                    eventFilterFieldInternal =  mDBHelper!!.getEmbeddedFilter(subGrid,aMobileViewDetail.associatedMobileFormID ?: "",true)
                }

               // The equals here is case-sensitive, so only exactly "1" keeps every row. Otherwise
               // a row stays when its value under the first filter field matches mPassId, ignoring
               // case. For example, a row holding "ABC" is kept for mPassId "abc".
               var mEmbeddedList1 = if (subGrid.isLinkedModule.equals("1",false)) mEmbeddedList else mEmbeddedList.filter { item -> item[eventFilterFieldInternal[0]].equals(mPassId,true) }

                if (mEmbeddedList1 != null && mEmbeddedList1.size > 0) {
                    // Users of this one type skip hidden-data filtering. For everyone else, rows
                    // are filtered by the linked module's internal name plus "ID", so "Contact"
                    // gives "ContactID".
                    if (!TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002",true)){
                        val mModuleLinkDetail = mDBHelper!!.getModule("Module",subGrid.linkedModuleID ?: "")
                        mEmbeddedList1 =     mFilterFunction!!.checkHiddenData(aMobileViewDetail.associatedMobileFormID  ,  (mEmbeddedList1 as ArrayList<HashMap<String, String>>),mModuleLinkDetail.internalName+"ID",mFilterFunction,mModuleLinkDetail.internalName!!,mActionBuilder!!)
                    }
                    // The trigger builder is searched by the tab of the first list entry and by
                    // the view ID.
                    mActionbuilderID = mDBHelper.checkActionBuilder(
                        "TriggerBuilder"
                        , aMobileViewListList.get(0).mobileViewTabID ?: "",
                        aMobileViewDetail.mobileViewID ?: ""
                    )!!
                    if(!mActionbuilderID.equals("")) {
                        mFilterID = mDBHelper.checkFilterbyIDOnely("Filter",mActionbuilderID)
                    }
                    // Without a filter ID, no highlight colour is set and rows get no highlight
                    // flag, but the adapter is still built.
                    if(!mFilterID.equals("")){
                        var mActionList: ArrayList<ActionBuilderSaveValue>?
                        try {
                            mActionList = mActionBuilder.checkActionBuilderView(
                                aMobileViewListList.get(0).mobileViewTabID ?: "",
                                aMobileViewDetail.mobileViewID ?: ""
                            )
                            if (mActionList != null && mActionList.size > 0) {
                                for (action in mActionList) {
                                    // Only on-load HighlightColour actions change the shared
                                    // colour code. When several actions match, the last one in the
                                    // list wins. One that targets neither the subgrid nor both
                                    // view and subgrid clears it.
                                    if (action.triggerOnTypeInternalName == "ViewOnLoad") {
                                        when (action.triggerActionInternalName) {
                                            "HighlightColour" -> if (action.saveOnFieldInternalName == "SubgridOnly" || action.saveOnFieldInternalName == "ViewandSubgrid") {
                                                DBCommonValues.mActionColor_Code = action.actionValue2 ?: ""
                                            } else {
                                                DBCommonValues.mActionColor_Code = ""
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            val mModuleName: String
                            mModuleName = mObjectModule.internalName ?: ""
                            if(mEmbeddedList1!= null && mEmbeddedList1.size > 0){
                                for (linkdItem in mEmbeddedList1) {
                                    mFilterFunction.setViewItemValue(linkdItem)
                                    // The filter reads a copy of the row, but the highlight flag
                                    // below is written into the row itself. That row is the same
                                    // map the adapter will show.
                                    var mingleLo = mFilterFunction!!.getFilterSubgridItem(mFilterID,mModuleName, LinkedHashMap(linkdItem as Map<out String, String>))
                                    if (mingleLo) {
                                        linkdItem["is_HighLight_"] = "1"
                                    } else {
                                        linkdItem["is_HighLight_"] = "0"
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // The adapter shares the filtered row list, including the highlight flags just
                    // written.
                    mAdapterSingleItem = TKDynamicSimpleListAdapter(
                        activity!!,
                         mEmbeddedList1 as ArrayList<HashMap<String, String>>, aLinkedModuleDetail,
                        aLinkedModuleDetail.internalName!!, aMobileViewListList[0].mobileViewListID.toString(),
                        aMobileViewDetail,
                        aMobileViewTabList[0].mobileViewTabID.toString(),
                        aMobileViewListList.get(0), mFieldList, true,
                        true, subGrid,this@TKEditFormFragment
                    )

                    val linearLayoutManager =
                        WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    rvSubgrid.setLayoutManager(linearLayoutManager)
                    rvSubgrid.setAdapter(mAdapterSingleItem)
                }

            } else {
                // If the list type is single-line but no rows remain, neither this branch nor the
                // adapter setup runs, so the view keeps its previous state.
                rvSubgrid.visibility = View.GONE
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }
}
