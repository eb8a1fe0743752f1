/*
 * Opens date and date-time picker dialogs for form fields. Each picker is first seeded from the
 * field's current text, or from today when the text is empty or unusable. The chosen date is then
 * written back into the edit text and into its layout's tag. The pickers share mYear, mMonth,
 * mDay, mHours and mMinutes as scratch state, which must be filled just before each dialog is
 * built because the constructor reads them. Task start, due and completion picks append
 * CommonSaveValue entries to aTaskCommonVal, and the due and completion branches look back through
 * that list to find the start value. The generic pickers hand the result to
 * callDateChangeActionBuilder and route Cancel to callDateLeaveActionBuilder.
 */
package com.pelronix.reilcrm.screens

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Parcelable
import android.widget.EditText
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FormTag
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import droidninja.filepicker.fragments.BaseFragment
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The fragment is also a Parcelable, a ListenerEmbEdit and an EmbeddedSubgridRefresh; the methods
 * below cover its date-picking part.
 */
class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit, EmbeddedSubgridRefresh {
    /*Date Picker*/
    private var mYear = 0
    /**
     * mMonth is zero-based, as Calendar and DatePickerDialog expect, so a field month of 3 is
     * stored as 2.
     */
    private var mMonth = 0
    private var mDay = 0
    /**
     * Only the date-time path fills mHours and mMinutes, using the 24-hour HOUR_OF_DAY value (0 to
     * 23) as the fallback.
     */
    var mHours = 0
    var mMinutes = 0
    /**
     * The picker callbacks dereference mContext with !! for alerts and hint colouring, so it must
     * be set before the user picks a date.
     */
    private var mContext: Context? = null

