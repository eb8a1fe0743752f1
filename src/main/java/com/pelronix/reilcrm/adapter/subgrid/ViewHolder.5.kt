package com.pelronix.reilcrm.adapter.subgrid

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.utils.Utility
import com.pelronix.reilcrm.webservice.CommonValues
import com.github.florent37.viewtooltip.ViewTooltip
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.thesurix.gesturerecycler.GestureViewHolder

/**
 * Binds one subgrid row. Every field value, whether a default or typed, goes to
 * updateValuesForSubgrid with the subgrid's internal name, the field's internal name and the row's
 * unique ID.
 */
class ViewHolder<Any>(aView: View, aContext: Context, aSubGrid: MobileSubgrid, aFragment: Fragment, aMoudleName: String, aContacts: MutableList<LinkedHashMap<String, String>>?) : GestureViewHolder<LinkedHashMap<String, String>>(aView), CommonValues, FieldLookupListener {
    val mContext: Context = aContext
    private val subGrid: MobileSubgrid = aSubGrid
    /**
     * Starts empty. Defaults and typed values are written against whatever list is assigned here
     * when they happen.
     */
    var subGridItemList: List<LinkedHashMap<String, String>> = ArrayList()

    /**
     * Only acts when the contacts map has the Utility.isLocal key. A blank or "0" value shows the
     * generic indicator, "1" shows the event options, and any other value changes nothing.
     */
    private fun setGenericIndicatorForView(aKPYIndicator: AppCompatImageView, aKPYIndicatorTV: AppCompatTextView, color: String, aContactsMap: HashMap<String, String>, aEventOptions: LinearLayout) {
        try {
            val aGenricIndicator = TKHelper().GenericInidcator(color);
            if (aContactsMap.containsKey(Utility.isLocal)) {
                if (aContactsMap[Utility.isLocal].isNullOrBlank() || aContactsMap[Utility.isLocal].equals("0")) {
                    // An empty indicator map shows "N / A" and returns before any tinting.
                    if(aGenricIndicator.size == 0){
                        aKPYIndicatorTV.text = "N / A"
                        setDefaultColorForView(aKPYIndicator)
                        return
                    }else if (aGenricIndicator.size > 0) {
                        if (aGenricIndicator.containsKey("Name"))
                            aKPYIndicatorTV.text = aGenricIndicator["Name"].toString()
                        else
                            aKPYIndicatorTV.text = ""
                        if (aGenricIndicator.containsKey("Color") && !aGenricIndicator["Color"].isNullOrBlank()) {
                            val wrappedDrawable = DrawableCompat.wrap(aKPYIndicator.drawable)
                            // parseColor throws on a malformed colour. The catch below then leaves
                            // the name already set on the text view.
                            DrawableCompat.setTint(wrappedDrawable, android.graphics.Color.parseColor(aGenricIndicator["Color"]!!))
                            aKPYIndicator.visibility = View.VISIBLE
                        } else
                            aKPYIndicator.visibility = View.VISIBLE
                    }
                }
                // This check is separate from the blank/"0" branch above. Both cannot match the
                // same value.
                if (aContactsMap[Utility.isLocal].equals("1")) {
                    aEventOptions.visibility = View.VISIBLE
                    setDefaultColorForView(aKPYIndicator)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setDefaultColorForView(aKPYIndicator: AppCompatImageView) {
        try {
            val aIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_white_circle)!!
            val wrappedDrawable = DrawableCompat.wrap(aIcon)

            DrawableCompat.setTint(wrappedDrawable, android.graphics.Color.parseColor("#bfbfbf"))
            DrawableCompat.setTintMode(wrappedDrawable,PorterDuff.Mode.SRC_IN)
            aKPYIndicator.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setGenericIndicator(aGenricIndicatorEdt: TextInputEditText,aGenricIndicatorTIL: TextInputLayout, aMobileFormField: Field?, color: String) {
        try {
            // The indicator is shown read-only.
            aGenricIndicatorEdt.isEnabled = false
            if (aMobileFormField != null)
                aGenricIndicatorTIL.hint = aMobileFormField.fieldName ?: ""
            val aGenricIndicator = TKHelper().GenericInidcator(color);
            // The grey icon is set first, so the field keeps an end drawable even when the
            // indicator has no colour or its colour fails to parse.
            setDefaultColor(aGenricIndicatorEdt);
            if (aGenricIndicator.size > 0) {
                if (aGenricIndicator.containsKey("Name"))
                    aGenricIndicatorEdt.setText(aGenricIndicator["Name"].toString())
                else
                    aGenricIndicatorEdt.setText("")
                if (aGenricIndicator.containsKey("Color") && !aGenricIndicator["Color"].isNullOrBlank()) {
                    val aIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_white_circle)!!
                    val wrappedDrawable = DrawableCompat.wrap(aIcon)
                    DrawableCompat.setTint(wrappedDrawable, android.graphics.Color.parseColor(aGenricIndicator["Color"]!!))
                    DrawableCompat.setTintMode(wrappedDrawable,PorterDuff.Mode.SRC_IN)
                    // This replaces the grey default only when a non-blank colour parses.
                    aGenricIndicatorEdt.setCompoundDrawablesWithIntrinsicBounds(null, null, wrappedDrawable, null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setDefaultColor(aGenricIndicatorEdt: TextInputEditText) {
        try {
            val aIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_white_circle)!!
            val wrappedDrawable = DrawableCompat.wrap(aIcon)

            DrawableCompat.setTint(wrappedDrawable, android.graphics.Color.parseColor("#bfbfbf"))
            DrawableCompat.setTintMode(wrappedDrawable,PorterDuff.Mode.SRC_IN)
            aGenricIndicatorEdt.setCompoundDrawablesWithIntrinsicBounds(null, null, wrappedDrawable, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun addEditTouchListenerforToolTip(aEditTextInput: TextInputLayout, aEditText: TextInputEditText) {
        try {
            aEditText.setOnLongClickListener {
                // mContext must be an Activity. The cast runs at long-click time, outside this
                // try.
                ViewTooltip
                    .on(mContext as Activity, aEditText)
                    .autoHide(true,1000)
                    .corner(30)
                    .textColor(Color.parseColor("#ffffff"))
                    .color(Color.parseColor("#2D74A7"))
                    .position(ViewTooltip.Position.BOTTOM)
                    .text(aEditTextInput.hint.toString())
                    .show()
                // Returning false leaves the long click unconsumed, so the view's own long-click
                // handling still runs.
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setDefaultLookUpField(aField: Field, uniQueID: String) {
        try {
            // Only non-blank defaults are written. Blank ones leave the row's stored value
            // untouched.
            if (!aField.defaultValue.isNullOrBlank()) {
                updateValuesForSubgrid(subGridItemList, subGrid.internalName, aField.internalName, aField.defaultValue!!, uniQueID);
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setDefaultEditText(aField: Field, aEditText: TextInputEditText,uniQueID: String) {
        try {
            // The text always shows the default, or "" when it is null. It is stored only when
            // non-blank.
            aEditText.setText(aField.defaultValue ?: "")
            if (!aField.defaultValue.isNullOrBlank()) {
                updateValuesForSubgrid(subGridItemList, subGrid.internalName, aField.internalName, aField.defaultValue!!, uniQueID);
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setDefaultCheckBox(aField: Field,uniQueID: String) {
        try {
            if (!aField.defaultValue.isNullOrBlank()) {
                updateValuesForSubgrid(subGridItemList, subGrid.internalName, aField.internalName, aField.defaultValue!!, uniQueID);
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setSwitchDefault(field: Field?, uniQueID: String?) {
        try {
            // A null field gives a null default, which counts as blank, so nothing is written.
            if (!field?.defaultValue.isNullOrBlank()) {
                updateValuesForSubgrid(subGridItemList, subGrid.internalName, field?.internalName, field?.defaultValue!!, uniQueID);
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setRadioBtnDefault(field: Field?, group: RadioGroup, uniQueID: String?) {
        try {
            if (!field?.defaultValue.isNullOrBlank()) {
                updateValuesForSubgrid(subGridItemList, subGrid.internalName, field?.internalName, field?.defaultValue!!, uniQueID);
            }else{
                // without a default, even positions store "1" and odd ones "0"
                for(position in 0 until group.childCount){
                    if(position % 2 == 0){
                        updateValuesForSubgrid(subGridItemList, subGrid.internalName, field?.internalName, "1", uniQueID);
                    }else{
                        updateValuesForSubgrid(subGridItemList, subGrid.internalName, field?.internalName, "0", uniQueID);
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun addEditChangeListenerforInput(
        textInputLayout: TextInputLayout,
        textInputEditText: TextInputEditText,
        field: Field?,
        subGrid: MobileSubgrid,
        uiType: String,
        uniQueID: String?,
        isDecimalPoint :Boolean =false
    ) {
        try {
            // Each call adds another watcher. Binding the same EditText twice leaves two watchers,
            // and both write on every change.
            textInputEditText.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    var lText: String = ""
                    if (uiType.equals("DropdownList")) {
                        // The stored value is the layout's tag, not the typed text. A non-String
                        // tag throws here, inside the listener, where the surrounding try does not
                        // reach.
                        lText = textInputLayout.tag as String
                    } else if (uiType.equals("DateTime") || uiType.equals("DateOnly") || uiType.equals(
                            "TimeOnly"
                        )
                    ) {
                        // Empty text skips conversion, so "" is written.
                        if (!textInputEditText.text!!.isEmpty()) {
                            // insert the separators while a date or time is being typed
                            if (uiType.equals("TimeOnly")) {
                                // The second character was just typed (start 1, count 1). Without
                                // a colon yet, one is appended, so "09" becomes "09:".
                                if (start == 1 && start + count == 2 && s != null && !s.contains(':')) {
                                    // setText fires this watcher again with start 0 and the full
                                    // length as count. That pass skips every separator branch and
                                    // goes on to convert the new text.
                                    textInputEditText.setText("$s:")
                                }
                            } else {
                                // Separators are added after the 2nd and 5th characters ("/"), the
                                // 10th (space) and the 13th (":").
                                if (start == 1 && start + count == 2 && s != null && !s.contains('/')) {
                                    textInputEditText.setText("$s/")
                                } else if (start == 4 && s != null && s.contains('/')) {
                                    textInputEditText.setText("$s/")
                                } else if (start == 9 && s != null && s.contains('/')) {
                                    textInputEditText.setText("$s ")
                                } else if (start == 12) {
                                    textInputEditText.setText("$s:")
                                }
                            }
                            // setText leaves the cursor at the start, so it is moved to the end to
                            // keep typing in order.
                            textInputEditText.setSelection(textInputEditText.text.toString().length)
                            val lDisplayFormat =
                                if (uiType.equals("DateTime"))
                                    TKHelper().getDateTimeFormatBasedOnAction(uiType + "Manual")
                                else
                                    TKHelper().getDateTimeFormatBasedOnAction(uiType)

                            val lDataBaseFormat =
                                TKHelper().getDateTimeFormatBasedOnAction(uiType + "DataBase")
                            // While input is still partial, parsing fails and lText stays "". That
                            // empty value is still written below, replacing any earlier one.
                            try {
                                lText =
                                        if(uiType.equals("DateTime")){
                                            // Manually typed date-times have no seconds. ":00.000"
                                            // is appended so the text fits the manual display
                                            // format.
                                            TKHelper().convertManualDateTime(
                                                textInputEditText.text!!.toString() + ":00.000",
                                                lDisplayFormat,
                                                lDataBaseFormat
                                            )
                                        }else {
                                            TKHelper().convertDateTime(
                                                textInputEditText.text!!.toString(),
                                                lDisplayFormat,
                                                lDataBaseFormat
                                            )
                                        }
                            } catch (e: Exception) {
                                // incomplete input: the value stays empty
                            }
                        }
                    } else if (uiType.equals("LookupLite")) {
                        // A list tag is stored as its IDs joined by commas, e.g. IDs 3 and 7 give
                        // "3,7". Any other tag must be a String.
                        if (textInputLayout.tag is ArrayList<*>) {
                            (textInputLayout.tag as ArrayList<ListValue>).forEachIndexed { index, it ->
                                lText = lText + it.listValueID
                                if (index + 1 != (textInputLayout.tag as ArrayList<ListValue>).size) {
                                    lText = lText + ","
                                }
                            }
                        } else {
                            lText = textInputLayout.tag as String
                        }
                    } else if (uiType.equals("FixedList")) {
                        if (textInputLayout.tag is ArrayList<*>) {
                            (textInputLayout.tag as ArrayList<ListValue>).forEachIndexed { index, it ->
                                lText = lText + it.listValueID
                                if (index + 1 != (textInputLayout.tag as ArrayList<ListValue>).size) {
                                    lText = lText + ","
                                }
                            }
                        } else {
                            lText = textInputLayout.tag as String
                        }
                    } else if (uiType.equals("LookupFull")) {
                        if (textInputLayout.tag is ArrayList<*>) {
                            (textInputLayout.tag as ArrayList<ListValue>).forEachIndexed { index, it ->
                                lText = lText + it.listValueID
                                if (index + 1 != (textInputLayout.tag as ArrayList<ListValue>).size) {
                                    lText = lText + ","
                                }
                            }
                        } else {
                            lText = textInputLayout.tag as String
                        }
                    } else {
                        // For comma-formatted fields, the grouping commas are removed before
                        // storing, so "1,234" is stored as "1234".
                        if (field?.isCommaSeperated.equals("1") && s.toString().contains(",")) {
                            lText = s.toString().replace(",", "")
                        } else {
                            lText = s.toString()
                        }
                    }
                    if(isDecimalPoint){
                        // When isDecimalPoint is true, decimalPlace must be non-null. Otherwise
                        // this throws on every keystroke.
                        lText = TKHelper().convertDecimalValue(lText,field?.decimalPlace!!)
                    }
                    Log.i("data", subGridItemList.toString())
                    updateValuesForSubgrid(subGridItemList, subGrid.internalName, field?.internalName ,lText,    uniQueID);
                    // Only one form's total is refreshed. The add form wins if both are set.
                    if(tkAddFormFragment != null){
                        tkAddFormFragment?.showSubgridTotal(subGrid)
                    }else if(tkEditFormFragment != null){
                        tkEditFormFragment?.showSubgridTotal(subGrid)
                    }

                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
