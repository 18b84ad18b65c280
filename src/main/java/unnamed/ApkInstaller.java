/*
 * Static helpers with no shared state: package lookup through PackageManager, launching intents
 * from any Context, copying text to the clipboard with a toast, and reading and shrinking bitmaps.
 * isPackageInstalled, isAppInstalled and startActivity only forward, so every check and launch
 * goes through one method each. install passes the path straight to AppDownloadManager.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.utils.L;

import java.io.InputStream;

/** Small helpers around installed apps, intents, the clipboard and bitmaps. */
public class ApkInstaller {

	/** Whether a package of that name is installed on the device. */
	public static boolean isInstalled(Context context, String packageName) {
		// A null name counts as not installed, without asking PackageManager.
		if (packageName == null)
			return false;
		try {
			// Flags of 0 ask for no extra package details. The lookup throws NameNotFoundException
			// when the package is absent, which is caught below.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Same as {@link #isInstalled(Context, String)}. */
	public static boolean isPackageInstalled(Context context, String packageName) {
		return isInstalled(context, packageName);
	}

	/** Same as {@link #isInstalled(Context, String)}. */
	public static boolean isAppInstalled(Context context, String packageName) {
		return isInstalled(context, packageName);
	}

	/** Hands the APK file at {@code path} to the system installer. */
	public static void install(String path) {
		AppDownloadManager.install(path);
	}

	/** Starts the activity for {@code intent}; from a non-activity context in a new task. */
	public static void startIntent(Context context, Intent intent) {
		// Starting an activity from a non-activity context fails without NEW_TASK. The flag is
		// added to the caller's own intent object.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Same as {@link #startIntent(Context, Intent)}. */
	public static void startActivity(Context context, Intent intent) {
		startIntent(context, intent);
	}

	/** Opens the link in the browser or the app that handles it. */
	public static void openUrl(Context context, String url) {
		startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** Puts the text on the clipboard and says so. */
	public static void copyText(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip gets no label, only the text.
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
		Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
	}

	/** The picture behind a content or file Uri, or null when it cannot be read. */
	public static Bitmap loadBitmap(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// decodeStream returns null for data that is not an image, so the result is null both
			// then and when opening throws.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			L.e(e);
			return null;
		} finally {
			// The stream is closed even when opening or decoding fails; a failure to close is only
			// logged.
			if (in != null)
				try {
					in.close();
				} catch (Exception e) {
					L.e(e);
				}
		}
	}

	/**
	 * The bitmap shrunk to fit inside maxWidth x maxHeight with its proportions kept; a bitmap that
	 * fits already, or null, comes back as it is. {@code filter} smooths the scaling.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight, boolean filter) {
		if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight))
			return bitmap;
		// The smaller ratio wins, so both sides fit. For example, 2000 x 1000 into 800 x 800 gives
		// min(0.4, 0.8) = 0.4, which makes 800 x 400.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		// The floor of 1 keeps a thin side from rounding to 0: a 1000 x 1 bitmap into 100 x 100
		// scales by 0.1, its height rounds to 0, and the floor lifts it to 1.
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		// The source bitmap is not recycled here.
		return Bitmap.createScaledBitmap(bitmap, width, height, filter);
	}
}
