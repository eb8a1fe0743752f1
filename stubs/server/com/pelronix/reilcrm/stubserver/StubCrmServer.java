/*
 * Stand-in for the app's CRM server (test support, not part of the app), answering the calls of
 * webservice/TKWebserviceInterface.kt on 127.0.0.1 with the JDK HTTP server and Gson.
 * Paths are matched ignoring case and from "appservice/api/" on, so "AppService/…" and
 * "/AppService/…" land on the same endpoint. Every JSON answer carries "statusCode" as a number.
 * Start: StubCrmServer.start(port) (0 = any free port; getPort() tells which), or main(args) with
 * the port as the first argument or the system property stub.port. The seed file is the system
 * property stub.seed, else stubs/server/seed.json.
 */
package com.pelronix.reilcrm.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubCrmServer {

    /** A 1×1 PNG, served for module icons and the sample image attachments. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC");

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path filesDir;
    private final boolean tempFiles;
    private final String baseUrl;
    private final StubStore store;
    private final StubChatHub hub;

    private StubCrmServer(int port, Path seedFile, Path filesDir, boolean tempFiles) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        this.filesDir = filesDir;
        this.tempFiles = tempFiles;
        writeSampleFiles();
        String seed = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        store = new StubStore(seed.replace("{BASE}", baseUrl));
        hub = new StubChatHub(store);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port). */
    public static StubCrmServer start(int port) throws IOException {
        String seed = System.getProperty("stub.seed", "stubs/server/seed.json");
        String files = System.getProperty("stub.files");
        Path dir = files != null ? Files.createDirectories(Paths.get(files)) : Files.createTempDirectory("stubcrm-files");
        return new StubCrmServer(port, Paths.get(seed), dir, files == null);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "0"));
        StubCrmServer server = start(port);
        System.out.println("Stand-in CRM server listening on " + server.getBaseUrl());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>", the value the app stores as login_siteURL. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public StubStore getStore() {
        return store;
    }

    /** Stops the server; a temporary files folder is deleted with what was uploaded. */
    public void stop() {
        http.stop(0);
        hub.stop();
        pool.shutdownNow();
        File[] files = tempFiles ? filesDir.toFile().listFiles() : null;
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
            filesDir.toFile().delete();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            String lower = path.toLowerCase(Locale.ROOT);
            if (lower.startsWith("/files/") || lower.startsWith("/icons/")) {
                serveFile(ex, path);
                return;
            }
            if (lower.endsWith("/tkv2chathub/negotiate")) {
                // SignalR's negotiate: the hub runs on its own port (StubChatHub)
                JsonObject redirect = new JsonObject();
                redirect.addProperty("url", hub.url());
                send(ex, 200, redirect);
                return;
            }
            int at = lower.indexOf("/appservice/api/");
            if (at < 0) {
                send(ex, 404, result(404, "Not found"));
                return;
            }
            String route = lower.substring(at + "/appservice/api/".length());
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            synchronized (store) {
                route(ex, route, query, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, result(500, e.toString()));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String route, Map<String, String> query, byte[] body) throws IOException {
        switch (route) {
            // Login phase: no token needed
            case "login/verifyssoenabledinorganization":
                JsonObject site = result(200, "");
                site.add("Data", store.siteSettings.deepCopy());
                send(ex, 200, site);
                return;
            case "login/userlogin":
            case "login/getwindowsadauthentication":
                passwordLogin(ex, json(body));
                return;
            case "login/userloginotpverification":
                otpLogin(ex, json(body));
                return;
            case "login/userloginresendotp":
                send(ex, 200, store.userByName(StubStore.str(json(body), "UserName")) != null
                        ? result(200, "OTP sent") : result(401, "Invalid username"));
                return;
            case "login/getssouserinformationbyusername":
                JsonObject sso = store.userByName(query.get("username"));
                send(ex, 200, sso != null ? loginResponse(sso) : result(401, "User not found"));
                return;
            case "login/refreshjwttoken":
                refreshToken(ex, json(body));
                return;
            case "syncofflinedata/getmobileappversionupdates":
                JsonObject version = result(200, "");
                version.add("AppVersionUpdates", store.appVersionUpdates.deepCopy());
                send(ex, 200, version);
                return;
            default:
                break;
        }
        JsonObject user = authorised(ex);
        if (user == null) {
            send(ex, 401, result(401, "Invalid or expired token"));
            return;
        }
        switch (route) {
            case "login/postappuserdevicedetails":
                deviceDetails(ex, json(body));
                return;
            case "login/postappuserlogout":
                store.logouts.add(json(body));
                store.tokens.remove(token(ex));
                send(ex, 200, result(200, "Logged out"));
                return;
            case "login/postpushtokenupdatesbydevice":
                store.pushTokens.add(json(body));
                send(ex, 200, result(200, ""));
                return;
            case "login/getuserprofiledetails":
                profile(ex, query.get("userid"));
                return;
            case "login/postuserprofileupdates":
                updateProfile(ex, json(body));
                return;
            case "syncofflinedata/getservergmtdatetime":
                JsonObject time = result(200, "");
                time.addProperty("GMTDateTime", StubStore.now());
                send(ex, 200, time);
                return;
            case "syncstructure/listallofflinestructureformobileapp":
                pull(ex, store.structure, json(body));
                return;
            case "syncofflinedata/listallofflinedatafromserver":
                pull(ex, store.data, json(body));
                return;
            case "syncofflinedata/listallofflinechecklistdatafromserver":
                pull(ex, store.checklist, json(body));
                return;
            case "syncstructure/listallmoduleiconsformobileapp":
                moduleIcons(ex);
                return;
            case "syncmobiledata/postmobiledatatoserver":
            case "syncmobiledata/postmobilesubgriddatatoserver":
                postRows(ex, json(body));
                return;
            case "syncmobiledata/postmodulecopydatainfotoserver":
                for (JsonElement log : JsonParser.parseString(text(body)).getAsJsonArray()) {
                    store.copyDataLogs.add(log);
                }
                send(ex, 200, result(200, "Saved"));
                return;
            case "syncmobiledata/postchecklistexecutionsdatatoserver":
                postChecklist(ex, text(body));
                return;
            case "syncmobiledata/getdroppeditemsupdate":
                JsonObject dropped = result(200, "");
                dropped.add("TableList", store.droppedTables.deepCopy());
                send(ex, 200, dropped);
                return;
            case "syncofflinedata/listimwalldataonlinebymodulerecord":
                imWall(ex, json(body));
                return;
            case "syncnotification/listallnotificationsbyuser":
                notifications(ex, json(body));
                return;
            case "syncnotification/postpushnotificationsreadflag":
                flagNotifications(ex, JsonParser.parseString(text(body)).getAsJsonArray(), "IsRead");
                return;
            case "syncnotification/postpushnotificationsarchivedflag":
                flagNotifications(ex, JsonParser.parseString(text(body)).getAsJsonArray(), "IsArchived");
                return;
            case "syncmobiledata/postpushnotificationreadflagbyid":
                JsonArray one = new JsonArray();
                one.add(json(body));
                flagNotifications(ex, one, "IsRead");
                return;
            case "uploads/postfilestoserver":
                upload(ex, body);
                return;
            default:
                send(ex, 404, result(404, "Unknown endpoint " + route));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Login and session

    private void passwordLogin(HttpExchange ex, JsonObject req) throws IOException {
        JsonObject user = store.userByName(StubStore.str(req, "UserName"));
        if (user == null || StubCrypto.keyMatching(StubStore.str(req, "Password"), StubStore.str(user, "Password")) < 0) {
            send(ex, 200, result(401, "Invalid username or password"));
            return;
        }
        // With OTP on, the password step only sends the OTP; UserLoginOTPVerification gives the token.
        send(ex, 200, "1".equals(StubStore.str(store.siteSettings, "IsOTPEnabled")) ? result(200, "OTP sent") : loginResponse(user));
    }

    private void otpLogin(HttpExchange ex, JsonObject req) throws IOException {
        JsonObject user = store.userByName(StubStore.str(req, "UserName"));
        String otp = StubStore.str(req, "OTP");
        if (user == null || otp == null || !otp.equals(StubStore.str(user, "OTP"))) {
            send(ex, 200, result(401, "Invalid OTP"));
            return;
        }
        send(ex, 200, loginResponse(user));
    }

    /** A LoginResponse: a new access token, the Logins and the UserInfo of the account. */
    private JsonObject loginResponse(JsonObject user) {
        String token = UUID.randomUUID().toString();
        store.tokens.put(token, StubStore.str(user, "UserName"));
        JsonObject r = result(200, "Login successful");
        r.addProperty("accessToken", token);
        r.add("Logins", user.getAsJsonObject("Logins").deepCopy());
        r.add("UserInfo", user.getAsJsonObject("UserInfo").deepCopy());
        return r;
    }

    private void refreshToken(HttpExchange ex, JsonObject req) throws IOException {
        JsonObject user = store.userByName(StubStore.str(req, "UserName"));
        if (user == null || StubCrypto.keyMatching(StubStore.str(req, "Password"), StubStore.str(user, "Password")) < 0) {
            send(ex, 200, result(401, "Invalid username or password"));
            return;
        }
        String token = UUID.randomUUID().toString();
        store.tokens.put(token, StubStore.str(user, "UserName"));
        JsonObject r = result(200, "");
        r.addProperty("accessToken", token);
        send(ex, 200, r);
    }

    private static String token(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
    }

    /** The account of the request's bearer token, or null. */
    private JsonObject authorised(HttpExchange ex) {
        String name = store.tokens.get(token(ex));
        return name != null ? store.userByName(name) : null;
    }

    private void deviceDetails(HttpExchange ex, JsonObject req) throws IOException {
        store.deviceDetails.add(req);
        String udid = UUID.nameUUIDFromBytes((StubStore.str(req, "DeviceID") + "|" + StubStore.str(req, "UserID"))
                .getBytes(StandardCharsets.UTF_8)).toString().toUpperCase(Locale.ROOT);
        JsonObject r = result(200, "");
        JsonObject data = new JsonObject();
        data.addProperty("UDID", udid);
        r.add("Data", data);
        send(ex, 200, r);
    }

    /** The User row of that id (Data "User"), with the account's Username and UserTypeName. */
    private JsonObject profileOf(String userId) {
        JsonObject row = StubStore.table(store.data, "User").rows.get(userId == null ? "" : userId.toLowerCase(Locale.ROOT));
        JsonObject user = store.userById(userId);
        if (row == null || user == null) {
            return null;
        }
        JsonObject p = row.deepCopy();
        p.addProperty("Username", StubStore.str(user, "UserName"));
        p.addProperty("UserTypeName", StubStore.str(user.getAsJsonObject("UserInfo"), "UserTypeName"));
        return p;
    }

    private void profile(HttpExchange ex, String userId) throws IOException {
        JsonObject p = profileOf(userId);
        if (p == null) {
            send(ex, 200, result(404, "User not found"));
            return;
        }
        JsonObject r = result(200, "");
        r.add("Data", p);
        send(ex, 200, r);
    }

    /** Updates the User row; a new password replaces the account's when the old one matches. */
    private void updateProfile(HttpExchange ex, JsonObject req) throws IOException {
        String userId = StubStore.str(req, "UserID");
        JsonObject user = store.userById(userId);
        StubStore.Table users = StubStore.table(store.data, "User");
        JsonObject row = users.rows.get(userId == null ? "" : userId.toLowerCase(Locale.ROOT));
        if (user == null || row == null) {
            send(ex, 200, result(404, "User not found"));
            return;
        }
        String newPassword = StubStore.str(req, "NewPassword");
        if (newPassword != null && !newPassword.isEmpty()) {
            int key = StubCrypto.keyMatching(StubStore.str(req, "OldPassword"), StubStore.str(user, "Password"));
            String plain = key < 0 ? null : StubCrypto.decryptEach(newPassword)[key];
            if (plain == null) {
                send(ex, 200, result(400, "Old password is incorrect"));
                return;
            }
            user.addProperty("Password", plain);
        }
        JsonObject change = new JsonObject();
        change.addProperty("UserID", StubStore.str(row, "UserID"));
        for (String k : new String[]{"FirstName", "SurName", "EmailID", "PhoneNo", "SalutationID", "DepartmentID",
                "JobTitleID", "ModifiedOn", "ModifiedBy"}) {
            String v = StubStore.str(req, k);
            if (v != null) {
                change.addProperty(k, v);
                if (StubStore.str(user.getAsJsonObject("UserInfo"), k) != null) {
                    StubStore.set(user.getAsJsonObject("UserInfo"), k, v);
                }
            }
        }
        users.put(change, System.currentTimeMillis());
        JsonObject r = result(200, "Profile updated");
        r.add("Data", profileOf(userId));
        send(ex, 200, r);
    }

    // ---------------------------------------------------------------------------------------
    // Sync

    /** A pull: the lists with the rows changed since the request's SyncDate. */
    private void pull(HttpExchange ex, Map<String, StubStore.Table> tables, JsonObject req) throws IOException {
        JsonObject r = result(200, "");
        r.add("Data", StubStore.since(tables, StubStore.str(req, "SyncDate")));
        send(ex, 200, r);
    }

    private void moduleIcons(HttpExchange ex) throws IOException {
        JsonArray icons = new JsonArray();
        for (JsonElement e : store.moduleIcons) {
            JsonObject icon = new JsonObject();
            String id = StubStore.str(e.getAsJsonObject(), "IconID");
            icon.addProperty("IconID", id);
            icon.addProperty("ModuleIconURL", baseUrl + "/icons/" + id + ".png");
            icons.add(icon);
        }
        JsonObject data = new JsonObject();
        data.add("ModuleIcons", icons);
        JsonObject r = result(200, "");
        r.add("Data", data);
        send(ex, 200, r);
    }

    /**
     * A post of module or subgrid rows: {"InternalTableName": table, "JsonData": "[rows]"}. Rows are
     * stored as the server's copy (IsLocal empty, as the forms read a synced row), so the next pulls
     * hand them back as synced.
     */
    private void postRows(HttpExchange ex, JsonObject req) throws IOException {
        String tableName = StubStore.str(req, "InternalTableName");
        StubStore.Table table = StubStore.table(store.data, tableName);
        long when = System.currentTimeMillis();
        for (JsonElement e : JsonParser.parseString(StubStore.str(req, "JsonData")).getAsJsonArray()) {
            JsonObject row = e.getAsJsonObject();
            StubStore.set(row, "IsLocal", "");
            table.put(row, when);
        }
        send(ex, 200, result(200, "Data saved"));
    }

    /**
     * The checklist post: entries as one JSON object or several objects without the enclosing
     * brackets (the app cuts the first and last character of its array); an empty body is
     * nothing to save. Each entry's own values (if it has any: the app's object holds only the
     * lists) go to ChecklistEntry, each nested list to the checklist list of that name.
     */
    private void postChecklist(HttpExchange ex, String body) throws IOException {
        long when = System.currentTimeMillis();
        if (!body.trim().isEmpty()) {
            for (JsonElement e : JsonParser.parseString("[" + body + "]").getAsJsonArray()) {
                JsonObject entry = new JsonObject();
                for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                    if (m.getValue().isJsonArray()) {
                        StubStore.Table t = StubStore.table(store.checklist, m.getKey());
                        for (JsonElement row : m.getValue().getAsJsonArray()) {
                            JsonObject copy = row.getAsJsonObject().deepCopy();
                            StubStore.set(copy, "IsLocal", "0");
                            t.put(copy, when);
                        }
                    } else {
                        entry.add(m.getKey(), m.getValue());
                    }
                }
                if (entry.size() > 0) {
                    StubStore.set(entry, "IsLocal", "0");
                    StubStore.table(store.checklist, "ChecklistEntry").put(entry, when);
                }
            }
        }
        send(ex, 200, result(200, "Saved"));
    }

    /** IM wall rows of one record (ModuleID + RecordID), all of them: the wall is read whole. */
    private void imWall(HttpExchange ex, JsonObject req) throws IOException {
        JsonArray rows = new JsonArray();
        for (JsonObject row : store.imWall.rows.values()) {
            if (same(row, req, "ModuleID") && same(row, req, "RecordID")) {
                rows.add(row.deepCopy());
            }
        }
        JsonObject r = result(200, "");
        r.add("Data", rows);
        send(ex, 200, r);
    }

    /**
     * Notifications for the UserID sent, raised since SyncDate: the app sends back the
     * ServerGMTTimeForApp of the last answer, which is to the millisecond so that none comes twice.
     */
    private void notifications(HttpExchange ex, JsonObject req) throws IOException {
        long now = System.currentTimeMillis();
        long from = StubStore.parseTime(StubStore.str(req, "SyncDate"));
        JsonArray list = new JsonArray();
        for (JsonElement e : store.notifications.since(from)) {
            if (same(e.getAsJsonObject(), req, "UserID")) {
                list.add(e);
            }
        }
        JsonObject r = result(200, "");
        r.addProperty("ServerGMTTimeForApp", StubStore.format(now) + String.format(Locale.US, ".%03d", now % 1000));
        r.add("DataList", list);
        send(ex, 200, r);
    }

    /**
     * Sets the flag to "1" on every notification named by NotificationID in the posted items. The
     * notification is no newer for it: the poll answers only notifications raised since.
     */
    private void flagNotifications(HttpExchange ex, JsonArray items, String flag) throws IOException {
        for (JsonElement e : items) {
            JsonObject row = store.notifications.rows.get(StubStore.rowId(store.notifications.name, e.getAsJsonObject()).toLowerCase(Locale.ROOT));
            if (row != null) {
                row.addProperty(flag, "1");
            }
        }
        send(ex, 200, result(200, ""));
    }

    /** A multipart upload: the file is kept and served back under /files/, AppRefID echoed. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String stored = null;
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        for (StubMultipart.Part part : StubMultipart.parse(contentType, body)) {
            if (part.fileName != null) {
                // <name>_<id>_<n>.<ext>, the form the IM wall shortens back to <name>.<ext>
                String name = new File(part.fileName).getName().replaceAll("[^A-Za-z0-9._-]", "_");
                int dot = name.lastIndexOf('.');
                String id = UUID.randomUUID().toString();
                stored = (dot < 0 ? name : name.substring(0, dot)) + "_" + id.substring(0, 8) + "_" + id.substring(9, 13)
                        + (dot < 0 ? "" : name.substring(dot));
                Files.write(filesDir.resolve(stored), part.data);
            } else {
                fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
        }
        if (stored == null) {
            send(ex, 200, result(400, "No file"));
            return;
        }
        fields.put("UploadedFileURL", baseUrl + "/files/" + stored);
        store.uploads.add(fields);
        JsonObject data = new JsonObject();
        data.addProperty("AppReferenceID", fields.get("AppRefID"));
        data.addProperty("UploadedFileURL", fields.get("UploadedFileURL"));
        JsonObject r = result(200, "File uploaded");
        r.add("Data", data);
        send(ex, 200, r);
    }

    // ---------------------------------------------------------------------------------------
    // Files

    /** Sample files the seed's attachment URLs point at. */
    private void writeSampleFiles() throws IOException {
        Files.write(filesDir.resolve("sample.png"), PNG);
        Files.write(filesDir.resolve("signature.png"), PNG);
        Files.write(filesDir.resolve("sample.pdf"), ("%PDF-1.1\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                + "2 0 obj<</Type/Pages/Kids[]/Count 0>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII));
        Files.write(filesDir.resolve("sample.mp4"), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2',
                0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'});
    }

    /** GET or HEAD of /files/<name> (stored and sample files) and /icons/<IconID>.png. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] bytes;
        if (path.toLowerCase(Locale.ROOT).startsWith("/icons/")) {
            bytes = PNG;
        } else {
            Path file = filesDir.resolve(name).normalize();
            if (!file.startsWith(filesDir) || !Files.isRegularFile(file)) {
                send(ex, 404, result(404, "No such file"));
                return;
            }
            bytes = Files.readAllBytes(file);
        }
        String type = Files.probeContentType(Paths.get(name));
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private static JsonObject result(int statusCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", statusCode);
        o.addProperty("message", message);
        return o;
    }

    private static boolean same(JsonObject a, JsonObject b, String key) {
        String x = StubStore.str(a, key);
        return x != null && x.equalsIgnoreCase(StubStore.str(b, key));
    }

    private static JsonObject json(byte[] body) {
        String text = text(body).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static String text(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, "UTF-8").toLowerCase(Locale.ROOT), URLDecoder.decode(v, "UTF-8"));
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int httpStatus, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(httpStatus, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
