package com.pelronix.reilcrm.utils

import android.widget.ImageView
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FiledLookUp
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListModel
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

// Builds the date, time and lookup cells of sub-grid fields: it fills each cell and wires its
// calendar icon to a picker.
class TKSubGridFields() : CommonValues {
    /**
     * Must be assigned before setFixedListSelectedValue or setlookupLiteSelectedValue runs, or the
     * first lookup throws.
     */
    private lateinit var mDBHelper: TKDbHelper
    lateinit var mFilterFunction: TKFilterFunction

    private fun dateTimeCreation(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aCalenderIcon: ImageView,
        aBusinessValues: String?,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aSaveValue: CommonSaveValue
    ) {
        try {
            val dateFormat: String = if (!aFiledType.fieldFormat.isNullOrBlank()) {
                aFiledType.fieldFormat.toString()
            } else {
                "dd/mm/yyyy HH:mm"
            }
            // The layout tag keeps the raw stored value, while the edit text shows it reformatted.
            // Null becomes an empty string only for display, so the tag stays null.
            aSpinnerLAY.tag = aBusinessValues
            // Stored date-times are parsed as "yyyy-MM-dd HH:mm:ss.SSS" and shown in the field's
            // own format when it has one.
            aSpinnerEDT.setText(
                TKHelper().convertDateTime(
                    aBusinessValues ?: "",
                    "yyyy-MM-dd HH:mm:ss.SSS",
                    dateFormat
                )
            )
            // callDateEnterActionBuilder runs before the picker opens on every tap. The picker
            // format is worked out again at tap time using the same rule as dateFormat.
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
                    "dd/mm/yyyy HH:mm"
                })
            }
        } catch (e: Exception) {
            // A failure while filling the cell is only printed, so the cell may end up with its
            // tag set but no text or click handler.
            e.printStackTrace()
        }
    }

    private fun dateOnlyCreation(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aCalenderIcon: ImageView,
        aBusinessValues: String?,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aSaveValue: CommonSaveValue
    ) {
        val dateFormat: String = if (!aFiledType.fieldFormat.isNullOrBlank()) {
            aFiledType.fieldFormat.toString()
        } else {
            "dd/mm/yyyy"
        }
        aSpinnerLAY.tag = aBusinessValues
        // Stored dates are parsed as "yyyy-MM-dd"; null converts an empty string.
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
                "dd/mm/yyyy"
            })
        }
    }

    private fun timeOnlyCreation(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aCalenderIcon: ImageView,
        aBusinessValues: String?,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aSaveValue: CommonSaveValue
    ) {
        val timeFormat: String = if (!aFiledType.fieldFormat.isNullOrBlank()) {
            aFiledType.fieldFormat.toString()
        } else {
            "HH:mm"
        }
        aSpinnerLAY.tag = aBusinessValues
        // Stored times are parsed as "HH:mm", so the default format shows them unchanged.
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

    private fun setFixedListSelectedValue(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aTag: FormTag,
        aBusinessValues: String,
        aFiledType: Field,
        aFiledSubType: FieldSubType
    ) {
        // The display name comes from ListValue, keyed by this column's value pulled out of the
        // sub-grid row.
        val mBusinessID: String? = mDBHelper.getFieldListName(
            "ListValue",
            mFilterFunction.setColumnValueSubGrid(
                aBusinessValues,
                aFiledType.internalName,
                aFiledSubType.internalName.toString()
            )
        )
        // fieldID must be non-null here or the !! throws. If no FieldList row matches, the text
        // and layout tag stay untouched.
        val mFieldListID = mDBHelper.getFieldListID("FieldList", aFiledType.fieldID!!)
        if (mFieldListID.isNotEmpty()) {
            val mList = mDBHelper.getListData("List", mFieldListID)
            // Only the first List row decides whether the field is single- or multi-select.
            if ((mList[0] as ListModel).isMultiselect == "0") {
                aTag.multiSelect = "0"
                // Single-select: the layout tag holds the ID string. Multi-select: it holds a
                // ListValue list.
                aSpinnerLAY.tag = mFilterFunction.setColumnValueSubGrid(
                    aBusinessValues,
                    aFiledType.internalName,
                    aFiledSubType.internalName.toString()
                )
                aSpinnerEDT.setText(mBusinessID)
            } else {
                // An empty multi-select value leaves multiSelect as it was and the cell unfilled.
                if (aBusinessValues.isNotEmpty()) {
                    aTag.multiSelect = "1"
                    val mSelectedValue = mFilterFunction.setColumnValueSubGrid(
                        aBusinessValues,
                        aFiledType.internalName,
                        aFiledSubType.internalName.toString()
                    ).split(",")
                    // For "3,7" this gives two ListValue entries with IDs "3" and "7", plus the
                    // text "name3,name7,". That text is passed to removeLastChar.
                    val builder = StringBuilder()
                    val mListValueList = ArrayList<ListValue>()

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
        // The FormTag is attached on every path, even when no field list was found.
        aSpinnerEDT.tag = aTag
    }

    private fun setMultiSelectedValue(
        aTestList: List<String>,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aTableName: String
    ) {
        val dummyTestDataList = ArrayList<ListValue>()
        val builder = StringBuilder()
        // IDs keep their input order. The User table resolves names through getAssiginedUserNAme,
        // and any other table through getBusinessName.
        for (element in aTestList) {
            val dummyTestVal = ListValue()
            dummyTestVal.listValueID = element
            dummyTestDataList.add(dummyTestVal)
            builder.append(if (aTableName.equals("User", true)) mDBHelper.getAssiginedUserNAme("User", element)
                else mDBHelper.getBusinessName(aTableName, element))
            builder.append(",")
        }

        aSpinnerLAY.tag = dummyTestDataList
        aSpinnerEDT.setText(mFilterFunction.removeLastChar(builder.toString()))
    }

    private fun setlookupLiteSelectedValue(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aTag: FormTag,
        aBusinessValues: String,
        aModuleID: ArrayList<FiledLookUp>,
        aFiledType: Field,
        aFiledSubType: FieldSubType
    ) {
        // Only the first lookup entry decides both the module table and the multi-select flag.
        val mModuleTable = mDBHelper.getModuleInternalName("Module", aModuleID[0].moduleID.toString())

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
            aTag.multiSelect = "0"
            // With no module table, the cell stays blank and its layout tag is left unset, but
            // multiSelect is still "0".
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
            aTag.multiSelect = "1"
            val mSelectedValue = mFilterFunction.setColumnValueSubGrid(
                aBusinessValues,
                aFiledType.internalName,
                aFiledSubType.internalName.toString()
            ).split(",")
            setMultiSelectedValue(mSelectedValue, aSpinnerLAY, aSpinnerEDT, mModuleTable)
        }
        // The FormTag is attached on every path, carrying "0", "1" or its earlier multiSelect
        // value.
        aSpinnerEDT.tag = aTag
    }
}
