package com.pelronix.reilcrm.screens.checklist

import android.os.Parcelable
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ChecklistFormTag
import com.pelronix.reilcrm.pojo.CommonChecklistCoreSaveValue
import com.pelronix.reilcrm.pojo.checklist.ChecklistFieldType
import com.pelronix.reilcrm.pojo.checklist.ChecklistFields
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class TKCoreInformationFragment : Fragment(), Parcelable {

    /**
     * This must be assigned before any field is built; otherwise the access throws, the catch
     * below swallows it, and the field is left half set up.
     */
    lateinit var mFilterFunction : TKFilterFunction

    /**
     * Sets up a date, date-time or time input for a checklist field, fills it from the
     * saved business values and attaches the matching picker to the icon.
     */
    private fun calenderEditTextCreation(aChecklistField: ChecklistFields,
                                         aFiledType: ChecklistFieldType,
                                         aCalenderEditLAY:TextInputLayout,
                                         aSpinnerEDT: TextInputEditText,
                                         aCalenderIcon: ImageView,
                                         aCommonChecklistCoreSaveValue : CommonChecklistCoreSaveValue,
                                         aBusinessValues: ArrayList<HashMap<String, String>>
    ){
        try {
            // Disabling focus, the soft keyboard and the cursor keeps typing out of the field, so
            // its text only ever comes from the values loaded here or from the picker attached
            // below.
            aSpinnerEDT.isFocusable = false
            aSpinnerEDT.setShowSoftInputOnFocus(false)
            aSpinnerEDT.isCursorVisible = false

            aCalenderEditLAY.hint = aChecklistField.fieldLabelName

            val tag = ChecklistFormTag()
            tag.checklistFieldID = aChecklistField.checklistFieldID
            tag.fieldLabelName = aChecklistField.fieldLabelName
            tag.checklistFieldTypeName = aFiledType.checklistFieldTypeName
            tag.checklistFieldID = aChecklistField.fieldLabelName
            tag.isMandatory = aChecklistField.isMandatory
            tag.maxValue = aFiledType.maxValue
            tag.minValue = aFiledType.minValue
            aSpinnerEDT.tag = tag

            // Only "1" or "0" change the required marking; any other value leaves the layout as it
            // is.
            if (aChecklistField.isMandatory.equals("1", ignoreCase = false)) {
                markRequiredInRed(aCalenderEditLAY)
            }
            else if (aChecklistField.isMandatory.equals("0", ignoreCase = false)) {
                markNotRequired(aCalenderEditLAY)
            }

            // Type names are compared case-sensitively. A name matching none of the branches gets
            // no icon, no length limit and no picker.
            val dateTime = aFiledType.checklistFieldTypeName.equals("DateTime", ignoreCase = false)
            if (dateTime){
                // 16 is the length of "dd/MM/yyyy HH:mm", the display pattern for both loaded and
                // picked values.
                TKHelper().setEditTextMaxLength(aSpinnerEDT, 16)
                aCalenderIcon.setImageResource(R.drawable.ic_date_time_icon)

                // With no saved rows, the field stays empty, but the icon and picker are still set
                // up.
                if (aBusinessValues.size > 0) {
                    for (i in aBusinessValues.indices) {
                        // The label is matched against any value in the row's map, not against a
                        // key.
                        if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                            val resultValue = mFilterFunction.setColumnValueChecklist(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                "${aFiledType.checklistFieldTypeName}"
                            )

                            if (resultValue.isNotEmpty()) {
                                val dateTimeValue = TKHelper().convertDateTime(
                                    resultValue,
                                    "yyyy-MM-dd HH:mm:ss.SSS",
                                    "dd/MM/yyyy HH:mm"
                                )

                                aCommonChecklistCoreSaveValue.value = dateTimeValue
                                tag.value = dateTimeValue
                                aSpinnerEDT.setText(dateTimeValue)
                                aSpinnerEDT.tag = tag
                                // The layout's tag holds the display-formatted string, not the
                                // stored format.
                                aCalenderEditLAY.tag = dateTimeValue



                            }
                            // The loop stops at the first row whose values contain the label, even
                            // if that row's value is empty, so later rows are never read for the
                            // value.
                            break
                        }
                    }
                    // This loop has no break, so when several rows match, the entry core ID from
                    // the last matching row is the one kept.
                    for (i in aBusinessValues.indices) {
                        if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                            val businessValueID = mFilterFunction.setColumnValueChecklistAllValues(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                "${aFiledType.checklistFieldTypeName}"
                            )

                            aCommonChecklistCoreSaveValue.checklistEntryCoreID = businessValueID.checkEntryCoreID

                        }

                    }

                }
                // The picker writes back using the same pattern the loaded value was converted to,
                // so both stay in one format.
                aCalenderIcon.setOnClickListener { dateTimePickerDialog(aSpinnerEDT,aCalenderEditLAY,"dd/MM/yyyy HH:mm") }
            }
            else if (aFiledType.checklistFieldTypeName.equals("DateOnly", ignoreCase = false)||
                aFiledType.checklistFieldTypeName.equals("Date", ignoreCase = false)){
                // 10 is the length of the "dd/MM/yyyy" display pattern.
                TKHelper().setEditTextMaxLength(aSpinnerEDT, 10)
                aCalenderIcon.setImageResource(R.drawable.ic_date_icon)

                if (aBusinessValues.size > 0) {
                    for (i in aBusinessValues.indices) {
                        if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                            val resultValue = mFilterFunction.setColumnValueChecklist(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                "${aFiledType.checklistFieldTypeName}"
                            )

                            if (resultValue.isNotEmpty()) {
                                val dateTimeValue = TKHelper().convertDateTime(
                                    resultValue,
                                    "yyyy-MM-dd",
                                    "dd/MM/yyyy"
                                )

                                aCommonChecklistCoreSaveValue.value = dateTimeValue
                                tag.value = dateTimeValue
                                aSpinnerEDT.setText(dateTimeValue)
                                aSpinnerEDT.tag = tag
                                aCalenderEditLAY.tag = dateTimeValue


                            }
                            break
                        }
                    }
                    for (i in aBusinessValues.indices) {
                        if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                            val businessValueID = mFilterFunction.setColumnValueChecklistAllValues(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                "${aFiledType.checklistFieldTypeName}"
                            )

                            aCommonChecklistCoreSaveValue.checklistEntryCoreID = businessValueID.checkEntryCoreID

                        }

                    }

                }

                aCalenderIcon.setOnClickListener { datePickerDialog(aSpinnerEDT,aCalenderEditLAY,"dd/MM/yyyy") }
            }

            else if (aFiledType.checklistFieldTypeName.equals("TimeOnly", ignoreCase = false)||
                aFiledType.checklistFieldTypeName.equals("Time", ignoreCase = false)){
                // 5 is the length of the "HH:mm" display pattern.
                TKHelper().setEditTextMaxLength(aSpinnerEDT, 5)
                aCalenderIcon.setImageResource(R.drawable.ic_time_icon)

                if (aBusinessValues.size > 0) {
                    for (i in aBusinessValues.indices) {
                        if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                            val resultValue = mFilterFunction.setColumnValueChecklist(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                "${aFiledType.checklistFieldTypeName}"
                            )

                            if (resultValue.isNotEmpty()) {
                                // Input and output patterns are the same, so this only passes the
                                // value through the converter.
                                val dateTimeValue = TKHelper().convertDateTime(
                                    resultValue,
                                    "HH:mm",
                                    "HH:mm",

                                    )

                                aCommonChecklistCoreSaveValue.value = dateTimeValue
                                tag.value = dateTimeValue
                                aSpinnerEDT.setText(dateTimeValue)
                                aSpinnerEDT.tag = tag
                                aCalenderEditLAY.tag = dateTimeValue

                            }
                            break
                        }
                    }
                    for (i in aBusinessValues.indices) {
                        if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                            val businessValueID = mFilterFunction.setColumnValueChecklistAllValues(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                "${aFiledType.checklistFieldTypeName}"
                            )

                            aCommonChecklistCoreSaveValue.checklistEntryCoreID = businessValueID.checkEntryCoreID
                        }

                    }

                }

                aCalenderIcon.setOnClickListener { timePickerDialog(aSpinnerEDT,aCalenderEditLAY,"HH:mm") }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
