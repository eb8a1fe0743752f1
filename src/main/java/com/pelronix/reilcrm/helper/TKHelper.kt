/*
 * Gathers stateless helpers that any screen can create on the spot; no instance fields are kept,
 * so every property reads its value afresh. The current-user values come from the login objects
 * that TKPrefs holds, and they are stamped onto rows such as the IM wall entry and the
 * subgrid-to-core update as CreatedBy or ModifiedBy, together with a UTC time. The file helpers
 * all share one root under external storage named after the app: paths, copies, signatures and
 * downloads go into per-module or per-purpose folders under it. Downloads and permission requests
 * start work in the background and report through listeners, so the value a method returns does
 * not reflect their outcome. The filter-retain pair saves filter values with their shown names to
 * the retain store and later writes both back into the tagged filter fields.
 */
package com.pelronix.reilcrm.helper

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.Html
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.androidnetworking.AndroidNetworking
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.screens.notification.TKNotificationListFragment
import com.pelronix.reilcrm.listener.videointerface
import com.pelronix.reilcrm.pojo.AppVersionUpdates
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ItemMessage
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.subgrid.SecurityRoleForMobileSubgrid
import com.pelronix.reilcrm.pojo.subgrid.SubgridFieldToCoreField
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.webservice.CommonValues
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import id.zelory.compressor.Compressor
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Shared helpers, created per call as TKHelper(). Each value that callers read both as getX() and
 * as property x is one function plus a property that calls it (the property getter gets its own
 * JVM name so the two do not clash).
 */
class TKHelper {

    /**
     * Holds helpers that need no TKHelper instance, such as the headers built for each web call.
     */
    companion object {
        /**
         * Headers for calls that carry the login token ("token" pref).
         */
        fun addAuthHeader(aContext: Context?): HashMap<String, String> {
            // Starts from the plain headers, so calls that carry the token also send Accept.
            val aHeader = addHeader(aContext)
            // The token pref is read on every call, so a token stored after a refresh is used by
            // the very next request.
            aHeader["Authorization"] = "Bearer " + TKPrefs.getString(CommonValues.TOKEN, "")
            return aHeader
        }

        /**
         * Headers without the token (token refresh, app version).
         */
        fun addHeader(aContext: Context?): HashMap<String, String> {
            // Builds a fresh map on each call, so a caller can add its own headers without
            // changing those of other calls.
            val aHeader = HashMap<String, String>()
            aHeader["Accept"] = "application/json"
            return aHeader
        }

        /**
         * Truncates rather than rounds. At density 2.75, 10 dp gives 27.5 and returns 27.
         */
        fun pxFromDp(aContext: Context, dp: Int): Int {
            return (dp * aContext.resources.displayMetrics.density).toInt()
        }

        /**
         * Truncates as well. At density 2.75, 100 px gives 36.36 and returns 36.
         */
        fun DpFromPx(aContext: Context, px: Int): Int {
            return (px / aContext.resources.displayMetrics.density).toInt()
        }
    }

    // ---------- current user, from the objects stored at login ----------

    private fun getLogins(): LoginResponse.Logins? =
        TKPrefs.getObject(CommonValues.LOGIN_OBJECT, LoginResponse.Logins::class.java)

    /**
     * A missing stored object gives an empty UserInfo. Callers then read null fields instead of
     * getting a null object.
     */
    fun getCurrentUserInfo(): LoginResponse.UserInfo =
        TKPrefs.getObject(CommonValues.USER_OBJECT, LoginResponse.UserInfo::class.java) ?: LoginResponse.UserInfo()

    /** The login id (sent as LoginID, stored as CreatedBy/ModifiedBy). */
    fun getCurrentUser(): String = getLogins()?.loginID ?: ""

    /**
     * The property's getter would clash on the JVM with getCurrentUser(), so it gets its own name.
     * The same holds for the other Prop properties below.
     */
    @get:JvmName("currentUserProp")
    val currentUser: String get() = getCurrentUser()

    /** The user type id; the admin type is CommonValues.Admin_UserType. */
    fun getCurrentUserType(): String = getLogins()?.userTypeID ?: ""

    @get:JvmName("currentUserTypeProp")
    val currentUserType: String get() = getCurrentUserType()

    /** The person's user id (sent as UserID). */
    fun getCurrentAssingedtoUser(): String = getLogins()?.userID ?: ""

    @get:JvmName("currentAssingedtoUserProp")
    val currentAssingedtoUser: String get() = getCurrentAssingedtoUser()

    /**
     * Trims the joined name, so a missing surname gives "First" with no trailing space, and two
     * missing parts give "".
     */
    fun getCurrentUserFullName(): String {
        val aInfo = getCurrentUserInfo()
        return ((aInfo.firstName ?: "") + " " + (aInfo.surName ?: "")).trim()
    }

    @get:JvmName("currentUserFullNameProp")
    val currentUserFullName: String get() = getCurrentUserFullName()

    // ---------- dates and times ----------

    private fun formatNow(aFormat: String, aUtc: Boolean = false): String {
        // Builds a new SimpleDateFormat on every call, because one instance must not be shared
        // between threads.
        val aSdf = SimpleDateFormat(aFormat, Locale.getDefault())
        // Only UTC callers set a time zone. Other callers format in the device's default zone.
        if (aUtc) aSdf.timeZone = TimeZone.getTimeZone("UTC")
        return aSdf.format(Date())
    }

    /**
     * Gives the current UTC time in the original date-time pattern. This is the form that
     * getSyncDateUTC and saveIMWall parse back.
     */
    fun getUTCTime(): String = formatNow(CommonValues.DATE_TIME_FORMAT_FOR_ORIGINAL, true)

    @get:JvmName("utcTimeProp")
    val utcTime: String get() = getUTCTime()

    /**
     * Gives today's date in UTC, in the database date pattern.
     */
    fun getUTCDate(): String = formatNow(CommonValues.DB_DATE_FORAMT, true)

    fun getCurrentDate(): String = formatNow(CommonValues.DATE_TIME_FORMAT_FOR_ORIGINAL)

    @get:JvmName("currentDateProp")
    val currentDate: String get() = getCurrentDate()

    /**
     * This property has no matching getX function, so it needs no separate JVM name.
     */
    val currentTime: String get() = formatNow(CommonValues.DB_TIME_FORAMT_HRS)

    fun getCurrentDateTimeWithMilliSec(): String = formatNow(CommonValues.DATE_WTH_TIME_FORAMT_WITH_MILLI_SEC)

    @get:JvmName("currentDateTimeWithMilliSecProp")
    val currentDateTimeWithMilliSec: String get() = getCurrentDateTimeWithMilliSec()

