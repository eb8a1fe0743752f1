package com.pelronix.reilcrm.utils

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.TKMultiSelectionAdapter
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListModel
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.ArrayList
import java.util.Locale

class TKSubGridFields : CommonValues {
    private var mContext: Context? = null
    private lateinit var mFilterFunction: TKFilterFunction
    private lateinit var mDBHelper: TKDbHelper
    private var mLayoutManager: LinearLayoutManager? = null
    private lateinit var mMultiSelectionAdapter: TKMultiSelectionAdapter



    /**
     * Shows a multi-select dialog of the items with non-empty text and writes the confirmed
     * selection back into the layout tag and the edit text.
     */
    private fun customMultiDialog(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAY: TextInputLayout,
        aListData: ArrayList<ListValue>,
        fieldName: String
    ) {
        val aListFilerList = ArrayList<ListValue>()
        if (aListData.size > 0) {
            for (i in aListData.indices) {
                val aListValue: ListValue = aListData[i]
                if (aListValue.getTextField() != null && aListValue.getTextField()!!
                        .isNotEmpty()
                ) {
                    aListFilerList.add(aListValue)
                }
            }
        }
        // A non-null tag is the ArrayList<ListValue> stored by the OK button or by
        // setSpinnerDefaultValue, so the previous choice is restored by ListValueID instead of
        // reapplying defaults.
        if (aSpinnerLAY.tag != null) {
            val aFiledType: ArrayList<ListValue> = aSpinnerLAY.tag as ArrayList<ListValue>
            for (i in aFiledType.indices) {
                for (j in aListFilerList.indices) {
                    val aListValue = aListFilerList[j]
                    if (aListValue.getListValueID() == aFiledType[i].getListValueID()) {
                        aListValue.setCheck(true)
                    }
                }
            }
        } else {
            // Defaults are marked on aListData, but aListFilerList holds the same objects, so the
            // marks show in the dialog.
            for (i in aListData.indices) {
                val aListValue: ListValue = aListData[i]
                if (aListValue.getIsDefault() == "1") {
                    aListValue.setCheck(true)
                }
            }
        }

        val aDialog = Dialog(mContext!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Only OK or Cancel closes the dialog, so the selection is always either confirmed or
        // dropped explicitly.
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_filter)
        val aItemRC: RecyclerView = aDialog.findViewById(R.id.list_item)
        val okTxt: TextView = aDialog.findViewById(R.id.ok_TXT)
        val cancelTxt: TextView = aDialog.findViewById(R.id.cancel_TXT)
        val aNodataTXT: TextView = aDialog.findViewById(R.id.no_list_data_found)
        val searchEdt: EditText = aDialog.findViewById(R.id.item_search_EDT)
        searchEdt.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Filtering always starts from the full aListFilerList, so deleting characters widens
            // the results again.
            override fun afterTextChanged(s: Editable) {
                Multiselectfilter(
                    s.toString(),
                    aListFilerList, aNodataTXT, aItemRC,fieldName
                )
            }
        })

        mLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        aItemRC.layoutManager = mLayoutManager

        // Multiselectfilter and the OK button use this field, so it must be assigned before the
        // dialog can receive input.
        mMultiSelectionAdapter = TKMultiSelectionAdapter(mContext as FragmentActivity, aListFilerList)
        aItemRC.adapter = mMultiSelectionAdapter
        aDialog.show()
        okTxt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val name: String = mMultiSelectionAdapter.getDataName()
                // The tag is replaced even when nothing is named, but the text is only replaced
                // when the name string is non-empty.
                aSpinnerLAY.tag = mMultiSelectionAdapter.getData()
                if (name != "") {
                    aSpinnerEDT.setText(removeLastChar(name))
                }
                aDialog.dismiss()
            }
        })


        // Cancel leaves the tag and the text as they were.
        cancelTxt.setOnClickListener { aDialog.dismiss() }
    }

    /**
     * Drops the last character, e.g. "ab," becomes "ab"; an empty string is returned unchanged.
     */
    private fun removeLastChar(str: String): String? {
        var str: String? = str
        if (str != "") {
            str = str!!.substring(0, str.length - 1)
        }
        return str
    }

    /**
     * With a default value, date fields store the value converted to the canonical pattern in the
     * tag while the field shows the raw text; other types store an empty tag. Without one, only
     * FixedList fields get preselected values.
     */
    private fun setSpinnerDefaultValue(
        aSpinnerEDT: TextInputEditText,
        defaultValue: String,
        aSpinnerLAY: TextInputLayout,
        internalName: String?,
        aFiledType: Field,
        aTag: FormTag
    ) {
        var defaultvalue = ""
        if (defaultValue.isNotEmpty()) {

            // fieldFormat is the pattern the default arrives in; without it the default must
            // already match the canonical pattern.
            if (internalName.equals("DateTime")) {
                defaultvalue = if (aFiledType.fieldFormat.isNullOrEmpty()) {
                    TKHelper().convertDateTime(
                        defaultValue,
                        "yyyy-MM-dd HH:mm:ss.SSS",
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    )
                } else {
                    TKHelper().convertDateTime(
                        defaultValue,
                        aFiledType.fieldFormat.toString(),
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    )
                }
            } else if (internalName.equals("DateOnly")) {

                defaultvalue = if (aFiledType.fieldFormat.isNullOrEmpty()) {
                    TKHelper().convertDateTime(
                        defaultValue,
                        "yyyy-MM-dd",
                        "yyyy-MM-dd"
                    )
                } else {
                    TKHelper().convertDateTime(
                        defaultValue,
                        aFiledType.fieldFormat.toString(),
                        "yyyy-MM-dd"
                    )
                }
            } else if (internalName.equals("TimeOnly")) {

                defaultvalue = if (aFiledType.fieldFormat.isNullOrEmpty()) {
                    TKHelper().convertDateTime(defaultValue, "HH:mm", "HH:mm")
                } else {
                    TKHelper().convertDateTime(
                        defaultValue,
                        aFiledType.fieldFormat.toString(),
                        "HH:mm"
                    )
                }

            }


            if (!mFilterFunction.isNullOrEmpty(defaultValue)) {
                aSpinnerLAY.tag = defaultvalue
                aSpinnerEDT.setText(defaultValue)
            }
        } else {
            if (internalName.equals("FixedList")) {
                // fieldID must be non-null here or !! throws.
                val fieldListID: String = mDBHelper.getFieldListID("FieldList", aFiledType.fieldID!!)
                val aMultiList: ArrayList<ListModel> =
                    mDBHelper.getListData("List", fieldListID )
                val listValues: List<ListValue> =
                    mDBHelper.getListValue("ListValue", fieldListID )
                val listName = StringBuilder()
                val listValueID = StringBuilder()
                // Without list settings, only the first default value is preselected
                if (aMultiList.isNullOrEmpty()){
                    val aListValueArray: ArrayList<ListValue> = ArrayList()

                    for (i in listValues.indices) {

                        if (listValues.get(i).isDefault == "1") {
                            listName.append(listValues.get(i).textField).append(",")
                            listValueID.append(listValues.get(i).listValueID).append(",")
                            aListValueArray.add(listValues.get(i))
                            break
                        }


                    }
                    // Single select keeps the IDs as a string, e.g. "7," becomes "7".
                    aTag.setMultiSelect("0")
                    aSpinnerLAY.tag =
                        mFilterFunction.removeLastChar(listValueID.toString())
                    aSpinnerEDT.setText(mFilterFunction.removeLastChar(listName.toString()))

                } else {
                    // Only the first List row decides between single and multi select.
                    if (aMultiList[0].isMultiselect == "0") {

                        for (i in listValues.indices) {

                            if (listValues.get(i).isDefault == "1") {
                                listName.append(listValues.get(i).textField).append(",")
                                listValueID.append(listValues.get(i).listValueID).append(",")
                                break
                            }


                        }
                        aTag.setMultiSelect("0")
                        aSpinnerLAY.tag =
                            mFilterFunction.removeLastChar(listValueID.toString())
                        aSpinnerEDT.setText(mFilterFunction.removeLastChar(listName.toString()))

                    } else {


                        val aListValue: ArrayList<ListValue> = ArrayList()
                        // Every default is taken here, not only the first.
                        for (j in listValues.indices) {
                            if (listValues.get(j).isDefault == "1") {
                                aListValue.add(listValues.get(j))
                                listName.append(listValues.get(j).textField).append(",")
                                listValueID.append(listValues.get(j).listValueID).append(",")
                            }
                        }
                        aTag.setMultiSelect("1")
                        // In multi-select mode the layout tag holds an ArrayList<ListValue>, which
                        // customMultiDialog reads back as the preselection; in single-select mode
                        // the tag is an ID string instead.
                        aSpinnerLAY.tag = aListValue
                        aSpinnerEDT.setText(mFilterFunction.removeLastChar(listName.toString()))
                    }
                }

            }
            // The edit text gets its FormTag only when no default value was given;
            // getEditTextTagValue skips any field whose tag is null.
            aSpinnerEDT.tag = aTag
        }
    }

    // Keeps the items whose text or surname contains the search text
    private fun Multiselectfilter(
        aSearchSTR: String,
        aItem: java.util.ArrayList<ListValue>,
        aNoRecordTXT: TextView,
        aItemRC: RecyclerView,
        aFiledName: String
    ) {
        val Temparraylist: ArrayList<ListValue> = ArrayList()
        for (d in aItem) {
            // Both textField and surName must be non-null, or !! throws. Matching ignores case
            // using the default locale.
            if (d.textField!!.lowercase(Locale.getDefault())
                    .contains(aSearchSTR.lowercase(Locale.getDefault())) || d.surName!!.lowercase(Locale.getDefault())
                    .contains(aSearchSTR.lowercase(Locale.getDefault()))
            ) {

                Temparraylist.add(d)
            }
        }

        // On no match the adapter keeps its last list and only the message is shown, e.g. "No city
        // found for "xy"" for field name "City".
        if (Temparraylist.size > 0) {
            aNoRecordTXT.visibility = View.GONE
            aItemRC.visibility = View.VISIBLE
            mMultiSelectionAdapter.filterList(Temparraylist)
        } else {
            aNoRecordTXT.visibility = View.VISIBLE
            aNoRecordTXT.text =
                "No " + aFiledName.lowercase(Locale.getDefault()) + " found for " + "\"$aSearchSTR\""
            aItemRC.visibility = View.GONE

        }

    }


    /**
     * Copies the field's internal name and text into aValue; aChild is used only to tag the log
     * line.
     */
    fun getEditTextTagValue(aEditText: TextInputEditText, aValue: AddFormValue, aChild: Int) {
        if (aEditText.tag != null) {
            val aTag: FormTag = aEditText.tag as FormTag
            aValue.internalName = "${aTag.internalName}"

            // Comma-separated fields drop every comma, e.g. "1,250" becomes "1250".
            if (aTag.isCommaSeparate().equals("1")) {

                if (getTextValue(aEditText).contains(",")) {
                    aValue.value = getTextValue(aEditText).replace(",", "")
                } else {
                    aValue.value = getTextValue(aEditText)
                }
            } else {

                aValue.value = getTextValue(aEditText)
            }
            Log.e("VALUE$aChild", "${aTag.internalName}:${getTextValue(aEditText)}")
        }

    }

    /**
     * The FormTag sits on the surrounding layout, not on the checkbox; checked maps to "1" and
     * unchecked to "0".
     */
    fun getCheckBoxTagValue(
        aCheckBoxLayout: LinearLayout,
        aValue: AddFormValue,
        aChild: Int,
        aCheckbox: AppCompatCheckBox
    ) {
        if (aCheckBoxLayout.tag != null) {
            val aTag: FormTag = aCheckBoxLayout.tag as FormTag
            aValue.internalName = "${aTag.internalName}"

            if (aCheckbox.isChecked) {
                aValue.value = "1"
            } else {
                aValue.value = "0"
            }
            Log.e("VALUE$aChild", "${aTag.internalName}:${aValue.value}")
        }
    }

    /**
     * As with the checkbox, the tag is read from the layout and the switch state becomes "1" or
     * "0".
     */
    fun getSwitchTagValue(
        aSwitchCompatLayout: LinearLayout,
        aValue: AddFormValue,
        aChild: Int,
        aSwitchCompat: SwitchCompat
    ) {
        if (aSwitchCompatLayout.tag != null) {
            val aTag: FormTag = aSwitchCompatLayout.tag as FormTag
            aValue.internalName = "${aTag.internalName}"

            if (aSwitchCompat.isChecked) {
                aValue.value = "1"
            } else {
                aValue.value = "0"
            }
            Log.e("VALUE$aChild", "${aTag.internalName}:${aValue.value}")
        }
    }

}
