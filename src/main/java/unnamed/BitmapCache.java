/*
 * Two-level in-memory bitmap cache keyed by ImageRequest.getKey(): an access-ordered map holds up
 * to 30 strong references, and on overflow its eldest entry moves to a map of soft references the
 * garbage collector may clear. get() checks both levels and then loads through ImageLoader2 on the
 * calling thread. load() delivers hits straight to the request, and for full-quality misses runs
 * an ImageLoadTask2 on a thread pool whose result returns through CacheCallbackAdapter into
 * cache(). The strong map is guarded by synchronizing on itself, and requests whose isEnabled() is
 * false bypass both levels.
 */
package unnamed;

import android.graphics.Bitmap;

import com.xd.sdk.utils.FileUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 
 * 图片缓存，LRU算法（强引用） + 软引用
 *
 */
public final class BitmapCache
{
	/**
	 * Should be set before the first getInstance(), since the constructor creates this directory.
	 */
	private static String cachePath;

	public static void setCachePath(String path) {
		cachePath = path;
	}	
	public static String getCachePath() {
		return cachePath;
	}
	private final int maxSize = 30; 
	
	private static BitmapCache instance; 

	public static BitmapCache getInstance(){
		if(instance == null){
			instance = new BitmapCache();
		}
		return instance;
	}
	
	private ConcurrentHashMap<String, SoftReference<Bitmap> > softCache;
	private HashMap<String, Bitmap> lruCache;
	
	
	private ThreadPoolExecutor executor;
	
	@SuppressWarnings("serial")
	private BitmapCache()
	{
		softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(maxSize / 2);
		
		// The true argument orders entries from least to most recently accessed, so eldest is the
		// least recently used. Example: a 31st put raises size to 31, the eldest moves to
		// softCache, and the map returns to 30.
		lruCache = new LinkedHashMap<String, Bitmap>(maxSize / 2, 0.75f, true) {

			@Override
			protected boolean removeEldestEntry(java.util.Map.Entry<String, Bitmap> eldest) {
				if (size() > maxSize) {
					String key = eldest.getKey();
					softCache.put(key, new SoftReference<Bitmap>(eldest.getValue()));
					return true;
				}
				return false;
			}
			
		};
		
		// A cached pool creates threads as needed, so each concurrent full-quality miss may run on
		// its own thread.
		executor = (ThreadPoolExecutor)Executors.newCachedThreadPool();
		
		FileUtils.createDir(cachePath);
		instance = this;
	}
	
	public Bitmap get(ImageRequest req){
        if (req == null) {
        	return null;
        }
		// Disabled requests skip both memory levels; cache() later delivers the result without
		// storing it.
		if (!req.isEnabled()) {
            return loadFromNetwork(req);
        }
        Bitmap btmp = getFromMemory(req);
        if(btmp == null){
        	btmp = getFromSoftCache(req);
        } 
        if(btmp == null){
        	btmp =  loadFromNetwork(req);
        }
		return btmp;
	}
	
	public void load(ImageRequest req){
		if(req == null || req.url == null){
			return;
		} 
        if (req != null) { 
            if (req.isEnabled()) {
            	Bitmap btmp;
                btmp = getFromMemory(req);
                if(btmp != null){
                	deliver(btmp, req, true);
                	return;
                }else{
                	btmp = getFromSoftCache(req);
                	if(btmp != null){
                    	deliver(btmp, req, true);
                    	return;
                	}
                }
            }
            //原图才使用task
            if(req.quality == 100){
		        // The request's tag holds its running task through a WeakTaskHolder; a task
		        // started for a request that is not equal is cancelled and replaced, while an
		        // equal one is left running, so the same image is not fetched twice.
		        ImageLoadTask2 task = getTask(req);
		        boolean isNew = true;
		        if (task != null) {
		            if (!req.equals(task.getRequest())) {
		                req.setTag(null);
		                task.cancel();
		            } else {
		                isNew = false;
		            }
		        }
		        if (isNew) {
		            task = new ImageLoadTask2(req, new CacheCallbackAdapter(this));
		            req.setTag(new WeakTaskHolder(task));
		            executor.execute(task);
		        } 
            }else{
            	// Other qualities load synchronously on the calling thread.
            	loadFromNetwork(req);
            } 
        }		
	}
	
