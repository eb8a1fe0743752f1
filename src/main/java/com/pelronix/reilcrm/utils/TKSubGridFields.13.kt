package com.pelronix.reilcrm.utils

import android.content.Context
import com.pelronix.reilcrm.adapter.subgrid.FieldLookupListener
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldLookUpFieldAssignment
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.webservice.CommonValues
import java.util.ArrayList

/**
 * Turns a lookup selection in a subgrid row into field updates. Each update goes to the optional
 * listener and to the row's adapter. mContext and mDBHelper must be set before a lookup update
 * arrives, or the non-null assertions throw.
 */
class TKSubGridFields : CommonValues {
    private var mContext: Context? = null
    /**
     * Optional. When it is null the adapter is still told which field was selected.
     */
    private var mFieldLookupListener: FieldLookupListener? = null
    private var mDBHelper: TKDbHelper? = null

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
        val result = ArrayList<AddFormValue>()
        // A null result only hides the keyboard and changes nothing.
        if (lookUpPassData == null) {
            return
        }
        val addFormValues = ArrayList<AddFormValue>()
        // Assignments come from the named table, keyed by the looked-up field. A null fieldID
        // throws here.
        val fieldLookUpFieldAssignments: ArrayList<FieldLookUpFieldAssignment> =
            mDBHelper!!.getFieldLookUpFieldAssignment(
                "FieldLookUpFieldAssignment",
                lookUpPassData.fieldID!!
            )
        // Values are built once for all assignments. Each target then picks its value by
        // case-insensitive internalName, using the first match.
        val addFormValues1 = getDataValues(fieldLookUpFieldAssignments, lookUpPassData)

        // A multiselect lookup with both layouts present only updates the tags and returns, so no
        // assignments are pushed to other fields. If either layout is null, it falls through to
        // the single-value handling.
        if (subGridLookUpLocal?.multiselect.equals("1") && subGridLookUpLocal?.subgridTextInputLayout != null && subGridLookUpLocal.subgridEditTextLayout != null) {
            setSpinnerTagMutipleValue(subGridLookUpLocal.subgridEditTextLayout!!, lookUpPassData, subGridLookUpLocal.subgridTextInputLayout!!)
            return
        }

