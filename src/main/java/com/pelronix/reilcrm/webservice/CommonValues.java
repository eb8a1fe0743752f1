/*
 * Collects the app's shared constants in one interface: lookup keys, table and column names,
 * user-facing message texts, date-format patterns, HTTP status and request codes, colours and
 * fixed GUID strings. Fields of an interface are implicitly public, static and final, so callers
 * read them as CommonValues.NAME or inherit them by implementing the interface. String and
 * primitive literals here are compile-time constants that the compiler copies into every class
 * using them, so a changed value only takes effect in classes that are recompiled. The
 * Color.parseColor results and the boxed Integer field are instead computed once, when the
 * interface is first initialized. Several names hold identical strings, so constants with
 * different names can compare equal.
 */
package com.pelronix.reilcrm.webservice;

import android.graphics.Color;

import com.pelronix.reilcrm.R;

public interface CommonValues {

    String AUTOSEQUENCE_NO = "AutoSequenceNo";
    String AUTO_COUNT_NUMBER = "AutoCountNumber";
    String AutoIncrement = "AutoIncrement";

    String MODULE_ID = "Module_ID";
    String BUSINESS_TABLE_NAME = "Business";
    String MODULE_TABLE_NAME = "Module";
    String LOG_TABLE_NAME = "LogDetails";
    String CON_LOG_TABLE_NAME = "ConnnectionLogDetails";
    String USER_TABLE_NAME = "User";
    String LOGIN_TABLE_NAME = "LoginInfo";
    String SAVEONTYPE_TABLE = "SaveOnType";
    String GLOBALSETTING_TABLE = "GlobalSettings";

    String BROADCAST_SYNC_WORK_STATUS = "TKV2_BROADCAST_SYNC_WORK_STATUS";

    /**
     * Entries are lowercase and carry no leading dot, so an extension taken from a file name needs
     * its dot removed and its case lowered before it can equal an entry; splitting the string on
     * commas gives 22 entries, with no spaces to trim.
     */
    String IMWall_SUPPORTED_FILE_FORMAT = "jpg,png,gif,jpeg,mp4,docx,doc,ppt,pdf,xls,xlsx,xlr,pptx,pps,rtf,txt,csv,msg,tif,tiff,bmp,mp3";

    /**
     * These are standard HTTP status codes: 200 OK, 201 Created, 202 Accepted, 401 Unauthorized
     * and 406 Not Acceptable, kept as ints so they compare directly with a numeric response code.
     */
    int STATUS_CODE_SUCCESS = 200; // success
    int STATUS_CODE_201 = 201;
    int STATUS_CODE_202 = 202;
    int STATUS_CODE_401 = 401;
    int STATUS_CODE_406 = 406;

    String DONECLICK = "_Done_Click";
    /**
     * Download states are digit strings rather than ints, running from DEFAULT "0" through
     * PROGRESS "1" and SUCCESS "2" to FAILURE "3", so a comparison must use equals on the string
     * and not numeric ordering.
     */
    String SUCCESS_FILEDOWNLOAD = "2";
    String PROGRESS_FILEDOWNLOAD = "1";
    String FAILURE_FILEDOWNLOAD = "3";

    String DEFAULT_FILEDOWNLOAD = "0";


    /**
     * The message contains tab characters on both sides of the colon, so in a log line the error
     * tag and its description appear as separate tab-delimited columns.
     */
    String THROW_ERROR = "SERVER_ERROR_RESPONSE_EXCEPTION\t:\terror response received from the server";
    String MOBILE_VIEW_TAB_ITEM = "mobile_view_tab";
    String LIST_TABLE_NAME = "List";
    String LIST_VALUE_TABLE_NAME = "ListValue";
    String SYMBOL_TABLE = "Symbol";
    String GLOBAL_FILE_FORMAT_TABLE_NAME = "GlobalFileFormat";
    String FILTER_CONDITION_VALUE_TABLE_NAME = "FilterConditionValue";
    String FILTER_CONDITION_TABLE_NAME = "FilterCondition";
    String FILTER_TABLE_NAME = "Filter";
    String FILTER_FUNCTION_FIELD_TYPE_TABLE_NAME = "FilterFunctionFieldTypeMapping";
    String FILTER_FUNCTION_TABLE_NAME = "FilterFunction";

    String FILE_SIZE_TYPE_TABLE_NAME = "FileSizeType";
    String TABLE_MOBILE_VIEW = "MobileView";
    String TABLE_MOBILE_VIEW_TAB = "MobileViewTab";
    String TABLE_MOBILE_VIEW_LIST = "MobileViewList";
    String TABLE_MOBILE_VIEW_LIST_FIELD = "MobileViewListField";
    String TABLE_MOBILE_VIEW_LIST_GROUP = "MobileViewListGroup";
    String TABLE_MOBILE_VIEW_LIST_COLUMN = "MobileViewListColumn";
    String FIELD_LIST_TABLE_NAME = "FieldList";
    String SECURITY_ROLE_TABLE = "SecurityRole";
    String SECURITY_FIELD_ROLE_TABLE = "SecurityFieldRole";
    String SECURITY_FORM_ROLE_TABLE = "SecurityFormRole";
    String SECURITY_VIEW_ROLE_TABLE = "SecurityViewRole";
    String SET_IsDisplayMenuEnabledinApp = "IsDisplayMenuEnabledinApp";
    String SET_DefaultModuleID = "DefaultModuleID";
    String SET_IsRetainFilterEnabled = "IsRetainFilterEnabled";
    String USER_MODULE_ID = "15100000-0000-0000-0000-151000000001";
    String SET_FileStorageRootPath = "FileStorageRootPath";
    String CHECKLISTLISTNUMBERKEY = "ListNumber";
    String CHECKLISTID = "ChecklistID";
    String CHECKLISTNAMEKEY = "ChecklistName";
    String TABLE_CHECKLIST = "Checklist";
    String TABLE_CHECKLISTKPIWEIGHTAGE = "ChecklistKPIWeightage";
    String TABLE_CHECKLISTFIELDS = "ChecklistFields";
    String TABLE_CHECKLISTFIXEDLIST = "ChecklistFixedList";
    String TABLE_CHECKLISTFIELDTYPE = "ChecklistFieldType";
    String TABLE_CHECKLISTHEADER = "ChecklistHeader";
    String TABLE_CHECKLISTQUESTIONS = "ChecklistQuestion";
    String TABLE_CHECKLISTQUESTIONTYPE = "ChecklistQuestionType";
    String TABLE_CHECKLISTQUESTIONSNOTES = "ChecklistNotes";
    String TABLE_CHECKLISTQUESTIONSRULES = "ChecklistQuesRules";
    String TABLE_CHECKLISTENTRY = "ChecklistEntry";
    String TABLE_CHECKLISTENTRYCOMMENTS = "ChecklistEntryComments";
    String TABLE_CHECKLISTENTRYQUES_ANSWER = "ChecklistEntryQuesAns";
    String TABLE_CHECKLISTENTRYQUES_MULTIPLE = "ChecklistEntryQuesMultiple";
    String TABLE_CHECKLISTENTRYSIGNATURES = "ChecklistEntrySignatures";
    String TABLE_CHECKLISTENTRYQUES_SIGNATURES = "ChecklistEntryQuesSignatures";
    String TABLE_CHECKLISTENTRYCORE_VALUES = "ChecklistEntryCoreValues";
    String TABLE_CHECKLISTENTRYCORE_MULTIPLE = "ChecklistEntryCoreMultiple";
    String TABLE_PUSHNOTIFICATIONS = "PushNotifications";
    String TABLE_Logins = "Logins";
    String TABLE_MOBILELIBRARIES = "MobileLibraries";
    String TABLE_ModuleCopyDataLogs = "ModuleCopyDataLogs";

