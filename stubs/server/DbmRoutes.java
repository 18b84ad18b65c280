/*
 * The stub server's lucky-draw shop, browsing part: products sold in numbered periods of
 * shares, the buys, the draw when a period sells out, latest results, past winners, the
 * calculation behind a result, shows, and users with their buys and wins. The buying part adds
 * buys through buy(...) and shows through addShow(...).
 *
 * The draw: each share of a period gets a code from 10000001 on, in buying order. The buy that
 * sells a period out fixes its result: the values (time of day as HHmmssSSS) of the shop's last
 * CALC_BUYS buys are added up, the lucky code is 10000001 + sum % shares, and its holder wins. The
 * result is revealed revealDelay after the sell-out; until then answers give the reveal time and
 * no winner. Lists paged by "page" count from 0; lists paged by "state" (1 starts over, 0 goes
 * on) remember per user how far they were sent.
 * Seed records (seed.txt, "# lucky-draw shop" part): shopreveal, shop, shopbuy, shopshow.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.StubServer.Account;
import server.StubServer.Request;

final class DbmRoutes {
    /** How many of the shop's latest buys the draw adds up. */
    static final int CALC_BUYS = 10;
    static final long FIRST_CODE = 10000001;

    static final class Product {
        long id;
        String name;
        int shares;
        int pictures;
        final List<Period> periods = new ArrayList<>();

        Period open() {
            return periods.get(periods.size() - 1);
        }
    }

    static final class Period {
        long id;
        Product product;
        int number;
        int sold;
        final List<Buy> buys = new ArrayList<>();
        /** When it sold out (0: still open), when its result shows, and the result. */
        long soldOut;
        long reveal;
        long luckyCode;
        Buy winner;
        List<Buy> calculation;

        boolean revealed() {
            return soldOut > 0 && System.currentTimeMillis() >= reveal;
        }

        /** The shares a user holds in this period. */
        int sharesOf(long userId) {
            int n = 0;
            for (Buy b : buys) {
                n += b.userId == userId ? b.count : 0;
            }
            return n;
        }
    }

    static final class Buy {
        long id;
        long userId;
        Period period;
        int count;
        long time;
        long firstCode;
    }

    static final class Show {
        long id;
        Period period;
        String title;
        String content;
        /** Picture addresses; a bare name is a picture this server draws. */
        List<String> pictures;
    }

    private final StubServer server;
    final Map<Long, Product> products = new LinkedHashMap<>();
    /** Every buy, oldest first. */
    final List<Buy> buys = new ArrayList<>();
    final List<Show> shows = new ArrayList<>();
    private final Map<String, Integer> sent = new HashMap<>(); // "list:user" -> rows sent
    long revealDelay = 180000;
    private long nextId = 1;

    DbmRoutes(StubServer s, Path seed) throws IOException {
        server = s;
        long start = System.currentTimeMillis();
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 6);
            switch (f[0]) {
                case "shopreveal": // shopreveal SECONDS: from a sell-out to its result
                    revealDelay = Long.parseLong(f[1]) * 1000;
                    break;
                case "shop": { // shop ID SHARES PICTURES NAME
                    Product p = new Product();
                    p.id = Long.parseLong(f[1]);
                    p.shares = Integer.parseInt(f[2]);
                    p.pictures = Integer.parseInt(f[3]);
                    p.name = f[4];
                    products.put(p.id, p);
                    openPeriod(p);
                    break;
                }
                case "shopbuy": // shopbuy MINUTES_AGO USER_ID PRODUCT_ID COUNT, oldest first
                    buy(Long.parseLong(f[2]), products.get(Long.valueOf(f[3])), Integer.parseInt(f[4]),
                            start - Long.parseLong(f[1]) * 60000);
                    break;
                case "shopshow": { // shopshow PRODUCT_ID PERIOD PICTURES TITLE CONTENT: by the period's winner
                    Period period = products.get(Long.valueOf(f[1])).periods.get(Integer.parseInt(f[2]) - 1);
                    List<String> pictures = new ArrayList<>();
                    for (int i = 1; i <= Integer.parseInt(f[3]); i++) {
                        pictures.add("show" + nextId + "-" + i + ".png");
                    }
                    addShow(period, f[4], f[5], pictures);
                    break;
                }
                default:
            }
        }
        s.routes.put("shop/product", this::product);
        s.routes.put("shop/productBuyRecords", this::productBuyRecords);
        s.routes.put("shop/userBuyRecords", this::userBuyRecords);
        s.routes.put("shop/userWinRecords", this::userWinRecords);
        s.routes.put("shop/userShows", this::userShows);
        s.routes.put("shop/shows", this::shows);
        s.routes.put("shop/user", this::user);
        s.routes.put("shop/luckyUsers", this::luckyUsers);
        s.routes.put("shop/calculation", this::calculation);
        s.routes.put("shop/latestResults", this::latestResults);
    }

    // ---- state ----

    private void openPeriod(Product p) {
        Period period = new Period();
        period.id = nextId++;
        period.product = p;
        period.number = p.periods.size() + 1;
        p.periods.add(period);
    }

    /**
     * Up to count shares of the product's open period, as many as remain. The buy that sells the
     * period out draws it, and the next period opens.
     */
    Buy buy(long userId, Product p, int count, long time) {
        Period period = p.open();
        Buy b = new Buy();
        b.id = nextId++;
        b.userId = userId;
        b.period = period;
        b.count = Math.min(count, p.shares - period.sold);
        b.time = time;
        b.firstCode = FIRST_CODE + period.sold;
        period.sold += b.count;
        period.buys.add(b);
        buys.add(b);
        if (period.sold == p.shares) {
            draw(period, time);
            openPeriod(p);
        }
        return b;
    }

    private void draw(Period period, long time) {
        period.soldOut = time;
        period.reveal = (time / 1000 + 1) * 1000 + revealDelay;
        period.calculation = new ArrayList<>();
        long sum = 0;
        for (int i = buys.size() - 1; i >= 0 && period.calculation.size() < CALC_BUYS; i--) {
            period.calculation.add(buys.get(i));
            sum += Long.parseLong(new SimpleDateFormat("HHmmssSSS").format(new Date(buys.get(i).time)));
        }
        period.luckyCode = FIRST_CODE + sum % period.product.shares;
        for (Buy b : period.buys) {
            if (period.luckyCode < b.firstCode + b.count) {
                period.winner = b;
                break;
            }
        }
    }

    Show addShow(Period period, String title, String content, List<String> pictures) {
        Show show = new Show();
        show.id = nextId++;
        show.period = period;
        show.title = title;
        show.content = content;
        show.pictures = pictures;
        shows.add(show);
        return show;
    }

    // ---- endpoints ----

    /** A product in one period (0: the open one). */
    private String product(Request req) {
        Period period = period(req);
        if (period == null) {
            return StubServer.refuse("商品不存在");
        }
        Product p = period.product;
        List<String> pictures = new ArrayList<>();
        for (int i = 1; i <= p.pictures; i++) {
            pictures.add(picture(req, "shop" + p.id + "-" + i + ".png"));
        }
        Map<String, Object> d = StubServer.map("id", p.id, "rid", p.id, "np", period.number,
                "cnp", p.open().number, "pn", p.name, "iu", pictures.get(0), "ims", String.join(",", pictures),
                "tc", p.shares, "rc", p.shares - period.sold, "svt", time(System.currentTimeMillis()),
                "dh", "<p>" + p.name + "：每期" + p.shares + "人次，满员后揭晓。</p><img src=\"" + pictures.get(0) + "\"/>");
        if (period.soldOut > 0) {
            d.put("rt", time(period.reveal));
        }
        return StubServer.ok("", d);
    }

    /** The buys of a product's period, the latest first. */
    private String productBuyRecords(Request req) {
        Period period = period(req);
        if (period == null) {
            return StubServer.refuse("商品不存在");
        }
        List<Object> rows = new ArrayList<>();
        for (int i = period.buys.size() - 1; i >= 0; i--) {
            Buy b = period.buys.get(i);
            rows.add(StubServer.map("pz", prize(req, period), "bc", b.count, "us", user(req, b.userId, b.time, 0)));
        }
        return StubServer.ok("", page(rows, req.param("page")));
    }

    private String userBuyRecords(Request req) {
        long uid = Long.parseLong(req.param("userId"));
        List<Object> rows = new ArrayList<>();
        for (int i = buys.size() - 1; i >= 0; i--) {
            Buy b = buys.get(i);
            if (b.userId == uid) {
                rows.add(StubServer.map("pz", prize(req, b.period), "bc", b.count));
            }
        }
        return StubServer.ok("", next("buys:" + uid, req.param("state"), rows));
    }

    private String userWinRecords(Request req) {
        long uid = Long.parseLong(req.param("userId"));
        List<Object> rows = new ArrayList<>();
        for (Period period : revealed(0)) {
            if (period.winner.userId == uid) {
                rows.add(StubServer.map("pz", prize(req, period), "bc", period.sharesOf(uid)));
            }
        }
        return StubServer.ok("", next("wins:" + uid, req.param("state"), rows));
    }

    /** The shows of one user (showId 0: all of them). */
    private String userShows(Request req) {
        long uid = Long.parseLong(req.param("userId"));
        long showId = Long.parseLong(req.param("showId"));
        List<Object> rows = new ArrayList<>();
        for (int i = shows.size() - 1; i >= 0; i--) {
            Show s = shows.get(i);
            if (s.period.winner.userId == uid && (showId == 0 || s.id == showId)) {
                rows.add(show(req, s));
            }
        }
        return StubServer.ok("", next("shows:" + uid, req.param("state"), rows));
    }

    /** Shows, the latest first, of one user and/or one product (0: any). */
    private String shows(Request req) {
        long uid = Long.parseLong(req.param("userId"));
        long productId = Long.parseLong(req.param("productId"));
        List<Object> rows = new ArrayList<>();
        for (int i = shows.size() - 1; i >= 0; i--) {
            Show s = shows.get(i);
            if ((uid == 0 || s.period.winner.userId == uid) && (productId == 0 || s.period.product.id == productId)) {
                rows.add(show(req, s));
            }
        }
        return StubServer.ok("", page(rows, req.param("page")));
    }

    private String user(Request req) {
        long uid = Long.parseLong(req.param("userId"));
        if (account(uid) == null) {
            return StubServer.refuse("用户不存在");
        }
        return StubServer.ok("", user(req, uid, 0, 0));
    }

    /** A product's revealed periods with their winners, the latest first. */
    private String luckyUsers(Request req) {
        List<Object> rows = new ArrayList<>();
        for (Period period : revealed(Long.parseLong(req.param("productId")))) {
            rows.add(StubServer.map("pz", prize(req, period), "bc", period.sharesOf(period.winner.userId)));
        }
        return StubServer.ok("", page(rows, req.param("page")));
    }

    /** The buys the draw of the product's latest revealed period added up, the latest first. */
    private String calculation(Request req) {
        List<Period> periods = revealed(Long.parseLong(req.param("prizeId")));
        if (periods.isEmpty()) {
            return StubServer.refuse("尚未揭晓");
        }
        List<Object> rows = new ArrayList<>();
        for (Buy b : periods.get(0).calculation) {
            rows.add(StubServer.map("tm", b.time, "info", String.format("No.%06d ", b.id)
                    + nickname(b.userId) + " 参与 " + b.period.product.name + " " + b.count + "人次"));
        }
        return StubServer.ok("", rows);
    }

    /** Sold-out periods of every product, the latest sell-out first: counting down, or with their winner. */
    private String latestResults(Request req) {
        List<Period> periods = new ArrayList<>();
        for (Product p : products.values()) {
            for (Period period : p.periods) {
                if (period.soldOut > 0) {
                    periods.add(period);
                }
            }
        }
        periods.sort((a, b) -> Long.compare(b.soldOut, a.soldOut));
        List<Object> rows = new ArrayList<>();
        for (Period period : periods) {
            Map<String, Object> item = StubServer.map("id", period.product.id, "np", period.number,
                    "pn", period.product.name, "iu", picture(req, "shop" + period.product.id + "-1.png"),
                    "rt", time(period.reveal), "svt", time(System.currentTimeMillis()));
            if (period.revealed()) {
                item.put("wn", winner(req, period));
            }
            rows.add(item);
        }
        return StubServer.ok("", page(rows, req.param("page")));
    }

    // ---- answers ----

    /** The period named by productId and periods (0: the open one), or null. */
    private Period period(Request req) {
        Product p = products.get(Long.valueOf(req.param("productId")));
        int number = Integer.parseInt(req.param("periods"));
        if (p == null || number < 0 || number > p.periods.size()) {
            return null;
        }
        return number == 0 ? p.open() : p.periods.get(number - 1);
    }

    /** Revealed periods, of one product or (0) of all, the latest reveal first. */
    private List<Period> revealed(long productId) {
        List<Period> periods = new ArrayList<>();
        for (Product p : products.values()) {
            for (Period period : p.periods) {
                if ((productId == 0 || p.id == productId) && period.revealed()) {
                    periods.add(period);
                }
            }
        }
        periods.sort((a, b) -> Long.compare(b.reveal, a.reveal));
        return periods;
    }

    /** A period as the app's PrizeInfo: its winner once revealed, its reveal time once sold out. */
    Map<String, Object> prize(Request req, Period period) {
        Map<String, Object> d = StubServer.map("id", period.id, "pid", period.product.id, "np", period.number,
                "pn", period.product.name, "iu", picture(req, "shop" + period.product.id + "-1.png"),
                "svt", time(System.currentTimeMillis()));
        if (period.soldOut > 0) {
            d.put("ot", time(period.reveal));
        }
        if (period.revealed()) {
            d.put("wn", winner(req, period));
        }
        return d;
    }

    private Map<String, Object> winner(Request req, Period period) {
        long uid = period.winner.userId;
        return user(req, uid, period.reveal, period.sharesOf(uid));
    }

    /** A user as the app's PrizeRecord; time: of the buy or the win. */
    Map<String, Object> user(Request req, long uid, long time, int shares) {
        Account a = account(uid);
        return StubServer.map("uid", uid, "nick", nickname(uid), "head",
                a != null && a.head != null ? a.head : picture(req, "head" + uid + ".png"),
                "cs", shares, "tm", time);
    }

    Map<String, Object> show(Request req, Show s) {
        List<String> pictures = new ArrayList<>();
        for (String name : s.pictures) {
            pictures.add(name.contains("://") ? name : picture(req, name));
        }
        return StubServer.map("pz", prize(req, s.period), "tn", s.title, "ct", s.content,
                "ims", String.join(",", pictures));
    }

    private Account account(long uid) {
        for (Account a : server.accounts.values()) {
            if (a.userId == uid) {
                return a;
            }
        }
        return null;
    }

    private String nickname(long uid) {
        Account a = account(uid);
        return a != null ? a.nickname : String.valueOf(uid);
    }

    static String picture(Request req, String name) {
        return req.self() + "images/" + name;
    }

    /** "yyyyMMddHHmmss" and two zero digits, as the app reads times. */
    static String time(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis)) + "00";
    }

    /** Page number `page` (from 0) of the rows. */
    private static List<Object> page(List<Object> rows, String page) {
        int from = Math.min(Math.max(0, Integer.parseInt(page)) * StubServer.PAGE_SIZE, rows.size());
        return rows.subList(from, Math.min(from + StubServer.PAGE_SIZE, rows.size()));
    }

    /** The first page when state is 1, else the page after those this list has sent. */
    private List<Object> next(String list, String state, List<Object> rows) {
        int from = "1".equals(state) ? 0 : Math.min(sent.getOrDefault(list, 0), rows.size());
        List<Object> page = rows.subList(from, Math.min(from + StubServer.PAGE_SIZE, rows.size()));
        sent.put(list, from + page.size());
        return page;
    }
}
