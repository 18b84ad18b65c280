/*
 * Stand-in for the coin shop's part of the app's backend (see StubServer): exchanging a product
 * for coins, the order that makes, and the buyer's shipping addresses. The products are seeded
 * in seed.txt ("product" lines, read by product()); the orders live in memory.
 */
package server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import server.StubServer.Account;
import server.StubServer.Request;

final class ShopRoutes {
    /** The keys of an address, as the app's ShippingAddress writes them, besides "id". */
    private static final String[] ADDRESS_KEYS = {"nm", "ph", "pv", "ad", "pc"};

    private final StubServer server;
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextAddressId = 1;

    private static final class Order {
        final Account owner;
        final Map<String, Object> data;

        Order(Account owner, Map<String, Object> data) {
            this.owner = owner;
            this.data = data;
        }
    }

    private ShopRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer s) {
        ShopRoutes shop = new ShopRoutes(s);
        s.routes.put("exchangeProduct", shop::exchangeProduct);
        s.routes.put("getOrderDetail", shop::getOrderDetail);
        s.routes.put("addAddress", shop::addAddress);
        s.routes.put("updateAddress", shop::updateAddress);
    }

    /**
     * A seed line "product ID PRICE REMAINING TYPE NAME INTRODUCTION" as the app reads a product.
     * TYPE is what the buyer hands over: 1 a shipping address, 2 a QQ number, 3 a phone number,
     * 4 an Alipay account, 5 a Tenpay account, 6 a bank account; any other, nothing (a card comes back).
     */
    static Map<String, Object> product(String line) {
        String[] f = line.trim().split("\\s+", 7);
        return StubServer.map("ProductID", Long.valueOf(f[1]), "SalePrice", Float.valueOf(f[2]),
                "RemainCount", Integer.valueOf(f[3]), "SaleCount", 0, "type", Integer.valueOf(f[4]),
                "ProductName", f[5], "Introduction", f.length > 6 ? f[6] : "");
    }

    /**
     * Takes the price from the caller's coins once and makes an order: a copy of the product with
     * what the buyer gave ("ea"), the remark ("Remark") and its state. A card (a product of no
     * account type) is issued at once, with number, password and the address where it is used;
     * the others wait for the shop to deliver them. The answer's data is the order's id.
     */
    private String exchangeProduct(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return StubServer.refuse("请先登录");
        }
        Map<String, Object> product = null;
        for (Map<String, Object> p : server.products) {
            if (String.valueOf(p.get("ProductID")).equals(req.param("productId"))) {
                product = p;
            }
        }
        if (product == null) {
            return StubServer.refuse("商品不存在");
        }
        if (a.password != null && !a.password.isEmpty() && !a.password.equals(req.param("tradePwd"))) {
            return StubServer.refuse("密码错误");
        }
        int remain = (Integer) product.get("RemainCount");
        if (remain <= 0) {
            return StubServer.refuse("库存不足");
        }
        int price = Math.round((Float) product.get("SalePrice"));
        if (a.coins < price) {
            return StubServer.refuse("金币不足，还差" + (price - a.coins) + "金币");
        }
        a.coins -= price;
        product.put("RemainCount", remain - 1);
        product.put("SaleCount", (Integer) product.get("SaleCount") + 1);

        long id = orders.size() + 1;
        Map<String, Object> order = new LinkedHashMap<>(product);
        int type = (Integer) product.get("type");
        boolean card = type < 1 || type > 6;
        order.put("ea", req.param("account"));
        order.put("Remark", req.param("ps"));
        order.put("Created", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        order.put("OpenType", card ? 2 : 0); // 2: the card's address opens at once
        order.put("Status", card ? 6 : 1); // 6 done, 1 being checked
        if (card) {
            order.put("CardNum", digits(16));
            order.put("Pwd", digits(8));
            order.put("Url", req.self() + "images/card.png?id=" + id);
        }
        orders.put(id, new Order(a, order));
        return StubServer.ok("兑换成功，消耗" + price + "金币，剩余" + a.coins + "金币", StubServer.map("id", id));
    }

    /** One of the caller's orders, by id. */
    private String getOrderDetail(Request req) {
        Order order = orders.get(Long.valueOf(req.param("id")));
        if (order == null || order.owner != server.currentUser(req)) {
            return StubServer.refuse("订单不存在");
        }
        return StubServer.ok("", order.data);
    }

    /** Adds an address to the caller's; the answer is the address with its new id. */
    private String addAddress(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return StubServer.refuse("请先登录");
        }
        Map<String, Object> address = StubServer.map("id", nextAddressId++);
        fill(address, req.param("address"));
        a.addresses.add(address);
        return StubServer.ok("收货地址已添加", address);
    }

    /** Replaces the fields of one of the caller's addresses, told by its id. */
    private String updateAddress(Request req) {
        Account a = server.currentUser(req);
        if (a == null) {
            return StubServer.refuse("请先登录");
        }
        Map<String, String> sent = DbmBuyRoutes.fields(req.param("address"));
        for (Map<String, Object> address : a.addresses) {
            if (String.valueOf(address.get("id")).equals(sent.get("id"))) {
                fill(address, req.param("address"));
                return StubServer.ok("收货地址已保存", null);
            }
        }
        return StubServer.refuse("收货地址不存在");
    }

    private static void fill(Map<String, Object> address, String json) {
        Map<String, String> sent = DbmBuyRoutes.fields(json);
        for (String key : ADDRESS_KEYS) {
            address.put(key, sent.get(key));
        }
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
