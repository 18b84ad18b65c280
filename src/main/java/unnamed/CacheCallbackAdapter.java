/*
 * Routes a finished ImageLoadTask2 result back into BitmapCache.cache(), which stores and delivers
 * it.
 */
package unnamed;

import android.graphics.Bitmap;

final class CacheCallbackAdapter implements BitmapCache.ResultCallback
{
	final BitmapCache bitmapCache;
	
	CacheCallbackAdapter(BitmapCache cache)
	{
		bitmapCache = cache;
	}
	
	@Override
	public final void onLoaded(Bitmap bitmap, ImageRequest req)
	{
		bitmapCache.cache(bitmap, req);
	}
}
