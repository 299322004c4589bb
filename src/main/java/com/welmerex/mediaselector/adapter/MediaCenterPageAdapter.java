/*
 * Builds viewer pages on demand and keeps a map from position to view for the live pages, so a
 * media path that arrives later can be applied to its page. instantiateItem picks one of three
 * ways to fill a page. The receiver callback updates the item and redraws the page if it is live,
 * and destroyItem drops the page from the map.
 */
package com.welmerex.mediaselector.adapter;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.util.IMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The viewer's pages, one picture each; a GIF item moves. A picture not on the device is asked
 * of the GetMediaListener, when there is one, and shown from the path it answers; else (a web
 * address) the image loader fetches it.
 */
public class MediaCenterPageAdapter extends PagerAdapter {

    public interface OnLongClickListener {
        void onLongClick();
    }

    public interface OnClickListener {
        void onClick();
    }

    public interface GetMediaListener {
        void getMediaPath(int position, OnReceiveMediaListener listener);
    }

    public interface OnReceiveMediaListener {
        void onReceiveMediaPath(int position, String path);
    }

    private List<MediaItem> items = new ArrayList<MediaItem>();
    /**
     * Holds only the pages currently in the container; destroyItem removes them, so a late path
     * for a page that is gone only updates its item.
     */
    private final SparseArray<ImageView> pages = new SparseArray<ImageView>();
    private OnLongClickListener longClickListener;
    private OnClickListener clickListener;
    private GetMediaListener getMediaListener;
    private final OnReceiveMediaListener receiver = new OnReceiveMediaListener() {
        @Override
        public void onReceiveMediaPath(int position, String path) {
            // The path is stored on the item even when the page is gone, so the page shows it
            // directly when it is built again.
            items.get(position).mediaPath = path;
            if (pages.get(position) != null) {
                show(pages.get(position), items.get(position));
            }
        }
    };

    public void setData(List<MediaItem> items) {
        // The list is kept, not copied, and the receiver writes paths into these same items.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setChildViewLongClickListener(OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setChildViewClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setGetMeidaListener(GetMediaListener listener) {
        getMediaListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(container.getContext());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onLongClick();
                }
                // Returning true consumes the long press, so it does not also count as a click.
                return true;
            }
        });
        container.addView(view);
        pages.put(position, view);
        MediaItem item = items.get(position);
        // A path that names an empty or absent file (length 0) counts as not on the device.
        if (item.mediaPath != null && new File(item.mediaPath).length() > 0) {
            show(view, item);
        } else if (getMediaListener != null) {
            getMediaListener.getMediaPath(position, receiver);
        } else {
            IMUtil.setimage(item.mediaPath, view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pages.remove(position);
    }

    private static void show(ImageView view, MediaItem item) {
        // When Movie.decodeFile returns null, because the file is not a GIF or can't be read, a
        // still bitmap is shown instead.
        final Movie movie = item.type == MediaItem.TYPE.GIF ? Movie.decodeFile(item.mediaPath) : null;
        if (movie == null) {
            view.setImageBitmap(BitmapFactory.decodeFile(item.mediaPath));
            return;
        }
        // Movie drawing is done on a software layer, because hardware-accelerated canvases don't
        // support it.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setImageDrawable(new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                // The frame time is the uptime modulo the duration; for example, 2500 ms into a
                // 1000 ms GIF gives frame time 500. Math.max guards against a zero duration, which
                // would divide by zero.
                movie.setTime((int) (SystemClock.uptimeMillis() % Math.max(1, movie.duration())));
                movie.draw(canvas, 0, 0);
                // invalidateSelf asks for the next draw at once, which keeps the animation running
                // while the drawable is shown.
                invalidateSelf();
            }

            @Override
            public int getIntrinsicWidth() {
                return movie.width();
            }

            @Override
            public int getIntrinsicHeight() {
                return movie.height();
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        });
    }
}
