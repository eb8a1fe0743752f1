/*
 * Holds the state of a form-editing fragment: list adapters, the module and form identity,
 * action-builder values, attachment views and subgrid maps, all kept as fields for the fragment's
 * methods to share. A local-broadcast receiver waits for a lookup result, stores it in
 * selected_value and then calls setFormValue, so the lookup value is always assigned before the
 * form is updated. The class also acts as its own Parcelable with a CREATOR. That creator rebuilds
 * an empty fragment, because no field is written to or read from the parcel. The SearchView
 * callbacks return false, and two getters expose the form id and name.
 */
package com.pelronix.reilcrm.screens

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.adapter.TKDropDownAdapter
import com.pelronix.reilcrm.adapter.TKDynamicSimpleListAdapter
import com.pelronix.reilcrm.adapter.TKMultiSelectionAdapter
import com.pelronix.reilcrm.adapter.TKSingleSelectionAdapter
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridTotalAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FileSizeType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.TKAddFormTab
import com.pelronix.reilcrm.pojo.subgrid.SubgridFieldToCoreField
import com.pelronix.reilcrm.pojo.subgrid.subTotal
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.TKEmbededViewList
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.TKProgressDialog
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.pelronix.reilcrm.utils.Utility
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import java.io.File

/**
 * One object serves as the fragment, the SearchView query listener, the embedded-subgrid refresh
 * target and the edit listeners, so any of these roles can be handed this same instance.
 */
