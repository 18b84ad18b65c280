/*
 * One pair from the shortenUrls answer; ShortUrlCallback matches it to items by longUrl.
 */
package cn.eltelio.sharelib;

/** A long link and the short link the server made for it. */
public class UrlStatus {
	public String longUrl;
	public String shortUrl;
}
