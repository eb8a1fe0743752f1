package com.pelronix.reilcrm.screens

import android.os.Bundle
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.adapter.TKDynamicExpandListAdapter
import com.pelronix.reilcrm.adapter.TKDynamicExpandListAdapter.ChildListener
import com.pelronix.reilcrm.adapter.TKDynamicSimpleListAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.listener.EndlessRecyclerViewScrollListener
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FilterQueryList
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewListGroup
import com.pelronix.reilcrm.pojo.MobileViewTab
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.TKAdvanceFilterFunction
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.TKProgressDialog
import com.pelronix.reilcrm.utils.TKUiFields
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.Serializable

class TKDynamicList : Fragment(), CommonValues, ChildListener,
    onFormUpdatedAndEditListener {

    private var aSimpleListTotalCount = 0
    var dynamicList = ArrayList<HashMap<String, String>>()
    var dynamicGroupList = ArrayList<HashMap<String, String>>()
    var dynamicSubList =
        LinkedHashMap<String, java.util.ArrayList<LinkedHashMap<String, String>>>()

    /**
     * A form update or edit reloads the view list for the given tab and module.
     */
    override fun onFormUpdatedAndEdit(passTabId: String, mPassObject: Module) {
        getViewListByTab(passTabId, mPassObject,false);
    }

    lateinit var mView: View
    var mModuleName: String = ""
    var mModuleID: String = ""
    private lateinit var mgProgressDialog: TKProgressDialog
    var mListType: String = ""
    var mSearchBool = true
    var aFromSubGRid = true
    var listofTitleList = ArrayList<ListValue>()
    val passedDateKey = "ListofValue"
    val tabId = "tabId"
    var passTabId: String = ""
    private var mContactList: RecyclerView? = null
    private var mSimpleListAdapter: TKDynamicSimpleListAdapter? = null
    private var mExpandListAdapter: TKDynamicExpandListAdapter? = null
    private var mContactSearch = "0"
    var sortDisplayFieldName = ""
    var orderbyFieldName = ""
    var sortASC = "1"
    var sortField = ""
    lateinit var mPassObject: Module
    private var mFromModule = Module()
    private var mSearchView: SearchView? = null
    private lateinit var dynamicListAsyncTask: DynamicListAsyncTask
    var mPassID = ""
    private var mPassScreen = ""
    private var aTaskContext =""
    private var mEntityContext =""
    private var mSubFilter = ""
    private var myEndlessScrollListener: EndlessRecyclerViewScrollListener? = null
    private var tkUIFields: TKUiFields? = null

    lateinit var mMobileView: MobileView
    lateinit var mMobileViewTab: MobileViewTab
    lateinit var mListData: LinkedHashMap<ListValue, ArrayList<HashMap<String, String>>>
    lateinit var mFragmentManager: TKFragmentManager
    private lateinit var mAdvanceFilterFunction: TKAdvanceFilterFunction
    private lateinit var mFilterFunction: TKFilterFunction
    /**
     * Access throws if the fragment has no activity; after the first read the context is kept.
     */
    private val mContext by lazy { activity?.applicationContext!! }
    private var mobileViewListList = ArrayList<MobileViewList>()
    private var mobileViewListGroupList = ArrayList<MobileViewListGroup>()
    private var aFieldList = ArrayList<Field>()
    private var isFormContext: Boolean = false
    private var isTask =  false
    private var mMultiSelect = false
    private var mOffset = 0
    var mTextLableName: TextView? = null
    var mTaskModule: Module? = null
    var mEntityModule: Module? = null
    var orderbyFiledType: Field? = null
    var sortaDisplayType: Field? = null
    private lateinit var mActionBuilder: TKActionBuilder
    private var mActionBilderFromLoad: ArrayList<ActionBuilderSaveValue>? = null
    private var mAddBusinessBTN: FloatingActionButton? = null
    private var mBusinessList: ExpandableListView? = null
    private var runnable: Runnable? = null
    /**
     * The helper is created on first use and needs an attached activity at that moment, or it
     * throws.
     */
    private val mDBHelper: TKDbHelper by lazy { TKDbHelper(activity?.applicationContext!!) }
    private var mLoginInfo: LoginResponse.Logins? = null
    private var strGroupFieldID: String? = null
    private var mGroupByInternalName: String? = null
    private var aSaveFilterList = ArrayList<CommonSaveValue>()
    private val aUnCAtArray = ArrayList<LinkedHashMap<String, String>>()
    private var mFilterQueryList = ArrayList<FilterQueryList>()
    private val NO_OF_PAGE_LOAD_OFFSET = 1
    private var mActionbuilderID = ""
    private var mFilterID = ""
    private var mFilterHashmap = HashMap<String, CommonSaveValue>()

    fun newInstance(
        mobileViewGroupList: ArrayList<ArrayList<ListValue>>,
        aObjectModule: Module,
        tabId: String?,
        mMobileView: Any?,
        aPassID: String,
        mPassScreen: String,
        aTaskContext: String,
        aTaskModule: Module?,
        aEntityContext: String,
        aEntityModule: Module?,
        mobileViewTabList: MobileViewTab,
        mFromModule: Module,
        mfromSubgrid: Boolean
    ): TKDynamicList {
        // A fresh fragment is built and returned; this instance only supplies the argument keys
        // and is not changed.
        val mTabList = TKDynamicList()
        val bundle = Bundle()
        // The keys come from this instance's tabId and passedDateKey fields, so the new fragment
        // reads them back under "tabId" and "ListofValue".
        bundle.putString(this.tabId, tabId)
        bundle.putSerializable(this.passedDateKey, mobileViewGroupList)
        bundle.putSerializable("pass_Module", aObjectModule)
        bundle.putSerializable("from_Module", mFromModule)
        // The cast needs a non-null Serializable here; a null or any other type throws before the
        // fragment is built.
        bundle.putSerializable("pass_form", mMobileView as Serializable)
        bundle.putString("pass_id", aPassID)
        bundle.putString("pass_screen", mPassScreen)
        bundle.putString("Task", aTaskContext)
        bundle.putString("EntityContext", aEntityContext)
        bundle.putSerializable("mobile_view_tab", mobileViewTabList)
        bundle.putBoolean("_FRom_SubGrid", mfromSubgrid)
        // EntityModule is stored only when the context string is exactly "EntityContext", and
        // aEntityModule must then be non-null or the cast throws.
        if(aEntityContext == "EntityContext") {
            bundle.putSerializable("EntityModule", aEntityModule as Serializable)
        }
        // The key here contains a space, so it must be read back as "Task Module"; aTaskModule
        // must be non-null when the context is "Task".
        if(aTaskContext == "Task") {
            bundle.putSerializable("Task Module", aTaskModule as Serializable)
        }
        // Everything passed in goes through the arguments Bundle, which Android restores when it
        // re-creates the fragment with its no-argument constructor.
        mTabList.arguments = bundle
        return mTabList
    }

}
