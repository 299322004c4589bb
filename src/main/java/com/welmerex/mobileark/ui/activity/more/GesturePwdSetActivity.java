package com.welmerex.mobileark.ui.activity.more;

import android.app.Activity;

/** The phone's gesture-password management screen; the lock screen only starts it. */
public class GesturePwdSetActivity extends Activity {
}
