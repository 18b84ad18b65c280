/*
 * Carries the single timestamp taken for one tick of the interval timer.
 */
package cn.eltelio.zqb.timer;

import java.util.Date;

/** One tick: the time it was sent, shared by every listener of that tick. */
public class IntervalEvent {
	public final Date now;

	IntervalEvent(Date now) {
		this.now = now;
	}
}
