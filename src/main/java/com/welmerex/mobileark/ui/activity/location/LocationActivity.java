/*
 * Only the launcher is here. It starts the map picker for a result with no extras, and the caller
 * chooses the request code to match.
 */
package com.welmerex.mobileark.ui.activity.location;

import android.app.Activity;
import android.content.Intent;

/**
 * Picks a location on the map. The chat only starts it: its result ("lat", "lng" double,
 * "address") comes from the host.
 */
public class LocationActivity extends Activity {

    public static void actionStart(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LocationActivity.class), requestCode);
    }
}
