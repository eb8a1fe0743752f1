/*
 * Handles taps on a navigation drawer group by marking the tapped module as the only selected one.
 * Unless it is the Settings group, it then clears the fragment stack and shows that module in a
 * dynamic tab screen after a short delay.
 */
package com.pelronix.reilcrm.activity

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ExpandableListView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.screens.TKDynamicTabController

class SetNavigationMenuListener(val activity: TKMainActivity) : ExpandableListView.OnGroupClickListener {
    override fun onGroupClick(parent: ExpandableListView?, v: View?, groupPosition: Int, id: Long): Boolean {

        var mObject: Module
        // Walks every module so that only the tapped position ends up selected and all others are
        // cleared.
        for ((mCount, mModule) in activity.mMenuGroupList.withIndex()) {
            mObject = mModule
            mObject.setMenuSelect(false)
            if (mCount == groupPosition)
                mObject.setMenuSelect(true)
        }

        if (activity.mMenuGroupList.get(groupPosition).internalName != "Settings") {
            activity.closeDrawer()
            var bundle = Bundle()
            // Checked after closeDrawer() has been called; if the drawer no longer reports open,
            // no fragment is replaced.
            if (activity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
                bundle.putSerializable("pass_Module", activity.mMenuGroupList.get(groupPosition))
                // The 300 ms delay postpones the fragment swap until after this click has
                // returned.
                Handler().postDelayed({
                    activity.mFragmentManager.clearAllFragments()
                    activity.mFragmentManager.updateContent(TKDynamicTabController(), "TKDynamicTabController", bundle); },300)
            }
        }
        // Returning false leaves the list's default expand and collapse handling for the group in
        // place.
        return false
    }
}
