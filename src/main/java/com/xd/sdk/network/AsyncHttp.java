/*
 * Runs HTTP GET and form POST requests off the caller's thread. get and post build the request,
 * send queues it on a shared cached thread pool, and fetch does the blocking exchange, turning
 * every failure into an HttpFailureException. The handler is called on that pool thread with
 * either onFailure or onSuccess, never both, so a handler that touches views must pass the work to
 * the main thread itself. Requests share nothing but the pool.
 */
package com.xd.sdk.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP transport: each request runs on a worker thread, and its handler hears the answer on that
 * same thread.
 */
public class AsyncHttp {
    /**
     * Cached pool: each request takes an idle thread or a new one, so the number of concurrent
     * requests has no limit and no request waits for another.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    /** An HTTP request that failed: no connection, or a status other than 2xx. */
    public static class HttpFailureException extends Exception {
        private final int statusCode;

        public HttpFailureException(int statusCode, String message, Throwable cause) {
            super(message, cause);
            this.statusCode = statusCode;
        }

        /** The HTTP status, or 0 when no answer came. */
        public int getStatusCode() {
            return statusCode;
        }
    }

    /** Receives the body of an answered request. */
    public static class AsyncHttpResponseHandler {
        public void onSuccess(String content) {
        }

        public void onFailure(HttpFailureException error) {
        }
    }

    public static void get(String url, AsyncHttpResponseHandler handler) {
        send(url, null, handler);
    }

    /** POSTs the parameters as a form; null values are left out. */
    public static void post(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
        // Entries are joined in the map's iteration order as key=value pairs, e.g. {a:"x y",
        // b:null} gives "a=x+y". If every value is null the body is empty, but the request is
        // still a POST because the form is non-null.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (p.getValue() != null) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(p.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8));
            }
        }
        send(url, form.toString(), handler);
    }

    private static void send(final String url, final String form, final AsyncHttpResponseHandler handler) {
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    // onSuccess is called outside the try, so an exception thrown by the handler
                    // is not reported through onFailure; it escapes the task on the pool thread.
                    body = fetch(url, form);
                } catch (HttpFailureException e) {
                    handler.onFailure(e);
                    return;
                }
                handler.onSuccess(body);
            }
        });
    }

    private static String fetch(String url, String form) throws HttpFailureException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting gives up after 15 s and each read after 30 s without data; both surface
            // as IOException and therefore as status 0.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                // try-with-resources closes the stream, so the whole body is written before
                // getResponseCode waits for the answer.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            // Integer division keeps only the status class: 200 and 204 give 2 and pass, while 304
            // gives 3 and 404 gives 4 and fail with that status.
            if (status / 100 != 2) {
                // HttpFailureException is a checked Exception that is neither IOException nor
                // RuntimeException, so the catch below lets it through with its real status.
                throw new HttpFailureException(status, conn.getResponseMessage(), null);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                // read returns -1 at end of stream, which ends the loop. The body is gathered
                // whole in memory and decoded as UTF-8, whatever charset the answer declares.
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
                return buf.toString("UTF-8");
            }
        } catch (IOException | RuntimeException e) {
            // Bad URLs, connection and timeout errors, and runtime errors all become status 0,
            // with the exception's text as the message.
            throw new HttpFailureException(0, String.valueOf(e), e);
        } finally {
            if (conn != null) {
                // Runs on every path, success or failure, after the body has been read.
                conn.disconnect();
            }
        }
    }
}
