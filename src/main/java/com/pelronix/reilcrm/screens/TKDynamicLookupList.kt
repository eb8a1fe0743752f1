/*
 * Shows a lookup picker that lists one module's records and hands the picked values back to the
 * caller. If the tab's first mobile view list has a group definition, records are grouped in an
 * ExpandableListView; otherwise they appear as a paged RecyclerView. getBundleValue reads the
 * arguments that newInstance wrote. getViewListByTab then loads the view list from TKDbHelper,
 * fills the grouped data through getMobileViewGroup or the flat data through getData, and rebuilds
 * the flat adapter and its endless-scroll paging in setupRecyclerView. An advanced filter panel is
 * built from the view's search fields, and its search and clear buttons rebuild mSubFilter and
 * reload through that same path. Two local broadcast receivers keep selected_value current and
 * show or hide the done button, which returns the selection by subgrid callback or broadcast and
 * then pops the fragment.
 */
package com.pelronix.reilcrm.screens

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ExpandableListView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.adapter.TKDynamicExpandListAdapter
import com.pelronix.reilcrm.adapter.TKLookupExpandListAdapter
import com.pelronix.reilcrm.adapter.TKLookupSimpleListAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.listener.EndlessRecyclerViewScrollListener
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FiledLookUp
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewListGroup
import com.pelronix.reilcrm.pojo.MobileViewTab
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.SubListArray
import com.pelronix.reilcrm.utils.TKAdvanceFilterFunction
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.TKProgressDialog
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.pelronix.reilcrm.utils.TKUiFields
import com.pelronix.reilcrm.utils.Utility
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.Serializable
import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelronix.reilcrm.R
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import android.widget.Button
import android.widget.LinearLayout
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.TKLookupFullFilterFunction
import android.util.Log
import android.view.Menu
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelronix.reilcrm.pojo.view.SubgridView
import com.pelronix.reilcrm.pojo.FieldOption
import java.util.TreeMap
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import com.pelronix.reilcrm.pojo.AddFormValue
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import android.widget.RadioButton
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.webservice.DBCommonValues

/**
 * Acts as the form-update listener and as the adapters' ChildListener. onFormUpdatedAndEdit
 * reloads the list, and childList opens the edit form for a tapped record. Both adapters receive
 * this fragment twice: once as the listener and once as the owning fragment.
 */
class TKDynamicLookupList : Fragment(), CommonValues, onFormUpdatedAndEditListener, TKDynamicExpandListAdapter.ChildListener {

    /**
     * This is the bundle key under which newInstance stores the tab id, not the id itself.
     * getBundleValue reads passTabId back through it in the non-SCREEN layout.
     */
    private val tabId = "tabId"
    internal var mContactList: RecyclerView? = null
    internal var mSimpleListAdapter: TKLookupSimpleListAdapter? = null
    lateinit var mFragmentManager: TKFragmentManager
    lateinit var mView: View

    //Boolean
    private var mSearchBool = true
    /**
     * Used only in grouped mode. setDynamicListAdapter shows it and hides mContactList; getData
     * does the reverse when the flat list has rows.
     */
    private var mBusinessList //Groups
            : ExpandableListView? = null

