/*
 * Wires up the text fields of a dynamically built add form. Each helper attaches focus, key or
 * text listeners to one TextInputEditText and its TextInputLayout, recolouring the floating hint,
 * clearing shown errors while typing, and formatting or validating the input. Focus and text
 * events go through the shared mActionBuilder. It is either asked for concatenation actions or,
 * for date fields, handed single action-builder entries to run through dateAndTimeActionBuilder.
 * mContext, mActionBuilder and mFilterFunction are shared by every listener and must be set before
 * any listener fires or a default is applied. A view holds one focus listener and one key
 * listener, so attaching a second helper of the same kind replaces the first, while text watchers
 * accumulate and all run on every edit.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import droidninja.filepicker.fragments.BaseFragment
import java.text.DecimalFormat

/**
 * The listener helpers close over this fragment's fields instead of taking them as arguments, so
 * every callback reads mContext, mActionBuilder and the form values at event time, not at the
 * moment the listener was attached.
 */
class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit, EmbeddedSubgridRefresh {

    /**
     * Read with a non-null assertion inside the focus listeners, so it must be assigned before the
     * user can focus a field; a null value there throws.
     */
    var mContext: Context? = null

    /**
     * Used only to log the field id and value returned when a concatenation check finds a matching
     * action.
     */
    val mLogger: Logger = Logger()
    /**
     * Late-initialised and shared by every field, so all concatenation and date actions see the
     * same builder; a listener firing before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActionBuilder: TKActionBuilder
    /**
     * Only setDefaultValue reads it, to decide whether a default counts as empty.
     */
    lateinit var mFilterFunction: TKFilterFunction

