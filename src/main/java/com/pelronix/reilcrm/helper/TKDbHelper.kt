/*
 * Keeps the app's SQLite store and all the SQL that the screens and the sync run against it.
 * Construction copies the prebuilt database file when none exists. Reads go through rows, values,
 * value, objects and one, which turn cursor rows into string maps, strings or Gson-built pojos.
 * Writes go through exec or insertRows, which adds any column a row brings before an INSERT OR
 * REPLACE. The list screens build their queries from small SQL fragments (recordWhere, sub, notIn,
 * orderBy, limit), and bound binds the explicit arguments first and then the values FilterArgs
 * keeps for the filter text. Deletion is soft (IsDeleted), and IsLocal or the notifications' Local
 * flags mark what the next sync posts.
 */
package com.pelronix.reilcrm.helper

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.pelronix.reilcrm.pojo.*
import com.pelronix.reilcrm.pojo.GlobalSettings.Globalsetting
import com.pelronix.reilcrm.pojo.autotask.ModuleTaskAction
import com.pelronix.reilcrm.pojo.autotask.TaskActions
import com.pelronix.reilcrm.pojo.copyData.ModuleCopyDataLogs
import com.pelronix.reilcrm.pojo.notification.NotificationArchived
import com.pelronix.reilcrm.pojo.notification.NotificationRead
import com.pelronix.reilcrm.pojo.notification.PushNotification
import com.pelronix.reilcrm.pojo.subgrid.SecurityRoleForMobileSubgrid
import com.pelronix.reilcrm.pojo.view.SubgridView
import com.pelronix.reilcrm.webservice.CommonValues
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridColumn
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import com.pelronix.reilcrm.utils.FilterArgs
import java.io.File
import java.io.FileOutputStream

/**
 * The app database tk_v2.db. On first open it is copied from the raw resource tk_v2, which holds
 * the structure tables the sync fills (one table per key of the structure payload, columns = the
 * server's PascalCase JSON keys). Each module's records live in a table named after
 * Module.InternalName (key <InternalName>ID), created by TKCreateTable after the structure pull.
 * Rows are mapped to and from the pojos with Gson, so a column is a pojo's JSON key; keys a table
 * lacks are added as TEXT columns when a row brings them.
 */