        // The looked-up field is only refreshed here when it is a full lookup. The assigned fields
        // are updated afterwards, in assignment order.
        if (fieldLookUpFieldAssignments.size > 0) {
            // A null fieldID is looked up as an empty ID.
            val field: Field = Utility.getField(mDBHelper, lookUpPassData.fieldID ?: "")
            val fieldSubType: FieldSubType = Utility.getFieldSubType(mDBHelper, field)
            fieldSubType.let {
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
                        subGridLookUpLocal?.tkSubGridAdapter?.setLookUpSelected(
                            subGridLookUpLocal.adapterPosition, field.internalName
                                ?: "", subGridLookUpLocal
                        )
                    }
                    else -> {}
                }
            }
            for (fieldLookUpFieldAssignment in fieldLookUpFieldAssignments) {
                var aFieldName = ""
                // Linked subgrids match the assignment target on fieldID first. A match on
                // sourceFieldID then replaces it, so aFieldName can hold a source field ID.
                if (subGridLookUpLocal?.subGridType.equals(Utility.SubGridType.Linked.name,true)) {
                    // The assertion throws if the row has no subGridFields list.
                    val split = subGridLookUpLocal?.subGridFields?.filter { mField -> mField.fieldID.equals(fieldLookUpFieldAssignment.assignToFieldID) }!!
                    if (split.isNotEmpty()) {
                        aFieldName = split[0].fieldID?:""
                    }
                    val splitTo =
                        subGridLookUpLocal!!.subGridFields!!.filter { mField -> mField.sourceFieldID.equals(fieldLookUpFieldAssignment.assignToFieldID) }
                    // The source-field match takes precedence over the field-ID match above.
                    if (splitTo.isNotEmpty()) aFieldName = splitTo[0].sourceFieldID?:""

                }else  if (subGridLookUpLocal?.subGridType.equals(Utility.SubGridType.Independent.name,true)){
                    val split = subGridLookUpLocal?.subGridFields?.filter { mField -> mField.fieldID.equals(fieldLookUpFieldAssignment.assignToFieldID) }!!
                    if (split.isNotEmpty()) aFieldName = split[0].fieldID?:""
                }
                // Assignments whose target is not a field of this subgrid are ignored.
                if (aFieldName.isNotBlank()){
                   val mSubField = Utility.getField(mDBHelper,aFieldName)
                    val mSubFieldSubType: FieldSubType = Utility.getFieldSubType(mDBHelper, mSubField)
                    mSubFieldSubType.let { fieldSubType1 ->
                        when (fieldSubType1.internalName) {
                            "FixedList", "LookupLite", "LookupFull", "Checkbox", "Radiobutton", "DropdownList", "ToggleSwitch" -> {
                                val aFilters =
                                    addFormValues1.filter { aForm -> aForm.internalName.equals(mSubField.internalName, true) }
                                // These four types and FixedList/LookupLite are handled the same
                                // way: the first matching value is sent as is.
                                if (fieldSubType1.internalName.equals(
                                        "Radiobutton",
                                        false
                                    ) || fieldSubType1.internalName == "Checkbox" || fieldSubType1.internalName == "ToggleSwitch" || fieldSubType1.internalName == "DropdownList"
                                ) {
                                    // If the built values contain no entry for this field, it is
                                    // left untouched.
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
                                        // Runs even without a listener, so the row still records
                                        // the selection.
                                        subGridLookUpLocal?.tkSubGridAdapter?.setLookUpSelected(
                                            subGridLookUpLocal.adapterPosition, mSubField.internalName
                                                ?: "", subGridLookUpLocal
                                        )
                                    }
                                } else if (fieldSubType1.internalName == "FixedList" || fieldSubType1.internalName == "LookupLite") {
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
                                    // When the assignment's module matches the looked-up module,
                                    // the selected ID goes to the original lookup field rather
                                    // than to the assigned subgrid field. Otherwise the assigned
                                    // field gets its assignment value, as the other list types do.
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
                                val aFilters =
                                    addFormValues1.filter { aForm -> aForm.internalName.equals(mSubField.internalName, true) }
                                if (aFilters.isNotEmpty()) {
                                    // Only the first value with this field's internalName is used.
                                    val selectValue: String = aFilters[0].value

                                    var aIsUserConference = false
                                    val aImageUrl: String

                                    // For "User" lookups a non-blank value becomes a path under
                                    // the site URL and is flagged for the adapter. For example,
                                    // site URL "S" and value "a.png" give
                                    // "S/tkcontainer/User/a.png". A blank value passes through
                                    // unflagged.
                                    if (lookUpPassData.internalName == "User") {
                                        aImageUrl = if (selectValue.isNullOrBlank()) {
                                            selectValue
                                        } else {
                                            var hostName = TKPrefs.getString("login_siteURL","")?:""
                                            // With no stored site URL the value is sent unchanged,
                                            // but the flag is still set.
                                            if (hostName.isNotEmpty()) {
                                                hostName += "/tkcontainer/User/"
                                            }
                                            aIsUserConference = true
                                            "$hostName${aFilters[0].value}"
                                        }
                                    } else {
                                        aImageUrl = selectValue
                                    }

                                    if (mFieldLookupListener != null) {
                                        mFieldLookupListener!!.onFiledLookupUpdate(
                                            mSubField.internalName!!, aImageUrl,
                                            subGridLookUpLocal?.uniQueID ?: "", subGridLookUpLocal?.adapterPosition, this
                                        )
                                    }
                                    // The flag tells the adapter the value was built from the site
                                    // URL.
                                    subGridLookUpLocal?.tkSubGridAdapter?.setLookUpSelected(
                                        subGridLookUpLocal.adapterPosition, mSubField.internalName
                                            ?: "", subGridLookUpLocal, aIsUserConference
                                    )
                                }
                            }
                            "Mobile", "DefaultInt", "Website", "MultiHTMLText", "SmallMoney", "Decimal", "SmallInt", "Fax", "Email", "Phone", "TinyInt", "BigMoney", "MultiFreeText", "Percentage", "BigInt", "SingleFreeText" -> {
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
            val field: Field = Utility.getField(mDBHelper, lookUpPassData.fieldID ?: "")
            val fieldSubType: FieldSubType = Utility.getFieldSubType(mDBHelper, field)
            // With no assignments, only the looked-up field itself is updated, and only for
            // single-select rows. A null multiselect or null row updates nothing.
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
                            // Date and time fields take the formatted selected ID, not an
                            // assignment value.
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

}
