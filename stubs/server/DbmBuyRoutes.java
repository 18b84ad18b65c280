/*
 * The stub server's lucky-draw shop, buying part: checking a cart, orders and their
 * payment results (a paid order buys its shares through DbmRoutes.buy, a paid recharge adds coins
 * to the account), recharge records, the user's prizes with their addresses, uploads of avatars
 * (the account's picture from then on) and show pictures, submitted shows (DbmRoutes.addShow), and
 * the nickname.
 *
 * Shared with DbmRoutes: its products, periods and shows are the state here; this file
 * calls its buy(...), addShow(...) and prize(...) (the last made package-private for it), and adds
 * nothing to it. A share costs 1 yuan; a recharge gives 1 coin a yuan. Lists paged by "page" count
 * from 0, as in DbmRoutes. The caller is known by "uk" (in the form, or in the address of an upload).
 */
package server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.DbmRoutes.Period;
import server.DbmRoutes.Product;
import server.StubServer.Account;
import server.StubServer.Request;

final class DbmBuyRoutes {
    private static final Pattern JSON_OBJECT = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern JSON_FIELD =
            Pattern.compile("\"(\\w+)\":(?:\"((?:\\\\.|[^\"\\\\])*)\"|(-?[\\d.]+))");
    /** The keys of an address as the app's ShippingAddress writes them. */
    private static final String[] ADDRESS_KEYS = {"nm", "ph", "pv", "ad", "pc"};

    static final class Order {
        String number;
        Account account;
        /** A buy: the product ids and share counts; a recharge: none. */
        final Map<Product, Integer> shares = new LinkedHashMap<>();
        /** Yuan. */
        int price;
        int payType;
        long time;
        boolean paid;
        /** What the payment reported, as the app sent it. */
        String result;
    }

    private final StubServer server;
    private final DbmRoutes shop;
    final Map<String, Order> orders = new LinkedHashMap<>();
    /** The address given for a prize (a period's id): region and street. */
    private final Map<Long, String> addresses = new HashMap<>();

    private DbmBuyRoutes(StubServer s) {
        server = s;
        shop = s.shop;
    }

    static void register(StubServer s) {
        DbmBuyRoutes r = new DbmBuyRoutes(s);
        s.routes.put("shop/checkCart", r::checkCart);
        s.routes.put("shop/order", r::order);
        s.routes.put("shop/rechargeOrder", r::rechargeOrder);
        s.routes.put("shop/payResult", r::payResult);
        s.routes.put("shop/recharges", r::recharges);
        s.routes.put("shop/myPrizes", r::myPrizes);
        s.routes.put("shop/prizeAddress", r::prizeAddress);
        s.routes.put("shop/uploadAvatar", r::uploadAvatar);
        s.routes.put("shop/uploadShowImage", r::uploadShowImage);
        s.routes.put("shop/submitShow", r::submitShow);
        s.routes.put("shop/nickname", r::nickname);
    }

    // ---- endpoints ----

    /** The cart's items as the shop stands now: sold out, or wanting more shares than remain, is invalid. */
    private String checkCart(Request req) {
        List<Object> checked = new ArrayList<>();
        for (Map<String, String> item : objects(req.param("items"))) {
            Product p = shop.products.get(Long.valueOf(item.get("id")));
            int remain = p == null ? 0 : remaining(p);
            int count = Integer.parseInt(item.get("bc"));
            checked.add(StubServer.map("id", Long.valueOf(item.get("id")), "np", p == null ? 0 : p.open().number,
                    "bc", count, "rc", remain, "iv", remain == 0 || count > remain));
        }
        return StubServer.ok("", checked);
    }

