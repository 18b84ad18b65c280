/*
 * A request checks the memory cache first, then a worker fills the file cache and decodes from it.
 * Downloads go to a temporary file that is renamed into place, so a cache file appears only once
 * complete. For ImageViews, the last URL asked for each view decides which answer is shown, so a
 * late result for an older request is dropped.
 */
package com.xd.sdk.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.xd.sdk.utils.Encript;
import com.xd.sdk.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kf156.application.MyApplication;

/**
 * Loads images over HTTP on worker threads and keeps them in a memory cache and in files
 * under {@link #getImageCachedPath()}, named by the MD5 of their URL.
 */
public final class ImageManager {

    private static ImageManager instance;

    private final LruCache<String, Bitmap> memory;
    /**
     * Three workers let up to three images download at once.
     */
    private final ExecutorService workers = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The URL each ImageView was last asked to show, so a late answer for an older URL is dropped. */
    private final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

    private ImageManager() {
        // The cache budget in KB is one eighth of the maximum heap; a 64 MB heap gives 65536 / 8 =
        // 8192 KB.
        int kb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memory = new LruCache<String, Bitmap>(kb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes are counted in KB to match the budget, and the +1 makes even a tiny bitmap
                // count; a 100x100 ARGB_8888 bitmap of 40000 bytes counts 39 + 1 = 40.
                return value.getByteCount() / 1024 + 1;
            }
        };
    }

    public static synchronized ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    /** Directory of the file cache. */
    public static String getImageCachedPath() {
        return new File(MyApplication.getContext().getCacheDir(), "images").getAbsolutePath();
    }

    /** Fetches the image into the caches without showing it. */
    public void loadImage(String url) {
        // The empty callback leaves only the caching side effect.
        loadImage(new ImageLoadTask(url) {
            @Override
            public void onLoaded(Bitmap bitmap) {
            }
        });
    }

    /** Shows the image in {@code view} once loaded; the view keeps its current image until then. */
    public void loadImage(final String url, final ImageView view) {
        synchronized (viewUrls) {
            // Recorded before loading, so if a reused row asks for A and then B and A arrives
            // last, the check below finds B and leaves A unshown.
            viewUrls.put(view, url);
        }
        loadImage(new ImageLoadTask(url) {
            @Override
            public void onLoaded(Bitmap bitmap) {
                String wanted;
                synchronized (viewUrls) {
                    wanted = viewUrls.get(view);
                }
                if (url.equals(wanted)) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }

    /** From memory the task is answered at once; otherwise from the file cache or the network. */
    public void loadImage(final ImageLoadTask task) {
        if (TextUtils.isEmpty(task.url)) {
            // A null or empty URL fails at once, on the caller's thread.
            task.onFail();
            return;
        }
        Bitmap cached = memory.get(task.url);
        if (cached != null) {
            // A memory hit calls onLoaded right away on the caller's thread, without posting.
            task.onLoaded(cached);
            return;
        }
        workers.execute(new Runnable() {
            @Override
            public void run() {
                // getImage decodes the cache file and also puts the bitmap into the memory cache.
                final Bitmap bitmap = cacheImage(task.url) ? getImage(task.url) : null;
                if (bitmap == null) {
                    // A file that cannot be decoded is deleted, so the next request fetches it
                    // again instead of failing on it every time.
                    new File(getLoaclPath(task.url)).delete();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            task.onLoaded(bitmap);
                        } else {
                            task.onFail();
                        }
                    }
                });
            }
        });
    }

    /** The cached image, or null when it has not been loaded. */
    public Bitmap getImage(String url) {
        // On a memory miss this decodes the file on the calling thread.
        Bitmap bitmap = memory.get(url);
        if (bitmap == null) {
            File file = new File(getLoaclPath(url));
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    memory.put(url, bitmap);
                }
            }
        }
        return bitmap;
    }

    public boolean isLoaded(String url) {
        // True as soon as the file exists, even if it could not be decoded.
        return memory.get(url) != null || new File(getLoaclPath(url)).exists();
    }

    /** Path of the cache file for {@code url}, whether or not it exists yet. */
    public String getLoaclPath(String url) {
        // The same URL always maps to the same file name.
        return new File(getImageCachedPath(), Encript.md5(url)).getAbsolutePath();
    }

    /**
     * Makes sure the image is in the file cache, downloading it if needed; blocks, so it is
     * called off the main thread. Returns whether the file is there.
     */
    public boolean cacheImage(String url) {
        File file = new File(getLoaclPath(url));
        // An existing file counts as cached without its contents being checked.
        if (file.exists()) {
            return true;
        }
        File dir = file.getParentFile();
        dir.mkdirs();
        // The thread id in the name keeps two workers that fetch the same URL from writing the
        // same temporary file.
        File temp = new File(dir, file.getName() + ".tmp" + Thread.currentThread().getId());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                L.w("image " + url + " : " + conn.getResponseCode());
                // Nothing is written to the cache for a reply other than 200.
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // The result is false if the rename fails, for example when the target cannot be
            // written.
            return temp.renameTo(file);
        } catch (Exception e) {
            L.w("image " + url + " : " + e);
            return false;
        } finally {
            // After a successful rename the temporary file no longer exists; otherwise this
            // removes any partial download.
            temp.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
