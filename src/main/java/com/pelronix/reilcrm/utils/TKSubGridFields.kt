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

/**
 * Builds and configures the input views for sub-grid fields of one module. It also receives lookup
 * selections for those fields.
 */
class TKSubGridFields(mContext: Context, module: Module, mBusinessID: String, mType: String, mFragmentList: java.util.ArrayList<Fragment>) : CommonValues {
    var mContext: Context?
    private var mObjectModule: Module?
    private var mBusinessID: String
    private var mType: String
    var mDBHelper: TKDbHelper
    private var mContactname: StringBuilder
    var subGridFieldsList: MutableMap<String, ArrayList<MobileSubgridField>> = java.util.LinkedHashMap()
    var attachmentList = ArrayList<MobileLibraries>()
    var aTaskCommonVal = ArrayList<CommonSaveValue>()
    private val intMaxCount = 1
    private var photoPaths = ArrayList<String>()
    private var docPaths = ArrayList<String>()
    private lateinit var videoUri: Uri
    @Suppress("SameParameterValue")
    private var mFilterFunction: TKFilterFunction
    private var selected_value: LookUpPassData? = null
    private var myDynamicLAY: LinearLayout? = null
    var formType = 1
    private var mFieldLookupListener: FieldLookupListener? = null

    val mFragmentList: ArrayList<Fragment> = mFragmentList
    private lateinit var mMultiSelectionAdapter: TKMultiSelectionAdapter

    private lateinit var mediaFile: File

