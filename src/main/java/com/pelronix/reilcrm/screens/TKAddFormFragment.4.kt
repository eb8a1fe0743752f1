/*
 * Fills the input widgets of an add form from a lookup selection or from a list of stored module
 * values. Each setter reads the FormTag kept on the edit text and loads the Field row for the
 * lookup's fieldID through mDBHelper. Date fields are re-formatted with TKHelper formats, while
 * spinner fields either show the lookup's own selection or go to setSpinnerValueLookup, which
 * picks a display by the assigned field's subtype. Results land in two places: readable text on
 * the TextInputEditText and the underlying value or list on the TextInputLayout tag. mDBHelper and
 * mFilterFunction must be assigned before any setter runs.
 */
package com.pelronix.reilcrm.screens

import android.os.Parcelable
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.DropDownList
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldLookUpFieldAssignment
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import droidninja.filepicker.fragments.BaseFragment
import java.text.SimpleDateFormat

class TKAddFormFragment : BaseFragment(), Parcelable,
    ListenerEmbEdit,
    EmbeddedSubgridRefresh {


    /**
     * Source of field, subtype, option, user, list and lookup rows; being lateinit, reading it
     * before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var mDBHelper: TKDbHelper
    /**
     * Used here only to trim the joined FixedList/LookupLite names before they are shown.
     */
    lateinit var mFilterFunction: TKFilterFunction


    /**
     * Writes stored date/time values into a date field: every module value whose internalName
     * matches the tag is converted from the storage format to the display format for the tag's
     * mFieldType. A widget without a tag is left unchanged.
     */
    private fun setCalenderEditTextTagValue(
        aSpinnerEDT: TextInputEditText, aValue: LookUpPassData, aChild: Int,aSpinnerLAY: TextInputLayout,
        iseEmbSubGridRecordAdd: Boolean, aModuleValues: ArrayList<AddFormValue>,
        aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>,
    ) {

        if(aSpinnerEDT.tag!=null) {
            val tag: FormTag = aSpinnerEDT.tag as FormTag

            var field: Field? = Field()
            field = if (aValue.fieldID != null) {
                mDBHelper.getFieldDetails("Field", aValue.fieldID!!)
            } else {
                null
            }
            // A lookup without fieldID, or one with no matching Field row, aborts with
            // NullPointerException before the widget is touched.
            if(field == null)
                throw java.lang.NullPointerException()
            val formTagNew: FormTag
            if (aSpinnerEDT.tag != null) {
                formTagNew = aSpinnerEDT.tag as FormTag
                val size: Int = aModuleValues.size
                for (j in 0 until size) {
                    // Each matching value rewrites the text, so with duplicate internal names the
                    // last match is what stays visible.
                    if (formTagNew!!.internalName.equals(aModuleValues[j].internalName)) {

                        if (iseEmbSubGridRecordAdd) {
                            aModuleValues[j].isForAssignment
                        }

                        // The display format comes from mFieldType as is, and the storage format
                        // from the same name with "DataBase" appended, e.g. "Date" and
                        // "DateDataBase"; a null mFieldType makes both null and the !! below
                        // throws.
                        val dbFormat =
                            formTagNew.mFieldType?.let {
                                TKHelper().getDateTimeFormatBasedOnAction(
                                    it.toString()
                                )
                            }
                        val mHelper = formTagNew.mFieldType?.let {
                            TKHelper().getDateTimeFormatBasedOnAction(
                                it.toString()+"DataBase"
                            )
                        }
                        aSpinnerEDT.setText(
                            TKHelper().convertManualDateTime(aModuleValues[j].value,mHelper!!,dbFormat!!)
                        )
                    }
                }
            }
        }
    }



    /**
     * Fills a lookup-backed field, choosing between two modes by whether any module value is
     * flagged isForAssignment.
     */
    private fun setSpinnerTagValue(
        aSpinnerEDT: TextInputEditText, aValue: LookUpPassData, aChild: Int,aSpinnerLAY: TextInputLayout,
        iseEmbSubGridRecordAdd: Boolean, aModuleValues: ArrayList<AddFormValue>,
        aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>,
    ) {


        if(aSpinnerEDT.tag!=null) {
            val tag: FormTag = aSpinnerEDT.tag as FormTag

            var field: Field? = Field()
            field = if (aValue.fieldID != null) {
                mDBHelper.getFieldDetails("Field", aValue.fieldID!!)
            } else {
                null
            }
            if(field == null)
                throw java.lang.NullPointerException()
            var forassignmentList = ArrayList<AddFormValue>()
            for (l in aModuleValues) {
                if (l.isForAssignment)
                    forassignmentList.add(l)
            }
            // One flagged value among any number is enough to enter assignment mode, e.g. three
            // values with one flagged.
            var isForAssignment = forassignmentList.size > 0
            if (isForAssignment) {

                val size = aModuleValues.size
                for (j in 0 until size) {
                    // A value matching this widget either belongs to the lookup field itself,
                    // which shows the selection, or to another field the lookup assigns into.
                    if (tag.internalName.equals(aModuleValues[j].internalName)) {
                        if (tag.internalName.equals(field.internalName)) {
                            // The widget is locked only for an embedded subgrid record add whose
                            // matching value is flagged.
                            if (iseEmbSubGridRecordAdd
                                && aModuleValues[j].isForAssignment
                            )
                                aSpinnerEDT.isEnabled = false

                            val ids: ArrayList<String>? = aValue.selectedId
                            val datas = if (ids != null) {
                                getData(ids!!)
                            } else {
                                null
                            }
                            // The layout tag holds whatever getData returns for the selected ids,
                            // or null when there is no selection.
                            aSpinnerLAY.tag = datas
                            aSpinnerEDT.setText(getDataValue(aValue!!))
                        } else {

                            // Index j is shared between aModuleValues and aLookUpFieldAssignment,
                            // so the two lists must be aligned and the assignment list long enough
                            // to reach the matched index.
                            var assigntofId = aLookUpFieldAssignment[j].assignToFieldID
                            setSpinnerValueLookup(assigntofId, aSpinnerLAY, aSpinnerEDT, aModuleValues[j],aValue)
                        }
                    } else{
                        // Values that do not match this widget still refresh the lookup field's
                        // own text, once for each such value.
                        if(tag.internalName.equals(field.internalName)){
                            val ids: ArrayList<String>? = aValue.selectedId
                            val datas = if (ids != null) {
                                getData(ids!!)
                            } else {
                                null
                            }
                            aSpinnerLAY.tag = datas
                            aSpinnerEDT.setText(getDataValue(aValue!!))

                        }
                    }

                }
            }
            else{
                // Without flagged values, the lookup field shows its selection and is disabled on
                // any embedded subgrid record add.
                if(tag.internalName.equals(field.internalName)) {
                    if (iseEmbSubGridRecordAdd)
                            aSpinnerEDT.isEnabled = false

                    val ids: ArrayList<String>? = aValue.selectedId
                    val datas = if (ids != null) {
                        getData(ids!!)
                    } else {
                        null
                    }
                    aSpinnerLAY.tag = datas
                    aSpinnerEDT.setText(getDataValue(aValue!!))

                }

                // Every unflagged value matching the tag is then applied with the field id found
                // by internal name, or an empty id when that row has none.
                var filtervalue = aModuleValues.filter { l -> !l.isForAssignment  }
                if (filtervalue.size > 0) {
                    val forassignmentList = aModuleValues.filter { l -> !l.isForAssignment  }
                    for (l in forassignmentList) {
                        if (tag.internalName.equals(l.internalName)) {
                            val datas = mDBHelper.getFieldDetailsByInternalName("Field", l.internalName)
                            val id: String = datas.fieldID ?: ""
                            setSpinnerValueLookup(id, aSpinnerLAY, aSpinnerEDT, l,aValue)
                        }
                    }
                }
            }
        }
    }

    // Shows a stored value in the field according to the subtype of the assigned field.
    private fun setSpinnerValueLookup(
        assigntofId: String?,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aModuleValues: AddFormValue,
        aValue: LookUpPassData,
    ) {
        // assigntofId must be non-null and the Field row must carry subtype and type ids, or the
        // !! operators throw.
        val fielddetails = mDBHelper.getFieldDetails("Field", assigntofId!!)

        val fieldsubtype = mDBHelper.getFieldSubTypDetails(
            "FieldSubType",
            fielddetails!!.fieldSubTypeID!!, fielddetails.fieldTypeID!!
        )

        // An empty stored value leaves both the text and the layout tag unchanged.
        if (!aModuleValues.value.equals("")) {
            // DateTime keeps the raw string in the tag and re-prints it from "yyyy-MM-dd
            // HH:mm:ss.SSS" into the field's fieldFormat, or into the same pattern when no format
            // is set; text in another shape makes parse throw ParseException.
            if (fieldsubtype!!.internalName.equals("DateTime", false)) {
                aSpinnerLAY.tag = aModuleValues.value
                if (fielddetails!!.fieldFormat==null || fielddetails!!.fieldFormat!!.length==0) {
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                    val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(aModuleValues.value) ?: ""
                    aSpinnerEDT.setText(format.format(date))
                } else {
                    val format = SimpleDateFormat(fielddetails!!.fieldFormat!!)
                    val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(aModuleValues.value) ?: ""
                    aSpinnerEDT.setText(format.format(date))
                }
            }
            else if (fieldsubtype!!.internalName.equals("DateOnly", false)) {
                aSpinnerLAY.tag = aModuleValues.value
                if (fielddetails!!.fieldFormat==null || fielddetails!!.fieldFormat!!.length==0) {
                    val format = SimpleDateFormat("yyyy-MM-dd")
                    val date = SimpleDateFormat("yyyy-MM-dd").parse(aModuleValues.value) ?: ""
                    aSpinnerEDT.setText(format.format(date))
                } else {
                    val format = SimpleDateFormat(fielddetails!!.fieldFormat ?: "dd-MM-yyyy")
                    val date = SimpleDateFormat("yyyy-MM-dd").parse(aModuleValues.value) ?: ""
                    aSpinnerEDT.setText(format.format(date))
                }
            } else if (fieldsubtype!!.internalName.equals("TimeOnly", false)) {
                aSpinnerLAY.tag = aModuleValues.value
                if (fielddetails!!.fieldFormat==null || fielddetails!!.fieldFormat!!.length==0) {
                    val format = SimpleDateFormat("HH:mm")
                    val date = SimpleDateFormat("HH:mm").parse(aModuleValues.value) ?: ""
                    aSpinnerEDT.setText(format.format(date))
                } else {
                    val format = SimpleDateFormat(fielddetails!!.fieldFormat ?: "hh:mm")
                    val date = SimpleDateFormat("HH:mm").parse(aModuleValues.value) ?: ""
                    aSpinnerEDT.setText(format.format(date))
                }
            } else if (fieldsubtype!!.internalName.equals("DropdownList", false)) {
                aSpinnerLAY.tag = aModuleValues.value
                val formTag = aSpinnerEDT.tag as FormTag

                // Options are read for the widget's own FormTag fieldID, not for the assigned
                // field.
                val fieldOption =
                    mDBHelper.getFieldOptions(
                        "FieldOption",
                        formTag.fieldID!!
                    )

                for (i in 0..1) {
                    val data = DropDownList()

                    if (i == 0) {
                        data.mValue = fieldOption.value1
                        data.isChecked = false
                        if (aModuleValues.value.equals("1")
                            || aModuleValues.value.equals("true", ignoreCase = true)
                        ) {
                            data.isChecked = true
                            aSpinnerEDT.setText(fieldOption.value1)
                            aSpinnerLAY.tag = "1"
                        }
                    } else if (i == 1) {
                        data.mValue = fieldOption.value2
                        data.isChecked = false
                        if (aModuleValues.value.equals("0")
                            || aModuleValues.value.equals("false", ignoreCase = true)
                        ) {
                            data.isChecked = true
                            aSpinnerEDT.setText(fieldOption.value2)
                            aSpinnerLAY.tag = "0"
                        }
                    }
                }
            } else if (fieldsubtype!!.internalName.equals("FixedList", false) || fieldsubtype!!.internalName.equals("LookupLite", false)) {
                aSpinnerLAY.tag = aModuleValues.value
                val fArrayList = ArrayList<ListValue>()
                val formTag = aSpinnerEDT.tag as FormTag
                var name = ""
                var mName = StringBuilder()
                val selectedLstAgents = java.util.ArrayList(
                    listOf(
                        *aModuleValues.value.split(",")
                            .toTypedArray()
                    )
                )
                for (i in selectedLstAgents.indices) {
                    val agntData = ListValue()
                    agntData.listValueID = selectedLstAgents[i]
                    fArrayList.add(agntData)
                    // Names are tried in order: user name, then list value name, then the business
                    // name from the module of the first FieldLookup for this field; if all are
                    // empty, only the comma is added.
                    name = mDBHelper.getAssiginedUserNAme("User", selectedLstAgents[i])
                    if (name == "") {
                        name = mDBHelper.getFieldListName("ListValue", selectedLstAgents[i])
                    }
                    if (name == "") {
                        val moduleIDs = mDBHelper.getFiledLookupIDList(
                            "FieldLookup",
                            formTag!!.fieldID!!
                        )
                        if (moduleIDs!!.size>0) {
                            val strData =
                                mDBHelper.getModuleInternalName("Module", moduleIDs!![0].moduleID.toString())
                            name = mDBHelper.getBusinessName(strData, selectedLstAgents[i])
                        }
                    }
                    name = "$name,"
                    mName.append(name)
                    // The tag ends as the ListValue list, replacing the raw string set above.
                    aSpinnerLAY.tag = fArrayList
                }
                // The joined text always ends with a comma, which is handed to removeLastChar
                // before display.
                aSpinnerEDT.setText(mFilterFunction.removeLastChar(mName.toString()))
            }else{
                // Any other subtype shows the lookup selection text instead of the stored value.
                aSpinnerLAY.tag = aModuleValues.value
                aSpinnerEDT.setText(getDataValue(aValue!!))
            }
        }
    }


    /**
     * Builds comma-joined display names for the lookup's selected ids, throwing
     * NullPointerException when selectedId is null.
     */
    private fun getDataValue(aLookUpData: LookUpPassData): String {
        val selectedIds = aLookUpData.selectedId
            ?: throw NullPointerException()
        val builder = StringBuilder()
        for (j in selectedIds.indices) {


            // Each id loads a value map from the module named by internalName; a null internalName
            // gives a null map and the !! below throws.
            val moduleValues = aLookUpData.internalName?.let {
                mDBHelper.getLookUpModuleValues(
                    it, selectedIds[j]
                )
            }
            // Matching is case-sensitive: Contacts/Contact join "FirstName" and "Surname", User
            // joins "FirstName" and "SurName", and other modules read "<internalName>Name", e.g.
            // "Account" reads "AccountName".
            if (aLookUpData.internalName.equals("Contacts", ignoreCase = false) || aLookUpData.internalName.equals("Contact", ignoreCase = false)) {
                val firstName = moduleValues!!["FirstName"]
                val surName = moduleValues!!["Surname"]
                builder.append("$firstName $surName")
                builder.append(",")
            } else if (aLookUpData.internalName.equals("User", ignoreCase = false)) {
                val firstName = moduleValues!!["FirstName"]
                val surName = moduleValues!!["SurName"]
                builder.append("$firstName $surName")
                builder.append(",")
            } else {
                builder.append(moduleValues!!["${aLookUpData.internalName}Name"])
                builder.append(",")
            }
        }
        // Drops the final comma, so "A B,C D," becomes "A B,C D"; an empty selection returns an
        // empty string.
        return if (selectedIds.size > 0) {
            builder.toString()
                .substring(
                    0,
                    builder
                        .toString().length
                            -
                            1
                )
        } else ""
    }

}
