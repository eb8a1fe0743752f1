/*
 * Fragment that fills a dynamically built add-form with values and restores its date, time,
 * identifier and flag state from a Parcel. setFormValue builds a list of values, first from the
 * lookup field assignments of selected_value and then from the contact map of an embedded-subgrid
 * edit. It then walks every section view under myDynamicLAY and hands the list to the single- or
 * two-column filler. setMultipleFormValue splits each row into a left and a right column and
 * passes each column to setSubchildValue. myDynamicLAY, mDBHelper and mContext must be set before
 * setFormValue runs.
 */
package com.pelronix.reilcrm.screens

import android.content.BroadcastReceiver
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridTotalAdapter
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldLookUpFieldAssignment
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.subgrid.SubgridFieldToCoreField
import com.pelronix.reilcrm.pojo.subgrid.subTotal
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.pelronix.reilcrm.utils.Utility
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import droidninja.filepicker.fragments.BaseFragment
import java.text.ParseException

/**
 * Acts as a fragment, a Parcelable and the listener for edit and refresh events from embedded
 * subgrids.
 */
class TKAddFormFragment : BaseFragment, Parcelable, ListenerEmbEdit,
    EmbeddedSubgridRefresh {


    var mActionBilderSaveValue: java.util.ArrayList<ActionBuilderSaveValue>? = null
    var mActionBilderFromLoad: java.util.ArrayList<ActionBuilderSaveValue>? = null
    lateinit var mActionBuilder: TKActionBuilder
    lateinit var mDBHelper: TKDbHelper
    /**
     * setFormValue reads it only when called with iseEmbSubGridRecordAdd true, and then uses its
     * contact map as extra form values.
     */
    private var mEmbEditData: Utility.EmbSubgridEdit? = null
    var mEntityModule: com.pelronix.reilcrm.pojo.Module? = null
    var mTaskModule: com.pelronix.reilcrm.pojo.Module? = null
    lateinit var myDynamicLAY: LinearLayout
    lateinit var rvSubTotal: RecyclerView
    var tKSubGridFields: TKSubGridFields? = null
    var totalAdapter: TKSubGridTotalAdapter? = null
    private var mModuleID = ""
    private var mBusinessID = ""
    private var mScreenFrom = ""
    private var mType = ""
    var aTaskCommonVal: java.util.ArrayList<CommonSaveValue> = java.util.ArrayList()
    var attachmentList: java.util.ArrayList<MobileLibraries>
    var formType: Int = 0
    var aIsLibrary: String
    var aTaskContext: String
    var mEntityContext: String
    var aPassID: String
    var logger: Logger
    var uniqueIDs: Map<String, java.util.ArrayList<String>>
    var atotalFieldList: java.util.ArrayList<Field>
    var mSubTotalList: java.util.ArrayList<subTotal>
    var mSubFilter: String
    val mLogger: Logger
    var subgridFieldToCoreFieldList: java.util.ArrayList<SubgridFieldToCoreField>
    var mBroadcastReceiver: BroadcastReceiver
    private var mDay : Int = 0
    private var mMonth : Int = 0
    private var mYear : Int = 0

    internal var mHours: Int = 0
    internal var mMinutes: Int = 0

    private var mTabPosition  : Int = 0
    var isLinkedSubgridAdded = false
    var isTask = false
    private var mContext: Context? = null
    private var selected_value: LookUpPassData? = null


    /**
     * Wraps the subgrid and the tapped record's field map in an EmbSubgridEdit flagged as an edit
     * and passes it to addNewRecordInEmb. Any exception is printed and dropped, so the caller
     * never sees a failure.
     */
    override fun onEmbEdit(subGrid: MobileSubgrid ,aContact: HashMap<String, String>) {
        try {
            addNewRecordInEmb(subGrid,Utility.EmbSubgridEdit(true,subGrid,aContact))

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }   constructor(parcel: Parcel) : this() {
        // Values are read back in a fixed order, which must match the order they were written to
        // the Parcel, or every later field gets the wrong value.
        mMonth = parcel.readInt()
        mDay = parcel.readInt()
        mYear = parcel.readInt()
        mHours = parcel.readInt()
        mMinutes = parcel.readInt()
        // The non-null assertion throws if a null string was written, so all four string fields
        // must be non-null when parcelled.
        mModuleID = parcel.readString()!!
        mBusinessID = parcel.readString()!!
        mTabPosition = parcel.readInt()
        mScreenFrom = parcel.readString()!!
        mType = parcel.readString()!!
        // Booleans are stored as single bytes, and any nonzero byte reads as true.
        isTask = parcel.readByte() != 0.toByte()
        isLinkedSubgridAdded = parcel.readByte() != 0.toByte()
    }

    private fun setFormValue(  iseEmbSubGridRecordAdd: Boolean) {
        try {
            // Needs a non-null mContext; if it is null the assertion throws, the catch below
            // prints it, and no field is filled.
            TKHelper().hideKeyboard(mContext!!)
            val mainLayout = myDynamicLAY
            val layout_count = mainLayout.childCount

            var aModuleValues: java.util.ArrayList<AddFormValue> = java.util.ArrayList()
            var aLookUpFieldAssignment: java.util.ArrayList<FieldLookUpFieldAssignment> =
                java.util.ArrayList()
            // Only a chosen lookup value triggers the lookup path: its fieldID selects rows from
            // the FieldLookUpFieldAssignment table, and values are built only when at least one
            // row comes back.
            if (selected_value != null) {
                if (selected_value != null) {
                    aLookUpFieldAssignment = mDBHelper.getFieldLookUpFieldAssignment(
                        "FieldLookUpFieldAssignment",
                        selected_value?.fieldID!!
                    )
                }
                if (aLookUpFieldAssignment.size > 0) {
                    aModuleValues = getDataValues(aLookUpFieldAssignment)
                }
            }
            if (iseEmbSubGridRecordAdd && mEmbEditData?.isFromEmbEdit as Boolean){
                // Embedded-edit values are appended after any lookup-derived values, so the list
                // handed to the section fillers holds both.
                aModuleValues.addAll(fromEmbSubgridValues(mEmbEditData?.aContact))
            }
            for (aCount in 0 until layout_count) {
                val child = mainLayout.getChildAt(aCount)
                val parentFormSection = child.findViewById<TextView>(R.id.parent_form_section)
                // Each section child must carry a FormTag on its parent_form_section view. A
                // missing or wrong tag throws, the catch ends the loop, and later sections stay
                // unfilled.
                val mFormTag: FormTag = parentFormSection.tag as FormTag

                // A columnSection of "1" marks a one-column section, and every other value is
                // treated as a two-column section.
                if (mFormTag.columnSection.equals("1")) {
                    setSingleFormValue(child!!, aCount, aModuleValues,iseEmbSubGridRecordAdd,aLookUpFieldAssignment)
                } else {
                    setMultipleFormValue(child!!, aCount, aModuleValues,iseEmbSubGridRecordAdd,aLookUpFieldAssignment)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @Throws(ParseException::class)
    private fun setMultipleFormValue(aChildView: View?, aChild: Int,
                                     aModuleValues: java.util.ArrayList<AddFormValue>, iseEmbSubGridRecordAdd: Boolean,aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>) {
        // Each row inside dynamic_parent_layout is expected to contain a two-column section with
        // form_column_one and form_column_two.
        val aParent =
            (aChildView!!.findViewById(R.id.dynamic_parent_layout) as LinearLayout)
        val layout_count: Int = aParent.childCount
        for (bCount in 0 until layout_count) {
            val view = aParent.getChildAt(bCount)
            val aCode: LinearLayout =
                (view.findViewById(R.id.form_two_column_section) as LinearLayout)
            val column_left: LinearLayout = (aCode.findViewById(R.id.form_column_one) as LinearLayout)
            val column_right: LinearLayout = (aCode.findViewById(R.id.form_column_two) as LinearLayout)
            val leftChild: Int = column_left.childCount
            val rightChild: Int = column_right.childCount
            // The left column is filled before the right one, and both get the same section index
            // aChild. The caller's value list and assignments pass through unchanged.
            setSubchildValue(leftChild, column_left, aChild, aModuleValues, iseEmbSubGridRecordAdd,aLookUpFieldAssignment)
            setSubchildValue(rightChild, column_right, aChild, aModuleValues, iseEmbSubGridRecordAdd,aLookUpFieldAssignment)
           }
            }

        }
