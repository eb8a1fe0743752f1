/*
 * Hosts a five-page ViewPager for one checklist entry and, when the save icon is tapped, gathers,
 * checks and stores what the child fragments hold. formValidation walks the pages in adapter
 * order. While the shared checklistEntryID is empty, only the Notes page counts, and accepting the
 * notes creates the entry. After that it reads core values, question answers, comments and
 * signatures, and the four mBool flags decide whether a Save/Complete dialog appears. Either
 * button runs insertAllCheckListValuesintoDB, which passes every table to TKInsertHelper, and then
 * pops the back stack. Core values are read from the companion list aCommonCheckListArrayList,
 * which init empties for each new view.
 */
package com.pelronix.reilcrm.screens.checklist

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKDbHelperChecklist
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.helper.TKInsertHelper
import com.pelronix.reilcrm.pojo.CommonChecklistCoreSaveValue
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntry
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntryComments
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntryCoreMultiple
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntryCoreValues
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntryQuesAns
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntryQuesMultiple
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntrySignatures
import com.pelronix.reilcrm.pojo.checklist.ChecklistHeader
import com.pelronix.reilcrm.pojo.checklist.ChecklistQuestion
import com.pelronix.reilcrm.utils.Logger
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.util.Locale

/**
 * Every setup step needs the fragment attached to a non-null activity. When the fragment sits
 * first on the back stack, the drawer icon's click also casts that activity to TKMainActivity.
 */
class TKCheckListTabController : Fragment() {

    lateinit var mView: View
    lateinit var mDBHelper: TKDbHelper
    lateinit var mTKInsertHelper: TKInsertHelper
    lateinit var mDBHelperChecklist: TKDbHelperChecklist
    val mTKHelper = TKHelper()
    /**
     * Holds the from_Module argument. Its internal name becomes part of the folder path under
     * which signature bitmaps are turned into files.
     */
    private var mModule: Module? = null
    private var mContext: Context? = null
    /**
     * All four flags must be true for formValidation to offer the save dialog. The core and
     * question flags are recomputed on each save tap. The comments and signature flags are only
     * ever set to true, so in the shown code they never hold the dialog back.
     */
    private var mBoolCoreInformation = true
    private var mBoolComments = true
    private var mBoolQuestions = true
    private var mBoolSignature = true
    lateinit var mFragmentList: ArrayList<Fragment>
    lateinit var tabLayout: TabLayout
    /**
     * Holds the optional ChecklistID argument. It is copied into every core value row and into
     * each child fragment's arguments.
     */
    private var mChecklistID: String? = null
    /**
     * Holds the SCREEN argument. "1" picks the update paths: stored multi-select rows are compared
     * with the new selection, modified fields are stamped and one back press follows the save. "0"
     * picks the insert paths and two back presses. A null value matches neither branch wherever it
     * is compared with ==.
     */
    private var mIsEdit: String? = null
    private var mRecordID: String = ""
    private var mInternalName: String = ""
    /**
     * Holds the CompletedOn argument, which is forwarded to the child fragments only when it is
     * non-empty.
     */
    private var mCompletedDate: String? = null
    /**
     * Holds the IScompleted argument. "1" hides the save icon and opens the pager on the Questions
     * page.
     */
    private var mIsCompleted: String? = null
    private var mModuleID: String = ""
    private var aCheckListEntryList = ArrayList<ChecklistEntry>()
    /**
     * Rows are built by insertcoreinformation and handed to the insert helper in one batch.
     */
    private var aChecklistEntryCoreValues = ArrayList<ChecklistEntryCoreValues>()
    /**
     * This list and the comments list below are replaced in formValidation by the child fragment's
     * own list object, not by a copy, so later changes made in that fragment are seen here too.
     */
    private var mCheckListEntrySignatureList = ArrayList<ChecklistEntrySignatures>()
    private var mcheckListEntryCommentsList = ArrayList<ChecklistEntryComments>()
    /**
     * These three lists are rebuilt on every pass over the Questions page. They hold the answers
     * to write, the multi-select rows for an existing entry (both deletions and additions) and the
     * multi-select rows for a new entry.
     */
    private var achecklistEntryQuesAnslist = ArrayList<ChecklistEntryQuesAns>()
    private var aChecklistEntryQuesMultipleListUpdate = ArrayList<ChecklistEntryQuesMultiple>()
    private var aChecklistEntryQuesMultipleListAdd = ArrayList<ChecklistEntryQuesMultiple>()
    private var mFormId: String = ""
    /**
     * Starts as a blank Module in getBundleValue and is then replaced from the pass_Module
     * argument. It supplies the module ID and a toolbar title.
     */
    private lateinit var aObjectModule: Module
    /**
     * Read from the same pass_Module key as aObjectModule and forwarded unchanged to every child
     * fragment.
     */
    private var mPassModule: Module? = null
    /**
     * Used for the back presses after saving and for the back stack depth that setToolbar checks.
     */
    private var mFragmentManager: TKFragmentManager? = null
    private val mLogger = Logger()
    private lateinit var viewPager: ViewPager

