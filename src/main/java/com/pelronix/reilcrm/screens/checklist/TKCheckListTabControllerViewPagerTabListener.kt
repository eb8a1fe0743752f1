/*
 * Keeps a ViewPager on the tab chosen in a TabLayout. The pager moves first; then, while no
 * checklist entry exists, the selection is pushed back to tab 3.
 */
package com.pelronix.reilcrm.screens.checklist

import android.os.Handler
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

class TKCheckListTabControllerViewPagerTabListener(private val controller: TKCheckListTabController, private val viewPager: ViewPager) :  TabLayout.OnTabSelectedListener
{

    override fun onTabReselected(tab: TabLayout.Tab)
    {

    }

    override fun onTabUnselected(tab: TabLayout.Tab)
    {

    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        viewPager.currentItem = tab.position
        // Without a checklist entry, force the selection back to the tab at index 3
        if ((TKCheckListTabController.checklistEntryID.isEmpty()) && (tab.position != 3))
        {
            val handler = Handler()
            // Runs 100 ms later on this thread's looper. Selecting tab 3 calls onTabSelected again
            // with position 3, which ends the loop.
            handler.postDelayed({
                controller.tabLayout.getTabAt(3)!!.select()
            }, 100)
        }
    }
}
