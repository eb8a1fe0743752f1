package com.pelronix.reilcrm.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridAdapter
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridTotalAdapter
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FieldType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.MobileViewListColumn
import com.pelronix.reilcrm.pojo.MobileViewListField
import com.pelronix.reilcrm.pojo.checklist.ChecklistFields
import com.pelronix.reilcrm.pojo.ChecklistFormTag
import com.pelronix.reilcrm.webservice.CommonValues
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridColumn
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import droidninja.filepicker.FilePickerBuilder
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Helpers shared by the forms, lists and subgrids: grid cell layout, subgrid rows and their keys,
 * field lookups and checks, date picker, alerts, picked and captured files.
 */
object Utility {

    /** Row map key (and column) of a row created or changed on the device: "1". */
    const val isLocal = "IsLocal"

    /** Row map key holding the unique id of a subgrid row; never a table column. */
    const val uniqueKey = "UniqueKey"

    /** Row map key set to "1" when a subgrid row was edited; removed before the row is saved. */
    const val isEdited = "IsEdited"

    /** The id that means "no field" in a subgrid field's sourceFieldID or fieldID. */
    const val defaultKey = "00000000-0000-0000-0000-000000000000"

    /** Local broadcast action for a lookup value picked for a subgrid field. */
    const val actionFilterSubgrid = "com.pelronix.tkv2.project.action.filter_subgrid"

    var filterFieldsList: LinkedHashSet<SpanPosition>? = null
    var notCreatList: LinkedHashSet<NotCreate>? = null

    fun getUniqueKey(): String = uniqueKey

    fun getActionFilterSubgrid(): String = actionFilterSubgrid

    enum class SubGridType { Embedded, Independent, Linked }

    enum class SpanType { Column, Row }

    /** A grid cell (0-based) covered by another cell's span, or in a hidden column. */
    data class NotCreate(val row: Int, val column: Int)

    /**
     * A cell (0-based) spanning [aLen] rows or columns ([type] is a SpanType name); [width] is the
     * summed width of the columns it covers.
     */
    data class SpanPosition(val row: Int, val column: Int, val aLen: Int, val type: String, val width: Float)

    /** What an embedded subgrid's add form edits: the subgrid and the tapped row, or a new row. */
    class EmbSubgridEdit(val isFromEmbEdit: Boolean = false, val subGrid: MobileSubgrid? = null, val aContact: HashMap<String, String> = HashMap())

    /** A subgrid of an open form: its adapter, list, total views and the keys its rows skip in checks. */
    class SubLocalList(
        @JvmField val tkSubGridAdapter: TKSubGridAdapter,
        @JvmField val subGridType: String,
        @JvmField val subGrid: MobileSubgrid,
        @JvmField val rvSubgrid: RecyclerView,
        @JvmField val notCheckItemsList: ArrayList<String>,
        @JvmField val linkedModuleName: String,
        @JvmField val linkedViewID: String? = "",
        @JvmField val totalAdapter: TKSubGridTotalAdapter?,
        subGridTotalEdit: EditText?,
        @JvmField val viewBG: View?,
        @JvmField val cardTotal: View?,
        @JvmField val ivSubGridTotal: ImageView
    ) {
        // The forms read these in property and getter form (and the adapter also as tKSubGridAdapter);
        // fields have no getters, so both forms can be declared.
        @JvmField val editTotalEdt: EditText? = subGridTotalEdit
        @JvmField val tKSubGridAdapter: TKSubGridAdapter = tkSubGridAdapter

        fun getTKSubGridAdapter(): TKSubGridAdapter = tkSubGridAdapter
        fun getSubGrid(): MobileSubgrid = subGrid
        fun getSubGridType(): String = subGridType
        fun getRvSubgrid(): RecyclerView = rvSubgrid
        fun getNotCheckItemsList(): ArrayList<String> = notCheckItemsList
        fun getEditTotalEdt(): EditText? = editTotalEdt
        fun getViewBG(): View? = viewBG
    }

    //#region Grid cells

