/*
 * Shows a module's records from the local database so the user can pick values for a linked
 * subgrid or lookup, either as an expandable list grouped by one field or as a flat RecyclerView.
 * init reads the fragment arguments, loads the view-list settings for the tab, builds both list
 * adapters and a dynamic advanced-filter form, and wires the done, search and clear buttons.
 * getViewListByTab is the central reload: it resolves the sort and order fields, then fills
 * dynamicGroupList and dynamicSubList through getMobileViewGroup, or fills dynamicList through
 * getData. Selections arrive by local broadcast and are kept in selected_value. The done button
 * hands selected_value to the edit or add form fragment when one was set, otherwise broadcasts it,
 * and then pops the back stack.
 */
package com.pelronix.reilcrm.screens

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.adapter.TKDynamicExpandListAdapter
import com.pelronix.reilcrm.adapter.TKLookupExpandListAdapter
import com.pelronix.reilcrm.adapter.TKLookupSimpleListAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldOption
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewListGroup
import com.pelronix.reilcrm.pojo.MobileViewTab
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.SubListArray
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.TKAdvanceFilterFunction
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.TKLookupFullFilterFunction
import com.pelronix.reilcrm.utils.TKProgressDialog
import com.pelronix.reilcrm.utils.TKUiFields
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid

import java.io.Serializable

/**
 * Acts as the child listener for the expandable adapter, where childList opens a record, and as
 * the form-update listener, where onFormUpdatedAndEdit reloads the list. Most fields are shared
 * state between the argument reader, the reload methods and the adapters, so the order in which
 * init calls them matters.
 */
