// Stand-in for the ad SDK set up at start (AdPlatform): there is no ad service, so it shows nothing.
package unnamed;

import android.content.Context;
import android.util.Log;

public final class AdPlatform {

    private static AdPlatform instance;

    public static synchronized AdPlatform getInstance(Context context) {
        if (instance == null) {
            instance = new AdPlatform();
        }
        return instance;
    }

    public void init() {
        Log.i("AdPlatform", "no ad service");
    }

    /** Would show the app-recommendation guide; there are no ads to show. */
    public void startAppGuide() {
        Log.i("AdPlatform", "no app guide");
    }
}
