/*
 * Stores a launch time and a required duration for each task id in the experience preferences, and
 * decides whether enough time has passed. startTracking must come first; isLongEnough then
 * compares the elapsed time with the stored seconds. stopTracking and markFinished clear both
 * keys, and markFinished also adds the id to one string set of finished tasks.
 */
package cn.eltelio.zqb.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.Set;

import kf156.application.MyApplication;

/**
 * Times how long a task's app was used: from the moment it is launched until the user is back.
 * The times are kept in preferences, so a session survives the app being stopped while the other
 * app is in front. The clock is the time since boot, which the user cannot set.
 */
public class ExperienceTracker {

	private static final String NAME = "experience";
	private static final String FINISHED = "finished";

	private static ExperienceTracker instance;

	private ExperienceTracker() {
	}

	private static SharedPreferences prefs() {
		return MyApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized ExperienceTracker getInstance() {
		if (instance == null)
			instance = new ExperienceTracker();
		return instance;
	}

	/** The app of task {@code id} has been launched and must stay in use {@code seconds} seconds. */
	void startTracking(long id, int seconds) {
		// Keys are per task, "start_" plus the id and "seconds_" plus the id; calling this again
		// for the same id restarts the clock.
		prefs().edit().putLong("start_" + id, SystemClock.elapsedRealtime())
				.putInt("seconds_" + id, seconds).apply();
	}

	/**
	 * Whether task {@code id} has been used for its seconds since it was launched. A task not being
	 * timed, or timed before the last reboot, has not.
	 */
	boolean isLongEnough(long id) {
		long start = prefs().getLong("start_" + id, -1);
		if (start < 0)
			return false;
		long used = SystemClock.elapsedRealtime() - start;
		// With a start of 10000 ms and 30 seconds, this is true once elapsedRealtime reaches
		// 40000. After a reboot the clock starts again near zero, so used goes negative and the
		// result is false. The 1000L makes the product a long.
		return used >= 0 && used >= prefs().getInt("seconds_" + id, 0) * 1000L;
	}

	/** Ends the timing of task {@code id}. */
	public void stopTracking(long id) {
		prefs().edit().remove("start_" + id).remove("seconds_" + id).apply();
	}

	/** Ends the timing of task {@code id} and remembers it as done. */
	public void markFinished(long id) {
		// The set from getStringSet is copied because Android requires the returned set to be left
		// unchanged, and a new set object is needed for the change to be stored.
		Set<String> finished = new HashSet<String>(prefs().getStringSet(FINISHED, new HashSet<String>()));
		finished.add(String.valueOf(id));
		prefs().edit().remove("start_" + id).remove("seconds_" + id).putStringSet(FINISHED, finished).apply();
	}

	/** The ids of the tasks marked done, in this run or an earlier one. */
	Set<Long> getFinishedIds() {
		Set<Long> ids = new HashSet<Long>();
		for (String id : prefs().getStringSet(FINISHED, new HashSet<String>()))
			ids.add(Long.valueOf(id));
		return ids;
	}
}
