/*
 * A Serializable user model with display helpers that cope with a missing nickname or time.
 */
package unnamed;

import android.text.TextUtils;

import com.xd.sdk.utils.JsonUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A lucky-draw user as the shop lists them: a winner, a buyer or the author of a show. The user
 * center is opened with its toString form.
 */
public final class PrizeRecord implements Serializable {
	@JsonField(value = "uid")
	public long id;
	/**
	 * Private so that readers go through the fallback in getNickname.
	 */
	@JsonField(value = "nick")
	private String nickname;
	@JsonField(value = "head")
	public String headUrl;
	/** 本期消耗 */
	@JsonField(value = "cs")
	public int consumed;
	@JsonField(value = "bl")
	public int balance;
	/** 中奖时间，毫秒 */
	@JsonField(value = "tm")
	public long time;

	/**
	 * Falls back to the user id when the nickname is null or empty.
	 */
	public final String getNickname() {
		// For example, an empty nickname with id 1024 shows "1024".
		return !TextUtils.isEmpty(nickname) ? nickname : String.valueOf(id);
	}

	/**
	 * The time as "yyyy-MM-dd HH:mm:ss" in the device's zone, or "" when it is not set.
	 */
	public final String getTimeText() {
		// Zero or negative means unset; a fresh formatter is built per call.
		return time > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)) : "";
	}

	/**
	 * JSON, which JsonParser maps back onto this class.
	 */
	@Override
	public final String toString() {
		// Serialized with JsonUtils, the same library that JsonParser reads with.
		return JsonUtils.toJson(this);
	}
}
