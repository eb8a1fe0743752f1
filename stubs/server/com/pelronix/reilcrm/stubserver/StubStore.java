/*
 * Stand-in for the app's CRM server (test support, not part of the app): its data.
 * Loaded from the seed file (stubs/server/seed.json) and kept in memory while the server runs.
 * Every row carries the server time of its last change, so pulls can send only the rows changed
 * since the SyncDate the app sends (all rows when SyncDate is empty).
 */
package com.pelronix.reilcrm.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class StubStore {

    /** One table: rows by id, each with the server time of its last change. */
    static final class Table {
        final String name;
        final LinkedHashMap<String, JsonObject> rows = new LinkedHashMap<>();
        final Map<String, Long> changedAt = new LinkedHashMap<>();

        Table(String name) {
            this.name = name;
        }

        /** Rows changed at or after the given time (all rows for 0). */
        JsonArray since(long from) {
            JsonArray out = new JsonArray();
            for (Map.Entry<String, JsonObject> e : rows.entrySet()) {
                if (changedAt.get(e.getKey()) >= from) {
                    out.add(e.getValue().deepCopy());
                }
            }
            return out;
        }

        /** Inserts or updates a row (values of an existing row are overwritten key by key). */
        JsonObject put(JsonObject row, long when) {
            String id = rowId(name, row);
            JsonObject old = rows.get(id.toLowerCase(Locale.ROOT));
            if (old == null) {
                old = new JsonObject();
                rows.put(id.toLowerCase(Locale.ROOT), old);
            }
            for (Map.Entry<String, JsonElement> e : row.entrySet()) {
                old.add(e.getKey(), e.getValue());
            }
            changedAt.put(id.toLowerCase(Locale.ROOT), when);
            return old;
        }
    }

    /** Structure lists by key (the Data keys of ListAllOfflineStructureForMobileApp). */
    final Map<String, Table> structure = new LinkedHashMap<>();
    /** Business rows by module internal name (the Data keys of ListAllOfflineDataFromServer). */
    final Map<String, Table> data = new LinkedHashMap<>();
    /** Checklist lists by key (the Data keys of ListAllOfflineChecklistDataFromServer). */
    final Map<String, Table> checklist = new LinkedHashMap<>();
    final Table notifications = new Table("Notification");
    /** The IM wall's messages and audits: the rows of the IMWall module, pulled and posted as its Data list. */
    final Table imWall;

    /** Login accounts: UserName, Password (plain), OTP, Logins, UserInfo. */
    final List<JsonObject> users = new ArrayList<>();
    public final JsonObject siteSettings;
    final JsonObject appVersionUpdates;
    final JsonArray moduleIcons;
    final JsonArray droppedTables;

    /** What the app sent that has no table of its own (kept for tests to look at). */
    public final List<JsonElement> copyDataLogs = new ArrayList<>();
    public final List<JsonObject> deviceDetails = new ArrayList<>();
    public final List<JsonObject> logouts = new ArrayList<>();
    public final List<JsonObject> pushTokens = new ArrayList<>();
    public final List<Map<String, String>> uploads = new ArrayList<>();
    /** Issued access token → UserName. */
    final Map<String, String> tokens = new LinkedHashMap<>();

    /** A notification the server raises now (for tests: the app's next poll picks it up). */
    public void addNotification(JsonObject notification) {
        notifications.put(notification, System.currentTimeMillis());
    }

    StubStore(String seedText) {
        JsonObject seed = JsonParser.parseString(seedText).getAsJsonObject();
        for (JsonElement u : seed.getAsJsonArray("Users")) {
            users.add(u.getAsJsonObject());
        }
        siteSettings = seed.getAsJsonObject("SiteSettings");
        appVersionUpdates = seed.getAsJsonObject("AppVersionUpdates");
        moduleIcons = seed.getAsJsonArray("ModuleIcons");
        droppedTables = seed.has("DroppedTables") ? seed.getAsJsonArray("DroppedTables") : new JsonArray();
        load(seed.getAsJsonObject("Structure"), structure);
        load(seed.getAsJsonObject("Data"), data);
        imWall = table(data, "IMWall");
        load(seed.getAsJsonObject("Checklist"), checklist);
        for (JsonElement n : seed.getAsJsonArray("Notifications")) {
            notifications.put(n.getAsJsonObject(), 0L);
        }
        for (JsonElement m : seed.getAsJsonArray("IMWall")) {
            imWall.put(m.getAsJsonObject(), 0L);
        }
    }

    private static void load(JsonObject lists, Map<String, Table> into) {
        for (Map.Entry<String, JsonElement> e : lists.entrySet()) {
            Table t = table(into, e.getKey());
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                t.put(row.getAsJsonObject(), 0L);
            }
        }
    }

    /** The rows the server holds for a module (any case), for tests to look at. */
    public synchronized List<JsonObject> rows(String module) {
        return new ArrayList<>(table(data, module).rows.values());
    }

    /** The table of that name (any case), made when missing. */
    static Table table(Map<String, Table> tables, String name) {
        for (Table t : tables.values()) {
            if (t.name.equalsIgnoreCase(name)) {
                return t;
            }
        }
        Table t = new Table(name);
        tables.put(name, t);
        return t;
    }

    /** The Data object of a pull: every list with the rows changed since SyncDate. */
    static JsonObject since(Map<String, Table> tables, String syncDate) {
        long from = parseTime(syncDate);
        JsonObject out = new JsonObject();
        for (Table t : tables.values()) {
            out.add(t.name, t.since(from));
        }
        return out;
    }

    /**
     * The id of a row: the value of "<Table>ID", else of the first key ending in "ID" (any case),
     * else a new GUID.
     */
    static String rowId(String table, JsonObject row) {
        String first = null;
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            String k = e.getKey();
            if (!e.getValue().isJsonPrimitive()) {
                continue;
            }
            if (k.equalsIgnoreCase(table + "ID")) {
                return e.getValue().getAsString();
            }
            if (first == null && k.toLowerCase(Locale.ROOT).endsWith("id")) {
                first = e.getValue().getAsString();
            }
        }
        return first != null ? first : UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
    }

    /** The account with that user name (any case) or e-mail, or null. */
    JsonObject userByName(String name) {
        if (name == null) {
            return null;
        }
        for (JsonObject u : users) {
            if (name.equalsIgnoreCase(str(u, "UserName")) || name.equalsIgnoreCase(str(u.getAsJsonObject("UserInfo"), "EmailID"))) {
                return u;
            }
        }
        return null;
    }

    /** The account whose UserInfo or Logins carries that UserID or LoginID, or null. */
    JsonObject userById(String id) {
        if (id == null) {
            return null;
        }
        for (JsonObject u : users) {
            for (String part : new String[]{"UserInfo", "Logins"}) {
                JsonObject o = u.getAsJsonObject(part);
                if (id.equalsIgnoreCase(str(o, "UserID")) || id.equalsIgnoreCase(str(o, "LoginID"))) {
                    return u;
                }
            }
        }
        return null;
    }

    /** A string member looked up ignoring case, or null. */
    static String str(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && e.getValue().isJsonPrimitive()) {
                return e.getValue().getAsString();
            }
        }
        return null;
    }

    /** Sets a member, replacing one of the same name in another case. */
    static void set(JsonObject o, String key, String value) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key)) {
                o.addProperty(e.getKey(), value);
                return;
            }
        }
        o.addProperty(key, value);
    }

    static String now() {
        return format(System.currentTimeMillis());
    }

    static String format(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(millis);
    }

    /** A SyncDate ("yyyy-MM-dd HH:mm:ss", perhaps with ".SSS" or more after it) as UTC millis; 0 when empty. */
    static long parseTime(String text) {
        if (text == null || text.trim().length() < 19) {
            return 0L;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        String t = text.trim();
        try {
            return f.parse(t.substring(0, 19)).getTime() + (t.matches(".{19}\\.\\d{3}.*") ? Long.parseLong(t.substring(20, 23)) : 0L);
        } catch (ParseException e) {
            return 0L;
        }
    }
}
