package com.pelronix.reilcrm.utils

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.TKSingleSelectionAdapter
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class TKSubGridFields : CommonValues {
    private var mContext: Context? = null

/******** Show time picker dialog ********/
    internal var mHours = 0
    internal var mMinutes = 0
    private fun timePickerDialog(
        aTextView: EditText, aEditTextInput: TextInputLayout,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>, aSaveValue: CommonSaveValue,
        aField: Field, fieldFormat: String?
    ) {
        try {

            val mcurrentTime = Calendar.getInstance()
            val aDate = Calendar.getInstance()

            // An empty field, or text that does not parse as "HH:mm", opens the picker at the
            // current time. Otherwise the text is converted from fieldFormat to "HH:mm" and split,
            // so "14:05" opens at hour 14, minute 5.
            if (aTextView.text.isNullOrEmpty() || !TKHelper().isDateValid(
                    aTextView.text.toString(),
                    "HH:mm"
                )
            ) {
                mHours = mcurrentTime.get(Calendar.HOUR_OF_DAY)
                mMinutes = mcurrentTime.get(Calendar.MINUTE)
            } else if (aTextView.text.isNotEmpty()) {
                val aDateTxt = TKHelper().convertDateTime(
                    aTextView.text.toString(),
                    fieldFormat.toString(),
                    "HH:mm"
                )
                val aSelTime = aDateTxt.toString().split(":")
                mHours = aSelTime[0].toInt()
                mMinutes = aSelTime[1].toInt()
            }

            // The final false shows the picker in 12-hour mode; the listener still receives the
            // hour as 0 to 23.
            val mTimePicker =
                TimePickerDialog(mContext, TimePickerDialog.OnTimeSetListener { timePicker, selectedHour, selectedMinute ->
                    aDate[Calendar.HOUR_OF_DAY] = selectedHour
                    aDate[Calendar.MINUTE] = selectedMinute
                    // Seconds and milliseconds are zeroed so the saved value carries only the
                    // picked hour and minute on today's date.
                    aDate[Calendar.SECOND] = 0
                    aDate[Calendar.MILLISECOND] = 0

                    // The edit text's tag must be a FormTag; this runs later in the listener,
                    // outside the try above.
                    val tag = aTextView.tag as FormTag
                    if (!fieldFormat.isNullOrEmpty()) {
                        tag.mFieldFormat = fieldFormat.toString()
                        // The list is replaced on every pick, so the action builder receives only
                        // this field's new value.
                        aTaskCommonVal = ArrayList()
                        if (aSaveValue.isActionBilder) {
                            val saveValue = CommonSaveValue()
                            saveValue.fieldName = tag.fieldName
                            saveValue.internalName = tag.internalName
                            saveValue.fieldType = tag.mFieldType
                            saveValue.value =
                                SimpleDateFormat(tag.mFieldFormat).format(aDate.time)
                            aTaskCommonVal.add(saveValue)
                            // The layout tag always keeps the "HH:mm" form, whatever display
                            // format the field uses.
                            aEditTextInput.tag = SimpleDateFormat("HH:mm").format(aDate.time)
                            aTextView.setText(SimpleDateFormat(tag.mFieldFormat).format(aDate.time))
                            callDateChangeActionBuilder(
                                aSaveValue,
                                aField,
                                actionBilderSaveValue,
                                aTextView as TextInputEditText,
                                aEditTextInput,
                                tag,
                                aDate,
                                aTaskCommonVal
                            )

                        } else {
                            aTextView.setText(
                                SimpleDateFormat(tag.mFieldFormat).format(
                                    aDate.time
                                )
                            )
                        }
                    } else {
                        // With no field format, the time is shown as "HH:mm".
                        aTextView.setText(SimpleDateFormat("HH:mm").format(aDate.time))
                    }
                    // A successful pick clears any earlier validation error on the field.
                    aEditTextInput.error = null
                    aEditTextInput.isErrorEnabled = false
                }, mHours, mMinutes, false)


            mTimePicker.show()
            // Cancel fires the leave action builder; aTextView must be a TextInputEditText.
            mTimePicker.setButton(
                DialogInterface.BUTTON_NEGATIVE, "Cancel",
                DialogInterface.OnClickListener { di, _ ->
                    callDateLeaveActionBuilder(
                        aSaveValue,
                        aField,
                        actionBilderSaveValue,
                        aTextView as TextInputEditText,
                        aEditTextInput
                    )
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


/******** Custom single dialog *********/
    private lateinit var mSingleSelectionAdapter: TKSingleSelectionAdapter
    private var mLayoutManager: LinearLayoutManager? = null


    fun customSingleDialog(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAYTag: TextInputLayout,
        aListID: ArrayList<ListValue>,
        aFiledName: String?
    ) {

        // Entries with a null or empty textField are dropped here, which is what lets filter() use
        // textField!! without failing.
        val aListFilerList = arrayListOf<ListValue>()
        if (aListID.size > 0) {
            for (data in aListID) {
                if (!data.textField.isNullOrEmpty()) {
                    aListFilerList.add(data)
                }
            }
        }

        // The layout's tag holds the listValueID chosen last time (it is written by the OK
        // handler), so that entry opens already checked.
        if (aSpinnerLAYTag.tag != null) {
            val aListID = aSpinnerLAYTag.tag
            for (data in aListFilerList) {
                if (data.listValueID == aListID) {
                    data.check = true
                }
            }
        }


        val aDialog = Dialog(mContext!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog cannot be dismissed by back or an outside tap; only OK or Cancel close it.
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_filter)
        val aItemRC = aDialog.findViewById<RecyclerView>(R.id.list_item)
        val okTXT = aDialog.findViewById<TextView>(R.id.ok_TXT)
        val lableTXT = aDialog.findViewById<TextView>(R.id.lable_txt)
        val cancelTXT = aDialog.findViewById<TextView>(R.id.cancel_TXT)
        val aNodataTXT = aDialog.findViewById<TextView>(R.id.no_list_data_found)

        val searchEDT = aDialog.findViewById<EditText>(R.id.item_search_EDT)
        searchEDT.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                filter(
                    s.toString(),
                    aListFilerList,
                    aNodataTXT,
                    aItemRC,
                    aFiledName
                )
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        lableTXT.text =
            StringBuilder().append(mContext?.getString(R.string.lookup_title)).append(" ").append(
                aFiledName
            ).toString()

        if (aListFilerList.size > 0) {
            aItemRC.visibility = View.VISIBLE
            aNodataTXT.visibility = View.GONE
        } else {
            aNodataTXT.visibility = View.VISIBLE
            aItemRC.visibility = View.GONE
            // When the list is empty, aFiledName must be non-null or the !! throws.
            aNodataTXT.text =
                StringBuilder().append("No ").append(aFiledName!!.lowercase(Locale.getDefault())).append(" found")
                    .toString()
        }

        mLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        aItemRC.layoutManager = mLayoutManager
        // mContext must be a FragmentActivity for this cast.
        mSingleSelectionAdapter = TKSingleSelectionAdapter(
            mContext!! as FragmentActivity,
            aListFilerList
        )
        aItemRC.adapter = mSingleSelectionAdapter
        aDialog.show()

        // OK saves the adapter's selected ID into the layout tag and its name into the edit text.
        okTXT.setOnClickListener {
            TKHelper().hideKeyboard(getMContext()!!)
            val strData = mSingleSelectionAdapter.getDataName()
            aSpinnerLAYTag.tag = mSingleSelectionAdapter.getDataID()
            aSpinnerEDT.setText(strData)
            aDialog.dismiss()
        }

        // Cancel leaves both the text and the stored ID as they were.
        cancelTXT.setOnClickListener { aDialog.dismiss() }
    }

    private fun filter(
        aSearchSTR: String,
        aItem: ArrayList<ListValue>,
        aNoRecordTXT: TextView,
        aItemRC: RecyclerView,
        aFiledName: String?
    ) {
        val aFilterList = ArrayList<ListValue>()
        for (data in aItem) {
            // Each search starts again from the full filtered list, not the last result, so
            // deleting characters widens the matches. The match ignores case and checks both
            // textField and surName; an empty search matches every entry.
            if (data.textField!!.lowercase(Locale.getDefault()).contains(aSearchSTR.lowercase(Locale.getDefault())) || data.surName.lowercase(Locale.getDefault())
                    .contains(aSearchSTR.lowercase(Locale.getDefault()))
            ) {
                aFilterList.add(data)
            }
        }
        if (aFilterList.size > 0) {
            aNoRecordTXT.visibility = View.GONE
            aItemRC.visibility = View.VISIBLE
            // When nothing matches, the adapter keeps its previous list and only the recycler view
            // is hidden.
            mSingleSelectionAdapter.filterList(aFilterList)
        } else {
            aNoRecordTXT.visibility = View.VISIBLE
            aNoRecordTXT.text =
                StringBuilder().append("No ").append(aFiledName!!.lowercase(Locale.getDefault())).append(" found for \"")
                    .append(
                        aSearchSTR
                    ).append('"').toString()
            aItemRC.visibility = View.GONE
        }
    }

}
