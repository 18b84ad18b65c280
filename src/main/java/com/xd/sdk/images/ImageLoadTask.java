/*
 * Carries the URL that ImageManager reads; subclasses implement onLoaded, and onFail does nothing
 * unless overridden, so failures are otherwise ignored.
 */
package com.xd.sdk.images;

import android.graphics.Bitmap;

/** One image to load through {@link ImageManager}; the callbacks run on the main thread. */
public abstract class ImageLoadTask {

    final String url;

    public ImageLoadTask(String url) {
        this.url = url;
    }

    public abstract void onLoaded(Bitmap bitmap);

    /** The image could not be fetched or decoded. */
    public void onFail() {
    }
}
