package com.pelronix.reilcrm.screens.checklist

import android.app.Dialog
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.TKMultiSelectionAdapter
import com.pelronix.reilcrm.adapter.TKSingleSelectionAdapter
import com.pelronix.reilcrm.pojo.ListValue
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale

/**
 * Fragment that shows lookup dialogs for list fields and keeps each field's selection in its
 * TextInputLayout tag.
 */
class TKCoreInformationFragment : Fragment(), Parcelable {
    private lateinit var mLayoutManager: LinearLayoutManager

    lateinit var mMultiSelectionAdapter: TKMultiSelectionAdapter
    lateinit var mSingleSelectionAdapter: TKSingleSelectionAdapter
    private var viewPager: ViewPager? = null
    /**
     * Stays -1 until setViewPagerandPostion is called.
     */
    private var tabPoistion = -1

    private fun customMultiDialog(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAY: TextInputLayout,
        aListData: ArrayList<ListValue>,
        fieldName: String
    ) {
        try {
            // Items with a null or empty textField are left out, so the search filter's
            // textField!! only sees filled values.
            val aListFilerList: ArrayList<ListValue> = ArrayList()
            for (value: ListValue in aListData)
                if (!value.textField.isNullOrEmpty())
                    aListFilerList.add(value)

            //get selected value list from tag and set checked
            if (aSpinnerLAY.tag != null) {
                var selectedValueId = ""
                var selectedValueIds = ArrayList<ListValue>()

                // The tag is either a comma-separated id string or the ArrayList written by the OK
                // button. Any other type leaves both defaults, so nothing is checked.
                when (val data = aSpinnerLAY.tag) {
                    is String -> selectedValueId = data
                    is ArrayList<*> -> selectedValueIds = data as ArrayList<ListValue>
                }

                //set checked and set view for list
                val listOfValues = selectedValueId.split(",").map { it.trim() }
                // Each trimmed id is matched separately. For example, "3, 7" checks the items with
                // ids 3 and 7.
                listOfValues.forEach { value ->
                    for (data in aListFilerList) {
                        if (data.listValueID == value)
                            data.setCheck(true)
                    }
                }
                // A non-blank string skips the list branch. A list tag leaves selectedValueId
                // blank, so only the else branch applies.
                if (selectedValueId.isNotBlank()) {
                    for (data in aListFilerList) {
                        if (data.listValueID == selectedValueId)
                            data.setCheck(true)
                    }
                } else
                    for (data in aListFilerList) {
                        if (selectedValueIds.any { it.listValueID == data.listValueID })
                            data.setCheck(true)
                    }
            } else {
                // Defaults apply only when the field has no tag yet. The filtered list holds the
                // same objects, so these checks show in the dialog too.
                for (data in aListData) {
                    //get default value and selected if default value set
                    if (data.isDefault == "1") {
                        data.setCheck(true)
                    }
                }
            }

            val aDialog = Dialog(requireActivity())
            aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // The dialog closes only through OK or Cancel.
            aDialog.setCancelable(false)
            aDialog.setContentView(R.layout.inflate_layout_filter)

            val aItemRC: RecyclerView = aDialog.findViewById(R.id.list_item)
            val aOkTXT = aDialog.findViewById<TextView>(R.id.ok_TXT)
            val aTitlTXT = aDialog.findViewById<TextView>(R.id.lable_txt)
            val aCancelTXT = aDialog.findViewById<TextView>(R.id.cancel_TXT)
            val aNodataTXT = aDialog.findViewById<TextView>(R.id.no_list_data_found)
            val aEditText = aDialog.findViewById<EditText>(R.id.item_search_EDT)
            aTitlTXT?.text = getString(R.string.lookup_title) + " " + fieldName

            //on text change listener for search
            aEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // Filtering always starts from the full filtered list, so deleting characters
                // widens the results again.
                override fun afterTextChanged(s: Editable) {
                    multiSelectFilter(s.toString(), aListFilerList, aNodataTXT, aItemRC, fieldName)
                }
            })
            // These fields are replaced on every open. The OK handler and multiSelectFilter read
            // whichever adapter is current.
            mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            aItemRC?.layoutManager = mLayoutManager
            mMultiSelectionAdapter = TKMultiSelectionAdapter(
                requireActivity(),
                aListFilerList
            )
            //set multi-selection list adapter
            aItemRC?.adapter = mMultiSelectionAdapter
            aDialog.show()

