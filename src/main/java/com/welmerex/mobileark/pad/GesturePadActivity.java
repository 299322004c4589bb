package com.welmerex.mobileark.pad;

import android.app.Activity;

/** The pad's gesture-password management screen; the lock screen only starts it. */
public class GesturePadActivity extends Activity {
}
