package com.pelronix.reilcrm.listener

import com.pelronix.reilcrm.pojo.notification.PushNotification

/**
 * The notification list's callbacks from its adapter: counts after a read or removal, and the
 * notification the user opened.
 */
interface notificationCount {
    fun notifyCount(aCount: Int, aType: String)
    fun groupNotifyCount(aNotificationList: ArrayList<PushNotification>, aCount: Int, aType: String)
    fun navigation(aPushNotification: PushNotification)
}
