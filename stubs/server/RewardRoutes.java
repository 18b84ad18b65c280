/*
 * The stub server's rewards: coin balance, the sign-in page's reward items, the daily
 * sign-in, the reward page's task sections and their claims, share reports, closing the event
 * tasks, the balance breakdown, the task list MainActivity fetches, and the update file.
 * reportShare is written here and shared: every share report (ShareUtils, ActiveWebView) lands here;
 * other areas add what they need to it.
 * Seed records (seed.txt, "# rewards" part): reward, task, earned, held.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.StubServer.Account;
import server.StubServer.Request;

final class RewardRoutes {
    /** The path of the update's file. */
    static final String UPDATE_FILE = "update.apk";
    /** A refusal that is not "already done" (the app reads -2 as that). */
    static final int NOT_YET = -1;
    /** claimReward kinds: the daily sign-in, a reward-section task, an app-section task. */
    static final int SIGN_IN = 2, REWARD_TASK = 25, APP_TASK = 26;
    /** Task status: to do, claimable, claimed. */
    static final int TODO = 0, CLAIMABLE = 1, CLAIMED = 2;

    private final StubServer server;
    private final List<Map<String, Object>> rewardItems = new ArrayList<>();
    /** Seeded task rows by section (cj reward, jx app, rc daily, hd event): SECTION ID REWARD STATUS TITLE. */
    private final Map<String, List<String[]>> sections = new LinkedHashMap<>();
    private final Map<Account, Map<Long, Integer>> status = new HashMap<>();
    private final Map<Account, LocalDate> signedIn = new HashMap<>();
    private final Map<Account, List<Object[]>> earned = new HashMap<>(); // {day, amount, name}
    private final Map<Account, List<Object[]>> held = new HashMap<>(); // {kind, amount, name}
    private final Set<Account> eventsClosed = new HashSet<>();
    private final List<Map<String, String>> shares = new ArrayList<>();

    private RewardRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer s, Path seed) throws IOException {
        RewardRoutes r = new RewardRoutes(s);
        r.load(seed);
        s.routes.put("getCoinBalance", r::getCoinBalance);
        s.routes.put("getRewardItems", r::getRewardItems);
        s.routes.put("claimReward", r::claimReward);
        s.routes.put("loadTasks", r::loadTasks);
        s.routes.put("reportShare", r::reportShare);
        s.routes.put("closeEventTasks", r::closeEventTasks);
        s.routes.put("getBalance", r::getBalance);
        s.routes.put("fetchTasks", r::fetchTasks);
        s.routes.put(UPDATE_FILE, r::updateFile);
    }

    private void load(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 6);
            switch (f[0]) {
                case "reward": // reward ID PRICE REMAINING PACKAGE TITLE: a row of the sign-in page
                    int price = Integer.parseInt(f[2]);
                    rewardItems.add(StubServer.map("id", Long.valueOf(f[1]), "ai", Long.valueOf(f[1]), "tn", f[5],
                            "ds", "试玩得<font color='#E53935'>" + price + "</font>金币", "pr", price,
                            "rm", Integer.valueOf(f[3]), "pn", new String[]{f[4]}, "bl", price > 0 ? "试玩" : "查看"));
                    break;
                case "task":
                    sections.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f);
                    break;
                case "earned": // earned PHONE DAYS_AGO AMOUNT NAME
                    earned.computeIfAbsent(server.accounts.get(f[1]), k -> new ArrayList<>()).add(new Object[]{
                            LocalDate.now().minusDays(Long.parseLong(f[2])), Integer.valueOf(f[3]), f[4]});
                    break;
                case "held": // held PHONE pending|frozen AMOUNT NAME
                    held.computeIfAbsent(server.accounts.get(f[1]), k -> new ArrayList<>()).add(new Object[]{
                            f[2], Integer.valueOf(f[3]), f[4]});
                    break;
                default:
            }
        }
    }

    private static String notSignedIn() {
        return StubServer.answer(NOT_YET, "请先登录", null);
    }

    private String getCoinBalance(Request req) {
        Account a = server.currentUser(req);
        return a == null ? notSignedIn() : StubServer.ok("", StubServer.map("cn", a.coins));
    }

    private String getRewardItems(Request req) {
        return StubServer.ok("", rewardItems);
    }

    /** The coins go into the balance and the day's earnings. */
    private void pay(Account a, int coins, String name) {
        a.coins += coins;
        earned.computeIfAbsent(a, k -> new ArrayList<>()).add(new Object[]{LocalDate.now(), coins, name});
    }

    /**
     * Signing in pays what the sign-in page announces (a third of the balance, plus one), once a day;
     * a task reward is paid once, when the task is claimable.
     */
    private String claimReward(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return notSignedIn();
        }
        int kind = Integer.parseInt(req.param("kind"));
        if (kind == SIGN_IN) {
            if (LocalDate.now().equals(signedIn.get(a))) {
                return StubServer.refuse("今天已经签到过了，明天再来吧");
            }
            signedIn.put(a, LocalDate.now());
            int coins = a.coins / 3 + 1;
            pay(a, coins, "每日签到");
            return StubServer.ok("签到成功，获得" + coins + "金币", null);
        }
        String[] task = find(kind == REWARD_TASK ? "cj" : kind == APP_TASK ? "jx" : "", Long.parseLong(req.param("id")));
        if (task == null) {
            return StubServer.answer(NOT_YET, "没有这个任务", null);
        }
        switch (statusOf(a, task)) {
            case CLAIMED:
                return StubServer.refuse("奖励已经领取过了");
            case CLAIMABLE:
                status.computeIfAbsent(a, k -> new HashMap<>()).put(Long.valueOf(task[2]), CLAIMED);
                pay(a, Integer.parseInt(task[3]), task[5]);
                return StubServer.ok("领取成功，获得" + task[3] + "金币", null);
            default:
                return StubServer.answer(NOT_YET, "任务还没有完成", null);
        }
    }

    private String[] find(String section, long id) {
        for (String[] t : sections.getOrDefault(section, List.of())) {
            if (Long.parseLong(t[2]) == id) {
                return t;
            }
        }
        return null;
    }

    private int statusOf(Account a, String[] task) {
        Integer st = status.getOrDefault(a, Map.of()).get(Long.valueOf(task[2]));
        return st != null ? st : Integer.parseInt(task[4]);
    }

    /** The balance and the four sections as the user stands; the event section is gone once closed. */
    private String loadTasks(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return notSignedIn();
        }
        Map<String, Object> d = StubServer.map("cn", a.coins);
        for (Map.Entry<String, List<String[]>> s : sections.entrySet()) {
            if (s.getKey().equals("hd") && eventsClosed.contains(a)) {
                continue;
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String[] t : s.getValue()) {
                int st = statusOf(a, t);
                Map<String, Object> row = StubServer.map("id", Long.valueOf(t[2]), "st", st, "tn", t[5],
                        "rw", Integer.valueOf(t[3]));
                if (st == CLAIMED) {
                    row.put("bt", "已领取");
                }
                rows.add(row);
            }
            d.put(s.getKey(), rows);
        }
        return StubServer.ok("", d);
    }

    /** A share (type 4 Moments, 5 Weibo, 6 QZone) makes that platform's share task claimable. */
    private String reportShare(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return notSignedIn();
        }
        shares.add(new HashMap<>(req.params));
        int type = Integer.parseInt(req.param("type"));
        String[] task = find("cj", type == 4 ? 2488 : type == 5 ? 2489 : type == 6 ? 2490 : 0);
        if (task != null && statusOf(a, task) == TODO) {
            status.computeIfAbsent(a, k -> new HashMap<>()).put(Long.valueOf(task[2]), CLAIMABLE);
            return StubServer.ok("分享成功，快去领取" + task[3] + "金币吧", null);
        }
        return StubServer.ok("分享成功", null);
    }

    private String closeEventTasks(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return notSignedIn();
        }
        eventsClosed.add(a);
        return StubServer.ok("活动任务已关闭", null);
    }

    /** Earnings by period, what is held under review or frozen (with the frozen items), and the balance. */
    private String getBalance(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return notSignedIn();
        }
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        int day = 0, yesterday = 0, week = 0, month = 0, total = 0, pending = 0, frozen = 0;
        for (Object[] e : earned.getOrDefault(a, List.of())) {
            LocalDate d = (LocalDate) e[0];
            int n = (Integer) e[1];
            day += d.equals(today) ? n : 0;
            yesterday += d.equals(today.minusDays(1)) ? n : 0;
            week += d.isBefore(monday) ? 0 : n;
            month += d.getMonth() == today.getMonth() && d.getYear() == today.getYear() ? n : 0;
            total += n;
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object[] h : held.getOrDefault(a, List.of())) {
            if (h[0].equals("frozen")) {
                frozen += (Integer) h[1];
                items.add(StubServer.map("tn", h[2], "am", h[1]));
            } else {
                pending += (Integer) h[1];
            }
        }
        return StubServer.ok("", StubServer.map("td", day, "yd", yesterday, "wk", week, "mt", month, "tt", total,
                "pd", pending, "fz", frozen, "bl", a.coins, "it", items));
    }

    /** The tasks whose reward waits to be claimed; the message counts them. */
    private String fetchTasks(Request req) {
        Account a = server.currentUser(req);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String section : new String[]{"cj", "jx"}) {
            for (String[] t : sections.getOrDefault(section, List.of())) {
                if (a != null && statusOf(a, t) == CLAIMABLE) {
                    rows.add(StubServer.map("id", Long.valueOf(t[2]), "tn", t[5], "pd", Float.valueOf(t[3])));
                }
            }
        }
        return StubServer.ok(rows.isEmpty() ? "" : "您有" + rows.size() + "个任务奖励可以领取", rows);
    }

    /** The newest build's file: its name and version, written out to some 40 KB. */
    private String updateFile(Request req) {
        String line = "zqb " + server.update.get("vs") + " (" + server.update.get("vc") + ")\n";
        return line.repeat(40000 / line.length());
    }
}
