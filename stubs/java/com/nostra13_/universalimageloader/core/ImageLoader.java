/*
 * Stand-in for the app's renamed fork of Universal Image Loader: hands every call on to the
 * served UIL 1.9.5 (com.nostra13.universalimageloader), configured by the Application.
 */
package com.nostra13_.universalimageloader.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;

public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    public static ImageLoader getInstance() {
        return instance;
    }

    public DiskCache getDiskCache() {
        return loader.getDiskCache();
    }

    public MemoryCache getMemoryCache() {
        return loader.getMemoryCache();
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        loader.displayImage(uri, imageView, options.options);
    }

    public Bitmap loadImageSync(String uri) {
        return loader.loadImageSync(uri);
    }
}
