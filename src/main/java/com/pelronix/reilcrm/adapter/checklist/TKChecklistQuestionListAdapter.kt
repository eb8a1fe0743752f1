/*
 * Binds a list of checklist questions to RecyclerView rows. Each row shows the question text, one
 * input control chosen by the question type, and comment, photo and flag controls.
 * onBindViewHolder looks up the type, fixed-list, toggle and multi-select settings through
 * TKDbHelperChecklist and TKDbHelper. It then calls setCustomFieldControlVisibility to pick the
 * control and setCustomFieldControlValues to fill it from the question's saved answer. User
 * actions and weightage values go out through OnActionClickedListener, while some results (answer
 * text, multi-select flag, skip-rule fields) are written straight back into the shared
 * headerQuestion items. Listeners are detached before values are set and reattached afterwards, so
 * filling a recycled row does not report changes.
 */
package com.pelronix.reilcrm.adapter.checklist

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.databinding.ItemTaskChecklistQuestionsBinding
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKDbHelperChecklist
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntryQuesAns
import com.pelronix.reilcrm.pojo.checklist.ChecklistQuestion
import com.pelronix.reilcrm.screens.checklist.TKCheckListTabController
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * The no-argument primary constructor leaves the lateinit fields unset, so only the secondary
 * constructor gives an adapter that can bind rows.
 */
class TKChecklistQuestionListAdapter() : RecyclerView.Adapter<TKChecklistQuestionListAdapter.ViewHolder>() {


    /**
     * Set by the constructor and replaced by each onCreateViewHolder call with the parent's
     * context; it is used for the database helpers and for hiding the keyboard.
     */
    private lateinit var mContext: Context
    private lateinit var mDbHelper: TKDbHelper
    /**
     * Holds only the binding inflated most recently; each holder keeps its own views, so binding
     * never reads this field.
     */
    private var aBinding: ItemTaskChecklistQuestionsBinding? = null
    /**
     * The caller's list itself is stored, so the adapter's writes to answer text, isMultiSelect,
     * rulesValues, maximumValue, skipRules and switchOn are visible to the caller.
     */
    internal lateinit var headerQuestion: ArrayList<ChecklistQuestion>
    /**
     * Compared with "1" to lock the inputs, and passed unchanged to the comment and photo
     * callbacks.
     */
    internal lateinit var mIsCompleted: String
    private lateinit var aChecklistEntryQuesAns: ChecklistEntryQuesAns
    internal lateinit var listener: OnActionClickedListener
    private lateinit var mDbHelperChecklist: TKDbHelperChecklist

    /**
     * Keyed by checklist question ID; binding removes a question's entry when its comment or photo
     * belongs to a type other than N/A, and before a multi-select sum is reported.
     */
    private val mKPIWeightAgeHashMap: MutableMap<String, String> = mutableMapOf()

    /**
     * Sets every lateinit field that onBindViewHolder reads; both database helpers are built once
     * from the given context and reused for all rows.
     */
    constructor(
        mContext: Context,
        headerQuestion: ArrayList<ChecklistQuestion>,
        mIsCompleted: String,
        listener: OnActionClickedListener
    ) : this() {
        this.mContext = mContext
        this.headerQuestion = headerQuestion
        aChecklistEntryQuesAns = ChecklistEntryQuesAns()
        this.mIsCompleted = mIsCompleted
        this.listener = listener
        mDbHelper = TKDbHelper(mContext)
        mDbHelperChecklist = TKDbHelperChecklist(mContext)
    }


    /**
     * Looks up every control of item_task_checklist_questions once per inflated row, so binding
     * only changes visibility and values instead of searching the view tree each time. The
     * controls form families: single-line and multi-line text, date, date-time, time and
     * fixed-list pickers, the Yes/No and fixed-list switches, and the comment, photo and flag
     * controls.
     */
    class ViewHolder(aBinding: ItemTaskChecklistQuestionsBinding) :
        RecyclerView.ViewHolder(aBinding.root) {
        val aView = aBinding.root

        val rootLayout = aView.findViewById<LinearLayout>(R.id.child_Main_LAY)
        val atvQuestions = aView.findViewById<TextView>(R.id.tv_questions)
        val atvSerialNo = aView.findViewById<TextView>(R.id.tv_serialNo)

        val aEditText = aView.findViewById<TextInputEditText>(R.id.checklistque_EDT)
        val aEditTextInput = aView.findViewById<TextInputLayout>(R.id.checklistque_TL)
        val aMulEditTextInput = aView.findViewById<TextInputLayout>(R.id.checklistque__mul_TL)
        val aMultiLineEDT = aView.findViewById<TextInputEditText>(R.id.checklistque__mul_EDT)

        val aDateSpinnerLAY = aView.findViewById<TextInputLayout>(R.id.checklistque_Date_spinner_LAY)
        val aDateSpinnerEDT = aView.findViewById<TextInputEditText>(R.id.checklistque_Date_spinner_EDT)
        val aDateLAY = aView.findViewById<RelativeLayout>(R.id.calender_date_LAY)
        val aDateIconIMG = aView.findViewById<ImageView>(R.id.edit_calender_Date_Icon)

        val aDateTimeSpinnerLAY = aView.findViewById<TextInputLayout>(R.id.checklistque_DateTime_spinner_LAY)
        val aDateTimeSpinnerEDT = aView.findViewById<TextInputEditText>(R.id.checklistque_DateTime_spinner_EDT)
        val aDateTimeLAY = aView.findViewById<RelativeLayout>(R.id.calender_datetime_LAY)
        val aDateTimeIconIMG = aView.findViewById<ImageView>(R.id.edit_calender_DateTime_Icon)

        val aTimeSpinnerLAY = aView.findViewById<TextInputLayout>(R.id.checklistque_Time_spinner_LAY)
        val aTimeSpinnerEDT = aView.findViewById<TextInputEditText>(R.id.checklistque_Time_spinner_EDT)
        val aTimeLAY = aView.findViewById<RelativeLayout>(R.id.calender_time_LAY)
        val aTimeIconIMG = aView.findViewById<ImageView>(R.id.edit_calender_Time_Icon)

        val aFixedListSpinnerLAY = aView.findViewById<TextInputLayout>(R.id.checklistque_FixedList_spinner_LAY)
        val aFixedListSpinnerEDT = aView.findViewById<TextInputEditText>(R.id.checklistque_FixedList_spinner_EDT)

        val aCheckListQueYesNoSwitch = aView.findViewById<SwitchCompat>(R.id.checklistque_YesNo_SwitchCompat)
        val aCheckListQueFixedListYesNoSwitch = aView.findViewById<SwitchCompat>(R.id.checklistque_FixedListYesNo_SwitchCompat)


        val imgComments = aView.findViewById<ImageView>(R.id.img_comments)
        val imgPhotos = aView.findViewById<ImageView>(R.id.img_photos)
        val lytPhotos = aView.findViewById<LinearLayout>(R.id.lyt_photos)
        val chkFlagged = aView.findViewById<CheckBox>(R.id.chk_flagged)


    }

    /**
     * Inflates one row through data binding without attaching it to the parent, because
     * RecyclerView attaches item views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        aBinding = DataBindingUtil.inflate(
            LayoutInflater.from(mContext),
            R.layout.item_task_checklist_questions,
            parent,
            false
        )
        // The binding was assigned just above, so the non-null assertion holds here.
        return ViewHolder(aBinding!!)
    }

    /**
     * Equal to the list size, so an empty list gives no rows; headerQuestion must be set before
     * the RecyclerView asks, or the lateinit access throws.
     */
    override fun getItemCount(): Int {
        return if (headerQuestion.size > 0) {
            headerQuestion.size
        } else {
            0
        }

    }

