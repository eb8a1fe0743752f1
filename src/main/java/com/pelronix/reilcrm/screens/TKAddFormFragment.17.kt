/*
 * Builds the input rows of one form tab from a list of mobile form fields. For each field it reads
 * the field's Field and FieldSubType records through the database helper. A subgrid field is
 * handed to formFieldSubgrid. Any other field gets one inflated multi-view row, in which only the
 * widgets that suit its type and subtype are set up, and the row is added to the given column. For
 * each non-subgrid field it also fills a CommonSaveValue with the field's metadata, tab, task flag
 * and action-builder rules, then appends it to the shared TkAddFormTabController.aCommonArrayList,
 * so saved entries follow the input order. The context, database helper and action builder must be
 * set before building, and so must the form-load action list whenever a field has a format.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.ScrollWebView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import droidninja.filepicker.fragments.BaseFragment
import java.text.ParseException

/**
 * Fragment that also serves as a Parcelable, an embedded-edit listener and an embedded-subgrid
 * refresh target; the shown code keeps per-tab build state and turns field definitions into views.
 */
class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit, EmbeddedSubgridRefresh {

    /**
     * Used only for debug output, here the size of a field's action-builder list.
     */
    private val mLogger = Logger()

    /**
     * Source of the LayoutInflater while building rows; it is dereferenced with !! for every
     * non-subgrid field, so it must be non-null before building starts.
     */
    private var mContext: Context? = null
    /**
     * Copied into the tab property of every CommonSaveValue built here, so each entry in the
     * shared list records which tab produced it.
     */
    private var mTabPosition: Int = 0
    /**
     * Collects the Field record of every processed mobile field, subgrid ones included, in input
     * order; the shown code only ever appends to it.
     */
    private var atotalFieldList: ArrayList<Field> = ArrayList()
    /**
     * Must be initialised before createMultiView runs, because every field's Field and
     * FieldSubType records are read through it.
     */
    lateinit var mDBHelper: TKDbHelper
    /**
     * Holds the action-builder result of the field currently being built; each loop pass
     * overwrites it, so the creation helpers always receive the current field's list.
     */
    private var mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>? = null
    /**
     * Action rules applied at form load. When a field has a non-empty format this list is
     * dereferenced with !!, so it must be non-null then; an empty list skips the default-value
     * override.
     */
    private var mActionBilderFromLoad: ArrayList<ActionBuilderSaveValue>? = null
    /**
     * Provides checkActionBuilder for each field ID and setFormLoadActionBuilder for load-time
     * defaults; must be initialised before any field is built.
     */
    lateinit var mActionBuilder: TKActionBuilder
    /**
     * Copied into CommonSaveValue.task for each non-subgrid field; the helpers read that task flag
     * from the save value.
     */
    private var isTask: Boolean = false

    /**
     * This and the attachment views below are reassigned from each inflated row. After a build
     * they refer to the views of the last non-subgrid row, not to any particular attachment field.
     */
    private lateinit var imgAttachedPreview: ImageView
    private lateinit var ivFileType: ImageView
    private lateinit var linAttachmentDetails: LinearLayout
    private lateinit var linAttachmentFields: LinearLayout
    private lateinit var rlAttachmentPick: RelativeLayout
    private lateinit var tvAttachmentName: TextView
    private lateinit var tvFileName: TextView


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
            val aFieldID = mobileFormField.fieldID
            // The field ID must be non-null; the !! throws NullPointerException and stops the rest
            // of the build.
            val aFieldType = mDBHelper.getFieldDetails("Field", aFieldID!!)
            val mobileFormFieldID = mobileFormField.fieldID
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
            aCommonSaveValue.isSubgrid = mobileFormField.isSubgrid

            // Only the exact string "1" selects the subgrid path; null, "0" or anything else
            // builds a normal row.
            if (mobileFormField.isSubgrid.equals("1")) {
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
                aCommonSaveValue.fieldName = mobileFormField.fieldName
                aCommonSaveValue.fieldType = aFieldSubType.internalName
                aCommonSaveValue.fieldFormat = aFieldType.fieldFormat
                aCommonSaveValue.fieldID = mobileFormField.fieldID


                /*-------------------------------Task Module-----------------------------------------------------------------------------------------------------*/

                aCommonSaveValue.task = isTask

                /*--------------------------------Tab position--------------------------------------------------------------------------------------------------------*/

                aCommonSaveValue.tab = mTabPosition
                // Every record built by this method carries form type "2".
                aCommonSaveValue.aFormType = "2"

                /*---------------------------------Task Module Completed-----------------------------------------------------------------------------------------------------*/

                if (mobileFormField.isRequired == "1") {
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
                        mobileFormField.isReadOnly = "1"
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
                        mobileFormField.isReadOnly = "1"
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
                                if(mobileFormField.isShowLabelText == "1") mTextSingleLabelHeading.visibility = View.VISIBLE else mTextSingleLabelHeading.visibility = View.GONE

                                // A null field name gives an empty heading instead of the text
                                // "null".
                                mTextSingleLabelHeading.text = mobileFormField.fieldName ?: ""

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
                                mTag.fieldName = mobileFormField.fieldName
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

}
