/*
 * Keeps every task in one map ordered by insertion, loaded lazily from the app_download
 * preferences and rewritten in full after each change. addTask and startTask pass a task to
 * enqueue, which marks it pending and hands it to the single worker. download streams the file to
 * a .part file, renames it to id.apk and sets the status to downloaded or failed. removeTask takes
 * the task out of the map, and the worker notices through isLive and stops. A package-install
 * broadcast marks the matching tasks installed, and every change reaches the handlers through
 * post.
 */
package com.xd.sdk.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.xd.sdk.utils.JsonUtils;
import com.xd.sdk.utils.L;

import kf156.application.MyApplication;
import unnamed.AppInfo;
import unnamed.AppInfo2;
import unnamed.AppItem2;
import unnamed.TaskInfo;

/**
 * Downloads app APKs one at a time on a worker thread into the app's storage, keeps the tasks
 * across restarts and tells the bound handlers on the main thread (actions in
 * {@link AppDownloadHandler}). Task states are those of {@link AppDownloadTaskInfo#status}.
 */
public final class AppDownloadManager {
    /**
     * The MIME type the system installer needs to accept the file as an APK.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    /**
     * Milliseconds between progress posts, so the handlers get at most about two progress calls a
     * second per download.
     */
    private static final long PROGRESS_INTERVAL = 500;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so downloads run one after another in queue order and a newly queued task
     * waits for the one running.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write because post iterates the list on the main thread while handlers may be bound
     * or unbound from elsewhere.
     */
    private static final List<AppDownloadHandler> handlers = new CopyOnWriteArrayList<AppDownloadHandler>();
    /** Guarded by the class lock. */
    private static LinkedHashMap<Long, AppDownloadTaskInfo> tasks;

    private AppDownloadManager() {
    }

    public static void bindHandler(AppDownloadHandler handler) {
        // Binding the same handler twice keeps one entry, so it is told of each change once.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unBindHandler(AppDownloadHandler handler) {
        handlers.remove(handler);
    }

    public static synchronized AppDownloadTaskInfo[] getTasks() {
        // A snapshot array in insertion order, but the task objects are the live ones that the
        // worker keeps changing.
        return tasks().values().toArray(new AppDownloadTaskInfo[0]);
    }

    public static synchronized AppDownloadTaskInfo getTask(long id) {
        return tasks().get(id);
    }

    /** The task's status, or -1 when there is no task with this id. */
    public static synchronized int getAppState(long id) {
        AppDownloadTaskInfo task = tasks().get(id);
        return task == null ? -1 : task.status;
    }

    /** Queues the task's download; for an id already known it only restarts a stopped or failed one. */
    public static void addTask(AppDownloadTaskInfo task) {
        // The check and the put share one lock, so two calls with the same new id do not both
        // enqueue it. For a known id the passed object is dropped and the stored task is the one
        // restarted.
        synchronized (AppDownloadManager.class) {
            if (tasks().containsKey(task.id)) {
                startTask(task.id);
                return;
            }
            tasks().put(task.id, task);
        }
        enqueue(task);
    }

    /** A game's detail page: its task id is the game id. */
    public static void addTask(AppInfo2 info) {
        // A game carries no reward data, so money, currentMoney and experienceTime are 0.
        addTask(task(info.gameId, info.title, info.packageName, info.url, 0, 0, 0));
    }

    /** A task's detail page. */
    public static void addTask(AppInfo info) {
        addTask(task(info.appId, info.title, info.packageName, info.url,
                info.money, info.currentMoney, info.experienceTime));
    }

    public static void addTask(AppItem2 item) {
        // Only the first package name is kept, or null when there is none; a null name never
        // matches an install broadcast.
        String packageName = item.packageNames != null && item.packageNames.length > 0 ? item.packageNames[0] : null;
        addTask(task(item.appId, item.title, packageName, item.url,
                item.money, item.currentMoney, item.experienceTime));
    }