    /**
     * The trailing space lets a field label be appended directly: "Please enter " + "Email" gives
     * "Please enter Email".
     */
    String ALERT_FOR_DYNAMIC_PREFIX = "Please enter ";
    String FILES = "files";
    String FILE_TYPE = "file_type";
    String IMAGE_POSITION = "img_pos";
    /**
     * Line-item modes are the strings "1" for insert and "2" for edit, compared by value with
     * equals.
     */
    String LINE_ITEM_INSERT = "1";
    String LINE_ITEM_EDIT = "2";

    String APPLOGO_FOLDER_NAME = "AppLogo";
    String ALERT_FOR_UPDATED = "Updated successfully ";
    String ALERT_FOR_INSERT = "Saved successfully ";
    String ALERT_FOR_FIELDLENGTH = "Value length is greater than field length";
    String HAS_DECIMAL_POINT = "The follwing value has the decimal point";
    String POSITIVE_BTN_YES = "Yes";
    String NEGATIVE_BTN_NO = "No";
    String NEGATIVE_BTN_CANCEL = "Cancel";
    String POSITIVE_BTN_OK = "Ok";
    String PLEASE_TRY_AGAIN_LATER = "Please try again later";
    String SERVER_NOT_REACHABLE = "Server not reachable. Please try again later";

    String VAL_ERROR_EMAIL = "valid email address ";

    /**
     * The trailing space separates the appended limit, so "The value must be greater than " + 10
     * reads "The value must be greater than 10".
     */
    String VAL_ERROR_GREATERTHAN = "The value must be greater than ";
    String VAL_ERROR_LESSTHAN = "The value must be less than";
    String VAL_ERROR_INBETWEEN = "The value must be between";

    String VAL_ERROR_WRONG_VALUE = "You've entered wrong value of ";
    String CANNOT_DIVIDE_BY_ZERO = "Cannot divide by Zero";

    /**
     * Color.parseColor turns "#RRGGBB" into an opaque ARGB int with alpha 0xFF, so "#4CAF50"
     * becomes 0xFF4CAF50 and "#FFFFFF" becomes 0xFFFFFFFF, which is -1 as a signed int; these
     * calls run during interface initialization and therefore need the Android Color class
     * available at that moment.
     */
    int ALERT_FAILURE = Color.parseColor("#F44336");
    int ALERT_SUCCESS = Color.parseColor("#4CAF50");
    int COLOUR_WHITE = Color.parseColor("#FFFFFF");

    //  DB & SQLite
    int DBVERSION = 1;
    /**
     * A raw resource id whose resource name, tk_v2, matches DATABASE_NAME without its ".db"
     * extension; renaming the resource changes the generated R field and breaks this reference at
     * compile time.
     */
    int DB_RAW_RESOURCES_ID = R.raw.tk_v2;
    String DATABASE_NAME = "tk_v2.db";
    String SYNCERROR = "Service connection error. Please try again!";

    /**
     * In SimpleDateFormat patterns "hh" is the 12-hour clock (01 to 12) and "HH" the 24-hour clock
     * (00 to 23), so 14:30 formats as "02:30" with TIME_FORAMT_HRS but "14:30" with the two HH
     * patterns below.
     */
    String TIME_FORAMT_HRS = "hh:mm";
    String DB_TIME_FORAMT_HRS = "HH:mm";
    String ORIGINAL_TIME_FORAMT = "HH:mm";


    /**
     * "aa" adds the AM/PM marker, so 14:30 formats as "02:30 PM" after the day, month and year;
     * without the marker a 12-hour time cannot be told apart from its morning counterpart when
     * parsed.
     */
    String DATETIME12HRS = "dd/MM/yyyy hh:mm aa";

