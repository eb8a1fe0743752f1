package com.pelronix.reilcrm.screens

import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.videointerface
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.Module

// Edit form tab: attachment file-name lookup, saving audit records, pushing
// attachments to the database, and the field validation pass over the edit form.
class TkEditFormTabController : Fragment(), videointerface {

    companion object {
        /**
         * Shared by all instances and must be assigned before checkValidation runs. Reading it
         * while unassigned throws, and the catch then marks validation as failed.
         */
        lateinit var aCommonEditArrayList: ArrayList<CommonSaveValue>
    }

    /**
     * True means the last validation pass found no failure. It is not reset when checkValidation
     * starts. Passing branches set it true, but ContactName fields and the task date branches
     * leave it unchanged.
     */
    private var abool = true
    lateinit var mPassId: String
    lateinit var mDBHelper: TKDbHelper
    lateinit var aObjectModule: Module
    private var attachmentList = ArrayList<MobileLibraries>()


    /**
     * Returns the local path of the last attachment whose form field has this internal name, or ""
     * if none match. It queries the field details from the database once per attachment.
     */
    private fun getNewFileName(
        attachmentList: ArrayList<MobileLibraries>,
        aFieldName: String
    ): String {
        var format = ""
        for (i in 0 until attachmentList.size) {
            val data = attachmentList[i]
            val aField = mDBHelper.getFieldDetails("Field", data.mobileFormFieldID)
            if (aField.internalName == aFieldName) {
                format = data.localFilePath
            }
        }
        return format
    }


    /**
     * Writes an audit entry only when the module allows auditing ("1"). With internalName "Lead"
     * and aDefValue "Acme", the text is Lead " Acme " Updated. An empty aDefValue gives "Lead
     * Updated".
     */
    fun saveRecordAudit(sActionType: String, aDefValue: String) {
        if (aObjectModule.allowAuditing == "1") {
            val moduleName: String
            if (aDefValue == "") {
                moduleName = aObjectModule.internalName + " Updated"
            } else {
                moduleName = aObjectModule.internalName + " \" " + aDefValue + " \" Updated"
            }
            // context!! throws if the fragment is not attached when this runs.
            TKHelper().saveIMWall(sActionType, moduleName, aObjectModule, context!!, mPassId)
        }
    }




    private fun updateAttachmentintoDb(
        aID: String,
        attachmentList: ArrayList<MobileLibraries>
    ) {
        // This fragment is passed as the videointerface listener for the compression work.
        TKHelper().editCompressImageVideo(
            context!!,
            attachmentList,
            this,
            aID,
            aObjectModule,
            aObjectModule
        )
    }

