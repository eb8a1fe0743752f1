package com.pelronix.reilcrm.screens

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.listener.videointerface
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.MobileForm
import com.pelronix.reilcrm.pojo.TKAddFormTab
import com.google.android.material.tabs.TabLayout

class TkEditFormTabController : Fragment(), videointerface {
    lateinit var mView: View
    lateinit var mDBHelper: TKDbHelper
    lateinit var mTabList: ArrayList<TKAddFormTab>

    private var mFormID = ""
    private var mTabletID = ""
    private var mFormName = ""

    private var viewPager: ViewPager? = null
    lateinit var adapter: ViewPagerAdapter
    private var tabLayout: TabLayout? = null

    private var abool = true

    // Returns an error message when the value lies outside the min/max range, otherwise "".
    private fun checkMinAndMaxValidation(aCommonSaveValue: CommonSaveValue): String {

        var data = ""
        try {
            if (!aCommonSaveValue.maxValue.isNullOrEmpty() && !aCommonSaveValue.value.isNullOrEmpty() || !aCommonSaveValue.minValue.isNullOrEmpty() && !aCommonSaveValue.value.isNullOrEmpty()) {
                if (!aCommonSaveValue.maxValue.isNullOrEmpty() && !aCommonSaveValue.value.isNullOrEmpty()) {
                    if (aCommonSaveValue.value!!.toDouble() > aCommonSaveValue.maxValue!!.toDouble()) {
                        // abool is a fragment field that this method only ever sets to false, and
                        // the final return depends on it.
                        abool = false
                        data =
                            "You've entered wrong value of ".plus(" ").plus("${aCommonSaveValue.fieldName}".toLowerCase())
                                .plus(".")
                                .plus("The value must be between").plus(" ")
                                .plus(aCommonSaveValue.minValue).plus(" & ")
                                .plus(aCommonSaveValue.maxValue).plus(" ")

                    }
                }
                if (!aCommonSaveValue.minValue.isNullOrEmpty() && !aCommonSaveValue.value.isNullOrEmpty()) {
                    if (aCommonSaveValue.value!!.toDouble() < aCommonSaveValue.minValue!!.toDouble()) {
                        abool = false
                        data =
                            "You've entered wrong value of ".plus(" ").plus("${aCommonSaveValue.fieldName}".toLowerCase())
                                .plus(".")
                                .plus("The value must be between").plus(" ")
                                .plus(aCommonSaveValue.minValue).plus(" & ")
                                .plus(aCommonSaveValue.maxValue).plus(" ")

                    }
                }

            }
            // These checks repeat the ones above and overwrite data, so the returned message comes
            // from the last failing check. For example, with min "1", max "10" and value "12", the
            // result ends "must be less than 10".
            if (!aCommonSaveValue.maxValue.isNullOrEmpty() && !aCommonSaveValue.value.isNullOrEmpty()) {
                if (aCommonSaveValue.value!!.toDouble() > aCommonSaveValue.maxValue!!.toDouble()) {
                    abool = false
                    data =
                        "You've entered wrong value of ".plus(" ").plus("${aCommonSaveValue.fieldName}".toLowerCase())
                            .plus(".")
                            .plus("The value must be less than")
                            .plus(" ").plus(aCommonSaveValue.maxValue).plus(" ")
                }
            }
            // When value is below min, this replaces any earlier text, so only the "greater than"
            // wording is returned.
            if (!aCommonSaveValue.minValue.isNullOrEmpty() && !aCommonSaveValue.value.isNullOrEmpty()) {
                if (aCommonSaveValue.value!!.toDouble() < aCommonSaveValue.minValue!!.toDouble()) {
                    abool = false
                    data =
                        "You've entered wrong value of ".plus(" ").plus("${aCommonSaveValue.fieldName}".toLowerCase())
                            .plus(".")
                            .plus("The value must be greater than ").plus(" ")
                            .plus(aCommonSaveValue.minValue).plus(" ")
                }
            }
            if (abool) {
                return ""
            } else {
                return data
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            return ""
        }

    }

    /**
     * mView, mDBHelper and viewPager must already be set before this runs, or the lateinit access
     * or the !! in setTabView throws.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        var form: MobileForm? = null
        val mMobileViewFormMain: MobileForm
        // Only a tablet with a non-empty mTabletID loads the "T" record. Every other case loads
        // the "M" record by mFormID.
        if (resources.getBoolean(R.bool.isTablet)) {
            if (mTabletID.isNotEmpty()) {
                mMobileViewFormMain = mDBHelper.getDynamicMobileFormID(
                    "MobileForm",
                    mTabletID, "T"
                )
            } else {
                mMobileViewFormMain = mDBHelper.getDynamicMobileFormID(
                    "MobileForm",
                    mFormID, "M"
                )
            }
        } else {
            mMobileViewFormMain = mDBHelper.getDynamicMobileFormID(
                "MobileForm",
                mFormID, "M"
            )
        }
        mView.findViewById<TextView>(R.id_2.toolbar_nav_header_txt).text =
            mMobileViewFormMain.formName ?: ""
        mFormName = mMobileViewFormMain.formName ?: ""
        // On tablets the form is shown whatever isMobileView holds. On phones it is shown only
        // when isMobileView is "1".
        if (resources.getBoolean(R.bool.isTablet)) {
            if (mMobileViewFormMain.isMobileView == "0") {
                setTabView(mMobileViewFormMain)
                val mNoDataView = mView.findViewById<AppCompatTextView>(R.id_2.no_Contact_data_found)
                mNoDataView.visibility = View.GONE
            } else {
                setTabView(mMobileViewFormMain)
                val mNoDataView = mView.findViewById<AppCompatTextView>(R.id_2.no_Contact_data_found)
                mNoDataView.visibility = View.GONE
            }
            form = mMobileViewFormMain
        } else {
            if (mMobileViewFormMain.isMobileView == "1") {
                setTabView(mMobileViewFormMain)
                val mNoDataView = mView.findViewById<AppCompatTextView>(R.id_2.no_Contact_data_found)
                mNoDataView.visibility = View.GONE
                form = mMobileViewFormMain
            } else {
                // The phone view is not linked to a form, so the tabs and save icon are hidden and
                // the message is shown. form stays null, so the more icon is left as it was.
                val mTablayout = mView.findViewById<TabLayout>(R.id_2.form_tabs)
                mTablayout.visibility = View.GONE
                val mNoDataView = mView.findViewById<AppCompatTextView>(R.id_2.no_Contact_data_found)
                mNoDataView.visibility = View.VISIBLE
                val mImageview = mView.findViewById<ImageView>(R.id_2.common_nav_save_img)
                mImageview.visibility = View.GONE
                val mNoDataView1 = mView.findViewById<AppCompatTextView>(R.id_2.no_Contact_data_found)
                mNoDataView1.text =
                    "This view is not linked to any of the mobile forms. Please contact your TK Administrator"
            }
        }
        // The context menu icon is only updated when the form is shown.
        if (form != null) {
            if (form.showInContextMenu == "1") {
                val mMoreImg = mView.findViewById<ImageView>(R.id_2.common_nav_more_img)
                mMoreImg.visibility = View.VISIBLE
            } else {
                val mMoreImg = mView.findViewById<ImageView>(R.id_2.common_nav_more_img)
                mMoreImg.visibility = View.GONE
            }
        }
    }

    private fun setTabView(aMobileForm: MobileForm) {
        if (resources.getBoolean(R.bool.isTablet)) {
            // The tab list comes from the same ID that chose the form in setupViewPager, so tabs
            // match the loaded form.
            if (mTabletID.isNotEmpty()) {
                mTabList = mDBHelper.getMobileFormTabList(
                    "MobileFormTab",
                    mTabletID
                )
            } else {
                mTabList = mDBHelper.getMobileFormTabList(
                    "MobileFormTab",
                    mFormID
                )
            }
        } else {
            mTabList = mDBHelper.getMobileFormTabList(
                "MobileFormTab",
                mFormID
            )
        }
        adapter = ViewPagerAdapter(childFragmentManager)
        // The tab strip appears only when there are at least two tabs. A single tab still gets a
        // page.
        if (mTabList.size > 1) {
            val mTabview = mView.findViewById<TabLayout>(R.id_2.form_tabs)
            mTabview.visibility = View.VISIBLE
        } else {
            val mTabview = mView.findViewById<TabLayout>(R.id_2.form_tabs)
            mTabview.visibility = View.GONE
        }

        for (i in 0 until mTabList.size) {
            // This adds one TKEditFormFragment per tab, in list order. A tab with a null mTabName
            // throws here.
            adapter.addFragment(TKEditFormFragment(), mTabList[i].mTabName!!)
        }

        viewPager!!.adapter = adapter
        viewPager!!.setCurrentItem(0)
        // Setting the limit to the tab count keeps every page alive, so pages are not destroyed
        // and recreated while the user moves between tabs.
        viewPager!!.offscreenPageLimit = mTabList.size
        var mCallPlannerTabScreen = mView.findViewById<TabLayout>(R.id_2.form_tabs)
        mCallPlannerTabScreen.setupWithViewPager(viewPager)
        tabLayout?.setupWithViewPager(viewPager)

        mView.findViewById<TabLayout>(R.id_2.form_tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The selected position goes to setAPage before the pager moves to that page.
                setAPage(tab!!.position)
                viewPager!!.currentItem = tab.position
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }
        })

        // This, together with the listener below, keeps the tab strip and the pager in step
        // whether the user swipes or taps a tab.
        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mView.findViewById<TabLayout>(R.id_2.form_tabs)))
        var mFormTabScreen = mView.findViewById<TabLayout>(R.id_2.form_tabs)
        mFormTabScreen.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))

        adapter.notifyDataSetChanged()
    }

}