    String DATE_FORAMT = "dd-MM-yyyy";
    String DATE_WTH_TIME_FORAMT_HRS = "dd-MM-yyyy HH:mm:ss";
    /**
     * Produces a 17-character run of digits with no separators: four for year, two each for month,
     * day, hour, minute and second, and three for milliseconds; fixed width means such strings
     * sort in time order.
     */
    String DATE_WTH_TIME_FORAMT_WITH_MILLI_SEC = "yyyyMMddHHmmssSSS";
    String DB_DATE_FORAMT = "yyyy-MM-dd";
    String ORIGINAL_DATE_FORAMT = "yyyy-MM-dd";
    /**
     * "SSS" writes milliseconds as three digits, so a stored value looks like "… 14:30:05.123",
     * and parsing a string that lacks the fraction with this pattern fails.
     */
    String DB_DATETIME_FORAMT = "yyyy-MM-dd HH:mm:ss.SSS";
    String ORIGINAL_DATETIME_FORAMT = "yyyy-MM-dd HH:mm:ss.SSS";
    String DATE_TIME_FORMAT_FOR_ORIGINAL = "yyyy-MM-dd HH:mm:ss";
    String DB_TIME_DD_MM = "dd-MM";
    String DATE_TIME_FORMAT_FOR_COMPLAINT_MIN = "yyyy-MM-dd HH:mm:ss";
    /**
     * "kk" counts hours 1 to 24, so midnight formats as "24:00:00" here while the "HH" patterns
     * give "00:00:00"; a value written with one and read with the other differs at midnight.
     */
    String DATE_FORMAT_FROM_SERVER = "yyyy-MM-dd kk:mm:ss";
    String IMWall_DATE_TIME_FORMAT = "dd/MM/yyyy hh:mm:ss aa";
    String View_DEFAULT_DATE_FORMAT = "dd/MM/yyyy";
    String View_DEFAULT_DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm";
    String View_DEFAULT_DATE_TIME_FORMAT_seconds = "dd/MM/yyyy HH:mm:ss.SSS";

    int View_Image_width = 120;
    int View_Image_height = 120;

    // Shared Preference
    String TOKEN = "token";
    /**
     * These strings are stored as SharedPreferences keys, so changing one makes data already saved
     * under the old key unreachable on devices that have it.
     */
    String SITE_URL = "login_siteURL";
    String USERNAME = "login_username";
    String PASSWORD = "login_password";
    String REMEMBER_STATUS = "remember_status";
    String DEVICE_NAME = "device_name";
    String UDID = "UDID";
    String LOGIN_STATUS = "login_status";
    String LOGIN_OBJECT = "Login_object";

    String statusCode = "statusCode";
    /**
     * EARLIER_NOTIFICATION and CURRENT_NOTIFICATION hold the same strings as Notification_Earlier
     * and Notification_Today, so values compared against either pair match alike.
     */
    String EARLIER_NOTIFICATION = "Earlier";
    String CURRENT_NOTIFICATION = "Today";
    String MORE_NOTIFICATION = "99+";
    String Notification_Today = "Today";
    String Notification_Earlier = "Earlier";

    String USER_FIRSTNAME = "FirstName";
    String USER_SURNAME = "SurName";
    String UNCATEGORIZED = "Uncategorized";
    String Uncategory = "00000000-0000-0000-0000-000000000000";

    /**
     * Activity request codes used with the support library must fit in the lower 16 bits; this
     * value and the other request codes here (123 to 532) all do, and they are distinct so results
     * can be told apart.
     */
    int CUSTOM_REQUEST_CODE = 532;

    String TASK = "Task";

    String EDITTEXT = "EditText";
    String SPINNER = "Spinner";
    String MULTI_SELECT = "multi_select";
    String Checkbox = "Checkbox";
    String Radiobutton = "Radiobutton";
    String ToggleSwitch = "ToggleSwitch";

    String TAB_ITEM = "Tab";
    String COMMON_ITEMS = "is_ShowCommonItems";
    /**
     * Ends in an underscore because it is meant as a prefix that a further identifier is appended
     * to, as DONECLICK and FROM_SUBGRID carry leading underscores to serve as suffixes.
     */
    String ISHIGHLIGHT = "is_HighLight_";
    String HTMLTextDescription = "HTMLTextDescription";

    String CONCATACTION_BUILDER = "ConcatAction";
    String MULTIPLICATION_BUILDER = "Multiplication";
    String ADD_BUS_FROM = "ADD_BUS_FROM";

    String IS_LOG_OUT = "isLogOut";
    String CHANGE_ACTION = "FieldOnChange";
    String ENTER_ACTION = "FieldOnFocus";
    String LEAVE_ACTION = "FieldOnLeave";

    String ASSIGNEDTO = "AssignedTo";
    String ACTIVITY_BUSINESS_NAME = "BusinessName";
    String ACTIVITY_CONTACT_NAME = "ContactName";
    String ACTIVITY_COMPANY_NAME = "CompanyName";
    String ACTIVITY_FIRST_NAME = "FirstName";
    String ACTIVITY_SUR_NAME = "Surname";
    String ACTIVITY_EMAIL = "Email";
    String ACTIVITY_ADDRESS = "Address";
    String ACTIVITY_CITY = "City";
    String ACTIVITY_COUNTY = "County";
    String ACTIVITY_POSTAL_CODE = "PostalCode";
    String ACTIVITY_PHONE_MESSENGER = "PhoneMessenger";
    String ACTIVITY_MOBILE_NO = "MobileNo";
    String ACTIVITY_PHONE_NO = "PhoneNo";
    String ACTIVITY_FAX_NUMBER = "FaxNumber";
    String ACTIVITY_CUSTOMERS = "Customers";
    String ACTIVITY_MESSAGE = "Message";
    String ACTIVITY_TASK_MODULE_ID = "ModuleID";
    String ACTIVITY_TASK_RECORD_ID = "RecordID";
    String ACTIVITY_TASK_NAME = "TaskName";
    String ACTIVITY_TASK_DETAILS = "TaskDetails";
    String ACTIVITY_TASK = "Task";
    String IMAGESVIDEOS = "ImagesVideos";
    /**
     * A compile-time boolean constant, so an if statement testing it is resolved at compile time
     * and the guarded code runs whenever the value is true.
     */
    boolean STORE_LOG = true;
    String ENTITYCONTEXT = "EntityContext";
    String ISAUDIT = "isAudit";

    String IS_FIRST_SYNC = "isFirstSync";
    String IS_NOTIFI_SYNC = "isNotifiSync";
    String NOTIFICATION_SYNC = "NotificationSyncTime";
    String Notification_NOAction = "144";
    String SYNC = "Sync";
    String ENTITY_MODULE = "EntityModule";
    /**
     * Holds "User", the same value as USER_TABLE_NAME, so both names refer to one table and
     * changing one does not change the other.
     */
    String USER_LIST_TABLE_NAME = "User";
    String DEPARTMENT = "Department";
    String JOB_TITLE = "Job Title";
    String SALUTATION = "Salutation";
    String ENTITY_MODULE_ID = "ModuleID";
    String ENTITY_RECORD_ID = "RecordID";

