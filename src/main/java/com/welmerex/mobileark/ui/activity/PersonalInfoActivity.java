/*
 * Shows the "memberId" extra as plain text in a single TextView; "personDetailInfo" is not read
 * here.
 */
package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** A contact's card: shows the member ("memberId", "personDetailInfo"). */
public class PersonalInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        // A missing extra gives null, which the TextView shows as empty text.
        view.setText(getIntent().getStringExtra("memberId"));
        setContentView(view);
    }
}
