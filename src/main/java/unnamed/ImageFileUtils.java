/*
 * Turns picked or shot pictures into readable file paths and memory-sized bitmaps. getPath
 * resolves a picker Uri to a path, falling back to a copy in the cache. decodeBitmap loads a path
 * with downsampling before the final scale.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.xd.sdk.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Reading picked or taken pictures from files. */
public class ImageFileUtils {

	/**
	 * The picture at {@code path} shrunk to fit inside maxWidth x maxHeight, proportions kept; null
	 * when it cannot be decoded. It is decoded at a reduced size first, so a large photo does not
	 * fill the memory. {@code filter} smooths the final scaling.
	 */
	public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight, boolean filter) {
		if (path == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the size is read here and no pixels are allocated; when the file cannot be read,
		// the size stays non-positive.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		int sample = 1;
		// The loop halves while both halved sides still cover the box, so the sample is always a
		// power of two and the final scale only shrinks. For example, 4000x3000 into 1000x1000
		// stops at 2, which gives 2000x1500.
		while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight)
			sample *= 2;
		// Fresh options are needed so this decode reads pixels instead of bounds only.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return ApkInstaller.scaleBitmap(BitmapFactory.decodeFile(path, options), maxWidth, maxHeight, filter);
	}

	/** Same as {@link #decodeBitmap(String, int, int, boolean)}. */
	public static Bitmap loadBitmap(String path, int maxWidth, int maxHeight, boolean filter) {
		return decodeBitmap(path, maxWidth, maxHeight, filter);
	}

	/**
	 * A file path for a picked picture. A file Uri gives its path; a content Uri gives the
	 * media store's file path, and when the provider gives none (as on newer Android) its content
	 * is copied to a file in the cache directory. Null when the picture cannot be read.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null)
			return null;
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
			return uri.getPath();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				// A stale or unreadable path falls through to copying the content.
				if (path != null && new File(path).canRead())
					return path;
			}
		} catch (Exception e) {
			L.e(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// The copy lives in the cache directory, where CleanupTask deletes it once it has gone a
		// week untouched.
		File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB blocks until read returns -1 at the end of the stream.
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return file.getPath();
		} catch (Exception e) {
			L.e(e);
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
				L.e(e);
			}
		}
	}
}
