/*
 * Builds the read-only date system fields of an edit form fragment. For a ModifiedOn or CreatedOn
 * field, a date is parsed from the current time or from the record's stored values, and then
 * written out in two forms: as display text on the edit text, and as a storage-formatted string on
 * the layout's tag. Field metadata travels separately as a FormTag on the edit text.
 */
package com.pelronix.reilcrm.screens

import android.os.Parcelable
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener, EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit, onEditBack {

    /**
     * Must be initialised before a CreatedOn field is built, because that branch reads the stored
     * value through it; otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var mFilterFunction: TKFilterFunction

    // Builds a read-only date system field; for ModifiedOn and CreatedOn it fills the
    // displayed text and keeps the database-formatted value on the layout tag.
    private fun dateSystemFieldCreation(aMobileFormField: MobileFormField,
                                        aFiledType: Field, aFiledSubType: FieldSubType,
                                        aCalenderEditLAY: TextInputLayout,
                                        aSpinnerEDT: TextInputEditText, aCalenderIcon: ImageView,
                                        aBusinessValues: HashMap<String, String>) {
        // These three settings, together with disabling below, keep the keyboard and cursor away,
        // so the value can only be set in code.
        aSpinnerEDT.isFocusable = false
        aSpinnerEDT.showSoftInputOnFocus = false
        aSpinnerEDT.isCursorVisible = false
        aCalenderEditLAY.hint = aMobileFormField.fieldName
        // Copies the field's type metadata into a tag object so that later form handling can read
        // the field's identity and format from the view itself.
        val mFormTag = FormTag()
        mFormTag.fieldID = aMobileFormField.fieldID
        mFormTag.fieldName = aMobileFormField.fieldName
        mFormTag.internalName = aFiledType.internalName
        mFormTag.mFieldType = aFiledSubType.internalName
        mFormTag.commaSeparate = aFiledType.isCommaSeperated
        mFormTag.mFieldFormat = aFiledType.fieldFormat
        mFormTag.fieldLength = aFiledType.fieldLength
        mFormTag.decimalPlace = aFiledType.decimalPlace
        aSpinnerEDT.tag = mFormTag
        // The calendar icon is disabled as well, so no picker can replace the system value.
        aSpinnerEDT.isEnabled = false
        aCalenderIcon.isEnabled = false
        // The field type name is matched ignoring case, but the subtype names below must match
        // exactly; an unmatched subtype leaves mDate as the current moment and sets no layout tag.
        if (aFiledType.internalName.equals("ModifiedOn", ignoreCase = true)) {
            var mDate = Date()
            if (aFiledSubType.internalName.equals("DateTime")) {
                // Concatenating with an empty string turns a null value into the text null, which
                // makes parse throw ParseException.
                mDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("" + TKHelper().currentDate)
            } else if (aFiledSubType.internalName.equals("DateOnly")) {
                mDate = SimpleDateFormat("yyyy-MM-dd").parse("" + TKHelper().currentDate)
            } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                mDate = SimpleDateFormat("HH:mm").parse("" + TKHelper().currentTime)
            }
            // The display text comes from the UTC time converted to day/month/year form, not from
            // mDate.
            aSpinnerEDT.setText(TKHelper().convertDateTime(TKHelper().utcTime, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm"))
            if (aFiledSubType.internalName.equals("DateTime")) {
                // The tag keeps a millisecond-precision storage form, while the display text drops
                // the seconds.
                aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
            } else if (aFiledSubType.internalName.equals("DateOnly")) {
                aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd").format(mDate.time)
            } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                aCalenderEditLAY.tag = SimpleDateFormat("HH:mm").format(mDate.time)
            }
        } else if (aFiledType.internalName.equals("CreatedOn", ignoreCase = true)) {
            var mDate = Date()
            // The stored CreatedOn value is read from the record's business values using the
            // subtype's name.
            val aCreatedON = mFilterFunction.setColumnValue(aBusinessValues, aFiledType, aFiledSubType.internalName.toString())
            if (aFiledSubType.internalName.equals("DateTime")) {
                mDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("" + aCreatedON)
            } else if (aFiledSubType.internalName.equals("DateOnly")) {
                mDate = SimpleDateFormat("yyyy-MM-dd").parse("" + aCreatedON)
            } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                mDate = SimpleDateFormat("HH:mm").parse("" + aCreatedON)
            }
            // The same display pattern is used for every subtype; for TimeOnly, an input of 14:05
            // gives a layout tag of 14:05.
            aSpinnerEDT.setText(SimpleDateFormat("dd/MM/yyyy HH:mm").format(mDate.time))
            if (aFiledSubType.internalName.equals("DateTime")) {
                aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
            } else if (aFiledSubType.internalName.equals("DateOnly")) {
                aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd").format(mDate.time)
            } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                aCalenderEditLAY.tag = SimpleDateFormat("HH:mm").format(mDate.time)
            }
        }
    }


}
