/*
 * Base for splash screens that stay up for at least a fixed time. The subclass passes that time to
 * the constructor and, being an activity, needs its own no-argument constructor so the system can
 * create it. onCreate posts done for an uptime deadline measured from splashStart, and onDestroy
 * withdraws it so onSplashDone never runs after the activity is gone.
 */
package kf156.application;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.xd.sdk.R;

/**
 * Splash screen: shows the splash layout, runs {@link #onSplashInit()} right after, and calls
 * {@link #onSplashDone()} once on the main thread when the minimum splash time has passed.
 */
public abstract class MySplashActivity extends MyActivity {

    private final long splashTime;
    private long splashStart;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable done = new Runnable() {
        @Override
        public void run() {
            onSplashDone();
        }
    };

    /** @param splashTime minimum time in ms the splash stays before {@link #onSplashDone()} */
    public MySplashActivity(long splashTime) {
        this.splashTime = splashTime;
    }

    /** Starts the splash clock; called from the constructor. */
    protected void initSplash() {
        // splashStart is set only here, and onCreate uses whatever value it holds when posting, so
        // the minimum time counts from this call.
        splashStart = SystemClock.uptimeMillis();
    }

    protected abstract void onSplashInit();

    protected abstract void onSplashDone();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        onSplashInit();
        // postAtTime uses the uptime clock. Started at 10000 ms with splashTime 2000, done runs at
        // 12000; if that time has already passed, it runs as soon as the main queue reaches it.
        handler.postAtTime(done, splashStart + splashTime);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable keeps onSplashDone from running after a back press or a
        // finish.
        handler.removeCallbacks(done);
        super.onDestroy();
    }
}
