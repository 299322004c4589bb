/*
 * Runs a media pick through a builder plus a helper activity. The builder's options travel to
 * PickActivity as intent extras, while the callback, which can't be put in an intent, waits in a
 * static field. PickActivity launches the system content picker, copies every returned item into
 * the app's files folder, reports the list through that callback and then finishes. Only one pick
 * can be pending at a time, because a second show() replaces the stored callback.
 */
package com.welmerex.mediaselector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;

import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.net.HttpPoster;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images (and, when allowed, a video) with Android's picker and hands copies in the app's
 * folder to the callback. When GIFs or videos are allowed, the MIME type the item's provider gives
 * tells them apart: a GIF comes back as GIF when allowed, else as a picture; a video with its
 * duration (ms) and a first-frame thumbnail. A picture over the compress size (KB) gets a
 * smaller JPEG copy as its thumbnail.
 */
public class MediaSelector {

    public interface MediaSelectCallback {
        void onCompressStart();

        void onFinish(boolean isVideo, List<MediaItem> items);

        void onCancel();
    }

    /** The callback of the pick in progress; PickActivity answers it. */
    private static MediaSelectCallback pending;
    private final Activity activity;
    private MediaSelectCallback callBack;
    /**
     * Zero, the default, turns picture compression off, because copy only compresses when the
     * limit is positive.
     */
    private int compressSize;
    private boolean video;
    private boolean gif;

    private MediaSelector(Activity activity) {
        this.activity = activity;
    }

    public static MediaSelector create(Activity activity) {
        return new MediaSelector(activity);
    }

    public MediaSelector setCallBack(MediaSelectCallback callBack) {
        this.callBack = callBack;
        return this;
    }

    public MediaSelector setCompressSize(int kb) {
        compressSize = kb;
        return this;
    }

    public MediaSelector allowVideo(boolean allow) {
        video = allow;
        return this;
    }

    public MediaSelector allowGIF(boolean allow) {
        gif = allow;
        return this;
    }

    public void show() {
        // setCallBack must come first: show stores whatever callback is set, and PickActivity
        // calls it without a null check.
        pending = callBack;
        activity.startActivity(new Intent(activity, PickActivity.class).putExtra("compress", compressSize)
                .putExtra("video", video).putExtra("gif", gif));
    }

    /** Starts the system picker for images (and videos when allowed) and receives its result. */
    public static class PickActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A non-null saved state means the activity was recreated while the picker was open,
            // so the picker is not launched again.
            if (savedInstanceState == null) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                if (getIntent().getBooleanExtra("video", false)) {
                    pick.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                } else {
                    pick.setType("image/*");
                }
                startActivityForResult(pick, 1);
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            MediaSelectCallback callback = pending;
            pending = null;
            List<Uri> uris = new ArrayList<>();
            if (resultCode == RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                // A multiple selection comes back in ClipData; a single item may come only through
                // getData, which is used only when there is no clip.
                for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
                if (clip == null && data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            List<MediaItem> items = new ArrayList<>();
            if (!uris.isEmpty()) {
                // onCompressStart fires only when something was picked, before any copying starts.
                callback.onCompressStart();
            }
            try {
                for (int i = 0; i < uris.size(); i++) {
                    items.add(copy(uris.get(i), i));
                }
            } catch (IOException e) {
                // Any failed copy drops the whole selection, so the callback gets onCancel instead
                // of a partial list.
                items.clear();
            }
            if (items.isEmpty()) {
                callback.onCancel();
            } else {
                // isVideo follows only the first item's type; for example, a picture followed by a
                // video reports false.
                callback.onFinish(items.get(0).type == MediaItem.TYPE.VIDEO, items);
            }
            finish();
        }

        private MediaItem copy(Uri uri, int index) throws IOException {
            boolean gif = getIntent().getBooleanExtra("gif", false);
            // The MIME type is looked up only when GIFs or videos are allowed; otherwise every
            // item is treated as a picture.
            String mime = gif || getIntent().getBooleanExtra("video", false) ? getContentResolver().getType(uri) : null;
            MediaItem.TYPE type = mime != null && mime.startsWith("video/") ? MediaItem.TYPE.VIDEO
                    : gif && "image/gif".equals(mime) ? MediaItem.TYPE.GIF
                    : MediaItem.TYPE.PIC;
            // The time plus the item's index keeps names unique within one batch, for example
            // pic_<ms>_0 and pic_<ms>_1.
            String name = "pic_" + System.currentTimeMillis() + "_" + index;
            File file = new File(getFilesDir(), name + (type == MediaItem.TYPE.VIDEO ? ".mp4"
                    : type == MediaItem.TYPE.GIF ? ".gif" : ".jpg"));
            write(file, HttpPoster.readAll(getContentResolver().openInputStream(uri)));
            MediaItem item = new MediaItem(type);
            item.mediaPath = file.getPath();
            // The compress size is in KB; for example, 200 gives a limit of 204800 bytes.
            int limit = getIntent().getIntExtra("compress", 0) * 1024;
            if (type == MediaItem.TYPE.VIDEO) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this, uri);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                item.duration = duration == null ? "0" : duration;
                item.thumbnailPath = new File(getFilesDir(), name + "_frame.jpg").getPath();
                Bitmap frame = retriever.getFrameAtTime(0);
                retriever.release();
                if (frame != null) {
                    // Passing Integer.MAX_VALUE as the limit makes jpeg stop at quality 90 for the
                    // video frame.
                    write(new File(item.thumbnailPath), jpeg(frame, Integer.MAX_VALUE));
                }
            } else if (type == MediaItem.TYPE.PIC && limit > 0 && file.length() > limit) {
                Bitmap picture = BitmapFactory.decodeFile(item.mediaPath);
                if (picture != null) {
                    item.thumbnailPath = new File(getFilesDir(), name + "_small.jpg").getPath();
                    write(new File(item.thumbnailPath), jpeg(picture, limit));
                }
            }
            return item;
        }

        /** The picture as JPEG, at the best quality (90 down in steps of 20) within limit bytes. */
        private static byte[] jpeg(Bitmap bitmap, int limit) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The qualities tried are 90, 70, 50, 30 and 10; if even 10 is over the limit, that
            // last attempt is returned anyway.
            for (int quality = 90; quality > 0; quality -= 20) {
                // reset clears the previous attempt, so size measures only this one.
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (out.size() <= limit) {
                    break;
                }
            }
            return out.toByteArray();
        }

        private static void write(File file, byte[] data) throws IOException {
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
        }
    }
}
