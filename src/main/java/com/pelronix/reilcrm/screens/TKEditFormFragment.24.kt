/*
 * Provides form-editing helpers for a fragment: marking labels as required, adding a symbol to a
 * hint, date and date-time pickers, a drop-down selection dialog, and filtering of a
 * single-selection list. The pickers first load mYear, mMonth, mDay (and, for date-time, mHours
 * and mMinutes) from the field's current value or from today, then pass those fields to the
 * dialog. When a date is picked, it is written three ways: as display text in the edit text, as
 * textValue on the CommonSaveValue, and as a fixed-format timestamp in the layout's tag. The
 * drop-down dialog reassigns the shared layout manager and adapter fields each time it opens, and
 * its OK handler reads them back. filter depends on mSingleSelectionAdapter having been assigned
 * beforehand.
 */
package com.pelronix.reilcrm.screens

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.adapter.TKDropDownAdapter
import com.pelronix.reilcrm.adapter.TKSingleSelectionAdapter
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.DropDownList
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Calendar

@SuppressLint("SimpleDateFormat")
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener,
    EmbeddedSubgridRefresh, Parcelable,
    ListenerEmbEdit, onEditBack {

    /**
     * These hold the date a picker opens on. They are overwritten on every picker call. mMonth is
     * zero-based like Calendar.MONTH, so a stored month part of 03 becomes 2.
     */
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0
    /**
     * Only dateTimePickerDialog writes these. They hold a 24-hour hour and a minute, either parsed
     * from the field or taken from the current time.
     */
    var mHours = 0
    var mMinutes = 0

    /**
     * The drop-down OK handler hides the keyboard with this context, and it throws
     * NullPointerException there if the context is still null.
     */
    var mContext: Context? = null

    /**
     * filter calls filterList on this adapter, so it must be assigned before any search runs, or
     * the lateinit access throws.
     */
    private lateinit var mSingleSelectionAdapter: TKSingleSelectionAdapter

    private lateinit var mLayoutManager: LinearLayoutManager
    /**
     * Both fields are replaced each time customDropDownDialog opens. The OK handler reads the
     * field rather than a local, so it uses the adapter of the most recently opened dialog.
     */
    private lateinit var mDropDownAdapterAdapter: TKDropDownAdapter

    // To mark the required manual fields.
    fun TextInputLayout.markRequiredInRed() {
        // Rebuilds the hint as the old hint plus " *" and colours only the asterisk part. For
        // example, the hint "Name" becomes "Name *" with start 4 and end 6. Calling this twice
        // appends a second asterisk.
        hint = SpannedString(SpannableStringBuilder().apply {
            append(hint)
            val start = length
            append(" *")
            setSpan(
                ForegroundColorSpan(Color.RED),
                start,
                length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
    }

    fun TextView.markRequiredInRed() {
        // Does the same as the TextInputLayout version, but on the view's text instead of its
        // hint.
        text = SpannedString(SpannableStringBuilder().apply {
            append(text)
            val start = length
            append(" *")
            setSpan(
                ForegroundColorSpan(R.color.gray_font),
                start,
                length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
    }

    fun TextView.markNotRequired() {
        // toString keeps every character, including any appended " *", and drops only the spans.
        text = getText().toString()
    }

    // To show Symbols in TextInputLayout Hint.
    private fun TextInputLayout.addSymbolHint(aSymbolText: String) {
        // Appends the symbol in brackets and spans only that suffix. For example, the hint
        // "Amount" with the symbol "$" becomes "Amount ($)", and the span covers " ($)".
        hint = SpannedString(SpannableStringBuilder().apply {
            append(hint)
            val start = length
            append(" (" + aSymbolText + ")")
            setSpan(
                ForegroundColorSpan(R.color.gray_font),
                start,
                length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
    }

    // DatePickerDialog to select Date.
    private fun datePickerDialog(
        aEditText: TextInputEditText,
        aEditTextInput: TextInputLayout,
        fieldFormat: String?,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aCommonSaveValue: CommonSaveValue,
        aFiledType: Field
    ) {
        // The listener writes only year, month and date into this calendar, so its time-of-day
        // fields remain those of the moment this method ran.
        val mcurrentTime = Calendar.getInstance()
        val cal = Calendar.getInstance()

        // The picker opens on the field's existing date only when the field is non-empty and
        // parses with fieldFormat. Otherwise it opens on today.
        if (!aEditText.text.isNullOrEmpty() && TKHelper().isDateValid(
                aEditText.text.toString(),
                fieldFormat.toString()
            ) && !aEditText.text.isNullOrEmpty()
        ) {
            // The value is normalised to yyyy-MM-dd and split on "-", giving year, month and day
            // at indexes 0, 1 and 2.
            val stringValue: List<String> =
                TKHelper().convertDateTime(
                    aEditText.text.toString(),
                    fieldFormat.toString(),
                    "yyyy-MM-dd"
                ).toString().split("-")

            mYear = stringValue[0].toInt()
            mMonth = stringValue[1].toInt() - 1
            mDay = stringValue[2].toInt()
        } else {
            mYear = cal.get(Calendar.YEAR)
            mMonth = cal.get(Calendar.MONTH)
            mDay = cal.get(Calendar.DAY_OF_MONTH)
        }

        // This throws NullPointerException if the fragment has no activity, so the picker can only
        // open while the fragment is attached.
        val mDatePicker: DatePickerDialog =
            DatePickerDialog(
                activity ?: throw  NullPointerException(),
                DatePickerDialog.OnDateSetListener { _, year, month, day ->
                    mcurrentTime.set(Calendar.YEAR, year)
                    mcurrentTime.set(Calendar.MONTH, month)
                    mcurrentTime.set(Calendar.DATE, day)

                    // The edit text's tag must be a FormTag, or the cast throws when a date is
                    // picked.
                    val mFormTag = aEditText.tag as FormTag

                    if (!fieldFormat.isNullOrEmpty()) {
                        // A fresh list replaces aTaskCommonVal on every pick, so it holds at most
                        // this pick's value.
                        aTaskCommonVal = ArrayList()
                        // In the action-builder case, a separate CommonSaveValue carries the field
                        // identity from the FormTag and the formatted date, and it is handed to
                        // callDateChangeActionBuilder along with the picked calendar.
                        if (aCommonSaveValue.isActionBilder) {
                            // Save Value
                            val mSaveValue = CommonSaveValue()
                            mSaveValue.fieldName = mFormTag.fieldName
                            mSaveValue.internalName = mFormTag.internalName
                            mSaveValue.fieldType = mFormTag.mFieldType

                            mSaveValue.value =
                                SimpleDateFormat(fieldFormat).format(mcurrentTime.time)
                            aTaskCommonVal.add(mSaveValue)

                            // Manual Value
                            aEditTextInput.tag =
                                SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mcurrentTime.time)
                            aEditText.setText(
                                SimpleDateFormat(fieldFormat).format(
                                    mcurrentTime.time
                                )
                            )
                            aCommonSaveValue.textValue =
                                SimpleDateFormat(fieldFormat).format(mcurrentTime.time)

                            callDateChangeActionBuilder(
                                aCommonSaveValue,
                                aFiledType,
                                actionBilderSaveValue,
                                aEditText,
                                aEditTextInput,
                                mFormTag,
                                mcurrentTime,
                                aTaskCommonVal
                            )
                        } else {
                            // Without an action builder, only the display text and textValue
                            // change, both in fieldFormat.
                            aEditText.setText(
                                SimpleDateFormat(fieldFormat).format(
                                    mcurrentTime.time
                                )
                            )
                            aCommonSaveValue.textValue =
                                SimpleDateFormat(fieldFormat).format(mcurrentTime.time)
                        }
                    } else {
                        // With no field format, both the display text and the saved text fall back
                        // to yyyy-MM-dd.
                        aEditText.setText(
                            SimpleDateFormat("yyyy-MM-dd").format(
                                mcurrentTime.time
                            )
                        )
                        aCommonSaveValue.textValue =
                            SimpleDateFormat("yyyy-MM-dd").format(mcurrentTime.time)
                    }

                    // Whatever the display format, the layout's tag always ends up with the full
                    // yyyy-MM-dd HH:mm:ss.SSS timestamp. In the action-builder branch this is the
                    // second time it is set, after the action call.
                    aEditTextInput.tag =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mcurrentTime.time)

                    // A successful pick clears any validation error shown on the layout.
                    aEditTextInput.error = null
                    aEditTextInput.isErrorEnabled = false
                },
                mYear,
                mMonth,
                mDay
            )

        // The negative button is given a handler that calls callDateLeaveActionBuilder with the
        // same field, value and action list that the set-listener uses.
        mDatePicker.show()
        mDatePicker.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            "Cancel",
            DialogInterface.OnClickListener { _, _ ->
                callDateLeaveActionBuilder(
                    aCommonSaveValue,
                    aFiledType,
                    actionBilderSaveValue,
                    aEditText,
                    aEditTextInput
                )
            })
    }

    // DateTimePickerDialog to select DateTime.
    private fun dateTimePickerDialog(
        aEditText: TextInputEditText,
        aEditTextInput: TextInputLayout,
        fieldFormat: String?,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aCommonSaveValue: CommonSaveValue,
        aFiledType: Field
    ) {
        val cal = Calendar.getInstance()
        val mcurrentTime = Calendar.getInstance()

        if (!aEditText.text.isNullOrEmpty() && TKHelper().isDateValid(
                aEditText.text.toString(),
                fieldFormat.toString()
            ) && !aEditText.text.isNullOrEmpty()
        ) {
            // The value is normalised to "yyyy-MM-dd HH:mm:ss.SSS" and split on the space into a
            // date part and a time part. A time part of "14:30:00.000" yields hours 14 and minutes
            // 30, and seconds are ignored.
            var stringValue: List<String> =
                TKHelper().convertDateTime(
                    aEditText.text.toString(),
                    fieldFormat.toString(),
                    "yyyy-MM-dd HH:mm:ss.SSS"
                ).toString().split(" ")

            val dateStringValue = stringValue[0].toString().split("-")
            val timeStringValue = stringValue[1].toString().split(":")

            mYear = dateStringValue[0].toInt()
            mMonth = dateStringValue[1].toInt() - 1
            mDay = dateStringValue[2].toInt()

            mHours = timeStringValue[0].toInt()
            mMinutes = timeStringValue[1].toInt()
        } else {
            // The fallback is the current hour, minute and date.
            mHours = cal.get(Calendar.HOUR_OF_DAY)
            mMinutes = cal.get(Calendar.MINUTE)
            mYear = cal.get(Calendar.YEAR)
            mMonth = cal.get(Calendar.MONTH)
            mDay = cal.get(Calendar.DAY_OF_MONTH)
        }

        // Handling of the picked date is delegated to DateSetListener, which receives this
        // fragment, the target calendar, the views and the save value. A null context throws
        // TypeCastException.
        val mDatePicker: DatePickerDialog =
            DatePickerDialog(
                context ?: throw TypeCastException(),
                DateSetListener(
                    this, mcurrentTime, aEditText, fieldFormat, aCommonSaveValue,
                    aEditTextInput, aFiledType, actionBilderSaveValue
                ),
                mYear,
                mMonth,
                mDay
            )

        mDatePicker.show()
        // Cancel runs callDateLeaveActionBuilder, in the same way as the date-only picker.
        mDatePicker.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            "Cancel",
            DialogInterface.OnClickListener { _, _ ->
                callDateLeaveActionBuilder(
                    aCommonSaveValue,
                    aFiledType,
                    actionBilderSaveValue,
                    aEditText,
                    aEditTextInput
                )
            })
    }

    // Adding Custom Dialog for Spinners.
    private fun customDropDownDialog(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAYTag: TextInputLayout,
        aListID: ArrayList<DropDownList>,
        aFiledName: String,
        aSaveValue: CommonSaveValue
    ) {
        val aDialog =
            Dialog(activity ?: throw NullPointerException())

        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog is not cancelable, so it closes only through the OK or Cancel handlers.
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_drop_down)

        val listItemRC = aDialog.findViewById(R.id.list_item) as RecyclerView
        val okTXT = aDialog.findViewById(R.id.ok_TXT) as TextView
        val labelTXT = aDialog.findViewById(R.id.lable_txt) as TextView
        val cancelTXT = aDialog.findViewById(R.id.cancel_TXT) as TextView

        // aFiledName is inserted as given, so "Status" shows "Choose your Status".
        labelTXT.text = "Choose your $aFiledName"

        // Set Spinner Items in RecyclerView.
        mLayoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        listItemRC.layoutManager = mLayoutManager
        // The adapter shows the given aListID list, and it is the source of the selected name and
        // ID on OK.
        mDropDownAdapterAdapter = TKDropDownAdapter(activity ?: throw NullPointerException(), aListID)
        listItemRC.adapter = mDropDownAdapterAdapter
        aDialog.show()

        // Ok Button.
        okTXT.setOnClickListener(object : View.OnClickListener {
            // The field and textValue receive the selected name, while the layout's tag receives
            // the selected ID, so the display text and the stored key live in different places.
            override fun onClick(v: View) {
                TKHelper().hideKeyboard(mContext ?: throw NullPointerException())
                val dataName = mDropDownAdapterAdapter.getDataName()
                aSpinnerEDT.setText(dataName)
                aSaveValue.textValue = dataName
                aSpinnerLAYTag.tag =
                    mDropDownAdapterAdapter.getDataID()
                aDialog.dismiss()
            }
        })

        // Cancel Button.
        cancelTXT.setOnClickListener(DropDownCancelListener(aDialog))
    }

    // Filter RecyclerView Items For Single Selection Dialog.
    private fun filter(
        aSearchSTR: String?,
        aItem: ArrayList<ListValue>,
        aNoRecordTXT: TextView,
        aItemRC: RecyclerView,
        aFiledName: String?
    ) {
        // Filter For Name Or Surname.
        val filteredList: ArrayList<ListValue> = ArrayList()
        // An item matches when the search text is a case-insensitive substring of textField or
        // surName. A null textField or a null search throws. A null surName throws only when
        // textField did not already match, because the || short-circuits.
        for (item in aItem) {
            if ((item.textField?.toLowerCase() ?: throw NullPointerException()).contains(
                    aSearchSTR!!.toLowerCase()
                ) ||
                item.surName!!.toLowerCase().contains(aSearchSTR.toLowerCase())
            ) {
                filteredList.add(item)
            }
        }

        // Only a non-empty result updates the adapter. An empty result hides the list and leaves
        // the adapter's previous contents in place.
        if (filteredList.size > 0) {
            aNoRecordTXT.visibility = View.GONE
            aItemRC.visibility = View.VISIBLE
            mSingleSelectionAdapter.filterList(filteredList)
        } else {
            aNoRecordTXT.visibility = View.VISIBLE
            // For example, a field named "Contact" and a search for "ab" show: No contact found
            // for "ab".
            aNoRecordTXT.text = "No " + aFiledName!!.toLowerCase() + " found for \"" + aSearchSTR + "\""
            aItemRC.visibility = View.GONE
        }
    }
}
