/*
 * Checks the memory and disk levels of TwoLevelLruCache, using caches named in the Robolectric
 * application's Context. A second cache object built with the same name starts with an empty
 * memory level, so reading through it shows what the disk level holds. The tests cover persistence
 * across instances, evictAll, expiry, and skipping disk reads when memory is low.
 */
package com.jalmelio.comicfan.cache;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J51: the two levels of the app's caches. */
@RunWith(RobolectricTestRunner.class)
public class TwoLevelLruCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theDiskLevelKeepsEntriesForANewCache() {
        TwoLevelLruCache<Long, ArrayList<String>> cache = new TwoLevelLruCache<>(context, "fans");
        cache.put(7L, new ArrayList<>(List.of("Captain Comet", "Night Warden")));

        TwoLevelLruCache<Long, ArrayList<String>> reopened = new TwoLevelLruCache<>(context, "fans");
        // The new instance has nothing in memory, so the list can only come from disk.
        assertEquals(0, reopened.sizeMem());
        assertEquals(List.of("Captain Comet", "Night Warden"), reopened.get(7L));
    }

    @Test
    public void aCacheEmptiedOfAllEntriesTakesNewOnes() throws IOException {
        TwoLevelLruCache<Long, String> cache = new TwoLevelLruCache<>(context, "cleared");
        cache.put(7L, "Captain Comet");
        // After evictAll, key 7 must be absent, yet a later put must still reach disk, as the
        // reopened cache finds key 8.
        cache.evictAll();

        cache.put(8L, "Night Warden");
        assertNull(cache.get(7L));
        assertEquals("Night Warden", new TwoLevelLruCache<Long, String>(context, "cleared").get(8L));
    }

    @Test
    public void anExpiredEntryIsGoneFromBothLevels() throws InterruptedException {
        // The third argument, 1, is a lifetime that the 5 ms sleep must outlast. The cache
        // reopened without that argument must not find the entry on disk either.
        TwoLevelLruCache<String, String> cache = new TwoLevelLruCache<>(context, "brief", 1);
        cache.put("news", "Night Warden Chronicles renewed");
        Thread.sleep(5);

        assertNull(cache.get("news"));
        assertNull(new TwoLevelLruCache<String, String>(context, "brief").get("news"));
    }

    @Test
    public void theDiskIsNotReadWhileMemoryIsLow() {
        new TwoLevelLruCache<String, String>(context, "low").put("team", "Warden Watch");
        ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
        low.lowMemory = true;
        // Robolectric's ActivityManager shadow now reports low memory. The value is on disk from
        // the first cache, and the new cache's memory level is empty, so a null result shows the
        // disk was not read.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(low);

        assertNull(new TwoLevelLruCache<String, String>(context, "low").get("team"));
    }
}
