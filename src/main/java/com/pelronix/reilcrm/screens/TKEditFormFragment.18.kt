/*
 * Builds the edit-form rows for one tab of a record, one inflated row per mobile form field. For
 * each field it reads the Field and FieldSubType details from mDBHelper and asks mActionBuilder
 * for rules on that field. It then inflates a generic row that holds every kind of input widget,
 * shows only the widgets that fit the field, and hands them to a creation helper. Main-grid fields
 * also get a CommonSaveValue registered in the shared
 * TkEditFormTabController.aCommonEditArrayList, and their row is added to the target column;
 * sub-grid fields go to formFieldSubgrid instead. mContext, mDBHelper and mActionBuilder must be
 * set before createMultiView runs.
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
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.ScrollWebView
import com.pelronix.reilcrm.utils.Utility
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.ParseException
import java.util.ArrayList
import java.util.HashMap

/**
 * Fragment whose shown code builds form rows; besides the listener and parcel roles in its
 * declaration, it keeps the per-tab state that createMultiView reads: hide flags, tab position,
 * task flag and the database and action-builder helpers.
 */
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener,
    EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit,
    onEditBack {

    /**
     * Attachment views are held as fields rather than locals, and createMultiView reassigns them
     * on every loop pass. After the loop they refer to the views of the last row inflated,
     * whatever that row's type was.
     */
    private lateinit var tvAttachmentName: TextView
    private lateinit var linAttachmentFields: LinearLayout
    private lateinit var imgAttachedPreview: ImageView
    private lateinit var rlAttachmentPick: RelativeLayout
    private lateinit var linAttachmentDetails: LinearLayout
    private lateinit var ivFileType: ImageView
    private lateinit var tvFileName: TextView
    private lateinit var imgPickFrame: RelativeLayout

    /**
     * When either hide flag is true, a sub-grid field whose isHiddenField is "1" hides the whole
     * target column; in the code shown both flags lead to exactly the same steps.
     */
    private var isHiddenAllField: Boolean = false
    private var isHiddenOnlySelectedField: Boolean = false
    /**
     * Reassigned for each field by checkActionBuilder and then passed to the creation helpers, so
     * it only ever reflects the field currently being built, never an earlier one.
     */
    private var mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>? = null
    lateinit var mActionBuilder: TKActionBuilder
    private var mContext: Context? = null
    lateinit var mDBHelper: TKDbHelper
    /**
     * Copied into every main-grid CommonSaveValue, so entries in the shared list can be told apart
     * by the tab they came from.
     */
    private var mTabPosition : Int = 0
    /**
     * Copied into each main-grid CommonSaveValue as isTask; sub-grid fields never receive it.
     */
    private var isTask : Boolean = false

    private val mLogger = Logger()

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
            val field = mDBHelper.getFieldDetails("Field", mobileFormField.fieldID!!)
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
            mActionBilderSaveValue = mActionBuilder.checkActionBuilder(mobileFormField.fieldID!!)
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
            aCommonSaveValue.isSubgrid = mobileFormField.isSubgrid

            // A plain string compare with "1"; any other value, including "0", takes the main-grid
            // path.
            if (mobileFormField.isSubgrid.equals("1")) { // If sub-grid field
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
                    if (mobileFormField.isHiddenField == "1") {
                        mSpinnerTIET.visibility = View.GONE
                        aColumnOne.visibility = View.GONE
                    }
                } else if (isHiddenOnlySelectedField) {
                    // Same rule as the branch above: hidden only when isHiddenField is exactly
                    // "1".
                    if (mobileFormField.isHiddenField == "1") {
                        mSpinnerTIET.visibility = View.GONE
                        aColumnOne.visibility = View.GONE
                    }
                }
            } else { // If main grid field

                // internalName comes from the Field record, while fieldName comes from the mobile
                // form field, so the save value keeps both names.
                aCommonSaveValue.internalName = field.internalName
                aCommonSaveValue.fieldName = mobileFormField.fieldName

                // fieldType holds the subtype's internalName, the same string the when below
                // switches on.
                aCommonSaveValue.fieldType = fieldSubTypDetails.internalName

                /*Tab position*/
                aCommonSaveValue.tab = mTabPosition

                /*is Task*/
                aCommonSaveValue.isTask = isTask

                // The field ID stored here is the same one already forced non-null for the
                // database lookup.
                aCommonSaveValue.fieldID = mobileFormField.fieldID

                // Two audit flags are kept apart: the form-level flag from mobileFormField and the
                // field-level flag from Field.
                aCommonSaveValue.formAuditing = mobileFormField.isAuditRequired
                aCommonSaveValue.fieldAuditing = field.isAuditRequired

                /*Form field is mandatory*/
                if (mobileFormField.isRequired == "1") {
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
                        mobileFormField.isReadOnly = "1"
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
                        mobileFormField.isReadOnly = "1"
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

                                if (mobileFormField.isShowLabelText == "1") {
                                    // The heading shows only when isShowLabelText is exactly "1";
                                    // any other value, including null, hides it.
                                    mHeading.visibility = View.VISIBLE
                                } else {
                                    mHeading.visibility = View.GONE
                                }
                                // A null fieldName gives an empty heading rather than the text
                                // "null".
                                mHeading.text = if (mobileFormField.fieldName != null) mobileFormField.fieldName else ""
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
                                mFormTag.fieldName = mobileFormField.fieldName
                                mFormTag.internalName = field.internalName
                                mFormTag.mFieldType = "KPIindicator"
                                mFormTag.mValue = aRecordValues[field.internalName]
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

}
