/*
 * Builds the selection dialogs for form fields and pages lookup data into a single-select list.
 * The drop-down and multi-select dialogs first read the tag on the field's TextInputLayout to mark
 * entries that are already chosen. Each then shows a RecyclerView of entries, and on OK writes the
 * chosen text into the edit text and the chosen IDs back into that tag. The tag is therefore the
 * shared record of the selection from one opening to the next. Paging keeps a running offset in
 * mOffset and sends each pre-marked page to mSingleSelectionAdapter; mLayoutManager and the
 * adapters are reassigned on every dialog opening, so they always belong to the latest dialog.
 */
package com.pelronix.reilcrm.screens

import android.app.Dialog
import android.content.Context
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.adapter.TKDropDownAdapter
import com.pelronix.reilcrm.adapter.TKMultiSelectionAdapter
import com.pelronix.reilcrm.adapter.TKSingleSelectionAdapter
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.DropDownList
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.utils.Logger
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import droidninja.filepicker.fragments.BaseFragment

class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit, EmbeddedSubgridRefresh {

    lateinit var mActionBuilder: TKActionBuilder
    var mContext: Context? = null
    lateinit var mDBHelper: TKDbHelper
    lateinit var mDropDownAdapterAdapter: TKDropDownAdapter
    private lateinit var mLayoutManager: LinearLayoutManager
    lateinit var mMultiSelectionAdapter: TKMultiSelectionAdapter
    /**
     * Row offset for the next lookup page. It starts at 0 and is only ever increased, by
     * NO_OF_PAGE_LOAD_OFFSET per page.
     */
    private var mOffset = 0
    lateinit var mSingleSelectionAdapter: TKSingleSelectionAdapter
    val mLogger: Logger
    private val NO_OF_PAGE_LOAD_OFFSET: Int

    private fun setOffset(aPage: Int) {
        mOffset = aPage
    }

    private fun getOffSet(): Int {
        return mOffset
    }

    /*Drop down single select*/
    private fun customDropDownDialog(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAYTag: TextInputLayout,
        aListID: ArrayList<DropDownList>,
        aFiledName: String
    ) {
        // activity!! throws if the fragment is not attached, so this dialog can only be opened
        // while the fragment has an activity.
        val aDialog = Dialog(activity!!)
        /*Selected value finding on Drop Down list*/
        if (aSpinnerLAYTag.tag != null) {
            for (a in 0 until aListID.size) {
                aListID[a].setChecked(false)
            }
            // The current text, trimmed and compared without regard to case, is matched against
            // entries 0 and 1 on every pass. The list therefore needs at least two entries, and
            // each of those needs a non-null mValue.
            for (h in 0 until aListID.size) {
                if (aSpinnerEDT.text.toString().trim()
                        .equals(aListID[0].mValue!!.trim(), true)
                ) {

                    aListID[0].setChecked(true)
                } else if (aSpinnerEDT.text.toString().trim()
                        .equals(aListID[1].mValue!!.trim(), true)
                ) {
                    aListID[1].setChecked(true)
                }
            }
        }

        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back and outside taps do not close the dialog, so it ends only through OK or Cancel.
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_drop_down)
        val aItemRC = aDialog.findViewById<RecyclerView>(R.id.list_item)
        val aOkBTN = aDialog.findViewById<TextView>(R.id.ok_TXT)
        val aLablTXT = aDialog.findViewById<TextView>(R.id.lable_txt)
        val aCancelTXT = aDialog.findViewById<TextView>(R.id.cancel_TXT)
        aLablTXT.text = "Choose your $aFiledName"

        mLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        aItemRC.layoutManager = mLayoutManager
        mDropDownAdapterAdapter = TKDropDownAdapter(activity!!, aListID)
        aItemRC.adapter = mDropDownAdapterAdapter

