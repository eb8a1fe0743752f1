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
import com.pelronix.reilcrm.utils.TKSubGridFieldsCalenderEditTextCreationInEditForm2
import com.pelronix.reilcrm.utils.TKSubGridFieldsEditTextChangeListener1
import com.pelronix.reilcrm.utils.Utility
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import java.io.File
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.FieldLookUpFieldAssignment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import java.util.ArrayList
import java.util.HashMap
import android.widget.RadioButton
import com.pelronix.reilcrm.pojo.DropDownList
import com.pelronix.reilcrm.pojo.ListValue
import java.text.SimpleDateFormat
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelronix.reilcrm.activity.TKMainActivity
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.pelronix.reilcrm.pojo.MobileFormSection
import com.pelronix.reilcrm.preference.TKPrefs
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.utils.ScrollWebView
import com.pelronix.reilcrm.utils.TKSecurityRole
import java.text.ParseException
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.text.Html
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.pelronix.reilcrm.pojo.FieldSubType
import android.annotation.SuppressLint
import com.pelronix.reilcrm.pojo.ImagesVideos
import java.io.Serializable
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pelronix.reilcrm.utils.TKLookupFullFilterFunction
import java.util.Date
import java.util.Calendar
import android.text.InputType
import com.pelronix.reilcrm.pojo.ListModel
import com.pelronix.reilcrm.pojo.FiledLookUp
import com.pelronix.reilcrm.pojo.FieldOption
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.view.Gravity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.app.Dialog
import android.view.Window
import android.widget.EditText
import com.pelronix.reilcrm.pojo.MobileLibraries
import android.app.DatePickerDialog
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import java.util.Locale
import android.os.Handler
import java.util.LinkedHashMap
import com.pelronix.reilcrm.utils.TKSubGridAuditing
import com.pelronix.reilcrm.utils.TKSubGridAutoTaskCreation
import android.app.Activity
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.vincent.filepicker.activity.NormalFilePickActivity
import com.vincent.filepicker.filter.entity.NormalFile
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.util.TypedValue
import android.widget.Button
import com.simplify.ink.InkView
import java.io.ByteArrayOutputStream
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelronix.reilcrm.pojo.subgrid.SecurityRoleForMobileSubgrid
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewTab
import com.pelronix.reilcrm.utils.WrapContentLinearLayoutManager
import com.pelronix.reilcrm.webservice.DBCommonValues
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridAdapter
import androidx.core.view.isVisible
import android.content.res.ColorStateList
import androidx.recyclerview.widget.ItemTouchHelper
import com.thesurix.gesturerecycler.GestureAdapter
import com.thesurix.gesturerecycler.GestureManager
import android.os.AsyncTask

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
     * Assigned when a capture option is tapped and read again for results 257 and 513, which take
     * the path from here rather than from the result intent.
     */
    private lateinit var mediaFile: File
    /**
     * Must be initialised before the fragment is destroyed, because onDestroy dismisses it
     * unconditionally.
     */
    private lateinit var mgProgressDialog: TKProgressDialog
    private lateinit var videoUri: Uri

    /**
     * Both fields are replaced each time customDropDownDialog opens. The OK handler reads the
     * field rather than a local, so it uses the adapter of the most recently opened dialog.
     */
    private lateinit var mDropDownAdapterAdapter: TKDropDownAdapter
    private lateinit var mMultiSelectionAdapter: TKMultiSelectionAdapter
    /**
     * filter calls filterList on this adapter, so it must be assigned before any search runs, or
     * the lateinit access throws.
     */
    private lateinit var mSingleSelectionAdapter: TKSingleSelectionAdapter
    private var mAdapterSingleItem: TKDynamicSimpleListAdapter? = null
    /**
     * Its module ID is passed to TKSecurityRole when fields are filtered by role, so it must be
     * initialised before a section is built for any user type except the one fixed ID. Otherwise
     * reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var mObjectModule: Module
    private lateinit var mModule: Module
    private lateinit var myProgressLAY: RelativeLayout
    private lateinit var aTabObject: TKAddFormTab
    /**
     * Read only for allowedFileSize during size checks. Being lateinit, reaching a size check
     * before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var currentField: Field
    /**
     * Set by showSignatureAlert. setAttachmentList takes the field id of every new entry from
     * here, so reading it before any assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var currentFieldTagDetails: FormTag
    /**
     * Every element is cast to TKEditFormFragment when a signature is saved, so a fragment of any
     * other type here throws ClassCastException.
     */
    private lateinit var mFragmentList: ArrayList<Fragment>
    /**
     * Must be initialised before a CreatedOn field is built, because that branch reads the stored
     * value through it; otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var mFilterFunction: TKFilterFunction

    private var isLinkedSubgridAdded: Boolean = false
    /**
     * Each child is one section view that holds a parent_form_section label tagged with a FormTag
     * and a dynamic_parent_layout of field rows.
     */
    lateinit var myDynamicLAY: LinearLayout

    /**
     * Set in onCreateView; getBundleValue and setToolbar look up views in it, so they may only run
     * after inflation.
     */
    lateinit var mView: View

    /**
     * Reassigned on every formFieldSubgrid call, so with several subgrids on one form it holds the
     * last one built.
     */
    lateinit var rvSubTotal: RecyclerView

    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * Set only through setViewPagerandPostion.
     */
    private var viewPager: ViewPager? = null

    /**
     * Zero-based origin, length, type and summed width of each span found by filterSpans; null
     * until it first runs.
     */
    private var filterFieldsList: LinkedHashSet<Utility.SpanPosition>? = null
    /**
     * Zero-based row and column of cells covered by a span; null until filterSpans gets past its
     * column query, then reset on every call.
     */
    private var notCreatList: LinkedHashSet<Utility.NotCreate>? = null

    /**
     * Passed to the action builder for concat rules and force-unwrapped with !! when the
     * invalid-date alert is shown, so it must be non-null by the time a leave or focus rule
     * rejects a date.
     */
    var mContext: Context? = null

    lateinit var mFragmentManager: TKFragmentManager

    /**
     * Every database read below goes through this helper: lookup rows, module names, field options
     * and user lists. Using it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var mDBHelper: TKDbHelper

    var aScrollView: NestedScrollView? = null

    private lateinit var mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>
    private lateinit var mActionBilderFromLoad: ArrayList<ActionBuilderSaveValue>
    var mActionBilderReadOnlyValues: ActionBuilderSaveValue? = null
    private var mSignature: String = ""

    var mModuleID: String = ""
    private var mScreenFrom: String = ""

    /**
     * onPause unregisters mBroadcastReceiver only when this is non-null, so the receiver must be
     * assigned whenever the manager is.
     */
    private var mLocalBroadcastManager: LocalBroadcastManager? = null
    /**
     * Created with no actions and never reassigned; any actions it should match have to be added
     * before it is used to register a receiver.
     */
    private val mIntentFilter = IntentFilter()

    /**
     * Holds the size unit in internalName and a byteValue whose null or empty value blocks Image
     * and Document attachments. It is lateinit, so it must be assigned before an Image or Document
     * file is checked.
     */
    private lateinit var aFileSizeType: FileSizeType

    /**
     * Starts as an empty, non-null list, so callers can append to it without a null check.
     */
    var aTaskCommonVal: ArrayList<CommonSaveValue> = ArrayList()

    /**
     * Most recent lookup selection. It is read when a LookupFull field is tapped, and its selected
     * ids and values are emptied when it belongs to a different field.
     */
    var selected_value: LookUpPassData? = null

    /**
     * Must be initialised before any action-builder-enabled fixed list is filled, because both
     * concat helpers call getActionBuilderFunction on it before doing anything else.
     */
    lateinit var mActionBuilder: TKActionBuilder

    private var mLoginInfo: LoginResponse.Logins? = null

    /**
     * Receives results for request codes 210 and 211; if it is null when they arrive, the !!
     * throws and that branch's catch prints the error.
     */
    private var tKSubGridFields: TKSubGridFields? = null

    private lateinit var tkEmbededViewList: TKEmbededViewList

    private val intMaxCount: Int = 1

    /**
     * Photo and captured-media paths for the preview; docPaths holds picked documents, and each
     * result branch replaces only its own list.
     */
    private var photoPaths: ArrayList<String> = ArrayList()
    private var docPaths: ArrayList<String> = ArrayList()

    /**
     * mutableMapOf returns an insertion-ordered map, so iterating over the keys follows the order
     * in which they were first put.
     */
    var uniqueIDs= mutableMapOf<String , java.util.ArrayList<String>>()

    /**
     * Form ID forwarded to getActionBuilderFunction together with the literal "2".
     */
    var mFormID: String = ""
    var mFormName: String = ""
    /**
     * In the signature save handler, 1 selects the single preview and 2 the multiple preview. Any
     * other value stores the bitmap and dismisses the dialog without a preview.
     */
    private var formType: Int = 0

    var aIsLibrary = ""

    private var mSubTotalList = ArrayList<subTotal>()

    private var readOnlyFieldList = ArrayList<String>()

    private var mSubFilter = ""

    private var mEntityContext = ""
    private var mTaskContext = ""

    var aListItem = HashMap<String, String>()

    private val mLogger = Logger()

    private var mActionbuilderID = ""

    /**
     * Checked only when isHiddenAllField is false, and then applies the same hide rule to fields
     * whose IsHiddenField is "1".
     */
    private var isHiddenOnlySelectedField: Boolean = false
    /**
     * These four flags can only tighten state: they disable or hide a field whose own metadata
     * says "1", and never enable or show one. The "All" flag is tested first and the "Selected"
     * flag only when it is false, yet both apply the same test in every binding method here.
     */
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

    var subgridFieldToCoreFieldList: ArrayList<SubgridFieldToCoreField> = ArrayList()

    /**
     * These date and time parts all start at 0 until they are set.
     */
    var mHours: Int = 0
    var mMinutes: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    private var mYear: Int = 0

    /**
     * The value written into the parent module's ID column of subgrid rows in the second update
     * pass; it is also passed to auditing and auto-task creation.
     */
    private lateinit var mPassId: String
    private lateinit var mPassType: String

    /**
     * Copied into every main-grid CommonSaveValue, so entries in the shared list can be told apart
     * by the tab they came from.
     */
    private var mTabPosition: Int = 0

    /**
     * Parcel values must be read in exactly the order they were written. Each readString()!!
     * throws if a null string was stored. isTask comes back from a byte, and any nonzero byte
     * means true. Fields not read here keep their defaults.
     */
    constructor(parcel: Parcel) : this() {
        mMonth = parcel.readInt()
        mDay = parcel.readInt()
        mYear = parcel.readInt()
        mHours = parcel.readInt()
        mMinutes = parcel.readInt()
        mModuleID = parcel.readString()!!
        mScreenFrom = parcel.readString()!!
        mPassId = parcel.readString()!!
        mPassType = parcel.readString()!!
        mTabPosition = parcel.readInt()
        isLinkedSubgridAdded = parcel.readByte() != 0.toByte()
        isTask = parcel.readByte() != 0.toByte()
        formType = parcel.readInt()
        aIsLibrary = parcel.readString() ?: ""
        tabPoistion = parcel.readInt()
    }

    /**
     * Zero declares that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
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

    // editTotalEdt, viewBg and ivSubGridTotal have no defaults, so callers must supply them;
    // equals and hashCode include these view references.
    data class EmbLocalModal(var aLinkedModuleDetail: Module? = null,
                                  var aMobileViewDetail: MobileView? = null,
                                  var mobileViewTab: MobileViewTab? = null,
                                  var aMobileViewListList: ArrayList<MobileViewList> = ArrayList(),
                                  var rvSubgrid: RecyclerView? = null,
                                  var subGrid: MobileSubgrid? = null,
                                  var isRefresed : Boolean = false,
                                  var aMobileViewTabList: ArrayList<MobileViewTab> = ArrayList(),
                                  val editTotalEdt : EditText?,
                                  val viewBg : View,
                                  val ivSubGridTotal : ImageView)

    /**
     * Last bitmap produced by the signature dialog's save button.
     */
    private var aBitmap: Bitmap? = null

    /**
     * Turns on task handling: default start, due and completed times, and module and record
     * pickers backed by the task tables.
     */
    var isTask: Boolean = false

    /**
     * Shared like tvFileName: the last attachment field set up decides its icon and visibility.
     */
    private lateinit var ivFileType: ImageView
    /**
     * A single shared view rather than one per field, so each call to setUploadingFiles overwrites
     * the file name left by the previous call.
     */
    private lateinit var tvFileName: TextView
    private lateinit var linAttachmentFields: LinearLayout
    private lateinit var rlAttachmentPick: RelativeLayout
    private lateinit var linAttachmentDetails: LinearLayout
    private lateinit var imgAttachedPreview: ImageView
    /**
     * These attachment views are reassigned from each inflated row, whatever the field type. After
     * a loop they refer to the last row's views, and they are handed to the attachment builder
     * right after being bound for that row.
     */
    private lateinit var tvAttachmentName: TextView
    /**
     * Bound from every row like the other attachment views, but the builder below never reads it.
     */
    private lateinit var imgPickFrame: RelativeLayout
    /**
     * Copied into every entry built by getEmbeddedViewList; if it is null there, showSubgridTotal
     * stops at its non-null assertion, and the exception is caught and logged.
     */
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

    /**
     * Wraps the tapped row map in Utility.EmbSubgridEdit with the flag true and passes the result
     * to addNewRecordInEmb. Any exception is printed and swallowed, so it never reaches the
     * calling adapter.
     */
    override fun onEmbEdit(subGrid: MobileSubgrid?, aContact: HashMap<String, String>?) {
        try {
            addNewRecordInEmb(subGrid,Utility.EmbSubgridEdit(true,subGrid,aContact ?: HashMap()))
        }catch (e: Exception){
            e.printStackTrace()
        }

    }


    // Fills every section of the dynamic form with the values looked up for the selected record.
    private fun setFormValue() {

        val aHelper = TKHelper()
        // mContext!! throws if the fragment has no context stored yet.
        aHelper.hideKeyboard(mContext!!)
        val aChildCount = myDynamicLAY.childCount
        var aModuleValues = arrayListOf<AddFormValue>()
        var aLookUpFieldAssignment = arrayListOf<FieldLookUpFieldAssignment>()

        // With no selected value, both lists stay empty, so the setters below find nothing to
        // match.
        if (selected_value != null) {
            if (selected_value != null) {
                aLookUpFieldAssignment = mDBHelper.getFieldLookUpFieldAssignment(
                    "FieldLookUpFieldAssignment",
                    selected_value?.getFieldID()!!
                )
            }
            // Field values are derived from the assignment rows that were just loaded, so they
            // depend on selected_value.
            aModuleValues = getDataValues(aLookUpFieldAssignment)
        }

        for (i in 0 until aChildCount) {
            val aParent = myDynamicLAY.getChildAt(i)
            val aSectionTag: TextView = aParent.findViewById(R.id.parent_form_section)
            // Every section's header TextView must carry a FormTag as its tag, or this cast throws
            // ClassCastException.
            val aTag = aSectionTag.tag as FormTag
            // Only the exact string "1" selects the single-column layout. Any other value,
            // including null, takes the two-column path.
            if (aTag.getColumnSection() == "1")
                setSingleFormValue(aParent, i, aModuleValues, aLookUpFieldAssignment)
            else
                setMultipleFormValue(aParent, i, aModuleValues, aLookUpFieldAssignment)
        }

    }


    private fun taskModule() {
        // A non-null result marks the current module as a task module. Nothing here ever sets
        // isTask back to false.
        val aTaskModuleCheck: Module? = mDBHelper.getTaskModule(
            "Module",
            mObjectModule.getModuleID()!!
        )
        if (aTaskModuleCheck != null) {
            aTaskCommonVal = ArrayList()
            isTask = true
        }
    }


    private fun setMultipleFormValue(
        aParent: View?, aChild: Int, aModuleValues: ArrayList<AddFormValue>,
        aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>
    ) {
        // Each child of dynamic_parent_layout is one row holding two column layouts. Both columns
        // are filled using the same section index aChild.
        val aDynamicID = aParent!!.findViewById(R.id.dynamic_parent_layout) as LinearLayout
        val aChildCount = aDynamicID.childCount
        for (sub in 0 until aChildCount) {
            val aFormRowID = aDynamicID.getChildAt(sub)
                .findViewById(R.id.form_two_column_section) as LinearLayout
            val aColOneID =
                aFormRowID.findViewById(R.id.form_column_one) as LinearLayout
            val aColTwoID =
                aFormRowID.findViewById(R.id.form_column_two) as LinearLayout
            val aColOneCount = aColOneID.childCount
            val aColTwoCount = aColTwoID.childCount
            // Column one is filled before column two, and each column passes its own child count.
            setSubchildValue(
                aColOneCount,
                aColOneID,
                aChild,
                aModuleValues,
                aLookUpFieldAssignment
            )
            setSubchildValue(
                aColTwoCount,
                aColTwoID,
                aChild,
                aModuleValues,
                aLookUpFieldAssignment
            )
        }
    }

    /**
     * aColOneCount is simply the child count of whichever column is passed in. The same routine
     * serves both columns.
     */
    private fun setSubchildValue(
        aColOneCount: Int,
        aColumnOne: LinearLayout,
        aChild: Int,
        aModuleValues: ArrayList<AddFormValue>,
        aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>
    ) {

        // Every column child is expected to contain all ten inflated widget IDs, because each
        // lookup is assigned to a non-null type.
        for (sub in 0 until aColOneCount) {
            val aChildView: View = aColumnOne.getChildAt(sub)
            val aEditText: TextInputEditText = aChildView.findViewById(R.id.form_inflate_edit_EDT)
            val aMultiLineEDT: TextInputEditText = aChildView.findViewById(R.id.form_add_inflate_mul_EDT)
            val aSpinnerLAY: TextInputLayout = aChildView.findViewById(R.id.form_inflate_spinner_LAY)
            val aSpinner: TextInputEditText = aChildView.findViewById(R.id.form_inflate_spinner_EDT)
            val aCheckBox: AppCompatCheckBox = aChildView.findViewById(R.id.form_inflate_checkbox)
            val aCheckBoxLayout: LinearLayout = aChildView.findViewById(R.id.form_inflate_checkbox_layout)
            val aSwitch: SwitchCompat = aChildView.findViewById(R.id.form_inflate_switch)
            val aSwitchCompat:LinearLayout = aChildView.findViewById(R.id.form_inflate_SwitchCompat_layout)
            val aRadioGroup: RadioGroup = aChildView.findViewById(R.id.form_inflate_radio_group)
            val aRadioGroupLayout: LinearLayout = aChildView.findViewById(R.id.form_inflate_RadioGroup_layout)
            // The multi-line field here goes through setEditTextTagValue, while the single-column
            // path uses setMultiTextTagValue.
            setEditTextTagValue(aEditText, aModuleValues, aChild)
            setEditTextTagValue(aMultiLineEDT, aModuleValues, aChild)
            // selected_value!! throws if this runs without a selected lookup record.
            setSpinnerTagValue(
                aSpinner, selected_value!!, aChild,
                aSpinnerLAY, aModuleValues, aLookUpFieldAssignment
            )
            // Every widget type is offered the same value list. Which widgets actually receive a
            // value is decided inside each setter.
            setRadioGroupTagValue(aRadioGroupLayout,aRadioGroup,aModuleValues,aChild)
            setSwitchTagValue(aSwitchCompat,aModuleValues,aChild,aSwitch)
            setCheckBoxTagValue(aCheckBoxLayout, aModuleValues, aChild, aCheckBox)

        }
    }


    private fun setSingleFormValue(
        aParent: View?,
        aChild: Int, aModuleValues: ArrayList<AddFormValue>,
        aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>
    ) {
        // Unlike the two-column path, this routine checks for a selected value itself and leaves
        // the section untouched when there is none.
        if (selected_value != null) {
            val aDynamicID = aParent!!.findViewById(R.id.dynamic_parent_layout) as LinearLayout
            val aChildCount = aDynamicID.childCount
            for (sub in 0 until aChildCount) {
                val aChildView: View = aDynamicID.getChildAt(sub)
                // The single-column layout uses a different set of widget IDs from the two-column
                // one, so the two routines are not interchangeable.
                val aEditText: TextInputEditText = aChildView.findViewById(R.id.form_add_EDT)
                val aMultiLineEDT: TextInputEditText = aChildView.findViewById(R.id.form_add_mul_EDT)
                val aSpinnerLAY: TextInputLayout = aChildView.findViewById(R.id.form_spinner_LAY)
                val aSpinner: TextInputEditText = aChildView.findViewById(R.id.form_spinner_EDT)
                val aCheckBoxLayout: LinearLayout = aChildView.findViewById(R.id.form_checkbox_layout)
                val aCheckBox: AppCompatCheckBox = aChildView.findViewById(R.id.form_checkbox)
                val aSwitch: SwitchCompat = aChildView.findViewById(R.id.form_switch)
                val aSwitchCompat:LinearLayout = aChildView.findViewById(R.id.form_SwitchCompat_layout)
                val aRadioGroup: RadioGroup = aChildView.findViewById(R.id.form_radio_group)
                val aRadioGroupLayout: LinearLayout = aChildView.findViewById(R.id.form_RadioGroup_layout)
                setEditTextTagValue(aEditText, aModuleValues, aChild)
                setMultiTextTagValue(aMultiLineEDT, aModuleValues, aChild)
                setSpinnerTagValue(
                    aSpinner, selected_value!!, aChild,
                    aSpinnerLAY, aModuleValues, aLookUpFieldAssignment
                )
                setRadioGroupTagValue(aRadioGroupLayout,aRadioGroup,aModuleValues,aChild)
                setSwitchTagValue(aSwitchCompat,aModuleValues,aChild,aSwitch)
                setCheckBoxTagValue(aCheckBoxLayout, aModuleValues, aChild, aCheckBox)
            }
        }
    }

    // A checkbox is checked when its stored value is "1" or "true" (any case).
    private fun setCheckBoxTagValue(aCheckBoxLayout: LinearLayout, aModuleValues: ArrayList<AddFormValue>, aChild: Int,
                                    aCheckbox: AppCompatCheckBox) {
        // Checkbox layouts without a tag are skipped. Tagged ones must hold a FormTag, or the cast
        // throws.
        if (aCheckBoxLayout.tag != null) {
            val aTag = aCheckBoxLayout.tag as FormTag
            // The loop does not stop at the first match. If two values share an internal name, the
            // later one decides the state. For example, "TRUE" following "0" leaves the box
            // checked.
            for (i in 0 until aModuleValues.size){
                if (aTag.getInternalName() == aModuleValues[i].internalName) {
                    // Worked example: "1", "true" and "True" check the box, while "0", "yes" or an
                    // empty value uncheck it.
                    aCheckbox.isChecked = aModuleValues[i].value == "1" || aModuleValues[i].value.equals("true",true)
                }
            }
        }
    }

    /**
     * Checks the switch when the saved entry whose internalName matches the layout's FormTag holds
     * "1" or "true" (any case), and unchecks it for any other value. The loop does not stop at the
     * first match, so with duplicate entries the last one decides. A layout without a tag leaves
     * the switch as it was.
     */
    private fun setSwitchTagValue(
        aSwitchCompatLayout: LinearLayout, aModuleValues: ArrayList<AddFormValue>,
        aChild: Int, aSwitchCompat: SwitchCompat
    ) {
        if (aSwitchCompatLayout.tag!=null) {
            val tag: FormTag = aSwitchCompatLayout.tag as FormTag
            for (i in 0 until aModuleValues.size) {
                if (tag.internalName.equals(aModuleValues[i].internalName)) {
                    aSwitchCompat.isChecked =
                        aModuleValues[i].value.equals("1") ||
                                aModuleValues[i].value.equals("true", ignoreCase = true)
                }
            }
        }
    }

    /**
     * A true value ("1" or "true", any case) selects the child at position 0 and tags it "1". A
     * false value ("0" or "false") selects position 1 and tags it "0". Any other value leaves the
     * group unchanged. Because the children are cast straight to RadioButton, positions 0 and 1
     * must hold RadioButtons whenever a matching true or false value exists.
     */
    private fun setRadioGroupTagValue(
        aRadioGroupLayout: LinearLayout, aRadioGroup:
        RadioGroup, aModuleValues: ArrayList<AddFormValue>, aChild: Int
    ) {
        if (aRadioGroupLayout.tag!=null) {
            val formTag: FormTag = aRadioGroupLayout.tag as FormTag
            for (i in 0 until aModuleValues.size) {
                if (formTag.internalName.equals(aModuleValues[i].internalName)) {
                    for (j in 0 until aRadioGroup.childCount) {
                        if (aModuleValues[i].value.equals("1") ||
                            aModuleValues[i].value.equals(
                                "true",
                                ignoreCase = true
                            )
                        ) {
                            val selectedOption =
                                aRadioGroup.getChildAt(0) as RadioButton
                            selectedOption.isChecked = true
                            selectedOption.tag = "1"
                        }
                        if (aModuleValues[i].value.equals("0") ||
                            aModuleValues[i].value.equals(
                                "false",
                                ignoreCase = true
                            )
                        ) {
                            val selectedOption =
                                aRadioGroup.getChildAt(1) as RadioButton
                            selectedOption.isChecked = true
                            selectedOption.tag = "0"
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the matching saved value into the multi-line field. Every match overwrites the
     * previous one, and a missing match leaves the existing text in place.
     */
    private fun setMultiTextTagValue(
        aMultiLineEDT: TextInputEditText, selectedValue: ArrayList<AddFormValue>,
        aChild: Int
    ) {
        if (aMultiLineEDT.tag!=null) {
            val formTag: FormTag = aMultiLineEDT.tag as FormTag
            for (i in 0 until selectedValue.size) {
                if (formTag.internalName.equals(selectedValue[i].internalName)) {
                    aMultiLineEDT.setText(selectedValue[i].value)
                }
            }
        }
    }

    /**
     * Works the same way as the multi-line helper, but for a single-line field: the last saved
     * entry with the field's internalName sets the text.
     */
    private fun setEditTextTagValue(
        aEditText: TextInputEditText, selectedValue: ArrayList<AddFormValue>, aChild: Int
    ) {
        if (aEditText.tag!=null) {
            val formTag: FormTag = aEditText.tag as FormTag
            for (i in 0 until selectedValue.size) {
                if (formTag.internalName.equals(selectedValue[i].internalName)) {
                    aEditText.setText(selectedValue[i].value)
                }
            }
        }
    }

    /**
     * Decides whether the spinner shows the lookup selection just returned in aValue or a saved
     * value. The lookup's field definition is loaded from aValue.fieldID. When the spinner's
     * internalName equals that field's internalName, the layout tag receives getData(selectedId)
     * and the text receives the joined names from getDataValue. Otherwise a matching saved value
     * is formatted by setSpinnerValueLookup.
     */
    private fun setSpinnerTagValue(
        aSpinnerEDT: TextInputEditText, aValue: LookUpPassData, aChild: Int,
        aSpinnerLAY: TextInputLayout, aModuleValues: ArrayList<AddFormValue>
        , aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>
    ) {
        if (aSpinnerEDT.tag!=null) {
            val formTag: FormTag = aSpinnerEDT.tag as FormTag
            var value: Field? = Field()
            if (aValue.fieldID != null) {
                value = mDBHelper.getFieldDetails("Field",aValue.fieldID!!)
            } else {
                value = null
            }
            // With saved values present, every entry is checked, and the returned lookup takes
            // priority over a saved value for the same field. For example, a spinner named
            // AccountID whose lookup field is also AccountID shows the looked-up names even if a
            // saved AccountID entry exists.
            if (aModuleValues.size>0) {
                for (i in 0 until aModuleValues.size) {
                    if (formTag.internalName.equals(aModuleValues[i].internalName)) {
                        if (formTag.internalName.equals(value!!.internalName)) {
                            aSpinnerLAY.tag = if (aValue.selectedId != null) {
                                getData(aValue.selectedId!!)
                            } else {
                                null
                            }
                            aSpinnerEDT.setText(getDataValue(aValue))
                        } else {
                            // The assignment whose target field is this value's field; record
                            // columns that are missing leave the two lists unaligned by index.
                            setSpinnerValueLookup(
                                aLookUpFieldAssignment.first { mDBHelper.getFieldDetails("Field", it.assignToFieldID.toString()).internalName == aModuleValues[i].internalName }.assignToFieldID,
                                aSpinnerLAY, aSpinnerEDT, aModuleValues.get(i)
                            )
                        }
                    } else if (formTag.internalName.equals(value!!.internalName)) {
                        aSpinnerLAY.tag = if (aValue.selectedId != null) {
                            getData(aValue.selectedId!!)
                        } else {
                            null
                        }
                        aSpinnerEDT.setText(getDataValue(aValue))
                    }
                }
            } else {
                // With no saved values at all, only the returned lookup can fill the spinner.
                if (formTag.internalName.equals(value!!.internalName)) {
                    aSpinnerLAY.tag = if (aValue.selectedId != null) {
                        getData(aValue.selectedId!!)
                    } else {
                        null
                    }
                    aSpinnerEDT.setText(getDataValue(aValue))
                }
            }
        }
    }

    /**
     * Formats one saved value according to the sub-type of the field identified by
     * assignToFieldID. Both the field and its sub-type ids must be present, because they are
     * forced non-null. An empty saved value leaves the tag and text untouched.
     */
    private fun setSpinnerValueLookup(
        assignToFieldID: String?, aSpinnerLAY: TextInputLayout, aSpinnerEDT
        : TextInputEditText, aModuleValues: AddFormValue
    ) {
        val aField= mDBHelper.getFieldDetails("Field",assignToFieldID!!)
        val fieldSubTypDetails=mDBHelper.getFieldSubTypDetails("FieldSubType"
            ,aField.fieldSubTypeID!!,aField.fieldTypeID!!)
        if (!aModuleValues.value.equals("")) {
            // For DateTime the tag keeps the raw stored string, and the text is re-rendered from
            // the stored "yyyy-MM-dd HH:mm:ss.SSS" form into fieldFormat. Without a format it is
            // rendered back into the same pattern. A stored string in another shape makes parse
            // throw ParseException.
            if (fieldSubTypDetails.internalName.equals("DateTime")) {
                aSpinnerLAY.tag = aModuleValues.value
                if (!aField.fieldFormat.isNullOrEmpty()) {
                    aSpinnerEDT.setText(
                        SimpleDateFormat(aField.fieldFormat).format(
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(aModuleValues.value)
                        )
                    )
                } else {
                    aSpinnerEDT.setText(
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(aModuleValues.value)
                        )
                    )
                }
            } else if (fieldSubTypDetails.internalName.equals("DateOnly")) {
                // Works like DateTime, but the stored form is "yyyy-MM-dd".
                aSpinnerLAY.tag = aModuleValues.value
                if (!aField.fieldFormat.isNullOrEmpty()) {
                    aSpinnerEDT.setText(
                        SimpleDateFormat(aField.fieldFormat).format(
                            SimpleDateFormat("yyyy-MM-dd").parse(aModuleValues.value)
                        )
                    )
                } else {
                    aSpinnerEDT.setText(
                        SimpleDateFormat("yyyy-MM-dd").format(
                            SimpleDateFormat("yyyy-MM-dd").parse(aModuleValues.value)
                        )
                    )
                }
            } else if (fieldSubTypDetails.internalName.equals("TimeOnly")) {
                // Stored times use "HH:mm". For example, "14:05" with fieldFormat "hh:mm a"
                // displays as "02:05 PM" in an English locale.
                aSpinnerLAY.tag = aModuleValues.value
                if (!aField.fieldFormat.isNullOrEmpty()) {
                    aSpinnerEDT.setText(
                        SimpleDateFormat(aField.fieldFormat).format(
                            SimpleDateFormat("HH:mm").parse(aModuleValues.value)
                        )
                    )
                } else {
                    aSpinnerEDT.setText(
                        SimpleDateFormat("HH:mm").format(
                            SimpleDateFormat("HH:mm").parse(aModuleValues.value)
                        )
                    )
                }
            } else if (fieldSubTypDetails.internalName.equals("DropdownList")) {
                // The DropdownList options come from the FieldOption row of the spinner's own
                // field, not from the assigned field. value1 is shown for "1" or "true", value2
                // for "0" or "false", and the tag is normalised to "1" or "0". Any other value
                // keeps the raw tag and leaves the text unchanged.
                aSpinnerLAY.tag = aModuleValues.value
                val formTag: FormTag = aSpinnerEDT.tag as FormTag
                val aFieldOption= mDBHelper.getFieldOptions("FieldOption",formTag.fieldID!!)
                for (i in 0 until 2) {
                    val lookUpData = DropDownList()
                    if (i == 0) {
                        lookUpData.mValue = aFieldOption.value1
                        lookUpData.isChecked = false

                        if (aModuleValues.value == "1" ||
                            aModuleValues.value.equals("true", ignoreCase = true)
                        ) {
                            lookUpData.isChecked = true
                            aSpinnerEDT.setText(aFieldOption.value1)
                            aSpinnerLAY.tag = "1"
                        }
                    } else if (i == 1) {
                        lookUpData.mValue = aFieldOption.value2
                        lookUpData.isChecked = false
                        if (aModuleValues.value == "0" ||
                            aModuleValues.value.equals("false", ignoreCase = true)
                        ) {
                            lookUpData.isChecked = true
                            aSpinnerEDT.setText(aFieldOption.value2)
                            aSpinnerLAY.tag = "0"
                        }
                    }
                }
            } else if (fieldSubTypDetails.internalName.equals("FixedList")
                || fieldSubTypDetails.internalName.equals("LookupLite")
            ) {
                // FixedList and LookupLite values are comma-separated ids. Each id becomes a
                // ListValue carrying only listValueID, and its display name is resolved as
                // described below. For example, "7,9" resolving to North and South yields the text
                // "North,South" once the trailing comma is trimmed.
                val listValue=ArrayList<ListValue>()
                aSpinnerLAY.tag = aModuleValues.value
                val formTag: FormTag = aSpinnerEDT.tag as FormTag
                val selectedId = aModuleValues.value!!.split(",")
                var value = ""
                val sep = StringBuilder()
                for (i in selectedId.indices) {
                    val aValue=ListValue()
                    aValue.listValueID=selectedId[i]
                    listValue.add(aValue)
                    var aName= mDBHelper.getAssiginedUserNAme("User",selectedId[i])
                    // An empty user name falls back to the list-value name. If that is also empty,
                    // the next step uses the business record name.
                    if (aName==""){
                        aName= mDBHelper.getFieldListName("ListValue",selectedId[i])
                    }
                    if (aName==""){
                        // Only the first FieldLookup row of the spinner's field is used to pick
                        // the module whose table holds the business name. With no such row, the
                        // name stays empty and only the comma is appended.
                        val aFieldLookUp= mDBHelper.getFiledLookupIDList("FieldLookup",formTag.fieldID!!)
                        if (aFieldLookUp.size>0){
                            val internalName= mDBHelper.getModuleInternalName("Module",aFieldLookUp.get(0).moduleID.toString())
                            aName= mDBHelper.getBusinessName(internalName,selectedId[i])
                        }
                    }
                    sep.append(aName)
                    sep.append(",")
                    // Reassigned on every pass with the same growing list, so after the loop the
                    // tag holds the ListValue entries for all ids.
                    aSpinnerLAY.tag=listValue
                }
                value =sep.toString()
                aSpinnerEDT.setText(mFilterFunction.removeLastChar(value))
            } else {
                // Any other sub-type stores and shows the raw saved string unchanged.
                aSpinnerLAY.tag = aModuleValues.value
                aSpinnerEDT.setText(aModuleValues.value)
            }
        }
    }

    /**
     * Builds the display text for every selected lookup id by reading that record through
     * getLookUpModuleValues and joining the names with commas. Contacts and Contact join the
     * FirstName and Surname keys. User reads SurName, with a capital N. Every other module reads
     * the column named internalName plus "Name", for example AccountName for Account. A missing
     * key is appended as the text null. selectedId and internalName must be non-null, because both
     * are forced.
     */
    private fun getDataValue(aLookUpData: LookUpPassData): String {
        val selectedId = aLookUpData.selectedId
        val selectedValue = StringBuilder()
        for (i in 0 until selectedId!!.size) {
            val autoEntryTableValues = mDBHelper.getLookUpModuleValues(
                aLookUpData.internalName!!,selectedId[i])
            if (aLookUpData.internalName.equals("Contacts") || aLookUpData.internalName.equals(
                    "Contact")) {
                val mFirstName: String? =
                    autoEntryTableValues["FirstName"] as String?
                val mSurName: String? =
                    autoEntryTableValues["Surname"] as String?
                selectedValue.append("$mFirstName $mSurName")
                selectedValue.append(",")
            } else if (aLookUpData.internalName.equals("User")) {
                val mFirstName: String? =
                    autoEntryTableValues["FirstName"] as String?
                val mSurName: String? =
                    autoEntryTableValues["SurName"] as String?
                selectedValue.append("$mFirstName $mSurName")
                selectedValue.append(",")
            } else {
                val mValue: String? = autoEntryTableValues[aLookUpData.internalName + "Name"] as String?
                selectedValue.append(mValue)
                selectedValue.append(",")
            }
        }
        var name = ""
        // Strips the single trailing comma. An empty selection returns an empty string instead of
        // failing on substring with a negative end.
        if (selectedId.size > 0) {
            name = selectedValue.toString()
            name = name.substring(0, selectedValue.toString().length - 1)
        }
        return name
    }

    /**
     * Loads the Field row for each assignment, reads the lookup record's column values, and keeps
     * those whose key equals a field's internal name. Each kept value is then renamed to the
     * internal name of the field it is assigned to. An empty assignment list returns an empty list
     * without touching the database.
     */
    private fun getDataValues(aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>): ArrayList<AddFormValue> {

        val aCommonValue = ArrayList<CommonSaveValue>()
        val aSaveValue = ArrayList<AddFormValue>()
        val aFieldList = ArrayList<Field>()
        if (aLookUpFieldAssignment.size != 0) {
            for (i in aLookUpFieldAssignment.indices) {
                aFieldList.add(
                    mDBHelper.getFieldDetails(
                        "Field",
                        aLookUpFieldAssignment[i].moduleFieldID!!
                    )
                )
            }

            var aLookUpModuleData: MutableMap<String, String> = HashMap()

            // Only the first selected id is used; with no selection the map stays empty, so no
            // values are produced.
            if (selected_value!!.SelectedId!!.size > 0) {
                aLookUpModuleData =
                    mDBHelper.getLookUpModuleValues(selected_value!!.internalName!!, selected_value!!.SelectedId!!.get(0))
            }

            // For example, fields named "city" and "zip", against lookup data holding only "city",
            // yield one CommonSaveValue for "city".
            for (j in 0 until aFieldList.size) {
                val aValue = CommonSaveValue()
                for ((k, v) in aLookUpModuleData) {
                    if (k == aFieldList[j].internalName) {
                        aValue.internalName = k
                        aValue.value = v
                        aValue.fieldID = aFieldList[j].fieldID
                        aCommonValue.add(aValue)
                    }

                }
            }

            for (i in aCommonValue.indices) {
                val aValue = AddFormValue()
                // Looks up the assignment that links the lookup field to this source field, then
                // takes the internal name of its target field.
                val aField = mDBHelper.getFieldAssginedLookUp("FieldLookUpFieldAssignment",
                    selected_value!!.fieldID!!, aCommonValue[i].fieldID!!
                )
                aValue.internalName = mDBHelper.getFieldDetails("Field",aField.assignToFieldID.toString()
                ).internalName.toString()
                aValue.value = aCommonValue.get(i).value.toString()
                aSaveValue.add(aValue)

            }
        }
        return aSaveValue
    }

    /**
     * Produces one ListValue per id, keeping input order and duplicates, with only listValueID
     * set; an empty list gives an empty result.
     */
    fun getData(selectedId: ArrayList<String>): java.util.ArrayList<ListValue> {

        val data =
            ArrayList<ListValue>()

        for(item in selectedId){
            val clickedItem =
                ListValue()
            clickedItem.listValueID = item
            data.add(clickedItem)
        }

        return data
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated before anything else, since every later step in this method reads views from
        // mView.
        mView = inflater.inflate(R.layout.fragmnet_add_view_form, container, false)
        mContext = activity!!
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext!!)
        // The action is added before registering, so the receiver is subscribed to lookup
        // broadcasts from the start.
        mIntentFilter.addAction("com.pelronix.tkv2.project.action.lookup_full")
        mLocalBroadcastManager!!.registerReceiver(mBroadcastReceiver, mIntentFilter)
        init(mView)
        getBundleValue()
        setToolbar()

        // Built after getBundleValue so that it receives the module, type, id and fragment list
        // taken from the arguments.
        tKSubGridFields =
            TKSubGridFields(mContext!!, mObjectModule, mPassType, mPassId, mFragmentList)
        tKSubGridFields?.registerSubGridBroadCasteReceiver()

        return mView
    }


    private fun setToolbar() {
        // A back stack count of exactly 1 treats this as the root screen and shows the drawer
        // icon; any other count shows the back arrow instead.
        if (mFragmentManager.mBackStackCount == 1) {
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).setOnClickListener {
                (activity as TKMainActivity).openDrawer()
            }
            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
        } else {
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
        }
    }

    private fun getBundleValue() {
        try {
            // A missing arguments bundle makes this throw, and the catch below only prints the
            // stack trace.
            if (this.arguments!!.containsKey("SCREEN")) {
                mScreenFrom = this.arguments!!.getString("SCREEN")!!
            }
            // Read the values passed to this fragment. A view rebuilt after onPause ran
            // removeBundle keeps the values read the first time.
            if (this.arguments!!.containsKey("pass_Module")) {
                mFragmentList = ArrayList()
                mObjectModule = Module()
                // The module is required, and its moduleID must be non-null, or the cast or !!
                // throws.
                mObjectModule = this.arguments!!.getSerializable("pass_Module") as Module
                mModuleID = mObjectModule.moduleID!!
                aTabObject = this.arguments!!.getSerializable("Tab") as TKAddFormTab
                mPassId = this.arguments!!.getString("pass_id")!!
                mLogger.i("paass_id", mPassId)
                mPassType = this.arguments!!.getString("type")!!
                if (this.arguments!!.containsKey("IsLibrary"))
                    aIsLibrary = this.arguments!!.getString("IsLibrary") as String
                mTabPosition = this.arguments!!.getInt("Tabpos")
                if (this.arguments!!.getBoolean("ContextMenu", false))
                    mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
                else
                    mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.GONE
                if (this.arguments!!.containsKey("Task")) {
                    mTaskContext = this.arguments!!.getString("Task") as String
                }
                if (this.arguments!!.containsKey("EntityContext")) {
                    mEntityContext = this.arguments!!.getString("EntityContext") as String
                }
                // Missing form id and name become empty strings rather than null.
                mFormID = this.arguments!!.getString("FormID") ?: ""
                mFormName = this.arguments!!.getString("FormName") ?: ""
                mFragmentList =
                    this.arguments!!.getSerializable("Fragment") as ArrayList<Fragment>
                // If Document Management is allowed then get the data if passed from the caller fragment.
                mAllowDocument = this.arguments!!.getString("Document") ?: ""
                // from_Module is only read when the Document argument equals "AllowDocument";
                // otherwise mModule stays null.
                if (mAllowDocument == "AllowDocument") {
                    mModule = this.arguments!!.getSerializable("from_Module") as Module
                }
            }
            // Runs after every field has been read from the bundle, so taskModule and the
            // background runner see the final values.
            taskModule()
            val asyncTaskRunner = AsyncTaskEditRunner()
            asyncTaskRunner.execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Removes the passed module, tab and fragment list from the arguments.
     */
    private fun removeBundle() {
        val bundle = this.arguments
        // With no arguments bundle this does nothing; other keys such as pass_id and type are
        // kept.
        if (bundle != null) {
            bundle.remove("pass_Module")
            bundle.remove("Tab")
            bundle.remove("Fragment")
        }
    }

    /**
     * Needs an attached activity and a non-null view, since every activity!! and mView!! throws
     * otherwise. setupUI is called last, after the helpers, the stored login object, both
     * action-builder lists and an empty mSubFilter are in place.
     */
    private fun init(mView: View?) {
        mgProgressDialog = TKProgressDialog(activity!!)
        tkEmbededViewList = TKEmbededViewList(activity!!)

        myProgressLAY = mView!!.findViewById<RelativeLayout>(R.id.progress_LAY)
        mFragmentManager = TKFragmentManager(activity!!)

        myDynamicLAY = mView.findViewById(R.id.dynamic_ll)
        mDBHelper = TKDbHelper(activity!!)

        mLoginInfo = TKPrefs.getObject("Login_object", LoginResponse.Logins::class.java)

        val textView = mView.findViewById(R.id.custom_dialog_box_TXT_loading) as TextView
        textView.setTextColor(ContextCompat.getColor(activity!!, R.color.colorPrimary))

        myDynamicLAY.visibility = LinearLayout.VISIBLE

        mFilterFunction = TKFilterFunction(activity!!)

        mActionBuilder = TKActionBuilder(activity!!)

        mActionBilderSaveValue = ArrayList()
        mActionBilderFromLoad = ArrayList()

        mSubFilter = ""

        setupUI(myDynamicLAY)

    }


    /**
     * aBusinessValues carries the form's current values to the section builders. A null section
     * list skips the loop, but the subgrid, action-builder and dialog steps still run. Any
     * exception is caught and printed, ending the method at that point.
     */
    private fun editDynamicView(aBusinessValues: HashMap<String, String>, aSelectionList: ArrayList<MobileFormSection>?) {
        try {

            val tkhelper = TKHelper()

            // Compared case-insensitively with a fixed user-type identifier; setReadOnlyFunction
            // runs for every other user type.
            if (!tkhelper.getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
                setReadOnlyFunction(mFormID)
            }

            if (aSelectionList != null) {
                for (i in 0 until aSelectionList.size) {

                    val mSelView: MobileFormSection
                    val mainFormId: String?
                    val formName: String?
                    mainFormId = aSelectionList.get(i).MobileFormSectionID
                    formName = aSelectionList.get(i).SectionName

                    val inflater = mContext!!
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val mylp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    // Inflated without a parent, so its size comes from mylp when the view is
                    // added to myDynamicLAY.
                    val mDynamicView = inflater.inflate(R.layout.inflate_add_form_next_view, null)
                    val formSectionLayout = mDynamicView.findViewById(R.id.form_parent_section_layout) as RelativeLayout
                    val formSection = mDynamicView.findViewById(R.id.parent_form_section) as TextView
                    val mDynamicParent = mDynamicView.findViewById(R.id.dynamic_parent_layout) as LinearLayout
                    val mExpImageView = mDynamicView.findViewById(R.id.section_collapse_image) as ImageView
                    val formTag = FormTag()
                    formTag.setFieldName(formName)
                    formTag.setColumnSection(aSelectionList.get(i).ColumnInSection.toString())
                    formSectionLayout.visibility = View.VISIBLE
                    // The section name tags the header, the body and, through a FormTag that also
                    // carries the column count, the title view.
                    formSectionLayout.tag = formName


                    formSection.text = formName
                    formSection.tag = formTag
                    mDynamicParent.tag = formName

                    if (aSelectionList.get(i).IsHeaderHidden.equals("1")) {

                        formSectionLayout.visibility = View.GONE
                    } else {

                        formSectionLayout.visibility = View.VISIBLE
                    }

//                    Collapsing sections
                    if (aSelectionList.get(i).IsCollapsed.equals("1")) {

                        mExpImageView.setImageResource(R.drawable.ic_sg_expand_plus)
                        mDynamicParent.visibility = View.GONE
                    } else {

                        mExpImageView.setImageResource(R.drawable.ic_sg_expand_minus)

                        if (aSelectionList.get(i).IsVisible.equals("1")) {

                            mDynamicParent.visibility = View.VISIBLE
                        } else {

                            mDynamicParent.visibility = View.GONE
                        }
                    }

                    // Clicking the header toggles the body and swaps the icon, e.g. a collapsed
                    // section (GONE, plus) becomes VISIBLE with the minus icon, and a second click
                    // reverses it.
                    formSectionLayout.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (mDynamicParent.visibility == View.GONE) {
                                mDynamicParent.visibility = View.VISIBLE
                                mExpImageView.setImageResource(R.drawable.ic_sg_expand_minus)

                            } else {
                                mDynamicParent.visibility = View.GONE
                                mExpImageView.setImageResource(R.drawable.ic_sg_expand_plus)
                            }
                        }
                    })



                    // Sections with no stored MobileFormField rows still get their view added but
                    // with the header hidden; mainFormId must be non-null here because of the !!.
                    if (mDBHelper.getMobileFormFieldListwithsection("MobileFormField", mainFormId!!).size > 0) {

                        if (aSelectionList.get(i).IsHeaderHidden.equals("1")) {

                            formSectionLayout.visibility = View.GONE
                        } else {

                            formSectionLayout.visibility = View.VISIBLE
                        }


                        mSelView = aSelectionList.get(i)


                        // A ColumnInSection value of "1" builds the section in a single column
                        // using the header and body views. Any other value, e.g. 2, sends the body
                        // and the whole section object to callMultiDesign.
                        if (mSelView.ColumnInSection.toString() == "1") {

                            formType = 1

                            callSingleDesign(mainFormId.toString(), formSectionLayout, mDynamicParent, aBusinessValues)

                        } else {

                            formType = 2
                            val mSecViewSingle = aSelectionList.get(i)

                            callMultiDesign(mDynamicParent, mSecViewSingle, aBusinessValues)
                        }

                    } else {

                        formSectionLayout.visibility = View.GONE
                    }


                    // Every section view is appended in list order, including sections without
                    // fields.
                    myDynamicLAY.addView(mDynamicView, mylp)
                    // Applied after the header logic above, so it wins over both the
                    // IsHeaderHidden flag and the field-count check.
                    if (isHiddenAllField) {

                        formSectionLayout.visibility = View.GONE
                    }


                }
            }
            // Runs only after every section is built, so the subgrid lists the builders collected
            // are complete before the map is handed on.
            cleaNotSaveSubGridField()
            if (tKSubGridFields != null) {
                tKSubGridFields?.setSubgridFieldsList(subGridFieldsList)
            }


            // Registers this form for EDIT mode with its id, name and the HTML-alert flag held by
            // TkEditFormTabController.
            mActionBuilder.setFormActionBuilderValue(mContext!!, mFormID, "EDIT", mFormName, TkEditFormTabController.mShowHtmlAlert)

            // Dismissed only when showing, so this step also runs when no dialog was opened.
            if (mgProgressDialog.isShowing == true) {
                mgProgressDialog.dismiss()

            }

        } catch (e: Exception) {

            e.printStackTrace()

        }
    }

    // Builds one view per form field of the section and routes each field by its type;
    // a section without fields is hidden.
    @Throws(ParseException::class)
    private fun callSingleDesign(
        aSelectionID: String,
        parentSectionLayout: RelativeLayout,
        parentLayout: LinearLayout,
        aRecordValues: HashMap<String, String>,
    ) {
        // Declared as var because the two branches below fill it from different sources.
        var mobileFormFieldList: ArrayList<MobileFormField>

        // Only this one fixed user-type ID, compared ignoring case, reads the section's
        // MobileFormField rows directly. Every other user type gets a list filtered by field
        // security for the current module.
        if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", true)) {
            mobileFormFieldList = mDBHelper.getMobileFormFieldListwithsection("MobileFormField", aSelectionID)
        } else {
            // Needs a non-null mContext, and reads mObjectModule's ID on the next line.
            val role = TKSecurityRole(mContext!!)
            mobileFormFieldList = role.setFieldSecurityRole(mObjectModule.getModuleID(), aSelectionID)
        }

        // An empty list skips the loop and hides the whole section container in the else branch at
        // the end.
        if (mobileFormFieldList.size > 0) {
            val aRowSize = mobileFormFieldList.size
            for (aRowID in 0 until aRowSize) {
                val aMobFormFields = mobileFormFieldList[aRowID]
                // A field without an ID throws here, before any view for it is inflated or saved.
                val fieldID: String = aMobFormFields.FieldID!!
                // The Field row loaded here supplies the internal name, subtype and type IDs, min
                // and max values, default value and audit flag that the steps below use.
                val aFiledType = mDBHelper.getFieldDetails("Field", fieldID, true)

                // This runs before the row is built, so every builder called below receives
                // aMobFormFields after the action builder has set its read-only state.
                setFieldReadOnlyByActionBuilder(aMobFormFields, aFiledType)

                val aFieldSubTypeID = aFiledType.getFieldSubTypeID()
                val aFieldTypeID = aFiledType.getFieldTypeID()

                // Both IDs are forced non-null. A field without a subtype or type ID throws here,
                // before its save value is recorded.
                val aFiledSubType =
                    mDBHelper.getFieldSubTypDetails("FieldSubType", aFieldSubTypeID!!, aFieldTypeID!!)
                // The result is stored in the shared field and also passed to the date, user and
                // lookup builders below.
                mActionBilderSaveValue = mActionBuilder.checkActionBuilder(aMobFormFields.FieldID!!)
                // A new descriptor for each field, so no settings carry over from the previous
                // row.
                var aCommonSaveValue = CommonSaveValue()

                // Each row fills the parent's width and wraps its own height. These params are
                // applied when the row is added at the end of the loop.
                val aLayoutParam = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                )
                // The inflater is fetched again for each row from mContext. Inflating with a null
                // root means the layout's root params are ignored, which is why aLayoutParam is
                // supplied when the view is added.
                val layoutInflater: LayoutInflater =
                    mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // One layout holds the widgets for every field kind. Each branch below switches
                // groups between GONE and VISIBLE and fills only the widgets its type needs.
                val aView: View = layoutInflater.inflate(R.layout.inflate_add_form_view_new, null)
                val aFormEditTxT = aView.findViewById<TextInputEditText>(R.id.form_add_EDT)
                val mFormTxT = aView.findViewById<TextInputLayout>(R.id.form_add_TL)
                val mKpiIndicatorLayout = aView.findViewById<LinearLayout>(R.id.llGenericIndicator)
                val mKpiIndicator = aView.findViewById<TextInputEditText>(R.id.form_genericIndicator_Edt)
                val mKpiIndicatorTxT = aView.findViewById<TextInputLayout>(R.id.form_genericIndicator_TL)
                val mFormMulTxT = aView.findViewById<TextInputLayout>(R.id.form_add_mul_TL)
                val aMulEditTxT = aView.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
                val mFormSpinnerLAY = aView.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
                val mFormSpinnerTxT = aView.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
                val mSwitchCompat = aView.findViewById<SwitchCompat>(R.id.form_switch)
                val mSwitch = aView.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
                val mRadioGroup = aView.findViewById<RadioGroup>(R.id.form_radio_group)
                val mRadioButtonLayout = aView.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
                val mRadioButtonText = aView.findViewById<TextView>(R.id.form_RadioGroup_text)
                val mCheckBoxLayout = aView.findViewById<LinearLayout>(R.id.form_checkbox_layout)
                val mCheckBoxText = aView.findViewById<TextView>(R.id.form_checkbox_text)
                val mCheckBox = aView.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
                val iv_file_delete = aView.findViewById<ImageView>(R.id.iv_file_delete)
                val img_play_icon = aView.findViewById<ImageView>(R.id.img_play_icon)
                val mFormCaliderLAY = aView.findViewById<RelativeLayout>(R.id.calender_LAY)

                val mFormCaliderTxT = aView.findViewById<TextInputLayout>(R.id.form_editTextDate_LAY)
                val aFormEditCalTxT = aView.findViewById<TextInputEditText>(R.id.form_editTextDate_EDT)
                val aFormCaliderIcon = aView.findViewById<ImageView>(R.id.edit_calender_Icon)

                val mWebviewLayout = aView.findViewById<LinearLayout>(R.id.rl_webview_layout)
                val mHeaderText = aView.findViewById<TextView>(R.id.txt_label_heading)
                val mSingleLineTimeTxT = aView.findViewById<TextView>(R.id.txt_label_singleLine_label)
                val mSingleHTMLLineTxT = aView.findViewById<ScrollWebView>(R.id.txt_label_multiLine_label)
                val mAutoSingleHTMLLineTxT = aView.findViewById<WebView>(R.id.txt_label_multiLine_Auto_growlabel)

                val mTXTLabel = aView.findViewById<LinearLayout>(R.id.image_label_layout)
                val mTXTLabelInside = aView.findViewById<AppCompatTextView>(R.id.txt_image_label)
                val img_txt_Label = aView.findViewById<AppCompatImageView>(R.id.img_single_label_img)

                // These class fields are rebound here for every row, including rows that are not
                // attachments.
                imgPickFrame = aView.findViewById(R.id.fragmentImage)
                tvAttachmentName = aView.findViewById(R.id.tv_attachment_name)
                linAttachmentFields = aView.findViewById(R.id.lin_attachment_fields)
                imgAttachedPreview = aView.findViewById(R.id.img_attached_preview)
                rlAttachmentPick = aView.findViewById(R.id.rl_attachment_pick)
                linAttachmentDetails = aView.findViewById(R.id.lin_attachment_details)
                ivFileType = aView.findViewById(R.id.iv_file_type)
                tvFileName = aView.findViewById(R.id.tv_file_name)


                // The descriptor keeps both the Field's internal name and the subtype's internal
                // name, so saving can tell the column apart from how it was edited.
                aCommonSaveValue!!.setInternalName(aFiledType.getInternalName())
                aCommonSaveValue!!.setFieldName(aMobFormFields.FieldName)
                aCommonSaveValue!!.setFieldType(aFiledSubType.getInternalName())
                aCommonSaveValue!!.setFieldID(aMobFormFields.FieldID)
                aCommonSaveValue!!.setTab(mTabPosition)
                aCommonSaveValue!!.setTask(isTask)
                aCommonSaveValue!!.setFormAuditing(aMobFormFields.IsAuditRequired)
                aCommonSaveValue!!.setFieldAuditing(aFiledType.getIsAuditRequired())
                // Only the exact string "1" counts as required. Null, "true" or any other value is
                // stored as "0".
                if (aMobFormFields.IsRequired == "1") {
                    aCommonSaveValue!!.setRequire("1")
                } else {
                    aCommonSaveValue!!.setRequire("0")
                }
                // Min and max come from the Field definition, not from the form field, and are
                // stored as they are for later range checks.
                aCommonSaveValue!!.setMinValue(aFiledType.getMinValue())
                aCommonSaveValue!!.setMaxValue(aFiledType.getMaxValue())

                // The action-builder list is attached and the flag set only when it is non-null
                // and has at least one entry. An empty list leaves the descriptor as it was built.
                if (mActionBilderSaveValue != null)
                    if (mActionBilderSaveValue!!.size > 0) {
                        aCommonSaveValue!!.setActionBilderSaveValue(mActionBilderSaveValue)
                        aCommonSaveValue!!.setActionBilder(true)
                        mLogger.d("EditactionField", "" + mActionBilderSaveValue!!.size)
                    }
                aCommonSaveValue!!.setIsSubgrid(aMobFormFields.IsSubgrid)
                // The descriptor is added before the row is built, so every field gets an entry in
                // the shared list, in section order: labels, subgrids and unmatched subtypes
                // included.
                TkEditFormTabController.aCommonEditArrayList.add(aCommonSaveValue)

                // Subgrid fields skip all the type dispatch below and are built by
                // formFieldSubgrid from the same inflated row.
                if (aMobFormFields.IsSubgrid.equals("1")) {
                    formFieldSubgrid(
                        aMobFormFields, aFiledType, aFiledSubType, parentLayout, aLayoutParam,
                        aView
                    )
                    // For a hidden subgrid field, both flags hide parentLayout, the container for
                    // the whole section, so every other row already added to it is hidden as well.
                    if (isHiddenAllField) {
                        if (aMobFormFields.IsHiddenField.equals("1")) {
                            mFormSpinnerTxT.visibility = View.GONE
                            parentLayout!!.visibility = View.GONE
                        }
                    } else if (isHiddenOnlySelectedField) {
                        if (aMobFormFields.IsHiddenField.equals("1")) {
                            mFormSpinnerTxT.visibility = View.GONE
                            parentLayout!!.visibility = View.GONE
                        }
                    }
                } else {
                    // The system audit columns are matched by internal name first, so their
                    // subtype is never looked at.
                    when (aFiledType.getInternalName()) {
                        "CreatedOn", "ModifiedOn" -> {
                            mFormSpinnerLAY.visibility = View.GONE
                            mFormMulTxT.visibility = View.GONE
                            mFormTxT.visibility = View.GONE
                            mSwitch.visibility = View.GONE
                            mCheckBoxLayout.visibility = View.GONE
                            mRadioButtonLayout.visibility = View.GONE
                            mFormCaliderLAY.visibility = View.VISIBLE
                            mFormCaliderTxT.visibility = View.VISIBLE
                            // Created and modified dates are always forced read-only before their
                            // builder runs, whatever the form definition says.
                            aMobFormFields.IsReadOnly = "1"
                            dateSystemFieldCreation(
                                aMobFormFields,
                                aFiledType,
                                aFiledSubType,
                                mFormCaliderTxT,
                                aFormEditCalTxT,
                                aFormCaliderIcon,
                                aRecordValues
                            )
                        }
                        "CreatedBy", "ModifiedBy" -> {
                            // Creator and modifier are shown in the dropdown-style input and are
                            // forced read-only, like the date system fields.
                            mFormSpinnerLAY.visibility = View.VISIBLE
                            mFormMulTxT.visibility = View.GONE
                            mFormTxT.visibility = View.GONE
                            mSwitch.visibility = View.GONE
                            mCheckBoxLayout.visibility = View.GONE
                            mRadioButtonLayout.visibility = View.GONE
                            aMobFormFields.IsReadOnly = "1"
                            userSystemFieldCreation(
                                aMobFormFields,
                                aFiledType,
                                aFiledSubType,
                                mFormSpinnerLAY,
                                mFormSpinnerTxT,
                                aRecordValues,
                                mActionBilderSaveValue,
                                aCommonSaveValue,
                            )
                        }
                        else -> {
                            // Any subtype not listed here adds the row with the layout's default
                            // visibility and no builder run.
                            when (aFiledSubType!!.getInternalName()) {
                                "SingleLineLable", "MultiLineLable" -> {
                                    mFormSpinnerLAY.visibility = View.GONE
                                    mFormMulTxT.visibility = View.GONE
                                    mFormTxT.visibility = View.GONE
                                    mCheckBox.visibility = View.GONE
                                    mRadioButtonLayout.visibility = View.GONE
                                    // The heading appears only when IsShowLabelText is "1". Its
                                    // text is still set, with null becoming an empty string.
                                    if (aMobFormFields.IsShowLabelText.equals("1"))
                                        mHeaderText.visibility = View.VISIBLE
                                    else mHeaderText.visibility = View.GONE
                                    mHeaderText.text = aMobFormFields.FieldName ?: ""
                                    nonEditLabelCreation(
                                        aMobFormFields,
                                        aFiledType,
                                        aFiledSubType,
                                        mAutoSingleHTMLLineTxT,
                                        mSingleLineTimeTxT,
                                        mSingleHTMLLineTxT,
                                        mWebviewLayout,
                                    )
                                    // Border styling runs after nonEditLabelCreation and receives
                                    // the same single-line, HTML and auto-grow views.
                                    TKHelper().borderColor(
                                        aMobFormFields, mSingleLineTimeTxT,
                                        mAutoSingleHTMLLineTxT, aFiledSubType.getInternalName()!!, mSingleHTMLLineTxT, mWebviewLayout
                                    )

                                    // A hidden label collapses its heading and all three text and
                                    // web views, but unlike a hidden subgrid it leaves the section
                                    // container visible.
                                    if (isHiddenAllField) {
                                        if (aMobFormFields.IsHiddenField.equals("1")) {
                                            mSingleHTMLLineTxT.visibility = View.GONE
                                            mAutoSingleHTMLLineTxT.visibility = View.GONE
                                            mHeaderText.visibility = View.GONE
                                            mSingleLineTimeTxT.visibility = View.GONE
                                        }
                                    } else if (isHiddenOnlySelectedField) {
                                        if (aMobFormFields.IsHiddenField.equals("1")) {
                                            mSingleHTMLLineTxT.visibility = View.GONE
                                            mAutoSingleHTMLLineTxT.visibility = View.GONE
                                            mHeaderText.visibility = View.GONE
                                            mSingleLineTimeTxT.visibility = View.GONE
                                        }
                                    }
                                }
                                "TimeOnly", "DateOnly", "DateTime" -> {
                                    // Every other input group is hidden and only the calendar
                                    // layout and its text input are shown before the date builder
                                    // fills them.
                                    mFormSpinnerLAY.visibility = View.GONE
                                    mFormMulTxT.visibility = View.GONE
                                    mFormTxT.visibility = View.GONE
                                    mSwitch.visibility = View.GONE
                                    mCheckBoxLayout.visibility = View.GONE
                                    mRadioButtonLayout.visibility = View.GONE
                                    mFormCaliderLAY.visibility = View.VISIBLE
                                    mFormCaliderTxT.visibility = View.VISIBLE
                                    calenderEditTextCreation(
                                        aMobFormFields,
                                        aFiledType,
                                        aFiledSubType,
                                        mFormCaliderTxT,
                                        aFormEditCalTxT,
                                        aFormCaliderIcon,
                                        aRecordValues,
                                        mActionBilderSaveValue,
                                        aCommonSaveValue
                                    )
                                }
                                "TinyInt", "BigInt", "SmallMoney", "DefaultInt", "Phone", "Percentage", "BigMoney", "Mobile", "SingleFreeText",
                                "SmallInt", "Email", "Website", "Fax", "Decimal",
                                -> {
                                    // All of these subtypes share the single-line input. Only the
                                    // spinner group is hidden here, and the other groups keep
                                    // whatever the layout declares.
                                    mFormSpinnerLAY.visibility = View.GONE
                                    mFormTxT.visibility = View.VISIBLE
                                    editTextCreation(
                                        aMobFormFields, aFiledType, aFiledSubType,
                                        aFormEditTxT, mFormTxT, aRecordValues, "1", aCommonSaveValue
                                    )
                                }
                                "MultiFreeText", "MultiHTMLText" -> {
                                    // Long text uses the separate multi-line input, and the
                                    // single-line input is hidden.
                                    mFormMulTxT.visibility = View.VISIBLE
                                    mFormTxT.visibility = View.GONE
                                    multiLineTextCreation(
                                        aMobFormFields, aFiledType, aFiledSubType,
                                        aMulEditTxT, mFormMulTxT, aRecordValues, aCommonSaveValue
                                    )
                                }
                                "Numeric", "Alphanumeric" -> {
                                    // Numeric and alphanumeric subtypes reuse the single-line
                                    // input but go through autoIncrementCreation instead of
                                    // editTextCreation.
                                    mFormSpinnerLAY.visibility = View.GONE
                                    mRadioButtonLayout.visibility = View.GONE
                                    mFormTxT.visibility = View.VISIBLE
                                    autoIncrementCreation(
                                        aMobFormFields, aFiledType, aFiledSubType,
                                        aFormEditTxT, mFormTxT, aRecordValues, aCommonSaveValue
                                    )
                                }
                                "Checkbox", "DropdownList", "ToggleSwitch", "Radiobutton" -> {
                                    // All three text-style inputs are hidden, and each two-option
                                    // builder is given only the layout and widget it needs, plus
                                    // the Field's default value.
                                    mFormMulTxT.visibility = View.GONE
                                    mFormTxT.visibility = View.GONE
                                    mFormSpinnerLAY.visibility = View.GONE
                                    // Dispatches a second time on the same subtype to choose the
                                    // builder.
                                    when (aFiledSubType.getInternalName()) {
                                        "Checkbox" -> {
                                            twoOptionCheckBox(
                                                aMobFormFields,
                                                aFiledType,
                                                aFiledSubType,
                                                mCheckBoxLayout,
                                                mCheckBoxText,
                                                mCheckBox,
                                                aFiledType.getDefaultValue(),
                                                aRecordValues, aCommonSaveValue
                                            )
                                        }
                                        "Radiobutton" -> {
                                            twoOptionRadioButton(
                                                aMobFormFields,
                                                aFiledType,
                                                aFiledSubType,
                                                mRadioButtonLayout,
                                                mRadioButtonText,
                                                mRadioGroup,
                                                aFiledType.getDefaultValue(),
                                                aRecordValues, aCommonSaveValue
                                            )
                                        }
                                        "ToggleSwitch" -> {
                                            twoOptionSwitch(
                                                aMobFormFields,
                                                aFiledType,
                                                aFiledSubType,
                                                mSwitch,
                                                mSwitchCompat,
                                                aFiledType.getDefaultValue(),
                                                aRecordValues, aCommonSaveValue
                                            )
                                        }
                                        "DropdownList" -> {
                                            // A two-option dropdown reuses the spinner input group
                                            // that the outer branch just hid, so twoOptionDropDown
                                            // receives mFormSpinnerLAY directly.
                                            twoOptionDropDown(
                                                aMobFormFields,
                                                aFiledType,
                                                aFiledSubType,
                                                mFormSpinnerLAY,
                                                mFormSpinnerTxT,
                                                aFiledType.getDefaultValue(),
                                                aRecordValues, aCommonSaveValue
                                            )
                                        }
                                    }
                                }
                                "Image", "Signature", "Document" -> {
                                    // The attachment builder receives the class-level views bound
                                    // from this row a few lines above. For Image, Signature and
                                    // Document the subtype name is passed again as a separate
                                    // argument.
                                    linAttachmentFields.visibility = View.VISIBLE
                                    attachmentUploadCreation(
                                        aMobFormFields,
                                        aFiledType, aFiledSubType, imgAttachedPreview,
                                        rlAttachmentPick,
                                        tvAttachmentName,
                                        aFiledSubType.getInternalName()!!,
                                        aRecordValues,
                                        iv_file_delete, linAttachmentDetails,
                                        ivFileType, tvFileName, "1", aCommonSaveValue,img_play_icon
                                    )
                                }
                                "FixedList", "LookupLite", "LookupFull" -> {
                                    mFormTxT.visibility = View.GONE
                                    mFormSpinnerLAY.visibility = View.VISIBLE
                                    mFormMulTxT.visibility = View.GONE
                                    mSwitch.visibility = View.GONE
                                    mCheckBoxLayout.visibility = View.GONE
                                    mRadioButtonLayout.visibility = View.GONE
                                    lookupCreation(
                                        aMobFormFields,
                                        aFiledType,
                                        aFiledSubType,
                                        mFormSpinnerLAY,
                                        mFormSpinnerTxT,
                                        aRecordValues,
                                        mActionBilderSaveValue,
                                        aCommonSaveValue
                                    )
                                }
                                "KPIindicator" -> {
                                    // KPI fields have no builder call. The indicator input gets a
                                    // FormTag that carries the field name, internal name, the type
                                    // "KPIindicator" and the raw record value.
                                    mKpiIndicatorLayout.visibility = View.VISIBLE
                                    var mFormTag = FormTag()
                                    mFormTag!!.setFieldName(aMobFormFields.FieldName)
                                    mFormTag.setInternalName(aFiledType.getInternalName())
                                    mFormTag.setMFieldType("KPIindicator")
                                    // If the record has no entry for this column, the tag's value
                                    // is null and setGenericIndicator below is skipped.
                                    mFormTag.setMValue(aRecordValues[aFiledType.getInternalName()])
                                    aCommonSaveValue.oldValue = mFormTag.getMValue()
                                    mKpiIndicator.tag = mFormTag
                                    if (aRecordValues.containsKey(aFiledType.getInternalName())) {
                                        // Called only when the record has the column. The value
                                        // stored under Utility.isLocal is passed next to it and is
                                        // null when the record has no such entry.
                                        setGenericIndicator(
                                            mKpiIndicator,
                                            mKpiIndicatorTxT,
                                            aMobFormFields,
                                            aRecordValues[aFiledType.getInternalName()],
                                            aRecordValues[Utility.isLocal]
                                        )
                                    }
                                }
                                "ImageLabel" -> {
                                    // The image label layout is shown, and imageLabelCreation
                                    // fills its text and image from the Field and form-field
                                    // definitions.
                                    mTXTLabel.visibility = View.VISIBLE
                                    imageLabelCreation(
                                        aFiledType, aMobFormFields,
                                        mTXTLabelInside, img_txt_Label
                                    )
                                }
                            }
                        }
                    }
                }
                // Every row is added, hidden or unmatched ones included, so the section's children
                // follow the same order as the shared save-value list. A subgrid row is already
                // added by formFieldSubgrid.
                if (aView.parent == null) parentLayout?.addView(aView, aLayoutParam)
            }
        } else {
            // With no fields for this section, the section container is hidden and nothing is
            // added to the shared list.
            parentSectionLayout.visibility = View.GONE
        }
    }


    /**
     * Shows a disabled, read-only indicator whose text and coloured circle come from the map that
     * TKHelper().GenericInidcator builds out of kPIValue; isLocal matters only when that map is
     * empty.
     */
    private fun setGenericIndicator(
        genericIndicatorEdt: TextInputEditText, genericIndicatorTL: TextInputLayout,
        aMobileFormField: MobileFormField, kPIValue: String?, isLocal: String?
    ) {
        try {
            genericIndicatorEdt.isEnabled = false
            genericIndicatorTL.hint = aMobileFormField.FieldName ?: ""

            // The map is read by its "Name" and "Color" keys.
            val kpiMap = TKHelper().GenericInidcator(kPIValue)
            // The default circle is drawn first, so it stays in place when the map is empty, has
            // no usable Color, or parsing fails.
            setDefaultColor(genericIndicatorEdt)

            // Example: a map of {Name=High, Color=#ff0000} sets the text to High and replaces the
            // circle with a tinted copy; a map without Name shows N / A.
            if (kpiMap.size > 0) {
                genericIndicatorEdt.setText(if (kpiMap.containsKey("Name")) kpiMap["Name"].toString() else "N / A")
                if (kpiMap.containsKey("Color") && !kpiMap["Color"].isNullOrBlank()) {
                    val unwrappedDrawable =
                        ContextCompat.getDrawable(mContext!!, R.drawable.ic_white_circle)
                    val wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable!!)
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse; the catch below then leaves the text already set and the default
                    // circle.
                    DrawableCompat.setTint(wrappedDrawable, Color.parseColor(kpiMap["Color"]))
                    DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN)
                    genericIndicatorEdt.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        wrappedDrawable,
                        null
                    )
                }
            }
            else
            {
                // An empty map gives N / A only when isLocal is blank; otherwise the text already
                // in the field is kept.
                if (isLocal.isNullOrBlank()) {
                    genericIndicatorEdt.setText("N / A")
                }
            }

            // Both branches apply the same test, so either flag hides the layout and edit text of
            // a field marked "1".
            if (isHiddenAllField) {
                if (aMobileFormField.IsHiddenField == "1") {
                    genericIndicatorTL.visibility = View.GONE
                    genericIndicatorEdt.visibility = View.GONE
                }
            } else if (isHiddenOnlySelectedField) {
                if (aMobileFormField.IsHiddenField == "1") {
                    genericIndicatorTL.visibility = View.GONE
                    genericIndicatorEdt.visibility = View.GONE
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Draws the ic_white_circle drawable at the end of the text, wrapped and tinted with a fixed
     * colour in SRC_IN mode so the tint replaces the drawable's own colour.
     */
    private fun setDefaultColor(genericIndicatorEdt: TextInputEditText) {
        try {
            val unwrappedDrawable =
                ContextCompat.getDrawable(mContext!!, R.drawable.ic_white_circle)
            val wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable!!)
            DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#bfbfbf"))
            DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN)
            genericIndicatorEdt.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                wrappedDrawable,
                null
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Picks the view for a read-only label by sub-type: MultiLineLable uses the WebView container
     * and SingleLineLable uses the TextView. Any other sub-type leaves every visibility as it was.
     */
    private fun nonEditLabelCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aNonEditAutoGrowWebview: WebView,
        aSingleLineLabel: TextView,
        aNonEditWebview: ScrollWebView,
        aRlWebviewLayout: LinearLayout
    ) {
        try {

            if (aFiledSubType.internalName == "MultiLineLable") {
                aSingleLineLabel.visibility = View.GONE
                aRlWebviewLayout.visibility = View.VISIBLE

                // Only "1" selects the auto-grow WebView; any other value, including null, gives
                // the fixed one with a minimum height.
                if (aMobileFormField.IsAllowAutoGrow == "1") {
                    aNonEditWebview.visibility = View.GONE
                    aNonEditAutoGrowWebview.visibility = View.VISIBLE
                    nonEditableAutoGrowMultiLinelabelCreation(
                        aMobileFormField, aFiledType, aFiledSubType, aNonEditAutoGrowWebview
                    )
                } else {

                    aNonEditWebview.visibility = View.VISIBLE
                    aNonEditAutoGrowWebview.visibility = View.GONE
                    nonEditableMultiLinelabelCreation(
                        aMobileFormField, aFiledType, aFiledSubType, aNonEditWebview
                    )
                }
            } else if (aFiledSubType.internalName == "SingleLineLable") {
                // Both WebViews are also hidden, so only the single-line TextView shows.
                aRlWebviewLayout.visibility = View.GONE
                aSingleLineLabel.visibility = View.VISIBLE

                aNonEditWebview.visibility = View.GONE
                aNonEditAutoGrowWebview.visibility = View.GONE
                nonEditableSingleLinelabelCreation(
                    aMobileFormField, aFiledType, aFiledSubType, aSingleLineLabel
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Renders the field's HTML description in a WebView sized to its content.
     */
    private fun nonEditableAutoGrowMultiLinelabelCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aNonEditAutoGrowWebview: WebView
    ) {
        try {
            val formTag = FormTag()
            formTag.setFieldName(aMobileFormField.FieldName)
            formTag.setInternalName(aFiledType.internalName)
            formTag.setMFieldType(aFiledSubType.internalName)
            formTag.setCommaSeparate(aFiledType.isCommaSeperated)
            formTag.setMReadOnly(aFiledType.isReadOnly)
            formTag.setFormType(aFiledType.isReadOnly)

            aNonEditAutoGrowWebview.tag = formTag
            // WRAP_CONTENT height lets the view grow with the loaded page instead of scrolling
            // inside a fixed box.
            aNonEditAutoGrowWebview.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            aNonEditAutoGrowWebview.settings.builtInZoomControls = false
            aNonEditAutoGrowWebview.settings.loadWithOverviewMode = false
            aNonEditAutoGrowWebview.settings.useWideViewPort = true
            // Unlike the fixed multi-line label, the description first goes through
            // convertTextToHTML; a null description becomes an empty string.
            val htmlData = TKHelper().convertTextToHTML(aFiledType.htmlTextDescription ?: "")
            aNonEditAutoGrowWebview.loadDataWithBaseURL(
                null,
                htmlData,
                null,
                "text/html; charset=UTF-8",
                null
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Fixed-size counterpart of the auto-grow label: the WebView gets a minimum height and a
     * vertical scroll bar, and the raw description is loaded without convertTextToHTML.
     */
    private fun nonEditableMultiLinelabelCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aNonEditWebview: WebView
    ) {
        try {
            val formTag = FormTag()
            formTag.setFieldName(aMobileFormField.FieldName)
            formTag.setInternalName(aFiledType.internalName)
            formTag.setMFieldType(aFiledSubType.internalName)
            formTag.setCommaSeparate(aFiledType.isCommaSeperated)
            formTag.setMReadOnly(aFiledType.isReadOnly)
            formTag.setFormType(aFiledType.isReadOnly)

            aNonEditWebview.tag = formTag
            // The minimum height comes from TKHelper.DpFromPx applied to 120.
            aNonEditWebview.minimumHeight = TKHelper.DpFromPx(mContext!!, 120)
            aNonEditWebview.settings.builtInZoomControls = false
            aNonEditWebview.isVerticalScrollBarEnabled = true
            aNonEditWebview.settings.loadWithOverviewMode = false
            aNonEditWebview.settings.useWideViewPort = true

            aNonEditWebview.loadDataWithBaseURL(
                null, aFiledType.htmlTextDescription ?: "",
                null, "text/html; charset=UTF-8", null
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Shows the description as styled text in a plain TextView.
     */
    private fun nonEditableSingleLinelabelCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSingleLineLabel: TextView
    ) {
        try {
            val formTag = FormTag()
            formTag.setFieldName(aMobileFormField.FieldName)
            formTag.setInternalName(aFiledType.internalName)
            formTag.setMFieldType(aFiledSubType.internalName)
            formTag.setCommaSeparate(aFiledType.isCommaSeperated)
            formTag.setMReadOnly(aFiledType.isReadOnly)
            formTag.setFormType(aFiledType.isReadOnly)

            aSingleLineLabel.tag = formTag
            // From API 24 (N) on, HtmlCompat is used with legacy mode; older devices use the
            // single-argument Html.fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                aSingleLineLabel.text = HtmlCompat.fromHtml(
                    aFiledType.htmlTextDescription ?: "",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            } else {
                aSingleLineLabel.text = Html.fromHtml(aFiledType.htmlTextDescription ?: "")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Shows an image label: the field name as text and an image whose source is the description.
     */
    private fun imageLabelCreation(
        aFiledType: Field, aMobileFormField: MobileFormField,
        aImageLabelTXT: AppCompatTextView, aImageLabelImage: AppCompatImageView
    ) {
        try {
            aImageLabelTXT.text = aFiledType.fieldName ?: ""
            val imageUrl = aFiledType.htmlTextDescription ?: ""

            if (imageUrl.isNotEmpty() && !imageUrl.isNullOrBlank()) {
                if (imageUrl.startsWith("http", true)) {
                    // The last path segment is the file name, so a URL ending in /photo.jpg gives
                    // format photo.jpg; only names that getFileType classes as image go further.
                    val format = imageUrl.substring(imageUrl.lastIndexOf('/') + 1)
                    if (TKHelper().getFileType(format).equals("image", true)) {

                        // Looks up a locally stored copy of the file for this module and file
                        // name.
                        val persistedFilePath = TKHelper().getPathFromHttpUrl(
                            mObjectModule.internalName ?: "", format, mContext!!
                        )

                        // When a local path is found, the image comes from that file, then the
                        // display type is set from imagePositionID; with no local path, the fixed
                        // no-image drawable is shown.
                        if (persistedFilePath != "" && !persistedFilePath.isNullOrBlank()) {
                            val FilePathChk = File(persistedFilePath)
                            Utility.setImageUpload(FilePathChk, this, aImageLabelImage)
                            TKHelper().setImageDisplayType(
                                aImageLabelImage, aMobileFormField.ImagePositionID
                            )
                            // For this one position ID the text gets wrap-content size and a
                            // 15-pixel top and left margin.
                            if (aMobileFormField.ImagePositionID == "30000000-0000-0000-0000-300000002001") {
                                val rlTkTextParams = RelativeLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                                rlTkTextParams.setMargins(15, 15, 0, 0)
                                aImageLabelTXT.layoutParams = rlTkTextParams
                            }
                        } else {
                            Glide.with(mContext!!).load(R.drawable.ic_no_image).fitCenter()
                                .into(aImageLabelImage)
                        }

                    }
                }

            } else {
                // Reached only when the description is empty or blank; the ic_no_image drawable is
                // set as both placeholder and error image.
                Glide.with(mContext!!).load(imageUrl).fitCenter()
                    .placeholder(R.drawable.ic_no_image)
                    .error(R.drawable.ic_no_image).into(aImageLabelImage)
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Sets up a disabled input that shows a record value and cannot be edited. It has no
     * try/catch, so exceptions reach the caller.
     */
    private fun autoIncrementCreation(
        aMobileFormField: MobileFormField, aFiledType: Field, aFiledSubType: FieldSubType,
        aEditText: TextInputEditText, aEditTextInput: TextInputLayout,
        aRecordValues: HashMap<String, String>, aSaveValue: CommonSaveValue
    ) {
        aEditTextInput.hint = aMobileFormField.FieldName
        // Unlike the label helpers, this tag also carries the field ID, length and decimal places,
        // and never calls setFormType.
        val formTag = FormTag()
        formTag.setFieldName(aMobileFormField.FieldName)
        formTag.setInternalName(aFiledType.internalName)
        formTag.setMFieldType(aFiledSubType.internalName)
        formTag.setCommaSeparate(aFiledType.isCommaSeperated)
        formTag.setMReadOnly(aFiledType.isReadOnly)
        formTag.setFieldID(aMobileFormField.FieldID)
        formTag.setFieldLength(aFiledType.fieldLength)
        formTag.setDecimalPlace(aFiledType.decimalPlace)
        aEditText.tag = formTag
        // The stored value is looked up by the field's internalName. The old value on aSaveValue
        // is set only when the key exists; otherwise the text is cleared.
        if (aRecordValues.containsKey(aFiledType.internalName)) {
            aEditText.setText(aRecordValues[aFiledType.internalName])
            aSaveValue.setOldValue(aRecordValues[aFiledType.internalName])
        } else {
            aEditText.setText("")
        }
        aEditText.isEnabled = false
        // Only the edit text is hidden here; aEditTextInput keeps its visibility, unlike in
        // setGenericIndicator, which hides both.
        if (isHiddenAllField) {
            if (aMobileFormField.IsHiddenField == "1") {
                aEditText.visibility = View.GONE
            }
        } else if (isHiddenOnlySelectedField) {
            if (aMobileFormField.IsHiddenField == "1") {
                aEditText.visibility = View.GONE
            }
        }
    }


    /**
     * Builds the attachment row of an edit form: fills in the tag, the label, the preview
     * and the click handling for image, signature and document fields.
     */
    @SuppressLint("SetTextI18n")
    private fun attachmentUploadCreation(
        aMobileFormField: MobileFormField, aFiledType: Field,
        aFiledSubType: FieldSubType, imgAttachedPreview: ImageView, rlAttachmentPick: RelativeLayout?,
        tvAttachmentName: TextView, attachmentType: String, aBusinessValues: HashMap<String, String>,
        ivFileDeletee: ImageView, linAttachmentDetails: LinearLayout,
        ivFileType: ImageView, tvFileName: TextView, aFormType: String, aSaveValue: CommonSaveValue,
        imgPlayIcon: ImageView
    ) {
        // One tag instance is shared by the pick area, the preview and the delete closure, so a
        // change to mValue made in one handler is seen by the others.
        val tag = FormTag()
        tag.fieldName = aMobileFormField.FieldName
        tag.fieldID = aMobileFormField.FieldID
        tag.internalName = aFiledType.internalName
        tag.mFieldType = aFiledSubType.internalName
        tag.isIncludeVideos = aFiledType.isIncludeVideos
        tag.mFieldAllowFileType = aFiledType.allowedFileTypes
        tag.mDisplaySizeType = aFiledType.displayOption
        tag.fieldLength = aFiledType.fieldLength
        tag.decimalPlace = aFiledType.decimalPlace

        tag.formType = aFormType

        // The label comes from the field type's fieldName, not from the mobile form field's.
        tvAttachmentName.text = aFiledType.fieldName


        // isRequired is compared as a string, and any value other than "1" or "0" (null, empty)
        // leaves the label styling untouched.
        if (aMobileFormField.IsRequired == "1") {
            markRequiredInRed(tvAttachmentName)
        } else if (aMobileFormField.IsRequired == "0") {
            markNotRequired(tvAttachmentName)
        }

        // Any other attachmentType loads no value, so tag.mValue stays unset and a tap goes
        // straight to selection.
        when (attachmentType) {
            "Image" -> {
                // Image and Signature hand their value loading to setUploadingFiles, each with its
                // own placeholder and not-found drawable. Documents are handled inline below.
                setUploadingFiles(
                    R.drawable.ic_image_placeholder, tag, aBusinessValues,
                    imgAttachedPreview, ivFileDeletee, linAttachmentDetails,
                    R.drawable.ic_images_not_found, aSaveValue, imgPlayIcon, aFiledType
                )
            }
            "Signature" -> {
                setUploadingFiles(
                    R.drawable.ic_signature_placeholder, tag, aBusinessValues,
                    imgAttachedPreview, ivFileDeletee, linAttachmentDetails,
                    R.drawable.ic_signature_not_found, aSaveValue, imgPlayIcon, aFiledType
                )
            }
            "Document" -> {

                // The whole map is scanned for the key equal to internalName. With no match,
                // mValue stays unset and no delete listener is attached.
                for ((k, v) in aBusinessValues) {
                    if (k == tag.internalName) {
                        // oldValue keeps the value as it was loaded, before any delete or new pick
                        // changes mValue.
                        aSaveValue.oldValue = v
                        if (v.isNotEmpty() && v.startsWith("http", true)) {
                            tag.mValue = v
                            // For a value ending in "/docs/report.pdf", index points just past the
                            // last slash and result is "report.pdf". With no slash, lastIndexOf
                            // gives -1, so index is 0 and result is the whole string.
                            val index = v.lastIndexOf('/') + 1
                            val result = v.substring(index)
                            val savedPath = TKHelper().getPathFromHttpUrl(
                                mObjectModule.internalName!!, result, mContext!!
                            )

                            // The file-details row is shown only when a local copy was resolved
                            // for the remote name. Otherwise the preview image stays visible.
                            if (!savedPath.isNullOrEmpty()) {
                                imgAttachedPreview.visibility = View.GONE
                                linAttachmentDetails.visibility = View.VISIBLE
                            } else {
                                imgAttachedPreview.visibility = View.VISIBLE
                                linAttachmentDetails.visibility = View.GONE
                            }
                            linAttachmentDetails.background =
                                ContextCompat.getDrawable(mContext!!, R.drawable.border_line)
                            tvFileName.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
                            tvFileName.text = result
                            // The extension of the resolved path picks the file-type icon. It is
                            // empty when the name has no dot.
                            TKHelper().setDocumentIcon(imgAttachedPreview, ivFileType, File(savedPath).extension)
                            imgAttachedPreview.tag = tag
                        } else {

                            // A value that does not start with "http" is treated as a local path
                            // or as empty.
                            tag.mValue = v
                            if (v.isNotEmpty()) {
                                imgAttachedPreview.visibility = View.GONE
                                linAttachmentDetails.visibility = View.VISIBLE
                            } else {
                                imgAttachedPreview.visibility = View.VISIBLE
                                linAttachmentDetails.visibility = View.GONE
                                Glide.with(mContext!!).load(R.drawable.ic_file_placeholder).fitCenter().into(imgAttachedPreview)
                            }
                            linAttachmentDetails.background =
                                ContextCompat.getDrawable(mContext!!, R.drawable.border_line)
                            tvFileName.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
                            // File(v).name keeps only the last path segment, so "/a/b/notes.txt"
                            // shows as "notes.txt".
                            tvFileName.text = File(v).name
                            TKHelper().setDocumentIcon(imgAttachedPreview, ivFileType, File(v).extension)
                            imgAttachedPreview.tag = tag


                        }


                        // Deleting sets mValue to "" and brings back the placeholder, so the next
                        // tap on the pick area takes the selection branch again.
                        ivFileDeletee.setOnClickListener {
                            mLogger.e("DeletedFilePosition", tag.internalName.toString())

                            linAttachmentDetails.visibility = View.GONE
                            imgAttachedPreview.visibility = View.VISIBLE
                            if (tag.mFieldType == "Image") {
                                tag.mValue = ""

                                if (tag.isIncludeVideos == "1") {
                                    Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                                        .placeholder(R.drawable.ic_image_video_placeholder)
                                        .into(imgAttachedPreview)
                                } else {
                                    Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                                        .placeholder(R.drawable.ic_image_placeholder)
                                        .into(imgAttachedPreview)
                                }
                                TKHelper().setImageDisplayType(imgAttachedPreview, "3")
                                imgAttachedPreview.tag = tag
                            } else if (tag.mFieldType == "Document") {
                                tag.mValue = ""
                                Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                                    .placeholder(R.drawable.ic_file_placeholder)
                                    .into(imgAttachedPreview)
                                imgAttachedPreview.tag = tag

                            } else if (tag.mFieldType == "Signature") {
                                tag.mValue = ""
                                Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                                    .placeholder(R.drawable.ic_signature_placeholder)
                                    .into(imgAttachedPreview)
                                imgAttachedPreview.tag = tag
                            }
                        }
                    }
                }

            }
        }

        // The delete icon is hidden here, and the pick handler also checks isReadOnly before it
        // lets a new file be selected.
        if (aMobileFormField.IsReadOnly == "1") {
            ivFileDeletee.visibility = View.GONE
        }

        // A hidden field hides the shared imgPickFrame as well as this row's pick area and label.
        if (aMobileFormField.IsHiddenField == "1") {
            imgPickFrame.visibility = View.GONE
            rlAttachmentPick!!.visibility = View.GONE
            tvAttachmentName.visibility = View.GONE
        }

        // The !! throws here whenever rlAttachmentPick is null, even for fields that are not
        // hidden.
        rlAttachmentPick!!.tag = tag

        rlAttachmentPick.setOnClickListener {

            try {
                rlAttachmentPick.tag = tag
                // A Signature field always reopens the signature dialog, even when it already has
                // a value. Other types open the picker only while their value is null or empty.
                if (tag.mValue.isNullOrEmpty() || tag.mFieldType == "Signature") {
                    if (aMobileFormField.IsReadOnly != "1") {
                        if (tag.mFieldType == "Signature") {
                            showSignatureAlert(imgAttachedPreview, aFiledType, tag)
                        } else {
                            selectAttachment(tag, aFiledType)
                        }
                    }


                } else if (tag.mFieldType == "Document") {

                    // Here the prefix is matched case-sensitively, so a value starting with "HTTP"
                    // goes to openFile unchanged as a local path.
                    val filePath = when (tag.mValue!!.startsWith("http", ignoreCase = false)) {
                        true -> {
                            val Path: String = tag.mValue!!
                            val index = tag.mValue!!.lastIndexOf('/') + 1
                            val result = Path.substring(index)


                            // The same last-segment extraction as at load time. Only the module
                            // used to resolve the local path changes with mAllowDocument.
                            val savedPath = if (!mAllowDocument.isNullOrEmpty() && mAllowDocument == "AllowDocument") {
                                TKHelper().getPathFromHttpUrl(
                                    mModule.internalName!!, result, mContext!!
                                ) } else {
                                TKHelper().getPathFromHttpUrl(
                                    mObjectModule.internalName!!, result, mContext!!
                                )
                            }

                            savedPath
                        }
                        else -> tag.mValue!!

                    }



                    // Opens either the resolved local copy or the local path itself.
                    TKHelper().openFile(filePath, mContext)

                } else {
                    // A one-entry list for the viewer, holding the current value, the module name
                    // and the file name taken from the value's last path segment.
                    val pathArray = ArrayList<ImagesVideos>()
                    pathArray.clear()
                    val imageVideo = ImagesVideos()
                    imageVideo.fileURL = tag.mValue
                    imageVideo.moduleName = mObjectModule.internalName
                    imageVideo.fileName = File(tag.mValue!!).name
                    pathArray.add(imageVideo)
                    // Only Image fields go on to a viewer. A value of any other type in this
                    // branch builds the list and stops.
                    if (tag.mFieldType == "Image") {
                        val filePath = when (tag.mValue!!.startsWith("http", ignoreCase = false)) {
                            true -> {
                                val Path: String = tag.mValue!!
                                val index = tag.mValue!!.lastIndexOf('/') + 1
                                val result = Path.substring(index)
                                TKHelper().getPathFromHttpUrl(
                                    mObjectModule.internalName!!, result, mContext!!
                                )
                            }
                            else -> tag.mValue!!
                        }

                        val extension = File(filePath).extension
                        // The extension is compared case-insensitively, so "clip.MP4" also opens
                        // through openFile instead of the image viewer.
                        if (extension.equals("mp4", true)) {

                            TKHelper().openFile(filePath, mContext)
                        } else if (tag.mFieldType != "Signature") {
                            var dataBundle = Bundle()
                            // The viewer gets the list under "img_paths", the type "img_url" and
                            // position 0, which is the only entry. It is then shown through
                            // mFragmentManager under the name "TKImageViewer".
                            dataBundle.putSerializable("img_paths", pathArray as Serializable)
                            dataBundle.putString("img_type", "img_url")
                            dataBundle.putInt("img_pos", 0)

                            val frag: SingleImageView = SingleImageView()
                            mFragmentManager.updateContent(frag, "TKImageViewer", dataBundle)

                        }
                    }


                }
            } catch (e: Exception) {
                // Any exception thrown while handling the tap, such as a !! on a null mValue or an
                // unassigned lateinit, is printed, and the tap then has no further effect.
                e.printStackTrace()
            }

        }
    }

    /**
     * Prepares the attachment preview and file controls for the value stored under the tag's field,
     * and wires the delete button to reset the field to its placeholder.
     */
    private fun setUploadingFiles(
        icImageUpload: Int,
        aTag: FormTag,
        aBusinessValues: HashMap<String, String>,
        imgAttachedPreview: ImageView,
        ivFileDelete: ImageView,
        linAttachmentDetails: LinearLayout,
        ivFileNotFound: Int,
        aSaveValue: CommonSaveValue,
        imgPlayIcon: ImageView,
        aFiledType: Field
    ) {
        // Scans every entry and acts only on the one whose key equals the tag's internalName. If
        // no key matches, no view changes and no delete listener is attached.
        for ((key, value) in aBusinessValues) {
            if (key == aTag.internalName) {
                // Values starting with "http" in any case count as remote files that may already
                // be on the device. Anything else counts as a local file path, or as nothing when
                // it is empty.
                if (value.isNotEmpty() && (value.startsWith("http", ignoreCase = true))) {
                    // Keeps the text after the last slash, so a value ending in "/docs/report.pdf"
                    // gives "report.pdf". With no slash, lastIndexOf returns -1, the substring
                    // starts at 0 and the whole value is kept.
                    val fileName = value.substring(value.lastIndexOf('/') + 1)
                    aTag.mValue = value
                    // The helper maps module name and file name to a local path. A null or empty
                    // result means there is no local copy, and the placeholder branch below runs.
                    val aAbsolutePath =
                        TKHelper().getPathFromHttpUrl(mObjectModule.internalName!!, fileName, mContext!!)
                    // The original remote value is recorded as oldValue whether or not a local
                    // copy is found.
                    aSaveValue.oldValue = value
                    if (aAbsolutePath != null && aAbsolutePath != "") {
                        // Signatures drop the file-type icon and file name and get padding on a
                        // transparent background. Other types show the name taken from the URL.
                        if (aTag.mFieldType == "Signature") {
                            ivFileDelete.visibility = View.VISIBLE
                            linAttachmentDetails.visibility = View.VISIBLE
                            ivFileType.visibility = View.GONE
                            imgAttachedPreview.setPadding(10, 5, 10, 5)
                            linAttachmentDetails.background =
                                ContextCompat.getDrawable(mContext!!, R.drawable.md_transparent)
                        } else {
                            linAttachmentDetails.visibility = View.VISIBLE
                            ivFileDelete.visibility = View.VISIBLE
                            tvFileName.text = fileName
                            ivFileType.setImageResource(R.drawable.ic_doc_img)
                        }
                        val mVideoFile = File(aAbsolutePath)
                        // The local file's extension alone decides video or image. "mp4" in any
                        // case shows the play overlay and the video icon, and uses a
                        // video-specific error drawable.
                        if (mVideoFile.extension.equals("mp4", ignoreCase = true)) {
                            imgPlayIcon.visibility = View.VISIBLE
                            ivFileType.setImageResource(R.drawable.ic_doc_vid)
                            Glide.with(mContext!!)
                                .load(Uri.fromFile(mVideoFile))
                                .fitCenter()
                                .placeholder(icImageUpload)
                                .error(R.drawable.ic_video_not_found)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .into(imgAttachedPreview)
                        } else {
                            // Only Image fields apply the field's displayOption to the preview;
                            // Documents keep the default scaling.
                            if (aTag.mFieldType == "Image") {
                                TKHelper().setImageDisplayType(imgAttachedPreview, aFiledType.displayOption)
                            }
                            imgPlayIcon.visibility = View.GONE
                            ivFileType.setImageResource(R.drawable.ic_doc_img)
                            Glide.with(mContext!!)
                                .load(File(aAbsolutePath))
                                .fitCenter()
                                .placeholder(icImageUpload)
                                .error(R.drawable.ic_images_not_found)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .into(imgAttachedPreview)
                        }
                        // The FormTag is stored on the preview so the delete handler can read it
                        // back later.
                        imgAttachedPreview.tag = aTag
                    } else {
                        // Remote value with no local copy: details and delete are hidden. Image
                        // fields pick the photo-and-video placeholder when isIncludeVideos is "1",
                        // else the photo one. Signatures get the signature placeholder. Documents
                        // keep whatever the preview already shows.
                        linAttachmentDetails.visibility = View.GONE
                        ivFileDelete.visibility = View.GONE
                        imgAttachedPreview.tag = aTag
                        if (aTag.mFieldType == "Image") {
                            if (aTag.isIncludeVideos == "1") {
                                Glide.with(mContext!!)
                                    .load(R.drawable.ic_image_video_placeholder)
                                    .fitCenter()
                                    .into(imgAttachedPreview)
                            } else {
                                Glide.with(mContext!!)
                                    .load(R.drawable.ic_image_placeholder)
                                    .fitCenter()
                                    .into(imgAttachedPreview)
                            }
                        } else if (aTag.mFieldType == "Signature") {
                            Glide.with(mContext!!)
                                .load(R.drawable.ic_signature_placeholder)
                                .fitCenter()
                                .into(imgAttachedPreview)
                            ivFileType.visibility = View.GONE
                        }
                    }
                } else {
                    // Non-http branch: a non-empty value is treated directly as a local file path.
                    // It is still recorded as oldValue.
                    aSaveValue.oldValue = value
                    if (value.isNotEmpty()) {
                        if (aTag.mFieldType == "Signature") {
                            linAttachmentDetails.visibility = View.VISIBLE
                            imgAttachedPreview.setPadding(10, 5, 10, 5)
                            linAttachmentDetails.background =
                                ContextCompat.getDrawable(mContext!!, R.drawable.md_transparent)
                            ivFileDelete.visibility = View.VISIBLE
                            ivFileType.visibility = View.GONE
                        } else {
                            // Any non-Signature type ending in mp4 gets the play overlay. Only
                            // Image fields get the display option and the image icon, so a non-mp4
                            // Document leaves ivFileType as it was.
                            if (File(value).extension.equals("mp4", ignoreCase = true)) {
                                imgPlayIcon.visibility = View.VISIBLE
                                ivFileType.setImageResource(R.drawable.ic_doc_vid)
                            } else {
                                if (aTag.mFieldType == "Image") {
                                    TKHelper().setImageDisplayType(
                                        imgAttachedPreview,
                                        aFiledType.displayOption
                                    )
                                    ivFileType.setImageResource(R.drawable.ic_doc_img)
                                }
                                imgPlayIcon.visibility = View.GONE
                            }
                            linAttachmentDetails.visibility = View.VISIBLE
                            ivFileDelete.visibility = View.VISIBLE
                        }
                        // Unlike the remote branch, the error drawable here comes from the
                        // caller's ivFileNotFound. All types, Signatures included, load the file
                        // itself.
                        Glide.with(mContext!!)
                            .load(File(value))
                            .fitCenter()
                            .placeholder(icImageUpload)
                            .error(ivFileNotFound)
                            .into(imgAttachedPreview)
                        // mValue is set only when a value exists. For an empty value the tag keeps
                        // whatever mValue it already had.
                        aTag.mValue = value
                        tvFileName.text = File(value).name
                        imgAttachedPreview.tag = aTag
                    } else {
                        // Empty value: details and delete are hidden and only a placeholder is
                        // drawn. Image fields choose their placeholder here from the extension
                        // check, not from isIncludeVideos.
                        linAttachmentDetails.visibility = View.GONE
                        ivFileDelete.visibility = View.GONE
                        if (aTag.mFieldType == "Image") {
                            if (File(value).extension.equals("mp4", ignoreCase = true)) {
                                imgPlayIcon.visibility = View.VISIBLE
                                Glide.with(mContext!!)
                                    .load(R.drawable.ic_image_placeholder)
                                    .fitCenter()
                                    .into(imgAttachedPreview)
                                imgAttachedPreview.tag = aTag
                            } else {
                                imgPlayIcon.visibility = View.GONE
                                Glide.with(mContext!!)
                                    .load(R.drawable.ic_image_video_placeholder)
                                    .fitCenter()
                                    .into(imgAttachedPreview)
                                imgAttachedPreview.tag = aTag
                            }
                        } else {
                            Glide.with(mContext!!)
                                .load(R.drawable.ic_signature_placeholder)
                                .fitCenter()
                                .into(imgAttachedPreview)
                            imgAttachedPreview.tag = aTag
                        }
                    }
                }
                // Attached once per matching key, replacing any earlier listener on the same
                // button. The handler captures aTag and the passed views, not the shared fields.
                ivFileDelete.setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The cast relies on every branch above having set the preview's tag to a
                        // FormTag before the button can be pressed.
                        val atag =
                            imgAttachedPreview.tag as FormTag
                        mLogger.e("DeletedFilePosition", "${aTag.internalName}")
                        // Whatever the type, the details row and play overlay are hidden and the
                        // preview is forced visible before the value is cleared.
                        linAttachmentDetails.visibility = View.GONE
                        imgAttachedPreview.visibility = View.VISIBLE
                        imgPlayIcon.visibility = View.GONE
                        // Only Image, Document and Signature clear mValue, on both the captured
                        // tag and the one read from the view. Any other type just hides the views
                        // and keeps its value.
                        if (aTag.mFieldType == "Image") {
                            atag.mValue = ""
                            aTag.mValue = ""
                            if (aTag.isIncludeVideos == "1") {
                                Glide.with(mContext!!)
                                    .load(Uri.EMPTY)
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_image_video_placeholder)
                                    .into(imgAttachedPreview)
                            } else {
                                Glide.with(mContext!!)
                                    .load(Uri.EMPTY)
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_image_placeholder)
                                    .into(imgAttachedPreview)
                            }
                            // After a delete, the display type is reset to the fixed option "3"
                            // instead of the field's own displayOption.
                            TKHelper().setImageDisplayType(imgAttachedPreview, "3")
                            imgAttachedPreview.tag = aTag
                        } else if (aTag.mFieldType == "Document") {
                            atag.mValue = ""
                            aTag.mValue = ""
                            Glide.with(mContext!!)
                                .load(Uri.EMPTY)
                                .centerCrop()
                                .placeholder(R.drawable.ic_file_placeholder)
                                .into(imgAttachedPreview)
                            imgAttachedPreview.tag = aTag
                        } else if (aTag.mFieldType == "Signature") {
                            atag.mValue = ""
                            aTag.mValue = ""
                            Glide.with(mContext!!)
                                .load(Uri.EMPTY)
                                .centerCrop()
                                .placeholder(R.drawable.ic_signature_placeholder)
                                .into(imgAttachedPreview)
                            imgAttachedPreview.tag = aTag
                        }
                    }
                })
            }
        }
    }

    /**
     * Sets up a read-only system field such as CreatedBy or ModifiedBy with the matching user.
     */
    private fun userSystemFieldCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aBusinessValues: HashMap<String, String>,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aSaveValue: CommonSaveValue
    ) {

        // Together with isEnabled = false below, these stop focus, the soft keyboard and the
        // cursor, so the user can never edit the value.
        aSpinnerEDT.isFocusable = false
        aSpinnerEDT.showSoftInputOnFocus = false
        aSpinnerEDT.isCursorVisible = false

        aSpinnerLAY.hint = aMobileFormField.FieldName
        // This base tag carries fieldID, fieldLength and decimalPlace. The LookupLite branches
        // below replace it with a tag that sets none of these three.
        val aTag = FormTag()
        aTag.fieldID = aMobileFormField.FieldID
        aTag.fieldName = aMobileFormField.FieldName
        aTag.internalName = aFiledType.internalName
        aTag.mFieldType = aFiledSubType.internalName
        aTag.commaSeparate = aFiledType.isCommaSeperated
        aTag.mFieldFormat = aFiledType.fieldFormat
        aTag.fieldLength = aFiledType.fieldLength
        aTag.decimalPlace = aFiledType.decimalPlace
        aSpinnerEDT.tag = aTag
        aSpinnerEDT.isEnabled = false

        // The field name is matched without regard to case, but the subtype must be exactly
        // "LookupLite". Otherwise only the hint and base tag are set and the text stays empty.
        if (aFiledType.internalName.equals("ModifiedBy", ignoreCase = true)) {
            if (aFiledSubType.internalName == "LookupLite") {
                val aTag = FormTag()
                aTag.fieldName = aMobileFormField.FieldName
                aTag.internalName = aFiledType.internalName
                aTag.mFieldType = aFiledSubType.internalName
                aTag.commaSeparate = aFiledType.isCommaSeperated
                aTag.mFieldFormat = aFiledType.fieldFormat
                aSpinnerEDT.tag = aTag

                // ModifiedBy ignores aBusinessValues and always shows TKHelper's current user full
                // name. The layout's tag holds TKHelper's currentUser, apart from the displayed
                // text.
                aSpinnerEDT.setText(TKHelper().currentUserFullName)
                aSpinnerLAY.tag = TKHelper().currentUser
            }
        } else if (aFiledType.internalName.equals("CreatedBy", ignoreCase = true)) {
            if (aFiledSubType.internalName == "LookupLite") {
                val aTag = FormTag()
                aTag.fieldName = aMobileFormField.FieldName
                aTag.internalName = aFiledType.internalName
                aTag.mFieldType = aFiledSubType.internalName
                aTag.commaSeparate = aFiledType.isCommaSeperated
                aTag.mFieldFormat = aFiledType.fieldFormat
                aSpinnerEDT.tag = aTag

                // CreatedBy reads the stored column value from the business values, shows the text
                // getLoginsInfo returns for it, and keeps the raw column value as the layout's
                // tag. setColumnValue runs twice with the same arguments, once for the text and
                // once for the tag.
                aSpinnerEDT.setText(
                    mDBHelper.getLoginsInfo(
                        mFilterFunction.setColumnValue(
                            aBusinessValues,
                            aFiledType,
                            aFiledSubType.internalName.toString()
                        )
                    )
                )
                aSpinnerLAY.tag = mFilterFunction.setColumnValue(
                    aBusinessValues,
                    aFiledType,
                    aFiledSubType.internalName.toString()
                )

            }
        }
    }


    /**
     * Configures one field and records its starting value in aSaveValue and, for dates, in
     * aTaskCommonVal. ParseException is declared because the date defaults are parsed from
     * strings; an empty or malformed string throws it to the caller. actionBilderSaveValue is only
     * forwarded to fixedListCreation when the field is tapped.
     */
    @Throws(ParseException::class)
    private fun lookupCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aBusinessValues: HashMap<String, String>,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aSaveValue: CommonSaveValue
    ) {
        // Runs the form's action-builder pass before this field is configured; the literal "2" and
        // mFormID are passed through unchanged.
        mActionBuilder.getActionBuilderFunction(mContext, myDynamicLAY, mFragmentList, "2", mFormID)
        // The field cannot take focus, open the keyboard or show a cursor, so its value only
        // changes through the pickers opened by the click handler below.
        aSpinnerEDT.isFocusable = false
        aSpinnerEDT.showSoftInputOnFocus = false
        aSpinnerEDT.isCursorVisible = false
        aSpinnerLAY.hint = aMobileFormField.FieldName

        // Puts the field's id, names, type, format, length and decimal places on the edit text, so
        // other code can read the field's metadata from the view itself.
        val mFormTag = FormTag()
        mFormTag.fieldID = aMobileFormField.FieldID
        mFormTag.fieldName = aMobileFormField.FieldName
        mFormTag.internalName = aFiledType.internalName
        mFormTag.mFieldType = aFiledSubType.internalName
        mFormTag.commaSeparate = aFiledType.isCommaSeperated
        mFormTag.mFieldFormat = aFiledType.fieldFormat
        mFormTag.fieldLength = aFiledType.fieldLength
        mFormTag.decimalPlace = aFiledType.decimalPlace
        aSpinnerEDT.tag = mFormTag

        // Only "1" and "0" change the required marking; any other value leaves the layout as it
        // was.
        if (aMobileFormField.IsRequired == "1") {
            markRequiredInRed(aSpinnerLAY)
        } else if (aMobileFormField.IsRequired == "0") {
            markNotRequired(aSpinnerLAY)
        }
        when {
            (TKHelper().currentUserType.equals(
                "11100000-0000-0000-0000-111000000002",
                true
            )) -> {
                // For a user whose type equals this fixed id, the isEditable check is skipped and
                // only isReadOnly decides. If isReadOnly is neither "1" nor "0", isEnabled is left
                // as it was.
                when {
                    (aMobileFormField.IsReadOnly == "1") -> {
                        aSpinnerEDT.isEnabled = false
                    }
                    (aMobileFormField.IsReadOnly == "0") -> {
                        aSpinnerEDT.isEnabled = true
                    }
                }
            }
            (aMobileFormField.IsEditable == "1") -> {
                // Other users need isEditable "1" before isReadOnly is consulted. Example:
                // isEditable "1" with isReadOnly "0" gives an enabled field.
                when {
                    (aMobileFormField.IsReadOnly == "1") -> {
                        aSpinnerEDT.isEnabled = false
                    }
                    (aMobileFormField.IsReadOnly == "0") -> {
                        aSpinnerEDT.isEnabled = true
                    }
                }
            }
            (aMobileFormField.IsEditable == "0") -> {
                // An isEditable of "0", or of any value other than "1", disables the field
                // whatever isReadOnly says.
                aSpinnerEDT.isEnabled = false
            }
            else -> {
                aSpinnerEDT.isEnabled = false
            }
        }
            // Applied after the rules above, so a read-only flag can disable a field those rules
            // enabled but never enables one. Both branches behave the same way.
            if (isReadOnlyAllField) {
                if (aMobileFormField.IsReadOnly == "1")
                    aSpinnerEDT.isEnabled = false
            } else if (isReadOnlySelectedField) {
                if (aMobileFormField.IsReadOnly == "1")
                    aSpinnerEDT.isEnabled = false
            }

            // set Hidden Field Start
            if (isHiddenAllField) {
                // Only the edit text is hidden; the surrounding layout with its hint keeps its
                // visibility.
                if (aMobileFormField.IsHiddenField == "1")
                    aSpinnerEDT.visibility = View.GONE
            } else if (isHiddenOnlySelectedField) {
                if (aMobileFormField.IsHiddenField == "1")
                    aSpinnerEDT.visibility = View.GONE
            }

            // Task start field: the default is the current moment rounded to a half hour. Because
            // this is an if/else chain, a field gets at most one of the start, due and completed
            // defaults here.
            if ((aFiledType.internalName.equals("StartDate", true)
                        || aFiledType.internalName
                            .equals("StartOn", true)) && isTask
            ) { // Date and Time Set Default
                // The minute used for rounding comes from this Calendar, while the date and hour
                // come from the helper's current date or time string.
                val currentDateandTime = java.util.Calendar.getInstance()
                // Stays the current moment only when the subtype is none of the three handled
                // below.
                var date = java.util.Date()
                // The DateTime parse keeps the seconds of the current date string, and the
                // rounding below does not clear them.
                if (aFiledSubType.internalName == "DateTime") {
                    date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse("" + TKHelper().currentDate)
                } else if (aFiledSubType.internalName == "DateOnly") {
                    date = SimpleDateFormat("yyyy-MM-dd").parse(
                        "" + TKHelper().currentDate
                    )
                } else if (aFiledSubType.internalName == "TimeOnly") {
                    // TimeOnly parses only hours and minutes, so the result falls on the epoch
                    // day; a fieldFormat that includes a date will show that day.
                    date = SimpleDateFormat("HH:mm").parse(
                        "" + TKHelper().currentTime
                    )
                }
                // Snap the minutes to :00, :30 or the next full hour
                val intt = currentDateandTime[java.util.Calendar.MINUTE]
                // Rounding by minute: 0–15 becomes :00 of the same hour, 16–45 becomes :30, and
                // 46–59 becomes :00 of the next hour. Example: at 10:50 the hour becomes 11 and
                // the minute 0. The deprecated Date setters normalize out-of-range values, so at
                // 23:50 an hour of 24 rolls over to midnight of the next day.
                if (0 <= intt && 15 >= intt) {
                    date.minutes = 0
                } else if (16 <= intt && 45 >= intt) {
                    date.minutes = 30
                } else if (46 <= intt && 59 >= intt) {
                    // The hour is taken from the Calendar plus one, not from the parsed date's own
                    // hour.
                    date.hours = currentDateandTime[java.util.Calendar.HOUR_OF_DAY] + 1
                    date.minutes = 0
                }
                // The display text uses the field's own format when it has one, and otherwise the
                // full timestamp pattern.
                if (null != aFiledType.fieldFormat && aFiledType.fieldFormat.isNotEmpty())
                    aSpinnerEDT.setText(SimpleDateFormat(aFiledType.fieldFormat).format(date))
                else
                    aSpinnerEDT.setText(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date))
                // The layout tag keeps a machine-readable value whose pattern follows the subtype,
                // independent of the display format.
                if (aFiledSubType.internalName == "DateTime") {
                    aSpinnerLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date)
                } else if (aFiledSubType.internalName == "DateOnly") {
                    aSpinnerLAY.tag = SimpleDateFormat("yyyy-MM-dd").format(date)
                } else if (aFiledSubType.internalName == "TimeOnly") {
                    aSpinnerLAY.tag = SimpleDateFormat("HH:mm").format(date)
                }
                // The full timestamp is appended to aTaskCommonVal so that a later due or
                // completed field can start from it. It is also stored as aSaveValue.oldValue, the
                // field's starting value.
                val value = CommonSaveValue()
                value.fieldName = aMobileFormField.FieldName
                value.internalName = aFiledType.internalName
                value.fieldType = aFiledSubType.internalName
                value.value = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date)
                aSaveValue.oldValue = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date)
                aTaskCommonVal.add(value)
            }
            else if ((aFiledType.internalName.equals("DueDate", true)
                        || aFiledType.internalName
                            .equals("DueOn", true)) && isTask
            ) {

                // Task due field: the start value plus 30 minutes. A start field must have been
                // built earlier in the same pass, and the scan keeps the last StartDate or StartOn
                // entry. Example: a start of 10:30:00.000 gives a due time of 11:00:00.000.
                val fnd = java.util.Date()
                var mSD: java.util.Date? = null
                var sD = ""
                if (aTaskCommonVal.isNotEmpty()
                    && aTaskCommonVal.size > 0
                ) {
                    for (i in aTaskCommonVal.indices) {
                        if (aTaskCommonVal[i].internalName
                                .equals("StartDate", true) ||
                            aTaskCommonVal[i].internalName
                                .equals("StartOn", true)
                        ) {
                            sD = aTaskCommonVal[i].value.toString()
                        }
                    }
                }
                // Whichever branch runs, sD is parsed with the same full timestamp pattern the
                // start branch wrote, so fieldFormat only affects the display text. If no start
                // entry exists, sD is empty and parse throws ParseException.
                if (null != aFiledType.fieldFormat
                    && aFiledType.fieldFormat.isNotEmpty()
                    && sD!!.isNotEmpty()
                )
                    mSD = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(sD) as java.util.Date
                else
                    mSD = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    ).parse(sD) as java.util.Date
                // Minutes past 59 carry into the hour, so 10:45 becomes 11:15.
                mSD!!.setMinutes(mSD.getMinutes() + 30)

                // Display uses fieldFormat when present, as in the start branch.
                if (null != aFiledType.fieldFormat
                    && aFiledType.fieldFormat.isNotEmpty()
                )
                    aSpinnerEDT.setText(
                        SimpleDateFormat(
                            aFiledType.fieldFormat
                        ).format(mSD)
                    )
                else
                    aSpinnerEDT.setText(
                        SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss.SSS"
                        ).format(mSD)
                    )

                // The layout tag's pattern follows the subtype, as in the start branch.
                if (aFiledSubType.internalName == "DateTime") {
                    aSpinnerLAY.tag = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    ).format(mSD)
                } else if (aFiledSubType.internalName == "DateOnly") {
                    aSpinnerLAY.tag = SimpleDateFormat(
                        "yyyy-MM-dd"
                    ).format(mSD)
                } else if (aFiledSubType.internalName == "TimeOnly") {
                    aSpinnerLAY.tag = SimpleDateFormat("HH:mm").format(
                        mSD
                    )
                }
                // The due entry is appended too, so the list can hold start, due and completed
                // entries at the same time.
                val value = CommonSaveValue()
                value.fieldName = aMobileFormField.FieldName
                value.internalName = aFiledType.internalName
                value.fieldType = aFiledSubType.internalName
                value.value = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSS"
                ).format(mSD)
                aSaveValue.oldValue = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSS"
                ).format(mSD)
                aTaskCommonVal.add(value)
            }
            else if ((aFiledType.internalName.equals("DateCompleted", true)
                        || aFiledType.internalName
                            .equals("CompletedOn", true)) && isTask
            ) {

                // Task completed field: same rule as the due field, the last start entry in
                // aTaskCommonVal plus 30 minutes, with ParseException when no start entry exists.
                val fnd = java.util.Date()
                var mSD: java.util.Date? = null
                var sD = ""
                if (aTaskCommonVal.isNotEmpty()
                    && aTaskCommonVal.size > 0
                ) {
                    for (i in aTaskCommonVal.indices) {
                        if (aTaskCommonVal[i].internalName
                                .equals("StartDate", true) ||
                            aTaskCommonVal[i].internalName
                                .equals("StartOn", true)
                        ) {
                            sD = aTaskCommonVal[i].value.toString()
                        }
                    }
                }
                if (null != aFiledType.fieldFormat
                    && aFiledType.fieldFormat.isNotEmpty()
                    && sD!!.isNotEmpty()
                )
                    mSD = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(sD) as java.util.Date
                else
                    mSD = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    ).parse(sD) as java.util.Date
                // Example: a start of 09:10 gives a completed time of 09:40.
                mSD!!.setMinutes(mSD.getMinutes() + 30)

                if (null != aFiledType.fieldFormat
                    && aFiledType.fieldFormat.isNotEmpty()
                )
                    aSpinnerEDT.setText(
                        SimpleDateFormat(
                            aFiledType.fieldFormat
                        ).format(mSD)
                    )
                else
                    aSpinnerEDT.setText(
                        SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss.SSS"
                        ).format(mSD)
                    )

                if (aFiledSubType.internalName == "DateTime") {
                    aSpinnerLAY.tag = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    ).format(mSD)
                } else if (aFiledSubType.internalName == "DateOnly") {
                    aSpinnerLAY.tag = SimpleDateFormat(
                        "yyyy-MM-dd"
                    ).format(mSD)
                } else if (aFiledSubType.internalName == "TimeOnly") {
                    aSpinnerLAY.tag = SimpleDateFormat("HH:mm").format(
                        mSD
                    )
                }
                // Recorded like the start and due values, so later scans of aTaskCommonVal see it.
                val value = CommonSaveValue()
                value.fieldName = aMobileFormField.FieldName
                value.internalName = aFiledType.internalName
                value.fieldType = aFiledSubType.internalName
                value.value = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSS"
                ).format(mSD)
                aSaveValue.oldValue = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSS"
                ).format(mSD)
                aTaskCommonVal.add(value)
            }
            // Runs for every field after the date defaults. The change listener is attached first,
            // then the field's default value and its maximum length from the Field metadata are
            // applied.
            editTextChangeListener(aSpinnerEDT, aSpinnerLAY)
            setDefaultValue(aSpinnerEDT, aFiledType.defaultValue)
            TKHelper().setFiledLength(aSpinnerEDT, aFiledType.fieldLength)
            // Fills in the current selection. Task ModuleID and RecordID fields are resolved by
            // the task-specific helper, keyed by the literal name; every other field looks up its
            // FieldLookup rows.
            when {
                ((aFiledType.internalName.equals(
                    "ModuleID",
                    true
                )) && isTask) -> {
                    setlookupLiteSelectedValueTask(
                        aSpinnerLAY,
                        aSpinnerEDT,
                        mFormTag,
                        aBusinessValues,
                        aFiledType,
                        aFiledSubType,
                        "ModuleID",
                        aSaveValue
                    )
                }
                ((aFiledType.internalName.equals(
                    "RecordID",
                    true
                )) && isTask) -> {
                    setlookupLiteSelectedValueTask(
                        aSpinnerLAY,
                        aSpinnerEDT,
                        mFormTag,
                        aBusinessValues,
                        aFiledType,
                        aFiledSubType,
                        "RecordID",
                        aSaveValue
                    )
                }
                else -> {
                    // fieldID is unwrapped with !!, so a field without an id throws
                    // NullPointerException here.
                    val mAccountLookup = mDBHelper.getFiledLookupIDList(
                        "FieldLookup", aMobileFormField.FieldID!!
                    )
                    // If rows exist, lookup-lite and lookup-full fields take their selection from
                    // those rows and other subtypes are left empty. If there are no rows, the
                    // field is treated as a fixed list.
                    when {
                        (mAccountLookup.size > 0) -> {
                            when {
                                (aFiledSubType.internalName == "LookupLite" || aFiledSubType.internalName == "LookupFull") -> {
                                    setlookupLiteSelectedValue(
                                        aSpinnerLAY,
                                        aSpinnerEDT,
                                        mFormTag,
                                        aBusinessValues,
                                        mAccountLookup,
                                        aFiledType,
                                        aFiledSubType,
                                        aSaveValue
                                    )
                                    // The tag is set again after the helper runs, so the edit text
                                    // ends up holding this same FormTag.
                                    aSpinnerEDT.tag = mFormTag
                                }
                            }
                        }
                        else -> {
                            setFixedListSelectedValue(
                                aSpinnerLAY,
                                aSpinnerEDT,
                                mFormTag,
                                aBusinessValues,
                                aFiledType,
                                aFiledSubType,
                                aMobileFormField,
                                aSaveValue
                            )
                        }
                    }


                }
            }

            // The handler reads isTask, aTaskCommonVal and selected_value at tap time, not at
            // build time, so it sees selections made on other fields since then.
            aSpinnerEDT.setOnClickListener {
                when {
                    ((aFiledType.internalName.equals(
                        "ModuleID",
                        true
                    )) && isTask) -> {
                        // Task module picker: lists the modules for mObjectModule's moduleID in a
                        // single-choice dialog. Other subtypes do nothing on tap.
                        when {
                            (aFiledSubType.internalName == "LookupLite") -> {
                                val tasklistLookupList = mDBHelper
                                    .getTaskListModule(
                                        "Module", mObjectModule
                                            .moduleID!!
                                    )
                                customSingleDialog(
                                    aSpinnerEDT,
                                    aSpinnerLAY,
                                    tasklistLookupList,
                                    aMobileFormField
                                        .FieldName ?: "",
                                    aFiledType,
                                    aSaveValue
                                )
                            }
                        }

                    }
                    ((aFiledType.internalName.equals(
                        "RecordID",
                        true
                    )) && isTask) -> {
                        when {
                            (aFiledSubType.internalName == "LookupLite") -> {
                                // The record list depends on the module picked earlier. The last
                                // ModuleID entry in aTaskCommonVal gives mid; with no such entry,
                                // mid stays empty and is passed as it is.
                                var mid = ""
                                if (aTaskCommonVal.size > 0) {
                                    for (i in aTaskCommonVal.indices) {
                                        if (aTaskCommonVal[i].internalName
                                                .equals("ModuleID", true)
                                        ) {
                                            mid = aTaskCommonVal[i]
                                                .value.toString().trim()
                                        }
                                    }
                                }
                                val tasklistLookupList = mDBHelper
                                    .getTaskRecord(mid)
                                customSingleDialog(
                                    aSpinnerEDT,
                                    aSpinnerLAY,
                                    tasklistLookupList,
                                    aMobileFormField
                                        .FieldName ?: "",
                                    aFiledType,
                                    aSaveValue
                                )
                            }
                        }

                    }
                    else -> {
                        // Non-task fields: LookupLite opens the lite picker, LookupFull opens the
                        // full lookup screen, and any other subtype opens the fixed-list picker.
                        when {
                            (aFiledSubType.internalName == "LookupLite") -> {
                                lookupLiteCreation(
                                    aSpinnerLAY,
                                    aSpinnerEDT,
                                    aMobileFormField,
                                    mFormTag,
                                    aFiledType,
                                    aSaveValue
                                )
                            }
                            (aFiledSubType.internalName == "LookupFull") -> {
                                // Only the first lookup row supplies the module and the
                                // multi-select flag; an empty list throws
                                // IndexOutOfBoundsException.
                                val mAccountLookup = mDBHelper.getFiledLookupIDList(
                                    "FieldLookup",
                                    aMobileFormField.FieldID!!
                                )
                                val aModule =
                                    mDBHelper.getModule("Module", mAccountLookup[0].moduleID!!)
                                // This local filter function shadows the field of the same name.
                                // It collects the form's current filter values to send to the
                                // lookup screen.
                                val mFilterFunction = TKLookupFullFilterFunction(mContext!!)
                                mFilterFunction.getFilterFunction(
                                    myDynamicLAY,
                                    mFragmentList,
                                    "2"
                                )
                                val fil_list: ArrayList<CommonSaveValue> = mFilterFunction.getFilterFieldValue()
                                val bundle = Bundle()
                                mFormTag.multiSelect = mAccountLookup[0].isMultiselect
                                // Type 1 sends the previous selection and Type 0 sends none. A
                                // selection from another field has its ids and values replaced
                                // with empty lists first, so the lookup opens with nothing
                                // pre-selected. Because selected_value itself is changed, the old
                                // lists are gone afterwards as well.
                                if (selected_value != null) {
                                    bundle.putInt("Type", 1)
                                    if (selected_value?.fieldID == aMobileFormField.FieldID) {
                                        bundle.putSerializable("Look_up_pass_value",selected_value as Serializable?)
                                    } else {
                                        selected_value?.selectedId = ArrayList()
                                        selected_value?.selectedValue = ArrayList()
                                        bundle.putSerializable(
                                            "Look_up_pass_value",
                                            selected_value as Serializable?
                                        )
                                    }
                                } else {
                                    bundle.putInt("Type", 0)
                                }
                                aSpinnerEDT.tag = mFormTag
                                // The lookup screen receives the module, field metadata, lookup
                                // rows, current filter values and multi-select flag under these
                                // keys.
                                bundle.putSerializable("pass_Module", aModule as Serializable?)
                                bundle.putSerializable("Field", aFiledType as Serializable)
                                bundle.putSerializable("mLookupList", mAccountLookup as Serializable)
                                bundle.putSerializable("CommonForm", fil_list as Serializable)
                                bundle.putSerializable(
                                    "multi_select",
                                    mAccountLookup[0].isMultiselect as Serializable
                                )
                                // Replaces the current content with the lookup tab screen; the
                                // edit text's tag is set once more afterwards.
                                mFragmentManager.updateContent(TKDynamicLookupTabController(),"TKDynamicLookupTabController",bundle)
                                aSpinnerEDT.tag = mFormTag
                            }
                            else -> {
                                fixedListCreation(
                                    aSpinnerLAY,
                                    aSpinnerEDT,
                                    aMobileFormField,
                                    mFormTag,
                                    aFiledType,
                                    aSaveValue,
                                    actionBilderSaveValue
                                )
                            }
                        }
                    }
                }

            }

            when {
                (aFiledType.internalName.equals(
                    "ModifiedBy",
                    true
                )) -> when {
                    (aFiledSubType.internalName == "LookupLite") -> {
                        // This second pass runs after the click handler is attached, and its first
                        // matching case wins. ModifiedBy, CreatedBy, the library and task
                        // ModuleID/RecordID cases, and any field under EntityContext all take
                        // precedence over the start and due cases. Here a fresh FormTag without
                        // fieldID replaces the tag set above, the text shows the current user's
                        // full name, and the layout tag saves the current user.
                        val mFormTag = FormTag()
                        mFormTag.fieldName = aMobileFormField.FieldName
                        mFormTag.internalName = aFiledType.internalName
                        mFormTag.mFieldType = aFiledSubType.internalName
                        mFormTag.commaSeparate = aFiledType.isCommaSeperated
                        mFormTag.mFieldFormat = aFiledType.fieldFormat
                        aSpinnerEDT.tag = mFormTag
                        aSpinnerEDT.setText(TKHelper().getCurrentUserFullName())
                        aSpinnerLAY.tag = TKHelper().getCurrentUser()
                    }
                }
                (aFiledType.internalName.equals(
                    "CreatedBy",
                    true
                )) -> when {
                    (aFiledSubType.internalName == "LookupLite") -> {
                        // CreatedBy: the layout tag holds the stored column value from
                        // aBusinessValues, and the text shows the login name the database returns
                        // for that value; setColumnValue runs twice with the same arguments.
                        val mFormTag = FormTag()
                        mFormTag.fieldName =
                            aMobileFormField.FieldName
                        mFormTag.internalName =
                            aFiledType.internalName
                        mFormTag.mFieldType =
                            aFiledSubType.internalName
                        mFormTag.commaSeparate =
                            aFiledType.isCommaSeperated
                        mFormTag.mFieldFormat =
                            aFiledType.fieldFormat
                        aSpinnerEDT.tag = mFormTag
                        aSpinnerEDT.setText(
                            mDBHelper.getLoginsInfo(
                                mFilterFunction.setColumnValue(
                                    aBusinessValues,
                                    aFiledType,
                                    aFiledSubType.internalName.toString()
                                )
                            )
                        )
                        aSpinnerLAY.tag = mFilterFunction.setColumnValue(
                            aBusinessValues,
                            aFiledType,
                            aFiledSubType.internalName.toString()
                        )
                    }
                }
                (aFiledType.internalName.equals(
                    "ModuleID",
                    true
                ) && aIsLibrary == "1") -> {
                    when {
                        (aFiledSubType.internalName == "LookupLite") -> {
                            // Library ModuleID: filled from mModuleID and hidden. oldValue and
                            // textValue take the same text, so the field starts out unchanged.
                            val mFormTag = FormTag()
                            mFormTag.fieldName =
                                aMobileFormField.FieldName
                            mFormTag.internalName =
                                aFiledType.internalName
                            mFormTag.mFieldType =
                                aFiledSubType.internalName
                            mFormTag.commaSeparate =
                                aFiledType.isCommaSeperated
                            mFormTag.mFieldFormat =
                                aFiledType.fieldFormat
                            aSpinnerEDT.tag = mFormTag
                            aSpinnerEDT.setText(mModuleID)
                            aSpinnerLAY.tag = mModuleID
                            aSpinnerLAY.visibility = View.GONE
                            aSaveValue.oldValue = aSpinnerEDT.getText().toString()
                            aSaveValue.textValue = aSpinnerEDT.getText().toString()
                        }
                    }
                }
                (aFiledType.internalName.equals(
                    "RecordID",
                    true
                ) && aIsLibrary == "1") -> {
                    if (aFiledSubType.internalName == "LookupLite") {
                        // Library RecordID: filled from mPassId, hidden and recorded the same way
                        // as the library ModuleID case.
                        val mFormTag = FormTag()
                        mFormTag.fieldName = aMobileFormField.FieldName
                        mFormTag.internalName = aFiledType.internalName
                        mFormTag.mFieldType = aFiledSubType.internalName
                        mFormTag.commaSeparate = aFiledType.isCommaSeperated
                        mFormTag.mFieldFormat = aFiledType.fieldFormat
                        aSpinnerEDT.tag = mFormTag
                        aSpinnerEDT.setText(mPassId)
                        aSpinnerLAY.tag = mPassId
                        aSpinnerLAY.visibility = View.GONE
                        aSaveValue.oldValue = aSpinnerEDT.getText().toString()
                        aSaveValue.textValue = aSpinnerEDT.getText().toString()
                    }
                }
                (aFiledType.internalName.equals("ModuleID", true)
                        && mTaskContext == "Task") -> {
                    when {
                        (aFiledSubType.internalName == "LookupLite") -> {
                            // Task context: the ModuleID field stays visible with a fresh tag and
                            // its layout disabled.
                            val mFormTag = FormTag()
                            mFormTag.fieldName =
                                aMobileFormField.FieldName
                            mFormTag.internalName =
                                aFiledType.internalName
                            mFormTag.mFieldType =
                                aFiledSubType.internalName
                            mFormTag.commaSeparate =
                                aFiledType.isCommaSeperated
                            mFormTag.mFieldFormat =
                                aFiledType.fieldFormat
                            aSpinnerEDT.tag = mFormTag
                            aSpinnerLAY.visibility = View.VISIBLE
                            aSpinnerLAY.isEnabled = false
                        }
                    }
                }
                (aFiledType.internalName.equals("RecordID", true)
                        && mTaskContext == "Task") -> {
                    when {
                        (aFiledSubType.internalName == "LookupLite") -> {
                            // Task context: the RecordID field is handled the same way as
                            // ModuleID.
                            val mFormTag = FormTag()
                            mFormTag.fieldName =
                                aMobileFormField.FieldName
                            mFormTag.internalName =
                                aFiledType.internalName
                            mFormTag.mFieldType =
                                aFiledSubType.internalName
                            mFormTag.commaSeparate =
                                aFiledType.isCommaSeperated
                            mFormTag.mFieldFormat =
                                aFiledType.fieldFormat
                            aSpinnerEDT.tag = mFormTag
                            aSpinnerLAY.visibility = View.VISIBLE
                            aSpinnerLAY.isEnabled = false
                        }
                    }
                }
                (mEntityContext == "EntityContext") -> {
                    when {
                        (aFiledSubType.internalName == "LookupLite") -> {
                            // Matches every field while mEntityContext is "EntityContext", so no
                            // later case runs for any field in that mode. Only lookup-lite fields
                            // get a fresh tag, and the internalName match below is case-sensitive,
                            // unlike the equals(..., true) checks elsewhere.
                            val mFormTag = FormTag()
                            mFormTag.fieldName =
                                aMobileFormField.FieldName
                            mFormTag.internalName =
                                aFiledType.internalName
                            mFormTag.mFieldType =
                                aFiledSubType.internalName
                            mFormTag.commaSeparate =
                                aFiledType.isCommaSeperated
                            mFormTag.mFieldFormat =
                                aFiledType.fieldFormat
                            aSpinnerEDT.tag = mFormTag
                            when (aFiledType.internalName) {
                                "ModuleID" -> {
                                    aSpinnerEDT.tag = mFormTag
                                    aSpinnerLAY.visibility = View.VISIBLE
                                    aSpinnerLAY.isEnabled = false
                                }
                                "RecordID" -> {
                                    aSpinnerLAY.visibility = View.VISIBLE
                                    aSpinnerLAY.isEnabled = false
                                }
                            }
                        }
                    }
                }
                (aFiledType.internalName.equals("StartDate", true)
                        || (aFiledType.internalName
                            .equals("StartOn", true) && isTask)) -> {
                    // Applies to every StartDate field, task or not, but to StartOn only for
                    // tasks. It always parses the full date-time string and tags the full
                    // timestamp whatever the subtype. For a task start field this recomputes the
                    // text and appends a second start entry to aTaskCommonVal.
                    val currentDateandTime = java.util.Calendar.getInstance()
                    val fnd = java.util.Date()
                    val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse("" + TKHelper().currentDate)
                    val intt =
                        currentDateandTime[java.util.Calendar.MINUTE]
                    // Same rounding as above: 10:10 becomes 10:00 and 10:20 becomes 10:30.
                    if (0 <= intt && 15 >= intt) {
                        date.minutes = 0
                    } else if (16 <= intt && 45 >= intt) {
                        date.minutes = 30
                    } else if (46 <= intt && 59 >= intt) {
                        date.hours = currentDateandTime[java.util.Calendar.HOUR_OF_DAY] + 1
                        date.minutes = 0
                    }
                    if (null != aFiledType.fieldFormat
                        && aFiledType.fieldFormat.isNotEmpty()
                    )
                        aSpinnerEDT.setText(
                            SimpleDateFormat(
                                aFiledType.fieldFormat
                            ).format(date)
                        )
                    else
                        aSpinnerEDT.setText(
                            SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss.SSS"
                            ).format(date)
                        )
                    // Both the layout tag and oldValue hold the full timestamp here.
                    aSpinnerLAY.tag = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    ).format(date)
                    aSaveValue.oldValue = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    ).format(date)
                    val value = CommonSaveValue()
                    value.fieldName = aMobileFormField.FieldName
                    value.internalName = aFiledType.internalName
                    value.fieldType = aFiledSubType.internalName
                    value.value = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    ).format(date)
                    aTaskCommonVal.add(value)
                }
                (aFiledType.internalName.equals("DueDate", true)
                        && isTask) -> {

                    // Due default for tasks, matched on DueDate only, not DueOn. Same rule: the
                    // last start entry plus 30 minutes, with ParseException when no start entry
                    // exists.
                    val fnd = java.util.Date()
                    var mSD: java.util.Date? = null
                    var sD = ""
                    if (aTaskCommonVal.isNotEmpty()
                        && aTaskCommonVal.size > 0
                    ) {
                        for (i in aTaskCommonVal.indices) {
                            if (aTaskCommonVal[i].internalName
                                    .equals("StartDate", true) ||
                                aTaskCommonVal[i].internalName
                                    .equals("StartOn", true)
                            ) {
                                sD = aTaskCommonVal[i].value.toString()
                            }
                        }
                    }
                    if (null != aFiledType.fieldFormat
                        && aFiledType.fieldFormat.isNotEmpty()
                        && sD!!.isNotEmpty()
                    )
                        mSD = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(sD) as java.util.Date
                    else
                        mSD = SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss.SSS"
                        ).parse(sD) as java.util.Date
                    // Example: a start of 14:00 gives 14:30.
                    mSD!!.setMinutes(mSD.getMinutes() + 30)

                    if (null != aFiledType.fieldFormat
                        && aFiledType.fieldFormat.isNotEmpty()
                    )
                        aSpinnerEDT.setText(
                            SimpleDateFormat(
                                aFiledType.fieldFormat
                            ).format(mSD)
                        )
                    else
                        aSpinnerEDT.setText(
                            SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss.SSS"
                            ).format(mSD)
                        )

                    // The tag and oldValue take the full timestamp regardless of subtype.
                    aSpinnerLAY.tag = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    ).format(mSD)
                    aSaveValue.oldValue = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    ).format(mSD)
                    // Appended like the other date values, so a task DueDate field ends up with
                    // two due entries in aTaskCommonVal.
                    val value = CommonSaveValue()
                    value.fieldName = aMobileFormField.FieldName
                    value.internalName = aFiledType.internalName
                    value.fieldType = aFiledSubType.internalName
                    value.value = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    ).format(mSD)
                    aTaskCommonVal.add(value)
                }
            }
    }

    // Builds a read-only date system field; for ModifiedOn and CreatedOn it fills the
    // displayed text and keeps the database-formatted value on the layout tag.
    private fun dateSystemFieldCreation(aMobileFormField: MobileFormField,
                                        aFiledType: Field, aFiledSubType: FieldSubType,
                                        aCalenderEditLAY: TextInputLayout,
                                        aSpinnerEDT: TextInputEditText, aCalenderIcon: ImageView,
                                        aBusinessValues: HashMap<String, String>) {
        // These three settings, together with disabling below, keep the keyboard and cursor away,
        // so the value can only be set in code.
        aSpinnerEDT.isFocusable = false
        aSpinnerEDT.showSoftInputOnFocus = false
        aSpinnerEDT.isCursorVisible = false
        aCalenderEditLAY.hint = aMobileFormField.FieldName
        // Copies the field's type metadata into a tag object so that later form handling can read
        // the field's identity and format from the view itself.
        val mFormTag = FormTag()
        mFormTag.fieldID = aMobileFormField.FieldID
        mFormTag.fieldName = aMobileFormField.FieldName
        mFormTag.internalName = aFiledType.internalName
        mFormTag.mFieldType = aFiledSubType.internalName
        mFormTag.commaSeparate = aFiledType.isCommaSeperated
        mFormTag.mFieldFormat = aFiledType.fieldFormat
        mFormTag.fieldLength = aFiledType.fieldLength
        mFormTag.decimalPlace = aFiledType.decimalPlace
        aSpinnerEDT.tag = mFormTag
        // The calendar icon is disabled as well, so no picker can replace the system value.
        aSpinnerEDT.isEnabled = false
        aCalenderIcon.isEnabled = false
        // The field type name is matched ignoring case, but the subtype names below must match
        // exactly; an unmatched subtype leaves mDate as the current moment and sets no layout tag.
        if (aFiledType.internalName.equals("ModifiedOn", ignoreCase = true)) {
            var mDate = Date()
            if (aFiledSubType.internalName.equals("DateTime")) {
                // Concatenating with an empty string turns a null value into the text null, which
                // makes parse throw ParseException.
                mDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("" + TKHelper().currentDate)
            } else if (aFiledSubType.internalName.equals("DateOnly")) {
                mDate = SimpleDateFormat("yyyy-MM-dd").parse("" + TKHelper().currentDate)
            } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                mDate = SimpleDateFormat("HH:mm").parse("" + TKHelper().currentTime)
            }
            // The display text comes from the UTC time converted to day/month/year form, not from
            // mDate.
            aSpinnerEDT.setText(TKHelper().convertDateTime(TKHelper().utcTime, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm"))
            if (aFiledSubType.internalName.equals("DateTime")) {
                // The tag keeps a millisecond-precision storage form, while the display text drops
                // the seconds.
                aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
            } else if (aFiledSubType.internalName.equals("DateOnly")) {
                aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd").format(mDate.time)
            } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                aCalenderEditLAY.tag = SimpleDateFormat("HH:mm").format(mDate.time)
            }
        } else if (aFiledType.internalName.equals("CreatedOn", ignoreCase = true)) {
            var mDate = Date()
            // The stored CreatedOn value is read from the record's business values using the
            // subtype's name.
            val aCreatedON = mFilterFunction.setColumnValue(aBusinessValues, aFiledType, aFiledSubType.internalName.toString())
            if (aFiledSubType.internalName.equals("DateTime")) {
                mDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("" + aCreatedON)
            } else if (aFiledSubType.internalName.equals("DateOnly")) {
                mDate = SimpleDateFormat("yyyy-MM-dd").parse("" + aCreatedON)
            } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                mDate = SimpleDateFormat("HH:mm").parse("" + aCreatedON)
            }
            // The same display pattern is used for every subtype; for TimeOnly, an input of 14:05
            // gives a layout tag of 14:05.
            aSpinnerEDT.setText(SimpleDateFormat("dd/MM/yyyy HH:mm").format(mDate.time))
            if (aFiledSubType.internalName.equals("DateTime")) {
                aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
            } else if (aFiledSubType.internalName.equals("DateOnly")) {
                aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd").format(mDate.time)
            } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                aCalenderEditLAY.tag = SimpleDateFormat("HH:mm").format(mDate.time)
            }
        }
    }

    // Builds the date and time edit field: sets up the input, its focus and hint handling,
    // its enabled and visible state, and the default or action-driven date value.
    private fun calenderEditTextCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aCalenderEditLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aCalenderIcon: ImageView,
        aBusinessValues: HashMap<String, String>,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aSaveValue: CommonSaveValue
    ) {
        // Runs the action builder over the current layout and fragments before this field is
        // configured. The same arguments are used again when a concat action is found below.
        mActionBuilder.getActionBuilderFunction(mContext, myDynamicLAY, mFragmentList, "2", mFormID)
        // With isAllowManualEntry "1", the field takes focus, shows the keyboard and cursor, and
        // its layout is forced enabled and visible. Any other value blocks focus and typing.
        if (aMobileFormField.IsAllowManualEntry.equals("1")) {
            TKHelper().setCalenderEditTextInputType(aSpinnerEDT)
            aCalenderEditLAY.isEnabled = true
            aCalenderEditLAY.visibility = View.VISIBLE
            aCalenderEditLAY.hint = aMobileFormField.FieldName
            aSpinnerEDT.isFocusable = true
            aSpinnerEDT.showSoftInputOnFocus = true
            aSpinnerEDT.isCursorVisible = true
            aSpinnerEDT.isEnabled = true
        } else {
            aSpinnerEDT.isFocusable = false
            aSpinnerEDT.showSoftInputOnFocus = false
            aSpinnerEDT.isCursorVisible = false
        }
        // Sets the layout hint to the field name in both branches, so the label is present even
        // when typing is not allowed.
        aCalenderEditLAY.hint = aMobileFormField.FieldName
        // The FormTag copies the field's id, names, type, format, length and decimal settings onto
        // the edit text. This lets later code read the field's metadata from the view alone.
        val formTag = FormTag()
        formTag.fieldID = aMobileFormField.FieldID
        formTag.fieldName = aMobileFormField.FieldName
        formTag.internalName = aFiledType.internalName
        formTag.mFieldType = aFiledSubType.internalName
        formTag.commaSeparate = aFiledType.isCommaSeperated
        formTag.mFieldFormat = aFiledType.fieldFormat
        formTag.fieldLength = aFiledType.fieldLength
        formTag.decimalPlace = aFiledType.decimalPlace
        aSpinnerEDT.tag = formTag
        // "1" marks the field required in red and "0" marks it not required. Any other value
        // leaves the layout's marking as it was.
        if (aMobileFormField.IsRequired.equals("1")) {
            markRequiredInRed(aCalenderEditLAY)
        } else if (aMobileFormField.IsRequired.equals("0")) {
            markNotRequired(aCalenderEditLAY)
        }
        // On focus, the layout hint is highlighted, the keyboard opens only for manual entry, and
        // the field format appears as a placeholder. On blur, the colour and placeholder are
        // reset. Non-empty text is then checked against fieldFormat, and invalid text triggers an
        // alert and is cleared. Empty text is not checked.
        aSpinnerEDT.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                setTextInputLayoutHintColor(aCalenderEditLAY, mContext!!, R.color.edittextfocus)
                if (aMobileFormField.IsAllowManualEntry.equals("1")) {
                    TKHelper().show_keyboard(mContext!! as TKMainActivity)
                }
                aSpinnerEDT.hint = aFiledType.fieldFormat
                aCalenderEditLAY.hint = aMobileFormField.FieldName
            } else {
                setTextInputLayoutHintColor(aCalenderEditLAY, mContext!!, R.color.text_hint_color)
                aCalenderEditLAY.hint = aMobileFormField.FieldName
                aSpinnerEDT.hint = ""
                if (aSpinnerEDT.text.toString().length != 0) {
                    if (!TKHelper().isDateValid(
                            aSpinnerEDT.text.toString(),
                            aFiledType.fieldFormat.toString()
                        )
                    ) {
                        TKHelper().showAlert(
                            mContext!!,
                            "Invalid Date " + aFiledType.fieldName
                        )
                        aSpinnerEDT.setText("")
                    }
                }
            }
        }
        //IsAdmin Or NonAdmin
        if (TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002", true)) {
            if (aMobileFormField.IsReadOnly.equals("1")) {
                aSpinnerEDT.isEnabled = false
                aCalenderIcon.isEnabled = false
            } else if (aMobileFormField.IsReadOnly.equals("0")) {
                aSpinnerEDT.isEnabled = true
                aCalenderIcon.isEnabled = true
            }
        } else {
            // isEditable "1" defers to isReadOnly for both the text and the icon. "0" or any other
            // value disables only the text, so the icon keeps its current state.
            when (aMobileFormField.IsEditable) {
                "1" -> {
                    if (aMobileFormField.IsReadOnly.equals("1")) {
                        aSpinnerEDT.isEnabled = false
                        aCalenderIcon.isEnabled = false
                    } else if (aMobileFormField.IsReadOnly.equals("0")) {
                        aSpinnerEDT.isEnabled = true
                        aCalenderIcon.isEnabled = true
                    }
                }
                "0" -> aSpinnerEDT.isEnabled = false
                else -> aSpinnerEDT.isEnabled = false
            }
        }
        // Runs after the per-user rules, so it can only disable further. A field with isReadOnly
        // "1" ends up disabled even if the branch above enabled it.
        if (isReadOnlyAllField) {
            if (aMobileFormField.IsReadOnly.equals("1")) {
                aSpinnerEDT.isEnabled = false
                aCalenderIcon.isEnabled = false
            }
        } else if (isReadOnlySelectedField) {
            if (aMobileFormField.IsReadOnly.equals("1")) {
                aSpinnerEDT.isEnabled = false
                aCalenderIcon.isEnabled = false
            }
        }
        // Only the edit text and icon are hidden. The surrounding TextInputLayout keeps its
        // visibility.
        if (isHiddenAllField) {
            if (aMobileFormField.IsHiddenField.equals("1")) {
                aSpinnerEDT.visibility = View.GONE
                aCalenderIcon.visibility = View.GONE
            }
        } else if (isHiddenOnlySelectedField) {
            if (aMobileFormField.IsHiddenField.equals("1")) {
                aSpinnerEDT.visibility = View.GONE
                aCalenderIcon.visibility = View.GONE
            }
        }
        // Starts as the current moment. Each branch below replaces it with the parsed or computed
        // value before it is displayed.
        var mDate = Date()
        // ModifiedOn shows the UTC time reformatted as dd/MM/yyyy HH:mm. Its tag is taken from the
        // parsed current date or time instead. This branch and CreatedOn skip the subtype helpers
        // and the max-length setup further down.
        if (aFiledType.internalName.equals("ModifiedOn", ignoreCase = true)) {
            if (aFiledSubType.internalName.equals("DateTime")) {
                mDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("" + TKHelper().currentDate)
            } else if (aFiledSubType.internalName.equals("DateOnly")) {
                mDate = SimpleDateFormat("yyyy-MM-dd").parse("" + TKHelper().currentDate)
            } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                mDate = SimpleDateFormat("HH:mm").parse("" + TKHelper().currentTime)
            }
            aSpinnerEDT.setText(
                TKHelper().convertDateTime(
                    TKHelper().utcTime,
                    "yyyy-MM-dd HH:mm:ss",
                    "dd/MM/yyyy HH:mm"
                )
            )
            // The tag holds the machine format for each subtype: yyyy-MM-dd HH:mm:ss.SSS for
            // DateTime, yyyy-MM-dd for DateOnly and HH:mm for TimeOnly. An unknown subtype leaves
            // the tag unchanged.
            if (aFiledSubType.internalName.equals("DateTime")) {
                aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
            } else if (aFiledSubType.internalName.equals("DateOnly")) {
                aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd").format(mDate.time)
            } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                aCalenderEditLAY.tag = SimpleDateFormat("HH:mm").format(mDate.time)
            }
        } else if (aFiledType.internalName.equals("CreatedOn", ignoreCase = true)) {
            val colValue: String =
                mFilterFunction.setColumnValue(
                    aBusinessValues,
                    aFiledType,
                    aFiledSubType.internalName.toString()
                )
            if (aFiledSubType.internalName.equals("DateTime")) {
                mDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("" + colValue)
            } else if (aFiledSubType.internalName.equals("DateOnly")) {
                mDate = SimpleDateFormat("yyyy-MM-dd").parse("" + colValue)
            } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                mDate = SimpleDateFormat("HH:mm").parse("" + colValue)
            }
            aSpinnerEDT.setText(SimpleDateFormat("dd/MM/yyyy HH:mm").format(mDate.time))
            if (aFiledSubType.internalName.equals("DateTime")) {
                aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
            } else if (aFiledSubType.internalName.equals("DateOnly")) {
                aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd").format(mDate.time)
            } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                aCalenderEditLAY.tag = SimpleDateFormat("HH:mm").format(mDate.time)
            }
        } else {
            // A task start date defaults to the current date or time, rounded to a half hour. It
            // is shown in fieldFormat if one is set, otherwise in the full machine format. It is
            // also recorded in aTaskCommonVal so later due and completion fields can use it.
            if ((aFiledType.internalName.equals("StartDate", ignoreCase = true) ||
                        aFiledType.internalName.equals(
                            "StartOn",
                            ignoreCase = true
                        )) && isTask
            ) {
                val mCalendar = Calendar.getInstance()
                if (aFiledSubType.internalName.equals("DateTime")) {
                    mDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("" + TKHelper().currentDate)
                } else if (aFiledSubType.internalName.equals("DateOnly")) {
                    mDate = SimpleDateFormat("yyyy-MM-dd").parse("" + TKHelper().currentDate)
                } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                    mDate = SimpleDateFormat("HH:mm").parse("" + TKHelper().currentTime)
                }
                // The rounding reads the minute from the calendar, not from mDate. For example,
                // minute 10 gives :00, minute 20 gives :30, and 10:50 becomes 11:00. Seconds and
                // milliseconds keep their parsed values.
                val currentminute = mCalendar[Calendar.MINUTE]
                if (currentminute in 0..15) {
                    mDate.minutes = 0
                } else if (currentminute in 16..45) {
                    mDate.minutes = 30
                } else if (currentminute in 46..59) {
                    // The hour comes from the calendar plus one. At 23:50 this sets hour 24, and
                    // the lenient Date setter rolls that over to midnight of the following day.
                    mDate.hours = mCalendar[Calendar.HOUR_OF_DAY] + 1
                    mDate.minutes = 0
                }
                if (aFiledType.fieldFormat != null && aFiledType.fieldFormat.length != 0) {
                    aSpinnerEDT.setText(SimpleDateFormat(aFiledType.fieldFormat).format(mDate.time))
                } else {
                    aSpinnerEDT.setText(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time))
                }
                if (aFiledSubType.internalName.equals("DateTime")) {
                    aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
                } else if (aFiledSubType.internalName.equals("DateOnly")) {
                    aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd").format(mDate.time)
                } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                    aCalenderEditLAY.tag = SimpleDateFormat("HH:mm").format(mDate.time)
                }
                // The recorded entry and oldValue both use the full machine format, whatever
                // fieldFormat is. A lookup that reads the entry back can then always parse it with
                // one pattern.
                val mCommonSaveValue = CommonSaveValue()
                mCommonSaveValue.fieldName = aMobileFormField.FieldName
                mCommonSaveValue.internalName = aFiledType.internalName
                mCommonSaveValue.fieldType = aFiledSubType.internalName
                mCommonSaveValue.value = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
                aSaveValue.oldValue = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
                aTaskCommonVal.add(mCommonSaveValue)
            } else if ((aFiledType.internalName.equals("DueDate", ignoreCase = true) ||
                        aFiledType.internalName.equals("DueOn", ignoreCase = true)) && isTask
            ) {
                var startDate = ""
                var convertedDate = Date()
                if (aTaskCommonVal != null && !aTaskCommonVal.isEmpty()) {
                    val size: Int = aTaskCommonVal.size
                    if (aTaskCommonVal.size > 0) {
                        // The loop does not stop at the first match, so the last matching entry in
                        // the list wins.
                        for (i in 0 until size) {
                            if (aTaskCommonVal[i].internalName.equals(
                                    "StartDate",
                                    ignoreCase = true
                                ) ||
                                aTaskCommonVal[i].internalName.equals("StartOn", ignoreCase = true)
                            ) {
                                startDate = aTaskCommonVal[i].value.toString()
                            }
                        }
                    }
                }
                convertedDate = if (aFiledType.fieldFormat != null && aFiledType.fieldFormat.length != 0 && startDate.length > 0) {
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(startDate)
                } else {
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(startDate)
                }
                // The lenient minute setter carries overflow into the hour, so 10:45 plus 30
                // becomes 11:15.
                convertedDate.minutes = convertedDate.minutes + 30
                if (aFiledType.fieldFormat != null && aFiledType.fieldFormat.length != 0) {
                    aSpinnerEDT.setText(SimpleDateFormat(aFiledType.fieldFormat).format(convertedDate.time))
                } else {
                    aSpinnerEDT.setText(
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(
                            convertedDate.time
                        )
                    )
                }
                if (aFiledSubType.internalName.equals("DateTime")) {
                    aCalenderEditLAY.tag =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(convertedDate.time)
                } else if (aFiledSubType.internalName.equals("DateOnly")) {
                    aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd").format(convertedDate.time)
                } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                    aCalenderEditLAY.tag = SimpleDateFormat("HH:mm").format(convertedDate.time)
                }
                // The due value is recorded as well, so aTaskCommonVal grows by one entry for each
                // prefilled task date field.
                val mCommonSaveValue = CommonSaveValue()
                mCommonSaveValue.fieldName = aMobileFormField.FieldName
                mCommonSaveValue.internalName = aFiledType.internalName
                mCommonSaveValue.fieldType = aFiledSubType.internalName
                mCommonSaveValue.value =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(convertedDate.time)
                aSaveValue.oldValue =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(convertedDate.time)
                aTaskCommonVal.add(mCommonSaveValue)
            } else if ((aFiledType.internalName.equals(
                    "DateCompleted",
                    ignoreCase = true
                ) || aFiledType.internalName.equals("CompletedOn", ignoreCase = true)) && isTask
            ) {
                var endDate = ""
                var convertedDate = Date()
                if (aTaskCommonVal != null && !aTaskCommonVal.isEmpty()) {
                    val size: Int = aTaskCommonVal.size
                    if (aTaskCommonVal.size > 0) {
                        for (i in 0 until size) {
                            if (aTaskCommonVal[i].internalName.equals(
                                    "StartDate",
                                    ignoreCase = true
                                ) ||
                                aTaskCommonVal[i].internalName.equals("StartOn", ignoreCase = true)
                            ) {
                                endDate = aTaskCommonVal[i].value.toString()
                            }
                        }
                    }
                }
                convertedDate = if (aFiledType.fieldFormat != null && aFiledType.fieldFormat.length != 0 && endDate.length > 0) {
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(endDate)
                } else {
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(endDate)
                }
                convertedDate.minutes = convertedDate.minutes + 30
                if (aFiledType.fieldFormat != null && aFiledType.fieldFormat.length != 0) {
                    aSpinnerEDT.setText(SimpleDateFormat(aFiledType.fieldFormat).format(convertedDate.time))
                } else {
                    aSpinnerEDT.setText(
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(
                            convertedDate.time
                        )
                    )
                }
                if (aFiledSubType.internalName.equals("DateTime")) {
                    aCalenderEditLAY.tag =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(convertedDate.time)
                } else if (aFiledSubType.internalName.equals("DateOnly")) {
                    aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd").format(convertedDate.time)
                } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                    aCalenderEditLAY.tag = SimpleDateFormat("HH:mm").format(convertedDate.time)
                }
                val mCommonSaveValue = CommonSaveValue()
                mCommonSaveValue.fieldName = aMobileFormField.FieldName
                mCommonSaveValue.internalName = aFiledType.internalName
                mCommonSaveValue.fieldType = aFiledSubType.internalName
                mCommonSaveValue.value =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(convertedDate.time)
                aSaveValue.oldValue =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(convertedDate.time)
                aTaskCommonVal.add(mCommonSaveValue)
            }
            // For the known subtypes, the max length matches the typed form: 16 characters as in
            // dd/MM/yyyy HH:mm, 10 for a date and 5 for HH:mm. The matching icon is set, and a
            // subtype-specific helper finishes the setup. Only the date-time helper also receives
            // the MobileFormField.
            if (aFiledSubType.internalName.equals("DateTime")) {
                TKHelper().setEditTextMaxLength(aSpinnerEDT, 16)
                aCalenderIcon.setImageResource(R.drawable.ic_date_time_icon)
                dateTimeCreation(
                    aFiledType,
                    aFiledSubType,
                    aCalenderEditLAY,
                    aSpinnerEDT,
                    aCalenderIcon,
                    aBusinessValues,
                    aMobileFormField,
                    actionBilderSaveValue,
                    aSaveValue
                )
            } else if (aFiledSubType.internalName.equals("DateOnly")) {
                TKHelper().setEditTextMaxLength(aSpinnerEDT, 10)
                aCalenderIcon.setImageResource(R.drawable.ic_date_icon)
                dateOnlyCreation(
                    aFiledType,
                    aFiledSubType,
                    aCalenderEditLAY,
                    aSpinnerEDT,
                    aCalenderIcon,
                    aBusinessValues,
                    actionBilderSaveValue,
                    aSaveValue
                )
            } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                TKHelper().setEditTextMaxLength(aSpinnerEDT, 5)
                aCalenderIcon.setImageResource(R.drawable.ic_time_icon)
                timeOnlyCreation(
                    aFiledType,
                    aFiledSubType,
                    aCalenderEditLAY,
                    aSpinnerEDT,
                    aCalenderIcon,
                    aBusinessValues,
                    actionBilderSaveValue,
                    aSaveValue
                )
            } else {
                // Runs only for a subtype other than DateTime, DateOnly or TimeOnly. It applies
                // the default value and field length, then may overwrite the text with a task date
                // below.
                setDefaultValue(aSpinnerEDT, aFiledType.defaultValue)
                TKHelper().setFiledLength(aSpinnerEDT, aFiledType.fieldLength)
                // Operator precedence makes StartDate qualify on its own, while StartOn needs
                // isTask. Rounding is the same as in the start branch above. Here the tag always
                // uses the full machine format, whatever the subtype.
                if (aFiledType.internalName.equals(
                        "StartDate",
                        ignoreCase = true
                    ) || (aFiledType.internalName.equals(
                        "StartOn",
                        ignoreCase = true
                    ) && isTask)
                ) {
                    val mCalendar = Calendar.getInstance()
                    mDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("" + TKHelper().currentDate)
                    val currentminute = mCalendar[Calendar.MINUTE]
                    if (currentminute in 0..15) {
                        mDate.minutes = 0
                    } else if (currentminute in 16..45) {
                        mDate.minutes = 30
                    } else if (currentminute in 46..59) {
                        mDate.hours = mCalendar[Calendar.HOUR_OF_DAY] + 1
                        mDate.minutes = 0
                    }
                    if (aFiledType.fieldFormat != null && aFiledType.fieldFormat.length != 0) {
                        aSpinnerEDT.setText(
                            SimpleDateFormat(aFiledType.fieldFormat).format(
                                mDate.time
                            )
                        )
                    } else {
                        aSpinnerEDT.setText(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time))
                    }
                    aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
                    aSaveValue.oldValue = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
                    val mCommonSaveValue = CommonSaveValue()
                    mCommonSaveValue.fieldName = aMobileFormField.FieldName
                    mCommonSaveValue.internalName = aFiledType.internalName
                    mCommonSaveValue.fieldType = aFiledSubType.internalName
                    mCommonSaveValue.value = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(
                        mDate.time
                    )
                    aTaskCommonVal.add(mCommonSaveValue)
                } else if (aFiledType.internalName.equals(
                        "DueDate",
                        ignoreCase = true
                    ) && isTask
                ) {
                    var startDate = ""
                    if (aTaskCommonVal != null && !aTaskCommonVal.isEmpty()) {
                        val size: Int = aTaskCommonVal.size
                        if (aTaskCommonVal.size > 0) {
                            for (i in 0 until size) {
                                if (aTaskCommonVal[i].internalName.equals(
                                        "StartDate",
                                        ignoreCase = true
                                    ) ||
                                    aTaskCommonVal[i].internalName.equals(
                                        "StartOn",
                                        ignoreCase = true
                                    )
                                ) {
                                    startDate = aTaskCommonVal[i].value.toString()
                                }
                            }
                        }
                    }
                    if (aFiledType.fieldFormat != null && aFiledType.fieldFormat.length != 0 && startDate.length > 0) {
                        mDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(startDate)
                    } else {
                        mDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(startDate)
                    }
                    mDate.minutes = mDate.minutes + 30
                    if (aFiledType.fieldFormat != null && aFiledType.fieldFormat.length != 0) {
                        aSpinnerEDT.setText(
                            SimpleDateFormat(aFiledType.fieldFormat).format(
                                mDate.time
                            )
                        )
                    } else {
                        aSpinnerEDT.setText(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time))
                    }
                    aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
                    aSaveValue.oldValue = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
                    val mCommonSaveValue = CommonSaveValue()
                    mCommonSaveValue.fieldName = aMobileFormField.FieldName
                    mCommonSaveValue.internalName = aFiledType.internalName
                    mCommonSaveValue.fieldType = aFiledSubType.internalName
                    mCommonSaveValue.value = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(
                        mDate.time
                    )
                    aTaskCommonVal.add(mCommonSaveValue)
                }
            }
        }
        // Attached after every branch, including ModifiedOn and CreatedOn, so all date fields get
        // the change listener with their subtype and save value.
        CalendereditTextChangeListener(
            aSpinnerEDT,
            aCalenderEditLAY,
            aFiledSubType,
            aSaveValue,
            aFiledType
        )

        // Runs only for fields flagged for the action builder. Concat handling needs at least one
        // ConcatAction rule triggered on FieldOnChange, matched ignoring case. A null rule list
        // skips it.
        if (aSaveValue.isActionBilder()) {
            var mFilterList: List<ActionBuilderSaveValue>? = null
            if (actionBilderSaveValue != null) {
                mFilterList = actionBilderSaveValue.filter {
                    it.triggerActionInternalName.equals("ConcatAction", true) &&
                            it.triggerOnTypeInternalName.equals("FieldOnChange", true)
                }
            }
            if (mFilterList != null && !mFilterList.isEmpty()) {
                mActionBuilder.getActionBuilderFunction(
                    mContext,
                    myDynamicLAY,
                    mFragmentList,
                    "2",
                    mFormID
                )
                editTextConcatActionChangeListener(aSpinnerEDT, aCalenderEditLAY, aFiledType)
            }
            // The focus listener is attached for every action-builder field, whether or not a
            // concat rule was found.
            CalenderFocusChangeListener(
                aSpinnerEDT,
                aCalenderEditLAY,
                aSaveValue,
                actionBilderSaveValue,
                aFiledType
            )
        }
        // The tag was set to a FormTag above, so the text normally gets copied. textValue receives
        // the displayed text, not the machine-format value held in the layout tag.
        if (aSpinnerEDT.tag != null) {
            aSaveValue.textValue = aSpinnerEDT.text.toString()
        }
    }


    /**
     * Handles a changed date value: for every non-concat rule triggered by FieldOnChange, when the
     * edit text is not empty, passes that rule to setDateAction with the task values and writes
     * aDate, formatted with aTag.mFieldFormat, into both the edit text and textValue. Unlike the
     * leave and focus handlers, it neither matches the rule's actionValue slots against the field
     * nor validates the text. A null rule list does nothing.
     */
    fun callDateChangeActionBuilder(
        aSaveValue: CommonSaveValue,
        aFiledType: Field,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aEditText: TextInputEditText,
        aEditTextInput: TextInputLayout,
        aTag: FormTag,
        aDate: Calendar,
        aTaskCommonVal: ArrayList<CommonSaveValue>
    ) {
        if (actionBilderSaveValue != null) {
            try {

                for (i in 0 until actionBilderSaveValue.size) {
                    val triggerOnTypeInternalName =
                        actionBilderSaveValue[i].triggerOnTypeInternalName

                    val triggerActionInternalName =
                        actionBilderSaveValue[i].triggerActionInternalName

                    if (!triggerActionInternalName.equals(
                            "ConcatAction",
                            ignoreCase = true
                        )
                    ) {
                        // isActionBilder is rechecked for every rule. The trigger name is compared
                        // case-sensitively, while the ConcatAction test ignores case.
                        if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnChange"
                        ) {

                            val fieldValue = aEditText.text.toString()

                            if (fieldValue.isNotEmpty()) {

                                // A fresh one-element list lets the action builder see only the
                                // rule currently being processed.
                                val list = java.util.ArrayList<ActionBuilderSaveValue>()

                                list.add(actionBilderSaveValue[i])

                                val isDateTimeActionBilder = mActionBuilder.setDateAction(

                                    "Date", aTaskCommonVal, list
                                )

                                if (isDateTimeActionBilder) {

                                    aEditText.setText(

                                        SimpleDateFormat(aTag.mFieldFormat).format(aDate.time)

                                    )

                                } else {

                                    aEditText.setText(

                                        SimpleDateFormat(aTag.mFieldFormat).format(aDate.time)

                                    )

                                }

                                // textValue is set from the same formatter as the displayed text,
                                // so the saved value matches what the user sees; with a pattern
                                // such as dd/MM/yyyy both get a two-digit day, a two-digit month
                                // and a four-digit year.
                                aSaveValue.textValue = SimpleDateFormat(aTag.mFieldFormat)
                                    .format(aDate.time)

                            }
                        }
                    }

                }
            } catch (e: Exception) {

                // Any exception ends the loop, so the rules after the failing one are not run for
                // this change.
                e.printStackTrace()

            }
        }
    }

    /**
     * Handles a date field losing focus. For each non-concat FieldOnLeave rule that names this
     * field in one of its four actionValue slots, a non-empty text must pass TKHelper.isDateValid
     * for the field's format before dateAndTimeActionBuilder runs; otherwise an alert is shown. A
     * matching rule that does not name the field runs without those checks. ConcatAction rules go
     * to the action builder instead.
     */
    fun callDateLeaveActionBuilder(
        aSaveValue: CommonSaveValue,
        aFiledType: Field,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aEditText: TextInputEditText,
        aEditTextInputLAY: TextInputLayout
    ) {
        try {

            if (aSaveValue.isActionBilder) {
                if (actionBilderSaveValue != null) {
                    for (i in 0 until actionBilderSaveValue.size) {
                        val triggerOnTypeInternalName =
                            actionBilderSaveValue[i].triggerOnTypeInternalName

                        val triggerActionInternalName =
                            actionBilderSaveValue[i].triggerActionInternalName

                        // The rule itself; its actionValue1 to actionValue4 slots hold the
                        // internal names the rule refers to.
                        val actionBuilderValueList =
                            actionBilderSaveValue[i]

                        if (!triggerActionInternalName.equals(
                                "ConcatAction",
                                ignoreCase = true
                            )
                        ) {

                            // A rule counts as tied to this field when any of its four action
                            // values equals the field's internal name, ignoring case.
                            if (actionBuilderValueList.actionValue1.equals(
                                    aFiledType.internalName, ignoreCase = true
                                ) ||
                                actionBuilderValueList.actionValue2.equals(
                                    aFiledType.internalName, ignoreCase = true
                                ) ||
                                actionBuilderValueList.actionValue3.equals(
                                    aFiledType.internalName, ignoreCase = true
                                ) ||
                                actionBuilderValueList.actionValue4.equals(
                                    aFiledType.internalName, ignoreCase = true
                                )
                            ) {
                                if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnLeave"
                                ) {

                                    val fieldValue = aEditText.text.toString()

                                    if (fieldValue.isNotEmpty()) {

                                        // The text is checked against the field's own fieldFormat,
                                        // so a value typed in another layout raises the "Invalid
                                        // Date" alert and no action runs.
                                        if (TKHelper().isDateValid(
                                                aEditText.text.toString(),
                                                aFiledType.fieldFormat.toString()
                                            )
                                        ) {

                                            val list = java.util.ArrayList<ActionBuilderSaveValue>()

                                            list.add(actionBilderSaveValue[i])

                                            dateAndTimeActionBuilder(
                                                aEditText,
                                                aEditTextInputLAY,
                                                aFiledType,
                                                list,
                                                aSaveValue,
                                                "FieldOnLeave"
                                            )

                                            // The one-element list is local and is emptied after
                                            // the builder call, once that rule has been handled.
                                            list.clear()

                                        } else {

                                            val helper = TKHelper()
                                            helper.showAlert(
                                                mContext!!,
                                                "Invalid Date " + aFiledType.fieldName
                                            )
                                        }

                                    }
                                }
                            } else {
                                // Rules that do not name this field in their action values run on
                                // every leave event, even when the text is empty or not a valid
                                // date.
                                if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnLeave"
                                ) {
                                    val list = java.util.ArrayList<ActionBuilderSaveValue>()

                                    list.add(actionBilderSaveValue[i])

                                    dateAndTimeActionBuilder(
                                        aEditText,
                                        aEditTextInputLAY,
                                        aFiledType,
                                        list,
                                        aSaveValue,
                                        "FieldOnLeave"
                                    )

                                    list.clear()
                                }
                            }
                        }

                        /*****************************
                         *
                         * If Concat Action enter here
                         *
                         */

                        else {

                            // For concat rules the builder is first set up with the context,
                            // layout, fragment list, "2" and the form ID. It is then asked which
                            // concat target belongs to this field and trigger; a null field ID is
                            // sent as an empty string.
                            mActionBuilder.getActionBuilderFunction(
                                mContext,
                                myDynamicLAY,
                                mFragmentList,
                                "2",
                                mFormID
                            )

                            val mMainFieldList = mActionBuilder.checkConcatActionBuilder(
                                aFiledType.fieldID ?: "",
                                "FieldOnLeave"
                            )

                            // The result is read as the field ID at index 0 and the value at index
                            // 1, and is only logged here.
                            if (mMainFieldList.size > 0) {

                                mLogger.e("FieldId", mMainFieldList[0])
                                mLogger.e("Value", mMainFieldList[1])
                            }
                        }
                    }
                }

            }

        } catch (e: Exception) {
            // Exceptions are printed and swallowed, so a failing rule leaves the later rules of
            // this leave event unprocessed.
            e.printStackTrace()

        }
    }

    /**
     * Same flow as the leave handler but keyed on FieldOnFocus. The isActionBilder and null-list
     * checks sit outside the try, so only errors inside the rule loop are caught.
     */
    private fun callDateEnterActionBuilder(
        aEditText: TextInputEditText,
        aEditTextInputLAY: TextInputLayout,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue,
        aField: Field
    ) {
        if (aSaveValue.isActionBilder) {
            if (actionBilderSaveValue != null) {
                try {
                    for (i in 0 until actionBilderSaveValue.size) {
                        val triggerOnTypeInternalName =
                            actionBilderSaveValue[i].triggerOnTypeInternalName

                        val triggerActionInternalName =
                            actionBilderSaveValue[i].triggerActionInternalName

                        val actionBuilderValueList =
                            actionBilderSaveValue[i]

                        if (!triggerActionInternalName.equals(
                                "ConcatAction",
                                ignoreCase = true
                            )
                        ) {

                            // The field is matched by internal name against all four action value
                            // slots, ignoring case, as in the leave handler.
                            if (actionBuilderValueList.actionValue1.equals(
                                    aField.internalName, ignoreCase = true
                                ) ||
                                actionBuilderValueList.actionValue2.equals(
                                    aField.internalName, ignoreCase = true
                                ) ||
                                actionBuilderValueList.actionValue3.equals(
                                    aField.internalName, ignoreCase = true
                                ) ||
                                actionBuilderValueList.actionValue4.equals(
                                    aField.internalName, ignoreCase = true
                                )
                            ) {
                                if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnFocus"
                                ) {

                                    val fieldValue = aEditText.text.toString()

                                    if (fieldValue.isNotEmpty()) {

                                        // Date validity is judged by the field's fieldFormat; the
                                        // alert names the field by its display name.
                                        if (TKHelper().isDateValid(
                                                aEditText.text.toString(),
                                                aField.fieldFormat.toString()
                                            )
                                        ) {

                                            val list = java.util.ArrayList<ActionBuilderSaveValue>()

                                            list.add(actionBilderSaveValue[i])

                                            dateAndTimeActionBuilder(
                                                aEditText,
                                                aEditTextInputLAY,
                                                aField,
                                                list,
                                                aSaveValue,
                                                "FieldOnFocus"
                                            )

                                            list.clear()

                                        } else {

                                            val helper = TKHelper()
                                            helper.showAlert(
                                                mContext!!,
                                                "Invalid Date " + aField.fieldName
                                            )
                                        }
                                    }

                                }
                            } else {

                                // Rules not tied to this field run on focus without any emptiness
                                // or date check.
                                if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnFocus"
                                ) {

                                    val list = java.util.ArrayList<ActionBuilderSaveValue>()

                                    list.add(actionBilderSaveValue[i])

                                    dateAndTimeActionBuilder(
                                        aEditText,
                                        aEditTextInputLAY,
                                        aField,
                                        list,
                                        aSaveValue,
                                        "FieldOnFocus"
                                    )

                                    list.clear()
                                }
                            }
                        } else {

                            // Concat rules prepare the builder with the same arguments as on
                            // leave, then query it with the FieldOnFocus trigger.
                            mActionBuilder.getActionBuilderFunction(
                                mContext,
                                myDynamicLAY,
                                mFragmentList,
                                "2",
                                mFormID
                            )

                            val mMainFieldList = mActionBuilder.checkConcatActionBuilder(
                                aField.fieldID ?: "",
                                "FieldOnFocus"
                            )

                            // Index 0 is logged as the field ID and index 1 as the value; nothing
                            // else is done with the result.
                            if (mMainFieldList.size > 0) {

                                mLogger.e("FieldId", mMainFieldList[0])
                                mLogger.e("Value", mMainFieldList[1])
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Printed and swallowed; remaining focus rules are skipped after a failure.
                    e.printStackTrace()

                }
            }
        }
    }

    /**
     * Shows the saved choice of a list-type field. The field's list ID decides, through the first
     * List row, whether it is single or multi select. Single select shows one ListValue name and
     * keeps the raw ID as the layout tag. Multi select splits the stored IDs on commas, shows
     * their names joined by commas and keeps a ListValue list as the tag.
     */
    private fun setFixedListSelectedValue(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aTag: FormTag,
        aBusinessValues: HashMap<String, String>,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aMobileFormField: MobileFormField,
        aSaveValue: CommonSaveValue
    ) {
        // setColumnValue takes the field's raw stored value from the business values by subtype,
        // and that value is looked up as a ListValue ID to get its display name.
        val fieldListName: String = mDBHelper.getFieldListName(
            "ListValue", mFilterFunction.setColumnValue(
                aBusinessValues, aFiledType, aFiledSubType.internalName.toString()
            )
        )

        // The form field's ID is force-unwrapped and used to find its list ID in the FieldList
        // table.
        val fieldList = mDBHelper.getFieldListID(
            "FieldList", aMobileFormField.FieldID!!
        )

        // With no list ID, no text or save values are set; only the tag assignment at the end
        // runs.
        if (fieldList.isNotEmpty()) {

            // Only the first row returned for the list decides the mode; "0" means single select,
            // and any other value leads to the multi-select branch.
            if ((mDBHelper.getListData("List", fieldList)[0] as ListModel).isMultiselect == "0") {
                aTag.multiSelect = "0"
                // For single select the layout tag is the raw value string, while the multi-select
                // branch stores a ListValue list, so readers of the tag must handle both types.
                aSpinnerLAY.tag = mFilterFunction.setColumnValue(
                    aBusinessValues, aFiledType, aFiledSubType.internalName.toString()
                )

                /***
                 *
                 * Embedded Task Screen value
                 *
                 */
                if (aFiledType.internalName.equals("Status", ignoreCase = true) && isTask) {
                    // The entry carries the field name, internal name, subtype as type and raw ID
                    // as value; every call appends, so loading the same field twice adds two
                    // entries.
                    val mCommonSaveValue = CommonSaveValue()
                    mCommonSaveValue.fieldName = aMobileFormField.FieldName
                    mCommonSaveValue.internalName = aFiledType.internalName
                    mCommonSaveValue.fieldType = aFiledSubType.internalName
                    mCommonSaveValue.value = mFilterFunction.setColumnValue(
                        aBusinessValues, aFiledType, aFiledSubType.internalName.toString()
                    )

                    aTaskCommonVal.add(mCommonSaveValue)
                }

                // A name with a line break gets a multi-line, sentence-capitalised input;
                // otherwise a single-line input with word capitalisation is used.
                if (fieldListName.contains("\n")) {
                    aSpinnerEDT.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                } else {
                    aSpinnerEDT.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                }
                aSpinnerEDT.setText(fieldListName)

                // oldValue and textValue both start as the displayed name, so they are equal right
                // after loading.
                aSaveValue.oldValue = (aSpinnerEDT.text.toString())
                aSaveValue.textValue = (aSpinnerEDT.text.toString())

            } else if (!aBusinessValues.isEmpty()) {
                aTag.multiSelect = "1"

                // For example, a stored value "12,15" splits into "12" and "15". Each becomes a
                // ListValue with that ID, and its name plus a comma is appended, giving
                // "NameA,NameB,".
                val selectedIDs = mFilterFunction.setColumnValue(
                    aBusinessValues, aFiledType, aFiledSubType.internalName.toString()
                ).split(",")

                val stringSelectedName = StringBuilder()

                val listDataValue = ArrayList<ListValue>()

                for (i in 0 until selectedIDs.size) {

                    val listValue = ListValue()

                    listValue.listValueID = selectedIDs[i]
                    listDataValue.add(listValue)

                    stringSelectedName.append(mDBHelper.getFieldListName("ListValue", selectedIDs[i]))
                    stringSelectedName.append(",")
                }

                // The check runs on the joined names, so one multi-line name makes the whole field
                // multi-line.
                if (stringSelectedName.contains("\n")) {
                    aSpinnerEDT.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                } else {
                    aSpinnerEDT.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                }

                aSpinnerLAY.tag = listDataValue

                // The joined string always ends with a comma at this point and is passed through
                // removeLastChar before display.
                aSpinnerEDT.setText(mFilterFunction.removeLastChar(stringSelectedName.toString()))

                aSaveValue.oldValue = (aSpinnerEDT.text.toString())
                aSaveValue.textValue = (aSpinnerEDT.text.toString())
            }
        }



        // The tag is set on every path, including when no list was found, so later handlers can
        // read the field format and multiSelect flag from the edit text.
        aSpinnerEDT.tag = aTag
    }

    /**
     * The first FiledLookUp entry's module ID picks the table the stored value is looked up in, so
     * aModuleID must not be empty. Users are looked up by user name in the User table; every other
     * module goes through getBusinessName on the module's internal name.
     */
    private fun setlookupLiteSelectedValue(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aTag: FormTag,
        aBusinessValues: HashMap<String, String>,
        aModuleID: ArrayList<FiledLookUp>,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSaveValue: CommonSaveValue
    ) {
        var aModuleInternalName = mDBHelper.getModuleInternalName(
            "Module",
            "${aModuleID[0].moduleID}"
        )
        if (aModuleInternalName == "User") {
            if (aModuleID[0].isMultiselect == "0") {
                aTag.multiSelect = "0"
                // setColumnValue is called again with the same arguments for the layout tag below,
                // so the tagged ID matches the name shown.
                var serValName = mDBHelper.getAssiginedUserNAme(
                    "User",
                    mFilterFunction.setColumnValue(
                        aBusinessValues,
                        aFiledType,
                        "${aFiledSubType.internalName}"
                    )
                )
                aSpinnerLAY.tag =
                    mFilterFunction.setColumnValue(
                        aBusinessValues,
                        aFiledType,
                        "${aFiledSubType.internalName}"
                    )
                aSpinnerEDT.setText(serValName)
                aSaveValue.oldValue = "${aSpinnerEDT.text}"
                aSaveValue.textValue = "${aSpinnerEDT.text}"

            } else if(!aBusinessValues.isNullOrEmpty()) {
                aTag.multiSelect = "1"
                setMultiSelectedValue(
                    mFilterFunction.setColumnValue(
                        aBusinessValues,
                        aFiledType,
                        "${aFiledSubType.internalName}"
                    )
                        .split(","),
                    aSpinnerLAY,
                    aSpinnerEDT,
                    "User",
                    aSaveValue
                )
            }
        } else {
            if (aModuleID[0].isMultiselect == "0") {
                aTag.multiSelect = "0"
                // Without a module internal name there is no table to query, so the single-select
                // field stays blank and its save values are unchanged.
                if (!aModuleInternalName.isNullOrEmpty()) {
                    var serValName = mDBHelper.getBusinessName(
                        aModuleInternalName,
                        mFilterFunction.setColumnValue(
                            aBusinessValues,
                            aFiledType,
                            "${aFiledSubType.internalName}"
                        )
                    )
                    aSpinnerLAY.tag =
                        mFilterFunction.setColumnValue(
                            aBusinessValues,
                            aFiledType,
                            "${aFiledSubType.internalName}"
                        )
                    aSpinnerEDT.setText(serValName)
                    aSaveValue.oldValue = "${aSpinnerEDT.text}"
                    aSaveValue.textValue = "${aSpinnerEDT.text}"
                }

            } else if(!aBusinessValues.isNullOrEmpty()) {
                aTag.multiSelect = "1"
                // For example, a stored "12,40" is split into ["12","40"], and each ID is resolved
                // in the module's own table.
                setMultiSelectedValue(
                    mFilterFunction.setColumnValue(
                        aBusinessValues,
                        aFiledType,
                        "${aFiledSubType.internalName}"
                    )
                        .split(","),
                    aSpinnerLAY,
                    aSpinnerEDT,
                    aModuleInternalName,
                    aSaveValue
                )
            }
        }
        // Runs on every path, including the skipped ones, so the FormTag can always be read back
        // from the edit text.
        aSpinnerEDT.tag = aTag
    }

    /**
     * taskModuleId says which task column this field holds. For "ModuleID" the stored value is a
     * module ID, shown as that module's internal name. For "RecordID" the stored value is a record
     * ID, resolved within the module recorded earlier in aTaskCommonVal.
     */
    private fun setlookupLiteSelectedValueTask(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aTag: FormTag,
        aBusinessValues: HashMap<String, String>,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        taskModuleId: String,
        aSaveValue: CommonSaveValue
    ) {
        if (taskModuleId == "ModuleID") {
            var aModID =
                mFilterFunction.setColumnValue(
                    aBusinessValues,
                    aFiledType,
                    "${aFiledSubType.internalName}"
                )

            var aInternalName: com.pelronix.reilcrm.pojo.Module = mDBHelper.getViewModule(
                "Module",
                aModID
            )
            aSpinnerEDT.setText(aInternalName.internalName)

            // Stores the shown module name under this field's internal name, so the later RecordID
            // fill can find it by a case-insensitive match on "ModuleID".
            var commonVal = CommonSaveValue()
            commonVal.fieldName = aFiledType.fieldName
            commonVal.internalName = aFiledType.internalName
            commonVal.fieldType = aFiledSubType.internalName
            commonVal.value = aInternalName.internalName
            aTaskCommonVal.add(commonVal)

            aSpinnerLAY.tag = aModID
            aSaveValue.oldValue = "${aSpinnerEDT.text}"
            aSaveValue.textValue = "${aSpinnerEDT.text}"
            // Only this branch puts the FormTag on the edit text.
            aSpinnerEDT.tag = aTag
        } else if (taskModuleId == "RecordID") {
            try {
                // The module chosen in the ModuleID field decides where the record is looked up
                var aModName = ""
                // If several ModuleID entries exist, each overwrites the previous one, so the last
                // one added wins. If there are none, aModName stays empty.
                aTaskCommonVal.forEach {
                    if (it.internalName.equals("ModuleID", true)) {
                        aModName = "${it.value}".trim()
                    }
                }
                var aRecId =
                    mFilterFunction.setColumnValue(
                        aBusinessValues,
                        aFiledType,
                        "${aFiledSubType.internalName}"
                    )

                var aRecordName: ArrayList<ListValue> = mDBHelper.getTaskRecordValue(
                    aModName,
                    aRecId
                )
                if (!aRecordName.isNullOrEmpty()) {
                    // Each row overwrites the text, so the last row's textField is what stays
                    // visible, while the saved value below takes the first row.
                    for (i in aRecordName.indices) {
                        aSpinnerEDT.setText(aRecordName[i].textField)
                    }
                }

                var commonVal = CommonSaveValue()
                commonVal.fieldName = aFiledType.fieldName
                commonVal.internalName = aFiledType.internalName
                commonVal.fieldType = aFiledSubType.internalName
                // When the lookup returns no rows, this index throws. The catch below prints the
                // trace, and the layout tag and save values keep their earlier contents.
                commonVal.value = aRecordName[0].textField
                aTaskCommonVal.add(commonVal)


                aSpinnerLAY.tag = aRecId
                aSaveValue.oldValue = "${aSpinnerEDT.text}"
                aSaveValue.textValue = "${aSpinnerEDT.text}"
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    /**
     * Builds one ListValue per ID, with only listValueID set, for the layout tag, and a
     * comma-joined list of the resolved names for the edit text.
     */
    private fun setMultiSelectedValue(
        aTestList: List<String>,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aTableName: String,
        aSaveValue: CommonSaveValue
    ) {
        var listValue = ArrayList<ListValue>()

        val tvString = StringBuilder()
        val customingList = aTestList.size
        for (v in 0 until customingList) {
            val com = ListValue()
            com.listValueID = "${aTestList[v]}"
            listValue.add(com)
            // This table-name check ignores case, unlike the exact "User" comparison in
            // setlookupLiteSelectedValue.
            var aValue = if (aTableName.equals("User", true)) {
                mDBHelper.getAssiginedUserNAme("User", "${aTestList[v]}")
            } else {
                mDBHelper.getBusinessName(aTableName, "${aTestList[v]}")
            }
            // A comma follows every name. For example, IDs ["3","8"] resolving to "Alpha" and
            // "Beta" build "Alpha,Beta,", which then passes through removeLastChar before it is
            // shown.
            tvString.append("$aValue,")
        }
        aSpinnerLAY.tag = listValue
        aSpinnerEDT.setText(mFilterFunction.removeLastChar(tvString.toString()))
        aSaveValue.oldValue = "${aSpinnerEDT.text}"
        aSaveValue.textValue = "${aSpinnerEDT.text}"
    }


    private fun fixedListCreation(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aMobileFormField: MobileFormField,
        aTag: FormTag,
        aFiledType: Field,
        aSaveValue: CommonSaveValue,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?
    ) {
        // fieldID must be non-null here, because !! throws otherwise. The resulting list ID keys
        // both queries that follow.
        var aListID = mDBHelper.getFieldListID(
            "FieldList",
            aMobileFormField.FieldID!!
        )
        val aListData = mDBHelper.getListData(
            "List",
            aListID
        )
        // List values are fetched whether or not a list definition row exists, so the fallback
        // branch still has values to offer.
        val aListValue = mDBHelper.getListValue(
            "ListValue",
            aListID
        )
        if (!aListData.isNullOrEmpty()) {
            // In both branches the enter hook runs before the dialog setup, and the change hook
            // runs after it at the end.
            fixedListEnterActionBuilder(aSpinnerEDT,aSpinnerLAY,aFiledType,aSaveValue,actionBilderSaveValue)
            // Only "0" selects the single-choice dialog; any other value selects the multi-choice
            // one.
            if (aListData[0].isMultiselect == "0") {
                aTag.multiSelect = "0"
                customSingleDialog(
                    aSpinnerEDT,
                    aSpinnerLAY,
                    aListValue,
                    aMobileFormField.FieldName ?: "",
                    aFiledType,
                    aSaveValue
                )
            } else {
                aTag.multiSelect = "1"
                customMultiDialog(
                    aSpinnerEDT,
                    aSpinnerLAY,
                    aListValue,
                    aMobileFormField.FieldName ?: "",
                    aSaveValue,
                    aFiledType
                )
            }
        } else {
            // When no list definition row is found, the field is treated as single-select.
            fixedListEnterActionBuilder(aSpinnerEDT,aSpinnerLAY,aFiledType,aSaveValue,actionBilderSaveValue)
            aTag.multiSelect = "0"
            customSingleDialog(
                aSpinnerEDT,
                aSpinnerLAY,
                aListValue,
                aMobileFormField.FieldName ?: "",
                aFiledType,
                aSaveValue
            )
        }
        fixedListChangeActionBuilder(aSpinnerEDT,aSpinnerLAY,aFiledType,aSaveValue,actionBilderSaveValue)
        aSpinnerEDT.tag = aTag
    }

    /**
     * Wires concat handling for on-change triggers, but only when the field is action-builder
     * enabled and at least one ConcatAction entry with trigger FieldOnChange exists. A null list
     * makes the filter yield null, which isNullOrEmpty treats as nothing to do.
     */
    private fun fixedListChangeActionBuilder(aSpinnerEDT: TextInputEditText,aSpinnerLAY: TextInputLayout,aFiledType: Field,aSaveValue: CommonSaveValue,
                                             actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?)
    {
        try {
            if(aSaveValue.isActionBilder)
            {
                var aConcatVal:List<ActionBuilderSaveValue>? = actionBilderSaveValue?.filter {
                    it.triggerActionInternalName.equals("ConcatAction",true) &&
                            it.triggerOnTypeInternalName.equals("FieldOnChange",true)
                }
                if(!aConcatVal.isNullOrEmpty())
                {
                    // The form's action builder is loaded before the change listener is attached
                    // to the field.
                    mActionBuilder.getActionBuilderFunction(mContext,myDynamicLAY, mFragmentList,"2",mFormID)
                    editTextConcatActionChangeListener(aSpinnerEDT,aSpinnerLAY,aFiledType)
                }

            }
        }catch (e:Exception)
        {
            // Any exception is printed, and the field is left without the concat listener.
            e.printStackTrace()
        }
    }

    /**
     * Counterpart for entering the field: it matches ConcatAction entries triggered by either
     * focus or leave.
     */
    private fun fixedListEnterActionBuilder(aSpinnerEDT: TextInputEditText,aSpinnerLAY: TextInputLayout,aFiledType: Field,aSaveValue: CommonSaveValue,
                                        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?)
    {
        try {
            if(aSaveValue.isActionBilder)
            {
                var aConcatVal:List<ActionBuilderSaveValue>? = actionBilderSaveValue?.filter {
                    it.triggerActionInternalName.equals("ConcatAction",true) &&
                            (it.triggerOnTypeInternalName.equals("FieldOnFocus",true) ||
                                    it.triggerOnTypeInternalName.equals("FieldOnLeave",true))
                }
                if(!aConcatVal.isNullOrEmpty())
                {
                    mActionBuilder.getActionBuilderFunction(mContext,myDynamicLAY, mFragmentList,"2",mFormID)
                    // The builder is queried with "FieldOnFocus" even when only a FieldOnLeave
                    // entry passed the filter above.
                    var aActiveVal =
                        mActionBuilder.checkConcatActionBuilder(aFiledType.fieldID ?: "","FieldOnFocus")
                    // Elements 0 and 1 are logged as field ID and value, and are used for nothing
                    // else here.
                    if(aActiveVal.size>0)
                    {
                        mLogger.e("FieldId",aActiveVal[0])
                        mLogger.e("Value",aActiveVal[1])
                    }
                }
            }
        }catch (e:Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * Sets up a lookup field. Only the first FieldLookup row counts. If there is none, no dialog
     * is wired, but the tag is still attached at the end.
     */
    private fun lookupLiteCreation(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aMobileFormField: MobileFormField,
        aTag: FormTag,
        aFiledType: Field,
        aSaveValue: CommonSaveValue
    ) {
        var listData: java.util.ArrayList<ListValue> = java.util.ArrayList<ListValue>()
        // fieldID must be non-null, or the !! throws NullPointerException.
        val filedLookUpIDList =
            mDBHelper.getFiledLookupIDList("FieldLookup", aMobileFormField.FieldID!!)
        if (filedLookUpIDList.size > 0) {
            val lookUpInternalName = mDBHelper.getModuleInternalName(
                "Module",
                filedLookUpIDList[0].moduleID.toString()
            )
            // User-module lookups list assigned users. Any other module gets its list from the
            // filter function.
            if (lookUpInternalName == "User") {
                // isSecurity stays true unless a non-null, non-empty security role exists, so the
                // full assigned list is the fallback. For example, a null or empty securityRoleID
                // leads to mDBHelper.assignedList.
                var isSecurity: Boolean = true
                if (filedLookUpIDList[0].securityRoleID != null) {
                    if (!filedLookUpIDList[0].securityRoleID.equals("")) {
                        // The role and user ID strings both pass through INConditionConverts
                        // before the security query runs. A null userID is passed as an empty
                        // string.
                        val securityRole: String =
                            TKHelper().INConditionConverts(filedLookUpIDList[0].securityRoleID ?: "")
                        val userList: String =
                            TKHelper().INConditionConverts(filedLookUpIDList[0].userID ?: "")
                        listData.addAll(mDBHelper.getAssignedListSecurity(securityRole, userList))
                        isSecurity = false
                    }
                }
                if (isSecurity) {
                    listData = mDBHelper.assignedList
                }
                // Only the exact string "0" gives the single-choice dialog. Any other value,
                // including "1" or null, opens the multi-choice dialog.
                if (filedLookUpIDList[0].isMultiselect == "0") {
                    // The mode is recorded on the tag that is attached to the edit text at the end
                    // of this method.
                    aTag.multiSelect = "0"
                    customSingleDialog(
                        aSpinnerEDT,
                        aSpinnerLAY,
                        listData, aMobileFormField.FieldName ?: "", aFiledType, aSaveValue
                    )
                } else {
                    aTag.multiSelect = "1"
                    customMultiDialog(
                        aSpinnerEDT, aSpinnerLAY, listData, aMobileFormField.FieldName ?: "",
                        aSaveValue, aFiledType
                    )
                }
            } else {
                // Runs with mode "2" on the dynamic layout and fragment list before the same
                // filter function is asked for the lookup list.
                mFilterFunction.getFilterFunction(myDynamicLAY, mFragmentList, "2")

                val filterList: ArrayList<ListValue> = mFilterFunction.getFilterLookupList(
                    filedLookUpIDList, lookUpInternalName
                )
                if (filedLookUpIDList[0].isMultiselect == "0") {
                    aTag.multiSelect = "0"
                    customSingleDialog(
                        aSpinnerEDT,
                        aSpinnerLAY,
                        filterList, aMobileFormField.FieldName ?: "", aFiledType, aSaveValue
                    )
                } else {
                    aTag.multiSelect = "1"
                    customMultiDialog(
                        aSpinnerEDT,
                        aSpinnerLAY, filterList, aMobileFormField.FieldName ?: "", aSaveValue, aFiledType
                    )
                }
            }
        }
        // The tag is assigned after the dialog setup, so it carries the multiSelect value chosen
        // above. It is assigned even when no lookup row was found.
        aSpinnerEDT.tag = aTag
    }


    /**
     * Time-only field. The stored value is read with the "HH:mm" pattern and shown in the field's
     * own format.
     */
    private fun timeOnlyCreation(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aCalenderIcon: ImageView,
        aBusinessValues: java.util.HashMap<String, String>,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aSaveValue: CommonSaveValue
    ) {
        // Falls back to "HH:mm" when fieldFormat is null or blank. With the fallback, the stored
        // and display patterns are the same.
        val mInputFormat: String = aFiledType.fieldFormat.let {
            if (it.isNullOrBlank()) {
                "HH:mm"
            } else {
                aFiledType.fieldFormat
            }
        }
        // The raw value is looked up in the business values by the field and its subtype's
        // internal name.
        val fieldTypeVal = mFilterFunction.setColumnValue(
            aBusinessValues, aFiledType, aFiledSubType.internalName.toString()
        )
        // The unconverted value goes on the layout tag and into oldValue. Only the edit text holds
        // the converted display form.
        aSpinnerLAY.tag = fieldTypeVal
        aSaveValue.oldValue = fieldTypeVal
        aSpinnerEDT.setText(
            TKHelper().convertDateTime(
                fieldTypeVal,
                "HH:mm",
                mInputFormat
            )
        )
        // Each tap runs the action-builder hook first, then opens the time picker with the same
        // fallback format.
        aCalenderIcon.setOnClickListener(
            View.OnClickListener {
                callDateEnterActionBuilder(aSpinnerEDT, aSpinnerLAY,
                    actionBilderSaveValue,aSaveValue,aFiledType)
                timePickerDialog(
                    aSpinnerEDT, aSpinnerLAY, aFiledType.fieldFormat.let {
                        if (it.isNullOrBlank()) {
                            "HH:mm"
                        } else {
                            aFiledType.fieldFormat
                        }
                    },
                    actionBilderSaveValue,aSaveValue,aFiledType
                )
            }

        )

    }


    /**
     * Date-only field. The stored value is read with the "yyyy-MM-dd" pattern.
     */
    private fun dateOnlyCreation(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aCalenderIcon: ImageView,
        aBusinessValues: HashMap<String, String>,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aSaveValue: CommonSaveValue
    ) {
        // Falls back to "dd/MM/yyyy" when no format is set. The result is computed once and reused
        // both for the initial text and for the picker.
        val mInputFormat: String = aFiledType.fieldFormat.let {
            if (it.isNullOrBlank()) {
                "dd/MM/yyyy"
            } else {
                aFiledType.fieldFormat
            }
        }
        val fieldTypeVal = mFilterFunction.setColumnValue(
            aBusinessValues, aFiledType, aFiledSubType.internalName.toString()
        )
        aSpinnerLAY.tag = fieldTypeVal
        aSaveValue.oldValue = fieldTypeVal

        aSpinnerEDT.setText(
            TKHelper().convertDateTime(
                fieldTypeVal,
                "yyyy-MM-dd",
                mInputFormat
            )
        )
        // Each tap runs the action-builder hook, then opens the date picker with the format
        // computed at creation time.
        aCalenderIcon.setOnClickListener(
            View.OnClickListener {
                aEvent -> callDateEnterActionBuilder(aSpinnerEDT, aSpinnerLAY,
                actionBilderSaveValue,aSaveValue,aFiledType)
                datePickerDialog(
                    aSpinnerEDT, aSpinnerLAY,
                    mInputFormat,
                    actionBilderSaveValue,aSaveValue,aFiledType
                )
            }
        )


    }
    /**
     * Date-time field. The stored value is read with millisecond precision and the picker is
     * chosen by the field's internal name and isTask.
     */
    private fun dateTimeCreation(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aCalenderIcon: ImageView,
        aBusinessValues: HashMap<String, String>,
        aMobileFormField: MobileFormField,
        actionBilderSaveValue:ArrayList<ActionBuilderSaveValue> ,
        aSaveValue: CommonSaveValue
    ) {
        // Falls back to "dd/MM/yyyy HH:mm" when fieldFormat is null or blank.
        val mInputFormat: String = aFiledType.fieldFormat.let {
            if (it.isNullOrBlank()) {
                "dd/MM/yyyy HH:mm"
            } else {
                aFiledType.fieldFormat
            }
        }
        val fieldTypeVal = mFilterFunction.setColumnValue(
            aBusinessValues, aFiledType, aFiledSubType.internalName.toString()
        )
        aSpinnerLAY.tag = fieldTypeVal
        aSaveValue.oldValue = fieldTypeVal
        // Converts from the stored "yyyy-MM-dd HH:mm:ss.SSS" pattern to the display format.
        aSpinnerEDT.setText(
            TKHelper().convertDateTime(
                fieldTypeVal,
                "yyyy-MM-dd HH:mm:ss.SSS",
                mInputFormat
            )
        )

        // The action-builder hook always runs first. Task fields then get
        // taskDateTimePickerDialog, which receives no action-builder list or save value. Every
        // other field gets the generic picker, which does receive them.
        aCalenderIcon.setOnClickListener(
            View.OnClickListener {
                callDateEnterActionBuilder(aSpinnerEDT, aSpinnerLAY,
                    actionBilderSaveValue,aSaveValue,aFiledType)
                // Names are compared case-insensitively. For example, "startdate" with isTask true
                // passes the key "StartDate", and "StartOn" passes "StartOn".
                if ((aFiledType.internalName.equals("StartDate", true) ||
                            aFiledType.internalName.equals("StartOn", true)) && isTask) {
                    taskDateTimePickerDialog(
                        aSpinnerEDT, aSpinnerLAY,
                        aFiledType.fieldFormat.let {
                            if (it.isNullOrBlank()) {
                                "dd/MM/yyyy HH:mm"
                            } else {
                                aFiledType.fieldFormat
                            }
                        },if(aFiledType.internalName.equals("StartDate", true))"StartDate"
                        else "StartOn","")
                } else if ((aFiledType.internalName.equals("DueDate", true) ||
                            aFiledType.internalName.equals("DueOn", true)) && isTask) {
                    // For "DueDate" or "DueOn", the third string argument names the due field
                    // being picked.
                    taskDateTimePickerDialog(
                        aSpinnerEDT, aSpinnerLAY,
                        aFiledType.fieldFormat.let {
                            if (it.isNullOrBlank()) {
                                "dd/MM/yyyy HH:mm"
                            } else {
                                aFiledType.fieldFormat
                            }
                        },if(aFiledType.internalName.equals("DueDate", true))"DueDate"
                    else "DueOn"
                        ,if(aFiledType.internalName.equals("StartDate", true))"StartDate"
                        else "StartOn"
                    )
                }else  if ((aFiledType.internalName.equals("DateCompleted", true) ||
                        aFiledType.internalName.equals("CompletedOn", true)) && isTask) {
                    // "DateCompleted" or "CompletedOn" with isTask true also goes to the task
                    // picker, keyed by the matching name.
                    taskDateTimePickerDialog(
                        aSpinnerEDT, aSpinnerLAY,
                        aFiledType.fieldFormat.let {
                            if (it.isNullOrBlank()) {
                                "dd/MM/yyyy HH:mm"
                            } else {
                                aFiledType.fieldFormat
                            }
                        },if(aFiledType.internalName.equals("DateCompleted", true))"DateCompleted"
                        else "CompletedOn",if(aFiledType.internalName.equals("StartDate", true))"StartDate"
                        else "StartOn")
                }else {
                    // Any other name, or any date-time field when isTask is false, uses the
                    // generic picker with the format computed at creation.
                    dateTimePickerDialog(
                        aSpinnerEDT, aSpinnerLAY,
                        mInputFormat, actionBilderSaveValue,aSaveValue,aFiledType
                    )
                }
            })


    }

    /**
     * Two-option dropdown. A stored "1" or "0" is shown as one of the two option labels, and the
     * edit text opens a choice dialog instead of accepting typing.
     */
    private fun twoOptionDropDown(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        defaultValue: String,
        aBusinessValues: HashMap<String, String>,
        aSaveValue: CommonSaveValue
    ) {
        aSpinnerLAY.visibility = View.VISIBLE
        // With no focus, no soft keyboard and no cursor, the value can only change through the
        // dialog opened on click.
        aSpinnerEDT.setFocusable(false)
        aSpinnerEDT.setShowSoftInputOnFocus(false)
        aSpinnerEDT.setCursorVisible(false)
        aSpinnerLAY.hint = aMobileFormField.FieldName
        // The FormTag copies the field's metadata onto the edit text: name, internal name,
        // subtype, format, length and decimal places.
        val mTag = FormTag()
        mTag.fieldName = aMobileFormField.FieldName
        mTag.internalName = aFiledType.internalName
        mTag.mFieldType = aFiledSubType.internalName
        mTag.commaSeparate = aFiledType.isCommaSeperated
        mTag.mFieldFormat = aFiledType.fieldFormat
        mTag.fieldID = aFiledType.fieldID
        mTag.fieldLength = aFiledType.fieldLength
        mTag.decimalPlace = aFiledType.decimalPlace
        aSpinnerEDT.tag = mTag

        //Field Attributes applied
        if (aMobileFormField.IsRequired == "1") {
            markRequiredInRed(aSpinnerLAY)
        } else if (aMobileFormField.IsRequired == "0") {
            markNotRequired(aSpinnerLAY)
        }

        // For the current user type that equals this fixed identifier, only isReadOnly decides.
        // Values other than "1" or "0" leave the enabled state unchanged.
        if (TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002", true)) {
            if (aMobileFormField.IsReadOnly == "1") {
                aSpinnerEDT.isEnabled = false
            } else if (aMobileFormField.IsReadOnly == "0") {
                aSpinnerEDT.isEnabled = true
            }
        } else {
            // For other user types, isEditable gates the field. "0" or any unknown value disables
            // it, and "1" defers to isReadOnly.
            when (aMobileFormField.IsEditable) {
                "0" -> {
                    aSpinnerEDT.isEnabled = false
                }

                "1" -> {
                    if (aMobileFormField.IsReadOnly == "1") {
                        aSpinnerEDT.isEnabled = false
                    } else if (aMobileFormField.IsReadOnly == "0") {
                        aSpinnerEDT.isEnabled = true
                    }
                }

                else -> {
                    aSpinnerEDT.isEnabled = false
                }
            }
        }

        // These checks can only disable the field further. They never re-enable one that was
        // disabled above.
        if (isReadOnlyAllField) {
            if (aMobileFormField.IsReadOnly == "1") {
                aSpinnerEDT.isEnabled = false
            }
        } else if (isReadOnlySelectedField) {
            if (aMobileFormField.IsReadOnly == "1") {
                aSpinnerEDT.isEnabled = false
            }
        }

        // When the flag is set and the field is marked hidden, both the edit text and its layout
        // are removed from the layout with GONE.
        if (isHiddenAllField) {
            if (aMobileFormField.IsHiddenField == "1") {
                aSpinnerEDT.visibility = View.GONE
                aSpinnerLAY.visibility = View.GONE
            }
        } else if (isHiddenOnlySelectedField) {
            if (aMobileFormField.IsHiddenField == "1") {
                aSpinnerEDT.visibility = View.GONE
                aSpinnerLAY.visibility = View.GONE
            }
        }
        // The two option labels come from the FieldOption row. fieldID must be non-null, or the !!
        // throws NullPointerException.
        val mFieldOptions: FieldOption = mDBHelper.getFieldOptions("FieldOption",aMobileFormField.FieldID!!)
        // A value of "1" selects value1 and "0" selects value2. Any other value, such as an empty
        // string, checks neither entry and leaves the text unset.
        val booleanValue = mFilterFunction.setColumnValue(
            aBusinessValues, aFiledType, aFiledSubType.internalName.toString()
        )
        aSpinnerLAY.setTag(
            mFilterFunction.setColumnValue(
                aBusinessValues,
                aFiledType, aFiledSubType.internalName.toString()
            )
        )
        val list: ArrayList<DropDownList> = ArrayList<DropDownList>()
        // Builds exactly two entries, value1 first. For example, booleanValue "0" gives value1
        // unchecked and value2 checked, sets the text and textValue to value2, and sets oldValue
        // to "0".
        for (i in 0..1) {
            val mDropdown: DropDownList = DropDownList()
            if (i == 0) {
                mDropdown.mValue = mFieldOptions.value1
                mDropdown.isChecked = booleanValue == "1"
            } else if (i == 1) {
                mDropdown.mValue = mFieldOptions.value2
                mDropdown.isChecked = booleanValue == "0"
            }
            if (booleanValue == "1") {
                aSpinnerEDT.setText(mFieldOptions.value1)
                aSaveValue.textValue = mFieldOptions.value1
            } else if (booleanValue == "0") {
                aSpinnerEDT.setText(mFieldOptions.value2)
                aSaveValue.textValue = mFieldOptions.value2
            }
            aSaveValue.oldValue = booleanValue
            list.add(mDropdown)
        }
        // The listener captures this list, so the same two entry objects are passed to the dialog
        // each time the field is tapped.
        aSpinnerEDT.setOnClickListener(
            View.OnClickListener { aEvent ->
                customDropDownDialog(
                    aSpinnerEDT,
                    aSpinnerLAY,
                    list, aMobileFormField.FieldName ?: "", aSaveValue
                )
            })

    }

    /**
     *
     * @param aSwitchCompatLayout
     * @param aSwitchCompat
     * @param aMobileFormField
     * @param aBusinessValues
     * @param defaultValue
     * @param aFiledSubType
     * This function to bind the Two option Switch Field
     */
    private fun twoOptionSwitch(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSwitchCompatLayout: LinearLayout,
        aSwitchCompat: SwitchCompat,
        defaultValue: String?,
        aBusinessValues: HashMap<String, String>,
        aSaveValue: CommonSaveValue
    ) {
        // The layout tag is first set to the internal name and then replaced by the FormTag below,
        // so only the FormTag remains on the layout.
        aSwitchCompatLayout.visibility = LinearLayout.VISIBLE
        aSwitchCompatLayout.tag = aFiledType.internalName
        aSwitchCompat.text = aMobileFormField.FieldName
        aSwitchCompat.setShowText(false)
        // Set the tag value
        val tag = FormTag()
        // The FormTag copies display name, internal name, subtype name, comma flag, field id,
        // length and decimal places, so the layout carries what is needed to interpret the switch
        // later.
        tag.fieldName = aMobileFormField.FieldName
        tag.internalName = aFiledType.internalName
        tag.mFieldType = aFiledSubType.internalName
        tag.commaSeparate = aFiledType.isCommaSeperated
        tag.fieldID = aMobileFormField.FieldID
        tag.fieldLength = aFiledType.fieldLength
        tag.decimalPlace = aFiledType.decimalPlace
        aSwitchCompatLayout.tag = tag

        /*************************** Initiate Field Enable, Disable and Hidden Options function *****************************************/
        if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", true)) {
            // For the user type matching the fixed identifier (compared ignoring case), only
            // isReadOnly decides: "1" disables, "0" enables, and any other value leaves the
            // switch's current enabled state.
            if (aMobileFormField.IsReadOnly == "1") {
                aSwitchCompat.isEnabled = false
            } else if (aMobileFormField.IsReadOnly == "0") {
                aSwitchCompat.isEnabled = true
            }

        } else {
            // For every other user, isEditable must be "1" before isReadOnly is consulted; "0",
            // null or any other value disables. Example: isEditable "1" with isReadOnly "0"
            // enables, while isEditable "0" with isReadOnly "0" disables.
            when (aMobileFormField.IsEditable) {
                "1" -> {
                    if (aMobileFormField.IsReadOnly == "1") {
                        aSwitchCompat.isEnabled = false
                    } else if (aMobileFormField.IsReadOnly == "0") {
                        aSwitchCompat.isEnabled = true
                    }
                }
                "0" -> aSwitchCompat.isEnabled = false
                else -> aSwitchCompat.isEnabled = false
            }
        }


        // Applied after the user-type rules so that a form-wide read-only mode can override an
        // enable made above.
        if (isReadOnlyAllField) {
            if (aMobileFormField.IsReadOnly == "1") {
                aSwitchCompat.isEnabled = false
            }
        } else if (isReadOnlySelectedField) {
            if (aMobileFormField.IsReadOnly == "1") {
                aSwitchCompat.isEnabled = false
            }
        }

        // Only the switch itself goes GONE; the surrounding layout keeps the visibility set at the
        // start.
        if (isHiddenAllField) {
            if (aMobileFormField.IsHiddenField == "1") {
                aSwitchCompat.visibility = View.GONE
            }
        } else if (isHiddenOnlySelectedField) {
            if (aMobileFormField.IsHiddenField == "1") {
                aSwitchCompat.visibility = View.GONE
            }
        }


        /*****************************************  Check the field is required or not and based on that mark label in red font */
        when {
            // Values other than "1" and "0" leave the label styling as it is.
            aMobileFormField.IsRequired == "1" -> {
                markRequiredInRed(aSwitchCompat)
            }
            aMobileFormField.IsRequired == "0" -> {
                markNotRequired(aSwitchCompat)
            }
        }

        // Keep the switch state in step with the user's toggle
        aSwitchCompat.setOnCheckedChangeListener { _, isChecked ->
            aSwitchCompat.isChecked = isChecked
        }


        /*********************************************** Bind the Field Value *******************************************************/

        val tempSwitch: String = mFilterFunction.setSwitchColumnValue(aBusinessValues, aFiledType.internalName)
        // oldValue keeps the raw stored string, for example "true" rather than "1", before it is
        // reduced to a boolean.
        aSaveValue.oldValue = tempSwitch
        // Checked only for "1" or "true" in any letter case; "0", "false", empty or any other text
        // leaves it unchecked. Example: "TRUE" gives checked, "yes" gives unchecked.
        aSwitchCompat.isChecked = tempSwitch == "1" || tempSwitch.equals("true", true)

    }

    /**
     *
     * @param aCheckBoxLayout
     * @param aCheckBoxTXT
     * @param aCheckbox
     * @param defaultValue
     * @param aBusinessValues
     * @param aFiledSubType
     * @param aMobileFormField
     *
     * This binding function used to show the  two option check box field
     */
    private fun twoOptionCheckBox(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aCheckBoxLayout: LinearLayout,
        aCheckBoxTXT: TextView,
        aCheckbox: AppCompatCheckBox,
        defaultValue: String?,
        aBusinessValues: HashMap<String, String>,
        aSaveValue: CommonSaveValue
    ) {
        // Layout, label and box are made visible first, so the hide rules below can switch off the
        // label and box individually.
        aCheckBoxLayout.visibility = View.VISIBLE
        aCheckBoxTXT.visibility = View.VISIBLE
        aCheckbox.visibility = View.VISIBLE
        aCheckBoxTXT.text = aMobileFormField.FieldName

        // Set the tag value
        val tag = FormTag()
        // Here the FormTag is placed on the layout, not on the checkbox itself.
        tag.fieldName = aMobileFormField.FieldName
        tag.internalName = aFiledType.internalName
        tag.mFieldType = aFiledSubType.internalName
        tag.commaSeparate = aFiledType.isCommaSeperated
        tag.fieldID = aMobileFormField.FieldID
        tag.fieldLength = aFiledType.fieldLength
        tag.decimalPlace = aFiledType.decimalPlace
        aCheckBoxLayout.tag = tag

        // Keep the check box state in step with the user's toggle
        aCheckbox.setOnCheckedChangeListener { _, isChecked ->
            aCheckbox.isChecked = isChecked
        }

        /***************************************** Check the field is required or not and based on that mark label in red font */
        when {
            // The separate TextView is the label that gets marked, since the checkbox shows no
            // text of its own here.
            aMobileFormField.IsRequired == "1" -> {
                markRequiredInRed(aCheckBoxTXT)
            }
            aMobileFormField.IsRequired == "0" -> {
                markNotRequired(aCheckBoxTXT)
            }
        }


        /************************************************* Initiate Field Enable, Disable and Hidden Options function ***********************************/

        if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", true)) {
            // Same enable rule as the switch: for the matching user type, only isReadOnly "1" or
            // "0" changes the state.
            if (aMobileFormField.IsReadOnly == "1") {
                aCheckbox.isEnabled = false
            } else if (aMobileFormField.IsReadOnly == "0") {
                aCheckbox.isEnabled = true
            }

        } else {
            // For other users a non-"1" isEditable always disables, whatever isReadOnly says.
            when (aMobileFormField.IsEditable) {
                "1" -> {
                    if (aMobileFormField.IsReadOnly == "1") {
                        aCheckbox.isEnabled = false
                    } else if (aMobileFormField.IsReadOnly == "0") {
                        aCheckbox.isEnabled = true
                    }
                }
                "0" -> aCheckbox.isEnabled = false
                else -> aCheckbox.isEnabled = false
            }
        }



        // Read-only flags can only disable the box, never enable it.
        if (isReadOnlyAllField) {
            if (aMobileFormField.IsReadOnly == "1") {
                aCheckbox.isEnabled = false
            }
        } else if (isReadOnlySelectedField) {
            if (aMobileFormField.IsReadOnly == "1") {
                aCheckbox.isEnabled = false
            }
        }

        // Both the box and its label go GONE, while the layout stays visible.
        if (isHiddenAllField) {
            if (aMobileFormField.IsHiddenField == "1") {
                aCheckbox.visibility = View.GONE
                aCheckBoxTXT.visibility = View.GONE
            }
        } else if (isHiddenOnlySelectedField) {
            if (aMobileFormField.IsHiddenField == "1") {
                aCheckbox.visibility = View.GONE
                aCheckBoxTXT.visibility = View.GONE

            }
        }


        /********************************************* Bind the field value ***************************************/
        val tempCheckBoxValue: String =
            mFilterFunction.setColumnValue(
                aBusinessValues,
                aFiledType,
                aFiledSubType.internalName.toString()
            )
        // Unlike the switch, the value comes from setColumnValue keyed by the field type and the
        // subtype's internal name.
        aSaveValue.oldValue = tempCheckBoxValue
        // "1" or "true" in any case checks the box; anything else, including an empty string,
        // leaves it unchecked.
        aCheckbox.isChecked = tempCheckBoxValue.equals("1") || tempCheckBoxValue.equals(
            "true",
            true
        )

    }

    /**
     *
     * @param aRadioGroupLayout
     * @param aRadioGroupTXT
     * @param aRadioGroup
     * @param aBusinessValues
     * @param aMobileFormField
     *
     * This binding function is to show the radio button 2x1 Options
     */
    private fun twoOptionRadioButton(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aRadioGroupLayout: LinearLayout,
        aRadioGroupTXT: TextView,
        aRadioGroup: RadioGroup,
        defaultValue: String?,
        aBusinessValues: HashMap<String, String>,
        aSaveValue: CommonSaveValue
    ) {
        aRadioGroupLayout.visibility = View.VISIBLE
        aRadioGroupTXT.text = aMobileFormField.FieldName

        // Set the tag value
        val tag = FormTag()
        tag.fieldName = aMobileFormField.FieldName
        tag.fieldID = aMobileFormField.FieldID
        tag.internalName = aFiledType.internalName
        tag.mFieldType = aFiledSubType.internalName
        tag.commaSeparate = aFiledType.isCommaSeperated
        tag.fieldLength = aFiledType.fieldLength
        tag.decimalPlace = aFiledType.decimalPlace
        // The same FormTag instance is set on both the group and its layout, so a change made
        // through either is seen through the other.
        aRadioGroup.tag = tag
        aRadioGroupLayout.tag = tag

        // Options are loaded by field id, and value1 and value2 become the two button labels;
        // fieldID!! throws if the id is null.
        val filedOptions: FieldOption = mDBHelper.getFieldOptions(
            "FieldOption",
            aMobileFormField.FieldID!!
        )
        // Add the Radio button options
        for (i in 0..1) {
            // The inflater is fetched from activity!! on each pass, so binding throws if the
            // fragment has no activity.
            val inflater =
                activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val  myView: View
            //Inflate the radio button layout as a view


            myView = inflater.inflate(
                R.layout.inflate_form_rb,
                null
            )

            //Cast view to a Radio Button reference
            val aRadioBTN: RadioButton = myView as RadioButton
            // Button ids are the loop index, so the first button has id 0 and the second id 1.
            aRadioBTN.id = i
            aRadioBTN.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.radio_text_size))
            aRadioBTN.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_hint_color))

            // The enable rules are applied to each button, so both buttons always share the
            // field's enabled state.
            if (TKHelper().getCurrentUserType()
                    .equals("11100000-0000-0000-0000-111000000002", true)
            ) {
                if (aMobileFormField.IsReadOnly == "1") {
                    aRadioBTN.isEnabled = false
                } else if (aMobileFormField.IsReadOnly == "0") {
                    aRadioBTN.isEnabled = true
                }

            } else {
                when (aMobileFormField.IsEditable) {
                    "1" -> {
                        if (aMobileFormField.IsReadOnly == "1") {
                            aRadioBTN.isEnabled = false
                        } else if (aMobileFormField.IsReadOnly == "0") {
                            aRadioBTN.isEnabled = true
                        }
                    }
                    "0" -> aRadioBTN.isEnabled = false
                    else -> aRadioBTN.isEnabled = false
                }
            }


            if (isReadOnlyAllField) {
                if (aMobileFormField.IsReadOnly == "1") {
                    aRadioBTN.isEnabled = false
                }
            } else if (isReadOnlySelectedField) {
                if (aMobileFormField.IsReadOnly == "1") {
                    aRadioBTN.isEnabled = false
                }
            }

            // Hiding sets each button and the shared label to GONE; the group and its layout are
            // left visible.
            if (isHiddenAllField) {
                if (aMobileFormField.IsHiddenField == "1") {
                    aRadioBTN.visibility = View.GONE
                    aRadioGroupTXT.visibility = View.GONE

                }
            } else if (isHiddenOnlySelectedField) {
                if (aMobileFormField.IsHiddenField == "1") {
                    aRadioBTN.visibility = View.GONE
                    aRadioGroupTXT.visibility = View.GONE
                }
            }

            // The first button shows value1 with tag "1" and the second shows value2 with tag "0",
            // so option one stands for a true value. textValue is overwritten on every pass, so
            // after the loop it holds value2 until it is resolved at the end.
            when (i) {
                0 -> {
                    aRadioBTN.text = filedOptions.value1
                    aRadioBTN.tag = "1" //2x1 radio button options
                    aSaveValue.textValue = filedOptions.value1
                }
                1 -> {
                    aRadioBTN.text = filedOptions.value2
                    aRadioBTN.tag = "0"
                    aSaveValue.textValue = filedOptions.value2
                }
            }
            // Buttons are appended in loop order, so child 0 is the "1" option and child 1 the "0"
            // option.
            aRadioGroup.addView(aRadioBTN)
        }

        when {
            // The group label is what gets marked as required or not.
            aMobileFormField.IsRequired == "1" -> {
                markRequiredInRed(aRadioGroupTXT)
            }
            aMobileFormField.IsRequired == "0" -> {
                markNotRequired(aRadioGroupTXT)
            }
        }

        // The stored value decides which of the two buttons starts checked.
        val tempRadio: String =
            mFilterFunction.setColumnValue(
                aBusinessValues,
                aFiledType,
                aFiledSubType.internalName.toString()
            )
        // Both tests address fixed children, child 0 for true-like values and child 1 for
        // false-like ones. Example: "TRUE" checks the first button and sets oldValue to "1",
        // "false" checks the second and sets "0", and "" or "2" checks nothing and leaves oldValue
        // as it was.
        for (i in 0 until aRadioGroup.childCount) {

            if (tempRadio == "1" || tempRadio.equals("true", true)) {

                //Get the radio button
                val btn = aRadioGroup.getChildAt(0) as RadioButton

                //If it matches the string then set as checked!
                btn.isChecked = true
                btn.tag = "1"
                aSaveValue.oldValue = "1"


            }

            if (tempRadio == "0" || tempRadio.equals("false", true)) {
                val btn = aRadioGroup.getChildAt(1) as RadioButton

                //If it matches the string then set as checked!
                btn.isChecked = true
                btn.tag = "0"
                aSaveValue.oldValue = "0"


            }

        }

        // textValue becomes value1 only when oldValue is exactly "1"; any other oldValue,
        // including one never set, gives value2.
        if (aSaveValue.oldValue == "1") {
            aSaveValue.textValue = filedOptions.value1
        } else {
            aSaveValue.textValue = filedOptions.value2
        }
    }

    /**
     * @param aMultiLineEDT
     * @param aMulEditTextInput
     * @param aBusinessValues
     * @param aMobileFormField
     *
     * Binds the multi-line text field
     */


    private fun multiLineTextCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aMultiLineEDT: TextInputEditText,
        aMulEditTextInput: TextInputLayout,
        aBusinessValues: HashMap<String, String>,
        aSaveValue: CommonSaveValue
    ) {
        // Assigned once from the stored column value further down.
        val tempMultiData: String

        // Set the edittext hint for mulitple description
        aMulEditTextInput.hint = aMobileFormField.FieldName

        // Set the tag value
        val tag = FormTag()
        // For this field type the FormTag sits on the edit text itself rather than on a layout.
        tag.fieldName = aMobileFormField.FieldName
        tag.internalName = aFiledType.internalName
        tag.mFieldType = aFiledSubType.internalName
        tag.commaSeparate = aFiledType.isCommaSeperated
        tag.fieldID = aMobileFormField.FieldID
        tag.fieldLength = aFiledType.fieldLength
        tag.decimalPlace = aFiledType.decimalPlace
        aMultiLineEDT.tag = tag

        /***************************************** Initiate required hint, Field Enable, Disable and Hidden Options function ***************************************************************/
        if (aMobileFormField.IsRequired == "1") {
            // The TextInputLayout is marked, since it owns the hint that shows the field name.
            markRequiredInRed(aMulEditTextInput)
        } else if (aMobileFormField.IsRequired == "0") {
            markNotRequired(aMulEditTextInput)
        }

        // Same user-type enable rule as the other bindings, applied to the edit text.
        if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", true)) {
            if (aMobileFormField.IsReadOnly == "1") {
                aMultiLineEDT.isEnabled = false
            } else if (aMobileFormField.IsReadOnly == "0") {
                aMultiLineEDT.isEnabled = true
            }

        } else {
            when (aMobileFormField.IsEditable) {
                "1" -> {
                    if (aMobileFormField.IsReadOnly == "1") {
                        aMultiLineEDT.isEnabled = false
                    } else if (aMobileFormField.IsReadOnly == "0") {
                        aMultiLineEDT.isEnabled = true
                    }
                }
                "0" -> aMultiLineEDT.isEnabled = false
                else -> aMultiLineEDT.isEnabled = false
            }
        }

        // Read-only flags can only disable the edit text, never enable it.
        if (isReadOnlyAllField) {
            if (aMobileFormField.IsReadOnly == "1") {
                aMultiLineEDT.isEnabled = false
            }
        } else if (isReadOnlySelectedField) {
            if (aMobileFormField.IsReadOnly == "1") {
                aMultiLineEDT.isEnabled = false

            }
        }

        // Only the edit text is hidden; its TextInputLayout stays visible.
        if (isHiddenAllField) {
            if (aMobileFormField.IsHiddenField == "1") {
                aMultiLineEDT.visibility = View.GONE
            }
        } else if (isHiddenOnlySelectedField) {
            if (aMobileFormField.IsHiddenField == "1") {
                aMultiLineEDT.visibility = View.GONE
            }
        }
        /************************************* Initiate other option **************************************************************/

        if (aMobileFormField.IsAllowAutoGrow == "1") {
            // Auto-grow fields become multi-line text with sentence capitalisation. Otherwise only
            // non-required fields get a height cap, so a required field without auto-grow gets
            // neither.
            aMultiLineEDT.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        } else if (aMobileFormField.IsRequired == "0") {
            aMultiLineEDT.isScrollContainer()
            // maxHeight takes pixels, so 100 dp is converted first with the context's density.
            aMultiLineEDT.maxHeight = TKHelper.pxFromDp(mContext!!, 100)
        }


        /************************************ Initiate Filed Listener and type option *********************************************/

        editTextChangeListener(aMultiLineEDT, aMulEditTextInput)
        // Runs before the stored value is written; the setText below replaces whatever text is
        // present at that point.
        setDefaultValue(aMultiLineEDT, aFiledType.defaultValue)

        /************************************** Initiate Field Length *************************************************************/
        TKHelper().setFiledLength(aMultiLineEDT, aFiledType.fieldLength)


        /***************************************** Initiate Field Message Display Tag and Field Value ********************************/

        tempMultiData =  mFilterFunction.setColumnValue(
            aBusinessValues,
            aFiledType,
            aFiledSubType.internalName.toString()
        )


        // The stored value is shown after the listeners above are attached.
        aMultiLineEDT.setText(tempMultiData)
        // oldValue records the loaded text so the current text can later be compared against it.
        aSaveValue.oldValue = tempMultiData


        //  To handle concat value
        editTextConcatFocusChangeListener(aMultiLineEDT, aMulEditTextInput, aFiledType)

        // handle action build
        if (aSaveValue.isActionBilder) {
            // Only holders flagged for the action builder trigger this call, which receives the
            // shared layout, the fragment list, the field-kind code and the form id.
            mActionBuilder.getActionBuilderFunction(
                mContext,
                myDynamicLAY,
                mFragmentList,
                "2",
                mFormID
            ) //2 multi text box should pass
            editTextConcatFocusChangeListener(aMultiLineEDT, aMulEditTextInput, aFiledType)
            // The action listener is attached only for fields flagged for the action builder.
            editTextConcatActionChangeListener(aMultiLineEDT, aMulEditTextInput, aFiledType)

        }


    }

    /**
     * Configures one text field end to end; aSaveValue receives the loaded value as oldValue, and
     * its isActionBilder flag decides whether action-builder listeners are added. type is compared
     * with "1" only when the module is Contact.
     */
    private fun editTextCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aEditText: TextInputEditText,
        aEditTextInput: TextInputLayout,
        aBusinessValues: HashMap<String, String>,
        type: String,
        aSaveValue: CommonSaveValue
    ) {
        aEditTextInput.hint = aMobileFormField.FieldName
        // FormTag keeps the field's metadata on the view itself, so code that later walks the
        // layout can read name, ID, type, length and decimals without another lookup.
        val tag = FormTag()
        tag.fieldName = aMobileFormField.FieldName
        tag.internalName = aFiledType.internalName
        tag.mFieldType = aFiledSubType.internalName
        tag.commaSeparate = aFiledType.isCommaSeperated
        tag.mReadOnly = aFiledType.isReadOnly
        tag.fieldID = aMobileFormField.FieldID
        tag.fieldLength = aFiledType.getFieldLength()
        tag.decimalPlace = aFiledType.getDecimalPlace()

        aEditText.tag = tag

        // Set in every branch below and later passed to setCommaSeparate; for example a DefaultInt
        // field sets it true while a TinyInt field sets it false.
        var showDeciamlPoint: Boolean
        // Phone-like subtypes get a plain digit keyboard with no sign or decimal point, capped at
        // the field length.
        if (aFiledSubType.internalName == "Phone" || aFiledSubType.internalName == "Mobile" || aFiledSubType.internalName == "Fax") {
            showDeciamlPoint = false
            aEditText.inputType =
                InputType.TYPE_CLASS_NUMBER
            TKHelper().setFiledLength(aEditText, aFiledType.getFieldLength())
        }
        else if (aFiledSubType.internalName == "Decimal" || aFiledSubType.internalName == "BigMoney" || aFiledSubType.internalName == "SmallMoney") {
            showDeciamlPoint = true
            aEditText.inputType =
                InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER

            if (!aFiledType.symbolID.isNullOrEmpty()) {
                TKHelper().setSymbolHint(mContext!!, aEditTextInput, aFiledType.symbolID ?: "")
            }
            TKHelper().setDecimalPoint(aEditText,aFiledType,true)

        }

        else if (aFiledSubType.internalName == "BigInt" || aFiledSubType.internalName == "DefaultInt" || aFiledSubType.internalName == "SmallInt" || aFiledSubType.internalName == "TinyInt") {
            // TinyInt accepts unsigned digits only; the wider integer subtypes also accept a minus
            // sign.
            if (aFiledSubType.internalName == "TinyInt") {
                showDeciamlPoint = false
                aEditText.inputType = InputType.TYPE_CLASS_NUMBER
            } else {
                showDeciamlPoint = true
                aEditText.inputType = InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER
            }
            TKHelper().setFiledLength(aEditText, aFiledType.getFieldLength())

            if (!aFiledType.symbolID.isNullOrEmpty()) {
                TKHelper().setSymbolHint(mContext!!, aEditTextInput, aFiledType.symbolID?:"")
            }
        }

        else if (aFiledSubType.internalName == "Percentage") {
            showDeciamlPoint = false
            aEditText.inputType =
                InputType.TYPE_CLASS_NUMBER
            TKHelper().setFiledLength(aEditText, aFiledType.getFieldLength())
            addSymbolHint(aEditTextInput, "%")
        }

        else if (aFiledSubType.internalName == "Email") {
            showDeciamlPoint = false
            aEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            TKHelper().setFiledLength(aEditText, aFiledType.getFieldLength())
        }
        else  if (aFiledSubType.internalName == "Website") {
            showDeciamlPoint = false
            aEditText.inputType = InputType.TYPE_CLASS_TEXT
            TKHelper().setFiledLength(aEditText, aFiledType.getFieldLength())
        }
        else {
            showDeciamlPoint = false
            aEditText.inputType =InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS

            TKHelper().setFiledLength(aEditText, aFiledType.getFieldLength())
        }

        // The Done action closes the keyboard on this field rather than moving to the next one.
        aEditText.setImeOptions(EditorInfo.IME_ACTION_DONE)
        editTextChangeListener(aEditText, aEditTextInput)

        setDefaultValue(aEditText, aFiledType.defaultValue)
        // The value is read from aBusinessValues according to the field and its subtype name.
        var columnValue = mFilterFunction.setColumnValue(aBusinessValues, aFiledType, aFiledSubType.internalName.toString())
        if (aFiledSubType.internalName == "Percentage") {
            // Percentages are shown as whole numbers without the fractional part
            if (columnValue.contains(".") && !columnValue.isNullOrEmpty()) {
                columnValue = mFilterFunction.removeLastChar(columnValue)
                // After removeLastChar, a value that still holds a dot keeps only its integer
                // part, so "12.5" is displayed as "12".
                if (columnValue.contains(".")) {
                    columnValue = columnValue.split(".")[0]
                }
            }
        }
       // This setText replaces any text placed by setDefaultValue above with the loaded column
       // value.
       aEditText.setText(columnValue)
        // oldValue holds the value as first shown, before the user edits it.
        aSaveValue.oldValue=columnValue

        // Only the Contact module with type "1" takes the single focus handler; every other module
        // or type uses the multi handler.
        if (mObjectModule.internalName.equals("Contact", ignoreCase = true) && type == "1") {
            setSingleFocusChange(aEditText ,aFiledSubType,aFiledType)
        } else {
            setMultiFocusChange(aEditText,aFiledSubType,aFiledType)
        }

        // Comma formatting runs after the value is set, so it sees the loaded text.
        TKHelper().setCommaSeparate(aEditText,aFiledType,aFiledSubType,showDeciamlPoint)
        setEditTextSecurityRole(aMobileFormField, aEditText, aEditTextInput)
        // onFocusChangeListener holds a single listener, so this assignment replaces any focus
        // listener set on the view earlier.
        editTextConcatFocusChangeListener(aEditText, aEditTextInput, aFiledType)

        // With actions attached, the action builder runs over the whole layout in mode "2", then
        // the focus listener is assigned again and a text watcher is added for change events.
        if (aSaveValue.isActionBilder) {
            mActionBuilder.getActionBuilderFunction(mContext, myDynamicLAY, mFragmentList, "2",this.mFormID)
            editTextConcatFocusChangeListener(aEditText, aEditTextInput, aFiledType)
            editTextConcatActionChangeListener(aEditText, aEditTextInput, aFiledType)
        }
    }

    /**
     * On leaving the field the hint returns to its normal color and "FieldOnLeave" actions for
     * this field ID are checked; on entering it the focus color is used and "FieldOnFocus" actions
     * are checked. A non-empty result has its first two entries logged as field ID and value.
     */
    private fun editTextConcatFocusChangeListener(aEditText: TextInputEditText, aEditTextInput: TextInputLayout, aFiledType: Field) {
        aEditText.onFocusChangeListener =
            View.OnFocusChangeListener { view, isFocused ->
                if(!isFocused){
                    setTextInputLayoutHintColor(aEditTextInput,mContext!!,R.color.text_hint_color)

                    // A null field ID is passed as an empty string.
                    val mConCatFilterArrayListArrayList = mActionBuilder.checkConcatActionBuilder(aFiledType.fieldID ?: "", "FieldOnLeave")
                    if (mConCatFilterArrayListArrayList.size > 0 ) {
                        mLogger.e("FieldId", mConCatFilterArrayListArrayList[0])
                        mLogger.e("Value", mConCatFilterArrayListArrayList[1])
                    }
                } else {
                    setTextInputLayoutHintColor(aEditTextInput,mContext!!,R.color.edittextfocus)

                    val mConCatFilterArrayListArrayList = mActionBuilder.checkConcatActionBuilder(aFiledType.fieldID ?: "", "FieldOnFocus")
                    if (mConCatFilterArrayListArrayList.size > 0 ) {
                        mLogger.e("FieldId", mConCatFilterArrayListArrayList[0])
                        mLogger.e("Value", mConCatFilterArrayListArrayList[1])
                    }
                }

            }
    }

    /**
     * Every text change clears the layout's error, and after each change "FieldOnChange" actions
     * for the field are checked.
     */
    private fun editTextConcatActionChangeListener(aEditText: TextInputEditText, aEditTextInput: TextInputLayout, aFiledType: Field) {

        var aValue = ""
        aEditText.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                aValue = s.toString()
                mActionBuilder.checkConcatActionBuilder(aFiledType.fieldID?:"", "FieldOnChange")


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Typing removes any validation error on display, and turning error mode off also
                // frees the space the error line took.
                aEditTextInput.error = null;
                aEditTextInput.isErrorEnabled = false;
            }
        })
    }

    /**
     * Applies required marking, enablement and visibility to one field. Required is shown only
     * when isRequired is exactly "1"; null or any other value counts as not required.
     */
    private fun setEditTextSecurityRole(aMobileFormField: MobileFormField, aEditText: TextInputEditText, aEditTextInput: TextInputLayout) {
        //Set key is required or not
        when (aMobileFormField.IsRequired) {
            "1" -> //REQUIRED
                markRequiredInRed(aEditTextInput)
            "0" -> //NOT REQUIRED
                markNotRequired(aEditTextInput)
            null -> //NULL
                markNotRequired(aEditTextInput)
            else -> markNotRequired(aEditTextInput)
        }

        // For this user type a field is enabled unless isReadOnly is "1". For every other user
        // type it is enabled only when isEditable is "1" and isReadOnly is not "1"; for example
        // isEditable "1" with isReadOnly null enables it, while isEditable null disables it.
        if (TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
            when (aMobileFormField.IsReadOnly) {
                "1" -> //READ ONLY
                    aEditText.isEnabled = false
                "0" -> //NOT READ ONLY
                    aEditText.isEnabled = true
                null -> //NULL
                    aEditText.isEnabled = true
                else -> aEditText.isEnabled = true
            }
        } else {
            when (aMobileFormField.IsEditable) {
                "1" -> when (aMobileFormField.IsReadOnly) {
                        "1" -> //READ ONLY
                            aEditText.isEnabled = false
                        "0" -> //NOT READ ONLY
                            aEditText.isEnabled = true
                        else -> aEditText.isEnabled = true
                    }
                "0" -> //NOT EDITABLE
                    aEditText.isEnabled = false
                null -> //NULL
                    aEditText.isEnabled = false
                else -> aEditText.isEnabled = false
            }
        }

        // These checks can only disable a field, never re-enable one that was disabled above.
        if (isReadOnlyAllField) {
            when (aMobileFormField.IsReadOnly) {
                "1" -> //READ ONLY
                    aEditText.isEnabled = false
            }
        } else if (isReadOnlySelectedField) {
            when (aMobileFormField.IsReadOnly) {
                "1" -> //READ ONLY
                    aEditText.isEnabled = false
            }
        }

        //FOR HIDDEN OR VISIBLE
        if (isHiddenAllField) {
            // Visibility changes only for fields marked "1"; all others keep whatever visibility
            // they already had.
            if (aMobileFormField.IsHiddenField == "1") {
                aEditText.visibility = View.GONE
            }
        } else if (isHiddenOnlySelectedField) {
            if (aMobileFormField.IsHiddenField == "1") {
                aEditText.visibility = View.GONE
            }
        }
    }


    /**
     * Looks up the symbol text for this ID in the "Symbol" table and adds it as a hint when it is
     * non-empty; any exception from the lookup is printed and leaves the hint unchanged.
     */
    private fun setSymbolHint(aEditTextInput: TextInputLayout, aSymbolID: String) {

        try {
            val mSymbol = mDBHelper.getSymbolData("Symbol", aSymbolID)
            if (mSymbol.symbolText?.isNotEmpty() == true) {
                addSymbolHint(aEditTextInput, mSymbol.symbolText ?: "")
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    @Throws(ParseException::class)
    private fun callMultiDesign(
        parentLayout: LinearLayout,
        aFormsection: MobileFormSection,
        aBusinessValues: HashMap<String, String>
    ) {

        val mFieldColumnOneList: ArrayList<MobileFormField>
        val mFieldColumnTwoList: ArrayList<MobileFormField>

        // This user type reads both column lists straight from the MobileFormField table by
        // section ID; other users get lists filtered through TKSecurityRole by module and section.
        if (TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
            mFieldColumnOneList = mDBHelper.getMobileFormFieldColumnOne(
                "MobileFormField",
                aFormsection.MobileFormSectionID.toString()
            )
            mFieldColumnTwoList = mDBHelper.getMobileFormFieldColumnTwo(
                "MobileFormField",
                aFormsection.MobileFormSectionID.toString()
            )
        } else {
            mFieldColumnOneList = TKSecurityRole(mContext!!).setFieldColumnOneSecurityRole(
                mObjectModule.moduleID , aFormsection.MobileFormSectionID.toString()
            )
            mFieldColumnTwoList = TKSecurityRole(mContext!!).setFieldColumnTwoSecurityRole(
                mObjectModule.moduleID , aFormsection.MobileFormSectionID.toString()
            )
        }

        val inflater = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val passParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )


        // Inflated without a parent, so its layout params come only from passParam when the block
        // is added below.
        val inflatedView = inflater.inflate(R.layout.inflate_add_form_view_new, null)
        val columnLAYOne = inflatedView.findViewById<LinearLayout>(R.id.form_column_one)
        val columnLAYTwo = inflatedView.findViewById<LinearLayout>(R.id.form_column_two)

        // Both columns share aBusinessValues and the same params; column one is filled before
        // column two.
        createMultiView(
            mFieldColumnOneList,
            columnLAYOne,
            aBusinessValues,
            inflatedView,
            passParam
        )

        createMultiView(
            mFieldColumnTwoList,
            columnLAYTwo,
            aBusinessValues,
            inflatedView,
            passParam
        )

        // Full width with height wrapping the content, so successive sections stack vertically in
        // parentLayout.
        parentLayout.addView(inflatedView, passParam)
    }

    /*creating the multi view field like multi free text*/
    @Throws(ParseException::class)
    private fun createMultiView(
        aMobileFormList: ArrayList<MobileFormField>,
        aColumnOne: LinearLayout,
        aRecordValues: HashMap<String, String>,
        aView: View,
        passParam: LinearLayout.LayoutParams
    ) {
        // Fields are handled in list order, and rows are appended to aColumnOne in that same
        // order; an empty list adds no rows and registers no save values.
        for (i in aMobileFormList.indices) {
            // A fresh save value for every field, so no state carries over from the previous pass
            // of the loop.
            val aCommonSaveValue = CommonSaveValue()
            val mobileFormField = aMobileFormList[i]
            // fieldID is forced non-null here, so a form field without an ID throws
            // NullPointerException before any view for it is built.
            val field = mDBHelper.getFieldDetails("Field", mobileFormField.FieldID!!)
            // Runs before the subtype lookup and before any widget exists, so any read-only change
            // it makes on mobileFormField is already in place when the creation helpers read that
            // object.
            setFieldReadOnlyByActionBuilder(mobileFormField, field)
            val fieldSubTypeID = field.fieldSubTypeID
            val fieldTypeID = field.fieldTypeID
            // Both the subtype ID and the type ID are forced non-null, so a Field missing either
            // throws here.
            val fieldSubTypDetails =
                mDBHelper.getFieldSubTypDetails("FieldSubType", fieldSubTypeID!!, fieldTypeID!!)
            // The action-builder result is fetched per field and kept in the member, which the
            // lookup and calendar helpers receive below.
            mActionBilderSaveValue = mActionBuilder.checkActionBuilder(mobileFormField.FieldID!!)
            val layParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // mContext is forced non-null, so this method must only run once the context has been
            // stored; otherwise it throws on the first field.
            val inflate = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layParent = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layParent.gravity = Gravity.CENTER
            // Inflated with a null root, so the layout params on the XML root are not applied;
            // layParam (MATCH_PARENT width, WRAP_CONTENT height) sizes the row when it is added to
            // aColumnOne at the end.
            val mView = inflate.inflate(R.layout.inflate_form_multiview, null)

            /*TextInputLayout case*/
            val mEditLabelTIL = mView.findViewById<TextInputLayout>(R.id.form_inflate_edit_TL)
            // Every widget group in the row is looked up, even though a field uses only one; each
            // branch below decides which groups are visible.
            val mEditLabelTIET = mView.findViewById<TextInputEditText>(R.id.form_inflate_edit_EDT)

            /*KPI indicator*/
            val mGenericIndicatorLl = mView.findViewById<View>(R.id.llGenericIndicator) as LinearLayout
            // These as casts throw if the row layout lacks the ID or holds a different view type,
            // so the layout and the types named here must stay in step.
            val mGenericEdt = mView.findViewById<View>(R.id.form_genericIndicator_Edt) as TextInputEditText
            val mGenericTIL = mView.findViewById<View>(R.id.form_genericIndicator_TL) as TextInputLayout

            /*multi free text*/
            val mAddEditMultiTIL =
                mView.findViewById<TextInputLayout>(R.id.form_add_inflate_mul_TL)
            val mAddEditMultiEdt =
                mView.findViewById<TextInputEditText>(R.id.form_add_inflate_mul_EDT)

            /*lookup case*/
            val mSpinnerTIL =
                mView.findViewById<View>(R.id.form_inflate_spinner_LAY) as TextInputLayout
            val mSpinnerTIET =
                mView.findViewById<View>(R.id.form_inflate_spinner_EDT) as TextInputEditText

            val mSwitchCompat = mView.findViewById<View>(R.id.form_inflate_switch) as SwitchCompat
            val mSwitchLayout =
                mView.findViewById<View>(R.id.form_inflate_SwitchCompat_layout) as LinearLayout
            val mCheckBoxLayout =
                mView.findViewById<View>(R.id.form_inflate_checkbox_layout) as LinearLayout
            val mCheckBoxTxt = mView.findViewById<View>(R.id.form_inflate_checkbox_text) as TextView
            val mCheckBoxChk =
                mView.findViewById<View>(R.id.form_inflate_checkbox) as AppCompatCheckBox
            val mRadioGroupLayout =
                mView.findViewById<View>(R.id.form_inflate_RadioGroup_layout) as LinearLayout
            val mRadioGroupTxt =
                mView.findViewById<View>(R.id.form_inflate_RadioGroup_text) as TextView
            val mRadioGroup = mView.findViewById<View>(R.id.form_inflate_radio_group) as RadioGroup
            // The delete and play icons are only handed to attachmentUploadCreation; other
            // branches leave them as the layout defines them.
            val mIvFileDelete = mView.findViewById<View>(R.id.iv_file_delete) as ImageView
            val mIvPlayBtn = mView.findViewById<View>(R.id.img_play_icon) as ImageView

            /*DateTime field*/
            val mCalenderLayout = mView.findViewById<View>(R.id.calender_LAY) as RelativeLayout
            val mCalenderTIL =
                mView.findViewById<View>(R.id.form_editTextDate_LAY) as TextInputLayout
            val mCalenderTIET =
                mView.findViewById<View>(R.id.form_editTextDate_EDT) as TextInputEditText
            val mCalenderImg = mView.findViewById<View>(R.id.edit_calender_Icon) as ImageView

            /*Label case*/
            /*Single*/
            val mWebView = mView.findViewById<View>(R.id.rl_webview_layout) as LinearLayout
            val mHeading = mView.findViewById<View>(R.id.txt_label_heading) as TextView
            val mSingleLabelText = mView.findViewById<View>(R.id.txt_label_singleLine_label) as TextView
            // Multi-line labels use ScrollWebView, while the auto-grow variant below is a plain
            // WebView; both go to nonEditLabelCreation and borderColor together.
            val mTextWebView = mView.findViewById<View>(R.id.txt_label_multiLine_label) as ScrollWebView
            val mAutoGrowTextWeb =
                mView.findViewById<View>(R.id.txt_label_multiLine_Auto_growlabel) as WebView

            /*Image Label*/
            val mImageLabelLayout = mView.findViewById<View>(R.id.image_label_layout) as LinearLayout
            val mImageLabelTXT = mView.findViewById<View>(R.id.txt_image_label) as AppCompatTextView
            val mImageLabelImage = mView.findViewById<View>(R.id.img_single_label_img) as AppCompatImageView


            //Attachment
            imgPickFrame = aView.findViewById<RelativeLayout>(R.id.fragmentImage)
            // imgPickFrame, set just above, comes from aView, the outer view, so it is the same
            // view for every field; these attachment views come from mView and change with each
            // row.
            tvAttachmentName = mView.findViewById(R.id.tv_attachment_name)
            linAttachmentFields = mView.findViewById(R.id.lin_attachment_fields)
            imgAttachedPreview = mView.findViewById(R.id.img_attached_preview)
            rlAttachmentPick = mView.findViewById(R.id.rl_attachment_pick)
            linAttachmentDetails = mView.findViewById(R.id.lin_attachment_details)
            ivFileType = mView.findViewById(R.id.iv_file_type)
            tvFileName = mView.findViewById(R.id.tv_file_name)


            // Copied for sub-grid fields too, although in that branch aCommonSaveValue is never
            // added to the shared list.
            aCommonSaveValue.isSubgrid = mobileFormField.IsSubgrid

            // A plain string compare with "1"; any other value, including "0", takes the main-grid
            // path.
            if (mobileFormField.IsSubgrid.equals("1")) { // If sub-grid field
                // Sub-grid fields get the column, passParam and the outer view; their inflated
                // mView is never added to aColumnOne here, and no save value is registered for
                // them.
                formFieldSubgrid(
                    mobileFormField,
                    field,
                    fieldSubTypDetails,
                    aColumnOne,
                    passParam,
                    aView
                )
                // This code is for form field permission
                if (isHiddenAllField) {
                    // Hides the entire aColumnOne, not just this field, so rows already added to
                    // that column vanish too. Example: if fields 1 and 2 were main-grid rows and
                    // field 3 is a hidden sub-grid field, all three disappear with the column.
                    if (mobileFormField.IsHiddenField == "1") {
                        mSpinnerTIET.visibility = View.GONE
                        aColumnOne.visibility = View.GONE
                    }
                } else if (isHiddenOnlySelectedField) {
                    // Same rule as the branch above: hidden only when isHiddenField is exactly
                    // "1".
                    if (mobileFormField.IsHiddenField == "1") {
                        mSpinnerTIET.visibility = View.GONE
                        aColumnOne.visibility = View.GONE
                    }
                }
            } else { // If main grid field

                // internalName comes from the Field record, while fieldName comes from the mobile
                // form field, so the save value keeps both names.
                aCommonSaveValue.internalName = field.internalName
                aCommonSaveValue.fieldName = mobileFormField.FieldName

                // fieldType holds the subtype's internalName, the same string the when below
                // switches on.
                aCommonSaveValue.fieldType = fieldSubTypDetails.internalName

                /*Tab position*/
                aCommonSaveValue.tab = mTabPosition

                /*is Task*/
                aCommonSaveValue.isTask = isTask

                // The field ID stored here is the same one already forced non-null for the
                // database lookup.
                aCommonSaveValue.fieldID = mobileFormField.FieldID

                // Two audit flags are kept apart: the form-level flag from mobileFormField and the
                // field-level flag from Field.
                aCommonSaveValue.formAuditing = mobileFormField.IsAuditRequired
                aCommonSaveValue.fieldAuditing = field.isAuditRequired

                /*Form field is mandatory*/
                if (mobileFormField.IsRequired == "1") {
                    // Only the exact string "1" marks a field required; null, "0" or any other
                    // value stores "0".
                    aCommonSaveValue.require = "1"
                } else {
                    // The fallback makes require always "0" or "1", never null.
                    aCommonSaveValue.require =
                        "0"
                }

                /*Number in fild*/
                aCommonSaveValue.minValue = field.minValue
                // Maximum value
                /*Number in fild*/
                aCommonSaveValue.maxValue = field.maxValue


                /*Check any field action builder is available to current field*/
                if (mActionBilderSaveValue != null) {
                    // Needs both a non-null and a non-empty result; null or an empty list leaves
                    // actionBilderSaveValue and isActionBilder at CommonSaveValue's defaults.
                    if (mActionBilderSaveValue!!.size > 0) {
                        // The same list instance is also passed to the lookup and calendar helpers
                        // below, so both see the same rules.
                        aCommonSaveValue.actionBilderSaveValue = mActionBilderSaveValue
                        aCommonSaveValue.isActionBilder = true
                        // Logs only the rule count for this field.
                        mLogger.d(
                            "actionBilderSaveField",
                            "" + mActionBilderSaveValue!!.size
                        )
                    }
                }
                // Added before any widget is created, and the same instance is passed to most
                // creation helpers, so values they set on it later are seen through the shared
                // list. Every main-grid field is added, even one whose subtype matches no branch
                // below.
                TkEditFormTabController.aCommonEditArrayList.add(aCommonSaveValue) // Common keeping save value
                // System fields are matched by Field.internalName before the subtype is looked at,
                // so a field named CreatedOn is shown as a date whatever its subtype is.
                when {
                    field.internalName.equals("CreatedOn") || field.internalName.equals(
                        "ModifiedOn"
                    ) -> { // If it's calender and ( created on and modified on )
                        // For CreatedOn and ModifiedOn only the calendar layout and its text
                        // layout are shown; all other input groups are hidden.
                        mSpinnerTIL.visibility = View.GONE
                        mAddEditMultiTIL.visibility = View.GONE
                        mEditLabelTIL.visibility = View.GONE
                        mSwitchLayout.visibility = View.GONE
                        mCheckBoxLayout.visibility = View.GONE
                        mRadioGroupLayout.visibility = View.GONE
                        mCalenderLayout.visibility = View.VISIBLE
                        mCalenderTIL.visibility = View.VISIBLE
                        // Forced read-only on mobileFormField itself before
                        // dateSystemFieldCreation runs, so the change stays on the object that was
                        // passed in.
                        mobileFormField.IsReadOnly = "1"
                        dateSystemFieldCreation(
                            mobileFormField,
                            field,
                            fieldSubTypDetails,
                            mCalenderTIL,
                            mCalenderTIET,
                            mCalenderImg,
                            aRecordValues
                        )
                    }
                    // CreatedBy and ModifiedBy are treated as a read-only lookup, shown through
                    // the spinner widgets.
                    field.internalName.equals("CreatedBy") || field.internalName.equals(
                        "ModifiedBy"
                    ) -> { // It creates lookup case (user name ) to created and modified by
                        // The spinner layout is made visible explicitly here, since the row may
                        // not show it by default.
                        mSpinnerTIL.visibility = View.VISIBLE
                        mAddEditMultiTIL.visibility = View.GONE
                        mEditLabelTIL.visibility = View.GONE
                        mSwitchLayout.visibility = View.GONE
                        mCheckBoxLayout.visibility = View.GONE
                        mRadioGroupLayout.visibility = View.GONE
                        // Forced read-only before both helpers below run, so neither sees the
                        // field as editable.
                        mobileFormField.IsReadOnly = "1"
                        /*Setup lookup fields*/
                        lookupCreation(
                            mobileFormField,
                            field,
                            fieldSubTypDetails,
                            mSpinnerTIL,
                            mSpinnerTIET,
                            aRecordValues,
                            mActionBilderSaveValue,
                            aCommonSaveValue
                        )
                        // Called after lookupCreation on the same spinner views and save value;
                        // where both set the same thing, this call's value is the one that
                        // remains.
                        userSystemFieldCreation(
                            mobileFormField,
                            field,
                            fieldSubTypDetails,
                            mSpinnerTIL,
                            mSpinnerTIET,
                            aRecordValues,
                            mActionBilderSaveValue,
                            aCommonSaveValue
                        )
                    }
                    else -> {
                        // Dispatches on the subtype's internalName; a subtype not listed here
                        // matches no branch, and the row is still added with the layout's default
                        // visibility.
                        when (fieldSubTypDetails.internalName) {
                            "TinyInt", "Fax", "Email", "SmallInt", "Mobile", "Phone", "Website", "BigMoney", "DefaultInt", "Decimal", "Percentage", "BigInt", "SmallMoney", "SingleFreeText" -> {

                                /*Text EDT field*/
                                mSpinnerTIL.visibility = View.GONE
                                // Plain text, number, money and contact subtypes all share the
                                // single-line text widgets.
                                mEditLabelTIL.visibility = View.VISIBLE
                                // The literal "2" is passed as is; attachmentUploadCreation
                                // receives the same literal.
                                editTextCreation(
                                    mobileFormField,
                                    field,
                                    fieldSubTypDetails,
                                    mEditLabelTIET,
                                    mEditLabelTIL,
                                    aRecordValues,
                                    "2",
                                    aCommonSaveValue
                                )

                            }
                            "MultiHTMLText", "MultiFreeText" -> {
                                /*Multi free text field*/
                                mAddEditMultiTIL.visibility = View.VISIBLE
                                // Multi-line and HTML text use a separate text layout, so the
                                // single-line one is hidden.
                                mEditLabelTIL.visibility = View.GONE
                                /*multi free text edit box*/
                                multiLineTextCreation(
                                    mobileFormField,
                                    field,
                                    fieldSubTypDetails,
                                    mAddEditMultiEdt,
                                    mAddEditMultiTIL,
                                    aRecordValues,
                                    aCommonSaveValue
                                )
                            }
                            "SingleLineLable", "MultiLineLable" -> {
                                // Label rows hide the input widgets; note that the checkbox
                                // itself, not its layout, is what gets hidden here.
                                mSpinnerTIL.visibility = View.GONE
                                mAddEditMultiTIL.visibility = View.GONE
                                mEditLabelTIL.visibility = View.GONE
                                mCheckBoxChk.visibility = View.GONE
                                mRadioGroupLayout.visibility = View.GONE
                                /*Label any field*/

                                if (mobileFormField.IsShowLabelText == "1") {
                                    // The heading shows only when isShowLabelText is exactly "1";
                                    // any other value, including null, hides it.
                                    mHeading.visibility = View.VISIBLE
                                } else {
                                    mHeading.visibility = View.GONE
                                }
                                // A null fieldName gives an empty heading rather than the text
                                // "null".
                                mHeading.text = if (mobileFormField.FieldName != null) mobileFormField.FieldName else ""
                                // Receives both web views and the single-line text view, so one
                                // call serves both label subtypes.
                                nonEditLabelCreation(
                                    mobileFormField,
                                    field,
                                    fieldSubTypDetails,
                                    mAutoGrowTextWeb,
                                    mSingleLabelText,
                                    mTextWebView,
                                    mWebView
                                )

                                /*Border color label changes*/
                                val mHelper = TKHelper()
                                // Runs after nonEditLabelCreation on the same label views; the
                                // subtype name cannot be null here because the when has just
                                // matched it.
                                mHelper.borderColor(
                                    mobileFormField,
                                    mSingleLabelText,
                                    mAutoGrowTextWeb,
                                    fieldSubTypDetails.internalName!!,
                                    mTextWebView,
                                    mWebView
                                )

                            }
                            "FixedList", "LookupLite", "LookupFull" -> { //Based on SuBType
                                // Fixed lists and both lookup sizes share the spinner widgets and
                                // all go through lookupCreation.
                                mSpinnerTIL.visibility = View.VISIBLE
                                mAddEditMultiTIL.visibility = View.GONE
                                mEditLabelTIL.visibility = View.GONE
                                mSwitchLayout.visibility = View.GONE
                                mCheckBoxLayout.visibility = View.GONE
                                // Hiding the radio group keeps a lookup row from showing a
                                // leftover two-option widget.
                                mRadioGroupLayout.visibility = View.GONE
                                /*Setup lookup field*/
                                lookupCreation(
                                    mobileFormField,
                                    field,
                                    fieldSubTypDetails,
                                    mSpinnerTIL,
                                    mSpinnerTIET,
                                    aRecordValues,
                                    mActionBilderSaveValue,
                                    aCommonSaveValue
                                )

                            }
                            "TimeOnly", "DateOnly", "DateTime" -> {

                                /*Date and Time creation*/
                                mSpinnerTIL.visibility = View.GONE
                                // Date, time and date-time subtypes hide every input group except
                                // the calendar one.
                                mAddEditMultiTIL.visibility = View.GONE
                                mEditLabelTIL.visibility = View.GONE
                                mSwitchLayout.visibility = View.GONE
                                mCheckBoxLayout.visibility = View.GONE
                                mRadioGroupLayout.visibility = View.GONE
                                // The calendar layout and its text layout are both made visible;
                                // the calendar icon is passed along to the helper as well.
                                mCalenderLayout.visibility = View.VISIBLE
                                mCalenderTIL.visibility = View.VISIBLE

                                /*Calender type creations*/
                                calenderEditTextCreation(
                                    mobileFormField,
                                    field,
                                    fieldSubTypDetails,
                                    mCalenderTIL,
                                    mCalenderTIET,
                                    mCalenderImg,
                                    aRecordValues,
                                    mActionBilderSaveValue,
                                    aCommonSaveValue
                                )
                            }
                            "Signature", "Image", "Video", "Document" -> {
                                // Unlike the other branches, no sibling widget is hidden here; the
                                // attachment views are the member fields just set for this row,
                                // and the !! on internalName cannot fail because the when has
                                // matched it.
                                linAttachmentFields.visibility = View.VISIBLE
                                /*For image picker creation*/
                                attachmentUploadCreation(
                                    mobileFormField,
                                    field,
                                    fieldSubTypDetails,
                                    imgAttachedPreview,
                                    rlAttachmentPick,
                                    tvAttachmentName,
                                    fieldSubTypDetails.internalName!!,
                                    aRecordValues,
                                    mIvFileDelete,
                                    linAttachmentDetails,
                                    ivFileType,
                                    tvFileName,
                                    "2",
                                    aCommonSaveValue,
                                    mIvPlayBtn
                                )
                            }
                            "Alphanumeric", "Numeric" -> {
                                /*Autonumber*/
                                mSpinnerTIL.visibility = View.GONE
                                // Auto-number fields reuse the single-line text widgets but,
                                // unlike lookups, get no action-builder list.
                                mRadioGroupLayout.visibility = View.GONE
                                // The text layout is shown explicitly because
                                // autoIncrementCreation fills these same views.
                                mEditLabelTIL.visibility = View.VISIBLE
                                /*Auto number creation*/
                                autoIncrementCreation(
                                    mobileFormField,
                                    field,
                                    fieldSubTypDetails,
                                    mEditLabelTIET,
                                    mEditLabelTIL,
                                    aRecordValues,
                                    aCommonSaveValue
                                )

                            }
                            "ImageLabel" -> {
                                // Image labels use their own layout, text view and image view, and
                                // take no record values.
                                mImageLabelLayout.visibility = View.VISIBLE
                                imageLabelCreation(
                                    field,
                                    mobileFormField,
                                    mImageLabelTXT,
                                    mImageLabelImage
                                )
                            }
                            "KPIindicator" -> {
                                // The KPI group is shown for every KPI field, even when the record
                                // holds no value for it.
                                mGenericIndicatorLl.visibility = View.VISIBLE
                                // The FormTag set as the edit text's tag carries the field name,
                                // internal name, a fixed type and the raw record value; mValue is
                                // null when the record lacks that key.
                                val mFormTag = FormTag()
                                mFormTag.fieldName = mobileFormField.FieldName
                                mFormTag.internalName = field.internalName
                                mFormTag.mFieldType = "KPIindicator"
                                mFormTag.mValue = aRecordValues[field.internalName]
                                aCommonSaveValue.oldValue = mFormTag.mValue
                                mGenericEdt.tag = mFormTag
                                // setGenericIndicator runs only when the record has an entry for
                                // this field, and it also receives the entry stored under
                                // Utility.isLocal.
                                if (aRecordValues.containsKey(field.internalName)) {
                                    setGenericIndicator(
                                        mGenericEdt,
                                        mGenericTIL,
                                        mobileFormField,
                                        aRecordValues[field.internalName],
                                        aRecordValues[Utility.isLocal]
                                    )
                                }
                            }
                            "ToggleSwitch", "Checkbox", "Radiobutton", "DropdownList" -> {
                                // Text and spinner widgets are hidden before the two-option style
                                // is chosen.
                                mAddEditMultiTIL.visibility = View.GONE
                                mEditLabelTIL.visibility = View.GONE
                                // The DropdownList case below hands mSpinnerTIL, just set GONE
                                // here, to twoOptionDropDown, so it stays hidden unless that call
                                // changes its visibility.
                                mSpinnerTIL.visibility = View.GONE
                                // Each style receives field.defaultValue alongside the record
                                // values and the save value.
                                when (fieldSubTypDetails.internalName) {
                                    "ToggleSwitch" -> {
                                        /* two option field (switch)*/
                                        twoOptionSwitch(
                                            mobileFormField,
                                            field,
                                            fieldSubTypDetails,
                                            mSwitchLayout,
                                            mSwitchCompat,
                                            field.defaultValue,
                                            aRecordValues,
                                            aCommonSaveValue
                                        )
                                    }
                                    "Checkbox" -> {
                                        /* two option field (checkBox)*/
                                        twoOptionCheckBox(
                                            mobileFormField,
                                            field,
                                            fieldSubTypDetails,
                                            mCheckBoxLayout,
                                            mCheckBoxTxt,
                                            mCheckBoxChk,
                                            field.defaultValue,
                                            aRecordValues,
                                            aCommonSaveValue
                                        )
                                    }
                                    "Radiobutton" -> {
                                        /* two option field (radio button)*/
                                        twoOptionRadioButton(
                                            mobileFormField,
                                            field,
                                            fieldSubTypDetails,
                                            mRadioGroupLayout,
                                            mRadioGroupTxt,
                                            mRadioGroup,
                                            field.defaultValue,
                                            aRecordValues,
                                            aCommonSaveValue
                                        )
                                    }
                                    "DropdownList" -> {
                                        /*two option field (default - drop down)*/
                                        twoOptionDropDown(
                                            mobileFormField,
                                            field,
                                            fieldSubTypDetails,
                                            mSpinnerTIL,
                                            mSpinnerTIET,
                                            field.defaultValue,
                                            aRecordValues,
                                            aCommonSaveValue
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                // Only main-grid rows are added, and they are sized with layParam rather than
                // passParam.
                aColumnOne.addView(mView, layParam)
            }
        }
    }

    /**
     * Opens a time picker for one field and, on confirm, stores the chosen time in the view, the
     * layout tag and aSaveValue. fieldFormat decides both how the current text is parsed and which
     * output format is used.
     */
    fun timePickerDialog(
        aEditText: TextInputEditText,
        aEditTextInput: TextInputLayout,
        fieldFormat: String?,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue,
        aFiledType: Field
    ) {
        // c1 supplies "now" for the fallback start time. aDate starts at the current date and
        // time, and only its hour and minute are replaced by the picker, so its seconds and date
        // stay those of the moment the dialog opened.
        val c1 = Calendar.getInstance()
        val aDate = Calendar.getInstance()

        // Empty text, or text that isDateValid rejects for fieldFormat, makes the picker start at
        // the current clock time instead of failing to parse.
        if (aEditText.text.isNullOrEmpty() ||
            !TKHelper().isDateValid(aEditText.text.toString(), fieldFormat.toString())
        ) {
            mHours = c1.get(Calendar.HOUR_OF_DAY)
            mMinutes = c1.get(Calendar.MINUTE)
        } else if (!aEditText.text.isNullOrEmpty()) {
            // The stored text is re-expressed as 24-hour "HH:mm" so it can be split into numbers.
            // For example, text that converts to "14:30" seeds the picker at hour 14, minute 30.
            val date = TKHelper().convertDateTime(
                aEditText.text.toString(),
                fieldFormat.toString(),
                "HH:mm"
            )
            // Relies on convertDateTime returning a colon-separated pair; index 0 is the hour and
            // index 1 the minute.
            val dateSG: List<String> = date.toString().split(":")
            mHours = dateSG[0].toInt()
            mMinutes = dateSG[1].toInt()

        }
        // Passing false for the 24-hour flag makes the picker show an AM/PM clock, while hourOfDay
        // in the callback still arrives in the 0–23 range.
        val timePickerDialog = TimePickerDialog(
            context, TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->

                aDate[Calendar.HOUR_OF_DAY] = hourOfDay
                aDate[Calendar.MINUTE] = minute

                // The edit text's tag must be a FormTag, otherwise this cast throws inside the
                // callback. The tag's mFieldFormat, not the fieldFormat argument, sets the output
                // format below.
                val aFormTag = aEditText.tag as FormTag

                if (!fieldFormat.isNullOrEmpty()) {

                    // A fresh list replaces aTaskCommonVal on every confirm whenever a format
                    // exists, but it is only filled on the action-builder path.
                    aTaskCommonVal = ArrayList<CommonSaveValue>()
                    if (aSaveValue.isActionBilder) {
                        // Builds the single CommonSaveValue the action builder receives, copying
                        // the field identity from the FormTag and formatting the time with the
                        // field's own format.
                        val aCommonSaveValue = CommonSaveValue()
                        aCommonSaveValue.fieldName = aFormTag.fieldName
                        aCommonSaveValue.internalName = aFormTag.internalName
                        aCommonSaveValue.fieldType = aFormTag.mFieldType
                        aCommonSaveValue.value =
                            SimpleDateFormat(aFormTag.mFieldFormat)
                                .format(aDate.time)
                        aTaskCommonVal.add(aCommonSaveValue)

                        // The layout tag always holds the 24-hour "HH:mm" form regardless of
                        // display format, so later reads get a parseable time.
                        aEditTextInput.setTag(
                            SimpleDateFormat("HH:mm")
                                .format(aDate.time)
                        )
                        aEditText.setText(
                            SimpleDateFormat(aFormTag.mFieldFormat)
                                .format(aDate.time)
                        )
                        aSaveValue.textValue = SimpleDateFormat(aFormTag.mFieldFormat)
                            .format(aDate.time)

                        // Runs only after the text, tag and textValue are updated, so the change
                        // action sees the new time rather than the previous one.
                        callDateChangeActionBuilder(
                            aSaveValue,
                            aFiledType,
                            actionBilderSaveValue,
                            aEditText,
                            aEditTextInput,
                            aFormTag,
                            aDate,
                            aTaskCommonVal
                        )

                    } else {
                        // Fields without action-builder handling just receive the formatted time
                        // in the view and in textValue.
                        aEditText.setText(
                            SimpleDateFormat(aFormTag.mFieldFormat)
                                .format(aDate.time)
                        )
                        aSaveValue.textValue = SimpleDateFormat(aFormTag.mFieldFormat)
                            .format(aDate.time)

                    }

                } else {
                    // With no format the fallback pattern "hh:mm" is the 12-hour field, so a
                    // choice of 14:05 is displayed and saved as "02:05", while the tag below still
                    // records "14:05".
                    aEditText.setText(
                        SimpleDateFormat("hh:mm")
                            .format(aDate.time)
                    )
                    aSaveValue.textValue = SimpleDateFormat("hh:mm")
                        .format(aDate.time)
                }

                // Applied on every path, including after the action-builder branch already set the
                // same value.
                aEditTextInput.setTag(
                    SimpleDateFormat("HH:mm")
                        .format(aDate.time)
                )

                // Confirming a time clears any earlier validation error shown on the layout.
                aEditTextInput.setError(null)
                aEditTextInput.setErrorEnabled(false)
            },
            mHours,
            mMinutes,
            false
        )
        timePickerDialog.show()
        // The negative button is labelled "Cancel" and its click calls callDateLeaveActionBuilder
        // with the same field arguments, so cancelling can still trigger leave actions.
        timePickerDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE, "Cancel",
            DialogInterface.OnClickListener { di, i ->
                callDateLeaveActionBuilder(
                    aSaveValue,
                    aFiledType,
                    actionBilderSaveValue,
                    aEditText,
                    aEditTextInput
                )
            }
        )
    }

    /**
     * A null or empty default (as judged by TKHelper.isNullOrEmpty) leaves whatever text the field
     * already has untouched.
     */
    private fun setDefaultValue(aEditText: TextInputEditText, aDefaultValue: String?) {
        if (!TKHelper().isNullOrEmpty(aDefaultValue)) {
            aEditText.setText(aDefaultValue)
        }
    }


    /**
     * Disables the drawer each time the screen resumes. The cast requires the host activity to be
     * TKMainActivity, or it throws a ClassCastException.
     */
    override fun onResume() {
        super.onResume()
        // Re-registers what onPause unregistered; unregistering first avoids a double registration.
        mLocalBroadcastManager?.let { it.unregisterReceiver(mBroadcastReceiver); it.registerReceiver(mBroadcastReceiver, mIntentFilter) }
        tKSubGridFields?.let { it.unRegisterSubGridBroadCasteReceiver(); it.registerSubGridBroadCasteReceiver() }

        (activity as TKMainActivity).setDrawerEnabled(false)

    }

    /**
     * addTextChangedListener adds rather than replaces, so calling this twice on one field stacks
     * two TKSubGridFieldsEditTextChangeListener1 instances.
     */
    private fun editTextChangeListener(aEditText: TextInputEditText, aEditTextInputLAY: TextInputLayout) {
        aEditText.addTextChangedListener(TKSubGridFieldsEditTextChangeListener1(aEditTextInputLAY))
    }

    /**
     * Wires a date field with a key listener and a text watcher. setOnKeyListener replaces any
     * earlier key listener, but the watcher is added, so repeated calls accumulate
     * watcher instances.
     */
    private fun CalendereditTextChangeListener(
        aEditText: TextInputEditText,
        aEditTextInputLAY: TextInputLayout,
        aFiledSubType: FieldSubType,
        aSaveValue: CommonSaveValue,
        aFiledType: Field
    ) {
        aEditText.setOnKeyListener(
            TKSubGridFieldsCalenderEditTextCreationInEditForm2(
                aEditText,
                aFiledType,
                aSaveValue
            )
        )
        aEditText.addTextChangedListener(
            TKSubGridFieldsEditTextChangeListener1(aEditTextInputLAY)
        )
    }


    /**
     * Installs a focus listener that runs once per ActionBuilderSaveValue entry on every focus
     * change, replacing any focus listener already set on the field.
     */
    fun CalenderFocusChangeListener(
        aEditText: TextInputEditText,
        aEditTextInputLAY: TextInputLayout,
        aSaveValue: CommonSaveValue,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aField: Field
    ) {
        aEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Any exception in the loop, such as a null mContext, a failed cast or an index
                // error, is only printed, and the remaining entries are skipped for that focus
                // event.
                try {
                    // With a null list the listener does nothing at all, including the hint reset
                    // and date validation.
                    if (actionBilderSaveValue != null) {
                        for (i in actionBilderSaveValue.indices) {
                            // FieldInternalName holds the trigger type (FieldOnFocus, FieldOnLeave
                            // or FieldOnChange), and triggerActionInternalName picks the Concat
                            // branch.
                            val FieldInternalName: String? =
                                actionBilderSaveValue.get(i).triggerOnTypeInternalName
                            val triggerActionInternalName: String? =
                                actionBilderSaveValue.get(i).triggerActionInternalName
                            val aActionBuilder = actionBilderSaveValue.get(i)
                            // Focus lost: restore the floating label, validate, then dispatch
                            // leave or change actions.
                            if (!hasFocus) {
                                aEditText.setHint("")
                                aEditTextInputLAY.setHint(aField.fieldName)
                                // Invalid non-empty text raises an alert and is cleared. Because
                                // the clear happens inside the loop, later entries see empty text,
                                // so the alert appears at most once per focus loss.
                                if (aEditText.text.toString().isNotEmpty() &&
                                    !TKHelper().isDateValid(
                                        aEditText.text.toString(),
                                        aField.fieldFormat.toString()
                                    )
                                ) {
                                    TKHelper().showAlert(mContext!!, "Invalid Date ${aField.fieldName}")
                                    aEditText.setText("")
                                }

                                // Matching on "ConcatAction" ignores case, as do the actionValue
                                // comparisons that follow.
                                if (!triggerActionInternalName.equals("ConcatAction", true)) {
                                    // True when none of the four action values names this field by
                                    // internal name. In that case the action fires without
                                    // requiring a valid date.
                                    if (!aActionBuilder.actionValue1.equals(aField.internalName, true) &&
                                        !aActionBuilder.actionValue2.equals(aField.internalName, true) &&
                                        !aActionBuilder.actionValue3.equals(aField.internalName, true) &&
                                        !aActionBuilder.actionValue4.equals(aField.internalName, true)
                                    ) {
                                        if (aSaveValue.isActionBilder && FieldInternalName == "FieldOnLeave") {

                                            // Each dispatch wraps only the current entry in a new
                                            // list, so dateAndTimeActionBuilder handles one action
                                            // at a time. The list is cleared only after that call
                                            // returns.
                                            val aActionBilderSaveValue =
                                                ArrayList<ActionBuilderSaveValue>()
                                            aActionBilderSaveValue.add(actionBilderSaveValue.get(i))

                                            dateAndTimeActionBuilder(
                                                aEditText,
                                                aEditTextInputLAY,
                                                aField,
                                                aActionBilderSaveValue,
                                                aSaveValue,
                                                FieldInternalName
                                            )
                                            aActionBilderSaveValue.clear()

                                        }

                                        // A change action fires only when dateOldValue was already
                                        // seeded (non-null) and differs from the current text.
                                        // Afterwards dateOldValue is updated so the same value
                                        // does not fire twice.
                                        if (aSaveValue.isActionBilder && FieldInternalName == "FieldOnChange" &&
                                            aSaveValue.dateOldValue != null &&
                                            aSaveValue.dateOldValue != aEditText.text.toString()
                                        ) {
                                            val aActionBilderSaveValue =
                                                ArrayList<ActionBuilderSaveValue>()
                                            aActionBilderSaveValue.add(actionBilderSaveValue.get(i))

                                            dateAndTimeActionBuilder(
                                                aEditText,
                                                aEditTextInputLAY,
                                                aField,
                                                aActionBilderSaveValue,
                                                aSaveValue,
                                                FieldInternalName
                                            )
                                            aActionBilderSaveValue.clear()

                                            aSaveValue.dateOldValue = aEditText.text.toString()
                                        }
                                    } else {
                                        // The action refers to this field, so it only runs for a valid, non-empty date
                                        if (aSaveValue.isActionBilder && FieldInternalName == "FieldOnLeave" &&
                                            aEditText.text.toString().isNotEmpty() &&
                                            !triggerActionInternalName.equals("ConcatAction", true)
                                        ) {
                                            // When the action references this field, a leave
                                            // action runs only for a valid date, and an invalid
                                            // one raises an alert. Invalid text was already
                                            // cleared above, so the alert branch needs text that
                                            // still fails validation here.
                                            if (TKHelper().isDateValid(
                                                    aEditText.text.toString(),
                                                    aField.fieldFormat.toString()
                                                )
                                            ) {
                                                val aActionBilderSaveValue =
                                                    ArrayList<ActionBuilderSaveValue>()
                                                aActionBilderSaveValue.add(actionBilderSaveValue.get(i))

                                                dateAndTimeActionBuilder(
                                                    aEditText,
                                                    aEditTextInputLAY,
                                                    aField,
                                                    aActionBilderSaveValue,
                                                    aSaveValue,
                                                    FieldInternalName
                                                )
                                                aActionBilderSaveValue.clear()
                                            } else {
                                                TKHelper().showAlert(mContext!!, "Invalid Date ${aField.fieldName}")
                                            }
                                        }

                                        // Same old-value rule as the non-referencing case, plus a
                                        // non-empty, valid date requirement. dateOldValue advances
                                        // only on success.
                                        if (aSaveValue.isActionBilder && FieldInternalName == "FieldOnChange" &&
                                            aSaveValue.dateOldValue != null &&
                                            aSaveValue.dateOldValue != aEditText.text.toString() &&
                                            aEditText.text.toString().isNotEmpty()
                                        ) {
                                            if (TKHelper().isDateValid(
                                                    aEditText.text.toString(),
                                                    aField.fieldFormat.toString()
                                                )
                                            ) {
                                                val aActionBilderSaveValue =
                                                    ArrayList<ActionBuilderSaveValue>()
                                                aActionBilderSaveValue.add(actionBilderSaveValue.get(i))

                                                dateAndTimeActionBuilder(
                                                    aEditText,
                                                    aEditTextInputLAY,
                                                    aField,
                                                    aActionBilderSaveValue,
                                                    aSaveValue,
                                                    FieldInternalName
                                                )
                                                aActionBilderSaveValue.clear()

                                                aSaveValue.dateOldValue = aEditText.text.toString()
                                            } else {
                                                TKHelper().showAlert(mContext!!, "Invalid Date ${aField.fieldName}")
                                            }
                                        }
                                    }

                                } else {

                                    // Concat actions reload the form's action-builder data with
                                    // mode "2" for mFormID, then ask which concatenation applies
                                    // to this field on leave. A missing fieldID is passed as an
                                    // empty string.
                                    mActionBuilder.getActionBuilderFunction(
                                        mContext,
                                        myDynamicLAY,
                                        mFragmentList,
                                        "2",
                                        mFormID
                                    )
                                    val aChangeConcatDta =
                                        mActionBuilder.checkConcatActionBuilder(
                                            aField.fieldID ?: "",
                                            "FieldOnLeave"
                                        )
                                    // Only the first two entries of the result are logged, as
                                    // field ID and value; nothing is written back to the form
                                    // here.
                                    if (aChangeConcatDta.size > 0) {
                                        mLogger.e("FieldId", aChangeConcatDta.get(0))
                                        mLogger.e("Value", aChangeConcatDta.get(1))
                                    }

                                }

                            } else {

                                // Focus gained: the edit text shows the expected format as its
                                // hint, and the layout shows the field name.
                                aEditText.setHint(aField.fieldFormat)
                                aEditTextInputLAY.setHint(aField.fieldName)


                                if (!triggerActionInternalName.equals("ConcatAction", true)) {
                                    // The keyboard is shown only for non-Concat entries and
                                    // requires mContext to be a TKMainActivity.
                                    TKHelper().show_keyboard(
                                        mContext!! as TKMainActivity
                                    )
                                    if (!aActionBuilder.actionValue1.equals(aField.internalName, true) &&
                                        !aActionBuilder.actionValue2.equals(aField.internalName, true) &&
                                        !aActionBuilder.actionValue3.equals(aField.internalName, true) &&
                                        !aActionBuilder.actionValue4.equals(aField.internalName, true)
                                    ) {
                                        // A focus action on a field that no action value
                                        // references fires unconditionally, with "FieldOnFocus"
                                        // passed as the trigger name.
                                        if (aSaveValue.isActionBilder && FieldInternalName == "FieldOnFocus") {

                                            val aActionBilderSaveValue =
                                                ArrayList<ActionBuilderSaveValue>()
                                            aActionBilderSaveValue.add(actionBilderSaveValue.get(i))

                                            dateAndTimeActionBuilder(
                                                aEditText,
                                                aEditTextInputLAY,
                                                aField,
                                                aActionBilderSaveValue,
                                                aSaveValue,
                                                "FieldOnFocus"
                                            )
                                            aActionBilderSaveValue.clear()

                                        }
                                    } else if (aSaveValue.isActionBilder && FieldInternalName == "FieldOnFocus" &&
                                        aEditText.text.toString().isNotEmpty()
                                    ) {
                                        // When the action references this field, a focus action
                                        // needs a valid non-empty date, and an invalid one only
                                        // raises an alert without clearing the text.
                                        if (TKHelper().isDateValid(
                                                aEditText.text.toString(),
                                                aField.fieldFormat.toString()
                                            )
                                        ) {
                                            val aActionBilderSaveValue =
                                                ArrayList<ActionBuilderSaveValue>()
                                            aActionBilderSaveValue.add(actionBilderSaveValue.get(i))

                                            dateAndTimeActionBuilder(
                                                aEditText,
                                                aEditTextInputLAY,
                                                aField,
                                                aActionBilderSaveValue,
                                                aSaveValue,
                                                "FieldOnFocus"
                                            )
                                            aActionBilderSaveValue.clear()
                                        } else {
                                            TKHelper().showAlert(mContext!!, "Invalid Date ${aField.fieldName}")
                                        }
                                    }

                                } else {
                                    // Mirrors the leave-time Concat handling, but looks up
                                    // concatenations registered for "FieldOnFocus".
                                    mActionBuilder.getActionBuilderFunction(
                                        mContext,
                                        myDynamicLAY,
                                        mFragmentList,
                                        "2",
                                        mFormID
                                    )
                                    val aChangeConcatDta =
                                        mActionBuilder.checkConcatActionBuilder(
                                            aField.fieldID ?: "",
                                            "FieldOnFocus"
                                        )
                                    if (aChangeConcatDta.size > 0) {
                                        mLogger.e("FieldId", aChangeConcatDta.get(0))
                                        mLogger.e("Value", aChangeConcatDta.get(1))
                                    }

                                }


                            }
                        }
                    }
                } catch (e: Exception) {
                    // Errors are only printed here, so a failure shows no message to the user and
                    // leaves later entries unprocessed.
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * aAction is compared with each rule's triggerOnTypeInternalName, so only rules registered for
     * that trigger type run.
     */
    private fun dateAndTimeActionBuilder(
        aEditText: TextInputEditText,
        aEditTextInputLAY: TextInputLayout,
        aField: Field,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue, aAction: String
    ) {
        // The edit text's tag must be a FormTag; any other tag type makes this cast throw before
        // any rule runs.
        val tag = aEditText.tag as FormTag
        // Starting a new list drops entries added earlier, for example by the dialog's OK button,
        // so setDateAction sees only this field's value.
        aTaskCommonVal = ArrayList()
        val commonSaveValue = CommonSaveValue()
        commonSaveValue.fieldName = tag.fieldName
        commonSaveValue.internalName = tag.internalName
        commonSaveValue.fieldType = tag.mFieldType
        // convertDateTime gets the field's own format as both source and target format.
        commonSaveValue.value = TKHelper().convertDateTime(
            aEditText.text.toString(),
            aField.fieldFormat.toString(), aField.fieldFormat.toString()
        )
        aTaskCommonVal.add(commonSaveValue)

        // The layout tag keeps a second copy whose target format is looked up by suffixing
        // "DataBase" to the field format; for example, fieldFormat "dd/MM/yyyy" gives the key
        // "dd/MM/yyyyDataBase".
        aEditTextInputLAY.tag = TKHelper().convertDateTime(
            aEditText.text.toString(),
            aField.fieldFormat.toString(),
            TKHelper().getDateTimeFormatBasedOnAction(aField.fieldFormat + "DataBase")
        )
        // The visible text is converted with the field format on both sides, the same conversion
        // as the saved value above.
        aEditText.setText(
            TKHelper().convertDateTime(
                aEditText.text.toString(),
                aField.fieldFormat.toString(), aField.fieldFormat.toString()
            )
        )
        // With no rule list, only the saved value, the layout tag and the text are updated.
        if (actionBilderSaveValue != null) {
            try {
                // Each rule is handled separately; the try surrounds the whole loop, so an
                // exception stops all remaining rules.
                for (act in actionBilderSaveValue.indices) {
                    val triggerOnTypeInternalName =
                        actionBilderSaveValue[act].triggerOnTypeInternalName
                    val triggerActionInternalName =
                        actionBilderSaveValue[act].triggerActionInternalName

                    /*
                * Action Builder Set Date
                 * */
                    if (!triggerActionInternalName.equals("ConcatAction", true)) {
                        // Rules that name this field as one of their four operands
                        // (case-insensitive) are applied only after the text is validated; rules
                        // that name other fields are applied without validation.
                        if (actionBilderSaveValue[act].actionValue1.equals(
                                aField.internalName,
                                true
                            ) || actionBilderSaveValue[act].actionValue2.equals(
                                aField.internalName,
                                true
                            ) || actionBilderSaveValue[act].actionValue3.equals(
                                aField.internalName,
                                true
                            ) || actionBilderSaveValue[act].actionValue4.equals(
                                aField.internalName,
                                true
                            )
                        ) {
                            // Both conditions must hold: the save value is marked as
                            // action-builder driven, and the rule's trigger type equals aAction.
                            if (aSaveValue.isActionBilder && triggerOnTypeInternalName == aAction) {
                                // Empty text skips the rule silently, with no alert.
                                if (aEditText.text.toString().isNotEmpty()) {
                                    if (TKHelper().isDateValid(
                                            aEditText.text.toString(),
                                            aField.fieldFormat.toString()
                                        )
                                    ) {
                                        // A one-element list lets setDateAction apply just this
                                        // rule against the current field value.
                                        val actionBuilderSaveValue =
                                            ArrayList<ActionBuilderSaveValue>()
                                        actionBuilderSaveValue.add(actionBilderSaveValue[act])
                                        // Whichever boolean setDateAction returns, the text is
                                        // then re-run through the same field-format conversion.
                                        if (mActionBuilder.setDateAction(
                                                "Date",
                                                aTaskCommonVal,
                                                actionBuilderSaveValue
                                            )
                                        ) {
                                            aEditText.setText(
                                                TKHelper().convertDateTime(
                                                    aEditText.text.toString(),
                                                    aField.fieldFormat.toString(),
                                                    aField.fieldFormat.toString()
                                                )
                                            )
                                        } else {
                                            aEditText.setText(
                                                TKHelper().convertDateTime(
                                                    aEditText.text.toString(),
                                                    aField.fieldFormat.toString(),
                                                    aField.fieldFormat.toString()
                                                )
                                            )
                                        }
                                    } else {
                                        // Shown only for non-empty text that fails isDateValid for
                                        // the field format; the rule is not applied.
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Invalid Date " + aField.fieldName
                                        )
                                    }
                                }
                            }
                        } else {
                            // Same trigger checks as above, but neither emptiness nor date
                            // validity is tested before applying the rule.
                            if (aSaveValue.isActionBilder && triggerOnTypeInternalName == aAction) {
                                val actionBuilderSaveValue = ArrayList<ActionBuilderSaveValue>()
                                actionBuilderSaveValue.add(actionBilderSaveValue[act])
                                if (mActionBuilder.setDateAction(
                                        "Date",
                                        aTaskCommonVal,
                                        actionBuilderSaveValue
                                    )
                                ) {
                                    aEditText.setText(
                                        TKHelper().convertDateTime(
                                            aEditText.text.toString(),
                                            aField.fieldFormat.toString(), aField.fieldFormat.toString()
                                        )
                                    )
                                } else {
                                    aEditText.setText(
                                        TKHelper().convertDateTime(
                                            aEditText.text.toString(),
                                            aField.fieldFormat.toString(),
                                            aField.fieldFormat.toString()
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                // Any failure inside the rule loop is printed here and the method returns without
                // rethrowing.
                ex.printStackTrace()
            }
        }
    }

    /**
     * aSaveValue is used only by the Cancel button; aFiledType supplies the IDs for the subtype
     * lookup and the internal name that chooses task handling.
     */
    private fun customSingleDialog(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAYTag: TextInputLayout,
        aListID: ArrayList<ListValue>,
        aFiledName: String, aFiledType: Field, aSaveValue: CommonSaveValue
    ) {

        // Only entries with a non-empty textField are shown, and the same objects are added, so
        // later check flags change the caller's ListValue instances too.
        val aListFilerList = ArrayList<ListValue>()
        if (aListID.size > 0) {
            for (check in aListID.indices) {
                val listValue = aListID[check]
                if (!listValue.textField.isNullOrEmpty()) {
                    aListFilerList.add(listValue)
                }
            }
        }
        /*
        *If Edit tag not null thow selected tag value as tru in list
        * */
        if (aSpinnerLAYTag.tag != null) {
            // The layout tag holds the ID chosen at the last OK, so reopening the dialog marks
            // that entry as checked.
            val tag = aSpinnerLAYTag.tag as String?
            for (check in aListFilerList.indices) {
                val lisValue1 = aListFilerList[check]
                // The ID match ignores case; every entry with a matching ID gets check set to
                // true.
                if (lisValue1.listValueID.equals(tag, ignoreCase = true)) {
                    lisValue1.check = true
                }
            }
        }
        // activity!! throws if the fragment is not attached when the dialog is opened.
        val aDialog = Dialog(activity!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog cannot be cancelled, so it closes only through the OK or Cancel handlers,
        // which both dismiss it.
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_filter)

        /*
        * Inflate the List design and function
        * */
        val aItemRC = aDialog.findViewById<RecyclerView>(R.id.list_item)
        val aSubmitTXT = aDialog.findViewById<TextView>(R.id.ok_TXT)
        val aHeaderTXT = aDialog.findViewById<TextView>(R.id.lable_txt)
        val aCancelTXT = aDialog.findViewById<TextView>(R.id.cancel_TXT)
        val aNoRecordTXT: TextView = aDialog.findViewById(R.id.no_list_data_found)
        val aSearchEDT: EditText = aDialog.findViewById(R.id.item_search_EDT)

        aSearchEDT.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable) {
                // Every text change re-filters the already-cleaned list; the filter results and
                // no-record label are handled inside filter.
                filter(
                    editable.toString(), aListFilerList,
                    aNoRecordTXT, aItemRC, aFiledName
                )
            }
        })
        // For example, a field named "Status" shows "Choose your Status", and with no usable
        // entries the label reads "No status found".
        aHeaderTXT.text = "Choose your $aFiledName"
        if (aListFilerList.size > 0) {
            aItemRC.visibility = View.VISIBLE
            aNoRecordTXT.visibility = View.GONE
        } else {
            aNoRecordTXT.visibility = View.VISIBLE
            aItemRC.visibility = View.GONE
            aNoRecordTXT.text = "No " + aFiledName.lowercase() + " found"
        }

        // These fields are replaced each time a dialog opens; the OK handler reads the selection
        // from the adapter stored here.
        mLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        aItemRC.layoutManager = mLayoutManager
        mSingleSelectionAdapter = TKSingleSelectionAdapter(activity!!, aListFilerList)
        aItemRC.adapter = mSingleSelectionAdapter
        aDialog.show()


        aSubmitTXT.setOnClickListener {
            TKHelper().hideKeyboard(mContext!!)
            val mDataName = mSingleSelectionAdapter.dataName
            // A selected name containing a newline switches the field to multi-line
            // sentence-capitalised input; otherwise it uses word-capitalised single-line input.
            // The input type is set before the text.
            if (mDataName.contains("\n")) {
                aSpinnerEDT.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            } else {
                aSpinnerEDT.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS
            }
            aSpinnerEDT.setText(mDataName)
            // The hint colour changes only for a non-empty selection; an empty selection leaves
            // the previous colour in place.
            if (mDataName.isNotEmpty()) {
                setTextInputLayoutHintColor(aSpinnerLAYTag, mContext!!, R.color.edittextfocus)
            }
            // Both type IDs are unwrapped with !!, so a field lacking either throws here. The
            // returned internalName becomes the fieldType of every task value built below.
            val fieldSubTypDetails = mDBHelper.getFieldSubTypDetails(
                "FieldSubType", aFiledType.fieldSubTypeID!!,
                aFiledType.fieldTypeID!!
            )
            // The spinner edit text's tag must be a FormTag, supplying the fieldName recorded with
            // each task value.
            val tag = aSpinnerEDT.tag as FormTag
            if (aFiledType.internalName.equals("ModuleID", true) && isTask) {
                val commonSaveValue = CommonSaveValue()
                commonSaveValue.fieldName = aFiledName
                commonSaveValue.fieldName = tag.fieldName
                commonSaveValue.internalName = aFiledType.internalName
                commonSaveValue.fieldType = fieldSubTypDetails.internalName
                // ModuleID stores the selected display name, while RecordID and Status below store
                // the selected ID.
                commonSaveValue.value = mDataName
                aTaskCommonVal.add(commonSaveValue)
                if (!aTaskCommonVal.isNullOrEmpty() && aTaskCommonVal.size > 0) {
                    // The index range is fixed when the loop starts, so entries appended inside it
                    // are not visited. Each existing RecordID entry adds one empty value and one
                    // setSingleContactName("Task") call.
                    for (aTaskVal in aTaskCommonVal.indices) {
                        val TaskTemValue = aTaskCommonVal[aTaskVal]
                        if (TaskTemValue.internalName.equals(
                                "RecordID",
                                true
                            )
                        ) {
                            val aGetSingleContact = CommonSaveValue()
                            aTaskCommonVal.add(aGetSingleContact)
                            setSingleContactName("Task")
                        }
                    }
                }
            } else if (aFiledType.internalName.equals("RecordID", true) && isTask) {
                // RecordID keeps the adapter's selected ID rather than its text.
                val commonSaveValue = CommonSaveValue()
                commonSaveValue.fieldName = tag.fieldName
                commonSaveValue.internalName = aFiledType.internalName
                commonSaveValue.fieldType = fieldSubTypDetails.internalName
                commonSaveValue.value = mSingleSelectionAdapter.dataID
                aTaskCommonVal.add(commonSaveValue)
            } else if (aFiledType.internalName.equals("Status", true) && isTask) {
                // The layout tag still holds the previous selection here, because it is only
                // updated after these branches. This condition fires when the previous ID equals
                // this specific value and the new ID differs.
                if (aSpinnerLAYTag.tag != null && aSpinnerLAYTag.tag.toString()
                        .equals("3A90320F-526B-4C7B-A33B-925F4E48F47D", true) &&
                    !mSingleSelectionAdapter.dataID.equals(
                        "3A90320F-526B-4C7B-A33B-925F4E48F47D"
                    )
                ) {
                    setSingleContactName("Task2")
                }
                val trim = mDataName.trim().toString()
                // The match is case-sensitive after trimming: " Completed " gives "Task_Complete",
                // while "completed" gives "Task_InProgress".
                val ActionValue: String = if (
                    trim.equals("Completed")
                ) "Task_Complete" else "Task_InProgress"
                setSingleContactName(ActionValue)
                val commonSaveValue = CommonSaveValue()
                commonSaveValue.fieldName = tag.fieldName
                commonSaveValue.internalName = aFiledType.internalName
                commonSaveValue.fieldType = fieldSubTypDetails.internalName
                commonSaveValue.value = mSingleSelectionAdapter.dataID
                aTaskCommonVal.add(commonSaveValue)
            }
            // Updating the tag last is what lets the Status branch compare the old and new IDs;
            // the next dialog preselects this ID.
            aSpinnerLAYTag.tag = mSingleSelectionAdapter.dataID
            aDialog.dismiss()
        }

        aCancelTXT.setOnClickListener {
            // Cancel reruns the action builder only for this field type ID (compared ignoring
            // case) and only when the save value is marked as action-builder driven. It never
            // changes the text or the tag.
            if (aFiledType.fieldTypeID.equals("17100000-0000-0000-0000-171000000300", true)) {
                if (aSaveValue.isActionBilder) {
                    // The action builder is re-run with the mode string "2" over the current form
                    // layout, fragment list and form ID.
                    mActionBuilder.getActionBuilderFunction(
                        mContext,
                        myDynamicLAY,
                        mFragmentList, "2", mFormID
                    )
                    // A missing field ID is passed as an empty string; the rules are looked up for
                    // the "FieldOnLeave" trigger.
                    val actionBilderConcatFieldIDs =
                        mActionBuilder.checkConcatActionBuilder(
                            aFiledType.fieldID ?: "",
                            "FieldOnLeave"
                        )
                    // When rules are found, the first two returned entries are logged as the field
                    // ID and the value.
                    if (actionBilderConcatFieldIDs.size > 0) {
                        mLogger.e("FieldId", actionBilderConcatFieldIDs[0])
                        mLogger.e("Value", actionBilderConcatFieldIDs[1])
                    }

                }
            }
            aDialog.dismiss()
        }
    }

    private fun customMultiDialog(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAY: TextInputLayout,
        aListData: ArrayList<ListValue>,
        fieldName: String,
        aSaveValue: CommonSaveValue,
        aFiledType: Field
    ) {
        // Entries whose textField is null or empty are dropped, e.g. three items with one blank
        // show two. The kept items are the caller's own objects, so the check flags set below
        // change aListData too.
        val aListFilerList = ArrayList<ListValue>()
        if (aListData.size > 0) {
            for (listData in aListData) {
                if (!listData.textField.isNullOrEmpty())
                    aListFilerList.add(listData)
            }
        }

        // The tag holds the selection confirmed by the last OK. IDs are matched without regard to
        // case, and flags are only ever set to true here, never cleared.
        if (aSpinnerLAY.tag != null) {
            val aMultiSelectValueTag =
                aSpinnerLAY.tag as ArrayList<ListValue>
            for (i in aMultiSelectValueTag.indices) {
                for (listData in aListFilerList) {
                    if (listData.listValueID.equals(
                            aMultiSelectValueTag[i]
                                .listValueID, ignoreCase = true
                        )
                    ) {
                        listData.check = true
                    }
                }
            }
        }

        // activity!! throws if the fragment is not attached. A non-cancelable dialog closes only
        // through OK or Cancel.
        val aDialog = Dialog(activity!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_filter)

        val aItemRC = aDialog.findViewById<RecyclerView>(R.id.list_item)
        val okTXT = aDialog.findViewById<TextView>(R.id.ok_TXT)
        val labelTXT = aDialog.findViewById<TextView>(R.id.lable_txt)
        val cancelTXT = aDialog.findViewById<TextView>(R.id.cancel_TXT)
        val aNoRecordTXT = aDialog.findViewById<TextView>(R.id.no_list_data_found)
        val searchEDT: EditText = aDialog.findViewById(R.id.item_search_EDT)

        labelTXT.text = "${getString(R.string.lookup_title)} $fieldName"

        searchEDT.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Every edit filters the full list again, not the previous result, so deleting
                // characters brings entries back.
                Multiselectfilter(
                    s.toString(), aListFilerList, aNoRecordTXT, aItemRC, fieldName
                )
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        // A new manager and adapter are built on every open, showing the list with its current
        // check flags.
        mLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        aItemRC.layoutManager = mLayoutManager
        mMultiSelectionAdapter = TKMultiSelectionAdapter(activity!!, aListFilerList)
        aItemRC.adapter = mMultiSelectionAdapter
        aDialog.show()

        // Listeners set after show() still apply, because clicks reach them later on the main
        // thread.
        okTXT.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                val aSelectdData: String = mMultiSelectionAdapter.getDataName()
                // A non-empty result is trimmed by removeLastChar before it is shown; an empty
                // result clears the field.
                if (aSelectdData != ""){
                    aSpinnerEDT.setText(mFilterFunction.removeLastChar(aSelectdData))
                }else{
                    aSpinnerEDT.setText(aSelectdData)
                }
                // The hint colour marks whether anything is selected: the hint colour for none,
                // the focus colour otherwise.
                if (aSelectdData.isEmpty()) {
                    setTextInputLayoutHintColor(
                        aSpinnerLAY, mContext!!, R.color.text_hint_color
                    )
                } else {
                    setTextInputLayoutHintColor(
                        aSpinnerLAY, mContext!!, R.color.edittextfocus
                    )
                }
                // Storing the adapter's data here is what lets the next open mark these entries
                // again through the loop above.
                aSpinnerLAY.tag = mMultiSelectionAdapter.getData()
                aDialog.dismiss()
            }
        })
        cancelTXT.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Cancel never changes the text or the tag. Only for fields with this fixed type
                // ID whose save value is flagged isActionBilder does it run the action builder and
                // then query FieldOnLeave actions for the field.
                if (aFiledType.fieldTypeID.equals(
                        "17100000-0000-0000-0000-171000000300",
                        true
                    ) && aSaveValue.isActionBilder
                ) {
                    mActionBuilder.getActionBuilderFunction(
                        mContext,
                        myDynamicLAY,
                        mFragmentList,
                        "2",
                        mFormID
                    )
                    // A null fieldID becomes an empty string before the query.
                    val aFiledID: String = aFiledType.fieldID ?: ""
                    val checkData: ArrayList<String> =
                        mActionBuilder.checkConcatActionBuilder(
                            aFiledID,
                            "FieldOnLeave"
                        )
                    if (checkData.size > 0) {
                        mLogger.e("FieldId", checkData[0])
                        mLogger.e("Value", checkData[1])
                    }
                }
                aDialog.dismiss()
            }
        })
    }

    /**
     * Rebuilds the value list on every call and writes the results into the shared edit list; it
     * does not return them.
     */
    fun getFormValue() {
        val childCount = myDynamicLAY.childCount
        val aFormValue = ArrayList<AddFormValue>()
        for (i in 0 until childCount) {
            val mInflatedView = myDynamicLAY
                .getChildAt(i)
            val child_section_layout: RelativeLayout =
                mInflatedView.findViewById(R.id.form_parent_section_layout)
            val parent_section_TXT: TextView =
                mInflatedView.findViewById(R.id.parent_form_section)
            val mParentDymLAY: LinearLayout =
                mInflatedView.findViewById(R.id.dynamic_parent_layout)
            // A section whose label has no FormTag makes this cast throw.
            val pTag = parent_section_TXT.tag as FormTag

            // Only the exact string "1" takes the single-column reader; any other value, null
            // included, goes to the multi-column one.
            if (pTag.columnSection == "1") {
                getSingleFormValue(mInflatedView, aFormValue, i)
            } else {
                getMultipleFormValue(mInflatedView, aFormValue, i)
            }
        }
        // Each read value overwrites value, display value and text value on every shared entry
        // with an equal internalName. Read values with no match are dropped, and when two read
        // values share a name the later one wins.
        for (value in aFormValue) {
            for (listData in TkEditFormTabController.aCommonEditArrayList) {
                if (value.internalName ==
                        listData.internalName
                ) {
                    listData.value = value.value
                    listData.aDisplayValue = value.displayValue
                    listData.textValue = value.textValue
                }
            }
        }
    }

    /**
     * Every row is inflated from a layout that holds all widget kinds; a non-null tag on a widget
     * marks the kind that row actually uses.
     */
    private fun getSingleFormValue(
        aView: View,
        aFormValue: ArrayList<AddFormValue>,
        aChild: Int
    ) {
        val aDymLL = aView.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
        val aCount = aDymLL.childCount

        for (i in 0 until aCount) {
            // A null child throws here.
            val aLL = aDymLL.getChildAt(i)!!
            val aEditText = aLL.findViewById<TextInputEditText>(R.id.form_add_EDT)
            val aSpinnerLAY = aLL.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
            val aSpinnerEDT = aLL.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
            val aMultiLineEDT = aLL.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
            val aSwitchCompat = aLL.findViewById<SwitchCompat>(R.id.form_switch)
            val aSwitchCompatLayout =
                aLL.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
            val aRadioGroup = aLL.findViewById<RadioGroup>(R.id.form_radio_group)
            val aRadioGroupLayout =
                aLL.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
            val aCheckBoxLayout =
                aLL.findViewById<LinearLayout>(R.id.form_checkbox_layout)
            val aCheckbox = aLL.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
            val imgAttachedPreview1 =
                aLL.findViewById<ImageView>(R.id.img_attached_preview)
            val aRecImageLL = aLL.findViewById<RelativeLayout>(R.id.rl_attachment_pick)
            val aExpCalenderLAY =
                aLL.findViewById<TextInputLayout>(R.id.form_editTextDate_LAY)
            val aExpCalenderEDT =
                aLL.findViewById<TextInputEditText>(R.id.form_editTextDate_EDT)
            val l2 = aLL.findViewById<LinearLayout>(R.id.llGenericIndicator)
            val edtGeneric = aLL.findViewById<TextInputEditText>(R.id.form_genericIndicator_Edt)
            val edtGenericLAY = aLL.findViewById<TextInputLayout>(R.id.form_genericIndicator_TL)
            val value = AddFormValue()
            // The generic indicator seeds internalName and value from its FormTag, and a null
            // mValue becomes an empty string.
            if (edtGeneric.tag != null) {
                val pTag: FormTag = edtGeneric.tag as FormTag
                value.internalName = pTag.internalName.toString()
                value.value = pTag.mValue ?: ""
            }

            // The readers run in this fixed order on the same value object, and each gets the
            // section index aChild except the radio and image readers.
            if (aEditText.tag != null) {
                getEditTextValue(aEditText, value, aChild)
            }
            if (aMultiLineEDT.tag != null) {
                getMultiTextValue(aMultiLineEDT, value, aChild)
            }
            if (aSpinnerEDT.tag != null) {
                getSpinnerTextValue(aSpinnerEDT, aSpinnerLAY, value, aChild)
            }
            if (aExpCalenderEDT.tag != null) {
                getCalenderEditTextValue(
                    aExpCalenderEDT, aExpCalenderLAY, value, aChild
                )
            }
            if (aRadioGroupLayout.tag != null) {
                getRadioGroupTextValue(aRadioGroupLayout, aRadioGroup, value)
            }
            if (aSwitchCompatLayout.tag != null) {
                getSwitchCompatTextValue(
                    aSwitchCompatLayout,
                    aSwitchCompat,
                    value,
                    aChild
                )
            }
            if (aCheckBoxLayout.tag != null) {
                getCheckBoxTextValue(aCheckBoxLayout, aCheckbox, value, aChild)
            }
            if (imgAttachedPreview1.tag != null) {
                getImageViewTagValue(value, imgAttachedPreview1)
            }

            // A value is added for every row, even one with no tagged widget, which leaves it with
            // AddFormValue's defaults.
            aFormValue.add(value)
        }
    }

    /**
     * Leaves aValue untouched when the image view has no tag.
     */
    private fun getImageViewTagValue(aValue: AddFormValue, imgAttachedPreview1: ImageView) {
        if (imgAttachedPreview1.tag != null) {
            val mFormTag = imgAttachedPreview1.tag as FormTag
            aValue.internalName = mFormTag.internalName.toString()
            // Image and Document fields copy the tag's value as it is, with null turned into an
            // empty string for both value and textValue.
            if (mFormTag.mFieldType.equals("Image")
                || mFormTag.mFieldType.equals("Document")
            ) {
                aValue.value = mFormTag.mValue ?: ""
                aValue.textValue = mFormTag.mValue ?: ""
            } else {
                // Only a filled-in value is written back; a signature bitmap is first saved to a file
                if (!mFormTag.mValue.isNullOrEmpty()) {
                    // Of the fields that carry a bitmap, only Signature ones are written to a
                    // file; the others keep their existing mValue.
                    if (mFormTag.bitmap != null) {
                        if (mFormTag.mFieldType == "Signature") {
                            val mfile = Utility.bitmapToFile(
                                mFormTag.bitmap,
                                mContext,
                                mObjectModule.internalName
                            )
                            // The inner loop breaks at the first match, so in each fragment only
                            // the first attachment with this field ID gets the new path.
                            for (parent in 0 until mFragmentList.size) {
                                val mParentFragmetn =
                                    mFragmentList.get(parent) as TKEditFormFragment
                                for (attach in 0 until mParentFragmetn.attachmentList.size) {
                                    if (mFormTag.fieldID == mParentFragmetn.attachmentList.get(
                                            attach
                                        ).MobileFormFieldID
                                    ) {
                                        mParentFragmetn.attachmentList.get(
                                            attach
                                        ).LocalFilePath = mfile
                                        break
                                    }
                                }
                            }
                            // Only the file name is kept, so a saved path ending in "sig.png"
                            // leaves value and textValue as "sig.png" while the attachment holds
                            // the full path.
                            mFormTag.mValue = File(mfile).name
                        }
                        // The non-null assertion holds because mValue was checked non-empty above
                        // and, for signatures, was just replaced by a file name.
                        aValue.value = mFormTag.mValue!!
                        aValue.textValue = mFormTag.mValue ?: ""
                    } else {
                        aValue.value = mFormTag.mValue!!
                        aValue.textValue = mFormTag.mValue ?: ""
                    }
                }
            }
        }
    }

    /**
     * The checkbox's own state decides the value, while the field name comes from the enclosing
     * layout's tag.
     */
    private fun getCheckBoxTextValue(
        aCheckBoxLayout: LinearLayout, aCheckbox: AppCompatCheckBox, aValue: AddFormValue,
        aChild: Int
    ) {
        val mFormTag = aCheckBoxLayout.tag as FormTag
        aValue.internalName = mFormTag.internalName.toString()
        if (aCheckbox.isChecked) {
            aValue.value = "1"
            aValue.textValue = "1"
        } else {
            aValue.value = "0"
            aValue.textValue = "0"
        }
    }

    private fun getSwitchCompatTextValue(
        aSwitchCompatLayout: LinearLayout,
        aSwitchCompat: SwitchCompat, aValue: AddFormValue, aChild: Int
    ) {
        val mFormTag = aSwitchCompatLayout.tag as FormTag
        aValue.internalName = mFormTag.internalName.toString()
        if (aSwitchCompat.isChecked) {
            aValue.value = "1"
            aValue.textValue = "1"
        } else {
            aValue.value = "0"
            aValue.textValue = "0"
        }
    }

    /**
     * The option labels are loaded by the tag's fieldID, and the non-null assertion throws if that
     * ID is missing.
     */
    private fun getRadioGroupTextValue(
        aRadioGroupLayout: LinearLayout, aRadioGroup: RadioGroup,
        aValue: AddFormValue
    ) {
        val mFormTag = aRadioGroupLayout.tag as FormTag
        aValue.internalName = mFormTag.internalName.toString()
        val count = aRadioGroup.childCount
        val mFieldOption = mDBHelper.getFieldOptions(
            "FieldOption",
            mFormTag.fieldID!!
        )
        // A checked button at index 0 gives "1" with value1, and a checked button at any later
        // index gives "0" with value2. If no button is checked, aValue keeps whatever it held.
        // Children that are not RadioButtons are skipped but still count toward the index.
        for (i in 0 until count) {
            val o = aRadioGroup.getChildAt(i)
            if (o is RadioButton) {
                if (i == 0) {
                    if (o.isChecked) {
                        aValue.value = "1"
                        aValue.textValue = mFieldOption.value1.toString()
                    }
                } else {
                    if (o.isChecked) {
                        aValue.value = "0"
                        aValue.textValue = mFieldOption.value2.toString()
                    }
                }
            }
        }
    }

    /**
     * Multi-select fields read the chosen ListValue list from the layout's tag. Single-select
     * fields accept either a list or any other tag object.
     */
    private fun getSpinnerTextValue(
        aSpinnerEDT: TextInputEditText, aSpinnerLAY: TextInputLayout,
        aValue: AddFormValue, aChild: Int
    ) {
        val mFormTag = aSpinnerEDT.tag as FormTag
        aValue.internalName = mFormTag.internalName.toString()
        if (mFormTag.multiSelect == "1") {
            if (aSpinnerLAY.tag != null) {
                val selectedData = aSpinnerLAY.tag as java.util.ArrayList<ListValue>

                val listValue = StringBuilder()
                val textValue = java.lang.StringBuilder()
                // Each ID and each name is followed by a comma, and both strings then go through
                // removeLastChar.
                for (li in 0 until selectedData.size) {
                    listValue.append(selectedData.get(li).listValueID).append(",")
                    // Resolve the display name: user, then list value, then the looked-up record
                    var recordname = mDBHelper.getAssiginedUserNAme(
                        "User",
                        selectedData.get(li).listValueID!!
                    )
                    if (recordname == "") {
                        recordname = mDBHelper.getFieldListName(
                            "ListValue",
                            selectedData.get(li).listValueID!!
                        )
                    }
                    // The fallback takes the module of the first FieldLookup entry for this field
                    // and asks it for the record's business name.
                    if (recordname == "") {
                        val mList = mDBHelper.getFiledLookupIDList(
                            "FieldLookup",
                            mFormTag.fieldID!!
                        )
                        if (mList.size > 0) {
                            val relatedModule = mDBHelper.getModuleInternalName(
                                "Module",
                                mList.get(0).moduleID.toString()
                            )
                            recordname = mDBHelper.getBusinessName(
                                relatedModule,
                                selectedData.get(li).listValueID!!
                            )
                        }
                    }
                    // A name is appended even when every lookup returned empty, so the nth entry
                    // in textValue still lines up with the nth ID in value.
                    textValue.append(recordname).append(",")
                }

                aValue.value = mFilterFunction.removeLastChar(listValue.toString())
                aValue.textValue = mFilterFunction.removeLastChar(textValue.toString())
                aValue.displayValue = aSpinnerEDT.text.toString()
            } else {
                // With no selection stored on the layout, all three outputs are cleared.
                aValue.value = ""
                aValue.textValue = ""
                aValue.displayValue = ""
            }
        } else {
            // In single-select mode with a null layout tag, aValue is left unchanged.
            if (aSpinnerLAY.tag != null) {
                if (aSpinnerLAY.tag is java.util.ArrayList<*>) {
                    val mList = aSpinnerLAY.tag as ArrayList<ListValue>
                    for ((counter, list) in mList.withIndex()) {
                        // IDs are appended to the current aValue.value rather than replacing it.
                        // Starting from an empty value with IDs 3 and 7, the result is "3,7".
                        aValue.value = aValue.value + list.listValueID
                        if (counter + 1 != mList.size) {
                            aValue.value = aValue.value + ","
                        }
                    }
                    aValue.displayValue = aSpinnerEDT.text.toString()
                    aValue.textValue = aSpinnerEDT.text.toString()
                } else {
                    // A non-list tag is taken as the ID through its toString.
                    aValue.value = aSpinnerLAY.tag.toString()
                    aValue.textValue = aSpinnerEDT.text.toString()
                    aValue.displayValue = aSpinnerEDT.text.toString()
                }
                // Names are resolved in the same order as for multi-select: user, then list value,
                // then the looked-up module record.
                var assignedName = mDBHelper.getAssiginedUserNAme(
                    "User", aValue
                        .value
                )
                if (assignedName == "") assignedName = mDBHelper.getFieldListName(
                    "ListValue", aValue
                        .value
                )
                if (assignedName == "") {
                    // Any exception from the lookup chain is caught here and leaves the name empty
                    // instead of stopping the read.
                    try {
                        val mList = mDBHelper.getFiledLookupIDList(
                            "FieldLookup",
                            mFormTag.fieldID!!
                        )
                        if (mList.size > 0) {
                            val relatedModule = mDBHelper.getModuleInternalName(
                                "Module",
                                mList.get(0).moduleID.toString()
                            )
                            assignedName = mDBHelper.getBusinessName(
                                relatedModule,
                                aValue.value
                            )
                        }
                    } catch (e: Exception) {
                        assignedName = ""
                        e.printStackTrace()
                    }
                }
                // In every single-select case with a tag, both textValue and displayValue end up
                // as the text shown in the field.
                aValue.displayValue = aSpinnerEDT.text.toString()
                aValue.textValue = aSpinnerEDT.text.toString()
            }
        }
    }

    /**
     * Reads a calendar-style row into aValue. Multi-select rows take their selections from the
     * layout's tag. Single-value rows convert the typed text into the database date format.
     */
    private fun getCalenderEditTextValue(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAY: TextInputLayout,
        aValue: AddFormValue,
        aChild: Int
    ) {

        // The cast requires the edit text's tag to be a FormTag; getSubchildValue calls this only
        // when that tag is non-null.
        val mFormTag = aSpinnerEDT.tag as FormTag
        aValue.internalName = mFormTag.internalName.toString()
        // multiSelect is a string flag, and only "1" selects the list path.
        if (mFormTag.multiSelect == "1") {
            if (aSpinnerLAY.tag != null) {
                // The layout's tag holds the selected ListValue list. A null tag means nothing was
                // picked, so value and textValue become empty.
                val mSelectedEnumValue = aSpinnerLAY.tag as java.util.ArrayList<ListValue>
                val mValue = StringBuilder()
                val mDisplayValue = StringBuilder()
                // Builds two parallel comma-joined strings: ids for value and names for textValue.
                // For example, ids 5 and 9 produce "5,9," here, which is trimmed to "5,9" at the
                // end.
                for (i in 0 until mSelectedEnumValue.size) {
                    mValue.append(mSelectedEnumValue[i].listValueID)
                    mValue.append(",")

                    // The display name comes from up to three sources, each tried only while the
                    // name is still the empty string: the User table, then ListValue, then the
                    // business record of the lookup module.
                    var mDisplayValueName = mDBHelper.getAssiginedUserNAme(
                        "User",
                        mSelectedEnumValue[i].listValueID!!
                    )

                    if (mDisplayValueName == "") {
                        mDisplayValueName = mDBHelper.getFieldListName(
                            "ListValue",
                            mSelectedEnumValue[i].listValueID!!
                        )
                    }

                    if (mDisplayValueName == "") {
                        // Only the first FieldLookup entry picks the module. With no lookup
                        // entries the name stays empty.
                        val mLookUpList =
                            mDBHelper.getFiledLookupIDList("FieldLookup", mFormTag.fieldID!!)

                        if (mLookUpList.size > 0) {
                            val aModuleInternalName = mDBHelper.getModuleInternalName(
                                "Module",
                                mLookUpList[0].moduleID.toString()
                            )
                            mDisplayValueName = mDBHelper.getBusinessName(
                                aModuleInternalName,
                                mSelectedEnumValue[i].listValueID!!
                            )

                        }
                    }

                    // An unresolved name is still appended with its comma, so the names and ids
                    // keep the same positions.
                    mDisplayValue.append(mDisplayValueName)
                    mDisplayValue.append(",")
                }

                // Both joined strings end with a comma at this point, which removeLastChar trims.
                aValue.value = mFilterFunction.removeLastChar(mValue.toString())
                aValue.textValue = mFilterFunction.removeLastChar(mDisplayValue.toString())
            } else {
                aValue.value = ""
                aValue.textValue = ""
            }

        } else {
            // A single value with non-empty text is converted from the on-screen format to the
            // database format.
            if (aSpinnerEDT.text!!.isNotEmpty()) {
                // DateTime fields parse with the "DateTimeManual" format key and other types with
                // their bare type name. The output key is always the type name plus "DataBase".
                val aInternalFormat = if (mFormTag.mFieldType.equals("DateTime")) {
                    TKHelper().getDateTimeFormatBasedOnAction(mFormTag.mFieldType!!.toString() + "Manual")
                } else {
                    TKHelper().getDateTimeFormatBasedOnAction(mFormTag.mFieldType!!.toString())
                }

                val aDataBaseFormat =
                    TKHelper().getDateTimeFormatBasedOnAction(mFormTag.mFieldType!!.toString() + "DataBase")

                if (mFormTag.mFieldType.equals("DateTime")) {
                    // The typed DateTime text gets a ":00.000" suffix before conversion, so the
                    // input format must expect that longer string.
                    aValue.value =
                        TKHelper().convertManualDateTime(aSpinnerEDT.text!!.toString()+":00.000", aInternalFormat, aDataBaseFormat)
                } else {
                    aValue.value =
                        TKHelper().convertDateTime(aSpinnerEDT.text!!.toString(), aInternalFormat, aDataBaseFormat)
                }
                // Only value holds the database form. displayValue and textValue keep the text as
                // shown.
                aValue.displayValue = aSpinnerEDT.text.toString()
                aValue.textValue = aSpinnerEDT.text.toString()
            } else {
                // Empty text gives an empty value, and the other two fields copy the empty text.
                aValue.value = ""
                aValue.textValue = aSpinnerEDT.text.toString()
                aValue.displayValue = aSpinnerEDT.text.toString()
            }
        }
    }

    /**
     * Reads a single-line text field. When the field is flagged comma-separated, grouping commas
     * are stripped, so "1,234.5" is stored as "1234.5". Numeric types are then normalised by
     * checkDecimalTypeField.
     */
    private fun getEditTextValue(aEditText: TextInputEditText, aValue: AddFormValue, aChild: Int) {
        val aFormTag = aEditText.tag as FormTag
        aValue.internalName = aFormTag.internalName.toString()

        aValue.value = getTextValue(aEditText)
        aValue.textValue = getTextValue(aEditText)


        // Commas are removed only when isCommaSeparate is "1" and the trimmed text actually
        // contains one.
        if (aFormTag.isCommaSeparate == "1" && getTextValue(aEditText).contains(",")) {
            aValue.value = getTextValue(aEditText).replace(",", "")
            aValue.textValue = getTextValue(aEditText).replace(",", "")
            checkDecimalTypeField(aFormTag, aValue)
        } else {
            aValue.value = getTextValue(aEditText)
            aValue.textValue = getTextValue(aEditText)
            checkDecimalTypeField(aFormTag, aValue)
        }
    }

    /**
     * Only Decimal, BigMoney and SmallMoney fields are converted. Their decimal places come from
     * the Field table, defaulting to "0" when decimalPlace is null. A missing fieldID is looked up
     * as "".
     */
    private fun checkDecimalTypeField(aFormTag: FormTag, aValue: AddFormValue) {
        if (aFormTag.mFieldType.equals("Decimal") || aFormTag.mFieldType.equals("BigMoney") || aFormTag.mFieldType.equals(
                "SmallMoney"
            )
        ) {
            val aField = mDBHelper.getFieldDetails("Field", aFormTag.fieldID ?: "")

            // Only value is reformatted; textValue keeps the user's text after comma removal.
            aValue.value =
                TKHelper().convertDecimalValue(aValue.value, aField.decimalPlace ?: "0")
        }
    }

    /**
     * Multi-line text is stored trimmed in both value and textValue, with no comma or numeric
     * handling.
     */
    private fun getMultiTextValue(aMultiLineEDT: TextInputEditText, aValue: AddFormValue, aChild: Int) {
        val aFormTag = aMultiLineEDT.tag as FormTag
        aValue.internalName = aFormTag.internalName.toString()
        aValue.value = getTextValue(aMultiLineEDT)
        aValue.textValue = getTextValue(aMultiLineEDT)
    }


    /**
     * Walks every section under dynamic_parent_layout and reads column one, then column two, of
     * each section. Each row appends one AddFormValue to aFormValue in that order. parentView must
     * be non-null.
     */
    private fun getMultipleFormValue(parentView: View?, aFormValue: ArrayList<AddFormValue>, aChild: Int) {
        val mParentLayout =
            parentView!!.findViewById<LinearLayout>(R.id.dynamic_parent_layout)

        for (k in 0 until mParentLayout.childCount) {
            val mChildLayout = mParentLayout.getChildAt(k)
            val multiColumnLayout =
                mChildLayout.findViewById<LinearLayout>(R.id.form_multi_column)
            val mMultiColumnCount = multiColumnLayout.childCount

            val twoSectionLayout =
                mChildLayout.findViewById<LinearLayout>(R.id.form_two_column_section)

            val mColOneList =
                twoSectionLayout.findViewById<LinearLayout>(R.id.form_column_one)

            val mColTwoList =
                twoSectionLayout.findViewById<LinearLayout>(R.id.form_column_two)

            val mColOneCount = mColOneList.childCount
            val mColTwoCount = mColTwoList.childCount
            getSubchildValue(mColOneCount, mColOneList, aChild, aFormValue)
            getSubchildValue(mColTwoCount, mColTwoList, aChild, aFormValue)
        }
    }

    /**
     * Which control a row holds is decided by which of its views has a non-null tag. The checks
     * run in a fixed order on one shared AddFormValue, so a later reader overwrites fields set by
     * an earlier one. Every row appends an entry, even when no view is tagged.
     */
    private fun getSubchildValue(
        aColOneCount: Int,
        aColumnOne: LinearLayout,
        aChild: Int,
        aFormValue: ArrayList<AddFormValue>
    ) {
        for (j in 0 until aColOneCount) {
            val aInflatedLayout = aColumnOne.getChildAt(j)

            // The tag reads below dereference each lookup without a null check, so every row
            // layout must contain all of these ids.
            val mEditTextView =
                aInflatedLayout.findViewById<TextInputEditText>(R.id.form_inflate_edit_EDT)

            val mMultiEditText =
                aInflatedLayout.findViewById<TextInputEditText>(R.id.form_add_inflate_mul_EDT)

            val mSpinnerLAY =
                aInflatedLayout.findViewById<TextInputLayout>(R.id.form_inflate_spinner_LAY)

            val mSpinnerEDT =
                aInflatedLayout.findViewById<TextInputEditText>(R.id.form_inflate_spinner_EDT)

            val mCheckbox = aInflatedLayout
                .findViewById<AppCompatCheckBox>(R.id.form_inflate_checkbox)

            val mCheckBoxLayoutLayout = aInflatedLayout
                .findViewById<LinearLayout>(R.id.form_inflate_checkbox_layout)

            val mSwitchCompat = aInflatedLayout
                .findViewById<SwitchCompat>(R.id.form_inflate_switch)

            val mSwitchCompatLayout = aInflatedLayout
                .findViewById<LinearLayout>(R.id.form_inflate_SwitchCompat_layout)

            val mRadioGroup = aInflatedLayout
                .findViewById<RadioGroup>(R.id.form_inflate_radio_group)

            val mRadioGroupLayout = aInflatedLayout
                .findViewById<LinearLayout>(R.id.form_inflate_RadioGroup_layout)

            val imgAttachedPreview1 =
                aInflatedLayout.findViewById<ImageView>(R.id.img_attached_preview)

            val rlAttachmentPick1 =
                aInflatedLayout.findViewById<RelativeLayout>(R.id.rl_attachment_pick)

            val mCalenderEditTextView = aInflatedLayout
                .findViewById<TextInputEditText>(R.id.form_editTextDate_EDT)

            val mCalenderLayout =
                aInflatedLayout.findViewById<TextInputLayout>(R.id.form_editTextDate_LAY)

            val mllGenericIndicator =
                aInflatedLayout.findViewById<LinearLayout>(R.id.llGenericIndicator)

            val mTxtGenericIndicator =
                aInflatedLayout.findViewById<TextInputEditText>(R.id.form_genericIndicator_Edt)

            val mTxtGenericIndicatorLayout =
                aInflatedLayout.findViewById<TextInputLayout>(R.id.form_genericIndicator_TL)

            val aValue = AddFormValue()
            // A generic indicator takes its value from the tag's mValue rather than from visible
            // text, using "" when mValue is null.
            if (mTxtGenericIndicator.tag != null) {
                val aGenericIndicatorFormTag = mTxtGenericIndicator.tag as FormTag

                aValue.internalName = aGenericIndicatorFormTag.internalName.toString()
                aValue.value = aGenericIndicatorFormTag.mValue?:""
            }

            // Text, multi-line, spinner and calendar rows are identified by the tag on their edit
            // text.
            if (mEditTextView.tag != null) {
                getEditTextValue(mEditTextView, aValue, aChild)
            }
            if (mMultiEditText.tag != null) {
                getMultiTextValue(mMultiEditText, aValue, aChild)
            }
            if (mSpinnerEDT.tag != null) {
                getSpinnerTextValue(mSpinnerEDT, mSpinnerLAY, aValue, aChild);
            }
            if (mCalenderEditTextView.tag != null) {
                getCalenderEditTextValue(mCalenderEditTextView, mCalenderLayout, aValue, aChild);
            }

            // Radio, switch and checkbox rows are identified by the tag on their wrapping layout,
            // not on the control itself.
            if (mRadioGroupLayout.tag != null) {
                getRadioGroupTextValue(mRadioGroupLayout, mRadioGroup, aValue)
            }

            if (mSwitchCompatLayout.tag != null) {
                getSwitchCompatTextValue(mSwitchCompatLayout, mSwitchCompat, aValue, aChild)
            }

            if (mCheckBoxLayoutLayout.tag != null) {
                getCheckBoxTextValue(mCheckBoxLayoutLayout, mCheckbox, aValue, aChild)
            }

            // An attachment row is detected through its preview image's tag.
            if (imgAttachedPreview1.tag != null) {
                getImageViewTagValue(aValue, imgAttachedPreview1)
            }
            // The entry is added even if none of the branches above filled it.
            aFormValue.add(aValue)
        }
    }

    /**
     * Returns the view's text with leading and trailing characters at or below ' ' removed, which
     * covers spaces and control characters. For example, "  ab \n" moves start to 2 and end back
     * to 3, giving "ab". Empty or all-whitespace text gives "". Views that are not a TextView also
     * give "".
     */
    private fun getTextValue(aView: View): String {
        if (aView is TextInputEditText) {
            val value = aView.text.toString()
            var start = 0
            var end = value.length - 1
            var leadingSpace = true
            // The first phase advances start past leading whitespace. The second phase moves end
            // back past trailing whitespace and stops at the first visible character.
            while (start <= end) {
                val i = if (leadingSpace) start else end
                val c = value[i]
                val whitespace = c <= ' '
                if (leadingSpace) {
                    if (!whitespace)
                        leadingSpace = false
                    else
                        start++
                } else {
                    if (!whitespace)
                        break
                    else
                        end--
                }
            }
            // end + 1 is exclusive. When the text is all whitespace, start ends one past end, so
            // the result is empty.
            return value.subSequence(start, end + 1).toString()
        } else if (aView is TextView) {
            val value = aView.text.toString()
            var start = 0
            var end = value.length - 1
            var leadingSpace = true
            while (start <= end) {
                val i = if (leadingSpace) start else end
                val c = value[i]
                val whitespace = c <= ' '
                if (leadingSpace) {
                    if (!whitespace)
                        leadingSpace = false
                    else
                        start++
                } else {
                    if (!whitespace)
                        break
                    else
                        end--
                }
            }
            return value.subSequence(start, end + 1).toString()
        }
        return ""
    }

    /**
     * Reassigns the hint with its plain-string form, discarding any character styling the hint
     * carried.
     */
    fun markNotRequired(textInputLayout: TextInputLayout) {
        textInputLayout.hint = textInputLayout.hint.toString()
    }

    // To mark the required manual fields.
    fun markRequiredInRed(textInputLayout: TextInputLayout) {
        // Rebuilds the hint as the old hint plus " *" and colours only the asterisk part. For
        // example, the hint "Name" becomes "Name *" with start 4 and end 6. Calling this twice
        // appends a second asterisk.
        textInputLayout.hint = SpannedString(SpannableStringBuilder().apply {
            append(textInputLayout.hint)
            val start = length
            append(" *")
            setSpan(
                ForegroundColorSpan(Color.RED),
                start,
                length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
    }

    fun markRequiredInRed(textView: TextView) {
        // Does the same as the TextInputLayout version, but on the view's text instead of its
        // hint.
        textView.text = SpannedString(SpannableStringBuilder().apply {
            append(textView.text)
            val start = length
            append(" *")
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(textView.context, R.color.gray_font)),
                start,
                length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
    }

    fun markNotRequired(textView: TextView) {
        // toString keeps every character, including any appended " *", and drops only the spans.
        textView.text = textView.text.toString()
    }

    // To show Symbols in TextInputLayout Hint.
    private fun addSymbolHint(textInputLayout: TextInputLayout, aSymbolText: String) {
        // Appends the symbol in brackets and spans only that suffix. For example, the hint
        // "Amount" with the symbol "$" becomes "Amount ($)", and the span covers " ($)".
        textInputLayout.hint = SpannedString(SpannableStringBuilder().apply {
            append(textInputLayout.hint)
            val start = length
            append(" (" + aSymbolText + ")")
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(textInputLayout.context, R.color.gray_font)),
                start,
                length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
    }

    // DatePickerDialog to select Date.
    private fun datePickerDialog(
        aEditText: TextInputEditText,
        aEditTextInput: TextInputLayout,
        fieldFormat: String?,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aCommonSaveValue: CommonSaveValue,
        aFiledType: Field
    ) {
        // The listener writes only year, month and date into this calendar, so its time-of-day
        // fields remain those of the moment this method ran.
        val mcurrentTime = Calendar.getInstance()
        val cal = Calendar.getInstance()

        // The picker opens on the field's existing date only when the field is non-empty and
        // parses with fieldFormat. Otherwise it opens on today.
        if (!aEditText.text.isNullOrEmpty() && TKHelper().isDateValid(
                aEditText.text.toString(),
                fieldFormat.toString()
            ) && !aEditText.text.isNullOrEmpty()
        ) {
            // The value is normalised to yyyy-MM-dd and split on "-", giving year, month and day
            // at indexes 0, 1 and 2.
            val stringValue: List<String> =
                TKHelper().convertDateTime(
                    aEditText.text.toString(),
                    fieldFormat.toString(),
                    "yyyy-MM-dd"
                ).toString().split("-")

            mYear = stringValue[0].toInt()
            mMonth = stringValue[1].toInt() - 1
            mDay = stringValue[2].toInt()
        } else {
            mYear = cal.get(Calendar.YEAR)
            mMonth = cal.get(Calendar.MONTH)
            mDay = cal.get(Calendar.DAY_OF_MONTH)
        }

        // This throws NullPointerException if the fragment has no activity, so the picker can only
        // open while the fragment is attached.
        val mDatePicker: DatePickerDialog =
            DatePickerDialog(
                activity ?: throw  NullPointerException(),
                DatePickerDialog.OnDateSetListener { _, year, month, day ->
                    mcurrentTime.set(Calendar.YEAR, year)
                    mcurrentTime.set(Calendar.MONTH, month)
                    mcurrentTime.set(Calendar.DATE, day)

                    // The edit text's tag must be a FormTag, or the cast throws when a date is
                    // picked.
                    val mFormTag = aEditText.tag as FormTag

                    if (!fieldFormat.isNullOrEmpty()) {
                        // A fresh list replaces aTaskCommonVal on every pick, so it holds at most
                        // this pick's value.
                        aTaskCommonVal = ArrayList()
                        // In the action-builder case, a separate CommonSaveValue carries the field
                        // identity from the FormTag and the formatted date, and it is handed to
                        // callDateChangeActionBuilder along with the picked calendar.
                        if (aCommonSaveValue.isActionBilder) {
                            // Save Value
                            val mSaveValue = CommonSaveValue()
                            mSaveValue.fieldName = mFormTag.fieldName
                            mSaveValue.internalName = mFormTag.internalName
                            mSaveValue.fieldType = mFormTag.mFieldType

                            mSaveValue.value =
                                SimpleDateFormat(fieldFormat).format(mcurrentTime.time)
                            aTaskCommonVal.add(mSaveValue)

                            // Manual Value
                            aEditTextInput.tag =
                                SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mcurrentTime.time)
                            aEditText.setText(
                                SimpleDateFormat(fieldFormat).format(
                                    mcurrentTime.time
                                )
                            )
                            aCommonSaveValue.textValue =
                                SimpleDateFormat(fieldFormat).format(mcurrentTime.time)

                            callDateChangeActionBuilder(
                                aCommonSaveValue,
                                aFiledType,
                                actionBilderSaveValue,
                                aEditText,
                                aEditTextInput,
                                mFormTag,
                                mcurrentTime,
                                aTaskCommonVal
                            )
                        } else {
                            // Without an action builder, only the display text and textValue
                            // change, both in fieldFormat.
                            aEditText.setText(
                                SimpleDateFormat(fieldFormat).format(
                                    mcurrentTime.time
                                )
                            )
                            aCommonSaveValue.textValue =
                                SimpleDateFormat(fieldFormat).format(mcurrentTime.time)
                        }
                    } else {
                        // With no field format, both the display text and the saved text fall back
                        // to yyyy-MM-dd.
                        aEditText.setText(
                            SimpleDateFormat("yyyy-MM-dd").format(
                                mcurrentTime.time
                            )
                        )
                        aCommonSaveValue.textValue =
                            SimpleDateFormat("yyyy-MM-dd").format(mcurrentTime.time)
                    }

                    // Whatever the display format, the layout's tag always ends up with the full
                    // yyyy-MM-dd HH:mm:ss.SSS timestamp. In the action-builder branch this is the
                    // second time it is set, after the action call.
                    aEditTextInput.tag =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mcurrentTime.time)

                    // A successful pick clears any validation error shown on the layout.
                    aEditTextInput.error = null
                    aEditTextInput.isErrorEnabled = false
                },
                mYear,
                mMonth,
                mDay
            )

        // The negative button is given a handler that calls callDateLeaveActionBuilder with the
        // same field, value and action list that the set-listener uses.
        mDatePicker.show()
        mDatePicker.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            "Cancel",
            DialogInterface.OnClickListener { _, _ ->
                callDateLeaveActionBuilder(
                    aCommonSaveValue,
                    aFiledType,
                    actionBilderSaveValue,
                    aEditText,
                    aEditTextInput
                )
            })
    }

    // DateTimePickerDialog to select DateTime.
    private fun dateTimePickerDialog(
        aEditText: TextInputEditText,
        aEditTextInput: TextInputLayout,
        fieldFormat: String?,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aCommonSaveValue: CommonSaveValue,
        aFiledType: Field
    ) {
        val cal = Calendar.getInstance()
        val mcurrentTime = Calendar.getInstance()

        if (!aEditText.text.isNullOrEmpty() && TKHelper().isDateValid(
                aEditText.text.toString(),
                fieldFormat.toString()
            ) && !aEditText.text.isNullOrEmpty()
        ) {
            // The value is normalised to "yyyy-MM-dd HH:mm:ss.SSS" and split on the space into a
            // date part and a time part. A time part of "14:30:00.000" yields hours 14 and minutes
            // 30, and seconds are ignored.
            var stringValue: List<String> =
                TKHelper().convertDateTime(
                    aEditText.text.toString(),
                    fieldFormat.toString(),
                    "yyyy-MM-dd HH:mm:ss.SSS"
                ).toString().split(" ")

            val dateStringValue = stringValue[0].toString().split("-")
            val timeStringValue = stringValue[1].toString().split(":")

            mYear = dateStringValue[0].toInt()
            mMonth = dateStringValue[1].toInt() - 1
            mDay = dateStringValue[2].toInt()

            mHours = timeStringValue[0].toInt()
            mMinutes = timeStringValue[1].toInt()
        } else {
            // The fallback is the current hour, minute and date.
            mHours = cal.get(Calendar.HOUR_OF_DAY)
            mMinutes = cal.get(Calendar.MINUTE)
            mYear = cal.get(Calendar.YEAR)
            mMonth = cal.get(Calendar.MONTH)
            mDay = cal.get(Calendar.DAY_OF_MONTH)
        }

        // Handling of the picked date is delegated to DateSetListener, which receives this
        // fragment, the target calendar, the views and the save value. A null context throws
        // TypeCastException.
        val mDatePicker: DatePickerDialog =
            DatePickerDialog(
                context ?: throw TypeCastException(),
                DateSetListener(
                    this, mcurrentTime, aEditText, fieldFormat, aCommonSaveValue,
                    aEditTextInput, aFiledType, actionBilderSaveValue
                ),
                mYear,
                mMonth,
                mDay
            )

        mDatePicker.show()
        // Cancel runs callDateLeaveActionBuilder, in the same way as the date-only picker.
        mDatePicker.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            "Cancel",
            DialogInterface.OnClickListener { _, _ ->
                callDateLeaveActionBuilder(
                    aCommonSaveValue,
                    aFiledType,
                    actionBilderSaveValue,
                    aEditText,
                    aEditTextInput
                )
            })
    }

    // Adding Custom Dialog for Spinners.
    private fun customDropDownDialog(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAYTag: TextInputLayout,
        aListID: ArrayList<DropDownList>,
        aFiledName: String,
        aSaveValue: CommonSaveValue
    ) {
        val aDialog =
            Dialog(activity ?: throw NullPointerException())

        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog is not cancelable, so it closes only through the OK or Cancel handlers.
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_drop_down)

        val listItemRC = aDialog.findViewById(R.id.list_item) as RecyclerView
        val okTXT = aDialog.findViewById(R.id.ok_TXT) as TextView
        val labelTXT = aDialog.findViewById(R.id.lable_txt) as TextView
        val cancelTXT = aDialog.findViewById(R.id.cancel_TXT) as TextView

        // aFiledName is inserted as given, so "Status" shows "Choose your Status".
        labelTXT.text = "Choose your $aFiledName"

        // Set Spinner Items in RecyclerView.
        mLayoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        listItemRC.layoutManager = mLayoutManager
        // The adapter shows the given aListID list, and it is the source of the selected name and
        // ID on OK.
        mDropDownAdapterAdapter = TKDropDownAdapter(activity ?: throw NullPointerException(), aListID)
        listItemRC.adapter = mDropDownAdapterAdapter
        aDialog.show()

        // Ok Button.
        okTXT.setOnClickListener(object : View.OnClickListener {
            // The field and textValue receive the selected name, while the layout's tag receives
            // the selected ID, so the display text and the stored key live in different places.
            override fun onClick(v: View) {
                TKHelper().hideKeyboard(mContext ?: throw NullPointerException())
                val dataName = mDropDownAdapterAdapter.getDataName()
                aSpinnerEDT.setText(dataName)
                aSaveValue.textValue = dataName
                aSpinnerLAYTag.tag =
                    mDropDownAdapterAdapter.getDataID()
                aDialog.dismiss()
            }
        })

        // Cancel Button.
        cancelTXT.setOnClickListener(DialogDismissClickListener(aDialog))
    }

    // Filter RecyclerView Items For Single Selection Dialog.
    private fun filter(
        aSearchSTR: String?,
        aItem: ArrayList<ListValue>,
        aNoRecordTXT: TextView,
        aItemRC: RecyclerView,
        aFiledName: String?
    ) {
        // Filter For Name Or Surname.
        val filteredList: ArrayList<ListValue> = ArrayList()
        // An item matches when the search text is a case-insensitive substring of textField or
        // surName. A null textField or a null search throws. A null surName throws only when
        // textField did not already match, because the || short-circuits.
        for (item in aItem) {
            if ((item.textField?.lowercase() ?: throw NullPointerException()).contains(
                    aSearchSTR!!.lowercase()
                ) ||
                item.surName!!.lowercase().contains(aSearchSTR.lowercase())
            ) {
                filteredList.add(item)
            }
        }

        // Only a non-empty result updates the adapter. An empty result hides the list and leaves
        // the adapter's previous contents in place.
        if (filteredList.size > 0) {
            aNoRecordTXT.visibility = View.GONE
            aItemRC.visibility = View.VISIBLE
            mSingleSelectionAdapter.filterList(filteredList)
        } else {
            aNoRecordTXT.visibility = View.VISIBLE
            // For example, a field named "Contact" and a search for "ab" show: No contact found
            // for "ab".
            aNoRecordTXT.text = "No " + aFiledName!!.lowercase() + " found for \"" + aSearchSTR + "\""
            aItemRC.visibility = View.GONE
        }
    }

    /**
     * Keeps items whose textField or surName contains the search text, ignoring case in the
     * default locale. For example, "an" keeps an item whose textField is "Anna". An empty search
     * keeps every item, because every string contains "". textField must be non-null or !! throws.
     */
    private fun Multiselectfilter(aSearchSTR: String, aItem: ArrayList<ListValue>, aNoRecordTXT: TextView, aItemRC: RecyclerView, aFiledName: String?) {
        val aFilterTemp = java.util.ArrayList<ListValue>()
        for (d in aItem) {
            if (d.textField!!.lowercase(Locale.getDefault()).contains(aSearchSTR.lowercase(Locale.getDefault()))
                || d.surName.lowercase(Locale.getDefault()).contains(aSearchSTR.lowercase(Locale.getDefault()))
            ) {
                aFilterTemp.add(d)
            }
        }
        // With no match the adapter keeps its previous list and only the RecyclerView is hidden.
        if (aFilterTemp!!.size > 0) {
            aNoRecordTXT?.visibility = View.GONE
            aItemRC.visibility = View.VISIBLE
            mMultiSelectionAdapter.filterList(aFilterTemp)
        } else {
            aNoRecordTXT?.visibility = View.VISIBLE
            // For example, field "Contacts" and search "zz" give: No contacts found for "zz".
            aNoRecordTXT?.text = "No " + aFiledName!!.lowercase(Locale.getDefault()) + " found for " + '"' + aSearchSTR + '"'
            aItemRC.visibility = View.GONE
        }

    }

    /**
     * Walks the tree recursively, so it should be called with the root after inflation. Views
     * added later get no listener. Returning false leaves the touch unconsumed, so normal clicks
     * still work.
     */
    fun setupUI(view: View) {
        if (view !is EditText) {
            view.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    val mHelper = TKHelper()
                    mHelper.hideKeyboard(mContext!!)
                    return false
                }
            })
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val innerView = view.getChildAt(i)
                setupUI(innerView)
            }
        }
    }

    /**
     * Only on blur of a FirstName or Surname SingleFreeText field in the Contact module. "Contact"
     * matches none of the task modes, so setSingleContactName falls through to its final branch,
     * which rebuilds ContactName.
     */
    private fun setSingleFocusChange(aEditText: TextInputEditText, aFiledSubType: FieldSubType, aFiledType: Field) {
      aEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                if (mObjectModule.internalName.equals("Contact", true)) {
                    if (aFiledSubType.internalName.equals("SingleFreeText")) {
                        if (aFiledType.internalName.equals("FirstName")) {
                            setSingleContactName("Contact")
                        } else if (aFiledType.internalName.equals("Surname")) {
                            setSingleContactName("Contact")
                        }
                    }
                }
            }
        }
    }

  /**
   * Each section of myDynamicLAY is handled on its own. Every break leaves only the inner loop, so
   * the first matching field in every section is changed. Names are read from form_add_EDT, while
   * the task modes act on form_spinner_EDT.
   */
  internal fun setSingleContactName(from: String) {

    val aTotalFragments = myDynamicLAY.childCount
    for (i in 0 until aTotalFragments) {

      val aLayoutRoot = myDynamicLAY.getChildAt(i)
      val aInFlateParentLayout = aLayoutRoot.findViewById<LinearLayout>(R.id.dynamic_parent_layout)

      // Every section must contain dynamic_parent_layout, or !! throws.
      val aTotalChildView = aInFlateParentLayout!!.childCount


      var aFirstNameValue: String? = null
      var aSurNameValue: String? = null

      // Collect the first name and surname entered in this section
      for (j in 0 until aTotalChildView) {
        val aChildInflatedView = aInFlateParentLayout.getChildAt(j)

        val aLookupTXTEDT = aChildInflatedView!!.findViewById<TextInputEditText>(R.id.form_add_EDT)

        // Rows with no tag are skipped, and any tag present must be a FormTag, or the cast throws.
        if (aLookupTXTEDT.tag != null) {
          val aFormTag = (aLookupTXTEDT.tag as FormTag)

          if (aFormTag.internalName.equals("FirstName")) {
            aFirstNameValue = getTextValue(aLookupTXTEDT)
          }
          if (aFormTag.internalName.equals("Surname")) {
            aSurNameValue = getTextValue(aLookupTXTEDT)
          }
        }
        // Stops once both names are found. A name that is missing stays null.
        if (aFirstNameValue != null && aSurNameValue != null) {
          break
        }
      }


      // Update the first field that matches the caller's action
      for (j in 0 until aTotalChildView) {

        val aChildInflatedView = aInFlateParentLayout.getChildAt(j)

        val aLookupTXTEDT = aChildInflatedView!!.findViewById<TextInputEditText>(R.id.form_add_EDT)

        val aLookupEDT = aChildInflatedView.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
        val aLookupLAY = aChildInflatedView.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
        // "Task" only clears the RecordID lookup text.
        if (from.equals("Task")) {
          if (aLookupEDT.tag != null) {

            val aFormTag = (aLookupEDT.tag as FormTag)
            if (aFormTag.internalName.equals("RecordID")) {
              aLookupEDT.setText("")
              break
            }
          }
        }
        else if (from.equals("Task1")) {
          if (aLookupEDT.tag != null) {

            val aFormTag = (aLookupEDT.tag as FormTag)

            if (aFormTag.internalName.equals("DueDate")
              || aFormTag.internalName.equals("DueOn")
            ) {

              val aNow = Date()
              var aStartDate = ""
              // Does not break, so the last StartDate or StartOn entry wins. This includes entries
              // appended by earlier runs.
              for (aCommon in aTaskCommonVal.indices) {
                val aTaskNOTABLE = aTaskCommonVal.get(aCommon)
                if (aTaskNOTABLE.internalName.equals("StartDate", ignoreCase = true) || aTaskNOTABLE.internalName.equals("StartOn", ignoreCase = true)) {
                  aStartDate = aTaskNOTABLE.value.toString()
                }
              }

              // Due date defaults to 30 minutes after the start date
              val f: java.text.DateFormat = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
              // The start value must match this pattern, or parse throws ParseException. Adding 30
              // minutes to a start of 10:45 sets minutes to 75, which Date normalises to 11:15.
              var d = f.parse(aStartDate) as Date
              d.minutes += 30

              // The display uses the field's own format when it has one. The layout tag always
              // keeps the fixed pattern, so the stored value does not depend on how it is shown.
              if (aFormTag.mFieldFormat.isNullOrEmpty()) {
                aLookupEDT.setText(java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(d.getTime()))

              } else {
                aLookupEDT.setText(SimpleDateFormat(aFormTag.mFieldFormat).format(d.getTime()))
              }
              aLookupLAY.setTag(java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(d.getTime()))

              // Appended rather than replaced, so repeated Task1 runs leave one entry per run.
              var aAnotherTaskNOTABLE = CommonSaveValue()
              aAnotherTaskNOTABLE.fieldName = aFormTag.fieldName
              aAnotherTaskNOTABLE.internalName = aFormTag.internalName
              aAnotherTaskNOTABLE.fieldType = aFormTag.mFieldType
              aAnotherTaskNOTABLE.value = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(d.getTime())
              aTaskCommonVal.add(aAnotherTaskNOTABLE)
              break
            }
          }
        }


        else if (from.equals("Task2")) {
          if (aLookupEDT.tag != null) {

            val aFormTag = (aLookupEDT.tag as FormTag)
            if (aFormTag.internalName.equals("DateCompleted")
              || aFormTag.internalName.equals("CompletedOn")
            ) {

              aLookupEDT.setText("")
              aLookupLAY.setTag("")
              break
            }
          }
        }
        else if (from.equals("Task_InProgress") || from.equals("Task_Complete")) {
          if (aLookupEDT.tag != null) {

            val aFormTag = (aLookupEDT.tag as FormTag)

            if (aFormTag.internalName.equals("DateCompleted")
              || aFormTag.internalName.equals("CompletedOn")
            ) {
              if (from.equals("Task_InProgress")) {
                aLookupEDT.setText("")
                aLookupLAY.setTag("")
                break
              } else {
                mActionBuilder.getCurrentDateBasedOnFormat(aFormTag.mFieldType, aFormTag.mFieldFormat, aLookupEDT, aLookupLAY)
                break
              }


            }
          }
        } else {
          // Default branch, reached by "Contact". Kotlin string concatenation turns a missing name
          // into "null", so only a first name of "Ann" gives "Ann null".
          if (aLookupTXTEDT.tag != null) {
            val aFormTag = (aLookupTXTEDT.tag as FormTag)
            if (aFormTag.internalName.equals("ContactName")
              && aFormTag.mReadOnly == "1") {
              aLookupTXTEDT.setText(aFirstNameValue + " " + aSurNameValue);
              break
            }
          }
        }


      }
    }
  }

    /**
     * Same trigger as setSingleContactName's path, but for the two-column layout rebuilt by
     * setContactName.
     */
    private fun setMultiFocusChange(aEditText: TextInputEditText, aFiledSubType: FieldSubType, aFiledType: Field) {
      aEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                if (mObjectModule.internalName.equals("Contact", true)) {
                    if (aFiledSubType.internalName.equals("SingleFreeText")) {
                        if (aFiledType.internalName.equals("FirstName")) {
                            setContactName()
                        } else if (aFiledType.internalName.equals("Surname")) {
                            setContactName()
                        }
                    }
                }
            }
        }
    }

    /**
     * Every row of every section must hold form_two_column_section with both columns, because the
     * lookups are used without null checks. Each column is processed separately, so the names and
     * ContactName combine only when they sit in the same column.
     */
    private fun setContactName() {

        val aTotalSplitFragments = myDynamicLAY.childCount
        for (s in 0 until aTotalSplitFragments) {

            val aSplitLayoutRoot = myDynamicLAY.getChildAt(s)
            val aSplitInFlateParentLayout = aSplitLayoutRoot.findViewById<LinearLayout>(R.id.dynamic_parent_layout)

            val aTotalChildView = aSplitInFlateParentLayout!!.childCount

            for (j in 0 until aTotalChildView) {

                val aChildInflatedView = aSplitInFlateParentLayout.getChildAt(j)

                val aParentLinearLayout = aChildInflatedView.findViewById<LinearLayout>(R.id.form_two_column_section)

                val aChildColumnOneLAY = aParentLinearLayout.findViewById<LinearLayout>(R.id.form_column_one)
                val aChildColumnTwoLAY = aParentLinearLayout.findViewById<LinearLayout>(R.id.form_column_two)

                val aColOneCount = aChildColumnOneLAY.childCount
                val aColTwoCount = aChildColumnTwoLAY.childCount

                setColumnContactName(aColOneCount, aChildColumnOneLAY)
                setColumnContactName(aColTwoCount, aChildColumnTwoLAY)

            }
        }
    }
    /**
     * aColOneCount is the child count of whichever column is passed in, not only column one. Names
     * are read from form_inflate_edit_EDT, with the same tag rules as the single layout.
     */
    private fun setColumnContactName(aColOneCount: Int, aColumnOne: LinearLayout) {

        var aFirstNameValue: String? = null
        var aSurNameValue: String? = null

        for (j in 0 until aColOneCount) {
            val aChildInflatedView1 = aColumnOne.getChildAt(j)

            val aLookupEDT_Col_one = aChildInflatedView1!!.findViewById<TextInputEditText>(R.id.form_inflate_edit_EDT)

            if (aLookupEDT_Col_one.tag != null) {
                val aFormTag = (aLookupEDT_Col_one.tag as FormTag)
                if (aFormTag.internalName.equals("FirstName")) {
                    aFirstNameValue = getTextValue(aLookupEDT_Col_one)
                }
                if (aFormTag.internalName.equals("Surname")) {
                    aSurNameValue = getTextValue(aLookupEDT_Col_one)
                }
            }
            // Stops the scan early. A name absent from this column stays null and prints as "null"
            // later.
            if (aFirstNameValue != null && aSurNameValue != null) {
                break
            }
        }

        // Needs a second pass because ContactName may come before the name fields in the column.
        // Only the first read-only match is set.
        for (j in 0 until aColOneCount) {

            val aChildInflatedView1 = aColumnOne.getChildAt(j)

            val aLookupEDT_Col_one = aChildInflatedView1!!.findViewById<TextInputEditText>(R.id.form_inflate_edit_EDT)

            // A read-only contact name field shows the combined first name and surname
            if (aLookupEDT_Col_one.tag != null) {
                val aFormTag = (aLookupEDT_Col_one.tag as FormTag)
                if (aFormTag.internalName.equals("ContactName")
                    && aFormTag.mReadOnly == "1") {
                    aLookupEDT_Col_one.setText(aFirstNameValue + " " + aSurNameValue);
                    break
                }
            }
        }

    }



    // Validates every stored row of a linked or independent sub-grid; embedded sub-grids always pass.
    fun getSubGridValues(subGridName: String, isFromCheckValidation: Boolean = false): Boolean {
        try {
            val subLocalList = tkSubGridList.get(subGridName)

            //region Embedded
            if (subLocalList?.getSubGridType().equals(Utility.SubGridType.Embedded.name, true)) {
                return true
            }
            //endregion

            //region Linked & Independent
            if (subLocalList?.getSubGridType().equals(Utility.SubGridType.Linked.name, true) ||
                subLocalList?.getSubGridType().equals(Utility.SubGridType.Independent.name, true)) {
                // A null adapter makes this throw, and the catch returns false. A null stored list
                // skips both blocks below and ends at return false.
                val storedList = subLocalList!!.getTKSubGridAdapter()!!.getStoredData()
                if (storedList != null && storedList.size == 0) {
                    return true
                }

                if (storedList != null) {
                    //region Stored List
                    for ((storedTitt, storedHashmap) in storedList.withIndex()) {

                        //region Fields Validation
                        val boolList: MutableList<Boolean> = mutableListOf()
                        // The local marker key and keys listed in the sub-grid's not-check list
                        // are never validated.
                        for (items in storedHashmap.keys) {

                            //region Validation
                            if (items!= Utility.isLocal && !subLocalList!!.getNotCheckItemsList().contains(items)) {
                                if (subGridFieldsList.size > 0) {
                                    val fieldNameList: ArrayList<MobileSubgridField> = if (subGridFieldsList.containsKey(subGridName)) {
                                        subGridFieldsList.get(subGridName)!!
                                    } else {
                                        arrayListOf()
                                    }

                                    // Every field definition is looked up for every column key, so
                                    // the database is queried once per key and definition pair.
                                    for ((index, subFields) in fieldNameList.withIndex()) {
                                        var isSource = false
                                        // For linked sub-grids a set sourceFieldID wins and marks
                                        // the field as a source; otherwise fieldID is used. Null
                                        // here with isSource false reaches the !! below, and the
                                        // exception is caught as false.
                                        val fByEntityFieldName = if (subLocalList!!.getSubGridType().equals(Utility.SubGridType.Linked.name, true)) {
                                            //region Linked
                                            if (!subFields.SourceFieldID.equals(Utility.defaultKey, true)) {
                                                isSource = true
                                                subFields.SourceFieldID
                                            } else {
                                                if (!subFields.FieldID.equals(Utility.defaultKey, true))
                                                    subFields.FieldID
                                                else
                                                    null
                                            }
                                            //endregion
                                        } else if (subLocalList!!.getSubGridType().equals(Utility.SubGridType.Independent.name, true)) {
                                            //region Independent
                                            subFields.FieldID
                                            //endregion
                                        } else {
                                            null
                                        }

                                        // Source fields are looked up with
                                        // getFieldDetailsIsActiveNotChecked; all other fields go
                                        // through Utility.getField.
                                        val field = if (isSource) {
                                            mDBHelper!!.getFieldDetailsIsActiveNotChecked(fieldID = fByEntityFieldName ?: "")
                                        } else {
                                            Utility.getField(mDBHelper!!, fByEntityFieldName!!)
                                        }
                                        val fieldType = Utility.getFieldType(mDBHelper!!, field.fieldTypeID ?: "")
                                        val fieldSubTyp = Utility.getFieldSubType(mDBHelper!!, field)

                                        // The match against the column key is case-sensitive. The
                                        // inner check excludes source fields, so a linked column
                                        // resolved through sourceFieldID adds no result.
                                        if (field.internalName.equals(items, false)) {
                                            if (subLocalList.getSubGridType().equals(Utility.SubGridType.Independent.name, true) ||
                                                subLocalList.getSubGridType().equals(Utility.SubGridType.Linked.name, true)) {
                                                if (field.internalName.equals(items, false) && !isSource) {
                                                    // Adds one result per matched field, using the row's
                                                    // value for that column, the field type and the
                                                    // subtype.
                                                    boolList.add(Utility.checkValidation(field, storedHashmap[items], fieldType, fieldSubTyp, mContext!!, viewPager, tabPoistion))
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // This check sits inside the key loop, so it can fire before the row's
                            // later columns are validated.
                            if (storedHashmap.containsKey("isFromEdit")) {
                                // Fires only when the sub-grid shows the edit icon, the caller
                                // asked for the check, and the row has both isFromEdit and
                                // isDoneVisible set to "1".
                                if (subLocalList!!.getSubGrid().IsShowEditIcon.equals("1") &&
                                    storedHashmap["isFromEdit"].equals("1") && isFromCheckValidation && storedHashmap.containsKey("isDoneVisible")
                                    && storedHashmap["isDoneVisible"].equals("1")
                                ) {
                                    Utility.tabChangeAlert(mContext!!, "Unsaved items found in ${subLocalList.getSubGrid().MobileSubgridName}", viewPager, tabPoistion)
                                    if (subLocalList!!.getTKSubGridAdapter()!!.mEditFocus != null) {
                                        subLocalList!!.getTKSubGridAdapter()!!.mEditFocus!!.visibility = View.VISIBLE
                                        subLocalList!!.getTKSubGridAdapter()!!.mEditFocus!!.requestFocus()
                                        if (subLocalList!!.getTKSubGridAdapter()!!.mEditFocus!!.hasFocus()) {
                                            // After 100 ms, any failed result collected so far for
                                            // this row clears the focus, then validation runs
                                            // again with the same arguments. The result of that
                                            // second run is discarded.
                                            Handler().postDelayed({

                                                val isBoolean = boolList.filter { !it }.size > 0

                                                if (isBoolean) {
                                                    subLocalList!!.getTKSubGridAdapter()!!.mEditFocus!!.clearFocus()
                                                }
                                                getSubGridValues(subGridName, isFromCheckValidation)

                                            }, 100)
                                        }
                                    }

                                    // Returns false at once, whether or not focus was taken or a
                                    // re-check was scheduled.
                                    return false
                                }
                            }
                        }
                        //endregion

                        //region Boolean
                        val isBoolean = boolList.filter { !it }.size > 0
                        // A single false result from any column fails the whole sub-grid.
                        if (isBoolean) {
                            return false
                        }
                        //endregion

                        //region Is Last
                        if (storedTitt + 1 == storedList.size) {
                            return true
                        }
                        //endregion
                    }
                    //endregion
                }
            }
            //endregion

            return false
        } catch (ex: Exception) {
            // Any exception, including a !! on a missing adapter, field or context, makes
            // validation fail.
            ex.printStackTrace()
            return false
        }
    }

    // Returns true when any stored row of an independent sub-grid is marked as edited.
    fun getSubGridIsLocalValues(subGridName: String): Boolean {
        // Only independent sub-grids are considered. Embedded, linked or unknown names fall
        // through to false.
        try {
            val subLocalList = tkSubGridList.get(subGridName)

            //region Independent
            if (subLocalList?.getSubGridType().equals(Utility.SubGridType.Independent.name, true)) {
                val storedList = subLocalList!!.getTKSubGridAdapter()!!.getStoredData()
                // An empty stored list means nothing was edited.
                if (storedList != null && storedList.size == 0) {
                    return false
                }

                if (storedList != null) {
                    //region Stored List
                    for ((storedTitt, storedHashmap) in storedList.withIndex()) {

                        var vLinkedHashMap: LinkedHashMap<String, String> = linkedMapOf()

                        // Returns true at the first row whose edited flag is exactly "1". Any
                        // other value, or a missing key, leaves the scan running.
                        for (items in storedHashmap.keys) {

                            //region Is Edit
                            if (items.equals(Utility.isEdited)) {
                                // getValue cannot throw here, because the key was just read from
                                // this same map.
                                if(storedHashmap.getValue(Utility.isEdited) == "1") {
                                    return true
                                }
                            }
                            //endregion
                        }
                    }
                    //endregion
                }
            }
            //endregion

            return false
        } catch (ex: Exception) {
            // Errors are reported as "not edited", the same result as a grid with no edits.
            ex.printStackTrace()
            return false
        }
    }

    /**
     * Does nothing when isSave is false. All work sits in one try block, so an exception on one
     * subgrid skips every later subgrid and is only printed.
     */
    fun setFormSavedSuccesfully(isSave: Boolean,aCommonEditArrayList: ArrayList<CommonSaveValue>,aObjectModule: Module) {
        if (isSave) {
            try {
                // The audit runs at most once, however many subgrid fields are marked for
                // auditing, and only when the module itself has allowAuditing "1".
                var isOneTimeAudit=false
                // For Auditing Subgrid Related Values Starts
                if(aObjectModule.allowAuditing=="1") {
                    for (i in 0 until aCommonEditArrayList.size) {
                        if(aCommonEditArrayList[i].isFormAuditing=="1"){
                            val subGridType = aCommonEditArrayList[i].fieldType
                            if (subGridType == Utility.SubGridType.Independent.name || subGridType == Utility.SubGridType.Linked.name || subGridType == Utility.SubGridType.Embedded.name) {
                                isOneTimeAudit=true
                            }
                        }

                    }
                }
                if(isOneTimeAudit){

                    // Receives the whole tkSubGridList, so auditing sees every subgrid, not only
                    // the fields that set the flag.
                    TKSubGridAuditing().checkAuditSubGridValues(aObjectModule, tkSubGridList, mContext,mPassId)

                }
                // For Auditing Subgrid Related Values Ends
                /*For Auto Task Creation Starts */
                if (tkSubGridList.size > 0) {
                    for (mKey in tkSubGridList.keys) {
                        val mValue = tkSubGridList[mKey]
                        // The safe-call chain gives null when the value or its stored data is
                        // missing; such subgrids, and those with no stored rows, are skipped
                        // entirely.
                        val mStoredSubGridValues = mValue?.tKSubGridAdapter?.getStoredData()
                        if (mValue != null && mStoredSubGridValues != null && mStoredSubGridValues.size > 0) {
                            for (mStoredValue in mStoredSubGridValues) {
                                // One auto-task call runs per stored row, edited or not, in "EDIT"
                                // mode; mContext!! throws when the fragment has no context, and
                                // the outer catch then ends all processing.
                                TKSubGridAutoTaskCreation(mContext!!).createAutoTaskSubGridItem(mFormID,mStoredValue, mValue, mPassId, aCommonEditArrayList,mObjectModule,"EDIT")
                            }
                            // Only rows whose isLocal value is exactly "1" are rewritten in this
                            // first pass; a missing key compares as not equal, so such rows are
                            // left out.
                            val isEditedValues = mStoredSubGridValues.filter { value -> value[Utility.isLocal].equals("1") }
                            if (isEditedValues.size > 0) {
                                // Must run before the marker keys are stripped, because it reads
                                // the media fields of these same maps and may replace them with
                                // new file names, which the UPDATE below then writes.
                                addingSubgridAttachments(isEditedValues,mValue)
                                // The filtered list holds the same map objects as the adapter, so
                                // removing marker keys here also changes the adapter's stored
                                // data. They must go because every key left in the map becomes a
                                // column in the SET clause.
                                for (value in isEditedValues) {
                                    if(value.containsKey(Utility.isEdited)){
                                        value.remove(Utility.isEdited)
                                    }
                                    if(value.containsKey("SubgridNewRecord")){
                                        value.remove("SubgridNewRecord")
                                    }
                                    if(value.containsKey("AutoCountNumber")){
                                        value.remove("AutoCountNumber")
                                    }
                                    if(value.containsKey("isDoneVisible")){
                                        value.remove("isDoneVisible")
                                    }
                                    if(value.containsKey("isFromEdit")){
                                        value.remove("isFromEdit")
                                    }
                                    if(value.containsKey("SubgridEditIconRecord")){
                                        value.remove("SubgridEditIconRecord")
                                    }
                                    if(value.containsKey("is_HighLight_")){
                                        value.remove("is_HighLight_")
                                    }
                                    if(value.containsKey("_Done_Click")){
                                        value.remove("_Done_Click")
                                    }
                                    // Example: a row {Name="O'Neil", OrdersID="A1"} gives
                                    // "Name='O''Neil',OrdersID='A1',". The ID column is itself
                                    // part of the SET list, and only Utility.uniqueKey is left
                                    // out.
                                    val arrayValue = StringBuilder()
                                    for (v in value.keys) {
                                        if(v != Utility.uniqueKey){
                                            // Quotes are doubled so that a value cannot end the SQL string literal
                                            arrayValue.append("$v='${value[v]?.replace("'", "''")}'")
                                            arrayValue.append(",")
                                        }
                                    }
                                    val mSubGridTableName = mValue.subGrid.InternalName
                                    // ID columns follow the pattern internal name plus "ID", so a
                                    // subgrid named Orders is matched on its OrdersID column.
                                    val mSubModuleTableID= "${mSubGridTableName}ID"
                                    // A row without the ID key keeps an empty string here, so the
                                    // WHERE clause then matches only rows whose ID equals ''.
                                    var documentUpdateID = ""
                                    if (value.containsKey(mSubModuleTableID)) {
                                        val mDocumentID = value[mSubModuleTableID]
                                        documentUpdateID = mDocumentID ?: ""
                                    }

                                    val moduleTableColumns = arrayValue.toString()
                                    // removeLastChar is applied to the whole column list before it
                                    // is placed into the statement.
                                    val sourceTableColumns = TKHelper().removeLastChar(moduleTableColumns)
                                    val queryStoredEdit = """UPDATE $mSubGridTableName SET $sourceTableColumns WHERE $mSubModuleTableID = '${documentUpdateID.replace("'", "''")}'"""
                                    // The result of updateForm is only logged under the "Edit" tag
                                    // and is not checked.
                                    val recentID  = mDBHelper.updateForm(queryStoredEdit)
                                    mLogger.e("Edit",recentID.toString())                                  }
                            }
                            // This second pass does not depend on isLocal, so a row that is local
                            // and also listed in uniqueIDs is updated twice, once in each pass.
                            if(uniqueIDs.containsKey(mValue.subGrid.InternalName)) {
                                val updateIDs = uniqueIDs[mValue.subGrid.InternalName]
                                if (updateIDs != null && updateIDs.size > 0) {
                                    if (mStoredSubGridValues.size > 0) {
                                        val mSubModuleTableID = "${mValue.subGrid.InternalName}ID"
                                        // Rows are collected in the order of updateIDs, and IDs
                                        // are compared ignoring case. An ID listed twice adds the
                                        // same row twice and updates it twice.
                                        val mStoredAfterEdited = arrayListOf<LinkedHashMap<String, String>>()
                                        for (id in updateIDs){
                                            val mStoredData =  mStoredSubGridValues.filter { stored -> stored[mSubModuleTableID].equals(id,true) }
                                            if (mStoredData.isNotEmpty()) { mStoredAfterEdited.addAll(mStoredData)}
                                        }
                                        if(mStoredAfterEdited.isNotEmpty()) {
                                            addingSubgridAttachments(mStoredAfterEdited, mValue)
                                            for (value in mStoredAfterEdited) {
                                                if (value.containsKey(Utility.isEdited)) { value.remove(Utility.isEdited) }
                                                if (value.containsKey("SubgridNewRecord")) { value.remove("SubgridNewRecord") }
                                                if (value.containsKey("AutoCountNumber")) { value.remove("AutoCountNumber") }
                                                if (value.containsKey("isDoneVisible")) { value.remove("isDoneVisible") }
                                                if (value.containsKey("isFromEdit")) { value.remove("isFromEdit") }
                                                if (value.containsKey("SubgridEditIconRecord")) {value.remove("SubgridEditIconRecord") }
                                                if (value.containsKey("is_HighLight_")) { value.remove("is_HighLight_") }
                                                if (value.containsKey("_Done_Click")) { value.remove("_Done_Click") }
                                                val arrayValue = StringBuilder()
                                                for (v in value.keys) {
                                                    if (v != Utility.uniqueKey) {
                                                        // Quotes are doubled so that a value cannot end the SQL string literal
                                                        arrayValue.append("$v='${value[v]?.replace("'", "''")}'")
                                                        arrayValue.append(",")
                                                    }
                                                }
                                                // Appended after the row's own keys, so isLocal and
                                                // the parent ID column are always set to 1 and
                                                // mPassId, whatever the map held.
                                                arrayValue.append(Utility.isLocal + "=1").append(",")
                                                // The parent column name comes from the module
                                                // looked up by parentModuleID; for a parent named
                                                // Account this yields AccountID='<mPassId>'.
                                                val mEntityFieldModuleID = "${mDBHelper.getModule("Module",mValue.subGrid.ParentModuleID ?: "").internalName}ID"
                                                arrayValue.append("$mEntityFieldModuleID=${'\''}${mPassId.replace("'", "''")}${'\''}").append(",")
                                                val mSubGridTableName = mValue.subGrid.InternalName
                                                val mSubModuleTableID = "${mSubGridTableName}ID"
                                                var documentUpdateID = ""
                                                if (value.containsKey(mSubModuleTableID)) {
                                                    val mDocumentID = value[mSubModuleTableID]
                                                    documentUpdateID = mDocumentID ?: ""
                                                }
                                                val moduleTableColumns = arrayValue.toString()
                                                val sourceTableColumns =
                                                        TKHelper().removeLastChar(moduleTableColumns)
                                                val queryStoredEdit =
                                                        """UPDATE $mSubGridTableName SET $sourceTableColumns WHERE $mSubModuleTableID = '${documentUpdateID.replace("'", "''")}'"""
                                                mDBHelper.updateForm(queryStoredEdit)
                                            }
                                        }


                                    }
                                }
                            }
                        }

                    }
                }
                /*For Auto Task Creation Ends */
            } catch (exception: Exception) {
                // Failures are printed only; the caller is not told whether any subgrid was
                // written.
                exception.printStackTrace()

            }
        }
    }
    /**
     * For each changed row, each adapter media field present in the row is resolved to a file path
     * by its fileType. A non-blank path leads to a deleteFileInMobileLibraries call for the row's
     * ID and a new MobileLibraries record in attachmentList. The row map is updated in place, so
     * the new file name reaches the caller's UPDATE.
     */
    fun addingSubgridAttachments(aChangedValues: List<LinkedHashMap<String, String>>, aTKSubgrid: Utility.SubLocalList){
        try {
            if(aTKSubgrid.tKSubGridAdapter.getMediaFieldName().isNotEmpty()) {
                for (values in aChangedValues) {
                    val mKeys = values.keys
                    for (mMediaFields in aTKSubgrid.tKSubGridAdapter.getMediaFieldName()) {
                        if (mKeys.contains(mMediaFields.fieldName)) {
                            val mValue = values[mMediaFields.fieldName]
                            // Any fileType other than "Image" or "Signature" yields an empty path,
                            // so no attachment record is made.
                            val filePath = when (mMediaFields.fileType) {
                                "Image" -> {
                                    // Since every string contains "", this test reduces to whether
                                    // the value contains "http"; such values get an empty path and
                                    // no copy.
                                    if (values[mMediaFields.fieldName]!!.contains("") && values[mMediaFields.fieldName]!!.contains("http")) {
                                        ""
                                    } else {
                                        // substringAfterLast returns the whole string when there
                                        // is no dot, so "IMG_1.jpg" gives "jpg" and "photo" gives
                                        // "photo". Only a value that ends with a dot, or is empty,
                                        // gives "".
                                        val extension =
                                                values[mMediaFields.fieldName]?.substringAfterLast(".")
                                        // A path that already contains "<subgrid internal name>/"
                                        // has its map value cleared to "", so the later UPDATE
                                        // writes an empty value to that column.
                                        if (values[mMediaFields.fieldName]!!.contains(aTKSubgrid.subGrid.InternalName + "/")) {
                                            values[mMediaFields.fieldName] = ""
                                            ""
                                        } else {
                                            if(extension == ""){
                                                ""
                                            }else {
                                                // The image is copied into the subgrid's folder, and
                                                // the returned name replaces the original value in
                                                // the row and becomes the attachment path.
                                                val mSubFileName = Utility.copyImageandRename(
                                                        values[mMediaFields.fieldName]!!,
                                                        mContext, "", aTKSubgrid.subGrid.InternalName, "", null)
                                                values[mMediaFields.fieldName] = mSubFileName
                                                mSubFileName
                                            }

                                        }
                                    }

                                }
                                "Signature" -> {
                                    // Save Path of Mobile Media in MObileLibrary

                                    if (mValue != null) {
                                        // Only a non-blank value that mentions neither "storage"
                                        // nor "http" is taken as an encoded bitmap; file paths and
                                        // web addresses yield an empty path and are left
                                        // unchanged.
                                        if (!mValue.isNullOrBlank()) {
                                            if (!mValue.contains("storage")) {
                                                if (!mValue.contains("http") && !mValue.contains("https")) {
                                                    val mBitMap =
                                                            TKHelper().StringToBitMap(mValue)
                                                    val mSubFileName =
                                                            Utility.bitmapToFile(mBitMap,mContext,mObjectModule.internalName)
                                                    values[mMediaFields.fieldName] = mSubFileName

                                                    mSubFileName
                                                } else {
                                                    ""
                                                }
                                            } else {
                                                ""
                                            }
                                        } else {
                                            ""
                                        }
                                    } else {
                                        ""
                                    }


                                }
                                else -> {
                                    ""
                                }
                            }
                            // A fresh upper-cased ID is made for every media field, whether or not
                            // a record is added.
                            val mLibraryUniqueID = TKHelper().createUniqueId().uppercase()

                            val mSubGridID = values["${aTKSubgrid.subGrid.InternalName}ID"]

                            if (filePath.isNotBlank()) {

                                // Called once for each media field with a non-blank path, before
                                // that field's new record is appended, and always with the row's
                                // ID and true.
                                mDBHelper.deleteFileInMobileLibraries(mSubGridID ?: "", true)

                                // Arguments in order: the new ID, the subgrid module's moduleID,
                                // the subgrid internal name, the row ID, the media field's
                                // filedID, an empty string, the file path, "0" and true; null
                                // names and IDs become "".
                                attachmentList.add(MobileLibraries(mLibraryUniqueID, mDBHelper.getModuleByInternalName(internalName = aTKSubgrid.subGrid.InternalName ?: "").moduleID ?: "", aTKSubgrid.subGrid.InternalName ?: "", mSubGridID ?: "", mMediaFields.fieldID, "", filePath, "0", true))
                            }
                        }
                    }


                }
            }
        }catch (exception: Exception){
            exception.printStackTrace()
        }


    }

    /**
     * Calls removeRowBasedIsLocal only for subgrids of type Independent or Linked, compared
     * ignoring case; Embedded subgrids and null entries are left untouched. An exception stops the
     * loop and is only printed.
     */
    fun cleaNotSaveSubGridField(){
        try {
            for (key in tkSubGridList.keys) {
                val aSubGrid = tkSubGridList[key]
                if (aSubGrid?.subGridType.equals(Utility.SubGridType.Independent.name, ignoreCase = true) || aSubGrid?.subGridType.equals(Utility.SubGridType.Linked.name, ignoreCase = true)) {
                    mDBHelper.removeRowBasedIsLocal(key)
                }
            }
        }catch (exception: Exception){
            exception.printStackTrace()
        }


    }

    override fun onPause() {
        super.onPause()
        // removeBundle runs first, so it happens even if unregistering a receiver then throws.
        removeBundle()
        if(mLocalBroadcastManager != null) {
            mLocalBroadcastManager?.unregisterReceiver(mBroadcastReceiver)
        }
        if(tKSubGridFields != null) {
            // Subgrid field receivers are released on every pause, alongside this fragment's own
            // receiver.
            tKSubGridFields?.unRegisterSubGridBroadCasteReceiver()
        }
    }

    /**
     * Cross verifying the date function
     */
    @Suppress("DEPRECATION")
    internal fun CheckDates(d1: String, d2: String): Boolean {
        // Parses both strings as "yyyy-MM-dd HH:mm:ss.SSS" and returns true when d1 is earlier
        // than or equal to d2, and false when d1 is later.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        var b = false
        try {
            b = when {
                sdf.parse(d1).before(sdf.parse(d2)) -> true
                sdf.parse(d2).after(sdf.parse(d1)) -> true
                else -> sdf.parse(d1).equals(sdf.parse(d2))
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            b = false
        }
        return b
    }
    /**
     * For Date picker
     */
    private fun taskDateTimePickerDialog(aSpinnerEDT: TextInputEditText, aSpinnerLAY:TextInputLayout, fieldFormat: String, aFieldName: String, aConditionName: String) {
        // On Click on the DateTime
        val mCalendar = Calendar.getInstance()
        // Supplies the starting hour and minute for the time dialog: the clock time when this
        // method was called, not the time from the field.
        val mCalendarNew = Calendar.getInstance()
        // The cast throws when the fragment is not attached, so this must only be called while the
        // fragment has a context.
        val context: Context = this.context as Context
        val mDateListener = DatePickerDialog.OnDateSetListener { _, selectedYear, selectedMonth, selectedDay ->
            mCalendar.set(Calendar.YEAR, selectedYear)
            // DatePickerDialog gives a zero-based month, as Calendar.MONTH does, so it is stored
            // unchanged; picking March stores 2.
            mCalendar.set(Calendar.MONTH, selectedMonth)
            mCalendar.set(Calendar.DAY_OF_MONTH, selectedDay)
            // After the date is picked the time is asked for
            TimePickerDialog(context, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                mCalendar.set(Calendar.MINUTE, minute)
                // Seconds and milliseconds keep their values from when mCalendar was created, so a
                // fieldFormat that shows seconds displays those leftover values.
                aSpinnerEDT.setText(SimpleDateFormat(fieldFormat).format(mCalendar.time))
                aSpinnerLAY.error = null
            }, mCalendarNew.get(Calendar.HOUR_OF_DAY), mCalendarNew.get(Calendar.MINUTE), false).show()
        }
        val year = mCalendar.get(Calendar.YEAR)
        val month = mCalendar.get(Calendar.MONTH)
        val day = mCalendar.get(Calendar.DAY_OF_MONTH)
        // The dialog opens on mCalendar's current date, because the listener only changes
        // mCalendar after the user picks a date.
        DatePickerDialog(context, mDateListener, year, month, day).show()
    }

    private fun selectAttachment(clickFieldInfo: FormTag, aFiledType: Field) {
        try {
            // When requestPermission returns false, this call opens nothing.
            if (TKHelper().requestPermission(activity)) {
                // A field without fileSizeTypeID gets an alert and no picker opens.
                if (!aFiledType.fileSizeTypeID.isNullOrEmpty()) {

                    aFileSizeType =
                        mDBHelper.getFileSizeDetails("FileSizeType", aFiledType.fileSizeTypeID)
                    // Clearing both lists means a later document result is previewed with no
                    // leftover photos, and a photo result with no leftover documents.
                    photoPaths.clear()
                    docPaths.clear()

                    // Stored before any launch because onActivityResult has no other way to know
                    // which field a result belongs to.
                    currentFieldTagDetails = clickFieldInfo
                    currentField = aFiledType

                    // An mFieldType other than "Image" or "Document" falls through and shows
                    // nothing.
                    if (currentFieldTagDetails.mFieldType == "Image") {
                        val bottomSheetView =
                            layoutInflater.inflate(R.layout.bottom_sheet_options, null)
                        val aBottomSheetDialog = BottomSheetDialog(
                            mContext!!
                        )

                        val aPhotoCapture =
                            bottomSheetView.findViewById<TextView>(R.id.txt_photo_capture)
                        val aVideoCapture =
                            bottomSheetView.findViewById<TextView>(R.id.txt_video_capture)
                        val aSelectImages =
                            bottomSheetView.findViewById<TextView>(R.id.txt_on_pick)

                        // Video capture is shown only when isIncludeVideos is exactly "1"; a null,
                        // empty or any other value hides it.
                        if (!currentFieldTagDetails.isIncludeVideos.isNullOrEmpty()) {
                            if (currentFieldTagDetails.isIncludeVideos == "1") {
                                //video capture
                                if (currentFieldTagDetails.mFieldAllowFileType!!.contains(",")) {
                                    aPhotoCapture.visibility = View.VISIBLE
                                } else {
                                    aPhotoCapture.visibility = View.GONE
                                }

                                aVideoCapture.visibility = View.VISIBLE
                            } else {
                                aVideoCapture.visibility = View.GONE
                            }
                        } else {
                            aVideoCapture.visibility = View.GONE
                        }

                        aPhotoCapture!!.setOnClickListener {
                            // The name uses a millisecond timestamp, so two captures within the
                            // same second still get separate files in the external storage root.
                            mediaFile =
                                File(Environment.getExternalStorageDirectory().absolutePath + "/IMG_" + TKHelper().currentDateTimeWithMilliSec + ".jpg")

                            // The authority string has to match a FileProvider declared for the
                            // app, and mediaFile must lie under one of its configured paths, or
                            // getUriForFile throws.
                            videoUri = FileProvider.getUriForFile(
                                activity!!,
                                "com.pelronix.reilcrm.provider",
                                mediaFile
                            )

                            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            // Code 257 makes onActivityResult read mediaFile back and preview it.
                            startActivityForResult(intent, 257)
                            aBottomSheetDialog.dismiss()
                        }

                        aVideoCapture.setOnClickListener {
                            mediaFile =
                                File(Environment.getExternalStorageDirectory().absolutePath + "/VID_" + TKHelper().currentDateTimeWithMilliSec + ".mp4")

                            videoUri = FileProvider.getUriForFile(
                                activity!!,
                                "com.pelronix.reilcrm.provider",
                                mediaFile
                            )

                            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                            // The value 1 asks the capture app for high quality.
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            // Code 513 takes the same mediaFile path handling as photo capture.
                            startActivityForResult(intent, 513)
                            aBottomSheetDialog.dismiss()
                        }

                        aSelectImages!!.setOnClickListener {
                            Utility.onPickPhoto(
                                intMaxCount,
                                photoPaths,
                                docPaths,
                                context as Activity,
                                this,
                                currentFieldTagDetails,
                                aFiledType
                            )
                            // Each option dismisses the sheet after launching, so only one request
                            // is started per tap.
                            aBottomSheetDialog.dismiss()
                        }

                        aBottomSheetDialog.setContentView(bottomSheetView)
                        aBottomSheetDialog.show()
                    } else if (currentFieldTagDetails.mFieldType == "Document") {
                        // Example: ".pdf,.docx" loses its dots to become "pdf,docx", which the
                        // split below turns into ["pdf", "docx"].
                        val aSubString =
                            aFiledType.allowedFileTypes!!.replace(".", "")
                        var fileSuffix = arrayListOf<String>()

                        // With no comma, the dotless string is added, so ".pdf" becomes "pdf".
                        if (aFiledType.allowedFileTypes!!.contains(","))
                            fileSuffix = aSubString.split(",") as ArrayList<String>
                        else
                            fileSuffix.add(aSubString)
                        val intent = Intent(mContext, NormalFilePickActivity::class.java)
                        // MaxNumber 1 limits the picker to one file, which matches the result
                        // branch reading only index 0.
                        intent.putExtra(
                            "MaxNumber",
                            1
                        )
                        intent.putExtra("Suffix", fileSuffix.toTypedArray())
                        startActivityForResult(intent, 1024)
                    }
                } else {
                    val aHelper = TKHelper()
                    aHelper.showAlert(mContext!!, "No File size given")
                }


            }
        } catch (e: Exception) {
            // Any failure during setup, including the !! checks on context and type strings, is
            // printed and the tap has no further effect.
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes not listed here are ignored after the superclass call.
        when (requestCode) {
            210 -> {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        // On success, code 210 updates the subgrid with an empty path list.
                        tKSubGridFields!!.updateImageToSubgridField(
                            210,
                            ArrayList()
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            211 -> {
                try {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        val addCameraImage = ArrayList<String>()
                        // Code 211 forwards the "SELECTED_PHOTOS" list; if the extra is missing,
                        // the !! throws and only the stack trace is printed.
                        addCameraImage.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS")!!)
                        tKSubGridFields!!.updateImageToSubgridField(
                            211,
                            addCameraImage
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            233 -> {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            // A fresh list replaces earlier photos, while docPaths keeps its
                            // current content.
                            photoPaths = ArrayList()
                            photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS")!!)

                            // formType "1" goes to the single preview and "2" to the multiple
                            // preview. Any other value does nothing, and a null value throws
                            // inside the try.
                            if (currentFieldTagDetails.formType!! == "1") {
                                setImageUploadPreviewSingle(
                                    currentFieldTagDetails,
                                    photoPaths,
                                    docPaths,
                                    null
                                )
                            } else if (currentFieldTagDetails.formType!! == "2") {
                                setImageUploadPreviewMultiple(
                                    currentFieldTagDetails,
                                    photoPaths,
                                    docPaths,
                                    null
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            257 -> {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        photoPaths = ArrayList()
                        // The path comes from mediaFile, which was set when the capture option was
                        // tapped.
                        photoPaths.add(mediaFile.path)

                        val aJsonList = Gson().toJson(photoPaths)
                        mLogger.e("PHOTO_PATHS", aJsonList)

                        if (currentFieldTagDetails.formType!! == "1") {
                            setImageUploadPreviewSingle(
                                currentFieldTagDetails,
                                photoPaths,
                                docPaths,
                                null
                            )
                        } else if (currentFieldTagDetails.formType!! == "2") {
                            setImageUploadPreviewMultiple(
                                currentFieldTagDetails,
                                photoPaths,
                                docPaths,
                                null
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            513 -> {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        photoPaths = ArrayList()
                        // A captured video path also goes into photoPaths, so the preview handles
                        // it the same way as a photo.
                        photoPaths.add(mediaFile.path)

                        val aJsonList = Gson().toJson(photoPaths)
                        mLogger.e("PHOTO_PATHS", aJsonList)

                        if (currentFieldTagDetails.formType!! == "1") {
                            setImageUploadPreviewSingle(
                                currentFieldTagDetails,
                                photoPaths,
                                docPaths,
                                null
                            )
                        } else if (currentFieldTagDetails.formType!! == "2") {
                            setImageUploadPreviewMultiple(
                                currentFieldTagDetails,
                                photoPaths,
                                docPaths,
                                null
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            1024 -> {
                // A cancelled pick or a missing result intent leaves docPaths and the preview
                // unchanged.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {

                        docPaths = ArrayList()

                        val aList = ArrayList<String>()
                        val aPickedPath =
                            data.getParcelableArrayListExtra<NormalFile>("ResultPickFILE")
                        // Only the first picked file is used; a null or empty result list throws,
                        // and the catch below prints the error.
                        aList.add(aPickedPath!![0].path)
                        docPaths.addAll(aList)

                        // The same formType routing as the photo branches, now with the new
                        // docPaths and whatever photoPaths currently holds.
                        if (currentFieldTagDetails.formType!! == "1") {
                            setImageUploadPreviewSingle(
                                currentFieldTagDetails,
                                photoPaths,
                                docPaths,
                                null
                            )
                        } else if (currentFieldTagDetails.formType!! == "2") {
                            setImageUploadPreviewMultiple(
                                currentFieldTagDetails,
                                photoPaths,
                                docPaths,
                                null
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    private fun setImageUploadPreviewMultiple(
        currentFieldTagDetails: FormTag,
        photoPaths: ArrayList<String>,
        docPaths: ArrayList<String>,
        aBitmap: Bitmap? = null
    ) {
        val dynamicViewCount = myDynamicLAY.childCount

        // A new list is made on each call and shared by every setAttachmentView call in this
        // traversal, so it spans the whole form but is not kept between calls.
        val filePaths: ArrayList<String> = arrayListOf()

        for (dynamicViewNo in 0 until dynamicViewCount) {
            //Child tabs has COL 1 and COL 2
            val dynamicChildView = myDynamicLAY.getChildAt(dynamicViewNo)
            val currentSectionName =
                dynamicChildView.findViewById<TextView>(R.id.parent_form_section)
            // The cast throws ClassCastException unless the section title's tag is a FormTag.
            val fieldTagDetailList = currentSectionName.tag as FormTag
            val dynamicParentLayout =
                dynamicChildView!!.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
            val dynamicSubChildCount = dynamicParentLayout.childCount
            for (dynamicSubChild in 0 until dynamicSubChildCount) {
                val dynamicSubChildView = dynamicParentLayout.getChildAt(dynamicSubChild)
                // Every parent-layout child must hold this two-column section with both columns,
                // or the childCount reads below fail with a null view.
                val columnView = dynamicSubChildView.findViewById<LinearLayout>(
                    R.id.form_two_column_section
                )
                val columnOne = columnView.findViewById<LinearLayout>(
                    R.id.form_column_one
                )
                val columnTwo = columnView.findViewById<LinearLayout>(
                    R.id.form_column_two
                )
                val colOneCount = columnOne.childCount
                val colTwoCount = columnTwo.childCount
                // Column one is handled before column two, so fields reach setAttachmentView in
                // that order within each row.
                setSubchildValue1(
                    colOneCount,
                    columnOne,
                    currentFieldTagDetails,
                    photoPaths,
                    docPaths,
                    aBitmap,
                    filePaths
                )
                setSubchildValue1(
                    colTwoCount,
                    columnTwo,
                    currentFieldTagDetails,
                    photoPaths,
                    docPaths,
                    aBitmap,
                    filePaths
                )
            }
        }
    }

    /**
     * Used for either column. It takes the count as a parameter instead of reading it here.
     */
    private fun setSubchildValue1(
        aColOneCount: Int,
        aColumnOne: LinearLayout,
        currentFieldTagDetails: FormTag,
        photoPaths: ArrayList<String>,
        docPaths: ArrayList<String>,
        aBitmap: Bitmap?,
        filePaths: ArrayList<String>
    ) {
        // With a count of 3, children 0, 1 and 2 are passed on. A count of 0 makes no calls.
        for (colOne in 0 until aColOneCount) {
            val subChildView = aColumnOne.getChildAt(colOne)
            setAttachmentView(
                filePaths, currentFieldTagDetails,
                photoPaths,
                docPaths,
                aBitmap,
                subChildView
            )
        }
    }


    /**
     * Treats each child of a section's parent layout as the field itself, with no column lookup
     * and no FormTag cast on the section title.
     */
    private fun setImageUploadPreviewSingle(
        currentFieldTagDetails: FormTag,
        photoPaths: ArrayList<String>,
        docPaths: ArrayList<String>,
        aBitmap: Bitmap? = null
    ) {

        val filePaths: ArrayList<String> = arrayListOf()
        //Single looks only for parent layout
        val dynamicViewCount = myDynamicLAY.childCount
        for (dynamicViewNo in 0 until dynamicViewCount) {
            val dynamicChildView = myDynamicLAY.getChildAt(dynamicViewNo)
            val dynamicParentLayout =
                dynamicChildView.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
            val bindingColumnCount = dynamicParentLayout.childCount

            // The child count is read once before the loop.
            for (bindingCol in 0 until bindingColumnCount) {
                val bindingColView = dynamicParentLayout.getChildAt(bindingCol)
                setAttachmentView(
                    filePaths, currentFieldTagDetails,
                    photoPaths,
                    docPaths,
                    aBitmap,
                    bindingColView
                )
            }
        }
    }

    // Attaches the picked file to the attachment row once its format and size pass the
    // field's limits, and wires the delete button that clears the attachment again.
    private fun setAttachmentView(
        filePaths: ArrayList<String>,
        currentFieldTagDetails: FormTag,
        photoPaths: java.util.ArrayList<String>?,
        docPaths: java.util.ArrayList<String>?,
        aBitmap: Bitmap?,
        aSubChildView: View
    ) {
        // All seven views are looked up inside aSubChildView, so each id must exist in that row's
        // layout or the first use of the missing view fails.
        val imgAttachedPreview = aSubChildView.findViewById<ImageView>(R.id.img_attached_preview)
        val attachmentPickLayout =
            aSubChildView.findViewById<RelativeLayout>(R.id.rl_attachment_pick)
        val attachmentDetailsLayout =
            aSubChildView.findViewById<LinearLayout>(R.id.lin_attachment_details)
        val fileTypeIcon = aSubChildView.findViewById<ImageView>(R.id.iv_file_type)
        val fileDeleteIcon = aSubChildView.findViewById<ImageView>(R.id.iv_file_delete)
        val fileNameText = aSubChildView.findViewById<TextView>(R.id.tv_file_name)
        val playIcon = aSubChildView.findViewById<ImageView>(R.id.img_play_icon)

        // Acts as the gate for the whole method: if the pick layout has no tag, nothing is
        // attached and the delete listener is not wired either.
        if (attachmentPickLayout.tag != null) {

            // Appends photo and document paths to the caller's list, so the caller's filePaths is
            // changed too. Only index 0 is ever used later: if the list already held a path, that
            // earlier path is the one validated.
            if (photoPaths != null) {
                filePaths.addAll(photoPaths)
            }
            if (docPaths != null) {
                filePaths.addAll(docPaths)
            }

            val formTagInternal: FormTag
            // The cast fails if the preview view does not carry a FormTag. The same tag object is
            // then put on the delete icon, so the click handler can read it back later.
            formTagInternal = imgAttachedPreview.tag as FormTag
            fileDeleteIcon.tag = formTagInternal

            // With no paths at all, validation and attachment are skipped, but the delete listener
            // below is still installed.
            if (!filePaths.isNullOrEmpty()) {

                // A fresh id is made on every call and uppercased with the default locale. It is
                // handed to allowFileAttach as the parent tag of this attachment.
                val parentID = TKHelper().createUniqueId()
                val formTagCurrentParent = parentID.uppercase(Locale.getDefault())


                // The field type is matched by exact, case-sensitive string comparison. Any other
                // type attaches nothing.
                if (currentFieldTagDetails.mFieldType == "Image") {
                    // Proceeds only when the field being edited is the one whose tag sits on this
                    // row's preview, matched by fieldName.
                    if (currentFieldTagDetails?.fieldName == (imgAttachedPreview.tag as FormTag).fieldName) {
                        // A null or empty byteValue stops the attachment with an alert before any
                        // size or format check runs.
                        if (aFileSizeType.byteValue.isNullOrEmpty()) {
                            TKHelper().showAlert(
                                mContext!!,
                                "No file size exceeds the limit allowed"
                            )
                        } else {
                            // java.io.File.length returns 0 for a missing file, and this branch
                            // has no zero-length check, so a missing path passes the size test.
                            val length: Long = File(filePaths!![0]).length()

                            // The !! throws if the field has no allowed size configured.
                            val sizeAllowed: Long =
                                currentField.allowedFileSize!!.toLong()

                            // Each step uses integer division and truncates. For example,
                            // 1,992,294 bytes gives 1945 KB, 1 MB and 0 GB, so this file passes a
                            // limit of 1 MB because 1 > 1 is false.
                            val fileSizeInKB: Long = length / 1024
                            val fileSizeInMB: Long = fileSizeInKB / 1024
                            val fileSizeInGB: Long = fileSizeInMB / 1024
                            val imageExtension = File(filePaths[0]).extension

                            // TKHelper decides whether the extension matches the field's allowed
                            // image types. The extension is the text after the last dot, or empty
                            // if there is none.
                            if (TKHelper().checkImageFileFormat(
                                    currentFieldTagDetails.mFieldAllowFileType!!,
                                    imageExtension
                                )
                            ) {

                                // The unit is matched ignoring case, and it picks which truncated
                                // size is compared with sizeAllowed. For example, a limit of 500
                                // with unit "kb" compares fileSizeInKB against 500.
                                if (aFileSizeType.internalName.equals("KB", true)) {
                                    // The comparison is strict, so a size exactly equal to the
                                    // limit is accepted.
                                    if (fileSizeInKB > sizeAllowed) {

                                        // The limit shown in the alert is converted with toInt,
                                        // while the comparison itself uses the Long value.
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Document size exceeds the allowed size limit " + currentField.allowedFileSize!!.toInt() + " " + "KB"
                                        )
                                    } else {

                                        // This is one of several identical calls; each one passes
                                        // the first path, the new parent id, the row's views and
                                        // the field type, so allowFileAttach can fill the preview.
                                        allowFileAttach(
                                            currentFieldTagDetails!!.fieldID,
                                            filePaths?.get(0)!!,
                                            formTagCurrentParent,
                                            formTagInternal,
                                            aBitmap,
                                            currentFieldTagDetails!!.mFieldType!!,
                                            imgAttachedPreview,
                                            fileNameText,
                                            fileTypeIcon,
                                            attachmentDetailsLayout,
                                            fileDeleteIcon,
                                            playIcon
                                        )
                                    }
                                } else if (aFileSizeType.internalName.equals("MB", true)) {
                                    // Compares whole megabytes. A 5.9 MB file counts as 5 and
                                    // passes a limit of 5.
                                    if (fileSizeInMB > sizeAllowed) {

                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Document size exceeds the allowed size limit " + currentField.allowedFileSize!!.toInt() + " " + "MB"
                                        )
                                    } else {

                                        allowFileAttach(
                                            currentFieldTagDetails!!.fieldID,
                                            filePaths?.get(0)!!,
                                            formTagCurrentParent,
                                            formTagInternal,
                                            aBitmap,
                                            currentFieldTagDetails!!.mFieldType!!,
                                            imgAttachedPreview,
                                            fileNameText,
                                            fileTypeIcon,
                                            attachmentDetailsLayout,
                                            fileDeleteIcon,
                                            playIcon
                                        )
                                    }
                                } else if (aFileSizeType.internalName.equals("GB", true)) {
                                    // Compares whole gigabytes, so any file under 1 GB counts as 0
                                    // here.
                                    if (fileSizeInGB > sizeAllowed) {

                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Document size exceeds the allowed size limit " + currentField.allowedFileSize!!.toInt() + " " + "GB"
                                        )
                                    } else {

                                        allowFileAttach(
                                            currentFieldTagDetails!!.fieldID,
                                            filePaths?.get(0)!!,
                                            formTagCurrentParent,
                                            formTagInternal,
                                            aBitmap,
                                            currentFieldTagDetails!!.mFieldType!!,
                                            imgAttachedPreview,
                                            fileNameText,
                                            fileTypeIcon,
                                            attachmentDetailsLayout,
                                            fileDeleteIcon,
                                            playIcon
                                        )
                                    }
                                } else {
                                    // When the unit is none of KB, MB or GB, the image is attached
                                    // with no size comparison at all.
                                    allowFileAttach(
                                        currentFieldTagDetails!!.fieldID,
                                        filePaths?.get(0)!!,
                                        formTagCurrentParent,
                                        formTagInternal,
                                        aBitmap,
                                        currentFieldTagDetails!!.mFieldType!!,
                                        imgAttachedPreview,
                                        fileNameText,
                                        fileTypeIcon,
                                        attachmentDetailsLayout,
                                        fileDeleteIcon,
                                        playIcon
                                    )
                                }
                            } else {
                                // The format it names comes from the preview's tag, while the
                                // check above used currentFieldTagDetails.
                                TKHelper().showAlert(
                                    mContext!!,
                                    "Required file format is " + formTagInternal.mFieldAllowFileType
                                )
                            }
                        }
                    }
                } else if (currentFieldTagDetails.mFieldType == "Signature") {
                    // Signatures skip the byteValue, format and size checks; they need only the
                    // matching field name.
                    if (currentFieldTagDetails?.fieldName == (imgAttachedPreview.tag as FormTag).fieldName) {
                        // The caller's bitmap is passed through here as well, next to the first
                        // path.
                        allowFileAttach(
                            currentFieldTagDetails!!.fieldID,
                            filePaths?.get(0)!!,
                            formTagCurrentParent,
                            formTagInternal,
                            aBitmap,
                            currentFieldTagDetails?.mFieldType!!,
                            imgAttachedPreview,
                            fileNameText,
                            fileTypeIcon,
                            attachmentDetailsLayout,
                            fileDeleteIcon,
                            playIcon
                        )

                    }
                } else if (currentFieldTagDetails.mFieldType == "Document") {
                    // The length is read before the field-name check and is read again further
                    // down for the size comparison.
                    val length: Long = File(filePaths[0]).length()
                    if (currentFieldTagDetails?.fieldName == (imgAttachedPreview.tag as FormTag).fieldName) {
                        // For documents, an empty or missing file (length 0) is rejected first,
                        // before byteValue or size are looked at.
                        if (length <= 0) {
                            TKHelper().showAlert(
                                mContext!!,
                                "Please select valid file"
                            )
                        } else if (aFileSizeType.byteValue.isNullOrEmpty()) {
                            TKHelper().showAlert(
                                mContext!!,
                                "No file size exceeds the limit allowed"
                            )
                        } else {
                            // This repeats the field-name test already passed by the enclosing
                            // condition, so it holds whenever this point is reached.
                            if (currentFieldTagDetails?.fieldName == (imgAttachedPreview.tag as FormTag).fieldName) {
                                val length: Long = File(filePaths[0]).length()

                                val sizeAllowed: Long =
                                    currentField.allowedFileSize!!.toLong()

                                val fileSizeInKB: Long = length / 1024
                                val fileSizeInMB: Long = fileSizeInKB / 1024
                                val fileSizeInGB: Long = fileSizeInMB / 1024
                                val documentExtension = File(filePaths[0]).extension

                                // For documents, the extension is checked against
                                // mFieldAllowFileType with contains, not through TKHelper as
                                // images are.
                                if (currentFieldTagDetails.mFieldAllowFileType!!.contains(
                                        documentExtension
                                    )
                                ) {

                                    // Unlike the Image branch, a document whose unit is not KB, MB
                                    // or GB matches no branch, so it is neither attached nor
                                    // reported.
                                    if (aFileSizeType.internalName.equals("KB", true)) {
                                        if (fileSizeInKB > sizeAllowed) {

                                            TKHelper().showAlert(
                                                mContext!!,
                                                "Document size exceeds the allowed size limit " + currentField.allowedFileSize!!.toInt() + " " + "KB"
                                            )
                                        } else {
                                            // In the KB path the pick layout's visibility is not
                                            // touched before attaching.
                                            allowFileAttach(
                                                currentFieldTagDetails!!.fieldID,
                                                filePaths?.get(0)!!,
                                                formTagCurrentParent,
                                                formTagInternal,
                                                aBitmap,
                                                currentFieldTagDetails?.mFieldType!!,
                                                imgAttachedPreview,
                                                fileNameText,
                                                fileTypeIcon,
                                                attachmentDetailsLayout,
                                                fileDeleteIcon,
                                                playIcon
                                            )
                                        }

                                    } else if (aFileSizeType.internalName.equals(
                                            "MB",
                                            true
                                        )
                                    ) {
                                        // Whole megabytes are compared, truncated just as in the
                                        // Image branch.
                                        if (fileSizeInMB > sizeAllowed) {

                                            TKHelper().showAlert(
                                                mContext!!,
                                                "Document size exceeds the allowed size limit " + currentField.allowedFileSize!!.toInt() + " " + "MB"
                                            )
                                        } else {

                                            // Only this MB path makes the pick layout visible
                                            // before handing the file to allowFileAttach.
                                            attachmentPickLayout.visibility = View.VISIBLE
                                            allowFileAttach(
                                                currentFieldTagDetails!!.fieldID,
                                                filePaths?.get(0)!!,
                                                formTagCurrentParent,
                                                formTagInternal,
                                                aBitmap,
                                                currentFieldTagDetails?.mFieldType!!,
                                                imgAttachedPreview,
                                                fileNameText,
                                                fileTypeIcon,
                                                attachmentDetailsLayout,
                                                fileDeleteIcon,
                                                playIcon
                                            )
                                        }
                                    } else if (aFileSizeType.internalName.equals(
                                            "GB",
                                            true
                                        )
                                    ) {
                                        // A file under 1 GB truncates to 0 and passes any limit of
                                        // 0 or more.
                                        if (fileSizeInGB > sizeAllowed) {

                                            TKHelper().showAlert(
                                                mContext!!,
                                                "Document size exceeds the allowed size limit " + currentField.allowedFileSize!!.toInt() + " " + "GB"
                                            )
                                        } else {

                                            allowFileAttach(
                                                currentFieldTagDetails!!.fieldID,
                                                filePaths?.get(0)!!,
                                                formTagCurrentParent,
                                                formTagInternal,
                                                aBitmap,
                                                currentFieldTagDetails?.mFieldType!!,
                                                imgAttachedPreview,
                                                fileNameText,
                                                fileTypeIcon,
                                                attachmentDetailsLayout,
                                                fileDeleteIcon,
                                                playIcon
                                            )
                                        }
                                    }

                                } else {
                                    // The format named here also comes from the preview's tag, not
                                    // from currentFieldTagDetails.
                                    TKHelper().showAlert(
                                        mContext!!,
                                        "Required file format is " + formTagInternal.mFieldAllowFileType
                                    )
                                }
                            }
                        }
                    }

                }
            }



            // Android keeps one click listener per view, so each call replaces the previous
            // handler. Both tags are read when the click happens, not when the listener is set.
            fileDeleteIcon.setOnClickListener {
                val selectedFormTagInternal: FormTag
                selectedFormTagInternal = fileDeleteIcon.tag as FormTag
                val formTagInternal: FormTag
                formTagInternal = imgAttachedPreview.tag as FormTag
                // Logs the internal name of the field details captured when this listener was set
                // up.
                mLogger.e(
                    "DeletedFilePosition",
                    "${currentFieldTagDetails.internalName}"
                )
                // Hides the details row and the play icon and shows the preview again, for every
                // field type, before the type-specific reset.
                attachmentDetailsLayout.visibility = View.GONE
                imgAttachedPreview.visibility = View.VISIBLE
                playIcon.visibility = View.GONE

                // The type is read from the preview's current tag. A tag whose type is none of the
                // three listed still gets the visibility reset above, but keeps its value.
                if (formTagInternal.mFieldType == "Image") {
                    // Both tags have their value blanked, so whichever object each view holds ends
                    // up empty.
                    formTagInternal.mValue = ""
                    selectedFormTagInternal.mValue = ""
                    // The flag is compared with the string "1" to choose the image-or-video
                    // placeholder over the image-only one.
                    if (formTagInternal.isIncludeVideos == "1") {
                        // Loading Uri.EMPTY gives Glide nothing real to show, which leaves the
                        // centre-cropped placeholder drawable in the preview.
                        Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                            .placeholder(R.drawable.ic_image_video_placeholder)
                            .into(imgAttachedPreview)
                    } else {
                        Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                            .placeholder(R.drawable.ic_image_placeholder)
                            .into(imgAttachedPreview)
                    }
                    // Only image fields get this display type applied through TKHelper when they
                    // are cleared.
                    TKHelper().setImageDisplayType(imgAttachedPreview, "3")
                    // The same tag object is put back on the preview, so a later pick or delete
                    // reads the cleared value.
                    imgAttachedPreview.tag = formTagInternal

                } else if (formTagInternal.mFieldType == "Document") {
                    formTagInternal.mValue = ""
                    selectedFormTagInternal.mValue = ""
                    // Documents reset to the file placeholder; their preview display type is left
                    // as it was.
                    Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                        .placeholder(R.drawable.ic_file_placeholder).into(imgAttachedPreview)
                    imgAttachedPreview.tag = formTagInternal
                } else if (formTagInternal.mFieldType == "Signature") {
                    formTagInternal.mValue = ""
                    selectedFormTagInternal.mValue = ""
                    // Signatures reset to the signature placeholder and then keep their tag, as
                    // the other types do.
                    Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                        .placeholder(R.drawable.ic_signature_placeholder)
                        .into(imgAttachedPreview)
                    imgAttachedPreview.tag = formTagInternal

                }

            }
        }
    }

    private fun allowFileAttach(fieldID: String, filePaths: String, aUniqueID: String,
            aTag: FormTag, aBitmap: Bitmap?, mFieldType: String,
            imgAttachedPreview1: ImageView, tvFileName: TextView, ivFileType: ImageView,
            linAttachmentDetails: LinearLayout, ivFileDeletee: ImageView, imgPlayIcon: ImageView) {
        // The result gates only the Image branch's preview. The Document and Signature branches
        // update their views even when the attachment was rejected.
        val isAttached = this.setAttachmentList(fieldID, filePaths, aUniqueID, aTag, aBitmap, mFieldType)
        when (mFieldType) {
            "Image" -> {
                if (isAttached) {
                    TKHelper().setImageDisplayType(imgAttachedPreview1, aTag.mDisplaySizeType)

                    //to handle video file
                    val aExt = File(filePaths).extension

                    // The comparison is case-sensitive, so "clip.MP4" shows the image icon and
                    // hides the play overlay.
                    if (aExt == "mp4") {
                        imgPlayIcon.visibility = View.VISIBLE
                        ivFileType.setImageResource(R.drawable.ic_doc_vid)
                    } else {
                        imgPlayIcon.visibility = View.GONE
                        ivFileType.setImageResource(R.drawable.ic_doc_img)
                    }
                    linAttachmentDetails.visibility = View.VISIBLE
                    ivFileDeletee.visibility = View.VISIBLE
                    tvFileName.text = File(filePaths).name
                    Utility.setImageUpload(File(filePaths), this,
                            imgAttachedPreview1)
                }
                // Runs whether or not the attachment was accepted, and replaces the file name that
                // setAttachmentList stored with the full path.
                aTag.mValue = filePaths
                // Keeps the FormTag on the preview view so later handlers can read the field and
                // its value from the view.
                imgAttachedPreview1.tag = aTag // for original image pass
            }
            "Document" -> {
                Utility.setImageUpload(File(filePaths), this,
                        imgAttachedPreview1)
                linAttachmentDetails.visibility = View.VISIBLE
                ivFileDeletee.visibility = View.VISIBLE
                linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.border_line)
                tvFileName.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
                TKHelper().setDocumentIcon(imgAttachedPreview1, ivFileType,
                        File(filePaths).extension)

                tvFileName.text = File(filePaths).name
                aTag.mValue = filePaths
                imgAttachedPreview1.tag = aTag // for original image pass
            }
            "Signature" -> {
                // A null bitmap leaves the preview unchanged, but the details row and delete icon
                // are still shown.
                if (aBitmap != null) {
                    Utility.setImageUploadSignature(aBitmap, this,
                            null,
                            imgAttachedPreview1)
                    imgAttachedPreview1.setPadding(15, 15, 15, 15)
                }
                ivFileType.visibility = View.GONE
                linAttachmentDetails.visibility = View.VISIBLE
                ivFileDeletee.visibility = View.VISIBLE
                linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.md_transparent)
                aTag.mValue = filePaths
                imgAttachedPreview1.tag = aTag // for original image pass
            }
        }
    }

    /**
     * Returns true when an entry was added. It returns false, sometimes after an alert, when the
     * file's type is refused.
     */
    private fun setAttachmentList(fieldID: String, filePaths: String, aUniqueID: String,
            aTag: FormTag, bitmap: Bitmap?, mFieldType: String): Boolean {
        val aFileName: String
        val aValue: String
        // A signature has no file, so the bitmap's toString text serves as both value and name.
        // The bitmap itself rides on the tag.
        if (mFieldType == "Signature") {
            aValue = "$bitmap"
            aFileName = "$bitmap"
            aTag.bitmap = bitmap
        } else {
            aFileName = File(filePaths).name
            aValue = filePaths
        }

        // Breaking right after removeAt stops the loop from reading indexes that shifted down, and
        // removes only one match.
        if (attachmentList.size > 0) {
            for (i in 0 until attachmentList.size) {
                if (attachmentList[i].MobileFormFieldID == fieldID) {
                    attachmentList.removeAt(i)
                    break
                }
            }
        }

        // The branch is chosen by aTag.mFieldType, not by the mFieldType argument that chose the
        // name/value pair above.
        if (aTag.mFieldType == "Signature") {
            attachmentList.add(MobileLibraries(aUniqueID,
                    mObjectModule.moduleID.toString(),
                    mObjectModule.internalName.toString(), "",
                    currentFieldTagDetails.fieldID.toString(),
                    aTag.mFieldType!!, aValue, "0"))

            mLogger.e("ATTACHMENTLIST", Gson().toJson(attachmentList))
            aTag.mValue = aFileName
        } else if (aTag.mFieldType == "Image") {
            val aExt = File(aValue).extension
            // The check tests whether the extension occurs as a substring, ignoring case. An allow
            // list ".jpg,.png" accepts "a.PNG", and a name with no extension gives "", which every
            // allow list contains.
            if (aTag.mFieldAllowFileType!!.contains(aExt, true)) {
                attachmentList.add(MobileLibraries(aUniqueID,
                        mObjectModule.moduleID.toString(),
                        mObjectModule.internalName.toString(),
                        "",
                        currentFieldTagDetails.fieldID.toString(), aTag.mFieldType!!, aValue, "0"))
                mLogger.e("ATTACHMENTLIST", Gson().toJson(attachmentList))
                aTag.mValue = aFileName
            } else {
                // An Image file that fails the check is refused only when the allow list is
                // exactly ".mp4". With an allow list of ".png", "a.jpg" is still added.
                if (aTag.mFieldAllowFileType.equals(".mp4", true)) {
                    TKHelper()
                            .showAlert(mContext!!, "Required file format is " + aTag.mFieldAllowFileType)
                    return false
                } else {
                    attachmentList.add(MobileLibraries(aUniqueID,
                            mObjectModule.moduleID.toString(),
                            mObjectModule.internalName.toString(),
                            "",
                            currentFieldTagDetails.fieldID.toString(), aTag.mFieldType!!, aValue, "0"))
                    mLogger.e("ATTACHMENTLIST", Gson().toJson(attachmentList))
                    aTag.mValue = aFileName
                }
            }
        } else {
            // For every other type a mismatch returns false. Only Document fields show the
            // required-format alert first.
            val aExt = File(aValue).extension
            if (aTag.mFieldAllowFileType!!.contains(aExt, true)) {
                attachmentList.add(MobileLibraries(aUniqueID,
                        mObjectModule.moduleID.toString(),
                        mObjectModule.internalName.toString(),
                        "",
                        currentFieldTagDetails.fieldID.toString(), aTag.mFieldType!!, aValue, "0"))
                mLogger.e("ATTACHMENTLIST", Gson().toJson(attachmentList))
                aTag.mValue = aFileName
            } else {
                when (aTag.mFieldType) {
                    "Document" -> {
                        TKHelper()
                                .showAlert(mContext!!, "Required file format is " + aTag.mFieldAllowFileType)
                        return false
                    }
                }
                return false
            }
        }
        return true
    }

    /**
     * Opens a full-width, untitled dialog with an ink pad, where Save, Clear and a close icon act
     * on the drawing of the field that aTag describes.
     */
    fun showSignatureAlert(aSignatureIMG: ImageView,
            aFiledType: Field, aTag: FormTag) {
        // Assigned before the dialog appears so that the save handler and setAttachmentList both
        // work on this field.
        currentFieldTagDetails = aTag

        try {
            val aDialog = Dialog(mContext!!)
            aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            aDialog.setContentView(R.layout.layout_inflate_signature)
            aDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val btn_save =
                    aDialog.findViewById<View>(R.id.layout_inflate_signature_BTN_save) as Button
            val btn_clear =
                    aDialog.findViewById<View>(R.id.layout_inflate_signature_BTN_clear) as Button
            val aInk =
                    aDialog.findViewById<View>(R.id.layout_inflate_signature_ink) as InkView
            val ivClose =
                    aDialog.findViewById<ImageView>(R.id.signature_lay_close)

            // Save and Clear are enabled only while the pad holds ink, and clearing the pad
            // disables both again.
            aInk.addListener(object : InkView.InkListener {
                override fun onInkClear() {
                    btn_save.isEnabled = false
                    btn_clear.isEnabled = false
                }

                override fun onInkDraw() {
                    btn_save.isEnabled = true
                    btn_clear.isEnabled = true
                }
            })

            btn_save.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The ink is flattened onto a white background before it is stored.
                    aBitmap =
                            aInk.getBitmap(ContextCompat.getColor(mContext!!, R.color.white))
                    // Holds unless a later call has replaced currentFieldTagDetails with another
                    // field. In that case this save neither previews nor dismisses.
                    if (currentFieldTagDetails.fieldName == aTag.fieldName) {
                        // New lists ensure that no earlier pick is passed to the preview along
                        // with the signature.
                        photoPaths = ArrayList()
                        docPaths = ArrayList()
                        val mList = ArrayList<String>()
                        // The bitmap's string form stands in for a file path in the photo list.
                        mList.add("$aBitmap")

                        photoPaths.addAll(mList)
                        if (formType == 1) {
                            setImageUploadPreviewSingle(currentFieldTagDetails, photoPaths, docPaths, aBitmap)
                        } else if (formType == 2) {
                            setImageUploadPreviewMultiple(currentFieldTagDetails, photoPaths, docPaths, aBitmap)
                        }
                        aDialog.dismiss()
                    }
                }
            })

            btn_clear.setOnClickListener(View.OnClickListener { aInk.clear() })

            ivClose.setOnClickListener(View.OnClickListener { aDialog.dismiss() })

            aDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Encodes the view's current image as Base64 PNG text in mSignature. The drawable must be a
     * BitmapDrawable, otherwise the cast throws.
     */
    private fun setSignature(aSignatureIMG: ImageView) {
        aSignatureIMG.buildDrawingCache()
        val image = aSignatureIMG.drawable
        val bitmap = (image as BitmapDrawable).bitmap

        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 50 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream)
        // Flag 0 is Base64.DEFAULT, which inserts line breaks into the encoded text.
        mSignature = Base64.encodeToString(stream.toByteArray(), 0)
    }

    private fun getSignature(): String? {
        return mSignature
    }

    //**********************Parcelable Implementation***************//

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Fields are written in a fixed order, and any reader must take them back in exactly this
        // order. mPassId and mPassType are lateinit and must be set before this is called.
        parcel.writeInt(mMonth)
        parcel.writeInt(mDay)
        parcel.writeInt(mYear)
        parcel.writeInt(mHours)
        parcel.writeInt(mMinutes)
        parcel.writeString(mModuleID)
        parcel.writeString(mScreenFrom)
        parcel.writeString(mPassId)
        parcel.writeString(mPassType)
        parcel.writeInt(mTabPosition)
        // Booleans are stored as one byte each: 1 for true, 0 for false.
        parcel.writeByte((if (isLinkedSubgridAdded) 1 else 0).toByte())
        parcel.writeByte((if (isTask) 1 else 0).toByte())
        parcel.writeInt(formType)
        parcel.writeString(aIsLibrary)
        parcel.writeInt(tabPoistion)
    }

    /**
     * Any exception from handing the looked-up data to the linked subgrid is printed and
     * swallowed, so the caller never sees a failure.
     */
    fun onLinkedDataReceived(lookUpPassData: LookUpPassData) {
        try {
            addingDatatoLinkedSubGrid(lookUpPassData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null selection or an empty selectedId does nothing; any exception stops the remaining work
     * and is only printed.
     */
    fun addingDatatoLinkedSubGrid(selected_value: LookUpPassData?) {
        try {
            if (selected_value != null) {
                val selectedId = selected_value.selectedId
                if (!selectedId.isNullOrEmpty()) {
                    // Load the linked record's values for each selected ID and copy them into matching subgrids.
                    for (mValues in selectedId!!) {
                        // internalName serves as both the table and module argument; when it is
                        // null, an empty string is passed instead.
                        val tableData = mDBHelper.getCurrentDbValue(selected_value.internalName?: "",
                            selected_value.internalName?: "", mValues, "", "", "",
                            "",
                            false,
                            false,
                            false,
                            null,
                            null, ArrayList()
                        )
                        if (tableData.isNotEmpty() && tkSubGridList.isNotEmpty()) {
                            // Iterates over a snapshot of the keys rather than the live key view.
                            val keys = tkSubGridList.keys.toSet()
                            for (key in keys) {
                                val tkSubGridDataSet = tkSubGridList[key]
                                // A subgrid is filled only if its linked module, linked view and
                                // subgrid name all equal the selection's, ignoring case.
                                if (!tkSubGridDataSet?.linkedModuleName.isNullOrEmpty()
                                    && !tkSubGridDataSet?.linkedModuleName.isNullOrEmpty()
                                    && !selected_value.aSubgridName.isNullOrBlank()
                                    && !tkSubGridDataSet?.subGrid?.InternalName.isNullOrBlank()
                                    && selected_value.aSubgridName != null
                                    && selected_value.internalName.equals(tkSubGridDataSet?.linkedModuleName, true)
                                    && selected_value.moduleViewID.equals(tkSubGridDataSet?.linkedViewID, true)
                                    && tkSubGridDataSet?.subGrid?.InternalName.equals(selected_value.aSubgridName, true)
                                ){
                                    val subGridFields=  if (subGridFieldsList.containsKey(tkSubGridDataSet?.subGrid?.InternalName?:""))
                                                            subGridFieldsList[tkSubGridDataSet?.subGrid?.InternalName?:""] !!
                                                        else ArrayList()
                                    val linkedFields = findLinkedSubGridFields(subGridFields)

                                    // Iterate over tableData map and assign key-value pairs to dataSet
                                    for (map in tableData){
                                        val dataSet: MutableMap<String, Any?> = HashMap()
                                        // Iterate over linkedFields list to find the field names in dataSet and assign corresponding values
                                        linkedFields.forEach { fieldName ->
                                            if (map.containsKey(fieldName)) {
                                                dataSet[fieldName] = map.get(fieldName)
                                            }}
                                        // For linkedModuleName "Contact", the column "ContactID"
                                        // receives the selected ID, tying the new row to its
                                        // source record.
                                        dataSet["${tkSubGridDataSet?.linkedModuleName}ID"] = mValues
                                        val uniqueID = Utility.insertValueswithSpecifiedName(mDBHelper,key,dataSet, mLoginInfo)
                                        updateUniqueID(key, uniqueID)
                                        // Rereads the whole table and stamps uniqueID on its last
                                        // row, treating that row as the one just inserted.
                                        var listtkSubGridAdapter = mDBHelper.getAnyTableValues(key)
                                        listtkSubGridAdapter[listtkSubGridAdapter.size - 1][Utility.getUniqueKey()] = uniqueID

                                        // The row is added as a LinkedHashMap copy, so the adapter
                                        // does not share the map read from the table. When no
                                        // adapter is attached yet, setDragandDropEnable also
                                        // receives the view and the adapter.
                                        if(tkSubGridDataSet?.rvSubgrid?.adapter==null) {
                                            val subGridAdapter = tkSubGridDataSet!!.tkSubGridAdapter
                                            subGridAdapter.add(LinkedHashMap(listtkSubGridAdapter[listtkSubGridAdapter.size - 1]))
                                            setDragandDropEnable(tkSubGridDataSet.rvSubgrid, subGridAdapter)
                                        }else{
                                            tkSubGridDataSet?.tkSubGridAdapter!!.add(LinkedHashMap(listtkSubGridAdapter[listtkSubGridAdapter.size - 1]))
                                        }

                                        // After each row is added, the background is shown and the
                                        // subgrid total is recomputed.
                                        tkSubGridDataSet?.viewBG?.visibility = View.VISIBLE
                                        showSubgridTotal(tkSubGridDataSet!!.subGrid!!)
                                    }

                                }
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
     * Inflates nothing itself: aView must already contain the subgrid layout ids. aFiledSubType's
     * internal name selects the rendering path, and aMobileFormField supplies the field id plus
     * the read-only and hidden flags. Any exception while building is printed and swallowed, and
     * then aView is not added to parentLayout.
     */
    fun formFieldSubgrid(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        parentLayout: LinearLayout,
        aLayoutParam: LinearLayout.LayoutParams,
        aView: View) {
        try {
            val ll_SubgridTitle: ConstraintLayout = aView.findViewById(R.id.llSubgridTitle)
            val rvSubgrid: RecyclerView = aView.findViewById(R.id.rvSubgrid)
            // Stored in the field rather than a local, so other members can reach the subtotal
            // list of the most recently built subgrid.
            rvSubTotal = aView.findViewById(R.id.rvSubTotal)
            val tv_SubgridTitle: TextView = ll_SubgridTitle.findViewById(R.id.tvSubgridTitle)
            val tv_subgrint: TextView = ll_SubgridTitle.findViewById(R.id.tvSubgrInternalName)
            val ivSubGridAdd: ImageView = ll_SubgridTitle.findViewById(R.id.ivSubGridAdd)
            val ivSubGridMinus: ImageView = ll_SubgridTitle.findViewById(R.id.ivSubGridMinus)
            val ivSubGridPlus: ImageView = ll_SubgridTitle.findViewById(R.id.ivSubGridPlus)
            val view_bg: View = ll_SubgridTitle.findViewById(R.id.ViewBg)
            val ivSubGridTotal: ImageView = ll_SubgridTitle.findViewById(R.id.ivSubGridTotal)
            val subgrid_totalView: CardView = aView.findViewById(R.id.subgrid_total_card)
            val et_Subgrid_Total: EditText = aView.findViewById(R.id.tvSubgrid_Total_edit)
            val subgridPb: ProgressBar = aView.findViewById(R.id.rvSubgridProgressView)

            // Uses reverseLayout = true, so item 0 of the subtotal list is drawn at the bottom and
            // later items stack above it.
            rvSubTotal.layoutManager =
                LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, true)
            rvSubTotal.setHasFixedSize(true)
            totalAdapter = TKSubGridTotalAdapter(mContext!!, mSubTotalList)
            rvSubTotal.adapter = totalAdapter

            // Both the form field id and the subgrid id are force-unwrapped. A missing id throws,
            // which the outer catch swallows, so the block does not appear.
            var mSubGrid =
                mDBHelper.getSubGrid("MobileSubgrid", aMobileFormField?.FieldID!!)
            val mSubGridField: ArrayList<MobileSubgridField> = mDBHelper.getSubgridField("MobileSubgridField", mSubGrid.MobileSubgridID!!)

            // Starting state: the title and list are visible, and the total card and total icon
            // are hidden.
            ll_SubgridTitle.visibility = View.VISIBLE
            subgrid_totalView.visibility = View.GONE
            ivSubGridTotal.visibility = View.GONE
            rvSubgrid.visibility = View.VISIBLE
            tv_SubgridTitle.text = mSubGrid.MobileSubgridName ?: ""
            tv_subgrint.text = mSubGrid.InternalName ?: ""

            // Show the add icon according to user type, subgrid type and security role
            val subGridRoleList = mDBHelper.getSubgridSecurityRoleArrayList(mobileSubgridID = mSubGrid.MobileSubgridID?:"")
            // A null role is possible. In the add-icon checks below, null.equals("1") evaluates to
            // false, so the icon stays hidden.
            val  securityRole: SecurityRoleForMobileSubgrid? = TKHelper().checkSubgridSecurityRole(mContext, subGridRoleList)


            // A current user type equal to this fixed identifier (case-insensitive) always sees
            // the add icon here. The read-only check further down can still hide it.
            if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", ignoreCase = true) == true){
                ivSubGridAdd?.visibility = View.VISIBLE
            } else {
                // An independent subgrid needs both IsAdd "1" on the subgrid and IsAdd "1" on the
                // matched security role.
                if (mSubGrid.IsAdd == "1" && aFiledSubType.getInternalName().equals(Utility.SubGridType.Independent.name, ignoreCase = true)) {
                    if (securityRole?.getIsAdd().equals("1")) {
                        ivSubGridAdd?.visibility = View.VISIBLE
                    } else {
                        ivSubGridAdd?.visibility = View.GONE
                    }
                } else if (aFiledSubType.getInternalName().equals(Utility.SubGridType.Linked.name, ignoreCase = true) ||
                    aFiledSubType.getInternalName().equals(Utility.SubGridType.Embedded.name, ignoreCase = true) && mSubGrid.IsAdd == "1") {
                    ivSubGridAdd?.visibility = View.VISIBLE
                } else {
                    ivSubGridAdd?.visibility = View.GONE
                }
            }

            // Marks every field that allows a subtotal before the list is stored, so the renderers
            // see the flag. A failure here is printed and building continues.
            try {
                if (mSubGridField.size > 0) {
                    for (i in 0 until mSubGridField.size) {
                        val mField: MobileSubgridField = mSubGridField[i]
                        if (mField.IsAllowSubTotal == "1") {
                            mField.showTotalView = true
                        }
                    }
                }
            }
            catch (e: Exception) {
                e.printStackTrace()
            }

            subGridFieldsList[mSubGrid.InternalName ?: ""] = mSubGridField
            // This is an exact, case-sensitive match, unlike the ignore-case checks used for the
            // icon. A subtype whose case differs builds no list here, although the icon logic may
            // still have shown the add button.
            when (aFiledSubType.getInternalName()) {
                Utility.SubGridType.Independent.name -> {
                    // For independent subgrids, the edit icon mirrors the subgrid's
                    // edit-on-icon-click setting.
                    mSubGrid.IsShowEditIcon = mSubGrid.IsEditOnIconClick
                    setSubGridView(mContext, rvSubgrid, subGridFieldsList, mSubGrid, Utility.SubGridType.Independent.name, aView, et_Subgrid_Total, view_bg, ivSubGridTotal, aMobileFormField?.IsReadOnly, subgridPb)
                }
                Utility.SubGridType.Embedded.name -> {
                    // An embedded subgrid backed by a linked module never offers the add icon,
                    // whatever was decided above.
                    if (mSubGrid.IsLinkedModule == "1") {
                        ivSubGridAdd.visibility = View.GONE
                    }
                    val mModule = mDBHelper.getModule("Module", "${mSubGrid.LinkedModuleID}")
                    val mMobileView = mDBHelper.getcurrentModuleView("${mSubGrid.LinkedModuleViewID}", "MobileView", true)

                    // Only the first tab of the linked mobile view is used, both for the view list
                    // and as the active tab passed on.
                    val mobileViewTab = mDBHelper.getMobileViewTab("MobileViewTab", "${mMobileView!!.getMobileViewID()}")

                    val mViewList = mDBHelper.getMobileViewList("MobileViewList", "${mobileViewTab!![0].getMobileViewTabID()}")
                    // A read-only form field turns off editing on the subgrid definition before
                    // the embedded list is built from it.
                    if (aMobileFormField!!.IsReadOnly == "1") {
                        mSubGrid.IsEdit = "0"
                    }
                    getEmbeddedViewList(mModule!!, mMobileView, mobileViewTab[0], mViewList!!, rvSubgrid, mSubGrid, false, mobileViewTab, et_Subgrid_Total, view_bg, ivSubGridTotal)
                }
                Utility.SubGridType.Linked.name -> {
                    setSubGridView(mContext, rvSubgrid, subGridFieldsList, mSubGrid, Utility.SubGridType.Linked.name, aView, et_Subgrid_Total, view_bg, ivSubGridTotal, aMobileFormField!!.IsReadOnly, subgridPb)
                }
            }

            // Runs after every earlier visibility decision, so a read-only field always loses the
            // add icon, including for the fixed user type.
            if (aMobileFormField!!.IsReadOnly == "1"){
                ivSubGridAdd?.visibility = View.GONE
            }

            // Only the title bar is hidden; the list's visibility is not changed here.
            if (aMobileFormField.IsHiddenField=="1"){
                ll_SubgridTitle.visibility = View.GONE
            }

            // subgrid expand and collapse
            addExpandListener(ivSubGridPlus!!, ivSubGridMinus!!, rvSubgrid!!, ivSubGridAdd!!, view_bg!!, mSubGrid,
                subgrid_totalView,ivSubGridTotal,
                mSubGridField,tkSubGridList,aMobileFormField, aFiledSubType)

            // Finds the entry whose key matches the hidden internal-name label and reveals that
            // entry's total editor. It does nothing when the map is empty or no key matches.
            ivSubGridTotal.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (tkSubGridList.size>0){
                        for(key in tkSubGridList.keys){
                            if(key.equals(tv_subgrint.text)){
                                val et_Subgrid_Total = tkSubGridList[key]?.getEditTotalEdt()
                                if (et_Subgrid_Total!=null){
                                    et_Subgrid_Total.visibility = View.VISIBLE
                                    et_Subgrid_Total.requestFocus()
                                    // The keyboard request is posted 100 ms later on the current
                                    // thread's looper, so it runs after the focus request above
                                    // has been handled.
                                    Handler().postDelayed({
                                        val imm = et_Subgrid_Total.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                        imm.showSoftInput(et_Subgrid_Total, InputMethodManager.SHOW_IMPLICIT)
                                    }, 100)
                                }
                            }
                        }
                    }
                }
            })

            // Handles the add button. The entry whose key matches the hidden label decides the
            // path by its subgrid type: independent rows are inserted locally, embedded ones go to
            // addNewRecordInEmb, and linked ones open the record picker.
            ivSubGridAdd.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (tkSubGridList.size>0){
                        for(key in tkSubGridList.keys){
                            if(key.equals(tv_subgrint.text)){
                                // This local shadows the fragment's map of the same name for the
                                // rest of the block, which is why the embedded branch below
                                // qualifies the map with this@TKEditFormFragment.
                                val tkSubGridList = tkSubGridList[tv_subgrint.text]
                                if (tkSubGridList?.getSubGridType().equals(Utility.SubGridType.Independent.name)){
                                    tkSubGridList?.getViewBG()?.visibility = View.VISIBLE
                                    val adapter = tkSubGridList?.getRvSubgrid()?.adapter
                                    // A list with no adapter yet takes this first-row path. It
                                    // skips both the max-row limit and validation, and it enables
                                    // drag and drop before adding the row.
                                    if (adapter == null) {
                                        val mID: String = insertRecordinTable(key)
                                        val mRowArray = mDBHelper.getAnyTableValues(key)
                                        // Takes the last row returned for the table as the one
                                        // just inserted, then stamps it with the id returned by
                                        // insertRecordinTable under Utility.uniqueKey before
                                        // wrapping it in a LinkedHashMap for the adapter.
                                        val mDataObject: HashMap<String, String> = mRowArray[mRowArray.size - 1]
                                        mDataObject[Utility.uniqueKey] = mID
                                        val tkSubGridAdapter = tkSubGridList?.getTKSubGridAdapter()
                                        setDragandDropEnable(tkSubGridList?.getRvSubgrid(), tkSubGridAdapter)
                                        tkSubGridAdapter?.add(LinkedHashMap(mDataObject))
                                    } else {
                                        var mMaxLimit = tkSubGridList!!.getSubGrid().MaximumRowsLimit
                                        // A null or empty limit becomes 0, meaning no limit.
                                        // Example: a limit of "5" with 5 rows already in the
                                        // adapter shows the alert, while 4 rows allows the insert.
                                        var mMax = if (!mMaxLimit.isNullOrEmpty()) tkSubGridList!!.getSubGrid().MaximumRowsLimit!!.toInt() else 0

                                        if(  mMax > 0) {
                                            if (tkSubGridList.getTKSubGridAdapter().itemCount >= mMax) {
                                                TKHelper().showAlert(mContext!!, "The max. limit has been reached, so you cannot add more.")
                                            }
                                            else{
                                                // The first row in an empty adapter is added without
                                                // running getSubGridValues, since there are no
                                                // existing rows to check.
                                                if (tkSubGridList.getTKSubGridAdapter().itemCount == 0) {
                                                    val mID = insertRecordinTable(key)
                                                    val mRowArray = mDBHelper.getAnyTableValues(key)
                                                    val mDataObject: HashMap<String, String> = mRowArray[mRowArray.size - 1]
                                                    mDataObject[Utility.uniqueKey] = mID
                                                    tkSubGridList.getTKSubGridAdapter().add(LinkedHashMap(mDataObject))
                                                    showSubgridTotal(tkSubGridList.getSubGrid());
                                                }
                                                else{
                                                    // Existing rows must pass getSubGridValues before a
                                                    // new one is inserted. The subtotal refresh below
                                                    // runs whether or not the insert happened.
                                                    val isValidate = getSubGridValues(tv_subgrint.text.toString())
                                                    if (isValidate) {
                                                        val mID = insertRecordinTable(key)
                                                        val mRowArray = mDBHelper.getAnyTableValues(key)
                                                        val mDataObject: HashMap<String, String> = mRowArray[mRowArray.size - 1]
                                                        mDataObject[Utility.uniqueKey] = mID
                                                        tkSubGridList.getTKSubGridAdapter().add(LinkedHashMap(mDataObject))
                                                    }
                                                    showSubgridTotal(tkSubGridList.getSubGrid());
                                                }

                                            }
                                        }
                                        else {
                                            // Same empty versus validated flow as above, for
                                            // subgrids without a positive row limit.
                                            if (tkSubGridList.getTKSubGridAdapter().itemCount == 0) {
                                                val mID = insertRecordinTable(key)
                                                val mRowArray = mDBHelper.getAnyTableValues(key)
                                                val mDataObject: HashMap<String, String> = mRowArray[mRowArray.size - 1]
                                                mDataObject[Utility.uniqueKey] = mID
                                                tkSubGridList.getTKSubGridAdapter().add(LinkedHashMap(mDataObject))
                                                showSubgridTotal(tkSubGridList.getSubGrid());
                                            }
                                            else{
                                                val isValidate = getSubGridValues(tv_subgrint.text.toString())
                                                if (isValidate) {
                                                    val mID = insertRecordinTable(key)
                                                    val mRowArray = mDBHelper.getAnyTableValues(key)
                                                    val mDataObject: HashMap<String, String> = mRowArray[mRowArray.size - 1]
                                                    mDataObject[Utility.uniqueKey] = mID
                                                    tkSubGridList.getTKSubGridAdapter().add(LinkedHashMap(mDataObject))
                                                }
                                                showSubgridTotal(tkSubGridList.getSubGrid());
                                            }
                                        }
                                    }


                                }
                                else if (tkSubGridList?.getSubGridType().equals(Utility.SubGridType.Embedded.name)){
                                    // The map is reached through the fragment reference because
                                    // the local entry above shadows its name. A fresh
                                    // Utility.EmbSubgridEdit is passed for each add.
                                    addNewRecordInEmb(this@TKEditFormFragment.tkSubGridList[key]?.getSubGrid(),Utility.EmbSubgridEdit())
                                }
                                else if (tkSubGridList?.getSubGridType().equals(Utility.SubGridType.Linked.name)){
                                    //Add linked subgrid
                                    val isValidate = getSubGridValues(tv_subgrint.text.toString())
                                    if (isValidate) {
                                        val mSubGrid = tkSubGridList?.getSubGrid()
                                        var mMaxLimit = tkSubGridList?.getSubGrid()?.MaximumRowsLimit
                                        var mMax =
                                            if (!mMaxLimit.isNullOrEmpty()) tkSubGridList?.getSubGrid()?.MaximumRowsLimit!!.toInt() else 0
                                        if (mMax > 0) {
                                            val mTKSubGridAdapter = tkSubGridList?.getTKSubGridAdapter()
                                            if (mTKSubGridAdapter!!.itemCount >= mMax) {
                                                TKHelper().showAlert(
                                                    mContext!!,
                                                    "The max. limit has been reached, so you cannot add more."
                                                )
                                            } else {
                                                val intentID = mSubGrid?.LinkedModuleID
                                                val intentViewID = mSubGrid?.LinkedModuleViewID

                                                // A missing linked module id falls back to "0" for
                                                // the lookup.
                                                val mModule = mDBHelper.getModule("Module", intentID ?: "0")

                                                val tab =
                                                    mDBHelper.getMobileViewTab("MobileViewTab", intentViewID ?: "")
                                                // When no tab exists for the linked view, an alert
                                                // names the module's internal name and no navigation
                                                // happens. Otherwise tab[0] becomes the tab to open.
                                                if (tab.size == 0 && mContext != null) {
                                                    TKHelper().showAlert(
                                                        mContext!!,
                                                        "This module " + "${mModule.getInternalName()}" + " has been hidden."
                                                    )
                                                } else {
                                                    // Set before handing over to the subgrid controller,
                                                    // so the flag is already true when the selection
                                                    // returns to this fragment.
                                                    isLinkedSubgridAdded = true
                                                    val bundle = Bundle()
                                                    bundle.putSerializable("pass_Module", mModule)
                                                    bundle.putSerializable("mobile_view", intentViewID)
                                                    bundle.putSerializable("Pass_tab", tab[0].getMobileViewTabID())
                                                    bundle.putSerializable("pass_subgrid", mSubGrid)
                                                    bundle.putSerializable("multi_select", mSubGrid?.IsMultiselect)
                                                    bundle.putSerializable("is_ShowCommonItems", mSubGrid?.IsShowCommonItems)
                                                    // Also carries the current record id and type, so
                                                    // the picked records can be tied back to the record
                                                    // being edited.
                                                    bundle.putSerializable("pass_id", mPassId)
                                                    bundle.putString("Type", mPassType.toString())
                                                    val mController = TKSubgridTabController()
                                                    // Gives the controller a reference to this fragment
                                                    // so it can report the picked records back here.
                                                    mController.setEditFragment(this@TKEditFormFragment)
                                                    mFragmentManager.updateContent(mController, "TKSubgridTabController", bundle)

                                                }
                                            }
                                        } else {
                                            // Same navigation as the limited branch, reached when
                                            // the subgrid has no positive row limit.
                                            val intentID = mSubGrid?.LinkedModuleID
                                            val intentViewID = mSubGrid?.LinkedModuleViewID

                                            val mModule =
                                                mDBHelper.getModule("Module", intentID ?: "0")
                                            val tab =
                                                mDBHelper.getMobileViewTab("MobileViewTab", intentViewID ?: "")
                                            if (tab.size == 0 && mContext != null) {
                                                TKHelper().showAlert(
                                                    mContext!!,
                                                    "This module " + "${mModule.getInternalName()}" + " has been hidden."
                                                )
                                            } else {
                                                isLinkedSubgridAdded = true
                                                val bundle = Bundle()
                                                bundle.putSerializable("pass_Module", mModule)
                                                bundle.putSerializable("mobile_view", intentViewID)
                                                bundle.putSerializable("Pass_tab", tab[0].getMobileViewTabID())
                                                bundle.putSerializable("pass_subgrid", mSubGrid)
                                                bundle.putSerializable(
                                                    "multi_select",
                                                    mSubGrid?.IsMultiselect
                                                )
                                                bundle.putSerializable(
                                                    "is_ShowCommonItems",
                                                    mSubGrid?.IsShowCommonItems
                                                )
                                                bundle.putSerializable("pass_id", mPassId)
                                                bundle.putString("Type", mPassType.toString())
                                                val mController = TKSubgridTabController()
                                                mController.setEditFragment(this@TKEditFormFragment)
                                                mFragmentManager.updateContent(mController, "TKSubgridTabController", bundle)
                                            }
                                        }

                                    }
                                }

                            }
                        }
                    }
                }
            })
            // Reached only if everything above succeeded, so a failure anywhere in building leaves
            // the parent layout without this subgrid.
            parentLayout.addView(aView, aLayoutParam)
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Filters and highlights the embedded subgrid items, then sets up the subgrid adapter.
    private fun setEmbeddedView(
        dynamicListMap: HashMap<String, Any?>, aLinkedModuleDetail: Module,
        aMobileViewListList: ArrayList<MobileViewList>, aMobileViewDetail: MobileView, aMobileViewTabList: ArrayList<MobileViewTab>, rvSubgrid: RecyclerView,
        subGrid: MobileSubgrid, isRefresed: Boolean
    ) {

        // Any failure inside, such as a wrong cast or a missing map entry, is printed and leaves
        // rvSubgrid untouched.
        try {
            // A missing key gives the text "null" here, so a map without SubGridListType ends in
            // the branch that hides the subgrid.
            val mSubGridListType = dynamicListMap["SubGridListType"].toString()
            val mOrderByFieldName = dynamicListMap["OrderByFieldName"].toString()
            val sortDisplay = dynamicListMap["SortDisplayType"] as Field
            val driverSortFieldName = dynamicListMap["SortField"].toString()
            val mFieldList =
                dynamicListMap["FieldList"] as ArrayList<Field>
            val sortByFieldName = dynamicListMap["SortDisplayFieldName"].toString()
            if (mSubGridListType == "SingleLineList") {
                val mEmbeddedList = (dynamicListMap["EmbeddedViewList"] as ArrayList<HashMap<String, String>>)
                // The first lookup gives the fields that tie subgrid rows to the parent. When it
                // finds none, it is repeated with the extra true argument.
                var eventFilterFieldInternal =  mDBHelper!!.getEmbeddedFilter(subGrid,aMobileViewDetail.associatedMobileFormID ?: "")
                if (eventFilterFieldInternal.size == 0){
                    eventFilterFieldInternal =  mDBHelper!!.getEmbeddedFilter(subGrid,aMobileViewDetail.associatedMobileFormID ?: "",true)
                }

               // The equals here is case-sensitive, so only exactly "1" keeps every row. Otherwise
               // a row stays when its value under the first filter field matches mPassId, ignoring
               // case. For example, a row holding "ABC" is kept for mPassId "abc".
               var mEmbeddedList1 = if (subGrid.IsLinkedModule.equals("1",false)) mEmbeddedList else mEmbeddedList.filter { item -> item[eventFilterFieldInternal[0]].equals(mPassId,true) }

                if (mEmbeddedList1 != null && mEmbeddedList1.size > 0) {
                    // Users of this one type skip hidden-data filtering. For everyone else, rows
                    // are filtered by the linked module's internal name plus "ID", so "Contact"
                    // gives "ContactID".
                    if (!TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002",true)){
                        val mModuleLinkDetail = mDBHelper!!.getModule("Module",subGrid.LinkedModuleID ?: "")
                        mEmbeddedList1 =     mFilterFunction!!.checkHiddenData(aMobileViewDetail.associatedMobileFormID  ,  (mEmbeddedList1 as ArrayList<HashMap<String, String>>),mModuleLinkDetail.internalName+"ID",mFilterFunction,mModuleLinkDetail.internalName!!,mActionBuilder!!)
                    }
                    // The trigger builder is searched by the tab of the first list entry and by
                    // the view ID.
                    mActionbuilderID = mDBHelper.checkActionBuilder(
                        "TriggerBuilder"
                        , aMobileViewListList.get(0).mobileViewTabID ?: "",
                        aMobileViewDetail.mobileViewID ?: ""
                    )!!
                    if(!mActionbuilderID.equals("")) {
                        mFilterID = mDBHelper.checkFilterbyIDOnely("Filter",mActionbuilderID) ?: ""
                    }
                    // Without a filter ID, no highlight colour is set and rows get no highlight
                    // flag, but the adapter is still built.
                    if(!mFilterID.equals("")){
                        var mActionList: ArrayList<ActionBuilderSaveValue>?
                        try {
                            mActionList = mActionBuilder.checkActionBuilderView(
                                aMobileViewListList.get(0).mobileViewTabID ?: "",
                                aMobileViewDetail.mobileViewID ?: ""
                            )
                            if (mActionList != null && mActionList.size > 0) {
                                for (action in mActionList) {
                                    // Only on-load HighlightColour actions change the shared
                                    // colour code. When several actions match, the last one in the
                                    // list wins. One that targets neither the subgrid nor both
                                    // view and subgrid clears it.
                                    if (action.triggerOnTypeInternalName == "ViewOnLoad") {
                                        when (action.triggerActionInternalName) {
                                            "HighlightColour" -> if (action.saveOnFieldInternalName == "SubgridOnly" || action.saveOnFieldInternalName == "ViewandSubgrid") {
                                                DBCommonValues.mActionColor_Code = action.actionValue2 ?: ""
                                            } else {
                                                DBCommonValues.mActionColor_Code = ""
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            val mModuleName: String
                            mModuleName = mObjectModule.internalName ?: ""
                            if(mEmbeddedList1!= null && mEmbeddedList1.size > 0){
                                for (linkdItem in mEmbeddedList1) {
                                    mFilterFunction.setViewItemValue(linkdItem)
                                    // The filter reads a copy of the row, but the highlight flag
                                    // below is written into the row itself. That row is the same
                                    // map the adapter will show.
                                    var isFilterMatch = mFilterFunction!!.getFilterSubgridItem(mFilterID,mModuleName, LinkedHashMap(linkdItem as Map<out String, String>))
                                    if (isFilterMatch) {
                                        linkdItem["is_HighLight_"] = "1"
                                    } else {
                                        linkdItem["is_HighLight_"] = "0"
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // The adapter shares the filtered row list, including the highlight flags just
                    // written.
                    mAdapterSingleItem = TKDynamicSimpleListAdapter(
                        activity!!,
                         mEmbeddedList1 as ArrayList<HashMap<String, String>>, aLinkedModuleDetail,
                        aLinkedModuleDetail.internalName!!, aMobileViewListList[0].mobileViewListID.toString(),
                        aMobileViewDetail,
                        aMobileViewTabList[0].mobileViewTabID.toString(),
                        aMobileViewListList.get(0), mFieldList, true,
                        true, subGrid,this@TKEditFormFragment
                    )

                    val linearLayoutManager =
                        WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    rvSubgrid.setLayoutManager(linearLayoutManager)
                    rvSubgrid.setAdapter(mAdapterSingleItem)
                }

            } else {
                // If the list type is single-line but no rows remain, neither this branch nor the
                // adapter setup runs, so the view keeps its previous state.
                rvSubgrid.visibility = View.GONE
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }


    private fun setSubGridView(
        mContext: Context?,
        rvSubgrid: RecyclerView,
        subGridFieldsList: Map<String, ArrayList<MobileSubgridField>>,
        subGrid: MobileSubgrid,
        subGridType: String,
        aView: View,
        subGridTotalEdit: EditText,
        viewBg: View,
        ivSubGridTotal: ImageView,
        isReadOnly: String?,
        rvSubgridProgressView: ProgressBar
    ) {
        // One catch covers the whole setup, so a failing database call stops the rest of it
        // without reaching the caller.
        try {
            //To Set Update Details
            if (subGrid.IsUpdateCorefield == "1" && subGrid.SubgridFieldID != "" && subGrid.CoreFieldID != "") {
                // Runs before the initialisation checks below, so it happens even when the list
                // itself is not built.
                setSubgridUpdateDetails(mObjectModule.internalName, subGrid)
            }

            val cv = aView.findViewById<CardView>(R.id.subgrid_total_card)
            // This local value hides the parameter of the same name, and it is this view, found in
            // aView, that gets registered.
            val subGridTotalEdit = aView.findViewById<EditText>(R.id.tvSubgrid_Total_edit)
            if (this::mDBHelper.isInitialized && this::mFragmentManager.isInitialized
                && mContext != null && tKSubGridFields != null
            ) {
                // Only Independent and Linked subgrids are built; any other type returns before an
                // adapter or map entry is created.
                if (subGridType != Utility.SubGridType.Independent.name && subGridType != Utility.SubGridType.Linked.name) {
                    return
                }
                var fieldsList: ArrayList<MobileSubgridField> = arrayListOf()
                // A subgrid with no field list keeps an empty list, so no totals are computed and
                // the adapter gets no columns.
                if (subGrid.InternalName in subGridFieldsList) {
                    fieldsList =
                        subGridFieldsList[subGrid.InternalName]!!
                    if (fieldsList.any { it.showTotalView }) {
                        cv.visibility = View.VISIBLE
                    }
                }
                filterSpans(fieldsList, subGrid)
                // A null linked module ID is looked up as "0".
                val subModule = mDBHelper.getModule("Module", subGrid.LinkedModuleID ?: "0")
                var subColumnValuesList = mDBHelper.getTableValuesBasedColumnValue(
                    subGrid.InternalName!!,
                    mObjectModule.internalName + "ID",
                    mPassId,
                    subGrid.IsShowCommonItems ?: "",
                    subGridType == Utility.SubGridType.Linked.name, subModule.internalName ?: "",
                    subGrid
                )

                // Keep local rows, and saved rows that are not deleted
                val primaryList =
                    subColumnValuesList.filter { it[Utility.isLocal] == "1" || (it[Utility.isLocal].isNullOrEmpty() && it["IsDeleted"] == "0") } as ArrayList<LinkedHashMap<String, String>>


                // The total card and icon are shown only while rows exist, and this overrides the
                // visibility set earlier from the field list alone.
                if (fieldsList.any { it.showTotalView }) {
                    if (primaryList != null && primaryList.isNotEmpty()) {
                        cv.visibility = View.VISIBLE
                        ivSubGridTotal.visibility = View.VISIBLE
                    } else {
                        cv.visibility = View.GONE
                        ivSubGridTotal.visibility = View.GONE

                    }
                }


                mSubTotalList = ArrayList()
                for (aHashMap in primaryList) {

                    // Copies the row's own ID into the unique key so the adapter can tell rows
                    // apart.
                    if (subGrid.InternalName + "ID" in aHashMap) {
                        updateUniqueID(subGrid.InternalName ?: "", aHashMap[subGrid.InternalName + "ID"] ?: "")
                        aHashMap[Utility.uniqueKey] = aHashMap.get(subGrid.InternalName + "ID") ?: ""
                    }
                    // Example: two rows with Amount values "10" and "5.5" give one entry named
                    // Amount with the value 15.5.
                    if (fieldsList.any { it.showTotalView } && fieldsList.isNotEmpty()) {
                        val count: Int = fieldsList.size

                        for (aPos in 0 until count) {
                            val total = subTotal()
                            if (!fieldsList[aPos].showTotalView) {
                                continue
                            }
                            val mField = mDBHelper.getFieldDetails(
                                "Field",
                                fieldsList[aPos].FieldID!!
                            )
                            if (mField.internalName in aHashMap) {
                                try {
                                    var fieldValue = 0.0
                                    try {
                                        // A missing or non-numeric value counts as 0.0, so that
                                        // row adds nothing to the total.
                                        fieldValue = aHashMap[mField.internalName!!]!!.toDouble()
                                    } catch (e1: Exception) {
                                        e1.printStackTrace()
                                    }
                                    val fieldSubType = mField.fieldSubTypeID ?: ""
                                    val subTypeDetails =
                                        mDBHelper.getFieldSubTypDetails(
                                            "FieldSubType",
                                            fieldSubType,
                                            mField.fieldTypeID!!
                                        )

                                    total.setAFieldName(mField.fieldName!!)
                                    total.setAFieldValue(fieldValue)
                                    total.setAField(mField)
                                    total.setAFieldSubType(subTypeDetails)

                                    // The first row of a field adds a new entry, and later rows
                                    // add their value to the entry with the same field name
                                    // instead of adding a duplicate.
                                    if (mSubTotalList.size > 0) {
                                        val itemList =
                                            mSubTotalList.filter { it.getAFieldName() == mField.fieldName }
                                        mSubTotalList.filter { it.getAFieldName() == mField.fieldName }
                                            .forEach {
                                                it.setAFieldValue(it.getAFieldValue() + fieldValue)
                                            }
                                        if (itemList.isEmpty()) {
                                            mSubTotalList.add(total)
                                        }
                                    } else {
                                        mSubTotalList.add(total)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                        }
                        // Called after each row with the running list, so the adapter ends up
                        // showing the sums over all rows.
                        totalAdapter!!.update(mSubTotalList)
                    }
                }


                //Set SubGrid Parent Adapter
                val tkSubGridAdapter: TKSubGridAdapter = TKSubGridAdapter(
                    mContext,
                    fieldsList,
                    mDBHelper,
                    mObjectModule,
                    "2",
                    mPassId,
                    mFragmentManager,
                    subGrid,
                    filterFieldsList,
                    notCreatList,
                    subGridType, primaryList,
                    mFragmentList,
                    tKSubGridFields!!,
                    false, true,
                    null, this,
                    isReadOnly!!,
                    mFormID, rvSubgridProgressView, rvSubgrid
                )
                // The third argument, true, sets reverse layout, so items fill from the bottom of
                // the list.
                rvSubgrid.layoutManager =
                    WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)

                if (primaryList != null && primaryList.isNotEmpty()) {
                    // Renumbers the rows for serial display only when the subgrid asks for serial
                    // numbers.
                    if (subGrid.IsShowSerialNo == "1") {
                        TKHelper().reOrderPositionfromArray(primaryList)
                    }
                    tkSubGridAdapter.setData(primaryList)
                    // Drag and drop is only set up when there are rows to show.
                    setDragandDropEnable(rvSubgrid, tkSubGridAdapter)
                }
                val notCreateFields =
                    Utility.setFieldsDonotNeedCheck(notCreatList, fieldsList, mDBHelper)
                var fieldValueInternalName = ""
                var viewId: String? = ""

                // Only linked subgrids get the linked module name and view ID; independent ones
                // store empty strings for both.
                if (subGridType == Utility.SubGridType.Linked.name) {
                    fieldValueInternalName =
                        mDBHelper.getModule(
                            "Module",
                            subGrid.LinkedModuleID ?: "0"
                        ).internalName
                    viewId = subGrid.LinkedModuleViewID
                }
                // Registering here is what lets later refreshes find the adapter, recycler view
                // and total views by subgrid name.
                tkSubGridList[subGrid.InternalName ?: ""] =
                    Utility.SubLocalList(
                        tkSubGridAdapter,
                        subGridType,
                        subGrid,
                        rvSubgrid,
                        notCreateFields,
                        fieldValueInternalName, viewId, totalAdapter, subGridTotalEdit,
                        viewBg,
                        cv, ivSubGridTotal
                    )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    // Collects the column and row spans of the subgrid fields and the cells they cover.
    private fun filterSpans(
        aFieldList: ArrayList<MobileSubgridField>,
        subGrid: MobileSubgrid
    ) {
        try {
            // The column query runs before the two sets are reset, so if it throws the sets keep
            // the previous subgrid's contents.
            val aColumnsList = mDBHelper.getSubGridColumns(subGridID = subGrid.MobileSubgridID!!)
            filterFieldsList = linkedSetOf()
            notCreatList = linkedSetOf()
            if (aFieldList.size > 0) {
                // A null span throws here and the catch leaves both sets empty; a field with both
                // spans above 1 lands in both lists and gets two SpanPosition entries.
                val aFieldListFilterCol = aFieldList.filter { it.ColumnSpan!!.toInt() > 1 }
                val aFieldListFilterRow = aFieldList.filter { it.RowSpan!!.toInt() > 1 }

                if (aFieldListFilterCol.size > 0) {

                    //region For Column Span
                    for (aFiled in aFieldListFilterCol) {
                        // Width starts with the spanning field's own column and grows by each
                        // covered column that has a field.
                        var aSpanWidth = Utility.columnsWidthSubGridView(
                            aColumnsList, aFiled.ColumnNo!!
                        )
                        val aSpanList = aFieldList.filter { it.RowNo == aFiled.RowNo }
                            .sortedBy { it.ColumnNo?.toInt() }
                        // columnSpan is read as the last column covered, not a count: columnNo 2
                        // with columnSpan 4 gives length 3, and the loop visits columns 3 and 4.
                        var aSpanLen = aFiled.ColumnSpan!!.toInt() - aFiled.ColumnNo!!.toInt() + 1
                        for (j in aFiled.ColumnNo!!.toInt() + 1..aFiled.ColumnSpan!!.toInt()) {
                            // Matches on the column number's text, ignoring case.
                            var aFilterList = aSpanList.filter { it.ColumnNo.equals(j.toString(),true)}
                            // A covered column with no field in this row adds no width and is not
                            // marked, though the length still counts it.
                            if (aFilterList.size > 0) {
                                val isAdjust = aFilterList[0]
                                aSpanWidth += Utility.columnsWidthSubGridView(
                                    aColumnsList,
                                    isAdjust.ColumnNo!!
                                )
                                isAdjust?.let {
                                    // Covered cells are stored zero-based, so row 1, column 3
                                    // becomes (0, 2), matching the SpanPosition origin.
                                    notCreatList?.add(
                                        Utility.NotCreate(
                                            it.RowNo!!.toInt() - 1,
                                            it.ColumnNo!!.toInt() - 1
                                        )
                                    )
                                }
                            }
                        }
                        val aSpanPosition = Utility.SpanPosition(
                            aFiled.RowNo!!.toInt() - 1,
                            aFiled.ColumnNo!!.toInt() - 1,
                            aLen = aSpanLen,
                            type = Utility.SpanType.Column.name,
                            aSpanWidth
                        )
                        filterFieldsList?.add(aSpanPosition)
                    }
                    //endregion
                }

                if (aFieldListFilterRow.size > 0) {
                    //region For Row Span
                    for (aFiled in aFieldListFilterRow) {
                        var aSpanWidth = Utility.columnsWidthSubGridView(
                            aColumnsList, aFiled.ColumnNo!!
                        )
                        // Fields in the same column, ordered by row number, so the cells below the
                        // spanning field can be found.
                        val aSpanList = aFieldList.filter { it.ColumnNo == aFiled.ColumnNo }
                            .sortedBy { it.RowNo?.toInt() }
                        // rowSpan is read as the last row covered: rowNo 2 with rowSpan 4 visits
                        // rows 3 and 4, and the length becomes 4 - 2 + 1 = 3.
                        var aSpanLen = aFiled.RowSpan!!.toInt()
                        for (j in aFiled.RowNo!!.toInt() + 1..aFiled.RowSpan!!.toInt()) {
                            val aFilterList = aSpanList.filter { it.RowNo.equals(j.toString(),true) }
                            if (aFilterList.size > 0) {
                                val isAdjust = aFilterList[0]
                                // Covered cells share the spanning field's column, so each one
                                // found adds that same column width again.
                                aSpanWidth += Utility.columnsWidthSubGridView(
                                    aColumnsList,
                                    isAdjust.ColumnNo!!
                                )
                                isAdjust?.let {
                                    notCreatList?.add(
                                        Utility.NotCreate(
                                            it.RowNo!!.toInt() - 1,
                                            it.ColumnNo!!.toInt() - 1
                                        )
                                    )
                                }
                            }
                        }
                        val aSpanPosition = Utility.SpanPosition(
                            aFiled.RowNo!!.toInt() - 1,
                            aFiled.ColumnNo!!.toInt() - 1,
                            aLen = (aSpanLen - aFiled.RowNo!!.toInt() + 1),
                            type = Utility.SpanType.Row.name,
                            aSpanWidth
                        )
                        filterFieldsList?.add(aSpanPosition)
                    }
                    //endregion
                }
            }
        } catch (ex: Exception) {
            // Any failure is only printed; the caller gets no signal and the sets keep whatever
            // was added before it.
            ex.printStackTrace()
        }
    }


    /**
     * An empty name does nothing; a name missing from embSubGridList leaves aLCVEmb null, so the
     * first non-null assertion throws and the catch skips the reload.
     */
    override fun onRefresh(subGridName: String) {
        try {
            var aLCVEmb: EmbLocalModal? = null
            if (subGridName.isNotEmpty()) {
                if (embSubGridList.size > 0 && embSubGridList.containsKey(subGridName)) {
                    aLCVEmb = embSubGridList[subGridName]
                }
                // The background is shown before the list is rebuilt with the stored recycler
                // view, tab and total views.
                aLCVEmb?.viewBg?.isVisible = true
                getEmbeddedViewList(
                    aLCVEmb?.aLinkedModuleDetail!!,
                    aLCVEmb.aMobileViewDetail!!,
                    aLCVEmb.mobileViewTab!!,
                    aLCVEmb.aMobileViewListList,
                    aLCVEmb.rvSubgrid!!,
                    aLCVEmb.subGrid!!,
                    true,
                    aLCVEmb.aMobileViewTabList,
                    aLCVEmb.editTotalEdt,
                    aLCVEmb.viewBg,
                    aLCVEmb.ivSubGridTotal
                )

            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * Sets the background and total state at once, then wires the plus icon to expand the subgrid
     * and the minus icon to collapse it.
     */
    private fun addExpandListener(
        ivSubGridPlus: ImageView,
        ivSubGridMinus: ImageView,
        rvSubgrid: RecyclerView?,
        ivSubGridAdd: ImageView,
        viewBg: View,
        subGrid: MobileSubgrid,
        cardTotal: CardView,
        ivSubGridTotal: ImageView,
        subGridField: ArrayList<MobileSubgridField>,
        tkSubGridList: MutableMap<String, Utility.SubLocalList>,
        aField: MobileFormField,
        aSubType: FieldSubType
    ) {
        try {
            // isNeedTotal is true when at least one subgrid field has showTotalView set.
            viewBGVisible(
                viewBg, cardTotal, subGrid, subGridField.filter
                { it.showTotalView }.size > 0, ivSubGridTotal
            )
            // Expanding picks the add button in order: the user-type rule, then an Independent
            // subgrid allowed by both subgrid and role, then any Linked subgrid or an Embedded one
            // with isAdd "1"; a Linked subgrid with isAdd "0" on an editable field that is not a
            // linked module still shows it.
            ivSubGridPlus.setOnClickListener {
                ivSubGridPlus.visibility = View.GONE
                ivSubGridMinus.visibility = View.VISIBLE
                rvSubgrid?.visibility = View.VISIBLE

                // Role-based security for this subgrid; only the Independent rule reads its isAdd.
                val aSecurity =
                    TKHelper().getMobileSubgriSecurityRole(mContext, subGrid)
                // This user type sees the add button whenever the subgrid allows adding
                if (TKHelper().currentUserType.equals(
                        "11100000-0000-0000-0000-111000000002",
                        true
                    ) && subGrid.IsAdd == "1"
                ) {
                    ivSubGridAdd.isVisible = true
                } else if (subGrid.IsAdd == "1" && aSecurity?.isAdd == "1" &&
                    aSubType.internalName.equals(
                        Utility.SubGridType.Independent.name,
                        true
                    )
                ) {
                    ivSubGridAdd.isVisible = true
                } else if (
                    aSubType.internalName.equals(Utility.SubGridType.Linked.name, true)
                    || (aSubType.internalName.equals(Utility.SubGridType.Embedded.name, true)
                            && subGrid.IsAdd == "1")
                ) {
                    ivSubGridAdd.isVisible = true
                } else {
                    ivSubGridAdd.isVisible = false
                }
                // Applied after the type rules, so a read-only field or a linked-module subgrid
                // always hides the add button, even for the user type above.
                if (aField.IsReadOnly == "1") {
                    ivSubGridAdd.isVisible = false
                } else if (subGrid.IsLinkedModule == "1") {
                    ivSubGridAdd.isVisible = false
                }
                // Rerun on every expand so the background and total follow the adapter's current
                // item count.
                viewBGVisible(
                    viewBg, cardTotal, subGrid, subGridField.filter
                    { it.showTotalView }.size > 0, ivSubGridTotal
                )
            }

            ivSubGridMinus.setOnClickListener {
                ivSubGridMinus.visibility = View.GONE
                ivSubGridPlus.visibility = View.VISIBLE
                // Collapsing ignores the subgrid and role rules: the add button comes back for any
                // editable field, even one whose expanded state hid it.
                if (aField.IsReadOnly ==
                    "1"
                ) {
                    ivSubGridAdd.visibility = View.GONE
                } else {
                    ivSubGridAdd.visibility = View.VISIBLE
                }
                rvSubgrid?.visibility = View.GONE
                // Background, total icon and total card are all hidden, unlike viewBGVisible,
                // which leaves the icon alone when the list is empty.
                viewBg.isVisible = false
                ivSubGridTotal.isVisible = false
                cardTotal.isVisible = false
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * Finds the subgrid's entry in tkSubGridList by internal name; with no entry no view changes.
     */
    private fun viewBGVisible(
        viewBg: View,
        cardTotal: CardView,
        subGrid: MobileSubgrid,
        isNeedTotal: Boolean,
        ivSubGridTotal: ImageView
    ) {
        try {
            for (key in tkSubGridList.keys) {
                if (key == subGrid.InternalName) {
                    // No adapter yet hides the background and total card; break ends the scan
                    // because map keys are unique.
                    if (tkSubGridList[key]?.tKSubGridAdapter == null) {
                        viewBg.isVisible = false
                        cardTotal.isVisible = false
                        break
                    }

                    if (tkSubGridList[key]?.tKSubGridAdapter!!.itemCount > 0) {
                        viewBg.isVisible = true
                        // With rows but no total fields, the total card keeps its current
                        // visibility.
                        if (isNeedTotal) {
                            cardTotal.isVisible = true
                            ivSubGridTotal.isVisible = true
                        }
                    } else {
                        // The total icon keeps its current visibility here.
                        viewBg.isVisible = false
                        cardTotal.isVisible = false
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * An empty name is ignored; a repeated ID is appended again rather than merged.
     */
    fun updateUniqueID(internalName: String, uniqueID: String) {
        try {
            if (internalName.isNotEmpty()) {
                if (uniqueIDs.containsKey(internalName)) {
                    uniqueIDs[internalName]?.add(uniqueID)
                } else {
                    uniqueIDs[internalName] = arrayListOf(uniqueID)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * it names the subgrid table; the ID returned by the insert is recorded under that name before
     * being returned.
     */
    fun insertRecordinTable(it: String): String {
        return try {
            val aUniqueID = Utility.insertValuesinSubGridTable(mDBHelper, it, mLoginInfo)
            updateUniqueID(it, aUniqueID)
            aUniqueID
        } catch (ex: Exception) {
            // A failed insert records nothing in uniqueIDs and the result is an empty string.
            ex.printStackTrace()
            ""
        }
    }

    private fun getEmbeddedViewList(aLinkedModuleDetail: Module, aMobileViewDetail: MobileView, mobileViewTab: MobileViewTab, aMobileViewListList: ArrayList<MobileViewList>, rvSubgrid: RecyclerView, subGrid: MobileSubgrid, isRefresed: Boolean, aMobileViewTabList: ArrayList<MobileViewTab>, subGridTotalEdit: EditText?, viewBg: View, ivSubGridTotal: ImageView) {
        try {
            // Runs first because the query on the next line reads mSubFilter, which this call
            // sets.
            applyDefaultFilter(aMobileViewListList, aLinkedModuleDetail)

            val embeddedViewList = tkEmbededViewList.getEmbeddedViewList(aLinkedModuleDetail, aMobileViewDetail, mobileViewTab, aMobileViewListList, subGrid, mPassId, mObjectModule, mSubFilter)

            val localModal = EmbLocalModal(aLinkedModuleDetail, aMobileViewDetail, mobileViewTab, aMobileViewListList, rvSubgrid, subGrid, isRefresed, aMobileViewTabList, subGridTotalEdit, viewBg, ivSubGridTotal)
            // Stored so that addNewRecordInEmb can rebuild the form arguments for this sub-grid
            // later.
            embSubGridList[subGrid.InternalName.orEmpty()] = localModal

            setEmbeddedView(embeddedViewList, aLinkedModuleDetail, aMobileViewListList, aMobileViewDetail, aMobileViewTabList, rvSubgrid, subGrid, isRefresed)
            // Each call replaces any earlier entry for the same name with a new empty adapter.
            // Because every step sits in one try block, a failure above leaves the maps partly
            // filled.
            tkSubGridList[subGrid.InternalName.orEmpty()] = Utility.SubLocalList(TKSubGridAdapter(), Utility.SubGridType.Embedded.name, subGrid, rvSubgrid, ArrayList(),"",totalAdapter=totalAdapter,subGridTotalEdit=subGridTotalEdit,viewBG=viewBg,cardTotal=null,ivSubGridTotal=ivSubGridTotal)
        }catch (a_e: Exception){
            a_e.printStackTrace()
        }
    }

    /**
     * The parameter shadows the mObjectModule field and receives the linked module. This needs an
     * attached activity, a non-empty list and a non-null internal name. Only the first view list
     * and only the first matching filter's final query are used.
     */
    private fun applyDefaultFilter(aMobileViewListList: ArrayList<MobileViewList>, mObjectModule: Module) {
        val tkFilterFunction = TKFilterFunction(activity!!)
        val mobileViewList = aMobileViewListList[0]
        val detailQueryList = tkFilterFunction.getFilterViewList(mobileViewList, mObjectModule.internalName!!)
        if (detailQueryList.isNotEmpty()) {
            mSubFilter = detailQueryList[0].aFinalQuery
        }
    }

    fun setViewPagerandPostion(viewPager: ViewPager?,tabPoistion:Int){
        this.viewPager=viewPager
        this.tabPoistion=tabPoistion
    }

    /**
     * Skips fields whose source id equals Utility.defaultKey, ignoring case. Each kept field adds
     * its looked-up internal name, or an empty string, so positions match the kept fields. An
     * exception ends the loop and returns what was collected so far.
     */
    private fun findLinkedSubGridFields(mobileSubgridFieldList: ArrayList<MobileSubgridField>): ArrayList<String> {
        val linkedSubGridFields = ArrayList<String>()
        try {
            val aLSubGridFields = ArrayList(mobileSubgridFieldList.filterNot { it.SourceFieldID.equals(Utility.defaultKey, true) })
            for (field in aLSubGridFields) {
                val internalName = Utility.getField(mDBHelper, field.SourceFieldID!!).internalName ?: ""
                linkedSubGridFields.add(internalName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return linkedSubGridFields
    }

    // True when no sub-grid fails its validation.
    fun checkSubgridValue(mView: View): Boolean {
        val subList = ArrayList<Boolean>()
        return try {
            // Every registered sub-grid is checked with the flag set to true, and no check stops
            // the others from running.
            tkSubGridList.keys.forEach { subGridInternalName ->
                subList.add(getSubGridValues(subGridInternalName, true))
            }

            val commonNavSaveImg = mView.findViewById<ImageView>(R.id.common_nav_save_img)
            // Re-enabled whatever the results are, but an exception in the loop above skips this
            // line. With no registered sub-grids the method returns true.
            commonNavSaveImg.isEnabled = true

            val falseList = subList.filter { !it }
            falseList.isEmpty()

        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mgProgressDialog.dismiss()
    }

    fun checkSubgridIsLocalValue(aValue: String): Boolean {
        return try {
            // Any exception thrown by the lookup is reported as false.
            getSubGridIsLocalValues(aValue)

        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun addNewRecordInEmb(subLocalList: MobileSubgrid?,aEmbSubgridEdit: Utility.EmbSubgridEdit) {
        var recordId =""
        try {
            val subGridName =  subLocalList?.InternalName ?: ""

            // Does nothing until at least one embedded sub-grid has been registered. An unknown
            // name leaves aEmbLocalModal null, so the bundle then carries null values.
            if (embSubGridList.size > 0) {

                var aEmbLocalModal: EmbLocalModal? = null

                if (embSubGridList.containsKey(subGridName)) {
                    aEmbLocalModal = embSubGridList[subGridName]
                }

                val b = Bundle()
                b.putSerializable("pass_Module", aEmbLocalModal?.aLinkedModuleDetail)
                b.putString("type", "1")
                b.putString("AssociatedMobileFormID", aEmbLocalModal?.aMobileViewDetail?.associatedMobileFormID)
                b.putString("AssociatedTabletFormID", aEmbLocalModal?.aMobileViewDetail?.associatedTabletFormID)
                // Reading the first tab of an empty list throws, which is caught, and no
                // navigation happens.
                b.putString("Pass_tab", aEmbLocalModal?.aMobileViewTabList?.get(0)?.mobileViewTabID ?: "")

                // When editing an existing row, take its record id from the linked module's ID column
                if (aEmbSubgridEdit.isFromEmbEdit && aEmbSubgridEdit.aContact.size > 0 && aEmbSubgridEdit.subGrid!=null) {
                    // The key is the module's internal name with "ID" appended, for example
                    // "Contact" becomes "ContactID". When no such key exists, recordId stays empty
                    // and the form opens as a new record.
                    val internalName = mDBHelper.getModule("Module", aEmbSubgridEdit.subGrid!!.LinkedModuleID.toString()).internalName + "ID"
                    if (aEmbSubgridEdit.aContact.containsKey(internalName)) {
                        val fieldValue = aEmbSubgridEdit.aContact[internalName]
                        recordId = fieldValue ?: ""
                    }
                }
                b.putString("subGridName", subGridName)
                val embFrag = TkAddFormTabController()
                // Lets the opened form call back into this fragment so the sub-grid can be
                // refreshed after saving.
                embFrag.setEmbeddedSubgridRefreshListener(this)
                embFrag.setSubgridPassId(mPassId)
                embFrag.setSubgridRecordId(recordId)
                embFrag.setEmbSubgdData(subLocalList)
                embFrag.setFromData(aEmbSubgridEdit)
                mFragmentManager.updateContent(embFrag, "TkAddFormTabController", b)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Sums each total-enabled field over all stored rows of the sub-grid and shows the totals.
    fun showSubgridTotal(subGrid: MobileSubgrid?) {


        try {
            if (subGrid != null) {

                // Returns early when the sub-grid is not registered, when it has no adapter, or
                // when none of its fields enables a total. A missing field-list entry throws at
                // the assertion below, and the outer catch logs it.
                if (!tkSubGridList.containsKey(subGrid.InternalName)) {
                    return
                }
                val subLocalList = tkSubGridList[subGrid.InternalName]
                val tkSubGridAdapter = subLocalList?.tKSubGridAdapter ?: return
                val aLSubGrid = subGridFieldsList[subGrid.InternalName]!!
                val aSubGridField = ArrayList(aLSubGrid.filter { it.showTotalView })
                if (aSubGridField.size <= 0) {
                    return
                }
                mSubTotalList = ArrayList()
                val aLSubGridFields = subGridFieldsList[subGrid.InternalName]
                var aLFields: ArrayList<Field>? = null
                if (aLSubGridFields!=null&& aLSubGridFields.size > 0) {
                    aLFields = ArrayList<Field>()
                    val aFilteredSubGridField = ArrayList(aLSubGridFields.filter { it.showTotalView })
                    if (aFilteredSubGridField.size > 0) {
                        for (item in aFilteredSubGridField) {
                            // Loads the full Field for each total-enabled column, because the sums
                            // are matched on its internalName and grouped by its fieldName.
                            val aMobileSubGridFoeEachFrom = mDBHelper.getFieldDetails("Field", item.FieldID ?: "")
                            aLFields.add(aMobileSubGridFoeEachFrom)
                        }
                    }
                }
                // Totals come from the adapter's stored rows, not from what is currently
                // displayed.
                val aSubGridFieldsList = tkSubGridAdapter.storedData!!
                if (aSubGridFieldsList.size > 0) {
                    for (i in aSubGridFieldsList.indices) {
                        val itemHashMap = aSubGridFieldsList[i]
                        if (aLFields!!.size > 0) {
                            for (j in aLFields.indices) {
                                val aSubTotal = subTotal()
                                // A row that lacks this field adds nothing to its total.
                                if (itemHashMap.containsKey(aLFields[j].internalName)) {
                                    var fValue: Double
                                    try {
                                        try {
                                            // A value that is not numeric counts as 0.0. For
                                            // example, values "10", "5.5" and "x" give a total of
                                            // 15.5.
                                            fValue = itemHashMap[aLFields[j].internalName]!!.toDouble()
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            fValue = 0.0
                                        }
                                        val fSubType = mDBHelper.getFieldSubTypDetails("FieldSubType", aLFields[j].fieldSubTypeID ?: "", aLFields[j].fieldTypeID ?: "")
                                        aSubTotal.aFieldValue = fValue
                                        aSubTotal.aFieldName = aLFields[j].fieldName!!
                                        aSubTotal.aField = aLFields[j]
                                        aSubTotal.aFieldSubType = fSubType
                                        // The first value for a field name creates a new entry;
                                        // later values are added to that existing entry instead of
                                        // appending another, so each name appears once.
                                        if (mSubTotalList.size > 0) {
                                            val arrayFiltered = ArrayList(mSubTotalList.filter { it.aFieldName == aLFields[j].fieldName })
                                            val aSubTotals = ArrayList(mSubTotalList.filter { it.aFieldName == aLFields[j].fieldName })
                                            for (itemSubList in aSubTotals) {
                                                itemSubList.aFieldValue = itemSubList.aFieldValue + fValue
                                            }
                                            if (arrayFiltered.isEmpty()) {
                                                mSubTotalList.add(aSubTotal)
                                            }
                                        } else {
                                            mSubTotalList.add(aSubTotal)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                            }
                        }
                    }
                }

                // The totals are pushed before visibility is decided, so the list is updated even
                // when the grid turns out to be empty.
                val mAdapter = (subLocalList.totalAdapter)!!
                mAdapter.update(mSubTotalList)

                // Visibility follows the adapter's item count, not the stored row count. cardTotal
                // is null for entries created in getEmbeddedViewList, so the safe calls skip it
                // there.
                if (tkSubGridAdapter.itemCount == 0) {
                    subLocalList.viewBG?.visibility = View.GONE
                    subLocalList.cardTotal?.visibility = View.GONE
                    subLocalList.ivSubGridTotal.visibility=View.GONE
                    return
                }else{
                    subLocalList.ivSubGridTotal.visibility=View.VISIBLE
                }
                subLocalList.cardTotal?.visibility = View.VISIBLE


            }

        } catch (a_e: Exception) {
            a_e.printStackTrace()
        }
    }

    /**
     * Walks every SetReadOnly or SetAsHidden rule for the form. A rule applies when both
     * actionValue4 and actionValue5 are empty (everyone), when the current assigned-to user is in
     * the comma list in actionValue5, or failing that, when the user's role ID is in the comma
     * list in actionValue4. The rule must also pass checkReadOnlyCondition. Any exception is
     * printed and leaves the flags as already set.
     */
    private fun setReadOnlyFunction(mFormID: String) {
        try {
            mActionBilderFromLoad= mActionBuilder.checkActionBuilder(mFormID)
            mActionBilderFromLoad?.let {
                if(it.size>0) {
                    it.forEach {
                        if (it.readOnlyInternalName.equals("SetReadOnly",true)) {
                            // Exact string comparison, so null values fall through to the user and
                            // role branch, which needs actionValue5 and actionValue4 to be
                            // non-null.
                            if (it.actionValue4 == ""  && it.actionValue5 == "") {
                                mActionBilderReadOnlyValues = it
                                isReadCondition = checkReadOnlyCondition(it)
                            } else {
                                // split(',') does not trim, so a list such as "a, b" yields " b",
                                // and " b" only matches an identical string.
                                var actionUser = it.actionValue5!!.split(',')
                                if(actionUser.contains(TKHelper().getCurrentAssingedtoUser())) {
                                    mActionBilderReadOnlyValues = it
                                    isReadCondition = checkReadOnlyCondition(it)
                                }else {
                                    var actionRole = it.actionValue4!!.split(',')
                                    if(actionRole.contains(TKHelper().getCurrentUserInfo().roleID)) {
                                        mActionBilderReadOnlyValues = it
                                        isReadCondition = checkReadOnlyCondition(it)
                                    }
                                }
                            }
                        }else if(it.readOnlyInternalName.equals("SetAsHidden",true)){
                            if (it.actionValue4 == ""  && it.actionValue5 == "") {
                                mActionBilderReadOnlyValues = it
                                isHiddenCondition = checkReadOnlyCondition(it)
                            }else {
                                var actionUser = it.actionValue5!!.split(',')
                                if(actionUser.contains(TKHelper().getCurrentAssingedtoUser())) {
                                    mActionBilderReadOnlyValues = it
                                    isHiddenCondition = checkReadOnlyCondition(it)
                                }else {
                                    var actionRole = it.actionValue4!!.split(',')
                                    if(actionRole.contains(TKHelper().getCurrentUserInfo().roleID)) {
                                        mActionBilderReadOnlyValues = it
                                        isHiddenCondition = checkReadOnlyCondition(it)
                                    }
                                }
                            }
                        }
                        // This check runs after every rule, using the most recent matching rule.
                        // Once isHiddenCondition is true it is never reset here, so later rules
                        // add to the flags rather than replace them.
                        if(isHiddenCondition){
                            if(mActionBilderReadOnlyValues?.actionValue2.equals("ALLFIELD",true)){
                                isHiddenAllField = true
                            }else if(mActionBilderReadOnlyValues?.actionValue2.equals("SELECTEDFIELD",true)){
                                isHiddenOnlySelectedField = true
                                // actionValue3 is a comma list of field internal names. For
                                // example, "Status, Owner" becomes "Status" and "Owner" after
                                // trimming.
                                var rList = mActionBilderReadOnlyValues!!.actionValue3!!.split(",")
                                rList.forEach {
                                    readOnlyFieldList.add(it.trim())
                                }
                            }
                        }
                        if(isReadCondition){
                            if(mActionBilderReadOnlyValues?.actionValue2.equals("ALLFIELD",true)){
                                isReadOnlyAllField = true
                            }else if(mActionBilderReadOnlyValues?.actionValue2.equals("SELECTEDFIELD",true)){
                                isReadOnlySelectedField = true
                                var rList = mActionBilderReadOnlyValues!!.actionValue3!!.split(",")
                                rList.forEach {
                                    readOnlyFieldList.add(it.trim())
                                }
                            }
                        }
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Returns true only when the filter finds at least one record matching the condition in
     * actionValue1 for this module and mPassId, and the rule fires on FieldOnLoad or FormOnLoad.
     * An empty result, another trigger or any exception returns false.
     */
    private fun checkReadOnlyCondition(mActionBuilderReadOnlyValues: ActionBuilderSaveValue):Boolean {
        try {
            if(mFilterFunction.getSetReadOnlyFilterCondition(mActionBuilderReadOnlyValues.actionValue1!!, mObjectModule.internalName!!,mPassId).size > 0){
                return mActionBuilderReadOnlyValues.triggerOnTypeInternalName == "FieldOnLoad" || mActionBuilderReadOnlyValues.triggerOnTypeInternalName == "FormOnLoad"
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return false
    }

    /**
     * Marks one field using the flags from setReadOnlyFunction. Hiding and read-only are decided
     * separately, so a field can end up both hidden and read-only. Flags are "1" strings, set on
     * both the form field and its Field when read-only.
     */
    private fun setFieldReadOnlyByActionBuilder(aMobileFormField:MobileFormField,aFiledType:Field) {
        try {
            if(isHiddenAllField){
                aMobileFormField.IsHiddenField = "1"
                // Hiding every field also hides the save icon in the tab controller's shared view.
                TkEditFormTabController.mViews.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
            }else if(isHiddenOnlySelectedField){
                readOnlyFieldList.forEach {
                    // The field's internal name is looked up from the database by fieldID for each
                    // listed name, so an empty list makes no lookup.
                    if(it ==  mDBHelper.getViewFieldDetails("Field",aMobileFormField.FieldID!!).internalName){
                    aMobileFormField.IsHiddenField = "1"
                    }
                }
            }
            if(isReadOnlyAllField){
                aMobileFormField.IsReadOnly = "1"
                aFiledType.isReadOnly = "1"
            }else if(isReadOnlySelectedField){
                readOnlyFieldList.forEach {
                    if(it ==  mDBHelper.getViewFieldDetails("Field",aMobileFormField.FieldID!!).internalName) {
                        aMobileFormField.IsReadOnly = "1"
                        aFiledType.isReadOnly = "1"
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Returns false, after an alert, when any lookup selection already appears in the named
     * sub-grid's stored rows. Rows are matched on the key made of the linked module's internal
     * name plus "ID". It returns true when there is nothing to compare, for example no sub-grids,
     * no selection or an unknown sub-grid name. It returns false on any exception.
     */
    fun linkedFilteration(aMobileSubgrid: MobileSubgrid?, lookUpPassData: LookUpPassData?): Boolean {
        try {
            if(aMobileSubgrid != null && tkSubGridList.size > 0 && lookUpPassData!=null && (lookUpPassData.selectedId)!!.size > 0
                && tkSubGridList.containsKey(aMobileSubgrid.InternalName ?: "")) {
                val tkSubGridItem = tkSubGridList[aMobileSubgrid.InternalName]
                if (tkSubGridItem != null && tkSubGridItem.tkSubGridAdapter!=null) {
                    var existedArray = tkSubGridItem.tkSubGridAdapter.storedData

                    val moduleName = mDBHelper.getModule("Module",aMobileSubgrid.LinkedModuleID ?: "").internalName
                    // For example, one selected ID that matches one stored row gives a count of 1.
                    // That does not trigger the early exit inside the loop, but the check after
                    // the loops still alerts and returns false.
                    var MatchedCount = 0
                    lookUpPassData.selectedId?.forEach {
                        if (existedArray!=null && existedArray.size > 0) {
                            // The outer loop runs once per selected ID and this inner pass
                            // re-checks every selected ID. So with two IDs, one existing match
                            // already reaches a count of 2 and exits early.
                            lookUpPassData.selectedId?.forEach {selectedId ->
                                var filteredList = existedArray.filter{ it[moduleName+"ID"]== selectedId}
                                if (filteredList.size > 0){
                                    MatchedCount++
                                    if(MatchedCount>1){
                                        TKHelper().showAlert(mContext!!, "The selected record has already existed in the sub-grid.")
                                        return  false
                                    }
                                }
                            }

                        }

                    }
                    if (MatchedCount > 0) {
                        TKHelper().showAlert(mContext!!, "The selected record has already existed in the sub-grid.")
                        return false
                    }
                }

            }
            return true
        }catch (e:Exception){
            e.printStackTrace()
        }
        return false
    }



    /**
     * Appends one mapping that links the sub-grid's own field to its core field, with the table
     * name, the field's sub-type internal name and the sub-grid field ID. Entries are not
     * de-duplicated, and a failed lookup adds nothing.
     */
    private fun setSubgridUpdateDetails(tableName: String, aMobileSubgrid: MobileSubgrid) {
        try {
            val aMobileField = mDBHelper.getViewFieldDetails("Field", aMobileSubgrid.SubgridFieldID!!)
            val aMobileFieldSubType = Utility.getFieldSubType(mDBHelper, aMobileField)

            val aMobileCoreField = mDBHelper.getViewFieldDetails("Field", aMobileSubgrid.CoreFieldID!!)
            subgridFieldToCoreFieldList.add(SubgridFieldToCoreField(tableName, aMobileSubgrid.InternalName, aMobileField.internalName,
                aMobileCoreField.internalName, aMobileFieldSubType.internalName, aMobileSubgrid.SubgridFieldID))
        }catch (e:Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing unless both the list and its adapter are given. It attaches the adapter, then
     * enables long-press drag up or down and swipe left or right.
     */
    private fun setDragandDropEnable(mEmbEditTempRecycleView: RecyclerView?, tkSubGridAdapter: TKSubGridAdapter?) {
        if(mEmbEditTempRecycleView!=null && tkSubGridAdapter!=null) {
            try {
                mEmbEditTempRecycleView!!.setHasFixedSize(true)
                mEmbEditTempRecycleView!!.adapter = tkSubGridAdapter
                GestureManager.Builder(mEmbEditTempRecycleView)
                    .setLongPressDragEnabled(true) // enable drag on long press
                    .setSwipeFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
                    .setDragFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN) // enable drag in both directions
                    .build()
                tkSubGridAdapter!! .setDataChangeListener(object : GestureAdapter.OnDataChangeListener<LinkedHashMap<String, String>> {
                    // Removal needs no extra handling here.
                    override fun onItemRemoved(item: LinkedHashMap<String, String>, position: Int) {
                    }

                    override fun onItemReorder(item: LinkedHashMap<String, String>, fromPos: Int, toPos: Int) {
                        // renumber and redraw the rows in their new order
                        tkSubGridAdapter.reorderItemsonDrag()
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
    /**
     * Stores the tab controller's shared edit list in the activity, keyed by the current
     * back-stack count as a string. It then sets the context flag of the controller hosting this
     * page. mContext must be a TKMainActivity, or the cast throws.
     */
    override fun onBack() {
        val index = mFragmentManager.mBackStackCount
        (mContext as TKMainActivity).putEditBackStackHashMap(index.toString(), TkEditFormTabController.aCommonEditArrayList)
        (parentFragment as? TkEditFormTabController)?.mContextBool = true
    }

    /**
     * ColorStateList.valueOf applies the one resolved color to every state, so the hint keeps the
     * same color whether focused or not.
     */
    fun setTextInputLayoutHintColor(textInputLayout: TextInputLayout, context: Context, colorIdRes: Int) {
        val colorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, colorIdRes))
        textInputLayout.defaultHintTextColor = colorStateList

    }

    // An AsyncTask instance can execute only once, so each load needs a new runner with fresh
    // lists.
    inner class AsyncTaskEditRunner : AsyncTask<String, String, String>() {
        var aListItem : HashMap<String,String> = HashMap()
        var aMobileFormSelectionList  : ArrayList<MobileFormSection> = ArrayList<MobileFormSection>()
        val aMobileAddListItem : ArrayList<MobileFormField> = ArrayList<MobileFormField>()


        override fun onPreExecute() {
        }

        /**
         * Runs on a worker thread, ignores params, and always returns "DATA".
         */
        override fun doInBackground(vararg params: String): String  {
            //Background work goes here
            aListItem = mDBHelper.getCurrentItem(mObjectModule.internalName,mPassId,mPassType) ?: HashMap()
            aMobileFormSelectionList = mDBHelper.getMobileForSelectionID("MobileFormSection", aTabObject.mTabId!!)
            if (aMobileFormSelectionList != null){
                // Runs one field query per section and appends the fields in section order;
                // sections with 4, 2 and 5 fields give 11 entries.
                for(i in aMobileFormSelectionList.indices){
                    val aSectionID = aMobileFormSelectionList[i].MobileFormSectionID
                    val aSecionName = aMobileFormSelectionList[i].SectionName
                    val aMobileFormFieldListList =  mDBHelper.getMobileFormFieldListwithsection("MobileFormField",aSectionID!!)

                    aMobileAddListItem.addAll(aMobileFormFieldListList)
                }

            }


            return "DATA"

        }




        /**
         * Runs on the UI thread, so views may change here; myProgressLAY is hidden whatever the
         * result.
         */
        override fun onPostExecute(result: String) {
            if(result.equals("DATA")){
                editDynamicView(aListItem,aMobileFormSelectionList)
            }
            myProgressLAY.visibility = View.GONE
        }

        override fun onProgressUpdate(vararg text: String) {
        }
    }
}
