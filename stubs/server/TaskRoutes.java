/*
 * The stub server's app tasks: the details of the home list's app tasks and of the
 * game-order section, with their steps as each user stands, the APK files the downloads fetch,
 * experience start and report (a task's reward is paid once), screenshot uploads (kept, and the
 * step then waits for review), submitted orders, unread stats, the download tasks and ids, and the
 * ids of the details a user's cache must drop.
 * Seed records (seed.txt, "# tasks" part): appinfo, game.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.StubServer.Account;
import server.StubServer.Request;

final class TaskRoutes {
    /** A game's state for a user: to try, trying (screenshots due), screenshots under review. */
    static final int GAME_NEW = 0, GAME_TRYING = 1, GAME_REVIEW = 2;
    /** A list row's status as TaskListAdapter reads it: the task is over (paid), or open. */
    static final int ROW_OVER = 0, ROW_OPEN = 1;

    private final StubServer server;
    /** appinfo ID PACKAGE SECONDS SIZE_KB SHOTS DESCRIPTION, by id. */
    private final Map<Long, String[]> details = new LinkedHashMap<>();
    /** game ID PACKAGE SIZE_KB REWARD STARS HOT TITLE VERSION DATE DEVELOPER HINT DESCRIPTION, by id. */
    private final Map<Long, String[]> games = new LinkedHashMap<>();
    private final Map<Account, Set<Long>> paid = new HashMap<>();
    /** The pictures sent, by "APP/ITEM". */
    private final Map<Account, Map<String, List<byte[]>>> uploads = new HashMap<>();
    private final Map<Account, Map<Long, Integer>> gameStates = new HashMap<>();
    /** The apps whose detail changed since the user's list last loaded its first page. */
    private final Map<Account, Set<Long>> stale = new HashMap<>();
    private final Map<Account, Set<Long>> orders = new HashMap<>();
    /** How many of the user's paid tasks the unread stats have told. */
    private final Map<Account, Integer> told = new HashMap<>();

    private TaskRoutes(StubServer server) {
        this.server = server;
    }

    static TaskRoutes register(StubServer s, Path seed) throws IOException {
        TaskRoutes t = new TaskRoutes(s);
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", line.startsWith("game ") ? 13 : 7);
            if (f[0].equals("appinfo") || f[0].equals("game")) {
                (f[0].equals("game") ? t.games : t.details).put(Long.valueOf(f[1]), f);
                s.routes.put(apkPath(Long.parseLong(f[1])), req -> apk(f[2]));
            }
        }
        s.routes.put("loadAppDetail", t::loadAppDetail);
        s.routes.put("getAppDetail", t::getAppDetail);
        s.routes.put("requestGameOrder", t::requestGameOrder);
        s.routes.put("requestExperience", t::requestExperience);
        s.routes.put("reportExperience", t::reportExperience);
        s.routes.put("upload", t::upload);
        s.routes.put("submitOrder", t::submitOrder);
        s.routes.put("loadUnreadStats", t::loadUnreadStats);
        s.routes.put("loadDownloadTasks", t::loadDownloadTasks);
        s.routes.put("reportInstalledApps", t::reportInstalledApps);
        s.routes.put("requestDownloadIds", t::requestDownloadIds);
        return t;
    }

    private static String apkPath(long id) {
        return "apk/" + id + ".apk";
    }

    /** An app's file: its package name, written out to some 20 KB. */
    private static String apk(String packageName) {
        String line = "package " + packageName + "\n";
        return line.repeat(20000 / line.length());
    }

    private static <T> T of(Map<Account, T> byUser, Account a, T empty) {
        return byUser.computeIfAbsent(a, k -> empty);
    }

    private String notSignedIn() {
        return StubServer.answer(-1, "请先登录", null);
    }

    /** The seeded list row of an app (ID TYPE REWARD CHANNEL TITLE), or null. */
    private String[] row(long id) {
        for (String[] f : server.apps) {
            if (Long.parseLong(f[1]) == id) {
                return f;
            }
        }
        return null;
    }

    /**
     * A list row as the user stands: an app task with a detail gets its task id, package, file,
     * reward still due and status (over once paid).
     */
    Map<String, Object> row(Request req, Map<String, Object> item) {
        long id = (Long) item.get("id");
        String[] d = details.get(id);
        if (d != null) {
            float reward = (Float) item.get("rw");
            boolean paid = isPaid(server.currentUser(req), id);
            item.put("tid", id);
            item.put("pn", new String[]{d[2]});
            item.put("u", req.self() + apkPath(id));
            item.put("m", reward);
            item.put("cm", paid ? 0f : reward);
            item.put("et", Integer.valueOf(d[3]));
            item.put("st", paid ? ROW_OVER : ROW_OPEN);
        }
        return item;
    }

    /** The ids whose detail the user's cache must drop; told once. */
    List<Long> staleIds(Request req) {
        Set<Long> ids = stale.remove(server.currentUser(req));
        return ids == null ? List.of() : new ArrayList<>(ids);
    }

    private boolean isPaid(Account a, long id) {
        return a != null && of(paid, a, new LinkedHashSet<>()).contains(id);
    }

    private void changed(Account a, long id) {
        of(stale, a, new LinkedHashSet<>()).add(id);
    }

    /**
     * An app task's detail: trying it (step 1) pays the list's reward once; a task with SHOTS
     * adds a screenshot step (step 2) that opens once step 1 is done and waits for review once sent.
     */
    private String loadAppDetail(Request req) {
        Account a = server.currentUser(req);
        long id = Long.parseLong(req.param("appId"));
        String[] d = details.get(id);
        String[] row = row(id);
        if (d == null || row == null) {
            return StubServer.refuse("任务已下线");
        }
        boolean done = isPaid(a, id);
        float reward = Float.parseFloat(row[3]);
        int seconds = Integer.parseInt(d[3]);
        int shots = Integer.parseInt(d[5]);
        List<Map<String, Object>> steps = new ArrayList<>();
        steps.add(StubServer.map("id", id * 10 + 1, "t", 0, "st", done ? 1 : 0,
                "lb", "下载安装并试玩" + seconds + "秒", "rc", reward));
        if (shots > 0) {
            List<byte[]> sent = a == null ? null : of(uploads, a, new HashMap<>()).get(id + "/" + (id * 10 + 2));
            steps.add(StubServer.map("id", id * 10 + 2, "t", 1, "st", done ? 1 : 0, "lb", "上传截图", "rc", (float) shots,
                    "mp", 1, "ds", sent == null ? "截取应用首页上传，审核通过后发放奖励" : "已上传" + sent.size() + "张截图，待审核"));
        }
        return StubServer.ok("", StubServer.map("id", id, "tn", row[5], "pn", d[2], "dh", d[6],
                "mt", "试玩" + seconds + "秒", "lb", "安装后从这里打开应用，试玩够时间即得奖励", "sz", Integer.valueOf(d[4]),
                "rc", reward, "m", reward, "cm", done ? 0f : reward, "et", seconds, "si", done ? 0 : 1,
                "rf", shots > 0, "s", steps, "u", req.self() + apkPath(id)));
    }

    private int gameState(Account a, long id) {
        return a == null ? GAME_NEW : of(gameStates, a, new HashMap<>()).getOrDefault(id, GAME_NEW);
    }

    /** A game as the section lists it; its count is of the users who have tried it. */
    private Map<String, Object> gameItem(String[] g, Account a) {
        long id = Long.parseLong(g[1]);
        int tried = 0;
        for (Map<Long, Integer> states : gameStates.values()) {
            tried += states.containsKey(id) ? 1 : 0;
        }
        return StubServer.map("id", id, "tn", g[7], "pn", g[2], "st", gameState(a, id),
                "ti", "试玩截图得<font color='#E53935'>" + g[4] + "</font>金币", "sl", Integer.valueOf(g[5]),
                "h", Boolean.valueOf(g[6]), "lc", tried);
    }

    /** The promotions held for the reported installed apps (JSON, "pn" the package): the app tasks of those packages. */
    private String reportInstalledApps(Request req) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (String[] d : details.values()) {
            if (req.param("apps").contains("\"pn\":\"" + d[2] + "\"")) {
                found.add(StubServer.map("pn", d[2]));
            }
        }
        return StubServer.ok("", found);
    }

    /** The game-order section: its games as the user stands. */
    private String requestGameOrder(Request req) {
        Account a = server.currentUser(req);
        List<Map<String, Object>> items = new ArrayList<>();
        for (String[] g : games.values()) {
            items.add(gameItem(g, a));
        }
        return StubServer.ok("", StubServer.map("tt", "你玩游戏，我买单：<font color='#E53935'>试玩并上传截图</font>领金币",
                "al", items));
    }

    /** A game's detail; its one screenshot is asked for by a hint. */
    private String getAppDetail(Request req) {
        long id = Long.parseLong(req.param("id"));
        String[] g = games.get(id);
        if (g == null) {
            return StubServer.refuse("游戏已下线");
        }
        Map<String, Object> d = gameItem(g, server.currentUser(req));
        d.putAll(StubServer.map("ai", g[1], "vs", g[8], "ut", g[9], "sz", Integer.valueOf(g[3]),
                "rw", Float.valueOf(g[4]), "dp", g[10], "ush", new String[]{g[11]},
                "dc", g[12], "u", req.self() + apkPath(id)));
        return StubServer.ok("", d);
    }

    /** Starts trying a game: its screenshot is then due. */
    private String requestExperience(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return notSignedIn();
        }
        long id = Long.parseLong(req.param("appId"));
        if (!games.containsKey(id)) {
            return StubServer.refuse("游戏已下线");
        }
        if (gameState(a, id) != GAME_NEW) {
            return StubServer.refuse("已经获得体验资格，请上传截图");
        }
        of(gameStates, a, new HashMap<>()).put(id, GAME_TRYING);
        return StubServer.ok("已获得体验资格，试玩后请上传截图", null);
    }

    /** The app of a task was tried long enough: its reward is paid, once. */
    private String reportExperience(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return notSignedIn();
        }
        long id = Long.parseLong(req.param("id"));
        String[] row = row(id);
        if (row == null || !details.containsKey(id)) {
            return StubServer.refuse("任务已下线");
        }
        if (!of(paid, a, new LinkedHashSet<>()).add(id)) {
            return StubServer.refuse("该任务的奖励已经领取过了");
        }
        int coins = Math.round(Float.parseFloat(row[3]));
        a.coins += coins;
        changed(a, id);
        return StubServer.ok("体验成功，获得" + coins + "金币", null);
    }

    /**
     * Screenshots (multipart, a part "file" each) for an app's step (appId, itemId) or a game
     * (appId): kept, and the step or game waits for review. Code 1 accepts.
     */
    private String upload(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return notSignedIn();
        }
        long id = Long.parseLong(req.param("appId"));
        List<byte[]> files = parts(req);
        if (files.isEmpty()) {
            return StubServer.refuse("没有收到图片");
        }
        if (req.param("itemId") == null) {
            if (gameState(a, id) != GAME_TRYING) {
                return StubServer.refuse("请先获取体验资格");
            }
            of(gameStates, a, new HashMap<>()).put(id, GAME_REVIEW);
        } else if (!isPaid(a, id)) {
            return StubServer.refuse("请先完成试玩任务");
        }
        of(uploads, a, new HashMap<>()).put(id + "/" + req.param("itemId"), files);
        changed(a, id);
        return StubServer.answer(1, "上传成功，共" + files.size() + "张，请等待审核", null);
    }

    /** The pictures of a multipart body, each part's content. */
    private static List<byte[]> parts(Request req) {
        List<byte[]> files = new ArrayList<>();
        int b = req.contentType == null ? -1 : req.contentType.indexOf("boundary=");
        if (b < 0) {
            return files;
        }
        byte[] body = req.body;
        byte[] boundary = ("\r\n--" + req.contentType.substring(b + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, Arrays.copyOfRange(boundary, 2, boundary.length), 0);
        while (at >= 0) {
            int head = indexOf(body, blank, at);
            int end = head < 0 ? -1 : indexOf(body, boundary, head);
            if (end < 0) {
                break;
            }
            files.add(Arrays.copyOfRange(body, head + blank.length, end));
            at = end + 2;
        }
        return files;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A task's order (sign-up, upload tasks): taken once; a second is refused with -2, "already". */
    private String submitOrder(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return notSignedIn();
        }
        if (!of(orders, a, new LinkedHashSet<>()).add(Long.valueOf(req.param("id")))) {
            return StubServer.refuse("已经提交过了");
        }
        return StubServer.ok("提交成功", null);
    }

    /** The user's paid tasks not yet told, all of them, and the coins they paid. */
    private String loadUnreadStats(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return notSignedIn();
        }
        Set<Long> ids = of(paid, a, new LinkedHashSet<>());
        int coins = 0;
        for (long id : ids) {
            coins += Math.round(Float.parseFloat(row(id)[3]));
        }
        int unread = ids.size() - told.getOrDefault(a, 0);
        told.put(a, ids.size());
        return StubServer.ok("", StubServer.map("un", unread, "aun", ids.size(), "ts", coins));
    }

    /** The apps to fetch ahead: the user's app tasks not yet paid. */
    private String loadDownloadTasks(Request req) {
        Account a = server.currentUser(req);
        List<Map<String, Object>> tasks = new ArrayList<>();
        for (String[] d : details.values()) {
            long id = Long.parseLong(d[1]);
            String[] row = row(id);
            if (row != null && !isPaid(a, id)) {
                tasks.add(StubServer.map("id", id, "tn", row[5], "pn", d[2], "u", req.self() + apkPath(id),
                        "m", Float.valueOf(row[3]), "cm", Float.valueOf(row[3]), "et", Integer.valueOf(d[3])));
            }
        }
        return StubServer.ok("", tasks);
    }

    /** The tasks closed for the user (paid): the list drops them unless they are downloaded. */
    private String requestDownloadIds(Request req) {
        Account a = server.currentUser(req);
        return StubServer.ok("", a == null ? List.of() : new ArrayList<>(of(paid, a, new LinkedHashSet<>())));
    }
}
