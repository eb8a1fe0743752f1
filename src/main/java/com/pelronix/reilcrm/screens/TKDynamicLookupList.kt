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

class TKDynamicLookupList : Fragment(), CommonValues, onFormUpdatedAndEditListener, TKDynamicExpandListAdapter.ChildListener {

    private val tabId = "tabId"
    internal var mContactList: RecyclerView? = null
    internal var mSimpleListAdapter: TKLookupSimpleListAdapter? = null
    lateinit var mFragmentManager: TKFragmentManager
    lateinit var mView: View

    //Boolean
    private var mSearchBool = true
    private var mBusinessList: ExpandableListView? = null

    // Shows or hides the done button depending on the current multi-select lookup selection
    private var mBroadcastReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only this action string is handled. Any other action delivered to the receiver is
            // ignored.
            if (intent.action == "com.pelronix.tkv2.project.action.lookup_full") {
                // When the broadcast carries no bundle, the previous selected_value is kept and
                // the button state is worked out from that earlier selection.
                if (intent.getBundleExtra("Look_up_pass_bundle") != null) {
                    selected_value = intent.getBundleExtra("Look_up_pass_bundle")!!.getSerializable("Look_up_pass_value") as LookUpPassData
                }
                // The done button appears only when the current selection has at least one id, at
                // least one value and isMultiSelect is exactly "1". Every other case on this
                // action falls through to hide, so it also hides after the last item is cleared.
                if (selected_value?.selectedId!!.size > 0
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
     * Unlike the lookup receiver, this one can only show the done button and never hides it. A
     * single-select subgrid broadcast leaves the button as it was.
     */
    private var mBroadcastReceiverForSubgrid: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Utility.actionFilterSubgrid) {
                if (intent.getBundleExtra("Look_up_pass_bundle") != null) {
                    selected_value = intent.getBundleExtra("Look_up_pass_bundle")!!.getSerializable("Look_up_pass_value") as LookUpPassData
                }
                // A subgrid broadcast may arrive before any selection exists, so nothing is
                // touched until selected_value has been set by this or an earlier broadcast.
                if (selected_value != null)
                    if (selected_value?.isMultiSelect == "1") {
                        mDoneFabBTN?.show()
                    }
            }
        }
    }
    private var mLocalBroadcastManager: LocalBroadcastManager? = null
    private var mDoneFabBTN: FloatingActionButton? = null
    private var mGroupByInternalName: String? = null

    //Array
    private var listofTitleList = ArrayList<ListValue>()
    private var mAdapterGroupItemExpand: TKLookupExpandListAdapter? = null
    private var mAdapterSingleItem: TKLookupSimpleListAdapter? = null
    lateinit var mListData: LinkedHashMap<ListValue, ArrayList<HashMap<String, String>>>

    //String
    private val passedDateKey = "ListofValue"
    private var passTabId = ""
    private var mContactSearch = "0"
    private var sortFieldName = ""
    private var sortDisplayFieldName = ""
    private var orderbyFieldName = ""
    private var sortASC = "1"
    private var sortField = ""

    private var mModuleName = ""
    private var mModuleID = ""
    private var mSearchView: SearchView? = null

    //Object
    private val mDBHelper: TKDbHelper by lazy { TKDbHelper(mContext) }
    lateinit var mPassObject: Module
    lateinit var mMobileView: MobileView
    lateinit var mMobileViewTab: MobileViewTab
    private var mgProgressDialog: TKProgressDialog? = null
    private var myEndlessScrollListener: EndlessRecyclerViewScrollListener? = null
    private var mPassID = ""
    private var mPassScreen = ""
    private lateinit var mAdvanceFilterFunction: TKAdvanceFilterFunction
    private lateinit var mFilterFunction: TKFilterFunction
    private var mActionBuilder: TKActionBuilder? = null
    private var mLoginInfo: LoginResponse.Logins? = null


    /**
     * The filter starts empty, so it matches nothing until actions are added.
     */
    private val mIntentFilter = IntentFilter()

    private var tkUIFields: TKUiFields? = null


    private var aSimpleListTotalCount = 0

    private var IsMultiSelect = ""
    private var isTask = false
    private var mOffset = 0

    //ArrayList
    private var mobileViewListList = ArrayList<MobileViewList>()
    private var mobileViewListGroupList = ArrayList<MobileViewListGroup>()
    private var aFieldList = ArrayList<Field>()
    private var dynamicList = ArrayList<HashMap<String, String>>()
    private var dynamicGroupList = ArrayList<HashMap<String, String>>()
    private var mGlobalSubchild = ArrayList<SubListArray>()
    private var dynamicSubList = LinkedHashMap<String, ArrayList<SubListArray>>()
    private var mLookupList = ArrayList<FiledLookUp>()
    lateinit var aField: Field
    private var mCommonFormValue = ArrayList<CommonSaveValue>()
    private var aTaskCommonVal: ArrayList<CommonSaveValue>? = null
    private var aSaveFilterList: ArrayList<CommonSaveValue> = ArrayList()
    private var aType: Int? = null


    private var mSubFilter = ""
    private val aUnCAtArray: ArrayList<LinkedHashMap<String, String>> = ArrayList()

    //Final
    private val NO_OF_PAGE_LOAD_OFFSET = 1

    private var isFromSubGrid = false
    private val isFromSubGridKey = "isFromSubGrid"

    //Bundle
    var selected_value: LookUpPassData? = null
    /**
     * Both the lazy application context and the helper below it need the fragment attached on
     * first read, since activity is asserted non-null. After that the cached value is reused.
     */
    private val mContext: Context by lazy { activity!!.applicationContext!! }
    private var sortaDisplayType: Field? = null
    private var orderbyFiledType: Field? = null


    //DynamicGroup
    private var strGroupFieldID: String? = null
    private var mActionbuilderID: String = ""

    //Filter
    private var mFilterID: String = ""

    //Subgrid
    private var subGridLookUpLocalData: TKSubGridFields.SubGridLookUpLocal? = null

    private var mFilterHashmap: HashMap<String, CommonSaveValue> = HashMap()


    /**
     * A form update or edit reloads the list for the given tab and module.
     */
    override fun onFormUpdatedAndEdit(passTabId: String, mPassObject: Module) {
        this.getViewListByTab(passTabId, mPassObject, false)
    }

    /**
     * This setter and setSubGridLookUpLocalData write the same field, and either may be used.
     */
    fun setSubGridLookUpLocal(subGridLookUpLocal: TKSubGridFields.SubGridLookUpLocal?) {
        this.subGridLookUpLocalData = subGridLookUpLocal
    }
    fun getSubGridLookUpLocalData():TKSubGridFields.SubGridLookUpLocal?{
        return this.subGridLookUpLocalData
    }
    fun setSubGridLookUpLocalData(subGridLookUpLocalData: TKSubGridFields.SubGridLookUpLocal?){
        this.subGridLookUpLocalData = subGridLookUpLocalData
    }

    /**
     * This overload also stores the current lookup selection under "Look_up_pass_value". That is
     * the same key the receivers read from their bundle extra.
     */
    fun newInstance(mobileViewGroupList: ArrayList<ArrayList<ListValue>>,aObjectModule:Module,tabId:String?,mMobileView:Any?,aPassID:String,mPassScreen:String,aField:Field,aLookUpPassData:LookUpPassData,aType:Int,aMultiSelect:String,aLookupList:ArrayList<FiledLookUp>,aCommonFormValue:ArrayList<CommonSaveValue>,isFromSubGrid:Boolean,mobileViewTabList:MobileViewTab): TKDynamicLookupList {
        val fragment = TKDynamicLookupList()
        val args = Bundle()
        // The key is the value of the tabId field ("tabId"), not the tabId parameter. The
        // parameter is stored under that key and may be null.
        args.putString(this.tabId, tabId)
        args.putSerializable(passedDateKey, mobileViewGroupList)
        args.putSerializable("pass_Module",aObjectModule)
        // mMobileView is typed Any? but must be a non-null Serializable here. A null or
        // non-serializable value throws during the cast before the fragment is returned.
        args.putSerializable("pass_form",mMobileView as Serializable)
        args.putString("pass_id",aPassID)
        args.putString("pass_screen",mPassScreen)
        args.putSerializable("Field",aField)
        args.putSerializable("Look_up_pass_value",aLookUpPassData)
        args.putInt("Type",aType)
        args.putString("multi_select",aMultiSelect)
        args.putSerializable("mLookupList",aLookupList)
        args.putSerializable("CommonForm",aCommonFormValue)
        // The flag is stored under isFromSubGridKey so reads and writes share one constant.
        args.putBoolean(isFromSubGridKey,isFromSubGrid)
        args.putSerializable("mobile_view_tab",mobileViewTabList)
        fragment.arguments = args
        return fragment
    }
    /**
     * This is the same argument set without the lookup selection, so "Look_up_pass_value" is
     * absent from these arguments.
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

}
