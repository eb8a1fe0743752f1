package com.pelronix.reilcrm.screens.checklist

import android.text.InputFilter
import android.text.InputType
import android.os.Parcelable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ChecklistFormTag
import com.pelronix.reilcrm.pojo.CommonChecklistCoreSaveValue
import com.pelronix.reilcrm.pojo.checklist.ChecklistFieldType
import com.pelronix.reilcrm.pojo.checklist.ChecklistFields
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.ArrayList
import java.util.HashMap

/**
 * Builds the core checklist inputs. Each input gets a ChecklistFormTag with its label, type,
 * mandatory flag and min/max, and is prefilled from saved rows whose values include its label.
 */
class TKCoreInformationFragment : Fragment(), Parcelable {

    /**
     * Must be assigned before any builder runs with saved rows. Otherwise the access throws, the
     * catch prints it, and the rest of that field's setup is skipped.
     */
    lateinit var mFilterFunction: TKFilterFunction

    private fun editTextCreation(
        aCL_Field: ChecklistFields,
        aF_Type: ChecklistFieldType,
        aEdt: TextInputEditText,
        aEJEditTextInput: TextInputLayout,
        aChecklistRequestDetail: ArrayList<HashMap<String, String>>,
        mCommon_CL_CoreSaveValue: CommonChecklistCoreSaveValue
    ) {
        // Any exception stops setup at that step. Input type, length cap and mandatory marking may
        // then be left unset.
        try {
            val mTag = ChecklistFormTag()
            mTag.setChecklistFieldID(aCL_Field.checklistFieldID)
            mTag.setFieldLabelName(aCL_Field.fieldLabelName)
            mTag.setChecklistFieldTypeName(aF_Type.checklistFieldTypeName)
            mTag.setChecklistFieldID(aCL_Field.fieldLabelName)
            mTag.setIsMandatory(aCL_Field.isMandatory)
            mTag.setMaxValue(aF_Type.maxValue)
            mTag.setMinValue(aF_Type.minValue)
            mTag.setFieldType(aF_Type.fieldSubTypeID)
            aEdt.setTag(mTag)
            aEJEditTextInput.setHint(aCL_Field.fieldLabelName)


            // A row matches if any of its values equals the label, whatever the key. When several
            // rows match, the last one sets the text.
            if (aChecklistRequestDetail.size > 0) {

                // Fill the field from the saved values that carry this label
                for (i in aChecklistRequestDetail.indices) {
                    if ((aChecklistRequestDetail.get(i) as Map<*, *>).containsValue(
                            aCL_Field.fieldLabelName
                        )
                    ) {
                        aEdt.setText(
                            mFilterFunction.setColumnValueChecklist(
                                aChecklistRequestDetail.get(i), aCL_Field.fieldLabelName,
                                "${aF_Type.checklistFieldTypeName}"
                            )
                        )
                    }
                }

                // Keep the core entry ID of the saved value for later saving
                for (i in aChecklistRequestDetail.indices) {
                    // As with the text, the last matching row decides the entry core ID.
                    if ((aChecklistRequestDetail.get(i) as Map<*, *>).containsValue(
                            aCL_Field.fieldLabelName
                        )
                    ) {
                        mCommon_CL_CoreSaveValue.checklistEntryCoreID =
                            mFilterFunction.setColumnValueChecklistAllValues(
                                aChecklistRequestDetail.get(i),
                                aCL_Field.fieldLabelName, "${aF_Type.checklistFieldTypeName}"
                            ).checkEntryCoreID
                    }
                }

            }
            // Type names are matched case-sensitively. Any name not listed here falls through to
            // plain capitalised text.
            if (aF_Type.checklistFieldTypeName.equals("Decimal")
                || aF_Type.checklistFieldTypeName.equals("Big Money") || aF_Type.checklistFieldTypeName.equals("Small Money")
            ) {
                aEdt.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)
            } else if (aF_Type.checklistFieldTypeName.equals("BigInt") || aF_Type.checklistFieldTypeName.equals("DefaultInt") || aF_Type.checklistFieldTypeName.equals("SmallInt") || aF_Type.checklistFieldTypeName.equals("TinyInt") || aF_Type.checklistFieldTypeName.equals("Tiny Integer") || aF_Type.checklistFieldTypeName.equals("Small Integer") || aF_Type.checklistFieldTypeName.equals("Int")) {

                // Only TinyInt leaves out the signed flag, so its keyboard offers no minus sign.
                // The other integer types accept negatives.
                if (aF_Type.checklistFieldTypeName.equals("TinyInt")) {
                    aEdt.setInputType(InputType.TYPE_CLASS_NUMBER)
                } else {
                    aEdt.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER)
                }
                // A null type name throws at the non-null assertion, and the catch skips the rest
                // of the setup.
                setFiledLength(
                    aEdt, TKHelper().getFieldLength(
                        aF_Type.checklistFieldTypeName!!
                    )
                )

            } else {

                if (aF_Type.checklistFieldTypeName.equals("Percentage")) {
                    aEdt.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)
                    setFiledLength(
                        aEdt, TKHelper().getFieldLength(
                            aF_Type.checklistFieldTypeName!!
                        )
                    )
                } else {
                    aEdt.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                }
            }

            // Only "1" and "0" change the marking. Any other value leaves the label as it was.
            if (aCL_Field.isMandatory.equals("1")) {
                markRequiredInRed(aEJEditTextInput)
            } else if (aCL_Field.isMandatory.equals("0")) {
                markNotRequired(aEJEditTextInput)
            }
            aEdt.setImeOptions(EditorInfo.IME_ACTION_DONE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun multiLineTextCreation(
        aCL_Field: ChecklistFields,
        aF_Type: ChecklistFieldType,
        aMultiLineEDT: TextInputEditText,
        aMulEditTextInput: TextInputLayout,
        aChecklistRequestDetail: ArrayList<HashMap<String, String>>,
        aCommon_CL_CoreSaveValue: CommonChecklistCoreSaveValue
    ) {
        try {
            val mTag = ChecklistFormTag()
            mTag.setChecklistFieldID(aCL_Field.checklistFieldID)
            mTag.setFieldLabelName(aCL_Field.fieldLabelName)
            mTag.setChecklistFieldTypeName(aF_Type.checklistFieldTypeName)
            mTag.setChecklistFieldID(aCL_Field.fieldLabelName)
            mTag.setIsMandatory(aCL_Field.isMandatory)
            mTag.setMaxValue(aF_Type.maxValue)
            mTag.setMinValue(aF_Type.minValue)

            // Unlike the single-line field, this tag gets no field type.
            aMultiLineEDT.setTag(mTag)
            aMulEditTextInput.setHint(aCL_Field.fieldLabelName)

            if (aChecklistRequestDetail.size > 0) {
                for (i in aChecklistRequestDetail.indices) {
                    if ((aChecklistRequestDetail[i] as Map<*, *>).containsValue(
                            aCL_Field.fieldLabelName
                        )
                    ) {
                        aMultiLineEDT.setText(
                            mFilterFunction.setColumnValueChecklist(
                                aChecklistRequestDetail[i],
                                aCL_Field.fieldLabelName,
                                "${aF_Type.checklistFieldTypeName}"
                            )
                        )
                    }
                }

                for (i in aChecklistRequestDetail.indices) {
                    if ((aChecklistRequestDetail[i] as Map<*, *>).containsValue(
                            aCL_Field.fieldLabelName
                        )
                    ) {
                        aCommon_CL_CoreSaveValue.checklistEntryCoreID =
                            mFilterFunction.setColumnValueChecklistAllValues(
                                aChecklistRequestDetail[i],
                                aCL_Field.fieldLabelName,
                                "${aF_Type.checklistFieldTypeName}"
                            ).checkEntryCoreID
                    }
                }
            }
            if (aCL_Field.isMandatory.equals("1")) {
                markRequiredInRed(aMulEditTextInput)
            } else if (aCL_Field.isMandatory.equals("0")) {
                markNotRequired(aMulEditTextInput)
            }
            // This is set after the saved text is loaded. The multi-line input type is applied
            // even when no rows matched.
            aMultiLineEDT.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * An empty string sets no cap. For example, "4" caps input at 4 characters. A null passes the
     * empty check and throws at the assertion, and non-numeric text throws on parse. Both are
     * caught, so the field stays uncapped. Setting the filter replaces any filters already on the
     * field.
     */
    private fun setFiledLength(aEdt: TextInputEditText, aLengthValue: String?) {
        try {
            val intValue: Int
            if (!aLengthValue.equals("")) {
                intValue = aLengthValue!!.toInt()
                aEdt.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(intValue)))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun twoOptionSwitch(
        aCL_Field: ChecklistFields, aF_Type: ChecklistFieldType,
        aSwitchCompatLayout: LinearLayout,
        aSwitchCompat: SwitchCompat,
        aChecklistRequestDetail: ArrayList<HashMap<String, String>>,
        mCommon_CL_CoreSaveValue: CommonChecklistCoreSaveValue
    ) {
        try {
            aSwitchCompatLayout.setVisibility(View.VISIBLE)
            aSwitchCompat.setText(aCL_Field.fieldLabelName)
            // The on/off text stays hidden. The listener below hides it again on every toggle.
            aSwitchCompat.setShowText(false)

            val mTag = ChecklistFormTag()
            mTag.setChecklistFieldID(aCL_Field.checklistFieldID)
            mTag.setFieldLabelName(aCL_Field.fieldLabelName)
            mTag.setChecklistFieldTypeName(aF_Type.checklistFieldTypeName)
            mTag.setChecklistFieldID(aCL_Field.fieldLabelName)
            mTag.setIsMandatory(aCL_Field.isMandatory)
            mTag.setMaxValue(aF_Type.maxValue)
            mTag.setMinValue(aF_Type.minValue)

            // The tag goes on the surrounding layout, not the switch, so anything reading it has
            // to look at the layout.
            aSwitchCompatLayout.setTag(mTag)

            if (aCL_Field.isMandatory.equals("1")) {
                markRequiredInRed(aSwitchCompat as TextView)
            } else if (aCL_Field.isMandatory.equals("0")) {
                markNotRequired(aSwitchCompat as TextView)
            }


            aSwitchCompat.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    aSwitchCompat.setShowText(false)
                }
            })

            if (aChecklistRequestDetail.size > 0) {
                for (i in aChecklistRequestDetail.indices) {
                    if ((aChecklistRequestDetail[i] as Map<*, *>).containsValue(
                            aCL_Field.fieldLabelName
                        )
                    ) {

                        val str = mFilterFunction.setColumnValueChecklist(
                            aChecklistRequestDetail[i],
                            aCL_Field.fieldLabelName,
                            "${aF_Type.checklistFieldTypeName}"
                        )

                        // A saved "yes" in any case turns the switch on
                        if (str.isEmpty()) {
                            // An empty saved value turns the switch off, as does any value other
                            // than "yes" in some case.
                            aSwitchCompat.setChecked(false)
                        } else {
                            aSwitchCompat.setChecked(
                                str == "yes"
                                        || str.equals("YES", ignoreCase = true))                        }
                    }
                }

                // The last matching row decides the entry core ID.
                for (i in aChecklistRequestDetail.indices) {
                    if ((aChecklistRequestDetail.get(i) as Map<*, *>).containsValue(
                            aCL_Field.fieldLabelName
                        )
                    ) {
                        mCommon_CL_CoreSaveValue.checklistEntryCoreID =
                            mFilterFunction.setColumnValueChecklistAllValues(
                                aChecklistRequestDetail.get(i),
                                aCL_Field.fieldLabelName, "${aF_Type.checklistFieldTypeName}"
                            ).checkEntryCoreID
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns "" for views that are not TextViews and when reading fails.
     */
    private fun getTextValue(aView: View): String {

        try {
            return if (aView is TextInputEditText) {
                val value: String = aView.getText().toString()

                // This trim removes only characters up to and including the space, which covers
                // ASCII controls. Other Unicode whitespace, such as a non-breaking space, is kept.
                value.trim { it <= ' ' }
            } else if (aView is TextView) {
                val value: String = aView.getText().toString()

                value.trim { it <= ' ' }
            } else {
                return ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }


}
