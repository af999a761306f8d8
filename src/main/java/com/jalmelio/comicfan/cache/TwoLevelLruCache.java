/*
 * Caches values in two tiers: an in-memory LruCache of CacheEntry wrappers keyed by K, and a
 * DiskLruCache holding each entry Java-serialized under the key cacheName + "_" + index. put
 * writes the same entry to both tiers, and get checks memory first. get reads from disk only on a
 * memory miss and only when the device is not low on memory, then drops any entry whose deadline
 * has passed. remove and the evict methods clear both tiers together. If the disk cache cannot be
 * opened, diskCache stays null and every disk step is skipped, so the class behaves as a
 * memory-only cache.
 */
package com.jalmelio.comicfan.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.LruCache;

import com.jalmelio.comicfan.model.CacheEntry;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Map;

public class TwoLevelLruCache<K,V> {
	
	final private static String TAG = TwoLevelLruCache.class.getSimpleName();
	final private static float MEMORY_SIZE_RATIO = 0.00625f; 
	final private static int CACHE_SIZE = 256000;
	private static final int APP_VERSION = 1;
	private static final int VALUE_COUNT = 1;
	private static final int INDEX_VALUE = 0;
	final private static int DISK_CACHE_SIZE = 1024 * 1024;
	
	private Context context;
	private String cacheName;
	private LruCache<K, CacheEntry<V>> memoryCache;
	private DiskLruCache diskCache;
	/**
	 * Lifetime in milliseconds added to the put time; 0 means stored entries carry no deadline.
	 */
	private long expiration = 0;
	
	public TwoLevelLruCache(Context ctx, String name){
		context = ctx;
		cacheName = name;
		
		memoryCache = new LruCache<K, CacheEntry<V>>(getSafeMemoryCacheSize((ctx)));
		
		try {
		    diskCache = DiskLruCache.open(getDiskCacheDir(), APP_VERSION, VALUE_COUNT, DISK_CACHE_SIZE);
		} catch (IOException e) {
		    // diskCache stays null here, and every disk method checks for null before using it.
		    Log.w(TAG, "Error creating disk lru cache.", e);
		}
	}
	
	/**
	 * Same as the two-argument constructor, except that expiration is set, so each put stores its
	 * own time plus exp as the entry's deadline.
	 */
	public TwoLevelLruCache(Context ctx, String name, long exp){
		context = ctx;
		cacheName = name;
		expiration = exp;
		memoryCache = new LruCache<K, CacheEntry<V>>(getSafeMemoryCacheSize((ctx)));
		
		try {
		    diskCache = DiskLruCache.open(getDiskCacheDir(), APP_VERSION, VALUE_COUNT, DISK_CACHE_SIZE);
		} catch (IOException e) {
		    Log.w(TAG, "Error creating disk lru cache.", e);
		}
	}
	
