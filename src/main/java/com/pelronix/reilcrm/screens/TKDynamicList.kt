/*
 * Shows one module's records for a mobile view tab from the database, either as an expandable list
 * grouped by a configured field or as a flat RecyclerView paged with a page size of 20. init reads
 * the arguments and calls getViewListByTab, which takes the grouped path when the view list has
 * group rows and the flat path otherwise. The grouped path fills dynamicGroupList and
 * dynamicSubList; the flat path fills dynamicList and lets DynamicListAsyncTask filter it and
 * build the RecyclerView. The queries share mSubFilter, the sort fields and mOffset, and the
 * search and clear buttons rewrite mSubFilter before reloading.
 */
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
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.SecurityFormRole
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.TKSecurityRole
import android.content.Intent
import android.util.Log
import android.view.Menu
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.ArrayList
import java.util.HashMap
import com.pelronix.reilcrm.pojo.FieldOption
import com.pelronix.reilcrm.pojo.FiledLookUp
import com.pelronix.reilcrm.pojo.view.SubgridView
import java.util.Locale
import java.util.TreeMap
import androidx.appcompat.widget.AppCompatTextView
import java.util.LinkedHashMap
import androidx.recyclerview.widget.LinearLayoutManager
import android.content.Context
import com.pelronix.reilcrm.pojo.MobileViewListField
import org.json.JSONArray
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import com.pelronix.reilcrm.pojo.AddFormValue
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import android.widget.RadioButton
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.utils.CoRoutineAsyncTask
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.webservice.DBCommonValues

/**
 * Receives row taps from the list adapters through childList and reloads itself through
 * onFormUpdatedAndEdit. The add form gets this fragment as its listener in clickListener, and
 * setDynamicListAdapter passes it to the expandable adapter as well.
 */
