/*
 * Stand-in for the app's backend: the HTTP API behind cn.eltelio.zqb.network.ApiClient and
 * unnamed.ApiClient. It listens on the loopback address only, keeps its state in memory, seeded
 * from seed.txt beside this file, and computes every answer from that state and the request.
 *
 * Start: mvn -q compile && mvn -q exec:java -Dexec.mainClass=server.StubServer -Dexec.args=PORT
 *
 * Wire format: a request is a GET or a form POST to /NAME; every answer is
 * {"code":N,"msg":"...","data":...}, where a code below 0 refuses the request. The caller is
 * known by the "uk" parameter, the key that login hands out. An endpoint is one method taking a Request
 * and returning an answer, registered by one line in the constructor; one registered as HOST/NAME
 * answers the requests whose Host is that name (a site this server plays, reached through a hosts
 * entry). GET /images/NAME answers a plain picture (the banners').
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;

public final class StubServer {
    /** A refusal: the code is below 0. */
    static final int REFUSED = -2;
    /** Rows on a page of a list. */
    static final int PAGE_SIZE = 5;
    /** Rows on a page of a task list: the home list's first page reaches the row at index 5 that its 邀请 header opens. */
    static final int TASK_PAGE_SIZE = 6;

    final Map<String, Account> accounts = new LinkedHashMap<>(); // by phone
    final Map<String, Account> sessions = new HashMap<>(); // by key
    private final Map<String, String> authCodes = new HashMap<>(); // by phone
    private final Map<String, String> options = new LinkedHashMap<>();
    final Map<String, Object> update = new LinkedHashMap<>();
    final List<String[]> apps = new ArrayList<>(); // task rows, as seeded
    private final List<String[]> banners = new ArrayList<>();
    final List<Map<String, Object>> products = new ArrayList<>();
    private final List<Map<String, Object>> questions = new ArrayList<>();
    /** The pictures uploaded (DbmBuyRoutes), by the address they are served under. */
    final Map<String, byte[]> uploads = new LinkedHashMap<>();

    final Map<String, Function<Request, String>> routes = new HashMap<>();
    private final TaskRoutes tasks;
    private final SecureRandom random = new SecureRandom();
    final HttpServer http;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    /** The lucky-draw shop's state and endpoints. */
    final DbmRoutes shop;
    /** The share-to-earn list's state and endpoints, and the push ids reported. */
    public final ShareRoutes share;

    public StubServer(int port, Path seed) throws IOException {
        load(seed);
        shop = new DbmRoutes(this, seed);
        DbmBuyRoutes.register(this);
        routes.put("", this::config);
        routes.put("login", this::login);
        routes.put("sendAuthCode", this::sendAuthCode);
        routes.put("findPassword", this::findPassword);
        routes.put("bindPhone", this::bindPhone);
        routes.put("requestPage", this::requestPage);
        routes.put("searchApps", this::searchApps);
        routes.put("getQuestions", this::getQuestions);
        routes.put("getProducts", this::getProducts);
        ShopRoutes.register(this);
        RewardRoutes.register(this, seed);
        WebRoutes.register(this, seed);
        tasks = TaskRoutes.register(this, seed);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        share = new ShareRoutes(this, seed);
        http.setExecutor(workers);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.txt");
        StubServer server = new StubServer(port, seed);
        System.out.println("stub server on http://127.0.0.1:" + server.port() + "/");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The auth code last sent to a phone, as its SMS would read. */
    public synchronized String authCode(String phone) {
        return authCodes.get(phone);
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    // ---- state ----

    static final class Account {
        String phone;
        String password;
        final long userId;
        String nickname;
        /** The coin balance: rewards add to it, bets and the shop take from it. */
        int coins;
        /** Shipping addresses, as the app reads them (ShopRoutes keeps them). */
        final List<Map<String, Object>> addresses = new ArrayList<>();
        /** The address of the avatar the user uploaded last (DbmBuyRoutes), or null. */
        String head;

        Account(String phone, String password, long userId, String nickname) {
            this.phone = phone;
            this.password = password;
            this.userId = userId;
            this.nickname = nickname;
        }
    }

    private void load(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 5);
            switch (f[0]) {
                case "user":
                    accounts.put(f[1], new Account(f[1], f[2], Long.parseLong(f[3]), f[4]));
                    break;
                case "option":
                    options.put(f[1], f[2]);
                    break;
                case "app": // the title is the rest of the line
                    apps.add(line.trim().split("\\s+", 6));
                    break;
                case "banner":
                    banners.add(line.trim().split("\\s+", 6));
                    break;
                case "product":
                    products.add(ShopRoutes.product(line));
                    break;
                case "question":
                    questions.add(map("qut", f[1], "qus", f[2], "ant", f.length > 3 ? f[3] : "", "ans", f.length > 4 ? f[4] : ""));
                    break;
                case "coins": // coins PHONE N: an account's coin balance
                    accounts.get(f[1]).coins = Integer.parseInt(f[2]);
                    break;
                case "update":
                    update.put("vc", Integer.parseInt(f[1]));
                    update.put("vs", f[2]);
                    update.put("f", Boolean.parseBoolean(f[3]));
                    update.put("msg", f.length > 4 ? f[4] : "");
                    break;
                default: // comments and blank lines
            }
        }
    }

    // ---- endpoints ----

    /** The settings, with hosts naming this server as the request reached it, and the caller's account. */
    private String config(Request req) {
        return ok("", settings(req, currentUser(req), req.param("uk")));
    }

    /** The settings, and the data of an account under its key when there is one. */
    Map<String, Object> settings(Request req, Account a, String key) {
        Map<String, Object> c = new LinkedHashMap<>();
        String self = req.self();
        c.put("ah", self);
        c.put("hs", new String[]{self});
        c.put("ph", new String[]{self});
        for (Map.Entry<String, String> o : options.entrySet()) {
            c.put(o.getKey(), literal(o.getValue()));
        }
        Map<String, Object> ud = new LinkedHashMap<>(update);
        ud.put("u", self + RewardRoutes.UPDATE_FILE); // served by RewardRoutes
        c.put("ud", ud);
        c.put("ui", map("vc", ud.get("vc"), "u", ud.get("u"))); // the optional update MainActivity offers
        if (a != null) {
            c.putAll(userData(a, key));
            c.put("shu", self + "invite?uid=" + a.userId); // the user's invite page (WebRoutes)
        }
        return c;
    }

    private String login(Request req) {
        Account a = accounts.get(req.param("phone"));
        if (a == null) {
            return refuse("该手机号未注册");
        }
        if (!a.password.equals(req.param("pwd"))) {
            return refuse("密码错误");
        }
        String key = UUID.randomUUID().toString();
        sessions.put(key, a);
        return ok("登录成功", settings(req, a, key)); // the config, now with the user
    }

    /**
     * The code would go out by SMS; here it goes to the server's console. A code with a type is for
     * binding the phone, which must then be free; without one it resets a registered phone's password.
     */
    private String sendAuthCode(Request req) {
        String phone = req.param("phone");
        boolean bind = req.param("type") != null;
        if (accounts.containsKey(phone) == bind) {
            return refuse(bind ? "该手机号已绑定其他帐号" : "该手机号未注册");
        }
        String code = String.format("%04d", random.nextInt(10000));
        authCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    /** A right code sets a new password, told in the answer, and is used up. */
    private String findPassword(Request req) {
        String phone = req.param("phone");
        Account a = accounts.get(phone);
        if (a == null) {
            return refuse("该手机号未注册");
        }
        String code = authCodes.get(phone);
        if (code == null || !code.equals(req.param("code"))) {
            return refuse("验证码错误");
        }
        authCodes.remove(phone);
        a.password = String.format("%06d", random.nextInt(1000000));
        return ok("密码已重置为 " + a.password, null);
    }

    /**
     * A page of a list (the home list is channel "Home"): its rows, TASK_PAGE_SIZE a page, and on the
     * first page its banners, whose pictures this server draws.
     */
    private String requestPage(Request req) {
        String channel = req.param("channel");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String[] f : apps) {
            if (f[4].equals(channel)) {
                rows.add(tasks.row(req, item(f)));
            }
        }
        int pages = Math.max(1, (rows.size() + TASK_PAGE_SIZE - 1) / TASK_PAGE_SIZE);
        int page = Math.min(Math.max(1, Integer.parseInt(req.param("page"))), pages);
        Map<String, Object> d = map("cp", page, "tp", pages);
        if (page == 1) {
            d.put("rc", tasks.staleIds(req)); // details the app must load anew
            List<Map<String, Object>> ads = new ArrayList<>();
            for (String[] f : banners) {
                if (f[4].equals(channel)) {
                    Map<String, Object> ad = tasks.row(req, item(f));
                    ad.put("im", req.self() + "images/banner.png?id=" + f[1]);
                    ads.add(ad);
                }
            }
            d.put("ad", ads);
        }
        d.put("it", rows.subList((page - 1) * TASK_PAGE_SIZE, Math.min(page * TASK_PAGE_SIZE, rows.size())));
        return ok("", d);
    }

    /** The task rows of every list whose title holds the keyword. */
    private String searchApps(Request req) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (String[] f : apps) {
            if (f[5].contains(req.param("keyword"))) {
                found.add(tasks.row(req, item(f)));
            }
        }
        return ok("", found);
    }

    /** A page of the community's questions and answers, PAGE_SIZE a page. */
    private String getQuestions(Request req) {
        int pages = Math.max(1, (questions.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page = Math.min(Math.max(1, Integer.parseInt(req.param("page"))), pages);
        return ok("", map("cp", page, "tp", pages, "qal",
                questions.subList((page - 1) * PAGE_SIZE, Math.min(page * PAGE_SIZE, questions.size()))));
    }

    private String getProducts(Request req) {
        return ok("", products);
    }

    /**
     * A seeded row (app or banner: ID TYPE REWARD CHANNEL TITLE) as the app reads it; the app id goes under both keys.
     * It is open; TaskRoutes.row tells an app task's status.
     */
    private static Map<String, Object> item(String[] f) {
        return map("id", Long.valueOf(f[1]), "ai", Long.valueOf(f[1]), "t", Integer.valueOf(f[2]),
                "rw", Float.valueOf(f[3]), "tn", f[5], "st", TaskRoutes.ROW_OPEN);
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /** A right code makes its phone the caller's, and is used up; answers the account. */
    private String bindPhone(Request req) {
        Account a = currentUser(req);
        String phone = req.param("phone");
        String code = authCodes.get(phone);
        if (a == null) {
            return refuse("请先登录");
        }
        if (code == null || !code.equals(req.param("code"))) {
            return refuse("验证码错误");
        }
        authCodes.remove(phone);
        accounts.remove(a.phone);
        a.phone = phone;
        accounts.put(phone, a);
        return ok("绑定成功", userData(a, req.param("uk")));
    }

    /** The caller, known by the key ("uk") that login handed out; null when none is known. */
    Account currentUser(Request req) {
        return sessions.get(req.param("uk"));
    }

    private static Map<String, Object> userData(Account a, String key) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("uid", String.valueOf(a.userId));
        u.put("uk", key);
        u.put("nick", a.nickname);
        u.put("tel", a.phone);
        u.put("cn", a.coins);
        u.put("adr", a.addresses);
        u.put("head", a.head);
        return u;
    }

    // ---- frame ----

    static final class Request {
        final String path;
        final String host;
        final Map<String, String> params = new HashMap<>();
        /** A multipart body as sent (its parts are not parameters). */
        byte[] body;
        String contentType;

        Request(String path, String host) {
            this.path = path;
            this.host = host;
        }

        String param(String name) {
            return params.get(name);
        }

        /** This server's address as the request saw it. */
        String self() {
            return "http://" + host + "/";
        }

        void parse(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Request req = new Request(ex.getRequestURI().getPath().substring(1),
                ex.getRequestHeaders().getFirst("Host"));
        if (req.path.startsWith("images/")) {
            byte[] uploaded;
            synchronized (this) {
                uploaded = uploads.get(req.self() + req.path);
            }
            servePicture(ex, req.path + req.param("id"), uploaded);
            return;
        }
        req.parse(ex.getRequestURI().getRawQuery());
        req.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        req.body = ex.getRequestBody().readAllBytes();
        if (req.contentType == null || !req.contentType.startsWith("multipart/")) {
            req.parse(new String(req.body, StandardCharsets.UTF_8));
        }
        Function<Request, String> endpoint = routes.getOrDefault(req.host + "/" + req.path, routes.get(req.path));
        String body;
        int status = 200;
        if (endpoint == null) {
            status = 404;
            body = refuse("no such path: /" + req.path);
        } else {
            synchronized (this) {
                body = endpoint.apply(req);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8"); // pages (WebRoutes) are HTML
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A plain 300×100 PNG, its colour told by the address, with a white bar across; an uploaded picture as it was sent. */
    private static void servePicture(HttpExchange ex, String name, byte[] uploaded) throws IOException {
        BufferedImage picture = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.95f));
        g.fillRect(0, 0, 300, 100);
        g.setColor(Color.WHITE);
        g.fillRect(30, 40, 240, 20);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        if (uploaded != null) {
            png.write(uploaded);
        } else {
            ImageIO.write(picture, "png", png);
        }
        ex.getResponseHeaders().set("Content-Type", uploaded != null ? "image/jpeg" : "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    static String ok(String msg, Object data) {
        return answer(0, msg, data);
    }

    static String refuse(String msg) {
        return answer(REFUSED, msg, null);
    }

    static String answer(int code, String msg, Object data) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("code", code);
        a.put("msg", msg);
        if (data != null) {
            a.put("data", data);
        }
        return json(a);
    }

    /** A seed value as JSON sees it: true/false and numbers stay unquoted. */
    private static Object literal(String v) {
        if (v.equals("true") || v.equals("false")) {
            return Boolean.valueOf(v);
        }
        return v.matches("-?\\d+") ? (Object) Long.valueOf(v) : v;
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> e = it.next();
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append('}');
        } else if (v instanceof List || v.getClass().isArray()) {
            Object[] items = v instanceof List ? ((List<?>) v).toArray() : null;
            int n = items != null ? items.length : Array.getLength(v);
            sb.append('[');
            for (int i = 0; i < n; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                write(sb, items != null ? items[i] : Array.get(v, i));
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
