// Stand-in for the app's servers: the REST API behind ApiService ("netinquiry"), BaseDataApiService
// ("basedata") and IMApiService ("im"), and the file store FileHttpWorker uploads to. State lives in
// memory, seeded from /standin/server/seed.json; every call reads or changes it.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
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

    private static final Gson GSON = new Gson();
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final Set<String> TIME_KEYS = Set.of("createTime", "startTime", "endTime", "sendTime");
    private static final String[] STATUS_DESC = {"", "待接诊", "进行中", "已结束", "已拒绝"};
    // AdmAction flags that are on in each status; every other flag is off.
    private static final String[] STATUS_FLAGS = {"", "canAccept canRefuse canTransfer",
            "canTalk canEndAdm canRefuse canTransfer canAdmDelay canVideo canPrescribe canInspection"
                    + " canHospitalization canDrug canReview canAppeal",
            "canAdmDelay canReview canAppeal", ""};
    private static final String[] DRUG_REASON = {"", "咨询未接诊", null, "咨询已结束", "咨询已拒绝"};

    private final HttpServer http;
    private JsonObject db;
    private final Map<String, byte[]> files = new HashMap<>();
    private int seq;
    private JsonObject me;

    /** An error answered as code "0" with this message. */
    private static class Fail extends RuntimeException {
        final String errCode;

        Fail(String msg) {
            this(msg, null);
        }

        Fail(String msg, String errCode) {
            super(msg);
            this.errCode = errCode;
        }
    }

    private ApiServer(HttpServer http) {
        this.http = http;
        reset();
    }

    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ApiServer server = new ApiServer(http);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + port);
    }

    public void stop() {
        http.stop(0);
    }

    /** Puts the state back to the seed and forgets stored files. */
    public synchronized void reset() {
        try (InputStreamReader in = new InputStreamReader(
                ApiServer.class.getResourceAsStream("/standin/server/seed.json"), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> table : db.entrySet()) {
            if (!table.getValue().isJsonArray()) continue;
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                JsonObject o = row.getAsJsonObject();
                for (String key : TIME_KEYS) {
                    if (!o.has(key) || o.get(key).getAsLong() == 0) continue;
                    long t = now + o.get(key).getAsLong() * 60000;
                    if (key.equals("sendTime")) o.addProperty(key, format(t));
                    else o.addProperty(key, t);
                }
            }
        }
        files.clear();
        seq = 100;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                file(ex, path);
                return;
            }
            JsonObject res = new JsonObject();
            try {
                JsonElement data = api(ex, path);
                res.addProperty("code", "1");
                res.addProperty("msg", "成功");
                if (data != null) res.add("data", data);
            } catch (Fail f) {
                res.addProperty("code", "0");
                res.addProperty("msg", f.getMessage());
                if (f.errCode != null) res.addProperty("errCode", f.errCode);
            }
            send(ex, 200, "application/json;charset=utf-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    // PUT stores the body under the path, GET serves it back.
    private void file(HttpExchange ex, String path) throws IOException {
        String key = path.substring("/files/".length());
        int slash = key.indexOf('/');
        if (slash <= 0 || slash == key.length() - 1) {
            send(ex, 400, "text/plain", "需要 /files/{userId}/{fileName}".getBytes(StandardCharsets.UTF_8));
        } else if (ex.getRequestMethod().equals("PUT")) {
            files.put(key, ex.getRequestBody().readAllBytes());
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + http.getAddress().getPort();
            JsonObject res = new JsonObject();
            res.addProperty("code", "1");
            res.addProperty("msg", "");
            res.addProperty("data", "http://" + host + ex.getRequestURI().getRawPath());
            send(ex, 200, "application/json;charset=utf-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
        } else if (ex.getRequestMethod().equals("GET") && files.containsKey(key)) {
            String type = URLConnection.guessContentTypeFromName(key);
            send(ex, 200, type == null ? "application/octet-stream" : type, files.get(key));
        } else {
            send(ex, 404, "text/plain", "文件不存在".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement api(HttpExchange ex, String path) throws IOException {
        String[] p = path.split("/", 4);
        if (p.length < 4 || !p[1].equals(db.get("appCode").getAsString())) throw new Fail("接口不存在");
        if (!ex.getRequestMethod().equals("POST")) throw new Fail("请使用POST请求");
        me = find("doctors", "accessToken", ex.getRequestHeaders().getFirst("accessToken"));
        if (me == null) throw new Fail("登录过期，请重新登录", "1110001");
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement body;
        try {
            body = text.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw new Fail("请求格式错误");
        }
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
            case "netinquiry/admprocess/consume": return consume(b);
            case "netinquiry/inform/videoInterrogation": return videoCall(b);
            case "netinquiry/admission/infirmInformStatus": {
                JsonObject res = new JsonObject();
                res.add("hasPermission", adm(b, "admissionId").get("isInformStatus"));
                return res;
            }
            case "netinquiry/admission/queryImAccount": return imAccount(adm(b, "admissionId"));
            case "netinquiry/admission/queryDocAdvisoryRecord": return advisory(b);
            case "netinquiry/admission/timeDelayQuery": return delayInfo(myAdm(b));
            case "netinquiry/admission/timeDelay": return delay(b);
            case "netinquiry/patient/queryCardNoByIds": return cards(body);
            case "netinquiry/admission/queryPatientImInfo": {
                JsonObject adm = adm(b, "admissionId");
                JsonObject res = new JsonObject();
                res.addProperty("roomId", adm.get("roomNum").getAsString());
                res.add("patientImAccount", patient(adm).get("imAccount"));
                return res;
            }
            case "basedata/schedule/getSchedules": return rows("schedules", "doctorId", id(me));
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
        JsonObject res = copy(adm, "startTime", "endTime", "organId", "admAction", "servType", "totalNum",
                "currentNum", "teamDescription", "teamId");
        res.addProperty("nowTime", System.currentTimeMillis());
        res.add("patientName", pat.get("patientName"));
        res.add("patientImageUrl", pat.get("portrait"));
        res.add("patientId", pat.get("patientId"));
        res.add("userId", doc.get("organId"));
        res.add("doctorId", doc.get("doctorId"));
        res.add("doctorName", doc.get("doctorName"));
        res.add("doctorPortrait", doc.get("headImage"));
        res.add("docType", doc.get("docType"));
        res.add("medicalRecord", rows("medicalRecords", "admissionId", id(adm)));
        res.addProperty("totalCount", rows("admissions", "patientId", pat.get("patientId").getAsString()).size());
        JsonArray team = new JsonArray();
        for (JsonElement e : rows("doctors", "teamId", adm.get("teamId").getAsString())) {
            JsonObject m = copy(e.getAsJsonObject(), "doctorId", "doctorName", "imAccount");
            m.add("portrait", e.getAsJsonObject().get("headImage"));
            team.add(m);
        }
        // Only a team consultation (held in an IM group) has a team chat list.
        res.add("teamChatLiat", adm.get("groupId").getAsString().isEmpty() ? new JsonArray() : team);
        res.add("teamAdmProcess", rows("transfers", "admId", id(adm)));
        res.add("patientInfo", copy(pat, "patientName", "patientId", "gender", "age", "portrait", "patientUserId"));
        return res;
    }

    private JsonElement startAdm(JsonObject b) {
        JsonObject adm = myAdm(b);
        allowed(adm, "canAccept", "当前咨询不能接诊");
        long now = System.currentTimeMillis();
        adm.addProperty("startTime", now);
        adm.addProperty("endTime", now + adm.get("timeLength").getAsLong() * 3600000);
        setStatus(adm, 2);
        JsonObject res = new JsonObject();
        res.add("edTime", adm.get("endTime"));
        res.addProperty("nowTime", now);
        return res;
    }

    private JsonElement endAdm(JsonObject b) {
        JsonObject adm = myAdm(b);
        allowed(adm, "canEndAdm", "当前咨询不能结束");
        adm.addProperty("endTime", System.currentTimeMillis());
        setStatus(adm, 3);
        return new JsonPrimitive("咨询已结束");
    }

    private JsonElement refuseAdm(JsonObject b) {
        JsonObject adm = myAdm(b);
        adm.addProperty("refuseReason", need(b, "message", "拒绝理由"));
        allowed(adm, "canRefuse", "当前咨询不能拒绝");
        adm.addProperty("endTime", System.currentTimeMillis());
        setStatus(adm, 4);
        return null;
    }

    private JsonElement transfer(JsonObject b) {
        JsonObject adm = myAdm(b);
        String teamId = need(b, "teamId", "团队编号");
        JsonObject to = doctor(need(b, "toDoctorId", "转诊医生"));
        allowed(adm, "canTransfer", "当前咨询不能转诊");
        if (!teamId.equals(adm.get("teamId").getAsString()) || !teamId.equals(to.get("teamId").getAsString()))
            throw new Fail("转诊医生不在该咨询的团队中");
        if (to == me) throw new Fail("不能转诊给自己");
        String msg = str(b, "message");
        JsonObject rec = copy(adm, "admId", "teamId");
        rec.add("operateDoctorId", me.get("doctorId"));
        rec.add("operateDoctorName", me.get("doctorName"));
        rec.add("toDoctorId", to.get("doctorId"));
        rec.add("toDoctorName", to.get("doctorName"));
        rec.addProperty("actionType", 1);
        rec.addProperty("createTime", System.currentTimeMillis());
        rec.addProperty("operateMsg", me.get("doctorName").getAsString() + "将咨询转给"
                + to.get("doctorName").getAsString() + (msg == null || msg.isEmpty() ? "" : "：" + msg));
        db.getAsJsonArray("transfers").add(rec);
        adm.getAsJsonArray("formerDoctors").add(me.get("doctorId"));
        adm.add("doctorId", to.get("doctorId"));
        return new JsonPrimitive("转诊成功");
    }

    // Uses up one of the admission's remaining applications.
    private JsonElement consume(JsonObject b) {
        JsonObject adm = myAdm(b);
        if (adm.get("status").getAsInt() != 2) throw new Fail("咨询未在进行中");
        int left = adm.get("currentNum").getAsInt();
        if (left <= 0) throw new Fail("剩余次数不足");
        adm.addProperty("currentNum", left - 1);
        return copy(adm, "currentNum");
    }

    private JsonElement delayInfo(JsonObject adm) {
        JsonObject res = copy(adm, "admId", "msgCurrent", "msgMax", "statusDesc", "timeDelayCurrent", "timeDelayMax", "timeMax");
        long left = adm.get("status").getAsInt() == 2 ? adm.get("endTime").getAsLong() - System.currentTimeMillis() : 0;
        res.addProperty("timeCurrent", Math.max(0, left));
        return res;
    }

    // Adds messages and hours; delaying a finished consultation by hours opens it again.
    private JsonElement delay(JsonObject b) {
        JsonObject adm = myAdm(b);
        allowed(adm, "canAdmDelay", "当前咨询不能延长");
        int msg = num(b, "msgIncrease");
        int hours = num(b, "timeIncrease");
        if (msg == 0 && hours == 0) throw new Fail("请选择延长的消息条数或时长");
        if (msg < 0 || hours < 0 || msg > adm.get("msgMax").getAsInt() || hours > adm.get("timeMax").getAsInt())
            throw new Fail("超出可延长的范围");
        long now = System.currentTimeMillis();
        adm.addProperty("msgCurrent", adm.get("msgCurrent").getAsInt() + msg);
        adm.addProperty("timeDelayCurrent", adm.get("timeDelayCurrent").getAsInt() + 1);
        int status = adm.get("status").getAsInt();
        if (hours > 0) {
            adm.addProperty("endTime", Math.max(adm.get("endTime").getAsLong(), now) + hours * 3600000L);
            status = 2;
        }
        setStatus(adm, status);
        return null;
    }

    private JsonElement videoCall(JsonObject b) {
        JsonObject adm = adm(b, "admissionId");
        mine(adm);
        JsonObject call = copy(b, "AVRoomID", "CallSponsor", "admissionId", "userId");
        need(b, "AVRoomID", "房间号");
        allowed(adm, "canVideo", "当前咨询不能视频通话");
        call.addProperty("createTime", System.currentTimeMillis());
        db.getAsJsonArray("videoCalls").add(call);
        return null;
    }

    private JsonElement imAccount(JsonObject adm) {
        JsonObject res = copy(adm, "doctorType", "groupId", "roomNum");
        res.add("docImAccount", doctor(adm.get("doctorId").getAsString()).get("imAccount"));
        res.add("patImAccount", patient(adm).get("imAccount"));
        return res;
    }

    // queryType 1: the doctor's consultations waiting or in progress; 2: finished, refused or
    // handed on to another doctor. Newest first, filtered by keyword, one page.
    private JsonElement advisory(JsonObject b) {
        int type = num(b, "queryType");
        int page = num(b, "pageNum");
        int size = num(b, "pageSize");
        if (type != 1 && type != 2) throw new Fail("查询类型不正确");
        if (page < 1 || size < 1) throw new Fail("分页参数不正确");
        String key = str(b, "keyWord");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("admissions")) {
            JsonObject adm = e.getAsJsonObject();
            boolean mine = adm.get("doctorId").equals(me.get("doctorId"));
            boolean open = adm.get("status").getAsInt() <= 2;
            if (type == 1 ? !(mine && open) : !(mine && !open || adm.getAsJsonArray("formerDoctors").contains(me.get("doctorId"))))
                continue;
            JsonObject bean = copy(adm, "admId", "status", "unread", "isInformStatus", "organName", "servTypeDesc", "statusDesc", "createTime");
            JsonObject pat = patient(adm);
            bean.add("patientName", pat.get("patientName"));
            bean.add("gender", pat.get("gender"));
            bean.add("age", pat.get("age"));
            if (key != null && !key.isEmpty() && !(bean.get("patientName").getAsString() + " " + id(adm) + " "
                    + bean.get("servTypeDesc").getAsString()).contains(key)) continue;
            found.add(bean);
        }
        found.sort((x, y) -> Long.compare(y.get("createTime").getAsLong(), x.get("createTime").getAsLong()));
        JsonObject res = new JsonObject();
        res.addProperty("total", found.size());
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) list.add(found.get(i));
        res.add("list", list);
        return res;
    }

    private void setStatus(JsonObject adm, int status) {
        adm.addProperty("status", status);
        adm.addProperty("statusDesc", STATUS_DESC[status]);
        JsonObject action = new JsonObject();
        for (String flag : STATUS_FLAGS[status].split(" ")) if (!flag.isEmpty()) action.addProperty(flag, true);
        if (adm.get("timeDelayCurrent").getAsInt() >= adm.get("timeDelayMax").getAsInt()) action.remove("canAdmDelay");
        if (DRUG_REASON[status] != null) action.addProperty("drugReason", DRUG_REASON[status]);
        adm.add("admAction", action);
    }

    private void allowed(JsonObject adm, String flag, String msg) {
        JsonElement on = adm.getAsJsonObject("admAction").get(flag);
        if (on == null || !on.getAsBoolean()) throw new Fail(msg + "（" + adm.get("statusDesc").getAsString() + "）");
    }

    // ---- quick replies ----

    private JsonArray myReplies() {
        JsonArray res = new JsonArray();
        for (JsonElement e : rows("replies", "doctorId", id(me))) res.add(copy(e.getAsJsonObject(), "quickReplyId", "content"));
        return res;
    }

    private JsonElement addReply(JsonObject b) {
        String content = need(b, "content", "回复内容");
        JsonObject reply = new JsonObject();
        reply.addProperty("quickReplyId", "R" + ++seq);
        reply.add("doctorId", me.get("doctorId"));
        reply.addProperty("content", content);
        db.getAsJsonArray("replies").add(reply);
        return copy(reply, "quickReplyId", "content");
    }

    private JsonObject myReply(JsonObject b) {
        JsonObject reply = find("replies", "quickReplyId", need(b, "quickReplyId", "快捷回复编号"));
        if (reply == null || !reply.get("doctorId").equals(me.get("doctorId"))) throw new Fail("快捷回复不存在");
        return reply;
    }

    private JsonElement updateReply(JsonObject b) {
        JsonObject reply = myReply(b);
        reply.addProperty("content", need(b, "content", "回复内容"));
        return null;
    }

    private JsonElement deleteReply(JsonObject b) {
        db.getAsJsonArray("replies").remove(myReply(b));
        return null;
    }

    // ---- base data ----

    private JsonElement cards(JsonElement body) {
        if (!body.isJsonArray() || body.getAsJsonArray().isEmpty()) throw new Fail("就诊人不能为空");
        JsonArray res = new JsonArray();
        for (JsonElement id : body.getAsJsonArray()) {
            if (id.isJsonNull() || find("patients", "patientId", id.getAsString()) == null) throw new Fail("就诊人不存在");
            for (JsonElement card : rows("cards", "patientId", id.getAsString())) res.add(card);
        }
        return res;
    }

    // Books a schedule for a card: takes one free place and records the appointment.
    private JsonElement appointment(JsonObject b) {
        JsonObject sch = find("schedules", "resourceId", need(b, "asRowid", "排班"));
        if (sch == null) throw new Fail("排班不存在");
        String hospital = str(b, "hospitalCode");
        if (hospital != null && !hospital.equals(sch.get("hospitalCode").getAsString())) throw new Fail("排班不属于该医院");
        if (find("cards", "cardNo", need(b, "cardNo", "就诊卡号")) == null) throw new Fail("就诊卡不存在");
        adm(b, "docAdmId");
        int free = Integer.parseInt(sch.get("regAvailable").getAsString());
        if (free <= 0) throw new Fail("该排班已约满");
        sch.addProperty("regAvailable", String.valueOf(free - 1));
        sch.addProperty("requestNums", String.valueOf(Integer.parseInt(sch.get("requestNums").getAsString()) + 1));
        JsonObject app = copy(b, "asRowid", "cardNo", "docAdmId");
        app.addProperty("appointId", "AP" + ++seq);
        app.add("hospitalCode", sch.get("hospitalCode"));
        app.add("doctorId", me.get("doctorId"));
        db.getAsJsonArray("appointments").add(app);
        return app;
    }

    private JsonElement complaint(JsonObject b) {
        String content = need(b, "content", "投诉内容");
        adm(b, "servLogId");
        JsonObject c = copy(b, "servLogId", "servType");
        c.addProperty("content", content);
        c.add("doctorId", me.get("doctorId"));
        c.addProperty("createTime", System.currentTimeMillis());
        db.getAsJsonArray("complaints").add(c);
        return new JsonPrimitive("投诉成功");
    }

    private JsonElement teamDocs(JsonObject b) {
        JsonObject adm = adm(b, "admId");
        String teamId = need(b, "teamId", "团队编号");
        if (!teamId.equals(adm.get("teamId").getAsString())) throw new Fail("该咨询不属于此团队");
        JsonArray res = new JsonArray();
        for (JsonElement e : rows("doctors", "teamId", teamId)) {
            JsonObject d = copy(e.getAsJsonObject(), "doctorId", "doctorName", "firstWord", "organId", "organName",
                    "titleName", "deptName", "headImage", "transferStr");
            d.addProperty("currentDoctor", d.get("doctorId").equals(adm.get("doctorId")));
            res.add(d);
        }
        return res;
    }

    // ---- IM records ----

    // Messages to the account (direct, or in a group it belongs to) sent after msgTime (ms), oldest first.
    private JsonElement syncOffline(JsonObject b) {
        String account = need(b, "account", "账号");
        long since = b.has("msgTime") ? b.get("msgTime").getAsLong() : 0;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("imRecords")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("sender").getAsString().equals(account) || time(m) <= since) continue;
            String group = m.get("groupId").getAsString();
            if (group.isEmpty() ? m.get("receiver").getAsString().equals(account) : inGroup(account, group)) found.add(m);
        }
        found.sort((x, y) -> Long.compare(time(x), time(y)));
        return GSON.toJsonTree(found);
    }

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

    // A consultation's history, newest first; page counts from 0. msgType "1" keeps direct
    // messages, "0" group messages.
    private JsonElement imRecord(JsonObject b) {
        JsonArray ids = b.has("appointmentId") && b.get("appointmentId").isJsonArray() ? b.getAsJsonArray("appointmentId") : new JsonArray();
        String code = str(b, "businessCode");
        String type = str(b, "msgType");
        int page = num(b, "page");
        int size = b.has("pageSize") ? num(b, "pageSize") : 20;
        if (page < 0 || size < 1) throw new Fail("分页参数不正确");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("imRecords")) {
            JsonObject m = e.getAsJsonObject();
            if (!ids.isEmpty() && !ids.contains(m.get("appointmentId"))) continue;
            if (code != null && !code.isEmpty() && !code.equals(m.get("businessCode").getAsString())) continue;
            if (type != null && !type.isEmpty() && type.equals("1") != m.get("groupId").getAsString().isEmpty()) continue;
            found.add(m);
        }
        found.sort((x, y) -> Long.compare(time(y), time(x)));
        return GSON.toJsonTree(found.subList(Math.min(found.size(), page * size), Math.min(found.size(), (page + 1) * size)));
    }

    private static String format(long t) {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date(t));
    }

    private static long time(JsonObject m) {
        try {
            return new SimpleDateFormat(TIME_FORMAT).parse(m.get("sendTime").getAsString()).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- lookups ----

    private JsonObject find(String table, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : db.getAsJsonArray(table)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonArray rows(String table, String key, String value) {
        JsonArray res = new JsonArray();
        for (JsonElement e : db.getAsJsonArray(table))
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) res.add(e);
        return res;
    }

    private JsonObject adm(JsonObject b, String key) {
        JsonObject adm = find("admissions", "admId", need(b, key, "咨询编号"));
        if (adm == null) throw new Fail("咨询不存在");
        return adm;
    }

    private JsonObject myAdm(JsonObject b) {
        return mine(adm(b, "admId"));
    }

    private JsonObject mine(JsonObject adm) {
        if (!adm.get("doctorId").equals(me.get("doctorId"))) throw new Fail("您不是该咨询的接诊医生");
        return adm;
    }

    private JsonObject doctor(String id) {
        JsonObject d = find("doctors", "doctorId", id);
        if (d == null) throw new Fail("医生不存在");
        return d;
    }

    private JsonObject patient(JsonObject adm) {
        return find("patients", "patientId", adm.get("patientId").getAsString());
    }

    private static String id(JsonObject o) {
        return (o.has("admId") ? o.get("admId") : o.get("doctorId")).getAsString();
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject res = new JsonObject();
        for (String k : keys) if (from.has(k)) res.add(k, from.get(k).deepCopy());
        return res;
    }

    private static String str(JsonObject b, String key) {
        JsonElement v = b.get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static String need(JsonObject b, String key, String label) {
        String v = str(b, key);
        if (v == null || v.isEmpty()) throw new Fail(label + "不能为空");
        return v;
    }

    private static int num(JsonObject b, String key) {
        try {
            return b.has(key) ? b.get(key).getAsInt() : 0;
        } catch (RuntimeException e) {
            throw new Fail(key + "格式错误");
        }
    }
}