	 /**
	  * A recycled bitmap counts as absent at either level; after both miss, ImageLoader2.isCached
	  * decides.
	  */
	 public boolean isCached(String url){
		 ImageRequest req = new ImageRequest(url);
		 String key = req.getKey();
		 boolean cached = false;
		 Bitmap bitmap;
		 synchronized (lruCache) { // get reorders the access-ordered map, as image tasks add to it
			 bitmap = lruCache.get(key);
		 }
		 if(bitmap != null && !bitmap.isRecycled()){
			 //已存在
			 cached = true;
		 }else if(softCache.containsKey(key)){
			 SoftReference<Bitmap> ref = softCache.get(key);
			 if(ref != null){
				 bitmap = ref.get();	
				 if ((bitmap != null) && !bitmap.isRecycled()) {
					 cached = true;
				}
			 }
		 } 
		 if(!cached){
			cached = ImageLoader2.isCached(req); 
		 } 
		 return cached;
	 }
	 
		private Bitmap getFromMemory(ImageRequest req)
		{
			Bitmap result = null;
			synchronized (lruCache) {
				String key = req.getKey();
				if (lruCache.containsKey(key)) {
					Bitmap bitmap = lruCache.get(key);
					if ((bitmap != null) && !bitmap.isRecycled()) {
						result = bitmap;
					} else {
						result = null;
					}
					// A live hit is moved to the most recent position; a null or recycled entry is
					// dropped.
					if (result != null) {
						lruCache.remove(key);
						lruCache.put(key, result);
					}
					else {
						lruCache.remove(key);
					}
				}
			}
			return result;
		}

	private Bitmap getFromSoftCache(ImageRequest req)
	{
		String key = req.getKey();
		SoftReference<Bitmap> ref = softCache.get(key);
		if(ref != null){
			Bitmap bitmap = ref.get();
			if ((bitmap != null) && !bitmap.isRecycled()) {
				return bitmap;
			}
			// A cleared or recycled reference is removed so later lookups miss quickly.
			softCache.remove(req.getKey());
		} 
		return null;
	}

	private Bitmap loadFromNetwork(ImageRequest req)
	{
		Bitmap bitmap = ImageLoader2.loadBitmap(req);
		cache(bitmap, req);
		return bitmap;
	}	
	
	/**
	 * Reached both after synchronous loads and from task threads; only non-null bitmaps of enabled
	 * requests are stored, and delivery always follows, clearing the request's image when the load
	 * failed.
	 */
	final void cache(Bitmap bitmap, ImageRequest req)
	{
		if(bitmap != null && req.isEnabled()){
			synchronized (lruCache) {
				String key = req.getKey();
				lruCache.remove(key);
				lruCache.put(key, bitmap);
			}
		}
		
		deliver(bitmap, req, false);
	}
	
	/**
	 * isFromLocal is true for memory hits and false for freshly loaded bitmaps.
	 */
	private static void deliver(Bitmap bitmap, ImageRequest req, boolean isFromLocal)
	{
		if(bitmap == null){
			req.clearImage();
		}else{
			req.deliver(bitmap, isFromLocal);
		}
	}
	
	/**
	 * The weak reference lets a finished task be collected while the request still holds the tag;
	 * getTask() then returns null and load() starts a new one.
	 */
	static final class WeakTaskHolder {
		
		private WeakReference<ImageLoadTask2> taskRef;

		public WeakTaskHolder(ImageLoadTask2 task) {
			taskRef = new WeakReference<ImageLoadTask2>(task);
		}

		public final ImageLoadTask2 getTask() {
			return taskRef != null ? taskRef.get() : null;
		}

	}

	interface ResultCallback
	{
		void onLoaded(Bitmap bitmap, ImageRequest req);
	}	
	

	
	protected static ImageLoadTask2 getTask(ImageRequest req) {
        Object tag = req.getTag();
        if (tag != null && tag instanceof WeakTaskHolder) {
            WeakTaskHolder holder = (WeakTaskHolder) tag;
            return holder.getTask();
        }
        return null;
    }
	}
