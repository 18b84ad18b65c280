// Stand-in for the Youmi offer wall SDK's manager (YoumiWallManager): shows no wall and says so, so none is ever closed.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class YoumiWallManager {

    private static YoumiWallManager instance;

    public static synchronized YoumiWallManager getInstance(Context context) {
        if (instance == null) {
            instance = new YoumiWallManager();
        }
        return instance;
    }

    public void setUserId(String userId) {
    }

    /** The listener would hear of the wall closing; no wall opens, so it is never called. */
    public void setDestroyListener(WallDestroyListener listener) {
    }

    /** No wall to show: a toast says so. */
    public void showOffersWall(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "暂无积分墙", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void release() {
    }
}