    //region Task Date Picker
    /**
     * SpinnerDate picker
     *
     * @param aSpinnerEDT
     * @param aSpinnerLAY
     * @param fieldFormat
     * @param aFieldName
     * @param aConditionName
     * */
    private fun taskDatePickerDialog(
        aSpinnerEDT: EditText, aSpinnerLAY: TextInputLayout,
        fieldFormat: String?, aFieldName: String, aConditionName: String
    ) {
        // The try only covers seeding and showing the dialog. The listener runs later, outside
        // this try, so its exceptions are not caught here.
        try {
            // Get Current Date
            val c = Calendar.getInstance()
            if (aSpinnerEDT.text.isEmpty()) {
                mYear = c.get(Calendar.YEAR)
                mMonth = c.get(Calendar.MONTH)
                mDay = c.get(Calendar.DAY_OF_MONTH)
            } else {
                if (aSpinnerEDT.text.isNotEmpty()) {
                    // The field text is re-rendered from fieldFormat as yyyy-MM-dd and split on
                    // "-", giving year, month and day in that order.
                    val split =
                        TKHelper().convertDateTime(aSpinnerEDT.text.toString(), fieldFormat.toString(), "yyyy-MM-dd")
                            .toString()
                            .split("-")
                    mYear = split[0].toInt()
                    mMonth = split[1].toInt() - 1 //since month numbered from 0
                    mDay = split[2].toInt()
                }
            }
            // aDate starts as the current moment and only its year, month and day are overwritten.
            // The current time of day therefore carries into the timestamp strings built below.
            val aDate = Calendar.getInstance()

            val datePickerDialog = DatePickerDialog(requireActivity(), { view, year, monthOfYear, dayOfMonth ->
                val fieldTag = aSpinnerEDT.tag as FormTag
                aDate[Calendar.YEAR] = year
                aDate[Calendar.MONTH] = monthOfYear
                aDate[Calendar.DAY_OF_MONTH] = dayOfMonth
                if (!fieldFormat.isNullOrEmpty()) {

                    // Start fields are matched by name, ignoring case. Their value is stored as a
                    // full timestamp so that later due or completion picks can compare against it.
                    if (aFieldName.equals("StartDate", true) || aFieldName.equals("StartOn", true)) {
                        aSpinnerEDT.setText(
                            SimpleDateFormat(fieldFormat).format(aDate.time))
                        aSpinnerLAY.tag =
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(aDate.time)
                        val aSaveValue = CommonSaveValue()
                        aSaveValue.setFieldName(fieldTag.fieldName)
                        aSaveValue.setInternalName(fieldTag.internalName)
                        aSaveValue.setFieldType(fieldTag.mFieldType)
                        val value =
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(aDate.time)
                        aSaveValue.setValue(value as Object)
                        // Each pick appends a new entry rather than replacing the old one, so
                        // repeated picks leave several entries with the same internalName.
                        aTaskCommonVal!!.add(aSaveValue)
                        setSingleContactName("Task1")
                    } else if (aFieldName.equals("DueDate", true) || aFieldName.equals("DueOn", true)) {
                        var compareStartDate: String = ""
                        // The scan keeps the last entry whose internalName matches aConditionName
                        // (ignoring case), so the most recent start pick is the one compared.
                        for (index in aTaskCommonVal!!.indices) {
                            val commonSaveValueObj = aTaskCommonVal!![index]
                            if (commonSaveValueObj.internalName.equals(aConditionName, true)) {
                                compareStartDate = commonSaveValueObj.value.toString()
                            }
                        }
                        // An empty string means no matching start entry was found. The user sees
                        // an alert and the field text stays unchanged.
                        if (compareStartDate != "") {
                            val value =
                                SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(aDate.time)
                            // The visible text is updated only when CheckDates returns true for
                            // the stored start value and the picked timestamp.
                            if (CheckDates(compareStartDate, value)) {
                                aSpinnerEDT.setText(
                                    SimpleDateFormat(fieldFormat).format(aDate.time)
                                )

                            } else {
                                TKHelper().showAlert(
                                    this@TKAddFormFragment.mContext!!,
                                    "Wrong date format"
                                )
                            }
                        } else {
                            TKHelper().showAlert(
                                this@TKAddFormFragment.mContext!!,
                                "Please select start date"
                            )
                        }

                    } else if (aFieldName.equals("DateCompleted", true) || aFieldName.equals("CompletedOn", true)) {
                        // Completion fields run the same lookup and check against the entry named
                        // by aConditionName.
                        var compareStartDate: String = ""
                        for (index in aTaskCommonVal!!.indices) {
                            val commonSaveValueObj = aTaskCommonVal!![index]
                            if (commonSaveValueObj.internalName.equals(aConditionName, true)) {
                                compareStartDate = commonSaveValueObj.value.toString()
                            }
                        }
                        if (compareStartDate != "") {
                            val value =
                                SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(aDate.time)
                            if (CheckDates(compareStartDate, value)) {
                                aSpinnerEDT.setText(
                                    SimpleDateFormat(fieldFormat).format(aDate.time)
                                )

                            } else {
                                TKHelper().showAlert(
                                    this@TKAddFormFragment.mContext!!,
                                    "Wrong date format"
                                )
                            }
                        } else {
                            TKHelper().showAlert(
                                this@TKAddFormFragment.mContext!!,
                                "Please select start date"
                            )
                        }
                        // The completion entry is appended after the check, whether or not the
                        // text was updated.
                        val aSaveValuePrecession = CommonSaveValue()
                        aSaveValuePrecession.setFieldName(fieldTag.fieldName)
                        aSaveValuePrecession.setInternalName(fieldTag.internalName)
                        aSaveValuePrecession.setFieldType(fieldTag.mFieldType)
                        val value =
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(aDate.time)
                        aSaveValuePrecession.setValue(value as Object)
                        aTaskCommonVal!!.add(aSaveValuePrecession)
                    }
                } else {
                    // Without a field format, the display falls back to dd-MM-yyyy.
                    aSpinnerEDT.setText(
                        SimpleDateFormat("dd-MM-yyyy").format(aDate.time)
                    )
                }

                // This step and the ones after it run for every branch, including picks that were
                // rejected by an alert.
                this@TKAddFormFragment.setTextInputLayoutHintColor(
                    aSpinnerLAY,
                    this@TKAddFormFragment.mContext!!, R.color.edittextfocus
                );
                // In every branch the layout tag ends as yyyy-MM-dd, replacing the full timestamp
                // set in the start branch.
                aSpinnerLAY.tag =
                    SimpleDateFormat("yyyy-MM-dd").format(aDate.time)
                aSpinnerLAY.error = null
                aSpinnerLAY.isErrorEnabled = false
            }, mYear, mMonth, mDay)
            datePickerDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    /**
     * basicEditDatePickerDialog
     * */
    private fun datePickerDialog(
        aEditText: TextInputEditText, aEditTextInput: TextInputLayout,
        fieldFormat: String?, actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aSaveValue: CommonSaveValue, aFiledType: Field
    ) {

        try {
            // Get Current Date
            val c = Calendar.getInstance()
            // Seeding from the text happens only when it is non-empty and valid in fieldFormat.
            // Otherwise today is used, so the split below never sees unparseable text.
            if (!aEditText.text.isNullOrEmpty() && TKHelper().isDateValid(aEditText.text.toString(), fieldFormat.toString())) {
                if (!aEditText.text.isNullOrEmpty()) {
                    val split =
                        TKHelper().convertDateTime(aEditText.text.toString(), fieldFormat.toString(), "yyyy-MM-dd")
                            .toString().split("-")
                    mYear = split[0].toInt()
                    mMonth = split[1].toInt() - 1 //since month numbered from 0
                    mDay = split[2].toInt()
                }
            } else {
                mYear = c.get(Calendar.YEAR)
                mMonth = c.get(Calendar.MONTH)
                mDay = c.get(Calendar.DAY_OF_MONTH)
            }
            val aDate = Calendar.getInstance()
            val datePickerDialog = DatePickerDialog(requireActivity(), { view, year, monthOfYear, dayOfMonth ->
                val fieldTag = aEditText.tag as FormTag
                aDate[Calendar.YEAR] = year
                aDate[Calendar.MONTH] = monthOfYear
                aDate[Calendar.DAY_OF_MONTH] = dayOfMonth
                if (!fieldFormat.isNullOrEmpty()) {
                    // aTaskCommonVal is replaced with a fresh list on each pick. Only this field's
                    // value is passed to the action builder, and any entries collected earlier are
                    // dropped.
                    aTaskCommonVal = ArrayList()
                    // isActionBilder is dereferenced with !!, so a null flag throws inside the
                    // callback.
                    if (aSaveValue.isActionBilder!!) {
                        val aSaveValueDate = CommonSaveValue()
                        aSaveValueDate.setFieldName(fieldTag.fieldName)
                        aSaveValueDate.setInternalName(fieldTag.internalName)
                        aSaveValueDate.setFieldType(fieldTag.mFieldType)
                        // Here the saved value uses fieldFormat, unlike the task path, which saves
                        // a fixed timestamp pattern.
                        val value =
                            SimpleDateFormat(fieldFormat).format(aDate.time)
                        aSaveValueDate.setValue(value as Object)
                        aTaskCommonVal!!.add(aSaveValueDate)

                        aEditTextInput.tag =
                            SimpleDateFormat("yyyy-MM-dd").format(aDate.time)
                        aEditText.setText(
                            SimpleDateFormat(fieldFormat).format(aDate.time)
                        )
                        // This is called only after the text and the layout tag hold the new date,
                        // so the action builder sees the updated field.
                        callDateChangeActionBuilder(aSaveValue, aFiledType, actionBilderSaveValue,
                            aEditText, aEditTextInput, fieldTag, aDate, aTaskCommonVal!!
                        )
                    } else {
                        aEditText.setText(
                            SimpleDateFormat(fieldFormat).format(aDate.time)
                        )
                    }
                } else {
                    aEditText.setText(
                        SimpleDateFormat("dd-MM-yyyy").format(aDate.time)
                    )
                }
                // The tag is set again here so the path without the action builder also ends with
                // the yyyy-MM-dd form.
                aEditTextInput.tag =
                    SimpleDateFormat("yyyy-MM-dd").format(aDate.time)
                aEditTextInput.error = null
                aEditTextInput.isErrorEnabled = false
            }, mYear, mMonth, mDay)
            datePickerDialog.show()
            // The negative button is replaced so that Cancel calls callDateLeaveActionBuilder with
            // the same field context as a change.
            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    callDateLeaveActionBuilder(aSaveValue, aFiledType, actionBilderSaveValue,
                        aEditText, aEditTextInput)
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * basicEditDateTimePickerDialog
     * */
    private fun dateTimePickerDialog(
        aEditText: TextInputEditText, aEditTextInput: TextInputLayout,
        fieldFormat: String?, actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aSaveValue: CommonSaveValue, aFiledType: Field
    ) {
        // dateSelect is handed to the listener to receive the chosen values, while c only supplies
        // the fallback "now".
        val dateSelect = Calendar.getInstance()
        val c = Calendar.getInstance()
        // There is no try here, so a conversion or split failure propagates to the caller.
        if (!aEditText.text.isNullOrEmpty() && TKHelper().isDateValid(aEditText.text.toString(), fieldFormat.toString())) {
            if (!aEditText.text.isNullOrEmpty()) {
                // The text is converted to yyyy-MM-dd HH:mm:ss.SSS and split on the space. A time
                // part of "14:30:00.000" split on ":" gives hours 14 and minutes 30; seconds and
                // milliseconds are ignored.
                val split =
                    TKHelper().convertDateTime(aEditText.text.toString(), fieldFormat.toString(), "yyyy-MM-dd HH:mm:ss.SSS")
                        .toString().split(" ")

                val splitDate = split[0].toString().split("-")
                val splitTime = split[1].toString().split(":")

                mYear = splitDate[0].toInt()
                mMonth = splitDate[1].toInt() - 1 //since month numbered from 0
                mDay = splitDate[2].toInt()
                mHours = splitTime[0].toInt()
                mMinutes = splitTime[1].toInt()
            }
        } else {
            // The fallback seeds both the time and the date from the current moment.
            mHours = c.get(Calendar.HOUR_OF_DAY)
            mMinutes = c.get(Calendar.MINUTE)
            mYear = c.get(Calendar.YEAR)
            mMonth = c.get(Calendar.MONTH)
            mDay = c.get(Calendar.DAY_OF_MONTH)
        }
        // The dialog takes only year, month and day. mHours and mMinutes are left in the fields,
        // and dateTimeDateSetListener gets the field, format and action-builder context.
        val datePickerDialog = DatePickerDialog(
            this.requireContext(),
            dateTimeDateSetListener(
                dateSelect, aEditText,
                fieldFormat, aSaveValue, aEditTextInput, aFiledType, actionBilderSaveValue
            ),
            mYear,
            mMonth,
            mDay
        )
        datePickerDialog.show()
        // As in the date-only picker, Cancel is routed to callDateLeaveActionBuilder.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, which: Int) {
                callDateLeaveActionBuilder(
                    aSaveValue,
                    aFiledType,
                    actionBilderSaveValue,
                    aEditText, aEditTextInput
                )
            }
        })

    }
}
