/*
 * Passes a named event and the caller's context straight to StatsReporter.
 */
package unnamed;

import android.content.Context;

/** Event logging for screens that name it so; the events go to {@link StatsReporter}. */
public class EventStats {

	public static void logEvent(Context context, String event) {
		StatsReporter.report(context, event);
	}
}