    String FIELD_TABLE_NAME = "Field";
    String FIELD_LOOK_UP_FIELD_ASSIGNMENT_TABLE_NAME = "FieldLookUpFieldAssignment";
    String FIELD_LOOK_UP_TABLE_NAME = "FieldLookup";
    String FIELD_TYPE_TABLE_NAME = "FieldType";

    String FIELD_SUB_TYPE_TABLE_NAME = "FieldSubType";
    String TABLE_TRIGGER_BUILDER = "TriggerBuilder";
    String TABLE_TRIGGER_ACTION = "TriggerAction";
    String TABLE_TRIGGER_ONTYPE = "TriggerOnType";
    String FIELD = "Field";
    String TASK_MODULE_ID = "ModuleID";
    String TASK_AUTO_TASK = "IsAutoTask";
    String TASK_PRIORITY = "TaskPriority";
    String TASK_PRIORITY_1 = "Priority";
    String TASK_STATUS = "TaskStatusID";
    String TASK_STATUS_1 = "StatusID";

    String TASK_RECORD_ID = "RecordID";
    String TASK_NAME = "TaskName";
    String TASK_DETAILS = "TaskDetails";
    String TASK_MODULE = "Task Module";
    String SUBGRID_RECORD_ID = "SubGridRecordID";
    String TIME_DIFFERENCE_ACTION = "TimeDiffAction";
    String DATE_DIFFERENCE_ACTION = "DateDiffAction";
    String ORGANISATION_TABLE = "Organisation";
    String COPY_DATA = "CopyData";
    String CURRENNT_DATE_ACTION = "CurrentDateAction";
    String ADD_DATE_ACTION = "DateAddAction";
    String ADD_TIME_ACTION = "TimeAddAction";

    //    MobileForm Table Name
    String MOBILE_FORM_TABLE_NAME = "MobileForm";
    String MOBILE_FORM_TAB_TABLE_NAME = "MobileFormTab";
    String MOBILE_FORM_SELECTION_TABLE_NAME = "MobileFormSection";
    String MOBILE_FORM_FIELD_TABLE_NAME = "MobileFormField";


    //    Trigger Action
    String TriggerAction_Addition = "AddValueAction";
    String TriggerAction_Subtract = "SubtracValueAction";
    String TriggerAction_Multiply = "MultiplyValueAction";
    String TriggerAction_Division = "DivideValueAction";
    String TriggerAction_ColorChange = "ColourChangeAction";
    String Trigger_Concat = "ConcatAction";


    //    Trigger  OnType
    String TriggerOnType_FormOnLoad = "FormOnLoad";
    String TriggerOnType_Update = "Update";
    String TriggerOnType_FormOnSave = "FormOnSave";
    String TriggerOnType_Add = "Add";
    /**
     * The value is "ViewOnLoad", so matching uses that string regardless of the constant's name.
     */
    String TriggerOnType_Hight_color = "ViewOnLoad";


    // Field Data Type Name

    String SingleLineTypeID = "17100000-0000-0000-0000-171000000100";
    String MultiLineTypeID = "17100000-0000-0000-0000-171000000200";
    String DateTimeTypeID = "17100000-0000-0000-0000-171000000800";
    String FixedListTypeID = "17100000-0000-0000-0000-171000000300";
    String LookupTypeID = "17100000-0000-0000-0000-171000000400";
    String TwoOptionTypeID = "17100000-0000-0000-0000-171000000500";
    String YesNoID = "80000000-0000-0000-0000-800000000111";
    String ImageTypeID = "17100000-0000-0000-0000-171000001400";
    String DocumentTypeID = "17100000-0000-0000-0000-171000001200";
    String SignatureTypeID = "17100000-0000-0000-0000-171000001100";

    /**
     * Holds the same string as FixedListTypeID; the two are separate constants, so an edit to one
     * leaves the other unchanged.
     */
    String FIXEDLIST_TYPE_ID = "17100000-0000-0000-0000-171000000300";


    // Create Task  Check List
    String CREATE_TASK_SUBGRID = "CreateTaskOnSubgridChanges";
    String CHECKLISTQUESTIONYESID = "20000000-0000-0000-0000-100000000001";
    String CHECKLISTQUESTIONNOID = "20000000-0000-0000-0000-100000000002";

    String CHECKLISTQUESTION_RULES101 = "92000000-0000-0000-0000-800000000101";
    String CHECKLISTQUESTION_RULES102 = "92000000-0000-0000-0000-800000000102";
    String CHECKLISTQUESTION_RULES103 = "92000000-0000-0000-0000-800000000103";
    String CHECKLISTQUESTION_RULES104 = "92000000-0000-0000-0000-800000000104";
    String CHECKLISTQUESTION_RULES105 = "92000000-0000-0000-0000-800000000105";
    String CHECKLISTQUESTION_RULES106 = "92000000-0000-0000-0000-800000000106";
    String CHECKLISTQUESTION_RULES107 = "92000000-0000-0000-0000-800000000107";
    String CHECKLISTQUESTION_RULES108 = "92000000-0000-0000-0000-800000000108";
    String CHECKLISTQUESTION_RULES109 = "92000000-0000-0000-0000-800000000109";
    String CHECKLISTQUESTION_RULES110 = "92000000-0000-0000-0000-800000000110";


    String DATA_FROM = "FROM";

    String DISPLAYALERTTEXT = "DisplayAlertText";

    String SCREEN = "SCREEN";
    String MENU_ITEM = "menu";
    String MOBILE_FORM_FIELD = "mobile_form_field";


    String LOOKUP_PASS_DATA = "Look_up_pass_value";
    String LOOKUP_PASS_BUNDLE = "Look_up_pass_bundle";
    String LOOKUP_PASSING_DATA = "Look_up_passing_value";
    String LOOKUP_PASSING_BUNDLE = "Look_up_passing_bundle";