            //on press ok button, set value in relevent fields
            aOkTXT.setOnClickListener {
                val data = mMultiSelectionAdapter.getDataName()
                if (data != "") {
                    // Only a non-empty name string goes through removeLastChar. An empty one is
                    // written as is.
                    aSpinnerEDT.setText(mFilterFunction.removeLastChar(data))
                } else {
                    aSpinnerEDT.setText(data)
                }
                //set tag
                aSpinnerLAY.tag = mMultiSelectionAdapter.getData()
                aDialog.dismiss()
            }

            //on press cancel button, dismiss lookup dialog
            aCancelTXT.setOnClickListener { aDialog.dismiss() }
        } catch (e: Exception) {
            // Failures are only logged, and no dialog is shown.
            e.printStackTrace()
        }
    }

    //filter for single select list
    private fun filter(
        aSearchSTR: String,
        aItem: ArrayList<ListValue>,
        aNoRecordTXT: TextView,
        aItemRC: RecyclerView,
        aFiledName: String
    ) {
        try {
            val aFilterArray: ArrayList<ListValue> = ArrayList()
            for (aListValue in aItem) {
                // Matches textField or surName, ignoring case in the default locale. For example,
                // "ram" matches "Ram".
                if (aListValue.textField!!.lowercase(Locale.getDefault())
                        .contains(aSearchSTR.lowercase(Locale.getDefault()))
                    || aListValue.surName!!.lowercase(Locale.getDefault())
                        .contains(aSearchSTR.lowercase(Locale.getDefault()))
                ) {
                    aFilterArray.add(aListValue)
                }
            }
            if (aFilterArray.size > 0) {
                aNoRecordTXT.visibility = View.GONE
                aItemRC.visibility = View.VISIBLE
                mSingleSelectionAdapter?.filterList(aFilterArray)
            } else {
                aNoRecordTXT.visibility = View.VISIBLE
                aNoRecordTXT.text =
                    "No ${aFiledName.lowercase(Locale.getDefault())} found for \"$aSearchSTR\""
                aItemRC.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //filter for multi select list
    private fun multiSelectFilter(
        aSearchSTR: String,
        aItem: ArrayList<ListValue>,
        aNoRecordTXT: TextView,
        aItemRC: RecyclerView,
        aFiledName: String
    ) {
        try {
            val aFilterArray: ArrayList<ListValue> = ArrayList()
            for (aListValue in aItem) {
                if (aListValue.textField!!.lowercase(Locale.getDefault())
                        .contains(aSearchSTR.lowercase(Locale.getDefault()))
                    || aListValue.surName!!.lowercase(Locale.getDefault())
                        .contains(aSearchSTR.lowercase(Locale.getDefault()))
                ) {
                    aFilterArray.add(aListValue)
                }
            }
            if (aFilterArray.size > 0) {
                aNoRecordTXT.visibility = View.GONE
                aItemRC.visibility = View.VISIBLE
                // When nothing matches, the adapter keeps its previous list and is only hidden.
                mMultiSelectionAdapter.filterList(aFilterArray)
            } else {
                aNoRecordTXT.visibility = View.VISIBLE
                aNoRecordTXT.text =
                    "No ${aFiledName.lowercase(Locale.getDefault())} found for $aSearchSTR"
                aItemRC.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the pager and tab index for this fragment. The position may be any Int.
     */
    fun setViewPagerandPostion(viewPager: ViewPager, tabPoistion: Int) {
        try {
            this.viewPager = viewPager
            this.tabPoistion = tabPoistion
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
