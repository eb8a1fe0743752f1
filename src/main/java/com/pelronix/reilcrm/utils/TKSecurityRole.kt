/*
 * Filters locally stored navigation modules, mobile views, form fields, forms and subgrid settings
 * down to what the signed-in user's security role allows. Each filter method looks up the role
 * through the database helper, using the role and organisation IDs of the user object read from
 * preferences. It then loads the candidate records and marks or keeps the ones that role entries
 * match. Matching is by ID, ignoring case, and allow flags are written into the loaded records
 * themselves. Every method catches any exception, prints it and returns what it has built so far,
 * often an empty list.
 */
package com.pelronix.reilcrm.utils

import android.content.Context

import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.SecurityFieldRole
import com.pelronix.reilcrm.pojo.SecurityFormRole
import com.pelronix.reilcrm.pojo.SecurityRole
import com.pelronix.reilcrm.pojo.SecurityViewRole
import com.pelronix.reilcrm.pojo.subgrid.SecurityRoleForMobileSubgrid
import com.pelronix.reilcrm.preference.TKPrefs
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid

/**
 * Holds one database helper and one snapshot of the stored user, both set once in init, so a later
 * change to the stored user needs a new instance.
 */
class TKSecurityRole(val mContext: Context) {
    var mDBHelper: TKDbHelper
    /**
     * Null when no user object is stored; the role lookup then receives null role and organisation
     * IDs.
     */
    var aUserInfo: LoginResponse.UserInfo?

    init {
        this.mDBHelper = TKDbHelper(mContext)
        this.aUserInfo = TKPrefs.getObject("User_object", LoginResponse.UserInfo::class.java)
    }

    /**
     * Queries the SecurityRole table by the user's role and organisation IDs; each filter method
     * calls this anew, so every call queries the database again.
     */
    fun getSecurityRole(): SecurityRole? {
        return mDBHelper.getSecurityRole("SecurityRole", aUserInfo?.roleID, aUserInfo?.organisationID)
    }

