/*
 * Builds one sub-grid section of a data-entry form and wires up its title-row buttons.
 * formFieldSubgrid reads the sub-grid definition and its columns from the local database using the
 * form field's ID, fills the title row and decides whether the add icon shows. It then renders
 * rows through setSubGridView or getEmbeddedViewList, depending on whether the field subtype is
 * Independent, Embedded or Linked. tkSubGridList is keyed by sub-grid internal name and is shared
 * with addExpandListener; the total and add click handlers find their grid's views and adapter in
 * it by the title's internal-name text. Adding a row to an Independent grid inserts into the
 * grid's local table, while a Linked grid opens TKSubgridTabController.
 */
package com.pelronix.reilcrm.screens

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridAdapter
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridTotalAdapter
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewTab
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.subgrid.subTotal
import com.pelronix.reilcrm.utils.Utility
import com.pelronix.reilcrm.utils.Utility.EmbSubgridEdit
import com.pelronix.reilcrm.utils.Utility.SubGridType
import com.pelronix.reilcrm.utils.Utility.SubLocalList
import com.pelronix.reilcrm.webservice.DBCommonValues
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import droidninja.filepicker.fragments.BaseFragment

/**
 * Fragment that hosts sub-grid sections. It is also the ListenerEmbEdit and EmbeddedSubgridRefresh
 * callback target, and the fragment handed to TKSubgridTabController when a linked row is added.
 */
class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit, EmbeddedSubgridRefresh {
    /**
     * Must be set before formFieldSubgrid runs. It is dereferenced with !! when the total adapter
     * is built, so a null value throws inside the outer try and the section is never added to the
     * layout.
     */
    var mContext: Context? = null
    /**
     * Gate for Embedded sections. If this is null, or its isFromEmbEdit flag is false,
     * formFieldSubgrid returns before inflating anything, so no embedded grid appears.
     */
    private var mEmbEditData: EmbSubgridEdit? = null
    /**
     * Needs to be initialised before formFieldSubgrid. Every sub-grid, field, module, view and tab
     * lookup in this class goes through it.
     */
    lateinit var mDBHelper: TKDbHelper

    /**
     * Reassigned on every formFieldSubgrid call, so after several sections are built it refers to
     * the total list of the last one.
     */
    lateinit var rvSubTotal: RecyclerView
    /**
     * Rebuilt per section, but every instance wraps the same mSubTotalList.
     */
    private lateinit var totalAdapter: TKSubGridTotalAdapter
    /**
     * One list shared by all sections' total adapters, so all of them show the same items.
     */
    private var mSubTotalList: ArrayList<subTotal> = ArrayList()

    /**
     * Keyed by sub-grid internal name. Each SubLocalList holds that grid's type, RecyclerView,
     * adapter, background view, total EditText and MobileSubgrid. Both click handlers do nothing
     * unless an entry's key equals the title's internal-name text.
     */
    var tkSubGridList: MutableMap<String, SubLocalList> = HashMap()

    /**
     * Column lists keyed by sub-grid internal name, with the empty string used when the name is
     * null. A later grid with the same key replaces the earlier entry. The whole map is passed to
     * setSubGridView.
     */
    private val subGridFieldsList: MutableMap<String, ArrayList<MobileSubgridField>> = HashMap()

    /**
     * Empty until setSubgridRecordId stores a record ID.
     */
    var embSbgRecordID: String = ""

    /**
     * Overwrites the stored ID on every call; no check is made on the value.
     */
    override fun setSubgridRecordId(embSbgRecordID: String) {
        this.embSbgRecordID = embSbgRecordID
    }

    //subgrid search lookup value pass method
    fun onLinkedDataReceived(lookUpPassData: LookUpPassData) {
        // Forwards the lookup result to addingDatatoLinkedSubGrid. Any exception is swallowed
        // without logging, so the caller gets no sign of failure.
        try {
            addingDatatoLinkedSubGrid(lookUpPassData)
        } catch (e: Exception) {
        }
    }

