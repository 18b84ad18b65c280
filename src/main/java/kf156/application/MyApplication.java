package kf156.application;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import cn.eltelio.zqb.tools.FormatUtils;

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

    public static Context getContext() {
        return instance;
    }
}
