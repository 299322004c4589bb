package com.welmerex.im.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fegroup.yuandong.R;

/**
 * Stand-in for the voice and video call screens of the call service (calls are not rebuilt):
 * shows whom it would call ("name", "loginName"; "video": a video call).
 */
public class CallActivity extends Activity {

    public static void start(Context context, String name, String loginName, boolean video) {
        context.startActivity(new Intent(context, CallActivity.class).putExtra("name", name)
                .putExtra("loginName", loginName).putExtra("video", video));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView callee = new TextView(this);
        callee.setText(getString(getIntent().getBooleanExtra("video", false) ? R.string.call_video : R.string.call_voice,
                getIntent().getStringExtra("name"), getIntent().getStringExtra("loginName")));
        setContentView(callee);
    }
}