    /**
     * Static state shared by every instance, which outlives any one view. An empty
     * checklistEntryID means no entry exists yet. In that case formValidation only handles the
     * Notes page and setupViewPager opens on Notes. This class sets the ID from the first row the
     * Notes fragment produces. Because it is public, code outside this class can also read or
     * change it.
     */
    companion object {
        /**
         * Accessing this list before some instance's init has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var aCommonCheckListArrayList: ArrayList<CommonChecklistCoreSaveValue>
        var checklistEntryID: String = ""
    }

    /**
     * Any exception from inflating or setting up the view is printed rather than rethrown.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        try {
            mView = inflater.inflate(R.layout.checklist_tab_layout, container, false)
            init()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return mView
    }

    /**
     * Order matters here. The helpers and mFragmentManager must exist before setToolbar runs.
     * getBundleValue must fill mIsEdit, mIsCompleted and aObjectModule before setToolbar and
     * setupViewPager read them. setupViewPager must fill mFragmentList before the save click can
     * reach formValidation. A failure at any step is printed, and the remaining steps are skipped.
     */
    private fun init() {
        try {
            // activity!! throws if the fragment is not attached; the catch then leaves every later
            // field unset.
            mContext = activity!!
            mDBHelper = TKDbHelper(mContext!!)
            mTKInsertHelper = TKInsertHelper(mContext!!)
            mDBHelperChecklist = TKDbHelperChecklist(mContext!!)
            viewPager = mView.findViewById(R.id.viewpager)
            tabLayout = mView.findViewById(R.id.tabs)
            mFragmentManager = TKFragmentManager(activity!!)
            mDBHelper = TKDbHelper(activity!! as Context)
            // Resetting the static list here drops any core values gathered by an earlier
            // instance.
            aCommonCheckListArrayList = ArrayList()
            getBundleValue()
            setToolbar()
            setupViewPager(viewPager)
            clickListener()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The save icon is the only way into validation and saving. setToolbar hides it at the root of
     * the back stack and for completed checklists.
     */
    private fun clickListener() {
        try {
            mView.findViewById<ImageView>(R.id.common_nav_save_img).setOnClickListener {
                formValidation()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Walks mFragmentList in adapter order: Core Information 0, Questions 1, Comments 2, Notes 3,
     * Signature 4. With no entry yet, only the Notes page is handled and the walk stops there.
     * With an entry, every page is visited. Core values and question answers are checked, comments
     * and signatures are captured, and the save dialog is raised from the Questions step. Failed
     * checks raise alerts whose OK button jumps to the page at fault.
     */
    private fun formValidation() {
        try {
            val size = mFragmentList.size
            run loop@{
                for (i in 0..size - 1) {
                    val fragment = mFragmentList[i]
                    // Tested on every page rather than once. If the insert below throws after
                    // checklistEntryID has been assigned, the catch lets the walk continue, and
                    // the later pages take the existing-entry branch.
                    if (checklistEntryID.isEmpty()) {
                        if (fragment is TKNotesFragment) {
                            val aFragment: TKNotesFragment = fragment
                            aFragment.setViewPagerandPostion(viewPager, i)
                            aFragment.aCheckListEntryList
                            // A non-empty list means the notes were accepted. The first row's ID
                            // becomes the shared entry ID that every later write uses.
                            if (aFragment.aCheckListEntryList.size > 0) {
                                try {
                                    checklistEntryID = (aFragment.aCheckListEntryList
                                            .get(0) as ChecklistEntry).getChecklistEntryID()!!
                                    aCheckListEntryList.addAll(aFragment.aCheckListEntryList)

                                    // The entry row is passed on at once, before any other data,
                                    // so later saves attach core values, answers, comments and
                                    // signatures to an entry that already has an ID.
                                    mTKInsertHelper.insertChecklistEntryData(
                                        aCheckListEntryList,
                                        "1"
                                    )

                                    // Locking the accept box stops the notes from being
                                    // un-accepted once the entry exists.
                                    aFragment.cbAccept.isChecked = true
                                    aFragment.cbAccept.isClickable = false
                                    aFragment.cbAccept.isFocusable = false
                                    // Code "0" moves the pager to Core Information when OK is
                                    // pressed.
                                    tabChangeAlertNotes("Checklist Created", "0")
                                    return@loop
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                // Code "3" sends the user back to the Notes page.
                                tabChangeAlertNotes("Please accept the notes", "3")
                                return@loop
                            }
                        }
                    } else {
                        // getFormValue runs before checkValidationChecklist, which reads the
                        // shared core value list and sets mBoolCoreInformation. The Questions step
                        // relies on that flag, and it sees the new value because Core Information
                        // comes first in the page order.
                        if (fragment is TKCoreInformationFragment) {
                            val aFragment: TKCoreInformationFragment = fragment
                            aFragment.getFormValue()
                            aFragment.setViewPagerandPostion(viewPager, i)
                            checkValidationChecklist()
                        } else if (fragment is TKSignatureFragment) {
                            val aFragment: TKSignatureFragment = fragment
                            aFragment.setViewPagerandPostion(viewPager, i)
                            // An empty list leaves mBoolSignature and the previously captured
                            // signature list as they were.
                            if (aFragment.aCheckListEntrySignatureList.size > 0) {
                                val count = aFragment.aCheckListEntrySignatureList.size
                                for (i in 0..count - 1) {
                                    // Each signature bitmap goes to bitmapToFileChecklistCoreInfo
                                    // with a folder path made of the checklist string, a slash and
                                    // mModule's internal name. The returned path is set as the
                                    // row's signature image URL. mModule must be non-null at this
                                    // point.
                                    val aSignatureImageURL = TKHelper().bitmapToFileChecklistCoreInfo(
                                        aFragment.aCheckListEntrySignatureList.get(i).getSignBitmap(),
                                        mContext!!,
                                        getString(R.string.checklist) + "/" + mModule!!.getInternalName()
                                    )
                                    aFragment.aCheckListEntrySignatureList.get(i).setSignatureImageURL(aSignatureImageURL)
                                }
                                mBoolSignature = true
                                mCheckListEntrySignatureList = aFragment.aCheckListEntrySignatureList
                            }
                        } else if (fragment is TKCommentsFragment) {
                            val aFragment: TKCommentsFragment = fragment
                            aFragment.setViewPagerandPostion(viewPager, i)
                            if (aFragment.checkListEntryCommentsList.size > 0) {
                                mcheckListEntryCommentsList = aFragment.checkListEntryCommentsList
                                mBoolComments = true
                            }
                        } else if (fragment is TKQuestionsFragment) {
                            val aFragment: TKQuestionsFragment = fragment
                            aFragment.setViewPagerandPostion(viewPager, i)
                            // Cleared at the start of each pass, so a second save tap does not
                            // queue the same answers or multi-select rows twice.
                            achecklistEntryQuesAnslist.clear()
                            aChecklistEntryQuesMultipleListUpdate.clear()
                            aChecklistEntryQuesMultipleListAdd.clear()
                            // Questions are only checked when core information passed. Otherwise
                            // no answers are collected, and the final test below also fails on the
                            // core flag, so no dialog appears.
                            if (mBoolCoreInformation && aFragment.getMChecklistHeader().size > 0) {
                                val size = aFragment.getMChecklistHeader().size
                                // The label lets the first failing question leave both the header
                                // loop and the question loop at once.
                                headers@ for (index in 0..size - 1) {
                                    val queslistSize = (aFragment.getMChecklistHeader().get(index) as
                                            ChecklistHeader).getHeaderQuestion().size
                                    for (subindex in 0..queslistSize - 1) {
                                        val checklistEntryQuesAns =
                                            (aFragment.getMChecklistHeader().get(index) as ChecklistHeader).getHeaderQuestion()
                                                .get(subindex) as ChecklistQuestion
                                        // Every answer is tied to the current entry before it is
                                        // checked, including answers that are then rejected.
                                        checklistEntryQuesAns.getAnswerByQuestion()
                                            .setChecklistEntryID(checklistEntryID)
                                        if (!checklistEntryQuesAns.getAnswerByQuestion().getPhotoLocation()
                                                .isNullOrEmpty()
                                        ) {
                                            if (!checklistEntryQuesAns.getAnswerByQuestion()
                                                    .getPhotoLocation()!!.startsWith("http")
                                            ) {
                                                val file = File(
                                                    checklistEntryQuesAns.getAnswerByQuestion()
                                                        .getPhotoLocation()!!
                                                )
                                            }
                                        }

                                        // The check raises its own alert for most failures (code
                                        // "1", back to Questions), so only the flag and the break
                                        // are needed here. Answers accepted before the failure
                                        // stay in the list, but they are only written through the
                                        // dialog, which is not shown.
                                        if (!checkCheckListQueAnsValidation(
                                                (aFragment.getMChecklistHeader().get(index) as ChecklistHeader).getHeaderQuestion()[subindex]
                                            )
                                        ) {
                                            mBoolQuestions = false
                                            break@headers
                                        } else {
                                            // "1" marks a multi-select answer whose text is a
                                            // comma-separated list of IDs. The text "MultiSelect"
                                            // counts as no selection: no rows are built, and the
                                            // answer itself still carries that text into the write
                                            // list.
                                            if (checklistEntryQuesAns.getAnswerByQuestion().getIsMultiSelect() == "1") {
                                                var aArrayValueList = checklistEntryQuesAns.getAnswerByQuestion()
                                                    .getAnswerText()!!
                                                if (aArrayValueList == "MultiSelect") {
                                                    aArrayValueList = ""
                                                }
                                                if (aArrayValueList.isNotEmpty()) {
                                                    // With mIsEdit "1", the stored rows are compared
                                                    // against the selection. Otherwise one new row is
                                                    // prepared for each selected ID.
                                                    if (mIsEdit == "1") {
                                                        updateCheckListQueMultiSelectValues(
                                                            aArrayValueList,
                                                            checklistEntryQuesAns.getAnswerByQuestion()
                                                                .getChecklistEntryQuesID()
                                                        )
                                                    } else {
                                                        addCheckListQueMultiSelectValues(
                                                            checklistEntryQuesAns.getAnswerByQuestion(),
                                                            aArrayValueList
                                                        )
                                                    }
                                                }
                                            }
                                            // The question type is looked up again for each
                                            // accepted answer. For the Decimal type, the answer
                                            // text is replaced with convertDecimalValue's result
                                            // for the argument "2" before the answer joins the
                                            // write list.
                                            val checkListQuestionType =
                                                mDBHelperChecklist.getChecklistQuestionType(
                                                    "ChecklistQuestionType",
                                                    checklistEntryQuesAns.getChecklistQuestionTypeID()!!
                                                )
                                            if (checkListQuestionType.getQuestionTypeName()
                                                    .equals("Decimal")
                                            ) {
                                                checklistEntryQuesAns.getAnswerByQuestion()
                                                    .setAnswerText(
                                                        TKHelper().convertDecimalValue(
                                                            checklistEntryQuesAns.getAnswerByQuestion()
                                                                .getAnswerText(), "2"
                                                        )
                                                    )
                                            }

                                            // Each accepted question sets the flag back to true.
                                            // After the loops it is therefore false only when a
                                            // question broke out of them.
                                            achecklistEntryQuesAnslist.add(checklistEntryQuesAns.getAnswerByQuestion())
                                            mBoolQuestions = true
                                        }
                                    }
                                }
                            }
                            if (mBoolCoreInformation && mBoolQuestions && mBoolComments && mBoolSignature) {
                                // The dialog does not block. The walk goes on to the Comments and
                                // Signature pages before the user can press a button, so by then
                                // mcheckListEntryCommentsList and mCheckListEntrySignatureList
                                // hold this pass's values, and the button handlers write those.
                                tabChangeAlert(mContext!!, "Are you sure to save the checklist?")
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
     * Compares the comma-separated selection objMsg with the list value IDs already stored for one
     * answer. Stored IDs missing from the selection have their rows marked deleted, and selected
     * IDs with no stored row get new rows. Both kinds go into
     * aChecklistEntryQuesMultipleListUpdate, which is written when mIsEdit is "1". For example,
     * stored A,B and the text "B,C" mark A deleted, add a row for C and leave B untouched.
     */
    private fun updateCheckListQueMultiSelectValues(objMsg: String, aChecklistEntryQuesID: String?) {
        try {
            val mDataTitle = mDBHelperChecklist.getChecklistMultiselectListValueFromID(
                "ChecklistEntryQuesMultiple",
                aChecklistEntryQuesID!!
            )
            var aSelectedIdList = ArrayList<String>()

            if (objMsg.contains(",")) {
                // Parts are compared exactly as split, with no trimming, so an ID only matches a
                // stored one when the two are written the same way.
                aSelectedIdList = objMsg.split(",") as ArrayList<String>
            } else {
                aSelectedIdList.add(objMsg)
            }

            var aCommonValueId = aSelectedIdList

            // aNewId is the same list object as mDataTitle. removeAll therefore changes the
            // fetched list itself and leaves only the deselected IDs in it, which is why the
            // stored IDs are fetched again further down.
            var aNewId = mDataTitle
            aNewId.removeAll(aCommonValueId)

            // All stored rows for this answer, searched to find the row behind each deselected ID.
            var aSelectedData =
                mDBHelperChecklist.getAllChecklistEntryQuesMultiple(
                    "ChecklistEntryQuesMultiple",
                    aChecklistEntryQuesID
                )

            // entries no longer selected are flagged as deleted
            val aNewIdsize = aNewId.size
            // Each deselected ID is matched against every stored row by list value ID. A match
            // keeps its own IDs and created fields, gets the current UTC time and user as modified
            // stamps and IsLocal "1", and is queued in the update list.
            for (i in 0..aNewIdsize - 1) {
                if (aSelectedData.size > 0) {
                    val aSize = aSelectedData.size
                    for (j in 0..aSize - 1) {
                        if (aNewId[i] == aSelectedData[j].getListValueID()) {
                            val aChecklistEntryQuesMultipleID = aSelectedData[j].getChecklistEntryQuesMultipleID()
                            val aChecklistEntryQuesID = aSelectedData[j].getChecklistEntryQuesID()
                            val aListValueID = aSelectedData[j].getListValueID()
                            val aCreatedOn = aSelectedData[j].getCreatedOn()
                            val aModifiedOn = TKHelper().getUTCTime()
                            val aModifiedBy = TKHelper().getCurrentUser()
                            val aIsDeleted = "1"
                            val aIsLocal = "1"
                            aSelectedData[j].setModifiedOn(aModifiedOn)
                            aSelectedData[j].setModifiedBy(aModifiedBy)
                            aSelectedData[j].setIsDeleted(aIsDeleted)
                            aSelectedData[j].setIsLocal(aIsLocal)
                            aChecklistEntryQuesMultipleListUpdate.add(aSelectedData[j])
                        }
                    }
                }
            }

            val mDataTitle1 = mDBHelperChecklist.getChecklistMultiselectListValueFromID(
                "ChecklistEntryQuesMultiple", aChecklistEntryQuesID
            )
            var aSelectedIdList1 = ArrayList<String>()
            if (objMsg.contains(",")) {
                aSelectedIdList1 = objMsg.split(",") as ArrayList<String>
            } else {
                aSelectedIdList1.add(objMsg)
            }

            // newly selected values get fresh entries
            var aNewId1 = aSelectedIdList1
            // removeAll leaves only the selected IDs that have no stored row yet. Each gets a new
            // upper-cased unique ID, created stamps, empty modified fields and IsDeleted "0".
            aNewId1.removeAll(mDataTitle1)
            val newAdd1 = aNewId1.size

            for (j in 0..newAdd1 - 1) {

                val aChecklistEntryQuesMultipleID = TKHelper().createUniqueId().uppercase(Locale.getDefault())
                var aChecklistEntryQuesIDId = aChecklistEntryQuesID
                val aListValueID = aNewId1[j]
                val aCreatedOn = TKHelper().getUTCTime()
                val aCreatedBy = TKHelper().getCurrentUser()
                val aModifiedOn = ""
                val aModifiedBy = ""
                val aIsDeleted = "0"
                val aIsLocal = "1"
                val aChecklistQuesMultiple = ChecklistEntryQuesMultiple()
                aChecklistQuesMultiple.setChecklistEntryQuesMultipleID(aChecklistEntryQuesMultipleID)
                aChecklistQuesMultiple.setChecklistEntryQuesID(aChecklistEntryQuesIDId)
                aChecklistQuesMultiple.setCreatedBy(aCreatedBy)
                aChecklistQuesMultiple.setCreatedOn(aCreatedOn)
                aChecklistQuesMultiple.setIsDeleted(aIsDeleted)
                aChecklistQuesMultiple.setModifiedOn(aModifiedOn)
                aChecklistQuesMultiple.setModifiedBy(aModifiedBy)
                aChecklistQuesMultiple.setListValueID(aListValueID)
                aChecklistQuesMultiple.setIsLocal(aIsLocal)

                // New rows also go into the update list, so in edit mode one write carries both
                // the deletions and the additions.
                aChecklistEntryQuesMultipleListUpdate.add(aChecklistQuesMultiple)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * For a new entry this builds one ChecklistEntryQuesMultiple row per selected ID, each with
     * its own upper-cased unique ID. The answer's text is cleared when the entry is written, so the
     * selection lives only in these rows. Input is never empty here, because formValidation skips
     * empty text.
     */
    private fun addCheckListQueMultiSelectValues(
        aChecklistEntryQuesAns: ChecklistEntryQuesAns,
        aAnswerText: String
    ) {
        try {
            var aSelectedIdList = ArrayList<String>()
            if (aAnswerText.contains(",")) {
                // Parts are not trimmed. Each becomes one row whose answer ID comes from the
                // answer passed in.
                aSelectedIdList = aAnswerText.split(",") as ArrayList<String>
            } else {
                aSelectedIdList.add(aAnswerText)
            }

            val aSize = aSelectedIdList.size

            for (i in 0..aSize - 1) {
                val aChecklistEntryQuesMultipleID = TKHelper().createUniqueId().uppercase(Locale.getDefault())
                val aChecklistEntryQuesID = aChecklistEntryQuesAns.getChecklistEntryQuesID()
                val aListValueID = aSelectedIdList[i]
                val aCreatedOn = TKHelper().getUTCTime()
                val aCreatedBy = TKHelper().getCurrentUser()
                val aModifiedOn = ""
                val aModifiedBy = ""
                val aIsDeleted = "0"
                val aIsLocal = "1"
                val aChecklistEntryQuesMultiple = ChecklistEntryQuesMultiple()
                aChecklistEntryQuesMultiple.setChecklistEntryQuesMultipleID(aChecklistEntryQuesMultipleID)
                aChecklistEntryQuesMultiple.setChecklistEntryQuesID(aChecklistEntryQuesID)
                aChecklistEntryQuesMultiple.setCreatedBy(aCreatedBy)
                aChecklistEntryQuesMultiple.setCreatedOn(aCreatedOn)
                aChecklistEntryQuesMultiple.setIsDeleted(aIsDeleted)
                aChecklistEntryQuesMultiple.setModifiedOn(aModifiedOn)
                aChecklistEntryQuesMultiple.setModifiedBy(aModifiedBy)
                aChecklistEntryQuesMultiple.setListValueID(aListValueID)
                aChecklistEntryQuesMultiple.setIsLocal(aIsLocal)
                // Collected in the add list, which insertAllCheckListValuesintoDB writes when
                // mIsEdit is not "1".
                aChecklistEntryQuesMultipleListAdd.add(aChecklistEntryQuesMultiple)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Passes all collected answers in one call, with "1" and mIsEdit. A null mIsEdit makes !!
     * throw, the catch prints it, and no answers are passed on.
     */
    private fun insertChecklistQueAns(achecklistEntryQuesAns: ArrayList<ChecklistEntryQuesAns>) {
        try {
            mTKInsertHelper.insertChecklistEntryQuesAnsData(
                achecklistEntryQuesAns,
                "1", mIsEdit!!
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Checks one question's answer in a fixed order and stops at the first problem. A mandatory
     * answer must be present. Decimal text must not be a bare dot or a negative zero. Comments and
     * a photo must be present when required. Then the question's rule is applied. Each failure
     * shows an alert with code "1", which returns the pager to Questions, and returns false.
     */
    private fun checkCheckListQueAnsValidation(checklistEntryQuesAns: ChecklistQuestion): Boolean {
        try {
            // The type is looked up first, so a missing type ID throws through !!. The catch
            // prints it, and the question fails without any alert.
            val checkListQuestionType =
                mDBHelperChecklist.getChecklistQuestionType(
                    "ChecklistQuestionType",
                    checklistEntryQuesAns.getChecklistQuestionTypeID()!!
                )

            if (checklistEntryQuesAns.getIsMandatory() == "1") {
                if (checklistEntryQuesAns.getAnswerByQuestion().getAnswerText().isNullOrEmpty()) {
                    tabChangeAlertNotes("Please enter " + checklistEntryQuesAns.getQuestionText()!!, "1")
                    return false
                }
            }
            if (checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()
                    .isNullOrEmpty().not()
            ) {
                if (checkListQuestionType.getQuestionTypeName().equals("Decimal")) {
                    // Only these exact strings are refused. For example, "-0.00" and "." fail,
                    // while "0", "-0.5" and "1." pass.
                    if ((checklistEntryQuesAns.getAnswerByQuestion().getAnswerText().equals(".")
                                || checklistEntryQuesAns.getAnswerByQuestion().getAnswerText().equals("-.")
                                || checklistEntryQuesAns.getAnswerByQuestion().getAnswerText().equals("-.0")
                                || checklistEntryQuesAns.getAnswerByQuestion().getAnswerText().equals("-.00")
                                || checklistEntryQuesAns.getAnswerByQuestion().getAnswerText().equals("-0.0")
                                || checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()
                            .equals("-0.00")
                                || checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()
                            .equals("-0.")
                                || checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()
                            .equals("-0"))
                    ) {
                        tabChangeAlertNotes("Please enter " + checklistEntryQuesAns.getQuestionText()!!, "1")
                        return false
                    }
                }
            }
            // The comments and photo checks apply even when the answer text is empty.
            if (checklistEntryQuesAns.getIsCommentsRequired() == "1") {
                if (checklistEntryQuesAns.getAnswerByQuestion().getCommentsText().isNullOrEmpty()) {
                    tabChangeAlertNotes(
                        "Please enter comments for " + checklistEntryQuesAns.getQuestionText()!!,
                        "1"
                    )
                    return false
                }
            }

            if (checklistEntryQuesAns.getIsPhotoRequired() == "1") {
                if (checklistEntryQuesAns.getAnswerByQuestion().getPhotoLocation().isNullOrEmpty()) {
                    tabChangeAlertNotes(
                        "Please enter photo for " + checklistEntryQuesAns.getQuestionText()!!,
                        "1"
                    )
                    return false
                }
            }

            // Reaching this line means the basic checks passed, so the rule check decides the
            // result.
            return rulesvalidation(checklistEntryQuesAns)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    private fun rulesvalidation(checklistEntryQuesAns: ChecklistQuestion): Boolean {
        try {
            if (checklistEntryQuesAns.getIsRules() == "1") {
                val checkListQuestionRules =
                    mDBHelperChecklist.getChecklistQuestionRules(
                        "ChecklistQuesRules",
                        checklistEntryQuesAns.getChecklistQuestionID()!!
                    )

                when (checkListQuestionRules.getRules()) {
                    // minimum number of characters
                    "92000000-0000-0000-0000-800000000104" -> {
                        if (checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()!!.isEmpty()) {
                            mBoolQuestions = false
                        } else {
                            // The answer's length and the rule value are compared as doubles. With
                            // a rule value of 3, "ab" (length 2) fails and "abc" passes.
                            if (checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()!!.length.toDouble() < checkListQuestionRules.getRulesValues()!!.toDouble()) {
                                mBoolQuestions = false
                            } else {
                                return true
                            }
                        }
                        tabChangeAlertNotes(
                            "Minimum characters should be " + TKHelper().doubleConverTOString(checkListQuestionRules.getRulesValues().toString()) +
                                    " For " + checklistEntryQuesAns.getQuestionText()!!, "1"
                        )
                        return false
                    }

                    // value within minimum and maximum
                    "92000000-0000-0000-0000-800000000105" -> {
                        // Passes only when the answer, the maximum and the rule value (used as the
                        // minimum) are all present and the number lies between them, both ends
                        // included. With 1 and 10, "12" fails as too high, "0.5" fails as too low,
                        // and "10" passes.
                        if (checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()!!.isNotEmpty() &&
                            checkListQuestionRules.getMaximumValue().isNullOrEmpty().not()
                        ) {
                            if (checkListQuestionRules.getRulesValues().isNullOrEmpty().not()) {

                                if (checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()!!.isNotEmpty() &&
                                    checkListQuestionRules.getMaximumValue().isNullOrEmpty().not()
                                ) {

                                    if (checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()!!.isNotEmpty()) {
                                        if (checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()!!
                                                .toDouble() > checkListQuestionRules.getMaximumValue()!!.toDouble()
                                        ) {
                                            mBoolQuestions = false
                                            tabChangeAlertNotes(
                                                "Only values between " + TKHelper().doubleConverTOString(checkListQuestionRules.getRulesValues().toString()) + " and " +
                                                        TKHelper().doubleConverTOString(checkListQuestionRules.getMaximumValue().toString()) + " For " + checklistEntryQuesAns.getQuestionText()!!,
                                                "1"
                                            )
                                            return false
                                        }
                                    }
                                }
                                if (checkListQuestionRules.getRulesValues().isNullOrEmpty().not()) {
                                    if (checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()!!.isNotEmpty()) {
                                        if (checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()!!
                                                .toDouble() < checkListQuestionRules.getRulesValues()!!.toDouble()
                                        ) {
                                            mBoolQuestions = false
                                            tabChangeAlertNotes(
                                                "Only values between " + TKHelper().doubleConverTOString(checkListQuestionRules.getRulesValues().toString()) + " and " +
                                                        TKHelper().doubleConverTOString(checkListQuestionRules.getMaximumValue().toString()) + " For " + checklistEntryQuesAns.getQuestionText()!!,
                                                "1"
                                            )
                                            return false
                                        }
                                    }
                                }
                                return true
                            } else {
                                mBoolQuestions = false
                            }
                        } else {
                            mBoolQuestions = false
                        }
                        // Reached when the answer, the maximum or the minimum is missing; the same
                        // range message is shown.
                        tabChangeAlertNotes(
                            "Only values between " + TKHelper().doubleConverTOString(checkListQuestionRules.getRulesValues().toString()) + " and " +
                                    TKHelper().doubleConverTOString(checkListQuestionRules.getMaximumValue().toString()) + " For " + checklistEntryQuesAns.getQuestionText()!!,
                            "1"
                        )
                        return false
                    }

                    // greater than
                    "92000000-0000-0000-0000-800000000106" -> {
                        if (checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()!!.isEmpty()) {
                            mBoolQuestions = false
                        } else {
                            // A strict comparison: with a rule value of 5, "5" fails and "5.01"
                            // passes.
                            if (checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()!!
                                    .toDouble() <= checkListQuestionRules.getRulesValues()!!.toDouble()
                            ) {
                                mBoolQuestions = false
                            } else {
                                return true
                            }
                        }
                        tabChangeAlertNotes(
                            "Only values greater than " + TKHelper().doubleConverTOString(checkListQuestionRules.getRulesValues().toString()) +
                                    " For " + checklistEntryQuesAns.getQuestionText()!!, "1"
                        )
                        return false
                    }

                    // greater than or equal to
                    "92000000-0000-0000-0000-800000000107" -> {
                        if (checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()!!.isNotEmpty()) {
                            // An inclusive comparison: with 5, "5" passes and "4.9" fails. An
                            // empty answer shows the message and fails.
                            if (checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()!!
                                    .toDouble() < checkListQuestionRules.getRulesValues()!!.toDouble()
                            ) {
                                tabChangeAlertNotes(
                                    "Only values greater or equal to " + TKHelper().doubleConverTOString(checkListQuestionRules.getRulesValues().toString()) +
                                            " For " + checklistEntryQuesAns.getQuestionText()!!, "1"
                                )
                                return false
                            } else {
                                return true
                            }
                        } else {
                            tabChangeAlertNotes(
                                "Only values greater or equal to " + TKHelper().doubleConverTOString(checkListQuestionRules.getRulesValues().toString()) +
                                        " For " + checklistEntryQuesAns.getQuestionText()!!, "1"
                            )
                        }
                        return false
                    }

                    // less than
                    "92000000-0000-0000-0000-800000000108" -> {
                        if (checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()!!.isNotEmpty()) {
                            // A strict comparison: with 5, "5" fails and "4.9" passes.
                            if (checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()!!
                                    .toDouble() >= checkListQuestionRules.getRulesValues()!!.toDouble()
                            ) {
                                tabChangeAlertNotes(
                                    "Only values less than " + TKHelper().doubleConverTOString(checkListQuestionRules.getRulesValues().toString()) +
                                            " For " + checklistEntryQuesAns.getQuestionText()!!, "1"
                                )
                                return false
                            } else {
                                return true
                            }
                        } else {
                            tabChangeAlertNotes(
                                "Only values less than " + TKHelper().doubleConverTOString(checkListQuestionRules.getRulesValues().toString()) +
                                        " For " + checklistEntryQuesAns.getQuestionText()!!, "1"
                            )
                        }
                        return false
                    }

                    // less than or equal to
                    "92000000-0000-0000-0000-800000000109" -> {
                        if (checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()!!.isNotEmpty()) {
                            // An inclusive comparison: with 5, "5" passes and "5.1" fails.
                            if (checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()!!
                                    .toDouble() > checkListQuestionRules.getRulesValues()!!.toDouble()
                            ) {
                                tabChangeAlertNotes(
                                    "Only values less than or equal to" + TKHelper().doubleConverTOString(checkListQuestionRules.getRulesValues().toString()) +
                                            " For " + checklistEntryQuesAns.getQuestionText()!!, "1"
                                )
                                return false
                            } else {
                                return true
                            }
                        } else {
                            tabChangeAlertNotes(
                                "Only values less than or equal to" + TKHelper().doubleConverTOString(checkListQuestionRules.getRulesValues().toString()) +
                                        " For " + checklistEntryQuesAns.getQuestionText()!!, "1"
                            )
                        }
                        return false
                    }

                    // upper case
                    "92000000-0000-0000-0000-800000000110" -> {
                        val upperChar = checklistEntryQuesAns.getAnswerByQuestion().getAnswerText()
                        // Compares the text with its upper-cased form in the device locale, so
                        // characters without case pass. "AB-12" passes, "Ab" fails, and empty or
                        // null text fails.
                        if (upperChar.isNullOrEmpty() || upperChar != upperChar.uppercase(Locale.getDefault())) {
                            tabChangeAlertNotes(
                                "Value should be in upper case letters" + TKHelper().doubleConverTOString(checkListQuestionRules.getRulesValues().toString()) +
                                        " For " + checklistEntryQuesAns.getQuestionText()!!, "1"
                            )
                            return false

                        } else {
                            return true
                        }
                    }
                    else -> {
                        return true
                    }
                }

            } else {
                return true
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Only reached after an exception, so any thrown error counts as a failed question.
        return false
    }

    /**
     * Passes one list of multi-select rows with "1". insertAllCheckListValuesintoDB picks which
     * list to pass according to mIsEdit.
     */
    private fun insertChecklistQueAnsMultiList(achecklistEntryQuesAns: ArrayList<ChecklistEntryQuesMultiple>) {
        try {
            mTKInsertHelper.insertChecklistEntryQuesMultipleData(
                achecklistEntryQuesAns,
                "1"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns each shared core value into a ChecklistEntryCoreValues row for the current entry and
     * passes them all in one batch. A value with a non-empty core ID keeps it; a null or empty one
     * gets a new upper-cased unique ID. Created fields are always stamped with the current time
     * and user. Modified fields are filled only when mIsEdit is "1" and are empty strings
     * otherwise.
     */
    private fun insertcoreinformation() {
        try {
            var lModifiedOn = ""
            var lModifiedBy = ""
            if (mIsEdit == "1") {
                lModifiedOn = TKHelper().getUTCTime()
                lModifiedBy = TKHelper().getCurrentUser()
            }
            val size = aCommonCheckListArrayList.size
            for (i in 0..size - 1) {
                var checklistEntryCoreID = ""
                checklistEntryCoreID = TKHelper().createUniqueId().uppercase(Locale.getDefault())
                val values = ChecklistEntryCoreValues()
                if (aCommonCheckListArrayList[i].getChecklistEntryCoreID() != null) {
                    if (aCommonCheckListArrayList[i].getChecklistEntryCoreID() != "") {
                        values.setChecklistEntryCoreID(
                            aCommonCheckListArrayList[i].getChecklistEntryCoreID()
                        )
                    } else {
                        values.setChecklistEntryCoreID(checklistEntryCoreID)
                    }
                } else {
                    values.setChecklistEntryCoreID(checklistEntryCoreID)
                }
                values.setChecklistID(mChecklistID)
                values.setChecklistEntryID(checklistEntryID)
                values.setChecklistFieldID(aCommonCheckListArrayList[i].getChecklistFieldID())
                when (mDBHelperChecklist.getChecklistFieldTypeName(values.getChecklistFieldID()!!)) {
                    "Image" -> {
                    }
                    "Signature" -> {
                    }

                    "Document" -> {
                    }
                    else -> {
                    }
                }

                // A multi-select value is handed on with the row's core ID to build its per-value
                // rows, and then the row's own value is blanked. For a new entry, "X,Y" gives two
                // child rows and a core row whose value is "".
                if (aCommonCheckListArrayList[i].getIsMultiSelect() == "1") {
                    values.setCoreValue(aCommonCheckListArrayList[i].getValue())
                    addCoreInformationMultiSelectValues(
                        values.getCoreValue()!!,
                        values.getChecklistEntryCoreID()!!
                    )
                    values.setCoreValue("")
                } else {
                    values.setCoreValue(aCommonCheckListArrayList[i].getValue())
                }
                values.setIsDeleted("0")
                values.setCreatedOn(TKHelper().getUTCTime())
                values.setCreatedBy(TKHelper().getCurrentUser())
                values.setModifiedOn(lModifiedOn)
                values.setModifiedBy(lModifiedBy)
                aChecklistEntryCoreValues.add(values)
            }
            // Nothing is passed on when no rows were built.
            if (aChecklistEntryCoreValues.size > 0) {
                mTKInsertHelper.insertChecklistEntryCoreValuesData(
                    aChecklistEntryCoreValues,
                    "1"
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the selection of one multi-select core field as ChecklistEntryCoreMultiple rows keyed
     * by aChecklistEntryCoreID. With mIsEdit "1", it compares the selection with the stored
     * values, matching on the core value, and sends deletions and additions in one write.
     * Otherwise every part becomes a new row. For example, in edit mode stored X,Y and the text
     * "Y, Z" mark X deleted and add Z.
     */
    private fun addCoreInformationMultiSelectValues(aCoreValue: String, aChecklistEntryCoreID: String) {
        try {
            if (mIsEdit == "1") {
                var aCoreInfomationMultiSelect = ArrayList<ChecklistEntryCoreMultiple>()
                val mDataTitle =
                    mDBHelperChecklist.getChecklistEntryMultiCoreID(aChecklistEntryCoreID)
                var aSelectedIdList = ArrayList<String>()

                if (aCoreValue.contains(",")) {
                    // Trimming and dropping empty parts makes "X, ,Y" select just X and Y.
                    aSelectedIdList = ArrayList(aCoreValue.split(",").map { it.trim() }.filter { it.isNotEmpty() })
                } else if (aCoreValue.isNotBlank()) {
                    aSelectedIdList.add(aCoreValue.trim())
                }

                var aCommonValueId = aSelectedIdList

                // removeAll changes the fetched list itself and leaves only the deselected values
                // in it, so the stored values are fetched a second time below.
                var aNewId = mDataTitle
                aNewId.removeAll(aCommonValueId)

                var aSelectedData =
                    mDBHelperChecklist.getAllChecklistEntryCoreMultipleID(aChecklistEntryCoreID)

                // values no longer selected are flagged as deleted
                val aNewIdsize = aNewId.size
                for (i in 0..aNewIdsize - 1) {
                    if (aSelectedData.size > 0) {
                        val aSize = aSelectedData.size
                        for (j in 0..aSize - 1) {
                            // Rows are matched on their stored core value. A match gets modified
                            // stamps, IsDeleted "1" and IsLocal "1", and keeps its created fields.
                            if (aNewId[i] == aSelectedData[j].getCoreValue()) {
                                val aChecklistEntryCoreMultipleID =
                                    aSelectedData[j].getChecklistEntryCoreMultipleID()
                                val aChecklistEntryCoreID = aSelectedData[j].getChecklistEntryCoreID()
                                val aCoreValue = aSelectedData[j].getCoreValue()
                                val aCreatedOn = aSelectedData[j].getCreatedOn()
                                val aModifiedOn = TKHelper().getUTCTime()
                                val aModifiedBy = TKHelper().getCurrentUser()
                                val aIsDeleted = "1"
                                val aIsLocal = "1"
                                aSelectedData[j].setModifiedOn(aModifiedOn)
                                aSelectedData[j].setModifiedBy(aModifiedBy)
                                aSelectedData[j].setIsDeleted(aIsDeleted)
                                aSelectedData[j].setIsLocal(aIsLocal)
                                aCoreInfomationMultiSelect.add(aSelectedData[j])
                            }
                        }
                    }
                }

                val mDataTitle1 =
                    mDBHelperChecklist.getChecklistEntryMultiCoreID(aChecklistEntryCoreID)
                var aSelectedIdList1 = ArrayList<String>()
                if (aCoreValue.contains(",")) {
                    aSelectedIdList1 = ArrayList(aCoreValue.split(",").map { it.trim() }.filter { it.isNotEmpty() })
                } else if (aCoreValue.isNotBlank()) {
                    aSelectedIdList1.add(aCoreValue.trim())
                }

                // newly selected values get fresh entries
                var aNewId1 = aSelectedIdList1
                // What remains are selected values with no stored row yet; each becomes a new row
                // with IsDeleted "0" and IsLocal "1".
                aNewId1.removeAll(mDataTitle1)
                val newAdd1 = aNewId1.size

                for (j in 0..newAdd1 - 1) {

                    val aChecklistEntryCoreMultipleID =
                        TKHelper().createUniqueId().uppercase(Locale.getDefault())
                    var aChecklistEntryCoreIDId = aChecklistEntryCoreID
                    val aCoreValue = aNewId1[j]
                    val aCreatedOn = TKHelper().getUTCTime()
                    val aCreatedBy = TKHelper().getCurrentUser()
                    val aModifiedOn = ""
                    val aModifiedBy = ""
                    val aIsDeleted = "0"
                    val aIsLocal = "1"
                    val aChecklistQuestionAns = ChecklistEntryCoreMultiple()
                    aChecklistQuestionAns.setChecklistEntryCoreMultipleID(aChecklistEntryCoreMultipleID)
                    aChecklistQuestionAns.setChecklistEntryCoreID(aChecklistEntryCoreIDId)
                    aChecklistQuestionAns.setCoreValue(aCoreValue)
                    aChecklistQuestionAns.setCreatedBy(aCreatedBy)
                    aChecklistQuestionAns.setCreatedOn(aCreatedOn)
                    aChecklistQuestionAns.setIsDeleted(aIsDeleted)
                    aChecklistQuestionAns.setModifiedOn(aModifiedOn)
                    aChecklistQuestionAns.setModifiedBy(aModifiedBy)
                    aChecklistQuestionAns.setIsLocal(aIsLocal)

                    aCoreInfomationMultiSelect.add(aChecklistQuestionAns)
                }
                // The write is skipped when nothing was deselected or newly selected.
                if (aCoreInfomationMultiSelect.size > 0) {
                    mTKInsertHelper.insertChecklistEntryCoreMultipleData(
                        aCoreInfomationMultiSelect,
                        "1"
                    )
                }
            } else {
                var aCoreInfomationMultiSelect = ArrayList<ChecklistEntryCoreMultiple>()
                if (aCoreValue.isNotBlank()) {
                    // Each trimmed part becomes one row. Unlike the edit branch, IsLocal and the
                    // modified fields are not set here.
                    val aValues = aCoreValue.split(",").map { it.trim() }

                    aValues.forEachIndexed { i, it ->
                        val aChecklistEntryCoreMultipleID =
                            TKHelper().createUniqueId().uppercase(Locale.getDefault())
                        val aChecklistEntryCoreID = aChecklistEntryCoreID
                        val aCoreValue = it
                        val aCreatedOn = TKHelper().getUTCTime()
                        val aCreatedBy = TKHelper().getCurrentUser()
                        val aIsDeleted = "0"
                        val aChecklistEntryCoreMultiple = ChecklistEntryCoreMultiple()
                        aChecklistEntryCoreMultiple.setChecklistEntryCoreMultipleID(
                            aChecklistEntryCoreMultipleID
                        )
                        aChecklistEntryCoreMultiple.setChecklistEntryCoreID(aChecklistEntryCoreID)
                        aChecklistEntryCoreMultiple.setCoreValue(aCoreValue)
                        aChecklistEntryCoreMultiple.setIsDeleted(aIsDeleted)
                        aChecklistEntryCoreMultiple.setCreatedOn(aCreatedOn)
                        aChecklistEntryCoreMultiple.setCreatedBy(aCreatedBy)
                        aCoreInfomationMultiSelect.add(aChecklistEntryCoreMultiple)
                    }

                    if (aCoreInfomationMultiSelect.size > 0) {
                        mTKInsertHelper.insertChecklistEntryCoreMultipleData(
                            aCoreInfomationMultiSelect,
                            "1"
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Checks the shared core values in order and stops at the first failure, with an alert whose
     * OK moves the pager to that field's own tab. Each value that passes sets mBoolCoreInformation
     * back to true. After a full pass the flag is true, after a stop it is false, and with an
     * empty list it keeps its earlier value. Exceptions, such as a null field type name or an
     * unparsable non-Decimal value or bound, leave the flag false without an alert.
     */
    private fun checkValidationChecklist() {
        try {
            val size = aCommonCheckListArrayList.size
            run loop@{
                for (i in 0..size - 1) {
                    val commonChecklistCoreSaveValue =
                        aCommonCheckListArrayList[i]

                    // A mandatory field fails when its value is null or empty; the alert uses the
                    // field label in lower case.
                    if (commonChecklistCoreSaveValue.getIsMandatory() == "1") {
                        if (commonChecklistCoreSaveValue.getValue().isNullOrEmpty()) {
                            mBoolCoreInformation = false
                            tabChangeAlert(
                                "Please enter " + commonChecklistCoreSaveValue.getFieldLabelName().toString()
                                    .lowercase(Locale.getDefault()),
                                commonChecklistCoreSaveValue
                            )
                            return@loop
                        }
                    }

                    if (commonChecklistCoreSaveValue.getChecklistFieldTypeName()!!.equals("Decimal")) {
                        if (commonChecklistCoreSaveValue.getValue().isNullOrEmpty().not()) {
                            // The same refused strings as for Decimal questions: a bare ".", a
                            // bare "-." or a negative zero such as "-0.00" fails, while "0"
                            // passes.
                            if ((commonChecklistCoreSaveValue.getValue().equals(".")
                                        || commonChecklistCoreSaveValue.getValue().equals("-.")
                                        || commonChecklistCoreSaveValue.getValue()
                                    .equals("-.0")
                                        || commonChecklistCoreSaveValue.getValue()
                                    .equals("-.00")
                                        || commonChecklistCoreSaveValue.getValue()
                                    .equals("-0.0")
                                        || commonChecklistCoreSaveValue.getValue()
                                    .equals("-0.00")
                                        || commonChecklistCoreSaveValue.getValue()
                                    .equals("-0")
                                        || commonChecklistCoreSaveValue.getValue()
                                    .equals("-0."))
                            ) {
                                mBoolCoreInformation = false
                                tabChangeAlert(
                                    "Please enter valid " + commonChecklistCoreSaveValue.getFieldLabelName(),
                                    commonChecklistCoreSaveValue
                                )
                                return@loop
                            }

                            // Bounds for Decimal fields go through checkMinAndMaxValidation, which
                            // sets the flag itself. An empty message means the value is within
                            // bounds.
                            val alertMsg = checkMinAndMaxValidation(commonChecklistCoreSaveValue)
                            if (alertMsg.isNotEmpty()) {
                                tabChangeAlert(alertMsg, commonChecklistCoreSaveValue)
                                return@loop
                            }
                        }
                    } else {

                        // Non-Decimal fields with bounds are also compared as numbers. When both
                        // bounds are set, the message states the range: with min 1 and max 10,
                        // "12" is reported as needing to be between 1 & 10.
                        if (commonChecklistCoreSaveValue.getMaxValue()
                                .isNullOrEmpty().not() &&
                            commonChecklistCoreSaveValue.getMinValue()
                                .isNullOrEmpty().not()
                        ) {

                            if (commonChecklistCoreSaveValue.getMaxValue()
                                    .isNullOrEmpty().not()
                            ) {
                                if (commonChecklistCoreSaveValue.getValue()
                                        .isNullOrEmpty().not()
                                ) {
                                    if (commonChecklistCoreSaveValue.getValue()!!
                                            .toDouble() > commonChecklistCoreSaveValue.getMaxValue()!!.toDouble()
                                    ) {
                                        mBoolCoreInformation = false

                                        tabChangeAlert(
                                            "You've entered wrong value of " +
                                                    " " + commonChecklistCoreSaveValue.getFieldLabelName()
                                                .toString()
                                                .lowercase(Locale.getDefault()) + "." +
                                                    "The value must be between" + " " + commonChecklistCoreSaveValue.getMinValue() +
                                                    " & " + commonChecklistCoreSaveValue.getMaxValue()
                                                    + " ",
                                            commonChecklistCoreSaveValue
                                        )
                                        return@loop
                                    }
                                }
                            }
                            if (commonChecklistCoreSaveValue.getMinValue()
                                    .isNullOrEmpty().not()
                            ) {
                                if (commonChecklistCoreSaveValue.getValue()
                                        .isNullOrEmpty().not()
                                ) {
                                    if (commonChecklistCoreSaveValue.getValue()!!
                                            .toDouble() < commonChecklistCoreSaveValue.getMinValue()!!.toDouble()
                                    ) {
                                        mBoolCoreInformation = false

                                        tabChangeAlert(
                                            "You've entered wrong value of " +
                                                    " " + commonChecklistCoreSaveValue.getFieldLabelName()
                                                .toString()
                                                .lowercase(Locale.getDefault()) + "." +
                                                    "The value must be between" + " " + commonChecklistCoreSaveValue.getMinValue() +
                                                    " & " + commonChecklistCoreSaveValue.getMaxValue()
                                                    + "  ",
                                            commonChecklistCoreSaveValue
                                        )
                                        return@loop
                                    }
                                }
                            }
                        } else {
                            // With only one bound set, the message names that bound alone. With
                            // max 10, "12" is asked to be less than 10; with min 5, "3" is asked
                            // to be greater than 5.
                            if (commonChecklistCoreSaveValue.getMaxValue()
                                    .isNullOrEmpty().not()
                            ) {
                                if (commonChecklistCoreSaveValue.getValue()
                                        .isNullOrEmpty().not()
                                ) {
                                    if (commonChecklistCoreSaveValue.getValue()!!
                                            .toDouble() > commonChecklistCoreSaveValue.getMaxValue()!!.toDouble()
                                    ) {
                                        mBoolCoreInformation = false

                                        tabChangeAlert(
                                            "You've entered wrong value of " +
                                                    " " + commonChecklistCoreSaveValue.getFieldLabelName()
                                                .toString()
                                                .lowercase(
                                                    Locale.getDefault()
                                                ) + "." +
                                                    "The value must be less than" + " " + commonChecklistCoreSaveValue.getMaxValue()
                                                    + " ",
                                            commonChecklistCoreSaveValue
                                        )
                                        return@loop
                                    }
                                }
                            }

                            if (commonChecklistCoreSaveValue.getMinValue()
                                    .isNullOrEmpty().not()
                            ) {
                                if (commonChecklistCoreSaveValue.getValue()
                                        .isNullOrEmpty().not()
                                ) {
                                    if (commonChecklistCoreSaveValue.getValue()!!
                                            .toDouble() < commonChecklistCoreSaveValue.getMinValue()!!.toDouble()
                                    ) {
                                        mBoolCoreInformation = false

                                        tabChangeAlert(
                                            "You've entered wrong value of " +
                                                    " " + commonChecklistCoreSaveValue.getFieldLabelName()
                                                .toString()
                                                .lowercase(
                                                    Locale.getDefault()
                                                ) + "." +
                                                    "The value must be greater than " + " " +
                                                    commonChecklistCoreSaveValue.getMinValue()
                                                    + " ",
                                            commonChecklistCoreSaveValue
                                        )
                                        return@loop
                                    }
                                }
                            }

                        }
                    }
                    // Reached only when this value raised no alert.
                    mBoolCoreInformation = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // An exception also counts as a failure, so the save dialog stays closed.
            mBoolCoreInformation = false
        }
    }

    /**
     * Returns the alert text for a value outside its bounds, or an empty string when the value is
     * inside them or has no bounds. For min 1, max 10 and the value "12", the range message is
     * built first and then replaced by "must be less than 10" from the single-bound check below.
     */
    private fun checkMinAndMaxValidation(aCommonSaveValue: CommonChecklistCoreSaveValue): String {
        var strMessage = ""

        try {
            if (aCommonSaveValue.getMaxValue()
                    .isNullOrEmpty().not() &&
                aCommonSaveValue.getMinValue()
                    .isNullOrEmpty().not()
            ) {
                if (aCommonSaveValue.getMaxValue()
                        .isNullOrEmpty().not()
                ) {
                    if (aCommonSaveValue.getValue()
                            .isNullOrEmpty().not()
                    ) {
                        if (aCommonSaveValue.getValue()!!
                                .toDouble() > aCommonSaveValue.getMaxValue()!!.toDouble()
                        ) {
                            mBoolCoreInformation = false

                            strMessage =
                                "You've entered wrong value of " + " " + aCommonSaveValue.getFieldLabelName()
                                    .toString()
                                    .lowercase(Locale.getDefault()) + "." +
                                        "The value must be between" + " " + aCommonSaveValue.getMinValue() +
                                        " & " + aCommonSaveValue.getMaxValue() + " "

                        }
                    }
                }
                if (aCommonSaveValue.getMinValue()
                        .isNullOrEmpty().not()
                ) {
                    if (aCommonSaveValue.getValue()
                            .isNullOrEmpty().not()
                    ) {
                        if (aCommonSaveValue.getValue()!!
                                .toDouble() < aCommonSaveValue.getMinValue()!!.toDouble()
                        ) {
                            mBoolCoreInformation = false

                            strMessage =
                                "You've entered wrong value of " + " " + aCommonSaveValue.getFieldLabelName()
                                    .toString()
                                    .lowercase(Locale.getDefault()) + "." +
                                        "The value must be between" + " " + aCommonSaveValue.getMinValue() +
                                        " & " + aCommonSaveValue.getMaxValue() + "  "

                        }
                    }
                }
            }

            // single-bound messages take precedence over the range message
            if (aCommonSaveValue.getMaxValue()
                    .isNullOrEmpty().not()
            ) {
                if (aCommonSaveValue.getValue()
                        .isNullOrEmpty().not()
                ) {
                    if (aCommonSaveValue.getValue()!!
                            .toDouble() > aCommonSaveValue.getMaxValue()!!.toDouble()
                    ) {
                        mBoolCoreInformation = false

                        strMessage =
                            "You've entered wrong value of " + " " + aCommonSaveValue.getFieldLabelName()
                                .toString()
                                .lowercase(
                                    Locale.getDefault()
                                ) + "." +
                                    "The value must be less than" + " " + aCommonSaveValue.getMaxValue() +
                                    " "

                    }
                }
            }

            if (aCommonSaveValue.getMinValue()
                    .isNullOrEmpty().not()
            ) {
                if (aCommonSaveValue.getValue()
                        .isNullOrEmpty().not()
                ) {
                    if (aCommonSaveValue.getValue()!!
                            .toDouble() < aCommonSaveValue.getMinValue()!!.toDouble()
                    ) {
                        mBoolCoreInformation = false

                        strMessage =
                            "You've entered wrong value of " + " " + aCommonSaveValue.getFieldLabelName()
                                .toString()
                                .lowercase(
                                    Locale.getDefault()
                                ) + "." +
                                    "The value must be greater than " + " " +
                                    aCommonSaveValue.getMinValue() + " "

                    }
                }
            }

            // Every place that builds a message also sets the flag false, and the message stays
            // empty otherwise. The result is therefore non-empty exactly when a bound is broken.
            return if (mBoolCoreInformation) {
                ""
            } else {
                strMessage
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A value or bound that does not parse throws. The empty result then lets the caller treat
        // the field as within bounds.
        return ""
    }

    /**
     * Shows a message about one core field. OK moves the pager to the tab given by getTab().
     * Touching outside does not close the dialog, but the back key still can, and then the page
     * stays where it was.
     */
    private fun tabChangeAlert(aMessage: String, aCommonSaveValue: CommonChecklistCoreSaveValue) {
        try {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(activity!!.getResources().getString(R.string.app_name))
            builder.setMessage(aMessage)
            builder.setPositiveButton(
                "Ok"
            ) { dialog, _ ->
                viewPager.currentItem = aCommonSaveValue.getTab()
                dialog.dismiss()
            }
            val alertDialog = builder.create()
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Codes "0" to "4" are page indexes in the order set in setupViewPager, and any other code
     * closes the dialog without moving. Callers use "0" after creating the entry, "1" for question
     * problems and "3" for notes that were not accepted.
     */
    private fun tabChangeAlertNotes(aMessage: String, aTabPostition: String) {
        try {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(activity!!.getResources().getString(R.string.app_name))
            builder.setMessage(aMessage)
            builder.setPositiveButton(
                "Ok"
            ) { dialog, _ ->
                when (aTabPostition) {
                    "0" -> {
                        viewPager.currentItem = 0
                        dialog.dismiss()
                    }

                    "1" -> {
                        viewPager.currentItem = 1
                        dialog.dismiss()
                    }

                    "2" -> {
                        viewPager.currentItem = 2
                        dialog.dismiss()

                    }
                    "3" -> {
                        viewPager.currentItem = 3
                        dialog.dismiss()

                    }
                    "4" -> {
                        viewPager.currentItem = 4
                        dialog.dismiss()

                    }

                    else -> {

                    }
                }
                dialog.dismiss()
            }
            val alertDialog = builder.create()
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The final confirmation. Save writes everything; Complete writes everything and then marks
     * the entry completed. Both then leave. With mIsEdit "1", the entry goes through
     * updateChecklistEntryLocal and one back press follows. With "0", two back presses follow.
     * With any other value the screen stays. setCancelable(false) means only the two buttons close
     * it.
     */
    private fun tabChangeAlert(aContext: Context, aMessage: String) {
        try {
            val builder1 = androidx.appcompat.app.AlertDialog.Builder(aContext)
            builder1.setMessage(aMessage).setTitle(
                aContext.getString(R.string.app_name)
            )
                .setCancelable(false)
                .setPositiveButton(
                    getString(R.string.save)
                ) { dialog, which ->
                    insertAllCheckListValuesintoDB()
                    dialog.dismiss()
                    if (mIsEdit == "1") {
                        updateEntryTableLocalStatus()
                        mFragmentManager?.onBackPress()
                    } else if (mIsEdit == "0") {
                        mFragmentManager?.onBackPress()
                        mFragmentManager?.onBackPress()
                    }

                }
                .setNegativeButton(
                    getString(R.string.complete)
                ) { dialog, which ->
                    insertAllCheckListValuesintoDB()
                    // Runs after the data write, using the same shared entry ID.
                    mDBHelper.updateChecklisIsCompleted(
                        "ChecklistEntry",
                        checklistEntryID
                    )
                    dialog.dismiss()
                    if (mIsEdit == "1") {
                        updateEntryTableLocalStatus()
                        mFragmentManager?.onBackPress()
                    } else if (mIsEdit == "0") {
                        mFragmentManager?.onBackPress()
                        mFragmentManager?.onBackPress()
                    }

                }

            val alert11 = builder1.create()
            alert11.setCanceledOnTouchOutside(false)
            alert11.show()
            // The buttons are fetched after show(), once the dialog's views exist, so both can be
            // tinted with the primary colour.
            alert11.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE)
                .setTextColor(
                    ContextCompat.getColor(
                        aContext,
                        R.color.colorPrimary
                    )
                )
            alert11.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(
                    aContext,
                    R.color.colorPrimary
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes in a fixed order: core values with their multi-select rows, then signatures,
     * comments, question answers and finally question multi-select rows. Signatures and comments
     * get modified time and user only when mIsEdit is "1"; otherwise both are empty strings. An
     * exception stops the remaining writes, and because it is caught here, the dialog's caller
     * still navigates away.
     */
    private fun insertAllCheckListValuesintoDB() {
        try {
            insertcoreinformation()
            var lModifiedOn = ""
            var lModifiedBy = ""
            if (mIsEdit == "1") {
                lModifiedOn = TKHelper().getUTCTime()
                lModifiedBy = TKHelper().getCurrentUser()
            }
            val signature = mCheckListEntrySignatureList.size
            for (i in 0..signature - 1) {
                mCheckListEntrySignatureList[i].setModifiedOn(lModifiedOn)
                mCheckListEntrySignatureList[i].setModifiedBy(lModifiedBy)
            }
            // The signature and comment lists are passed on even when they are empty.
            mTKInsertHelper.insertChecklistEntrySignatureData(
                mCheckListEntrySignatureList,
                "1"
            )
            val commentslist = mcheckListEntryCommentsList.size
            for (i in 0..commentslist - 1) {
                mcheckListEntryCommentsList[i].setModifiedOn(lModifiedOn)
                mcheckListEntryCommentsList[i].setModifiedBy(lModifiedBy)
            }
            mTKInsertHelper.insertChecklistEntryCommentsData(
                mcheckListEntryCommentsList,
                "1"
            )
            // In edit mode the add list stays empty, because formValidation builds update rows
            // instead. Multi-select answers therefore keep their comma-separated text on that
            // path.
            for (aMultiple in aChecklistEntryQuesMultipleListAdd) {
                achecklistEntryQuesAnslist.filter { it.getChecklistEntryQuesID() == aMultiple.getChecklistEntryQuesID() }
                    .forEach { it.setAnswerText("") }
            }
            insertChecklistQueAns(achecklistEntryQuesAnslist)

            // Edit mode passes the update list, which holds both deleted and new rows; any other
            // mode passes the add list.
            if (mIsEdit == "1") {
                insertChecklistQueAnsMultiList(aChecklistEntryQuesMultipleListUpdate)
            } else {
                insertChecklistQueAnsMultiList(aChecklistEntryQuesMultipleListAdd)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Passes the shared entry ID to updateChecklistEntryLocal; called only on the edit path, after
     * saving.
     */
    private fun updateEntryTableLocalStatus() {
        try {
            mTKInsertHelper.updateChecklistEntryLocal(checklistEntryID)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the arguments set by the opening screen. pass_Module, business_ID, from_Module,
     * InternalName and AssociatedMobileFormID are required: a missing one throws through the cast
     * or !!, the catch prints it, and every key after it stays unread. ChecklistID, SCREEN,
     * IScompleted and CompletedOn are read only when present. Without any arguments, aObjectModule
     * stays a blank Module.
     */
    private fun getBundleValue() {
        try {
            aObjectModule = Module()
            val bundle = arguments
            if (bundle != null) {
                aObjectModule = bundle.getSerializable("pass_Module") as Module
                mRecordID = bundle.getString("business_ID")!!
                mModule = bundle.getSerializable("from_Module") as Module
                mModuleID = aObjectModule.getModuleID() ?: ""
                mInternalName = bundle.getString("InternalName")!!
                mFormId = bundle.getString("AssociatedMobileFormID")!!
                mPassModule = bundle.getSerializable("pass_Module") as Module
                if (bundle.containsKey("ChecklistID")) {
                    mChecklistID = bundle.getSerializable("ChecklistID") as String
                }
                if (bundle.containsKey("SCREEN")) {
                    mIsEdit = bundle.getString("SCREEN")!!
                }
                if (bundle.containsKey("IScompleted")) {
                    mIsCompleted = bundle.getString("IScompleted")!!
                }
                if (bundle.containsKey("CompletedOn")) {
                    mCompletedDate = bundle.getString("CompletedOn")!!
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Picks one of two toolbar layouts by back stack depth. At depth 1 the drawer icon opens
     * TKMainActivity's drawer and the save icon is hidden, so nothing can be saved from there. At
     * any other depth, the back icon pops the stack, the save icon shows unless the checklist is
     * completed ("1"), and the notification count is set up with navigation.
     */
    private fun setToolbar() {
        try {
            if (mFragmentManager!!.getMBackStackCount() == 1) {
                mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.VISIBLE
                mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.GONE
                mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE

                mView.findViewById<ImageView>(R.id.toolbar_nav_icon).setOnClickListener {
                    (activity as TKMainActivity).openDrawer()
                }
                mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
                mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).setText(
                    aObjectModule.getModuleName() ?: ""
                )
                mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).setText(getString(R.string.checklist))
                mView.findViewById<ImageView>(R.id.toolbar_back_icon).setOnClickListener {
                    mFragmentManager!!.onBackPress()
                }
            } else {
                mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.GONE
                mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.VISIBLE
                mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.GONE
                if (mIsCompleted == "1") {
                    mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
                } else {
                    mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility =
                        View.VISIBLE
                }
                mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
                mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).setText("CheckList")
                mView.findViewById<ImageView>(R.id.toolbar_back_icon).setOnClickListener {
                    mFragmentManager!!.onBackPress()
                }
                mView.findViewById<RelativeLayout>(R.id.notification_count_layout).visibility =
                    View.VISIBLE
                mTKHelper.setNotificationCountwithNavigation(
                    mDBHelper,
                    mView,
                    mFragmentManager!!
                )
                mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
                mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).setText(getString(R.string.checklist))
                mView.findViewById<ImageView>(R.id.toolbar_back_icon).setOnClickListener {
                    mFragmentManager!!.onBackPress()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The order of the addFragment calls fixes the page indexes used throughout this class: 0 Core
     * Information, 1 Questions, 2 Comments, 3 Notes, 4 Signature. The adapter must be created
     * first, because its init block replaces mFragmentList.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        try {
            val adapter = TKTabFragmentPagerAdapter(childFragmentManager)
            adapter.addFragment(TKCoreInformationFragment(), "Core Information")
            adapter.addFragment(TKQuestionsFragment(), "Questions")
            adapter.addFragment(TKCommentsFragment(), "Comments")
            adapter.addFragment(TKNotesFragment(), "Notes")
            adapter.addFragment(TKSignatureFragment(), "Signature")
            viewPager.adapter = adapter
            tabLayout.setupWithViewPager(viewPager)
            // A limit of 4 with five pages keeps every page's fragment alive wherever the user is,
            // so formValidation can read all of them.
            viewPager.offscreenPageLimit = 4
            // A completed checklist opens on Questions. With no entry yet, the pager opens on
            // Notes so the notes can be accepted first. Otherwise it stays on Core Information.
            if (mIsCompleted.isNullOrEmpty().not() && mIsCompleted == "1") {
                tabLayout.getTabAt(1)?.select()
            } else if (checklistEntryID.isEmpty()) {
                tabLayout.getTabAt(3)?.select()
            }
            // Until the notes are accepted (no entry yet) any other tab returns to Notes.
            tabLayout.addOnTabSelectedListener(TKCheckListTabControllerViewPagerTabListener(this, viewPager))
            // Refreshes the newly selected page by calling its update method with the pager, plus
            // the context for every page except Notes. The fragment's type, not the tab index,
            // picks the call.
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    try {
                        val visibleFragmentIndex = tab!!.position
                        when (mFragmentList[visibleFragmentIndex]) {

                            is TKNotesFragment -> {
                                (mFragmentList[visibleFragmentIndex] as TKNotesFragment).updateNotesInfo(viewPager)
                            }

                            is TKSignatureFragment -> {
                                (mFragmentList[visibleFragmentIndex] as TKSignatureFragment).updateSignatureInfo(
                                    viewPager, mContext!!
                                )
                            }

                            is TKCommentsFragment -> {
                                (mFragmentList[visibleFragmentIndex] as TKCommentsFragment).updateCommentsInfo(
                                    viewPager, mContext!!
                                )

                            }

                            is TKQuestionsFragment -> {
                                (mFragmentList[visibleFragmentIndex] as TKQuestionsFragment).updateQuestionsInfo(
                                    viewPager, mContext!!
                                )

                            }
                            is TKCoreInformationFragment -> {
                                (mFragmentList[visibleFragmentIndex] as TKCoreInformationFragment).updateCoreInfo(
                                    viewPager, mContext!!
                                )
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Serves the fragments already stored in mFragmentList rather than creating new ones. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed state.
     */
    inner class TKTabFragmentPagerAdapter(manager: FragmentManager) :
        FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        init {
            // Runs when the adapter is constructed and resets the outer mFragmentList, so pages
            // must be added only after construction. It runs before mFragmentTitleList is set up
            // because it is declared first.
            mFragmentList = ArrayList()
        }

        private val mFragmentTitleList = ArrayList<String>()

        /**
         * Attaches a new argument bundle, built from the current outer fields, to the stored
         * fragment for this position and returns that fragment. The bundle carries SCREEN, the
         * module and record values, the position as Tabpos and ChecklistID. The completion values
         * are added only when they are non-empty. If anything throws, the first page's fragment is
         * returned instead.
         */
        override fun getItem(position: Int): Fragment {
            try {
                var fragment: Fragment = mFragmentList[position]
                val bundle = Bundle()

                bundle.putString("SCREEN", mIsEdit)
                bundle.putString("business_ID", mRecordID)
                bundle.putSerializable("from_Module", mModule)
                bundle.putString("InternalName", mInternalName)
                bundle.putString("AssociatedMobileFormID", mFormId)
                bundle.putSerializable("pass_Module", mPassModule)
                bundle.putSerializable("Tabpos", position)
                if (mIsCompleted.isNullOrEmpty().not()) {
                    bundle.putSerializable("IScompleted", mIsCompleted)
                }
                if (mCompletedDate.isNullOrEmpty().not()) {
                    bundle.putSerializable("CompletedOn", mCompletedDate)
                }
                bundle.putSerializable("ChecklistID", mChecklistID)
                bundle.putSerializable("Fragment", mFragmentList)
                fragment.arguments = bundle

                return mFragmentList[position]
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return mFragmentList[0]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }

    }

    /**
     * Public so other code can refresh the notification count. It needs onCreateView to have run,
     * since mDBHelper and mView are lateinit.
     */
    fun setNotificationCount() {
        mTKHelper.setNotificationCount(mDBHelper, mView)
    }

}
