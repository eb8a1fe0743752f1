package com.pelronix.reilcrm.screens

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.net.ParseException
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.videointerface
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Module
import java.io.Serializable
import java.text.SimpleDateFormat

class TkEditFormTabController : Fragment(), videointerface {
    lateinit var mView: View
    lateinit var mDBHelper: TKDbHelper
    lateinit var mFragmentList: ArrayList<Fragment>
    private var mBackstackCount = 0
    private var mContextBool = false
    private var mModule: Module? = null

    private var mFragmentManager: TKFragmentManager? = null
    private var onFormUpdatedAndEditListener: onFormUpdatedAndEditListener? = null
    private var mIsLibrary = ""

    private var passTabId = ""
    private var mAllowDocument = ""
    private var mPassObject: Module? = null
    fun setonFormUpdateListener(onFormUpdatedAndEditListener: onFormUpdatedAndEditListener, passTabId: String, mPassObject: Module) {
        this.onFormUpdatedAndEditListener = onFormUpdatedAndEditListener
        this.passTabId = passTabId
        this.mPassObject = mPassObject
    }

    fun showBackAlert(aMessage: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity!!.resources.getString(R.string.app_name))
        builder.setMessage(aMessage)
        builder.setPositiveButton("Ok") { dialog, which ->
            dialog.dismiss()

            // Subgrid values are copied to core fields before the copy-data filter runs and before
            // the screen is popped, so both act on the updated values.
            if(subgridFieldToCoreFieldList.size>0) {
                val helper = TKHelper()
                helper.updateSubgridValueToCoreValue(mPassId, subgridFieldToCoreFieldList, mDBHelper)
            }

            // The save icon is made enabled and clickable again before leaving the screen.
            val img_Common_Nav_save = mView.findViewById<ImageView>(R.id.common_nav_save_img)
            img_Common_Nav_save.isEnabled = true

            val img_Common_Nav_save2 = mView.findViewById<ImageView>(R.id.common_nav_save_img)
            img_Common_Nav_save2.isClickable = true
            // The listener is told only when a tab id and object were passed through
            // setonFormUpdateListener.
            if (passTabId.isNotBlank() && mPassObject != null) {
                if (onFormUpdatedAndEditListener != null) onFormUpdatedAndEditListener!!.onFormUpdatedAndEdit(passTabId, mPassObject!!)
            }
            mCopyModuleData!!.checkCopyDataFilter(mFormID, aObjectModule, aCommonEditArrayList, mPassId)

            if (mFragmentManager != null) mFragmentManager!!.onBackPress()
        }
        val alert = builder.create()
        // Touching outside does not close the alert, so the Ok handler, which pops the screen,
        // runs whenever the alert is closed.
        alert.setCanceledOnTouchOutside(false)
        alert.show()
    }

    /**
     * Returns true when start falls on or before endDate. tofilter picks the one pattern both
     * strings are parsed with, and fromfilter says how startDate is read before being rewritten
     * into that pattern. Any fromfilter other than "DateOnly" is read as "yyyy-MM-dd
     * HH:mm:ss.SSS".
     */
    private fun CheckDates(startDate: String, endDate: String, fromfilter: String?, tofilter: String?): Boolean {
        var b = false
        var start = ""
        // For example, fromfilter "DateOnly" with tofilter "DateTime" reads start as "yyyy-MM-dd"
        // and rewrites it as "yyyy-MM-dd HH:mm:ss.SSS", so it parses with the same pattern as
        // endDate.
        start = if (tofilter == "DateOnly") {
            if (fromfilter == "DateOnly") {
                TKHelper().convertDateTime(startDate, "yyyy-MM-dd", "yyyy-MM-dd")
            } else if (fromfilter == "DateTime") {
                TKHelper().convertDateTime(startDate, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd")
            } else {
                TKHelper().convertDateTime(startDate, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd")
            }
        } else if (tofilter == "DateTime") {
            if (fromfilter == "DateOnly") {
                TKHelper().convertDateTime(startDate, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss.SSS")
            } else if (fromfilter == "DateTime") {
                TKHelper().convertDateTime(startDate, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS")
            } else {
                TKHelper().convertDateTime(startDate, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS")
            }
        } else {
            if (fromfilter == "DateOnly") {
                TKHelper().convertDateTime(startDate, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss.SSS")
            } else if (fromfilter == "DateTime") {
                TKHelper().convertDateTime(startDate, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS")
            } else {
                TKHelper().convertDateTime(startDate, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS")
            }
        }
        // Any tofilter other than "DateOnly", including null, compares full timestamps with
        // milliseconds.
        val sdf = if (tofilter == "DateOnly") SimpleDateFormat("yyyy-MM-dd") else SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        try {
            val d1 = sdf.parse(start)
            val d2 = sdf.parse(endDate)
            if (d1.before(d2)) {
                b = true
            } else if (sdf.parse(endDate).after(d1)) {
                b = true
            } else if (sdf.parse(start).equals(sdf.parse(endDate))) {
                b = true
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return b
    }

    /**
     * Every entry in mFragmentList is cast to TKEditFormFragment. A fragment of another type
     * throws, the catch logs it, and the fragments after it are not marked saved.
     */
    private fun setSubGridFieldSave(aCommonEditArrayList: ArrayList<CommonSaveValue>, aObjectModule: Module) {
        try {
            var i = 0
            val mFragmentListSize = mFragmentList.size
            while (i < mFragmentListSize) {
                val aEditFragment = mFragmentList[i]
                val aEditFormFragment = aEditFragment as TKEditFormFragment
                aEditFormFragment.setFormSavedSuccesfully(true, aCommonEditArrayList, aObjectModule)
                i++
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun htmlTagValueDialog(mContext: Context, value: String, PopupType: String, mFormName: String, alertMessage: String) {
        val aDialog = Dialog(mContext)
        aDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog!!.setContentView(R.layout.dialog_htmltag)
        aDialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val mWebView = aDialog!!.findViewById<WebView>(R.id.webview_popup)
        val aTextView = aDialog!!.findViewById<TextView>(R.id.tv_htmltag_value)
        val aTv_Cancel = aDialog!!.findViewById<TextView>(R.id.txt_html_cancel)
        val aTv_OK = aDialog!!.findViewById<TextView>(R.id.txt_html_ok)
        val aTv_Save = aDialog!!.findViewById<TextView>(R.id.tv_htmltag_save)
        aTv_OK.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
        val aTitle = aDialog!!.findViewById<TextView>(R.id.tv_htmltag_title)
        aTitle.text = mFormName
        val aNoPopupLayout = aDialog!!.findViewById<RelativeLayout>(R.id.no_Popup_data_found_layout)
        val mWebViewSettings = mWebView!!.settings
        mWebViewSettings.builtInZoomControls = false
        mWebViewSettings.loadWithOverviewMode = true
        mWebViewSettings.useWideViewPort = true
        val value_length = value.length
        // An empty value hides the WebView and shows the no-data layout instead.
        if (value_length != 0) {
            val value_html = TKHelper().convertTextToHTML(value)
            mWebView.loadDataWithBaseURL(null, value_html, null, "text/html; charset=UTF-8", null)
            mWebView.visibility = View.VISIBLE
        } else {
            mWebView.visibility = View.GONE
            aNoPopupLayout.visibility = View.VISIBLE
        }
        // "FormPopup" hides the save label and "SavePopup" shows it. Any other PopupType leaves it
        // as the layout sets it, and an alertMessage other than ADD or EDIT keeps the layout's
        // text.
        if (PopupType == "FormPopup") aTv_Save.visibility = View.GONE else if (PopupType == "SavePopup") {
            when (alertMessage) {
                "ADD" -> aTv_Save.text = "Saved successfully "
                "EDIT" -> aTv_Save.text = "Updated successfully "
            }
            aTv_Save.visibility = View.VISIBLE
        }
        // Cancel only closes the dialog. OK also notifies the listener and pops the screen.
        aTv_Cancel.setOnClickListener { aDialog.dismiss() }
        // if Button is clicked, close the custom dialog
        aTv_OK.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (passTabId.isNotBlank() && mPassObject != null) {
                    if (onFormUpdatedAndEditListener != null) onFormUpdatedAndEditListener!!.onFormUpdatedAndEdit(passTabId, mPassObject!!)
                }

                if(mFragmentManager != null) mFragmentManager!!.onBackPress()
                aDialog!!.dismiss()
            }
        })
        aDialog!!.show()
    }

    override fun onResume() {
        super.onResume()
        mBackstackCount = mFragmentManager!!.mBackStackCount
        // Saved edit values are keyed by back-stack depth as a string. They are restored only at
        // depth 2 or more, and an empty saved map leaves the current list unchanged.
        if (mBackstackCount >= 2 && mContextBool) {
            val aHashMap = (activity as TKMainActivity).getEditBackStackHashMap(mBackstackCount.toString())
            if (aHashMap!!.size > 0) {
                aCommonEditArrayList.clear()
                aCommonEditArrayList.addAll(aHashMap)
            }
        }
        val helper = TKHelper()
        helper.setNotificationCountwithNavigation(mDBHelper, mView, mFragmentManager!!)
    }

    fun onResumeFragment() {
        // Drops the saved edit values for the current depth, so a later onResume at this depth
        // finds none.
        mBackstackCount = mFragmentManager!!.mBackStackCount
        (activity as TKMainActivity).removeBackStackHashMap(mBackstackCount.toString())
    }

    fun setNotificationCount() {
        val helper = TKHelper()
        helper.setNotificationCount(mDBHelper, mView)
    }

    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentTitleList: ArrayList<String> = ArrayList()

        init {
            // Creating an adapter replaces the outer mFragmentList, so fragments added through an
            // earlier adapter are gone.
            mFragmentList = ArrayList()
        }

        /**
         * The same fragment instance is returned for a position each time, and its arguments are
         * overwritten with the current form state on every call.
         */
        override fun getItem(position: Int): Fragment {  // this is for fragment tabs
            val args = Bundle()
            args.putSerializable("pass_Module", aObjectModule as Serializable)
            args.putSerializable("from_Module", mModule as Serializable?)
            args.putString("pass_id", mPassId)
            args.putString("type", mType)
            args.putInt("Tabpos", position)
            args.putBoolean("ContextMenu", mShowContextMenu)
            args.putSerializable("Tab", mTabList[position] as Serializable)
            args.putSerializable("Fragment", mFragmentList as Serializable)
            args.putString("IsLibrary", mIsLibrary)
            args.putString("FormID", mFormID)
            args.putString("FormName", mFormName)
            args.putString("EntityContext", mEntityContext)
            args.putString("Task", mTaskContext)
            args.putString("Document", mAllowDocument)
            val aFragment = mFragmentList[position]
            aFragment!!.arguments = args
            return aFragment
        }

        override fun getCount(): Int {
            return mFragmentList!!.size
        }

        /**
         * Fragments and titles share indexes, so both lists must always be added to together.
         */
        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }

        val currentFragment: Fragment
            get() = mFragmentList[aPage]
    }

    companion object {
        /**
         * Held in the companion, so this list is shared by every instance of the controller.
         */
        lateinit var aCommonEditArrayList: ArrayList<CommonSaveValue>
        lateinit var mViews: View
        var mShowHtmlAlert = true

        @JvmStatic
        fun newInstance(): TkEditFormTabController {
            return TkEditFormTabController()
        }
    }
}
