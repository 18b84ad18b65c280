/*
 * A periodic task that walks the cache directory tree and deletes plain files older than a week;
 * it runs at most once a day.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Once a day deletes the files in the app's cache directory left untouched for a week: cached
 * images, copies of picked pictures and camera shots.
 */
public class CleanupTask extends NotificationTask {

	static final long INTERVAL = 24 * 60 * 60 * 1000L;
	static final long MAX_AGE = 7 * 24 * 60 * 60 * 1000L;

	public CleanupTask(Context context) {
		super(context);
	}

	@Override
	public long getWaitTime() {
		return timeLeft(INTERVAL);
	}

	@Override
	public void execute() {
		markRun();
		// The cutoff is now minus 604800000 ms; markRun comes first, so a sweep that fails still
		// waits a full day.
		delete(context.getCacheDir(), System.currentTimeMillis() - MAX_AGE);
	}

	private void delete(File dir, long before) {
		File[] files = dir.listFiles();
		// listFiles returns null when the path is unreadable or not a directory.
		if (files == null)
			return;
		for (File file : files) {
			if (cancelled)
				return;
			if (file.isDirectory())
				delete(file, before);
			else if (file.lastModified() < before)
				file.delete();
		}
	}
}
