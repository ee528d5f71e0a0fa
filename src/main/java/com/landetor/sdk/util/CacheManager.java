/*
 * Keeps decoded bitmaps in one process-wide, size-limited memory cache keyed by URL. Init must run
 * first. Until it does, the cache field is null, every call fails inside its own try/catch,
 * lookups return null or false, and stores do nothing. Every entry is weighed in kilobytes against
 * a budget of one eighth of the VM heap.
 */
package com.landetor.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.util.LruCache;

public class CacheManager
{
    private static final String TAG = "GOW.CacheManager";
    private static LruCache<String, Bitmap> mMemoryCache;

    public static void Init()
    {
        try {
            // Both the heap limit and each entry's size are in kilobytes, so the two units agree.
            // For example, a 256 MB heap gives 262144 KB, and the cache budget is 32768 KB.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8;
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // For example, a 1000x1000 ARGB_8888 bitmap is 4,000,000 bytes and counts as
                    // 3906 KB.
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces a cached bitmap with a copy at half its width and height under the same key. For
     * example, 200x100 becomes 100x50. Each call halves it again. A URL that is not cached is left
     * alone.
     */
    public static void Resize(String url)
    {
        try {
            Bitmap bitmap = GetBitmap(url);
            if (bitmap == null)
                return;

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Matrix matrix = new Matrix();
            float scaleX = 0.5f;
            float scaleY = 0.5f;
            matrix.postScale(scaleX, scaleY);

            Bitmap img = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);

            mMemoryCache.put(url, img);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void AddBitmap (Bitmap bitmap, String url)
    {
        try {
            // An existing entry is kept and the new bitmap is ignored, so callers that want to
            // replace an image must use Resize or another path.
            if (IsBitmapExists(url)) {
                Log.e(TAG, "Bitmap already exists: key: " + url);
                return;
            }
            mMemoryCache.put(url, bitmap);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static Bitmap GetBitmap (String url)
    {
        try {
            return mMemoryCache.get(url);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean IsBitmapExists(String url)
    {
        try {
            // Does a full get, so with an LRU-style cache the check may also mark the entry as
            // recently used.
            return mMemoryCache.get(url) != null;
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }
}