class TKLinkedSubgridList : Fragment(), CommonValues,
    TKDynamicExpandListAdapter.ChildListener, onFormUpdatedAndEditListener {

    lateinit var mView: View
    lateinit var mMobileView: MobileView
    var mIsShowCommonItems: String? = null
    var isCommonCount = false
    lateinit var mMobileViewTab: MobileViewTab
    lateinit var mPassObject: Module
    /**
     * Comes from the "pass_subgrid" argument and may be null. Its InternalName is stamped onto the
     * selection by the done button, and the object is handed to both adapters through
     * setMobileSubGrid.
     */
    var mobileSubgrid : MobileSubgrid? = null
    private lateinit var mActionBuilder: TKActionBuilder
    private lateinit var mAdvanceFilterFunction: TKAdvanceFilterFunction

    private var mSearchView: SearchView? = null
    private lateinit var mGroupByInternalName: String
    private lateinit var strGroupFieldID: String

    /**
     * Replaced, not refilled, on every reload by getViewListByTab. Only element [0] is ever read,
     * by the sort helpers, the adapters, the filter builder and the filter save calls.
     */
    private var mobileViewListList = ArrayList<MobileViewList>()
    /**
     * Group-by settings of the first view list. A non-empty list sends the reload down the grouped
     * path, and element [0] supplies the group-by field id, the show-count flag and the collapse
     * flag.
     */
    private var mobileViewListGroupList = ArrayList<MobileViewListGroup>()

    var sortaDisplayType: Field? = null
    var orderbyFiledType: Field? = null
    private var aFieldList = ArrayList<Field>()
    /**
     * Flat rows for the RecyclerView, each row a column-name to value map. getData replaces the
     * list on every reload and pushes it to the simple adapter through update.
     */
    var dynamicList = ArrayList<HashMap<String, String>>()
    var dynamicGroupList = ArrayList<HashMap<String, String>>()
    /**
     * Maps each group header label to a list holding one SubListArray with that group's rows. As a
     * LinkedHashMap it keeps header order equal to insertion order, and assigning an existing
     * label again replaces the rows but keeps the label's first position.
     */
    var dynamicSubList = LinkedHashMap<String, ArrayList<SubListArray>>()
    private var mBusinessList: ExpandableListView? = null
    private var mContactList: RecyclerView? = null


    private var mAdapterGroupItemExpand: TKLookupExpandListAdapter? = null
    private var mAdapterSingleItem: TKLookupSimpleListAdapter? = null

    private lateinit var mFilterFunction: TKFilterFunction
    lateinit var mFragmentManager: TKFragmentManager


    private var mDoneFabBTN: FloatingActionButton? = null


    private var tkUIFields: TKUiFields? = null
    lateinit var mListData: LinkedHashMap<ListValue, ArrayList<HashMap<String, String>>>
    private var mLoginInfo: LoginResponse.Logins? = null


    var tKAddFormFragment: TKAddFormFragment? = null
    var tKEditFormFragment: TKEditFormFragment? = null

    /**
     * Lazy, so the first access must happen while an activity is attached. It holds the
     * application context, which is used for the broadcast manager, the progress dialog and the
     * layout manager.
     */
    val mContext: Context by lazy { activity!!.applicationContext }
    /**
     * Created on first use and shared by every database read in this fragment. Like mContext, it
     * needs an attached activity at that moment.
     */
    val mDBHelper: TKDbHelper by lazy { TKDbHelper(activity!!.applicationContext) }
    private var mgProgressDialog: TKProgressDialog? = null

    var mModuleName: String = ""
    var mModuleID: String = ""
    var mSearchBool = true
    var listofTitleList = ArrayList<ListValue>()
    /**
     * Bundle keys written by newInstance and read back by getBundleValue. Both sides must use
     * these same fields for the arguments to match.
     */
    val passedDateKey = "ListofValue"
    val tabId = "tabId"
    var passTabId: String = ""
    private var mContactSearch: String = "0"
    var sortFieldName = ""
    var sortDisplayFieldName = ""
    var orderbyFieldName = ""
    /**
     * Sort direction passed to every row query. It starts as "1" and is overwritten by
     * getsortbyField with the view list's sortByAsc whenever that list has at least one view-list
     * field.
     */
    var sortASC = "1"
    var sortField: String = ""
    var mPassID = ""
    var mPassScreen = ""
    var mLocalBroadcastManager: LocalBroadcastManager? = null
    val mIntentFilter = IntentFilter()
    /**
     * Multi-select flag from the "multi_select" argument. It is only forwarded to both adapters;
     * the done-button visibility check reads the flag on selected_value instead.
     */
    var IsMultiSelect: String = ""
    var mGlobalSubchild = ArrayList<SubListArray>()

    /**
     * Holds one entry per advanced-search field, appended in createDynamicFilterView. getFormValue
     * writes the typed values into these entries, and the search and clear buttons pass the list
     * to the filter builder and to toRetainFilterSearchSave.
     */
    var aSaveFilterList = ArrayList<CommonSaveValue>()
    /**
     * Filter text passed into every row query. It stays empty until the search button builds it,
     * and the clear button sets it back to empty.
     */
    var mSubFilter: String = ""
    var aType: Int? = null
    /**
     * The current lookup selection. It is seeded from the arguments when Type is 1, replaced by
     * incoming broadcasts, handed to both adapters when they are built, and returned by
     * getSelectedList.
     */
    var selected_value: LookUpPassData? = null
    val addingLinkedSubgridKey = "addingLinkedSubgrid"
    var aViewID: String? = ""
    var addingLinkedSubgrid = false




    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mView = inflater.inflate(R.layout.dynamic_lookup_list, container, false)
        setHasOptionsMenu(true)
        // Registered in onCreateView, unregistered in onPause and registered again in onResume.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext)
        // The same action string is used by the done button's broadcast and checked again inside
        // mBroadcastReceiver.
        mIntentFilter.addAction("com.pelronix.tkv2.project.action.lookup_full")
        mLocalBroadcastManager!!.registerReceiver(mBroadcastReceiver, mIntentFilter)
        // init must run after mView is inflated, because it looks up every widget on mView and
        // reads the arguments.
        init(mView)
        return mView
    }


    /**
     * Arguments come in two shapes. If "SCREEN" is present, only the module, form id, tab id and
     * view tab are read. Otherwise the full set written by newInstance is read. Each `as String`
     * or non-null `as` cast throws when its key is missing or null; "pass_subgrid", read before
     * the branch, may be null.
     */
    private fun getBundleValue() {
        if (this.arguments != null) {
            val aBundle = this.arguments!!
            mMobileView = MobileView()
            // These three values are read before the SCREEN check, so both argument shapes carry
            // the linking flag, the view id and the optional subgrid.
            addingLinkedSubgrid = aBundle.getBoolean(addingLinkedSubgridKey)
            aViewID = aBundle.getString("mobile_view")
            mobileSubgrid = aBundle.getSerializable("pass_subgrid") as MobileSubgrid?
            val email = aBundle.containsKey("SCREEN")
            // In the SCREEN shape the list titles, pass id, pass screen, Type and multi-select are
            // not read, so aType stays null, selected_value stays null and getData takes its
            // unscoped query.
            if (email) {

                mPassObject = aBundle.getSerializable("pass_Module") as Module
                mModuleName = mPassObject.moduleName ?: ""
                mModuleID = mPassObject.moduleID ?: ""
                mMobileView.associatedMobileFormID =
                    aBundle.getString("AssociatedMobileFormID") as String
                mMobileView.associatedTabletFormID = ""
                passTabId = aBundle.getString("Pass_tab") as String
                mMobileViewTab = aBundle.getSerializable("mobile_view_tab") as MobileViewTab
            } else {
                mPassObject = aBundle.getSerializable("pass_Module") as Module
                listofTitleList =
                    aBundle.getSerializable(passedDateKey) as ArrayList<ListValue>
                (activity as TKMainActivity).setHeaderTitle(mPassObject.moduleName ?: "")
                mModuleName = mPassObject.moduleName ?: ""
                mModuleID = mPassObject.moduleID ?: ""
                mMobileView = aBundle.getSerializable("pass_form") as MobileView
                passTabId = aBundle.getString(tabId) as String
                mPassID = aBundle.getString("pass_id") as String
                mPassScreen = aBundle.getString("pass_screen") as String
                // Bundle.getInt returns 0 for a missing key, so aType is never null after this
                // line. Only the value 1 makes the next block load the preselected lookup value.
                aType = aBundle.getInt("Type")
                IsMultiSelect = aBundle.getString("multi_select") as String
                mMobileViewTab = aBundle.getSerializable("mobile_view_tab") as MobileViewTab
                if (aType != null && aType == 1) {
                    selected_value =
                        aBundle.getSerializable("Look_up_pass_value") as LookUpPassData
                }
            }
        }

    }

    private fun init(mView: View) {
        // Each helper takes the activity, so init must run while the fragment is attached. The
        // later reload and filter-building steps depend on all of them.
        mFilterFunction = TKFilterFunction(activity!!)
        mActionBuilder = TKActionBuilder(activity!!)
        mAdvanceFilterFunction = TKAdvanceFilterFunction(activity!!)
        mgProgressDialog = TKProgressDialog(mContext)
        mFragmentManager = TKFragmentManager(activity!!)
        mBusinessList = mView.findViewById(R.id.expandableListView)
        mContactList = mView.findViewById(R.id.contact_list_RV)
        mDoneFabBTN = mView.findViewById(R.id.action_done_btn)
        mSearchView = mView.findViewById(R.id.ns_filter_search_view)
        mListData = LinkedHashMap()
        mLoginInfo =
            TKPrefs.getObject("Login_object", LoginResponse.Logins::class.java)

        // The done button behaves differently depending on the caller. With no edit or add form
        // attached, the selection goes out as a broadcast; with a form attached, the selection is
        // delivered straight to that form.
        mDoneFabBTN?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                 if (tKEditFormFragment == null&&tKAddFormFragment==null) {
                        val mBundle = Bundle()
                        // The broadcast bundle uses the keys "Look_up_passing_bundle" and
                        // "Look_up_passing_value". mBroadcastReceiver only reads
                        // "Look_up_pass_bundle", so this broadcast does not replace
                        // selected_value.
                        mBundle.putSerializable("Look_up_passing_value", selected_value)
                        mBundle.putSerializable("pass_Module", mPassObject)
                        val mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext)
                        mLocalBroadcastManager.sendBroadcast(
                            Intent("com.pelronix.tkv2.project.action.lookup_full")
                                .putExtra("Look_up_passing_bundle", mBundle)
                        )
                 } else {
                     // Before the selection is handed to a form, it is tagged with the view id
                     // from the arguments and with the subgrid's internal name, or an empty string
                     // when there is no subgrid.
                     selected_value?.moduleViewID = aViewID
                     selected_value?.aSubgridName = mobileSubgrid?.InternalName ?: ""
                     // When both forms are set, the edit form takes precedence. A form receives
                     // data only when its linkedFilteration returns true, and a null selection is
                     // sent as a new empty LookUpPassData.
                     if (tKEditFormFragment != null) {
                         filterDuplicatedTimes(mobileSubgrid)
                         if (tKEditFormFragment?.linkedFilteration(mobileSubgrid, selected_value) == true) {
                             tKEditFormFragment?.onLinkedDataReceived(selected_value ?: LookUpPassData())
                         }
                     }else if (tKAddFormFragment != null) {
                         if (tKAddFormFragment?.linkedFilteration(mobileSubgrid, selected_value) == true) {
                             tKAddFormFragment?.onLinkedDataReceived(selected_value ?: LookUpPassData())
                         }
                     }
                 }

                // Runs on every path, so this screen is always popped once the selection has been
                // broadcast or offered to a form.
                mFragmentManager.onBackPress()
            }
        })

        // Must come before the reload, because the reload needs passTabId and mPassObject from the
        // arguments. tkUIFields is cleared here and rebuilt below only after mobileViewListList
        // has been loaded.
        getBundleValue()
        tkUIFields = null
        TKLookupFullFilterFunction(mContext)

        // This first reload fills mobileViewListList. The TKUiFields constructor and
        // setupRecyclerView both index element [0] of it, so they must run after this call.
        getViewListByTab(passTabId, this.mPassObject, false)
        tkUIFields = TKUiFields(
            activity!!, mPassObject, mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter),
            "",
            "",
            mobileViewListList[0].mobileViewListID ?: ""
        )
        // The toolbar reads mMobileViewTab and the adapters read the sort fields set by the
        // reload. createAdvanceSearchView needs tkUIFields to exist, because its field builders
        // are called through a safe call and are skipped when tkUIFields is null.
        setToolbar()
        setupRecyclerView()
        createAdvanceSearchView()

        mView.findViewById<Button>(R.id.btn_search).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                // Copies the current filter inputs into aSaveFilterList first, so the filter
                // string built next reflects what the user typed.
                getFormValue()
                mSubFilter = mAdvanceFilterFunction.getFilterViewList(
                    mobileViewListList[0],
                    mPassObject.internalName!!, aSaveFilterList, ""
                )
                // Reloads with isSearch true. If the filtered result is empty, the tab
                // controller's search icon then stays visible, so the user can still reach the
                // filter.
                getViewListByTab(passTabId, mPassObject, true)
                // Stores the filter values against the first view list's id with the flag true;
                // the clear button calls the same helper with false.
                TKHelper().toRetainFilterSearchSave(
                    mContext,aSaveFilterList, mobileViewListList[0].mobileViewListID ?: "", true
                )
            }
        })

        mView.findViewById<Button>(R.id.btn_clear).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                // Clear
                try {
                    val mFilterButton = mView.findViewById<ImageView>(R.id.img_advace_filter)
                    mFilterButton.setImageResource(R.drawable.ic_filter)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The filter is emptied before the reload, so the reload returns unfiltered rows.
                // clearAll then resets the input widgets and their tags.
                mSubFilter = ""
                getViewListByTab(passTabId, mPassObject, false)
                clearAll()
                TKHelper().toRetainFilterSearchSave(
                    mContext,aSaveFilterList, mobileViewListList[0].mobileViewListID ?: "", false
                )
            }
        })
    }

    private fun setToolbar() {

        // A back-stack count of 1 means this screen is the root. The root shows the drawer icon
        // and the search icon (only when the tab's isFilterVisible is "1"); deeper screens show
        // the back icon and always hide search.
        if (mFragmentManager.getMBackStackCount() == 1) {
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.GONE
            if (mMobileViewTab.isFilterVisible == "1") {
                mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility =
                    View.VISIBLE

            } else {
                mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility =
                    View.GONE
            }
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE


            // Opening the drawer needs the host to be a TKMainActivity.
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        (activity as TKMainActivity).openDrawer()
                    }
                })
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

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Detaching and re-attaching forces onCreateView and init to run again each time the
            // fragment becomes visible, so the list and filter form are rebuilt from the current
            // arguments and database.
            fragmentManager!!.beginTransaction()
                .detach(this).attach(this).commit()

        }
    }

    override fun onResume() {
        super.onResume()

        // Reloads on every resume, so edits made on other screens appear. The filter panel's
        // default state is restored only while mSearchBool is true; an empty result sets it to
        // false.
        getViewListByTab(passTabId, mPassObject, false)
        if (mSearchBool)
            searchOption(mSearchBool, true)

        (activity as TKMainActivity).setDrawerEnabled(true)
        // Unregistering first prevents a second registration of the same receiver, which would
        // deliver each broadcast twice. onCreateView has already registered it once before the
        // first onResume.
        mLocalBroadcastManager?.let {
            it.unregisterReceiver(mBroadcastReceiver)
            it.registerReceiver(mBroadcastReceiver, mIntentFilter)
        }
    }


    override fun onPrepareOptionsMenu(menu: Menu) {
        // The save action is hidden while this list is shown; the null check covers a menu that
        // has no save item.
        val item = menu.findItem(R.id.action_save)
        item?.isVisible = false


        super.onPrepareOptionsMenu(menu)
    }

    /**
     * aBool false hides the filter panel. isDefault false shows it. isDefault true applies the tab
     * settings: with isFilterVisible "1", isFilterPinned "0" hides the panel and any other value
     * shows it; with isFilterVisible not "1", the visibility is left as it is.
     */
    fun searchOption(aBool: Boolean, isDefault: Boolean) {
        val mFilterPinStatus = mMobileViewTab.isFilterPinned
        val mFilterVisibleStatus = mMobileViewTab.isFilterVisible
        if (aBool) {

            if (isDefault) {
                if (mFilterVisibleStatus == "1") {
                    if (mFilterPinStatus == "0") {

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

    override fun childList(aBusiness: HashMap<String, String>, aPos: Int) {
        try {
            val mBundle = Bundle()
            mBundle.putString("type", "1")
            mBundle.putSerializable("pass_Module", mPassObject)
            // The record id is read from the key formed by the module's internal name plus "ID",
            // so a module named "Contact" reads "ContactID". getValue throws when the key is
            // absent; that exception is caught below and only logged.
            mBundle.putString("pass_id", aBusiness.getValue(mPassObject.internalName + "ID"))
            mBundle.putString("Pass_tab", passTabId)
            mFragmentManager.updateContent(
                TkEditFormTabController(),
                "TkEditFormTabController",
                mBundle
            )
        } catch (e: Exception) {
            Log.e("error", e.toString())
        }
    }

    override fun onFormUpdatedAndEdit(passTabId: String, mPassObject: Module) {
        // Reloads without search mode, using the tab and module supplied by the caller rather than
        // the stored fields.
        getViewListByTab(passTabId, mPassObject, false)
    }

    fun onResumeFragment() {
        mContext
    }


    /**
     * Loads the view lists for the tab, then sets the sort field and the order field from the
     * first one. If that view list has group settings, rows are built grouped; otherwise they are
     * built flat. Any exception, including one from an empty view list or a missing group value,
     * is printed and leaves the previous rows on screen.
     */
    private fun getViewListByTab(mobileViewTabID: String, moduleObj: Module, isSearch: Boolean) {
        try {
            val sortByCount = ArrayList<Any>()
            mobileViewListList.clear()
            sortByCount.clear()
            // Replaces the field with a new list from the database, so the clear above only
            // empties the old list object.
            mobileViewListList = mDBHelper.getMobileViewList("MobileViewList", mobileViewTabID)

            getsortbyField(mobileViewListList[0])
            getOrderbyField(mobileViewListList[0])
            if (mobileViewListList.size > 0) {
                mobileViewListGroupList = mDBHelper.getMobileViewGroupList(
                    mobileViewListList[0].mobileViewListID,
                    "MobileViewListGroup"
                )
                // An empty group list sends the reload down the flat RecyclerView path, keyed by
                // the module's internal name.
                if (mobileViewListGroupList.size > 0) {
                    getMobileViewGroup(mobileViewListGroupList, moduleObj, isSearch)
                } else {
                    getData(moduleObj.internalName ?: "", isSearch)
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Builds dynamicSubList for the expandable list. The group-by field's type decides where
     * header labels come from: formatted dates, the two option labels, or list or lookup entries
     * matched by id. The expandable adapter is then rebuilt and its groups are expanded if needed.
     */
    private fun getMobileViewGroup(
        mobileViewListGroupList: ArrayList<MobileViewListGroup>,
        moduleObj: Module,
        isSearch: Boolean
    ) {
        var list: ArrayList<ListValue> = ArrayList()
        var twooptionValueList: FieldOption? = null
        // Only the first group setting is used. Its field id drives the field name, the field type
        // and the label lookups below.
        strGroupFieldID = mobileViewListGroupList[0].groupByFieldID.toString()
        aFieldList = mDBHelper.getModuleGroupByName("Field", strGroupFieldID)
        val aField = mDBHelper.getFieldDetails("Field", strGroupFieldID)
        if (aFieldList.size > 0) {
            mGroupByInternalName = aFieldList[0].internalName.toString()
        }
        // The `!!` throws when the field has no type id; getViewListByTab's catch then absorbs the
        // failure.
        val aFieldType = mDBHelper.getFieldTypDetails("FieldType", aField.fieldTypeID!!)
        if (aFieldType.internalName.equals("DateTime")) {
            // Fills dynamicSubList from whatever dynamicGroupList holds at this moment, which is
            // the previous load's groups. The DateTime branch further down rebuilds the labels
            // after dynamicGroupList has been refreshed.
            subChildDateTime(aField, moduleObj)
        } else if (aFieldType.internalName.equals("Lookup")) {
            // For lookup fields, the label list comes from the lookup's target module. When that
            // module's internal name is "User", assignedList is used; otherwise business ids of
            // that module are loaded.
            val mLookupList = mDBHelper.getFiledLookupIDList("FieldLookup", strGroupFieldID)
            if (mLookupList.size > 0) {
                val lookupModelName =
                    mDBHelper.getModuleInternalName("Module", mLookupList[0].moduleID!!)
                list = if (lookupModelName.isNotEmpty() && lookupModelName == "User") {
                    mDBHelper.assignedList
                } else {
                    mDBHelper.getBusinessIDList(lookupModelName)
                }
            }
        } else if (aFieldType.internalName.equals("TwoOptions")) {
            // For two-option fields, value1 and value2 of this option become the header labels for
            // true and false group values.
            twooptionValueList = mDBHelper.getFieldOptions("FieldOption", strGroupFieldID)
        } else {
            // Any other field type takes its labels from the ListValue rows of the field's
            // FieldList.
            val aFieldListID = mDBHelper.getFieldListID("FieldList", strGroupFieldID)
            list = mDBHelper.getListValue("ListValue", aFieldListID)
        }


        if (aFieldList.size > 0) {
            mGroupByInternalName = aFieldList[0].internalName.toString()
            dynamicGroupList.clear()
            dynamicSubList.clear()

            // Rows are indexed by the group field's internal name. Every loop below reads that
            // column with `!!`, so a row missing the column throws and aborts the whole rebuild.
            dynamicGroupList =
                mDBHelper.getModuleDetails(
                    moduleObj.internalName ?: "", mGroupByInternalName, mSubFilter
                )
            if (aFieldType.internalName.equals("DateTime")) {
                val aSubgroupByFieldType = mDBHelper.getFieldSubTypDetails(
                    "FieldSubType", aField.fieldSubTypeID!!, aField.fieldTypeID!!
                )
                for (i in 0 until dynamicGroupList.size) {
                    // Each group's rows are loaded with the current sort direction, order field,
                    // filter and common-count flag. Each row is copied into a LinkedHashMap before
                    // being stored.
                    val dynamicSubItemList = mDBHelper.getModuleSubGroupDetails(
                        moduleObj.internalName ?: "", mGroupByInternalName,
                        dynamicGroupList[i][mGroupByInternalName]!!, sortASC,
                        orderbyFieldName, mSubFilter, isCommonCount, aSelectedIdList = ArrayList()
                    ).map { LinkedHashMap(it) }

                    val mSubListArray = SubListArray()
                    // Each group gets its own list; the adapter shows element [0] of a group's list.
                    mGlobalSubchild = ArrayList()
                    mSubListArray.isCheck = ArrayList()
                    mSubListArray.subChild = ArrayList()


                    val mSubValue = dynamicGroupList[i][mGroupByInternalName]
                    // The header label is the group value reformatted from the subtype's stored
                    // pattern. It uses the field's own format when that is set, and a fixed
                    // pattern otherwise. Two raw values that format to the same label share one
                    // header, and the later group's rows replace the earlier ones.
                    when (aSubgroupByFieldType.internalName) {
                        "DateTime" -> {
                            val mConverDate: String
                            mConverDate = if (aFieldList[0].fieldFormat == null
                                || aFieldList[0].fieldFormat!!.isEmpty()
                            ) {
                                TKHelper().convertDateTime(
                                    mSubValue.toString(),
                                    "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS"
                                )
                            } else {
                                TKHelper().convertDateTime(
                                    mSubValue.toString(),
                                    "yyyy-MM-dd HH:mm:ss.SSS", aField.fieldFormat
                                )
                            }
                            // The date and two-option branches add a single false check flag per
                            // group; the list branch below adds one flag per row.
                            mSubListArray.isCheck?.add(false)
                            mSubListArray.subChild!!.addAll(dynamicSubItemList)
                            mGlobalSubchild.add(mSubListArray)
                            dynamicSubList[mConverDate] = mGlobalSubchild
                        }
                        "DateOnly" -> {
                            val mConverDate: String
                            mConverDate = if (aFieldList[0].fieldFormat == null
                                || aFieldList[0].fieldFormat!!.isEmpty()
                            ) {
                                TKHelper().convertDateTime(
                                    mSubValue.toString(),
                                    "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss.SSS"
                                )
                            } else {
                                TKHelper().convertDateTime(
                                    mSubValue.toString(),
                                    "yyyy-MM-dd", aField.fieldFormat
                                )
                            }
                            mSubListArray.isCheck?.add(false)
                            mSubListArray.subChild!!.addAll(dynamicSubItemList)
                            mGlobalSubchild.add(mSubListArray)
                            dynamicSubList[mConverDate] = mGlobalSubchild
                        }
                        "TimeOnly" -> {
                            val mConverDate: String
                            mConverDate = if (aFieldList[0].fieldFormat == null
                                || aFieldList[0].fieldFormat!!.isEmpty()
                            ) {
                                TKHelper().convertDateTime(
                                    mSubValue.toString(),
                                    "HH:mm", "HH:mm"
                                )
                            } else {
                                TKHelper().convertDateTime(
                                    mSubValue.toString(),
                                    "HH:mm", aField.fieldFormat
                                )
                            }
                            mSubListArray.isCheck?.add(false)
                            mSubListArray.subChild!!.addAll(dynamicSubItemList)
                            mGlobalSubchild.add(mSubListArray)
                            dynamicSubList[mConverDate] = mGlobalSubchild
                        }
                    }


                }
            } else if (aFieldType.internalName.equals("TwoOptions")) {
                // Two-option groups: when the field is "IsActive" (any case), the raw value is the
                // label. Otherwise "1" or "true" (any case) goes under value1 and anything else
                // under value2. So "TRUE" becomes value1, while "0" and "false" both map to
                // value2, where the later group replaces the earlier.
                for (i in 0 until dynamicGroupList.size) {
                    val dynamicSubItemList = mDBHelper.getModuleSubGroupDetails(
                        moduleObj.internalName ?: "", mGroupByInternalName,
                        dynamicGroupList[i][mGroupByInternalName]!!,
                        sortASC, orderbyFieldName, mSubFilter, isCommonCount, aSelectedIdList = ArrayList()
                    ).map { LinkedHashMap(it) }
                    val mSubListArray = SubListArray()
                    mGlobalSubchild = ArrayList()
                    mSubListArray.isCheck = ArrayList()
                    mSubListArray.subChild = ArrayList()


                    if (mGroupByInternalName.equals("IsActive", true)) {
                        mSubListArray.isCheck?.add(false)
                        mSubListArray.subChild!!.addAll(dynamicSubItemList)
                        mGlobalSubchild.add(mSubListArray)
                        dynamicSubList[dynamicGroupList[i][mGroupByInternalName] ?: ""] =
                            mGlobalSubchild
                    } else {
                        if (dynamicGroupList[i][mGroupByInternalName] ==
                            "1" || dynamicGroupList[i][mGroupByInternalName]
                                .equals("true", true)
                        ) {
                            mSubListArray.isCheck?.add(false)
                            mSubListArray.subChild!!.addAll(dynamicSubItemList)
                            mGlobalSubchild.add(mSubListArray)
                            dynamicSubList[twooptionValueList?.value1.toString()] =
                                mGlobalSubchild
                        } else {
                            mSubListArray.isCheck?.add(false)
                            mSubListArray.subChild!!.addAll(dynamicSubItemList)
                            mGlobalSubchild.add(mSubListArray)

                            dynamicSubList[twooptionValueList?.value2.toString()] =
                                mGlobalSubchild
                        }

                    }

                }
            } else {
                // List and lookup groups. mSubList is recreated for each group, so every header
                // gets its own list even when the inner loop assigns it more than once.
                for (i in 0 until dynamicGroupList.size) {
                    val dynamicSubItemList = mDBHelper.getModuleSubGroupDetails(
                        moduleObj.internalName ?: "", mGroupByInternalName,
                        dynamicGroupList[i][mGroupByInternalName]!!,
                        sortASC, orderbyFieldName, mSubFilter, isCommonCount, aSelectedIdList = ArrayList()
                    ).map { LinkedHashMap(it) }
                    var mSubList: ArrayList<SubListArray> = ArrayList()

                    val mSubListArray = SubListArray()
                    mSubListArray.isCheck = ArrayList()
                    mSubListArray.subChild = ArrayList()
                    // Group values are matched to list entries by listValueID, ignoring case, and
                    // shown under textField. A value that is the zero id, null or empty goes under
                    // "Uncategorized". Any other value with no matching entry produces no header.
                    if (list.size > 0) {
                        for (j in 0 until list.size) {
                            if (dynamicGroupList[i][mGroupByInternalName].equals(list[j].listValueID, ignoreCase = true)) {
                                mSubList.clear()
                                mSubListArray.isCheck!!.clear()
                                // One unchecked flag per row keeps isCheck the same length as
                                // subChild for this group.
                                for (k in 0 until dynamicSubItemList.size) {
                                    mSubListArray.isCheck?.add(false)
                                }
                                mSubListArray.subChild!!.addAll(dynamicSubItemList)
                                mSubList.add(mSubListArray)
                                // A list entry with a null textField throws here, ending the
                                // rebuild through getViewListByTab's catch.
                                dynamicSubList[list[j].textField!!] = mSubList
                            } else if (dynamicGroupList[i][mGroupByInternalName] ==
                                "00000000-0000-0000-0000-000000000000"
                                || dynamicGroupList[i][mGroupByInternalName].isNullOrEmpty()
                            ) {
                                mSubList.clear()
                                mSubListArray.subChild!!.clear()
                                mSubListArray.isCheck!!.clear()
                                for (l in 0 until dynamicSubItemList.size) {
                                    mSubListArray.isCheck?.add(false)
                                }
                                mSubListArray.subChild!!.addAll(dynamicSubItemList)

                                mSubList.add(mSubListArray)
                                dynamicSubList["Uncategorized"] = mSubList
                            }
                        }
                    } else {
                        // When no label list was loaded, the raw group value itself becomes the
                        // header label.
                        mSubList.clear()
                        mSubListArray.isCheck!!.clear()
                        for (k in 0 until dynamicSubItemList.size) {
                            mSubListArray.isCheck?.add(false)
                        }
                        mSubListArray.subChild!!.addAll(dynamicSubItemList)

                        mSubList.add(mSubListArray)
                        dynamicSubList[dynamicGroupList[i][mGroupByInternalName]!!] =
                            mSubList
                    }
                }
            }
        }
        // The adapter is rebuilt after every grouping pass. Expansion is then applied to the new
        // adapter's groups.
        setDynamicListAdapter(isSearch)
        setGroupCollapse(mobileViewListGroupList)

    }

    /**
     * Builds date-based headers the same way as the DateTime branch of getMobileViewGroup, using
     * the stored dynamicGroupList and mGroupByInternalName. Its format check reads aFieldList[0],
     * while the output format comes from the passed field.
     */
    private fun subChildDateTime(
        aFiledType: Field,
        moduleObj: Module
    ) {
        val aSubgroupByFieldType = mDBHelper.getFieldSubTypDetails(
            "FieldSubType", aFiledType.fieldSubTypeID!!, aFiledType.fieldTypeID!!
        )
        for (i in 0 until dynamicGroupList.size) {
            val dynamicSubItemList = mDBHelper.getModuleSubGroupDetails(
                moduleObj.internalName ?: "", mGroupByInternalName,
                dynamicGroupList[i][mGroupByInternalName]!!,
                sortASC, orderbyFieldName, mSubFilter, isCommonCount, aSelectedIdList = ArrayList()
            ).map { LinkedHashMap(it) }
            val mSubListArray = SubListArray()
            mGlobalSubchild = ArrayList()
            mSubListArray.isCheck = ArrayList()
            mSubListArray.subChild = ArrayList()

            val mSubValue = dynamicGroupList[i][mGroupByInternalName]
            when (aSubgroupByFieldType.internalName) {
                "DateTime" -> {
                    val mConverDate: String
                    mConverDate = if (aFieldList[0].fieldFormat == null
                        || aFieldList[0].fieldFormat!!.isEmpty()
                    ) {
                        TKHelper().convertDateTime(
                            mSubValue.toString(),
                            "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS"
                        )
                    } else {
                        TKHelper().convertDateTime(
                            mSubValue.toString(),
                            "yyyy-MM-dd HH:mm:ss.SSS", aFiledType.fieldFormat
                        )
                    }
                    mSubListArray.isCheck?.add(false)
                    mSubListArray.subChild!!.addAll(dynamicSubItemList)
                    mGlobalSubchild.add(mSubListArray)
                    dynamicSubList[mConverDate] = mGlobalSubchild
                }
                "DateOnly" -> {
                    val mConverDate: String
                    mConverDate = if (aFieldList[0].fieldFormat == null
                        || aFieldList[0].fieldFormat!!.isEmpty()
                    ) {
                        TKHelper().convertDateTime(
                            mSubValue.toString(),
                            "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss.SSS"
                        )
                    } else {
                        TKHelper().convertDateTime(
                            mSubValue.toString(),
                            "yyyy-MM-dd", aFiledType.fieldFormat
                        )
                    }
                    mSubListArray.isCheck?.add(false)
                    mSubListArray.subChild!!.addAll(dynamicSubItemList)
                    mGlobalSubchild.add(mSubListArray)
                    dynamicSubList[mConverDate] = mGlobalSubchild
                }
                "TimeOnly" -> {
                    val mConverDate: String
                    mConverDate = if (aFieldList[0].fieldFormat == null
                        || aFieldList[0].fieldFormat!!.isEmpty()
                    ) {
                        TKHelper().convertDateTime(
                            mSubValue.toString(),
                            "HH:mm", "HH:mm"
                        )
                    } else {
                        TKHelper().convertDateTime(
                            mSubValue.toString(),
                            "HH:mm", aFiledType.fieldFormat
                        )
                    }
                    mSubListArray.isCheck?.add(false)
                    mSubListArray.subChild!!.addAll(dynamicSubItemList)
                    mGlobalSubchild.add(mSubListArray)
                    dynamicSubList[mConverDate] = mGlobalSubchild
                }
            }

        }

    }


    private fun setDynamicListAdapter(isSearch: Boolean) {
        // The hidden-data filter is skipped only for the one user type id compared here. For every
        // other user, dynamicSubList is replaced by the filtered result from
        // checkHiddenDataFromLookupGroup before the adapter sees it.
        if (!TKHelper().getCurrentUserType().equals(
                "11100000-0000-0000-0000-111000000002", true
            )
        ) {
            val mModuleId = mPassObject.internalName + "ID"
            dynamicSubList = mFilterFunction.checkHiddenDataFromLookupGroup(
                mMobileView.associatedMobileFormID, dynamicSubList, mModuleId, mFilterFunction,
                mPassObject.internalName!!, mActionBuilder
            )
        }


        // A new adapter is created on every grouped reload. It receives the current selection, the
        // multi-select flag and the attached forms, so changes to those made later through the
        // setters do not reach an adapter that is already built.
        mAdapterGroupItemExpand = TKLookupExpandListAdapter(
            activity!!, mPassObject, dynamicGroupList, dynamicSubList, this,
            mobileViewListList[0].mobileViewListID, mMobileView, passTabId,
            orderbyFieldName, mobileViewListList[0], sortaDisplayType, sortField,
            mobileViewListGroupList[0].isShowCount?.equals("1")!!, sortDisplayFieldName,
            this, selected_value, IsMultiSelect, tKEditFormFragment, tKAddFormFragment
        )
        mBusinessList?.visibility = View.VISIBLE
        mContactList?.visibility = View.GONE
        mAdapterGroupItemExpand?.setModuleViewID(aViewID)
        mAdapterGroupItemExpand?.setMobileSubGrid(mobileSubgrid)
        mAdapterGroupItemExpand?.setPassID(mPassID)
        mBusinessList?.setAdapter(mAdapterGroupItemExpand)
        // An empty result shows the "No <module> found" text and hides the filter panel. The tab
        // controller's search icon is shown only when the reload came from a search, so a filter
        // that matched nothing can still be changed.
        if (dynamicGroupList.isEmpty()) {
            mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.text =
                "No ${mPassObject.moduleName!!} found"
            mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.visibility =
                View.VISIBLE
            if (isSearch) {
                TKSubgridTabController.mViews.findViewById<ImageView>(R.id.common_nav_search_img).visibility =
                    View.VISIBLE
            } else {
                TKSubgridTabController.mViews.findViewById<ImageView>(R.id.common_nav_search_img).visibility =
                    View.GONE
            }

            mView.findViewById<RelativeLayout>(R.id.rl_filter).visibility = View.GONE
            // Stops onResume from reopening the filter panel while there is nothing to filter.
            mSearchBool = false
        } else {
            mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.text =
                "No ${mPassObject.moduleName!!} found"
            mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.visibility =
                View.GONE
        }
    }

    private fun setGroupCollapse(mobileViewListGroupList: ArrayList<MobileViewListGroup>) {
        // The `!!` throws when isCollapsed is null. A value of "0" expands every group; any other
        // value leaves the groups collapsed.
        if (mobileViewListGroupList[0].isCollapsed?.equals("0")!!) {
            for (i in 0 until mAdapterGroupItemExpand!!.getGroupCount()) {
                mBusinessList?.expandGroup(i)
            }
        }
    }

    /**
     * Reads the view list's first field row: its field id becomes sortField and the list's
     * sortByAsc becomes sortASC. The display field and its name are looked up only when the id is
     * not the all-zero id, so an all-zero id keeps the previous display values.
     */
    private fun getsortbyField(mobileViewList: MobileViewList) {
        val mobileViewField =
            mDBHelper.getMobileViewListField(
                "MobileViewListField",
                mobileViewListList[0].mobileViewListID!!
            )
        if (mobileViewField.size > 0) {
            sortField = mobileViewField[0].fieldID.toString()
            sortASC = mobileViewListList[0].sortByAsc.toString()
            if (sortField != "00000000-0000-0000-0000-000000000000") {
                sortaDisplayType = mDBHelper.getFieldDetails("Field", sortField)
                sortDisplayFieldName = sortaDisplayType?.internalName ?: ""
            }

        }
    }

    /**
     * orderbyFiledType is reset each time, but orderbyFieldName changes only when a field with an
     * internal name is found, so otherwise the name from an earlier reload is kept.
     */
    private fun getOrderbyField(mobileViewList: MobileViewList) {
        orderbyFiledType = Field()
        if (mobileViewList.sortByFieldID != "00000000-0000-0000-0000-000000000000") {
            orderbyFiledType = mDBHelper.getViewFieldDetails(
                "Field",
                mobileViewList.sortByFieldID.toString()
            )
            if (orderbyFiledType?.internalName != null) {
                orderbyFieldName = orderbyFiledType?.internalName ?: ""
            }

        }
    }


    private fun getData(s: String, isSearch: Boolean) {
        // When both pass screen and pass id came from the arguments, rows are fetched scoped by
        // them. Otherwise the unscoped query is used, which also applies the order field.
        if (mPassScreen.isNotEmpty() && (mPassID.isNotEmpty())) {
            dynamicList.clear()
            dynamicList = mDBHelper.getCurrentDbValue(
                s, mPassScreen, mPassID, mSubFilter,
                "",
                "", sortASC, isCommonCount, aSelectedIdList = ArrayList()
            )
            dynamicList.toString()
        } else {
            dynamicList.clear()
            dynamicList =
                mDBHelper.getDbValue(
                    s,
                    mSubFilter, "",
                    "", sortASC, orderbyFieldName, isCommonCount, ArrayList()
                )
            dynamicList.toString()
        }
        mContactSearch = "1"
        // Rows found: the RecyclerView is shown and the expandable list is hidden. No rows: both
        // lists are hidden and the empty text is shown, and the search icon and filter panel
        // follow the same rules as the grouped empty case.
        if (dynamicList.size > 0) {
            mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.visibility =
                View.GONE
            mContactList?.visibility = View.VISIBLE
            mBusinessList?.visibility = View.GONE
            mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility = View.GONE

        } else {
            mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.text =
                "No ${mPassObject.moduleName!!} found"
            mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.visibility =
                View.VISIBLE

            mContactList?.visibility = View.GONE
            mBusinessList?.visibility = View.GONE
            mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility = View.GONE
            if (isSearch) {
                TKSubgridTabController.mViews.findViewById<ImageView>(R.id.common_nav_search_img).visibility =
                    View.VISIBLE
            } else {
                TKSubgridTabController.mViews.findViewById<ImageView>(R.id.common_nav_search_img).visibility =
                    View.GONE
            }
            mView.findViewById<RelativeLayout>(R.id.rl_filter).visibility = View.GONE
            mSearchBool = false
        }
        // On the first load from init the adapter does not exist yet, so this call is skipped.
        // setupRecyclerView then builds the adapter from the list already filled here.
        mAdapterSingleItem?.update(dynamicList)


    }

    /**
     * Must run after the first getViewListByTab, because the adapter is built from dynamicList,
     * the sort fields and mobileViewListList[0] as they stand at that moment.
     */
    private fun setupRecyclerView() {
        mContactList?.layoutManager = LinearLayoutManager(mContext)
        mContactList?.setHasFixedSize(true)
        mAdapterSingleItem = TKLookupSimpleListAdapter(
            activity!!, dynamicList, mPassObject, this,
            mPassObject.internalName!!, mobileViewListList[0].mobileViewListID,
            mMobileView, passTabId, orderbyFieldName, mobileViewListList[0],
            sortaDisplayType, sortField, aFieldList, sortDisplayFieldName,
            this, selected_value, IsMultiSelect, tKEditFormFragment, tKAddFormFragment
        )
        mAdapterSingleItem?.setModuleViewID(aViewID)
        mAdapterSingleItem?.setMobileSubGrid(mobileSubgrid)
        mAdapterSingleItem?.setPassID(mPassID)
        mContactList?.adapter = mAdapterSingleItem


    }

    /**
     * isChecked true shows the empty text and hides the flat list. false hides the text and
     * re-shows whichever list adapter currently has rows.
     */
    fun searchResult(isChecked: Boolean) {

        if (isChecked) {
            mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility = View.VISIBLE
            mView.findViewById<AppCompatTextView>(R.id.no_data_found).text =
                "No ${mPassObject.moduleName} found"
            mContactList?.visibility = View.GONE
        } else {
            mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility = View.GONE
            if (mAdapterGroupItemExpand != null) {
                if (mAdapterGroupItemExpand!!.groupCount > 0)
                    mBusinessList?.visibility = View.VISIBLE
            }
            if (mAdapterSingleItem != null) {
                if (mAdapterSingleItem!!.itemCount > 0)
                    mContactList?.visibility = View.VISIBLE
            }
        }

    }

    override fun onPause() {
        super.onPause()
        // Paired with the register calls in onCreateView and onResume, so no broadcast reaches
        // this fragment while it is paused.
        mLocalBroadcastManager?.unregisterReceiver(mBroadcastReceiver)
    }


    /**
     * Replaces selected_value only when the intent carries "Look_up_pass_bundle". The done button
     * is shown when the current selection is multi-select "1" with at least one selected id and
     * one selected value, and is hidden otherwise.
     */
    var mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.pelronix.tkv2.project.action.lookup_full") {
                if (intent.getBundleExtra("Look_up_pass_bundle") != null)
                    selected_value =
                        intent.getBundleExtra("Look_up_pass_bundle")!!
                            .getSerializable("Look_up_pass_value") as LookUpPassData
                if (selected_value != null) {
                    // A selection whose id or value list is null throws here on the `!!`.
                    if (selected_value?.getSelectedId()!!.size > 0 &&
                        selected_value?.getSelectedValue()!!.size > 0 &&
                        selected_value?.isMultiSelect()
                            .equals("1")
                    ) {
                        mDoneFabBTN?.show()
                    } else {
                        mDoneFabBTN?.hide()
                    }
                }
            }

        }
    }

    /**
     * Builds the advanced filter from the first view list's search fields. With none, the
     * no-search layout is shown instead. Otherwise every field row goes into one wrapper view,
     * which is added once to ll_dynamic_filter.
     */
    fun createAdvanceSearchView() {
        val mFormViewList = mDBHelper.getAdvancedSearchListField(
            "MobileViewListField",
            mobileViewListList[0].mobileViewListID!!
        )

        val inflater = activity!!
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val parentLayoutParam =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        val typeView = inflater.inflate(R.layout.inflate_add_form_next_view, null)
        typeView.findViewById<RelativeLayout>(R.id.form_parent_section_layout).visibility =
            View.GONE
        val dynamicParentLayout = typeView.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
        if (mFormViewList.isNullOrEmpty()) {
            mView.findViewById<RelativeLayout>(R.id.advance_search_layout).visibility =
                View.GONE
            mView.findViewById<LinearLayout>(R.id.no_search_layout).visibility =
                View.VISIBLE
        } else {
            mView.findViewById<RelativeLayout>(R.id.advance_search_layout).visibility =
                View.VISIBLE
            mView.findViewById<LinearLayout>(R.id.no_search_layout).visibility =
                View.GONE
            // Each call builds one input row and appends one entry to aSaveFilterList, so the rows
            // and the entries line up in field order.
            for (i in 0 until mFormViewList.size) {
                val mOriginFormField = mFormViewList[i].fieldID
                createDynamicFilterView(mOriginFormField, dynamicParentLayout)
            }
            // getFormValue and clearAll walk ll_dynamic_filter's children and look for
            // dynamic_parent_layout inside each one, which relies on this wrapper.
            mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter)
                .addView(typeView, parentLayoutParam)
        }

    }

    /**
     * Builds one filter input for a field and registers its CommonSaveValue. The field subtype
     * decides which widget is shown, and TKUiFields sets it up. Any failure is printed and the row
     * is skipped.
     */
    private fun createDynamicFilterView(fieldID: String?, parentLayout: LinearLayout) {
        try {
            val mMobileFilter = CommonSaveValue()
            // A missing subtype or type id throws at the `!!` before the entry is added, so that
            // field gets neither a row nor a filter entry.
            val mField = mDBHelper.getFieldDetails("Field", fieldID ?: "")
            val mFieldSubType =
                mDBHelper.getFieldSubTypDetails(
                    "FieldSubType", mField.fieldSubTypeID!!,
                    mField.fieldTypeID!!
                )
            val inflater = activity!!
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val parentLayoutParam =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            val typeView = inflater.inflate(R.layout.inflate_add_filter_form_view, null)
            val etEmail = typeView.findViewById<TextInputEditText>(R.id.form_add_EDT)
            val tlEmail = typeView.findViewById<TextInputLayout>(R.id.form_add_TL)
            val tlMulTiEmail = typeView.findViewById<TextInputLayout>(R.id.form_add_mul_TL)
            val etMulEmail = typeView.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
            val tlSpinner = typeView.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
            val etSpinner = typeView.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
            val radioGroup = typeView.findViewById<RadioGroup>(R.id.form_radio_group)
            val radioGroupSection =
                typeView.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
            val radioTextView = typeView.findViewById<TextView>(R.id.form_RadioGroup_text)
            val switchView = typeView.findViewById<SwitchCompat>(R.id.form_switch)
            val switchSection =
                typeView.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
            val checboxSection =
                typeView.findViewById<LinearLayout>(R.id.form_checkbox_layout)
            val checBoxText = typeView.findViewById<TextView>(R.id.form_checkbox_text)
            val checkBoxView =
                typeView.findViewById<AppCompatCheckBox>(R.id.form_checkbox)

            mMobileFilter.internalName = mField.internalName
            mMobileFilter.fieldType = mFieldSubType.internalName
            mMobileFilter.fieldID = mField.fieldID
            mMobileFilter.fieldName = mField.fieldName

            // Added before the subtype switch, so a field whose subtype matches no branch still
            // gets a filter entry and a row with the layout's default widget visibility.
            aSaveFilterList.add(mMobileFilter)
            when (mFieldSubType.internalName) {
                "MultiFreeText",
                "MultiHTMLText" -> {
                    tlMulTiEmail.visibility = View.VISIBLE
                    tlEmail.visibility = View.GONE
                    radioGroupSection.visibility = View.GONE
                    tkUIFields?.multiLineTextCreation(
                        mField, mFieldSubType, etMulEmail, tlMulTiEmail
                    )
                }
                "Mobile",
                "Email",
                "Phone",
                "Fax",
                "Website",
                "SingleFreeText",
                "DefaultInt",
                "SmallInt",
                "TinyInt",
                "BigInt",
                "Decimal",
                "SmallMoney",
                "BigMoney",
                "Percentage" -> {
                    radioGroupSection.visibility = View.GONE
                    tlSpinner.visibility = View.GONE
                    tlEmail.visibility = View.VISIBLE
                    tkUIFields?.editTextCreation(
                        mField, mFieldSubType, etEmail, tlEmail, "1"
                    )
                }
                "LookupLite",
                "LookupFull",
                "FixedList",
                "DateTime",
                "DateOnly",
                "TimeOnly" -> {
                    tlSpinner.visibility = View.VISIBLE
                    tlMulTiEmail.visibility = View.GONE
                    tlEmail.visibility = View.GONE
                    checkBoxView.visibility = View.GONE
                    radioGroupSection.visibility = View.GONE
                    // Lookup, list and date fields share the spinner-style input; aType is passed
                    // as text, so a null aType becomes "null".
                    tkUIFields?.lookupCreation(
                        mField, mFieldSubType, tlSpinner, etSpinner, mFragmentManager,
                        aType.toString()
                    )
                }
                "Checkbox",
                "ToggleSwitch",
                "Radiobutton",
                "DropdownList" -> {
                    tlMulTiEmail.visibility = View.GONE
                    tlEmail.visibility = View.GONE
                    tlSpinner.visibility = View.GONE
                    // These subtypes hide the text and spinner inputs, and the matching TKUiFields
                    // builder shows its own section. DropdownList passes the spinner views while
                    // its layout stays hidden here.
                    if (mFieldSubType.internalName.equals("Radiobutton")) {
                        tkUIFields?.twoOptionRadioButton(
                            mField, mFieldSubType, radioGroupSection,
                            radioTextView, radioGroup,
                            mField.defaultValue
                        )
                    } else if (mFieldSubType.internalName.equals("Checkbox")) {
                        tkUIFields?.twoOptionCheckBox(
                            mField, mFieldSubType, checboxSection,
                            checBoxText, checkBoxView, mField.defaultValue
                        )
                    } else if (mFieldSubType.internalName.equals("ToggleSwitch")) {
                        tkUIFields?.twoOptionSwitch(
                            mField, mFieldSubType, switchSection, switchView,
                            mField.defaultValue
                        )
                    } else if (mFieldSubType.internalName.equals("DropdownList")) {
                        tkUIFields?.twoOptionDropDown(
                            mField, mFieldSubType, tlSpinner, etSpinner,
                            mField.defaultValue
                        )
                    }
                }
            }
            parentLayout.addView(typeView, parentLayoutParam)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resets every filter input under ll_dynamic_filter. mValue is only passed through; nothing is
     * read back from it.
     */
    fun clearAll() {
        TKHelper().hideKeyboard(activity!!)
        val mFormValue = mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter).childCount
        val mValue = ArrayList<AddFormValue>()
        for (i in 0 until mFormValue) {
            val mFilterForm =
                mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter)?.getChildAt(i)
            setSingleFormValue(mFilterForm!!, mValue, i)
        }
    }

    /**
     * Reads each filter row into an AddFormValue through TKUiFields' tag readers. Each value is
     * then copied into every aSaveFilterList entry with the same internal name, so a name such as
     * "Email" sets the "Email" entry's value.
     */
    private fun getFormValue() {
        TKHelper().hideKeyboard(activity!!)
        val mFormValue = mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter).childCount
        val mValue = ArrayList<AddFormValue>()
        for (i in 0 until mFormValue) {
            val mFilterForm =
                mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter)?.getChildAt(i)
            getSingleFormValue(mFilterForm!!, mValue, i)
        }
        // When several rows share an internal name, the last row's value wins, because the
        // matching entry is overwritten in row order.
        for (i in 0 until mValue.size) {
            val mFormValue = mValue[i]
            for (j in 0 until aSaveFilterList.size) {
                val mSaveFilter = aSaveFilterList[j]
                if (mFormValue.internalName == mSaveFilter.getInternalName()) {
                    mSaveFilter.setValue(mFormValue.value)
                }
            }
        }
    }

    /**
     * aChild is the wrapper's index in ll_dynamic_filter, not the row index, and is passed
     * unchanged to each tag reader. One AddFormValue is added per row, whichever widget the row
     * uses.
     */
    private fun getSingleFormValue(
        parentView: View,
        aFormValue: ArrayList<AddFormValue>,
        aChild: Int
    ) {
        val mLinearSection = parentView.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
        val mChildCount = mLinearSection.childCount
        for (i in 0 until mChildCount) {
            val child = mLinearSection.getChildAt(i)
            //Edittext @ Text
            val etEmail = child.findViewById<TextInputEditText>(R.id.form_add_EDT)
            //MultiText
            val etMulEmail = child.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
            //Spinner @ Datepiker @Time piker
            val tlSpinner = child.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
            val etSpinner = child.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
            val checboxSection =
                child.findViewById<LinearLayout>(R.id.form_checkbox_layout)
            val checkBoxView =
                child.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
            val switchView = child.findViewById<SwitchCompat>(R.id.form_switch)
            val switchSection = child.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
            val radioGroup = child.findViewById<RadioGroup>(R.id.form_radio_group)
            val radioTextView =
                child.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
            val aForm = AddFormValue()

            tkUIFields?.getEditTextTagValue(etEmail, aForm, aChild)
            tkUIFields?.getMultiTextTagValue(etMulEmail, aForm, aChild)
            tkUIFields?.getSpinnerTagValue(etSpinner, aForm, aChild, tlSpinner)
            tkUIFields?.getRadioGroupTagValue(radioTextView, radioGroup, aForm, aChild)
            tkUIFields?.getSwitchTagValue(switchSection, aForm, aChild, switchView)
            tkUIFields?.getCheckBoxTagValue(checboxSection, aForm, aChild, checkBoxView)
            aFormValue.add(aForm)
        }

    }

    /**
     * Clears each row's text, switch, checkbox and radio state along with the FormTag value stored
     * in each widget's tag. Widgets that have no tag are left untouched.
     */
    private fun setSingleFormValue(
        parentView: View,
        aFormValue: ArrayList<AddFormValue>,
        aChild: Int
    ) {
        val mLinearSection = parentView.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
        val mChildCount = mLinearSection.childCount
        for (i in 0 until mChildCount) {
            val child = mLinearSection.getChildAt(i)
            val etEmail = child.findViewById<TextInputEditText>(R.id.form_add_EDT)
            val etMulEmail = child.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
            val tlSpinner = child.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
            val etSpinner = child.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
            val checboxSection =
                child.findViewById<LinearLayout>(R.id.form_checkbox_layout)
            val checkBoxView =
                child.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
            val switchView = child.findViewById<SwitchCompat>(R.id.form_switch)
            val switchSection = child.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
            val radioGroup = child.findViewById<RadioGroup>(R.id.form_radio_group)
            val radioGroupSection =
                child.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)

            // Reset every filter input and its stored tag value
            if (etEmail.tag != null) {
                val mTag = etEmail.tag as FormTag
                mTag.mValue = ""
                etEmail.tag = mTag
                etEmail.setText("")
            }
            if (etMulEmail.tag != null) {
                val mTag = etMulEmail.tag as FormTag
                mTag.mValue = ""
                etMulEmail.tag = mTag
                etMulEmail.setText("")
            }
            if (etSpinner.tag != null) {
                val mTag = etSpinner.tag as FormTag
                mTag.mValue = ""
                etSpinner.tag = mTag
                etSpinner.setText("")
                // A multi-select spinner whose layout already had a tag gets an empty list,
                // matching the list-typed tag that multi-select uses. Every other spinner case
                // sets the layout tag to an empty string.
                if (mTag.multiSelect == "1") {
                    if (tlSpinner.tag != null) {
                        tlSpinner.tag = ArrayList<Any>()
                    } else {
                        tlSpinner.tag = ""
                    }
                } else if (tlSpinner.tag != null) {
                    tlSpinner.tag = ""
                } else {
                    tlSpinner.tag = ""
                }
            }
            if (checboxSection.tag != null) {
                val mTag = checboxSection.tag as FormTag
                mTag.mValue = ""
                checboxSection.tag = mTag
                checkBoxView.isChecked = false
            }
            if (switchSection.tag != null) {
                val mTag = switchSection.tag as FormTag
                mTag.mValue = ""
                switchSection.tag = mTag
                switchView.isChecked = false
            }
            if (radioGroupSection.tag != null) {
                val mTag = radioGroupSection.tag as FormTag
                mTag.mValue = ""
                radioGroupSection.tag = mTag
                // All radio buttons in the group are unchecked, so no option stays selected after
                // clearing.
                for (j in 0 until radioGroup.childCount) {
                    val radioChild = radioGroup.getChildAt(j)
                    if (radioChild is RadioButton) {
                        radioChild.isChecked = false
                        if (j == j) {
                            radioChild.isChecked
                        }
                    }
                }
            }
        }
    }

    private fun filterDuplicatedTimes(mSubgridValue: MobileSubgrid?) {
    }

    /**
     * Must be called before the view is created to reach the adapters, because they receive the
     * form reference only at construction.
     */
    fun setEditFragment(aFragment : TKEditFormFragment?){
        tKEditFormFragment = aFragment
    }
    fun setAddFragment(aFragment : TKAddFormFragment?){
        tKAddFormFragment = aFragment
    }
    /**
     * Null or blank gives false, and otherwise only "1" gives true. The result is passed to every
     * row query as the common-count flag.
     */
    fun setShowCommonItems(aIsShowCommonItems : String?){
        mIsShowCommonItems = aIsShowCommonItems
        isCommonCount = if (!aIsShowCommonItems.isNullOrBlank()) {
            mIsShowCommonItems?.equals("1")!!
        } else {
            false
        }
    }
    /**
     * A null id becomes empty, and getData then takes the unscoped query.
     */
    fun setPassID(aPassID : String?){
        mPassID = aPassID ?: ""
    }
    /**
     * Returns the current selection, which may still be null if nothing was preselected or
     * received.
     */
    fun getSelectedList(): LookUpPassData? {
        return selected_value
    }
    /**
     * Builds a new fragment with the full argument shape that getBundleValue reads in its
     * non-SCREEN branch. The isFromSubGrid and aModuleName parameters follow the bundle keys used
     * below; aMobileView must be Serializable or the cast throws.
     */
    fun newInstance(
            aData: ArrayList<ArrayList<ListValue>>,
            aObject: Module,
            tabId: String?,
            aMobileView: Any?,
            aRecordId: String,
            aModuleName: String,
            aType: Int,
            aMultiSelect: String,
            isFromSubGrid : Boolean,
            isAddingLinkedSubgrid : Boolean,
            aViewID : String?,
            aMobileSubgrid : MobileSubgrid?,
            aMobileViewTab : MobileViewTab
    ): TKLinkedSubgridList {
        val instance = TKLinkedSubgridList()
        val aBundle = Bundle()
        // Uses this instance's key fields, so the keys always match what the new instance's
        // getBundleValue reads.
        aBundle.putString(this.tabId, tabId)
        aBundle.putSerializable(passedDateKey, aData)
        aBundle.putSerializable("pass_Module", aObject)
        aBundle.putSerializable("pass_form", aMobileView as Serializable)
        aBundle.putString("pass_id", aRecordId)
        aBundle.putString("pass_screen", aModuleName)
        aBundle.putInt("Type", aType)
        aBundle.putString("multi_select",aMultiSelect)
        aBundle.putString("mobile_view",aViewID)
        aBundle.putBoolean(addingLinkedSubgridKey,isAddingLinkedSubgrid)
        aBundle.putSerializable("pass_subgrid",aMobileSubgrid)
        aBundle.putSerializable("mobile_view_tab", aMobileViewTab)
        instance.arguments = aBundle
        return instance
    }
}
