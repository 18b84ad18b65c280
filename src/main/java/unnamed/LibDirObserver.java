/*
 * Watches a directory for deletions only. It calls onLibChanged when the deleted entry is named
 * exactly "lib" and only logs every other deletion.
 */
package unnamed;

import android.os.FileObserver;

import com.xd.sdk.utils.L;

public abstract class LibDirObserver extends FileObserver {

    public LibDirObserver(String path) {
        super(path, FileObserver.DELETE);
    }

    @Override
    public void onEvent(int event, final String path) {
        L.e("onEvent : " + path + " " + event);
        if ("lib".equals(path)) {
            onLibChanged();
        }
    }

    public abstract void onLibChanged();

}
