/*
 * Each loadUrl or postUrl records the URL with the shadow's history, keeps or drops a form body
 * for it, and hands it to open. open queues one task on the main looper; the page is only fetched
 * and the clients only called once the looper runs, so tests must idle the looper or wait. Reload
 * and going back re-open the shadow's original URL, so a posted page is posted again with the same
 * body. The fetched page text stays in the package-visible field for tests to read.
 */
package cn.eltelio.zqb;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test support: a WebView that fetches its pages from the stub server on the loopback address, as
 * the engine would, and tells the page's clients (started, progress, title, error, finished). A host
 * name of the hosts entries is reached at the stub server it names, asked as that host; other hosts
 * are unreachable. Going back shows the previous page again; clearing the history keeps the
 * page shown, as a browser does.
 */
@Implements(WebView.class)
public class BrowserShadow extends ShadowWebView {
    /**
     * Non-greedy and without DOTALL, so only the first title on a single line is reported.
     */
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>");
    /** The device's hosts entries: a host name and the stub server it leads to. */
    static final Map<String, InetSocketAddress> hosts = new HashMap<>();

    @RealObject
    private WebView view;
    /**
     * Form bodies keyed by URL, so reload and goBack re-send a POST that loadUrl would otherwise
     * turn into a GET.
     */
    private final Map<String, byte[]> posted = new HashMap<>();
    /** The page shown, as the server sent it. */
    String page;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        // A plain load of a URL that was posted before must not re-send the old body.
        posted.remove(url);
        pushEntryToHistory(url);
        open(url);
    }

    @Implementation
    protected void postUrl(String url, byte[] data) {
        // The base loadUrl is used for POSTs too, so the last loaded URL names the posted address.
        super.loadUrl(url);
        posted.put(url, data);
        pushEntryToHistory(url);
        open(url);
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        // Re-fetches with the stored body if the page was posted.
        open(getOriginalUrl());
    }

    @Implementation
    @Override
    protected void goBack() {
        super.goBack();
        // After the base goBack has stepped back in the history, the original URL names the
        // previous page, which is fetched again.
        open(getOriginalUrl());
    }

    @Implementation
    @Override
    protected void clearHistory() {
        // Read before the base clearHistory empties the history; pushing it back leaves the shown
        // page as the only entry.
        String url = getOriginalUrl();
        super.clearHistory();
        pushEntryToHistory(url);
    }

    /** A tap on a link of the page: the app may take it, else the page goes there. */
    void follow(String url) {
        if (!getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            // Goes through the shadowed loadUrl, so the link is fetched and its callbacks run like
            // any other load.
            view.loadUrl(url);
        }
    }

    private void open(String url) {
        // Posting makes the callbacks arrive after loadUrl has returned, as with a real engine;
        // the fetch itself then blocks the main looper until the server answers.
        new Handler(Looper.getMainLooper()).post(() -> {
            WebViewClient client = getWebViewClient();
            client.onPageStarted(view, url, null);
            // Progress is only ever reported as 10 and then 100.
            getWebChromeClient().onProgressChanged(view, 10);
            try {
                page = fetch(url, posted.get(url));
                Matcher title = TITLE.matcher(page);
                if (title.find()) {
                    getWebChromeClient().onReceivedTitle(view, title.group(1));
                }
            } catch (IOException e) {
                // Cleared so a failed load never leaves the previous page's text behind.
                page = null;
                client.onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url);
            }
            // The final progress and onPageFinished run after an error too, as a browser does.
            getWebChromeClient().onProgressChanged(view, 100);
            client.onPageFinished(view, url);
        });
    }

    private static String fetch(String url, byte[] form) throws IOException {
        String host = Uri.parse(url).getHost();
        InetSocketAddress server = hosts.get(host);
        // The loopback address is fetched directly; any other host without a hosts entry fails
        // like an unreachable network.
        if (server == null && !"127.0.0.1".equals(host)) {
            throw new IOException("unreachable in tests: " + url);
        }
        URL target = new URL(url);
        if (target.getPath().isEmpty()) { // an address without a path asks for "/"
            target = new URL(target, "/" + target.getFile());
        }
        // Through an HTTP proxy the request goes to the mapped server but carries the full URL, so
        // the server sees the original host name.
        HttpURLConnection conn = (HttpURLConnection) (server == null ? target.openConnection()
                : target.openConnection(new Proxy(Proxy.Type.HTTP, server))); // sent to that server, naming the host
        if (form != null) {
            // Setting output makes HttpURLConnection send a POST with the body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form);
            }
        }
        // getInputStream throws IOException on an error status such as 404, which open reports as
        // a connect error.
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }
}
