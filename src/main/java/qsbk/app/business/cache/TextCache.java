package qsbk.app.business.cache;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

import qsbk.app.utils.DebugUtil;
import qsbk.app.utils.image.RetainFragment;

public class TextCache {

	private static final String TAG = "TextCache";

	private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 100; // 100KB

	// Default disk cache size in bytes
	private static final int DEFAULT_DISK_CACHE_SIZE = 200 * 1024; // 200Kb

	// Constants to easily toggle various caches
	private static final boolean DEFAULT_MEM_CACHE_ENABLED = true;
	private static final boolean DEFAULT_DISK_CACHE_ENABLED = true;
	private static final boolean DEFAULT_CLEAR_DISK_CACHE_ON_START = false;

	private LruCache<String, JSONObject> mMemoryCache;
	private DiskLruCache mDiskCache;

	/**
	 * Creating a new TextCache object using the specified parameters.
	 * 
	 * @param context
	 *            The context to use
	 * @param cacheParams
	 *            The cache parameters to use to initialize the cache
	 */
	public TextCache(Context context, TextCacheParams cacheParams) {
		init(context, cacheParams);
	}

	/**
	 * Creating a new TextCache object using the default parameters.
	 * 
	 * @param context
	 *            The context to use
	 * @param uniqueName
	 *            A unique cache directory name to use for disk storage
	 */
	public TextCache(Context context, String uniqueName) {
		init(context, new TextCacheParams(uniqueName));
	}

	/**
	 * This shares the retained lookup, so a different uniqueName gets the existing cache if one is
	 * already stored.
	 */
	public static TextCache findOrCreateCache(final FragmentActivity activity, final String uniqueName) {
		return findOrCreateCache(activity, new TextCacheParams(uniqueName));
	}

	/**
	 * Find and return an existing TextCache stored in a {@link RetainFragment}, if not found a new one is created using the supplied params and saved to a
	 * {@link RetainFragment}.
	 * 
	 * @param activity
	 *            The calling {@link FragmentActivity}
	 * @param cacheParams
	 *            The cache parameters to use if creating the TextCache
	 * @return An existing retained TextCache object or a new one if one did not exist
	 */
	public static TextCache findOrCreateCache(final FragmentActivity activity, TextCacheParams cacheParams) {
		// Search for, or create an instance of the non-UI RetainFragment
        RetainFragment mRetainFragment = RetainFragment.findOrCreateRetainFragment(activity.getSupportFragmentManager());

		// See if we already have a TextCache stored in RetainFragment
		TextCache textCache = (TextCache) mRetainFragment.getObject();

		// No existing TextCache, create one and store it in RetainFragment
		if (textCache == null) {
			// The params are used only when no cache is retained yet. Later calls return the
			// retained instance and ignore whatever params they pass.
			textCache = new TextCache(activity, cacheParams);
			mRetainFragment.setObject(textCache);
		}

		return textCache;
	}

	private void init(Context context, TextCacheParams cacheParams) {
        // The directory is resolved even when the disk cache is disabled, so it depends only on
        // the context and uniqueName.
        File diskCacheDir = DiskLruCache.getDiskCacheDir(context,cacheParams.uniqueName);

		// Set up disk cache
		if (cacheParams.diskCacheEnabled) {
			mDiskCache = DiskLruCache.openCache(context, diskCacheDir, cacheParams.diskCacheSize, 0);
			if (cacheParams.clearDiskCacheOnStart) {
                // The clear runs right after opening, so entries left from a previous run are
                // never readable when this flag is set.
                mDiskCache.clearCache();
			}
		}

		if (cacheParams.memoryCacheEnabled) {
			mMemoryCache = new LruCache<String, JSONObject>(cacheParams.memCacheSize) {
				// Entries are not weighed, so the size limit never evicts anything
				@Override
				protected int sizeOf(String key, JSONObject value) {
					return 0;
				}
			};
		}

	}

	public void addJSONObjectToCache(String data, JSONObject json) {
		// Null keys or values are dropped without error, because LruCache rejects nulls in put.
		if (data == null || json == null) {
			return;
		}
		if (mMemoryCache != null) {
			// The first object stored for a key wins. Later adds with the same key leave it in
			// place until it is evicted or cleared.
			if (mMemoryCache.get(data) == null) {
				mMemoryCache.put(data, json);
			}
		}
	}

	public JSONObject getJSONObjectFromMemCache(String data) {
		// With the memory cache disabled this always reports a miss. A null key is passed to
		// LruCache.get, which rejects it.
		if (mMemoryCache != null) {
			JSONObject json = mMemoryCache.get(data);
			if (json != null) {
				if(DebugUtil.DEBUG){
					Log.d(TAG, "Memory cache hit");
				}
				return json;
			}
		}

		// A null return means either a miss or no memory cache; callers cannot tell which.
		return null;
	}

	/**
	 * Clears both the memory and disk cache associated with this TextCache object. Note that this includes disk access so this should not be executed on the main/UI
	 * thread.
	 */
	public void clearCaches() {
		if (mDiskCache != null) {
			mDiskCache.clearCache();
		}
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}
	}

	public static class TextCacheParams {

		public String uniqueName;

		public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
		public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
		public boolean memoryCacheEnabled = DEFAULT_MEM_CACHE_ENABLED;
		public boolean diskCacheEnabled = DEFAULT_DISK_CACHE_ENABLED;
		public boolean clearDiskCacheOnStart = DEFAULT_CLEAR_DISK_CACHE_ON_START;

		/**
		 * @param uniqueName
		 *            A unique cache directory name to use for disk storage
		 */
		public TextCacheParams(String uniqueName) {
			// This name selects the disk directory, so two caches with the same name share
			// storage.
			this.uniqueName = uniqueName;
		}
	}

	// Writing to disk is not implemented
	public void writeTextToFile(String url, String param) {
	}

}
