/*
 * Builds and wires the input widgets of sub grid rows: text, multi-line, two-option, drop-down,
 * lookup, date and time, image label and attachment fields. Each widget is tagged with a FormTag
 * naming its field. Values leave the widgets through the get...TagValue readers, which copy widget
 * state into AddFormValue objects. Lookup results come back either by local broadcast
 * (setFormValue) or through onLookDateUpdateReceived, which pushes them to FieldLookupListener and
 * TKSubGridAdapter. Selection fields keep their stored value in the TextInputLayout tag (an id
 * string or an ArrayList<ListValue>) while the edit text shows names. myDynamicLAY must be set
 * through setParetLayoutForLookUp before the contact-name and lookup-filter paths run, and
 * attachment picking parks the clicked field in instance fields until updateImageToSubgridField
 * applies the result.
 */
package com.pelronix.reilcrm.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelronix.reilcrm.adapter.TKDropDownAdapter
import com.pelronix.reilcrm.adapter.TKMultiSelectionAdapter
import com.pelronix.reilcrm.adapter.TKSingleSelectionAdapter
import com.pelronix.reilcrm.adapter.subgrid.FieldLookupListener
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FileSizeType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.screens.TKActionBuilder
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import android.graphics.Color
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.pojo.FieldOption
import io.fabric.sdk.android.services.common.CommonUtils
import android.annotation.SuppressLint
import android.app.Dialog
import android.view.Window
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridAdapter
import com.pelronix.reilcrm.pojo.DropDownList
import android.os.Bundle
import android.widget.ImageView
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.screens.TKDynamicLookupTabController
import java.text.SimpleDateFormat
import java.util.Calendar
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.widget.EditText
import java.util.Locale
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.ListModel
import com.google.android.material.textview.MaterialTextView
import android.content.IntentFilter
import com.pelronix.reilcrm.pojo.FieldLookUpFieldAssignment
import com.pelronix.reilcrm.pojo.FiledLookUp
import java.io.Serializable
import com.pelronix.reilcrm.preference.TKPrefs
import com.bumptech.glide.Glide
import com.pelronix.reilcrm.pojo.ImagesVideos
import com.pelronix.reilcrm.screens.SingleImageView
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.Button
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.simplify.ink.InkView
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import androidx.appcompat.widget.AppCompatImageView
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.screens.TKAddFormFragment
import com.pelronix.reilcrm.screens.TKEditFormFragment
import android.app.Activity
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.vincent.filepicker.activity.NormalFilePickActivity

/**
 * One instance serves one sub grid screen and is shared by every row it builds. The context passed
 * in must be a FragmentActivity, because init casts it for TKFragmentManager. Several paths later
 * cast it further to TKMainActivity for the keyboard, permission and camera calls, so in practice
 * it needs to be that activity.
 */
class TKSubGridFields(mContext: Context, module: Module, mBusinessID: String, mType: String, mFragmentList: java.util.ArrayList<Fragment>) : CommonValues {
    /**
     * Declared nullable, but nearly every method reads it with !!. It must therefore stay non-null
     * for as long as a row, dialog or picker built by this instance can still react to the user.
     */
    var mContext: Context?
    private var mObjectModule: Module?
    private var mBusinessID: String
    private var mType: String
    var mDBHelper: TKDbHelper
    /**
     * Grows by one name and a space each time a FirstName or Surname field in a Contact module
     * loses focus. The ContactName text itself is rebuilt from the live field values by
     * setColumnContactName and setSingleContactName, not from this builder.
     */
    private var mContactname: StringBuilder
    /**
     * Keyed by sub grid InternalName. The LookupFull click handlers take the entry for their sub
     * grid and pass it into SubGridLookUpLocal, falling back to an empty list when the key is
     * absent. setSubgridFieldsList replaces the whole map.
     */
    var subGridFieldsList: MutableMap<String, ArrayList<MobileSubgridField>> = java.util.LinkedHashMap()
    var attachmentList = ArrayList<MobileLibraries>()
    /**
     * Scratch list of CommonSaveValue entries handed to the action builder.
     * dateAndTimeActionBuilder, datePickerDialog and timePickerDialog each assign a fresh list
     * holding only the field being changed, so a builder call never sees values from an earlier
     * field.
     */
    var aTaskCommonVal = ArrayList<CommonSaveValue>()
    /**
     * Upper limit passed to the photo picker in selectAttachment. With 1, an image field of a sub
     * grid row receives a single file per pick.
     */
    private val intMaxCount = 1
    /**
     * Paths collected for the image field whose picker is open. selectAttachment clears the list
     * and updateImageToSubgridField refills it, before both are handed to setAttachmentView.
     */
    private var photoPaths = ArrayList<String>()
    private var docPaths = ArrayList<String>()
    /**
     * FileProvider content URI for the camera output file. Each capture click reassigns it
     * together with mediaFile, just before the capture intent is started.
     */
    private lateinit var videoUri: Uri
    internal lateinit var mFilterFunction: TKFilterFunction
    /**
     * Last lookup result delivered by broadcast. When it is set, the LookupFull openers pass it on
     * as Look_up_pass_value with Type 1; while it is null they send Type 0. Nothing in this class
     * resets it, so every later lookup sees the latest choice.
     */
    var selected_value: LookUpPassData? = null
    /**
     * Root layout holding the form sections; set through setParetLayoutForLookUp. Each child
     * contains a dynamic_parent_layout that the contact-name, form-value and lookup-filter code
     * walk.
     */
    var myDynamicLAY: LinearLayout? = null
    var formType = 1
    /**
     * Receives every value copied out of a lookup result. When it is null,
     * onLookDateUpdateReceived still calls setLookUpSelected on the adapter but notifies no one
     * else.
     */
    private var mFieldLookupListener: FieldLookupListener? = null

    /**
     * Passed unchanged to TKFilterFunction and TKLookupFullFilterFunction whenever lookup filter
     * values are collected from the form.
     */
    val mFragmentList: ArrayList<Fragment> = mFragmentList
    /**
     * Created by customMultiDialog. Multiselectfilter reads it, which works because the search box
     * that triggers the filter belongs to that same dialog.
     */
    private lateinit var mMultiSelectionAdapter: TKMultiSelectionAdapter

    /**
     * Target file of the most recent camera capture. updateImageToSubgridField reads it for
     * REQUEST_CODE_TAKE_PHOTO, so a capture must have been started on this same instance before
     * that result is delivered.
     */
    private lateinit var mediaFile: File

    // Takes the lookup value picked for a sub-grid field and puts it into the form
    var mBroadcastReceiverForSubgrid: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the sub grid filter action carrying a Look_up_passing_bundle is handled. The
            // LookUpPassData inside it is stored in selected_value first, because setFormValue and
            // the spinner setters read the selection from that field.
            if (intent.action == Utility.actionFilterSubgrid && intent.getBundleExtra("Look_up_passing_bundle") != null) {
                selected_value = intent.getBundleExtra("Look_up_passing_bundle")?.getSerializable("Look_up_passing_value") as LookUpPassData
                setFormValue()
            }
        }
    }
