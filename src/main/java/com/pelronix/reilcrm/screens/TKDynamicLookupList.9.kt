package com.pelronix.reilcrm.screens

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.TKDynamicExpandListAdapter
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.SubListArray
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.TKUiFields
import com.pelronix.reilcrm.webservice.CommonValues
import com.pelronix.reilcrm.webservice.DBCommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class TKDynamicLookupList : Fragment(), CommonValues, TKDynamicExpandListAdapter.ChildListener, onFormUpdatedAndEditListener {

  private lateinit var mActionBuilder: com.pelronix.reilcrm.screens.TKActionBuilder
  private lateinit var mFilterFunction: TKFilterFunction
  lateinit var mMobileView: MobileView
  private var mOffset: Int = 0
  lateinit var mPassObject: com.pelronix.reilcrm.pojo.Module
  private var tkUIFields: TKUiFields? = null
  private var mobileViewListList: ArrayList<MobileViewList> = ArrayList()
  private var dynamicList: ArrayList<HashMap<String, String>> = ArrayList()
  private var dynamicSubList: LinkedHashMap<String, ArrayList<SubListArray>> = LinkedHashMap()
  var mFilterID: String = ""

  /**
   * Appends one AddFormValue per child of dynamic_parent_layout, in child order, without clearing
   * aFormValue first. When tkUIFields is null, an empty AddFormValue is still added for each
   * child.
   */
  private fun getSingleFormValue(aRootView: View, aFormValue: ArrayList<AddFormValue>, aChild: Int) {
    val mRootLayout = aRootView.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
    mRootLayout.apply {
      for (index: Int in 0 until this.childCount) {
        this.getChildAt(index)!!.apply {
          val mEt = this.findViewById<TextInputEditText>(R.id.form_add_EDT)
          val mMulEt = this.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
          val mInputLay = this.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
          val mSpinEdt = this.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
          val mCheckBoxLay = this.findViewById<LinearLayout>(R.id.form_checkbox_layout)
          val mCheckBox = this.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
          val mSwitchCompat = this.findViewById<SwitchCompat>(R.id.form_switch)
          val mSwitLay = this.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
          val mRadioGroup = this.findViewById<RadioGroup>(R.id.form_radio_group)
          val mRadioGroupLay = this.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
          val aAddForm = AddFormValue()
          tkUIFields?.getEditTextTagValue(mEt,aAddForm,aChild)
          tkUIFields?.getMultiTextTagValue(mMulEt,aAddForm,aChild)
          tkUIFields?.getSpinnerTagValue(mSpinEdt,aAddForm,aChild,mInputLay)
          tkUIFields?.getRadioGroupTagValue(mRadioGroupLay,mRadioGroup,aAddForm,aChild)
          tkUIFields?.getSwitchTagValue(mSwitLay,aAddForm,aChild,mSwitchCompat)
          tkUIFields?.getCheckBoxTagValue(mCheckBoxLay,aAddForm,aChild,mCheckBox)
          aFormValue.add(aAddForm)
        }
      }
    }
  }

  private fun setSingleFormValue(aRootView : View,aFormValue : ArrayList<AddFormValue>,aChild: Int) {
    val mRootLayout = aRootView.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
    mRootLayout.apply {
      for (index: Int in 0 until this.childCount) {
        this.getChildAt(index)!!.apply {
          val mEt = this.findViewById<TextInputEditText>(R.id.form_add_EDT)
          val mMulEt = this.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
          val mInputLay = this.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
          val mSpinEdt = this.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
          val mCheckBoxLay = this.findViewById<LinearLayout>(R.id.form_checkbox_layout)
          val mCheckBox = this.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
          val mSwitchCompat = this.findViewById<SwitchCompat>(R.id.form_switch)
          val mSwitLay = this.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
          val mRadioGroup = this.findViewById<RadioGroup>(R.id.form_radio_group)
          val mRadioGroupLay = this.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
          // Only fields that carry a FormTag are reset. The same tag object is kept with its value
          // emptied, so its other settings survive.
          if (mEt.tag != null) {
            val mTag = mEt.tag  as FormTag
            mTag.mValue = ""
            mEt.tag = mTag
            mEt.setText("")
          }
          if (mMulEt.tag != null) {
            val mMulTag = mMulEt.tag as FormTag
            mMulTag.mValue = ""
            mMulEt.tag = mMulTag
            mMulEt.setText("")
          }
          if (mSpinEdt.tag != null) {
            val mSpinTag = mSpinEdt.tag as FormTag
            mSpinTag.mValue = ""
            mSpinEdt.tag = mSpinTag
            mSpinEdt.setText("")
            // A multi-select spinner whose layout already had a tag gets an empty list; every
            // other case gets an empty string.
            if (mSpinTag.multiSelect == "1") {
              if(mInputLay.tag != null) {
                mInputLay.tag = ArrayList<Any>()
              } else {
                mInputLay.tag = ""
              }
            } else {
              if(mInputLay.tag != null) {
                mInputLay.tag = ""
              } else {
                mInputLay.tag = ""
              }
            }
          }
          if (mCheckBoxLay.tag != null) {
            val mCheckTag = mCheckBoxLay.tag as FormTag
            mCheckTag.mValue = ""
            mCheckBoxLay.tag = mCheckTag
            mCheckBox.isChecked = false
          }

          if (mSwitLay.tag != null) {
            val mSwitTag = mSwitLay.tag  as FormTag
            mSwitTag.mValue = ""
            mSwitLay.tag = mSwitTag
            mSwitchCompat.isChecked = false
          }

          if (mRadioGroupLay.tag != null) {
            val mRadTag = mRadioGroupLay.tag  as FormTag
            mRadTag.mValue = ""
            mRadioGroupLay.tag = mRadTag
            // Every RadioButton in the group is unchecked; other children are skipped.
            for (position in 0 until mRadioGroup.childCount) {
              val mView = mRadioGroup.getChildAt(position)
              if (mView is RadioButton) {
                val mRadioButton = mView
                mRadioButton.isChecked = false
                if (position == position) {
                  mRadioButton.isChecked
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Get Offset
   * @return the offSet
   */
  /**
   * Set Offset
   * @param aPage to set
   */
  internal var offSet: Int
    get() = mOffset
    /**
     * The setter is private, so only this class changes the offset.
     */
    private set(aPage) {
      mOffset = aPage
    }


  /**
   * Flags each view row with whether it matches the active filter.
   */
  internal fun CheckFilterCondtion_View() {
    // Failures are printed and swallowed; the caller gets no signal.
    try {
      if (dynamicList.size>0) {
        for(i:Int in dynamicList.indices) {
          // The row is handed to the filter function before it is tested, once for every row.
          mFilterFunction.setViewItemValue(dynamicList[i])
          // The filter gets a copy of the row, so changes it makes to that map do not reach
          // dynamicList; only the flag below is written back.
          if(mFilterFunction.getFilterSubgridItem(mFilterID,mPassObject.internalName ?:"" , LinkedHashMap(dynamicList[i]))) {
            // Each row's flag is the string "1" or "0". If an exception stops the loop, later rows
            // keep their previous flag.
            dynamicList[i]["is_HighLight_"]="1"
          }else{
            dynamicList[i]["is_HighLight_"]="0"
          }
        }
      }
    }catch (e:Exception){
      e.printStackTrace()
    }
  }



  private fun CheckFilterCondtion_ExpandListView() {
    try {
      if (dynamicSubList.size>0) {
        dynamicSubList.forEach {
          if (it.value.size>0) {
            for(i:Int in it.value.indices)  {
              // The cast throws for an element that is not a LinkedHashMap, ending the whole pass
              // through the catch.
              val mSubItem = it.value[i] as LinkedHashMap<String, String>
              mFilterFunction.getFilterSubgridItem(mFilterID,mPassObject.internalName ?:"",mSubItem)
              mSubItem["is_HighLight_"]="1"
            }
          }
        }
      }
    }catch (e:Exception){
      e.printStackTrace()
    }

  }

  internal fun GetActionColorView() {
    try {
      // An empty mobileViewListList or an uninitialised mActionBuilder throws here, and the catch
      // below swallows it, so the colour code is left as it was.
      val mActionList: ArrayList<ActionBuilderSaveValue>? = mActionBuilder.checkActionBuilderView(mobileViewListList[0].mobileViewTabID ?:"",mMobileView.mobileViewID ?:"")
      if(mActionList != null && mActionList.size>0) {
        for (mActionBuilderValue in mActionList) {
          // Only ViewOnLoad plus HighlightColour entries touch the colour. Each match overwrites
          // the previous one, so the last match in the list wins; if none match, the stored code
          // is not changed.
          if (mActionBuilderValue.triggerOnTypeInternalName=="ViewOnLoad" && mActionBuilderValue.triggerActionInternalName=="HighlightColour") {
            if(mActionBuilderValue.saveOnFieldInternalName=="ViewOnly" || mActionBuilderValue.saveOnFieldInternalName=="ViewandSubgrid") {
              DBCommonValues.setMActionColor_Code(mActionBuilderValue.actionValue2 ?:"")
            } else {
              DBCommonValues.setMActionColor_Code("")
            }
          }
        }
      }
    }catch (e:Exception){
      e.printStackTrace()
    }
  }

  /**
   * The first access must happen while the fragment is attached, or requireContext throws; after
   * that the same context is reused.
   */
  val mContext: Context by lazy {
    requireContext()
  }

  /**
   * Created once, on first use, from the cached context.
   */
  val mDBHelper: TKDbHelper by lazy {
    TKDbHelper(mContext)
  }
}
