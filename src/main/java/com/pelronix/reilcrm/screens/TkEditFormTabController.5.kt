package com.pelronix.reilcrm.screens

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.videointerface
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.TKAutoTaskCreation
import com.pelronix.reilcrm.utils.Utility
import com.google.gson.Gson
import java.io.File

class TkEditFormTabController: Fragment(),
    videointerface {
    lateinit var mFragmentList: ArrayList<Fragment>

    lateinit var aObjectModule: Module
    lateinit var mPassId: String //RecordID Object ID
    private var abool = true
    lateinit var mDBHelper: TKDbHelper
    lateinit var mActionBuilder: TKActionBuilder
    lateinit var mAutoTaskCreation: TKAutoTaskCreation
    private var mContext: Context? = null
    private var mModule: Module? = null
    private var mFormID = ""
    private var mFormName = ""
    private var attachmentList = ArrayList<MobileLibraries>()
    private var mRecordID = ""
    private var mAllowDocument = ""
    private val mLogger = Logger()

    companion object {
        lateinit var aCommonEditArrayList: ArrayList<CommonSaveValue>
    }


    // Builds the update statement for the edited fields, writes an audit wall entry for each
    // changed field, then saves the record, its attachments and the automatic tasks.
    private fun insertIntoDB(attachmentList: ArrayList<MobileLibraries>) {

        var StrQry = java.lang.StringBuilder()
        val aLastUpdatedBy = "'" + TKHelper().getCurrentUser() + "'"
        val aLastUpdatedOn = "'" + TKHelper().getUTCTime() + "'"
        var oldSelectedID = ""
        val size = aCommonEditArrayList.size

        for (i in 0 until size) {
            if (mDBHelper.isColumnExists(aObjectModule.getInternalName()!!,aCommonEditArrayList.get(i).getInternalName()!!)) {
                if (("${aCommonEditArrayList[i].getInternalName()}" != "ModifiedOn") &&
                    ("${aCommonEditArrayList[i].getInternalName()}" != "ModifiedBy") &&
                    ("${aCommonEditArrayList[i].getInternalName()}" != Utility.isLocal) &&
                    ("${aCommonEditArrayList[i].getInternalName()}" != "CreatedOn") &&
                    ("${aCommonEditArrayList[i].getInternalName()}" != "CreatedBy")
                ) {
                    var updateValue = "'" + TKHelper().replaceString(aCommonEditArrayList[i].getValue() ?: "") + "'"
                    if (mAllowDocument.isNotEmpty() && mAllowDocument == "AllowDocument") {

                        if (aCommonEditArrayList[i].getInternalName()=="RecordID") {
                            updateValue = "'" + mRecordID + "'"
                        } else if (aCommonEditArrayList[i].getInternalName()=="ModuleID") {
                            updateValue = "'" + mModule!!.getModuleID()!! +  "'"
                        }
                    }

                    StrQry.append("'" + aCommonEditArrayList[i].getInternalName() + "'" + "=" + updateValue)
                    StrQry = StrQry.append(",")

                    if (aObjectModule.getAllowAuditing() == "1") {
                        val mFieldName: String = aCommonEditArrayList[i].getFieldName()!!
                        val mOldValues: String? = aCommonEditArrayList[i].getOldValue()
                        val mValues: String? = aCommonEditArrayList[i].getValue()
                        val mHiddenTextValue: String? = aCommonEditArrayList[i].getTextValue()
                        val mFieldInternalName: String = aCommonEditArrayList[i].getInternalName()!!
                        if (mFieldInternalName == aObjectModule.getInternalName() + "Name" && oldSelectedID == "") {
                            oldSelectedID = mValues!!
                        }
                        if (aCommonEditArrayList[i].isFormAuditing() == "1") {
                            val mFieldType = aCommonEditArrayList[i].getFieldType()

                            when (mFieldType) {
                                "DefaultInt"->{
                                    if (!(mOldValues.equals(mValues))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " has been changed to " + "\"" + mValues + "\""
                                        } else {
                                            mFieldName + " field is cleared "

                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }

                                }


                                "Fax", "Website", "Mobile" ,"SmallInt","TinyInt","BigInt" -> {
                                    if (!(mOldValues.equals(mValues))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " has been changed to " + "\"" + mValues + "\""
                                        } else {
                                            mFieldName + " field is cleared "

                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }

                                }
                                "Radiobutton", "DropdownList" -> {
                                    if (!(mOldValues.equals(mValues))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " changed to " + "\"" + mHiddenTextValue + "\""
                                        } else {
                                            mFieldName + " field is cleared "
                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }

                                "Email", "Phone" ,"SingleFreeText" ,"Decimal" ,"SmallInt"-> {
                                    if (!(mOldValues.equals(mValues))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " has been changed to " + "\"" + mValues + "\""
                                        } else {
                                            mFieldName + " field is cleared "
                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }

                                "TimeOnly", "DateOnly", "DateTime" -> {
                                    if (!(mOldValues.equals(mValues))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " updated to " + "\"" + mHiddenTextValue + "\""
                                        } else {
                                            mFieldName + " field is cleared "
                                        }

                                        TKHelper().saveIMWall(
                                            "201",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }
                                "Checkbox", "ToggleSwitch" -> {
                                    if (!(mOldValues.equals(mValues))) {

                                        var changeValue = ""
                                        if (mValues.equals("0"))
                                            changeValue = " No"
                                        if (mValues.equals("1"))
                                            changeValue = " Yes"

                                        val newValue = if (mValues != "") {
                                            mFieldName + " changed to " + "\"" + changeValue + "\""
                                        } else {
                                            mFieldName + " field is cleared "
                                        }

                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }
                                "Signature", "Image" -> {
                                    if (mValues == "") {
                                        val imgName = getNewFileName(attachmentList, mFieldName)
                                        var oldfile: File = File(mOldValues!!)
                                        var newFile: File = File(imgName)
                                        val newValue: String
                                        if (oldfile.nameWithoutExtension != newFile.nameWithoutExtension) {
                                            newValue = if (imgName != "") {
                                                mFieldName + " updated "
                                            } else {
                                                mFieldName + " field is cleared "
                                            }
                                            TKHelper().saveIMWall(
                                                "121",
                                                newValue,
                                                aObjectModule,
                                                context!!,
                                                mPassId
                                            )
                                        }
                                    } else {
                                        if (!(mOldValues.equals(mValues))) {
                                            val newValue = if (mValues != "") {
                                                mFieldName + " updated "
                                            } else {
                                                mFieldName + " field is cleared "
                                            }
                                            TKHelper().saveIMWall(
                                                "121",
                                                newValue,
                                                aObjectModule,
                                                context!!,
                                                mPassId
                                            )
                                        }
                                    }
                                }
                                "Document" -> {
                                    if (mValues == "") {
                                        val imgName = getNewFileName(attachmentList, mFieldName)
                                        var oldfile: File = File(mOldValues!!)
                                        var newFile: File = File(imgName)
                                        val newValue: String
                                        if (oldfile.nameWithoutExtension != newFile.nameWithoutExtension) {
                                            newValue = if (imgName != "") {
                                                mFieldName + " link updated "
                                            } else {
                                                mFieldName + " field is cleared "
                                            }
                                            TKHelper().saveIMWall(
                                                "121",
                                                newValue,
                                                aObjectModule,
                                                context!!,
                                                mPassId
                                            )
                                        }
                                    } else {
                                        if (!(mOldValues.equals(mValues))) {
                                            val newValue = if (mValues != "") {
                                                mFieldName + " link updated "
                                            } else {
                                                mFieldName + " field is cleared "
                                            }
                                            TKHelper().saveIMWall(
                                                "121",
                                                newValue,
                                                aObjectModule,
                                                context!!,
                                                mPassId
                                            )
                                        }
                                    }
                                }
                               "Percentage" -> {
                                    if (!(mOldValues.equals(mValues))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " updated to " + "${mValues}%"
                                        } else {
                                            mFieldName + " field is cleared "
                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }
                                "SmallMoney", "BigMoney" -> {
                                    if (!(mOldValues.equals(mValues))) {
                                        val curreny = '\u20AC'
                                        val newValue = if (mValues != "") {
                                            mFieldName + " updated to " + curreny + " ${mValues}"
                                        } else {
                                            mFieldName + " field is cleared "
                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }
                                "MultiHTMLText", "MultiFreeText" -> {
                                    if (!(mOldValues.equals(mValues))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " updated... \n" + "\"" + mValues + "\""
                                        } else {
                                            mFieldName + " field is cleared "
                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }
                                "LookupFull" -> {
                                    if (!(mOldValues.equals(mHiddenTextValue))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " changed to " + "\"" + mHiddenTextValue + "\""
                                        } else {
                                            mFieldName + " field is cleared "
                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }

                                "FixedList" -> {
                                    if (!(mOldValues.equals(mHiddenTextValue))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " updated to " + "\"" + mHiddenTextValue + "\""
                                        } else {
                                            mFieldName + " field is cleared "
                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }


                                "Alphanumeric","Numeric" -> {
                                    if (!(mOldValues.equals(mValues))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " updated to " + mValues
                                        } else {
                                            mFieldName + " field is cleared "
                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }

                                "LookupLite" -> {

                                    if (aCommonEditArrayList[i].getInternalName()
                                            .equals("AssignedTo")
                                    ) {

                                        if (!(mOldValues.equals(mHiddenTextValue))) {
                                            var msgtxt = ""

                                            val newValue = if (mValues != "") {
                                                var splitList = mHiddenTextValue!!.split(",")
                                                val sb = java.lang.StringBuilder()
                                                for (i in splitList.indices) {
                                                    if ((i == 0 && i == splitList.size) || i == 0)
                                                        sb.append(splitList.get(i))
                                                    else if (i == splitList.size) {
                                                        sb.append(" and ")
                                                        sb.append(splitList.get(i))
                                                    }
                                                    else {
                                                        sb.append(",")
                                                        sb.append(splitList.get(i))
                                                    }
                                                }
                                                msgtxt = mFieldName + " is assigned to " + sb
                                                msgtxt
                                            } else {
                                                msgtxt = mFieldName + " field is cleared "
                                                msgtxt
                                            }


                                            TKHelper().saveIMWall("103", newValue, aObjectModule, context!!, mPassId)

                                        }
                                    } else if (aCommonEditArrayList[i].getInternalName().equals("SharedWith")) {
                                        if (!(mOldValues.equals(mHiddenTextValue))) {
                                            val newValue = if (mValues != "") {



                                                var splitList = mHiddenTextValue!!.split(",")
                                                val sb = java.lang.StringBuilder()
                                                for (i in splitList.indices) {
                                                    if ((i == 0 && i == splitList.size) || i == 0)
                                                        sb.append(splitList.get(i))

                                                    else if (i == splitList.size) {
                                                        sb.append(" and ")
                                                        sb.append(splitList.get(i))
                                                    }
                                                    else {
                                                        sb.append(",")
                                                        sb.append(splitList.get(i))
                                                    }
                                                }
                                                var msgtxt  = mFieldName + " is shared with " + sb
                                                msgtxt
                                            } else {
                                                var msgtxt  = mFieldName + " field is cleared "
                                                msgtxt
                                            }
                                            TKHelper().saveIMWall(
                                                "104",
                                                newValue,
                                                aObjectModule,
                                                context!!,
                                                mPassId
                                            )
                                        }
                                    } else if (aCommonEditArrayList[i].getInternalName()
                                            .equals("NotifyTo")
                                    ) {
                                        if (!(mOldValues.equals(mHiddenTextValue))) {
                                            val newValue = if (mValues != "") {
                                                var splitList  = mHiddenTextValue!!.split(",")
                                                val sb = java.lang.StringBuilder()
                                                for (i in splitList.indices) {
                                                    if ((i == 0 && i== splitList.size) || i == 0)
                                                        sb.append(splitList.get(i))
                                                    else if (i == splitList.size) {
                                                        sb.append(" and ")
                                                        sb.append(splitList.get(i))
                                                    }
                                                    else {
                                                        sb.append(",")
                                                        sb.append(splitList.get(i))
                                                    }
                                                }
                                               var msgtxt  =mFieldName + " is notify to " + sb
                                                    msgtxt
                                            } else {
                                                var msgtxt  =mFieldName + " field is cleared "
                                                msgtxt
                                            }

                                            TKHelper().saveIMWall(
                                                "106",
                                                newValue,
                                                aObjectModule,
                                                context!!,
                                                mPassId
                                            )

                                        }
                                    } else {
                                        if (!(mOldValues.equals(mHiddenTextValue))) {
                                            val newValue = if (mValues != "") {
                                                mFieldName + " changed to " + "\"" + mHiddenTextValue + "\""
                                            } else {
                                                mFieldName + " field is cleared "

                                            }
                                            TKHelper().saveIMWall(
                                                 "121",
                                                newValue,
                                                aObjectModule,
                                                context!!,
                                                mPassId
                                            )
                                        }
                                    }

                                }



                                else -> {
                                    if (!(mOldValues.equals(mValues))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " changed to " + "\"" + mValues + "\""
                                        } else {
                                            mFieldName + " field is cleared "
                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }

                            }

                        }


                    }
                }
            }
        }


        StrQry = StrQry.append("ModifiedOn" + "=" + aLastUpdatedOn)
        StrQry.append(",")
        StrQry = StrQry.append("IsLocal" + "=" + "1")
        StrQry.append(",")
        StrQry.append("ModifiedBy" + "=" + aLastUpdatedBy)
        StrQry.append(",")

        if (abool) {

            val aPrimaryKey: String = "" + aObjectModule.getInternalName() + "ID"

            val aViewName = aObjectModule.getInternalName()
            val aUpdQuery = "UPDATE " + aViewName + " SET " + TKHelper().removeLastChar(
                StrQry.toString()
            ) + " WHERE " + aPrimaryKey + " = " + "'" + mPassId + "'"
            mLogger.e("editFragment", aUpdQuery)
            val res = mDBHelper.updateForm(aUpdQuery)

            setSubGridFieldSave(aCommonEditArrayList, aObjectModule)
            val size = mFragmentList.size

            for (i in 0 until size) {

                val frag = mFragmentList[i] as TKEditFormFragment
                if (frag.getAttachmentList().size > 0) {
                    attachmentList.addAll(frag.getAttachmentList())
                }
            }
            if (res && attachmentList.size > 0) {
                updateAttachmentintoDb(mPassId, attachmentList)
                var s = Gson().toJson(attachmentList)
                mLogger.e("attachement list", s)
                mLogger.e("RECORDID", "" + mPassId)
                if (aObjectModule.getAllowAuditing() == "1") {
                    saveRecordAudit("102", oldSelectedID)
                }

            } else {
                if (mActionBuilder.setFormActionPopupOnSave(mFormID).isNotEmpty()) {
                    val value = mActionBuilder.setFormActionPopupOnSave(mFormID)
                    htmlTagValueDialog(mContext!!, value,"SavePopup", mFormName, "EDIT")
                } else {
                    showBackAlert("Updated successfully ")
                }

                if (aObjectModule.getAllowAuditing() == "1") {
                    saveRecordAudit("102", oldSelectedID)
                }

            }

            if (aObjectModule.getIsAllowTask() == "1") {
                if (aObjectModule.getIsAllowTaskAutoCreate() == "1") {
                    mAutoTaskCreation.createAutoTaskRecord(aObjectModule, aCommonEditArrayList, mPassId, null, "2")
                }
            }




        }
    }



}
