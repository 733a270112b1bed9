// Stand-in for the app's servers: the REST API behind ApiService ("netinquiry"), BaseDataApiService
// ("basedata") and IMApiService ("im"), and the file store FileHttpWorker uploads to. State lives in
// memory, seeded from /standin/server/seed.json; every call reads or changes it.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiServer {

    /**
     * Used only to serialize reply envelopes to text.
     */
    private static final Gson GSON = new Gson();
    /**
     * Shared by format() and time(), so sendTime strings written by reset() parse back in
     * syncOffline().
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Fields that the seed gives as minute offsets from load time; reset() turns them into
     * absolute times.
     */
    private static final Set<String> TIME_KEYS = Set.of("createTime", "endTime", "sendTime");
    /**
     * Indexed directly by status, which runs from 1 to 4; slot 0 only lets the status be the
     * index.
     */
    private static final String[] STATUS_DESC = {"", "待接诊", "进行中", "已结束", "已拒绝"};
    // AdmAction flags that are on in each status; every other flag is off.
    private static final String[] STATUS_FLAGS = {"", "canAccept canRefuse canTransfer",
            "canEndAdm canRefuse canTransfer canAdmDelay canVideo canReview canAppeal",
            "canAdmDelay canReview canAppeal", ""};

    /**
     * Each top-level key is a table name holding a JSON array of row objects; handlers change rows
     * in place, and reset() swaps in a fresh copy of the seed.
     */
    private JsonObject db;
    /**
     * Uploaded bodies, keyed by the path after /files/, e.g. "u1/a.png".
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Source of quick reply ids; reset() sets it to 100, so the first id created afterwards is
     * "R101".
     */
    private int seq;
    /**
     * The doctor row whose accessToken matched the current request; set at the start of api() and
     * read by the handlers.
     */
    private JsonObject me;

    /** An error answered as code "0" with this message. */
    private static class Fail extends RuntimeException {
        /**
         * When not null, handle() adds it to the reply as errCode; only the expired-login failure
         * sets one.
         */
        final String errCode;

        Fail(String msg) {
            this(msg, null);
        }

        Fail(String msg, String errCode) {
            super(msg);
            this.errCode = errCode;
        }
    }

    /**
     * Private so that start() is the only way to get an instance, with the seed already loaded
     * before any request.
     */
    private ApiServer() {
        reset();
    }

    public static ApiServer start(int port) {
        try {
            // Binds to loopback only, with the system default backlog (0).
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ApiServer server = new ApiServer();
            http.createContext("/", server::handle);
            // The server runs on its own dispatcher thread, so start() returns at once while
            // requests keep being served.
            http.start();
            return server;
        } catch (IOException e) {
            // A bind failure, such as a port already in use, reaches the caller unchecked.
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        // The first argument must be a number, or parseInt throws.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + port);
    }

    /**
     * Puts the state back to the seed and forgets stored files. Times in the seed are minutes from
     * now; an admission's statusDesc and admAction follow from its status.
     */
    public synchronized void reset() {
        try (InputStreamReader in = new InputStreamReader(
                ApiServer.class.getResourceAsStream("/standin/server/seed.json"), StandardCharsets.UTF_8)) {
            // Each top-level value must be an array of objects, because the loop below reads every
            // row as one.
            db = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> table : db.entrySet()) {
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                JsonObject o = row.getAsJsonObject();
                for (String key : TIME_KEYS) {
                    if (!o.has(key)) continue;
                    // An offset of -30 loaded at time now gives now - 1,800,000 ms.
                    long t = now + o.get(key).getAsLong() * 60000;
                    // sendTime becomes a formatted string because time() parses it that way;
                    // createTime and endTime stay epoch milliseconds.
                    if (key.equals("sendTime")) o.addProperty(key, format(t));
                    else o.addProperty(key, t);
                }
            }
        }
        // Derives statusDesc and admAction from each seed status, so the seed does not need to
        // carry them.
        for (JsonElement adm : db.getAsJsonArray("admissions"))
            setStatus(adm.getAsJsonObject(), adm.getAsJsonObject().get("status").getAsInt());
        files.clear();
        seq = 100;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            // File requests skip the token check and the JSON envelope.
            if (path.startsWith("/files/")) {
                file(ex, path);
                return;
            }
            JsonObject res = new JsonObject();
            try {
                JsonElement data = api(ex, path);
                res.addProperty("code", "1");
                res.addProperty("msg", "成功");
                // A handler that returns null gives a reply with no data key.
                if (data != null) res.add("data", data);
            } catch (Fail f) {
                res.addProperty("code", "0");
                res.addProperty("msg", f.getMessage());
                if (f.errCode != null) res.addProperty("errCode", f.errCode);
            }
            // The HTTP status is 200 even on failure; clients must read code to tell success from
            // failure.
            send(ex, 200, "application/json;charset=utf-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
        } finally {
            // Ends the exchange on every path out of this method, including early returns and
            // exceptions.
            ex.close();
        }
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer there is no body; 0 would instead start a chunked body
        // of unknown length.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    // PUT stores the body under the path, GET serves it back.
    private void file(HttpExchange ex, String path) throws IOException {
        // For "/files/u1/a.png" the key is "u1/a.png".
        String key = path.substring("/files/".length());
        int slash = key.indexOf('/');
        // Rejects a key with no slash (-1) or with an empty userId (0), as in "/files//a.png".
        if (slash <= 0) {
            send(ex, 400, "text/plain", "需要 /files/{userId}/{fileName}".getBytes(StandardCharsets.UTF_8));
        } else if (ex.getRequestMethod().equals("PUT")) {
            // A second PUT to the same key replaces the earlier bytes.
            files.put(key, ex.getRequestBody().readAllBytes());
            JsonObject res = new JsonObject();
            res.addProperty("code", "1");
            res.addProperty("msg", "");
            // The returned URL is built from the Host header and the raw request path, so a GET on
            // it serves these same bytes.
            res.addProperty("data", "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath());
            send(ex, 200, "application/json;charset=utf-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
        } else if (ex.getRequestMethod().equals("GET") && files.containsKey(key)) {
            send(ex, 200, "application/octet-stream", files.get(key));
        } else {
            // Other methods, and GETs for keys never stored, end here.
            send(ex, 404, "text/plain", "文件不存在".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement api(HttpExchange ex, String path) throws IOException {
        // With limit 4 the rest of the path stays in p[3]: "/x/netinquiry/admission/timeDelay"
        // gives p[2] "netinquiry" and p[3] "admission/timeDelay"; p[1] is not read.
        String[] p = path.split("/", 4);
        // A missing header looks up null, which matches no row, so the call fails with errCode
        // 1110001.
        me = find("doctors", "accessToken", ex.getRequestHeaders().getFirst("accessToken"));
        if (me == null) throw new Fail("登录过期，请重新登录", "1110001");
        // An empty body (a call without arguments) parses to JSON null.
        JsonElement body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        // Bodies that are not objects, such as the id array for queryCardNoByIds, leave b empty;
        // cards() reads the raw body instead.
        JsonObject b = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        switch (p[2] + "/" + p[3]) {
            case "netinquiry/medicalRecord/findByIdDetails": return getCase(adm(b, "admissionId"));
            case "netinquiry/admission/docReceiveOrder": return startAdm(b);
            case "netinquiry/admission/updateFinisheAdm": return endAdm(b);
            case "netinquiry/admission/updateRefuseAdm": return refuseAdm(b);
            case "netinquiry/quickReply/doctor/query": return myReplies();
            case "netinquiry/quickReply/doctor/create": return addReply(b);
            case "netinquiry/quickReply/doctor/delete": return deleteReply(b);
            case "netinquiry/quickReply/doctor/update": return updateReply(b);
            case "netinquiry/teamprocess/transfer": return transfer(b);
            case "netinquiry/inform/videoInterrogation":
                // Only checks that the admission exists and a room number is given; nothing is
                // stored.
                adm(b, "admissionId");
                need(b, "AVRoomID", "房间号");
                return null;
            case "netinquiry/admission/infirmInformStatus": {
                JsonObject res = new JsonObject();
                // hasPermission is copied straight from the row's isInformStatus.
                res.add("hasPermission", adm(b, "admissionId").get("isInformStatus"));
                return res;
            }
            case "netinquiry/admission/queryImAccount": return imAccount(adm(b, "admissionId"));
            case "netinquiry/admission/queryDocAdvisoryRecord": return advisory(b);
            case "netinquiry/admission/timeDelayQuery": return delayInfo(adm(b, "admId"));
            case "netinquiry/admission/timeDelay": return delay(b);
            case "netinquiry/patient/queryCardNoByIds": return cards(body);
            case "netinquiry/admission/queryPatientImInfo": {
                JsonObject adm = adm(b, "admissionId");
                JsonObject res = new JsonObject();
                res.addProperty("roomId", adm.get("roomNum").getAsString());
                res.add("patientImAccount", patient(adm).get("imAccount"));
                return res;
            }
            // Uses the caller's doctorId from me, not anything in the body.
            case "basedata/schedule/getSchedules": return rows("schedules", "doctorId", me.get("doctorId").getAsString());
            case "basedata/schedule/requestAppointment": return appointment(b);
            case "basedata/appeal/add": return complaint(b);
            case "basedata/teamMembers/teamProcessMemberList": return teamDocs(b);
            case "im/msg/syncOffline": return syncOffline(b);
            case "im/msg/record": return imRecord(b);
            default: throw new Fail("接口不存在");
        }
    }

    // ---- admissions ----

    private JsonElement getCase(JsonObject adm) {
        JsonObject doc = doctor(adm.get("doctorId").getAsString());
        JsonObject pat = patient(adm);
        // Keys missing from the row come back as JSON null rather than being left out, because of
        // how copy() fills them.
        JsonObject res = copy(adm, "organId", "admAction", "servType", "teamId");
        res.add("patientName", pat.get("patientName"));
        res.add("doctorName", doc.get("doctorName"));
        res.add("doctorPortrait", doc.get("headImage"));
        JsonArray team = new JsonArray();
        // All doctors sharing the admission's teamId, including its own doctor.
        for (JsonElement e : rows("doctors", "teamId", adm.get("teamId").getAsString()))
            team.add(copy(e.getAsJsonObject(), "doctorId", "doctorName", "imAccount"));
        // Only a team consultation (held in an IM group) has a team chat list.
        res.add("teamChatLiat", adm.get("groupId").getAsString().isEmpty() ? new JsonArray() : team);
        res.add("patientInfo", copy(pat, "patientName", "patientId", "gender", "age", "portrait"));
        return res;
    }

    private JsonElement startAdm(JsonObject b) {
        JsonObject adm = adm(b, "admId");
        // timeLength is in hours: a timeLength of 2 sets endTime to now + 7,200,000 ms.
        adm.addProperty("endTime", System.currentTimeMillis() + adm.get("timeLength").getAsLong() * 3600000);
        setStatus(adm, 2);
        JsonObject res = new JsonObject();
        res.add("edTime", adm.get("endTime"));
        return res;
    }

    private JsonElement endAdm(JsonObject b) {
        JsonObject adm = adm(b, "admId");
        // Closing the admission now means delayInfo() reports timeCurrent 0 for it.
        adm.addProperty("endTime", System.currentTimeMillis());
        setStatus(adm, 3);
        return null;
    }

    private JsonElement refuseAdm(JsonObject b) {
        JsonObject adm = adm(b, "admId");
        // The refusal reason must be non-empty but is not stored.
        need(b, "message", "拒绝理由");
        setStatus(adm, 4);
        return null;
    }

    // Hands the consultation to another doctor of the team.
    private JsonElement transfer(JsonObject b) {
        JsonObject adm = adm(b, "admId");
        adm.add("doctorId", doctor(need(b, "toDoctorId", "转诊医生")).get("doctorId"));
        return new JsonPrimitive("转诊成功");
    }

    private JsonElement delayInfo(JsonObject adm) {
        JsonObject res = copy(adm, "admId", "msgCurrent", "msgMax", "statusDesc", "timeDelayCurrent", "timeDelayMax", "timeMax");
        // Milliseconds left while in progress: an endTime 90 minutes ahead gives 5,400,000; the
        // value turns negative once endTime passes with status still 2. Every other status gives
        // 0.
        res.addProperty("timeCurrent", adm.get("status").getAsInt() == 2 ? adm.get("endTime").getAsLong() - System.currentTimeMillis() : 0);
        return res;
    }

    // Adds messages and hours; delaying a finished consultation by hours opens it again.
    private JsonElement delay(JsonObject b) {
        JsonObject adm = adm(b, "admId");
        int hours = b.get("timeIncrease").getAsInt();
        adm.addProperty("msgCurrent", adm.get("msgCurrent").getAsInt() + b.get("msgIncrease").getAsInt());
        // Counts one delay per call, whatever amounts were requested.
        adm.addProperty("timeDelayCurrent", adm.get("timeDelayCurrent").getAsInt() + 1);
        if (hours > 0) {
            // Extends from the later of endTime and now: with endTime 10 minutes past and hours 1,
            // endTime becomes now + 3,600,000. The L suffix keeps the product in long arithmetic.
            adm.addProperty("endTime", Math.max(adm.get("endTime").getAsLong(), System.currentTimeMillis()) + hours * 3600000L);
            setStatus(adm, 2);
        }
        return null;
    }

    private JsonElement imAccount(JsonObject adm) {
        JsonObject res = copy(adm, "doctorType", "groupId");
        res.add("patImAccount", patient(adm).get("imAccount"));
        return res;
    }

    // queryType 1: the doctor's consultations waiting or in progress; 2: finished or refused.
    // Filtered by keyword (patient name or consultation id), one page, in the seed's order (newest
    // first).
    private JsonElement advisory(JsonObject b) {
        // Statuses 1 and 2 count as open; 3 and 4 count as closed.
        boolean open = b.get("queryType").getAsInt() == 1;
        int page = b.get("pageNum").getAsInt();
        int size = b.get("pageSize").getAsInt();
        String key = str(b, "keyWord");
        JsonArray list = new JsonArray();
        int total = 0;
        for (JsonElement e : db.getAsJsonArray("admissions")) {
            JsonObject adm = e.getAsJsonObject();
            if (!adm.get("doctorId").equals(me.get("doctorId")) || (adm.get("status").getAsInt() <= 2) != open) continue;
            JsonObject bean = copy(adm, "admId", "status", "unread", "isInformStatus", "organName", "servTypeDesc", "statusDesc", "createTime");
            JsonObject pat = patient(adm);
            bean.add("patientName", pat.get("patientName"));
            bean.add("gender", pat.get("gender"));
            bean.add("age", pat.get("age"));
            // The keyword is matched as a substring of "name id", so "A12" matches admId "A123";
            // this filter runs before counting, so total covers only matches.
            if (key != null && !(bean.get("patientName").getAsString() + " " + adm.get("admId").getAsString()).contains(key)) continue;
            // Pages start at 1: page 2 with size 10 keeps matches 10 to 19 (from 0), while total
            // still counts every match.
            if (total >= (page - 1) * size && total < page * size) list.add(bean);
            total++;
        }
        JsonObject res = new JsonObject();
        res.addProperty("total", total);
        res.add("list", list);
        return res;
    }

    private void setStatus(JsonObject adm, int status) {
        adm.addProperty("status", status);
        adm.addProperty("statusDesc", STATUS_DESC[status]);
        JsonObject action = new JsonObject();
        // Splitting "" yields one empty string, hence the isEmpty check; flags are written only as
        // true, and the new object drops every flag of the previous status.
        for (String flag : STATUS_FLAGS[status].split(" ")) if (!flag.isEmpty()) action.addProperty(flag, true);
        adm.add("admAction", action);
    }

    // ---- quick replies ----

    private JsonArray myReplies() {
        JsonArray res = new JsonArray();
        // Only the caller's own replies, in stored order.
        for (JsonElement e : rows("replies", "doctorId", me.get("doctorId").getAsString()))
            res.add(copy(e.getAsJsonObject(), "quickReplyId", "content"));
        return res;
    }

    private JsonElement addReply(JsonObject b) {
        String content = need(b, "content", "回复内容");
        JsonObject reply = new JsonObject();
        // Pre-increment, so after reset() the ids run R101, R102 and so on.
        reply.addProperty("quickReplyId", "R" + ++seq);
        reply.add("doctorId", me.get("doctorId"));
        reply.addProperty("content", content);
        db.getAsJsonArray("replies").add(reply);
        return copy(reply, "quickReplyId", "content");
    }

    private JsonObject myReply(JsonObject b) {
        // Looks the id up among all stored replies; an unknown id fails with a message.
        JsonObject reply = find("replies", "quickReplyId", need(b, "quickReplyId", "快捷回复编号"));
        if (reply == null) throw new Fail("快捷回复不存在");
        return reply;
    }

    private JsonElement updateReply(JsonObject b) {
        JsonObject reply = myReply(b);
        reply.addProperty("content", need(b, "content", "回复内容"));
        return null;
    }

    private JsonElement deleteReply(JsonObject b) {
        // Removes the row found by myReply, which lives in this same array.
        db.getAsJsonArray("replies").remove(myReply(b));
        return null;
    }

    // ---- base data ----

    private JsonElement cards(JsonElement body) {
        // The body must be a JSON array of patient ids; an empty array fails.
        if (body.getAsJsonArray().isEmpty()) throw new Fail("就诊人不能为空");
        JsonArray res = new JsonArray();
        for (JsonElement id : body.getAsJsonArray()) {
            // Any unknown id fails the whole call, even if earlier ids already matched.
            if (find("patients", "patientId", id.getAsString()) == null) throw new Fail("就诊人不存在");
            // Card rows are returned whole, with every stored field.
            for (JsonElement card : rows("cards", "patientId", id.getAsString())) res.add(card);
        }
        return res;
    }

    // Books a schedule for a card: one more patient booked on it.
    private JsonElement appointment(JsonObject b) {
        // asRowid is matched against the schedule's resourceId.
        JsonObject sch = find("schedules", "resourceId", need(b, "asRowid", "排班"));
        if (sch == null) throw new Fail("排班不存在");
        if (find("cards", "cardNo", need(b, "cardNo", "就诊卡号")) == null) throw new Fail("就诊卡不存在");
        // docAdmId must name an existing admission but is not stored.
        adm(b, "docAdmId");
        // requestNums is kept as a string: "3" becomes "4".
        sch.addProperty("requestNums", String.valueOf(Integer.parseInt(sch.get("requestNums").getAsString()) + 1));
        return null;
    }

    private JsonElement complaint(JsonObject b) {
        need(b, "content", "投诉内容");
        // servLogId must be an existing admission id; the complaint text is checked but not
        // stored.
        adm(b, "servLogId");
        return new JsonPrimitive("投诉成功");
    }

    private JsonElement teamDocs(JsonObject b) {
        JsonObject adm = adm(b, "admId");
        JsonArray res = new JsonArray();
        for (JsonElement e : rows("doctors", "teamId", need(b, "teamId", "团队编号"))) {
            JsonObject d = copy(e.getAsJsonObject(), "doctorId", "doctorName", "organName", "titleName", "deptName",
                    "headImage", "transferStr");
            // True for the member who owns the admission now, which changes after transfer().
            d.addProperty("currentDoctor", d.get("doctorId").equals(adm.get("doctorId")));
            res.add(d);
        }
        return res;
    }

    // ---- IM records ----

    // Messages to the account (direct, or in a group it belongs to) sent after msgTime (ms).
    private JsonElement syncOffline(JsonObject b) {
        String account = need(b, "account", "账号");
        // msgTime is epoch milliseconds, compared against the parsed sendTime.
        long since = b.get("msgTime").getAsLong();
        JsonArray res = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("imRecords")) {
            JsonObject m = e.getAsJsonObject();
            // Skips the account's own messages, and messages sent at or before msgTime.
            if (m.get("sender").getAsString().equals(account) || time(m) <= since) continue;
            String group = m.get("groupId").getAsString();
            // Direct messages reach only their receiver; group messages reach every member found
            // by inGroup().
            if (group.isEmpty() ? m.get("receiver").getAsString().equals(account) : inGroup(account, group)) res.add(m);
        }
        return res;
    }

    /**
     * Membership is worked out from admissions: the patient's IM account or any doctor in the team
     * of an admission that uses this groupId.
     */
    private boolean inGroup(String account, String group) {
        for (JsonElement e : db.getAsJsonArray("admissions")) {
            JsonObject adm = e.getAsJsonObject();
            if (!adm.get("groupId").getAsString().equals(group)) continue;
            if (patient(adm).get("imAccount").getAsString().equals(account)) return true;
            for (JsonElement d : rows("doctors", "teamId", adm.get("teamId").getAsString()))
                if (d.getAsJsonObject().get("imAccount").getAsString().equals(account)) return true;
        }
        return false;
    }

    // The consultations' records, newest first, one page (counted from 0).
    private JsonElement imRecord(JsonObject b) {
        // Ids are compared as JSON elements, so a number does not match a string id holding the
        // same digits.
        JsonArray ids = b.getAsJsonArray("appointmentId");
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("imRecords"))
            if (ids.contains(e.getAsJsonObject().get("appointmentId"))) found.add(0, e);
        // Pages start at 0: page 1 with size 20 starts at record 20.
        int size = b.get("pageSize").getAsInt(), from = b.get("page").getAsInt() * size;
        JsonArray res = new JsonArray();
        for (int i = from; i < found.size() && i < from + size; i++) res.add(found.get(i));
        return res;
    }

    private static String format(long t) {
        // A new formatter on each call, using the default time zone.
        return new SimpleDateFormat(TIME_FORMAT).format(new Date(t));
    }

    private static long time(JsonObject m) {
        try {
            return new SimpleDateFormat(TIME_FORMAT).parse(m.get("sendTime").getAsString()).getTime();
        } catch (ParseException e) {
            // A sendTime that does not fit TIME_FORMAT fails the request with this unchecked
            // error.
            throw new IllegalStateException(e);
        }
    }

    // ---- lookups ----

    private JsonObject find(String table, String key, String value) {
        // Returns the first matching row itself, so callers' edits change db; rows without the key
        // are skipped.
        for (JsonElement e : db.getAsJsonArray(table)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Returns the row objects themselves, not copies.
     */
    private JsonArray rows(String table, String key, String value) {
        JsonArray res = new JsonArray();
        for (JsonElement e : db.getAsJsonArray(table))
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) res.add(e);
        return res;
    }

    private JsonObject adm(JsonObject b, String key) {
        // The body key differs by endpoint (admissionId, admId, docAdmId, servLogId) but is always
        // matched against admId.
        JsonObject adm = find("admissions", "admId", need(b, key, "咨询编号"));
        if (adm == null) throw new Fail("咨询不存在");
        return adm;
    }

    private JsonObject doctor(String id) {
        JsonObject d = find("doctors", "doctorId", id);
        if (d == null) throw new Fail("医生不存在");
        return d;
    }

    private JsonObject patient(JsonObject adm) {
        // Gives null when no patient row matches.
        return find("patients", "patientId", adm.get("patientId").getAsString());
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject res = new JsonObject();
        // A key missing from the source is added as JSON null, so the result always has every
        // listed key.
        for (String k : keys) res.add(k, from.get(k));
        return res;
    }

    private static String str(JsonObject b, String key) {
        JsonElement v = b.get(key);
        // A number in the body comes back as its text; a missing key gives null.
        return v == null ? null : v.getAsString();
    }

    private static String need(JsonObject b, String key, String label) {
        String v = str(b, key);
        // An empty string counts as missing; label names the field in the failure message.
        if (v == null || v.isEmpty()) throw new Fail(label + "不能为空");
        return v;
    }
}
