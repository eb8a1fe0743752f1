/*
 * Builds the questions page of a checklist entry in code and loads the headers, questions, stored
 * answers and KPI bands from the checklist database. It hands them to a header adapter, which
 * calls back into this fragment through the OnActionClickedListener methods. Each callback edits
 * the ChecklistEntryQuesAns attached to a question and sets isLocal to "1", so the list returned
 * by getMChecklistHeader() carries every edit. Weightages go through setAnswer or
 * setKPIWeightAndColor into a per-question map, whose sum is redrawn against the bands after each
 * change. onCreateView must run before any callback, because it opens both database helpers, reads
 * the arguments and sets the photo directory.
 */
package com.pelronix.reilcrm.screens.checklist

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.TKMultiSelectionAdapter
import com.pelronix.reilcrm.adapter.TKSingleSelectionAdapter
import com.pelronix.reilcrm.adapter.checklist.TKCheckListQuestionsHeaderAdapter
import com.pelronix.reilcrm.adapter.checklist.TKChecklistKpiStatusAdapter
import com.pelronix.reilcrm.adapter.checklist.TKChecklistQuestionListAdapter
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKDbHelperChecklist
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntryQuesAns
import com.pelronix.reilcrm.pojo.checklist.ChecklistHeader
import com.pelronix.reilcrm.pojo.checklist.ChecklistKPIWeightage
import com.pelronix.reilcrm.pojo.checklist.ChecklistQuestion
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The Questions tab of a checklist entry: the checklist's headers, each with its questions, and
 * the answer given to every question (stored answers of the entry, or new ones). The tab
 * controller reads the answers back through getMChecklistHeader() when saving. Answered questions
 * report their weightage; the sum is shown against the checklist's KPI bands.
 */
class TKQuestionsFragment() : Fragment(), TKChecklistQuestionListAdapter.OnActionClickedListener, Parcelable {

    /**
     * Root layout built in onCreateView; it is lateinit, so reading it before that call throws.
     */
    lateinit var mView: View
    /**
     * Set in onCreateView and replaced by updateQuestionsInfo; dialogs, pickers and helper calls
     * use whatever context it holds at the time they run.
     */
    var mContext: Context? = null
    private lateinit var mDBHelper: TKDbHelper
    private lateinit var mDBHelperChecklist: TKDbHelperChecklist
    private lateinit var rvQuestionHeader: RecyclerView
    private lateinit var tvKPITotal: TextView
    /**
     * Stays null if setQuestionValues fails, and the ?. refresh calls in updateQuestionsInfo and
     * onYesNoClicked then do nothing.
     */
    private var mTKCheckListQuestionsHeaderAdapter: TKCheckListQuestionsHeaderAdapter? = null
    /**
     * Filled by setQuestionValues, which also sets each header's headerQuestion and each
     * question's answerByQuestion. getMChecklistHeader returns this same list, so the tab
     * controller sees every callback's edits without any copying.
     */
    private var mChecklistHeader = ArrayList<ChecklistHeader>()
    /**
     * KPI bands ordered by numeric FromValue. While this list is empty, showKPIWeightAndColor
     * returns at once and the total is never shown.
     */
    private var mChecklistKPIWeightage = ArrayList<ChecklistKPIWeightage>()

    /** Weightage reported per question ID; the KPI total is their sum. */
    private val mKPIWeightAgeHashMap: MutableMap<String, String> = mutableMapOf()
    /**
     * Set by setViewPagerandPostion. tabPoistion stays -1 until then, unless it was restored from
     * a parcel.
     */
    var viewPager: ViewPager? = null
    var tabPoistion = -1
    /**
     * Both fields are set to the current hour and minute each time onDateTimeClick opens its
     * picker.
     */
    var mHours = 0
    var mMinutes = 0
    /**
     * Read from the "ChecklistID" argument or from a parcel; it filters the header query and the
     * KPI band query.
     */
    private var mChecklistID = ""
    /**
     * Read from the optional "IScompleted" argument and passed to the header adapter. The comment
     * and photo handlers use the aIsCompleted value that the adapter gives them.
     */
    private var mIsCompleted = ""
    /**
     * The internalName of the module taken from the "from_Module" argument names the photo
     * subdirectory in onCreateView.
     */
    private var mModule: Module? = null
    /**
     * Path of checklist/<module internalName> under the helper's external directory. Camera files
     * are created here and downloads are saved here; if building it fails, the field keeps its
     * initial value.
     */
    private var imageDirectory = ""

    /** The question whose photo is being taken or picked, and the camera's output file. */
    private var mPhotoQuestion: ChecklistQuestion? = null
    /**
     * Set by onImageUploadClick before the option sheet opens and read by onActivityResult and
     * setPhoto. Only one photo request is tracked at a time, so a second tap replaces the first
     * target.
     */
    private var mPhotoImageView: ImageView? = null
    private var mediaFile: File? = null

