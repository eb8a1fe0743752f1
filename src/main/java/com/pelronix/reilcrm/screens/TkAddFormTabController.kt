/*
 * Runs a tabbed add-record form. It reads its setup from the fragment arguments, loads a mobile
 * form and its tabs from the local database, and puts one TKAddFormFragment per tab into a
 * ViewPager. On save, each tab collects its values through getFormValue, and the shared companion
 * list aCommonArrayList is then validated in list order, stopping at the first failure.
 * Action-builder rules rewrite derived values, and the row is written with an INSERT, or with an
 * UPDATE when editing an embedded subgrid record. After a successful write the fragment runs
 * attachment compression (which reports back through onTaskCompleted), a save popup or a success
 * alert, and their OK button calls onSaveOk. The flag abool carries the validation outcome from
 * one save step to the next.
 */
package com.pelronix.reilcrm.screens

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.helper.TKInsertHelper
import com.pelronix.reilcrm.listener.videointerface
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.ItemMessage
import com.pelronix.reilcrm.pojo.MobileForm
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.TKAddFormTab
import com.pelronix.reilcrm.pojo.subgrid.SubgridFieldToCoreField
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.TKAutoTaskCreation
import com.pelronix.reilcrm.utils.TKCopyModuleData
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.TKProgressDialog
import com.pelronix.reilcrm.utils.Utility
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import java.text.ParseException
import java.text.SimpleDateFormat

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
class TkAddFormTabController : Fragment(), videointerface {
    /**
     * insertAttachmentintoDb passes this fragment to compressImageVideo. That is the only place
     * this fragment is handed out as this interface, so this method is where attachment saving
     * finishes. It stores the library rows and then shows the same success alert as a save without
     * attachments, whose OK runs onSaveOk.
     */
    override fun onTaskCompleted(aList: ArrayList<MobileLibraries>) {
        mDBHelper.insertMobileLibraries(aList)
        Log.e("ATTACHMENTS", Gson().toJson(aList))
        showBackAlert("Saved successfully ")
    }

    /**
     * Holds the index of the selected tab. onTabSelected keeps it current, and
     * ViewPagerAdapter.getCurrentFragment reads it.
     */
    private var aPage = 0
    /**
     * getBundleValue sets this to an empty Module and replaces it only when the arguments carry
     * "SCREEN". It is forwarded to tabs when mType is "2" and to compressImageVideo.
     */
    lateinit var aFromModule: Module
    var mScreenFrom = ""
    var mBusinessID = ""
    /**
     * getItem compares this with "2" for every tab, so the "type" argument must be present. If it
     * is missing, the failure is caught in getBundleValue and this stays uninitialised.
     */
    lateinit var mType: String
    /**
     * Set to the form chosen in setupViewPager. It stays null on a phone whose form is not flagged
     * as a mobile view, and the context-menu check then reads null.
     */
    private var aMobileForm: MobileForm? = null
    /**
     * Copied into each tab's arguments under "ContextMenu". It is true only when the chosen form's
     * showInContextMenu is "1".
     */
    var mShowContextMenu = false
    lateinit var mView: View
    lateinit var mDBHelper: TKDbHelper
    private var mFragmentManager: TKFragmentManager? = null
    lateinit var mObjectModule: Module
    lateinit var mFilterFunction: TKFilterFunction
    /**
     * The phone form ID. It is also the key for the action-builder lookups, the save popup and
     * copy-data filtering, and tablets use it when mTabletID is empty.
     */
    var mFormID: String = ""
    /**
     * Read only on tablets, where a non-empty value selects the tablet form and its tabs. The
     * "SCREEN" argument shape never sets it.
     */
    var mTabletID: String = ""
    /**
     * Tab rows of the chosen form. Index i here matches index i in mFragmentList and in the
     * adapter's title list.
     */
    lateinit var mTabList: ArrayList<TKAddFormTab>
    var subGridName: String = ""
    lateinit var adapter: ViewPagerAdapter
    lateinit var mActionBuilder: TKActionBuilder
    /**
     * Created empty by the ViewPagerAdapter constructor, then filled by addFragment. Every element
     * is later cast to TKAddFormFragment, so only that type may be added.
     */
    lateinit var mFragmentList: ArrayList<Fragment>
    var aTaskModule: Module? = null
    /**
     * Read from "pass_id" only when the arguments contain "Task". It is forwarded to tabs in both
     * the Task and the EntityContext case.
     */
    var mPassID: String = ""
    /**
     * Holds the "Task" argument. aTaskModule is read only when this equals "Task", and any
     * non-empty value makes getItem forward the task extras.
     */
    var aTaskContext: String = ""
    /**
     * Any non-empty value makes getItem forward the entity extras. mEntityModule is read only when
     * this equals "EntityContext".
     */
    var mEntityContext: String = ""
    lateinit var mCopyModuleData: TKCopyModuleData
    var mEntityModule: Module? = null
    lateinit var mAutoTaskCreation: TKAutoTaskCreation
    var embSubGridPassed: MobileSubgrid? = null
    /**
     * When isFromEmbEdit is true, insertIntoDB updates the existing row keyed by aContact instead
     * of inserting. The value is also handed to every tab.
     */
    var mEmbEditData: Utility.EmbSubgridEdit? = null
    /**
     * passTabId and mPassObject must both be set, with passTabId not blank, before onSaveOk
     * notifies onFormUpdatedAndEditListener.
     */
    var mPassObject: Module? = null
    var passTabId: String? = ""
    var onFormUpdatedAndEditListener: onFormUpdatedAndEditListener? = null
    var mFormName: String = ""
    /**
     * The validation outcome. Every failing check sets it to false. A field that gets through the
     * final type-check branch of checkValidation sets it back to true, and insertIntoDB checks it
     * again before writing.
     */
    var abool = true
    /**
     * A non-null value tells each tab it is in embedded-subgrid mode. onSaveOk then calls
     * onRefresh with subGridName.
     */
    var embeddedSubgridRefresh: EmbeddedSubgridRefresh? = null
    /**
     * insertIntoDB receives this same list from fromValidation and clears and refills it from the
     * tabs on every save, so its contents always reflect the last save.
     */
    var attachmentList: ArrayList<MobileLibraries> = ArrayList()
    /**
     * When this is "1", the header shows "Add " plus the module internal name and mFormName stays
     * empty.
     */
    var aIsLibrary: String = ""
    /**
     * Ends up as the ID of the row just written, whether that ID was generated or taken from
     * embSbgRecordID. onSaveOk uses it for the subgrid-to-core update and for copy-data filtering.
     */
    var mCopyCatUniqueID: String = ""
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    val mLogger = Logger()
    /**
     * fromValidation appends each tab's mappings here, and onSaveOk applies them to the saved
     * record when the list is not empty.
     */
    var subgridFieldToCoreFieldList = ArrayList<SubgridFieldToCoreField>()
    private var mTKInsertHelper: TKInsertHelper? = null
    var mCoreRecordID: String? = ""
    /**
     * Handed to every tab when setTabView builds them.
     */
    var embSbgPassID = ""
    /**
     * When not blank, insertIntoDB uses this as the record ID instead of generating a new one.
     */
    var embSbgRecordID = ""

    fun getAPage(): Int {
        return aPage
    }

    /**
     * Called from onTabSelected with the tapped tab's position.
     */
    fun setAPage(aPage: Int) {
        this.aPage = aPage
    }

    /**
     * Companion members are shared by every instance of this fragment. init replaces
     * aCommonArrayList with a new empty list each time a controller's view is created, and it must
     * be initialised before any save step reads it.
     */
    companion object {
        lateinit var aCommonArrayList: ArrayList<CommonSaveValue>
        var mShowHtmlAlert: Boolean = true
    }

    /**
     * This and the other embedded-subgrid setters below only have an effect if called before
     * onCreateView, because setTabView copies their values into the tab fragments when it creates
     * them.
     */
    fun setSubgridPassId(embSbgPassID: String) {
        this.embSbgPassID = embSbgPassID
    }