    /** A download the server asks for ahead of the user: no install prompt follows it. */
    public static void addTask(TaskInfo info) {
        AppDownloadTaskInfo task = task(info.id, info.name, info.packageName, info.url,
                info.money, info.currentMoney, info.experienceTime);
        // Set before addTask; for an id already known the stored task is used, so this flag does
        // not reach it.
        task.wifiTask = true;
        addTask(task);
    }

    private static AppDownloadTaskInfo task(long id, String appName, String packageName, String url,
            float money, float currentMoney, int experienceTime) {
        AppDownloadTaskInfo task = new AppDownloadTaskInfo();
        task.id = id;
        task.appName = appName;
        task.packageName = packageName;
        task.url = url;
        task.money = money;
        task.currentMoney = currentMoney;
        task.experienceTime = experienceTime;
        return task;
    }

    /** Downloads a stopped or failed task again. */
    public static void startTask(long id) {
        AppDownloadTaskInfo task = getTask(id);
        // Only stopped (2) or failed (4) tasks restart; pending, downloading, downloaded and
        // installed tasks and unknown ids are ignored.
        if (task != null && (task.status == 2 || task.status == 4)) {
            enqueue(task);
        }
    }

    /** Drops the task, stopping its download and deleting its file. */
    public static void removeTask(long id) {
        AppDownloadTaskInfo task;
        synchronized (AppDownloadManager.class) {
            // Once the task is out of the map, isLive is false for it, so a running download stops
            // at its next chunk and a queued one is skipped.
            task = tasks().remove(id);
        }
        if (task != null) {
            // Both the finished APK and any partial file are deleted, and action 3 is posted only
            // when a task was actually removed.
            new File(saveFileName(id)).delete();
            new File(saveFileName(id) + ".part").delete();
            save();
            post(3, task);
        }
    }

    public static void install(long id) {
        File file = new File(saveFileName(id));
        // Installs only from the finished id.apk; a task still downloading has only its .part
        // file, so nothing is installed.
        if (file.exists()) {
            install(file.getPath());
        } else {
            L.w("no downloaded file for task " + id);
        }
    }

