/*
 * Receives a place through three Intent extras set by actionStart. It shows them as one line in a
 * TextView built in code, with no layout file.
 */
package com.welmerex.mobileark.ui.activity.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/** A place on the map: shows its address and coordinates. */
public class DetailActivity extends Activity {

    /**
     * The coordinates go as double extras, so a reader must use getDoubleExtra with the same keys.
     */
    public static void actionStart(Context context, double latitude, double longitude, String address) {
        context.startActivity(new Intent(context, DetailActivity.class).putExtra("latitude", latitude)
                .putExtra("longitude", longitude).putExtra("address", address));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        // A missing coordinate shows as 0.0. A missing address shows as the text "null", because
        // string concatenation prints a null reference that way.
        view.setText(getIntent().getStringExtra("address") + " " + getIntent().getDoubleExtra("latitude", 0) + "," + getIntent().getDoubleExtra("longitude", 0));
        setContentView(view);
    }
}
