package com.pelronix.reilcrm.screens

import android.app.AlertDialog
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.listener.videointerface
import com.pelronix.reilcrm.pojo.CommonSaveValue

class TkEditFormTabController : Fragment(), videointerface {

    private var viewPager: ViewPager? = null

    // Shows the message; on OK the save button is re-enabled and the pager moves to the saved tab.
    private fun tabChangeAlert(
        aMessage: String,
        aCommonSaveValue: CommonSaveValue
    ) {
        val builder = AlertDialog.Builder(activity)
        // Throws if the fragment is detached.
        builder.setTitle(activity!!.resources.getString(R.string.app_name))
        builder.setMessage(aMessage)
        builder.setPositiveButton("Ok") { di, i ->
            getMView().findViewById<ImageView>(R.id.common_nav_save_img).isEnabled = true
            getMView().findViewById<ImageView>(R.id.common_nav_save_img).isClickable = true
            // Throws if viewPager was never assigned.
            viewPager!!.currentItem = aCommonSaveValue.tab
            di.dismiss()
        }
       val dialog: AlertDialog = builder.create()
        // Outside touches are ignored, so OK is the usual way out and the save button gets
        // re-enabled; the back key can still cancel without running it.
        dialog.setCanceledOnTouchOutside(false)
     dialog.show()
    }




}
