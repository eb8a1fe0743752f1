package com.pelronix.reilcrm.screens.checklist

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKDbHelperChecklist
import com.pelronix.reilcrm.pojo.CommonChecklistCoreSaveValue
import com.pelronix.reilcrm.pojo.checklist.ChecklistFields
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.ArrayList
import java.util.HashMap

class TKCoreInformationFragment : Fragment(), Parcelable {
    /**
     * This must be initialised before callSingleDesign runs. Otherwise the lateinit access throws
     * and the catch ends the loop at the first field.
     */
    lateinit var mDBHelperChecklist: TKDbHelperChecklist

    /**
     * This is copied into the tab of each saved value, so it must be set before the rows are
     * built.
     */
    private var mTabPosition = 0
    /**
     * A value of "1" makes every row built by callSingleDesign read-only. Any other value,
     * including empty, leaves the rows editable.
     */
    private  var mIsCompleted = ""
    private var mContext: Context? = null

    //Attachment
    private lateinit var tvAttachmentName: TextView
    private lateinit var linAttachmentFields: LinearLayout
    private lateinit var checklistImageLAY: FrameLayout
    private lateinit var imgAttachedPreview: ImageView
    private lateinit var rlAttachmentPick: RelativeLayout
    private lateinit var linAttachmentDetails: LinearLayout
    private lateinit var ivFileType: ImageView
    private lateinit var tvFileName: TextView
    private lateinit var ivFileDeletee: ImageView