    /**
     * Builds one sub-grid section inside aView and appends it to parentLayout. It loads the
     * sub-grid and its columns, sets the title, works out add-icon visibility, marks subtotal
     * columns, renders rows by subtype and installs the expand, total and add listeners. Any
     * exception while building is printed and the section is not added.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun formFieldSubgrid(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        parentLayout: LinearLayout,
        aLayoutParam: LinearLayout.LayoutParams,
        aView: View
    ) {

        try {
            // Assigned from aView right after the Embedded gate and captured later by the add
            // handler for drag-and-drop.
            lateinit var rvSubgrid: RecyclerView

            // The !! on internalName throws if it is null, which the outer catch turns into a
            // skipped section. The subtype match here ignores case.
            if (aFiledSubType.internalName!!.equals(SubGridType.Embedded.name, ignoreCase = true)) {
                if (mEmbEditData == null) return else {
                    if (mEmbEditData!!.isFromEmbEdit) {

                    } else {
                        return
                    }
                }
            }

            // All these IDs must exist in aView. A missing view with a non-null type throws, and
            // the section is skipped.
            val llSubgridTitle = aView.findViewById<ConstraintLayout>(R.id.llSubgridTitle)
            rvSubgrid = aView.findViewById(R.id.rvSubgrid)
            rvSubTotal = aView.findViewById(R.id.rvSubTotal)
            val cardTotal: CardView = aView.findViewById(R.id.subgrid_total_card)
            val editTotal: EditText = aView.findViewById(R.id.tvSubgrid_Total_edit)
            val ivSubGridTotal: ImageView = llSubgridTitle.findViewById(R.id.ivSubGridTotal)
            val tvSubgridTitle: TextView = llSubgridTitle.findViewById(R.id.tvSubgridTitle)
            val tvSubgrInternalName: TextView =
                llSubgridTitle.findViewById(R.id.tvSubgrInternalName)
            val ivSubGridAdd: ImageView = llSubgridTitle.findViewById(R.id.ivSubGridAdd)
            val ivSubGridMinus: ImageView = llSubgridTitle.findViewById(R.id.ivSubGridMinus)
            val ivSubGridPlus: ImageView = llSubgridTitle.findViewById(R.id.ivSubGridPlus)


            val viewBG: View = llSubgridTitle.findViewById(R.id.ViewBg)
            val progressBar: ProgressBar = aView.findViewById(R.id.rvSubgridProgressView)
            val expandableListView: ExpandableListView = aView.findViewById(R.id.expandable_sub_grid)

            // Resets the shared independent item counter to 0 each time a section is built, before
            // any rows are loaded.
            DBCommonValues.setIndependentSubgridItemCount(0)
            // The reverse layout places item 0 at the bottom of the subtotal list.
            rvSubTotal.layoutManager =
                LinearLayoutManager(mContext, RecyclerView.VERTICAL, true)
            rvSubTotal.setHasFixedSize(true)
            // A new adapter over the shared mSubTotalList, attached to this section's subtotal
            // list.
            totalAdapter = TKSubGridTotalAdapter(
                mContext!!, mSubTotalList
            )
            rvSubTotal.adapter = totalAdapter
            // The row list is made visible here, before any rows are loaded.
            rvSubgrid.setVisibility(View.VISIBLE)

            //----------------SUBGRID CODE STARTS

            val aSubgridList = mDBHelper.getSubGrid(
                "MobileSubgrid",
                aMobileFormField.fieldID!!
            )

            // Loads the grid's columns by mobileSubgridID. The !! throws if the sub-grid record
            // has no ID, ending the build.
            val aSubgridFieldList = mDBHelper.getSubgridField(
                "MobileSubgridField",
                aSubgridList.mobileSubgridID!!
            )

            // The internal-name text set here is later compared against tkSubGridList keys by both
            // click handlers. A null name becomes the empty string.
            tvSubgridTitle.text = aSubgridList.mobileSubgridName ?: ""
            tvSubgrInternalName.text = aSubgridList.internalName ?: ""
            // The title row is shown, while the total card and total icon start hidden below.
            llSubgridTitle.visibility = View.VISIBLE

            cardTotal.visibility = View.GONE
            ivSubGridTotal.visibility = View.GONE

            //Start of Subgrid Role

            val aSubgridRole =
                mDBHelper.getSubgridSecurityRoleArrayList(mobileSubgridID = aSubgridList.mobileSubgridID ?: "")
            // Resolves the current user's role permissions for this grid. The result may be null,
            // in which case the Independent check below hides the add icon.
            val securityRoleSubgrid = TKHelper().checkSubgridSecurityRole(mContext, aSubgridRole)


            //Add Icon Visibility
            if (TKHelper().currentUserType.equals(
                    "11100000-0000-0000-0000-111000000002",
                    ignoreCase = true
                )
            ) {
                ivSubGridAdd.visibility = View.VISIBLE
            } else {
                // For other users, an Independent grid needs both its own isAdd and the role's
                // isAdd to equal "1". Example: grid isAdd "1" with a null role gives GONE.
                if ((aSubgridList.isAdd == "1") && aFiledSubType.internalName.equals(
                        SubGridType.Independent.name,
                        ignoreCase = true
                    )
                ) {
                    if (securityRoleSubgrid?.isAdd == "1") {
                        ivSubGridAdd.visibility = View.VISIBLE
                    } else {
                        ivSubGridAdd.visibility = View.GONE
                    }

                } else if (aFiledSubType.internalName.equals(
                        SubGridType.Linked.name,
                        ignoreCase = true
                    )
                ) {
                    // Linked grids show the add icon for every user, regardless of isAdd or role.
                    ivSubGridAdd.visibility = View.VISIBLE
                } else if (aFiledSubType.internalName.equals(
                        SubGridType.Embedded.name,
                        ignoreCase = true
                    ) && (aSubgridList.isAdd == "1")
                ) {
                    // Embedded grids show the icon only when the grid's isAdd is "1". Any other
                    // combination, including an Independent grid with isAdd "0", falls to GONE.
                    ivSubGridAdd.visibility = View.VISIBLE
                } else {
                    ivSubGridAdd.visibility = View.GONE
                }
            }


            //Show Total Field Set

            if (aSubgridFieldList.size > 0) {
                // Marks each column whose isAllowSubTotal is "1" so its total view shows. If this
                // throws partway, the exception is only printed and columns after that point stay
                // unmarked.
                try {
                    for (k in aSubgridFieldList.indices) {
                        val mSubgridField: MobileSubgridField = aSubgridFieldList[k]
                        if (mSubgridField.isAllowSubTotal == "1")
                            mSubgridField.setShowTotalView(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            //sub grid field list maintain in map
            subGridFieldsList[aSubgridList.internalName ?: ""] =
                aSubgridFieldList

            // Unlike the earlier checks, this match is case-sensitive. A subtype spelled in
            // another case still gets the add-icon logic above but matches no branch here, so no
            // rows are rendered.
            when (aFiledSubType.internalName) {
                SubGridType.Independent.name -> {
                    // Copies the grid's edit-on-icon-click flag into its show-edit-icon setting
                    // before rendering.
                    aSubgridList.setIsShowEditIcon(aSubgridList.isEditOnIconClick)

                    // The Independent and Linked branches differ only in the type name passed.
                    // Both hand over the whole column map plus the total, background and progress
                    // views.
                    setSubGridView(
                        mContext,
                        rvSubgrid,
                        subGridFieldsList,
                        aSubgridList,
                        SubGridType.Independent.name,
                        cardTotal,
                        editTotal,
                        viewBG,
                        ivSubGridTotal,
                        progressBar
                    )
                }

                // Embedded grids render rows from another module's mobile view instead of the
                // grid's own column list.
                SubGridType.Embedded.name -> {

                    //linked module subgrids get no add icon
                    if (aSubgridList.isLinkedModule.equals("1")) ivSubGridAdd.visibility =
                        View.GONE

                    // Resolves the linked module, its view, that view's tabs and the view-list
                    // entries of the first tab. An empty tab list throws on index 0, and the
                    // section is not added.
                    val mModule: Module = mDBHelper.getModule(
                        "Module",
                        "${aSubgridList.linkedModuleID}"
                    )
                    val mobileView: MobileView = mDBHelper.getcurrentModuleView(
                        "${aSubgridList.linkedModuleViewID}",
                        "MobileView", true
                    )
                    val mTabList: ArrayList<MobileViewTab> = mDBHelper.getMobileViewTab(
                        "MobileViewTab",
                        "${mobileView.mobileViewID}"
                    )

                    val mSubgridList: ArrayList<MobileViewList> = mDBHelper.getMobileViewList(
                        "MobileViewList",
                        "${mTabList[0].mobileViewTabID}"
                    )

                    // Renders using the first tab as the current tab while also passing the full
                    // tab list.
                    getEmbeddedViewList(
                        mModule,
                        mobileView,
                        mTabList[0],
                        mSubgridList,
                        rvSubgrid,
                        aSubgridList,
                        false,
                        mTabList,
                        editTotal,
                        viewBG,
                        ivSubGridTotal
                    )

                }
                // Linked grids are drawn the same way as Independent ones; the difference lies in
                // how rows are added.
                SubGridType.Linked.name -> {

                    setSubGridView(
                        mContext,
                        rvSubgrid,
                        subGridFieldsList,
                        aSubgridList,
                        SubGridType.Linked.name,
                        cardTotal,
                        editTotal,
                        viewBG,
                        ivSubGridTotal,
                        progressBar
                    )
                }
            }






            // Receives the shared tkSubGridList together with this section's views, so expanding
            // and collapsing act on the same state the click handlers read.
            addExpandListener(
                ivSubGridPlus,
                ivSubGridMinus,
                rvSubgrid,
                ivSubGridAdd,
                viewBG,
                aSubgridList,
                cardTotal,
                ivSubGridTotal,
                aSubgridFieldList,
                tkSubGridList,
                aFiledSubType
            )



            // Shows the total EditText of the grid whose key matches this section's internal-name
            // text and gives it focus. The handler does nothing if the map is empty or no key
            // matches.
            ivSubGridTotal.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    if (tkSubGridList.size > 0) {
                        for (subGrids in tkSubGridList.keys) {
                            // This compares the String key with the TextView's CharSequence text
                            // via equals. The whole key loop runs on every click.
                            if (subGrids == tvSubgrInternalName.getText()) {
                                val aSubLocalList = tkSubGridList.get(subGrids)
                                val editTotalEdt = aSubLocalList?.editTotalEdt
                                if (editTotalEdt != null) {
                                    editTotalEdt.visibility = View.VISIBLE
                                    editTotalEdt.requestFocus()
                                    // open the keyboard once the total field has focus
                                    Handler().postDelayed({
                                        val imm = editTotalEdt.context
                                            .getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                                        imm?.showSoftInput(editTotalEdt, InputMethodManager.SHOW_IMPLICIT)
                                    }, 100)
                                }
                            }
                        }

                    }
                }
            })


//add newly added subgrid line item row
            ivSubGridAdd.setOnClickListener(object : View.OnClickListener {
                // Adds a row to the grid whose key matches this section's internal-name text.
                // Independent grids insert locally, subject to an optional row limit. Linked grids
                // open a picker screen, and only after getSubGridValues returns true for this
                // grid.
                @SuppressLint("NotifyDataSetChanged")
                override fun onClick(p0: View?) {

                    if (tkSubGridList.size > 0) {
                        for (subGrids in tkSubGridList.keys) {
                            if (subGrids == tvSubgrInternalName.getText()) {
                                val aSubLocalList =
                                    tkSubGridList.get(tvSubgrInternalName.getText().toString())
                                // This check is case-sensitive, so only a stored type exactly
                                // equal to the enum name takes the local-insert path.
                                if (aSubLocalList?.subGridType.equals(
                                        SubGridType.Independent.name,
                                        ignoreCase = false
                                    )
                                ) {
                                    // The grid's background view is shown before any row is added.
                                    aSubLocalList?.viewBG?.visibility = View.VISIBLE

                                    // When the list has no adapter yet, a row is inserted and
                                    // added without any limit check. insertRecordinTable's
                                    // returned ID is stored under Utility.uniqueKey on the last
                                    // row read back, which relies on that row being the new one.
                                    if (aSubLocalList?.rvSubgrid?.getAdapter() == null) {

                                        val uniqID: String =
                                            insertRecordinTable(subGrids)
                                        val aList: ArrayList<HashMap<String, String>> =
                                            mDBHelper.getAnyTableValues(subGrids)
                                        val aSubgridAdapter: TKSubGridAdapter? =
                                            aSubLocalList?.tkSubGridAdapter
                                        val rowMap: HashMap<String, String> =
                                            aList[aList.size - 1]
                                        rowMap[Utility.uniqueKey] = uniqID
                                        aSubgridAdapter?.add(
                                            LinkedHashMap(rowMap)
                                        )
                                        if (aSubgridAdapter != null) {
                                            // Drag-and-drop is enabled on this section's row list,
                                            // using the adapter from the map entry; it is skipped
                                            // if that adapter is null.
                                            setDragandDropEnable(
                                                rvSubgrid,
                                                aSubgridAdapter
                                            )
                                        }
                                    } else {

                                        // A null or empty limit becomes 0, meaning unlimited.
                                        // Example: "5" becomes 5. A non-numeric string makes toInt
                                        // throw.
                                        val maxLimit: Int =
                                            if (!aSubLocalList?.subGrid?.maximumRowsLimit.isNullOrEmpty()) {
                                                aSubLocalList?.subGrid?.maximumRowsLimit!!.toInt()
                                            } else {
                                                0
                                            }

                                        if (maxLimit > 0) {
                                            // Example: with a limit of 5 and 5 rows already
                                            // present, the alert shows and nothing is inserted.
                                            if ((aSubLocalList?.tkSubGridAdapter?.getItemCount() ?: 0).toInt() >= maxLimit) {
                                                TKHelper().showAlert(
                                                    mContext!!,
                                                    "The max. limit has been reached, so you cannot add more."
                                                )
                                            } else {

                                                // An empty grid gets its first row without
                                                // validation, then totals are refreshed and the
                                                // handler returns.
                                                if ((aSubLocalList?.tkSubGridAdapter?.getItemCount() ?: 0)
                                                        .toInt() == 0
                                                ) {
                                                    val uniqID: String =
                                                        insertRecordinTable(subGrids)
                                                    //adding newly item in recyclerview
                                                    val aList: ArrayList<HashMap<String, String>> =
                                                        mDBHelper.getAnyTableValues(subGrids)
                                                    val rowMap: HashMap<String, String> =
                                                        aList[aList.size - 1]
                                                    rowMap[Utility.uniqueKey] = uniqID
                                                    aSubLocalList?.tkSubGridAdapter?.add(
                                                        LinkedHashMap(
                                                            rowMap
                                                        )
                                                    )
                                                    showSubgridTotal(aSubLocalList?.subGrid)
                                                    return
                                                } else if (getSubGridValues(
                                                        tvSubgrInternalName.getText()
                                                            .toString()
                                                    )
                                                ) {
                                                    val uniqID: String =
                                                        insertRecordinTable(subGrids)
                                                    //adding newly item in recyclerview
                                                    val aList: ArrayList<HashMap<String, String>> =
                                                        mDBHelper.getAnyTableValues(subGrids)
                                                    val rowMap: HashMap<String, String> =
                                                        aList[aList.size - 1]
                                                    rowMap[Utility.uniqueKey] = uniqID
                                                    aSubLocalList?.tkSubGridAdapter?.add(
                                                        LinkedHashMap(
                                                            rowMap
                                                        )
                                                    )
                                                }
                                                // Totals are refreshed even when getSubGridValues
                                                // returned false and no row was added.
                                                showSubgridTotal(aSubLocalList?.subGrid)
                                            }
                                        } else {
                                            // The unlimited path repeats the same steps as the
                                            // limited one, without the count check.
                                            if ((aSubLocalList?.tkSubGridAdapter?.getItemCount() ?: 0).toInt() == 0) {
                                                val uniqID: String = insertRecordinTable(subGrids)
                                                //adding newly item in recyclerview
                                                val aList: ArrayList<HashMap<String, String>> =
                                                    mDBHelper.getAnyTableValues(subGrids)
                                                val rowMap: HashMap<String, String> =
                                                    aList[aList.size - 1]
                                                rowMap[Utility.uniqueKey] = uniqID
                                                aSubLocalList?.tkSubGridAdapter?.add(
                                                    LinkedHashMap(
                                                        rowMap
                                                    )
                                                )
                                                showSubgridTotal(aSubLocalList?.subGrid)
                                                return
                                            } else if (getSubGridValues(
                                                    tvSubgrInternalName.getText()
                                                        .toString()
                                                )
                                            ) {
                                                val uniqID: String =
                                                    insertRecordinTable(subGrids)
                                                //adding newly item in recyclerview
                                                val aList: ArrayList<HashMap<String, String>> =
                                                    mDBHelper.getAnyTableValues(subGrids)
                                                val rowMap: HashMap<String, String> =
                                                    aList[aList.size - 1]
                                                rowMap[Utility.uniqueKey] = uniqID
                                                aSubLocalList?.tkSubGridAdapter?.add(
                                                    LinkedHashMap(
                                                        rowMap
                                                    )
                                                )
                                            }
                                            showSubgridTotal(aSubLocalList?.subGrid)
                                        }
                                    }
                                } else if (aSubLocalList?.subGridType.equals(
                                        SubGridType.Linked.name,
                                        false
                                    ) && getSubGridValues(tvSubgrInternalName.getText().toString())
                                ) {


                                    // From here on, the Linked branch runs only when the type
                                    // matches exactly and getSubGridValues returned true.
                                    val aSubgridObj: MobileSubgrid? = aSubLocalList?.subGrid

                                    val maxLimit: Int =
                                        if (!aSubLocalList?.subGrid?.maximumRowsLimit.isNullOrEmpty()) {
                                            aSubLocalList?.subGrid?.maximumRowsLimit!!.toInt()
                                        } else {
                                            0
                                        }

                                    if (maxLimit > 0) {
                                        // The !! means a missing adapter throws here, in the
                                        // limited case only.
                                        if (aSubLocalList?.tkSubGridAdapter!!.getItemCount() >= maxLimit) {
                                            TKHelper().showAlert(
                                                mContext!!,
                                                "The max. limit has been reached, so you cannot add more."
                                            )
                                        } else {

                                            // Missing IDs fall back to "0" for the module lookup
                                            // and "" for the tab lookup.
                                            val modID = aSubgridObj?.linkedModuleID
                                            val modViewID = aSubgridObj?.linkedModuleViewID

                                            val moduleObj = mDBHelper.getModule(
                                                "Module", modID ?: "0"
                                            )

                                            val aTabList = mDBHelper.getMobileViewTab(
                                                "MobileViewTab", modViewID ?: ""
                                            )
                                            // If the linked view has no tabs and a context exists,
                                            // the user sees an alert that names the module and the
                                            // handler stops.
                                            if ((aTabList.size == 0) && mContext != null) {

                                                TKHelper().showAlert(
                                                    mContext!!, "This module " + moduleObj.internalName + " has been hidden."
                                                )

                                                return
                                            }

                                            // The linked-add flag is set before navigating away to
                                            // the picker.
                                            setLinkedSubgridAdded(true)

                                            // Packs the linked module, view ID, first tab ID,
                                            // sub-grid, its multi-select and show-common-items
                                            // flags, an empty pass_id and mType under these fixed
                                            // keys.
                                            val bundle = Bundle()
                                            bundle.putSerializable(
                                                "pass_Module",
                                                moduleObj
                                            )
                                            bundle.putSerializable("mobile_view", modViewID)
                                            bundle.putSerializable(
                                                "Pass_tab",
                                                aTabList[0].mobileViewTabID
                                            )
                                            bundle.putSerializable(
                                                "pass_subgrid", aSubgridObj
                                            )
                                            bundle.putSerializable(
                                                "multi_select",
                                                aSubgridObj?.isMultiselect
                                            )
                                            bundle.putSerializable(
                                                "is_ShowCommonItems",
                                                aSubgridObj?.isShowCommonItems
                                            )
                                            bundle.putSerializable(
                                                "pass_id",
                                                ""
                                            )
                                            bundle.putSerializable(
                                                "Type",
                                                mType
                                            )
                                            // Gives the controller a reference to this fragment,
                                            // then shows it through mFragmentManager under the tag
                                            // TKSubgridTabController.
                                            val pag = TKSubgridTabController()
                                            pag.setAddFragment(this@TKAddFormFragment)
                                            mFragmentManager.updateContent(
                                                pag as Fragment,
                                                "TKSubgridTabController",
                                                bundle
                                            )

                                        }
                                    } else {
                                        // With no row limit, the same navigation happens without
                                        // counting existing rows.
                                        val modID = aSubgridObj?.linkedModuleID
                                        val modViewID = aSubgridObj?.linkedModuleViewID

                                        val moduleObj = mDBHelper.getModule(
                                            "Module",
                                            modID ?: "0"
                                        )
                                        val aTabList = mDBHelper.getMobileViewTab(
                                            "MobileViewTab", modViewID ?: ""
                                        )
                                        if ((aTabList.size == 0) && mContext != null) {

                                            TKHelper().showAlert(
                                                mContext!!, "This module " + moduleObj.internalName + " has been hidden."
                                            )

                                            return
                                        }

                                        // As in the limited path, the flag is set before the
                                        // controller is shown.
                                        setLinkedSubgridAdded(true)

                                        val bundle = Bundle()
                                        bundle.putSerializable(
                                            "pass_Module", moduleObj
                                        )
                                        bundle.putSerializable("mobile_view", modViewID)
                                        bundle.putSerializable(
                                            "Pass_tab",
                                            aTabList[0].mobileViewTabID
                                        )
                                        bundle.putSerializable(
                                            "pass_subgrid", aSubgridObj
                                        )
                                        bundle.putSerializable(
                                            "multi_select", aSubgridObj?.isMultiselect
                                        )
                                        bundle.putSerializable(
                                            "is_ShowCommonItems", aSubgridObj?.isShowCommonItems
                                        )
                                        bundle.putSerializable(
                                            "pass_id", ""
                                        )
                                        bundle.putSerializable(
                                            "Type", mType
                                        )
                                        val pag = TKSubgridTabController()
                                        pag.setAddFragment(this@TKAddFormFragment)
                                        mFragmentManager.updateContent(
                                            pag as Fragment, "TKSubgridTabController", bundle
                                        )

                                    }
                                }
                            }
                        }
                    }
                }
            })

            // Reached only if every step above succeeded, so a failed build leaves parentLayout
            // unchanged.
            parentLayout.addView(aView, aLayoutParam)


        } catch (e: Exception) {
            // Build errors are only printed; the caller is not told that the section is missing.
            e.printStackTrace()
        }
    }

}
