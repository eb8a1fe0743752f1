package com.pelronix.reilcrm.screens.checklist

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pelronix.reilcrm.adapter.TKMultiSelectionAdapter
import com.pelronix.reilcrm.adapter.TKSingleSelectionAdapter
import com.pelronix.reilcrm.adapter.checklist.TKChecklistCoreViewAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKDbHelperChecklist
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.AddFormChecklistValue
import com.pelronix.reilcrm.pojo.ChecklistFormTag
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.checklist.ChecklistFields
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.TKFilterFunction
import java.io.File
import java.util.ArrayList
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import java.util.HashMap
import com.pelronix.reilcrm.pojo.CommonChecklistCoreSaveValue
import android.text.InputFilter
import android.text.InputType
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import com.pelronix.reilcrm.pojo.checklist.ChecklistFieldType
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.pelronix.reilcrm.pojo.ImagesVideos
import com.pelronix.reilcrm.screens.SingleImageView
import java.io.Serializable
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.pelronix.reilcrm.utils.NetworkManager
import com.pelronix.reilcrm.webservice.CommonValues
import android.app.Activity
import android.app.Dialog
import android.provider.MediaStore
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import androidx.core.content.FileProvider
import com.pelronix.reilcrm.utils.Utility
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.simplify.ink.InkView
import com.vincent.filepicker.activity.NormalFilePickActivity
import com.vincent.filepicker.filter.entity.NormalFile
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.graphics.Color
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import com.pelronix.reilcrm.pojo.CommonSaveValue
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.pojo.MobileFormSection
import com.pelronix.reilcrm.utils.CoRoutineAsyncTask

/**
 * Also Parcelable: writeToParcel and the Parcel constructor carry only the record ID, internal
 * name, form ID, module ID, tab position and the pickers' month, day, year, hours and minutes.
 * Views, database helpers, module objects and attachment lists are not in the Parcel and are
 * rebuilt from the arguments in onCreateView.
 */
class TKCoreInformationFragment() : Fragment(), Parcelable {
    /**
     * Created in CoreValuesAsync.onPostExecute from the loaded values and fields, so it stays
     * uninitialized until the background load has finished.
     */
    private lateinit var mTKChecklistCoreViewAdapter: TKChecklistCoreViewAdapter
    /**
     * Set by selectAttachment to the definition of the attachment field last tapped;
     * setAttachmentView reads its allowedMaximumSize for the Image and Document size checks, so a
     * picker result has to follow a selectAttachment call for the same field.
     */
    private lateinit var currentField: ChecklistFields
    /**
     * Delete icon of the row being built: callSingleDesign reassigns it for every row before
     * running that row's helpers, so attachmentUploadCreation and previewDocumentUpload act on the
     * current row's icon during setup.
     */
    private lateinit var ivFileDeletee: ImageView
    /**
     * Vertical list showing the checklist's stored core values through
     * mTKChecklistCoreViewAdapter; the first section header hides and shows it.
     */
    lateinit var mDynamicWithStaticRV: RecyclerView
    lateinit var mFragmentList: ArrayList<Fragment>
    /**
     * Created in init; used to pull a field's value or entry core ID out of a stored value map and
     * to shorten joined ID and name strings.
     */
    lateinit var mFilterFunction: TKFilterFunction
    lateinit var mView: View
      lateinit var mDBHelper: TKDbHelper
    lateinit var mDBHelperChecklist: TKDbHelperChecklist
    /**
     * Set from the activity in init and replaced by updateCoreInfo; most methods dereference it
     * with !!, so calling them before init throws inside their try and only prints the trace.
     */
    var mContext: Context? = null
    /**
     * Two-level container: each child is one inflate_add_form_next_view_checklist view whose
     * dynamic_parent_layout holds one row per checklist field. getFormValue and
     * setImageUploadPreviewSingle both walk the children and then each dynamic_parent_layout's
     * children, so this structure must stay as createDynamicView builds it.
     */
    lateinit var myDynamicLAY: LinearLayout
    /**
     * Used to show SingleImageView when an attached image is tapped.
     */
    lateinit var mFragmentManager: TKFragmentManager
    /**
     * Defining variable
     */
    private var mRecordID = ""
    /**
     * Read from the InternalName argument and written to the Parcel.
     */
    private var mInternalName = ""
    private var mFormId = ""
    private var mIsEdit = ""
    var mModuleID = ""
    /**
     * Written by setViewPagerandPostion from the pager's current item; -1 until the tab controller
     * calls updateCoreInfo.
     */
    var tabPoistion = -1
    /**
     * The Tabpos argument; copied into the tab of each CommonChecklistCoreSaveValue this fragment
     * adds, so the shared list records which tab an entry came from.
     */
    var mTabPosition: Int = 0
    /**
     * Adapter of the most recently opened single-select lookup dialog; that dialog's search and OK
     * button call into it.
     */
    lateinit var mSingleSelectionAdapter: TKSingleSelectionAdapter
    /**
     * Adapter of the most recently opened multi-select lookup dialog; that dialog's search and OK
     * button call into it.
     */
    lateinit var mMultiSelectionAdapter: TKMultiSelectionAdapter
    /**
     * Checklist ID from the arguments; it keys the field-definition query in createDynamicField
     * and both value queries in CoreValuesAsync.
     */
    private var mChecklistID = ""

    /**
     * The IScompleted argument, or empty when absent; "1" makes callSingleDesign disable each
     * row's inputs, date parts and delete icon.
     */
    private  var mIsCompleted = ""

    private lateinit var rlAttachmentPick: RelativeLayout

    /**
     * Declaration
     */
    private var mModule: Module? = null
    /**
     * The pass_Module argument; setAttachmentList takes the module ID and internal name of each
     * MobileLibraries entry from it, and a null value makes that method throw inside its try and
     * return false.
     */
    private var mPassModule: Module? = null
    private lateinit var tvFileName: TextView
    /**
     * Largest number of items the gallery picker is asked for when filling one attachment field.
     */
    private val intMaxCount = 1
    /**
     * Attachments chosen in this fragment; setAttachmentList removes an earlier entry with the
     * same field ID before adding, so each field ID has at most one entry.
     */
    var attachmentList: ArrayList<MobileLibraries> = ArrayList<MobileLibraries>()
    private lateinit var imgAttachedPreview: ImageView
    private lateinit var mCustomFieldsSectionLayout: RelativeLayout
    private lateinit var mCoreInfoSectionLAY: RelativeLayout
    /**
     * Folder for downloaded files, set at the end of onCreateView; makeDownload saves into it and
     * Glide loads the finished file from it.
     */
    private lateinit var imageDirectory: String
    /**
     * Paths from the last camera, gallery or signature result; each result replaces the list
     * instead of adding to it, and setImageUploadPreviewSingle reads it together with docPaths.
     */
    private var photoPaths = ArrayList<String>()
    /**
     * Path from the last file-picker result; selectAttachment empties it before each pick, so an
     * image result is handled with an empty docPaths.
     */
    private var docPaths = ArrayList<String>()
    private val mLogger: Logger = Logger()
    var viewPager: ViewPager? = null
    private lateinit var linAttachmentFields: LinearLayout
    /**
     * True while the custom-fields section is collapsed; its header toggles it in init.
     */
    private var isSectionCoreDynamic = false
    /**
     * True while the core-values list is collapsed; its header toggles it in init.
     */
    private var isSectionCoreStatic = false
    //Attachment
    private lateinit var tvAttachmentName: TextView
    /**
     * Start values of the date pickers; the month is zero-based like Calendar.MONTH, so the
     * pickers subtract one from a month read out of text.
     */
    private var mMonth: Int = 0
    private var mDay: Int = 0
    private var mYear: Int = 0

    private lateinit var ivFileType: ImageView
    private lateinit var linAttachmentDetails: LinearLayout
    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * File the camera writes to: chosen just before the capture intent and read back in
     * onActivityResult for the capture request codes, where the path is taken from this field and
     * not from the result intent.
     */
    private var mediaFile: File? = null
    /**
     * content URI for mediaFile from the app's FileProvider, used for both photo and video
     * capture.
     */
    private var videoUri: Uri? = null
    /**
     * Background load started by setCoreInformationStaticFieldsValue; onPostExecute cancels it
     * through this field.
     */
    private lateinit var coreValuesAsync: CoreValuesAsync

    /**
     * Start values of the time pickers as hour of day (0–23) and minute, kept between openings and
     * written to the Parcel.
     */
    internal var mHours: Int = 0
    internal var mMinutes: Int = 0
    /**
     * Last signature drawn in the signature dialog, taken from the ink view with a white
     * background.
     */
    private var aBitmap: Bitmap? = null
    /**
     * Frame shown in place of the preview while a remote file is not yet on the device; reassigned
     * per row in callSingleDesign.
     */
    private lateinit var checklistImageLAY: FrameLayout
    /**
     * Tag of the attachment field being filled, set by selectAttachment or showSignatureAlert;
     * onActivityResult passes it on and setAttachmentView finds the row it belongs to by label.
     */
    private lateinit var currentFieldTagDetails: ChecklistFormTag

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value. The strings come from fields that start as "" and are
     * only given non-null values, so the !! holds for Parcels written by writeToParcel.
     */
    constructor(readParcel: Parcel) : this() {
        mRecordID = readParcel.readString()!!
        mInternalName = readParcel.readString()!!
        mFormId = readParcel.readString()!!
        mModuleID = readParcel.readString()!!
        mTabPosition = readParcel.readInt()
        mMonth = readParcel.readInt()
        mDay = readParcel.readInt()
        mYear = readParcel.readInt()
        mHours= readParcel.readInt()
        mMinutes= readParcel.readInt()
    }


