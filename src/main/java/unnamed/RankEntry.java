/*
 * Ranking row with a user name, avatar, earned amount and time. userId and nickname are private
 * and are read only through getDisplayName.
 */
package unnamed;

import android.text.TextUtils;

public final class RankEntry {
	@JsonField(value = "name")
	public String userName;
	@JsonField(value = "head")
	public String avatarUrl;
	@JsonField(value = "tm")
	public float earned;
	@JsonField(value = "time")
	public String time;
	@JsonField(value = "et")
	public String description;

	@JsonField(value = "uid")
	private long userId;
	@JsonField(value = "nick")
	private String nickname;

	/**
	 * Falls back to userId as text when nickname is null or empty, so userId 42 gives "42".
	 */
	public final String getDisplayName() {
		return !TextUtils.isEmpty(nickname) ? nickname : String.valueOf(userId);
	}
}
