package kf156.application;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

public class MyApplication extends Application {
    public static MyApplication instance;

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

    public static Context getContext() {
        return instance;
    }
}
