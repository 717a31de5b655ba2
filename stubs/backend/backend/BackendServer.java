/*
 * Backend stand-in (the app's server is not available): a small HTTP server on 127.0.0.1 for the
 * endpoints in utils/MyUrl that the app calls, written from their callers. Its data lives in
 * memory, loaded from backend-seed.json; SMS codes are made here and printed. Any PUT outside
 * /app/ stores an object (the avatar upload) that a GET of the same path returns.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class BackendServer {

    private static final int PAGE = 12; // the lists read a page of 12 rows as "another may follow"

    /** An answer with a code other than 1. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface Api {
        JsonElement call(Map<String, String> p);
    }

    private final HttpServer http;
    private final String seedPath;
    private final Map<String, Api> api = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private JsonObject db;
    private int nextId;

    private BackendServer(int port, String seedPath) throws IOException {
        this.seedPath = seedPath;
        reset();
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, null);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : null);
        System.out.println("backend stand-in at " + server.key());
    }

    public String key() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/app/";
    }

    public synchronized void reset() {
        try (InputStream in = seedPath != null ? Files.newInputStream(Paths.get(seedPath))
                : BackendServer.class.getResourceAsStream("/backend-seed.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        sms.clear();
        objects.clear();
        nextId = 1000;
    }

    public synchronized String smsCode(String mobile) {
        return sms.get(digits(mobile));
    }

    /** For tests: the latest version the version check answers, and whether it is forced (until reset). */
    public synchronized void setVersion(String version, boolean force) {
        db.getAsJsonObject("version").addProperty("version", version);
        db.getAsJsonObject("version").addProperty("forceUpgrade", force ? "1" : "0");
    }

    public void stop() {
        http.stop(0);
    }

    /* ------------------------------------------------------------------ endpoints */

    private void routes() {
        api.put("n/yuzuke/sms/send", p -> {
            String mobile = digits(p.get("mobile"));
            need(mobile.length() == 11, 1001, "请输入正确的手机号码");
            String code = String.format("%06d", random.nextInt(1000000));
            sms.put(mobile, code);
            System.out.println("SMS code for " + mobile + ": " + code);
            return null;
        });
        api.put("n/yuzuke/renderLogin/mobileLogin", p -> {
            JsonObject u = find("users", "mobile", digits(p.get("mobile")));
            need(u != null && s(u, "password").equals(p.get("password")), 1002, "手机号或密码错误");
            return session(u);
        });
        api.put("n/yuzuke/renderLogin/register", p -> {
            String mobile = digits(p.get("mobile"));
            need(mobile.length() == 11, 1001, "请输入正确的手机号码");
            need(find("users", "mobile", mobile) == null, 1003, "该手机号已注册");
            need(!empty(p.get("password")), 1004, "请输入密码");
            checkSms(mobile, p.get("smsCode"));
            JsonObject u = new JsonObject();
            u.addProperty("id", id());
            u.addProperty("mobile", mobile);
            u.addProperty("username", mobile);
            u.addProperty("password", p.get("password"));
            u.addProperty("realname", p.getOrDefault("realname", ""));
            for (String k : Arrays.asList("grender", "qq", "email", "idNumber", "avatar", "ownerId")) {
                u.addProperty(k, "");
            }
            u.addProperty("flag", "1");
            db.getAsJsonArray("users").add(u);
            return session(u);
        });
        api.put("n/yuzuke/renderLogin/updatePassword", p -> {
            JsonObject u = find("users", "mobile", digits(p.get("mobile")));
            need(u != null, 1005, "该手机号未注册");
            need(!empty(p.get("password")), 1004, "请输入密码");
            checkSms(s(u, "mobile"), p.get("smsCode"));
            u.addProperty("password", p.get("password"));
            return null;
        });
        api.put("n/yuzuke/mineController/selectVersionForAndroid", p -> {
            JsonObject v = db.getAsJsonObject("version").deepCopy();
            v.addProperty("url", key() + "download/app.apk");
            return v;
        });
        api.put("notification/index", p -> db.get("notice"));
        api.put("yuzuke/ownerController/selectOwnerList", p -> {
            user(p);
            return page(list("owners", o -> true), p).getAsJsonArray("datas");
        });
        api.put("yuzuke/ownerController/changeOwnerById", p -> {
            JsonObject u = user(p);
            need(find("owners", "id", p.get("ownerId")) != null, 1006, "房东不存在");
            u.addProperty("ownerId", p.get("ownerId"));
            return null;
        });
        api.put("userManage/getUserInfo", p -> {
            JsonObject u = user(p).deepCopy();
            u.remove("password");
            return u;
        });
        api.put("userManage/updateUserInfo", p -> {
            JsonObject u = user(p);
            need(!"".equals(p.get("realname")), 1007, "请输入真实姓名");
            for (String k : Arrays.asList("realname", "grender", "email", "qq", "idNumber", "avatar")) {
                if (p.containsKey(k)) {
                    u.addProperty(k, p.get(k).trim());
                }
            }
            return null;
        });
        api.put("userManage/updatePassword", p -> {
            JsonObject u = user(p);
            need(s(u, "password").equals(p.get("oldPassword")), 1008, "原密码不正确");
            need(!empty(p.get("password")), 1004, "请输入新密码");
            u.addProperty("password", p.get("password"));
            return null;
        });
        api.put("yuzuke/renderCardController/selectCardList", p -> {
            JsonObject u = user(p);
            return page(list("cards", c -> mine(u, c)), p);
        });
        api.put("yuzuke/renderCardTaskController/getRenderByCardOutCode", p -> {
            user(p);
            JsonObject c = find("cards", "outCode", p.get("outCode"));
            need(c != null, 1701, "卡片不存在，请核对卡号");
            JsonObject holder = find("users", "id", s(c, "userId"));
            JsonObject r = new JsonObject();
            r.addProperty("id", s(c, "id"));
            r.addProperty("outCode", s(c, "outCode"));
            r.addProperty("status", s(c, "status"));
            r.addProperty("renderName", holder == null ? "" : s(holder, "realname"));
            return r;
        });
        api.put("yuzuke/renderCardTaskController/addRechargeCardTask", p -> charge(p, find("cards", "id", p.get("cardId"))));
        api.put("yuzuke/renderCardTaskController/addRechargeCardTaskByOutCode",
                p -> charge(p, find("cards", "outCode", p.get("cardOutNo"))));
        taskList("applyCardTask", "-1", "0", "1");
        taskList("writtenCardTask", "2", "5");
        taskList("finishedCardTask", "3");
        taskList("canceledCardTask", "4");
        api.put("yuzuke/renderCardTaskController/renderCardTaskById", p -> show(task(p)));
        api.put("yuzuke/renderCardTaskController/cancelCardTask", p -> {
            JsonObject t = task(p);
            need(s(t, "status").equals("-1") || s(t, "status").equals("0"), 1602, "当前任务不能取消");
            t.addProperty("status", "4");
            t.addProperty("endtime", now());
            return null;
        });
        api.put("yuzuke/cardTaskController/complainCardTask", p -> {
            JsonObject t = task(p);
            need(!empty(p.get("reviewRequest")), 1603, "请输入反馈内容");
            t.addProperty("reviewRequest", p.get("reviewRequest").trim());
            t.addProperty("reviewStatus", "1");
            return null;
        });
        api.put("yuzuke/paymentController/selectPlantformFee", p -> {
            user(p);
            return db.get("fees");
        });
        api.put("yuzuke/bankController/selectBankInfoList", p -> {
            JsonObject u = user(p);
            JsonArray a = new JsonArray();
            list("banks", b -> s(b, "userId").equals(s(u, "id"))).forEach(a::add);
            return a;
        });
        api.put("yuzuke/bankController/updateBankById", p -> {
            JsonObject b = bank(p, p.get("id"));
            for (String k : Arrays.asList("bankNo", "acctName", "idNumber")) {
                need(!empty(p.get(k)), 1902, "请填写完整的银行卡信息");
                b.addProperty(k, p.get(k).trim());
            }
            return null;
        });
        api.put("yuzuke/bankController/deleteBankById", p -> {
            db.getAsJsonArray("banks").remove(bank(p, p.get("id")));
            return null;
        });
    }

    /** Recharge by card id or card number: makes a task, unpaid (-1) for WeChat/bank pay, awaiting review (0) otherwise. */
    private JsonElement charge(Map<String, String> p, JsonObject card) {
        JsonObject u = user(p);
        need(card != null, 1701, "卡片不存在，请核对卡号");
        need("1".equals(s(card, "status")), 1709, "该卡片未在使用中");
        String pri = p.get("privateAmount"), pub = p.get("publicAmount");
        need((!empty(pri) || !empty(pub)) && amount(pri) && amount(pub), 1803, "充值金额不正确");
        String payType = p.getOrDefault("payType", "0");
        if ("2".equals(payType)) {
            if (p.containsKey("bankId")) {
                bank(p, p.get("bankId"));
            } else {
                JsonObject b = new JsonObject();
                b.addProperty("id", id());
                b.addProperty("userId", s(u, "id"));
                for (String k : Arrays.asList("bankNo", "acctName", "idNumber")) {
                    need(!empty(p.get(k)), 1902, "请填写完整的银行卡信息");
                    b.addProperty(k, p.get(k).trim());
                }
                db.getAsJsonArray("banks").add(b);
            }
        }
        JsonObject t = new JsonObject();
        t.addProperty("id", id());
        t.addProperty("cardId", s(card, "id"));
        t.addProperty("userId", s(u, "id"));
        t.addProperty("type", "1");
        t.addProperty("status", "2".equals(payType) || "3".equals(payType) ? "-1" : "0");
        t.addProperty("privateAmount", empty(pri) ? "" : pri.trim());
        t.addProperty("publicAmount", empty(pub) ? "" : pub.trim());
        t.addProperty("payType", payType);
        t.addProperty("bankId", p.getOrDefault("bankId", ""));
        t.addProperty("remark", p.getOrDefault("remark", ""));
        t.addProperty("addtime", now());
        t.addProperty("endtime", "");
        t.addProperty("tradeNo", "T" + System.currentTimeMillis() + random.nextInt(10000));
        db.getAsJsonArray("tasks").add(t);
        JsonObject r = new JsonObject();
        r.addProperty("id", s(t, "id"));
        r.addProperty("tradeNo", s(t, "tradeNo"));
        return r;
    }

    /** A task list endpoint: the user's tasks (for the current owner) in the given statuses, newest first. */
    private void taskList(String name, String... statuses) {
        api.put("yuzuke/renderCardTaskController/" + name, p -> {
            JsonObject u = user(p);
            List<JsonObject> ts = list("tasks", t -> s(t, "userId").equals(s(u, "id"))
                    && Arrays.asList(statuses).contains(s(t, "status")) && ofOwner(u, find("cards", "id", s(t, "cardId"))));
            Collections.reverse(ts);
            List<JsonObject> shown = new ArrayList<>();
            ts.forEach(t -> shown.add(show(t)));
            return page(shown, p);
        });
    }

    /* ------------------------------------------------------------------ helpers */

    private JsonObject user(Map<String, String> p) {
        String token = p.get("access_token");
        JsonElement mobile = token == null ? null : db.getAsJsonObject("tokens").get(token);
        JsonObject u = mobile == null ? null : find("users", "mobile", mobile.getAsString());
        need(u != null, -1, "登录已失效，请重新登录");
        return u;
    }

    private JsonObject session(JsonObject u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) {
            token.append(String.format("%02x", x));
        }
        db.getAsJsonObject("tokens").addProperty(token.toString(), s(u, "mobile"));
        JsonObject r = new JsonObject();
        r.addProperty("access_token", token.toString());
        r.addProperty("flag", s(u, "flag"));
        r.addProperty("ownerId", s(u, "ownerId"));
        JsonObject owner = find("owners", "id", s(u, "ownerId"));
        if (owner != null) {
            r.addProperty("mobile", s(owner, "mobile"));
            r.addProperty("realname", s(owner, "realname"));
        }
        return r;
    }

    private void checkSms(String mobile, String code) {
        need(code != null && code.trim().equals(sms.get(mobile)), 1009, "验证码错误");
        sms.remove(mobile);
    }

    /** The card is the user's, and belongs to the user's current owner when one is chosen. */
    private boolean mine(JsonObject u, JsonObject card) {
        return card != null && s(card, "userId").equals(s(u, "id")) && ofOwner(u, card);
    }

    private boolean ofOwner(JsonObject u, JsonObject card) {
        return card != null && (empty(s(u, "ownerId")) || s(card, "ownerId").equals(s(u, "ownerId")));
    }

    private JsonObject task(Map<String, String> p) {
        JsonObject u = user(p);
        JsonObject t = find("tasks", "id", p.get("id"));
        need(t != null && s(t, "userId").equals(s(u, "id")), 1601, "任务不存在");
        return t;
    }

    /** A task as the app reads it: with card number, owner name and applicant name. */
    private JsonObject show(JsonObject t) {
        JsonObject r = t.deepCopy();
        JsonObject card = find("cards", "id", s(t, "cardId"));
        JsonObject owner = card == null ? null : find("owners", "id", s(card, "ownerId"));
        JsonObject u = find("users", "id", s(t, "userId"));
        r.addProperty("cardOutNo", card == null ? "" : s(card, "outCode"));
        r.addProperty("ownerName", owner == null ? "" : s(owner, "realname"));
        r.addProperty("username", u == null ? "" : s(u, "realname"));
        return r;
    }

    private JsonObject bank(Map<String, String> p, String id) {
        JsonObject u = user(p);
        JsonObject b = find("banks", "id", id);
        need(b != null && s(b, "userId").equals(s(u, "id")), 1901, "银行卡不存在");
        return b;
    }

    private JsonObject page(List<JsonObject> rows, Map<String, String> p) {
        int no = Math.max(1, toInt(p.get("pageNo")));
        int total = Math.max(1, (rows.size() + PAGE - 1) / PAGE);
        JsonArray datas = new JsonArray();
        rows.subList(Math.min(rows.size(), (no - 1) * PAGE), Math.min(rows.size(), no * PAGE)).forEach(datas::add);
        JsonObject r = new JsonObject();
        r.add("datas", datas);
        r.addProperty("pageNo", no);
        r.addProperty("totalPage", total);
        r.addProperty("totalCount", rows.size());
        return r;
    }

    private List<JsonObject> list(String table, Predicate<JsonObject> keep) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table)) {
            if (keep.test(e.getAsJsonObject())) {
                r.add(e.getAsJsonObject());
            }
        }
        return r;
    }

    private JsonObject find(String table, String field, String value) {
        List<JsonObject> r = list(table, o -> value != null && value.equals(s(o, field)));
        return r.isEmpty() ? null : r.get(0);
    }

    private static String s(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static void need(boolean ok, int code, String message) {
        if (!ok) {
            throw new Fail(code, message);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Empty, or a positive amount with at most two decimals. */
    private static boolean amount(String a) {
        return empty(a) || a.trim().matches("\\d{1,7}(\\.\\d{1,2})?") && new BigDecimal(a.trim()).signum() > 0;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 1;
        }
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /* ------------------------------------------------------------------ HTTP */

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod();
            if (!path.startsWith("/app/")) {
                synchronized (this) {
                    if ("PUT".equals(method)) {
                        objects.put(path, body);
                        String md5 = String.format("%032X", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
                        ex.getResponseHeaders().add("ETag", "\"" + md5 + "\"");
                        ex.getResponseHeaders().add("x-oss-request-id", id());
                        reply(ex, 200, "application/octet-stream", new byte[0]);
                    } else if (objects.containsKey(path)) {
                        reply(ex, 200, "application/octet-stream", objects.get(path));
                    } else {
                        reply(ex, 404, "text/plain", "no such object".getBytes(StandardCharsets.UTF_8));
                    }
                }
                return;
            }
            String name = path.substring("/app/".length());
            if (name.equals("download/app.apk")) {
                reply(ex, 200, "application/vnd.android.package-archive",
                        "PK\u0003\u0004 app.apk from the backend stand-in".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            Api call = api.get(name);
            if (call == null) {
                reply(ex, 404, "text/plain", ("no endpoint " + name).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(body, StandardCharsets.UTF_8), p);
            JsonObject r = new JsonObject();
            synchronized (this) {
                try {
                    JsonElement data = call.call(p);
                    r.addProperty("code", 1);
                    r.addProperty("message", "成功");
                    if (data != null) {
                        r.add("data", data.deepCopy());
                    }
                } catch (Fail f) {
                    r.addProperty("code", f.code);
                    r.addProperty("message", f.getMessage());
                }
            }
            reply(ex, 200, "application/json;charset=utf-8", new Gson().toJson(r).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
    }
}