    /**
     * Binds one question in a fixed order: detach old listeners, set text and styling, choose and
     * fill the control, set the icons and new listeners, lock inputs if completed, default the
     * rule bounds, then evaluate skip rules and hide skipped rows. Every listener captures the
     * position given here, so callbacks report the position from bind time. Any exception is
     * printed, and the rest of that row's setup is skipped.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {

            val aChecklistQuestion: ChecklistQuestion = headerQuestion[position]
            val aTKHelper = TKHelper()

            // Runs on every bind, so scrolling closes any open keyboard.
            aTKHelper.hideKeyboard(mContext)

            (holder.aEditText.getTag(R.id.checklistque_EDT) as? TextWatcher)?.let { holder.aEditText.removeTextChangedListener(it) }
            (holder.aMultiLineEDT.getTag(R.id.checklistque__mul_EDT) as? TextWatcher)?.let { holder.aMultiLineEDT.removeTextChangedListener(it) }
            // Cleared for the same reason: isChecked is set during binding, and an attached
            // listener would fire skip-rule or toggle callbacks for the old position.
            holder.aCheckListQueYesNoSwitch.setOnCheckedChangeListener(null)
            holder.aCheckListQueFixedListYesNoSwitch.setOnCheckedChangeListener(null)

            // rowNo is shown as given; it is also the start row that loadSkipView sends with
            // onYesNoClicked.
            holder.atvSerialNo.text = aChecklistQuestion.rowNo
            holder.atvSerialNo.visibility = View.VISIBLE

            // When isMandatory is exactly "1", the question text stays black and a red " *"
            // follows it; any other value shows the plain text.
            val mandatoryText = SpannableString(aChecklistQuestion.questionText)
            mandatoryText.setSpan(
                ForegroundColorSpan(Color.BLACK),
                0,
                mandatoryText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val astrickText = SpannableString(" *")
            astrickText.setSpan(
                ForegroundColorSpan(Color.RED),
                0,
                astrickText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            val mandatoryCount = aChecklistQuestion.isMandatory == "1"
            if (mandatoryCount) {

                holder.atvQuestions.text = TextUtils.concat(mandatoryText, astrickText)

            } else {
                holder.atvQuestions.text = aChecklistQuestion.questionText
            }

            holder.atvQuestions.visibility = View.VISIBLE

            // The picker fields are made non-focusable, with no cursor and no soft keyboard, so
            // taps reach the click handlers that open pickers instead of typing into the field.
            holder.aDateSpinnerEDT.isFocusable = false
            holder.aDateSpinnerEDT.showSoftInputOnFocus = false
            holder.aDateSpinnerEDT.isCursorVisible = false

            holder.aDateTimeSpinnerEDT.isFocusable = false
            holder.aDateTimeSpinnerEDT.showSoftInputOnFocus = false
            holder.aDateTimeSpinnerEDT.isCursorVisible = false

            holder.aTimeSpinnerEDT.isFocusable = false
            holder.aTimeSpinnerEDT.showSoftInputOnFocus = false
            holder.aTimeSpinnerEDT.isCursorVisible = false

            holder.aFixedListSpinnerEDT.isFocusable = false
            holder.aFixedListSpinnerEDT.showSoftInputOnFocus = false
            holder.aFixedListSpinnerEDT.isCursorVisible = false

            //Alternate row change the color
            if (position % 2 == 0) {
                // The colour depends on the parity of the adapter position, so a row changes shade
                // when items before it are inserted or removed.
                holder.rootLayout.setBackgroundColor(Color.parseColor("#FAFBFC"))
            } else {
                holder.rootLayout.setBackgroundColor(Color.parseColor("#E7F1F9"))
            }
            // A null type ID or fixed-list ID throws at the non-null assertion, which ends this
            // bind in the catch below with the row only partly set up.
            val aTypeID = headerQuestion[position].checklistQuestionTypeID
            val aChecklistQuestionType =
                mDbHelperChecklist.getChecklistQuestionType("ChecklistQuestionType", aTypeID!!)

            // This is a reference to the question's own answer object, so values written to it
            // during binding land in headerQuestion.
            val aChecklistentryQuesAnsModel: ChecklistEntryQuesAns =
                headerQuestion[position].answerByQuestion

            val aFixedListID = headerQuestion[position].checklistFixedListID

            // The fixed-list ID leads to a list ID, and that list's entry in "List" decides
            // whether the answer is multi-select.
            val aChecklistFieldIDListID =
                mDbHelperChecklist.getChecklistFieldIDListID("ChecklistFixedList", aFixedListID!!)

            // Compared with "1" later to show the fixed list as a switch instead of a picker
            // field.
            val aIsToggleSwitch =
                mDbHelperChecklist.getIsToggleSwitch("ChecklistFixedList", aFixedListID)

            val aIsMultiSelect = mDbHelper.getListID("List", aChecklistFieldIDListID)

            // Normalises the multi-select flag on the answer: "1" stays "1", and anything else,
            // including an empty lookup, becomes "0". setCustomFieldControlValues receives the raw
            // aIsMultiSelect, not this normalised copy.
            when (aIsMultiSelect) {
                "1" -> headerQuestion[position].answerByQuestion.isMultiSelect = "1"
                "0" -> headerQuestion[position].answerByQuestion.isMultiSelect = "0"
                else -> {
                    headerQuestion[position].answerByQuestion.isMultiSelect = "0"
                }
            }

            // Visibility is set before values so that the control for this type is the one shown;
            // the text watchers are still detached at this point.
            setCustomFieldControlVisibility(
                holder,
                aChecklistQuestionType.questionTypeName!!,
                headerQuestion[position].checklistQuestionID!!,
                aIsToggleSwitch
            )
            // Fills the controls while their listeners are detached. For Yes/No questions this
            // also copies skip-rule data into the question, which the rule defaults and
            // loadSkipView below rely on.
            setCustomFieldControlValues(
                position,
                holder,
                aChecklistQuestionType.questionTypeName!!,
                aChecklistentryQuesAnsModel,
                aIsMultiSelect,
                aIsToggleSwitch,
                aChecklistQuestion.isSkip
            )


            // Detached before isChecked is set, so restoring a saved flag does not call
            // questionFlagClicked; a null isFlag throws at the assertion.
            holder.chkFlagged.setOnCheckedChangeListener(null)
            holder.chkFlagged.isChecked =
                headerQuestion[position].answerByQuestion.isFlag!! == "1"

            // Flag changes are not stored here; the listener receives the new state and the
            // checkbox.
            holder.chkFlagged.setOnCheckedChangeListener { _, isChecked ->
                listener.questionFlagClicked(
                    position,
                    headerQuestion[position],
                    isChecked,
                    holder.chkFlagged
                )

            }

            // A non-empty comment switches the icon to its "yes" image. For an N/A question it
            // also reports the question's weightage; for any other type it only removes the
            // question's map entry and leaves the weight to the answer code.
            if (headerQuestion[position].answerByQuestion.commentsText != null) {
                if (!headerQuestion[position].answerByQuestion.commentsText.equals("")) {
                    holder.imgComments.setImageResource(R.drawable.ic_checklist_que_comment_yes)
                    if (aChecklistQuestionType.questionTypeName.equals("N/A")) {
                        val checklistQuestionID = aChecklistentryQuesAnsModel.checklistQuestionID!!
                        val weightAge = headerQuestion[position].weightage!!
                        setWeightAgeValue(checklistQuestionID, weightAge)
                    } else {
                        val aChecklistQuestionID = headerQuestion[position].checklistQuestionID!!
                        mKPIWeightAgeHashMap.remove(aChecklistQuestionID)
                    }
                } else {
                    holder.imgComments.setImageResource(R.drawable.ic_checklist_que_comment_no)
                }
            } else {
                holder.imgComments.setImageResource(R.drawable.ic_checklist_que_comment_no)
            }


            // The listener gets the icon, plus the type name and completion flag as they stood at
            // bind time.
            holder.imgComments.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.questionCommentClicked(
                        position,
                        headerQuestion[position],
                        holder.imgComments,
                        mIsCompleted,
                        aChecklistQuestionType.questionTypeName!!
                    )
                }
            })


            // Same rule as the comment icon, keyed on photoLocation; an N/A question with both a
            // comment and a photo reports its weightage twice in one bind.
            if (headerQuestion[position].answerByQuestion.photoLocation != null) {
                if (!headerQuestion[position].answerByQuestion.photoLocation.equals("")) {
                    holder.imgPhotos.setImageResource(R.drawable.ic_checklist_que_image_yes)
                    if (aChecklistQuestionType.questionTypeName.equals("N/A")) {
                        val checklistQuestionID = aChecklistentryQuesAnsModel.checklistQuestionID!!
                        val weightAge = headerQuestion[position].weightage!!
                        setWeightAgeValue(checklistQuestionID, weightAge)
                    } else {
                        val aChecklistQuestionID = headerQuestion[position].checklistQuestionID!!
                        mKPIWeightAgeHashMap.remove(aChecklistQuestionID)
                    }
                } else {
                    holder.imgPhotos.setImageResource(R.drawable.ic_checklist_que_image_no)
                }
            } else {
                holder.imgPhotos.setImageResource(R.drawable.ic_checklist_que_image_no)
            }

            // The whole photo layout takes the click, and the icon is passed along with it.
            holder.lytPhotos.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.onImageUploadClick(
                        childPos = position,
                        headerQuestion[position],
                        aImageView = holder.imgPhotos,
                        aIsCompleted = mIsCompleted,
                        aQuestionTypeName = aChecklistQuestionType.questionTypeName!!
                    )


                }
            })

            // Reports every keystroke with the full current text, not only finished edits. It is
            // added only after setCustomFieldControlValues, so loading a saved answer is not
            // echoed back to the listener.
            val aEditWatcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {


                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {


                }

                override fun onTextChanged(
                    aText: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {



                    listener.onTextChangeEditText(
                        position,
                        headerQuestion[position],
                        aText.toString(),
                        holder.aEditText
                    )


                }

            }
            holder.aEditText.addTextChangedListener(aEditWatcher)
            // Kept as a tag under the field's own ID so the next bind of this view can find and
            // remove it.
            holder.aEditText.setTag(R.id.checklistque_EDT, aEditWatcher)


            // The same pattern for the multi-line field, which reports through the same
            // onTextChangeEditText callback with the multi-line view as the source.
            val aMulWatcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {


                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {


                }

                override fun onTextChanged(
                    aText: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                    listener.onTextChangeEditText(
                        position,
                        headerQuestion[position],
                        aText.toString(),
                        holder.aMultiLineEDT
                    )


                }

            }
            holder.aMultiLineEDT.addTextChangedListener(aMulWatcher)
            holder.aMultiLineEDT.setTag(R.id.checklistque__mul_EDT, aMulWatcher)

            // The date, date-time and time pickers open from their icons, and each passes the
            // matching non-focusable field to the listener.
            holder.aDateIconIMG.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    listener.onDateClick(
                        position,
                        headerQuestion[position],
                        holder.aDateSpinnerEDT
                    )


                }
            })


            holder.aDateTimeIconIMG.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    listener.onDateTimeClick(
                        position,
                        headerQuestion[position],
                        holder.aDateTimeSpinnerEDT
                    )


                }
            })

            holder.aTimeIconIMG.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    listener.onTimeClick(
                        position,
                        headerQuestion[position],
                        holder.aTimeSpinnerEDT
                    )


                }
            })

            // The fixed-list field itself takes the click. The list ID is looked up again at click
            // time from the question's fixed-list ID instead of reusing the value found at bind
            // time.
            holder.aFixedListSpinnerEDT.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {


                    val aChecklistFieldID = mDbHelperChecklist.getChecklistFieldIDListID(
                        "ChecklistFixedList",
                        headerQuestion[position].checklistFixedListID!!
                    )

                    listener.onFixedListClick(
                        aChecklistFieldID,
                        position,
                        headerQuestion[position],
                        holder.aFixedListSpinnerEDT
                    )

                }
            })

            // A completed checklist locks every input: text fields and pickers are disabled, and
            // the switches stop taking clicks. The comment and photo controls stay clickable and
            // receive mIsCompleted instead.
            if (mIsCompleted == "1") {
                holder.aEditText.isEnabled = false
                holder.aMultiLineEDT.isEnabled = false
                holder.chkFlagged.isEnabled = false
                holder.aDateSpinnerEDT.isFocusable = false
                holder.aDateSpinnerEDT.showSoftInputOnFocus = false
                holder.aDateSpinnerEDT.isCursorVisible = false
                holder.aDateSpinnerEDT.isEnabled = false
                holder.aDateTimeSpinnerEDT.isFocusable = false
                holder.aDateTimeSpinnerEDT.showSoftInputOnFocus = false
                holder.aDateTimeSpinnerEDT.isCursorVisible = false
                holder.aDateTimeSpinnerEDT.isEnabled = false
                holder.aTimeSpinnerEDT.isFocusable = false
                holder.aTimeSpinnerEDT.showSoftInputOnFocus = false
                holder.aTimeSpinnerEDT.isCursorVisible = false
                holder.aTimeSpinnerEDT.isEnabled = false
                holder.aFixedListSpinnerEDT.isFocusable = false
                holder.aFixedListSpinnerEDT.showSoftInputOnFocus = false
                holder.aFixedListSpinnerEDT.isCursorVisible = false
                holder.aFixedListSpinnerEDT.isEnabled = false
                holder.aCheckListQueYesNoSwitch.isClickable = false
                holder.aCheckListQueYesNoSwitch.isFocusable = false
                holder.aCheckListQueFixedListYesNoSwitch.isClickable = false
                holder.aCheckListQueFixedListYesNoSwitch.isFocusable = false

            }

            // Missing rule bounds become "0", which loadSkipView treats as no range. This runs
            // after setCustomFieldControlValues, so a blank value copied in by setYesNoSkipValues
            // is also replaced, and the rulesValues assertion in loadSkipView holds during
            // binding.
            if (headerQuestion[position].rulesValues == null || headerQuestion[position].rulesValues!!.isEmpty()) {

                headerQuestion[position].rulesValues = "0"

            }


            if (headerQuestion[position].maximumValue == null || headerQuestion[position].maximumValue!!.isEmpty()) {

                headerQuestion[position].maximumValue = "0"

            }


            // A new entry starts with the Yes/No switch off; a saved one keeps its switch state
            if (TKCheckListTabController.checklistEntryID.isEmpty()) {

                // Set while the switch listener is still detached, so no callback fires;
                // loadSkipView is then called directly with isLoad true.
                holder.aCheckListQueYesNoSwitch.isChecked = false
                loadSkipView(
                    headerQuestion[position],
                    position,
                    holder,
                    false,
                    true,
                    aChecklistQuestionType.questionTypeName!!
                )

                // Checked after loadSkipView, so any change the listener makes to isSkip during
                // that call decides visibility here.
                if (headerQuestion[position].isSkip) {
                    holder.rootLayout.visibility = View.GONE
                } else {
                    holder.rootLayout.visibility = View.VISIBLE
                }


            } else {
                // For a saved Yes/No entry, the switch already holds the state that
                // setCustomFieldControlValues restored from the answer, and that state is replayed
                // as a load.
                if (holder.aCheckListQueYesNoSwitch.isChecked) {
                    loadSkipView(
                        headerQuestion[position], position, holder,
                        true,
                        true,
                        aChecklistQuestionType.questionTypeName!!
                    )


                } else {

                    loadSkipView(
                        headerQuestion[position], position, holder,
                        false,
                        true,
                        aChecklistQuestionType.questionTypeName!!
                    )

                }

                if (headerQuestion[position].isSkip) {
                    holder.rootLayout.visibility = View.GONE
                } else {
                    holder.rootLayout.visibility = View.VISIBLE
                }
            }


            // Handles user toggles only. Questions whose skipRules ends in 101, 102 or 103 re-run
            // loadSkipView with isLoad false. Any other value, including "0" and null, reports the
            // plain change through onYesNoClickedNoRules.
            holder.aCheckListQueYesNoSwitch.setOnCheckedChangeListener { _, isChecked ->

                if (aChecklistQuestion.skipRules == "92000000-0000-0000-0000-800000000101" || aChecklistQuestion.skipRules == "92000000-0000-0000-0000-800000000102" || aChecklistQuestion.skipRules == "92000000-0000-0000-0000-800000000103") {
                    //loads for skip rules

                    loadSkipView(
                        headerQuestion[position], position, holder,
                        isChecked,
                        false,
                        aChecklistQuestionType.questionTypeName!!
                    )

                } else {
                    listener.onYesNoClickedNoRules(
                        position,
                        aChecklistQuestion,
                        isChecked,
                        holder.aCheckListQueYesNoSwitch,
                        false
                    )

                }

            }

            // Reports the new state of the fixed-list switch; nothing is written to the question
            // here.
            holder.aCheckListQueFixedListYesNoSwitch.setOnCheckedChangeListener { _, isChecked ->
                listener.onFixedListToggleClicked(
                    position,
                    headerQuestion[position],
                    isChecked,
                    holder.aCheckListQueFixedListYesNoSwitch
                )
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

    }

    /**
     * Turns a Yes/No question's skip rule into a call to onYesNoClicked. Example with rule 103,
     * rulesValues "5" and maximumValue "8". Switched off, the start is "8", so the listener gets
     * "8" as the range end, "5" as previousEndValue, true as the seventh argument and true for
     * clearing. Switched on, it gets "5" as the range end and "8" as previousEndValue, with both
     * flags true.
     */
    private fun loadSkipView(
        aChecklistQuestion: ChecklistQuestion, position: Int, holder: ViewHolder,
        isChecked: Boolean,
        isLoad: Boolean,
        questionTypeName: String
    ) {
        try {
            var startValue = aChecklistQuestion.rulesValues
            var endValue = aChecklistQuestion.maximumValue
            // Passed as isNeedClearPreviousValues; it stays true unless the rule ends in 101 or
            // 102.
            var isSkip = true

            // Rules 101 and 102 start from the rules value; any other rule starts from the maximum value
            if (aChecklistQuestion.skipRules == "92000000-0000-0000-0000-800000000101" || aChecklistQuestion.skipRules == "92000000-0000-0000-0000-800000000102") {
                // Only these two rules stop the call from asking for previous values to be
                // cleared.
                isSkip = false
            } else {
                startValue = endValue
            }

            // Switch on: any rule other than empty or "0" calls the listener with rulesValues as
            // the range end and maximumValue as previousEndValue. The seventh argument is true for
            // rule 101, false for rule 102 and true for every other rule. Example: rule 101 with
            // "3" and "6" sends "3", true, no clearing, and previous "6".
            if (isChecked) {
                if (!aChecklistQuestion.skipRules.isNullOrEmpty() && aChecklistQuestion.skipRules != "0") {
                    val aShowAlways_ShowQustnStrtToEnd =
                        if (aChecklistQuestion.skipRules == "92000000-0000-0000-0000-800000000101") {
                            true
                        } else {
                            aChecklistQuestion.skipRules != "92000000-0000-0000-0000-800000000102"
                        }

                    // A null maximum becomes "", so previousEndValue is never null in this branch.
                    endValue = endValue ?: ""

                    listener.onYesNoClicked(
                        position,
                        aChecklistQuestion,
                        isChecked,
                        holder.aCheckListQueYesNoSwitch,
                        headerQuestion[position].rowNo!!,
                        aChecklistQuestion.rulesValues!!,
                        aShowAlways_ShowQustnStrtToEnd,
                        isLoad,
                        isSkip,
                        previousEndValue = endValue!!
                    )
                }
            } else {
                // Switch off: runs only when the start value is set and not "0", which is why
                // onBindViewHolder defaults missing bounds to "0". The seventh argument is false
                // for rule 101 and true otherwise. Example: rule 101 with "3" and "6" sends "3" as
                // the range end, false, no clearing, and previous "3".
                if (!startValue.isNullOrEmpty() && startValue != "0") {
                    val aShowAlways_ShowQustnStrtToEnd =
                        if (aChecklistQuestion.skipRules == "92000000-0000-0000-0000-800000000101") {
                            false
                        } else {
                            true
                        }

                    // With the switch off, previousEndValue is the rule value rather than the
                    // maximum.
                    endValue = aChecklistQuestion.rulesValues ?: ""

                    listener.onYesNoClicked(
                        position,
                        aChecklistQuestion,
                        isChecked,
                        holder.aCheckListQueYesNoSwitch,
                        headerQuestion[position].rowNo!!,
                        startValue,
                        aShowAlways_ShowQustnStrtToEnd,
                        isLoad,
                        isSkip,
                        previousEndValue = endValue!!
                    )

                } else {
                    // Without a usable range, only a Yes/No question on a new entry reports its
                    // plain off state, marked as a load; a saved entry sends nothing here.
                    if (questionTypeName == "Yes/No") {
                        if (TKCheckListTabController.checklistEntryID.isEmpty()) {
                            listener.onYesNoClickedNoRules(
                                position,
                                aChecklistQuestion,
                                isChecked,
                                holder.aCheckListQueYesNoSwitch,
                                true
                            )
                        }

                    }

                }

            }


        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Shows the input family for the question type, or none for N/A, and sets the visibility of
     * each control its branch lists. Type names are matched exactly, and a name not listed changes
     * no control. The text rows also apply the upper-case rule, and the picker rows set their
     * length caps and icons.
     */
    private fun setCustomFieldControlVisibility(
        holder: ViewHolder,
        aTypeName: String,
        aChecklistQuestionID: String,
        aIsToggleSwitch: String
    ) {

        try {

            when (aTypeName) {
                "Single Line" -> {
                    // Reset to plain text because a recycled field may still carry a numeric input
                    // type from an earlier Decimal or Integer row.
                    holder.aEditText.inputType = InputType.TYPE_CLASS_TEXT
                    holder.aEditText.visibility = View.VISIBLE
                    holder.aEditTextInput.visibility = View.VISIBLE
                    holder.aMultiLineEDT.visibility = View.GONE
                    holder.aMulEditTextInput.visibility = View.GONE
                    holder.aDateSpinnerEDT.visibility = View.GONE
                    holder.aDateSpinnerLAY.visibility = View.GONE
                    holder.aDateLAY.visibility = View.GONE
                    holder.aDateTimeSpinnerEDT.visibility = View.GONE
                    holder.aDateTimeSpinnerLAY.visibility = View.GONE
                    holder.aDateTimeLAY.visibility = View.GONE
                    holder.aTimeSpinnerEDT.visibility = View.GONE
                    holder.aTimeSpinnerLAY.visibility = View.GONE
                    holder.aTimeLAY.visibility = View.GONE
                    holder.aFixedListSpinnerEDT.visibility = View.GONE
                    holder.aFixedListSpinnerLAY.visibility = View.GONE
                    holder.aCheckListQueYesNoSwitch.visibility = View.GONE

                    // A failed rules lookup is printed and leaves the filters from the previous
                    // binding in place.
                    try {
                        // The rules ID is looked up on every bind of a text row; a question whose
                        // ID ends in 110 gets upper-case input.
                        val aRulesID = mDbHelperChecklist.getChecklistQuestionRulesID(
                            "ChecklistQuesRules",
                            aChecklistQuestionID
                        )

                        if (aRulesID == "92000000-0000-0000-0000-800000000110") {
                            // Replaces the whole filter array with AllCaps alone.
                            holder.aEditText.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
                        } else {
                            // Otherwise removes only AllCaps and keeps any other filters, so a
                            // recycled field does not stay upper-case.
                            holder.aEditText.filters = holder.aEditText.filters.filterNot { it is InputFilter.AllCaps }.toTypedArray()
                        }

                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }

                }

                "Multiline" -> {
                    holder.aEditText.visibility = View.GONE
                    holder.aEditTextInput.visibility = View.GONE
                    holder.aMultiLineEDT.visibility = View.VISIBLE
                    holder.aMulEditTextInput.visibility = View.VISIBLE
                    holder.aDateSpinnerEDT.visibility = View.GONE
                    holder.aDateSpinnerLAY.visibility = View.GONE
                    holder.aDateLAY.visibility = View.GONE
                    holder.aDateTimeSpinnerEDT.visibility = View.GONE
                    holder.aDateTimeSpinnerLAY.visibility = View.GONE
                    holder.aDateTimeLAY.visibility = View.GONE
                    holder.aTimeSpinnerEDT.visibility = View.GONE
                    holder.aTimeSpinnerLAY.visibility = View.GONE
                    holder.aTimeLAY.visibility = View.GONE
                    holder.aFixedListSpinnerEDT.visibility = View.GONE
                    holder.aFixedListSpinnerLAY.visibility = View.GONE
                    holder.aCheckListQueYesNoSwitch.visibility = View.GONE

                    try {
                        val aRulesID = mDbHelperChecklist.getChecklistQuestionRulesID(
                            "ChecklistQuesRules",
                            aChecklistQuestionID
                        )

                        if (aRulesID == "92000000-0000-0000-0000-800000000110") {
                            holder.aMultiLineEDT.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
                        } else {
                            holder.aMultiLineEDT.filters = holder.aMultiLineEDT.filters.filterNot { it is InputFilter.AllCaps }.toTypedArray()
                        }

                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }

                }

                "Date" -> {
                    holder.aEditText.visibility = View.GONE
                    holder.aEditTextInput.visibility = View.GONE
                    holder.aMultiLineEDT.visibility = View.GONE
                    holder.aMulEditTextInput.visibility = View.GONE
                    holder.aDateSpinnerEDT.visibility = View.VISIBLE
                    holder.aDateSpinnerLAY.visibility = View.VISIBLE
                    holder.aDateLAY.visibility = View.VISIBLE
                    holder.aDateTimeSpinnerEDT.visibility = View.GONE
                    holder.aDateTimeSpinnerLAY.visibility = View.GONE
                    holder.aDateTimeLAY.visibility = View.GONE
                    holder.aTimeSpinnerEDT.visibility = View.GONE
                    holder.aTimeSpinnerLAY.visibility = View.GONE
                    holder.aTimeLAY.visibility = View.GONE
                    holder.aFixedListSpinnerEDT.visibility = View.GONE
                    holder.aFixedListSpinnerLAY.visibility = View.GONE
                    holder.aCheckListQueYesNoSwitch.visibility = View.GONE

                    // Caps the date field at 10 characters through TKHelper; the date-time field
                    // uses 16 and the time field 5.
                    TKHelper().setEditTextMaxLength(holder.aDateSpinnerEDT, 10)
                    holder.aDateIconIMG.setImageResource(R.drawable.ic_date_icon)

                }
                "DateTime" -> {
                    holder.aEditText.visibility = View.GONE
                    holder.aEditTextInput.visibility = View.GONE
                    holder.aMultiLineEDT.visibility = View.GONE
                    holder.aMulEditTextInput.visibility = View.GONE
                    holder.aDateSpinnerEDT.visibility = View.GONE
                    holder.aDateSpinnerLAY.visibility = View.GONE
                    holder.aDateLAY.visibility = View.GONE
                    holder.aDateTimeSpinnerEDT.visibility = View.VISIBLE
                    holder.aDateTimeSpinnerLAY.visibility = View.VISIBLE
                    holder.aDateTimeLAY.visibility = View.VISIBLE
                    holder.aTimeSpinnerEDT.visibility = View.GONE
                    holder.aTimeSpinnerLAY.visibility = View.GONE
                    holder.aTimeLAY.visibility = View.GONE
                    holder.aFixedListSpinnerEDT.visibility = View.GONE
                    holder.aFixedListSpinnerLAY.visibility = View.GONE
                    holder.aCheckListQueYesNoSwitch.visibility = View.GONE

                    TKHelper().setEditTextMaxLength(holder.aDateTimeSpinnerEDT, 16)
                    holder.aDateTimeIconIMG.setImageResource(R.drawable.ic_date_time_icon)


                }
                "Time" -> {
                    holder.aEditText.visibility = View.GONE
                    holder.aEditTextInput.visibility = View.GONE
                    holder.aMultiLineEDT.visibility = View.GONE
                    holder.aMulEditTextInput.visibility = View.GONE
                    holder.aDateSpinnerEDT.visibility = View.GONE
                    holder.aDateSpinnerLAY.visibility = View.GONE
                    holder.aDateLAY.visibility = View.GONE
                    holder.aDateTimeSpinnerEDT.visibility = View.GONE
                    holder.aDateTimeSpinnerLAY.visibility = View.GONE
                    holder.aDateTimeLAY.visibility = View.GONE
                    holder.aTimeSpinnerEDT.visibility = View.VISIBLE
                    holder.aTimeSpinnerLAY.visibility = View.VISIBLE
                    holder.aTimeLAY.visibility = View.VISIBLE
                    holder.aFixedListSpinnerEDT.visibility = View.GONE
                    holder.aFixedListSpinnerLAY.visibility = View.GONE
                    holder.aCheckListQueYesNoSwitch.visibility = View.GONE

                    TKHelper().setEditTextMaxLength(holder.aTimeSpinnerEDT, 5)
                    holder.aTimeIconIMG.setImageResource(R.drawable.ic_time_icon)
                }
                "Fixed List", "Low/Good/High" -> {
                    // A toggle-switch list replaces the picker field with the fixed-list switch;
                    // any other list uses the picker field.
                    if (aIsToggleSwitch == "1") {
                        holder.aFixedListSpinnerEDT.visibility = View.GONE
                        holder.aFixedListSpinnerLAY.visibility = View.GONE
                        holder.aCheckListQueFixedListYesNoSwitch.visibility = View.VISIBLE
                    } else {
                        holder.aFixedListSpinnerEDT.visibility = View.VISIBLE
                        holder.aFixedListSpinnerLAY.visibility = View.VISIBLE
                        holder.aCheckListQueFixedListYesNoSwitch.visibility = View.GONE
                    }
                    holder.aEditText.visibility = View.GONE
                    holder.aEditTextInput.visibility = View.GONE
                    holder.aMultiLineEDT.visibility = View.GONE
                    holder.aMulEditTextInput.visibility = View.GONE
                    holder.aDateSpinnerEDT.visibility = View.GONE
                    holder.aDateSpinnerLAY.visibility = View.GONE
                    holder.aDateLAY.visibility = View.GONE
                    holder.aDateTimeSpinnerEDT.visibility = View.GONE
                    holder.aDateTimeSpinnerLAY.visibility = View.GONE
                    holder.aDateTimeLAY.visibility = View.GONE
                    holder.aTimeSpinnerEDT.visibility = View.GONE
                    holder.aTimeSpinnerLAY.visibility = View.GONE
                    holder.aTimeLAY.visibility = View.GONE
                    holder.aCheckListQueYesNoSwitch.visibility = View.GONE
                }
                "Yes/No" -> {
                    holder.aEditText.visibility = View.GONE
                    holder.aEditTextInput.visibility = View.GONE
                    holder.aMultiLineEDT.visibility = View.GONE
                    holder.aMulEditTextInput.visibility = View.GONE
                    holder.aDateSpinnerEDT.visibility = View.GONE
                    holder.aDateSpinnerLAY.visibility = View.GONE
                    holder.aDateLAY.visibility = View.GONE
                    holder.aDateTimeSpinnerEDT.visibility = View.GONE
                    holder.aDateTimeSpinnerLAY.visibility = View.GONE
                    holder.aDateTimeLAY.visibility = View.GONE
                    holder.aTimeSpinnerEDT.visibility = View.GONE
                    holder.aTimeSpinnerLAY.visibility = View.GONE
                    holder.aTimeLAY.visibility = View.GONE
                    holder.aFixedListSpinnerEDT.visibility = View.GONE
                    holder.aFixedListSpinnerLAY.visibility = View.GONE
                    holder.aCheckListQueYesNoSwitch.visibility = View.VISIBLE

                }
                "Decimal" -> {
                    holder.aEditText.visibility = View.VISIBLE
                    holder.aEditTextInput.visibility = View.VISIBLE
                    holder.aMultiLineEDT.visibility = View.GONE
                    holder.aMulEditTextInput.visibility = View.GONE
                    holder.aDateSpinnerEDT.visibility = View.GONE
                    holder.aDateSpinnerLAY.visibility = View.GONE
                    holder.aDateLAY.visibility = View.GONE
                    holder.aDateTimeSpinnerEDT.visibility = View.GONE
                    holder.aDateTimeSpinnerLAY.visibility = View.GONE
                    holder.aDateTimeLAY.visibility = View.GONE
                    holder.aTimeSpinnerEDT.visibility = View.GONE
                    holder.aTimeSpinnerLAY.visibility = View.GONE
                    holder.aTimeLAY.visibility = View.GONE
                    holder.aFixedListSpinnerEDT.visibility = View.GONE
                    holder.aFixedListSpinnerLAY.visibility = View.GONE
                    holder.aCheckListQueYesNoSwitch.visibility = View.GONE
                    // Decimal accepts a fraction but no sign. The integer types below accept a
                    // sign, and Tiny Integer accepts neither.
                    holder.aEditText.inputType = InputType.TYPE_CLASS_NUMBER or
                            InputType.TYPE_NUMBER_FLAG_DECIMAL
                }
                "N/A" -> {
                    // N/A shows no input control; the row keeps only its text, comment, photo and
                    // flag controls.
                    holder.aEditText.visibility = View.GONE
                    holder.aEditTextInput.visibility = View.GONE
                    holder.aMultiLineEDT.visibility = View.GONE
                    holder.aMulEditTextInput.visibility = View.GONE
                    holder.aDateSpinnerEDT.visibility = View.GONE
                    holder.aDateSpinnerLAY.visibility = View.GONE
                    holder.aDateLAY.visibility = View.GONE
                    holder.aDateTimeSpinnerEDT.visibility = View.GONE
                    holder.aDateTimeSpinnerLAY.visibility = View.GONE
                    holder.aDateTimeLAY.visibility = View.GONE
                    holder.aTimeSpinnerEDT.visibility = View.GONE
                    holder.aTimeSpinnerLAY.visibility = View.GONE
                    holder.aTimeLAY.visibility = View.GONE
                    holder.aFixedListSpinnerEDT.visibility = View.GONE
                    holder.aFixedListSpinnerLAY.visibility = View.GONE
                    holder.aCheckListQueYesNoSwitch.visibility = View.GONE
                }
                "Integer", "Big Integer", "Small Integer" -> {

                    holder.aEditText.visibility = View.VISIBLE
                    holder.aEditTextInput.visibility = View.VISIBLE
                    holder.aMultiLineEDT.visibility = View.GONE
                    holder.aMulEditTextInput.visibility = View.GONE
                    holder.aDateSpinnerEDT.visibility = View.GONE
                    holder.aDateSpinnerLAY.visibility = View.GONE
                    holder.aDateLAY.visibility = View.GONE
                    holder.aDateTimeSpinnerEDT.visibility = View.GONE
                    holder.aDateTimeSpinnerLAY.visibility = View.GONE
                    holder.aDateTimeLAY.visibility = View.GONE
                    holder.aTimeSpinnerEDT.visibility = View.GONE
                    holder.aTimeSpinnerLAY.visibility = View.GONE
                    holder.aTimeLAY.visibility = View.GONE
                    holder.aFixedListSpinnerEDT.visibility = View.GONE
                    holder.aFixedListSpinnerLAY.visibility = View.GONE
                    holder.aCheckListQueYesNoSwitch.visibility = View.GONE
                    holder.aEditText.inputType = InputType.TYPE_CLASS_NUMBER or
                            InputType.TYPE_NUMBER_FLAG_SIGNED
                }
                "Tiny Integer" -> {

                    holder.aEditText.visibility = View.VISIBLE
                    holder.aEditTextInput.visibility = View.VISIBLE
                    holder.aMultiLineEDT.visibility = View.GONE
                    holder.aMulEditTextInput.visibility = View.GONE
                    holder.aDateSpinnerEDT.visibility = View.GONE
                    holder.aDateSpinnerLAY.visibility = View.GONE
                    holder.aDateLAY.visibility = View.GONE
                    holder.aDateTimeSpinnerEDT.visibility = View.GONE
                    holder.aDateTimeSpinnerLAY.visibility = View.GONE
                    holder.aDateTimeLAY.visibility = View.GONE
                    holder.aTimeSpinnerEDT.visibility = View.GONE
                    holder.aTimeSpinnerLAY.visibility = View.GONE
                    holder.aTimeLAY.visibility = View.GONE
                    holder.aFixedListSpinnerEDT.visibility = View.GONE
                    holder.aFixedListSpinnerLAY.visibility = View.GONE
                    holder.aCheckListQueYesNoSwitch.visibility = View.GONE
                    holder.aEditText.inputType = InputType.TYPE_CLASS_NUMBER

                }
            }

        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Copies a Yes/No question's rule from ChecklistQuesRules into its ChecklistQuestion: the
     * switch state, the rule value and maximum value (each passed through doubleConverTOString),
     * and the rule ID into skipRules. Only rules ending 101, 102 and 103 are copied, and the three
     * branches differ only in the ID stored. An empty or other ID leaves the question unchanged.
     * loadSkipView and the switch listener read these fields.
     */
    private fun setYesNoSkipValues(
        aPosition: Int,
        aChecklistQuestionID: String,
        aSwitchONValue: Boolean
    ) {
        try {

            val aRulesID = mDbHelperChecklist.getChecklistQuestionRulesID(
                "ChecklistQuesRules",
                aChecklistQuestionID
            )
            // Fetched before the ID is checked, so the rules query runs even for questions without
            // a rule.
            val aCheckListRulesModel = mDbHelperChecklist.getChecklistQuestionRules(
                "ChecklistQuesRules",
                aChecklistQuestionID
            )


            if (aRulesID.isNotEmpty()) {


                when (aRulesID) {
                    "92000000-0000-0000-0000-800000000101" -> {
                        headerQuestion[aPosition].switchOn = aSwitchONValue
                        headerQuestion[aPosition].rulesValues = TKHelper().doubleConverTOString(
                            aCheckListRulesModel.rulesValues.toString()
                        )
                        headerQuestion[aPosition].maximumValue = TKHelper().doubleConverTOString(
                            aCheckListRulesModel.maximumValue.toString()
                        )
                        headerQuestion[aPosition].skipRules = "92000000-0000-0000-0000-800000000101"
                    }

                    "92000000-0000-0000-0000-800000000102" -> {
                        headerQuestion[aPosition].switchOn = aSwitchONValue
                        headerQuestion[aPosition].rulesValues = TKHelper().doubleConverTOString(
                            aCheckListRulesModel.rulesValues.toString()
                        )
                        headerQuestion[aPosition].maximumValue = TKHelper().doubleConverTOString(
                            aCheckListRulesModel.maximumValue.toString()
                        )
                        headerQuestion[aPosition].skipRules = "92000000-0000-0000-0000-800000000102"

                    }

                    "92000000-0000-0000-0000-800000000103" -> {
                        headerQuestion[aPosition].switchOn = aSwitchONValue
                        headerQuestion[aPosition].rulesValues = TKHelper().doubleConverTOString(
                            aCheckListRulesModel.rulesValues.toString()
                        )
                        headerQuestion[aPosition].maximumValue = TKHelper().doubleConverTOString(
                            aCheckListRulesModel.maximumValue.toString()
                        )
                        headerQuestion[aPosition].skipRules = "92000000-0000-0000-0000-800000000103"

                    }
                    else -> {

                    }
                }


            }


        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Writes the saved answer into the control chosen for the type, and reports weightage through
     * setWeightAgeValue unless the question is skipped. Empty answers clear text controls or fall
     * back to a default, because a recycled row would otherwise show the previous question's
     * value. For multi-select and default fixed-list values, it also writes answer IDs back into
     * the answer object.
     */
    private fun setCustomFieldControlValues(
        aPosition: Int,
        holder: ViewHolder,
        aTypeName: String,
        aChecklistEntryQuesAns: ChecklistEntryQuesAns,
        aIsMultiSelect: String,
        aIsToggleSwitch: String,
        isSkip: Boolean
    ) {

        try {

            when (aTypeName) {
                "Single Line", "Decimal", "Integer", "Big Integer", "Small Integer", "Tiny Integer" -> {
                    // The text-like types show answerText as stored; null and empty both count as
                    // no answer.
                    if (aChecklistEntryQuesAns.answerText != null && !aChecklistEntryQuesAns.answerText.equals(
                            ""
                        )
                    ) {
                        holder.aEditText.setText(aChecklistEntryQuesAns.answerText)



                        // A skipped question shows its answer but adds no weight; for any
                        // non-empty answer, the full question weightage is reported whatever the
                        // answer's value.
                        if (!isSkip) {
                            val checklistQuestionID = aChecklistEntryQuesAns.checklistQuestionID!!
                            val weightAge = headerQuestion[aPosition].weightage!!

                            setWeightAgeValue(checklistQuestionID, weightAge)
                        }


                    } else {

                        // Clears text left from a recycled row; nothing is reported, so an empty
                        // text question adds no weight.
                        holder.aEditText.setText("")

                    }
                }
                "Multiline" -> {
                    if (aChecklistEntryQuesAns.answerText != null && !aChecklistEntryQuesAns.answerText.equals(
                            ""
                        )
                    ) {
                        holder.aMultiLineEDT.setText(aChecklistEntryQuesAns.answerText)


                        if (!isSkip) {
                            val checklistQuestionID = aChecklistEntryQuesAns.checklistQuestionID!!
                            val weightAge = headerQuestion[aPosition].weightage!!

                            setWeightAgeValue(checklistQuestionID, weightAge)
                        }

                    } else {

                        holder.aMultiLineEDT.setText("")

                    }
                }
                "Date" -> {
                    if (aChecklistEntryQuesAns.answerText != null && !aChecklistEntryQuesAns.answerText.equals(
                            ""
                        )
                    ) {
                        holder.aDateSpinnerEDT.setText(aChecklistEntryQuesAns.answerText)

                        if (!isSkip) {

                            val checklistQuestionID = aChecklistEntryQuesAns.checklistQuestionID!!
                            val weightAge = headerQuestion[aPosition].weightage!!
                            setWeightAgeValue(checklistQuestionID, weightAge)
                        }


                    } else {
                        holder.aDateSpinnerEDT.setText("")

                    }
                }
                "DateTime" -> {
                    if (aChecklistEntryQuesAns.answerText != null && !aChecklistEntryQuesAns.answerText.equals(
                            ""
                        )
                    ) {
                        holder.aDateTimeSpinnerEDT.setText(aChecklistEntryQuesAns.answerText)


                        if (!isSkip) {


                            val checklistQuestionID = aChecklistEntryQuesAns.checklistQuestionID!!
                            val weightAge = headerQuestion[aPosition].weightage!!
                            setWeightAgeValue(checklistQuestionID, weightAge)
                        }
                    } else {
                        holder.aDateTimeSpinnerEDT.setText("")

                    }
                }
                "Time" -> {
                    if (aChecklistEntryQuesAns.answerText != null && !aChecklistEntryQuesAns.answerText.equals(
                            ""
                        )
                    ) {
                        holder.aTimeSpinnerEDT.setText(aChecklistEntryQuesAns.answerText)

                        if (!isSkip) {
                            val checklistQuestionID = aChecklistEntryQuesAns.checklistQuestionID!!
                            val weightAge = headerQuestion[aPosition].weightage!!

                            setWeightAgeValue(checklistQuestionID, weightAge)
                        }
                    } else {
                        holder.aTimeSpinnerEDT.setText("")

                    }
                }
                "Fixed List", "Low/Good/High" -> {
                    // A toggle list maps the stored list value through its default marker: "0"
                    // turns the switch on, "1" turns it off, and any other result leaves the
                    // switch as it was.
                    if (aIsToggleSwitch == "1") {
                        if (aChecklistEntryQuesAns.answerText != null && !aChecklistEntryQuesAns.answerText.equals(
                                ""
                            )
                        ) {
                            val aValueOfList = mDbHelperChecklist.getIsDefaultListValueID(
                                "ListValue",
                                aChecklistEntryQuesAns.answerText!!
                            )
                            if (aValueOfList == "0") {
                                holder.aCheckListQueFixedListYesNoSwitch.isChecked = true

                            } else if (aValueOfList == "1") {
                                holder.aCheckListQueFixedListYesNoSwitch.isChecked = false
                            }

                            if (!isSkip) {
                                // The weight comes from the selected list value, not from the
                                // question's weightage field.
                                val aWeightAgeValueListValueID =
                                    mDbHelperChecklist.getWeightAgeValueListValueID(
                                        "ListValue",
                                        aChecklistEntryQuesAns.answerText!!
                                    )

                                val checklistQuestionID =
                                    aChecklistEntryQuesAns.checklistQuestionID!!

                                setWeightAgeValue(
                                    checklistQuestionID,
                                    aWeightAgeValueListValueID
                                )
                            }
                        } else {

                            // With no answer, the switch shows off and the weight comes from the
                            // question's list as a whole through getWeightAgeValueListID.
                            val aValueOfList = mDbHelperChecklist.getListIDFromChecklistQueID(
                                headerQuestion[aPosition].checklistQuestionID
                            )
                            holder.aCheckListQueFixedListYesNoSwitch.isChecked = false

                            if (!isSkip) {
                                val aWeightAgeValueListID =
                                    mDbHelperChecklist.getWeightAgeValueListID(
                                        "ListValue",
                                        aValueOfList
                                    )

                                val checklistQuestionID =
                                    aChecklistEntryQuesAns.checklistQuestionID!!
                                setWeightAgeValue(checklistQuestionID, aWeightAgeValueListID)
                            }
                        }
                    } else {
                        // A single-select list shows the display text of the stored list value ID;
                        // an ID with no text leaves the field unchanged.
                        if (aIsMultiSelect == "0") {
                            if (aChecklistEntryQuesAns.answerText != null && !aChecklistEntryQuesAns.answerText.equals(
                                    ""
                                )
                            ) {
                                val aValueOfList =
                                    mDbHelper.getListValueFromID(
                                        "ListValue",
                                        aChecklistEntryQuesAns.answerText!!
                                    )
                                if (aValueOfList.isNotEmpty()) {
                                    holder.aFixedListSpinnerEDT.setText(aValueOfList)
                                }

                                if (!isSkip) {

                                    val aWeightAgeValueListValueID =
                                        mDbHelperChecklist.getWeightAgeValueListValueID(
                                            "ListValue",
                                            aChecklistEntryQuesAns.answerText!!
                                        )

                                    val checklistQuestionID =
                                        aChecklistEntryQuesAns.checklistQuestionID!!
                                    setWeightAgeValue(
                                        checklistQuestionID,
                                        aWeightAgeValueListValueID
                                    )
                                }
                            } else {

                                // No answer: the list's default value is shown and its ID is
                                // stored as the answer.
                                setDefaultFixedListValue(aPosition, holder.aFixedListSpinnerEDT)

                            }
                        } else if (aChecklistEntryQuesAns.answerText.equals("MultiSelect") || aIsMultiSelect == "1") {

                            // The stored selections from ChecklistEntryQuesMultiple, keyed by this
                            // answer's entry question ID; a null ID throws at the assertion and
                            // abandons the fill.
                            val aVal =
                                mDbHelperChecklist.getChecklistMultiselectListValueFromID(
                                    "ChecklistEntryQuesMultiple",
                                    aChecklistEntryQuesAns.checklistEntryQuesID!!
                                )

                            var aDetailsValue = ""

                            val aListValue: ArrayList<String> = ArrayList()
                            var aListValueValue = ArrayList<String>()
                            val aRows = StringBuilder()
                            val hashSet = HashSet<String>()
                            val helper = TKHelper()
                            //Merge the answer's values and the stored multi-select values into one set
                            if (!aChecklistEntryQuesAns.answerText.isNullOrEmpty()) {
                                aListValueValue = helper.stringToArray(
                                    aChecklistEntryQuesAns.answerText!!, ","
                                )
                            }
                            // The HashSet drops IDs found in both sources but keeps no fixed
                            // order, so the shown text and the rewritten answer may list values in
                            // a different order from the one they were saved in.
                            hashSet.addAll(aListValueValue)
                            hashSet.addAll(aVal)
                            val aListHasSet = ArrayList(hashSet)
                            var aRowValue: String
                            // Each ID adds its display text and a comma to aRows, and its weight
                            // to aListValue. aDetailsValue is recomputed on every pass as aRows
                            // without the trailing comma, so IDs with texts "Red" and "Blue" end
                            // as "Red,Blue".
                            for (j in aListHasSet.indices) {
                                aRowValue = aListHasSet[j]
                                val aListValues =
                                    mDbHelper.getListValueFromIDMulti(
                                        "ListValue",
                                        aRowValue
                                    )
                                //Weightage
                                val aWeightAgeValueListValueID =
                                    mDbHelperChecklist.getWeightAgeValueListValueID(
                                        "ListValue",
                                        aRowValue
                                    )
                                aListValue.add(aWeightAgeValueListValueID)

                                aRows.append(aListValues)
                                aRows.append(",")
                                aDetailsValue = helper.removeLastChar(aRows.toString())

                            }

                            if (aDetailsValue.isNotEmpty()) {
                                holder.aFixedListSpinnerEDT.setText(aDetailsValue)
                                // From here, aDetailsValue switches from display text to the IDs
                                // joined by commas, which is the form stored back into answerText.
                                aDetailsValue = helper.arrayToString(aListHasSet, ",")

                                if (aListValue.size > 0) {
                                    if (!isSkip) {
                                        // The weights are summed, so IDs weighted "2" and "3.5"
                                        // report "5.5"; the question's map entry is removed before
                                        // the sum is reported.
                                        val aWeightSum: Double = helper.sumOFStringarray(aListValue)
                                        val aChecklistQuestionID =
                                            aChecklistEntryQuesAns.checklistQuestionID!!
                                        mKPIWeightAgeHashMap.remove(aChecklistQuestionID)
                                        val checklistQuestionID =
                                            aChecklistEntryQuesAns.checklistQuestionID!!
                                        setWeightAgeValue(
                                            checklistQuestionID,
                                            aWeightSum.toString()
                                        )
                                    }
                                }

                                //Store the merged value IDs back on the answer
                                aChecklistEntryQuesAns.answerText = aDetailsValue


                            } else {
                                // When no selected ID yields display text, the list default is
                                // shown and stored instead.
                                setDefaultFixedListValue(aPosition, holder.aFixedListSpinnerEDT)
                            }

                        }

                    }
                }
                "Yes/No" -> {
                    if (aChecklistEntryQuesAns.answerText != null && !aChecklistEntryQuesAns.answerText.equals(
                            ""
                        )
                    ) {
                        // Only two answer IDs are recognised: the one ending 001 turns the switch
                        // on and the one ending 002 turns it off, and each also copies the skip
                        // rule with that state. Any other answer leaves the switch and the skip
                        // fields unchanged.
                        if (aChecklistEntryQuesAns.answerText == "20000000-0000-0000-0000-100000000001") {
                            holder.aCheckListQueYesNoSwitch.isChecked = true
                            val aChecklistQuestionID = aChecklistEntryQuesAns.checklistQuestionID!!

                            setYesNoSkipValues(aPosition, aChecklistQuestionID, true)
                        } else if (aChecklistEntryQuesAns.answerText == "20000000-0000-0000-0000-100000000002") {
                            holder.aCheckListQueYesNoSwitch.isChecked = false
                            val aChecklistQuestionID = aChecklistEntryQuesAns.checklistQuestionID!!

                            setYesNoSkipValues(aPosition, aChecklistQuestionID, false)
                        }

                        if (!isSkip) {
                            val aWeightAgeValueListValueID =
                                mDbHelperChecklist.getWeightAgeValueListValueID(
                                    "ListValue",
                                    aChecklistEntryQuesAns.answerText!!
                                )

                            val checklistQuestionID = aChecklistEntryQuesAns.checklistQuestionID!!
                            setWeightAgeValue(checklistQuestionID, aWeightAgeValueListValueID)
                        }
                    } else {


                        // No answer: the switch shows off, the question's list gives the weight,
                        // and the skip rule is copied with the switch off so that loadSkipView can
                        // still compute a range.
                        val aValueOfList = mDbHelperChecklist.getListIDFromChecklistQueID(
                            headerQuestion[aPosition].checklistQuestionID
                        )
                        holder.aCheckListQueYesNoSwitch.isChecked = false

                        if (!isSkip) {
                            val aWeightAgeValueListID = mDbHelperChecklist.getWeightAgeValueListID(
                                "ListValue",
                                aValueOfList
                            )

                            val checklistQuestionID = aChecklistEntryQuesAns.checklistQuestionID!!
                            setWeightAgeValue(checklistQuestionID, aWeightAgeValueListID)
                        }

                        val checklistQuestionID = aChecklistEntryQuesAns.checklistQuestionID!!
                        setYesNoSkipValues(aPosition, checklistQuestionID, false)

                    }
                }

            }


        } catch (exception: Exception) {
            exception.printStackTrace()
        }

    }

    /**
     * Finds the item in the question's list whose isDefault is "1", shows its textField and makes
     * its listValueID the answer. The text is cleared after each non-default item and the loop
     * stops at the default. The field therefore ends with the default's text when one exists and
     * empty when none does; an empty list leaves the field untouched.
     */
    private fun setDefaultFixedListValue(aPosition: Int, aFixedListSpinnerEDT: TextInputEditText) {
        try {
            val aFixedListId = headerQuestion[aPosition].checklistFixedListID
            val aTypeID = mDbHelperChecklist.getChecklistFieldIDListID(
                "ChecklistFixedList",
                aFixedListId!!
            )
            val aListValues = mDbHelper.getListValue("ListValue", aTypeID)

            for (item in aListValues) {
                val aDefaultListView = item.isDefault

                if (!aDefaultListView.isNullOrEmpty()) {

                    if (aDefaultListView == "1") {

                        aFixedListSpinnerEDT.setText(item.textField)
                        // The shown default is the question's answer.
                        headerQuestion[aPosition].answerByQuestion.answerText = item.listValueID

                        break
                    }
                }
                aFixedListSpinnerEDT.setText("")

            }


        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }


    /**
     * Every weightage report passes through here to onWeightValue; an exception from the listener
     * is printed, not propagated, so binding continues.
     */
    private fun setWeightAgeValue(aChecklistQuestionID: String, aWeightAgeValue: String) {
        try {
            listener.onWeightValue(aChecklistQuestionID, aWeightAgeValue)

        } catch (exception: Exception) {
            exception.printStackTrace()
        }

    }

    /**
     * Callbacks through which the adapter hands user actions and weight values to its owner; the
     * adapter does not store the results of user actions itself.
     */
    interface OnActionClickedListener {

        /**
         * Called only from loadSkipView. startRow is the question's rowNo and endRow is the rule
         * value chosen there. isLoad is true during binding and false on a user toggle, and
         * previousEndValue is the other bound. The seventh and ninth arguments carry the two flags
         * computed in loadSkipView.
         */
        fun onYesNoClicked(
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
        )

        /**
         * Called for Yes/No changes without a usable range: on a user toggle with isLoad false, or
         * from loadSkipView for a new entry with isLoad true.
         */
        fun onYesNoClickedNoRules(
            childPos: Int,
            aChecklistQuestion: ChecklistQuestion,
            isFlag: Boolean?,
            aSwitchCompat: SwitchCompat,
            isLoad: Boolean,
        )


        /**
         * Fires only on user toggles of the fixed-list switch, because its listener is detached
         * while the row is bound.
         */
        fun onFixedListToggleClicked(
            childPos: Int,
            aChecklistQuestion: ChecklistQuestion,
            isFlag: Boolean?,
            aSwitchCompat: SwitchCompat,
        )

        fun questionCommentClicked(
            childPos: Int,
            aChecklistQuestion: ChecklistQuestion,
            aImageView: ImageView,
            aIsCompleted: String,
            aQuestionTypeName: String
        )

        /**
         * Receives the new checked state; restoring the saved flag during binding does not call
         * it.
         */
        fun questionFlagClicked(
            childPos: Int,
            aChecklistQuestion: ChecklistQuestion,
            isFlag: Boolean?,
            aCheckBox: CheckBox,
        )

        fun onImageUploadClick(
            childPos: Int,
            aChecklistQuestion: ChecklistQuestion,
            aImageView: ImageView,
            aIsCompleted: String,
            aQuestionTypeName: String
        )

        /**
         * Called on every text change with the full current text, from both the single-line and
         * the multi-line fields.
         */
        fun onTextChangeEditText(
            childPos: Int,
            aChecklistQuestion: ChecklistQuestion,
            newString: String,
            aEdit: TextInputEditText
        )

        fun onDateClick(
            childPos: Int,
            aChecklistQuestion: ChecklistQuestion,
            aEdit: TextInputEditText
        )

        fun onDateTimeClick(
            childPos: Int,
            aChecklistQuestion: ChecklistQuestion,
            aEdit: TextInputEditText
        )

        fun onTimeClick(
            childPos: Int,
            aChecklistQuestion: ChecklistQuestion,
            aEdit: TextInputEditText
        )

        /**
         * aChecklistFieldID is the list ID looked up from the question's fixed-list ID when the
         * field is tapped.
         */
        fun onFixedListClick(
            aChecklistFieldID: String,
            childPos: Int,
            aChecklistQuestion: ChecklistQuestion,
            aEdit: TextInputEditText
        )

        /**
         * Receives the weight as a string: the question's weightage, a list value's weight, or a
         * multi-select sum. It can be called more than once for the same question in a single
         * bind.
         */
        fun onWeightValue(aChecklistQuestionID: String, aWeightAgeValue: String)


    }
}
