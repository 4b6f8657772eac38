/*
 * Keeps values by key in two in-memory tiers and, when enabled, in files under the app cache
 * directory. set puts a value in MRUdata, an access-ordered map capped at the given capacity whose
 * eldest entry falls into the weak-keyed LRUdata. tryGet looks in MRUdata, then LRUdata, then
 * disk, moving any hit back into MRUdata. cacheSizeInBytes tracks the serialized size of values
 * entering and leaving MRUdata and, with free heap, decides whether set keeps a value in memory. A
 * shared timer empties every tier once the timeout passes, checked at each get and set, and
 * executeGet and executeSet run the same work on AsyncTask threads.
 */
package ca.valdetro.app;

import android.content.Context;
import android.os.AsyncTask;
import android.os.StatFs;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Caches serializable objects in memory (MRU and LRU maps) and optionally on disk.
 */
public class DataCacheManager<K, V> {
    private static String TAG = DataCacheManager.class.getSimpleName();
    /**
     * Static, so all instances share one purge timer; clearCache in any instance restarts it for
     * all.
     */
    private static long INIT_TIME = System.currentTimeMillis();
    private static final long HOUR_IN_MILLISECONDS = 3600000L;
    private static final long MEGABYTE_IN_BYTES = 1048576L;

    private Context context;

    /**
     * The default is replaced by the constructor's capacity.
     */
    private int cacheCapacity = 3;
    /**
     * Grows when an entry enters MRUdata and shrinks when one leaves it; clearing the maps
     * resets it to 0.
     */
    private long cacheSizeInBytes = 0;
    /**
     * Upper bound of 1 MiB, checked against the current size before each insert in set.
     */
    private long maxCacheSizeInBytes = 1048576L;
    private long timeOutInHours = 1L;
    /**
     * Free heap must exceed this, 1.5 MiB, for set to keep a value in memory.
     */
    private long _safetyCapAvailableMemorySizeInBytes = 1572864L;

    private boolean _cacheToDisk = false;
    private boolean showCacheLogs = false; // MUST NOT remain set to TRUE for production code.

    /**
     * Entries evicted from the MRU cache, weakly held.
     */
    final Map<K, V> LRUdata;

    /**
     * The most recently used entries.
     */
    final Map<K, V> MRUdata;