class TKDynamicList : Fragment(), CommonValues, ChildListener,
    onFormUpdatedAndEditListener {

    /**
     * Row count reported by the database for the flat list, before paging; setupRecyclerView
     * divides it by the page size 20 to cap the endless-scroll listener. Only getData sets it, so
     * the grouped path leaves the previous value in place.
     */
    var aSimpleListTotalCount: Int = 0
    /**
     * Rows of the flat list. DynamicListAsyncTask replaces this reference with its filtered copy,
     * loadNextDataFromApi appends later pages to whichever list is current, and setupRecyclerView
     * hands the current list to TKDynamicSimpleListAdapter.
     */
    var dynamicList = ArrayList<HashMap<String, String>>()
    /**
     * One map per group row returned for the group-by field; the expandable adapter receives it
     * next to dynamicSubList. For multi-select groups each map has the single key "field" holding
     * the group's label.
     */
    var dynamicGroupList = ArrayList<HashMap<String, String>>()
    /**
     * Group header text mapped to that group's child rows. getMobileViewGroup fills it in any
     * order and then rebuilds it in key order with "Uncategorized" at the end; a second put with
     * the same key replaces the earlier child list.
     */
    var dynamicSubList =
        LinkedHashMap<String, java.util.ArrayList<LinkedHashMap<String, String>>>()

    /**
     * Called back by the add form after it saves; reloads the list for the tab it names as a plain
     * load rather than a search, so an empty result hides the tab controller's search icon.
     */
    override fun onFormUpdatedAndEdit(passTabId: String, mPassObject: Module) {
        getViewListByTab(passTabId, mPassObject,false);
    }

    lateinit var mView: View
    var mModuleName: String = ""
    var mModuleID: String = ""
    private lateinit var mgProgressDialog: TKProgressDialog
    var mListType: String = ""
    /**
     * Cleared when a load finds no rows, so onResume stops reopening the filter panel for an empty
     * list; nothing in this class sets it back to true.
     */
    var mSearchBool = true
    /**
     * Read from the "_FRom_SubGrid" argument in getBundleValue and passed on to both list
     * adapters.
     */
    var aFromSubGRid = true
    var listofTitleList = ArrayList<ListValue>()
    /**
     * Argument keys shared by newInstance and getBundleValue; newInstance writes this.tabId
     * because its own parameter of the same name would otherwise shadow this key.
     */
    val passedDateKey = "ListofValue"
    val tabId = "tabId"
    var passTabId: String = ""
    var mContactList: RecyclerView? = null
    var mSimpleListAdapter: TKDynamicSimpleListAdapter? = null
    private var mExpandListAdapter: TKDynamicExpandListAdapter? = null
    private var mContactSearch = "0"
    /**
     * Sort settings read from the database by getSortbyField and getOrderbyField. Every child and
     * page query receives sortASC and orderbyFieldName, while groupByDateTime orders its children
     * by sortDisplayFieldName instead. sortASC starts as "1" and keeps its last value when the
     * view list has no list fields.
     */
    var sortDisplayFieldName = ""
    var orderbyFieldName = ""
    var sortASC = "1"
    var sortField = ""
    lateinit var mPassObject: Module
    private var mFromModule = Module()
    private var mSearchView: SearchView? = null
    /**
     * Holds only the most recently started load task; onPostExecute compares itself with this
     * field, so an older task that finishes late changes nothing.
     */
    private lateinit var dynamicListAsyncTask: DynamicListAsyncTask
    var mPassID = ""
    private var mPassScreen = ""
    private var aTaskContext =""
    private var mEntityContext =""
    private var mSubFilter = ""
    /**
     * Replaced on each setupRecyclerView call; the previous instance is removed from the
     * RecyclerView first, so only one listener triggers page loads.
     */
    private lateinit var myEndlessScrollListener: EndlessRecyclerViewScrollListener
    /**
     * Builds and reads the filter inputs. It has to exist before createAdvanceSearchView runs,
     * because every input-building call on it goes through ?. and quietly does nothing while it is
     * null.
     */
    private var tkUIFields: TKUiFields? = null

    lateinit var mMobileView: MobileView
    lateinit var mMobileViewTab: MobileViewTab
    lateinit var mListData: LinkedHashMap<ListValue, ArrayList<HashMap<String, String>>>
    lateinit var mFragmentManager: TKFragmentManager
    private lateinit var mAdvanceFilterFunction: TKAdvanceFilterFunction
    private lateinit var mFilterFunction: TKFilterFunction
    /**
     * Lazy, so the value is taken on first read; reading it for the first time while activity is
     * null throws through the !!.
     */
    private val mContext by lazy { activity?.applicationContext!! }
    private var mobileViewListList = ArrayList<MobileViewList>()
    private var mobileViewListGroupList = ArrayList<MobileViewListGroup>()
    private var aFieldList = ArrayList<Field>()
    private var isFormContext: Boolean = false
    /**
     * Set by taskModule when the database reports a task module for this module;
     * getMobileViewGroup then routes a ModuleID group field through the task module lists.
     */
    private var isTask =  false
    /**
     * Set by getMobileViewGroup when the group-by field is a multi-select lookup or a list of type
     * "1". That method only ever sets it to true, so later reloads in this fragment keep going
     * through setMultiSelectGroup.
     */
    private var mMultiSelect = false
    /**
     * Page index of the flat list: getData and onPostExecute set it to 0, and loadNextDataFromApi
     * raises it by NO_OF_PAGE_LOAD_OFFSET before each fetch, so the first scroll load passes "1"
     * together with the page size "20".
     */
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
    private val mDBHelper: TKDbHelper by lazy { TKDbHelper(activity?.applicationContext!!) }
    private var mLoginInfo: LoginResponse.Logins? = null
    /**
     * Both are set in getMobileViewGroup before any child query; being lateinit, reading either
     * before the first grouped load throws.
     */
    private lateinit var strGroupFieldID: String
    private lateinit var mGroupByInternalName: String
    /**
     * One CommonSaveValue per advanced-search field, in the order the fields were built.
     * getFormValue copies user input into their value, and the search button turns them into
     * mSubFilter.
     */
    private var aSaveFilterList = ArrayList<CommonSaveValue>()
    /**
     * Collects child rows whose group value is empty, the all-zero ID, or matches no known list
     * value; it becomes the trailing "Uncategorized" group.
     */
    private val aUnCAtArray = ArrayList<LinkedHashMap<String, String>>()
    /**
     * Default filter queries of the view list. Element 0 supplies the final query used on load and
     * on clear, and the sub query that the search button combines with the typed values.
     */
    private var mFilterQueryList = ArrayList<FilterQueryList>()
    /**
     * Private accessors used from inside the click listeners.
     */
    private fun getMFilterQueryList() = mFilterQueryList
    private fun getASaveFilterList() = aSaveFilterList
    private fun setMSubFilter(aSubFilter: String) { mSubFilter = aSubFilter }
    /**
     * mDBHelper and mContext are delegated properties, for which Kotlin generates a getter even
     * when they are private; the JvmName keeps these explicit getters from clashing with those JVM
     * signatures.
     */
    @JvmName("readMDBHelper") private fun getMDBHelper() = mDBHelper
    @JvmName("readMContext") private fun getMContext() = mContext
    /**
     * Amount added to mOffset for each scroll load.
     */
    private val NO_OF_PAGE_LOAD_OFFSET = 1
    /**
     * Action builder and filter IDs found for this view. When mFilterID is not empty, rows are
     * marked with "is_HighLight_" against that filter before an adapter is built.
     */
    private var mActionbuilderID = ""
    var mFilterID: String = ""
    private var mFilterHashmap = HashMap<String, CommonSaveValue>()

    /**
     * Builds a new fragment with all its arguments; it is called on an existing instance, as it is
     * not in a companion object. The entity and task modules are stored only when their context
     * strings are exactly "EntityContext" and "Task", and mMobileView must be a non-null
     * Serializable or the cast throws. The "SCREEN" key that getBundleValue checks is never set
     * here, so fragments from this method take its second branch.
     */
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
        val mTabList = TKDynamicList()
        val bundle = Bundle()
        bundle.putString(this.tabId, tabId)
        bundle.putSerializable(this.passedDateKey, mobileViewGroupList)
        bundle.putSerializable("pass_Module", aObjectModule)
        bundle.putSerializable("from_Module", mFromModule)
        bundle.putSerializable("pass_form", mMobileView as Serializable)
        bundle.putString("pass_id", aPassID)
        bundle.putString("pass_screen", mPassScreen)
        bundle.putString("Task", aTaskContext)
        bundle.putString("EntityContext", aEntityContext)
        bundle.putSerializable("mobile_view_tab", mobileViewTabList)
        bundle.putBoolean("_FRom_SubGrid", mfromSubgrid)
        if(aEntityContext == "EntityContext") {
            bundle.putSerializable("EntityModule", aEntityModule as Serializable)
        }
        if(aTaskContext == "Task") {
            bundle.putSerializable("Task Module", aTaskModule as Serializable)
        }
        mTabList.arguments = bundle
        return mTabList
    }

    /**
     * The options menu is enabled so that onPrepareOptionsMenu can hide the save action. The
     * inflated view is stored in mView before init, because init and the methods it calls look up
     * their views through mView.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        mView = inflater.inflate(R.layout.screen_business_list, container, false)

        setHasOptionsMenu(true)

        init(mView)

        return mView
    }

    /**
     * Reads the arguments into fields and then sets the add button. The "SCREEN" branch reads the
     * form ID and the "Pass_tab" key, the same keys clickListener puts in the add form bundle, and
     * leaves mPassID and the task and entity contexts at their empty defaults. A non-empty pass
     * screen marks form context, which switches child and page queries to the lookup field linking
     * mFromModule to this module.
     */
    private fun getBundleValue() {

        if (this.arguments != null) {
            mMobileView = MobileView()
            val bundle = arguments!!
            if (bundle.containsKey("SCREEN")) {
                mPassObject = bundle.getSerializable("pass_Module") as Module
                mModuleName = mPassObject.moduleName ?: ""
                mModuleID = mPassObject.moduleID ?: ""
                mMobileView.associatedMobileFormID = bundle.getString("AssociatedMobileFormID") as String
                mMobileView.associatedTabletFormID = ""
                mPassScreen = bundle.getString("pass_screen") as String
                passTabId = bundle.getString("Pass_tab") as String
                mMobileViewTab = bundle.getSerializable("mobile_view_tab") as MobileViewTab


            } else {

                mPassObject = bundle.getSerializable("pass_Module") as Module

                listofTitleList = bundle.getSerializable(passedDateKey) as ArrayList<ListValue>

                (activity as TKMainActivity).setHeaderTitle(mPassObject.moduleName ?: "")

                mModuleName = mPassObject.moduleName ?: ""
                mModuleID = mPassObject.moduleID ?: ""
                mMobileView = bundle.getSerializable("pass_form") as MobileView
                passTabId = bundle.getString(tabId) as String
                mPassID = bundle.getString("pass_id") as String
                mPassScreen = bundle.getString("pass_screen") as String
                // Bundle.getString returns null for an absent key and the cast to String then
                // throws; newInstance always writes these keys.
                aTaskContext = bundle.getString("Task") as String
                mEntityContext = bundle.getString("EntityContext") as String
                mMobileViewTab = bundle.getSerializable("mobile_view_tab") as MobileViewTab

                if (aTaskContext.equals("Task")) {
                    mTaskModule = bundle.getSerializable("Task Module") as Module
                }
                if (mEntityContext.equals("EntityContext")) {
                    mEntityModule = bundle.getSerializable("EntityModule") as Module
                }


            }

            // An absent key reads as false.
            aFromSubGRid=bundle.getBoolean("_FRom_SubGrid")

            // mTextLableName is found in init before this method runs, so the label can be reached
            // here; it shows the name TKDbHelper returns for the pass screen and record ID.
            if (mPassScreen != "") {

                isFormContext = true
                mTextLableName?.visibility = View.VISIBLE
                val mFormNameID = mPassID
                val mFormName: String = mDBHelper.getBusinessName(mPassScreen, mFormNameID)
                mFromModule = bundle.getSerializable("from_Module") as Module
                mTextLableName?.text = mFormName


            } else {
                isFormContext = false
                mTextLableName?.visibility = View.GONE

            }

        }

        // Other user types get the add button from the form's security role
        if (!TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
            // The role lookup uses mModuleID, which is still empty when there were no arguments.
            // The user type matched above skips the role check and always gets the button shown.
            setAddButton(

                TKSecurityRole(mContext).setFormRole(mModuleID, "1")
            )
        } else
            mAddBusinessBTN!!.show()
    }

    /**
     * Shows the add button only when the first role entry reports insert permission as "1"; an
     * empty role list hides it. mAddBusinessBTN must have been found in init, as the !! calls
     * throw otherwise.
     */
    private fun setAddButton(aFormRole: ArrayList<SecurityFormRole>) {
        if (!aFormRole.isNullOrEmpty() && aFormRole.size > 0) {
            if (aFormRole.get(0).getIsInsertable() == "1")
                mAddBusinessBTN!!.show()
            else
                mAddBusinessBTN!!.hide()
        } else
            mAddBusinessBTN!!.hide()
    }

    /**
     * Order matters here: the helpers need the activity, the views must be found before
     * clickListener and getBundleValue touch them, taskModule reads mPassObject set by
     * getBundleValue, and TKUiFields needs the first view list. applyDefaultFilter already loads
     * the list once, and createAdvanceSearchView loads it again when retained filter values exist.
     */
    private fun init(mView: View) {

        mFilterFunction = TKFilterFunction(activity!!)
        mAdvanceFilterFunction = TKAdvanceFilterFunction(activity!!)
        mActionBuilder = TKActionBuilder(activity!!)
        mActionBilderFromLoad = ArrayList()
        mgProgressDialog = TKProgressDialog(activity!!)
        mFragmentManager = TKFragmentManager(activity!!)

        mBusinessList=mView.findViewById(R.id.expandableListView) as  ExpandableListView
        mContactList=mView.findViewById(R.id.contact_list_RV) as RecyclerView
        mAddBusinessBTN = mView.findViewById(R.id.add_business)
        mSearchView = mView.findViewById(R.id.searchViewSearch) as SearchView
        mTextLableName = mView.findViewById(R.id.text_lable_name)
        mListData = LinkedHashMap()
        mLoginInfo = TKPrefs.getObject("Login_object", LoginResponse.Logins::class.java)

        clickListener()

        getBundleValue()
        taskModule()

        tkUIFields = null
        mSubFilter = ""
        // The tab's view lists are loaded here because TKUiFields needs the first list's ID before
        // applyDefaultFilter runs; reading element 0 expects the tab to have at least one view
        // list.
        mobileViewListList = mDBHelper.getMobileViewList("MobileViewList", passTabId)
        val mlinearLayout =
            mView.findViewById(R.id.ll_dynamic_filter) as LinearLayout

        tkUIFields = TKUiFields(activity!!, mPassObject, mlinearLayout, "", "", mobileViewListList.get(0).getMobileViewListID() ?:"")


        mFilterQueryList.clear()
        // applyDefaultFilter sets mSubFilter and loads the list before it returns, so
        // mFilterQueryList is only filled after that first load.
        mFilterQueryList = applyDefaultFilter()

        setToolbar()
        createAdvanceSearchView()


    }

    /**
     * Takes the view list's default filter and stores the first query's final form in mSubFilter,
     * so the first load is already filtered, then loads the tab. With no default filter mSubFilter
     * stays empty, as init cleared it just before.
     */
    private fun applyDefaultFilter(): ArrayList<FilterQueryList> {

        val filterQueryList = TKFilterFunction(mContext).getFilterViewList(
            mobileViewListList[0],
            mPassObject.internalName!!
        )
        if (filterQueryList.isNotEmpty()) {
            mSubFilter = filterQueryList[0].aFinalQuery
        }

        // Loads the list for the current tab
        getViewListByTab(passTabId, mPassObject, false)

        return filterQueryList
    }

    /*
        * Set listeners for *      1.Buisiness add action btn
        * 2.Seach btn
        * 3.Clear btn
        * */
    private fun clickListener(){
        // Opens the add form with this module, the form IDs, tab, task context and record ID;
        // entity data are added only when an entity context is set. This fragment is registered as
        // the form's update listener, so saving there reloads the list through
        // onFormUpdatedAndEdit.
        mAddBusinessBTN?.setOnClickListener(View.OnClickListener
        {
            //To open the add form screen
            val pass = Bundle()
            pass.putSerializable("pass_Module", mPassObject)
            pass.putString("type", "1")
            pass.putString("AssociatedMobileFormID",mMobileView.AssociatedMobileFormID)
            pass.putString("AssociatedTabletFormID",mMobileView.AssociatedTabletFormID)
            pass.putString("Pass_tab",passTabId)
            pass.putString("Task",aTaskContext)
            pass.putSerializable("Task Module", mTaskModule)
            pass.putString("pass_id",mPassID)
            if (mEntityContext.isNotEmpty()){
                pass.putString("EntityContext","EntityContext")
                pass.putSerializable("EntityModule", mEntityModule)
            }
            val anInstance = TkAddFormTabController()
            anInstance.setonFormUpdateListener(
                this@TKDynamicList,passTabId,mPassObject)
            mFragmentManager.updateContent(anInstance, "TkAddFormTabController", pass)


        })
        // Applies the advanced search. Input values are copied into aSaveFilterList first because
        // getFilterViewList reads them; the filtered icon and the "0" broadcast mark the filter as
        // active; the reload runs as a search, so an empty result keeps the search icon. Finally
        // the values go to toRetainFilterSearchSave with the same view list ID that
        // createAdvanceSearchView looks up for restored values.
        mView.findViewById<Button>(R.id.btn_search).setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(p0: View) {
                    setOffset(0)
                    getFormValue()
                    mView.findViewById<ImageView>(R.id.img_advace_filter).setImageResource(R.drawable.ic_filtered_applied)
                    sendSearchIconvalueBroadcast("0")
                    val mFilterList =getMFilterQueryList()
                    // The default filter's sub query, or an empty string when the view has no
                    // default filter, is passed to getFilterViewList along with the typed values.
                    val subFilter :String = if (!mFilterList.isEmpty()){
                        getMFilterQueryList()[0].ASubquery
                    }else
                        ""

                    setMSubFilter(mAdvanceFilterFunction.getFilterViewList(mobileViewListList[0],mPassObject.InternalName!!,getASaveFilterList(),subFilter))
                    getViewListByTab(passTabId,mPassObject,true)
                    TKHelper().toRetainFilterSearchSave(mContext,getASaveFilterList(),mobileViewListList[0].MobileViewListID ?:"",true)
                }
            }
        )
        // Clears the advanced search: mSubFilter falls back to the default filter's final query
        // rather than to nothing, the list reloads as a plain load, and only then are the inputs
        // reset. aSaveFilterList still holds the last searched values when it goes to
        // toRetainFilterSearchSave with false, because clearAll resets only the views.
        mView.findViewById<Button>(R.id.btn_clear).setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(p0: View) {
                    setMSubFilter("")
                    mView.findViewById<ImageView>(R.id.img_advace_filter).setImageResource(R.drawable.ic_filter)
                    sendSearchIconvalueBroadcast("1")
                    if (getMFilterQueryList().isNotEmpty())
                        setMSubFilter(getMFilterQueryList()[0].AFinalQuery)
                    getViewListByTab(passTabId,mPassObject,false)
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
        if (mFragmentManager.mBackStackCount == 1){
            (mView.findViewById<View>(R.id.toolbar_nav_icon) as ImageView?)!!.visibility = View.VISIBLE
            (mView.findViewById<View>(R.id.toolbar_back_icon) as ImageView?)!!.visibility = View.GONE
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
        // Puts the filter panel back into its default state on each resume, until a load has found
        // no rows.
        if (mSearchBool)
            searchOption(mSearchBool, true)
        (activity as TKMainActivity).setDrawerEnabled(true)
    }

    override fun onDestroyView() {
        if (::mgProgressDialog.isInitialized) mgProgressDialog.dismiss()
        super.onDestroyView()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val item = menu.findItem(R.id.action_save)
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
    /**
     * Marks the search as closed and expands the search_view widget by clearing its iconified
     * state.
     */
    private fun cancelSearch() {
        mSearchBool = false
        (mView.findViewById<SearchView>(R.id.search_view) as SearchView).isIconified = false
    }

    /*
          * Get the selected business details data and edit
          * Edit form calling function
          * */
    override fun childList(aBusiness: HashMap<String, String>, aPos: Int) {
        try {
            val pass = Bundle()
            pass.putString("type", "1")
            pass.putSerializable("pass_Module", mPassObject)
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
            if (mobileViewListList.size > 0) {
                //Load data from MobileViewListGroup Table
                mobileViewListGroupList = mDBHelper.getMobileViewGroupList(mobileViewListList[0].MobileViewListID, "MobileViewListGroup")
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

    // Builds the group headers and their child rows for the configured group-by field.
    private fun getMobileViewGroup(
        mobileViewListGroupList: ArrayList<MobileViewListGroup>,
        moduleObj: Module, isSearch: Boolean,
        aSubgridFieldList: ArrayList<SubgridView>
    ) {
        // Only the first MobileViewListGroup row is used. The group-by field's type decides where
        // aListData, the labels used for header text, comes from: a lookup module's records or the
        // assigned users, a fixed list's values, or this module's own records.
        strGroupFieldID = mobileViewListGroupList[0].groupByFieldID.toString()
        aFieldList = getMDBHelper().getModuleGroupByName("Field", strGroupFieldID)
        var mFiledLookup: ArrayList<FiledLookUp>
        var aListData = ArrayList<ListValue>()
        val aFiledType =
            getMDBHelper().getFieldDetails("Field", strGroupFieldID)
        if (aFieldList.size > 0) {
            mGroupByInternalName = aFieldList[0].internalName.toString()
        }
        // Lookup field that links the source module to this module
        var aContextFieldName = ""
        // Asked only when mFromModule has an ID; the first matching field's internal name narrows
        // child queries in form context, otherwise it stays empty.
        if (mFromModule.moduleID != null) {
            var getcurrentContextLookupFiledName =
                getMDBHelper().getCurrentContextLookupField(
                    mFromModule.moduleID ?: "",
                    moduleObj.moduleID ?: ""
                )
            if (getcurrentContextLookupFiledName.size > 0) {
                aContextFieldName =
                    getcurrentContextLookupFiledName[0].internalName ?: ""
            }
        }
        val aFieldTyp =
            getMDBHelper().getFieldTypDetails("FieldType", aFiledType.fieldTypeID!!)
        var aFiledOption: FieldOption? = null
        var aGetColumnName = ""
        // TwoOptions keeps its two labels in aFiledOption for the header text, while the other
        // branches fill aListData and may turn on multi-select.
        if (aFieldTyp.internalName == "DateTime") {
            groupByDateTime(aFiledType, moduleObj, aContextFieldName, aSubgridFieldList)
        } else if (aFieldTyp.internalName == "Lookup") {
            mFiledLookup =
                getMDBHelper().getFiledLookupIDList("FieldLookup", strGroupFieldID)
            if (mFiledLookup.size > 0) {
                aGetColumnName =
                    getMDBHelper().getModuleInternalName("Module", mFiledLookup[0].moduleID!!)
                if (aGetColumnName.isNotEmpty()) {
                    // A lookup on the "User" module lists the assigned users instead of business
                    // records.
                    if (aGetColumnName == "User") {
                        aListData = getMDBHelper().getAssignedList()
                    } else {
                        aListData = getMDBHelper().getBusinessIDList(aGetColumnName)
                    }
                } else {
                    aListData = getMDBHelper().getBusinessIDList(aGetColumnName)
                }
                if (mFiledLookup[0].isMultiselect == "1") {
                    mMultiSelect = true
                }
            }
        } else if (aFieldTyp.internalName == "TwoOptions") {
            aFiledOption =
                getMDBHelper().getFieldOptions("FieldOption", strGroupFieldID)
        } else if (aFieldTyp.internalName == "FixedList") {
            val aListID =
                getMDBHelper().getFieldListID("FieldList", strGroupFieldID)
            val aListType =
                getMDBHelper().getListID("List", aListID)
            aListData =
                getMDBHelper().getListValue("ListValue", aListID)
            // A list of type "1" is handled as multi-select, like a lookup whose isMultiselect is
            // "1".
            if (aListType == "1") {
                mMultiSelect = true
            }
        } else {
            aListData =
                getMDBHelper().getBusinessIDList(moduleObj.internalName!!)
        }
        // Single-select grouping: dynamicGroupList is rebuilt with the rows getModuleDetails
        // returns for the group field under mSubFilter, and for each row the children are fetched
        // and filed under a header key chosen by the field's type.
        if (!mMultiSelect) {
            if (aFieldList.size > 0) {
                mGroupByInternalName = aFieldList[0].internalName.toString()
                dynamicGroupList.clear()
                dynamicSubList.clear()
                val aFiledSubTyp =
                    getMDBHelper().getFieldTypDetails(
                        "FieldType",
                        aFieldList[0].fieldTypeID!!
                    )
                dynamicGroupList.addAll(
                    getMDBHelper().getModuleDetails(
                        moduleObj.internalName ?: "",
                        mGroupByInternalName, mSubFilter
                    )
                )
                var bSubDynamicList = ArrayList<LinkedHashMap<String, String>>()
                // Hold Subgroup List
                if (aFiledSubTyp.internalName == "DateTime") {
                    subChildDateTime(
                        aFiledType,
                        moduleObj,
                        aContextFieldName,
                        aSubgridFieldList
                    )
                } else if (aFiledSubTyp.internalName == "TwoOptions") {
                    // Two-option groups: the header is the raw value for an IsActive field,
                    // otherwise value1 of the field option for "1" or "true" in any case, and
                    // value2 for anything else. aFiledOption is set only when the type above was
                    // TwoOptions, and toString on a null option yields the text "null". For
                    // example a group value "TRUE" with value1 "Open" files its rows under "Open".
                    for (i in 0 until dynamicGroupList.size) {
                        // Task and entity contexts use the task variant of the child query, which
                        // takes mPassID but not the context field, the form-context flag or the
                        // subgrid fields.
                        if (aTaskContext == "Task" || mEntityContext == "EntityContext") {
                            bSubDynamicList =
                                getMDBHelper().getModuleSubGroupDetailsTask(
                                    moduleObj.internalName.toString(),
                                    mGroupByInternalName,
                                    dynamicGroupList[i][mGroupByInternalName]!!, sortASC,
                                    orderbyFieldName, mSubFilter, mPassID
                                ).mapTo(ArrayList()) { LinkedHashMap(it) }

                            if (mGroupByInternalName.equals("IsActive", true)) {
                                dynamicSubList.put(
                                    dynamicGroupList[i][mGroupByInternalName]!!,
                                    bSubDynamicList
                                )
                            } else if (dynamicGroupList[i][mGroupByInternalName] == "1" || dynamicGroupList[i][mGroupByInternalName].equals(
                                    "true",
                                    true
                                )
                            ) {
                                dynamicSubList.put(
                                    aFiledOption?.value1.toString(),
                                    bSubDynamicList
                                )
                            } else {
                                dynamicSubList.put(
                                    aFiledOption?.value2.toString(),
                                    bSubDynamicList
                                )
                            }
                        } else {
                            bSubDynamicList =
                                getMDBHelper().getModuleSubGroupDetails(
                                    moduleObj.internalName.toString(),
                                    mGroupByInternalName,
                                    dynamicGroupList[i][mGroupByInternalName]!!, sortASC,
                                    orderbyFieldName, mSubFilter,
                                    aContextFieldName = aContextFieldName,
                                    isFormContext = isFormContext, mPassID = mPassID,
                                    aSubgridFieldList = aSubgridFieldList
                                ).mapTo(ArrayList()) { LinkedHashMap(it) }
                            if (mGroupByInternalName.equals("IsActive", true)) {
                                dynamicSubList.put(
                                    dynamicGroupList[i][mGroupByInternalName]!!,
                                    bSubDynamicList
                                )
                            } else if (dynamicGroupList[i][mGroupByInternalName] == "1" || dynamicGroupList[i][mGroupByInternalName].equals(
                                    "true",
                                    true
                                )
                            ) {
                                dynamicSubList.put(
                                    aFiledOption?.value1.toString(),
                                    bSubDynamicList
                                )
                            } else {
                                dynamicSubList.put(
                                    aFiledOption?.value2.toString(),
                                    bSubDynamicList
                                )
                            }
                        }
                    }
                } else {
                    // Other field types: aUnCAtArray is emptied for this load before rows are
                    // sorted into it.
                    aUnCAtArray.clear()
                    //Task Model Entity  hide
                    if (!(isTask && mGroupByInternalName.equals("ModuleID", true)) && mEntityContext != "EntityContext") {
                        for (i in 0 until dynamicGroupList.size) {
                            if (aTaskContext == "Task" || mEntityContext == "EntityContext") {
                                bSubDynamicList =
                                    getMDBHelper().getModuleSubGroupDetailsTask(
                                        moduleObj.internalName ?: "",
                                        mGroupByInternalName,
                                        dynamicGroupList[i][mGroupByInternalName]!!, sortASC,
                                        orderbyFieldName, mSubFilter, mPassID
                                    ).mapTo(ArrayList()) { LinkedHashMap(it) }
                            } else {
                                bSubDynamicList =
                                    getMDBHelper().getModuleSubGroupDetails(
                                        moduleObj.internalName ?: "",
                                        mGroupByInternalName,
                                        dynamicGroupList[i][mGroupByInternalName]!!, sortASC,
                                        orderbyFieldName, mSubFilter,
                                        aContextFieldName = aContextFieldName,
                                        isFormContext = isFormContext, mPassID = mPassID,
                                        aSubgridFieldList = aSubgridFieldList
                                    ).mapTo(ArrayList()) { LinkedHashMap(it) }
                            }
                            // UnCategories
                            if (dynamicGroupList[i][mGroupByInternalName] == "00000000-0000-0000-0000-000000000000"
                                || dynamicGroupList[i][mGroupByInternalName].isNullOrEmpty()
                            ) {
                                aUnCAtArray.addAll(bSubDynamicList)
                            } else {
                                // For Internal Group List
                                if (aFiledSubTyp.internalName == "Lookup" || aFiledSubTyp.internalName == "FixedList") {
                                    val getCategoriesFilterList = ArrayList<ListValue>()
                                    for (cid in aListData) {
                                        if (cid.listValueID.equals(
                                                dynamicGroupList[i][mGroupByInternalName],
                                                true
                                            )
                                        ) {
                                            getCategoriesFilterList.add(cid)
                                        }
                                    }
                                    if (getCategoriesFilterList.isEmpty()) {
                                        aUnCAtArray.addAll(bSubDynamicList)
                                    }
                                } else {
                                    // For Internal Sub Group List
                                    if (aListData.size > 0) {
                                        val getCategoriesFilterList =
                                            ArrayList<ListValue>()

                                        for (cid in aListData) {
                                            if (cid.textField.equals(
                                                    dynamicGroupList[i][mGroupByInternalName],
                                                    true
                                                )
                                            ) {
                                                getCategoriesFilterList.add(cid)
                                            }
                                        }
                                        if (getCategoriesFilterList.isEmpty()) {
                                            aUnCAtArray.addAll(bSubDynamicList)
                                        }
                                    }
                                }
                            }


                            // Headers: a RecordID group gets none. Otherwise the matching list
                            // text is the header, matched by text for SingleLine and by ID for
                            // other types, ignoring case; without list data the raw group value is
                            // the header. A row that matches nothing gets no header here. Example:
                            // value "a1b2" matching a list value with ID "A1B2" and text "North"
                            // is filed under "North".
                            if (!mGroupByInternalName.equals("RecordID", true)) {
                                if (aListData.size > 0) {
                                    for (j in aListData.indices) {
                                        if (aFiledSubTyp.internalName == "SingleLine") {
                                            if (dynamicGroupList[i][mGroupByInternalName].equals(
                                                    aListData[j].textField,
                                                    true
                                                )
                                            ) {
                                                dynamicSubList.put(
                                                    aListData[j].textField!!,
                                                    bSubDynamicList
                                                )
                                            }
                                        } else {
                                            if (dynamicGroupList[i][mGroupByInternalName].equals(
                                                    aListData[j].listValueID,
                                                    true
                                                )
                                            ) {
                                                dynamicSubList.put(
                                                    aListData[j].textField!!,
                                                    bSubDynamicList
                                                )
                                            }
                                        }
                                    }

                                } else {
                                    dynamicSubList.put(
                                        dynamicGroupList[i][mGroupByInternalName]!!,
                                        bSubDynamicList
                                    )
                                }
                            }
                        }
                    } else if (aTaskContext != "Task" && mEntityContext != "EntityContext") {
                        // Task module grouped by ModuleID outside task and entity contexts: each
                        // task module entry's ID, upper-cased, is used as the group value. A
                        // non-empty child list goes under the entry's text, and a matching
                        // aListData entry puts the same rows under its text; with no list data the
                        // rows, even an empty list, go under the upper-cased ID.
                        val taskModulelist = getMDBHelper().getTaskListModule(
                            "Module",
                            moduleObj.moduleID!!
                        )
                        for (i in taskModulelist.indices) {
                            val genericGroupList =
                                ArrayList<LinkedHashMap<String, String>>()
                            val aGenericItem =
                                taskModulelist[i].listValueID!!.uppercase(Locale.getDefault())
                            bSubDynamicList =
                                getMDBHelper().getModuleSubGroupDetails(
                                    moduleObj.internalName ?: "",
                                    mGroupByInternalName, aGenericItem, sortASC,
                                    orderbyFieldName, mSubFilter,
                                    aContextFieldName = aContextFieldName,
                                    isFormContext = isFormContext, mPassID = mPassID,
                                    aSubgridFieldList = aSubgridFieldList
                                ).mapTo(ArrayList()) { LinkedHashMap(it) }

                            genericGroupList.addAll(bSubDynamicList)
                            if (!genericGroupList.isNullOrEmpty()) {
                                if (genericGroupList.size > 0) {
                                    this.dynamicSubList.put(
                                        taskModulelist[i].textField!!,
                                        genericGroupList
                                    )
                                }
                            }

                            if (aListData.size > 0) {
                                for (j in aListData.indices) {
                                    if (aGenericItem.equals(
                                            aListData[j].listValueID,
                                            true
                                        )
                                    ) {
                                        dynamicSubList.put(
                                            aListData[j].textField!!,
                                            bSubDynamicList
                                        )
                                    }
                                }

                            } else {
                                dynamicSubList.put(aGenericItem, bSubDynamicList)
                            }

                        }
                    } else {
                        // Remaining case, a task or entity context: the same walk over the task
                        // module list using the task variant of the child query. In an entity
                        // context the entry's text becomes a header only when some group row
                        // carries that ID, and with no group rows the upper-cased ID is used;
                        // otherwise matching follows aListData as above.
                        val taskModulelist = getMDBHelper().getTaskListModule(
                            "Module",
                            moduleObj.moduleID!!
                        )
                        for (i in taskModulelist.indices) {
                            val genericGroupList =
                                ArrayList<LinkedHashMap<String, String>>()
                            val aGenericItem =
                                taskModulelist[i].listValueID!!.uppercase(Locale.getDefault())
                            bSubDynamicList =
                                getMDBHelper().getModuleSubGroupDetailsTask(
                                    moduleObj.internalName ?: "",
                                    mGroupByInternalName, aGenericItem, sortASC,
                                    orderbyFieldName, mSubFilter, mPassID
                                ).mapTo(ArrayList()) { LinkedHashMap(it) }

                            genericGroupList.addAll(bSubDynamicList)
                            if (!genericGroupList.isNullOrEmpty()) {
                                if (genericGroupList.size > 0) {
                                    this.dynamicSubList.put(
                                        taskModulelist[i].textField!!,
                                        genericGroupList
                                    )
                                }
                            }
                            if (mEntityContext == "EntityContext") {
                                if (dynamicGroupList.size > 0) {
                                    for (j in dynamicGroupList) {
                                        if (j[mGroupByInternalName]!!.equals(
                                                aGenericItem, true
                                            )
                                        ) {
                                            dynamicSubList.put(
                                                taskModulelist[i].textField!!,
                                                bSubDynamicList
                                            )
                                        }
                                    }
                                } else {
                                    dynamicSubList.put(aGenericItem, bSubDynamicList)
                                }
                            } else if (aListData.size > 0) {
                                for (j in aListData.indices) {
                                    if (aGenericItem.equals(
                                            aListData[j].listValueID,
                                            true
                                        )
                                    ) {
                                        dynamicSubList.put(
                                            aListData[j].textField!!,
                                            bSubDynamicList
                                        )
                                    }
                                }
                            } else {
                                dynamicSubList.put(aGenericItem, bSubDynamicList)
                            }
                        }
                    }
                }
            }
        } else {
            setMultiSelectGroup(aListData, moduleObj)
        }
        // Headers are re-inserted in TreeMap order, the natural case-sensitive String order, so
        // "Zeta" comes before "alpha", and the LinkedHashMap keeps that order for the adapter.
        // "Uncategorized" is added afterwards and so sits last, unless a header of that name
        // already exists, in which case put replaces its rows in place.
        val map: TreeMap<String, ArrayList<LinkedHashMap<String, String>>> =
            TreeMap(dynamicSubList)
        dynamicSubList.clear()
        // OrderBy Text
        dynamicSubList.putAll(LinkedHashMap(map))
        if (aUnCAtArray.size > 0) {
            dynamicSubList["Uncategorized"] = aUnCAtArray
        }
        // Collapse state is applied after the adapter is set, since setGroupCollapse reads the
        // adapter's group count.
        setDynamicListAdapter(isSearch)
        setGroupCollapse(mobileViewListGroupList)
    }

    /*** Function used to get Multi Select group details from db */
    private fun setMultiSelectGroup(aListData: ArrayList<ListValue>, moduleObj: Module) {
        mGroupByInternalName = aFieldList.get(0).internalName.toString()
        dynamicGroupList.clear()
        dynamicSubList.clear()
        for (i in aListData.indices) {
            val lv = aListData[i]
            val aSubArray = mDBHelper.getMultiSelectSubGroupDetails(moduleObj.internalName ?: "", mGroupByInternalName,
                    lv.listValueID ?: "", sortASC, orderbyFieldName, mSubFilter)?.mapTo(ArrayList()) { LinkedHashMap(it) }
            if (!aSubArray.isNullOrEmpty() && aSubArray.size > 0) {
                val hm = HashMap<String,String>()
                hm["field"] = lv.textField ?: ""
                dynamicGroupList.add(hm)
                dynamicSubList.put(lv.textField.orEmpty(), aSubArray)
            }
        }
    }

    /*** Function used to set text binding date wise in sub group list ***/
    private fun subChildDateTime(aFiledType: Field, moduleObj: Module, aContextFieldName: String?,
                                 aSubgridFieldList: ArrayList<SubgridView>) {
        // The field's sub type picks the pattern handed to convertDateTime with each group value,
        // and the target is the field's own format when aFieldList[0] has one. Sub types other
        // than DateTime, DateOnly and TimeOnly file no rows. Two group values that format to the
        // same text share one header, and the later rows replace the earlier ones.
        val fSubTypeDetails = mDBHelper.getFieldSubTypDetails("FieldSubType",
                aFiledType.fieldSubTypeID!!, aFiledType.fieldTypeID!!)

        // Children are ordered by orderbyFieldName here, while groupByDateTime orders them by
        // sortDisplayFieldName.
        for (i in dynamicGroupList.indices) {
            val aSubArray = mDBHelper.getModuleSubGroupDetails(moduleObj.internalName ?: "",
                    mGroupByInternalName, dynamicGroupList[i][mGroupByInternalName]!!,
                    sortASC,
                    orderbyFieldName,
                    mSubFilter,
                    false,
                    aContextFieldName,
                    isFormContext,
                    mPassID,
                    aSubgridFieldList).mapTo(ArrayList()) { LinkedHashMap(it) }
            val dateTimeStr = dynamicGroupList[i][mGroupByInternalName]
            when (fSubTypeDetails.internalName) {
                "DateTime" -> {
                    val date = if (aFieldList[0].fieldFormat.isNullOrEmpty())
                        TKHelper().convertDateTime(dateTimeStr.toString(), "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS")
                    else
                        TKHelper().convertDateTime(dateTimeStr.toString(), "yyyy-MM-dd HH:mm:ss.SSS", aFiledType.fieldFormat)
                    dynamicSubList.put(date, aSubArray)
                }
                "DateOnly" -> {
                    val date = if (aFieldList[0].fieldFormat.isNullOrEmpty())
                        TKHelper().convertDateTime(dateTimeStr.toString(), "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss.SSS")
                    else
                        TKHelper().convertDateTime(dateTimeStr.toString(), "yyyy-MM-dd", aFiledType.fieldFormat)
                    dynamicSubList.put(date, aSubArray)
                }
                "TimeOnly" -> {
                    val date = if (aFieldList[0].fieldFormat.isNullOrEmpty())
                        TKHelper().convertDateTime(dateTimeStr.toString(), "HH:mm", "HH:mm")
                    else
                        TKHelper().convertDateTime(dateTimeStr.toString(), "HH:mm", aFiledType.fieldFormat)
                    dynamicSubList.put(date, aSubArray)
                }
                else -> {
                }
            }
        }
    }

    /*** Function used to group the list wise based on date time ***/
    private fun groupByDateTime(aFiledType: Field, moduleObj: Module,aContextFieldName: String?,
                                aSubgridFieldList: ArrayList<SubgridView>) {
        // Same formatting as subChildDateTime, but the group value is passed through toString, so
        // an absent value is queried as the text "null"; children are ordered by
        // sortDisplayFieldName.
        val fSubTypeDetails = mDBHelper.getFieldSubTypDetails("FieldSubType",
                aFiledType.fieldSubTypeID!!, aFiledType.fieldTypeID!!)

        for (i in dynamicGroupList.indices) {
            val aSubArray = mDBHelper.getModuleSubGroupDetails(moduleObj.internalName ?: "",
                    mGroupByInternalName, dynamicGroupList[i][mGroupByInternalName].toString(),
                    sortASC,
                    sortDisplayFieldName,
                    mSubFilter,
                    false, aContextFieldName, isFormContext, mPassID,
                    aSubgridFieldList).mapTo(ArrayList()) { LinkedHashMap(it) }
            val dateTimeStr = dynamicGroupList[i][mGroupByInternalName]

            when (fSubTypeDetails.internalName) {
                "DateTime" -> {
                    val date = if (aFieldList[0].fieldFormat.isNullOrEmpty())
                        TKHelper().convertDateTime(dateTimeStr.toString(), "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS")
                    else
                        TKHelper().convertDateTime(dateTimeStr.toString(), "yyyy-MM-dd HH:mm:ss.SSS", aFiledType.fieldFormat)
                    dynamicSubList.put(date, aSubArray)
                }
                "DateOnly" -> {
                    val date = if (aFieldList[0].fieldFormat.isNullOrEmpty())
                        TKHelper().convertDateTime(dateTimeStr.toString(), "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss.SSS")
                    else
                        TKHelper().convertDateTime(dateTimeStr.toString(), "yyyy-MM-dd", aFiledType.fieldFormat)
                    dynamicSubList.put(date, aSubArray)
                }
                "TimeOnly" -> {
                    val date = if (aFieldList[0].fieldFormat.isNullOrEmpty())
                        TKHelper().convertDateTime(dateTimeStr.toString(), "HH:mm", "HH:mm")
                    else
                        TKHelper().convertDateTime(dateTimeStr.toString(), "HH:mm", aFiledType.fieldFormat)
                    dynamicSubList.put(date, aSubArray)
                }
                else -> {
                }
            }
        }
    }




    /**
     * Prepares the grouped data and binds the expandable adapter. Hidden data are dropped for
     * every user type but one, rows are marked for highlighting when an action builder filter
     * applies, and the empty-state views then show whether there are no groups or no child rows.
     * isSortorSearchAction keeps the tab controller's search icon visible on an empty result.
     */
    private fun setDynamicListAdapter(isSortorSearchAction: Boolean) {

        /** For Checking Hidden data in List */
        var currentUserType = TKHelper().currentUserType
            if (!currentUserType.equals("11100000-0000-0000-0000-111000000002", true)) {
            var internalNameID = mPassObject!!.internalName + "ID"
            // The result of checkHiddenDataFromGroup replaces dynamicSubList, so the adapter below
            // receives the filtered map; the module's ID key is its internal name plus "ID".
            dynamicSubList = mFilterFunction!!.checkHiddenDataFromGroup(
                mMobileView.associatedMobileFormID,
                dynamicSubList,
                internalNameID,
                mFilterFunction,
                mPassObject!!.internalName!!,
                mActionBuilder!!
            )
        }


        // The action builder is looked up for this view's tab and mobile view; only when it has a
        // filter are rows marked with "is_HighLight_" and the shared highlight colour set.
        mActionbuilderID = mDBHelper!!.checkActionBuilder("TriggerBuilder", mobileViewListList.get(0).mobileViewTabID ?: "", mMobileView.mobileViewID ?: "")


        if (!mActionbuilderID.equals("")) {
            mFilterID = mDBHelper!!.checkFilterbyIDOnely("Filter", mActionbuilderID) ?: ""
        }
        if (!mFilterID.equals("")) {
            GetActionColorView()
            CheckFilterCondtion_ExpandListView()
        }
        // The show-count flag is true when the first group row's isShowCount is "1"; that value
        // must not be null because of the !!.
        mExpandListAdapter = TKDynamicExpandListAdapter(
            activity!!,
            mPassObject!!,
            dynamicGroupList,
            dynamicSubList,
            this,
            mobileViewListList.get(0).mobileViewListID,
            mMobileView,
            passTabId,
            mobileViewListList.get(0),
            mobileViewListGroupList.get(0).isShowCount!!.equals("1"),
            mEntityContext,
            aTaskContext,
            this@TKDynamicList as onFormUpdatedAndEditListener,
            null,
            aFromSubGRid
        )
        mBusinessList?.visibility = View.VISIBLE
        mContactList?.visibility = View.GONE
        mBusinessList?.setAdapter(mExpandListAdapter)

        // No groups: the module's empty text is shown, the filter panel is hidden and mSearchBool
        // is cleared so onResume stops reopening it. The tab controller's search icon stays
        // visible only after a search or sort action.
        if (dynamicGroupList == null || dynamicGroupList!!.isEmpty()) {
            var onetxt = mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)
            if (onetxt != null) {
                onetxt.setText(TKHelper().showText(mPassObject!!.moduleName!!))
            }
            val app = mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)
            app?.visibility = View.VISIBLE

            val rl = mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout)
            rl?.visibility = View.VISIBLE


            if (isSortorSearchAction) {
                TKDynamicTabController.mViews.findViewById<ImageView>(R.id.common_nav_search_img)!!.visibility = View.VISIBLE
            } else {
                TKDynamicTabController.mViews.findViewById<ImageView>(R.id.common_nav_search_img)!!.visibility = View.GONE
            }
            mView.findViewById<RelativeLayout>(R.id.rl_filter)!!.visibility = View.GONE
            mSearchBool = false
        } else {
            var onetxt = mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)
            if (onetxt != null) {
                onetxt.setText(TKHelper().showText(mPassObject!!.moduleName!!))
            }
            mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.visibility = View.GONE
            mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout)?.visibility = View.GONE
            // Groups exist but no header kept child rows, for instance when no group row matched a
            // header, so the empty text is shown as well.
            if (dynamicSubList == null || dynamicSubList!!.isEmpty()) {
                var onetxt = mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)
                if (onetxt != null) {
                    onetxt.setText(TKHelper().showText(mPassObject!!.moduleName!!))
                }
                mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.visibility = View.VISIBLE
                mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout)?.visibility = View.VISIBLE
            } else {
                var onetxt = mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)
                if (onetxt != null) {
                    onetxt.setText(TKHelper().showText(mPassObject!!.moduleName!!))
                }
                mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.visibility = View.GONE
                mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout)?.visibility = View.GONE
            }
        }

    }


        /**
         * Expands every group when the first group row's isCollapsed is "0"; any other value
         * leaves the groups as ExpandableListView shows them by default, collapsed.
         */
        private fun setGroupCollapse(mobileViewListGroupList: ArrayList<MobileViewListGroup>) {

        if (mobileViewListGroupList.get(0).isCollapsed!!.equals("0")) {
            val groupCount = mExpandListAdapter!!.groupCount
            for (i in 0 until groupCount) {
                mBusinessList?.expandGroup(i)
            }
        }
    }



    /**
     * Takes the first MobileViewListField's field as the sort field and the view list's sortByAsc
     * as the direction text; a null sortByAsc becomes "null" through toString. The display name is
     * looked up only when the field ID is not the all-zero ID, so sortDisplayFieldName otherwise
     * keeps its last value.
     */
    private fun getSortbyField() {
        val mobileViewListField = mDBHelper.getMobileViewListField("MobileViewListField",
            mobileViewListList.get(0).mobileViewListID!!
        )
        if (mobileViewListField.size > 0) {

            sortField = mobileViewListField.get(0).fieldID.toString()
            sortASC = mobileViewListList.get(0).sortByAsc.toString()

            if (!sortField.equals("00000000-0000-0000-0000-000000000000")) {
                sortaDisplayType = mDBHelper.getFieldDetails("Field", sortField)
                sortDisplayFieldName = sortaDisplayType?.internalName ?: ""
            }
        }
    }

    /**
     * orderbyFiledType is reset on each call, but orderbyFieldName changes only when the view list
     * names a sort field that resolves to an internal name, so otherwise the earlier name stays in
     * use.
     */
    private fun getOrderbyField(mobileViewList: MobileViewList) {
        orderbyFiledType = Field()
        if (!mobileViewList.sortByFieldID.equals("00000000-0000-0000-0000-000000000000")) {
            orderbyFiledType = mDBHelper.getViewFieldDetails("Field",mobileViewList.sortByFieldID.toString())
            if (orderbyFiledType?.internalName != null)
                orderbyFieldName = if (orderbyFiledType != null) orderbyFiledType!!.internalName!! else orderbyFiledType?.internalName!!
        }
    }

    /**
     * Loads the first page of the flat list and its total count, then starts DynamicListAsyncTask
     * to filter hidden data and build the RecyclerView. With a pass screen and ID the rows are
     * those tied to the parent record: the task query in task or entity contexts, the context
     * lookup field in form context, otherwise the pass screen itself. Without them rows load only
     * when the view list has view fields, so a view with none stays empty.
     */
    private fun getData(aModuleName: String, isSearch: Boolean, moduleObj: Module, aSubgridFieldList: ArrayList<SubgridView>) {
        try {
            // Resets to the first page before counting and fetching.
            setOffset(0)
            if (mPassScreen.isNotEmpty() && mPassID.isNotEmpty()) {
                dynamicList.clear()
                if (aTaskContext == "Task" || mEntityContext == "EntityContext") {
                    // In task or entity context the count is taken without subgrid fields, while
                    // the rows come from the task query.
                    aSimpleListTotalCount = getMDBHelper().getCurrentDbValueCount(aModuleName, mPassScreen, mPassID, mSubFilter, aSubgridFieldList = ArrayList())
                    dynamicList.addAll(getMDBHelper().getCurrentTaskDbValue(aModuleName, mPassScreen, mPassID, mSubFilter, "20", getOffSet().toString(), sortASC, mPassID))
                } else if (isFormContext) {
                    if (mFromModule.moduleID != null) {
                        val currentContext = getMDBHelper().getCurrentContextLookupField(mFromModule.moduleID
                                ?: "", moduleObj.moduleID ?: "")
                        if (currentContext.size > 0) {
                            // With no linking lookup field no rows are loaded and the count keeps
                            // its previous value.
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
                val aInquiryList = getMDBHelper().getMobileViewListFieldForView("MobileViewListField", mobileViewListList[0].mobileViewListID!!)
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
            // Visibility is decided from the rows as loaded, before DynamicListAsyncTask filters
            // hidden data.
            if (dynamicList.size > 0) {
                mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.visibility = View.GONE
                mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout)?.visibility = View.GONE
                mContactList?.visibility = View.VISIBLE
                mBusinessList?.visibility = View.GONE
                mView.findViewById<AppCompatTextView>(R.id.no_data_found)!!.visibility = View.GONE
                mView.findViewById<RelativeLayout>(R.id.no_data_found_layout)!!.visibility = View.GONE
            } else {
                mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.text = TKHelper().showText(mPassObject.moduleName!!)
                mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.visibility = View.VISIBLE
                mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout)?.visibility = View.VISIBLE
                mContactList?.visibility = View.GONE
                mBusinessList?.visibility = View.GONE
                mView.findViewById<AppCompatTextView>(R.id.no_data_found)!!.visibility = View.GONE
                mView.findViewById<RelativeLayout>(R.id.no_data_found_layout)!!.visibility = View.GONE
                // After an empty search the tab controller's search icon stays visible, after a
                // plain load it is hidden; in both cases the filter panel is hidden.
                if (isSearch) {
                    TKDynamicTabController.mViews.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.VISIBLE
                } else {
                    TKDynamicTabController.mViews.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
                }
                mView.findViewById<RelativeLayout>(R.id.rl_filter)!!.visibility = View.GONE
                mSearchBool = false
            }

            // The task copies dynamicList when it is constructed, and it is started even when no
            // rows were found, so the RecyclerView and its adapter are rebuilt either way.
            dynamicListAsyncTask = DynamicListAsyncTask(aSubgridFieldList)
            dynamicListAsyncTask.execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Binds the flat list: sets the layout manager, marks rows for highlighting when an action
     * builder filter exists, builds the adapter over the current dynamicList and replaces the
     * endless-scroll listener.
     */
    private fun setupRecyclerView(aSubgridFieldList: ArrayList<SubgridView>) {
        val linearLayoutManager = LinearLayoutManager(getMContext())
        mContactList?.layoutManager = linearLayoutManager
        mContactList?.setHasFixedSize(true)
        mActionbuilderID = getMDBHelper().checkActionBuilder("TriggerBuilder", mobileViewListList[0].mobileViewTabID
                ?: "", mMobileView.mobileViewID
                ?: "")

        if (mActionbuilderID != "") {
            mFilterID = getMDBHelper().checkFilterbyIDOnely("Filter", mActionbuilderID) ?: ""
        }

        if (mFilterID != "") {
            GetActionColorView()
            CheckFilterCondtion_View()
        }

        // The flat adapter receives this fragment twice, as row listener and as update listener,
        // and also aFieldList, which holds whatever the last grouped load set and is otherwise
        // empty.
        mSimpleListAdapter = TKDynamicSimpleListAdapter(activity!!, dynamicList, mPassObject, this, mPassObject.internalName!!, mobileViewListList[0].mobileViewListID, mMobileView, passTabId, mobileViewListList[0], aFieldList, this, mListType, mEntityContext, aTaskContext, aFromSubGRid)
        mContactList?.adapter = mSimpleListAdapter


        // Total pages use integer division by the page size 20: 45 rows give 2, 19 rows give 0,
        // and a zero count gives 0.
        var mTotalPages = 0
        mTotalPages = if (aSimpleListTotalCount > 0) {
            aSimpleListTotalCount / "20".toInt()
        } else {
            0
        }

        // Every load-more event fetches through loadNextDataFromApi with the same subgrid fields,
        // up to mTotalPages.
        if (::myEndlessScrollListener.isInitialized) {
            mContactList?.removeOnScrollListener(myEndlessScrollListener)
        }
        myEndlessScrollListener = TKDynamicListScrollListener(this, mTotalPages, aSubgridFieldList, linearLayoutManager, linearLayoutManager)

        // Adds the scroll listener to RecyclerView
        mContactList!!.addOnScrollListener(myEndlessScrollListener)
    }


    // Append the next page of data to the list
    internal fun loadNextDataFromApi(aSubgridFieldList: ArrayList<SubgridView>) {
        // The offset is raised before fetching, so the first scroll load asks for page 1 after
        // getData's page 0. The branches follow the same contexts as getData without counting
        // again. Fetched rows are appended to dynamicList, and an empty page tells the adapter to
        // hide its progress bar.
        setOffset(getOffSet() + NO_OF_PAGE_LOAD_OFFSET)
        val aModuleName = mPassObject.internalName ?: ""
        val aList = ArrayList<HashMap<String, String>>()
        if (mPassScreen.isNotEmpty() && mPassID.isNotEmpty()) {
            if (aTaskContext == "Task" || mEntityContext == "EntityContext") {
                aList.addAll(getMDBHelper().getCurrentTaskDbValue(aModuleName, mPassScreen, mPassID, mSubFilter, "20", getOffSet().toString(), sortASC, mPassID))
            } else if (isFormContext) {
                if (mFromModule.moduleID != null) {
                    val currentContext = getMDBHelper().getCurrentContextLookupField(mFromModule.moduleID
                            ?: "", mPassObject.moduleID ?: "")
                    if (currentContext.size > 0) {
                        aList.addAll(getMDBHelper().getCurrentDbValue(aModuleName, currentContext[0].internalName
                                ?: "", mPassID, mSubFilter, "20", getOffSet().toString(), sortASC, false, true, orderbyFieldName = orderbyFieldName, aSubgridFieldList = aSubgridFieldList))
                    }
                }
            } else {
                aList.addAll(getMDBHelper().getCurrentDbValue(aModuleName, mPassScreen, mPassID, mSubFilter, "20", getOffSet().toString(), sortASC, orderbyFieldName = orderbyFieldName, aSubgridFieldList = aSubgridFieldList))
            }
        } else if (aTaskContext == "Task" || mEntityContext == "EntityContext") {
            aList.addAll(getMDBHelper().getTaskDbValue(aModuleName, mSubFilter, "20", getOffSet().toString(), sortASC, mPassID))
        } else {
            aList.addAll(getMDBHelper().getDbValue(aModuleName, mSubFilter, "20", getOffSet().toString(), sortASC, orderbyFieldName, aSubgridFieldList = aSubgridFieldList))
        }

        if (aList.size > 0) {
            dynamicList.addAll(aList)
        } else {
            mSimpleListAdapter!!.setProgressBarVisibility(false)
        }
    }

    /**
     * Switches between the no-match text and the lists: true shows no_data_found and hides the
     * flat list; false hides it and shows whichever list has content, or the empty text for one
     * that has none. When both adapters exist, the flat adapter's check runs last and decides the
     * shared empty views.
     */
    fun searchResult(aListData: Boolean) {

        if (aListData) {

            mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility = View.VISIBLE
            mView.findViewById<RelativeLayout>(R.id.no_data_found_layout).visibility = View.VISIBLE
            mView.findViewById<AppCompatTextView>(R.id.no_data_found).text =
                TKHelper().showText(mPassObject.moduleName!!)

            when {
                mContactList != null -> {
                    mContactList!!.visibility = View.GONE
                }
            }

        } else {
            mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility = View.GONE
            mView.findViewById<RelativeLayout>(R.id.no_data_found_layout).visibility = View.GONE

            if (mExpandListAdapter != null) {
                if (mExpandListAdapter!!.groupCount > 0) {
                    mBusinessList?.visibility = View.VISIBLE
                    mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found).visibility =
                        View.GONE
                    mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout).visibility =
                        View.GONE
                    mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility =
                        View.GONE
                    mView.findViewById<RelativeLayout>(R.id.no_data_found_layout).visibility =
                        View.GONE
                } else {
                    mBusinessList?.visibility = View.GONE
                    mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found).visibility =
                        View.GONE
                    mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout).visibility =
                        View.GONE
                    mView.findViewById<AppCompatTextView>(R.id.no_data_found).text =
                        TKHelper().showText(mPassObject.moduleName!!)
                    mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility =
                        View.VISIBLE
                    mView.findViewById<RelativeLayout>(R.id.no_data_found_layout).visibility =
                        View.VISIBLE
                }
            }

            if (mSimpleListAdapter != null) {
                if (mSimpleListAdapter!!.itemCount > 0) {
                    mContactList?.visibility = View.VISIBLE
                    mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found).visibility =
                        View.GONE
                    mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout).visibility =
                        View.GONE
                    mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility =
                        View.GONE
                    mView.findViewById<RelativeLayout>(R.id.no_data_found_layout).visibility =
                        View.GONE
                } else {
                    mContactList?.visibility = View.GONE
                    mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found).visibility =
                        View.VISIBLE
                    mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout).visibility =
                        View.VISIBLE
                    mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found).text =
                        TKHelper().showText(mPassObject.moduleName!!)
                    mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility =
                        View.GONE
                    mView.findViewById<RelativeLayout>(R.id.no_data_found_layout).visibility =
                        View.GONE
                }
            }

        }

    }

    /**
     * Builds the advanced search form from the view list's search fields inside ll_dynamic_filter,
     * or shows no_search_layout when there are none. If a retained string exists under the view
     * list's ID, it is written back into the inputs, read into aSaveFilterList and applied as a
     * search, which reloads the list a second time during init.
     */
    private fun createAdvanceSearchView() {

        try {
            var fieldInfo: java.util.ArrayList<MobileViewListField>? =
                getMDBHelper().getAdvancedSearchListField(
                    "MobileViewListField",
                    mobileViewListList[0].mobileViewListID!!
                )

            // createDynamicFilterView appends one entry per built field, so the list is emptied
            // first to keep it in step with the inputs.
            aSaveFilterList.clear()

            val aInflater: LayoutInflater =
                activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val lp =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            // One container holds every field row; only its dynamic_parent_layout part is shown.
            val aView = aInflater.inflate(R.layout.inflate_add_form_next_view, null)

            aView.findViewById<RelativeLayout>(R.id.form_parent_section_layout).visibility =
                View.GONE
            val dynamicLayout = aView.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
            dynamicLayout.visibility = View.VISIBLE

            if (!fieldInfo.isNullOrEmpty()) {

                // A non-empty retained string for this view list ID switches to the restore path
                // below.
                if (TKPrefs.getStringRetain(mobileViewListList[0].mobileViewListID!!, "") != "") {

                    mView.findViewById<RelativeLayout>(R.id.advance_search_layout).visibility =
                        View.VISIBLE
                    mView.findViewById<LinearLayout>(R.id.no_search_layout).visibility = View.GONE

                    for (i in 0 until fieldInfo.size) {
                        createDynamicFilterView(fieldInfo[i].fieldID, dynamicLayout)
                    }

                    mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter).addView(aView, lp)

                    if (TKPrefs.getStringRetain(mobileViewListList[0].mobileViewListID!!, "") != "") {

                        sendSearchIconvalueBroadcast("0")

                        // Restore the saved filter values and run the search with them
                        val saveArray = JSONArray(
                            TKPrefs.getStringRetain(
                                mobileViewListList[0].mobileViewListID!!,
                                ""
                            )
                        )
                        // setRetain fills the inputs from the JSON array before getFormValue reads
                        // them back, so these calls must stay in this order.
                        TKHelper().setRetain(mContext!!, saveArray, mView)

                        getFormValue()
                        // Unlike the search button, no default sub query is passed here, so the
                        // restored filter is built from the typed values alone.
                        mSubFilter = mAdvanceFilterFunction.getFilterViewList(
                            mobileViewListList[0],
                            mPassObject.internalName!!,
                            aSaveFilterList,
                            ""
                        )
                        getViewListByTab(passTabId, mPassObject, true)
                    }

                }
                else {
                    mView.findViewById<RelativeLayout>(R.id.advance_search_layout).visibility =
                        View.VISIBLE
                    mView.findViewById<LinearLayout>(R.id.no_search_layout).visibility = View.GONE

                    for (i in 0 until fieldInfo.size) {
                        createDynamicFilterView(fieldInfo[i].fieldID, dynamicLayout)
                    }

                    mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter).addView(aView, lp)
                }
            } else {
                mView.findViewById<RelativeLayout>(R.id.advance_search_layout).visibility =
                    View.GONE
                mView.findViewById<LinearLayout>(R.id.no_search_layout).visibility = View.VISIBLE
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Builds one filter input row for a field and registers its CommonSaveValue. The row layout
     * carries every input kind, and the field's sub type decides which one TKUiFields sets up.
     * Fields without an internal name add nothing; sub types not listed in the when still register
     * a save value and add an untouched row. An exception after the save value is added leaves
     * that entry without a row.
     */
    private fun createDynamicFilterView(fieldID: String?, parentLayout: LinearLayout) {
        try {
            val aCommonSaveValue = CommonSaveValue()
            val aDbHelper = mDBHelper
            val aFieldList = aDbHelper.getViewFieldDetailswithModuleName("Field", fieldID!!)
            if (aFieldList.internalName != null) {
                val aFieldSubTyp = mDBHelper.getFieldSubTypDetails("FieldSubType",
                    aFieldList.fieldSubTypeID!!, aFieldList.fieldTypeID!!)

                val linearLayoutManager = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val linearLayout = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)

                val Constraintlayout = linearLayoutManager.inflate(R.layout.inflate_add_filter_form_view, null)
                val form_add_edt = Constraintlayout.findViewById<TextInputEditText>(R.id.form_add_EDT)
                val form_add_textinput = Constraintlayout.findViewById<TextInputLayout>(R.id.form_add_TL)
                val form_add_mul_textinput = Constraintlayout.findViewById<TextInputLayout>(R.id.form_add_mul_TL)
                val form_add_mul_edt = Constraintlayout.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
                val form_spinner_lay = Constraintlayout.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
                val form_spinner_edt = Constraintlayout.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
                val form_radio_group = Constraintlayout.findViewById<RadioGroup>(R.id.form_radio_group)
                val form_radio_layout = Constraintlayout.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
                val form_radio_text = Constraintlayout.findViewById<TextView>(R.id.form_RadioGroup_text)
                val switchView = Constraintlayout.findViewById<SwitchCompat>(R.id.form_switch)
                val form_switch_layout = Constraintlayout.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
                val form_checkbox_layout = Constraintlayout.findViewById<LinearLayout>(R.id.form_checkbox_layout)
                val form_checkbox_text = Constraintlayout.findViewById<TextView>(R.id.form_checkbox_text)
                val form_checkbox = Constraintlayout.findViewById<AppCompatCheckBox>(R.id.form_checkbox)

                aCommonSaveValue.internalName = aFieldList.internalName
                aCommonSaveValue.fieldType = aFieldSubTyp.internalName
                aCommonSaveValue.fieldID = aFieldList.fieldID
                aCommonSaveValue.fieldName = aFieldList.fieldName
                aCommonSaveValue.moduleInternalName = aFieldList.field_moduleInternalName
                aSaveFilterList.add(aCommonSaveValue)

                // Show only the input matching the field's sub type
                when(aFieldSubTyp.internalName) {
                    "Email", "Website", "SingleFreeText", "Phone", "Mobile", "SmallInt",
                    "Decimal", "Fax", "BigInt", "BigMoney", "SmallMoney", "KPIindicator",
                    "DefaultInt", "Percentage", "TinyInt" -> {
                        form_spinner_lay.visibility = View.GONE
                        form_radio_layout.visibility = View.GONE
                        form_add_textinput.visibility = View.VISIBLE
                        tkUIFields?.editTextCreation(aFieldList,aFieldSubTyp,form_add_edt,form_add_textinput,"1")
                    }

                    "FixedList", "TimeOnly", "LookupFull", "LookupLite", "DateTime", "DateOnly" -> {
                        form_spinner_lay.visibility = View.VISIBLE
                        form_add_mul_textinput.visibility = View.GONE
                        form_add_textinput.visibility = View.GONE
                        form_checkbox.visibility = View.GONE
                        form_radio_layout.visibility = View.GONE
                        tkUIFields?.lookupCreation(aFieldList,aFieldSubTyp,form_spinner_lay,form_spinner_edt,mFragmentManager,"A")
                    }

                    "MultiFreeText", "MultiHTMLText" -> {
                        form_add_mul_textinput.visibility = View.VISIBLE
                        form_add_textinput.visibility = View.GONE
                        form_radio_layout.visibility = View.GONE
                        tkUIFields?.multiLineTextCreation(aFieldList,aFieldSubTyp,form_add_mul_edt,form_add_mul_textinput)
                    }

                    "DropdownList", "Checkbox","ToggleSwitch","Radiobutton" -> {
                        form_add_mul_textinput.visibility = View.GONE
                        form_add_textinput.visibility = View.GONE
                        form_spinner_lay.visibility = View.GONE
                        if(aFieldSubTyp.internalName.equals("Radiobutton")) {
                            tkUIFields?.twoOptionRadioButton(aFieldList,aFieldSubTyp,form_radio_layout,form_radio_text,form_radio_group,aFieldList.defaultValue)
                        } else if(aFieldSubTyp.internalName.equals("Checkbox")) {
                            tkUIFields?.twoOptionCheckBox(aFieldList,aFieldSubTyp,form_checkbox_layout,form_checkbox_text,form_checkbox,aFieldList.defaultValue)
                        } else if(aFieldSubTyp.internalName.equals("ToggleSwitch")) {
                            tkUIFields?.twoOptionSwitch(aFieldList,aFieldSubTyp,form_switch_layout,switchView,aFieldList.defaultValue)
                        } else if(aFieldSubTyp.internalName.equals("DropdownList")) {
                            tkUIFields?.twoOptionDropDown(aFieldList,aFieldSubTyp,form_spinner_lay,form_spinner_edt,aFieldList.defaultValue)
                        }
                    }
                }

                // The row is added even when its sub type matched no branch of the when.
                parentLayout.addView(Constraintlayout, linearLayout)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Collects one AddFormValue per input row and copies each value into the aSaveFilterList entry
     * with the same internal name. Entries with no matching row keep their earlier value, and when
     * two rows share a name the later row's value is kept. Inside the loops aFormValue and
     * aSaveFilterList name single elements, shadowing the list and the field.
     */
    private fun getFormValue() {

        try {

            val aHelper = TKHelper()
            aHelper.hideKeyboard(activity!!)

            val parentView = mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter)
            val childCount = parentView!!.childCount
            val aFormValue = ArrayList<AddFormValue>()
            for (i in 0 until childCount) {
                val childView = mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter)?.getChildAt(i)
                getSingleFormValue(childView!!, aFormValue, i)
            }

            for (iSaveFilter in 0 until aFormValue.size) {
                val aFormValue = aFormValue[iSaveFilter]
                for (iCommonSaveValue in 0 until aSaveFilterList.size) {
                    val aSaveFilterList = aSaveFilterList[iCommonSaveValue]
                    if(aFormValue.internalName==aSaveFilterList.internalName) {
                        aSaveFilterList.value=aFormValue.value
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads every row inside one container: all six TKUiFields readers write into the same
     * AddFormValue, and aChild passes the container's index.
     */
    private fun getSingleFormValue(parentView: View, aFormValue: ArrayList<AddFormValue>, aChild: Int) {

        try {
            val formParentView = parentView.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
            val childCount = formParentView!!.childCount
            for (i in 0 until childCount) {
                val childView = formParentView.getChildAt(i)
                val form_add_edt = childView!!.findViewById<TextInputEditText>(R.id.form_add_EDT)
                val form_add_mul_edt = childView.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
                val form_spinner_layout = childView.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
                val form_spinner_edt = childView.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
                val form_checkbox_layout = childView.findViewById<LinearLayout>(R.id.form_checkbox_layout)
                val form_checkbox_edt = childView.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
                val form_switch_layout = childView.findViewById<SwitchCompat>(R.id.form_switch)
                val form_switch_radio_layout = childView.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
                val form_radio_group = childView.findViewById<RadioGroup>(R.id.form_radio_group)
                val form_radio_group_layout = childView.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
                val aAddValue = AddFormValue()
                tkUIFields?.getEditTextTagValue(form_add_edt, aAddValue, aChild)
                tkUIFields?.getMultiTextTagValue(form_add_mul_edt, aAddValue, aChild)
                tkUIFields?.getSpinnerTagValue(form_spinner_edt, aAddValue, aChild, form_spinner_layout)
                tkUIFields?.getRadioGroupTagValue(form_radio_group_layout, form_radio_group, aAddValue, aChild)
                tkUIFields?.getSwitchTagValue(form_switch_radio_layout, aAddValue, aChild, form_switch_layout)
                tkUIFields?.getCheckBoxTagValue(form_checkbox_layout, aAddValue, aChild, form_checkbox_edt)
                aFormValue.add(aAddValue)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resets the inputs of every container in ll_dynamic_filter; aSaveFilterList itself is left
     * unchanged.
     */
    private fun clearAll() {
        val aHelper = TKHelper()
        aHelper.hideKeyboard(activity!!)

        val parentView = mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter)
        val childCount = parentView!!.childCount
        for (i in 0 until childCount) {
            val childView = mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter)?.getChildAt(i)
            setSingleFormValue(childView!!)
        }

    }

    /**
     * Each input is reset only when it carries a tag, which is cast to FormTag: its mValue is
     * emptied and the view cleared or unchecked, and all radio buttons are unchecked. A
     * multi-select spinner gets an empty ArrayList as its layout tag, other spinners an empty
     * string. A tag of another type makes the cast throw, and the catch then ends the reset for
     * the rest of this container.
     */
    private fun setSingleFormValue(view: View) {
        try {
            val container: LinearLayout = view.findViewById(R.id.dynamic_parent_layout)
            for (parentPosition in 0 until container.childCount) {
                val child = container.getChildAt(parentPosition)!!
                val formEditText: TextInputEditText = child.findViewById(R.id.form_add_EDT)
                val formMulEditText: TextInputEditText = child.findViewById(R.id.form_add_mul_EDT)
                val formSpinnerLayout: TextInputLayout = child.findViewById(R.id.form_spinner_LAY)
                val formSpinnerEditText: TextInputEditText =
                    child.findViewById(R.id.form_spinner_EDT)
                val formChecklayout =
                    child.findViewById<LinearLayout>(R.id.form_checkbox_layout) as LinearLayout
                val formCheckbox: AppCompatCheckBox = child.findViewById(R.id.form_checkbox)
                val formSwitchCompat: SwitchCompat = child.findViewById(R.id.form_switch)
                val formSwitchCompatlayout =
                    child.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout) as LinearLayout
                val formRadioGroup: RadioGroup = child.findViewById(R.id.form_radio_group)
                val formRadiolayout =
                    child.findViewById<LinearLayout>(R.id.form_RadioGroup_layout) as LinearLayout
                if (formEditText.getTag() != null) {
                    val formTag: FormTag = formEditText.getTag() as FormTag
                    formTag.mValue = ""
                    formEditText.setTag(formTag)
                    formEditText.setText("")
                }
                if (formMulEditText.getTag() != null) {
                    val formTag: FormTag = formMulEditText.getTag() as FormTag
                    formTag.mValue = ""
                    formMulEditText.setTag(formTag)
                    formMulEditText.setText("")
                }
                if (formSpinnerEditText.getTag() != null) {
                    val formTag: FormTag = formSpinnerEditText.getTag() as FormTag
                    formTag.mValue = ""
                    formSpinnerEditText.setTag(formTag)
                    formSpinnerEditText.setText("")
                    if (formTag.multiSelect == "1") {
                        if (formSpinnerLayout.getTag() != null) {
                            formSpinnerLayout.setTag(ArrayList<String>())
                        } else {
                            formSpinnerLayout.setTag("")
                        }
                    } else {
                        if (formSpinnerLayout.getTag() != null) {
                            formSpinnerLayout.setTag("")
                        } else {
                            formSpinnerLayout.setTag("")
                        }
                    }
                }
                if (formChecklayout.getTag() != null) {
                    val formTag: FormTag = formChecklayout.getTag() as FormTag
                    formTag.mValue = ""
                    formChecklayout.setTag(formTag)
                    formCheckbox.isChecked = false
                }
                if (formSwitchCompatlayout.getTag() != null) {
                    val formTag: FormTag = formSwitchCompatlayout.getTag() as FormTag
                    formTag.mValue = ""
                    formSwitchCompatlayout.setTag(formTag)
                    formSwitchCompat.isChecked = false
                }
                if (formRadiolayout.getTag() != null) {
                    val formTag: FormTag = formRadiolayout.getTag() as FormTag
                    formTag.mValue = ""
                    formRadiolayout.setTag(formTag)
                    for (i in 0 until formRadioGroup.childCount) {
                        val rdBtn = formRadioGroup.getChildAt(i) as? RadioButton
                        if (rdBtn != null) {
                            rdBtn.isChecked = false
                            if (i == i) {
                                rdBtn.isChecked
                            }
                        }
                    }
                }
            }
        } catch (o: Exception) {
            o.printStackTrace()
        }
    }

    /**
     * Marks the module as having a task module entry; nothing in this class sets isTask back to
     * false.
     */
    private fun taskModule() {
        if (mDBHelper.getTaskModule("Module", mPassObject.moduleID!!) != null) {
            isTask = true
        }
    }

    private fun setOffset(aPage: Int) {
        this.mOffset = aPage
    }

    fun getOffSet(): Int {
        return this.mOffset
    }

    /**
     * Marks each flat row with "is_HighLight_" set to "1" or "0" by the action builder filter. The
     * row first goes to setViewItemValue, and the filter test receives a LinkedHashMap copy
     * because dynamicList holds HashMaps; the mark is written to the original row.
     */
    fun CheckFilterCondtion_View() {
        try {
            val name = if (mPassObject.internalName != null) mPassObject.internalName else ""
            if (dynamicList.size > 0) {
                for (subData in dynamicList) {
                    mFilterFunction.setViewItemValue(subData)
                    val aItemdata = LinkedHashMap<String, String>(subData)
                    if (mFilterFunction.getFilterSubgridItem(mFilterID, name!!, aItemdata)) {
                        subData.put("is_HighLight_", "1")
                    } else {
                        subData.put("is_HighLight_", "0")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same marking for the grouped child rows, which are already LinkedHashMaps and are tested
     * directly.
     */
    private fun CheckFilterCondtion_ExpandListView() {
        try {

            val name = if (mPassObject.internalName != null) mPassObject.internalName else ""
            if (dynamicSubList.size > 0) {
                dynamicSubList.forEach { _, listValuesArr ->
                    if (listValuesArr.size > 0) {
                        for (values in listValuesArr) {

                            if (mFilterFunction.getFilterSubgridItem(mFilterID, name!!, values)) {
                                values.put("is_HighLight_", "1")
                            } else {
                                values.put("is_HighLight_", "0")
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets the shared DBCommonValues.mActionColor_Code from the view's action builder entries:
     * each ViewOnLoad HighlightColour entry writes actionValue2 when it applies to ViewOnly or
     * ViewandSubgrid and empties the code otherwise, so the last such entry decides. With no
     * matching entry the earlier colour stays.
     */
    fun GetActionColorView() {
        try {
            val aList: ArrayList<ActionBuilderSaveValue>? =
                mActionBuilder.checkActionBuilderView(
                    mobileViewListList.get(0).mobileViewTabID ?: "",
                    mMobileView.mobileViewID ?: ""
                )
            if (aList != null && aList.size > 0) {
                for (currentData in aList) {
                    if (currentData.triggerOnTypeInternalName == "ViewOnLoad" && currentData.triggerActionInternalName == "HighlightColour") {
                        if (currentData.saveOnFieldInternalName == "ViewOnly" || currentData.saveOnFieldInternalName == "ViewandSubgrid") {
                            DBCommonValues.mActionColor_Code = currentData.actionValue2 ?: ""
                        } else {
                            DBCommonValues.mActionColor_Code = ""
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Filters the loaded flat rows for hidden data and then builds the RecyclerView. Each task
     * works on its own copy of dynamicList taken at construction and writes it back only while it
     * is still the task held in dynamicListAsyncTask.
     */
    inner class DynamicListAsyncTask(aSubgridFieldList: ArrayList<SubgridView>) :
        CoRoutineAsyncTask<Int, Int, String>() {

        val aSubgridFieldList: ArrayList<SubgridView> = aSubgridFieldList

        private var aLoadedList: ArrayList<HashMap<String, String>> = ArrayList(dynamicList)

        /**
         * Shows the progress dialog, which onPostExecute or onDestroyView dismisses.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            mgProgressDialog.show()
        }

        override fun doInBackground(vararg params: Int?): String {
            // The comparison ignores case; for this user type, hidden-data filtering is skipped
            // and the loaded rows are left as they are.
            if (!TKHelper().getCurrentUserType()
                    .equals("11100000-0000-0000-0000-111000000002", true)
            ) {
                aLoadedList = mFilterFunction.checkHiddenData(
                    mMobileView.associatedMobileFormID,
                    aLoadedList,
                    mPassObject.internalName + "ID",
                    mFilterFunction,
                    mPassObject.internalName!!,
                    mActionBuilder
                )
            }
            // Always "DATA", the value onPostExecute checks for before applying the rows.
            return "DATA"
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // A page the user has already left (another module opened meanwhile) has no activity
            // to build its list in.
            if (result == "DATA" && isAdded && this === dynamicListAsyncTask) {
                // The filtered copy becomes dynamicList, the offset returns to page 0, and
                // setupRecyclerView builds the adapter and scroll listener over it.
                dynamicList = aLoadedList

                setOffset(0) // Dynamic list from starting index 0

                setupRecyclerView(aSubgridFieldList)
                mSimpleListAdapter?.update(dynamicList)
                mgProgressDialog.dismiss()
                dynamicListAsyncTask.cancel(false)
            }
        }

        override fun onProgressUpdate(vararg values: Int?) {
            // Logs the first progress value, or 0 when it is null.
            Logger().e((values[0] ?: 0).toString())
        }

        override fun onCancelled(result: String?) {
            super.onCancelled(result)
            Logger().e("CANCELLED::::::::::::")
        }
    }
}