    /**
     * Creator that the platform uses to rebuild this object from a Parcel; it hands the Parcel to
     * the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<TKCoreInformationFragment> {
        override fun createFromParcel(parcel: Parcel): TKCoreInformationFragment {
            return TKCoreInformationFragment(parcel)
        }

        /**
         * Array of the requested size filled with nulls, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<TKCoreInformationFragment?> {
            return arrayOfNulls(size)
        }
    }


    // Reads the values of the dynamic form fields and copies them onto the
    // shared checklist entries with the same field label.
    fun getFormValue() {
        try {
            val aTkHelper = TKHelper()
            // Hides the keyboard before reading, through mContext, so init must have run first.
            aTkHelper.hideKeyboard(mContext!!)
            // One child per createDynamicView call that had fields; each child holds the rows of
            // one field list.
            val count = myDynamicLAY.childCount
            val aFormValue = ArrayList<AddFormChecklistValue>()
            for (aChild in 0 until count) {
                val fieldView = myDynamicLAY.getChildAt(aChild)
                // Appends one AddFormChecklistValue per row of this child, in row order.
                getSingleFormValue(fieldView, aFormValue, aChild)
            }

            val fieldValueSize = aFormValue.size
            // Every form value is compared with every shared entry, so n values and m entries make
            // n×m label comparisons; an entry whose label matches no row keeps its earlier value.
            for (i in 0 until fieldValueSize) {
                val pieFieldValue = aFormValue[i]
                val checkListSize: Int = TKCheckListTabController.aCommonCheckListArrayList.size

                for (j in 0 until checkListSize) {
                    val listValue = TKCheckListTabController.aCommonCheckListArrayList.get(j)

                    // Exact, case-sensitive label match; when two entries share a label, both
                    // receive the same value and multi-select flag.
                    if (pieFieldValue.fieldLabelName == listValue.getFieldLabelName()) {
                        listValue.setValue(pieFieldValue.value)
                        listValue.setIsMultiSelect(pieFieldValue.IsMultiSelect)
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Reads every row in one container's dynamic_parent_layout into one AddFormChecklistValue
     * each. All widget IDs are looked up for each row because the row layout holds every widget
     * type; each getter writes only when its view carries a tag, and the row builders tag only the
     * widget of the row's type, so that widget supplies the label and value. A cast throws when an
     * ID is missing from a row, and the catch then stops the remaining rows of this container.
     */
    private fun getSingleFormValue(
        parentView: View,
        aFormValue: ArrayList<AddFormChecklistValue>,
        aChild: Int
    ) {
        var mAddForm: AddFormChecklistValue
        try {
            val mParetLayout = parentView.findViewById(R.id.dynamic_parent_layout) as LinearLayout
            val count = mParetLayout.childCount
            for (i in 0 until count) {
                val view = mParetLayout.getChildAt(i)
                val mEDT = view.findViewById(R.id.form_add_EDT) as TextInputEditText
                val mMultiLineEDT = view.findViewById(R.id.form_add_mul_EDT) as TextInputEditText
                val mSpinnerLAY = view.findViewById(R.id.form_spinner_LAY) as TextInputLayout
                val mSpinnerEDT = view.findViewById(R.id.form_spinner_EDT) as TextInputEditText
                val mCheckboxLayout = view.findViewById(R.id.form_checkbox_layout) as LinearLayout
                val mCheckbox = view.findViewById(R.id.form_checkbox) as AppCompatCheckBox
                val mSwitchCompat = view.findViewById(R.id.form_switch) as SwitchCompat
                val mSwitchCompatLayout =
                    view.findViewById(R.id.form_SwitchCompat_layout) as LinearLayout
                val mRadioGroup = view.findViewById(R.id.form_radio_group) as RadioGroup
                val mRadioGroupLayout =
                    view.findViewById(R.id.form_RadioGroup_layout) as LinearLayout
                val imgAttachedPreview1 =
                    view.findViewById(R.id.img_attached_preview) as ImageView
                val mAttachmentEDT1 = view.findViewById(R.id.rl_attachment_pick) as RelativeLayout
                val mDateTimeLay = view.findViewById(R.id.form_editTextDate_LAY) as TextInputLayout
                val mDateTimeEDT = view.findViewById(R.id.form_editTextDate_EDT) as TextInputEditText

                // A new value object per row; the getters run in this order, and a later tagged
                // widget would overwrite the label and value an earlier one set.
                mAddForm = AddFormChecklistValue()
                getEditTextTagValue(mEDT, mAddForm, aChild)
                getMultiTextTagValue(mMultiLineEDT, mAddForm, aChild)
                getDateTimeCalenderTagValue(mDateTimeEDT, mAddForm, aChild, mDateTimeLay)
                getSpinnerTagValue(mSpinnerEDT, mAddForm, aChild, mSpinnerLAY)
                getImageViewTagValue(mAddForm, imgAttachedPreview1)
                getSwitchTagValue(mSwitchCompatLayout, mAddForm, aChild, mSwitchCompat)
                aFormValue.add(mAddForm)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the label and the trimmed text of a single-line input, then applies the decimal
     * conversion when the tag's field type matches the decimal type ID.
     */
    private fun getEditTextTagValue(
        aEditText: TextInputEditText,
        aValue: AddFormChecklistValue,
        aChild: Int
    ) {
        try {
            if (aEditText.tag != null) {
                val mAddformTag = aEditText.tag as ChecklistFormTag
                aValue.fieldLabelName = "${mAddformTag.fieldLabelName}"
                aValue.value = getTextValue(aEditText)
                // fieldType here is the subtype ID that editTextCreation stored on the tag.
                checkDecimalTypeField(mAddformTag.fieldType, aValue)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Leaves the value unchanged unless the field type equals the decimal type ID, ignoring case;
     * a null type compares unequal. If the conversion throws, the catch leaves the text as typed.
     */
    private fun checkDecimalTypeField(
        mFieldType: String?,
        aValue: AddFormChecklistValue
    ) {
        try {
            // Field type id of decimal fields
            if (mFieldType.equals(
                    "18100000-0000-0000-0000-181000000605",
                    true
                )
            ) {
                aValue.value = TKHelper().convertDecimalValue(aValue.value, "2")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same as getEditTextTagValue for the multi-line input, without the decimal step;
     * multiLineTextCreation puts no field type on this tag.
     */
    private fun getMultiTextTagValue(
        aMultiLineEDT: TextInputEditText, aValue: AddFormChecklistValue,
        aChild: Int
    ) {
        try {
            if (aMultiLineEDT.tag != null) {
                val mAddformTag = aMultiLineEDT.tag as ChecklistFormTag
                aValue.fieldLabelName = "${mAddformTag.fieldLabelName}"
                aValue.value = getTextValue(aMultiLineEDT)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads a lookup row. The shown text sits on the edit text, while the chosen IDs sit on the
     * TextInputLayout's tag, which this method treats either as a String of IDs or as an ArrayList
     * of ListValue. multiSelect on the edit text's tag is set only in lookupCreation's click
     * handler, when the lookup is opened.
     */
    private fun getSpinnerTagValue(
        aSpinnerEDT: TextInputEditText,
        aValue: AddFormChecklistValue,
        aChild: Int,
        aSpinnerLAY: TextInputLayout
    ) {
        try {
            if (aSpinnerEDT.tag != null) {
                val mAddformTag = aSpinnerEDT.tag as ChecklistFormTag
                aValue.fieldLabelName = "${mAddformTag.fieldLabelName}"
                // Multi-select: a String tag already holds the comma-joined IDs and is used as is;
                // a list tag is joined here, so IDs a and b build "a,b," before removeLastChar is
                // applied. No tag gives empty value and display value.
                if (mAddformTag.multiSelect == "1") {
                    if (aSpinnerLAY.tag is String) {
                        aValue.isMultiSelect = "1"
                        aValue.value = aSpinnerLAY.tag.toString()
                        aValue.displayValue = "${aSpinnerEDT.text}"
                    } else if (aSpinnerLAY.tag != null) {
                        val mTagList = aSpinnerLAY.tag as ArrayList<ListValue>
                        val stringBuilder = StringBuilder()
                        for (i in mTagList.indices) {
                            stringBuilder.append(mTagList[i].listValueID).append(",")
                        }
                        aValue.isMultiSelect = "1"
                        aValue.value =
                            mFilterFunction.removeLastChar(stringBuilder.toString())
                        aValue.displayValue = "${aSpinnerEDT.text}"

                    } else {
                        aValue.value = ""
                        aValue.displayValue = ""
                    }

                } else {
                    // Single-select: a String tag becomes the value as is, without a display
                    // value; a list tag gives its first ID, or "" when the list is empty; no tag
                    // gives empty value and display value.
                    if (aSpinnerLAY.tag != null) {
                        if (aSpinnerLAY.tag is String) {
                            aValue.value = aSpinnerLAY.tag.toString()
                        } else {
                            val mTagList = aSpinnerLAY.tag as ArrayList<ListValue>
                            aValue.value = if (mTagList.size > 0) {
                                mTagList[0].listValueID ?: ""
                            } else {
                                ""
                            }
                            aValue.displayValue = "${aSpinnerEDT.text}"
                        }

                    } else {
                        aValue.value = ""
                        aValue.displayValue = ""
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads a date, date-time or time row. calenderEditTextCreation and the pickers keep the shown
     * text as a String on the TextInputLayout's tag, so unless multiSelect is "1" the String
     * branch returns the value in the form the field shows it, not the stored database form.
     */
    private fun getDateTimeCalenderTagValue(
        aSpinnerEDT: TextInputEditText,
        aValue: AddFormChecklistValue,
        aChild: Int,
        aSpinnerLAY: TextInputLayout
    ) {
        try {
            if (aSpinnerEDT.tag != null) {
                val mAddformTag = aSpinnerEDT.tag as ChecklistFormTag
                aValue.fieldLabelName = "${mAddformTag.fieldLabelName}"
                if (mAddformTag.multiSelect == "1") {
                    if (aSpinnerLAY.tag != null) {
                        val mTagList = aSpinnerLAY.tag as ArrayList<ListValue>
                        val stringBuilder = StringBuilder()
                        for (i in mTagList.indices) {
                            stringBuilder.append(mTagList[i].listValueID).append(",")
                        }
                        aValue.isMultiSelect = "1"
                        aValue.value =
                            mFilterFunction.removeLastChar(stringBuilder.toString())
                        aValue.displayValue = "${aSpinnerEDT.text}"

                    } else {
                        aValue.value = ""
                        aValue.displayValue = ""
                    }

                } else {
                    if (aSpinnerLAY.tag != null) {
                        if (aSpinnerLAY.tag is String) {
                            aValue.value = aSpinnerLAY.tag.toString()
                        } else {
                            val mTagList = aSpinnerLAY.tag as ArrayList<ListValue>
                            aValue.value = if (mTagList.size > 0) {
                                mTagList[0].listValueID ?: ""
                            } else {
                                ""
                            }
                            aValue.displayValue = "${aSpinnerEDT.text}"
                        }

                    } else {
                        aValue.value = ""
                        aValue.displayValue = ""
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads a Yes/No row from the tag on the switch's layout, which twoOptionSwitch sets; the
     * value is lower-case "yes" or "no", and twoOptionSwitch accepts "yes" in any case when
     * refilling.
     */
    private fun getSwitchTagValue(
        aSwitchCompatLayout: LinearLayout,
        aValue: AddFormChecklistValue,
        aChild: Int,
        aSwitchCompat: SwitchCompat
    ) {
        try {
            if (aSwitchCompatLayout.tag != null) {
                val aSwitchTag = aSwitchCompatLayout.tag as ChecklistFormTag
                aValue.fieldLabelName = "${aSwitchTag.fieldLabelName}"
                if (aSwitchCompat.isChecked) {
                    aValue.value = "yes"
                } else {
                    aValue.value = "no"
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getCheckBoxTagValue(
        aCheckBoxLayout: LinearLayout,
        aValue: AddFormValue, aChild: Int, aCheckbox: AppCompatCheckBox
    ) {
        try {
            if (aCheckBoxLayout.tag != null) {
                val aSwitchTag = aCheckBoxLayout.tag as FormTag
                aValue.internalName = "${aSwitchTag.internalName}"
                if (aCheckbox.isChecked) {
                    aValue.value = "1"
                } else {
                    aValue.value = "0"
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads an attachment row from the preview's tag, which attachmentUploadCreation and
     * allowFileAttach keep current. For Image and Document, a value starting with http is kept;
     * any other value, with null taken as "", goes through
     * TKHelper.copyImageandRenameChecklistCoreInfo into the checklist folder named after mModule,
     * and the form value is whatever that helper returns.
     */
    private fun getImageViewTagValue(aValue: AddFormChecklistValue, imgAttachedPreview: ImageView) {
        try {
            if (imgAttachedPreview!!.tag != null) {
                val aImageUrl = imgAttachedPreview.tag as ChecklistFormTag
                aValue!!.fieldLabelName = aImageUrl.fieldLabelName.toString()
                if (aImageUrl.fieldType == "Image" || aImageUrl.fieldType == "Document") {
                    // Remote values are kept as they are; local files are copied into the module's checklist folder
                    if (!aImageUrl.value.isNullOrEmpty() && aImageUrl.value!!.startsWith("http")) {
                        aValue!!.value = aImageUrl.value!!
                    } else {
                        var aFilePath = aImageUrl.value
                        aFilePath = aFilePath ?: ""
                        aValue!!.value = TKHelper().copyImageandRenameChecklistCoreInfo(aFilePath, mContext, getString(R.string.checklist) + "/" + mModule!!.internalName, "")
                    }
                } else {
                    // Other types: a non-empty local value with a bitmap on the tag is, for
                    // Signature, written out by bitmapToFileChecklistCoreInfo and the tag's value
                    // replaced by the result before it is copied; remote, empty or bitmap-less
                    // values are copied as they are, with null becoming "".
                    if (aImageUrl.value != null && aImageUrl.value!!.isNotEmpty() && !aImageUrl.value!!.startsWith("http")) {
                        if (aImageUrl.bitmap != null) {
                            if (aImageUrl.fieldType == "Signature") {
                                aImageUrl.value = TKHelper().bitmapToFileChecklistCoreInfo(aImageUrl.bitmap, mContext, getString(R.string.checklist) + "/" + mModule!!.internalName)
                            }
                            aValue!!.value = aImageUrl.value ?: ""
                        } else {
                            aValue!!.value = aImageUrl.value ?: ""
                        }
                    } else {
                        aValue!!.value = aImageUrl.value ?: ""
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Setup order matters: init creates the context and database helpers, getBundleValues reads
     * mChecklistID and mModule from the arguments, and only then does
     * setCoreInformationStaticFieldsValue start the background load that uses them. The attachment
     * folder is made last from mModule's internal name.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.coredata_layout, container, false)
        init(mView)
        getBundleValues()
        setCoreInformationStaticFieldsValue()
        val aDirectory = TKHelper().getExternalPathDirectory(mContext!!)
        // Same folder that checkUrlForDownload and the preview methods build from
        // getExternalPathDirectory, the checklist string and the module's internal name, so files
        // downloaded into it are the ones fileExists later finds.
        val aImageDirectory = File(aDirectory, getString(R.string.checklist) + "/" + mModule!!.internalName)
        // mkdirs also creates any missing parent folders.
        if (!aImageDirectory.exists()) {
            aImageDirectory.mkdirs()
        }
        imageDirectory = aImageDirectory.toString()
        return mView
    }


    /**
     * Takes the context from the hosting activity, creates the database, fragment-manager and
     * filter helpers, finds both sections and wires their collapse toggles. With no activity
     * attached, activity!! throws, the catch prints it, and the lateinit helpers stay
     * uninitialized, so later calls that use them throw too.
     */
    fun init(mView: View) {
        try {
            mContext = activity!!
            mDBHelper = TKDbHelper(activity!!)
            mDBHelperChecklist = TKDbHelperChecklist(activity!!)
            mFragmentManager = TKFragmentManager(activity!!)
            mFilterFunction = TKFilterFunction(activity!!)
            mCoreInfoSectionLAY = mView.findViewById(R.id.form_parent_section_layout)
            mCustomFieldsSectionLayout = mView.findViewById(R.id.form_parent_section1_layout)
            val sectionCollapseImage = mView.findViewById<ImageView>(R.id.section_collapse_image)
            val sectionCollapseImage1 = mView.findViewById<ImageView>(R.id.section_collapse_image1)
            myDynamicLAY = mView.findViewById(R.id.dynamic_ll)
            mDynamicWithStaticRV = mView.findViewById(R.id.dynamic_static_rl)
            // The list's own size does not depend on its content, so RecyclerView can skip
            // remeasuring itself when the adapter changes.
            mDynamicWithStaticRV.setHasFixedSize(true)
            mDynamicWithStaticRV.setLayoutManager(LinearLayoutManager(mContext, RecyclerView.VERTICAL, false))
            //data expand and collapse actions..
            mCoreInfoSectionLAY.setOnClickListener { view ->
                if (isSectionCoreStatic) {
                    // Each header toggles its own flag: a click while expanded hides the section
                    // and shows the plus icon, the next click shows it again with the minus icon.
                    // The flags start false, so the first click collapses.
                    isSectionCoreStatic = false
                    mDynamicWithStaticRV!!.visibility = View.VISIBLE
                    sectionCollapseImage.setImageResource(R.drawable.ic_sg_expand_minus)
                } else {
                    isSectionCoreStatic = true
                    mDynamicWithStaticRV!!.visibility = View.GONE
                    sectionCollapseImage.setImageResource(R.drawable.ic_sg_expand_plus)
                }
            }
            mCustomFieldsSectionLayout.setOnClickListener { view ->
                if (isSectionCoreDynamic) {
                    isSectionCoreDynamic = false
                    myDynamicLAY!!.visibility = View.VISIBLE
                    sectionCollapseImage1.setImageResource(R.drawable.ic_sg_expand_minus)
                } else {
                    isSectionCoreDynamic = true
                    myDynamicLAY!!.visibility = View.GONE
                    sectionCollapseImage1.setImageResource(R.drawable.ic_sg_expand_plus)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the arguments in a fixed order. Required strings use !!, so a missing key or a value
     * of the wrong type throws, and the catch leaves every field after that point at its default;
     * a missing ChecklistID, for example, also leaves Tabpos, IScompleted, SCREEN and the fragment
     * list unread. mModule is first set to an empty Module, so a failed from_Module cast still
     * leaves it non-null.
     */
    private fun getBundleValues() {
        try {
            mModule = Module()
            mFragmentList = ArrayList()
            if (arguments != null) {
                mRecordID = arguments!!.getString("business_ID")!!
                mModule = arguments!!.getSerializable("from_Module") as Module
                mInternalName = arguments!!.getString("InternalName")!!
                mPassModule = arguments!!.getSerializable("pass_Module") as Module
                mFormId = arguments!!.getString("AssociatedMobileFormID")!!
                mChecklistID = arguments!!.getString("ChecklistID")!!
                mTabPosition = arguments!!.getInt("Tabpos")
                // IScompleted and SCREEN are optional: containsKey guards them, and their fields
                // stay "" when absent.
                if (arguments!!.containsKey("IScompleted")) {
                    mIsCompleted = arguments!!.getString("IScompleted")!!
                }
                if (arguments!!.containsKey("SCREEN")) {
                    mIsEdit = arguments!!.getString("SCREEN")!!
                }
                // The fragment list arrives as a Serializable; the cast to ArrayList<Fragment>
                // cannot check the element type at runtime.
                mFragmentList = arguments!!.getSerializable("Fragment") as ArrayList<Fragment>
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //set static field value..
    private fun setCoreInformationStaticFieldsValue() {
        try {
            coreValuesAsync = CoreValuesAsync()
            coreValuesAsync!!.execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads the field definitions for mChecklistID and builds their rows; onPostExecute calls it
     * with the stored core values, which the row builders use to prefill each field.
     */
    @SuppressLint("InflateParams")
    private fun createDynamicField(aBusinessValues: ArrayList<HashMap<String, String>>) {
        try {
            val aChecklistFields = mDBHelperChecklist.getCheckListFieldsDataList("ChecklistFields", mChecklistID)
            createDynamicView(aChecklistFields, aBusinessValues)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds one container to myDynamicLAY holding a row per field; with no fields nothing is added,
     * and getFormValue then finds no rows. The container is inflated without a parent and gets
     * full-width, wrap-content parameters when added.
     */
    private fun createDynamicView(aChecklistFields: ArrayList<ChecklistFields>, aBusinessValues: ArrayList<HashMap<String, String>>) {
        try {
            if (aChecklistFields.size > 0) {
                val vi: LayoutInflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                val view = vi.inflate(R.layout.inflate_add_form_next_view_checklist, null)
                val parentLayout = view.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
                // The rows are built into the container before it is attached, so the whole set
                // reaches the screen in one addView.
                callSingleDesign(aChecklistFields, parentLayout, aBusinessValues)
                myDynamicLAY!!.addView(view, lp)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Builds a form row for each checklist field, sets its visibility and input state by field type,
    // and hands the row to the matching creation helper.
    private fun callSingleDesign(aChecklistFields: ArrayList<ChecklistFields>, aTargetLayout: LinearLayout, aBusinessValues : ArrayList<HashMap<String, String>>) {
        try {
            if (aChecklistFields.isNotEmpty())
                for (i in aChecklistFields.indices) {
                    // One save entry per field, added to the shared list before the type-specific
                    // helper runs; the helpers receive this same object and set its entry core ID,
                    // and for dates its value, so the entry in the shared list carries those
                    // changes.
                    val lCommonChecklistCoreSaveValue = CommonChecklistCoreSaveValue()
                    val lChecklistFields = aChecklistFields[i]
                    // A field without a subtype ID throws here, and the catch stops the loop, so
                    // that field and every later one get no row.
                    val fieldSubTypeID = lChecklistFields.fieldSubTypeID!!
                    val lChecklistFieldType = mDBHelperChecklist.getChecklistFieldTypeDetails("ChecklistFieldType", fieldSubTypeID)
                    val inflator = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val lLinearLayoutParams : LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    // The row layout contains the widgets of every field type; the when below
                    // shows those for this field's type and the helper tags only them, which
                    // getSingleFormValue relies on.
                    val lLayout: View = inflator.inflate(R.layout.inflate_add_form_view_new, null)
                    //SingleText
                    val lAddEdt = lLayout.findViewById<TextInputEditText>(R.id.form_add_EDT)
                    val lAddTl = lLayout.findViewById<TextInputLayout>(R.id.form_add_TL)
                    //MultiText
                    val lAddMultiTl = lLayout.findViewById<TextInputLayout>(R.id.form_add_mul_TL)
                    val lAddMultiEdt = lLayout.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
                    //Spinner
                    val lTextInputLayout = lLayout.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
                    val lAutoCompleteTextView = lLayout.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
                    //Radio Group
                    val lRadioGroup = lLayout.findViewById<RadioGroup>(R.id.form_radio_group)
                    val lRadioGroupLayout = lLayout.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
                    val lRadioGroupText = lLayout.findViewById<TextView>(R.id.form_RadioGroup_text)
                    //Switch
                    val lSwitch = lLayout.findViewById<SwitchCompat>(R.id.form_switch)
                    val lSwitchCompat = lLayout.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
                    //Checkbox
                    val lCheckboxLayout = lLayout.findViewById<LinearLayout>(R.id.form_checkbox_layout)
                    val lCheckboxText = lLayout.findViewById<TextView>(R.id.form_checkbox_text)
                    val lCheckbox = lLayout.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
                    //Date Picker
                    val lDatePicker = lLayout.findViewById<RelativeLayout>(R.id.calender_LAY)
                    val lDatePickerEDTLayout = lLayout.findViewById<TextInputLayout>(R.id.form_editTextDate_LAY)
                    val lDatePickerEditText = lLayout.findViewById<TextInputEditText>(R.id.form_editTextDate_EDT)
                    val lDatePickerImage = lLayout.findViewById<ImageView>(R.id.edit_calender_Icon)
                    //Attachment
                    tvAttachmentName = lLayout.findViewById(R.id.tv_attachment_name)
                    linAttachmentFields = lLayout.findViewById(R.id.lin_attachment_fields)
                    checklistImageLAY = lLayout.findViewById(R.id.checklist_image_LAY)
                    imgAttachedPreview = lLayout.findViewById(R.id.img_attached_preview)
                    rlAttachmentPick = lLayout.findViewById(R.id.rl_attachment_pick)
                    linAttachmentDetails = lLayout.findViewById(R.id.lin_attachment_details)
                    ivFileType = lLayout.findViewById(R.id.iv_file_type)
                    tvFileName = lLayout.findViewById(R.id.tv_file_name)
                    ivFileDeletee = lLayout.findViewById(R.id.iv_file_delete)


                    // A completed checklist ("1") makes the listed inputs, date parts and delete
                    // icon unclickable and disabled; being disabled, they do not run the click
                    // listeners the helpers attach afterwards.
                    if (mIsCompleted=="1"){
                        ivFileDeletee.isClickable = false
                        lCheckbox.isClickable = false
                        lAddEdt.isClickable = false
                        lAddTl.isClickable = false
                        lAddMultiEdt.isClickable = false
                        lAddMultiTl.isClickable = false
                        lAutoCompleteTextView.isClickable = false
                        lTextInputLayout.isClickable = false
                        lRadioGroupLayout.isClickable = false
                        lDatePicker.isClickable = false
                        lDatePickerEDTLayout.isClickable = false
                        lDatePickerEditText.isClickable = false
                        lDatePickerImage.isClickable = false

                        ivFileDeletee.isEnabled = false
                        lCheckbox.isEnabled = false
                        lAddEdt.isEnabled = false
                        lAddTl.isEnabled = false
                        lAddMultiEdt.isEnabled = false
                        lAddMultiTl.isEnabled = false
                        lAutoCompleteTextView.isEnabled = false
                        lTextInputLayout.isEnabled = false
                        lRadioGroupLayout.isEnabled = false
                        lDatePicker.isEnabled = false
                        lDatePickerEDTLayout.isEnabled = false
                        lDatePickerEditText.isEnabled = false
                        lDatePickerImage.isEnabled = false
                    }



                    lCommonChecklistCoreSaveValue.fieldLabelName = lChecklistFields.fieldLabelName
                    lCommonChecklistCoreSaveValue.checklistFieldID = lChecklistFields.checklistFieldID
                    lCommonChecklistCoreSaveValue.fieldLabelName = lChecklistFieldType.checklistFieldTypeName
                    lCommonChecklistCoreSaveValue.minValue = lChecklistFieldType.minValue
                    lCommonChecklistCoreSaveValue.maxValue = lChecklistFieldType.maxValue
                    lCommonChecklistCoreSaveValue.isMandatory = lChecklistFields.isMandatory
                    lCommonChecklistCoreSaveValue.tab = mTabPosition
                    lCommonChecklistCoreSaveValue.checklistFieldTypeName = lChecklistFieldType.checklistFieldTypeName

                    lCommonChecklistCoreSaveValue.fieldLabelName = lChecklistFields.fieldLabelName
                    lCommonChecklistCoreSaveValue.checklistFieldTypeName = lChecklistFieldType.checklistFieldTypeName
                    // The entry is added for every field, whatever its type, in the order the
                    // fields were loaded.
                    TKCheckListTabController.aCommonCheckListArrayList.add(lCommonChecklistCoreSaveValue)

                    // The branch is chosen by exact, case-sensitive type name. A name in no branch
                    // still gets its row added below, but no helper runs, so none of its widgets
                    // carries a tag and the getters set nothing for it.
                    when (lChecklistFieldType.checklistFieldTypeName) {
                        "Signature" -> {
                            linAttachmentFields.visibility = View.VISIBLE
                            attachmentUploadCreation(lChecklistFields, lChecklistFieldType,imgAttachedPreview,rlAttachmentPick,tvAttachmentName,lChecklistFieldType.checklistFieldTypeName!!,aBusinessValues,
                                checklistImageLAY,linAttachmentDetails,lCommonChecklistCoreSaveValue)
                        }
                        "Image","Document" -> {
                            linAttachmentFields.visibility = View.VISIBLE
                            attachmentUploadCreation(lChecklistFields, lChecklistFieldType,imgAttachedPreview,rlAttachmentPick,tvAttachmentName,lChecklistFieldType.checklistFieldTypeName!!,aBusinessValues,
                                checklistImageLAY,linAttachmentDetails,lCommonChecklistCoreSaveValue)
                        }
                        "SingleFreeText", "Single Line", "Mobile", "Email", "Phone", "Website", "Int", "Decimal", "DefaultInt", "BigInt", "SmallInt", "TinyInt", "Small Integer", "Big Integer", "Tiny Integer", "Percentage", "Small Money", "Big Money", "SmallMoney", "BigMoney", "Fax", "MultiLine" -> {
                            // Single-line text and numeric types share one input; editTextCreation
                            // picks the keyboard and length limit by the exact type name.
                            lTextInputLayout.visibility = View.GONE
                            lRadioGroupLayout.visibility = View.GONE
                            lAddTl.visibility = View.VISIBLE
                            editTextCreation(lChecklistFields, lChecklistFieldType,lAddEdt, lAddTl,aBusinessValues,lCommonChecklistCoreSaveValue)
                        }
                        "Yes/No" -> {//two option Switch
                            // Yes/No rows use the switch; its value is read back from the tag on
                            // the switch's layout.
                            lAddMultiTl.visibility = View.GONE
                            lAddTl.visibility = View.GONE
                            lTextInputLayout.visibility = View.GONE
                            twoOptionSwitch(lChecklistFields, lChecklistFieldType,lSwitchCompat,lSwitch,aBusinessValues,lCommonChecklistCoreSaveValue)
                        }
                        "Fixed List", "FixedList" -> {//Lookup
                            // Fixed lists use the non-editable lookup input; lookupCreation's list
                            // branch fills it and opens a single- or multi-select dialog on tap.
                            lTextInputLayout.visibility = View.VISIBLE
                            lAddMultiTl.visibility = View.GONE
                            lAddTl.visibility = View.GONE
                            lCheckbox.visibility = View.GONE
                            lRadioGroupLayout.visibility = View.GONE
                            lookupCreation(lChecklistFields, lChecklistFieldType,lTextInputLayout,lAutoCompleteTextView,lCommonChecklistCoreSaveValue,aBusinessValues)
                        }

                        "Multiline", "MultiFreeText", "MultiHTMLText" -> {//multi-line
                            lAddMultiTl.visibility = View.VISIBLE
                            lAddTl.visibility = View.GONE
                            lRadioGroupLayout.visibility = View.GONE
                            multiLineTextCreation(lChecklistFields,lChecklistFieldType,lAddMultiEdt,lAddMultiTl,aBusinessValues, lCommonChecklistCoreSaveValue)
                        }

                        "DateOnly", "Date", "DateTime", "TimeOnly", "Time" -> {//Date and time
                            // Date and time types use the calendar row; calenderEditTextCreation
                            // sets the length limit, icon and picker for the exact name.
                            lAddTl.visibility = View.GONE
                            lAddMultiTl.visibility = View.GONE
                            lTextInputLayout.visibility = View.GONE
                            lCheckbox.visibility = View.GONE
                            lRadioGroupLayout.visibility = View.GONE
                            lDatePicker.visibility = View.VISIBLE
                            lDatePickerEDTLayout.visibility = View.VISIBLE
                            calenderEditTextCreation(lChecklistFields,lChecklistFieldType,lDatePickerEDTLayout,lDatePickerEditText,lDatePickerImage,lCommonChecklistCoreSaveValue,aBusinessValues)
                        }

                    }
                    // Every field's row is added, in field order, including rows whose type
                    // matched no branch.
                    aTargetLayout.addView(lLayout, lLinearLayoutParams)
                }
        } catch (iSException: Exception) {
            iSException.printStackTrace()
        }
    }

    /**
     * Prepares a single-line input: tags it with the field's label, type name, limits and subtype
     * ID, prefills it from the stored values, then sets the keyboard, length limit, required
     * marker and Done action by type name.
     */
    private fun editTextCreation(
        aCL_Field: ChecklistFields,
        aF_Type: ChecklistFieldType,
        aEdt: TextInputEditText,
        aEJEditTextInput: TextInputLayout,
        aChecklistRequestDetail: ArrayList<HashMap<String, String>>,
        mCommon_CL_CoreSaveValue: CommonChecklistCoreSaveValue
    ) {
        try {
            val mTag = ChecklistFormTag()
            mTag.setChecklistFieldID(aCL_Field.checklistFieldID)
            mTag.setFieldLabelName(aCL_Field.fieldLabelName)
            mTag.setChecklistFieldTypeName(aF_Type.checklistFieldTypeName)
            mTag.setChecklistFieldID(aCL_Field.fieldLabelName)
            mTag.setIsMandatory(aCL_Field.isMandatory)
            mTag.setMaxValue(aF_Type.maxValue)
            mTag.setMinValue(aF_Type.minValue)
            // The subtype ID stored as fieldType is what checkDecimalTypeField compares when the
            // value is read back.
            mTag.setFieldType(aF_Type.fieldSubTypeID)
            aEdt.setTag(mTag)
            aEJEditTextInput.setHint(aCL_Field.fieldLabelName)


            // A stored value map belongs to this field when any of its values equals the label
            // text; with several matching maps the last one wins in both loops, since neither
            // stops at the first match.
            if (aChecklistRequestDetail.size > 0) {

                // Fill the field from the saved values that carry this label
                for (i in aChecklistRequestDetail.indices) {
                    if ((aChecklistRequestDetail.get(i) as Map<*, *>).containsValue(
                            aCL_Field.fieldLabelName
                        )
                    ) {
                        aEdt.setText(
                            mFilterFunction.setColumnValueChecklist(
                                aChecklistRequestDetail.get(i), aCL_Field.fieldLabelName,
                                "${aF_Type.checklistFieldTypeName}"
                            )
                        )
                    }
                }

                // Keep the core entry ID of the saved value for later saving
                for (i in aChecklistRequestDetail.indices) {
                    if ((aChecklistRequestDetail.get(i) as Map<*, *>).containsValue(
                            aCL_Field.fieldLabelName
                        )
                    ) {
                        mCommon_CL_CoreSaveValue.checklistEntryCoreID =
                            mFilterFunction.setColumnValueChecklistAllValues(
                                aChecklistRequestDetail.get(i),
                                aCL_Field.fieldLabelName, "${aF_Type.checklistFieldTypeName}"
                            ).checkEntryCoreID
                    }
                }

            }
            // Decimal and money types get a numeric keyboard with a decimal point and no length
            // limit.
            if (aF_Type.checklistFieldTypeName.equals("Decimal")
                || aF_Type.checklistFieldTypeName.equals("Big Money") || aF_Type.checklistFieldTypeName.equals("Small Money")
            ) {
                aEdt.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)
            } else if (aF_Type.checklistFieldTypeName.equals("BigInt") || aF_Type.checklistFieldTypeName.equals("DefaultInt") || aF_Type.checklistFieldTypeName.equals("SmallInt") || aF_Type.checklistFieldTypeName.equals("TinyInt") || aF_Type.checklistFieldTypeName.equals("Tiny Integer") || aF_Type.checklistFieldTypeName.equals("Small Integer") || aF_Type.checklistFieldTypeName.equals("Int")) {

                // TinyInt leaves out the signed flag, so no minus sign can be typed; the other
                // integer types accept one. The length limit comes from TKHelper.getFieldLength
                // for the type name.
                if (aF_Type.checklistFieldTypeName.equals("TinyInt")) {
                    aEdt.setInputType(InputType.TYPE_CLASS_NUMBER)
                } else {
                    aEdt.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER)
                }
                setFiledLength(
                    aEdt, TKHelper().getFieldLength(
                        aF_Type.checklistFieldTypeName!!
                    )
                )

            } else {

                // Percentage takes decimals with a length limit; every other name routed here,
                // such as Email or Phone, gets text input that capitalizes words.
                if (aF_Type.checklistFieldTypeName.equals("Percentage")) {
                    aEdt.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)
                    setFiledLength(
                        aEdt, TKHelper().getFieldLength(
                            aF_Type.checklistFieldTypeName!!
                        )
                    )
                } else {
                    aEdt.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                }
            }

            // Only "1" and "0" change the hint; any other value, null included, leaves it as set
            // above.
            if (aCL_Field.isMandatory.equals("1")) {
                aEJEditTextInput.markRequiredInRed()
            } else if (aCL_Field.isMandatory.equals("0")) {
                aEJEditTextInput.markNotRequired()
            }
            // The keyboard shows a Done action for every type this helper handles.
            aEdt.setImeOptions(EditorInfo.IME_ACTION_DONE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Prepares a multi-line input like editTextCreation, with the same tag fields except the
     * subtype ID, the same last-match prefill and no length filter; the input accepts several
     * lines and capitalizes sentences.
     */
    private fun multiLineTextCreation(
        aCL_Field: ChecklistFields,
        aF_Type: ChecklistFieldType,
        aMultiLineEDT: TextInputEditText,
        aMulEditTextInput: TextInputLayout,
        aChecklistRequestDetail: ArrayList<HashMap<String, String>>,
        aCommon_CL_CoreSaveValue: CommonChecklistCoreSaveValue
    ) {
        try {
            val mTag = ChecklistFormTag()
            mTag.setChecklistFieldID(aCL_Field.checklistFieldID)
            mTag.setFieldLabelName(aCL_Field.fieldLabelName)
            mTag.setChecklistFieldTypeName(aF_Type.checklistFieldTypeName)
            mTag.setChecklistFieldID(aCL_Field.fieldLabelName)
            mTag.setIsMandatory(aCL_Field.isMandatory)
            mTag.setMaxValue(aF_Type.maxValue)
            mTag.setMinValue(aF_Type.minValue)

            aMultiLineEDT.setTag(mTag)
            aMulEditTextInput.setHint(aCL_Field.fieldLabelName)

            if (aChecklistRequestDetail.size > 0) {
                for (i in aChecklistRequestDetail.indices) {
                    if ((aChecklistRequestDetail[i] as Map<*, *>).containsValue(
                            aCL_Field.fieldLabelName
                        )
                    ) {
                        aMultiLineEDT.setText(
                            mFilterFunction.setColumnValueChecklist(
                                aChecklistRequestDetail[i],
                                aCL_Field.fieldLabelName,
                                "${aF_Type.checklistFieldTypeName}"
                            )
                        )
                    }
                }

                for (i in aChecklistRequestDetail.indices) {
                    if ((aChecklistRequestDetail[i] as Map<*, *>).containsValue(
                            aCL_Field.fieldLabelName
                        )
                    ) {
                        aCommon_CL_CoreSaveValue.checklistEntryCoreID =
                            mFilterFunction.setColumnValueChecklistAllValues(
                                aChecklistRequestDetail[i],
                                aCL_Field.fieldLabelName,
                                "${aF_Type.checklistFieldTypeName}"
                            ).checkEntryCoreID
                    }
                }
            }
            if (aCL_Field.isMandatory.equals("1")) {
                aMulEditTextInput.markRequiredInRed()
            } else if (aCL_Field.isMandatory.equals("0")) {
                aMulEditTextInput.markNotRequired()
            }
            aMultiLineEDT.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Replaces the input's filters with a single length filter. Example: "5" gives
     * LengthFilter(5), so a sixth character is rejected. An empty string adds no filter; null or
     * non-numeric text throws inside the try and also leaves the filters as they were.
     */
    private fun setFiledLength(aEdt: TextInputEditText, aLengthValue: String?) {
        try {
            val intValue: Int
            if (!aLengthValue.equals("")) {
                intValue = aLengthValue!!.toInt()
                aEdt.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(intValue)))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Prepares a Yes/No row: shows the switch layout, labels the switch, puts the tag on the
     * layout for getSwitchTagValue, marks it when mandatory and sets the checked state from the
     * stored value. The TextView form of markRequiredInRed is used, so the star takes the
     * gray_font color.
     */
    private fun twoOptionSwitch(
        aCL_Field: ChecklistFields, aF_Type: ChecklistFieldType,
        aSwitchCompatLayout: LinearLayout,
        aSwitchCompat: SwitchCompat,
        aChecklistRequestDetail: ArrayList<HashMap<String, String>>,
        mCommon_CL_CoreSaveValue: CommonChecklistCoreSaveValue
    ) {
        try {
            aSwitchCompatLayout.setVisibility(View.VISIBLE)
            aSwitchCompat.setText(aCL_Field.fieldLabelName)
            aSwitchCompat.setShowText(false)

            val mTag = ChecklistFormTag()
            mTag.setChecklistFieldID(aCL_Field.checklistFieldID)
            mTag.setFieldLabelName(aCL_Field.fieldLabelName)
            mTag.setChecklistFieldTypeName(aF_Type.checklistFieldTypeName)
            mTag.setChecklistFieldID(aCL_Field.fieldLabelName)
            mTag.setIsMandatory(aCL_Field.isMandatory)
            mTag.setMaxValue(aF_Type.maxValue)
            mTag.setMinValue(aF_Type.minValue)

            aSwitchCompatLayout.setTag(mTag)

            if (aCL_Field.isMandatory.equals("1")) {
                (aSwitchCompat as TextView).markRequiredInRed()
            } else if (aCL_Field.isMandatory.equals("0")) {
                (aSwitchCompat as TextView).markNotRequired()
            }


            // Keeps the on/off text hidden after every change of the switch.
            aSwitchCompat.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    aSwitchCompat.setShowText(false)
                }
            })

            if (aChecklistRequestDetail.size > 0) {
                for (i in aChecklistRequestDetail.indices) {
                    if ((aChecklistRequestDetail[i] as Map<*, *>).containsValue(
                            aCL_Field.fieldLabelName
                        )
                    ) {

                        val str = mFilterFunction.setColumnValueChecklist(
                            aChecklistRequestDetail[i],
                            aCL_Field.fieldLabelName,
                            "${aF_Type.checklistFieldTypeName}"
                        )

                        // A saved "yes" in any case turns the switch on
                        if (str.isEmpty()) {
                            // An empty stored value leaves the switch off; with several matching
                            // maps the last one decides.
                            aSwitchCompat.setChecked(false)
                        } else {
                            aSwitchCompat.setChecked(
                                str == "yes"
                                        || str.equals("YES", ignoreCase = true))                        }
                    }
                }

                // Separate pass for the entry core ID, which also takes the last matching map.
                for (i in aChecklistRequestDetail.indices) {
                    if ((aChecklistRequestDetail.get(i) as Map<*, *>).containsValue(
                            aCL_Field.fieldLabelName
                        )
                    ) {
                        mCommon_CL_CoreSaveValue.checklistEntryCoreID =
                            mFilterFunction.setColumnValueChecklistAllValues(
                                aChecklistRequestDetail.get(i),
                                aCL_Field.fieldLabelName, "${aF_Type.checklistFieldTypeName}"
                            ).checkEntryCoreID
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the view's text without leading and trailing characters up to the space character,
     * which covers spaces, tabs and line breaks: "  abc\n" gives "abc". Any other view type, or an
     * exception, gives "".
     */
    private fun getTextValue(aView: View): String {

        try {
            return if (aView is TextInputEditText) {
                val value: String = aView.getText().toString()

                value.trim { it <= ' ' }
            } else if (aView is TextView) {
                val value: String = aView.getText().toString()

                value.trim { it <= ' ' }
            } else {
                return ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }


    // Sets up a checklist field's view (label, tag, mandatory marking and the picker or
    // lookup click behaviour) from the saved business values.
    private fun lookupCreation(
        aChecklistField: ChecklistFields,
        aFiledType: ChecklistFieldType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aCommonChecklistCoreSaveValue: CommonChecklistCoreSaveValue,
        aBusinessValues: ArrayList<HashMap<String, String>>)
    {
        try {

        // The input cannot take focus or show the keyboard, so its value changes only through the
        // pickers or dialogs its click listener opens.
        aSpinnerEDT.isFocusable = false
        aSpinnerEDT.showSoftInputOnFocus = false
        aSpinnerEDT.isCursorVisible = false

        aSpinnerLAY.hint = aChecklistField.fieldLabelName

        // A var because the list branch reads it back from the edit text; the click listener
        // captures this variable and sets multiSelect on it, which getSpinnerTagValue checks
        // later.
        var tag = ChecklistFormTag()
        tag.checklistFieldID = aChecklistField.checklistFieldID
        tag.fieldLabelName = aChecklistField.fieldLabelName
        tag.checklistFieldTypeName = aFiledType.checklistFieldTypeName
        tag.checklistFieldID = aChecklistField.fieldLabelName
        tag.isMandatory = aChecklistField.isMandatory
        tag.maxValue = aFiledType.maxValue
        tag.minValue = aFiledType.minValue

        aSpinnerEDT.tag = tag

        if(aChecklistField.isMandatory == "1"){
            aSpinnerLAY.markRequiredInRed()
        }else if(aChecklistField.isMandatory == "0"){
            aSpinnerLAY.markNotRequired()
        }

        // DateTime uses the first map that mentions the label, breaking even when its value is
        // empty: the stored value is converted from yyyy-MM-dd HH:mm:ss.SSS to dd/MM/yyyy HH:mm
        // and written to the save entry, the tag, the text and the layout's tag.
        if (aFiledType.checklistFieldTypeName == "DateTime") {

            if(aBusinessValues.size>0) {
                for (i in 0 until aBusinessValues.size) {
                    if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {


                        val value = mFilterFunction.setColumnValueChecklist(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                aFiledType.checklistFieldTypeName.toString()
                        )
                        if (value.isNotEmpty()) {
                            val convertedValue = TKHelper().convertDateTime(
                                    value,
                                    "yyyy-MM-dd HH:mm:ss.SSS",
                                    "dd/MM/yyyy HH:mm"
                            )
                            aCommonChecklistCoreSaveValue.value = convertedValue
                            tag.value = convertedValue
                            aSpinnerEDT.setText(convertedValue)
                            aSpinnerEDT.tag = tag
                            aSpinnerLAY.tag = convertedValue
                        }
                        break
                    }
                }

                // The entry core ID comes from the last matching map, unlike the value above.
                for (i in 0 until aBusinessValues.size) {
                    if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                        val businesscoreID = mFilterFunction.setColumnValueChecklistAllValues(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                aFiledType.checklistFieldTypeName.toString()
                        )
                        aCommonChecklistCoreSaveValue.checklistEntryCoreID = businesscoreID.checkEntryCoreID
                    }
                }

            }

            // A tap opens the date-then-time picker, which starts from the shown value when it
            // parses as dd/MM/yyyy HH:mm.
            aSpinnerEDT.setOnClickListener {
                dateTimePickerDialog(aSpinnerEDT, aSpinnerLAY, "dd/MM/yyyy HH:mm")
            }
        }else if (aFiledType.checklistFieldTypeName == "DateOnly" || aFiledType.checklistFieldTypeName == "Date"){
            // Date types work the same way with yyyy-MM-dd converted to dd/MM/yyyy and a date-only
            // picker.
            if(aBusinessValues.size>0) {
                for (i in 0 until aBusinessValues.size) {
                    if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {


                        val value = mFilterFunction.setColumnValueChecklist(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                aFiledType.checklistFieldTypeName.toString()
                        )
                        if (value.isNotEmpty()) {
                            val convertedValue = TKHelper().convertDateTime(
                                    value,
                                    "yyyy-MM-dd",
                                    "dd/MM/yyyy"
                            )
                            aCommonChecklistCoreSaveValue.value = convertedValue
                            tag.value = convertedValue
                            aSpinnerEDT.setText(convertedValue)
                            aSpinnerEDT.tag = tag
                            aSpinnerLAY.tag = convertedValue
                        }
                        break
                    }
                }

                for (i in 0 until aBusinessValues.size) {
                    if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                        val businesscoreID = mFilterFunction.setColumnValueChecklistAllValues(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                aFiledType.checklistFieldTypeName.toString()
                        )
                        aCommonChecklistCoreSaveValue.checklistEntryCoreID = businesscoreID.checkEntryCoreID
                    }
                }

            }

            aSpinnerEDT.setOnClickListener {
                datePickerDialog(aSpinnerEDT, aSpinnerLAY, "dd/MM/yyyy")
            }
        }else if (aFiledType.checklistFieldTypeName == "TimeOnly" || aFiledType.checklistFieldTypeName == "Time"){
            // Time types pass the stored value through convertDateTime with HH:mm on both sides
            // before showing it.
            if(aBusinessValues.size>0) {
                for (i in 0 until aBusinessValues.size) {
                    if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {

                        val value = mFilterFunction.setColumnValueChecklist(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                aFiledType.checklistFieldTypeName.toString()
                        )
                        if (value.isNotEmpty()) {

                            val TimeValue = TKHelper().convertDateTime(value, "HH:mm","HH:mm")

                            aCommonChecklistCoreSaveValue.value = TimeValue
                            tag.value = TimeValue
                            aSpinnerEDT.setText(TimeValue)
                            aSpinnerEDT.tag = tag
                            aSpinnerLAY.tag = TimeValue
                        }
                        break
                    }
                }


                for (i in 0 until aBusinessValues.size) {
                    if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                        val businesscoreID = mFilterFunction.setColumnValueChecklistAllValues(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                aFiledType.checklistFieldTypeName.toString()
                        )
                        aCommonChecklistCoreSaveValue.checklistEntryCoreID = businesscoreID.checkEntryCoreID
                    }
                }

            }
            aSpinnerEDT.setOnClickListener {
                timePickerDialog(aSpinnerEDT, aSpinnerLAY, "HH:mm")
            }
        }else {
            // Any other type name is handled as a list: the layout's tag and the text are first
            // set from getListValueFromIDMulti for the value setColumnValueChecklistCoreID
            // returns, then the pass below replaces them according to the list's multi-select
            // setting.
            if (aBusinessValues.size > 0) {
                for (i in 0 until aBusinessValues.size) {
                    if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                        val value = mDBHelper.getListValueFromIDMulti(
                                "ListValue",
                                mFilterFunction.setColumnValueChecklistCoreID(
                                        aBusinessValues[i],
                                        aChecklistField.fieldLabelName,
                                        aFiledType.checklistFieldTypeName.toString()
                                )
                        )

                        aSpinnerLAY.tag = value
                        tag.value = value
                        aSpinnerEDT.setText(value)
                        aSpinnerEDT.tag = tag
                        aSpinnerLAY.tag = value
                        tag = aSpinnerEDT.tag as ChecklistFormTag
                    }
                }

                for (i in 0 until aBusinessValues.size) {
                    if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                        val businesscoreID = mFilterFunction.setColumnValueChecklistAllValues(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                aFiledType.checklistFieldTypeName.toString()
                        )
                        aCommonChecklistCoreSaveValue.checklistEntryCoreID = businesscoreID.checkEntryCoreID
                    }
                }

            }

            // Runs even with no stored values, and then does nothing. For each matching map, a
            // single-select list ("0") gets the stored ID as its tag and that ID's label from
            // getListValueFromID as text; any other list gets the IDs and labels
            // mDBHelperChecklist returns for the stored multi-value, joined by commas. A null
            // checklistFieldID throws and the catch skips the rest, click listener included.
            for (i in 0 until aBusinessValues.size) {
                if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                    val value = mFilterFunction.setColumnValueChecklist(
                            aBusinessValues[i],
                            aChecklistField.fieldLabelName,
                            aFiledType.checklistFieldTypeName.toString()
                    )
                    val multiValue = mFilterFunction.setColumnValueChecklistCoreID(
                            aBusinessValues[i],
                            aChecklistField.fieldLabelName,
                            aFiledType.checklistFieldTypeName.toString()
                    )

                    val checklistFixedListID = mDBHelperChecklist
                            .getChecklistFixedListID("ChecklistFixedList",aChecklistField.checklistFieldID!!)
                    val filterListData = mDBHelper.getListData("List", checklistFixedListID)
                    if (filterListData != null) {
                        if (filterListData.isNotEmpty()) {

                            if (filterListData[0].isMultiselect == "0") {
                                aSpinnerLAY.tag = value
                                aSpinnerEDT.setText(mDBHelper.getListValueFromID("ListValue",value))
                            } else {
                                aSpinnerLAY.tag = multiValue
                                val labels = mDBHelperChecklist.getChecklistEntryMultiCoreValues(multiValue)
                                val Values = mDBHelperChecklist.getChecklistEntryMultiCoreID(multiValue)
                                // TextUtils.join gives "A,B" for labels A and B, with no trailing
                                // comma; that String is the form getSpinnerTagValue and
                                // customMultiDialog read from the tag.
                                val labelsAsString = TextUtils.join(",", labels)
                                val ValuesAsString = TextUtils.join(",", Values)
                                aSpinnerLAY.tag = ValuesAsString
                                aSpinnerEDT.setText(labelsAsString)
                            }
                        }
                    }
                }

                for (j in 0 until aBusinessValues.size) {
                    if (aBusinessValues[j].containsValue(aChecklistField.fieldLabelName)) {
                        val businesscoreID = mFilterFunction.setColumnValueChecklistAllValues(
                                aBusinessValues[j],
                                aChecklistField.fieldLabelName,
                                aFiledType.checklistFieldTypeName.toString()
                        )
                        aCommonChecklistCoreSaveValue.checklistEntryCoreID = businesscoreID.checkEntryCoreID
                    }
                }
            }

            // Each tap reloads the list record and its values from the database, and the dialogs
            // mark the checked entries from the current tag.
            aSpinnerEDT.setOnClickListener {
                var YesOrNo = false

                // The type ID is compared with a fixed ID to pick the branch; both branches then
                // choose the dialog the same way: single-select when the list record says "0",
                // when no list record is found or when the result is null, multi-select otherwise.
                YesOrNo = mDBHelperChecklist.getChecklistFieldTypeYesNoID("ChecklistFieldType",
                        aFiledType.checklistFieldTypeID!!
                    ) ==
                        "80000000-0000-0000-0000-800000000111"

                if (YesOrNo) {
                    val checklistFixedListID =
                        mDBHelperChecklist.getChecklistFixedListID("ChecklistFixedList",aChecklistField.checklistFieldID!!)
                    val filterListData = mDBHelper.getListData("List",checklistFixedListID)
                    val lookupYesNoListValues = mDBHelper.getListValue("ListValue",checklistFixedListID)
                    if(filterListData!=null){
                        if(filterListData.isNotEmpty()) {
                            if (filterListData[0].isMultiselect == "0") {
                                tag.multiSelect = "0"
                                customSingleDialog(
                                    aSpinnerEDT,
                                    aSpinnerLAY,
                                    lookupYesNoListValues,
                                    aChecklistField,
                                    aFiledType
                                )
                            }else{
                                tag.multiSelect = "1"
                                customMultiDialog(aSpinnerEDT, aSpinnerLAY, lookupYesNoListValues, aChecklistField.fieldLabelName)
                            }
                        }else{
                            tag.multiSelect = "0"
                            customSingleDialog(
                                aSpinnerEDT,
                                aSpinnerLAY,
                                lookupYesNoListValues,
                                aChecklistField,
                                aFiledType
                            )
                        }
                    }else{
                        tag.multiSelect = "0"
                        customSingleDialog(
                                aSpinnerEDT,
                                aSpinnerLAY,
                                lookupYesNoListValues,
                                aChecklistField,
                                aFiledType
                        )
                    }

                    // Puts the tag back on the edit text, so the multiSelect just set is what
                    // getSpinnerTagValue reads.
                    aSpinnerEDT.tag = tag

                } else {

                    val checklistFixedListID =
                        mDBHelperChecklist.getChecklistFixedListID("ChecklistFixedList",aChecklistField.checklistFieldID!!)
                    val filterListData = mDBHelper.getListData("List",checklistFixedListID)
                    val lookupYesNoListValues = mDBHelper.getListValue("ListValue",checklistFixedListID)

                    if(filterListData!=null){
                        if(filterListData.isNotEmpty()) {
                            if (filterListData[0].isMultiselect == "0") {
                                tag.multiSelect = "0"
                                customSingleDialog(
                                        aSpinnerEDT,
                                        aSpinnerLAY,
                                        lookupYesNoListValues,
                                        aChecklistField,
                                        aFiledType
                                )
                            }else{
                                tag.multiSelect = "1"
                                customMultiDialog(
                                        aSpinnerEDT,
                                        aSpinnerLAY,
                                        lookupYesNoListValues,
                                        aChecklistField.fieldLabelName
                                )
                            }
                        }else{
                            tag.multiSelect = "0"
                            customSingleDialog(
                                aSpinnerEDT,
                                aSpinnerLAY,
                                lookupYesNoListValues,
                                aChecklistField,
                                aFiledType
                            )
                        }
                    }else{
                        tag.multiSelect = "0"
                        customSingleDialog(
                                aSpinnerEDT,
                                aSpinnerLAY,
                                lookupYesNoListValues,
                                aChecklistField,
                                aFiledType
                        )
                    }

                    aSpinnerEDT.tag = tag

                }
            }
        }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets up a date, date-time or time input for a checklist field, fills it from the
     * saved business values and attaches the matching picker to the icon.
     */
    private fun calenderEditTextCreation(aChecklistField: ChecklistFields,
                                         aFiledType: ChecklistFieldType,
                                         aCalenderEditLAY:TextInputLayout,
                                         aSpinnerEDT: TextInputEditText,
                                         aCalenderIcon: ImageView,
                                         aCommonChecklistCoreSaveValue : CommonChecklistCoreSaveValue,
                                         aBusinessValues: ArrayList<HashMap<String, String>>
    ){
        try {
            // Not focusable and no keyboard: the value changes only through the picker the icon
            // opens.
            aSpinnerEDT.isFocusable = false
            aSpinnerEDT.setShowSoftInputOnFocus(false)
            aSpinnerEDT.isCursorVisible = false

            aCalenderEditLAY.hint = aChecklistField.fieldLabelName

            // The tag carries the label that getDateTimeCalenderTagValue reads; the value itself
            // comes from the layout's tag.
            val tag = ChecklistFormTag()
            tag.checklistFieldID = aChecklistField.checklistFieldID
            tag.fieldLabelName = aChecklistField.fieldLabelName
            tag.checklistFieldTypeName = aFiledType.checklistFieldTypeName
            tag.checklistFieldID = aChecklistField.fieldLabelName
            tag.isMandatory = aChecklistField.isMandatory
            tag.maxValue = aFiledType.maxValue
            tag.minValue = aFiledType.minValue
            aSpinnerEDT.tag = tag

            // "1" adds the red star to the hint and "0" resets it; any other value leaves the hint
            // unchanged.
            if (aChecklistField.isMandatory.equals("1", ignoreCase = false)) {
                aCalenderEditLAY.markRequiredInRed()
            }
            else if (aChecklistField.isMandatory.equals("0", ignoreCase = false)) {
                aCalenderEditLAY.markNotRequired()
            }

            // Three branches by exact type name; a name matching none gets no length limit, icon,
            // prefill or picker.
            val dateTime = aFiledType.checklistFieldTypeName.equals("DateTime", ignoreCase = false)
            if (dateTime){
                // 16 is the length of dd/MM/yyyy HH:mm: 10 for the date, 1 for the space and 5 for
                // the time.
                TKHelper().setEditTextMaxLength(aSpinnerEDT, 16)
                aCalenderIcon.setImageResource(R.drawable.ic_date_time_icon)

                // Uses the first map that mentions the label, even when its value is empty, and
                // converts yyyy-MM-dd HH:mm:ss.SSS to the shown format.
                if (aBusinessValues.size > 0) {
                    for (i in aBusinessValues.indices) {
                        if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                            val resultValue = mFilterFunction.setColumnValueChecklist(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                "${aFiledType.checklistFieldTypeName}"
                            )

                            if (resultValue.isNotEmpty()) {
                                val dateTimeValue = TKHelper().convertDateTime(
                                    resultValue,
                                    "yyyy-MM-dd HH:mm:ss.SSS",
                                    "dd/MM/yyyy HH:mm"
                                )

                                aCommonChecklistCoreSaveValue.value = dateTimeValue
                                tag.value = dateTimeValue
                                aSpinnerEDT.setText(dateTimeValue)
                                aSpinnerEDT.tag = tag
                                // The layout's tag is the String that getDateTimeCalenderTagValue
                                // returns as the value.
                                aCalenderEditLAY.tag = dateTimeValue



                            }
                            break
                        }
                    }
                    // The entry core ID comes from the last matching map.
                    for (i in aBusinessValues.indices) {
                        if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                            val businessValueID = mFilterFunction.setColumnValueChecklistAllValues(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                "${aFiledType.checklistFieldTypeName}"
                            )

                            aCommonChecklistCoreSaveValue.checklistEntryCoreID = businessValueID.checkEntryCoreID

                        }

                    }

                }
                // Only the icon opens the picker; this method puts no click listener on the edit
                // text.
                aCalenderIcon.setOnClickListener { dateTimePickerDialog(aSpinnerEDT,aCalenderEditLAY,"dd/MM/yyyy HH:mm") }
            }
            else if (aFiledType.checklistFieldTypeName.equals("DateOnly", ignoreCase = false)||
                aFiledType.checklistFieldTypeName.equals("Date", ignoreCase = false)){
                // 10 is the length of dd/MM/yyyy.
                TKHelper().setEditTextMaxLength(aSpinnerEDT, 10)
                aCalenderIcon.setImageResource(R.drawable.ic_date_icon)

                if (aBusinessValues.size > 0) {
                    for (i in aBusinessValues.indices) {
                        if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                            val resultValue = mFilterFunction.setColumnValueChecklist(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                "${aFiledType.checklistFieldTypeName}"
                            )

                            if (resultValue.isNotEmpty()) {
                                val dateTimeValue = TKHelper().convertDateTime(
                                    resultValue,
                                    "yyyy-MM-dd",
                                    "dd/MM/yyyy"
                                )

                                aCommonChecklistCoreSaveValue.value = dateTimeValue
                                tag.value = dateTimeValue
                                aSpinnerEDT.setText(dateTimeValue)
                                aSpinnerEDT.tag = tag
                                aCalenderEditLAY.tag = dateTimeValue


                            }
                            break
                        }
                    }
                    for (i in aBusinessValues.indices) {
                        if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                            val businessValueID = mFilterFunction.setColumnValueChecklistAllValues(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                "${aFiledType.checklistFieldTypeName}"
                            )

                            aCommonChecklistCoreSaveValue.checklistEntryCoreID = businessValueID.checkEntryCoreID

                        }

                    }

                }

                aCalenderIcon.setOnClickListener { datePickerDialog(aSpinnerEDT,aCalenderEditLAY,"dd/MM/yyyy") }
            }

            else if (aFiledType.checklistFieldTypeName.equals("TimeOnly", ignoreCase = false)||
                aFiledType.checklistFieldTypeName.equals("Time", ignoreCase = false)){
                // 5 is the length of HH:mm; stored times are passed through convertDateTime with
                // HH:mm on both sides.
                TKHelper().setEditTextMaxLength(aSpinnerEDT, 5)
                aCalenderIcon.setImageResource(R.drawable.ic_time_icon)

                if (aBusinessValues.size > 0) {
                    for (i in aBusinessValues.indices) {
                        if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                            val resultValue = mFilterFunction.setColumnValueChecklist(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                "${aFiledType.checklistFieldTypeName}"
                            )

                            if (resultValue.isNotEmpty()) {
                                val dateTimeValue = TKHelper().convertDateTime(
                                    resultValue,
                                    "HH:mm",
                                    "HH:mm",

                                    )

                                aCommonChecklistCoreSaveValue.value = dateTimeValue
                                tag.value = dateTimeValue
                                aSpinnerEDT.setText(dateTimeValue)
                                aSpinnerEDT.tag = tag
                                aCalenderEditLAY.tag = dateTimeValue

                            }
                            break
                        }
                    }
                    for (i in aBusinessValues.indices) {
                        if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                            val businessValueID = mFilterFunction.setColumnValueChecklistAllValues(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                "${aFiledType.checklistFieldTypeName}"
                            )

                            aCommonChecklistCoreSaveValue.checklistEntryCoreID = businessValueID.checkEntryCoreID
                        }

                    }

                }

                aCalenderIcon.setOnClickListener { timePickerDialog(aSpinnerEDT,aCalenderEditLAY,"HH:mm") }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*
     * Builds the attachment row of one checklist field: fills the preview, the file name
     * and the click handlers for picking, opening and deleting the attachment.
     */
    private fun attachmentUploadCreation(
        aChecklistField: ChecklistFields,
        aFiledType: ChecklistFieldType,
        imgAttachedPreview: ImageView,
        rlAttachmentPick: RelativeLayout?,
        tvAttachmentName: TextView,
        attachmentType: String,
        aBusinessValues: ArrayList<HashMap<String, String>>,
        checklistImageLAY: FrameLayout,
        linAttachmentDetails: LinearLayout,
        aCommonChecklistCoreSaveValue: CommonChecklistCoreSaveValue
    ) {
        try {
            // A var only so it can be read back from the preview's tag; this one object is put on
            // the preview and the pick layout and captured by both click listeners, so a change
            // made by attaching or deleting is seen wherever it is read.
            var aCheclistFormTag = ChecklistFormTag()
            aCheclistFormTag.checklistFieldID = aChecklistField.checklistFieldID
            aCheclistFormTag.fieldLabelName = aChecklistField.fieldLabelName
            aCheclistFormTag.checklistFieldTypeName = aFiledType.checklistFieldTypeName
            tvAttachmentName.text = aChecklistField.fieldLabelName

            // The first map that mentions the label supplies the value, a remote URL or a local
            // path; the entry core ID below comes from the last matching map.
            if (aBusinessValues.size > 0) {
                for (i in 0 until aBusinessValues.size) {
                    if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                        val aBusinessValue = mFilterFunction.setColumnValueChecklist(
                            aBusinessValues[i],
                            aChecklistField.fieldLabelName,
                            "${aFiledType.checklistFieldTypeName}"
                        )
                        aCheclistFormTag.value = aBusinessValue
                        imgAttachedPreview.tag = aCheclistFormTag
                        aCheclistFormTag = imgAttachedPreview.tag as ChecklistFormTag
                        break
                    }
                }
                for (i in 0 until aBusinessValues.size) {
                    if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                        aCommonChecklistCoreSaveValue.checklistEntryCoreID =
                            mFilterFunction.setColumnValueChecklistAllValues(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                "${aFiledType.checklistFieldTypeName}"
                            ).checkEntryCoreID
                    }
                }
            }

            if (aChecklistField.isMandatory == "1") {
                tvAttachmentName.markRequiredInRed()
            } else if (aChecklistField.isMandatory == "0") {
                tvAttachmentName.markNotRequired()
            }

            // fieldType is set here and drives selectAttachment, setAttachmentView and
            // getImageViewTagValue. With a value, Document shows the file name and type icon
            // instead of the preview, Image shows the picture, and Signature fetches a missing
            // remote file before previewing it. Without a value each type shows its placeholder.
            when (attachmentType) {
                "Document" -> {
                    aCheclistFormTag.fieldType = "Document"
                    linAttachmentDetails.visibility = View.GONE
                    ivFileDeletee.visibility = View.GONE
                    if (!aCheclistFormTag.value.isNullOrEmpty()) {
                        imgAttachedPreview.visibility = View.GONE
                        linAttachmentDetails.visibility = View.VISIBLE
                        linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.border_line)
                        tvFileName.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
                        // File(...).name is the text after the last slash, so a remote URL shows
                        // its last path segment.
                        tvFileName.text = File(aCheclistFormTag.value).name
                        val aTKHelper = TKHelper()
                        aTKHelper.setDocumentIcon(
                            imgAttachedPreview,
                            ivFileType,
                            File(aCheclistFormTag.value).extension
                        )
                        // Picks which of the details, delete icon and download frame stay visible,
                        // based on whether the file is remote and already downloaded.
                        previewDocumentUpload(aCheclistFormTag, imgAttachedPreview)
                    } else {
                        imgAttachedPreview.visibility = View.VISIBLE
                        linAttachmentDetails.visibility = View.GONE
                        Glide.with(mContext!!)
                            .load(Uri.EMPTY)
                            .fitCenter()
                            .placeholder(R.drawable.ic_file_placeholder)
                            .into(imgAttachedPreview)
                    }
                    imgAttachedPreview.tag = aCheclistFormTag
                }
                "Image" -> {
                    aCheclistFormTag.fieldType = "Image"
                    if (!aCheclistFormTag.value.isNullOrEmpty()) {
                        previewImageUpload(aCheclistFormTag, imgAttachedPreview)
                    } else {
                        Glide.with(mContext!!)
                            .load(Uri.EMPTY)
                            .fitCenter()
                            .placeholder(R.drawable.ic_image_placeholder)
                            .into(imgAttachedPreview)
                        linAttachmentDetails.visibility = View.GONE
                        ivFileDeletee.visibility = View.GONE
                    }
                    imgAttachedPreview.tag = aCheclistFormTag
                }
                "Signature" -> {
                    aCheclistFormTag.fieldType = "Signature"
                    if (!aCheclistFormTag.value.isNullOrEmpty()) {
                        // checkUrlForDownload starts the download of a missing remote signature;
                        // previewImageUpload then shows the local copy if it exists, or the
                        // download frame.
                        checkUrlForDownload(aCheclistFormTag.value, imgAttachedPreview, checklistImageLAY)
                        previewImageUpload(aCheclistFormTag, imgAttachedPreview)
                        linAttachmentDetails.visibility = View.VISIBLE
                        linAttachmentDetails.background =
                            ContextCompat.getDrawable(mContext!!, R.drawable.md_transparent)
                    } else {
                        Glide.with(mContext!!)
                            .load(Uri.EMPTY)
                            .fitCenter()
                            .placeholder(R.drawable.ic_signature_placeholder)
                            .into(imgAttachedPreview)
                        linAttachmentDetails.visibility = View.GONE
                        ivFileDeletee.visibility = View.GONE
                    }
                    ivFileType.visibility = View.GONE
                    imgAttachedPreview.tag = aCheclistFormTag
                }
            }

            // setAttachmentView treats only rows whose pick layout has a tag as attachment rows.
            rlAttachmentPick!!.tag = aCheclistFormTag

            // A tap does nothing while checkUrlForDownload returns false, that is while a remote
            // file is being fetched or the device is offline. With a value and a type other than
            // Signature the existing file is opened: a Document or an mp4 through
            // TKHelper.openFile, any other image in SingleImageView. With no value, or for a
            // Signature, the signature dialog or the picker opens, so a new image or document can
            // be picked only after the delete icon has cleared the old one.
            rlAttachmentPick.setOnClickListener {
                rlAttachmentPick.tag = aCheclistFormTag
                if (checkUrlForDownload(aCheclistFormTag.value, imgAttachedPreview, checklistImageLAY)) {
                    if (!aCheclistFormTag.value.isNullOrEmpty() && aCheclistFormTag.fieldType != "Signature") {
                        if (aCheclistFormTag.fieldType == "Signature") {
                            showSignatureAlert(aCheclistFormTag)
                        } else {
                            if (aCheclistFormTag.fieldType == "Document") {
                                val fileName: String
                                // A remote document is opened from the local path that
                                // getPathFromHttpUrl builds from the module folder and the URL's
                                // last segment.
                                if (aCheclistFormTag.value!!.startsWith("http")) {
                                    fileName = aCheclistFormTag.value!!.substring(aCheclistFormTag.value!!.lastIndexOf('/') + 1)
                                    val aFilePath = "Checklist/${mModule!!.internalName!!}"
                                    val aTKHelper = TKHelper()
                                    val filePathFromUrl = aTKHelper.getPathFromHttpUrl(aFilePath, fileName, mContext!!)
                                    TKHelper().openFile(filePathFromUrl, mContext)
                                } else {
                                    val filePathFromFile = aCheclistFormTag.value!!
                                    TKHelper().openFile(filePathFromFile, mContext)
                                }
                            } else {
                                val aImagesVideosArrayList: ArrayList<ImagesVideos> = arrayListOf()
                                aImagesVideosArrayList.clear()
                                val aFileUrl = ImagesVideos()
                                aFileUrl.fileURL = aCheclistFormTag.value
                                aFileUrl.moduleName = "Checklist/${mModule!!.internalName}"
                                aFileUrl.fileName = File(aCheclistFormTag.value!!).name
                                aImagesVideosArrayList.add(aFileUrl)

                                // The extension check ignores case, so both MP4 and mp4 go to
                                // TKHelper.openFile.
                                if (File(aCheclistFormTag.value!!).extension.equals(
                                        "mp4",
                                        true
                                    )
                                ) {
                                    TKHelper().openFile(aCheclistFormTag.value!!, mContext)
                                } else {
                                    if (aCheclistFormTag.fieldType != "Signature") {
                                        val aBundle = Bundle()
                                        aBundle.putSerializable("img_paths", aImagesVideosArrayList as Serializable)
                                        aBundle.putInt("img_pos", 0)
                                        aBundle.putString("img_type", "img_url")
                                        mFragmentManager.updateContent(SingleImageView(), "TKImageViewer", aBundle)
                                    }
                                }
                            }
                        }
                    } else {
                        if (aCheclistFormTag.fieldType == "Signature") {
                            showSignatureAlert(aCheclistFormTag)
                        } else {
                            selectAttachment(aCheclistFormTag, aChecklistField)
                        }
                    }
                }
            }

            // Clears the field: the value becomes "", which getImageViewTagValue then reads, the
            // details row hides and clearImage restores the placeholder. The listener is set on
            // the delete icon of the row being built.
            ivFileDeletee.setOnClickListener {
                mLogger.e("DeletedFilePosition", "${aCheclistFormTag.fieldLabelName}")
                linAttachmentDetails.visibility = View.GONE
                imgAttachedPreview.visibility = View.VISIBLE
                aCheclistFormTag.value = ""
                imgAttachedPreview.tag
                ivFileDeletee.tag
                clearImage(aCheclistFormTag, imgAttachedPreview)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * check url for given image path...
     * - true -> already downloaded, or not a remote url
     * - false -> not downloaded...
     */
    private fun checkUrlForDownload(imageURL: String?, imgAttachedPreview: ImageView, checklistImageLAY: FrameLayout): Boolean {

        var isAlreadyDownloaded: Boolean = false

        try {

            if (!imageURL.isNullOrEmpty()
                && imageURL.startsWith("http")) {

                // The file name is the text after the last slash, for example "sig.png" from a
                // value ending in "/files/sig.png"; it is looked for in the same checklist folder
                // that onCreateView created.
                val lastslash: Int = imageURL.lastIndexOf('/')
                val imageName: String = imageURL.substring(lastslash + 1)

                val externalPathDirectory = TKHelper().getExternalPathDirectory(mContext!!)
                val path = getString(R.string.checklist) + '/' + mModule!!.internalName

                val file = File(externalPathDirectory, path)
                if (!file.exists()) {
                    file.mkdirs()
                }

                isAlreadyDownloaded = TKHelper().fileExists(file, imageName)

                // A missing file gives false either way: online it starts makeDownload, offline it
                // shows an alert. An exception also ends in false.
                if (!isAlreadyDownloaded) {
                    if (NetworkManager().isInternetOn(mContext!!)) {
                        makeDownload(imageURL, imgAttachedPreview, checklistImageLAY)
                    } else {
                        TKHelper().showAlert(mContext!!, imgAttachedPreview, "You're offline", CommonValues.ALERT_FAILURE)
                    }
                } else {
                    return true
                }

            } else {
                return true
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Downloads a remote file with PRDownloader into imageDirectory under the URL's last path
     * segment, the name checkUrlForDownload looks for, so a finished download counts as present on
     * the next check. On completion the download frame hides, Glide loads the file into the
     * preview and a local broadcast with download=download_success goes to any receiver of that
     * action.
     */
    private fun makeDownload(imgPath: String, imgSignaturePreview: ImageView, checklistImageLAY: FrameLayout): Boolean {

        val fileSplitLine = imgPath.split("/")
        val fileName: String = fileSplitLine[fileSplitLine.size - 1]

        var status = false

        try {
            status = false
            PRDownloader.download(imgPath, imageDirectory, fileName)
                .build()
                .setOnStartOrResumeListener { }
                .setOnPauseListener { }
                .setOnCancelListener { status = false }
                .setOnProgressListener(object : OnProgressListener {
                    override fun onProgress(progress: Progress) {
                        // When the received bytes reach the total, the file is shown at once,
                        // before the completion callback arrives.
                        if (progress.currentBytes == progress.totalBytes) {
                            //LOADED 100%
                            checklistImageLAY.visibility = View.GONE
                            imgSignaturePreview.visibility = View.VISIBLE

                            Glide.with(mContext!!)
                                .load(File("$imageDirectory/$fileName"))
                                .fitCenter()
                                .placeholder(R.drawable.image_placeholder)
                                .error(R.drawable.image_placeholder)
                                .fallback(R.drawable.image_placeholder)
                                .into(imgSignaturePreview)
                        }
                    }
                }).start(object : OnDownloadListener {
                    // On failure the preview stays as it was and an alert is shown.
                    override fun onError(error: Error?) {
                        mLogger.e("DOWNLOAD_ERROR", "" + error)
                        TKHelper().showAlert(mContext!!, "File not downloaded")
                        status = false
                    }

                    override fun onDownloadComplete() {
                        try {
                            Glide.with(mContext!!)
                                .load(File("$imageDirectory/$fileName"))
                                .fitCenter()
                                .placeholder(R.drawable.image_placeholder)
                                .error(R.drawable.image_placeholder)
                                .fallback(R.drawable.image_placeholder)
                                .into(imgSignaturePreview)

                            checklistImageLAY.visibility = View.GONE
                            imgSignaturePreview.visibility = View.VISIBLE

                            LocalBroadcastManager
                                .getInstance(mContext!!)
                                .sendBroadcast(
                                    Intent("com.pelronix.tkv2.project.action.images_videos")
                                        .putExtra("download", "download_success"))

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        status = true
                    }
                })

            if (status) {
                Glide.with(mContext!!)
                    .load(File("$imageDirectory/$fileName"))
                    .fitCenter()
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .fallback(R.drawable.image_placeholder)
                    .into(imgSignaturePreview)

                checklistImageLAY.visibility = View.GONE
                imgSignaturePreview.visibility = View.VISIBLE
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        return status
    }

    /**
     * preview document for Document Upload...
     */
    private fun previewDocumentUpload(aCheclistFormTag: ChecklistFormTag, imgAttachedPreview: ImageView) {
        // Sets which document views of the current row are visible during setup. A remote document
        // already in the checklist folder shows the details and delete icon; one not yet
        // downloaded hides them and shows the download frame; a local path shows the details and
        // delete icon. The preview image is hidden in all three cases.
        try {
            if (aCheclistFormTag.value!!.startsWith("http")) {
                val externalPathDirectory = TKHelper().getExternalPathDirectory(mContext!!)
                val filepath = getString(R.string.checklist) + '/' + mModule!!.internalName
                val file = File(externalPathDirectory, filepath)
                if (!file.exists()) {
                    file.mkdirs()
                }
                val fileName = File(aCheclistFormTag.value!!).name
                if (TKHelper().fileExists(file, fileName)) {
                    linAttachmentDetails.visibility = View.VISIBLE
                    ivFileDeletee.visibility = View.VISIBLE
                    imgAttachedPreview.visibility = View.GONE
                } else {
                    linAttachmentDetails.visibility = View.GONE
                    ivFileDeletee.visibility = View.GONE
                    imgAttachedPreview.visibility = View.GONE
                    checklistImageLAY.visibility = View.VISIBLE
                }

            } else {
                linAttachmentDetails.visibility = View.VISIBLE
                ivFileDeletee.visibility = View.VISIBLE
                imgAttachedPreview.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * preview photo for image upload
     */
    private fun previewImageUpload(aCheclistFormTag: ChecklistFormTag, imgAttachedPreview: ImageView) {
        // Shows an image or signature in the current row. A remote file already in the checklist
        // folder is loaded from there with the details and delete icon shown; a missing one shows
        // only the download frame. A local path is loaded directly. The file name and image icon
        // are set afterwards in each case.
        try {
            if (aCheclistFormTag.value!!.startsWith("http")) {
                val externalPathDirectory = TKHelper().getExternalPathDirectory(mContext!!)
                val filepath = getString(R.string.checklist) + '/' + mModule!!.internalName
                val file = File(externalPathDirectory, filepath)

                if (!file.exists()) {
                    file.mkdirs()
                }
                val fileName = File(aCheclistFormTag.value!!).name
                if (TKHelper().fileExists(file, fileName)) {
                    checklistImageLAY.visibility = View.GONE
                    imgAttachedPreview.visibility = View.VISIBLE
                    Glide.with(mContext!!).load(File(file, fileName)).fitCenter()
                        .placeholder(R.drawable.ic_image_placeholder).into(imgAttachedPreview)

                    linAttachmentDetails.visibility = View.VISIBLE
                    ivFileDeletee.visibility = View.VISIBLE

                } else {
                    checklistImageLAY.visibility = View.VISIBLE
                    imgAttachedPreview.visibility = View.GONE
                }
            } else {
                checklistImageLAY.visibility = View.GONE
                imgAttachedPreview.visibility = View.VISIBLE
                Glide.with(mContext!!).load(File(aCheclistFormTag.value!!)).fitCenter()
                    .placeholder(R.drawable.ic_image_placeholder).into(imgAttachedPreview)


                linAttachmentDetails.visibility = View.VISIBLE
                ivFileDeletee.visibility = View.VISIBLE
                checklistImageLAY.visibility = View.GONE
                imgAttachedPreview.visibility = View.VISIBLE
            }
            tvFileName.text = File(aCheclistFormTag.value!!).name
            ivFileType.setImageResource(R.drawable.ic_doc_img)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Opens the signature dialog for one field, with no title and the full screen width. The tag
     * goes to currentFieldTagDetails; on save the drawing is taken as a bitmap and passed to
     * setImageUploadPreviewSingle, which finds the row by label and attaches it.
     */
    fun showSignatureAlert(aTag: ChecklistFormTag){
        try {
            currentFieldTagDetails = aTag

            val dialog = Dialog(mContext!!)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.layout_inflate_signature)

            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

            val btnOk: Button = dialog.findViewById(R.id.layout_inflate_signature_BTN_save) as Button
            val btnClear: Button = dialog.findViewById(R.id.layout_inflate_signature_BTN_clear) as Button

            val aInk: InkView = dialog.findViewById(R.id.layout_inflate_signature_ink) as InkView

            val closeView = dialog.findViewById<ImageView>(R.id.signature_lay_close)

            // Listen for drawing on the InkView
            aInk.addListener(SignatureInkListener(btnOk))

            // Set Button Visibiliy
            btnClear.visibility = View.VISIBLE;

            btnOk.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Get Bitmap from InkView
                    aBitmap = aInk.getBitmap(ContextCompat.getColor(mContext!!, R.color.white))
                    // Check for Current FIeld Name

                    if(currentFieldTagDetails.fieldLabelName == aTag.fieldLabelName){

                        // Reset the photo and doc paths
                        photoPaths =  ArrayList()
                        docPaths = ArrayList()

                        // One entry is added because setAttachmentView attaches only when its path
                        // list is non-empty; for Signature it is the bitmap passed alongside that
                        // allowFileAttach shows.
                        var  list: ArrayList<String> = ArrayList()
                        list.add(aBitmap.toString())
                        photoPaths!!.addAll(list!!)

                        // Set Preview
                        setImageUploadPreviewSingle(currentFieldTagDetails, photoPaths, docPaths, aBitmap)

                        // The dialog closes only when the stored tag still has this field's label;
                        // otherwise the save tap leaves it open.
                        dialog.dismiss()
                    }

                }
            })


            // Clear Button OnClick
            btnClear.setOnClickListener(SignatureClearClickListener(aInk))

            // Close Button OnClick
            closeView.setOnClickListener(SignatureDismissClickListener(dialog))

            dialog.show()

        } catch (exception: Exception) {
            // Print the Traceback
            exception.printStackTrace()
        }
    }




    /**
     * Opens the chooser for an Image or Document field after the permission check. It empties both
     * path lists and stores the tag and field definition that onActivityResult and
     * setAttachmentView need to route the result and check its size. Image shows a bottom sheet
     * with camera, video and gallery choices; Document starts the file picker limited to the
     * field's extensions.
     */
    private fun selectAttachment(clickFieldInfo: ChecklistFormTag, aFiledType: ChecklistFields) {
        try {

            // When requestPermission returns false the method returns before anything is stored or
            // opened.
            if (TKHelper().requestPermission(activity) == false)
                return
            photoPaths.clear()
            docPaths.clear()
            currentFieldTagDetails = clickFieldInfo
            currentField = aFiledType


            if (clickFieldInfo.fieldType == "Image") {
                val view = layoutInflater.inflate(R.layout.bottom_sheet_options, null)
                val dialog = BottomSheetDialog(mContext!!)
                val txtCaptureImage = view.findViewById<TextView>(R.id.txt_photo_capture)
                val txtCapVideo = view.findViewById<TextView>(R.id.txt_video_capture)
                val txtSelect = view.findViewById<TextView>(R.id.txt_on_pick)

                // The video choice shows only when isAllowVideo is "1"; the photo choice then
                // stays only when allowedFileTypes contains a comma, that is lists more than one
                // type. A null allowedFileTypes in that case throws, and the catch leaves the
                // sheet unshown.
                if (currentFieldTagDetails.isAllowVideo.isNullOrEmpty()) {
                    txtCapVideo.visibility = View.GONE
                } else if (currentFieldTagDetails.isAllowVideo == "1") {
                    if (currentFieldTagDetails.allowedFileTypes!!.contains(",")) {
                        txtCaptureImage.visibility = View.VISIBLE
                    } else
                        txtCaptureImage.visibility = View.GONE

                    txtCapVideo.visibility = View.VISIBLE
                } else {
                    txtCapVideo.visibility = View.GONE
                }

                txtCaptureImage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The capture is saved in the external folder's root under a time-stamped
                        // name; the camera writes through the FileProvider URI, whose authority
                        // has to match the provider declared for the app.
                        mediaFile = File("${TKHelper().getExternalPathDirectory(mContext!!)}/IMG_${TKHelper().currentDateTimeWithMilliSec}.jpg")
                        videoUri = FileProvider.getUriForFile(activity!!, "com.pelronix.reilcrm.provider", mediaFile!!)
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivityForResult(intent, 257)
                        dialog.dismiss()
                    }
                })
                txtCapVideo.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mediaFile = File("${TKHelper().getExternalPathDirectory(mContext!!)}/VID_${TKHelper().currentDateTimeWithMilliSec}.mp4")
                        videoUri = FileProvider.getUriForFile(activity!!, "com.pelronix.reilcrm.provider", mediaFile!!)
                        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                        // EXTRA_VIDEO_QUALITY 1 asks the camera for high quality.
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivityForResult(intent, 513)
                        dialog.dismiss()
                    }
                })
                txtSelect.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        Utility.onPickPhotoChecklist(intMaxCount, photoPaths!!, docPaths!!, context as Activity, this@TKCoreInformationFragment, currentFieldTagDetails, aFiledType)
                        dialog.dismiss()
                    }
                })
                dialog.setContentView(view)
                dialog.show()

            } else if (clickFieldInfo.fieldType == "Document") {

                // The field's extensions become the picker's suffix list by dropping dots and
                // splitting on commas: ".pdf,.docx" gives pdf and docx, ".pdf" gives pdf alone.
                // Spaces are kept, so ".pdf, .docx" gives pdf and " docx".
                val astrFileTypes = aFiledType!!.allowedFileTypes!!.replace(".","")

                var availableTypes:ArrayList<String> = ArrayList<String>()
                if (aFiledType.allowedFileTypes!!.contains(",")) {
                    val array = astrFileTypes.split(",")
                     availableTypes = ArrayList<String>(array)
                } else {
                    availableTypes.add(astrFileTypes)
                }

                // toArray fills a String? array of the same size, the form in which the Suffix
                // extra is put.
                val suffix: Array<String?> = arrayOfNulls(availableTypes.size)
                val intent = Intent(mContext, NormalFilePickActivity::class.java)
                intent.putExtra("MaxNumber", 1)
                intent.putExtra("Suffix", availableTypes.toArray(suffix))
                // 1024 is the request code onActivityResult handles as a picked document.
                startActivityForResult(intent, 1024)
            }

        } catch (exce: java.lang.Exception) {
            exce.printStackTrace()
        }
    }


    /**
     * Handles only RESULT_OK results; a cancelled capture or pick leaves the row unchanged. Each
     * branch replaces one path list and passes both on, and the other list is the one
     * selectAttachment emptied, so only the new path reaches setAttachmentView.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (resultCode == Activity.RESULT_OK) {
                when (requestCode) {
                    // Photo taken with the camera
                    257 -> {
                        // The capture result intent is not read; the path is the mediaFile chosen
                        // before the capture, which must still be set.
                        photoPaths = ArrayList<String>()
                        var  list: ArrayList<String> = ArrayList<String>()
                        list.add(mediaFile!!.path)
                        photoPaths.addAll(list!!)
                        mLogger.e("PHOTO_PATHS",Gson().toJson(photoPaths))
                        setImageUploadPreviewSingle(currentFieldTagDetails, photoPaths, docPaths, null)
                    }
                    // Video recorded with the camera
                    513 -> {
                        photoPaths = ArrayList<String>()
                        var  list: ArrayList<String> = ArrayList<String>()
                        list.add(mediaFile!!.path)
                        photoPaths.addAll(list!!)
                        setImageUploadPreviewSingle(currentFieldTagDetails, photoPaths, docPaths, null)
                    }
                    // Photos picked from the gallery
                    233 -> {
                        if (data != null) {
                            photoPaths = ArrayList<String>()
                            // The gallery result carries its paths in the SELECTED_PHOTOS extra.
                            photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS") as ArrayList<String>)
                            setImageUploadPreviewSingle(currentFieldTagDetails, photoPaths, docPaths, null)
                        }
                    }
                    // Document picked with the file picker
                    1024 -> {
                        if (data != null) {
                            docPaths = ArrayList<String>()
                            var list: ArrayList<String> = ArrayList<String>()
                            // Only the first picked file is taken, matching the picker's MaxNumber
                            // of 1.
                            list.add((data.getParcelableArrayListExtra<NormalFile>("ResultPickFILE") as ArrayList<NormalFile>)[0].path)
                            docPaths.addAll(list!!)
                            setImageUploadPreviewSingle(currentFieldTagDetails, photoPaths, docPaths, null)
                        }
                    }
                }
            }
        } catch (exce:Exception){
            exce.printStackTrace()
        }
    }


    /**
     * Finds the row a result belongs to by walking every row of every container and letting
     * setAttachmentView match by label. filePathsList is shared across rows and grows at each
     * attachment row, but only its first element is used: with one path p and two attachment rows
     * it becomes [p], then [p, p], and index 0 is p either way.
     */
    private fun setImageUploadPreviewSingle(
        currentFieldTagDetails: ChecklistFormTag, photoPaths: ArrayList<String>?,
        docPaths: ArrayList<String>?, aBitmap: Bitmap? = null
    ) {
        try {
            val filePathsList = arrayListOf<String>()
            for (j in 0 until myDynamicLAY.childCount) {
                val dynamicParent = myDynamicLAY.getChildAt(j)
                    .findViewById<LinearLayout>(R.id.dynamic_parent_layout)
                // get the child
                for (k in 0 until dynamicParent.childCount) {
                    setAttachmentView(
                        filePathsList,
                        currentFieldTagDetails,
                        photoPaths,
                        docPaths,
                        aBitmap,
                        dynamicParent.getChildAt(k)
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles one row; a row without a tag on its pick layout is not an attachment row and is
     * skipped. For the row whose preview tag has the current field's label, Image and Document
     * results are checked for format and size before allowFileAttach records and shows them;
     * Signature results are attached without checks. The delete icon gets the preview's tag and a
     * listener that clears it.
     */
    private fun setAttachmentView(
        filePaths: ArrayList<String>,
        currentFieldTagDetails: ChecklistFormTag,
        photoPaths: ArrayList<String>?,
        docPaths: ArrayList<String>?,
        aBitmap: Bitmap? = null, aSubChildView: View
    ) {
        try {
            val imgAttachedPreview: ImageView = aSubChildView.findViewById(R.id.img_attached_preview)
            val rlAttachmentPick: RelativeLayout = aSubChildView.findViewById(R.id.rl_attachment_pick)
            val linAttachmentDetails: LinearLayout =
                aSubChildView.findViewById<LinearLayout>(R.id.lin_attachment_details)
            val ivFileType: ImageView = aSubChildView.findViewById(R.id.iv_file_type)
            val ivFileDelete: ImageView = aSubChildView.findViewById(R.id.iv_file_delete)
            val tvFileName: TextView = aSubChildView.findViewById(R.id.tv_file_name)
            val imgPlayIcon: ImageView = aSubChildView.findViewById(R.id.img_play_icon)

            if (rlAttachmentPick.tag != null) {
                if (photoPaths != null) {
                    filePaths.addAll(photoPaths)
                }
                if (docPaths != null) {
                    filePaths.addAll(docPaths)
                }
                // The delete icon shares the preview's tag object, so clearing through it clears
                // the value getImageViewTagValue reads.
                ivFileDelete.tag = imgAttachedPreview.tag as ChecklistFormTag
                if (filePaths.isNotEmpty()) {
                    // A new ID is made for each attachment row visited; only the matching row
                    // passes it on.
                    val uniqueId = TKHelper().createUniqueId().uppercase()
                    if (currentFieldTagDetails.fieldType == "Image") {
                        val tag = imgAttachedPreview.tag as ChecklistFormTag
                        if (currentFieldTagDetails.fieldLabelName == tag.fieldLabelName) {
                            val oldFileSize = File(filePaths[0]).length()
                            val file = File(filePaths[0])

                            // currentField comes from selectAttachment; the Signature branch does
                            // not read it, and showSignatureAlert does not set it.
                            val newMaxFileSize = currentField.allowedMaximumSize!!.toLong()

                            val fileLength = file.extension

                            // The accepted image formats are set to jpg, jpeg, png and mp4 on the
                            // current tag before checking; when that tag is also the row's tag,
                            // setAttachmentList later checks against this same list.
                            currentFieldTagDetails.allowedFileTypes = ".jpg,.jpeg,.png,.mp4"
                            if (TKHelper().checkImageFileFormat(
                                    currentFieldTagDetails.allowedFileTypes!!,
                                    fileLength
                                )
                            ) {
                                // File.length is in bytes and is compared with the allowed size as
                                // stored; the unit from TKHelper.getFileFormat changes only the
                                // alert text. A unit other than KB, MB or GB attaches with no size
                                // check.
                                if (TKHelper().getFileFormat(newMaxFileSize)
                                        .equals("KB", ignoreCase = true)
                                ) {
                                    if (oldFileSize > newMaxFileSize) {
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Document size exceeds the allowed size limit $newMaxFileSize KB"
                                        )
                                    } else {
                                        allowFileAttach(
                                            checklistFieldID = currentFieldTagDetails.checklistFieldID,
                                            filePath = filePaths[0],
                                            uniqueId = uniqueId,
                                            tag = tag,
                                            aBitmap = aBitmap,
                                            fieldType = currentFieldTagDetails.fieldType!!,
                                            imgAttachedPreview = imgAttachedPreview,
                                            tvFileName = tvFileName,
                                            ivFileType = ivFileType,
                                            linAttachmentDetails = linAttachmentDetails,
                                            imgPlayIcon = imgPlayIcon,
                                            ivFileDelete = ivFileDelete,
                                        )
                                    }
                                } else if (TKHelper().getFileFormat(newMaxFileSize)
                                        .equals("MB", ignoreCase = true)
                                ) {
                                    if (oldFileSize > newMaxFileSize) {
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Document size exceeds the allowed size limit $newMaxFileSize MB"
                                        )
                                    } else {
                                        allowFileAttach(
                                            checklistFieldID = currentFieldTagDetails.checklistFieldID,
                                            filePath = filePaths[0],
                                            uniqueId = uniqueId,
                                            tag = tag,
                                            aBitmap = aBitmap,
                                            fieldType = currentFieldTagDetails.fieldType!!,
                                            imgAttachedPreview = imgAttachedPreview,
                                            tvFileName = tvFileName,
                                            ivFileType = ivFileType,
                                            linAttachmentDetails = linAttachmentDetails,
                                            imgPlayIcon = imgPlayIcon,
                                            ivFileDelete = ivFileDelete,
                                        )
                                    }
                                } else if (TKHelper().getFileFormat(newMaxFileSize)
                                        .equals("GB", ignoreCase = true)
                                ) {
                                    if (oldFileSize > newMaxFileSize) {
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Document size exceeds the allowed size limit $newMaxFileSize GB"
                                        )
                                    } else {
                                        allowFileAttach(
                                            checklistFieldID = currentFieldTagDetails.checklistFieldID,
                                            filePath = filePaths[0],
                                            uniqueId = uniqueId,
                                            tag = tag,
                                            aBitmap = aBitmap,
                                            fieldType = currentFieldTagDetails.fieldType!!,
                                            imgAttachedPreview = imgAttachedPreview,
                                            tvFileName = tvFileName,
                                            ivFileType = ivFileType,
                                            linAttachmentDetails = linAttachmentDetails,
                                            imgPlayIcon = imgPlayIcon,
                                            ivFileDelete = ivFileDelete,
                                        )
                                    }
                                } else {
                                    allowFileAttach(
                                        checklistFieldID = currentFieldTagDetails.checklistFieldID,
                                        filePath = filePaths[0],
                                        uniqueId = uniqueId,
                                        tag = tag,
                                        aBitmap = aBitmap,
                                        fieldType = currentFieldTagDetails.fieldType!!,
                                        imgAttachedPreview = imgAttachedPreview,
                                        tvFileName = tvFileName,
                                        ivFileType = ivFileType,
                                        linAttachmentDetails = linAttachmentDetails,
                                        imgPlayIcon = imgPlayIcon,
                                        ivFileDelete = ivFileDelete,
                                    )
                                }
                            } else {
                                TKHelper().showAlert(
                                    mContext!!,
                                    "Required file format is ${tag.allowedFileTypes}"
                                )
                            }
                        }
                    } else if (currentFieldTagDetails.fieldType == "Signature") {
                        val tag = imgAttachedPreview.tag as ChecklistFormTag
                        if (currentFieldTagDetails.fieldLabelName == tag.fieldLabelName) {
                            allowFileAttach(
                                checklistFieldID = currentFieldTagDetails.checklistFieldID,
                                filePath = filePaths[0],
                                uniqueId = uniqueId,
                                tag = tag,
                                aBitmap = aBitmap,
                                fieldType = currentFieldTagDetails.fieldType!!,
                                imgAttachedPreview = imgAttachedPreview,
                                tvFileName = tvFileName,
                                ivFileType = ivFileType,
                                linAttachmentDetails = linAttachmentDetails,
                                imgPlayIcon = imgPlayIcon,
                                ivFileDelete = ivFileDelete,
                            )
                        }
                    } else if (currentFieldTagDetails.fieldType == "Document") {
                        // Document: the extension is checked against the current tag's
                        // allowedFileTypes, then the size in bytes; both sizes are also logged in
                        // readable form.
                        val tag = imgAttachedPreview.tag as ChecklistFormTag
                        if (currentFieldTagDetails.fieldLabelName == tag.fieldLabelName) {
                            if (currentFieldTagDetails.fieldLabelName == tag.fieldLabelName) {
                                val oldFileSize = File(filePaths[0]).length()
                                val newMaxFileSize = currentField.allowedMaximumSize!!.toLong()
                                val oldMaxFileSize =
                                    TKHelper().getFileFormatAndSize(oldFileSize, "0")
                                val newMaxFileSize1 =
                                    TKHelper().getFileFormatAndSize(newMaxFileSize, "0")

                                mLogger.e(
                                    "FILE_SIZES",
                                    "$oldMaxFileSize > $newMaxFileSize1"
                                )
                                val fileLength = File(filePaths[0]).extension
                                // A rejected format skips the size check but still wires the delete button
                                run attach@{
                                    // A substring test on the raw list: "pdf" passes for
                                    // ".pdf,.docx". A null list skips the format check.
                                    if (currentFieldTagDetails.allowedFileTypes != null) {
                                        if (!currentFieldTagDetails.allowedFileTypes!!
                                                .contains(fileLength)
                                        ) {
                                            TKHelper().showAlert(
                                                mContext!!,
                                                "Required file format is ${tag.allowedFileTypes}"
                                            )
                                            return@attach
                                        }
                                    }
                                    // Sizes compared in bytes: only a file above the allowed size is refused.
                                    if (oldFileSize > newMaxFileSize) {
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Document size exceeds the allowed size limit " + "${
                                                TKHelper().getFileFormatAndSize(
                                                    newMaxFileSize,
                                                    "1"
                                                )
                                            }"
                                        )
                                    } else {
                                        allowFileAttach(
                                            checklistFieldID = currentFieldTagDetails.checklistFieldID,
                                            filePath = filePaths[0],
                                            uniqueId = uniqueId,
                                            tag = tag,
                                            aBitmap = aBitmap,
                                            fieldType = currentFieldTagDetails.fieldType!!,
                                            imgAttachedPreview = imgAttachedPreview,
                                            tvFileName = tvFileName,
                                            ivFileType = ivFileType,
                                            linAttachmentDetails = linAttachmentDetails,
                                            imgPlayIcon = imgPlayIcon,
                                            ivFileDelete = ivFileDelete,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // Clears this row's attachment: the value becomes "", the details and play icon
                // hide and clearImage restores the placeholder.
                ivFileDelete.setOnClickListener {
                    val tag = ivFileDelete.tag as ChecklistFormTag
                    mLogger.e("DeletedFilePosition", "${tag.fieldLabelName}")
                    imgPlayIcon.visibility = View.GONE
                    linAttachmentDetails.visibility = View.GONE
                    imgAttachedPreview.visibility = View.VISIBLE
                    tag.value = ""
                    ivFileDelete.tag
                    clearImage(tag, imgAttachedPreview)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads Uri.EMPTY with a placeholder, so the preview ends up showing the placeholder for the
     * field's type; an Image field that allows video gets the combined image and video
     * placeholder. A type outside these four leaves the preview as it is.
     */
    private fun clearImage(aTag: ChecklistFormTag, imgAttachedPreview1: ImageView) {
        try {
            when (aTag.fieldType) {
                "Signature" -> Glide.with(mContext!!)
                    .load(Uri.EMPTY)
                    .centerCrop()
                    .placeholder(R.drawable.ic_signature_placeholder)
                    .into(imgAttachedPreview1)
                "Image" -> {
                    if (aTag.isAllowVideo == "1") {
                        Glide.with(mContext!!)
                            .load(Uri.EMPTY)
                            .centerCrop()
                            .placeholder(R.drawable.ic_image_video_placeholder)
                            .into(imgAttachedPreview1)
                    } else {
                        Glide.with(mContext!!)
                            .load(Uri.EMPTY)
                            .centerCrop()
                            .placeholder(R.drawable.ic_image_placeholder)
                            .into(imgAttachedPreview1)
                    }
                }
                "Video" -> Glide.with(mContext!!)
                    .load(Uri.EMPTY)
                    .centerCrop()
                    .placeholder(R.drawable.ic_file_placeholder)
                    .into(imgAttachedPreview1)
                "Document" -> Glide.with(mContext!!)
                    .load(Uri.EMPTY)
                    .centerCrop()
                    .placeholder(R.drawable.ic_file_placeholder)
                    .into(imgAttachedPreview1)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets the hint to its plain string form, which drops a color span added by markRequiredInRed.
     */
    fun TextInputLayout.markNotRequired() {
        hint = this.hint.toString()
    }

    /**
     * Appends a red " *" to the hint. For the hint "Name" the builder holds 4 characters, " *"
     * occupies positions 4 to 6, and the span covers exactly those two.
     */
    fun TextInputLayout.markRequiredInRed() {
        val builder = SpannableStringBuilder()
        builder.append(hint)
        val RedColor = Color.RED
        val redSpannable = ForegroundColorSpan(RedColor)
        val start = builder.length
        builder.append(" *")
        val end = builder.length
        builder.setSpan(redSpannable, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        hint = SpannedString(builder)
    }

    /**
     * Appends " *" to the text the same way, colored with the gray_font color from resources.
     */
    fun TextView.markRequiredInRed() {
        val builder = SpannableStringBuilder()
        builder.append(text)
        val RedColor = ContextCompat.getColor(context, R.color.gray_font)
        val redSpannable = ForegroundColorSpan(RedColor)
        val start = builder.length
        builder.append(" *")
        val end = builder.length
        builder.setSpan(redSpannable, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        text = SpannedString(builder)
    }

    /**
     * Replaces the text with its plain string form, dropping any span.
     */
    fun TextView.markNotRequired() {
        text = "${text}"
    }

    /**
     * Opens a date picker. When the field's text parses in fieldFormat it is converted to
     * yyyy-MM-dd and split on "-", so month 03 becomes index 2 for the zero-based month of
     * DatePickerDialog; otherwise today is used. The start values are kept in mYear, mMonth and
     * mDay, which also go into the Parcel.
     */
    private fun datePickerDialog(aTextView: EditText, aEditTextInput: TextInputLayout, fieldFormat: String?) {
        try {
            val cal: Calendar = Calendar.getInstance()
            var aFieldFormat: String = ""
            //Check Date Format
            if (aTextView.text.isNotEmpty() && TKHelper().isDateValid(aTextView.text.toString(), fieldFormat.toString())) {
                aFieldFormat = "yyyy-MM-dd"
                if (aTextView.text.length > 0) {
                    val arrYMD: List<String>
                    arrYMD = TKHelper().convertDateTime(aTextView.text.toString(), fieldFormat.toString(), aFieldFormat).split("-")
                    mYear = arrYMD[0].toInt()
                    mMonth = arrYMD[1].toInt() - 1
                    mDay = arrYMD[2].toInt()
                }
            } else {
                mYear = cal.get(Calendar.YEAR)
                mMonth = cal.get(Calendar.MONTH)
                mDay = cal.get(Calendar.DAY_OF_MONTH)
            }
            val datePickerDialog: DatePickerDialog
            val aDate: Calendar = Calendar.getInstance()
            // activity!! throws when the fragment is detached, and the catch below then swallows
            // it, so no dialog is shown.
            // The listener also keeps the picked date as the layout's tag, which getFormValue saves.
            datePickerDialog = DatePickerDialog(activity!!, DatePickerDialogDateSetListener(aDate, fieldFormat, aTextView, aEditTextInput), mYear, mMonth, mDay)
            datePickerDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens a date picker that leads on to a time picker. Text that parses is converted to
     * yyyy-MM-dd HH:mm:ss.SSS and split on the space, then on "-" and ":", so a time part
     * 14:30:00.000 gives hours 14 and minutes 30; otherwise the current date and time are used.
     */
    private fun dateTimePickerDialog(aTextView: EditText, aEditTextInput: TextInputLayout, fieldFormat: String?) {
        try {
            val cal: Calendar = Calendar.getInstance()
            val aCalander: Calendar = Calendar.getInstance()
            // Start from the field's current value when it holds a valid date, otherwise from now
            if (aTextView.text.isNotEmpty() && TKHelper().isDateValid(aTextView.text.toString(), fieldFormat.toString())) {
                if (aTextView.text.length > 0) {
                    val arrDateTime: List<String> = TKHelper().convertDateTime(aTextView.text.toString(), fieldFormat.toString(), "yyyy-MM-dd HH:mm:ss.SSS").split(" ")
                    val arrYMD = arrDateTime[0].split("-")
                    val arrTime = arrDateTime[1].split(":")
                    mYear = arrYMD[0].toInt()
                    mMonth = arrYMD[1].toInt() - 1
                    mDay = arrYMD[2].toInt()
                    mHours = arrTime[0].toInt()
                    mMinutes = arrTime[1].toInt()
                }
            } else {
                mHours = cal.get(Calendar.HOUR_OF_DAY)
                mMinutes = cal.get(Calendar.MINUTE)
                mYear = cal.get(Calendar.YEAR)
                mMonth = cal.get(Calendar.MONTH)
                mDay = cal.get(Calendar.DAY_OF_MONTH)
            }
            // The cast fails when the fragment has no context, and that case ends in the catch
            // below.
            // Choosing a date opens the time picker next; it writes the picked date and time to the
            // field and to the layout's tag, which getFormValue saves.
            val datePickerDialog = DatePickerDialog(context as Context, DateTimePickerDateSetListener(this, aCalander, fieldFormat, aTextView, aEditTextInput), mYear, mMonth, mDay)
            datePickerDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens a time picker starting from the field's time when it parses in fieldFormat, otherwise
     * from now. The false argument gives the 12-hour AM/PM dial even though mHours holds 0–23.
     */
    fun timePickerDialog(aTextView: EditText, aEditTextInput: TextInputLayout, fieldFormat: String?) {
        try {
            val cal: Calendar = Calendar.getInstance()
            val aCalander: Calendar = Calendar.getInstance()
            //Check Date Format
            if (aTextView.text.isNotEmpty() && TKHelper().isDateValid(aTextView.text.toString(), fieldFormat.toString())) {
                if (aTextView.text.length > 0) {
                    val arrTime = TKHelper().convertDateTime(aTextView.text.toString(), fieldFormat.toString(), "HH:mm").split(":")
                    mHours = arrTime[0].toInt()
                    mMinutes = arrTime[1].toInt()
                }
            } else {
                mHours = cal.get(Calendar.HOUR_OF_DAY)
                mMinutes = cal.get(Calendar.MINUTE)
            }
            // The listener also keeps the picked time as the layout's tag, which getFormValue saves.
            TimePickerDialog(context, TimePickerTimeSetListener(aCalander, fieldFormat, aTextView, aEditTextInput), mHours, mMinutes, false).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Single-select lookup dialog. Entries without text are dropped, and the selection held by the
     * layout's tag, either an ID String or a list of ListValue, is marked checked. OK writes the
     * adapter's name to the text and its ID to the layout's tag, which getSpinnerTagValue reads.
     * The dialog is not cancelable, so back and outside taps do not close it; only OK or Cancel
     * do.
     */
    private fun customSingleDialog(aSpinnerEDT: TextInputEditText, aSpinnerLAYTag: TextInputLayout, aListID: ArrayList<ListValue>, aMobFormField: ChecklistFields, aFiledType: ChecklistFieldType) {
        try {
            val aGetDataID: ArrayList<ListValue>
            aGetDataID = ArrayList<ListValue>();
            var aDataID: String = ""
            if (aListID.size > 0) {
                for (aCol in aListID) {
                    if(!aCol.textField.isNullOrEmpty()) {
                        aGetDataID.add(aCol);
                    }
                }
            }
            if (aSpinnerLAYTag.tag != null) {
                var aGetLookUpData: ArrayList<ListValue> = ArrayList<ListValue>();
                val aGetData: Any? = aSpinnerLAYTag.tag
                if (aGetData is String) {
                    aDataID = aGetData as String
                } else if (aGetData is ArrayList<*>) {
                    aGetLookUpData = aGetData as ArrayList<ListValue>
                }
                // A String tag matches one entry by exact ID; otherwise each entry whose ID
                // appears in the tag's list is checked.
                if (aDataID.isNotBlank()) {
                    for (aCol in aGetDataID) {
                        if (aCol.listValueID.equals(aDataID)) {
                            aCol.check = true
                        }
                    }
                } else {
                    for (aCol in aGetDataID) {
                        if (aGetLookUpData.any { it.listValueID.equals(aCol.listValueID) }) {
                            aCol.check = true
                        }
                    }
                }
            }

            val aDialog = Dialog(activity!!)
            aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            aDialog.setCancelable(false)
            aDialog.setContentView((R.layout.inflate_layout_filter))
            val aItemRC = aDialog.findViewById<RecyclerView>((R.id.list_item))
            val aOkTXT = aDialog.findViewById<TextView>((R.id.ok_TXT))
            val aLableTXT = aDialog.findViewById<TextView>((R.id.lable_txt))
            val aCancelTXT = aDialog.findViewById<TextView>((R.id.cancel_TXT))
            val aNoRecordTXT = aDialog.findViewById<TextView>((R.id.no_list_data_found))
            val aItemSearchEDT = aDialog.findViewById<EditText>((R.id.item_search_EDT))
            aItemSearchEDT.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(aStr: Editable) {
                    filter(aStr.toString(), aGetDataID, aNoRecordTXT, aItemRC, aMobFormField.fieldLabelName)
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })

            aLableTXT.text = getString(R.string.lookup_title) + " " + aMobFormField.fieldLabelName
            if (aGetDataID.size > 0) {
                aItemRC.visibility = View.VISIBLE
                aNoRecordTXT.visibility = View.GONE
            } else {
                aNoRecordTXT.visibility = View.VISIBLE
                aItemRC.visibility = View.GONE
                // A field labelled Colour, for example, shows "No colour found".
                aNoRecordTXT.text = "No " + aMobFormField.fieldLabelName!!.lowercase() + " found"
            }
            mLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            aItemRC.layoutManager = mLayoutManager
            mSingleSelectionAdapter = TKSingleSelectionAdapter(activity!!, aGetDataID)
            aItemRC.adapter = mSingleSelectionAdapter
            aDialog.show()
            aOkTXT.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    TKHelper().hideKeyboard(this@TKCoreInformationFragment.mContext!!)
                    val aName = mSingleSelectionAdapter.getDataName()
                    aSpinnerEDT.setText(aName)
                    aSpinnerLAYTag.tag = mSingleSelectionAdapter.getDataID()
                    aDialog.dismiss()
                    val aFieldSubTypDetails = mDBHelper.getFieldSubTypDetails("FieldSubType", aFiledType.fieldSubTypeID!!, aFiledType.fieldTypeID!!)
                    val aCmnSaveValue = CommonSaveValue()
                    aCmnSaveValue.setFieldName(aMobFormField.fieldLabelName)
                    aCmnSaveValue.setInternalName(aFiledType.checklistFieldTypeName)
                    aCmnSaveValue.setFieldType(aFieldSubTypDetails.internalName)
                    aCmnSaveValue.setADisplayValue(aName)
                    aCmnSaveValue.setValue(mSingleSelectionAdapter.getDataID())
                }
            })
            aCancelTXT.setOnClickListener(View.OnClickListener { aDialog.dismiss() })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Multi-select lookup dialog. Entries without text are dropped; with a tag, each ID in it is
     * checked, a String "a, b" being split on commas and trimmed and a list matched by ID; without
     * a tag, entries whose isDefault is "1" start checked. OK writes the joined names to the text
     * and the adapter's data to the layout's tag, which getSpinnerTagValue reads as a list.
     */
    private fun customMultiDialog(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAY: TextInputLayout,
        aListData: ArrayList<ListValue>,
        fieldName: String
    ) {
        try {
            val aListFilerList: ArrayList<ListValue> = ArrayList()
            for (value: ListValue in aListData)
                if (!value.textField.isNullOrEmpty())
                    aListFilerList.add(value)

            //get selected value list from tag and set checked
            if (aSpinnerLAY.tag != null) {
                var selectedValueId = ""
                var selectedValueIds = ArrayList<ListValue>()

                when (val data = aSpinnerLAY.tag) {
                    is String -> selectedValueId = data
                    is ArrayList<*> -> selectedValueIds = data as ArrayList<ListValue>
                }

                //set checked and set view for list
                val listOfValues = selectedValueId.split(",").map { it.trim() }
                listOfValues.forEach { value ->
                    for (data in aListFilerList) {
                        if (data.listValueID == value)
                            data.setCheck(true)
                    }
                }
                // A String holding one ID is matched again as a whole; for a comma-joined String
                // this matches nothing new.
                if (selectedValueId.isNotBlank()) {
                    for (data in aListFilerList) {
                        if (data.listValueID == selectedValueId)
                            data.setCheck(true)
                    }
                } else
                    for (data in aListFilerList) {
                        if (selectedValueIds.any { it.listValueID == data.listValueID })
                            data.setCheck(true)
                    }
            } else {
                for (data in aListData) {
                    //get default value and selected if default value set
                    if (data.isDefault == "1") {
                        data.setCheck(true)
                    }
                }
            }

            // requireActivity throws when the fragment is detached, and the catch then leaves the
            // dialog unshown.
            val aDialog = Dialog(requireActivity())
            aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            aDialog.setCancelable(false)
            aDialog.setContentView(R.layout.inflate_layout_filter)

            val aItemRC: RecyclerView = aDialog.findViewById(R.id.list_item)
            val aOkTXT = aDialog.findViewById<TextView>(R.id.ok_TXT)
            val aTitlTXT = aDialog.findViewById<TextView>(R.id.lable_txt)
            val aCancelTXT = aDialog.findViewById<TextView>(R.id.cancel_TXT)
            val aNodataTXT = aDialog.findViewById<TextView>(R.id.no_list_data_found)
            val aEditText = aDialog.findViewById<EditText>(R.id.item_search_EDT)
            aTitlTXT?.text = getString(R.string.lookup_title) + " " + fieldName

            //on text change listener for search
            aEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                    multiSelectFilter(s.toString(), aListFilerList, aNodataTXT, aItemRC, fieldName)
                }
            })
            mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            aItemRC?.layoutManager = mLayoutManager
            mMultiSelectionAdapter = TKMultiSelectionAdapter(
                requireActivity(),
                aListFilerList
            )
            //set multi-selection list adapter
            aItemRC?.adapter = mMultiSelectionAdapter
            aDialog.show()

            //on press ok button, set value in relevent fields
            aOkTXT.setOnClickListener {
                // When the joined names are not empty, removeLastChar is applied before they are
                // shown.
                val data = mMultiSelectionAdapter.getDataName()
                if (data != "") {
                    aSpinnerEDT.setText(mFilterFunction.removeLastChar(data))
                } else {
                    aSpinnerEDT.setText(data)
                }
                //set tag
                aSpinnerLAY.tag = mMultiSelectionAdapter.getData()
                aDialog.dismiss()
            }

            //on press cancel button, dismiss lookup dialog
            aCancelTXT.setOnClickListener { aDialog.dismiss() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //filter for single select list
    private fun filter(
        aSearchSTR: String,
        aItem: ArrayList<ListValue>,
        aNoRecordTXT: TextView,
        aItemRC: RecyclerView,
        aFiledName: String
    ) {
        try {
            // Case-insensitive substring search over each entry's text and surname; an empty
            // search matches every entry. When the text does not match, the surname is read with
            // !!, so a null surname throws and the catch leaves the list as it was. The entries
            // kept are the same objects, so their checked state survives filtering; with no match
            // the list hides and the message quotes the search.
            val aFilterArray: ArrayList<ListValue> = ArrayList()
            for (aListValue in aItem) {
                if (aListValue.textField!!.lowercase(Locale.getDefault())
                        .contains(aSearchSTR.lowercase(Locale.getDefault()))
                    || aListValue.surName!!.lowercase(Locale.getDefault())
                        .contains(aSearchSTR.lowercase(Locale.getDefault()))
                ) {
                    aFilterArray.add(aListValue)
                }
            }
            if (aFilterArray.size > 0) {
                aNoRecordTXT.visibility = View.GONE
                aItemRC.visibility = View.VISIBLE
                mSingleSelectionAdapter?.filterList(aFilterArray)
            } else {
                aNoRecordTXT.visibility = View.VISIBLE
                aNoRecordTXT.text =
                    "No ${aFiledName.lowercase(Locale.getDefault())} found for \"$aSearchSTR\""
                aItemRC.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //filter for multi select list
    private fun multiSelectFilter(
        aSearchSTR: String,
        aItem: ArrayList<ListValue>,
        aNoRecordTXT: TextView,
        aItemRC: RecyclerView,
        aFiledName: String
    ) {
        try {
            // Same search as the single-select filter, applied to the multi-select adapter; the
            // no-match message shows the search text without quotes.
            val aFilterArray: ArrayList<ListValue> = ArrayList()
            for (aListValue in aItem) {
                if (aListValue.textField!!.lowercase(Locale.getDefault())
                        .contains(aSearchSTR.lowercase(Locale.getDefault()))
                    || aListValue.surName!!.lowercase(Locale.getDefault())
                        .contains(aSearchSTR.lowercase(Locale.getDefault()))
                ) {
                    aFilterArray.add(aListValue)
                }
            }
            if (aFilterArray.size > 0) {
                aNoRecordTXT.visibility = View.GONE
                aItemRC.visibility = View.VISIBLE
                mMultiSelectionAdapter.filterList(aFilterArray)
            } else {
                aNoRecordTXT.visibility = View.VISIBLE
                aNoRecordTXT.text =
                    "No ${aFiledName.lowercase(Locale.getDefault())} found for $aSearchSTR"
                aItemRC.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the pager and the tab index passed in by updateCoreInfo.
     */
    fun setViewPagerandPostion(viewPager: ViewPager, tabPoistion: Int) {
        try {
            this.viewPager = viewPager
            this.tabPoistion = tabPoistion
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called by the tab controller when the Core Information tab is chosen: keeps the pager.
     */
    fun updateCoreInfo(viewPager: ViewPager, aContext: Context) {
        // Replaces the context set in init with the controller's, which every later mContext!!
        // then uses.
        mContext = aContext
        setViewPagerandPostion(viewPager, viewPager.currentItem)
    }

    /**
     * Records the attachment through setAttachmentList, then updates the row by type.
     * setAttachmentList sets the tag's value to the file name, and the Image and Document branches
     * then overwrite it with the full path, which getImageViewTagValue copies; for Signature the
     * value stays as setAttachmentList left it and the bitmap is kept on the tag. The tag is put
     * back on the preview at the end.
     */
    private fun allowFileAttach(checklistFieldID: String, filePath: String, uniqueId: String, tag: ChecklistFormTag, aBitmap: Bitmap?, fieldType: String, imgAttachedPreview: ImageView, tvFileName: TextView, ivFileType: ImageView, linAttachmentDetails: LinearLayout, imgPlayIcon: ImageView, ivFileDelete: ImageView) {
        try {
            val isAttachmentMatchedWithAllowed = setAttachmentList(checklistFieldID, filePath, uniqueId, tag, aBitmap, fieldType)
            when (fieldType) {
                "Image" -> {
                    // The details row is shown only when setAttachmentList accepted the file; the
                    // preview and the value are set either way.
                    if (isAttachmentMatchedWithAllowed) {
                        val fileExt = File(filePath).extension
                        // Exact lower-case comparison: "mp4" shows the play icon and the video
                        // icon, anything else, "MP4" included, the image icon.
                        if (fileExt == "mp4") {
                            imgPlayIcon.visibility = View.VISIBLE
                            ivFileType.setImageResource(R.drawable.ic_doc_vid)
                        } else {
                            imgPlayIcon.visibility = View.GONE
                            ivFileType.setImageResource(R.drawable.ic_doc_img)
                        }
                        linAttachmentDetails.visibility = View.VISIBLE
                        ivFileDelete.visibility = View.VISIBLE
                        tvFileName.text = File(filePath).name
                    }
                    Utility.setImageUpload(File(filePath), this, imgAttachedPreview)
                    tag.value = filePath
                }
                "Document" -> {
                    Utility.setImageUpload(File(filePath), this, imgAttachedPreview)
                    linAttachmentDetails.visibility = View.VISIBLE
                    linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.border_line)
                    tvFileName.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
                    ivFileDelete.visibility = View.VISIBLE
                    TKHelper().setDocumentIcon(imgAttachedPreview, ivFileType, File(filePath).extension)
                    tag.value = filePath
                    tvFileName.text = File(filePath).name
                }
                "Signature" -> {
                    // Only a non-null bitmap is drawn into the preview and kept on the tag.
                    aBitmap?.let {
                        ivFileType.visibility = View.GONE
                        Utility.setUploadSignatureChecklist(it, null, this, imgAttachedPreview)
                        // Padding in pixels: 10 left and right, 5 top and bottom.
                        imgAttachedPreview.setPadding(10, 5, 10, 5)
                        tag.bitmap = aBitmap
                    }
                    linAttachmentDetails.visibility = View.VISIBLE
                    linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.md_transparent)
                }
            }
            imgAttachedPreview.tag = tag
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //set data in list
    private fun setAttachmentList(fieldID: String, tmpValue: String, aUniqueID: String, tag: ChecklistFormTag, signatureBitmap: Bitmap?, fieldType: String): Boolean {
        // Builds the MobileLibraries entry for one attachment. An earlier entry with this field ID
        // is removed first, and the loop stops after one removal because each addition goes
        // through this removal. Signature uses the bitmap's text as value and name, other types
        // the path and file name. Returns true when an entry was added, false when an Image
        // extension is refused or something throws, for example with a null mPassModule or
        // allowedFileTypes.
        try {
            var name: String
            var value: String

            when (fieldType) {
                "Signature" -> {
                    value = signatureBitmap.toString()
                    name = signatureBitmap.toString()
                    tag.bitmap = signatureBitmap
                }
                else -> {
                    value = tmpValue
                    name = File(tmpValue).name
                }
            }

            // a field holds only one attachment, so any earlier entry for it is replaced
            if (attachmentList.size > 0) {
                for (i in 0 until attachmentList.size) {
                    if (attachmentList[i].MobileFormFieldID == fieldID) {
                        attachmentList.removeAt(i)
                        break
                    }
                }
            }

            if (tag.fieldType == "Signature") {
                attachmentList.add(MobileLibraries(aUniqueID, mPassModule!!.moduleID.toString(), mPassModule!!.internalName.toString(), "", currentFieldTagDetails.checklistFieldID.toString(), tag.fieldType!!, value, "0"))
                tag.value = name
            } else {
                // An Image whose extension is not in allowedFileTypes (ignoring case) is refused
                // only when that list is exactly ".mp4"; otherwise it is added anyway.
                if (tag.fieldType == "Image") {
                    val fileExt = File(value).extension
                    if (tag.allowedFileTypes!!.contains(fileExt, true)) {
                        attachmentList.add(MobileLibraries(aUniqueID, mPassModule!!.moduleID.toString(), mPassModule!!.internalName.toString(), "", currentFieldTagDetails.checklistFieldID.toString(), tag.fieldType!!, value, "0"))
                        tag.value = name
                    } else {
                        if (tag.allowedFileTypes.equals(".mp4", true)) {
                            TKHelper().showAlert(mContext!!, "Required file format is " + tag.allowedFileTypes)
                            return false
                        } else {
                            attachmentList.add(MobileLibraries(aUniqueID, mPassModule!!.moduleID.toString(), mPassModule!!.internalName.toString(), "", currentFieldTagDetails.checklistFieldID.toString(), tag.fieldType!!, value, "0"))
                            tag.value = name
                        }
                    }
                } else {
                    attachmentList.add(MobileLibraries(aUniqueID, mPassModule!!.moduleID.toString(), mPassModule!!.internalName.toString(), "", currentFieldTagDetails.checklistFieldID.toString(), tag.fieldType!!, value, "0"))
                    tag.value = name
                }
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Writes the same fields, in the same order, that the Parcel constructor reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        try {
            parcel.writeString(mRecordID)
            parcel.writeString(mInternalName)
            parcel.writeString(mFormId)
            parcel.writeString(mModuleID)
            parcel.writeInt(mTabPosition)

            parcel.writeInt(mMonth)
            parcel.writeInt(mDay)
            parcel.writeInt(mYear)

            parcel.writeInt(mHours)
            parcel.writeInt(mMinutes)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 0 means the Parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Background load behind the tab's first display: doInBackground reads the checklist's stored
     * values and the additional form fields from the database, and onPostExecute builds the list
     * adapter and the dynamic rows from them. The results pass between the two only through this
     * object's fields.
     */
    inner class CoreValuesAsync : CoRoutineAsyncTask<Int, Int, String>() {
        val aMobileAddListItem = ArrayList<MobileFormField>()
        private var aListItem = HashMap<String, String>()
        private var aListItemcore: ArrayList<HashMap<String, String>> = ArrayList()
        var aMobileFormSelectionList = ArrayList<MobileFormSection>()

        override fun doInBackground(vararg values: Int?): String {
            /**** Core Values Fetch Start */
            aListItem = mDBHelper.getCurrentItem("Checklist", mChecklistID!!, "2")!!
            aListItemcore = mDBHelperChecklist.getAllChecklistEntryCoreValuesAndID(mChecklistID!!, TKCheckListTabController.checklistEntryID)
            /**** Core Values Fetch End */

            /**** Additional Fields Start */
            val mMobileFormID = mDBHelperChecklist.getChecklistMobileFormID("MobileForm")
            val mMobileForTabList = mDBHelper.getMobileFormTabList("MobileFormTab", mMobileFormID)
            aMobileFormSelectionList = mDBHelper.getMobileForSelectionID("MobileFormSection", mMobileForTabList[0].mTabId!!)
            if (aMobileFormSelectionList != null) {
                for (iSelection in aMobileFormSelectionList.indices) {
                    val aMobileFormSelection = aMobileFormSelectionList[iSelection]
                    val aMobileAddListTemp = mDBHelper.getMobileFormFieldListwithsection("MobileFormField", aMobileFormSelection.MobileFormSectionID!!)
                    aMobileAddListItem.addAll(aMobileAddListTemp)
                }
            }
            /**** Additional Fields End */

            return "DATA"
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // Runs only for the "DATA" result that doInBackground returns when it completes.
            if (result == "DATA") {
                /**** Core Values Adapter Set Start */
                mTKChecklistCoreViewAdapter = TKChecklistCoreViewAdapter(mContext!!, aListItem, aMobileAddListItem, mDBHelperChecklist)
                mDynamicWithStaticRV.adapter = mTKChecklistCoreViewAdapter
                // The editable rows are built here, once the background values are ready, so
                // getFormValue has rows to read only from this point on.
                createDynamicField(aListItemcore)
                /**** Core Values Adapter Set End */
                mTKChecklistCoreViewAdapter.notifyDataSetChanged()
                // Cancels its own task through the coreValuesAsync field after finishing.
                coreValuesAsync.cancel(false)
            }
        }

        /**
         * Logs the first progress value, or 0 when it is null.
         */
        override fun onProgressUpdate(vararg values: Int?) {
            val mValue = values[0] ?: 0
            Logger().e("${mValue}")
        }

        override fun onCancelled(result: String?) {
            super.onCancelled(result)
            Logger().e("CANCELLED::::::::::::")
        }
    }
}