    public DataCacheManager(Context context, final int capacity) {

        this.context = context;
        LRUdata = new WeakHashMap<K, V>();
        cacheCapacity = capacity;

        // Access order makes each get and put move the key to the newest position, so the eldest
        // entry is the least recently used; capacity + 1 buckets at load factor 1.0 hold the extra
        // entry until it is evicted.
        MRUdata = new LinkedHashMap<K, V>(cacheCapacity + 1, 1.0f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Runs after each insert; with capacity 3, putting a fourth key moves the least
                // recently used one into LRUdata, subtracts its serialized size and drops it from
                // MRUdata.
                if (size() > capacity) {
                    LRUdata.put(eldest.getKey(), eldest.getValue());
                    cacheSizeInBytes -= sizeOfObjectInBytes(eldest.getValue());
                    showLog("Removed Eldest Entry from MRU cache, added to LRU cache. Size is now: " + getCacheSizeInBytes() + " bytes.");
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Runs tryGet on an AsyncTask thread and hands the key and result to requestor on the main
     * thread; with a null requestor the result is discarded.
     */
    public void executeGet(K key, DataCacheManagerRequestor requestor) {
        CacheManagerGetTask getTask = new CacheManagerGetTask(requestor);
        getTask.execute(key);
    }

    /**
     * Runs set on an AsyncTask thread, so the value may not be cached yet when this returns.
     */
    public void executeSet(K key, V value) {
        CacheManagerSetTask setTask = new CacheManagerSetTask(key);
        setTask.execute(value);

    }



    public synchronized V tryGet(final K key) {

        // Once the timeout has passed the purge empties everything and the call returns null, even
        // for a key that was cached.
        if (!timedCachePurge()) {

            if (key != null) {
                // Check the MRU cache first
                V cachedObject = MRUdata.get(key);

                // If it's not in the MRU cache, we check the LRU cache
                if (cachedObject != null) {
                    showLog("Retrieved from MRU cache: " + key.toString());
                } else {
                    cachedObject = LRUdata.get(key);

                    //Found in LRU cache, return data and move it to MRU
                    if (cachedObject != null) {
                        // A hit in LRUdata is moved back and its size added again, since eviction
                        // subtracted it; the put may in turn evict another entry to LRUdata.
                        LRUdata.remove(key);
                        MRUdata.put(key, cachedObject);
                        cacheSizeInBytes += sizeOfObjectInBytes(cachedObject);
                        showLog("Retrieved from LRU cache: " + key.toString());

                    } else if (_cacheToDisk) {

                        // Disk is read only when enabled and both memory tiers miss, and a disk
                        // hit enters MRUdata without the free-memory check that set makes.
                        cachedObject = getFromDiskCache(this.context, key.toString());
                        //Found in disk cache, add it to the MRUdata.
                        if (cachedObject != null) {
                            MRUdata.put(key, cachedObject);
                            cacheSizeInBytes += sizeOfObjectInBytes(cachedObject);
                            showLog("Retrieved from DISK cache, added to MRU cache. MRU cache size is now: " + MRUdata.size());
                        }
                    }
                }

                return cachedObject;
            }
        }

        return null;
    }

    public boolean isDiskCachingEnabled() {
        return _cacheToDisk;
    }

    public void setCacheToDisk(boolean cacheToDisk) {
        this._cacheToDisk = cacheToDisk;
    }

    /**
     * Takes the key at construction and the value as the task argument, so each task caches one
     * pair.
     */
    private class CacheManagerSetTask extends AsyncTask<V, Void, Void> {
        private K key;

        public CacheManagerSetTask(K key) {
            this.key = key;
        }

        @Override
        protected Void doInBackground(@SuppressWarnings("unchecked") V... params) {
            set(key, params[0]);
            return null;
        }
    }

    public void enableLogs(boolean showLogs) {
        showCacheLogs = showLogs;
    }

    public int getCacheCapacity() {
        return cacheCapacity;
    }

    public synchronized void set(final K key, final V value) {
        // The purge runs first, but the value is still stored afterwards, unlike tryGet, which
        // returns null after purging.
        timedCachePurge();

        if (value != null && key != null) {
            // If there's a previous value in the LRU we should remove it.
            LRUdata.remove(key);
            // A previous value in the MRU is removed too, and its size released.
            V previous = MRUdata.remove(key);
            if (previous != null) {
                cacheSizeInBytes -= sizeOfObjectInBytes(previous);
            }

            // Save the result to memory
            if (hasEnoughFreeMemory()) {
                // When memory is short the value is not kept in memory, and since any previous
                // entry was removed above, the key then has no in-memory value; the check uses the
                // size before this value, so the total can end above maxCacheSizeInBytes by up to
                // one value.
                MRUdata.put(key, value);
                showLog("Saved to MRU cache: " + key.toString());

                cacheSizeInBytes = cacheSizeInBytes + sizeOfObjectInBytes(value);
                showLog("Size is now: " + getCacheSizeInBytes() + " bytes.");
            }

            if (_cacheToDisk) {

                // Save to disk cache.
                Thread diskWriter = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveToDiskCache(context, key.toString(), value);
                    }
                });

                diskWriter.run();
            }


        } else {
            Log.e(TAG, "Key or Value is null, not added to cache.");
        }
    }

