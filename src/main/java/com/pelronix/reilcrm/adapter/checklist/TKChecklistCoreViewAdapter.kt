/*
 * Shows a checklist's saved values as a read-only form list, one row per MobileFormField. Each
 * bind resets the row to a disabled text field hinted with the field's name, asks
 * mDBHelperChecklist for that field's internal name, and copies the matching value from aListItem
 * into the field. Notify and ChecklistCategory values are turned into display text by the helper,
 * while IsShowKPI swaps the text field for a disabled switch. Any exception during binding is
 * printed and leaves the row in its reset state.
 */
package com.pelronix.reilcrm.adapter.checklist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKDbHelperChecklist
import com.pelronix.reilcrm.pojo.MobileFormField
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class TKChecklistCoreViewAdapter(): RecyclerView.Adapter<TKChecklistCoreViewAdapter.ViewHolder>() {

    /**
     * Saved values keyed by field internal name; this adapter only reads it and never changes it.
     */
    private lateinit var aListItem: HashMap<String, String>
    /**
     * The fields to show, in display order; its size is the row count.
     */
    private lateinit var aMobileAddListItem: ArrayList<MobileFormField>

    private lateinit var mContext: Context
    private lateinit var mDBHelperChecklist: TKDbHelperChecklist

    /**
     * Callers must use this constructor, because the no-argument one leaves every lateinit field
     * unset and getItemCount would then throw on first access.
     */
    constructor(mContext:Context,
                aListItem: HashMap<String, String>,
                aMobileAddListItem: ArrayList<MobileFormField>, aDBHelperChecklist: TKDbHelperChecklist) : this() {

        this.mContext = mContext
        this.aListItem = aListItem
        this.aMobileAddListItem = aMobileAddListItem
        mDBHelperChecklist = aDBHelperChecklist
    }

    /**
     * Looks up every view of the shared row layout once. Each row shows either the text field or
     * the switch layout; the multi-line, spinner, radio and checkbox views are never set by this
     * adapter.
     */
    class ViewHolder : RecyclerView.ViewHolder {
        val aEditText: TextInputEditText = itemView.findViewById(R.id.form_add_EDT)
        val aEditTextInput: TextInputLayout = itemView.findViewById(R.id.form_add_TL)
        val aMulEditTextInput: TextInputLayout = itemView.findViewById(R.id.form_add_mul_TL)
        val aMultiLineEDT: TextInputEditText = itemView.findViewById(R.id.form_add_mul_EDT)
        val aSpinnerLAY: TextInputLayout = itemView.findViewById(R.id.form_spinner_LAY)
        val aSpinnerEDT: TextInputEditText = itemView.findViewById(R.id.form_spinner_EDT)
        val aSwitchCompat: SwitchCompat = itemView.findViewById(R.id.form_switch)
        val aSwitchCompatLayout: LinearLayout = itemView.findViewById(R.id.form_SwitchCompat_layout)
        val aRadioGroup: RadioGroup = itemView.findViewById(R.id.form_radio_group)
        val aRadioGroupLayout: LinearLayout = itemView.findViewById(R.id.form_RadioGroup_layout)
        val aRadioGroupTXT: TextView = itemView.findViewById(R.id.form_RadioGroup_text)
        val aCheckBoxLayout: LinearLayout = itemView.findViewById(R.id.form_checkbox_layout)
        val aCheckBoxTXT: TextView = itemView.findViewById(R.id.form_checkbox_text)
        val aCheckbox: AppCompatCheckBox = itemView.findViewById(R.id.form_checkbox)
        constructor(aView: View) : super(aView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Replaces the constructor's context with the parent's, which later supplies the text
        // color and is passed to notifyToUserValue.
        mContext = parent.context

        val inflateView = LayoutInflater.from(mContext).inflate(R.layout.inflate_add_form_view_new, parent, false)
        return ViewHolder(inflateView)
    }

    override fun getItemCount(): Int {
        // Gives the same result as the list size; the else branch only covers an empty list.
        return if(aMobileAddListItem.size > 0) {
            aMobileAddListItem.size
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val objMobileFormField = aMobileAddListItem[position]
            // Resets everything a previous row may have left behind. Without this, a recycled
            // IsShowKPI row would keep the switch showing and the text field hidden, and a row
            // with no matching value would keep the old text.
            holder.aEditTextInput.visibility = View.VISIBLE
            holder.aSwitchCompatLayout.visibility = View.GONE
            holder.aEditText.setText("")
            holder.aEditText.setTextColor(mContext.resources.getColor(R.color.black))
            holder.aEditText.isClickable = false
            holder.aEditText.isEnabled = false
            holder.aSwitchCompat.isEnabled = false
            holder.aEditTextInput.isClickable = false
            holder.aEditTextInput.hint = aMobileAddListItem[position].FieldName
            var aFieldTXT: String = ""
            // FieldID must be non-null. A null throws here, the catch below swallows it, and the
            // row keeps its empty, hinted text field.
            val aFieldInternalName = mDBHelperChecklist.getChecklistFieldInternalName("Field", objMobileFormField.FieldID!!)

            // Show the stored value of the entry whose key matches this field's internal name
            for (item in aListItem.entries) {
                // Keys are unique in the map, so at most one entry matches and the text is set at
                // most once.
                if(item.key == aFieldInternalName) {
                    // The case-insensitive check only matters when the internal name itself
                    // differs from Notify only in letter case, since the key already equals it
                    // exactly.
                    aFieldTXT = if(item.key.equals("Notify", true)) {
                        mDBHelperChecklist.notifyToUserValue(item.value, mContext, "Notify")
                    } else {
                        if (item.key == "ChecklistCategory") {
                            mDBHelperChecklist.notifyToUserValue(item.value, mContext, "ChecklistCategory")
                        } else if (item.key == "IsShowKPI") {
                            holder.aEditTextInput.visibility = View.GONE
                            holder.aSwitchCompatLayout.visibility = View.VISIBLE
                            // Only the exact value 1 turns the switch on; 0, true or an empty
                            // value leave it off. The raw value still goes into the hidden text
                            // field.
                            holder.aSwitchCompat.isChecked = item.value == "1"
                            holder.aSwitchCompat.text = "Show KPI"
                            item.value
                        } else {
                            // A null value throws here and is swallowed, leaving the text empty.
                            item.value!!
                        }
                    }

                    holder.aEditText.setText(aFieldTXT)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
