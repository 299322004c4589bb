/*
 * Shows the circle id from the Intent as plain text in a TextView created in code, with no layout
 * file.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Hands a circle's administration on: shows the circle ("circle_id"); answers "trans_id". */
public class TransferAdminActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        // A missing extra leaves the text empty.
        view.setText(getIntent().getStringExtra("circle_id"));
        setContentView(view);
    }
}
