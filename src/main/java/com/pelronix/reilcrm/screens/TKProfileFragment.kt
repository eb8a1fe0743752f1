/*
 * Shows and edits the signed-in user's profile inside a fragment. onCreateView builds the views,
 * fetches the profile from the server when online, and wires the save icon. A successful fetch
 * copies the server user into string fields and fills a read-only core section and an editable
 * personal section. It also arms three lookup fields, whose choices come from the local ListValue
 * table through a searchable single-choice dialog. Those string fields are shared state: the
 * dialog writes chosen IDs into them, and the save handler refreshes the text ones from the inputs
 * before validating and posting everything as one JSON object. A successful save also writes that
 * JSON into the local User table.
 */
package com.pelronix.reilcrm.screens

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.adapter.TKSingleSelectionAdapter
import com.pelronix.reilcrm.apiUtils.TKApiClient
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.SecurityRole
import com.pelronix.reilcrm.pojo.TKProfileData
import com.pelronix.reilcrm.pojo.Users
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.Crypto
import com.pelronix.reilcrm.utils.NetworkManager
import com.pelronix.reilcrm.utils.TKProgressDialog
import com.pelronix.reilcrm.utils.TKSecurityRole
import com.pelronix.reilcrm.webservice.CommonValues
import com.pelronix.reilcrm.webservice.TKWebserviceInterface
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TKProfileFragment : Fragment() {
    /**
     * Current lookup IDs and text values for the form. They are filled from the fetched profile;
     * the three IDs change when the lookup dialog's OK is tapped, and the text ones are re-read
     * from the inputs on each save tap.
     */
    private var mSalutationID: String = ""
    private var mFirstName: String = ""
    private var mSurName: String = ""
    private var mDepartmentID: String = ""
    private var mJobTitleID: String = ""
    private var mPhone: String = ""
    private var mEmailID: String = ""

    /**
     * Login name and server user ID from the fetched profile; both are sent back on save as
     * loaded, since the user-name input is disabled.
     */
    private var mUserName: String = ""
    private var mUserID: String = ""

    private lateinit var mContext: Context
    private lateinit var mView: View
    private lateinit var mFragmentManager: TKFragmentManager
    private lateinit var mHelper: TKHelper
    private lateinit var mDbHelper: TKDbHelper
    /**
     * Role looked up once in onCreate; only its name is used, in the core section.
     */
    private var aSecRole: SecurityRole? = null
    private lateinit var mProgressDialog: TKProgressDialog

    private lateinit var mMainLay: RelativeLayout
    private lateinit var expandCoreImg: ImageView
    private lateinit var expandPersonalImg: ImageView
    private lateinit var expandPasswordImg: ImageView
    private lateinit var linCore: LinearLayout
    private lateinit var linPersonal: LinearLayout
    private lateinit var linPassword: LinearLayout
    private lateinit var textSiteURL: TextView
    private lateinit var textUserType: TextView
    private lateinit var textReportingTo: TextView
    private lateinit var textRoleAssigned: TextView

    private lateinit var salutationSpinnerLayout: TextInputLayout
    private lateinit var salutationSpinnerEdit: TextInputEditText
    private lateinit var firstNameEdit: TextInputEditText
    private lateinit var surNameEdit: TextInputEditText
    private lateinit var departmentSpinnerLayout: TextInputLayout
    private lateinit var departmentSpinnerEdit: TextInputEditText
    private lateinit var jobTitleSpinnerLayout: TextInputLayout
    private lateinit var jobTitleSpinnerEdit: TextInputEditText
    /**
     * Adapter of the most recently built lookup list; the dialog's OK handler and the search
     * filter both read and update this single instance.
     */
    private lateinit var mSingleSelectionAdapter: TKSingleSelectionAdapter
    private lateinit var phoneEdit: TextInputEditText
    private lateinit var emailIDEdit: TextInputEditText
    private lateinit var userNameEdit: TextInputEditText


    /**
     * Assigned only by a successful profile fetch; setCoreInfo and setPersonalInfo read it, so
     * they must not run before that.
     */
    private lateinit var mUserInfo: Users

    /**
     * Raw password inputs captured on each save tap; checkValidation and sendData treat an empty
     * string as a field left blank.
     */
    private var mOldPassword = ""
    private var mNewPassword = ""
    private var mReTypeNewPassword = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onCreateView, so the context, database helper and security role are
        // ready by the time init and setToolbar use them.
        mContext = activity!!
        mDbHelper = TKDbHelper(context!!)
        mHelper = TKHelper()
        val aSecurityRole = TKSecurityRole(mContext)
        aSecRole = aSecurityRole.getSecurityRole()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_tkprofile, container, false)

        // init must come first: it assigns the lateinit views that the click listeners and the
        // fetch callbacks touch.
        init()
        onClickListener()

        val aNetwork = NetworkManager()
        // When offline the form stays empty and the lookup fields get no click handlers, because
        // setPersonalInfo arms them only after a successful fetch.
        if (aNetwork.isInternetOn(mContext)) {
            getProfileData()
        } else {
            mHelper.showAlert(mContext, "You're offline")
        }

        // The save icon is wired regardless of network state; the save handler checks connectivity
        // again at tap time.
        onSaveData()

        return mView
    }

    private fun init() {
        // setToolbar is called below and needs this fragment manager as well as mDbHelper from
        // onCreate, so the order inside init matters.
        mFragmentManager = TKFragmentManager(activity!!)
        mProgressDialog = TKProgressDialog(mContext)

        setToolbar()

        mMainLay = mView.findViewById(R.id.profile_main_lay)

        expandCoreImg = mView.findViewById(R.id.section_collapse_image_core)
        expandPersonalImg = mView.findViewById(R.id.section_collapse_image_personal_info)
        expandPasswordImg = mView.findViewById(R.id.section_collapse_image_password)

        linCore = mView.findViewById(R.id.lin_core_info)
        linPersonal = mView.findViewById(R.id.lin_personal_info)
        linPassword = mView.findViewById(R.id.lin_password)

        textSiteURL = mView.findViewById(R.id.txt_label_singleLine_url)
        textUserType = mView.findViewById(R.id.txt_label_singleLine_user_type)
        textReportingTo = mView.findViewById(R.id.txt_label_singleLine_reporting_to)
        textRoleAssigned = mView.findViewById(R.id.txt_label_singleLine_assign_role)

        salutationSpinnerLayout = mView.findViewById(R.id.salutation_spinner_LAY)
        salutationSpinnerEdit = mView.findViewById(R.id.salutation_spinner_EDT)
        firstNameEdit = mView.findViewById(R.id.first_name_EDT)
        surNameEdit = mView.findViewById(R.id.sur_name_EDT)
        departmentSpinnerLayout = mView.findViewById(R.id.department_spinner_LAY)
        departmentSpinnerEdit = mView.findViewById(R.id.department_spinner_EDT)
        jobTitleSpinnerLayout = mView.findViewById(R.id.job_title_spinner_LAY)
        jobTitleSpinnerEdit = mView.findViewById(R.id.job_title_spinner_EDT)
        phoneEdit = mView.findViewById(R.id.phone_EDT)
        emailIDEdit = mView.findViewById(R.id.email_id_EDT)
        userNameEdit = mView.findViewById(R.id.user_name_EDT)
    }

    /**
     * Fetches the current user's profile and fills the form asynchronously. The progress dialog is
     * non-cancelable, and every path dismisses it: success, non-200 status, HTTP error, network
     * failure, or an exception while building the call.
     */
    private fun getProfileData() {
        mProgressDialog.setMessage("Loading profile data...")
        mProgressDialog.show()
        mProgressDialog.setCancelable(false)
        try {
            val apiService: TKWebserviceInterface = TKApiClient.getService()
            // The user ID comes from TKHelper's current assigned-to user, and the auth header is
            // built from mContext on each call.
            val aUserID = TKHelper().getCurrentAssingedtoUser()
            val jsonResponse =
                    apiService.getUserProfileDetails(aUserID, TKHelper.addAuthHeader(mContext))
            jsonResponse.enqueue(object : Callback<TKProfileData> {
                override fun onResponse(
                        call: Call<TKProfileData>,
                        response: Response<TKProfileData>
                ) {
                    if (response.isSuccessful) {
                        // A response can succeed at the HTTP level yet carry another statusCode;
                        // in that case its message is shown instead of the data.
                        if (response.body()!!.statusCode == 200) {
                            mUserInfo = response.body()!!.data

                            mUserID = mUserInfo.userID.toString()

                            mSalutationID = mUserInfo.salutationID.toString()
                            mFirstName = mUserInfo.firstName.toString()
                            mSurName = mUserInfo.surName.toString()
                            mDepartmentID = mUserInfo.departmentID.toString()
                            mJobTitleID = mUserInfo.jobTitleID.toString()
                            mPhone = mUserInfo.phoneNo.toString()
                            mEmailID = mUserInfo.emailID.toString()

                            // Both setters read mUserInfo, assigned just above; setPersonalInfo
                            // also arms the three lookup fields.
                            setCoreInfo()
                            setPersonalInfo()
                            if (mProgressDialog.isShowing) {
                                mProgressDialog.dismiss()
                            }
                        } else {
                            mHelper.showAlert(
                                    mContext,
                                    mMainLay,
                                    response.body()?.message.toString(),
                                    CommonValues.ALERT_FAILURE
                            )
                            if (mProgressDialog.isShowing) {
                                mProgressDialog.dismiss()
                            }
                        }
                    } else {
                        // Same alert and dismissal as the non-200 branch, for responses that
                        // failed at the HTTP level.
                        mHelper.showAlert(
                                mContext,
                                mMainLay,
                                response.body()?.message.toString(),
                                CommonValues.ALERT_FAILURE
                        )
                        if (mProgressDialog.isShowing) {
                            mProgressDialog.dismiss()
                        }
                    }
                }

                override fun onFailure(call: Call<TKProfileData>, t: Throwable) {
                    Log.e("Error", t.toString())
                    mHelper.showAlert(
                            mContext,
                            mMainLay,
                            "Server not reachable. Please try again later",
                            CommonValues.ALERT_FAILURE
                    )
                    if (mProgressDialog.isShowing) {
                        mProgressDialog.dismiss()
                    }
                }
            })
        } catch (e: Exception) {
            // Reached only when building or enqueuing the call throws; failures after enqueue
            // arrive in onFailure instead.
            e.printStackTrace()
            mHelper.showAlert(
                    mContext,
                    mMainLay,
                    "Server not reachable. Please try again later",
                    CommonValues.ALERT_FAILURE
            )
            if (mProgressDialog.isShowing) {
                mProgressDialog.dismiss()
            }
        }
    }

    private fun setToolbar() {
        // With exactly one back-stack entry the screen acts as a top-level page: the drawer icon
        // shows and opens TKMainActivity's drawer. Deeper in the stack, the back and more icons
        // show instead.
        if (mFragmentManager!!.mBackStackCount == 1) {
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility =
                    View.VISIBLE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility =
                    View.GONE
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility =
                    View.GONE

            mView.findViewById<ImageView>(R.id.toolbar_nav_icon)
                    .setOnClickListener(object :
                            View.OnClickListener {
                        override fun onClick(v: View) {
                            (activity as TKMainActivity).openDrawer()
                        }
                    })

            mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility =
                    View.GONE
            mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text =
                    "Profile"
        } else {
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility =
                    View.GONE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility =
                    View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility =
                    View.VISIBLE
        }
        // The save icon and notification badge show in both cases; onSaveData later attaches the
        // save action to this icon.
        mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility =
                View.VISIBLE

        mView.findViewById<RelativeLayout>(R.id.notification_count_layout)
                .visibility = View.VISIBLE
        val mHelper = TKHelper()
        mHelper.setNotificationCountwithNavigation(mDbHelper, mView, mFragmentManager)
    }

    /**
     * Each header icon toggles its section between VISIBLE and GONE and swaps the plus and minus
     * drawables to match. A section in any state other than VISIBLE opens on the first tap.
     */
    private fun onClickListener() {
        expandCoreImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (linCore.visibility == View.VISIBLE) {
                    expandCoreImg.setImageResource(R.drawable.ic_sg_expand_plus)
                    linCore.visibility = View.GONE
                } else {
                    expandCoreImg.setImageResource(R.drawable.ic_sg_expand_minus)
                    linCore.visibility = View.VISIBLE
                }
            }
        })
        expandPersonalImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                if (linPersonal.visibility == View.VISIBLE) {
                    expandPersonalImg.setImageResource(R.drawable.ic_sg_expand_plus)
                    linPersonal.visibility = View.GONE
                } else {
                    expandPersonalImg.setImageResource(R.drawable.ic_sg_expand_minus)
                    linPersonal.visibility = View.VISIBLE
                }
            }
        })
        expandPasswordImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (linPassword.visibility == View.VISIBLE) {
                    expandPasswordImg.setImageResource(R.drawable.ic_sg_expand_plus)
                    linPassword.visibility = View.GONE
                } else {
                    expandPasswordImg.setImageResource(R.drawable.ic_sg_expand_minus)
                    linPassword.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Fills the read-only core section: site URL from saved preferences, user type from the
     * profile, reporting names resolved locally, and the role name. The role text is null when no
     * role was found in onCreate.
     */
    private fun setCoreInfo() {
        textSiteURL.text = TKPrefs.getString("login_siteURL", "")
        textUserType.text = mUserInfo.userTypeName
        val mHelper = TKHelper()
        // A null reportingToID is passed on as an empty string.
        val reportingUsers = getReportingUsers(mUserInfo.reportingToID ?: "")
        textReportingTo.text = mHelper.removeLastChar(reportingUsers)
        textRoleAssigned.text = aSecRole?.securityRoleName
    }

    /**
     * Turns a comma-separated ID string into names from the local User table, each name followed
     * by a comma. IDs with no local match are skipped. Example: "a,b" where only a is found gives
     * "First Sur,". setCoreInfo then passes the result through removeLastChar.
     */
    private fun getReportingUsers(reportingToID: String): String {
        val builder = StringBuilder()
        val reportingToIDList = reportingToID.split(",").toTypedArray()
        if (reportingToIDList.isNotEmpty()) {
            for (reportingToIndex in reportingToIDList.indices) {
                val assignmentFilterList =
                        mDbHelper!!.getAssignedToUserInfo(
                                "User",
                                "",
                                reportingToIDList[reportingToIndex]
                        )

                // Only the first matching row per ID is used.
                if (assignmentFilterList.isNotEmpty()) {
                    builder.append(assignmentFilterList[0].firstName)
                    builder.append(" " + assignmentFilterList[0].surName)
                    builder.append(",")
                }
            }
        }

        return builder.toString()
    }

    /**
     * Fills the editable inputs, shows each lookup's display text for its stored ID, then arms the
     * three lookup fields with their list keys.
     */
    private fun setPersonalInfo() {
        firstNameEdit.setText(mUserInfo.firstName)
        surNameEdit.setText(mUserInfo.surName)
        phoneEdit.setText(mUserInfo.phoneNo)
        emailIDEdit.setText(mUserInfo.emailID)
        userNameEdit.setText(mUserInfo.username)

        // Kept separately because save sends this loaded user name, not the input's text.
        mUserName = mUserInfo.username.toString()

        // The user name is shown but cannot be edited; the email stays editable.
        userNameEdit.isEnabled = false
        emailIDEdit.isEnabled = true


        salutationSpinnerEdit.setText(
                mDbHelper!!.getListValueFromID(
                        "ListValue",
                        mUserInfo.salutationID.toString()
                )
        )
        departmentSpinnerEdit.setText(
                mDbHelper!!.getListValueFromID(
                        "ListValue",
                        mUserInfo.departmentID.toString()
                )
        )
        jobTitleSpinnerEdit.setText(
                mDbHelper!!.getListValueFromID(
                        "ListValue",
                        mUserInfo.jobTitleID.toString()
                )
        )

        // Each GUID selects the group of ListValue rows that feeds that field's dialog. The field
        // name decides which layout gets the chosen ID as its tag and which ID field the choice
        // updates.
        setSpinnerField(
                salutationSpinnerEdit, "B176E971-81A8-4658-B5D4-EA95466A3681",
                "Salutation"
        )
        setSpinnerField(
                departmentSpinnerEdit, "FB22D19C-C9F4-4520-8606-725C3B16A729",
                "Department"
        )
        setSpinnerField(
                jobTitleSpinnerEdit, "ABD62A84-DDD5-428C-8BBB-BD81C4CA4F2F",
                "Job Title"
        )
    }

    /**
     * Makes the input act like a drop-down: it cannot take focus, show the keyboard or a cursor,
     * and a tap opens the selection dialog. The list is read once here, so the dialog shows the
     * rows as they stood when the profile loaded.
     */
    private fun setSpinnerField(
            aSpinnerEDT: TextInputEditText,
            aListValueID: String,
            aFieldName: String
    ) {
        aSpinnerEDT.isFocusable = false
        aSpinnerEDT.showSoftInputOnFocus = false
        aSpinnerEDT.isCursorVisible = false

        val aList =
                mDbHelper!!.getListValue(
                        "ListValue",
                        aListValueID
                )

        // Any field name other than Department or Job Title maps to the salutation layout.
        aSpinnerEDT.setOnClickListener {
            customSingleDialog(
                    aSpinnerEDT,
                    when (aFieldName) { "Department" -> departmentSpinnerLayout; "Job Title" -> jobTitleSpinnerLayout; else -> salutationSpinnerLayout },
                    aList,
                    aFieldName
            )
        }
        mSingleSelectionAdapter = TKSingleSelectionAdapter(mContext as FragmentActivity, aList)
    }

    /**
     * Opens a non-cancelable search-and-pick dialog for one lookup field. Rows with a null or
     * empty textField are dropped, and the row whose listValueID equals the field's current ID is
     * pre-checked. OK copies the adapter's chosen name into the input and its ID into the layout
     * tag and the matching ID field; Cancel only closes the dialog.
     */
    fun customSingleDialog(
            aSpinnerEDT: TextInputEditText,
            aSpinnerLAYTag: TextInputLayout,
            aListID: ArrayList<ListValue>, aFiledName: String?
    ) {
        var aListFilerList: ArrayList<ListValue> = ArrayList()
        if (aListID.size > 0) {
            for (index in 0 until aListID.size) {
                // Example: rows with text "Mr", "" and null leave only "Mr" in the list.
                if (!(aListID[index].textField == null || aListID[index].textField!!.isEmpty())) {
                    aListFilerList.add(aListID[index])
                }
            }
        }
        val listID = when (aFiledName) {
            "Salutation" -> {
                mSalutationID
            }
            "Department" -> {
                mDepartmentID
            }
            "Job Title" -> {
                mJobTitleID
            }

            else -> ""
        }
        // An ID that matches no row leaves nothing pre-checked.
        for (listIndex in 0 until aListFilerList.size) {
            if (aListFilerList[listIndex].listValueID == listID) {
                (aListFilerList[listIndex]).isCheck = true
            }
        }
        val aDialog = Dialog(mContext)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside taps do not close the dialog; only OK or Cancel do.
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_filter)

        val aItemRC = aDialog.findViewById(R.id.list_item) as RecyclerView?
        val okTXT = aDialog.findViewById(R.id.ok_TXT) as TextView
        val lableTXT = aDialog.findViewById(R.id.lable_txt) as TextView
        val cancelTXT = aDialog.findViewById(R.id.cancel_TXT) as TextView
        val aNoDataTXT = aDialog.findViewById(R.id.no_list_data_found) as TextView
        val itemSearchEDT = aDialog.findViewById(R.id.item_search_EDT) as EditText

        // Re-filters after each edit; the other two TextWatcher callbacks have empty bodies.
        itemSearchEDT.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                // Always filters the full non-empty list rather than the previous result, so
                // deleting characters widens the list again.
                filter(s.toString(), aListFilerList, aNoDataTXT, aItemRC, aFiledName)
            }
        })

        lableTXT.text =
                mContext.getString(R.string.lookup_title) + " " + aFiledName

        // An empty list shows the no-data text instead, e.g. "No department found" for the field
        // name Department.
        if (aListFilerList.size > 0) {
            aItemRC!!.visibility = View.VISIBLE
            aNoDataTXT.visibility = View.GONE
        } else {
            aNoDataTXT.visibility = View.VISIBLE
            aItemRC!!.visibility = View.GONE
            aNoDataTXT.text = "No " + aFiledName!!.lowercase() + " found"
        }
        aItemRC!!.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        // Replaces the shared adapter, so the OK handler and filter act on this dialog's list.
        mSingleSelectionAdapter = TKSingleSelectionAdapter(mContext as FragmentActivity, aListFilerList)
        aItemRC.adapter = mSingleSelectionAdapter
        aDialog.show()

        okTXT.setOnClickListener {
            mHelper.hideKeyboard(mContext)

            val listVal = mSingleSelectionAdapter.dataName

            // The layout tag keeps the chosen ID beside the field; the when below also stores it
            // in the ID field that sendData posts.
            aSpinnerLAYTag.tag = mSingleSelectionAdapter.dataID
            aSpinnerEDT.setText(listVal)

            // Only these three names update an ID field; any other name changes just the displayed
            // text and the tag.
            when (aFiledName) {
                "Salutation" -> {
                    mSalutationID = mSingleSelectionAdapter.dataID
                }
                "Department" -> {
                    mDepartmentID = mSingleSelectionAdapter.dataID
                }
                "Job Title" -> {
                    mJobTitleID = mSingleSelectionAdapter.dataID
                }
            }

            TKHelper().hideKeyboard(mContext)
            aDialog.dismiss()
        }
        cancelTXT.setOnClickListener {
            TKHelper().hideKeyboard(mContext)
            aDialog.dismiss()
        }
    }

    /**
     * Keeps rows whose textField or surName contains the search text, ignoring case, and pushes
     * them to the shared adapter. An empty search matches every row. With no match, the adapter
     * keeps its previous rows, and the list is hidden behind a message such as No job title found
     * for "x".
     */
    private fun filter(
            aSearchSTR: String?,
            aItem: ArrayList<ListValue>,
            aNoRecordTXT: TextView,
            aItemRC: RecyclerView?,
            aFiledName: String?
    ) {
        val filteredName = ArrayList<ListValue>()
        for (s in aItem) {
            if (s.textField!!.lowercase()
                            .contains(aSearchSTR!!.lowercase()) || s.surName!!.lowercase().contains(aSearchSTR.lowercase())
            ) {
                filteredName.add(s)
            }
        }

        if (filteredName.size > 0) {
            aNoRecordTXT.visibility = View.GONE
            aItemRC!!.visibility = View.VISIBLE
            mSingleSelectionAdapter.filterList(filteredName)
        } else {
            aNoRecordTXT.visibility = View.VISIBLE
            aNoRecordTXT.text =
                    "No " + aFiledName!!.lowercase() + " found for \"" + aSearchSTR + "\""
            aItemRC!!.visibility = View.GONE
        }
    }

    /**
     * Each tap on the save icon re-reads the text and password inputs into the shared fields, then
     * validates and sends, but only when online. The password inputs are looked up through
     * requireView at tap time rather than held from init.
     */
    private fun onSaveData() {
        mView.findViewById<ImageView>(R.id.common_nav_save_img)
                .setOnClickListener {

                    // Lookup IDs are not read here; they already hold the loaded value or the last
                    // dialog choice.
                    mFirstName = firstNameEdit.text.toString()
                    mSurName = surNameEdit.text.toString()

                    mPhone = phoneEdit.text.toString()
                    mEmailID = emailIDEdit.text.toString()

                    mOldPassword = requireView().findViewById<TextInputEditText>(R.id.old_password_EDT).text.toString()
                    mNewPassword = requireView().findViewById<TextInputEditText>(R.id.new_password_EDT).text.toString()
                    mReTypeNewPassword = requireView().findViewById<TextInputEditText>(R.id.re_new_password_EDT).text.toString()

                    val aNetwork = NetworkManager()
                    if (aNetwork.isInternetOn(mContext)) {
                        if (checkValidation()) {
                            sendData()
                        }
                    } else {
                        mHelper.showAlert(mContext, mMainLay, "You're offline", CommonValues.ALERT_FAILURE)
                    }
                }
    }

    /**
     * Posts the whole profile as one JSON object. A blank password is sent as an empty string. A
     * non-blank one is encrypted with Crypto first, and newline characters are removed from the
     * encrypted text.
     */
    private fun sendData() {

        // Unselected lookups are sent as the empty GUID
        if (mSalutationID == "") {
            mSalutationID = "00000000-0000-0000-0000-000000000000"
        }
        if (mDepartmentID == "") {
            mDepartmentID = "00000000-0000-0000-0000-000000000000"
        }
        if (mJobTitleID == "") {
            mJobTitleID = "00000000-0000-0000-0000-000000000000"
        }
        // Every callback path below dismisses this dialog.
        mProgressDialog.setMessage("Loading...")
        mProgressDialog.show()
        mProgressDialog.setCancelable(false)

        val crypto = Crypto()

        var aOldPassword = ""
        if(mOldPassword != ""){
            aOldPassword = crypto.encrypt(mOldPassword, "REPLACE_WITH_KEY")
        }

        var aNewPassword = ""
        if(mNewPassword != ""){
            aNewPassword = crypto.encrypt(mNewPassword, "REPLACE_WITH_KEY")
        }

        // These property names are the keys the server receives. The same object is later written
        // to the local User table, so renaming a key affects both.
        val aJsonObj = JsonObject()
        aJsonObj.addProperty("UserID", mUserID)
        aJsonObj.addProperty("OSType", "1")
        aJsonObj.addProperty("UserName", mUserName)
        aJsonObj.addProperty("OldPassword", aOldPassword.replace("\n",""))
        aJsonObj.addProperty("NewPassword", aNewPassword.replace("\n",""))
        aJsonObj.addProperty("FirstName", mFirstName)
        aJsonObj.addProperty("SurName", mSurName)
        aJsonObj.addProperty("EmailID", mEmailID)
        aJsonObj.addProperty("PhoneNo", mPhone)
        aJsonObj.addProperty("SalutationID", mSalutationID)
        aJsonObj.addProperty("DepartmentID", mDepartmentID)
        aJsonObj.addProperty("JobTitleID", mJobTitleID)
        // ModifiedOn and ModifiedBy come from TKHelper at send time.
        aJsonObj.addProperty("ModifiedOn", mHelper.getUTCTime())
        aJsonObj.addProperty("ModifiedBy", mHelper.getCurrentUser())

        val apiService: TKWebserviceInterface = TKApiClient.getService()

        val jsonResponse: Call<TKProfileData> = apiService.getProfileData(
                aJsonObj,
                TKHelper.addAuthHeader(mContext)
        )

        jsonResponse.enqueue(object : Callback<TKProfileData> {
            override fun onResponse(
                    call: Call<TKProfileData>,
                    response: Response<TKProfileData>
            ) {
                // Both a null body (as with an HTTP error) and any non-200 status take the failure
                // branch.
                if (response.body() != null && response.body()!!.statusCode == 200) {
                    if (mProgressDialog.isShowing) {
                        mProgressDialog.dismiss()
                    }
                    // Writes the values just sent into the local User table.
                    mDbHelper!!.updateUserTable(
                            "User",
                            aJsonObj
                    )
                    // The token refresh signs in with the stored password: it is the new one now.
                    if (mNewPassword != "") TKPrefs.putString("login_password", mNewPassword)
                    // Shown after the local update and the password store; the progress dialog was
                    // already dismissed above.
                    mHelper.showAlert(mContext, "Saved Successfully")
                } else {
                    mHelper.showAlert(
                            mContext,
                            mMainLay,
                            response.body()?.message.toString(),
                            CommonValues.ALERT_FAILURE
                    )
                    if (mProgressDialog.isShowing) {
                        mProgressDialog.dismiss()
                    }
                }
            }

            override fun onFailure(call: Call<TKProfileData>, t: Throwable) {
                Log.e("Error", t.toString())
                mHelper.showAlert(
                        mContext,
                        mMainLay,
                        "Server not reachable. Please try again later",
                        CommonValues.ALERT_FAILURE
                )
                if (mProgressDialog.isShowing) {
                    mProgressDialog.dismiss()
                }
            }
        })
    }
    /**
     * Checks the captured fields in a fixed order and shows only the first problem. First name,
     * surname and email are required. If old and new password are both empty, the profile saves
     * without a password change, whatever the confirm field holds. Otherwise, in order: a new
     * password is required, a confirmation is required, the two must match, the old password must
     * differ, the new one needs at least six characters, and the old one must be given.
     */
    fun checkValidation(): Boolean{
        if(mFirstName == ""){
            mHelper.showAlert(
                    mContext,
                    mMainLay,
                    "Please Enter First Name",
                    CommonValues.ALERT_FAILURE
            )
            return false
        } else if(mSurName == ""){
            mHelper.showAlert(
                    mContext,
                    mMainLay,
                    "Please Enter SurName",
                    CommonValues.ALERT_FAILURE
            )
            return false
        }else if(mEmailID == ""){
            mHelper.showAlert(
                    mContext,
                    mMainLay,
                    "Please Enter Email-ID",
                    CommonValues.ALERT_FAILURE
            )
            return false
        }
        else if( mOldPassword.isEmpty() && mNewPassword.isEmpty()){
            return true

        } else if(mOldPassword.isNotEmpty() || mNewPassword.isNotEmpty() || mReTypeNewPassword.isNotEmpty()) {

            if (mNewPassword.isEmpty()) {
                mHelper!!.showAlert(
                        mContext,
                        mMainLay,
                        "Please Enter New Password",
                        CommonValues.ALERT_FAILURE
                )

            } else if (mNewPassword.isNotEmpty() && mReTypeNewPassword.isEmpty()) {
                mHelper!!.showAlert(
                        mContext,
                        mMainLay,
                        "Please Enter Confirm Password",
                        CommonValues.ALERT_FAILURE
                )

            } else if (mNewPassword != mReTypeNewPassword) {

                mHelper!!.showAlert(
                        mContext,
                        mMainLay,
                        "Password's does not match",
                        CommonValues.ALERT_FAILURE
                )
            } else if (mOldPassword == mReTypeNewPassword) {

                // In this branch the new and confirm values are already equal, so this compares
                // the old password with the new one.
                mHelper!!.showAlert(
                        mContext,
                        mMainLay,
                        "Seems new password has no changes",
                        CommonValues.ALERT_FAILURE
                )
            } else if (mNewPassword.isNotEmpty() && mNewPassword.length < 6) {

                mHelper!!.showAlert(
                        mContext,
                        mMainLay,
                        "Password must contain at-least 6 characters",
                        CommonValues.ALERT_FAILURE
                )
            } else {

                // Here the new password already has at least six characters, so this alerts
                // exactly when the old password is empty.
                if(mOldPassword.isEmpty() && mNewPassword.isNotEmpty() && mNewPassword.length > 1) {
                    mHelper!!.showAlert(
                            mContext,
                            mMainLay,
                            "Please Enter Old password",
                            CommonValues.ALERT_FAILURE
                    )
                } else {
                    return true
                }
            }
        }
        // Every alert branch inside the password block falls through to here.
        return false
    }

    /**
     * Refreshes the notification badge in this fragment's view; it reads mView, so onCreateView
     * must have run first.
     */
    fun setNotificationCount() {
        val helper = TKHelper()
        helper.setNotificationCount(mDbHelper, mView)
    }
}