    /** An order for the items' shares, as many of each as remain; none left refuses it. */
    private String order(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return StubServer.refuse("请先登录");
        }
        Order o = newOrder(a);
        List<String> names = new ArrayList<>();
        for (Map<String, String> item : objects(req.param("items"))) {
            Product p = shop.products.get(Long.valueOf(item.get("id")));
            int count = p == null ? 0 : Math.min(Integer.parseInt(item.get("bc")), remaining(p));
            if (count > 0) {
                o.shares.put(p, count);
                o.price += count;
                names.add(p.name + "×" + count);
            }
        }
        if (o.shares.isEmpty()) {
            return StubServer.refuse("商品已售罄");
        }
        o.payType = Integer.parseInt(req.param("payType"));
        orders.put(o.number, o);
        return StubServer.ok("", orderInfo(o, "夺宝", String.join("，", names)));
    }

    private String rechargeOrder(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return StubServer.refuse("请先登录");
        }
        int amount = Integer.parseInt(req.param("amount"));
        if (amount <= 0) {
            return StubServer.refuse("充值金额有误");
        }
        Order o = newOrder(a);
        o.price = amount;
        orders.put(o.number, o);
        return StubServer.ok("", orderInfo(o, "夺宝币充值", amount + "个夺宝币"));
    }

    /** The payment's outcome; the first paid report buys the shares or adds the coins. Answers the coins. */
    private String payResult(Request req) {
        Account a = server.currentUser(req);
        Order o = orders.get(req.param("orderId"));
        if (a == null || o == null || o.account != a) {
            return StubServer.refuse("订单不存在");
        }
        o.result = req.param("result");
        if (Boolean.parseBoolean(req.param("success")) && !o.paid) {
            o.paid = true;
            if (o.shares.isEmpty()) {
                a.coins += o.price;
            }
            for (Map.Entry<Product, Integer> e : o.shares.entrySet()) {
                shop.buy(a.userId, e.getKey(), e.getValue(), System.currentTimeMillis());
            }
        }
        return StubServer.ok("", StubServer.map("cn", a.coins));
    }

    /** The caller's recharge orders, the latest first. */
    private String recharges(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return StubServer.refuse("请先登录");
        }
        List<Object> rows = new ArrayList<>();
        List<Order> all = new ArrayList<>(orders.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Order o = all.get(i);
            if (o.account == a && o.shares.isEmpty()) {
                rows.add(StubServer.map("on", o.number, "am", o.price,
                        "tm", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.time)), "st", o.paid ? 1 : 0));
            }
        }
        return StubServer.ok("", page(rows, req.param("page")));
    }

    /** The periods the caller won, the latest first, with the address given (rm) and 5 once shown (st). */
    private String myPrizes(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return StubServer.refuse("请先登录");
        }
        List<Period> won = new ArrayList<>();
        for (Product p : shop.products.values()) {
            for (Period period : p.periods) {
                if (period.revealed() && period.winner.userId == a.userId) {
                    won.add(period);
                }
            }
        }
        won.sort((x, y) -> Long.compare(y.reveal, x.reveal));
        List<Object> rows = new ArrayList<>();
        for (Period period : won) {
            Map<String, Object> prize = shop.prize(req, period);
            prize.put("rm", addresses.get(period.id));
            prize.put("st", shown(period) ? 5 : 0);
            rows.add(prize);
        }
        return StubServer.ok("", page(rows, req.param("page")));
    }

    /** Where a prize goes: every field of the address must be there. */
    private String prizeAddress(Request req) {
        Period period = prize(req);
        if (period == null) {
            return StubServer.refuse("奖品不存在");
        }
        Map<String, String> address = fields(req.param("address"));
        for (String key : ADDRESS_KEYS) {
            if (address.get(key) == null || address.get(key).trim().isEmpty()) {
                return StubServer.refuse("收货地址不完整");
            }
        }
        addresses.put(period.id, address.get("pv") + address.get("ad"));
        return StubServer.ok("收货地址已提交", null);
    }

    private String uploadAvatar(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return StubServer.refuse("请先登录");
        }
        return upload(req, "avatar" + a.userId, a);
    }

    private String uploadShowImage(Request req) {
        if (prize(req) == null) {
            return StubServer.refuse("奖品不存在");
        }
        return upload(req, "show" + req.param("prizeId"), null);
    }

    /** A show of a prize not yet shown, with a title and a text; images: the uploaded pictures' addresses. */
    private String submitShow(Request req) {
        Period period = prize(req);
        if (period == null) {
            return StubServer.refuse("奖品不存在");
        }
        if (shown(period)) {
            return StubServer.refuse("该奖品已晒单");
        }
        String title = req.param("title");
        String comment = req.param("comment");
        if (title == null || title.isEmpty() || comment == null || comment.isEmpty()) {
            return StubServer.refuse("标题和内容不能为空");
        }
        String images = req.param("images");
        shop.addShow(period, title, comment,
                images == null || images.isEmpty() ? new ArrayList<>() : Arrays.asList(images.split(",")));
        return StubServer.ok("晒单成功", StubServer.map("msg", "晒单成功，感谢您的分享"));
    }

    private String nickname(Request req) {
        Account a = server.currentUser(req);
        String nick = req.param("nick");
        if (a == null) {
            return StubServer.refuse("请先登录");
        }
        if (nick == null || nick.trim().isEmpty()) {
            return StubServer.refuse("昵称不能为空");
        }
        a.nickname = nick;
        return StubServer.ok("昵称修改成功", null);
    }

    // ---- state ----

    private Order newOrder(Account a) {
        Order o = new Order();
        o.time = System.currentTimeMillis();
        o.number = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.time)) + (orders.size() + 1);
        o.account = a;
        return o;
    }

    private static int remaining(Product p) {
        return p.shares - p.open().sold;
    }

    /** The period named by prizeId when the caller won it, else null. */
    private Period prize(Request req) {
        Account a = server.currentUser(req);
        long id = Long.parseLong(req.param("prizeId"));
        for (Product p : shop.products.values()) {
            for (Period period : p.periods) {
                if (period.id == id && a != null && period.revealed() && period.winner.userId == a.userId) {
                    return period;
                }
            }
        }
        return null;
    }

    private boolean shown(Period period) {
        for (DbmRoutes.Show s : shop.shows) {
            if (s.period == period) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the first picture of a multipart body, as the picture of the account given (avatarOf);
     * answers the address it is served under.
     */
    private String upload(Request req, String name, Account avatarOf) {
        byte[] body = req.body;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        int end = text.indexOf("\r\n--", start + 4);
        if (start < 0 || end < 0) {
            return StubServer.refuse("没有收到图片");
        }
        String url = req.self() + "images/" + name + "-" + (server.uploads.size() + 1) + ".jpg";
        server.uploads.put(url, Arrays.copyOfRange(body, start + 4, end));
        if (avatarOf != null) {
            avatarOf.head = url;
        }
        return StubServer.ok("上传成功", url);
    }

    private static Map<String, Object> orderInfo(Order o, String subject, String body) {
        return StubServer.map("sj", subject, "bd", body, "pr", o.price, "on", o.number);
    }

    /** Page number `page` (from 0) of the rows. */
    private static List<Object> page(List<Object> rows, String page) {
        int from = Math.min(Math.max(0, Integer.parseInt(page)) * StubServer.PAGE_SIZE, rows.size());
        return rows.subList(from, Math.min(from + StubServer.PAGE_SIZE, rows.size()));
    }

    /** The flat objects of a JSON array, each as its string and number fields. */
    private static List<Map<String, String>> objects(String json) {
        List<Map<String, String>> list = new ArrayList<>();
        Matcher m = JSON_OBJECT.matcher(json == null ? "" : json);
        while (m.find()) {
            list.add(fields(m.group()));
        }
        return list;
    }

    /** The string and number fields of a flat JSON object, as text. */
    static Map<String, String> fields(String json) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher m = JSON_FIELD.matcher(json == null ? "" : json);
        while (m.find()) {
            fields.put(m.group(1), m.group(2) != null ? unescape(m.group(2)) : m.group(3));
        }
        return fields;
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            c = s.charAt(++i);
            if (c == 'u') {
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                sb.append(c == 'n' ? '\n' : c == 't' ? '\t' : c); // \" \\ \/ as themselves
            }
        }
        return sb.toString();
    }
}