    /**
     * Assigning onFocusChangeListener replaces any focus listener already on this view, so of this
     * helper and CalenderFocusChangeListener, whichever is attached last is the one that runs.
     */
    private fun editTextConcatFocusChangeListener(
        aEditText: TextInputEditText,
        aEditTextInput: TextInputLayout,
        aFiledType: com.pelronix.reilcrm.pojo.Field
    ) {
        aEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, b: Boolean) {
                // b is false on focus loss, so the hint returns to its normal colour and leave
                // actions are looked up; the else branch mirrors this for focus gain with the
                // focus colour.
                if (!b) {
                    setTextInputLayoutHintColor(
                        aEditTextInput,
                        mContext!!,
                        R.color.text_hint_color
                    )

                    // A missing field id is passed as an empty string, so the lookup still runs
                    // rather than being skipped.
                    val triggerAction = mActionBuilder.checkConcatActionBuilder(
                        aFiledType.fieldID ?: "",
                        "FieldOnLeave"
                    )

                    // The result is only logged. Its first two entries are read as field id and
                    // value, so a non-empty result must hold at least two.
                    if (triggerAction.size > 0) {
                        mLogger.e("FieldId", triggerAction[0])
                        mLogger.e("Value", triggerAction[1])
                    }
                } else {
                    setTextInputLayoutHintColor(
                        aEditTextInput,
                        mContext!!,
                        R.color.edittextfocus
                    )

                    // Same lookup as on leave but with the focus trigger name; the size check and
                    // logging are identical.
                    val triggerAction = mActionBuilder.checkConcatActionBuilder(
                        aFiledType.fieldID ?: "",
                        "FieldOnFocus"
                    )

                    if (triggerAction.size > 0) {
                        mLogger.e("FieldId", triggerAction[0])
                        mLogger.e("Value", triggerAction[1])
                    }

                }
            }
        }
    }

    /**
     * An empty default, as judged by mFilterFunction, leaves the field's current text untouched
     * instead of clearing it.
     */
    private fun setDefaultValue(aEditText: TextInputEditText, aDefaultValue: String) {
        if (!mFilterFunction.isNullOrEmpty(aDefaultValue)) {
            aEditText.setText(aDefaultValue)
        }
    }

    /**
     * Each time the form returns to the foreground the navigation drawer is switched off. The cast
     * requires the hosting activity to be a TKMainActivity and throws otherwise.
     */
    override fun onResume() {
        super.onResume()

        (activity as TKMainActivity).setDrawerEnabled(false)
    }

    private fun editTextChangeListener(
        aEditText: TextInputEditText, aEditTextInputLAY: TextInputLayout,
        isCommaSeperated: String?
    ) {
        // Only the exact flag "1" attaches the formatter; null or any other value leaves the field
        // as plain typed text.
        if (isCommaSeperated != null) {
            if (isCommaSeperated == "1") {
                // Groups the typed digits with thousands separators
                aEditText.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Reads the field back through the layout, and returns early if the layout
                        // has no edit text attached.
                        val editText = aEditTextInputLAY.editText ?: return
                        // Existing separators are stripped first so the whole entry re-parses as
                        // one number; for example "1,2345" becomes "12345".
                        val plain = s?.toString()?.replace(",", "") ?: return
                        // Anything that is not a plain Long is left exactly as typed: empty text,
                        // "12a", or a number beyond Long's range.
                        val number = plain.toLongOrNull() ?: return
                        // Continuing the example, 12345 formats as "12,345" where the default
                        // locale groups with commas.
                        val formatted = DecimalFormat("#,###").format(number)
                        // Rewriting only when the text differs ends the cycle: once "12,345" is
                        // set, formatting it again gives the same string and nothing happens.
                        if (formatted != s.toString()) {
                            // The watcher detaches itself around setText so its own rewrite does
                            // not re-enter afterTextChanged; other watchers on the field still see
                            // the new text.
                            editText.removeTextChangedListener(this)
                            editText.setText(formatted)
                            // setText resets the caret, so it is put back at the end of the
                            // formatted number.
                            editText.setSelection(formatted.length)
                            editText.addTextChangedListener(this)
                        }
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                })
            }
        }
    }

    private fun editTextConcatActionChangeListener(
        aEditText: TextInputEditText, aEditTextInput: TextInputLayout,
        aFiledType: com.pelronix.reilcrm.pojo.Field
    ) {
        // Added alongside any other watchers, so on a comma-formatted field this runs both for the
        // user's edit and for the formatter's rewrite.
        aEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // The lookup's result is discarded. It runs on every change, including
                // programmatic setText such as a date field being emptied after failing
                // validation.
                mActionBuilder.checkConcatActionBuilder(
                    aFiledType.fieldID ?: "",
                    "FieldOnChange"
                )

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Any validation error shown on the layout disappears as soon as the content
                // changes, and the error space collapses.
                aEditTextInput.error = null
                aEditTextInput.isErrorEnabled = false

            }

        })

    }

    /**
     * Replaces any key listener already set on the field, while its text watcher is added on top
     * of existing ones.
     */
    fun CalenderEditTextChangeListener(
        aEditText: TextInputEditText, aEditTextInputLAY: TextInputLayout,aFiledSubType: FieldSubType,aSaveValue: CommonSaveValue,aFiledType: com.pelronix.reilcrm.pojo.Field

    ) {
        // Checks the typed date when the user confirms it with the enter key
        aEditText.setOnKeyListener(object : View.OnKeyListener {
            // Only the key-down half of an enter press is checked, so one press raises at most one
            // alert.
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (event != null && event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    val text = aEditText.text.toString()
                    // Empty text is not validated, so an emptied date never alerts; the pattern
                    // checked against is the field's own fieldFormat.
                    if (text.isNotEmpty() && !TKHelper().isDateValid(text, aFiledType.fieldFormat.toString())) {
                        TKHelper().showAlert(aEditText.context, "Invalid Date " + aFiledType.fieldName)
                    }
                }
                // Returning false leaves the key unconsumed, so the enter press still reaches the
                // view's normal handling after the check.
                return false
            }
        })
        aEditText.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Typing clears the layout's error, as in the general change listener.
                    aEditTextInputLAY.error = null
                    aEditTextInputLAY.isErrorEnabled = false
                }
            }
        )

    }

    // Runs the date action builders attached to this field when it gains or loses focus
    fun CalenderFocusChangeListener(
        aEditText: TextInputEditText, aEditTextInputLAY: TextInputLayout,aSaveValue: CommonSaveValue,actionBilderSaveValue:ArrayList<ActionBuilderSaveValue>?,aField: com.pelronix.reilcrm.pojo.Field

    ) {
        // Replaces any focus listener on the view; see editTextConcatFocusChangeListener for the
        // same rule.
        aEditText.onFocusChangeListener = object : View.OnFocusChangeListener {

            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // One try wraps the whole loop, so an exception from any entry is printed and the
                // remaining entries are skipped for that focus event.
                try {
                    // A null list means focus changes do nothing at all in this listener,
                    // including the hint colour changes inside the loop.
                    if (actionBilderSaveValue != null) {
                        // Each entry is handled on its own, so a single focus change can fire
                        // several actions, in list order.
                        for (i in 0 until actionBilderSaveValue.size) {
                            val triggerOnTypeInternalName =
                                actionBilderSaveValue[i].getTriggerOnTypeInternalName()
                            val triggerActionInternalName =
                                actionBilderSaveValue[i].getTriggerActionInternalName()

                            val item = actionBilderSaveValue[i]

                            // On gain, the placeholder shows the expected date pattern and the
                            // floating label shows the field name. On loss, the placeholder is
                            // emptied.
                            if (hasFocus) {
                                setTextInputLayoutHintColor(
                                    aEditTextInputLAY,
                                    mContext!!,
                                    R.color.edittextfocus
                                )
                                aEditText.hint = aField.fieldFormat
                                aEditTextInputLAY.hint = aField.fieldName

                                // Concatenation entries are matched case-insensitively, while the
                                // trigger names below are compared exactly.
                                if(triggerActionInternalName.equals("ConcatAction", ignoreCase = true)) {

                                    // getActionBuilderFunction is called with the form layout,
                                    // fragment list, "1" and the form id before every
                                    // concatenation check. It runs once per concatenation entry on
                                    // each focus gain.
                                    mActionBuilder.getActionBuilderFunction(
                                        mContext,
                                        myDynamicLAY,
                                        mFragmentList,
                                        "1",
                                        mFormID
                                    )

                                    val triggerAction = mActionBuilder.checkConcatActionBuilder(
                                        aField.fieldID ?: "",
                                        "FieldOnFocus"
                                    )

                                    if (triggerAction.size > 0) {
                                        mLogger.e("FieldId", triggerAction[0])
                                        mLogger.e("Value", triggerAction[1])
                                    }
                                }
                                else {

                                    // mContext is cast to TKMainActivity here; the keyboard is
                                    // requested once per non-concatenation entry.
                                    TKHelper().show_keyboard(mContext as TKMainActivity)

                                    // Checks whether this field is one of the entry's four action
                                    // values. If it is, its own date must be valid before the
                                    // action runs; if not, the action runs without looking at this
                                    // field's text.
                                    if (item.getActionValue1()
                                            .equals(
                                                aField.internalName,
                                                ignoreCase = true
                                            ) || item.getActionValue2()
                                            .equals(
                                                aField.internalName,
                                                ignoreCase = true
                                            ) || item.getActionValue3()
                                            .equals(
                                                aField.internalName,
                                                ignoreCase = true
                                            ) || item.getActionValue4()
                                            .equals(
                                                aField.internalName,
                                                ignoreCase = true
                                            )
                                    ) {
                                        // Runs only when the save value is flagged for action
                                        // builders, the entry fires on focus, and the field holds
                                        // text.
                                        if (aSaveValue.isActionBilder()) {
                                            if (triggerOnTypeInternalName == "FieldOnFocus") {
                                                if (aEditText.text.toString().isNotEmpty()) {
                                                    val date: Boolean =
                                                        TKHelper().isDateValid(
                                                            aEditText.text.toString(),
                                                            aField.fieldFormat.toString()
                                                        )

                                                    if (date) {

                                                        // A one-entry list makes dateAndTimeActionBuilder
                                                        // process just this entry, not the whole list; the
                                                        // list is cleared once the call returns.
                                                        val actionBuilderList =
                                                            arrayListOf<ActionBuilderSaveValue>()
                                                        actionBuilderList.add(actionBilderSaveValue[i])

                                                        dateAndTimeActionBuilder(
                                                            aEditText,
                                                            aEditTextInputLAY,
                                                            aField,
                                                            actionBuilderList,
                                                            aSaveValue,
                                                            "FieldOnFocus"
                                                        )

                                                        actionBuilderList.clear()
                                                    } else {
                                                        // On focus gain an invalid date only raises an
                                                        // alert; the text is kept so the user can correct
                                                        // it.
                                                        TKHelper().showAlert(
                                                            mContext!!,
                                                            "Invalid Date " + aField.fieldName)
                                                    }


                                                }
                                            }

                                        }
                                    } else {
                                        // The field is not an action value here, so the focus
                                        // action runs even when the field is empty.
                                        if (aSaveValue.isActionBilder() && triggerOnTypeInternalName == "FieldOnFocus") {

                                            val actionBuilderList =
                                                arrayListOf<ActionBuilderSaveValue>()
                                            actionBuilderList.add(actionBilderSaveValue[i])

                                            dateAndTimeActionBuilder(
                                                aEditText,
                                                aEditTextInputLAY,
                                                aField,
                                                actionBuilderList,
                                                aSaveValue,
                                                "FieldOnFocus"
                                            )

                                            actionBuilderList.clear()
                                        }
                                    }
                                }


                            } else {

                                setTextInputLayoutHintColor(
                                    aEditTextInputLAY,
                                    mContext!!,
                                    R.color.text_hint_color
                                )
                                aEditText.hint = ""
                                aEditTextInputLAY.hint = aField.fieldName

                                // An invalid non-empty date is alerted and wiped. This sits inside
                                // the loop, so the first entry clears the text and later entries
                                // see an empty field, and the alert appears once per focus loss.
                                if (aEditText.text.toString().isNotEmpty() && !TKHelper().isDateValid(
                                        aEditText.text.toString(),
                                        aField.fieldFormat.toString()
                                    )
                                ) {
                                    TKHelper().showAlert(
                                        mContext!!,
                                        "Invalid Date " + aField.fieldName
                                    )
                                    // Emptying the field runs every text watcher on it, so the
                                    // concatenation change lookup and error clearing also run at
                                    // this point.
                                    aEditText.setText("")
                                }

                                // Same concatenation path as on focus gain, but looked up with the
                                // leave trigger.
                                if(triggerActionInternalName.equals("ConcatAction", ignoreCase = true)) {

                                    mActionBuilder.getActionBuilderFunction(
                                        mContext,
                                        myDynamicLAY,
                                        mFragmentList,
                                        "1",
                                        mFormID
                                    )

                                    val triggerAction = mActionBuilder.checkConcatActionBuilder(
                                        aField.fieldID ?: "",
                                        "FieldOnLeave"
                                    )

                                    if (triggerAction.size > 0) {
                                        mLogger.e("FieldId", triggerAction[0])
                                        mLogger.e("Value", triggerAction[1])
                                    }
                                }else {

                                    // Same action-value match as on focus gain; it decides whether
                                    // this field's date must be valid before leave and change
                                    // actions run.
                                    if (item.getActionValue1()
                                            .equals(
                                                aField.internalName,
                                                ignoreCase = true
                                            ) || item.getActionValue2()
                                            .equals(
                                                aField.internalName,
                                                ignoreCase = true
                                            ) || item.getActionValue3()
                                            .equals(
                                                aField.internalName,
                                                ignoreCase = true
                                            ) || item.getActionValue4()
                                            .equals(
                                                aField.internalName,
                                                ignoreCase = true
                                            )
                                    ) {

                                        if (aSaveValue.isActionBilder()) {
                                            if (triggerOnTypeInternalName == "FieldOnLeave") {
                                                // Text that failed validation was already cleared
                                                // above, so an invalid entry arrives here empty and
                                                // runs no leave action.
                                                if (aEditText.text.toString().isNotEmpty()) {
                                                    val date: Boolean =
                                                        TKHelper().isDateValid(
                                                            aEditText.text.toString(),
                                                            aField.fieldFormat.toString()
                                                        )
                                                    if (date) {

                                                        val actionBuilderList =
                                                            arrayListOf<ActionBuilderSaveValue>()
                                                        actionBuilderList.add(actionBilderSaveValue[i])

                                                        dateAndTimeActionBuilder(
                                                            aEditText,
                                                            aEditTextInputLAY,
                                                            aField,
                                                            actionBuilderList,
                                                            aSaveValue,
                                                            triggerOnTypeInternalName
                                                        )

                                                        actionBuilderList.clear()
                                                    } else {
                                                        TKHelper().showAlert(
                                                            mContext!!,
                                                            "Invalid Date " + aField.fieldName
                                                        )
                                                    }
                                                }
                                            }

                                            // A change action fires when the field is left rather
                                            // than on each keystroke, by comparing the text with
                                            // the last stored date.
                                            if (triggerOnTypeInternalName == "FieldOnChange") {

                                                // A null stored value suppresses change actions in
                                                // this listener. Example: with stored text X and
                                                // current text Y, leaving runs the action and stores
                                                // Y, so leaving again without edits does nothing.
                                                if (aSaveValue.dateOldValue != null) {
                                                    if ((aSaveValue.dateOldValue != aEditText.text.toString())
                                                    ) {

                                                        if (aEditText.text.toString().isNotEmpty()) {
                                                            val date: Boolean =
                                                                TKHelper().isDateValid(
                                                                    aEditText.text.toString(),
                                                                    aField.fieldFormat.toString()
                                                                )
                                                            if (date) {

                                                                val actionBuilderList =
                                                                    arrayListOf<ActionBuilderSaveValue>()
                                                                actionBuilderList.add(actionBilderSaveValue[i])

                                                                dateAndTimeActionBuilder(
                                                                    aEditText,
                                                                    aEditTextInputLAY,
                                                                    aField,
                                                                    actionBuilderList,
                                                                    aSaveValue,
                                                                    triggerOnTypeInternalName
                                                                )

                                                                actionBuilderList.clear()

                                                                // Stored only after a successful run, so an empty
                                                                // entry keeps the earlier value and is compared
                                                                // again on the next leave.
                                                                aSaveValue.setDateOldValue(
                                                                    aEditText.text.toString()
                                                                )


                                                            } else {
                                                                TKHelper().showAlert(
                                                                    mContext!!,
                                                                    "Invalid Date " + aField.fieldName
                                                                )
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    } else {

                                        // For a field that is not an action value, leave and
                                        // change actions run without validating or requiring text,
                                        // so an empty field can fire both.
                                        if (aSaveValue.isActionBilder()) {
                                            if (triggerOnTypeInternalName == "FieldOnLeave") {

                                                val actionBuilderList =
                                                    arrayListOf<ActionBuilderSaveValue>()
                                                actionBuilderList.add(actionBilderSaveValue[i])

                                                dateAndTimeActionBuilder(
                                                    aEditText,
                                                    aEditTextInputLAY,
                                                    aField,
                                                    actionBuilderList,
                                                    aSaveValue,
                                                    triggerOnTypeInternalName
                                                )

                                                actionBuilderList.clear()
                                            }

                                            // Same stored-value comparison as above, without the
                                            // non-empty and validity checks.
                                            if (triggerOnTypeInternalName == "FieldOnChange") {

                                                if (aSaveValue.dateOldValue != null) {
                                                    if ((aSaveValue.dateOldValue != aEditText.text.toString())
                                                    ) {

                                                        val actionBuilderList =
                                                            arrayListOf<ActionBuilderSaveValue>()
                                                        actionBuilderList.add(actionBilderSaveValue[i])

                                                        dateAndTimeActionBuilder(
                                                            aEditText,
                                                            aEditTextInputLAY,
                                                            aField,
                                                            actionBuilderList,
                                                            aSaveValue,
                                                            triggerOnTypeInternalName
                                                        )

                                                        actionBuilderList.clear()

                                                        // Stores the text even when it is empty, so clearing
                                                        // the field counts as one change and is not repeated
                                                        // on the next leave.
                                                        aSaveValue.setDateOldValue(
                                                            aEditText.text.toString()
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }

                        }
                    }
                } catch (e: Exception) {
                    // Errors are only printed to the stack trace. The user sees nothing, and
                    // whatever the earlier entries changed stays in place.
                    e.printStackTrace()
                }
            }

        }
    }

}