    /** Like the other pages, which the tab controller hands to each page in its arguments. */
    constructor(parcel: Parcel) : this() {
        // Reads the fields in the order writeToParcel writes them, int then string; a mismatch in
        // order would corrupt both values.
        tabPoistion = parcel.readInt()
        mChecklistID = parcel.readString() ?: ""
    }

    /**
     * Only the tab position and the checklist ID are written; everything else is rebuilt in
     * onCreateView.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(tabPoistion)
        parcel.writeString(mChecklistID)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object is named CREATOR, so it also serves as the Parcelable creator that
     * Android looks up.
     */
    companion object CREATOR : Parcelable.Creator<TKQuestionsFragment> {
        /** Answer IDs of the Yes/No switch, as the question list reads them back. */
        const val YES_LIST_VALUE_ID = "20000000-0000-0000-0000-100000000001"
        const val NO_LIST_VALUE_ID = "20000000-0000-0000-0000-100000000002"

        /**
         * Delegates to the Parcel constructor.
         */
        override fun createFromParcel(parcel: Parcel): TKQuestionsFragment {
            return TKQuestionsFragment(parcel)
        }

        override fun newArray(size: Int): Array<TKQuestionsFragment?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The layout is built top to bottom: the KPI total (hidden until bands exist), a horizontal
     * strip of bands, then the question list, which fills the remaining height.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // context!! throws if the fragment is not attached when the view is created.
        mContext = context!!
        mDBHelper = TKDbHelper(mContext!!)
        mDBHelperChecklist = TKDbHelperChecklist(mContext!!)
        val aLayout = LinearLayout(mContext)
        aLayout.orientation = LinearLayout.VERTICAL
        tvKPITotal = TextView(mContext)
        tvKPITotal.setPadding(30, 20, 30, 20)
        tvKPITotal.visibility = View.GONE
        aLayout.addView(tvKPITotal)
        val rvKPIStatus = RecyclerView(mContext!!)
        rvKPIStatus.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        aLayout.addView(rvKPIStatus)
        rvQuestionHeader = RecyclerView(mContext!!)
        rvQuestionHeader.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        aLayout.addView(rvQuestionHeader, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mView = aLayout
        // Must run before setQuestionValues and the band query, both of which filter by the
        // mChecklistID that it sets.
        getBundleValues()
        setQuestionValues()
        try {
            // The bands are sorted by CAST(FromValue AS REAL), so "10" comes after "9" rather than
            // before it as text would. Because showKPIWeightAndColor takes the first band that
            // matches, the band with the lower FromValue wins when two ranges overlap.
            mChecklistKPIWeightage = readRows(
                ChecklistKPIWeightage::class.java,
                "SELECT * FROM ChecklistKPIWeightage WHERE ChecklistID = ? AND IFNULL(IsDeleted,'0') != '1' ORDER BY CAST(FromValue AS REAL)",
                mChecklistID
            )
            rvKPIStatus.adapter = TKChecklistKpiStatusAdapter(mContext, mChecklistKPIWeightage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Called once the bands are known, so any weights already in the map are drawn in the
        // right colour.
        showKPIWeightAndColor()
        try {
            // mModule!! throws when no module was passed; the catch below then leaves
            // imageDirectory unset.
            val aDirectory = File(TKHelper().getExternalPathDirectory(mContext!!), getString(R.string.checklist) + "/" + mModule!!.internalName)
            // mkdirs also creates any missing parent directories.
            if (!aDirectory.exists()) {
                aDirectory.mkdirs()
            }
            imageDirectory = aDirectory.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return mView
    }

    /**
     * Copies the fragment arguments into fields. A failure part-way, such as a wrong type under
     * "from_Module", leaves the later keys unread.
     */
    private fun getBundleValues() {
        try {
            val bundle = arguments
            if (bundle != null) {
                mModule = bundle.getSerializable("from_Module") as Module?
                mChecklistID = bundle.getString("ChecklistID") ?: ""
                if (bundle.containsKey("IScompleted")) {
                    mIsCompleted = bundle.getString("IScompleted") ?: ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Headers in their sort order, questions in row order. Each question gets the entry's stored
     * answer, or a new one (new ID, nothing answered, not flagged) when the entry has none yet.
     */
    private fun setQuestionValues() {
        // Issues one query per header and one answer lookup per question, so a checklist with 3
        // headers and 10 questions each makes 1 + 3 + 30 queries.
        try {
            mChecklistHeader = readRows(
                ChecklistHeader::class.java,
                "SELECT * FROM ChecklistHeader WHERE ChecklistID = ? AND IFNULL(IsDeleted,'0') != '1' ORDER BY CAST(SortOrder AS INTEGER)",
                mChecklistID
            )
            for (aHeader in mChecklistHeader) {
                aHeader.headerQuestion = readRows(
                    ChecklistQuestion::class.java,
                    "SELECT * FROM ChecklistQuestion WHERE ChecklistHeaderID = ? AND IFNULL(IsDeleted,'0') != '1' ORDER BY CAST(RowNo AS INTEGER)",
                    aHeader.checklistHeaderID ?: ""
                )
                for (aQuestion in aHeader.headerQuestion) {
                    var aAnswer: ChecklistEntryQuesAns? = null
                    // A tab controller with an empty entry ID means a new entry, so no stored
                    // answer is looked up and every question gets a fresh answer.
                    if (TKCheckListTabController.checklistEntryID.isNotEmpty()) {
                        aAnswer = readRows(
                            ChecklistEntryQuesAns::class.java,
                            "SELECT * FROM ChecklistEntryQuesAns WHERE ChecklistEntryID = ? AND ChecklistQuestionID = ?",
                            TKCheckListTabController.checklistEntryID, aQuestion.checklistQuestionID ?: ""
                        ).firstOrNull()
                    }
                    if (aAnswer == null) {
                        aAnswer = ChecklistEntryQuesAns()
                        // The new answer ID is the helper's unique ID, uppercased with the default
                        // locale.
                        aAnswer.checklistEntryQuesID = TKHelper().createUniqueId().uppercase(Locale.getDefault())
                        aAnswer.checklistEntryID = TKCheckListTabController.checklistEntryID
                        aAnswer.checklistQuestionID = aQuestion.checklistQuestionID
                        aAnswer.answerText = ""
                        aAnswer.isMultiSelect = "0"
                        aAnswer.commentsText = ""
                        aAnswer.photoLocation = ""
                        // The same flag that every edit callback sets when it changes the answer.
                        aAnswer.isLocal = "1"
                    }
                    // Stored rows may leave IsFlag null (readRows skips null columns), so it is
                    // normalised to "0" here.
                    if (aAnswer.isFlag == null) {
                        aAnswer.isFlag = "0"
                    }
                    aQuestion.answerByQuestion = aAnswer
                }
            }
            // The adapter receives this fragment as its listener; it is the source of every
            // callback below.
            mTKCheckListQuestionsHeaderAdapter = TKCheckListQuestionsHeaderAdapter(mContext!!, mChecklistHeader, mIsCompleted, this)
            rvQuestionHeader.adapter = mTKCheckListQuestionsHeaderAdapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Rows of a checklist table as pojos, each column a JSON key of the pojo. */
    private fun <T> readRows(aClass: Class<T>, aQuery: String, vararg aArgs: String): ArrayList<T> {
        // Every column is read as a string, and Gson converts the values to the pojo's field
        // types.
        val aList = ArrayList<T>()
        // use closes the cursor even when a row fails to convert.
        mDBHelperChecklist.readableDatabase.rawQuery(aQuery, aArgs).use { aCursor ->
            while (aCursor.moveToNext()) {
                val aJson = JsonObject()
                for (i in 0 until aCursor.columnCount) {
                    // A null column adds no key, so Gson leaves that field at the value the pojo
                    // is created with.
                    aCursor.getString(i)?.let { aJson.addProperty(aCursor.getColumnName(i), it) }
                }
                aList.add(Gson().fromJson(aJson, aClass))
            }
        }
        return aList
    }

    /**
     * Returns the live list rather than a copy, so the caller sees the current answers.
     */
    fun getMChecklistHeader(): ArrayList<ChecklistHeader> {
        return mChecklistHeader
    }

    fun setViewPagerandPostion(viewPager: ViewPager?, tabPoistion: Int) {
        this.viewPager = viewPager
        this.tabPoistion = tabPoistion
    }

    /**
     * Called by the tab controller when this tab is chosen: keeps the pager and refreshes the
     * questions whose state changed meanwhile.
     */
    fun updateQuestionsInfo(viewPager: ViewPager, aContext: Context) {
        mContext = aContext
        // Uses the pager's current item as the position; when called as this tab is selected, that
        // item is this tab.
        setViewPagerandPostion(viewPager, viewPager.currentItem)
        mTKCheckListQuestionsHeaderAdapter?.notifyChanges()
    }

    /**
     * Keeps the weightage reported for a question and shows the new total in the colour of the
     * KPI band it falls in.
     */
    fun setKPIWeightAndColor(aChecklistQuestionID: String, aWeightAge: String) {
        // Writing under the question ID replaces any earlier value. For example, answering a
        // question with weight "2" and then "5" leaves 5 in the total, not 7.
        mKPIWeightAgeHashMap[aChecklistQuestionID] = aWeightAge
        showKPIWeightAndColor()
    }

    private fun showKPIWeightAndColor() {
        try {
            // Without bands, the total stays hidden even when weights have been reported.
            if (mChecklistKPIWeightage.isEmpty()) {
                return
            }
            // Values that are empty or not numeric count as 0; for example {q1:"2.5", q2:"",
            // q3:"4"} sums to 6.5.
            val aTotal = mKPIWeightAgeHashMap.values.sumOf { it.toDoubleOrNull() ?: 0.0 }
            tvKPITotal.visibility = View.VISIBLE
            tvKPITotal.text = "KPI : " + TKHelper().doubleConverTOString(aTotal.toString())
            // Both ends of a band are inclusive, and a missing or non-numeric bound counts as 0.
            // With bands 0–5 and 5–10, a total of 5 picks the first band. With bands 0–5 and 6–10,
            // a total of 5.5 matches neither, and the background keeps its previous colour.
            val aBand = mChecklistKPIWeightage.firstOrNull {
                aTotal >= (it.fromValue?.toDoubleOrNull() ?: 0.0) && aTotal <= (it.toValue?.toDoubleOrNull() ?: 0.0)
            }
            if (aBand != null) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse;
                // the catch below handles it, and the text keeps its colour.
                tvKPITotal.setBackgroundColor(Color.parseColor(aBand.kpiColour))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Drops the question's weightage from the total (its answer was cleared). */
    private fun removeKPIWeight(aChecklistQuestionID: String) {
        // Removing an ID that is not in the map changes nothing, but the total is still redrawn.
        mKPIWeightAgeHashMap.remove(aChecklistQuestionID)
        showKPIWeightAndColor()
    }

    /**
     * The shared write path for typed answers. An empty answer removes the question's weight, and
     * any other answer stores aWeightAge, where null becomes "" and sums as 0.
     */
    private fun setAnswer(aChecklistQuestion: ChecklistQuestion, aAnswerText: String, aWeightAge: String?) {
        aChecklistQuestion.answerByQuestion.answerText = aAnswerText
        aChecklistQuestion.answerByQuestion.isLocal = "1"
        if (aAnswerText.isEmpty()) {
            removeKPIWeight(aChecklistQuestion.checklistQuestionID!!)
        } else {
            setKPIWeightAndColor(aChecklistQuestion.checklistQuestionID!!, aWeightAge ?: "")
        }
    }

    /**
     * The switch answers Yes or No; a question with a skip rule then hides (isSkip true) or shows
     * the questions after its own row up to endRow. With isNeedClearPreviousValues the range that
     * the other switch position used (up to previousEndValue) is shown again first.
     */
    override fun onYesNoClicked(
        childPos: Int,
        aChecklistQuestion: ChecklistQuestion,
        isFlag: Boolean?,
        aSwitchCompat: SwitchCompat,
        startRow: String,
        endRow: String,
        isSkip: Boolean,
        isLoad: Boolean,
        isNeedClearPreviousValues: Boolean,
        previousEndValue: String,
    ) {
        try {
            // isLoad marks a call made while the adapter shows the stored state. The answer is
            // then written only when none is stored, but the skip ranges below are still applied
            // so hidden rows match that state.
            if (!isLoad || aChecklistQuestion.answerByQuestion.answerText.isNullOrEmpty()) {
                setYesNoAnswer(aChecklistQuestion, isFlag)
            }
            // A startRow that is not a number ends the call here, after the answer has been set
            // but before any skipping.
            val aStart = startRow.toDoubleOrNull() ?: return
            if (isNeedClearPreviousValues) {
                // Non-numeric row bounds fall back to aStart, which makes the range empty, because
                // no row can be both greater than aStart and no greater than aStart.
                setSkip(aStart, previousEndValue.toDoubleOrNull() ?: aStart, false)
            }
            // For example, startRow "3", endRow "6" and isSkip true skip rows 4, 5 and 6 and drop
            // their weights from the total.
            setSkip(aStart, endRow.toDoubleOrNull() ?: aStart, isSkip)
            if (!isLoad) {
                // Posted to the list's message queue, so the refresh runs after the current click
                // handling has finished.
                rvQuestionHeader.post { mTKCheckListQuestionsHeaderAdapter?.notifyChanges() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Marks the questions after row aStart, up to and including row aEnd, skipped or shown. */
    private fun setSkip(aStart: Double, aEnd: Double, isSkip: Boolean) {
        // Rows are compared across every header, not only the one holding the switch. Only
        // questions whose isSkip actually changes are marked isRefresh. Showing a question again
        // adds nothing back to the map; its weight returns only when it is reported again.
        for (aHeader in mChecklistHeader) {
            for (aQuestion in aHeader.headerQuestion) {
                // Questions with a missing or non-numeric rowNo are never skipped or shown by a
                // rule.
                val aRow = aQuestion.rowNo?.toDoubleOrNull() ?: continue
                if (aRow > aStart && aRow <= aEnd && aQuestion.isSkip != isSkip) {
                    aQuestion.isSkip = isSkip
                    aQuestion.isRefresh = true
                    if (isSkip) {
                        mKPIWeightAgeHashMap.remove(aQuestion.checklistQuestionID)
                    }
                }
            }
        }
        showKPIWeightAndColor()
    }

    override fun onYesNoClickedNoRules(
        childPos: Int,
        aChecklistQuestion: ChecklistQuestion,
        isFlag: Boolean?,
        aSwitchCompat: SwitchCompat,
        isLoad: Boolean,
    ) {
        try {
            // Same answer handling as onYesNoClicked, but with no skip ranges.
            if (!isLoad || aChecklistQuestion.answerByQuestion.answerText.isNullOrEmpty()) {
                setYesNoAnswer(aChecklistQuestion, isFlag)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setYesNoAnswer(aChecklistQuestion: ChecklistQuestion, isFlag: Boolean?) {
        // A null isFlag counts as No; the weight is the one stored for the chosen list value ID.
        val aAnswer = if (isFlag == true) YES_LIST_VALUE_ID else NO_LIST_VALUE_ID
        setAnswer(aChecklistQuestion, aAnswer, mDBHelperChecklist.getWeightAgeValueListValueID("ListValue", aAnswer))
    }

    /**
     * A fixed list shown as a switch: on answers the list's non-default value, off its default
     * value (the list reads them back the same way).
     */
    override fun onFixedListToggleClicked(
        childPos: Int,
        aChecklistQuestion: ChecklistQuestion,
        isFlag: Boolean?,
        aSwitchCompat: SwitchCompat,
    ) {
        try {
            // Looks up the list behind the question's fixed list, then chooses a value by its
            // isDefault flag.
            val aListID = mDBHelperChecklist.getChecklistFieldIDListID("ChecklistFixedList", aChecklistQuestion.checklistFixedListID)
            // Switch on looks for isDefault "0" and switch off for "1"; a null isDefault counts as
            // "0".
            val aDefault = if (isFlag == true) "0" else "1"
            val aListValue = mDBHelper.getListValue("ListValue", aListID).firstOrNull { (it.isDefault ?: "0") == aDefault }
            // If no value matches, the answer and weight are left unchanged; if several match, the
            // first is used.
            if (aListValue != null) {
                setAnswer(aChecklistQuestion, aListValue.listValueID ?: "", mDBHelperChecklist.getWeightAgeValueListValueID("ListValue", aListValue.listValueID))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the question's comment; unless the checklist is completed it can be edited and saved.
     * A comment counts as the answer of an N/A question.
     */
    override fun questionCommentClicked(
        childPos: Int,
        aChecklistQuestion: ChecklistQuestion,
        aImageView: ImageView,
        aIsCompleted: String,
        aQuestionTypeName: String
    ) {
        try {
            // The dialog is built in code with the question text, the comment box and a Cancel
            // button.
            val aDialog = Dialog(mContext!!)
            aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val aLayout = LinearLayout(mContext)
            aLayout.orientation = LinearLayout.VERTICAL
            aLayout.setPadding(40, 30, 40, 30)
            val aTitle = TextView(mContext)
            aTitle.text = aChecklistQuestion.questionText
            aLayout.addView(aTitle)
            val aComments = EditText(mContext)
            aComments.setText(aChecklistQuestion.answerByQuestion.commentsText ?: "")
            aComments.hint = "Comments"
            aLayout.addView(aComments)
            val aButtons = LinearLayout(mContext)
            aButtons.orientation = LinearLayout.HORIZONTAL
            val aCancel = Button(mContext)
            aCancel.text = "Cancel"
            aCancel.setOnClickListener(PopupCommentsDismissListener(aDialog))
            aButtons.addView(aCancel)
            // On a completed checklist the box is read-only and there is no Save button, so
            // nothing is written.
            if (aIsCompleted == "1") {
                aComments.isEnabled = false
            } else {
                val aSave = Button(mContext)
                aSave.text = getString(R.string.save)
                aSave.setOnClickListener {
                    val aText = aComments.text.toString()
                    aChecklistQuestion.answerByQuestion.commentsText = aText
                    aChecklistQuestion.answerByQuestion.isLocal = "1"
                    if (aText.isEmpty()) {
                        // The comment icon shows whether a non-empty comment is now stored.
                        aImageView.setImageResource(R.drawable.ic_checklist_que_comment_no)
                    } else {
                        aImageView.setImageResource(R.drawable.ic_checklist_que_comment_yes)
                    }
                    // For an N/A question the weight is the question's own weightage, not that of
                    // a list value, and clearing the comment removes it.
                    if (aQuestionTypeName == "N/A") {
                        if (aText.isEmpty()) {
                            removeKPIWeight(aChecklistQuestion.checklistQuestionID!!)
                        } else {
                            setKPIWeightAndColor(aChecklistQuestion.checklistQuestionID!!, aChecklistQuestion.weightage ?: "")
                        }
                    }
                    aDialog.dismiss()
                }
                aButtons.addView(aSave)
            }
            aLayout.addView(aButtons)
            aDialog.setContentView(aLayout)
            aDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun questionFlagClicked(
        childPos: Int,
        aChecklistQuestion: ChecklistQuestion,
        isFlag: Boolean?,
        aCheckBox: CheckBox,
    ) {
        // A null isFlag is stored as "0"; flagging does not change the weight.
        aChecklistQuestion.answerByQuestion.isFlag = if (isFlag == true) "1" else "0"
        aChecklistQuestion.answerByQuestion.isLocal = "1"
    }

    /**
     * Unless the checklist is completed, a photo is taken or picked for the question. On a
     * completed checklist the photo is opened, after downloading it when only its URL is known.
     */
    override fun onImageUploadClick(
        childPos: Int,
        aChecklistQuestion: ChecklistQuestion,
        aImageView: ImageView,
        aIsCompleted: String,
        aQuestionTypeName: String
    ) {
        try {
            val aPhotoLocation = aChecklistQuestion.answerByQuestion.photoLocation ?: ""
            if (aIsCompleted == "1") {
                // The "http" prefix also covers https URLs. The file name is the text after the
                // last '/', and the local copy is opened if it is already in imageDirectory.
                if (aPhotoLocation.startsWith("http")) {
                    val aFileName = aPhotoLocation.substring(aPhotoLocation.lastIndexOf('/') + 1)
                    if (TKHelper().fileExists(File(imageDirectory), aFileName)) {
                        TKHelper().openFile(File(imageDirectory, aFileName).absolutePath, mContext)
                    } else {
                        makeDownload(aPhotoLocation, aFileName)
                    }
                } else if (aPhotoLocation.isNotEmpty()) {
                    TKHelper().openFile(aPhotoLocation, mContext)
                }
                // A completed checklist never reaches the photo options.
                return
            }
            // Stops when the helper's permission request reports false.
            if (TKHelper().requestPermission(activity) == false) {
                return
            }
            // Stored before the sheet opens, so onActivityResult knows which question and icon the
            // photo belongs to.
            mPhotoQuestion = aChecklistQuestion
            mPhotoImageView = aImageView
            val aSheet = layoutInflater.inflate(R.layout.bottom_sheet_options, null)
            val aDialog = BottomSheetDialog(mContext!!)
            // The video and file entries are hidden, leaving only photo capture and photo pick.
            aSheet.findViewById<TextView>(R.id.txt_video_capture).visibility = View.GONE
            aSheet.findViewById<TextView>(R.id.txt_on_pick_file).visibility = View.GONE
            aSheet.findViewById<TextView>(R.id.txt_photo_capture).setOnClickListener {
                // Each capture gets a new file, named from the helper's current date-time with
                // milliseconds.
                mediaFile = File(imageDirectory, "IMG_${TKHelper().currentDateTimeWithMilliSec}.jpg")
                // The authority must match a FileProvider declared in the app manifest, and the
                // file must lie under one of that provider's paths.
                val aUri = FileProvider.getUriForFile(activity!!, "com.pelronix.reilcrm.provider", mediaFile!!)
                val aIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                aIntent.putExtra(MediaStore.EXTRA_OUTPUT, aUri)
                aIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // 257 is the request code that onActivityResult matches for a capture.
                startActivityForResult(aIntent, 257)
                aDialog.dismiss()
            }
            aSheet.findViewById<TextView>(R.id.txt_on_pick).setOnClickListener {
                // The picker allows one photo; its result comes back with
                // FilePickerConst.REQUEST_CODE_PHOTO.
                FilePickerBuilder.instance.setMaxCount(1).enableImagePicker(true).pickPhoto(this)
                aDialog.dismiss()
            }
            aDialog.setContentView(aSheet)
            aDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // A cancelled capture or pick leaves the photo unchanged. mPhotoQuestion is not
            // cleared afterwards, so it keeps the last target.
            if (resultCode == Activity.RESULT_OK && mPhotoQuestion != null) {
                var aPath = ""
                when (requestCode) {
                    // The camera was told to write to mediaFile through EXTRA_OUTPUT, so the path
                    // is taken from that file rather than from data.
                    257 -> aPath = mediaFile!!.path
                    // Only the first selected path is used.
                    FilePickerConst.REQUEST_CODE_PHOTO -> aPath =
                        data?.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA)?.firstOrNull() ?: ""
                }
                if (aPath.isNotEmpty()) {
                    setPhoto(mPhotoQuestion!!, aPath)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** A photo counts as the answer of an N/A question. */
    private fun setPhoto(aChecklistQuestion: ChecklistQuestion, aPath: String) {
        // Sets the photo icon on the image view remembered when the request started.
        aChecklistQuestion.answerByQuestion.photoLocation = aPath
        aChecklistQuestion.answerByQuestion.isLocal = "1"
        mPhotoImageView?.setImageResource(R.drawable.ic_checklist_que_image_yes)
        // The question type is looked up on each call; only N/A adds the question's own weightage.
        val aTypeName = mDBHelperChecklist.getChecklistQuestionType("ChecklistQuestionType", aChecklistQuestion.checklistQuestionTypeID).questionTypeName
        if (aTypeName == "N/A") {
            setKPIWeightAndColor(aChecklistQuestion.checklistQuestionID!!, aChecklistQuestion.weightage ?: "")
        }
    }

    private fun makeDownload(aUrl: String, aFileName: String) {
        try {
            val aResult = kotlin.jvm.internal.Ref.BooleanRef()
            // Saves into imageDirectory under aFileName, the name that onImageUploadClick checks,
            // so later taps open the local copy instead of downloading again.
            PRDownloader.download(aUrl, imageDirectory, aFileName).build()
                .setOnStartOrResumeListener(QuestionsMakeDownloadStartOrResumeListener())
                .setOnPauseListener(QuestionsMakeDownloadPauseListener())
                .setOnCancelListener(QuestionsMakeDownloadCancelListener(aResult))
                .start(object : OnDownloadListener {
                    // The downloaded file is opened as soon as it is complete.
                    override fun onDownloadComplete() {
                        aResult.element = true
                        TKHelper().openFile(File(imageDirectory, aFileName).absolutePath, mContext)
                    }

                    // On failure an alert is shown and nothing is opened.
                    override fun onError(error: com.downloader.Error?) {
                        aResult.element = false
                        TKHelper().showAlert(mContext!!, "File not downloaded")
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onTextChangeEditText(
        childPos: Int,
        aChecklistQuestion: ChecklistQuestion,
        newString: String,
        aEdit: TextInputEditText
    ) {
        try {
            // Text equal to the stored answer is ignored, so redrawing the same text changes
            // neither the answer nor the weight. Clearing the field removes the weight through
            // setAnswer.
            if (newString != (aChecklistQuestion.answerByQuestion.answerText ?: "")) {
                setAnswer(aChecklistQuestion, newString, aChecklistQuestion.weightage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** A date answer is kept as dd/MM/yyyy. */
    override fun onDateClick(childPos: Int, aChecklistQuestion: ChecklistQuestion, aEdit: TextInputEditText) {
        try {
            val aDate = Calendar.getInstance()
            // The picker opens at today, not at the stored answer. Its 0-based month goes straight
            // into Calendar.set, which is also 0-based, so month index 2 is written as "03".
            DatePickerDialog(mContext!!, { _, year, month, dayOfMonth ->
                aDate.set(year, month, dayOfMonth)
                setAnswer(aChecklistQuestion, SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(aDate.time), aChecklistQuestion.weightage)
                // The field is refreshed from the answer just stored, so what is shown matches
                // what is saved.
                aEdit.setText(aChecklistQuestion.answerByQuestion.answerText)
            }, aDate.get(Calendar.YEAR), aDate.get(Calendar.MONTH), aDate.get(Calendar.DAY_OF_MONTH)).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The date picker is followed by the time picker (QuestionsDateTimeDateSetListener). */
    override fun onDateTimeClick(childPos: Int, aChecklistQuestion: ChecklistQuestion, aEdit: TextInputEditText) {
        try {
            val aDate = Calendar.getInstance()
            // Seeds the shared hour and minute with the current time before the date picker opens.
            mHours = aDate.get(Calendar.HOUR_OF_DAY)
            mMinutes = aDate.get(Calendar.MINUTE)
            DatePickerDialog(
                mContext!!, QuestionsDateTimeDateSetListener(this, aDate, aChecklistQuestion, aEdit),
                aDate.get(Calendar.YEAR), aDate.get(Calendar.MONTH), aDate.get(Calendar.DAY_OF_MONTH)
            ).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** A time answer is kept as HH:mm. */
    override fun onTimeClick(childPos: Int, aChecklistQuestion: ChecklistQuestion, aEdit: TextInputEditText) {
        try {
            val aDate = Calendar.getInstance()
            // The dialog is in 12-hour mode (false), but the answer is stored in 24-hour form;
            // 2:05 PM becomes "14:05".
            TimePickerDialog(mContext, { _, hourOfDay, minute ->
                aDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
                aDate.set(Calendar.MINUTE, minute)
                setAnswer(aChecklistQuestion, SimpleDateFormat("HH:mm", Locale.getDefault()).format(aDate.time), aChecklistQuestion.weightage)
                aEdit.setText(aChecklistQuestion.answerByQuestion.answerText)
            }, aDate.get(Calendar.HOUR_OF_DAY), aDate.get(Calendar.MINUTE), false).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Picks the answer from the question's list (aChecklistFieldID is the list's ID): one value,
     * or several when the list is multi-select (the answer is then the IDs joined by commas).
     * The weightage is that of the value, or the sum of the values picked.
     */
    override fun onFixedListClick(
        aChecklistFieldID: String,
        childPos: Int,
        aChecklistQuestion: ChecklistQuestion,
        aEdit: TextInputEditText
    ) {
        try {
            // Values with an empty textField are dropped, so they can be neither shown nor picked.
            val aListValues = ArrayList(mDBHelper.getListValue("ListValue", aChecklistFieldID).filter { !it.textField.isNullOrEmpty() })
            // Values are ticked from the stored comma-separated IDs; a stored "id1,id3" ticks
            // those two values.
            val aSelected = (aChecklistQuestion.answerByQuestion.answerText ?: "").split(",")
            for (aValue in aListValues) {
                aValue.isCheck = aSelected.contains(aValue.listValueID)
            }
            // Multi-select comes from the answer row; a new answer from setQuestionValues has "0",
            // so its list opens as single-select.
            val isMultiSelect = aChecklistQuestion.answerByQuestion.isMultiSelect == "1"
            val aDialog = Dialog(mContext!!)
            aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            aDialog.setContentView(R.layout.inflate_layout_filter)
            val aItemRC = aDialog.findViewById<RecyclerView>(R.id.list_item)
            aItemRC.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            aDialog.findViewById<TextView>(R.id.lable_txt).text = aChecklistQuestion.questionText
            aDialog.findViewById<TextView>(R.id.no_list_data_found).visibility = if (aListValues.isEmpty()) View.VISIBLE else View.GONE
            val aSingleAdapter = TKSingleSelectionAdapter(activity!!, aListValues)
            // Both adapters wrap the same list, but only the one attached to the list receives the
            // search results.
            val aMultiAdapter = TKMultiSelectionAdapter(activity!!, aListValues)
            aItemRC.adapter = if (isMultiSelect) aMultiAdapter else aSingleAdapter
            aDialog.findViewById<EditText>(R.id.item_search_EDT).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // Each search filters the full list again with a case-insensitive substring
                    // match; textField!! cannot throw because empty text fields were removed
                    // above.
                    val aFiltered = ArrayList(aListValues.filter { it.textField!!.contains(s.toString(), ignoreCase = true) })
                    if (isMultiSelect) aMultiAdapter.filterList(aFiltered) else aSingleAdapter.filterList(aFiltered)
                }
            })
            val aCancel = aDialog.findViewById<TextView>(R.id.cancel_TXT)
            aCancel.setOnClickListener(
                if (isMultiSelect) QuestionsCustomMultiDismissListener(aDialog) else QuestionsCustomSingleDismissListener(aDialog)
            )
            aDialog.findViewById<TextView>(R.id.ok_TXT).setOnClickListener {
                // Reads isCheck across the full list, so values hidden by the current search still
                // count as picked.
                val aPicked: List<ListValue> = aListValues.filter { it.isCheck }
                // Weights are summed per value, with non-numeric ones counted as 0; picking values
                // weighted "2" and "3.5" gives "5.5". Picking nothing gives an empty answer, so
                // setAnswer removes the weight.
                val aWeight = aPicked.sumOf {
                    mDBHelperChecklist.getWeightAgeValueListValueID("ListValue", it.listValueID).toDoubleOrNull() ?: 0.0
                }
                setAnswer(aChecklistQuestion, aPicked.joinToString(",") { it.listValueID ?: "" }, aWeight.toString())
                // The field shows the value texts, while the stored answer keeps their IDs.
                aEdit.setText(aPicked.joinToString(",") { it.textField ?: "" })
                aDialog.dismiss()
            }
            aDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onWeightValue(aChecklistQuestionID: String, aWeightAgeValue: String) {
        // The weight the adapter reports replaces any earlier one for that question, and the total
        // is redrawn.
        setKPIWeightAndColor(aChecklistQuestionID, aWeightAgeValue)
    }
}
