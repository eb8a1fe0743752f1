/*
 * Turns field metadata kept in the local database into input rows for one section of an add form.
 * For each field the section lists, it joins the form-field row with its Field and FieldSubType
 * records and appends a CommonSaveValue to the shared list on TkAddFormTabController. It then
 * shows only the parts of one inflated row template that fit the field and hands them to the
 * matching creation helper. Fragment fields carry state through this: the context and module must
 * be set first, action-builder lists come from mActionBuilder, and atotalFieldList and the
 * attachment view fields keep what earlier passes left. Rows are added to the parent layout in
 * list order, and a section with no fields is hidden.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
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
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.ScrollWebView
import com.pelronix.reilcrm.utils.TKSecurityRole
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import droidninja.filepicker.fragments.BaseFragment

/**
 * Fragment that builds the add form from database metadata; the fields below hold the context,
 * helpers and per-field state that callSingleDesign reads and overwrites while it builds a
 * section.
 */
class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit,
    EmbeddedSubgridRefresh {



    /**
     * Supplies moduleID to the field security-role lookup, so it must be initialised before any
     * section is built for a user who takes that path.
     */
    private lateinit var mObjectModule: Module
    private lateinit var tvFileName: TextView
    private lateinit var ivFileType: ImageView
    /**
     * Gives each field's action-builder list through checkActionBuilder and computes form-load
     * defaults through setFormLoadActionBuilder.
     */
    lateinit var mActionBuilder: TKActionBuilder
    /**
     * Source of the MobileFormField, Field and FieldSubType records that each row is built from.
     */
    lateinit var mDBHelper: TKDbHelper
    /**
     * Holds the attachment views of the most recently inflated row; each loop pass reassigns this
     * group of fields, so after a section is built they refer to its last row only.
     */
    private lateinit var rlAttachmentPick: RelativeLayout
    private lateinit var imgAttachedPreview: ImageView
    private lateinit var linAttachmentFields: LinearLayout
    private lateinit var linAttachmentDetails: LinearLayout
    private lateinit var tvAttachmentName: TextView
    /**
     * Dereferenced with !! to get the layout inflater and to build TKSecurityRole, so it must be
     * set before a section is built; a null value throws and the try block stops the section.
     */
    private var mContext: Context? = null
    /**
     * Form-load action-builder entries; dereferenced with !! for every non-subgrid field whose
     * fieldFormat is non-empty, so it must be set by then.
     */
    private var mActionBilderFromLoad: ArrayList<ActionBuilderSaveValue>? = null
    /**
     * Reassigned for every field to that field's own action-builder list, so it only ever holds
     * the list of the field being built.
     */
    private var mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>? = null
    /**
     * Collects the Field record of every field built, across all sections; nothing here clears it,
     * so a second build of the same section adds the records again.
     */
    private var atotalFieldList = ArrayList<Field>()
    private val mLogger: Logger = Logger()
    /**
     * Copied into the tab property of every CommonSaveValue, tying each saved value to the tab
     * that was current when its section was built.
     */
    private var mTabPosition: Int = 0
    /**
     * Copied into the task property of every CommonSaveValue built while it holds its current
     * value.
     */
    private var isTask: Boolean = false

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
                        mobileFormField.fieldID!!, true
                    )
                    // Recorded before any view work, so fields whose row is never added, such as
                    // subgrid fields, still appear in the collected list.
                    atotalFieldList.add(fieldType)
                    /**getting the Action builder for the specific field*/
                    mActionBilderSaveValue = mActionBuilder.checkActionBuilder(
                        mobileFormField.fieldID!!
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
                    mCommonSaveValue.fieldName = mobileFormField.fieldName
                    mCommonSaveValue.fieldID = mobileFormField.fieldID
                    mCommonSaveValue.fieldType = fieldSubTypDetails.internalName
                    mCommonSaveValue.fieldFormat = fieldType.fieldFormat
                    mCommonSaveValue.tab = mTabPosition
                    mCommonSaveValue.task = isTask
                    mCommonSaveValue.setAFormType("1")
                    mCommonSaveValue.formAuditing = mobileFormField.isAuditRequired
                    mCommonSaveValue.fieldAuditing = fieldType.isAuditRequired
                    // Only the exact string "1" marks the field as required; null or any other
                    // value becomes "0".
                    mCommonSaveValue.require = if (mobileFormField.isRequired == "1") "1" else "0"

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
                    mCommonSaveValue.isSubgrid = mobileFormField.isSubgrid

                    // Added before any view is created, and every field is added, including
                    // subgrid fields. Helpers that get mCommonSaveValue later change this same
                    // object, so the entry in the list sees their updates.
                    TkAddFormTabController.aCommonArrayList.add(mCommonSaveValue)
                    /*check whether the field is linked with subgrid if it has linked with the subgrid
                    * call form subgrid method*/
                    if (mobileFormField.isSubgrid!!.equals("1")) {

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
                                mobileFormField.isReadOnly = "1"

                                lookupCreation(
                                    mobileFormField,
                                    fieldType,
                                    fieldSubTypDetails,
                                    spinnerList,
                                    spinnerEDT,
                                    mActionBilderSaveValue
                                    , mCommonSaveValue
                                )
                                mobileFormField.isReadOnly = "1"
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
                                mobileFormField.isReadOnly = "1"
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
                                        if (mobileFormField.isShowLabelText.equals("1"))
                                            txtLabelHeading.visibility = TextView.VISIBLE
                                        else
                                            txtLabelHeading.visibility = TextView.GONE
                                        txtLabelHeading.text = mobileFormField.fieldName ?: ""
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

                                        formTag.fieldName = mobileFormField.fieldName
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

}
