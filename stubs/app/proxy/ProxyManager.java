// Stand-in for the app.proxy SDK's manager (app.proxy.ProxyManager): there is no proxy service, so initialize does nothing.
package app.proxy;

import android.content.Context;

public final class ProxyManager {

    private static ProxyManager instance;

    public static synchronized ProxyManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProxyManager();
        }
        return instance;
    }

    public void initialize(String appId, String appSecret) {
    }
}
