package com.pelronix.reilcrm.screens

import android.content.BroadcastReceiver
import android.util.Log
import android.view.View
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.TKDynamicExpandListAdapter
import com.pelronix.reilcrm.adapter.TKLookupExpandListAdapter
import com.pelronix.reilcrm.adapter.TKLookupSimpleListAdapter
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.EndlessRecyclerViewScrollListener
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.view.SubgridView
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.pelronix.reilcrm.webservice.CommonValues

/**
 * Fragment that lists lookup records from the local database in pages of 20, applying sort
 * settings and hidden-field filtering before handing rows to the simple list adapter.
 */
class TKDynamicLookupList : Fragment(), CommonValues, TKDynamicExpandListAdapter.ChildListener, onFormUpdatedAndEditListener {

    private lateinit var mFilterFunction: TKFilterFunction
    lateinit var mMobileView: MobileView
    private lateinit var aFieldList: ArrayList<Field>
    private var mAdapterGroupItemExpand: TKLookupExpandListAdapter?=null
    internal var mSimpleListAdapter: TKLookupSimpleListAdapter?=null
    /// for dynamic list
    private lateinit var dynamicList: ArrayList<HashMap<String, String>>
    internal var mContactList: RecyclerView? = null
    private var mBusinessList: ExpandableListView? = null
    private lateinit var mBroadcastReceiver: BroadcastReceiver
    private var mLocalBroadcastManager: LocalBroadcastManager? = null
    private var passTabId: String? = null
    /// for sorting in lookup
    private var sortaDisplayType: Field? = null
    private var orderbyFieldName: String? = null
    private lateinit var sortASC: String
    lateinit var aField: Field
    private var selected_value: LookUpPassData? = null
    private var sortField: String? = null
    private var sortDisplayFieldName: String? = null

    lateinit var mPassObject: Module
    /// check for lookup list is for multi select/single select
    private var IsMultiSelect: String? = null
    private lateinit var mPassScreen: String
    private lateinit var mPassID: String

    lateinit var mView: View

    ////   for offsetPage
    private lateinit var myEndlessScrollListener: EndlessRecyclerViewScrollListener
    private var aSimpleListTotalCount: Int = 0
    private lateinit var mSubFilter: String

    private var mContactSearch: String? = null
    // action bulder
    private lateinit var mActionBuilder: TKActionBuilder
    private lateinit var mActionbuilderID: String
    private lateinit var mBroadcastReceiverForSubgrid: BroadcastReceiver

    private var subGridLookUpLocalData : TKSubGridFields.SubGridLookUpLocal? = null
    private var isFromSubGrid : Boolean = false