    /** Hands the APK at the path to the system package installer. */
    public static void install(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), APK_TYPE);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getContext().startActivity(intent);
    }

    public static void unInstall(String packageName) {
        // ACTION_DELETE with a package: URI asks the system to uninstall that package.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getContext().startActivity(intent);
    }

    public static boolean isPackageNameInstalled(String packageName) {
        if (packageName == null) {
            return false;
        }
        // getPackageInfo throws NameNotFoundException for a package that is not installed, which
        // becomes false.
        try {
            MyApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Where the task's APK is once downloaded. */
    public static String getSaveFileName(TaskInfo info) {
        return saveFileName(info.id);
    }

    private static String saveFileName(long id) {
        Context context = MyApplication.getContext();
        // getExternalFilesDir returns null when external storage is unavailable, so the file falls
        // back to an apk folder in internal storage. Task 42 is saved as apk/42.apk, and its
        // partial download as apk/42.apk.part.
        File dir = context.getExternalFilesDir("apk");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "apk");
        }
        return new File(dir, id + ".apk").getPath();
    }

    /** The tasks, read from the preferences on first use. Callers hold the class lock. */
    private static LinkedHashMap<Long, AppDownloadTaskInfo> tasks() {
        // The map is built once, and that same first call registers the install receiver, so it is
        // never registered twice.
        if (tasks == null) {
            tasks = new LinkedHashMap<Long, AppDownloadTaskInfo>();
            Context context = MyApplication.getContext();
            AppDownloadTaskInfo[] saved = JsonUtils.getJson(
                    context.getSharedPreferences("app_download", 0).getString("tasks", null),
                    AppDownloadTaskInfo[].class);
            if (saved != null) {
                for (AppDownloadTaskInfo task : saved) {
                    // A download that was pending or running ended with the process.
                    if (task.status < 2) {
                        task.status = 2;
                    }
                    tasks.put(task.id, task);
                }
            }
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // Package broadcasts carry a package: URI, and without this scheme the filter would
            // match none of them.
            filter.addDataScheme("package");
            // Registered on the application context so it keeps working while activities come and
            // go.
            context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // The scheme-specific part of the package: URI is the installed package name.
                    onInstalled(intent.getData().getSchemeSpecificPart());
                }
            }, filter);
        }
        return tasks;
    }

    private static void onInstalled(String packageName) {
        for (AppDownloadTaskInfo task : getTasks()) {
            // Every task with that package is marked installed; one already at 5 is skipped, so a
            // repeated broadcast posts action 8 only once.
            if (packageName.equals(task.packageName) && task.status != 5) {
                task.status = 5;
                save();
                post(8, task);
            }
        }
    }

    private static synchronized void save() {
        // The whole map is written each time, under the class lock that tasks() requires.
        MyApplication.getContext().getSharedPreferences("app_download", 0).edit()
                .putString("tasks", JsonUtils.toJson(tasks().values())).apply();
    }

    private static synchronized boolean isLive(AppDownloadTaskInfo task) {
        // Compares by identity, so if a task is removed and a new one is added with the same id,
        // the old download still reads as not live and stops.
        return tasks().get(task.id) == task;
    }

    private static void enqueue(final AppDownloadTaskInfo task) {
        // Set to pending and stored before the worker runs; a second startTask then sees status 0
        // and does not queue the task again.
        task.status = 0;
        save();
        post(5, task);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        });
    }

    private static void download(AppDownloadTaskInfo task) {
        // A task removed while it waited in the queue is skipped.
        if (!isLive(task)) {
            return;
        }
        File file = new File(saveFileName(task.id));
        File part = new File(file.getPath() + ".part");
        HttpURLConnection conn = null;
        try {
            task.status = 1;
            // The count starts again from 0 because each attempt downloads the whole file anew.
            task.currentBytes = 0;
            save();
            post(4, task);
            conn = (HttpURLConnection) new URL(task.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any reply other than 200 goes to the catch below and marks the task failed.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // getContentLength is -1 when the length is unknown; 0 then skips the completeness
            // check and keeps the percent at 0.
            task.totalBytes = Math.max(conn.getContentLength(), 0);
            part.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long lastPost = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked on every chunk, so a removal takes effect after at most one more
                    // read.
                    if (!isLive(task)) {
                        part.delete();
                        return;
                    }
                    out.write(buffer, 0, n);
                    task.currentBytes += n;
                    long now = SystemClock.uptimeMillis();
                    // With lastPost starting at 0 the first chunk is posted at once, and later
                    // chunks at most every 500 ms.
                    if (now - lastPost >= PROGRESS_INTERVAL) {
                        lastPost = now;
                        post(1, task);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A total of 1000 bytes with 900 received throws here, which marks the task failed.
            if (task.totalBytes > 0 && task.currentBytes != task.totalBytes) {
                throw new IOException("incomplete: " + task.currentBytes + " of " + task.totalBytes);
            }
            // Gives a download of unknown length its real size, so getDownloadPercent then reads
            // 100.
            task.totalBytes = task.currentBytes;
            // The liveness check and the rename hold the same lock as removeTask's removal, so
            // either the removal comes first and the part file is dropped, or the rename finishes
            // first and removeTask then deletes the APK.
            synchronized (AppDownloadManager.class) {
                if (!isLive(task)) {
                    part.delete();
                    return;
                }
                if (!part.renameTo(file)) {
                    throw new IOException("cannot write " + file);
                }
                task.status = 3;
            }
            save();
            post(2, task);
        } catch (Exception e) {
            L.e("download " + task.url, e);
            part.delete();
            if (isLive(task)) {
                task.status = 4;
                save();
                post(7, task);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void post(final int action, final AppDownloadTaskInfo task) {
        // The live task object is passed, so a handler sees its state when the runnable runs,
        // which may already be ahead of the posted action.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AppDownloadHandler handler : handlers) {
                    handler.handlerTask(action, task);
                }
            }
        });
    }
}
