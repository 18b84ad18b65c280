// Stand-in for the fingermobi VJ SDK's entry point (com.fingermobi.vj.listener.IVJAPI): its offer wall is never available.
package com.fingermobi.vj.listener;

import android.content.Context;
import android.util.Log;

public class IVJAPI {

    /** The status init reports: the app id is not usable, so no wall opens. */
    private static final int STATUS_UNAVAILABLE = -1;

    private String appid;
    private String gameid;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public void init(Context context, IVJAppidStatus status) {
        Log.i("IVJAPI", "no offer wall for appid=" + appid + " gameid=" + gameid);
        status.appidStatus(STATUS_UNAVAILABLE);
    }
}