    /** The list field placed at the 0-based cell, or null for an empty cell. */
    fun forRetrievingCell(aRow: Int, aColumn: Int, aFields: List<MobileViewListField>): MobileViewListField? {
        return aFields.firstOrNull { it.rowNo?.toIntOrNull() == aRow + 1 && it.columnNo?.toIntOrNull() == aColumn + 1 }
    }

    /** The subgrid field placed at the 0-based cell, or null for an empty cell. */
    fun forRetrievingCellForSubgridField(aRow: Int, aColumn: Int, aFields: List<MobileSubgridField>): MobileSubgridField? {
        return aFields.firstOrNull { it.RowNo?.toIntOrNull() == aRow + 1 && it.ColumnNo?.toIntOrNull() == aColumn + 1 }
    }

    /** Width of a list column (1-based number as stored); 0 when the column has no width. */
    fun columnsWidthView(aColumns: List<MobileViewListColumn>, aColumnNo: String): Float {
        return aColumns.firstOrNull { it.columnNumber == aColumnNo }?.width?.toFloatOrNull() ?: 0f
    }

    /** Width of a subgrid column (1-based number as stored); 0 when the column has no width. */
    fun columnsWidthSubGridView(aColumns: List<MobileSubgridColumn>, aColumnNo: String): Float {
        return aColumns.firstOrNull { it.ColumnNo == aColumnNo }?.Width?.toFloatOrNull() ?: 0f
    }

    /** Grid params of a list cell: its row and column span and its width share. */
    fun generaterLayoutParam(aRow: Int, aColumn: Int, aSpans: LinkedHashSet<SpanPosition>?, aTotalColumns: Int, aColumns: List<MobileViewListColumn>): ArrayList<GridLayout.LayoutParams> {
        return cellLayoutParam(aRow, aColumn, aSpans, aTotalColumns, columnsWidthView(aColumns, (aColumn + 1).toString()))
    }

    /** Grid params of a subgrid cell: its row and column span and its width share. */
    fun generaterLayoutParamForSubGrid(aRow: Int, aColumn: Int, aSpans: LinkedHashSet<SpanPosition>?, aTotalColumns: Int, aColumns: List<MobileSubgridColumn>): ArrayList<GridLayout.LayoutParams> {
        return cellLayoutParam(aRow, aColumn, aSpans, aTotalColumns, columnsWidthSubGridView(aColumns, (aColumn + 1).toString()))
    }

    /**
     * Column widths are weights of the row. A column span takes the width it covers; a cell whose
     * columns have no width gets an equal share of the row.
     */
    private fun cellLayoutParam(aRow: Int, aColumn: Int, aSpans: LinkedHashSet<SpanPosition>?, aTotalColumns: Int, aColumnWidth: Float): ArrayList<GridLayout.LayoutParams> {
        val aCellSpans = aSpans?.filter { it.row == aRow && it.column == aColumn } ?: emptyList()
        val aColumnSpan = aCellSpans.firstOrNull { it.type == SpanType.Column.name }
        val aRowSpan = aCellSpans.firstOrNull { it.type == SpanType.Row.name }
        val aWidth = aColumnSpan?.width ?: aColumnWidth
        val aParams = GridLayout.LayoutParams(
            GridLayout.spec(aRow, aRowSpan?.aLen ?: 1),
            GridLayout.spec(aColumn, aColumnSpan?.aLen ?: 1, if (aWidth > 0f) aWidth else 1f / aTotalColumns)
        )
        aParams.width = 0
        return arrayListOf(aParams)
    }

    /** The typeface of a configured font family name; the default one for an unknown or no name. */
    fun setFont(aFontName: String?, aContext: Context?): Typeface {
        return Typeface.create(aFontName, Typeface.NORMAL)
    }

    //#endregion

    //#region Fields

    fun getField(aDBHelper: TKDbHelper, aFieldID: String): Field {
        return aDBHelper.getFieldDetails("Field", aFieldID)
    }

