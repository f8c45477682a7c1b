// Stand-in for the app's remote server (not available): a local HTTPS server on 127.0.0.1, state in memory.
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static java.nio.charset.StandardCharsets.UTF_8;

/** One handler per endpoint the app calls (paths as ServerUrls builds them, matched on the path's end). */
public class LocalServer {
    /**
     * The version the update check offers and the one stamped into the served APK; older()
     * compares the app's appver against it.
     */
    public static final String NEW_VERSION = "1.0.1";
    /**
     * Pages served on GET, keyed by the last path segment; the empty key matches any path ending
     * in "/", so a GET to "/invite/" gets the last page.
     */
    private static final Map<String, String> PAGES = Map.ofEntries(Map.entry("AboutUs.html", "关于我们"),
            Map.entry("AccountDestory.html", "注销账号"), Map.entry("Agreement.html", "用户协议"),
            Map.entry("ContactUs.html", "联系我们"), Map.entry("Disclaimer.html", "免责声明"),
            Map.entry("PaymentAgreement.html", "付费协议"), Map.entry("Privacy.html", "隐私政策"),
            Map.entry("Questions.html", "常见问题"), Map.entry("SetingPhone.html", "手机设置"),
            Map.entry("UseLearn.html", "如何使用"), Map.entry("SetLocation.html", "设置位置"),
            Map.entry("PrivacyPop.html", "隐私提示"), Map.entry("", "开通会员"));
    /**
     * The running server: set by start(), cleared by stop(), and read by get(), all under the
     * class lock.
     */
    private static LocalServer instance;

    /**
     * A user; vip and vipExpiry change only through setVip, and vipExpiry stays "" while not VIP.
     */
    public static class Account {
        public String phone, accid, nickname, inviteCode, vipExpiry = "";
        public boolean vip;
    }

    private final HttpsServer http;
    private final Gson gson = new Gson();
    /**
     * Path suffix → handler, kept in registration order because handle() takes the first key the
     * path ends with.
     */
    private final Map<String, Function<Map<String, String>, Object>> routes = new LinkedHashMap<>();
    /**
     * Login token → account; each SMS login adds a new token and none is ever removed, so earlier
     * tokens stay valid.
     */
    private final Map<String, Account> byToken = new HashMap<>();
    /**
     * Phone → account in creation order; account(accid) scans its values.
     */
    private final Map<String, Account> byPhone = new LinkedHashMap<>();
    /**
     * The last code sent to each phone; a new send overwrites it, and a successful login removes
     * it.
     */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** phone → "20" (captcha needed) or "96" (re-register to confirm); path end → next raw reply */
    private final Map<String, String> challenges = new HashMap<>(), once = new HashMap<>();
    /** owner accid → friend accid → {remark, be_deleted} */
    private final Map<String, Map<String, Map<String, Object>>> friends = new HashMap<>();
    /**
     * Notices for all users in one list, each with its owner in "to" and an internal "seen" flag,
     * both stripped from replies.
     */
    private final List<Map<String, Object>> notices = new ArrayList<>();
    /**
     * Accid → positions, kept sorted by their "ts" (seconds) by addPosition.
     */
    private final Map<String, List<Map<String, Object>>> positions = new HashMap<>();
    /**
     * Warning areas of all users: "accId" is the owner, "to_accId" the watched friend, and
     * "inside" the friend's last known state.
     */
    private final List<Map<String, Object>> areas = new ArrayList<>();
    /**
     * Accid → emergency contact phones, unique and in insertion order.
     */
    private final Map<String, Set<String>> contacts = new HashMap<>();
    private final List<Map<String, Object>> alarms = new ArrayList<>();
    /** the attributes (longattr, as sent) of every invite link asked for */
    private final List<String> invites = new ArrayList<>();
    /** the path of every request, in the order they came */
    private final List<String> requests = new ArrayList<>();
    /** order id → its buyer, for the orders a test marked paid (setPaid) */
    private final Map<String, Account> paidOrders = new HashMap<>();
    /** the update check's update_type (setUpdateType) */
    private String updateType = "1";
    /**
     * Draws the four-digit SMS codes.
     */
    private final Random random = new Random();
    /**
     * One counter for account ids, notice ids and area ids; the first account gets "1001", and ids
     * never repeat while the server runs.
     */
    private int seq = 1000;
    /**
     * The signing prefix, set by loadSalts when a matching string resource exists.
     */
    private String fc;
    /**
     * The salt table, indexed 0–255 by signOk; null makes every signed request fail.
     */
    private String[] salts;
    /**
     * The built update APK, made once by apk() and reused.
     */
    private byte[] apk;

    /**
     * Repeat calls return the same server; the port comes from the localserver.port property
     * (default 8443), and any start failure comes back as an IllegalStateException.
     */
    public static synchronized LocalServer start() {
        if (instance == null) {
            try {
                instance = new LocalServer(Integer.getInteger("localserver.port", 8443));
            } catch (Exception e) {
                throw new IllegalStateException("local server did not start", e);
            }
        }
        return instance;
    }

    /**
     * Null before start() and after stop().
     */
    public static synchronized LocalServer get() {
        return instance;
    }

