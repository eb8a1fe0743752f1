package com.pelronix.reilcrm.screens

import android.view.View
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.TKDynamicExpandListAdapter
import com.pelronix.reilcrm.adapter.TKDynamicSimpleListAdapter
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.EndlessRecyclerViewScrollListener
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.view.SubgridView
import com.pelronix.reilcrm.webservice.CommonValues
import java.util.ArrayList
import java.util.HashMap

class TKDynamicList : Fragment(),
        CommonValues,
        TKDynamicExpandListAdapter.ChildListener,
        onFormUpdatedAndEditListener {


    private lateinit var dynamicListAsyncTask: DynamicListAsyncTask

    private var aSimpleListTotalCount = 0

    private var mPassScreen: String = ""
    private var mPassID: String = ""
    lateinit var mPassObject: Module
    private var mFromModule = Module()
    private var mobileViewListList = ArrayList<MobileViewList>()
    private var aFieldList = ArrayList<Field>()
    private var dynamicList = ArrayList<HashMap<String, String>>()
    private var mListType: String = ""
    private var mSubFilter: String = ""
    private var mSearchBool = false
    private var isFormContext = false
    private var aFromSubGRid = false
    private var passTabId: String = ""
    private var aTaskContext: String = ""
    private var mEntityContext: String = ""
    private var mContactSearch: String = ""
    private var orderbyFieldName: String = ""
    private var sortASC: String = ""

    lateinit var mMobileView: MobileView
    private val NO_OF_PAGE_LOAD_OFFSET = 0

    var mSimpleListAdapter: TKDynamicSimpleListAdapter? = null
    private lateinit var myEndlessScrollListener: EndlessRecyclerViewScrollListener

    var mContactList: RecyclerView? = null
    private var mBusinessList: ExpandableListView? = null
    private var mActionbuilderID: String = ""
    private var mFilterID: String = ""
    lateinit var mView: View

    private fun getData(aModuleName: String, isSearch: Boolean, moduleObj: Module, aSubgridFieldList: ArrayList<SubgridView>) {
        try {
            // Every fresh load restarts paging at the first batch of 20 rows.
            setOffset(0)
            // With both a passed screen and ID, rows are limited to the parent record. Otherwise
            // the whole module is listed through the first mobile view list.
            if (mPassScreen.isNotEmpty() && mPassID.isNotEmpty()) {
                dynamicList.clear()
                // Task and entity contexts use the task queries, which take mPassID once more as
                // their last argument.
                if (aTaskContext == "Task" || mEntityContext == "EntityContext") {
                    aSimpleListTotalCount = getMDBHelper().getCurrentDbValueCount(aModuleName, mPassScreen, mPassID, mSubFilter, aSubgridFieldList = ArrayList())
                    dynamicList.addAll(getMDBHelper().getCurrentTaskDbValue(aModuleName, mPassScreen, mPassID, mSubFilter, "20", getOffSet().toString(), sortASC, mPassID))
                } else if (isFormContext) {
                    if (mFromModule.moduleID != null) {
                        val currentContext = getMDBHelper().getCurrentContextLookupField(mFromModule.moduleID
                                ?: "", moduleObj.moduleID ?: "")
                        // If no lookup field links the source module to this one, the list stays
                        // empty and the empty-state views are shown.
                        if (currentContext.size > 0) {
                            aSimpleListTotalCount = getMDBHelper().getCurrentDbValueCount(aModuleName, currentContext[0].internalName
                                    ?: "", mPassID, mSubFilter, true, aSubgridFieldList)
                            dynamicList.addAll(getMDBHelper().getCurrentDbValue(aModuleName, currentContext[0].internalName
                                    ?: "", mPassID, mSubFilter, "20", getOffSet().toString(), sortASC, false, true, orderbyFieldName = orderbyFieldName, aSubgridFieldList = aSubgridFieldList))
                        }
                    }
                } else {
                    aSimpleListTotalCount = getMDBHelper().getCurrentDbValueCount(aModuleName, mPassScreen, mPassID, mSubFilter, aSubgridFieldList = aSubgridFieldList)
                    dynamicList.addAll(getMDBHelper().getCurrentDbValue(aModuleName, mPassScreen, mPassID, mSubFilter, "20", getOffSet().toString(), sortASC, orderbyFieldName = orderbyFieldName, aSubgridFieldList = aSubgridFieldList))
                }
                dynamicList.toString()
            } else {
                dynamicList.clear()
                // Needs at least one MobileViewList with a non-null ID. Otherwise this throws, the
                // catch below swallows it, and neither the views nor the async task are updated.
                val aInquiryList = getMDBHelper().getMobileViewListFieldForView("MobileViewListField", mobileViewListList[0].mobileViewListID!!)
                // The count and rows are fetched only when the view has fields configured.
                if (!aInquiryList.isNullOrEmpty() && aInquiryList.size > 0) {
                    aSimpleListTotalCount = getMDBHelper().getDbValueCount(aModuleName, "", "", mSubFilter, aSubgridFieldList)
                    if (aTaskContext == "Task" || mEntityContext == "EntityContext") {
                        dynamicList.addAll(getMDBHelper().getTaskDbValue(aModuleName, mSubFilter, "20", getOffSet().toString(), sortASC, mPassID))
                    } else {
                        dynamicList.addAll(getMDBHelper().getDbValue(aModuleName, mSubFilter, "20", getOffSet().toString(), sortASC, orderbyFieldName, aSubgridFieldList = aSubgridFieldList))
                    }
                }
            }
            mContactSearch = "1"
            if (dynamicList.size > 0) {
                mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.visibility = View.GONE
                mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout)?.visibility = View.GONE
                mContactList?.visibility = View.VISIBLE
                mBusinessList?.visibility = View.GONE
                mView.findViewById<AppCompatTextView>(R.id.no_data_found)!!.visibility = View.GONE
                mView.findViewById<RelativeLayout>(R.id.no_data_found_layout)!!.visibility = View.GONE
            } else {
                // Requires mPassObject to be initialised with a non-null moduleName.
                mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.text = TKHelper().showText(mPassObject.moduleName!!)
                mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.visibility = View.VISIBLE
                mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout)?.visibility = View.VISIBLE
                mContactList?.visibility = View.GONE
                mBusinessList?.visibility = View.GONE
                mView.findViewById<AppCompatTextView>(R.id.no_data_found)!!.visibility = View.GONE
                mView.findViewById<RelativeLayout>(R.id.no_data_found_layout)!!.visibility = View.GONE
                // The search icon in the shared tab view stays visible only when an empty result
                // came from a search, so the query can still be changed.
                if (isSearch) {
                    TKDynamicTabController.mViews.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.VISIBLE
                } else {
                    TKDynamicTabController.mViews.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
                }
                mView.findViewById<RelativeLayout>(R.id.rl_filter)!!.visibility = View.GONE
                // An empty result also hides the filter bar and clears the search flag.
                mSearchBool = false
            }

            // A new task is built on every load because an AsyncTask instance can be executed only
            // once.
            dynamicListAsyncTask = DynamicListAsyncTask(aSubgridFieldList)
            dynamicListAsyncTask.execute()
        } catch (e: Exception) {
            // Any failure is only printed, so the screen stays as it was before the call.
            e.printStackTrace()
        }


    }

    private fun setupRecyclerView(aSubgridFieldList: ArrayList<SubgridView>) {
        val linearLayoutManager = LinearLayoutManager(getMContext())
        mContactList?.layoutManager = linearLayoutManager
        mContactList?.setHasFixedSize(true)
        mActionbuilderID = getMDBHelper().checkActionBuilder("TriggerBuilder", mobileViewListList[0].mobileViewTabID
                ?: "", mMobileView.mobileViewID
                ?: "")

        // A filter is looked up only when a trigger builder exists. Color and condition views are
        // applied only when that filter is found.
        if (mActionbuilderID != "") {
            mFilterID = getMDBHelper().checkFilterbyIDOnely("Filter", mActionbuilderID)
        }

        if (mFilterID != "") {
            GetActionColorView()
            CheckFilterCondtion_View()
        }

        // The adapter reads from dynamicList, which loadNextDataFromApi appends to.
        mSimpleListAdapter = TKDynamicSimpleListAdapter(activity!!, dynamicList, mPassObject, this, mPassObject.internalName!!, mobileViewListList[0].mobileViewListID, mMobileView, passTabId, mobileViewListList[0], aFieldList, this, mListType, mEntityContext, aTaskContext, aFromSubGRid)
        mContactList?.adapter = mSimpleListAdapter


        var mTotalPages = 0
        mTotalPages = if (aSimpleListTotalCount > 0) {
            // Integer division drops any partial page: 45 rows give 2 pages, and fewer than 20
            // rows give 0.
            aSimpleListTotalCount / "20".toInt()
        } else {
            0
        }

        // Every load-more event fetches through loadNextDataFromApi with the same subgrid fields.
        myEndlessScrollListener = object : EndlessRecyclerViewScrollListener(linearLayoutManager, mTotalPages, linearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                loadNextDataFromApi(aSubgridFieldList)
            }
        }

        // Adds the scroll listener to RecyclerView
        mContactList!!.addOnScrollListener(myEndlessScrollListener)
    }


    // Append the next page of data to the list
    internal fun loadNextDataFromApi(aSubgridFieldList: ArrayList<SubgridView>) {
        setOffset(getOffSet() + NO_OF_PAGE_LOAD_OFFSET)
        val aList = getMDBHelper().getCurrentDbValue(mPassObject.internalName ?: "", mPassScreen, mPassID, mSubFilter, "20", getOffSet().toString(), sortASC, orderbyFieldName = orderbyFieldName, aSubgridFieldList = aSubgridFieldList)

        // An empty batch ends paging by hiding the progress row. This requires setupRecyclerView
        // to have created the adapter first.
        if (aList.size > 0) {
            dynamicList.addAll(aList)
        } else {
            mSimpleListAdapter!!.setProgressBarVisibility(false)
        }
    }

}
