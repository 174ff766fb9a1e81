/*
 * Singleton that stores bitmaps as byte entries in a Volley DiskBasedCache. The cache lives in the
 * "thumbnails" folder of the app's internal cache directory, limited to 10 MB, and is created and
 * initialized in the constructor. put encodes the bitmap as JPEG at quality 100. getBitmap decodes
 * the stored bytes back into a bitmap. inCacheWTime treats an entry as fresh while its file was
 * modified no more than 14 whole days ago.
 */
package com.quaviren.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.quaviren.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CacheManager {
    private static final int IO_BUFFER_SIZE = 1024 * 8;
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
    private static final String DISK_CACHE_SUBDIR = "thumbnails";
    private static final int VALUE_COUNT = 1;
    private static final int APP_VERSION = 1;



    private static CacheManager ourInstance = new CacheManager();

    public static CacheManager getInstance() {
        return ourInstance;
    }

    private CacheManager() {
        try {


            Context ctx = MyApplication.getInstance().getApplicationContext();
            final File diskCacheDir = getDiskCacheDir(ctx, DISK_CACHE_SUBDIR);

            // If anything here throws, mDiskCache stays null. containsKey and clearCache catch the
            // resulting exceptions, while the other methods do not.
            mDiskCache = new DiskBasedCache(diskCacheDir, DISK_CACHE_SIZE);
            // initialize scans the existing files, so entries written in earlier runs can be
            // found.
            mDiskCache.initialize();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }


    }

    // Returns a subdirectory of the app's internal cache directory.
    public static File getDiskCacheDir(Context context, String uniqueName) {
        final String cachePath =
                context.getCacheDir().getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    private DiskBasedCache mDiskCache;



    private final Object mDiskCacheLock = new Object();
    private boolean mDiskCacheStarting = true;

    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
    private int mCompressQuality = 70;

    public boolean containsKey(String key)
    {
        boolean result = false;
        try {

            if (mDiskCache.get(key) != null) {
                result = true;
            } else
                result = false;
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    public void clearCache() {
        try {
            mDiskCache.clear();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public boolean inCacheWTime(String key)
    {
        if (containsKey(key))
        {
            File file = mDiskCache.getFileForKey(key);
            Long lastMod = file.lastModified();

            if (lastMod == null)
                return true;
            else {
                Long diffMilliSecond = Long.valueOf((Long) ((Long) System.currentTimeMillis()).longValue() - (Long) lastMod);
                Long diffSecond = Long.valueOf((Long) diffMilliSecond.longValue() / 1000);
                Long diffDay = Long.valueOf(diffSecond.longValue() / 86400);

                // Whole days are found by integer division. A file modified 14 days and 23 hours
                // ago gives diffDay 14 and counts as fresh, while one modified 15 days ago gives
                // 15 and does not.
                if (diffDay.longValue() > 14)
                    return false;
                else
                    return true;
            }
        }
        else
            return false;
    }

    public void put(String key, Bitmap data)
    {
        Cache.Entry entry = new Cache.Entry();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG encoding drops any transparency, so bitmaps with alpha come back opaque.
        data.compress(mCompressFormat, 100, out);
        entry.data = out.toByteArray();
        mDiskCache.put(key, entry);
    }

    public Bitmap getBitmap(String key) {

        Cache.Entry entry = mDiskCache.get(key);
        if (entry == null)
            return null;

        byte[] bytes = entry.data;

        // BitmapFactory returns null when the stored bytes cannot be decoded.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
