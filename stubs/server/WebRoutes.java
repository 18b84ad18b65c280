/*
 * The stub server's web side: the HTML pages that MainActivity.openWebPage shows (the
 * task page, which a post shows the user's own figures, an app's page, and the invite page a share
 * links to), the 专题 tab's page (the root of its site), the coin flip's bets, the invite ranking,
 * sign-in through a social account, read-task reports, the nickname and the call made when a page closes.
 * Share reports are RewardRoutes' reportShare.
 * Seed records (seed.txt, "# web" part): invite, topicsite, topic.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer.Account;
import server.StubServer.Request;

final class WebRoutes {
    /** Coins a finished read task pays. */
    static final int READ_REWARD = 20;
    private static final Pattern USER_KEY = Pattern.compile("\"uk\":\"([^\"]*)\"");

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    /** Accounts made by a social sign-in, by "PLATFORM/ID". */
    private final Map<String, Account> social = new HashMap<>();
    private final Map<Account, String> avatars = new HashMap<>();
    /** The friends each account invited, best earner first. */
    private final Map<Account, List<Map<String, Object>>> invites = new HashMap<>();
    private final Map<Account, Set<String>> readTasks = new HashMap<>();
    /** The 专题 tab's site (its host name) and its articles: ID TITLE TEXT. */
    private String topicSite;
    private final List<String[]> topics = new ArrayList<>();

    private WebRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer s, Path seed) throws IOException {
        WebRoutes w = new WebRoutes(s);
        w.load(seed);
        s.routes.put("page", w::page);
        s.routes.put("app", w::appPage);
        s.routes.put("invite", w::invitePage);
        s.routes.put("placeBet", w::placeBet);
        s.routes.put("getInviteList", w::getInviteList);
        s.routes.put("loginByThirdParty", w::loginByThirdParty);
        s.routes.put("reportReadTask", w::reportReadTask);
        s.routes.put("updateNickname", w::updateNickname);
        s.routes.put("request", w::request);
        s.routes.put(w.topicSite + "/", w::topicPage);
    }

    private void load(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 7);
            if (f[0].equals("invite")) { // invite PHONE FRIEND_ID EARNED DAYS_AGO FRIEND_PHONE NICK
                List<Map<String, Object>> friends = invites.computeIfAbsent(server.accounts.get(f[1]), k -> new ArrayList<>());
                friends.add(StubServer.map("uid", Long.valueOf(f[2]), "tm", Float.valueOf(f[3]),
                        "time", LocalDate.now().minusDays(Long.parseLong(f[4])).toString(), "name", f[5], "nick", f[6],
                        "et", "已为你赚得<font color='#E53935'>" + f[3] + "</font>元"));
                friends.sort((a, b) -> Float.compare((Float) b.get("tm"), (Float) a.get("tm")));
            } else if (f[0].equals("topicsite")) {
                topicSite = f[1];
            } else if (f[0].equals("topic")) {
                topics.add(line.trim().split("\\s+", 4));
            }
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    /**
     * The task page; n=2 is its second page, linked from the first. Posted the user's data (the
     * app's "data": Base64 of the user's JSON), it shows that account's figures.
     */
    private String page(Request req) {
        if ("2".equals(req.param("n"))) {
            return html("任务说明（二）", "<p>完成任务后奖励自动到账。</p><a href=\"page\">返回第一页</a>");
        }
        String user = "<p>未登录</p>";
        if (req.param("data") != null) {
            String json = new String(Base64.getUrlDecoder().decode(req.param("data")), StandardCharsets.UTF_8);
            Matcher key = USER_KEY.matcher(json);
            Account a = key.find() ? server.sessions.get(key.group(1)) : null;
            if (a != null) {
                user = "<p>" + a.nickname + "（ID " + a.userId + "） 金币：" + a.coins + "</p>";
            }
        }
        return html("任务说明", user + "<a href=\"page?n=2\">下一页</a>");
    }

    /** A task row's page, by its id. */
    private String appPage(Request req) {
        for (String[] f : server.apps) {
            if (f[1].equals(req.param("id"))) {
                return html(f[5], "<p>奖励 " + f[3] + " 元</p>");
            }
        }
        return html("没有这个应用", "");
    }

    /** The page a user's share links to (the config's "shu"), by the user's id. */
    private String invitePage(Request req) {
        List<Account> all = new ArrayList<>(server.accounts.values());
        all.addAll(social.values());
        for (Account a : all) {
            if (String.valueOf(a.userId).equals(req.param("uid"))) {
                return html("邀请你一起赚钱", "<p>" + a.nickname + " 邀请你加入，完成任务就能赚钱。</p>");
            }
        }
        return html("邀请你一起赚钱", "");
    }

    /** The 专题 tab's page: the articles, each under its id. */
    private String topicPage(Request req) {
        StringBuilder body = new StringBuilder();
        for (String[] t : topics) {
            body.append("<div id=\"").append(t[1]).append("\"><h3>").append(t[2]).append("</h3><p>").append(t[3])
                    .append("</p></div>");
        }
        return html("专题", body.toString());
    }

    /** Not -2, which the app reads as "already done". */
    private static String notSignedIn() {
        return StubServer.answer(-1, "请先登录", null);
    }

    /**
     * The coin falls at random: a right guess wins the stake, a wrong one loses it (code 1 won, 0
     * lost, "as" the new balance); a stake above the balance is refused.
     */
    private String placeBet(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return notSignedIn();
        }
        int amount = Integer.parseInt(req.param("amount"));
        if (amount <= 0 || amount > a.coins) {
            return StubServer.refuse("金币不足，您只有" + a.coins + "金币");
        }
        boolean heads = random.nextBoolean();
        boolean won = heads == Boolean.parseBoolean(req.param("heads"));
        a.coins += won ? amount : -amount;
        String side = heads ? "正面" : "反面";
        return StubServer.json(StubServer.map("code", won ? 1 : 0, "msg",
                won ? "是" + side + "，猜对了！赢得" + amount + "金币" : "是" + side + "，没猜中，输了" + amount + "金币",
                "as", a.coins));
    }

    /**
     * The caller's invited friends from an offset, a page at a time (pages count from 0), with
     * how many they are and what they earned the caller.
     */
    private String getInviteList(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return notSignedIn();
        }
        List<Map<String, Object>> friends = invites.getOrDefault(a, List.of());
        float earned = 0;
        for (Map<String, Object> f : friends) {
            earned += (Float) f.get("tm");
        }
        int size = StubServer.PAGE_SIZE;
        int pages = Math.max(1, (friends.size() + size - 1) / size);
        int page = Math.min(Integer.parseInt(req.param("offset")) / size, pages - 1);
        return StubServer.ok("", StubServer.map("it",
                friends.subList(page * size, Math.min((page + 1) * size, friends.size())),
                "im", earned, "in", friends.size(), "cp", page, "tp", pages));
    }

    /** Signs in the account of the platform's id, made at the first sign-in with the platform's nickname. */
    private String loginByThirdParty(Request req) {
        String id = req.param("platform") + "/" + req.param("uid");
        Account a = social.get(id);
        if (a == null) {
            long userId = 1;
            for (Account other : server.accounts.values()) {
                userId = Math.max(userId, other.userId + 1);
            }
            for (Account other : social.values()) {
                userId = Math.max(userId, other.userId + 1);
            }
            a = new Account(null, null, userId, req.param("nick"));
            social.put(id, a);
        }
        avatars.put(a, req.param("avatar"));
        String key = UUID.randomUUID().toString();
        server.sessions.put(key, a);
        Map<String, Object> data = server.settings(req, a, key);
        data.put("head", a.head != null ? a.head : avatars.get(a)); // an uploaded avatar over the platform's
        return StubServer.ok("登录成功", data);
    }

    /** A read task (by id) pays once; a second report is refused as done (-2). */
    private String reportReadTask(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return notSignedIn();
        }
        if (!readTasks.computeIfAbsent(a, k -> new HashSet<>()).add(req.param("id"))) {
            return StubServer.refuse("阅读任务已经完成了");
        }
        a.coins += READ_REWARD;
        return StubServer.ok("阅读任务完成，获得" + READ_REWARD + "金币", null);
    }

    /** A web page was closed: the caller's key must be known. */
    private String request(Request req) {
        return server.currentUser(req) == null ? notSignedIn() : StubServer.ok("", null);
    }

    private String updateNickname(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return notSignedIn();
        }
        String nick = req.param("nick");
        if (nick == null || nick.isEmpty()) {
            return StubServer.refuse("昵称不能为空");
        }
        a.nickname = nick;
        return StubServer.ok("昵称修改成功", null);
    }
}
