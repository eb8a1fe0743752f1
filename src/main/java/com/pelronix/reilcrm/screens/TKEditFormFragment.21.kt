/*
 * Reads back and edits the values of a form built at runtime, and offers a searchable dialog for
 * picking several list values for one field. The dialog takes the earlier selection from the
 * spinner layout's tag, marks those entries as checked and shows them through
 * TKMultiSelectionAdapter. On OK it writes the joined names into the field and stores the
 * adapter's selection back into the tag. getFormValue walks every section in myDynamicLAY and has
 * a single- or multi-column reader fill one AddFormValue per row. It then copies each value, by
 * internal name, into the shared list on TkEditFormTabController. View tags carry both field
 * metadata and selections, so they must be set before values are read.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.adapter.TKMultiSelectionAdapter
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.utils.Logger
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Serves as its own listener for search queries, embedded subgrid refreshes, embedded edits and
 * edit-back callbacks.
 */
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener,
    EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit, onEditBack {
    /**
     * Must be assigned before Cancel is pressed in a multi-select dialog whose field takes the
     * action-builder path, or the lateinit access throws.
     */
    lateinit var mActionBuilder: TKActionBuilder
    /**
     * Force-unwrapped in the dialog's OK and Cancel paths, so it must be non-null while a dialog
     * is open.
     */
    var mContext: Context? = null
    /**
     * Both this field and the adapter below are replaced each time a dialog opens; the OK handler
     * reads whichever adapter was created last.
     */
    private lateinit var mLayoutManager: LinearLayoutManager

    private lateinit var mMultiSelectionAdapter: TKMultiSelectionAdapter

    val mLogger : Logger = Logger(javaClass)
    /**
     * Each child is one section view that holds a parent_form_section label tagged with a FormTag
     * and a dynamic_parent_layout of field rows.
     */
    lateinit var myDynamicLAY: LinearLayout

    private fun customMultiDialog(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAY: TextInputLayout,
        aListData: ArrayList<ListValue>,
        fieldName: String,
        aSaveValue: CommonSaveValue,
        aFiledType: Field
    ) {
        // Entries whose textField is null or empty are dropped, e.g. three items with one blank
        // show two. The kept items are the caller's own objects, so the check flags set below
        // change aListData too.
        val aListFilerList = ArrayList<ListValue>()
        if (aListData.size > 0) {
            for (listData in aListData) {
                if (!listData.textField.isNullOrEmpty())
                    aListFilerList.add(listData)
            }
        }

        // The tag holds the selection confirmed by the last OK. IDs are matched without regard to
        // case, and flags are only ever set to true here, never cleared.
        if (aSpinnerLAY.tag != null) {
            val aMultiSelectValueTag =
                aSpinnerLAY.tag as ArrayList<ListValue>
            for (i in aMultiSelectValueTag.indices) {
                for (listData in aListFilerList) {
                    if (listData.listValueID.equals(
                            aMultiSelectValueTag[i]
                                .listValueID, ignoreCase = true
                        )
                    ) {
                        listData.check = true
                    }
                }
            }
        }

        // activity!! throws if the fragment is not attached. A non-cancelable dialog closes only
        // through OK or Cancel.
        val aDialog = Dialog(activity!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_filter)

        val aItemRC = aDialog.findViewById<RecyclerView>(R.id.list_item)
        val okTXT = aDialog.findViewById<TextView>(R.id.ok_TXT)
        val labelTXT = aDialog.findViewById<TextView>(R.id.lable_txt)
        val cancelTXT = aDialog.findViewById<TextView>(R.id.cancel_TXT)
        val aNoRecordTXT = aDialog.findViewById<TextView>(R.id.no_list_data_found)
        val searchEDT: EditText = aDialog.findViewById(R.id.item_search_EDT)

        labelTXT.text = "${getString(R.string.lookup_title)} $fieldName"

        searchEDT.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Every edit filters the full list again, not the previous result, so deleting
                // characters brings entries back.
                Multiselectfilter(
                    s.toString(), aListFilerList, aNoRecordTXT, aItemRC, fieldName
                )
            }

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
        })

        // A new manager and adapter are built on every open, showing the list with its current
        // check flags.
        mLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        aItemRC.layoutManager = mLayoutManager
        mMultiSelectionAdapter = TKMultiSelectionAdapter(activity!!, aListFilerList)
        aItemRC.adapter = mMultiSelectionAdapter
        aDialog.show()

        // Listeners set after show() still apply, because clicks reach them later on the main
        // thread.
        okTXT.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                val aSelectdData: String = mMultiSelectionAdapter.dataName
                // A non-empty result is trimmed by removeLastChar before it is shown; an empty
                // result clears the field.
                if (aSelectdData != ""){
                    aSpinnerEDT.setText(mFilterFunction.removeLastChar(aSelectdData))
                }else{
                    aSpinnerEDT.setText(aSelectdData)
                }
                // The hint colour marks whether anything is selected: the hint colour for none,
                // the focus colour otherwise.
                if (aSelectdData.isEmpty()) {
                    setTextInputLayoutHintColor(
                        aSpinnerLAY, mContext!!, R.color.text_hint_color
                    )
                } else {
                    setTextInputLayoutHintColor(
                        aSpinnerLAY, mContext!!, R.color.edittextfocus
                    )
                }
                // Storing the adapter's data here is what lets the next open mark these entries
                // again through the loop above.
                aSpinnerLAY.tag = mMultiSelectionAdapter.data
                aDialog.dismiss()
            }
        })
        cancelTXT.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Cancel never changes the text or the tag. Only for fields with this fixed type
                // ID whose save value is flagged isActionBilder does it run the action builder and
                // then query FieldOnLeave actions for the field.
                if (aFiledType.fieldTypeID.equals(
                        "17100000-0000-0000-0000-171000000300",
                        true
                    ) && aSaveValue.isActionBilder
                ) {
                    mActionBuilder.getActionBuilderFunction(
                        mContext,
                        myDynamicLAY,
                        mFragmentList,
                        "2",
                        mFormID
                    )
                    // A null fieldID becomes an empty string before the query.
                    val aFiledID: String = aFiledType.fieldID ?: ""
                    val checkData: ArrayList<String> =
                        mActionBuilder.checkConcatActionBuilder(
                            aFiledID,
                            "FieldOnLeave"
                        )
                    if (checkData.size > 0) {
                        mLogger.e("FieldId", checkData[0])
                        mLogger.e("Value", checkData[1])
                    }
                }
                aDialog.dismiss()
            }
        })
    }

    /**
     * Rebuilds the value list on every call and writes the results into the shared edit list; it
     * does not return them.
     */
    fun getFormValue() {
        val childCount = myDynamicLAY.childCount
        val aFormValue = ArrayList<AddFormValue>()
        for (i in 0 until childCount) {
            val mInflatedView = myDynamicLAY
                .getChildAt(i)
            val child_section_layout: RelativeLayout =
                mInflatedView.findViewById(R.id.form_parent_section_layout)
            val parent_section_TXT: TextView =
                mInflatedView.findViewById(R.id.parent_form_section)
            val mParentDymLAY: LinearLayout =
                mInflatedView.findViewById(R.id.dynamic_parent_layout)
            // A section whose label has no FormTag makes this cast throw.
            val pTag = parent_section_TXT.tag as FormTag

            // Only the exact string "1" takes the single-column reader; any other value, null
            // included, goes to the multi-column one.
            if (pTag.columnSection == "1") {
                getSingleFormValue(mInflatedView, aFormValue, i)
            } else {
                getMultipleFormValue(mInflatedView, aFormValue, i)
            }
        }
        // Each read value overwrites value, display value and text value on every shared entry
        // with an equal internalName. Read values with no match are dropped, and when two read
        // values share a name the later one wins.
        for (value in aFormValue) {
            for (listData in TkEditFormTabController.aCommonEditArrayList) {
                if (value.internalName.equals(
                        listData.internalName
                    )
                ) {
                    listData.value = value.value
                    listData.aDisplayValue = value.displayValue
                    listData.textValue = value.textValue
                }
            }
        }
    }

    /**
     * Every row is inflated from a layout that holds all widget kinds; a non-null tag on a widget
     * marks the kind that row actually uses.
     */
    private fun getSingleFormValue(
        aView: View,
        aFormValue: ArrayList<AddFormValue>,
        aChild: Int
    ) {
        val aDymLL = aView.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
        val aCount = aDymLL.childCount

        for (i in 0 until aCount) {
            // A null child throws here.
            val aLL = aDymLL.getChildAt(i)!!
            val aEditText = aLL.findViewById<TextInputEditText>(R.id.form_add_EDT)
            val aSpinnerLAY = aLL.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
            val aSpinnerEDT = aLL.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
            val aMultiLineEDT = aLL.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
            val aSwitchCompat = aLL.findViewById<SwitchCompat>(R.id.form_switch)
            val aSwitchCompatLayout =
                aLL.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
            val aRadioGroup = aLL.findViewById<RadioGroup>(R.id.form_radio_group)
            val aRadioGroupLayout =
                aLL.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
            val aCheckBoxLayout =
                aLL.findViewById<LinearLayout>(R.id.form_checkbox_layout)
            val aCheckbox = aLL.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
            val imgAttachedPreview1 =
                aLL.findViewById<ImageView>(R.id.img_attached_preview)
            val aRecImageLL = aLL.findViewById<RelativeLayout>(R.id.rl_attachment_pick)
            val aExpCalenderLAY =
                aLL.findViewById<TextInputLayout>(R.id.form_editTextDate_LAY)
            val aExpCalenderEDT =
                aLL.findViewById<TextInputEditText>(R.id.form_editTextDate_EDT)
            val l2 = aLL.findViewById<LinearLayout>(R.id.llGenericIndicator)
            val edtGeneric = aLL.findViewById<TextInputEditText>(R.id.form_genericIndicator_Edt)
            val edtGenericLAY = aLL.findViewById<TextInputLayout>(R.id.form_genericIndicator_TL)
            val value = AddFormValue()
            // The generic indicator seeds internalName and value from its FormTag, and a null
            // mValue becomes an empty string.
            if (edtGeneric.tag != null) {
                val pTag: FormTag = edtGeneric.tag as FormTag
                value.internalName = pTag.internalName.toString()
                value.value = pTag.mValue ?: ""
            }

            // The readers run in this fixed order on the same value object, and each gets the
            // section index aChild except the radio and image readers.
            if (aEditText.tag != null) {
                getEditTextValue(aEditText, value, aChild)
            }
            if (aMultiLineEDT.tag != null) {
                getMultiTextValue(aMultiLineEDT, value, aChild)
            }
            if (aSpinnerEDT.tag != null) {
                getSpinnerTextValue(aSpinnerEDT, aSpinnerLAY, value, aChild)
            }
            if (aExpCalenderEDT.tag != null) {
                getCalenderEditTextValue(
                    aExpCalenderEDT, aExpCalenderLAY, value, aChild
                )
            }
            if (aRadioGroupLayout.tag != null) {
                getRadioGroupTextValue(aRadioGroupLayout, aRadioGroup, value)
            }
            if (aSwitchCompatLayout.tag != null) {
                getSwitchCompatTextValue(
                    aSwitchCompatLayout,
                    aSwitchCompat,
                    value,
                    aChild
                )
            }
            if (aCheckBoxLayout.tag != null) {
                getCheckBoxTextValue(aCheckBoxLayout, aCheckbox, value, aChild)
            }
            if (imgAttachedPreview1.tag != null) {
                getImageViewTagValue(value, imgAttachedPreview1)
            }

            // A value is added for every row, even one with no tagged widget, which leaves it with
            // AddFormValue's defaults.
            aFormValue.add(value)
        }
    }

}