    fun getFieldType(aDBHelper: TKDbHelper, aFieldTypeID: String): FieldType {
        return aDBHelper.getFieldTypDetails("FieldType", aFieldTypeID)
    }

    fun getFieldSubType(aDBHelper: TKDbHelper, aField: Field): FieldSubType {
        return aDBHelper.getFieldSubTypDetails("FieldSubType", aField.fieldSubTypeID ?: "", aField.fieldTypeID ?: "")
    }

    /** Internal names of the subgrid fields that sit in cells not created, so they are not checked. */
    fun setFieldsDonotNeedCheck(aNotCreate: LinkedHashSet<NotCreate>?, aFields: List<MobileSubgridField>, aDBHelper: TKDbHelper): ArrayList<String> {
        val aNames = ArrayList<String>()
        for (aField in aFields) {
            val aRow = (aField.RowNo?.toIntOrNull() ?: continue) - 1
            val aColumn = (aField.ColumnNo?.toIntOrNull() ?: continue) - 1
            if (aNotCreate?.any { it.row == aRow && it.column == aColumn } == true) {
                aNames.add(getField(aDBHelper, aField.FieldID ?: "").internalName ?: "")
            }
        }
        return aNames
    }

    /**
     * Checks one subgrid value as the form checks its fields: required, e-mail, website, phone,
     * date and number rules. A failed check shows the alert on the field's tab and gives false.
     */
    fun checkValidation(aField: Field, aValue: String?, aFieldType: FieldType, aFieldSubType: FieldSubType, aContext: Context, aViewPager: ViewPager?, aTabPosition: Int): Boolean {
        val aHelper = TKHelper()
        val aSubType = aFieldSubType.internalName ?: ""
        val aMessage = when {
            aValue.isNullOrEmpty() -> if (aField.isRequired == "1") "Please enter " + aField.fieldName.toString().lowercase() else ""
            aSubType == "Email" && !aHelper.isValidEmail(aValue) -> "Please enter valid email address "
            aSubType == "Website" && !aHelper.isValidURL(aValue) -> "Please enter valid " + aField.fieldName.toString().lowercase()
            (aSubType == "Mobile" || aSubType == "Phone") && aValue.length <= 6 -> "Please enter valid ${aField.fieldName}"
            (aSubType == "DateTime" || aSubType == "DateOnly" || aSubType == "TimeOnly") &&
                    !aHelper.isDateValid(aValue, aHelper.getDateTimeFormatBasedOnAction(aSubType + "DataBase")) -> "Please enter valid ${aField.fieldName}"
            (aSubType == "Decimal" || aSubType == "SmallMoney" || aSubType == "BigMoney") &&
                    aValue in listOf(".", "-.", "-.0", "-.00", "-0.0", "-0.00", "-0.", "-0") -> "Please enter valid ${aField.fieldName}"
            else -> minMaxMessage(aField, aValue)
        }
        if (aMessage.isEmpty()) return true
        tabChangeAlert(aContext, aMessage, aViewPager, aTabPosition)
        return false
    }

    private fun minMaxMessage(aField: Field, aValue: String): String {
        val aNumber = aValue.toDoubleOrNull() ?: return ""
        val aMin = aField.minValue?.toDoubleOrNull()
        val aMax = aField.maxValue?.toDoubleOrNull()
        val aName = aField.fieldName.toString().lowercase()
        return when {
            aMin != null && aMax != null && (aNumber < aMin || aNumber > aMax) ->
                "You've entered wrong value of  $aName.The value must be between ${aField.minValue} & ${aField.maxValue} "
            aMax != null && aNumber > aMax -> "You've entered wrong value of  $aName.The value must be less than ${aField.maxValue} "
            aMin != null && aNumber < aMin -> "You've entered wrong value of  $aName.The value must be greater than  ${aField.minValue} "
            else -> ""
        }
    }

    //#endregion

    //#region Dialogs

