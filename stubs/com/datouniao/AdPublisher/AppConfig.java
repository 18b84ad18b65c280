// Stand-in for the Datouniao offer wall SDK's settings (com.datouniao.AdPublisher.AppConfig).
package com.datouniao.AdPublisher;

import android.content.Context;

public class AppConfig {

    Context context;

    public void setAppID(String appId) {
    }

    public void setSecretKey(String secretKey) {
    }

    public void setCtx(Context context) {
        this.context = context;
    }

    public void setClientUserID(String userId) {
    }
}
