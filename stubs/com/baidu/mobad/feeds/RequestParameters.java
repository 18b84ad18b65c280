// Stand-in for Baidu Mobads' native feed request options (com.baidu.mobad.feeds.RequestParameters).
package com.baidu.mobad.feeds;

public final class RequestParameters {

    /** Whether an ad's download asks the user first. */
    final boolean confirmDownloading;

    private RequestParameters(Builder builder) {
        confirmDownloading = builder.confirmDownloading;
    }

    public static final class Builder {
        private boolean confirmDownloading;

        public Builder confirmDownloading(boolean confirm) {
            confirmDownloading = confirm;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