class TKEditFormFragment() : Fragment(), SearchView.OnQueryTextListener, EmbeddedSubgridRefresh ,
    Parcelable,
    ListenerEmbEdit, onEditBack {

    /**
     * Parcel looks up the static creator by the name CREATOR, which is why the companion object
     * carries that name.
     */
    companion object CREATOR : Parcelable.Creator<TKEditFormFragment> {
        /**
         * Returns a fresh fragment for any parcel, since the parcel constructor delegates to the
         * no-argument constructor.
         */
        override fun createFromParcel(parcel: Parcel): TKEditFormFragment {
            return TKEditFormFragment(parcel)
        }

        /**
         * Yields an array of the requested size filled with nulls; for example, size 3 gives
         * [null, null, null].
         */
        override fun newArray(size: Int): Array<TKEditFormFragment?> {
            return arrayOfNulls(size)
        }
    }

    var attachmentList = java.util.ArrayList<com.pelronix.reilcrm.pojo.MobileLibraries>()
    /**
     * lateinit fields such as this one throw UninitializedPropertyAccessException if they are read
     * before they are assigned.
     */
    private lateinit var mediaFile: File
    private var mgProgressDialog: TKProgressDialog? = null
    private lateinit var videoUri: Uri

    private lateinit var mDropDownAdapterAdapter: TKDropDownAdapter
    private lateinit var mMultiSelectionAdapter: TKMultiSelectionAdapter
    private lateinit var mSingleSelectionAdapter: TKSingleSelectionAdapter
    private var mAdapterSingleItem: TKDynamicSimpleListAdapter? = null
    private lateinit var mObjectModule: Module
    private lateinit var mModule: Module
    private lateinit var myProgressLAY: RelativeLayout
    private lateinit var aTabObject: TKAddFormTab
    private lateinit var currentField: Field
    private lateinit var currentFieldTagDetails: FormTag
    private lateinit var mFragmentList: ArrayList<Fragment>
    private lateinit var mFilterFunction: TKFilterFunction

    private var isLinkedSubgridAdded: Boolean = false
    lateinit var myDynamicLAY: LinearLayout

    lateinit var mView: View

    lateinit var rvSubTotal: RecyclerView

    private var mLayoutManager: LinearLayoutManager? = null
    private var viewPager: ViewPager? = null

    private var filterFieldsList: LinkedHashSet<Utility.SpanPosition>? = null
    private var notCreatList: LinkedHashSet<Utility.NotCreate>? = null

    var mContext: Context? = null

    lateinit var mFragmentManager: TKFragmentManager

    lateinit var mDBHelper: TKDbHelper

    var aScrollView: NestedScrollView? = null

    var mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>? = null
    var mActionBilderFromLoad: ArrayList<ActionBuilderSaveValue>? = null
    var mActionBilderReadOnlyValues: ActionBuilderSaveValue? = null
    private var mSignature: String = ""

    var mModuleID: String = ""
    private var mScreenFrom: String = ""

    private var mLocalBroadcastManager: LocalBroadcastManager? = null
    /**
     * Created with no actions and never reassigned; any actions it should match have to be added
     * before it is used to register a receiver.
     */
    private val mIntentFilter = IntentFilter()

    var aFileSizeType: FileSizeType? = null

    /**
     * Starts as an empty, non-null list, so callers can append to it without a null check.
     */
    var aTaskCommonVal: ArrayList<CommonSaveValue> = ArrayList()

    var selected_value: LookUpPassData? = null

    lateinit var mActionBuilder: TKActionBuilder

    private var mLoginInfo: LoginResponse.Logins? = null

    private var tKSubGridFields: TKSubGridFields? = null

    private var tkEmbededViewList: TKEmbededViewList? = null

    private val intMaxCount: Int = 1

    private var photoPaths = java.util.ArrayList<String?>()
    private var docPaths = java.util.ArrayList<String>()

    /**
     * mutableMapOf returns an insertion-ordered map, so iterating over the keys follows the order
     * in which they were first put.
     */
    var uniqueIDs= mutableMapOf<String , java.util.ArrayList<String>>()

    var mFormID: String = ""
    var mFormName: String = ""
    private var formType: Int = 1

    var aIsLibrary = ""

    private var mSubTotalList = ArrayList<subTotal>()

    private var readOnlyFieldList = ArrayList<String>()

    private var mSubFilter = ""

    private var mEntityContext = ""
    private var mTaskContext = ""

    var aListItem = HashMap<String, String>()

    private val mLogger = Logger()

    private var mActionbuilderID = ""

    private var isHiddenOnlySelectedField: Boolean = false
    private var isHiddenAllField: Boolean = false
    private var isReadOnlyAllField: Boolean = false
    private var isReadOnlySelectedField: Boolean = false
    private var isHiddenCondition: Boolean = false
    private var isReadCondition: Boolean = false

    private var mFilterID: String = ""

    /**
     * Non-null and empty at start; a lookup by a missing key returns null rather than throwing.
     */
    private var mFilterHashmap: HashMap<String, CommonSaveValue> = HashMap()

    private var mAllowDocument: String = ""

    private var subgridFieldToCoreFieldList = ArrayList<SubgridFieldToCoreField>()

    /**
     * These date and time parts all start at 0 until they are set.
     */
    private var mHours: Int = 0
    private var mMinutes: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    private var mYear: Int = 0

    private lateinit var mPassId: String
    private lateinit var mPassType: String

    private var mTabPosition: Int = 0

    /**
     * Reads nothing from the parcel, so every field keeps the default declared above.
     */
    constructor(parcel: Parcel) : this()

    /**
     * A fixed value is reported here regardless of what the instance holds.
     */
    override fun describeContents(): Int {
        return 1
    }

    /**
     * Writes no data, which matches the parcel constructor reading none.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
    }

    /**
     * Handles only the lookup action; intents with any other action fall through the when with no
     * effect.
     */
    var mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when {

                "com.pelronix.tkv2.project.action.lookup_full" == intent.action ->
                    if (intent.getBundleExtra("Look_up_passing_bundle") != null) {
                        // The cast with as throws if the serializable entry is missing or is not a
                        // LookUpPassData, so the sender must put that exact type under this key.
                        selected_value = intent.getBundleExtra("Look_up_passing_bundle")!!
                            .getSerializable("Look_up_passing_value") as LookUpPassData
                        setFormValue()
                    }
            }
        }
    }

    private var tabPoistion: Int = -1

    /**
     * Maps a key to the recycler view and scroll view of one embedded subgrid, so both views can
     * be found together by that key.
     */
    private val embSubGridList = HashMap<String, EmbLocalModal>()

    /**
     * Both subgrid maps are LinkedHashMap, so iterating over them follows insertion order.
     */
    val tkSubGridList: MutableMap<String, Utility.SubLocalList> = LinkedHashMap()
    val subGridFieldsList: MutableMap<String, ArrayList<MobileSubgridField>> = LinkedHashMap()

    /**
     * Holder that only pairs the two views; it has no behaviour of its own.
     */
    class EmbLocalModal(val recyclerViewList: RecyclerView, val nestedScrollViewList:NestedScrollView )

    private var aBitmap: Bitmap? = null

    var isTask: Boolean = false

    private var ivFileType: ImageView? = null
    private var tvFileName: TextView? = null
    private var linAttachmentFields: LinearLayout? = null
    private var rlAttachmentPick: RelativeLayout? = null
    private var linAttachmentDetails: LinearLayout? = null
    private var imgAttachedPreview: ImageView? = null
    private var tvAttachmentName: TextView? = null
    private var imgPickFrame: RelativeLayout? = null
    private var totalAdapter: TKSubGridTotalAdapter? = null

    fun getFormId(): String { return mFormID }

    /**
     * Returning false reports the submit as not handled, so the SearchView carries out its default
     * action.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    /**
     * Returning false here too leaves text changes to the SearchView's default handling.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        return false
    }

    /**
     * Returns whatever mFormName currently holds, which is an empty string until it is assigned.
     */
    fun getFormName(): String { return mFormName }

}
