/*
 * Keeps one main-thread Handler that reposts the tick Runnable every INTERVAL milliseconds while
 * listeners exist. register starts it; the last unregister, or an empty list found at tick time,
 * stops it. The listener list's lock also guards running.
 */
package cn.eltelio.zqb.timer;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;

/**
 * Sends a tick about once a second, on the main thread, to every registered listener.
 * It runs only while at least one listener is registered.
 */
public class IntervalTimerCenter {

	static final long INTERVAL = 1000L;

	private static IntervalTimerCenter instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<OnInterval> listeners = new ArrayList<OnInterval>();
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			OnInterval[] current;
			synchronized (listeners) {
				if (listeners.isEmpty()) {
					running = false;
					return;
				}
				// The list is copied under the lock, so a listener may register or unregister from
				// inside onInterval without disturbing this loop.
				current = listeners.toArray(new OnInterval[listeners.size()]);
			}
			IntervalEvent event = new IntervalEvent(new Date());
			for (OnInterval listener : current) {
				listener.onInterval(event);
			}
			// Reposted only after every listener has run, so each period is the interval plus
			// their run time rather than exactly one second.
			handler.postDelayed(this, INTERVAL);
		}
	};

	private IntervalTimerCenter() {
	}

	public static synchronized IntervalTimerCenter getInstance() {
		if (instance == null)
			instance = new IntervalTimerCenter();
		return instance;
	}

	public void register(OnInterval listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener))
				listeners.add(listener);
			if (!running) {
				running = true;
				handler.postDelayed(tick, INTERVAL);
			}
		}
	}

	public void unregisterListener(OnInterval listener) {
		synchronized (listeners) {
			listeners.remove(listener);
			if (listeners.isEmpty() && running) {
				running = false;
				handler.removeCallbacks(tick);
			}
		}
	}
}