    // Shows or hides the done button depending on the current multi-select lookup selection
    private var mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.pelronix.tkv2.project.action.lookup_full") {
                // A lookup broadcast without this bundle keeps the previous selected_value, so the
                // visibility check below runs on the last known selection.
                if (intent.getBundleExtra("Look_up_pass_bundle") != null) {
                    selected_value = intent.getBundleExtra("Look_up_pass_bundle")!!.getSerializable("Look_up_pass_value") as LookUpPassData
                }
                // The done button appears only when the current selection has at least one id, at
                // least one value and isMultiSelect is exactly "1". Every other case on this
                // action falls through to hide, so it also hides after the last item is cleared,
                // and on a single-select pick, which leaves selected_value unset.
                if (selected_value != null && selected_value?.selectedId!!.size > 0
                        && selected_value?.selectedValue!!.size > 0
                        && selected_value?.isMultiSelect == "1") {
                    mDoneFabBTN?.show()
                    return
                }
                mDoneFabBTN?.hide()
            }
        }
    }
    /**
     * Handles Utility.actionFilterSubgrid the same way, but it can only show the done button, and
     * only for a multi-select selection. It never hides the button, so after this receiver shows
     * it the button stays up until the lookup receiver hides it.
     */
    private var mBroadcastReceiverForSubgrid: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Utility.actionFilterSubgrid) {
                if (intent.getBundleExtra("Look_up_pass_bundle") != null) {
                    selected_value = intent.getBundleExtra("Look_up_pass_bundle")!!.getSerializable("Look_up_pass_value") as LookUpPassData
                }
                if (selected_value != null)
                    if (selected_value?.isMultiSelect == "1") {
                        mDoneFabBTN?.show()
                    }
            }
        }
    }
    /**
     * Set in onCreateView. onResume and onPause reach it through null checks, so they do nothing
     * if onCreateView has not run.
     */
    private var mLocalBroadcastManager: LocalBroadcastManager? = null
    private var mDoneFabBTN: FloatingActionButton? = null
    private lateinit var mGroupByInternalName: String    // for getting grouplist value

    //Array
    private var listofTitleList = ArrayList<ListValue>()
    private var mAdapterGroupItemExpand: TKLookupExpandListAdapter? = null
    private var mAdapterSingleItem: TKLookupSimpleListAdapter? = null
    lateinit var mListData: LinkedHashMap<ListValue, ArrayList<HashMap<String, String>>>

    //String
    private val passedDateKey = "ListofValue"
    /**
     * Tab id used by every reload. It comes from the tabId argument, or from Pass_tab in the
     * SCREEN layout, and is also forwarded to both adapters and to the edit form opened by
     * childList.
     */
    private var passTabId = ""
    private var mContactSearch = "0"
    private var sortFieldName = ""
    private var sortDisplayFieldName = ""
    private var orderbyFieldName = ""
    /**
     * Sort direction string passed to every child-row and page query. It starts as "1" and is
     * replaced by the first view list's sortByAsc whenever getsortbyField finds a list field.
     */
    private var sortASC = "1"
    /**
     * Field id of the first MobileViewListField of the first view list. It is handed to both
     * adapters together with sortaDisplayType and sortDisplayFieldName.
     */
    private var sortField = ""

    /**
     * Module name shown as the toolbar title by setToolbar; together with mModuleID it is set from
     * mPassObject in both argument layouts and falls back to an empty string.
     */
    private var mModuleName = ""
    private var mModuleID = ""
    private var mSearchView: SearchView? = null

    //Object
    private val mDBHelper: TKDbHelper by lazy { TKDbHelper(mContext) }
    /**
     * Module whose records are listed. getBundleValue must set it before any reload, because every
     * query, the hidden-data checks and childList use its internalName or moduleID.
     */
    lateinit var mPassObject: Module
    /************************************************************************************/

    // List View

    /************************************************************************************/

    lateinit var mMobileView: MobileView
    /**
     * Supplies isFilterVisible and isFilterPinned, which decide the search icon in setToolbar and
     * the filter panel in searchOption. Both argument layouts must carry it.
     */
    lateinit var mMobileViewTab: MobileViewTab
    private var mgProgressDialog: TKProgressDialog? = null
    ////   for offsetPage
    private lateinit var myEndlessScrollListener: EndlessRecyclerViewScrollListener
    /**
     * mPassID and mPassScreen work as a pair. When both are non-empty, getData and
     * loadNextDataFromApi use the getCurrentDbValue queries; if either is empty, the plain
     * getDbValue queries run instead.
     */
    private var mPassID = ""
    private var mPassScreen = ""
    private lateinit var mAdvanceFilterFunction: TKAdvanceFilterFunction
    private lateinit var mFilterFunction: TKFilterFunction
    // action bulder
    private lateinit var mActionBuilder: TKActionBuilder
    private var mLoginInfo: LoginResponse.Logins? = null


    /**
     * One filter object is shared by both receivers and gains the subgrid action after the lookup
     * receiver is registered. Once onResume re-registers both receivers with it, each can receive
     * either action, which is why each onReceive checks intent.action first.
     */
    private val mIntentFilter = IntentFilter()

    /**
     * Stays null until init creates it after the first load. The filter helpers call it with ?.,
     * so any widget built while it is null gets no setup and yields no value.
     */
    private var tkUIFields: TKUiFields? = null


    /**
     * Total row count from the count query in getData. setupRecyclerView divides it by the page
     * size of 20 to cap how many extra pages scrolling may load.
     */
    private var aSimpleListTotalCount = 0

    /// check for lookup list is for multi select/single select
    private var IsMultiSelect = ""
    /**
     * Set by taskModule. When the group-by field is ModuleID, it switches getMobileViewGroup from
     * per-value groups to one group per task-list module entry.
     */
    private var isTask = false
    /**
     * Backing value of offSet, the page counter passed to the page queries as a string.
     */
    private var mOffset = 0

    //ArrayList
    private var mobileViewListList = ArrayList<MobileViewList>()
    /**
     * Group definitions of the first view list. A non-empty list selects grouped mode, and element
     * [0] supplies groupByFieldID, isShowCount and isCollapsed.
     */
    private var mobileViewListGroupList = ArrayList<MobileViewListGroup>()
    /**
     * Fields matching the group-by field id. Element [0] gives the internal name under which each
     * row map holds its group value, and its fieldFormat decides whether date labels use a default
     * pattern.
     */
    private var aFieldList = ArrayList<Field>()
    /************************************************************************************/

    // Adapter

    /************************************************************************************/

    private var dynamicList = ArrayList<HashMap<String, String>>()
    /**
     * One map per distinct group value, loaded with the current filter by getModuleDetails. Each
     * map's value under mGroupByInternalName is then used to fetch that group's child rows.
     */
    private var dynamicGroupList = ArrayList<HashMap<String, String>>()
    /**
     * Rebuilt as a fresh list for every date or two-option group, so groups never share a list.
     */
    private var mGlobalSubchild = ArrayList<SubListArray>()
    /**
     * Maps a group label to a one-element list whose SubListArray holds that group's rows and
     * check flags. Labels are sorted, with Uncategorized appended last, before the map goes to the
     * expandable adapter.
     */
    private var dynamicSubList = LinkedHashMap<String, ArrayList<SubListArray>>()
    /**
     * mLookupList and mCommonFormValue are the lookup definitions and the calling form's current
     * values. Both feed TKLookupFullFilterFunction in init to build the base filter of this
     * lookup.
     */
    private var mLookupList = ArrayList<FiledLookUp>()
    lateinit var aField: Field
    private var mCommonFormValue = ArrayList<CommonSaveValue>()
    private var aTaskCommonVal: ArrayList<CommonSaveValue>? = null
    /**
     * One entry per advanced search field, appended in createDynamicFilterView in field order.
     * getFormValue copies widget values into it by internalName before the filter clause is built
     * from it.
     */
    private var aSaveFilterList: ArrayList<CommonSaveValue> = ArrayList()
    private var aType: Int? = null


    /**
     * Filter clause passed to every row, count and group query. It starts as the lookup's
     * aFinalQuery, is replaced on search, and is restored to the base clause on clear.
     */
    private var mSubFilter = ""
    /**
     * Pools rows that get no labelled group during the general branch of getMobileViewGroup. After
     * sorting they become the Uncategorized group.
     */
    private val aUnCAtArray: ArrayList<LinkedHashMap<String, String>> = ArrayList()

    //Final
    private val NO_OF_PAGE_LOAD_OFFSET = 1

    /**
     * When true, the done button reports through subGridLookUpLocalData's TKSubGridFields callback
     * instead of broadcasting. The value is also passed to both adapters.
     */
    private var isFromSubGrid = false
    private val isFromSubGridKey = "isFromSubGrid"

    //Bundle
    var selected_value: LookUpPassData? = null
    /**
     * Application context taken on first use and cached. The first access must happen while the
     * fragment is attached, since activity is asserted non-null; init and onCreateView touch it
     * early enough.
     */
    private val mContext: Context by lazy { activity!!.applicationContext!! }
    /**
     * JVM-named accessors for the lazy context and DB helper. Every call returns the same cached
     * instance, so code that mixes these accessors with direct field access always works with one
     * helper.
     */
    @JvmName("readMContext") private fun getMContext() = mContext
    @JvmName("readMDBHelper") private fun getMDBHelper() = mDBHelper
    /// for sorting in lookup
    private var sortaDisplayType: Field? = null
    private var orderbyFiledType: Field? = null


    //DynamicGroup
    private lateinit var strGroupFieldID: String
    /**
     * Trigger builder id found for this tab and view; mFilterID is the filter attached to it.
     * Highlighting in setupRecyclerView runs only when both lookups give a non-empty id.
     */
    private var mActionbuilderID: String = ""

    //Filter
    private var mFilterID: String = ""

    //Subgrid
    private var subGridLookUpLocalData: TKSubGridFields.SubGridLookUpLocal? = null

    private var mFilterHashmap: HashMap<String, CommonSaveValue> = HashMap()


    /**
     * Reloads after a form was edited. The passed tab id and module are used for this one load
     * only; passTabId and mPassObject are not replaced.
     */
    override fun onFormUpdatedAndEdit(passTabId: String, mPassObject: Module) {
        this.getViewListByTab(passTabId, mPassObject, false)
    }

    /**
     * Must be set before the done button is pressed in subgrid mode. Adapters receive the value
     * when they are built, so a value set after a load reaches them only on the next reload.
     */
    fun setSubGridLookUpLocal(subGridLookUpLocal: TKSubGridFields.SubGridLookUpLocal?) {
        this.subGridLookUpLocalData = subGridLookUpLocal
    }
    fun getSubGridLookUpLocalData():TKSubGridFields.SubGridLookUpLocal?{
        return this.subGridLookUpLocalData
    }
    /**
     * Same effect as setSubGridLookUpLocal.
     */
    fun setSubGridLookUpLocalData(subGridLookUpLocalData: TKSubGridFields.SubGridLookUpLocal?){
        this.subGridLookUpLocalData = subGridLookUpLocalData
    }

    /**
     * Builds a new fragment carrying every argument that getBundleValue reads in its non-SCREEN
     * layout. As a member function it is called on some instance and does not change that
     * instance. mMobileView must be a non-null Serializable because of the cast. This overload
     * also stores the current lookup selection, which getBundleValue restores only when aType is
     * 1.
     */
    fun newInstance(mobileViewGroupList: ArrayList<ArrayList<ListValue>>,aObjectModule:Module,tabId:String?,mMobileView:Any?,aPassID:String,mPassScreen:String,aField:Field,aLookUpPassData:LookUpPassData,aType:Int,aMultiSelect:String,aLookupList:ArrayList<FiledLookUp>,aCommonFormValue:ArrayList<CommonSaveValue>,isFromSubGrid:Boolean,mobileViewTabList:MobileViewTab): TKDynamicLookupList {
        val fragment = TKDynamicLookupList()
        val args = Bundle()
        args.putString(this.tabId, tabId)
        args.putSerializable(passedDateKey, mobileViewGroupList)
        args.putSerializable("pass_Module",aObjectModule)
        args.putSerializable("pass_form",mMobileView as Serializable)
        args.putString("pass_id",aPassID)
        args.putString("pass_screen",mPassScreen)
        args.putSerializable("Field",aField)
        args.putSerializable("Look_up_pass_value",aLookUpPassData)
        args.putInt("Type",aType)
        args.putString("multi_select",aMultiSelect)
        args.putSerializable("mLookupList",aLookupList)
        args.putSerializable("CommonForm",aCommonFormValue)
        args.putBoolean(isFromSubGridKey,isFromSubGrid)
        args.putSerializable("mobile_view_tab",mobileViewTabList)
        fragment.arguments = args
        return fragment
    }
    /**
     * Same as the first overload but without Look_up_pass_value. getBundleValue casts that value
     * to a non-null LookUpPassData when Type is 1, so with this overload Type must not be 1.
     */
    fun newInstance(mobileViewGroupList: ArrayList<ArrayList<ListValue>>,aObjectModule: Module,tabId:String?,mMobileView:Any?,aPassID:String,mPassScreen:String,aField: Field,aType:Int,aMultiSelect:String,aLookupList:ArrayList<FiledLookUp>,aCommonFormValue:ArrayList<CommonSaveValue>,isFromSubGrid: Boolean,mobileViewTabList: MobileViewTab): TKDynamicLookupList {
        val fragment = TKDynamicLookupList()
        val args = Bundle()
        args.putString(this.tabId, tabId)
        args.putSerializable(passedDateKey, mobileViewGroupList)
        args.putSerializable("pass_Module",aObjectModule)
        args.putSerializable("pass_form",mMobileView as Serializable)
        args.putString("pass_id",aPassID)
        args.putString("pass_screen",mPassScreen)
        args.putSerializable("Field",aField)
        args.putInt("Type",aType)
        args.putString("multi_select",aMultiSelect)
        args.putSerializable("mLookupList",aLookupList)
        args.putSerializable("CommonForm",aCommonFormValue)
        args.putBoolean(isFromSubGridKey,isFromSubGrid)
        args.putSerializable("mobile_view_tab",mobileViewTabList)
        fragment.arguments = args
        return fragment
    }

    /**
     * Inflates the layout, registers both receivers and runs init, which performs the whole first
     * load directly inside this call.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mView = inflater.inflate(R.layout.dynamic_lookup_list, container, false)
        // Enabling the options menu makes onPrepareOptionsMenu run, so the activity's save item
        // gets hidden on this screen.
        setHasOptionsMenu(true)

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getMContext())
        // The lookup receiver is registered while the filter holds only the lookup action. The
        // subgrid action is then added to the same filter object before the subgrid receiver
        // registers.
        mIntentFilter.addAction("com.pelronix.tkv2.project.action.lookup_full")
        mLocalBroadcastManager!!.registerReceiver(mBroadcastReceiver, mIntentFilter)
        mIntentFilter.addAction(Utility.actionFilterSubgrid)
        mLocalBroadcastManager!!.registerReceiver(mBroadcastReceiverForSubgrid, mIntentFilter)
        init(mView)
        return mView
    }

    /**
     * Order matters here. getBundleValue must run before the filter query and the first load,
     * because both need mPassObject and mLookupList. The first load fills mobileViewListList,
     * whose element [0] TKUiFields and createAdvanceSearchView read. tkUIFields must exist before
     * createAdvanceSearchView builds widgets through it.
     */
    private fun init(mainViews: View) {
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




        // Sends the current selected_value and the module back, then pops this fragment. The
        // bundle is used only on the broadcast path. The subgrid path passes
        // subGridLookUpLocalData and selected_value straight to the callback, and that call is
        // skipped when either link in the chain is null.
        mDoneFabBTN?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putSerializable("Look_up_passing_value", selected_value)
                bundle.putSerializable("pass_Module", mPassObject)

                if (isFromSubGrid) {
                    subGridLookUpLocalData?.tKSubGridFields?.onLookDateUpdateReceived(subGridLookUpLocalData, selected_value)

                } else {
                    // The broadcast reuses the lookup_full action but carries the outer key
                    // Look_up_passing_bundle and the inner key Look_up_passing_value. If this
                    // fragment's own lookup receiver is still registered, it finds no
                    // Look_up_pass_bundle there and keeps its current selection.
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent("com.pelronix.tkv2.project.action.lookup_full").putExtra("Look_up_passing_bundle", bundle))


                }

                // Runs on both paths, after the result has been delivered.
                mFragmentManager.onBackPress()


            }
        })


        getBundleValue()

        // tkUIFields stays null during the first load below and is created only once
        // mobileViewListList has been filled.
        tkUIFields = null
        // Builds the base filter from the lookup definitions and the calling form's values. Only
        // the first result is used, and an empty result leaves mSubFilter empty, so the first load
        // is unfiltered.
        val filterQueryList = TKLookupFullFilterFunction(mContext).getFilterLookupList(mLookupList, mPassObject.internalName!!, mCommonFormValue)
        if (filterQueryList.isNotEmpty())
            mSubFilter = filterQueryList[0].aFinalQuery

        getViewListByTab(passTabId, mPassObject, false)
        // TKUiFields needs the id of the first view list, which exists only after
        // getViewListByTab. A null id becomes an empty string.
        tkUIFields = TKUiFields(activity!!, mPassObject, mainViews.findViewById<LinearLayout>(R.id.ll_dynamic_filter), "", "", mobileViewListList[0].mobileViewListID ?: "")


        setToolbar()

        createAdvanceSearchView()
        // Search reads the widgets into aSaveFilterList and combines them with the lookup's sub
        // query into a new mSubFilter. It then reloads with isSearch true, which keeps the search
        // icon visible even when nothing matches. Finally it stores the filter values under the
        // view list id with the flag true.
        mainViews.findViewById<Button>(R.id.btn_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getFormValue()
                val mSubQuery = if (filterQueryList.isNotEmpty()) filterQueryList[0].aSubquery else ""
                mSubFilter = mAdvanceFilterFunction.getFilterViewList(mobileViewListList[0], mPassObject.internalName!!, aSaveFilterList, mSubQuery)
                getViewListByTab(passTabId, mPassObject, true)
                TKHelper().toRetainFilterSearchSave(mContext, aSaveFilterList, mobileViewListList[0].mobileViewListID ?: "", true)

            }
        })


        // Clear restores the base lookup filter, or an empty one when there is none, and reloads
        // before emptying the filter widgets. It then stores the filter state under the view list
        // id with the flag false.
        mainViews.findViewById<Button>(R.id.btn_clear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mSubFilter = ""

                if (filterQueryList.isNotEmpty())
                    mSubFilter = filterQueryList[0].aFinalQuery
                getViewListByTab(passTabId, mPassObject, false)
                clearAll()
                TKHelper().toRetainFilterSearchSave(mContext, aSaveFilterList, mobileViewListList[0].mobileViewListID ?: "", false)
            }
        })


    }


    /**
     * Arguments come in two layouts. A bundle with the SCREEN key carries only the module, the
     * associated mobile form id, Pass_tab and mobile_view_tab, and gets a fresh MobileView that
     * holds just the form ids. Any other bundle is the full set written by newInstance. Both
     * layouts must also hold mLookupList, CommonForm and isFromSubGrid, which are cast without
     * null checks. When arguments is null nothing is read and the lateinit fields stay unset.
     */
    private fun getBundleValue() {

        if (arguments != null) {
            mMobileView = MobileView()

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
                aType = arguments!!.getInt("Type")
                IsMultiSelect = arguments!!.getString("multi_select")!!


                mMobileViewTab = arguments!!.getSerializable("mobile_view_tab") as MobileViewTab


                // selected_value is restored from the arguments only for Type 1. For any other
                // type it starts null until a broadcast sets it.
                if (aType != null && aType == 1) {
                    selected_value = arguments!!.getSerializable("Look_up_pass_value") as LookUpPassData
                }
            }

            mLookupList = arguments!!.getSerializable("mLookupList") as ArrayList<FiledLookUp>

            mCommonFormValue = arguments!!.getSerializable("CommonForm") as ArrayList<CommonSaveValue>

            // Read through getSerializable, which works because the bundle holds the value as a
            // Boolean object and Boolean is Serializable.
            isFromSubGrid = arguments!!.getSerializable(isFromSubGridKey) as Boolean

            taskModule()

        }
    }

    /**
     * Marks the module as having a task module when the DB lookup returns non-null. isTask then
     * enables the ModuleID task grouping in getMobileViewGroup, and aTaskCommonVal starts as an
     * empty list.
     */
    private fun taskModule() {
        if (getMDBHelper().getTaskModule("Module", mPassObject.moduleID!!) != null) {
            aTaskCommonVal = ArrayList()
            isTask=true
        }
    }


    /**
     * A back stack count of exactly 1 is treated as the root screen: it shows the drawer icon with
     * its opener and the search icon according to isFilterVisible. Any other count shows the back
     * icon and hides search. Both cases hide save, show the more icon and use the module name as
     * the title.
     */
    private fun setToolbar() {

        if (mFragmentManager.getMBackStackCount() == 1) {

            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.GONE

            if (mMobileViewTab.isFilterVisible == "1") {
                mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.VISIBLE
            } else {
                mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
            }

            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE

            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).setOnClickListener {
                (activity as TKMainActivity).openDrawer()
            }

            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
            mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text = mModuleName

        } else {
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE

            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE

            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE

            mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text = mModuleName
        }
    }

    /**
     * Reloads the list every time the fragment resumes, including right after onCreateView, so the
     * first appearance queries the database twice.
     */
    override fun onResume() {
        super.onResume()

        getViewListByTab(passTabId, mPassObject,false)

        // Unregistering first keeps each receiver registered only once. Registering again here
        // also makes each receiver take both actions now held by mIntentFilter.
        mLocalBroadcastManager?.unregisterReceiver(mBroadcastReceiver)
        mLocalBroadcastManager?.unregisterReceiver(mBroadcastReceiverForSubgrid)
        mLocalBroadcastManager?.registerReceiver(mBroadcastReceiver, mIntentFilter)
        mLocalBroadcastManager?.registerReceiver(mBroadcastReceiverForSubgrid, mIntentFilter)

        // mSearchBool turns false once a load finds no rows. After that, resumes no longer reset
        // the filter panel's visibility, so the panel stays hidden.
        if (mSearchBool) {
            searchOption(mSearchBool, true)
        }

        (activity as TKMainActivity).setDrawerEnabled(true)
    }

    /**
     * Hides the save action if the activity's menu has one; a menu without that item is left as it
     * is.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val item = menu.findItem(R.id.action_save)
        if (item != null) {
            item.isVisible = false
        }
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Sets the visibility of the filter panel rl_filter. With aBool false it is hidden, and with
     * aBool true and isDefault false it is shown. With isDefault true it follows the tab: when
     * isFilterVisible is "1", pinned "0" hides it and any other pinned value shows it. When
     * isFilterVisible is anything else, the panel is left unchanged.
     */
    fun searchOption(aBool: Boolean, isDefault: Boolean) {

        val isFilterPinned = mMobileViewTab.isFilterPinned
        val isFilterVisible = mMobileViewTab.isFilterVisible

        if (aBool) {

            if (isDefault) {

                if (isFilterVisible == "1") {

                    if (isFilterPinned == "0") {
                        mView.findViewById<RelativeLayout>(R.id.rl_filter).visibility = View.GONE

                    } else {
                        mView.findViewById<RelativeLayout>(R.id.rl_filter).visibility = View.VISIBLE
                    }
                }

            } else {
                mView.findViewById<RelativeLayout>(R.id.rl_filter).visibility = View.VISIBLE
            }

        } else {

            mView.findViewById<RelativeLayout>(R.id.rl_filter).visibility = View.GONE
        }
    }

    /**
     * Adapter callback for a tapped row: opens TkEditFormTabController with type "1" for that
     * record. The record id is read under the module internal name plus ID, so internalName
     * Account gives the key AccountID. getValue throws when the row lacks that key, and the catch
     * only logs it, so nothing opens.
     */
    override fun childList(aBusiness: HashMap<String, String>, aPos: Int) {

        try {
            val bundle = Bundle()
            bundle.putString("type", "1")

            bundle.putSerializable("pass_Module", mPassObject)
            bundle.putString("pass_id", aBusiness.getValue(mPassObject.internalName + "ID"))
            bundle.putString("Pass_tab", passTabId)

            mFragmentManager.updateContent(
                    TkEditFormTabController(),
                    "TkEditFormTabController",
                    bundle
            )
        } catch (e: Exception) {

            Log.e("error", e.toString())
        }

    }

    /**
     * Only makes sure the lazy context is initialised; it loads and changes nothing.
     */
    fun onResumeFragment() {
        getMContext()
    }

    /**
     * Central reload. It fetches the tab's view lists and uses element [0] for subgrid fields,
     * sort and order settings. It then fills the grouped list or the flat list and always rebuilds
     * the flat adapter and paging. An empty view list throws at the first [0] index and ends in
     * the catch, which prints it and leaves the screen as it was.
     */
    private fun getViewListByTab(mobileViewTabID: String?, moduleObj: Module, isSearch: Boolean) {

        try {
            val subGridViewFieldsList = ArrayList<Any>()
            val subGridViewFields: ArrayList<SubgridView>

            mobileViewListList.clear()
            subGridViewFieldsList.clear()

            mobileViewListList = getMDBHelper().getMobileViewList("MobileViewList", mobileViewTabID)

            // The subgrid field list is only logged here; it is passed on to every row query in
            // this load and to the paging loader.
            subGridViewFields = getMDBHelper().getSubGridViewFields(mobileViewListList[0])

            if (subGridViewFields.size > 0) {
                Log.e("Print", "subgrid true")
            } else {
                Log.e("Print", "subgrid false")
            }
            // Sort settings must be read before the data load, because sortASC and
            // orderbyFieldName go into the child and page queries.
            getsortbyField(mobileViewListList[0])
            getOrderbyField(mobileViewListList[0])

            if (mobileViewListList.size > 0) {

                mobileViewListGroupList = getMDBHelper().getMobileViewGroupList(mobileViewListList[0].mobileViewListID, "MobileViewListGroup")

                // A non-empty group definition list selects grouped mode; otherwise the flat list
                // is loaded.
                if (mobileViewListGroupList.size > 0) {

                    getMobileViewGroup(mobileViewListGroupList, moduleObj, isSearch, subGridViewFields)
                } else {
                    getData(moduleObj.internalName ?: "", isSearch, subGridViewFields)
                }
            }

            // Runs in grouped mode too, so the flat adapter is always rebuilt from whatever
            // dynamicList holds at this point.
            setupRecyclerView(subGridViewFields)

        } catch (e: Exception) {

            e.printStackTrace()
        }
    }

    /**
     * Builds the grouped data. It reads the group-by field of the first group definition and loads
     * that field's type and its candidate labels: lookup records, users, list values or two-option
     * texts. It then loads one map per distinct group value and, for each value, its child rows
     * with the current sort, order and filter, and files them under a display label. Labels are
     * sorted and unmatched rows are gathered under Uncategorized before the adapter is set and the
     * groups expanded.
     */
    private fun getMobileViewGroup(mobileViewListGroupList: ArrayList<MobileViewListGroup>, moduleObj: Module, isSearch: Boolean, aSubgridFieldList: ArrayList<SubgridView>) {

        strGroupFieldID = "${mobileViewListGroupList[0].groupByFieldID}"
        aFieldList = getMDBHelper().getModuleGroupByName("Field", strGroupFieldID)
        var myListValueList: ArrayList<ListValue> = ArrayList()
        // Get field details
        var field = getMDBHelper().getFieldDetails("Field", strGroupFieldID)
        var Options: FieldOption? = null


        // The later steps key every row by this name. When aFieldList is empty the name keeps its
        // previous value and the grouping block below is skipped.
        if (aFieldList.size > 0) {
            mGroupByInternalName = "${aFieldList[0].internalName}"
        }
        // Get field type
        val fieldType = getMDBHelper().getFieldTypDetails("FieldType", field.fieldTypeID!!)
        // Date and time group fields build their labels in subChildDateTime; the same kind of
        // grouping is repeated after the group rows are reloaded below.
        if (fieldType.internalName.equals("DateTime", false)) {
            subChildDateTime(field, moduleObj, aSubgridFieldList)
        } else if (fieldType.internalName.equals("Lookup", false)) {
            // lookup
            val myFiledLookUpList = getMDBHelper().getFiledLookupIDList("FieldLookup", strGroupFieldID)
            // Lookup groups take their labels from the looked-up module: the User module uses the
            // assigned-user list, and any other module uses its business id list. An empty module
            // name still goes to getBusinessIDList, and without any field lookup row the list of
            // labels stays empty.
            if (myFiledLookUpList.size > 0) {
                val mLookupMailModule = getMDBHelper().getModuleInternalName("Module", myFiledLookUpList[0].moduleID!!)
                if (mLookupMailModule.isNotEmpty()) {
                    if (mLookupMailModule.equals("User"))
                        myListValueList = getMDBHelper().getAssignedList()
                    else
                        myListValueList = getMDBHelper().getBusinessIDList(mLookupMailModule)
                } else {
                    myListValueList = getMDBHelper().getBusinessIDList(mLookupMailModule)
                }

            }
        } else if (fieldType.internalName.equals("TwoOptions", false)) {
            // Two-option fields give their two display texts, value1 and value2, which label the
            // groups below.
            Options = getMDBHelper().getFieldOptions("FieldOption", strGroupFieldID)

        } else {
            // Other field types read the field's list values, which give the id and text pairs
            // matched against group values below.
            val sFieldlistID = getMDBHelper().getFieldListID("FieldList", strGroupFieldID)
            myListValueList = getMDBHelper().getListValue("ListValue", sFieldlistID)
        }

        if (aFieldList.size > 0) {
            mGroupByInternalName = "${aFieldList[0].internalName}"
            dynamicGroupList.clear()
            dynamicSubList.clear()
            // Distinct group values under the current filter; each map yields one group.
            dynamicGroupList.addAll(getMDBHelper().getModuleDetails(moduleObj.internalName
                    ?: "", mGroupByInternalName, mSubFilter))
            if (fieldType.internalName.equals("DateTime", false)) {
                // field sub type
                val fieldSubType = getMDBHelper().getFieldSubTypDetails("FieldSubType", field.fieldSubTypeID!!, field.fieldTypeID!!)
                // Loop for group parent
                for (i in dynamicGroupList.indices) {
                    // Child rows for one group: records whose group field equals this value,
                    // sorted by sortASC and orderbyFieldName, filtered by mSubFilter and copied
                    // into LinkedHashMaps.
                    var mSubChild = getMDBHelper().getModuleSubGroupDetails(moduleObj.internalName
                            ?: "", mGroupByInternalName, dynamicGroupList[i][mGroupByInternalName]!!, sortASC, orderbyFieldName, mSubFilter, aSubgridFieldList = aSubgridFieldList).mapTo(ArrayList()) { LinkedHashMap(it) }
                    val aSubListArray = SubListArray()
                    aSubListArray.isCheck = arrayListOf()
                    aSubListArray.subChild = arrayListOf()
                    // Each group gets its own list; the adapter shows element [0] of a group's list.
                    mGlobalSubchild = ArrayList()
                    // The raw value is reformatted into the label. DateOnly parses yyyy-MM-dd,
                    // TimeOnly parses HH:mm and DateTime parses the full timestamp pattern. The
                    // output uses the field's fieldFormat when set, else a default pattern. Two
                    // raw values that give the same label share one key, and the later group
                    // replaces the earlier.
                    var datestring = dynamicGroupList[i][mGroupByInternalName]
                    when (fieldSubType.internalName) {
                        "DateOnly" ->
                        {
                            datestring = if (aFieldList[0].fieldFormat.isNullOrEmpty()) {
                                TKHelper().convertDateTime("$datestring", "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss.SSS")
                            } else {
                                TKHelper().convertDateTime("$datestring", "yyyy-MM-dd", field.fieldFormat)
                            }
                            aSubListArray.isCheck?.add(false)
                            aSubListArray.subChild!!.addAll(mSubChild)
                            mGlobalSubchild.add(aSubListArray)
                            dynamicSubList.put(datestring, mGlobalSubchild)
                        }
                        "TimeOnly" -> {
                            datestring = if (aFieldList[0].fieldFormat.isNullOrEmpty()) {
                                TKHelper().convertDateTime("$datestring", "HH:mm", "HH:mm")
                            } else {
                                TKHelper().convertDateTime("$datestring", "HH:mm", field.fieldFormat)
                            }
                            aSubListArray.isCheck?.add(false)
                            aSubListArray.subChild!!.addAll(mSubChild)
                            mGlobalSubchild.add(aSubListArray)
                            dynamicSubList.put(datestring, mGlobalSubchild)
                        }
                        "DateTime" -> {
                            datestring = if (aFieldList[0].fieldFormat.isNullOrEmpty())
                                TKHelper().convertDateTime("$datestring", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS")
                            else
                                TKHelper().convertDateTime("$datestring", "yyyy-MM-dd HH:mm:ss.SSS", field.fieldFormat)
                            aSubListArray.isCheck?.add(false)
                            aSubListArray.subChild!!.addAll(mSubChild)
                            mGlobalSubchild.add(aSubListArray)
                            dynamicSubList.put(datestring, mGlobalSubchild)
                        }
                    }
                }

            } else if (fieldType.internalName.equals("TwoOptions", false)) {
                for (i in dynamicGroupList.indices) {
                    val mSubChild = getMDBHelper().getModuleSubGroupDetails(moduleObj.internalName
                            ?: "", mGroupByInternalName, dynamicGroupList[i][mGroupByInternalName]!!, sortASC, orderbyFieldName, mSubFilter, aSubgridFieldList = aSubgridFieldList).mapTo(ArrayList()) { LinkedHashMap(it) }
                    val aSubListArray = SubListArray()
                    aSubListArray.isCheck = arrayListOf()
                    aSubListArray.subChild = arrayListOf()
                    // Each group gets its own list; the adapter shows element [0] of a group's list.
                    mGlobalSubchild = ArrayList()
                    // "1" or "true" in any case files the group under the first option text; every
                    // other value, null included, goes under value2. Several raw values can map to
                    // one label, and each later put replaces the earlier group. With Options null
                    // both labels become the text null.
                    if (dynamicGroupList[i][mGroupByInternalName] == "1" || dynamicGroupList[i][mGroupByInternalName].equals("true", ignoreCase = true)) {
                        aSubListArray.isCheck?.add(false)
                        aSubListArray.subChild!!.addAll(mSubChild)
                        mGlobalSubchild.add(aSubListArray)
                        dynamicSubList.put("${Options?.value1}", mGlobalSubchild)
                    } else {
                        aSubListArray.isCheck?.add(false)
                        aSubListArray.subChild!!.addAll(mSubChild)
                        mGlobalSubchild.add(aSubListArray)
                        dynamicSubList.put("${Options?.value2}", mGlobalSubchild)
                    }
                }
            } else {
                // General branch for lookup, list and text fields. The Uncategorized pool starts
                // empty here.
                aUnCAtArray.clear()
                // Loop for group parent
                if (isTask && mGroupByInternalName == "ModuleID") {
                    // Task grouping by ModuleID makes one group per task-list module entry instead
                    // of one per distinct value. The entry's list value id is uppercased before
                    // the child query. An entry with child rows is filed under its own text, and a
                    // matching id in myListValueList then files the rows under that list value's
                    // text as well.
                    val taskListModule = getMDBHelper().getTaskListModule("Module", moduleObj.moduleID!!)
                    for (item in taskListModule.indices) {
                        val aUnCAtSubArray = ArrayList<LinkedHashMap<String, String>>()
                        // Uppercasing uses the default locale, so the id passed to the child query
                        // depends on the device locale as well as the stored value.
                        val myOptionsListID = taskListModule[item].listValueID!!.uppercase(java.util.Locale.getDefault())
                        val modSubChild = getMDBHelper().getModuleSubGroupDetails(moduleObj.internalName
                                ?: "", mGroupByInternalName, myOptionsListID, sortASC, orderbyFieldName, mSubFilter, aSubgridFieldList = aSubgridFieldList).mapTo(ArrayList()) { LinkedHashMap(it) }
                        aUnCAtSubArray.addAll(modSubChild)
                        val UnCAtArray = ArrayList<SubListArray>()
                        val aSubListArray = SubListArray()
                        aSubListArray.isCheck = arrayListOf()
                        aSubListArray.subChild = arrayListOf()
                        if (aUnCAtSubArray.size > 0) {
                            UnCAtArray.clear()
                            aSubListArray.isCheck!!.clear()
                            for (i in aUnCAtSubArray.indices) {
                                aSubListArray.isCheck?.add(false)
                            }
                            aSubListArray.subChild!!.addAll(aUnCAtSubArray)
                            UnCAtArray.add(aSubListArray)
                            dynamicSubList.put(taskListModule[item].textField!!, UnCAtArray)
                        }
                        // Without any list values, the uppercased id itself becomes the label,
                        // even when the entry has no child rows.
                        if (myListValueList.size > 0) {
                            for (list in myListValueList.indices) {
                                if (myOptionsListID.equals(myListValueList[list].listValueID, ignoreCase = true)) {

                                    UnCAtArray.clear()
                                    aSubListArray.isCheck!!.clear()
                                    for (i in modSubChild.indices)
                                        aSubListArray.isCheck?.add(false)
                                    aSubListArray.subChild!!.addAll(modSubChild)
                                    UnCAtArray.add(aSubListArray)
                                    dynamicSubList.put(myListValueList[list].textField!!, UnCAtArray)
                                }
                            }
                        } else {
                            UnCAtArray.clear()
                            aSubListArray.isCheck!!.clear()
                            for (i in modSubChild.indices)
                                aSubListArray.isCheck?.add(false)
                            aSubListArray.subChild!!.addAll(modSubChild)
                            UnCAtArray.add(aSubListArray)
                            dynamicSubList.put(myOptionsListID, UnCAtArray)
                        }
                    }
                } else {
                    // For each group value, the loop first decides whether its rows also join
                    // Uncategorized and then files them under a label.
                    for (i in dynamicGroupList.indices) {
                        val mSubChild = getMDBHelper().getModuleSubGroupDetails(moduleObj.internalName
                                ?: "", mGroupByInternalName, dynamicGroupList[i][mGroupByInternalName]!!, sortASC, orderbyFieldName, mSubFilter, aSubgridFieldList = aSubgridFieldList).mapTo(ArrayList()) { LinkedHashMap(it) }
                        val UnCAtArray = ArrayList<SubListArray>()
                        val aSubListArray = SubListArray()
                        aSubListArray.isCheck = arrayListOf()
                        aSubListArray.subChild = arrayListOf()
                        // Rows whose group value is the fixed id compared here, is null or empty,
                        // or has no matching list value join aUnCAtArray. Lookup and FixedList
                        // values match on listValueID; other types match on text, and only when
                        // list values exist.
                        if (dynamicGroupList[i][mGroupByInternalName] != "00000000-0000-0000-0000-000000000000") {
                            if (dynamicGroupList[i][mGroupByInternalName].isNullOrEmpty()) {
                                aUnCAtArray.addAll(mSubChild)
                            } else if (fieldType.internalName.equals("Lookup") || fieldType.internalName.equals("FixedList")) {
                                val listCheckID = myListValueList.filter { applicableItems -> applicableItems.listValueID.equals(dynamicGroupList[i][mGroupByInternalName], ignoreCase = true) }
                                // records without a matching list value go to "Uncategorized"
                                if (listCheckID.isEmpty())
                                    aUnCAtArray.addAll(mSubChild)
                            } else {
                                if (myListValueList.size > 0) {
                                    val listCheckID = myListValueList.filter { applicableItems -> applicableItems.textField.equals(dynamicGroupList[i][mGroupByInternalName], ignoreCase = true) }
                                    if (listCheckID.isEmpty())
                                        aUnCAtArray.addAll(mSubChild)
                                }
                            }
                        } else {
                            aUnCAtArray.addAll(mSubChild)
                        }
                        // RecordID grouping never creates labelled groups, so its rows appear only
                        // if they were pooled into Uncategorized above.
                        if (mGroupByInternalName != "RecordID") {
                            if (myListValueList.size > 0)
                                for (list in myListValueList.indices) {
                                    // SingleLine groups match on the list value text, ignoring
                                    // case, and take the list's spelling: a group value "open"
                                    // against the list text "Open" is filed under "Open".
                                    if (fieldType.internalName.equals("SingleLine")) {
                                        if (dynamicGroupList[i][mGroupByInternalName].equals(myListValueList[list].textField, ignoreCase = true)) {
                                            UnCAtArray.clear()
                                            aSubListArray.isCheck!!.clear()
                                            for (i in mSubChild.indices)
                                                aSubListArray.isCheck?.add(false)
                                            aSubListArray.subChild!!.addAll(mSubChild)
                                            UnCAtArray.add(aSubListArray)
                                            dynamicSubList.put(myListValueList[list].textField!!, UnCAtArray)
                                        }
                                    } else {
                                        // This ID comparison ignores case, like the match used
                                        // for Uncategorized above.
                                        if (dynamicGroupList[i][mGroupByInternalName].equals(myListValueList[list].listValueID, ignoreCase = true)) {
                                            UnCAtArray.clear()
                                            aSubListArray.isCheck!!.clear()
                                            for (i in mSubChild.indices)
                                                aSubListArray.isCheck?.add(false)
                                            aSubListArray.subChild!!.addAll(mSubChild)
                                            UnCAtArray.add(aSubListArray)
                                            dynamicSubList.put(myListValueList[list].textField!!, UnCAtArray)
                                        }
                                    }
                                }
                            else {
                                // Without any list values, the raw group value becomes the label.
                                UnCAtArray.clear()
                                aSubListArray.isCheck!!.clear()
                                for (i in mSubChild.indices)
                                    aSubListArray.isCheck?.add(false)
                                aSubListArray.subChild!!.addAll(mSubChild)
                                UnCAtArray.add(aSubListArray)
                                dynamicSubList.put(dynamicGroupList[i][mGroupByInternalName]!!, UnCAtArray)
                            }
                        }
                    }
                }
            }
        }
        // TreeMap orders labels by String natural order, which is case-sensitive: Zed, Alpha and
        // beta become Alpha, Zed, beta. Copying back into the LinkedHashMap keeps that order for
        // the adapter.
        val tree = TreeMap<String, ArrayList<SubListArray>>(dynamicSubList)
        dynamicSubList.clear()
        dynamicSubList.putAll(LinkedHashMap<String, ArrayList<SubListArray>>(tree))

        // Uncategorized is added after sorting, so it is always the last group. It is added only
        // when at least one row was pooled, and each pooled row starts with an unchecked flag.
        val UnCAtArray = ArrayList<SubListArray>()
        val aSubListArray = SubListArray()
        aSubListArray.isCheck = arrayListOf()
        aSubListArray.subChild = arrayListOf()
        for (i in aUnCAtArray.indices) {
            aSubListArray.isCheck?.add(false)
        }
        aSubListArray.subChild!!.addAll(aUnCAtArray)
        UnCAtArray.add(aSubListArray)
        if (aUnCAtArray.size > 0)
            dynamicSubList.put("Uncategorized", UnCAtArray)

        // The adapter must exist before setGroupCollapse asks it for the group count.
        setDynamicListAdapter(isSearch)
        setGroupCollapse(mobileViewListGroupList)
    }


    /**
     * Builds date-labelled groups from the current dynamicGroupList. Each group value is
     * reformatted according to the field's subtype, DateTime, DateOnly or TimeOnly, and its child
     * rows are filed under that label in their own list. A subtype outside these three adds no
     * group.
     */
    private fun subChildDateTime(aFiledType: Field, moduleObj: Module, aSubgridFieldList: ArrayList<SubgridView>) {
        val subtype = getMDBHelper().getFieldSubTypDetails("FieldSubType",aFiledType.fieldSubTypeID!!,aFiledType.fieldTypeID!!)
        for (i in dynamicGroupList.indices) {
            val subChilds = getMDBHelper().getModuleSubGroupDetails(moduleObj.internalName
                    ?: "", mGroupByInternalName, dynamicGroupList[i][mGroupByInternalName]!!, sortASC, orderbyFieldName, mSubFilter, aSubgridFieldList = aSubgridFieldList).mapTo(ArrayList()) { LinkedHashMap(it) }
            val aListArray = SubListArray()
            aListArray.isCheck = ArrayList()
            aListArray.subChild = ArrayList()
            // Each group gets its own list; the adapter shows element [0] of a group's list.
            mGlobalSubchild = ArrayList()

            val  key12 = dynamicGroupList[i][mGroupByInternalName]
            when(subtype.internalName){
                "DateTime"->{
                    val newkey = if (aFieldList[0].fieldFormat.isNullOrEmpty()){
                        TKHelper().convertDateTime(key12.toString(), "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS")
                    }else{
                        TKHelper().convertDateTime(key12.toString(), "yyyy-MM-dd HH:mm:ss.SSS", aFiledType.fieldFormat)
                    }
                    aListArray.isCheck?.add(false)
                    aListArray.subChild!!.addAll(subChilds)
                    mGlobalSubchild.add(aListArray)
                    dynamicSubList[newkey] = mGlobalSubchild
                }
                "DateOnly"->{
                    val newkey = if (aFieldList[0].fieldFormat.isNullOrEmpty()){
                        TKHelper().convertDateTime(key12.toString(), "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss.SSS")
                    }else{
                        TKHelper().convertDateTime(key12.toString(), "yyyy-MM-dd", aFiledType.fieldFormat)
                    }

                    aListArray.isCheck?.add(false)
                    aListArray.subChild!!.addAll(subChilds)
                    mGlobalSubchild.add(aListArray)
                    dynamicSubList[newkey] = mGlobalSubchild
                }

                "TimeOnly"->{
                    val newkey = if (aFieldList[0].fieldFormat.isNullOrEmpty()){
                        TKHelper().convertDateTime(key12.toString(), "HH:mm", "HH:mm")
                    }else{
                        TKHelper().convertDateTime(key12.toString(), "HH:mm", aFiledType.fieldFormat)
                    }

                    aListArray.isCheck?.add(false)
                    aListArray.subChild!!.addAll(subChilds)
                    mGlobalSubchild.add(aListArray)
                    dynamicSubList[newkey] = mGlobalSubchild
                }
            }
        }
    }


    /**
     * Except for one fixed user type, the groups first pass through
     * checkHiddenDataFromLookupGroup, and the map it returns replaces dynamicSubList. A new
     * TKLookupExpandListAdapter is built on every call with the current selection, multi-select
     * flag and subgrid link. Grouped mode hides the flat list.
     */
    private fun setDynamicListAdapter(isSearch: Boolean) {
        if (!TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002", true)) {

            dynamicSubList =
                    mFilterFunction.checkHiddenDataFromLookupGroup(
                            mMobileView.associatedMobileFormID,
                            dynamicSubList,
                            mPassObject.internalName + "ID",
                            mFilterFunction,
                            mPassObject.internalName!!, mActionBuilder)
        }

        mAdapterGroupItemExpand =
                TKLookupExpandListAdapter(activity!!,
                        mPassObject,
                        dynamicGroupList,
                        dynamicSubList,
                        this,
                        mobileViewListList[0].mobileViewListID, mMobileView, passTabId, orderbyFieldName, mobileViewListList[0], sortaDisplayType, sortField, mobileViewListGroupList[0].isShowCount?.equals("1")!!, sortDisplayFieldName, this, aField, selected_value, IsMultiSelect, isFromSubGrid, subGridLookUpLocalData)
        mBusinessList?.visibility = View.VISIBLE
        mContactList?.visibility = View.GONE
        // Setting the adapter to the listView
        mBusinessList?.setAdapter(mAdapterGroupItemExpand)




        // With no group rows, the empty message is shown, the filter panel is hidden and
        // mSearchBool turns false. The tab controller's search icon stays visible only when this
        // load came from a search.
        if (dynamicGroupList.isNullOrEmpty()) {
            mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.text = TKHelper().showText(mPassObject.moduleName!!)
            mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.visibility = View.VISIBLE
            if (isSearch) {
                TKDynamicLookupTabController.mViews.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.VISIBLE
            } else {
                TKDynamicLookupTabController.mViews.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
            }
            mView.findViewById<RelativeLayout>(R.id.rl_filter)!!.visibility = View.GONE
            mSearchBool = false
        } else {
            mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.text = TKHelper().showText(mPassObject.moduleName!!)
            mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.visibility = View.GONE
        }
    }

    /**
     * isCollapsed "0" expands every group. Any other value leaves the groups as the
     * ExpandableListView starts them, collapsed. This needs the adapter from setDynamicListAdapter
     * and at least one group definition.
     */
    private fun setGroupCollapse(mobileViewListGroupList: ArrayList<MobileViewListGroup>) {
        if (mobileViewListGroupList[0].isCollapsed?.equals("0")!!) {
            var i = 0
            val mGroupCount = mAdapterGroupItemExpand!!.groupCount
            while (i < mGroupCount) {
                mBusinessList?.expandGroup(i)
                i++
            }
        }
    }

    /**
     * Sort settings come from the first MobileViewListField of the first view list: its field id
     * becomes sortField and the list's sortByAsc becomes sortASC. Unless the id is the fixed one
     * compared here, the field's internal name fills sortDisplayFieldName. With no list fields,
     * the previous values remain.
     */
    private fun getsortbyField(mobileViewList: MobileViewList) {
        val mFieldList = getMDBHelper().getMobileViewListField("MobileViewListField", mobileViewListList[0].mobileViewListID!!)
        if (mFieldList.size > 0) {
            sortField = mFieldList[0].fieldID.toString()
            sortASC = mobileViewListList[0].sortByAsc.toString()
            if (sortField != "00000000-0000-0000-0000-000000000000") {
                sortaDisplayType = getMDBHelper().getFieldDetails("Field", sortField)
                sortDisplayFieldName = sortaDisplayType?.internalName ?: ""
            }
        }
    }

    /**
     * Resets orderbyFiledType to an empty Field and loads the order field unless sortByFieldID is
     * the fixed id compared here. orderbyFieldName changes only when the loaded field has an
     * internal name; otherwise it keeps the value from an earlier load.
     */
    private fun getOrderbyField(mobileViewList: MobileViewList) {
        orderbyFiledType = Field()
        if (mobileViewList.sortByFieldID != "00000000-0000-0000-0000-000000000000") {
            orderbyFiledType = getMDBHelper().getFieldDetails("Field", mobileViewList.sortByFieldID.toString())
            if (orderbyFiledType?.internalName != null) {
                orderbyFieldName = orderbyFiledType?.internalName ?: ""
            }
        }
    }

    /**
     * Flat mode: resets paging, then loads the total count and the first page of 20 rows. Rows
     * come either for one related record, when mPassScreen and mPassID are both set, or for the
     * whole module ordered by the order field. Visibility is decided on the rows before
     * hidden-data filtering. mSimpleListAdapter?.update does nothing before setupRecyclerView has
     * created the adapter.
     */
    private fun getData(aModuleName: String, isSearch: Boolean,aSubgridFieldList : ArrayList<SubgridView>) {
        /// DB Helper call
        offSet = 0
        try {
            if (mPassScreen.isNotEmpty() && mPassID.isNotEmpty()) {
                dynamicList.clear()
                aSimpleListTotalCount = mDBHelper.getCurrentDbValueCount(aModuleName, mPassScreen, mPassID, mSubFilter,false,aSubgridFieldList)
                dynamicList.addAll(mDBHelper.getCurrentDbValue(aModuleName, mPassScreen, mPassID, mSubFilter, "20", offSet.toString(), sortASC, false, false, false, null, null,aSubgridFieldList))
            } else {
                dynamicList.clear()
                aSimpleListTotalCount = mDBHelper.getDbValueCount(aModuleName, "", "", mSubFilter, ArrayList())
                dynamicList.addAll(mDBHelper.getDbValue(aModuleName,  mSubFilter, "20", offSet.toString(), sortASC, orderbyFieldName, false,aSubgridFieldList))
            }

            mContactSearch = "1"

            // mContactList is shown only when the unfiltered page has rows. Otherwise the empty
            // message replaces both lists, the filter panel is hidden and mSearchBool turns false.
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
                if (isSearch) {
                    TKDynamicLookupTabController.mViews.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.VISIBLE
                }else {
                    TKDynamicLookupTabController.mViews.findViewById<ImageView>(R.id.common_nav_search_img).visibility =  View.GONE
                }

                mView.findViewById<RelativeLayout>(R.id.rl_filter)!!.visibility =  View.GONE
                mSearchBool = false
            }

            // Except for one fixed user type, rows pass through checkHiddenData, and dynamicList
            // is replaced by its result. That result is the list the adapter is given.
            if (!TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", true)) {
                // hidden field edit

                dynamicList = mFilterFunction.checkHiddenData(mMobileView.associatedMobileFormID, dynamicList, mPassObject.internalName + "ID", mFilterFunction, mPassObject.internalName!!, mActionBuilder)

            }
            mSimpleListAdapter?.update(dynamicList)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setupRecyclerView(aSubgridFieldList : ArrayList<SubgridView>) {

        val layoutManager = LinearLayoutManager(mContext)
        mContactList?.layoutManager = layoutManager
        mContactList?.setHasFixedSize(true)

        // action builder for view

        mActionbuilderID = mDBHelper!!.checkActionBuilder("TriggerBuilder", mobileViewListList.get(0).mobileViewTabID ?: "", mMobileView.mobileViewID ?: "")
        // Highlighting needs both a trigger builder for this tab and view and a filter attached to
        // it. GetActionColorView sets the shared colour, and CheckFilterCondtion_View flags the
        // rows before the adapter is built from them.
        if (mActionbuilderID != "") {
            mFilterID = mDBHelper!!.checkFilterbyIDOnely("Filter", mActionbuilderID) ?: ""
        }
        if (mFilterID != "") {
            GetActionColorView()
            CheckFilterCondtion_View()
        }
        // adapter for list
        mSimpleListAdapter = TKLookupSimpleListAdapter(activity!!, dynamicList, mPassObject, this, mPassObject.internalName!!, mobileViewListList.get(0).mobileViewListID, mMobileView, passTabId, orderbyFieldName, mobileViewListList.get(0), sortaDisplayType, sortField, aFieldList, sortDisplayFieldName, this@TKDynamicLookupList, aField, selected_value, IsMultiSelect, isFromSubGrid, subGridLookUpLocalData)
        mContactList?.adapter = mSimpleListAdapter
        // offset is the number of whole 20-row pages in the total count: 45 rows give 2, and 40
        // rows also give 2. The scroll listener loads more only while its page number is at most
        // this value.
        var offset = 0
        val count = aSimpleListTotalCount
        if (count > 0) {
            offset = count / Integer.parseInt("20")

            Log.e("offsetPage", offset.toString())
            Log.e("offCount", aSimpleListTotalCount.toString())
        } else {
            offset = 0
        }
        // Removing the previous listener keeps a single listener per list across reloads; an
        // earlier listener would otherwise keep firing with its own page cap.
        if (::myEndlessScrollListener.isInitialized) {
            mContactList?.removeOnScrollListener(myEndlessScrollListener)
        }
        // The listener keeps this load's page cap and subgrid field list until the next reload
        // replaces it.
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

    /**
     * Loads the next 20-row page from the same source, with the same filter and sort as getData,
     * after first advancing offSet by one. The size check below uses the unfiltered page, so a
     * page whose rows are all hidden still counts as data and appends nothing.
     */
    fun loadNextDataFromApi(aSubgridFieldList : ArrayList<SubgridView>) {
        offSet += NO_OF_PAGE_LOAD_OFFSET
        val aList = ArrayList<HashMap<String, String>>()
        if (mPassScreen.isNotEmpty() && mPassID.isNotEmpty()) {
            aList.addAll(mDBHelper.getCurrentDbValue(mPassObject.internalName ?: "", mPassScreen, mPassID, mSubFilter, "20", offSet.toString(), sortASC, false, false, false, null, null,aSubgridFieldList))
        } else {
            aList.addAll(mDBHelper.getDbValue(mPassObject.internalName ?: "", mSubFilter, "20", offSet.toString(), sortASC, orderbyFieldName, false, aSubgridFieldList))
        }
        val aPage = if (!TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", true))
            mFilterFunction.checkHiddenData(mMobileView.associatedMobileFormID, aList, mPassObject.internalName + "ID", mFilterFunction, mPassObject.internalName!!, mActionBuilder)
        else aList

        // An empty page hides the progress bar; non-empty rows are appended to dynamicList and the
        // adapter is told about the inserted range.
        if (aList.size > 0) {
            dynamicList.addAll(aPage)
            mSimpleListAdapter?.notifyItemRangeInserted(dynamicList.size - aPage.size, aPage.size)
        } else {
            mSimpleListAdapter!!.setProgressBarVisibility(false)
        }
    }

    /**
     * Driven by the adapters: true shows the no-data message with the module text and hides the
     * flat list. false hides the message and shows whichever list has items, the grouped one when
     * it has groups and the flat one when it has rows.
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

    /**
     * Both receivers stop while the fragment is paused; onResume registers them again.
     */
    override fun onPause() {
        super.onPause()
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager!!.unregisterReceiver(mBroadcastReceiver)
        }
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager!!.unregisterReceiver(mBroadcastReceiverForSubgrid)
        }
    }

    // Builds the advanced search filter views
    fun createAdvanceSearchView() {
     // Search fields come from the first view list. aSaveFilterList is cleared first so that its
     // entries match the rows created below. All rows go into one inflated container whose form
     // header is hidden, and that container is added to ll_dynamic_filter only when fields exist;
     // otherwise the no-search message is shown instead.
     val   mDb = getMDBHelper()

        val assignToMobileViewListID = mobileViewListList.get(0).mobileViewListID!!
        val advancedSearchListField = mDb.getAdvancedSearchListField("MobileViewListField", assignToMobileViewListID)
        aSaveFilterList.clear()
        val inflater =
            activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val mView_sub = inflater.inflate(R.layout.inflate_add_form_next_view, null)

        val parent_form_layout = mView_sub.findViewById<RelativeLayout>(R.id.form_parent_section_layout)
        parent_form_layout.visibility = View.GONE

        val parent_layout = mView_sub.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
        if (advancedSearchListField.isNullOrEmpty()) {
            mView.findViewById<RelativeLayout>(R.id.advance_search_layout).visibility = View.GONE
            mView.findViewById<LinearLayout>(R.id.no_search_layout).visibility = View.VISIBLE

        } else {
            mView.findViewById<RelativeLayout>(R.id.advance_search_layout).visibility = View.VISIBLE
            mView.findViewById<LinearLayout>(R.id.no_search_layout).visibility = View.GONE

            for (data_i in advancedSearchListField.indices) {
                createDynamicFilterView(advancedSearchListField.get(data_i).fieldID, parent_layout)
            }
            mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter).addView(mView_sub, layoutParams)
        }

    }

    /**
     * Builds one filter row per field. The field and its subtype are loaded without the active
     * check, an entry is appended to aSaveFilterList, and the subtype name decides which widget in
     * the inflated row TKUiFields sets up. Subtypes not listed keep the layout's default
     * visibility. Any exception is printed and the row is skipped; if it happens after the entry
     * was added, aSaveFilterList keeps an entry that has no row.
     */
    private fun createDynamicFilterView(fieldID: String?, parentLayout: LinearLayout) {

        try {

            val aSaveValue = CommonSaveValue()
            val mDb = getMDBHelper()

            val aField = mDb.getFieldDetailsIsActiveNotChecked("Field", fieldID!!)

            val mDb1 = getMDBHelper()
            val aFieldSubType = mDb1.getFieldSubTypDetails("FieldSubType", aField.fieldSubTypeID!!, aField.fieldTypeID!!)

            val inflater =
                activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val mView_form_view = inflater.inflate(R.layout.inflate_add_filter_form_view, null)

            val mAddEditText = mView_form_view.findViewById<TextInputEditText>(R.id.form_add_EDT)
            val mAddTextInputLayout = mView_form_view.findViewById<TextInputLayout>(R.id.form_add_TL)
            val mAddMultiTextInputLayout = mView_form_view.findViewById<TextInputLayout>(R.id.form_add_mul_TL)
            val mAddMultiEditText =
                mView_form_view.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)

            //Type spinner/////////
            val typeLayout = mView_form_view.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
            val type_editText = mView_form_view.findViewById<TextInputEditText>(R.id.form_spinner_EDT)

            // type radio group
            val typeRadioGroup = mView_form_view.findViewById<RadioGroup>(R.id.form_radio_group)
            val rghParent_layout =
                mView_form_view.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
            val rghType_editText = mView_form_view.findViewById<TextView>(R.id.form_RadioGroup_text)

            //SwitchCompat
            val switchCompat = mView_form_view.findViewById<SwitchCompat>(R.id.form_switch)
            val switchCompatParent =
                mView_form_view.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)

            // check box
            val chkParent_layout = mView_form_view.findViewById<LinearLayout>(R.id.form_checkbox_layout)
            val chkType_editText = mView_form_view.findViewById<TextView>(R.id.form_checkbox_text)
            val checkBox = mView_form_view.findViewById<AppCompatCheckBox>(R.id.form_checkbox)

            aSaveValue.internalName = aField.internalName
            aSaveValue.fieldType = aFieldSubType.internalName
            aSaveValue.fieldID = aField.fieldID
            aSaveValue.fieldName = aField.fieldName
            aSaveFilterList.add(aSaveValue)

            // Lookup, fixed-list and date or time subtypes share the spinner text field and
            // lookupCreation with mode "A". Numeric and single-line text subtypes use the plain
            // edit text, multi-line subtypes the multi-line one, and each two-option subtype gets
            // its own widget.
            when (aFieldSubType.internalName) {

                "LookupFull" ,"LookupLite" -> {
                    typeLayout.visibility = View.VISIBLE
                    mAddMultiTextInputLayout.visibility = View.GONE
                    mAddTextInputLayout.visibility = View.GONE
                    checkBox.visibility = View.GONE
                    rghParent_layout.visibility = View.GONE
                    tkUIFields?.lookupCreation(aField, aFieldSubType, typeLayout, type_editText, mFragmentManager,"A")
                }
                "Mobile","DefaultInt","Website"
                ,"SmallMoney","Decimal","SmallInt"
                ,"Fax","Email","Phone"
                ,"TinyInt","BigMoney","Percentage"
                ,"BigInt","SingleFreeText" -> {
                    typeLayout.visibility = View.GONE
                    rghParent_layout.visibility = View.GONE
                    mAddTextInputLayout.visibility = View.VISIBLE
                    tkUIFields?.editTextCreation(aField, aFieldSubType, mAddEditText,mAddTextInputLayout,"1")

                }
                "MultiHTMLText","MultiFreeText" -> {

                    mAddMultiTextInputLayout.visibility = View.VISIBLE
                    mAddTextInputLayout.visibility = View.GONE
                    rghParent_layout.visibility = View.GONE
                    tkUIFields?.multiLineTextCreation(aField, aFieldSubType, mAddMultiEditText,mAddMultiTextInputLayout)

                }
                "TimeOnly" ,"FixedList", "DateOnly","DateTime" -> {
                    typeLayout.visibility = View.VISIBLE
                    mAddMultiTextInputLayout.visibility = View.GONE
                    mAddTextInputLayout.visibility = View.GONE
                    checkBox.visibility = View.GONE
                    rghParent_layout.visibility = View.GONE
                    tkUIFields?.lookupCreation(aField, aFieldSubType, typeLayout, type_editText, mFragmentManager,"A")

                }
                "ToggleSwitch","Checkbox","Radiobutton","DropdownList" -> {
                    mAddMultiTextInputLayout.visibility = View.GONE
                    mAddTextInputLayout.visibility = View.GONE
                    typeLayout.visibility = View.GONE

                    if (aFieldSubType.internalName == "Radiobutton") {
                        tkUIFields?.twoOptionRadioButton(aField, aFieldSubType, rghParent_layout, rghType_editText, typeRadioGroup, aField.defaultValue)
                    } else if (aFieldSubType.internalName == "Checkbox") {
                        tkUIFields?.twoOptionCheckBox(aField, aFieldSubType, chkParent_layout, chkType_editText, checkBox, aField.defaultValue)
                    } else if (aFieldSubType.internalName == "ToggleSwitch") {
                        tkUIFields?.twoOptionSwitch(
                            aField,
                            aFieldSubType,
                            switchCompatParent,
                            switchCompat,
                            aField.defaultValue
                        )
                    } else if (aFieldSubType.internalName == "DropdownList") {
                        tkUIFields?.twoOptionDropDown(aField, aFieldSubType, typeLayout, type_editText, aField.defaultValue)
                    }
                }
            }

            parentLayout.addView(mView_form_view, layoutParams)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Hides the keyboard, then resets every filter row inside each child of ll_dynamic_filter
     * through setSingleFormValue. aAddFormValueList is only passed along, and the values already
     * stored in aSaveFilterList are left as they are.
     */
    fun clearAll() {


        var tkHelper = TKHelper()
        tkHelper.hideKeyboard(activity!!)

        val size = mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter).childCount

        val aAddFormValueList = ArrayList<AddFormValue>()

        for (data_i in 0..size - 1) {
            val child = mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter)?.getChildAt(data_i)
            setSingleFormValue(child!!, aAddFormValueList, data_i)

        }

    }

    /**
     * Hides the keyboard, reads one AddFormValue per filter row from each child of
     * ll_dynamic_filter, and copies the values into aSaveFilterList.
     */
    private fun getFormValue() {

        var tkHelper = TKHelper()
        tkHelper.hideKeyboard(activity!!)
        val cout = mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter).childCount
        val aAddFormValueList = ArrayList<AddFormValue>()

        for (data_i in 0..cout - 1) {
            val child = mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter)?.getChildAt(data_i)
            getSingleFormValue(child!!, aAddFormValueList, data_i)
        }


        // Values are copied by internalName, so every aSaveFilterList entry with that name gets
        // the value, and when two rows share a name the later row wins. Example: a row with
        // internalName Status and value Open sets value Open on the Status entry.
        for (savedata_i in aAddFormValueList.indices) { // Save single value
            for (mainData_i in aSaveFilterList.indices) { // Old Save
                if (aAddFormValueList.get(savedata_i).internalName == aSaveFilterList.get(mainData_i).internalName) {
                    aSaveFilterList.get(mainData_i).value = aAddFormValueList.get(savedata_i).value
                }
            }
        }
    }

  /**
   * Each row inside the container's dynamic_parent_layout yields one AddFormValue. All six
   * TKUiFields getters are called on it in a fixed order, ending with the checkbox getter. With
   * tkUIFields null, the entries are still added but stay unfilled.
   */
  private fun getSingleFormValue(aRootView: View, aFormValue: ArrayList<AddFormValue>, aChild: Int) {
    val mRootLayout = aRootView.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
    mRootLayout.apply {
      for (index: Int in 0 until this.childCount) {
        this.getChildAt(index)!!.apply {
          val mEt = this.findViewById<TextInputEditText>(R.id.form_add_EDT)
          val mMulEt = this.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
          val mInputLay = this.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
          val mSpinEdt = this.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
          val mCheckBoxLay = this.findViewById<LinearLayout>(R.id.form_checkbox_layout)
          val mCheckBox = this.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
          val mSwitchCompat = this.findViewById<SwitchCompat>(R.id.form_switch)
          val mSwitLay = this.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
          val mRadioGroup = this.findViewById<RadioGroup>(R.id.form_radio_group)
          val mRadioGroupLay = this.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
          val aAddForm = AddFormValue()
          tkUIFields?.getEditTextTagValue(mEt,aAddForm,aChild)
          tkUIFields?.getMultiTextTagValue(mMulEt,aAddForm,aChild)
          tkUIFields?.getSpinnerTagValue(mSpinEdt,aAddForm,aChild,mInputLay)
          tkUIFields?.getRadioGroupTagValue(mRadioGroupLay,mRadioGroup,aAddForm,aChild)
          tkUIFields?.getSwitchTagValue(mSwitLay,aAddForm,aChild,mSwitchCompat)
          tkUIFields?.getCheckBoxTagValue(mCheckBoxLay,aAddForm,aChild,mCheckBox)
          aFormValue.add(aAddForm)
        }
      }
    }
  }

  /**
   * Resets every row widget that carries a tag: its FormTag value becomes empty and its text or
   * check state is cleared, while untagged widgets are skipped. For the spinner field, the input
   * layout tag becomes an empty list for a multi-select field that already had a tag; otherwise it
   * becomes an empty string.
   */
  private fun setSingleFormValue(aRootView : View,aFormValue : ArrayList<AddFormValue>,aChild: Int) {
    val mRootLayout = aRootView.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
    mRootLayout.apply {
      for (index: Int in 0 until this.childCount) {
        this.getChildAt(index)!!.apply {
          val mEt = this.findViewById<TextInputEditText>(R.id.form_add_EDT)
          val mMulEt = this.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
          val mInputLay = this.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
          val mSpinEdt = this.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
          val mCheckBoxLay = this.findViewById<LinearLayout>(R.id.form_checkbox_layout)
          val mCheckBox = this.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
          val mSwitchCompat = this.findViewById<SwitchCompat>(R.id.form_switch)
          val mSwitLay = this.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
          val mRadioGroup = this.findViewById<RadioGroup>(R.id.form_radio_group)
          val mRadioGroupLay = this.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
          if (mEt.tag != null) {
            val mTag = mEt.tag  as FormTag
            mTag.mValue = ""
            mEt.tag = mTag
            mEt.setText("")
          }
          if (mMulEt.tag != null) {
            val mMulTag = mMulEt.tag as FormTag
            mMulTag.mValue = ""
            mMulEt.tag = mMulTag
            mMulEt.setText("")
          }
          if (mSpinEdt.tag != null) {
            val mSpinTag = mSpinEdt.tag as FormTag
            mSpinTag.mValue = ""
            mSpinEdt.tag = mSpinTag
            mSpinEdt.setText("")
            if (mSpinTag.multiSelect == "1") {
              if(mInputLay.tag != null) {
                mInputLay.tag = ArrayList<Any>()
              } else {
                mInputLay.tag = ""
              }
            } else {
              if(mInputLay.tag != null) {
                mInputLay.tag = ""
              } else {
                mInputLay.tag = ""
              }
            }
          }
          if (mCheckBoxLay.tag != null) {
            val mCheckTag = mCheckBoxLay.tag as FormTag
            mCheckTag.mValue = ""
            mCheckBoxLay.tag = mCheckTag
            mCheckBox.isChecked = false
          }

          if (mSwitLay.tag != null) {
            val mSwitTag = mSwitLay.tag  as FormTag
            mSwitTag.mValue = ""
            mSwitLay.tag = mSwitTag
            mSwitchCompat.isChecked = false
          }

          if (mRadioGroupLay.tag != null) {
            val mRadTag = mRadioGroupLay.tag  as FormTag
            mRadTag.mValue = ""
            mRadioGroupLay.tag = mRadTag
            for (position in 0 until mRadioGroup.childCount) {
              val mView = mRadioGroup.getChildAt(position)
              if (mView is RadioButton) {
                val mRadioButton = mView
                mRadioButton.isChecked = false
                if (position == position) {
                  mRadioButton.isChecked
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Get Offset
   * @return the offSet
   */
  /**
   * Set Offset
   * @param aPage to set
   */
  internal var offSet: Int
    get() = mOffset
    /**
     * Only this class changes the page counter: getData sets it to 0, and each loadNextDataFromApi
     * call adds NO_OF_PAGE_LOAD_OFFSET.
     */
    private set(aPage) {
      mOffset = aPage
    }


  /**
   * Flags each view row with whether it matches the active filter.
   */
  internal fun CheckFilterCondtion_View() {
    // Each row is first passed to setViewItemValue, then the filter test gets a copy of it. The
    // result is stored in the row itself as is_HighLight_ "1" or "0". An empty list leaves nothing
    // to flag.
    try {
      if (dynamicList.size>0) {
        for(i:Int in dynamicList.indices) {
          mFilterFunction.setViewItemValue(dynamicList[i])
          if(mFilterFunction.getFilterSubgridItem(mFilterID,mPassObject.internalName ?:"" , LinkedHashMap(dynamicList[i]))) {
            dynamicList[i]["is_HighLight_"]="1"
          }else{
            dynamicList[i]["is_HighLight_"]="0"
          }
        }
      }
    }catch (e:Exception){
      e.printStackTrace()
    }
  }



  private fun CheckFilterCondtion_ExpandListView() {
    try {
      if (dynamicSubList.size>0) {
        dynamicSubList.forEach {
          if (it.value.size>0) {
            for(i:Int in it.value.indices)  {
              val mSubItem = it.value[i] as LinkedHashMap<String, String>
              mFilterFunction.getFilterSubgridItem(mFilterID,mPassObject.internalName ?:"",mSubItem)
              mSubItem["is_HighLight_"]="1"
            }
          }
        }
      }
    }catch (e:Exception){
      e.printStackTrace()
    }

  }

  /**
   * Scans the view's action builder entries. Each entry triggered on ViewOnLoad with the
   * HighlightColour action sets the shared colour code: to its actionValue2 for ViewOnly or
   * ViewandSubgrid, and to empty otherwise. Later matching entries overwrite earlier ones, so the
   * last one decides; with no match the code is left unchanged.
   */
  internal fun GetActionColorView() {
    try {
      val mActionList: ArrayList<ActionBuilderSaveValue>? = mActionBuilder.checkActionBuilderView(mobileViewListList[0].mobileViewTabID ?:"",mMobileView.mobileViewID ?:"")
      if(mActionList != null && mActionList.size>0) {
        for (mActionBuilderValue in mActionList) {
          if (mActionBuilderValue.triggerOnTypeInternalName=="ViewOnLoad" && mActionBuilderValue.triggerActionInternalName=="HighlightColour") {
            if(mActionBuilderValue.saveOnFieldInternalName=="ViewOnly" || mActionBuilderValue.saveOnFieldInternalName=="ViewandSubgrid") {
              DBCommonValues.setMActionColor_Code(mActionBuilderValue.actionValue2 ?:"")
            } else {
              DBCommonValues.setMActionColor_Code("")
            }
          }
        }
      }
    }catch (e:Exception){
      e.printStackTrace()
    }
  }
}
