/*
 * Two-level bitmap cache: an in-memory LruCache of BitmapDrawables and an optional DiskLruCache of
 * compressed images, both configured through a Builder. The constructor applies the Builder and
 * creates the memory cache. The disk cache is opened either right away or later through
 * initDiskCache, which runs under lock and signals waiters with notifyAll. createDrawable wraps a
 * bitmap and passes it to addBitmapToCache, which stores it in memory and, when the disk cache is
 * open, writes it under an MD5 key. getFromMemoryCache reads back the memory level only.
 */
package com.support.libs.utils.graphics;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;
import com.support.libs.utils.CommonUtils;
import com.support.libs.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ImageCache {
    private static final String TAG = "ImageCache";

    // Default maximum size of the image memory cache
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5; // 5MB

    // Default maximum size of the image disk cache
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

    // Default compression image settings
    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    private static final int DEFAULT_COMPRESS_QUALITY = 70;

    // Constants to easily toggle various caches
    private static final boolean DEFAULT_MEM_CACHE_ENABLED = true;
    /**
     * With disk caching off by default, initDiskCache opens nothing unless the Builder enables it.
     */
    private static final boolean DEFAULT_DISK_CACHE_ENABLED = false;
    private static final boolean DEFAULT_DISK_CACHE_ON_CREATE = false;

    private LruCache<String, BitmapDrawable> memoryCache;
    private DiskLruCache diskCache;
    private Builder params;

    /**
     * Guards disk cache creation and every disk write, and is the monitor notified when
     * initDiskCache finishes.
     */
    private final Object lock = new Object();

    boolean initialized;
    /**
     * True only while initDiskCache holds the lock and is doing its setup.
     */
    private boolean initializing = false;

    /**
     * Stays null below Honeycomb or when the memory cache is disabled; otherwise init creates it
     * as a synchronized set.
     */
    Set<SoftReference<Bitmap>> reusableBitmaps;

    /**
     * Calls setRetainInstance(true) so the fragment instance itself survives an activity
     * configuration change; it declares no fields of its own.
     */
    public static class RetainFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Make sure this Fragment is retained over a configuration change
            setRetainInstance(true);
        }
    }

    /**
     * Mutable public settings read by ImageCache. cacheDir is null if getDiskCacheDir failed, and
     * that disables the disk level.
     */
    public static class Builder {

        public File cacheDir;
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
        public int compressQuality = DEFAULT_COMPRESS_QUALITY;
        public boolean memoryCacheEnabled = DEFAULT_MEM_CACHE_ENABLED;
        public boolean diskCacheEnabled = DEFAULT_DISK_CACHE_ENABLED;
        public boolean initDiskCacheOnCreate = DEFAULT_DISK_CACHE_ON_CREATE;

        public Builder(Context context, String dirName) {
            cacheDir = ImageCache.getDiskCacheDir(context, dirName);
        }

        /**
         * Replaces memCacheSize with a share of the VM's maximum heap in kilobytes: with a 64 MB
         * maximum (65536 KB) and 0.25, the size becomes 16384. Values outside 0.01 to 0.8 throw
         * before anything changes.
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                        + "between 0.01 and 0.8 (inclusive)");
            }
            Log.d(TAG, "Available VM memory: " + (Runtime.getRuntime()
                    .maxMemory() >>> 10));
            memCacheSize = Math.round((float) percent *
                    (Runtime.getRuntime().maxMemory() >>> 10));
        }
    }

    public ImageCache(Builder params) {
        init(params);
    }

    private void init(Builder params) {
        this.params = params;

        // When memory caching is off, memoryCache stays null, and both getFromMemoryCache and the
        // memory step of addBitmapToCache do nothing.
        if (params.memoryCacheEnabled) {
            Log.i(TAG, "Memory cache created (size = " + this.params.memCacheSize + ")");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                reusableBitmaps =
                        Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
            }

            // The cache receives this instance as well as the size taken from the Builder.
            memoryCache = new MemoryCache(this, this.params.memCacheSize);
        }

        // Initialize the disk cache right away only if requested
        if (params.initDiskCacheOnCreate) {
            initDiskCache();
        }
    }

    /**
     * A second call while a cache is already open leaves that cache untouched.
     */
    public void initDiskCache() {
        // Set up disk cache
        synchronized (lock) {
            initializing = true;
            Log.d(TAG, "initDiskCache");

            if (diskCache == null || diskCache.isClosed()) {
                File diskCacheDir = params.cacheDir;
                if (params.diskCacheEnabled && diskCacheDir != null) {
                    if (!diskCacheDir.exists()) {
                        diskCacheDir.mkdirs();
                    }
                    // The cache is opened only when usable space is strictly greater than
                    // diskCacheSize. Otherwise diskCache stays null and addBitmapToCache skips the
                    // disk level.
                    if (StorageUtils.getUsableSpace(diskCacheDir) > params.diskCacheSize) {
                        try {
                            // Uses app version 1 and one value per entry, so each key maps to a
                            // single stream at index 0.
                            diskCache = DiskLruCache.open(diskCacheDir, 1, 1,
                                    params.diskCacheSize);

                            Log.i(TAG, "Disk cache initialized");
                        } catch (final Exception ex) {
                            // Clearing cacheDir makes later calls skip disk setup instead of
                            // retrying the failed open.
                            params.cacheDir = null;
                            Log.e(TAG, "initDiskCache - " + ex);
                        }
                    }
                }
            }

            // The flag is reset and notifyAll runs whether or not a cache was opened, so threads
            // waiting on lock are woken once setup ends.
            initializing = false;
            lock.notifyAll();
        }
    }

    public BitmapDrawable createDrawable(final String data, final Bitmap bitmap,
            final Resources resources) {
        BitmapDrawable bd = null;
        // If data or bitmap is null, null is returned and nothing is cached.
        if (data != null && bitmap != null) {
            // Check if running on a pre-Honeycomb version
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Running on Honeycomb or newer, so wrap in a standard
                // BitmapDrawable
                bd = new BitmapDrawable(resources, bitmap);
            } else {
                // Running on Gingerbread or older, so wrap in a
                // RecyclingBitmapDrawable
                // which will recycle automagically
                bd = new RecyclingBitmapDrawable(resources, bitmap);
            }

            // The new drawable is stored under data before being returned to the caller.
            addBitmapToCache(data, bd);
        }
        return bd;
    }

    public void addBitmapToCache(String key, BitmapDrawable value) {
        // This is logged before the null check; getSizeInBytes returns 0 for a null drawable, so
        // the line does not fail on null.
        Log.d(TAG, "Size of bitmap [" + key + "]: " + (ImageCache.getSizeInBytes(value) >>> 10));

        if (key == null || value == null) {
            return;
        }

        // Add to memory cache
        if (memoryCache != null) {
            // A RecyclingBitmapDrawable is marked with setIsCached(true) before it enters the
            // memory cache.
            if (RecyclingBitmapDrawable.class.isInstance(value)) {
                ((RecyclingBitmapDrawable) value).setIsCached(true);
            }
            memoryCache.put(key, value);
        }

        synchronized (lock) {
            // Disk cache enabled?
            if (diskCache != null) {
                // Disk entries are stored under the hashed form of the key, not the raw key.
                final String diskKey = hashKeyForDisk(key);
                OutputStream out = null;
                try {
                    DiskLruCache.Snapshot snapshot = diskCache.get(diskKey);
                    // Existing entries are not rewritten; only the snapshot's stream is closed.
                    // edit returns null when the entry is already being edited, and then nothing
                    // is written.
                    if (snapshot == null) {
                        DiskLruCache.Editor editor = diskCache.edit(diskKey);
                        if (editor != null) {
                            out = editor.newOutputStream(0);
                            value.getBitmap().compress(
                                    params.compressFormat, params.compressQuality, out);
                            // The compressed bytes are committed before the stream is closed.
                            editor.commit();
                            out.close();
                        }
                    } else {
                        snapshot.getInputStream(0).close();
                    }
                } catch (final IOException ex) {
                    Log.e(TAG, "addBitmapToCache - " + ex);
                } catch (final Exception ex) {
                    Log.e(TAG, "addBitmapToCache - " + ex);
                } finally {
                    // Closes the stream again in case an exception skipped the close inside the
                    // try.
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException ex) {
                    }
                }
            }
        }
    }

    /**
     * Reads the memory level only; returns null when the memory cache is disabled or the key is
     * absent.
     */
    public BitmapDrawable getFromMemoryCache(String data) {
        BitmapDrawable result = null;

        if (memoryCache != null) {
            result = memoryCache.get(data);
        }

        // Log
        if (result != null) {
            Log.d(TAG, "Memory cache hit: " + data);
        }

        return result;
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        File dir = null;
        try {
            // Any exception from the storage lookup is logged and yields null, which initDiskCache
            // treats as having no disk cache.
            String cachePath = StorageUtils.getCacheDirPath(context);
            dir = new File(cachePath + File.separator + uniqueName);
        } catch (Exception ex) {
            Log.e(TAG, "Failed to get cache dir:", ex);
        }

        return dir;
    }

    public static String hashKeyForDisk(String key) {
        String cacheKey;
        cacheKey = md5Hash(key);
        // md5Hash returns null only when MD5 is unavailable. The decimal String hashCode is then
        // used instead, so "a" becomes "97".
        if (cacheKey == null) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    public static String md5Hash(String data) {
        return md5OrDefault(data, null);
    }

    /**
     * Same digest and upper-case hex as CommonUtils.md5, but returns defaultIfFailed instead of
     * the empty string when MD5 is missing.
     */
    public static String md5OrDefault(String string, String defaultIfFailed) {
        String result = defaultIfFailed;
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(string.getBytes());
            byte[] digest = m.digest();
            result = CommonUtils.toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
        }

        return result;
    }

    public static int getSizeInBytes(BitmapDrawable bd) {
        if (bd == null) {
            return 0;
        }
        return getBitmapSize(bd.getBitmap());
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getBitmapSize(Bitmap bitmap) {
        int result = 0;
        if (bitmap == null) {
            Log.w(TAG, "Trying to get the size of a null bitmap!");
        } else {
            // From KitKat onward use getAllocationByteCount() as allocated bytes can potentially
            // be larger than bitmap byte count.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Any error from getAllocationByteCount is swallowed, leaving the result at 0.
                try {
                    result = bitmap.getAllocationByteCount();
                } catch (Throwable ignored) {
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                result = bitmap.getByteCount();
            } else {
                // Before Honeycomb MR1, the size is row stride times height: a 100x100 ARGB_8888
                // bitmap has 400-byte rows, giving 40000.
                result = bitmap.getRowBytes() * bitmap.getHeight();
            }
        }
        return result;
    }
}
