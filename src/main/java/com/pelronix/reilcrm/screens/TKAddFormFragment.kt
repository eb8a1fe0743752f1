/*
 * Holds the state of a fragment that builds an add-record form at run time: module and tab
 * metadata, attachment picks, lookup results, date and time parts and the embedded subgrids shown
 * on the form. Each embedded subgrid is kept in embSubGridList under its name together with its
 * views and metadata, and onRefresh uses that entry to rebuild the subgrid's list through
 * getEmbeddedViewList. A local broadcast receiver takes a value picked on the full lookup screen,
 * keeps it in selected_value and then applies it through setFormValue. The fragment can be written
 * to and recreated from a Parcel through its CREATOR companion.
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
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FileSizeType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewTab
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
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField

import droidninja.filepicker.fragments.BaseFragment

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet

class TKAddFormFragment() : BaseFragment(), Parcelable, ListenerEmbEdit, EmbeddedSubgridRefresh {
    /**
     * Rebuilds one embedded subgrid from its stored EmbLocalModal, and always passes isFromEdit as
     * true. An empty name does nothing. If the name is not a key in embSubGridList, embLocalModal
     * stays null, the elvis at the next check throws, and the catch below only prints the trace,
     * so no rebuild happens.
     */
    override fun onRefresh(subGridName: String) {
        try {
            var embLocalModal: TKEditFormFragment.EmbLocalModal? = null
            var aLinkedModule: Module? = null
            var aModuleDetail: MobileView? = null
            var aMobileTab: MobileViewTab? = null
            var aFieldMobileViewList: ArrayList<MobileViewList>? = null
            var aSubGridRecyclerView: RecyclerView? = null
            var aGlobalSubgridObject: MobileSubgrid? = null
            var isFromEdit: Boolean? = null
            var aMobileViewTabList: ArrayList<MobileViewTab>? = null
            var editTVEdt: TextView? = null
            var aLLBg: LinearLayout? = null
            var expandIcon: ImageView? = null
            // Both checks are needed because a name that is missing from the map would otherwise
            // give a null modal.
            if (subGridName.isNotEmpty()) {
                if (embSubGridList.isNotEmpty() && embSubGridList.containsKey(subGridName)) {
                    embLocalModal = embSubGridList[subGridName]
                }
                // The background is shown before the required parts are checked, so it stays
                // visible even when a later null stops the rebuild.
                if (embLocalModal != null && embLocalModal.viewBg != null) {
                    embLocalModal.viewBg!!.visibility = View.VISIBLE
                }
                // The linked module, view detail, tab, recycler and subgrid are required: any null
                // among them throws here and skips the rebuild.
                aLinkedModule = embLocalModal?.aLinkedModuleDetail ?: throw NullPointerException()
                aModuleDetail = embLocalModal.aMobileViewDetail ?: throw NullPointerException()
                aMobileTab = embLocalModal.mobileViewTab ?: throw NullPointerException()
                // The view-list list, tab list, total text view, background and expand icon have
                // no null check and are passed on as they are.
                aFieldMobileViewList = embLocalModal.aMobileViewListList
                aSubGridRecyclerView = embLocalModal.rvSubgrid ?: throw NullPointerException()
                aGlobalSubgridObject = embLocalModal.subGrid ?: throw NullPointerException()
                isFromEdit = true
                aMobileViewTabList = embLocalModal.aMobileViewTabList
                editTVEdt = embLocalModal.editTotalEdt
                aLLBg = embLocalModal.viewBg
                expandIcon = embLocalModal.ivSubGridTotal
                // The stored views and metadata are handed over in the order getEmbeddedViewList
                // expects, so changing that method's parameters means changing this call too.
                getEmbeddedViewList(aLinkedModule, aModuleDetail, aMobileTab, aFieldMobileViewList, aSubGridRecyclerView, aGlobalSubgridObject, isFromEdit, aMobileViewTabList, editTVEdt, aLLBg, expandIcon)
            }
        } catch (e: Exception) {
            // Every failure in this method, including the deliberate null throws, ends here and
            // the refresh is silently dropped.
            e.printStackTrace()
        }
    }

    /**
     * The lateinit fields in this class throw UninitializedPropertyAccessException if they are
     * read before they are assigned.
     */
    lateinit var mFragmentManager: TKFragmentManager
    private var mOffset: Int = 0
    lateinit var mActionBuilder: TKActionBuilder
    lateinit var mFilterFunction: TKFilterFunction
    lateinit var mDropDownAdapterAdapter: TKDropDownAdapter
    private var tkEmbededViewList: TKEmbededViewList? = null
    lateinit var mMultiSelectionAdapter: TKMultiSelectionAdapter
    lateinit var mSingleSelectionAdapter: TKSingleSelectionAdapter
    private var mAdapterSingleItem: TKDynamicSimpleListAdapter? = null
    /**
     * Public, so it can be read outside this class, and replaced each time the lookup receiver
     * gets a valid selection.
     */
    var selected_value: LookUpPassData? = null
    /**
     * The actions list and the from-load list start null and are kept as separate lists.
     */
    private var mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>? = null
    private var mActionBilderFromLoad: ArrayList<ActionBuilderSaveValue>? = null
    private val intMaxCount = 1
    /**
     * Paths and library entries for picked photos, documents and attachments; they start empty and
     * are never null.
     */
    private var photoPaths = ArrayList<String>()
    private var docPaths = ArrayList<String>()
    private var attachmentList = ArrayList<MobileLibraries>()
    private lateinit var mediaFile: File
    private lateinit var videoUri: Uri
    private lateinit var aFileSizeType: FileSizeType
    private var ivFileType: ImageView? = null
    private var linAttachmentFields: LinearLayout? = null
    private var linAttachmentDetails: LinearLayout? = null
    private var tvAttachmentName: TextView? = null
    private var tvFileName: TextView? = null
    private var rlAttachmentPick: RelativeLayout? = null
    private var imgAttachedPreview: ImageView? = null
    private var aBitmap: Bitmap? = null
    private var mSignature = ""
    private var formType: Int = 1
    private var aIsLibrary = ""
    private var aTaskContext = ""
    private var mEntityContext = ""
    private var aPassID = ""
    private var mEmbEditData: Utility.EmbSubgridEdit? = null
    private lateinit var mObjectModule: Module
    private var mEntityModule: Module? = null
    private lateinit var mTabObject: TKAddFormTab
    private lateinit var currentFieldTagDetails: FormTag
    lateinit var myDynamicLAY: LinearLayout
    lateinit var myProgressLAY: RelativeLayout
    var mContext: Context? = null
    private var mgProgressDialog: TKProgressDialog? = null
    lateinit var mDBHelper: TKDbHelper
    lateinit var mFragmentList: ArrayList<Fragment>
    private var mLayoutManager: LinearLayoutManager? = null
    var mLocalBroadcastManager: LocalBroadcastManager? = null
    private var viewPager: ViewPager? = null
    private var tKSubGridFields: TKSubGridFields? = null
    private var mLoginInfo: LoginResponse.Logins? = null
    var mModuleID: String = ""
    var mBusinessID: String = ""
    var mScreenFrom: String = ""
    var mType: String = ""
    var mFormID: String = ""
    var mFormName: String = ""
    var mFromModule: Module? = null
    lateinit var rvSubTotal: RecyclerView
    private var logger = Logger()
    /**
     * Maps a string key to its list of IDs; it starts empty.
     */
    private var uniqueIDs: MutableMap<String, ArrayList<String>> = mutableMapOf()
    private var atotalFieldList = ArrayList<Field>()
    /**
     * Subtotal rows, most likely shown through totalAdapter and rvSubTotal.
     */
    private var mSubTotalList = ArrayList<subTotal>()
    private var mSubFilter: String = ""
    private var totalAdapter: TKSubGridTotalAdapter? = null
    private val mLogger = Logger()
    private val NO_OF_PAGE_LOAD_OFFSET = 1
    private var subgridFieldToCoreFieldList = ArrayList<SubgridFieldToCoreField>()

    var mContactname: StringBuilder = StringBuilder()

    lateinit var mView: View
    private var filterFieldsList: LinkedHashSet<Utility.SpanPosition>? = null

    var mTabPosition: Int = 0

    // Receives the value picked on the full lookup screen and applies it to the form
    private var mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Anything thrown while reading the extras or applying the value is caught and printed, so
        // a bad broadcast leaves the form unchanged.
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // The action string and the bundle key must match the sender exactly; any other
                // intent is ignored.
                if (intent.action == "com.pelronix.tkv2.project.action.lookup_full" && intent.getBundleExtra("Look_up_passing_bundle") != null) {
                    // A missing or non-LookUpPassData value makes the cast throw, which is caught
                    // below and leaves the earlier selected_value in place.
                    selected_value = intent.getBundleExtra("Look_up_passing_bundle")?.getSerializable("Look_up_passing_value") as LookUpPassData
                    // The new pick is stored before the form update runs, and the update is passed
                    // the result of isEmbSubGridRecordAdd().
                    setFormValue(isEmbSubGridRecordAdd())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * Starts with no actions; because the receiver acts only on the lookup_full action, that
     * action has to be in the filter it is registered with for any pick to arrive.
     */
    val mIntentFilter: IntentFilter = IntentFilter()
    private var isTask: Boolean = false
    /**
     * Flags that start false and are changed by form logic outside this block.
     */
    private var isEmbSubGridRecordAdd: Boolean = false
    private var isLinkedSubgridAdded: Boolean = false
    private var mTaskModule: Module? = null
    /**
     * Common values collected for a task; it starts empty rather than null.
     */
    private var aTaskCommonVal: ArrayList<CommonSaveValue> = ArrayList()
    private var notCreatList: LinkedHashSet<Utility.NotCreate>? = null
    private var embFormID: String? = null
    private var embSubGridPassed: MobileSubgrid? = null
    private var embSbgPassedID: String = ""
    /**
     * Per-subgrid local lists keyed by a string; the field is a var, so the whole map can be
     * replaced.
     */
    private var tkSubGridList: MutableMap<String, Utility.SubLocalList> = mutableMapOf()
    /**
     * Subgrid field definitions keyed by a string; the reference is fixed, but the contents can
     * change.
     */
    private val subGridFieldsList: MutableMap<String, ArrayList<MobileSubgridField>> = mutableMapOf()
    /**
     * Starts at -1, which is outside any valid tab index.
     */
    private var tabPoistion: Int = -1
    private var currentField: Field? = null
    private var embSbgRecordID: String = ""
    /* Emb modal list to create the view dynamically */
    private val embSubGridList: HashMap<String, TKEditFormFragment.EmbLocalModal> = HashMap()
    /**
     * The date and time parts all start at zero until a picker sets them.
     */
    private var mMonth: Int = 0
    private var mDay: Int = 0
    private var mYear: Int = 0
    private var mHours: Int = 0
    private var mMinutes: Int = 0

    /**
     * Android finds a Parcelable's creator through a static CREATOR field, which Kotlin generates
     * from this named companion object.
     */
    companion object CREATOR : Parcelable.Creator<TKAddFormFragment> {
        /**
         * Recreates the fragment through its Parcel-taking constructor, which must read fields in
         * the same order they were written.
         */
        override fun createFromParcel(parcel: Parcel): TKAddFormFragment {
            return TKAddFormFragment(parcel)
        }

        /**
         * Returns an array of the requested size in which every slot is null.
         */
        override fun newArray(size: Int): Array<TKAddFormFragment?> {
            return arrayOfNulls(size)
        }
    }
}