    /**
     * Gets the memory cache size as a fixed fraction (MEMORY_SIZE_RATIO) of the app's heap size.
     * If the large heap option is used, the large memory class is taken as the heap size.
     */
    private static int getSafeMemoryCacheSize(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        boolean largeHeap = ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0);
        int memoryClass = am.getMemoryClass();
        // getLargeMemoryClass exists only from Honeycomb on, so older versions keep the normal
        // memory class.
        if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            memoryClass = am.getLargeMemoryClass();
        }
        // e.g. a memory class of 64 gives 64 * 1048576 * 0.00625 = 419430.4, truncated to 419430.
        int cacheSize = (int)(memoryClass * 1048576 * MEMORY_SIZE_RATIO);
        Log.d(TAG, "Total app memory: " + memoryClass * 1048576);
        Log.d(TAG, "CacheSize: " + cacheSize);
        return cacheSize;
    }
	
	/**
	 * With expiration 60000 and a put at time T, the entry is valid until T + 60000; with
	 * expiration 0 the stored deadline is 0, meaning it never expires.
	 */
	public void put(K index, V object){
		Calendar cal = Calendar.getInstance();
		String key = cacheName + "_" + index;
		long exp = 0;
		
		if(expiration > 0){
			exp = expiration + cal.getTimeInMillis();
		}

		CacheEntry<V> entry = new CacheEntry<V>(object, exp);
		memoryCache.put(index, entry);
		putToDisk(key, entry);
	}

	private void putToDisk(String index, CacheEntry<V> object) {
		if (diskCache != null) {
		    DiskLruCache.Editor editor = null;
		    try {
		    	
				// edit returns null while another edit of this key is open, and the write is then
				// skipped without logging.
				editor = diskCache.edit(index);
				if(editor != null){
				    writeObjectToDisk(index, object, editor); 
				    editor.commit();
				}
				
		    } catch (IOException e) {
		    	Log.w(TAG, "Error serializing object to disk cache " + index);
		        if(editor != null){
		        	// Releases the edit so the key is not left locked after a failed write.
		        	editor.abortUnlessCommitted();
		        }
		    } 
		}		
	}
	
	/**
	 * Returns the value only when an entry is found and its deadline is either 0 or later than
	 * now; otherwise it returns null.
	 */
	public final V get(K index){
		Calendar cal = Calendar.getInstance();
		ActivityManager.MemoryInfo mem = ComicFanUtil.getAvailableMemory(context);
		CacheEntry<V> cached = memoryCache.get(index);
		V result = null;
		String diskIndex =  cacheName + "_" + index;
		
		// Disk is read only on a memory miss, and a disk hit is not copied back into memory, so
		// later gets for that key read disk again.
		if (diskCache != null && cached == null){
		    ObjectInputStream ois = null;
		    try {
				DiskLruCache.Snapshot snapshot = diskCache.get(diskIndex);
				if(snapshot != null){ 
					//lets not read if we are low memory...
					if(mem.lowMemory){
						// Returns null without removing the disk entry, so the entry can still be
						// read once memory recovers.
						return null;
					}
					
					ois = new ObjectInputStream(snapshot.getInputStream(INDEX_VALUE));
					// Unchecked cast that relies on the stored object being the CacheEntry written
					// by writeObjectToDisk.
					cached = (CacheEntry<V>) ois.readObject();
					ois.close();
				}
				
		    } catch (IOException e) {
		    	Log.d(TAG, "Error reading object from disk object IOE " + index, e);
		    } catch (Exception e) {
		    	Log.d(TAG, "Error reading object from disk object " + index, e);
		    } catch (OutOfMemoryError e){
		    	Log.d(TAG, "Error reading object from disk object OUT OF MEMORY " + index, e);
		    } finally {
		    	try {
					ois.close();
				} catch (Exception ignored) {
				}
		    }
		}
		
		// e.g. a deadline of 1000 checked at time 2000 is neither later than now nor 0, so result
		// stays null.
		if(cached != null &&( (cached.getExpiration() > 0 && cached.getExpiration() > cal.getTimeInMillis() || (cached.getExpiration() == 0))) ){
			result = cached.getValue();
			
		} 
		
		// An expired entry, or one whose stored value is null, is removed from both tiers so it is
		// not returned later.
		if(cached != null && result == null){
			remove(index);
		}
		
		return result;
	}
	
	/**
	 * Returns the memory entry, or null if only the disk held it; the disk copy is removed either
	 * way.
	 */
	public final CacheEntry<V> remove(K index){
		CacheEntry<V> removed = memoryCache.remove(index);
		String key = cacheName + "_" + index;
		removeFromDisk(key);
		return removed;
	}

	private void removeFromDisk(String diskIndex) {
		if (diskCache != null) {
		    try {
				diskCache.remove(diskIndex);
				
		    } catch (IOException e) {
		    	Log.d(TAG, "Error removing object from disk object " + diskIndex, e);
		    } 
		}
	}

	public final synchronized int sizeMem() {
		return memoryCache.size();
	}

	/**
	 * Reports bytes used on disk, or 0 when the disk cache could not be opened.
	 */
	public final synchronized long sizeDisk() {
		if(diskCache == null){
			return 0;
		}
		return diskCache.size();
	}

	public final synchronized int maxSizeMem() {
		return memoryCache.maxSize();
	}

	public final synchronized long maxSizeDisk() {
		if(diskCache == null){
			return 0;
		}
		return diskCache.getMaxSize();
	}

	/**
	 * Memory is cleared first. DiskLruCache.delete() closes the disk cache and deletes its
	 * directory, and an empty one is opened in its place for later puts.
	 */
	public final void evictAll() throws IOException {
		evictAllMemoryCache();
		evictAllDiskCache();
	}
	
	public final void evictAllMemoryCache() {
		memoryCache.evictAll();
	}

	public final void evictAllDiskCache() throws IOException {
		if(diskCache != null){
			diskCache.delete();
			diskCache = DiskLruCache.open(getDiskCacheDir(), APP_VERSION, VALUE_COUNT, DISK_CACHE_SIZE);
		}
	}

	/**
	 * These counters cover the memory tier only; disk reads are not counted.
	 */
	public final synchronized int hitCount() {
		return memoryCache.hitCount();
	}

	public final synchronized int missCount() {
		return memoryCache.missCount();
	}

	public final synchronized int createCount() {
		return memoryCache.createCount();
	}

	public final synchronized int putCount() {
		return memoryCache.putCount();
	}

	public final synchronized int evictionCount() {
		return memoryCache.evictionCount();
	}

	/**
	 * Copy of the memory tier's contents only; entries held only on disk are absent.
	 */
	public final synchronized Map<K, CacheEntry<V>> snapshot() {
		return memoryCache.snapshot();
	}

	@Override
	public final synchronized String toString() {
		return memoryCache.toString();
	}

	public final File getDirectory() {
		if(diskCache == null) {
			return null;
		}
		return diskCache.getDirectory();
	}

	/**
	 * True when the disk cache never opened, as well as after close.
	 */
	public final boolean isClosed() {
		if(diskCache == null){
			return true;
		}
		return diskCache.isClosed();
	}

	public final synchronized void flush() throws IOException {
		if(diskCache != null) {
			diskCache.flush();
		}
	}

	public final synchronized void close() throws IOException {
		if(diskCache != null) {
			diskCache.close();
		}
	}
	
	 // Builds a subdirectory of the designated app cache directory, named after the cache. Tries to use external
    // but if not mounted, falls back on internal storage.
    private File getDiskCacheDir() {
        // Check if media is mounted or storage is built-in, if so, try and use external cache dir
        // otherwise use internal cache dir
        final String cachePath =
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                        !isExternalStorageRemovable() ? getExternalCacheDir(context).getPath() :
                        getCacheDir(context).getPath();
        // e.g. a cache named "user" gets its own DiskLruCache directory "<cache dir>/user",
        // separate from other named caches.
        return new File(cachePath + File.separator + cacheName);
    }

    private boolean isExternalStorageRemovable() {
        // Before Gingerbread, storage is treated as built-in, which makes getDiskCacheDir choose
        // external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return false;
    }
    
    /**
     * Get the external app cache directory.
     *
     * @param context The context to use
     * @return The external cache dir
     */
    private File getExternalCacheDir(Context context) {
        if (hasExternalCacheDir()) {
            return context.getExternalCacheDir();
        }

        // Before Froyo we need to construct the external cache dir ourselves
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }

    /**
     * Get the internal app cache directory.
     *
     * @param context The context to use
     * @return The internal cache dir
     */
    private File getCacheDir(Context context) {
        if (context.getCacheDir() != null) {
            return context.getCacheDir();
        }

        // No internal cache dir available, so build a cache dir path on external storage
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }

    /**
     * Check if OS version has built-in external cache dir method.
     */
    private boolean hasExternalCacheDir() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * Closing oos in the finally block flushes the buffered stream before control returns to
     * putToDisk, which commits only after this method returns.
     */
    private void writeObjectToDisk(final String filename, final CacheEntry<V> object, DiskLruCache.Editor editor) throws IOException
    {
        ObjectOutputStream oos = null;
        try {
        	oos = new ObjectOutputStream(new BufferedOutputStream(editor.newOutputStream(INDEX_VALUE)));
 
            oos.writeObject(object);

        } catch (IOException e) {
            
        	// The IOException is logged and not rethrown, so putToDisk still commits the edit.
        	Log.d(TAG, "Error writing object to disk object IOE" + filename, e);
        } finally {
        	try {
        		if(oos != null) {
        			oos.close();	
        		}
			} catch (Exception ignored) {
			}
        }
    }

}
