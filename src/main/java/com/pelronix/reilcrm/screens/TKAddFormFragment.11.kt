/*
 * Manages parts of a dynamic form: it reacts to fixed-list fields that carry action-builder rules,
 * and it fills read-only date system fields. Both action methods filter the field's saved
 * action-builder entries for ConcatAction triggers. On a match they rebuild the actions for the
 * form layout and fragment list, then act on the field. They read the lateinit mActionBuilder,
 * myDynamicLAY and mFragmentList, which must be assigned before either runs; an unassigned one
 * throws, and the surrounding catch only prints the trace. The date method tags the edit text with
 * a FormTag describing the field and, for creation and modification stamps, fills in the current
 * time.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Parcelable
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.utils.Logger
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import droidninja.filepicker.fragments.BaseFragment
import java.text.SimpleDateFormat
import java.util.Date

class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit,
    EmbeddedSubgridRefresh {

    //<editor-fold desc="Objects Part">

    private val mLogger: Logger =
        Logger(TKAddFormFragment::class.java.simpleName)
    /**
     * Nullable and passed unchanged to getActionBuilderFunction, so the action builder receives
     * null until a context is assigned.
     */
    private var mContext: Context? = null
    lateinit var mActionBuilder: TKActionBuilder
    lateinit var mFragmentList: ArrayList<Fragment>
    lateinit var myDynamicLAY: LinearLayout
    /**
     * Starts empty and is passed as the form id to every action-builder reload.
     */
    private var mFormID = ""

    //</editor-fold>

    //<editor-fold desc="Fixed List Change Action Builder">

    private fun fixedListChangeActionBuilder(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAY: TextInputLayout,
        aFiledType: Field,
        aSaveValue: CommonSaveValue,
        aActionBuilderSaveValue: ArrayList<ActionBuilderSaveValue>?
    ) {
        try {
            // Only fields flagged as having action-builder rules go further. A null entry list
            // makes the filter yield null, and "== true" treats that the same as an empty result.
            if (aSaveValue.isActionBilder) {
                val mGetConcat = aActionBuilderSaveValue?.filter { aObject ->
                    aObject.triggerActionInternalName.equals(
                        "ConcatAction",
                        true
                    ) &&
                            aObject.triggerOnTypeInternalName.equals(
                                "FieldOnChange",
                                true
                            )

                }
                // Only entries that are ConcatAction triggered by FieldOnChange count here,
                // matched case-insensitively.
                if (mGetConcat?.isNotEmpty() == true) {
                    mActionBuilder.getActionBuilderFunction(
                        mContext,
                        myDynamicLAY,
                        mFragmentList,
                        "1",
                        mFormID
                    )

                    // Runs after the reload, so the listener attached to this spinner sees the
                    // freshly built actions.
                    editTextConcatActionChangeListener(
                        aSpinnerEDT,
                        aSpinnerLAY,
                        aFiledType
                    )
                }
            }

        } catch (aE: Exception) {
            aE.printStackTrace()
        }
    }
    //</editor-fold>

    //<editor-fold desc="Fixed List Enter Action Builder">

    private fun fixedListEnterActionBuilder(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAY: TextInputLayout,
        aFiledType: Field,
        aSaveValue: CommonSaveValue,
        aActionBuilderSaveValue: ArrayList<ActionBuilderSaveValue>?
    ) {
        try {
            if (aSaveValue.isActionBilder) {
                // && binds tighter than ||, so an entry matches when it is ConcatAction with
                // either a FieldOnFocus or a FieldOnLeave trigger.
                val mGetConcat = aActionBuilderSaveValue?.filter { aObject ->
                    aObject.triggerActionInternalName.equals(
                        "ConcatAction",
                        true
                    ) &&
                            aObject.triggerOnTypeInternalName.equals(
                                "FieldOnFocus",
                                true
                            )
                            ||
                            aObject.triggerActionInternalName.equals(
                                "ConcatAction",
                                true
                            ) &&
                            aObject.triggerOnTypeInternalName.equals(
                                "FieldOnLeave",
                                true
                            )
                }
                if (mGetConcat?.isNotEmpty() == true) {
                    mActionBuilder.getActionBuilderFunction(
                        mContext,
                        myDynamicLAY,
                        mFragmentList,
                        "1",
                        mFormID
                    )

                    // The lookup always asks for FieldOnFocus, even when only a FieldOnLeave entry
                    // matched. A null field id is sent as an empty string.
                    val mGetFieldOnEnter = mActionBuilder.checkConcatActionBuilder(
                        aFiledType.fieldID ?: "", "FieldOnFocus"
                    )
                    if (mGetFieldOnEnter.isNotEmpty()) {
                        // The first two entries of the result are logged as the field id and the
                        // value.
                        mLogger.e(
                            "FieldId",
                            mGetFieldOnEnter[0]
                        )
                        mLogger.e(
                            "Value",
                            mGetFieldOnEnter[1]
                        )
                    }
                }
            }

        } catch (aE: Exception) {
            aE.printStackTrace()
        }
    }
    //</editor-fold>

    //<editor-fold desc="Date System Field Creation Method">

    private fun dateSystemFieldCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aCalenderEditLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aCalenderIcon: ImageView
    ) {
        // Disabling the field and the icon, and removing focus, keyboard and cursor, keeps the
        // system date from being edited by hand.
        aSpinnerEDT.isEnabled = false
        aCalenderIcon.isEnabled = false
        aCalenderEditLAY.hint = aMobileFormField.fieldName
        aSpinnerEDT.isFocusable = false
        aSpinnerEDT.showSoftInputOnFocus = false
        aSpinnerEDT.isCursorVisible = false

        val mForm = FormTag().apply {
            fieldID = aMobileFormField.fieldID
            fieldName = aMobileFormField.fieldName
            internalName = aFiledType.internalName
            mFieldType = aFiledSubType.internalName
            commaSeparate = aFiledType.isCommaSeperated
            mFieldFormat = aFiledType.fieldFormat
            fieldLength = aFiledType.fieldLength
            decimalPlace = aFiledType.decimalPlace
        }

        // The FormTag on the view lets later code read the field's id, type, format, length and
        // decimals back from the edit text itself.
        aSpinnerEDT.tag = mForm

        // Only CreatedOn and ModifiedOn, in any letter case, get a value. Other system date fields
        // keep just their hint and tag.
        if (aFiledType.internalName.equals("CreatedOn", true) ||
            aFiledType.internalName.equals(
                "ModifiedOn",
                true
            )
        ) {
            // Parsing at seconds precision means the later ".SSS" formatting always ends in
            // ".000".
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val currentDate: Date? = sdf.parse("" + TKHelper().getCurrentDate())

            // The visible text is the UTC time reformatted to day/month/year and hour:minute,
            // which drops the seconds.
            aSpinnerEDT.setText(
                TKHelper().convertDateTime(
                    TKHelper().getUTCTime(),
                    "yyyy-MM-dd HH:mm:ss",
                    "dd/MM/yyyy HH:mm"
                )
            )
            // The layout's tag keeps the TKHelper current date in full "yyyy-MM-dd HH:mm:ss.SSS"
            // form, so a value shown as minutes is held here with seconds and ".000".
            aCalenderEditLAY.tag =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(currentDate?.time)
        }
    }
    //</editor-fold>
}
