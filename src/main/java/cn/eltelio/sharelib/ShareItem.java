/*
 * A serializable list entry, filled from the server's JSON and passed whole to
 * ShareWebViewActivity as an intent extra. Its two checks decide which entries ShortUrlTask sends
 * for shortening and which link ShareContext shares.
 */
package cn.eltelio.sharelib;

import java.io.Serializable;

/**
 * An entry of the share-to-earn list. type: 0 share the page, 1 open a web page, 2 download an
 * APK, 3 share the page on the apps only (no browsers, no copy link, no "more"). platforms: the
 * share codes offered, comma separated (0 Moments, 1 QQ Browser, 2 UC, 3 WeChat friend, 4 QQ,
 * 5 QZone, 6 Weibo, 7 copy link, 8 more).
 */
public class ShareItem implements Serializable {
	/** Shared links longer than this are sent as their short link: a share text has little room. */
	static final int MAX_URL_LENGTH = 50;

	public long id;
	public int type;
	public String title;
	public String url;
	public String platforms;
	/** Pictures shown in the list, up to three. */
	public String[] images;
	/** The short link of url, once the server made one. */
	public String shortUrl;

	public String getUrl() {
		return url;
	}

	public boolean needShortUrl() {
		// Only page-sharing types 0 and 3 qualify, and only past the limit: a 51-character url
		// needs shortening, a 50-character one does not.
		return (type == 0 || type == 3) && url != null && url.length() > MAX_URL_LENGTH;
	}

	public boolean hasShortUrl() {
		return shortUrl != null && shortUrl.length() > 0;
	}
}
