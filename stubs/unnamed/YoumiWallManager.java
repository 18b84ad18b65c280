// Stand-in for the Youmi offer wall SDK's manager (YoumiWallManager): no wall is ever opened, so none is ever closed.
package unnamed;

import android.content.Context;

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

    public void release() {
    }
}