    /**
     * Stops at the first failing field and shows one alert for it. Any exception, such as a null
     * value hitting one of the !! reads or the shared list not yet being assigned, lands in the
     * catch and leaves abool false with no alert.
     */
    private fun checkValidation() {
        try {
            var aAlertMsg: String
            var aObject: CommonSaveValue
            for (i in 0 until aCommonEditArrayList.size) {
                val aCustomField = aCommonEditArrayList[i]
                // Fields whose internal name is exactly ContactName (case-sensitive) skip every
                // check, including the required check.
                if (!aCustomField.internalName.equals("ContactName", false)) {
                    if (aCustomField.isRequire() == "1") {
                        // A required field that is null or empty fails here before any type check
                        // runs. So the required Email, Website, Phone and Decimal branches below
                        // only ever see non-empty values.
                        if (aCustomField.value == null || aCustomField.value.length == 0) {
                            abool = false
                            aAlertMsg = "Please enter " + aCustomField.fieldName.toString().toLowerCase()
                            aObject = aCustomField
                            tabChangeAlert(aAlertMsg, aObject)
                            break
                        }
                    }
                    if (aCustomField.isTask && (aCustomField.internalName.equals(
                            "Status",
                            false
                        ) || aCustomField.internalName.equals("TaskStatusID", false))
                    ) {
                        // Trimmed and case-insensitive, so " completed " and "COMPLETE" both count
                        // as done. Any other status skips the completion-date check.
                        val status = aCustomField.aDisplayValue
                        if (status.trim().toString().equals("Completed", true) || status.trim()
                                .toString()
                                .equals("Complete", true)
                        ) {
                            for (j in 0 until aCommonEditArrayList.size) {
                                val aFieldCustom = aCommonEditArrayList[j]
                                if (aFieldCustom.isTask && (aFieldCustom.internalName.equals(
                                        "DateCompleted",
                                        false
                                    ) || aFieldCustom.internalName.equals("CompletedOn", false))
                                ) {
                                    if (aFieldCustom.value!!.isEmpty()) {
                                        abool = false
                                        aAlertMsg = "Enter " + aFieldCustom.fieldName
                                        // The alert is attached to the status field, not the empty
                                        // completion-date field.
                                        aObject = aCustomField
                                        tabChangeAlert(aAlertMsg, aObject)
                                        // Returning here is equivalent to the break used
                                        // elsewhere, because nothing runs after the loop.
                                        return
                                    }
                                }
                            }
                        }
                    } else if (aCustomField.isTask && (aCustomField.internalName.equals(
                            "DateCompleted",
                            false
                        ) || aCustomField.internalName.equals("CompletedOn", false))
                    ) {
                        for (j in 0 until aCommonEditArrayList.size) {
                            val aFieldCustom = aCommonEditArrayList[j]
                            if (aFieldCustom.isTask && (aFieldCustom.internalName.equals(
                                    "StartDate",
                                    false
                                ) || aFieldCustom.internalName.equals("StartOn", false))
                            ) {
                                // Dates are compared only when both the start and completion
                                // values are non-empty. An empty start date lets any completion
                                // date pass.
                                if (aFieldCustom.value!!.length > 0 && aCustomField.value!!.length > 0) {
                                    if (!CheckDates(
                                            aFieldCustom.value!!,
                                            aCustomField.value!!,
                                            aFieldCustom.fieldType,
                                            aCustomField.fieldType
                                        )
                                    ) {
                                        aAlertMsg = "Enter correct " + aCustomField.fieldName
                                        abool = false
                                        aObject = aCustomField
                                        tabChangeAlert(aAlertMsg, aObject)
                                        return
                                    }
                                }
                            }
                        }
                    } else if (aCustomField.isRequire() == "1" && aCustomField.fieldType!!.toString() == "Email") {
                        // The value is turned into a string template, so a null value is checked
                        // as the text "null" instead of throwing.
                        if (!TKHelper().isValidEmail("${aCustomField.value}")) {
                            abool = false
                            aAlertMsg = "Please enter valid email address "
                            aObject = aCustomField
                            tabChangeAlert(aAlertMsg, aObject)
                            break
                        } else {
                            abool = true
                        }
                    } else if (aCustomField.isRequire() == "1" && aCustomField.fieldType!!.toString() == "Website") {
                        if (!TKHelper().isValidURL("${aCustomField.value}")) {
                            abool = false
                            aAlertMsg =
                                "Please enter " + "valid " + aCustomField.fieldName!!.toLowerCase()
                            aObject = aCustomField
                            tabChangeAlert(aAlertMsg, aObject)
                            break
                        } else {
                            abool = true
                        }
                    } else if (aCustomField.isRequire() == "1" && (aCustomField.fieldType!!.toString() == "Mobile" || aCustomField.fieldType!!.toString() == "Phone")) {
                        // At least 7 characters are needed. "555123" (6) is rejected and "5551234"
                        // passes. Only the length is checked, not the characters.
                        if (aCustomField.value!!.length <= 6) {
                            abool = false
                            aAlertMsg = "Please enter valid " + aCustomField.fieldName
                            aObject = aCustomField
                            tabChangeAlert(aAlertMsg, aObject)
                            break
                        } else {
                            abool = true
                        }
                    } else if (aCustomField.isRequire() == "1" && (aCustomField.fieldType!!.toString() == "Decimal" || aCustomField.fieldType!!.toString() == "BigMoney" || aCustomField.fieldType!!.toString() == "SmallMoney")) {
                        if (aCustomField.value != null && aCustomField.value.length != 0) {
                            // The value must already be non-empty here. These sign-and-dot forms
                            // are rejected outright, such as "." or "-0.00". Any other text goes
                            // on to the min/max check.
                            if (aCustomField.value == "." || aCustomField.value == "-." || aCustomField.value == "-.0" || aCustomField.value == "-.00" || aCustomField.value == "-0.0" || aCustomField.value == "-0.00" || aCustomField.value == "-0." || aCustomField.value == "-0") {
                                abool = false
                                aAlertMsg = "Please enter valid " + aCustomField.fieldName
                                aObject = aCustomField
                                tabChangeAlert(aAlertMsg, aObject)
                                break
                            } else {
                                val aMaxAlert = checkMinAndMaxValidation(aCustomField)
                                // The min/max check returns null or empty when the value is in
                                // range. Otherwise it returns the alert text to show.
                                if (aMaxAlert.isNullOrEmpty()) {
                                    abool = true
                                } else {
                                    aAlertMsg = aMaxAlert
                                    aObject = aCustomField
                                    tabChangeAlert(aAlertMsg, aObject)
                                    break
                                }
                            }
                        } else {
                            abool = true
                        }
                    } else if (aCustomField.fieldType!!.toString() == "Email") {
                        // Optional emails are validated only when non-empty. An empty value
                        // passes.
                        if (aCustomField.value != null && aCustomField.value.length != 0) {
                            if (!TKHelper().isValidEmail("${aCustomField.value}")) {
                                abool = false
                                aAlertMsg = "Please enter valid email address "
                                aObject = aCustomField
                                tabChangeAlert(aAlertMsg, aObject)
                                break
                            } else {
                                abool = true
                            }
                        } else {
                            abool = true
                        }
                    } else if (aCustomField.fieldType!!.toString() == "Website") {
                        if (aCustomField.value != null && aCustomField.value.length != 0) {
                            if (!TKHelper().isValidURL("${aCustomField.value}")) {
                                abool = false
                                aAlertMsg =
                                    "Please enter " + "valid " + aCustomField.fieldName!!.toLowerCase()
                                aObject = aCustomField
                                tabChangeAlert(aAlertMsg, aObject)
                                break
                            } else {
                                abool = true
                            }
                        } else {
                            abool = true
                        }
                    } else if (aCustomField.fieldType!!.toString() == "Mobile" || aCustomField.fieldType!!.toString() == "Phone") {
                        if (aCustomField.value != null && aCustomField.value.length != 0) {
                            if (aCustomField.value!!.length <= 6) {
                                abool = false
                                aAlertMsg = "Please enter valid " + aCustomField.fieldName
                                aObject = aCustomField
                                tabChangeAlert(aAlertMsg, aObject)
                                break
                            } else {
                                abool = true
                            }
                        } else {
                            abool = true
                        }
                    } else if (aCustomField.fieldType!!.toString() == "DateOnly" || aCustomField.fieldType!!.toString() == "TimeOnly" || aCustomField.fieldType!!.toString() == "DateTime") {
                        if (aCustomField.value != null && aCustomField.value.length != 0) {
                            val ActionType =
                                TKHelper().getDateTimeFormatBasedOnAction(aCustomField.fieldType!!.toString() + "DataBase")
                            if (!TKHelper().isDateValid("${aCustomField.value}", ActionType)) {
                                abool = false
                                aAlertMsg = "Please enter valid " + aCustomField.fieldName
                                aObject = aCustomField
                                tabChangeAlert(aAlertMsg, aObject)
                                break
                            } else {
                                abool = true
                            }
                        } else {
                            abool = true
                        }
                    } else if (aCustomField.fieldType!!.toString() == "Decimal" || aCustomField.fieldType!!.toString() == "SmallMoney" || aCustomField.fieldType!!.toString() == "BigMoney") {
                        if (aCustomField.value != null && aCustomField.value.length != 0) {
                            if (aCustomField.value == "." || aCustomField.value == "-." || aCustomField.value == "-.0" || aCustomField.value == "-.00" || aCustomField.value == "-0.0" || aCustomField.value == "-0.00" || aCustomField.value == "-0." || aCustomField.value == "-0") {
                                abool = false
                                aAlertMsg = "Please enter valid " + aCustomField.fieldName
                                aObject = aCustomField
                                tabChangeAlert(aAlertMsg, aObject)
                                break
                            } else {
                                val aMaxAlert = checkMinAndMaxValidation(aCustomField)
                                if (aMaxAlert.isNullOrEmpty()) {
                                    abool = true
                                } else {
                                    aAlertMsg = aMaxAlert
                                    aObject = aCustomField
                                    tabChangeAlert(aAlertMsg, aObject)
                                    break
                                }
                            }
                        } else {
                            abool = true
                        }
                    } else {
                        // Every field type not matched above still goes through the min/max check.
                        val aMaxAlert = checkMinAndMaxValidation(aCustomField)
                        if (aMaxAlert.isNullOrEmpty()) {
                            abool = true
                        } else {
                            aAlertMsg = aMaxAlert
                            aObject = aCustomField
                            tabChangeAlert(aAlertMsg, aObject)
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            abool = false
        }
    }

}
