/*
 * A Serializable prize-period model. getName prefixes the period, and updateRemaining reuses
 * LotteryItem's parser, so both countdowns follow the same rules.
 */
package unnamed;

import java.io.Serializable;
import java.util.Date;

/**
 * One period of a lucky-draw prize: the user's prize records, and the prize behind a buy record or
 * a show. The keys "np" and "pn" are those of the prize push message.
 */
public final class PrizeInfo implements Serializable {
	/** 奖品记录id */
	@JsonField(value = "id")
	public long id;
	/**
	 * The product behind the period, unlike id, which names the prize record.
	 */
	@JsonField(value = "pid")
	public long productId;
	/** 期号 */
	@JsonField(value = "np")
	public int numberPeriods;
	/**
	 * Private so that readers get the period-prefixed form through getName.
	 */
	@JsonField(value = "pn")
	private String name;
	@JsonField(value = "iu")
	public String imageUrl;
	@JsonField(value = "rm")
	public String remark;
	/** 5 为已晒单 */
	@JsonField(value = "st")
	public int status;
	/** 获奖者，尚未揭晓时为null */
	@JsonField(value = "wn")
	public PrizeRecord winner;
	/** 揭晓时间 "yyyyMMddHHmmssSS" */
	@JsonField(value = "ot")
	public String openTime;
	/** 服务器时间，格式同openTime */
	@JsonField(value = "svt")
	public String serverTime;
	/** 揭晓时刻，按本机时钟 */
	public transient Date endTime;
	/** 距揭晓的毫秒数 */
	public transient long remaining;

	/**
	 * The name with its period, as the prize notification shows it: "[第12期]name".
	 */
	public final String getName() {
		return "[第" + numberPeriods + "期]" + name;
	}

	/**
	 * Sets remaining to the time from serverTime to openTime, or 0 when the prize is due or either
	 * time is missing or unreadable.
	 */
	public final void updateRemaining() {
		// Compares two server times, so the device clock plays no part; 0 means the prize is due
		// or a time is unknown.
		remaining = LotteryItem.millisBetween(serverTime, openTime);
	}
}
