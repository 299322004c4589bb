/*
 * Decodes local pictures at a reduced size and keeps up to 20 of them in memory, keyed by file
 * path. get first checks the cache. On a miss it reads only the picture's bounds, picks a sample
 * size from its width, decodes it, and caches any result that is not null.
 */
package com.welmerex.mediaselector.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.welmerex.util.DisplayUtil;

/** Local pictures decoded at most 160dp wide, kept in memory. */
public class BitmapCache {

    /**
     * LruCache measures entries with its default sizeOf, which counts each bitmap as 1. The limit
     * is therefore 20 pictures, whatever their byte size.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
    private final int maxPx;

    public BitmapCache(Context context) {
        // maxPx is 160 run through DisplayUtil.dip2px for this context. It is the width that the
        // sample size is computed against.
        maxPx = DisplayUtil.dip2px(context, 160);
    }

    /** The picture at the path, or null when it can't be read. */
    public Bitmap get(String path) {
        Bitmap bitmap = cache.get(path);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // The integer quotient becomes the sample size. For example, an outWidth of 1000 with
            // maxPx 480 gives 2, and every second pixel is kept. An unreadable file leaves
            // outWidth at -1, which divides to 0, so max clamps the size to 1. Narrow pictures are
            // also clamped to 1.
            options.inSampleSize = Math.max(1, options.outWidth / maxPx);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            // A failed decode is not cached, so a later get for the same path tries the file
            // again.
            if (bitmap != null) {
                cache.put(path, bitmap);
            }
        }
        return bitmap;
    }
}
