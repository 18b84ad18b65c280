// Stand-in for the Youmi offer wall SDK's wall-closed callback (WallDestroyListener).
package unnamed;

import android.content.Context;

public interface WallDestroyListener {
    void onActivityDestroy(Context context);
}