    /**
     * Returns the modules from the given menu table that some viewable role entry names. Example:
     * modules A and B, with role entries A having isViewable "1" and B having "0": only A is
     * marked and returned. Without a role the list stays empty.
     */
    fun getNavigationMenu(aTableName: String): java.util.ArrayList<Module> {
        val mNavModuleList = java.util.ArrayList<Module>()
        try {
            var aSecurityRole: SecurityRole? = null
            aSecurityRole = getSecurityRole()

            val aModuleMenuInfo = mDBHelper.getModuleMenuInfo(aTableName)
            if (aSecurityRole != null) {
                // A missing role ID is passed as an empty string.
                val aSecurityViewRoleForModule = mDBHelper.getSecurityViewRoleForModule("SecurityViewRole", aSecurityRole.securityRoleID ?: "")
                if (!aSecurityViewRoleForModule.isNullOrEmpty()) {
                    for (asecure in aSecurityViewRoleForModule) {
                        // Only the exact string "1" counts as viewable; several entries for one
                        // module just set the same flag again.
                        val secloopmodule = aModuleMenuInfo.filter { it.moduleID.equals(asecure.moduleID, ignoreCase = true) && asecure.isViewable == "1" }
                        for (secMenu in secloopmodule) {
                            secMenu.isSecure = "1"
                        }
                    }
                }

                // Keeps every module whose flag is "1", including any the helper already loaded
                // with that value.
                val aNavModuleList = aModuleMenuInfo.filter { it.isSecure == "1" }
                for (navMenu in aNavModuleList) {
                    mNavModuleList.add(navMenu)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return mNavModuleList
    }

    /**
     * Returns the module's mobile views that some role entry names by view ID; no viewable flag is
     * checked here, so a matching entry alone grants the view.
     */
    fun setViewSecurityRole(mModuleID: String): java.util.ArrayList<MobileView> {
        //Security Filter For View & Action Button
        val mNavModuleList = java.util.ArrayList<MobileView>()
        try {
            var aSecurityRole: SecurityRole? = null
            aSecurityRole = getSecurityRole()

            val aModuleMenuInfo = mDBHelper.getModuleView(mModuleID, "MobileView")

            if (aSecurityRole != null) {
                val aSecurityViewRoleForModule = mDBHelper.getSecurityViewRoleForView("SecurityViewRole", aSecurityRole.securityRoleID
                        ?: "", mModuleID)

                if (!aSecurityViewRoleForModule.isNullOrEmpty()) {
                    // Compares every role entry with every view, so the cost is entries times
                    // views.
                    for (asecure in 0 until aSecurityViewRoleForModule.size) {
                        val aSecurity = aSecurityViewRoleForModule[asecure]
                        for (naViewmenu in 0 until aModuleMenuInfo.size) {
                            val aMobileView = aModuleMenuInfo[naViewmenu]
                            if (aSecurity.viewID.equals(aMobileView.mobileViewID, ignoreCase = true)) {
                                aMobileView.ISSecure = "1"
                            }
                        }
                    }
                }
            }

            // Runs even without a role, so views the helper already loaded with ISSecure "1" are
            // still returned.
            for (navMenu in aModuleMenuInfo) {
                if (navMenu.ISSecure == "1") {
                    mNavModuleList.add(navMenu)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return mNavModuleList
    }

    /**
     * Returns the section's form fields allowed for the role. If the module has role entries, only
     * matched fields are kept, and they take the entry's flags. With no entries, every field is
     * returned unchanged, and with no role the list is empty. Example: fields F1 and F2 with one
     * entry for F1 whose isEditable is "0" give F1 only, editable "0" and viewable "1".
     */
    fun setFieldSecurityRole(moduleID: String?, aSelectionID: String): java.util.ArrayList<MobileFormField> {
        var mMobileFormFieldList = java.util.ArrayList<MobileFormField>()
        val mDisplayMobileFormFieldList = java.util.ArrayList<MobileFormField>()
        try {
            var aSecurityRole: SecurityRole? = null
            aSecurityRole = getSecurityRole()

            mMobileFormFieldList = mDBHelper.getMobileFormFieldListwithsection("MobileFormField", aSelectionID)
            if (aSecurityRole != null) {
                // A null moduleID becomes the string "null" through toString.
                val aSecurityViewRoleForModule = mDBHelper.getSecurityViewRoleForField("SecurityFieldRole", aSecurityRole.securityRoleID ?: "", moduleID.toString())

                if (!aSecurityViewRoleForModule.isNullOrEmpty()) {
                    for (nMobileFormField in 0 until mMobileFormFieldList.size) {
                        val aMobileFormField = mMobileFormFieldList[nMobileFormField]
                        for (naViewmenu in 0 until aSecurityViewRoleForModule.size) {
                            val aSecurity = aSecurityViewRoleForModule[naViewmenu]
                            // A field named by two entries is added twice, and the later entry's
                            // flags win, since both adds are the same object.
                            if (aSecurity.fieldID.equals(aMobileFormField.FieldID, ignoreCase = true)) {
                                // A null flag on the role entry defaults to "1", meaning allowed.
                                aMobileFormField.IsEditable = if (aSecurity.isEditable == null) "1" else aSecurity.isEditable!!
                                aMobileFormField.IsViewable = if (aSecurity.isViewable == null) "1" else aSecurity.isViewable!!
                                mDisplayMobileFormFieldList.add(aMobileFormField)
                            }
                        }
                    }
                } else {
                    // No entries for the module means no field restriction.
                    mDisplayMobileFormFieldList.addAll(mMobileFormFieldList)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return mDisplayMobileFormFieldList
    }

    /**
     * Same filtering as setFieldSecurityRole, applied to the section's column-one field list.
     */
    fun setFieldColumnOneSecurityRole(moduleID: String?, aSelectionID: String): java.util.ArrayList<MobileFormField> {
        var mMobileFormFieldList = java.util.ArrayList<MobileFormField>()
        val mDisplayMobileFormFieldList = java.util.ArrayList<MobileFormField>()
        try {
            var aSecurityRole: SecurityRole? = null
            aSecurityRole = getSecurityRole()

            mMobileFormFieldList = mDBHelper.getMobileFormFieldColumnOne("MobileFormField", aSelectionID)
            if (aSecurityRole != null) {
                val aSecurityViewRoleForModule = mDBHelper.getSecurityViewRoleForField("SecurityFieldRole", aSecurityRole.securityRoleID ?: "", moduleID.toString())

                if (!aSecurityViewRoleForModule.isNullOrEmpty()) {
                    for (nMobileFormField in 0 until mMobileFormFieldList.size) {
                        val aMobileFormField = mMobileFormFieldList[nMobileFormField]
                        for (naViewmenu in 0 until aSecurityViewRoleForModule.size) {
                            val aSecurity = aSecurityViewRoleForModule[naViewmenu]
                            if (aSecurity.fieldID.equals(aMobileFormField.FieldID, ignoreCase = true)) {
                                aMobileFormField.IsEditable = if (aSecurity.isEditable == null) "1" else aSecurity.isEditable!!
                                aMobileFormField.IsViewable = if (aSecurity.isViewable == null) "1" else aSecurity.isViewable!!
                                mDisplayMobileFormFieldList.add(aMobileFormField)
                            }
                        }
                    }
                } else {
                    mDisplayMobileFormFieldList.addAll(mMobileFormFieldList)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return mDisplayMobileFormFieldList
    }

    /**
     * Same filtering as setFieldSecurityRole, applied to the section's column-two field list.
     */
    fun setFieldColumnTwoSecurityRole(moduleID: String?, aSelectionID: String): java.util.ArrayList<MobileFormField> {
        var mMobileFormFieldList = java.util.ArrayList<MobileFormField>()
        val mDisplayMobileFormFieldList = java.util.ArrayList<MobileFormField>()
        try {
            var aSecurityRole: SecurityRole? = null
            aSecurityRole = getSecurityRole()

            mMobileFormFieldList = mDBHelper.getMobileFormFieldColumnTwo("MobileFormField", aSelectionID)
            if (aSecurityRole != null) {
                val aSecurityViewRoleForModule = mDBHelper.getSecurityViewRoleForField("SecurityFieldRole", aSecurityRole.securityRoleID ?: "", moduleID.toString())

                if (!aSecurityViewRoleForModule.isNullOrEmpty()) {
                    for (nMobileFormField in 0 until mMobileFormFieldList.size) {
                        val aMobileFormField = mMobileFormFieldList[nMobileFormField]
                        for (naViewmenu in 0 until aSecurityViewRoleForModule.size) {
                            val aSecurity = aSecurityViewRoleForModule[naViewmenu]
                            if (aSecurity.fieldID.equals(aMobileFormField.FieldID, ignoreCase = true)) {
                                aMobileFormField.IsEditable = if (aSecurity.isEditable == null) "1" else aSecurity.isEditable!!
                                aMobileFormField.IsViewable = if (aSecurity.isViewable == null) "1" else aSecurity.isViewable!!
                                mDisplayMobileFormFieldList.add(aMobileFormField)
                            }
                        }
                    }
                } else {
                    mDisplayMobileFormFieldList.addAll(mMobileFormFieldList)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return mDisplayMobileFormFieldList
    }

    /**
     * Returns at most one form role: the first row the helper gives for the role, module and type.
     * No role or no rows gives an empty list.
     */
    fun setFormRole(moduleID: String?, aType: String): java.util.ArrayList<SecurityFormRole> {
        var moduleForm = java.util.ArrayList<SecurityFormRole>()
        var DisplayMobileFormList = java.util.ArrayList<SecurityFormRole>()
        val isTabScreen = mContext.resources.getBoolean(R.bool.isTablet)
        try {
            var aSecurityRole: SecurityRole? = null
            aSecurityRole = getSecurityRole()
            if (aSecurityRole != null) {
                // If the helper returns null, the !! throws, the catch prints it, and the empty
                // list is returned.
                moduleForm = mDBHelper.getSecurityViewRoleForAddForm("SecurityFormRole", aSecurityRole.securityRoleID ?: "", moduleID.toString(), aType)!!
            }
            if (moduleForm.isNotEmpty()) {
                DisplayMobileFormList.add(moduleForm[0])
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return DisplayMobileFormList
    }

    /**
     * Uses the role passed in instead of looking it up. A null role or a failed lookup yields a
     * freshly constructed SecurityRoleForMobileSubgrid, and missing IDs are sent as empty strings.
     */
    fun getMobilSubgridSecurityRole(aMobileSubgrid: MobileSubgrid, aSecurityRole: SecurityRole?): SecurityRoleForMobileSubgrid {
        var asecureSubgrid = SecurityRoleForMobileSubgrid()
        try {
            if (aSecurityRole != null) {
                // The table name is left at the helper's default
                asecureSubgrid = mDBHelper.getSubgridSecurityRole(aSecurityRoleID = aSecurityRole.securityRoleID
                        ?: "", aMobileSubgridID = aMobileSubgrid.MobileSubgridID ?: "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return asecureSubgrid
    }
}
