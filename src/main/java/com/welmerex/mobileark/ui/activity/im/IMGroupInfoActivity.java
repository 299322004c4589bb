/*
 * Shows a group's name and lets the user rename it. A tap starts IMGroupInfoSetNameActivity for a
 * result. onActivityResult then sends the new name to the IM server on HttpPoster.EXECUTOR and
 * saves the group that comes back. Back on the UI thread, it updates the shown name and the result
 * Intent. info is read once in onCreate and shared by the click, worker and UI steps.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mobileark.net.HttpPoster;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A group's information: shows the name of the group ("msgChatInfo"); tapping it opens the name
 * editor. A new name is sent to the IM server, stored with the group and returned to the caller
 * in "msgChatInfo" (RESULT_OK). The caller also reads "todeleteandclose" (boolean), which this
 * screen does not set.
 */
public class IMGroupInfoActivity extends Activity {

    /** The pictures of each group's members (by group id) its avatar is made of. */
    public static Map<String, ArrayList<Bitmap>> groupHeaderHashMap = new HashMap<String, ArrayList<Bitmap>>();

    private GoMessageChatActivityInfo info;
    private TextView name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be a GoMessageChatActivityInfo. The lines below dereference it, so a missing extra
        // ends onCreate with NullPointerException.
        info = (GoMessageChatActivityInfo) getIntent().getSerializableExtra("msgChatInfo");
        name = new TextView(this);
        name.setText(info.getUserOrGroupName());
        setContentView(name);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current name goes out as "imgroupname" so the editor can start from it. The
                // request code links the reply to the check in onActivityResult.
                startActivityForResult(new Intent(IMGroupInfoActivity.this, IMGroupInfoSetNameActivity.class)
                        .putExtra("imgroupname", info.getUserOrGroupName()), IMGroupInfoSetNameActivity.SETIMGROUPNAME);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other requests and cancelled edits return before data is read; data may be null on a
        // cancel.
        if (requestCode != IMGroupInfoSetNameActivity.SETIMGROUPNAME || resultCode != RESULT_OK) {
            return;
        }
        // Read on the UI thread and made final so both the worker and the UI callback can use it.
        final String newName = data.getStringExtra("imgroupnewname");
        HttpPoster.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Blocks on the network, which is why it runs on a pooled thread instead of the UI
                // thread.
                JSONObject answer = ImCoreHelperManger.request("/im/group/name",
                        ImCoreHelperManger.json("groupid", info.getGroupID(), "name", newName));
                // A null answer ends the work silently, leaving the shown name and the caller's
                // result unchanged.
                if (answer == null) {
                    return;
                }
                // Stores the server's group before the screen changes, so the stored group and the
                // shown name agree. optJSONObject gives null when "group" is absent.
                ContactFrameworkManager.getContactInstance().saveIMGroup(answer.optJSONObject("group"));
                // Views and setResult must be touched on the UI thread, not the pooled one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Updates info itself, so a later rename starts from the new name and the
                        // returned extra carries it.
                        info.setUserOrGroupName(newName);
                        name.setText(newName);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("msgChatInfo", info);
                        // The caller receives this result when the screen finishes, and a later
                        // rename replaces it before then.
                        setResult(RESULT_OK, new Intent().putExtras(bundle));
                    }
                });
            }
        });
    }
}
