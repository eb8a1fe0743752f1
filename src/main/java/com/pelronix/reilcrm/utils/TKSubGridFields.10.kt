package com.pelronix.reilcrm.utils

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldLookUpFieldAssignment
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FiledLookUp
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.screens.TKDynamicLookupTabController
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class TKSubGridFields : CommonValues {

    lateinit var myDynamicLAY: LinearLayout

    private var mBroadcastReceiverForSubgrid: BroadcastReceiver? = null

    private var mContext: Context? = null

    private var subGridFieldsList: Map<String, ArrayList<MobileSubgridField>>? = null

    var mLocalBroadcastManager: LocalBroadcastManager? = null

    private lateinit var mDBHelper: TKDbHelper

    private fun setEditTextTagValue(
        aEditText: TextInputEditText,
        selectedValue: ArrayList<AddFormValue>,
        aChild: Int
    ) {
        if (aEditText.tag != null) {
            val tag: FormTag =
                aEditText.tag as FormTag
            // Every match calls setText, so if several entries share the internalName the last one
            // wins.
            for (k in selectedValue.indices) {
                if (tag.internalName == selectedValue[k].internalName) {
                    aEditText.setText(selectedValue[k].value)
                }
            }
        }
    }


    private fun setSpinnerTagMutipleValue(
        aSpinnerEDT: TextInputEditText,
        aValue: LookUpPassData,
        aSpinnerLAY: TextInputLayout
    ) {
        if (aSpinnerEDT.tag != null) {
            // The layout tag holds the comma-joined ids, while the edit text shows the looked-up
            // names.
            aSpinnerLAY.tag = if (aValue.selectedId != null) {
                getData(aValue.selectedId!!)
            } else {
                null
            }
            aSpinnerEDT.setText(getDataValue(aValue))
        }
    }


    private fun setSpinnerTagValue(
        aSpinnerEDT: TextInputEditText,
        aValue: LookUpPassData,
        aChild: Int,
        aSpinnerLAY: TextInputLayout,
        aModuleValues: ArrayList<AddFormValue>
    ) {
        if (aSpinnerEDT.tag != null) {
            val tag: FormTag = aSpinnerEDT.tag as FormTag
            // As with the edit text value, the last matching entry wins for both the layout tag
            // and the text.
            for (k in aModuleValues.indices) {
                if (tag.internalName == aModuleValues[k].internalName) {
                    aSpinnerLAY.tag = aModuleValues[k].value
                    aSpinnerEDT.setText(aModuleValues[k].value)
                }
            }
        }
    }


    /**
     * Builds the display text for the selected lookup records, one name per id, joined by commas.
     * "Contacts" and "Contact" are matched case-sensitively and read "Surname", while "User" is
     * matched ignoring case and reads "SurName". Any other module reads the key internalName +
     * "Name", so a module "Region" reads "RegionName".
     */
    private fun getDataValue(aLookUpData: LookUpPassData?): String {
        val selectedId = aLookUpData?.selectedId
        val sb = StringBuilder()
        for (i in selectedId!!.indices) {
            val items: HashMap<String, String> =
                mDBHelper.getLookUpModuleValues(aLookUpData.internalName!!, selectedId[i])
                        as HashMap<String, String>
            when {
                aLookUpData.internalName.equals("Contacts", ignoreCase = false) -> {
                    sb.append(items["FirstName"] + " " + items["Surname"])
                    sb.append(",")
                }
                aLookUpData.internalName.equals("Contact", ignoreCase = false) -> {
                    sb.append(items["FirstName"] + " " + items["Surname"])
                    sb.append(",")
                }
                aLookUpData.internalName.equals("User", ignoreCase = true) -> {
                    sb.append(items["FirstName"] + " " + items["SurName"])
                    sb.append(",")
                }
                else -> {
                    sb.append(items[aLookUpData.internalName + "Name"])
                    sb.append(",")
                }
            }
        }
        // The trailing comma is trimmed, so "A B,C D," becomes "A B,C D". An empty selection
        // returns "".
        return if (selectedId.size > 0) {
            sb.toString().substring(0, sb.toString().length - 1)
        } else {
            ""
        }
    }


    /**
     * Only the record of the first selected id is read. Each assigned source field found in that
     * record becomes an AddFormValue keyed by the internalName of the field it is assigned to. An
     * empty assignment list returns an empty list.
     */
    private fun getDataValues(
        aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>,
        lookUpPassData: LookUpPassData
    ): ArrayList<AddFormValue> {

        val commonsaveValueList = ArrayList<CommonSaveValue>()
        val addData = ArrayList<AddFormValue>()

        val filedList = ArrayList<Field>()
        var resultMap = ArrayList<Any>()

        if (aLookUpFieldAssignment.size != 0) {
            for (k in aLookUpFieldAssignment.indices) {
                filedList.add(
                    mDBHelper.getFieldDetails(
                            "Field",
                            aLookUpFieldAssignment[k].moduleFieldID!!
                        )
                )
            }

            var items: HashMap<String, String> = HashMap()

            if (lookUpPassData.selectedId!!.size > 0) {
                items = mDBHelper.getLookUpModuleValues(
                        lookUpPassData.internalName!!, lookUpPassData.selectedId!![0]
                ) as HashMap<String, String>
            }

            for (k in filedList.indices) {
                val csv = CommonSaveValue()
                // Map keys are unique, so each field adds at most one CommonSaveValue. Fields
                // absent from the record are dropped.
                for ((key, value1) in items.entries) {
                    if (key == filedList[k].internalName) {
                        csv.internalName = key
                        csv.value = value1
                        csv.fieldID = filedList[k].fieldID
                        commonsaveValueList.add(csv)
                    }
                }
            }

            for (k in commonsaveValueList.indices) {
                val addFormValue = AddFormValue()
                val fieldLookUp =
                    FieldLookUpFieldAssignment()
                // Maps the source field back to its assignment to find the target field id for
                // this lookup field.
                val in1: FieldLookUpFieldAssignment =
                    mDBHelper.getFieldAssginedLookUp(
                            "FieldLookUpFieldAssignment", lookUpPassData.fieldID!!,
                            commonsaveValueList[k].fieldID!!
                    )

                addFormValue.internalName = ((mDBHelper.getFieldDetails(
                    "Field",
                    in1.assignToFieldID.toString()
                )).internalName).toString()
                addFormValue.value = (commonsaveValueList[k].value).toString()
                addData.add(addFormValue)

            }
            return addData
        }
        return addData
    }


    /**
     * Joins ids with commas and no trailing separator: ["3","7"] gives "3,7", and an empty list
     * gives "".
     */
    fun getData(selectedId: ArrayList<String>): String {
        var str = ""
        var count = 0

        for (item in selectedId) {
            count++
            str += item
            if (count != selectedId.size) {
                str += ","
            }
        }
        return str
    }

    fun setParetLayoutForLookUp(llDynamicParent: LinearLayout) {
        this.myDynamicLAY = llDynamicParent
    }

    fun registerSubGridBroadCasteReceiver() {
        // Needs mContext and mBroadcastReceiverForSubgrid to be set beforehand; the !! throws
        // otherwise.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext!!)
        val filter = IntentFilter()
        filter.addAction(Utility.getActionFilterSubgrid())
        mLocalBroadcastManager!!.registerReceiver(mBroadcastReceiverForSubgrid!!, filter)
    }

    fun unRegisterSubGridBroadCasteReceiver() {
        // The manager is only set by registerSubGridBroadCasteReceiver, so this skips
        // unregistering when nothing was registered.
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager!!.unregisterReceiver(mBroadcastReceiverForSubgrid!!)
        }
    }

    @SuppressLint("SetTextI18n")
    fun lookUpCreationInEditForm(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        mFragmentManager: TKFragmentManager,
        lookUpValue: String?,
        fromSourceFiled: Boolean,
        tvLableValue: AppCompatTextView,
        mobileSubgrid: MobileSubgrid?,
        uniQueID: String?,
        tkSubGridAdapter: TKSubGridAdapter,
        adapterPosition: Int,
        subGridType: String?,
        itemValue: HashMap<String, String>,
        fromAdd: Boolean,
        fromEdit: Boolean
    ) {
        try {
            // The field takes no typing or keyboard, so a click is the only way to change the
            // value.
            aSpinnerEDT.isFocusable = false
            aSpinnerEDT.setShowSoftInputOnFocus(false)
            aSpinnerEDT.isCursorVisible = false
            aSpinnerLAY.hint = aFiledType.fieldName

            // Setting the field values and adding them to the tag
            val tag = FormTag()
            tag.fieldName = aFiledType.fieldName
            tag.internalName = aFiledType.internalName
            tag.mFieldType = aFiledSubType.internalName
            tag.isCommaSeparate = aFiledType.isCommaSeperated

            // Adding tag to editText
            aSpinnerEDT.tag = tag

            //Setting the field IsRequired condition...
            if (aFiledType.isRequired.equals("1", ignoreCase = false)) {
                markRequiredInRed(aSpinnerLAY)
            } else if (aFiledType.isRequired.equals("0", ignoreCase = false)) {
                markNotRequired(aSpinnerLAY)
            }

            //Setting the field isReadOnly condition..
            if (aFiledType.isReadOnly.equals("1", ignoreCase = false)) {
                aSpinnerEDT.isEnabled = false
            } else if (aFiledType.isReadOnly.equals("0", ignoreCase = false)) {
                aSpinnerEDT.isEnabled = true
            }


            //Setting the field SetIsFieldEnabled condition..
            if (aFiledType.isFieldEnabledSubGrid.equals("1", ignoreCase = false)) {
                aSpinnerEDT.isEnabled = true
            } else if (aFiledType.isFieldEnabledSubGrid.equals("0", ignoreCase = false)) {
                aSpinnerEDT.isEnabled = false
            }

            //Setting the filed length based on the configuration...
            TKHelper().setFiledLength(aSpinnerEDT, aFiledType.fieldLength)

            //Check for this filed has look up value...
            val mLookupList: ArrayList<FiledLookUp> =
                mDBHelper.getFiledLookupIDList(
                        "FieldLookup",
                        aFiledType.fieldID!!
                )

            // With lookup rows present, only LookupLite and LookupFull subtypes get an initial
            // value. Any other subtype is left blank here. With no rows, the value is treated as a
            // fixed list.
            if (mLookupList.size > 0) {
                if (aFiledSubType.internalName.equals("LookupLite", ignoreCase = false) ||
                    aFiledSubType.internalName.equals("LookupFull", ignoreCase = false)
                ) {
                    setlookupLiteSelectedValue(
                        aSpinnerLAY, aSpinnerEDT, tag, lookUpValue ?: "", mLookupList,
                        aFiledType, aFiledSubType
                    )

                    aSpinnerEDT.tag = tag
                }
            } else {
                setFixedListSelectedValue(
                    aSpinnerLAY,
                    aSpinnerEDT,
                    tag,
                    lookUpValue ?: "",
                    aFiledType,
                    aFiledSubType
                )
            }

            aSpinnerEDT.setOnClickListener {
                if (aFiledSubType.internalName.equals("LookupLite", ignoreCase = false)) {
                    lookupLiteCreation(aFiledType, aSpinnerLAY, aSpinnerEDT, tag)
                } else if (aFiledSubType.internalName.equals("LookupFull", ignoreCase = false)) {
                    // The lookup rows are read again when clicked, and the first row is taken to
                    // be present.
                    val mLookupList: ArrayList<FiledLookUp> =
                        mDBHelper.getFiledLookupIDList(
                                "FieldLookup",
                                aFiledType.fieldID!!
                        )


                    val tbModule = mDBHelper.getModule(
                            "Module",
                            mLookupList[0].moduleID!!
                    )


                    // We should check the lookUpFull has the filter item or not.
                    // If so, we have to pass and get the selected arrayList
                    val filterData = TKLookupFullFilterFunction(mContext!!)
                    // "1" selects the add-form filter mode; edit and other cases use "2".
                    filterData.getFilterFunction(myDynamicLAY, mFragmentList, if (fromAdd) {
                        "1"
                    } else {
                        "2"
                    })


                    val mFilterQueryValue = filterData.getFilterFieldValue()


                    val b = Bundle()

                    tag.isMultiSelect = mLookupList[0].isMultiselect

                    // Type 1 tells the lookup screen a previous selection is being passed in; Type
                    // 0 means none.
                    if (selected_value != null) {
                        b.putInt("Type", 1)
                        b.putSerializable("Look_up_pass_value", selected_value as Serializable)
                    } else {
                        b.putInt("Type", 0)
                    }


                    b.putSerializable("pass_Module", tbModule as Serializable)
                    b.putSerializable("Field", aFiledType as Serializable)
                    b.putSerializable("mLookupList", mLookupList as Serializable)
                    b.putSerializable("CommonForm", mFilterQueryValue as Serializable)
                    b.putSerializable(
                        "multi_select", mLookupList[0].isMultiselect as Serializable
                    )

                    val mTabLookup = TKDynamicLookupTabController()
                    var dependableFields: ArrayList<MobileSubgridField> = ArrayList()
                    mTabLookup.setFromSubGridValue(true)
                    // With no entry for this subgrid, no dependent fields are passed.
                    if (subGridFieldsList!!.containsKey(mobileSubgrid?.internalName)) {
                        dependableFields =
                            subGridFieldsList!![mobileSubgrid?.internalName] as ArrayList<MobileSubgridField>
                    }
                    mTabLookup.setSubGridLookUpLocal(
                        setLookUpLocalData(
                            aSpinnerLAY,
                            aSpinnerEDT,
                            this,
                            mobileSubgrid,
                            uniQueID,
                            tkSubGridAdapter,
                            adapterPosition,
                            dependableFields,
                            subGridType,
                            mLookupList[0].isMultiselect,
                            itemValue
                        )
                    )

                    mFragmentManager.updateContent(
                        mTabLookup, "TKDynamicLookupTabController", b
                    )
                    // Keeps the same FormTag on the edit text after isMultiSelect was set on it.
                    aSpinnerEDT.tag = tag
                } else {
                    fixedListCreation(aSpinnerLAY, aSpinnerEDT, aFiledType, tag)
                }
            }

            // Mirrors the tag and the current text onto the label so it shows the same selection.
            if (fromSourceFiled) {
                tvLableValue.tag = tag
                tvLableValue.text = aSpinnerEDT.text
            }
        } catch (ex: Exception) {
            // A failure part way leaves the views as far as they were configured, and the caller
            // is not told.
            ex.printStackTrace()
        }
    }
}
