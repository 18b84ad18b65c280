// Stand-in for ShareSDK's platform (cn.sharesdk.framework.Platform): sign-in answers cancelled unless a test handed ShareSDK an identity; a share completes with nothing posted.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Platform {

    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<String, Object>();

        public void setText(String text) {
            params.put("text", text);
        }

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        /** SHARE_WEBPAGE shares a web page (title, text, image and URL). */
        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public void setSite(String site) {
            params.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            params.put("siteUrl", siteUrl);
        }
    }

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Sign-in. No platform app is reached: the listener is told onCancel, unless a test gave
     * ShareSDK an identity, which then signs in (onComplete, with the identity in getDb()).
     */
    public void authorize() {
        final String[] identity = ShareSDK.takeTestIdentity();
        if (identity != null) {
            db.put(identity[0], identity[1], identity[2], identity[3], identity[4]);
        }
        // The listener is called on the main thread here, whereas ShareSDK itself calls
        // PlatformActionListener from a background thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (identity != null) {
                    listener.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
                } else {
                    listener.onCancel(Platform.this, ACTION_AUTHORIZING);
                }
            }
        });
    }

    /** The signed-in account. */
    public PlatformDb getDb() {
        return db;
    }

    /** Signs out: forgets the account. */
    public void removeAccount() {
        db.clear();
    }

    /** Posts nothing anywhere; the listener is told the share completed. */
    public void share(ShareParams params) {
        Log.i("ShareSDK", name + ": nothing posted " + params.params);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }
}