    String RETAIN_PREFS = "RETAIN_PREFS";

//    NAVIGATION_SELECTED_MENU
    String NAVIGATION_SELECTED_MENU = "NAVIGATION_SELECTED_MENU";
    //    NEGATIVE_VALUE
    String NEGATIVE_VALUE = "The follwing value in the negative";

    String SUBGRID_MODULE_ID = "SubGridModuleID";

    String SUBGRID_TASK_MODULE_ID = "15100000-0000-0000-0000-151000000009";
    String SUBGRID_EDIT_ICON_RECORD = "SubgridEditIconRecord";
    String SUBGRID_NEW_RECORD = "SubgridNewRecord";
    String SUBGRID_USER_ROLE_MAPPING_TABLE = "SecuritySubgridRole";
    String SYNC_TYPE = "syncType";

    //    M mobile   T -Tablet

    String IsMobile = "M";
    String IsTablet = "T";

    String SYNC_INTERVAL = "sync_interval";
    String SYNC_SWITCH_STATE = "sync_switch_state";
    String Common_SYNC_TYPE = "COMMON_SYNC_TYPE";

    String ST_SYNC_INTERVAL = "Sync Interval";
    String SYNC_FAILURE = "Sync failed";
    String SYNC_SUCCESS = "Sync successful";
    /**
     * Sync delays are in milliseconds: 30000 is 30 seconds, 15000 is 15 seconds and SYNC_IN_MS,
     * 60000, is one minute.
     */
    long SYNC_IN_30S = 30000;
    long SYNC_IN_15S = 15000;
    long SYNC_IN_MS = 60000; // 1 min
    /**
     * Expressed in minutes, so one minute here corresponds to SYNC_IN_MS's 60000 milliseconds;
     * units must be converted before mixing the two.
     */
    long SYNC_INTERVAL_MINS = 1; // 1 min
    long SYNC_INTERVAL_MILLIS = 60;

    String GMT_DATE_TIME = "GMT_date_time";
    String LASTUPDATEDTIME = "Last_updated_time";

    String YEAR = "YEAR";
    String MONTH = "MONTH";
    String HOURS = "HOURS";
    String MINUTES = "MINUTES";
    String TIME = "TIME";
    String DAY = "DAY";
    String SECONDS = "SECONDS";

    /**
     * Camera and gallery requests use adjacent codes 210 and 211, so a result handler can tell the
     * two sources apart by code alone.
     */
    int REQUEST_CODE_TAKE_PHOTO = 210;
    // include gallery picker request code constant
    int REQUEST_CODE_TAKE_GALLERY = 211;

    int RC_FILE_PICKER_PERM = 321;
    int RC_PHOTO_PICKER_PERM = 123;

    String IMAGE_URL = "img_url";
    String IMAGE_URI = "img_uri";
    String IMAGE_PATH = "img_path";
    String IMAGE_PATHS = "img_paths";
    String IMAGE_TYPE = "img_type";
    String IMAGE_BITMAP = "img_bitmap";
    String PASS_ID = "pass_id";
    String PASS_SUBGRID = "pass_subgrid";
    String PASS_MODULE = "pass_Module";
    String PASS_MOBILE_VIEW = "Pass_mobile_view";
    String PASS_RECORD_NAME = "pass_record_name";
    String PASS_CHECKLIST = "pass_checklist";
    String PASS_CHECKLIST_ENTRY = "pass_checklist_entry";
    String PASS_FORM_ID = "AssociatedMobileFormID";
    String PASS_TABLET_ID = "AssociatedTabletFormID";
    String CURRENT_USER_DB_VALUE = "33333333-0000-0000-0000-000000000000";

    String EXCLUDE_SATURDAY = "11111111-0000-0000-1000-000000000001";
    String DECIMAL_FIELDSUBTYPEID = "18100000-0000-0000-0000-181000000605";
    String DropDownSubTypeID = "18100000-0000-0000-0000-181000000504";
    String EXCLUDE_SUNDAY = "11111111-0000-0000-1000-000000000002";
    String EXCLUDE_SATURDAY_SUNDAY = "11111111-0000-0000-1000-000000000003";

    // IMWall

    String TABLE_IMWALL = "IMWall";
    String FIELD_OPTION_TABLE_NAME = "FieldOption";
    /**
     * Begins with a slash, so it is joined to a base URL; a base that already ends in a slash
     * yields a double slash unless one is removed.
     */
    String IMWall_SIGNALR_URL = "/TKv2chatHub";
    /**
     * IMWall action types are digit strings, so they are compared by string value; several reuse
     * values found elsewhere, such as "101" also held by Notification_TASK.
     */
    String IMWall_RECORD_CREATED = "101";
    String IMWall_RECORD_UPDATED = "102";
    String IMWall_RECORD_ASSIGNED = "103";
    String IMWall_RECORD_SHARED = "104";
    String IMWall_RECORD_Notify = "106";
    String IMWall_FIELD_UPDATED = "121";
    String IMWall_FIELD_AUDIT_ASSIGNED_TO = "AssignedTo";
    String IMWall_FIELD_AUDIT_SHARED_WITH = "SharedWith";
    String IMWall_FIELD_AUDIT_NOTIFY_TO = "NotifyTo";
    String IMWall_CALENDER_UPDATED = "201";
    String IMWall_COMMENT_ACTION_TYPE = "301";
    String IMWall_FILE_ACTION_TYPE = "302";
    String IMWall_IMAGE_ACTION_TYPE = "304";
    String IMWall_VIDEO_ACTION_TYPE = "305";


