// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK), with a hook through which a test hands sign-in an identity.
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {

    private static String[] testIdentity;

    private ShareSDK() {
    }

    /** Nothing to set up: the stand-in reaches no service. */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        // Each call gives a new, signed-out Platform, whereas ShareSDK keeps a signed-in account
        // stored across calls.
        return new Platform(name);
    }

    /**
     * For tests only: the next sign-in (Platform.authorize()) succeeds with this identity instead of
     * being cancelled. gender is "m" or "f".
     */
    public static synchronized void setTestIdentity(String token, String userId, String nickname, String avatarUrl,
            String gender) {
        testIdentity = new String[] {token, userId, nickname, avatarUrl, gender};
    }

    static synchronized String[] takeTestIdentity() {
        String[] identity = testIdentity;
        testIdentity = null;
        return identity;
    }
}
