package com.welmerex.mediaselector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.net.HttpPoster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/** Picks an image with Android's picker and hands a copy in the app's folder to the callback. */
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

    public void show() {
        pending = callBack;
        activity.startActivity(new Intent(activity, PickActivity.class));
    }

    /** Starts the system picker for images and receives its result. */
    public static class PickActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            MediaSelectCallback callback = pending;
            pending = null;
            Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
            File file = new File(getFilesDir(), "pic_" + System.currentTimeMillis() + ".jpg");
            if (uri != null) {
                callback.onCompressStart();
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(HttpPoster.readAll(getContentResolver().openInputStream(uri)));
                } catch (IOException e) {
                    uri = null;
                }
            }
            if (uri == null) {
                callback.onCancel();
            } else {
                MediaItem item = new MediaItem(MediaItem.TYPE.PIC);
                item.mediaPath = file.getPath();
                callback.onFinish(false, Collections.singletonList(item));
            }
            finish();
        }
    }
}
