package com.pelronix.reilcrm.screens

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.adapter.TKDynamicExpandListAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FiledLookUp
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewTab
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.TKAdvanceFilterFunction
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.TKLookupFullFilterFunction
import com.pelronix.reilcrm.utils.TKProgressDialog
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.pelronix.reilcrm.utils.TKUiFields
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.floatingactionbutton.FloatingActionButton

// Lookup list screen: reads the fragment arguments, builds the lookup views and filter state,
// and wires the done, search and clear controls.
class TKDynamicLookupList : Fragment(), CommonValues, TKDynamicExpandListAdapter.ChildListener, onFormUpdatedAndEditListener {
    lateinit var mMobileViewTab: MobileViewTab
    /**
     * This is the filter used when the list loads; search and clear recompute it.
     */
    var mSubFilter = ""
    var isFromSubGrid = false
    private val isFromSubGridKey: String
    var subGridLookUpLocalData: TKSubGridFields.SubGridLookUpLocal? = null

    lateinit var aField: Field
    private var aTaskCommonVal: ArrayList<CommonSaveValue>? = null
    private var aType: Int? = null
    private var isTask = false

    private var mSearchView: SearchView? = null
    private var mDoneFabBTN: FloatingActionButton? = null

    private var mFilterFunction: TKFilterFunction? = null
    private var mActionBuilder: TKActionBuilder? = null
    private lateinit var mAdvanceFilterFunction: TKAdvanceFilterFunction

    private var tkUIFields: TKUiFields? = null
    lateinit var mListData: LinkedHashMap<ListValue, ArrayList<HashMap<String, String>>>
    private var mLoginInfo: LoginResponse.Logins? = null
    private fun init(mainViews: View) {
        // activity!! requires the fragment to be attached when init runs.
        mFilterFunction = TKFilterFunction(activity!!)
        mActionBuilder = TKActionBuilder(activity!!)
        mAdvanceFilterFunction = TKAdvanceFilterFunction(activity!!)

        mgProgressDialog = TKProgressDialog(mContext)
        mFragmentManager = TKFragmentManager(activity!!)


        mBusinessList = mainViews.findViewById(R.id.expandableListView)
        mContactList = mainViews.findViewById(R.id.contact_list_RV)
        mDoneFabBTN = mainViews.findViewById(R.id.action_done_btn)
        mSearchView = mainViews.findViewById(R.id.search_view_der)
        mListData = LinkedHashMap()
        mLoginInfo=TKPrefs.getObject("Login_object", LoginResponse.Logins::class.java)




        mDoneFabBTN?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                // selected_value is lateinit; getBundleValue sets it only when Type is 1.
                bundle.putSerializable("Look_up_passing_value", selected_value)
                bundle.putSerializable("pass_Module", mPassObject)

                // A sub-grid hands the selection straight to its callback; any other caller gets
                // it through the local broadcast. In both cases the screen then pops.
                if (isFromSubGrid) {
                    subGridLookUpLocalData?.tkSubGridFields?.onLookDateUpdateReceived(subGridLookUpLocalData, selected_value)

                } else {
                    // Receivers must register for this exact action and read the bundle under
                    // "Look_up_passing_bundle".
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent("com.pelronix.tkv2.project.action.lookup_full").putExtra("Look_up_passing_bundle", bundle))


                }

