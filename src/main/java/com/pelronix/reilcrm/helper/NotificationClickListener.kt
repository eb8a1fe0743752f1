/*
 * Click handler that calls callNotificationListFragment on a new TKHelper, passing the fragment
 * manager stored at construction.
 */
package com.pelronix.reilcrm.helper

import android.view.View
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager

class NotificationClickListener(private val mFragmentManager: TKFragmentManager) : View.OnClickListener {
    override fun onClick(v: View?) {
        TKHelper().callNotificationListFragment(mFragmentManager)
    }
}
