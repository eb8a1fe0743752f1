package com.pelronix.reilcrm.screens

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.TKDynamicExpandListAdapter
import com.pelronix.reilcrm.adapter.TKDynamicSimpleListAdapter
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewListField
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.TKAdvanceFilterFunction
import com.pelronix.reilcrm.webservice.CommonValues
import org.json.JSONArray

/**
 * Fragment that lists a module's records either as an expandable list or as a RecyclerView, with
 * an optional advanced-filter panel built from the first mobile view list.
 */
class TKDynamicList : Fragment(), CommonValues, TKDynamicExpandListAdapter.ChildListener,
    onFormUpdatedAndEditListener {

    lateinit var mPassObject: Module
    lateinit var mView: View
    var mSimpleListAdapter: TKDynamicSimpleListAdapter? = null
    private var mExpandListAdapter: TKDynamicExpandListAdapter? = null
    private lateinit var mAdvanceFilterFunction: TKAdvanceFilterFunction
    private var mBusinessList: ExpandableListView? = null
    var mContactList: RecyclerView? = null
    private var aSaveFilterList = ArrayList<CommonSaveValue>()
    private var mobileViewListList: ArrayList<MobileViewList> = ArrayList()

    private var mSubFilter: String? = null
    private var passTabId: String? = null

    /**
     * aListData true always shows the general empty message; false picks each panel's state from
     * its adapter's size. A null adapter leaves its panel untouched.
     */
    fun searchResult(aListData: Boolean) {

        // Only mContactList is hidden here; mBusinessList keeps its current visibility.
        if (aListData) {

            mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility = View.VISIBLE
            mView.findViewById<RelativeLayout>(R.id.no_data_found_layout).visibility = View.VISIBLE
            // Throws if moduleName is null, here and in the other empty-message branches.
            mView.findViewById<AppCompatTextView>(R.id.no_data_found).text =
                TKHelper().showText(mPassObject.moduleName!!)

            when {
                mContactList != null -> {
                    mContactList!!.visibility = View.GONE
                }
            }

        } else {
            mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility = View.GONE
            mView.findViewById<RelativeLayout>(R.id.no_data_found_layout).visibility = View.GONE

            if (mExpandListAdapter != null) {
                if (mExpandListAdapter!!.groupCount > 0) {
                    mBusinessList?.visibility = View.VISIBLE
                    mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found).visibility =
                        View.GONE
                    mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout).visibility =
                        View.GONE
                    mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility =
                        View.GONE
                    mView.findViewById<RelativeLayout>(R.id.no_data_found_layout).visibility =
                        View.GONE
                } else {
                    // An empty expandable list uses no_data_found, while an empty simple list uses
                    // no_Contact_data_found.
                    mBusinessList?.visibility = View.GONE
                    mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found).visibility =
                        View.GONE
                    mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout).visibility =
                        View.GONE
                    mView.findViewById<AppCompatTextView>(R.id.no_data_found).text =
                        TKHelper().showText(mPassObject.moduleName!!)
                    mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility =
                        View.VISIBLE
                    mView.findViewById<RelativeLayout>(R.id.no_data_found_layout).visibility =
                        View.VISIBLE
                }
            }

            // This block runs after the expandable one and always hides no_data_found, so when
            // both adapters are set, its result is the one that stays.
            if (mSimpleListAdapter != null) {
                if (mSimpleListAdapter!!.itemCount > 0) {
                    mContactList?.visibility = View.VISIBLE
                    mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found).visibility =
                        View.GONE
                    mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout).visibility =
                        View.GONE
                    mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility =
                        View.GONE
                    mView.findViewById<RelativeLayout>(R.id.no_data_found_layout).visibility =
                        View.GONE
                } else {
                    mContactList?.visibility = View.GONE
                    mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found).visibility =
                        View.VISIBLE
                    mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout).visibility =
                        View.VISIBLE
                    mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found).text =
                        TKHelper().showText(mPassObject.moduleName!!)
                    mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility =
                        View.GONE
                    mView.findViewById<RelativeLayout>(R.id.no_data_found_layout).visibility =
                        View.GONE
                }
            }

        }

    }

    private fun createAdvanceSearchView() {

        try {
            // mobileViewListList[0] throws when the list is empty; the catch below only logs it,
            // and the views stay as they were.
            var fieldInfo: java.util.ArrayList<MobileViewListField>? =
                getMDBHelper().getAdvancedSearchListField(
                    "MobileViewListField",
                    mobileViewListList[0].mobileViewListID!!
                )

            // Cleared before the filter views are rebuilt, because this list is passed to
            // getFilterViewList below.
            aSaveFilterList.clear()

            val aInflater: LayoutInflater =
                activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val lp =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            // With a null parent the inflated root's layout params are dropped, so lp supplies
            // full width and wrapped height when it is added.
            val aView = aInflater.inflate(R.layout.inflate_add_form_next_view, null)

            aView.findViewById<RelativeLayout>(R.id.form_parent_section_layout).visibility =
                View.GONE
            val dynamicLayout = aView.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
            dynamicLayout.visibility = View.VISIBLE

            // No searchable fields hides the advanced search panel and shows no_search_layout
            // instead.
            if (!fieldInfo.isNullOrEmpty()) {

                // A non-empty value stored under this view list's ID is a saved filter. Only this
                // branch restores it and runs the search; the else branch builds the same views
                // empty.
                if (TKPrefs.getStringRetain(mobileViewListList[0].mobileViewListID!!, "") != "") {

                    mView.findViewById<RelativeLayout>(R.id.advance_search_layout).visibility =
                        View.VISIBLE
                    mView.findViewById<LinearLayout>(R.id.no_search_layout).visibility = View.GONE

                    for (i in 0 until fieldInfo.size) {
                        createDynamicFilterView(fieldInfo[i].fieldID, dynamicLayout)
                    }

                    // Added before the restore below, so the filter views are already inside mView
                    // when setRetain receives mView.
                    mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter).addView(aView, lp)

                    if (TKPrefs.getStringRetain(mobileViewListList[0].mobileViewListID!!, "") != "") {

                        sendSearchIconvalueBroadcast("0")

                        // Restore the saved filter values and run the search with them
                        val saveArray = JSONArray(
                            TKPrefs.getStringRetain(
                                mobileViewListList[0].mobileViewListID!!,
                                ""
                            )
                        )
                        // A stored string that is not a JSON array throws before this line and
                        // skips the search.
                        TKHelper().setRetain(mContext!!, saveArray, mView)

                        getFormValue()
                        mSubFilter = mAdvanceFilterFunction.getFilterViewList(
                            mobileViewListList[0],
                            mPassObject.internalName!!,
                            aSaveFilterList,
                            ""
                        )
                        // Runs the tab's list query with the mSubFilter just built from the
                        // restored values.
                        getViewListByTab(passTabId, mPassObject, true)
                    }

                }
                else {
                    mView.findViewById<RelativeLayout>(R.id.advance_search_layout).visibility =
                        View.VISIBLE
                    mView.findViewById<LinearLayout>(R.id.no_search_layout).visibility = View.GONE

                    for (i in 0 until fieldInfo.size) {
                        createDynamicFilterView(fieldInfo[i].fieldID, dynamicLayout)
                    }

                    mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter).addView(aView, lp)
                }
            } else {
                mView.findViewById<RelativeLayout>(R.id.advance_search_layout).visibility =
                    View.GONE
                mView.findViewById<LinearLayout>(R.id.no_search_layout).visibility = View.VISIBLE
            }

        } catch (ex: Exception) {
            // Any failure is only logged. View changes made before it, such as a shown panel or an
            // added view, remain in place.
            ex.printStackTrace()
        }

    }

}
