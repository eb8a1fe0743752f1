package com.pelronix.reilcrm.screens

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.TKDynamicExpandListAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FiledLookUp
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewTab
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.SubListArray
import com.pelronix.reilcrm.utils.Utility
import com.pelronix.reilcrm.webservice.CommonValues
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

class TKDynamicLookupList : Fragment(), CommonValues, TKDynamicExpandListAdapter.ChildListener, onFormUpdatedAndEditListener {

    lateinit var mFragmentManager: TKFragmentManager

    lateinit var mPassObject: Module
    lateinit var mView: View

    var orderbyFiledType: Field? = null
    var sortaDisplayType: Field? = null
    var selected_value: LookUpPassData? = null

    lateinit var aField: Field

    /************************************************************************************/

    // Adapter

    /************************************************************************************/

    var dynamicList: ArrayList<HashMap<String, String>> = ArrayList()
    var dynamicGroupList: ArrayList<HashMap<String, String>> = ArrayList()
    var dynamicSubList: LinkedHashMap<String, ArrayList<SubListArray>> = LinkedHashMap()

    /************************************************************************************/

    // List View

    /************************************************************************************/

    lateinit var mMobileView: MobileView
    lateinit var mMobileViewTab: MobileViewTab
    lateinit var mListData: LinkedHashMap<ListValue, ArrayList<HashMap<String, String>>>
    var aTaskCommonVal: ArrayList<CommonSaveValue>? = null
    var mModuleName: String = ""
    var mModuleID: String = ""
    var mSearchBool: Boolean = false
    var listofTitleList: ArrayList<ListValue> = ArrayList()
    val passedDateKey: String = "passedDateKey"

    var aSimpleListTotalCount = 0

    val tabId: String = "tabId"
    var passTabId: String = ""
    var sortFieldName: String = ""
    var sortDisplayFieldName: String = ""
    var orderbyFieldName: String = ""
    var sortASC: String = ""
    var sortField: String = ""

    var mPassID: String = ""
    var mPassScreen: String = ""
    val mIntentFilter: IntentFilter = IntentFilter()
    var IsMultiSelect: String = ""

    var mGlobalSubchild: ArrayList<SubListArray> = ArrayList()
    var mLookupList: ArrayList<FiledLookUp> = ArrayList()
    var mCommonFormValue: ArrayList<CommonSaveValue> = ArrayList()
    var aSaveFilterList: ArrayList<CommonSaveValue> = ArrayList()
    var mSubFilter: String = ""
    val aUnCAtArray: ArrayList<LinkedHashMap<String, String>> = ArrayList()
    val isFromSubGridKey: String = "isFromSubGridKey"

    var mActionbuilderID: String = ""
    var mFilterID: String = ""

    var mFilterHashmap: HashMap<String, CommonSaveValue> = HashMap()

    var aType: Int? = null
    var isFromSubGrid: Boolean = false
    var isTask: Boolean = false

    lateinit var mBroadcastReceiver: BroadcastReceiver

    lateinit var mBroadcastReceiverForSubgrid: BroadcastReceiver

    /**
     * Stays null until onCreateView runs, so any use before the view exists fails on the non-null
     * assertion.
     */
    var mLocalBroadcastManager: LocalBroadcastManager? = null
    /**
     * Both receivers are registered here, so mBroadcastReceiver and mBroadcastReceiverForSubgrid
     * must be assigned before the view is created. Reading an unassigned lateinit property throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mView = inflater.inflate(R.layout.dynamic_lookup_list, container, false)
        // Without this call, this fragment's options menu callbacks are not invoked.
        setHasOptionsMenu(true)

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getMContext())
        mIntentFilter.addAction("com.pelronix.tkv2.project.action.lookup_full")
        // This registration happens while the filter holds only the lookup action.
        mLocalBroadcastManager!!.registerReceiver(mBroadcastReceiver, mIntentFilter)
        // mIntentFilter is shared between both registrations, so the subgrid receiver below is
        // registered with both the lookup and the subgrid actions. Since the filter is a val,
        // every new view adds both actions to it again.
        mIntentFilter.addAction(Utility.actionFilterSubgrid)
        mLocalBroadcastManager!!.registerReceiver(mBroadcastReceiverForSubgrid, mIntentFilter)
        // mView is assigned first so that init gets the inflated layout.
        init(mView)
        return mView
    }

}
