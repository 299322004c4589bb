package com.welmerex.mobileark.ui.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fegroup.yuandong.R;

/**
 * Stand-in for the larger app's sign-in screen (sign-in is not rebuilt): the app's launch screen,
 * which Utils.doRelogin starts; it only says that the user is to sign in again.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView note = new TextView(this);
        note.setText(R.string.login_again);
        setContentView(note);
    }
}
