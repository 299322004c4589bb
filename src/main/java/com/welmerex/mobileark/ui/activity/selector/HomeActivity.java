/*
 * Only the launcher is here. The kind and size limit go as extras, and the caller's requestCode
 * comes back with the picked files.
 */
package com.welmerex.mobileark.ui.activity.selector;

import android.app.Activity;
import android.content.Intent;

/**
 * Picks files of a kind ("type", e.g. "file") up to a size ("maxsize", MB; 0: no limit). The first
 * commit only starts it: its result ("file", a JSON array of the files' paths) comes from the host.
 */
public class HomeActivity extends Activity {

    /**
     * maxSize travels as an int extra under the all-lower-case key "maxsize".
     */
    public static void actionStart(Activity activity, int requestCode, String type, int maxSize) {
        activity.startActivityForResult(new Intent(activity, HomeActivity.class).putExtra("type", type)
                .putExtra("maxsize", maxSize), requestCode);
    }
}
