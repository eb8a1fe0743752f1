package com.pelronix.reilcrm.utils

import android.content.Context
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.screens.TKActionBuilder
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Runs action-builder rules for date fields in a sub grid on focus, leave and change.
 */
class TKSubGridFields: CommonValues {

    private lateinit var mActionBuilder: TKActionBuilder
    private lateinit var aTaskCommonVal: ArrayList<CommonSaveValue>

    private var mContext: Context? = null

    /**
     * Runs the FieldOnFocus rules for a date field. Nothing happens unless aSaveValue is marked as
     * an action-builder value and a rule list is given.
     */
    private fun callDateEnterActionBuilder(
        aEditText: TextInputEditText,
        aEditTextInputLAY: TextInputLayout,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue,
        aField: Field
    ) {
        if (aSaveValue.isActionBilder && actionBilderSaveValue != null) {
            // The try wraps the whole loop, so one failing rule stops all rules after it.
            try {
                for (index in 0 until actionBilderSaveValue.size) {
                    val triggerOnType = actionBilderSaveValue[index].triggerOnTypeInternalName
                    val triggerActionInternalName = actionBilderSaveValue[index].triggerActionInternalName
                    // ConcatAction rules are never run from these date paths. They are skipped
                    // before any field matching.
                    if (triggerActionInternalName.equals("ConcatAction", ignoreCase = true)) {
                        continue
                    }
                    // A rule applies to this field when any of its four action values equals the
                    // field's internal name, ignoring case.
                    if (actionBilderSaveValue[index].actionValue1.equals(aField.internalName, ignoreCase = true) ||
                        actionBilderSaveValue[index].actionValue2.equals(aField.internalName, ignoreCase = true) ||
                        actionBilderSaveValue[index].actionValue3.equals(aField.internalName, ignoreCase = true) ||
                        actionBilderSaveValue[index].actionValue4.equals(aField.internalName, ignoreCase = true)
                    ) {
                        // A rule naming this field runs only on focus, with non-empty text that is
                        // a valid date in the field format. An invalid date shows an alert and
                        // skips the rule.
                        if (aSaveValue.isActionBilder && triggerOnType == "FieldOnFocus") {
                            if (aEditText.text.toString().isNotEmpty()) {
                                if (TKHelper().isDateValid(aEditText.text.toString(), aField.fieldFormat.toString())) {
                                    // Each rule is handed over alone in a one-element list, so
                                    // dateAndTimeActionBuilder handles exactly that rule.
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
                        // Rules that do not name this field still run on focus, without any date
                        // check.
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
     * Runs the FieldOnLeave rules for a date field, with the same matching rules as the focus
     * handler.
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
                        // On leave, a rule naming this field needs non-empty text that is a valid
                        // date, the same as on focus.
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
                        // Rules that do not name this field run on leave whatever the text holds.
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
     * Unlike focus and leave, no field matching is done here. Every non-ConcatAction FieldOnChange
     * rule runs while the text is non-empty. The aTaskCommonVal parameter shadows the property of
     * the same name.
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
                            if (mSubGridDateActionBuilder) {
                                // After each rule that runs, the text is rewritten from aDate in
                                // the tag's field format.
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
     * Writes the field's value into aTaskCommonVal, the layout tag and the text. Then it runs each
     * non-ConcatAction rule whose trigger equals aAction.
     */
    private fun dateAndTimeActionBuilder(
        aEditText: TextInputEditText,
        aEditTextInputLAY: TextInputLayout,
        aField: Field,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue,
        aAction: String
    ) {
        // The edit text's tag must be a FormTag. This cast runs outside the try below, so a
        // failure here propagates to the calling loop, whose catch ends the remaining rules.
        val mTag = aEditText.tag as FormTag
        val mTempTag = mTag
        // Replaces the property with a fresh one-element list holding only this field's current
        // value, which is what the action builder receives for every rule below.
        aTaskCommonVal = ArrayList()
        val mUpdateCommonSave = CommonSaveValue()
        mUpdateCommonSave.fieldName = mTempTag.fieldName
        mUpdateCommonSave.internalName = mTempTag.internalName
        mUpdateCommonSave.fieldType = mTempTag.mFieldType
        // Input and output format are both the field format, so the saved value stays in display
        // form.
        mUpdateCommonSave.value = TKHelper().convertDateTime(
            aEditText.text.toString(),
            aField.fieldFormat.toString(),
            aField.fieldFormat.toString()
        )
        aTaskCommonVal.add(mUpdateCommonSave)
        // The database-format value is kept on the layout's tag, while the text box keeps the
        // display format. The format lookup key is the field format plus "DataBase": a fieldFormat
        // of "dd/MM/yyyy" asks for "dd/MM/yyyyDataBase".
        aEditTextInputLAY.tag = TKHelper().convertDateTime(
            aEditText.text.toString(),
            aField.fieldFormat.toString(),
            TKHelper().getDateTimeFormatBasedOnAction(aField.fieldFormat.toString() + "DataBase")
        )
        // Both values above are derived from the text before it is rewritten here, so this
        // assignment has to stay after them.
        aEditText.setText(
            TKHelper().convertDateTime(
                aEditText.text.toString(),
                aField.fieldFormat.toString(),
                aField.fieldFormat.toString()
            )
        )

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
                        // aAction is "FieldOnFocus" or "FieldOnLeave" as passed by the callers
                        // here, so only rules of that trigger run.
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
                        // Rules that do not name this field run on a matching trigger without the
                        // empty-text or date-validity checks.
                        if (aSaveValue.isActionBilder && triggerOnType == aAction) {
                            val mTempActionBuilderSaveValue = ArrayList<ActionBuilderSaveValue>()
                            mTempActionBuilderSaveValue.add(actionBilderSaveValue[index])
                            // Rules that do not name this field go through setDateAction instead
                            // of setSubGridDateActionBuilder.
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

}