    /** Shows the message and moves the pager to the tab of the field it is about. */
    fun tabChangeAlert(aContext: Context, aMessage: String, aViewPager: ViewPager?, aTabPosition: Int) {
        val aBuilder = AlertDialog.Builder(aContext)
        aBuilder.setTitle(aContext.resources.getString(R.string.app_name))
        aBuilder.setMessage(aMessage)
        aBuilder.setPositiveButton("Ok", UtilityTabChangeAlertListener)
        val aAlert = aBuilder.create()
        aAlert.setCanceledOnTouchOutside(false)
        aAlert.show()
        aViewPager?.currentItem = aTabPosition
    }

    /** Date picker that writes the picked date into the edit text in [aFormat]. */
    fun datePickerDialog(aSpinnerEDT: TextInputEditText, aSpinnerLAY: TextInputLayout, aFormat: String, aContext: Context) {
        val aDate = Calendar.getInstance()
        DatePickerDialog(
            aContext, UtilityDatePickerDialogListener(aDate, aSpinnerEDT, aFormat, aSpinnerLAY),
            aDate.get(Calendar.YEAR), aDate.get(Calendar.MONTH), aDate.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    //#endregion

    //#region Pickers, previews and files

    /** Opens the photo picker for a form field; the result comes back to [aFragment] as 233. */
    fun onPickPhoto(aMaxCount: Int, aPhotoPaths: ArrayList<String>, aDocPaths: ArrayList<String>, aActivity: Activity, aFragment: Fragment, aTag: FormTag, aField: Field) {
        photoPicker(aMaxCount, aPhotoPaths, aTag.isIncludeVideos == "1").pickPhoto(aFragment)
    }

    /** Opens the photo picker for a subgrid field; the result comes back to [aFragment] as 211. */
    fun onPickPhotoSubGrid(aMaxCount: Int, aPhotoPaths: ArrayList<String>, aDocPaths: ArrayList<String>, aActivity: Activity, aFragment: Fragment, aTag: FormTag, aField: Field) {
        photoPicker(aMaxCount, aPhotoPaths, aTag.isIncludeVideos == "1").pickPhoto(aFragment, CommonValues.REQUEST_CODE_TAKE_GALLERY)
    }

    /** Opens the photo picker for a checklist field; the result comes back to [aFragment] as 233. */
    fun onPickPhotoChecklist(aMaxCount: Int, aPhotoPaths: ArrayList<String>, aDocPaths: ArrayList<String>, aActivity: Activity, aFragment: Fragment, aTag: ChecklistFormTag, aField: ChecklistFields) {
        photoPicker(aMaxCount, aPhotoPaths, aTag.isAllowVideo == "1").pickPhoto(aFragment)
    }

    private fun photoPicker(aMaxCount: Int, aPhotoPaths: ArrayList<String>, aWithVideos: Boolean): FilePickerBuilder {
        return FilePickerBuilder.instance.setMaxCount(aMaxCount)
            .setSelectedFiles(aPhotoPaths)
            .enableVideoPicker(aWithVideos)
            .enableCameraSupport(false)
            .enableImagePicker(true)
            .setActivityTheme(R.style.FilePickerTheme)
            .setCameraPlaceholder(R.drawable.ic_camera)
    }

    /** Shows the picked or stored file in the preview; [aFragment] owns the load. */
    fun setImageUpload(aFile: File, aFragment: Fragment, aImageView: ImageView) {
        Glide.with(aFragment).load(aFile).into(aImageView)
    }

    /**
     * Shows a signature in the preview. The owner of the load is whichever fragment the caller
     * passes: the edit form, the add form or, from a subgrid, the last argument.
     */
    fun setImageUploadSignature(aBitmap: Bitmap?, aEditFragment: Fragment?, aAddFragment: Fragment?, aImageView: ImageView, aFragment: Fragment? = null) {
        val aOwner = aEditFragment ?: aAddFragment ?: aFragment ?: return
        Glide.with(aOwner).load(aBitmap).into(aImageView)
    }

    /** Shows a checklist signature in the preview. */
    fun setUploadSignatureChecklist(aBitmap: Bitmap?, aEditFragment: Fragment?, aFragment: Fragment?, aImageView: ImageView) {
        setImageUploadSignature(aBitmap, aEditFragment, aFragment, aImageView)
    }

    /** The app's folder of a module: <external storage>/.<app name>/<module internal name>. */
    private fun moduleFolder(aContext: Context?, aModuleInternalName: String?): File {
        val aFolder = File(Environment.getExternalStorageDirectory().toString() + "/" + "." + TKHelper().getApplicationName(aContext!!), aModuleInternalName ?: "")
        if (!aFolder.exists()) aFolder.mkdirs()
        return aFolder
    }

    /**
     * Copies a picked file into [aLocation] (the module's folder when empty) under a new name,
     * [aPrefix] plus the time to the millisecond, or [aFileName] when given; returns the new path.
     */
    fun copyImageandRename(aFilePath: String, aContext: Context?, aLocation: String, aModuleInternalName: String?, aPrefix: String, aFileName: String? = null): String {
        val aSource = File(aFilePath)
        val aFolder = if (aLocation.isNotEmpty()) File(aLocation) else moduleFolder(aContext, aModuleInternalName)
        if (!aFolder.exists()) aFolder.mkdirs()
        val aTarget = File(aFolder, aFileName ?: (aPrefix + TKHelper().getCurrentDateTimeWithMilliSec() + "." + aSource.extension))
        aSource.copyTo(aTarget, true)
        return aTarget.absolutePath
    }

    /** Saves a signature as a PNG in the module's folder and returns its path ("" without a bitmap). */
    fun bitmapToFile(aBitmap: Bitmap?, aContext: Context?, aModuleInternalName: String?): String {
        if (aBitmap == null) return ""
        val aFile = File(moduleFolder(aContext, aModuleInternalName), "SIGN_" + TKHelper().getCurrentDateTimeWithMilliSec() + ".png")
        FileOutputStream(aFile).use { aBitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return aFile.absolutePath
    }

    //#endregion

    //#region Subgrid rows

    /** Inserts a new empty row into a subgrid table and returns its id (the <table>ID column). */
    fun insertValuesinSubGridTable(aDBHelper: TKDbHelper, aTableName: String, aLogins: LoginResponse.Logins?): String {
        return insertValueswithSpecifiedName(aDBHelper, aTableName, HashMap<String, String>(), aLogins)
    }

    /**
     * Inserts a subgrid row holding [aValues] (column to value) and returns its new id. The row is
     * not yet local: saving the form marks it and links it to the parent record.
     */
    fun insertValueswithSpecifiedName(aDBHelper: TKDbHelper, aTableName: String, aValues: Map<*, *>, aLogins: LoginResponse.Logins?): String {
        val aUniqueID = TKHelper().createUniqueId().uppercase()
        val aTime = TKHelper().getUTCTime()
        val aRow = ContentValues()
        for ((aKey, aValue) in aValues) {
            if (aKey != null) aRow.put(aKey.toString(), aValue?.toString())
        }
        aRow.put(aTableName + "ID", aUniqueID)
        aRow.put("CreatedOn", aTime)
        aRow.put("ModifiedOn", aTime)
        aRow.put("CreatedBy", aLogins?.loginID)
        aRow.put("ModifiedBy", aLogins?.loginID)
        aRow.put("IsDeleted", "0")
        aRow.put(isLocal, "0")
        aRow.put("IsActive", "1")
        aDBHelper.writableDatabase.insertOrThrow(aTableName, null, aRow)
        return aUniqueID
    }

    //#endregion

    /**
     * True when a notification made at [aCreatedOn] ("yyyy-MM-dd HH:mm:ss.SSS") is not later than
     * the last sync [aSyncTime], so its record is already on the device. Empty or unreadable: false.
     */
    fun compareNotifyModifiedDates(aCreatedOn: String?, aSyncTime: String): Boolean {
        return try {
            val aFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            !aFormat.parse(aCreatedOn ?: "")!!.after(aFormat.parse(aSyncTime))
        } catch (e: Exception) {
            false
        }
    }
}
