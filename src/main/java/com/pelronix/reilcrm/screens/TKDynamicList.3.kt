package com.pelronix.reilcrm.screens

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.adapter.TKDynamicExpandListAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewListGroup
import com.pelronix.reilcrm.pojo.MobileViewTab
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.ArrayList
import java.util.HashMap

// This file is one section of the TKDynamicList fragment. It covers the click wiring for the
// add, search and clear controls, the toolbar and filter visibility, and the list loading
// that runs when a tab is opened. The members below live in other sections and are used here:
//   fun getMPassObject(): com.pelronix.reilcrm.pojo.Module
//   fun getMTaskModule(): com.pelronix.reilcrm.pojo.Module
//   fun getMEntityModule(): com.pelronix.reilcrm.pojo.Module
//   fun getMMobileView(): MobileView
//   fun getPassTabId(): String
//   fun getMPassID(): String
//   fun getATaskContext(): String
//   fun getMEntityContext(): String
//   fun setMSubFilter(mSubFilter: String)
//   fun getASaveFilterList(): ArrayList<CommonSaveValue>
//   fun getMFilterQueryList(): ArrayList<FilterQueryList>
//   mAdvanceFilterFunction: TKAdvanceFilterFunction
//   private fun getMobileViewGroup(mobileViewListGroupList: ArrayList<MobileViewListGroup>, moduleObj: com.pelronix.reilcrm.pojo.Module, isSearch: Boolean, aSubgridFieldList: ArrayList<SubgridView>)
//   private fun getSortbyField()
//   private fun getOrderbyField(mobileViewList: MobileViewList)
//   private fun getData(aModuleName: String, isSearch: Boolean, moduleObj: com.pelronix.reilcrm.pojo.Module, aSubgridFieldList: ArrayList<SubgridView>)
//   private fun getFormValue()
//   private fun clearAll()
//   private fun setOffset(aPage: Int)
//   fun getMContext(): Context
//   fun getMDBHelper(): TKDbHelper
class TKDynamicList : Fragment(), CommonValues, TKDynamicExpandListAdapter.ChildListener, onFormUpdatedAndEditListener {

