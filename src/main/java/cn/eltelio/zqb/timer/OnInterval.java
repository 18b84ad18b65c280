/*
 * Callback the timer invokes on the main thread for each tick.
 */
package cn.eltelio.zqb.timer;

/** Told about every tick of {@link IntervalTimerCenter} while registered. */
public interface OnInterval {
	void onInterval(IntervalEvent event);
}
