/*
 * Builds one subgrid block inside an edit form and wires up its buttons. formFieldSubgrid reads
 * the subgrid definition and its fields from TKDbHelper, decides whether the add icon is visible,
 * and fills the list in one of three ways: independent, embedded or linked. It then attaches the
 * view to the parent layout. The total and add click handlers run later and find their state in
 * tkSubGridList by the subgrid internal name held in a hidden label. Adding a row either inserts
 * it into the subgrid's local table and appends it to the adapter, or opens TKSubgridTabController
 * so records can be picked from the linked module.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridTotalAdapter
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.pojo.subgrid.SecurityRoleForMobileSubgrid
import com.pelronix.reilcrm.pojo.subgrid.subTotal
import com.pelronix.reilcrm.utils.Utility
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField

@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
class TKEditFormFragment : Fragment(),SearchView.OnQueryTextListener,EmbeddedSubgridRefresh, Parcelable,ListenerEmbEdit,onEditBack {
    /**
     * Must be set before formFieldSubgrid runs, because the subtotal adapter is built with
     * mContext!! and the alerts in the click handlers also dereference it.
     */
    var mContext: Context? = null
    /**
     * Lateinit, so using it before assignment throws. In formFieldSubgrid that error is caught by
     * the outer catch and the subgrid view is never added.
     */
    lateinit var mDBHelper: TKDbHelper
    /**
     * Field lists keyed by subgrid internal name, filled once per formFieldSubgrid call and passed
     * whole to setSubGridView.
     */
    private val subGridFieldsList: MutableMap<String, ArrayList<MobileSubgridField>> = HashMap()
    /**
     * Read by the total and add click handlers, which look entries up by the internal name in the
     * hidden label. Each entry supplies the RecyclerView, its adapter, the background view, the
     * total editor, the subgrid definition and the subgrid type.
     */
    val tkSubGridList: MutableMap<String, Utility.SubLocalList> = HashMap()
    /**
     * Reassigned on every formFieldSubgrid call, so with several subgrids on one form it holds the
     * last one built.
     */
    lateinit var rvSubTotal: RecyclerView
    /**
     * Starts as null and is handed to TKSubGridTotalAdapter as is.
     */
    private var mSubTotalList: ArrayList<subTotal>? = null
    private var totalAdapter: TKSubGridTotalAdapter? = null

    /**
     * Inflates nothing itself: aView must already contain the subgrid layout ids. aFiledSubType's
     * internal name selects the rendering path, and aMobileFormField supplies the field id plus
     * the read-only and hidden flags. Any exception while building is printed and swallowed, and
     * then aView is not added to parentLayout.
     */
    fun formFieldSubgrid(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        parentLayout: LinearLayout,
        aLayoutParam: LinearLayout.LayoutParams,
        aView: View) {
        try {
            val ll_SubgridTitle: ConstraintLayout = aView.findViewById(R.id.llSubgridTitle)
            val rvSubgrid: RecyclerView = aView.findViewById(R.id.rvSubgrid)
            // Stored in the field rather than a local, so other members can reach the subtotal
            // list of the most recently built subgrid.
            rvSubTotal = aView.findViewById(R.id.rvSubTotal)
            val tv_SubgridTitle: TextView = ll_SubgridTitle.findViewById(R.id.tvSubgridTitle)
            val tv_subgrint: TextView = ll_SubgridTitle.findViewById(R.id.tvSubgrInternalName)
            val ivSubGridAdd: ImageView = ll_SubgridTitle.findViewById(R.id.ivSubGridAdd)
            val ivSubGridMinus: ImageView = ll_SubgridTitle.findViewById(R.id.ivSubGridMinus)
            val ivSubGridPlus: ImageView = ll_SubgridTitle.findViewById(R.id.ivSubGridPlus)
            val view_bg: View = ll_SubgridTitle.findViewById(R.id.ViewBg)
            val ivSubGridTotal: ImageView = ll_SubgridTitle.findViewById(R.id.ivSubGridTotal)
            val subgrid_totalView: CardView = aView.findViewById(R.id.subgrid_total_card)
            val et_Subgrid_Total: EditText = aView.findViewById(R.id.tvSubgrid_Total_edit)
            val subgridPb: ProgressBar = aView.findViewById(R.id.rvSubgridProgressView)

            // Uses reverseLayout = true, so item 0 of the subtotal list is drawn at the bottom and
            // later items stack above it.
            rvSubTotal.layoutManager =
                LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, true)
            rvSubTotal.setHasFixedSize(true)
            totalAdapter = TKSubGridTotalAdapter(mContext!!, mSubTotalList)
            rvSubTotal.adapter = totalAdapter

            // Both the form field id and the subgrid id are force-unwrapped. A missing id throws,
            // which the outer catch swallows, so the block does not appear.
            var mSubGrid =
                mDBHelper.getSubGrid("MobileSubgrid", aMobileFormField?.getFieldID()!!)
            val mSubGridField: ArrayList<MobileSubgridField> = mDBHelper.getSubgridField("MobileSubgridField", mSubGrid.getMobileSubgridID()!!)

            // Starting state: the title and list are visible, and the total card and total icon
            // are hidden.
            ll_SubgridTitle.visibility = View.VISIBLE
            subgrid_totalView.visibility = View.GONE
            ivSubGridTotal.visibility = View.GONE
            rvSubgrid.visibility = View.VISIBLE
            tv_SubgridTitle.text = mSubGrid.getMobileSubgridName() ?: ""
            tv_subgrint.text = mSubGrid.getInternalName() ?: ""

            // Show the add icon according to user type, subgrid type and security role
            val subGridRoleList = mDBHelper.getSubgridSecurityRoleArrayList(mobileSubgridID = mSubGrid.getMobileSubgridID()?:"")
            // A null role is possible. In the add-icon checks below, null.equals("1") evaluates to
            // false, so the icon stays hidden.
            val  securityRole: SecurityRoleForMobileSubgrid? = TKHelper().checkSubgridSecurityRole(mContext, subGridRoleList)


            // A current user type equal to this fixed identifier (case-insensitive) always sees
            // the add icon here. The read-only check further down can still hide it.
            if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", ignoreCase = true) == true){
                ivSubGridAdd?.visibility = View.VISIBLE
            } else {
                // An independent subgrid needs both IsAdd "1" on the subgrid and IsAdd "1" on the
                // matched security role.
                if (mSubGrid.getIsAdd() == "1" && aFiledSubType.getInternalName().equals(Utility.SubGridType.Independent.name, ignoreCase = true)) {
                    if (securityRole?.getIsAdd().equals("1")) {
                        ivSubGridAdd?.visibility = View.VISIBLE
                    } else {
                        ivSubGridAdd?.visibility = View.GONE
                    }
                } else if (aFiledSubType.getInternalName().equals(Utility.SubGridType.Linked.name, ignoreCase = true) ||
                    aFiledSubType.getInternalName().equals(Utility.SubGridType.Embedded.name, ignoreCase = true) && mSubGrid.getIsAdd() == "1") {
                    ivSubGridAdd?.visibility = View.VISIBLE
                } else {
                    ivSubGridAdd?.visibility = View.GONE
                }
            }

            // Marks every field that allows a subtotal before the list is stored, so the renderers
            // see the flag. A failure here is printed and building continues.
            try {
                if (mSubGridField.size > 0) {
                    for (i in 0 until mSubGridField.size) {
                        val mField: MobileSubgridField = mSubGridField[i]
                        if (mField.getIsAllowSubTotal() == "1") {
                            mField.setShowTotalView(true)
                        }
                    }
                }
            }
            catch (e: Exception) {
                e.printStackTrace()
            }

            subGridFieldsList[mSubGrid.getInternalName() ?: ""] = mSubGridField
            // This is an exact, case-sensitive match, unlike the ignore-case checks used for the
            // icon. A subtype whose case differs builds no list here, although the icon logic may
            // still have shown the add button.
            when (aFiledSubType.getInternalName()) {
                Utility.SubGridType.Independent.name -> {
                    // For independent subgrids, the edit icon mirrors the subgrid's
                    // edit-on-icon-click setting.
                    mSubGrid.setIsShowEditIcon(mSubGrid.getIsEditOnIconClick())
                    setSubGridView(mContext, rvSubgrid, subGridFieldsList, mSubGrid, Utility.SubGridType.Independent.name, aView, et_Subgrid_Total, view_bg, ivSubGridTotal, aMobileFormField?.getIsReadOnly(), subgridPb)
                }
                Utility.SubGridType.Embedded.name -> {
                    // An embedded subgrid backed by a linked module never offers the add icon,
                    // whatever was decided above.
                    if (mSubGrid.getIsLinkedModule() == "1") {
                        ivSubGridAdd.visibility = View.GONE
                    }
                    val mModule = mDBHelper.getModule("Module", "${mSubGrid.getLinkedModuleID()}")
                    val mMobileView = mDBHelper.getcurrentModuleView("${mSubGrid.getLinkedModuleViewID()}", "MobileView", true)

                    // Only the first tab of the linked mobile view is used, both for the view list
                    // and as the active tab passed on.
                    val mobileViewTab = mDBHelper.getMobileViewTab("MobileViewTab", "${mMobileView!!.getMobileViewID()}")

                    val mViewList = mDBHelper.getMobileViewList("MobileViewList", "${mobileViewTab!![0].getMobileViewTabID()}")
                    // A read-only form field turns off editing on the subgrid definition before
                    // the embedded list is built from it.
                    if (aMobileFormField!!.getIsReadOnly() == "1") {
                        mSubGrid.setIsEdit("0")
                    }
                    getEmbeddedViewList(mModule!!, mMobileView, mobileViewTab[0], mViewList!!, rvSubgrid, mSubGrid, false, mobileViewTab, et_Subgrid_Total, view_bg, ivSubGridTotal)
                }
                Utility.SubGridType.Linked.name -> {
                    setSubGridView(mContext, rvSubgrid, subGridFieldsList, mSubGrid, Utility.SubGridType.Linked.name, aView, et_Subgrid_Total, view_bg, ivSubGridTotal, aMobileFormField!!.getIsReadOnly(), subgridPb)
                }
            }

            // Runs after every earlier visibility decision, so a read-only field always loses the
            // add icon, including for the fixed user type.
            if (aMobileFormField!!.getIsReadOnly() == "1"){
                ivSubGridAdd?.visibility = View.GONE
            }

            // Only the title bar is hidden; the list's visibility is not changed here.
            if (aMobileFormField.getIsHiddenField()=="1"){
                ll_SubgridTitle.visibility = View.GONE
            }

            // subgrid expand and collapse
            addExpandListener(ivSubGridPlus!!, ivSubGridMinus!!, rvSubgrid!!, ivSubGridAdd!!, view_bg!!, mSubGrid,
                subgrid_totalView,ivSubGridTotal,
                mSubGridField,tkSubGridList,aMobileFormField, aFiledSubType)

            // Finds the entry whose key matches the hidden internal-name label and reveals that
            // entry's total editor. It does nothing when the map is empty or no key matches.
            ivSubGridTotal.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (tkSubGridList.size>0){
                        for(key in tkSubGridList.keys){
                            if(key.equals(tv_subgrint.text)){
                                val et_Subgrid_Total = tkSubGridList[key]?.getEditTotalEdt()
                                if (et_Subgrid_Total!=null){
                                    et_Subgrid_Total.visibility = View.VISIBLE
                                    et_Subgrid_Total.requestFocus()
                                    // The keyboard request is posted 100 ms later on the current
                                    // thread's looper, so it runs after the focus request above
                                    // has been handled.
                                    Handler().postDelayed({
                                        val imm = et_Subgrid_Total.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                        imm.showSoftInput(et_Subgrid_Total, InputMethodManager.SHOW_IMPLICIT)
                                    }, 100)
                                }
                            }
                        }
                    }
                }
            })

            // Handles the add button. The entry whose key matches the hidden label decides the
            // path by its subgrid type: independent rows are inserted locally, embedded ones go to
            // addNewRecordInEmb, and linked ones open the record picker.
            ivSubGridAdd.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (tkSubGridList.size>0){
                        for(key in tkSubGridList.keys){
                            if(key.equals(tv_subgrint.text)){
                                // This local shadows the fragment's map of the same name for the
                                // rest of the block, which is why the embedded branch below
                                // qualifies the map with this@TKEditFormFragment.
                                val tkSubGridList = tkSubGridList[tv_subgrint.text]
                                if (tkSubGridList?.getSubGridType().equals(Utility.SubGridType.Independent.name)){
                                    tkSubGridList?.getViewBG()?.visibility = View.VISIBLE
                                    val adapter = tkSubGridList?.getRvSubgrid()?.adapter
                                    // A list with no adapter yet takes this first-row path. It
                                    // skips both the max-row limit and validation, and it enables
                                    // drag and drop before adding the row.
                                    if (adapter == null) {
                                        val mID: String = insertRecordinTable(key)
                                        val mRowArray = mDBHelper.getAnyTableValues(key)
                                        // Takes the last row returned for the table as the one
                                        // just inserted, then stamps it with the id returned by
                                        // insertRecordinTable under Utility.uniqueKey before
                                        // wrapping it in a LinkedHashMap for the adapter.
                                        val mDataObject: HashMap<String, String> = mRowArray[mRowArray.size - 1]
                                        mDataObject[Utility.uniqueKey] = mID
                                        val tkSubGridAdapter = tkSubGridList?.getTKSubGridAdapter()
                                        setDragandDropEnable(tkSubGridList?.getRvSubgrid(), tkSubGridAdapter)
                                        tkSubGridAdapter?.add(LinkedHashMap(mDataObject))
                                    } else {
                                        var mMaxLimit = tkSubGridList!!.getSubGrid().getMaximumRowsLimit()
                                        // A null or empty limit becomes 0, meaning no limit.
                                        // Example: a limit of "5" with 5 rows already in the
                                        // adapter shows the alert, while 4 rows allows the insert.
                                        var mMax = if (!mMaxLimit.isNullOrEmpty()) tkSubGridList!!.getSubGrid().getMaximumRowsLimit()!!.toInt() else 0

                                        if(  mMax > 0) {
                                            if (tkSubGridList.getTKSubGridAdapter().itemCount >= mMax) {
                                                TKHelper().showAlert(mContext!!, "The max. limit has been reached, so you cannot add more.")
                                            }
                                            else{
                                                // The first row in an empty adapter is added without
                                                // running getSubGridValues, since there are no
                                                // existing rows to check.
                                                if (tkSubGridList.getTKSubGridAdapter().itemCount == 0) {
                                                    val mID = insertRecordinTable(key)
                                                    val mRowArray = mDBHelper.getAnyTableValues(key)
                                                    val mDataObject: HashMap<String, String> = mRowArray[mRowArray.size - 1]
                                                    mDataObject[Utility.uniqueKey] = mID
                                                    tkSubGridList.getTKSubGridAdapter().add(LinkedHashMap(mDataObject))
                                                    showSubgridTotal(tkSubGridList.getSubGrid());
                                                }
                                                else{
                                                    // Existing rows must pass getSubGridValues before a
                                                    // new one is inserted. The subtotal refresh below
                                                    // runs whether or not the insert happened.
                                                    val isValidate = getSubGridValues(tv_subgrint.text.toString())
                                                    if (isValidate) {
                                                        val mID = insertRecordinTable(key)
                                                        val mRowArray = mDBHelper.getAnyTableValues(key)
                                                        val mDataObject: HashMap<String, String> = mRowArray[mRowArray.size - 1]
                                                        mDataObject[Utility.uniqueKey] = mID
                                                        tkSubGridList.getTKSubGridAdapter().add(LinkedHashMap(mDataObject))
                                                    }
                                                    showSubgridTotal(tkSubGridList.getSubGrid());
                                                }

                                            }
                                        }
                                        else {
                                            // Same empty versus validated flow as above, for
                                            // subgrids without a positive row limit.
                                            if (tkSubGridList.getTKSubGridAdapter().itemCount == 0) {
                                                val mID = insertRecordinTable(key)
                                                val mRowArray = mDBHelper.getAnyTableValues(key)
                                                val mDataObject: HashMap<String, String> = mRowArray[mRowArray.size - 1]
                                                mDataObject[Utility.uniqueKey] = mID
                                                tkSubGridList.getTKSubGridAdapter().add(LinkedHashMap(mDataObject))
                                                showSubgridTotal(tkSubGridList.getSubGrid());
                                            }
                                            else{
                                                val isValidate = getSubGridValues(tv_subgrint.text.toString())
                                                if (isValidate) {
                                                    val mID = insertRecordinTable(key)
                                                    val mRowArray = mDBHelper.getAnyTableValues(key)
                                                    val mDataObject: HashMap<String, String> = mRowArray[mRowArray.size - 1]
                                                    mDataObject[Utility.uniqueKey] = mID
                                                    tkSubGridList.getTKSubGridAdapter().add(LinkedHashMap(mDataObject))
                                                }
                                                showSubgridTotal(tkSubGridList.getSubGrid());
                                            }
                                        }
                                    }


                                }
                                else if (tkSubGridList?.getSubGridType().equals(Utility.SubGridType.Embedded.name)){
                                    // The map is reached through the fragment reference because
                                    // the local entry above shadows its name. A fresh
                                    // Utility.EmbSubgridEdit is passed for each add.
                                    addNewRecordInEmb(this@TKEditFormFragment.tkSubGridList[key]?.getSubGrid(),Utility.EmbSubgridEdit())
                                }
                                else if (tkSubGridList?.getSubGridType().equals(Utility.SubGridType.Linked.name)){
                                    //Add linked subgrid
                                    val isValidate = getSubGridValues(tv_subgrint.text.toString())
                                    if (isValidate) {
                                        val mSubGrid = tkSubGridList?.getSubGrid()
                                        var mMaxLimit = tkSubGridList?.getSubGrid()?.getMaximumRowsLimit()
                                        var mMax =
                                            if (!mMaxLimit.isNullOrEmpty()) tkSubGridList?.getSubGrid()?.getMaximumRowsLimit()!!.toInt() else 0
                                        if (mMax > 0) {
                                            val mTKSubGridAdapter = tkSubGridList?.getTKSubGridAdapter()
                                            if (mTKSubGridAdapter!!.itemCount >= mMax) {
                                                TKHelper().showAlert(
                                                    mContext!!,
                                                    "The max. limit has been reached, so you cannot add more."
                                                )
                                            } else {
                                                val intentID = mSubGrid?.getLinkedModuleID()
                                                val intentViewID = mSubGrid?.getLinkedModuleViewID()

                                                // A missing linked module id falls back to "0" for
                                                // the lookup.
                                                val mModule = mDBHelper.getModule("Module", intentID ?: "0")

                                                val tab =
                                                    mDBHelper.getMobileViewTab("MobileViewTab", intentViewID ?: "")
                                                // When no tab exists for the linked view, an alert
                                                // names the module's internal name and no navigation
                                                // happens. Otherwise tab[0] becomes the tab to open.
                                                if (tab.size == 0 && mContext != null) {
                                                    TKHelper().showAlert(
                                                        mContext!!,
                                                        "This module " + "${mModule.getInternalName()}" + " has been hidden."
                                                    )
                                                } else {
                                                    // Set before handing over to the subgrid controller,
                                                    // so the flag is already true when the selection
                                                    // returns to this fragment.
                                                    isLinkedSubgridAdded = true
                                                    val bundle = Bundle()
                                                    bundle.putSerializable("pass_Module", mModule)
                                                    bundle.putSerializable("mobile_view", intentViewID)
                                                    bundle.putSerializable("Pass_tab", tab[0].getMobileViewTabID())
                                                    bundle.putSerializable("pass_subgrid", mSubGrid)
                                                    bundle.putSerializable("multi_select", mSubGrid?.getIsMultiselect())
                                                    bundle.putSerializable("is_ShowCommonItems", mSubGrid?.getIsShowCommonItems())
                                                    // Also carries the current record id and type, so
                                                    // the picked records can be tied back to the record
                                                    // being edited.
                                                    bundle.putSerializable("pass_id", mPassId)
                                                    bundle.putString("Type", mPassType.toString())
                                                    val mController = TKSubgridTabController()
                                                    // Gives the controller a reference to this fragment
                                                    // so it can report the picked records back here.
                                                    mController.setEditFragment(this@TKEditFormFragment)
                                                    mFragmentManager.updateContent(mController, "TKSubgridTabController", bundle)

                                                }
                                            }
                                        } else {
                                            // Same navigation as the limited branch, reached when
                                            // the subgrid has no positive row limit.
                                            val intentID = mSubGrid?.getLinkedModuleID()
                                            val intentViewID = mSubGrid?.getLinkedModuleViewID()

                                            val mModule =
                                                mDBHelper.getModule("Module", intentID ?: "0")
                                            val tab =
                                                mDBHelper.getMobileViewTab("MobileViewTab", intentViewID ?: "")
                                            if (tab.size == 0 && mContext != null) {
                                                TKHelper().showAlert(
                                                    mContext!!,
                                                    "This module " + "${mModule.getInternalName()}" + " has been hidden."
                                                )
                                            } else {
                                                isLinkedSubgridAdded = true
                                                val bundle = Bundle()
                                                bundle.putSerializable("pass_Module", mModule)
                                                bundle.putSerializable("mobile_view", intentViewID)
                                                bundle.putSerializable("Pass_tab", tab[0].getMobileViewTabID())
                                                bundle.putSerializable("pass_subgrid", mSubGrid)
                                                bundle.putSerializable(
                                                    "multi_select",
                                                    mSubGrid?.getIsMultiselect()
                                                )
                                                bundle.putSerializable(
                                                    "is_ShowCommonItems",
                                                    mSubGrid?.getIsShowCommonItems()
                                                )
                                                bundle.putSerializable("pass_id", mPassId)
                                                bundle.putString("Type", mPassType.toString())
                                                val mController = TKSubgridTabController()
                                                mController.setEditFragment(this@TKEditFormFragment)
                                                mFragmentManager.updateContent(mController, "TKSubgridTabController", bundle)
                                            }
                                        }

                                    }
                                }

                            }
                        }
                    }
                }
            })
            // Reached only if everything above succeeded, so a failure anywhere in building leaves
            // the parent layout without this subgrid.
            parentLayout.addView(aView, aLayoutParam)
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


}