    private var mAddBusinessBTN: FloatingActionButton? = null
    private var passTabId: String? = null
    lateinit var mMobileViewTab: MobileViewTab
    private var mModuleName: String? = null
    lateinit var mView: View
    private var mListType: String? = null
    private var mSearchBool: Boolean = false
    lateinit var mPassObject: Module
    lateinit var mFragmentManager: TKFragmentManager
    private var mobileViewListList: ArrayList<MobileViewList> = ArrayList()
    private lateinit var mobileViewListGroupList: ArrayList<MobileViewListGroup>
    private lateinit var aSaveFilterList: ArrayList<CommonSaveValue>
    /*
        * Set listeners for *      1.Buisiness add action btn
        * 2.Seach btn
        * 3.Clear btn
        * */
    private fun clickListener(){
        mAddBusinessBTN?.setOnClickListener(View.OnClickListener
        {
            //To open the add form screen
            val pass = Bundle()
            pass.putSerializable("pass_Module", mPassObject)
            pass.putString("type", "1")
            pass.putString("AssociatedMobileFormID",mMobileView.AssociatedMobileFormID)
            pass.putString("AssociatedTabletFormID",mMobileView.AssociatedTabletFormID)
            pass.putString("Pass_tab",getPassTabId())
            pass.putString("Task",aTaskContext)
            pass.putSerializable("Task Module", mTaskModule)
            pass.putString("pass_id",mPassID)
            // Entity details are bundled only when an entity context is set. The "EntityContext"
            // key then holds its own name as a marker, not the context value.
            if (mEntityContext.isNotEmpty()){
                pass.putString("EntityContext","EntityContext")
                pass.putSerializable("EntityModule", mEntityModule)
            }
            val anInstance = TkAddFormTabController()
            // The add form is given this fragment, the tab id and the module so it can report back
            // through onFormUpdatedAndEditListener.
            anInstance.setonFormUpdateListener(
                this@TKDynamicList,getPassTabId(),mPassObject)
            mFragmentManager.updateContent(anInstance, "TkAddFormTabController", pass)


        })
        mView.findViewById<Button>(R.id.btn_search).setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(p0: View) {
                    // The offset is reset to page 0 so a new search always starts from the first
                    // page.
                    setOffset(0)
                    getFormValue()
                    mView.findViewById<ImageView>(R.id.img_advace_filter).setImageResource(R.drawable.ic_filtered_applied)
                    // "0" is sent when a filter is applied and "1" when it is cleared. This
                    // matches the filtered and unfiltered icons set just before each call.
                    sendSearchIconvalueBroadcast("0")
                    val mFilterList =getMFilterQueryList()
                    // With no filter query, the sub query passed on is the empty string.
                    val subFilter :String = if (!mFilterList.isEmpty()){
                        getMFilterQueryList()[0].ASubquery
                    }else
                        ""

                    // This relies on mobileViewListList already holding at least one entry from an
                    // earlier getViewListByTab call. The sub filter is built from the first view
                    // list, the module's InternalName, the saved filter values and the first
                    // query's ASubquery.
                    setMSubFilter(mAdvanceFilterFunction.getFilterViewList(mobileViewListList[0],mPassObject.InternalName!!,getASaveFilterList(),subFilter))
                    getViewListByTab(getPassTabId(),mPassObject,true)
                    // This reads the list again after getViewListByTab has replaced it, so the
                    // saved search is keyed by the freshly loaded first view list's
                    // MobileViewListID, or "" when that is null.
                    TKHelper().toRetainFilterSearchSave(mContext,getASaveFilterList(),mobileViewListList[0].MobileViewListID ?:"",true)
                }
            }
        )
        mView.findViewById<Button>(R.id.btn_clear).setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(p0: View) {
                    setMSubFilter("")
                    mView.findViewById<ImageView>(R.id.img_advace_filter).setImageResource(R.drawable.ic_filter)
                    sendSearchIconvalueBroadcast("1")
                    // Clearing does not always leave the sub filter empty. When a filter query
                    // exists, the first entry's AFinalQuery becomes the sub filter, so the reload
                    // still applies that base query.
                    if (getMFilterQueryList().isNotEmpty())
                        setMSubFilter(getMFilterQueryList()[0].AFinalQuery)
                    getViewListByTab(getPassTabId(),mPassObject,false)
                    // clearAll runs after the reload has started. The saved search is then stored
                    // with false to mark it cleared.
                    clearAll()
                    TKHelper().toRetainFilterSearchSave(mContext,getASaveFilterList(),mobileViewListList[0].MobileViewListID ?:"",false)
                }
            }
        )
    }

    /*
    * Send the broadcast message after the filter is applied or cleared
    * */
    private fun sendSearchIconvalueBroadcast(aIconValue : String){
        try {
            // Receivers must register this exact action string. Any failure while sending is only
            // printed, so the click handler carries on.
            val searchIntent = Intent("com.pelronix.tkv2.project.action.search")
            searchIntent.putExtra("searchiconvale", aIconValue)
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(searchIntent)
        } catch (e :Exception){
            e.printStackTrace()
        }
    }


    /*
        * Toolbar back button action and
        * common search option initialize
        * */
    private fun setToolbar(){
        // A back stack count of 1 means this list is the root screen, so it gets the drawer icon
        // and the optional search icon. Deeper screens get the back icon and never the search
        // icon.
        if (mFragmentManager.mBackStackCount == 1){
            (mView.findViewById<View>(R.id.toolbar_nav_icon) as ImageView?)!!.visibility = View.VISIBLE
            (mView.findViewById<View>(R.id.toolbar_back_icon) as ImageView?)!!.visibility = View.GONE
            // The flags are compared as the strings "1" and "0", not as booleans.
            if (mMobileViewTab.IsFilterVisible == "1") {
                (mView.findViewById<View>(R.id.common_nav_search_img) as ImageView?)!!.visibility = View.VISIBLE
            } else {
                (mView.findViewById<View>(R.id.common_nav_search_img) as ImageView?)!!.visibility = View.GONE
            }
            (mView.findViewById<View>(R.id.common_nav_more_img) as ImageView?)!!.visibility = View.VISIBLE
            (mView.findViewById<View>(R.id.toolbar_nav_icon) as ImageView?)!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    (activity as TKMainActivity).openDrawer()
                }
            })
            (mView.findViewById<View>(R.id.common_nav_save_img) as ImageView?)!!.visibility = View.GONE
            (mView.findViewById<View>(R.id.toolbar_nav_header_txt) as TextView?)!!.text = mModuleName
        } else {
            (mView.findViewById<View>(R.id.toolbar_nav_icon) as ImageView?)!!.visibility = View.GONE
            (mView.findViewById<View>(R.id.toolbar_back_icon) as ImageView?)!!.visibility = View.VISIBLE
            (mView.findViewById<View>(R.id.common_nav_search_img) as ImageView?)!!.visibility = View.GONE
            (mView.findViewById<View>(R.id.common_nav_more_img) as ImageView?)!!.visibility = View.VISIBLE
            (mView.findViewById<View>(R.id.common_nav_more_img) as ImageView?)!!.visibility = View.VISIBLE
            (mView.findViewById<View>(R.id.toolbar_nav_header_txt) as TextView?)!!.text = mModuleName
        }
        (mView.findViewById<View>(R.id.notification_count_layout) as RelativeLayout?)!!.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Search mode is restored on return using the tab's default filter rules (isDefault =
        // true).
        if (mSearchBool)
            searchOption(mSearchBool, true)
        (activity as TKMainActivity).setDrawerEnabled(true)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val item = menu.findItem(R.id.action_save)
        // A safe call is used because action_save may not be in the current menu.
        item?.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }
    /*
          * Search option initialization
          * */
    fun searchOption(aBool: Boolean, isDefault : Boolean) {
        val mIsFilterPinned = mMobileViewTab.IsFilterPinned
        val mIsFilterVisible = mMobileViewTab.IsFilterVisible

        (mView.findViewById<LinearLayout>(R.id.lin_filter) as LinearLayout).visibility = View.GONE
        if (aBool) {
            if (isDefault){
                if (mIsFilterVisible == "1") {
                    // With filtering visible, a pinned filter ("1") shows the panel straight away;
                    // an unpinned one ("0") keeps it collapsed until the user opens it.
                    if (mIsFilterPinned == "0")
                        (mView.findViewById<RelativeLayout>(R.id.rl_filter) as RelativeLayout).visibility = View.GONE
                    else
                        (mView.findViewById<RelativeLayout>(R.id.rl_filter) as RelativeLayout).visibility = View.VISIBLE
                } else {
                    (TKDynamicTabController.mViews.findViewById<View>(R.id.common_nav_search_img) as ImageView?)!!.visibility = View.GONE
                }
            }else{
                (mView.findViewById<RelativeLayout>(R.id.rl_filter) as RelativeLayout).visibility = View.VISIBLE

            }


        } else {
            (mView.findViewById<RelativeLayout>(R.id.rl_filter) as RelativeLayout).visibility = View.GONE
        }


    }
    private fun cancelSearch() {
        // Clearing this flag stops onResume from restoring search mode.
        mSearchBool = false
        (mView.findViewById<SearchView>(R.id.search_view) as SearchView).isIconified = false
    }

    /*
          * Get the selected business details data and edit
          * Edit form calling function
          * */
    override fun childList(aBusiness: HashMap<String?, String?>, aPos: Int) {
        try {
            val pass = Bundle()
            pass.putString("type", "1")
            pass.putSerializable("pass_Module", mPassObject)
            // The record's ID column is found by appending "ID" to the module's InternalName; for
            // InternalName "Lead" the key is "LeadID". If that key is missing, getValue throws,
            // the catch logs it and no edit screen opens.
            pass.putString("pass_id", aBusiness.getValue(mPassObject.InternalName + "ID"))
            pass.putString("Pass_tab",passTabId)
            mFragmentManager.updateContent(TkEditFormTabController(), "TkEditFormTabController", pass)
        } catch (e: Exception) {
            Log.e("error", e.toString())
        }

    }


    /*
    * Load view list by TabId
    * */
    private fun getViewListByTab(mobileViewTabID: String, moduleObj: Module, isSearch: Boolean) {

        try {
            //clear the list array
            mobileViewListList.clear()
            //Load data from MobileViewList Table
            mobileViewListList = mDBHelper.getMobileViewList("MobileViewList", mobileViewTabID)
            // Get the subgrid fields of the view list
            val mSubgridFieldList = mDBHelper.getSubGridViewFields(mobileViewListList[0])
            if(mSubgridFieldList.size > 0){
                Log.e("Print", "subgrid true")
            }
            else
            {
                Log.e("Print", "subgrid false")
            }

            //To Load Sort and order by field
            getSortbyField()
            getOrderbyField(mobileViewListList[0])
            //To get List type
            mListType = mobileViewListList[0].ListType.toString()
            // The progress bar is hidden only inside this branch, after loading has started.
            if (mobileViewListList.size > 0) {
                //Load data from MobileViewListGroup Table
                mobileViewListGroupList = mDBHelper.getMobileViewGroupList(mobileViewListList[0].MobileViewListID, "MobileViewListGroup")
                // When the view list has groups, loading goes through them. Otherwise data is
                // fetched directly by the module's InternalName, or "" when that is null.
                if (mobileViewListGroupList.size > 0)
                    getMobileViewGroup(mobileViewListGroupList, moduleObj, isSearch,mSubgridFieldList)
                else
                    getData(moduleObj.InternalName ?:"" , isSearch, moduleObj,mSubgridFieldList)
                (activity as TKMainActivity).hideProgressBar()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