    // Builds a form row for each checklist field, sets its visibility and input state by field type,
    // and hands the row to the matching creation helper.
    private fun callSingleDesign(aChecklistFields: ArrayList<ChecklistFields>, aTargetLayout: LinearLayout, aBusinessValues : ArrayList<HashMap<String, String>>) {
        try {
            // An empty field list adds no rows and no saved-value entries.
            if (aChecklistFields.isNotEmpty())
                for (i in aChecklistFields.indices) {
                    val lCommonChecklistCoreSaveValue = CommonChecklistCoreSaveValue()
                    val lChecklistFields = aChecklistFields[i]
                    // A null fieldSubTypeID throws here, and the catch below ends the whole loop.
                    // Rows already added stay on screen, and later fields are never built.
                    val fieldSubTypeID = lChecklistFields.fieldSubTypeID!!
                    val lChecklistFieldType = mDBHelperChecklist.getChecklistFieldTypeDetails("ChecklistFieldType", fieldSubTypeID)
                    // mContext must be set before this call. If it is null, the !! throws and the
                    // catch stops building any further rows.
                    val inflator = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val lLinearLayoutParams : LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    // Inflating with a null parent drops the layout params from the XML root. The
                    // params built above are supplied at addView instead.
                    val lLayout: View = inflator.inflate(R.layout.inflate_add_form_view_new, null)
                    //SingleText
                    val lAddEdt = lLayout.findViewById<TextInputEditText>(R.id.form_add_EDT)
                    val lAddTl = lLayout.findViewById<TextInputLayout>(R.id.form_add_TL)
                    //MultiText
                    val lAddMultiTl = lLayout.findViewById<TextInputLayout>(R.id.form_add_mul_TL)
                    val lAddMultiEdt = lLayout.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
                    //Spinner
                    val lTextInputLayout = lLayout.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
                    val lAutoCompleteTextView = lLayout.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
                    //Radio Group
                    val lRadioGroup = lLayout.findViewById<RadioGroup>(R.id.form_radio_group)
                    val lRadioGroupLayout = lLayout.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
                    val lRadioGroupText = lLayout.findViewById<TextView>(R.id.form_RadioGroup_text)
                    //Switch
                    val lSwitch = lLayout.findViewById<SwitchCompat>(R.id.form_switch)
                    val lSwitchCompat = lLayout.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
                    //Checkbox
                    val lCheckboxLayout = lLayout.findViewById<LinearLayout>(R.id.form_checkbox_layout)
                    val lCheckboxText = lLayout.findViewById<TextView>(R.id.form_checkbox_text)
                    val lCheckbox = lLayout.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
                    //Date Picker
                    val lDatePicker = lLayout.findViewById<RelativeLayout>(R.id.calender_LAY)
                    val lDatePickerEDTLayout = lLayout.findViewById<TextInputLayout>(R.id.form_editTextDate_LAY)
                    val lDatePickerEditText = lLayout.findViewById<TextInputEditText>(R.id.form_editTextDate_EDT)
                    val lDatePickerImage = lLayout.findViewById<ImageView>(R.id.edit_calender_Icon)
                    //Attachment
                    tvAttachmentName = lLayout.findViewById(R.id.tv_attachment_name)
                    linAttachmentFields = lLayout.findViewById(R.id.lin_attachment_fields)
                    checklistImageLAY = lLayout.findViewById(R.id.checklist_image_LAY)
                    imgAttachedPreview = lLayout.findViewById(R.id.img_attached_preview)
                    rlAttachmentPick = lLayout.findViewById(R.id.rl_attachment_pick)
                    linAttachmentDetails = lLayout.findViewById(R.id.lin_attachment_details)
                    ivFileType = lLayout.findViewById(R.id.iv_file_type)
                    tvFileName = lLayout.findViewById(R.id.tv_file_name)
                    ivFileDeletee = lLayout.findViewById(R.id.iv_file_delete)


                    // Only the exact string "1" locks the row. Both clickable and enabled are
                    // cleared so the inputs reject taps and show as disabled.
                    if (mIsCompleted=="1"){
                        ivFileDeletee.isClickable = false
                        lCheckbox.isClickable = false
                        lAddEdt.isClickable = false
                        lAddTl.isClickable = false
                        lAddMultiEdt.isClickable = false
                        lAddMultiTl.isClickable = false
                        lAutoCompleteTextView.isClickable = false
                        lTextInputLayout.isClickable = false
                        lRadioGroupLayout.isClickable = false
                        lDatePicker.isClickable = false
                        lDatePickerEDTLayout.isClickable = false
                        lDatePickerEditText.isClickable = false
                        lDatePickerImage.isClickable = false

                        ivFileDeletee.isEnabled = false
                        lCheckbox.isEnabled = false
                        lAddEdt.isEnabled = false
                        lAddTl.isEnabled = false
                        lAddMultiEdt.isEnabled = false
                        lAddMultiTl.isEnabled = false
                        lAutoCompleteTextView.isEnabled = false
                        lTextInputLayout.isEnabled = false
                        lRadioGroupLayout.isEnabled = false
                        lDatePicker.isEnabled = false
                        lDatePickerEDTLayout.isEnabled = false
                        lDatePickerEditText.isEnabled = false
                        lDatePickerImage.isEnabled = false
                    }



                    lCommonChecklistCoreSaveValue.fieldLabelName = lChecklistFields.fieldLabelName
                    lCommonChecklistCoreSaveValue.checklistFieldID = lChecklistFields.checklistFieldID
                    // Between this line and the reassignment further down, fieldLabelName holds
                    // the type name.
                    lCommonChecklistCoreSaveValue.fieldLabelName = lChecklistFieldType.checklistFieldTypeName
                    lCommonChecklistCoreSaveValue.minValue = lChecklistFieldType.minValue
                    lCommonChecklistCoreSaveValue.maxValue = lChecklistFieldType.maxValue
                    lCommonChecklistCoreSaveValue.isMandatory = lChecklistFields.isMandatory
                    // The tab index lets entries in the shared list be grouped by the tab that
                    // created them.
                    lCommonChecklistCoreSaveValue.tab = mTabPosition
                    lCommonChecklistCoreSaveValue.checklistFieldTypeName = lChecklistFieldType.checklistFieldTypeName

                    lCommonChecklistCoreSaveValue.fieldLabelName = lChecklistFields.fieldLabelName
                    lCommonChecklistCoreSaveValue.checklistFieldTypeName = lChecklistFieldType.checklistFieldTypeName
                    // The entry is added to the shared static list before the type helper runs and
                    // before the row is attached. A field whose helper throws still has an entry
                    // in that list, but its row is never shown. Nothing here clears the list, so
                    // repeated calls keep adding to it.
                    TKCheckListTabController.aCommonCheckListArrayList.add(lCommonChecklistCoreSaveValue)

                    // Matching is exact and case-sensitive. "MultiLine" goes to the single-line
                    // branch, while "Multiline" goes to the multi-line branch. An unmatched type
                    // name still gets its row added below, with the layout's default visibility.
                    when (lChecklistFieldType.checklistFieldTypeName) {
                        "Signature" -> {
                            linAttachmentFields.visibility = View.VISIBLE
                            // The !! cannot fail here, because the branch only matches a non-null
                            // string literal.
                            attachmentUploadCreation(lChecklistFields, lChecklistFieldType,imgAttachedPreview,rlAttachmentPick,tvAttachmentName,lChecklistFieldType.checklistFieldTypeName!!,aBusinessValues,
                                checklistImageLAY,linAttachmentDetails,lCommonChecklistCoreSaveValue)
                        }
                        "Image","Document" -> {
                            linAttachmentFields.visibility = View.VISIBLE
                            attachmentUploadCreation(lChecklistFields, lChecklistFieldType,imgAttachedPreview,rlAttachmentPick,tvAttachmentName,lChecklistFieldType.checklistFieldTypeName!!,aBusinessValues,
                                checklistImageLAY,linAttachmentDetails,lCommonChecklistCoreSaveValue)
                        }
                        "SingleFreeText", "Single Line", "Mobile", "Email", "Phone", "Website", "Int", "Decimal", "DefaultInt", "BigInt", "SmallInt", "TinyInt", "Small Integer", "Big Integer", "Tiny Integer", "Percentage", "Small Money", "Big Money", "SmallMoney", "BigMoney", "Fax", "MultiLine" -> {
                            lTextInputLayout.visibility = View.GONE
                            lRadioGroupLayout.visibility = View.GONE
                            lAddTl.visibility = View.VISIBLE
                            editTextCreation(lChecklistFields, lChecklistFieldType,lAddEdt, lAddTl,aBusinessValues,lCommonChecklistCoreSaveValue)
                        }
                        "Yes/No" -> {//two option Switch
                            lAddMultiTl.visibility = View.GONE
                            lAddTl.visibility = View.GONE
                            lTextInputLayout.visibility = View.GONE
                            twoOptionSwitch(lChecklistFields, lChecklistFieldType,lSwitchCompat,lSwitch,aBusinessValues,lCommonChecklistCoreSaveValue)
                        }
                        "Fixed List", "FixedList" -> {//Lookup
                            lTextInputLayout.visibility = View.VISIBLE
                            lAddMultiTl.visibility = View.GONE
                            lAddTl.visibility = View.GONE
                            lCheckbox.visibility = View.GONE
                            lRadioGroupLayout.visibility = View.GONE
                            lookupCreation(lChecklistFields, lChecklistFieldType,lTextInputLayout,lAutoCompleteTextView,lCommonChecklistCoreSaveValue,aBusinessValues)
                        }

                        "Multiline", "MultiFreeText", "MultiHTMLText" -> {//multi-line
                            lAddMultiTl.visibility = View.VISIBLE
                            lAddTl.visibility = View.GONE
                            lRadioGroupLayout.visibility = View.GONE
                            multiLineTextCreation(lChecklistFields,lChecklistFieldType,lAddMultiEdt,lAddMultiTl,aBusinessValues, lCommonChecklistCoreSaveValue)
                        }

                        "DateOnly", "Date", "DateTime", "TimeOnly", "Time" -> {//Date and time
                            lAddTl.visibility = View.GONE
                            lAddMultiTl.visibility = View.GONE
                            lTextInputLayout.visibility = View.GONE
                            lCheckbox.visibility = View.GONE
                            lRadioGroupLayout.visibility = View.GONE
                            lDatePicker.visibility = View.VISIBLE
                            lDatePickerEDTLayout.visibility = View.VISIBLE
                            calenderEditTextCreation(lChecklistFields,lChecklistFieldType,lDatePickerEDTLayout,lDatePickerEditText,lDatePickerImage,lCommonChecklistCoreSaveValue,aBusinessValues)
                        }

                    }
                    // The row is attached only after its helper returns. If the helper throws, the
                    // row is left out and the loop stops.
                    aTargetLayout.addView(lLayout, lLinearLayoutParams)
                }
        } catch (iSException: Exception) {
            // Any failure ends the loop at that field. Fields before it stay built and recorded,
            // and fields after it are skipped with no error shown to the user.
            iSException.printStackTrace()
        }
    }
}
