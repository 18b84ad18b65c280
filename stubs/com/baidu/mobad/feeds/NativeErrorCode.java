// Stand-in for Baidu Mobads' native feed error codes (com.baidu.mobad.feeds.NativeErrorCode).
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    /** No ad was returned for the request. */
    NO_AD
}