                mFragmentManager.onBackPress()


            }
        })


        // This must run before the filter lookup below, because it fills mPassObject, mLookupList
        // and mCommonFormValue from the arguments.
        getBundleValue()

        tkUIFields = null
        // The first entry's final query becomes the starting filter. When the list is empty,
        // mSubFilter stays "" and no lookup filter is applied.
        val filterQueryList = TKLookupFullFilterFunction(mContext).getFilterLookupList(mLookupList, mPassObject.internalName!!, mCommonFormValue)
        if (filterQueryList.isNotEmpty())
            mSubFilter = filterQueryList[0].aFinalQuery

        // This runs before TKUiFields is built, which reads mobileViewListList[0], so the list
        // must hold at least one view by then.
        getViewListByTab(passTabId, mPassObject, false)
        tkUIFields = TKUiFields(activity!!, mPassObject, mainViews.findViewById<LinearLayout>(R.id.ll_dynamic_filter), "", "", mobileViewListList[0].mobileViewListID ?: "")


        setToolbar()

        createAdvanceSearchView()
        mainViews.findViewById<Button>(R.id.btn_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getFormValue()
                // Search joins the advanced filter values with the first lookup's subquery, or
                // with "" when there is none.
                val mSubQuery = if (filterQueryList.isNotEmpty()) filterQueryList[0].aSubquery else ""
                mSubFilter = mAdvanceFilterFunction.getFilterViewList(mobileViewListList[0], mPassObject.internalName!!, aSaveFilterList, mSubQuery)
                getViewListByTab(passTabId, mPassObject, true)
                // The true flag keeps the saved filter values for this view; clear passes false.
                TKHelper().toRetainFilterSearchSave(mContext, aSaveFilterList, mobileViewListList[0].mobileViewListID ?: "", true)

            }
        })


        mainViews.findViewById<Button>(R.id.btn_clear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clear resets to the base lookup filter when one exists rather than to no filter,
                // so the lookup restriction still applies.
                mSubFilter = ""

                if (filterQueryList.isNotEmpty())
                    mSubFilter = filterQueryList[0].aFinalQuery
                getViewListByTab(passTabId, mPassObject, false)
                clearAll()
                TKHelper().toRetainFilterSearchSave(mContext, aSaveFilterList, mobileViewListList[0].mobileViewListID ?: "", false)
            }
        })


    }

    private var mBusinessList //Groups
            : ExpandableListView? = null
    var mContactList //Childs
            : RecyclerView? = null

    private var mgProgressDialog: TKProgressDialog? = null
    lateinit var mFragmentManager: TKFragmentManager

    lateinit var mMobileView: MobileView
    lateinit var mPassObject: Module
    private lateinit var mModuleName: String
    private lateinit var mModuleID: String
    private lateinit var listofTitleList: ArrayList<ListValue>
    private val passedDateKey: String

    private val tabId: String
    var passTabId = ""
    private lateinit var mPassID: String
    private lateinit var mPassScreen: String

    private lateinit var IsMultiSelect: String
    private var mLookupList: ArrayList<FiledLookUp> = ArrayList()
    private var mCommonFormValue: ArrayList<CommonSaveValue> = ArrayList()


    private var mobileViewListList: ArrayList<MobileViewList> = ArrayList()
    lateinit var selected_value: LookUpPassData
        private set
    lateinit var aSaveFilterList: ArrayList<CommonSaveValue>
        private set


    private fun getBundleValue() {

        if (arguments != null) {
            mMobileView = MobileView()

            // In the SCREEN path, only the module, the form ID, the tab and the view tab are read.
            // aField, mPassID, mPassScreen, IsMultiSelect and listofTitleList are not set.
            if (arguments!!.containsKey("SCREEN")) {

                mPassObject = arguments!!.getSerializable("pass_Module") as Module
                mModuleName = if (mPassObject?.moduleName != null) mPassObject!!.moduleName!! else ""
                mModuleID = if (mPassObject?.moduleID != null) mPassObject!!.moduleID!! else ""
                mMobileView!!.associatedMobileFormID = arguments!!.getString("AssociatedMobileFormID") as String
                mMobileView!!.associatedTabletFormID = ""

                passTabId = arguments!!.getString("Pass_tab") as String
                mMobileViewTab = arguments!!.getSerializable("mobile_view_tab") as MobileViewTab

            } else {

                mPassObject = arguments!!.getSerializable("pass_Module") as Module
                listofTitleList = arguments!!.getSerializable(passedDateKey) as ArrayList<ListValue>
                (activity as TKMainActivity).setHeaderTitle(mPassObject?.moduleName ?: "")
                mModuleName = if (mPassObject?.moduleName != null) mPassObject!!.moduleName!! else ""
                mModuleID = if (mPassObject?.moduleID != null) mPassObject!!.moduleID!! else ""
                mMobileView = arguments!!.getSerializable("pass_form") as MobileView
                passTabId = arguments!!.getString(tabId) as String
                mPassID = arguments!!.getString("pass_id") as String
                mPassScreen = arguments!!.getString("pass_screen") as String
                aField = arguments!!.getSerializable("Field") as Field
                // Bundle.getInt returns 0 for a missing key, so aType is never null here, and only
                // 1 loads a preselected value.
                aType = arguments!!.getInt("Type")
                IsMultiSelect = arguments!!.getString("multi_select")!!


                mMobileViewTab = arguments!!.getSerializable("mobile_view_tab") as MobileViewTab


                if (aType != null && aType == 1) {
                    selected_value = arguments!!.getSerializable("Look_up_pass_value") as LookUpPassData
                }
            }

            // These keys are read in both paths, and the casts need each one to be present.
            mLookupList = arguments!!.getSerializable("mLookupList") as ArrayList<FiledLookUp>

            mCommonFormValue = arguments!!.getSerializable("CommonForm") as ArrayList<CommonSaveValue>

            isFromSubGrid = arguments!!.getSerializable(isFromSubGridKey) as Boolean

            // This needs mPassObject, which both branches above assign.
            taskModule()

        }
    }

    private fun taskModule() {
        // A found task module marks the screen as a task and starts an empty aTaskCommonVal.
        // Otherwise isTask stays false and aTaskCommonVal stays null.
        if (getMDBHelper().getTaskModule("Module", mPassObject.moduleID!!) != null) {
            aTaskCommonVal = ArrayList()
            isTask=true
        }
    }

}
