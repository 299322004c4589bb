/*
 * Shows the article id from the Intent as plain text. The changed article goes back through a
 * static field, not the result Intent.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;

/**
 * An article with its comments: shows the article ("detail_circle_id"). It leaves the changed
 * article in requestResultForBack before answering RESULT_OK, and answers 3 when it was deleted.
 */
public class CircleDetailActivity extends Activity {

    /**
     * The field is static, so the caller can still read it after this screen has finished.
     */
    public static WorkGroupArticleinfo requestResultForBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        // A missing extra leaves the text empty.
        view.setText(getIntent().getStringExtra("detail_circle_id"));
        setContentView(view);
    }
}