    private fun getData(aModuleName: String, isSearch: Boolean,aSubgridFieldList : ArrayList<SubgridView>) {
        /// DB Helper call
        setOffset(0)
        // The offset is reset to 0 first, so every call to getData starts again from the first
        // page of 20.
        try {
            // The related-record query is used only when both screen and ID are non-empty;
            // otherwise the whole module is queried and sorted by orderbyFieldName.
            if (mPassScreen.isNotEmpty() && mPassID.isNotEmpty()) {
                // Cleared before refilling so repeated calls do not add the same rows twice.
                dynamicList.clear()
                // The count covers the whole filtered set, while the list below holds at most 20
                // rows.
                aSimpleListTotalCount = mDBHelper.getCurrentDbValueCount(aModuleName, mPassScreen, mPassID, mSubFilter,false,aSubgridFieldList)
                dynamicList.addAll(mDBHelper.getCurrentDbValue(aModuleName, mPassScreen, mPassID, mSubFilter, "20", offSet.toString(), sortASC, false, false, false, null, null,aSubgridFieldList))
            } else {
                dynamicList.clear()
                aSimpleListTotalCount = mDBHelper.getDbValueCount(aModuleName, "", "", mSubFilter, ArrayList())
                dynamicList.addAll(mDBHelper.getDbValue(aModuleName,  mSubFilter, "20", offSet.toString(), sortASC, orderbyFieldName, false,aSubgridFieldList))
            }

            // Set whenever the query finishes without throwing, even when no rows came back.
            mContactSearch = "1"

            // With rows, only the recycler list is shown. With none, both lists are hidden and a
            // message naming the module is shown.
            if (dynamicList.size > 0) {
                mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.visibility = View.GONE
                mContactList?.visibility = View.VISIBLE
                mBusinessList?.visibility = View.GONE
                mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility = View.GONE
            } else {
                mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.text = TKHelper().showText(mPassObject.moduleName!!)
                mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.visibility = View.VISIBLE
                mContactList?.visibility = View.GONE
                mBusinessList?.visibility = View.GONE
                mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility = View.GONE
                // The search icon stays visible on an empty result only when this call was a
                // search.
                if (isSearch) {
                    TKDynamicLookupTabController.mViews.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.VISIBLE
                }else {
                    TKDynamicLookupTabController.mViews.findViewById<ImageView>(R.id.common_nav_search_img).visibility =  View.GONE
                }

                mView.findViewById<RelativeLayout>(R.id.rl_filter)!!.visibility =  View.GONE
                mSearchBool = false
            }

            // For every user type except this one (compared ignoring case), rows pass through
            // checkHiddenData before reaching the adapter.
            if (!TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", true)) {
                // hidden field edit

                dynamicList = mFilterFunction.checkHiddenData(mMobileView.associatedMobileFormID, dynamicList, mPassObject.internalName + "ID", mFilterFunction, mPassObject.internalName!!, mActionBuilder)

            }
            // Skipped while the adapter is still null, which is the case before setupRecyclerView
            // has run.
            mSimpleListAdapter?.update(dynamicList)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private lateinit var mobileViewListList: ArrayList<MobileViewList>
    private val NO_OF_PAGE_LOAD_OFFSET = 0

    private fun setupRecyclerView(aSubgridFieldList : ArrayList<SubgridView>) {

        val layoutManager = LinearLayoutManager(mContext)
        mContactList?.layoutManager = layoutManager
        mContactList?.setHasFixedSize(true)

        // action builder for view

        mActionbuilderID = mDBHelper!!.checkActionBuilder("TriggerBuilder", mobileViewListList.get(0).mobileViewTabID ?: "", mMobileView.mobileViewID ?: "")
        // A filter is looked up only when a trigger builder exists; otherwise mFilterID keeps its
        // previous value, which starts empty.
        if (mActionbuilderID != "") {
            mFilterID = mDBHelper!!.checkFilterbyIDOnely("Filter", mActionbuilderID)
        }
        if (mFilterID != "") {
            GetActionColorView()
            CheckFilterCondtion_View()
        }
        // adapter for list
        mSimpleListAdapter = TKLookupSimpleListAdapter(activity!!, dynamicList, mPassObject, this, mPassObject.internalName!!, mobileViewListList.get(0).mobileViewListID, mMobileView, passTabId, orderbyFieldName, mobileViewListList.get(0), sortaDisplayType, sortField, aFieldList, sortDisplayFieldName, this@TKDynamicLookupList, aField, selected_value, IsMultiSelect, isFromSubGrid, subGridLookUpLocalData)
        mContactList?.adapter = mSimpleListAdapter
        var offset = 0
        // The bound comes from aSimpleListTotalCount, so getData must already have run; otherwise
        // the count is 0 and only page 0 passes the check below.
        val count = aSimpleListTotalCount
        if (count > 0) {
            // Integer division of the total row count by the page size of 20 gives the highest
            // page onLoadMore may fetch; 45 rows gives 2, and 40 rows also gives 2.
            offset = count / Integer.parseInt("20")

            Log.e("offsetPage", offset.toString())
            Log.e("offCount", aSimpleListTotalCount.toString())
        } else {
            offset = 0
        }
        myEndlessScrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // load further pages only while pages remain
                if (page <= offset) {
                    loadNextDataFromApi(aSubgridFieldList)
                }
            }
        }

        mContactList!!.addOnScrollListener(myEndlessScrollListener)
    }

    fun loadNextDataFromApi(aSubgridFieldList : ArrayList<SubgridView>) {
        setOffset(offSet + NO_OF_PAGE_LOAD_OFFSET)
        val aList  = mDBHelper.getCurrentDbValue(mPassObject.internalName ?: "", mPassScreen, mPassID, mSubFilter, "20", offSet.toString(), sortASC, false, false, false, null, null,aSubgridFieldList)

        // An empty page hides the progress bar; non-empty rows are appended to dynamicList without
        // any adapter notification here.
        if (aList.size > 0) {
            dynamicList.addAll(aList)
        } else {
            mSimpleListAdapter!!.setProgressBarVisibility(false)
        }
    }

    private var mSearchBool: Boolean = false

    /**
     * true means the search found nothing. false restores each list only when its adapter has
     * items.
     */
    fun searchResult(aBoolean: Boolean) {
        if (aBoolean) {
            mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility = View.VISIBLE
            mView.findViewById<AppCompatTextView>(R.id.no_data_found).setText(TKHelper().showText(mPassObject.moduleName!!))
            mContactList?.visibility = View.GONE
        } else {
            mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility = View.GONE
            if (mAdapterGroupItemExpand != null) {
                if (mAdapterGroupItemExpand!!.groupCount > 0) {
                    mBusinessList?.visibility = View.VISIBLE
                }
            }
            if (mSimpleListAdapter != null) {
                if (mSimpleListAdapter!!.itemCount > 0) {
                    mContactList?.visibility = View.VISIBLE
                }
            }
        }

    }

    private var mFilterID: String = ""

    override fun onPause() {
        super.onPause()
        // Both receivers must be initialised by the time this runs, or the lateinit access throws.
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager!!.unregisterReceiver(mBroadcastReceiver)
        }
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager!!.unregisterReceiver(mBroadcastReceiverForSubgrid)
        }
    }
}
