package com.pelronix.reilcrm.screens.checklist

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.graphics.Color
import android.os.Parcelable
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.TKSingleSelectionAdapter
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.checklist.ChecklistFieldType
import com.pelronix.reilcrm.pojo.checklist.ChecklistFields
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TKCoreInformationFragment : Fragment(), Parcelable {

    var mContext: Context? = null
    private lateinit var mLayoutManager: LinearLayoutManager
    lateinit var mSingleSelectionAdapter: TKSingleSelectionAdapter
    /**
     * These fields are shared by every picker, and each picker call overwrites them before showing
     * its dialog.
     */
    private var mMonth = 0
    private var mDay = 0
    private var mYear = 0
    internal var mHours: Int = 0
    internal var mMinutes: Int = 0

    /**
     * toString() drops any spans but keeps the text itself, including an earlier " *".
     */
    fun TextInputLayout.markNotRequired() {
        hint = this.hint.toString()
    }

    /**
     * Each call appends another " *", so calling it twice shows two red asterisks. The span covers
     * only the appended characters.
     */
    fun TextInputLayout.markRequiredInRed() {
        val builder = SpannableStringBuilder()
        builder.append(hint)
        val RedColor = Color.RED
        val redSpannable = ForegroundColorSpan(RedColor)
        val start = builder.length
        builder.append(" *")
        val end = builder.length
        builder.setSpan(redSpannable, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        hint = SpannedString(builder)
    }

    fun TextView.markRequiredInRed() {
        val builder = SpannableStringBuilder()
        builder.append(text)
        val RedColor = R.color.gray_font
        val redSpannable = ForegroundColorSpan(RedColor)
        val start = builder.length
        builder.append(" *")
        val end = builder.length
        builder.setSpan(redSpannable, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        text = SpannedString(builder)
    }

    fun TextView.markNotRequired() {
        text = "${text}"
    }

    private fun datePickerDialog(aTextView: EditText, aEditTextInput: TextInputLayout, fieldFormat: String?) {
        try {
            val cal: Calendar = Calendar.getInstance()
            var aFieldFormat: String = ""
            //Check Date Format
            if (aTextView.text.isNotEmpty() && TKHelper().isDateValid(aTextView.text.toString(), fieldFormat.toString())) {
                // Converting to this fixed format lets split("-") give year, month and day in that
                // order, whatever fieldFormat is.
                aFieldFormat = "yyyy-MM-dd"
                if (aTextView.text.length > 0) {
                    val arrYMD: List<String>
                    arrYMD = TKHelper().convertDateTime(aTextView.text.toString(), fieldFormat.toString(), aFieldFormat).split("-")
                    mYear = arrYMD[0].toInt()
                    // DatePickerDialog counts January as 0, so a month part of "03" becomes 2.
                    mMonth = arrYMD[1].toInt() - 1
                    mDay = arrYMD[2].toInt()
                }
            } else {
                mYear = cal.get(Calendar.YEAR)
                mMonth = cal.get(Calendar.MONTH)
                mDay = cal.get(Calendar.DAY_OF_MONTH)
            }
            val datePickerDialog: DatePickerDialog
            val ccddd: Calendar = Calendar.getInstance()
            // activity!! throws when the fragment is detached, and the catch below then swallows
            // it, so no dialog is shown.
            datePickerDialog = DatePickerDialog(activity!!, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                try {
                    // ccddd keeps the time of day from when it was created. Only the date part is
                    // replaced.
                    ccddd.set(year, month, dayOfMonth)
                    aTextView.setText(SimpleDateFormat(fieldFormat.toString(), Locale.getDefault()).format(ccddd.time))
                    aEditTextInput.error = null
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, mYear, mMonth, mDay)
            datePickerDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dateTimePickerDialog(aTextView: EditText, aEditTextInput: TextInputLayout, fieldFormat: String?) {
        try {
            val cal: Calendar = Calendar.getInstance()
            val aCalander: Calendar = Calendar.getInstance()
            // Start from the field's current value when it holds a valid date, otherwise from now
            if (aTextView.text.isNotEmpty() && TKHelper().isDateValid(aTextView.text.toString(), fieldFormat.toString())) {
                if (aTextView.text.length > 0) {
                    // Splitting on the space gives the date and the time. The time split on ":"
                    // gives hours, minutes and "ss.SSS", and only the first two are used.
                    val arrDateTime: List<String> = TKHelper().convertDateTime(aTextView.text.toString(), fieldFormat.toString(), "yyyy-MM-dd HH:mm:ss.SSS").split(" ")
                    val arrYMD = arrDateTime[0].split("-")
                    val arrTime = arrDateTime[1].split(":")
                    mYear = arrYMD[0].toInt()
                    mMonth = arrYMD[1].toInt() - 1
                    mDay = arrYMD[2].toInt()
                    mHours = arrTime[0].toInt()
                    mMinutes = arrTime[1].toInt()
                }
            } else {
                mHours = cal.get(Calendar.HOUR_OF_DAY)
                mMinutes = cal.get(Calendar.MINUTE)
                mYear = cal.get(Calendar.YEAR)
                mMonth = cal.get(Calendar.MONTH)
                mDay = cal.get(Calendar.DAY_OF_MONTH)
            }
            // The cast fails when the fragment has no context, and that case ends in the catch
            // below.
            val datePickerDialog = DatePickerDialog(context as Context, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                try {
                    // Choosing a date opens the time picker next.
                    aCalander.set(year, month, dayOfMonth)
                    //Show dialog choose time
                    timePickerDialog(aTextView, aEditTextInput, fieldFormat)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, mYear, mMonth, mDay)
            datePickerDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun timePickerDialog(aTextView: EditText, aEditTextInput: TextInputLayout, fieldFormat: String?) {
        try {
            val cal: Calendar = Calendar.getInstance()
            val aCalander: Calendar = Calendar.getInstance()
            //Check Date Format
            if (aTextView.text.isNotEmpty() && TKHelper().isDateValid(aTextView.text.toString(), fieldFormat.toString())) {
                if (aTextView.text.length > 0) {
                    // HH is 0-23, matching the hourOfDay that TimePickerDialog expects.
                    val arrTime = TKHelper().convertDateTime(aTextView.text.toString(), fieldFormat.toString(), "HH:mm").split(":")
                    mHours = arrTime[0].toInt()
                    mMinutes = arrTime[1].toInt()
                }
            } else {
                mHours = cal.get(Calendar.HOUR_OF_DAY)
                mMinutes = cal.get(Calendar.MINUTE)
            }
            TimePickerDialog(context, TimePickerDialog.OnTimeSetListener { _, hours, minutes ->
                try {
                    // Only hour and minute are set. The other fields keep the values aCalander had
                    // when Calendar.getInstance() created it.
                    aCalander.set(Calendar.HOUR_OF_DAY, hours)
                    aCalander.set(Calendar.MINUTE, minutes)
                    aTextView.setText(SimpleDateFormat(fieldFormat.toString(), Locale.getDefault()).format(aCalander.time))
                    aEditTextInput.error = null
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, mHours, mMinutes, false).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun customSingleDialog(aSpinnerEDT: TextInputEditText, aSpinnerLAYTag: TextInputLayout, aListID: ArrayList<ListValue>, aMobFormField: ChecklistFields, aFiledType: ChecklistFieldType) {
        try {
            val aGetDataID: ArrayList<ListValue>
            aGetDataID = ArrayList<ListValue>();
            var aDataID: String = ""
            // aGetDataID holds the same ListValue instances as aListID, with blank textField
            // entries left out, so setting check below also changes the caller's objects.
            if (aListID.size > 0) {
                for (aCol in aListID) {
                    if(!aCol.textField.isNullOrEmpty()) {
                        aGetDataID.add(aCol);
                    }
                }
            }
            // The tag holds either one selected ID as a String or a list of earlier ListValue
            // picks. It is replaced on OK with getDataID() from the adapter.
            if (aSpinnerLAYTag.tag != null) {
                var aGetLookUpData: ArrayList<ListValue> = ArrayList<ListValue>();
                val aGetData: Any? = aSpinnerLAYTag.tag
                if (aGetData is String) {
                    aDataID = aGetData as String
                } else if (aGetData is ArrayList<*>) {
                    // The cast is unchecked: the element type is not verified here, so a list
                    // holding other types fails only later, when its items are read as ListValue
                    // in the any() lookup.
                    aGetLookUpData = aGetData as ArrayList<ListValue>
                }
                // A String tag leaves aGetLookUpData empty, so a blank ID string marks nothing as
                // checked.
                if (aDataID.isNotBlank()) {
                    for (aCol in aGetDataID) {
                        if (aCol.listValueID.equals(aDataID)) {
                            aCol.check = true
                        }
                    }
                } else {
                    for (aCol in aGetDataID) {
                        if (aGetLookUpData.any { it.listValueID.equals(aCol.listValueID) }) {
                            aCol.check = true
                        }
                    }
                }
            }

            val aDialog = Dialog(activity!!)
            aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // The dialog can only be closed with OK or Cancel, not by back or an outside tap.
            aDialog.setCancelable(false)
            aDialog.setContentView((R.layout.inflate_layout_filter))
            val aItemRC = aDialog.findViewById<RecyclerView>((R.id.list_item))
            val aOkTXT = aDialog.findViewById<TextView>((R.id.ok_TXT))
            val aLableTXT = aDialog.findViewById<TextView>((R.id.lable_txt))
            val aCancelTXT = aDialog.findViewById<TextView>((R.id.cancel_TXT))
            val aNoRecordTXT = aDialog.findViewById<TextView>((R.id.no_list_data_found))
            val aItemSearchEDT = aDialog.findViewById<EditText>((R.id.item_search_EDT))
            aItemSearchEDT.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(aStr: Editable) {
                    // Each edit filters the full list again, not the result of the previous
                    // filter.
                    filter(aStr.toString(), aGetDataID, aNoRecordTXT, aItemRC, aMobFormField.fieldLabelName)
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })

            aLableTXT.text = getString(R.string.lookup_title) + " " + aMobFormField.fieldLabelName
            if (aGetDataID.size > 0) {
                aItemRC.visibility = View.VISIBLE
                aNoRecordTXT.visibility = View.GONE
            } else {
                aNoRecordTXT.visibility = View.VISIBLE
                aItemRC.visibility = View.GONE
                // A null fieldLabelName throws here, before show(), and the outer catch means no
                // dialog appears.
                aNoRecordTXT.text = "No " + aMobFormField.fieldLabelName!!.toLowerCase() + " found"
            }
            mLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            aItemRC.layoutManager = mLayoutManager
            mSingleSelectionAdapter = TKSingleSelectionAdapter(activity!!, aGetDataID)
            aItemRC.adapter = mSingleSelectionAdapter
            aDialog.show()
            aOkTXT.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // This runs after customSingleDialog has returned, so the outer try/catch does
                    // not cover it. A null mContext or a null fieldSubTypeID or fieldTypeID throws
                    // here.
                    TKHelper().hideKeyboard(this@TKCoreInformationFragment.mContext!!)
                    val aName = mSingleSelectionAdapter.getDataName()
                    aSpinnerEDT.setText(aName)
                    aSpinnerLAYTag.tag = mSingleSelectionAdapter.getDataID()
                    aDialog.dismiss()
                    val aFieldSubTypDetails = mDBHelper.getFieldSubTypDetails("FieldSubType", aFiledType.fieldSubTypeID!!, aFiledType.fieldTypeID!!)
                    val aCmnSaveValue = CommonSaveValue()
                    aCmnSaveValue.setFieldName(aMobFormField.fieldLabelName)
                    aCmnSaveValue.setInternalName(aFiledType.checklistFieldTypeName)
                    aCmnSaveValue.setFieldType(aFieldSubTypDetails.internalName)
                    aCmnSaveValue.setADisplayValue(aName)
                    aCmnSaveValue.setValue(mSingleSelectionAdapter.getDataID())
                }
            })
            aCancelTXT.setOnClickListener(View.OnClickListener { aDialog.dismiss() })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