    fun setSubgridRecordId(embSbgRecordID: String) {
        this.embSbgRecordID = embSbgRecordID
    }


    fun setEmbSubgdData(embSubGridPassed: MobileSubgrid?) {
        this.embSubGridPassed = embSubGridPassed
    }

    fun setFromData(embEditData: Utility.EmbSubgridEdit) {
        this.mEmbEditData = embEditData
    }

    /**
     * Stores the listener together with the tab ID and module that onSaveOk passes back after a
     * successful save.
     */
    fun setonFormUpdateListener(
        onFormUpdatedAndEditListener: onFormUpdatedAndEditListener,
        passTabId: String,
        mPassObject: Module
    ) {
        this.onFormUpdatedAndEditListener = onFormUpdatedAndEditListener
        this.passTabId = passTabId
        this.mPassObject = mPassObject
    }

    /**
     * Also switches every tab created afterwards into embedded-subgrid mode, because setTabView
     * passes along whether this listener is set.
     */
    fun setEmbeddedSubgridRefreshListener(embeddedSubgridRefresh: EmbeddedSubgridRefresh) {
        this.embeddedSubgridRefresh = embeddedSubgridRefresh
    }

    private var mContext: Context? = null
    /**
     * Rebuilds all state through init every time the view is created, including the shared
     * aCommonArrayList.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_add_form_controller, container, false)
        init()
        return mView
    }

    /**
     * The order matters here. The helpers come first, then the views and fresh lists.
     * getBundleValue must come before setToolbar, which reads mObjectModule, and before
     * setupViewPager, which needs the form IDs and mType. clickListener runs last, once the
     * toolbar views exist.
     */
    private fun init() {
        mShowHtmlAlert = true
        mFragmentManager = TKFragmentManager(activity!!)
        mDBHelper = TKDbHelper(activity!!)
        mFilterFunction = TKFilterFunction(activity!!)
        mContext = activity!!
        viewPager = mView.findViewById<View>(R.id.form_viewpager) as ViewPager
        tabLayout = mView.findViewById<View>(R.id.form_tabs) as TabLayout
        mTabList = ArrayList()
        // Empties the shared field-value list, so values from an earlier form do not reach this
        // save.
        aCommonArrayList = ArrayList()
        mActionBuilder = TKActionBuilder(activity!!)
        mTKInsertHelper = TKInsertHelper(mContext!!)
        mCopyModuleData = TKCopyModuleData(activity!!)
        mAutoTaskCreation = TKAutoTaskCreation(activity!!)
        getBundleValue()
        setToolbar()
        setupViewPager(viewPager!!)
        clickListener()
    }

