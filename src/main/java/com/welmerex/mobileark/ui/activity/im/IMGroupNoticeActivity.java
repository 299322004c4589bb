/*
 * Shows a group's notice in a fragment and lets the group owner save an edited notice back to the
 * caller. onCreate reads the notice text and owner flag from the intent and passes both to the
 * fragment. findAllButton shows the save button only for owners. The save handler reads the
 * fragment's edit field and returns its text as the result.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.fegroup.yuandong.R;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.fragment.ImGroupNoticeFragment;
import com.welmerex.util.Utils;

public class IMGroupNoticeActivity extends BaseActivity {

    public static final int REFRESH_GROUP_NOTICE = 1113;
    /**
     * The starting notice text, compared on save to tell whether anything was edited.
     */
    private String groupNotice = "";
    private boolean isowner = false;

    private ImGroupNoticeFragment imGroupNoticeFragment;

    @Override
    public void initHandler(Message msg) {
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_im_group_notice_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showLeftBtnLayout();
        setTitle(Utils.getString(R.string.im_group_info_declared));

        groupNotice = getIntent().getStringExtra("groupNotice");
        isowner = getIntent().getBooleanExtra("isowner", false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // -------------1.初始fragment对象--------------------------
        imGroupNoticeFragment = ImGroupNoticeFragment.actionStart(isowner, groupNotice);

        // 将fragment对象放到瞬态栈
        fragmentTransaction.add(R.id.center_frame, imGroupNoticeFragment);
        // 提交事务
        fragmentTransaction.commit();
        // ---------------end--------------------
        imGroupNoticeFragment.hideStatusBar();
        initEvent();
    }

    @Override
    public void findAllButton() {
        super.findAllButton();
        showLeftBtnLayout();
        // The save button appears only when the isowner extra is true; for others the screen is
        // view-only.
        boolean isowner = getIntent().getBooleanExtra("isowner", false);
        if (isowner) {
            showThirdBtnLayout(R.drawable.mobark_navbar_save_selector);
        }
    }

    private void initEvent() {
        mobark_img_third.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unchanged text finishes with no result set. Changed text over 500 characters
                // shows a toast and keeps the screen open, so a 501-character notice is never
                // returned. Anything up to 500 characters goes back under groupNoticeEdit with
                // RESULT_OK.
                String groupNoticeEdit = imGroupNoticeFragment.im_group_notice_edit.getText().toString();
                Intent intent = new Intent();
                if (!groupNotice.equals(groupNoticeEdit)) {
                    if (groupNoticeEdit.length() > 500) {
                        showToast(Utils.getString(R.string.im_group_declared_max));
                        return;
                    }
                    intent.putExtra("groupNoticeEdit", groupNoticeEdit);
                    setResult(RESULT_OK, intent);
                }
                IMGroupNoticeActivity.this.finish();

            }
        });
    }
}