    // For Audit Trail
    String IMWall_AUDIT_ASSIGNED_CONTENT = " is assigned to ";
    /**
     * Each audit fragment starts and ends with a space so it sits between a field name and a
     * value: "Status" + " has been changed to " + "Closed" reads "Status has been changed to
     * Closed".
     */
    String IMWall_AUDIT_SINGLETEXT_CONTENT = " has been changed to ";
    /**
     * Ends in a newline, so the following text starts on its own line.
     */
    String IMWall_AUDIT_MULTITEXT_CONTENT = " updated... \n";
    String IMWall_AUDIT_SHARED_CONTENT = " is shared with ";
    String IMWall_AUDIT_NOTIFIED_CONTENT = " is notify to ";
    String IMWall_AUDIT_NUMERIC_CONTENT = " updated to ";
    String IMWall_AUDIT_LOOKUPLITE_CONTENT = " changed to ";
    String IMWall_AUDIT_LOOKUPFULL_CONTENT = " changed to ";
    String IMWall_AUDIT_SUBGRID_CONTENT = " subgrid updated ";
    String IMWall_AUDIT_DATETIME_CONTENT = " updated to ";
    String IMWall_AUDIT_TWOOPTIONS_CONTENT = " changed to ";
    String IMWall_AUDIT_DOCUMENT_CONTENT = " link updated ";
    String IMWall_AUDIT_IMAGEVIDEOS_CONTENT = " updated ";
    String IMWall_AUDIT_FIXEDLIST_CONTENT = " updated to ";
    String IMWall_AUDIT_DELETE_CONTENT = " field is cleared ";
    String IMWall_AUDIT_OTHERS_CONTENT = " changed to ";
    /**
     * Notification type codes are strings; Notification_TASK through Notification_TASK3 share
     * values "101" to "104" with the IMWall_RECORD constants, so a code alone does not say which
     * group it came from.
     */
    String Notification_TASK = "101";
    String Notification_TASK1 = "102";
    String Notification_TASK2 = "103";
    String Notification_TASK3 = "104";
    String Notification_TASK4 = "105";
    String Notification_IMWALL = "131";
    String Notification_IMWALL1 = "132";
    String Notification_IMWALL2 = "133";
    String Notification_IMWALL3 = "134";
    String Notification_IMWALL4 = "136";
    String Notification_EDIT1 = "141";
    String Notification_EDIT2 = "142";
    String Notification_EDIT3 = "143";
    String Notification_EDIT4 = "147";
    String Notification_IMWALL_Audit = "146";
    String Notification_IMWALL5 = "145";
    String Setting_ID = "88";
    String DEFAULT_DATE_FORMAT = "dd/MM/yyyy";
    String DEFAULT_TIME_FORMAT = "HH:mm";
    String IMWall_screen_show = "IMWall_screen_show";
    String MOBILE_FORM = "mobile_form";
    String MOBILE_VIEW = "mobile_view";

    // app notification channel id and title
    String APP_NOTIFICATION_CHANNEL_ID = "tkv2";
    String CHANNEL_NAME = "Tkv2 Notifications";

    String FUN_CurrentUser = "CurrentUser()";
    String FUN_CurrentDate = "CurrentDate()";
    /**
     * Built by concatenating constants, so it is itself a compile-time constant;
     * FUN_CurrentDateMinus_1D, for example, equals "CurrentDate()-1D".
     */
    String FUN_CurrentDateMinus_1M = FUN_CurrentDate+"-1M";
    String FUN_CurrentDatePlus_1M = FUN_CurrentDate+"+1M";
    String FUN_CurrentDateMinus_1D = FUN_CurrentDate+"-1D";
    String FUN_CurrentDatePlus_1D = FUN_CurrentDate+"+1D";
    String FUN_CurrentDateMinus_1Y = FUN_CurrentDate+"-1Y";
    String FUN_CurrentDatePlus_1Y = FUN_CurrentDate+"+1Y";
    String FUN_CurrentTime = "CurrentTime()";
    String FUN_CurrentDateTime = "CurrentDateTime()";


    /**
     * Condition names are matched as exact strings, including their mixed casing, such as
     * "IsLessthan" and "Endswith"; a differently cased value does not match with equals.
     */
    String CONDITION_NOT_EMPTY = "NotEmpty";
    String CONDITION_FIELD_TYPE_TABLE_NAME = "ConditionFieldType";
    String CONDITION_IN = "IN";
    String CONDITION_NOTEQUAL = "DoesNotEqual";
    String CONDITION_ISEQUAL = "IsEqualTo";
    String CONDITION_ISLESSTHAN = "IsLessthan";
    String CONDITION_ISGREATERTHAN = "IsGreaterthan";
    String CONDITION_CONTAINS = "Contains";
    String CONDITION_ENDWITH = "Endswith";
    String CONDITION_BEGINSWITH = "Beginswith";
    String CONDITION_BETWEEN = "Between";
    String CONDITION_ISEMPTY = "IsEmpty";
    String CONDITION_TABLE_NAME = "Condition";


    //    TabPos
    String TAB_POS = "Tabpos";
    String CONTACTS_TABLE_NAME = "Contact";
    String  PUSHTOKENID = "PushTokenID";
    String FIRSTNAME = "FirstName";
    String SURNAME = "Surname";
    String ARG_START_BACK_SYNC = "start_back_sync";
    String FORE_ARG_START_BACK_SYNC = "fore_start_back_sync";
    String FORE_SYNC_SWITCH_STATE = "fore_sync_switch_state";
    String FORE_SYNC_INTERVAL = "fore_sync_interval";
    String FORE_ST_SYNC_INTERVAL = "fore_Sync Interval";
    String FROM_MODULE = "from_Module";
    String FROM_SUBGRID = "_FRom_SubGrid";
    String IS_FROM_NOTIFICATION = "isFromNotification";
    String ColorName = "Color";

    String G_SECRET_KEY = "PLACEHOLDER_KEY_";

    String CURRENT_DATE_DB_VALUE = "11111111-0000-0000-0000-000000000001";
    String CURRENT_TIME_DB_VALUE = "11111111-0000-0000-0000-000000000002";
    String CURRENT_DATE_TIME_DB_VALUE = "11111111-0000-0000-0000-000000000000";
    String NA = "N/A";

    String IMWallIntenalName = "IMWallView";

    /**
     * Five distinct message codes from 1 to 5, so each kind of message can be told apart by its
     * int alone.
     */
    int MESSAGE_READ = 2;
    int MESSAGE_STATE_CHANGE = 1;
    int MESSAGE_WRITE = 3;
    int MESSAGE_DEVICE_NAME = 4;
    int MESSAGE_TOAST = 5;

