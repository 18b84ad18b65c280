// Stand-in for the Xiaomi MiPush SDK's client class (com.xiaomi.mipush.sdk.MiPushClient): there is no push service here, so naming the user does nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {

    private MiPushClient() {
    }

    /** Registers the user's id (alias) for pushes: no push service here, nothing to do. */
    public static void setAlias(Context context, String alias, String category) {
    }
}
