/*
 * Application class that holds app-wide state in static fields. instance is set in onCreate and is
 * what getContext returns, which the utility classes use as their context, so they must not run
 * before onCreate. The class also records once, at start-up, whether external storage is mounted
 * and writable, and keeps the coin count the server last reported.
 */
package kf156.application;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.util.List;

import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.tools.FormatUtils;

import unnamed.AppItem2;

public class MyApplication extends Application {
    public static MyApplication instance;

    /** The server's config, carrying the signed-in user's data when the server knows the caller. */
    public static FormatUtils config;
    /** The signed-in user. */
    public static FormatUtils currentUser;

    /** External storage is mounted and writable; the same fact under the names its readers use. */
    public static boolean hasSdCard;
    public static boolean hasExternalStorage;
    public static boolean useExternalStorage;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Computed once at start; the three flags stay equal and do not follow later mounts or
        // unmounts.
        hasSdCard = hasExternalStorage = useExternalStorage =
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                        && Environment.getExternalStorageDirectory().canWrite();
    }

    /** The user's coins, as the server last told them. */
    public int coinCount;

    public int getCoins() {
        return coinCount;
    }

    /** The coins, under the name the coin game checks a bet against. */
    public int getBalance() {
        return coinCount;
    }

    /** What the tasks open on the home list reward together, as the newbie guide announces it. */
    public float getTotalReward() {
        // Sums each home app's reward, e.g. 0.5 and 1.2 give 1.7; a null list gives 0.
        // MainActivity.instance must already be set.
        float total = 0;
        List<AppItem2> apps = MainActivity.instance.getHomeApps();
        if (apps != null) {
            for (AppItem2 app : apps) {
                total += app.reward;
            }
        }
        return total;
    }

    public static Context getContext() {
        return instance;
    }
}
