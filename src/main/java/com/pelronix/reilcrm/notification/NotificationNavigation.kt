package com.pelronix.reilcrm.notification

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.notification.PushNotification
import com.pelronix.reilcrm.screens.TKIMWallFragment
import com.pelronix.reilcrm.screens.TkEditFormTabController
import com.pelronix.reilcrm.webservice.CommonValues
import java.io.Serializable

/**
 * Opens the screen a notification points at, on the main activity [aContext]: the task's edit form
 * for a task notification, the record's IM wall (its audits for an audit notification) for an IM
 * wall one, the record's edit form for an edit one. Other codes open nothing; so does a call
 * that does not ask to display the detail.
 */
class NotificationNavigation(aNotification: PushNotification, isDisplayDeatil: Boolean, aContext: Context, aNotificationClass: NotificationClass?) {

    constructor(aNotification: PushNotification, isDisplayDeatil: Boolean, aContext: Context, isFromNotificationClass: Boolean) :
            this(aNotification, isDisplayDeatil, aContext, null)

    init {
        if (isDisplayDeatil) {
            val aFragmentManager = TKFragmentManager(aContext as FragmentActivity)
            val aDBHelper = TKDbHelper(aContext)
            val aRecordID = aNotification.recordID ?: ""
            when (aNotification.notificationTypeID) {
                CommonValues.Notification_TASK, CommonValues.Notification_TASK1, CommonValues.Notification_TASK2,
                CommonValues.Notification_TASK3, CommonValues.Notification_TASK4 ->
                    aFragmentManager.updateContent(TkEditFormTabController(), "TkEditFormTabController", editFormArgs(aDBHelper, TASK_MODULE_ID, aRecordID, true))
                CommonValues.Notification_IMWALL, CommonValues.Notification_IMWALL1, CommonValues.Notification_IMWALL2,
                CommonValues.Notification_IMWALL3, CommonValues.Notification_IMWALL4, CommonValues.Notification_IMWALL5,
                CommonValues.Notification_IMWALL_Audit -> {
                    val aModule = aDBHelper.getModule("Module", aNotification.moduleID ?: "")
                    val aArgs = Bundle()
                    aArgs.putString("business_ID", aRecordID)
                    aArgs.putSerializable("from_Module", aModule as Serializable)
                    aArgs.putString("InternalName", aModule.internalName)
                    aArgs.putSerializable("pass_Module", aModule as Serializable)
                    aArgs.putBoolean("FROM", true)
                    aArgs.putBoolean("isAudit", aNotification.notificationTypeID == CommonValues.Notification_IMWALL_Audit)
                    aFragmentManager.updateContent(TKIMWallFragment(), "TKIMWallFragment", aArgs)
                }
                CommonValues.Notification_EDIT1, CommonValues.Notification_EDIT2, CommonValues.Notification_EDIT3,
                CommonValues.Notification_EDIT4 ->
                    aFragmentManager.updateContent(TkEditFormTabController(), "TkEditFormTabController", editFormArgs(aDBHelper, aNotification.moduleID ?: "", aRecordID, false))
            }
        }
    }

    /** Arguments of the edit form of a record, as the subgrid's task icon opens it. */
    private fun editFormArgs(aDBHelper: TKDbHelper, aModuleID: String, aRecordID: String, isTask: Boolean): Bundle {
        val aForm = aDBHelper.getFormViewWithModule(aModuleID, 0)
        val aArgs = Bundle()
        aArgs.putString("AssociatedMobileFormID", aForm.formID)
        aArgs.putString("AssociatedTabletFormID", aForm.formID)
        aArgs.putSerializable("pass_Module", aDBHelper.getModule("Module", aModuleID) as Serializable)
        aArgs.putString("type", "1")
        aArgs.putString("pass_id", aRecordID)
        aArgs.putString("pass_record_name", "")
        aArgs.putSerializable("Pass_mobile_view", aDBHelper.getcurrentModuleView(aForm.viewID ?: "", "MobileView", true) as Serializable)
        aArgs.putString("Pass_tab", "")
        aArgs.putString("EntityContext", "")
        if (isTask) aArgs.putString("Task", "Task")
        aArgs.putBoolean("FROM", true)
        return aArgs
    }

    companion object {
        /** Module id of tasks, as the subgrid's task icon uses it. */
        private const val TASK_MODULE_ID = "15100000-0000-0000-0000-151000000009"
    }
}
