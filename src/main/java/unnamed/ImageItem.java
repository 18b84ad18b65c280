/*
 * Holds a picked picture's bitmap, its upload progress and its result for a show post.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * A picture picked for a show post while it uploads. It is never read from JSON, so it carries
 * no keys.
 */
public final class ImageItem {
	/** 0 上传中，1 成功，-1 失败 */
	public int state;
	public Bitmap bitmap;
	/** 上传后的地址，未成功时为空 */
	public String url;
}
