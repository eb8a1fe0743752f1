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
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.FieldLookUpFieldAssignment
import java.text.ParseException
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelronix.reilcrm.pojo.DropDownList
import com.pelronix.reilcrm.pojo.ListValue
import java.text.SimpleDateFormat
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelronix.reilcrm.activity.TKMainActivity
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import androidx.core.content.ContextCompat
import com.pelronix.reilcrm.pojo.MobileFormSection
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.Animation
import com.pelronix.reilcrm.utils.AppUtils
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelronix.reilcrm.utils.ScrollWebView
import com.pelronix.reilcrm.utils.TKSecurityRole
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.pojo.ImagesVideos
import com.pelronix.reilcrm.utils.TKLookupFullFilterFunction
import java.util.Calendar
import java.util.Date
import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.res.ColorStateList
import android.text.InputType
import android.util.TypedValue
import android.view.inputmethod.EditorInfo
import androidx.annotation.ColorRes
import android.view.Gravity
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import java.text.DecimalFormat
import android.app.Dialog
import android.view.Window
import android.widget.EditText
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.content.DialogInterface
import android.app.TimePickerDialog
import java.util.Locale
import android.app.Activity
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.vincent.filepicker.activity.NormalFilePickActivity
import android.app.Activity.RESULT_OK
import com.google.gson.Gson
import com.vincent.filepicker.filter.entity.NormalFile
import android.widget.Button
import com.simplify.ink.InkView
import android.os.Handler
import android.view.inputmethod.InputMethodManager
import android.widget.ExpandableListView
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridAdapter
import com.pelronix.reilcrm.utils.Utility.EmbSubgridEdit
import com.pelronix.reilcrm.utils.Utility.SubGridType
import com.pelronix.reilcrm.utils.Utility.SubLocalList
import com.pelronix.reilcrm.webservice.DBCommonValues
import com.pelronix.reilcrm.utils.WrapContentLinearLayoutManager
import com.pelronix.reilcrm.utils.TKSubGridAuditing
import com.pelronix.reilcrm.utils.TKSubGridAutoTaskCreation
import android.os.AsyncTask
import androidx.recyclerview.widget.ItemTouchHelper
import com.thesurix.gesturerecycler.GestureAdapter
import com.thesurix.gesturerecycler.GestureManager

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
            var editTVEdt: EditText? = null
            var aLLBg: View? = null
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
    /**
     * Late-initialised and shared by every field, so all concatenation and date actions see the
     * same builder; a listener firing before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActionBuilder: TKActionBuilder
    /**
     * Used to drop the trailing comma from joined selection IDs; reading a selection value before
     * this is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var mFilterFunction: TKFilterFunction
    lateinit var mDropDownAdapterAdapter: TKDropDownAdapter
    private lateinit var tkEmbededViewList: TKEmbededViewList
    lateinit var mMultiSelectionAdapter: TKMultiSelectionAdapter
    /**
     * Reassigned each time a dialog opens. The OK handler reads it when tapped, so it reflects the
     * adapter of the most recently opened dialog.
     */
    lateinit var mSingleSelectionAdapter :TKSingleSelectionAdapter
    private var mAdapterSingleItem: TKDynamicSimpleListAdapter? = null
    /**
     * Public, so it can be read outside this class, and replaced each time the lookup receiver
     * gets a valid selection.
     */
    var selected_value: LookUpPassData? = null
    private var mActionBilderSaveValue = ArrayList<ActionBuilderSaveValue>()
    /**
     * Action rules applied at form load. When a field has a non-empty format this list is
     * dereferenced with !!, so it must be non-null then; an empty list skips the default-value
     * override.
     */
    private var mActionBilderFromLoad: ArrayList<ActionBuilderSaveValue>? = null
    private val intMaxCount = 1
    /**
     * Paths and library entries for picked photos, documents and attachments; they start empty and
     * are never null.
     */
    private var photoPaths = ArrayList<String>()
    /**
     * Latest chosen document and photo paths. Each result replaces only its own list, so a
     * document pick keeps the previously chosen photos in the preview, and a photo pick keeps the
     * previous document.
     */
    private var docPaths = ArrayList<String>()
    var attachmentList = ArrayList<MobileLibraries>()
    /**
     * Codes 257 and 513 read this file's path instead of anything in the Intent, so it must be
     * assigned before the capture starts.
     */
    private lateinit var mediaFile: File
    /**
     * Content URI for mediaFile, handed to the camera app for both photos and videos despite its
     * name.
     */
    private lateinit var videoUri: Uri
    /**
     * Holds the unit that allowedFileSize is measured in, matched as KB, MB or GB regardless of
     * case. A null or empty byteValue stops Image and Document files with an alert before any size
     * check.
     */
    private lateinit var aFileSizeType: FileSizeType
    private lateinit var ivFileType: ImageView
    private lateinit var linAttachmentFields: LinearLayout
    private lateinit var linAttachmentDetails: LinearLayout
    private lateinit var tvAttachmentName: TextView
    private lateinit var tvFileName: TextView
    /**
     * Holds the attachment views of the most recently inflated row; each loop pass reassigns this
     * group of fields, so after a section is built they refer to its last row only.
     */
    private lateinit var rlAttachmentPick: RelativeLayout
    /**
     * This and the attachment views below are reassigned from each inflated row. After a build
     * they refer to the views of the last non-subgrid row, not to any particular attachment field.
     */
    private lateinit var imgAttachedPreview: ImageView
    private var aBitmap: Bitmap? = null
    private var mSignature = ""
    private var formType: Int = 0
    private var aIsLibrary = ""
    private var aTaskContext = ""
    private var mEntityContext = ""
    private var aPassID = ""
    /**
     * When this is set and isFromEmbEdit is true, setSubGridView loads saved rows from the
     * database instead of starting with an empty list.
     */
    private var mEmbEditData: Utility.EmbSubgridEdit? = null
    /**
     * Read by the signature conversion in addingSubgridAttachments; the parameter of the same name
     * in setFormSavedSuccesfully shadows it only inside that method.
     */
    private lateinit var mObjectModule: Module
    /**
     * Same role as mTaskModule when mEntityContext is "EntityContext"; dereferenced with !!.
     */
    private var mEntityModule: Module? = null
    private lateinit var mTabObject: TKAddFormTab
    /**
     * The field whose attachment is being chosen. Its formType, "1" or "2", picks the
     * single-column or two-column preview walk, and it must be set before a picker is launched
     * because every non-subgrid result reads it.
     */
    private lateinit var currentFieldTagDetails: FormTag
    /**
     * Root container whose children are form sections. Both preview walks read its current
     * children, so it must be initialized and populated before any file result is handled, or the
     * lateinit access throws and the exception is caught in onActivityResult.
     */
    lateinit var myDynamicLAY: LinearLayout
    lateinit var myProgressLAY: RelativeLayout
    /**
     * Must be set before formFieldSubgrid runs. It is dereferenced with !! when the total adapter
     * is built, so a null value throws inside the outer try and the section is never added to the
     * layout.
     */
    var mContext: Context? = null
    private var mgProgressDialog: TKProgressDialog? = null
    /**
     * Database helper for field lists, list values and field options. It is lateinit, so any setup
     * method that runs before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var mDBHelper: TKDbHelper
    /**
     * Fragment list handed to the action builder on every call; as a lateinit it must be assigned
     * before any field is built.
     */
    lateinit var mFragmentList : ArrayList<Fragment>
    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * The fragment's own receiver is unregistered through this manager in `onPause` only when it
     * is non-null, so it must be assigned together with `mBroadcastReceiver`.
     */
    var mLocalBroadcastManager: LocalBroadcastManager? = null
    private var viewPager: ViewPager? = null
    /**
     * Target for request codes 210 and 211. It is dereferenced with !!, so if it is null the call
     * throws, the catch prints the trace, and nothing else happens.
     */
    private var tKSubGridFields: TKSubGridFields? = null
    private var mLoginInfo: LoginResponse.Logins? = null
    var mModuleID: String = ""
    /**
     * Only used when mType is "2": a non-empty ID is resolved to a display name, and the raw ID,
     * even when empty, becomes the layout tag.
     */
    var mBusinessID: String = ""
    var mScreenFrom: String = ""
    /**
     * mType and mBusinessID reach the adapter only on the new-form path; the edit path passes ""
     * and embSbgPassedID instead.
     */
    var mType: String = ""
    /**
     * Form id passed as the last argument to getActionBuilderFunction before a ConcatAction lookup;
     * it stays empty until something assigns it.
     */
    var mFormID: String = ""
    var mFormName: String = ""
    /**
     * Module whose moduleID fills the hidden ModuleID field when aIsLibrary is "1".
     */
    var mFromModule: Module? = null
    /**
     * Reassigned on every formFieldSubgrid call, so after several sections are built it refers to
     * the total list of the last one.
     */
    lateinit var rvSubTotal: RecyclerView
    private var logger = Logger()
    /**
     * Maps a string key to its list of IDs; it starts empty.
     */
    private var uniqueIDs: MutableMap<String, ArrayList<String>> = mutableMapOf()
    /**
     * Collects the Field record of every field built, across all sections; nothing here clears it,
     * so a second build of the same section adds the records again.
     */
    private var atotalFieldList = ArrayList<Field>()
    /**
     * Subtotal rows, most likely shown through totalAdapter and rvSubTotal.
     */
    private var mSubTotalList = ArrayList<subTotal>()
    private var mSubFilter: String = ""
    /**
     * The same instance is shared by every SubLocalList built in getEmbeddedViewList.
     */
    private var totalAdapter: TKSubGridTotalAdapter? = null
    /**
     * Used only for debug output, here the size of a field's action-builder list.
     */
    private val mLogger = Logger()
    private val NO_OF_PAGE_LOAD_OFFSET = 1
    var subgridFieldToCoreFieldList = ArrayList<SubgridFieldToCoreField>()

    var mContactname: StringBuilder = StringBuilder()

    lateinit var mView: View
    /**
     * Span start cells, with zero-based row and column indexes; rebuilt from empty on every
     * filterSpans call.
     */
    private var filterFieldsList: LinkedHashSet<Utility.SpanPosition>? = null

    /**
     * Copied into the tab property of every CommonSaveValue, tying each saved value to the tab
     * that was current when its section was built.
     */
    var mTabPosition: Int = 0

    // Receives the value picked on the full lookup screen and applies it to the form
    private var mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Anything thrown while reading the extras or applying the value is caught and printed, so
        // a bad broadcast leaves the form unchanged.
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // The action string must match the sender exactly; single picks come in
                // "Look_up_passing_bundle"/"Look_up_passing_value", multi-select picks in
                // "Look_up_pass_bundle"/"Look_up_pass_value". Any other intent is ignored.
                val aLookupBundle = intent.getBundleExtra("Look_up_passing_bundle") ?: intent.getBundleExtra("Look_up_pass_bundle")
                if (intent.action == "com.pelronix.tkv2.project.action.lookup_full" && aLookupBundle != null) {
                    // A missing or non-LookUpPassData value makes the cast throw, which is caught
                    // below and leaves the earlier selected_value in place.
                    selected_value = (aLookupBundle.getSerializable("Look_up_passing_value") ?: aLookupBundle.getSerializable("Look_up_pass_value")) as LookUpPassData
                    // The new pick is stored before the form update runs, and the update is passed
                    // isEmbSubGridRecordAdd.
                    setFormValue(isEmbSubGridRecordAdd)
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
    /**
     * Gates the task-specific pickers, the task lookups and the StartDate/DueDate defaults; when
     * false, every date field uses the generic pickers and defaults.
     */
    private var isTask: Boolean = false
    /**
     * Flags that start false and are changed by form logic outside this block.
     */
    private var isEmbSubGridRecordAdd: Boolean = false
    private var isLinkedSubgridAdded: Boolean = false
    /**
     * Module shown in the ModuleID field, and queried for the RecordID text, when aTaskContext is
     * "Task"; it must be non-null in that context.
     */
    private var mTaskModule: Module? = null
    /**
     * Values shared between task fields. StartDate and DueDate append to it here; the RecordID
     * click and the DueDate default read from it, and the last matching entry wins.
     */
    var aTaskCommonVal: ArrayList<CommonSaveValue> = ArrayList()
    /**
     * Zero-based cells that lie inside another cell's span, so no separate view should be created
     * for them.
     */
    private var notCreatList: LinkedHashSet<Utility.NotCreate>? = null
    // Together with embSubGridPassed and embSbgPassedID, this is read only in the embedded-subgrid
    // branch of createDynamicView to find and preselect the parent-record lookup.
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
    /**
     * lateinit, and its allowedFileSize is read with !! in the Image and Document size checks. It
     * must be assigned, with a non-null allowedFileSize, before those checks run.
     */
    private lateinit var currentField: Field
    /**
     * Empty until setSubgridRecordId stores a record ID.
     */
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


    /**
     * Wraps the subgrid and the tapped record's field map in an EmbSubgridEdit flagged as an edit
     * and passes it to addNewRecordInEmb. Any exception is printed and dropped, so the caller
     * never sees a failure.
     */
    override fun onEmbEdit(subGrid: MobileSubgrid? ,aContact: HashMap<String, String>?) {
        try {
            addNewRecordInEmb(subGrid,Utility.EmbSubgridEdit(true,subGrid,aContact ?: HashMap()))

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    constructor(parcel: Parcel) : this() {
        // Values are read back in a fixed order, which must match the order they were written to
        // the Parcel, or every later field gets the wrong value.
        mMonth = parcel.readInt()
        mDay = parcel.readInt()
        mYear = parcel.readInt()
        mHours = parcel.readInt()
        mMinutes = parcel.readInt()
        // The non-null assertion throws if a null string was written, so all four string fields
        // must be non-null when parcelled.
        mModuleID = parcel.readString()!!
        mBusinessID = parcel.readString()!!
        mTabPosition = parcel.readInt()
        mScreenFrom = parcel.readString()!!
        mType = parcel.readString()!!
        // Booleans are stored as single bytes, and any nonzero byte reads as true.
        isTask = parcel.readByte() != 0.toByte()
        mSignature = parcel.readString() ?: ""
        aBitmap = parcel.readParcelable(Bitmap::class.java.classLoader)
        formType = parcel.readInt()
        aIsLibrary = parcel.readString() ?: ""
        isLinkedSubgridAdded = parcel.readByte() != 0.toByte()
    }

    private fun setFormValue(  iseEmbSubGridRecordAdd: Boolean) {
        try {
            // Needs a non-null mContext; if it is null the assertion throws, the catch below
            // prints it, and no field is filled.
            TKHelper().hideKeyboard(mContext!!)
            val mainLayout = myDynamicLAY
            val layout_count = mainLayout.childCount

            var aModuleValues: java.util.ArrayList<AddFormValue> = java.util.ArrayList()
            var aLookUpFieldAssignment: java.util.ArrayList<FieldLookUpFieldAssignment> =
                java.util.ArrayList()
            // Only a chosen lookup value triggers the lookup path: its fieldID selects rows from
            // the FieldLookUpFieldAssignment table, and values are built only when at least one
            // row comes back.
            if (selected_value != null) {
                if (selected_value != null) {
                    aLookUpFieldAssignment = mDBHelper.getFieldLookUpFieldAssignment(
                        "FieldLookUpFieldAssignment",
                        selected_value?.fieldID!!
                    )
                }
                if (aLookUpFieldAssignment.size > 0) {
                    aModuleValues = getDataValues(aLookUpFieldAssignment)
                }
            }
            if (iseEmbSubGridRecordAdd && mEmbEditData?.isFromEmbEdit as Boolean){
                // Embedded-edit values are appended after any lookup-derived values, so the list
                // handed to the section fillers holds both.
                aModuleValues.addAll(fromEmbSubgridValues(mEmbEditData?.aContact))
            }
            for (aCount in 0 until layout_count) {
                val child = mainLayout.getChildAt(aCount)
                val parentFormSection = child.findViewById<TextView>(R.id.parent_form_section)
                // Each section child must carry a FormTag on its parent_form_section view. A
                // missing or wrong tag throws, the catch ends the loop, and later sections stay
                // unfilled.
                val mFormTag: FormTag = parentFormSection.tag as FormTag

                // A columnSection of "1" marks a one-column section, and every other value is
                // treated as a two-column section.
                if (mFormTag.columnSection.equals("1")) {
                    setSingleFormValue(child!!, aCount, aModuleValues,iseEmbSubGridRecordAdd,aLookUpFieldAssignment)
                } else {
                    setMultipleFormValue(child!!, aCount, aModuleValues,iseEmbSubGridRecordAdd,aLookUpFieldAssignment)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @Throws(ParseException::class)
    private fun setMultipleFormValue(aChildView: View?, aChild: Int,
                                     aModuleValues: java.util.ArrayList<AddFormValue>, iseEmbSubGridRecordAdd: Boolean,aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>) {
        // Each row inside dynamic_parent_layout is expected to contain a two-column section with
        // form_column_one and form_column_two.
        val aParent =
            (aChildView!!.findViewById(R.id.dynamic_parent_layout) as LinearLayout)
        val layout_count: Int = aParent.childCount
        for (bCount in 0 until layout_count) {
            val view = aParent.getChildAt(bCount)
            val aCode: LinearLayout =
                (view.findViewById(R.id.form_two_column_section) as LinearLayout)
            val column_left: LinearLayout = (aCode.findViewById(R.id.form_column_one) as LinearLayout)
            val column_right: LinearLayout = (aCode.findViewById(R.id.form_column_two) as LinearLayout)
            val leftChild: Int = column_left.childCount
            val rightChild: Int = column_right.childCount
            // The left column is filled before the right one, and both get the same section index
            // aChild. The caller's value list and assignments pass through unchanged.
            setSubchildValue(leftChild, column_left, aChild, aModuleValues, iseEmbSubGridRecordAdd,aLookUpFieldAssignment)
            setSubchildValue(rightChild, column_right, aChild, aModuleValues, iseEmbSubGridRecordAdd,aLookUpFieldAssignment)
           }
            }

    /**
     * The write order is the format, so any reader must read these values back in exactly this
     * sequence. Booleans are written as a byte of 1 or 0. `writeString` accepts the nullable
     * strings, and `writeParcelable` records a null bitmap as absent.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mMonth)
        parcel.writeInt(mDay)
        parcel.writeInt(mYear)
        parcel.writeInt(mHours)
        parcel.writeInt(mMinutes)
        parcel.writeString(mModuleID)
        parcel.writeString(mBusinessID)
        parcel.writeInt(mTabPosition)
        parcel.writeString(mScreenFrom)
        parcel.writeString(mType)
        parcel.writeByte(if (isTask) 1 else 0)
        parcel.writeString(mSignature)
        parcel.writeParcelable(aBitmap, flags)
        parcel.writeInt(formType)
        parcel.writeString(aIsLibrary)
        parcel.writeByte(if (isLinkedSubgridAdded) 1 else 0)
    }

    /**
     * Returns 0 because the parcelled content holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }



    /**
     * Visits children 0 to aColOneCount - 1 of aColumnOne, so aColOneCount must not exceed the
     * layout's child count. The multi-line field here is filled through setEditTextTagValue, so it
     * follows the single-line enable rule, unlike in setSingleFormValue.
     */
    private fun setSubchildValue(aColOneCount: Int,
                                 aColumnOne: LinearLayout, aChild: Int,
                                 aModuleValues: ArrayList<AddFormValue>,
                                 iseEmbSubGridRecordAdd: Boolean,
                                 aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>) {
        for(i in 0 until aColOneCount) {
            val child = aColumnOne.getChildAt(i)
                // Every child row is expected to contain all of these ids, because the fill
                // methods below dereference their view or layout argument with !!.
                val formInflateEDT = child.findViewById<TextInputEditText>(R.id.form_inflate_edit_EDT)
                val formInflateMulEDT = child.findViewById<TextInputEditText>(R.id.form_add_inflate_mul_EDT)
                val formInflateSpinnerLAY = child.findViewById<TextInputLayout>(R.id.form_inflate_spinner_LAY)
                val formInflateSpinnerEDT = child.findViewById<TextInputEditText>(R.id.form_inflate_spinner_EDT)

                val formInflateCheckBox = child.findViewById<AppCompatCheckBox>(R.id.form_inflate_checkbox)
                val formInflateCheckLay = child.findViewById<LinearLayout>(R.id.form_inflate_checkbox_layout)
                val formInflateSwitch = child.findViewById<SwitchCompat>(R.id.form_inflate_switch)
                val formInflateSwitchLay = child.findViewById<LinearLayout>(R.id.form_inflate_SwitchCompat_layout)
                val formInflateRadioGroup = child.findViewById<RadioGroup>(R.id.form_inflate_radio_group)
                val formInflateRadiGroupLay = child.findViewById<LinearLayout>(R.id.form_inflate_RadioGroup_layout)

                val formInflateDateLay = child.findViewById<TextInputLayout>(R.id.form_editTextDate_LAY)
                val formInflateDateEDT = child.findViewById<TextInputEditText>(R.id.form_editTextDate_EDT)

                val llGenericIndicator = child.findViewById<LinearLayout>(R.id.llGenericIndicator)
                val genericIndicatorEdt = child.findViewById<TextInputEditText>(R.id.form_genericIndicator_Edt)
                val genericIndicatorTL = child.findViewById<TextInputLayout>(R.id.form_genericIndicator_TL)

                setEditTextTagValue(formInflateEDT,aModuleValues,aChild,iseEmbSubGridRecordAdd)
                setEditTextTagValue(formInflateMulEDT,aModuleValues,aChild,iseEmbSubGridRecordAdd)
                // The date and lookup fields are filled only from a chosen lookup value; without
                // one, the other widgets of the row are still filled.
                selected_value?.let { setCalenderEditTextTagValue(formInflateDateEDT,it,aChild,formInflateDateLay,iseEmbSubGridRecordAdd,aModuleValues,aLookUpFieldAssignment) }
                selected_value?.let { setSpinnerTagValue(formInflateSpinnerEDT,it,aChild,formInflateSpinnerLAY,iseEmbSubGridRecordAdd,aModuleValues,aLookUpFieldAssignment) }
                setRadioGroupTagValue(formInflateRadiGroupLay,formInflateRadioGroup,aModuleValues,aChild,iseEmbSubGridRecordAdd)

                setSwitchTagValue(formInflateSwitchLay,aModuleValues,aChild,formInflateSwitch,iseEmbSubGridRecordAdd)
                setCheckBoxTagValue(formInflateCheckLay,aModuleValues,aChild,formInflateCheckBox,iseEmbSubGridRecordAdd)

                // Errors while filling the indicator are caught inside setKPIIndicatorForEmb, so
                // they do not stop the loop over the remaining rows.
                setKPIIndicatorForEmb(llGenericIndicator,genericIndicatorEdt,genericIndicatorTL,aModuleValues,iseEmbSubGridRecordAdd)


        }
    }

    /**
     * The whole body is skipped while selected_value is null. Once it is set, rootSection must be
     * non-null and must contain dynamic_parent_layout; each direct child of that layout is one
     * field row, and the row is searched for every widget type.
     */
    private fun setSingleFormValue(rootSection: View?,
                                   aChild: Int,
                                   aModuleValues: ArrayList<AddFormValue>,
                                   iseEmbSubGridRecordAdd: Boolean,
                                   aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>) {
        if(selected_value!= null) {
            val formAddLiner = rootSection!!.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
            val colCount = formAddLiner.childCount
            for (i in 0 until colCount) {
                val child = formAddLiner.getChildAt(i)
                val formAddEDT = child.findViewById<TextInputEditText>(R.id.form_add_EDT)
                val formAddMulEDT = child.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
                val spinnerLAY = child.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
                val spinnerEDT = child.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
                val checkLay = child.findViewById<LinearLayout>(R.id.form_checkbox_layout)
                val checkBox = child.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
                val switchLay = child.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
                val switchCompat = child.findViewById<SwitchCompat>(R.id.form_switch)
                val radioGroupLay = child.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
                val radioGroup = child.findViewById<RadioGroup>(R.id.form_radio_group)
                val image = child.findViewById<ImageView>(R.id.img_attached_preview)
                val imageRL = child.findViewById<RelativeLayout>(R.id.rl_attachment_pick)
                val formDateLay = child.findViewById<TextInputLayout>(R.id.form_editTextDate_LAY)
                val formDateEDT = child.findViewById<TextInputEditText>(R.id.form_editTextDate_EDT)
                val llGenericIndicator = child.findViewById<LinearLayout>(R.id.llGenericIndicator)
                val genericIndicatorEdt = child.findViewById<TextInputEditText>(R.id.form_genericIndicator_Edt)
                val genericIndicatorTL = child.findViewById<TextInputLayout>(R.id.form_genericIndicator_TL)
                setEditTextTagValue(formAddEDT,aModuleValues,aChild,iseEmbSubGridRecordAdd)
                // The multi-line field goes through setMultiTextTagValue, which only sets the text
                // and never changes the enabled state.
                setMultiTextTagValue(formAddMulEDT,aModuleValues,aChild,iseEmbSubGridRecordAdd)
                setCalenderEditTextTagValue(formDateEDT,selected_value!!,aChild,formDateLay,iseEmbSubGridRecordAdd,aModuleValues,aLookUpFieldAssignment)
                setSpinnerTagValue(spinnerEDT,selected_value!!,aChild,spinnerLAY,iseEmbSubGridRecordAdd,aModuleValues,aLookUpFieldAssignment)
                setRadioGroupTagValue(radioGroupLay,radioGroup,aModuleValues,aChild,iseEmbSubGridRecordAdd)
                setSwitchTagValue(switchLay,aModuleValues,aChild,switchCompat,iseEmbSubGridRecordAdd)
                setCheckBoxTagValue(checkLay,aModuleValues,aChild,checkBox,iseEmbSubGridRecordAdd)
                setKPIIndicatorForEmb(llGenericIndicator,genericIndicatorEdt,genericIndicatorTL,aModuleValues,iseEmbSubGridRecordAdd)
            }
        }

    }

    /**
     * For each AddFormValue whose internalName matches the field's FormTag, enables the field and
     * passes the value to setGenericIndicator with null as the third argument. For example, a tag
     * named "x" and the entry {x, "5"} lead to setGenericIndicator(edt, tl, null, "5"). Any
     * exception, such as a tag that is not a FormTag, is printed and swallowed.
     */
    private fun setKPIIndicatorForEmb(llGenericIndicator: LinearLayout,
                                      genericIndicatorEdt: TextInputEditText,
                                      genericIndicatorTL: TextInputLayout,
                                      aModuleValues: ArrayList<AddFormValue>,
                                      iseEmbSubGridRecordAdd: Boolean) {
        try
        {
            if (genericIndicatorEdt.tag!=null){
                val uiTag = genericIndicatorEdt.tag as FormTag
                for(j2 in aModuleValues.indices){
                    if(uiTag.internalName==aModuleValues[j2].internalName){
                        genericIndicatorEdt.isEnabled = true
                        setGenericIndicator(genericIndicatorEdt,genericIndicatorTL,null,aModuleValues[j2].value)
                    }
                }
            }

        }catch (e : java.lang.Exception){
            e.printStackTrace()
        }
    }

    /**
     * The FormTag sits on the surrounding layout, not on the checkbox. The checkbox is checked for
     * "1" or for "true" in any letter case: "TRUE" checks it, while "0", "yes" or an empty string
     * clear it. The loop does not break, so with duplicate names the last matching entry wins.
     */
    private fun setCheckBoxTagValue(aCheckBoxLayout: LinearLayout?,
                                    aModuleValues: java.util.ArrayList<AddFormValue>,aChild: Int,
                                    aCheckbox: AppCompatCheckBox, iseEmbSubGridRecordAdd: Boolean) {
        if (aCheckBoxLayout!!.tag!=null){
            val uiTag = aCheckBoxLayout.tag as FormTag
            for(j2 in aModuleValues.indices){
                if(uiTag.internalName==aModuleValues[j2].internalName){
                    // In an embedded-subgrid add, assignment-driven values become read-only here;
                    // nothing in this method enables the box again.
                    if (iseEmbSubGridRecordAdd && aModuleValues[j2].isForAssignment) {
                        aCheckbox.isEnabled = false
                    }
                    aCheckbox.isChecked = aModuleValues[j2].value=="1" || aModuleValues[j2].value.equals("true",true)
                }
            }
        }
    }

    /**
     * Same matching and truth rule as the checkbox: "1" or case-insensitive "true" turns the
     * switch on, and any other value turns it off. Duplicate names let the last entry win.
     */
    private fun setSwitchTagValue(  aSwitchCompatLayout: LinearLayout?,
                                    aModuleValues: java.util.ArrayList<AddFormValue>,aChild: Int,
                                    aSwitchCompat: SwitchCompat, iseEmbSubGridRecordAdd: Boolean) {
        if (aSwitchCompatLayout!!.tag!=null){
            val uiTag = aSwitchCompatLayout.tag as FormTag
            for(j2 in aModuleValues.indices){
                if(uiTag.internalName==aModuleValues[j2].internalName){
                    if (iseEmbSubGridRecordAdd && aModuleValues[j2].isForAssignment) {
                        aSwitchCompat.isEnabled = false
                    }
                    aSwitchCompat.isChecked = aModuleValues[j2].value=="1" || aModuleValues[j2].value.equals("true",true)
                }
            }
        }
    }

    // The first radio button stands for "1"/true, the second for "0"/false.
    private fun setRadioGroupTagValue(aRadioGroupLayout: LinearLayout?,
                                      aRadioGroup: RadioGroup,
                                      aModuleValues: java.util.ArrayList<AddFormValue>,aChild: Int,
                                      iseEmbSubGridRecordAdd: Boolean) {
        // A value that is neither "1"/"true" nor "0"/"false" leaves every button untouched. A
        // matching value needs the group to have at least two RadioButton children at indexes 0
        // and 1, or the cast or child lookup fails.
        if (aRadioGroupLayout!!.tag!=null){
            val uiTag = aRadioGroupLayout.tag as FormTag
            for(j2 in aModuleValues.indices){
                if(uiTag.internalName==aModuleValues[j2].internalName){
                    if (iseEmbSubGridRecordAdd && aModuleValues[j2].isForAssignment) {
                        aRadioGroup.isEnabled = false
                    }
                    for(i in 0 until aRadioGroup.childCount) {
                        if(aModuleValues[j2].value=="1" || aModuleValues[j2].value.equals("true",true)){
                            val radioButton = aRadioGroup.getChildAt(0) as RadioButton
                            radioButton.isChecked = true
                            // Besides checking the button, its tag is set to the matching string,
                            // "1" here and "0" for the second button.
                            radioButton.tag = "1"
                        }
                        if (aModuleValues[j2].value=="0" || aModuleValues[j2].value.equals("false",true)){
                            val radioButton = aRadioGroup.getChildAt(1) as RadioButton
                            radioButton.isChecked = true
                            radioButton.tag = "0"
                        }
                    }
                }
            }
        }
    }


    /**
     * Sets the text of every entry whose internalName matches the tag, so with duplicates the last
     * one stays visible. The enabled state is left as it is.
     */
    private fun setMultiTextTagValue(aMultiLineEDT: TextInputEditText?,
                                     selectedValue: ArrayList<AddFormValue>,
                                     aChild: Int,
                                     iseEmbSubGridRecordAdd: Boolean) {
        if(aMultiLineEDT!!.tag!=null){
            val uiTag = aMultiLineEDT.tag as FormTag
            for(j2 in selectedValue.indices){
                if(uiTag.internalName==selectedValue[j2].internalName){
                    aMultiLineEDT.setText(selectedValue[j2].value)
                }
            }
        }
    }

    /**
     * In an embedded-subgrid add, an assignment-driven entry enables this field, whereas the
     * checkbox, switch and radio methods disable theirs in the same case. The text is set for
     * every matching entry, and the last duplicate wins.
     */
    private fun setEditTextTagValue(aEditText: TextInputEditText?,
                                    selectedValue: ArrayList<AddFormValue>,
                                    aChild: Int,
                                    iseEmbSubGridRecordAdd: Boolean) {
        if (aEditText!!.tag!=null){
            val uiTag = aEditText.tag as FormTag
            for(j2 in selectedValue.indices) {
                if (uiTag.internalName==selectedValue[j2].internalName) {
                    if (iseEmbSubGridRecordAdd && selectedValue[j2].isForAssignment) {
                        aEditText.isEnabled = true
                    }
                    aEditText.setText(selectedValue[j2].value)
                }
            }
        }
    }


    /**
     * Writes stored date/time values into a date field: every module value whose internalName
     * matches the tag is converted from the storage format to the display format for the tag's
     * mFieldType. A widget without a tag is left unchanged.
     */
    private fun setCalenderEditTextTagValue(
        aSpinnerEDT: TextInputEditText, aValue: LookUpPassData, aChild: Int,aSpinnerLAY: TextInputLayout,
        iseEmbSubGridRecordAdd: Boolean, aModuleValues: ArrayList<AddFormValue>,
        aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>,
    ) {

        if(aSpinnerEDT.tag!=null) {
            val tag: FormTag = aSpinnerEDT.tag as FormTag

            var field: Field? = Field()
            field = if (aValue.fieldID != null) {
                mDBHelper.getFieldDetails("Field", aValue.fieldID!!)
            } else {
                null
            }
            // A lookup without fieldID, or one with no matching Field row, aborts with
            // NullPointerException before the widget is touched.
            if(field == null)
                throw java.lang.NullPointerException()
            val formTagNew: FormTag
            if (aSpinnerEDT.tag != null) {
                formTagNew = aSpinnerEDT.tag as FormTag
                val size: Int = aModuleValues.size
                for (j in 0 until size) {
                    // Each matching value rewrites the text, so with duplicate internal names the
                    // last match is what stays visible.
                    if (formTagNew!!.internalName.equals(aModuleValues[j].internalName)) {

                        if (iseEmbSubGridRecordAdd) {
                            aModuleValues[j].isForAssignment
                        }

                        // The display format comes from mFieldType as is, and the storage format
                        // from the same name with "DataBase" appended, e.g. "Date" and
                        // "DateDataBase"; a null mFieldType makes both null and the !! below
                        // throws.
                        val dbFormat =
                            formTagNew.mFieldType?.let {
                                TKHelper().getDateTimeFormatBasedOnAction(
                                    it.toString()
                                )
                            }
                        val mHelper = formTagNew.mFieldType?.let {
                            TKHelper().getDateTimeFormatBasedOnAction(
                                it.toString()+"DataBase"
                            )
                        }
                        aSpinnerEDT.setText(
                            TKHelper().convertManualDateTime(aModuleValues[j].value,mHelper!!,dbFormat!!)
                        )
                    }
                }
            }
        }
    }



    /**
     * Fills a lookup-backed field, choosing between two modes by whether any module value is
     * flagged isForAssignment.
     */
    private fun setSpinnerTagValue(
        aSpinnerEDT: TextInputEditText, aValue: LookUpPassData, aChild: Int,aSpinnerLAY: TextInputLayout,
        iseEmbSubGridRecordAdd: Boolean, aModuleValues: ArrayList<AddFormValue>,
        aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>,
    ) {


        if(aSpinnerEDT.tag!=null) {
            val tag: FormTag = aSpinnerEDT.tag as FormTag

            var field: Field? = Field()
            field = if (aValue.fieldID != null) {
                mDBHelper.getFieldDetails("Field", aValue.fieldID!!)
            } else {
                null
            }
            if(field == null)
                throw java.lang.NullPointerException()
            var forassignmentList = ArrayList<AddFormValue>()
            for (l in aModuleValues) {
                if (l.isForAssignment)
                    forassignmentList.add(l)
            }
            // One flagged value among any number is enough to enter assignment mode, e.g. three
            // values with one flagged.
            var isForAssignment = forassignmentList.size > 0
            if (isForAssignment) {

                val size = aModuleValues.size
                for (j in 0 until size) {
                    // A value matching this widget either belongs to the lookup field itself,
                    // which shows the selection, or to another field the lookup assigns into.
                    if (tag.internalName.equals(aModuleValues[j].internalName)) {
                        if (tag.internalName.equals(field.internalName)) {
                            // The widget is locked only for an embedded subgrid record add whose
                            // matching value is flagged.
                            if (iseEmbSubGridRecordAdd
                                && aModuleValues[j].isForAssignment
                            )
                                aSpinnerEDT.isEnabled = false

                            val ids: ArrayList<String>? = aValue.selectedId
                            val datas = if (ids != null) {
                                getData(ids!!)
                            } else {
                                null
                            }
                            // The layout tag holds whatever getData returns for the selected ids,
                            // or null when there is no selection.
                            aSpinnerLAY.tag = datas
                            aSpinnerEDT.setText(getDataValue(aValue!!))
                        } else {

                            // The assignment whose target field is this value's field; record
                            // columns that are missing leave the two lists unaligned by index.
                            var assigntofId = aLookUpFieldAssignment.first { mDBHelper.getFieldDetails("Field", it.assignToFieldID.toString()).internalName == aModuleValues[j].internalName }.assignToFieldID
                            setSpinnerValueLookup(assigntofId, aSpinnerLAY, aSpinnerEDT, aModuleValues[j],aValue)
                        }
                    } else{
                        // Values that do not match this widget still refresh the lookup field's
                        // own text, once for each such value.
                        if(tag.internalName.equals(field.internalName)){
                            val ids: ArrayList<String>? = aValue.selectedId
                            val datas = if (ids != null) {
                                getData(ids!!)
                            } else {
                                null
                            }
                            aSpinnerLAY.tag = datas
                            aSpinnerEDT.setText(getDataValue(aValue!!))

                        }
                    }

                }
            }
            else{
                // Without flagged values, the lookup field shows its selection and is disabled on
                // any embedded subgrid record add.
                if(tag.internalName.equals(field.internalName)) {
                    if (iseEmbSubGridRecordAdd)
                            aSpinnerEDT.isEnabled = false

                    val ids: ArrayList<String>? = aValue.selectedId
                    val datas = if (ids != null) {
                        getData(ids!!)
                    } else {
                        null
                    }
                    aSpinnerLAY.tag = datas
                    aSpinnerEDT.setText(getDataValue(aValue!!))

                }

                // Every unflagged value matching the tag is then applied with the field id found
                // by internal name, or an empty id when that row has none.
                var filtervalue = aModuleValues.filter { l -> !l.isForAssignment  }
                if (filtervalue.size > 0) {
                    val forassignmentList = aModuleValues.filter { l -> !l.isForAssignment  }
                    for (l in forassignmentList) {
                        if (tag.internalName.equals(l.internalName)) {
                            val datas = mDBHelper.getFieldDetailsByInternalName("Field", l.internalName)
                            val id: String = datas.fieldID ?: ""
                            setSpinnerValueLookup(id, aSpinnerLAY, aSpinnerEDT, l,aValue)
                        }
                    }
                }
            }
        }
    }

    // Shows a stored value in the field according to the subtype of the assigned field.
    private fun setSpinnerValueLookup(
        assigntofId: String?,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aModuleValues: AddFormValue,
        aValue: LookUpPassData,
    ) {
        // assigntofId must be non-null and the Field row must carry subtype and type ids, or the
        // !! operators throw.
        val fielddetails = mDBHelper.getFieldDetails("Field", assigntofId!!)

        val fieldsubtype = mDBHelper.getFieldSubTypDetails(
            "FieldSubType",
            fielddetails!!.fieldSubTypeID!!, fielddetails.fieldTypeID!!
        )

        // An empty stored value leaves both the text and the layout tag unchanged.
        if (!aModuleValues.value.equals("")) {
            // DateTime keeps the raw string in the tag and re-prints it from "yyyy-MM-dd
            // HH:mm:ss.SSS" into the field's fieldFormat, or into the same pattern when no format
            // is set; text in another shape makes parse throw ParseException.
            if (fieldsubtype!!.internalName.equals("DateTime", false)) {
                aSpinnerLAY.tag = aModuleValues.value
                if (fielddetails!!.fieldFormat==null || fielddetails!!.fieldFormat!!.length==0) {
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                    val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(aModuleValues.value) ?: ""
                    aSpinnerEDT.setText(format.format(date))
                } else {
                    val format = SimpleDateFormat(fielddetails!!.fieldFormat!!)
                    val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(aModuleValues.value) ?: ""
                    aSpinnerEDT.setText(format.format(date))
                }
            }
            else if (fieldsubtype!!.internalName.equals("DateOnly", false)) {
                aSpinnerLAY.tag = aModuleValues.value
                if (fielddetails!!.fieldFormat==null || fielddetails!!.fieldFormat!!.length==0) {
                    val format = SimpleDateFormat("yyyy-MM-dd")
                    val date = SimpleDateFormat("yyyy-MM-dd").parse(aModuleValues.value) ?: ""
                    aSpinnerEDT.setText(format.format(date))
                } else {
                    val format = SimpleDateFormat(fielddetails!!.fieldFormat ?: "dd-MM-yyyy")
                    val date = SimpleDateFormat("yyyy-MM-dd").parse(aModuleValues.value) ?: ""
                    aSpinnerEDT.setText(format.format(date))
                }
            } else if (fieldsubtype!!.internalName.equals("TimeOnly", false)) {
                aSpinnerLAY.tag = aModuleValues.value
                if (fielddetails!!.fieldFormat==null || fielddetails!!.fieldFormat!!.length==0) {
                    val format = SimpleDateFormat("HH:mm")
                    val date = SimpleDateFormat("HH:mm").parse(aModuleValues.value) ?: ""
                    aSpinnerEDT.setText(format.format(date))
                } else {
                    val format = SimpleDateFormat(fielddetails!!.fieldFormat ?: "hh:mm")
                    val date = SimpleDateFormat("HH:mm").parse(aModuleValues.value) ?: ""
                    aSpinnerEDT.setText(format.format(date))
                }
            } else if (fieldsubtype!!.internalName.equals("DropdownList", false)) {
                aSpinnerLAY.tag = aModuleValues.value
                val formTag = aSpinnerEDT.tag as FormTag

                // Options are read for the widget's own FormTag fieldID, not for the assigned
                // field.
                val fieldOption =
                    mDBHelper.getFieldOptions(
                        "FieldOption",
                        formTag.fieldID!!
                    )

                for (i in 0..1) {
                    val data = DropDownList()

                    if (i == 0) {
                        data.mValue = fieldOption.value1
                        data.isChecked = false
                        if (aModuleValues.value.equals("1")
                            || aModuleValues.value.equals("true", ignoreCase = true)
                        ) {
                            data.isChecked = true
                            aSpinnerEDT.setText(fieldOption.value1)
                            aSpinnerLAY.tag = "1"
                        }
                    } else if (i == 1) {
                        data.mValue = fieldOption.value2
                        data.isChecked = false
                        if (aModuleValues.value.equals("0")
                            || aModuleValues.value.equals("false", ignoreCase = true)
                        ) {
                            data.isChecked = true
                            aSpinnerEDT.setText(fieldOption.value2)
                            aSpinnerLAY.tag = "0"
                        }
                    }
                }
            } else if (fieldsubtype!!.internalName.equals("FixedList", false) || fieldsubtype!!.internalName.equals("LookupLite", false)) {
                aSpinnerLAY.tag = aModuleValues.value
                val fArrayList = ArrayList<ListValue>()
                val formTag = aSpinnerEDT.tag as FormTag
                var name = ""
                var mName = StringBuilder()
                val selectedLstAgents = java.util.ArrayList(
                    listOf(
                        *aModuleValues.value.split(",")
                            .toTypedArray()
                    )
                )
                for (i in selectedLstAgents.indices) {
                    val agntData = ListValue()
                    agntData.listValueID = selectedLstAgents[i]
                    fArrayList.add(agntData)
                    // Names are tried in order: user name, then list value name, then the business
                    // name from the module of the first FieldLookup for this field; if all are
                    // empty, only the comma is added.
                    name = mDBHelper.getAssiginedUserNAme("User", selectedLstAgents[i])
                    if (name == "") {
                        name = mDBHelper.getFieldListName("ListValue", selectedLstAgents[i])
                    }
                    if (name == "") {
                        val moduleIDs = mDBHelper.getFiledLookupIDList(
                            "FieldLookup",
                            formTag!!.fieldID!!
                        )
                        if (moduleIDs!!.size>0) {
                            val strData =
                                mDBHelper.getModuleInternalName("Module", moduleIDs!![0].moduleID.toString())
                            name = mDBHelper.getBusinessName(strData, selectedLstAgents[i])
                        }
                    }
                    name = "$name,"
                    mName.append(name)
                    // The tag ends as the ListValue list, replacing the raw string set above.
                    aSpinnerLAY.tag = fArrayList
                }
                // The joined text always ends with a comma, which is handed to removeLastChar
                // before display.
                aSpinnerEDT.setText(mFilterFunction.removeLastChar(mName.toString()))
            }else{
                // Any other subtype shows the lookup selection text instead of the stored value.
                aSpinnerLAY.tag = aModuleValues.value
                aSpinnerEDT.setText(getDataValue(aValue!!))
            }
        }
    }


    /**
     * Builds comma-joined display names for the lookup's selected ids, throwing
     * NullPointerException when selectedId is null.
     */
    private fun getDataValue(aLookUpData: LookUpPassData): String {
        val selectedIds = aLookUpData.selectedId
            ?: throw NullPointerException()
        val builder = StringBuilder()
        for (j in selectedIds.indices) {


            // Each id loads a value map from the module named by internalName; a null internalName
            // gives a null map and the !! below throws.
            val moduleValues = aLookUpData.internalName?.let {
                mDBHelper.getLookUpModuleValues(
                    it, selectedIds[j]
                )
            }
            // Matching is case-sensitive: Contacts/Contact join "FirstName" and "Surname", User
            // joins "FirstName" and "SurName", and other modules read "<internalName>Name", e.g.
            // "Account" reads "AccountName".
            if (aLookUpData.internalName.equals("Contacts", ignoreCase = false) || aLookUpData.internalName.equals("Contact", ignoreCase = false)) {
                val firstName = moduleValues!!["FirstName"]
                val surName = moduleValues!!["Surname"]
                builder.append("$firstName $surName")
                builder.append(",")
            } else if (aLookUpData.internalName.equals("User", ignoreCase = false)) {
                val firstName = moduleValues!!["FirstName"]
                val surName = moduleValues!!["SurName"]
                builder.append("$firstName $surName")
                builder.append(",")
            } else {
                builder.append(moduleValues!!["${aLookUpData.internalName}Name"])
                builder.append(",")
            }
        }
        // Drops the final comma, so "A B,C D," becomes "A B,C D"; an empty selection returns an
        // empty string.
        return if (selectedIds.size > 0) {
            builder.toString()
                .substring(
                    0,
                    builder
                        .toString().length
                            -
                            1
                )
        } else ""
    }




    /**
     * Builds the values to pre-fill from a lookup selection. For example, with assignments for
     * fields A and B and a record holding {A: "x"}, only A matches; its assignment row gives
     * target field T, and the result is one entry (T's internalName, "x", forAssignment = true).
     */
    private fun getDataValues(aLookUpFieldAssignment: java.util.ArrayList<FieldLookUpFieldAssignment>): java.util.ArrayList<AddFormValue> {

        var aFieldList = ArrayList<CommonSaveValue>()
        var mSaveValuesList = ArrayList<AddFormValue>()
        var aLookUpFieldList = ArrayList<Field>()
        var aFieldList2 = ArrayList<CommonSaveValue>()

        // With no assignments the loops are skipped and an empty list is returned.
        if(aLookUpFieldAssignment.size!=0){

            for(i in 0 until aLookUpFieldAssignment.size)
            {
                // A null moduleFieldID makes the let return null, and the !! on the next line then
                // throws.
                var aFieldObject = aLookUpFieldAssignment[i].moduleFieldID?.let { mDBHelper.getFieldDetails("Field", it) }
                aLookUpFieldList.add(aFieldObject!!)
            }

            var mValuesHash = HashMap<String, String>()
            // Only the first selected ID is used to fetch the record. With no selected IDs the
            // hash stays empty, so nothing matches and the result is empty.
            if(selected_value?.selectedId!!.size > 0){
                mValuesHash = mDBHelper.getLookUpModuleValues(selected_value?.internalName!!, selected_value?.selectedId!![0])
            }

            // HashMap keys are unique, so each lookup field adds at most one value, and lookup
            // fields with no column in the record are skipped.
            for(j in 0..aLookUpFieldList.size-1)
            {
                var aFieldObj  = CommonSaveValue()
                for ((key, value) in mValuesHash.entries) {
                    if(key.equals(aLookUpFieldList[j].internalName))
                    {
                        aFieldObj.setInternalName(key)
                        aFieldObj.setValue(value)
                        aFieldObj.setFieldID(aLookUpFieldList[j].fieldID)
                        aFieldList.add(aFieldObj)

                    }
                }

            }

            for(k in 0..aFieldList.size-1)
            {
                var aLookUpObject = AddFormValue()
                var aFieldObject = FieldLookUpFieldAssignment()
                // Finds the assignment row for this lookup field and source field, whose
                // assignToFieldID names the form field that receives the value.
                var aValue = mDBHelper.getFieldAssginedLookUp("FieldLookUpFieldAssignment", selected_value?.fieldID!!, aFieldList[k].fieldID!!)
                var aField = mDBHelper.getFieldDetails("Field", aValue.assignToFieldID.toString())

                aLookUpObject.internalName =  aField.internalName.toString()
                aLookUpObject.value = aFieldList[k].value.toString()
                aLookUpObject.forAssignment = true
                mSaveValuesList.add(aLookUpObject)
            }
        }

         return mSaveValuesList
    }

    /**
     * Wraps each selected ID in a ListValue that has only listValueID set, keeping the input
     * order. An empty list yields an empty result.
     */
    fun getData(selectedId: ArrayList<String>): ArrayList<ListValue> {
        var mValueList = ArrayList<ListValue>()
        for(i in 0..selectedId.size-1)
        {
            var aListValue = ListValue()
            aListValue.listValueID = selectedId[i]
            mValueList.add(aListValue)
        }

        return mValueList
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        mView = inflater.inflate(R.layout.fragmnet_add_view_form, container, false)
        // A detached fragment has no activity, so this throws rather than continuing without a
        // context.
        mContext = activity ?: throw NullPointerException()
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext!!)
        mIntentFilter.addAction("com.pelronix.tkv2.project.action.lookup_full")
        // The receiver is registered with the local broadcast manager only, so it gets broadcasts
        // sent inside this app through that manager.
        mLocalBroadcastManager!!.registerReceiver(mBroadcastReceiver, mIntentFilter)
        // This must run after the inflate, because getBundleValue changes the more icon inside
        // mView.
        getBundleValue()
        init(mView)
        // Runs after getBundleValue and sets the more icon's visibility again, so the toolbar's
        // choice is the one that stays.
        setToolbar()
        // Built only after the bundle is read, because it needs mObjectModule, mType, mBusinessID
        // and mFragmentList.
        tKSubGridFields = TKSubGridFields(mContext!!, mObjectModule, mType, mBusinessID, mFragmentList)
        tKSubGridFields?.registerSubGridBroadCasteReceiver()
        return mView
    }

    private fun setToolbar() {
        // A back stack count of 1 treats this as the top-level screen: it shows the drawer icon,
        // which opens the activity's drawer, in place of a back arrow.
        if (mFragmentManager.mBackStackCount == 1) {

            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    (getActivity() as TKMainActivity).openDrawer()
                }
            })



            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
            mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).visibility = View.VISIBLE
        } else {
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
            mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).visibility = View.VISIBLE
        }
    }

    /**
     * Copies the arguments into the fields. Any failed cast or missing required key throws, is
     * caught below, and leaves the remaining fields at their earlier values.
     */
    private fun getBundleValue() {
        try {
            // A view rebuilt after onPause ran removeBundle keeps the values read the first time.
            if (arguments?.containsKey("pass_Module") == false) return
            mObjectModule = Module()
            if (arguments != null) {
                val bundle = arguments ?: throw NullPointerException()
                mFragmentList = ArrayList()
                // The presence of "SCREEN" selects the fuller argument set, which also carries the
                // source module, business ID and library flag. Without it, only type, form, module
                // and tab are read.
                if (bundle.containsKey("SCREEN")) {
                    mFromModule = bundle.getSerializable("from_Module") as Module
                    mScreenFrom = bundle.getString("SCREEN") as String
                    mBusinessID = bundle.getString("business_ID") as String
                    mType = bundle.getString("type") ?: throw NullPointerException()
                    mObjectModule = bundle.getSerializable("pass_Module") as Module
                    aIsLibrary = bundle.getString("IsLibrary") as String
                    mTabObject = (bundle.getSerializable("Tab") as TKAddFormTab)
                    mTabPosition = bundle.getInt("Tabpos")
                    mFormID = bundle.getString("FormID") ?: throw NullPointerException()
                    mFormName = bundle.getString("FormName") ?: throw NullPointerException()
                } else {
                    mType = bundle.getString("type") ?: throw NullPointerException()
                    mFormID = bundle.getString("FormID") ?: throw NullPointerException()
                    mFormName = bundle.getString("FormName") ?: throw NullPointerException()
                    mObjectModule = bundle.getSerializable("pass_Module") as Module
                    mTabObject = (bundle.getSerializable("Tab") as TKAddFormTab)
                    mTabPosition = bundle.getInt("Tabpos")
                }
                // Task and entity context are optional and independent. When both are present, the
                // entity block's pass_id overwrites the one read for the task.
                if (bundle.containsKey("Task")) {
                    aTaskContext = bundle.getString("Task") as String
                    aPassID = bundle.getString("pass_id") as String
                    mTaskModule = bundle.getSerializable("Task Module") as Module
                }
                if (bundle.containsKey("EntityContext") && bundle.containsKey("pass_id")) {
                    mEntityContext = bundle.getString("EntityContext") as String
                    mEntityModule = bundle.getSerializable("EntityModule") as Module
                    aPassID = bundle.getString("pass_id") as String
                }

                // Replaces the empty list created at the start, so the subgrid helper gets the
                // caller's fragments.
                mFragmentList = bundle.getSerializable("Fragment") as ArrayList<Fragment>
                // Defaults to hidden when "ContextMenu" is absent.
                if (bundle.getBoolean("ContextMenu", false)) {
                    mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
                } else {
                    mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.GONE
                }

                // A module without an ID throws here, and the catch below only logs it, so
                // mModuleID stays at its previous value.
                mModuleID = mObjectModule.moduleID ?: throw NullPointerException()


            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Removes "from_Module" only when a "SCREEN" key is present, while the other three keys are
    // always removed, and does nothing when the fragment has no arguments.
    private fun removeBundle(){
        if (arguments != null) {
            if (arguments!!.containsKey("SCREEN")) {
                arguments!!.remove("from_Module")
            }
            arguments!!.remove("pass_Module")
            arguments!!.remove("Tab")
            arguments!!.remove("Fragment")
        }
    }

    // Expects a non-null root view and an attached activity, because each !! throws otherwise.
    // Views and helpers are created before setupUI, and taskModule runs before the async task
    // starts.
    private fun init(mView:View?){
        tkEmbededViewList = TKEmbededViewList(activity!!)
        myProgressLAY = mView!!.findViewById(R.id.progress_LAY) as RelativeLayout
        mFragmentManager = TKFragmentManager(activity!!)
        myDynamicLAY = mView.findViewById(R.id.dynamic_ll) as LinearLayout
        mDBHelper = TKDbHelper(activity!!)
        mLoginInfo = TKPrefs
            .getObject("Login_object", LoginResponse.Logins::class.java)

        myDynamicLAY.visibility = View.VISIBLE
        val loadingTitle =
            mView.findViewById<TextView>(R.id.custom_dialog_box_TXT_loading)
        loadingTitle.setTextColor(ContextCompat.getColor(activity!!,R.color.colorPrimary))
        mFilterFunction = TKFilterFunction(activity!!)
        mActionBuilder = TKActionBuilder(activity!!)
        // Assigning fresh lists means a repeated init starts with no saved or loaded
        // action-builder values.
        mActionBilderSaveValue = ArrayList()
        mActionBilderFromLoad = ArrayList()
        setupUI(myDynamicLAY)
        attachmentList.clear()

        taskModule()

        val mAsyncTaskRunner = AsyncTaskRunner()
        mAsyncTaskRunner.execute()
    }

    private fun createDynamicView(aSelectionList: ArrayList<MobileFormSection>) {

        try {

            for (i in aSelectionList.indices) {

                val aSelectionID = aSelectionList[i].MobileFormSectionID
                val sectionName = aSelectionList[i].SectionName

                // Runs on every loop pass with the same mFormID, and each result overwrites the
                // previous one, so the value from the last section remains.
                mActionBilderFromLoad = mActionBuilder.checkActionBuilder(mFormID)

                val mInflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val mLparams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

                // The view is inflated with no parent, so its size comes from mLparams when
                // addView attaches it below.
                val addNewEntryView = mInflater.inflate(R.layout.inflate_add_form_next_view, null)
                val sectionLayout = addNewEntryView.findViewById<View>(R.id
                    .form_parent_section_layout) as RelativeLayout
                val parentFormSection = addNewEntryView.findViewById<View>(R.id
                    .parent_form_section) as TextView
                val parentLayout = addNewEntryView.findViewById<View>(R.id
                    .dynamic_parent_layout) as LinearLayout
                val imgSectionExpandMinus = addNewEntryView.findViewById<View>(R.id
                    .section_collapse_image) as ImageView

                val sectionTag = FormTag()

                sectionTag.fieldName = sectionName
                sectionTag.columnSection = aSelectionList[i].ColumnInSection.toString()

                // The section name tags both the header and the body, and the title carries a
                // FormTag holding the name and the column count as text.
                sectionLayout.tag = sectionName
                parentFormSection.text = sectionName
                parentFormSection.tag = sectionTag
                parentLayout.tag = sectionName

                // Collapsed wins over visible: with isCollapsed "1" the body is hidden whatever
                // isVisible holds. With isCollapsed "0" and isVisible "0", the body is hidden but
                // shows the minus icon.
                if (aSelectionList[i].IsCollapsed == "1") {
                    imgSectionExpandMinus.setImageResource(R.drawable.ic_sg_expand_plus)
                    parentLayout.visibility = View.GONE
                } else {
                    imgSectionExpandMinus.setImageResource(R.drawable.ic_sg_expand_minus)
                    if (aSelectionList[i].IsVisible == "1") {
                        parentLayout.visibility = View.VISIBLE
                    } else {
                        parentLayout.visibility = View.GONE
                    }
                }

                // Each section gets its own listener bound to its own header, body and icon.
                sectionLayout.setOnClickListener(SectionClickListener(sectionLayout,parentLayout,imgSectionExpandMinus))

                // Only sections with at least one row in MobileFormField get a header and fields,
                // while an empty section keeps its header hidden but is still added at the end of
                // the pass. A null section ID throws here and ends the whole loop through the
                // catch.
                if (mDBHelper.getMobileFormFieldListwithsection("MobileFormField",
                        aSelectionID!!).size > 0) {

                    if (aSelectionList[i].IsHeaderHidden == "1") {
                        sectionLayout.visibility = View.GONE
                    } else {
                        sectionLayout.visibility = View.VISIBLE
                    }

                    // Only the text "1" selects the single-column design. Any other count, such as
                    // 2 or 3, goes to the multi-column design, and formType ends up holding the
                    // choice for the last qualifying section.
                    if (aSelectionList[i].ColumnInSection.toString() == "1") {
                        formType = 1
                        callSingleDesign(aSelectionID,sectionLayout,parentLayout)
                    } else {
                        formType = 2
                         callMultiDesign(parentLayout,aSelectionList[i])
                    }
                } else {
                    sectionLayout.visibility = View.GONE
                }

                myDynamicLAY.addView(addNewEntryView, mLparams)
            }


            // Runs before the field map is handed over, so cleanup happens on the complete list.
            cleaNotSaveSubGridField()

            tKSubGridFields?.setSubgridFieldsList(subGridFieldsList)

            if(isEmbSubGridRecordAdd){

                // Preselect the lookup field that points back to the parent record of the embedded subgrid
                atotalFieldList.filter {
                    // Only fields whose fieldTypeID equals this fixed type ID are examined as
                    // candidate lookups.
                    it.fieldTypeID.equals("17100000-0000-0000-0000-171000000400")
                }.forEach {field->
                    mDBHelper.getFiledLookupIDList("FieldLookup", field.fieldID!!).forEach {up->
                        var onLookField =  mDBHelper.getEmbeddedFilter(embSubGridPassed?:MobileSubgrid(),embFormID?:"")
                        if (onLookField.size == 0)
                            onLookField  = mDBHelper.getEmbeddedFilter(embSubGridPassed?:MobileSubgrid(),embFormID?:"",true)
                        // Only lookup targets in the subgrid's parent module qualify, and this
                        // throws if embSubGridPassed is null.
                        if(up.moduleID!!.equals(embSubGridPassed!!.ParentModuleID)) {
                            // The field must be the first entry that the embedded filter returned,
                            // matched by internalName.
                            if (onLookField.size > 0 && onLookField[0].equals(field.internalName)) {

                                val moduleName = mDBHelper.getModuleInternalName("Module",embSubGridPassed?.ParentModuleID?:"")

                                var filedDetails = mDBHelper.getFieldDetails(
                                    "Field",
                                    up.fieldID!!
                                )

                                // Builds a single-select value with the parent record ID as the
                                // one selected ID and the lookup field's internalName as the
                                // display value. If several fields match, the last one overwrites
                                // selected_value.
                                selected_value = LookUpPassData()
                                selected_value!!.internalName = moduleName
                                selected_value!!.selectedId = arrayListOf(embSbgPassedID)
                                selected_value!!.selectedValue = arrayListOf(filedDetails.internalName!!)
                                selected_value!!.moduleName = ""
                                selected_value!!.module = null
                                selected_value!!.fieldID = up.fieldID
                                selected_value!!.multiSelect = "0"
                            }

                        }

                    }
                    mLogger.i("true","true")
                }
               // Runs once after all candidate fields are scanned, whether or not a match set
               // selected_value.
               setFormValue(isEmbSubGridRecordAdd)
            }

        } catch (e: Exception) {
            // Any exception stops building further sections and skips the subgrid handoff and
            // preselection, and it is only printed.
            e.printStackTrace()
        }

    }

    // Acts on whichever state the body is in when tapped, so a section that started collapsed at
    // build time expands on its first tap.
    private inner class SectionClickListener( var sectionLayout:RelativeLayout, var parentLayout:LinearLayout,
                                              var imgSectionExpandMinus:ImageView): View.OnClickListener {

        override fun onClick(v: View?) {
            if (parentLayout.visibility == View.GONE) {
                Animation.expand(parentLayout)
                AppUtils.expandView(sectionLayout, imgSectionExpandMinus)
                // Each tap loads a new animator set from the resources and points it at this
                // section's icon before starting it.
                val set = AnimatorInflater.loadAnimator(activity,
                    R.animator.view_state_change_anim_image) as AnimatorSet
                set.setTarget(imgSectionExpandMinus)
                set.start()
            } else {
                Animation.collapse(parentLayout)
                AppUtils.collupseView(sectionLayout, imgSectionExpandMinus)
                val set = AnimatorInflater.loadAnimator(activity,
                    R.animator.view_state_change_anim_image_back) as AnimatorSet
                set.setTarget(imgSectionExpandMinus)
                set.start()
            }
        }
    }

    // Builds the form views for one single-design section: loads the section's fields, fills
    // each field's save value and hands each field to the creation helper that matches its type.
    private fun callSingleDesign(
        aSelectionID: String?,
        parentSectionLayout: RelativeLayout,
        parentLayout: LinearLayout
    ) {


        // Any exception, such as a null ID hit by a !! dereference, ends the whole section at that
        // point: rows already added stay, the stack trace is printed and nothing is rethrown.
        try {

            /**get the values from the mobile form field data from local DB based on the parent
             * section ID*/

            val mobileFormFieldListwithsection = if (TKHelper().getCurrentUserType()
                    .equals("11100000-0000-0000-0000-111000000002", true)
            )
                // Users whose type ID matches this fixed value read the section's fields straight
                // from the MobileFormField table, and the case-insensitive match accepts any
                // letter case. On this path aSelectionID must be non-null, while the other path
                // replaces null with an empty string.
                mDBHelper.getMobileFormFieldListwithsection(
                    "MobileFormField",
                    aSelectionID!!
                )
            else {
                // All other users get the field list through TKSecurityRole, keyed by the module
                // ID and the section ID. The loop below treats the result the same way as the
                // direct database list.
                TKSecurityRole(mContext!!).setFieldSecurityRole(mObjectModule.moduleID, aSelectionID ?: "")
            }


            // An empty list skips straight to hiding the section's own layout, so a section with
            // no visible fields takes no screen space.
            if (mobileFormFieldListwithsection.size > 0) {
                val mSubField: Int = mobileFormFieldListwithsection.size

                for (i in 0 until mSubField) {
                    // A new save value per field, so every entry in the shared list is a separate
                    // object that the creation helpers can change for their own field.
                    var mCommonSaveValue = CommonSaveValue()
                    val mobileFormField = mobileFormFieldListwithsection[i]
                    // A null fieldID throws here and the try block ends the section; the record
                    // returned describes the field's type, format, limits and default.
                    val fieldType = mDBHelper.getFieldDetails(
                        "Field",
                        mobileFormField.FieldID!!, true
                    )
                    // Recorded before any view work, so fields whose row is never added, such as
                    // subgrid fields, still appear in the collected list.
                    atotalFieldList.add(fieldType)
                    /**getting the Action builder for the specific field*/
                    mActionBilderSaveValue = mActionBuilder.checkActionBuilder(
                        mobileFormField.FieldID!!
                    )

                    /**Getting the filed subType details for the field based on the
                     *  form field sub Type ID
                     *
                     */
                    val fieldSubTypDetails = mDBHelper.getFieldSubTypDetails(
                        "FieldSubType",
                        fieldType.fieldSubTypeID!!, fieldType.fieldTypeID!!
                    )
                    // The inflater comes from the fragment's context on every pass, which is
                    // another place where a missing context stops the build.
                    val lInflater =
                        mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    // Width fills the parent and height wraps the content; these parameters are
                    // given explicitly when the row is added because the template is inflated
                    // without a parent.
                    val layoutParam = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )

                    /**inflating the main layout for the edit text*/
                    val mainLayout = lInflater.inflate(R.layout.inflate_add_form_view_new, null)

                    /**Getting the references from the main layout which is
                     * related to the Common for All fields*/
                    val editTEXT: TextInputEditText =
                        mainLayout.findViewById(R.id.form_add_EDT) as TextInputEditText
                    // One row template holds every kind of input: text boxes, lookup, radio group,
                    // switch, checkbox, calendar, labels, image label and attachments. The
                    // branches below show the parts the field needs and hide the others.
                    val editTextINT: TextInputLayout =
                        mainLayout.findViewById(R.id.form_add_TL) as TextInputLayout

                    val linearFormGenericIndicator: LinearLayout =
                        mainLayout.findViewById(R.id.llGenericIndicator) as LinearLayout
                    val editTextFormGenericIndicator: TextInputEditText =
                        mainLayout.findViewById(R.id.form_genericIndicator_Edt) as TextInputEditText
                    val editTextFormGenericIndicatorTL: TextInputLayout =
                        mainLayout.findViewById(R.id.form_genericIndicator_TL) as TextInputLayout

                    val editTextINT1: TextInputLayout =
                        mainLayout.findViewById(R.id.form_add_mul_TL) as TextInputLayout
                    val edttextMUL: TextInputEditText =
                        mainLayout.findViewById(R.id.form_add_mul_EDT) as TextInputEditText

                    val spinnerList: TextInputLayout =
                        mainLayout.findViewById(R.id.form_spinner_LAY) as TextInputLayout
                    val spinnerEDT: TextInputEditText =
                        mainLayout.findViewById(R.id.form_spinner_EDT) as TextInputEditText

                    val radioGroup: RadioGroup =
                        mainLayout.findViewById(R.id.form_radio_group) as RadioGroup
                    val radioGroupLAY: LinearLayout =
                        mainLayout.findViewById(R.id.form_RadioGroup_layout) as LinearLayout
                    val radioGroupText: TextView =
                        mainLayout.findViewById(R.id.form_RadioGroup_text) as TextView

                    val switchCompat: SwitchCompat =
                        mainLayout.findViewById(R.id.form_switch) as SwitchCompat
                    val switchLAY: LinearLayout =
                        mainLayout.findViewById(R.id.form_SwitchCompat_layout) as LinearLayout

                    val checkboxLAY: LinearLayout =
                        mainLayout.findViewById(R.id.form_checkbox_layout) as LinearLayout
                    val checkboxText: TextView =
                        mainLayout.findViewById(R.id.form_checkbox_text) as TextView
                    val checkBox =
                        mainLayout.findViewById(R.id.form_checkbox) as AppCompatCheckBox

                    val calenderLAY: RelativeLayout =
                        mainLayout.findViewById(R.id.calender_LAY) as RelativeLayout
                    val editCalenderTL: TextInputLayout =
                        mainLayout.findViewById(R.id.form_editTextDate_LAY) as TextInputLayout
                    val editCalenderEDT: TextInputEditText =
                        mainLayout.findViewById(R.id.form_editTextDate_EDT) as TextInputEditText
                    val imgEditCal: ImageView =
                        mainLayout.findViewById(R.id.edit_calender_Icon) as ImageView
                    val rlWebviewLAY: LinearLayout =
                        mainLayout.findViewById(R.id.rl_webview_layout) as LinearLayout
                    val txtLabelHeading: TextView =
                        mainLayout.findViewById(R.id.txt_label_heading) as TextView
                    val singleTxtView: TextView =
                        mainLayout.findViewById(R.id.txt_label_singleLine_label) as TextView
                    val multTxtView: ScrollWebView =
                        mainLayout.findViewById(R.id.txt_label_multiLine_label) as ScrollWebView
                    val mAutoGrowTxtViewMulti: WebView =
                        mainLayout.findViewById(R.id.txt_label_multiLine_Auto_growlabel) as WebView
                    val imageLabelWebLayout: LinearLayout =
                        mainLayout.findViewById(R.id.image_label_layout) as LinearLayout
                    val imageTextView: AppCompatTextView =
                        mainLayout.findViewById(R.id.txt_image_label) as AppCompatTextView
                    val imageLabelImg: AppCompatImageView =
                        mainLayout.findViewById(R.id.img_single_label_img) as AppCompatImageView
                    // These attachment views go into fragment fields, not locals, so every pass
                    // overwrites them with the new row's views.
                    tvAttachmentName = mainLayout.findViewById(R.id.tv_attachment_name)
                    linAttachmentFields = mainLayout.findViewById(R.id.lin_attachment_fields)

                    /*For Signature Attachments*/
                    imgAttachedPreview = mainLayout.findViewById(R.id.img_attached_preview)
                    rlAttachmentPick = mainLayout.findViewById(R.id.rl_attachment_pick)

                    linAttachmentDetails = mainLayout.findViewById(R.id.lin_attachment_details)
                    ivFileType = mainLayout.findViewById(R.id.iv_file_type)
                    tvFileName = mainLayout.findViewById(R.id.tv_file_name)

                    // The save value joins data from both records: names, ID and audit flags come
                    // from the form field, while format, limits and length come from the Field
                    // record. The type is the subtype's internal name, such as DateOnly.
                    mCommonSaveValue.internalName = fieldType.internalName
                    mCommonSaveValue.fieldName = mobileFormField.FieldName
                    mCommonSaveValue.fieldID = mobileFormField.FieldID
                    mCommonSaveValue.fieldType = fieldSubTypDetails.internalName
                    mCommonSaveValue.fieldFormat = fieldType.fieldFormat
                    mCommonSaveValue.tab = mTabPosition
                    mCommonSaveValue.task = isTask
                    mCommonSaveValue.setAFormType("1")
                    mCommonSaveValue.formAuditing = mobileFormField.IsAuditRequired
                    mCommonSaveValue.fieldAuditing = fieldType.isAuditRequired
                    // Only the exact string "1" marks the field as required; null or any other
                    // value becomes "0".
                    mCommonSaveValue.require = if (mobileFormField.IsRequired == "1") "1" else "0"

                    mCommonSaveValue.minValue = fieldType.minValue
                    mCommonSaveValue.maxValue = fieldType.maxValue
                    mCommonSaveValue.length = fieldType.fieldLength

                    // Action-builder data is attached only when the field has at least one entry,
                    // so isActionBilder stays at its default for fields with a null or empty list.
                    if (mActionBilderSaveValue != null && mActionBilderSaveValue!!.size > 0) {
                        mCommonSaveValue.actionBilderSaveValue = mActionBilderSaveValue
                        mCommonSaveValue.isActionBilder = true
                        mCommonSaveValue.actionBilderFieldName = fieldType.internalName

                        mLogger.d(
                            "actionBilderSaveField",
                            "" + mActionBilderSaveValue!!.size
                        )
                    }
                    // The subgrid flag is stored before the branch below, so consumers of the
                    // shared list can tell subgrid fields apart.
                    mCommonSaveValue.isSubgrid = mobileFormField.IsSubgrid

                    // Added before any view is created, and every field is added, including
                    // subgrid fields. Helpers that get mCommonSaveValue later change this same
                    // object, so the entry in the list sees their updates.
                    TkAddFormTabController.aCommonArrayList.add(mCommonSaveValue)
                    /*check whether the field is linked with subgrid if it has linked with the subgrid
                    * call form subgrid method*/
                    if (mobileFormField.IsSubgrid!!.equals("1")) {

                        // Subgrid fields pass the inflated row and layout parameters to
                        // formFieldSubgrid; this method never adds that row to parentLayout
                        // itself.
                        formFieldSubgrid(
                            mobileFormField, fieldType, fieldSubTypDetails, parentLayout,
                            layoutParam, mainLayout
                        )
                    } else {
                        /**get form Load action builder */

                        var defaultValue = fieldType.fieldFormat

                        // The form-load default is only computed when fieldFormat is non-empty. A
                        // null or empty format leaves fieldType.defaultValue as it was loaded from
                        // the database.
                        if (!defaultValue.isNullOrEmpty()) {
                            if (mActionBilderFromLoad!!.size > 0) {
                                // Suppose the format is non-empty and the load list has entries.
                                // If the builder returns a value such as "5", that value becomes
                                // the field's defaultValue. If it returns an empty string, the
                                // loaded defaultValue stays.
                                if (mActionBuilder.setFormLoadActionBuilder(
                                        mActionBilderFromLoad,
                                        fieldType
                                    ).isNotEmpty()
                                ) {
                                    defaultValue =
                                        mActionBuilder.setFormLoadActionBuilder(
                                            mActionBilderFromLoad,
                                            fieldType
                                        )

                                    // Writing it onto fieldType matters because the toggle,
                                    // checkbox, radio and dropdown helpers below read
                                    // fieldType.defaultValue, not the local variable.
                                    fieldType.defaultValue = defaultValue
                                }
                            }
                        }
                        // The internal-name check runs before the subtype check, so the four
                        // system audit fields are always built the same way whatever subtype they
                        // have.
                        when (fieldType.internalName) {
                            "CreatedBy", "ModifiedBy" -> {
                                spinnerList.visibility = TextView.VISIBLE
                                editTextINT1.visibility = TextView.GONE
                                editTextINT.visibility = TextView.GONE
                                checkBox.visibility = TextView.GONE
                                txtLabelHeading.visibility = TextView.GONE
                                singleTxtView.visibility = TextView.GONE
                                radioGroupLAY.visibility = TextView.GONE
                                imageLabelWebLayout.visibility = TextView.GONE
                                // Forced read-only before either helper runs, so both see a field
                                // the user cannot edit, whatever the stored flag says.
                                mobileFormField.IsReadOnly = "1"

                                lookupCreation(
                                    mobileFormField,
                                    fieldType,
                                    fieldSubTypDetails,
                                    spinnerList,
                                    spinnerEDT,
                                    mActionBilderSaveValue
                                    , mCommonSaveValue
                                )
                                mobileFormField.IsReadOnly = "1"
                                // Runs after lookupCreation on the same spinner layout and text
                                // box, so the row ends up with the state both helpers leave on
                                // those views.
                                userSystemFieldCreation(
                                    mobileFormField,
                                    fieldType,
                                    fieldSubTypDetails,
                                    spinnerList,
                                    spinnerEDT
                                )
                            }
                            "CreatedOn", "ModifiedOn" -> {
                                // Creation and modification timestamps use the calendar part of
                                // the template and are forced read-only before the helper builds
                                // them.
                                spinnerList.visibility = TextView.GONE
                                editTextINT1.visibility = TextView.GONE
                                editTextINT.visibility = TextView.GONE
                                txtLabelHeading.visibility = TextView.GONE
                                checkBox.visibility = TextView.GONE
                                singleTxtView.visibility = TextView.GONE
                                radioGroupLAY.visibility = TextView.GONE
                                imageLabelWebLayout.visibility = TextView.GONE
                                calenderLAY.visibility = RelativeLayout.VISIBLE
                                editCalenderTL.visibility = TextView.VISIBLE
                                mobileFormField.IsReadOnly = "1"
                                calenderEditTextCreation(
                                    mobileFormField, fieldType, fieldSubTypDetails,
                                    editCalenderTL, editCalenderEDT, imgEditCal, mActionBilderSaveValue, mCommonSaveValue
                                )

                            }


                            else ->

                                when (fieldSubTypDetails.internalName) {

                                    "TimeOnly", "DateTime", "DateOnly" -> {
                                        // Date and time subtypes share one calendar helper, which
                                        // gets the subtype details and can tell them apart.
                                        spinnerList.visibility = TextView.GONE
                                        editTextINT1.visibility = TextView.GONE
                                        editTextINT.visibility = TextView.GONE
                                        txtLabelHeading.visibility = TextView.GONE
                                        checkBox.visibility = TextView.GONE
                                        singleTxtView.visibility = TextView.GONE
                                        radioGroupLAY.visibility = TextView.GONE
                                        imageLabelWebLayout.visibility = TextView.GONE
                                        calenderLAY.visibility = RelativeLayout.VISIBLE
                                        editCalenderTL.visibility = TextView.VISIBLE
                                        calenderEditTextCreation(
                                            mobileFormField, fieldType, fieldSubTypDetails,
                                            editCalenderTL, editCalenderEDT, imgEditCal,mActionBilderSaveValue, mCommonSaveValue

                                        )
                                    }

                                    "SingleFreeText",
                                    "BigInt",
                                    "BigMoney",
                                    "SmallMoney",
                                    "DefaultInt",
                                    "TinyInt",
                                    "SmallInt",
                                    "Mobile",
                                    "Percentage",
                                    "Phone",
                                    "Email",
                                    "Fax",
                                    "Decimal",
                                    "Website" -> {
                                        // Every single-line text, number, money and contact
                                        // subtype uses the plain text input; the subtype passed in
                                        // lets editTextCreation tell them apart.
                                        spinnerList.visibility = TextView.GONE
                                        radioGroupLAY.visibility = TextView.GONE
                                        txtLabelHeading.visibility = TextView.GONE
                                        singleTxtView.visibility = TextView.GONE
                                        editTextINT.visibility = TextView.VISIBLE
                                        imageLabelWebLayout.visibility = TextView.GONE
                                        editTextCreation(
                                            mobileFormField, fieldType, fieldSubTypDetails,
                                            editTEXT, editTextINT,
                                            "1",mActionBilderSaveValue, mCommonSaveValue

                                        )

                                    }

                                    "LookupFull",
                                    "LookupLite",
                                    "FixedList" -> {
                                        // Lookups and fixed lists use the spinner-style text box,
                                        // and lookupCreation gets the action-builder list and save
                                        // value so a choice can reach both.
                                        spinnerList.visibility = TextView.VISIBLE
                                        editTextINT1.visibility = TextView.GONE
                                        editTextINT.visibility = TextView.GONE
                                        checkBox.visibility = TextView.GONE
                                        txtLabelHeading.visibility = TextView.GONE
                                        singleTxtView.visibility = TextView.GONE
                                        radioGroupLAY.visibility = TextView.GONE
                                        imageLabelWebLayout.visibility = TextView.GONE

                                        lookupCreation(
                                            mobileFormField,
                                            fieldType,
                                            fieldSubTypDetails,
                                            spinnerList,
                                            spinnerEDT,
                                            mActionBilderSaveValue
                                            , mCommonSaveValue
                                        )
                                    }

                                    "SingleLineLable", "MultiLineLable" -> {
                                        spinnerList.visibility = TextView.GONE
                                        editTextINT1.visibility = TextView.GONE
                                        editTextINT.visibility = TextView.GONE
                                        checkBox.visibility = TextView.GONE
                                        radioGroupLAY.visibility = TextView.GONE
                                        imageLabelWebLayout.visibility = TextView.GONE

                                        // The heading is shown only when the flag is exactly "1";
                                        // its text falls back to an empty string when the field
                                        // name is null.
                                        if (mobileFormField.IsShowLabelText.equals("1"))
                                            txtLabelHeading.visibility = TextView.VISIBLE
                                        else
                                            txtLabelHeading.visibility = TextView.GONE
                                        txtLabelHeading.text = mobileFormField.FieldName ?: ""
                                        nonEditLabelCreation(
                                            mobileFormField,
                                            fieldType,
                                            fieldSubTypDetails,
                                            mAutoGrowTxtViewMulti,
                                            singleTxtView,
                                            multTxtView,
                                            rlWebviewLAY
                                        )
                                        // Runs after nonEditLabelCreation, on the same label views
                                        // and web container, and picks what to style by the
                                        // subtype name (single or multi line).
                                        TKHelper().borderColor(
                                            mobileFormField,
                                            singleTxtView,
                                            mAutoGrowTxtViewMulti,
                                            fieldSubTypDetails.internalName!!,
                                            multTxtView,
                                            rlWebviewLAY
                                        )
                                    }

                                    "MultiHTMLText", "MultiFreeText" -> {

                                        // Multi-line text and HTML text use the second, multi-line
                                        // input instead of the single-line one.
                                        editTextINT1.visibility = TextView.VISIBLE
                                        editTextINT.visibility = TextView.GONE
                                        txtLabelHeading.visibility = TextView.GONE
                                        singleTxtView.visibility = TextView.GONE
                                        radioGroupLAY.visibility = TextView.GONE
                                        imageLabelWebLayout.visibility = TextView.GONE

                                        multiLineTextCreation(
                                            mobileFormField, fieldType, fieldSubTypDetails,
                                            edttextMUL, editTextINT1, "1",mActionBilderSaveValue, mCommonSaveValue
                                        )
                                    }

                                    "Alphanumeric", "Numeric" -> {
                                        spinnerList.visibility = TextView.GONE
                                        radioGroupLAY.visibility = TextView.GONE
                                        txtLabelHeading.visibility = TextView.GONE
                                        singleTxtView.visibility = TextView.GONE
                                        editTextINT.visibility = TextView.VISIBLE
                                        imageLabelWebLayout.visibility = TextView.GONE
                                        // Alphanumeric and Numeric subtypes go to
                                        // autoIncrementCreation, which gets neither the
                                        // action-builder list nor the save value, unlike the other
                                        // text helpers.
                                        autoIncrementCreation(
                                            mobileFormField, fieldType, fieldSubTypDetails,
                                            editTEXT, editTextINT
                                        )
                                    }



                                    "Signature",
                                    "Image",
                                    "Video",
                                    "Document" -> {
                                        // Signature, image, video and document fields share one
                                        // helper; the subtype name passed in tells it which kind
                                        // of attachment it is handling.
                                        linAttachmentFields.visibility = TextView.VISIBLE
                                        txtLabelHeading.visibility = TextView.GONE
                                        singleTxtView.visibility = TextView.GONE
                                        imageLabelWebLayout.visibility = TextView.GONE


                                        attachmentUploadCreation(
                                            mobileFormField,
                                            fieldType,
                                            fieldSubTypDetails,
                                            imgAttachedPreview,
                                            rlAttachmentPick,
                                            tvAttachmentName,
                                            fieldSubTypDetails.internalName!!,
                                            "1"
                                            )
                                    }

                                    "ImageLabel" -> {

                                        // Only the image-label part is shown; imageLabelCreation
                                        // fills its text and image from the two records.
                                        imageLabelWebLayout.visibility = TextView.VISIBLE
                                        imageLabelCreation(
                                            fieldType,
                                            mobileFormField,
                                            imageTextView,
                                            imageLabelImg
                                        )

                                    }

                                    "ToggleSwitch", "Checkbox", "Radiobutton", "DropdownList" -> {
                                        editTextINT1.visibility = TextView.GONE
                                        editTextINT.visibility = TextView.GONE
                                        txtLabelHeading.visibility = TextView.GONE
                                        singleTxtView.visibility = TextView.GONE
                                        spinnerList.visibility = TextView.GONE
                                        imageLabelWebLayout.visibility = TextView.GONE

                                        // Each two-option subtype gets its own helper, and all
                                        // four take fieldType.defaultValue, which may have been
                                        // replaced by the form-load builder above.
                                        when (fieldSubTypDetails.internalName) {
                                            "ToggleSwitch" -> {
                                                twoOptionSwitch(
                                                    mobileFormField,
                                                    fieldType,
                                                    fieldSubTypDetails,
                                                    switchLAY,
                                                    switchCompat,
                                                    fieldType.defaultValue
                                                )
                                            }
                                            "Checkbox" -> {
                                                twoOptionCheckBox(
                                                    mobileFormField,
                                                    fieldType,
                                                    fieldSubTypDetails,
                                                    checkboxLAY,
                                                    checkboxText,
                                                    checkBox,
                                                    fieldType.defaultValue
                                                )
                                            }
                                            "Radiobutton" -> {
                                                twoOptionRadioButton(
                                                    mobileFormField,
                                                    fieldType,
                                                    fieldSubTypDetails,
                                                    radioGroupLAY,
                                                    radioGroupText,
                                                    radioGroup,
                                                    fieldType.defaultValue
                                                )
                                            }
                                            "DropdownList" -> {
                                                twoOptionDropDown(
                                                    mobileFormField, fieldType,
                                                    fieldSubTypDetails, spinnerList, spinnerEDT,
                                                    fieldType.defaultValue
                                                )
                                            }
                                        }

                                    }


                                    "KPIindicator" -> {
                                        linearFormGenericIndicator.visibility = TextView.VISIBLE
                                        imageLabelWebLayout.visibility = TextView.GONE
                                        // The tag carries the field's display and internal names
                                        // on the indicator's text box, so code that later reads
                                        // the box can tell which field it belongs to.
                                        val formTag = FormTag()

                                        formTag.fieldName = mobileFormField.FieldName
                                        formTag.internalName = fieldType.internalName
                                        editTextFormGenericIndicator.tag = formTag
                                        // The indicator always starts from an empty entered value
                                        // when the form is built for adding.
                                        val enteredKPIIndicatorValue = ""
                                        setGenericIndicator(
                                            editTextFormGenericIndicator,
                                            editTextFormGenericIndicatorTL,
                                            mobileFormField,
                                            enteredKPIIndicatorValue
                                        )
                                    }

                                }
                        }
                        // Added only for non-subgrid fields, and with the explicit parameters
                        // because the template was inflated without a parent. Rows appear in the
                        // same order as the field list.
                        parentLayout.addView(mainLayout, layoutParam)

                    }
                }
            } else {
                // Hides the whole section, heading included, when there are no fields to show.
                parentSectionLayout.visibility = RelativeLayout.GONE
            }
        } catch (e: Exception) {
            // Printing is the only handling: the caller is not told that the section may be
            // incomplete.
            e.printStackTrace()
        }

    }

    // Sets the label text and fills the image from the field's htmlTextDescription, which holds an
    // image URL here rather than HTML.
    private fun imageLabelCreation(aFiledType: Field, mAddDynamicdata: MobileFormField, imgtxtLabel: AppCompatTextView, appCompatimggrp: AppCompatImageView) {
        try {
            imgtxtLabel.setText(aFiledType.fieldName?:"")
            val defaultValue = aFiledType.htmlTextDescription?:""
            // A blank description still goes through Glide, with ic_no_image set as both
            // placeholder and error image.
            if (defaultValue.isEmpty() || defaultValue.isBlank()){
                Glide.with(mContext!!).load(defaultValue).fitCenter().placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image).into(appCompatimggrp)
            } else {
                // Descriptions that are not blank and do not start with http (any case) leave the
                // image view untouched.
                if (defaultValue.startsWith("http", true)) {
                    // Takes everything after the last slash, so a URL ending in "/files/photo.jpg"
                    // gives "photo.jpg".
                    val sFileName = defaultValue.substring(defaultValue.lastIndexOf('/')+1)
                    val checkFileHasImg = TKHelper().getFileType(sFileName)
                    // Non-image file types leave the image view as it was.
                    if(checkFileHasImg.equals("image",true)){
                        // Show the locally stored copy of the remote image, if there is one
                        val strFile =  TKHelper().getPathFromHttpUrl(mObjectModule.internalName?:"",sFileName ,mContext!!)
                        // An empty path means no local copy was found, so the no-image drawable is
                        // shown.
                        if (strFile == "" || strFile.isEmpty() || strFile.isBlank()) {
                            Glide.with(mContext!!).load(R.drawable.ic_no_image).fitCenter().into(appCompatimggrp)
                        } else {
                            val sFile = File(strFile)
                            Utility.setImageUpload(sFile, this, appCompatimggrp)
                            // The display type follows the layout's image position ID, and it is
                            // set after the image load has been started.
                            TKHelper().setImageDisplayType(appCompatimggrp,mAddDynamicdata.ImagePositionID)
                            // For this one position ID the label gets new wrap-content params with
                            // 15-pixel left and top margins, replacing any it had.
                            if(mAddDynamicdata.ImagePositionID.equals("30000000-0000-0000-0000-300000002001")){
                                val layoutParams1 = RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT
                                )
                                layoutParams1.setMargins(15,15,0,0)
                                imgtxtLabel.layoutParams = layoutParams1
                            }
                        }
                    }
                }
            }
        }  catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Shows a disabled field whose text and colored dot come from the key/value map that
    // TKHelper.GenericInidcator builds from KPIValue.
    private fun setGenericIndicator(genericIndicatorEdt: TextInputEditText, genericIndicatorTL: TextInputLayout, mAddDynamicdata: MobileFormField?, KPIValue: String?) {
        try {
            genericIndicatorEdt.isEnabled = false
            if(mAddDynamicdata!=null){
                genericIndicatorTL.hint = mAddDynamicdata.FieldName?:""
            }
            val mDicoObj = TKHelper().GenericInidcator(KPIValue)
            // The grey dot is set first, so it stays when the map is empty, has no Color or holds
            // a color that fails to parse.
            setDefaultColor(genericIndicatorEdt)
            if (mDicoObj.size > 0) {
                // A missing Name key gives empty text, while a Name key with a null value would
                // show the text "null".
                genericIndicatorEdt.setText(if (mDicoObj.containsKey("Name")) mDicoObj["Name"].toString() else "")
                if (mDicoObj.containsKey("Color") && mDicoObj["Color"]!=null&&!mDicoObj["Color"].isNullOrBlank()) {
                    val updatetwoWheelerInfoWrappedDrawable: Drawable? =
                        ContextCompat.getDrawable(mContext!!, R.drawable.ic_white_circle)
                    var wrapDrawableUpdate: Drawable =
                        DrawableCompat.wrap(updatetwoWheelerInfoWrappedDrawable!!)
                    DrawableCompat.setTint(
                        wrapDrawableUpdate,
                        Color.parseColor(mDicoObj["Color"])
                    )
                    DrawableCompat.setTintMode(wrapDrawableUpdate, PorterDuff.Mode.SRC_IN)
                    genericIndicatorEdt.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        wrapDrawableUpdate,
                        null
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Puts a grey-tinted white circle at the end of the field; SRC_IN keeps the circle's shape and
    // replaces its color with the tint.
    private fun setDefaultColor(genericIndicatorEdt: TextInputEditText) {
       try {

           val updatetwoWheelerInfoWrappedDrawable: Drawable? =
               ContextCompat.getDrawable(mContext!!, R.drawable.ic_white_circle)

           var wrapDrawableUpdate: Drawable =
               DrawableCompat.wrap(updatetwoWheelerInfoWrappedDrawable!!)
           DrawableCompat.setTint(wrapDrawableUpdate, Color.parseColor("#bfbfbf"))
           DrawableCompat.setTintMode(wrapDrawableUpdate, PorterDuff.Mode.SRC_IN)
           genericIndicatorEdt.setCompoundDrawablesWithIntrinsicBounds(
               null,
               null,
               wrapDrawableUpdate,
               null
           )
       }catch (e:Exception){
           e.printStackTrace()
       }
    }

    // Subtypes other than MultiLineLable and SingleLineLable leave every passed view's visibility
    // as it was.
    private fun nonEditLabelCreation(mAddDynamicdata: MobileFormField, aFiledType: Field, mMultiEditFiledSub: FieldSubType, WebviewAutoRow: WebView, singleLineLabel: TextView, webview_row: ScrollWebView, rlWebviewRow: LinearLayout){
        try {
            WebviewAutoRow.isHorizontalScrollBarEnabled=false
            webview_row.isHorizontalScrollBarEnabled=false
            if (mMultiEditFiledSub.internalName.equals("MultiLineLable")) {
                rlWebviewRow.visibility = View.VISIBLE
                singleLineLabel.visibility = View.GONE
               // Only the exact string "1" chooses the auto-growing WebView; any other value,
               // including null, uses the fixed-height one.
               if(mAddDynamicdata.IsAllowAutoGrow=="1"){
                   webview_row.visibility = View.GONE
                   WebviewAutoRow.visibility = View.VISIBLE
                   nonEditableAutoGrowMultiLinelabelCreation(mAddDynamicdata,
                       aFiledType,
                       mMultiEditFiledSub,
                       WebviewAutoRow
                   )
               } else {
                   webview_row.visibility = View.VISIBLE
                   WebviewAutoRow.visibility = View.GONE

                   nonEditableMultiLinelabelCreation(mAddDynamicdata,
                       aFiledType,
                       mMultiEditFiledSub,
                       webview_row
                   )
               }
            } else if (mMultiEditFiledSub.internalName.equals("SingleLineLable")) {
                rlWebviewRow.visibility = View.GONE
                singleLineLabel.visibility = View.VISIBLE
                webview_row.visibility = View.GONE
                WebviewAutoRow.visibility = View.GONE

                nonEditableSingleLinelabelCreation(mAddDynamicdata,
                    aFiledType,
                    mMultiEditFiledSub,
                    singleLineLabel
                )
            }
        }catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Renders a multi-line label in a WebView that grows with its content.
    private fun nonEditableAutoGrowMultiLinelabelCreation(
        mAddDynamicdata: MobileFormField,
        aFiledType: Field,
        mMultiEditFiledSub: FieldSubType,
        WebviewAutoRow: WebView
    )
    {
        try {
            // The tag records the field's names, subtype, comma flag and read-only flag; formType
            // is also filled from isReadOnly.
            val holder = FormTag()
            holder.fieldName = mAddDynamicdata.FieldName
            holder.internalName = aFiledType.internalName
            holder.mFieldType = mMultiEditFiledSub.internalName
            holder.commaSeparate = aFiledType.isCommaSeperated
            holder.mReadOnly = aFiledType.isReadOnly
            holder.formType = aFiledType.isReadOnly
            WebviewAutoRow.tag = holder
            // Wrap-content height is what lets this WebView grow to fit the page, unlike the fixed
            // variant.
            WebviewAutoRow.setLayoutParams(
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            )
            WebviewAutoRow.getSettings().setBuiltInZoomControls(false)
            WebviewAutoRow.getSettings().setLoadWithOverviewMode(false)
            WebviewAutoRow.getSettings().setUseWideViewPort(true)

            WebviewAutoRow.loadDataWithBaseURL(
                null,
                TKHelper().convertTextToHTML(
                    aFiledType.htmlTextDescription?:""
                ),
                null,
                "text/html; charset=UTF-8",
                null
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Renders a multi-line label in a WebView with a minimum height and a vertical scrollbar, so
    // long text scrolls inside the view.
    private fun nonEditableMultiLinelabelCreation(
        mAddDynamicdata: MobileFormField,
        aFiledType: Field,
        mMultiEditFiledSub: FieldSubType,
        webview_row: WebView
    ) {
        try {
            val holder = FormTag()
            holder.fieldName = mAddDynamicdata.FieldName
            holder.internalName = aFiledType.internalName
            holder.mFieldType = mMultiEditFiledSub.internalName
            holder.commaSeparate = aFiledType.isCommaSeperated
            holder.mReadOnly = aFiledType.isReadOnly
            holder.formType = aFiledType.isReadOnly
            webview_row.tag = holder
            // The minimum height is the value TKHelper.DpFromPx returns for 120.
            webview_row.setMinimumHeight(TKHelper.DpFromPx(mContext!!, 120))
            webview_row.getSettings().setBuiltInZoomControls(false)
            webview_row.setVerticalScrollBarEnabled(true)
            webview_row.getSettings().setLoadWithOverviewMode(false)
            webview_row.getSettings().setUseWideViewPort(true)

            // A null base URL and null encoding are passed; the charset is stated in the MIME type
            // instead.
            webview_row.loadDataWithBaseURL(
                null,
                aFiledType.htmlTextDescription?:"",
                null,
                "text/html; charset=UTF-8",
                null
            )


        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    // Shows the description as styled text in a plain TextView, with the same FormTag as the
    // WebView variants.
    private fun nonEditableSingleLinelabelCreation(
        mAddDynamicdata: MobileFormField,
        aFiledType: Field,
        mMultiEditFiledSub: FieldSubType,
        singleLineLabel: TextView
    ) {
        try {
            val holder = FormTag()
            holder.fieldName = mAddDynamicdata.FieldName
            holder.internalName = aFiledType.internalName
            holder.mFieldType = mMultiEditFiledSub.internalName
            holder.commaSeparate = aFiledType.isCommaSeperated
            holder.mReadOnly = aFiledType.isReadOnly

            holder.formType = aFiledType.isReadOnly
            singleLineLabel.tag = holder

            // API 24 and up use HtmlCompat in compact mode; older versions use the single-argument
            // Html.fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                singleLineLabel.setText(
                    HtmlCompat.fromHtml(
                        aFiledType.htmlTextDescription?:"",
                        HtmlCompat.FROM_HTML_MODE_COMPACT
                    )
                )
            } else {
                singleLineLabel.setText(
                    Html.fromHtml(
                        aFiledType.htmlTextDescription?:""
                    )
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }



    // Shows a disabled text field for an auto-increment value, so the user can see but not edit
    // it.
    private fun autoIncrementCreation(
        mAddDynamicdata: MobileFormField,
        aFiledType: Field,
        mMultiEditFiledSub: FieldSubType,
        editText: TextInputEditText,
        editTextInput: TextInputLayout
    ) {
        try {
            val holder = FormTag()
            holder.fieldName = mAddDynamicdata.FieldName
            holder.internalName = aFiledType.internalName
            holder.mFieldType = mMultiEditFiledSub.internalName
            holder.commaSeparate = aFiledType.isCommaSeperated
            holder.mReadOnly = aFiledType.isReadOnly
            holder.formType = aFiledType.isReadOnly
            editText.tag = holder
            editText.setEnabled(false)
            editTextInput.hint = mAddDynamicdata.FieldName
            // The field's defaultValue goes to setDefaultValue, and only after that is the input
            // layout made visible.
            setDefaultValue(editText, aFiledType.defaultValue)
            editTextInput.visibility = View.VISIBLE
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun attachmentUploadCreation(
        aMobileFormField: MobileFormField, aFiledType: Field,
        aFiledSubType: FieldSubType, imgAttachedPreview: ImageView,
        rlAttachmentPick: RelativeLayout?, tvAttachmentName: TextView,
        attachmentType: String?, aFormType: String?
    ) {
        // This one tag object is shared by the preview, the container and the click listener, so
        // any mValue stored in it later decides what a tap does.
        val aTag = FormTag()
        aTag.fieldName = aMobileFormField.FieldName
        aTag.fieldID = aMobileFormField.FieldID
        aTag.internalName = aFiledType.internalName
        aTag.mFieldType = aFiledSubType.internalName
        aTag.isIncludeVideos = aFiledType.isIncludeVideos
        aTag.mFieldFormat = aFiledType.fieldFormat
        aTag.mFieldAllowFileType = aFiledType.allowedFileTypes
        aTag.mDisplaySizeType = aFiledType.displayOption
        aTag.fieldLength = aFiledType.fieldLength
        aTag.decimalPlace = aFiledType.decimalPlace
        aTag.formType = aFormType

        tvAttachmentName.text = aFiledType.fieldName
        // isRequired is a string flag; any value other than "1" or "0", including null, leaves the
        // label styling as it was.
        if (aMobileFormField.IsRequired == "1") {
            markRequiredInRed(tvAttachmentName)
        } else if (aMobileFormField.IsRequired == "0") {
            markNotRequired(tvAttachmentName)
        }

        // Nothing real is loaded here; the placeholder drawable marks the attachment kind, and a
        // null or unlisted type loads nothing into the preview.
        when (attachmentType) {
            "Image" -> {
                // The "1" flag picks the combined image-and-video placeholder instead of the plain
                // image one.
                if (aTag.isIncludeVideos == "1") {
                    Glide.with(mContext!!).load(Uri.EMPTY).fitCenter()
                        .placeholder(R.drawable.ic_image_video_placeholder).into(imgAttachedPreview)
                } else {
                    Glide.with(mContext!!).load(Uri.EMPTY).fitCenter()
                        .placeholder(R.drawable.ic_image_placeholder).into(imgAttachedPreview)
                }
            }
            "Video" -> Glide.with(mContext!!).load(Uri.EMPTY).fitCenter()
                .placeholder(R.drawable.ic_image_placeholder).into(imgAttachedPreview)
            "Document" -> Glide.with(mContext!!).load(Uri.EMPTY).fitCenter()
                .placeholder(R.drawable.ic_file_placeholder).into(imgAttachedPreview)
            "Signature" -> Glide.with(mContext!!).load(Uri.EMPTY).fitCenter()
                .placeholder(R.drawable.ic_signature_placeholder).into(imgAttachedPreview)
        }
        imgAttachedPreview.tag = aTag
        // The !! throws if no pick container was passed in.
        rlAttachmentPick!!.tag = aTag

        rlAttachmentPick.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                rlAttachmentPick.tag = aTag
                // If the tag value is not blank meaning that already a file is selected for the field.
                if (!aTag.mValue.isNullOrEmpty() && aTag.mFieldType != "Signature") {
                    if (aTag.mFieldType == "Document") {
                        // For a value starting with "http" whose text after the last '/' is
                        // report.pdf, fileName becomes report.pdf, and the helper maps it with the
                        // module's internal name to a local path; any other value is used as a
                        // path directly.
                        val filePath = if (aTag.mValue!!.startsWith("http")) {
                            val fileName = aTag.mValue!!.substring(aTag.mValue!!.lastIndexOf('/') + 1)
                            TKHelper().getPathFromHttpUrl(mObjectModule.internalName!!, fileName, mContext!!)
                        } else {
                            aTag.mValue!!
                        }
                        TKHelper().openFile(filePath, mContext)
                    } else {
                        val images: ArrayList<ImagesVideos?>? = ArrayList()
                        images?.clear()
                        val infoObject = ImagesVideos()
                        infoObject.fileURL = aTag.mValue
                        infoObject.moduleName = mObjectModule.internalName
                        // File.name keeps only the text after the last path separator.
                        val fileName = File(aTag.mValue!!).name
                        infoObject.fileName = fileName
                        TKHelper().getPathFromHttpUrl(mObjectModule.internalName!!, fileName, mContext!!)
                        images?.add(infoObject)

                        // Only in case of video
                        if (File(aTag.mValue!!).extension.equals("mp4", ignoreCase = true)) {
                            TKHelper().openFile(aTag.mValue!!, mContext)
                        } else if (aTag.mFieldType != "Signature") {
                            // The viewer gets a one-item list, starts at position 0 and is told
                            // the entries are URLs; it is shown under the name "TKImageViewer".
                            val bundle = Bundle().apply {
                                putSerializable("img_paths", images)
                                putInt("img_pos", 0)
                                putString("img_type", "img_url")
                            }
                            mFragmentManager.updateContent(SingleImageView(), "TKImageViewer", bundle)
                        }
                    }
                } else {
                    // With no stored value, a Signature field opens the signature dialog and every
                    // other type opens the picker with the same shared tag.
                    if (aTag.mFieldType == "Signature") {
                        showSignatureAlert(aFiledType, aTag)
                    } else {
                        selectAttachment(aTag, aFiledType)
                    }
                }
            }
        })
    }

    // To create user / system field i.e. CreatedBy, ModifiedBy
    private fun userSystemFieldCreation(aMobileFormField: MobileFormField, aFiledType: Field,
                                        aFiledSubType: FieldSubType, aSpinnerLAY: TextInputLayout,
                                        aSpinnerEDT: TextInputEditText) {
        // These four settings together make the input display-only: it is disabled, cannot take
        // focus, shows no keyboard and has no cursor.
        aSpinnerEDT.isEnabled = false
        aSpinnerEDT.isFocusable = false
        aSpinnerEDT.setShowSoftInputOnFocus(false)
        aSpinnerEDT.isCursorVisible = false
        aSpinnerLAY.hint = aMobileFormField.FieldName
        // Names are matched ignoring case; any other field, or a subtype other than LookupLite,
        // gets only the locked input and hint, with no tag or text.
        if (aFiledType.internalName.equals("CreatedBy", ignoreCase = true) ||
            aFiledType.internalName.equals("ModifiedBy", ignoreCase = true)) {
            if (aFiledSubType.internalName == "LookupLite") {
                val tag = FormTag()

                tag.fieldName = aMobileFormField.FieldName
                tag.internalName = aFiledType.internalName
                tag.mFieldType = aFiledSubType.internalName
                tag.commaSeparate = aFiledType.isCommaSeperated
                tag.mFieldFormat = aFiledType.fieldFormat

                // The field metadata goes on the edit text, but the user object goes on the
                // layout, so code reading this field must check both views.
                aSpinnerEDT.tag = tag
                aSpinnerEDT.setText(TKHelper().currentUserFullName)
                aSpinnerLAY.tag = TKHelper().currentUser
            }
        }
    }

    // Sets up a lookup field: its tag, required/enabled state, the lookup dialog
    // opened on click and the value it starts with.
    private fun lookupCreation(
            aMobileFormField: MobileFormField,
            aFiledType: Field,
            aFiledSubType: FieldSubType,
            aSpinnerLAY: TextInputLayout,
            aSpinnerEDT: TextInputEditText,
            actionBilderSaveValue: java.util.ArrayList<ActionBuilderSaveValue>,
            aSaveValue: CommonSaveValue
    ) {
        // Runs the action builder over the current form before this field is wired, so the builder
        // is invoked once per lookup created.
        mActionBuilder.getActionBuilderFunction(mContext, myDynamicLAY, mFragmentList, "1", mFormID)

        // Turning off focus, the soft keyboard and the cursor means the value can only change
        // through the dialogs opened by the click listener.
        aSpinnerEDT.isFocusable = false
        aSpinnerEDT.setShowSoftInputOnFocus(false)
        aSpinnerEDT.isCursorVisible = false
        aSpinnerLAY.hint = aMobileFormField.FieldName

        // The click branches below set multiSelect on this same FormTag and reattach it, so the
        // tag always matches the last dialog opened.
        val tag = FormTag()
        tag.fieldID = aMobileFormField.FieldID
        tag.fieldName = aMobileFormField.FieldName
        tag.internalName = aFiledType.internalName
        tag.mFieldType = aFiledSubType.internalName
        tag.commaSeparate = aFiledType.isCommaSeperated
        tag.mFieldFormat = aFiledType.fieldFormat
        tag.fieldLength = aFiledType.fieldLength
        tag.decimalPlace = aFiledType.decimalPlace

        aSpinnerEDT.tag = tag

        // Only "1" and "0" change the required marking; any other value leaves the layout as it
        // is.
        when {
            aMobileFormField.IsRequired == "1" -> markRequiredInRed(aSpinnerLAY)
            aMobileFormField.IsRequired == "0" -> markNotRequired(aSpinnerLAY)
        }

        // A current user type equal to this fixed ID, compared ignoring case, is governed by
        // isReadOnly alone. For other users, isEditable must be "1" before isReadOnly is
        // consulted. Example: isEditable "0" with isReadOnly "0" enables the field for the
        // matching type but disables it for everyone else.
        if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", true)) {
            when {
                aMobileFormField.IsReadOnly == "1" -> aSpinnerEDT.setEnabled(false)
                aMobileFormField.IsReadOnly == "0" -> aSpinnerEDT.setEnabled(true)
            }
        } else {
            when (aMobileFormField.IsEditable) {
                "1" -> when {
                    aMobileFormField.IsReadOnly == "1" -> aSpinnerEDT.setEnabled(false)
                    aMobileFormField.IsReadOnly == "0" -> aSpinnerEDT.setEnabled(true)
                }

                else -> aSpinnerEDT.setEnabled(false)
            }
        }

        // The order of the branches matters: the task ModuleID and RecordID fields are tested
        // before the general LookupLite, LookupFull and fixed-list cases, so a task field never
        // reaches the generic lookup query.
        aSpinnerEDT.setOnClickListener {
            if (aFiledType.internalName.equals("ModuleID", true) && isTask) {
                if (aFiledSubType.internalName == "LookupLite") {
                    // Loads the module choices for a task through mObjectModule's moduleID, which
                    // must be non-null when the field is clicked.
                    val moduleData = mDBHelper.getTaskListModule("Module", mObjectModule.moduleID!!)
                    customSingleDialog(aSpinnerEDT, aSpinnerLAY, moduleData, aMobileFormField, aFiledType, actionBilderSaveValue, aSaveValue)
                }
            } else if ((aFiledType.internalName.equals("RecordID", true) && isTask)) {
                if (aFiledSubType.internalName == "LookupLite") {

                    // The record list depends on the module chosen earlier. The scan keeps the
                    // trimmed display value of the last ModuleID entry; with none present, an
                    // empty module ID is queried. A null aDisplayValue on that entry throws.
                    var moduleID = ""

                    if (!aTaskCommonVal.isNullOrEmpty() && aTaskCommonVal.size > 0) {
                        for (elemValue in aTaskCommonVal) {
                            if (elemValue.internalName.equals(
                                            "ModuleID",
                                            true
                                    )
                            ) moduleID = elemValue.aDisplayValue!!.trim()
                        }
                    }
                    val result = mDBHelper.getTaskRecord(moduleID)
                    customSingleDialog(
                            aSpinnerEDT,
                            aSpinnerLAY,
                            result,
                            aMobileFormField,
                            aFiledType,
                            actionBilderSaveValue,
                            aSaveValue
                    )
                }
            } else if (aFiledSubType.internalName.equals("LookupLite")) {

                // Lookup definitions for this field. When none exist, no dialog opens and only the
                // tag is reattached.
                val result = mDBHelper.getFiledLookupIDList("FieldLookup", aMobileFormField.FieldID!!)
                if (result.isNotEmpty() && result.size > 0) {

                    // The internal name of the first lookup's module picks the path: "User"
                    // (ignoring case), any other non-empty name, or empty.
                    val mModuleInternalName = mDBHelper.getModuleInternalName(
                            "Module",
                            result[0].moduleID.toString()
                    )

                    if (mModuleInternalName.isNotEmpty()) {
                        if (mModuleInternalName.equals("User", true)) {
                            val valuesList: MutableList<ListValue?> = ArrayList()

                            // For user lookups with a security role, the role and user IDs go
                            // through INConditionConverts before getAssignedListSecurity is
                            // queried; a null userID becomes an empty string first.
                            if ((result[0].securityRoleID != null) && (result[0].securityRoleID != "")) {
                                valuesList.addAll(
                                        mDBHelper.getAssignedListSecurity(
                                                TKHelper().INConditionConverts(
                                                        result[0].securityRoleID
                                                                ?: ""
                                                ),
                                                TKHelper()
                                                        .INConditionConverts(result[0].userID ?: "")
                                        )
                                )
                            } else {
                                mDBHelper.getAssignedList()
                            }
                            // The filter function reads the current form values, and
                            // getFilterLookupList then narrows the lookup rows by those filters
                            // for the module.
                            mFilterFunction.getFilterFunction(myDynamicLAY, mFragmentList, "1")

                            val mDetailLookupList = mFilterFunction.getFilterLookupList(result, mModuleInternalName)

                            // Only "0" opens the single-choice dialog. Any other isMultiselect
                            // value, null included, opens the multi-choice dialog, and the tag
                            // records which one was used.
                            if (result[0].isMultiselect == "0") {
                                tag.multiSelect = "0"
                                customSingleDialog(
                                        aSpinnerEDT,
                                        aSpinnerLAY,
                                        mDetailLookupList,
                                        aMobileFormField,
                                        aFiledType,
                                        actionBilderSaveValue,
                                        aSaveValue
                                )
                            } else {
                                tag.multiSelect = "1"
                                customMultiDialog(
                                        aSpinnerEDT,
                                        aSpinnerLAY,
                                        mDetailLookupList,
                                        aMobileFormField.FieldName,
                                        actionBilderSaveValue,
                                        aSaveValue, aFiledType
                                )
                            }
                        } else {
                            // On this path only, setOffset(0) runs before the filtered list is
                            // built.
                            setOffset(0)
                            mFilterFunction.getFilterFunction(myDynamicLAY, mFragmentList, "1")

                            val mDetailLookupList = mFilterFunction.getFilterLookupList(result, mModuleInternalName)

                            if (result[0].isMultiselect == "0") {
                                tag.multiSelect = "0"
                                customSingleDialog(
                                        aSpinnerEDT,
                                        aSpinnerLAY,
                                        mDetailLookupList,
                                        aMobileFormField,
                                        aFiledType,
                                        actionBilderSaveValue,
                                        aSaveValue
                                )
                            } else {
                                tag.multiSelect = "1"
                                customMultiDialog(
                                        aSpinnerEDT,
                                        aSpinnerLAY,
                                        mDetailLookupList,
                                        aMobileFormField.FieldName,
                                        actionBilderSaveValue,
                                        aSaveValue, aFiledType
                                )
                            }
                        }
                    } else {
                        // With an empty module name, the same filter and dialog choice still run,
                        // with the empty name passed to getFilterLookupList.
                        mFilterFunction.getFilterFunction(myDynamicLAY, mFragmentList, "1")

                        val mDetailLookupList = mFilterFunction.getFilterLookupList(result, mModuleInternalName)

                        if (result[0].isMultiselect == "0") {
                            tag.multiSelect = "0"
                            customSingleDialog(
                                    aSpinnerEDT,
                                    aSpinnerLAY,
                                    mDetailLookupList,
                                    aMobileFormField,
                                    aFiledType,
                                    actionBilderSaveValue,
                                    aSaveValue
                            )
                        } else {
                            tag.multiSelect = "1"
                            customMultiDialog(
                                    aSpinnerEDT,
                                    aSpinnerLAY,
                                    mDetailLookupList,
                                    aMobileFormField.FieldName,
                                    actionBilderSaveValue,
                                    aSaveValue, aFiledType
                            )
                        }
                    }
                }
                aSpinnerEDT.tag = tag
            } else if (aFiledSubType.internalName.equals("LookupFull")) {

                // A full lookup is opened as TKDynamicLookupTabController through mFragmentManager
                // rather than a dialog. Its bundle carries the module of the first lookup row, the
                // field, every lookup row, the current filter values and the multi-select flag, so
                // the field must have at least one lookup row.
                val result = mDBHelper.getFiledLookupIDList("FieldLookup", aMobileFormField.FieldID!!)
                val mFilter = TKLookupFullFilterFunction(mContext!!)
                mFilter.getFilterFunction(myDynamicLAY, mFragmentList, "1")
                val aCommonForm = mFilter.getFilterFieldValue()
                val passModule = mDBHelper.getModule("Module", result[0].moduleID!!)

                val dataBundle = Bundle()
                dataBundle.putSerializable("pass_Module", passModule)
                dataBundle.putSerializable("Field", aFiledType)
                dataBundle.putSerializable("mLookupList", result)
                dataBundle.putSerializable("CommonForm", aCommonForm)
                dataBundle.putSerializable("multi_select", result[0].isMultiselect)
                tag.multiSelect = result[0].isMultiselect

                // Type 1 tells the lookup screen that a previous selection is passed along, and
                // Type 0 that none is. A selection belonging to another field has its ID and value
                // lists emptied before it is sent, which also clears them on the shared
                // selected_value object.
                if (selected_value != null) {
                    dataBundle.putInt("Type", 1)
                    if ((selected_value?.fieldID) == (aMobileFormField.FieldID)) {
                        dataBundle.putSerializable("Look_up_pass_value", selected_value)
                    } else {
                        selected_value?.selectedId = ArrayList()
                        selected_value?.selectedValue = ArrayList()
                        dataBundle.putSerializable("Look_up_pass_value", selected_value)
                    }
                } else {
                    dataBundle.putInt("Type", 0)
                }

                mFragmentManager.updateContent(
                        TKDynamicLookupTabController(),
                        "TKDynamicLookupTabController",
                        dataBundle
                )
                aSpinnerEDT.tag = tag
            } else {
                // Fixed lists: the field's list ID drives both the List row, which holds the
                // multi-select flag, and its ListValue entries, which are the dialog choices.
                val result = mDBHelper.getFieldListID("FieldList", aMobileFormField.FieldID!!)
                val databaseHelper = mDBHelper.getListData("List", result)
                val mListValue = mDBHelper.getListValue("ListValue", result)

                if (!databaseHelper.isNullOrEmpty()) {

                    // The enter action builder runs before the dialog opens, and the change action
                    // builder after the dialog call, in both the multi-select and single-select
                    // cases.
                    fixedListEnterActionBuilder(aSpinnerEDT, aSpinnerLAY, aFiledType, aSaveValue, actionBilderSaveValue)

                    if (databaseHelper[0].isMultiselect == "0") {
                        tag.multiSelect = "0"
                        customSingleDialog(
                                aSpinnerEDT,
                                aSpinnerLAY,
                                mListValue,
                                aMobileFormField,
                                aFiledType,
                                actionBilderSaveValue,
                                aSaveValue
                        )
                    } else {
                        tag.multiSelect = "1"
                        customMultiDialog(
                                aSpinnerEDT,
                                aSpinnerLAY,
                                mListValue,
                                aMobileFormField.FieldName,
                                actionBilderSaveValue,
                                aSaveValue, aFiledType
                        )
                    }
                } else {

                    // With no List row, the field falls back to a single-choice dialog over
                    // whatever ListValue entries exist.
                    fixedListEnterActionBuilder(aSpinnerEDT, aSpinnerLAY, aFiledType, aSaveValue, actionBilderSaveValue)
                    tag.multiSelect = "0"
                    customSingleDialog(
                            aSpinnerEDT,
                            aSpinnerLAY,
                            mListValue,
                            aMobileFormField,
                            aFiledType,
                            actionBilderSaveValue,
                            aSaveValue
                    )
                }
                fixedListChangeActionBuilder(aSpinnerEDT, aSpinnerLAY, aFiledType, aSaveValue, actionBilderSaveValue)

                aSpinnerEDT.tag = tag
            }
        }

        // In mode "2", the lookup is prefilled from mBusinessID. The module behind the field's
        // lookup names the table whose display name for that ID is shown. The layout tag takes
        // mBusinessID even when it is empty and no text is set.
        if (mType == "2") {
            val summaryID = mDBHelper.getFiledLookupID("FieldLookup", aMobileFormField.FieldID!!)
            val mLookUpInternalName = mDBHelper.getModuleInternalName("Module", summaryID)
            if (mBusinessID != "") {
                val mValue = mDBHelper.getBusineesIDName(mLookUpInternalName, mBusinessID!!)
                aSpinnerEDT.setText(mValue)
            }
            aSpinnerLAY.tag = mBusinessID
        }

        // The change listener is attached for every lookup, together with the field's
        // comma-separated flag.
        editTextChangeListener(
                aSpinnerEDT,
                aSpinnerLAY,
                aFiledType.isCommaSeperated
        )

        // Context prefill: only the first matching branch runs. These branches put a new FormTag
        // carrying only name, internal name, type, comma flag and format in place of the first
        // tag. A later click reattaches the first tag, which still holds fieldID, length and
        // decimal places.
        if (aFiledType.internalName.equals("CreatedBy", true) || aFiledType.internalName.equals(
                        "ModifiedBy",
                        true
                )
        ) {
            if (aFiledSubType.internalName == "LookupLite") {
                val tag = FormTag()
                tag.fieldName = aMobileFormField.FieldName
                tag.internalName = aFiledType.internalName
                tag.mFieldType = aFiledSubType.internalName
                tag.commaSeparate = aFiledType.isCommaSeperated
                tag.mFieldFormat = aFiledType.fieldFormat

                aSpinnerEDT.tag = tag
                // As elsewhere, the edit text shows the readable name while the layout tag holds
                // the ID that is saved, here the current user.
                aSpinnerEDT.setText(TKHelper().getCurrentUserFullName())
                aSpinnerLAY.tag = TKHelper().getCurrentUser()
            }
        } else if (aFiledType.internalName.equals("ModuleID", true) && aIsLibrary == "1") {
            if (aFiledSubType.internalName == "LookupLite") {

                val tag = FormTag()
                tag.fieldName = aMobileFormField.FieldName
                tag.internalName = aFiledType.internalName
                tag.mFieldType = aFiledSubType.internalName
                tag.commaSeparate = aFiledType.isCommaSeperated
                tag.mFieldFormat = aFiledType.fieldFormat

                // In library context, the ModuleID and RecordID fields are filled from mFromModule
                // and mBusinessID and hidden with GONE, so the user never sees or edits them.
                aSpinnerEDT.tag = tag
                aSpinnerEDT.setText(mFromModule?.moduleID)
                aSpinnerLAY.tag = mFromModule?.moduleID
                aSpinnerLAY.visibility = View.GONE
            }
        } else if (aFiledType.internalName.equals("RecordID", true) && aIsLibrary == "1") {
            if (aFiledSubType.internalName == "LookupLite") {

                val tag = FormTag()
                tag.fieldName = aMobileFormField.FieldName
                tag.internalName = aFiledType.internalName
                tag.mFieldType = aFiledSubType.internalName
                tag.commaSeparate = aFiledType.isCommaSeperated
                tag.mFieldFormat = aFiledType.fieldFormat

                aSpinnerEDT.tag = tag
                aSpinnerEDT.setText(mBusinessID)
                aSpinnerLAY.tag = mBusinessID
                aSpinnerLAY.visibility = View.GONE
            }
        } else if (aFiledType.internalName.equals("ModuleID", true) && aTaskContext == "Task") {
            if (aFiledSubType.internalName == "LookupLite") {

                val tag = FormTag()
                tag.fieldName = aMobileFormField.FieldName
                tag.internalName = aFiledType.internalName
                tag.mFieldType = aFiledSubType.internalName
                tag.commaSeparate = aFiledType.isCommaSeperated
                tag.mFieldFormat = aFiledType.fieldFormat

                // In task context the field stays visible but its layout is disabled. The text
                // shows the module's internal name and the tag holds its moduleID.
                aSpinnerEDT.tag = tag
                aSpinnerEDT.setText(mTaskModule!!.internalName)
                aSpinnerLAY.tag = mTaskModule!!.moduleID
                aSpinnerLAY.visibility = View.VISIBLE
                aSpinnerLAY.isEnabled = false
            }
        } else if (aFiledType.internalName.equals("RecordID", true) && aTaskContext == "Task") {
            if (aFiledSubType.internalName == "LookupLite") {

                val tag = FormTag()
                tag.fieldName = aMobileFormField.FieldName
                tag.internalName = aFiledType.internalName
                tag.mFieldType = aFiledSubType.internalName
                tag.commaSeparate = aFiledType.isCommaSeperated
                tag.mFieldFormat = aFiledType.fieldFormat

                aSpinnerEDT.tag = tag

                // The record's display text is the textField of the first ListValue returned. If
                // nothing is returned, the text stays blank, yet aPassID is still stored as the
                // value.
                val lookUpHashValue = mDBHelper.getTaskRecordValue(mTaskModule!!.internalName, aPassID)
                if (lookUpHashValue.size > 0) {
                    aSpinnerEDT.setText((lookUpHashValue.get(0) as ListValue).textField)
                }

                aSpinnerLAY.tag = aPassID
                aSpinnerLAY.visibility = View.VISIBLE
                aSpinnerLAY.isEnabled = false
            }
        } else if (mEntityContext == "EntityContext") {
            if (aFiledSubType.internalName == "LookupLite") {

                val tag = FormTag()
                tag.fieldName = aMobileFormField.FieldName
                tag.internalName = aFiledType.internalName
                tag.mFieldType = aFiledSubType.internalName
                tag.commaSeparate = aFiledType.isCommaSeperated
                tag.mFieldFormat = aFiledType.fieldFormat

                aSpinnerEDT.tag = tag

                when (aFiledType.internalName) {
                    "ModuleID" -> {
                        aSpinnerEDT.tag = tag
                        aSpinnerEDT.setText(mEntityModule!!.internalName)
                        aSpinnerLAY.tag = mEntityModule!!.moduleID
                        aSpinnerLAY.visibility = View.VISIBLE
                        aSpinnerLAY.isEnabled = false
                    }

                    "RecordID" -> {
                        val lookUpHashValue = mDBHelper.getTaskRecordValue(mEntityModule!!.internalName, aPassID)
                        if (lookUpHashValue.size > 0) {
                            aSpinnerEDT.setText((lookUpHashValue.get(0) as ListValue).textField)
                        }

                        aSpinnerLAY.tag = aPassID
                        aSpinnerLAY.visibility = View.VISIBLE
                        aSpinnerLAY.isEnabled = false
                    }
                }
            }
        } else if ((aFiledType.internalName.equals("StartDate", true) && isTask)) {

            // The minute comes from the device Calendar, while the date and hour come from parsing
            // getCurrentDate; that string must match the pattern or parse throws ParseException.
            // Seconds are kept from the parsed date.
            val mCalendarInstance = Calendar.getInstance()
            val mDate = Date()
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val newDate = formatter.parse("" + TKHelper().getCurrentDate())
            val min = mCalendarInstance.get(Calendar.MINUTE)

            // Round the start time to the nearest half hour
            if (min in 0..15) {
                newDate.minutes = 0
            } else if (min in 16..45) {
                newDate.minutes = 30
            } else if (min in 46..59) {
                newDate.hours = mCalendarInstance.get(Calendar.HOUR_OF_DAY) + 1
                newDate.minutes = 0
            }

            // The display text uses the field's own format when it has one. The layout tag and the
            // shared entry always use the millisecond pattern, so DueDate can parse them back.
            if (!aFiledType.fieldFormat.isNullOrEmpty()) {
                aSpinnerEDT.setText(
                        SimpleDateFormat(aFiledType.fieldFormat).format(newDate.time)
                )
            } else {
                aSpinnerEDT.setText(
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(newDate.time)
                )
            }

            aSpinnerLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(newDate.time)

            val mCommonsavevalue = CommonSaveValue()
            mCommonsavevalue.fieldName = aMobileFormField.FieldName
            mCommonsavevalue.internalName = aFiledType.internalName
            mCommonsavevalue.fieldType = aFiledSubType.internalName
            mCommonsavevalue.value = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(newDate.time).toString()
            // Saving the start value here lets a DueDate field built later derive its default from
            // it.
            aTaskCommonVal.add(mCommonsavevalue)
        } else if (aFiledType.internalName.equals("DueDate", true) && isTask) {

            var startTime = ""
            val mDate = Date()

            // Reads the last StartDate entry saved by the branch above. If none exists, the empty
            // string fails to parse and SimpleDateFormat throws ParseException.
            if (!aTaskCommonVal.isNullOrEmpty() && aTaskCommonVal.size > 0) {
                for (elemValue in aTaskCommonVal) {
                    if (elemValue.internalName.equals(
                                    "StartDate",
                                    true
                            )
                    ) startTime = elemValue.value.toString()
                }
            }

            // Due date defaults to half an hour after the start date
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
            val newDate = formatter.parse("" + startTime)
            // Date setters are lenient, so 30 minutes past 10:30 gives 11:00, and 23:45 rolls over
            // to 00:15 of the next day.
            newDate.minutes += 30

            if (!aFiledType.fieldFormat.isNullOrEmpty()) {
                aSpinnerEDT.setText(
                        SimpleDateFormat(aFiledType.fieldFormat).format(newDate.time)
                )
            } else {
                aSpinnerEDT.setText(
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(newDate.time)
                )
            }

            aSpinnerLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(newDate.time)

            val mCommonsavevalue = CommonSaveValue()
            mCommonsavevalue.fieldName = aMobileFormField.FieldName
            mCommonsavevalue.internalName = aFiledType.internalName
            mCommonsavevalue.fieldType = aFiledSubType.internalName
            mCommonsavevalue.value = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(newDate.time).toString()
            // The due value is also appended to aTaskCommonVal, in the same millisecond pattern as
            // the start value.
            aTaskCommonVal.add(mCommonsavevalue)
        } else {
            // Every field not matched by a context branch takes its configured default, with the
            // first FormTag passed along.
            setSpinnerDefaultValue(
                    aSpinnerEDT, aFiledType.defaultValue, aSpinnerLAY, aFiledSubType.internalName, aFiledType, aMobileFormField, tag
            )
        }
        // The field length limit applies to every lookup, whichever prefill branch ran.
        TKHelper().setFiledLength(aSpinnerEDT, aFiledType.fieldLength)
    }

    //</editor-fold>

    //<editor-fold desc="Fixed List Change Action Builder">

    private fun fixedListChangeActionBuilder(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAY: TextInputLayout,
        aFiledType: Field,
        aSaveValue: CommonSaveValue,
        aActionBuilderSaveValue: ArrayList<ActionBuilderSaveValue>?
    ) {
        try {
            // Only fields flagged as having action-builder rules go further. A null entry list
            // makes the filter yield null, and "== true" treats that the same as an empty result.
            if (aSaveValue.isActionBilder) {
                val mGetConcat = aActionBuilderSaveValue?.filter { aObject ->
                    aObject.triggerActionInternalName.equals(
                        "ConcatAction",
                        true
                    ) &&
                            aObject.triggerOnTypeInternalName.equals(
                                "FieldOnChange",
                                true
                            )

                }
                // Only entries that are ConcatAction triggered by FieldOnChange count here,
                // matched case-insensitively.
                if (mGetConcat?.isNotEmpty() == true) {
                    mActionBuilder.getActionBuilderFunction(
                        mContext,
                        myDynamicLAY,
                        mFragmentList,
                        "1",
                        mFormID
                    )

                    // Runs after the reload, so the listener attached to this spinner sees the
                    // freshly built actions.
                    editTextConcatActionChangeListener(
                        aSpinnerEDT,
                        aSpinnerLAY,
                        aFiledType
                    )
                }
            }

        } catch (aE: Exception) {
            aE.printStackTrace()
        }
    }
    //</editor-fold>

    //<editor-fold desc="Fixed List Enter Action Builder">

    private fun fixedListEnterActionBuilder(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAY: TextInputLayout,
        aFiledType: Field,
        aSaveValue: CommonSaveValue,
        aActionBuilderSaveValue: ArrayList<ActionBuilderSaveValue>?
    ) {
        try {
            if (aSaveValue.isActionBilder) {
                // && binds tighter than ||, so an entry matches when it is ConcatAction with
                // either a FieldOnFocus or a FieldOnLeave trigger.
                val mGetConcat = aActionBuilderSaveValue?.filter { aObject ->
                    aObject.triggerActionInternalName.equals(
                        "ConcatAction",
                        true
                    ) &&
                            aObject.triggerOnTypeInternalName.equals(
                                "FieldOnFocus",
                                true
                            )
                            ||
                            aObject.triggerActionInternalName.equals(
                                "ConcatAction",
                                true
                            ) &&
                            aObject.triggerOnTypeInternalName.equals(
                                "FieldOnLeave",
                                true
                            )
                }
                if (mGetConcat?.isNotEmpty() == true) {
                    mActionBuilder.getActionBuilderFunction(
                        mContext,
                        myDynamicLAY,
                        mFragmentList,
                        "1",
                        mFormID
                    )

                    // The lookup always asks for FieldOnFocus, even when only a FieldOnLeave entry
                    // matched. A null field id is sent as an empty string.
                    val mGetFieldOnEnter = mActionBuilder.checkConcatActionBuilder(
                        aFiledType.fieldID ?: "", "FieldOnFocus"
                    )
                    if (mGetFieldOnEnter.isNotEmpty()) {
                        // The first two entries of the result are logged as the field id and the
                        // value.
                        mLogger.e(
                            "FieldId",
                            mGetFieldOnEnter[0]
                        )
                        mLogger.e(
                            "Value",
                            mGetFieldOnEnter[1]
                        )
                    }
                }
            }

        } catch (aE: Exception) {
            aE.printStackTrace()
        }
    }
    //</editor-fold>

    //<editor-fold desc="Date System Field Creation Method">

    private fun dateSystemFieldCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aCalenderEditLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aCalenderIcon: ImageView
    ) {
        // Disabling the field and the icon, and removing focus, keyboard and cursor, keeps the
        // system date from being edited by hand.
        aSpinnerEDT.isEnabled = false
        aCalenderIcon.isEnabled = false
        aCalenderEditLAY.hint = aMobileFormField.FieldName
        aSpinnerEDT.isFocusable = false
        aSpinnerEDT.showSoftInputOnFocus = false
        aSpinnerEDT.isCursorVisible = false

        val mForm = FormTag().apply {
            fieldID = aMobileFormField.FieldID
            fieldName = aMobileFormField.FieldName
            internalName = aFiledType.internalName
            mFieldType = aFiledSubType.internalName
            commaSeparate = aFiledType.isCommaSeperated
            mFieldFormat = aFiledType.fieldFormat
            fieldLength = aFiledType.fieldLength
            decimalPlace = aFiledType.decimalPlace
        }

        // The FormTag on the view lets later code read the field's id, type, format, length and
        // decimals back from the edit text itself.
        aSpinnerEDT.tag = mForm

        // Only CreatedOn and ModifiedOn, in any letter case, get a value. Other system date fields
        // keep just their hint and tag.
        if (aFiledType.internalName.equals("CreatedOn", true) ||
            aFiledType.internalName.equals(
                "ModifiedOn",
                true
            )
        ) {
            // Parsing at seconds precision means the later ".SSS" formatting always ends in
            // ".000".
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val currentDate: Date? = sdf.parse("" + TKHelper().getCurrentDate())

            // The visible text is the UTC time reformatted to day/month/year and hour:minute,
            // which drops the seconds.
            aSpinnerEDT.setText(
                TKHelper().convertDateTime(
                    TKHelper().getUTCTime(),
                    "yyyy-MM-dd HH:mm:ss",
                    "dd/MM/yyyy HH:mm"
                )
            )
            // The layout's tag keeps the TKHelper current date in full "yyyy-MM-dd HH:mm:ss.SSS"
            // form, so a value shown as minutes is held here with seconds and ".000".
            aCalenderEditLAY.tag =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(currentDate?.time)
        }
    }

    //</editor-fold>

    // Builds a date, date-time or time entry field and wires its focus, picker and default value.
    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    @Throws(ParseException::class)
    private fun calenderEditTextCreation(aMobileFormField: MobileFormField, aFiledType: Field, aFiledSubType: FieldSubType,
                                                 aCalenderEDTLAY: TextInputLayout, aCalenderEDT: TextInputEditText, aCalenderImage: ImageView,
                                                 actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,aSaveValue: CommonSaveValue) {
        // The action builder is refreshed for this form before the field is configured, and again
        // later if a concat action applies.
        mActionBuilder.getActionBuilderFunction(mContext, myDynamicLAY, mFragmentList, "1", mFormID)
        // With manual entry "1" the user may type the date. Otherwise the box is not focusable and
        // shows no cursor or keyboard, so a value can only arrive through the picker icon or a
        // default.
        if (aMobileFormField.IsAllowManualEntry=="1"){
            TKHelper().setCalenderEditTextInputType(aCalenderEDT)
            aCalenderEDTLAY.setEnabled(true)
            aCalenderEDTLAY.setVisibility(View.VISIBLE)
            aCalenderEDT.setFocusable(true)
            aCalenderEDT.setShowSoftInputOnFocus(true)
            aCalenderEDT.setCursorVisible(true)
            aCalenderEDT.setEnabled(true)
        }else{
            aCalenderEDT.setFocusable(false)
            aCalenderEDT.setShowSoftInputOnFocus(false)
            aCalenderEDT.setCursorVisible(false)
        }

        aCalenderEDTLAY.setHint(aMobileFormField.FieldName)
        // This metadata travels on the edit text as its tag. Code that walks the layout later can
        // then recognise the field, its format, length and decimals without the form-field
        // objects.
        val aFormTag = FormTag().apply {
            setFieldID(aMobileFormField.FieldID)
            setFieldName(aMobileFormField.FieldName)
            setInternalName(aFiledType.getInternalName())
            setMFieldType(aFiledSubType.getInternalName())
            setCommaSeparate(aFiledType.getIsCommaSeperated())
            setMFieldFormat(aFiledType.getFieldFormat())
            setFieldLength(aFiledType.getFieldLength())
            setDecimalPlace(aFiledType.getDecimalPlace())
        }
        aCalenderEDT.setTag(aFormTag)

        // Only "1" and "0" change the marking; any other required value leaves the layout as it
        // was.
        if (aMobileFormField.IsRequired=="1"){
            markRequiredInRed(aCalenderEDTLAY)
        }else if (aMobileFormField.IsRequired=="0"){
            markNotRequired(aCalenderEDTLAY)
        }

        // Compared case-insensitively against a fixed user-type identifier. For that user type
        // only the read-only flag decides, and the editable flag is ignored.
        if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", true)){
            if (aMobileFormField.IsReadOnly=="1"){
                aCalenderEDT.setEnabled(false)
                aCalenderImage.setEnabled(false)
            }else if(aMobileFormField.IsReadOnly=="0"){
                aCalenderEDT.setEnabled(true)
                aCalenderImage.setEnabled(true)
            }
        }
        else{
            // For other users the field must be editable "1" and read-only "0" to be enabled.
            // Read-only values other than "1"/"0" leave the current state untouched.
            when (aMobileFormField.IsEditable) {
                "1"->{
                    if(aMobileFormField.IsReadOnly=="1"){
                        aCalenderEDT.setEnabled(false)
                        aCalenderImage.setEnabled(false)
                    }
                    else if(aMobileFormField.IsReadOnly=="0"){
                        aCalenderEDT.setEnabled(true)
                        aCalenderImage.setEnabled(true)
                    }
                }

                "0"->{
                    // Only the text box is disabled here; the icon's enabled state is not changed
                    // by this branch.
                    aCalenderEDT.setEnabled(false)
                }
                else->{
                    aCalenderEDT.setEnabled(false)
                }
            }
        }


        // On focus, the inner hint shows the expected format, such as "dd/MM/yyyy". On blur,
        // non-empty text is checked against that format; if the check fails, an alert names the
        // field and the text is cleared, so no invalid date stays in the box.
        aCalenderEDT.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if(hasFocus){
                    setTextInputLayoutHintColor(aCalenderEDTLAY, mContext!!,R.color.edittextfocus)
                    if (aMobileFormField.IsAllowManualEntry=="1"){
                        TKHelper().show_keyboard(mContext!! as TKMainActivity)
                    }
                    aCalenderEDT.setHint(aFiledType.getFieldFormat())
                    aCalenderEDTLAY.setHint(aMobileFormField.FieldName)
                }else{
                    setTextInputLayoutHintColor(aCalenderEDTLAY, mContext!!,R.color.text_hint_color)
                    aCalenderEDTLAY.setHint(aMobileFormField.FieldName)
                    aCalenderEDT.setHint("")
                    if (aCalenderEDT.getText().toString().isNotEmpty())
                        if (!TKHelper().isDateValid(aCalenderEDT.getText().toString(), aFiledType.getFieldFormat().toString()))
                        {
                            TKHelper().showAlert(mContext!!, "Invalid Date ${aFiledType.getFieldName()}")
                            aCalenderEDT.setText("")
                        }
                }
            }
        })

        // The maximum lengths match the display patterns: "dd/MM/yyyy HH:mm" is 10 + 1 + 5 = 16
        // characters, a date alone is 10 and a time alone is 5.
        if (aFiledSubType.getInternalName()=="DateTime"){
            TKHelper().setEditTextMaxLength(aCalenderEDT, 16)
            aCalenderImage.setImageResource(R.drawable.ic_date_time_icon)
            aCalenderImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // The date-enter action builder runs on every icon tap, before any picker
                    // opens.
                    callDateEnterActionBuilder(aCalenderEDT,aCalenderEDTLAY,actionBilderSaveValue,aSaveValue,aFiledType)
                    val internanlName = aFiledType.getInternalName()

                    // On task forms the start, due and completion fields get task pickers keyed by
                    // name. The key follows the case-insensitive match, so an internal name
                    // "dueon" passes "DueOn" and "duedate" passes "DueDate". Start fields pass an
                    // empty string as the last argument, while due and completion fields pass a
                    // start-field key.
                    if ((internanlName.equals("StartDate", true) || internanlName.equals("StartOn", true)) && isTask) {
                        taskDateTimePickerDialog(
                                aCalenderEDT,
                                aCalenderEDTLAY,
                                if (aFiledType.getFieldFormat().isNullOrBlank()) "dd/MM/yyyy HH:mm" else aFiledType.getFieldFormat(),
                                if (internanlName.equals("StartDate", true)) "StartDate" else "StartOn",""

                        )
                    }
                    else if ((internanlName.equals("DueDate", true) || internanlName.equals("DueOn", true)) && isTask){
                        taskDateTimePickerDialog(
                                aCalenderEDT,
                                aCalenderEDTLAY,
                                if (aFiledType.getFieldFormat().isNullOrBlank()) "dd/MM/yyyy HH:mm" else aFiledType.getFieldFormat(),
                                if (internanlName.equals("DueDate", true)) "DueDate" else "DueOn",
                                if (TkAddFormTabController.aCommonArrayList.any { it.internalName.equals("StartDate", true) }) "StartDate" else "StartOn"
                        )
                    }
                    else if ((internanlName.equals("CompletedOn", true) || internanlName.equals("DateCompleted", true)) && isTask){
                        taskDateTimePickerDialog(
                                aCalenderEDT,
                                aCalenderEDTLAY,
                                if (aFiledType.getFieldFormat().isNullOrBlank()) "dd/MM/yyyy HH:mm" else aFiledType.getFieldFormat(),
                                if (internanlName.equals("DateCompleted", true)) "DateCompleted" else "CompletedOn",
                                if (TkAddFormTabController.aCommonArrayList.any { it.internalName.equals("StartDate", true) }) "StartDate" else "StartOn"
                        )
                    }
                    else {
                        // Non-task date-time fields, and task fields with other names, use the
                        // generic picker, which also receives the action-builder values and the
                        // save value.
                        dateTimePickerDialog(
                                aCalenderEDT,
                                aCalenderEDTLAY,
                                if (aFiledType.getFieldFormat().isNullOrBlank()) "dd/MM/yyyy HH:mm" else aFiledType.getFieldFormat(),
                                actionBilderSaveValue,
                                aSaveValue,
                                aFiledType
                        )
                    }
                }
            })
        }
        else if (aFiledSubType.getInternalName()=="DateOnly") {
            TKHelper().setEditTextMaxLength(aCalenderEDT, 10)
            aCalenderImage.setImageResource(R.drawable.ic_date_icon)
            aCalenderImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    callDateEnterActionBuilder(aCalenderEDT,aCalenderEDTLAY,actionBilderSaveValue,aSaveValue,aFiledType)
                    val internanlName = aFiledType.getInternalName()
                    if ((internanlName.equals("StartDate", true) || internanlName.equals("StartOn", true)) && isTask) {
                        taskDatePickerDialog(
                                aCalenderEDT,
                                aCalenderEDTLAY,
                                if (aFiledType.getFieldFormat().isNullOrBlank()) "dd/MM/yyyy HH:mm" else aFiledType.getFieldFormat(),
                                if (internanlName.equals("StartDate", true)) "StartDate" else "StartOn",""

                        )
                    }
                    else if ((internanlName.equals("DueDate", true) || internanlName.equals("DueOn", true)) && isTask){
                        taskDatePickerDialog(
                                aCalenderEDT,
                                aCalenderEDTLAY,
                                if (aFiledType.getFieldFormat().isNullOrBlank()) "dd/MM/yyyy HH:mm" else aFiledType.getFieldFormat(),
                                if (internanlName.equals("DueDate", true)) "DueDate" else "DueOn",
                                if (TkAddFormTabController.aCommonArrayList.any { it.internalName.equals("StartDate", true) }) "StartDate" else "StartOn"
                        )
                    }
                    else if ((internanlName.equals("CompletedOn", true) || internanlName.equals("DateCompleted", true)) && isTask){
                        taskDatePickerDialog(
                                aCalenderEDT,
                                aCalenderEDTLAY,
                                if (aFiledType.getFieldFormat().isNullOrBlank()) "dd/MM/yyyy HH:mm" else aFiledType.getFieldFormat(),
                                if (internanlName.equals("DateCompleted", true)) "DateCompleted" else "CompletedOn",
                                if (TkAddFormTabController.aCommonArrayList.any { it.internalName.equals("StartDate", true) }) "StartDate" else "StartOn"
                        )
                    }
                    else {
                        // The generic date-only picker falls back to a date pattern without a time
                        // part when the field has no format.
                        datePickerDialog(
                                aCalenderEDT,
                                aCalenderEDTLAY,
                                if (aFiledType.getFieldFormat().isNullOrBlank()) "dd/MM/yyyy" else aFiledType.getFieldFormat(),
                                actionBilderSaveValue,
                                aSaveValue,
                                aFiledType
                        )
                    }
                }
            })
        }
        else if (aFiledSubType.getInternalName()=="TimeOnly"){
            TKHelper().setEditTextMaxLength(aCalenderEDT, 5)
            aCalenderImage.setImageResource(R.drawable.ic_time_icon)
            aCalenderImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    callDateEnterActionBuilder(aCalenderEDT,aCalenderEDTLAY,actionBilderSaveValue,aSaveValue,aFiledType)
                    // Time fields have no task-specific branch; every time-only field opens the
                    // same picker with an "HH:mm" fallback.
                    timePickerDialog(
                            aCalenderEDT,
                            aCalenderEDTLAY,
                            if (aFiledType.getFieldFormat().isNullOrBlank()) "HH:mm" else aFiledType.getFieldFormat(),
                            actionBilderSaveValue,
                            aSaveValue,
                            aFiledType
                    )
                }
            })
        }else{
            // For any other subtype the icon acts only on task forms, and only for LookupLite
            // fields named ModuleID or RecordID; every other combination does nothing on tap.
            aCalenderImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if ((aFiledType.getInternalName().equals("ModuleID", true)) && isTask){
                        if (aFiledSubType.getInternalName()=="LookupLite") {
                            mDBHelper.getTaskListModule("Module",mObjectModule.getModuleID()!!)
                        }
                    }
                    else if ((aFiledType.getInternalName().equals("RecordID", true)) && isTask){
                        if (aFiledSubType.getInternalName()=="LookupLite") {
                            var autoCompleteID = ""
                            // The trimmed display value of the last ModuleID entry is used. If no
                            // ModuleID value has been collected yet, getTaskRecord receives an
                            // empty string.
                            if (aTaskCommonVal.isNotEmpty()) {
                                for (i in 0 until aTaskCommonVal.size) {
                                    val aSaveValue = aTaskCommonVal[i]
                                    if (aSaveValue.getInternalName().equals("ModuleID", true)) {
                                        autoCompleteID = aSaveValue.getADisplayValue().trim()
                                    }
                                }
                            }
                            mDBHelper.getTaskRecord(autoCompleteID)
                        }
                    }
                }
            })
        }
        // The lookup chain goes from field ID to lookup ID in FieldLookup, then to a module
        // internal name in Module, then to the business record's display name in that module.
        if (mType=="2"){
            val fieldID = aMobileFormField.FieldID
            val lookupID = mDBHelper.getFiledLookupID("FieldLookup", fieldID!!)
            val moduleName = mDBHelper.getModuleInternalName("Module", lookupID)
            if (mBusinessID!="") {
                aCalenderEDT.setText(mDBHelper.getBusineesIDName(moduleName, mBusinessID))
            }
            aCalenderEDTLAY.setTag(mBusinessID)
        }
        // Only triggers that are both ConcatAction and FieldOnChange need the concat listener, and
        // the action builder is refreshed before it is attached. The calendar focus listener is
        // attached for any action-builder field, with or without concat.
        if (aSaveValue.isActionBilder()) {
            val copyArray = actionBilderSaveValue?.filter { f -> (f.getTriggerActionInternalName().equals("ConcatAction", true) && f.getTriggerOnTypeInternalName().equals("FieldOnChange", true)) }
            if(copyArray.isNullOrEmpty().not()) {
                mActionBuilder.getActionBuilderFunction(mContext, myDynamicLAY, mFragmentList, "1", mFormID)
                editTextConcatActionChangeListener(aCalenderEDT, aCalenderEDTLAY,aFiledType)
            }
            CalenderFocusChangeListener(aCalenderEDT, aCalenderEDTLAY,aSaveValue, actionBilderSaveValue,aFiledType)
        }
        // The text-change listener is attached to every calendar field, whatever its subtype or
        // action-builder state.
        CalenderEditTextChangeListener(aCalenderEDT, aCalenderEDTLAY,aFiledSubType,aSaveValue,aFiledType)
        // Audit fields show the current UTC time converted to "dd/MM/yyyy HH:mm", while the layout
        // tag stores the current date reformatted with milliseconds.
        if (aFiledType.getInternalName().equals("CreatedOn",true) || aFiledType.getInternalName().equals("ModifiedOn",true)) {
            val createDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("" + TKHelper().getCurrentDate())
            aCalenderEDT.setText(TKHelper().convertDateTime(TKHelper().getUTCTime(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm"))
            aCalenderEDTLAY.setTag(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(createDate?.time))
        }
        else if (aFiledType.getInternalName().equals("StartDate",true) && isTask) {
            // The minute comes from the Calendar. For example, 10:20 becomes 10:30, 10:10 becomes
            // 10:00 and 10:50 becomes 11:00. Seconds are not reset, so 10:20:37 becomes 10:30:37.
            // Because Date is lenient, hour 23 + 1 rolls over to 00:00 of the next day.
            val startDate = Calendar.getInstance()
            val createDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("" + TKHelper().getCurrentDate())
            // Snap the default start time to a half-hour slot
            when (startDate.get(Calendar.MINUTE)) {
                    in (0..15) -> createDate?.minutes = 0
                    in (16..45) -> createDate?.minutes = 30
                    in (46..59) -> {
                    createDate?.hours = startDate.get(Calendar.HOUR_OF_DAY) + 1
                    createDate?.minutes = 0
                }
            }

            if (!aFiledType.getFieldFormat().isNullOrEmpty()){
                // The display uses the field's own format when present, but the layout tag and the
                // saved value below always use the millisecond pattern.
                aCalenderEDT.setText(SimpleDateFormat(aFiledType.getFieldFormat()!!).format(createDate?.time))
            }else{
                aCalenderEDT.setText(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(createDate?.time))
            }
            aCalenderEDTLAY.setTag(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(createDate?.time))
            // Recording the start value lets a DueDate field built afterwards default relative to
            // it, and lets the task pickers read it.
            val aCommonValue = CommonSaveValue()
            aCommonValue.setFieldName(aMobileFormField.FieldName)
            aCommonValue.setInternalName(aFiledType.getInternalName())
            aCommonValue.setFieldType(aFiledSubType.getInternalName())
            aCommonValue.setValue(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(createDate?.time))
            aTaskCommonVal.add(aCommonValue)
        }
        else if (aFiledType.getInternalName().equals("DueDate",true) && isTask) {

            // The last StartDate entry wins. If none has been collected, startOnVal stays empty
            // and parsing it throws the ParseException this method declares.
            var startOnVal = ""

            if (aTaskCommonVal.isNotEmpty()) {
                for (i in 0 until aTaskCommonVal.size) {
                    val aSaveValue = aTaskCommonVal[i]
                    if (aSaveValue.getInternalName().equals("StartDate", true)) {
                        startOnVal = aSaveValue.getValue().toString()
                    }
                }
            }
            // Default due date is 30 minutes after the start date
            val createDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(startOnVal)
            // Minutes are added through the lenient Date, so a start of 10:45:00.000 gives 10:75,
            // which normalises to 11:15:00.000.
            val getDate = createDate.minutes
            createDate.minutes = getDate + 30

            if (!aFiledType.getFieldFormat().isNullOrEmpty()){
                aCalenderEDT.setText(SimpleDateFormat(aFiledType.getFieldFormat()).format(createDate.time))
            }else{
                aCalenderEDT.setText(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(createDate.time))
            }

            aCalenderEDTLAY.setTag(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(createDate.time))
            // The due value is appended as well, so the collection now holds both the start and
            // due values of the task.
            val aCommonValue = CommonSaveValue()
            aCommonValue.setFieldName(aMobileFormField.FieldName)
            aCommonValue.setInternalName(aFiledType.getInternalName())
            aCommonValue.setFieldType(aFiledSubType.getInternalName())
            aCommonValue.setValue(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(createDate.time))
            aTaskCommonVal.add(aCommonValue)
        }
        else {
            // Fields without special handling take their configured default. The FormTag is passed
            // along so the helper can format the default consistently with the field.
            setCalenderEditTextDefaultValue(aCalenderEDT, aFiledType.getDefaultValue(), aCalenderEDTLAY, aFiledSubType.getInternalName(),aFiledType,aMobileFormField,aFormTag)
        }
        // Runs last, after the subtype length limit and any default text have been applied.
        TKHelper().setFiledLength(aCalenderEDT,aFiledType.getFieldLength())
    }


    /**
     * Opens a date picker for a text input. The chosen result goes to TaskDatePickerListener, which
     * receives the input, its layout, the format, the field name and the condition name.
     */
    private fun taskDateTimePickerDialog(
        aSpinnerEDT: TextInputEditText, aSpinnerLAY: TextInputLayout, fieldFormat: String,
        aFieldName: String, aConditionName: String
    ) {
        // These are two separate instances. calendar supplies the dialog's initial year, month and
        // day and is also handed to the listener, while today goes to the listener on its own, so
        // changes made through one do not affect the other.
        val calendar = Calendar.getInstance()
        val today = Calendar.getInstance()
        val datePickerListener =
            TaskDatePickerListener(
                this,
                today,
                aSpinnerEDT,
                fieldFormat,
                aFieldName,
                aSpinnerLAY,
                aConditionName,
                calendar
            )
        // The dialog opens on the current date, not on any value already in the field. The cast
        // needs the fragment to be attached so that context is non-null.
        val time = DatePickerDialog(
                    context as Context, datePickerListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                )
        time.show()
    }

    /**
     * set default value for spinner field
     */
    private fun setSpinnerDefaultValue(
        aSpinnerEDT: TextInputEditText,
        defaultValue: String?,
        aSpinnerLAY: TextInputLayout,
        internalName: String,
        aFiledType: Field,
        aMobileFormField: MobileFormField,
        aTag: FormTag
    ) {
        // There are two paths. With a non-empty default, the raw default is shown and a converted
        // form is kept on the layout's tag. With no default, FixedList fields take their default
        // from list data, and only on this path does the input's tag receive aTag.
        if (!defaultValue.isNullOrEmpty()) {
            // The target pattern depends on the field type: DateTime uses yyyy-MM-dd HH:mm:ss.SSS,
            // DateOnly yyyy-MM-dd and TimeOnly HH:mm. When fieldFormat is empty, the same pattern
            // is passed as both source and target; otherwise fieldFormat is the source. Any other
            // type yields an empty string, so a FixedList with a default ends with an empty layout
            // tag.
            val finalDefaultDate: String =
                if (internalName.equals("DateTime", ignoreCase = false)) {
                    if (aFiledType.fieldFormat.isNullOrEmpty()) {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS"
                        )
                    } else {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            aFiledType.fieldFormat.toString(), "yyyy-MM-dd HH:mm:ss.SSS"
                        )
                    }
                } else if (internalName.equals("DateOnly", ignoreCase = false)) {
                    if (aFiledType.fieldFormat.isNullOrEmpty()) {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            "yyyy-MM-dd", "yyyy-MM-dd"
                        )
                    } else {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            aFiledType.fieldFormat.toString(), "yyyy-MM-dd"
                        )
                    }

                } else if (internalName.equals("TimeOnly", ignoreCase = false)) {
                    if (aFiledType.fieldFormat.isNullOrEmpty()) {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            "HH:mm", "HH:mm"
                        )
                    } else {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            aFiledType.fieldFormat.toString(), "HH:mm"
                        )
                    }

                } else {
                   ""
                }
            // The raw default goes into the visible text while the converted value goes on the
            // layout's tag, so display and stored value can differ. For example, DateOnly with
            // fieldFormat dd/MM/yyyy shows the default as given and tags it with the result of
            // converting from dd/MM/yyyy with target yyyy-MM-dd.
            if (!mFilterFunction.isNullOrEmpty(defaultValue)) {
                aSpinnerEDT.setText(defaultValue)
                aSpinnerLAY.tag = finalDefaultDate
            }

        } else {

            // Only FixedList has a fallback when there is no default; other types leave the text
            // untouched and only get the input tag set below.
            if (internalName.equals(
                    "FixedList",
                    ignoreCase = false
                )
            ) {
                // fieldID must be non-null here, or the !! throws NullPointerException. The list
                // ID found for this field keys both the List header and its ListValue rows.
                val fieldID = aMobileFormField.FieldID!!
                val listID =
                    mDBHelper.getFieldListID("FieldList", fieldID)
                val mList =
                    mDBHelper.getListData("List", listID)
                val listValue =
                    mDBHelper.getListValue("ListValue", listID)
                val multipleSelectText = StringBuilder()
                val multipleSelectTag = StringBuilder()
                // With no List header, the field is treated as single-select: the loop stops at
                // the first value whose isDefault is "1".
                if (mList.isNullOrEmpty()) {
                    val tempListValue = ArrayList<ListValue>()
                    for (i in listValue.indices) {
                        if (listValue[i].isDefault == "1") {
                            multipleSelectText.append(listValue[i].textField)
                            multipleSelectText.append(",")
                            multipleSelectTag.append(listValue[i].listValueID)
                            multipleSelectTag.append(",")
                            tempListValue.add(listValue[i])
                            break
                        }
                    }
                    // multiSelect "0" marks the tag as single-select. The text and layout tag get
                    // that one default's textField and listValueID, after the trailing comma is
                    // passed through removeLastChar. If no value is a default, both builders are
                    // empty.
                    aTag.multiSelect ="0"
                    aSpinnerEDT.setText(
                        mFilterFunction.removeLastChar(
                            multipleSelectText.toString()
                        )
                    )
                    aSpinnerLAY.tag =
                        mFilterFunction.removeLastChar(multipleSelectTag.toString())
                } else if (mList[0].isMultiselect == "0") {
                    for (i in listValue.indices) {
                        if (listValue[i].isDefault == "1") {
                            multipleSelectText.append(listValue[i].textField)
                            multipleSelectText.append(",")
                            multipleSelectTag.append(listValue[i].listValueID)
                            multipleSelectTag.append(",")
                            break
                        }
                    }
                    aTag.multiSelect ="0"
                    aSpinnerEDT.setText(
                        mFilterFunction.removeLastChar(
                            multipleSelectText.toString()
                        )
                    )
                    aSpinnerLAY.tag =
                        mFilterFunction.removeLastChar(multipleSelectTag.toString())
                } else {

                    // In multi-select, every default value is collected with no break. For
                    // example, defaults with text A and C build "A,C," before removeLastChar is
                    // applied.
                    val tempListValue = ArrayList<ListValue>()
                    for (i in listValue.indices) {
                        if (listValue[i].isDefault == "1") {
                            multipleSelectText.append(listValue[i].textField)
                            multipleSelectText.append(",")
                            multipleSelectTag.append(listValue[i].listValueID)
                            multipleSelectTag.append(",")
                            tempListValue.add(listValue[i])

                        }
                    }
                    aTag.multiSelect ="1"
                    aSpinnerEDT.setText(
                        mFilterFunction.removeLastChar(
                            multipleSelectText.toString()
                        )
                    )
                    // Unlike the single-select branches, the layout tag here holds the ListValue
                    // objects themselves rather than a comma-joined ID string. Code that reads
                    // this tag must handle both shapes.
                    aSpinnerLAY.tag = tempListValue
                }
            }
            // This is set on the input in every no-default case, including types other than
            // FixedList, so later code can read field metadata from aSpinnerEDT.tag.
            aSpinnerEDT.tag =
                aTag
        }

    }

    /**
     * Does the same date conversion as setSpinnerDefaultValue but has no FixedList fallback. With
     * a default, the text and layout tag are filled; without one, only aTag is stored on the
     * input.
     */
    private fun setCalenderEditTextDefaultValue(
        aSpinnerEDT: TextInputEditText,
        defaultValue: String?,
        aSpinnerLAY: TextInputLayout,
        internalName: String,
        aFiledType: Field,
        aMobileFormField: MobileFormField,
        aTag: FormTag
    ) {
        if (!defaultValue.isNullOrEmpty()) {
            // Pattern choice per type is identical to setSpinnerDefaultValue. A type outside
            // DateTime, DateOnly and TimeOnly gives an empty layout tag.
            val finalDefaultDate:String =
                if (internalName.equals("DateTime", ignoreCase = false)) {
                    if (aFiledType.fieldFormat.isNullOrEmpty()) {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS"
                        )
                    } else {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            aFiledType.fieldFormat.toString(), "yyyy-MM-dd HH:mm:ss.SSS"
                        )
                    }
                } else if (internalName.equals("DateOnly", ignoreCase = false)) {
                    if (aFiledType.fieldFormat.isNullOrEmpty()) {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            "yyyy-MM-dd", "yyyy-MM-dd"
                        )
                    } else {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            aFiledType.fieldFormat.toString(), "yyyy-MM-dd"
                        )
                    }

                } else if (internalName.equals("TimeOnly", ignoreCase = false)) {
                    if (aFiledType.fieldFormat.isNullOrEmpty()) {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            "HH:mm", "HH:mm"
                        )
                    } else {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            aFiledType.fieldFormat.toString(), "HH:mm"
                        )
                    }

                } else {
                    ""
                }
            if (!mFilterFunction.isNullOrEmpty(defaultValue)) {
                aSpinnerEDT.setText(defaultValue)
                aSpinnerLAY.tag = finalDefaultDate
            }

        } else {
            // This is stored only when there is no default value; with a default, the input's tag
            // is left as it was.
            aSpinnerEDT.tag =
                aTag
        }


    }

    /**
     * Run two option dropDown
     *
     * @param aFiledSubType : field subtype model
     * @param aSpinnerLAY   : Input Layout
     * @param aSpinnerEDT   : Normal edit Text
     */
    private fun twoOptionDropDown(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        defaultValue: String?
    ) {
        // Only the DropdownList subtype is handled; for any other subtype the call changes
        // nothing.
        if (aFiledSubType.internalName.equals("DropdownList", ignoreCase = false)) {
            aSpinnerLAY.visibility = View.VISIBLE
            // The input is not focusable and shows no keyboard or cursor, so a tap reaches the
            // click listener instead of starting text entry.
            aSpinnerEDT.isFocusable = false
            aSpinnerEDT.showSoftInputOnFocus = false
            aSpinnerEDT.isCursorVisible = false
            aSpinnerLAY.hint = aMobileFormField.FieldName

            // FormTag carries the field's ID, name, type, subtype, comma flag, length and decimal
            // places, and is stored on the input so later code can read its metadata.
            val lFormTag = FormTag()
            lFormTag.fieldID = aMobileFormField.FieldID
            lFormTag.fieldName = aMobileFormField.FieldName
            lFormTag.internalName = aFiledType.internalName
            lFormTag.mFieldType = aFiledSubType.internalName
            lFormTag.commaSeparate = aFiledType.isCommaSeperated
            lFormTag.fieldLength = aFiledType.fieldLength
            lFormTag.decimalPlace = aFiledType.decimalPlace
            aSpinnerEDT.tag = lFormTag

            //Required, Error field show in Red
            if (aMobileFormField.IsRequired.equals("1", ignoreCase = false)) {
                markRequiredInRed(aSpinnerLAY)
            } else if (aMobileFormField.IsRequired.equals("0", ignoreCase = false)) {
                    markNotRequired(aSpinnerLAY)
            }
            // For the user type matching this fixed identifier, only isReadOnly decides: "1"
            // disables and "0" enables. For all other users, isEditable "0" or any unlisted value
            // disables, and "1" defers to isReadOnly. An isReadOnly value other than "0" or "1"
            // leaves isEnabled unchanged.
            if (TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
                    if (aMobileFormField.IsReadOnly.equals("1", ignoreCase = false)) {
                        aSpinnerEDT.isEnabled =false
                    } else if (aMobileFormField.IsReadOnly.equals("0", ignoreCase = false)) {
                        aSpinnerEDT.isEnabled =true
                    }
            } else {
                    when (aMobileFormField.IsEditable) {
                        "0" -> aSpinnerEDT.isEnabled =false
                        "1" -> if (aMobileFormField.IsReadOnly.equals("1", ignoreCase = false)) {
                            aSpinnerEDT.isEnabled =false
                        } else if (aMobileFormField.IsReadOnly.equals("0", ignoreCase = false)) {
                            aSpinnerEDT.isEnabled =true
                        }
                        else -> aSpinnerEDT.isEnabled =false
                    }
            }
            // The list always has exactly two entries: index 0 is value1 and stands for "1" or
            // true, and index 1 is value2 and stands for "0" or false.
            val spinnerDataList = ArrayList<DropDownList>()
            // creating and adding static list value in models
            val lFieldOptions =
                mDBHelper.getFieldOptions("FieldOption", aMobileFormField.FieldID!!)
            // fieldID is dereferenced with !! just above, so a field without an ID throws before
            // this loop runs.
            for (position in 0 until 2) {
                val mDropDownList = DropDownList()
                if (position == 0) {
                    mDropDownList.mValue = lFieldOptions.value1
                    mDropDownList.isChecked = false
                    // For example, default "TRUE" checks entry 0, shows value1 and tags the layout
                    // "1", while "false" checks entry 1 and tags "0". A null or any other value
                    // checks neither entry and sets no text or tag.
                    if (defaultValue == "1" || defaultValue.equals("true", ignoreCase = true)) {
                        mDropDownList.isChecked = true
                        aSpinnerEDT.setText(lFieldOptions.value1)
                        aSpinnerLAY.setTag("1")
                    }
                } else {
                    if (position == 1) {
                        mDropDownList.mValue = lFieldOptions.value2
                        mDropDownList.isChecked = false
                        if (defaultValue == "0" || defaultValue.equals("false", ignoreCase = true)) {
                            mDropDownList.isChecked = true
                            aSpinnerEDT.setText(lFieldOptions.value2)
                            aSpinnerLAY.setTag("0")
                        }
                    }
                }
                spinnerDataList.add(mDropDownList)

            }

            // The listener captures spinnerDataList, so the dialog shows these two entries with
            // the check state set from the default.
            aSpinnerEDT.setOnClickListener {
                customDropDownDialog(
                    aSpinnerEDT,
                    aSpinnerLAY,
                    spinnerDataList,
                    aMobileFormField.FieldName
                )
            }

        }
    }

    /**
     * Run two option Switch
     *
     * @param aFiledSubType       : field subtype model
     * @param aSwitchCompatLayout : Switch layout
     * @param aSwitchCompat       : Switch
     */
    private fun twoOptionSwitch(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSwitchCompatLayout: LinearLayout,
        aSwitchCompat: SwitchCompat,
        defaultValue: String?
    ) {
        // The switch is shown on every call regardless of subtype. The field name becomes the
        // switch's text, and showText false hides its on/off labels.
        aSwitchCompatLayout.visibility = View.VISIBLE
        aSwitchCompat.text = aMobileFormField.FieldName
        aSwitchCompat.showText = false
        // Unlike the dropdown tag, this one has no fieldID, fieldLength or decimalPlace. It is
        // stored on the surrounding layout rather than on the switch.
        val lFormTag = FormTag()
        lFormTag.fieldName = aMobileFormField.FieldName
        lFormTag.internalName = aFiledType.internalName
        lFormTag.mFieldType = aFiledSubType.internalName
        lFormTag.commaSeparate = aFiledType.isCommaSeperated
        aSwitchCompatLayout.tag = lFormTag
        //Required, Error field show in Red
        if (aMobileFormField.IsRequired.equals("1", ignoreCase = false)) {
                markRequiredInRed(aSwitchCompat)
        } else if (aMobileFormField.IsRequired.equals("0", ignoreCase = false)) {
                markNotRequired(aSwitchCompat)
        }
        // Follows the same enable rules as twoOptionDropDown, applied to the switch.
        if (TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
            if (aMobileFormField.IsReadOnly.equals("1", ignoreCase = false)) {
                aSwitchCompat.isEnabled =false
            } else if (aMobileFormField.IsReadOnly.equals("0", ignoreCase = false)) {
                aSwitchCompat.isEnabled =true
            }
        } else {
                when (aMobileFormField.IsEditable) {
                    "0" -> aSwitchCompat.isEnabled =false
                    "1" -> if (aMobileFormField.IsReadOnly.equals("1", ignoreCase = false)) {
                        aSwitchCompat.isEnabled =false
                    } else if (aMobileFormField.IsReadOnly.equals("0", ignoreCase = false)) {
                        aSwitchCompat.isEnabled =true
                    }
                    else -> aSwitchCompat.isEnabled =false
                }
        }
        // For example, "1" or "True" checks the switch, while "0", "yes" or an empty or null
        // default leaves it off.
        if(defaultValue.isNullOrEmpty()){
            aSwitchCompat.isChecked = false
        }else{
            aSwitchCompat.isChecked = defaultValue == "1" || defaultValue.equals("true",ignoreCase = true)
        }

        // The listener is attached after the initial isChecked assignment, so setting the default
        // does not trigger it.
        aSwitchCompat.setOnCheckedChangeListener(TwoOptionSwitchListener(aSwitchCompat))
    }


    //Functionality to create two option radioButton
    private fun twoOptionRadioButton(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aRadioGroupLayout: LinearLayout,
        aRadioGroupTXT: TextView,
        aRadioGroup: RadioGroup,
        defaultValue: String?
    ) {
        var mFiledOptionValue1 = ""
        var mFiledOptionValue2 = ""
        aRadioGroupLayout.visibility = View.VISIBLE
        aRadioGroupTXT.text = aMobileFormField.FieldName
        val aTag = FormTag()
        aTag.fieldName = aMobileFormField.FieldName
        aTag.internalName = aFiledType.InternalName
        aTag.mFieldType = aFiledSubType.InternalName
        aTag.commaSeparate = aFiledType.IsCommaSeperated
        aRadioGroupLayout.tag = aTag

        // FieldID!! throws if the form field has no ID; Value1 labels the first button and Value2
        // the second.
        val mFiledOptions = mDBHelper.getFieldOptions("FieldOption", aMobileFormField.FieldID!!)
        // Always exactly two buttons, whatever the options hold.
        for (i in 0 until 2) {
            // activity!! requires the fragment to be attached when this runs.
            val inflater =
                activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val radioButtonView = inflater.inflate(R.layout.inflate_form_rb, null) as RadioButton
            radioButtonView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.radio_text_size))
            radioButtonView.setTextColor(
                ContextCompat.getColor(
                    mContext!!,
                    R.color.text_hint_color
                )
            )
            // Ids equal the loop index, so the first button has id 0 and the second id 1.
            radioButtonView.id = i

            // User type is matched ignoring case; for this type IsEditable is ignored and only
            // IsReadOnly counts.
            if (TKHelper().getCurrentUserType()
                    .equals("11100000-0000-0000-0000-111000000002", true)) {
                // IsReadOnly values other than "1" or "0" leave the button in its inflated enabled
                // state.
                if (aMobileFormField.IsReadOnly.equals("1", false)) {
                    radioButtonView.isEnabled = false
                } else if (aMobileFormField.IsReadOnly.equals("0", false)) {
                    radioButtonView.isEnabled = true
                }
            } else {
                // For other users the field is enabled only with IsEditable "1" and IsReadOnly
                // "0"; any other IsEditable, null included, disables it.
                when (aMobileFormField.IsEditable) {
                    "1" -> {
                        if (aMobileFormField.IsReadOnly.equals("1", false)) {
                            radioButtonView.isEnabled = false
                        } else if (aMobileFormField.IsReadOnly.equals("0", false)) {
                            radioButtonView.isEnabled = true
                        }
                    }
                    "0" -> {
                        radioButtonView.isEnabled = false
                    }
                    else -> {
                        radioButtonView.isEnabled = false
                    }
                }
            }

            // The first button stands for true: default "1" or "true" in any case checks it and
            // tags it "1". Example: "TRUE" checks the first button, "0" checks the second, null
            // checks neither.
            if (i == 0) {
                mFiledOptionValue1 =
                    mFiledOptions.Value1
                radioButtonView.text = mFiledOptionValue1

                if (defaultValue=="1"||(defaultValue.equals("true",true))){
                    radioButtonView.isChecked = true
                    radioButtonView.tag = "1"
                }
            } else {
                // The second button stands for false, checked by "0" or "false" in any case and
                // tagged "0".
                mFiledOptionValue2 =
                    mFiledOptions.Value2
                radioButtonView.text = mFiledOptionValue2
                if (defaultValue=="0"||(defaultValue.equals("false",true))){
                    radioButtonView.isChecked = true
                    radioButtonView.tag = "0"
                }
            }
            aRadioGroup.addView(radioButtonView)

            // After each addition all children added so far are scanned again, and the checked one
            // gets a tag from its position: index 0 gives "1", any later index gives "0".
            val aChildCount = aRadioGroup.childCount
            val radioButtons = ArrayList<View>()
            for (checkRadio in 0 until aChildCount) {
                val view = aRadioGroup.getChildAt(checkRadio)
                if (view is RadioButton) {
                    if (checkRadio == 0) {
                        if (view.isChecked) {
                            view.tag = "1"
                        }
                    } else {
                        if (view.isChecked) {
                            view.tag = "0"
                        }
                    }
                    radioButtons.add(view)
                }
            }
        }

        // Only "1" and "0" change the label; any other IsRequired value leaves it as it was.
        if (aMobileFormField.IsRequired.equals("1", false)) {
            markRequiredInRed(aRadioGroupTXT)
        } else if (aMobileFormField.IsRequired.equals("0", false)) {
            markNotRequired(aRadioGroupTXT)
        }
    }

    //Function To Create CheckBox
    private fun twoOptionCheckBox(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aCheckBoxLayout: LinearLayout,
        aCheckBoxTXT: TextView,
        aCheckbox: AppCompatCheckBox,
        defaultValue: String?
    ) {
        // Container, label and box are all made visible, since the layout may start with them
        // hidden.
        aCheckBoxLayout.visibility = View.VISIBLE
        aCheckBoxTXT.visibility = View.VISIBLE
        aCheckbox.visibility = View.VISIBLE

        aCheckBoxTXT.text = aMobileFormField.FieldName
        val aTag = FormTag()
        aTag.fieldName = aMobileFormField.FieldName
        aTag.internalName = aFiledType.InternalName
        aTag.mFieldType = aFiledSubType.InternalName
        aTag.commaSeparate = aFiledType.IsCommaSeperated
        aCheckBoxLayout.tag = aTag

        // As with radio groups, IsRequired values other than "1" or "0" leave the label untouched.
        if (aMobileFormField.IsRequired.equals("1", false)) {
            markRequiredInRed(aCheckBoxTXT)
        } else if (aMobileFormField.IsRequired.equals("0", false)) {
            markNotRequired(aCheckBoxTXT)
        }

        // Same enabling rule as the radio builder: this user type goes by IsReadOnly alone, others
        // also need IsEditable "1".
        if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", true)) {
            if (aMobileFormField.IsReadOnly.equals("1", false)) {
                aCheckbox.isEnabled = false
            } else if (aMobileFormField.IsReadOnly.equals("0", false)) {
                aCheckbox.isEnabled = true
            }
        } else {
            when (aMobileFormField.IsEditable) {
                "1" -> {
                    if (aMobileFormField.IsReadOnly.equals("1", false)) {
                        aCheckbox.isEnabled = false
                    } else if (aMobileFormField.IsReadOnly.equals("0", false)) {
                        aCheckbox.isEnabled = true
                    }
                }
                "0" -> {
                    aCheckbox.isEnabled = false
                }
                else -> {
                    aCheckbox.isEnabled = false
                }
            }
        }

        // Null or empty means unchecked; otherwise only "1" or "true" in any case checks the box,
        // so a value such as "yes" leaves it unchecked.
        if(defaultValue.isNullOrEmpty()){
            aCheckbox.isChecked = false
        }
        else{
            aCheckbox.isChecked = defaultValue=="1" || defaultValue.equals("true", true)
        }
        // The listener is attached after the initial state is set, so setting the default does not
        // fire it.
        aCheckbox.setOnCheckedChangeListener(
            TwoOptionCheckBoxListener(
                aCheckbox
            )
        )

    }
    //Functionality to set the default hint color of a TextInputLayout
    fun setTextInputLayoutHintColor(
        textInputLayout: TextInputLayout,
        context: Context,
        @ColorRes colorIdRes: Int
    ) {
        // One color is used for every state, so the hint keeps the same color whether focused or
        // not.
        val colorStateList =
            ColorStateList.valueOf(ContextCompat.getColor(context, colorIdRes))
        textInputLayout.defaultHintTextColor = colorStateList
    }

    //Edittext Creation
    private fun editTextCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aEditText: TextInputEditText,
        aEditTextInput: TextInputLayout,
        type: String,
        mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aSaveValue: CommonSaveValue

    ) {
        //setting Tag to EditText
        val aTag = FormTag()
        // Besides names and type, this tag also stores read-only flag, field ID, length and
        // decimal places, which the checkbox and radio tags do not carry.
        aTag.fieldName = aMobileFormField.FieldName
        aTag.internalName = aFiledType.InternalName
        aTag.mFieldType = aFiledSubType.InternalName
        aTag.commaSeparate = aFiledType.IsCommaSeperated
        aTag.mReadOnly = aFiledType.IsReadOnly
        aTag.fieldID = aFiledType.FieldID
        aTag.fieldLength = aFiledType.FieldLength
        aTag.decimalPlace = aFiledType.DecimalPlace
        aEditText.tag = aTag
        // The field name goes in the floating hint of the layout, not in a separate label.
        aEditTextInput.hint = aMobileFormField.FieldName
        //Here below conditions are to set the edit Text as number and decimal types
        var mIsNumber = false
        // Subtype names are matched case-sensitively; Phone, Mobile and Fax take digits only, and
        // mIsNumber stays false.
        if (aFiledSubType.InternalName.equals("Phone", false) || aFiledSubType.InternalName.equals(
                "Mobile",
                false
            ) || aFiledSubType.InternalName.equals(
                "Fax",
                false
            )
        ) {
            //setting Edittext is Number
            aEditText.inputType = InputType.TYPE_CLASS_NUMBER
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)
        } else if (aFiledSubType.InternalName.equals(
                "Decimal",
                false
            ) || aFiledSubType.InternalName.equals(
                "BigMoney",
                false
            ) || aFiledSubType.InternalName.equals(
                "SmallMoney",
                false
            )
        ) {
            // Decimal and money fields accept a sign and a decimal point; their length is set
            // through setDecimalPoint instead of setFiledLength.
            aEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            //setting Decimal Filed Length
            TKHelper().setDecimalPoint(aEditText, aFiledType, true)

            // mIsNumber is later passed to setCommaSeparate to tell it the field holds a signed
            // number.
            mIsNumber = true
            //setting Symbol id
            if (!aFiledType.SymbolID.isNullOrEmpty()) {
                // The check above already excludes null or empty, so the ?: "" fallback only
                // satisfies the nullable type.
                TKHelper().setSymbolHint(mContext!!, aEditTextInput, aFiledType.SymbolID ?: "")
            }
        } else if (aFiledSubType.InternalName.equals(
                "BigInt",
                false
            ) || aFiledSubType.InternalName.equals(
                "DefaultInt",
                false
            ) || aFiledSubType.InternalName.equals(
                "SmallInt",
                false
            ) || aFiledSubType.InternalName.equals(
                "TinyInt",
                false
            )
        ) {
            //setting Edittext is Number
            if (aFiledSubType.InternalName.equals("TinyInt", false)) {
                // TinyInt accepts no sign and leaves mIsNumber false; the other integer types
                // allow a sign and set mIsNumber.
                aEditText.inputType = InputType.TYPE_CLASS_NUMBER
            } else {
                aEditText.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
                mIsNumber = true
            }

            //setting Edittext length
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)

            //setting Symbol id
            if (!aFiledType.SymbolID.isNullOrEmpty()) {
                // A symbol hint is added only when SymbolID is non-empty.
                TKHelper().setSymbolHint(mContext!!, aEditTextInput, aFiledType.SymbolID ?: "")
            }


        } else if (aFiledSubType.InternalName.equals(
                "Percentage",
                false
            )
        ) {
            //setting Edittext is Number
            aEditText.inputType = InputType.TYPE_CLASS_NUMBER

            //setting Edittext length
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)

            //Setting % hint at the end of edittext
            addSymbolHint(aEditTextInput, "%")

        } else if (aFiledSubType.InternalName.equals(
                "Email",
                false
            )
        ) {
            //setting Edittext is Email
            aEditText.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

            //setting Edittext length
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)

        } else if (aFiledSubType.InternalName.equals(
                "Website",
                false
            )
        ) {
            // Website fields take plain text, without the capitalisation the default branch adds.
            aEditText.inputType = InputType.TYPE_CLASS_TEXT

            //setting Edittext length
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)


        } else {
            //Setting Edittext specification if no condition is met
            aEditText.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS

            //setting Edittext length
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)
        }
        //Adding IME_OPTIONS_DONE to set EditText when  Pressed the done button
        aEditText.imeOptions = EditorInfo.IME_ACTION_DONE

        //Getting data automatically from one ediText and  setting to another
        if (mObjectModule.InternalName.equals("Contact", true)) {
            // In the Contact module, type "1" installs the single-name focus listener and "2" the
            // multi one; any other type installs neither.
            if (type == "1") {
                setSingleFocusChange(
                    aEditText,
                    aFiledSubType,
                    aFiledType
                )

            } else if (type == "2") {
                setMultiFocusChange(
                    aEditText,
                    aFiledSubType,
                    aFiledType
                )
            }
        }
        //Function for result preview is not empty
        editTextChangeListener(
            aEditText,
            aEditTextInput,
            aFiledType.IsCommaSeperated
        )
        //Setting EditText Comma Separate
        TKHelper().setCommaSeparate(aEditText, aFiledType, aFiledSubType, mIsNumber)

        // Runs after the change listener and comma handling are attached, and before the default
        // value is written.
        setEditTextSecurityRole(
            aMobileFormField,
            aEditText,
            aEditTextInput
        )

        //Setting edit Text Default Value
        setDefaultValue(
            aEditText,
            aFiledType.DefaultValue
        )

        //Working With Concat when change the EditText value
        editTextConcatFocusChangeListener(
            aEditText,
            aEditTextInput,
            aFiledType
        )
        //Calling Action Builder Function
        if (aSaveValue.isActionBilder) {
            // The action builder is given the whole form container and fragment list, not just
            // this field, with "1" and the current form ID.
            mActionBuilder.getActionBuilderFunction(
                mContext,
                myDynamicLAY,
                mFragmentList,
                "1",
                mFormID
            )
            // With the action builder active, the field also gets the concat focus and action
            // listeners.
            editTextConcatFocusChangeListener(
                aEditText,
                aEditTextInput,
                aFiledType
            )
            editTextConcatActionChangeListener(
                aEditText,
                aEditTextInput,
                aFiledType
            )
        }
    }

    //Function To Set SecurityRole Filed value
    private fun setEditTextSecurityRole(
        aMobileFormField: MobileFormField,
        aEditText: TextInputEditText,
        aEditTextInput: TextInputLayout
    ) {
        // Here any IsRequired other than "1", null included, counts as not required, unlike the
        // radio and checkbox builders.
        when (aMobileFormField.IsRequired) {
            "1" -> {
                markRequiredInRed(aEditTextInput)
            }
            "0" -> {
                markNotRequired(aEditTextInput)
            }
            else -> {
                markNotRequired(aEditTextInput)
            }
        }


        // For this user type only IsReadOnly "1" disables; "0", null or any other value enables.
        if (TKHelper().getCurrentUserType()
                .equals("11100000-0000-0000-0000-111000000002", true)
        ) {
            when (aMobileFormField.IsReadOnly) {
                "1" -> {
                    aEditText.isEnabled = false
                }
                "0" -> {
                    aEditText.isEnabled = true
                }
                else -> {
                    aEditText.isEnabled = true
                }
            }
        } else {
            // Example: IsEditable "1" with IsReadOnly null enables the field; IsEditable null
            // disables it whatever IsReadOnly says.
            when (aMobileFormField.IsEditable) {
                "1" -> {
                    when (aMobileFormField.IsReadOnly) {
                        "1" -> {
                            aEditText.isEnabled = false
                        }
                        "0" -> {
                            aEditText.isEnabled = true
                        }
                        else -> {
                            aEditText.isEnabled = true
                        }
                    }
                }
                "0" -> {
                    aEditText.isEnabled = false
                }
                else -> {
                    aEditText.isEnabled = false
                }
            }
        }
    }

    //This function is used to get the values from single contact name
    private fun setSingleFocusChange(
        aEditText: TextInputEditText,
        aFiledSubType: FieldSubType,
        aFiledType: Field
    ) {
        // Assigning the listener replaces any focus listener set earlier on this view.
        aEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->

            if (!hasFocus) {
                // The module is checked again when focus is lost, not only when the listener was
                // attached.
                if (mObjectModule.InternalName.equals("Contact", true)) {
                    // Only SingleFreeText fields whose internal name is FirstName or Surname add
                    // to the contact name; other fields ignore focus loss.
                    if (aFiledSubType.InternalName.equals("SingleFreeText", false)
                    ) {
                        if (aFiledType.InternalName.equals("FirstName", false)) {
                            // On leaving the field its text and a space are appended, so "Ann"
                            // adds "Ann "; each later focus loss appends once more before
                            // setSingleContactName runs.
                            mContactname.append(aEditText.text).append(" ")
                            setSingleContactName("Contact")
                        } else if (aFiledType.InternalName.equals("Surname", false)) {
                            mContactname.append(aEditText.text).append(" ")
                            setSingleContactName("Contact")
                        }

                    }
                }
            }
        }
    }

    private fun setMultiFocusChange(
        aEditText: TextInputEditText,
        aFiledSubType: FieldSubType,
        aFiledType: Field
    ) {
        // Acts only on focus loss, so the name is rebuilt once the user leaves a field rather than
        // on every keystroke.
        aEditText.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    // The module name is compared ignoring case, while the subtype and field
                    // internal names must match exactly.
                    if (mObjectModule.internalName.equals(
                            "Contact",
                            true
                        ) && aFiledSubType.internalName.equals("SingleFreeText")
                    ) {
                        if (aFiledType.internalName.equals("FirstName")) {
                            // Adds the text and a trailing space to mContactname. setContactName
                            // then rebuilds ContactName from the current FirstName and Surname
                            // inputs themselves.
                            mContactname.append(aEditText.text).append(" ")
                            setContactName()
                        } else if (aFiledType.internalName.equals("Surname")) {
                            mContactname.append(aEditText.text).append(" ")
                            setContactName()
                        }
                    }
                }
            }
    }


    /**
     * Walks myDynamicLAY, then each dynamic_parent_layout, then each form_two_column_section. Each
     * non-empty column is handed to setColumnContactName, so a ContactName field is refreshed
     * wherever it sits, and empty columns are skipped.
     */
    private fun setContactName() {
        val mNestedCount = myDynamicLAY.childCount
        for (nest in 0 until mNestedCount) {
            val mNestLay = myDynamicLAY.getChildAt(nest)
                .findViewById<View>(R.id.dynamic_parent_layout) as LinearLayout
            val mColumnCount = mNestLay.childCount
            for (count in 0 until mColumnCount) {
                val mBaseLay = mNestLay.getChildAt(count)
                    .findViewById<View>(R.id.form_two_column_section) as LinearLayout

                var columnOne = mBaseLay.findViewById(R.id.form_column_one) as LinearLayout
                var columnTwo = mBaseLay.findViewById(R.id.form_column_two) as LinearLayout

                val mColumnOneCount = columnOne.childCount
                val mColumnTwoCount = columnTwo.childCount


                if (mColumnOneCount > 0) {
                    setColumnContactName(mColumnOneCount, columnOne)
                }
                if (mColumnTwoCount > 0) {
                    setColumnContactName(mColumnTwoCount, columnTwo)
                }
            }
        }

    }

    /**
     * Makes two passes over one column. The first pass collects the FirstName and Surname text and
     * stops early once both are found. The second writes them, joined by a space, into the first
     * ContactName input whose FormTag is read-only ("1"). Names are looked up only within this
     * column. Example: FirstName "Ana" and Surname "Lee" give "Ana Lee".
     */
    private fun setColumnContactName(aColOneCount: Int, aColumnOne: LinearLayout) {
        var firstName: String? = null
        var contactName: String? = null
        for (count in 0 until aColOneCount) {
            val mBaseLay = aColumnOne.getChildAt(count)
                .findViewById<View>(R.id.form_inflate_edit_EDT) as TextInputEditText
            // Untagged inputs are skipped; a non-null tag must be a FormTag or the cast throws.
            val tag = mBaseLay.tag
            if (tag != null) {
                var mFormTag = tag as FormTag

                if (mFormTag.internalName.equals("FirstName")) {
                    firstName = getTextValue(mBaseLay)
                }
                if (mFormTag.internalName.equals("Surname")) {
                    contactName = getTextValue(mBaseLay)
                }
                if (firstName != null && contactName != null) {
                    break
                }
            }
        }

        for (count in 0 until aColOneCount) {
            val mBaseLay = aColumnOne.getChildAt(count)
                .findViewById<View>(R.id.form_inflate_edit_EDT) as TextInputEditText

            val tag = mBaseLay.tag
            if (tag != null) {
                var mFormTag = tag as FormTag

                if (mFormTag.internalName.equals("ContactName")) {
                    // Editable ContactName inputs are left untouched, so a name the user typed is
                    // not overwritten.
                    if (mFormTag.mReadOnly == "1") {
                        mBaseLay.setText(firstName + " " + contactName)
                        break
                    }
                }
            }
        }

    }

    /**
     * Configures one multi-line input in a fixed order: hint, FormTag, required styling, enabled
     * state, input type or height cap, text listener, default value, length limit, then the focus
     * listener. When aSaveValue is flagged for the action builder, the builder also runs over the
     * whole form and more listeners are attached.
     */
    private fun multiLineTextCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aMultiLineEDT: TextInputEditText,
        aMulEditTextInput: TextInputLayout,
        aType: String,
        mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aSaveValue: CommonSaveValue
    ) {
        aMulEditTextInput.hint = aMobileFormField.FieldName

        /* Form Tag */
        var mFormTag = FormTag()
        mFormTag.fieldName = aMobileFormField.FieldName
        mFormTag.internalName = aFiledType.internalName
        mFormTag.mFieldType = aFiledSubType.internalName
        mFormTag.commaSeparate = aFiledType.isCommaSeperated
        mFormTag.fieldID = aFiledType.fieldID
        mFormTag.fieldLength = aFiledType.fieldLength
        mFormTag.decimalPlace = aFiledType.decimalPlace
        aMultiLineEDT.tag = mFormTag

        // Only "1" and "0" change the styling; any other value leaves the layout as inflated.
        if (aMobileFormField.IsRequired.equals("1")) {
            markRequiredInRed(aMulEditTextInput)
        } else if (aMobileFormField.IsRequired.equals("0")) {
            markNotRequired(aMulEditTextInput)
        }

        // For the user type that matches this fixed identifier (compared ignoring case), only
        // isReadOnly decides. For every other user, isEditable must be "1" before isReadOnly is
        // consulted, and any other isEditable value disables the input. Example: isEditable "1"
        // with isReadOnly "0" enables the input, while isEditable "2" disables it. An isReadOnly
        // value other than "0" or "1" leaves the enabled state as it was.
        if (
            TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002", true)
        ) {
            if (aMobileFormField.IsReadOnly.equals("1")) {
                aMultiLineEDT.isEnabled = false
            } else if (aMobileFormField.IsReadOnly.equals("0")) {
                aMultiLineEDT.isEnabled = true
            }
        } else {
            when (aMobileFormField.IsEditable) {
                "0" -> {
                    aMultiLineEDT.isEnabled = false
                }

                "1" -> {
                    if (aMobileFormField.IsReadOnly.equals("1")) {
                        aMultiLineEDT.isEnabled = false
                    } else if (aMobileFormField.IsReadOnly.equals("0")) {
                        aMultiLineEDT.isEnabled = true
                    }
                }

                else -> {
                    aMultiLineEDT.isEnabled = false
                }
            }
        }


        /*---------------------------AutoGrow Check Line------------------------------------------*/
        if (aMobileFormField.IsAllowAutoGrow.equals("1")) {
            // Auto-grow fields get multi-line, sentence-capitalised text input so they expand with
            // their content.
            aMultiLineEDT.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        } else if (aMobileFormField.IsRequired.equals("0")) {
            aMultiLineEDT.isScrollContainer
            // Caps the height using TKHelper.pxFromDp with 100; the !! throws if mContext is still
            // null.
            aMultiLineEDT.maxHeight = TKHelper.pxFromDp(mContext!!, 100)
        }


        /*-------------------EditText Listener------------------------*/
        editTextChangeListener(aMultiLineEDT, aMulEditTextInput, aFiledType.isCommaSeperated)

        /*--------------------Set Default Value-----------------------*/
        setDefaultValue(aMultiLineEDT, aFiledType.defaultValue)


        // Uses the same fieldLength that was copied into the FormTag above.
        TKHelper().setFiledLength(aMultiLineEDT, aFiledType.fieldLength)


        /* ----------------Multi FreeText--------------------------------- */
        editTextConcatFocusChangeListener(
            aMultiLineEDT,
            aMulEditTextInput,
            aFiledType
        )

        // When the value belongs to the action builder, the builder runs over the entire form with
        // "1" and mFormID. The concat focus listener is then registered a second time, along with
        // an action listener.
        if (aSaveValue.isActionBilder) {

            mActionBuilder.getActionBuilderFunction(
                mContext,
                myDynamicLAY,
                mFragmentList, "1", mFormID
            )

            editTextConcatFocusChangeListener(aMultiLineEDT, aMulEditTextInput, aFiledType)
            editTextConcatActionChangeListener(aMultiLineEDT, aMulEditTextInput, aFiledType)
        }


    }

    /**
     * For each row of myDynamicLAY, first gathers FirstName and Surname from the form_add_EDT
     * inputs. It then rescans the row and acts on the first field matching aFormAction. "Task"
     * clears a RecordID spinner and "Task1" fills DueDate. "Task_InProgress" clears a
     * DateCompleted or CompletedOn field and "Task_Complete" sets it to the current date. Any
     * other action writes the joined name into a read-only ContactName input. Every child must
     * contain form_add_EDT, form_spinner_EDT and form_spinner_LAY, or the casts throw.
     */
    internal fun setSingleContactName(aFormAction: String) {
        var mNestedCount = myDynamicLAY.childCount
        for (nest in 0 until mNestedCount) {
            // Reset for each row, so names from one row never fill the ContactName of another.
            var firstName: String? = null
            var surName: String? = null
            val mNestLay = myDynamicLAY.getChildAt(nest)
                .findViewById<View>(R.id.dynamic_parent_layout) as LinearLayout
            val mColumnCount = mNestLay.childCount
            for (count in 0 until mColumnCount) {
                val mBaseLay = mNestLay.getChildAt(count)

                val singleFreeText =
                    mBaseLay.findViewById<View>(R.id.form_add_EDT) as TextInputEditText

                val tag = singleFreeText.tag
                if (tag != null) {
                    var mFormTag = tag as FormTag

                    if (mFormTag.internalName.equals("FirstName")) {
                        firstName = getTextValue(singleFreeText)
                    }
                    if (mFormTag.internalName.equals("Surname")) {
                        surName = getTextValue(singleFreeText)
                    }

                    if (firstName != null && surName != null) {
                        break
                    }
                }
            }

            for (count in 0 until mColumnCount) {
                val mBaseLay = mNestLay.getChildAt(count)

                var contactNameEDT = mBaseLay.findViewById<View>(R.id.form_add_EDT) as TextInputEditText
                var dueDateEDT = mBaseLay.findViewById<View>(R.id.form_spinner_EDT) as TextInputEditText
                var dueDateLAY = mBaseLay.findViewById<View>(R.id.form_spinner_LAY) as TextInputLayout



                // Action strings are compared exactly. The task branches are checked first, so the
                // ContactName branch runs only when aFormAction matches none of them.
                if (aFormAction == "Task") {

                    if (dueDateEDT.tag != null) {
                        var mSpinnerFormTag = dueDateEDT.tag as FormTag
                        if (mSpinnerFormTag.internalName.equals("RecordID")) {
                            dueDateEDT.setText("")
                            // The layout tag holds the stored value apart from the displayed text,
                            // so both are cleared.
                            dueDateLAY.tag = ""
                            break
                        }
                    }

                } else if (aFormAction == "Task1") {
                    var dueDate = Date()

                    if (dueDateEDT.tag != null) {
                        var mSpinnerFormTag = dueDateEDT.tag as FormTag
                        if (mSpinnerFormTag.internalName.equals("DueDate")) {

                            var startDateTime = ""
                            // There is no break, so if several entries match StartDate (ignoring
                            // case), the last one wins.
                            for (task in aTaskCommonVal) {
                                if (task.internalName.equals(
                                        "StartDate",
                                        true
                                    )
                                ) {
                                    startDateTime = "${task.value}"
                                }
                            }
                            // The StartDate value must use the yyyy-MM-dd HH:mm:ss.SSS pattern. If
                            // no entry matched, parse gets the initial value and throws
                            // ParseException.
                            val startDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(startDateTime)

                            // The due date defaults to 30 minutes after the start date
                            startDate.minutes = startDate.minutes + 30

                            // The text uses the field's own format when it has one, and otherwise
                            // the storage pattern. Date normalises overflowing minutes, so a 10:45
                            // start becomes 11:15, rolling over the hour or day as needed.
                            if (mSpinnerFormTag.mFieldFormat.isNullOrEmpty()) {
                                dueDateEDT.setText(
                                    java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(
                                        startDate.time
                                    )
                                )
                            } else {
                                dueDateEDT.setText(
                                    java.text.SimpleDateFormat(mSpinnerFormTag.mFieldFormat).format(
                                        startDate.time
                                    )
                                )
                            }
                            // The layout tag always keeps the yyyy-MM-dd HH:mm:ss.SSS pattern,
                            // whatever display format the text uses.
                            dueDateLAY.tag =
                                java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(startDate.time)


                            // Records the computed due date under the FormTag's field name,
                            // internal name and type, then stops scanning this row.
                            var mDueDateCom = CommonSaveValue()
                            mDueDateCom.fieldName = mSpinnerFormTag.fieldName
                            mDueDateCom.internalName = mSpinnerFormTag.internalName
                            mDueDateCom.fieldType = mSpinnerFormTag.mFieldType
                            mDueDateCom.value = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(startDate.time)
                            aTaskCommonVal.add(mDueDateCom)
                            break
                        }
                    }
                } else if (aFormAction == "Task2") {

                    if (dueDateEDT.tag != null) {
                        var mSpinnerFormTag = dueDateEDT.tag as FormTag
                        // Task2 only finds the first completion-date field in the row and stops
                        // there without changing it.
                        if (mSpinnerFormTag.internalName.equals("DateCompleted") || mSpinnerFormTag.internalName.equals(
                                "CompletedOn"
                            )
                        ) {

                            if (aFormAction == "Task_InProgress") {
                                dueDateEDT.setText("")
                                dueDateLAY.tag = ""
                            }

                            break
                        }
                    }
                } else if (aFormAction == "Task_InProgress" || aFormAction == "Task_Complete") {
                    if (dueDateEDT.tag != null) {
                        var mSpinnerFormTag = dueDateEDT.tag as FormTag
                        if (mSpinnerFormTag.internalName.equals("DateCompleted") || mSpinnerFormTag.internalName.equals(
                                "CompletedOn"
                            )
                        ) {

                            // In-progress clears the completion date. Task_Complete instead has
                            // the action builder fill it with the current date, using the field's
                            // type and format.
                            if (aFormAction == "Task_InProgress") {
                                dueDateEDT.setText("")
                                dueDateLAY.tag = ""
                            } else {
                                mActionBuilder.getCurrentDateBasedOnFormat(
                                    mSpinnerFormTag.mFieldType,
                                    mSpinnerFormTag.mFieldFormat,
                                    dueDateEDT,
                                    dueDateLAY
                                )
                            }

                            break
                        }
                    }
                } else if (contactNameEDT.tag != null) {
                    var mFormTag = contactNameEDT.tag as FormTag
                    if (mFormTag.internalName.equals("ContactName")) {
                        if (mFormTag.mReadOnly == "1") {
                            // Joins the names with one space, and stops at the first read-only
                            // ContactName input in the row.
                            contactNameEDT.setText(firstName + " " + surName)
                            break
                        }
                    }
                }
            }
        }
    }

    // Builds the two-column layout for a form section. The fields of each column come
    // from the database for this user type, otherwise from the security role.
    private fun callMultiDesign(parentLayout: LinearLayout, aFormsection: MobileFormSection) {
        val mobileFormFieldColumnOne: ArrayList<MobileFormField>
        val mobileFormFieldColumnTwo: ArrayList<MobileFormField>

        // Case-insensitive match against one fixed user type ID. Only that type reads both columns
        // straight from the MobileFormField table, and every other type gets the lists returned by
        // TKSecurityRole.
        if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
            mobileFormFieldColumnOne = mDBHelper.getMobileFormFieldColumnOne("MobileFormField", aFormsection.MobileFormSectionID.toString())
            mobileFormFieldColumnTwo = mDBHelper.getMobileFormFieldColumnTwo("MobileFormField", aFormsection.MobileFormSectionID.toString())
        } else {
            mobileFormFieldColumnOne = TKSecurityRole(mContext!!).setFieldColumnOneSecurityRole(mObjectModule.getModuleID(), aFormsection.MobileFormSectionID.toString())
            mobileFormFieldColumnTwo = TKSecurityRole(mContext!!).setFieldColumnTwoSecurityRole(mObjectModule.getModuleID(), aFormsection.MobileFormSectionID.toString())
        }


        val mInflater = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val mLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Inflated with a null root, so the layout's root params are dropped. mLayoutParams
        // supplies width and height when the row is added below.
        val mDynamicView = mInflater.inflate(R.layout.inflate_add_form_view_new, null)

        val mDynamicFormColumnOne = mDynamicView.findViewById<LinearLayout>(R.id.form_column_one)
        val mDynamicFormColumnTwo = mDynamicView.findViewById<LinearLayout>(R.id.form_column_two)

        // Both columns are filled before the row is attached, so the parent only ever receives a
        // complete row.
        createMultiView(mobileFormFieldColumnOne, mDynamicFormColumnOne, mDynamicView, mLayoutParams)
        createMultiView(mobileFormFieldColumnTwo, mDynamicFormColumnTwo, mDynamicView, mLayoutParams)

        parentLayout.addView(mDynamicView, mLayoutParams)

    }


    /*---------------------------------------------------Field creation Based on field type,field subtype----------------------------------------------------------------*/

    @Throws(ParseException::class)
    private fun createMultiView(
        aMobileForm: ArrayList<MobileFormField>,
        aColumnOne: LinearLayout,
        aView: View,
        aLayoutParam: LinearLayout.LayoutParams
    ) {

        // Walks the fields in list order, so rows and shared save entries come out in that order.
        // aView and aLayoutParam are only forwarded to formFieldSubgrid. A ParseException thrown
        // by a helper leaves the method, and any rows already added stay in the column.
        for (i in 0 until aMobileForm.size) {

            // A fresh save record for each field; for a subgrid field only isSubgrid is set, and
            // the record is never added to the shared list.
            val aCommonSaveValue = CommonSaveValue()
            val mobileFormField = aMobileForm[i]
            val aFieldID = mobileFormField.FieldID
            // The field ID must be non-null; the !! throws NullPointerException and stops the rest
            // of the build.
            val aFieldType = mDBHelper.getFieldDetails("Field", aFieldID!!)
            val mobileFormFieldID = mobileFormField.FieldID
            // Replaces the previous field's action-builder list with this field's, before either
            // branch runs.
            mActionBilderSaveValue = mActionBuilder.checkActionBuilder(mobileFormFieldID!!)
            // Recorded before the subgrid test, so subgrid fields are tracked here too.
            atotalFieldList.add(aFieldType)
            val aSubTypeID = aFieldType.fieldSubTypeID
            val aTypeID = aFieldType.fieldTypeID
            // The subtype lookup is keyed by both the subtype ID and the type ID from the Field
            // record, and both must be non-null.
            val aFieldSubType =
                mDBHelper.getFieldSubTypDetails("FieldSubType", aSubTypeID!!, aTypeID!!)

            // Set before branching, so the flag is present even on records that are then dropped.
            aCommonSaveValue.isSubgrid = mobileFormField.IsSubgrid

            // Only the exact string "1" selects the subgrid path; null, "0" or anything else
            // builds a normal row.
            if (mobileFormField.IsSubgrid.equals("1")) {
                formFieldSubgrid(
                    mobileFormField,
                    aFieldType,
                    aFieldSubType,
                    aColumnOne,
                    aLayoutParam,
                    aView
                )
            } else {
                // The internal name comes from the Field record, while fieldType is set to the
                // subtype's internal name, so later save handling can branch on the subtype.
                aCommonSaveValue.internalName = aFieldType.internalName
                aCommonSaveValue.fieldName = mobileFormField.FieldName
                aCommonSaveValue.fieldType = aFieldSubType.internalName
                aCommonSaveValue.fieldFormat = aFieldType.fieldFormat
                aCommonSaveValue.fieldID = mobileFormField.FieldID


                /*-------------------------------Task Module-----------------------------------------------------------------------------------------------------*/

                aCommonSaveValue.task = isTask

                /*--------------------------------Tab position--------------------------------------------------------------------------------------------------------*/

                aCommonSaveValue.tab = mTabPosition
                // Every record built by this method carries form type "2".
                aCommonSaveValue.aFormType = "2"

                /*---------------------------------Task Module Completed-----------------------------------------------------------------------------------------------------*/

                if (mobileFormField.IsRequired == "1") {
                    // Only an exact "1" marks the field as required; for example "1" gives require
                    // "1", and null, "0" or "true" all give "0".
                    aCommonSaveValue.require = "1"
                } else {
                    aCommonSaveValue.require = "0"
                }
                // Range and length limits come from the Field record, not from the mobile form
                // field.
                aCommonSaveValue.minValue = aFieldType.minValue
                aCommonSaveValue.maxValue = aFieldType.maxValue
                aCommonSaveValue.length = aFieldType.fieldLength

                // The action-builder list is attached and the flag set only when the list is
                // non-null and non-empty; otherwise both keep their defaults.
                mActionBilderSaveValue?.let {
                    if (it.size > 0) {
                        aCommonSaveValue.actionBilderSaveValue = mActionBilderSaveValue
                        aCommonSaveValue.actionBilder = true
                        mLogger.d("actionBilderSaveField", "" + it.size)
                    }
                }


                // One entry per non-subgrid field, appended to a list shared across tabs, so it
                // grows with every build and keeps field order.
                TkAddFormTabController.aCommonArrayList.add(aCommonSaveValue)

                var mLinearLayoutParam = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                mLinearLayoutParam.gravity = Gravity.CENTER
                // Non-null context required; the !! throws if the fragment has no context yet.
                val mLayoutInflater = mContext!!
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

                // Inflated with no parent, so the row root's layout attributes are not applied
                // from a parent; the row is attached to the column at the end of this pass.
                val aMultiview = mLayoutInflater.inflate(R.layout.inflate_form_multiview, null)

                // Every row contains all widget kinds; each branch below shows the one it needs
                // and hides some of the others. Widgets a branch does not touch keep the
                // visibility the layout gives them.
                val aSingleTextInput =
                    aMultiview.findViewById<TextInputLayout>(R.id.form_inflate_edit_TL)
                val aSingleEditText =
                    aMultiview.findViewById<TextInputEditText>(R.id.form_inflate_edit_EDT)
                val aMultiInputText =
                    aMultiview.findViewById<TextInputLayout>(R.id.form_add_inflate_mul_TL)
                val aMultiEditText =
                    aMultiview.findViewById<TextInputEditText>(R.id.form_add_inflate_mul_EDT)
                val aSingleSpinnerInput =
                    aMultiview.findViewById<TextInputLayout>(R.id.form_inflate_spinner_LAY)
                val aSingleSpinnerEditText =
                    aMultiview.findViewById<TextInputEditText>(R.id.form_inflate_spinner_EDT)
                val aSwitchCompat =
                    aMultiview.findViewById<SwitchCompat>(R.id.form_inflate_switch)
                val aSwitchCompatLayout =
                    aMultiview.findViewById<LinearLayout>(R.id.form_inflate_SwitchCompat_layout)
                val aCheckboxLayout =
                    aMultiview.findViewById<LinearLayout>(R.id.form_inflate_checkbox_layout)
                val aLayPouptxtView = aMultiview.findViewById<TextView>(R.id.form_inflate_checkbox_text)
                val aCheckBox =
                    aMultiview.findViewById<AppCompatCheckBox>(R.id.form_inflate_checkbox)
                val aRadioGroupLayout =
                    aMultiview.findViewById<LinearLayout>(R.id.form_inflate_RadioGroup_layout)
                val aLayPouptxtRadioView =
                    aMultiview.findViewById<TextView>(R.id.form_inflate_RadioGroup_text)
                val aRadioGroup = aMultiview.findViewById<RadioGroup>(R.id.form_inflate_radio_group)
                val aRelativeLayout =
                    aMultiview.findViewById<RelativeLayout>(R.id.calender_LAY)
                val aSingleDateText =
                    aMultiview.findViewById<TextInputLayout>(R.id.form_editTextDate_LAY)
                val aSingleDateEditText =
                    aMultiview.findViewById<TextInputEditText>(R.id.form_editTextDate_EDT)
                val aCalenderImage = aMultiview.findViewById<ImageView>(R.id.edit_calender_Icon)
                val aWebviewLayout =
                    aMultiview.findViewById<LinearLayout>(R.id.rl_webview_layout)
                val mTextSingleLabelHeading =
                    aMultiview.findViewById<TextView>(R.id.txt_label_heading)
                val aTextSingleLabel =
                    aMultiview.findViewById<TextView>(R.id.txt_label_singleLine_label)
                val aMultiLineWebView =
                    aMultiview.findViewById<ScrollWebView>(R.id.txt_label_multiLine_label)
                val aMultiLineAutoGrowWebView =
                    aMultiview.findViewById<WebView>(R.id.txt_label_multiLine_Auto_growlabel)
                val aImageLabelLayout = aMultiview.findViewById<LinearLayout>(R.id.image_label_layout)
                val aImageLabel = aMultiview.findViewById<AppCompatTextView>(R.id.txt_image_label)
                val aImageofLabel =
                    aMultiview.findViewById<AppCompatImageView>(R.id.img_single_label_img)

                val aGenericIndicatorLayout =
                    aMultiview.findViewById<LinearLayout>(R.id.llGenericIndicator)
                val aGenericIndicatorEdt =
                    aMultiview.findViewById<TextInputEditText>(R.id.form_genericIndicator_Edt)
                val aGenericIndicatorInput =
                    aMultiview.findViewById<TextInputLayout>(R.id.form_genericIndicator_TL)

                // Stored in fragment fields instead of locals, and overwritten by every row,
                // including rows that are not attachments.
                tvAttachmentName = aMultiview.findViewById(R.id.tv_attachment_name)
                linAttachmentFields = aMultiview.findViewById(R.id.lin_attachment_fields)
                imgAttachedPreview = aMultiview.findViewById(R.id.img_attached_preview)
                rlAttachmentPick = aMultiview.findViewById(R.id.rl_attachment_pick)
                linAttachmentDetails = aMultiview.findViewById(R.id.lin_attachment_details)
                ivFileType = aMultiview.findViewById(R.id.iv_file_type)
                tvFileName = aMultiview.findViewById(R.id.tv_file_name)


                // Load-time override applies only when the field has a format and load rules
                // exist. A non-empty result from setFormLoadActionBuilder replaces the Field's
                // defaultValue, so every helper below, including the two-option ones that take
                // defaultValue directly, sees it; an empty result keeps the stored default.
                if (aFieldType.fieldFormat.isNullOrEmpty().not() && mActionBilderFromLoad!!.size > 0) {
                    if (mActionBuilder.setFormLoadActionBuilder(mActionBilderFromLoad, aFieldType).isNotEmpty()) {
                        aFieldType.defaultValue =
                            mActionBuilder.setFormLoadActionBuilder(mActionBilderFromLoad, aFieldType)
                    }
                }

                // Audit fields are matched first by internal name, whatever their subtype; every
                // other field is dispatched by subtype below.
                when (aFieldType.internalName) {

                    "CreatedBy", "ModifiedBy" -> {
                        // Creator and modifier fields use the spinner-style input and hide the
                        // text, multi-line, checkbox and radio widgets.
                        aSingleSpinnerInput.visibility = View.VISIBLE
                        aSingleTextInput.visibility = View.GONE
                        aMultiInputText.visibility = View.GONE
                        aCheckBox.visibility = View.GONE
                        aRadioGroupLayout.visibility = View.GONE
                        // Forced read-only before the helper is called, so the helper builds the
                        // field as read-only whatever the form definition says.
                        mobileFormField.IsReadOnly = "1"
                        userSystemFieldCreation(
                            mobileFormField,
                            aFieldType,
                            aFieldSubType,
                            aSingleSpinnerInput,
                            aSingleSpinnerEditText
                        )
                    }
                    "CreatedOn", "ModifiedOn" -> {
                        // Creation and modification time fields use the date input with its
                        // calendar icon.
                        aSingleSpinnerInput.visibility = View.GONE
                        aSingleTextInput.visibility = View.GONE
                        aMultiInputText.visibility = View.GONE
                        aCheckBox.visibility = View.GONE
                        aRadioGroupLayout.visibility = View.GONE
                        aRelativeLayout.visibility = View.VISIBLE
                        aSingleDateText.visibility = View.VISIBLE
                        // Marked read-only before dateSystemFieldCreation, as with the user audit
                        // fields above.
                        mobileFormField.IsReadOnly = "1"
                        dateSystemFieldCreation(
                            mobileFormField,
                            aFieldType,
                            aFieldSubType,
                            aSingleDateText,
                            aSingleDateEditText,
                            aCalenderImage
                        )
                    }
                    else -> {
                        // A subtype that matches no branch gets no setup, yet its row is still
                        // added to the column with the layout's default visibility.
                        when (aFieldSubType.internalName) {

                            "Mobile",
                            "Website",
                            "Fax",
                            "Email",
                            "Phone",
                            "SingleFreeText" -> {
                                // Contact and free-text subtypes share the single-line input; the
                                // "2" passed here is also used for the numeric subtypes below.
                                aSingleTextInput.visibility = View.VISIBLE
                                aMultiInputText.visibility = View.GONE
                                aSingleSpinnerInput.visibility = View.GONE
                                aSwitchCompatLayout.visibility = View.GONE
                                aCheckboxLayout.visibility = View.GONE

                                editTextCreation(
                                    mobileFormField,
                                    aFieldType,
                                    aFieldSubType,
                                    aSingleEditText,
                                    aSingleTextInput,
                                    "2",
                                    mActionBilderSaveValue, aCommonSaveValue
                                )

                            }

                            "MultiFreeText", "MultiHTMLText" -> {
                                // Plain and HTML multi-line text share the multi-line input, with
                                // "1" passed to the helper instead of the single-line "2".
                                aMultiInputText.visibility = View.VISIBLE
                                aSingleTextInput.visibility = View.GONE
                                aRadioGroupLayout.visibility = View.GONE
                                multiLineTextCreation(
                                    mobileFormField,
                                    aFieldType,
                                    aFieldSubType,
                                    aMultiEditText,
                                    aMultiInputText,
                                    "1",
                                    mActionBilderSaveValue, aCommonSaveValue
                                )
                            }
                            "SingleLineLable", "MultiLineLable" -> {
                                // Labels display text only, so all input widgets are hidden.
                                aSingleSpinnerInput.visibility = View.GONE
                                aMultiInputText.visibility = View.GONE
                                aSingleTextInput.visibility = View.GONE
                                aCheckBox.visibility = View.GONE
                                aRadioGroupLayout.visibility = View.GONE

                                // The heading is shown only when isShowLabelText is exactly "1";
                                // any other value hides it.
                                if(mobileFormField.IsShowLabelText == "1") mTextSingleLabelHeading.visibility = View.VISIBLE else mTextSingleLabelHeading.visibility = View.GONE

                                // A null field name gives an empty heading instead of the text
                                // "null".
                                mTextSingleLabelHeading.text = mobileFormField.FieldName ?: ""

                                nonEditLabelCreation(
                                    mobileFormField,
                                    aFieldType,
                                    aFieldSubType,
                                    aMultiLineAutoGrowWebView,
                                    aTextSingleLabel,
                                    aMultiLineWebView,
                                    aWebviewLayout
                                )
                                // The border is applied after nonEditLabelCreation has filled the
                                // label views; the subtype internal name must be non-null here.
                                val mHelper = TKHelper()
                                mHelper.borderColor(
                                   mobileFormField,
                                    aTextSingleLabel, aMultiLineAutoGrowWebView,
                                    aFieldSubType.internalName!!,
                                    aMultiLineWebView, aWebviewLayout
                                )


                            }
                            "FixedList", "LookupFull", "LookupLite" -> {

                                // Fixed lists and lookups use the spinner-style input and receive
                                // the field's action-builder list and save record.
                                aSingleSpinnerInput.visibility = View.VISIBLE
                                aSingleTextInput.visibility = View.GONE
                                aMultiInputText.visibility = View.GONE
                                aCheckBox.visibility = View.GONE
                                aRadioGroupLayout.visibility = View.GONE

                                lookupCreation(
                                    mobileFormField,
                                    aFieldType,
                                    aFieldSubType,
                                    aSingleSpinnerInput,
                                    aSingleSpinnerEditText,
                                    mActionBilderSaveValue, aCommonSaveValue
                                )

                            }
                            "SmallMoney", "BigMoney", "Decimal", "DefaultInt", "SmallInt", "TinyInt",
                            "BigInt", "Percentage" -> {
                                // Money, integer, decimal and percentage subtypes use the same
                                // single-line input and helper as the text subtypes, also with
                                // "2".
                                aSingleTextInput.visibility = View.VISIBLE
                                aMultiInputText.visibility = View.GONE
                                aSingleSpinnerInput.visibility = View.GONE
                                aSwitchCompatLayout.visibility = View.GONE
                                aCheckboxLayout.visibility = View.GONE

                                editTextCreation(
                                    mobileFormField,
                                    aFieldType,
                                    aFieldSubType,
                                    aSingleEditText,
                                    aSingleTextInput,
                                    "2",
                                    mActionBilderSaveValue, aCommonSaveValue
                                )

                            }
                            "Checkbox", "Radiobutton", "DropdownList",
                            "ToggleSwitch" -> {

                                // Two-option controls hide the text and spinner inputs; each
                                // helper then sets up its own widget with the possibly overridden
                                // default value.
                                aSingleTextInput.visibility = View.GONE
                                aMultiInputText.visibility = View.GONE
                                aSingleSpinnerInput.visibility = View.GONE


                                // Nested dispatch on the same subtype chooses which two-option
                                // widget to build.
                                when (aFieldSubType.internalName) {
                                    "ToggleSwitch" -> {
                                        twoOptionSwitch(
                                            mobileFormField,
                                            aFieldType,
                                            aFieldSubType,
                                            aSwitchCompatLayout,
                                            aSwitchCompat,
                                            aFieldType.defaultValue
                                        )
                                    }
                                    "Checkbox" -> {
                                        twoOptionCheckBox(
                                            mobileFormField,
                                            aFieldType,
                                            aFieldSubType,
                                            aCheckboxLayout,
                                            aLayPouptxtView,
                                            aCheckBox,
                                            aFieldType.defaultValue
                                        )

                                    }
                                    "Radiobutton" -> {
                                        twoOptionRadioButton(
                                            mobileFormField,
                                            aFieldType,
                                            aFieldSubType,
                                            aRadioGroupLayout,
                                            aLayPouptxtRadioView,
                                            aRadioGroup,
                                            aFieldType.defaultValue
                                        )

                                    }
                                    "DropdownList" -> {
                                            // The dropdown helper is given the spinner-style input
                                            // and its edit text.
                                            twoOptionDropDown(mobileFormField,
                                                aFieldType,
                                                aFieldSubType,
                                                aSingleSpinnerInput,
                                                aSingleSpinnerEditText,
                                                aFieldType.defaultValue)
                                        }
                                }
                            }
                            "DateTime", "DateOnly", "TimeOnly" -> {
                                // Date, date-only and time-only fields show the date input and
                                // calendar icon and hide the other inputs.
                                aSingleSpinnerInput.visibility = View.GONE
                                aSingleTextInput.visibility = View.GONE
                                aMultiInputText.visibility = View.GONE
                                aCheckBox.visibility = View.GONE
                                aRadioGroupLayout.visibility = View.GONE
                                aRelativeLayout.visibility = View.VISIBLE
                                aSingleDateText.visibility = View.VISIBLE

                                // This helper, unlike the audit date helper, also receives the
                                // action-builder list and save record.
                                calenderEditTextCreation(
                                    mobileFormField,
                                    aFieldType,
                                    aFieldSubType,
                                    aSingleDateText,
                                    aSingleDateEditText,
                                    aCalenderImage,
                                    mActionBilderSaveValue, aCommonSaveValue
                                )
                            }
                            "Signature", "Document",
                            "Image", "Video" -> {
                                // Signature, document, image and video share one attachment block.
                                // The subtype name is passed so the helper can tell the kinds
                                // apart, and the views passed are the ones just stored in the
                                // fragment fields.
                                linAttachmentFields.visibility = View.VISIBLE
                                attachmentUploadCreation(
                                    mobileFormField,
                                    aFieldType,
                                    aFieldSubType,
                                    imgAttachedPreview,
                                    rlAttachmentPick,
                                    tvAttachmentName,
                                    aFieldSubType.internalName!!,
                                    "2"
                                )
                            }
                            "Alphanumeric", "Numeric" -> {
                                // Auto-increment subtypes show the single-line input; the helper
                                // receives no action-builder list or save record.
                                aSingleSpinnerInput.visibility = View.GONE
                                aRadioGroupLayout.visibility = View.GONE
                                aSingleTextInput.visibility = View.VISIBLE
                                autoIncrementCreation(
                                    mobileFormField,
                                    aFieldType,
                                    aFieldSubType,
                                    aSingleEditText,
                                    aSingleTextInput
                                )
                            }

                            "ImageLabel" -> {
                                // The image label block is shown before the helper fills its text
                                // and image.
                                aImageLabelLayout.visibility = View.VISIBLE
                                imageLabelCreation(aFieldType, mobileFormField, aImageLabel, aImageofLabel)
                            }

                            "KPIindicator" -> {
                                aGenericIndicatorLayout.visibility = View.VISIBLE
                                // The tag holds the field name and internal name so that code
                                // reading this edit text later can tell which field it belongs to.
                                // It is set before setGenericIndicator runs.
                                val mTag = FormTag()
                                mTag.fieldName = mobileFormField.FieldName
                                mTag.internalName = aFieldType.internalName
                                aGenericIndicatorEdt.tag = mTag
                                setGenericIndicator(aGenericIndicatorEdt, aGenericIndicatorInput, mobileFormField, "")
                            }
                        }
                    }

                } //when end

                // Only non-subgrid fields add a row here; subgrid views are added by
                // formFieldSubgrid.
                aColumnOne.addView(aMultiview)
            }

        }

    }

    /**
     * Assigning onFocusChangeListener replaces any focus listener already on this view, so of this
     * helper and CalenderFocusChangeListener, whichever is attached last is the one that runs.
     */
    private fun editTextConcatFocusChangeListener(
        aEditText: TextInputEditText,
        aEditTextInput: TextInputLayout,
        aFiledType: com.pelronix.reilcrm.pojo.Field
    ) {
        aEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, b: Boolean) {
                // b is false on focus loss, so the hint returns to its normal colour and leave
                // actions are looked up; the else branch mirrors this for focus gain with the
                // focus colour.
                if (!b) {
                    setTextInputLayoutHintColor(
                        aEditTextInput,
                        mContext!!,
                        R.color.text_hint_color
                    )

                    // A missing field id is passed as an empty string, so the lookup still runs
                    // rather than being skipped.
                    val triggerAction = mActionBuilder.checkConcatActionBuilder(
                        aFiledType.fieldID ?: "",
                        "FieldOnLeave"
                    )

                    // The result is only logged. Its first two entries are read as field id and
                    // value, so a non-empty result must hold at least two.
                    if (triggerAction.size > 0) {
                        mLogger.e("FieldId", triggerAction[0])
                        mLogger.e("Value", triggerAction[1])
                    }
                } else {
                    setTextInputLayoutHintColor(
                        aEditTextInput,
                        mContext!!,
                        R.color.edittextfocus
                    )

                    // Same lookup as on leave but with the focus trigger name; the size check and
                    // logging are identical.
                    val triggerAction = mActionBuilder.checkConcatActionBuilder(
                        aFiledType.fieldID ?: "",
                        "FieldOnFocus"
                    )

                    if (triggerAction.size > 0) {
                        mLogger.e("FieldId", triggerAction[0])
                        mLogger.e("Value", triggerAction[1])
                    }

                }
            }
        }
    }

    /**
     * An empty default, as judged by mFilterFunction, leaves the field's current text untouched
     * instead of clearing it.
     */
    private fun setDefaultValue(aEditText: TextInputEditText, aDefaultValue: String?) {
        if (!mFilterFunction.isNullOrEmpty(aDefaultValue)) {
            aEditText.setText(aDefaultValue)
        }
    }

    /**
     * Each time the form returns to the foreground the navigation drawer is switched off. The cast
     * requires the hosting activity to be a TKMainActivity and throws otherwise.
     */
    override fun onResume() {
        super.onResume()
        // Re-registers what onPause unregistered; unregistering first avoids a double registration.
        mLocalBroadcastManager?.let { it.unregisterReceiver(mBroadcastReceiver); it.registerReceiver(mBroadcastReceiver, mIntentFilter) }
        tKSubGridFields?.let { it.unRegisterSubGridBroadCasteReceiver(); it.registerSubGridBroadCasteReceiver() }

        (activity as TKMainActivity).setDrawerEnabled(false)
    }

    private fun editTextChangeListener(
        aEditText: TextInputEditText, aEditTextInputLAY: TextInputLayout,
        isCommaSeperated: String?
    ) {
        // Only the exact flag "1" attaches the formatter; null or any other value leaves the field
        // as plain typed text.
        if (isCommaSeperated != null) {
            if (isCommaSeperated == "1") {
                // Groups the typed digits with thousands separators
                aEditText.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Reads the field back through the layout, and returns early if the layout
                        // has no edit text attached.
                        val editText = aEditTextInputLAY.editText ?: return
                        // Existing separators are stripped first so the whole entry re-parses as
                        // one number; for example "1,2345" becomes "12345".
                        val plain = s?.toString()?.replace(",", "") ?: return
                        // Anything that is not a plain Long is left exactly as typed: empty text,
                        // "12a", or a number beyond Long's range.
                        val number = plain.toLongOrNull() ?: return
                        // Continuing the example, 12345 formats as "12,345" where the default
                        // locale groups with commas.
                        val formatted = DecimalFormat("#,###").format(number)
                        // Rewriting only when the text differs ends the cycle: once "12,345" is
                        // set, formatting it again gives the same string and nothing happens.
                        if (formatted != s.toString()) {
                            // The watcher detaches itself around setText so its own rewrite does
                            // not re-enter afterTextChanged; other watchers on the field still see
                            // the new text.
                            editText.removeTextChangedListener(this)
                            editText.setText(formatted)
                            // setText resets the caret, so it is put back at the end of the
                            // formatted number.
                            editText.setSelection(formatted.length)
                            editText.addTextChangedListener(this)
                        }
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                })
            }
        }
    }

    private fun editTextConcatActionChangeListener(
        aEditText: TextInputEditText, aEditTextInput: TextInputLayout,
        aFiledType: com.pelronix.reilcrm.pojo.Field
    ) {
        // Added alongside any other watchers, so on a comma-formatted field this runs both for the
        // user's edit and for the formatter's rewrite.
        aEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // The lookup's result is discarded. It runs on every change, including
                // programmatic setText such as a date field being emptied after failing
                // validation.
                mActionBuilder.checkConcatActionBuilder(
                    aFiledType.fieldID ?: "",
                    "FieldOnChange"
                )

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Any validation error shown on the layout disappears as soon as the content
                // changes, and the error space collapses.
                aEditTextInput.error = null
                aEditTextInput.isErrorEnabled = false

            }

        })

    }

    /**
     * Replaces any key listener already set on the field, while its text watcher is added on top
     * of existing ones.
     */
    fun CalenderEditTextChangeListener(
        aEditText: TextInputEditText, aEditTextInputLAY: TextInputLayout,aFiledSubType: FieldSubType,aSaveValue: CommonSaveValue,aFiledType: com.pelronix.reilcrm.pojo.Field

    ) {
        // Checks the typed date when the user confirms it with the enter key
        aEditText.setOnKeyListener(object : View.OnKeyListener {
            // Only the key-down half of an enter press is checked, so one press raises at most one
            // alert.
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (event != null && event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    val text = aEditText.text.toString()
                    // Empty text is not validated, so an emptied date never alerts; the pattern
                    // checked against is the field's own fieldFormat.
                    if (text.isNotEmpty() && !TKHelper().isDateValid(text, aFiledType.fieldFormat.toString())) {
                        TKHelper().showAlert(aEditText.context, "Invalid Date " + aFiledType.fieldName)
                    }
                }
                // Returning false leaves the key unconsumed, so the enter press still reaches the
                // view's normal handling after the check.
                return false
            }
        })
        aEditText.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Typing clears the layout's error, as in the general change listener.
                    aEditTextInputLAY.error = null
                    aEditTextInputLAY.isErrorEnabled = false
                }
            }
        )

    }

    // Runs the date action builders attached to this field when it gains or loses focus
    fun CalenderFocusChangeListener(
        aEditText: TextInputEditText, aEditTextInputLAY: TextInputLayout,aSaveValue: CommonSaveValue,actionBilderSaveValue:ArrayList<ActionBuilderSaveValue>?,aField: com.pelronix.reilcrm.pojo.Field

    ) {
        // Replaces any focus listener on the view; see editTextConcatFocusChangeListener for the
        // same rule.
        aEditText.onFocusChangeListener = object : View.OnFocusChangeListener {

            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // One try wraps the whole loop, so an exception from any entry is printed and the
                // remaining entries are skipped for that focus event.
                try {
                    // A null list means focus changes do nothing at all in this listener,
                    // including the hint colour changes inside the loop.
                    if (actionBilderSaveValue != null) {
                        // Each entry is handled on its own, so a single focus change can fire
                        // several actions, in list order.
                        for (i in 0 until actionBilderSaveValue.size) {
                            val triggerOnTypeInternalName =
                                actionBilderSaveValue[i].getTriggerOnTypeInternalName()
                            val triggerActionInternalName =
                                actionBilderSaveValue[i].getTriggerActionInternalName()

                            val item = actionBilderSaveValue[i]

                            // On gain, the placeholder shows the expected date pattern and the
                            // floating label shows the field name. On loss, the placeholder is
                            // emptied.
                            if (hasFocus) {
                                setTextInputLayoutHintColor(
                                    aEditTextInputLAY,
                                    mContext!!,
                                    R.color.edittextfocus
                                )
                                aEditText.hint = aField.fieldFormat
                                aEditTextInputLAY.hint = aField.fieldName

                                // Concatenation entries are matched case-insensitively, while the
                                // trigger names below are compared exactly.
                                if(triggerActionInternalName.equals("ConcatAction", ignoreCase = true)) {

                                    // getActionBuilderFunction is called with the form layout,
                                    // fragment list, "1" and the form id before every
                                    // concatenation check. It runs once per concatenation entry on
                                    // each focus gain.
                                    mActionBuilder.getActionBuilderFunction(
                                        mContext,
                                        myDynamicLAY,
                                        mFragmentList,
                                        "1",
                                        mFormID
                                    )

                                    val triggerAction = mActionBuilder.checkConcatActionBuilder(
                                        aField.fieldID ?: "",
                                        "FieldOnFocus"
                                    )

                                    if (triggerAction.size > 0) {
                                        mLogger.e("FieldId", triggerAction[0])
                                        mLogger.e("Value", triggerAction[1])
                                    }
                                }
                                else {

                                    // mContext is cast to TKMainActivity here; the keyboard is
                                    // requested once per non-concatenation entry.
                                    TKHelper().show_keyboard(mContext as TKMainActivity)

                                    // Checks whether this field is one of the entry's four action
                                    // values. If it is, its own date must be valid before the
                                    // action runs; if not, the action runs without looking at this
                                    // field's text.
                                    if (item.getActionValue1()
                                            .equals(
                                                aField.internalName,
                                                ignoreCase = true
                                            ) || item.getActionValue2()
                                            .equals(
                                                aField.internalName,
                                                ignoreCase = true
                                            ) || item.getActionValue3()
                                            .equals(
                                                aField.internalName,
                                                ignoreCase = true
                                            ) || item.getActionValue4()
                                            .equals(
                                                aField.internalName,
                                                ignoreCase = true
                                            )
                                    ) {
                                        // Runs only when the save value is flagged for action
                                        // builders, the entry fires on focus, and the field holds
                                        // text.
                                        if (aSaveValue.isActionBilder()) {
                                            if (triggerOnTypeInternalName == "FieldOnFocus") {
                                                if (aEditText.text.toString().isNotEmpty()) {
                                                    val date: Boolean =
                                                        TKHelper().isDateValid(
                                                            aEditText.text.toString(),
                                                            aField.fieldFormat.toString()
                                                        )

                                                    if (date) {

                                                        // A one-entry list makes dateAndTimeActionBuilder
                                                        // process just this entry, not the whole list; the
                                                        // list is cleared once the call returns.
                                                        val actionBuilderList =
                                                            arrayListOf<ActionBuilderSaveValue>()
                                                        actionBuilderList.add(actionBilderSaveValue[i])

                                                        dateAndTimeActionBuilder(
                                                            aEditText,
                                                            aEditTextInputLAY,
                                                            aField,
                                                            actionBuilderList,
                                                            aSaveValue,
                                                            "FieldOnFocus"
                                                        )

                                                        actionBuilderList.clear()
                                                    } else {
                                                        // On focus gain an invalid date only raises an
                                                        // alert; the text is kept so the user can correct
                                                        // it.
                                                        TKHelper().showAlert(
                                                            mContext!!,
                                                            "Invalid Date " + aField.fieldName)
                                                    }


                                                }
                                            }

                                        }
                                    } else {
                                        // The field is not an action value here, so the focus
                                        // action runs even when the field is empty.
                                        if (aSaveValue.isActionBilder() && triggerOnTypeInternalName == "FieldOnFocus") {

                                            val actionBuilderList =
                                                arrayListOf<ActionBuilderSaveValue>()
                                            actionBuilderList.add(actionBilderSaveValue[i])

                                            dateAndTimeActionBuilder(
                                                aEditText,
                                                aEditTextInputLAY,
                                                aField,
                                                actionBuilderList,
                                                aSaveValue,
                                                "FieldOnFocus"
                                            )

                                            actionBuilderList.clear()
                                        }
                                    }
                                }


                            } else {

                                setTextInputLayoutHintColor(
                                    aEditTextInputLAY,
                                    mContext!!,
                                    R.color.text_hint_color
                                )
                                aEditText.hint = ""
                                aEditTextInputLAY.hint = aField.fieldName

                                // An invalid non-empty date is alerted and wiped. This sits inside
                                // the loop, so the first entry clears the text and later entries
                                // see an empty field, and the alert appears once per focus loss.
                                if (aEditText.text.toString().isNotEmpty() && !TKHelper().isDateValid(
                                        aEditText.text.toString(),
                                        aField.fieldFormat.toString()
                                    )
                                ) {
                                    TKHelper().showAlert(
                                        mContext!!,
                                        "Invalid Date " + aField.fieldName
                                    )
                                    // Emptying the field runs every text watcher on it, so the
                                    // concatenation change lookup and error clearing also run at
                                    // this point.
                                    aEditText.setText("")
                                }

                                // Same concatenation path as on focus gain, but looked up with the
                                // leave trigger.
                                if(triggerActionInternalName.equals("ConcatAction", ignoreCase = true)) {

                                    mActionBuilder.getActionBuilderFunction(
                                        mContext,
                                        myDynamicLAY,
                                        mFragmentList,
                                        "1",
                                        mFormID
                                    )

                                    val triggerAction = mActionBuilder.checkConcatActionBuilder(
                                        aField.fieldID ?: "",
                                        "FieldOnLeave"
                                    )

                                    if (triggerAction.size > 0) {
                                        mLogger.e("FieldId", triggerAction[0])
                                        mLogger.e("Value", triggerAction[1])
                                    }
                                }else {

                                    // Same action-value match as on focus gain; it decides whether
                                    // this field's date must be valid before leave and change
                                    // actions run.
                                    if (item.getActionValue1()
                                            .equals(
                                                aField.internalName,
                                                ignoreCase = true
                                            ) || item.getActionValue2()
                                            .equals(
                                                aField.internalName,
                                                ignoreCase = true
                                            ) || item.getActionValue3()
                                            .equals(
                                                aField.internalName,
                                                ignoreCase = true
                                            ) || item.getActionValue4()
                                            .equals(
                                                aField.internalName,
                                                ignoreCase = true
                                            )
                                    ) {

                                        if (aSaveValue.isActionBilder()) {
                                            if (triggerOnTypeInternalName == "FieldOnLeave") {
                                                // Text that failed validation was already cleared
                                                // above, so an invalid entry arrives here empty and
                                                // runs no leave action.
                                                if (aEditText.text.toString().isNotEmpty()) {
                                                    val date: Boolean =
                                                        TKHelper().isDateValid(
                                                            aEditText.text.toString(),
                                                            aField.fieldFormat.toString()
                                                        )
                                                    if (date) {

                                                        val actionBuilderList =
                                                            arrayListOf<ActionBuilderSaveValue>()
                                                        actionBuilderList.add(actionBilderSaveValue[i])

                                                        dateAndTimeActionBuilder(
                                                            aEditText,
                                                            aEditTextInputLAY,
                                                            aField,
                                                            actionBuilderList,
                                                            aSaveValue,
                                                            triggerOnTypeInternalName
                                                        )

                                                        actionBuilderList.clear()
                                                    } else {
                                                        TKHelper().showAlert(
                                                            mContext!!,
                                                            "Invalid Date " + aField.fieldName
                                                        )
                                                    }
                                                }
                                            }

                                            // A change action fires when the field is left rather
                                            // than on each keystroke, by comparing the text with
                                            // the last stored date.
                                            if (triggerOnTypeInternalName == "FieldOnChange") {

                                                // A null stored value suppresses change actions in
                                                // this listener. Example: with stored text X and
                                                // current text Y, leaving runs the action and stores
                                                // Y, so leaving again without edits does nothing.
                                                if (aSaveValue.dateOldValue != null) {
                                                    if ((aSaveValue.dateOldValue != aEditText.text.toString())
                                                    ) {

                                                        if (aEditText.text.toString().isNotEmpty()) {
                                                            val date: Boolean =
                                                                TKHelper().isDateValid(
                                                                    aEditText.text.toString(),
                                                                    aField.fieldFormat.toString()
                                                                )
                                                            if (date) {

                                                                val actionBuilderList =
                                                                    arrayListOf<ActionBuilderSaveValue>()
                                                                actionBuilderList.add(actionBilderSaveValue[i])

                                                                dateAndTimeActionBuilder(
                                                                    aEditText,
                                                                    aEditTextInputLAY,
                                                                    aField,
                                                                    actionBuilderList,
                                                                    aSaveValue,
                                                                    triggerOnTypeInternalName
                                                                )

                                                                actionBuilderList.clear()

                                                                // Stored only after a successful run, so an empty
                                                                // entry keeps the earlier value and is compared
                                                                // again on the next leave.
                                                                aSaveValue.setDateOldValue(
                                                                    aEditText.text.toString()
                                                                )


                                                            } else {
                                                                TKHelper().showAlert(
                                                                    mContext!!,
                                                                    "Invalid Date " + aField.fieldName
                                                                )
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    } else {

                                        // For a field that is not an action value, leave and
                                        // change actions run without validating or requiring text,
                                        // so an empty field can fire both.
                                        if (aSaveValue.isActionBilder()) {
                                            if (triggerOnTypeInternalName == "FieldOnLeave") {

                                                val actionBuilderList =
                                                    arrayListOf<ActionBuilderSaveValue>()
                                                actionBuilderList.add(actionBilderSaveValue[i])

                                                dateAndTimeActionBuilder(
                                                    aEditText,
                                                    aEditTextInputLAY,
                                                    aField,
                                                    actionBuilderList,
                                                    aSaveValue,
                                                    triggerOnTypeInternalName
                                                )

                                                actionBuilderList.clear()
                                            }

                                            // Same stored-value comparison as above, without the
                                            // non-empty and validity checks.
                                            if (triggerOnTypeInternalName == "FieldOnChange") {

                                                if (aSaveValue.dateOldValue != null) {
                                                    if ((aSaveValue.dateOldValue != aEditText.text.toString())
                                                    ) {

                                                        val actionBuilderList =
                                                            arrayListOf<ActionBuilderSaveValue>()
                                                        actionBuilderList.add(actionBilderSaveValue[i])

                                                        dateAndTimeActionBuilder(
                                                            aEditText,
                                                            aEditTextInputLAY,
                                                            aField,
                                                            actionBuilderList,
                                                            aSaveValue,
                                                            triggerOnTypeInternalName
                                                        )

                                                        actionBuilderList.clear()

                                                        // Stores the text even when it is empty, so clearing
                                                        // the field counts as one change and is not repeated
                                                        // on the next leave.
                                                        aSaveValue.setDateOldValue(
                                                            aEditText.text.toString()
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }

                        }
                    }
                } catch (e: Exception) {
                    // Errors are only printed to the stack trace. The user sees nothing, and
                    // whatever the earlier entries changed stays in place.
                    e.printStackTrace()
                }
            }

        }
    }

    /**
     * Reformats a date/time field and stores a one-entry value list for it. It then runs each
     * non-concat action-builder rule whose trigger type equals aAction, but only if aSaveValue is
     * flagged for the action builder. Rules that name this field are applied only to non-empty
     * text that is valid for the field format. Rules that do not name it are applied without that
     * check.
     */
    private fun dateAndTimeActionBuilder(
        aEditText: TextInputEditText,
        aEditTextInputLAY: TextInputLayout,
        aField : Field,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue,
        aAction: String
    ) {
        // Assumes the edit text's tag is a FormTag; any other tag throws ClassCastException here,
        // before anything is stored.
        val tag = aEditText.tag as FormTag

        // A local list, so setDateAction below sees only this field's value and the form's shared
        // task values are kept.
        val aTaskCommonVal = ArrayList<CommonSaveValue>()
        val aCommon = CommonSaveValue()
        aCommon.fieldName = tag.fieldName
        aCommon.internalName = tag.getInternalName()
        aCommon.fieldType = tag.getMFieldType()
        // The field format is passed as both source and target format, so the saved value stays in
        // the field's own display format.
        aCommon.setValue(TKHelper().convertDateTime(aEditText.text.toString(), aField.fieldFormat.toString(), aField.fieldFormat.toString()))

        aTaskCommonVal.add(aCommon)

        // The layout tag keeps a second form of the value, converted to the format returned for
        // the key fieldFormat + "DataBase". For example, a format of "dd/MM/yyyy" looks up
        // "dd/MM/yyyyDataBase".
        aEditTextInputLAY.tag = TKHelper().convertDateTime(aEditText.text.toString(), aField.fieldFormat.toString(), TKHelper().getDateTimeFormatBasedOnAction(aField.fieldFormat + "DataBase"))
        aEditText.setText(TKHelper().convertDateTime(aEditText.text.toString(), aField.fieldFormat.toString(), aField.fieldFormat.toString()))

        //For Action Builder Date Time Field Binding
        if (actionBilderSaveValue != null) {
            try {
                // The try wraps the whole loop, so an exception in one rule skips all remaining
                // rules and is only printed.
                for (ActionData in actionBilderSaveValue.indices) {
                    val triggerOnType = actionBilderSaveValue[ActionData].triggerOnTypeInternalName
                    val triggerActionInternalName =
                        actionBilderSaveValue[ActionData].triggerActionInternalName
                    val aActShemaData = actionBilderSaveValue[ActionData] as ActionBuilderSaveValue

                    // ConcatAction rules are never run from a date change.
                    if (!triggerActionInternalName.equals("ConcatAction", ignoreCase = true)) {
                        // Matches when the field's internal name equals any of the four action
                        // values, ignoring case.
                        if (aActShemaData.getActionValue1().equals(aField.internalName, ignoreCase = true) || aActShemaData.getActionValue2().equals(aField.internalName, ignoreCase = true) || aActShemaData.getActionValue3().equals(aField.internalName, ignoreCase = true) ||  aActShemaData.getActionValue4().equals(aField.internalName, ignoreCase = true)) {
                            if (aSaveValue.isActionBilder && triggerOnType == aAction) {
                                // Empty text skips the rule silently, without an alert.
                                if (!(aEditText.text.toString().length == 0)) {
                                    // Invalid text produces an alert naming the field, and the
                                    // rule is not run.
                                    if (TKHelper().isDateValid(
                                            aEditText.text.toString(),
                                            aField.fieldFormat.toString()
                                        )
                                    ) {
                                        val aShemaData =
                                            ArrayList<ActionBuilderSaveValue>()
                                        // Passes only the current rule, so each matching rule is
                                        // applied on its own against the single value built above.
                                        aShemaData.add(actionBilderSaveValue[ActionData])

                                        // Both outcomes reformat the text the same way after the
                                        // action has run.
                                        if (mActionBuilder.setDateAction(
                                                "Date",
                                                aTaskCommonVal,
                                                aShemaData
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
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Invalid Date ${aField.fieldName}"
                                        )
                                    }


                                }
                            }

                        } else if (aSaveValue.isActionBilder && triggerOnType == aAction) {

                            val aShemaData = ArrayList<ActionBuilderSaveValue>()

                            aShemaData.add(actionBilderSaveValue[ActionData])

                            if (mActionBuilder.setDateAction("Date", aTaskCommonVal, aShemaData)) {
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
                        }
                    }
                }
            } catch (ex: Exception) {
                // Errors are printed and swallowed. The field keeps whatever text was set before
                // the failure.
                ex.printStackTrace()
            }
        }


    }

    /**
     * Opens a non-cancelable lookup dialog for a single-choice field. On OK, it writes the
     * adapter's selected name into aSpinnerEDT and its id into aSpinnerLAYTag's tag, then records
     * task values. On cancel, it may rerun action-builder setup for one field type before closing.
     */
    fun customSingleDialog(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAYTag: TextInputLayout,
        aListID: ArrayList<ListValue>,
        aMobFormField: MobileFormField,
        aFiledType: Field,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue
    ) {
        var selectedTempID = ""
        var selectedID = ArrayList<ListValue>()

        // Rows with a null or empty text are dropped. For example, three values with one blank
        // text show two rows. The kept rows are the same objects as in aListID, so checks set
        // below persist on the caller's list.
        val aListFilerList = ArrayList<ListValue>()
        if (aListID.size > 0) {
            for (a in aListID.indices) {
                val list = aListID[a] as ListValue

                if (!list.getTextField().isNullOrEmpty()) {
                    aListFilerList.add(list)
                }

            }
        }

        //code For Pre Selected Data
        if (aSpinnerLAYTag.tag != null) {
            // A String tag is one stored id, such as the dataID written by OK below. An ArrayList
            // tag is a list of earlier selections. Any other tag type leaves both empty, so
            // nothing is pre-checked.
            if (aSpinnerLAYTag.tag is String) {
                selectedTempID = aSpinnerLAYTag.tag as String
            } else if (aSpinnerLAYTag.tag is ArrayList<*>) {
                selectedID = aSpinnerLAYTag.tag as ArrayList<ListValue>
            }

            // Only sets check to true and never clears it. A value checked by an earlier opening
            // stays checked.
            if (selectedTempID.isNotBlank()) {
                //>Filter For Single Data Selection
                for (a in aListFilerList.indices) {
                    val list = aListFilerList[a]
                    if (list.listValueID.equals(selectedTempID)) {
                        list.check = true
                    }
                }

            } else {
                for (a in aListFilerList.indices) {
                    val list = aListFilerList[a]
                    // Checks a row when any stored ListValue has the same listValueID.
                    if (selectedID.filter { it.listValueID.equals(list.listValueID) }.size > 0) {
                        list.check = true
                    }
                }
            }
        }


        // activity!! requires the fragment to be attached; otherwise opening the dialog throws.
        val aDialog = Dialog(activity!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back press and outside taps do not close it, so only the OK and cancel buttons dismiss
        // it.
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_filter)

        val aItemRC: RecyclerView = aDialog.findViewById(R.id.list_item)
        val aCloseTXT: TextView = aDialog.findViewById(R.id.ok_TXT)
        val aHeaderTXT: TextView = aDialog.findViewById(R.id.lable_txt)
        val aCohCloseTXT: TextView = aDialog.findViewById(R.id.cancel_TXT)
        val aNodataTXT: TextView = aDialog.findViewById(R.id.no_list_data_found)
        val aSearchEDT: EditText = aDialog.findViewById(R.id.item_search_EDT)

        // Only afterTextChanged acts. Each edit refilters the full prepared list, not the
        // previously filtered result.
        aSearchEDT.addTextChangedListener(object : TextWatcher {

            override
            fun afterTextChanged(s: Editable) {

                filter(
                    s.toString(),
                    aListFilerList,
                    aNodataTXT,
                    aItemRC,
                    aMobFormField.FieldName
                )
            }

            override
            fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override
            fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        aHeaderTXT.text = getString(R.string.lookup_title) + " " + aMobFormField.FieldName

        // With no rows, the list is hidden and the message uses the lower-cased field name. For
        // example, "Owner" shows "No owner found". fieldName!! throws if the name is null.
        if (aListFilerList.size > 0) {
            aItemRC.visibility = View.VISIBLE
            aNodataTXT.visibility = View.GONE
        } else {
            aNodataTXT.visibility = View.VISIBLE
            aItemRC.visibility = View.GONE
            aNodataTXT.text =
                "No ${aMobFormField.FieldName!!.lowercase()} found"
        }

        mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        aItemRC.layoutManager = mLayoutManager
        mSingleSelectionAdapter =
            activity?.let { TKSingleSelectionAdapter(it, aListFilerList) }!!
        aItemRC.adapter = mSingleSelectionAdapter

        aDialog.show()

        // Runs after selection. It updates the field first, then dismisses the dialog, then
        // records save values based on the field's internal name and isTask.
        aCloseTXT.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                TKHelper().hideKeyboard(mContext!!)
                val displayValue = mSingleSelectionAdapter.dataName
                // A name with a line break switches the field to multi-line sentence input;
                // otherwise it uses single-line word capitalisation.
                if(displayValue.contains("\n")){
                    aSpinnerEDT.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE

                }else{
                    aSpinnerEDT.inputType =  InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                }

                aSpinnerEDT.setText(displayValue)
                // The hint colour changes only when something was selected.
                if (displayValue.isNotEmpty()) {
                    setTextInputLayoutHintColor(aSpinnerLAYTag, mContext!!, R.color.edittextfocus)
                }
                // Stored as the tag so the next opening of this dialog reads it back as the
                // pre-selected id.
                aSpinnerLAYTag.tag = mSingleSelectionAdapter.dataID
                aDialog.dismiss()

                // Requires both fieldSubTypeID and fieldTypeID to be non-null. The returned
                // record's internalName becomes the fieldType of each saved value.
                val aSubFiled = mDBHelper.getFieldSubTypDetails(
                    "FieldSubType",
                    aFiledType.fieldSubTypeID!!, aFiledType.fieldTypeID!!
                )
                if (aFiledType.internalName.equals("ModuleID", ignoreCase = true) && isTask) {
                    val aCommon = CommonSaveValue()
                    aCommon.fieldName = aMobFormField.FieldName
                    aCommon.internalName = aFiledType.internalName
                    aCommon.fieldType = aSubFiled.internalName
                    aCommon.aDisplayValue = displayValue
                    aCommon.setValue(mSingleSelectionAdapter.dataID)
                    aTaskCommonVal.add(aCommon)

                    // The range is fixed when the loop starts, so entries appended inside it are
                    // not revisited. Each existing RecordID entry adds one empty value and one
                    // setSingleContactName("Task") call.
                    if (aTaskCommonVal.isNotEmpty() && aTaskCommonVal.size > 0) {
                        for (b in aTaskCommonVal.indices) {
                            val aListDetails = aTaskCommonVal[b] as CommonSaveValue
                            if (aListDetails.getInternalName()
                                    .equals("RecordID", ignoreCase = true)
                            ) {
                                val aData1 = CommonSaveValue()
                                aTaskCommonVal.add(aData1)
                                setSingleContactName("Task")
                            }

                        }
                    }

                } else if ((aFiledType.getInternalName()
                        .equals("Status", ignoreCase = true) || aFiledType.getInternalName()
                        .equals("TaskStatusID", ignoreCase = true)) && isTask
                ) {
                    // Compares the field's previous value, held in its FormTag, with a fixed id.
                    // setSingleContactName("Task2") runs only when the old value was that id and
                    // the new selection is a different one.
                    val aLastCode = aSpinnerEDT.tag as FormTag
                    if (aLastCode.getMValue() != null && aLastCode.getMValue()
                            .equals("3A90320F-526B-4C7B-A33B-925F4E48F47D", ignoreCase = true)
                    ) {
                        if (mSingleSelectionAdapter.dataID != "3A90320F-526B-4C7B-A33B-925F4E48F47D") {
                            setSingleContactName("Task2")
                        }
                    }

                    // Trimmed "Completed" maps to "Task_Complete", and every other status maps to
                    // "Task_InProgress". For example, "Completed " gives "Task_Complete" and
                    // "Open" gives "Task_InProgress".
                    var tempType = displayValue
                    //>Not in Progress Default In Progress
                    tempType = if (tempType.trim() == "Completed") {
                        "Task_Complete"
                    } else {
                        "Task_InProgress"
                    }

                    setSingleContactName(tempType)

                    // The status value is appended after setSingleContactName has run, unlike the
                    // module branch, which appends before its loop.
                    val aCommon = CommonSaveValue()
                    aCommon.fieldName = aMobFormField.FieldName
                    aCommon.internalName = aFiledType.internalName
                    aCommon.fieldType = aSubFiled.internalName
                    aCommon.aDisplayValue = displayValue
                    aCommon.setValue(mSingleSelectionAdapter.dataID)
                    aTaskCommonVal.add(aCommon)
                } else if (aFiledType.getInternalName()
                        .equals("RecordID", ignoreCase = true) && isTask
                ) {
                    // RecordID only appends its value, with no setSingleContactName call.
                    val aCommon = CommonSaveValue()
                    aCommon.fieldName = aMobFormField.FieldName
                    aCommon.internalName = aFiledType.internalName
                    aCommon.fieldType = aSubFiled.internalName
                    aCommon.aDisplayValue = displayValue
                    aCommon.setValue(mSingleSelectionAdapter.dataID)
                    aTaskCommonVal.add(aCommon)

                }
            }
        })

        // Cancel never writes the selection back; the field text and tag keep their earlier
        // values.
        aCohCloseTXT.setOnClickListener {
            // Runs only for one fixed field type id when aSaveValue is flagged for the action
            // builder.
            if (aFiledType.fieldTypeID.equals(
                    "17100000-0000-0000-0000-171000000300",
                    ignoreCase = true
                ) && aSaveValue.isActionBilder
            ) {
                // Calls with "1" and mFormID, then asks for concat rules on this field with the
                // "FieldOnLeave" trigger. A null fieldID is passed as an empty string.
                mActionBuilder.getActionBuilderFunction(
                    mContext,
                    myDynamicLAY, mFragmentList,
                    "1", mFormID
                )
                val elem =
                    mActionBuilder.checkConcatActionBuilder(aFiledType.fieldID ?: "", "FieldOnLeave")

                // Non-empty results are only logged, reading the first two entries; nothing is
                // applied to the form.
                if (elem.size > 0) {
                    mLogger.e("FieldId", elem[0])
                    mLogger.e("Value", elem[1])
                }

            }
            // Dismissal happens on every cancel, whether or not the action-builder branch ran.
            aDialog.dismiss()
        }


    }

    private fun setOffset(aPage: Int) {
        mOffset = aPage
    }

    private fun getOffSet(): Int {
        return mOffset
    }

    /*Drop down single select*/
    private fun customDropDownDialog(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAYTag: TextInputLayout,
        aListID: ArrayList<DropDownList>,
        aFiledName: String?
    ) {
        // activity!! throws if the fragment is not attached, so this dialog can only be opened
        // while the fragment has an activity.
        val aDialog = Dialog(activity!!)
        /*Selected value finding on Drop Down list*/
        if (aSpinnerLAYTag.tag != null) {
            for (a in 0 until aListID.size) {
                aListID[a].isChecked = false
            }
            // The current text, trimmed and compared without regard to case, is matched against
            // entries 0 and 1 on every pass. The list therefore needs at least two entries, and
            // each of those needs a non-null mValue.
            for (h in 0 until aListID.size) {
                if (aSpinnerEDT.text.toString().trim()
                        .equals(aListID[0].mValue!!.trim(), true)
                ) {

                    aListID[0].isChecked = true
                } else if (aSpinnerEDT.text.toString().trim()
                        .equals(aListID[1].mValue!!.trim(), true)
                ) {
                    aListID[1].isChecked = true
                }
            }
        }

        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back and outside taps do not close the dialog, so it ends only through OK or Cancel.
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_drop_down)
        val aItemRC = aDialog.findViewById<RecyclerView>(R.id.list_item)
        val aOkBTN = aDialog.findViewById<TextView>(R.id.ok_TXT)
        val aLablTXT = aDialog.findViewById<TextView>(R.id.lable_txt)
        val aCancelTXT = aDialog.findViewById<TextView>(R.id.cancel_TXT)
        aLablTXT.text = "Choose your $aFiledName"

        mLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        aItemRC.layoutManager = mLayoutManager
        mDropDownAdapterAdapter = TKDropDownAdapter(activity!!, aListID)
        aItemRC.adapter = mDropDownAdapterAdapter

        aDialog.show()
        // OK copies the adapter's selected name into the field and its ID into the layout tag;
        // hideKeyboard needs mContext to be set, or mContext!! throws.
        aOkBTN.setOnClickListener {
            TKHelper().hideKeyboard(mContext!!)
            aSpinnerEDT.setText(mDropDownAdapterAdapter.getDataName())
            aSpinnerLAYTag.tag = mDropDownAdapterAdapter.getDataID()
            aDialog.dismiss()
        }
        // Cancel dismisses without touching the text or the tag, so the earlier selection stays.
        aCancelTXT.setOnClickListener { aDialog.dismiss() }
    }

    /*Multi  select*/

    private fun customMultiDialog(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAY: TextInputLayout,
        aListData: ArrayList<ListValue>,
        filedName: String?,
        actionBilderSaveValue: java.util.ArrayList<ActionBuilderSaveValue>,
        aSaveValue: CommonSaveValue,
        aFiledType: Field,
    ) {
        // Only entries with a non-empty textField are shown, marked and searched; blank entries
        // never reach the adapter.
        val aListFilerList = ArrayList<ListValue>()

        /*Entries with a blank text are left out of the list*/

        if (aListData.size > 0) {
            for (a in 0 until aListData.size) {
                val aData = aListData[a]
                if (!aData.textField.isNullOrEmpty()) {
                    aListFilerList.add(aData)
                }
            }
        }

        // The tag is either a single ID String or an ArrayList of ListValue, which is what OK
        // stores at the end of this method. Any other tag type leaves both aID and aIDList empty,
        // so nothing is marked.
        if (aSpinnerLAY.tag != null) {

            var aID = ""
            var aIDList = ArrayList<ListValue>()

            if (aSpinnerLAY.tag is String) {
                aID = aSpinnerLAY.tag as String
            } else if (aSpinnerLAY.tag is ArrayList<*>) {
                aIDList = aSpinnerLAY.tag as ArrayList<ListValue>
            }

            /*Multi Select value finding on List*/
            if (aID != null && !aID.isBlank()) {
                for (k in 0 until aListFilerList.size) {
                    val aListData = aListFilerList[k]
                    // The single-ID match here is case-sensitive, unlike the paging code below,
                    // which ignores case.
                    if (aListData.listValueID.equals(aID, false)) {
                        aListData.check = true
                    }
                }
            } else {
                for (a in 0 until aListFilerList.size) {
                    val getListValue = aListFilerList[a].listValueID

                    // An entry is marked when any stored ListValue has the same listValueID; e.g.
                    // stored IDs {A, C} over entries A, B, C marks A and C.
                    val fltrdListValue = aIDList.filter { lv ->
                        lv.listValueID.equals(getListValue, false)
                    }
                    if (fltrdListValue.size > 0)
                        aListFilerList[a].check = true
                }
            }

        } else {
            // With no earlier selection, entries whose isDefault is "1" start checked. This walks
            // the unfiltered list, but it holds the same objects, so the shown entries are marked
            // too.
            for (a in 0 until aListData.size) {
                val aListItem = aListData[a]
                if (aListData[a].isDefault == "1") {
                    aListItem.check = true
                }
            }
        }

        val aDialog = Dialog(activity!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_filter)
        val aItemRC = aDialog.findViewById<RecyclerView>(R.id.list_item)
        val aOkBTN = aDialog.findViewById<TextView>(R.id.ok_TXT)
        val aLablTXT = aDialog.findViewById<TextView>(R.id.lable_txt)
        val aCancelTXT = aDialog.findViewById<TextView>(R.id.cancel_TXT)
        val aNodataTXT = aDialog.findViewById<TextView>(R.id.no_list_data_found)

        val aSearchEdi = aDialog.findViewById<EditText>(R.id.item_search_EDT)
        aLablTXT.text = "${getString(R.string.lookup_title)} $filedName"
        aSearchEdi.addTextChangedListener(object : TextWatcher {

            // Every edit of the search box runs the filter again over the non-blank entries,
            // passing the no-data label and the RecyclerView along with them.
            override fun afterTextChanged(q: Editable) {
                Multiselectfilter(
                    q.toString(),
                    aListFilerList,
                    aNodataTXT,
                    aItemRC,
                    filedName
                )
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int, count: Int
            ) {
            }
        })

        mLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        aItemRC.layoutManager = mLayoutManager
        mMultiSelectionAdapter =
            TKMultiSelectionAdapter(activity!!, aListFilerList)
        aItemRC.adapter = mMultiSelectionAdapter
        aDialog.show()
        aOkBTN.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val aData = mMultiSelectionAdapter.getDataName()
                // A non-empty name string has its last character removed by removeLastChar before
                // display; an empty one is set unchanged.
                if (aData != "")
                    aSpinnerEDT.setText(mFilterFunction.removeLastChar(aData))
                else
                    aSpinnerEDT.setText(aData)
                // The hint colour shows whether anything is selected: the hint colour when nothing
                // is chosen, the focus colour otherwise.
                if (aData.isEmpty()) {
                    setTextInputLayoutHintColor(
                        aSpinnerLAY,
                        mContext!!, R.color.text_hint_color
                    )
                } else {
                    setTextInputLayoutHintColor(
                        aSpinnerLAY,
                        mContext!!, R.color.edittextfocus
                    )
                }
                // This stored list is what the next opening reads back to pre-check entries.
                aSpinnerLAY.tag = mMultiSelectionAdapter.getData()
                aDialog.dismiss()
            }
        })
        aCancelTXT.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only for this one field type ID, and only when aSaveValue.isActionBilder()
                // returns true, does Cancel run the action builder with the on-leave flag set to
                // "1". It then looks up the "FieldOnLeave" result for this field, using an empty
                // string for a null fieldID.
                if (aFiledType.fieldTypeID.equals(
                        "17100000-0000-0000-0000-171000000300",
                        true
                    ) && aSaveValue.isActionBilder()
                ) {

                    /*Call Action builder*/
                    val aOnleave = "1"
                    mActionBuilder.getActionBuilderFunction(
                        mContext,
                        myDynamicLAY,
                        mFragmentList,
                        aOnleave,
                        mFormID
                    )
                    val aResult =
                        mActionBuilder.checkConcatActionBuilder(
                            aFiledType.fieldID ?: "",
                            "FieldOnLeave"
                        )
                    // The result is read as a pair: entry 0 is logged as the field ID and entry 1
                    // as the value, so a non-empty result must have at least two entries.
                    if (aResult.size > 0) {
                        mLogger.e("FieldId", aResult[0])
                        mLogger.e("Value", aResult[1])
                    }
                }
                aDialog.dismiss()
            }
        })
    }

    /**
     * Fetches the next page of lookup rows for aTableName and aSubFilter, pre-checks rows that
     * match the field's current selection, and appends the page to the single-select adapter.
     */
    private fun loadNextDataFromApi(aTableName: String, aSubFilter: String, aSpinnerLAYTag: TextInputLayout) {
        val filteredList: ArrayList<ListValue> = ArrayList()

        // The offset is advanced before the query, so even the first call skips
        // NO_OF_PAGE_LOAD_OFFSET rows; e.g. with an offset step of 20, successive calls query
        // offsets 20, 40 and 60.
        setOffset(getOffSet() + NO_OF_PAGE_LOAD_OFFSET)
        // The page size is passed as the string "20", separately from the offset step.
        val list = mDBHelper.getlookupPagination(
            aTableName,
            aSubFilter,
            "20",
            getOffSet()
        )
        val aListCount = list.size
        // An empty page hides the adapter's progress bar, which marks the end of the data; a page
        // whose rows all have blank text still calls update, with an empty list.
        if (aListCount > 0) {
            if (list.size > 0) {
                for (a in 0 until list.size) {
                    val aData = list[a]
                    if (!aData.textField.isNullOrEmpty()) {
                        filteredList.add(aData)
                    }
                }
            }

            if (aSpinnerLAYTag.tag != null) {
                val selected = aSpinnerLAYTag.tag

                var aID = ""
                var aIDList = ArrayList<ListValue>()

                // The tag is read the same way as in customMultiDialog, but ID matching here
                // ignores case.
                if (selected is String) {
                    aID = (selected) as String
                } else if (selected is ArrayList<*>) {
                    aIDList = (selected) as ArrayList<ListValue>
                }

                /*Multi Select value finding on List*/
                if (!aID.isNullOrBlank()) {
                    for (k in 0 until filteredList.size) {
                        val aListData = filteredList[k]
                        if (aListData.listValueID.equals(aID, true)) {
                            aListData.check = true
                        }
                    }
                } else {
                    for (a in 0 until filteredList.size) {
                        val aFilterValue = filteredList[a].listValueID
                        val fltrdListValue = aIDList.filter { lv ->
                            lv.listValueID.equals(
                                aFilterValue, true
                            )
                        }
                        if (fltrdListValue.size > 0) filteredList[a].check = true
                    }
                }
            }

            // Only the non-blank, pre-checked rows of this page are passed to the adapter.
            mSingleSelectionAdapter.update(filteredList)
        } else {
            mSingleSelectionAdapter.setProgressBarVisibility(false)
        }
    }

    // Collects the entered values of all form sections and copies them into the shared save list.
    fun getFormValue() {
        val aLAYCount = myDynamicLAY.childCount
        val aTempCommonArrayList = ArrayList<AddFormValue>()

        // A section whose columnSection is exactly "1" is read as a single column, and any other
        // value goes to getMultipleFormValue.
        for (i in 0 until aLAYCount) {
            val aChild = myDynamicLAY.getChildAt(i)
            val aColumnParent = aChild.findViewById<TextView>(R.id.parent_form_section)
            val aTag: FormTag = aColumnParent.tag as FormTag
            if (aTag.columnSection == "1") {
                getSingleFormValue(aChild, aTempCommonArrayList, i)
            } else {
                getMultipleFormValue(aChild, aTempCommonArrayList, i)
            }
        }

        // The nested loop has no break, so every shared entry with a matching internalName is
        // updated. If two collected values share a name, the later one wins. Collected values with
        // no match in the shared list are dropped.
        for (aTempItem in aTempCommonArrayList) {
            for (item in TkAddFormTabController.aCommonArrayList) {
                if (aTempItem.internalName == item.internalName) {
                    item.value = aTempItem.value
                    item.aDisplayValue = aTempItem.displayValue
                }
            }
        }

    }

    /**
     * Builds one AddFormValue per row of dynamic_parent_layout and appends it to aFormValue. All
     * readers write into the same object, and each one acts only when its own view carries a tag.
     * If a row somehow tagged two widgets, the reader called later would overwrite internalName
     * and value, so the call order decides the result.
     */
    private fun getSingleFormValue(parentView: View, aFormValue: ArrayList<AddFormValue>, aChild: Int) {

        val dynamicParent = parentView.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
        val aLAYCount = dynamicParent.childCount
        for (i in 0 until aLAYCount) {
            val childView = dynamicParent.getChildAt(i)
            val aEditText = childView!!.findViewById<TextInputEditText>(R.id.form_add_EDT)
            val aMultiLineEDT = childView.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
            val aSpinnerLAY = childView.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
            val aSpinnerEDT = childView.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
            val aCheckBoxLayout = childView.findViewById<LinearLayout>(R.id.form_checkbox_layout)
            val aCheckbox = childView.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
            val aSwitchCompat = childView.findViewById<SwitchCompat>(R.id.form_switch)
            val aSwitchCompatLayout = childView.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
            val aRadioGroup = childView.findViewById<RadioGroup>(R.id.form_radio_group)
            val aRadioGroupLayout = childView.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
            val imgAttachedPreview1 = childView.findViewById<ImageView>(R.id.img_attached_preview)
            val rlAttachmentPick1 = childView.findViewById<RelativeLayout>(R.id.rl_attachment_pick)
            val aDateTimeCalenderLAY = childView.findViewById<TextInputLayout>(R.id.form_editTextDate_LAY)
            val aDateTimeCalenderEDT = childView.findViewById<TextInputEditText>(R.id.form_editTextDate_EDT)
            val aValue = AddFormValue()
            getEditTextTagValue(aEditText, aValue, aChild)
            getMultiTextTagValue(aMultiLineEDT, aValue, aChild)
            getDateTimeCalenderTagValue(aDateTimeCalenderEDT, aValue, aChild, aDateTimeCalenderLAY)
            getSpinnerTagValue(aSpinnerEDT, aValue, aChild, aSpinnerLAY)
            getRadioGroupTagValue(aRadioGroupLayout, aRadioGroup, aValue, aChild)
            getSwitchTagValue(aSwitchCompatLayout, aValue, aChild, aSwitchCompat)
            getCheckBoxTagValue(aCheckBoxLayout, aValue, aChild, aCheckbox)
            getImageViewTagValue(aValue, imgAttachedPreview1)
            aFormValue.add(aValue)

        }

    }

    /**
     * Image and Document values are passed through unchanged. Only a Signature with a non-empty
     * mValue and a bitmap is written to a file first.
     */
    private fun getImageViewTagValue(aValue: AddFormValue, imgAttachedPreview1: ImageView) {
        if (imgAttachedPreview1.tag != null) {
            val aTag = imgAttachedPreview1.tag as FormTag
            aValue.internalName = "${aTag.internalName}"
            if (aTag.mFieldType == "Image" || aTag.mFieldType == "Document") {
                aValue.value = aTag.mValue ?: ""
            } else if (aTag.mValue?.isNotEmpty() == true) {
                if (aTag.bitmap != null) {
                    if (aTag.mFieldType == "Signature") {
                        // Save the drawn signature to a file and point the matching attachment of every form fragment to it
                        val aBitmap = aTag.bitmap
                        val aImagePath = Utility.bitmapToFile(aBitmap, mContext, mObjectModule.internalName)
                        // Only the first attachment whose mobileFormFieldID equals the tag's
                        // fieldID is updated in each fragment, because of the break.
                        for (k in 0 until mFragmentList.size) {
                            val object1 = mFragmentList[k] as TKAddFormFragment
                            for (j in 0 until object1.attachmentList.size) {
                                val aLibraries: MobileLibraries = object1.attachmentList[j]
                                if (aTag.fieldID == aLibraries.MobileFormFieldID) {
                                    object1.attachmentList[j].LocalFilePath = aImagePath
                                    break
                                }
                            }
                        }
                        // File.name keeps only the last path segment, so a path ending in
                        // /sig/sign.png stores "sign.png" in the tag. The bitmap is not cleared
                        // here, so every later call saves it again.
                        val file = File(aImagePath)
                        aTag.mValue = file.name
                    }
                    aValue.value = aTag.mValue ?: ""
                } else {
                    aValue.value = aTag.mValue ?: ""
                }
            } else {
                aValue.value = aTag.mValue ?: ""
            }
        }
    }

    /**
     * A checkbox is stored as "1" when ticked and "0" otherwise. The row's name comes from the tag
     * on the surrounding layout, not on the checkbox.
     */
    private fun getCheckBoxTagValue(aCheckBoxLayout: LinearLayout, aValue: AddFormValue, aChild: Int, aCheckbox: AppCompatCheckBox) {
        if (aCheckBoxLayout.tag != null) {
            val aTag = aCheckBoxLayout.tag as FormTag
            aValue.internalName = "${aTag.internalName}"
            if (aCheckbox.isChecked) {
                aValue.value = "1"
            } else {
                aValue.value = "0"
            }
        }
    }

    /**
     * Like the checkbox reader, but it reads the SwitchCompat state.
     */
    private fun getSwitchTagValue(aSwitchCompatLayout: LinearLayout, aValue: AddFormValue, aChild: Int, aSwitchCompat: SwitchCompat) {
        if (aSwitchCompatLayout.tag != null) {
            val aTag = aSwitchCompatLayout.tag as FormTag
            aValue.internalName = "${aTag.internalName}"
            if (aSwitchCompat.isChecked) {
                aValue.value = "1"
            } else {
                aValue.value = "0"
            }
        }
    }

    // The first radio button stands for "1", any other checked button for "0".
    private fun getRadioGroupTagValue(aRadioGroupLayout: LinearLayout, aRadioGroup: RadioGroup, aValue: AddFormValue, aChild: Int) {
        // If no button is checked, value is left as the earlier readers set it. With three buttons
        // and the second one checked, the result is "0".
        if (aRadioGroupLayout.tag != null) {
            val aTag = aRadioGroupLayout.tag as FormTag
            aValue.internalName = "${aTag.internalName}"
            for (i in 0 until aRadioGroup.childCount) {
                val aRadioButton = aRadioGroup.getChildAt(i)
                if (aRadioButton is RadioButton) {
                    if (i == 0) {
                        if (aRadioButton.isChecked) {
                            if (aRadioButton.isChecked) {
                                aValue.value = "1"
                            }
                            continue
                        }
                    }
                    if (aRadioButton.isChecked) {
                        aValue.value = "0"
                    }
                }
            }

        }
    }

    /**
     * Despite the spinner-style parameter names, this reads the date/lookup field. For LookupFull
     * (case-insensitive) and multi-select fields, the selected ListValue list is kept in the
     * layout's tag.
     */
    private fun getDateTimeCalenderTagValue(aSpinnerEDT: TextInputEditText, aValue: AddFormValue, aChild: Int, aSpinnerLAY: TextInputLayout) {
        if (aSpinnerEDT.tag != null) {
            val aTag = aSpinnerEDT.tag as FormTag
            aValue.internalName = "${aTag.internalName}"
            if (aTag.mFieldType.equals("LookupFull", ignoreCase = true)) {
                if (aSpinnerLAY.tag != null) {
                    val aListValue: ArrayList<ListValue> = aSpinnerLAY.tag as ArrayList<ListValue>
                    // For IDs 4 and 9 this builds "4,9,", and removeLastChar is applied to that
                    // string before it is stored. An empty list builds an empty string.
                    val sb = StringBuilder()
                    for (i in aListValue.indices) {
                        sb.append(aListValue[i].listValueID)
                        sb.append(",")
                    }
                    val aSelectrecoedValue = sb.toString()
                    aValue.value = mFilterFunction.removeLastChar(aSelectrecoedValue)
                    aValue.displayValue = "${aSpinnerEDT.text}"
                } else {
                    // No selection list on the layout means nothing was picked, so both the value
                    // and the display text are cleared.
                    aValue.value = ""
                    aValue.displayValue = ""
                }
            } else if (aTag.multiSelect == "1") {
                if (aSpinnerLAY.tag != null) {
                    val aListValue: ArrayList<ListValue> = aSpinnerLAY.tag as ArrayList<ListValue>
                    val sb = StringBuilder()
                    for (i in aListValue.indices) {
                        sb.append(aListValue[i].listValueID)
                        sb.append(",")
                    }
                    val aSelectrecoedValue = sb.toString()
                    aValue.value = mFilterFunction.removeLastChar(aSelectrecoedValue)
                    aValue.displayValue = "${aSpinnerEDT.text}"
                } else {
                    aValue.value = ""
                    aValue.displayValue = ""
                }
            } else {
                // Any other tagged field here is treated as a date or time, and the visible text
                // is converted to the stored format.
                if (aSpinnerEDT.text!!.isNotEmpty()) {
                    // Convert the shown date from its local format to the database format
                    var aDataLocalFomat: String? = null
                    // This comparison is case-sensitive, unlike the LookupFull check. A "DateTime"
                    // field looks up the format key "DateTimeManual", and any other type uses its
                    // own name, such as "Date".
                    if (aTag.mFieldType.equals("DateTime")) {
                        aDataLocalFomat = TKHelper().getDateTimeFormatBasedOnAction(
                            aTag.mFieldType!!.toString() + "Manual"
                        )
                    } else {
                        aDataLocalFomat = TKHelper().getDateTimeFormatBasedOnAction(
                            aTag.mFieldType!!.toString()
                        )
                    }
                    // The stored format key is the field type plus "DataBase", for example
                    // "DateTimeDataBase".
                    val aDataBaseFomat = TKHelper().getDateTimeFormatBasedOnAction(
                        aTag.mFieldType!!.toString() + "DataBase"
                    )
                    if (aTag.mFieldType.equals("DateTime")) {
                        // The entered DateTime text is expected to end at minutes, so seconds and
                        // milliseconds are appended: "14:30" becomes "14:30:00.000" before
                        // conversion.
                        val aSelectedDate = aSpinnerEDT.text!!.toString() + ":00.000"
                        aValue.value = TKHelper().convertManualDateTime(
                            aSelectedDate,
                            aDataLocalFomat,
                            aDataBaseFomat
                        )
                    } else {
                        aValue.value = TKHelper().convertDateTime(
                            aSpinnerEDT.text!!.toString(),
                            aDataLocalFomat,
                            aDataBaseFomat
                        )
                    }
                    // The display value keeps the text exactly as shown, while value holds the
                    // converted form.
                    aValue.displayValue = "${aSpinnerEDT.text}"
                } else {
                    aValue.value = ""
                    aValue.displayValue = ""
                }
            }
        }
    }

    /**
     * Reads a selection field. The chosen options come from the TextInputLayout's tag, while the
     * visible text of the edit text becomes displayValue. Nothing is written when the edit text
     * has no FormTag, and a null layout tag stores empty strings for both.
     */
    private fun getSpinnerTagValue(
        aSpinnerEDT: TextInputEditText,
        aValue: AddFormValue,
        aChild: Int,
        aSpinnerLAY: TextInputLayout
    ) {
        if (aSpinnerEDT.tag != null) {
            val tagValue = aSpinnerEDT.tag as FormTag
            aValue.internalName = tagValue.internalName.toString()
            // LookupFull is matched ignoring case, and it is checked before multiSelect, so a
            // LookupFull field is always joined as a list whatever its multiSelect flag.
            if (tagValue.mFieldType.equals("LookupFull", true)) {
                if (aSpinnerLAY.tag != null) {
                    val multiValue: ArrayList<ListValue> =
                        aSpinnerLAY.tag as ArrayList<ListValue>
                    // For options with IDs 3 and 7 this builds "3,7,", and the trailing comma is
                    // then handed to removeLastChar.
                    val multiID : StringBuilder = java.lang.StringBuilder()
                    for (i in 0 until multiValue.size) {
                        multiID.append(multiValue[i].listValueID)
                        multiID.append(",")
                    }
                    aValue.value = mFilterFunction.removeLastChar(multiID.toString())
                    aValue.displayValue = aSpinnerEDT.text.toString()
                } else {
                    aValue.value = ""
                    aValue.displayValue = ""
                }
            } else if (tagValue.multiSelect == "1") {// multi-select
                if (aSpinnerLAY.tag != null) {
                    val multiValue: ArrayList<ListValue> =
                        aSpinnerLAY.tag as ArrayList<ListValue>
                    val multiID: StringBuilder = StringBuilder()
                    for (i in 0 until multiValue.size) {
                        multiID.append(multiValue[i].listValueID)
                        multiID.append(",")
                    }
                    aValue.value = mFilterFunction.removeLastChar(multiID.toString())
                    aValue.displayValue = aSpinnerEDT.text.toString()
                } else {
                    aValue.value = ""
                    aValue.displayValue = ""
                }
            } else { // single select
                if (aSpinnerLAY.tag != null) {
                    // A single selection can be stored either as a plain ID string or as an option
                    // list; the unchecked cast below assumes any non-String tag is an ArrayList of
                    // ListValue.
                    if (aSpinnerLAY.tag is String){
                        aValue.value = aSpinnerLAY.tag as String
                        aValue.displayValue = aSpinnerEDT.text.toString()
                    }else {
                        val options: ArrayList<ListValue> =
                            aSpinnerLAY.tag as ArrayList<ListValue>
                        var ID: String = ""
                        // An empty option list stores an empty ID, and only the first option is
                        // used when several are present.
                        if (options.size > 0) {
                            ID = options[0].listValueID.orEmpty()
                        }
                        aValue.value = ID
                        aValue.displayValue = aSpinnerEDT.text.toString()
                    }
                } else {
                    aValue.value = ""
                    aValue.displayValue = ""
                }
            }
        }
    }

    /**
     * Reads a multiline text field into value after trimming; displayValue is left untouched.
     */
    private fun getMultiTextTagValue(
        aMultiLineEDT: TextInputEditText,
        aValue: AddFormValue,
        aChild: Int
    ) {
        if (aMultiLineEDT.tag != null) {
            val tagValue = aMultiLineEDT.tag as FormTag
            aValue.internalName = tagValue.internalName.toString()
            aValue.value = getTextValue(aMultiLineEDT)
        }
    }

    /**
     * Reads a single-line text field. For example, "1,250.50" on a comma-separated field becomes
     * "1250.50" before any decimal formatting is applied.
     */
    private fun getEditTextTagValue(
        aEditText: TextInputEditText,
        aValue: AddFormValue,
        aChild: Int
    ) {
        if (aEditText.tag != null) {
            val tagValue = aEditText.tag as FormTag
            aValue.internalName = tagValue.internalName.toString()
            // isCommaSeparate is compared case-sensitively with "1". All three branches finish
            // with checkDecimalTypeField, so formatting runs whether or not commas were present.
            if (tagValue.isCommaSeparate.equals("1", false)) {
                if (getTextValue(aEditText).contains(",", false)) {
                    aValue.value = getTextValue(aEditText).replace(",", "", false)
                    checkDecimalTypeField(tagValue, aValue)
                } else {
                    aValue.value = getTextValue(aEditText)
                    checkDecimalTypeField(tagValue, aValue)
                }
            } else {
                aValue.value = getTextValue(aEditText)
                checkDecimalTypeField(tagValue, aValue)
            }
        }
    }

    /**
     * Only Decimal, BigMoney and SmallMoney fields are changed, and their type names must match
     * exactly, including case. Every other field keeps its value as entered.
     */
    private fun checkDecimalTypeField(
        aFormTag: FormTag,
        aValue: AddFormValue
    ) {
        if (aFormTag.mFieldType.equals("Decimal", false) ||
            aFormTag.mFieldType.equals("BigMoney", false) ||
            aFormTag.mFieldType.equals("SmallMoney", false)) {
            // A null fieldID is looked up as an empty string, and a null decimalPlace falls back
            // to "0" when the value is converted.
            val fieldDetail: Field = mDBHelper.getFieldDetails("Field", aFormTag.fieldID ?:"")
            aValue.value = TKHelper().convertDecimalValue(
                aValue.value,
                fieldDetail.decimalPlace ?:"0"
            )
        }
    }

    /**
     * Fills aFormValue in layout order: for each row, every child of column one comes first, then
     * every child of column two.
     */
    private fun getMultipleFormValue(
        parentView: View,
        aFormValue: ArrayList<AddFormValue>,
        aChild: Int
    ) {
        val v = parentView.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
        val count = v.childCount
        for (i in 0 until count) {
            val col2View = v.getChildAt(i)
            // Each row child must contain the two-column section and both columns, otherwise
            // findViewById returns null and the non-null declarations throw.
            val two: LinearLayout = col2View.findViewById(
                R.id.form_two_column_section
            )
            val colOne: LinearLayout =
                two.findViewById(R.id.form_column_one)
            val colTwo: LinearLayout =
                two.findViewById(R.id.form_column_two)
            val colOneCount = colOne.childCount
            val colTwoCount = colTwo.childCount
            getSubchildValue(colOneCount, colOne, aChild, aFormValue)
            getSubchildValue(colTwoCount, colTwo, aChild, aFormValue)
        }
    }

    /**
     * Every child is expected to include all the widget ids looked up below, since each is
     * assigned to a non-null type.
     */
    private fun getSubchildValue(
        aColOneCount: Int,
        aColumnOne: LinearLayout,
        aChild: Int,
        aFormValue: ArrayList<AddFormValue>
    ) {
        for (i in 0 until aColOneCount) {
            val childAt = aColumnOne.getChildAt(i)
            val textEDT: TextInputEditText = childAt.findViewById(R.id.form_inflate_edit_EDT)
            val multiEDT: TextInputEditText = childAt.findViewById(R.id.form_add_inflate_mul_EDT)
            val spinnerLAY: TextInputLayout = childAt.findViewById(R.id.form_inflate_spinner_LAY)
            val spinnerEDT: TextInputEditText = childAt.findViewById(R.id.form_inflate_spinner_EDT)
            val checkbox : AppCompatCheckBox = childAt.findViewById(R.id.form_inflate_checkbox)
            val checkBoxLayout : LinearLayout = childAt.findViewById(R.id.form_inflate_checkbox_layout)
            val switchCompat : SwitchCompat = childAt.findViewById(R.id.form_inflate_switch)
            val switchLayout : LinearLayout = childAt.findViewById(
                R.id.form_inflate_SwitchCompat_layout)
            val radioGroup : RadioGroup = childAt.findViewById(R.id.form_inflate_radio_group)
            val radioGroupLayout : LinearLayout = childAt.findViewById(
                R.id.form_inflate_RadioGroup_layout)
            val imgAttachedPreview1: ImageView = childAt.findViewById(R.id.img_attached_preview)
            val rlAttachmentPick: RelativeLayout = childAt.findViewById(R.id.rl_attachment_pick)
            val dateTimeLayout : TextInputLayout = childAt.findViewById(R.id.form_editTextDate_LAY)
            val dateTimeEditText : TextInputEditText = childAt.findViewById(R.id.form_editTextDate_EDT)

            // A single AddFormValue is shared by all extractors. Each one writes only when its own
            // widget carries a tag, so when several are tagged, the last in the call order below
            // decides internalName and value.
            val addFormValue = AddFormValue()

            getEditTextTagValue(textEDT, addFormValue, aChild)
            // The multiline field goes through the same comma and decimal handling as the
            // single-line field.
            getEditTextTagValue(multiEDT, addFormValue, aChild)
            getDateTimeCalenderTagValue(dateTimeEditText, addFormValue, aChild, dateTimeLayout)
            getSpinnerTagValue(spinnerEDT, addFormValue, aChild, spinnerLAY)
            getRadioGroupTagValue(radioGroupLayout, radioGroup, addFormValue, aChild)
            getSwitchTagValue(switchLayout, addFormValue, aChild, switchCompat)
            getCheckBoxTagValue(checkBoxLayout, addFormValue, aChild, checkbox)
            getImageViewTagValue(addFormValue, imgAttachedPreview1)
            // An entry is added for every child, even when no widget carried a tag and the entry
            // is left in its default state.
            aFormValue.add(addFormValue)
        }
    }

    /**
     * A TextInputEditText is also a TextView, so both branches give the same result; any other
     * view returns an empty string.
     */
    private fun getTextValue(aView: View): String {
        if (aView is TextInputEditText) {
            // The trim predicate removes spaces and every control character at or below space,
            // such as tabs and newlines, from both ends.
            return aView.text.toString().trim { it <= ' ' }
        } else if (aView is TextView) {
            return aView.text.toString().trim { it <= ' ' }
        } else {
            return ""
        }
    }


    /**
     * Mark the label as required by appending a red star to it
     *
     * @param textInputLayout The underlying TextInputLayout that displays the hint
     */
    private fun markRequiredInRed(textInputLayout: TextInputLayout) {
        val builder = SpannableStringBuilder()
        builder.append(textInputLayout.hint)
        val redColor: ForegroundColorSpan = ForegroundColorSpan(Color.RED)
        // The span starts after the existing hint, so only the appended star is coloured. For the
        // hint "Amount" the span covers indexes 6 to 8, which is " *".
        val start = builder.length
        builder.append(" *")
        val end = builder.length
        // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the start of the span take its colour,
        // but not text inserted at the end.
        builder.setSpan(redColor, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // The builder is wrapped as an immutable SpannedString before assignment, so later edits
        // to it do not reach the hint.
        textInputLayout.hint = SpannedString(builder)
    }

    /**
     * Mark the label as required by appending a star to it
     *
     * @param textView The TextView that displays the label
     */
    private fun markRequiredInRed(textView: TextView) {
        val builder = SpannableStringBuilder()
        builder.append(textView.text)
        val redColor: ForegroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(textView.context, R.color.gray_font))
        val start = builder.length
        builder.append(" *")
        val end = builder.length
        builder.setSpan(redColor, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        textView.text = SpannedString(builder)
    }

    /**
     * Replace the hint with its plain text, dropping any styling
     * @param textInputLayout The underlying TextInputLayout that displays the hint
     */
    private fun markNotRequired(textInputLayout: TextInputLayout) {
        // Calling toString drops every span, including a star's colour; the star character itself
        // stays in the hint.
        textInputLayout.hint = textInputLayout.hint.toString()
    }
    /**
     * Replace the label with its plain text, dropping any styling
     * @param textView The TextView that displays the label
     */
    private fun markNotRequired(textView: TextView) {
        // As with the hint version, the star text added by markRequiredInRed stays and only its
        // styling is lost.
        textView.text = textView.text.toString()
    }

    /**
     * Add a symbol to the field hint
     *
     * @param textInputLayout The underlying TextInputLayout that displays the hint
     * @param aSymbolText The text or symbol to add to the hint
     */
    private fun addSymbolHint(textInputLayout: TextInputLayout, aSymbolText: String) {
        val builder = SpannableStringBuilder()
        builder.append(textInputLayout.hint)
        val grayColor: ForegroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(textInputLayout.context, R.color.gray_font))
        val start = builder.length
        // For the hint "Rate" and the symbol "%", the result is "Rate (%)", with only " (%)"
        // covered by the span.
        builder.append(" (" + aSymbolText + ")")
        val end = builder.length
        builder.setSpan(grayColor, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        textInputLayout.hint = SpannedString(builder)
    }

    //region Task Date Picker
    /**
     * SpinnerDate picker
     *
     * @param aSpinnerEDT
     * @param aSpinnerLAY
     * @param fieldFormat
     * @param aFieldName
     * @param aConditionName
     * */
    private fun taskDatePickerDialog(
        aSpinnerEDT: EditText, aSpinnerLAY: TextInputLayout,
        fieldFormat: String?, aFieldName: String, aConditionName: String
    ) {
        // The try only covers seeding and showing the dialog. The listener runs later, outside
        // this try, so its exceptions are not caught here.
        try {
            // Get Current Date
            val c = Calendar.getInstance()
            if (aSpinnerEDT.text.isEmpty()) {
                mYear = c.get(Calendar.YEAR)
                mMonth = c.get(Calendar.MONTH)
                mDay = c.get(Calendar.DAY_OF_MONTH)
            } else {
                if (aSpinnerEDT.text.isNotEmpty()) {
                    // The field text is re-rendered from fieldFormat as yyyy-MM-dd and split on
                    // "-", giving year, month and day in that order.
                    val split =
                        TKHelper().convertDateTime(aSpinnerEDT.text.toString(), fieldFormat.toString(), "yyyy-MM-dd")
                            .toString()
                            .split("-")
                    mYear = split[0].toInt()
                    mMonth = split[1].toInt() - 1 //since month numbered from 0
                    mDay = split[2].toInt()
                }
            }
            // aDate starts as the current moment and only its year, month and day are overwritten.
            // The current time of day therefore carries into the timestamp strings built below.
            val aDate = Calendar.getInstance()

            val datePickerDialog = DatePickerDialog(requireActivity(), { view, year, monthOfYear, dayOfMonth ->
                val fieldTag = aSpinnerEDT.tag as FormTag
                aDate[Calendar.YEAR] = year
                aDate[Calendar.MONTH] = monthOfYear
                aDate[Calendar.DAY_OF_MONTH] = dayOfMonth
                if (!fieldFormat.isNullOrEmpty()) {

                    // Start fields are matched by name, ignoring case. Their value is stored as a
                    // full timestamp so that later due or completion picks can compare against it.
                    if (aFieldName.equals("StartDate", true) || aFieldName.equals("StartOn", true)) {
                        aSpinnerEDT.setText(
                            SimpleDateFormat(fieldFormat).format(aDate.time))
                        aSpinnerLAY.tag =
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(aDate.time)
                        val aSaveValue = CommonSaveValue()
                        aSaveValue.setFieldName(fieldTag.fieldName)
                        aSaveValue.setInternalName(fieldTag.internalName)
                        aSaveValue.setFieldType(fieldTag.mFieldType)
                        val value =
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(aDate.time)
                        aSaveValue.setValue(value as Object)
                        // Each pick appends a new entry rather than replacing the old one, so
                        // repeated picks leave several entries with the same internalName.
                        aTaskCommonVal!!.add(aSaveValue)
                        setSingleContactName("Task1")
                    } else if (aFieldName.equals("DueDate", true) || aFieldName.equals("DueOn", true)) {
                        var compareStartDate: String = ""
                        // The scan keeps the last entry whose internalName matches aConditionName
                        // (ignoring case), so the most recent start pick is the one compared.
                        for (index in aTaskCommonVal!!.indices) {
                            val commonSaveValueObj = aTaskCommonVal!![index]
                            if (commonSaveValueObj.internalName.equals(aConditionName, true)) {
                                compareStartDate = commonSaveValueObj.value.toString()
                            }
                        }
                        // An empty string means no matching start entry was found. The user sees
                        // an alert and the field text stays unchanged.
                        if (compareStartDate != "") {
                            val value =
                                SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(aDate.time)
                            // The visible text is updated only when CheckDates returns true for
                            // the stored start value and the picked timestamp.
                            if (CheckDates(compareStartDate, value)) {
                                aSpinnerEDT.setText(
                                    SimpleDateFormat(fieldFormat).format(aDate.time)
                                )

                            } else {
                                TKHelper().showAlert(
                                    this@TKAddFormFragment.mContext!!,
                                    "Wrong date format"
                                )
                            }
                        } else {
                            TKHelper().showAlert(
                                this@TKAddFormFragment.mContext!!,
                                "Please select start date"
                            )
                        }

                    } else if (aFieldName.equals("DateCompleted", true) || aFieldName.equals("CompletedOn", true)) {
                        // Completion fields run the same lookup and check against the entry named
                        // by aConditionName.
                        var compareStartDate: String = ""
                        for (index in aTaskCommonVal!!.indices) {
                            val commonSaveValueObj = aTaskCommonVal!![index]
                            if (commonSaveValueObj.internalName.equals(aConditionName, true)) {
                                compareStartDate = commonSaveValueObj.value.toString()
                            }
                        }
                        var aCompletedOk = false
                        if (compareStartDate != "") {
                            val value =
                                SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(aDate.time)
                            if (CheckDates(compareStartDate, value)) {
                                aSpinnerEDT.setText(
                                    SimpleDateFormat(fieldFormat).format(aDate.time)
                                )
                                aCompletedOk = true
                            } else {
                                TKHelper().showAlert(
                                    this@TKAddFormFragment.mContext!!,
                                    "Wrong date format"
                                )
                            }
                        } else {
                            TKHelper().showAlert(
                                this@TKAddFormFragment.mContext!!,
                                "Please select start date"
                            )
                        }
                        // The completion entry is appended only when a start date was found and
                        // the check passed.
                        if (aCompletedOk) {
                            val aSaveValuePrecession = CommonSaveValue()
                            aSaveValuePrecession.setFieldName(fieldTag.fieldName)
                            aSaveValuePrecession.setInternalName(fieldTag.internalName)
                            aSaveValuePrecession.setFieldType(fieldTag.mFieldType)
                            val value =
                                SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(aDate.time)
                            aSaveValuePrecession.setValue(value as Object)
                            aTaskCommonVal!!.add(aSaveValuePrecession)
                        }
                    }
                } else {
                    // Without a field format, the display falls back to dd-MM-yyyy.
                    aSpinnerEDT.setText(
                        SimpleDateFormat("dd-MM-yyyy").format(aDate.time)
                    )
                }

                // This step and the ones after it run for every branch, including picks that were
                // rejected by an alert.
                this@TKAddFormFragment.setTextInputLayoutHintColor(
                    aSpinnerLAY,
                    this@TKAddFormFragment.mContext!!, R.color.edittextfocus
                );
                // In every branch the layout tag ends as yyyy-MM-dd, replacing the full timestamp
                // set in the start branch.
                aSpinnerLAY.tag =
                    SimpleDateFormat("yyyy-MM-dd").format(aDate.time)
                aSpinnerLAY.error = null
                aSpinnerLAY.isErrorEnabled = false
            }, mYear, mMonth, mDay)
            datePickerDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    /**
     * basicEditDatePickerDialog
     * */
    private fun datePickerDialog(
        aEditText: TextInputEditText, aEditTextInput: TextInputLayout,
        fieldFormat: String?, actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue, aFiledType: Field
    ) {

        try {
            // Get Current Date
            val c = Calendar.getInstance()
            // Seeding from the text happens only when it is non-empty and valid in fieldFormat.
            // Otherwise today is used, so the split below never sees unparseable text.
            if (!aEditText.text.isNullOrEmpty() && TKHelper().isDateValid(aEditText.text.toString(), fieldFormat.toString())) {
                if (!aEditText.text.isNullOrEmpty()) {
                    val split =
                        TKHelper().convertDateTime(aEditText.text.toString(), fieldFormat.toString(), "yyyy-MM-dd")
                            .toString().split("-")
                    mYear = split[0].toInt()
                    mMonth = split[1].toInt() - 1 //since month numbered from 0
                    mDay = split[2].toInt()
                }
            } else {
                mYear = c.get(Calendar.YEAR)
                mMonth = c.get(Calendar.MONTH)
                mDay = c.get(Calendar.DAY_OF_MONTH)
            }
            val aDate = Calendar.getInstance()
            val datePickerDialog = DatePickerDialog(requireActivity(), { view, year, monthOfYear, dayOfMonth ->
                val fieldTag = aEditText.tag as FormTag
                aDate[Calendar.YEAR] = year
                aDate[Calendar.MONTH] = monthOfYear
                aDate[Calendar.DAY_OF_MONTH] = dayOfMonth
                if (!fieldFormat.isNullOrEmpty()) {
                    // A local list on each pick: only this field's value is passed to the action
                    // builder, and the form's shared task values are kept.
                    val aTaskCommonVal = ArrayList<CommonSaveValue>()
                    // isActionBilder is dereferenced with !!, so a null flag throws inside the
                    // callback.
                    if (aSaveValue.isActionBilder!!) {
                        val aSaveValueDate = CommonSaveValue()
                        aSaveValueDate.setFieldName(fieldTag.fieldName)
                        aSaveValueDate.setInternalName(fieldTag.internalName)
                        aSaveValueDate.setFieldType(fieldTag.mFieldType)
                        // Here the saved value uses fieldFormat, unlike the task path, which saves
                        // a fixed timestamp pattern.
                        val value =
                            SimpleDateFormat(fieldFormat).format(aDate.time)
                        aSaveValueDate.setValue(value as Object)
                        aTaskCommonVal!!.add(aSaveValueDate)

                        aEditTextInput.tag =
                            SimpleDateFormat("yyyy-MM-dd").format(aDate.time)
                        aEditText.setText(
                            SimpleDateFormat(fieldFormat).format(aDate.time)
                        )
                        // This is called only after the text and the layout tag hold the new date,
                        // so the action builder sees the updated field.
                        callDateChangeActionBuilder(aSaveValue, aFiledType, actionBilderSaveValue,
                            aEditText, aEditTextInput, fieldTag, aDate, aTaskCommonVal!!
                        )
                    } else {
                        aEditText.setText(
                            SimpleDateFormat(fieldFormat).format(aDate.time)
                        )
                    }
                } else {
                    aEditText.setText(
                        SimpleDateFormat("dd-MM-yyyy").format(aDate.time)
                    )
                }
                // The tag is set again here so the path without the action builder also ends with
                // the yyyy-MM-dd form.
                aEditTextInput.tag =
                    SimpleDateFormat("yyyy-MM-dd").format(aDate.time)
                aEditTextInput.error = null
                aEditTextInput.isErrorEnabled = false
            }, mYear, mMonth, mDay)
            datePickerDialog.show()
            // The negative button is replaced so that Cancel calls callDateLeaveActionBuilder with
            // the same field context as a change.
            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    callDateLeaveActionBuilder(aSaveValue, aFiledType, actionBilderSaveValue,
                        aEditText, aEditTextInput)
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * basicEditDateTimePickerDialog
     * */
    private fun dateTimePickerDialog(
        aEditText: TextInputEditText, aEditTextInput: TextInputLayout,
        fieldFormat: String?, actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue, aFiledType: Field
    ) {
        // dateSelect is handed to the listener to receive the chosen values, while c only supplies
        // the fallback "now".
        val dateSelect = Calendar.getInstance()
        val c = Calendar.getInstance()
        // There is no try here, so a conversion or split failure propagates to the caller.
        if (!aEditText.text.isNullOrEmpty() && TKHelper().isDateValid(aEditText.text.toString(), fieldFormat.toString())) {
            if (!aEditText.text.isNullOrEmpty()) {
                // The text is converted to yyyy-MM-dd HH:mm:ss.SSS and split on the space. A time
                // part of "14:30:00.000" split on ":" gives hours 14 and minutes 30; seconds and
                // milliseconds are ignored.
                val split =
                    TKHelper().convertDateTime(aEditText.text.toString(), fieldFormat.toString(), "yyyy-MM-dd HH:mm:ss.SSS")
                        .toString().split(" ")

                val splitDate = split[0].toString().split("-")
                val splitTime = split[1].toString().split(":")

                mYear = splitDate[0].toInt()
                mMonth = splitDate[1].toInt() - 1 //since month numbered from 0
                mDay = splitDate[2].toInt()
                mHours = splitTime[0].toInt()
                mMinutes = splitTime[1].toInt()
            }
        } else {
            // The fallback seeds both the time and the date from the current moment.
            mHours = c.get(Calendar.HOUR_OF_DAY)
            mMinutes = c.get(Calendar.MINUTE)
            mYear = c.get(Calendar.YEAR)
            mMonth = c.get(Calendar.MONTH)
            mDay = c.get(Calendar.DAY_OF_MONTH)
        }
        // The dialog takes only year, month and day. mHours and mMinutes are left in the fields,
        // and dateTimeDateSetListener gets the field, format and action-builder context.
        val datePickerDialog = DatePickerDialog(
            this.requireContext(),
            dateTimeDateSetListener(
                dateSelect, aEditText,
                fieldFormat, aSaveValue, aEditTextInput, aFiledType, actionBilderSaveValue
            ),
            mYear,
            mMonth,
            mDay
        )
        datePickerDialog.show()
        // As in the date-only picker, Cancel is routed to callDateLeaveActionBuilder.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, which: Int) {
                callDateLeaveActionBuilder(
                    aSaveValue,
                    aFiledType,
                    actionBilderSaveValue,
                    aEditText, aEditTextInput
                )
            }
        })

    }

    /**
     * Date step of dateTimePickerDialog: keeps the picked day in aDate and asks for the time, then
     * writes the field in fieldFormat (the layout tag in yyyy-MM-dd HH:mm:ss.SSS) and runs the
     * field's date-change rules.
     */
    private fun dateTimeDateSetListener(
        aDate: Calendar, aEditText: TextInputEditText, fieldFormat: String?, aSaveValue: CommonSaveValue,
        aEditTextInput: TextInputLayout, aFiledType: Field, actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?
    ) = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
        aDate.set(year, month, dayOfMonth)
        TimePickerDialog(mContext, { _, hourOfDay, minute ->
            aDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
            aDate.set(Calendar.MINUTE, minute)
            aDate.set(Calendar.SECOND, 0)
            aDate.set(Calendar.MILLISECOND, 0)
            val fieldTag = aEditText.tag as FormTag
            val aFormat = if (fieldFormat.isNullOrEmpty()) "yyyy-MM-dd HH:mm:ss.SSS" else fieldFormat
            aEditTextInput.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(aDate.time)
            aEditText.setText(SimpleDateFormat(aFormat).format(aDate.time))
            if (aSaveValue.isActionBilder == true) {
                val aTaskCommonVal = ArrayList<CommonSaveValue>()
                val aSaveValueDate = CommonSaveValue()
                aSaveValueDate.fieldName = fieldTag.fieldName
                aSaveValueDate.internalName = fieldTag.internalName
                aSaveValueDate.fieldType = fieldTag.mFieldType
                aSaveValueDate.value = SimpleDateFormat(aFormat).format(aDate.time)
                aTaskCommonVal.add(aSaveValueDate)
                callDateChangeActionBuilder(aSaveValue, aFiledType, actionBilderSaveValue, aEditText, aEditTextInput, fieldTag, aDate, aTaskCommonVal)
            }
            aEditTextInput.error = null
            aEditTextInput.isErrorEnabled = false
        }, mHours, mMinutes, false).show()
    }

    /**
     * Runs only FieldOnChange rules that are not ConcatAction, and only while the field has text.
     * Each rule goes to setDateAction on its own. Whatever setDateAction returns, the field text
     * is rewritten from aDate in the tag's format: 14:05 with format "hh:mm a" becomes "02:05 PM".
     * Any exception is printed and swallowed, so the rules after a failing one are not run in this
     * call.
     */
    private fun callDateChangeActionBuilder(aSaveValue: CommonSaveValue, aFiledType: Field, actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
                                            aEditText: TextInputEditText, aEditTextInput: TextInputLayout, aTag: FormTag, aDate: Calendar, aTaskCommonVal:ArrayList<CommonSaveValue>) {
        try {
            if (actionBilderSaveValue != null) {
                for (j in actionBilderSaveValue.indices) {
                    val triggerOnTypeInternalName: String? = actionBilderSaveValue[j].triggerOnTypeInternalName
                    val triggerActionInternalName: String? = actionBilderSaveValue[j].triggerActionInternalName
                    // Kotlin's nullable equals with ignoreCase treats a null action name as not
                    // equal to "ConcatAction", so rules with no action name take this branch.
                    if (!triggerActionInternalName.equals("ConcatAction", ignoreCase = true)) {
                        if (aSaveValue.isActionBilder == true) {
                            if (triggerOnTypeInternalName == "FieldOnChange") {
                                if (aEditText.text.toString().isNotEmpty()) {
                                    // Wrapping the single rule in its own list makes setDateAction
                                    // evaluate exactly that rule and no other entry of the field's
                                    // rule list.
                                    val actionBuilderList = ArrayList<ActionBuilderSaveValue>()
                                    actionBuilderList.add(actionBilderSaveValue[j])
                                    if (mActionBuilder.setDateAction(
                                            "Date",
                                            aTaskCommonVal,
                                            actionBuilderList
                                        )
                                    ) {
                                        aEditText.setText(
                                            SimpleDateFormat(aTag.mFieldFormat).format(
                                                aDate.time
                                            )
                                        )
                                    } else {
                                        aEditText.setText(
                                            SimpleDateFormat(aTag.mFieldFormat).format(
                                                aDate.time
                                            )
                                        )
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
     * Handles FieldOnLeave rules for a time field and is reached from the picker's Cancel button.
     * If a non-concat rule names this field's internal name in any of actionValue1 to
     * actionValue4, it runs only on non-empty text that matches fieldFormat; otherwise an alert is
     * shown and that rule is skipped. Rules that don't name the field run with no check, even on
     * empty text. ConcatAction rules refresh the builder and look up concat results for this field
     * id.
     */
    private fun callDateLeaveActionBuilder(aSaveValue: CommonSaveValue, aFiledType: Field, actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
                                           aEditText: TextInputEditText, aEditTextInputLAY: TextInputLayout) {
        try {
            if (aSaveValue.isActionBilder == true) {
                if (actionBilderSaveValue != null) {
                    for (j in actionBilderSaveValue.indices) {
                        val fieldAction : ActionBuilderSaveValue  = actionBilderSaveValue[j]
                        val triggerOnTypeInternalName: String? = actionBilderSaveValue[j].triggerOnTypeInternalName
                        val triggerActionInternalName: String? = actionBilderSaveValue[j].triggerActionInternalName
                        if (!triggerActionInternalName.equals("ConcatAction", ignoreCase = true)) {
                            // The action uses this field's own value, so the entered date is validated first
                            if ( fieldAction .actionValue1.equals(aFiledType.internalName, true) ||
                                fieldAction .actionValue2.equals(aFiledType.internalName, true) ||
                                fieldAction .actionValue3.equals(aFiledType.internalName, true) ||
                                fieldAction .actionValue4.equals(aFiledType.internalName, true)
                            ) {
                                if (aSaveValue.isActionBilder == true) {
                                    if (triggerOnTypeInternalName == "FieldOnLeave") {
                                        if (aEditText.text.toString().isNotEmpty()) {
                                            // fieldFormat.toString() turns a null format into the
                                            // text "null", so a field with no format is checked
                                            // against that string.
                                            if (TKHelper().isDateValid(aEditText.text.toString(),aFiledType.fieldFormat.toString())) {
                                                val actionBuilderList = ArrayList<ActionBuilderSaveValue>()
                                                actionBuilderList.add(actionBilderSaveValue[j])
                                                // The trigger name is passed as well, so
                                                // dateAndTimeActionBuilder knows this run came from
                                                // leaving the field.
                                                dateAndTimeActionBuilder(aEditText,aEditTextInputLAY,aFiledType,actionBuilderList,aSaveValue,
                                                    "FieldOnLeave")
                                                actionBuilderList.clear()
                                            }else{
                                                TKHelper().showAlert(mContext!!, "Invalid Date ${aFiledType.fieldName}")
                                            }
                                        }
                                    }
                                }
                            } else {
                                // This branch needs no date check, since the rule reads other
                                // fields' values and not this one.
                                if (aSaveValue.isActionBilder == true) {
                                    if (triggerOnTypeInternalName == "FieldOnLeave") {
                                        val actionBuilderList = ArrayList<ActionBuilderSaveValue>()
                                        actionBuilderList.add(actionBilderSaveValue[j])
                                        dateAndTimeActionBuilder(aEditText,aEditTextInputLAY,aFiledType,actionBuilderList,aSaveValue,
                                            "FieldOnLeave")
                                        actionBuilderList.clear()
                                    }
                                }
                            }
                        } else {
                            // The builder is given the current context, layout, fragment list and
                            // form id before the concat lookup, so the lookup works on the form as
                            // it is now.
                            mActionBuilder.getActionBuilderFunction(
                                mContext,
                                myDynamicLAY,
                                mFragmentList,
                                "1",
                                mFormID
                            )
                            // A null field id is looked up as an empty string, not skipped.
                            val editLookValue: java.util.ArrayList<String> =
                                mActionBuilder.checkConcatActionBuilder(
                                    aFiledType.fieldID ?: "",
                                    "FieldOnLeave"
                                )
                            // The first two entries are read as field id and value and only
                            // logged; nothing is written back to the form here.
                            if (editLookValue.size > 0) {
                                mLogger.e("FieldId", editLookValue[0])
                                mLogger.e("Value", editLookValue[1])
                            }
                        }
                    }
                }
            }
        }

        catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Mirrors callDateLeaveActionBuilder for FieldOnFocus rules, with the same rule about
     * validating the date when a rule names this field. Here the try block sits inside the flag
     * and null checks, so it guards only the loop over the rules.
     */
    private fun callDateEnterActionBuilder(
        aEditText: TextInputEditText,aEditTextInputLAY: TextInputLayout,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue,
        aField: Field
    ) {

        if (aSaveValue.isActionBilder == true) {
            if (actionBilderSaveValue != null) {
                try{
                    for (j in actionBilderSaveValue.indices) {
                        val triggerOnTypeInternalName: String? =
                            actionBilderSaveValue[j].triggerOnTypeInternalName
                        val triggerActionInternalName: String? =
                            actionBilderSaveValue[j].triggerActionInternalName
                        val fieldAction: ActionBuilderSaveValue = actionBilderSaveValue[j]
                        if (!triggerActionInternalName.equals("ConcatAction", ignoreCase = true)) {
                            if (fieldAction.actionValue1.equals(aField.internalName, true) ||
                                fieldAction.actionValue2.equals(aField.internalName, true) ||
                                fieldAction.actionValue3.equals(aField.internalName, true) ||
                                fieldAction .actionValue4.equals(aField.internalName, true)
                            ) {
                                if (aSaveValue.isActionBilder == true) {
                                    // Only focus-triggered rules run here; change and leave rules
                                    // on the same field are left to their own handlers.
                                    if (triggerOnTypeInternalName == "FieldOnFocus") {
                                        if (aEditText.text.toString().isNotEmpty()) {
                                            if(TKHelper().isDateValid(aEditText.text.toString(), aField.fieldFormat.toString())) {
                                                val actionBuilderList = ArrayList<ActionBuilderSaveValue>()
                                                actionBuilderList.add(actionBilderSaveValue[j])
                                                dateAndTimeActionBuilder(
                                                    aEditText,aEditTextInputLAY,aField,actionBuilderList,aSaveValue,
                                                    "FieldOnFocus"
                                                )
                                                actionBuilderList.clear()
                                            }else{
                                                TKHelper().showAlert(mContext!!, "Invalid Date ${aField.fieldName}")
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (aSaveValue.isActionBilder == true) {
                                    if (triggerOnTypeInternalName == "FieldOnFocus") {
                                        val actionBuilderList = ArrayList<ActionBuilderSaveValue>()
                                        actionBuilderList.add(actionBilderSaveValue[j])
                                        dateAndTimeActionBuilder(aEditText,aEditTextInputLAY,aField,actionBuilderList,aSaveValue,
                                            "FieldOnFocus")
                                        actionBuilderList.clear()
                                    }
                                }
                            }
                        } else {
                            // Same concat refresh and lookup as on leave, but keyed on
                            // FieldOnFocus, so only concat rules for the focus trigger are
                            // returned.
                            mActionBuilder.getActionBuilderFunction(
                                mContext,
                                myDynamicLAY,
                                mFragmentList,
                                "1",
                                mFormID
                            )
                            val editLookValue: java.util.ArrayList<String> =
                                mActionBuilder.checkConcatActionBuilder(
                                    aField.fieldID ?: "",
                                    "FieldOnFocus"
                                )
                            if (editLookValue.size > 0) {
                                mLogger.e("FieldId", editLookValue[0])
                                mLogger.e("Value", editLookValue[1])
                            }
                        }
                    }
                }
                catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Opens a TimePickerDialog for a time field and applies the picked time to the field, its
     * layout tag and the action rules. The field's tag must be a FormTag; it gives the name,
     * internal name, type and format that the stored value and display use.
     */
    fun timePickerDialog(
        aEditText: TextInputEditText, aEditTextInput: TextInputLayout,
        fieldFormat: String?,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue,
        aFiledType: Field
    ) {
        // c only supplies the current hour and minute for seeding. aDate also starts at now and
        // then gets the picked hour and minute, so its date and seconds stay those of the moment
        // the dialog opened.
        val c = Calendar.getInstance()
        var aDate: Calendar = Calendar.getInstance()

        if (aEditText.text.isNullOrEmpty()) {
            mHours = c.get(Calendar.HOUR_OF_DAY)
            mMinutes = c.get(Calendar.MINUTE)
        } else {
            // Seeding from the field: if convertDateTime turns the text into "14:05", the split
            // gives hours 14 and minutes 5. Text that fails validation falls back to the clock,
            // the same as an empty field.
            if (TKHelper().isDateValid(aEditText.text.toString(),fieldFormat.toString())) {
                if (!aEditText.text.isNullOrEmpty()) {
                    val aEditFormDate =
                        TKHelper().convertDateTime(aEditText.text.toString(), fieldFormat.toString(), "HH:mm")
                            .toString()
                    val startDateSplits = aEditFormDate.split(":")
                    mHours = startDateSplits[0].toInt()
                    mMinutes = startDateSplits[1].toInt()
                }
            } else {
                mHours = c.get(Calendar.HOUR_OF_DAY)
                mMinutes = c.get(Calendar.MINUTE)
            }
        }
        // The last argument false opens the dialog in 12-hour AM/PM mode, whatever the field's own
        // format is.
        val timePickerDialog = TimePickerDialog(
            context,
            TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                aDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
                aDate.set(Calendar.MINUTE, minute)
                val aTag1: FormTag = aEditText.tag as FormTag
                // With no field format the time is shown as "HH:mm" and no action rules are run.
                if (fieldFormat.isNullOrEmpty()) {
                    aEditText.setText(SimpleDateFormat("HH:mm").format(aDate.getTime()))
                } else {
                    aTaskCommonVal = ArrayList<CommonSaveValue>()
                    if (aSaveValue.isActionBilder == true) {
                        val commonSaveValue = CommonSaveValue()
                        commonSaveValue.fieldName = aTag1.fieldName
                        commonSaveValue.internalName = aTag1.internalName
                        commonSaveValue.fieldType = aTag1.mFieldType
                        commonSaveValue.value = SimpleDateFormat(aTag1.mFieldFormat).format(aDate.time)
                        aTaskCommonVal.add(commonSaveValue)
                        // The layout's tag always keeps the 24-hour "HH:mm" form of the time,
                        // whatever the display format; it is set again after the branches so every
                        // path stores it.
                        aEditTextInput.tag = SimpleDateFormat("HH:mm").format(aDate.time)
                        aEditText.setText(SimpleDateFormat(aTag1.mFieldFormat).format(aDate.time))
                        // Called after the text is set, because the change handler skips its work
                        // when the field is empty.
                        callDateChangeActionBuilder(
                            aSaveValue,
                            aFiledType,
                            actionBilderSaveValue,
                            aEditText,
                            aEditTextInput,
                            aTag1,
                            aDate, aTaskCommonVal
                        )
                    } else {
                        aEditText.setText(SimpleDateFormat(aTag1.mFieldFormat).format(aDate.time))
                    }
                }
                // Resets the hint colour and clears any earlier error once a valid time has been
                // picked.
                setTextInputLayoutHintColor(aEditTextInput, mContext!!, R.color.edittextfocus);
                aEditTextInput.tag = SimpleDateFormat("HH:mm").format(aDate.time)
                aEditTextInput.setError(null);
                aEditTextInput.setErrorEnabled(false);
            },
            mHours,
            mMinutes,
            false
        )
        timePickerDialog.show()
        // The negative button is bound to the leave handler with the same arguments as the picker,
        // so FieldOnLeave rules get the field's current text.
        timePickerDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE, "Cancel",
            DialogInterface.OnClickListener { dialog, which ->
                callDateLeaveActionBuilder(aSaveValue, aFiledType, actionBilderSaveValue, aEditText, aEditTextInput)
            })
    }

    /**
     * Keeps the items whose textField or surName contains the search text, ignoring case under the
     * default locale. Matches go to mSingleSelectionAdapter; with none, the list is hidden and a
     * message is shown. Searching "an" keeps an item whose textField is "Plant". An empty search
     * string is contained in every value, so every item stays.
     */
    private fun filter( aSearchSTR:  String?, aItem: ArrayList<ListValue>, aNoRecordTXT: TextView,
                aItemRC: RecyclerView, aFiledName: String? ) {
        val temp: MutableList<ListValue> = java.util.ArrayList()
        for (d in  aItem) {
            if (d.textField!!.lowercase(Locale.getDefault()).contains(aSearchSTR!!.lowercase(
                    Locale.getDefault()
                )) ||d.surName!!.lowercase(Locale.getDefault()).contains(aSearchSTR!!.lowercase(
                    Locale.getDefault()))) {
                temp.add(d)
            }
        }
        // The list and the no-record text are toggled together, so exactly one of the two is
        // visible after every filter.
        if (temp.size > 0) {
            aNoRecordTXT.visibility = View.GONE
            aItemRC. visibility = View.VISIBLE
            mSingleSelectionAdapter.filterList(temp as java.util.ArrayList<ListValue>)
        } else {
            aNoRecordTXT.visibility = View.VISIBLE
            // For a field named "Customer" and search "xyz" this reads: No customer found for
            // "xyz".
            aNoRecordTXT.text ="No ${aFiledName!!.lowercase(Locale.getDefault())} found for " + "\"" + aSearchSTR + "\""
            aItemRC. visibility = View.GONE
        }
    }

    /**
     * Matches the search text without regard to case against each item's textField or surName. It
     * shows the matching items in the adapter, or shows a "No … found" message and hides the list
     * when nothing matches.
     */
    private fun Multiselectfilter(
        aSearchSTR: String,
        aItem: ArrayList<ListValue>,
        aNoRecordTXT: TextView,
        aItemRC: RecyclerView,
        aFiledName: String?
    ) {
        val aFilterList: ArrayList<ListValue> = ArrayList()

        for (mData in aItem) {
            // Either field matching is enough, so searching "an" keeps an item whose textField is
            // "Dan" even when its surName does not contain it.
            if (mData.textField!!.lowercase(Locale.getDefault()).contains(aSearchSTR.lowercase(Locale.getDefault())) ||
                mData.surName!!.lowercase(Locale.getDefault()).contains(aSearchSTR.lowercase(Locale.getDefault()))
            ) {
                aFilterList.add(mData)
            }
        }

        if (aFilterList.size > 0) {
            aNoRecordTXT.visibility = View.GONE
            aItemRC.visibility = View.VISIBLE

            // The adapter receives only the filtered subset, and the original aItem list is left
            // unchanged.
            mMultiSelectionAdapter.filterList(aFilterList)
        } else {

            aNoRecordTXT.visibility = View.VISIBLE
            // With aFiledName "Contact" and search "xy", the message reads "No contact found for
            // xy".
            aNoRecordTXT.text = "No " + aFiledName!!.lowercase(Locale.getDefault()) + " found for " + aSearchSTR
            aItemRC.visibility = View.GONE
        }
    }


    /**
     * Walks the view tree recursively and adds a keyboard-hiding touch listener to every view that
     * is not an EditText. Text boxes keep their normal touch behaviour.
     */
    fun setupUI(view: View) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (view !is EditText) {
            view.setOnTouchListener { v, event ->
                val mHelper = TKHelper()
                mHelper.hideKeyboard(mContext!!)
                // Returning false leaves the touch unconsumed, so the view's own click and scroll
                // handling still runs after the keyboard hides.
                false
            }
        }
        //If a layout container, iterate over children and seed recursion.
        if (view is ViewGroup) {
            // Container views get the listener themselves and also pass it on to each child.
            for (i in 0 until view.childCount) {
                val innerView = view.getChildAt(i)
                setupUI(innerView)
            }
        }
    }

    /**
     * Looks up the current module's ID in the "Module" table of the database helper. A non-null
     * result marks this form as a task form.
     */
    private fun taskModule() {
        val aModuleID = mObjectModule.moduleID!!
        val aTask = mDBHelper.getTaskModule("Module", aModuleID)
        if (aTask != null) {
            aTaskCommonVal = ArrayList()
            // Only ever set to true here, so a form that was once found to be a task stays
            // flagged.
            isTask = true
        }
    }

    /**
     * Returns true when d1 is earlier than or equal to d2, with both in the millisecond timestamp
     * pattern. If either string fails to parse, the exception is caught and the result stays
     * false.
     */
    internal fun CheckDates(d1: String, d2: String): Boolean {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        var b = false
        try {
            if (simpleDateFormat.parse(d1).before(simpleDateFormat.parse(d2))) {
                b = true

                //If start date is before end date
            } else if (simpleDateFormat.parse(d1) == simpleDateFormat.parse(d2)) {
                b = true

                //If two dates are equal
            } else {
                b = false
            }//If start date is after the end date
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return b
    }


    /**
     * Runs only once the permission check passes and the field has a file size type ID. The size
     * rules are loaded into aFileSizeType, and the tapped field is stored so the activity result
     * can be matched to it. Image fields open a bottom sheet of capture choices, and Document
     * fields open the file picker directly.
     */
    private fun selectAttachment(clickFieldInfo: FormTag, aFiledType: Field) {
        try {


            val mHelper = TKHelper()
            if (mHelper.requestPermission(activity)) {
                val aFileSizeTypeInfo = aFiledType.fileSizeTypeID
                if (!aFileSizeTypeInfo.isNullOrEmpty()) {
                    aFileSizeType =
                        mDBHelper.getFileSizeDetails("FileSizeType", aFiledType.fileSizeTypeID)
                    photoPaths.clear()
                    docPaths.clear()
                    currentFieldTagDetails = clickFieldInfo
                    currentField = aFiledType


                    // The check compares the field type exactly against "Image" and then
                    // "Document"; any other type does nothing after the state above is saved.
                    if (clickFieldInfo.mFieldType == "Image") {
                        val sheetView =
                            layoutInflater.inflate(R.layout.bottom_sheet_options, null)


                        val mBottomSheetDialog = BottomSheetDialog(mContext!!)

                        val photo = sheetView.findViewById<TextView>(R.id.txt_photo_capture)
                        val video = sheetView.findViewById<TextView>(R.id.txt_video_capture)
                        val pick = sheetView.findViewById<TextView>(R.id.txt_on_pick)

                        // The video option appears only when isIncludeVideos is "1". In that case
                        // the photo option stays visible only if the allowed file type list has
                        // more than one entry, separated by commas. In every other case the photo
                        // option keeps its layout default.
                        if (!currentFieldTagDetails.isIncludeVideos.isNullOrEmpty()) {
                            if (currentFieldTagDetails.isIncludeVideos == "1") {
                                if (currentFieldTagDetails.mFieldAllowFileType!!.contains(",")) {
                                    photo.visibility = View.VISIBLE
                                } else {
                                    photo.visibility = View.GONE
                                }
                                video.visibility = View.VISIBLE
                            } else {
                                video.visibility = View.GONE
                            }
                        } else {
                            video.visibility = View.GONE
                        }



                        photo!!.setOnClickListener {
                            // Each capture gets a new file named from the current time to the
                            // millisecond, so repeated captures do not reuse a name.
                            mediaFile =
                                File(
                                    Environment.getExternalStorageDirectory().absolutePath + "/IMG_" + TKHelper().currentDateTimeWithMilliSec + ".jpg"
                                )
                            // FileProvider gives the camera app a content URI instead of a raw
                            // file path, and the read-permission flag lets it use that URI.
                            videoUri = FileProvider.getUriForFile(
                                activity!!, "com.pelronix.reilcrm.provider",
                                mediaFile
                            )
                            val i = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            i.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            // Request code 257 marks a photo capture result.
                            startActivityForResult(i, 257)
                            mBottomSheetDialog.dismiss()

                        }

                        video.setOnClickListener {
                            mediaFile =
                                File(
                                    Environment.getExternalStorageDirectory().absolutePath + "/VID_" + TKHelper().currentDateTimeWithMilliSec + ".mp4"
                                )


                            videoUri = FileProvider.getUriForFile(
                                activity!!, "com.pelronix.reilcrm.provider",
                                mediaFile
                            )
                            val videoCapture =
                                Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                            videoCapture.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                            videoCapture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                            videoCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            startActivityForResult(
                                videoCapture,
                                513
                            )
                            mBottomSheetDialog.dismiss()

                        }


                        pick!!.setOnClickListener {
                            // Passes the shared path lists and the current field to the picker
                            // helper so it can fill them, with intMaxCount as the selection limit.
                            Utility.onPickPhoto(
                                intMaxCount,
                                photoPaths,
                                docPaths,
                                context as Activity,
                                this,
                                currentFieldTagDetails,
                                aFiledType
                            )
                            mBottomSheetDialog.dismiss()
                        }
                        mBottomSheetDialog.setContentView(sheetView)


                        mBottomSheetDialog.show()
                    } else if (currentFieldTagDetails.mFieldType == "Document") {
                        // Turns allowed types like ".pdf,.doc" into the suffix list ["pdf",
                        // "doc"]. A single type is added without its dot as well.
                        val mType = aFiledType.allowedFileTypes!!.replace(".", "")
                        var mList = java.util.ArrayList<String>()

                        if (aFiledType.allowedFileTypes!!.contains(",")) {

                            mList = mType.split(",") as java.util.ArrayList<String>
                        } else {
                            mList.add(mType)
                        }

                        val i = Intent(mContext, NormalFilePickActivity::class.java)
                        // Allows only one document per pick.
                        i.putExtra("MaxNumber", 1)
                        i.putExtra("Suffix", mList.toTypedArray())
                        // Request code 1024 marks the document picker result.
                        startActivityForResult(i, 1024)
                    }
                } else {
                    val mHelper = TKHelper()
                    // Shown when the field has no file size type ID; no picker or capture is
                    // started in that case.
                    mHelper.showAlert(mContext!!, "No File size given")
                }
            }

        } catch (e: java.lang.Exception) {
            // Any failure while setting up the picker or capture is printed and not rethrown, so
            // the tap simply has no effect.
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every branch catches its own exceptions and only prints them. A missing extra, a null
        // formType or an uninitialized lateinit field therefore leaves the form unchanged instead
        // of crashing.
        when (requestCode) {


            /**
             * Capture From Camera Dynamic Subgrid
             * */
            210 -> try {
                when {
                    resultCode == RESULT_OK -> {
                        val updatedFilePaths = ArrayList<String>()
                        tKSubGridFields!!.updateImageToSubgridField(
                            210,
                            updatedFilePaths
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            /**
             * Pick From Gallery Dynamic Subgrid
             * */
            211 -> try {
                when {
                    resultCode == RESULT_OK -> if (data != null) {
                        val updatedFilePaths = ArrayList<String>()
                        // Copies the "SELECTED_PHOTOS" extra. If the key is absent, the !! throws
                        // and the catch leaves the subgrid untouched.
                        updatedFilePaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS")!!)
                        tKSubGridFields!!.updateImageToSubgridField(
                            211,
                            updatedFilePaths
                        )
                    }
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            233 -> try {

                if (resultCode == RESULT_OK && data != null) {

                    // A fresh list replaces the previous selection instead of appending to it, so
                    // picking twice shows only the second set. docPaths is left as it was.
                    photoPaths = ArrayList()
                    photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS")!!)

                    // Values other than "1" and "2" match no branch, and nothing is previewed. A
                    // null formType throws and is caught below.
                    when (currentFieldTagDetails.formType!!) {

                        "1" -> setImageUploadPreviewSingle(
                            currentFieldTagDetails,
                            photoPaths,
                            docPaths
                        )
                        "2" -> setImageUploadPreviewMultiple(
                            currentFieldTagDetails,
                            photoPaths,
                            docPaths
                        )
                    }

                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            257 -> try {
                when {
                    resultCode == RESULT_OK -> {
                        photoPaths = ArrayList()
                        val updatedImageFilePaths = ArrayList<String>()
                        // The captured path comes from mediaFile, which is why this branch never
                        // checks data for null.
                        updatedImageFilePaths.add(mediaFile.path)
                        photoPaths.addAll(updatedImageFilePaths)

                        // Serialized only for logging. For example, one capture logs a one-element
                        // JSON array holding the file path.
                        val photoPathJArray = Gson().toJson(photoPaths)
                        mLogger.e("PHOTO_PATHS", photoPathJArray)

                        when (currentFieldTagDetails.formType!!) {
                            "1" -> setImageUploadPreviewSingle(
                                currentFieldTagDetails,
                                photoPaths,
                                docPaths
                            )
                            "2" -> setImageUploadPreviewMultiple(
                                currentFieldTagDetails,
                                photoPaths,
                                docPaths
                            )
                        }

                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            513 -> try {
                when {
                    resultCode == RESULT_OK -> {

                        // Same handling as 257, without the log: photoPaths becomes exactly the
                        // one mediaFile path.
                        photoPaths = ArrayList()
                        val updatedImageFilePaths = ArrayList<String>()
                        updatedImageFilePaths.add(mediaFile.path)

                        photoPaths.addAll(updatedImageFilePaths)

                        when (currentFieldTagDetails.formType!!) {
                            "1" -> setImageUploadPreviewSingle(
                                currentFieldTagDetails,
                                photoPaths,
                                docPaths
                            )
                            "2" -> setImageUploadPreviewMultiple(
                                currentFieldTagDetails,
                                photoPaths,
                                docPaths
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Unlike the other branches, the result check sits outside the try, so a cancelled
            // pick skips the whole block.
            1024 -> if (resultCode == RESULT_OK && data != null) {

                try {
                    docPaths = ArrayList()
                    val updatedDocFilePaths = ArrayList<String>()
                    val filePhotos =
                        data.getParcelableArrayListExtra<NormalFile>("ResultPickFILE")
                    // Only the first picked file is kept. An empty list throws
                    // IndexOutOfBoundsException and a missing extra fails the !!, and both are
                    // caught below, with docPaths already reset to empty.
                    updatedDocFilePaths.add(filePhotos!![0].path)
                    docPaths.addAll(updatedDocFilePaths)

                    when (currentFieldTagDetails.formType!!) {
                        "1" -> setImageUploadPreviewSingle(
                            currentFieldTagDetails,
                            photoPaths,
                            docPaths
                        )
                        "2" -> setImageUploadPreviewMultiple(
                            currentFieldTagDetails,
                            photoPaths,
                            docPaths
                        )
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }


    /**
     * Sets up the preview of selected images/docs in the two-column sections of the form
     */
    private fun setImageUploadPreviewMultiple(
        currentFieldTagDetails: FormTag,
        photoPaths: ArrayList<String>,
        docPaths: ArrayList<String>, aBitmap: Bitmap? = null
    ) {

        val formParenChildCnt = myDynamicLAY.childCount

        // One list is shared by every setAttachmentView call in this pass, so whatever those calls
        // add to it accumulates across all sections and columns.
        val filePaths = ArrayList<String>()
        for (i in 0 until formParenChildCnt) {

            val child = myDynamicLAY.getChildAt(i)

            val mParentFormSection = child.findViewById<TextView>(R.id.parent_form_section)
            // Every section header must carry a FormTag as its tag. Any other tag, including null,
            // makes this cast throw, which ends the walk in the caller's catch.
            val formTag = mParentFormSection.tag as FormTag

            val mDynamicParentLayout =
                child.findViewById<View>(R.id.dynamic_parent_layout) as LinearLayout
            val subChildCnt = mDynamicParentLayout.childCount

            // Worked example: 2 sections, each with 3 rows whose columns hold 2 and 1 views, give
            // 2 × 3 × (2 + 1) = 18 setAttachmentView calls.
            for (j in 0 until subChildCnt) {

                val subChild = mDynamicParentLayout.getChildAt(j)

                // Every row must contain these column ids. A missing id gives null, and the
                // non-null cast throws.
                val formSection = subChild.findViewById<View>(R.id.form_two_column_section)
                val mFormTwoColumnSection = formSection as LinearLayout
                val mFormColumn1 =
                    mFormTwoColumnSection.findViewById<View>(R.id.form_column_one) as LinearLayout
                val mFormColumn2 =
                    mFormTwoColumnSection.findViewById<View>(R.id.form_column_two) as LinearLayout

                val columnCnt1 = mFormColumn1.childCount
                val columnCnt2 = mFormColumn2.childCount

                setSubchildValue1(
                    columnCnt1,
                    mFormColumn1,
                    currentFieldTagDetails,
                    photoPaths,
                    docPaths,
                    aBitmap,
                    filePaths
                )
                // The second column goes through the same helper, so within each row column one's
                // views are visited before column two's.
                setSubchildValue1(
                    columnCnt2,
                    mFormColumn2,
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
     * Visits the first aColOneCount children of a single column and serves both columns. The
     * caller passes that column's childCount, so every child is visited.
     */
    private fun setSubchildValue1(
        aColOneCount: Int, aColumnOne: LinearLayout, currentFieldTagDetails: FormTag,
        photoPaths: ArrayList<String>, docPaths: ArrayList<String>,
        aBitmap: Bitmap?, filePaths: ArrayList<String>
    ) {

        var subChild: View
        for (i in 0 until aColOneCount) {
            subChild = aColumnOne.getChildAt(i)
            this.setAttachmentView(
                filePaths,
                currentFieldTagDetails,
                photoPaths,
                docPaths,
                aBitmap,
                subChild
            )
        }

    }

    /**
     * Sets up the preview of selected images/docs in the single-column sections of the form
     */
    private fun setImageUploadPreviewSingle(
        currentFieldTagDetails: FormTag,
        photoPaths: ArrayList<String>,
        docPaths: ArrayList<String>, aBitmap: Bitmap? = null
    ) {

        // Uses the same shared filePaths list as the two-column walk, but each row goes to
        // setAttachmentView whole, with no section-tag or column lookup.
        val filePaths = ArrayList<String>()
        val formParenChildCnt = myDynamicLAY.childCount
        for (i in 0 until formParenChildCnt) {

            val child = myDynamicLAY.getChildAt(i)
            val mDynamicParentLayout =
                child.findViewById<View>(R.id.dynamic_parent_layout) as LinearLayout
            val subChildCnt = mDynamicParentLayout.childCount

            for (j in 0 until subChildCnt) {
                // The row view itself is the leaf here, so 2 sections of 3 rows give 6 calls.
                val subChild = mDynamicParentLayout.getChildAt(j)
                this.setAttachmentView(
                    filePaths,
                    currentFieldTagDetails,
                    photoPaths,
                    docPaths,
                    aBitmap,
                    subChild
                )
            }

        }

    }

    /**
     * Attaches the first chosen file to the attachment view of the field after checking it
     * against the field's allowed size and file format, and sets up the delete listener
     */
    private fun setAttachmentView(
        filePaths: ArrayList<String>,
        currentFieldTagDetails: FormTag,
        photoPaths: ArrayList<String>?,
        docPaths: ArrayList<String>?,
        aBitmap: Bitmap?,
        aSubChildView: View
    ) {

        // All seven views come from the same row, so aSubChildView must be the attachment row of
        // this field. A missing id yields null, and the first use of that view then throws.
        val imgAttachedPreview = aSubChildView.findViewById<ImageView>(R.id.img_attached_preview)

        val rlAttachmentPick = aSubChildView.findViewById<RelativeLayout>(R.id.rl_attachment_pick)

        val linAttachmentDetails = aSubChildView.findViewById<LinearLayout>(R.id.lin_attachment_details)

        val ivFileType = aSubChildView.findViewById<ImageView>(R.id.iv_file_type)

        val ivFileDelete = aSubChildView.findViewById<ImageView>(R.id.iv_file_delete)

        val tvFileName = aSubChildView.findViewById<TextView>(R.id.tv_file_name)

        val imgPlayIcon = aSubChildView.findViewById<ImageView>(R.id.img_play_icon)

        // When the pick area has no tag, everything is skipped, including wiring the delete
        // button.
        if (rlAttachmentPick.tag != null) {

            // This mutates the caller's filePaths list. Entries it already held stay ahead of the
            // appended ones, and only filePaths[0] is ever validated.
            if (photoPaths != null)
                filePaths.addAll(photoPaths)
            if (docPaths != null)
                filePaths.addAll(docPaths)


            // The preview's tag must be a FormTag or this cast throws. The same object becomes the
            // delete button's tag, so the delete listener changes the preview's tag in place.
            val deleteTag = imgAttachedPreview.tag as FormTag

            //Add Tag for the delete ImageView
            ivFileDelete.tag = deleteTag

            // With no paths, the type branches are skipped, but the delete listener below is still
            // set.
            if (filePaths.isNotEmpty()) {

                // One id is made per call, upper-cased, and passed to whichever allowFileAttach
                // call runs.
                val uniqueId = TKHelper().createUniqueId().uppercase()

                if (currentFieldTagDetails.mFieldType == "Image") {
                    val previewTag = imgAttachedPreview.tag as FormTag

                    // Nothing is attached and no alert is shown unless the incoming field's name
                    // matches the field this row's preview belongs to.
                    if (currentFieldTagDetails.fieldName == previewTag.fieldName) {

                        if (aFileSizeType.byteValue.isNullOrEmpty()) {

                            TKHelper().showAlert(mContext!!, "No file size exceeds the limit allowed")

                        } else {
                            val length = File(filePaths[0]).length()

                            val fileLimit = currentField.allowedFileSize!!.toLong()

                            // Integer division truncates at each step. A 4,190,000-byte file gives
                            // kb 4091, mb 3 and gb 0, so it passes a 3 MB limit. The comparisons
                            // below are strict, so a size equal to the limit is accepted.
                            val kb: Long = length / 1024
                            val mb: Long = kb / 1024
                            val gb = mb / 1024

                            var extension = File(
                                filePaths[0]
                            ).extension

                            // The helper's boolean result chooses between the size checks and the
                            // format alert, which quotes previewTag's allowed types.
                            if (TKHelper().checkImageFileFormat(currentFieldTagDetails.mFieldAllowFileType!!, extension)) {

                                // Only the size that matches the unit is compared. The KB, MB and
                                // GB branches differ only in which truncated size they test and
                                // which unit the alert names.
                                if (aFileSizeType.internalName.equals("KB",true)) {

                                    if (kb > fileLimit) {
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Document size exceeds the allowed size limit ${
                                                currentField.allowedFileSize!!.toInt()
                                            } KB"
                                        )
                                    } else {

                                        // allowFileAttach receives the preview's tag, this row's
                                        // views, the id made above and the caller's bitmap.
                                        allowFileAttach(
                                            currentFieldTagDetails.fieldID,
                                            filePaths[0],
                                            uniqueId,
                                            previewTag,
                                            aBitmap,
                                            currentFieldTagDetails.mFieldType!!,
                                            imgAttachedPreview,
                                            tvFileName,
                                            ivFileType,
                                            linAttachmentDetails,
                                            imgPlayIcon
                                        )
                                    }
                                } else if (aFileSizeType.internalName.equals("MB",true)) {

                                    if (mb > fileLimit) {
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Document size exceeds the allowed size limit ${
                                                currentField.allowedFileSize!!.toInt()
                                            } MB"
                                        )
                                    } else {

                                        allowFileAttach(
                                            currentFieldTagDetails.fieldID,
                                            filePaths[0],
                                            uniqueId,
                                            previewTag,
                                            aBitmap,
                                            currentFieldTagDetails.mFieldType!!,
                                            imgAttachedPreview,
                                            tvFileName,
                                            ivFileType,
                                            linAttachmentDetails,
                                            imgPlayIcon
                                        )
                                    }
                                }  else if (aFileSizeType.internalName.equals("GB",true)) {

                                    if (gb > fileLimit) {
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Document size exceeds the allowed size limit ${
                                                currentField.allowedFileSize!!.toInt()
                                            } GB"
                                        )
                                    } else {

                                        allowFileAttach(
                                            currentFieldTagDetails.fieldID,
                                            filePaths[0],
                                            uniqueId,
                                            previewTag,
                                            aBitmap,
                                            currentFieldTagDetails.mFieldType!!,
                                            imgAttachedPreview,
                                            tvFileName,
                                            ivFileType,
                                            linAttachmentDetails,
                                            imgPlayIcon
                                        )
                                    }
                                } else {
                                    // An internalName other than KB, MB or GB attaches the image
                                    // without any size comparison.
                                    allowFileAttach(
                                        currentFieldTagDetails.fieldID,
                                        filePaths[0],
                                        uniqueId,
                                        previewTag,
                                        aBitmap,
                                        currentFieldTagDetails.mFieldType!!,
                                        imgAttachedPreview,
                                        tvFileName,
                                        ivFileType,
                                        linAttachmentDetails,
                                        imgPlayIcon
                                    )
                                }
                            } else {
                                TKHelper().showAlert(
                                    mContext!!,
                                    "Required file format is " + previewTag.mFieldAllowFileType
                                )

                            }
                        }
                    }

                } else if (currentFieldTagDetails.mFieldType == "Signature") {

                    // Signature fields skip the byteValue, format and size checks and attach as
                    // soon as the field names match.
                    val previewTag = imgAttachedPreview.tag as FormTag

                    if (currentFieldTagDetails.fieldName == previewTag.fieldName) {

                        allowFileAttach(
                            currentFieldTagDetails.fieldID,
                            filePaths[0],
                            uniqueId,
                            previewTag,
                            aBitmap,
                            currentFieldTagDetails.mFieldType!!,
                            imgAttachedPreview,
                            tvFileName,
                            ivFileType,
                            linAttachmentDetails,
                            imgPlayIcon
                        )


                    }
                } else if (currentFieldTagDetails.mFieldType == "Document") {


                    // A file whose length is 0 or less is rejected first. File.length() also
                    // returns 0 for a path that does not exist, so a missing file gets the same
                    // alert.
                    val lengthDoc = File(filePaths[0]).length()

                    val previewTag = imgAttachedPreview.tag as FormTag

                    if (currentFieldTagDetails.fieldName == previewTag.fieldName) {

                        if (lengthDoc <= 0) {

                            TKHelper().showAlert(mContext!!, "Please select valid file")

                        } else {
                            if (aFileSizeType.byteValue.isNullOrEmpty()) {

                                TKHelper().showAlert(mContext!!, "No file size exceeds the limit allowed")

                            } else {
                                // This reads the same preview tag again, so deleteTag is the same
                                // object as previewTag, and the field-name check repeats the one
                                // above.
                                val deleteTag = imgAttachedPreview.tag as FormTag

                                if (currentFieldTagDetails.fieldName == deleteTag.fieldName) {


                                    val length = File(filePaths[0]).length()

                                    val fileLimit = currentField.allowedFileSize!!.toLong()

                                    val kb: Long = length / 1024
                                    val mb: Long = kb / 1024
                                    val gb = mb / 1024

                                    var extension = File(
                                        filePaths[0]
                                    ).extension

                                    // Unlike the Image branch, this format check is a substring
                                    // test on the allowed-type string, and it is case-sensitive.
                                    // With allowed types "pdf,docx", extension "doc" passes
                                    // because it occurs inside "docx", while "PDF" fails.
                                    if (currentFieldTagDetails.mFieldAllowFileType!!.contains(extension)) {

                                        // For Document fields, an internalName other than KB, MB
                                        // or GB matches none of these branches, so the file is
                                        // neither attached nor rejected with an alert.
                                        if (aFileSizeType.internalName.equals("KB",true)) {

                                            if (kb > fileLimit) {
                                                TKHelper().showAlert(
                                                    mContext!!,
                                                    "Document size exceeds the allowed size limit ${
                                                        currentField.allowedFileSize!!.toInt()
                                                    } KB"
                                                )
                                            } else {

                                                allowFileAttach(
                                                    currentFieldTagDetails.fieldID,
                                                    filePaths[0],
                                                    uniqueId,
                                                    deleteTag,
                                                    aBitmap,
                                                    currentFieldTagDetails.mFieldType!!,
                                                    imgAttachedPreview,
                                                    tvFileName,
                                                    ivFileType,
                                                    linAttachmentDetails,
                                                    imgPlayIcon
                                                )
                                            }
                                        } else if (aFileSizeType.internalName.equals("MB",true)) {

                                            if (mb > fileLimit) {
                                                TKHelper().showAlert(
                                                    mContext!!,
                                                    "Document size exceeds the allowed size limit ${
                                                        currentField.allowedFileSize!!.toInt()
                                                    } MB"
                                                )
                                            } else {

                                                // Only the MB path makes the pick area visible
                                                // before attaching. The KB and GB paths leave its
                                                // visibility unchanged.
                                                rlAttachmentPick.visibility = View.VISIBLE

                                                allowFileAttach(
                                                    currentFieldTagDetails.fieldID,
                                                    filePaths[0],
                                                    uniqueId,
                                                    deleteTag,
                                                    aBitmap,
                                                    currentFieldTagDetails.mFieldType!!,
                                                    imgAttachedPreview,
                                                    tvFileName,
                                                    ivFileType,
                                                    linAttachmentDetails,
                                                    imgPlayIcon
                                                )
                                            }
                                        } else if (aFileSizeType.internalName.equals("GB",true)) {

                                            if (gb > fileLimit) {
                                                TKHelper().showAlert(
                                                    mContext!!,
                                                    "Document size exceeds the allowed size limit ${
                                                        currentField.allowedFileSize!!.toInt()
                                                    } GB"
                                                )
                                            } else {

                                                allowFileAttach(
                                                    currentFieldTagDetails.fieldID,
                                                    filePaths[0],
                                                    uniqueId,
                                                    deleteTag,
                                                    aBitmap,
                                                    currentFieldTagDetails.mFieldType!!,
                                                    imgAttachedPreview,
                                                    tvFileName,
                                                    ivFileType,
                                                    linAttachmentDetails,
                                                    imgPlayIcon
                                                )
                                            }
                                        }
                                    } else {
                                        // The alert quotes the allowed-type string from the
                                        // preview's tag, as the Image branch does.
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Required file format is " + deleteTag.mFieldAllowFileType
                                        )

                                    }
                                }
                            }
                        }
                    }
                }
            }


            // A View holds one click listener, so each call that reaches this point replaces the
            // earlier one. The tag is read at click time, so the listener acts on whichever
            // FormTag the button holds then.
            ivFileDelete.setOnClickListener {

                val tag = ivFileDelete.tag as FormTag

                // Logs the tag's internalName, which identifies the entry being removed.
                mLogger.e("DeletedFilePosition", tag.internalName.toString())

                // Returns the row to its empty state: the play icon and file details are hidden
                // and the bare preview shows again.
                imgPlayIcon.visibility = View.GONE
                linAttachmentDetails.visibility = View.GONE
                imgAttachedPreview.visibility = View.VISIBLE
                // Blanking mValue on the shared tag also clears the value on the preview's tag,
                // since it is the same object, before clearImage receives both.
                tag.mValue = ""
                val deletedTag = ivFileDelete.tag
                clearImage(tag, imgAttachedPreview)
            }
        }
    }

    /**
     * Only the first entry for the field is removed, since the loop breaks after one removal; an
     * empty list skips the loop.
     */
    private fun clearImage(aTag: FormTag, imgAttachedPreview1: ImageView){
        if (attachmentList.size > 0) {
            for (i in 0 until attachmentList.size) {
                if (attachmentList[i].MobileFormFieldID == aTag.fieldID) {
                    attachmentList.removeAt(i)
                    break
                }
            }
        }
        // Resets the preview by loading `Uri.EMPTY`, so Glide shows the placeholder that matches
        // the field type. A field type outside these four keeps its attachment removed but leaves
        // the preview unchanged.
        if (aTag.mFieldType == "Image"){
            // A value of "1" means the image field also accepts videos, so the combined
            // image/video placeholder is shown instead of the image one.
            if(aTag.isIncludeVideos == "1"){
                Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                        .placeholder(R.drawable.ic_image_video_placeholder).into(imgAttachedPreview1)
            }
            else{
                TKHelper().setImageDisplayType(imgAttachedPreview1,"3")
                Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                        .placeholder(R.drawable.ic_image_placeholder)
                        .into(imgAttachedPreview1)
            } }
        else if (aTag.mFieldType == "Document"){
            // Document and Video fields share the file placeholder.
            Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                    .placeholder(R.drawable.ic_file_placeholder)
                    .into(imgAttachedPreview1)
        }
        else if (aTag.mFieldType == "Signature"){
            Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                    .placeholder(R.drawable.ic_signature_placeholder)
                    .into(imgAttachedPreview1)
        }
        else if (aTag.mFieldType == "Video"){
            Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                    .placeholder(R.drawable.ic_file_placeholder)
                    .into(imgAttachedPreview1)
        }

    }

    /**
     * Returns false when the file is rejected, which leaves the field's value unchanged. Note that
     * the earlier entry for `fieldID` has already been removed at that point, because the removal
     * runs before the type check.
     */
    private fun setAttachmentList(
        fieldID: String,
        filePaths: String,
        aUniqueID: String,
        aTag: FormTag,
        bitmap: Bitmap?,
        mFieldType: String
    ): Boolean {

        val aURI: String
        val aFiledName: String

        // Whether this is a signature is decided here by the `mFieldType` parameter, but the
        // `when` below branches on `aTag.mFieldType`. Both must agree for a signature to be stored
        // as a bitmap string.
        if (mFieldType == "Signature") {
            // A signature has no file path. The path and display name are both the bitmap's
            // `toString()` text, and the bitmap itself is kept on the tag.
            aURI =bitmap.toString()
            aFiledName = bitmap.toString()
            aTag.bitmap = bitmap
        }
        else {
            // For example, a path `/sdcard/x/report.pdf` gives the name `report.pdf`, which
            // becomes the field value on success.
            val file = File(filePaths)
            aFiledName = file.name
            aURI = filePaths
        }

        if (attachmentList.size > 0) {
            for (i in 0 until attachmentList.size) {
                if (attachmentList[i].MobileFormFieldID == fieldID) {
                    attachmentList.removeAt(i)
                    break
                }
            }
        }

        when {
            // The entry's `mobileFormFieldID` comes from `currentFieldTagDetails`, not from the
            // `fieldID` argument, so callers set that field first, as `showSignatureAlert` does.
            aTag.mFieldType == "Signature" -> {
                attachmentList.add(
                    MobileLibraries(
                        aUniqueID, mObjectModule.moduleID.toString(),
                        mObjectModule.internalName.toString(),
                        "", currentFieldTagDetails.fieldID.toString()
                        , aTag.mFieldType!!, aURI, "0"
                    )
                )
                aTag.mValue = aFiledName
            }
            aTag.mFieldType == "Image" -> {
                // The check is a case-insensitive substring test of the extension against the
                // allowed-type text. For example, `photo.PNG` gives `PNG`, which matches
                // `.jpg,.png`. A name without a dot gives an empty extension, which always
                // matches.
                if (!aTag.mFieldAllowFileType!!.contains(File(aURI).extension, true)) {
                    // An image with a disallowed extension is rejected only when the allowed type
                    // is exactly `.mp4`; otherwise it is still attached.
                    if(aTag.mFieldAllowFileType.equals(".mp4",true)){
                        TKHelper().showAlert(mContext!!, "Required file format is ${aTag.mFieldAllowFileType}")
                        return false
                    }else{
                        attachmentList.add(
                                MobileLibraries(
                                        aUniqueID, mObjectModule.moduleID.toString(),
                                        mObjectModule.internalName.toString(),
                                        "", currentFieldTagDetails.fieldID.toString()
                                        , aTag.mFieldType!!, aURI, "0"
                                )
                        )
                        aTag.mValue = aFiledName
                    }
                } else {
                    attachmentList.add(
                        MobileLibraries(
                            aUniqueID, mObjectModule.moduleID.toString(),
                            mObjectModule.internalName.toString(),
                            "", currentFieldTagDetails.fieldID.toString()
                            , aTag.mFieldType!!, aURI, "0"
                        )
                    )
                    aTag.mValue = aFiledName
                }
            }
            else -> {
                // Types other than Signature and Image, such as Document and Video, are rejected
                // on a disallowed extension. Only Document shows an alert, while the others fail
                // silently with false.
                if (!aTag.mFieldAllowFileType!!.contains(File(aURI).extension, true)) {
                    if (aTag.mFieldType == "Document"){
                        TKHelper().showAlert(mContext!!,"Required file format is ${aTag.mFieldAllowFileType}")
                    }
                    return false
                } else {
                    attachmentList.add(
                        MobileLibraries(
                            aUniqueID, mObjectModule.moduleID.toString(),
                            mObjectModule.internalName.toString(),
                            "", currentFieldTagDetails.fieldID.toString()
                            , aTag.mFieldType!!, aURI, "0"
                        )
                    )
                    aTag.mValue = aFiledName
                }
            }
        }

        return true
    }

    fun showSignatureAlert(aFiledType: Field, aTag: FormTag){
        // Records the tag being signed in the shared field, which the save handler and
        // `setAttachmentList` later read.
        currentFieldTagDetails = aTag

        val aDialog  = Dialog(mContext!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog.setContentView(R.layout.layout_inflate_signature)
        val window: Window = aDialog.getWindow()!!
        // Sets the dialog to full screen width while its height wraps the ink area and buttons.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val aBtnSign = aDialog.findViewById(R.id.layout_inflate_signature_BTN_save) as Button
        val aBtnClear = aDialog.findViewById(R.id.layout_inflate_signature_BTN_clear) as Button
        val aInk = aDialog.findViewById(R.id.layout_inflate_signature_ink) as InkView
        val mDialogClose = aDialog.findViewById<ImageView>(R.id.signature_lay_close)
        aInk.addListener(SaveButtonInkListener(aBtnSign))
        aBtnClear.visibility = View.VISIBLE
        aBtnSign.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                // The ink is rendered onto a white background so the saved bitmap is not
                // transparent.
                aBitmap = aInk.getBitmap(ContextCompat.getColor(mContext!!, R.color.white))
                // This compares the shared field against this dialog's tag. If another call has
                // replaced `currentFieldTagDetails` since the dialog opened, saving does nothing
                // and the dialog stays open.
                if (currentFieldTagDetails.fieldName == aTag.fieldName) {
                    photoPaths = ArrayList()
                    docPaths = ArrayList()
                    // The only "path" passed on is the bitmap's string form; the previews receive
                    // the bitmap itself as a separate argument.
                    photoPaths.addAll(mutableListOf("$aBitmap"))
                    // Form type "1" uses the single preview and "2" the multiple one. Any other
                    // value gets no preview, but the dialog is still dismissed.
                    if (currentFieldTagDetails.formType == "1"){
                        setImageUploadPreviewSingle(currentFieldTagDetails, photoPaths, docPaths, aBitmap)

                    } else if (currentFieldTagDetails.formType == "2"){
                        setImageUploadPreviewMultiple(currentFieldTagDetails, photoPaths, docPaths, aBitmap)
                    }
                    aDialog.dismiss()
                }
            }
        })
        aBtnClear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                aInk.clear()
            }
        })
        // Closing discards the drawing without changing the field or `aBitmap`.
        mDialogClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                aDialog.dismiss()
            }
        })
        aDialog.show()
    }

    override fun onPause() {
        super.onPause()
        removeBundle()
        if (mLocalBroadcastManager != null) {
            // `mBroadcastReceiver` is `lateinit`, so this call relies on it having been assigned
            // whenever the manager is non-null.
            mLocalBroadcastManager!!.unregisterReceiver(mBroadcastReceiver)
        }
        if (tKSubGridFields != null) {
            // Subgrid fields register their own receiver, which is released here as well so it
            // does not outlive the paused screen.
            tKSubGridFields!!.unRegisterSubGridBroadCasteReceiver()
        }
    }
    /**
     * Only stores the value. The `try`/`catch` around a plain assignment does not change the
     * result.
     */
    fun setEmbSubgridFormID(embFormID: String) {
        try {
            this.embFormID = embFormID
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * True marks the embedded subgrid record as being added rather than edited.
     */
    fun setEmbSubgridPassed(isadd: Boolean) {
        try {
            isEmbSubGridRecordAdd = isadd
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setEmbSubgridData(embEditData: Utility.EmbSubgridEdit?) {
        try {
            mEmbEditData = embEditData
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setEmbSubgridModule(embSubGridPassed: MobileSubgrid?) {
        try {
            this.embSubGridPassed = embSubGridPassed
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the `lateinit` `embSbgPassedID`, so reading that property before this call throws.
     */
    fun setEmbSbgPassID(embSbgPassedID: String) {
        try {
            this.embSbgPassedID = embSbgPassedID
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Overwrites the stored ID on every call; no check is made on the value.
     */
    fun setSubgridRecordId(embSbgRecordID: String) {
        this.embSbgRecordID = embSbgRecordID
    }

    //subgrid search lookup value pass method
    fun onLinkedDataReceived(lookUpPassData: LookUpPassData) {
        // Forwards the lookup result to addingDatatoLinkedSubGrid. Any exception is swallowed
        // without logging, so the caller gets no sign of failure.
        try {
            addingDatatoLinkedSubGrid(lookUpPassData)
        } catch (e: Exception) {
        }
    }

    /**
     * Builds one sub-grid section inside aView and appends it to parentLayout. It loads the
     * sub-grid and its columns, sets the title, works out add-icon visibility, marks subtotal
     * columns, renders rows by subtype and installs the expand, total and add listeners. Any
     * exception while building is printed and the section is not added.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun formFieldSubgrid(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        parentLayout: LinearLayout,
        aLayoutParam: LinearLayout.LayoutParams,
        aView: View
    ) {

        try {
            // Assigned from aView right after the Embedded gate and captured later by the add
            // handler for drag-and-drop.
            lateinit var rvSubgrid: RecyclerView

            // The !! on internalName throws if it is null, which the outer catch turns into a
            // skipped section. The subtype match here ignores case.
            if (aFiledSubType.internalName!!.equals(SubGridType.Embedded.name, ignoreCase = true)) {
                if (mEmbEditData == null) return else {
                    if (mEmbEditData!!.isFromEmbEdit) {

                    } else {
                        return
                    }
                }
            }

            // All these IDs must exist in aView. A missing view with a non-null type throws, and
            // the section is skipped.
            val llSubgridTitle = aView.findViewById<ConstraintLayout>(R.id.llSubgridTitle)
            rvSubgrid = aView.findViewById(R.id.rvSubgrid)
            rvSubTotal = aView.findViewById(R.id.rvSubTotal)
            val cardTotal: CardView = aView.findViewById(R.id.subgrid_total_card)
            val editTotal: EditText = aView.findViewById(R.id.tvSubgrid_Total_edit)
            val ivSubGridTotal: ImageView = llSubgridTitle.findViewById(R.id.ivSubGridTotal)
            val tvSubgridTitle: TextView = llSubgridTitle.findViewById(R.id.tvSubgridTitle)
            val tvSubgrInternalName: TextView =
                llSubgridTitle.findViewById(R.id.tvSubgrInternalName)
            val ivSubGridAdd: ImageView = llSubgridTitle.findViewById(R.id.ivSubGridAdd)
            val ivSubGridMinus: ImageView = llSubgridTitle.findViewById(R.id.ivSubGridMinus)
            val ivSubGridPlus: ImageView = llSubgridTitle.findViewById(R.id.ivSubGridPlus)


            val viewBG: View = llSubgridTitle.findViewById(R.id.ViewBg)
            val progressBar: ProgressBar = aView.findViewById(R.id.rvSubgridProgressView)
            val expandableListView: ExpandableListView = aView.findViewById(R.id.expandable_sub_grid)

            // Resets the shared independent item counter to 0 each time a section is built, before
            // any rows are loaded.
            DBCommonValues.setIndependentSubgridItemCount(0)
            // The reverse layout places item 0 at the bottom of the subtotal list.
            rvSubTotal.layoutManager =
                LinearLayoutManager(mContext, RecyclerView.VERTICAL, true)
            rvSubTotal.setHasFixedSize(true)
            // A new adapter over the shared mSubTotalList, attached to this section's subtotal
            // list.
            totalAdapter = TKSubGridTotalAdapter(
                mContext!!, mSubTotalList
            )
            rvSubTotal.adapter = totalAdapter
            // The row list is made visible here, before any rows are loaded.
            rvSubgrid.setVisibility(View.VISIBLE)

            //----------------SUBGRID CODE STARTS

            val aSubgridList = mDBHelper.getSubGrid(
                "MobileSubgrid",
                aMobileFormField.FieldID!!
            )

            // Loads the grid's columns by mobileSubgridID. The !! throws if the sub-grid record
            // has no ID, ending the build.
            val aSubgridFieldList = mDBHelper.getSubgridField(
                "MobileSubgridField",
                aSubgridList.MobileSubgridID!!
            )

            // The internal-name text set here is later compared against tkSubGridList keys by both
            // click handlers. A null name becomes the empty string.
            tvSubgridTitle.text = aSubgridList.MobileSubgridName ?: ""
            tvSubgrInternalName.text = aSubgridList.InternalName ?: ""
            // The title row is shown, while the total card and total icon start hidden below.
            llSubgridTitle.visibility = View.VISIBLE

            cardTotal.visibility = View.GONE
            ivSubGridTotal.visibility = View.GONE

            //Start of Subgrid Role

            val aSubgridRole =
                mDBHelper.getSubgridSecurityRoleArrayList(mobileSubgridID = aSubgridList.MobileSubgridID ?: "")
            // Resolves the current user's role permissions for this grid. The result may be null,
            // in which case the Independent check below hides the add icon.
            val securityRoleSubgrid = TKHelper().checkSubgridSecurityRole(mContext, aSubgridRole)


            //Add Icon Visibility
            if (TKHelper().currentUserType.equals(
                    "11100000-0000-0000-0000-111000000002",
                    ignoreCase = true
                )
            ) {
                ivSubGridAdd.visibility = View.VISIBLE
            } else {
                // For other users, an Independent grid needs both its own isAdd and the role's
                // isAdd to equal "1". Example: grid isAdd "1" with a null role gives GONE.
                if ((aSubgridList.IsAdd == "1") && aFiledSubType.internalName.equals(
                        SubGridType.Independent.name,
                        ignoreCase = true
                    )
                ) {
                    if (securityRoleSubgrid?.isAdd == "1") {
                        ivSubGridAdd.visibility = View.VISIBLE
                    } else {
                        ivSubGridAdd.visibility = View.GONE
                    }

                } else if (aFiledSubType.internalName.equals(
                        SubGridType.Linked.name,
                        ignoreCase = true
                    )
                ) {
                    // Linked grids show the add icon for every user, regardless of isAdd or role.
                    ivSubGridAdd.visibility = View.VISIBLE
                } else if (aFiledSubType.internalName.equals(
                        SubGridType.Embedded.name,
                        ignoreCase = true
                    ) && (aSubgridList.IsAdd == "1")
                ) {
                    // Embedded grids show the icon only when the grid's isAdd is "1". Any other
                    // combination, including an Independent grid with isAdd "0", falls to GONE.
                    ivSubGridAdd.visibility = View.VISIBLE
                } else {
                    ivSubGridAdd.visibility = View.GONE
                }
            }


            //Show Total Field Set

            if (aSubgridFieldList.size > 0) {
                // Marks each column whose isAllowSubTotal is "1" so its total view shows. If this
                // throws partway, the exception is only printed and columns after that point stay
                // unmarked.
                try {
                    for (k in aSubgridFieldList.indices) {
                        val mSubgridField: MobileSubgridField = aSubgridFieldList[k]
                        if (mSubgridField.IsAllowSubTotal == "1")
                            mSubgridField.showTotalView = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            //sub grid field list maintain in map
            subGridFieldsList[aSubgridList.InternalName ?: ""] =
                aSubgridFieldList

            // Unlike the earlier checks, this match is case-sensitive. A subtype spelled in
            // another case still gets the add-icon logic above but matches no branch here, so no
            // rows are rendered.
            when (aFiledSubType.internalName) {
                SubGridType.Independent.name -> {
                    // Copies the grid's edit-on-icon-click flag into its show-edit-icon setting
                    // before rendering.
                    aSubgridList.IsShowEditIcon = aSubgridList.IsEditOnIconClick

                    // The Independent and Linked branches differ only in the type name passed.
                    // Both hand over the whole column map plus the total, background and progress
                    // views.
                    setSubGridView(
                        mContext,
                        rvSubgrid,
                        subGridFieldsList,
                        aSubgridList,
                        SubGridType.Independent.name,
                        cardTotal,
                        editTotal,
                        viewBG,
                        ivSubGridTotal,
                        progressBar
                    )
                }

                // Embedded grids render rows from another module's mobile view instead of the
                // grid's own column list.
                SubGridType.Embedded.name -> {

                    //linked module subgrids get no add icon
                    if (aSubgridList.IsLinkedModule.equals("1")) ivSubGridAdd.visibility =
                        View.GONE

                    // Resolves the linked module, its view, that view's tabs and the view-list
                    // entries of the first tab. An empty tab list throws on index 0, and the
                    // section is not added.
                    val mModule: Module = mDBHelper.getModule(
                        "Module",
                        "${aSubgridList.LinkedModuleID}"
                    )
                    val mobileView: MobileView = mDBHelper.getcurrentModuleView(
                        "${aSubgridList.LinkedModuleViewID}",
                        "MobileView", true
                    )
                    val mTabList: ArrayList<MobileViewTab> = mDBHelper.getMobileViewTab(
                        "MobileViewTab",
                        "${mobileView.mobileViewID}"
                    )

                    val mSubgridList: ArrayList<MobileViewList> = mDBHelper.getMobileViewList(
                        "MobileViewList",
                        "${mTabList[0].mobileViewTabID}"
                    )

                    // Renders using the first tab as the current tab while also passing the full
                    // tab list.
                    getEmbeddedViewList(
                        mModule,
                        mobileView,
                        mTabList[0],
                        mSubgridList,
                        rvSubgrid,
                        aSubgridList,
                        false,
                        mTabList,
                        editTotal,
                        viewBG,
                        ivSubGridTotal
                    )

                }
                // Linked grids are drawn the same way as Independent ones; the difference lies in
                // how rows are added.
                SubGridType.Linked.name -> {

                    setSubGridView(
                        mContext,
                        rvSubgrid,
                        subGridFieldsList,
                        aSubgridList,
                        SubGridType.Linked.name,
                        cardTotal,
                        editTotal,
                        viewBG,
                        ivSubGridTotal,
                        progressBar
                    )
                }
            }






            // Receives the shared tkSubGridList together with this section's views, so expanding
            // and collapsing act on the same state the click handlers read.
            addExpandListener(
                ivSubGridPlus,
                ivSubGridMinus,
                rvSubgrid,
                ivSubGridAdd,
                viewBG,
                aSubgridList,
                cardTotal,
                ivSubGridTotal,
                aSubgridFieldList,
                tkSubGridList,
                aFiledSubType
            )



            // Shows the total EditText of the grid whose key matches this section's internal-name
            // text and gives it focus. The handler does nothing if the map is empty or no key
            // matches.
            ivSubGridTotal.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    if (tkSubGridList.size > 0) {
                        for (subGrids in tkSubGridList.keys) {
                            // This compares the String key with the TextView's CharSequence text
                            // via equals. The whole key loop runs on every click.
                            if (subGrids == tvSubgrInternalName.getText()) {
                                val aSubLocalList = tkSubGridList.get(subGrids)
                                val editTotalEdt = aSubLocalList?.editTotalEdt
                                if (editTotalEdt != null) {
                                    editTotalEdt.visibility = View.VISIBLE
                                    editTotalEdt.requestFocus()
                                    // open the keyboard once the total field has focus
                                    Handler().postDelayed({
                                        val imm = editTotalEdt.context
                                            .getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                                        imm?.showSoftInput(editTotalEdt, InputMethodManager.SHOW_IMPLICIT)
                                    }, 100)
                                }
                            }
                        }

                    }
                }
            })


//add newly added subgrid line item row
            ivSubGridAdd.setOnClickListener(object : View.OnClickListener {
                // Adds a row to the grid whose key matches this section's internal-name text.
                // Independent grids insert locally, subject to an optional row limit. Linked grids
                // open a picker screen, and only after getSubGridValues returns true for this
                // grid.
                @SuppressLint("NotifyDataSetChanged")
                override fun onClick(p0: View?) {

                    if (tkSubGridList.size > 0) {
                        for (subGrids in tkSubGridList.keys) {
                            if (subGrids == tvSubgrInternalName.getText()) {
                                val aSubLocalList =
                                    tkSubGridList.get(tvSubgrInternalName.getText().toString())
                                // This check is case-sensitive, so only a stored type exactly
                                // equal to the enum name takes the local-insert path.
                                if (aSubLocalList?.subGridType.equals(
                                        SubGridType.Independent.name,
                                        ignoreCase = false
                                    )
                                ) {
                                    // The grid's background view is shown before any row is added.
                                    aSubLocalList?.viewBG?.visibility = View.VISIBLE

                                    // When the list has no adapter yet, a row is inserted and
                                    // added without any limit check. insertRecordinTable's
                                    // returned ID is stored under Utility.uniqueKey on the last
                                    // row read back, which relies on that row being the new one.
                                    if (aSubLocalList?.rvSubgrid?.getAdapter() == null) {

                                        val uniqID: String =
                                            insertRecordinTable(subGrids)
                                        val aList: ArrayList<HashMap<String, String>> =
                                            mDBHelper.getAnyTableValues(subGrids)
                                        val aSubgridAdapter: TKSubGridAdapter? =
                                            aSubLocalList?.tkSubGridAdapter
                                        val rowMap: HashMap<String, String> =
                                            aList[aList.size - 1]
                                        rowMap[Utility.uniqueKey] = uniqID
                                        aSubgridAdapter?.add(
                                            LinkedHashMap(rowMap)
                                        )
                                        if (aSubgridAdapter != null) {
                                            // Drag-and-drop is enabled on this section's row list,
                                            // using the adapter from the map entry; it is skipped
                                            // if that adapter is null.
                                            setDragandDropEnable(
                                                rvSubgrid,
                                                aSubgridAdapter
                                            )
                                        }
                                    } else {

                                        // A null or empty limit becomes 0, meaning unlimited.
                                        // Example: "5" becomes 5. A non-numeric string makes toInt
                                        // throw.
                                        val maxLimit: Int =
                                            if (!aSubLocalList?.subGrid?.MaximumRowsLimit.isNullOrEmpty()) {
                                                aSubLocalList?.subGrid?.MaximumRowsLimit!!.toInt()
                                            } else {
                                                0
                                            }

                                        if (maxLimit > 0) {
                                            // Example: with a limit of 5 and 5 rows already
                                            // present, the alert shows and nothing is inserted.
                                            if ((aSubLocalList?.tkSubGridAdapter?.getItemCount() ?: 0).toInt() >= maxLimit) {
                                                TKHelper().showAlert(
                                                    mContext!!,
                                                    "The max. limit has been reached, so you cannot add more."
                                                )
                                            } else {

                                                // An empty grid gets its first row without
                                                // validation, then totals are refreshed and the
                                                // handler returns.
                                                if ((aSubLocalList?.tkSubGridAdapter?.getItemCount() ?: 0)
                                                        .toInt() == 0
                                                ) {
                                                    val uniqID: String =
                                                        insertRecordinTable(subGrids)
                                                    //adding newly item in recyclerview
                                                    val aList: ArrayList<HashMap<String, String>> =
                                                        mDBHelper.getAnyTableValues(subGrids)
                                                    val rowMap: HashMap<String, String> =
                                                        aList[aList.size - 1]
                                                    rowMap[Utility.uniqueKey] = uniqID
                                                    aSubLocalList?.tkSubGridAdapter?.add(
                                                        LinkedHashMap(
                                                            rowMap
                                                        )
                                                    )
                                                    showSubgridTotal(aSubLocalList?.subGrid)
                                                    return
                                                } else if (getSubGridValues(
                                                        tvSubgrInternalName.getText()
                                                            .toString()
                                                    )
                                                ) {
                                                    val uniqID: String =
                                                        insertRecordinTable(subGrids)
                                                    //adding newly item in recyclerview
                                                    val aList: ArrayList<HashMap<String, String>> =
                                                        mDBHelper.getAnyTableValues(subGrids)
                                                    val rowMap: HashMap<String, String> =
                                                        aList[aList.size - 1]
                                                    rowMap[Utility.uniqueKey] = uniqID
                                                    aSubLocalList?.tkSubGridAdapter?.add(
                                                        LinkedHashMap(
                                                            rowMap
                                                        )
                                                    )
                                                }
                                                // Totals are refreshed even when getSubGridValues
                                                // returned false and no row was added.
                                                showSubgridTotal(aSubLocalList?.subGrid)
                                            }
                                        } else {
                                            // The unlimited path repeats the same steps as the
                                            // limited one, without the count check.
                                            if ((aSubLocalList?.tkSubGridAdapter?.getItemCount() ?: 0).toInt() == 0) {
                                                val uniqID: String = insertRecordinTable(subGrids)
                                                //adding newly item in recyclerview
                                                val aList: ArrayList<HashMap<String, String>> =
                                                    mDBHelper.getAnyTableValues(subGrids)
                                                val rowMap: HashMap<String, String> =
                                                    aList[aList.size - 1]
                                                rowMap[Utility.uniqueKey] = uniqID
                                                aSubLocalList?.tkSubGridAdapter?.add(
                                                    LinkedHashMap(
                                                        rowMap
                                                    )
                                                )
                                                showSubgridTotal(aSubLocalList?.subGrid)
                                                return
                                            } else if (getSubGridValues(
                                                    tvSubgrInternalName.getText()
                                                        .toString()
                                                )
                                            ) {
                                                val uniqID: String =
                                                    insertRecordinTable(subGrids)
                                                //adding newly item in recyclerview
                                                val aList: ArrayList<HashMap<String, String>> =
                                                    mDBHelper.getAnyTableValues(subGrids)
                                                val rowMap: HashMap<String, String> =
                                                    aList[aList.size - 1]
                                                rowMap[Utility.uniqueKey] = uniqID
                                                aSubLocalList?.tkSubGridAdapter?.add(
                                                    LinkedHashMap(
                                                        rowMap
                                                    )
                                                )
                                            }
                                            showSubgridTotal(aSubLocalList?.subGrid)
                                        }
                                    }
                                } else if (aSubLocalList?.subGridType.equals(
                                        SubGridType.Linked.name,
                                        false
                                    ) && getSubGridValues(tvSubgrInternalName.getText().toString())
                                ) {


                                    // From here on, the Linked branch runs only when the type
                                    // matches exactly and getSubGridValues returned true.
                                    val aSubgridObj: MobileSubgrid? = aSubLocalList?.subGrid

                                    val maxLimit: Int =
                                        if (!aSubLocalList?.subGrid?.MaximumRowsLimit.isNullOrEmpty()) {
                                            aSubLocalList?.subGrid?.MaximumRowsLimit!!.toInt()
                                        } else {
                                            0
                                        }

                                    if (maxLimit > 0) {
                                        // The !! means a missing adapter throws here, in the
                                        // limited case only.
                                        if (aSubLocalList?.tkSubGridAdapter!!.getItemCount() >= maxLimit) {
                                            TKHelper().showAlert(
                                                mContext!!,
                                                "The max. limit has been reached, so you cannot add more."
                                            )
                                        } else {

                                            // Missing IDs fall back to "0" for the module lookup
                                            // and "" for the tab lookup.
                                            val modID = aSubgridObj?.LinkedModuleID
                                            val modViewID = aSubgridObj?.LinkedModuleViewID

                                            val moduleObj = mDBHelper.getModule(
                                                "Module", modID ?: "0"
                                            )

                                            val aTabList = mDBHelper.getMobileViewTab(
                                                "MobileViewTab", modViewID ?: ""
                                            )
                                            // If the linked view has no tabs and a context exists,
                                            // the user sees an alert that names the module and the
                                            // handler stops.
                                            if ((aTabList.size == 0) && mContext != null) {

                                                TKHelper().showAlert(
                                                    mContext!!, "This module " + moduleObj.internalName + " has been hidden."
                                                )

                                                return
                                            }

                                            // The linked-add flag is set before navigating away to
                                            // the picker.
                                            isLinkedSubgridAdded = true

                                            // Packs the linked module, view ID, first tab ID,
                                            // sub-grid, its multi-select and show-common-items
                                            // flags, an empty pass_id and mType under these fixed
                                            // keys.
                                            val bundle = Bundle()
                                            bundle.putSerializable(
                                                "pass_Module",
                                                moduleObj
                                            )
                                            bundle.putSerializable("mobile_view", modViewID)
                                            bundle.putSerializable(
                                                "Pass_tab",
                                                aTabList[0].mobileViewTabID
                                            )
                                            bundle.putSerializable(
                                                "pass_subgrid", aSubgridObj
                                            )
                                            bundle.putSerializable(
                                                "multi_select",
                                                aSubgridObj?.IsMultiselect
                                            )
                                            bundle.putSerializable(
                                                "is_ShowCommonItems",
                                                aSubgridObj?.IsShowCommonItems
                                            )
                                            bundle.putSerializable(
                                                "pass_id",
                                                ""
                                            )
                                            bundle.putSerializable(
                                                "Type",
                                                mType
                                            )
                                            // Gives the controller a reference to this fragment,
                                            // then shows it through mFragmentManager under the tag
                                            // TKSubgridTabController.
                                            val pag = TKSubgridTabController()
                                            pag.setAddFragment(this@TKAddFormFragment)
                                            mFragmentManager.updateContent(
                                                pag as Fragment,
                                                "TKSubgridTabController",
                                                bundle
                                            )

                                        }
                                    } else {
                                        // With no row limit, the same navigation happens without
                                        // counting existing rows.
                                        val modID = aSubgridObj?.LinkedModuleID
                                        val modViewID = aSubgridObj?.LinkedModuleViewID

                                        val moduleObj = mDBHelper.getModule(
                                            "Module",
                                            modID ?: "0"
                                        )
                                        val aTabList = mDBHelper.getMobileViewTab(
                                            "MobileViewTab", modViewID ?: ""
                                        )
                                        if ((aTabList.size == 0) && mContext != null) {

                                            TKHelper().showAlert(
                                                mContext!!, "This module " + moduleObj.internalName + " has been hidden."
                                            )

                                            return
                                        }

                                        // As in the limited path, the flag is set before the
                                        // controller is shown.
                                        isLinkedSubgridAdded = true

                                        val bundle = Bundle()
                                        bundle.putSerializable(
                                            "pass_Module", moduleObj
                                        )
                                        bundle.putSerializable("mobile_view", modViewID)
                                        bundle.putSerializable(
                                            "Pass_tab",
                                            aTabList[0].mobileViewTabID
                                        )
                                        bundle.putSerializable(
                                            "pass_subgrid", aSubgridObj
                                        )
                                        bundle.putSerializable(
                                            "multi_select", aSubgridObj?.IsMultiselect
                                        )
                                        bundle.putSerializable(
                                            "is_ShowCommonItems", aSubgridObj?.IsShowCommonItems
                                        )
                                        bundle.putSerializable(
                                            "pass_id", ""
                                        )
                                        bundle.putSerializable(
                                            "Type", mType
                                        )
                                        val pag = TKSubgridTabController()
                                        pag.setAddFragment(this@TKAddFormFragment)
                                        mFragmentManager.updateContent(
                                            pag as Fragment, "TKSubgridTabController", bundle
                                        )

                                    }
                                }
                            }
                        }
                    }
                }
            })

            // Reached only if every step above succeeded, so a failed build leaves parentLayout
            // unchanged.
            parentLayout.addView(aView, aLayoutParam)


        } catch (e: Exception) {
            // Build errors are only printed; the caller is not told that the section is missing.
            e.printStackTrace()
        }
    }

    /**
     * Wires the plus and minus icons of one subgrid. Plus expands the list and decides whether the
     * add icon appears. Minus collapses everything.
     */
    private fun addExpandListener(ivSubGridPlus: ImageView, ivSubGridMinus: ImageView,
                                  recyclerView: RecyclerView?, ivSubGridAdd: ImageView,
                                  viewBg: View, subGrid: MobileSubgrid, cardTotal: CardView,
                                  ivSubGridTotal: ImageView, aSubGridFields: ArrayList<MobileSubgridField>,
                                  tkSubGridList: MutableMap<String, Utility.SubLocalList>, aFiledSubType: FieldSubType) {
        try {
            // Sets the starting state before any click. The total card is considered only if at
            // least one field has showTotalView set.
            viewBGVisible(viewBg, cardTotal, subGrid, aSubGridFields.filter { it.showTotalView }.size > 0, ivSubGridTotal)
            ivSubGridPlus.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    ivSubGridPlus.visibility = View.GONE
                    ivSubGridMinus.visibility = View.VISIBLE
                    recyclerView?.visibility = View.VISIBLE
                    viewBg.visibility = View.VISIBLE
                    // The role is read again on every expand, so a changed role takes effect the
                    // next time the list is opened.
                    val mobileSubgriSecurityRole = TKHelper().getMobileSubgriSecurityRole(mContext, subGrid)

                    // The first matching branch wins. First: the given user type with isAdd "1".
                    // Next: an Independent subgrid, where both the subgrid's and the role's isAdd
                    // must be "1" (a null role makes that comparison false). Next: any Linked
                    // subgrid, or an Embedded one with isAdd "1". Anything else hides the icon.
                    if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", true) && subGrid.IsAdd == "1") {
                        ivSubGridAdd.visibility = View.VISIBLE
                    } else if (subGrid.IsAdd == "1" && mobileSubgriSecurityRole?.isAdd.equals("1") && aFiledSubType.internalName.equals(Utility.SubGridType.Independent.name, true)) {
                        ivSubGridAdd.visibility = View.VISIBLE
                    } else if (aFiledSubType.internalName.equals(Utility.SubGridType.Linked.name, true) || (aFiledSubType.internalName.equals(Utility.SubGridType.Embedded.name, true) && subGrid.IsAdd == "1")) {
                        ivSubGridAdd.visibility = View.VISIBLE
                    } else {
                        ivSubGridAdd.visibility = View.GONE
                    }

                    // Applied after the chain above, so a linked-module subgrid never shows the
                    // add icon, whatever the earlier branch decided.
                    if (subGrid.IsLinkedModule == "1") {
                        ivSubGridAdd.visibility = View.GONE
                    }

                    // Checked again after expanding, because rows may have been added since the
                    // listener was wired.
                    viewBGVisible(viewBg, cardTotal, subGrid, aSubGridFields.filter { it.showTotalView }.size > 0, ivSubGridTotal)
                }
            })
            // Collapsing hides the background, total card and total icon no matter how many rows
            // exist.
            ivSubGridMinus.setOnClickListener {
                ivSubGridMinus.visibility = View.GONE
                ivSubGridPlus.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
                viewBg.visibility = View.GONE
                ivSubGridAdd.visibility = View.GONE
                cardTotal.visibility = View.GONE
                ivSubGridTotal.visibility = View.GONE
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Looks up the entry registered for this subgrid. With no adapter, the background and total
     * card are hidden. With at least one row, the background is shown, and the total card and icon
     * are shown too when isNeedTotal is true. With zero rows, both are hidden. If no entry
     * matches, no view changes.
     */
    private fun viewBGVisible(viewBg: View, cardTotal: CardView, subGrid: MobileSubgrid, isNeedTotal: Boolean, ivSubGridTotal: ImageView) {
        try {
            // Keys are unique, so at most one iteration matches.
            for (key in tkSubGridList.keys) {
                if (key == subGrid.InternalName) {
                    val localList = tkSubGridList[key]
                    // Covers both a missing entry and an entry whose adapter is null.
                    if (localList?.tKSubGridAdapter == null) {
                        viewBg.visibility = View.GONE
                        cardTotal.visibility = View.GONE
                        break
                    }

                    // For example, an adapter holding 3 rows shows the background, and with
                    // isNeedTotal also the total card and icon.
                    if (localList.tKSubGridAdapter!!.itemCount > 0) {
                        viewBg.visibility = View.VISIBLE
                        if (isNeedTotal) {
                            cardTotal.visibility = View.VISIBLE
                            ivSubGridTotal.visibility = View.VISIBLE
                        }
                    } else {
                        viewBg.visibility = View.GONE
                        cardTotal.visibility = View.GONE
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Registers one subgrid in tkSubGridList. Only Independent and Linked types are registered;
     * other types, or a missing helper, context or field source, leave no entry. Any exception is
     * printed and the subgrid stays unregistered.
     */
    private fun setSubGridView(mContext: Context?, rvSubgrid: RecyclerView, subGridFieldsList: Map<String, ArrayList<MobileSubgridField>>, subGrid: MobileSubgrid, subGridType: String, cardTotal: CardView, tvSubgridTotaledit: EditText, viewBg: View, ivSubGridTotal: ImageView, rvSubgridProgressView: ProgressBar) {
        try {
            // Runs only when the flag is "1" and both the subgrid field ID and the core field ID
            // are non-empty.
            if (subGrid.IsUpdateCorefield == "1" && (subGrid.SubgridFieldID != "" && subGrid.CoreFieldID != "")) {
                setSubgridUpdateDetails(mObjectModule.internalName, subGrid)
            }

            // Edit path: rows come from the database instead of an empty list.
            if (mEmbEditData != null && mEmbEditData!!.isFromEmbEdit) {
                if (this::mDBHelper.isInitialized && this::mFragmentManager.isInitialized && (mContext != null && subGrid != null) && tKSubGridFields != null &&
                        (subGridType == Utility.SubGridType.Independent.name || subGridType == Utility.SubGridType.Linked.name)) {
                    var subGridFields: ArrayList<MobileSubgridField> = arrayListOf()
                    if (subGridFieldsList.containsKey(subGrid.InternalName)) {
                        subGridFields = subGridFieldsList[subGrid.InternalName]!!
                        // Only the edit path makes the total card visible at setup.
                        if (subGridFields.filter { it.showTotalView }.size > 0)
                            cardTotal.visibility = View.VISIBLE
                    }
                    filterSpans(subGridFields, subGrid)

                    // A null linked module ID falls back to "0" before the module lookup.
                    val recordID = subGrid.LinkedModuleID ?: "0"
                    val module = mDBHelper.getModule("Module", recordID)
                    // Keeps local rows and server rows that are not deleted
                    val arrayList = mDBHelper.getTableValuesBasedColumnValue(subGrid.InternalName!!, "${mObjectModule.internalName}ID", embSbgRecordID, subGrid.IsShowCommonItems ?: "", subGridType == Utility.SubGridType.Linked.name, module.internalName ?: "", subGrid).filter { it[Utility.isLocal].equals("1") || (it[Utility.isLocal].isNullOrEmpty() && it["IsDeleted"].equals("0")) } as ArrayList<LinkedHashMap<String?, String?>>

                    // A row is handled only if it has the subgrid's own ID column. For subgrid
                    // "Items" that column is "ItemsID": its value is recorded in uniqueIDs and
                    // copied into the row's uniqueKey. Rows without that column get neither.
                    arrayList.forEach {
                        if (it.containsKey("${subGrid.InternalName}ID")) {
                            updateUniqueID(subGrid.InternalName ?: "", it["${subGrid.InternalName}ID"] ?: "")
                            it[Utility.uniqueKey] = it["${subGrid.InternalName}ID"] ?: ""
                        }
                    }
                    // Unlike the new-form path, this adapter receives "" as the type,
                    // embSbgPassedID as the business value, and the pre-loaded rows.
                    val mSubGridAdapter = TKSubGridAdapter(mContext, subGridFields, mDBHelper, mObjectModule, "", embSbgPassedID, mFragmentManager, subGrid, filterFieldsList, notCreatList, subGridType, arrayList, mFragmentList, tKSubGridFields!!, false, true, this,
                            null, "0", mFormID, rvSubgridProgressView, rvSubgrid)
                    rvSubgrid.layoutManager = WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
                    // Drag and drop is set up only when at least one saved row was loaded.
                    if (arrayList.size > 0) setDragandDropEnable(rvSubgrid, mSubGridAdapter)
                    val fieldsDonotNeedCheck = Utility.setFieldsDonotNeedCheck(notCreatList, subGridFields, mDBHelper)
                    var linkInternalName = ""
                    var linkModuleViewID: String? = ""
                    // Linked subgrids store the linked module's internal name and view ID;
                    // Independent ones keep both empty.
                    if (subGridType == Utility.SubGridType.Linked.name) {
                        val recordID = subGrid.LinkedModuleID ?: "0"
                        val module = mDBHelper.getModule("Module", recordID)
                        linkInternalName = module.internalName
                        linkModuleViewID = subGrid.LinkedModuleViewID
                    }
                    // A null internal name is stored under the "" key; viewBGVisible finds entries
                    // by the subgrid's internal name.
                    tkSubGridList.put(subGrid.InternalName ?: "", Utility.SubLocalList(mSubGridAdapter, subGridType, subGrid, rvSubgrid, fieldsDonotNeedCheck, linkInternalName, linkModuleViewID, totalAdapter, tvSubgridTotaledit, viewBg, cardTotal, ivSubGridTotal))

                }
            } else {
                if (this::mDBHelper.isInitialized && this::mFragmentManager.isInitialized && (mContext != null && subGrid != null) && (mObjectModule != null) && tKSubGridFields != null &&
                        (subGridType == Utility.SubGridType.Independent.name || subGridType == Utility.SubGridType.Linked.name)) {


                    var subGridFields: ArrayList<MobileSubgridField> = arrayListOf()
                    if (subGridFieldsList.containsKey(subGrid.InternalName)) {
                        subGridFields = subGridFieldsList[subGrid.InternalName]!!
                    }
                    filterSpans(subGridFields, subGrid)
                    // The new-form path starts with no rows and records nothing in uniqueIDs.
                    val arrayList = ArrayList<LinkedHashMap<String?, String?>>()
                    // Receives mType and mBusinessID, with the two boolean flags reversed compared
                    // with the edit path.
                    val mSubGridAdapter = TKSubGridAdapter(mContext, subGridFields, mDBHelper, mObjectModule, mType, mBusinessID, mFragmentManager, subGrid, filterFieldsList, notCreatList, subGridType, arrayList, mFragmentList, tKSubGridFields!!, true, false, this,
                            null, "0", mFormID, rvSubgridProgressView, rvSubgrid)

                    rvSubgrid.layoutManager = WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
                    val fieldsDonotNeedCheck = Utility.setFieldsDonotNeedCheck(notCreatList, subGridFields, mDBHelper)
                    var linkInternalName = ""
                    var linkModuleViewID: String? = ""
                    if (subGridType == Utility.SubGridType.Linked.name) {
                        // The same "0" fallback as on the edit path.
                        var recordID = subGrid.LinkedModuleID
                        recordID = recordID ?: "0"
                        val module = mDBHelper.getModule("Module", recordID)
                        linkInternalName = module.internalName
                        linkModuleViewID = subGrid.LinkedModuleViewID
                    }
                    // Registered exactly as on the edit path, so the expand logic treats both
                    // paths alike.
                    tkSubGridList.put(subGrid.InternalName ?: "", Utility.SubLocalList(mSubGridAdapter, subGridType, subGrid, rvSubgrid, fieldsDonotNeedCheck, linkInternalName, linkModuleViewID, totalAdapter, tvSubgridTotaledit, viewBg, cardTotal, ivSubGridTotal))

                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Appends to the list for internalName, creating it on first use. An empty internalName is
     * ignored. Values are not de-duplicated, so two calls with ("Items", "5") leave ["5", "5"].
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
     * Stores the pager and tab index together; nothing else here changes them.
     */
    fun setViewPagerandPostion(viewPager: ViewPager?, tabPoistion: Int) {
        this.viewPager = viewPager
        this.tabPoistion = tabPoistion
    }

    //#region Save SubGrid Records into a TKSubGrid Table

    fun insertRecordinTable(it: String): String {
        // Any failure, including an unassigned mDBHelper, leads to the "" return below, so callers
        // see failure only as an empty ID.
        try {
            val uniqueID = Utility.insertValuesinSubGridTable(
                mDBHelper,
                it, mLoginInfo
            )
            // The new ID is passed on with the table key before it is returned.
            updateUniqueID(it, uniqueID)
            return uniqueID;
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun setFormSavedSuccesfully(
        isSave: Boolean,
        aUniqueID: String,
        aCommonArrayList: ArrayList<CommonSaveValue>,
        mObjectModule: Module
    ) {
        // One try covers every subgrid, so an exception in one row stops all remaining work and is
        // only printed.
        try {
            // When isSave is false nothing is audited, created or updated.
            if (isSave) {
                var isFormAuditingAllow = false
                // Auditing needs the module flag "1" and at least one field flagged "1" whose
                // fieldType names Independent, Linked or Embedded; find gives null for other
                // names, so those fields never count. Example: fieldType "Embedded" with
                // isFormAuditing "1" turns it on.
                if (mObjectModule.allowAuditing == "1") {
                    for (item in aCommonArrayList) {
                        if (item.isFormAuditing == "1") {
                            val strSubGridType = item.fieldType
                            val xSubGridType =
                                SubGridType.values().find { it.name == strSubGridType }
                            if (xSubGridType == SubGridType.Independent || xSubGridType == SubGridType.Linked || xSubGridType == SubGridType.Embedded) {
                                isFormAuditingAllow = true
                            }
                        }
                    }
                }
                if (isFormAuditingAllow) {
                    // Runs before the cleanup below, so it sees the rows with their display-only
                    // keys still present.
                    TKSubGridAuditing().checkAuditSubGridValues(
                        mObjectModule,
                        tkSubGridList,
                        mContext,
                        aUniqueID
                    )
                }

                if (tkSubGridList.size > 0) {
                    for (key in tkSubGridList.keys) {
                        val tkSubGrid = tkSubGridList.get(key)
                        val storedData = tkSubGrid?.tkSubGridAdapter?.storedData

                        // Subgrids with no adapter data or no rows are skipped entirely.
                        if (tkSubGrid != null && storedData != null && storedData.size > 0) {
                            for (hmapList in storedData) {
                                // A task is created for every stored row, local or not, each with
                                // a new helper instance and the "ADD" mode.
                                TKSubGridAutoTaskCreation(mContext!!)
                                    .createAutoTaskSubGridItem(
                                        mFormID,
                                        hmapList,
                                        tkSubGrid,
                                        aUniqueID,
                                        aCommonArrayList,
                                        mObjectModule,
                                        "ADD"
                                    )
                            }

                            // Gathers rows whose isLocal value is "1"; these are the same map
                            // objects the adapter holds, so the key removals below change the
                            // adapter's data too.
                            val aLocalRows =
                                arrayListOf<LinkedHashMap<String, String>>()

                            for (aStoredRow in storedData) {
                                if (aStoredRow.get(Utility.isLocal) == "1") {
                                    aLocalRows.add(aStoredRow)
                                }
                            }

                            if (aLocalRows.size > 0) {
                                // Runs before the SET list is built, so file paths written into
                                // the row maps by the attachment step are what the UPDATE stores.
                                addingSubgridAttachments(aLocalRows, tkSubGrid)

                                // These keys are stripped so they do not become columns in the SET
                                // clause.
                                for (aRow in aLocalRows) {
                                    if (aRow.containsKey(Utility.isEdited)) {
                                        aRow.remove(Utility.isEdited)
                                    }
                                    if (aRow.containsKey("SubgridNewRecord")) {
                                        aRow.remove("SubgridNewRecord")
                                    }
                                    if (aRow.containsKey("AutoCountNumber")) {
                                        aRow.remove("AutoCountNumber")
                                    }
                                    if (aRow.containsKey("isDoneVisible")) {
                                        aRow.remove("isDoneVisible")
                                    }
                                    if (aRow.containsKey("SubgridEditIconRecord")) {
                                        aRow.remove("SubgridEditIconRecord")
                                    }
                                    if (aRow.containsKey("is_HighLight_")) {
                                        aRow.remove("is_HighLight_")
                                    }
                                    if (aRow.containsKey("_Done_Click")) {
                                        aRow.remove("_Done_Click")
                                    }



                                    // Builds col='value', pairs with single quotes doubled.
                                    // Example: O'Neil is written as 'O''Neil'.
                                    var values = StringBuilder()

                                    for (key: String in aRow.keys) {
                                        // The uniqueKey column is kept out of the SET list.
                                        if (key != Utility.uniqueKey) {
                                            values.append(key + "='" + aRow.get(key)?.replace("'", "''") + "'")
                                            values.append(",")
                                        }
                                    }

                                    // The table is the subgrid internal name and its key column
                                    // adds "ID". Example: "Items" gives column ItemsID.
                                    val tablename = tkSubGrid.subGrid.InternalName
                                    val uniqueIdName = tablename + "ID"

                                    // A row without that column gets "", so the WHERE clause
                                    // compares against an empty ID.
                                    val uniqueID = if (aRow[uniqueIdName] != null) {
                                        aRow[uniqueIdName]
                                    } else {
                                        ""
                                    }

                                    // Every pair, the last included, ends in a comma, which is why
                                    // the list passes through removeLastChar. Example: UPDATE
                                    // Items SET Qty='2' WHERE ItemsID = 'A1'.
                                    val updateQuery =
                                        "UPDATE " + tablename + " SET " +
                                                TKHelper().removeLastChar(values.toString()) +
                                                " WHERE " + uniqueIdName + " = " + "'" + uniqueID?.replace("'", "''") + "'"

                                    mDBHelper.updateForm(updateQuery)
                                }
                            }

                            // Records whose IDs were collected for this subgrid are linked to the saved parent record
                            if (uniqueIDs.containsKey(tkSubGrid.subGrid.InternalName)) {
                                // Second pass over the same subgrid, limited to rows whose IDs
                                // were collected in uniqueIDs.
                                val subgridUUID =
                                    uniqueIDs.get(
                                        tkSubGrid.subGrid.InternalName
                                    )

                                if (subgridUUID != null && subgridUUID.size > 0) {

                                    if (storedData.size > 0) {
                                        val tableUUIDKey =
                                            tkSubGrid.subGrid.InternalName + "ID"
                                        val aLinkedRows = arrayListOf<LinkedHashMap<String, String>>()



                                        // For each collected ID, every row with a matching ID
                                        // column joins aLinkedRows; a repeated ID adds the same row
                                        // again, and a row can also already have been updated in
                                        // the local pass.
                                        for (aUUID in subgridUUID) {
                                            val aMatchedRows: ArrayList<LinkedHashMap<String, String>> =
                                                arrayListOf<LinkedHashMap<String, String>>()

                                            for (value in storedData) {
                                                // A row without the ID column yields null, and the
                                                // nullable equals gives false, so it is skipped.
                                                if (value.get(tableUUIDKey).equals(aUUID, true)) {
                                                    aMatchedRows.add(value)
                                                }
                                            }
                                            if (aMatchedRows.size > 0) {
                                                aLinkedRows.addAll(aMatchedRows)
                                            }
                                        }

                                        if (aLinkedRows.size > 0) {

                                            // Attachments are handled for these rows as well,
                                            // again before their SET lists are built.
                                            addingSubgridAttachments(aLinkedRows, tkSubGrid)

                                            for (aRow in aLinkedRows) {
                                                if (aRow.containsKey(Utility.isEdited)) {
                                                    aRow.remove(Utility.isEdited)
                                                }
                                                if (aRow.containsKey("SubgridNewRecord")) {
                                                    aRow.remove("SubgridNewRecord")
                                                }
                                                if (aRow.containsKey("AutoCountNumber")) {
                                                    aRow.remove("AutoCountNumber")
                                                }
                                                if (aRow.containsKey("isDoneVisible")) {
                                                    aRow.remove("isDoneVisible")
                                                }
                                                if (aRow.containsKey("SubgridEditIconRecord")) {
                                                    aRow.remove("SubgridEditIconRecord")
                                                }
                                                if (aRow.containsKey("is_HighLight_")) {
                                                    aRow.remove("is_HighLight_")
                                                }
                                                if (aRow.containsKey("_Done_Click")) {
                                                    aRow.remove("_Done_Click")
                                                }

                                                var values = StringBuilder()

                                                for (key: String in aRow.keys) {
                                                    if (key != Utility.uniqueKey) {
                                                        values.append(
                                                            key + "='" + aRow.get(key)?.replace("'", "''") + "'"
                                                        )
                                                        values.append(",")
                                                    }
                                                }


                                                // Unlike the first pass, these rows are marked local
                                                // and given the parent key.
                                                values.append(
                                                    Utility.isLocal + "=1"
                                                ).append(",")


                                                // The link column is the parent module's internal
                                                // name plus "ID", looked up by parentModuleID ("" if
                                                // absent). Example: parent "Orders" and aUniqueID
                                                // "X1" give OrdersID='X1'.
                                                values.append(
                                                    mDBHelper.getModule(
                                                        "Module",
                                                        tkSubGrid.subGrid.ParentModuleID ?: ""
                                                    ).internalName + "ID" + "='" + aUniqueID.replace("'", "''") + "'"
                                                ).append(",")


                                                val tablename = tkSubGrid.subGrid.InternalName
                                                val uniqueIdName = tablename + "ID"

                                                val uniqueID = if (aRow[uniqueIdName] != null) {
                                                    aRow[uniqueIdName]
                                                } else {
                                                    ""
                                                }

                                                val updateQuery =
                                                    "UPDATE " + tablename + " SET " +
                                                            TKHelper().removeLastChar(
                                                                values.toString()
                                                            ) +
                                                            " WHERE " + uniqueIdName + " = " + "'" + uniqueID?.replace("'", "''") + "'"

                                                mDBHelper.updateForm(updateQuery)

                                            }


                                        }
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

    // Adding attachments for subgrid items
    fun addingSubgridAttachments(
        aChangedValues: List<LinkedHashMap<String, String>>,
        aTKSubgrid: SubLocalList
    ) {
        try {
            // A subgrid with no media fields returns at once and leaves the rows unchanged.
            if (aTKSubgrid.tkSubGridAdapter.mediaFieldName.size > 0) {
                for (value in aChangedValues) {
                    val keys = value.keys
                    for (mt in aTKSubgrid.tkSubGridAdapter.mediaFieldName) {
                        // Only media fields present as keys in the row are handled.
                        if (keys.contains(mt.fieldName)) {
                            val strImg = value.get(mt.fieldName)
                            var newFilePath = ""
                            when (mt.fileType) {

                                "Image" -> {
                                    // Every string contains "", so this branch depends only on the
                                    // value containing "http"; such values keep their text and get
                                    // no new file.
                                    if (value[mt.fieldName]!!.contains("") && value[mt.fieldName]!!.contains(
                                            "http"
                                        )
                                    ) {
                                        newFilePath = ""
                                    } else {
                                        // substringAfterLast returns the whole string when there
                                        // is no dot, so extension is "" only for an empty value or
                                        // one ending in a dot. Example: "/a/b.jpg" gives "jpg".
                                        val extension = value[mt.fieldName]?.substringAfterLast(".")
                                        // A path already containing "<internalName>/" is cleared
                                        // to "" in the row and gets no attachment, so the UPDATE
                                        // writes an empty value for it.
                                        if (value[mt.fieldName]!!.contains(aTKSubgrid.subGrid.InternalName + "/")) {
                                            newFilePath = ""
                                            value[mt.fieldName] = ""
                                        } else if (extension == "") {
                                            newFilePath = ""
                                        } else {
                                            // The image is copied under the subgrid internal name
                                            // and the row then holds the new path.
                                            newFilePath = Utility.copyImageandRename(
                                                value[mt.fieldName]!!,
                                                mContext, "",
                                                aTKSubgrid.subGrid.InternalName, "", null
                                            )
                                            value[mt.fieldName] = newFilePath
                                        }
                                    }

                                }

                                "Signature" -> {
                                    // Blank values and those containing "storage" or "http" are
                                    // left as they are; any other value is decoded as a bitmap
                                    // string and saved as a file under the fragment module's
                                    // internal name.
                                    if (strImg.isNullOrBlank() || strImg!!.contains("storage") || strImg.contains(
                                            "http"
                                        ) || strImg.contains("https")
                                    ) {
                                        newFilePath = ""
                                    } else {
                                        val signatureBitmap = TKHelper().StringToBitMap(strImg)
                                        newFilePath = Utility.bitmapToFile(
                                            signatureBitmap, mContext, mObjectModule.internalName
                                        )
                                        value[mt.fieldName] = newFilePath
                                    }
                                }

                            }

                            // A fresh upper-case ID is made for every media field, whether or not
                            // an entry follows.
                            val uniqueID = TKHelper().createUniqueId().uppercase()


                            val subgridID =
                                value.get(aTKSubgrid.subGrid.InternalName + "ID")
                            // Only a newly made file is recorded: library entries for this row's
                            // ID are deleted first, then one entry is built.
                            if (newFilePath.isNotBlank()) {
                                mDBHelper.deleteFileInMobileLibraries(subgridID ?: "", true)

                                val mLibrary = MobileLibraries(
                                    uniqueID,
                                    mDBHelper.getModuleByInternalName(
                                        internalName = aTKSubgrid.subGrid.InternalName ?: ""
                                    ).moduleID ?: "",
                                    aTKSubgrid.subGrid.InternalName ?: "",
                                    subgridID ?: "",
                                    mt.fieldID,
                                    "",
                                    newFilePath,
                                    "0",
                                    true
                                )

                                // Queued in memory only; the database is not written here.
                                attachmentList.add(mLibrary)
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
     * Calls removeRowBasedIsLocal for each key whose subgrid type is Independent or Linked,
     * ignoring case; Embedded and other types are kept, and a null entry fails both checks and is
     * skipped.
     */
    private fun cleaNotSaveSubGridField() {
        try {
            for (key in tkSubGridList.keys) {
                val tkSubGrid = tkSubGridList.get(key)
                if (tkSubGrid?.subGridType.equals(
                        SubGridType.Independent.name,
                        true
                    ) || tkSubGrid?.subGridType.equals(SubGridType.Linked.name, true)
                ) {
                    mDBHelper.removeRowBasedIsLocal(key)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //#endregion

    fun addingDatatoLinkedSubGrid(selected_value: LookUpPassData?) {
        try {
            // Does nothing when the lookup data or its selectedId is null. Otherwise each selected
            // id is handled independently.
            selected_value?.selectedId?.forEach { id ->
                val linkedInternalName = selected_value.internalName ?: ""
                val linkedUniqueIdentifierName = selected_value.internalName ?: ""
                // Reads the linked module's stored rows for this id; those rows are the source of
                // the new subgrid rows.
                val linkedDataList = mDBHelper.getCurrentDbValue(
                    linkedInternalName, linkedUniqueIdentifierName, id,
                    "", "", "", "1", selectedIdList = ArrayList()
                )
                // Skips the id when it has no stored rows or when the form has no subgrids.
                if (linkedDataList.size > 0 && tkSubGridList.size > 0) {
                    tkSubGridList.keys.forEach {
                        val subGridHelper = tkSubGridList[it]
                        // A subgrid accepts the record only when its linked module name, linked
                        // view ID and subgrid internal name all match the lookup, ignoring case.
                        // For example, a lookup with internalName "Contact" and aSubgridName
                        // "Items" matches only a helper whose linkedModuleName is "contact" and
                        // whose subGrid internalName is "items".
                        if (subGridHelper?.linkedModuleName.isNullOrEmpty().not() && selected_value.aSubgridName.isNullOrBlank().not() && (!subGridHelper?.subGrid?.InternalName.isNullOrBlank() && selected_value.aSubgridName != null) && selected_value.internalName.equals(subGridHelper?.linkedModuleName, true) && selected_value.moduleViewID.equals(subGridHelper?.linkedViewID, true) && subGridHelper?.subGrid!!.InternalName.equals(selected_value.aSubgridName, true) && subGridHelper.subGrid!!.InternalName != null) {
                            // Uses the subgrid's configured fields, or an empty list when none are
                            // registered under its internal name.
                            val subGridFieldsArray: java.util.ArrayList<MobileSubgridField> = if (subGridFieldsList.containsKey(subGridHelper.subGrid!!.InternalName ?: "")) subGridFieldsList[subGridHelper.subGrid!!.InternalName ?: ""]!! else ArrayList()

                            // The result is the list of source column names to copy out of each
                            // linked row.
                            val linkingFieldsList = findLinkedSubGridFields(subGridFieldsArray)
                            linkedDataList.forEach { newLinkedValue ->
                                newLinkedValue as HashMap<*, *>
                                val linkingSubGridHashMap: HashMap<String?, String> = HashMap()

                                linkingFieldsList.forEach { linkedSubGridColName ->
                                    if (newLinkedValue.containsKey(linkedSubGridColName))
                                        // Copies only columns present in the source row. Each
                                        // value must be a String, or the cast throws.
                                        linkingSubGridHashMap[linkedSubGridColName] = newLinkedValue[linkedSubGridColName] as String
                                }

                                // Adds the key back to the picked record, e.g. linkedModuleName
                                // "Contact" gives column "ContactID" set to the selected id.
                                linkingSubGridHashMap["${subGridHelper.linkedModuleName}ID"] = id
                                val insertedUniqueId = Utility.insertValueswithSpecifiedName(mDBHelper, it, linkingSubGridHashMap, mLoginInfo)

                                // Stores the new unique id against this subgrid before the table
                                // is read back.
                                updateUniqueID(it, insertedUniqueId)
                                val filledData = mDBHelper.getAnyTableValues(it)
                                // Assumes the row just inserted is the last one returned. On an
                                // empty table the index is -1, which throws and is caught below.
                                val valuesMap = filledData[filledData.size - 1]
                                valuesMap[Utility.uniqueKey] = insertedUniqueId

                                // With no adapter attached yet, the row is added and drag-and-drop
                                // is set up on the list. Otherwise the row is only added. Both
                                // paths add a LinkedHashMap copy, so later edits to the adapter's
                                // entry do not touch the row read from the table.
                                if (subGridHelper.rvSubgrid.adapter == null) {

                                    val subAdapter = subGridHelper.tkSubGridAdapter

                                    val subgridListValues: LinkedHashMap<String, String> = LinkedHashMap(valuesMap)
                                    subAdapter.add(subgridListValues)

                                    setDragandDropEnable(subGridHelper.rvSubgrid, subAdapter)

                                } else {

                                    val subgridListValues: LinkedHashMap<String, String> = LinkedHashMap(valuesMap)
                                    subGridHelper.tkSubGridAdapter.add(subgridListValues)
                                }

                                // Makes the subgrid's background visible and recomputes its totals
                                // after every added row.
                                subGridHelper.viewBG?.visibility = View.VISIBLE
                                showSubgridTotal(subGridHelper.subGrid!!)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // One failure stops processing of every later id and subgrid; rows already inserted
            // stay.
            e.printStackTrace()
        }
    }

    /**
     * Resolves each field that has a source field to that source's internalName. A null name
     * becomes an empty string. If an error occurs, the names collected so far are returned.
     */
    private fun findLinkedSubGridFields(mobileSubgridFieldList: java.util.ArrayList<MobileSubgridField>): ArrayList<String> {
        val linkedSubGridFieldsArray = java.util.ArrayList<String>()
        try {
            // Fields whose sourceFieldID equals defaultKey have no source column and are skipped.
            mobileSubgridFieldList.filter { it.SourceFieldID.equals(Utility.defaultKey, true).not() }.forEach { mobileSubgridField ->
                linkedSubGridFieldsArray.add(Utility.getField(mDBHelper, mobileSubgridField.SourceFieldID!!).internalName ?: "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return linkedSubGridFieldsArray
    }

    /**
     * Returns true only when every subgrid passes, which includes the case of no subgrids at all.
     * The save icon is re-enabled before the result is returned on the normal path.
     */
    fun checkSubgridValue(mView: View): Boolean {
        val isAllCheck: ArrayList<Boolean> = arrayListOf()

        try {
            val keysList = tkSubGridList.keys
            for (itemsKeys in keysList) {
                isAllCheck.add(getSubGridValues(itemsKeys))
            }
            mView.findViewById<ImageView>(R.id.common_nav_save_img).isEnabled = true
            // One false entry makes the whole result false.
            return !isAllCheck.any { it.not() }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Wraps getSubGridIsLocalValues so that any error reads as "no edited rows".
     */
    fun checkSubgridIsLocalValue(aValue: String): Boolean {
        return try {
            getSubGridIsLocalValues(aValue)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Embedded subgrids always pass. Linked and Independent subgrids pass when they have no rows,
     * or when every row passes its field checks. Any other type, a missing helper, a null stored
     * list, or an error gives false.
     */
    fun getSubGridValues(subGridName: String): Boolean {
        return try {
            val subGridHelper = tkSubGridList[subGridName] ?: return false

            if (subGridHelper.subGridType.equals(Utility.SubGridType.Embedded.name, true)) {
                true
            } else if (subGridHelper.subGridType.equals(Utility.SubGridType.Linked.name, true) || subGridHelper.subGridType.equals(Utility.SubGridType.Independent.name, true)) {
                val storedList = subGridHelper.tkSubGridAdapter.storedData
                if (storedList != null && storedList.size == 0) {
                    true
                } else {
                    if (storedList != null) {
                        storedList.forEachIndexed { index, storedMap ->
                            storedMap as LinkedHashMap<*, *>
                            val storedKeys = storedMap.keys
                            val eachValueCheck: HashMap<String, Boolean> = HashMap()
                            for (itemKeys in storedKeys) {
                                // The isLocal marker and any key in notCheckItemsList are never
                                // validated.
                                if (itemKeys != Utility.isLocal && subGridHelper.notCheckItemsList.contains(itemKeys).not() && subGridFieldsList.size > 0) {
                                    val subGridFieldsArray: java.util.ArrayList<MobileSubgridField> =
                                        if (subGridFieldsList.containsKey(subGridName)) subGridFieldsList[subGridName]!!
                                        else ArrayList()
                                    for (k in subGridFieldsArray.indices) {
                                        val mobileSubgridField = subGridFieldsArray[k]
                                        var final_column_name: String? = null
                                        var linkedColumnInternalName = false

                                        // In a Linked subgrid, a field with a real source column
                                        // is marked true and is left out of the validation
                                        // condition further down. Fields without a source column
                                        // fall back to their own fieldID.
                                        if (subGridHelper.subGridType.equals(Utility.SubGridType.Linked.name, true)) {
                                            if (mobileSubgridField.SourceFieldID.equals(Utility.defaultKey, true).not()) {
                                                final_column_name = mobileSubgridField.SourceFieldID
                                                linkedColumnInternalName = true
                                            } else {
                                                if (mobileSubgridField.FieldID.equals(Utility.defaultKey, true).not()) {
                                                    final_column_name = mobileSubgridField.FieldID
                                                    linkedColumnInternalName = false
                                                }
                                            }
                                        } else if (subGridHelper.subGridType.equals(Utility.SubGridType.Independent.name, true)) {
                                            final_column_name = mobileSubgridField.FieldID
                                            linkedColumnInternalName = false
                                        }

                                        val getSubGridField =
                                            if (linkedColumnInternalName)
                                                // Source columns are looked up without regard to
                                                // whether the field is active.
                                                mDBHelper.getFieldDetailsIsActiveNotChecked(fieldID = final_column_name ?: "")
                                            else
                                                Utility.getField(mDBHelper, final_column_name!!)

                                        val getFieldType = Utility.getFieldType(
                                            mDBHelper,
                                            getSubGridField.fieldTypeID ?: ""
                                        )

                                        val getFieldSubType =
                                            Utility.getFieldSubType(mDBHelper, getSubGridField)

                                        // Validates only when this field's internalName equals the
                                        // stored key being examined, so keys that match no field
                                        // are never checked.
                                        if (getSubGridField.internalName == itemKeys &&
                                            (subGridHelper.subGridType.equals(Utility.SubGridType.Independent.name, true) ||
                                                    subGridHelper.subGridType.equals(Utility.SubGridType.Linked.name, true)) &&
                                            !linkedColumnInternalName
                                        ) {
                                            val checkValue = Utility.checkValidation(
                                                getSubGridField,
                                                storedMap[itemKeys],
                                                getFieldType,
                                                getFieldSubType,
                                                mContext!!,
                                                viewPager,
                                                tabPoistion
                                            )
                                            // Both branches store the same value, so the last
                                            // check made for a name is the one that counts.
                                            if (eachValueCheck.containsKey(getSubGridField.internalName ?: "")) {
                                                eachValueCheck[getSubGridField.internalName ?: ""] = checkValue
                                            } else {
                                                eachValueCheck[getSubGridField.internalName ?: ""] = checkValue
                                            }
                                        }
                                    }
                                }
                            }
                            // A row passes when none of its recorded checks failed, including a
                            // row with no checks at all. With three rows, rows 0 and 1 passing let
                            // the loop continue, and row 2 passing returns true; if row 1 fails,
                            // the method returns false at once.
                            if (eachValueCheck.any { it.value.not() }.not()) {
                                // Only the last row decides a successful result
                                if (storedList.size > index + 1) {

                                } else {
                                    return true
                                }
                            } else {
                                return false
                            }
                        }
                    }
                    // Reached only when storedList is null, because a non-null list always returns
                    // inside the loop.
                    false
                }
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Only Independent subgrids are inspected. The result is true as soon as any stored row has
     * isEdited set to "1". An empty list, a null list, another subgrid type or an error gives
     * false.
     */
    fun getSubGridIsLocalValues(subGridName: String): Boolean {
        try {
            val subGridHelper = tkSubGridList[subGridName] ?: return false

            if (subGridHelper.subGridType.equals(Utility.SubGridType.Independent.name, true)) {
                val storedList = subGridHelper.tkSubGridAdapter.storedData
                if (storedList != null && storedList.size == 0) {
                    return false
                } else {
                    storedList?.forEachIndexed { _, storedMap ->
                        storedMap as LinkedHashMap<*, *>
                        val storedKeys = storedMap.keys
                        for (itemKeys in storedKeys) {
                            // Scanning every key for isEdited only checks whether the row has that
                            // key; getValue is reached only when it does.
                            if (itemKeys == Utility.isEdited) {
                                if (storedMap.getValue(Utility.isEdited) == "1") {
                                    return true
                                }
                            }
                        }
                    }
                    return false
                }
            } else {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }


    /**
     * Any null or non-numeric span, row or column value throws inside the try, which leaves both
     * lists partly filled. Column example: a field at column 2 with columnSpan 4 gives
     * valueSpannedError 4 - 2 + 1 = 3. The loop visits columns 3 and 4 of the same row, adds their
     * widths and marks them NotCreate(row - 1, 2) and NotCreate(row - 1, 3).
     */
    private fun filterSpans(aFieldList: ArrayList<MobileSubgridField>, subGrid: MobileSubgrid) {
        try {
            var columnsWidth: Float
            val mobileSubgridID = subGrid.MobileSubgridID!!
            val columns = mDBHelper.getSubGridColumns(mobileSubgridID = mobileSubgridID)
            filterFieldsList = linkedSetOf()
            notCreatList = linkedSetOf()
            if (aFieldList.size > 0) {
                // A field spans only when its span value is above 1; a span of 1 is treated as a
                // plain cell.
                val sameColumnList = aFieldList.filter { it.ColumnSpan!!.toInt() > 1 }
                val sameRowList = aFieldList.filter { it.RowSpan!!.toInt() > 1 }
                if (sameColumnList.isNotEmpty()) {
                    for (filterColumnField in sameColumnList) {
                        columnsWidth = Utility.columnsWidthSubGridView(columns, filterColumnField.ColumnNo!!)

                        val haveRowNo = aFieldList.filter { it.RowNo == filterColumnField.RowNo }
                            .sortedBy { it.ColumnNo?.toInt() }
                        val columnSpanNumber = filterColumnField.ColumnSpan!!.toInt()
                        val columnFieldNumber = filterColumnField.ColumnNo!!.toInt()
                        // columnSpan is used as the last covered column number, not as a count, so
                        // this is the number of columns from the field up to that column,
                        // inclusive.
                        val valueSpannedError = columnSpanNumber - columnFieldNumber + 1
                        // Columns covered by the span add their width and are not created separately
                        for (i in columnFieldNumber + 1..filterColumnField.ColumnSpan!!.toInt()) {
                            // Matching compares text with the loop number, so a column stored as
                            // "03" is not found for 3.
                            val filterRowNo = haveRowNo.filter { it.ColumnNo.equals("$i", true) }
                            if (filterRowNo.isNotEmpty()) {
                                columnsWidth += Utility.columnsWidthSubGridView(columns, filterRowNo[0].ColumnNo!!)
                                notCreatList?.add(
                                    Utility.NotCreate(
                                        filterRowNo[0].RowNo!!.toInt() - 1,
                                        filterRowNo[0].ColumnNo!!.toInt() - 1
                                    )
                                )
                            }
                        }
                        filterFieldsList?.add(
                            Utility.SpanPosition(
                                filterColumnField.RowNo!!.toInt() - 1,
                                filterColumnField.ColumnNo!!.toInt() - 1,
                                valueSpannedError,
                                Utility.SpanType.Column.name,
                                columnsWidth
                            )
                        )
                    }
                }

                if (sameRowList.isNotEmpty()) {
                    for (filterRowField in sameRowList) {
                        // For a row span the covered cells share the field's column, so the width
                        // grows by that same column width once per covered row. Example: rowNo 1
                        // with rowSpan 3 visits rows 2 and 3 and ends with three times the column
                        // width, and a span size of 3.
                        columnsWidth = Utility.columnsWidthSubGridView(columns, filterRowField.ColumnNo!!)

                        val filterColumnNo = aFieldList.filter { it.ColumnNo == filterRowField.ColumnNo }
                            .sortedBy { it.RowNo?.toInt() }
                        var rowSpanNumber = filterRowField.RowSpan!!.toInt()
                        val rowFieldNumber = filterRowField.RowNo!!.toInt()
                        // Rows covered by the span add their width and are not created separately
                        for (i in rowFieldNumber + 1..rowSpanNumber) {
                            val filterRowNo = filterColumnNo.filter { it.RowNo.equals("$i", true) }
                            if (filterRowNo.isNotEmpty()) {
                                columnsWidth += Utility.columnsWidthSubGridView(columns, filterRowNo[0].ColumnNo!!)
                                notCreatList?.add(
                                    Utility.NotCreate(
                                        filterRowNo[0].RowNo!!.toInt() - 1,
                                        filterRowNo[0].ColumnNo!!.toInt() - 1
                                    )
                                )
                            }
                        }
                        filterFieldsList?.add(
                            Utility.SpanPosition(
                                filterRowField.RowNo!!.toInt() - 1,
                                filterRowField.ColumnNo!!.toInt() - 1,
                                filterRowField.RowSpan!!.toInt() - filterRowField.RowNo!!.toInt() + 1,
                                Utility.SpanType.Row.name,
                                columnsWidth
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are only printed, and callers get whatever spans were collected before the
            // failure.
            e.printStackTrace()
        }
    }

    private fun allowFileAttach(
        fieldID: String, filePaths: String, aUniqueID: String, aTag: FormTag, aBitmap: Bitmap?, mFieldType: String,
        imgAttachedPreview1: ImageView, tvFileName: TextView, ivFileType: ImageView, linAttachmentDetails: LinearLayout,
        imgPlayIcon: ImageView
    ) {
        // The result only controls whether the image detail row is updated. The preview and the
        // tag value are still set when it is false.
        val isAddedImage = setAttachmentList(
            fieldID, filePaths,
            aUniqueID, aTag,
            aBitmap, mFieldType
        )
        if (mFieldType == "Image") {
            if (isAddedImage) {
                val extensionName = File(filePaths).extension
                // An mp4 file in an image field is shown with the video icon and play overlay, and
                // the display-size setting is skipped.
                if (extensionName == "mp4") {
                    imgPlayIcon.visibility = View.VISIBLE
                    ivFileType.setImageResource(R.drawable.ic_doc_vid)
                } else {
                    imgPlayIcon.visibility = View.GONE
                    ivFileType.setImageResource(R.drawable.ic_doc_img)

                    TKHelper().setImageDisplayType(imgAttachedPreview1, aTag.mDisplaySizeType)
                }
                linAttachmentDetails.visibility = View.VISIBLE
                tvFileName.text = File(filePaths).name
            }

            Utility.setImageUpload(File(filePaths), this, imgAttachedPreview1)
            aTag.mValue = filePaths
        } else if (mFieldType == "Document") {
            Utility.setImageUpload(File(filePaths), this, imgAttachedPreview1)
            linAttachmentDetails.visibility = View.VISIBLE
            // mContext!! throws if the fragment has no stored context.
            linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.border_line)
            tvFileName.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))

            TKHelper().setDocumentIcon(imgAttachedPreview1, ivFileType, File(filePaths).extension)
            aTag.mValue = filePaths
            tvFileName.text = File(filePaths).name
        } else if (mFieldType == "Signature") {
            aBitmap?.let { signatureImage ->
                ivFileType.visibility = View.GONE

                Utility.setImageUploadSignature(signatureImage, null, this, imgAttachedPreview1)
                imgAttachedPreview1.setPadding(10, 5, 10, 5)
                // The text value is only the bitmap's toString; the image itself travels in
                // aTag.bitmap.
                aTag.mValue = signatureImage.toString()
                aTag.bitmap = signatureImage
            }

            linAttachmentDetails.visibility = View.VISIBLE
            linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.md_transparent)
        }
        // The tag is attached to the preview view in every branch, including an unknown field
        // type.
        imgAttachedPreview1.tag = aTag
    }

    /**
     * Returns "" when the key is missing, the value is null or the value is the literal text
     * "null". For Decimal, BigMoney, SmallMoney and Percentage types the value goes through
     * convertDecimalValue with "0" as the second argument, so an empty value is also passed to
     * that conversion.
     */
    fun setColumnValue(aHashMap: HashMap<String, String?>, aInternalName: String?, aType: String): String {

        var fieldValue = ""
        try {
            // A HashMap accepts a null key, so a null aInternalName is looked up normally.
            fieldValue = if (aHashMap.containsKey(aInternalName)) {
                aHashMap[aInternalName] ?: ""
            } else {
                ""
            }

            try {
                if (fieldValue == "null") {
                    fieldValue = ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                if (aType == "Decimal" || aType == "BigMoney" || aType == "SmallMoney" || aType == "Percentage") {
                    fieldValue = TKHelper().convertDecimalValue(fieldValue, "0")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return fieldValue
    }

    /**
     * Builds one AddFormValue per map entry, with a null value stored as "". A null or empty map
     * gives an empty list. The order follows HashMap iteration and is not fixed.
     */
    fun fromEmbSubgridValues(aContact: HashMap<String, String>?): ArrayList<AddFormValue> {
        val aValues = ArrayList<AddFormValue>()
        try {
            if (aContact != null) {
                if (aContact.size > 0) {
                    val mapKeySet = aContact.keys
                    for (fieldName in mapKeySet) {
                        val formValue = AddFormValue()
                        formValue.internalName = fieldName
                        formValue.value = aContact[fieldName] ?: ""
                        aValues.add(formValue)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return aValues
    }

    /**
     * The order of steps matters. The default filter sets mSubFilter, the embedded list is fetched
     * with it, the call's arguments are stored in embSubGridList, the view is filled, and finally
     * a tkSubGridList entry is registered with a fresh adapter and an empty list.
     */
    private fun getEmbeddedViewList(
        aLinkedModuleDetail: Module, aMobileViewDetail: MobileView,
        mobileViewTab: MobileViewTab, aMobileViewListList: ArrayList<MobileViewList>,
        mRecyclerView: RecyclerView, aSubGrid: MobileSubgrid, isAddedItem: Boolean,
        subgridList: ArrayList<MobileViewTab>, tvSubgridTotaledit: EditText?, viewBg: View, ivSubGridTotal: ImageView
    ) {
        try {
            // The filter is built from mObjectModule, not from aLinkedModuleDetail.
            applyDefaultFilter(aMobileViewListList, mObjectModule)

            val embeddedFilterList = tkEmbededViewList.getEmbeddedViewList(
                aLinkedModuleDetail, aMobileViewDetail, mobileViewTab,
                aMobileViewListList, aSubGrid, embSbgRecordID, mObjectModule, mSubFilter
            )

            // Keeps every argument of this call, including the views, under the subgrid's internal
            // name.
            val embSGModal = TKEditFormFragment.EmbLocalModal(
                aLinkedModuleDetail,
                aMobileViewDetail,
                mobileViewTab,
                aMobileViewListList,
                mRecyclerView,
                aSubGrid,
                isAddedItem,
                subgridList,
                tvSubgridTotaledit,
                viewBg,
                ivSubGridTotal
            )
            embSubGridList[aSubGrid.InternalName ?: ""] = embSGModal

            setEmbeddedView(
                embeddedFilterList, aLinkedModuleDetail, aMobileViewListList, aMobileViewDetail,
                subgridList, mRecyclerView, aSubGrid, isAddedItem
            )
            // Registered only after setEmbeddedView returns, so an exception there leaves no entry
            // in tkSubGridList while the embSubGridList entry remains.
            tkSubGridList[aSubGrid.InternalName ?: ""] =
                Utility.SubLocalList(
                    TKSubGridAdapter(), Utility.SubGridType.Embedded.name, aSubGrid, mRecyclerView,
                    ArrayList(), "",
                    totalAdapter = totalAdapter,
                    subGridTotalEdit = tvSubgridTotaledit,
                    viewBG = viewBg,
                    cardTotal = null,
                    ivSubGridTotal = ivSubGridTotal
                )
        } catch (e: Exception) {
            // Any failure, including an empty view list in applyDefaultFilter, skips all remaining
            // steps and is only printed.
            e.printStackTrace()
        }
    }

    /**
     * Only the first MobileViewList and the first filter's query are used. An empty list throws,
     * and so does a fragment with no activity, because of activity!!.
     */
    private fun applyDefaultFilter(aMobileViewListList: ArrayList<MobileViewList>, linkedModule: Module) {
        val aFilterViewList = TKFilterFunction(activity!!).getFilterViewList(
            aMobileViewListList[0],
            linkedModule.internalName!!
        )
        if (aFilterViewList.isNotEmpty()) {
            mSubFilter = aFilterViewList[0].aFinalQuery
        }
    }

    private fun setEmbeddedView(dynamicListMap: HashMap<String, Any?>, aLinkedModuleDetail: Module, aMobileViewListList: ArrayList<MobileViewList>, aMobileViewDetail: MobileView, aMobileViewTabList: ArrayList<MobileViewTab>, rvSubgrid: RecyclerView, subGrid: MobileSubgrid, isRefresed: Boolean) {
        try {
            val list_type = dynamicListMap["SubGridListType"].toString()
            val orderByFieldName = dynamicListMap["OrderByFieldName"].toString()
            // A missing or non-Field value throws here; the catch below then leaves the
            // RecyclerView untouched.
            val orderByFieldType = dynamicListMap["SortDisplayType"] as Field
            val sortOrder = dynamicListMap["SortField"].toString()
            var fieldList = dynamicListMap["FieldList"] as ArrayList<Field>
            val sortDisplayFieldName = dynamicListMap["SortDisplayFieldName"].toString()
            if (list_type == "SingleLineList") {

                var embViewList: ArrayList<HashMap<String, String>>
                embViewList = dynamicListMap["EmbeddedViewList"] as ArrayList<HashMap<String, String>>

                // If no filter key is found, a second lookup is made with the extra flag. If that
                // also returns nothing, keyArray[0] throws for non-linked sub-grids and the list
                // is not shown.
                var keyArray = mDBHelper.getEmbeddedFilter(subGrid,aMobileViewDetail.associatedMobileFormID?:"")
                if (keyArray.size == 0) {
                    keyArray = mDBHelper.getEmbeddedFilter(subGrid,aMobileViewDetail.associatedMobileFormID?:"",true)
                }
                // linked module sub-grids show every embedded row, others only the rows of the current record
                val outerSubgrid: List<HashMap<String, String>> = if(subGrid.IsLinkedModule.equals("1")){
                    embViewList
                }else{
                    // The comparison ignores case, so "ab12" matches "AB12"; a row without the key
                    // never matches.
                    embViewList.filter { it[keyArray[0]].equals(embSbgRecordID,true) }
                }
                // When no row qualifies, no adapter is set and the RecyclerView keeps whatever it
                // showed before.
                if (outerSubgrid.size > 0) {
                    mAdapterSingleItem = TKDynamicSimpleListAdapter(activity!!, outerSubgrid as ArrayList<HashMap<String, String>>, aLinkedModuleDetail, aLinkedModuleDetail.internalName!!, aMobileViewListList[0].mobileViewListID.toString(), aMobileViewDetail, aMobileViewTabList[0].mobileViewTabID.toString(), aMobileViewListList[0], fieldList as ArrayList<Field>, true, true, subGrid,this)

                    rvSubgrid.layoutManager = WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    rvSubgrid.adapter = mAdapterSingleItem
                }
            } else {
                // Every list type except the single-line one hides the sub-grid entirely.
                rvSubgrid.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addNewRecordInEmb(subLocalList: MobileSubgrid?, aEmbSubgridEdit: Utility.EmbSubgridEdit) {
        try {
            val subgrid = subLocalList?.InternalName ?: ""
            // Does nothing until at least one sub-grid has been cached. A name missing from the
            // cache still opens the form, with null module and form ids and an empty tab id.
            if (embSubGridList.size > 0) {
                var linkModuleDetails: Module? = null
                var aMobileViewDetail: MobileView? = null
                var aMobileViewTabList: ArrayList<MobileViewTab>? = null


                if (embSubGridList.containsKey(subgrid)) {
                    linkModuleDetails = embSubGridList[subgrid]?.aLinkedModuleDetail
                    aMobileViewDetail = embSubGridList[subgrid]?.aMobileViewDetail
                    aMobileViewTabList = embSubGridList[subgrid]?.aMobileViewTabList
                }

                var bundle = Bundle()
                bundle.putSerializable("pass_Module", linkModuleDetails)
                bundle.putString("type", "1")
                bundle.putString("AssociatedMobileFormID", aMobileViewDetail?.associatedMobileFormID)
                bundle.putString("AssociatedTabletFormID", aMobileViewDetail?.associatedTabletFormID)
                // Only the first tab's id is passed; an empty tab list would throw and the form
                // would not open.
                bundle.putString("Pass_tab", aMobileViewTabList?.get(0)?.mobileViewTabID ?: "")
                bundle.putString("subGridName", subgrid)

                // The controller is fully wired with the refresh listener, ids and source data
                // before updateContent shows it.
                val tkAddFragment = TkAddFormTabController()
                tkAddFragment.setEmbeddedSubgridRefreshListener(this)
                tkAddFragment.setSubgridPassId(embSbgPassedID)
                tkAddFragment.setSubgridRecordId(embSbgRecordID)
                tkAddFragment.setEmbSubgdData(subLocalList)
                tkAddFragment.setFromData(aEmbSubgridEdit)
                mFragmentManager.updateContent(tkAddFragment, "TkAddFormTabController", bundle)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null sub-grid, a sub-grid with no view holder or with no row adapter ends the call without
     * changing the totals.
     */
    fun showSubgridTotal(subGrid: MobileSubgrid?) {
        if(subGrid!=null) {
            try {
                var fTotalList = ArrayList<Field>()
                if (tkSubGridList.containsKey(subGrid.InternalName)) {
                    val linearSubRecView=tkSubGridList[subGrid.InternalName]
                    val adapter = linearSubRecView?.tKSubGridAdapter?:return
                    // Throws if the sub-grid has no field list; the outer catch then skips the
                    // update.
                    val tempFieldsList = subGridFieldsList[subGrid.InternalName]!!.filter { it.showTotalView }
                    if (tempFieldsList.isNotEmpty()) {
                        fTotalList = ArrayList()
                        mSubTotalList = ArrayList()
                        val tempSubgrid=subGridFieldsList[subGrid.InternalName]
                        if (tempSubgrid != null && tempSubgrid.isNotEmpty()) {
                            val totalFieldList = tempSubgrid.filter { it.showTotalView }
                            for (i in totalFieldList) {
                                val field = mDBHelper.getFieldDetails("Field", i.FieldID ?: "")
                                fTotalList.add(field)
                            }
                        }
                    }else return
                    val storedData = adapter.storedData!!
                    if(storedData.size>0) {
                        for (lItem in storedData.indices) {
                            val objectData = storedData[lItem]
                            if (fTotalList.size > 0) {
                                for (i in fTotalList.indices) {
                                    //set total of each sub-grid row total 1,2,3,4....
                                    val subTotal = subTotal()
                                    var value: Double = 0.0
                                    // Rows that lack the field are skipped for that column and add
                                    // nothing.
                                    if(objectData.containsKey(fTotalList[i].internalName)) {
                                        try {
                                            try {
                                                // A value that does not parse as a number counts as
                                                // 0.0. For example, the rows "10", "5.5" and "abc"
                                                // give a total of 15.5.
                                                value = (objectData[fTotalList[i].internalName]!!.toDouble())
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }

                                            var subType_ID = ""
                                            val fieldSubType = mDBHelper.getFieldSubTypDetails("FieldSubType", fTotalList[i].fieldSubTypeID
                                                    ?: subType_ID, fTotalList[i].fieldTypeID ?: "")
                                            subTotal.setAFieldValue(value)
                                            subTotal.setAFieldName(fTotalList[i].fieldName!!)
                                            subTotal.setAField(fTotalList[i])
                                            subTotal.setAFieldSubType(fieldSubType)
                                            if (mSubTotalList.size > 0) {
                                                // Both lists are taken before the new value is
                                                // added, so the first row of a column adds a fresh
                                                // entry and later rows only add to it. With column
                                                // values 10 and 5.5, the first row adds an entry of
                                                // 10 and the second raises it to 15.5.
                                                var filterList = mSubTotalList.filter { it.aFieldName.equals(fTotalList[i].fieldName) }

                                                val tempList = mSubTotalList.filter { it.aFieldName.equals(fTotalList[i].fieldName) }
                                                for (j in tempList) {
                                                    val temp = j.aFieldValue
                                                    j.setAFieldValue(temp + value)
                                                }

                                                if (filterList.isEmpty()) {
                                                    mSubTotalList.add(subTotal)
                                                }
                                            } else {
                                                mSubTotalList.add(subTotal)
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }else continue
                                }
                            }
                        }
                    }
                    val totalAdapter =linearSubRecView.totalAdapter!!
                    // The total adapter is refreshed even when there are no stored rows; it then
                    // receives an empty list.
                    totalAdapter.update(mSubTotalList)

                    // The total card and expand icon are hidden when the sub-grid has no rows and
                    // shown when it has any.
                    if(adapter.itemCount==0){
                        // show hide total and expand
                        linearSubRecView.viewBG?.visibility = View.GONE
                        linearSubRecView.cardTotal?.visibility = View.GONE
                        linearSubRecView.ivSubGridTotal.visibility = View.GONE
                    }else{
                        linearSubRecView.ivSubGridTotal.visibility = View.VISIBLE
                        linearSubRecView.cardTotal?.visibility = View.VISIBLE
                    }


                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns true when the lookup pick may be added and false after showing an alert when a
     * picked id already appears in the sub-grid. Missing input, no stored rows or an unknown
     * sub-grid all give true; an exception gives false.
     */
    fun linkedFilteration(aMobileSubgrid: MobileSubgrid?, lookUpPassData: LookUpPassData?): Boolean {
        try {
            // selectedId is asserted non-null here, so a pick with a null list throws and the
            // method returns false.
            if (aMobileSubgrid != null && tkSubGridList.size>0&&lookUpPassData!=null&&lookUpPassData.selectedId!!.size>0) {
                if (tkSubGridList.containsKey(aMobileSubgrid.InternalName?:"")) {
                    val linearSubRecView = tkSubGridList[aMobileSubgrid.InternalName]
                    if(linearSubRecView!=null&&linearSubRecView.tKSubGridAdapter!=null){
                        val objectData = linearSubRecView.tKSubGridAdapter!!.storedData
                        // Rows store the linked record id under the linked module's internal name
                        // followed by "ID".
                        val keyID=mDBHelper.getModule("Module",aMobileSubgrid.LinkedModuleID?:"").internalName+"ID"
                        var count=0
                        // Every pass of the outer loop checks all picked ids again. With one
                        // picked id matching one row, count ends at 1 and the check after the
                        // loops rejects it. With two picked ids of which one matches, the second
                        // outer pass raises count to 2 and the method rejects inside the loop.
                        lookUpPassData.selectedId?.forEach { _ ->
                            if(objectData!=null&&objectData.size>0) {
                                lookUpPassData.selectedId?.forEach { selectedid ->
                                    val filterMap = objectData.filter { it[keyID] == selectedid }
                                    if (filterMap.isNotEmpty()) {
                                        count++
                                        if (count > 1) {
                                            val helper = TKHelper()
                                            helper.showAlert(mContext!!, "The selected record has already existed in the sub-grid.")
                                            return false
                                        }
                                    }
                                }
                            }
                        }
                        // So any picked id already present in the stored rows gives the alert and
                        // false, whichever branch detects it.
                        if(count>0) {
                            val helper = TKHelper()
                            helper.showAlert(mContext!!, "The selected record has already existed in the sub-grid.")
                            return false
                        }else return true
                    }
                }
            }
            // Reached when the preconditions fail or the sub-grid has no view holder or adapter,
            // so the pick is allowed.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

	/**
	 * Looks up both field records by ID and the subgrid field's subtype, then appends one mapping
	 * row. If an ID is null, a lookup fails or the list was never initialised, the exception is
	 * only printed and nothing is appended.
	 */
	private fun setSubgridUpdateDetails(tableName: String, subGrid: MobileSubgrid) {
		try {
			val aSubgridField = mDBHelper.getViewFieldDetails("Field", subGrid.SubgridFieldID!!)
			val aSubgridFieldSubType: FieldSubType = Utility.getFieldSubType(mDBHelper, aSubgridField)
			val aCoreField = mDBHelper.getViewFieldDetails("Field", subGrid.CoreFieldID!!)

			subgridFieldToCoreFieldList.add(SubgridFieldToCoreField(tableName, subGrid.InternalName,
					aSubgridField.internalName, aCoreField.internalName,
					aSubgridFieldSubType.internalName, subGrid.SubgridFieldID))
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * The adapter is attached before the GestureManager is built. Long press drags rows up or
	 * down, and swiping left or right removes them.
	 */
	private fun setDragandDropEnable(rvSubgrid: androidx.recyclerview.widget.RecyclerView, tkSubGridAdapter: TKSubGridAdapter) {
		try {
			rvSubgrid.setHasFixedSize(true)
			rvSubgrid.adapter = tkSubGridAdapter
			GestureManager.Builder(rvSubgrid)
					.setLongPressDragEnabled(true)
					.setSwipeFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
					.setDragFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN)
					.build()
			// Both callbacks redraw the whole list; a reorder first renumbers the rows' sequence.
			tkSubGridAdapter.setDataChangeListener(object : GestureAdapter.OnDataChangeListener<Any> {
				override fun onItemRemoved(item: Any, position: Int) {
					tkSubGridAdapter.notifyDataSetChanged()
				}

				override fun onItemReorder(item: Any, fromPos: Int, toPos: Int) {
					tkSubGridAdapter.reorderItemsonDrag()
				}
			})
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	inner class AsyncTaskRunner : AsyncTask<String, String, String>() {

		val aMobileAddListItem = ArrayList<MobileFormField>()

		private var aProgressDialog: TKProgressDialog? = null
		var aMobileFormSelectionList = ArrayList<MobileFormSection>()

		/**
		 * Fields are collected in section order: two sections with 3 and 2 fields give 5 items.
		 * The result is always "DATA", and a null mTabId throws here.
		 */
		override fun doInBackground(vararg params: String): String {

			aMobileFormSelectionList = mDBHelper.getMobileForSelectionID("MobileFormSection", mTabObject.mTabId!!)
			for (k in aMobileFormSelectionList.indices) {
				val mobileFormSectionID = aMobileFormSelectionList[k].MobileFormSectionID
				val aMobileFormFieldList = mDBHelper.getMobileFormFieldListwithsection("MobileFormField", mobileFormSectionID!!)
				aMobileAddListItem.addAll(aMobileFormFieldList)
			}
			return "DATA"
		}

		/**
		 * Runs on the main thread after doInBackground.
		 */
		override fun onPostExecute(result: String) {

			if (result == "DATA") {
				createDynamicView(aMobileFormSelectionList)
			}

			// The action builder is set up whatever the result, so the form actions exist even if
			// no view was built.
			mActionBuilder.getActionBuilderFunction(mContext, myDynamicLAY, mFragmentList, "1", mFormID)
			mActionBuilder.setFormActionBuilderValue(mContext!!, mFormID, "ADD", mFormName, TkAddFormTabController.mShowHtmlAlert)

			// The progress layout is hidden only after the view and actions are in place.
			myProgressLAY.visibility = View.GONE
		}

		override fun onProgressUpdate(vararg text: String) {
		}
	}
}
