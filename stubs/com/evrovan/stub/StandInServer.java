/*
 * Stand-in for the SDK's server, for runs and tests on this machine only (it listens on the loopback
 * address, localhost).
 * Plain Java on the JDK's com.sun.net.httpserver with Gson; it is not the real server. It answers
 * every route of UserServerService, SogouPayServerService, CommonServerService and
 * GameSDKServerService with the {code, msg, data} body the SDK reads, keeping accounts, sessions,
 * SMS codes, captchas, orders and reports in memory. An order stays unpaid until a test calls
 * markPaid. Started with an app key, it checks each request's sign as HttpHeaderManager makes it.
 * Run: java -cp gson.jar:<classes> com.evrovan.stub.StandInServer [port [appKey]]  (port 8080 by default)
 */
package com.evrovan.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class StandInServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Random RANDOM = new SecureRandom();
    private static final String APK = "application/vnd.android.package-archive";

    private static HttpServer server;
    private static ExecutorService executor;
    private static String appKey;

    // ---- state, reset by start() ----
    private static final Map<Long, Acct> accounts = new LinkedHashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, String> captchas = new HashMap<>();
    private static final Map<String, Integer> thirdSgids = new HashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final Map<String, String> deviceIds = new HashMap<>();
    private static final List<Long> boundSingleGameUids = new ArrayList<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final List<Map<String, String>> reports = new ArrayList<>();
    private static final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private static long nextUserId;
    private static int nextOrder, nextSeq;
    private static String lastOrderId, updateTime;
    private static JsonObject config;
    private static JsonElement realNamePolicy, payPolicy;
    private static String notice, startAd, exitAd;
    private static int latestVersion;
    private static boolean forceUpdate;

    private static class Acct {
        long userId;
        String userName, password, sessionKey, refreshToken, sgid, mobile = "", expressKey, payPwd;
        int userType, wrong, scoin;
        boolean expressUser, authed;
    }

    private static class Order {
        String orderId;
        int amount, status;
    }

    /** What one request answers: status, content type, body and extra headers. */
    private static class Resp {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Starts a fresh server (empty state) on localhost; port 0 picks a free one. Returns the port. */
    public static synchronized int start(int port, String key) throws IOException {
        stop();
        reset();
        appKey = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Every report's fields, in arrival order (a copy). */
    public static synchronized List<Map<String, String>> reports() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> r : reports) {
            copy.add(new LinkedHashMap<>(r));
        }
        return copy;
    }

    /** The fields of every request to that path (sign included), in arrival order (a copy). */
    public static synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> copy = new ArrayList<>();
        if (requests.containsKey(path)) {
            for (Map<String, String> r : requests.get(path)) {
                copy.add(new LinkedHashMap<>(r));
            }
        }
        return copy;
    }

    /** A test's own call: marks the order paid. Answers false for an unknown order. */
    public static synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o != null) {
            o.status = 1;
        }
        return o != null;
    }

    public static synchronized String lastOrderId() {
        return lastOrderId;
    }

    /** The SMS code last issued for that mobile and not yet used, or null. */
    public static synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The text of the captcha picture, or null once used. */
    public static synchronized String captcha(String captchaId) {
        return captchas.get(captchaId);
    }

    /** Merges the JSON object's fields into the init config; null restores the defaults. */
    public static synchronized void setConfig(String json) {
        if (json == null) {
            config = defaultConfig();
            return;
        }
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            config.add(e.getKey(), e.getValue());
        }
    }

    /** What getUserGameTime answers for a user not yet authed; type 0 removes the policy. */
    public static synchronized void setRealNamePolicy(int type, int closeType, String title, String content) {
        realNamePolicy = type == 0 ? null : bean(type, closeType, title, content);
    }

    /** What getUserCheck answers and what orders carry as springWindowVo; type 0 removes it. */
    public static synchronized void setPayPolicy(int type, int closeType, String title, String content) {
        payPolicy = type == 0 ? null : bean(type, closeType, title, content);
    }

    public static synchronized void setLatestVersion(int code, boolean force) {
        latestVersion = code;
        forceUpdate = force;
    }

    /** AdBean JSON ("${base}" stands for this server's address), or null for no notice/ad. */
    public static synchronized void setNotice(String json) {
        notice = json;
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
        System.out.println("Stand-in server on http://localhost:" + port + "/");
        Thread.currentThread().join();
    }

    private static void reset() {
        accounts.clear();
        smsCodes.clear();
        captchas.clear();
        thirdSgids.clear();
        orders.clear();
        deviceIds.clear();
        boundSingleGameUids.clear();
        reports.clear();
        requests.clear();
        files.clear();
        files.put("app.apk", apkBytes(1));
        files.put("game.apk", apkBytes(2));
        nextUserId = 100001;
        nextOrder = nextSeq = latestVersion = 0;
        forceUpdate = false;
        lastOrderId = null;
        updateTime = String.valueOf(System.currentTimeMillis());
        config = defaultConfig();
        realNamePolicy = payPolicy = null;
        notice = "{\"pushType\":0,\"type\":0,\"title\":\"公告\",\"text\":\"欢迎进入游戏\",\"image\":\"\",\"link\":\"\"}";
        startAd = "{\"pushType\":0,\"type\":1,\"title\":\"开服活动\",\"text\":\"新服开启\","
                + "\"image\":\"${base}stub/ad.png\",\"link\":\"${base}h5/activity\"}";
        exitAd = "{\"pushType\":0,\"type\":2,\"title\":\"新游推荐\",\"text\":\"明天再来\","
                + "\"image\":\"${base}stub/ad.png\",\"link\":\"${base}h5/newgame\"}";
    }

    private static JsonObject defaultConfig() {
        return JsonParser.parseString("{\"loginSwitch\":\"1\",\"paymentSwitch\":\"1\",\"interval\":0,"
                + "\"gameClose\":false,\"oneKeyLogin\":false,\"floatHide\":{\"hideChannel\":\"\"}}").getAsJsonObject();
    }

    private static void serve(HttpExchange ex) throws IOException {
        Resp r;
        try {
            Map<String, String> p = params(ex);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + server.getAddress().getPort()) + "/";
            synchronized (StandInServer.class) {
                String path = ex.getRequestURI().getPath();
                if (!requests.containsKey(path)) {
                    requests.put(path, new ArrayList<Map<String, String>>());
                }
                requests.get(path).add(new LinkedHashMap<>(p));
                r = route(path, p, base, ex.getRequestHeaders().getFirst("Range"));
            }
        } catch (RuntimeException e) {
            r = new Resp(e instanceof IllegalArgumentException ? 400 : 500, "text/plain; charset=utf-8", utf8(String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        for (Map.Entry<String, String> h : r.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        OutputStream os = ex.getResponseBody();
        os.write(r.body);
        os.close();
    }

    /** Query fields and, for a POST, the url-encoded form fields (a repeated field keeps its last value). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equals(ex.getRequestMethod())) {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct == null || ct.contains("x-www-form-urlencoded")) {
                decode(new String(bytes.toByteArray(), StandardCharsets.UTF_8), p);
            }
        }
        return p;
    }

    private static void decode(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** The sign HttpHeaderManager.makeSign/getSign make: MD5 of the sorted "k=encoded(v)&" items + appKey. */
    static String sign(Map<String, String> p, String key) throws IOException {
        SortedSet<String> items = new TreeSet<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!"sign".equals(e.getKey())) {
                items.add(e.getKey() + "=" + URLEncoder.encode(e.getValue(), "utf-8"));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            sb.append(item).append("&");
        }
        return md5(sb.append(key).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Resp route(String path, Map<String, String> p, String base, String range) throws IOException {
        boolean signed = path.startsWith("/api/") || p.containsKey("sign");
        if (signed && appKey != null && !appKey.isEmpty() && !sign(p, appKey).equals(p.get("sign"))) {
            return json(401, "sign error", null);
        }
        switch (path) {
            // ---------------- user ----------------
            case "/api/v2/register/checkuname":
                if (empty(p.get("username"))) return json(10005, "用户名不能为空", null);
                return byName(p.get("username")) == null ? json(0, "用户名可用", null) : json(10004, "用户名已存在", null);
            case "/api/v2/register/passport":
                return register(p);
            case "/api/v2.2/login/passport":
                return login(p, base);
            case "/api/v2/login/refreshSessionKey": {
                Acct a = accounts.get(parseLong(p.get("userId")));
                if (a == null || empty(p.get("refreshToken")) || !p.get("refreshToken").equals(a.refreshToken)) {
                    return json(10002, "登录已过期，请重新登录", null);
                }
                return json(0, "ok", session(a));
            }
            case "/api/v2.2/login/sms/captcha":
            case "/api/v2/register/sendCaptcha": {
                String mobile = p.get("mobile");
                if (mobile == null || !mobile.matches("1\\d{10}")) return json(10020, "请输入正确的手机号", null);
                if (path.endsWith("sendCaptcha") && user(p) == null) return noSession();
                smsCodes.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
                return json(0, "验证码已发送", null);
            }
            case "/api/v2.2/login/sms": {
                String mobile = p.get("mobile");
                if (!checkSms(mobile, p.get("captcha"))) return json(10021, "短信验证码错误", null);
                Acct a = null;
                for (Acct x : accounts.values()) {
                    if (mobile.equals(x.mobile)) a = x;
                }
                if (a == null) {
                    a = create(mobile, null, 5);
                    a.mobile = mobile;
                }
                return json(0, "ok", session(a));
            }
            case "/api/v2/register/checkresult": {
                String content = p.get("content");
                if (empty(content)) return json(10030, "一键登录失败", null);
                Acct a = null;
                for (Acct x : accounts.values()) {
                    if (content.equals(x.expressKey)) a = x;
                }
                if (a == null) {
                    a = create(null, null, 6);
                    a.expressUser = true;
                    a.expressKey = content;
                }
                return json(0, "ok", session(a));
            }
            case "/api/v2/login/3rd/v2": {
                int type = thirdType(p.get("3rd"));
                if (type == 0) return json(10040, "不支持的登录方式", null);
                return json(0, "ok", map("url", base + "stub/third?type=" + type));
            }
            case "/stub/third":
                // A browser gets the page; the SDK's own signed call to the same url gets the sgid.
                if (!p.containsKey("sign")) return html("第三方登录", "<p>第三方登录（本机替身） type=" + thirdType(p.get("type")) + "</p><a href=\""
                        + base + "stub/third/sgid?type=" + thirdType(p.get("type")) + "\">授权并登录</a>");
            case "/stub/third/sgid": {
                int type = thirdType(p.get("type"));
                if (type == 0) return json(10040, "不支持的登录方式", null);
                String sgid = "3rd" + type + hex(8);
                thirdSgids.put(sgid, type);
                return json(0, "ok", map("sgid", sgid));
            }
            case "/api/v2/login/3rd/login": {
                Integer type = thirdSgids.remove(p.get("sgid"));
                if (type == null) return json(10041, "第三方登录失败", null);
                Acct a = null;
                for (Acct x : accounts.values()) {
                    if (x.userType == type) a = x;
                }
                return json(0, "ok", session(a != null ? a : create(null, null, type)));
            }
            case "/api/v2/user/survey": {
                Acct a = user(p);
                if (a == null) return noSession();
                return json(0, "ok", map("unreadMsgCount", 0, "authed", a.authed, "bindPhone", a.mobile,
                        "message", !a.authed ? "请尽快完成实名认证" : a.mobile.isEmpty() ? "绑定手机，保护账号安全" : ""));
            }
            case "/api/v2/register/phone": {
                Acct a = user(p);
                if (a == null) return noSession();
                String mobile = p.get("mobile");
                for (Acct x : accounts.values()) {
                    if (x != a && x.mobile.equals(mobile)) return json(10022, "该手机号已绑定其他账号", null);
                }
                if (!checkSms(mobile, p.get("captcha"))) return json(10021, "短信验证码错误", null);
                a.mobile = mobile;
                return json(0, "绑定成功", null);
            }
            case "/api/v2/user/authInfo": {
                Acct a = user(p);
                if (a == null) return noSession();
                if (empty(p.get("realName"))) return json(10050, "请输入真实姓名", null);
                String cert = p.get("certNum");
                if (cert == null || cert.length() != 18) return json(10051, "请输入正确的身份证号", null);
                a.authed = true;
                return json(0, "认证成功", null);
            }
            case "/api/v2/login/record":
                return json(0, "ok", null);
            case "/api/v2/payment/cloudControl": {
                Acct a = user(p);
                if (a == null) return noSession();
                return json(0, "ok", a.authed || realNamePolicy == null ? bean(0, 0, "", "") : realNamePolicy);
            }
            case "/api/dj/v1/device/djUidBindEmailBefore": {
                // a single-game uid not yet bound to an account is offered the migration
                if (boundSingleGameUids.contains(parseLong(p.get("uid")))) return json(1, "已绑定账号", null);
                return json(0, "ok", bean(7, 0, "账号迁移", "绑定账号后可保留单机游戏进度"));
            }
            case "/api/v2/device/userInfo":
                return json(0, "ok", map("result", new ArrayList<Object>()));
            // ---------------- pay ----------------
            case "/api/v2/payment/payBeforeCloudControl":
                if (user(p) == null) return noSession();
                return json(0, "ok", payPolicy != null ? payPolicy : bean(0, 0, "", ""));
            case "/api/v2/payment/alipay":
            case "/api/v2/payment/weixin":
            case "/api/v2/payment/unionpay":
            case "/api/v2.2/payment/weixinWap":
            case "/api/v2/payment/alipayScan":
            case "/api/v2/payment/weixinScan": {
                Acct a = user(p);
                if (a == null) return noSession();
                int amount = parseAmount(p.get("amount"));
                if (amount <= 0) return json(10060, "支付金额错误", null);
                String channel = path.substring(path.lastIndexOf('/') + 1);
                Order o = order(amount);
                if (channel.endsWith("Scan")) {
                    return json(0, "ok", map("orderId", o.orderId, "qrCode", base + "stub/qr?orderId=" + o.orderId));
                }
                String info = "orderId=" + o.orderId + "&channel=" + channel + "&amount=" + amount + "&productName="
                        + URLEncoder.encode(p.containsKey("productName") ? p.get("productName") : "", "utf-8");
                return json(0, "ok", map("orderId", o.orderId, "params", map("orderInfo", info), "springWindowVo", payPolicy));
            }
            case "/stub/qr": {
                Order o = orders.get(p.get("orderId"));
                if (o == null) return notFound();
                return html("扫码支付", "<p>订单 " + o.orderId + "，金额 " + o.amount + "，" + (o.status == 1 ? "已支付" : "未支付") + "</p>");
            }
            case "/api/v2/payment/orderStatus": {
                Order o = orders.get(p.get("orderId"));
                if (o == null) return json(10061, "订单不存在", null);
                return json(0, "ok", map("orderId", o.orderId, "status", o.status));
            }
            case "/api/v2/quan/conlist":
                if (user(p) == null) return noSession();
                return json(0, "ok", new ArrayList<Object>());
            case "/api/v2/payment/scoin/mygold": {
                Acct a = user(p);
                if (a == null) return noSession();
                return json(0, "ok", map("balance", a.scoin, "hasPassword", a.payPwd != null));
            }
            case "/api/v2/payment/scoin/setPassword": {
                Acct a = user(p);
                if (a == null) return noSession();
                if (empty(p.get("password"))) return json(10073, "支付密码不能为空", null);
                a.payPwd = p.get("password");
                return json(0, "设置成功", null);
            }
            case "/api/v2/payment/scoin": {
                Acct a = user(p);
                if (a == null) return noSession();
                int amount = parseAmount(p.get("amount"));
                if (amount <= 0) return json(10060, "支付金额错误", null);
                if (a.scoin < amount) return json(10070, "S币余额不足", null);
                if (a.payPwd == null) return json(10071, "请先设置支付密码", null);
                if (!a.payPwd.equals(p.get("password"))) return json(10072, "支付密码错误", null);
                a.scoin -= amount;
                Order o = order(amount);
                o.status = 1;
                return json(0, "支付成功", map("orderId", o.orderId, "balance", a.scoin));
            }
            // ---------------- common / sdk ----------------
            case "/api/v2/ad/startUpNotice":
                return json(0, "ok", map("result", ad(notice, base)));
            case "/api/v2/ad/startUpAd":
                return json(0, "ok", map("result", ad(startAd, base)));
            case "/api/v2/ad/exitAd":
                return json(0, "ok", map("result", ad(exitAd, base)));
            case "/api/v2/pb/report":
                reports.add(new LinkedHashMap<>(p));
                return json(0, "ok", null);
            case "/api/v2/device/register": {
                String udid = p.containsKey("udid") ? p.get("udid") : "";
                String id = deviceIds.get(udid);
                if (id == null || udid.isEmpty()) {
                    id = "D" + hex(12);
                    deviceIds.put(udid, id);
                }
                return json(0, "ok", map("deviceId", id, "seq", String.valueOf(++nextSeq)));
            }
            case "/api/v2/sdk/initConfig":
                return json(0, "ok", config);
            case "/api/v2/sdk/updateTime":
                return json(0, "ok", map("time", updateTime));
            case "/api/v2/sdk/checkUpdate": {
                String name = "1." + latestVersion;
                return json(0, "ok", map("shouldUpdate", (int) parseLong(p.get("versionCode")) < latestVersion,
                        "isForceUpdate", forceUpdate, "updateInfo", "新版本 " + name + " 已发布",
                        "downloadUrl", base + "stub/app.apk", "versionName", name));
            }
            case "/stub/captcha.png":
            case "/stub/ad.png":
                return new Resp(200, "image/png", png());
            case "/stub/app.apk":
            case "/stub/game.apk":
                return file(files.get(path.substring(6)), range);
            default:
                if (path.startsWith("/h5/")) {
                    String[] pages = {"welfare", "service", "activity", "news", "newgame", "svip"};
                    String[] titles = {"福利", "客服", "活动", "资讯", "新游推荐", "SVIP"};
                    for (int i = 0; i < pages.length; i++) {
                        if (path.equals("/h5/" + pages[i])) {
                            return html(titles[i], "<p>" + titles[i] + "（本机替身页面）from=" + esc(p.get("from")) + "</p>");
                        }
                    }
                }
                return notFound();
        }
    }

    private static Resp register(Map<String, String> p) {
        String name = p.get("username"), pwd = p.get("password");
        if (empty(name) || empty(pwd)) return json(10005, "用户名或密码不能为空", null);
        if (byName(name) != null) return json(10004, "用户名已存在", null);
        if (!empty(p.get("captchaId")) && !checkCaptcha(p.get("captchaId"), p.get("captcha"))) {
            return json(10011, "验证码错误", null);
        }
        if (p.containsKey("bindUid")) {
            boundSingleGameUids.add(parseLong(p.get("bindUid")));
        }
        return json(0, "注册成功", session(create(name, pwd, 1)));
    }

    private static Resp login(Map<String, String> p, String base) {
        Acct a = byName(p.get("username"));
        if (a == null) return json(10012, "账号不存在", null);
        if (a.wrong >= 3) {
            if (empty(p.get("captchaId")) || empty(p.get("captcha"))) return needCaptcha("请输入验证码", base);
            if (!checkCaptcha(p.get("captchaId"), p.get("captcha"))) return needCaptcha("验证码错误", base);
        }
        if (a.password == null || !a.password.equals(p.get("password"))) {
            return ++a.wrong >= 3 ? needCaptcha(a.wrong == 3 ? "请输入验证码" : "密码错误", base) : json(10001, "密码错误", null);
        }
        a.wrong = 0;
        return json(0, "ok", session(a));
    }

    /** A new captcha; its picture is a placeholder, so its text is printed for a person running the example. */
    private static Resp needCaptcha(String msg, String base) {
        String id = hex(8);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
        }
        captchas.put(id, text.toString());
        System.out.println("captcha " + id + ": " + text);
        return json(10010, msg, map("captchaId", id, "captchaUrl", base + "stub/captcha.png?captchaId=" + id));
    }

    private static boolean checkCaptcha(String id, String answer) {
        String text = captchas.remove(id);
        return text != null && text.equalsIgnoreCase(answer);
    }

    private static boolean checkSms(String mobile, String code) {
        String sent = mobile == null ? null : smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) return false;
        smsCodes.remove(mobile);
        return true;
    }

    private static Acct create(String name, String pwd, int type) {
        Acct a = new Acct();
        a.userId = nextUserId++;
        a.userName = name != null ? name : "u" + a.userId;
        a.password = pwd;
        a.userType = type;
        a.sgid = "sg" + hex(12);
        accounts.put(a.userId, a);
        return a;
    }

    /** A new session for the account, answered as the User JSON of PLAN.md. */
    private static Map<String, Object> session(Acct a) {
        a.sessionKey = hex(16);
        a.refreshToken = hex(16);
        return map("userId", a.userId, "userName", a.userName, "sessionKey", a.sessionKey,
                "refreshToken", a.refreshToken, "sgid", a.sgid, "userType", a.userType,
                "expressUser", a.expressUser, "userInfo", map("authed", a.authed));
    }

    private static Acct byName(String name) {
        for (Acct a : accounts.values()) {
            if (a.userName.equals(name)) return a;
        }
        return null;
    }

    /** The account whose userId and current sessionKey the request carries, else null. */
    private static Acct user(Map<String, String> p) {
        Acct a = accounts.get(parseLong(p.get("userId")));
        return a != null && a.sessionKey != null && a.sessionKey.equals(p.get("sessionKey")) ? a : null;
    }

    private static Resp noSession() {
        return json(10003, "登录已失效，请重新登录", null);
    }

    private static int thirdType(String s) {
        if (s == null) return 0;
        switch (s.toLowerCase()) {
            case "2": case "qq": return 2;
            case "3": case "renren": return 3;
            case "4": case "sina": case "weibo": return 4;
            default: return 0;
        }
    }

    private static Order order(int amount) {
        Order o = new Order();
        o.orderId = "SO" + System.currentTimeMillis() + (++nextOrder);
        o.amount = amount;
        orders.put(o.orderId, o);
        lastOrderId = o.orderId;
        return o;
    }

    /** The {code, msg, data} body every route of the SDK answers (HTTP 200). */
    private static Resp json(int code, String msg, Object data) {
        return new Resp(200, "application/json; charset=utf-8", utf8(GSON.toJson(map("code", code, "msg", msg, "data", data))));
    }

    private static Resp html(String title, String body) {
        return new Resp(200, "text/html; charset=utf-8", utf8("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>"));
    }

    private static Resp notFound() {
        return new Resp(404, "text/plain; charset=utf-8", utf8("not found"));
    }

    /** Serves bytes with an ETag; "Range: bytes=N-" answers 206 with the rest (416 past the end). */
    private static Resp file(byte[] bytes, String range) {
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : -1;
        Resp r = from < 0 ? new Resp(200, APK, bytes)
                : from >= bytes.length ? new Resp(416, APK, new byte[0])
                : new Resp(206, APK, Arrays.copyOfRange(bytes, from, bytes.length));
        r.headers.put("ETag", "\"" + md5(bytes) + "\"");
        r.headers.put("Accept-Ranges", "bytes");
        if (from >= 0) {
            r.headers.put("Content-Range", from >= bytes.length ? "bytes */" + bytes.length
                    : "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        return r;
    }

    private static JsonElement ad(String json, String base) {
        return json == null ? null : JsonParser.parseString(json.replace("${base}", base));
    }

    private static JsonObject bean(int type, int closeType, String title, String content) {
        JsonObject o = new JsonObject();
        o.addProperty("closeType", closeType);
        o.addProperty("content", content);
        o.addProperty("title", title);
        o.addProperty("type", type);
        return o;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int parseAmount(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return sb.toString();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A few KB standing for an APK: a zip local-header magic, then a pattern that depends on seed. */
    private static byte[] apkBytes(int seed) {
        byte[] b = new byte[4096 + seed * 512];
        for (int i = 4; i < b.length; i++) {
            b[i] = (byte) (i * 31 + seed * 7);
        }
        System.arraycopy(new byte[]{'P', 'K', 3, 4}, 0, b, 0, 4);
        return b;
    }

    /** A small solid orange PNG for the ads' image and the captcha picture. */
    private static byte[] png() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xFF8800));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
