/*
 * Keeps each IM account's own emojis as files in a per-account folder under the app's files, with
 * no index beyond the files themselves. Adding copies a picture in under a time-prefixed name.
 * Listing sorts the folder's names so that the prefix gives the order, and marks each file as GIF
 * or picture by its extension. Every call reads the folder afresh, so nothing is cached.
 */
package com.welmerex.mediaselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.welmerex.loc.utils.FileUtil;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mos.contact.config.GlobalConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The user's own emojis: pictures copied into the user's folder ("emoji/" + IM account in the app's files). */
public class SelfEmojiManager {

    public interface SelfEmojiListener {
        void onFinish(ArrayList<MediaItem> selfEmojis);

        void onError(int errCode, String errMsg);
    }

    private final Context context;

    private SelfEmojiManager(Context context) {
        this.context = context;
    }

    public static SelfEmojiManager getSelfEmojiManager(Context context) {
        return new SelfEmojiManager(context);
    }

    private File folder() {
        File folder = new File(context.getFilesDir(), "emoji/" + GlobalConfig.im_account);
        // Calling mkdirs on every access makes sure the folder exists before listFiles reads it.
        folder.mkdirs();
        return folder;
    }

    /** The user's emojis in the order added. */
    public ArrayList<MediaItem> getSelfEmojis() {
        ArrayList<MediaItem> emojis = new ArrayList<MediaItem>();
        File[] files = folder().listFiles();
        // Sorting by name orders files by the millisecond prefix that addSelfEmoji adds; this
        // holds while the prefixes have the same number of digits.
        Arrays.sort(files);
        for (File file : files) {
            MediaItem item = new MediaItem(file.getName().endsWith(".gif") ? MediaItem.TYPE.GIF : MediaItem.TYPE.PIC);
            item.mediaPath = file.getPath();
            // The thumbnail and the media path are the same file; no smaller copy is made.
            item.thumbnailPath = file.getPath();
            emojis.add(item);
        }
        return emojis;
    }

    public void init(SelfEmojiListener listener) {
        listener.onFinish(getSelfEmojis());
    }

    /** Copies the picture into the user's emojis; the listener gets them all, or the failure. */
    public void addSelfEmoji(String imgPath, SelfEmojiListener listener) {
        File picture = new File(imgPath);
        // The millisecond prefix keeps two emojis from the same source name apart and sets their
        // order in the list.
        File copy = new File(folder(), System.currentTimeMillis() + "_" + picture.getName());
        if (!FileUtil.copyFile(imgPath, copy.getPath())) {
            listener.onError(-1, "Could not copy " + imgPath);
            return;
        }
        listener.onFinish(getSelfEmojis());
    }

    /**
     * The context must be an Activity; the cast fails otherwise.
     */
    public void startSelfEmojiManageActivity(int requestCode) {
        ((Activity) context).startActivityForResult(new Intent(context, ManageActivity.class), requestCode);
    }

    /** The manager screen, only started: it lists the user's emojis. */
    public static class ManageActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView list = new TextView(this);
            for (MediaItem emoji : getSelfEmojiManager(this).getSelfEmojis()) {
                list.append(new File(emoji.mediaPath).getName() + "\n");
            }
            setContentView(list);
        }
    }
}
