/*
 * Builds a multipart body of JPEG or stored picture bytes and streams it over HttpURLConnection
 * with a precomputed length. The static upload methods prepare the bytes on a new thread and send
 * them through a fresh instance. upload(ImageItem) blocks on the caller's thread and uses the
 * listener set earlier. send keeps the open connection in a volatile field, so cancel() on another
 * thread can disconnect it; the pending write or read then fails and an error is reported.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.xd.sdk.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads pictures to a URL as one multipart/form-data POST, every picture a part named "file".
 * The listener hears progress per picture and then the server's answer, on the uploading thread.
 */
public class ImageUploader {

	public interface UploadListener {
		/** The server's answer text. */
		void onSuccess(String response);

		/**
		 * {@code index} pictures of {@code total} are sent, and {@code current} bytes of the next
		 * one, which has {@code count} bytes.
		 */
		void onProgress(int index, int total, long current, long count);

		void onError(String message);
	}

	/**
	 * Separates the parts; as multipart rules require, this text must not occur inside any
	 * picture's bytes.
	 */
	private static final String BOUNDARY = "----zqbUploadBoundary7d4a6d158c9";
	/**
	 * Sets both the read buffer size and the progress step: a 10000-byte picture reports 4096,
	 * 8192 and then 10000.
	 */
	private static final int CHUNK = 4096;

	private final String url;
	private UploadListener listener;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public ImageUploader(String url) {
		this.url = url;
	}

	public void setUploadListener(UploadListener listener) {
		this.listener = listener;
	}

	/** Same as {@link #setUploadListener(UploadListener)}. */
	public void setProgressListener(UploadListener listener) {
		setUploadListener(listener);
	}

	/** Uploads the item's bitmap as JPEG; blocks, so it is called off the main thread. */
	public void upload(ImageItem item) {
		send(new byte[][] { jpeg(item.bitmap) }, listener);
	}

	/** Stops a running upload; the listener is told of an error. */
	public void cancel() {
		cancelled = true;
		HttpURLConnection current = connection;
		if (current != null)
			current.disconnect();
	}

	/** Uploads the bitmaps as JPEG on a new thread. */
	public static void upload(Activity activity, final String url, final Bitmap[] images,
			final UploadListener listener) {
		new Thread() {
			@Override
			public void run() {
				byte[][] parts = new byte[images.length][];
				for (int i = 0; i < images.length; i++)
					parts[i] = jpeg(images[i]);
				new ImageUploader(url).send(parts, listener);
			}
		}.start();
	}

	/** Uploads the pictures behind the Uris, as they are stored, on a new thread. */
	public static void upload(final Activity activity, final String url, final Uri[] images,
			final UploadListener listener) {
		new Thread() {
			@Override
			public void run() {
				byte[][] parts = new byte[images.length][];
				try {
					for (int i = 0; i < images.length; i++)
						parts[i] = read(activity.getContentResolver().openInputStream(images[i]));
				} catch (Exception e) {
					L.e(e);
					// A picture that cannot be read ends the whole upload before any connection
					// opens.
					listener.onError("读取图片失败");
					return;
				}
				new ImageUploader(url).send(parts, listener);
			}
		}.start();
	}

	private static byte[] jpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}

	private static byte[] read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[CHUNK];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			// Closes the stream even when reading fails.
			in.close();
		}
	}

	/**
	 * The header is pure ASCII, so the default charset gives the same bytes everywhere.
	 */
	private static byte[] partHeader(int index) {
		return ("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"image" + index
				+ ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes();
	}

	private void send(byte[][] parts, UploadListener listener) {
		byte[] end = ("--" + BOUNDARY + "--\r\n").getBytes();
		// The length must equal the bytes written exactly, or the fixed-length stream fails. It is
		// the closing boundary plus, for each part, the header, the data and a 2-byte CRLF.
		long length = end.length;
		for (int i = 0; i < parts.length; i++)
			length += partHeader(i).length + parts[i].length + 2;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			connection = conn;
			// The connection is published before this check, so a cancel is either seen here or
			// finds a connection to disconnect.
			if (cancelled)
				throw new IllegalStateException("cancelled");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// Streams without buffering the whole body, which lets the progress reports follow the
			// network.
			conn.setFixedLengthStreamingMode(length);
			OutputStream out = conn.getOutputStream();
			for (int i = 0; i < parts.length; i++) {
				out.write(partHeader(i));
				byte[] data = parts[i];
				for (int offset = 0; offset < data.length; offset += CHUNK) {
					int n = Math.min(CHUNK, data.length - offset);
					out.write(data, offset, n);
					if (listener != null)
						listener.onProgress(i, parts.length, offset + n, data.length);
				}
				out.write("\r\n".getBytes());
			}
			out.write(end);
			out.close();
			// Only 200 counts as success; any other code is reported with its number.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				if (listener != null)
					listener.onError("图片上传失败（" + status + "）");
				return;
			}
			String response = new String(read(conn.getInputStream()), "UTF-8");
			if (listener != null)
				listener.onSuccess(response);
		} catch (Exception e) {
			L.e(e);
			// The cancelled flag picks the message, because a disconnect shows up as an ordinary
			// exception.
			if (listener != null)
				listener.onError(cancelled ? "上传已取消" : "图片上传失败，请检查网络");
		} finally {
			// Cleared so that a later cancel() cannot disconnect the connection of a finished
			// upload.
			connection = null;
			if (conn != null)
				conn.disconnect();
		}
	}
}