/******** Custom single dialog *********/
    private lateinit var mSingleSelectionAdapter: TKSingleSelectionAdapter
    /**
     * Fragment that receives startActivityForResult for photo capture and photo picking, and that
     * Utility.setImageUpload is given. It is set by setTkAddFormFragmentInstant or
     * setTkEditFormFragmentInstant; when it is still null, allowFileAttach passes a new Fragment()
     * instead.
     */
    private var mFragment: Fragment? = null
    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * Adapter of the drop-down dialog that is currently open. The dialog's OK handler reads the
     * chosen name and id from it.
     */
    private var mDropDownAdapterAdapter: TKDropDownAdapter? = null
    /**
     * Created only by registerSubGridBroadCasteReceiver. unRegisterSubGridBroadCasteReceiver does
     * nothing while this is null, so calling it before registering is harmless.
     */
    private var mLocalBroadcastManager: LocalBroadcastManager? = null
    /**
     * File size rules of the field whose picker was last opened; selectAttachment loads them from
     * FileSizeType.
     */
    private var aFileSizeType: FileSizeType? = null
    /**
     * Set in init from the activity. It opens SingleImageView in the attachment viewers; the
     * lookup openers use the TKFragmentManager passed in as a parameter, which shadows this field.
     */
    var mFragmentManager: TKFragmentManager?
    private lateinit var aMobileSubgrid: MobileSubgrid
    /**
     * Together with aMobileSubgrid, aItemValue, currentField and currentFieldTagDetails, this
     * holds the state of the field whose attachment picker is open. selectAttachment captures it,
     * and updateImageToSubgridField reads it back when the activity result arrives. Reaching the
     * result path without a prior selectAttachment leaves these lateinit fields unset.
     */
    private lateinit var aParentLayout: RelativeLayout
    private var aItemValue = HashMap<String, String>()
    private lateinit var currentField: Field
    private lateinit var currentFieldTagDetails: FormTag
    /**
     * Start date of the date pickers, shared by all date fields of this instance. mMonth is
     * zero-based like Calendar.MONTH, so a stored month of 03 gives mMonth 2.
     */
    private var mDay = 0
    private var mMonth = 0
    private var mYear = 0
    /******** Show time picker dialog ********/
    var mHours = 0
    var mMinutes = 0
    /**
     * Runs action-builder rules for date fields. CalenderEditTetxCreation and
     * CalenderEditTextCreationInEditForm refresh its view of the form each time they build a
     * field.
     */
    var mActionBuilder: TKActionBuilder
    /**
     * Background colour of highlighted two-option rows. It stays empty until setActionColorCode is
     * called, and while empty the highlighted rows are painted white "#FFFFFF".
     */
    private var mActionColorCode: String

    init {

        mObjectModule = module
        this.mContext = mContext
        mDBHelper = TKDbHelper(mContext)
        this.mBusinessID = mBusinessID
        this.mType = mType
        mFilterFunction = TKFilterFunction(mContext)
        mContactname = StringBuilder()
        subGridFieldsList = LinkedHashMap()
        attachmentList = java.util.ArrayList()

        subGridFieldsList = LinkedHashMap()
        // The cast requires mContext to be a FragmentActivity; any other context type makes the
        // constructor throw ClassCastException.
        mFragmentManager = TKFragmentManager(mContext as FragmentActivity)
        attachmentList = java.util.ArrayList()
        mActionBuilder = TKActionBuilder(mContext)
        mActionColorCode = ""
    }

    /**
     * Sets up a single-line text input for one field. It tags the edit text, sets its enabled
     * state, picks the keyboard, length limit and comma formatting from the subtype, attaches the
     * Contact-name listeners and marks the required hint. IsFieldEnabledSubGrid is applied after
     * IsReadOnly and wins whenever it is "0" or "1"; for example, a field with IsReadOnly "1" and
     * IsFieldEnabledSubGrid "1" ends up enabled.
     */
    @Suppress("LocalVariableName")
    fun editTextCreation(aFiledType: Field, aFiledSubType: FieldSubType, aEditText: TextInputEditText, aEditTextInput: TextInputLayout, type: String, fromSourceFiled: Boolean, tvLableValue: AppCompatTextView, aSubGrid: MobileSubgrid) {
        // This tag is how the field is found later. getEditTextTagValue, setEditTextTagValue and
        // the contact-name code all identify the edit text by its internalName, and mReadOnly is
        // what marks the ContactName field to be filled in.
        val aFormTag = FormTag().apply {
            fieldName = aFiledType.FieldName
            internalName = aFiledType.InternalName
            mFieldType = aFiledSubType.InternalName
            commaSeparate = aFiledType.IsCommaSeperated
            mReadOnly = aFiledType.IsReadOnly

        }
        // Handed to setCommaSeparate at the end. It is true only for Decimal, BigMoney, SmallMoney
        // and the signed integer types BigInt, DefaultInt and SmallInt.
        var mIsIntVal = false
        aEditText.tag = aFormTag
        aEditTextInput.hint = aFiledType.FieldName
        // A value other than "0" or "1" leaves the enabled state as it was; the same holds for
        // IsFieldEnabledSubGrid just below.
        if (aFiledType.IsReadOnly.equals("1"))
            aEditText.isEnabled = false
        else if (aFiledType.IsReadOnly.equals("0"))
            aEditText.isEnabled = true
        if (aFiledType.IsFieldEnabledSubGrid.equals("1"))
            aEditText.isEnabled = true
        else if (aFiledType.IsFieldEnabledSubGrid.equals("0"))
            aEditText.isEnabled = false

        // Exact, case-sensitive matches on the subtype's InternalName choose the keyboard. An
        // unknown subtype falls through to single-line text with word capitalisation at the end of
        // the chain.
        if (aFiledSubType.InternalName.equals("Email")) {
            aEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)
        } else if (aFiledSubType.InternalName.equals("Phone") || aFiledSubType.InternalName.equals("Mobile") || aFiledSubType.InternalName.equals("Fax")) {
            aEditText.inputType = InputType.TYPE_CLASS_NUMBER
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)
            mIsIntVal = false
        } else if (aFiledSubType.InternalName.equals("Decimal") ||
                aFiledSubType.InternalName.equals("BigMoney") ||
                aFiledSubType.InternalName.equals("SmallMoney")) {
            // A signed decimal keyboard. setDecimalPoint receives the whole Field so it can apply
            // that field's decimal settings.
            aEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            TKHelper().setDecimalPoint(aEditText, aFiledType, true)
            mIsIntVal = true
            // A currency or unit symbol is added to the hint only when SymbolID is present and
            // non-empty.
            if (!aFiledType.SymbolID.isNullOrEmpty())
                TKHelper().setSymbolHint(mContext!!, aEditTextInput, aFiledType.SymbolID ?: "")

        } else if (aFiledSubType.InternalName.equals("Website")) {
            aEditText.inputType = InputType.TYPE_CLASS_TEXT
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)
        } else if (aFiledSubType.InternalName.equals("BigInt") || aFiledSubType.InternalName.equals("DefaultInt") || aFiledSubType.InternalName.equals("SmallInt") || aFiledSubType.InternalName.equals("TinyInt")) {

            // TinyInt gets an unsigned number keyboard and counts as non-integer for comma
            // formatting. The wider integer types accept a sign and count as integers.
            if (aFiledSubType.InternalName.equals("TinyInt")) {
                aEditText.inputType = InputType.TYPE_CLASS_NUMBER
                mIsIntVal = false
            } else {
                aEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
                mIsIntVal = true
            }
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)
            if (!aFiledType.SymbolID.isNullOrEmpty())
                TKHelper().setSymbolHint(mContext!!, aEditTextInput, aFiledType.SymbolID ?: "")
        } else if (aFiledSubType.InternalName.equals("Percentage")) {
            // Percentage fields use a plain number keyboard, so neither a sign nor a decimal point
            // can be typed; the " (%)" suffix is added to the hint in gray by addSymbolHint.
            aEditText.inputType = InputType.TYPE_CLASS_NUMBER
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)
            addSymbolHint(aEditTextInput, "%")
            mIsIntVal = false
        } else if (aFiledSubType.InternalName.equals("MultiFreeText") || aFiledSubType.InternalName.equals("MultiHTMLText")) {
            aEditText.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_CLASS_TEXT
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)
            mIsIntVal = false
        } else {
            aEditText.inputType = InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_CLASS_TEXT
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)
            mIsIntVal = false
        }
        // Every field built here shows a Done action on the keyboard, including the multi-line
        // subtypes.
        aEditText.imeOptions = EditorInfo.IME_ACTION_DONE
        // Whether commas are inserted is decided inside TKHelper from the field, its subtype and
        // the mIsIntVal flag chosen above.
        TKHelper().setCommaSeparate(aEditText, aFiledType, aFiledSubType, mIsIntVal)

        // Name-assembly listeners exist only in the Contact module. Type "1" gets the listener
        // that searches form_add_EDT rows, and type "2" the one that walks two-column sections for
        // form_inflate_edit_EDT; any other type gets neither.
        if (mObjectModule!!.InternalName.equals("Contact", ignoreCase = true)) {

            if (type == "1") {
                setSingleFocusChange(aEditText, aEditTextInput, aFiledSubType, aFiledType)
            } else if (type == "2")
                setMultiFocusChange(aEditText, aEditTextInput, aFiledSubType, aFiledType)
        }
        // markRequiredInRed appends a red " *" to the hint. markNotRequired rewrites the hint as
        // plain text, which drops any span added earlier.
        if (aFiledType.IsRequired.equals("1"))
            markRequiredInRed(aEditTextInput)
        else if (aFiledType.IsRequired.equals("0"))
            markNotRequired(aEditTextInput)

        // For source fields, the read-only label shows the current text and carries the same
        // FormTag as the edit text.
        if (fromSourceFiled) {
            tvLableValue.tag = aFormTag
            tvLableValue.text = aEditText.text.toString()
        }

    }
    /**
     * Two-column version of the Contact name handling. When a FirstName or Surname SingleFreeText
     * field loses focus, the ContactName field is refreshed across all two-column sections.
     */
    private fun setMultiFocusChange(aEditText: TextInputEditText, aEditTextInput: TextInputLayout, aFiledSubType: FieldSubType, aFiledType: Field) {
        aEditText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && mObjectModule!!.InternalName.equals("Contact", ignoreCase = true)) {
                if (aFiledSubType.InternalName.equals("SingleFreeText"))
                    if (aFiledType.InternalName.equals("FirstName")) {
                        mContactname.append(aEditText.text).append(" ")
                        setContactName()
                    } else if (aFiledType.InternalName.equals("Surname")) {
                        mContactname.append(aEditText.text).append(" ")
                        setContactName()
                    }

            }
        }
    }

    /* This method sets the Contact Name*/
    private fun setContactName() {
        // Walks every section of myDynamicLAY and every row of its dynamic_parent_layout. Each
        // non-empty column goes to setColumnContactName. The !! means setParetLayoutForLookUp must
        // already have supplied the layout.
        val mLayoutChildCount = myDynamicLAY!!.childCount
        var i = 0
        while (i < mLayoutChildCount) {
            val dynamicParentLayout = myDynamicLAY!!.getChildAt(i)
                    .findViewById<LinearLayout>(R.id.dynamic_parent_layout)

            // Each row is expected to contain form_two_column_section with both column layouts,
            // since their child counts are read without a null check.
            val childCount = dynamicParentLayout.childCount
            var j = 0
            while (j < childCount) {
                val twoColumnSection = dynamicParentLayout.getChildAt(j)
                        .findViewById<LinearLayout>(R.id.form_two_column_section)

                val columnOne = twoColumnSection.findViewById<LinearLayout>(R.id.form_column_one)
                val columnTwo = twoColumnSection.findViewById<LinearLayout>(R.id.form_column_two)

                val columnOneChildCount = columnOne.childCount
                val columnTwoChildCount = columnTwo.childCount

                // Set Contact Name for Column One
                if (columnOneChildCount > 0) {
                    setColumnContactName(columnOneChildCount, columnOne)
                }

                //Set Contact Name for Column Two
                if (columnTwoChildCount > 0) {
                    setColumnContactName(columnTwoChildCount, columnTwo)
                }
                j++
            }
            i++
        }
    }

    /* This method is used to get the field type and sets the value to Field type TextInputEditText*/
    private fun setColumnContactName(columnChildCount: Int, column: LinearLayout) {
        // First pass: collect the FirstName and Surname values in this column, stopping as soon as
        // both are known. Names are searched only inside the column being processed, so a
        // ContactName field only combines names that share its column.
        var firstName: String? = null
        var lastName: String? = null
        var k = 0
        while (k < columnChildCount) {
            val childView = column.getChildAt(k)!!
            // Every child view must contain form_inflate_edit_EDT; children whose edit text has no
            // tag are passed over.
            val editText = childView.findViewById<TextInputEditText>(R.id.form_inflate_edit_EDT)
            if (editText.tag != null) {
                val fieldType = editText.tag as FormTag
                if (fieldType.getInternalName().equals("FirstName", ignoreCase = false)) {
                    firstName = getTextValue(editText)
                }
                if (fieldType.getInternalName().equals("Surname", ignoreCase = false)) {
                    lastName = getTextValue(editText)
                }
            }
            if (firstName != null && lastName != null) {
                break
            }
            k++
        }

        // Second pass: the first ContactName field whose tag marks it read-only ("1") receives
        // "firstName lastName", joined with a single space. An editable ContactName field is never
        // overwritten.
        k = 0
        while (k < columnChildCount) {
            val childView = column.getChildAt(k)!!
            val editText = childView.findViewById<TextInputEditText>(R.id.form_inflate_edit_EDT)
            if (editText.tag != null) {
                val fieldType = editText.tag as FormTag
                if (fieldType.getInternalName().equals("ContactName", ignoreCase = false)) {
                    if (fieldType.mReadOnly == "1") {
                        editText.setText("${firstName}" + " " + lastName)
                        break
                    }
                }
            }
            k++
        }
    }

    /* This method is used to add * with marked in red*/
    private fun markRequiredInRed(editTextLayout: com.google.android.material.textfield.TextInputLayout) {
        // Builds hint + " *" with a red span over just the two added characters. For example, the
        // hint "Email" (length 5) becomes "Email *" with the span running from 5 to 7.
        val builder = SpannableStringBuilder()
        builder.append(editTextLayout.hint)
        val red = ForegroundColorSpan(Color.RED)
        val start = builder.length
        builder.append(" *")
        val end = builder.length
        builder.setSpan(red, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        editTextLayout.hint = SpannedString(builder)
    }

    private fun markRequiredInRed(editTextLayout: TextView) {
        // Label-text version of the required mark. The asterisk uses R.color.gray_font here rather
        // than red.
        val builder = SpannableStringBuilder()
        builder.append(editTextLayout.text)
        val red = ForegroundColorSpan(ContextCompat.getColor(editTextLayout.context, R.color.gray_font))
        val start = builder.length
        builder.append(" *")
        val end = builder.length
        builder.setSpan(red, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        editTextLayout.text = SpannedString(builder)
    }

    private fun markNotRequired(editTextLayout: TextView) {
        // Setting the text from a string template turns spanned text into a plain String, which
        // removes any colour added earlier.
        editTextLayout.text = "${editTextLayout.text}"
    }

    private fun markNotRequired(editTextLayout: com.google.android.material.textfield.TextInputLayout) {
        // Same as the TextView version, but applied to the floating hint of a TextInputLayout.
        editTextLayout.hint = "${editTextLayout.hint}"
    }

    private fun setSingleFocusChange(
        aEditText: TextInputEditText, aEditTextInput: TextInputLayout,
        aFiledSubType: FieldSubType, aFiledType: Field
    ) {
        // Single-column version of setMultiFocusChange. It checks the module and subtype inside
        // the listener and refreshes the name through setSingleContactName.
        aEditText!!.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (mObjectModule?.getInternalName().equals("Contact", ignoreCase = true) && aFiledSubType.getInternalName().equals("SingleFreeText", ignoreCase = false)) {
                        if (aFiledType.getInternalName().equals("FirstName", ignoreCase = false)) {
                            mContactname.append(aEditText!!.text).append(" ")
                            setSingleContactName()
                        } else if (aFiledType.getInternalName().equals("Surname", ignoreCase = false)) {
                            mContactname.append(aEditText!!.text).append(" ")
                            setSingleContactName()
                        }
                    }
                }
            }
        }
    }

    /* This method sets the Contact Name for only Single Contact*/
    private fun setSingleContactName() {
        // Returns without doing anything when myDynamicLAY is null or empty, so this path is safe
        // to reach before the layout is supplied.
        val mLayoutChildCount = if (myDynamicLAY != null) myDynamicLAY!!.childCount else 0
        if (myDynamicLAY != null && mLayoutChildCount != null && mLayoutChildCount > 0) {
            var i = 0
            while (i < mLayoutChildCount) {
                // In single-column sections the rows are direct children of dynamic_parent_layout,
                // and they hold form_add_EDT rather than the two-column edit text id.
                val dynamicParentLayout = myDynamicLAY!!.getChildAt(i)
                    ?.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
                val mRowViewChildCount = dynamicParentLayout!!.childCount
                // Names are reset for each section, so the ContactName of a section is built only
                // from fields in that same section.
                var firstName: String? = null
                var lastName: String? = null
                var k = 0
                while (k < mRowViewChildCount) {
                    val childView = dynamicParentLayout.getChildAt(k)!!
                    val editText = childView.findViewById<TextInputEditText>(R.id.form_add_EDT)
                    if (editText.tag != null) {
                        val fieldType = editText.tag as FormTag
                        if (fieldType.getInternalName().equals("FirstName", ignoreCase = false)) {
                            firstName = getTextValue(editText)
                        }
                        if (fieldType.getInternalName().equals("Surname", ignoreCase = false)) {
                            lastName = getTextValue(editText)
                        }
                    }
                    if (firstName != null && lastName != null) {
                        break
                    }
                    k++
                }

                // As in the two-column version, only a ContactName field whose tag marks it
                // read-only ("1") is overwritten, and only the first one found.
                var l = 0
                while (l < mRowViewChildCount) {
                    val childView = dynamicParentLayout.getChildAt(l)!!
                    val editText = childView.findViewById<TextInputEditText>(R.id.form_add_EDT)
                    if (editText.tag != null) {
                        val fieldType = editText.tag as FormTag
                        if (fieldType.getInternalName().equals("ContactName", ignoreCase = false)) {
                            if (fieldType.mReadOnly == "1") {
                                editText.setText("${firstName}" + " " + lastName)
                                break
                            }
                        }
                    }
                    l++
                }
                i++
            }
        }
    }

    private fun setDefaultValue(
        aEditText: TextInputEditText,
        aDefaultValue: String?
    ) {
        // Existing text is kept when the default is null or empty; otherwise the default replaces
        // whatever the field showed.
        if (!CommonUtils.isNullOrEmpty(aDefaultValue)) {
            aEditText.setText(aDefaultValue)
        }
    }

    private fun editTextChangeListener(aEditText: TextInputEditText, aEditTextInputLAY: TextInputLayout, isCommaSeperated: String?) {
        // Attached only when IsCommaSeperated is exactly "1". The watcher then regroups the number
        // with commas after every edit.
        if (isCommaSeperated != null && isCommaSeperated == "1") {
            aEditText!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Regroups the digits of the entered number with commas
                override fun afterTextChanged(s: Editable?) {
                    val editText = aEditTextInputLAY.editText ?: return
                    // Commas are stripped before parsing. In a locale that groups with commas,
                    // typing "12,3456" parses to 123456 and is rewritten as "123,456". Text that
                    // is not a whole number within Long range, such as "1.5" or "-", is left as
                    // typed.
                    val number = s.toString().replace(",", "").toLongOrNull() ?: return
                    val formatted = String.format("%,d", number)
                    if (formatted != s.toString()) {
                        // The watcher detaches itself while writing the formatted text, so that
                        // write does not call afterTextChanged again. The cursor is then placed at
                        // the end.
                        editText.removeTextChangedListener(this)
                        editText.setText(formatted)
                        editText.setSelection(formatted.length)
                        editText.addTextChangedListener(this)
                    }
                }
            })
        }
    }

    private fun getTextValue(view: View): String {
        if (view is TextInputEditText) {
            // Trims leading and trailing characters whose code is at or below a space. Both
            // branches trim the same way, and any view that is not a TextView yields "".
            val s = "${view.text}".trim { it <= ' ' }
            return s
        } else if (view is TextView) {
            val s = view!!.text.toString().trim { it <= ' ' }
            return s
        }
        return ""
    }

    /* This method sets the value to Field type MULTILINE_TEXT  */
    fun multiLineTextCreation(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aMultiLineEDT: TextInputEditText,
        aMulEditTextInput: TextInputLayout,
        fromSourceFiled: Boolean,
        tvLableValue: AppCompatTextView
    ) {
        // Sets up a multi-line field: hint, tag, required mark, read-only state, default text and
        // length limit. Unlike editTextCreation, it does not look at IsFieldEnabledSubGrid.
        aMulEditTextInput.hint = aFiledType.fieldName
        var formTag = FormTag()
        formTag.setFieldName(aFiledType.getFieldName())
        formTag.setInternalName(aFiledType.getInternalName())
        formTag.setMFieldType(aFiledSubType.getInternalName())
        formTag.setCommaSeparate(aFiledType.isCommaSeperated)

        aMultiLineEDT.setTag(formTag)

        if (aFiledType.isRequired.equals("1", ignoreCase = false)) {
            markRequiredInRed(aMulEditTextInput)
        } else if (aFiledType.isRequired.equals("0", ignoreCase = false)) {
            markNotRequired(aMulEditTextInput)
        }

        if (aFiledType.isReadOnly.equals("1", ignoreCase = false)) {
            aMultiLineEDT.isEnabled = false
        } else if (aFiledType.isReadOnly.equals("0", ignoreCase = false)) {
            aMultiLineEDT.isEnabled = true
        }

        // The default from the Field is written only when it is non-empty, and the length limit is
        // applied after it.
        setDefaultValue(aMultiLineEDT, aFiledType.defaultValue)
        TKHelper().setFiledLength(aMultiLineEDT, aFiledType.fieldLength)
        // Source fields copy the current text, including any default just written, into the label
        // and give it the same tag.
        if (fromSourceFiled) {
            tvLableValue.tag = formTag
            tvLableValue.text = "${aMultiLineEDT.text}"
        }
    }

    /* This method is used to set the radio button for Two Option Field */
    fun twoOptionRadioButton(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aRadioGroupLayout: LinearLayout,
        aRadioGroupTXT: TextView,
        aRadioGroup: RadioGroup,
        defaultValue: String?, isFromSourceFiled: Boolean,
        aFieldoption: FieldOption, tvLableValue: AppCompatTextView,
        aSubGrid: MobileSubgrid, itemValue: HashMap<String, String>
    ) {
        // Builds a two-button radio group from the field's FieldOption values. Button 0 shows
        // value1 and stands for "1" or "true"; button 1 shows value2 and stands for "0" or
        // "false". The layout is made visible only for fields that are not source fields.
        if (!isFromSourceFiled)
            aRadioGroupLayout.visibility = View.VISIBLE
        aRadioGroupTXT.text = aFiledType.fieldName
        val formTag = FormTag()
        formTag.setFieldName(aFiledType.getFieldName())
        formTag.setInternalName(aFiledType.getInternalName())
        formTag.setMFieldType(aFiledSubType.getInternalName())
        formTag.setCommaSeparate(aFiledType.isCommaSeperated)
        // The tag sits on the surrounding layout, not on the RadioGroup. getRadioGroupTagValue and
        // setRadioGroupTagValue look for it there.
        aRadioGroupLayout.tag = formTag
        if (aFiledType.isFieldEnabledSubGrid.equals("1", ignoreCase = false)) {
            aRadioGroup.isEnabled = true
        } else if (aFiledType.isFieldEnabledSubGrid.equals("0", ignoreCase = false)) {
            aRadioGroup.isEnabled = false
        }
        // A row is highlighted when its item map holds is_HighLight_ = "1". The highlight colour
        // comes from mActionColorCode, or white while no colour has been set.
        var is_HighLight: Boolean = itemValue.containsKey("is_HighLight_") && itemValue["is_HighLight_"] == "1"
        // The option labels are read from the FieldOption table by fieldID each time, so every
        // two-option field must carry a fieldID.
        var fieldOptionsList: FieldOption =
            mDBHelper.getFieldOptions("FieldOption", aFiledType.fieldID!!)
        var radLabel: String = ""
        // Exactly two buttons are inflated, with ids 0 and 1 matching their child index.
        // getRadioGroupTagValue relies on that order when it maps index 0 to "1" and index 1 to
        // "0".
        for (i in 0 until 2) {
            // A layout inflater is fetched on each pass and the button is inflated without a
            // parent, before being added to the group below.
            val inflater = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val radioButton = inflater.inflate(R.layout.inflate_form_rb, null) as RadioButton
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext!!.resources.getDimension(R.dimen.radio_text_size))
            radioButton.setTextColor(
                ContextCompat.getColor(
                    mContext!!,
                    R.color.text_hint_color
                )
            )

            if (is_HighLight) {
                radioButton.setBackgroundColor(Color.parseColor(if (mActionColorCode.isNullOrBlank()) "#FFFFFF" else mActionColorCode))
                aRadioGroupLayout.setBackgroundColor(Color.parseColor( if (mActionColorCode.isNullOrBlank()) "#FFFFFF" else mActionColorCode))

            } else {
                radioButton.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext!!,
                        R.color.white
                    )
                )
                aRadioGroupLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext!!,
                        R.color.white
                    )
                )
            }

            // The view id is set to the loop index, so the first button has id 0 and the second id
            // 1 inside this group.
            radioButton.id = i

            if (i == 0) {
                radLabel = fieldOptionsList.value1

                radioButton.text = fieldOptionsList.value1
                // A default of "1" or "true" (any case) checks the first button, and "0" or
                // "false" checks the second. Any other value, including null, leaves both
                // unchecked.
                if (defaultValue == "1" || defaultValue.equals("true", ignoreCase = true) ) {
                    radioButton.isChecked = true
                    radioButton.tag = "1"
                }
            } else {
                radLabel = fieldOptionsList.value2
                radioButton.text = fieldOptionsList.value2
                if (defaultValue == "0" || defaultValue.equals("false", ignoreCase = true)) {
                    radioButton.isChecked = true
                    radioButton.tag = "0"
                }
            }
            if (aFiledType.isFieldEnabledSubGrid.equals("1", ignoreCase = false)) {
                radioButton.isEnabled = true
            } else if (aFiledType.isFieldEnabledSubGrid.equals("0", ignoreCase = false)) {
                radioButton.isEnabled = false
            }
            // After each addition the whole group is scanned again and checked buttons are
            // re-tagged by position. The collected list only feeds the debug log.
            aRadioGroup!!.addView(radioButton)
            val radioGroupChildCount = aRadioGroup.childCount
            var altslist: MutableList<View> = ArrayList()
            //Loop through all the radio buttons that we added to view
            for (j in 0 until radioGroupChildCount) {
                val view = aRadioGroup.getChildAt(j)
                if (view is RadioButton) {
                    if (j == 0) {
                        if ((view as RadioButton).isChecked)
                            view.tag = "1"
                    } else {
                        if ((view as RadioButton).isChecked)
                            view.tag = "0"
                    }
                    altslist.add(view) //you have the views inside a modifiable list
                }
            }
            Log.d("", "you have " + altslist.size + " radio buttons")
        }

        // Required state is marked on the group's title text, using the gray asterisk of the
        // TextView overload.
        if (aFiledType.isRequired.equals("1", ignoreCase = false)) {
            markRequiredInRed(aRadioGroupTXT)
        } else if (aFiledType.isRequired.equals("0", ignoreCase = false)) {
            markNotRequired(aRadioGroupTXT)
        }
        // The source label receives radLabel, which the loop leaves at the second option's text,
        // value2.
        if (isFromSourceFiled) {
            tvLableValue.tag = formTag
            tvLableValue.text = radLabel
        }
    }


    @SuppressLint("NewApi")
    fun twoOptionCheckBox(

        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aCheckBoxLayout: LinearLayout,
        aCheckBoxTXT: TextView,
        aCheckbox: AppCompatCheckBox,
        defaultValue: String?,
        isFromSourceFiled: Boolean,
        tvLableValue: AppCompatTextView,
        aFieldoption: FieldOption,
        aSubGrid: MobileSubgrid
    ) {

        // Checkbox form of a two-option field. The layout, label and box are made visible only
        // when the field is not a source field.
        if (!isFromSourceFiled) {
            aCheckBoxLayout.setVisibility(View.VISIBLE)
            aCheckBoxTXT.setVisibility(View.VISIBLE)
            aCheckbox.setVisibility(View.VISIBLE)
        }
        aCheckBoxTXT.setText(aFiledType.fieldName)
        val aTag = FormTag()
        aTag.fieldName = aFiledType.fieldName
        aTag.internalName = aFiledType.internalName
        aTag.mFieldType = aFiledSubType.internalName
        aTag.commaSeparate = aFiledType.isCommaSeperated
        // Like the radio group, the FormTag goes on the surrounding layout, where
        // getCheckBoxTagValue and setCheckBoxTagValue look for it.
        aCheckBoxLayout.tag = aTag
        if (aFiledType.isFieldEnabledSubGrid.equals("1")) {
            aCheckbox.isEnabled = true
        } else if (aFiledType.isFieldEnabledSubGrid.equals("0")) {
            aCheckbox.isEnabled = false
        }
        // The box is checked for "1" or "true" (any case), and unchecked for null, empty or any
        // other value.
        if (defaultValue.isNullOrEmpty()) {
            aCheckbox.isChecked = false
        } else {
            if (defaultValue.equals("1") || defaultValue.equals(
                    "true",
                    ignoreCase = true
                )
            ) {
                aCheckbox.isChecked = true
            } else {
                aCheckbox.isChecked = false
            }
        }
        // The initial state is set before the listener is attached, so the box's "1"/"0" tag stays
        // unset until the user first toggles it.
        aCheckbox.setOnCheckedChangeListener(TwoOptionCheckBoxListener(aCheckbox))
        if (aFiledType.isRequired == "1") {
            markRequiredInRed(aCheckBoxTXT)
        } else if (aFiledType.isRequired == "0") {
            markNotRequired(aCheckBoxTXT)
        }
        // The source label shows aFieldoption.value1 when checked and value2 otherwise. These
        // labels come from the FieldOption passed in, not from the database as in the radio
        // version.
        if (isFromSourceFiled) {
            tvLableValue.setTag(aTag)
            if (aCheckbox.isChecked()) {
                tvLableValue.setText(aFieldoption.value1)
            } else {
                tvLableValue.setText(aFieldoption.value2)
            }
        }
    }

    fun twoOptionSwitch(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSwitchCompatLayout: LinearLayout,
        aSwitchCompat: SwitchCompat,
        defaultValue: String?,
        isFromSourceFiled: Boolean,
        tvLableValue: AppCompatTextView,
        aFieldoption: FieldOption,
        aSubGrid: MobileSubgrid
    ) {
        // Does nothing unless the subtype is exactly "ToggleSwitch".
        if (aFiledSubType.internalName.equals("ToggleSwitch")) {
            if (!isFromSourceFiled) {
                aSwitchCompatLayout.setVisibility(View.VISIBLE)
            }
            aSwitchCompat.setText(aFiledType.fieldName)
            // No on/off text is drawn on the switch itself; the field name set above is the only
            // label.
            aSwitchCompat.setShowText(false)

            val aTag = FormTag()
            aTag.fieldName = aFiledType.fieldName
            aTag.internalName = aFiledType.internalName
            aTag.mFieldType = aFiledSubType.internalName
            aTag.commaSeparate = aFiledType.isCommaSeperated
            aSwitchCompatLayout.tag = aTag
            if (aFiledType.isFieldEnabledSubGrid.equals("1")) {
                aSwitchCompat.isEnabled = true
            } else if (aFiledType.isFieldEnabledSubGrid.equals("0")) {
                aSwitchCompat.isEnabled = false
            }
            if (defaultValue.isNullOrEmpty()) {
                aSwitchCompat.isChecked = false
            } else {
                if (defaultValue.equals("1") || defaultValue.equals(
                        "true",
                        ignoreCase = true
                    )
                ) {
                    aSwitchCompat.isChecked = true
                } else {
                    aSwitchCompat.isChecked = false
                }
            }
            // TwoOptionSwitchListener keeps the switch tag at "1" or "0" as it changes. As with
            // the checkbox, the initial state is set before the listener is attached.
            aSwitchCompat.setOnCheckedChangeListener(TwoOptionSwitchListener(aSwitchCompat))
            // Source labels follow the switch: value1 of aFieldoption when on, value2 when off.
            if (isFromSourceFiled) {
                tvLableValue.setTag(aTag)
                if (aSwitchCompat.isChecked()) {
                    tvLableValue.setText(aFieldoption.value1)
                } else {
                    tvLableValue.setText(aFieldoption.value2)
                }
            }
        }
    }

    fun twoOptionDropDown(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        defaultValue: String?,
        fromSourceFiled: Boolean,
        tvLableValue: AppCompatTextView,
        aSubGrid: MobileSubgrid
    ) {
        // Renders a two-option field as a drop-down, but only when the subtype is exactly
        // "DropdownList".
        if (aFiledSubType.internalName.equals("DropdownList")) {
            if (!fromSourceFiled) {
                aSpinnerLAY.visibility = View.VISIBLE
            }
            // The edit text takes no focus, shows no soft keyboard and no cursor, so a tap can
            // only open customDropDownDialog.
            aSpinnerEDT.isFocusable = false
            aSpinnerEDT.showSoftInputOnFocus = false
            aSpinnerEDT.isCursorVisible = false
            aSpinnerLAY.hint = aFiledType.fieldName
            val aTag = FormTag()
            aTag.fieldName = aFiledType.fieldName
            aTag.internalName = aFiledType.internalName
            aTag.mFieldType = aFiledSubType.internalName
            aTag.commaSeparate = aFiledType.isCommaSeperated
            aSpinnerEDT.tag = aTag
            if (aFiledType.isRequired == "1") {
                markRequiredInRed(aSpinnerLAY)
            } else if (aFiledType.isRequired == "0") {
                markNotRequired(aSpinnerLAY)
            }
            // IsFieldEnabledSubGrid is applied after IsReadOnly and overrides it whenever it is
            // "0" or "1".
            if (aFiledType.isReadOnly == "1") {
                aSpinnerEDT.isEnabled = false
            } else if (aFiledType.isReadOnly == "0") {
                aSpinnerEDT.isEnabled = true
            }
            if (aFiledType.isFieldEnabledSubGrid.equals("1")) {
                aSpinnerEDT.isEnabled = true
            } else if (aFiledType.isFieldEnabledSubGrid.equals("0")) {
                aSpinnerEDT.isEnabled = false
            }
            //Database call
            val aListData = java.util.ArrayList<DropDownList>()
            // value1 and value2 become the two choices. The layout tag records "1" or "0" for
            // whichever choice matches the default, and the dialog's OK later replaces it with the
            // adapter's id.
            val aList = mDBHelper?.getFieldOptions("FieldOption", aFiledType.fieldID!!)

            // Index 0 always carries value1 and index 1 value2. At most one of the two is checked,
            // since a default cannot match both tests.
            for (i in 0..1) {
                val aDropDownList = DropDownList()
                if (i == 0) {
                    aDropDownList.mValue = aList!!.value1
                    aDropDownList.isChecked = false

                    if (defaultValue == "1" || defaultValue.equals(
                            "true",
                            ignoreCase = true
                        )
                    ) {
                        aDropDownList.isChecked = true
                        aSpinnerEDT.setText(aList!!.value1)
                        aSpinnerLAY.tag = "1"
                    }
                } else if (i == 1) {
                    aDropDownList.mValue = aList!!.value2
                    aDropDownList.isChecked = false
                    if (defaultValue == "0" || defaultValue.equals(
                            "false",
                            ignoreCase = true
                        )
                    ) {
                        aDropDownList.isChecked = true
                        aSpinnerEDT.setText(aList!!.value2)
                        aSpinnerLAY.tag = "0"
                    }

                }
                aListData.add(aDropDownList)
            }



            // Every click opens a new dialog over the same aListData built above.
            aSpinnerEDT.setOnClickListener(object: View.OnClickListener {
                @SuppressLint("NewApi")
                override fun onClick(view: View) {
                    customDropDownDialog(aSpinnerEDT, aSpinnerLAY, aListData, aFiledType.fieldName)
                }
            })
            // Source labels copy whatever text the default step left in the field.
            if (fromSourceFiled) {
                tvLableValue.setTag(aTag)
                tvLableValue.setText(aSpinnerEDT.text)
            }
        }
    }

    @SuppressLint("NewApi")
    private fun customDropDownDialog(
        aSpinnerEDT: TextInputEditText, aSpinnerLAYTag: TextInputLayout,
        aListID: java.util.ArrayList<DropDownList>, aFiledName: String?) {
        // A non-cancelable dialog, so only OK or Cancel closes it. OK copies the adapter's chosen
        // name into the edit text and its id into the layout tag; Cancel leaves both unchanged.
        val aDialog = Dialog(mContext!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_drop_down)

        val rvPopupList: RecyclerView = aDialog.findViewById(R.id.list_item)
        val ok_TXT: TextView = aDialog.findViewById(R.id.ok_TXT)
        val lable_txt: TextView = aDialog.findViewById(R.id.lable_txt)
        val cancel_TXT: TextView = aDialog.findViewById(R.id.cancel_TXT)

        // The title is built from the field name, for example "Choose your Status" for a field
        // named Status.
        lable_txt.text = "Choose your $aFiledName"

        // mLayoutManager and mDropDownAdapterAdapter are shared fields and are replaced by each
        // new dialog.
        mLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        rvPopupList.layoutManager = mLayoutManager
        mDropDownAdapterAdapter = TKDropDownAdapter(mContext!! as FragmentActivity, aListID)
        rvPopupList.adapter = mDropDownAdapterAdapter
        aDialog.show()

        ok_TXT.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                TKHelper().hideKeyboard(mContext!!)
                val aSPnerTxt = mDropDownAdapterAdapter?.getDataName()
                // The id is written to the TextInputLayout tag, which is where getSpinnerTagValue
                // reads a single-select value from.
                aSpinnerLAYTag.tag = mDropDownAdapterAdapter?.getDataID()
                aSpinnerEDT.setText(aSPnerTxt)
                aDialog.dismiss()
            }
        })

        // Cancel only dismisses the dialog; the earlier text and tag stay as they were.
        cancel_TXT.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                aDialog.dismiss()
            }
        })



    }

    fun lookupCreation(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        mFragmentManager: TKFragmentManager,
        fromSourceFiled: Boolean,
        tvLableValue: AppCompatTextView,
        mobileSubgrid: MobileSubgrid,
        uniQueID: String?,
        tkSubGridAdapter: TKSubGridAdapter,
        adapterPosition: Int,
        subGridType: String?,
        itemValue: HashMap<String, String>,
        fromAdd: Boolean,
        fromEdit: Boolean
    ) {
        // Prepares a lookup field that cannot be typed into. It sets the tag, the required and
        // enabled states, one click listener chosen by subtype, the default value and the length
        // limit.
        aSpinnerEDT.isFocusable = false
        aSpinnerEDT.showSoftInputOnFocus = false
        aSpinnerEDT.isCursorVisible = false

        aSpinnerLAY.hint = aFiledType.fieldName
        val aTag = FormTag()
        aTag.fieldName = aFiledType.fieldName
        aTag.internalName = aFiledType.internalName
        aTag.mFieldType = aFiledSubType.internalName
        aTag.commaSeparate = aFiledType.isCommaSeperated
        // The FormTag is set before any listener is created, because the listeners and
        // setSpinnerDefaultValue all receive it.
        aSpinnerEDT.tag = aTag
        /*** mandatory fileds value in RED COLOR  */

        if (aFiledType.isRequired.equals("1")) {
            markRequiredInRed(aSpinnerLAY)
        } else if (aFiledType.isRequired.equals("0")) {
            markNotRequired(aSpinnerLAY)
        }
        /*** Read.Only fileds value in disabled MODE  */

        if (aFiledType.isReadOnly.equals("1")) {
            aSpinnerEDT.isEnabled = false
        } else if (aFiledType.isReadOnly.equals("0")) {
            aSpinnerEDT.isEnabled = true
        }
        // IsFieldEnabledSubGrid is applied after IsReadOnly and overrides it whenever it is "0" or
        // "1".
        if (aFiledType.isFieldEnabledSubGrid.equals("1")) {
            aSpinnerEDT.isEnabled = true
        } else if (aFiledType.isFieldEnabledSubGrid.equals("0")) {
            aSpinnerEDT.isEnabled = false
        }
        // Date and time subtypes share stateless singleton listeners. Every other subtype gets a
        // TKSubGridFieldsLookupClickListener bound to this row's views and data.
        if (aFiledSubType.internalName.equals("DateTime")) {
            aSpinnerEDT.setOnClickListener(TKSubGridFieldsLookupCreation1)
        } else if (aFiledSubType.internalName.equals("DateOnly")) {
            aSpinnerEDT.setOnClickListener(TKSubGridFieldsLookupCreation2)
        } else if (aFiledSubType.internalName.equals("TimeOnly")) {
            aSpinnerEDT.setOnClickListener(TKSubGridFieldsLookupCreation3)
        } else {
            aSpinnerEDT.setOnClickListener(
                TKSubGridFieldsLookupClickListener(
                    this,
                    aSpinnerEDT,
                    aFiledSubType,
                    aFiledType,
                    aTag,
                    aSpinnerLAY,
                    fromAdd,
                    mobileSubgrid,
                    uniQueID,
                    tkSubGridAdapter,
                    adapterPosition,
                    subGridType,
                    itemValue,
                    mFragmentManager
                )
            )
        }

        // Set default value
        setSpinnerDefaultValue(
            aSpinnerEDT,
            aFiledType.defaultValue,
            aSpinnerLAY,
            aFiledSubType.internalName,
            aFiledType,
            aTag
        )
        //Add filed length
        TKHelper().setFiledLength(
            aSpinnerEDT,
            aFiledType.fieldLength
        )
        // The source label copies the text as it stands after the default has been applied.
        if (fromSourceFiled) {
            tvLableValue.setTag(aTag)
            tvLableValue.text = aSpinnerEDT.text
        }
    }

    // Sets up a date, time or lookup edit field of a sub grid row and its click handling.
    fun CalenderEditTetxCreation(
        aFiledType: Field,
        aFiledSubType: FieldSubType, aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText, aCalenderIcon: ImageView,
        mFragmentManager: TKFragmentManager,
        fromSourceFiled: Boolean, tvLableValue: AppCompatTextView, mobileSubgrid: MobileSubgrid,
        uniQueID: String?, tkSubGridAdapter: TKSubGridAdapter, adapterPosition: Int,
        subGridType: String?, itemValue: HashMap<String, String>, fromAdd: Boolean, fromEdit: Boolean, mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?, aSaveValue: CommonSaveValue
    ) {

        // Refreshes the action builder's view of the current form before the field is wired. This
        // step is skipped while myDynamicLAY is null.
        myDynamicLAY?.let {
            mActionBuilder.getSubGridActionBuilderFunction(mContext, it)
        }

        // With manual entry allowed, the field takes focus, a soft keyboard and a cursor.
        // Otherwise it can only be filled through the calendar icon or the chooser opened on tap.
        if (aFiledType.isAllowManualEntry == "1") {
            val mobileSGHelper = TKHelper()
            mobileSGHelper.setCalenderEditTextInputType(aSpinnerEDT)
            aSpinnerEDT.isFocusable = true
            aSpinnerEDT.setShowSoftInputOnFocus(true)
            aSpinnerEDT.isCursorVisible = true

        } else {
            aSpinnerEDT.isFocusable = false
            aSpinnerEDT.setShowSoftInputOnFocus(false)
            aSpinnerEDT.isCursorVisible = false

        }
        // The same hint, tag and required-mark set-up as the other builders. The tag object
        // mFormTag is also the one the click handlers below update.
        aSpinnerLAY.setHint(aFiledType.fieldName)
        val mFormTag = FormTag()
        mFormTag.fieldName = aFiledType.fieldName
        mFormTag.internalName = aFiledType.internalName
        mFormTag.mFieldType = aFiledSubType.internalName
        mFormTag.commaSeparate = aFiledType.isCommaSeperated
        aSpinnerEDT.tag = mFormTag

        if (aFiledType.isRequired == "1") {
            markRequiredInRed(aSpinnerLAY)
        } else if (aFiledType.isRequired == "0") {
            markNotRequired(aSpinnerLAY)
        }

        if (aFiledType.isReadOnly == "1") {
            aSpinnerEDT.isEnabled = false
        } else if (aFiledType.isReadOnly == "0") {
            aSpinnerEDT.isEnabled = true
        }


        // IsFieldEnabledSubGrid also enables or disables the calendar icon, so a disabled field
        // cannot open a picker either.
        if (aFiledType.isFieldEnabledSubGrid == "1") {
            aSpinnerEDT.isEnabled = true
            aCalenderIcon.isEnabled = true
        } else if (aFiledType.isFieldEnabledSubGrid == "0") {
            aSpinnerEDT.isEnabled = false
            aCalenderIcon.isEnabled = false
        }
        // Key presses go to TKSubGridFieldsCalenderEditTetxCreation2, which receives the field and
        // its save value.
        aSpinnerEDT.setOnKeyListener(TKSubGridFieldsCalenderEditTetxCreation2(aSpinnerEDT, aFiledType, aSaveValue))
        // Focus-driven rules (FieldOnFocus, FieldOnLeave and FieldOnChange) are attached only when
        // the save value is flagged for the action builder.
        if (aSaveValue.isActionBilder) {
            CalenderFocusChangeListener(aSpinnerEDT, aSpinnerLAY, aSaveValue, mActionBilderSaveValue, aFiledType)
        }
        if (aFiledSubType.internalName == "DateTime") {
            // 16 is the length of the default pattern "dd/MM/yyyy HH:mm" (10 + 1 + 5). The 10 and
            // 5 below match "dd/MM/yyyy" and "HH:mm" in the same way.
            TKHelper().setEditTextMaxLength(aSpinnerEDT, 16)
            aCalenderIcon.setImageResource(R.drawable.ic_date_time_icon)
            // Each icon tap first runs the FieldOnFocus rules against the current text, then opens
            // the picker with the field format or the default pattern.
            aCalenderIcon.setOnClickListener {
                callDateEnterActionBuilder(aSpinnerEDT, aSpinnerLAY, mActionBilderSaveValue, aSaveValue, aFiledType)
                dateTimePickerDialog(aSpinnerEDT, aSpinnerLAY, mActionBilderSaveValue, aSaveValue, aFiledType,
                    if (aFiledType.fieldFormat.isNullOrBlank()) "dd/MM/yyyy HH:mm" else aFiledType.fieldFormat)
            }
        } else if (aFiledSubType.internalName == "DateOnly") {
            TKHelper().setEditTextMaxLength(aSpinnerEDT, 10)
            aCalenderIcon.setImageResource(R.drawable.ic_date_icon)
            aCalenderIcon.setOnClickListener {
                callDateEnterActionBuilder(aSpinnerEDT, aSpinnerLAY, mActionBilderSaveValue, aSaveValue, aFiledType)
                datePickerDialog(aSpinnerEDT, aSpinnerLAY, mActionBilderSaveValue, aSaveValue, aFiledType,
                    if (aFiledType.fieldFormat.isNullOrBlank()) "dd/MM/yyyy" else aFiledType.fieldFormat)
            }
        } else if (aFiledSubType.internalName == "TimeOnly") {
            TKHelper().setEditTextMaxLength(aSpinnerEDT, 5)
            aCalenderIcon.setImageResource(R.drawable.ic_time_icon)
            aCalenderIcon.setOnClickListener {
                callDateEnterActionBuilder(aSpinnerEDT, aSpinnerLAY, mActionBilderSaveValue, aSaveValue, aFiledType)
                timePickerDialog(aSpinnerEDT, aSpinnerLAY, mActionBilderSaveValue, aSaveValue, aFiledType,
                    if (aFiledType.fieldFormat.isNullOrBlank()) "HH:mm" else aFiledType.fieldFormat)
            }
        } else {
            // For every other subtype, a tap on the field opens a chooser. LookupLite opens a list
            // dialog, LookupFull opens the lookup screen, and anything else opens the field's
            // fixed list.
            aSpinnerEDT.setOnClickListener {
                when (aFiledSubType.internalName) {
                    "LookupLite" -> {
                        // Lookup configuration rows for this field. Only the first row's module,
                        // security role, user and multi-select settings are used. With no rows
                        // nothing opens, but the tag is still set again below.
                        val filedLookupListID = mDBHelper.getFiledLookupIDList("FieldLookup", aFiledType.fieldID!!)

                        if (filedLookupListID.size > 0) {

                            // An empty module name skips the User check and goes to the filtered
                            // lookup list with that empty name.
                            val mLookupInternalName = mDBHelper.getModuleInternalName("Module", filedLookupListID[0].moduleID.toString())
                            if (mLookupInternalName.isNotEmpty()) {
                                // User lookups list assigned users. When a security role is
                                // configured, both the roles and the users are turned into
                                // IN-condition strings to restrict the list; otherwise the full
                                // assigned list is shown.
                                if (mLookupInternalName.equals("User", true)) {
                                    var ary_user_list = ArrayList<ListValue>()
                                    if (filedLookupListID[0].securityRoleID != null &&
                                        filedLookupListID[0].securityRoleID != ""
                                    ) {
                                        val comn_str_value_security_role_id = TKHelper().INConditionConverts(filedLookupListID[0].securityRoleID ?: "")
                                        val comn_str_value_user_id = TKHelper().INConditionConverts(filedLookupListID[0].userID ?: "")
                                        ary_user_list.addAll(mDBHelper.getAssignedListSecurity(comn_str_value_security_role_id, comn_str_value_user_id))
                                    } else {
                                        ary_user_list = mDBHelper.getAssignedList()
                                    }

                                    // isMultiselect "0" chooses the single-choice dialog; any
                                    // other value, null included, chooses the multi-choice one.
                                    // The tag's multiSelect is set to match, which tells the value
                                    // readers whether the layout tag holds one id or a list.
                                    if (filedLookupListID[0].isMultiselect == "0") {
                                        mFormTag.multiSelect = "0"
                                        customSingleDialog(aSpinnerEDT, aSpinnerLAY, ary_user_list, aFiledType.fieldName)
                                    } else {
                                        mFormTag.multiSelect = "1"
                                        customMultiDialog(aSpinnerEDT, aSpinnerLAY, ary_user_list, aFiledType.fieldName)
                                    }
                                } else {

                                    // Filter values are first collected from the current form in
                                    // mode "1"; the filtered lookup rows are then requested.
                                    mFilterFunction.getFilterFunction(
                                        myDynamicLAY!!, mFragmentList,
                                        "1"
                                    )
                                    // getFilterLookupList receives the lookup rows and the module
                                    // name. Any filter values it applies come from the
                                    // getFilterFunction call just above.
                                    val ary_lookup_list_item = mFilterFunction.getFilterLookupList(
                                        filedLookupListID,
                                        mLookupInternalName
                                    )

                                    if (filedLookupListID[0].isMultiselect == "0") {

                                        mFormTag.multiSelect = "0"
                                        customSingleDialog(
                                            aSpinnerEDT,
                                            aSpinnerLAY,
                                            ary_lookup_list_item,
                                            aFiledType.fieldName
                                        )
                                    } else {

                                        mFormTag.multiSelect = "1"
                                        customMultiDialog(
                                            aSpinnerEDT,
                                            aSpinnerLAY,
                                            ary_lookup_list_item,
                                            aFiledType.fieldName
                                        )
                                    }
                                }
                            } else {
                                // This branch, for an empty module name, follows the same steps as
                                // the non-User branch.
                                mFilterFunction.getFilterFunction(
                                    myDynamicLAY!!, mFragmentList,
                                    "1"
                                )
                                val ary_lookup_list_item = mFilterFunction.getFilterLookupList(
                                    filedLookupListID,
                                    mLookupInternalName
                                )
                                if (filedLookupListID[0].isMultiselect == "0") {

                                    mFormTag.multiSelect = "0"
                                    customSingleDialog(
                                        aSpinnerEDT,
                                        aSpinnerLAY,
                                        ary_lookup_list_item,
                                        aFiledType.fieldName
                                    )
                                } else {

                                    mFormTag.multiSelect = "1"
                                    customMultiDialog(
                                        aSpinnerEDT,
                                        aSpinnerLAY,
                                        ary_lookup_list_item,
                                        aFiledType.fieldName
                                    )
                                }
                            }
                        }
                        // The tag is assigned again after the dialog opens, carrying the
                        // multiSelect value set above.
                        aSpinnerEDT.tag = mFormTag
                    }
                    "LookupFull" -> {
                        // Opens the full lookup screen through the fragment manager instead of a
                        // dialog. The choice does not come back to this listener;
                        // SubGridLookUpLocal carries this row's views and position so the result
                        // can be applied to the row later.
                        val filedLookupListID = mDBHelper.getFiledLookupIDList("FieldLookup", aFiledType.fieldID!!)

                        val mLookupDynamicFilterFunction = TKLookupFullFilterFunction(mContext!!)
                        // Filter mode "1" is used when adding and "2" otherwise.
                        mLookupDynamicFilterFunction.getFilterFunction(
                            myDynamicLAY!!,
                            mFragmentList,
                            if (fromAdd) "1" else "2"
                        )
                        val mLookupValue = mLookupDynamicFilterFunction.filterFieldValue
                        // filedLookupListID[0] is read directly, so a LookupFull field must have
                        // at least one lookup row.
                        val mModule = mDBHelper.getModule("Module", filedLookupListID[0].moduleID!!)

                        // Bundle keys read by TKDynamicLookupTabController: the target module, the
                        // field, all lookup rows, the form filter values and the multi-select
                        // flag.
                        val args = Bundle()
                        args.putSerializable("pass_Module", mModule)
                        args.putSerializable("Field", aFiledType)
                        args.putSerializable("mLookupList", filedLookupListID)
                        args.putSerializable("CommonForm", mLookupValue)
                        args.putSerializable("multi_select", filedLookupListID[0].isMultiselect)
                        mFormTag.multiSelect = filedLookupListID[0].isMultiselect

                        // A previous broadcast selection is passed on with Type 1. Without one,
                        // Type 0 is sent.
                        if (selected_value != null) {
                            args.putInt("Type", 1)
                            args.putSerializable("Look_up_pass_value", selected_value)
                        } else {
                            args.putInt("Type", 0)
                        }

                        // fromSubGridValue marks the screen as opened from a sub grid.
                        var mDynamicLookupTabController = TKDynamicLookupTabController()
                        mDynamicLookupTabController.fromSubGridValue = (true)
                        var subGridLocalListValue = ArrayList<MobileSubgridField>()
                        // The sub grid's field list is included when subGridFieldsList has it;
                        // otherwise an empty list is passed.
                        if (subGridFieldsList!!.containsKey(mobileSubgrid.InternalName)) {
                            subGridLocalListValue = subGridFieldsList?.get(mobileSubgrid.InternalName)!!
                        }
                        mDynamicLookupTabController.subGridLookUpLocal = setLookUpLocalData(
                            aSpinnerLAY,
                            aSpinnerEDT,
                            this@TKSubGridFields,
                            mobileSubgrid,
                            uniQueID,
                            tkSubGridAdapter,
                            adapterPosition,
                            subGridLocalListValue,
                            subGridType,
                            filedLookupListID[0].isMultiselect,
                            itemValue
                        )
                        // The lookup screen replaces the current content under the tag
                        // "TKDynamicLookupTabController".
                        mFragmentManager.updateContent(
                            mDynamicLookupTabController,
                            "TKDynamicLookupTabController", args
                        )
                        aSpinnerEDT.tag = mFormTag
                    }
                    else -> {

                        // The fixed-list branch reads the field's List row and its values on every
                        // tap.
                        val listID =
                            mDBHelper.getFieldListID("FieldList", aFiledType.fieldID!!)
                        val mlistArray =
                            mDBHelper.getListData("List", listID)
                        val mSpinnerArrayItem = mDBHelper.getListValue("ListValue", listID)

                        // The list's isMultiselect picks the dialog. With no List row, the
                        // single-choice dialog is used.
                        if (mlistArray != null && mlistArray.isNotEmpty()) {
                            if (mlistArray[0].isMultiselect == "0") {
                                mFormTag.multiSelect = "0"
                                customSingleDialog(aSpinnerEDT, aSpinnerLAY, mSpinnerArrayItem, aFiledType.fieldName)
                            } else {
                                mFormTag.multiSelect = "1"
                                customMultiDialog(aSpinnerEDT, aSpinnerLAY, mSpinnerArrayItem, aFiledType.fieldName)
                            }
                        } else {
                            mFormTag.multiSelect = "0"
                            customSingleDialog(aSpinnerEDT, aSpinnerLAY, mSpinnerArrayItem, aFiledType.fieldName)
                        }

                        aSpinnerEDT.tag = mFormTag
                    }
                }

                // This runs on a click while the layout tag is still unset, after the chooser is
                // opened. The raw default stays on the layout tag, and the field shows it converted
                // from "yyyy-MM-dd HH:mm:ss.SSS" to the field format.
                if (!aFiledType.defaultValue.isNullOrBlank() && aSpinnerLAY.tag == null) {
                    val parseFormat = if (aFiledType.fieldFormat.isNullOrBlank()) "dd/MM/yyyy HH:mm" else aFiledType.fieldFormat
                    aSpinnerLAY.tag = aFiledType.defaultValue
                    val converted_datetime = TKHelper().convertDateTime(aFiledType.defaultValue ?: "", "yyyy-MM-dd HH:mm:ss.SSS", parseFormat)
                    aSpinnerEDT.setText(converted_datetime)
                }
                // With manual entry allowed, the keyboard is shown after the chooser opens.
                if (aFiledType.isAllowManualEntry == "1") {
                    TKHelper().show_keyboard(mContext!! as TKMainActivity)
                }
            }
        }
        // The length limit is applied after the subtype-specific maximum length set above.
        TKHelper().setFiledLength(aSpinnerEDT, aFiledType.fieldLength)
        if (fromSourceFiled) {
            tvLableValue.tag = mFormTag
            tvLableValue.text = aSpinnerEDT.text
        }
    }

    /**
     * Runs FieldOnFocus rules one at a time, each wrapped in its own single-item list.
     * ConcatAction rules are skipped. A rule that names this field in any of actionValue1 to
     * actionValue4 runs only when the text is non-empty and valid for the field format, and shows
     * an alert otherwise. A rule naming other fields runs whatever the text is.
     */
    private fun callDateEnterActionBuilder(
        aEditText: TextInputEditText,
        aEditTextInputLAY: TextInputLayout,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue,
        aField: Field
    ) {
        if (aSaveValue.isActionBilder && actionBilderSaveValue != null) {
            // An exception from any rule is printed and ends the loop, so the remaining rules do
            // not run.
            try {
                for (index in 0 until actionBilderSaveValue.size) {
                    val triggerOnType = actionBilderSaveValue[index].triggerOnTypeInternalName
                    val triggerActionInternalName = actionBilderSaveValue[index].triggerActionInternalName
                    if (triggerActionInternalName.equals("ConcatAction", ignoreCase = true)) {
                        continue
                    }
                    // Field names are compared with the rule's four action values, ignoring case.
                    if (actionBilderSaveValue[index].actionValue1.equals(aField.internalName, ignoreCase = true) ||
                        actionBilderSaveValue[index].actionValue2.equals(aField.internalName, ignoreCase = true) ||
                        actionBilderSaveValue[index].actionValue3.equals(aField.internalName, ignoreCase = true) ||
                        actionBilderSaveValue[index].actionValue4.equals(aField.internalName, ignoreCase = true)
                    ) {
                        if (aSaveValue.isActionBilder && triggerOnType == "FieldOnFocus") {
                            if (aEditText.text.toString().isNotEmpty()) {
                                if (TKHelper().isDateValid(aEditText.text.toString(), aField.fieldFormat.toString())) {
                                    val mTempActionBuilderSaveValue = ArrayList<ActionBuilderSaveValue>()
                                    mTempActionBuilderSaveValue.add(actionBilderSaveValue[index])
                                    dateAndTimeActionBuilder(
                                        aEditText,
                                        aEditTextInputLAY,
                                        aField,
                                        mTempActionBuilderSaveValue,
                                        aSaveValue,
                                        "FieldOnFocus"
                                    )
                                    mTempActionBuilderSaveValue.clear()
                                } else {
                                    TKHelper().showAlert(mContext!!, "Invalid Date "+aField.fieldName)
                                }
                            }
                        }
                    } else {
                        if (aSaveValue.isActionBilder && triggerOnType == "FieldOnFocus") {
                            val mTempActionBuilderSaveValue = ArrayList<ActionBuilderSaveValue>()
                            mTempActionBuilderSaveValue.add(actionBilderSaveValue[index])
                            dateAndTimeActionBuilder(
                                aEditText,
                                aEditTextInputLAY,
                                aField,
                                mTempActionBuilderSaveValue,
                                aSaveValue,
                                "FieldOnFocus"
                            )
                            mTempActionBuilderSaveValue.clear()

                        }

                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * FieldOnLeave counterpart of callDateEnterActionBuilder, called by the pickers' Cancel
     * buttons. It filters and checks rules in the same way.
     */
    private fun callDateLeaveActionBuilder(
        aSaveValue: CommonSaveValue,
        aFiledType: Field,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aEditText: TextInputEditText,
        aEditTextInputLAY: TextInputLayout
    ) {
        try {
            if (aSaveValue.isActionBilder && actionBilderSaveValue != null) {
                for (index in 0 until actionBilderSaveValue.size) {
                    val triggerOnType = actionBilderSaveValue[index].triggerOnTypeInternalName
                    val triggerActionInternalName = actionBilderSaveValue[index].triggerActionInternalName
                    if (triggerActionInternalName.equals("ConcatAction", ignoreCase = true)) {
                        continue
                    }
                    if (actionBilderSaveValue[index].actionValue1.equals(aFiledType.internalName, ignoreCase = true) ||
                        actionBilderSaveValue[index].actionValue2.equals(aFiledType.internalName, ignoreCase = true) ||
                        actionBilderSaveValue[index].actionValue3.equals(aFiledType.internalName, ignoreCase = true) ||
                        actionBilderSaveValue[index].actionValue4.equals(aFiledType.internalName, ignoreCase = true)
                    ) {
                        if (aSaveValue.isActionBilder && triggerOnType == "FieldOnLeave") {
                            val mTempActionBuilderSaveValue = ArrayList<ActionBuilderSaveValue>()
                            if (aEditText.text.toString().isNotEmpty()) {
                                if (TKHelper().isDateValid(
                                        aEditText.text.toString(),
                                        aFiledType.fieldFormat.toString()
                                    )
                                ) {
                                    mTempActionBuilderSaveValue.add(actionBilderSaveValue[index])
                                    dateAndTimeActionBuilder(
                                        aEditText,
                                        aEditTextInputLAY,
                                        aFiledType,
                                        mTempActionBuilderSaveValue,
                                        aSaveValue,
                                        "FieldOnLeave"
                                    )
                                    mTempActionBuilderSaveValue.clear()
                                } else {
                                    TKHelper().showAlert(mContext!!, "Invalid Date "+aFiledType.fieldName)
                                }
                            }
                        }
                    } else {
                        if (aSaveValue.isActionBilder && triggerOnType == "FieldOnLeave") {
                            val mTempActionBuilderSaveValue = ArrayList<ActionBuilderSaveValue>()
                            mTempActionBuilderSaveValue.add(actionBilderSaveValue[index])

                            dateAndTimeActionBuilder(
                                aEditText,
                                aEditTextInputLAY,
                                aFiledType,
                                mTempActionBuilderSaveValue,
                                aSaveValue,
                                "FieldOnLeave"
                            )
                            mTempActionBuilderSaveValue.clear()

                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs each FieldOnChange rule except ConcatAction through setSubGridDateActionBuilder with
     * aTaskCommonVal. Afterwards it writes aDate, formatted with the tag's format, back into the
     * field, whatever the builder returned. Unlike the enter and leave variants, it does not check
     * whether the rule names this field, and it skips rules while the text is empty.
     */
    internal fun callDateChangeActionBuilder(
        aSaveValue: CommonSaveValue,
        aFiledType: Field,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aEditText: TextInputEditText,
        aEditTextInput: TextInputLayout,
        aTag: FormTag,
        aDate: Calendar,
        aTaskCommonVal: ArrayList<CommonSaveValue>
    ) {

        // A null rule list skips everything, including the re-formatting of the text.
        if (actionBilderSaveValue != null) {
            try {
                for (index in 0 until actionBilderSaveValue.size) {
                    val triggerOnType = actionBilderSaveValue[index].triggerOnTypeInternalName
                    val triggerActionInternalName = actionBilderSaveValue[index].triggerActionInternalName
                    if (triggerActionInternalName.equals("ConcatAction", ignoreCase = true)) {
                        continue
                    }
                    if (aSaveValue.isActionBilder && triggerOnType == "FieldOnChange") {
                        val mTempActionBuilderSaveValue = ArrayList<ActionBuilderSaveValue>()
                        if (aEditText.text.toString().isNotEmpty()) {
                            mTempActionBuilderSaveValue.add(actionBilderSaveValue[index])
                            val mSubGridDateActionBuilder = mActionBuilder.setSubGridDateActionBuilder(
                                "Date",
                                aTaskCommonVal,
                                mTempActionBuilderSaveValue
                            )
                            // Both outcomes write the same formatted date, so the text ends up in
                            // the tag's format either way.
                            if (mSubGridDateActionBuilder) {
                                aEditText.setText(SimpleDateFormat(aTag.mFieldFormat).format(aDate.time))
                            } else {
                                aEditText.setText(SimpleDateFormat(aTag.mFieldFormat).format(aDate.time))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Prepares a single CommonSaveValue from the field's current text, stores the database form of
     * the value in the layout tag and normalises the displayed text. It then runs each matching
     * rule for the trigger named by aAction.
     */
    private fun dateAndTimeActionBuilder(
        aEditText: TextInputEditText,
        aEditTextInputLAY: TextInputLayout,
        aField: Field,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue,
        aAction: String
    ) {
        // mTempTag refers to the same FormTag object, not a copy.
        val mTag = aEditText.tag as FormTag
        val mTempTag = mTag
        // A new list is assigned, so the builder only sees this one field's value.
        aTaskCommonVal = ArrayList()
        val mUpdateCommonSave = CommonSaveValue()
        mUpdateCommonSave.fieldName = mTempTag.fieldName
        mUpdateCommonSave.internalName = mTempTag.internalName
        mUpdateCommonSave.fieldType = mTempTag.mFieldType
        // The text is passed through convertDateTime with the field format on both sides, so a
        // value the format accepts comes back in that same format.
        mUpdateCommonSave.value = TKHelper().convertDateTime(
            aEditText.text.toString(),
            aField.fieldFormat.toString(),
            aField.fieldFormat.toString()
        )
        aTaskCommonVal.add(mUpdateCommonSave)
        // The layout tag receives the value in the format getDateTimeFormatBasedOnAction returns
        // for the field format with "DataBase" appended. For example, a field format of
        // "dd/MM/yyyy" asks for the key "dd/MM/yyyyDataBase".
        aEditTextInputLAY.tag = TKHelper().convertDateTime(
            aEditText.text.toString(),
            aField.fieldFormat.toString(),
            TKHelper().getDateTimeFormatBasedOnAction(aField.fieldFormat.toString() + "DataBase")
        )
        // The displayed text is normalised in place before any rule runs.
        aEditText.setText(
            TKHelper().convertDateTime(
                aEditText.text.toString(),
                aField.fieldFormat.toString(),
                aField.fieldFormat.toString()
            )
        )

        // A null rule list stops here, after the save value, the tag and the text have been
        // updated.
        if (actionBilderSaveValue != null) {
            try {
                for (index in 0 until actionBilderSaveValue.size) {
                    val triggerOnType = actionBilderSaveValue[index].triggerOnTypeInternalName
                    val triggerActionInternalName = actionBilderSaveValue[index].triggerActionInternalName
                    if (triggerActionInternalName.equals("ConcatAction", ignoreCase = true)) {
                        continue
                    }
                    if (actionBilderSaveValue[index].actionValue1.equals(aField.internalName, ignoreCase = true) ||
                        actionBilderSaveValue[index].actionValue2.equals(aField.internalName, ignoreCase = true) ||
                        actionBilderSaveValue[index].actionValue3.equals(aField.internalName, ignoreCase = true) ||
                        actionBilderSaveValue[index].actionValue4.equals(aField.internalName, ignoreCase = true)
                    ) {
                        // A rule that names this field needs non-empty text valid for the format
                        // and goes through setSubGridDateActionBuilder. A rule naming other fields
                        // goes through setDateAction instead, with no text check.
                        if (aSaveValue.isActionBilder && triggerOnType == aAction) {
                            if (aEditText.text.toString().isNotEmpty()) {
                                if (TKHelper().isDateValid(aEditText.text.toString(), aField.fieldFormat.toString())) {
                                    val mTempActionBuilderSaveValue = ArrayList<ActionBuilderSaveValue>()
                                    mTempActionBuilderSaveValue.add(actionBilderSaveValue[index])
                                    val mSubGridDateActionBuilder = mActionBuilder.setSubGridDateActionBuilder(
                                        "Date",
                                        aTaskCommonVal,
                                        mTempActionBuilderSaveValue
                                    )
                                    if (mSubGridDateActionBuilder) {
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
                                    TKHelper().showAlert(mContext!!, "Invalid Date "+aField.fieldName)
                                }

                            }
                        }
                    } else {
                        if (aSaveValue.isActionBilder && triggerOnType == aAction) {
                            val mTempActionBuilderSaveValue = ArrayList<ActionBuilderSaveValue>()
                            mTempActionBuilderSaveValue.add(actionBilderSaveValue[index])
                            // For rules about other fields, setDateAction is given the same
                            // single-value aTaskCommonVal.
                            val mSubGridDateActionBuilder = mActionBuilder.setDateAction(
                                "Date",
                                aTaskCommonVal,
                                mTempActionBuilderSaveValue
                            )
                            if (mSubGridDateActionBuilder) {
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
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Two-step picker: a date dialog whose selection opens a time dialog. The field is written
     * only after both steps. Cancel on the date dialog runs the FieldOnLeave rules; the time
     * dialog gets no such handler.
     */
    private fun dateTimePickerDialog(
        aTextView: EditText,
        aEditTextInput: TextInputLayout,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue,
        aField: Field,
        dateFieldFormat: String?
    ) {
        try {

            // c supplies the default start values, and aDate collects the user's choice.
            val c = Calendar.getInstance()
            val aDate = Calendar.getInstance()

            // The start values come from the current text only when isDateValid accepts it against
            // "dd/MM/yyyy HH:mm". Any other text, including a valid value in another field format,
            // starts the picker at the current time.
            if (aTextView.text.isNotEmpty() && TKHelper().isDateValid(
                    aTextView.text.toString(),
                    "dd/MM/yyyy HH:mm"
                ) && aTextView.text.isNotEmpty()
            ) {
                // The text is converted to the canonical "yyyy-MM-dd HH:mm:ss.SSS" form, split on
                // the space into date and time, then on dashes and colons into numbers.
                val splitData =
                    TKHelper().convertDateTime(
                        aTextView.text.toString(),
                        dateFieldFormat.toString(),
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    )
                        .toString()
                        .split(" ")
                // The date part yields year, month and day, and the time part yields hour, minute
                // and seconds with milliseconds. Only the first two time parts are used.
                val date = splitData[0].toString().split("-")
                val time = splitData[1].toString().split(":")

                mYear = date[0].toInt()
                // One is subtracted to match the zero-based month the picker expects, so month 03
                // becomes 2.
                mMonth = date[1].toInt() - 1
                mDay = date[2].toInt()
                mHours = time[0].toInt()
                mMinutes = time[1].toInt()
            } else {
                mYear = c.get(Calendar.YEAR)
                mMonth = c.get(Calendar.MONTH)
                mDay = c.get(Calendar.DAY_OF_MONTH)
                mHours = c.get(Calendar.HOUR_OF_DAY)
                mMinutes = c.get(Calendar.MINUTE)
            }

            // The date dialog starts at mYear, mMonth and mDay. Its listener only records the date
            // and then opens the time dialog.
            val datePickerDialog = DatePickerDialog(
                mContext!!,
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    aDate.set(Calendar.YEAR, year)
                    aDate.set(Calendar.MONTH, monthOfYear)
                    aDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                    // Once the date is chosen, ask for the time
                    TimePickerDialog(
                        mContext,
                        TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                            aDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
                            aDate.set(Calendar.MINUTE, minute)

                            // The text field must already carry a FormTag; the field format is
                            // stored into it so callDateChangeActionBuilder formats with the same
                            // pattern.
                            val formTag = aTextView.tag as FormTag

                            // With a field format, the text is written in that format. Without
                            // one, the full canonical timestamp including milliseconds is written.
                            if (!(dateFieldFormat == null || dateFieldFormat.isEmpty())) {
                                formTag.setMFieldFormat(dateFieldFormat.toString())
                                aTextView.setText(
                                    SimpleDateFormat(formTag.getMFieldFormat()).format(
                                        aDate.time
                                    )
                                )
                                // The FieldOnChange rules run only for action-builder fields,
                                // after the text has been written.
                                if (aSaveValue.isActionBilder) {
                                    callDateChangeActionBuilder(
                                        aSaveValue,
                                        aField,
                                        actionBilderSaveValue,
                                        aTextView as TextInputEditText,
                                        aEditTextInput,
                                        formTag,
                                        aDate,
                                        aTaskCommonVal
                                    )
                                }
                            } else {
                                aTextView.setText(
                                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(
                                        aDate.time
                                    )
                                )
                            }
                            // A successful pick clears any error shown on the layout.
                            aEditTextInput.error = null
                            aEditTextInput.isErrorEnabled = false
                        },
                        mHours,
                        mMinutes,
                        true
                    ).show()
                },
                mYear,
                mMonth,
                mDay
            )

            datePickerDialog.show()

            // Cancel on the date dialog runs the FieldOnLeave rules against the text as it stands.
            datePickerDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE, "Cancel"
            ) { _, _ ->
                callDateLeaveActionBuilder(
                    aSaveValue,
                    aField,
                    actionBilderSaveValue,
                    aTextView as TextInputEditText,
                    aEditTextInput
                )
            }


        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Date-only picker. The start date comes from the current text when it validates as
     * "dd/MM/yyyy". The chosen date is shown in the field format. For action-builder fields the
     * layout tag also receives "yyyy-MM-dd" and the FieldOnChange rules run.
     */
    private fun datePickerDialog(
        aTextView: EditText,
        aEditTextInput: TextInputLayout,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue,
        aField: Field,
        dateFieldFormat: String?
    ) {
        try {

            val c = Calendar.getInstance()
            val aDate = Calendar.getInstance()

            // Only text that validates against "dd/MM/yyyy" seeds the picker; anything else starts
            // at today's date.
            if (aTextView.text.isNotEmpty() && TKHelper().isDateValid(
                    aTextView.text.toString(),
                    "dd/MM/yyyy"
                ) && aTextView.text.isNotEmpty()
            ) {
                // The canonical "yyyy-MM-dd" form is split on dashes into three numbers.
                val splitData =
                    TKHelper().convertDateTime(
                        aTextView.text.toString(),
                        dateFieldFormat.toString(),
                        "yyyy-MM-dd"
                    )
                        .toString()
                        .split("-")

                // Index 1 minus one gives Calendar's zero-based month; for example "03" becomes 2.
                mYear = splitData[0].toInt()
                mMonth = splitData[1].toInt() - 1
                mDay = splitData[2].toInt()

            } else {
                mYear = c.get(Calendar.YEAR)
                mMonth = c.get(Calendar.MONTH)
                mDay = c.get(Calendar.DAY_OF_MONTH)
            }

            val datePickerDialog = DatePickerDialog(
                mContext!!,
                android.app.DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->

                    aDate.set(Calendar.YEAR, year)
                    aDate.set(Calendar.MONTH, monthOfYear)
                    aDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)


                    // The field format is stored in the tag before the value is formatted, so
                    // later readers of the tag use the same pattern.
                    val formTag = aTextView.tag as FormTag

                    if (!(dateFieldFormat == null || dateFieldFormat.isEmpty())) {
                        formTag.setMFieldFormat(dateFieldFormat.toString())
                        // aTaskCommonVal is rebuilt to hold only this field, ready for the action
                        // builder.
                        aTaskCommonVal = ArrayList()

                        // Without the action-builder flag only the text changes, and the layout
                        // tag keeps its earlier value.
                        if (aSaveValue.isActionBilder) {
                            val aCommon = CommonSaveValue()
                            aCommon.setFieldName(aField.fieldName)
                            aCommon.setInternalName(aField.internalName)
                            aCommon.setFieldType(formTag.getMFieldType())
                            aCommon.setValue(
                                SimpleDateFormat(formTag.getMFieldFormat()).format(
                                    aDate.time
                                )
                            )
                            aTaskCommonVal.add(aCommon)

                            // The layout tag keeps the date as "yyyy-MM-dd", independent of how it
                            // is displayed.
                            aEditTextInput.tag = SimpleDateFormat("yyyy-MM-dd").format(aDate.time)
                            aTextView.setText(
                                SimpleDateFormat(formTag.getMFieldFormat()).format(
                                    aDate.time
                                )
                            )

                            callDateChangeActionBuilder(
                                aSaveValue,
                                aField,
                                actionBilderSaveValue,
                                aTextView as TextInputEditText,
                                aEditTextInput,
                                formTag,
                                aDate,
                                aTaskCommonVal
                            )

                        } else {
                            aTextView.setText(
                                SimpleDateFormat(formTag.getMFieldFormat()).format(
                                    aDate.time
                                )
                            )
                        }
                    } else {
                        // Without a field format, the full canonical timestamp is written even for
                        // a date-only field.
                        aTextView.setText(
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(
                                aDate.time
                            )
                        )
                    }
                    aEditTextInput.error = null
                    aEditTextInput.isErrorEnabled = false
                },
                mYear,
                mMonth,
                mDay
            )

            datePickerDialog.show()

            // Cancel runs the FieldOnLeave rules, as in the date-time picker.
            datePickerDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE, "Cancel"
            ) { _, _ ->
                callDateLeaveActionBuilder(
                    aSaveValue,
                    aField,
                    actionBilderSaveValue,
                    aTextView as TextInputEditText,
                    aEditTextInput
                )
            }


        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Replaces any earlier focus listener on a date field. The work is done once per rule,
     * skipping ConcatAction rules. On focus loss it restores the hint, clears invalid text with an
     * alert, then fires FieldOnLeave, and FieldOnChange when the text differs from dateOldValue.
     * On focus gain it shows the format as hint, opens the keyboard and fires FieldOnFocus.
     */
    fun CalenderFocusChangeListener(
        aEditText: TextInputEditText,
        aEditTextInputLAY: TextInputLayout,
        aSaveValue: CommonSaveValue,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aField: Field
    ) {
        aEditText.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                try {

                    // With a null or empty rule list nothing happens on focus changes, not even
                    // the hint change.
                    if (actionBilderSaveValue != null) {

                        for (i in 0 until actionBilderSaveValue.size) {
                            val triggerOnTypeInternalName =
                                actionBilderSaveValue[i].triggerOnTypeInternalName
                            val triggerActionInternalName =
                                actionBilderSaveValue[i].triggerActionInternalName
                            val value = actionBilderSaveValue[i]

                            // The hint restore and validity check sit inside the per-rule loop, so
                            // they repeat for each rule.
                            if (!hasFocus) {
                                aEditText.hint = ""
                                aEditTextInputLAY.hint = aField.fieldName

                                // Non-empty text that fails the field format is reported and
                                // cleared. Rules later in the loop then see empty text.
                                if (!(aEditText.text.toString()
                                        .isEmpty() || TKHelper().isDateValid(
                                        aEditText.text.toString(),
                                        aField.fieldFormat.toString()
                                    ))
                                ) {
                                    TKHelper().showAlert(
                                        mContext!!,
                                        "Invalid Date ${aField.fieldName}"
                                    )
                                    aEditText.setText("")
                                }

                                // ConcatAction rules are skipped here, as in the other action
                                // helpers.
                                if (!triggerActionInternalName.equals(
                                        "ConcatAction",
                                        true
                                    )
                                ) {
                                    // A rule that names this field needs non-empty valid text
                                    // before it runs. A rule naming other fields runs regardless
                                    // of the text.
                                    if (value.actionValue1.equals(
                                            aField.internalName,
                                            true
                                        ) ||
                                        value.actionValue2.equals(
                                            aField.internalName,
                                            true
                                        ) ||
                                        value.actionValue3.equals(
                                            aField.internalName,
                                            true
                                        ) ||
                                        value.actionValue4.equals(
                                            aField.internalName,
                                            true
                                        )
                                    ) {

                                        // FieldOnLeave  Action Builder Onleave
                                        if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnLeave" && !(aEditText.text.toString()
                                                .isEmpty())
                                        ) {
                                            if (TKHelper().isDateValid(
                                                    aEditText.text.toString(),
                                                    aField.fieldFormat.toString()
                                                )
                                            ) {
                                                val data =
                                                    arrayListOf(actionBilderSaveValue[i])
                                                dateAndTimeActionBuilder(
                                                    aEditText,
                                                    aEditTextInputLAY,
                                                    aField,
                                                    data,
                                                    aSaveValue,
                                                    triggerOnTypeInternalName
                                                )
                                                data.clear()
                                            } else {
                                                TKHelper().showAlert(
                                                    mContext!!,
                                                    "Invalid Date ${aField.fieldName}"
                                                )
                                            }
                                        }

                                        // FieldOnChange  Action Builder onChange
                                        if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnChange" && aSaveValue.dateOldValue != null && aSaveValue.dateOldValue != aEditText.text.toString()) {

                                            // FieldOnChange requires a recorded dateOldValue that
                                            // differs from the text. Once the rule has run,
                                            // dateOldValue is set to the text, so the same value
                                            // does not fire again on the next focus loss. While
                                            // dateOldValue is null, FieldOnChange never fires
                                            // here.
                                            if (!(aEditText.text.toString().isEmpty())) {
                                                if (TKHelper().isDateValid(
                                                        aEditText.text.toString(),
                                                        aField.fieldFormat.toString()
                                                    )
                                                ) {
                                                    val data = arrayListOf(
                                                        actionBilderSaveValue[i]
                                                    )
                                                    dateAndTimeActionBuilder(
                                                        aEditText,
                                                        aEditTextInputLAY,
                                                        aField,
                                                        data,
                                                        aSaveValue,
                                                        triggerOnTypeInternalName
                                                    )
                                                    data.clear()
                                                    // Updated only after a successful run, so an invalid
                                                    // value leaves the old one recorded.
                                                    aSaveValue.dateOldValue =
                                                        aEditText.text.toString()
                                                } else {
                                                    TKHelper().showAlert(
                                                        mContext!!,
                                                        "Invalid Date ${aField.fieldName}"
                                                    )
                                                }

                                            }
                                        }
                                    } else {
                                        // FieldOnLeave  Action Builder Onleave
                                        if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnLeave") {
                                            val data =
                                                arrayListOf(actionBilderSaveValue[i])
                                            dateAndTimeActionBuilder(
                                                aEditText,
                                                aEditTextInputLAY,
                                                aField,
                                                data,
                                                aSaveValue,
                                                triggerOnTypeInternalName
                                            )
                                            data.clear()
                                        }

                                        // FieldOnChange  Action Builder onChange
                                        if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnChange" && aSaveValue.dateOldValue != null && aSaveValue.dateOldValue != aEditText.text.toString()) {
                                            // For a rule naming other fields, FieldOnChange runs
                                            // without a validity check but needs the same
                                            // dateOldValue difference.
                                            val data = arrayListOf(
                                                actionBilderSaveValue[i]
                                            )
                                            dateAndTimeActionBuilder(
                                                aEditText,
                                                aEditTextInputLAY,
                                                aField,
                                                data,
                                                aSaveValue,
                                                triggerOnTypeInternalName
                                            )
                                            data.clear()
                                            // As above, the new text becomes the value to compare
                                            // against next time.
                                            aSaveValue.dateOldValue =
                                                aEditText.text.toString()
                                        }
                                    }
                                }
                            } else {
                                // Focus gained: show the expected format as hint
                                aEditText.hint = aField.fieldFormat
                                // While focused, the edit text shows the expected format as its
                                // own hint, and the layout keeps the field name.
                                aEditTextInputLAY.hint = aField.fieldName

                                if (!triggerActionInternalName.equals(
                                        "ConcatAction",
                                        true
                                    )
                                ) {
                                    // The keyboard is opened for each non-concat rule. The cast
                                    // requires the context to be TKMainActivity.
                                    TKHelper().show_keyboard(mContext!! as TKMainActivity)
                                    if (value.actionValue1.equals(
                                            aField.internalName,
                                            true
                                        ) ||
                                        value.actionValue2.equals(
                                            aField.internalName,
                                            true
                                        ) ||
                                        value.actionValue3.equals(
                                            aField.internalName,
                                            true
                                        ) ||
                                        value.actionValue4.equals(
                                            aField.internalName,
                                            true
                                        )
                                    ) {
                                        // FieldOnFocus Action Builder onFocus
                                        if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnFocus") {

                                            // FieldOnFocus for a rule naming this field needs
                                            // non-empty text valid for the format; invalid text
                                            // only raises an alert.
                                            if (!(aEditText.text.toString().isEmpty())) {
                                                if (TKHelper().isDateValid(
                                                        aEditText.text.toString(),
                                                        aField.fieldFormat.toString()
                                                    )
                                                ) {
                                                    val data =
                                                        arrayListOf(actionBilderSaveValue[i])
                                                    dateAndTimeActionBuilder(
                                                        aEditText,
                                                        aEditTextInputLAY,
                                                        aField,
                                                        data,
                                                        aSaveValue,
                                                        "FieldOnFocus"
                                                    )
                                                    data.clear()
                                                } else {
                                                    TKHelper().showAlert(
                                                        mContext!!,
                                                        "Invalid Date ${aField.fieldName}"
                                                    )
                                                }
                                            }
                                        }
                                    } else {
                                        // FieldOnFocus for a rule naming other fields runs without
                                        // checking the text.
                                        if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnFocus") {
                                            val data = arrayListOf(actionBilderSaveValue[i])
                                            dateAndTimeActionBuilder(
                                                aEditText,
                                                aEditTextInputLAY,
                                                aField,
                                                data,
                                                aSaveValue,
                                                "FieldOnFocus"
                                            )
                                            data.clear()
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                }
            }
    }

    /**
     * Time picker. It starts from the current text only when that validates as "HH:mm", otherwise
     * from the current clock. Seconds and milliseconds of the result are zeroed. The last
     * constructor argument, false, puts the dialog in 12-hour mode.
     */
    private fun timePickerDialog(
        aTextView: EditText, aEditTextInput: TextInputLayout,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?, aSaveValue: CommonSaveValue,
        aField: Field, fieldFormat: String?
    ) {
        try {

            // mcurrentTime supplies the default hour and minute, and aDate collects the choice.
            val mcurrentTime = Calendar.getInstance()
            val aDate = Calendar.getInstance()

            // Empty text or text that fails "HH:mm" starts the dialog at the current time.
            if (aTextView.text.isNullOrEmpty() || !TKHelper().isDateValid(
                    aTextView.text.toString(),
                    "HH:mm"
                )
            ) {
                mHours = mcurrentTime.get(Calendar.HOUR_OF_DAY)
                mMinutes = mcurrentTime.get(Calendar.MINUTE)
            } else if (aTextView.text.isNotEmpty()) {
                val aDateTxt = TKHelper().convertDateTime(
                    aTextView.text.toString(),
                    fieldFormat.toString(),
                    "HH:mm"
                )
                // The converted "HH:mm" text splits into hour and minute; for example "09:45"
                // gives 9 and 45.
                val aSelTime = aDateTxt.toString().split(":")
                mHours = aSelTime[0].toInt()
                mMinutes = aSelTime[1].toInt()
            }

            val mTimePicker =
                TimePickerDialog(mContext, TimePickerDialog.OnTimeSetListener { timePicker, selectedHour, selectedMinute ->
                    aDate[Calendar.HOUR_OF_DAY] = selectedHour
                    aDate[Calendar.MINUTE] = selectedMinute
                    // Seconds and milliseconds are cleared so the formatted value carries no
                    // leftover clock parts.
                    aDate[Calendar.SECOND] = 0
                    aDate[Calendar.MILLISECOND] = 0

                    // The text field must carry a FormTag; the field format is stored into it
                    // before formatting.
                    val tag = aTextView.tag as FormTag
                    // With a field format, the text is written in that format. Without one, it is
                    // written as "HH:mm".
                    if (!fieldFormat.isNullOrEmpty()) {
                        tag.mFieldFormat = fieldFormat.toString()
                        aTaskCommonVal = ArrayList()
                        if (aSaveValue.isActionBilder) {
                            val saveValue = CommonSaveValue()
                            saveValue.fieldName = tag.fieldName
                            saveValue.internalName = tag.internalName
                            saveValue.fieldType = tag.mFieldType
                            saveValue.value =
                                SimpleDateFormat(tag.mFieldFormat).format(aDate.time)
                            aTaskCommonVal.add(saveValue)
                            // For action-builder fields the layout tag always holds "HH:mm",
                            // whatever the display format.
                            aEditTextInput.tag = SimpleDateFormat("HH:mm").format(aDate.time)
                            aTextView.setText(SimpleDateFormat(tag.mFieldFormat).format(aDate.time))
                            callDateChangeActionBuilder(
                                aSaveValue,
                                aField,
                                actionBilderSaveValue,
                                aTextView as TextInputEditText,
                                aEditTextInput,
                                tag,
                                aDate,
                                aTaskCommonVal
                            )

                        } else {
                            aTextView.setText(
                                SimpleDateFormat(tag.mFieldFormat).format(
                                    aDate.time
                                )
                            )
                        }
                    } else {
                        aTextView.setText(SimpleDateFormat("HH:mm").format(aDate.time))
                    }
                    aEditTextInput.error = null
                    aEditTextInput.isErrorEnabled = false
                }, mHours, mMinutes, false)


            mTimePicker.show()
            // Cancel runs the FieldOnLeave rules against the unchanged text.
            mTimePicker.setButton(
                DialogInterface.BUTTON_NEGATIVE, "Cancel",
                DialogInterface.OnClickListener { di, _ ->
                    callDateLeaveActionBuilder(
                        aSaveValue,
                        aField,
                        actionBilderSaveValue,
                        aTextView as TextInputEditText,
                        aEditTextInput
                    )
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Single-choice list dialog. Entries with an empty textField are dropped, the entry matching
     * the layout tag is marked checked, and OK writes the adapter's name into the text and its id
     * into the layout tag.
     */
    fun customSingleDialog(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAYTag: TextInputLayout,
        aListID: ArrayList<ListValue>,
        aFiledName: String?
    ) {

        // Only entries with a non-empty textField are offered. The search filter below also starts
        // from this reduced list.
        val aListFilerList = arrayListOf<ListValue>()
        if (aListID.size > 0) {
            for (data in aListID) {
                if (!data.textField.isNullOrEmpty()) {
                    aListFilerList.add(data)
                }
            }
        }

        // An entry is marked when its listValueID equals the tag object, which holds when the tag
        // contains the same id string. The check flag is set on the shared ListValue objects, so
        // it can still be set the next time the same list is shown.
        if (aSpinnerLAYTag.tag != null) {
            val aListID = aSpinnerLAYTag.tag
            for (data in aListFilerList) {
                if (data.listValueID == aListID) {
                    data.check = true
                }
            }
        }


        // The dialog is not cancelable; only OK or Cancel closes it.
        val aDialog = Dialog(mContext!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_filter)
        val aItemRC = aDialog.findViewById<RecyclerView>(R.id.list_item)
        val okTXT = aDialog.findViewById<TextView>(R.id.ok_TXT)
        val lableTXT = aDialog.findViewById<TextView>(R.id.lable_txt)
        val cancelTXT = aDialog.findViewById<TextView>(R.id.cancel_TXT)
        val aNodataTXT = aDialog.findViewById<TextView>(R.id.no_list_data_found)

        val searchEDT = aDialog.findViewById<EditText>(R.id.item_search_EDT)
        // Each keystroke filters the full list, not the previous result, so deleting characters
        // widens the list again.
        searchEDT.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                filter(
                    s.toString(),
                    aListFilerList,
                    aNodataTXT,
                    aItemRC,
                    aFiledName
                )
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        // The title is the lookup_title string followed by a space and the field name.
        lableTXT.text =
            StringBuilder().append(mContext?.getString(R.string.lookup_title)).append(" ").append(
                aFiledName
            ).toString()

        // An empty list shows the no-data text instead of the RecyclerView.
        if (aListFilerList.size > 0) {
            aItemRC.visibility = View.VISIBLE
            aNodataTXT.visibility = View.GONE
        } else {
            aNodataTXT.visibility = View.VISIBLE
            aItemRC.visibility = View.GONE
            // The field name is lowercased; for example a field "Region" gives "No region found".
            aNodataTXT.text =
                StringBuilder().append("No ").append(aFiledName!!.lowercase(Locale.getDefault())).append(" found")
                    .toString()
        }

        // Layout manager and adapter are created fresh for each dialog and kept in the shared
        // fields.
        mLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        aItemRC.layoutManager = mLayoutManager
        mSingleSelectionAdapter = TKSingleSelectionAdapter(
            mContext!! as FragmentActivity,
            aListFilerList
        )
        aItemRC.adapter = mSingleSelectionAdapter
        aDialog.show()

        // OK hides the keyboard, then copies the adapter's chosen name and id into the field.
        okTXT.setOnClickListener {
            TKHelper().hideKeyboard(mContext!!)
            val strData = mSingleSelectionAdapter.getDataName()
            aSpinnerLAYTag.tag = mSingleSelectionAdapter.getDataID()
            aSpinnerEDT.setText(strData)
            aDialog.dismiss()
        }

        cancelTXT.setOnClickListener { aDialog.dismiss() }
    }

    /**
     * Case-insensitive substring match on textField or surName, using the default locale. An empty
     * search matches every item, because every string contains "".
     */
    private fun filter(
        aSearchSTR: String,
        aItem: ArrayList<ListValue>,
        aNoRecordTXT: TextView,
        aItemRC: RecyclerView,
        aFiledName: String?
    ) {
        val aFilterList = ArrayList<ListValue>()
        for (data in aItem) {
            if (data.textField!!.lowercase(Locale.getDefault()).contains(aSearchSTR.lowercase(Locale.getDefault())) || data.surName.lowercase(Locale.getDefault())
                    .contains(aSearchSTR.lowercase(Locale.getDefault()))
            ) {
                aFilterList.add(data)
            }
        }
        // On matches, only the adapter's list is replaced. Otherwise the message quotes the search
        // text, for example No region found for "xyz".
        if (aFilterList.size > 0) {
            aNoRecordTXT.visibility = View.GONE
            aItemRC.visibility = View.VISIBLE
            mSingleSelectionAdapter.filterList(aFilterList)
        } else {
            aNoRecordTXT.visibility = View.VISIBLE
            aNoRecordTXT.text =
                StringBuilder().append("No ").append(aFiledName!!.lowercase(Locale.getDefault())).append(" found for \"")
                    .append(
                        aSearchSTR
                    ).append('"').toString()
            aItemRC.visibility = View.GONE
        }
    }



    /**
     * Multi-choice list dialog. It restores the previous choice from an ArrayList<ListValue>
     * layout tag, or preselects defaults, and OK stores the adapter's selection in the layout tag
     * and the joined names in the text.
     */
    fun customMultiDialog(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAY: TextInputLayout,
        aListData: ArrayList<ListValue>,
        fieldName: String
    ) {
        // As in the single dialog, entries without text are left out.
        val aListFilerList = ArrayList<ListValue>()
        if (aListData.size > 0) {
            for (i in aListData.indices) {
                val aListValue: ListValue = aListData[i]
                if (aListValue.getTextField() != null && aListValue.getTextField()!!
                        .isNotEmpty()
                ) {
                    aListFilerList.add(aListValue)
                }
            }
        }
        // A tag holding the ArrayList<ListValue> stored by the OK button or by
        // setSpinnerDefaultValue restores the previous choice by ListValueID instead of
        // reapplying defaults.
        if (aSpinnerLAY.tag is ArrayList<*>) {
            val aFiledType: ArrayList<ListValue> = aSpinnerLAY.tag as ArrayList<ListValue>
            for (i in aFiledType.indices) {
                for (j in aListFilerList.indices) {
                    val aListValue = aListFilerList[j]
                    if (aListValue.getListValueID() == aFiledType[i].getListValueID()) {
                        aListValue.setCheck(true)
                    }
                }
            }
        } else {
            for (i in aListData.indices) {
                val aListValue: ListValue = aListData[i]
                if (aListValue.getIsDefault() == "1") {
                    aListValue.setCheck(true)
                }
            }
        }

        // The dialog is not cancelable; only OK or Cancel closes it.
        val aDialog = Dialog(mContext!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_filter)
        val aItemRC: RecyclerView = aDialog.findViewById(R.id.list_item)
        val okTxt: TextView = aDialog.findViewById(R.id.ok_TXT)
        val cancelTxt: TextView = aDialog.findViewById(R.id.cancel_TXT)
        val aNodataTXT: TextView = aDialog.findViewById(R.id.no_list_data_found)
        val searchEdt: EditText = aDialog.findViewById(R.id.item_search_EDT)
        // The search box filters the full text-bearing list on each change, through
        // Multiselectfilter.
        searchEdt.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                Multiselectfilter(
                    s.toString(),
                    aListFilerList, aNodataTXT, aItemRC,fieldName
                )
            }
        })

        mLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        aItemRC.layoutManager = mLayoutManager

        // The adapter is kept in a field so that Multiselectfilter can reach it.
        mMultiSelectionAdapter = TKMultiSelectionAdapter(mContext as FragmentActivity, aListFilerList)
        aItemRC.adapter = mMultiSelectionAdapter
        aDialog.show()
        okTxt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val name: String = mMultiSelectionAdapter.getDataName()
                // The tag and the text are both replaced; with nothing named the text is cleared.
                aSpinnerLAY.tag = mMultiSelectionAdapter.getData()
                // removeLastChar drops the final character of the adapter's name string; for
                // example "A,B," becomes "A,B".
                if (name != "") {
                    aSpinnerEDT.setText(removeLastChar(name))
                } else {
                    aSpinnerEDT.setText("")
                }
                aDialog.dismiss()
            }
        })


        // Cancel only dismisses; tag and text keep their earlier values.
        cancelTxt.setOnClickListener { aDialog.dismiss() }
    }

    /**
     * Returns the string without its last character. An empty string is returned unchanged instead
     * of causing an out-of-range substring.
     */
    private fun removeLastChar(str: String): String? {
        var str: String? = str
        if (str != "") {
            str = str!!.substring(0, str.length - 1)
        }
        return str
    }

    /**
     * With a default value: date subtypes put a canonical form in the layout tag (DateTime
     * "yyyy-MM-dd HH:mm:ss.SSS", DateOnly "yyyy-MM-dd", TimeOnly "HH:mm"), while the text shows
     * the default as given. Without a default, FixedList fields preselect their default list
     * values. The edit text tag is only set again in the no-default branch.
     */
    private fun setSpinnerDefaultValue(
        aSpinnerEDT: TextInputEditText,
        defaultValue: String,
        aSpinnerLAY: TextInputLayout,
        internalName: String?,
        aFiledType: Field,
        aTag: FormTag
    ) {
        // Stays "" for subtypes other than the three date types.
        var defaultvalue = ""
        if (defaultValue.isNotEmpty()) {

            if (internalName.equals("DateTime")) {
                // The default is parsed in the field format when one is set, and otherwise as
                // already canonical.
                defaultvalue = if (aFiledType.fieldFormat.isNullOrEmpty()) {
                    TKHelper().convertDateTime(
                        defaultValue,
                        "yyyy-MM-dd HH:mm:ss.SSS",
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    )
                } else {
                    TKHelper().convertDateTime(
                        defaultValue,
                        aFiledType.fieldFormat.toString(),
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    )
                }
            } else if (internalName.equals("DateOnly")) {

                defaultvalue = if (aFiledType.fieldFormat.isNullOrEmpty()) {
                    TKHelper().convertDateTime(
                        defaultValue,
                        "yyyy-MM-dd",
                        "yyyy-MM-dd"
                    )
                } else {
                    TKHelper().convertDateTime(
                        defaultValue,
                        aFiledType.fieldFormat.toString(),
                        "yyyy-MM-dd"
                    )
                }
            } else if (internalName.equals("TimeOnly")) {

                defaultvalue = if (aFiledType.fieldFormat.isNullOrEmpty()) {
                    TKHelper().convertDateTime(defaultValue, "HH:mm", "HH:mm")
                } else {
                    TKHelper().convertDateTime(
                        defaultValue,
                        aFiledType.fieldFormat.toString(),
                        "HH:mm"
                    )
                }

            }


            // For subtypes other than dates, defaultvalue is still "" here, so the layout tag
            // becomes an empty string while the text shows the default.
            if (!mFilterFunction.isNullOrEmpty(defaultValue)) {
                aSpinnerLAY.tag = defaultvalue
                aSpinnerEDT.setText(defaultValue)
            }
        } else {
            // Only FixedList fields get list defaults; other subtypes without a default stay
            // empty.
            if (internalName.equals("FixedList")) {
                val fieldListID: String = mDBHelper.getFieldListID("FieldList", aFiledType.fieldID!!)
                val aMultiList: ArrayList<ListModel> =
                    mDBHelper.getListData("List", fieldListID )
                val listValues: List<ListValue> =
                    mDBHelper.getListValue("ListValue", fieldListID )
                val listName = StringBuilder()
                val listValueID = StringBuilder()
                // Without list settings, only the first default value is preselected
                if (aMultiList.isNullOrEmpty()){
                    val aListValueArray: ArrayList<ListValue> = ArrayList()

                    for (i in listValues.indices) {

                        if (listValues.get(i).isDefault == "1") {
                            listName.append(listValues.get(i).textField).append(",")
                            listValueID.append(listValues.get(i).listValueID).append(",")
                            aListValueArray.add(listValues.get(i))
                            break
                        }


                    }
                    // Single-select tags store the single id string, with the trailing comma
                    // removed.
                    aTag.setMultiSelect("0")
                    aSpinnerLAY.tag =
                        mFilterFunction.removeLastChar(listValueID.toString())
                    aSpinnerEDT.setText(mFilterFunction.removeLastChar(listName.toString()))

                } else {
                    // Single-select list settings stop at the first default. Multi-select collects
                    // every default, stores them as an ArrayList<ListValue> in the layout tag and
                    // joins their names with commas.
                    if (aMultiList[0].isMultiselect == "0") {

                        for (i in listValues.indices) {

                            if (listValues.get(i).isDefault == "1") {
                                listName.append(listValues.get(i).textField).append(",")
                                listValueID.append(listValues.get(i).listValueID).append(",")
                                break
                            }


                        }
                        aTag.setMultiSelect("0")
                        aSpinnerLAY.tag =
                            mFilterFunction.removeLastChar(listValueID.toString())
                        aSpinnerEDT.setText(mFilterFunction.removeLastChar(listName.toString()))

                    } else {


                        val aListValue: ArrayList<ListValue> = ArrayList()
                        for (j in listValues.indices) {
                            if (listValues.get(j).isDefault == "1") {
                                aListValue.add(listValues.get(j))
                                listName.append(listValues.get(j).textField).append(",")
                                listValueID.append(listValues.get(j).listValueID).append(",")
                            }
                        }
                        // The multi-select flag tells getSpinnerTagValue to read the layout tag as
                        // a list of ListValue.
                        aTag.setMultiSelect("1")
                        aSpinnerLAY.tag = aListValue
                        aSpinnerEDT.setText(mFilterFunction.removeLastChar(listName.toString()))
                    }
                }

            }
            // Only the no-default branch sets the tag again with the multi-select flag filled in.
            aSpinnerEDT.tag = aTag
        }
    }

    // Keeps the items whose text or surname contains the search text
    private fun Multiselectfilter(
        aSearchSTR: String,
        aItem: java.util.ArrayList<ListValue>,
        aNoRecordTXT: TextView,
        aItemRC: RecyclerView,
        aFiledName: String
    ) {
        // Same matching rule as filter: case-insensitive substring on textField or surName, with
        // an empty search keeping every item.
        val Temparraylist: ArrayList<ListValue> = ArrayList()
        for (d in aItem) {
            if (d.textField!!.lowercase(Locale.getDefault())
                    .contains(aSearchSTR.lowercase(Locale.getDefault())) || d.surName!!.lowercase(Locale.getDefault())
                    .contains(aSearchSTR.lowercase(Locale.getDefault()))
            ) {

                Temparraylist.add(d)
            }
        }

        // Matches replace the multi-select adapter's list; no match shows the message and hides
        // the list.
        if (Temparraylist.size > 0) {
            aNoRecordTXT.visibility = View.GONE
            aItemRC.visibility = View.VISIBLE
            mMultiSelectionAdapter.filterList(Temparraylist)
        } else {
            aNoRecordTXT.visibility = View.VISIBLE
            aNoRecordTXT.text =
                "No " + aFiledName.lowercase(Locale.getDefault()) + " found for " + "\"$aSearchSTR\""
            aItemRC.visibility = View.GONE

        }

    }


    /**
     * Copies a tagged text field into aValue. With comma separation on, grouping commas are
     * stripped, so "1,234,567" is stored as "1234567". A view without a tag leaves aValue
     * untouched.
     */
    fun getEditTextTagValue(aEditText: TextInputEditText, aValue: AddFormValue, aChild: Int) {
        if (aEditText.tag != null) {
            val aTag: FormTag = aEditText.tag as FormTag
            aValue.internalName = "${aTag.internalName}"

            if (aTag.isCommaSeparate().equals("1")) {

                if (getTextValue(aEditText).contains(",")) {
                    aValue.value = getTextValue(aEditText).replace(",", "")
                } else {
                    aValue.value = getTextValue(aEditText)
                }
            } else {

                aValue.value = getTextValue(aEditText)
            }
            // Logs each collected value under the tag "VALUE" plus the child index.
            Log.e("VALUE$aChild", "${aTag.internalName}:${getTextValue(aEditText)}")
        }

    }

    /**
     * Reads the check state directly rather than the "1"/"0" tag kept by
     * TwoOptionCheckBoxListener, so the value is correct even before the first toggle.
     */
    fun getCheckBoxTagValue(
        aCheckBoxLayout: LinearLayout,
        aValue: AddFormValue,
        aChild: Int,
        aCheckbox: AppCompatCheckBox
    ) {
        if (aCheckBoxLayout.tag != null) {
            val aTag: FormTag = aCheckBoxLayout.tag as FormTag
            aValue.internalName = "${aTag.internalName}"

            // Checked maps to "1" and unchecked to "0", mirroring the defaults accepted by
            // twoOptionCheckBox.
            if (aCheckbox.isChecked) {
                aValue.value = "1"
            } else {
                aValue.value = "0"
            }
            Log.e("VALUE$aChild", "${aTag.internalName}:${aValue.value}")
        }
    }

    /**
     * Switch counterpart of getCheckBoxTagValue, with the same "1"/"0" mapping.
     */
    fun getSwitchTagValue(
        aSwitchCompatLayout: LinearLayout,
        aValue: AddFormValue,
        aChild: Int,
        aSwitchCompat: SwitchCompat
    ) {
        if (aSwitchCompatLayout.tag != null) {
            val aTag: FormTag = aSwitchCompatLayout.tag as FormTag
            aValue.internalName = "${aTag.internalName}"

            if (aSwitchCompat.isChecked) {
                aValue.value = "1"
            } else {
                aValue.value = "0"
            }
            Log.e("VALUE$aChild", "${aTag.internalName}:${aValue.value}")
        }
    }

    /**
     * List-based version of getSpinnerTagValue that writes into aSpinnerLookValue[aChild]; that
     * index must already exist in the list.
     */
    private fun getEditTextSpinnerValue(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAY: TextInputLayout,
        aChild: Int,
        aSpinnerLookValue: ArrayList<AddFormValue>
    ) {
        if (aSpinnerEDT.tag != null) {
            val tag = aSpinnerEDT.tag as FormTag
            aSpinnerLookValue[aChild].internalName = tag.internalName.toString()

            // For multi-select, the layout tag must be an ArrayList<ListValue>. Its ids are joined
            // with commas, for example ids 4 and 9 give "4,9"; an unset tag gives "".
            if(tag.multiSelect == "1"){
                if(aSpinnerLAY.tag != null){
                    val aValue  = aSpinnerLAY.tag as ArrayList<ListValue>
                    val mIDs = StringBuilder()
                    for (i in 0 until aValue.size) {
                        mIDs.append(aValue[i].listValueID)
                        mIDs.append(",")
                    }
                    aSpinnerLookValue[aChild].value = mFilterFunction!!.removeLastChar(mIDs.toString())
                }else{
                    aSpinnerLookValue[aChild].value = ""
                }

            }else{
                // Single-select stores the layout tag's text as it is, such as an id string or a
                // canonical date.
                if(aSpinnerLAY.tag != null){
                    aSpinnerLookValue[aChild].value =aSpinnerLAY.tag.toString()
                }else{
                    aSpinnerLookValue[aChild].value = ""
                }

            }

            Log.e("VALUE$aChild",tag.internalName+":"+ aSpinnerLookValue[aChild].value)
        }
    }

    /**
     * List-based version of getMultiTextTagValue, storing the trimmed text at index aChild.
     */
    private fun getEditTextMultiTagValue(
        aMultiLineEDT: TextInputEditText,
        aAddLookValue: ArrayList<AddFormValue>,
        aChild: Int
    ) {
        if (aMultiLineEDT.tag != null) {
            val tag = aMultiLineEDT.tag as FormTag
            aAddLookValue[aChild].internalName = tag.internalName.toString()
            aAddLookValue[aChild].value = getTextValue(aMultiLineEDT)
            Log.e("VALUE$aChild",tag.internalName+":"+getTextValue(aMultiLineEDT))
        }
    }

    /**
     * List-based switch reader; the index aChild must already exist in aSwitchLookValue.
     */
    private fun getSwitchTagValue(
        aSwitchCompatLayout: LinearLayout,
        aChild: Int,
        aSwitchCompat: SwitchCompat,
        aSwitchLookValue: ArrayList<AddFormValue>
    ) {
        if(aSwitchCompatLayout.tag != null){
            val tag = aSwitchCompatLayout.tag as FormTag
            aSwitchLookValue[aChild].internalName = tag.internalName.toString()
            if(aSwitchCompat.isChecked){
                aSwitchLookValue[aChild].value = "1"
            }else{
                aSwitchLookValue[aChild].value = "0"
            }
            Log.e("VALUE$aChild","Switch:"+aSwitchCompat.isChecked)
        }
    }

    /**
     * List-based checkbox reader with the same "1"/"0" mapping as getCheckBoxTagValue.
     */
    private fun getCheckBoxTagValue(
        aCheckBoxLayout: LinearLayout,
        aChild: Int,
        aCheckbox: AppCompatCheckBox,
        aCheckboxLookValues: ArrayList<AddFormValue>
    ) {
        if(aCheckBoxLayout.tag != null){
            val tag = aCheckBoxLayout.tag as FormTag
            aCheckboxLookValues[aChild].internalName = tag.internalName.toString()
            if(aCheckbox.isChecked){
                aCheckboxLookValues[aChild].value = "1"
            }else{
                aCheckboxLookValues[aChild].value = "0"
            }
            Log.e("VALUE$aChild","CheckBox:"+aCheckbox.isChecked)
        }
    }

    /**
     * Maps the checked child by position: index 0 gives "1", and a checked child at any later
     * index gives "0". With neither checked, aValue.value keeps whatever it held before.
     */
    fun getRadioGroupTagValue(
        aRadioGroupLayout: LinearLayout,
        aRadioGroup: RadioGroup,
        aValue: AddFormValue,
        aChild: Int
    ) {
        if(aRadioGroupLayout.tag != null){
            val tag = aRadioGroupLayout.tag as FormTag
            aValue.internalName = tag.internalName.toString()

            for (i in 0 until aRadioGroup.childCount) {
                val o = aRadioGroup.getChildAt(i)
                if (o is RadioButton) {

                    if (i == 0) {
                        if((o).isChecked){
                            if((o).isChecked){
                                aValue.value = "1"
                            }

                        }
                    }else{
                        if((o as RadioButton).isChecked){
                            aValue.value = "0"
                        }
                    }
                }
            }
            Log.e("VALUE$aChild","Radio:"+aValue.value)
        }
    }

    /**
     * Single-value counterpart of getEditTextSpinnerValue. Multi-select tags are read as an
     * ArrayList<ListValue> and joined with commas; single-select uses the tag's toString(); an
     * unset tag gives "".
     */
    fun getSpinnerTagValue(
        aSpinnerEDT: TextInputEditText,
        aValue: AddFormValue,
        aChild: Int,
        aSpinnerLAY: TextInputLayout
    ) {
        if (aSpinnerEDT.tag != null) {
            val tag = aSpinnerEDT.tag as FormTag
            aValue.internalName = tag.internalName.toString()

            if(tag.multiSelect == "1"){
                if(aSpinnerLAY.tag != null){
                    val aListValues  = aSpinnerLAY.tag as ArrayList<ListValue>
                    val mIDs = StringBuilder()
                    for (i in 0 until aListValues.size) {
                        mIDs.append(aListValues[i].listValueID)
                        mIDs.append(",")
                    }
                    aValue.value = mFilterFunction!!.removeLastChar(mIDs.toString())
                }else{
                    aValue.value = ""
                }

            }else{
                if(aSpinnerLAY.tag != null){
                    aValue.value =aSpinnerLAY.tag.toString()
                }else{
                    aValue.value = ""
                }

            }

            Log.e("VALUE$aChild",tag.internalName+":"+ aValue.value)
        }
    }

    /**
     * Stores the trimmed multi-line text under the field's internal name.
     */
    fun getMultiTextTagValue(
        aMultiLineEDT: TextInputEditText,
        aValue: AddFormValue,
        aChild: Int
    ) {
        if (aMultiLineEDT.tag != null) {
            val tag = aMultiLineEDT.tag as FormTag
            aValue.internalName = tag.internalName.toString()
            aValue.value = getTextValue(aMultiLineEDT)
            Log.e("VALUE$aChild",tag.internalName+":"+getTextValue(aMultiLineEDT))
        }
    }

    /**
     * Applies the selection received by broadcast. The selected record's columns are mapped to
     * form fields through FieldLookUpFieldAssignment, then every section is walked and matching
     * widgets are filled. Sections whose parent_form_section tag has columnSection "1" use
     * single-column ids; all others use two-column ids.
     */
    private fun setFormValue() {
        TKHelper().hideKeyboard(mContext!!)
        // -1 when myDynamicLAY is null, which skips the walk below.
        val mChildCount: Int = myDynamicLAY?.childCount ?: -1
        val mModuleValues = ArrayList<AddFormValue>()
        // The lookup's fieldID selects the assignment rules that decide which columns are copied
        // and into which fields.
        if (selected_value != null) {
            mModuleValues.addAll(getDataValues(mDBHelper!!.getFieldLookUpFieldAssignment("FieldLookUpFieldAssignment", selected_value?.fieldID!!), selected_value!!))
        }


        if (mChildCount >= 0) {
            for (i in 0 until mChildCount) {
                val child = myDynamicLAY?.getChildAt(i)
                val sectionTag = child?.findViewById<TextView>(R.id.parent_form_section)

                // Every section must carry a FormTag on its parent_form_section view, because the
                // tag is cast without a check.
                val tag = sectionTag?.tag as FormTag
                if(tag.columnSection == "1"){
                        setSingleFormValue(child,i,mModuleValues)
                }else{
                        setMultipleFormValue(child,i,mModuleValues)
                }
            }
        }
    }

        /**
         * Walks every row of a two-column section and fills each child in both columns.
         */
        private fun setMultipleFormValue(
            parentView: View?,
            aChild: Int,
            aModuleValues: ArrayList<AddFormValue>
        ) {
            val horzLAY = parentView?.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
            // The section must contain dynamic_parent_layout.
            val horzCount = horzLAY!!.childCount
            for (j in 0 until horzCount) {
                val subgridHorzLAY = horzLAY.getChildAt(j)
                val columnLAY = subgridHorzLAY.findViewById<LinearLayout>(R.id.form_two_column_section)
                val columnLAY1 = columnLAY.findViewById<LinearLayout>(R.id.form_column_one)
                val columnLAY2 = columnLAY.findViewById<LinearLayout>(R.id.form_column_two)

                val columnOneCount = columnLAY1.childCount
                val columnTwoCount = columnLAY2.childCount

                /**column value*/
                setSubchildValue(columnOneCount, columnLAY1, aChild, aModuleValues)
                setSubchildValue(columnTwoCount, columnLAY2, aChild, aModuleValues)
            }
        }

        /**
         * Looks up every widget type in each column child and hands each one to its setter. The
         * setters take non-null views, so each child is expected to contain all of the
         * form_inflate_ widget ids.
         */
        private fun setSubchildValue(
            aColOneCount: Int,
            aColumnOne: LinearLayout,
            aChild: Int,
            aModuleValues: ArrayList<AddFormValue>
        ) {
            for (k in 0 until aColOneCount) {
                val colView = aColumnOne.getChildAt(k)
                // The multi-line field here goes through setEditTextTagValue, which writes text
                // the same way setMultiTextTagValue does.
                val addEDT = colView!!.findViewById<TextInputEditText>(R.id.form_inflate_edit_EDT)
                val addMultiLineEDT =
                    colView.findViewById<TextInputEditText>(R.id.form_add_inflate_mul_EDT)
                val spinnerLAY = colView.findViewById<TextInputLayout>(R.id.form_inflate_spinner_LAY)
                val spinnerEDT = colView.findViewById<TextInputEditText>(R.id.form_inflate_spinner_EDT)
                val checkboxLAY =
                    colView.findViewById<LinearLayout>(R.id.form_inflate_checkbox_layout)
                val checkbox =
                    colView.findViewById<AppCompatCheckBox>(R.id.form_inflate_checkbox)
                val switchLAY =
                    colView.findViewById<LinearLayout>(R.id.form_inflate_SwitchCompat_layout)
                val switchCompat =
                    colView.findViewById<SwitchCompat>(R.id.form_inflate_switch)
                val radioLAY =
                    colView.findViewById<LinearLayout>(R.id.form_inflate_RadioGroup_layout)
                val radioGroup = colView.findViewById<RadioGroup>(R.id.form_inflate_radio_group)
                setEditTextTagValue(addEDT, aModuleValues, aChild)
                setEditTextTagValue(addMultiLineEDT, aModuleValues, aChild)
                // selected_value is non-null here, because this path starts from setFormValue
                // after a selection was stored.
                setSpinnerTagValue(spinnerEDT, selected_value!!, aChild, spinnerLAY,aModuleValues)
                setRadioGroupTagValue(radioLAY, radioGroup, aModuleValues, aChild)
                setSwitchTagValue(switchLAY, aModuleValues, aChild, switchCompat)
                setCheckBoxTagValue(checkboxLAY, aModuleValues, aChild, checkbox)
            }
        }

        /**
         * Single-column version. It does nothing when no selection has been stored and uses the
         * form_ ids of single-column rows.
         */
        private fun setSingleFormValue(
            parentView: View?,
            aChild: Int,
            aModuleValues: ArrayList<AddFormValue>
        ) {
            if(selected_value != null) {
                val aFieldsLAY = parentView?.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
                val count = aFieldsLAY!!.childCount
                for (j in 0 until count) {
                    val subgridHorzLAY = aFieldsLAY.getChildAt(j)
                    val addEDT = subgridHorzLAY!!.findViewById<TextInputEditText>(R.id.form_add_EDT)
                    val addMultiLineEDT =
                        subgridHorzLAY.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
                    val spinnerLAY = subgridHorzLAY.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
                    val spinnerEDT = subgridHorzLAY.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
                    val checkboxLAY =
                        subgridHorzLAY.findViewById<LinearLayout>(R.id.form_checkbox_layout)
                    val checkbox = subgridHorzLAY.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
                    val switchCompat = subgridHorzLAY.findViewById<SwitchCompat>(R.id.form_switch)
                    val switchLAY =
                        subgridHorzLAY.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
                    val radioGroup = subgridHorzLAY.findViewById<RadioGroup>(R.id.form_radio_group)
                    val radioLAY =
                        subgridHorzLAY.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)

                    // Each setter only touches widgets whose tag matches an assigned field, so
                    // untagged widgets in the row are left alone.
                    setEditTextTagValue(addEDT, aModuleValues, aChild)
                    setMultiTextTagValue(addMultiLineEDT, aModuleValues, aChild)
                    if(spinnerEDT.tag!=null)
                    Log.e("spinner tag",spinnerEDT.tag.toString())
                    setSpinnerTagValue(spinnerEDT, selected_value!!, aChild, spinnerLAY,aModuleValues)
                    setRadioGroupTagValue(radioLAY, radioGroup, aModuleValues, aChild)
                    setSwitchTagValue(switchLAY, aModuleValues, aChild, switchCompat)
                    setCheckBoxTagValue(checkboxLAY, aModuleValues, aChild, checkbox)
                }
            }
        }

    /**
     * Applies every matching entry in order, so with duplicate internal names the last one wins.
     * "1" or "true" (any case) checks the box, and anything else unchecks it.
     */
    private fun setCheckBoxTagValue(
        aCheckBoxLayout: LinearLayout,
        aModuleValues: ArrayList<AddFormValue>,
        aChild: Int,
        aCheckbox: AppCompatCheckBox
    ) {
        if(aCheckBoxLayout.tag != null){
            val tag = aCheckBoxLayout.tag as FormTag
            for(i in 0 until aModuleValues.size){
                // Matching is on exact internalName between the widget's tag and the assigned
                // value.
                if(tag.internalName == aModuleValues[i].internalName){
                    aCheckbox.isChecked =(aModuleValues[i].value =="1"||"true".equals(aModuleValues[i].value,true))
                }
            }
        }
    }

    /**
     * Switch counterpart of setCheckBoxTagValue, with the same true and false values.
     */
    private fun setSwitchTagValue(
        aSwitchCompatLayout: LinearLayout,
        aModuleValues: ArrayList<AddFormValue>,
        aChild: Int,
        aSwitchCompat: SwitchCompat
    ) {
        if(aSwitchCompatLayout.tag != null){
            val tag = aSwitchCompatLayout.tag as FormTag
            for(i in 0 until aModuleValues.size){
                if(tag.internalName == aModuleValues[i].internalName){
                    aSwitchCompat.isChecked =(aModuleValues[i].value ==  "1"||"true".equals(aModuleValues[i].value,true))
                }
            }
        }
    }

        /**
         * Checks button 0 for "1" or "true", and button 1 for "0" or "false". Other values leave
         * the group as it is. The group must hold at least two RadioButton children.
         */
        private fun setRadioGroupTagValue(
            aRadioGroupLayout: LinearLayout,
            aRadioGroup: RadioGroup,
            aModuleValues: ArrayList<AddFormValue>,
            aChild: Int
        ) {
            if(aRadioGroupLayout.tag != null){
                val tag = aRadioGroupLayout.tag as FormTag

                for(i in 0 until aModuleValues.size){
                    if(tag.internalName == aModuleValues[i].internalName){
                        for (j in 0 until aRadioGroup.childCount) {
                            // The button is also tagged "1" or "0", matching the tags
                            // twoOptionRadioButton gives.
                            if (aModuleValues[i].value ==  "1" || "true".equals(aModuleValues[i].value, true)) {
                                val rbn = aRadioGroup.getChildAt(0) as RadioButton
                                rbn.tag = "1"
                                rbn.isChecked = true
                            }

                            if (aModuleValues[i].value ==  "0" || "false".equals(aModuleValues[i].value, true)) {
                                val rbn = aRadioGroup.getChildAt(1) as RadioButton
                                rbn.tag = "0"
                                rbn.isChecked = true
                            }
                        }
                    }
                }
            }
        }

        /**
         * Sets the text of a tagged multi-line field from each entry with the same internalName.
         */
        private fun setMultiTextTagValue(
            aMultiLineEDT: TextInputEditText,
            selectedValue: ArrayList<AddFormValue>,
            aChild: Int
        ) {
            if(aMultiLineEDT.tag != null){
                val tag = aMultiLineEDT.tag as FormTag

                for(i in 0 until selectedValue.size){
                    if(tag.internalName == selectedValue[i].internalName){
                        aMultiLineEDT.setText(selectedValue[i].value)
                    }
                }
            }
        }

    /**
     * Writes each matching value as raw text; comma grouping is left to the field's own
     * formatting.
     */
    private fun setEditTextTagValue(
        aEditText: TextInputEditText,
        selectedValue: ArrayList<AddFormValue>,
        aChild: Int
    ) {
        if (aEditText.tag != null) {
            val tag: FormTag =
                aEditText.tag as FormTag
            for (k in selectedValue.indices) {
                if (tag.internalName == selectedValue[k].internalName) {
                    aEditText.setText(selectedValue[k].value)
                }
            }
        }
    }


    /**
     * The raw assigned value goes to both the layout tag and the visible text, so an id written
     * here is also what the field shows.
     */
    private fun setSpinnerTagValue(
        aSpinnerEDT: TextInputEditText,
        aValue: LookUpPassData,
        aChild: Int,
        aSpinnerLAY: TextInputLayout,
        aModuleValues: ArrayList<AddFormValue>
    ) {
        if (aSpinnerEDT.tag != null) {
            val tag: FormTag = aSpinnerEDT.tag as FormTag
            for (k in aModuleValues.indices) {
                if (tag.internalName == aModuleValues[k].internalName) {
                    aSpinnerLAY.tag = aModuleValues[k].value
                    aSpinnerEDT.setText(aModuleValues[k].value)
                }
            }
        }
    }


    /**
     * Used for multi-select lookup results in onLookDateUpdateReceived; the view set-up is skipped
     * when the edit text has no tag.
     */
    private fun setSpinnerTagMutipleValue(
        aSpinnerEDT: TextInputEditText,
        aValue: LookUpPassData,
        aSpinnerLAY: TextInputLayout
    ) {
        if (aSpinnerEDT.tag != null) {
            // The layout tag holds one ListValue per selected id, while the edit text shows the
            // looked-up names.
            aSpinnerLAY.tag = if (aValue.selectedId != null) {
                ArrayList(aValue.selectedId!!.map { id -> ListValue().also { it.listValueID = id } })
            } else {
                null
            }
            aSpinnerEDT.setText(getDataValue(aValue))
        }
    }


    /**
     * Builds display names for each selected id from the lookup module's record. Contact and
     * Contacts join FirstName and Surname, User joins FirstName and SurName (module name matched
     * ignoring case), and any other module reads the column named after the module plus "Name",
     * for example "AccountName" for module Account.
     */
    private fun getDataValue(aLookUpData: LookUpPassData?): String {
        val selectedId = aLookUpData?.selectedId
        val sb = StringBuilder()
        // Each id causes one database read of its record.
        for (i in selectedId!!.indices) {
            val items: HashMap<String, String> =
                mDBHelper.getLookUpModuleValues(aLookUpData.internalName!!, selectedId[i])
                        as HashMap<String, String>
            // "Contacts" and "Contact" are matched case-sensitively, while "User" ignores case.
            when {
                aLookUpData.internalName.equals("Contacts", ignoreCase = false) -> {
                    sb.append(items["FirstName"] + " " + items["Surname"])
                    sb.append(",")
                }
                aLookUpData.internalName.equals("Contact", ignoreCase = false) -> {
                    sb.append(items["FirstName"] + " " + items["Surname"])
                    sb.append(",")
                }
                aLookUpData.internalName.equals("User", ignoreCase = true) -> {
                    sb.append(items["FirstName"] + " " + items["SurName"])
                    sb.append(",")
                }
                else -> {
                    // A missing column appends the text "null" for that id.
                    sb.append(items[aLookUpData.internalName + "Name"])
                    sb.append(",")
                }
            }
        }
        // Removes the trailing comma; with no ids the result is "".
        return if (selectedId.size > 0) {
            sb.toString().substring(0, sb.toString().length - 1)
        } else {
            ""
        }
    }


    /**
     * Turns a lookup selection into form values. For each assignment rule it loads the source
     * field, reads the first selected record, keeps the record columns named like those fields,
     * then maps each kept column to its target field through getFieldAssginedLookUp. Only
     * selectedId[0] is read, so a multi-selection copies values from its first record. With no
     * rules the result is an empty list.
     */
    private fun getDataValues(
        aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>,
        lookUpPassData: LookUpPassData
    ): ArrayList<AddFormValue> {

        val commonsaveValueList = ArrayList<CommonSaveValue>()
        val addData = ArrayList<AddFormValue>()

        val filedList = ArrayList<Field>()
        var resultMap = ArrayList<Any>()

        // Without assignment rules the method returns the empty list straight away.
        if (aLookUpFieldAssignment.size != 0) {
            for (k in aLookUpFieldAssignment.indices) {
                filedList.add(
                    mDBHelper.getFieldDetails(
                            "Field",
                            aLookUpFieldAssignment[k].moduleFieldID!!
                        )
                )
            }

            var items: HashMap<String, String> = HashMap()

            // With no selected ids, items stays empty and no values are produced.
            if (lookUpPassData.selectedId!!.size > 0) {
                items = mDBHelper.getLookUpModuleValues(
                        lookUpPassData.internalName!!, lookUpPassData.selectedId!![0]
                ) as HashMap<String, String>
            }

            // A source field whose column is missing from the record contributes nothing.
            for (k in filedList.indices) {
                val csv = CommonSaveValue()
                for ((key, value1) in items.entries) {
                    if (key == filedList[k].internalName) {
                        csv.internalName = key
                        csv.value = value1
                        csv.fieldID = filedList[k].fieldID
                        commonsaveValueList.add(csv)
                    }
                }
            }

            // Each kept value is renamed to the target field's internalName, because the readers
            // and setters match widgets by that name.
            for (k in commonsaveValueList.indices) {
                val addFormValue = AddFormValue()
                val fieldLookUp =
                    FieldLookUpFieldAssignment()
                // Looks up the assignment row for this lookup field and source field to find
                // assignToFieldID.
                val in1: FieldLookUpFieldAssignment =
                    mDBHelper.getFieldAssginedLookUp(
                            "FieldLookUpFieldAssignment", lookUpPassData.fieldID!!,
                            commonsaveValueList[k].fieldID!!
                    )

                addFormValue.internalName = ((mDBHelper.getFieldDetails(
                    "Field",
                    in1.assignToFieldID.toString()
                )).internalName).toString()
                addFormValue.value = (commonsaveValueList[k].value).toString()
                addData.add(addFormValue)

            }
            return addData
        }
        return addData
    }


    /**
     * Joins ids with commas, without a trailing one; for example ["7","12"] gives "7,12", and an
     * empty list gives "".
     */
    fun getData(selectedId: ArrayList<String>): String {
        var str = ""
        var count = 0

        // count tracks the position so no comma follows the last id.
        for (item in selectedId) {
            count++
            str += item
            if (count != selectedId.size) {
                str += ","
            }
        }
        return str
    }

    /**
     * Must run before any path that walks or filters the form, because those read myDynamicLAY.
     */
    fun setParetLayoutForLookUp(llDynamicParent: LinearLayout?) {
        this.myDynamicLAY = llDynamicParent
    }

    /**
     * Registers with LocalBroadcastManager for the sub grid filter action. Pair it with
     * unRegisterSubGridBroadCasteReceiver when the screen goes away.
     */
    fun registerSubGridBroadCasteReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext!!)
        val filter = IntentFilter()
        filter.addAction(Utility.getActionFilterSubgrid())
        mLocalBroadcastManager!!.registerReceiver(mBroadcastReceiverForSubgrid!!, filter)
    }

    /**
     * Does nothing if registration never happened.
     */
    fun unRegisterSubGridBroadCasteReceiver() {
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager!!.unregisterReceiver(mBroadcastReceiverForSubgrid!!)
        }
    }

    /**
     * Edit-form version of a lookup field. The stored value lookUpValue is resolved to names
     * before the click is wired. Fields with lookup rows and a LookupLite or LookupFull subtype
     * resolve through setlookupLiteSelectedValue; fields without lookup rows resolve as a fixed
     * list. Any exception is printed and leaves the field only partly set up.
     */
    @SuppressLint("SetTextI18n")
    fun lookUpCreationInEditForm(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        mFragmentManager: TKFragmentManager,
        lookUpValue: String?,
        fromSourceFiled: Boolean,
        tvLableValue: AppCompatTextView,
        mobileSubgrid: MobileSubgrid?,
        uniQueID: String?,
        tkSubGridAdapter: TKSubGridAdapter,
        adapterPosition: Int,
        subGridType: String?,
        itemValue: HashMap<String, String>,
        fromAdd: Boolean,
        fromEdit: Boolean
    ) {
        try {
            // The field cannot be typed into; taps only open choosers.
            aSpinnerEDT.isFocusable = false
            aSpinnerEDT.setShowSoftInputOnFocus(false)
            aSpinnerEDT.isCursorVisible = false
            aSpinnerLAY.hint = aFiledType.fieldName

            // Setting the field values and adding them to the tag
            val tag = FormTag()
            tag.fieldName = aFiledType.fieldName
            tag.internalName = aFiledType.internalName
            tag.mFieldType = aFiledSubType.internalName
            tag.isCommaSeparate = aFiledType.isCommaSeperated

            // Adding tag to editText
            aSpinnerEDT.tag = tag

            //Setting the field IsRequired condition...
            if (aFiledType.isRequired.equals("1", ignoreCase = false)) {
                markRequiredInRed(aSpinnerLAY)
            } else if (aFiledType.isRequired.equals("0", ignoreCase = false)) {
                markNotRequired(aSpinnerLAY)
            }

            //Setting the field isReadOnly condition..
            if (aFiledType.isReadOnly.equals("1", ignoreCase = false)) {
                aSpinnerEDT.isEnabled = false
            } else if (aFiledType.isReadOnly.equals("0", ignoreCase = false)) {
                aSpinnerEDT.isEnabled = true
            }


            //Setting the field SetIsFieldEnabled condition..
            if (aFiledType.isFieldEnabledSubGrid.equals("1", ignoreCase = false)) {
                aSpinnerEDT.isEnabled = true
            } else if (aFiledType.isFieldEnabledSubGrid.equals("0", ignoreCase = false)) {
                aSpinnerEDT.isEnabled = false
            }

            //Setting the filed length based on the configuration...
            TKHelper().setFiledLength(aSpinnerEDT, aFiledType.fieldLength)

            //Check for this filed has look up value...
            val mLookupList: ArrayList<FiledLookUp> =
                mDBHelper.getFiledLookupIDList(
                        "FieldLookup",
                        aFiledType.fieldID!!
                )

            // A field with lookup rows but a subtype other than LookupLite or LookupFull shows no
            // stored value.
            if (mLookupList.size > 0) {
                if (aFiledSubType.internalName.equals("LookupLite", ignoreCase = false) ||
                    aFiledSubType.internalName.equals("LookupFull", ignoreCase = false)
                ) {
                    setlookupLiteSelectedValue(
                        aSpinnerLAY, aSpinnerEDT, tag, lookUpValue ?: "", mLookupList,
                        aFiledType, aFiledSubType
                    )

                    aSpinnerEDT.tag = tag
                }
            } else {
                // Fields without lookup rows are treated as fixed lists when showing the stored
                // value.
                setFixedListSelectedValue(
                    aSpinnerLAY,
                    aSpinnerEDT,
                    tag,
                    lookUpValue ?: "",
                    aFiledType,
                    aFiledSubType
                )
            }

            // The chooser is chosen by subtype on every tap. Any subtype other than the two lookup
            // kinds opens the fixed-list dialog.
            aSpinnerEDT.setOnClickListener {
                if (aFiledSubType.internalName.equals("LookupLite", ignoreCase = false)) {
                    lookupLiteCreation(aFiledType, aSpinnerLAY, aSpinnerEDT, tag)
                } else if (aFiledSubType.internalName.equals("LookupFull", ignoreCase = false)) {
                    // The lookup rows are read again when clicked. Without a first row with a
                    // moduleID, the click does nothing.
                    val mLookupList: ArrayList<FiledLookUp> =
                        mDBHelper.getFiledLookupIDList(
                                "FieldLookup",
                                aFiledType.fieldID!!
                        )
                    // Ends the click quietly when the field has no lookup row or the first row has
                    // no module.
                    val lookupModuleID = mLookupList.firstOrNull()?.moduleID ?: return@setOnClickListener


                    val tbModule = mDBHelper.getModule(
                            "Module",
                            lookupModuleID
                    )


                    // We should check the lookUpFull has the filter item or not.
                    // If so, we have to pass and get the selected arrayList
                    val filterData = TKLookupFullFilterFunction(mContext!!)
                    // Filter mode "1" is used when adding and "2" otherwise, as in
                    // CalenderEditTetxCreation.
                    filterData.getFilterFunction(myDynamicLAY!!, mFragmentList, if (fromAdd) {
                        "1"
                    } else {
                        "2"
                    })


                    val mFilterQueryValue = filterData.getFilterFieldValue()


                    val b = Bundle()

                    // The tag's multi-select flag follows the first lookup row, so the value
                    // readers can interpret the returned layout tag.
                    tag.isMultiSelect = mLookupList[0].isMultiselect

                    // The previous broadcast selection, if any, is passed on with Type 1.
                    if (selected_value != null) {
                        b.putInt("Type", 1)
                        b.putSerializable("Look_up_pass_value", selected_value as Serializable)
                    } else {
                        b.putInt("Type", 0)
                    }


                    b.putSerializable("pass_Module", tbModule as Serializable)
                    b.putSerializable("Field", aFiledType as Serializable)
                    b.putSerializable("mLookupList", mLookupList as Serializable)
                    b.putSerializable("CommonForm", mFilterQueryValue as Serializable)
                    b.putSerializable(
                        "multi_select", mLookupList[0].isMultiselect as Serializable
                    )

                    // The lookup screen is marked as coming from a sub grid and receives this
                    // row's context through SubGridLookUpLocal.
                    val mTabLookup = TKDynamicLookupTabController()
                    var dependableFields: ArrayList<MobileSubgridField> = ArrayList()
                    mTabLookup.setFromSubGridValue(true)
                    // Uses the sub grid's own field list when it is known; otherwise an empty list
                    // is passed.
                    if (subGridFieldsList!!.containsKey(mobileSubgrid?.InternalName)) {
                        dependableFields =
                            subGridFieldsList!![mobileSubgrid?.InternalName] as ArrayList<MobileSubgridField>
                    }
                    mTabLookup.setSubGridLookUpLocal(
                        setLookUpLocalData(
                            aSpinnerLAY,
                            aSpinnerEDT,
                            this,
                            mobileSubgrid,
                            uniQueID,
                            tkSubGridAdapter,
                            adapterPosition,
                            dependableFields,
                            subGridType,
                            mLookupList[0].isMultiselect,
                            itemValue
                        )
                    )

                    // Replaces the current content with the lookup screen under the tag
                    // "TKDynamicLookupTabController".
                    mFragmentManager.updateContent(
                        mTabLookup, "TKDynamicLookupTabController", b
                    )
                    aSpinnerEDT.tag = tag
                } else {
                    fixedListCreation(aSpinnerLAY, aSpinnerEDT, aFiledType, tag)
                }
            }

            // Source labels show the name resolved above.
            if (fromSourceFiled) {
                tvLableValue.tag = tag
                tvLableValue.text = aSpinnerEDT.text
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Edit-form counterpart of CalenderEditTetxCreation, with the same focus, enabled and
     * action-builder wiring. Date subtypes are filled from lookUpValue by dateTimeCreation,
     * dateOnlyCreation or timeOnlyCreation, and other subtypes are first resolved to names and
     * then wired like lookUpCreationInEditForm.
     */
    fun CalenderEditTextCreationInEditForm(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aCalenderIcon: ImageView,
        mFragmentManager: TKFragmentManager,
        lookUpValue: String?,
        fromSourceFiled: Boolean,
        tvLableValue: AppCompatTextView,
        mobileSubgrid: MobileSubgrid?,
        uniQueID: String?,
        tkSubGridAdapter: TKSubGridAdapter,
        adapterPosition: Int,
        subGridType: String?,
        itemValue: HashMap<String, String>,
        fromAdd: Boolean,
        fromEdit: Boolean,
        mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue
    ) {
        try {
            // The action builder's view of the form is refreshed first, when myDynamicLAY is
            // known.
            myDynamicLAY?.let {
                mActionBuilder.getSubGridActionBuilderFunction(mContext, it)
            }
            // Manual entry turns on focus, keyboard and cursor; otherwise only the icon or the
            // chooser fills the field.
            if (aFiledType.isAllowManualEntry == "1") {
                TKHelper().setCalenderEditTextInputType(aSpinnerEDT)
                aSpinnerEDT.isFocusable = true
                aSpinnerEDT.showSoftInputOnFocus = true
                aSpinnerEDT.isCursorVisible = true
            } else {
                aSpinnerEDT.isFocusable = false
                aSpinnerEDT.showSoftInputOnFocus = false
                aSpinnerEDT.isCursorVisible = false
            }
            aSpinnerLAY.hint = aFiledType.fieldName
            val tag = FormTag()
            tag.fieldName = aFiledType.fieldName
            tag.internalName = aFiledType.internalName
            tag.mFieldType = aFiledSubType.internalName
            tag.commaSeparate = aFiledType.isCommaSeperated
            aSpinnerEDT.tag = tag

            if (aFiledType.isRequired == "1") {
                markRequiredInRed(aSpinnerLAY)
            } else if (aFiledType.isRequired == "0") {
                markNotRequired(aSpinnerLAY)
            }
            if (aFiledType.isReadOnly == "1")
                aSpinnerEDT.isEnabled = false
            else if (aFiledType.isReadOnly == "0")
                aSpinnerEDT.isEnabled = true

            if (aFiledType.isFieldEnabledSubGrid == "1") {
                aSpinnerEDT.isEnabled = true
                aCalenderIcon.isEnabled = true
            } else if (aFiledType.isFieldEnabledSubGrid == "0") {
                aSpinnerEDT.isEnabled = false
                aCalenderIcon.isEnabled = false
            }
            // Key presses go to TKSubGridFieldsCalenderEditTextCreationInEditForm2 with the field
            // and save value.
            aSpinnerEDT.setOnKeyListener(TKSubGridFieldsCalenderEditTextCreationInEditForm2(aSpinnerEDT, aFiledType, aSaveValue))
            // Focus rules are attached only for action-builder fields.
            if (aSaveValue.isActionBilder()) {
                CalenderFocusChangeListener(
                    aSpinnerEDT,
                    aSpinnerLAY,
                    aSaveValue,
                    mActionBilderSaveValue,
                    aFiledType
                )
            }
            when {
                // Maximum lengths 16, 10 and 5 match the default patterns "dd/MM/yyyy HH:mm",
                // "dd/MM/yyyy" and "HH:mm".
                aFiledSubType.internalName == "DateTime" -> {
                    TKHelper().setEditTextMaxLength(aSpinnerEDT, 16)
                    aCalenderIcon.setImageResource(R.drawable.ic_date_time_icon)
                    dateTimeCreation(
                        aFiledType,
                        aFiledSubType,
                        aSpinnerLAY,
                        aSpinnerEDT,
                        aCalenderIcon,
                        lookUpValue,
                        mActionBilderSaveValue,
                        aSaveValue
                    )
                }
                aFiledSubType.internalName == "DateOnly" -> {
                    TKHelper().setEditTextMaxLength(aSpinnerEDT, 10)
                    aCalenderIcon.setImageResource(R.drawable.ic_date_icon)
                    dateOnlyCreation(
                        aFiledType,
                        aFiledSubType,
                        aSpinnerLAY,
                        aSpinnerEDT,
                        aCalenderIcon,
                        lookUpValue,
                        mActionBilderSaveValue,
                        aSaveValue
                    )
                }
                aFiledSubType.internalName == "TimeOnly" -> {
                    TKHelper().setEditTextMaxLength(aSpinnerEDT, 5)
                    aCalenderIcon.setImageResource(R.drawable.ic_time_icon)
                    timeOnlyCreation(
                        aFiledType,
                        aFiledSubType,
                        aSpinnerLAY,
                        aSpinnerEDT,
                        aCalenderIcon,
                        lookUpValue,
                        mActionBilderSaveValue,
                        aSaveValue
                    )
                }
                else -> {
                    // Non-date subtypes get the field's own length limit rather than a date
                    // length.
                    TKHelper().setFiledLength(aSpinnerEDT, aFiledType.fieldLength)
                    val filedLookupIDList =
                        mDBHelper.getFiledLookupIDList("FieldLookup", aFiledType.fieldID!!)
                    // As in lookUpCreationInEditForm, only fields with lookup rows and a lookup
                    // subtype resolve through setlookupLiteSelectedValue.
                    if (filedLookupIDList.size > 0) {
                        if (aFiledSubType.internalName == "LookupLite" || aFiledSubType.internalName == "LookupFull") {
                            setlookupLiteSelectedValue(
                                aSpinnerLAY,
                                aSpinnerEDT,
                                tag,
                                lookUpValue ?: "",
                                filedLookupIDList,
                                aFiledType,
                                aFiledSubType
                            )
                            aSpinnerEDT.tag = tag
                        }
                    } else {
                        setFixedListSelectedValue(
                            aSpinnerLAY,
                            aSpinnerEDT,
                            tag,
                            lookUpValue ?: "",
                            aFiledType,
                            aFiledSubType
                        )
                    }
                    // The tap behaviour matches lookUpCreationInEditForm, and it also opens the
                    // keyboard when manual entry is allowed.
                    aSpinnerEDT.setOnClickListener { view ->
                        when {
                            aFiledSubType.internalName == "LookupLite" -> lookupLiteCreation(
                                aFiledType,
                                aSpinnerLAY,
                                aSpinnerEDT,
                                tag
                            )
                            aFiledSubType.internalName == "LookupFull" -> {
                                val filedLookupIDList =
                                    mDBHelper.getFiledLookupIDList("FieldLookup", aFiledType.fieldID!!)
                                // The first lookup row must exist and carry a moduleID, since both
                                // are read with !!.
                                val getModule: Module =
                                    mDBHelper.getModule(
                                        "Module",
                                        filedLookupIDList.get(0).moduleID!!
                                    )
                                val mLookupFullFilterFunction = TKLookupFullFilterFunction(
                                    mContext!!
                                )
                                mLookupFullFilterFunction.getFilterFunction(
                                    myDynamicLAY!!,
                                    mFragmentList,
                                    if (fromAdd) "1" else "2"
                                )
                                val fieldfilter = mLookupFullFilterFunction.getFilterFieldValue()
                                val args = Bundle()
                                // The tag's multi-select flag is updated on each tap from the
                                // first lookup row.
                                tag.multiSelect = filedLookupIDList[0].isMultiselect
                                if (selected_value != null) {
                                    args.putInt(
                                        "Type",
                                        1
                                    )
                                    args.putSerializable(
                                        "Look_up_pass_value",
                                        selected_value
                                    )
                                } else {
                                    args.putInt(
                                        "Type",
                                        0
                                    )
                                }
                                args.putSerializable(
                                    "pass_Module",
                                    getModule
                                )
                                args.putSerializable("Field", aFiledType)
                                args.putSerializable("mLookupList", filedLookupIDList)
                                args.putSerializable(
                                    "CommonForm",
                                    fieldfilter
                                )
                                args.putSerializable(
                                    "multi_select",
                                    filedLookupIDList[0].isMultiselect
                                )
                                val dynamicLookupTabController = TKDynamicLookupTabController()
                                dynamicLookupTabController.fromSubGridValue = true
                                var response =
                                    ArrayList<MobileSubgridField>()
                                if (subGridFieldsList.containsKey(
                                        mobileSubgrid?.InternalName
                                    )
                                ) {
                                    response =
                                        subGridFieldsList[mobileSubgrid?.InternalName]!!
                                }
                                dynamicLookupTabController.setSubGridLookUpLocal(
                                    setLookUpLocalData(
                                        aSpinnerLAY,
                                        aSpinnerEDT,
                                        this,
                                        mobileSubgrid,
                                        uniQueID,
                                        tkSubGridAdapter,
                                        adapterPosition,
                                        response,
                                        subGridType,
                                        filedLookupIDList.get(0).isMultiselect,
                                        itemValue
                                    )
                                )

                                mFragmentManager.updateContent(
                                    dynamicLookupTabController,
                                    "TKDynamicLookupTabController",
                                    args
                                )
                                aSpinnerEDT.tag = tag
                            }
                            else -> fixedListCreation(aSpinnerLAY, aSpinnerEDT, aFiledType, tag)
                        }
                        // The keyboard is shown after the chooser has been opened.
                        if (aFiledType.isAllowManualEntry == "1")
                            TKHelper().show_keyboard(mContext!! as TKMainActivity)
                    }
                }
            }
            // Without a stored value, show the field's default date in its display format
            if (lookUpValue.isNullOrBlank()) {
                if (aFiledType.defaultValue != null && !aFiledType.defaultValue.isNullOrBlank()) {
                    // The default is read as "yyyy-MM-dd HH:mm:ss.SSS" and shown in the field
                    // format, or in "dd/MM/yyyy HH:mm" when none is set. This applies to every
                    // subtype and overwrites the subtype branches' output only when lookUpValue is
                    // blank.
                    val dateFormat =
                        if (aFiledType.fieldFormat == null || aFiledType.fieldFormat.isNullOrBlank())
                            "dd/MM/yyyy HH:mm"
                        else
                            aFiledType.fieldFormat
                    // The layout tag keeps the raw default, while the text shows the converted
                    // form.
                    aSpinnerLAY.tag = aFiledType.defaultValue
                    aSpinnerEDT.setText(
                        TKHelper().convertDateTime(
                            aFiledType.defaultValue ?: "",
                            "yyyy-MM-dd HH:mm:ss.SSS",
                            dateFormat
                        )
                    )

                }
            }
            // Source labels copy the final text, after any default has been written.
            if (fromSourceFiled) {
                tvLableValue.tag = tag
                tvLableValue.text = aSpinnerEDT.text
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** ## Fixed List Creation */
    private fun fixedListCreation(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        field: Field,
        aTag: FormTag
    ) {
        // Reads the field's list and its values on every tap. The list's isMultiselect picks the
        // dialog, and without a List row the single-choice dialog is used.
        val fieldListIDList = mDBHelper.getFieldListID("FieldList", field.fieldID!!)
        val listData = mDBHelper.getListData("List", fieldListIDList)
        val listValue = mDBHelper.getListValue("ListValue", fieldListIDList)
        if (listData != null && listData.isNotEmpty()) {
            if (listData[0].isMultiselect == "0") {
                aTag.multiSelect = "0"
                customSingleDialog(aSpinnerEDT, aSpinnerLAY, listValue, field.fieldName)
            } else {
                aTag.multiSelect = "1"
                customMultiDialog(aSpinnerEDT, aSpinnerLAY, listValue, field.fieldName)
            }
        } else {
            aTag.multiSelect = "0"
            customSingleDialog(aSpinnerEDT, aSpinnerLAY, listValue, field.fieldName)
        }
        // The tag is assigned again with the multiSelect flag that was just set.
        aSpinnerEDT.tag = aTag
    }

    /**
     * Same chooser logic as the LookupLite branch of CalenderEditTetxCreation, except that no form
     * filter is collected first; getFilterLookupList only receives the lookup rows and the module
     * name.
     */
    private fun lookupLiteCreation(
        aFiledType: Field,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aTag: FormTag
    ) {
        val filedLookupIDList =
            mDBHelper.getFiledLookupIDList("FieldLookup", aFiledType.fieldID!!)
        // Without lookup rows nothing opens, but the tag is still set again at the end.
        if (filedLookupIDList.size > 0) {
            var moduleName = mDBHelper.getModuleInternalName(
                "Module", filedLookupIDList.get(0).moduleID.toString()
            )
            if (moduleName.isNotEmpty()) {
                // User modules list assigned users, restricted by security role and user when a
                // role is configured.
                if (moduleName.equals("User", true)) {
                    var listValue: ArrayList<ListValue> = ArrayList()
                    if (filedLookupIDList[0].securityRoleID != null && filedLookupIDList[0].securityRoleID != "") {
                        listValue.addAll(
                            mDBHelper.getAssignedListSecurity(
                                TKHelper().INConditionConverts(
                                    filedLookupIDList[0].securityRoleID ?: ""
                                ),
                                TKHelper().INConditionConverts(filedLookupIDList[0].userID ?: "")
                            )
                        )
                    } else {
                        listValue = mDBHelper.getAssignedList()
                    }
                    if (filedLookupIDList[0].isMultiselect == "0") {
                        aTag.multiSelect = "0"
                        customSingleDialog(
                            aSpinnerEDT,
                            aSpinnerLAY,
                            listValue,
                            aFiledType.fieldName
                        )
                    } else {
                        aTag.multiSelect = "1"
                        customMultiDialog(
                            aSpinnerEDT,
                            aSpinnerLAY,
                            listValue,
                            aFiledType.fieldName
                        )
                    }
                } else {
                    // Other modules get the filtered lookup list, cast to ArrayList<ListValue> for
                    // the dialogs.
                    val listValue =
                        mFilterFunction.getFilterLookupList(filedLookupIDList, moduleName)
                    if (filedLookupIDList[0].isMultiselect == "0") {
                        aTag.multiSelect = "0"
                        customSingleDialog(
                            aSpinnerEDT,
                            aSpinnerLAY,
                            listValue as ArrayList<ListValue>,
                            aFiledType.fieldName
                        )
                    } else {
                        aTag.multiSelect = "1"
                        customMultiDialog(
                            aSpinnerEDT,
                            aSpinnerLAY,
                            listValue as ArrayList<ListValue>,
                            aFiledType.fieldName
                        )
                    }
                }
            } else {
                // An empty module name still requests the filtered list, passing that empty name.
                val listValue =
                    mFilterFunction.getFilterLookupList(filedLookupIDList, moduleName)
                if (filedLookupIDList[0].isMultiselect == "0") {
                    aTag.multiSelect = "0"
                    customSingleDialog(
                        aSpinnerEDT,
                        aSpinnerLAY,
                        listValue as ArrayList<ListValue>,
                        aFiledType.fieldName
                    )
                } else {
                    aTag.multiSelect = "1"
                    customMultiDialog(
                        aSpinnerEDT,
                        aSpinnerLAY,
                        listValue as ArrayList<ListValue>,
                        aFiledType.fieldName
                    )
                }
            }
        }
        aSpinnerEDT.tag = aTag
    }

    /**
     * Stores the raw stored value in the layout tag and shows it converted from "yyyy-MM-dd
     * HH:mm:ss.SSS" to the field format. The icon runs the FieldOnFocus rules, then opens the
     * two-step picker.
     */
    private fun dateTimeCreation(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aCalenderIcon: ImageView,
        aBusinessValues: String?,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue
    ) {
        try {
            // The display format falls back to "dd/MM/yyyy HH:mm" when the field has none.
            val dateFormat: String = if (!aFiledType.fieldFormat.isNullOrBlank()) {
                aFiledType.fieldFormat.toString()
            } else {
                "dd/MM/yyyy HH:mm"
            }
            // A null stored value leaves the tag null and passes "" to the converter.
            aSpinnerLAY.tag = aBusinessValues
            aSpinnerEDT.setText(
                TKHelper().convertDateTime(
                    aBusinessValues ?: "",
                    "yyyy-MM-dd HH:mm:ss.SSS",
                    dateFormat
                )
            )
            // The icon handler repeats the same format fallback when it opens the picker.
            aCalenderIcon.setOnClickListener {
                callDateEnterActionBuilder(
                    aSpinnerEDT,
                    aSpinnerLAY,
                    actionBilderSaveValue,
                    aSaveValue,
                    aFiledType
                )
                dateTimePickerDialog(aSpinnerEDT, aSpinnerLAY, actionBilderSaveValue, aSaveValue, aFiledType, if (!aFiledType.fieldFormat.isNullOrBlank()) {
                    aFiledType.fieldFormat.toString()
                } else {
                    "dd/MM/yyyy HH:mm"
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Date-only version: the stored value is read as "yyyy-MM-dd" and shown in the field format,
     * or in "dd/MM/yyyy" when none is set.
     */
    private fun dateOnlyCreation(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aCalenderIcon: ImageView,
        aBusinessValues: String?,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue
    ) {
        val dateFormat: String = if (!aFiledType.fieldFormat.isNullOrBlank()) {
            aFiledType.fieldFormat.toString()
        } else {
            "dd/MM/yyyy"
        }
        // The raw stored value stays in the layout tag until a pick replaces it.
        aSpinnerLAY.tag = aBusinessValues
        aSpinnerEDT.setText(
            TKHelper().convertDateTime(
                aBusinessValues ?: "",
                "yyyy-MM-dd",
                dateFormat
            )
        )

        aCalenderIcon.setOnClickListener {
            callDateEnterActionBuilder(
                aSpinnerEDT,
                aSpinnerLAY,
                actionBilderSaveValue,
                aSaveValue,
                aFiledType
            )
            datePickerDialog(aSpinnerEDT, aSpinnerLAY, actionBilderSaveValue, aSaveValue, aFiledType, if (!aFiledType.fieldFormat.isNullOrBlank()) {
                aFiledType.fieldFormat.toString()
            } else {
                "dd/MM/yyyy"
            })
        }
    }

    /**
     * Time-only version: the stored value is read as "HH:mm" and shown in the field format, or in
     * "HH:mm" when none is set.
     */
    private fun timeOnlyCreation(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aCalenderIcon: ImageView,
        aBusinessValues: String?,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue
    ) {
        val timeFormat: String = if (!aFiledType.fieldFormat.isNullOrBlank()) {
            aFiledType.fieldFormat.toString()
        } else {
            "HH:mm"
        }
        // The raw stored value stays in the layout tag until a pick replaces it.
        aSpinnerLAY.tag = aBusinessValues
        aSpinnerEDT.setText(
            TKHelper().convertDateTime(
                    aBusinessValues ?: "",
                    "HH:mm",
                    timeFormat
                )
        )

        aCalenderIcon.setOnClickListener {
            callDateEnterActionBuilder(
                aSpinnerEDT,
                aSpinnerLAY,
                actionBilderSaveValue,
                aSaveValue,
                aFiledType
            )
            timePickerDialog(aSpinnerEDT, aSpinnerLAY, actionBilderSaveValue, aSaveValue, aFiledType, if (!aFiledType.fieldFormat.isNullOrBlank()) {
                aFiledType.fieldFormat.toString()
            } else {
                "HH:mm"
            })
        }
    }

    /**
     * Resolves a stored fixed-list value. setColumnValueSubGrid extracts this field's value from
     * aBusinessValues. Single-select puts that id in the layout tag and the matching ListValue
     * name in the text. Multi-select splits the ids on commas into an ArrayList<ListValue> and
     * joins their names.
     */
    private fun setFixedListSelectedValue(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aTag: FormTag,
        aBusinessValues: String,
        aFiledType: Field,
        aFiledSubType: FieldSubType
    ) {
        // The name is looked up for the extracted value as a whole, which serves the single-select
        // case.
        val mBusinessID: String? = mDBHelper.getFieldListName(
            "ListValue",
            mFilterFunction.setColumnValueSubGrid(
                aBusinessValues,
                aFiledType.internalName,
                aFiledSubType.internalName.toString()
            )
        )
        // Nothing but the tag is set when the field has no FieldList row.
        val mFieldListID = mDBHelper.getFieldListID("FieldList", aFiledType.fieldID!!)
        if (mFieldListID.isNotEmpty()) {
            val mList = mDBHelper.getListData("List", mFieldListID)
            // The first List row decides between single and multi select, so a FieldList id
            // implies that at least one List row exists.
            if ((mList[0] as ListModel).isMultiselect == "0") {
                aTag.multiSelect = "0"
                aSpinnerLAY.tag = mFilterFunction.setColumnValueSubGrid(
                    aBusinessValues,
                    aFiledType.internalName,
                    aFiledSubType.internalName.toString()
                )
                aSpinnerEDT.setText(mBusinessID)
            } else {
                // A multi-select field with an empty stored value leaves the layout tag and the
                // multiSelect flag unchanged.
                if (aBusinessValues.isNotEmpty()) {
                    aTag.multiSelect = "1"
                    val mSelectedValue = mFilterFunction.setColumnValueSubGrid(
                        aBusinessValues,
                        aFiledType.internalName,
                        aFiledSubType.internalName.toString()
                    ).split(",")
                    val builder = StringBuilder()
                    val mListValueList = ArrayList<ListValue>()

                    // Each id becomes a ListValue holding only that id, and the names are joined
                    // with commas; for example ids "3,8" give two entries and two comma-joined
                    // names.
                    for (element in mSelectedValue) {
                        val tagValue = ListValue()
                        tagValue.listValueID = element.toString()
                        mListValueList.add(tagValue)
                        builder.append(mDBHelper.getFieldListName("ListValue", element.toString()))
                        builder.append(",")
                    }
                    aSpinnerLAY.tag = mListValueList
                    aSpinnerEDT.setText(mFilterFunction.removeLastChar(builder.toString()))
                }
            }
        }
        // The edit text tag is set again so the readers see the multiSelect flag chosen above.
        aSpinnerEDT.tag = aTag
    }

    /**
     * Builds the multi-select layout tag and text from ids. User names come from
     * getAssiginedUserNAme, and other modules' names from getBusinessName on aTableName.
     */
    private fun setMultiSelectedValue(
        aSelectedIDs: List<String>,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aTableName: String
    ) {
        val aSelectedList = ArrayList<ListValue>()
        val builder = StringBuilder()
        // Each id becomes a ListValue holding only its id, the form the multi-select readers join
        // again on save.
        for (element in aSelectedIDs) {
            val aListValue = ListValue()
            aListValue.listValueID = element
            aSelectedList.add(aListValue)
            builder.append(if (aTableName.equals("User", true)) mDBHelper.getAssiginedUserNAme("User", element)
                else mDBHelper.getBusinessName(aTableName, element))
            builder.append(",")
        }

        // The trailing comma is removed from the joined names before display.
        aSpinnerLAY.tag = aSelectedList
        aSpinnerEDT.setText(mFilterFunction.removeLastChar(builder.toString()))
    }

    /**
     * Single-select User: the tag holds the id and the text the user's name. Single-select other
     * module: the same through getBusinessName, skipped when the module name is empty.
     * Multi-select, any module: the ids are split on commas and handed to setMultiSelectedValue.
     * An empty stored value on a multi-select field leaves the tag and multiSelect unchanged.
     */
    private fun setlookupLiteSelectedValue(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aTag: FormTag,
        aBusinessValues: String,
        aModuleID: ArrayList<FiledLookUp>,
        aFiledType: Field,
        aFiledSubType: FieldSubType
    ) {
        // Only the first lookup row's module is used to choose the name table.
        val mModuleTable = mDBHelper.getModuleInternalName("Module", aModuleID[0].moduleID.toString())

        // "User" is compared exactly here, while the dialogs compare it ignoring case.
        if (mModuleTable == "User") {
            if (aModuleID[0].isMultiselect == "0") {
                aTag.multiSelect = "0"
                val mUserName =
                    mDBHelper.getAssiginedUserNAme("User", mFilterFunction.setColumnValueSubGrid(
                        aBusinessValues,
                        aFiledType.internalName,
                        aFiledSubType.internalName.toString()
                    ))
                aSpinnerLAY.tag = mFilterFunction.setColumnValueSubGrid(
                    aBusinessValues,
                    aFiledType.internalName,
                    aFiledSubType.internalName.toString()
                )
                aSpinnerEDT.setText(mUserName)
            } else if (aBusinessValues.isNotEmpty()) {
                aTag.multiSelect = "1"
                val mSelectedValue = mFilterFunction.setColumnValueSubGrid(
                    aBusinessValues,
                    aFiledType.internalName,
                    aFiledSubType.internalName.toString()
                ).split(",")
                setMultiSelectedValue(
                    mSelectedValue,
                    aSpinnerLAY,
                    aSpinnerEDT,
                    "User"
                )
            }
        } else if (aModuleID[0].isMultiselect == "0") {
            // Non-User single select: the name is looked up from the module table only when that
            // name is known.
            aTag.multiSelect = "0"
            if (!mModuleTable.isNullOrEmpty()) {
                val mBusinessName = mDBHelper.getBusinessName(mModuleTable, mFilterFunction.setColumnValueSubGrid(
                    aBusinessValues,
                    aFiledType.internalName,
                    aFiledSubType.internalName.toString()
                ))
                aSpinnerLAY.tag = mFilterFunction.setColumnValueSubGrid(
                    aBusinessValues,
                    aFiledType.internalName,
                    aFiledSubType.internalName.toString()
                )
                aSpinnerEDT.setText(mBusinessName)
            }
        } else if (aBusinessValues.isNotEmpty()) {
            // Multi-select for non-User modules follows the same split-and-join as the User case.
            aTag.multiSelect = "1"
            val mSelectedValue = mFilterFunction.setColumnValueSubGrid(
                aBusinessValues,
                aFiledType.internalName,
                aFiledSubType.internalName.toString()
            ).split(",")
            setMultiSelectedValue(mSelectedValue, aSpinnerLAY, aSpinnerEDT, mModuleTable)
        }
        aSpinnerEDT.tag = aTag
    }

    /**
     * For,
     * 'component on update Lookup value'
     *
     * @param subGridLookUpLocal: component
     * @param lookUpPassData:     return class
     */
    fun onLookDateUpdateReceived(
        subGridLookUpLocal: SubGridLookUpLocal?,
        lookUpPassData: LookUpPassData?
    ) {
        // Hide the keyboard
        TKHelper().hideKeyboard(this.mContext!!)
        // Flow: a multi-select result for a row whose views are known is written straight into
        // those views, and the method returns. Otherwise, when the lookup field has assignment
        // rules, the lookup field itself is reported first if it is LookupFull, then each assigned
        // target found in this sub grid's fields is reported with its value from getDataValues.
        // Without rules, only single-select LookupFull and date results are reported, as
        // comma-joined ids.
        val result = ArrayList<AddFormValue>()
        // A null result returns before any database work.
        if (lookUpPassData == null) {
            return
        }
        val addFormValues = ArrayList<AddFormValue>()
        // Assignment rules of the lookup field that produced this result.
        val fieldLookUpFieldAssignments: ArrayList<FieldLookUpFieldAssignment> =
            mDBHelper!!.getFieldLookUpFieldAssignment(
                "FieldLookUpFieldAssignment",
                lookUpPassData.fieldID!!
            )
        // Computed before the multi-select check, so its database reads happen even when that
        // branch returns early.
        val addFormValues1 = getDataValues(fieldLookUpFieldAssignments, lookUpPassData)

        // Multi-select results are shown as ids in the layout tag and names in the text;
        // assignment rules are not applied to them.
        if (subGridLookUpLocal?.multiselect.equals("1") && subGridLookUpLocal?.subgridTextInputLayout != null && subGridLookUpLocal.subgridEditTextLayout != null) {
            setSpinnerTagMutipleValue(subGridLookUpLocal.subgridEditTextLayout!!, lookUpPassData, subGridLookUpLocal.subgridTextInputLayout!!)
            return
        }

        // With assignment rules, the lookup field is reported first and its assigned targets
        // afterwards.
        if (fieldLookUpFieldAssignments.size > 0) {
            val field: Field = Utility.getField(mDBHelper, lookUpPassData.fieldID ?: "")
            val fieldSubType: FieldSubType = Utility.getFieldSubType(mDBHelper, field)
            fieldSubType.let {
                // Only a LookupFull lookup field reports its own selection, as comma-joined ids,
                // before the assigned targets.
                when (it.internalName) {
                    "LookupFull" -> {
                        if (mFieldLookupListener != null) {
                            val passData: String =
                                getData(lookUpPassData.selectedId!!)
                            mFieldLookupListener!!.onFiledLookupUpdate(
                                field.internalName!!, passData,
                                subGridLookUpLocal?.uniQueID ?: "", subGridLookUpLocal?.adapterPosition, this
                            )
                        }
                        // The adapter is told which field of which row changed, whether or not a
                        // listener is set.
                        subGridLookUpLocal?.tkSubGridAdapter?.setLookUpSelected(
                            subGridLookUpLocal.adapterPosition, field.internalName
                                ?: "", subGridLookUpLocal
                        )
                    }
                    else -> {}
                }
            }
            // aFieldName ends up as the id of the field to update. For Linked grids it is set on a
            // FieldID match and again on a SourceFieldID match; for Independent grids only a
            // FieldID match counts. Both matches yield assignToFieldID itself, so the filters only
            // decide whether the target belongs to this grid. Any other grid type leaves it blank
            // and the rule is skipped.
            for (fieldLookUpFieldAssignment in fieldLookUpFieldAssignments) {
                var aFieldName = ""
                // The grid type is compared with the enum names, ignoring case.
                if (subGridLookUpLocal?.subGridType.equals(Utility.SubGridType.Linked.name,true)) {
                    val split = subGridLookUpLocal?.subGridFields?.filter { mField -> mField.FieldID.equals(fieldLookUpFieldAssignment.assignToFieldID) }!!
                    if (split.isNotEmpty()) {
                        aFieldName = split[0].FieldID?:""
                    }
                    val splitTo =
                        subGridLookUpLocal!!.subGridFields!!.filter { mField -> mField.SourceFieldID.equals(fieldLookUpFieldAssignment.assignToFieldID) }
                    if (splitTo.isNotEmpty()) aFieldName = splitTo[0].SourceFieldID?:""

                }else  if (subGridLookUpLocal?.subGridType.equals(Utility.SubGridType.Independent.name,true)){
                    val split = subGridLookUpLocal?.subGridFields?.filter { mField -> mField.FieldID.equals(fieldLookUpFieldAssignment.assignToFieldID) }!!
                    if (split.isNotEmpty()) aFieldName = split[0].FieldID?:""
                }
                // Rules whose target is not part of this sub grid are skipped.
                if (aFieldName.isNotBlank()){
                   val mSubField = Utility.getField(mDBHelper,aFieldName)
                    val mSubFieldSubType: FieldSubType = Utility.getFieldSubType(mDBHelper, mSubField)
                    mSubFieldSubType.let { fieldSubType1 ->
                        when (fieldSubType1.internalName) {
                            "FixedList", "LookupLite", "LookupFull", "Checkbox", "Radiobutton", "DropdownList", "ToggleSwitch" -> {
                                // Each target takes the first AddFormValue whose internalName
                                // matches, ignoring case.
                                val aFilters =
                                    addFormValues1.filter { aForm -> aForm.internalName.equals(mSubField.internalName, true) }
                                // Two-option and drop-down targets receive the copied value as it
                                // is.
                                if (fieldSubType1.internalName.equals(
                                        "Radiobutton",
                                        false
                                    ) || fieldSubType1.internalName == "Checkbox" || fieldSubType1.internalName == "ToggleSwitch" || fieldSubType1.internalName == "DropdownList"
                                ) {
                                    if (aFilters.isNotEmpty()) {
                                        if (mFieldLookupListener != null) {
                                            mFieldLookupListener!!.onFiledLookupUpdate(
                                                mSubField.internalName!!,
                                                aFilters[0].value,
                                                subGridLookUpLocal?.uniQueID ?: "",
                                                subGridLookUpLocal?.adapterPosition,
                                                this
                                            )
                                        }
                                        subGridLookUpLocal?.tkSubGridAdapter?.setLookUpSelected(
                                            subGridLookUpLocal.adapterPosition, mSubField.internalName
                                                ?: "", subGridLookUpLocal
                                        )
                                    }
                                } else if (fieldSubType1.internalName == "FixedList" || fieldSubType1.internalName == "LookupLite") {
                                    // FixedList and LookupLite targets also receive the copied
                                    // value unchanged, typically an id.
                                    if (aFilters.isNotEmpty()) {
                                        if (mFieldLookupListener != null) {
                                            mFieldLookupListener!!.onFiledLookupUpdate(
                                                mSubField.internalName!!,
                                                aFilters[0].value,
                                                subGridLookUpLocal?.uniQueID ?: "",
                                                subGridLookUpLocal?.adapterPosition,
                                                this
                                            )
                                        }
                                        subGridLookUpLocal?.tkSubGridAdapter?.setLookUpSelected(
                                            subGridLookUpLocal.adapterPosition, mSubField.internalName
                                                ?: "", subGridLookUpLocal
                                        )
                                    }
                                } else if (fieldSubType1.internalName == "LookupFull") {
                                    // Get Module Name Based on Field
                                    val mModule =
                                        mDBHelper!!.getModuleBasedOnFieldID(fieldLookUpFieldAssignment.moduleFieldID)
                                    // When the assigned column belongs to the module that was
                                    // looked up, the selected ids themselves are reported for the
                                    // lookup field, instead of a copied column value.
                                    if (mModule.internalName == lookUpPassData.module?.internalName) {
                                        val selectModuleField: Field =
                                            Utility.getField(mDBHelper, lookUpPassData.fieldID ?: "")
                                        if (mFieldLookupListener != null) {
                                            val passData: String =
                                                getData(lookUpPassData.selectedId!!)
                                            mFieldLookupListener!!.onFiledLookupUpdate(
                                                selectModuleField.internalName!!, passData,
                                                subGridLookUpLocal?.uniQueID ?: "", subGridLookUpLocal?.adapterPosition, this
                                            )
                                        }
                                        subGridLookUpLocal?.tkSubGridAdapter?.setLookUpSelected(
                                            subGridLookUpLocal.adapterPosition, selectModuleField.internalName
                                                ?: "", subGridLookUpLocal
                                        )
                                    } else {
                                        // Otherwise the target gets the copied column value, like
                                        // the other list subtypes.
                                        if (aFilters.isNotEmpty()) {
                                            if (mFieldLookupListener != null) {
                                                mFieldLookupListener!!.onFiledLookupUpdate(
                                                    mSubField.internalName!!,
                                                    aFilters[0].value,
                                                    subGridLookUpLocal?.uniQueID ?: "",
                                                    subGridLookUpLocal?.adapterPosition,
                                                    this
                                                )
                                            }
                                            subGridLookUpLocal?.tkSubGridAdapter?.setLookUpSelected(
                                                subGridLookUpLocal.adapterPosition, mSubField.internalName
                                                    ?: "", subGridLookUpLocal
                                            )
                                        }
                                    }
                                }
                            }
                            "DateTime", "DateOnly", "TimeOnly" -> {
                                // Date and time targets receive the copied value without format
                                // conversion.
                                val aFilters =
                                    addFormValues1.filter { aForm -> aForm.internalName.equals(mSubField.internalName, true) }
                                if (aFilters.isNotEmpty()) {
                                    if (mFieldLookupListener != null) {
                                        mFieldLookupListener!!.onFiledLookupUpdate(
                                            mSubField.internalName!!, aFilters[0].value,
                                            subGridLookUpLocal?.uniQueID ?: "", subGridLookUpLocal?.adapterPosition, this
                                        )
                                    }
                                    subGridLookUpLocal?.tkSubGridAdapter?.setLookUpSelected(
                                        subGridLookUpLocal.adapterPosition, mSubField.internalName
                                            ?: "", subGridLookUpLocal
                                    )
                                }
                            }
                            "Signature", "Image", "Video", "Document" -> {
                                // Attachment targets receive the copied path or name, turned into
                                // a URL for User records.
                                val aFilters =
                                    addFormValues1.filter { aForm -> aForm.internalName.equals(mSubField.internalName, true) }
                                if (aFilters.isNotEmpty()) {
                                    val selectValue: String = aFilters[0].value

                                    var aIsUserConference = false
                                    val aImageUrl: String

                                    // For User lookups a stored file name becomes a URL made of
                                    // the saved site URL, the User folder path and the name, and
                                    // aIsUserConference tells the adapter the value came this way.
                                    // If no site URL is saved, the bare name is used and the flag
                                    // is still set.
                                    if (lookUpPassData.internalName == "User") {
                                        aImageUrl = if (selectValue.isNullOrBlank()) {
                                            selectValue
                                        } else {
                                            // The site URL is read from the login_siteURL
                                            // preference, with "" when it is missing.
                                            var hostName = TKPrefs.getString("login_siteURL","")?:""
                                            if (hostName.isNotEmpty()) {
                                                hostName += "/tkcontainer/User/"
                                            }
                                            aIsUserConference = true
                                            "$hostName${aFilters[0].value}"
                                        }
                                    } else {
                                        aImageUrl = selectValue
                                    }

                                    // The listener gets the final URL or path, and the adapter
                                    // gets the flag as an extra argument.
                                    if (mFieldLookupListener != null) {
                                        mFieldLookupListener!!.onFiledLookupUpdate(
                                            mSubField.internalName!!, aImageUrl,
                                            subGridLookUpLocal?.uniQueID ?: "", subGridLookUpLocal?.adapterPosition, this
                                        )
                                    }
                                    subGridLookUpLocal?.tkSubGridAdapter?.setLookUpSelected(
                                        subGridLookUpLocal.adapterPosition, mSubField.internalName
                                            ?: "", subGridLookUpLocal, aIsUserConference
                                    )
                                }
                            }
                            "Mobile", "DefaultInt", "Website", "MultiHTMLText", "SmallMoney", "Decimal", "SmallInt", "Fax", "Email", "Phone", "TinyInt", "BigMoney", "MultiFreeText", "Percentage", "BigInt", "SingleFreeText" -> {
                                // Text and number targets receive the copied value as raw text.
                                val aFilters =
                                    addFormValues1.filter { aForm -> aForm.internalName.equals(mSubField.internalName, true) }
                                if (aFilters.isNotEmpty()) {
                                    if (mFieldLookupListener != null) {
                                        mFieldLookupListener!!.onFiledLookupUpdate(
                                            mSubField.internalName!!, aFilters[0].value,
                                            subGridLookUpLocal?.uniQueID ?: "", subGridLookUpLocal?.adapterPosition, this
                                        )
                                    }
                                    subGridLookUpLocal?.tkSubGridAdapter?.setLookUpSelected(
                                        subGridLookUpLocal.adapterPosition, mSubField.internalName
                                            ?: "", subGridLookUpLocal
                                    )
                                }
                            }
                            else -> {}
                        }
                    }

                }
            }
        } else {
            // Without assignment rules, the lookup field's own subtype decides what is reported.
            val field: Field = Utility.getField(mDBHelper, lookUpPassData.fieldID ?: "")
            val fieldSubType: FieldSubType = Utility.getFieldSubType(mDBHelper, field)
            // Only single-select ("0") results are reported in this branch.
            if (subGridLookUpLocal?.multiselect.equals("0")) {
                fieldSubType.internalName.let {
                    when (it) {
                        "LookupFull" -> {
                            if (mFieldLookupListener != null) {
                                val passData: String =
                                    getData(lookUpPassData.selectedId!!)
                                mFieldLookupListener!!.onFiledLookupUpdate(
                                    field.internalName!!, passData,
                                    subGridLookUpLocal?.uniQueID ?: "", subGridLookUpLocal?.adapterPosition, this
                                )
                            }
                            subGridLookUpLocal?.tkSubGridAdapter?.setLookUpSelected(
                                subGridLookUpLocal.adapterPosition, field.internalName
                                    ?: "", subGridLookUpLocal
                            )
                        }
                        "DateOnly", "DateTime", "TimeOnly" -> {
                            // Date subtypes receive the comma-joined ids, the same value
                            // LookupFull gets.
                            if (mFieldLookupListener != null) {
                                mFieldLookupListener!!.onFiledLookupUpdate(
                                    field.internalName!!, getData(lookUpPassData.selectedId!!),
                                    subGridLookUpLocal?.uniQueID ?: "", subGridLookUpLocal?.adapterPosition, this
                                )
                            }
                            subGridLookUpLocal?.tkSubGridAdapter?.setLookUpSelected(
                                subGridLookUpLocal.adapterPosition, field.internalName
                                    ?: "", subGridLookUpLocal
                            )
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates an attachment field: sets up the preview image and label, and handles clicks
     * that open a signature pad, an attachment picker, a file, or an image viewer.
     */
    fun attachmentUploadCreation(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        imgAttachedPreview: ImageView,
        rlAttachmentPick: RelativeLayout?,
        tvAttachmentName: TextView,
        attachmentType: String,
        parentLayout: RelativeLayout,
        itemValue: HashMap<String, String>,
        subGrid: MobileSubgrid
    ) {
        // The tag carries everything the pickers need later: id, subtype, video flag, format,
        // allowed file types, and length and decimal settings. The same FormTag object is shared
        // by the preview and the pick area, so a value written to mValue through either is seen by
        // both.
        val aTag = FormTag()
        aTag.fieldName = aFiledType.fieldName
        aTag.fieldID = aFiledType.fieldID
        aTag.internalName = aFiledType.internalName
        aTag.mFieldType = aFiledSubType.internalName
        aTag.includeVideos = aFiledType.isIncludeVideos
        aTag.mFieldFormat = aFiledType.fieldFormat
        aTag.mFieldAllowFileType = aFiledType.allowedFileTypes
        aTag.fieldLength = aFiledType.fieldLength
        aTag.decimalPlace = aFiledType.decimalPlace
        tvAttachmentName.text = aFiledType.fieldName

        // The required mark goes on the attachment's label, using the gray asterisk of the
        // TextView overload.
        if (aFiledType.isRequired == "1") {
            markRequiredInRed(tvAttachmentName)
        } else if (aFiledType.isRequired == "0") {
            markNotRequired(tvAttachmentName)
        }

        // Each type only sets a placeholder. An empty Uri is loaded so Glide shows the placeholder
        // drawable; a type not listed keeps the view as it was.
        when (attachmentType) {
            "Signature" -> {
                Glide.with(mContext!!).load(Uri.EMPTY).fitCenter().placeholder(R.drawable.ic_signature_placeholder)
                        .into(imgAttachedPreview)
            }
            "Image" -> {
                // Images show the same placeholder whether or not videos are included.
                if (aTag.isIncludeVideos == "1") {
                    Glide.with(mContext!!).load(Uri.EMPTY).fitCenter().placeholder(R.drawable.ic_image_placeholder).into(imgAttachedPreview)
                } else {
                    Glide.with(mContext!!).load(Uri.EMPTY).fitCenter().placeholder(R.drawable.ic_image_placeholder).into(imgAttachedPreview)
                }
            }
            "Video" -> {
                Glide.with(mContext!!).load(Uri.EMPTY).fitCenter().placeholder(R.drawable.ic_image_placeholder)
                        .into(imgAttachedPreview)
            }
            "Document" -> {
                Glide.with(mContext!!).load(Uri.EMPTY).fitCenter().placeholder(R.drawable.ic_file_placeholder).into(imgAttachedPreview)
            }
        }

        // Both views carry the tag, so setAttachmentView and the delete handlers can find the
        // field from either.
        imgAttachedPreview.tag = aTag
        rlAttachmentPick!!.tag = aTag

        // Opens a new picker when the field is empty, and the current attachment otherwise.
        rlAttachmentPick.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    // The tag is set again on each click so setAttachmentView finds it on the pick
                    // area.
                    rlAttachmentPick.tag = aTag

                    // Fields disabled in the sub grid ignore clicks
                    if (aFiledType.isFieldEnabledSubGrid != null && aFiledType.isFieldEnabledSubGrid == "0") {
                        return
                    }

                    // An empty mValue means nothing is attached yet: Signature opens the signature
                    // pad and the other types open the picker. Otherwise the existing attachment
                    // is opened.
                    if (aTag.mValue.isNullOrEmpty()) {
                        if (aTag.mFieldType == "Signature") {
                            showSignatureAlert(aFiledType, aTag, parentLayout, itemValue, subGrid)
                        } else {
                            selectAttachment(aTag, aFiledType, parentLayout, itemValue, subGrid)
                        }
                    } else {
                        if (aTag.mFieldType == "Document") {
                            // http values are mapped to a local path through getPathFromHttpUrl
                            // with the module name and the URL's last segment; for example
                            // ".../files/report.pdf" gives the file name "report.pdf".
                            val absolutePath = if (aTag.mValue!!.startsWith("http")) {
                                val fileName = aTag.mValue!!.substring(aTag.mValue!!.lastIndexOf('/') + 1)
                                val modelPath = mObjectModule?.internalName ?: ""
                                TKHelper().getPathFromHttpUrl(modelPath, fileName, mContext!!)
                            } else
                                aTag.mValue!!

                            // Documents open in an external viewer through TKHelper.openFile.
                            TKHelper().openFile(absolutePath, mContext)
                        } else {
                            // Images and videos are wrapped as a single ImagesVideos entry for the
                            // viewer.
                            val imgPaths = ArrayList<ImagesVideos>()
                            imgPaths.clear()
                            val imagesVideos = ImagesVideos()
                            imagesVideos.fileURL = aTag.mValue
                            imagesVideos.moduleName = subGrid.InternalName ?: ""
                            val fileName = File(aTag.mValue!!).name
                            imagesVideos.fileName = fileName
                            val modelPath = subGrid.InternalName ?: ""
                            TKHelper().getPathFromHttpUrl(modelPath, fileName, mContext!!)

                            imgPaths.add(imagesVideos)

                            // mp4 files open externally; other non-signature images open in
                            // SingleImageView at position 0. Signatures open nothing here.
                            if (File(aTag.mValue!!).extension.equals("mp4", true)) {
                                TKHelper().openFile(aTag.mValue!!, mContext);
                            } else if (aTag.mFieldType != "Signature") {
                                val imagePager: SingleImageView
                                val bundle = Bundle()
                                bundle.putSerializable("img_paths", imgPaths)
                                bundle.putInt("img_pos", 0)
                                bundle.putString("img_type", "img_url")
                                imagePager = SingleImageView()
                                // The viewer reads the bundle keys img_paths, img_pos and
                                // img_type.
                                mFragmentManager?.updateContent(imagePager, "TKImageViewer", bundle)
                            }
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Edit-form attachment set-up. The stored value is read from itemValue by the field's
     * internalName, file details or a placeholder are shown, delete is wired, and the pick area
     * then either opens the existing file or a new picker. Documents are handled inline; Image and
     * Signature go through setUploadingFiles.
     */
    fun attachmentUploadCreationForEdit(aFiledType: Field, aFiledSubType: FieldSubType, imgAttachedPreview: ImageView, rlAttachmentPick: RelativeLayout?, tvAttachmentName: TextView, attachmentType: String, ivFileDeletee: ImageView, linAttachmentDetails: LinearLayout, ivFileType: ImageView, tvFileName: TextView, imgPlayIcon: ImageView, parentLayout: RelativeLayout, itemValue: HashMap<String, String>, subGrid: MobileSubgrid) {
        // Unlike the add version, this tag has no field format set.
        val tag = FormTag()
        tag.fieldName = aFiledType.fieldName
        tag.fieldID = aFiledType.fieldID
        tag.internalName = aFiledType.internalName
        tag.mFieldType = aFiledSubType.internalName
        tag.includeVideos = aFiledType.isIncludeVideos
        tag.mFieldAllowFileType = aFiledType.allowedFileTypes
        tag.fieldLength = aFiledType.fieldLength
        tag.decimalPlace = aFiledType.decimalPlace

        tvAttachmentName.text = aFiledType.fieldName
        if (aFiledType.isRequired.equals("1", ignoreCase = false)) {
            markRequiredInRed(tvAttachmentName)
        } else if (aFiledType.isRequired.equals("0", ignoreCase = false)) {
            markNotRequired(tvAttachmentName)
        }

        // Attachment types other than Document, Image and Signature get no preview set-up here.
        when (attachmentType) {
            "Document" -> {
                // Searches the whole map for the key equal to the field's internalName; when none
                // matches, mValue stays unset.
                for ((key, value) in itemValue) {
                    if (key == tag.internalName) {
                        // A remote document is shown by its local cache path when one exists.
                        if (value.isNotEmpty() && value.startsWith("http", ignoreCase = true)) {
                            tag.mValue = value
                            val mFileName = value.substring(value.lastIndexOf('/') + 1)
                            val oPath1 = TKHelper()
                                    .getPathFromHttpUrl(mObjectModule?.internalName ?: "", mFileName, mContext!!)
                            // The details row shows when the remote file has a local path;
                            // otherwise the placeholder preview shows.
                            if (oPath1 != null && oPath1.isNotEmpty()) {
                                imgAttachedPreview.visibility = View.GONE
                                linAttachmentDetails.visibility = View.VISIBLE
                            } else {
                                imgAttachedPreview.visibility = View.VISIBLE
                                linAttachmentDetails.visibility = View.GONE
                            }
                            linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.border_line)
                            tvFileName.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
                            tvFileName.text = mFileName
                            // The document icon is chosen from the file extension.
                            TKHelper().setDocumentIcon(imgAttachedPreview, ivFileType, File(oPath1).extension)
                            imgAttachedPreview.tag = tag
                        } else {
                            // Local or empty values are taken as they are; an empty value shows
                            // the placeholder.
                            tag.mValue = value
                            if (value.isNotEmpty()) {
                                imgAttachedPreview.visibility = View.GONE
                                linAttachmentDetails.visibility = View.VISIBLE
                            } else {
                                imgAttachedPreview.visibility = View.VISIBLE
                                linAttachmentDetails.visibility = View.GONE
                                Glide.with(mContext!!).load(R.drawable.ic_file_placeholder).fitCenter().into(imgAttachedPreview)
                            }
                            linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.border_line)
                            tvFileName.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
                            tvFileName.text = File(value).name
                            TKHelper().setDocumentIcon(imgAttachedPreview, ivFileType, File(value).extension)
                            imgAttachedPreview.tag = tag
                        }
                        // Delete blanks the value in both itemValue and the tag, hides the details
                        // and restores the placeholder.
                        ivFileDeletee.setOnClickListener {
                            itemValue[tag.internalName ?: ""] = ""
                            tag.mValue = ""
                            linAttachmentDetails.visibility = View.GONE
                            imgAttachedPreview.visibility = View.VISIBLE
                            Glide.with(mContext!!).load(R.drawable.ic_file_placeholder).fitCenter().into(imgAttachedPreview)
                        }
                    }
                }
            }
            "Image" -> setUploadingFiles(R.drawable.ic_image_placeholder, tag, itemValue, imgAttachedPreview, ivFileDeletee, linAttachmentDetails, R.drawable.ic_images_not_found, imgPlayIcon, ivFileType, tvFileName, subGrid)
            "Signature" -> setUploadingFiles(R.drawable.ic_signature_placeholder, tag, itemValue, imgAttachedPreview, ivFileDeletee, linAttachmentDetails, R.drawable.ic_signature_not_found, imgPlayIcon, ivFileType, tvFileName, subGrid)
        }

        // Read-only fields hide the delete icon; IsFieldEnabledSubGrid then only sets whether the
        // icon responds.
        if (aFiledType.isReadOnly == "1") {
            ivFileDeletee.visibility = View.GONE
        }
        if (aFiledType.isFieldEnabledSubGrid.equals("1", ignoreCase = false)) {
            ivFileDeletee.isEnabled = true
        } else if (aFiledType.isFieldEnabledSubGrid.equals("0", ignoreCase = false)) {
            ivFileDeletee.isEnabled = false
        }
        val aTag = tag
        // The pick area shares the tag with the preview, so a later pick updates the same FormTag.
        rlAttachmentPick!!.tag = aTag
        // Opens an existing attachment, or lets the user sign or pick a new one
        rlAttachmentPick.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    rlAttachmentPick.setTag(aTag)
                    // Clicks on fields disabled in the sub grid are ignored.
                    if (aFiledType.isFieldEnabledSubGrid != null) {
                        if (aFiledType.isFieldEnabledSubGrid.equals("0", ignoreCase = false)) return
                    }
                    // Signatures always reopen the pad, even when one exists, unless the field is
                    // read-only. Other types open a picker only while empty.
                    if (aTag.mValue == null || aTag.mValue!!.isEmpty() || aTag.mFieldType == "Signature") {
                        if (aFiledType.isReadOnly != "1") {
                            if (aTag.mFieldType == "Signature") {
                                showSignatureAlert(aFiledType, aTag, parentLayout, itemValue, subGrid)
                            } else {
                                selectAttachment(aTag, aFiledType, parentLayout, itemValue, subGrid)
                            }
                        }
                    } else {
                        // Documents open through their local cache path when the value is a URL.
                        if (aTag.mFieldType == "Document") {
                            val mPathURL = if (aTag.mValue!!.startsWith("http")) {
                                val mFileName = aTag.mValue!!.substring(aTag.mValue!!.lastIndexOf('/') + 1)
                                TKHelper().getPathFromHttpUrl(subGrid.InternalName ?: "", mFileName, mContext!!)
                            } else {
                                aTag.mValue!!
                            }
                            TKHelper().openFile(mPathURL, mContext)
                        } else {
                            // The viewer list holds just the current value.
                            val mplayWrapperList = mutableListOf<ImagesVideos>()
                            mplayWrapperList.clear()

                            var aImageVideo = ImagesVideos()
                            aImageVideo.fileURL = aTag.mValue
                            aImageVideo.moduleName = subGrid.InternalName ?: ""
                            aImageVideo.fileName = File(aTag.mValue!!).name
                            mplayWrapperList.add(aImageVideo)

                            // Only Image values open a viewer here; other types do nothing on
                            // click once set.
                            if (aTag.mFieldType == "Image") {
                                val mPathURL = if (aTag.mValue!!.startsWith("http")) {
                                    val mFileName = aTag.mValue!!.substring(aTag.mValue!!.lastIndexOf('/') + 1)
                                    TKHelper().getPathFromHttpUrl(subGrid.InternalName ?: "", mFileName, mContext!!)
                                } else {
                                    aTag.mValue!!
                                }

                                // mp4 files open externally; everything else opens in
                                // SingleImageView.
                                val fileExtn = File(mPathURL).extension
                                if (fileExtn.equals("mp4", ignoreCase = true)) {
                                    TKHelper().openFile(mPathURL, mContext)
                                } else if (aTag.mFieldType != "Signature") {
                                    val mBundle = Bundle()
                                    mBundle.putSerializable("img_paths", mplayWrapperList as ArrayList<ImagesVideos>)
                                    mBundle.putString("img_type", "img_url")
                                    mBundle.putInt("img_pos", 0)
                                    mFragmentManager?.updateContent(SingleImageView(), "TKImageViewer", mBundle)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }




    /**
     * Shows an existing Image or Signature value. http values are mapped to a local cache path and
     * loaded from there; other values are local paths or encoded bitmaps. Delete clears the value,
     * flags locally stored rows as changed, and restores the placeholder.
     */
    private fun setUploadingFiles(icImageUpload: Int, aTag: FormTag, aBusinessValues: HashMap<String, String>, imgAttachedPreview: ImageView, ivFileDeletee: ImageView, linAttachmentDetails: LinearLayout, ivFileNotFound: Int, imgPlayIcon: ImageView, ivFileType: ImageView, tvFileName: TextView, subGrid: MobileSubgrid) {
        try {
            // Only the entry whose key equals the field's internalName is used.
            for ((key, value) in aBusinessValues) {
                if (key == aTag.internalName) {
                    // A remote value's file name is its last path segment.
                    if (value.isNotEmpty() && value.startsWith("http", true)) {
                        val filename = value.substring(value.lastIndexOf('/') + 1)
                        aTag.mValue = value
                        val pathHttpPath:String
                         // A URL that contains the sub grid name and a slash is looked up in the
                         // sub grid's folder.
                         if (aTag.mValue!!.contains(subGrid.InternalName +"/")) {
                            pathHttpPath = TKHelper().getPathFromHttpUrl(subGrid.InternalName ?: "", filename, mContext!!)
                        } else {
                            // Otherwise a row with a User key, or a URL containing the User folder
                            // path, is looked up in the User folder; anything else falls back to
                            // the sub grid folder.
                            if (aBusinessValues.containsKey("User")) {
                                pathHttpPath = TKHelper().getPathFromHttpUrl("User", filename, mContext!!)
                            } else {
                                if (value.contains("/tkcontainer/User/")) {
                                    pathHttpPath = TKHelper().getPathFromHttpUrl("User", filename, mContext!!)
                                } else {
                                    pathHttpPath = TKHelper().getPathFromHttpUrl(subGrid.InternalName ?: "", filename, mContext!!)
                                }
                            }
                        }

                        Log.e("SubgridImagePath",pathHttpPath)
                        // An empty local path means the file is not cached locally: details and
                        // delete are hidden and a placeholder is shown.
                        if (pathHttpPath != null && pathHttpPath != "") {
                            // Signatures show no file name or type icon, only the padded preview
                            // on a transparent background.
                            if (aTag.mFieldType == "Signature") {
                                ivFileDeletee.visibility = View.VISIBLE
                                linAttachmentDetails.visibility = View.VISIBLE
                                imgAttachedPreview.setPadding(10, 5, 10, 5)
                                linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.md_transparent)
                                ivFileType.visibility = View.GONE
                            } else {
                                linAttachmentDetails.visibility = View.VISIBLE
                                ivFileDeletee.visibility = View.VISIBLE
                                tvFileName.text = filename
                                ivFileType.setImageResource(R.drawable.image_placeholder)
                            }

                            // mp4 previews load from a file Uri with the play icon shown.
                            // Everything else loads as an image, with ic_images_not_found on
                            // error.
                            val file = File(pathHttpPath)
                            if (file.extension.equals("mp4", true)) {
                                imgPlayIcon.visibility = View.VISIBLE
                                ivFileType.setImageResource(R.drawable.ic_doc_vid)
                                Glide.with(mContext!!)
                                        .load(Uri.fromFile(file))
                                        .fitCenter()
                                        .placeholder(icImageUpload)
                                        .error(R.drawable.ic_video_not_found)
                                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                                        .into(imgAttachedPreview)
                            } else {
                                Log.e("SubgridImagePaths", "EMPTY::::::" + pathHttpPath)
                                imgPlayIcon.visibility = View.GONE
                                ivFileType.setImageResource(R.drawable.ic_doc_img)
                                Glide.with(mContext!!)
                                        .load(file)
                                        .fitCenter()
                                        .placeholder(icImageUpload)
                                        .error(R.drawable.ic_images_not_found)
                                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                                        .into(imgAttachedPreview)
                            }
                            // The tag is set again so later reads see the mValue set above.
                            imgAttachedPreview.tag = aTag
                        } else {
                            // The field remains pickable; only the placeholder for its type is
                            // shown.
                            linAttachmentDetails.visibility = View.GONE
                            ivFileDeletee.visibility = View.GONE
                            imgAttachedPreview.tag = aTag
                            if (aTag.mFieldType == "Image") {
                                if (aTag.isIncludeVideos == "1") {
                                    Glide.with(mContext!!).load(R.drawable.ic_image_placeholder).fitCenter().into(imgAttachedPreview)
                                } else {
                                    Glide.with(mContext!!).load(R.drawable.ic_image_placeholder).fitCenter().into(imgAttachedPreview)
                                }
                            } else if (aTag.mFieldType == "Signature") {
                                Glide.with(mContext!!).load(R.drawable.ic_signature_placeholder).fitCenter().into(imgAttachedPreview)
                                ivFileType.setImageResource(R.drawable.ic_doc_img)
                                ivFileType.visibility = View.GONE
                            }
                        }
                    } else {
                        // A non-empty local value is shown; an empty one shows the placeholder.
                        if (value != null && value != "") {
                            // Signatures show the delete icon and hide the file type icon.
                            if (aTag.mFieldType == "Signature") {
                                linAttachmentDetails.visibility = View.VISIBLE
                                imgAttachedPreview.setPadding(10, 5, 10, 5)
                                linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.md_transparent)
                                ivFileDeletee.visibility = View.VISIBLE
                                ivFileType.visibility = View.GONE
                            }else{
                                // Local mp4 files show the play icon.
                                val file = File(value)
                                if (file.extension.equals("mp4", true)) {
                                    imgPlayIcon.visibility = View.VISIBLE
                                } else {
                                    imgPlayIcon.visibility = View.GONE
                                }
                                    linAttachmentDetails.visibility = View.VISIBLE
                                    ivFileDeletee.visibility = View.VISIBLE
                            }
                            // Local file paths load directly; anything else is an encoded bitmap string
                            if (value.isBlank() || value.contains("storage")) {
                                    val file = File(value)
                                    Glide.with(mContext!!)
                                            .load(file)
                                            .fitCenter()
                                            .placeholder(icImageUpload)
                                            .error(ivFileNotFound)
                                            .into(imgAttachedPreview)
                            } else {
                                // The decoded bitmap is encoded again as PNG at quality 100 and
                                // the bytes go to Glide; a SimpleTarget then sets the resulting
                                // bitmap on the preview.
                                val stream = ByteArrayOutputStream()

                                val local_bitmap = TKHelper().StringToBitMap(value)
                                local_bitmap?.compress(Bitmap.CompressFormat.PNG, 100, stream as OutputStream)
                                Glide.with(mContext!!)
                                        .asBitmap()
                                        .load(stream.toByteArray())
                                        .fitCenter()
                                        .placeholder(icImageUpload)
                                        .error(ivFileNotFound)
                                        .into(object : SimpleTarget<Bitmap>() {
                                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                                imgAttachedPreview.setImageBitmap(resource)
                                            }
                                        })
                            }
                            // mValue takes the local value so a later click opens it.
                            aTag.mValue = value
                            tvFileName.text = File(value).name
                            ivFileType.setImageResource(R.drawable.ic_doc_img)
                            imgAttachedPreview.tag = aTag
                        } else {
                            // Without a value, images show the image placeholder and signatures
                            // the signature placeholder.
                            linAttachmentDetails.visibility = View.GONE
                            if (aTag.mFieldType == "Image") {
                                val file = File(value)
                                if (file.extension.equals("mp4", true)) {
                                    imgPlayIcon.visibility = View.VISIBLE
                                    Glide.with(mContext!!).load(R.drawable.ic_image_placeholder).fitCenter().into(imgAttachedPreview)
                                    imgAttachedPreview.tag = aTag
                                } else {
                                    imgPlayIcon.visibility = View.GONE
                                    Glide.with(mContext!!).load(R.drawable.ic_image_placeholder).fitCenter().into(imgAttachedPreview)
                                    imgAttachedPreview.tag = aTag
                                }
                            } else {
                                Glide.with(mContext!!).load(R.drawable.ic_signature_placeholder).fitCenter().into(imgAttachedPreview)
                                imgAttachedPreview.tag = aTag
                            }
                        }
                        Log.e("SubgridImagePath",value)
                    }

                    // The delete icon clears this field on the row.
                    ivFileDeletee.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // tag and aTag are normally the same FormTag, since the preview's tag
                            // was set to aTag above.
                            val tag: FormTag = imgAttachedPreview.tag as FormTag

                            Log.e("DeletedFilePosition", aTag.internalName.toString())

                            linAttachmentDetails.visibility = View.GONE
                            imgAttachedPreview.visibility = View.VISIBLE
                            imgPlayIcon.visibility = View.GONE

                            // When the row carries the isLocal key, it is flagged "1" and the
                            // field's value is blanked in the row map.
                            if (aBusinessValues.containsKey(Utility.isLocal)) {
                                aBusinessValues[Utility.isLocal] = "1"
                                aBusinessValues[aTag.internalName ?: ""] = ""
                            }
                            // Each type gets its own placeholder; any other type only hides the
                            // details.
                            if (aTag.mFieldType == "Image") {
                                tag.mValue = ""
                                aTag.mValue = ""
                                if (aTag.isIncludeVideos == "1") {
                                    Glide.with(mContext!!).load(Uri.EMPTY).centerCrop().placeholder(R.drawable.ic_image_placeholder).into(imgAttachedPreview)
                                } else {
                                    Glide.with(mContext!!).load(Uri.EMPTY).centerCrop().placeholder(R.drawable.ic_image_placeholder).into(imgAttachedPreview)
                                }
                                imgAttachedPreview.tag = aTag
                            } else if (aTag.mFieldType == "Document") {
                                tag.mValue = ""
                                aTag.mValue = ""
                                Glide.with(mContext!!).load(Uri.EMPTY).centerCrop().placeholder(R.drawable.ic_file_placeholder).into(imgAttachedPreview)
                                imgAttachedPreview.tag = aTag
                            } else if (aTag.mFieldType == "Signature") {
                                tag.mValue = ""
                                aTag.mValue = ""

                                Glide.with(mContext!!).load(Uri.EMPTY).centerCrop().placeholder(R.drawable.ic_signature_placeholder).into(imgAttachedPreview)
                                imgAttachedPreview.tag = aTag
                            }
                        }
                    })
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }


    /**
     * Signature pad dialog. Save is enabled on each stroke and disabled when the pad is cleared.
     * On save, the pad's bitmap on a white background goes to setAttachmentView and the dialog
     * closes; the close icon dismisses without saving.
     */
    fun showSignatureAlert(aFiledType: Field, aTag: FormTag, parentLayout: RelativeLayout, itemValue: HashMap<String, String>, subGrid: MobileSubgrid) {

        val aDialog: Dialog = Dialog(mContext!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog.setContentView(R.layout.layout_inflate_signature)
        // The dialog spans the screen width and wraps its content height.
        aDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val btnSave = aDialog.findViewById<View>(R.id.layout_inflate_signature_BTN_save) as Button
        val btnClear = aDialog.findViewById<View>(R.id.layout_inflate_signature_BTN_clear) as Button
        val aInk = aDialog.findViewById<View>(R.id.layout_inflate_signature_ink) as InkView
        val layClose = aDialog.findViewById<ImageView>(R.id.signature_lay_close)

        // Save follows the pad state, so nothing is saved from an empty pad once it has been
        // cleared.
        aInk.addListener(object : InkView.InkListener {
            override fun onInkClear() {
                btnSave.isEnabled = false
            }

            override fun onInkDraw() {
                btnSave.isEnabled = true
            }
        })

        btnClear.visibility = View.VISIBLE

        btnSave.setOnClickListener {

            // The bitmap is drawn on white, so the saved signature has no transparent background.
            val signatureBitmap = aInk.getBitmap(ContextCompat.getColor(mContext!!, R.color.white))

            val aTakenImages = ArrayList<String>()
            val aTakenThumbImages = ArrayList<Bitmap>()
            val aTakenVideos = ArrayList<String>()

            // The list passed on holds signatureBitmap.toString(). The Signature branch of
            // allowFileAttach reads aBitmap, not this path.
            aTakenVideos.add(signatureBitmap.toString())


            aTakenImages.addAll(aTakenVideos)

            // aTag identifies the field, and parentLayout provides the views to update.
            setAttachmentView(ArrayList<String>(), aTag, aTakenImages, ArrayList<String>(),signatureBitmap,parentLayout,aFiledType,itemValue,subGrid)

            aDialog.dismiss()
        }

        // Clear empties the pad, which disables Save through onInkClear.
        btnClear.setOnClickListener { aInk.clear() }

        layClose.setOnClickListener { aDialog.dismiss() }

        aDialog.show()
    }

    /**
     * Checks one chosen attachment and applies it to the field's views found in aChildLayout. It
     * runs only when the pick area already has a tag, as set by the creation methods. Image and
     * Signature are applied when the clicked field name matches the preview's tag. Documents are
     * checked for a non-zero size, an allowed extension and the size limit in the unit named by
     * FileSizeType.
     */
    private fun setAttachmentView(
        aImagePaths: ArrayList<String>, currentFieldTagDetails: FormTag,
        photoPaths: ArrayList<String>?, docPaths: ArrayList<String>?, bitmap: Bitmap?,
        aChildLayout: RelativeLayout, aField: Field, itemValue: java.util.HashMap<String, String>,
        aSubGrid: MobileSubgrid
    ) {
        // File size rules of the field, read once per call.
        val fileSizeDetails: FileSizeType = mDBHelper.getFileSizeDetails(
            "FileSizeType", aField.fileSizeTypeID
        )
        val currentTag: FormTag
        val imgAttachedPreview = aChildLayout.findViewById<ImageView>(R.id.img_attached_preview)
        val rlAttachmentPick = aChildLayout.findViewById<RelativeLayout>(R.id.rl_attachment_pick)
        val linAttachmentDetails =
            aChildLayout.findViewById<LinearLayout>(R.id.lin_attachment_details)
        val ivFileType = aChildLayout.findViewById<ImageView>(R.id.iv_file_type)
        val ivFileDelete = aChildLayout.findViewById<ImageView>(R.id.iv_file_delete)
        val tvFileName = aChildLayout.findViewById<TextView>(R.id.tv_file_name)
        val imgPlayIcon = aChildLayout.findViewById<ImageView>(R.id.img_play_icon)
        // A pick area without a tag means the field was never built by this class, and nothing is
        // done.
        if (rlAttachmentPick!!.tag != null) {
            if (photoPaths != null) {
                aImagePaths.addAll(photoPaths)
            }
            if (docPaths != null) {
                aImagePaths.addAll(docPaths)
            }
            // currentTag is the preview's FormTag; the delete icon takes the same tag, so its
            // click clears this field.
            currentTag = imgAttachedPreview!!.tag as FormTag
            ivFileDelete!!.tag = currentTag
            // An empty path list only wires the delete icon.
            if (aImagePaths.isNotEmpty()) {
                // uniqueId is uppercased and passed on to allowFileAttach.
                val uniqueId = TKHelper().createUniqueId()!!
                    .uppercase()
                // Only the first path is used, even when several were collected.
                if (currentFieldTagDetails.mFieldType == "Image") {
                    if (currentFieldTagDetails.fieldName == (imgAttachedPreview.tag as FormTag).fieldName
                    ) {
                        allowFileAttach(
                            currentFieldTagDetails.fieldID,
                            aImagePaths[0],
                            uniqueId,
                            (imgAttachedPreview.tag as FormTag),
                            bitmap,
                            currentFieldTagDetails.mFieldType!!,
                            imgAttachedPreview,
                            tvFileName,
                            ivFileType,
                            linAttachmentDetails,
                            imgPlayIcon,
                            itemValue
                        )
                    }
                } else if (currentFieldTagDetails.mFieldType == "Signature") {
                    if (currentFieldTagDetails.fieldName == (imgAttachedPreview.tag as FormTag).fieldName
                    ) {
                        allowFileAttach(
                            currentFieldTagDetails.fieldID, aImagePaths[0],
                            uniqueId,
                            (imgAttachedPreview.tag as FormTag),
                            bitmap,
                            currentFieldTagDetails.mFieldType!!,
                            imgAttachedPreview,
                            tvFileName,
                            ivFileType,
                            linAttachmentDetails,
                            imgPlayIcon,
                            itemValue
                        )
                    }
                } else if (currentFieldTagDetails.mFieldType == "Document") {
                    // A size of 0 also covers a file that does not exist.
                    val fileSize = File(aImagePaths[0]).length()
                    if (currentFieldTagDetails.fieldName == (imgAttachedPreview.tag as FormTag).fieldName
                    ) {
                        if (fileSize <= 0) {
                            TKHelper().showAlert(mContext!!, "Please select valid file")
                        } else if (fileSizeDetails.byteValue != null && fileSizeDetails.byteValue != "") {
                            // Document limits apply only when FileSizeType has a byteValue.
                            val currentTag = imgAttachedPreview.tag as FormTag
                            if (currentFieldTagDetails.fieldName == currentTag.fieldName
                            ) {
                                val bytes = File(aImagePaths[0]).length()
                                // Limits compare whole units after integer division. For example,
                                // 1,600,000 bytes is 1,562 KB and 1 MB, so a 1 MB limit accepts
                                // it.
                                val allowFileSize =
                                    java.lang.Long.parseLong(aField.allowedFileSize!!)
                                // kiloBytes, megaBytes and gigaBytes are each rounded down from
                                // the unit before.
                                val kiloBytes = bytes / 1024
                                var megaBytes = kiloBytes / 1024
                                var gigaBytes = megaBytes / 1024
                                val extension = File(aImagePaths[0]).extension

                                // The extension must appear within mFieldAllowFileType.
                                if (currentFieldTagDetails.mFieldAllowFileType!!.contains(extension)) {

                                    // The unit name is compared ignoring case; a unit other than
                                    // KB, MB or GB attaches nothing and shows no message.
                                    if (fileSizeDetails.internalName
                                            .equals(
                                                "KB",
                                                ignoreCase = true
                                            )
                                    ) {
                                        if (kiloBytes > allowFileSize) {
                                            TKHelper().showAlert(
                                                mContext!!,
                                                "Document size exceeds the allowed size limit " + Integer.parseInt(
                                                    aField.allowedFileSize!!
                                                ) + " " + "KB"
                                            )
                                        } else {
                                            allowFileAttach(
                                                currentFieldTagDetails.fieldID,
                                                aImagePaths[0],
                                                uniqueId,
                                                currentTag,
                                                bitmap,
                                                currentFieldTagDetails.mFieldType!!,
                                                imgAttachedPreview,
                                                tvFileName,
                                                ivFileType,
                                                linAttachmentDetails,
                                                imgPlayIcon,
                                                itemValue
                                            )
                                        }
                                    } else if (fileSizeDetails.internalName
                                            .equals(
                                                "MB",
                                                ignoreCase = true
                                            )
                                    ) {
                                        if (megaBytes > allowFileSize) {
                                            TKHelper().showAlert(
                                                mContext!!,
                                                "Document size exceeds the allowed size limit " + Integer.parseInt(
                                                    aField.allowedFileSize!!
                                                ) + " " + "MB"
                                            )
                                        } else {
                                            // In the MB case the pick area is also made visible
                                            // before attaching.
                                            rlAttachmentPick.visibility = View.VISIBLE
                                            allowFileAttach(
                                                currentFieldTagDetails.fieldID,
                                                aImagePaths[0],
                                                uniqueId,
                                                currentTag,
                                                bitmap,
                                                currentFieldTagDetails.mFieldType!!,
                                                imgAttachedPreview,
                                                tvFileName,
                                                ivFileType,
                                                linAttachmentDetails,
                                                imgPlayIcon,
                                                itemValue
                                            )
                                        }
                                    } else if (fileSizeDetails.internalName
                                            .equals(
                                                "GB",
                                                ignoreCase = true
                                            )
                                    ) {
                                        if (gigaBytes > allowFileSize) {
                                            TKHelper().showAlert(
                                                mContext!!,
                                                "Document size exceeds the allowed size limit " + Integer.parseInt(
                                                    aField.allowedFileSize!!
                                                ) + " " + "GB"
                                            )
                                        } else {
                                            allowFileAttach(
                                                currentFieldTagDetails.fieldID, aImagePaths[0],
                                                uniqueId, currentTag, bitmap,
                                                currentFieldTagDetails.mFieldType!!,
                                                imgAttachedPreview, tvFileName,
                                                ivFileType, linAttachmentDetails,
                                                imgPlayIcon, itemValue
                                            )
                                        }
                                    }
                                } else {
                                    // A wrong extension lists the allowed types in the alert.
                                    TKHelper().showAlert(
                                        mContext!!,
                                        "Required file format is ${currentTag.mFieldAllowFileType}"
                                    )
                                }
                            }
                        } else {
                            // Without a byteValue on the size rules, the document is refused with
                            // an alert.
                            TKHelper().showAlert(mContext!!, "No file size exceeds the limit allowed")
                        }
                    }
                }
            }
            // Delete hides the details, clears the tag's value and hands off to clearImage.
            ivFileDelete.setOnClickListener {
                val tag = ivFileDelete.tag as FormTag
                Log.e("DeletedFilePosition", tag.internalName.toString())
                imgPlayIcon.visibility = View.GONE
                linAttachmentDetails.visibility = View.GONE
                imgAttachedPreview.visibility = View.VISIBLE
                tag.mValue = ""
                clearImage(tag, imgAttachedPreview, itemValue, aSubGrid)
            }
        }
    }

    /**
     * Blanks the field in itemValue only for locally stored rows (isLocal key present). It deletes
     * the row's MobileLibraries entry keyed by the sub grid name plus "ID" and restores the
     * placeholder for the field type.
     */
    private fun clearImage(
        aTag: FormTag, imgAttachedPreview: ImageView,
        itemValue: java.util.HashMap<String, String>,
        aSubGrid: MobileSubgrid
    ) {
        val lInternalName = aTag.internalName
        // Nothing in the map changes unless the row already has a key for this field.
        if (itemValue.containsKey(lInternalName)) {
            if (itemValue.containsKey(Utility.isLocal)) {
                itemValue[Utility.isLocal] = "1"
                itemValue[aTag.internalName ?: ""] = ""
            }
            // The row id is read from the key built from the sub grid's InternalName plus "ID".
            if (itemValue.containsKey(aSubGrid.InternalName + "ID")) {
                val lImageId = itemValue[aSubGrid.InternalName + "ID"]
                mDBHelper.deleteFileInMobileLibraries(lImageId ?: "", true)
            }
        }
        // Each type has its own placeholder; other types keep the current image.
        if (aTag.mFieldType == "Image") {
            if (aTag.isIncludeVideos == "1") {
                Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                    .placeholder(R.drawable.ic_image_placeholder)
                    .into(imgAttachedPreview)
            } else {
                Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                    .placeholder(R.drawable.ic_image_placeholder)
                    .into(imgAttachedPreview)
            }
        } else if (aTag.mFieldType == "Document") {
            Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                .placeholder(R.drawable.ic_file_placeholder).into(imgAttachedPreview)
        } else if (aTag.mFieldType == "Signature") {
            Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                .placeholder(R.drawable.ic_signature_placeholder).into(imgAttachedPreview)
        } else if (aTag.mFieldType == "Video") {
            Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                .placeholder(R.drawable.ic_file_placeholder).into(imgAttachedPreview)
        }
    }

    /**
     * Applies an accepted attachment to the preview and marks the row as changed. Image shows the
     * preview, file name and mp4 play icon, writes the path into itemValue only when the field key
     * already exists, and sets Edited, ModifiedOn (UTC) and ModifiedBy. Document does the same
     * without ModifiedOn and ModifiedBy. Signature stores the bitmap encoded as a string. When
     * isLocal is present it is set to "1".
     */
    fun allowFileAttach(fieldID: String?,
                        filePaths: String,
                        aUniqueID: String,
                        aTag: FormTag,
                        aBitmap: Bitmap?,
                        mFieldType: String,
                        imgAttachedPreview1: ImageView,
                        tvFileName: TextView,
                        ivFileType: ImageView,
                        linAttachmentDetails: LinearLayout,
                        imgPlayIcon : ImageView,
                        itemValue: HashMap<String, String>) {
        // Image fields accept videos too; an mp4 extension switches on the play icon and video
        // type icon.
        if (mFieldType == "Image") {
            val type = File(filePaths).extension
            // The comparison is case-sensitive, so "MP4" is treated as an image.
            if (type == "mp4") {
                imgPlayIcon.visibility = View.VISIBLE
                ivFileType.setImageResource(R.drawable.ic_doc_vid)
            } else {
                TKHelper().setImageDisplayType(imgAttachedPreview1, aTag.mDisplaySizeType)
                imgPlayIcon.visibility = View.GONE
                ivFileType.setImageResource(R.drawable.ic_doc_img)
            }
            linAttachmentDetails.visibility = View.VISIBLE
            tvFileName.text = File(filePaths).name
            // The preview is loaded through Utility with mFragment, or with a new Fragment when
            // none has been set.
            Utility.setImageUpload(File(filePaths), mFragment ?: Fragment(), imgAttachedPreview1)
            aTag.mValue = filePaths
            var fName = aTag.internalName

            // The path is written only under an existing key, so a row without this field stays
            // unchanged.
            if(itemValue.containsKey(fName)){
                itemValue.put(fName ?: "",aTag.mValue!!)
            }
            // ModifiedBy comes from the Login_object preference and requires a stored login with a
            // userID.
            val strsavedDate: String = TKHelper().getUTCTime()
            val aLocal = TKPrefs.getObject<LoginResponse.Logins>("Login_object", LoginResponse.Logins::class.java)
            var userID = aLocal?.userID!!
            itemValue.put(Utility.isEdited,"1")
            itemValue.put("ModifiedOn",strsavedDate)
            itemValue.put("ModifiedBy",userID)
        } else if (mFieldType == "Document") {
            // The document preview is loaded first, then replaced by the type icon from
            // setDocumentIcon.
            Utility.setImageUpload(File(filePaths), mFragment ?: Fragment(), imgAttachedPreview1)
            linAttachmentDetails.visibility = View.VISIBLE
            linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.border_line)
            tvFileName.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
            TKHelper().setDocumentIcon(imgAttachedPreview1, ivFileType, File(filePaths).extension)
            aTag.mValue = filePaths
            // As with images, only an existing key is updated.
            if(itemValue.containsKey(aTag.internalName)){
                itemValue.put(aTag.internalName ?: "",filePaths)
            }
            tvFileName.text = File(filePaths).name
            itemValue.put(Utility.isEdited,"1")
        } else if (mFieldType == "Signature") {
            // A signature without a bitmap only shows the details row.
            if (aBitmap != null) {
                ivFileType.visibility = View.GONE
                Utility.setImageUploadSignature(aBitmap, null, null, imgAttachedPreview1, mFragment ?: Fragment())
                imgAttachedPreview1.setPadding(10, 5, 10, 5)
                // mValue holds the bitmap's toString(), and the bitmap itself is kept on the tag.
                aTag.mValue = aBitmap.toString()
                aTag.setBitmap(aBitmap)
                var fName = aTag.internalName
                // The row map receives the bitmap encoded by BitMapToString.
                if(itemValue.containsKey(fName)){
                    itemValue.put(fName ?: "",TKHelper().BitMapToString(aBitmap))
                }
                val strsavedDate: String = TKHelper().getUTCTime()
                val aLocal = TKPrefs.getObject<LoginResponse.Logins>("Login_object", LoginResponse.Logins::class.java)
                var userID = aLocal?.userID!!
                itemValue.put(Utility.isEdited,"1")
                itemValue.put("ModifiedOn",strsavedDate)
                itemValue.put("ModifiedBy",userID)
            }

            // The details row is transparent for signatures, unlike the bordered document row.
            linAttachmentDetails.visibility = View.VISIBLE
            linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.md_transparent)
        }
        // Locally stored rows are flagged as changed for every type.
        if(itemValue.containsKey(Utility.isLocal)){
            itemValue.put(Utility.isLocal,"1")
        }
        // The tag is set on the preview again so later clicks and deletes read the new mValue.
        imgAttachedPreview1.tag = aTag
    }

    /**
     * Replaces the whole map used by the LookupFull openers.
     */
    fun setSubgridFieldsList(subGridFieldsList: MutableMap<String, java.util.ArrayList<MobileSubgridField>>) {
        this.subGridFieldsList = subGridFieldsList
    }


    /**
     * Packs the row's views, adapter position, item map and multi-select flag into
     * SubGridLookUpLocal, so a returned lookup can be applied to that row.
     */
    fun setLookUpLocalData(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        tkSubGridFields: TKSubGridFields,
        mobileSubgrid: MobileSubgrid?,
        uniQueID: String?,
        tkSubGridAdapter: TKSubGridAdapter,
        adapterPosition: Int,
        subGridFields: ArrayList<MobileSubgridField>,
        subGridType: String?,
        isMultiselect: String?,
        itemValue: java.util.HashMap<String, String>,
    ): SubGridLookUpLocal {
       // A constructor call that passes every argument in order.
       return SubGridLookUpLocal(aSpinnerLAY,
           aSpinnerEDT,
           tkSubGridFields,
           mobileSubgrid,
           uniQueID,
           tkSubGridAdapter,
           adapterPosition,
           subGridFields,
           subGridType, isMultiselect, itemValue)
    }

    /**
     * Colour for highlighted rows; it is read when the radio buttons are built, so set it before
     * building.
     */
    fun setActionColorCode(aActionColorCode: String) {
        this.mActionColorCode = aActionColorCode
    }

    /**
     * Listener for values copied out of lookup results in onLookDateUpdateReceived.
     */
    fun setFieldLookupListener(aFieldLookupListener: FieldLookupListener) {
        this.mFieldLookupListener = aFieldLookupListener
    }

    /**
     * A null argument is ignored, so the previously set fragment stays.
     */
    fun setTkAddFormFragmentInstant(tkAddFormFragment: TKAddFormFragment?) {
        if (tkAddFormFragment != null) {
            this.mFragment = tkAddFormFragment
        }
    }

    /**
     * Same rule as the add form: null leaves mFragment unchanged.
     */
    fun setTkEditFormFragmentInstant(tkEditFormFragment: TKEditFormFragment?) {
        if (tkEditFormFragment != null) {
            this.mFragment = tkEditFormFragment
        }
    }

    // Appends " (symbol)" to the hint, drawn in the gray font colour.
    private fun addSymbolHint(textInputLayout: TextInputLayout, aSymbolText: String) {
        var stringBuilder: SpannableStringBuilder = SpannableStringBuilder()
        stringBuilder.append(textInputLayout.hint)
        // Arguments are evaluated left to right, so the span starts at the length before appending
        // and ends at the length after. For example, hint "Rate" (length 4) gives a span from 4 to
        // 8 over " (%)".
        stringBuilder.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(textInputLayout.context, R.color.gray_font)), stringBuilder.length,
            stringBuilder.append(" (").append(aSymbolText).append(")")
                .length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        textInputLayout.hint = SpannedString(stringBuilder)
    }

    /**
     * Shows a label image named by htmlTextDescription. A blank value shows ic_no_image. An http
     * URL whose file type is "image" loads its local copy from the sub grid folder, or shows
     * ic_no_image when there is none. Non-http values and non-image files leave the view as it is.
     */
    fun imageLabelCreation(aFiledType: Field,
                           aImageLabelText: AppCompatTextView,
                           aImageLabelImage: AppCompatImageView,
                           aSubGrid: MobileSubgrid) {
        try {
            aImageLabelText.text = aFiledType.fieldName ?: ""
            // A null description is treated as "".
            var filePath = aFiledType.htmlTextDescription ?: ""

            // Both checks are evaluated; a blank string includes the empty one.
            if (filePath.isEmpty() or filePath.isBlank()) {
                Glide.with(mContext!!)
                    .load(filePath)
                    .fitCenter()
                    .placeholder(R.drawable.ic_no_image)
                    .error(R.drawable.ic_no_image)
                    .into(aImageLabelImage)

            } else {
                // Only URLs are handled; a local path shows nothing here.
                if (filePath.startsWith("http", ignoreCase = true)) {

                    val index = filePath.lastIndexOf('/');
                    val t = index + 1;
                    val fileName = filePath.substring(t);
                    // The file type is taken from the name after the last slash.
                    val fileType = TKHelper().getFileType(fileName)
                    if (fileType.equals("image",true) ) {
                        // The local copy is looked up in the sub grid's folder.
                        val mPath = TKHelper().getPathFromHttpUrl(aSubGrid.InternalName.orEmpty(), fileName, mContext!!)
                        if (mPath.equals("") || mPath.isEmpty() || mPath.isBlank()) {
                            Glide.with(mContext!!)
                                .load(R.drawable.ic_no_image)
                                .fitCenter()
                                .into(aImageLabelImage)
                        } else {
                            // Found images are fitted inside the view with its bounds adjusted.
                            aImageLabelImage.scaleType = ImageView.ScaleType.FIT_CENTER
                            aImageLabelImage.adjustViewBounds = true

                            Glide.with(mContext!!).load(File(mPath)).placeholder(R.drawable.ic_no_image)
                                .error(R.drawable.ic_no_image).into(aImageLabelImage)
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Requires permission. When granted, it remembers the field, layout, item map and sub grid for
     * the coming result. For Image it shows a bottom sheet offering photo capture, video capture
     * and pick; for Document it launches the file picker limited to the allowed suffixes. Other
     * types do nothing.
     */
    private fun selectAttachment(
        clickFieldInfo: FormTag,
        aFiledType: Field, parentLayout: RelativeLayout, itemValue: HashMap<String, String>?,
        subGrid: MobileSubgrid
    ) {
        try {
            // Without permission nothing is opened and nothing is remembered.
            val requestPermission = TKHelper().requestPermission(mContext!! as TKMainActivity)
            if (requestPermission) {
                // Size rules of the field, kept for later checks.
                aFileSizeType =
                    mDBHelper.getFileSizeDetails("FileSizeType", aFiledType.fileSizeTypeID);
                // Earlier picks are cleared so the result holds only this field's files.
                photoPaths.clear()
                docPaths.clear()
                // The clicked field's details are parked here until updateImageToSubgridField uses
                // them.
                currentFieldTagDetails = clickFieldInfo
                this.currentField = aFiledType
                this.aParentLayout = parentLayout
                this.aItemValue = itemValue!!
                this.aMobileSubgrid = subGrid

                // The option sheet is inflated from the activity's layout inflater.
                if (clickFieldInfo.mFieldType == "Image") {
                    val view =
                        (mContext as TKMainActivity).layoutInflater.inflate(
                            R.layout.bottom_sheet_options,
                            null
                        )
                    val dialog = BottomSheetDialog(mContext!!)
                    val txtPhotoCapture: TextView = view.findViewById(R.id.txt_photo_capture)
                    val txtVideoCapture: TextView = view.findViewById(R.id.txt_video_capture)
                    val txtOnPick: TextView = view.findViewById(R.id.txt_on_pick)
                    // Video capture shows only when isIncludeVideos is "1". In that case photo
                    // capture stays only when several file types are allowed, shown by a comma in
                    // the list.
                    if ((currentFieldTagDetails.isIncludeVideos).isNullOrEmpty()) {
                        txtVideoCapture.visibility = View.GONE
                    } else {
                        if (currentFieldTagDetails.isIncludeVideos == "1") {
                            if (currentFieldTagDetails.mFieldAllowFileType!!.contains(","))
                                txtPhotoCapture.visibility = View.VISIBLE
                            else
                                txtPhotoCapture.visibility = View.GONE
                            txtVideoCapture.visibility = View.VISIBLE
                        } else
                            txtVideoCapture.visibility = View.GONE
                    }

                    // Request code 210: photo taken with the camera
                    txtPhotoCapture.setOnClickListener { view ->

                        val mediaStorageDir = Environment.getExternalStorageDirectory()
                        // The file is named IMG_ plus a millisecond timestamp under the external
                        // storage root; mediaFile keeps it for updateImageToSubgridField.
                        val path = mediaStorageDir.absolutePath + "/" + "IMG_" + TKHelper().getCurrentDateTimeWithMilliSec() + ".jpg"
                        mediaFile = File(path)
                        // The app's FileProvider turns the file into a content URI the camera can
                        // write to.
                        videoUri = FileProvider.getUriForFile(mContext as TKMainActivity, "com.pelronix.reilcrm.provider", mediaFile);
                        var intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        // This result goes to mFragment, while the video and document results go
                        // to the activity.
                        mFragment!!.startActivityForResult(intent, CommonValues.REQUEST_CODE_TAKE_PHOTO)
                        dialog.dismiss()
                    }
                    // Request code 513: video recorded with the camera
                    txtVideoCapture.setOnClickListener { view ->

                        val mediaStorageDir = Environment.getExternalStorageDirectory()
                        val path = mediaStorageDir.absolutePath + "/" + "VID_" + TKHelper().getCurrentDateTimeWithMilliSec() + ".mp4"
                        mediaFile = File(path)
                        videoUri = FileProvider.getUriForFile(mContext as TKMainActivity, "com.pelronix.reilcrm.provider", mediaFile);
                        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                        // Quality 1 asks the camera for high quality video.
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)

                        // The camera is granted read access to the output URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        (mContext as TKMainActivity).startActivityForResult(
                            intent,
                            513
                        )
                        dialog.dismiss()
                    }
                    // The picker receives the limit of one item, the shared path lists, the
                    // field's tag and the field.
                    txtOnPick.setOnClickListener { view ->
                        Utility.onPickPhotoSubGrid(
                            intMaxCount,
                            photoPaths,
                            docPaths,
                            mContext as Activity, mFragment!!, currentFieldTagDetails, aFiledType
                        )
                        dialog.dismiss()
                    }
                    dialog.setContentView(view)
                    dialog.show()
                } else if (currentFieldTagDetails.mFieldType == "Document") {
                    // Documents launch the file picker with the allowed suffixes.
                    var listOfSuffix = ArrayList<String>()
                    // Dots are removed and the list is split on commas; for example ".pdf,.docx"
                    // becomes ["pdf","docx"].
                    var suffix = aFiledType.allowedFileTypes!!.replace(".", "");
                    if (aFiledType.allowedFileTypes!!.contains(",")) {
                        listOfSuffix = suffix.split(",") as ArrayList<String>;
                    } else
                        listOfSuffix.add(suffix);

                    // An array of the same size receives the suffixes for the intent extra.
                    val allowedTypes = Array(listOfSuffix.size) { "" };
                    val intent = Intent(mContext, NormalFilePickActivity::class.java)
                    // One file at most is picked, and the result returns to the activity with
                    // request code 1024.
                    intent.putExtra("MaxNumber", 1)
                    intent.putExtra("Suffix", listOfSuffix.toArray(allowedTypes));
                    (mContext as TKMainActivity).startActivityForResult(intent, 1024)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // Request code 210 comes from the camera, 211 from the photo picker
    fun updateImageToSubgridField(aRequestCode: Int, aPhotoPaths: ArrayList<String>) {
        // A camera result replaces photoPaths with mediaFile's path. A picker result is appended
        // to the list that selectAttachment cleared. Other codes reuse whatever photoPaths holds.
        if (aRequestCode == CommonValues.REQUEST_CODE_TAKE_PHOTO) {
            Log.e("ImagePath", mediaFile.absolutePath)
            photoPaths = ArrayList()
            val img = ArrayList<String>()
            img.add(mediaFile.path)
            photoPaths.addAll(img)
        } else if (aRequestCode == CommonValues.REQUEST_CODE_TAKE_GALLERY) {
            // The picker paths are added on top of whatever selectAttachment left in the list.
            photoPaths.addAll(aPhotoPaths)
        }
        // The stored field state from selectAttachment supplies the views and row to update.
        setAttachmentView(
            ArrayList(),
            currentFieldTagDetails,
            photoPaths,
            ArrayList(),
            null,
            aParentLayout,
            currentField,
            aItemValue,
            aMobileSubgrid,
        )
    }

    // Holds the views, adapter and selected values used by a subgrid lookup.
    data class SubGridLookUpLocal(
        var subgridTextInputLayout: TextInputLayout? = null,
        var subgridEditTextLayout: TextInputEditText? = null,
        var tKSubGridFields: TKSubGridFields? = null,
        var mobileSubgrid: MobileSubgrid? = null,
        var uniQueID:String?= "" ,
        var tkSubGridAdapter: TKSubGridAdapter? = null ,
        var adapterPosition:Int=-1,
        var subGridFields: ArrayList<MobileSubgridField> = ArrayList(),
        var subGridType:String?="",
        var multiselect:String?="",
        var itemValue : HashMap<String ,String> ? = hashMapOf())
}


/**
 * Mirrors the check state into the checkbox tag as "1" or "0". Setting isChecked to the value it
 * already has does not notify listeners again, so this does not loop.
 */
internal class TwoOptionCheckBoxListener(private val aCheckbox: AppCompatCheckBox) :
    CompoundButton.OnCheckedChangeListener {
    /**
     * The tag is only written on user changes, since the listener is attached after the initial
     * state is set.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            aCheckbox.isChecked = true
            aCheckbox.tag = "1"
        } else {
            aCheckbox.isChecked = false
            aCheckbox.tag = "0"
        }
    }
}


/**
 * Switch version of TwoOptionCheckBoxListener: the switch tag follows its state as "1" or "0".
 */
internal class TwoOptionSwitchListener(private val aSwitchCompat: SwitchCompat) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            aSwitchCompat.isChecked = true
            aSwitchCompat.tag = "1"
        } else {
            aSwitchCompat.isChecked = false
            aSwitchCompat.tag = "0"
        }
    }
}
