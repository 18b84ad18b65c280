/*
 * List entry for an app mapped from short JSON keys: id, title, image, package name, status, tip,
 * a hot flag, rating and like count.
 */
package unnamed;

public final class AppItem {
	@JsonField(value = "id")
	public long itemId;
	@JsonField(value = "tn")
	public String title;
	@JsonField(value = "iu")
	public String imageUrl;
	@JsonField(value = "pn")
	public String packageName;
	@JsonField(value = "st")
	public int status;
	@JsonField(value = "ti")
	public String tip;
	@JsonField(value = "h")
	public boolean hot;
	@JsonField(value = "sl")
	public int rating;
	@JsonField(value = "lc")
	public int likeCount;
}
