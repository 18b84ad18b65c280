/*
 * Base class for periodic jobs. Subclasses answer getWaitTime with timeLeft(interval) and call
 * markRun when they execute; together these keep one last-run time per subclass in a private
 * preferences file. notify posts a notification that opens the app, creating the channel first
 * where Android requires one.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * One periodic job of NotificationService. The service asks each task how long until it is due,
 * runs it when due and the network is up, and cancels it when the service stops. The time of a
 * task's last run is kept in preferences, so a restarted service does not run it early.
 */
public abstract class NotificationTask {

	private static final String PREFS = "notification_tasks";
	private static final String CHANNEL = "zqb";

	protected final Context context;
	/** Set by cancel(): answers arriving later are dropped. */
	protected volatile boolean cancelled;

	protected NotificationTask(Context context) {
		// Holds the application context, so a task never keeps an activity or service alive.
		this.context = context.getApplicationContext();
	}

	/** Milliseconds until the task is due; 0 or less when it is due now. */
	public abstract long getWaitTime();

	/** Runs the task; called on the service's thread. */
	public abstract void execute();

	/** The service stops. */
	public void cancel() {
		cancelled = true;
	}

	/** Time left of {@code interval} since this task's last run. */
	protected final long timeLeft(long interval) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Keyed by class name, so each subclass keeps its own time. A task that has never run
		// reads 0, which makes it due at once.
		long last = prefs.getLong(getClass().getName(), 0);
		long now = System.currentTimeMillis();
		// A last run in the future means the clock went back; the task is treated as due rather
		// than made to wait.
		if (last > now)
			return 0;
		// For example, a one-hour interval last run 20 minutes ago gives 2400000.
		return last + interval - now;
	}

	/** Notes that the task ran now. */
	protected final void markRun() {
		// apply writes in the background without blocking the service thread.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putLong(getClass().getName(), System.currentTimeMillis()).apply();
	}

	/** Shows a notification that opens the app. */
	protected final void notify(int id, String text) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Required from Android 8 onward; creating an existing channel again is allowed.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getApplicationInfo().loadLabel(context.getPackageManager()),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The notification id serves as the request code, so tasks with different ids get separate
		// intents.
		PendingIntent open = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(text).setContentIntent(open).setAutoCancel(true);
		manager.notify(id, builder.build());
	}
}
