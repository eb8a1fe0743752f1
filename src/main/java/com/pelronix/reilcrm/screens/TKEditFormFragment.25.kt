/*
 * Keeps derived fields of a dynamically built edit form in step with what the user types, and
 * filters a multi-select list. myDynamicLAY holds one view per section, and each section has a
 * dynamic_parent_layout of field rows. Every input carries a FormTag whose internalName identifies
 * the field. Focus listeners on first-name and surname inputs fire when focus leaves and rescan
 * the views to rebuild a read-only ContactName. setSingleContactName also runs task modes, chosen
 * by a string, that clear or fill date and record fields and append values to aTaskCommonVal.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.adapter.TKMultiSelectionAdapter
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener, EmbeddedSubgridRefresh,
    Parcelable, ListenerEmbEdit,onEditBack {

/**
 * Must be assigned before any focus listener fires, because both name-rebuilding paths start from
 * its children.
 */
lateinit var myDynamicLAY: LinearLayout
     /**
      * Task1 reads StartDate or StartOn from here and appends the computed due date to the same
      * list.
      */
     var aTaskCommonVal=java.util.ArrayList<CommonSaveValue>()


    /**
     * The keyboard-hiding touch listener dereferences this with !!, so it must be set before the
     * first touch.
     */
    var mContext: Context? = null
  private lateinit var mMultiSelectionAdapter: TKMultiSelectionAdapter

  lateinit var mActionBuilder: TKActionBuilder

    /**
     * Keeps items whose textField or surName contains the search text, ignoring case in the
     * default locale. For example, "an" keeps an item whose textField is "Anna". An empty search
     * keeps every item, because every string contains "". textField must be non-null or !! throws.
     */
    private fun Multiselectfilter(aSearchSTR: String, aItem: ArrayList<ListValue>, aNoRecordTXT: TextView, aItemRC: RecyclerView, aFiledName: String?) {
        val aFilterTemp = java.util.ArrayList<ListValue>()
        for (d in aItem) {
            if (d.textField!!.lowercase(Locale.getDefault()).contains(aSearchSTR.lowercase(Locale.getDefault()))
                || d.surName.lowercase(Locale.getDefault()).contains(aSearchSTR.lowercase(Locale.getDefault()))
            ) {
                aFilterTemp.add(d)
            }
        }
        // With no match the adapter keeps its previous list and only the RecyclerView is hidden.
        if (aFilterTemp!!.size > 0) {
            aNoRecordTXT?.visibility = View.GONE
            aItemRC.visibility = View.VISIBLE
            mMultiSelectionAdapter.filterList(aFilterTemp)
        } else {
            aNoRecordTXT?.visibility = View.VISIBLE
            // For example, field "Contacts" and search "zz" give: No contacts found for "zz".
            aNoRecordTXT?.text = "No " + aFiledName!!.lowercase(Locale.getDefault()) + " found for " + '"' + aSearchSTR + '"'
            aItemRC.visibility = View.GONE
        }

    }

    /**
     * Walks the tree recursively, so it should be called with the root after inflation. Views
     * added later get no listener. Returning false leaves the touch unconsumed, so normal clicks
     * still work.
     */
    fun setupUI(view: View) {
        if (view !is EditText) {
            view.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    val mHelper = TKHelper()
                    mHelper.hideKeyboard(mContext!!)
                    return false
                }
            })
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val innerView = view.getChildAt(i)
                setupUI(innerView)
            }
        }
    }

    /**
     * Only on blur of a FirstName or Surname SingleFreeText field in the Contact module. "Contact"
     * matches none of the task modes, so setSingleContactName falls through to its final branch,
     * which rebuilds ContactName.
     */
    private fun setSingleFocusChange(aEditText: TextInputEditText, aFiledSubType: FieldSubType, aFiledType: Field) {
      aEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                if (mObjectModule.internalName.equals("Contact", true)) {
                    if (aFiledSubType.internalName.equals("SingleFreeText")) {
                        if (aFiledType.internalName.equals("FirstName")) {
                            setSingleContactName("Contact")
                        } else if (aFiledType.internalName.equals("Surname")) {
                            setSingleContactName("Contact")
                        }
                    }
                }
            }
        }
    }

  /**
   * Each section of myDynamicLAY is handled on its own. Every break leaves only the inner loop, so
   * the first matching field in every section is changed. Names are read from form_add_EDT, while
   * the task modes act on form_spinner_EDT.
   */
  internal fun setSingleContactName(from: String) {

    val aTotalFragments = myDynamicLAY.childCount
    for (i in 0 until aTotalFragments) {

      val aLayoutRoot = myDynamicLAY.getChildAt(i)
      val aInFlateParentLayout = aLayoutRoot.findViewById<LinearLayout>(R.id.dynamic_parent_layout)

      // Every section must contain dynamic_parent_layout, or !! throws.
      val aTotalChildView = aInFlateParentLayout!!.childCount


      var aFirstNameValue: String? = null
      var aSurNameValue: String? = null

      // Collect the first name and surname entered in this section
      for (j in 0 until aTotalChildView) {
        val aChildInflatedView = aInFlateParentLayout.getChildAt(j)

        val aLookupTXTEDT = aChildInflatedView!!.findViewById<TextInputEditText>(R.id.form_add_EDT)

        // Rows with no tag are skipped, and any tag present must be a FormTag, or the cast throws.
        if (aLookupTXTEDT.tag != null) {
          val aFormTag = (aLookupTXTEDT.tag as FormTag)

          if (aFormTag.internalName.equals("FirstName")) {
            aFirstNameValue = getTextValue(aLookupTXTEDT)
          }
          if (aFormTag.internalName.equals("Surname")) {
            aSurNameValue = getTextValue(aLookupTXTEDT)
          }
        }
        // Stops once both names are found. A name that is missing stays null.
        if (aFirstNameValue != null && aSurNameValue != null) {
          break
        }
      }


      // Update the first field that matches the caller's action
      for (j in 0 until aTotalChildView) {

        val aChildInflatedView = aInFlateParentLayout.getChildAt(j)

        val aLookupTXTEDT = aChildInflatedView!!.findViewById<TextInputEditText>(R.id.form_add_EDT)

        val aLookupEDT = aChildInflatedView.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
        val aLookupLAY = aChildInflatedView.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
        // "Task" only clears the RecordID lookup text.
        if (from.equals("Task")) {
          if (aLookupEDT.tag != null) {

            val aFormTag = (aLookupEDT.tag as FormTag)
            if (aFormTag.internalName.equals("RecordID")) {
              aLookupEDT.setText("")
              break
            }
          }
        }
        else if (from.equals("Task1")) {
          if (aLookupEDT.tag != null) {

            val aFormTag = (aLookupEDT.tag as FormTag)

            if (aFormTag.internalName.equals("DueDate")
              || aFormTag.internalName.equals("DueOn")
            ) {

              val aNow = Date()
              var aStartDate = ""
              // Does not break, so the last StartDate or StartOn entry wins. This includes entries
              // appended by earlier runs.
              for (aCommon in aTaskCommonVal.indices) {
                val aTaskNOTABLE = aTaskCommonVal.get(aCommon)
                if (aTaskNOTABLE.internalName.equals("StartDate", ignoreCase = true) || aTaskNOTABLE.internalName.equals("StartOn", ignoreCase = true)) {
                  aStartDate = aTaskNOTABLE.value.toString()
                }
              }

              // Due date defaults to 30 minutes after the start date
              val f: java.text.DateFormat = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
              // The start value must match this pattern, or parse throws ParseException. Adding 30
              // minutes to a start of 10:45 sets minutes to 75, which Date normalises to 11:15.
              var d = f.parse(aStartDate) as Date
              d.minutes += 30

              // The display uses the field's own format when it has one. The layout tag always
              // keeps the fixed pattern, so the stored value does not depend on how it is shown.
              if (aFormTag.mFieldFormat.isNullOrEmpty()) {
                aLookupEDT.setText(java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(d.getTime()))

              } else {
                aLookupEDT.setText(SimpleDateFormat(aFormTag.mFieldFormat).format(d.getTime()))
              }
              aLookupLAY.setTag(java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(d.getTime()))

              // Appended rather than replaced, so repeated Task1 runs leave one entry per run.
              var aAnotherTaskNOTABLE = CommonSaveValue()
              aAnotherTaskNOTABLE.fieldName = aFormTag.fieldName
              aAnotherTaskNOTABLE.internalName = aFormTag.internalName
              aAnotherTaskNOTABLE.fieldType = aFormTag.mFieldType
              aAnotherTaskNOTABLE.value = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(d.getTime())
              aTaskCommonVal.add(aAnotherTaskNOTABLE)
              break
            }
          }
        }


        else if (from.equals("Task2")) {
          if (aLookupEDT.tag != null) {

            val aFormTag = (aLookupEDT.tag as FormTag)
            if (aFormTag.internalName.equals("DateCompleted")
              || aFormTag.internalName.equals("CompletedOn")
            ) {

              aLookupEDT.setText("")
              aLookupLAY.setTag("")
              break
            }
          }
        }
        else if (from.equals("Task_InProgress") || from.equals("Task_Complete")) {
          if (aLookupEDT.tag != null) {

            val aFormTag = (aLookupEDT.tag as FormTag)

            if (aFormTag.internalName.equals("DateCompleted")
              || aFormTag.internalName.equals("CompletedOn")
            ) {
              if (from.equals("Task_InProgress")) {
                aLookupEDT.setText("")
                aLookupLAY.setTag("")
                break
              } else {
                mActionBuilder.getCurrentDateBasedOnFormat(aFormTag.mFieldType, aFormTag.mFieldFormat, aLookupEDT, aLookupLAY)
                break
              }


            }
          }
        } else {
          // Default branch, reached by "Contact". Kotlin string concatenation turns a missing name
          // into "null", so only a first name of "Ann" gives "Ann null".
          if (aLookupTXTEDT.tag != null) {
            val aFormTag = (aLookupTXTEDT.tag as FormTag)
            if (aFormTag.internalName.equals("ContactName")
              && aFormTag.mReadOnly == "1") {
              aLookupTXTEDT.setText(aFirstNameValue + " " + aSurNameValue);
              break
            }
          }
        }


      }
    }
  }

    /**
     * Same trigger as setSingleContactName's path, but for the two-column layout rebuilt by
     * setContactName.
     */
    private fun setMultiFocusChange(aEditText: TextInputEditText, aFiledSubType: FieldSubType, aFiledType: Field) {
      aEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                if (mObjectModule.internalName.equals("Contact", true)) {
                    if (aFiledSubType.internalName.equals("SingleFreeText")) {
                        if (aFiledType.internalName.equals("FirstName")) {
                            setContactName()
                        } else if (aFiledType.internalName.equals("Surname")) {
                            setContactName()
                        }
                    }
                }
            }
        }
    }

    /**
     * Every row of every section must hold form_two_column_section with both columns, because the
     * lookups are used without null checks. Each column is processed separately, so the names and
     * ContactName combine only when they sit in the same column.
     */
    private fun setContactName() {

        val aTotalSplitFragments = myDynamicLAY.childCount
        for (s in 0 until aTotalSplitFragments) {

            val aSplitLayoutRoot = myDynamicLAY.getChildAt(s)
            val aSplitInFlateParentLayout = aSplitLayoutRoot.findViewById<LinearLayout>(R.id.dynamic_parent_layout)

            val aTotalChildView = aSplitInFlateParentLayout!!.childCount

            for (j in 0 until aTotalChildView) {

                val aChildInflatedView = aSplitInFlateParentLayout.getChildAt(j)

                val aParentLinearLayout = aChildInflatedView.findViewById<LinearLayout>(R.id.form_two_column_section)

                val aChildColumnOneLAY = aParentLinearLayout.findViewById<LinearLayout>(R.id.form_column_one)
                val aChildColumnTwoLAY = aParentLinearLayout.findViewById<LinearLayout>(R.id.form_column_two)

                val aColOneCount = aChildColumnOneLAY.childCount
                val aColTwoCount = aChildColumnTwoLAY.childCount

                setColumnContactName(aColOneCount, aChildColumnOneLAY)
                setColumnContactName(aColTwoCount, aChildColumnTwoLAY)

            }
        }
    }
    /**
     * aColOneCount is the child count of whichever column is passed in, not only column one. Names
     * are read from form_inflate_edit_EDT, with the same tag rules as the single layout.
     */
    private fun setColumnContactName(aColOneCount: Int, aColumnOne: LinearLayout) {

        var aFirstNameValue: String? = null
        var aSurNameValue: String? = null

        for (j in 0 until aColOneCount) {
            val aChildInflatedView1 = aColumnOne.getChildAt(j)

            val aLookupEDT_Col_one = aChildInflatedView1!!.findViewById<TextInputEditText>(R.id.form_inflate_edit_EDT)

            if (aLookupEDT_Col_one.tag != null) {
                val aFormTag = (aLookupEDT_Col_one.tag as FormTag)
                if (aFormTag.internalName.equals("FirstName")) {
                    aFirstNameValue = getTextValue(aLookupEDT_Col_one)
                }
                if (aFormTag.internalName.equals("Surname")) {
                    aSurNameValue = getTextValue(aLookupEDT_Col_one)
                }
            }
            // Stops the scan early. A name absent from this column stays null and prints as "null"
            // later.
            if (aFirstNameValue != null && aSurNameValue != null) {
                break
            }
        }

        // Needs a second pass because ContactName may come before the name fields in the column.
        // Only the first read-only match is set.
        for (j in 0 until aColOneCount) {

            val aChildInflatedView1 = aColumnOne.getChildAt(j)

            val aLookupEDT_Col_one = aChildInflatedView1!!.findViewById<TextInputEditText>(R.id.form_inflate_edit_EDT)

            // A read-only contact name field shows the combined first name and surname
            if (aLookupEDT_Col_one.tag != null) {
                val aFormTag = (aLookupEDT_Col_one.tag as FormTag)
                if (aFormTag.internalName.equals("ContactName")
                    && aFormTag.mReadOnly == "1") {
                    aLookupEDT_Col_one.setText(aFirstNameValue + " " + aSurNameValue);
                    break
                }
            }
        }

    }





}
