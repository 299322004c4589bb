/*
 * Lets the user edit a group's name and reports a changed name back to the caller. initLayout
 * provides the text field, initData fills it from the imgroupname extra, and the third navigation
 * button returns the edited text as the result.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.fegroup.yuandong.R;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.util.Utils;

/**
 * 修改群组名称
 */
public class IMGroupInfoSetNameActivity extends BaseActivity {
    public static final int SETIMGROUPNAME = 1112;
    private String titleinfo = "";
    private EditText mobileark_imgroupnameset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLeftBtnLayout();
        initData();
        initCallback();
        setTitle(Utils.getString(R.string.im_groupinfo_groupname));
    }

    private void initCallback() {
        mobark_img_third.setVisibility(View.VISIBLE);
        mobark_img_third.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A result is set only when the text differs from the starting name; otherwise the
                // screen finishes without one, and the caller sees RESULT_CANCELED.
                String newtitleinfo = mobileark_imgroupnameset.getText().toString();
                Intent intent = new Intent();
                if (!titleinfo.equals(newtitleinfo)) {
                    intent.putExtra("imgroupnewname", newtitleinfo);
                    setResult(RESULT_OK, intent);
                }
                IMGroupInfoSetNameActivity.this.finish();
            }
        });
    }

    private void initData() {

        // The caller must pass imgroupname; its length puts the cursor after the last character.
        titleinfo = getIntent().getStringExtra("imgroupname");
        mobileark_imgroupnameset.setText(titleinfo);
        mobileark_imgroupnameset.setSelection(titleinfo.length());
    }

    @Override
    public void initHandler(Message msg) {
    }

    @Override
    public void initButtonCallBack() {
        super.initButtonCallBack();
    }

    

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_imgroupinfo_setname);
        mobileark_imgroupnameset = (EditText) findViewById(R.id.mobileark_imgroupnameset);
    }

}