    // Fonts
    String Arial = "Arial";
    /**
     * Font names are plain display strings with spaces, while the Roboto variants use hyphens; any
     * lookup by these names has to use them exactly as written.
     */
    String Arial_Bold = "Arial Bold";
    String Avenir_Next_Bold = "Avenir Next Bold";
    String Avenir_Next = "Avenir Next";
    String Baskerville = "Baskerville";
    String Baskerville_Bold = "Baskerville Bold";
    String Charter_Bold = "Charter Bold";
    String Charter = "Charter";
    String Futura = "Futura";
    String Futura_Bold = "Futura Bold";
    String Georgia = "Georgia";
    String Georgia_Bold = "Georgia Bold";
    String Helvetica = "Helvetica";
    String Helvetica_Bold = "Helvetica Bold";
    String Helvetica_Neue = "Helvetica Neue";
    String Helvetica_Neue_Bold = "Helvetica Neue Bold";
    String Palatino_Bold = "Palatino Bold";
    String Palatinod = "Palatino";
    String Rockwell_Bold = "Rockwell Bold";
    String Rockwell = "Rockwell";
    String Source_Sans_Pro = "Source Sans Pro";
    String Source_Sans_Pro_Bold = "Source Sans Pro Bold";
    String Source_Sans_Pro_Semibold = "Source Sans Pro Semibold";
    String Trebuchet_MS_Bold = "Trebuchet MS Bold";
    String Trebuchet_MS = "Trebuchet MS";
    String Roboto = "Roboto";
    String Roboto_Medium = "Roboto-Medium";
    String Roboto_Bold = "Roboto-Bold";
    /**
     * The same page size appears as the int 20 and the string "20", so changing one requires the
     * same change in the other to keep them consistent.
     */
    int lazyItemCount = 20;
    String DefaultItemCount = "20";
    String sso_client_id = "YOUR_SSO_CLIENT_ID";
    String sso_tatend_id = "YOUR_SSO_TENANT_ID";
    String LOGINTYPE = "LoginType";
    String LOGIN_TK = "12100000-0000-0000-0000-121000000001";
    String LOGIN_WINDOWS_AD = "12100000-0000-0000-0000-121000000003";
    String LOGIN_OFFICE365 = "12100000-0000-0000-0000-121000000002";
    String USER_OBJECT = "User_object";
    String Admin_UserType = "11100000-0000-0000-0000-111000000002";
    String SETTINGS = "Settings";
    String SETTINGS_TABLE_NAME = "Settings";
    String HEADER = "HEADER";
    String BUSINESS_ID = "business_ID";
    String TASK_PRIORITY_VALUE = "80216DF3-ED08-431C-8EB3-5CD18B279807";
    String TASK_STATUS_VALUE = "966FC60D-46FE-4EE8-A5C6-B03450649FF0";
    String CurrentDateAction = "CurrentDateAction";
    String IMWALL = "IMWall";

    String Email = "Email";
    String Fax = "Fax";
    String Phone = "Phone";
    String Mobile = "Mobile";
    String Website = "Website";
    String HIGHLIGHTCOLOUR = "HighlightColour";
    String HIGHLIGHTCOLOUR_VIEWANDSUBGRID = "ViewandSubgrid";
    String HIGHLIGHTCOLOUR_SUBGRIDONLY = "SubgridOnly";
    String HIGHLIGHTCOLOUR_VIEWONLY = "ViewOnly";
    String ADD = "ADD";
    String EDIT = "EDIT";
    String VIEW = "VIEW";
    String READ_ONLY_BUILDER = "SetReadOnly";
    String READ_ALL_FIELD = "ALLFIELD";
    String READ_SELECTED_FIELD = "SELECTEDFIELD";
    String HIDDEN_ONLY_BUILDER = "SetAsHidden";
    String Menu_Settings = "Settings";
    String Sub_Menu_Profile = "Profile";
    String Sub_Menu_App_Settings = "App Settings";
    String Sub_Menu_Sync = "Sync";
    String Sub_Menu_Logout = "Logout";
    String LOGOUT = "Logout";
    String TOAST = "toast";

    String CONDITION_Number_Equal = "numberEqual";

    String CopyDataTriggerId = "093FED44-6E1B-45DC-8F82-0BACC12C1B63";
    String CopyDataTriggerId1 = "2AB9E28C-7526-4453-A655-C45238EA2C6E";


    String TABLE_SUBGRID = "MobileSubgrid";
    String TABLE_SUBGRIDFIELDS = "MobileSubgridField";
    String TABLE_SUBGRIDCOLUMNS = "MobileSubgridColumn";

    String TABLE_TASK_ACTIONS = "TaskActions";
    String TABLE_MODULE_TASK_ACTIONS = "ModuleTaskAction";

    String UserProfileField = "ProfileImagePath";

    String TABLE_MODULECUSTOMACTIVITY = "ModuleCustomActivity";
    String TABLE_TriggerBuilderMapping = "TriggerBuilderMapping";

    String BigInt = "BigInt";
    String BigInteger = "Big Integer";
    String SmallInteger = "Small Integer";
    String TinyInteger = "Tiny Integer";
    String TinyInt = "TinyInt";
    String SmallInt = "SmallInt";
    String Numeric = "Numeric";
    /**
     * In a class that implements this interface, the simple name Integer in an expression refers
     * to this String field rather than java.lang.Integer, so calls such as Integer.parseInt there
     * fail to compile unless written as java.lang.Integer.
     */
    String Integer = "Integer";
    String Decimal = "Decimal";
    String Percentage = "Percentage";
    String BigMoney = "BigMoney";
    /**
     * The checklist variant holds "Small Money" with a space, while SmallMoney holds "SmallMoney";
     * the two are different strings and never compare equal.
     */
    String SmallMoney_ChechlistCore = "Small Money";
    String SmallMoney = "SmallMoney";
    /**
     * Holds "DateText", not "Date"; the plain "Date" string is Date_ChechlistCore, so comparisons
     * must pick the constant that matches the incoming value.
     */
    String Date = "DateText";
    String DateOnly = "DateOnly";
    String TimeOnly = "TimeOnly";
    String DateTime = "DateTime";
    String Time_ChechlistCore = "Time";
    String FixedList_ChechlistCore = "Fixed List";
    String FixedList = "FixedList";
    String YesNo = "Yes/No";

