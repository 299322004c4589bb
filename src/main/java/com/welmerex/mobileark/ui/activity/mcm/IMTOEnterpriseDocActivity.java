package com.welmerex.mobileark.ui.activity.mcm;

import android.app.Activity;

/**
 * Picks enterprise documents ("type": a DocumentList.FILE_TYPE value) to send in a chat. The first
 * commit only starts it: its result ("objs", an ArrayList of DocumentList) comes from the host.
 */
public class IMTOEnterpriseDocActivity extends Activity {
}
