/*
 * Shows the "circle_id" extra as plain text in a TextView built in code, with no layout file.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The articles of a circle: shows the circle ("circle_id"). */
public class CircleListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        // A missing extra leaves the text empty.
        view.setText(getIntent().getStringExtra("circle_id"));
        setContentView(view);
    }
}