    String LookupFull = "LookupFull";
    String LookupLite = "LookupLite";

    String ModifiedOn = "ModifiedOn";
    String DOWNLOAD_TYPE = "download_type";
    String CreatedOn = "CreatedOn";
    String CreatedBy = "CreatedBy";
    String  ModifiedBy = "ModifiedBy";
    String COMPLETEDON = "CompletedOn";

    String TASK_START_ON = "StartOn";
    String TASK_DUE_ON = "DueOn";
    String ISCOMPLETED = "IScompleted";
    String PASS_CONTEXT_MENU = "ContextMenu";
    /**
     * A filter type kept as the string "11", so it is compared with equals and not numerically.
     */
    String ColorChangeFilterType = "11";
    String TYPE_DecimalNumbers = "DecimalNumbers";
    String TYPE_SingleLine = "SingleLine";
    String TYPE_MultiLine = "MultiLine";
    String TYPE_DateTime = "DateTime";
    String TYPE_Currency = "Currency";
    String TYPE_Percentage = "Percentage";


    String DropdownList = "DropdownList";

    String TASK_ID = "TaskID";

    String Document = "Document";
    String PASS_TAB_ID = "Pass_tab";

    String ASSIGNING_USER_ACTION = "Assigning User";
    String AssignUserAction = "AssignUserAction";
    String ActionPopupForm = "FormPopup";
    String ActionPopupSave = "SavePopup";

    String DEPARTMENT_ID = "FB22D19C-C9F4-4520-8606-725C3B16A729";
    String SALUTATION_ID = "B176E971-81A8-4658-B5D4-EA95466A3681";
    String JOB_TITLE_ID = "ABD62A84-DDD5-428C-8BBB-BD81C4CA4F2F";

    String USER_TABLE_NAME_key = "_User";
    String CONTACT_NAME = "ContactName";
    String NON_EDITABLE_LABEL = "17100000-0000-0000-0000-171000001500";
    String IMAGE_LABEL = "17100000-0000-0000-0000-171000001700";


    String Type_DATETIME = "DateTime";
    String Type_FIXEDLIST = "FixedList";
    String Type_LOOKUP = "Lookup";
    String Type_TWOOPTION = "TwoOptions";
    String Type_IMAGE = "Image";
    String IMAGE = "Image";
    String Video = "Video";

    //KPI Indicator
    String KPIindicator = "KPIindicator";
    String KPIModifiedOn = "KPIModifiedOn";




    String MultiLineLable = "MultiLineLable";
    String SingleLineLable = "SingleLineLable";


    /**
     * ON_TYPE_ON_LOAD equals TriggerOnType_FormOnLoad and ON_TYPE_LOAD equals FieldOnLoad, so
     * either name of a pair matches the same trigger value.
     */
    String ON_TYPE_ON_LOAD = "FormOnLoad";
    String ON_TYPE_LOAD = "FieldOnLoad";

    String FieldOnChange = "FieldOnChange";
    String FieldOnFocus = "FieldOnFocus";
    String FieldOnLeave = "FieldOnLeave";
    String FieldOnLoad = "FieldOnLoad";

    String Notification_Record_ID = "Notification_Record_ID";

    String Alphanumeric = "Alphanumeric";
    String MultiFreeText = "MultiFreeText";
    String SingleFreeText = "SingleFreeText";

    String ImageLabel_FitCenter = "30000000-0000-0000-0000-300000002001";
    String ImageLabel_ShowFullImage = "30000000-0000-0000-0000-300000002003";
    String AUTO_CREATE_UPDATE = "30000000-0000-0000-0000-300000001002";
    String AUTO_CREATE_INSERT = "30000000-0000-0000-0000-300000001001";
    String AUTO_CREATE_INSERT_UPDATE = "30000000-0000-0000-0000-300000001003";

    String MultiHTMLText = "MultiHTMLText";

    /**
     * Declared as the boxed Integer, so it is not a compile-time constant: it is initialized with
     * the interface, cannot serve as a switch case label, and unboxes when compared with an int
     * request code.
     */
    Integer  YOUR_PLAYSTORESTARTACTIVITYCODE = 20;


    String INVALID_URL = "Invalid URL";


    String DefaultInt = "DefaultInt";
    /**
     * Starts and ends with a slash, so a file name can be appended directly to form a path under
     * the User folder.
     */
    String UserSignPath = "/tkcontainer/User/";
    String UserSignField = "SignaturePath";
    String ImageLabel = "ImageLabel";
    /**
     * Holds "Image", the same value as IMAGE and Type_IMAGE, so any of the three matches an
     * "Image" value.
     */
    String Image = "Image";
    String Signature = "Signature";


    String Low_Good_High = "Low/Good/High";
    String Integer_Checklist = "Integer";
    String Multiline_ChecklistCore = "Multiline";
    String SingleLine_ChecklistCore = "Single Line";
    String Date_ChechlistCore = "Date";
    String Int_ChechlistCore = "Int";
    String BigMoney_ChechlistCore = "Big Money";


    /**
     * Checklist data origins are the strings "Manual" and "Server", compared as exact,
     * case-sensitive values.
     */
    String ChecklistDataInsertTypeManual = "Manual";
    String ChecklistDataInsertTypeServer = "Server";

    /**
     * Save and complete are distinct action strings, so code can tell a checklist saved in
     * progress from one marked complete.
     */
    String Checklist_Save ="ChecklistSave";
    String Checklist_Complete ="ChecklistComplete";

    String DOCUMENTS = "Documents";

    String TABLE_MODULECHECKLIST = "ModuleCheckLists";

    String Name = "Name";
    String BARCODE_ADDRESS = "BarcodeAddress";
    String BARCODE_STATUS = "BarCodeStatus";
    String AUTO_CONNECT = "Autoconnect";
}
