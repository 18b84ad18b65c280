/*
 * Model of one grid cell. The server sends the reveal time and its own time as text, and
 * computeRemaining turns the gap between them into a countdown.
 */
package unnamed;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A prize period in the latest-results grid, counting down to its reveal.
 */
public final class LotteryItem {
	@JsonField(value = "id")
	public long id;
	@JsonField(value = "np")
	public int numberPeriods;
	@JsonField(value = "pn")
	public String name;
	@JsonField(value = "iu")
	public String imageUrl;
	/** 获奖者，尚未揭晓时为null */
	@JsonField(value = "wn")
	public PrizeRecord winner;
	/** 揭晓时间 "yyyyMMddHHmmssSS" */
	@JsonField(value = "rt")
	public String revealTime;
	/** 服务器时间，格式同revealTime */
	@JsonField(value = "svt")
	public String serverTime;
	/** 揭晓时刻，按本机时钟 */
	public transient Date revealDate;
	/** 距揭晓的毫秒数 */
	public transient long remainingMillis;

	/**
	 * Sets remainingMillis to the time from serverTime to revealTime, or 0 when the reveal is due or
	 * either time is missing or unreadable.
	 */
	public final void computeRemaining() {
		// Both times come from the server, so a wrong device clock does not skew the countdown.
		remainingMillis = millisBetween(serverTime, revealTime);
	}

	/**
	 * Milliseconds from one "yyyyMMddHHmmssSS" time to a later one; 0 when the second is not later
	 * or either does not parse.
	 */
	static long millisBetween(String from, String to) {
		if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
			return 0;
		}
		// A new formatter is built per call because SimpleDateFormat is not thread-safe; PrizeInfo
		// shares this method.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSS");
		try {
			long millis = format.parse(to).getTime() - format.parse(from).getTime();
			// For example, a reveal 90 seconds after the server time gives 90000; a reveal already
			// past gives 0, not a negative number.
			return millis > 0 ? millis : 0;
		} catch (ParseException e) {
			return 0;
		}
	}
}
