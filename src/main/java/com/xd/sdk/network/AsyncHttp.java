package com.xd.sdk.network;

/** HTTP transport (skeleton: the transport is being written). */
public class AsyncHttp {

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
}
