/*
 * Fills a dynamically built edit form with the values that belong to a selected lookup record, and
 * also acts as a Parcelable and as a callback for embedded subgrid edits. setFormValue is the
 * entry point for filling. It loads the field assignments for the selected value's field ID from
 * mDBHelper and turns them into values with getDataValues. It then walks each section under
 * myDynamicLAY and sends it to the single-column or the two-column routine, which find each widget
 * by ID and pass it to a per-widget setter. selected_value, mDBHelper, myDynamicLAY and mContext
 * are shared state and must all be set before filling starts.
 */
package com.pelronix.reilcrm.screens

import android.content.BroadcastReceiver
import android.content.Context
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridTotalAdapter
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.FieldLookUpFieldAssignment
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.subgrid.SubgridFieldToCoreField
import com.pelronix.reilcrm.pojo.subgrid.subTotal
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.Utility
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import java.util.ArrayList
import java.util.HashMap

/**
 * Implements several listener interfaces so the fragment itself can be handed to search, subgrid
 * and adapter code as their callback.
 */
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener, EmbeddedSubgridRefresh,
    Parcelable, ListenerEmbEdit, onEditBack {

    /**
     * Wraps the tapped row map in Utility.EmbSubgridEdit with the flag true and passes the result
     * to addNewRecordInEmb. Any exception is printed and swallowed, so it never reaches the
     * calling adapter.
     */
    override fun onEmbEdit(subGrid: MobileSubgrid, aContact: HashMap<String, String>) {
        try {
            addNewRecordInEmb(subGrid,Utility.EmbSubgridEdit(true,subGrid,aContact ))
        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    private var mModuleID: String = ""
    private var mScreenFrom: String = ""
    /**
     * Replaced with a fresh empty list by taskModule whenever the module turns out to be a task
     * module.
     */
    private var aTaskCommonVal = ArrayList<CommonSaveValue>()
    var mSubTotalList: ArrayList<subTotal> = ArrayList()

    var aScrollView: NestedScrollView? = null

    var mSubFilter: String = ""

    var mEntityContext: String = ""

    var mTaskContext: String = ""

    val mLogger = Logger()


    var mActionbuilderID: String = ""

    var mFilterID: String = ""

    var mFilterHashmap: HashMap<String, CommonSaveValue> = HashMap()

    var subgridFieldToCoreFieldList: ArrayList<SubgridFieldToCoreField> = ArrayList()

    /**
     * Together with the setter below, this exposes the private mBroadcastReceiver field declared
     * further down.
     */
    fun getMBroadcastReceiver(): BroadcastReceiver? = mBroadcastReceiver

    fun setMBroadcastReceiver(mBroadcastReceiver1: BroadcastReceiver) {
        mBroadcastReceiver = mBroadcastReceiver1
    }

    private var mContext: Context? = null


    /**
     * The lateinit fields throw UninitializedPropertyAccessException if read before they are
     * assigned. For example, setFormValue needs mDBHelper and myDynamicLAY to be assigned first.
     */
    private lateinit var mObjectModule: Module
    private lateinit var mSignature: String
    private var formType: Int = 0
    lateinit var mFormName: String
    private var mMonth: Int = 0
    private var mDay: Int = 0
    private var mYear: Int = 0
    lateinit var mDBHelper: TKDbHelper
    private lateinit var mPassId: String
    private lateinit var mPassType: String
    lateinit var myDynamicLAY: LinearLayout

    private var mBroadcastReceiver: BroadcastReceiver? = null


    private var selected_value: LookUpPassData? = null
    private var mTabPosition: Int = 0
    private var isTask: Boolean = false
    private var aBitmap: Bitmap? = null
    lateinit var rvSubTotal: RecyclerView
    var totalAdapter: TKSubGridTotalAdapter? = null

    /**
     * Parcel values must be read in exactly the order they were written. Each readString()!!
     * throws if a null string was stored. isTask comes back from a byte, and any nonzero byte
     * means true. Fields not read here keep their defaults.
     */
    constructor(parcel: Parcel) : this() {
        mMonth = parcel.readInt()
        mDay = parcel.readInt()
        mYear = parcel.readInt()
        mModuleID = parcel.readString()!!
        mScreenFrom = parcel.readString()!!
        mPassId = parcel.readString()!!
        mPassType = parcel.readString()!!
        mTabPosition = parcel.readInt()
        isTask = parcel.readByte() != 0.toByte()
        mSignature = parcel.readString()!!
        aBitmap = parcel.readParcelable(Bitmap::class.java.classLoader)
        formType = parcel.readInt()
    }


    // Fills every section of the dynamic form with the values looked up for the selected record.
    private fun setFormValue() {

        val aHelper = TKHelper()
        // mContext!! throws if the fragment has no context stored yet.
        aHelper.hideKeyboard(mContext!!)
        val aChildCount = myDynamicLAY.childCount
        var aModuleValues = arrayListOf<AddFormValue>()
        var aLookUpFieldAssignment = arrayListOf<FieldLookUpFieldAssignment>()

        // With no selected value, both lists stay empty, so the setters below find nothing to
        // match.
        if (selected_value != null) {
            if (selected_value != null) {
                aLookUpFieldAssignment = mDBHelper.getFieldLookUpFieldAssignment(
                    "FieldLookUpFieldAssignment",
                    selected_value?.getFieldID()!!
                )
            }
            // Field values are derived from the assignment rows that were just loaded, so they
            // depend on selected_value.
            aModuleValues = getDataValues(aLookUpFieldAssignment)
        }

        for (i in 0 until aChildCount) {
            val aParent = myDynamicLAY.getChildAt(i)
            val aSectionTag: TextView = aParent.findViewById(R.id.parent_form_section)
            // Every section's header TextView must carry a FormTag as its tag, or this cast throws
            // ClassCastException.
            val aTag = aSectionTag.tag as FormTag
            // Only the exact string "1" selects the single-column layout. Any other value,
            // including null, takes the two-column path.
            if (aTag.getColumnSection() == "1")
                setSingleFormValue(aParent, i, aModuleValues, aLookUpFieldAssignment)
            else
                setMultipleFormValue(aParent, i, aModuleValues, aLookUpFieldAssignment)
        }

    }


    private fun taskModule() {
        // A non-null result marks the current module as a task module. Nothing here ever sets
        // isTask back to false.
        val aTaskModuleCheck: Module? = mDBHelper.getTaskModule(
            "Module",
            mObjectModule.getModuleID()!!
        )
        if (aTaskModuleCheck != null) {
            aTaskCommonVal = ArrayList()
            isTask = true
        }
    }


    private fun setMultipleFormValue(
        aParent: View?, aChild: Int, aModuleValues: ArrayList<AddFormValue>,
        aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>
    ) {
        // Each child of dynamic_parent_layout is one row holding two column layouts. Both columns
        // are filled using the same section index aChild.
        val aDynamicID = aParent!!.findViewById(R.id.dynamic_parent_layout) as LinearLayout
        val aChildCount = aDynamicID.childCount
        for (sub in 0 until aChildCount) {
            val aFormRowID = aDynamicID.getChildAt(sub)
                .findViewById(R.id.form_two_column_section) as LinearLayout
            val aColOneID =
                aFormRowID.findViewById(R.id.form_column_one) as LinearLayout
            val aColTwoID =
                aFormRowID.findViewById(R.id.form_column_two) as LinearLayout
            val aColOneCount = aColOneID.childCount
            val aColTwoCount = aColTwoID.childCount
            // Column one is filled before column two, and each column passes its own child count.
            setSubchildValue(
                aColOneCount,
                aColOneID,
                aChild,
                aModuleValues,
                aLookUpFieldAssignment
            )
            setSubchildValue(
                aColTwoCount,
                aColTwoID,
                aChild,
                aModuleValues,
                aLookUpFieldAssignment
            )
        }
    }

    /**
     * aColOneCount is simply the child count of whichever column is passed in. The same routine
     * serves both columns.
     */
    private fun setSubchildValue(
        aColOneCount: Int,
        aColumnOne: LinearLayout,
        aChild: Int,
        aModuleValues: ArrayList<AddFormValue>,
        aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>
    ) {

        // Every column child is expected to contain all ten inflated widget IDs, because each
        // lookup is assigned to a non-null type.
        for (sub in 0 until aColOneCount) {
            val aChildView: View = aColumnOne.getChildAt(sub)
            val aEditText: TextInputEditText = aChildView.findViewById(R.id.form_inflate_edit_EDT)
            val aMultiLineEDT: TextInputEditText = aChildView.findViewById(R.id.form_add_inflate_mul_EDT)
            val aSpinnerLAY: TextInputLayout = aChildView.findViewById(R.id.form_inflate_spinner_LAY)
            val aSpinner: TextInputEditText = aChildView.findViewById(R.id.form_inflate_spinner_EDT)
            val aCheckBox: AppCompatCheckBox = aChildView.findViewById(R.id.form_inflate_checkbox)
            val aCheckBoxLayout: LinearLayout = aChildView.findViewById(R.id.form_inflate_checkbox_layout)
            val aSwitch: SwitchCompat = aChildView.findViewById(R.id.form_inflate_switch)
            val aSwitchCompat:LinearLayout = aChildView.findViewById(R.id.form_inflate_SwitchCompat_layout)
            val aRadioGroup: RadioGroup = aChildView.findViewById(R.id.form_inflate_radio_group)
            val aRadioGroupLayout: LinearLayout = aChildView.findViewById(R.id.form_inflate_RadioGroup_layout)
            // The multi-line field here goes through setEditTextTagValue, while the single-column
            // path uses setMultiTextTagValue.
            setEditTextTagValue(aEditText, aModuleValues, aChild)
            setEditTextTagValue(aMultiLineEDT, aModuleValues, aChild)
            // selected_value!! throws if this runs without a selected lookup record.
            setSpinnerTagValue(
                aSpinner, selected_value!!, aChild,
                aSpinnerLAY, aModuleValues, aLookUpFieldAssignment
            )
            // Every widget type is offered the same value list. Which widgets actually receive a
            // value is decided inside each setter.
            setRadioGroupTagValue(aRadioGroupLayout,aRadioGroup,aModuleValues,aChild)
            setSwitchTagValue(aSwitchCompat,aModuleValues,aChild,aSwitch)
            setCheckBoxTagValue(aCheckBoxLayout, aModuleValues, aChild, aCheckBox)

        }
    }


    private fun setSingleFormValue(
        aParent: View?,
        aChild: Int, aModuleValues: ArrayList<AddFormValue>,
        aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>
    ) {
        // Unlike the two-column path, this routine checks for a selected value itself and leaves
        // the section untouched when there is none.
        if (selected_value != null) {
            val aDynamicID = aParent!!.findViewById(R.id.dynamic_parent_layout) as LinearLayout
            val aChildCount = aDynamicID.childCount
            for (sub in 0 until aChildCount) {
                val aChildView: View = aDynamicID.getChildAt(sub)
                // The single-column layout uses a different set of widget IDs from the two-column
                // one, so the two routines are not interchangeable.
                val aEditText: TextInputEditText = aChildView.findViewById(R.id.form_add_EDT)
                val aMultiLineEDT: TextInputEditText = aChildView.findViewById(R.id.form_add_mul_EDT)
                val aSpinnerLAY: TextInputLayout = aChildView.findViewById(R.id.form_spinner_LAY)
                val aSpinner: TextInputEditText = aChildView.findViewById(R.id.form_spinner_EDT)
                val aCheckBoxLayout: LinearLayout = aChildView.findViewById(R.id.form_checkbox_layout)
                val aCheckBox: AppCompatCheckBox = aChildView.findViewById(R.id.form_checkbox)
                val aSwitch: SwitchCompat = aChildView.findViewById(R.id.form_switch)
                val aSwitchCompat:LinearLayout = aChildView.findViewById(R.id.form_SwitchCompat_layout)
                val aRadioGroup: RadioGroup = aChildView.findViewById(R.id.form_radio_group)
                val aRadioGroupLayout: LinearLayout = aChildView.findViewById(R.id.form_RadioGroup_layout)
                setEditTextTagValue(aEditText, aModuleValues, aChild)
                setMultiTextTagValue(aMultiLineEDT, aModuleValues, aChild)
                setSpinnerTagValue(
                    aSpinner, selected_value!!, aChild,
                    aSpinnerLAY, aModuleValues, aLookUpFieldAssignment
                )
                setRadioGroupTagValue(aRadioGroupLayout,aRadioGroup,aModuleValues,aChild)
                setSwitchTagValue(aSwitchCompat,aModuleValues,aChild,aSwitch)
                setCheckBoxTagValue(aCheckBoxLayout, aModuleValues, aChild, aCheckBox)
            }
        }
    }

    // A checkbox is checked when its stored value is "1" or "true" (any case).
    private fun setCheckBoxTagValue(aCheckBoxLayout: LinearLayout, aModuleValues: ArrayList<AddFormValue>, aChild: Int,
                                    aCheckbox: AppCompatCheckBox) {
        // Checkbox layouts without a tag are skipped. Tagged ones must hold a FormTag, or the cast
        // throws.
        if (aCheckBoxLayout.tag != null) {
            val aTag = aCheckBoxLayout.tag as FormTag
            // The loop does not stop at the first match. If two values share an internal name, the
            // later one decides the state. For example, "TRUE" following "0" leaves the box
            // checked.
            for (i in 0 until aModuleValues.size){
                if (aTag.getInternalName() == aModuleValues[i].internalName) {
                    // Worked example: "1", "true" and "True" check the box, while "0", "yes" or an
                    // empty value uncheck it.
                    aCheckbox.isChecked = aModuleValues[i].value == "1" || aModuleValues[i].value.equals("true",true)
                }
            }
        }
    }

}
