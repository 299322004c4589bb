/*
 * Shows an attached file's name and size from the Intent as one line of text, in a TextView built
 * in code.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** An article's file: shows its name and size ("file_id", "file_name", "file_size"). */
public class CircleFileActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        // file_size is read as a String extra, so it must be put as one. A missing or non-String
        // extra prints as "null".
        view.setText(getIntent().getStringExtra("file_name") + " " + getIntent().getStringExtra("file_size"));
        setContentView(view);
    }
}