    private boolean saveToDiskCache(Context context, String key, V object) {
        // The file name is the class name plus the key's toString, lowercased when used, so keys
        // whose strings differ only in case share one file.
        String fileName = TAG + "_" + key;

        try {
            // These bytes only size the file; the object is serialized again when written.
            byte[] fileData = object2Bytes(object);

            File cacheDir = new File(context.getCacheDir(), fileName.toLowerCase());

            if (cacheDir.exists()) {
                showLog("File exists, deleting old version.");
                cacheDir.delete();
            }

            StatFs stat = new StatFs(cacheDir.getParent());
            // Free space in whole KiB: with 4096-byte blocks each free block counts as 4.
            long kiloBytesAvailable = stat.getAvailableBlocksLong() * (stat.getBlockSizeLong() / 1024);

            // Both sides are whole KiB: a 3000-byte object gives 2, so more than 2 KiB must be
            // free.
            if (kiloBytesAvailable > fileData.length / 1024) {
                FileOutputStream fos = new FileOutputStream(cacheDir.getPath());
                try {
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeObject(object);
                    oos.close();
                } finally {
                    fos.close();
                }
            } else {
                Log.e(TAG, "Unable to write to cache directory. Not enough free space. Bytes available: " + kiloBytesAvailable + ". " + cacheDir.getParent());
                return false;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            return false;
        }

        showLog("Object saved to disk cache.");
        return true;
    }

    private boolean deleteFileFromDisk(String fileName) {
        File cacheDir = new File(context.getCacheDir(), fileName);

        if (cacheDir.exists()) {
            showLog("File named: " + fileName + " exists, deleting.");
            return cacheDir.delete();
        }

        return false;
    }

    /**
     * Deletes each cache file whose name contains the lowercased class name; the result reflects
     * only the last deletion tried and is false when files exist but none match.
     */
    private boolean clearDiskCache() {
        boolean result = false;
        String lowerCacheTag = TAG.toLowerCase();
        String[] files = context.getCacheDir().list();

        if (files == null) {
            // No files
            result = true;
        } else {

            for (String fileName : files) {
                if (fileName.contains(lowerCacheTag)) {
                    result = deleteFileFromDisk(fileName);
                }
            }
        }

        return result;
    }

    /**
     * Returns null when the file is missing or reading or casting fails; failures are only logged.
     */
    @SuppressWarnings("unchecked")
    private V getFromDiskCache(Context context, String key) {
        String fileName = TAG + "_" + key;
        V value = null;

        try {
            File cacheFile = new File(context.getCacheDir(), fileName.toLowerCase());

            if (cacheFile.exists()) {
                FileInputStream fis = new FileInputStream(cacheFile.getPath());
                try {
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    value = (V) ois.readObject();
                    ois.close();
                } finally {
                    fis.close();
                }
            } else {
                Log.e(TAG, "File not found in cache directory.");
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return value;
    }

    public long getCacheSizeInBytes() {
        return this.cacheSizeInBytes;
    }

    public long getCacheSizeInMegaBytes() {
        return getCacheSizeInBytes() / MEGABYTE_IN_BYTES;
    }

    private boolean timedCachePurge() {
        long currentTimeInMilliSeconds = System.currentTimeMillis();

        // With the default one-hour timeout, the first get or set 3600000 ms or more after
        // INIT_TIME clears all tiers and restarts the timer.
        if (currentTimeInMilliSeconds - INIT_TIME >= timeOutInHours * HOUR_IN_MILLISECONDS) {
            showLog("Cleared cache due to life span.");
            clearCache();
            return true;
        }

        return false;
    }

    private boolean hasEnoughFreeMemory() {
        if (getFreeMemorySizeInBytes() > _safetyCapAvailableMemorySizeInBytes && cacheSizeInBytes < maxCacheSizeInBytes) {
            showLog("Enough free memory is available.");
            return true;
        } else {
            showLog("NOT enough free memory is available.");
            return false;
        }
    }

    public void setTimeOutInHours(long timeOut) {
        this.timeOutInHours = timeOut;
    }

    public long getTimeOutInHours() {
        return timeOutInHours;
    }

    /**
     * Returns the heap size currently being used by the application.
     *
     * @return used memory in Bytes
     */
    public static long getUsedMemorySizeInBytes() {
        // Stays -1 when the runtime values cannot be read.
        long usedSize = -1L;

        try {
            Runtime info = Runtime.getRuntime();
            long freeSize = info.freeMemory();
            long totalSize = info.totalMemory();

            usedSize = totalSize - freeSize;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return usedSize;
    }

    /**
     * Returns the amount of free memory in the applications heap.
     *
     * @return free memory in Bytes
     */
    public static long getFreeMemorySizeInBytes() {
        long freeSize = 0L;

        try {
            Runtime info = Runtime.getRuntime();
            freeSize = info.freeMemory();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        Log.d(TAG, "Free: " + freeSize);

        return freeSize;
    }

    public static long getFreeMemorySizeInMegaBytes() {
        return getFreeMemorySizeInBytes() / MEGABYTE_IN_BYTES;
    }

    /**
     * Calculates the size of an object in bytes by serializing it.
     */
    public static long sizeOfObjectInBytes(Object object) {
        // Measures serialized length, not heap use; null, or a value that fails to serialize such
        // as one not implementing Serializable, counts as 0.
        long returnValue = 0;

        if (object != null) {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            ObjectOutputStream out;

            try {

                out = new ObjectOutputStream(bos);
                out.writeObject(object);
                out.flush();
                out.close();

                byte[] buf = bos.toByteArray();

                if (buf != null) {
                    returnValue = buf.length;
                }

                bos.close();
                bos.flush();

            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }

        return returnValue;
    }

    private byte[] object2Bytes(Object obj) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj);
        return baos.toByteArray();
    }

    private void showLog(String message) {
        if (showCacheLogs) {
            Log.d(TAG, message);
        }
    }

    /**
     * Empties both memory tiers and zeroes the size, but unlike clearCache leaves disk files and
     * the purge timer alone.
     */
    public synchronized boolean trimCache() {
        // Clear MRU cache
        if (MRUdata.size() > 0) {
            MRUdata.clear();
            showLog("MRU Cache cleared.");
        }

        if (LRUdata.size() > 0) {
            LRUdata.clear();
            showLog("LRU Cache cleared.");
        }

        cacheSizeInBytes = 0;
        return true;
    }

    public synchronized boolean clearCache() {
        // Clear MRU cache
        if (MRUdata.size() > 0) {
            MRUdata.clear();
            showLog("MRU Cache cleared.");
        }

        if (LRUdata.size() > 0) {
            LRUdata.clear();
            showLog("MRU Cache cleared.");
        }

        // Also removes disk files and restarts the shared timer, so a purge starts a new life span
        // for the cache.
        clearDiskCache();
        cacheSizeInBytes = 0;
        INIT_TIME = System.currentTimeMillis();
        showLog("Cache FULLY cleared.");

        return true;
    }

    /**
     * Saves the key in doInBackground so that onPostExecute, which AsyncTask runs on the main
     * thread afterwards, can report it.
     */
    private class CacheManagerGetTask extends AsyncTask<K, Void, V> {

        private DataCacheManagerRequestor requestor;
        private K key;

        public CacheManagerGetTask(DataCacheManagerRequestor requestor) {
            this.requestor = requestor;
        }

        @Override
        protected V doInBackground(K... params) {
            key = params[0];
            return tryGet(key);
        }

        @Override
        protected void onPostExecute(V result) {
            super.onPostExecute(result);

            if (requestor != null) {
                requestor.onDataCacheExecuted(key, result);
            }

        }

    }

    /**
     * Receives the key and its cached value, which is null on a miss or after a purge.
     */
    public interface DataCacheManagerRequestor {
        public void onDataCacheExecuted(Object key, Object data);
    }
}
