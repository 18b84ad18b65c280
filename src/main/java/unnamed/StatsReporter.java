package unnamed;

import android.content.Context;

import com.xd.sdk.utils.L;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import kf156.application.MyApplication;

/**
 * Usage statistics, kept on the device only: each event becomes one line "time event" of the
 * file stats.log in the app's files directory. Nothing is sent anywhere.
 */
public class StatsReporter {

	static final String FILE_NAME = "stats.log";

	private static final ArrayList<String> pending = new ArrayList<String>();
	private static File logFile;

	/** Sets where the log is kept; report() does it on first use as well. */
	public static synchronized void init() {
		init(MyApplication.getContext());
	}

	private static void init(Context context) {
		if (logFile == null)
			logFile = new File(context.getApplicationContext().getFilesDir(), FILE_NAME);
	}

	/** Writes the events not yet in the file. */
	public static synchronized void flush() {
		if (pending.isEmpty() || logFile == null)
			return;
		FileWriter writer = null;
		try {
			writer = new FileWriter(logFile, true);
			for (String line : pending)
				writer.write(line + "\n");
			pending.clear();
		} catch (IOException e) {
			L.e(e);
		} finally {
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {
					L.e(e);
				}
		}
	}

	/** Records that {@code event} happened now. */
	public static synchronized void report(Context context, String event) {
		init(context);
		pending.add(System.currentTimeMillis() + " " + event);
		flush();
	}

	/** Same as {@link #report(Context, String)}. */
	public static void onEvent(Context context, String event) {
		report(context, event);
	}

	/** Same as {@link #report(Context, String)}. */
	public static void reportEvent(Context context, String event) {
		report(context, event);
	}
}
