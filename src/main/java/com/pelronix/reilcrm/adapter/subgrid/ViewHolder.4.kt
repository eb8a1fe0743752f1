package com.pelronix.reilcrm.adapter.subgrid

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.MobileViewListField
import com.pelronix.reilcrm.pojo.subgrid.SecurityRoleForMobileSubgrid
import com.pelronix.reilcrm.screens.TKActionBuilder
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.pelronix.reilcrm.utils.Utility
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import com.thesurix.gesturerecycler.GestureViewHolder

class ViewHolder<Any> : GestureViewHolder<LinkedHashMap<String, String>>, CommonValues, FieldLookupListener {

    /**
     * Each holder opens its own database helper from the given context. The screen size is kept
     * for sizing linked images.
     */
    constructor(view: View, mContext: Context, mScreenSize: Int) : super(view) {
        this.mContext = mContext
        this.mDBHelper = TKDbHelper(mContext)
        this.mScreenSize = mScreenSize
    }

    /**
     * These lateinit members must be set before uiFieldgenerater runs. An unset one throws inside
     * the try, and the field is silently left out.
     */
    private lateinit var mContext: Context
    private lateinit var tkSubGridAdapter: TKSubGridAdapter
    private lateinit var mDBHelper: TKDbHelper
    private lateinit var mFragmentManager: TKFragmentManager
    private lateinit var tKSubGridFields: TKSubGridFields
    /**
     * The add and edit flags select which fill path runs. Only the combinations with exactly one
     * flag set fill values.
     */
    private var fromAdd = false
    private var fromEdit = false

    private var aViewList: ArrayList<MobileViewListField>? = null
    private var isReadOnly: String? = null
    private lateinit var mMediaFieldName: MutableSet<FileType>
    private lateinit var mFilterHashmap: HashMap<String, CommonSaveValue>
    private var mActionColorCode: String? = null

    private var imgEdit: ImageView? = null
    private var imgDelete: ImageView? = null
    private var llBgLayout: LinearLayout? = null
    private lateinit var mActionBuilder: TKActionBuilder
    private var mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>? = null

    private var mScreenSize = 0

    private var aSecurityRoleForMobileSubgrid: SecurityRoleForMobileSubgrid? = null

