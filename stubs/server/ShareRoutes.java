/*
 * The stub server's share-to-earn list (cn.eltelio.sharelib) and push binding: the list's
 * settings (with the rules page's address), the list a page at a time (pages count from 0, PAGE_SIZE
 * a page), short links for long ones, and the push ids the app reports. Beside the API it serves
 * plain pages: /sharepage/rules (the rules), /sharepage/ID (an entry's page) and /s/CODE (a short
 * link, redirecting to its long one).
 * Seed records (seed.txt, "# share-to-earn list" part): share, shareconfig, sharerule.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.StubServer.Request;

public final class ShareRoutes {
    private final StubServer server;
    /** Seeded entries: ID TYPE PLATFORMS PAGE TITLE. */
    private final List<String[]> entries = new ArrayList<>();
    private final Map<String, String> config = new LinkedHashMap<>();
    private final List<String> rules = new ArrayList<>();
    private final Map<String, String> codeByUrl = new HashMap<>();
    private final Map<String, String> urlByCode = new HashMap<>();
    /** The push ids reported, "userId/channelId" in report order. */
    private final List<String> pushBindings = new ArrayList<>();

    ShareRoutes(StubServer s, Path seed) throws IOException {
        server = s;
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 2);
            if (f[0].equals("share")) {
                entries.add(line.trim().split("\\s+", 6));
            } else if (f[0].equals("shareconfig")) {
                String[] kv = f[1].split("\\s+", 2);
                config.put(kv[0], kv[1]);
            } else if (f[0].equals("sharerule")) {
                rules.add(f[1]);
            }
        }
        s.routes.put("getShareConfig", this::getShareConfig);
        s.routes.put("getShareList", this::getShareList);
        s.routes.put("shortenUrls", this::shortenUrls);
        s.routes.put("bindPush", this::bindPush);
        s.http.createContext("/sharepage/", this::page);
        s.http.createContext("/s/", this::redirect);
    }

    /** The push ids the app reported, "userId/channelId" in report order. */
    public List<String> pushBindings() {
        synchronized (server) {
            return new ArrayList<>(pushBindings);
        }
    }

    private String getShareConfig(Request req) {
        Map<String, Object> c = new LinkedHashMap<>(config);
        c.put("ruleUrl", req.self() + "sharepage/rules");
        return StubServer.ok("", c);
    }

    private String getShareList(Request req) {
        int page = Math.max(0, Integer.parseInt(req.param("page")));
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = page * StubServer.PAGE_SIZE; i < Math.min((page + 1) * StubServer.PAGE_SIZE, entries.size()); i++) {
            String[] f = entries.get(i);
            List<String> images = new ArrayList<>();
            for (char n = 'a'; n <= 'c'; n++) {
                images.add(req.self() + "images/share" + f[1] + n + ".png");
            }
            items.add(StubServer.map("id", Long.valueOf(f[1]), "type", Integer.valueOf(f[2]), "platforms", f[3],
                    "url", req.self() + f[4], "title", f[5], "images", images));
        }
        return StubServer.ok("", items);
    }

    /** urls: one a line. The same long link always gets the same short one. */
    private String shortenUrls(Request req) {
        List<Map<String, Object>> answer = new ArrayList<>();
        for (String url : req.param("urls").split("\n")) {
            if (url.isEmpty()) {
                continue;
            }
            String code = codeByUrl.get(url);
            if (code == null) {
                code = Integer.toString(codeByUrl.size() + 1, 36);
                codeByUrl.put(url, code);
                urlByCode.put(code, url);
            }
            answer.add(StubServer.map("longUrl", url, "shortUrl", req.self() + "s/" + code));
        }
        return StubServer.ok("", answer);
    }

    /** A failed bind (errorCode other than 0) is refused, so the app reports its next bind. */
    private String bindPush(Request req) {
        if (!"0".equals(req.param("errorCode")) || req.param("userId") == null || req.param("channelId") == null) {
            return StubServer.refuse("推送绑定失败");
        }
        pushBindings.add(req.param("userId") + "/" + req.param("channelId"));
        return StubServer.ok("", null);
    }

    private void page(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/sharepage/".length());
        StringBuilder body = new StringBuilder();
        synchronized (server) {
            if (name.equals("rules")) {
                body.append("<h3>").append(config.getOrDefault("ruleTitle", "")).append("</h3>");
                for (String rule : rules) {
                    body.append("<p>").append(rule).append("</p>");
                }
            } else {
                for (String[] f : entries) {
                    if (f[1].equals(name)) {
                        body.append("<h3>").append(f[5]).append("</h3>");
                    }
                }
            }
        }
        if (body.length() == 0) {
            send(ex, 404, null);
            return;
        }
        send(ex, 200, "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>");
    }

    private void redirect(HttpExchange ex) throws IOException {
        String url;
        synchronized (server) {
            url = urlByCode.get(ex.getRequestURI().getPath().substring("/s/".length()));
        }
        if (url == null) {
            send(ex, 404, null);
            return;
        }
        ex.getResponseHeaders().set("Location", url);
        send(ex, 302, null);
    }

    private static void send(HttpExchange ex, int status, String html) throws IOException {
        byte[] bytes = html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