    /**
     * Accepts two argument shapes: one marked by "SCREEN", with source-module details, and one
     * without, which carries the tablet form ID and an optional subgrid name. A missing string key
     * makes its "as String" cast throw, which the catch below swallows. Fields read before the
     * failure keep their values; later ones keep their defaults. For example, with "SCREEN"
     * present but no "IsLibrary", aIsLibrary stays "" and the Task and EntityContext blocks are
     * skipped.
     */
    private fun getBundleValue() {
        try {
            // Gives both modules non-null defaults, so later code has a Module even when there are
            // no arguments or reading them fails.
            mObjectModule = Module()
            aFromModule = Module()
            val aBundle = arguments
            if (aBundle != null) {
                if (aBundle.containsKey("SCREEN")) {
                    aFromModule = aBundle.getSerializable("from_Module") as Module
                    mScreenFrom = aBundle.getString("SCREEN") as String
                    mBusinessID = aBundle.getString("business_ID") as String
                    mType = aBundle.getString("type")!!
                    mObjectModule = aBundle.getSerializable("pass_Module") as Module
                    mFormID = aBundle.getString("AssociatedMobileFormID") as String
                    aIsLibrary = aBundle.getString("IsLibrary") as String
                } else {
                    mType = aBundle.getString("type")!!
                    mObjectModule = aBundle.getSerializable("pass_Module") as Module
                    mFormID = aBundle.getString("AssociatedMobileFormID") as String
                    mTabletID = aBundle.getString("AssociatedTabletFormID") as String
                    if (aBundle.containsKey("subGridName")) {
                        subGridName = aBundle.getString("subGridName") as String
                    }
                }
                // When "Task" holds anything other than "Task", pass_id is still read but
                // aTaskModule stays null.
                if (aBundle.containsKey("Task")) {
                    mPassID = aBundle.getString("pass_id") as String
                    aTaskContext = aBundle.getString("Task") as String
                    if (aTaskContext == "Task") {
                        aTaskModule = aBundle.getSerializable("Task Module") as Module
                    }
                }

                // When "EntityContext" holds any other value, mEntityModule stays null, but
                // getItem still forwards the entity extras because the string is not empty.
                if (aBundle.containsKey("EntityContext")) {
                    mEntityContext = aBundle.getString("EntityContext") as String
                    if (mEntityContext == "EntityContext") {
                        mEntityModule = aBundle.getSerializable("EntityModule") as Module
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A back-stack count of 1 means this is the root screen: it shows the drawer icon and hides
     * both the back icon and save. Deeper screens show back and save, so a save is only possible
     * when the form is pushed on top of another screen. The header text set here is overwritten
     * later by setupViewPager.
     */
    private fun setToolbar() {
        if (mFragmentManager!!.mBackStackCount == 1) {
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
            mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text =
                mObjectModule.moduleName ?: ""
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).setOnClickListener {
                (activity as TKMainActivity).openDrawer()
            }
        } else {
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
            mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text =
                mObjectModule.moduleName ?: ""
        }
        // The notification badge is always visible; TKHelper fills in its count.
        mView.findViewById<RelativeLayout>(R.id.notification_count_layout).visibility =
            View.VISIBLE
        TKHelper().setNotificationCountwithNavigation(mDBHelper, mView, mFragmentManager!!)
    }

    /**
     * The save icon disables itself before running the save, so repeated taps do not start a
     * second save. It becomes usable again through showSaveFailedAlert, the OK button of
     * tabChangeAlert, or onSaveOk.
     */
    private fun clickListener() {
        mView.findViewById<ImageView>(R.id.common_nav_save_img).setOnClickListener {
            mView.findViewById<ImageView>(R.id.common_nav_save_img).isEnabled = false
            mView.findViewById<ImageView>(R.id.common_nav_save_img).isClickable = false
            fromValidation()
        }

        mView.findViewById<ImageView>(R.id.toolbar_back_icon).setOnClickListener {
            TKHelper().hideKeyboard(activity!!)
            mFragmentManager!!.onBackPress()
        }
    }

    /**
     * The save pipeline. It collects the values, validates them, runs each tab's subgrid check,
     * applies the derived-value rules and writes the row. A failed check shows its own alert and
     * returns before the database is touched. Any exception along the way ends in the save-failed
     * alert, which re-enables the save icon.
     */
    fun fromValidation() {
        try {
            // Each tab receives the pager and its own index before collecting its values.
            // Subgrid-to-core mappings from every tab are gathered here for onSaveOk.
            for (i in mFragmentList.indices) {
                val aTKAddFormFragment = mFragmentList[i] as TKAddFormFragment
                aTKAddFormFragment.setViewPagerandPostion(viewPager, i)
                aTKAddFormFragment.getFormValue()
                subgridFieldToCoreFieldList.addAll(aTKAddFormFragment.subgridFieldToCoreFieldList)
            }
            // When checkValidation finds a problem, it has already shown the alert pointing at the
            // field's tab and left abool false, so nothing below the check is written.
            checkValidation()
            if (abool) {
                // Any tab can veto the save through checkSubgridValue. The first veto returns at
                // once, so the tabs after it are not checked.
                for (element in mFragmentList) {
                    val aTKAddFormFragment = element as TKAddFormFragment
                    if (!aTKAddFormFragment.checkSubgridValue(mView)) {
                        return
                    }
                }
                // Both rule passes rewrite entries of aCommonArrayList in place, so they must run
                // after validation and before insertIntoDB reads the values.
                checkSubGridFrequencyActionBuilder()
                checkConCatActionBuilder()
                insertIntoDB(attachmentList)
            }
            // After every save attempt that does not throw, the more icon's click does nothing,
            // and the back icon gets the same hide-keyboard-and-pop behaviour that clickListener
            // gave it.
            mView.findViewById<ImageView>(R.id.common_nav_more_img).setOnClickListener { }
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).setOnClickListener {
                TKHelper().hideKeyboard(activity!!)
                mFragmentManager!!.onBackPress()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showSaveFailedAlert()
        }
    }

    /**
     * Expects a list with the target field ID at index 0 and the new value at index 1, and ignores
     * any further items. Every entry whose fieldID matches index 0, ignoring case, gets the value.
     * For example, ["fullName","A B"] sets the value of an entry with fieldID "FullName" to "A B".
     * A one-item list throws at aList[1], which the caller's catch turns into the save-failed
     * alert.
     */
    private fun checkConCatActionBuilder() {
        val aList = mActionBuilder.checkConcateOnSaveActionBuilder(mFormID, aCommonArrayList)
        if (aList.size > 0) {
            for (i in aCommonArrayList.filter { aCommonArrayList ->
                aCommonArrayList.fieldID.equals(
                    aList[0],
                    true
                )
            }) {
                i.value = aList[1]
            }

            mLogger.e("FieldId", aList[0])
            mLogger.e("value", aList[1])
        }
    }

    /**
     * For each subgrid entry, it loads that subgrid's save rules. For each rule, it scans the tabs
     * in order until one reports the subgrid's internal name through checkSubgridIsLocalValue and
     * the computed value is not empty. That value goes into every entry whose fieldID matches the
     * rule's saveOnFieldID, ignoring case. An empty value moves on to the next tab. Any exception
     * is only printed, so the save continues with the values unchanged.
     */
    private fun checkSubGridFrequencyActionBuilder() {
        try {
            for (i in aCommonArrayList.indices) {
                if (aCommonArrayList[i].isSubgrid == "1") {
                    val aSubGridInternalName: MobileSubgrid =
                        mDBHelper.getSubGrid("MobileSubgrid", aCommonArrayList[i].fieldID!!)
                    val aActionBuilderSaveValue =
                        mActionBuilder.checkSUbGridFreuquencyOnSaveActionBuilder(aCommonArrayList[i].fieldID!!)!!
                    if (aActionBuilderSaveValue.size > 0) {
                        for (j in aActionBuilderSaveValue.indices) {
                            for (k in mFragmentList.indices) {
                                val fragment = mFragmentList[k] as TKAddFormFragment
                                if (fragment.checkSubgridIsLocalValue(aSubGridInternalName.InternalName!!)) {
                                    val fieldValue =
                                        mActionBuilder.setSubGridFreuquencyOnSaveActionBuilder(
                                            aActionBuilderSaveValue[j], aCommonArrayList
                                        )
                                    if (fieldValue.isNotEmpty()) {
                                        for (commonSaveValue in aCommonArrayList.filter { full ->
                                            full.fieldID!!.equals(
                                                aActionBuilderSaveValue[j].saveOnFieldID,
                                                true
                                            )
                                        }) {
                                            commonSaveValue.value = fieldValue
                                        }
                                        // Leaves only the tab loop, so the next rule for the same
                                        // subgrid is still processed.
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds three comma-terminated lists in step: column names, quoted values, and name=value
     * pairs for an UPDATE. removeLastChar strips each list's final comma. The first column is the
     * module internal name plus "ID", holding the record ID. Nothing is written unless abool is
     * still true.
     */
    private fun insertIntoDB(attachmentList: ArrayList<MobileLibraries>) {
        TKHelper().hideKeyboard(mContext!!)
        val aModuleBuilder = StringBuilder()
        val aFieldName = StringBuilder()
        val aValueName = StringBuilder()
        aFieldName.append(mObjectModule.internalName + "ID").append(",")

        // A new uppercase unique ID is generated, but a non-blank embSbgRecordID takes its place.
        // Either way, the chosen ID is kept in mCopyCatUniqueID for onSaveOk.
        mCopyCatUniqueID = TKHelper().createUniqueId().uppercase()
        val aRecordID = if (embSbgRecordID.isNotBlank()) embSbgRecordID else mCopyCatUniqueID
        mCopyCatUniqueID = aRecordID

        aValueName.append("'$aRecordID'").append(",")
        var aModuleFriendlyNameValue = ""
        // Only entries that match a real column of the module's table are written. The audit and
        // state columns are skipped here because fixed values are appended for them below, and
        // skipping them avoids listing a column twice.
        for (i in aCommonArrayList.indices) {
            if (mDBHelper.isColumnExists(
                    mObjectModule.internalName!!,
                    aCommonArrayList[i].internalName!!
                )
            ) {
                if (aCommonArrayList[i].internalName.toString() != "CreatedOn" && aCommonArrayList[i].internalName.toString() != "CreatedBy" && aCommonArrayList[i].internalName.toString() != "ModifiedOn" && aCommonArrayList[i].internalName.toString() != "ModifiedBy" && aCommonArrayList[i].internalName.toString() != Utility.isLocal && aCommonArrayList[i].internalName.toString() != "IsActive") {
                    val aValueListBuilder = aCommonArrayList[i].value

                    // With auditing on, the first value of the field named after the module plus
                    // "Name" becomes the label of the audit message. For module internal name
                    // "Lead", that is the value of field "LeadName".
                    if (mObjectModule.allowAuditing == "1") {
                        if (aCommonArrayList[i].internalName!! == mObjectModule.internalName + "Name") {
                            if (aModuleFriendlyNameValue == "") {
                                aModuleFriendlyNameValue = aValueListBuilder!!
                            }
                        }
                    }

                    aFieldName.append('\'').append(aCommonArrayList[i].internalName).append('\'')
                        .append(",")

                    // A null value is written as ''. Every other value goes through
                    // TKHelper.replaceString before it is quoted. A field "City" holding "Pune"
                    // adds 'City', 'Pune' and City='Pune'.
                    val aValue =
                        "'" + TKHelper().replaceString(aCommonArrayList[i].value ?: "") + "'"
                    aValueName.append(aValue).append(",")
                    aModuleBuilder.append(aCommonArrayList[i].internalName).append("=").append(aValue)
                        .append(",")
                }
            }
        }
        val aInsertDate = "'" + TKHelper().getUTCTime() + "'"
        val aInsertUser = "'" + TKHelper().getCurrentUser() + "'"
        aFieldName.append("CreatedOn").append(",")
            .append("ModifiedOn").append(",")
            .append("IsDeleted").append(",")
            .append(Utility.isLocal).append(",")
            .append("IsActive").append(",")
            .append("ModifiedBy ").append(",")
            .append("CreatedBy ").append(",")
        // The value order must match the column order above: both dates get the same UTC time,
        // IsDeleted 0, the local flag 1, IsActive 1, and both user columns get the current user.
        aValueName.append(aInsertDate).append(",")
            .append(aInsertDate).append(",")
            .append("0").append(",")
            .append("1").append(",")
            .append("1").append(",")
            .append(aInsertUser).append(",")
            .append(aInsertUser).append(",")
        // An update refreshes only ModifiedOn, IsLocal and ModifiedBy, so CreatedOn and CreatedBy
        // keep their original values.
        aModuleBuilder.append("ModifiedOn").append("=").append(aInsertDate).append(",")
            .append("IsLocal").append("=").append("1").append(",")
            .append("ModifiedBy").append("=").append(aInsertUser).append(",")

        if (abool) {
            val b: Boolean
            // In embedded edit mode, the row whose <table>ID equals aContact's value for that key
            // is updated. Without aContact entries the result is false, which shows the
            // save-failed alert.
            if (mEmbEditData?.isFromEmbEdit == true) {
                val tableToLookIn = mObjectModule.internalName
                val colName = tableToLookIn + "ID"
                if (mEmbEditData?.aContact != null && mEmbEditData?.aContact!!.size > 0) {
                    val aUpdateString =
                        "UPDATE $tableToLookIn SET " + TKHelper().removeLastChar(aModuleBuilder.toString()) + " WHERE $colName = '" + mEmbEditData?.aContact?.get(
                            colName
                        ) + "'"
                    b = mDBHelper.updateForm(aUpdateString)
                } else {
                    b = false
                }
            } else {
                // The table name is quoted like the field columns. Columns and values are each
                // joined in the order they were appended.
                val stringBuilder =
                    StringBuilder("INSERT INTO '${mObjectModule.internalName}' (").append(
                        TKHelper().removeLastChar(aFieldName.toString())
                    )
                        .append(")")
                        .append(" VALUES ").append("(").append(TKHelper().removeLastChar(aValueName.toString())).append(")")
                val aInsertString = stringBuilder.toString()
                b = mDBHelper.insertAddForm(aInsertString)
            }

            // Runs before the write result is checked, and hands every tab the record ID, the
            // values and the module, with the saved flag set to true.
            setSubGridFieldSave(aRecordID, aCommonArrayList, mObjectModule)

            // The list is refilled from every tab's own attachment list, in tab order.
            attachmentList.clear()
            for (i in mFragmentList.indices) {
                val aTKAddFormFragment = mFragmentList[i] as TKAddFormFragment
                if (aTKAddFormFragment.attachmentList.size > 0) {
                    attachmentList.addAll(aTKAddFormFragment.attachmentList)
                }
            }

            // On a failed write it shows the alert and returns, so no audit message or auto task
            // is created for a row that was not saved.
            if (b) {
                insertAttachmentintoDb(aRecordID, attachmentList)
                mLogger.e("RECORDID", "" + aRecordID)
            } else {
                showSaveFailedAlert()
                return
            }

            // The audit message is added only for modules whose allowAuditing is "1".
            if (mObjectModule.allowAuditing == "1") {
                createIMWallRecord(aModuleFriendlyNameValue, aRecordID, mObjectModule)
            }
            // An auto task is created only when the module allows tasks and also allows automatic
            // task creation, both as "1".
            if (mObjectModule.isAllowTask == "1") {
                if (mObjectModule.isAllowTaskAutoCreate == "1") {
                    //For task Auto create Item
                    mAutoTaskCreation.createAutoTaskRecord(
                        mObjectModule, aCommonArrayList, aRecordID, null, "1"
                    )
                }
            }
        }
    }

    /**
     * Writes one local wall entry for the saved record. Its text is "<internal name> Created" when
     * there is no label. With a label it quotes the label, so internal name "Lead" and label
     * "Acme" give: Lead " Acme " Created. The entry gets its own new uppercase ID, the current UTC
     * time and the current user in both the created and the modified fields, and the local flag
     * "1".
     */
    private fun createIMWallRecord(
        aDefValue: String,
        aUniqueID: String,
        mObjectModule: Module
    ) {
        val aUTCDate = TKHelper().getUTCTime()
        val aLoginName = TKHelper().getCurrentUser()

        var aCreatedMsg = ""
        if (aDefValue == "") {
            aCreatedMsg = mObjectModule.internalName + " Created"
        } else {
            aCreatedMsg = this.mObjectModule.internalName + " " + "\" $aDefValue " + "\"" + " Created"
        }
        val objItemMessage =
            ItemMessage()
        var aMobileCommentID = TKHelper().createUniqueId().uppercase()
        objItemMessage.setIMWallID(aMobileCommentID)
        objItemMessage.setIMWallName("")
        objItemMessage.setModuleID(mObjectModule.moduleID)
        objItemMessage.setRecordID(aUniqueID)
        objItemMessage.setModuleInternalName(mObjectModule.internalName)
        objItemMessage.setIsActive("1")
        objItemMessage.setCreatedOn(aUTCDate)
        objItemMessage.setCreatedBy(aLoginName)
        objItemMessage.setModifiedOn(aUTCDate)
        objItemMessage.setModifiedBy(aLoginName)
        objItemMessage.setIsDeleted("0")
        objItemMessage.setActionType("101")
        objItemMessage.setFileType("")
        objItemMessage.setFileURL("")
        objItemMessage.setComments(aCreatedMsg)
        objItemMessage.setFileName("")
        objItemMessage.setDeletedOn("")
        objItemMessage.setDeletedBy("")
        objItemMessage.setIsLocal("1")
        //Insert in IMWall
        mTKInsertHelper!!.insertToIMWall(objItemMessage)
    }

    /**
     * With attachments, completion is left to compressImageVideo, and the success alert comes
     * later from onTaskCompleted. Without attachments, a configured save popup for the form takes
     * the place of the plain success alert. Both end in onSaveOk when OK is pressed.
     */
    private fun insertAttachmentintoDb(aUniqueID: String, attachmentList: ArrayList<MobileLibraries>) {
        if (attachmentList.size > 0) {
            TKHelper().compressImageVideo(context!!, attachmentList, this, aUniqueID, mObjectModule, aFromModule)
        } else {
            if (mActionBuilder.setFormActionPopupOnSave(mFormID).isNotEmpty()) {
                val aActionBuilderSaveValue =
                    mActionBuilder.setFormActionPopupOnSave(mFormID)
                // "SavePopup" with "ADD" makes the popup show "Saved successfully" above the
                // configured HTML.
                htmlTagValueDialog(mContext!!, aActionBuilderSaveValue, "SavePopup", mFormName, "ADD")
            } else {
                showBackAlert("Saved successfully ")
            }
        }
    }

    /**
     * Checks entries in list order and stops at the first failure: it sets abool false, shows
     * tabChangeAlert for that entry's tab and returns. ContactName entries are skipped completely.
     * Every other entry is first checked for required-but-empty. After that, exactly one of three
     * branches applies: the task status rule, the task completion-date rule, or the type checks. A
     * thrown exception counts as a failure and shows the save-failed alert.
     */
    private fun checkValidation() {
        try {
            for (i in 0 until aCommonArrayList.size) {

                if ("ContactName".equals(aCommonArrayList[i].internalName)) {

                } else {
                    if (aCommonArrayList[i].isRequire == "1") {
                        if (aCommonArrayList[i].value.isNullOrEmpty()) {
                            abool = false
                            mLogger.e("Current tab", "" + aCommonArrayList[i].tab)
                            val aLoweCaseValue = (aCommonArrayList[i].fieldName).toString().lowercase()
                            tabChangeAlert("Please enter $aLoweCaseValue", aCommonArrayList[i])
                            return
                        }
                    }
                    // A task status whose display text, trimmed and ignoring case, is "Completed"
                    // or "Complete" requires a non-empty DateCompleted or CompletedOn among the
                    // task fields. For example, "complete " with an empty CompletedOn gives "Enter
                    // <field name>". The alert moves to the status field's tab, not the date
                    // field's tab.
                    if (aCommonArrayList[i].isTask
                        && (aCommonArrayList[i].internalName == "Status" || aCommonArrayList[i].internalName == "TaskStatusID")
                    ) {
                        if ((aCommonArrayList[i].aDisplayValue!!.trim().equals(
                                "Completed",
                                true
                            ) || aCommonArrayList[i].aDisplayValue!!.trim()
                                .equals("Complete", true))
                        ) {
                            for (j in 0 until aCommonArrayList.size) {
                                if (aCommonArrayList[j].isTask) {
                                    if ((aCommonArrayList[j].internalName == "DateCompleted" || aCommonArrayList[j].internalName == "CompletedOn")) {
                                        // A null date value throws here, and the catch below turns
                                        // that into the save-failed alert.
                                        if (aCommonArrayList[j].value!!.isEmpty()) {
                                            abool = false
                                            tabChangeAlert(
                                                "Enter ${aCommonArrayList[j].fieldName}",
                                                aCommonArrayList[i]
                                            )
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    } else if (aCommonArrayList[i].isTask
                        && (aCommonArrayList[i].internalName == "DateCompleted" || aCommonArrayList[i].internalName == "CompletedOn")
                    ) {
                        // For a task completion date, every non-empty StartDate or StartOn task
                        // field must not be after it. checkDates returns false when the start is
                        // later or cannot be parsed, which fails the check. Empty dates on either
                        // side skip the comparison.
                        for (j in 0 until aCommonArrayList.size) {
                            if (aCommonArrayList[j].isTask) {
                                if ((aCommonArrayList[j].internalName == "StartDate" || aCommonArrayList[j].internalName == "StartOn")) {
                                    if (aCommonArrayList[j].value!!.isNotEmpty()) {
                                        if (aCommonArrayList[i].value!!.isNotEmpty()) {
                                            if (!checkDates(aCommonArrayList[j].value!!, aCommonArrayList[i].value!!, aCommonArrayList[j].fieldType, aCommonArrayList[i].fieldType)) {
                                                abool = false
                                                tabChangeAlert(
                                                    "Enter correct ${aCommonArrayList[i].fieldName}",
                                                    aCommonArrayList[i]
                                                )
                                                return
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Required fields get strict type checks, which run even on empty values.
                        // The optional-field branches further down only check values that are not
                        // empty.
                        if (aCommonArrayList[i].isRequire == "1"
                            && aCommonArrayList[i].fieldType!!.toString() == "Email"
                        ) {

                            if (!TKHelper().isValidEmail((aCommonArrayList[i].value).toString())) {
                                abool = false
                                tabChangeAlert("Please enter valid email address ", aCommonArrayList[i])
                                return
                            }
                        } else if (aCommonArrayList[i].isRequire == "1"
                            && aCommonArrayList[i].fieldType!!.toString() == "Website"
                        ) {
                            if (!TKHelper().isValidURL((aCommonArrayList[i].value).toString())) {
                                abool = false
                                val aLoweCaseValue = (aCommonArrayList[i].fieldName)!!.lowercase()
                                tabChangeAlert("Please enter " + "valid " + aLoweCaseValue, aCommonArrayList[i])
                                return
                            }
                        } else if (aCommonArrayList[i].isRequire == "1"
                            && (aCommonArrayList[i].fieldType!!.toString() == "Mobile"
                                    || aCommonArrayList[i].fieldType!!.toString() == "Phone")
                        ) {
                            // Phone and mobile numbers need more than six characters: "123456"
                            // fails and "1234567" passes.
                            if (aCommonArrayList[i].value!!.length <= 6) {
                                abool = false
                                tabChangeAlert("Please enter valid ${aCommonArrayList[i].fieldName}", aCommonArrayList[i])
                                return
                            }
                        } else if (aCommonArrayList[i].isRequire == "1"
                            && (aCommonArrayList[i].fieldType!!.toString() == "Decimal"
                                    || aCommonArrayList[i].fieldType!!.toString() == "BigMoney"
                                    || aCommonArrayList[i].fieldType!!.toString() == "SmallMoney")
                        ) {
                            // Values made only of a sign, a point and zeros, such as "." or
                            // "-0.00", are rejected. Anything else goes to
                            // checkMinAndMaxValidation, which sets abool false itself when the
                            // value is out of range.
                            if (!aCommonArrayList[i].value.isNullOrEmpty()) {
                                if (aCommonArrayList[i].value == "." ||
                                    aCommonArrayList[i].value == "-." ||
                                    aCommonArrayList[i].value == "-.0" ||
                                    aCommonArrayList[i].value == "-.00" ||
                                    aCommonArrayList[i].value == "-0.0" ||
                                    aCommonArrayList[i].value == "-0.00" ||
                                    aCommonArrayList[i].value == "-0." ||
                                    aCommonArrayList[i].value == "-0"
                                ) {
                                    abool = false
                                    tabChangeAlert("Please enter valid ${aCommonArrayList[i].fieldName}", aCommonArrayList[i])
                                    return
                                } else {
                                    val aErrorMsg = checkMinAndMaxValidation(aCommonArrayList[i])
                                    if (aErrorMsg.isNotEmpty()) {
                                        tabChangeAlert(aErrorMsg, aCommonArrayList[i])
                                        return
                                    }
                                }
                            }

                        } else if (aCommonArrayList[i].isTask
                            && (aCommonArrayList[i].internalName == "Status" || aCommonArrayList[i].internalName == "TaskStatusID")
                        ) {
                            if (aCommonArrayList[i].value == "3A90320F-526B-4C7B-A33B-925F4E48F47D") {
                                if ((aCommonArrayList[i].internalName == "DateCompleted" || aCommonArrayList[i].internalName == "CompletedOn")) {
                                    if (aCommonArrayList[i].value!!.isEmpty()) {
                                        abool = false
                                        tabChangeAlert(
                                            "Enter ${aCommonArrayList[i].fieldName}",
                                            aCommonArrayList[i]
                                        )
                                        return
                                    }
                                }
                            }
                        } else if (aCommonArrayList[i].fieldType!!.toString() == "Email") {
                            // An optional email is checked only when a value was entered.
                            if (!aCommonArrayList[i].value.isNullOrEmpty()
                                && !TKHelper().isValidEmail((aCommonArrayList[i].value).toString())
                            ) {
                                abool = false
                                tabChangeAlert("Please enter valid email address ", aCommonArrayList[i])
                                return
                            }
                        } else if (aCommonArrayList[i].fieldType!!.toString() == "Website") {
                            if (!aCommonArrayList[i].value.isNullOrEmpty()
                                && !TKHelper().isValidURL((aCommonArrayList[i].value).toString())
                            ) {
                                abool = false
                                val aLoweCaseValue = (aCommonArrayList[i].fieldName)!!.lowercase()
                                tabChangeAlert("Please enter " + "valid " + aLoweCaseValue, aCommonArrayList[i])
                                return
                            }
                        } else if (aCommonArrayList[i].fieldType!!.toString() == "Mobile"
                            || aCommonArrayList[i].fieldType!!.toString() == "Phone"
                            || aCommonArrayList[i].fieldType!!.toString() == "TimeOnly"
                            || aCommonArrayList[i].fieldType!!.toString() == "DateOnly"
                            || aCommonArrayList[i].fieldType!!.toString() == "DateTime"
                        ) {
                            // Mobile, phone and date types share this branch. Phones get the same
                            // length rule as above, and dates are checked against their stored
                            // format.
                            if ((aCommonArrayList[i].fieldType!!.toString() == "Mobile"
                                        || aCommonArrayList[i].fieldType!!.toString() == "Phone")
                                && (!aCommonArrayList[i].value.isNullOrEmpty())
                            ) {
                                if (aCommonArrayList[i].value!!.length <= 6) {
                                    abool = false
                                    tabChangeAlert("Please enter valid ${aCommonArrayList[i].fieldName}", aCommonArrayList[i])
                                    return
                                }
                            } else if ((aCommonArrayList[i].fieldType!!
                                    .toString() == "DateTime"
                                        || aCommonArrayList[i].fieldType!!
                                    .toString() == "DateOnly"
                                        || aCommonArrayList[i].fieldType!!
                                    .toString() == "TimeOnly")
                                && (!aCommonArrayList[i].value.isNullOrEmpty())
                            ) {

                                // The format key is the field type plus "DataBase", for example
                                // "DateOnlyDataBase".
                                val aDateSeparator =
                                    TKHelper().getDateTimeFormatBasedOnAction(
                                        aCommonArrayList[i].fieldType!!.toString() + "DataBase"
                                    )
                                if (!TKHelper().isDateValid(aCommonArrayList[i].value.toString(), aDateSeparator)) {
                                    abool = false
                                    tabChangeAlert("Please enter valid ${aCommonArrayList[i].fieldName}", aCommonArrayList[i])
                                    return
                                }
                            }
                        } else if (aCommonArrayList[i].fieldType!!.toString() == "Decimal"
                            || aCommonArrayList[i].fieldType!!.toString() == "SmallMoney"
                            || aCommonArrayList[i].fieldType!!.toString() == "BigMoney"
                        ) {
                            // Same rules as the required decimal branch, applied only to non-empty
                            // optional values.
                            if (!aCommonArrayList[i].value.isNullOrEmpty()) {
                                if (aCommonArrayList[i].value == "." ||
                                    aCommonArrayList[i].value == "-." ||
                                    aCommonArrayList[i].value == "-.0" ||
                                    aCommonArrayList[i].value == "-.00" ||
                                    aCommonArrayList[i].value == "-0.0" ||
                                    aCommonArrayList[i].value == "-0.00" ||
                                    aCommonArrayList[i].value == "-0." ||
                                    aCommonArrayList[i].value == "-0"
                                ) {
                                    abool = false
                                    tabChangeAlert("Please enter valid ${aCommonArrayList[i].fieldName}", aCommonArrayList[i])
                                    return
                                } else {
                                    val aErrorMsg = checkMinAndMaxValidation(aCommonArrayList[i])
                                    if (aErrorMsg.isNotEmpty()) {
                                        tabChangeAlert(aErrorMsg, aCommonArrayList[i])
                                        return
                                    }
                                }
                            }
                        } else {
                            // Every other type still goes through the range check, which returns
                            // "" when no bounds are set.
                            val aErrorMsg = checkMinAndMaxValidation(aCommonArrayList[i])
                            if (aErrorMsg.isNotEmpty()) {
                                tabChangeAlert(aErrorMsg, aCommonArrayList[i])
                                return
                            }
                        }
                        // A field that gets through this branch resets abool to true.
                        abool = true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            abool = false
            showSaveFailedAlert()
        }
    }

    private fun checkMinAndMaxValidation(aCommonSaveValue: CommonSaveValue): String {
        try {
            var aErrorMsg = ""
            if (aCommonSaveValue.maxValue.isNullOrEmpty() && aCommonSaveValue.minValue.isNullOrEmpty()) {
                return if (!abool) {
                    aErrorMsg
                } else {
                    ""
                }
            } else {
                // Runs only when both bounds and a value are present, and builds the "between"
                // wording.
                if ((!aCommonSaveValue.maxValue.isNullOrEmpty())
                    && !aCommonSaveValue.value.isNullOrEmpty()
                    && (!aCommonSaveValue.minValue.isNullOrEmpty()
                            && !aCommonSaveValue.value.isNullOrEmpty())
                ) {
                    if ((!aCommonSaveValue.maxValue.isNullOrEmpty()
                                && !aCommonSaveValue.value.isNullOrEmpty())
                    ) {
                        if (aCommonSaveValue.value!!.toDouble() > aCommonSaveValue.maxValue!!.toDouble()) {
                            abool = false
                            aErrorMsg =
                                "You've entered wrong value of " + ' ' + (aCommonSaveValue.fieldName).toString().lowercase() + '.' + "The value must be between" + ' ' + aCommonSaveValue.minValue + " & " + aCommonSaveValue.maxValue + ' '

                        }
                    }
                    if ((!aCommonSaveValue.minValue.isNullOrEmpty()
                                && !aCommonSaveValue.value.isNullOrEmpty())
                    ) {
                        if (aCommonSaveValue.value!!.toDouble() < aCommonSaveValue.minValue!!.toDouble()) {
                            abool = false
                            aErrorMsg =
                                "You've entered wrong value of " + ' ' + (aCommonSaveValue.fieldName).toString().lowercase() + '.' + "The value must be between" + ' ' + aCommonSaveValue.minValue + " & " + aCommonSaveValue.maxValue + ' '

                        }

                    }
                }

                // These single-bound checks run after the combined block and overwrite its
                // message. For min "1", max "10" and value "12", the "between 1 & 10" text is
                // replaced with "must be less than 10".
                if ((!aCommonSaveValue.maxValue.isNullOrEmpty()
                            && !aCommonSaveValue.value.isNullOrEmpty())
                ) {
                    if (aCommonSaveValue.value!!.toDouble() > aCommonSaveValue.maxValue!!.toDouble()) {
                        abool = false
                        aErrorMsg =
                            "You've entered wrong value of " + ' ' + (aCommonSaveValue.fieldName).toString().lowercase() + '.' + "The value must be less than" + ' ' + aCommonSaveValue.maxValue + ' '

                    }
                }

                if ((!aCommonSaveValue.minValue.isNullOrEmpty()
                            && !aCommonSaveValue.value.isNullOrEmpty())
                ) {
                    if (aCommonSaveValue.value!!.toDouble() < aCommonSaveValue.minValue!!.toDouble()) {
                        abool = false
                        aErrorMsg =
                            "You've entered wrong value of " + ' ' + (aCommonSaveValue.fieldName).toString()
                                .lowercase() + '.' + "The value must be greater than " + ' ' + aCommonSaveValue.minValue + ' '

                    }
                }
                return if (!abool) {
                    aErrorMsg
                } else {
                    ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Phones always use the phone form. Tablets use the tablet form when mTabletID is set, and the
     * phone form otherwise. A tablet always shows tabs, whatever isMobileView says. A phone shows
     * tabs only when isMobileView is "1". Otherwise no tabs are built, and a message replaces the
     * form while the save icon is hidden. The header set here replaces the one from setToolbar.
     */
    private fun setupViewPager(
        viewPager: ViewPager
    ) {
        val aMobileForm: MobileForm
        val aIsTablet: Boolean = resources.getBoolean(R.bool.isTablet)
        if (aIsTablet) {
            aMobileForm = if (mTabletID.isNotEmpty()) {
                mDBHelper.getDynamicMobileFormID("MobileForm", mTabletID, "T")
            } else {
                mDBHelper.getDynamicMobileFormID("MobileForm", mFormID, "M")
            }
        } else {
            aMobileForm = mDBHelper.getDynamicMobileFormID("MobileForm", mFormID, "M")
        }

        if (aIsTablet) {
            if (aMobileForm.isMobileView == "0") {
                this.aMobileForm = aMobileForm
                setTabView(aMobileForm)
                mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found).visibility =
                    View.GONE

            } else {
                this.aMobileForm = aMobileForm
                setTabView(aMobileForm)
                mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found).visibility =
                    View.GONE
            }
        } else {
            if (aMobileForm.isMobileView == "1") {
                this.aMobileForm = aMobileForm
                setTabView(aMobileForm)
                mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found).visibility =
                    View.GONE
            } else {
                this.aMobileForm = null
                mView.findViewById<TabLayout>(R.id.form_tabs).visibility = View.GONE
                mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found).visibility =
                    View.VISIBLE
                mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
                mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found).text =
                    "This view is not linked to any of the mobile forms. Please contact your TK Administrator"
            }
        }
        // The more icon is hidden in both cases. Only mShowContextMenu, which is passed on to the
        // tabs, depends on the form flag.
        if (this.aMobileForm?.showInContextMenu == "1") {
            mShowContextMenu = true
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.GONE
        } else {
            mShowContextMenu = false
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.GONE
        }
        // Library forms get an "Add <internal name>" header and leave mFormName empty. Otherwise
        // the form name is used both as the header and as the popup title.
        if (aIsLibrary == "1") {
            mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text =
                "Add " + mObjectModule.internalName
        } else {
            mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text =
                aMobileForm.formName ?: ""
            mFormName = aMobileForm.formName ?: ""
        }

    }

    /**
     * Loads the tabs for the same form ID that setupViewPager used. The ID rule is repeated here,
     * so changes to it must be made in both places.
     */
    private fun setTabView(aMobileForm: MobileForm) {
        if (resources.getBoolean(R.bool.isTablet)) {
            mTabList = if (mTabletID.isNotEmpty()) {
                mDBHelper.getMobileFormTabList("MobileFormTab", mTabletID)
            } else {
                mDBHelper.getMobileFormTabList("MobileFormTab", mFormID)
            }
        } else {
            mTabList = mDBHelper.getMobileFormTabList("MobileFormTab", mFormID)
        }
        // Must come before any addFragment call, because the adapter's constructor replaces
        // mFragmentList with an empty list.
        adapter = ViewPagerAdapter(this.childFragmentManager)
        // The tab strip appears only when there are at least two tabs.
        if (mTabList.size > 1) {
            mView.findViewById<TabLayout>(R.id.form_tabs).visibility = View.VISIBLE
        } else {
            mView.findViewById<TabLayout>(R.id.form_tabs).visibility = View.GONE
        }
        // Each tab fragment receives the embedded-subgrid state and the form ID before it is
        // added. The tab name must not be null.
        for (i in mTabList.indices) {
            val aFragmentTabForm: TKAddFormFragment = TKAddFormFragment()
            aFragmentTabForm.setEmbSubgridPassed(embeddedSubgridRefresh != null)
            aFragmentTabForm.setEmbSubgridData(mEmbEditData)
            aFragmentTabForm.setEmbSubgridModule(embSubGridPassed)
            aFragmentTabForm.setEmbSbgPassID(embSbgPassID)
            aFragmentTabForm.setSubgridRecordId(embSbgRecordID)
            aFragmentTabForm.setEmbSubgridFormID(mFormID)
            adapter.addFragment(aFragmentTabForm, mTabList[i].mTabName!!)
        }
        viewPager!!.adapter = adapter
        viewPager!!.currentItem = 0
        // A limit equal to the tab count makes the pager create every tab page, so fromValidation
        // can read all of them.
        viewPager!!.offscreenPageLimit = mTabList.size
        mView.findViewById<TabLayout>(R.id.form_tabs).setupWithViewPager(viewPager)
        tabLayout?.setupWithViewPager(viewPager)
        mView.findViewById<TabLayout>(R.id.form_tabs)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }
                // Records the page, moves the pager, and asks the tab one position before the
                // selected one to collect its values. Selecting tab 2 calls getFormValue on tab 1.
                // Selecting tab 0 collects nothing.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    setAPage(tab!!.position)
                    viewPager!!.currentItem = tab.position
                    if (tab.position != 0) {
                        (mFragmentList[tab.position - 1] as TKAddFormFragment).getFormValue()
                    }
                }
            })
        // These two listeners keep the strip and the pager in step when either one changes.
        viewPager!!.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                mView.findViewById(
                    R.id.form_tabs
                )
            )
        )
        mView.findViewById<TabLayout>(R.id.form_tabs).addOnTabSelectedListener(
            TabLayout.ViewPagerOnTabSelectedListener(
                viewPager
            )
        )
        adapter.notifyDataSetChanged()
    }


    /**
     * Keeps the fragments and their titles in two lists with the same indices. Building the
     * arguments is left to getItem.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentTitleList = ArrayList<String>()

        init {
            mFragmentList = ArrayList()
        }

        /**
         * Builds a new argument bundle on each call and attaches it to the fragment already stored
         * at that position, instead of creating a new fragment. Type "2" also forwards the source
         * module, the screen and the business ID. The whole fragment list is forwarded under
         * "Fragment".
         */
        override fun getItem(position: Int): Fragment {
            val bundle = Bundle()
            if (mType == "2") {
                bundle.putSerializable("from_Module", aFromModule)
                bundle.putString("SCREEN", mScreenFrom)
                bundle.putString("business_ID", mBusinessID)
                bundle.putString("type", mType)
                bundle.putBoolean("ContextMenu", mShowContextMenu)
                bundle.putSerializable("pass_Module", mObjectModule)
                bundle.putInt("Tabpos", position)
                bundle.putSerializable("Tab", mTabList[position])
                bundle.putSerializable("Fragment", mFragmentList)
                bundle.putString("IsLibrary", aIsLibrary)
                bundle.putString("FormID", mFormID)
                bundle.putString("FormName", mFormName)
            } else {
                bundle.putString("type", mType)
                bundle.putBoolean("ContextMenu", mShowContextMenu)
                bundle.putSerializable("pass_Module", mObjectModule)
                bundle.putString("FormID", mFormID)
                bundle.putString("FormName", mFormName)
                bundle.putInt("Tabpos", position)
                bundle.putSerializable("Tab", mTabList[position])
                bundle.putSerializable("Fragment", mFragmentList)
                bundle.putString("IsLibrary", aIsLibrary)
            }
            // Task extras are forwarded whenever a Task argument was received, even when
            // aTaskModule is null.
            if (aTaskContext != "") {
                bundle.putString("Task", aTaskContext)
                bundle.putString("pass_id", mPassID)
                bundle.putSerializable("Task Module", aTaskModule)
            }

            // Only the fixed marker "EntityContext" is forwarded, together with the same pass_id
            // used for tasks.
            if (mEntityContext.isNotEmpty()) {
                bundle.putString("EntityContext", "EntityContext")
                bundle.putString("pass_id", mPassID)
                bundle.putSerializable("EntityModule", mEntityModule)
            }
            mFragmentList[position].setArguments(bundle)
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(
            fragment: Fragment,
            title: String
        ) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }

        /**
         * Uses aPage, so it matches the last tab chosen through onTabSelected.
         */
        fun getCurrentFragment(): Fragment {
            return mFragmentList[aPage]
        }
    }

    /**
     * Runs fromValidation in doInBackground. onPreExecute creates a TKProgressDialog, and
     * onPostExecute dismisses it if it is showing.
     */
    inner class AsyncTaskRunner : AsyncTask<String, String, String>() {
        private lateinit var aProgressDialog: TKProgressDialog

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            if (aProgressDialog.isShowing) {
                aProgressDialog.dismiss()
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
            aProgressDialog = TKProgressDialog(mContext!!)
            aProgressDialog.setMessage("inserting")
        }

        override fun doInBackground(vararg p0: String): String {
            fromValidation()
            return ""
        }
    }


    /**
     * The success alert cannot be closed by touching outside it, and its OK button runs onSaveOk.
     */
    private fun showBackAlert(aMessage: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setTitle(activity!!.resources.getString(R.string.app_name))
        builder.setMessage(aMessage)
        builder.setPositiveButton("Ok") { dialog, _ ->
            dialog.dismiss()
            onSaveOk()
        }
        val alert = builder.create()
        alert.setCanceledOnTouchOutside(false)
        alert.show()
    }

    /**
     * Makes the save icon usable again before telling the user, so the save can be retried.
     */
    private fun showSaveFailedAlert() {
        mView.findViewById<ImageView>(R.id.common_nav_save_img).isEnabled = true
        mView.findViewById<ImageView>(R.id.common_nav_save_img).isClickable = true
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setTitle(activity!!.resources.getString(R.string.app_name))
        builder.setMessage("Unable to save the record")
        builder.setPositiveButton("Ok") { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }

    /** The steps OK runs after a save, on the plain alert and on the save popup alike. */
    private fun onSaveOk() {
        // Copies subgrid values into the core record just saved, identified by mCopyCatUniqueID.
        if(subgridFieldToCoreFieldList.size  > 0) {
            TKHelper().updateSubgridValueToCoreValue(mCopyCatUniqueID, subgridFieldToCoreFieldList, mDBHelper)
        }
        mView.findViewById<ImageView>(R.id.common_nav_save_img).isEnabled = true
        mView.findViewById<ImageView>(R.id.common_nav_save_img).isClickable = true
        // The listener is notified only when both passTabId and mPassObject were provided through
        // setonFormUpdateListener.
        if (!passTabId.isNullOrBlank() && mPassObject != null) {
            onFormUpdatedAndEditListener?.onFormUpdatedAndEdit(passTabId!!, mPassObject!!)
        }
        if (embeddedSubgridRefresh != null) {
            embeddedSubgridRefresh?.onRefresh(subGridName)
        }

        // Copy-data rules run with the final field values and the saved record ID, before the
        // screen closes.
        mCopyModuleData.checkCopyDataFilter(
            mFormID,
            mObjectModule,
            aCommonArrayList,
            mCopyCatUniqueID
        )
        // Leaving the screen is the last step, so all the callbacks above still see this
        // fragment's state.
        mFragmentManager?.onBackPress()
    }

    private fun setFormPopup(
        aActionBuilderSaveValue: String,
        s: String,
        mFormName: String
    ) {
        if (aActionBuilderSaveValue.isNotEmpty()) {
            htmlTagValueDialog(mContext!!, aActionBuilderSaveValue, s, mFormName, "ADD")
        }
    }


    /**
     * Shows a full-width dialog with the HTML content in a WebView, or a no-data layout when the
     * value is empty. "FormPopup" hides the status line. "SavePopup" shows it, with "Saved
     * successfully" for "ADD" and "Updated successfully" for "EDIT". Any other alertMessage leaves
     * the layout's own text. Cancel only dismisses the dialog; OK dismisses it and runs onSaveOk
     * for every PopupType.
     */
    fun htmlTagValueDialog(
        mContext: Context,
        value: String,
        PopupType: String,
        mFormName: String,
        alertMessage: String
    ) {
        val aDialog = Dialog(mContext)

        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog.setContentView(R.layout.dialog_htmltag)
        val window = aDialog.window
        window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT
        )
        val mWebViewPoup = aDialog.findViewById<WebView>(R.id.webview_popup)
        val tvth = aDialog.findViewById<TextView>(R.id.tv_htmltag_value)
        val txtth = aDialog.findViewById<TextView>(R.id.txt_html_cancel)
        val txtok = aDialog.findViewById<TextView>(R.id.txt_html_ok)
        val mSUccesMsg = aDialog.findViewById<TextView>(R.id.tv_htmltag_save)

        txtok.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
        aDialog.findViewById<TextView>(R.id.tv_htmltag_title).text = mFormName
        val mNoDataFound = aDialog.findViewById<RelativeLayout>(R.id.no_Popup_data_found_layout)
        mWebViewPoup!!.settings.builtInZoomControls = false
        mWebViewPoup.settings.loadWithOverviewMode = true
        mWebViewPoup.settings.useWideViewPort = true
        if (value.isNotEmpty()) {
            // TKHelper.convertTextToHTML first turns the stored text into HTML. The page is loaded
            // with no base URL.
            mWebViewPoup.loadDataWithBaseURL(null, TKHelper().convertTextToHTML(value), null, "text/html; charset=UTF-8", null)
            mWebViewPoup.visibility = View.VISIBLE
        } else {
            mWebViewPoup.visibility = View.GONE
            mNoDataFound.visibility = View.VISIBLE
        }
        if (PopupType == "FormPopup") {
            mSUccesMsg.visibility = View.GONE
        } else if (PopupType == "SavePopup") {
            when (alertMessage) {
                "ADD" -> mSUccesMsg.text = "Saved successfully "
                "EDIT" -> mSUccesMsg.text = "Updated successfully "
            }
            mSUccesMsg.visibility = View.VISIBLE
        }
        txtth.setOnClickListener { aDialog.dismiss() }
        txtok.setOnClickListener {
            aDialog.dismiss()
            onSaveOk()
        }
        aDialog.show()
    }

    /**
     * Used for every validation failure. OK makes the save icon usable again and moves the pager
     * to the offending entry's tab index. A touch outside the alert does not close it.
     */
    private fun tabChangeAlert(aMessage: String, aCommonSaveValue: CommonSaveValue) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setTitle(activity!!.resources.getString(R.string.app_name))
        builder.setMessage(aMessage)
        builder.setPositiveButton("Ok") { dialog, _ ->
            mView.findViewById<ImageView>(R.id.common_nav_save_img).isEnabled = true
            mView.findViewById<ImageView>(R.id.common_nav_save_img).isClickable = true
            viewPager!!.currentItem = aCommonSaveValue.tab
            dialog.dismiss()
        }
        val alert = builder.create()
        alert.setCanceledOnTouchOutside(false)
        alert.show()
    }

    /**
     * Converts the start value to the end value's format, then parses both with the end type's
     * pattern. It returns true when the start is before or equal to the end. With start DateOnly
     * and end DateTime, a start in yyyy-MM-dd format is expanded to the full timestamp pattern.
     * With end DateOnly, a DateTime start is cut down to the date. A parse failure returns false,
     * which fails validation.
     */
    @Throws(ParseException::class)
    private fun checkDates(
        startDate: String, endDate: String, startDataType: String?,
        endDateType: String?
    ): Boolean {
        val strDate = if (endDateType == "DateTime") {
            when (startDataType) {
                "DateOnly" -> {
                    TKHelper().convertDateTime(startDate, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss.SSS")
                }
                else -> {
                    TKHelper().convertDateTime(
                        startDate,
                        "yyyy-MM-dd HH:mm:ss.SSS",
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    )
                }
            }

        } else if (endDateType == "DateOnly") {
            when (startDataType) {
                "DateTime" -> {
                    TKHelper().convertDateTime(startDate, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd")
                }
                "DateOnly" -> {
                    TKHelper().convertDateTime(startDate, "yyyy-MM-dd", "yyyy-MM-dd")
                }
                else -> {
                    TKHelper().convertDateTime(startDate, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd")
                }
            }

        } else {
            when (startDataType) {
                "DateOnly" -> {
                    TKHelper().convertDateTime(startDate, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss.SSS")
                }
                else -> {
                    TKHelper().convertDateTime(
                        startDate,
                        "yyyy-MM-dd HH:mm:ss.SSS",
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    )
                }
            }
        }

        // DateOnly values are parsed as dates. DateTime and any other type are parsed with the
        // full millisecond timestamp pattern.
        var sdate = when (endDateType) {
            "DateTime" -> {
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
            }
            "DateOnly" -> {
                SimpleDateFormat("yyyy-MM-dd")
            }
            else -> {
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
            }
        }

        var sOut: Boolean
        try {
            sOut = (sdate.parse(strDate).before(sdate.parse(endDate))
                    || sdate.parse(endDate).after(sdate.parse(strDate))
                    || sdate.parse(strDate) == sdate.parse(endDate))

        } catch (ex: ParseException) {
            sOut = false
            ex.printStackTrace()
        }
        return sOut
    }

    /**
     * Tells each tab, in order, that the form was saved with this ID. An exception from any tab is
     * only printed and stops the remaining tabs from being told.
     */
    private fun setSubGridFieldSave(aUniqueID: String, aCommonArrayList: ArrayList<CommonSaveValue>, mObjectModule: Module) {
        try {
            for (i in mFragmentList.indices) {
                val aTKAddFormFragment = mFragmentList[i] as TKAddFormFragment
                aTKAddFormFragment.setFormSavedSuccesfully(true, aUniqueID, aCommonArrayList, mObjectModule)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Refreshes the notification badge whenever the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        TKHelper().setNotificationCountwithNavigation(mDBHelper, mView, mFragmentManager!!)
    }

    /**
     * Updates only the badge count, without the back-stack-aware navigation handling used in
     * setToolbar and onResume.
     */
    fun setNotificationCount() {
        TKHelper().setNotificationCount(mDBHelper, mView)
    }

}