    // Builds the views of one sub-grid field and adds them to the grid
    fun uiFieldgenerater(
        subgridField: MobileSubgridField?, gridLayout: GridLayout,
        specs: GridLayout.LayoutParams?, subGrid: MobileSubgrid,
        itemValue: HashMap<String, String>, subGridType: String
    ) {
        val fLayInflater =
            mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with a null root ignores the layout params of the XML root. The grid cell size
        // comes from specs when the view is added.
        val aView = fLayInflater.inflate(R.layout.inflate_add_form_subgrid, null)

        // A null field still takes a cell, so the grid keeps its column layout. specs must not be
        // null on this path, because this line is outside the try and the !! would throw to the
        // caller.
        if (subgridField == null) {
            gridLayout.addView(aView, specs!!)
        } else {

            try {

                val aFieldID: String?

                var aLinkedField = false


                // For a Linked sub-grid, sourceFieldID wins unless it equals the default key, and
                // only then is the field treated as linked (display-only). Otherwise fieldID is
                // used. Any other sub-grid type gives no ID, and the field is never added, not
                // even as a placeholder.
                if (subGridType.equals(Utility.SubGridType.Linked.name, true)) {
                    if (!subgridField.sourceFieldID.equals(Utility.defaultKey, true)) {
                        aFieldID = subgridField.sourceFieldID
                        aLinkedField = true
                    } else if (!subgridField.fieldID.equals(Utility.defaultKey, true)) {
                        aFieldID = subgridField.fieldID
                    } else {
                        aFieldID = null
                    }
                } else if (subGridType.equals(Utility.SubGridType.Independent.name, true)) {
                    aFieldID = subgridField.fieldID
                } else {
                    aFieldID = null
                }

                // A null or blank ID skips building and adding completely. A null subgridField, by
                // contrast, still adds an empty placeholder view.
                if (!aFieldID.isNullOrBlank()) {
                    // Linked fields are read without the active-status filter, so a source field
                    // can still be displayed after it is deactivated.
                    val aField: Field = if (aLinkedField) {
                        mDBHelper.getFieldDetailsIsActiveNotChecked(
                            fieldID = aFieldID
                        )
                    } else {
                        Utility.getField(mDBHelper, aFieldID)
                    }


                    /* Holds the value stored when adding or updating */

                    val aCommonSaveValue = CommonSaveValue()

                    // The action-builder result is kept in a member and replaced for every field
                    // built. The calendar creators below receive the current field's list. A null
                    // fieldID throws here, and the field is skipped.
                    this.mActionBilderSaveValue =
                        mActionBuilder.checkActionBuilder(aField.fieldID!!)


                    val aFiledSubType: FieldSubType = Utility.getFieldSubType(mDBHelper, aField)


                    val aMainLayout =
                        aView.findViewById<RelativeLayout>(R.id.dynamic_subgrid_list_rootlayout)
                    val aTxtLAY = aView.findViewById<TextInputLayout>(R.id.form_add_TL)
                    val aEDT = aView.findViewById<TextInputEditText>(R.id.form_add_EDT)
                    val aMultiTxtLAY =
                        aView.findViewById<TextInputLayout>(R.id.form_add_mul_TL)
                    val aMultiTxtEDT =
                        aView.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
                    val aSpinnerLAY =
                        aView.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
                    val aSpinnerEDT =
                        aView.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
                    val aRadioGroupBtn =
                        aView.findViewById<RadioGroup>(R.id.form_radio_group)
                    val aRadioGroupBtnLAY =
                        aView.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
                    val aRadioGroupBtnLabel =
                        aView.findViewById<TextView>(R.id.form_RadioGroup_text)
                    val aSwitchCompat = aView.findViewById<SwitchCompat>(R.id.form_switch)
                    val aSwitchCompatLAY =
                        aView.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
                    val aCheckBoxLAY =
                        aView.findViewById<LinearLayout>(R.id.form_checkbox_layout)
                    val aCheckBoxLabel = aView.findViewById<TextView>(R.id.form_checkbox_text)
                    val aCheckBox =
                        aView.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
                    val aLabelLAY = aView.findViewById<LinearLayout>(R.id.ll_form_Lable)
                    val aTxtLabel = aView.findViewById<AppCompatTextView>(R.id.tv_Lable)
                    val aIMGView = aView.findViewById<ImageView>(R.id.view_img)
                    val aTxtLabelValue =
                        aView.findViewById<AppCompatTextView>(R.id.tv_Lable_value)
                    val aKPYIndicator =
                        aView.findViewById<AppCompatImageView>(R.id.ivKPYIndicator)
                    val aThreeDotsLAY =
                        aView.findViewById<LinearLayout>(R.id.ll_Threedots)

                    /*Calender EditText which Toggles Calender Icon*/
                    val aCalenderLAY =
                        aView.findViewById<RelativeLayout>(R.id.calender_LAY)
                    val aTxtLAYDate =
                        aView.findViewById<TextInputLayout>(R.id.form_editTextDate_LAY)
                    val aEDTDate =
                        aView.findViewById<TextInputEditText>(R.id.form_editTextDate_EDT)
                    val aCalenderIcon = aView.findViewById<ImageView>(R.id.edit_calender_Icon)

                    /* KPI Indicators */
                    val aLLGenericIndicator =
                        aView.findViewById<LinearLayout>(R.id.llGenericIndicator)
                    val aEDTGenericIndicator =
                        aView.findViewById<TextInputEditText>(R.id.form_genericIndicator_Edt)
                    val aTxtLAYLGenericIndicatorLayout =
                        aView.findViewById<TextInputLayout>(R.id.form_genericIndicator_TL)

                    /*Attachement UI variable*/
                    val aAttachmentLabelTextView =
                        aView.findViewById<TextView>(R.id.tv_attachment_name)
                    val aAttachmentFieldLAY =
                        aView.findViewById<LinearLayout>(R.id.lin_attachment_fields)
                    val aAttachImage =
                        aView.findViewById<ImageView>(R.id.img_attached_preview)
                    val aAttachImageLAY =
                        aView.findViewById<RelativeLayout>(R.id.rl_attachment_pick)
                    val aAttachmentFileInfoLAY =
                        aView.findViewById<LinearLayout>(R.id.lin_attachment_details)
                    val aAttachmentIcon = aView.findViewById<ImageView>(R.id.iv_file_type)
                    val aAttachmentTXTName =
                        aView.findViewById<TextView>(R.id.tv_file_name)
                    val aAttachmentDeleteIcon =
                        aView.findViewById<ImageView>(R.id.iv_file_delete)
                    val aAttachmentPlayIcon =
                        aView.findViewById<ImageView>(R.id.img_play_icon)

                    val aImageLabelLL =
                        aView.findViewById<LinearLayout>(R.id.image_label_layout)
                    val aImageLabelTxt =
                        aView.findViewById<AppCompatTextView>(R.id.txt_image_label)
                    val aImageView =
                        aView.findViewById<AppCompatImageView>(R.id.img_single_label_img)


                    // A row with no unique key gets "" as its ID. Every listener below receives
                    // that value.
                    val uniQueID =
                        if (itemValue.containsKey(Utility.uniqueKey)) itemValue[Utility.uniqueKey] else ""


                    // Only "1" forces the field read-only. Any other value leaves the field's own
                    // setting unchanged.
                    if (isReadOnly == "1") {
                        aField.isReadOnly = isReadOnly
                    }

                    // The key only has to be present. The enabled flag is copied from
                    // SubgridEditIconRecord and is null when that key is missing. The role checks
                    // below can overwrite it.
                    if (itemValue.containsKey("isDoneVisible")) {


                        aField.isFieldEnabledSubGrid = itemValue["SubgridEditIconRecord"]
                    }


                    // Role limits apply only to Independent sub-grids when a role is loaded. A
                    // user whose type matches this ID bypasses them. A null isEdit does not equal
                    // "0", so it counts as editable.
                    if (aSecurityRoleForMobileSubgrid != null &&
                        subGridType.equals(Utility.SubGridType.Independent.name, true) &&
                        !TKHelper().currentUserType.equals(
                            "11100000-0000-0000-0000-111000000002",
                            true
                        )
                    ) {

                        // Only the string "0" hides the edit icon and disables the field. Any
                        // other value enables it.
                        if (aSecurityRoleForMobileSubgrid?.isEdit.equals("0")) {

                            imgEdit?.visibility = (View.GONE)
                            aField.isFieldEnabledSubGrid = "0"
                        } else {

                            aField.isFieldEnabledSubGrid = "1"
                        }
                    }

                    // This block runs after the edit-permission block and sets
                    // isFieldEnabledSubGrid again. When both blocks run, the final enabled flag
                    // follows isDelete, not isEdit. For example, with isEdit "0" and isDelete "1",
                    // the edit icon is hidden but the field ends up enabled.
                    if (aSecurityRoleForMobileSubgrid != null &&
                        subGridType.equals(Utility.SubGridType.Independent.name, true) &&
                        !TKHelper().currentUserType.equals(
                            "11100000-0000-0000-0000-111000000002",
                            true
                        )
                    ) {

                        // Only the string "0" hides the delete icon. The enabled flag set here
                        // replaces the one set by the edit check above.
                        if (aSecurityRoleForMobileSubgrid?.isDelete.equals("0")) {

                            imgDelete?.visibility = (View.GONE)
                            aField.isFieldEnabledSubGrid = "0"

                        } else {

                            aField.isFieldEnabledSubGrid = "1"
                        }
                    }


                    aCommonSaveValue.internalName = aField.internalName
                    aCommonSaveValue.fieldName = aField.fieldName
                    aCommonSaveValue.fieldID = aField.fieldID
                    aCommonSaveValue.fieldType = aFiledSubType.internalName
                    aCommonSaveValue.fieldFormat = aField.fieldFormat
                    aCommonSaveValue.minValue = aField.minValue
                    aCommonSaveValue.maxValue = aField.maxValue
                    aCommonSaveValue.length = aField.fieldLength


                    // Backgrounds are set only for Independent sub-grids. A highlighted row uses
                    // the action colour, or white when none is set. parseColor throws on a
                    // malformed colour and llBgLayout!! throws when it is unset. Either case skips
                    // the field.
                    if (subGridType.equals(Utility.SubGridType.Independent.name, true)) {
                        if (itemValue.containsKey("is_HighLight_") && itemValue["is_HighLight_"] == "1") {
                            if (mActionColorCode.isNullOrBlank()) {
                                aMainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"))
                                aRadioGroupBtn.setBackgroundColor(Color.parseColor("#FFFFFF"))
                                llBgLayout!!.setBackgroundColor(Color.parseColor("#FFFFFF"))
                                aRadioGroupBtnLAY.setBackgroundColor(Color.parseColor("#FFFFFF"))
                            } else {
                                aMainLayout.setBackgroundColor(Color.parseColor(mActionColorCode))
                                aRadioGroupBtn.setBackgroundColor(Color.parseColor(mActionColorCode))
                                llBgLayout!!.setBackgroundColor(Color.parseColor(mActionColorCode))
                                aRadioGroupBtnLAY.setBackgroundColor(Color.parseColor(mActionColorCode))

                            }
                        } else {
                            aMainLayout.setBackgroundColor(
                                ContextCompat.getColor(
                                    mContext,
                                    R.color.white
                                )
                            )
                            aRadioGroupBtn.setBackgroundColor(
                                ContextCompat.getColor(
                                    mContext,
                                    R.color.white
                                )
                            )
                            aRadioGroupBtnLAY.setBackgroundColor(
                                ContextCompat.getColor(
                                    mContext,
                                    R.color.white
                                )
                            )

                        }
                    }

                    // Action-builder data is attached only for a non-empty list. An empty or null
                    // list leaves the save value as it is.
                    if (this.mActionBilderSaveValue != null) {

                        if (mActionBilderSaveValue!!.size > 0) {
                            aCommonSaveValue.actionBilderSaveValue = mActionBilderSaveValue
                            aCommonSaveValue.isActionBilder = true
                            aCommonSaveValue.actionBilderFieldName = aField.internalName

                            Log.d(
                                "actionBilderSaveField",
                                "" + mActionBilderSaveValue!!.size
                            )
                        }
                    }

                    // Save values for Independent sub-grids are keyed by internal name. A null
                    // name maps to "", and a repeated name replaces the earlier entry, so such
                    // fields share one slot.
                    if (subGridType.equals(Utility.SubGridType.Independent.name, true)) {
                        mFilterHashmap[aField.internalName ?: ""] = aCommonSaveValue

                    }


                    // A linked field only displays the row value. It is forced read-only, and its
                    // label comes from the field name.
                    if (aLinkedField) {
                        aTxtLabel.text = aField.fieldName ?: ""
                        aField.isReadOnly = "1"

                        if (aViewList != null && aViewList!!.size > 0) {

                            // Styling comes from the first view-list entry whose field ID matches,
                            // ignoring case. A bad fontColor or a null fontSize throws, and the
                            // field is skipped.
                            val aViewListField = aViewList!!.filter {
                                it.fieldID.equals(aFieldID, true)
                            }

                            if (aViewListField.isNotEmpty()) {
                                val aMobileViewUIData = aViewListField[0]

                                aTxtLabelValue.setTextColor(Color.parseColor(aMobileViewUIData.fontColor))
                                aTxtLabelValue.typeface =
                                    Utility.setFont(aMobileViewUIData.fontName, mContext)
                                aTxtLabelValue.textSize = aMobileViewUIData.fontSize!!.toFloat()
                            }
                        }
                    }


                    // If the sub-type name is null, the first !! throws here and the field is
                    // skipped through the catch. Past this point the name is never null. Numeric
                    // sub-types are right-aligned. Percentage is aligned here but counts as
                    // neither integer nor decimal below.
                    if (aFiledSubType.internalName?.equals("BigInt")!! ||
                        aFiledSubType.internalName?.equals("DefaultInt")!! ||
                        aFiledSubType.internalName?.equals("SmallInt")!! ||
                        aFiledSubType.internalName?.equals("TinyInt")!! ||
                        aFiledSubType.internalName?.equals("Decimal")!! ||
                        aFiledSubType.internalName?.equals("Percentage")!! ||
                        aFiledSubType.internalName?.equals("BigMoney")!! ||
                        aFiledSubType.internalName?.equals("SmallMoney")!!
                    ) {
                        aEDT.gravity = Gravity.END


                    }


                    when (aFiledSubType.internalName) {
                        "BigInt", "DefaultInt",
                        "SmallInt",
                        "TinyInt",

                        "Mobile",
                        "Phone",
                        "Website",
                        "SingleFreeText",
                        "Email",
                        "Fax",

                        "Percentage",
                        "Decimal",
                        "BigMoney",
                        "SmallMoney" -> {


                            aSpinnerLAY.visibility = View.GONE
                            aRadioGroupBtnLAY.visibility = View.GONE

                            // Linked fields keep the input hidden. Their value is shown through
                            // the label value view instead.
                            if (!aLinkedField) {
                                aTxtLAY.visibility = View.VISIBLE
                            }

                            // Integer and decimal flags are passed to the fill helpers. Percentage
                            // and the text sub-types are neither.
                            val isInteger = aFiledSubType.internalName in listOf(
                                "DefaultInt",
                                "SmallInt",
                                "TinyInt",
                                "BigInt"
                            )

                            val isDecimal = aFiledSubType.internalName in listOf(
                                "SmallMoney",
                                "Decimal",
                                "BigMoney"
                            )


                            // When both of these keys are present, the row is being refilled after
                            // a lookup returns. The value is taken from itemValue whatever the
                            // add/edit flags are, and the listener is attached again.
                            if (itemValue.containsKey("isLookUpDataPassed") &&
                                itemValue.containsKey("isLookFiledName")
                            ) {

                                editScreenEditText(
                                    itemValue,
                                    aField,
                                    aEDT,
                                    uniQueID
                                )

                                editListenerAction(
                                    aField,
                                    aFiledSubType,
                                    aEDT,
                                    aTxtLAY,
                                    aLinkedField,
                                    aTxtLabelValue,
                                    uniQueID,
                                    subGrid, isDecimal
                                )


                            } else {
                                // The add and edit paths fill a value only when exactly one of the
                                // two flags is set. When both flags are equal, no value is filled,
                                // but the listener below is still attached.
                                if (!fromEdit && fromAdd) {

                                    val value = itemValue[aField.internalName] ?: ""

                                    //add Form create Edt auto default value assign

                                    if (subGridType.equals(Utility.SubGridType.Linked.name, true)) {
                                        editScreenEditText(
                                            itemValue,
                                            aField,
                                            aEDT,
                                            uniQueID,
                                            isInteger, isDecimal
                                        )
                                    } else if (value.isNullOrBlank()) {
                                        setDefaultEditText(aField, aEDT, uniQueID)
                                    } else {
                                        editScreenEditText(
                                            itemValue,
                                            aField,
                                            aEDT,
                                            uniQueID,
                                            isInteger, isDecimal
                                        )
                                    }

                                } else if (fromEdit && !fromAdd) {
                                    editScreenEditText(
                                        itemValue,
                                        aField,
                                        aEDT,
                                        uniQueID,
                                        isInteger, isDecimal
                                    )
                                }

                                // The listener is attached in every mode, including when neither
                                // flag is set.
                                editListenerAction(
                                    aField,
                                    aFiledSubType,
                                    aEDT,
                                    aTxtLAY,
                                    aLinkedField,
                                    aTxtLabelValue,
                                    uniQueID,
                                    subGrid, isDecimal
                                )
                            }


                        }

                        "FixedList", "LookupFull",
                        "LookupLite" -> {
                            aMultiTxtLAY.visibility = View.GONE
                            aTxtLAY.visibility = View.GONE
                            aCheckBox.setVisibility(View.GONE)
                            if (!aLinkedField) {
                                aSpinnerLAY.visibility = View.VISIBLE
                            }
                            aRadioGroupBtnLAY.visibility = View.GONE

                            if (itemValue.containsKey("isLookUpDataPassed") &&
                                itemValue.containsKey("isLookFiledName")
                            ) {

                                // On lookup return, the listener is registered both before and
                                // after the edit-screen fill.
                                lookUPSpinnerListener(
                                    aSpinnerLAY,
                                    aSpinnerEDT,
                                    aField,
                                    aFiledSubType,
                                    uniQueID
                                )

                                spinnerListEditScreen(
                                    itemValue,
                                    aField,
                                    uniQueID,
                                    aFiledSubType,
                                    aSpinnerLAY,
                                    aSpinnerEDT,
                                    aLinkedField,
                                    aTxtLabelValue,
                                    subGrid
                                )

                                lookUPSpinnerListener(
                                    aSpinnerLAY,
                                    aSpinnerEDT,
                                    aField,
                                    aFiledSubType,
                                    uniQueID
                                )
                            } else {
                                if (!fromEdit && fromAdd) {

                                    val value = itemValue[aField.internalName] ?: ""

                                    // Kotlin reads this as Linked or (non-blank and key present).
                                    // A Linked sub-grid always takes the row value, or "" when the
                                    // key is absent. An Independent one takes it only when it is
                                    // not blank, so a value of "  " becomes "".
                                    val editFieldValue =
                                        if (subGridType.equals(
                                                Utility.SubGridType.Linked.name,
                                                true
                                            ) || !value.isNullOrBlank()
                                            && itemValue.containsKey(aField.internalName)
                                        ) {
                                            itemValue[aField.internalName] ?: ""
                                        } else {
                                            ""
                                        }

                                    // An empty value builds a fresh lookup. Otherwise the lookup
                                    // is built already holding the row value.
                                    if (editFieldValue.isNullOrEmpty()) {

                                        lookUPSpinnerListener(
                                            aSpinnerLAY,
                                            aSpinnerEDT,
                                            aField,
                                            aFiledSubType,
                                            uniQueID
                                        )

                                        tKSubGridFields.lookupCreation(
                                            aField, aFiledSubType, aSpinnerLAY, aSpinnerEDT,
                                            mFragmentManager, aLinkedField, aTxtLabelValue, subGrid,
                                            uniQueID, tkSubGridAdapter, adapterPosition, subGridType,
                                            itemValue, fromAdd, fromEdit
                                        )
                                    } else {
                                        lookUPSpinnerListener(
                                            aSpinnerLAY,
                                            aSpinnerEDT,
                                            aField,
                                            aFiledSubType,
                                            uniQueID
                                        )
                                        tKSubGridFields.lookUpCreationInEditForm(
                                            aField,
                                            aFiledSubType,
                                            aSpinnerLAY,
                                            aSpinnerEDT,
                                            mFragmentManager,
                                            editFieldValue,
                                            aLinkedField,
                                            aTxtLabelValue,
                                            subGrid,
                                            uniQueID,
                                            tkSubGridAdapter,
                                            adapterPosition,
                                            subGridType,
                                            itemValue,
                                            fromAdd, fromEdit
                                        )
                                    }

                                    // Kotlin binds && tighter than ||, so this reads as (empty
                                    // value and Linked) or Independent. An Independent sub-grid
                                    // always gets the lookup default, even when the row already
                                    // has a value.
                                    if (editFieldValue.isNullOrEmpty() && subGridType.equals(
                                            Utility.SubGridType.Linked.name,
                                            true
                                        ) || subGridType.equals(
                                            Utility.SubGridType.Independent.name,
                                            true
                                        )
                                    ) {
                                        setDefaultLookUpField(aField, uniQueID)
                                    }


                                } else if (fromEdit && !fromAdd) {
                                    lookUPSpinnerListener(
                                        aSpinnerLAY,
                                        aSpinnerEDT,
                                        aField,
                                        aFiledSubType,
                                        uniQueID
                                    )

                                    spinnerListEditScreen(
                                        itemValue,
                                        aField,
                                        uniQueID,
                                        aFiledSubType,
                                        aSpinnerLAY,
                                        aSpinnerEDT,
                                        aLinkedField,
                                        aTxtLabelValue,
                                        subGrid
                                    )

                                }


                                // The listener is registered again after either fill path, so in
                                // add and edit modes it is registered twice.
                                lookUPSpinnerListener(
                                    aSpinnerLAY,
                                    aSpinnerEDT,
                                    aField,
                                    aFiledSubType,
                                    uniQueID
                                )
                            }

                        }

                        "MultiHTMLText",
                        "MultiFreeText" -> {

                            if (!aLinkedField) {
                                aMultiTxtLAY.visibility = View.VISIBLE
                            }
                            aTxtLAY.visibility = View.GONE
                            aRadioGroupBtnLAY.visibility = View.GONE

                            if (itemValue.containsKey("isLookUpDataPassed") &&
                                itemValue.containsKey("isLookFiledName")
                            ) {

                                editScreenEditText(
                                    itemValue,
                                    aField,
                                    aMultiTxtEDT,
                                    uniQueID
                                )

                                editListenerAction(
                                    aField,
                                    aFiledSubType,
                                    aMultiTxtEDT,
                                    aMultiTxtLAY,
                                    aLinkedField,
                                    aTxtLabelValue,
                                    uniQueID,
                                    subGrid
                                )


                            } else {
                                if (!fromEdit && fromAdd) {


                                    val value = itemValue[aField.internalName] ?: ""

                                    //add Form create Edt auto default value assign

                                    if (subGridType.equals(Utility.SubGridType.Linked.name, true)) {
                                        editScreenEditText(
                                            itemValue,
                                            aField,
                                            aMultiTxtEDT,
                                            uniQueID
                                        )
                                    } else if (value.isNullOrBlank()) {
                                        setDefaultEditText(aField, aMultiTxtEDT, uniQueID)
                                    } else {
                                        editScreenEditText(
                                            itemValue,
                                            aField,
                                            aMultiTxtEDT,
                                            uniQueID
                                        )
                                    }

                                } else if (fromEdit && !fromAdd) {
                                    editScreenEditText(
                                        itemValue,
                                        aField,
                                        aMultiTxtEDT,
                                        uniQueID
                                    )
                                }

                                editListenerAction(
                                    aField,
                                    aFiledSubType,
                                    aMultiTxtEDT,
                                    aMultiTxtLAY,
                                    aLinkedField,
                                    aTxtLabelValue,
                                    uniQueID,
                                    subGrid
                                )
                            }

                            // Auto-grow fields get capitalised multi-line text input. Otherwise,
                            // only fields that are not required get a 100 dp height cap.
                            if (aField.isAllowAutoGrow.equals("1")) {
                                aMultiTxtEDT.inputType =
                                    InputType.TYPE_CLASS_TEXT or
                                            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                            } else {
                                if (aField.isRequired.equals("0")) {
                                    aMultiTxtEDT.isScrollContainer
                                    aMultiTxtEDT.maxHeight = (TKHelper.pxFromDp(mContext, 100))
                                }
                            }
                        }

                        "DateOnly", "TimeOnly",
                        "DateTime" -> {
                            if (!aLinkedField) {
                                aCalenderLAY.visibility = View.VISIBLE
                                aTxtLAYDate.visibility = View.VISIBLE
                            }

                            aSpinnerLAY.visibility = View.GONE
                            aMultiTxtLAY.visibility = View.GONE
                            aTxtLAY.visibility = View.GONE
                            aCheckBox.setVisibility(View.GONE)
                            aRadioGroupBtnLAY.visibility = View.GONE

                            // The same value rule as the lookup branch applies. This one is
                            // computed before the branch and is used only in add mode.
                            val value = itemValue[aField.internalName] ?: ""

                            val editFieldValue =
                                if (subGridType.equals(
                                        Utility.SubGridType.Linked.name,
                                        true
                                    ) || !value.isNullOrBlank()
                                    && itemValue.containsKey(aField.internalName)
                                ) {
                                    itemValue[aField.internalName] ?: ""
                                } else {
                                    ""
                                }


                            if (itemValue.containsKey("isLookUpDataPassed") &&
                                itemValue.containsKey("isLookFiledName")
                            ) {

                                // On lookup return, the raw map entry is passed as is and may be
                                // null. The computed editFieldValue is not used.
                                tKSubGridFields.CalenderEditTextCreationInEditForm(
                                    aField,
                                    aFiledSubType,
                                    aTxtLAYDate,
                                    aEDTDate,
                                    aCalenderIcon,
                                    mFragmentManager,
                                    itemValue[aField.internalName],
                                    aLinkedField,
                                    aTxtLabelValue,
                                    subGrid,
                                    uniQueID,
                                    tkSubGridAdapter,
                                    adapterPosition,
                                    subGridType,
                                    itemValue,
                                    fromAdd, fromEdit,
                                    mActionBilderSaveValue, aCommonSaveValue
                                )


                            } else if (!fromEdit && fromAdd) {

                                // An empty value builds an empty date picker. Otherwise the picker
                                // is built already holding the value.
                                if (editFieldValue.isNullOrEmpty()) {
                                    tKSubGridFields.CalenderEditTetxCreation(
                                        aField,
                                        aFiledSubType,
                                        aTxtLAYDate,
                                        aEDTDate,
                                        aCalenderIcon,
                                        mFragmentManager,
                                        aLinkedField,
                                        aTxtLabelValue,
                                        subGrid,
                                        uniQueID,
                                        tkSubGridAdapter,
                                        adapterPosition,
                                        subGridType,
                                        itemValue,
                                        fromAdd, fromEdit,
                                        mActionBilderSaveValue, aCommonSaveValue
                                    )
                                } else {
                                    tKSubGridFields.CalenderEditTextCreationInEditForm(
                                        aField,
                                        aFiledSubType,
                                        aTxtLAYDate,
                                        aEDTDate,
                                        aCalenderIcon,
                                        mFragmentManager,
                                        editFieldValue,
                                        aLinkedField,
                                        aTxtLabelValue,
                                        subGrid,
                                        uniQueID,
                                        tkSubGridAdapter,
                                        adapterPosition,
                                        subGridType,
                                        itemValue,
                                        fromAdd, fromEdit,
                                        mActionBilderSaveValue, aCommonSaveValue
                                    )
                                }

                                // The same grouping as the lookup branch applies: a Linked
                                // sub-grid gets the default only when it has no value, while an
                                // Independent one always gets it.
                                if (editFieldValue.isNullOrEmpty() && subGridType.equals(
                                        Utility.SubGridType.Linked.name,
                                        true
                                    ) || subGridType.equals(
                                        Utility.SubGridType.Independent.name,
                                        true
                                    )
                                ) {
                                    // The default must be in yyyy-MM-dd HH:mm:ss.SSS form. The tag
                                    // keeps that raw value, while the text shows it converted to
                                    // the field format, or to the fallback pattern when the format
                                    // is blank.
                                    val defaultValue = aField.defaultValue

                                    if (!defaultValue.isNullOrBlank()) {

                                        val aDateFormat =
                                            if (aField.fieldFormat.isNullOrBlank()) "dd/mm/yyyy HH:mm" else aField.fieldFormat

                                        aTxtLAYDate.tag = aField.defaultValue

                                        aEDTDate.setText(
                                            TKHelper().convertDateTime(
                                                aField.defaultValue ?: "",
                                                "yyyy-MM-dd HH:mm:ss.SSS",
                                                aDateFormat
                                            )
                                        )
                                    }

                                    setDefaultLookUpField(aField, uniQueID)
                                }

                            } else if (fromEdit && !fromAdd) {
                                CalenderDateEditScreen(
                                    itemValue,
                                    aField,
                                    uniQueID,
                                    aFiledSubType,
                                    aTxtLAYDate,
                                    aEDTDate,
                                    aCalenderIcon,
                                    aLinkedField,
                                    aTxtLabelValue,
                                    subGrid,
                                    mActionBilderSaveValue, aCommonSaveValue
                                )

                            }
                            // The date field is registered with the lookup listener in every mode.
                            lookUPSpinnerListener(
                                aTxtLAYDate,
                                aEDTDate,
                                aField,
                                aFiledSubType,
                                uniQueID
                            )
                        }

                        // Option fields share one lookup of the field options
                        "ToggleSwitch", "Checkbox",
                        "Radiobutton", "DropdownList" -> {

                            // One options query serves all four option sub-types. It is keyed by
                            // the resolved ID, which is the source field for linked fields.
                            val aFieldOptionList = mDBHelper.getFieldOptions(
                                "FieldOption",
                                aFieldID
                            )

                            aMultiTxtLAY.visibility = View.GONE
                            aTxtLAY.visibility = View.GONE
                            aSpinnerLAY.visibility = View.GONE

                            // These comparisons are exact-case, while the branch above them
                            // matched the same names by value.
                            if (aFiledSubType.internalName.equals("Radiobutton")) {
                                if (itemValue.containsKey("isLookUpDataPassed") &&
                                    itemValue.containsKey("isLookFiledName")
                                ) {

                                    editScreenRadioBtn(
                                        itemValue,
                                        aField,
                                        aRadioGroupBtn,
                                        uniQueID,
                                        aFiledSubType,
                                        aRadioGroupBtnLAY,
                                        aRadioGroupBtnLabel,
                                        aLinkedField,
                                        aFieldOptionList,
                                        aTxtLabelValue,
                                        subGrid
                                    )

                                    addRadioGroupChangeListener(
                                        aRadioGroupBtn,
                                        aField,
                                        subGrid,
                                        uniQueID
                                    )

                                } else {
                                    if (!fromEdit && fromAdd) {

                                        val value = itemValue[aField.internalName] ?: ""

                                        val editFieldValue =
                                            if (subGridType.equals(
                                                    Utility.SubGridType.Linked.name,
                                                    true
                                                ) || !value.isNullOrBlank()
                                                && itemValue.containsKey(aField.internalName)
                                            ) {
                                                itemValue[aField.internalName] ?: ""
                                            } else {
                                                ""
                                            }

                                        // When the row has no value, the field default is shown in
                                        // its place.
                                        tKSubGridFields.twoOptionRadioButton(
                                            aField,
                                            aFiledSubType,
                                            aRadioGroupBtnLAY,
                                            aRadioGroupBtnLabel,
                                            aRadioGroupBtn,
                                            if (editFieldValue.isNullOrEmpty()) aField.defaultValue else editFieldValue,
                                            aLinkedField,
                                            aFieldOptionList,
                                            aTxtLabelValue,
                                            subGrid, itemValue
                                        )

                                        // Read as (empty and Linked) or Independent, so an
                                        // Independent row always has the radio default applied
                                        // after the value above is shown.
                                        if (editFieldValue.isNullOrEmpty() && subGridType.equals(
                                                Utility.SubGridType.Linked.name,
                                                true
                                            ) || subGridType.equals(
                                                Utility.SubGridType.Independent.name,
                                                true
                                            )
                                        ) {
                                            setRadioBtnDefault(aField, aRadioGroupBtn, uniQueID)
                                        }


                                    } else if (fromEdit && !fromAdd) {

                                        editScreenRadioBtn(
                                            itemValue,
                                            aField,
                                            aRadioGroupBtn,
                                            uniQueID,
                                            aFiledSubType,
                                            aRadioGroupBtnLAY,
                                            aRadioGroupBtnLabel,
                                            aLinkedField,
                                            aFieldOptionList,
                                            aTxtLabelValue,
                                            subGrid
                                        )
                                    }
                                    addRadioGroupChangeListener(aRadioGroupBtn, aField, subGrid, uniQueID)
                                }
                            }

                            if (aFiledSubType.internalName.equals("Checkbox")) {
                                if (itemValue.containsKey("isLookUpDataPassed") &&
                                    itemValue.containsKey("isLookFiledName")
                                ) {

                                    checkBoxEditScreen(
                                        itemValue,
                                        aField,
                                        uniQueID,
                                        aFiledSubType,
                                        aCheckBoxLAY,
                                        aCheckBoxLabel,
                                        aCheckBox,
                                        aLinkedField,
                                        aTxtLabelValue,
                                        aFieldOptionList,
                                        subGrid
                                    )

                                    addCheckBoxChangeListener(
                                        aCheckBox,
                                        aField,
                                        subGrid,
                                        uniQueID
                                    )
                                } else {
                                    if (!fromEdit && fromAdd) {

                                        val value = itemValue[aField.internalName] ?: ""

                                        val editFieldValue =
                                            if (subGridType.equals(
                                                    Utility.SubGridType.Linked.name,
                                                    true
                                                ) || !value.isNullOrBlank()
                                                && itemValue.containsKey(aField.internalName)
                                            ) {
                                                itemValue[aField.internalName] ?: ""
                                            } else {
                                                ""
                                            }

                                        tKSubGridFields.twoOptionCheckBox(
                                            aField,
                                            aFiledSubType,
                                            aCheckBoxLAY,
                                            aCheckBoxLabel,
                                            aCheckBox,
                                            if (editFieldValue.isNullOrEmpty()) aField.defaultValue else editFieldValue,
                                            aLinkedField,
                                            aTxtLabelValue,
                                            aFieldOptionList,
                                            subGrid
                                        )

                                        // Read as (empty and Linked) or Independent, so an
                                        // Independent row always has the checkbox default applied.
                                        if (editFieldValue.isNullOrEmpty() && subGridType.equals(
                                                Utility.SubGridType.Linked.name,
                                                true
                                            ) || subGridType.equals(
                                                Utility.SubGridType.Independent.name,
                                                true
                                            )
                                        ) {
                                            setDefaultCheckBox(aField, uniQueID)
                                        }


                                    } else if (fromEdit && !fromAdd) {
                                        checkBoxEditScreen(
                                            itemValue,
                                            aField,
                                            uniQueID,
                                            aFiledSubType,
                                            aCheckBoxLAY,
                                            aCheckBoxLabel,
                                            aCheckBox,
                                            aLinkedField,
                                            aTxtLabelValue,
                                            aFieldOptionList,
                                            subGrid
                                        )
                                    }

                                    addCheckBoxChangeListener(aCheckBox, aField, subGrid, uniQueID)
                                }

                            }

                            if (aFiledSubType.internalName.equals("ToggleSwitch")) {

                                if (itemValue.containsKey("isLookUpDataPassed") &&
                                    itemValue.containsKey("isLookFiledName")
                                ) {


                                    switchEditScreen(
                                        itemValue,
                                        aField,
                                        uniQueID,
                                        aFiledSubType,
                                        aSwitchCompatLAY,
                                        aSwitchCompat,
                                        aLinkedField,
                                        aTxtLabelValue,
                                        aFieldOptionList,
                                        subGrid
                                    )


                                    addSwitchChangeListener(
                                        aSwitchCompat,
                                        aField,
                                        subGrid,
                                        uniQueID
                                    )

                                } else {
                                    if (!fromEdit && fromAdd) {
                                        val value = itemValue[aField.internalName] ?: ""

                                        val editFieldValue =
                                            if (subGridType.equals(
                                                    Utility.SubGridType.Linked.name,
                                                    true
                                                ) || !value.isNullOrBlank()
                                                && itemValue.containsKey(aField.internalName)
                                            ) {
                                                itemValue[aField.internalName] ?: ""
                                            } else {
                                                ""
                                            }

                                        tKSubGridFields.twoOptionSwitch(
                                            aField, aFiledSubType, aSwitchCompatLAY, aSwitchCompat,
                                            if (editFieldValue.isNullOrEmpty()) aField.defaultValue else editFieldValue,
                                            aLinkedField, aTxtLabelValue, aFieldOptionList, subGrid
                                        )

                                        // Read as (empty and Linked) or Independent, so an
                                        // Independent row always has the switch default applied.
                                        if (editFieldValue.isNullOrEmpty() && subGridType.equals(
                                                Utility.SubGridType.Linked.name,
                                                true
                                            ) || subGridType.equals(
                                                Utility.SubGridType.Independent.name,
                                                true
                                            )
                                        ) {
                                            setSwitchDefault(aField, uniQueID)
                                        }

                                    } else if (fromEdit && !fromAdd) {

                                        switchEditScreen(
                                            itemValue,
                                            aField,
                                            uniQueID,
                                            aFiledSubType,
                                            aSwitchCompatLAY,
                                            aSwitchCompat,
                                            aLinkedField,
                                            aTxtLabelValue,
                                            aFieldOptionList,
                                            subGrid
                                        )

                                    }

                                    addSwitchChangeListener(aSwitchCompat, aField, subGrid, uniQueID)
                                }
                            }

                            // The dropdown reuses the spinner views, which were hidden above.
                            // Showing them is left to the dropdown helpers.
                            if (aFiledSubType.internalName.equals("DropdownList")) {

                                if (itemValue.containsKey("isLookUpDataPassed") &&
                                    itemValue.containsKey("isLookFiledName")
                                ) {

                                    dropDownEditScreen(
                                        itemValue,
                                        aField,
                                        uniQueID,
                                        aFiledSubType,
                                        aSpinnerLAY,
                                        aSpinnerEDT,
                                        aLinkedField,
                                        aTxtLabelValue,
                                        subGrid
                                    )


                                    dropDownList(
                                        aSpinnerLAY,
                                        aSpinnerEDT,
                                        aField,
                                        aFiledSubType,
                                        uniQueID
                                    )
                                } else {
                                    if (!fromEdit && fromAdd) {

                                        val value = itemValue[aField.internalName] ?: ""

                                        val editFieldValue =
                                            if (subGridType.equals(
                                                    Utility.SubGridType.Linked.name,
                                                    true
                                                ) || !value.isNullOrBlank()
                                                && itemValue.containsKey(aField.internalName)
                                            ) {
                                                itemValue[aField.internalName] ?: ""
                                            } else {
                                                ""
                                            }


                                        tKSubGridFields.twoOptionDropDown(
                                            aField,
                                            aFiledSubType,
                                            aSpinnerLAY,
                                            aSpinnerEDT,
                                            if (editFieldValue.isNullOrEmpty()) aField.defaultValue else editFieldValue,
                                            aLinkedField,
                                            aTxtLabelValue,
                                            subGrid
                                        )

                                        // Read as (empty and Linked) or Independent. The dropdown
                                        // default is written through the spinner text field, the
                                        // same way a plain text default is.
                                        if (editFieldValue.isNullOrEmpty() && subGridType.equals(Utility.SubGridType.Linked.name,
                                                true) || subGridType.equals(Utility.SubGridType.Independent.name, true)) {
                                            setDefaultEditText(aField, aSpinnerEDT, uniQueID)
                                        }

                                    } else if (fromEdit && !fromAdd) {
                                        dropDownEditScreen(
                                            itemValue,
                                            aField,
                                            uniQueID,
                                            aFiledSubType,
                                            aSpinnerLAY,
                                            aSpinnerEDT,
                                            aLinkedField,
                                            aTxtLabelValue,
                                            subGrid
                                        )

                                    }

                                    dropDownList(aSpinnerLAY, aSpinnerEDT, aField, aFiledSubType, uniQueID)
                                }
                            }
                        }
                        "Image", "Signature", "Video", "Document" -> {

                            if (!aLinkedField) {

                                aAttachmentFieldLAY.visibility = View.VISIBLE
                                val aParentView =
                                    aView.findViewById<RelativeLayout>(R.id.fragmentImage)

                                // Only editable media fields are recorded here, so linked media
                                // are never collected for upload.
                                mMediaFieldName.add(
                                    FileType(
                                        aField.internalName ?: "",
                                        aFiledSubType.internalName ?: "",
                                        aField.fieldID ?: ""
                                    )
                                )



                                if (itemValue.containsKey("isLookUpDataPassed") &&
                                    itemValue.containsKey("isLookFiledName")
                                ) {


                                    tKSubGridFields.attachmentUploadCreationForEdit(
                                        aField,
                                        aFiledSubType,
                                        aAttachImage,
                                        aAttachImageLAY,
                                        aAttachmentLabelTextView,
                                        aFiledSubType.internalName!!,
                                        aAttachmentDeleteIcon,
                                        aAttachmentFileInfoLAY,
                                        aAttachmentIcon,
                                        aAttachmentTXTName,
                                        aAttachmentPlayIcon,
                                        aParentView,
                                        itemValue,
                                        subGrid
                                    )
                                } else {
                                    val value = itemValue[aField.internalName] ?: ""


                                    // A new upload widget is built when the value is blank and the
                                    // screen is not in pure edit mode. Any other case, including
                                    // edit mode with a blank value, uses the edit widget. For
                                    // example, fromEdit=true and fromAdd=false with a blank value
                                    // still takes the edit path.
                                    if ((!fromEdit || fromAdd) && value.isNullOrBlank()) {

                                        tKSubGridFields.attachmentUploadCreation(
                                            aField,
                                            aFiledSubType,
                                            aAttachImage,
                                            aAttachImageLAY,
                                            aAttachmentLabelTextView,
                                            aFiledSubType.internalName!!,
                                            aParentView,
                                            itemValue,
                                            subGrid
                                        )

                                    } else {

                                        tKSubGridFields.attachmentUploadCreationForEdit(
                                            aField,
                                            aFiledSubType,
                                            aAttachImage,
                                            aAttachImageLAY,
                                            aAttachmentLabelTextView,
                                            aFiledSubType.internalName!!,
                                            aAttachmentDeleteIcon,
                                            aAttachmentFileInfoLAY,
                                            aAttachmentIcon,
                                            aAttachmentTXTName,
                                            aAttachmentPlayIcon,
                                            aParentView,
                                            itemValue,
                                            subGrid
                                        )
                                    }
                                }
                            } else {
                                // A linked Image or Signature shows a picture instead of text, and
                                // only when the sub-grid's linked module is found. A linked Video
                                // or Document gets no special display.
                                if (aFiledSubType.internalName.equals("Signature") || aFiledSubType.internalName.equals(
                                        "Image"
                                    )
                                ) {
                                    aTxtLabelValue.visibility = View.GONE
                                    aIMGView.visibility = View.VISIBLE
                                    val aModule = mDBHelper.getModule(
                                        "Module",
                                        subGrid.linkedModuleID ?: ""
                                    )
                                    if (!aModule.moduleID.isNullOrBlank()) {
                                        setViewImage(
                                            aIMGView,
                                            itemValue[aField.internalName],
                                            aModule,
                                            mScreenSize
                                        )
                                    }
                                }
                            }
                        }
                        "KPIindicator" -> {
                            // A linked KPI shows an indicator icon next to the value. An editable
                            // one shows the indicator input.
                            if (aLinkedField) {
                                setGenericIndicatorForView(
                                    aKPYIndicator, aTxtLabelValue, itemValue[aField.internalName],
                                    itemValue, aThreeDotsLAY
                                )
                            } else {
                                aLLGenericIndicator.visibility = View.VISIBLE
                                setGenericIndicator(
                                    aEDTGenericIndicator,
                                    aTxtLAYLGenericIndicatorLayout,
                                    aField,
                                    itemValue[aField.internalName]
                                )
                            }
                        }
                    }

                    // Only linked fields show the label row. Editable fields rely on their input
                    // hint.
                    if (aLinkedField) {
                        aLabelLAY.visibility = View.VISIBLE
                    }

                    // The view is added to the grid only as the last step. Any exception thrown
                    // before this line goes to the catch below, so that field is left out of the
                    // grid with no visible error.
                    gridLayout.addView(aView, specs)
                }


            } catch (e: Exception) {
                // The exception is only printed. The grid simply lacks this field.
                e.printStackTrace()
            }
        }

    }
}
