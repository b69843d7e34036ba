// Stand-in of the app's own server (accounts, SMS codes, feedback, pay status, orders, update check, app lists, downloads), plain JDK, state in memory while it runs.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start from the project root: java stubs/standin/server/AppServer.java [port] [versionCode]
 * (defaults 8765 and 17). It listens on 127.0.0.1, prints each SMS code it would text, reads
 * apps.txt and serves the files under files/ next to it. Payments never complete: a user is paid
 * only through {@link #setPaid(String)}, which only a test calls in-process.
 */
public class AppServer implements HttpHandler {

    public static final int DEFAULT_PORT = 8765;
    static final String OK = "200";
    static final String FAIL = "400";
    /** wxLogin: the openid is bound to no phone yet */
    static final String NOT_BOUND = "300";
    static final String PRICE = "9.9";

    /** A stored feedback */
    public static class Feedback {
        public final String userid;
        public final String content;

        Feedback(String userid, String content) {
            this.userid = userid;
            this.content = content;
        }
    }

    /** An order as created; nothing here ever pays it */
    public static class Order {
        public final String id;
        public final String userid;
        public final String amount;
        public final String paytype;

        Order(String id, String userid, String amount, String paytype) {
            this.id = id;
            this.userid = userid;
            this.amount = amount;
            this.paytype = paytype;
        }
    }

    static class User {
        String userid;
        String mobile;
        String password;
        String openid;
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final int versionCode;
    private final File dir;
    private final PrintStream console;
    private final String base;

    private final Map<String, User> users = new HashMap<>();     // by mobile
    private final Map<String, String> codes = new HashMap<>();   // "type:mobile" -> code
    private final List<Feedback> feedback = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Set<String> paid = new HashSet<>();            // userids
    private final Random random = new Random();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        int version = args.length > 1 ? Integer.parseInt(args[1]) : 17;
        new AppServer(port, version, new File("stubs/standin/server"), System.out).start();
        System.out.println("app server on http://127.0.0.1:" + port + "/, version " + version);
    }

    /**
     * @param dir     holds apps.txt and files/
     * @param console where the SMS codes are written
     */
    public AppServer(int port, int versionCode, File dir, PrintStream console) throws IOException {
        this.versionCode = versionCode;
        this.dir = dir;
        this.console = console;
        this.base = "http://127.0.0.1:" + port + "/";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(executor);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The only way a user becomes paid; for tests, in-process */
    public synchronized void setPaid(String userid) {
        paid.add(userid);
    }

    public synchronized List<Feedback> getFeedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<Order> getOrders() {
        return new ArrayList<>(orders);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                sendFile(ex, path.substring("/files/".length()));
                return;
            }
            String body = answer(path.substring(1), params(ex.getRequestURI().getRawQuery()));
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace(console);
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private synchronized String answer(String name, Map<String, String> p) throws IOException {
        String mobile = p.get("mobile");
        switch (name) {
            case "sendSms": {
                String type = p.get("type");
                if (!"0".equals(type) && !"1".equals(type) && !"3".equals(type)) {
                    return fail("unknown code type");
                }
                String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
                codes.put(type + ":" + mobile, code);
                console.println("SMS to " + mobile + " (type " + type + "): " + code);
                return reply(OK, "code sent");
            }
            case "register": {
                if (users.containsKey(mobile)) {
                    return fail("mobile already registered");
                }
                if (!useCode("0", mobile, p.get("code"))) {
                    return fail("wrong verification code");
                }
                User user = new User();
                user.userid = String.valueOf(1000 + users.size() + 1);
                user.mobile = mobile;
                user.password = p.get("password");
                users.put(mobile, user);
                return reply(OK, "registered");
            }
            case "login": {
                User user = users.get(mobile);
                if (user == null || !p.get("password").equals(user.password)) {
                    return fail("wrong mobile or password");
                }
                return user(user);
            }
            case "changePsw": {
                User user = byId(p.get("userid"));
                if (user == null) {
                    return fail("unknown user");
                }
                if (!p.get("oldpassword").equals(user.password)) {
                    return fail("wrong old password");
                }
                user.password = p.get("password");
                return reply(OK, "password changed");
            }
            case "forgetPsw": {
                if (!users.containsKey(mobile)) {
                    return fail("mobile not registered");
                }
                if (!useCode("1", mobile, p.get("code"))) {
                    return fail("wrong verification code");
                }
                users.get(mobile).password = p.get("password");
                return reply(OK, "password reset");
            }
            case "feedback": {
                User user = byId(p.get("userid"));
                if (user == null) {
                    return fail("unknown user");
                }
                if (p.get("content").isEmpty()) {
                    return fail("empty feedback");
                }
                feedback.add(new Feedback(user.userid, p.get("content")));
                return reply(OK, "thanks");
            }
            case "wxLogin": {
                for (User user : users.values()) {
                    if (user.openid != null && user.openid.equals(p.get("openid"))) {
                        return user(user);
                    }
                }
                return reply(NOT_BOUND, "");
            }
            case "wxBind": {
                if (p.get("openid").isEmpty()) {
                    return fail("no openid");
                }
                if (!useCode("3", mobile, p.get("code"))) {
                    return fail("wrong verification code");
                }
                User user = users.get(mobile);
                if (user == null) {
                    user = new User();
                    user.userid = String.valueOf(1000 + users.size() + 1);
                    user.mobile = mobile;
                    users.put(mobile, user);
                }
                user.openid = p.get("openid");
                return user(user);
            }
            case "payStatus": {
                String userid = p.get("userid");
                if (byId(userid) == null) {
                    return fail("unknown user");
                }
                boolean isPaid = paid.contains(userid);
                return json("code", q(OK), "message", q(isPaid ? "paid" : "not paid"),
                        "data", json("price", q(PRICE), "status", q(isPaid ? "01" : "00")));
            }
            case "order": {
                String userid = p.get("userid");
                String type = p.get("paytype");
                if (byId(userid) == null) {
                    return fail("unknown user");
                }
                if (!"01".equals(type) && !"02".equals(type)) {
                    return fail("unknown pay type");
                }
                Order order = new Order(String.format(Locale.ROOT, "%d%04d", System.currentTimeMillis(), orders.size() + 1),
                        userid, p.get("amount"), type);
                orders.add(order);
                console.println("order " + order.id + " for user " + userid + ": " + order.amount + " by " + type + ", unpaid");
                String data;
                if ("01".equals(type)) {
                    // The orderinfo is a bare query of trade number, amount and subject, with no
                    // Alipay app id or signature, so Alipay's SDK cannot pay it the way it pays a
                    // server-signed order string.
                    data = json("alipayorder", json("orderinfo",
                            q("out_trade_no=" + order.id + "&total_amount=" + order.amount + "&subject=unlock")));
                } else {
                    String nonce = Long.toHexString(random.nextLong());
                    String time = String.valueOf(System.currentTimeMillis() / 1000);
                    // This MD5 leaves out the merchant key that WeChat Pay's signature appends,
                    // and prepayid is the local order id rather than one from WeChat's unified
                    // order, so WeChat cannot take this request.
                    String sign = md5("appid=YOUR_WX_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=YOUR_WX_PARTNER_ID&prepayid="
                            + order.id + "&timestamp=" + time);
                    data = json("wxpayinfo", json("appid", q("YOUR_WX_APP_ID"), "partnerid", q("YOUR_WX_PARTNER_ID"),
                            "prepayid", q(order.id), "wxpackage", q("Sign=WXPay"), "noncestr", q(nonce),
                            "timestamp", q(time), "sign", q(sign)));
                }
                return json("code", q(OK), "message", q("order created"), "data", data);
            }
            case "appUpdate":
            case "apps":
            case "rootApp":
                return fromDataFile(name);
            default:
                return null;
        }
    }

    /**
     * apps.txt, one entry a line, fields split by '|':
     * root|id|appname|file|description, app|group|id|appname|packageName|notifiId|file|description,
     * update|versionName|file|description
     */
    private String fromDataFile(String name) throws IOException {
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (String line : Files.readAllLines(new File(dir, "apps.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if ("root".equals(f[0]) && "rootApp".equals(name)) {
                return json("code", q(OK), "message", q(""), "data", json("id", q(f[1]), "appname", q(f[2]),
                        "coverurl", q(""), "description", q(f[4]), "downloadurl", q(base + "files/" + f[3]),
                        "filesize", q(size(f[3])), "lastmodifiedtime", q(time(f[3]))));
            } else if ("update".equals(f[0]) && "appUpdate".equals(name)) {
                return json("code", q(OK), "message", q(""), "data", json("versionCode", String.valueOf(versionCode),
                        "versionName", q(f[1]), "description", q(f[3]), "downloadurl", q(base + "files/" + f[2])));
            } else if ("app".equals(f[0])) {
                if (!groups.containsKey(f[1])) {
                    groups.put(f[1], new ArrayList<String>());
                }
                groups.get(f[1]).add(json("id", q(f[2]), "appname", q(f[3]), "coverurl", q(""), "description", q(f[7]),
                        "downloadurl", q(base + "files/" + f[6]), "packageName", q(f[4]), "filesize", q(size(f[6])),
                        "lastmodifiedtime", q(time(f[6])), "notifiId", f[5]));
            }
        }
        if (!"apps".equals(name)) {
            return fail("no data");
        }
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            list.add(json("apptypename", q(group.getKey()), "apps", "[" + String.join(",", group.getValue()) + "]"));
        }
        return json("code", q(OK), "message", q(""), "data", "[" + String.join(",", list) + "]");
    }

    /** Serves files/name, from the byte a Range header asks for */
    private void sendFile(HttpExchange ex, String name) throws IOException {
        File file = new File(dir, "files/" + name);
        if (name.contains("/") || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring("bytes=".length()).split("-", 2);
            if (se[0].isEmpty()) {
                start = Math.max(0, length - Long.parseLong(se[1]));
            } else {
                start = Long.parseLong(se[0]);
                if (!se[1].isEmpty()) {
                    end = Math.min(end, Long.parseLong(se[1]));
                }
            }
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(status, end - start + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(start);
            OutputStream out = ex.getResponseBody();
            byte[] buffer = new byte[8192];
            long left = end - start + 1;
            int read;
            while (left > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                out.write(buffer, 0, read);
                left -= read;
            }
        }
    }

    private boolean useCode(String type, String mobile, String code) {
        String key = type + ":" + mobile;
        if (code.isEmpty() || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private User byId(String userid) {
        for (User user : users.values()) {
            if (user.userid.equals(userid)) {
                return user;
            }
        }
        return null;
    }

    private String user(User user) {
        return json("code", q(OK), "message", q(""),
                "data", json("userid", q(user.userid), "nickname", q(""), "mobile", q(user.mobile)));
    }

    private String size(String file) {
        return String.format(Locale.ROOT, "%.2f", new File(dir, "files/" + file).length() / 1048576.0);
    }

    private String time(String file) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(new File(dir, "files/" + file).lastModified()));
    }

    private static String fail(String message) {
        return reply(FAIL, message);
    }

    private static String reply(String code, String message) {
        return json("code", q(code), "message", q(message));
    }

    /** Query parameters; a missing one reads as "" */
    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                String value = super.get(key);
                return value == null ? "" : value;
            }
        };
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    /** A JSON object of keys and values that are JSON already */
    private static String json(String... kv) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            out.append(i == 0 ? "" : ",").append(q(kv[i])).append(':').append(kv[i + 1]);
        }
        return out.append('}').toString();
    }

    /** A JSON string */
    private static String q(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format(Locale.ROOT, "%02X", b));
            }
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