    // Takes the lookup value picked for a sub-grid field and puts it into the form
    var mBroadcastReceiverForSubgrid: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Utility.actionFilterSubgrid && intent.getBundleExtra("Look_up_passing_bundle") != null) {
                // The bundle must hold a LookUpPassData under this key. The non-null cast throws
                // if the value is missing or of another type.
                setSelected_value(intent.getBundleExtra("Look_up_passing_bundle")?.getSerializable("Look_up_passing_value") as LookUpPassData)
                // This must run after the selection is stored, so the form reads the newly picked
                // value.
                setFormValue()
            }
        }
    }
    private lateinit var mSingleSelectionAdapter: TKSingleSelectionAdapter
    private var mFragment: Fragment? = null
    private var mLayoutManager: LinearLayoutManager? = null
    private var mDropDownAdapterAdapter: TKDropDownAdapter? = null
    private var mLocalBroadcastManager: LocalBroadcastManager? = null
    private var aFileSizeType: FileSizeType? = null
    var mFragmentManager: TKFragmentManager?
    private var aMobileSubgrid: MobileSubgrid? = null
    private var aParentLayout: RelativeLayout? = null
    private var aItemValue = HashMap<String, String>()
    private var currentField: Field? = null
    private lateinit var currentFieldTagDetails: FormTag
    private var mDay = 0
    private var mMonth = 0
    private var mYear = 0
    private var mHours = 0
    private var mMinutes = 0
    var mActionBuilder: TKActionBuilder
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
        // mContext must be a FragmentActivity, because this cast throws a ClassCastException for
        // any other Context.
        mFragmentManager = TKFragmentManager(mContext as FragmentActivity)
        attachmentList = java.util.ArrayList()
        mActionBuilder = TKActionBuilder(mContext)
        mActionColorCode = ""
    }

    @Suppress("LocalVariableName")
    fun editTextCreation(aFiledType: Field, aFiledSubType: FieldSubType, aEditText: TextInputEditText, aEditTextInput: TextInputLayout, type: String, fromSourceFiled: Boolean, tvLableValue: AppCompatTextView, aSubGrid: MobileSubgrid) {
        val aFormTag = FormTag().apply {
            fieldName = aFiledType.FieldName
            internalName = aFiledType.InternalName
            mFieldType = aFiledSubType.InternalName
            commaSeparate = aFiledType.IsCommaSeperated
            mReadOnly = aFiledType.IsReadOnly

        }
        var mIsIntVal = false
        // The FormTag stored on the view carries the field's names, subtype, comma and read-only
        // flags.
        aEditText.tag = aFormTag
        aEditTextInput.hint = aFiledType.FieldName
        // Only "1" and "0" change the enabled state. Any other value leaves the view as it was.
        if (aFiledType.IsReadOnly.equals("1"))
            aEditText.isEnabled = false
        else if (aFiledType.IsReadOnly.equals("0"))
            aEditText.isEnabled = true
        // This check runs after the IsReadOnly one, so a "1" or "0" here overrides the read-only
        // result. Any other value keeps what IsReadOnly set.
        if (aFiledType.IsFieldEnabledSubGrid.equals("1"))
            aEditText.isEnabled = true
        else if (aFiledType.IsFieldEnabledSubGrid.equals("0"))
            aEditText.isEnabled = false

        if (aFiledSubType.InternalName.equals("Email")) {
            aEditText.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)
        } else if (aFiledSubType.InternalName.equals("Phone") || aFiledSubType.InternalName.equals("Mobile") || aFiledSubType.InternalName.equals("Fax")) {
            aEditText.inputType = InputType.TYPE_CLASS_NUMBER
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)
            mIsIntVal = false
        } else if (aFiledSubType.InternalName.equals("Decimal") ||
                aFiledSubType.InternalName.equals("BigMoney") ||
                aFiledSubType.InternalName.equals("SmallMoney")) {
            // Decimal and money kinds accept both a sign and a decimal point, and they also set
            // mIsIntVal to true.
            aEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            TKHelper().setDecimalPoint(aEditText, aFiledType, true)
            mIsIntVal = true
            // The symbol hint is added only when SymbolID has text. A null or empty value adds no
            // hint.
            if (!aFiledType.SymbolID.isNullOrEmpty())
                TKHelper().setSymbolHint(mContext!!, aEditTextInput, aFiledType.SymbolID ?: "")

        } else if (aFiledSubType.InternalName.equals("Website")) {
            aEditText.inputType = InputType.TYPE_CLASS_TEXT
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)
        } else if (aFiledSubType.InternalName.equals("BigInt") || aFiledSubType.InternalName.equals("DefaultInt") || aFiledSubType.InternalName.equals("SmallInt") || aFiledSubType.InternalName.equals("TinyInt")) {

            // TinyInt stays unsigned, so a minus sign cannot be typed.
            if (aFiledSubType.InternalName.equals("TinyInt")) {
                aEditText.inputType = InputType.TYPE_CLASS_NUMBER
                mIsIntVal = false
            } else {
                aEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
                // Signed integer kinds set mIsIntVal to true for setCommaSeparate. TinyInt takes
                // no sign flag and keeps it false.
                mIsIntVal = true
            }
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)
            if (!aFiledType.SymbolID.isNullOrEmpty())
                TKHelper().setSymbolHint(mContext!!, aEditTextInput, aFiledType.SymbolID ?: "")
        } else if (aFiledSubType.InternalName.equals("Percentage")) {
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
        // Every field kind gets the Done action, whatever its input type.
        aEditText.imeOptions = EditorInfo.IME_ACTION_DONE
        TKHelper().setCommaSeparate(aEditText, aFiledType, aFiledSubType, mIsIntVal)

        // Focus listeners are attached only for the Contact module. Type "1" gets the single
        // listener, "2" gets the multi listener, and any other type gets none.
        if (mObjectModule!!.InternalName.equals("Contact", ignoreCase = true)) {

            if (type == "1") {
                setSingleFocusChange(aEditText, aEditTextInput, aFiledSubType, aFiledType)
            } else if (type == "2")
                setMultiFocusChange(aEditText, aEditTextInput, aFiledSubType, aFiledType)
        }
        // Only "1" and "0" change the required marking. Any other value leaves the layout
        // untouched.
        if (aFiledType.IsRequired.equals("1"))
            markRequiredInRed(aEditTextInput)
        else if (aFiledType.IsRequired.equals("0"))
            markNotRequired(aEditTextInput)

        // The label gets the same FormTag and copies the text as it stands now. Later edits do not
        // reach the label through this line.
        if (fromSourceFiled) {
            tvLableValue.tag = aFormTag
            tvLableValue.text = aEditText.text.toString()
        }

    }
    private fun setMultiFocusChange(aEditText: TextInputEditText, aEditTextInput: TextInputLayout, aFiledSubType: FieldSubType, aFiledType: Field) {
        aEditText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && mObjectModule!!.InternalName.equals("Contact", ignoreCase = true)) {
                if (aFiledSubType.InternalName.equals("SingleFreeText"))
                    if (aFiledType.InternalName.equals("FirstName")) {
                        // Each focus loss appends the text and a space to the same builder, which
                        // this method never resets. Leaving FirstName with "A" and then Surname
                        // with "B" gives "A B ". Leaving the same field twice adds its text twice.
                        mContactname.append(aEditText.text).append(" ")
                        setContactName()
                    } else if (aFiledType.InternalName.equals("Surname")) {
                        mContactname.append(aEditText.text).append(" ")
                        setContactName()
                    }

            }
        }
    }
}