    /**
     * The server's threads are daemons, so this join on the thread itself, which never ends, is
     * what keeps the JVM running.
     */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /**
     * Stops at once (no grace delay) and clears instance under the class lock that start() uses,
     * so a later start() builds a fresh server with empty state.
     */
    public synchronized void stop() {
        http.stop(0);
        synchronized (LocalServer.class) {
            instance = null;
        }
    }

    /**
     * Setup order matters: salts and routes are ready before http.start(), so no request sees an
     * empty route table or unread salts.
     */
    private LocalServer(int port) throws Exception {
        // With neither property set, store is null and FileInputStream throws
        // NullPointerException, which start() reports as "local server did not start".
        String store = System.getProperty("localserver.keystore", System.getProperty("javax.net.ssl.trustStore"));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are given, because the server presents its own certificate and does
        // not ask for one from clients.
        ssl.init(kmf.getKeyManagers(), null, null);
        loadSalts(new File(System.getProperty("localserver.res", "src/main/res/values")));
        routes();
        http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Daemon threads, so an embedding test JVM can exit while the server is still up.
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        }));
        // A single context for "/" takes every path, and handle() does the dispatch.
        http.createContext("/", this::handle);
        http.start();
        System.out.println("[server] listening on https://127.0.0.1:" + port);
    }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        // login
        on("/login/send_sms/sendmessage", p -> {
            // Only 11-digit numbers starting with 1 pass (see isPhone).
            String phone = p.get("mobile_num");
            if (!isPhone(phone)) return reply("1", "请输入正确的手机号");
            // Zero-padded to four digits: a draw of 42 gives "0042".
            String code = String.format("%04d", random.nextInt(10000));
            smsCodes.put(phone, code);
            // No SMS is sent, so the code appears only on stdout and through lastSmsCode.
            System.out.println("SMS code for " + phone + ": " + code);
            return reply("0", "验证码已发送");
        });
        on("/login/main_login/loginwithmessage", p -> {
            String phone = p.get("mobile_num");
            // The code must equal the last one sent to that phone; a missing code or a missing
            // phone gives "1".
            if (!isPhone(phone) || p.get("sms_code") == null || !p.get("sms_code").equals(smsCodes.get(phone))) {
                return reply("1", "验证码错误");
            }
            // A challenge set by challenge() is answered before the SMS code is removed, so the
            // client can retry with the same code plus a rid ("20") or re_register_confirm=1
            // ("96").
            String challenge = challenges.getOrDefault(phone, "");
            if (challenge.equals("20") && blank(p.get("rid"))) return reply("20", "请完成安全验证");
            if (challenge.equals("96") && !"1".equals(p.get("re_register_confirm"))) return reply("96", "该手机号已注销，确定重新注册？");
            challenges.remove(phone);
            smsCodes.remove(phone);
            // Read before computeIfAbsent, so first_login is "1" only on the call that creates the
            // account.
            boolean first = !byPhone.containsKey(phone);
            Account a = byPhone.computeIfAbsent(phone, k -> {
                Account created = new Account();
                created.phone = k;
                created.accid = String.valueOf(++seq);
                // isPhone guarantees 11 digits, so substring(7) takes the last four: 13800001234
                // gives "用户1234".
                created.nickname = "用户" + k.substring(7);
                created.inviteCode = "IV" + created.accid;
                return created;
            });
            // A fresh 32-hex-character token for each login.
            String lt = UUID.randomUUID().toString().replace("-", "");
            byToken.put(lt, a);
            return reply("0", "登录成功", login(a, lt, first));
        });
        // The token is echoed back unchanged; user() has already checked that it is known.
        user("/login/main_login/loginwithtoken", (p, a) -> reply("0", "", login(a, p.get("lt"), false)));
        user("/login/ucenter/update_nickname", (p, a) -> {
            // A blank or missing nickname leaves the account unchanged.
            if (blank(p.get("nickname"))) return reply("1", "昵称不能为空");
            a.nickname = p.get("nickname");
            return reply("0", "修改成功", login(a, p.get("lt"), false));
        });
        // pay: every order is unpaid unless a test's setPaid says otherwise; VIP comes only from setVip / setPaid
        user("/shop/order/check", (p, a) -> reply(0, "", map("status", paidOrders.get(p.get("order_id")) == a ? 1 : 0)));
        // Same shape as the vip_info block in login().
        user("/shop/account/get_account_info", (p, a) -> reply(0, "",
                map("account_info", map("is_member", a.vip ? "1" : "0", "effective_date", a.vipExpiry))));
        // app config
        on("/app-control/polling.config", p -> map("queue_request_interval", 300, "app_audit", map("onoff", false),
                "anti_indulgence", map("onoff", false), "one_key_login", map("onoff", false),
                "one_key_bind", map("onoff", false), "VivoToustOnoff", map("onoff", "0")));
        // An appver that is not older gets only a message; otherwise the download link points at
        // this server's own port, and handle() serves any path ending in ".apk" from apk().
        on("/androidupdate/android", p -> !older(p.get("appver")) ? reply(0, "已是最新版本") : reply(0, "", map("versionName", NEW_VERSION, "update_type", updateType,
                "downloadUrl", "https://127.0.0.1:" + http.getAddress().getPort() + "/download/app-" + NEW_VERSION + ".apk",
                "title", "发现新版本", "description", "修复了一些问题", "imgUrl", "")));
        on("/zt_userinfo/query/getUserSphereOfActivity", p -> reply("0", "",
                map("hispidc", "浙江省", "hispid", "330000", "hiscidc", "杭州市", "hiscid", "330100")));
        on("/app-fix/adv/areaCode.data", p -> reply("1", "",
                map("province", "浙江省", "city", "杭州市", "position", "330100")));
        // Records each request's longattr ("" when absent); the single host is this server's
        // "/invite/" path, which a GET answers with the PAGES page for the empty key.
        user("/invite/randomhost2/jsonrandomhost_s", (p, a) -> {
            invites.add(p.getOrDefault("longattr", ""));
            return reply("0", "", map("invitation_hosts",
                    List.of("https://127.0.0.1:" + http.getAddress().getPort() + "/invite/"), "secret_query_str",
                    "?code=" + a.inviteCode));
        });
        // The data is the parsed parameter map itself, so lt, sign and ts come back too.
        on("/h5/echo", p -> reply("0", "", p));
        // friends
        user("/friend/init/is_user_reg", (p, a) -> byPhone.containsKey(p.get("mobile_phone"))
                ? reply("0", "已注册") : reply("102", "该手机号还未注册"));
        // Checks run in this order: VIP, then registered, then self. Every accepted request adds a
        // new type 1 notice to the target, even a repeat.
        user("/friend/init/friend_add", (p, a) -> {
            Account f = byPhone.get(p.get("mobile_phone"));
            if (!a.vip) return reply("110", "开通会员后可使用");
            if (f == null) return reply("102", "该手机号还未注册");
            if (f == a) return reply("1", "不能添加自己");
            notices.add(map("id", String.valueOf(++seq), "to", f.accid, "from_accId", a.accid, "from_mobile", a.phone,
                    "content", a.nickname + "请求添加你为好友", "type", 1, "status", "1", "time_str", now(),
                    "is_can_delete", 1, "lng", "", "lat", "", "seen", false));
            return reply("0", "添加请求已发送");
        });
        // The notice must belong to the caller. The friendship is made both ways from from_accId,
        // and the notice's status becomes "2".
        user("/friend/init/agree_add", (p, a) -> {
            Map<String, Object> n = notice(a, p.get("mId"));
            Account f = account(p.get("from_accId"));
            if (n == null || f == null) return reply("1", "消息不存在");
            n.put("status", "2");
            link(a, f);
            link(f, a);
            return reply("0", "已同意");
        });
        user("/friend/init/friend_list", (p, a) -> {
            List<Object> list = new ArrayList<>();
            // In the order the friendships were made, since friendsOf keeps a LinkedHashMap.
            friendsOf(a).keySet().forEach(id -> list.add(friendBean(a, account(id))));
            return reply(0, "", map("list", list));
        });
        // Here "list" holds a single friend bean, not a list.
        user("/friend/init/refresh_friend_info", (p, a) -> friendsOf(a).containsKey(p.get("to_accId"))
                ? reply("0", "", map("list", friendBean(a, account(p.get("to_accId"))))) : reply("102", "好友不存在"));
        user("/friend/init/edit_nickname", (p, a) -> {
            Map<String, Object> entry = friendsOf(a).get(p.get("edit_accId"));
            if (entry == null) return reply("102", "好友不存在");
            // A missing nickName stores null, and friendBean then falls back to the friend's own
            // nickname.
            entry.put("remark", p.get("nickName"));
            return reply("0", "修改成功");
        });
        user("/friend/init/friend_del", (p, a) -> {
            String id = p.get("del_accId");
            // Only the caller's entry is removed; the other side keeps its entry, flagged
            // be_deleted 1. getOrDefault avoids creating an entry for an unknown id.
            if (friendsOf(a).remove(id) == null) return reply("102", "好友不存在");
            Map<String, Object> back = friends.getOrDefault(id, Map.of()).get(a.accid);
            if (back != null) back.put("be_deleted", 1);
            return reply("0", "删除成功");
        });
        // positions and warning areas
        user("/friend/position/upload_position", (p, a) -> {
            // Stamped with the server's clock, in seconds.
            addPosition(a, System.currentTimeMillis() / 1000, p);
            return reply("0", "");
        });
        // locArrStr is a JSON array of objects; a missing locTs counts as 0. A non-numeric one
        // throws, which reaches handle()'s catch, so the exchange ends with no reply sent.
        user("/friend/position/batch_upload_position", (p, a) -> {
            for (JsonElement e : JsonParser.parseString(p.getOrDefault("locArrStr", "[]")).getAsJsonArray()) {
                Map<String, String> loc = flat(e.getAsJsonObject());
                addPosition(a, Long.parseLong(loc.getOrDefault("locTs", "0")), loc);
            }
            return reply("0", "");
        });
        user("/friend/position/get_user_position", (p, a) -> {
            String id = p.get("findAccid");
            // Looking up one's own accid is always allowed; for anyone else, friendship is checked
            // before VIP.
            if (!a.accid.equals(id) && !friendsOf(a).containsKey(id)) return reply("102", "好友不存在");
            if (!a.accid.equals(id) && !a.vip) return reply("110", "开通会员后可使用");
            // Missing or unparsable bounds become 0, so a request without endTs matches only
            // positions stamped 0.
            long from = num(p.get("startTs")), to = num(p.get("endTs"));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> pos : positions.getOrDefault(id, List.of())) {
                long ts = (Long) pos.get("ts");
                // Positions are stored oldest first, and inserting each at index 0 returns them
                // newest first.
                if (ts >= from && ts <= to) list.add(0, map("lat", pos.get("lat"), "lng", pos.get("lng")));
            }
            return reply("0", "", map("list", list));
        });
        user("/friend/position/add_position", (p, a) -> {
            // New areas start active (status "1") and outside; editArea then fills in the location
            // fields.
            if (!a.vip) return reply("110", "开通会员后可使用");
            areas.add(map("accId", a.accid, "to_accId", p.get("to_accId"), "pId", String.valueOf(++seq), "status", "1",
                    "sourceType", 0, "time", String.valueOf(System.currentTimeMillis() / 1000), "time_str", now(), "inside", false));
            return editArea(areas.get(areas.size() - 1), p);
        });
        user("/friend/position/edit_position", (p, a) -> {
            // The area is looked up before the VIP check, but a non-VIP caller gets "110" even
            // when the area is missing.
            Map<String, Object> area = area(a, p);
            if (!a.vip) return reply("110", "开通会员后可使用");
            return area == null ? reply("1", "位置不存在") : editArea(area, p);
        });
        user("/friend/position/edit_status", (p, a) -> {
            Map<String, Object> area = area(a, p);
            if (area == null) return reply("2", "位置不存在");
            // Stored exactly as sent; addPosition watches only areas whose status is the string
            // "1".
            area.put("status", p.get("status"));
            return reply("0", "");
        });
        user("/friend/position/del_position", (p, a) -> {
            Map<String, Object> area = area(a, p);
            return area != null && areas.remove(area) ? reply("0", "删除成功") : reply("1", "位置不存在");
        });
        // messages
        user("/message/notice/notice_list", (p, a) -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> n : notices) {
                if (!a.accid.equals(n.get("to"))) continue;
                n.put("seen", true);
                Map<String, Object> bean = new LinkedHashMap<>(n);
                bean.remove("to");
                bean.remove("seen");
                list.add(0, bean);
            }
            return reply("0", "", map("list", list));
        });
        user("/message/notice/delete_notice", (p, a) -> {
            // mIds is comma-separated; an id not owned by the caller makes notice() return null,
            // and removing null changes nothing.
            for (String id : p.getOrDefault("mIds", "").split(",")) notices.remove(notice(a, id));
            return reply("0", "删除成功");
        });
        user("/message/notice/notice_red", (p, a) -> reply("0", "", map("notice_red",
                notices.stream().anyMatch(n -> a.accid.equals(n.get("to")) && !(Boolean) n.get("seen")) ? "1" : "0")));
        // emergency contacts and alarms: recorded, nothing is sent
        user("/alarm/get_emergency_contact", (p, a) -> reply(0, "", new ArrayList<>(contactsOf(a))));
        user("/alarm/add_emergency_contact", (p, a) -> {
            if (!a.vip) return reply(110, "开通会员后可使用");
            if (!isPhone(p.get("mobile"))) return reply(1, "请输入正确的手机号");
            // The set refuses a duplicate, which gives code 1.
            return contactsOf(a).add(p.get("mobile")) ? reply(0, "添加成功") : reply(1, "该联系人已添加");
        });
        user("/alarm/del_emergency_contact", (p, a) -> contactsOf(a).remove(p.get("mobile"))
                ? reply(0, "删除成功") : reply(1, "联系人不存在"));
        user("/alarm/send_smg", (p, a) -> {
            if (!a.vip) return reply(110, "开通会员后可使用");
            if (contactsOf(a).isEmpty()) return reply(1, "请先添加紧急联系人");
            List<Map<String, Object>> mine = positions.getOrDefault(a.accid, List.of());
            // The newest position (the list is sorted by ts), or blank coordinates when none has
            // been uploaded.
            Map<String, Object> last = mine.isEmpty() ? map("lng", "", "lat", "") : mine.get(mine.size() - 1);
            alarms.add(map("accid", a.accid, "phone", a.phone, "contacts", new ArrayList<>(contactsOf(a)),
                    "time_str", now(), "lng", last.get("lng"), "lat", last.get("lat")));
            System.out.println("[server] alarm from " + a.phone + " to " + contactsOf(a) + " (not sent)");
            return reply(0, "发送成功");
        });
    }

    // ---------------------------------------------------------------- test-only control and state getters

    /** The only way to make a user VIP (a Java call for tests, no HTTP endpoint). */
    public synchronized void setVip(String phoneOrAccid, boolean vip) {
        // Tried as a phone first, then as an accid; if neither matches, a is null and this throws
        // NullPointerException.
        Account a = byPhone.containsKey(phoneOrAccid) ? byPhone.get(phoneOrAccid) : account(phoneOrAccid);
        a.vip = vip;
        // The long literal keeps the product from overflowing int: 365 × 86400000 =
        // 31,536,000,000, far above 2,147,483,647. The expiry is one year from now as yyyy-MM-dd.
        a.vipExpiry = vip ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365L * 86400000)) : "";
    }

    /** Test control: that order of that user is paid, and the user VIP, as the purchase would make them. */
    public synchronized void setPaid(String orderId, String phone) {
        // setVip runs first, so an unknown phone throws before any order is recorded.
        setVip(phone, true);
        paidOrders.put(orderId, byPhone.get(phone));
    }

    /** Test control: the update_type the update check answers ("1" normal, "2" forced, "3" silent). */
    public synchronized void setUpdateType(String type) { updateType = type; }

    /** Test control: makes two users friends both ways, as accepting a friend request does. */
    public synchronized void befriend(String phoneA, String phoneB) { link(byPhone.get(phoneA), byPhone.get(phoneB)); link(byPhone.get(phoneB), byPhone.get(phoneA)); }

    /** Test control: this phone's next SMS login answers code ("20" or "96") until it sends a rid / the confirm. */
    public synchronized void challenge(String phone, String code) { challenges.put(phone, code); }

    /** Test control: the next request to a path ending so gets this raw body (blank, undecodable ...). */
    public synchronized void replyOnce(String pathEnd, String raw) { once.put(pathEnd, raw); }

    /**
     * Takes and removes the first stored key that the path ends with; if several keys match,
     * HashMap order decides which one.
     */
    private synchronized String takeOnce(String path) {
        return once.keySet().stream().filter(path::endsWith).findFirst().map(once::remove).orElse(null);
    }

    /**
     * Each getter below returns a copy of the collection, but the maps inside the copy are the
     * live ones the server keeps changing.
     */
    public synchronized String lastSmsCode(String phone) { return smsCodes.get(phone); }
    public synchronized Account accountByPhone(String phone) { return byPhone.get(phone); }
    public synchronized Collection<Account> accounts() { return new ArrayList<>(byPhone.values()); }
    public synchronized Set<String> friends(String accid) { return new LinkedHashSet<>(friends.getOrDefault(accid, Map.of()).keySet()); }
    public synchronized List<Map<String, Object>> notices() { return new ArrayList<>(notices); }
    public synchronized List<Map<String, Object>> positions(String accid) { return new ArrayList<>(positions.getOrDefault(accid, List.of())); }
    public synchronized List<Map<String, Object>> warningAreas() { return new ArrayList<>(areas); }
    public synchronized Set<String> emergencyContacts(String accid) { return new LinkedHashSet<>(contacts.getOrDefault(accid, Set.of())); }
    public synchronized List<Map<String, Object>> alarms() { return new ArrayList<>(alarms); }
    public synchronized List<String> invites() { return new ArrayList<>(invites); }
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    // ---------------------------------------------------------------- helpers

    private void on(String path, Function<Map<String, String>, Object> route) {
        // A later put with the same key replaces the route but keeps the key's original position
        // in the map.
        routes.put(path, route);
    }

    /** A route for a logged-in user: an unknown login token answers -1002. */
    private void user(String path, BiFunction<Map<String, String>, Account, Object> route) {
        // The token comes from the merged parameters, so it may arrive in the query, the form
        // body, JSON, or the encoded "params".
        on(path, p -> byToken.containsKey(p.get("lt")) ? route.apply(p, byToken.get(p.get("lt")))
                : reply("-1002", "登录已过期，请重新登录"));
    }

    /** Whether the version the app sends is older than NEW_VERSION (none sent: older). */
    private static boolean older(String v) {
        // Compares versions part by part as numbers: "1.0" against "1.0.1" is older because it is
        // a shorter prefix, while "1.1" is not. A non-numeric part throws NumberFormatException.
        int[] a = Arrays.stream((v == null || v.isEmpty() ? "0" : v).split("\\.")).mapToInt(Integer::parseInt).toArray();
        return Arrays.compare(a, Arrays.stream(NEW_VERSION.split("\\.")).mapToInt(Integer::parseInt).toArray()) < 0;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Even positions must be String keys and an odd count throws; LinkedHashMap keeps the
        // argument order, so the JSON fields come out in that order.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> reply(Object code, String message, Object... data) {
        Map<String, Object> m = map("code", code, "message", message);
        // Only the first data argument is used; the code keeps its given type (an int or a String)
        // in the JSON.
        if (data.length > 0) m.put("data", data[0]);
        return m;
    }

    private static Map<String, Object> login(Account a, String lt, boolean first) {
        // have_invited is always "0" and register_bonus always 0; the account id fills tsid, accid
        // and mid alike.
        return map("first_login", first ? "1" : "0", "have_invited", "0", "invite_code", a.inviteCode,
                "login_token", lt, "register_bonus", 0, "tsid", a.accid,
                "userinfo", map("accid", a.accid, "appellation", a.nickname, "mid", a.accid, "mobile", a.phone,
                        "info", List.of(map("accountname", a.phone, "createtime", "", "figureurl", "",
                                "nickname", a.nickname, "sex", "0", "usertype", "1"))),
                "vip_info", map("is_member", a.vip ? "1" : "0", "effective_date", a.vipExpiry));
    }

    private Account account(String accid) {
        // A linear scan; null when no account has that id.
        return byPhone.values().stream().filter(a -> a.accid.equals(accid)).findFirst().orElse(null);
    }

    private Map<String, Map<String, Object>> friendsOf(Account a) {
        // Creates an empty map on first use, so even read-only routes add an entry for the caller.
        return friends.computeIfAbsent(a.accid, k -> new LinkedHashMap<>());
    }

    private Set<String> contactsOf(Account a) {
        return contacts.computeIfAbsent(a.accid, k -> new LinkedHashSet<>());
    }

    private void link(Account a, Account f) {
        // Overwrites any existing entry, resetting the remark and be_deleted.
        friendsOf(a).put(f.accid, map("remark", "", "be_deleted", 0));
    }

    private Map<String, Object> friendBean(Account a, Account f) {
        // Expects the friendship entry to exist; an accid that is not a friend makes entry null
        // and the bean throws.
        Map<String, Object> entry = friendsOf(a).get(f.accid);
        List<Map<String, Object>> pos = positions.getOrDefault(f.accid, List.of());
        Map<String, Object> last = pos.isEmpty() ? null : pos.get(pos.size() - 1);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> area : areas) {
            // Only areas the caller owns about this friend, copied without the internal "inside"
            // flag.
            if (!a.accid.equals(area.get("accId")) || !f.accid.equals(area.get("to_accId"))) continue;
            Map<String, Object> bean = new LinkedHashMap<>(area);
            bean.remove("inside");
            list.add(bean);
        }
        return map("accId", f.accid, "be_deleted", entry.get("be_deleted"), "is_add_again", 0,
                "nickName", blank((String) entry.get("remark")) ? f.nickname : entry.get("remark"), "mobile", f.phone,
                "last_position_time", last == null ? "" : String.valueOf(last.get("ts")),
                "last_position", last == null ? "" : last.get("lng") + "," + last.get("lat"), "is_self", 0,
                "id_add_alarm", contactsOf(a).contains(f.phone) ? 1 : 0, "position_list", list);
    }

    private Map<String, Object> notice(Account a, String id) {
        // Matches the owner as well as the id, so a user can read or delete only notices addressed
        // to them.
        return notices.stream().filter(n -> a.accid.equals(n.get("to")) && n.get("id").equals(id)).findFirst().orElse(null);
    }

    private Map<String, Object> area(Account a, Map<String, String> p) {
        return areas.stream().filter(x -> a.accid.equals(x.get("accId")) && x.get("pId").equals(p.get("pId")))
                .findFirst().orElse(null);
    }

    private Map<String, Object> editArea(Map<String, Object> area, Map<String, String> p) {
        // Every field is rewritten, and one not sent becomes "": an edit without radius gives
        // radius 0, so only an exact match of location counts as inside.
        for (String k : List.of("lng", "lat", "title", "content", "remark", "radius")) area.put(k, p.getOrDefault(k, ""));
        return reply("0", "保存成功");
    }

    /** Records a position; a friend entering or leaving a warning area makes a notice (type 2 in, 3 out) for its owner. */
    private void addPosition(Account a, long ts, Map<String, String> p) {
        // The stored position keeps every sent field except the token, plus ts as a Long.
        Map<String, Object> pos = new LinkedHashMap<>(p);
        pos.remove("lt");
        pos.put("ts", ts);
        List<Map<String, Object>> mine = positions.computeIfAbsent(a.accid, k -> new ArrayList<>());
        mine.add(pos);
        // The sort is stable, so positions with equal ts keep their arrival order.
        mine.sort(Comparator.comparingLong(x -> (Long) x.get("ts"))); // in time order, whatever the arrival order
        for (Map<String, Object> area : areas) {
            // Only active areas watching this user are checked, in the order positions arrive (not
            // in ts order), so a batch's enter/leave notices follow the array order.
            if (!a.accid.equals(area.get("to_accId")) || !"1".equals(area.get("status"))) continue;
            double dLat = Math.toRadians(dbl(p.get("lat")) - dbl(area.get("lat")));
            // Flat-earth distance: a difference of 0.01° in latitude is 0.01 × π/180 ≈ 1.745e-4
            // rad, times 6371000 m gives about 1112 m, which counts as inside when the radius is
            // at least 1112.
            double dLng = Math.toRadians(dbl(p.get("lng")) - dbl(area.get("lng"))) * Math.cos(Math.toRadians(dbl(p.get("lat"))));
            boolean inside = 6371000 * Math.hypot(dLat, dLng) <= dbl(area.get("radius"));
            // put returns the previous state, so a notice is made only on a change; areas start
            // with inside false, so a first position outside makes no notice.
            if (inside == (Boolean) area.put("inside", inside)) continue;
            notices.add(map("id", String.valueOf(++seq), "to", area.get("accId"), "from_accId", a.accid,
                    "from_mobile", a.phone, "content", a.nickname + (inside ? "进入了" : "离开了") + area.get("title"),
                    "type", inside ? 2 : 3, "status", "1", "time_str", now(), "is_can_delete", 1,
                    "lng", p.get("lng"), "lat", p.get("lat"), "seen", false));
        }
    }

    /**
     * Exactly 11 digits, the first being 1.
     */
    private static boolean isPhone(String s) { return s != null && s.matches("1\\d{10}"); }
    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }
    /**
     * Minute precision, in the JVM's default time zone.
     */
    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    private static long num(String s) {
        // A null, blank or non-numeric value gives 0 (null throws NullPointerException, which is
        // caught).
        try { return Long.parseLong(s.trim()); } catch (Exception e) { return 0; }
    }

    private static double dbl(Object s) {
        // null becomes the text "null", which fails to parse and gives 0, like any non-number.
        try { return Double.parseDouble(String.valueOf(s).trim()); } catch (Exception e) { return 0; }
    }

    private static Map<String, String> flat(JsonObject o) {
        Map<String, String> m = new TreeMap<>();
        // Keys are sorted (TreeMap); JSON null becomes "", strings and numbers their text, and
        // nested objects or arrays their JSON text.
        o.entrySet().forEach(e -> m.put(e.getKey(), e.getValue().isJsonNull() ? ""
                : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
        return m;
    }

    /** The reply encoding of the Encryptor stand-in (stubs/java/.../Encryptor.java): Base64 of UTF-8. */
    static String encode(String text) { return Base64.getEncoder().encodeToString(text.getBytes(UTF_8)); }
    /**
     * Throws IllegalArgumentException on text that is not Base64; handle() catches this while
     * unwrapping "params".
     */
    static String decode(String text) { return new String(Base64.getDecoder().decode(text.trim()), UTF_8); }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new TreeMap<>();
            // Query parameters go in first, and body fields of the same name then overwrite them.
            form(ex.getRequestURI().getRawQuery(), p);
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            // A body starting with "{" is read as a JSON object, and anything else as form fields.
            if (body.trim().startsWith("{")) p.putAll(flat(JsonParser.parseString(body).getAsJsonObject()));
            else form(body, p);
            boolean wrapped = false;
            if (p.containsKey("params")) { // a parameter map sent through Encryptor.encrypt (H5 needDecrypt)
                try {
                    // When "params" decodes to a JSON object, its fields replace it; otherwise
                    // "params" stays as an ordinary field and wrapped stays false.
                    Map<String, String> inner = flat(JsonParser.parseString(decode(p.get("params"))).getAsJsonObject());
                    p.remove("params");
                    p.putAll(inner);
                    wrapped = true;
                } catch (Exception ignore) {
                }
            }
            System.out.println("[server] " + ex.getRequestMethod() + " " + path + " " + p.keySet());
            synchronized (this) {
                // Every request is recorded, including APK and page downloads and unrouted paths.
                requests.add(path);
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            // The order decides which answer wins: the APK, then pages (GET only), then a
            // replyOnce body, then the routes.
            if (path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
                return;
            }
            if (PAGES.containsKey(name) && ex.getRequestMethod().equals("GET")) {
                String title = PAGES.get(name);
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1><p>" + title + "（本地页面）</p></body></html>").getBytes(UTF_8));
                return;
            }
            // Taken before the route lookup, so a forced reply works even for a path that has no
            // handler.
            String forced = takeOnce(path);
            if (forced != null) {
                send(ex, 200, "text/plain; charset=utf-8", forced.getBytes(UTF_8));
                return;
            }
            // The first registered key that the path ends with wins.
            Function<Map<String, String>, Object> route = routes.entrySet().stream().filter(e -> path.endsWith(e.getKey()))
                    .map(Map.Entry::getValue).findFirst().orElse(null);
            if (route == null) {
                System.out.println("[server] no handler for " + path);
                send(ex, 404, "text/plain", "no handler".getBytes(UTF_8));
                return;
            }
            Object out;
            synchronized (this) {
                // The signature check and the route both run under the server's lock, so no two
                // routes ever change the shared state at the same time.
                out = signOk(p) ? route.apply(p) : reply("-1", "签名错误");
            }
            String json = gson.toJson(out);
            // a signed H5 request sent field by field gets its reply as is (the page inserts it raw)
            boolean raw = p.containsKey("sign") && !wrapped;
            send(ex, 200, "text/plain; charset=utf-8", (raw ? json : encode(json)).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void form(String raw, Map<String, String> p) {
        // Pieces without "=" get the value "", empty pieces (as in "a=1&&b=2") are skipped, and
        // URLDecoder turns "+" into a space.
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of 0 (a blank replyOnce body) makes HttpServer use chunked encoding with an
        // empty body.
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    // ---------------------------------------------------------------- H5 signature (as SignBuilder builds it)

    private void loadSalts(File dir) {
        // A missing directory gives null, which is treated as no files.
        File[] files = dir.listFiles((d, n) -> n.endsWith(".xml"));
        List<String> items = new ArrayList<>();
        try {
            for (File f : files == null ? new File[0] : files) {
                NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement().getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++) {
                    if (!(nodes.item(i) instanceof Element)) continue;
                    Element e = (Element) nodes.item(i);
                    // Reads fc from <string name="fc"> and items from any *array element named
                    // "a"; items from all the files add up.
                    if (e.getTagName().equals("string") && e.getAttribute("name").equals("fc")) fc = e.getTextContent();
                    if (e.getTagName().endsWith("array") && e.getAttribute("name").equals("a")) {
                        NodeList itemNodes = e.getElementsByTagName("item");
                        for (int j = 0; j < itemNodes.getLength(); j++) items.add(itemNodes.item(j).getTextContent());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // At least 256 items are needed, because signOk indexes salts by a two-hex-digit value
        // from 0 to 255.
        salts = fc == null || items.size() < 256 ? null : items.toArray(new String[0]);
        if (salts == null) System.out.println("[server] R.string.fc / R.array.a not found in " + dir + "; signed requests are refused");
    }

    private boolean signOk(Map<String, String> p) {
        // Requests without a sign always pass.
        if (!p.containsKey("sign")) return true;
        TreeMap<String, String> m = new TreeMap<>(p);
        String sign = m.remove("sign"), ts = m.get("ts");
        // Because salts is null whenever fc is null, this check also keeps the StringBuilder below
        // from getting a null fc.
        if (salts == null || blank(ts)) return false;
        List<String> keys = new ArrayList<>(m.keySet());
        StringBuilder sb = new StringBuilder(fc);
        // The sorted keys are paired with the values of the keys in reverse order: for keys a, b,
        // ts with values 1, 2, T this appends "a"+T, "b"+2, "ts"+1.
        for (int i = 0; i < keys.size(); i++) sb.append(keys.get(i)).append(m.get(keys.get(keys.size() - i - 1)));
        String tsHash = md5(ts);
        // The last two hex digits of md5(ts) choose the salt: a hash ending in "7f" picks
        // salts[127].
        sb.append(salts[Integer.parseInt(tsHash.substring(tsHash.length() - 2), 16)]);
        // md5 gives lowercase hex, so an uppercase sign never matches.
        return md5(sb.toString()).equals(sign);
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            // Lowercase, two digits per byte, 32 characters in all.
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- update package

    /** A small APK: a zip holding a binary AndroidManifest.xml with the app's package and NEW_VERSION. */
    private synchronized byte[] apk() throws java.io.IOException {
        // Built on the first download and cached; the method is synchronized, so parallel
        // downloads build it only once.
        if (apk != null) return apk;
        // The strings that the chunks below refer to by their index in this array.
        String[] pool = {"versionCode", "versionName", "package", "manifest", "http://schemas.android.com/apk/res/android",
                "android", "com.xiaoxian.guardian.everyday", NEW_VERSION};
        ByteBuffer sp = le(4096);
        // A 28-byte header plus one 4-byte offset per string: 28 + 4 × 8 = 60.
        int strStart = 28 + 4 * pool.length, off = 0;
        sp.putShort((short) 1).putShort((short) 28).putInt(0).putInt(pool.length).putInt(0).putInt(0).putInt(strStart).putInt(0);
        // Each string takes a 2-byte length, 2 bytes per char and a 2-byte terminator, so the next
        // offset moves by 4 + 2 × length: "android" moves it by 18.
        for (String s : pool) { sp.putInt(off); off += 4 + 2 * s.length(); }
        for (String s : pool) { sp.putShort((short) s.length()); for (char c : s.toCharArray()) sp.putChar(c); sp.putShort((short) 0); }
        while (sp.position() % 4 != 0) sp.put((byte) 0);
        // Writes the pool's size into its header once the strings and the padding are in.
        sp.putInt(4, sp.position());
        // Two placeholder ints for the document header, filled in once the total length is known.
        ByteBuffer xml = le(8192).putInt(0).putInt(0);
        xml.put(sp.array(), 0, sp.position());
        xml.putShort((short) 0x180).putShort((short) 8).putInt(16).putInt(0x0101021b).putInt(0x0101021c);
        xml.putShort((short) 0x100).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(5).putInt(4);
        xml.putShort((short) 0x102).putShort((short) 16).putInt(36 + 3 * 20).putInt(1).putInt(-1).putInt(-1).putInt(3)
                .putShort((short) 20).putShort((short) 20).putShort((short) 3).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        xml.putInt(4).putInt(0).putInt(-1).putShort((short) 8).put((byte) 0).put((byte) 0x10).putInt(2);
        xml.putInt(4).putInt(1).putInt(7).putShort((short) 8).put((byte) 0).put((byte) 3).putInt(7);
        xml.putInt(-1).putInt(2).putInt(6).putShort((short) 8).put((byte) 0).put((byte) 3).putInt(6);
        xml.putShort((short) 0x103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(3);
        xml.putShort((short) 0x101).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(5).putInt(4);
        // Writes the document header last, with the final length.
        xml.putShort(0, (short) 3).putShort(2, (short) 8).putInt(4, xml.position());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A zip holding this single manifest entry.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(xml.array(), 0, xml.position());
            zip.closeEntry();
        }
        return apk = bytes.toByteArray();
    }

    private static ByteBuffer le(int size) {
        // Every field in the manifest is written little-endian.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
