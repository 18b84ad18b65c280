/*
 * Model of a draw-calculation entry: a buy time in epoch milliseconds plus its text, with both
 * formats built on demand.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One buy record in a prize's draw calculation. Its value is its time of day as the digits
 * HHmmssSSS, the number the calculation adds up.
 */
public final class CalRecord {
	/** 购买时间，毫秒 */
	@JsonField(value = "tm")
	public long time;
	@JsonField(value = "info")
	public String info;

	/**
	 * "yyyy-MM-dd HH:mm:ss.SSS" in the device's zone.
	 */
	public final String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(time));
	}

	/**
	 * The time of day as digits, e.g. 12:34:56.789 gives "123456789".
	 */
	public final String getValue() {
		// HH is the 24-hour clock, so 9 pm starts with "21"; a new formatter is built each call
		// because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("HHmmssSSS").format(new Date(time));
	}
}