        aDialog.show()
        // OK copies the adapter's selected name into the field and its ID into the layout tag;
        // hideKeyboard needs mContext to be set, or mContext!! throws.
        aOkBTN.setOnClickListener {
            TKHelper().hideKeyboard(mContext!!)
            aSpinnerEDT.setText(mDropDownAdapterAdapter.getDataName())
            aSpinnerLAYTag.tag = mDropDownAdapterAdapter.getDataID()
            aDialog.dismiss()
        }
        // Cancel dismisses without touching the text or the tag, so the earlier selection stays.
        aCancelTXT.setOnClickListener { aDialog.dismiss() }
    }

    /*Multi  select*/

    private fun customMultiDialog(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAY: TextInputLayout,
        aListData: ArrayList<ListValue>,
        filedName: String,
        actionBilderSaveValue: java.util.ArrayList<ActionBuilderSaveValue>,
        aSaveValue: CommonSaveValue,
        aFiledType: Field,
    ) {
        // Only entries with a non-empty textField are shown, marked and searched; blank entries
        // never reach the adapter.
        val aListFilerList = ArrayList<ListValue>()

        /*Entries with a blank text are left out of the list*/

        if (aListData.size > 0) {
            for (a in 0 until aListData.size) {
                val aData = aListData[a]
                if (!aData.textField.isNullOrEmpty()) {
                    aListFilerList.add(aData)
                }
            }
        }

        // The tag is either a single ID String or an ArrayList of ListValue, which is what OK
        // stores at the end of this method. Any other tag type leaves both aID and aIDList empty,
        // so nothing is marked.
        if (aSpinnerLAY.tag != null) {

            var aID = ""
            var aIDList = ArrayList<ListValue>()

            if (aSpinnerLAY.tag is String) {
                aID = aSpinnerLAY.tag as String
            } else if (aSpinnerLAY.tag is ArrayList<*>) {
                aIDList = aSpinnerLAY.tag as ArrayList<ListValue>
            }

            /*Multi Select value finding on List*/
            if (aID != null && !aID.isBlank()) {
                for (k in 0 until aListFilerList.size) {
                    val aListData = aListFilerList[k]
                    // The single-ID match here is case-sensitive, unlike the paging code below,
                    // which ignores case.
                    if (aListData.listValueID.equals(aID, false)) {
                        aListData.check = true
                    }
                }
            } else {
                for (a in 0 until aListFilerList.size) {
                    val getListValue = aListFilerList[a].listValueID

                    // An entry is marked when any stored ListValue has the same listValueID; e.g.
                    // stored IDs {A, C} over entries A, B, C marks A and C.
                    val fltrdListValue = aIDList.filter { lv ->
                        lv.listValueID.equals(getListValue, false)
                    }
                    if (fltrdListValue.size > 0)
                        aListFilerList[a].check = true
                }
            }

        } else {
            // With no earlier selection, entries whose isDefault is "1" start checked. This walks
            // the unfiltered list, but it holds the same objects, so the shown entries are marked
            // too.
            for (a in 0 until aListData.size) {
                val aListItem = aListData[a]
                if (aListData[a].isDefault == "1") {
                    aListItem.check = true
                }
            }
        }

        val aDialog = Dialog(activity!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_filter)
        val aItemRC = aDialog.findViewById<RecyclerView>(R.id.list_item)
        val aOkBTN = aDialog.findViewById<TextView>(R.id.ok_TXT)
        val aLablTXT = aDialog.findViewById<TextView>(R.id.lable_txt)
        val aCancelTXT = aDialog.findViewById<TextView>(R.id.cancel_TXT)
        val aNodataTXT = aDialog.findViewById<TextView>(R.id.no_list_data_found)

        val aSearchEdi = aDialog.findViewById<EditText>(R.id.item_search_EDT)
        aLablTXT.text = "${getString(R.string.lookup_title)} $filedName"
        aSearchEdi.addTextChangedListener(object : TextWatcher {

            // Every edit of the search box runs the filter again over the non-blank entries,
            // passing the no-data label and the RecyclerView along with them.
            override fun afterTextChanged(q: Editable) {
                Multiselectfilter(
                    q.toString(),
                    aListFilerList,
                    aNodataTXT,
                    aItemRC,
                    filedName
                )
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int, count: Int
            ) {
            }
        })

        mLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        aItemRC.layoutManager = mLayoutManager
        mMultiSelectionAdapter =
            TKMultiSelectionAdapter(activity!!, aListFilerList)
        aItemRC.adapter = mMultiSelectionAdapter
        aDialog.show()
        aOkBTN.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val aData = mMultiSelectionAdapter.getDataName()
                // A non-empty name string has its last character removed by removeLastChar before
                // display; an empty one is set unchanged.
                if (aData != "")
                    aSpinnerEDT.setText(mFilterFunction.removeLastChar(aData))
                else
                    aSpinnerEDT.setText(aData)
                // The hint colour shows whether anything is selected: the hint colour when nothing
                // is chosen, the focus colour otherwise.
                if (aData.isEmpty()) {
                    setTextInputLayoutHintColor(
                        aSpinnerLAY,
                        mContext!!, R.color.text_hint_color
                    )
                } else {
                    setTextInputLayoutHintColor(
                        aSpinnerLAY,
                        mContext!!, R.color.edittextfocus
                    )
                }
                // This stored list is what the next opening reads back to pre-check entries.
                aSpinnerLAY.tag = mMultiSelectionAdapter.getData()
                aDialog.dismiss()
            }
        })
        aCancelTXT.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only for this one field type ID, and only when aSaveValue.isActionBilder()
                // returns true, does Cancel run the action builder with the on-leave flag set to
                // "1". It then looks up the "FieldOnLeave" result for this field, using an empty
                // string for a null fieldID.
                if (aFiledType.fieldTypeID.equals(
                        "17100000-0000-0000-0000-171000000300",
                        true
                    ) && aSaveValue.isActionBilder()
                ) {

                    /*Call Action builder*/
                    val aOnleave = "1"
                    mActionBuilder.getActionBuilderFunction(
                        mContext,
                        myDynamicLAY,
                        mFragmentList,
                        aOnleave,
                        mFormID
                    )
                    val aResult =
                        mActionBuilder.checkConcatActionBuilder(
                            aFiledType.fieldID ?: "",
                            "FieldOnLeave"
                        )
                    // The result is read as a pair: entry 0 is logged as the field ID and entry 1
                    // as the value, so a non-empty result must have at least two entries.
                    if (aResult.size > 0) {
                        mLogger.e("FieldId", aResult[0])
                        mLogger.e("Value", aResult[1])
                    }
                }
                aDialog.dismiss()
            }
        })
    }

    /**
     * Fetches the next page of lookup rows for aTableName and aSubFilter, pre-checks rows that
     * match the field's current selection, and appends the page to the single-select adapter.
     */
    private fun loadNextDataFromApi(aTableName: String, aSubFilter: String, aSpinnerLAYTag: TextInputLayout) {
        val filteredList: ArrayList<ListValue> = ArrayList()

        // The offset is advanced before the query, so even the first call skips
        // NO_OF_PAGE_LOAD_OFFSET rows; e.g. with an offset step of 20, successive calls query
        // offsets 20, 40 and 60.
        setOffset(getOffSet() + NO_OF_PAGE_LOAD_OFFSET)
        // The page size is passed as the string "20", separately from the offset step.
        val list = mDBHelper.getlookupPagination(
            aTableName,
            aSubFilter,
            "20",
            getOffSet()
        )
        val aListCount = list.size
        // An empty page hides the adapter's progress bar, which marks the end of the data; a page
        // whose rows all have blank text still calls update, with an empty list.
        if (aListCount > 0) {
            if (list.size > 0) {
                for (a in 0 until list.size) {
                    val aData = list[a]
                    if (!aData.textField.isNullOrEmpty()) {
                        filteredList.add(aData)
                    }
                }
            }

            if (aSpinnerLAYTag.tag != null) {
                val selected = aSpinnerLAYTag.tag

                var aID = ""
                var aIDList = ArrayList<ListValue>()

                // The tag is read the same way as in customMultiDialog, but ID matching here
                // ignores case.
                if (selected is String) {
                    aID = (selected) as String
                } else if (selected is ArrayList<*>) {
                    aIDList = (selected) as ArrayList<ListValue>
                }

                /*Multi Select value finding on List*/
                if (!aID.isNullOrBlank()) {
                    for (k in 0 until filteredList.size) {
                        val aListData = filteredList[k]
                        if (aListData.listValueID.equals(aID, true)) {
                            aListData.check = true
                        }
                    }
                } else {
                    for (a in 0 until filteredList.size) {
                        val aFilterValue = filteredList[a].listValueID
                        val fltrdListValue = aIDList.filter { lv ->
                            lv.listValueID.equals(
                                aFilterValue, true
                            )
                        }
                        if (fltrdListValue.size > 0) filteredList[a].check = true
                    }
                }
            }

            // Only the non-blank, pre-checked rows of this page are passed to the adapter.
            mSingleSelectionAdapter.update(filteredList)
        } else {
            mSingleSelectionAdapter.setProgressBarVisibility(false)
        }
    }
}