    /**
     * Reformats a date; "" when the value does not parse in aFrom.
     */
    fun convertDateTime(aValue: String?, aFrom: String?, aTo: String?): String {
        // A null value fails on !! and any pattern mismatch fails in parse; both end as "". The
        // parser is lenient, so an out-of-range day or hour rolls over instead of failing.
        return try {
            SimpleDateFormat(aTo, Locale.getDefault()).format(SimpleDateFormat(aFrom, Locale.getDefault()).parse(aValue!!)!!)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * As convertDateTime, but the typed text must be a real date in aFrom (no rolling over).
     */
    fun convertManualDateTime(aValue: String?, aFrom: String?, aTo: String?): String {
        return try {
            // Turning leniency off makes an impossible day, month or hour throw. The typed text
            // then gives "" instead of a shifted value.
            val aParser = SimpleDateFormat(aFrom, Locale.getDefault())
            aParser.isLenient = false
            SimpleDateFormat(aTo, Locale.getDefault()).format(aParser.parse(aValue!!)!!)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Uses the same strict parse as convertManualDateTime but only reports whether it succeeded. A
     * null date or pattern also gives false.
     */
    fun isDateValid(aDate: String?, aFormat: String?): Boolean {
        return try {
            val aParser = SimpleDateFormat(aFormat, Locale.getDefault())
            aParser.isLenient = false
            aParser.parse(aDate!!)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Pattern for a field type ("DateOnly", "TimeOnly", "DateTime"), the same with "Manual" (typed
     * text completed with ":00.000") or "DataBase" (stored form), or a field's own pattern, where
     * "DataBase" gives the stored form of what the pattern holds.
     */
    fun getDateTimeFormatBasedOnAction(aAction: String?): String {
        // Both suffixes are removed to find the base type. For example, "DateTimeManual" sets
        // isManual with type "DateTime", and "DateOnlyDataBase" sets isDataBase with type
        // "DateOnly".
        val aKey = aAction ?: ""
        val isDataBase = aKey.endsWith("DataBase")
        val isManual = aKey.endsWith("Manual")
        val aType = aKey.removeSuffix("DataBase").removeSuffix("Manual")
        // "TimeOnly" and "Time" give the database time pattern whatever the suffix. Only the date
        // and date-time types change with the suffix.
        return when (aType) {
            "DateOnly", "Date" -> if (isDataBase) CommonValues.DB_DATE_FORAMT else CommonValues.View_DEFAULT_DATE_FORMAT
            "TimeOnly", "Time" -> CommonValues.DB_TIME_FORAMT_HRS
            "DateTime" -> when {
                // DataBase is checked before Manual. A key ending in DataBase therefore always
                // gets the stored date-time form.
                isDataBase -> CommonValues.DB_DATETIME_FORAMT
                isManual -> CommonValues.View_DEFAULT_DATE_TIME_FORMAT_seconds
                else -> CommonValues.View_DEFAULT_DATE_TIME_FORMAT
            }
            else -> if (!isDataBase) aType else {
                // Decides the stored form from the pattern's letters. "dd/MM/yyyy HH:mm" has y, d
                // and H, so it gives the database date-time pattern. "hh:mm a" has neither y nor
                // d, so it gives the time pattern.
                val hasDate = aType.contains("y") || aType.contains("d")
                val hasTime = aType.contains("H") || aType.contains("h") || aType.contains("m")
                when {
                    // A pattern with both date and time letters maps to the stored date-time form.
                    hasDate && hasTime -> CommonValues.DB_DATETIME_FORAMT
                    // Date letters only map to the stored date form. Anything else, including a
                    // pattern with no recognised letters, falls to the time form.
                    hasDate -> CommonValues.DB_DATE_FORAMT
                    else -> CommonValues.DB_TIME_FORAMT_HRS
                }
            }
        }
    }

    /**
     * Local time of the last sync (1: "GMT_date_time") or of the last update (2:
     * "Last_updated_time"), both stored in UTC as "yyyy-MM-dd HH:mm:ss".
     */
    fun getSyncDateUTC(aType: Int): String {
        // Only 1 selects the last-sync key. Any other number reads the last-update key.
        val aKey = if (aType == 1) CommonValues.GMT_DATE_TIME else CommonValues.LASTUPDATEDTIME
        // When the pref was never written, the current UTC time is used, so the result is the
        // present moment in local time.
        val aValue = TKPrefs.getString(aKey, getUTCTime()) ?: ""
        return try {
            // Parses the stored text as UTC and formats it again in the device zone with the same
            // pattern. Stored 10:00:00 UTC shows as 15:30:00 on a device at +05:30.
            val aParser = SimpleDateFormat(CommonValues.DATE_TIME_FORMAT_FOR_ORIGINAL, Locale.getDefault())
            aParser.timeZone = TimeZone.getTimeZone("UTC")
            SimpleDateFormat(CommonValues.DATE_TIME_FORMAT_FOR_ORIGINAL, Locale.getDefault()).format(aParser.parse(aValue)!!)
        } catch (e: Exception) {
            // A stored value that does not parse is returned as it is, still in UTC.
            aValue
        }
    }

    // ---------- alerts ----------

    fun showAlert(aContext: Context?, aMessage: String?) {
        // Not cancelable, so only the OK button closes the dialog. A null context or a window that
        // is gone ends in the catch, and nothing shows.
        try {
            AlertDialog.Builder(aContext)
                .setTitle(aContext!!.getString(R.string.app_name))
                .setMessage(aMessage)
                .setCancelable(false)
                .setPositiveButton(aContext.getString(R.string.ok), AlertDismissListener)
                .create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A snackbar on aView in the given background colour.
     */
    fun showAlert(aContext: Context?, aView: View, aMessage: String?, aColor: Int) {
        // Uses a long snackbar on the given view. The colour is set on the snackbar's own view, so
        // it covers the whole bar.
        try {
            val aSnackbar = Snackbar.make(aView, aMessage ?: "", Snackbar.LENGTH_LONG)
            aSnackbar.view.setBackgroundColor(aColor)
            aSnackbar.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the empty-list text; for example "Tasks" gives "No Tasks found".
     */
    fun showText(aModuleName: String?): String = "No $aModuleName found"

    // ---------- field input ----------

    /**
     * Caps the text at aLength characters; empty or unparsable lengths leave it uncapped.
     */
    fun setFiledLength(aEditText: EditText, aLength: String?) {
        // Replaces every filter already on the field with a single LengthFilter, so a decimal
        // filter added earlier is dropped. A length that is not a number throws in toInt, is
        // caught, and leaves the filters as they were.
        try {
            if (!aLength.isNullOrEmpty()) {
                aEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(aLength.toInt()))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Also replaces all of the field's filters with one length cap.
     */
    fun setEditTextMaxLength(aEditText: EditText, aLength: Int) {
        aEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(aLength))
    }

    /**
     * Gives the digit cap for an integer, percentage or money type, which is passed on to
     * setFiledLength. Any other type gives "", which setFiledLength treats as no cap.
     */
    fun getFieldLength(aChecklistFieldTypeName: String?): String {
        return when (aChecklistFieldTypeName) {
            CommonValues.TinyInteger -> "3"
            CommonValues.SmallInteger -> "5"
            CommonValues.Integer, CommonValues.Int_ChechlistCore -> "10"
            CommonValues.BigInteger -> "19"
            CommonValues.Percentage -> "6"
            CommonValues.SmallMoney_ChechlistCore -> "10"
            CommonValues.BigMoney_ChechlistCore -> "19"
            else -> ""
        }
    }

    fun setCalenderEditTextInputType(aEditText: EditText) {
        // Switches the field to date-time input, so the keyboard offers digits and date
        // separators.
        aEditText.inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_NORMAL
    }

    /**
     * Limits the digits after the decimal point to the field's decimalPlace.
     */
    fun setDecimalPoint(aEditText: EditText, aField: Field, aAllowDecimal: Boolean) {
        // A missing or non-numeric decimalPlace counts as 0, and then nothing on the field is
        // changed.
        val aPlaces = aField.decimalPlace?.toIntOrNull() ?: 0
        if (!aAllowDecimal || aPlaces <= 0) return
        // Switches the keyboard to signed decimal numbers before adding the filter.
        aEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        // The filter is added to the existing ones rather than replacing them, so a length cap set
        // before stays. A later setFiledLength call would remove it.
        aEditText.filters = aEditText.filters + InputFilter { source, start, end, dest, dstart, dend ->
            val aNew = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
            // Returning "" rejects the edit and null accepts it. With 2 places, typing 5 after
            // "12.34" gives three digits after the dot and is rejected.
            val aDot = aNew.indexOf('.')
            if (aDot >= 0 && aNew.length - aDot - 1 > aPlaces) "" else null
        }
    }

    /**
     * For a comma separated field the value is grouped in the Indian style when the field loses
     * focus, and shown as plain digits while it is edited.
     */
    fun setCommaSeparate(aEditText: EditText, aField: Field, aFieldSubType: FieldSubType?, aIsNumber: Boolean) {
        // Only the string "1" turns grouping on. Any other value leaves the field untouched.
        if (aField.isCommaSeperated != "1") return
        // The field's own length is kept so it can be restored when the field gains focus again.
        val aFieldLength = aField.fieldLength ?: ""
        val aText = aEditText.text.toString().trim()
        // Groups a value that is already present, so the field shows commas from the start and not
        // only after its first focus change.
        if (aText.isNotEmpty()) {
            val aGrouped = getIndianCurrencyFormat(aText)
            // The cap is raised to the grouped length before setText, because length filters also
            // apply to setText and would cut the commas off.
            setFiledLength(aEditText, aGrouped.length.toString())
            aEditText.setText(aGrouped)
        }
        // A view holds only one focus listener, so this replaces any focus listener set on the
        // field earlier.
        aEditText.setOnFocusChangeListener { _, hasFocus ->
            val aValue = aEditText.text.toString().trim()
            // On losing focus, a non-empty value is regrouped with a cap that fits the commas.
            if (!hasFocus) {
                if (aValue.isNotEmpty()) {
                    val aGrouped = getIndianCurrencyFormat(aValue)
                    setFiledLength(aEditText, aGrouped.length.toString())
                    aEditText.setText(aGrouped)
                }
            } else {
                // On gaining focus the commas are stripped first, while the wider cap still
                // applies. The field's own cap is then put back for typing.
                aEditText.setText(aValue.replace(",", ""))
                setFiledLength(aEditText, aFieldLength)
            }
        }
    }

    /**
     * "1234567.5" gives "12,34,567.5".
     */
    fun getIndianCurrencyFormat(aValue: String?): String {
        // Strips any existing commas first, so grouping a value that is already grouped gives the
        // same text again.
        val aPlain = (aValue ?: "").replace(",", "")
        val aSign = if (aPlain.startsWith("-")) "-" else ""
        // Splits only at the first dot. "1.2.3" keeps ".2.3" as its decimal part.
        val aParts = aPlain.removePrefix("-").split(".", limit = 2)
        var aInt = aParts[0]
        val aDecimal = if (aParts.size > 1) "." + aParts[1] else ""
        // Up to three digits need no separator, so "999.5" comes back as it is.
        if (aInt.length <= 3) return aSign + aInt + aDecimal
        // The last three digits form one group and the digits before them go in pairs. For
        // "1234567", the last group is "567" and "1234" remains.
        val aLast3 = aInt.takeLast(3)
        aInt = aInt.dropLast(3)
        val aGroups = ArrayList<String>()
        // Takes pairs from the right. "1234" gives "34" and then leaves "12", which is too short
        // to loop again.
        while (aInt.length > 2) {
            aGroups.add(0, aInt.takeLast(2))
            aInt = aInt.dropLast(2)
        }
        if (aInt.isNotEmpty()) aGroups.add(0, aInt)
        // Joins the pieces: "-1234567.5" gives "-12,34,567.5".
        return aSign + aGroups.joinToString(",") + "," + aLast3 + aDecimal
    }

    /**
     * Appends the symbol text of aSymbolID to the hint, e.g. "Amount ($)".
     */
    fun setSymbolHint(aContext: Context, aLayout: TextInputLayout, aSymbolID: String) {
        try {
            // Looks up the symbol row by id through the base helper. Only its symbolText is used.
            val aSymbolText = TKDbHelper(aContext).getSymbolData("Symbol", aSymbolID).symbolText
            if (!aSymbolText.isNullOrEmpty()) {
                // Colours only the appended part grey, by starting the span at the hint's old
                // length.
                val sb = SpannableStringBuilder()
                sb.append(aLayout.hint)
                val start = sb.length
                sb.append(" ($aSymbolText)")
                sb.setSpan(ForegroundColorSpan(ContextCompat.getColor(aContext, R.color.gray_font)), start, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                aLayout.hint = SpannedString(sb)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setTextAlignment(aAlignment: String?, aValue: TextView, aLabel: TextView) {
        // Compares case-insensitively. Anything other than right or center, null included, aligns
        // to the start.
        val aGravity = when (aAlignment?.lowercase()) {
            "right" -> Gravity.END or Gravity.CENTER_VERTICAL
            "center" -> Gravity.CENTER
            else -> Gravity.START or Gravity.CENTER_VERTICAL
        }
        // The value and its label always get the same gravity.
        aValue.gravity = aGravity
        aLabel.gravity = aGravity
    }

    /**
     * Draws the form field's OutlineBorderColor round the single line label, or round the web
     * container for the multi line subtypes.
     */
    fun borderColor(aField: MobileFormField, aSingle: TextView, aAutoGrow: WebView, aSubTypeName: String, aMulti: View, aContainer: ViewGroup) {
        try {
            // A colour that Color.parseColor cannot read throws IllegalArgumentException, which is
            // caught, and then no border is drawn.
            val aColor = aField.OutlineBorderColor
            if (aColor.isNullOrEmpty()) return
            val aBorder = GradientDrawable()
            // Draws a 2-pixel stroke around an otherwise transparent background.
            aBorder.setStroke(2, Color.parseColor(aColor))
            // A subtype name starting with "Single", in any case, puts the border on the label.
            // Every other subtype puts it on the container.
            if (aSubTypeName.startsWith("Single", ignoreCase = true)) aSingle.background = aBorder else aContainer.background = aBorder
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ---------- keyboard ----------

    fun hideKeyboard(aContext: Context?) {
        try {
            // A null context fails on !! and ends in the catch.
            val aImm = aContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Uses the activity's focused view. If the context is not an activity, or nothing has
            // focus, it falls back to a new View.
            val aView = (aContext as? Activity)?.currentFocus ?: View(aContext)
            aImm.hideSoftInputFromWindow(aView.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun show_keyboard(aActivity: Activity?) {
        // A null activity, or a failed cast, leaves the manager null, and then nothing is called.
        val aImm = aActivity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        @Suppress("DEPRECATION")
        aImm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    // ---------- text and numbers ----------

    fun createUniqueId(): String = UUID.randomUUID().toString()

    /** Drops one trailing character; "" stays "". */
    fun removeLastChar(aValue: String?): String {
        // Drops one character, so "abc," becomes "abc"; null and "" both give "".
        if (aValue.isNullOrEmpty()) return ""
        return aValue.substring(0, aValue.length - 1)
    }

    /** "a,b" gives "'a','b'" for an SQL IN list. */
    fun INConditionConverts(aValue: String?): String {
        // Each part is trimmed before it is quoted, so "a, b" gives "'a','b'". Null or "" gives ""
        // rather than empty quotes.
        if (aValue.isNullOrEmpty()) return ""
        return aValue.split(",").joinToString(",") { "'" + it.trim() + "'" }
    }

    /** Doubles single quotes for a quoted SQL value. */
    fun replaceString(aValue: String?): String = (aValue ?: "").replace("'", "''")

    /** "5.0" gives "5"; other numbers keep their decimals; text that is no number is returned. */
    fun doubleConverTOString(aValue: String?): String {
        // Text that does not parse as a number is returned as it is, and null returns "".
        val aDouble = aValue?.toDoubleOrNull() ?: return aValue ?: ""
        // A whole value loses its decimals, so "5.0" gives "5". "5.25" stays "5.25".
        return if (aDouble % 1.0 == 0.0) aDouble.toLong().toString() else aDouble.toString()
    }

    fun convertDecimalValue(aValue: String?, aDecimalPlace: String?): String {
        // Commas are removed before rounding half up. "1,234.567" with "2" gives "1234.57", and an
        // unreadable place count rounds to 0, giving "1235". Any failure returns the input
        // unchanged.
        return try {
            BigDecimal(aValue!!.replace(",", "")).setScale(aDecimalPlace?.toIntOrNull() ?: 0, RoundingMode.HALF_UP).toPlainString()
        } catch (e: Exception) {
            aValue ?: ""
        }
    }

    /**
     * Splits on the given separator, then passes each part through CommaSeparatedTrimmer.
     */
    fun stringToArray(aValue: String, aSeparator: String): ArrayList<String> =
        ArrayList(aValue.split(aSeparator).map(CommaSeparatedTrimmer))

    fun arrayToString(aList: Collection<String>, aSeparator: String): String = aList.joinToString(aSeparator)

    /**
     * Nulls and values that are not numbers count as 0, so "1.5", null and "x" sum to 1.5.
     */
    fun sumOFStringarray(aList: List<String?>): Double = aList.sumOf { it?.toDoubleOrNull() ?: 0.0 }

    fun isNullOrEmpty(aValue: String?): Boolean = aValue.isNullOrEmpty()

    /**
     * Matches against Android's built-in email address pattern. Null or "" is invalid.
     */
    fun isValidEmail(aValue: String?): Boolean = !aValue.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(aValue).matches()

    /**
     * Matches against Android's built-in web URL pattern.
     */
    fun isValidURL(aValue: String?): Boolean = !aValue.isNullOrEmpty() && Patterns.WEB_URL.matcher(aValue).matches()

    /**
     * Wraps the text in a full HTML page with a viewport meta tag, so a WebView lays it out at the
     * device's width.
     */
    fun convertTextToHTML(aValue: String?): String =
        "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>" + (aValue ?: "") + "</body></html>"

    /**
     * From API 24 the mode flag is required. The legacy mode gives the same spacing as the older
     * call.
     */
    fun fromHtml(aValue: String?): Spanned =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(aValue ?: "", Html.FROM_HTML_MODE_LEGACY)
        else @Suppress("DEPRECATION") Html.fromHtml(aValue ?: "")

    /**
     * The KPI value is a JSON object such as {"Name":"High","Color":"#F44336"}; its keys are
     * returned as a map (empty when there is no object).
     */
    fun GenericInidcator(aKPIValue: String?): HashMap<String, String> {
        // A blank value gives an empty map without trying to parse it.
        val aMap = HashMap<String, String>()
        if (aKPIValue.isNullOrBlank()) return aMap
        try {
            // Malformed JSON throws in the constructor, before any key is copied, so the map comes
            // back empty.
            val aObject = JSONObject(aKPIValue)
            // Every value is copied as text through optString, so numbers come back as their
            // string form.
            for (aKey in aObject.keys()) aMap[aKey] = aObject.optString(aKey)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return aMap
    }

    // ---------- files ----------

    fun getApplicationName(aContext: Context): String {
        // A labelRes of 0 means the label was given as a plain string. Otherwise the label is
        // resolved from its string resource.
        val aInfo = aContext.applicationInfo
        return if (aInfo.labelRes == 0) aInfo.nonLocalizedLabel.toString() else aContext.getString(aInfo.labelRes)
    }

    /** <external storage>/.<app name>, the app's file root. */
    fun getExternalPathDirectory(aContext: Context): String =
        Environment.getExternalStorageDirectory().toString() + File.separator + "." + getApplicationName(aContext)

    /**
     * Local path of a file downloaded for a module (<app root>/<module>/<name>), or "" when it is
     * not there.
     */
    fun getPathFromHttpUrl(aModuleInternalName: String?, aFileName: String?, aContext: Context): String {
        // With a null module name the file is looked up directly under the root. An empty file
        // name gives "" even when the folder exists.
        val aFile = File(File(getExternalPathDirectory(aContext), aModuleInternalName ?: ""), aFileName ?: "")
        return if (!aFileName.isNullOrEmpty() && aFile.exists()) aFile.absolutePath else ""
    }

    /** Local path of a downloaded module icon, or "" when it is not there. */
    fun getModuleIconsFromInternal(aIconID: String?, aContext: Context): String {
        // Icons are kept flat under the root as <id>.png.
        val aFile = File(getExternalPathDirectory(aContext), "$aIconID.png")
        return if (!aIconID.isNullOrEmpty() && aFile.exists()) aFile.absolutePath else ""
    }

    /**
     * Reports whether the icon for this id has already been downloaded.
     */
    fun checkifImageExists(aIconID: String?, aContext: Context): Boolean = getModuleIconsFromInternal(aIconID, aContext).isNotEmpty()

    /**
     * A null name gives false. A null folder makes the name count from the working directory.
     */
    fun fileExists(aFolder: File?, aName: String?): Boolean = aName != null && File(aFolder, aName).exists()

    fun fileChecklistExists(aFile: File?, aName: String?): Boolean = aFile != null && aFile.exists()

    /**
     * Takes the part after the last slash first, so dots in folder names are ignored.
     * "dir/report.PDF" gives "pdf", and "a.b/file" gives "".
     */
    fun getFileExt(aUrl: String?): String = (aUrl ?: "").substringAfterLast('/').substringAfterLast('.', "").lowercase()

    /**
     * Returns the part after the last slash, or the whole text when there is none.
     */
    fun splitFileName(aPath: String?): String = (aPath ?: "").substringAfterLast('/')

    /** "image", "video" or "document" (the IM wall's FileType values), by extension. */
    fun getFileType(aName: String?): String {
        // The extension is lower-cased first, so "IMG.JPG" counts as an image. Anything that is
        // not a listed image type or mp4 is a document.
        return when (getFileExt(aName)) {
            "jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff" -> "image"
            "mp4" -> "video"
            else -> "document"
        }
    }

    /** True when aExtension is among the allowed extensions (".jpg,.png" or "jpg,png"). */
    fun checkImageFileFormat(aAllowed: String?, aExtension: String?): Boolean {
        // An empty or null allowed list accepts every extension.
        if (aAllowed.isNullOrEmpty()) return true
        // Removes the leading dot on both sides and ignores case. ".JPG, .png" with "png" matches
        // because each entry is trimmed.
        return aAllowed.split(",").any { it.trim().removePrefix(".").equals(aExtension?.removePrefix("."), ignoreCase = true) }
    }

    /**
     * Picks the power of 1024 for the unit. For example, 500 gives 0, 2560 gives 1, and anything
     * of 1 GiB or more stays at 3.
     */
    private fun unitPower(aSize: Long): Int = when {
        aSize < 1024L -> 0
        aSize < 1024L * 1024 -> 1
        aSize < 1024L * 1024 * 1024 -> 2
        else -> 3
    }

    /** The unit a byte count is shown in: "B", "KB", "MB" or "GB". */
    fun getFileFormat(aSize: Long): String = listOf("B", "KB", "MB", "GB")[unitPower(aSize)]

    /** The byte count in its unit with aDecimals places, truncated: 2560 and "0" give "2". */
    fun getFileFormatAndSize(aSize: Long, aDecimals: String?): String =
        BigDecimal(aSize).divide(BigDecimal(1024.0.pow(unitPower(aSize))), aDecimals?.toIntOrNull() ?: 0, RoundingMode.DOWN).toPlainString()

    /**
     * A missing file gives null. Otherwise the size is shown with up to two decimals: 1536 bytes
     * gives "1.5 KB".
     */
    fun getFileSize(aFile: File): String? {
        if (!aFile.exists()) return null
        val aSize = aFile.length()
        return DecimalFormat("0.##").format(aSize / 1024.0.pow(unitPower(aSize))) + " " + getFileFormat(aSize)
    }

    /** "1.2 MB / 3.5 MB". */
    fun getProgressDisplayLine(aCurrentBytes: Long, aTotalBytes: Long): String =
        toMB(aCurrentBytes) + " / " + toMB(aTotalBytes)

    /**
     * Locale.ENGLISH keeps a dot as the decimal mark on every device. 1572864 bytes gives "1.50
     * MB".
     */
    private fun toMB(aBytes: Long): String = String.format(Locale.ENGLISH, "%.2f MB", aBytes / (1024.0 * 1024.0))

    /**
     * Returns the image height read from the file header only. The bitmap itself is never decoded.
     */
    fun getImageSize(aPath: String?): Int = decodeBounds(aPath).outHeight

    fun getImagewidth(aPath: String?): Int = decodeBounds(aPath).outWidth

    /**
     * inJustDecodeBounds fills only outWidth and outHeight, so no pixel memory is allocated.
     */
    private fun decodeBounds(aPath: String?): BitmapFactory.Options {
        val aOptions = BitmapFactory.Options()
        aOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(aPath, aOptions)
        return aOptions
    }

    /**
     * Text that is not valid Base64 throws and gives null. Bytes that are not an image make
     * decodeByteArray give null as well.
     */
    fun StringToBitMap(aValue: String?): Bitmap? {
        return try {
            val aBytes = Base64.decode(aValue, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(aBytes, 0, aBytes.size)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. Base64.DEFAULT breaks the output
     * into lines.
     */
    fun BitMapToString(aBitmap: Bitmap): String {
        val aStream = ByteArrayOutputStream()
        aBitmap.compress(Bitmap.CompressFormat.PNG, 100, aStream)
        return Base64.encodeToString(aStream.toByteArray(), Base64.DEFAULT)
    }

    /** Saves a checklist signature under <app root>/<folder> and returns its path. */
    fun bitmapToFileChecklistCoreInfo(aBitmap: Bitmap?, aContext: Context?, aFolder: String): String {
        // A null bitmap or context gives "" without touching the file system.
        if (aBitmap == null || aContext == null) return ""
        return try {
            val aDir = File(getExternalPathDirectory(aContext), aFolder)
            // mkdirs creates the whole folder chain when it is missing and does nothing when it
            // exists.
            aDir.mkdirs()
            // The millisecond timestamp in the name keeps signatures saved one after another in
            // the same folder apart.
            val aFile = File(aDir, "SIGN_" + getCurrentDateTimeWithMilliSec() + ".png")
            // use closes the stream even when compress throws.
            FileOutputStream(aFile).use { aBitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            aFile.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /** Copies a picked file under <app root>/<folder> with a time-stamped name; returns the copy's path. */
    fun copyImageandRenameChecklistCoreInfo(aPath: String, aContext: Context?, aFolder: String, aPrefix: String?): String {
        // On an empty path, a null context or a failed copy, the original path comes back, so the
        // caller keeps using the picked file.
        if (aPath.isEmpty() || aContext == null) return aPath
        return try {
            val aSource = File(aPath)
            val aDir = File(getExternalPathDirectory(aContext), aFolder)
            aDir.mkdirs()
            // Keeps the source's extension behind the prefix and timestamp. copyTo with true
            // overwrites a file of the same name.
            val aTarget = File(aDir, (aPrefix ?: "") + getCurrentDateTimeWithMilliSec() + "." + aSource.extension)
            aSource.copyTo(aTarget, true).absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            aPath
        }
    }

    fun setImageDisplayType(aImageView: ImageView, aType: String?) {
        // Accepts either the code or the named constant. Any other value, null included, crops to
        // fill the view.
        aImageView.scaleType = when (aType) {
            "1", CommonValues.ImageLabel_FitCenter -> ImageView.ScaleType.FIT_CENTER
            "3", CommonValues.ImageLabel_ShowFullImage -> ImageView.ScaleType.CENTER_INSIDE
            else -> ImageView.ScaleType.CENTER_CROP
        }
    }

    fun setDocumentIcon(aPreview: ImageView, aTypeIcon: ImageView, aExtension: String?) {
        // Picks the preview icon from the lower-cased extension. Unknown extensions get the
        // generic icon.
        val aExt = (aExtension ?: "").lowercase()
        aPreview.setImageResource(
            when (aExt) {
                "pdf" -> R.drawable.ic_doc_pdf
                "doc", "docx" -> R.drawable.ic_doc_wrd
                "xls", "xlsx", "xlr", "csv" -> R.drawable.ic_doc_xls
                "ppt", "pptx", "pps" -> R.drawable.ic_doc_ppt
                "txt", "msg" -> R.drawable.ic_doc_txt
                "rtf" -> R.drawable.ic_doc_rtf
                "mp3" -> R.drawable.ic_doc_aud
                "jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff" -> R.drawable.ic_img_file
                "mp4" -> R.drawable.ic_vid_file
                else -> R.drawable.ic_doc_unk
            }
        )
        // Runs getFileType on a made-up name "x.<ext>", so the same extension rules decide between
        // the image, video and document badges.
        aTypeIcon.setImageResource(
            when (getFileType("x.$aExt")) {
                "image" -> R.drawable.ic_doc_img
                "video" -> R.drawable.ic_doc_vid
                else -> R.drawable.ic_doc_doc
            }
        )
    }

    /**
     * Null or empty input returns before any work.
     */
    fun openFile(aPath: String?, aContext: Context?) {
        try {
            if (aPath.isNullOrEmpty() || aContext == null) return
            val aFile = File(aPath)
            // The FileProvider authority must be the package name plus ".provider". A file outside
            // the provider's configured paths throws here and ends in the alert.
            val aUri = FileProvider.getUriForFile(aContext, aContext.packageName + ".provider", aFile)
            val aMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(aFile.extension.lowercase()) ?: "*/*"
            val aIntent = Intent(Intent.ACTION_VIEW).setDataAndType(aUri, aMime)
            // The read grant lets the viewer open the content URI. NEW_TASK lets a non-activity
            // context start the viewer.
            aIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            aContext.startActivity(aIntent)
        } catch (e: Exception) {
            e.printStackTrace()
            // Reached when no app handles the type or the URI cannot be built.
            showAlert(aContext, "No application found to open this file")
        }
    }

    /**
     * Opens any URL with ACTION_VIEW; showAppUpdateDialog uses it for the download link too.
     */
    fun openYouTube(aUrl: String, aContext: Context?) {
        try {
            aContext?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(aUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ---------- downloads ----------

    /**
     * Opens aFile; when it is not on the device yet it is downloaded first (PRDownloader).
     */
    fun downloadFileToOpen(aContext: Context, aUrl: String, aFile: File, aName: String) {
        // A file that is already there opens straight away, with no network call.
        if (aFile.exists()) {
            openFile(aFile.absolutePath, aContext)
            return
        }
        // A shared boolean box that the listeners can set from their callbacks.
        val mResult = Ref.BooleanRef()
        // Saves into aFile's folder under aName. Completion opens aFile, so aName has to equal
        // aFile's name for the open to find the download.
        PRDownloader.download(aUrl, aFile.parent, aName).build()
            .setOnStartOrResumeListener(ManualStartOrResumeListener)
            .setOnPauseListener(ManualPauseListener)
            .setOnCancelListener(ManualCancelListener(mResult))
            .setOnProgressListener(ManualProgressListener)
            .start(object : OnDownloadListener {
                // Runs when the download finishes, and opens the new file the same way as a local
                // one.
                override fun onDownloadComplete() {
                    mResult.element = true
                    openFile(aFile.absolutePath, aContext)
                }

                // A failed download only shows an alert. Nothing is retried.
                override fun onError(error: com.downloader.Error?) {
                    mResult.element = false
                    showAlert(aContext, "File not downloaded")
                }
            })
    }

    /**
     * Starts a download of aUrl into aFolder/aName (Fast Android Networking). The download runs in
     * the background, so the result is the flag at the time of return.
     */
    fun makeDownloadNew(aUrl: String?, aFolder: File, aName: String): Boolean {
        // The box is passed to NewDownloadListener, which can set it once the download ends.
        val mResult = Ref.BooleanRef()
        AndroidNetworking.download(aUrl, aFolder.absolutePath, aName).build()
            .setAnalyticsListener(NewAnalyticsListener())
            .setDownloadProgressListener(NewProgressListener())
            .startDownload(NewDownloadListener(mResult))
        // startDownload returns before the transfer ends, so this value cannot be taken as the
        // download's outcome.
        return mResult.element
    }

    /**
     * Caches every checklist entry signature that is a URL and not yet under
     * <app root>/Checklist/<module internal name>.
     */
    fun downloadChecklistSignature(aContext: Context) {
        // Creates the checklist helper used for both the signature query and the module lookup.
        try {
            val aChecklistHelper = TKDbHelperChecklist(aContext)
            val aRows = ArrayList<Pair<String, String>>()
            // The http% pattern is bound as a value, so only signatures already on the server are
            // listed.
            aChecklistHelper.readableDatabase.rawQuery(
                "SELECT SignatureImageURL, ChecklistEntryID FROM " + CommonValues.TABLE_CHECKLISTENTRYSIGNATURES + " WHERE SignatureImageURL LIKE ?",
                arrayOf("http%")
            ).use { while (it.moveToNext()) aRows.add(Pair(it.getString(0), it.getString(1) ?: "")) }
            // Each download starts without waiting for the one before, so they run side by side.
            for ((aUrl, aEntryID) in aRows) {
                // Finds the entry's module, then its internal name, to choose the folder.
                val aModuleName = aChecklistHelper.getModuleInternalName("Module", aChecklistHelper.getChecklistModuleID(aEntryID))
                val aFolder = File(getExternalPathDirectory(aContext), aContext.getString(R.string.checklist) + "/" + aModuleName)
                val aName = aUrl.substringAfterLast('/')
                // A signature already cached under the same file name is skipped.
                if (!fileExists(aFolder, aName)) {
                    AndroidNetworking.download(aUrl, aFolder.absolutePath, aName).build()
                        .setAnalyticsListener(ChecklistAnalyticsListener())
                        .setDownloadProgressListener(ChecklistProgressListener(Ref.ObjectRef()))
                        .startDownload(ChecklistDownloadListener())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Caches the organisation logo (the first "Logo" column of table Organisation holding a URL)
     * under <app root>/AppLogo and keeps its local path in pref "AppLogo".
     */
    fun downloadAppLogo(aContext: Context) {
        // Reads only the first Organisation row. use closes the cursor, even through the return
        // inside it.
        try {
            TKDbHelper(aContext).readableDatabase.rawQuery("SELECT * FROM " + CommonValues.ORGANISATION_TABLE + " LIMIT 1", null).use { aCursor ->
                if (!aCursor.moveToFirst()) return
                // Takes the first column whose name contains "Logo" in any case. With no such
                // column the URL is null and the method returns.
                val aColumn = aCursor.columnNames.indexOfFirst { it.contains("Logo", true) }
                val aUrl = if (aColumn >= 0) aCursor.getString(aColumn) else null
                // Only a value starting with http in any case is downloaded. A local path is left
                // alone.
                if (aUrl.isNullOrEmpty() || !aUrl.startsWith("http", true)) return
                val aFolder = File(getExternalPathDirectory(aContext), CommonValues.APPLOGO_FOLDER_NAME)
                val aName = aUrl.substringAfterLast('/')
                // The download's result is not waited for.
                makeDownloadNew(aUrl, aFolder, aName)
                // The pref is written right after the download starts, so it may name a file that
                // is not yet on disk.
                TKPrefs.putString("AppLogo", File(aFolder, aName).absolutePath)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ---------- device ----------

    fun getDeviceId(aContext: Context): String =
        Settings.Secure.getString(aContext.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * Gives the Android release name, such as "14".
     */
    fun getOSVersion(): String = Build.VERSION.RELEASE ?: ""

    @get:JvmName("osVersionProp")
    val osVersion: String get() = getOSVersion()

    /**
     * Gives the manufacturer, then the model, with a space between them.
     */
    fun getAndroidDeviceModel(): String = Build.MANUFACTURER + " " + Build.MODEL

    @get:JvmName("androidDeviceModelProp")
    val androidDeviceModel: String get() = getAndroidDeviceModel()

    /**
     * Gives the zone id, such as "Asia/Kolkata", not an offset.
     */
    fun getDeviceTimeZone(): String = TimeZone.getDefault().id

    @get:JvmName("deviceTimeZoneProp")
    val deviceTimeZone: String get() = getDeviceTimeZone()

    /** Screen diagonal in inches. */
    fun getScreenSize(aContext: Context): Double {
        // Physical size from pixels and dots per inch on each axis: 1080 px at 400 dpi is 2.7
        // inches across and 2400 px is 6 inches tall.
        val aMetrics: DisplayMetrics = aContext.resources.displayMetrics
        val aWidth = aMetrics.widthPixels / aMetrics.xdpi.toDouble()
        val aHeight = aMetrics.heightPixels / aMetrics.ydpi.toDouble()
        // Pythagoras on the two sides gives the diagonal: the square root of 7.29 + 36 is about
        // 6.58 inches.
        return sqrt(aWidth * aWidth + aHeight * aHeight)
    }

    /**
     * The height in pixels of the current display metrics.
     */
    fun getDeviceHeight(aContext: Context): Int = aContext.resources.displayMetrics.heightPixels

    fun getDevicewidth(aContext: Context): Int = aContext.resources.displayMetrics.widthPixels

    /**
     * True when the server's version code is newer than the installed one.
     */
    fun checkAppUpdateMain(aContext: Context, aVersionCode: String): Boolean {
        // Reads the installed integer versionCode. A server code that is not a number counts as 0,
        // so "12" against an installed 11 is newer, and "abc" never is.
        return try {
            @Suppress("DEPRECATION")
            val aInstalled = aContext.packageManager.getPackageInfo(aContext.packageName, 0).versionCode
            (aVersionCode.toIntOrNull() ?: 0) > aInstalled
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Update dialog: OK opens the download URL; a forced update has no Cancel, and Back closes the
     * app (AppUpdateKeyListener).
     */
    fun showAppUpdateDialog(aActivity: Activity, aUpdate: AppVersionUpdates) {
        // Reuses the clear-data dialog layout and hides its sync line. Turning off cancel means
        // Back alone never closes it.
        val aDialog = Dialog(aActivity)
        aDialog.setContentView(R.layout.dialog_cleardata)
        aDialog.setCancelable(false)
        // Shows the server's comments when present. Otherwise it builds a message from the new
        // version name.
        aDialog.findViewById<TextView>(R.id.tv_htmltag_value).text =
            if (aUpdate.getComments().isNullOrEmpty()) "A new version " + aUpdate.getAppVersion() + " is available" else aUpdate.getComments()
        aDialog.findViewById<TextView>(R.id.txt_html_syn).visibility = View.GONE
        val aCancel = aDialog.findViewById<TextView>(R.id.txt_html_cancel)
        aCancel.setOnClickListener(AppUpdateDismissListener(aDialog))
        // Only the string "1" forces the update. A forced update hides Cancel and hands Back to
        // AppUpdateKeyListener.
        if (aUpdate.getIsForceUpdate() == "1") {
            aCancel.visibility = View.GONE
            aDialog.setOnKeyListener(AppUpdateKeyListener(aActivity))
        }
        // OK opens the download link but leaves the dialog open.
        aDialog.findViewById<TextView>(R.id.txt_html_ok).setOnClickListener {
            openYouTube(aUpdate.getAppDownloadURL() ?: "", aActivity)
        }
        aDialog.show()
    }

    // ---------- permissions ----------

    /**
     * True when camera and storage are already granted; otherwise asks for them (Dexter) and
     * returns false. Permanently denied permissions lead to the app's settings.
     */
    fun requestPermission(aActivity: Activity?): Boolean {
        // With no activity, nothing is asked and the method returns false.
        if (aActivity == null) return false
        val aPermissions = listOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Returns at once when all three permissions are already granted.
        if (aPermissions.all { ContextCompat.checkSelfPermission(aActivity, it) == PackageManager.PERMISSION_GRANTED }) return true
        // The request runs without blocking. The caller gets false now and has to repeat its
        // action once the user grants.
        Dexter.withContext(aActivity)
            .withPermissions(aPermissions)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // Only a permanent denial leads to the settings dialog. An ordinary denial
                    // just leaves the permissions missing.
                    if (report.isAnyPermissionPermanentlyDenied) showSettingsDialog(aActivity)
                }

                // Continues the request without showing its own explanation first.
                override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
                    token.continuePermissionRequest()
                }
            })
            .withErrorListener(PermissionErrorIgnorer)
            .onSameThread()
            .check()
        // Reached only when a request was started.
        return false
    }

    private fun showSettingsDialog(aActivity: Activity) {
        // The settings button opens this app's details page, where the permissions can be switched
        // on.
        AlertDialog.Builder(aActivity)
            .setTitle(aActivity.getString(R.string.app_name))
            .setMessage("This app needs permissions. You can grant them in app settings.")
            .setPositiveButton("Go to settings") { di, _ ->
                di.dismiss()
                aActivity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", aActivity.packageName, null)))
            }
            .setNegativeButton(CommonValues.NEGATIVE_BTN_CANCEL, SettingsDismissListener)
            .show()
    }

    // ---------- notifications and screens ----------

    /** The unread count on notification_count_txt ("99+" above 99, hidden at 0). */
    fun setNotificationCount(aDbHelper: TKDbHelper, aView: View) {
        // Any failure, such as a missing badge view, is caught and leaves the badge as it was.
        try {
            val aCount = aDbHelper.getNotificationCount()
            val aText = aView.findViewById<TextView>(R.id.notification_count_txt)
            // A count of 0 hides the badge.
            aText.visibility = if (aCount == 0) View.GONE else View.VISIBLE
            // A count above 99 shows the MORE_NOTIFICATION text. For example 150 shows that text,
            // and 42 shows "42".
            aText.text = if (aCount > 99) CommonValues.MORE_NOTIFICATION else aCount.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The count on the badge of a screen with navigation; a tap on the badge opens the notification list. */
    fun setNotificationCountwithNavigation(aDbHelper: TKDbHelper, aView: View, aFragmentManager: TKFragmentManager) {
        // Sets the count first, then makes the badge layout open the list. A layout that is
        // missing just gets no click listener.
        setNotificationCount(aDbHelper, aView)
        aView.findViewById<View>(R.id.notification_count_layout)?.setOnClickListener(NotificationClickListener(aFragmentManager))
    }

    fun callNotificationListFragment(aFragmentManager: TKFragmentManager) {
        // Puts the notification list into the main container through TKFragmentManager, with no
        // arguments.
        aFragmentManager.updateContent(TKNotificationListFragment(), "TKNotificationListFragment", null)
    }

    /** The fragment in the main container (the one TKFragmentManager.updateContent fills). */
    fun getCurrentFragment(aActivity: FragmentActivity): Fragment? =
        aActivity.supportFragmentManager.findFragmentById(R.id.main_container)

    // ---------- local data ----------

    /**
     * Wipes the local database (it is created again at the next login) and ends the stored session,
     * so the login screen shows and the next login runs the first sync.
     */
    fun clearData(aContext: Context, aDbHelper: TKDbHelper) {
        // The session flag is cleared before the delete, so the user is logged out even if the
        // delete fails.
        TKPrefs.putBoolean("login_status", false)
        try {
            // Closes the helper first, so its open connection does not hold the database file
            // while it is deleted.
            aDbHelper.close()
            aContext.deleteDatabase(CommonValues.DATABASE_NAME)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Removes the checklist entry rows made on the device once the server has them. */
    fun clear_check_list_entry(aDbHelper: TKDbHelper) {
        // Uses the writable database of the helper passed in.
        val aDb = aDbHelper.writableDatabase
        for (aTable in listOf(
            CommonValues.TABLE_CHECKLISTENTRY, CommonValues.TABLE_CHECKLISTENTRYCOMMENTS, CommonValues.TABLE_CHECKLISTENTRYQUES_ANSWER,
            CommonValues.TABLE_CHECKLISTENTRYQUES_MULTIPLE, CommonValues.TABLE_CHECKLISTENTRYSIGNATURES, CommonValues.TABLE_CHECKLISTENTRYQUES_SIGNATURES,
            CommonValues.TABLE_CHECKLISTENTRYCORE_VALUES, CommonValues.TABLE_CHECKLISTENTRYCORE_MULTIPLE
        )) {
            // Each table is in its own try, so a table that is missing does not stop the others.
            // Only rows with IsLocal '1' are deleted.
            try {
                aDb.delete(aTable, "IsLocal = ?", arrayOf("1"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Stores an IM wall audit entry (made on the device, IsLocal "1") for a record of aModule.
     */
    fun saveIMWall(aActionType: String, aValue: String?, aModule: Module, aContext: Context, aRecordID: String?) {
        try {
            // Takes the UTC time from the original pattern into the database date-time form used
            // in CreatedOn and ModifiedOn.
            val aNow = convertDateTime(getUTCTime(), CommonValues.DATE_TIME_FORMAT_FOR_ORIGINAL, CommonValues.DB_DATETIME_FORAMT)
            val aMessage = ItemMessage()
            // The new row's id is an upper-cased random UUID.
            aMessage.iMWallID = createUniqueId().uppercase()
            aMessage.iMWallName = ""
            aMessage.moduleID = aModule.moduleID
            aMessage.recordID = aRecordID
            aMessage.moduleInternalName = aModule.internalName
            aMessage.isActive = "1"
            aMessage.createdOn = aNow
            // The login id goes into both CreatedBy and ModifiedBy, with the same time in both.
            aMessage.createdBy = getCurrentUser()
            aMessage.modifiedOn = aNow
            aMessage.modifiedBy = getCurrentUser()
            aMessage.isDeleted = "0"
            aMessage.actionType = aActionType
            aMessage.fileType = ""
            aMessage.fileURL = ""
            aMessage.comments = aValue ?: ""
            aMessage.fileName = ""
            aMessage.deletedOn = ""
            aMessage.deletedBy = ""
            // IsLocal "1" marks the entry as made on the device, so it can be told apart from rows
            // pulled from the server.
            aMessage.isLocal = "1"
            // Any failure while building or inserting is caught, and then no entry is stored.
            TKInsertHelper(aContext).insertToIMWall(aMessage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The rows of aTable in the JSON "Data" object, as column maps for dbInsertData. */
    fun insertIsActiveZeroTables(aData: JSONObject, aTable: String): ArrayList<HashMap<String, String>> {
        // A table key missing from Data gives an empty list.
        val aRows = ArrayList<HashMap<String, String>>()
        val aArray = aData.optJSONArray(aTable) ?: return aRows
        for (i in 0 until aArray.length()) {
            val aObject = aArray.getJSONObject(i)
            val aRow = HashMap<String, String>()
            // Each column name is wrapped in single quotes, as dbInsertData expects. optString
            // turns a JSON null into the text "null".
            for (aKey in aObject.keys()) aRow["'$aKey'"] = aObject.optString(aKey)
            aRows.add(aRow)
        }
        return aRows
    }

    /** False for the system columns and the row's id column, which say nothing about a change. */
    fun auditSystemFieldsSubGrid(aKey: String, aIdKey: String?): Boolean =
        aKey !in listOf("CreatedOn", "CreatedBy", "ModifiedOn", "ModifiedBy", "IsDeleted", "IsLocal", "IsActive", "isEdited", aIdKey)

    /** Renumbers the rows' AutoSequenceNo 1..n in list order. */
    fun reOrderPosition(aList: MutableList<out MutableMap<String, String>>) {
        // The number is the row's position plus one, and only rows that already hold the key get
        // it. Rows with, without and with the key become 1, unchanged, 3.
        for (i in aList.indices) if (aList[i].containsKey(CommonValues.AUTOSEQUENCE_NO)) aList[i][CommonValues.AUTOSEQUENCE_NO] = (i + 1).toString()
    }

    /** Orders the rows by AutoSequenceNo. */
    fun reOrderPositionfromArray(aList: MutableList<out Map<String, String>>) {
        // A missing or non-numeric number sorts last. sortBy is stable, so rows with equal numbers
        // keep their order.
        aList.sortBy { it[CommonValues.AUTOSEQUENCE_NO]?.toIntOrNull() ?: Int.MAX_VALUE }
    }

    /**
     * Copies each mapped subgrid field to its core field of record aRecordID: numeric subtypes get
     * the sum over the record's rows, the others the last row's value.
     */
    fun updateSubgridValueToCoreValue(aRecordID: String, aList: List<SubgridFieldToCoreField>, aDbHelper: TKDbHelper) {
        // Uses one writable database for all the mappings.
        val aDb = aDbHelper.writableDatabase
        for (aMap in aList) {
            // Each mapping has its own try, so one mapping with a bad table or column does not
            // stop the rest.
            try {
                // Reads the live subgrid rows of the record. Their key column is the core table's
                // name followed by "ID".
                val aValues = ArrayList<String>()
                aDb.rawQuery(
                    "SELECT \"" + aMap.subgridFieldInternalName + "\" FROM \"" + aMap.subgridInternalName + "\" WHERE \"" + aMap.tableName + "ID\" = ? AND IFNULL(IsDeleted,'0') = '0'",
                    arrayOf(aRecordID)
                ).use { while (it.moveToNext()) aValues.add(it.getString(0) ?: "") }
                // Only these numeric subtypes are summed. Every other subtype copies a single
                // value.
                val aNumeric = aMap.fieldSubTypeInternalName in listOf(
                    CommonValues.Integer, CommonValues.Decimal, CommonValues.Numeric, CommonValues.BigInt, CommonValues.SmallInt,
                    CommonValues.TinyInt, CommonValues.BigMoney, CommonValues.SmallMoney, CommonValues.Percentage
                )
                // summed as BigDecimal, so decimal values such as 0.1 + 0.2 give exactly 0.3
                val aValue = if (aNumeric) aValues.sumOf { it.replace(",", "").toBigDecimalOrNull() ?: BigDecimal.ZERO }.stripTrailingZeros().toPlainString() else aValues.lastOrNull() ?: ""
                // Sets IsLocal to '1' together with ModifiedOn and ModifiedBy, so the changed core
                // row is picked up as a device change.
                aDb.execSQL(
                    "UPDATE \"" + aMap.tableName + "\" SET \"" + aMap.coreFieldInternalName + "\" = ?, IsLocal = '1', ModifiedOn = ?, ModifiedBy = ? WHERE \"" + aMap.tableName + "ID\" = ?",
                    arrayOf(aValue, getUTCTime(), getCurrentUser(), aRecordID)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // ---------- security ----------

    /** The subgrid rule of the current user's role, if the list has one. */
    fun checkSubgridSecurityRole(aContext: Context?, aList: List<SecurityRoleForMobileSubgrid>?): SecurityRoleForMobileSubgrid? {
        // A null context or an empty rule list gives null.
        if (aContext == null || aList.isNullOrEmpty()) return null
        val aInfo = getCurrentUserInfo()
        // Finds the user's role from the roleID and organisationID of the stored user info.
        val aRoleID = TKDbHelper(aContext).getSecurityRole("SecurityRole", aInfo.roleID, aInfo.organisationID)?.securityRoleID
        // Compares ids case-insensitively; the first match wins, and no match or no role gives
        // null.
        return aList.firstOrNull { it.securityRoleID.equals(aRoleID, ignoreCase = true) }
    }

    fun getMobileSubgriSecurityRole(aContext: Context?, aSubGrid: MobileSubgrid): SecurityRoleForMobileSubgrid {
        // Any failure, including a null context, gives an empty rule object, so callers get no
        // null.
        return try {
            val aDbHelper = TKDbHelper(aContext!!)
            val aInfo = getCurrentUserInfo()
            val aRole = aDbHelper.getSecurityRole("SecurityRole", aInfo.roleID, aInfo.organisationID)
            // A user without a role also gets an empty rule object.
            if (aRole == null) SecurityRoleForMobileSubgrid()
            else aDbHelper.getSubgridSecurityRole(aSecurityRoleID = aRole.securityRoleID ?: "", aMobileSubgridID = aSubGrid.MobileSubgridID ?: "")
        } catch (e: Exception) {
            SecurityRoleForMobileSubgrid()
        }
    }

    // ---------- retained filters ----------

    /**
     * Saves the filter values of a view list in the retain store (save = true) or forgets them.
     * Each value keeps, as textValue, the names its field shows (setRetain shows them again).
     */
    fun toRetainFilterSearchSave(aContext: Context?, aList: List<CommonSaveValue>?, aMobileViewListID: String, aSave: Boolean) {
        // When not saving, or when the list is null, "" is stored under the view list id, which
        // clears the saved filters.
        val aSaved = JsonArray()
        // A new Gson per value writes the value's fields. textValue is added only when a context
        // is at hand to look the names up.
        if (aSave && aList != null) for (aValue in aList) aSaved.add(Gson().toJsonTree(aValue).asJsonObject.apply {
            if (aContext != null) addProperty("textValue", shownText(TKDbHelper(aContext), aValue))
        })
        TKPrefs.putStringRetain(aMobileViewListID, if (aSave && aList != null) aSaved.toString() else "")
    }

    /** The names a lookup or fixed-list filter field shows for its IDs, as its choice dialog puts them ("" for others). */
    private fun shownText(aDbHelper: TKDbHelper, aValue: CommonSaveValue): String {
        // Splits the comma list of ids and drops empty parts, so a value such as "a,,b" gives two
        // ids.
        val aIds = (aValue.value ?: "").split(",").filter { it.isNotEmpty() }
        // The lookup's module is worked out before the checks, even for fields that are not
        // lookups.
        val aModule = aDbHelper.getModuleInternalName("Module", aDbHelper.getFiledLookupID("FieldLookup", aValue.fieldID))
        // With no ids the result is "" at once.
        val aChoices = when {
            aIds.isEmpty() -> return ""
            // A fixed list offers the values of the field's own list.
            aValue.fieldType == "FixedList" -> aDbHelper.getListValue("ListValue", aDbHelper.getFieldListID("FieldList", aValue.fieldID))
            aValue.fieldType != "LookupFull" && aValue.fieldType != "LookupLite" -> return ""
            // The creator, modifier and deleter columns offer the logins instead of module
            // records.
            aValue.internalName in listOf("CreatedBy", "ModifiedBy", "DeletedBy") -> aDbHelper.getAllLoginsInfo()
            aModule.equals("User", ignoreCase = true) -> aDbHelper.getAssignedList()
            else -> return aIds.joinToString(",") { aDbHelper.getBusinessName(aModule, it) }
        }
        // Keeps only the choices whose id was saved and joins their text. The order follows the
        // choice list, not the saved ids.
        return aChoices.filter { it.listValueID in aIds }.joinToString(",") { it.textField ?: "" }
    }

    /**
     * Puts saved filter values back into the filter fields of aView (matched by the field tags'
     * internalName).
     */
    fun setRetain(aContext: Context, aSaved: JSONArray, aView: View) {
        // A view with no dynamic filter container leaves the method with nothing set.
        val aParent = aView.findViewById<ViewGroup>(R.id.ll_dynamic_filter) ?: return
        // Keys are matched in any case, because optIgnoreCase searches the object's names.
        for (aObject in (0 until aSaved.length()).map { aSaved.getJSONObject(it) }) {
            val aName = optIgnoreCase(aObject, "internalName")
            val aValue = optIgnoreCase(aObject, "value")
            // The shown text falls back from textValue to aDisplayValue to the raw value, so
            // entries saved without names still show something.
            val aText = optIgnoreCase(aObject, "textValue").ifEmpty { optIgnoreCase(aObject, "aDisplayValue") }.ifEmpty { aValue }
            for (aField in findTagged(aParent)) {
                // Entries with an empty internal name are skipped. Each entry is written into
                // every tagged field with that name.
                if (aName.isEmpty() || (aField.tag as FormTag).internalName != aName) continue
                // For a picker field, the ids go as the tag of the TextInputLayout two levels up
                // and the field shows the names. A plain field shows the raw value.
                if (aField.id == R.id.form_spinner_EDT) {
                    (aField.parent?.parent as? TextInputLayout)?.tag = aValue
                    aField.setText(aText)
                } else {
                    aField.setText(aValue)
                }
            }
        }
    }

    /**
     * Searches the views depth first, including nested groups. Only EditTexts tagged with a
     * FormTag are collected.
     */
    private fun findTagged(aGroup: ViewGroup): List<EditText> {
        val aFound = ArrayList<EditText>()
        for (i in 0 until aGroup.childCount) {
            val aChild = aGroup.getChildAt(i)
            if (aChild is EditText && aChild.tag is FormTag) aFound.add(aChild)
            else if (aChild is ViewGroup) aFound.addAll(findTagged(aChild))
        }
        return aFound
    }

    private fun optIgnoreCase(aObject: JSONObject, aKey: String): String {
        // The first key that matches in any case wins. A JSON null, which optString reads as
        // "null", becomes "".
        for (aName in aObject.keys()) if (aName.equals(aKey, ignoreCase = true)) return aObject.optString(aName).takeIf { it != "null" } ?: ""
        return ""
    }

    // ---------- attachments ----------

    /**
     * Compresses the picked images of a new record, then hands the attachments to aListener. The
     * form's own attachments are picked before the record has an id, so they get aRecordID here.
     */
    fun compressImageVideo(aContext: Context, aList: ArrayList<MobileLibraries>, aListener: videointerface, aRecordID: String, aModule: Module, aFromModule: Module?) {
        // Only attachments still without a record id get aRecordID. Those that already belong to a
        // record keep theirs.
        aList.filter { it.RecordID.isEmpty() }.forEach { it.RecordID = aRecordID }
        // Compression runs on the calling thread, and the listener is called only after it
        // finishes.
        compressImages(aContext, aList)
        aListener.onTaskCompleted(aList)
    }

    /** Compresses the picked images of an edited record, then hands the attachments to aListener. */
    fun editCompressImageVideo(aContext: Context, aList: ArrayList<MobileLibraries>, aListener: videointerface, aRecordID: String, aModule: Module, aFromModule: Module?) {
        // Edited records already have their ids, so the attachments are only compressed.
        compressImages(aContext, aList)
        aListener.onTaskCompleted(aList)
    }

    /** Each local image is replaced by a compressed copy beside it; videos and documents stay as they are. */
    private fun compressImages(aContext: Context, aList: ArrayList<MobileLibraries>) {
        // Each attachment has its own try, so one failed compression keeps that attachment's
        // original path and does not stop the rest.
        for (aLibrary in aList) {
            try {
                val aFile = File(aLibrary.LocalFilePath)
                // Files that are not images and files that are gone are skipped.
                if (getFileType(aFile.name) != "image" || !aFile.exists()) continue
                // The compressed copy is written beside the original as "CMP_" + name, and the
                // attachment then points at the copy.
                aLibrary.LocalFilePath = Compressor(aContext).setDestinationDirectoryPath(aFile.parent)
                    .compressToFile(aFile, "CMP_" + aFile.name).absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
