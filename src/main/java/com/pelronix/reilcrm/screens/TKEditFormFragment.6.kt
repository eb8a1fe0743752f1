/*
 * Builds the editable rows for one form section of a record. It gets the section's field list,
 * either straight from the database or filtered through TKSecurityRole. For each field it inflates
 * one shared row layout, records a CommonSaveValue in
 * TkEditFormTabController.aCommonEditArrayList, and passes that row's widgets to a builder picked
 * from the field's internal name and then its subtype. mContext, mDBHelper, mActionBuilder and
 * mObjectModule must be set before a section is built. Two hide flags decide whether fields marked
 * hidden collapse their section, and the attachment view fields always point at the last row
 * inflated.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Parcelable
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
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.ScrollWebView
import com.pelronix.reilcrm.utils.TKSecurityRole
import com.pelronix.reilcrm.utils.Utility
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.ParseException
import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as the target for search-query, embedded-subgrid-refresh, ListenerEmbEdit and onEditBack
 * callbacks. Its section builder collects every field's save descriptor in the shared
 * TkEditFormTabController list, not in this fragment.
 */
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener,
    EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit, onEditBack {

    /**
     * Its module ID is passed to TKSecurityRole when fields are filtered by role, so it must be
     * initialised before a section is built for any user type except the one fixed ID. Otherwise
     * reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var mObjectModule: Module
    /**
     * Overwritten for every field with the action-builder entries for that field's ID, so after a
     * build it holds the last field's result. A null or empty value means the field gets no
     * action-builder data.
     */
    private var mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>? = null
    /**
     * Copied into each CommonSaveValue through setTab, so every collected value records the tab it
     * was built on.
     */
    private var mTabPosition: Int = 0
    /**
     * Copied into each CommonSaveValue through setTask while the section is built.
     */
    private var isTask: Boolean = false
    /**
     * Dereferenced with !! to get the layout inflater and to build TKSecurityRole, so building a
     * section while it is null throws NullPointerException.
     */
    private var mContext: Context? = null
    /**
     * When set, any field whose IsHiddenField is "1" is collapsed; it is checked before
     * isHiddenOnlySelectedField.
     */
    private var isHiddenAllField: Boolean = false
    /**
     * Checked only when isHiddenAllField is false, and then applies the same hide rule to fields
     * whose IsHiddenField is "1".
     */
    private var isHiddenOnlySelectedField: Boolean = false

    /**
     * All log lines from this class use the "DataEntry" tag.
     */
    private val mLogger = Logger("DataEntry")

    /**
     * Supplies field lists, field details and subtype details for every row, so it must be
     * assigned before any section is built.
     */
    lateinit var mDBHelper: TKDbHelper
    /**
     * Asked once per field ID for that field's action-builder entries, so it must be assigned
     * before building.
     */
    lateinit var mActionBuilder: TKActionBuilder


    /**
     * These attachment views are reassigned from each inflated row, whatever the field type. After
     * a loop they refer to the last row's views, and they are handed to the attachment builder
     * right after being bound for that row.
     */
    private lateinit var tvAttachmentName: TextView
    private lateinit var imgAttachedPreview: ImageView
    private lateinit var rlAttachmentPick: RelativeLayout
    private lateinit var linAttachmentDetails: LinearLayout
    private lateinit var ivFileType: ImageView
    private lateinit var tvFileName: TextView
    private lateinit var linAttachmentFields: LinearLayout
    /**
     * Bound from every row like the other attachment views, but the builder below never reads it.
     */
    private lateinit var imgPickFrame: RelativeLayout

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
                val fieldID: String = aMobFormFields.getFieldID()!!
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
                mActionBilderSaveValue = mActionBuilder.checkActionBuilder(aMobFormFields.getFieldID()!!)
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
                aCommonSaveValue!!.setFieldName(aMobFormFields.getFieldName())
                aCommonSaveValue!!.setFieldType(aFiledSubType.getInternalName())
                aCommonSaveValue!!.setFieldID(aMobFormFields.getFieldID())
                aCommonSaveValue!!.setTab(mTabPosition)
                aCommonSaveValue!!.setTask(isTask)
                aCommonSaveValue!!.setFormAuditing(aMobFormFields.getIsAuditRequired())
                aCommonSaveValue!!.setFieldAuditing(aFiledType.getIsAuditRequired())
                // Only the exact string "1" counts as required. Null, "true" or any other value is
                // stored as "0".
                if (aMobFormFields.getIsRequired() == "1") {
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
                aCommonSaveValue!!.setIsSubgrid(aMobFormFields.getIsSubgrid())
                // The descriptor is added before the row is built, so every field gets an entry in
                // the shared list, in section order: labels, subgrids and unmatched subtypes
                // included.
                TkEditFormTabController.aCommonEditArrayList.add(aCommonSaveValue)

                // Subgrid fields skip all the type dispatch below and are built by
                // formFieldSubgrid from the same inflated row.
                if (aMobFormFields.getIsSubgrid().equals("1")) {
                    formFieldSubgrid(
                        aMobFormFields, aFiledType, aFiledSubType, parentLayout, aLayoutParam,
                        aView
                    )
                    // For a hidden subgrid field, both flags hide parentLayout, the container for
                    // the whole section, so every other row already added to it is hidden as well.
                    if (isHiddenAllField) {
                        if (aMobFormFields.getIsHiddenField().equals("1")) {
                            mFormSpinnerTxT.visibility = View.GONE
                            parentLayout!!.visibility = View.GONE
                        }
                    } else if (isHiddenOnlySelectedField) {
                        if (aMobFormFields.getIsHiddenField().equals("1")) {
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
                            aMobFormFields.setIsReadOnly("1")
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
                            aMobFormFields.setIsReadOnly("1")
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
                                    if (aMobFormFields.getIsShowLabelText().equals("1"))
                                        mHeaderText.visibility = View.VISIBLE
                                    else mHeaderText.visibility = View.GONE
                                    mHeaderText.text = aMobFormFields.getFieldName() ?: ""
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
                                        if (aMobFormFields.getIsHiddenField().equals("1")) {
                                            mSingleHTMLLineTxT.visibility = View.GONE
                                            mAutoSingleHTMLLineTxT.visibility = View.GONE
                                            mHeaderText.visibility = View.GONE
                                            mSingleLineTimeTxT.visibility = View.GONE
                                        }
                                    } else if (isHiddenOnlySelectedField) {
                                        if (aMobFormFields.getIsHiddenField().equals("1")) {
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
                                    mFormTag!!.setFieldName(aMobFormFields.getFieldName())
                                    mFormTag.setInternalName(aFiledType.getInternalName())
                                    mFormTag.setMFieldType("KPIindicator")
                                    // If the record has no entry for this column, the tag's value
                                    // is null and setGenericIndicator below is skipped.
                                    mFormTag.setMValue(aRecordValues[aFiledType.getInternalName()])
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
                // follow the same order as the shared save-value list.
                parentLayout?.addView(aView, aLayoutParam)
            }
        } else {
            // With no fields for this section, the section container is hidden and nothing is
            // added to the shared list.
            parentSectionLayout.visibility = View.GONE
        }
    }

}