open class TKDbHelper(private val context: Context) :
    SQLiteOpenHelper(context, CommonValues.DATABASE_NAME, null, CommonValues.DBVERSION) {

    /**
     * Runs on construction, before SQLiteOpenHelper opens anything. The helper opens lazily, on
     * the first readableDatabase or writableDatabase, so that first open finds the prebuilt file
     * already in place.
     */
    init {
        // Locked on the class, not the instance, so two helpers built at once on different threads
        // cannot both find no file and copy over each other.
        synchronized(TKDbHelper::class.java) {
            // This is the path SQLiteOpenHelper opens for the same name, so the copy lands where
            // the helper looks.
            val aPath = context.getDatabasePath(CommonValues.DATABASE_NAME)
            // An existing file is kept as it is, even an empty or older one; only a missing file
            // is filled from the raw resource.
            if (!aPath.exists()) {
                // The databases directory may not exist yet on a fresh install, and
                // FileOutputStream fails without it.
                aPath.parentFile?.mkdirs()
                copyPrebuilt(aPath)
            }
        }
    }

    /**
     * Streams the raw resource byte for byte into [aPath]. Both streams are closed by use, and any
     * IOException propagates to the caller, which is the constructor or onCreate.
     */
    private fun copyPrebuilt(aPath: File) {
        context.resources.openRawResource(CommonValues.DB_RAW_RESOURCES_ID).use { input ->
            FileOutputStream(aPath).use { input.copyTo(it) }
        }
    }

    /**
     * A new empty file: this helper was open when TKHelper.clearData deleted the database (a
     * logout or Clear data), and opening it again made the file anew. It gets the prebuilt tables.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // The prebuilt tables are read from a separate temporary copy, because db itself is the
        // new, empty file being set up here.
        val aCopy = File.createTempFile("tk_v2", ".db", context.cacheDir)
        copyPrebuilt(aCopy)
        // NO_LOCALIZED_COLLATORS skips Android's locale setup, which uses the android_metadata
        // table; that table is also left out of the replay below, since the framework manages it
        // in db itself. Only the CREATE TABLE statements are replayed into db, in sqlite_master
        // order; no rows are copied.
        SQLiteDatabase.openDatabase(aCopy.path, null, SQLiteDatabase.OPEN_READONLY or SQLiteDatabase.NO_LOCALIZED_COLLATORS).use { aPrebuilt ->
            aPrebuilt.rawQuery("SELECT sql FROM sqlite_master WHERE type = 'table' AND name != 'android_metadata'", null).use { c ->
                while (c.moveToNext()) db.execSQL(c.getString(0))
            }
        }
        // Removes the temporary copy once its table definitions are in db.
        aCopy.delete()
    }

    /**
     * A DBVERSION change runs no migration, so tables change only through createTable and
     * insertRows adding TEXT columns as rows bring them.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Shared by every instance: one Gson with the scalar-only rule, plus the two soft-state
     * conditions used by the queries below.
     */
    companion object {
        /** Only scalar fields are columns; lists, bitmaps and the like are left out. */
        private val gson: Gson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
            // The rule applies both when pojos are written (toJsonTree in insertObjects and
            // updateNotificationList) and when they are read (fromJson in objects and one), so the
            // same fields are columns in both directions.
            override fun shouldSkipField(f: FieldAttributes): Boolean {
                val c = f.declaredClass
                // Kept: String, any primitive (int, boolean, char and so on), any Number subclass
                // such as Integer or BigDecimal, and boxed Boolean. A List, a Bitmap or a nested
                // pojo field is skipped, so it is neither stored nor filled from a row.
                return !(c == String::class.java || c.isPrimitive || Number::class.java.isAssignableFrom(c)
                        || c == java.lang.Boolean::class.java)
            }

            // No class is skipped as a whole; the field rule above is the only filter.
            override fun shouldSkipClass(clazz: Class<*>): Boolean = false
        }).create()

        /**
         * A null IsDeleted counts as not deleted, so rows synced without the column still show;
         * only the text '1' hides a row.
         */
        private const val NOT_DELETED = "IFNULL(IsDeleted,'0') != '1'"
        /**
         * A null IsActive counts as active, the opposite default to IsDeleted. Any value other
         * than '1', such as '0', hides the row.
         */
        private const val ACTIVE = "IFNULL(IsActive,'1') = '1'"
    }

    // ---------------------------------------------------------------- core

    /** The arguments, then the values of the filter conditions in [sql] (FilterArgs). */
    private fun bound(sql: String, args: Array<out String?>): Array<String> = (args.map { it ?: "" } + FilterArgs.of(sql)).toTypedArray()

    /**
     * Reads every column of every result row as text into a map keyed by column name. Arguments go
     * through bound, so SQL holding FilterArgs conditions gets their values after [args]. Each "?"
     * written directly into [sql] must therefore come before the filter text.
     */
    protected fun rows(sql: String, vararg args: String?): ArrayList<HashMap<String, String>> {
        val aList = ArrayList<HashMap<String, String>>()
        // The cursor is closed by use even when reading throws.
        readableDatabase.rawQuery(sql, bound(sql, args)).use { c ->
            while (c.moveToNext()) {
                // A LinkedHashMap keeps the column order of the SELECT;
                // getTableValuesBasedColumnValue casts rows back to LinkedHashMap and relies on
                // that. When two result columns share a name, the later one overwrites the earlier
                // in the map.
                val aRow = LinkedHashMap<String, String>()
                // getString returns numbers as text (an INTEGER 5 becomes "5") and null as null,
                // which is turned into "", so every value in the map is a non-null String.
                for (i in 0 until c.columnCount) aRow[c.getColumnName(i)] = c.getString(i) ?: ""
                aList.add(aRow)
            }
        }
        return aList
    }

    /**
     * Builds one [cls] per row through Gson, so a column fills the pojo field with the same JSON
     * key, and Gson parses the text for numeric fields. Only [args] are bound, with null as "", so
     * the SQL handed here must carry no FilterArgs conditions.
     */
    protected fun <T> objects(cls: Class<T>, sql: String, vararg args: String?): ArrayList<T> {
        val aList = ArrayList<T>()
        readableDatabase.rawQuery(sql, args.map { it ?: "" }.toTypedArray()).use { c ->
            while (c.moveToNext()) {
                val aJson = JsonObject()
                // Null cells are left out of the JSON, so the matching field keeps its default
                // instead of becoming "" as it does in rows. Columns that no field names are
                // ignored by Gson.
                for (i in 0 until c.columnCount) c.getString(i)?.let { aJson.addProperty(c.getColumnName(i), it) }
                // Text that does not parse for a numeric field, such as "abc" for an int, makes
                // fromJson throw, and the whole call fails.
                aList.add(gson.fromJson(aJson, cls))
            }
        }
        return aList
    }

    /** The first row as a pojo, or an empty pojo when there is none. */
    protected fun <T> one(cls: Class<T>, sql: String, vararg args: String?): T =
        objects(cls, "$sql LIMIT 1", *args).firstOrNull() ?: gson.fromJson("{}", cls)

    /** First column of the first row, "" when there is none. */
    protected fun value(sql: String, vararg args: String?): String = values("$sql LIMIT 1", *args).firstOrNull() ?: ""

    /**
     * Collects the first column of every row, with null as "". It binds through bound like rows,
     * so it also serves the COUNT(*) queries that carry a filter.
     */
    protected fun values(sql: String, vararg args: String?): ArrayList<String> {
        val aList = ArrayList<String>()
        readableDatabase.rawQuery(sql, bound(sql, args)).use { c ->
            while (c.moveToNext()) aList.add(c.getString(0) ?: "")
        }
        return aList
    }

    /**
     * Runs one statement with [args] bound by position, null as "". FilterArgs values are not
     * added, so the SQL must carry no filter text.
     */
    protected fun exec(sql: String, vararg args: String?) {
        writableDatabase.execSQL(sql, args.map { it ?: "" }.toTypedArray())
    }

    protected fun columns(db: SQLiteDatabase, table: String): MutableSet<String> {
        val aSet = LinkedHashSet<String>()
        db.rawQuery("PRAGMA table_info([$table])", null).use { c ->
            while (c.moveToNext()) aSet.add(c.getString(1))
        }
        return aSet
    }

    /** Creates [table] keyed by [keyColumn] when missing, then adds the missing [columns]. */
    internal fun createTable(db: SQLiteDatabase, table: String, keyColumn: String, columns: Collection<String>) {
        // Every module table starts with the key as TEXT PRIMARY KEY, plus the audit and state
        // columns the queries test. IsDeleted defaults to '0', IsActive to '1', and IsLocal to '',
        // the blank that marks a row pulled by sync.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS [$table] ([$keyColumn] TEXT PRIMARY KEY, CreatedOn TEXT, CreatedBy TEXT, " +
                    "ModifiedOn TEXT, ModifiedBy TEXT, IsDeleted TEXT DEFAULT '0', IsLocal TEXT DEFAULT '', IsActive TEXT DEFAULT '1')"
        )
        // Read after the CREATE, so a table that already existed is checked against its real
        // columns.
        val aExisting = columns(db, table)
        for (aColumn in columns) {
            // Matched ignoring case, because SQLite treats column names that way and rejects an
            // ADD COLUMN whose name differs from an existing one only in case. Empty names are
            // skipped.
            if (aColumn.isNotEmpty() && aExisting.none { it.equals(aColumn, true) }) {
                db.execSQL("ALTER TABLE [$table] ADD COLUMN [$aColumn] TEXT")
                // Added to the set as well, so [columns] holding both Name and NAME adds only one
                // column.
                aExisting.add(aColumn)
            }
        }
    }

    /** INSERT OR REPLACE of column -> value rows; columns the table lacks are added first. */
    protected fun insertRows(table: String, rows: List<Map<String, String?>>) {
        // With nothing to write, the database is not even opened.
        if (rows.isEmpty()) return
        val db = writableDatabase
        // One transaction covers all rows and column changes. If any statement throws,
        // endTransaction runs without setTransactionSuccessful and rolls back every row and added
        // column of this call.
        db.beginTransaction()
        try {
            var aColumns = columns(db, table)
            // No columns means no table, so it is created keyed by <table>ID; for example, Account
            // gets AccountID, the key the readers assume.
            if (aColumns.isEmpty()) {
                createTable(db, table, table + "ID", emptyList())
                aColumns = columns(db, table)
            }
            for (aRow in rows) {
                // Empty keys are dropped, since they cannot name a column.
                val aKeys = aRow.keys.filter { it.isNotEmpty() }
                for (k in aKeys) {
                    // A key the table lacks, compared ignoring case, becomes a TEXT column before
                    // the insert that uses it.
                    if (aColumns.none { it.equals(k, true) }) {
                        db.execSQL("ALTER TABLE [$table] ADD COLUMN [$k] TEXT")
                        aColumns.add(k)
                    }
                }
                // INSERT OR REPLACE replaces the whole row on a key conflict, so a column missing
                // from this row goes back to its default or NULL. For example, an existing row
                // with Phone set, replaced by {AccountID: 7, Name: X}, loses its Phone. A null
                // value is stored as NULL here, unlike exec, which binds null as "".
                db.execSQL(
                    "INSERT OR REPLACE INTO [$table] (" + aKeys.joinToString(",") { "[$it]" } + ") VALUES (" +
                            aKeys.joinToString(",") { "?" } + ")",
                    aKeys.map { aRow[it] }.toTypedArray()
                )
            }
            // Success is marked only after every row went in. endTransaction in finally then
            // commits, or rolls back when an exception skipped this line.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** Inserts pojos under their JSON keys; [extra] columns (e.g. IsLocal) are set on every row. */
    protected fun insertObjects(table: String, list: List<Any?>?, extra: Map<String, String> = emptyMap()) {
        // A null or empty list writes nothing; null items inside the list are dropped.
        if (list.isNullOrEmpty()) return
        insertRows(table, list.filterNotNull().map { item ->
            val aRow = LinkedHashMap<String, String?>()
            // Each scalar field allowed by the Gson rule becomes a column under its JSON key, and
            // asString turns numbers and booleans into text (true becomes "true").
            for ((k, v) in gson.toJsonTree(item).asJsonObject.entrySet()) aRow[k] = if (v.isJsonNull) null else v.asString
            // Applied last, so an [extra] key overrides a field with the same key.
            aRow.putAll(extra)
            aRow
        })
    }

    /** "'a','b'" or "a,b" -> ["a","b"], for IN lists handed over as text. */
    protected fun splitIds(ids: String?): List<String> =
        (ids ?: "").split(",").map { it.trim().trim('\'').trim() }.filter { it.isNotEmpty() }

    /**
     * One "?" per element, comma separated. An empty list gives "", and SQLite treats "IN ()" as
     * matching nothing.
     */
    protected fun marks(list: List<*>): String = list.joinToString(",") { "?" }

    /** The view-list ORDER BY clause; sortAsc "0" sorts descending. */
    private fun orderBy(orderbyFieldName: String?, sortAsc: String?): String =
        if (orderbyFieldName.isNullOrEmpty()) "" else " ORDER BY [$orderbyFieldName]" + if (sortAsc == "0") " DESC" else " ASC"

    /** One page: the list screens count [offset] in pages of [limit] rows (0 = the first page). */
    private fun limit(limit: String?, offset: String?): String =
        if (limit.isNullOrEmpty()) "" else " LIMIT " + (limit.toIntOrNull() ?: 20) + " OFFSET " + (offset?.toIntOrNull() ?: 0) * (limit.toIntOrNull() ?: 20)

    /** The filter built by the filter functions is a SQL condition added with AND. */
    private fun sub(subFilter: String?): String = if (subFilter.isNullOrBlank()) "" else " AND ($subFilter)"

    // ---------------------------------------------------------------- raw SQL written by the forms

    fun insertAddForm(sql: String): Boolean = try {
        // Runs form-built SQL as it stands, with no bound arguments. Any exception, such as a
        // constraint or syntax error, is printed and reported as false instead of propagating.
        writableDatabase.execSQL(sql); true
    } catch (e: Exception) {
        e.printStackTrace(); false
    }

    /**
     * Same contract as insertAddForm: true only means the statement ran without throwing; it says
     * nothing about how many rows changed.
     */
    fun updateForm(sql: String): Boolean = try {
        writableDatabase.execSQL(sql); true
    } catch (e: Exception) {
        e.printStackTrace(); false
    }

    fun isColumnExists(table: String, column: String): Boolean = columns(readableDatabase, table).any { it.equals(column, true) }

    /**
     * The name is compared with = in sqlite_master, which is case-sensitive, unlike the column
     * checks.
     */
    fun isTableExists(table: String): Boolean =
        value("SELECT name FROM sqlite_master WHERE type='table' AND name=?", table).isNotEmpty()

    /**
     * Returns the columns in table order; the default table is Task.
     */
    fun getColumnName(table: String = "Task"): ArrayList<String> = ArrayList(columns(readableDatabase, table))

    /**
     * Deletes the rows outright, with no soft-delete flag, so the sync has nothing to post for
     * them.
     */
    fun clearTableData(table: String) = exec("DELETE FROM [$table]")

    /**
     * Returns true whenever it returns; a failing DROP throws instead.
     */
    fun dropTableData(table: String): Boolean {
        exec("DROP TABLE IF EXISTS [$table]")
        return true
    }

    /** Marks the row deleted and local, so the lists skip it and the next sync posts the deletion. */
    fun removeRecord(table: String, keyColumn: String, id: String): Boolean =
        writableDatabase.update("[$table]", ContentValues().apply { put("IsDeleted", "1"); put("IsLocal", "1") }, "[$keyColumn] = ?", arrayOf(id)) > 0

    /**
     * Drops the rows a subgrid added on the device and never saved (IsLocal "0": saving marks a row
     * "1"); rows pulled by sync have a blank IsLocal.
     */
    fun removeRowBasedIsLocal(table: String) = exec("DELETE FROM [$table] WHERE IsLocal = '0'")

    /**
     * Returns every row, soft-deleted ones included, as string maps.
     */
    fun getAnyTableValues(table: String): ArrayList<HashMap<String, String>> = rows("SELECT * FROM [$table]")

    // ---------------------------------------------------------------- sync: structure inserts

    fun insertLoginsData(list: List<Logins>?) = insertObjects("Logins", list)
    /**
     * Like insertLoginsData above, each insert here writes one sync list into the structure table
     * of that name through insertObjects. A null or empty list leaves the table as it is, and each
     * row replaces any row with the same key.
     */
    fun insertTriggerBuilderData(list: List<TriggerBuilder>?) = insertObjects("TriggerBuilder", list)
    fun insertTriggerBuilderMappingData(list: List<TriggerBuilderMapping>?) = insertObjects("TriggerBuilderMapping", list)
    fun insertTriggerActionData(list: List<TriggerAction>?) = insertObjects("TriggerAction", list)
    fun insertTriggerOnTypeData(list: List<TriggerOnType>?) = insertObjects("TriggerOnType", list)
    fun insertSecurityRoleData(list: List<SecurityRole>?) = insertObjects("SecurityRole", list)
    fun insertSecurityViewRoleData(list: List<SecurityViewRole>?) = insertObjects("SecurityViewRole", list)
    fun insertSecurityFormRoleData(list: List<SecurityFormRole>?) = insertObjects("SecurityFormRole", list)
    fun insertSecurityFieldRoleData(list: List<SecurityFieldRole>?) = insertObjects("SecurityFieldRole", list)
    /**
     * The table name comes from CommonValues, not from the pojo's name.
     */
    fun insertSubgridRoleMapping(list: List<SecuritySubgridRole>?) = insertObjects(CommonValues.SUBGRID_USER_ROLE_MAPPING_TABLE, list)
    fun insertSettingsData(list: List<Settings>?) = insertObjects("Settings", list)
    fun insertFieldData(list: List<Field>?) = insertObjects("Field", list)
    fun insertModuleData(list: List<Module>?) = insertObjects("Module", list)
    fun insertMobileFormData(list: List<MobileForm>?) = insertObjects("MobileForm", list)
    fun insertMobileFormFieldData(list: List<MobileFormField>?) = insertObjects("MobileFormField", list)
    fun insertMobileFormSelectionData(list: List<MobileFormSection>?) = insertObjects("MobileFormSection", list)
    fun insertMobileFormTabData(list: List<MobileFormTab>?) = insertObjects("MobileFormTab", list)
    fun insertFieldTypeData(list: List<FieldType>?) = insertObjects("FieldType", list)
    fun insertFieldSubTypeData(list: List<FieldSubType>?) = insertObjects("FieldSubType", list)
    /**
     * ListModel pojos go into the table named List.
     */
    fun insertListData(list: List<ListModel>?) = insertObjects("List", list)
    fun insertListValueData(list: List<ListValue>?) = insertObjects("ListValue", list)
    fun insertFieldOptionData(list: List<FieldOption>?) = insertObjects("FieldOption", list)
    fun insertFieldListData(list: List<FieldList>?) = insertObjects("FieldList", list)
    /**
     * FiledLookUp pojos go into FieldLookup, the table the lookup queries below read.
     */
    fun insertFiledLookUp(list: List<FiledLookUp>?) = insertObjects("FieldLookup", list)
    fun insertFiledLookUpFieldAssignment(list: List<FieldLookUpFieldAssignment>?) = insertObjects("FieldLookUpFieldAssignment", list)
    fun insertMobileViewData(list: List<MobileView>?) = insertObjects("MobileView", list)
    fun insertMobileViewTabData(list: List<MobileViewTab>?) = insertObjects("MobileViewTab", list)
    fun insertMobileViewListData(list: List<MobileViewList>?) = insertObjects("MobileViewList", list)
    fun insertMobileViewListGroupData(list: List<MobileViewListGroup>?) = insertObjects("MobileViewListGroup", list)
    fun insertMobileViewListColumnData(list: List<MobileViewListColumn>?) = insertObjects("MobileViewListColumn", list)
    fun insertMobileViewListFieldData(list: List<MobileViewListField>?) = insertObjects("MobileViewListField", list)
    fun insertFilter(list: List<Filter>?) = insertObjects("Filter", list)
    fun insertFilterCondition(list: List<FilterCondition>?) = insertObjects("FilterCondition", list)
    fun insertFilterConditionValue(list: List<FilterConditionValue>?) = insertObjects("FilterConditionValue", list)
    fun insertFilterFunction(list: List<FilterFunction>?) = insertObjects("FilterFunction", list)
    /**
     * The table name comes from CommonValues.
     */
    fun insertFilterFunctionFieldTypeMapping(list: List<FilterFunctionFieldTypeMapping>?) =
        insertObjects(CommonValues.FILTER_FUNCTION_FIELD_TYPE_TABLE_NAME, list)
    fun insertCondition(list: List<Condition>?) = insertObjects("Condition", list)
    /**
     * The table name comes from CommonValues.
     */
    fun insertConditionFieldType(list: List<ConditionFieldType>?) = insertObjects(CommonValues.CONDITION_FIELD_TYPE_TABLE_NAME, list)
    fun insertFileSizeTypeData(list: List<FileSizeType>?) = insertObjects("FileSizeType", list)
    fun insertGlobalFileFormatData(list: List<GlobalFileFormat>?) = insertObjects("GlobalFileFormat", list)
    fun insertSubGrid(list: List<MobileSubgrid>?) = insertObjects("MobileSubgrid", list)
    fun insertSubGridColumns(list: List<MobileSubgridColumn>?) = insertObjects("MobileSubgridColumn", list)
    fun insertSubGridFields(list: List<MobileSubgridField>?) = insertObjects("MobileSubgridField", list)
    fun insertModuleCustomActivityData(list: List<ModuleCustomActivity>?) = insertObjects("ModuleCustomActivity", list)
    fun insertTaskActions(list: List<TaskActions>?) = insertObjects("TaskActions", list)
    fun insertModuleTaskAction(list: List<ModuleTaskAction>?) = insertObjects("ModuleTaskAction", list)
    fun insertSymbolData(list: List<Symbol>?) = insertObjects("Symbol", list)
    fun insertOrganisationData(list: List<Organisation>?) = insertObjects("Organisation", list)
    fun insertSaveOnType(list: List<SaveOnType>?) = insertObjects("SaveOnType", list)

    // ---------------------------------------------------------------- sync: module records

    /** Pulled rows of a module table; SyncWorker hands the keys over wrapped in single quotes. */
    fun dbInsertData(table: String?, rows: ArrayList<HashMap<String, String>>?) {
        // A null or empty table name or row list is ignored.
        if (table.isNullOrEmpty() || rows.isNullOrEmpty()) return
        // Keys arrive as 'Name'; the quotes are trimmed from both ends so the column is Name.
        // Values are kept as given.
        insertRows(table, rows.map { aRow -> aRow.mapKeys { it.key.trim('\'') } })
    }

    /** The rows changed on the device (IsLocal = 1) that the sync posts for the module. */
    fun getDataTypeofColumn(moduleID: String, internalName: String?): ArrayList<HashMap<String, String>> {
        // No module name, or no table yet for the module, gives an empty list rather than a SQL
        // error.
        if (internalName.isNullOrEmpty() || !isTableExists(internalName)) return ArrayList()
        // IsLocal '1' is what removeRecord, the checklist update and saved subgrid rows set. Rows
        // pulled by sync have a blank IsLocal and are not returned. Soft-deleted rows are
        // included, so the deletions reach the server.
        return rows("SELECT * FROM [$internalName] WHERE IsLocal = '1'")
    }

    fun insertMobileLibraries(list: ArrayList<MobileLibraries>?) = insertObjects("MobileLibraries", list)

    /**
     * Soft-deleted rows are left out; uploaded ones are removed by deleteFileInMobileLibraries.
     */
    fun getFileUploadingList(table: String = "MobileLibraries"): ArrayList<MobileLibraries> =
        objects(MobileLibraries::class.java, "SELECT * FROM [$table] WHERE $NOT_DELETED")

    /** After an upload by MobileLibrariesID; with [bySubgridRow] the queued files of a subgrid row. */
    fun deleteFileInMobileLibraries(id: String?, bySubgridRow: Boolean = false) =
        if (bySubgridRow) exec("DELETE FROM MobileLibraries WHERE RecordID = ?", id)
        else exec("DELETE FROM MobileLibraries WHERE MobileLibrariesID = ?", id)

    /** Writes the uploaded URL into the column of the form field the file was picked for. */
    fun updatePathToModule(
        table: String?, keyColumn: String, recordID: String?, mobileFormFieldID: String?, url: String?,
        lib: MobileLibraries?
    ) {
        // [mobileFormFieldID] is first taken as a MobileFormFieldID and resolved to its Field's
        // InternalName. When that yields nothing, the same ID is tried as a FieldID.
        val aColumn = value(
            "SELECT f.InternalName FROM MobileFormField m JOIN Field f ON f.FieldID = m.FieldID WHERE m.MobileFormFieldID = ?",
            mobileFormFieldID
        ).ifEmpty { value("SELECT InternalName FROM Field WHERE FieldID = ?", mobileFormFieldID) }
        // Without a table or a resolved column, nothing is written.
        if (table.isNullOrEmpty() || aColumn.isEmpty()) return
        // Only the resolved column of the record keyed by [recordID] changes; IsLocal is left as
        // it is.
        exec("UPDATE [$table] SET [$aColumn] = ? WHERE [$keyColumn] = ?", url, recordID)
    }

    /** IMWall rows whose FileURL is still a path on the device. */
    fun getIMWallFileUploading(table: String = "IMWall"): ArrayList<ItemMessage> =
        objects(
            ItemMessage::class.java,
            "SELECT * FROM [$table] WHERE IFNULL(FileURL,'') != '' AND FileURL NOT LIKE 'http%' AND $NOT_DELETED"
        )

    /**
     * The row changes only while it still holds [oldFileURL], so a row whose FileURL changed since
     * it was read keeps its newer value.
     */
    fun updatePathToIMWallModule(
        table: String, keyColumn: String, imWallID: String, oldFileURL: String, newURL: String?, item: ItemMessage?
    ) = exec("UPDATE IMWall SET FileURL = ? WHERE IMWallID = ? AND FileURL = ?", newURL, imWallID, oldFileURL)

    /**
     * Returns every copy-data log row, with no soft-delete test.
     */
    fun getCopyDataModule(): ArrayList<ModuleCopyDataLogs?> =
        ArrayList(objects(ModuleCopyDataLogs::class.java, "SELECT * FROM ModuleCopyDataLogs"))

    /** Internal names of the module's image, document and signature fields. */
    fun getDownloadURLs(moduleInternalName: String): ArrayList<String> =
        values(
            "SELECT f.InternalName FROM Field f JOIN Module m ON m.ModuleID = f.ModuleID WHERE m.InternalName = ? " +
                    "AND f.FieldTypeID IN (?,?,?)",
            moduleInternalName, CommonValues.ImageTypeID, CommonValues.DocumentTypeID, CommonValues.SignatureTypeID
        )

    /** The URLs stored in [column] (comma separated when several files). */
    fun getDownloadURLsList(moduleInternalName: String, column: String): ArrayList<String> {
        // A missing column or table gives an empty list instead of a SQL error.
        if (!isColumnExists(moduleInternalName, column)) return ArrayList()
        val aList = ArrayList<String>()
        values("SELECT [$column] FROM [$moduleInternalName] WHERE IFNULL([$column],'') != ''")
            .forEach { aValue -> aList.addAll(aValue.split(",").map { it.trim() }.filter { it.startsWith("http", true) }) }
        return aList
    }

    /** Image-label URLs (Field.DefaultValue of image fields) of the module's fields. */
    fun getImageLabelURLList(table: String = "Field", module: Module): ArrayList<ImagesVideos> {
        val aList = ArrayList<ImagesVideos>()
        // Takes only the DefaultValues of the module's image fields that LIKE matches against
        // http%, and SQLite's LIKE ignores case for ASCII letters.
        val aUrls = values(
            "SELECT DefaultValue FROM [$table] WHERE ModuleID = ? AND FieldTypeID = ? AND DefaultValue LIKE 'http%'",
            module.moduleID, CommonValues.ImageTypeID
        )
        // All the module's URLs go into one ImagesVideos item; no URLs gives an empty list, not an
        // item with an empty URL list.
        if (aUrls.isNotEmpty()) {
            val aItem = ImagesVideos()
            aItem.fileURLlist = aUrls
            aItem.moduleInternalName = module.internalName
            aList.add(aItem)
        }
        return aList
    }

    /** User.SignaturePath (or [column]) URLs. */
    fun getUserSignURLList(table: String = "User", userModule: Module, column: String = "SignaturePath"): ArrayList<ImagesVideos> {
        val aList = ArrayList<ImagesVideos>()
        // No such column in the table gives an empty list.
        if (!isColumnExists(table, column)) return aList
        // Takes every user's value in [column], not only one user's.
        val aUrls = values("SELECT [$column] FROM [$table] WHERE [$column] LIKE 'http%'")
        if (aUrls.isNotEmpty()) {
            val aItem = ImagesVideos()
            aItem.fileURLlist = aUrls
            // Falls back to the table name when the module has no internal name.
            aItem.moduleInternalName = userModule.internalName ?: table
            aList.add(aItem)
        }
        return aList
    }

    // ---------------------------------------------------------------- modules

    fun getModuleInfo(table: String = "Module"): ArrayList<Module> = objects(Module::class.java, "SELECT * FROM [$table] WHERE $ACTIVE AND $NOT_DELETED")

    fun getModuleID(table: String = "Module"): ArrayList<Module> = getModuleInfo(table)

    /** Modules of the menu; [flag] true includes the subgrid modules and the IM wall's (opened from a record's menu). */
    fun getModuleMenuInfo(table: String, flag: Boolean = false): ArrayList<Module> =
        if (flag) getModuleInfo(table)
        else objects(Module::class.java, "SELECT * FROM [$table] WHERE $ACTIVE AND $NOT_DELETED AND IFNULL(IsSubgrid,'0') != '1' AND IFNULL(InternalName,'') != ?", CommonValues.IMWALL)

    /**
     * An unknown ID returns an empty Module from one (all fields at their defaults), never null.
     */
    fun getModule(table: String = "Module", moduleID: String?): Module =
        one(Module::class.java, "SELECT * FROM [$table] WHERE ModuleID = ?", moduleID)

    fun getViewModule(table: String = "Module", moduleID: String?): Module = getModule(table, moduleID)

    fun getModuleByInternalName(table: String = "Module", internalName: String?): Module =
        one(Module::class.java, "SELECT * FROM [$table] WHERE InternalName = ?", internalName)

    fun getModuleIDFormModuleName(table: String = "Module", name: String): Module = getModuleByInternalName(table, name)

    /**
     * Returns "" when no module has that ID.
     */
    fun getModuleInternalName(table: String = "Module", moduleID: String?): String =
        value("SELECT InternalName FROM [$table] WHERE ModuleID = ?", moduleID)

    /**
     * Finds the module that owns [fieldID] through Field.ModuleID.
     */
    fun getModuleBasedOnFieldID(fieldID: String?): Module =
        one(Module::class.java, "SELECT m.* FROM Module m JOIN Field f ON f.ModuleID = m.ModuleID WHERE f.FieldID = ?", fieldID)

    /**
     * Returns active library modules with that internal name; IsDeleted is not tested here.
     */
    fun getLibraryModules(table: String = "Module", internalName: String): ArrayList<Module> =
        objects(Module::class.java, "SELECT * FROM [$table] WHERE InternalName = ? AND $ACTIVE", internalName)

    /**
     * Returns the module whose ID is CommonValues.SUBGRID_TASK_MODULE_ID; the caller chooses only
     * the table.
     */
    fun getModuleTaskID(table: String = "Module"): ArrayList<Module> =
        objects(Module::class.java, "SELECT * FROM [$table] WHERE ModuleID = ?", CommonValues.SUBGRID_TASK_MODULE_ID)

    /** The Task module when the module allows tasks, else null. */
    fun getTaskModule(table: String = "Module", moduleID: String?): Module? =
        if (getModule(table, moduleID).isAllowTask == "1") getModuleTaskID(table).firstOrNull() else null

    /** Modules whose records tasks may be linked to, as list items. */
    fun getTaskListModule(table: String = "Module", moduleID: String?): ArrayList<ListValue> =
        ArrayList(objects(Module::class.java, "SELECT * FROM [$table] WHERE IsAllowTask = '1' AND $ACTIVE AND $NOT_DELETED").map {
            // Each module becomes a choice, with its ID as listValueID and its name as textField.
            ListValue().apply { listValueID = it.moduleID; textField = it.moduleName; surName = "" }
        })

    /**
     * Modules shown in a record's activity context: activity modules, whose records name the record
     * they belong to in RecordID (as tasks do), which is what the context's lists and add form use.
     * Modules that look the record up are in the view context already.
     */
    fun getModuleShowInContext(table: String = "Module", moduleID: String): ArrayList<Module> =
        objects(
            Module::class.java,
            "SELECT * FROM [$table] WHERE AllowActivity = '1' AND ModuleID IN (SELECT ModuleID FROM Field WHERE InternalName = 'RecordID')"
        )

    /** Module IDs that look the module up. */
    fun getContextMobileForm(table: String = "FieldLookup", moduleID: String): ArrayList<String> =
        values("SELECT DISTINCT f.ModuleID FROM [$table] l JOIN Field f ON f.FieldID = l.FieldID WHERE l.ModuleID = ?", moduleID)

    // ---------------------------------------------------------------- records of a module table

    /** A module's records by name; the choice lists join textField and surName, so surName is "". */
    private fun listItems(table: String, where: String, vararg args: String?): ArrayList<ListValue> {
        // An empty name or a missing table gives an empty list, so callers can pass on the result
        // of a failed lookup.
        if (table.isEmpty() || !isTableExists(table)) return ArrayList()
        // The name column is <table>Name, for example AccountName for Account. Without it, every
        // item's name is the empty text ''.
        val aName = if (isColumnExists(table, table + "Name")) "[${table}Name]" else "''"
        // [where] is appended after the soft-delete test with a space, so it must be empty or
        // start with AND. Rows go through rows, so the FilterArgs values of a filter inside
        // [where] are bound after [args].
        return ArrayList(rows("SELECT [${table}ID] AS ID, $aName AS Name FROM [$table] WHERE $NOT_DELETED $where", *args).map {
            ListValue().apply { listValueID = it["ID"]; textField = it["Name"]; surName = "" }
        })
    }

    /** A module's records; people (FirstName and SurName columns) as first name and surname, which the lists join. */
    fun getBusinessIDList(table: String?): ArrayList<ListValue> {
        val aTable = table ?: ""
        // Both FirstName and SurName must exist; otherwise the module is listed by <table>Name
        // through listItems.
        if (!isColumnExists(aTable, "FirstName") || !isColumnExists(aTable, "SurName")) return listItems(aTable, "")
        return ArrayList(rows("SELECT [${aTable}ID] AS ID, FirstName AS FirstName, SurName AS SurName FROM [$aTable] WHERE $NOT_DELETED").map {
            ListValue().apply { listValueID = it["ID"]; textField = it["FirstName"]; surName = it["SurName"] }
        })
    }

    /**
     * The module's table name is looked up from its ID; an unknown ID gives "" and so an empty
     * list.
     */
    fun getTaskRecord(moduleID: String?): ArrayList<ListValue> = listItems(getModuleInternalName("Module", moduleID), "")

    /**
     * Returns at most the one record with that key, as a one-item list; a null table gives an
     * empty list.
     */
    fun getTaskRecordValue(table: String?, id: String?): ArrayList<ListValue> = listItems(table ?: "", "AND [${table}ID] = ?", id)

    /** The record's <table>Name, "" when there is none. */
    fun getBusinessName(table: String?, id: String?): String =
        if (table.isNullOrEmpty() || !isColumnExists(table, table + "Name")) ""
        else value("SELECT [${table}Name] FROM [$table] WHERE [${table}ID] = ?", id)

    fun getBusineesIDName(table: String?, id: String?): String = getBusinessName(table, id)

    /**
     * Returns the first row with that key as a column map, soft-deleted rows included, or an empty
     * map when there is none.
     */
    fun getLookUpModuleValues(table: String, id: String?): HashMap<String, String> =
        rows("SELECT * FROM [$table] WHERE [${table}ID] = ?", id).firstOrNull() ?: HashMap()

    /**
     * Returns null, not an empty map, when no row matches; [type] does not change the query.
     */
    fun getCurrentItem(table: String?, id: String?, type: String?): HashMap<String, String>? =
        rows("SELECT * FROM [$table] WHERE [${table}ID] = ?", id).firstOrNull()

    /**
     * Returns the raw AssignedTo text of the record, or "" when the module lacks the column.
     */
    fun getAssignedToUsers(moduleInternalName: String?, recordID: String?): String =
        if (moduleInternalName.isNullOrEmpty() || !isColumnExists(moduleInternalName, "AssignedTo")) ""
        else value("SELECT AssignedTo FROM [$moduleInternalName] WHERE [${moduleInternalName}ID] = ?", recordID)

    fun checkAssignedToChecklist(moduleInternalName: String?, recordID: String?): String = getAssignedToUsers(moduleInternalName, recordID)

    /**
     * Returns the tasks whose SubGridRecordID and SubGridModuleID point at the record, deleted
     * ones excluded.
     */
    fun getIsTaskAvailable(table: String = "Task", recordID: String?, moduleID: String?): ArrayList<HashMap<String, String>> =
        rows("SELECT * FROM [$table] WHERE SubGridRecordID = ? AND SubGridModuleID = ? AND $NOT_DELETED", recordID, moduleID)

    /**
     * Rows of a subgrid table that belong to the parent record ([column] = [value]). A Linked
     * subgrid's rows also carry the linked record's ([linkedTable], joined on <linkedTable>ID)
     * values of the subgrid's source fields, which its cells show.
     */
    fun getTableValuesBasedColumnValue(
        table: String, column: String, value: String?, isShowCommonItems: String, isLinked: Boolean, linkedTable: String,
        subgrid: MobileSubgrid
    ): ArrayList<LinkedHashMap<String, String>> {
        // A missing table or parent column gives an empty list.
        if (!isTableExists(table) || !isColumnExists(table, column)) return ArrayList()
        // With isShowCommonItems "1", rows whose parent column is blank also show, in every
        // parent's subgrid.
        val aCommon = if (isShowCommonItems == "1") " OR IFNULL(s.[$column],'') = ''" else ""
        // The join key is <linkedTable>ID in both tables, for example ProductID for Product.
        val aKey = linkedTable + "ID"
        var aJoin = ""
        // The join is made only when the subgrid is linked and both the linked table and the key
        // column in the subgrid table exist. Otherwise only the subgrid's own columns are read.
        if (isLinked && linkedTable.isNotEmpty() && isTableExists(linkedTable) && isColumnExists(table, aKey)) {
            // Takes the source fields of the subgrid's non-deleted MobileSubgridField rows, kept
            // only when the linked table has a column of that name.
            val aSource = values(
                "SELECT DISTINCT f.InternalName FROM MobileSubgridField m JOIN Field f ON f.FieldID = m.SourceFieldID " +
                        "WHERE m.MobileSubgridID = ? AND IFNULL(m.IsDeleted,'0') != '1'", subgrid.MobileSubgridID
            ).filter { it.isNotEmpty() && isColumnExists(linkedTable, it) }
            // A column that both tables hold is read as IFNULL(linked, own), so the linked
            // record's value shows when it has one. These aliased columns follow s.*, and rows
            // keeps the later of two same-named columns, so they replace the subgrid's own values
            // in the map.
            aJoin = aSource.joinToString("") {
                if (isColumnExists(table, it)) ", IFNULL(l.[$it], s.[$it]) AS [$it]" else ", l.[$it] AS [$it]"
            } + " FROM [$table] s LEFT JOIN [$linkedTable] l ON l.[$aKey] = s.[$aKey]"
        }
        // When the subgrid is unlinked or there is nothing to join, the plain subgrid table is
        // read under the alias s.
        if (aJoin.isEmpty()) aJoin = " FROM [$table] s"
        // The parent column and IsDeleted are tested on s. The rows' maps are LinkedHashMaps, so
        // the cast holds.
        return ArrayList(rows("SELECT s.*$aJoin WHERE (s.[$column] = ?$aCommon) AND IFNULL(s.IsDeleted,'0') != '1'", value).map { it as LinkedHashMap<String, String> })
    }

    /**
     * [internalName] names the library table; its rows belong to the record through ModuleID and
     * RecordID.
     */
    fun getDocumnts(moduleID: String?, recordID: String?, internalName: String?): ArrayList<Documents> =
        objects(Documents::class.java, "SELECT * FROM [$internalName] WHERE ModuleID = ? AND RecordID = ? AND $NOT_DELETED", moduleID, recordID)

    fun getImagesVideos(moduleID: String?, recordID: String?, internalName: String?): ArrayList<ImagesVideos> =
        objects(ImagesVideos::class.java, "SELECT * FROM [$internalName] WHERE ModuleID = ? AND RecordID = ? AND $NOT_DELETED", moduleID, recordID)

    // ---------------------------------------------------------------- list screens

    private fun recordWhere(table: String, screen: String, isContext: Boolean, isCommonCount: Boolean): String {
        // No parent screen: the whole module (the list screens' later pages ask so).
        if (screen.isEmpty()) return ""
        // In a form context, [screen] is already the lookup column's name. Otherwise it is the
        // parent module's name plus ID, so Account becomes AccountID.
        val aColumn = if (isContext) screen else screen + "ID"
        // No such column: no rows, the parent ID still bound as the callers pass it.
        if (!isColumnExists(table, aColumn)) return " AND 0 AND ? IS NOT NULL"
        // With isCommonCount, rows with a blank parent column count as belonging to every parent.
        // Each branch holds exactly one "?", matching the single ID that parent binds.
        return if (isCommonCount) " AND ([$aColumn] = ? OR IFNULL([$aColumn],'') = '')" else " AND [$aColumn] = ?"
    }

    /**
     * The already-selected IDs are excluded. They go to FilterArgs.bind rather than to the rows
     * call, so they reach the query through bound as filter values.
     */
    private fun notIn(table: String, ids: List<String>?): String =
        if (ids.isNullOrEmpty()) "" else FilterArgs.bind(" AND [${table}ID] NOT IN (" + marks(ids) + ")", ids)

    /**
     * Rows of [table] whose <screen>ID (or, for a form context, the lookup column [screen]) holds
     * [passID], one page of [limit] rows from [offset].
     */
    fun getCurrentDbValue(
        table: String, screen: String, passID: String?, subFilter: String?, limit: String?, offset: String?, sortAsc: String?,
        isCommonCount: Boolean = false, isContext: Boolean = false, flag: Boolean = false, orderbyFieldName: String? = null,
        aDisplayFieldName: String? = null, aSubgridFieldList: ArrayList<SubgridView> = ArrayList(),
        selectedIdList: ArrayList<String>? = null, aSelectedIdList: ArrayList<String>? = null
    ): ArrayList<HashMap<String, String>> {
        // A module whose table was never created yields no rows instead of a SQL error.
        if (!isTableExists(table)) return ArrayList()
        // Clauses are joined in SQL order: soft delete, parent, filter, exclusions, ORDER BY, then
        // LIMIT/OFFSET. Paging counts in pages, so limit "20" with offset "2" gives LIMIT 20
        // OFFSET 40. A non-numeric limit falls back to 20, an empty limit reads every row, and a
        // null sortAsc sorts ascending. The parent ID is the only explicit argument, so it comes
        // before the filter values.
        return rows(
            "SELECT * FROM [$table] WHERE $NOT_DELETED" + recordWhere(table, screen, isContext, isCommonCount) + sub(subFilter) +
                    notIn(table, selectedIdList ?: aSelectedIdList) + orderBy(orderbyFieldName, sortAsc) + limit(limit, offset),
            *parent(screen, passID)
        )
    }

    /**
     * Counts with the same parent and filter clauses as getCurrentDbValue, but without the
     * blank-parent rows. A missing table or an unparsable count gives 0.
     */
    fun getCurrentDbValueCount(
        table: String, screen: String, passID: String?, subFilter: String?, isContext: Boolean = false,
        aSubgridFieldList: ArrayList<SubgridView> = ArrayList()
    ): Int = if (!isTableExists(table)) 0
    else value("SELECT COUNT(*) FROM [$table] WHERE $NOT_DELETED" + recordWhere(table, screen, isContext, false) + sub(subFilter), *parent(screen, passID)).toIntOrNull() ?: 0

    /**
     * Binds no argument when there is no parent screen, since recordWhere then adds no "?". A null
     * ID is bound as "" by bound.
     */
    private fun parent(screen: String, passID: String?): Array<String?> = if (screen.isEmpty()) arrayOf() else arrayOf(passID)

    /**
     * Lists the whole module, filtered and paged like getCurrentDbValue but with no parent clause.
     */
    fun getDbValue(
        table: String, subFilter: String?, limit: String?, offset: String?, sortAsc: String?, orderbyFieldName: String?,
        isCommonCount: Boolean = false, aSubgridFieldList: ArrayList<SubgridView> = ArrayList()
    ): ArrayList<HashMap<String, String>> =
        if (!isTableExists(table)) ArrayList()
        else rows("SELECT * FROM [$table] WHERE $NOT_DELETED" + sub(subFilter) + orderBy(orderbyFieldName, sortAsc) + limit(limit, offset))

    /**
     * Counts the filtered, non-deleted rows of the whole table.
     */
    fun getDbValueCount(table: String, screen: String, passID: String, subFilter: String?, aSubgridFieldList: ArrayList<SubgridView> = ArrayList()): Int =
        if (!isTableExists(table)) 0 else value("SELECT COUNT(*) FROM [$table] WHERE $NOT_DELETED" + sub(subFilter)).toIntOrNull() ?: 0

    /** Tasks linked to the record [passID]. */
    fun getCurrentTaskDbValue(
        table: String, screen: String, passID: String?, subFilter: String?, limit: String?, offset: String?, sortAsc: String?,
        recordID: String?
    ): ArrayList<HashMap<String, String>> =
        rows("SELECT * FROM [$table] WHERE $NOT_DELETED AND RecordID = ?" + sub(subFilter) + limit(limit, offset), recordID)

    /**
     * An empty [passID] lists the whole table; otherwise it lists the tasks whose RecordID is
     * [passID].
     */
    fun getTaskDbValue(
        table: String, subFilter: String?, limit: String?, offset: String?, sortAsc: String?, passID: String?
    ): ArrayList<HashMap<String, String>> =
        if (passID.isNullOrEmpty()) getDbValue(table, subFilter, limit, offset, sortAsc, null)
        else getCurrentTaskDbValue(table, "", passID, subFilter, limit, offset, sortAsc, passID)

    /** The group headers: one row per value of [groupByColumn]. */
    fun getModuleDetails(table: String, groupByColumn: String, subFilter: String?): ArrayList<HashMap<String, String>> =
        if (!isColumnExists(table, groupByColumn)) ArrayList()
        else rows("SELECT [$groupByColumn], COUNT(*) AS Count FROM [$table] WHERE $NOT_DELETED" + sub(subFilter) + " GROUP BY [$groupByColumn]")

    /** The rows of one group; in a form context only those whose [aContextFieldName] is [mPassID]. */
    fun getModuleSubGroupDetails(
        table: String, groupByColumn: String, groupValue: String?, sortAsc: String?, orderbyFieldName: String?, subFilter: String?,
        isCommonCount: Boolean = false, aContextFieldName: String? = "", isFormContext: Boolean = false, mPassID: String? = "",
        aSubgridFieldList: ArrayList<SubgridView> = ArrayList(), aSelectedIdList: ArrayList<String>? = null
    ): ArrayList<HashMap<String, String>> {
        // A column the table lacks gives no rows rather than a SQL error.
        if (!isColumnExists(table, groupByColumn)) return ArrayList()
        // The context test is added only for a form context that names its field.
        val aContext = isFormContext && !aContextFieldName.isNullOrEmpty()
        val aSql = "SELECT * FROM [$table] WHERE $NOT_DELETED AND [$groupByColumn] = ?" +
                (if (aContext) " AND [$aContextFieldName] = ?" else "") + sub(subFilter) + notIn(table, aSelectedIdList) +
                orderBy(orderbyFieldName, sortAsc)
        // Explicit arguments follow placeholder order: the group value, then the context ID. The
        // filter and excluded-ID values come after them through bound.
        return if (aContext) rows(aSql, groupValue, mPassID) else rows(aSql, groupValue)
    }

    /**
     * Works like getModuleSubGroupDetails, but keeps only the rows whose RecordID is [passID].
     */
    fun getModuleSubGroupDetailsTask(
        table: String, groupByColumn: String, groupValue: String?, sortAsc: String?, orderbyFieldName: String?, subFilter: String?,
        passID: String?
    ): ArrayList<HashMap<String, String>> =
        if (!isColumnExists(table, groupByColumn)) ArrayList()
        else rows(
            "SELECT * FROM [$table] WHERE $NOT_DELETED AND [$groupByColumn] = ? AND RecordID = ?" + sub(subFilter) +
                    orderBy(orderbyFieldName, sortAsc), groupValue, passID
        )

    /** Rows whose multi-select column (comma separated IDs) holds [listValueID]. */
    fun getMultiSelectSubGroupDetails(
        table: String, groupByColumn: String, listValueID: String?, sortAsc: String?, orderbyFieldName: String?, subFilter: String?
    ): ArrayList<HashMap<String, String>>? =
        if (!isColumnExists(table, groupByColumn)) ArrayList()
        else rows(
            "SELECT * FROM [$table] WHERE $NOT_DELETED AND (',' || REPLACE([$groupByColumn],' ','') || ',') LIKE ?" + sub(subFilter) +
                    orderBy(orderbyFieldName, sortAsc), "%,$listValueID,%"
        )

    /** One page of a lookup table's records as list values (the add form's paged lookup dialog). */
    fun getlookupPagination(table: String, subFilter: String?, limit: String = "20", offset: Int): ArrayList<ListValue> =
        listItems(table, sub(subFilter) + limit(limit, offset.toString()))

    // ---------------------------------------------------------------- users and logins

    fun getAssiginedUserNAme(table: String = "User", id: String?): String =
        value("SELECT TRIM(IFNULL(FirstName,'') || ' ' || IFNULL(SurName,'')) FROM [$table] WHERE UserID = ?", id)

    /**
     * Returns the user's first name and surname joined and trimmed, so a missing surname leaves no
     * trailing space; an unknown user gives "".
     */
    fun getUserInfo(userID: String?): String = getAssiginedUserNAme("User", userID)

    /**
     * Lists non-deleted users as choices; [where] must be empty or start with AND.
     */
    private fun users(where: String, vararg args: String?): ArrayList<ListValue> =
        ArrayList(rows("SELECT UserID, FirstName, SurName FROM [User] WHERE $NOT_DELETED $where", *args).map {
            ListValue().apply { listValueID = it["UserID"]; textField = it["FirstName"]; surName = it["SurName"] }
        })

    /**
     * Returns every non-deleted user.
     */
    fun getAssignedList(): ArrayList<ListValue> = users("")

    /**
     * The JVM getter name is changed so that it does not clash with the getAssignedList function
     * above.
     */
    @get:JvmName("assignedListProperty")
    val assignedList: ArrayList<ListValue>
        get() = getAssignedList()

    /** Users of the given security roles or given user IDs (IN lists as built by TKHelper). */
    fun getAssignedListSecurity(roleIDsIn: String?, userIDsIn: String?): ArrayList<ListValue> {
        // For example, roleIDsIn "'r1','r2'" gives the roles [r1, r2], and an empty userIDsIn
        // gives no users.
        val aRoles = splitIds(roleIDsIn)
        val aUsers = splitIds(userIDsIn)
        // When neither list is given, the result is no users rather than every user.
        if (aRoles.isEmpty() && aUsers.isEmpty()) return ArrayList()
        // Arguments follow placeholder order, roles then users. An empty side becomes IN (), which
        // matches nothing, so in the example above only the role test can match.
        return users("AND (RoleID IN (${marks(aRoles)}) OR UserID IN (${marks(aUsers)}))", *(aRoles + aUsers).toTypedArray())
    }

    fun getAssignedToUserInfo(table: String = "User", recordID: String?, ids: String?): ArrayList<Users> {
        // An empty [ids] yields IN (), so no users.
        val aIds = splitIds(ids)
        // Returns all matching users, soft-deleted ones included.
        return objects(Users::class.java, "SELECT * FROM [$table] WHERE UserID IN (${marks(aIds)})", *aIds.toTypedArray())
    }

    fun updateUserTable(table: String = "User", json: com.google.gson.JsonObject) {
        // Without a UserID key, nothing is written.
        val aUserID = json.get("UserID")?.asString ?: return
        val aExisting = columns(writableDatabase, table)
        // Only keys that are already columns of the table (ignoring case), are not UserID, and are
        // not JSON null are set. Unknown keys are dropped, not added as columns.
        val aKeys = json.keySet().filter { k -> k != "UserID" && aExisting.any { it.equals(k, true) } && !json.get(k).isJsonNull }
        if (aKeys.isEmpty()) return
        // asString turns numbers and booleans into text; a nested object value makes it throw.
        exec(
            "UPDATE [$table] SET " + aKeys.joinToString(",") { "[$it] = ?" } + " WHERE UserID = ?",
            *(aKeys.map { json.get(it).asString } + aUserID).toTypedArray()
        )
    }

    /**
     * Returns "" when no login has that ID.
     */
    fun getCurrentUserIDLogins(loginID: String?): String = value("SELECT UserID FROM Logins WHERE LoginID = ?", loginID)

    /** The name of the person behind a login ("" when unknown). */
    fun getLoginsInfo(loginID: String?): String =
        value(
            "SELECT TRIM(IFNULL(u.FirstName,'') || ' ' || IFNULL(u.SurName,'')) FROM Logins l JOIN [User] u ON u.UserID = l.UserID " +
                    "WHERE l.LoginID = ?", loginID
        )

    /**
     * Lists logins joined to their users; the inner join leaves out a login whose user row is
     * missing.
     */
    fun getAllLoginsInfo(): ArrayList<ListValue> =
        ArrayList(rows(
            "SELECT l.LoginID, u.FirstName, u.SurName FROM Logins l JOIN [User] u ON u.UserID = l.UserID WHERE IFNULL(l.IsDeleted,'0') != '1'"
        ).map { ListValue().apply { listValueID = it["LoginID"]; textField = it["FirstName"]; surName = it["SurName"] } })

    // ---------------------------------------------------------------- fields, lists, lookups

    fun getFieldDetails(table: String = "Field", fieldID: String?, flag: Boolean = false): Field =
        one(Field::class.java, "SELECT * FROM [$table] WHERE FieldID = ?" + if (flag) "" else " AND $ACTIVE", fieldID)

    fun getViewFieldDetails(table: String = "Field", fieldID: String?): Field = getFieldDetails(table, fieldID)

    /**
     * Takes the field even when it is inactive (flag true).
     */
    fun getViewFieldDetailswithModuleName(table: String = "Field", fieldID: String?): Field = getFieldDetails(table, fieldID, true)

    /**
     * Takes the field even when it is inactive; [fieldID] wins over [aFieldID] when both are
     * given.
     */
    fun getFieldDetailsIsActiveNotChecked(table: String = "Field", fieldID: String? = null, aFieldID: String? = null): Field =
        getFieldDetails(table, fieldID ?: aFieldID, true)

    /**
     * Returns active fields only. When modules share an internal name, one row is taken, with no
     * defined order.
     */
    fun getFieldDetailsByInternalName(table: String = "Field", internalName: String?): Field =
        one(Field::class.java, "SELECT * FROM [$table] WHERE InternalName = ? AND $ACTIVE", internalName)

    /**
     * Inactive fields are included here.
     */
    fun getFieldDetailsByInternalNameModuleID(table: String = "Field", internalName: String?, moduleID: String?): Field =
        one(Field::class.java, "SELECT * FROM [$table] WHERE InternalName = ? AND ModuleID = ?", internalName, moduleID)

    /**
     * Returns the field as a one-item list, or an empty list when it is unknown.
     */
    fun getModuleGroupByName(table: String = "Field", fieldID: String?): ArrayList<Field> =
        objects(Field::class.java, "SELECT * FROM [$table] WHERE FieldID = ?", fieldID)

    /** Fields of [moduleID] that look up [fromModuleID]. */
    fun getCurrentContextLookupField(fromModuleID: String?, moduleID: String?): ArrayList<Field> =
        objects(
            Field::class.java,
            "SELECT f.* FROM Field f JOIN FieldLookup l ON l.FieldID = f.FieldID WHERE f.ModuleID = ? AND l.ModuleID = ?",
            moduleID, fromModuleID
        )

    /**
     * An unknown ID returns an empty FieldType, never null.
     */
    fun getFieldTypDetails(table: String = "FieldType", fieldTypeID: String?): FieldType =
        one(FieldType::class.java, "SELECT * FROM [$table] WHERE FieldTypeID = ?", fieldTypeID)

    /**
     * Both IDs must match, otherwise an empty FieldSubType is returned.
     */
    fun getFieldSubTypDetails(table: String = "FieldSubType", fieldSubTypeID: String?, fieldTypeID: String?): FieldSubType =
        one(FieldSubType::class.java, "SELECT * FROM [$table] WHERE FieldSubTypeID = ? AND FieldTypeID = ?", fieldSubTypeID, fieldTypeID)

    /**
     * Returns one option row of the field, or an empty FieldOption.
     */
    fun getFieldOptions(table: String = "FieldOption", fieldID: String?): FieldOption =
        one(FieldOption::class.java, "SELECT * FROM [$table] WHERE FieldID = ?", fieldID)

    fun getFileSizeDetails(table: String = "FileSizeType", fileSizeTypeID: String?): FileSizeType =
        one(FileSizeType::class.java, "SELECT * FROM [$table] WHERE FileSizeTypeID = ?", fileSizeTypeID)

    fun getSymbolData(table: String = "Symbol", symbolID: String?): Symbol =
        one(Symbol::class.java, "SELECT * FROM [$table] WHERE SymbolID = ?", symbolID)

    /**
     * Returns "" when the field has no list.
     */
    fun getFieldListID(table: String = "FieldList", fieldID: String?): String = value("SELECT ListID FROM [$table] WHERE FieldID = ?", fieldID)

    fun getListData(table: String = "List", listID: String?): ArrayList<ListModel> =
        objects(ListModel::class.java, "SELECT * FROM [$table] WHERE ListID = ?", listID)

    /** The list's IsMultiselect flag. */
    fun getListID(table: String = "List", listID: String?): String = value("SELECT IsMultiselect FROM [$table] WHERE ListID = ?", listID)

    /**
     * Matches either the internal name or the display name, taking one match.
     */
    fun getActionListID(table: String = "List", name: String): String =
        value("SELECT ListID FROM [$table] WHERE InternalName = ? OR ListName = ?", name, name)

    /** A list's values; a list has no surnames, and the choice lists join textField and surName, so surName is "". */
    fun getListValue(table: String = "ListValue", listID: String?): ArrayList<ListValue> =
        objects(ListValue::class.java, "SELECT * FROM [$table] WHERE ListID = ? AND $ACTIVE AND $NOT_DELETED", listID).onEach { it.surName = "" }

    /**
     * Returns "" for an unknown ID.
     */
    fun getFieldListName(table: String = "ListValue", id: String?): String = value("SELECT TextField FROM [$table] WHERE ListValueID = ?", id)

    fun getListValueFromID(table: String = "ListValue", id: String?): String = getFieldListName(table, id)

    /**
     * For example, "3,5" becomes the two values' TextFields joined by a comma. IDs with no value
     * are dropped rather than leaving empty entries.
     */
    fun getListValueFromIDMulti(table: String = "ListValue", ids: String?): String =
        splitIds(ids).map { getFieldListName(table, it) }.filter { it.isNotEmpty() }.joinToString(",")

    fun getFiledLookupIDList(table: String = "FieldLookup", fieldID: String?): ArrayList<FiledLookUp> =
        objects(FiledLookUp::class.java, "SELECT * FROM [$table] WHERE FieldID = ?", fieldID)

    /**
     * Returns the looked-up module's ID, or "" when the field has no lookup row.
     */
    fun getFiledLookupID(table: String = "FieldLookup", fieldID: String?): String = value("SELECT ModuleID FROM [$table] WHERE FieldID = ?", fieldID)

    fun getFieldLookUpFieldAssignment(table: String = "FieldLookUpFieldAssignment", fieldID: String?): ArrayList<FieldLookUpFieldAssignment> =
        objects(FieldLookUpFieldAssignment::class.java, "SELECT * FROM [$table] WHERE FieldID = ?", fieldID)

    /**
     * Returns an empty assignment when the pair is unknown.
     */
    fun getFieldAssginedLookUp(table: String = "FieldLookUpFieldAssignment", fieldID: String?, moduleFieldID: String?): FieldLookUpFieldAssignment =
        one(FieldLookUpFieldAssignment::class.java, "SELECT * FROM [$table] WHERE FieldID = ? AND ModuleFieldID = ?", fieldID, moduleFieldID)

    fun getFilterConditionList(table: String = "FilterCondition", filterID: String?): ArrayList<FilterCondition> =
        objects(FilterCondition::class.java, "SELECT * FROM [$table] WHERE FilterID = ?", filterID)

    /** The TriggerBuilder of a view tab or form ([parentID]) in the view or form [viewOrFormID]. */
    fun checkActionBuilder(table: String = "TriggerBuilder", parentID: String?, viewOrFormID: String?): String =
        value("SELECT TriggerBuilderID FROM [$table] WHERE (ParentID = ? OR ParentID = ?) AND $ACTIVE AND $NOT_DELETED", parentID, viewOrFormID)

    /** The action-builder rules hanging on a field, form, module, view tab or view ([parentID]), in order. */
    fun getActionBuilderList(parentID: String?): ArrayList<ActionBuilderSaveValue> =
        ArrayList(rows(
            "SELECT IFNULL(TOT.InternalName,'') AS TriggerOnTypeInternalName, IFNULL(TA.InternalName,'') AS TriggerActionInternalName, " +
                    (1..8).joinToString("") { "IFNULL(TB.ActionValue$it,'') AS ActionValue$it, " } +
                    "IFNULL(TB.SaveOnFieldID,'') AS SaveOnFieldID, COALESCE(F.InternalName, SOT.InternalName, '') AS SaveOnFieldInternalName " +
                    "FROM TriggerBuilder TB LEFT JOIN TriggerOnType TOT ON TOT.TriggerOnTypeID = TB.TriggerOnTypeID " +
                    "LEFT JOIN TriggerAction TA ON TA.TriggerActionID = TB.TriggerActionID LEFT JOIN Field F ON F.FieldID = TB.SaveOnFieldID " +
                    "LEFT JOIN SaveOnType SOT ON SOT.SaveOnTypeID = TB.SaveOnTypeID WHERE TB.ParentID = ? COLLATE NOCASE " +
                    "AND IFNULL(TB.IsActive,'1') = '1' AND IFNULL(TB.IsDeleted,'0') != '1' ORDER BY CAST(TB.SortOrder AS INTEGER)", parentID
        ).map {
            // The query has already turned every NULL into '', so each value set here is text.
            // Rules are ordered by SortOrder as a number, so 10 comes after 9, and ParentID
            // matches ignoring case. The save-on name is the field's InternalName, or the
            // SaveOnType's when SaveOnFieldID names no field.
            ActionBuilderSaveValue().apply {
                triggerOnTypeInternalName = it["TriggerOnTypeInternalName"]
                triggerActionInternalName = it["TriggerActionInternalName"]
                // The read-only name is the trigger action's own internal name.
                readOnlyInternalName = it["TriggerActionInternalName"]
                actionValue1 = it["ActionValue1"]; actionValue2 = it["ActionValue2"]; actionValue3 = it["ActionValue3"]
                actionValue4 = it["ActionValue4"]; actionValue5 = it["ActionValue5"]; actionValue6 = it["ActionValue6"]
                actionValue7 = it["ActionValue7"]; actionValue8 = it["ActionValue8"]
                saveOnFieldID = it["SaveOnFieldID"]
                saveOnFieldInternalName = it["SaveOnFieldInternalName"]
            }
        })

    /**
     * Returns "" when the trigger builder has no live filter.
     */
    fun checkFilterbyID(table: String = "Filter", triggerBuilderID: String?): String =
        value("SELECT FilterID FROM [$table] WHERE TriggerBuilderID = ? AND $NOT_DELETED", triggerBuilderID)

    /**
     * Never returns null despite the type; it returns "" when there is none.
     */
    fun checkFilterbyIDOnely(table: String = "Filter", triggerBuilderID: String?): String? = checkFilterbyID(table, triggerBuilderID)

    // ---------------------------------------------------------------- forms and views

    fun getDynamicMobileFormID(table: String = "MobileForm", formID: String?, device: String?): MobileForm =
        one(MobileForm::class.java, "SELECT * FROM [$table] WHERE MobileFormID = ?", formID)

    /**
     * Returns one of the module's active forms; with several, the query does not fix which one
     * comes first.
     */
    fun getMobileFormID(table: String = "MobileForm", moduleID: String?): String =
        value("SELECT MobileFormID FROM [$table] WHERE ModuleID = ? AND $ACTIVE AND $NOT_DELETED", moduleID)

    /**
     * Returns the tabs in numeric SortOrder, each reduced to its ID and name.
     */
    fun getMobileFormTabList(table: String = "MobileFormTab", formID: String?): ArrayList<TKAddFormTab> =
        ArrayList(objects(MobileFormTab::class.java, "SELECT * FROM [$table] WHERE MobileFormID = ? AND $ACTIVE AND $NOT_DELETED ORDER BY CAST(SortOrder AS INTEGER)", formID)
            .map { TKAddFormTab().apply { mTabId = it.MobileFormTabID; mTabName = it.TabName } })

    /**
     * Returns the active sections of the tab in numeric SortOrder.
     */
    fun getMobileForSelectionID(table: String = "MobileFormSection", tabID: String?): ArrayList<MobileFormSection> =
        objects(MobileFormSection::class.java, "SELECT * FROM [$table] WHERE MobileFormTabID = ? AND $ACTIVE AND $NOT_DELETED ORDER BY CAST(SortOrder AS INTEGER)", tabID)

    /**
     * [column] is written into the SQL as a literal; the three callers below pass only null, "1"
     * or "2". Fields come ordered by row, then column, both as numbers.
     */
    private fun formFields(table: String, sectionID: String?, column: String?): ArrayList<MobileFormField> =
        objects(
            MobileFormField::class.java,
            "SELECT * FROM [$table] WHERE MobileFormSectionID = ? AND $ACTIVE AND $NOT_DELETED" + (if (column != null) " AND ColumnNo = '$column'" else "") +
                    " ORDER BY CAST(RowNo AS INTEGER), CAST(ColumnNo AS INTEGER)", sectionID
        )

    /**
     * Returns the fields of every column of the section.
     */
    fun getMobileFormFieldListwithsection(table: String = "MobileFormField", sectionID: String?): ArrayList<MobileFormField> = formFields(table, sectionID, null)
    fun getMobileFormFieldColumnOne(table: String = "MobileFormField", sectionID: String?): ArrayList<MobileFormField> = formFields(table, sectionID, "1")
    fun getMobileFormFieldColumnTwo(table: String = "MobileFormField", sectionID: String?): ArrayList<MobileFormField> = formFields(table, sectionID, "2")

    /** Whether the form shows the IM Wall (a form of the module whose AllowIMWall is on). */
    fun checkFormIMWall(moduleID: String?, formID: String?): Boolean =
        value("SELECT MobileFormID FROM MobileForm WHERE ModuleID = ? AND MobileFormID = ? AND IFNULL(AllowIMWall,'1') = '1'", moduleID, formID).isNotEmpty()

    /**
     * Returns the module's active, non-deleted views in table order.
     */
    fun getModuleView(moduleID: String?, table: String = "MobileView"): ArrayList<MobileView> =
        objects(MobileView::class.java, "SELECT * FROM [$table] WHERE ModuleID = ? AND $ACTIVE AND $NOT_DELETED", moduleID)

    fun getModuleByView(moduleID: String?, table: String = "MobileView"): ArrayList<MobileView> = getModuleView(moduleID, table)

    /** One view; [flag] true takes it even when inactive. */
    fun getcurrentModuleView(viewID: String?, table: String = "MobileView", flag: Boolean = false): MobileView =
        one(MobileView::class.java, "SELECT * FROM [$table] WHERE MobileViewID = ?" + if (flag) "" else " AND $ACTIVE", viewID)

    /** The Task module's first mobile view and the form it opens. */
    fun getFormViewWithModule(moduleID: String?, n: Int): TKFormView {
        // Takes the [n]th of the module's views; an index past the end gives a TKFormView with
        // both IDs null.
        val aView = getModuleView(moduleID).getOrNull(n)
        return TKFormView(aView?.mobileViewID, aView?.associatedMobileFormID)
    }

    /**
     * Holds the view ID and the form the view opens; either may be null.
     */
    class TKFormView(val viewID: String?, val formID: String?)

    /**
     * Returns the tabs in numeric SortOrder.
     */
    fun getMobileViewTab(table: String = "MobileViewTab", mobileViewID: String?): ArrayList<MobileViewTab> =
        objects(MobileViewTab::class.java, "SELECT * FROM [$table] WHERE MobileViewID = ? AND $ACTIVE AND $NOT_DELETED ORDER BY CAST(SortOrder AS INTEGER)", mobileViewID)

    /**
     * Not filtered on IsActive, unlike the tabs.
     */
    fun getMobileViewList(table: String = "MobileViewList", mobileViewTabID: String?): ArrayList<MobileViewList> =
        objects(MobileViewList::class.java, "SELECT * FROM [$table] WHERE MobileViewTabID = ? AND $NOT_DELETED", mobileViewTabID)

    fun getMobileViewGroupList(mobileViewListID: String?, table: String = "MobileViewListGroup"): ArrayList<MobileViewListGroup> =
        objects(MobileViewListGroup::class.java, "SELECT * FROM [$table] WHERE MobileViewListID = ? AND $NOT_DELETED", mobileViewListID)

    /**
     * Returns the columns ordered by ColumnNumber as a number.
     */
    fun getMobileViewListColumn(table: String = "MobileViewListColumn", mobileViewListID: String?): ArrayList<MobileViewListColumn> =
        objects(MobileViewListColumn::class.java, "SELECT * FROM [$table] WHERE MobileViewListID = ? AND $NOT_DELETED ORDER BY CAST(ColumnNumber AS INTEGER)", mobileViewListID)

    fun getMobileViewListField(table: String = "MobileViewListField", mobileViewListID: String?): ArrayList<MobileViewListField> =
        objects(MobileViewListField::class.java, "SELECT * FROM [$table] WHERE MobileViewListID = ? AND $NOT_DELETED", mobileViewListID)

    /**
     * Returns the same rows as getMobileViewListField, ordered by row, then column.
     */
    fun getMobileViewListFieldForView(table: String = "MobileViewListField", mobileViewListID: String?): ArrayList<MobileViewListField> =
        objects(
            MobileViewListField::class.java,
            "SELECT * FROM [$table] WHERE MobileViewListID = ? AND $NOT_DELETED ORDER BY CAST(RowNo AS INTEGER), CAST(ColumnNo AS INTEGER)", mobileViewListID
        )

    /**
     * Returns only the fields marked for advanced search; never null despite the type.
     */
    fun getAdvancedSearchListField(table: String = "MobileViewListField", mobileViewListID: String?): ArrayList<MobileViewListField>? =
        objects(MobileViewListField::class.java, "SELECT * FROM [$table] WHERE MobileViewListID = ? AND IsAdvancedSearch = '1' AND $NOT_DELETED", mobileViewListID)

    /** Fields of the view list that belong to a subgrid module, with that module's internal name. */
    fun getSubGridViewFields(list: MobileViewList): ArrayList<SubgridView> =
        ArrayList(rows(
            "SELECT lf.FieldID, m.InternalName FROM MobileViewListField lf JOIN Field f ON f.FieldID = lf.FieldID " +
                    "JOIN Module m ON m.ModuleID = f.ModuleID WHERE lf.MobileViewListID = ? AND m.IsSubgrid = '1'", list.mobileViewListID
        ).map { SubgridView().apply { fieldID = it["FieldID"]; moduleInternalname = it["InternalName"] } })

    // ---------------------------------------------------------------- subgrids

    fun getSubGrid(table: String = "MobileSubgrid", fieldID: String?): MobileSubgrid =
        one(MobileSubgrid::class.java, "SELECT * FROM [$table] WHERE ParentFieldID = ? AND $ACTIVE AND $NOT_DELETED", fieldID)

    /**
     * Returns the subgrid's non-deleted fields in table order.
     */
    fun getSubgridField(table: String = "MobileSubgridField", mobileSubgridID: String?): ArrayList<MobileSubgridField> =
        objects(MobileSubgridField::class.java, "SELECT * FROM [$table] WHERE MobileSubgridID = ? AND $NOT_DELETED", mobileSubgridID)

    /**
     * [mobileSubgridID] wins over [subGridID]. With both null, the query binds "" and so matches
     * only rows with an empty ID.
     */
    fun getSubGridColumns(mobileSubgridID: String? = null, subGridID: String? = null): ArrayList<MobileSubgridColumn> =
        objects(
            MobileSubgridColumn::class.java,
            "SELECT * FROM MobileSubgridColumn WHERE MobileSubgridID = ? AND $NOT_DELETED ORDER BY CAST(ColumnNo AS INTEGER)", mobileSubgridID ?: subGridID
        )

    /**
     * Returns an empty mapping when the role has none for the subgrid.
     */
    fun getSubgridSecurityRole(
        table: String = CommonValues.SUBGRID_USER_ROLE_MAPPING_TABLE, aSecurityRoleID: String?, aMobileSubgridID: String?
    ): SecurityRoleForMobileSubgrid =
        one(SecurityRoleForMobileSubgrid::class.java, "SELECT * FROM [$table] WHERE SecurityRoleID = ? AND MobileSubgridID = ?", aSecurityRoleID, aMobileSubgridID)

    fun getSubgridSecurityRoleArrayList(mobileSubgridID: String?): ArrayList<SecurityRoleForMobileSubgrid> =
        objects(SecurityRoleForMobileSubgrid::class.java, "SELECT * FROM [${CommonValues.SUBGRID_USER_ROLE_MAPPING_TABLE}] WHERE MobileSubgridID = ?", mobileSubgridID)

    /**
     * Internal names of the embedded form's fields that hold the parent record: lookup fields to
     * the subgrid's parent module; with [alt] those of the linked module's fields.
     */
    fun getEmbeddedFilter(subgrid: MobileSubgrid, formID: String?, alt: Boolean = false): ArrayList<String> =
        if (alt) values(
            "SELECT f.InternalName FROM Field f JOIN FieldLookup l ON l.FieldID = f.FieldID WHERE f.ModuleID = ? AND l.ModuleID = ?",
            subgrid.LinkedModuleID, subgrid.ParentModuleID
        ) else values(
            "SELECT f.InternalName FROM MobileFormField mf JOIN MobileFormSection s ON s.MobileFormSectionID = mf.MobileFormSectionID " +
                    "JOIN MobileFormTab t ON t.MobileFormTabID = s.MobileFormTabID JOIN Field f ON f.FieldID = mf.FieldID " +
                    "JOIN FieldLookup l ON l.FieldID = f.FieldID WHERE t.MobileFormID = ? AND l.ModuleID = ?",
            formID, subgrid.ParentModuleID
        )

    // ---------------------------------------------------------------- security

    fun getSettingsInfo(table: String = "Settings", name: String): ArrayList<Settings> =
        objects(Settings::class.java, "SELECT * FROM [$table] WHERE FieldName = ?", name)

    /**
     * Returns null, not an empty role, when the ID is unknown.
     */
    fun getSecurityRole(table: String = "SecurityRole", roleID: String?, organisationID: String?): SecurityRole? =
        objects(SecurityRole::class.java, "SELECT * FROM [$table] WHERE SecurityRoleID = ? LIMIT 1", roleID).firstOrNull()

    fun getSecurityViewRoleForModule(table: String = "SecurityViewRole", securityRoleID: String?): ArrayList<SecurityViewRole> =
        objects(SecurityViewRole::class.java, "SELECT * FROM [$table] WHERE SecurityRoleID = ?", securityRoleID)

    fun getSecurityViewRoleForView(table: String = "SecurityViewRole", securityRoleID: String?, moduleID: String?): ArrayList<SecurityViewRole> =
        objects(SecurityViewRole::class.java, "SELECT * FROM [$table] WHERE SecurityRoleID = ? AND ModuleID = ?", securityRoleID, moduleID)

    /**
     * Never returns null despite the type.
     */
    fun getSecurityViewRoleForViewModule(
        table: String = "SecurityViewRole", securityRoleID: String?, moduleID: String?, mobileViewID: String?
    ): ArrayList<SecurityViewRole>? =
        objects(SecurityViewRole::class.java, "SELECT * FROM [$table] WHERE SecurityRoleID = ? AND ModuleID = ? AND MobileViewID = ?", securityRoleID, moduleID, mobileViewID)

    fun getSecurityViewRoleForForm(table: String = "SecurityFormRole", securityRoleID: String?, moduleID: String?): ArrayList<SecurityFormRole> =
        objects(SecurityFormRole::class.java, "SELECT * FROM [$table] WHERE SecurityRoleID = ? AND ModuleID = ?", securityRoleID, moduleID)

    /** The role's form rows of the module that allow adding ([type] "1") or editing ("2"). */
    fun getSecurityViewRoleForAddForm(table: String = "SecurityFormRole", securityRoleID: String?, moduleID: String?, type: String?): ArrayList<SecurityFormRole>? =
        objects(
            SecurityFormRole::class.java,
            "SELECT * FROM [$table] WHERE SecurityRoleID = ? AND ModuleID = ? AND " + (if (type == "2") "IsEditable" else "IsInsertable") + " = '1'",
            securityRoleID, moduleID
        )

    /**
     * Never returns null despite the type; it returns every field row of the role in the module.
     */
    fun getSecurityViewRoleForField(table: String = "SecurityFieldRole", securityRoleID: String?, moduleID: String?): ArrayList<SecurityFieldRole>? =
        objects(SecurityFieldRole::class.java, "SELECT * FROM [$table] WHERE SecurityRoleID = ? AND ModuleID = ?", securityRoleID, moduleID)

    // ---------------------------------------------------------------- context menus (edit form "more")

    private fun menus(sql: String, isView: Boolean, vararg args: String?): ArrayList<ContextMenu> =
        ArrayList(rows(sql, *args).map {
            // Built from the ItemID and ItemName aliases that both menu queries share, so form and
            // view rows map the same way; id and mobileFormId both hold the item's ID.
            ContextMenu().apply {
                id = it["ItemID"]
                mobileFormId = it["ItemID"]
                displayName = it["ItemName"]
                // the menu knows the task module's entries by the name Task (listed first, opened as tasks)
                formName = if (it["InternalName"] == "Task") "Task" else it["ModuleName"]
                internalName = it["InternalName"]
                moduleId = it["ModuleID"]
            }
        })

    /**
     * Selects active, non-deleted forms marked ShowInContextMenu, with their module; callers
     * append AND clauses.
     */
    private val formMenu =
        "SELECT f.MobileFormID AS ItemID, f.FormName AS ItemName, m.ModuleName, m.InternalName, m.ModuleID FROM MobileForm f " +
                "JOIN Module m ON m.ModuleID = f.ModuleID WHERE IFNULL(f.IsActive,'1') = '1' AND IFNULL(f.IsDeleted,'0') != '1' AND f.ShowInContextMenu = '1'"
    /**
     * Selects active, non-deleted views with their module; unlike the forms, there is no
     * ShowInContextMenu test.
     */
    private val viewMenu =
        "SELECT v.MobileViewID AS ItemID, v.ViewName AS ItemName, m.ModuleName, m.InternalName, m.ModuleID FROM MobileView v " +
                "JOIN Module m ON m.ModuleID = v.ModuleID WHERE IFNULL(v.IsActive,'1') = '1' AND IFNULL(v.IsDeleted,'0') != '1'"
    /**
     * Keeps the forms the role may insert into. Its one "?" comes last in the query, so the role
     * ID must be the last argument.
     */
    private val formRole = " AND f.MobileFormID IN (SELECT MobileFormID FROM SecurityFormRole WHERE SecurityRoleID = ? AND IsInsertable = '1')"
    /**
     * Keeps the views the role may view, with the same last-argument rule as formRole.
     */
    private val viewRole = " AND v.MobileViewID IN (SELECT MobileViewID FROM SecurityViewRole WHERE SecurityRoleID = ? AND IsViewable = '1')"

    /** Forms of the module for an admin; [isMobile] "1" phone forms, "0" tablet forms. */
    fun getAdminFormContextMenu(table: String = "MobileForm", moduleID: String?, isMobile: String): ArrayList<ContextMenu> =
        menus("$formMenu AND f.ModuleID = ? AND f.IsMobileView = ?", false, moduleID, isMobile)

    /**
     * Returns every view of the module, with no role check.
     */
    fun getViewContextMenu(table: String = "MobileView", moduleID: String?): ArrayList<ContextMenu> =
        menus("$viewMenu AND v.ModuleID = ?", true, moduleID)

    private fun inList(inList: String?) = splitIds(inList)

    fun getFormContextMenu(table: String = "MobileForm", inList: String?, securityRoleID: String?): ArrayList<ContextMenu> {
        val aIds = inList(inList)
        // Arguments follow the placeholders: the module IDs, then the role. For example, inList
        // "'1','2'" with role R binds [1, 2, R]. A null role binds "", which matches only role
        // rows with an empty SecurityRoleID, and an empty inList gives IN () and no items.
        return menus("$formMenu AND f.ModuleID IN (${marks(aIds)}) AND f.IsMobileView = '1'$formRole", false, *(aIds + (securityRoleID ?: "")).toTypedArray())
    }

    /**
     * The tablet counterpart of getFormContextMenu, with IsMobileView '0'.
     */
    fun getTabFormContextMenu(table: String = "MobileForm", inList: String?, securityRoleID: String?): ArrayList<ContextMenu> {
        val aIds = inList(inList)
        return menus("$formMenu AND f.ModuleID IN (${marks(aIds)}) AND f.IsMobileView = '0'$formRole", false, *(aIds + (securityRoleID ?: "")).toTypedArray())
    }

    fun getCurrentViewContextMenu(table: String = "MobileView", inList: String?, securityRoleID: String?): ArrayList<ContextMenu> {
        val aIds = inList(inList)
        // Uses the same argument order as the form menus: module IDs, then the role.
        return menus("$viewMenu AND v.ModuleID IN (${marks(aIds)})$viewRole", true, *(aIds + (securityRoleID ?: "")).toTypedArray())
    }

    /** Forms of a library module (ImagesVideos, Documents) for an admin. */
    fun getAdminFormLibContextMenu(isMobile: String, libModule: String): ArrayList<ContextMenu> =
        menus("$formMenu AND m.InternalName = ? AND f.IsMobileView = ?", false, libModule, isMobile)

    /**
     * Returns every view of the library module, found by internal name, with no role check.
     */
    fun getAdminViewLibContextMenu(libModule: String): ArrayList<ContextMenu> = menus("$viewMenu AND m.InternalName = ?", true, libModule)

    /**
     * Looks the module up by ID rather than internal name, with no role check.
     */
    fun getSecFormLibContextMenu(moduleID: String?, isMobile: String): ArrayList<ContextMenu> =
        menus("$formMenu AND f.ModuleID = ? AND f.IsMobileView = ?", false, moduleID, isMobile)

    fun getSecViewLibContextMenu(table: String = "MobileView", moduleID: String?): ArrayList<ContextMenu> =
        menus("$viewMenu AND v.ModuleID = ?", true, moduleID)

    fun getAdminTaskContextMenu2(table: String = "MobileView", moduleID: String?): ArrayList<ContextMenu> =
        menus("$viewMenu AND v.ModuleID = ?", true, moduleID)

    fun getIsActivityContextMenu(table: String = "MobileView", moduleID: String?): ArrayList<ContextMenu> =
        menus("$viewMenu AND v.ModuleID = ?", true, moduleID)

    fun getTabIsActivityFormContextMenu(table: String = "MobileForm", inList: String?, securityRoleID: String?): ArrayList<ContextMenu> =
        getTabFormContextMenu(table, inList, securityRoleID)

    /**
     * [moduleID] is used as the IN list text, so one module ID, quoted or not, gives that module's
     * phone forms that the role may insert into.
     */
    fun getIsActivityFormContextMenuSecurity(table: String = "MobileForm", moduleID: String?, securityRoleID: String?): ArrayList<ContextMenu> =
        getFormContextMenu(table, moduleID, securityRoleID)

    // ---------------------------------------------------------------- IM wall

    /**
     * Messages of a record: "User_commentsType" the users' comments, images and videos (action
     * types 301, 304, 305), "System_auditsType" the other (audit) rows, else all.
     */
    fun getIMWallData(table: String = "IMWall", moduleID: String?, recordID: String?, type: String?): ArrayList<ItemMessage> {
        // A null ActionType counts as an audit row through IFNULL. Any other [type], null
        // included, returns every message.
        val aType = when (type) {
            "User_commentsType" -> " AND ActionType IN ('301','304','305')"
            "System_auditsType" -> " AND IFNULL(ActionType,'') NOT IN ('301','304','305')"
            else -> ""
        }
        // Returns the messages ordered by CreatedOn compared as text.
        return objects(ItemMessage::class.java, "SELECT * FROM [$table] WHERE ModuleID = ? AND RecordID = ? AND $NOT_DELETED$aType ORDER BY CreatedOn", moduleID, recordID)
    }

    // ---------------------------------------------------------------- push notifications

    /** Today as the notification screen writes it (TKHelper.getUTCDate: DB_DATE_FORAMT in UTC). */
    private fun today(): String = java.text.SimpleDateFormat(CommonValues.DB_DATE_FORAMT, java.util.Locale.getDefault())
        .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date())

    /**
     * Types 1 and 3 keep rows whose CreatedOn contains the date text, and any other type keeps the
     * rest. The date sits inside a LIKE pattern, so a % or _ in it acts as a wildcard.
     */
    private fun day(type: String?, date: String?): Pair<String, String> =
        if (type == "1" || type == "3") " AND CreatedOn LIKE ?" to "%$date%" else " AND CreatedOn NOT LIKE ?" to "%$date%"

    /** Types "1"/"2": a page ([offset] is the page number) of today's / earlier rows; "3"/"4": the newest [limit] of them. */
    fun getNotificationList(table: String = "PushNotifications", date: String?, type: String?, limit: String?, offset: String? = "0"): ArrayList<PushNotification> {
        val (aDay, aArg) = day(type, date)
        // A missing or non-numeric limit means 20.
        val aLimit = limit?.toIntOrNull() ?: 20
        // Types 3 and 4 start at the newest row. For types 1 and 2, the page number is multiplied
        // out, so limit "10" with offset "3" gives OFFSET 30.
        val aOffset = if (type == "3" || type == "4") 0 else (offset?.toIntOrNull() ?: 0) * aLimit
        // Limit and offset are parsed integers, so only digits reach the SQL text. Rows come
        // newest first, with archived ones excluded.
        return objects(
            PushNotification::class.java,
            "SELECT * FROM [$table] WHERE IFNULL(IsArchived,'0') != '1'$aDay ORDER BY CreatedOn DESC LIMIT $aLimit OFFSET $aOffset", aArg
        )
    }

    /**
     * [aType] "1" or "3" counts today's unarchived notifications, and any other type counts
     * earlier ones, with today formatted as today() does.
     */
    fun getDaywiseNotificationCount(aType: String): Int {
        val (aDay, aArg) = day(aType, today())
        return value("SELECT COUNT(*) FROM PushNotifications WHERE IFNULL(IsArchived,'0') != '1'$aDay", aArg).toIntOrNull() ?: 0
    }

    /**
     * Counts unread, unarchived notifications regardless of date.
     */
    fun getNotificationCount(): Int =
        value("SELECT COUNT(*) FROM PushNotifications WHERE IFNULL(IsRead,'0') != '1' AND IFNULL(IsArchived,'0') != '1'").toIntOrNull() ?: 0

    /** [mode] 1 marks the notification read, 2 archives it; both are posted by the next sync. */
    fun updateNotificationList(n: PushNotification, mode: Int) {
        // The ID is read from the pojo's JSON tree under NotificationID, so it follows the Gson
        // scalar rule. A missing ID binds "" and matches only rows with an empty NotificationID.
        val aID = gson.toJsonTree(n).asJsonObject.get("NotificationID")?.asString
        // Sets both the state and its Local flag; the Local flags are what getReadNotificationList
        // and getArchivedNotificationList select.
        if (mode == 1) exec("UPDATE PushNotifications SET IsRead = '1', IsLocalRead = '1' WHERE NotificationID = ?", aID)
        else exec("UPDATE PushNotifications SET IsArchived = '1', IsLocalArchived = '1' WHERE NotificationID = ?", aID)
    }

    /** Archives today's (1), earlier (2) or all (3) notifications. */
    fun clearNotificationList(mode: Int) {
        // Today's date, matched as a substring of CreatedOn.
        val aDate = today()
        when (mode) {
            // Modes 1 and 2 split on the same LIKE test as the lists, and any other mode archives
            // every notification.
            1 -> exec("UPDATE PushNotifications SET IsArchived = '1', IsLocalArchived = '1' WHERE CreatedOn LIKE ?", "%$aDate%")
            2 -> exec("UPDATE PushNotifications SET IsArchived = '1', IsLocalArchived = '1' WHERE CreatedOn NOT LIKE ?", "%$aDate%")
            else -> exec("UPDATE PushNotifications SET IsArchived = '1', IsLocalArchived = '1'")
        }
    }

    /**
     * Returns the rows marked read on the device, mapped to NotificationRead.
     */
    fun getReadNotificationList(): ArrayList<NotificationRead?> =
        ArrayList(objects(NotificationRead::class.java, "SELECT * FROM PushNotifications WHERE IsLocalRead = '1'"))

    /**
     * Returns the rows archived on the device, mapped to NotificationArchived.
     */
    fun getArchivedNotificationList(): ArrayList<NotificationArchived?> =
        ArrayList(objects(NotificationArchived::class.java, "SELECT * FROM PushNotifications WHERE IsLocalArchived = '1'"))

    // ---------------------------------------------------------------- checklist entry

    fun updateChecklisIsCompleted(table: String = "ChecklistEntry", checklistEntryID: String?) =
        exec("UPDATE [$table] SET IsCompleted = '1', CompletedBy = ?, CompletedOn = ?, IsLocal = '1' WHERE ChecklistEntryID = ?",
            TKHelper().getCurrentUser(), TKHelper().getUTCTime(), checklistEntryID)
}
