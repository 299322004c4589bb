/*
 * Shows the incoming cover image's URL as plain text in a TextView built in code, with no layout
 * file.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Edits a cover image: shows the current one ("circle_bg_url"); answers "circle_back_bg_url". */
public class CircleBgEditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        // A missing "circle_bg_url" extra gives null, which TextView shows as empty text.
        view.setText(getIntent().getStringExtra("circle_bg_url"));
        setContentView(view);
    }
}
