/*
 * Group record mapped from short JSON keys, with pictureNames as its only array field; toString
 * serialises the whole object to JSON via JsonUtils.
 */
package unnamed;

import com.xd.sdk.utils.JsonUtils;

public final class GroupInfo {
	@JsonField(value = "id")
	public long groupId;
	@JsonField(value = "tn")
	public String title;
	@JsonField(value = "iu")
	public String imageUrl;
	@JsonField(value = "pn")
	public String[] pictureNames;
	@JsonField(value = "et")
	public int eventType;
	@JsonField(value = "cm")
	public int commentCount;

	@Override
	public final String toString() {
		return JsonUtils.toJson(this);
	}
}
