/*
 * Queries the IM server for several accounts' online states off the main thread and reports back
 * through a Handler. The request runs on HttpPoster.EXECUTOR. The answer's "states" object becomes
 * a map from account to boolean, and its "presence" object becomes a string array aligned with the
 * input accounts.
 */
package com.welmerex.im.imout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.mobileark.net.HttpPoster;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;

public class yuntxImGroup {

    /**
     * Asks the IM server whether these users are online. handler gets what 1024 with obj a
     * HashMap of account to online flag and data "presence_str" (each account's presence text),
     * or what 1023 when no state came back. (refresh: callers pass false.)
     */
    public static void getUsersState(final String[] accounts, final Handler handler, boolean refresh) {
        HttpPoster.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = ImCoreHelperManger.request("/im/users/state",
                        ImCoreHelperManger.json("accounts", new JSONArray(Arrays.asList(accounts))));
                JSONObject states = answer == null ? null : answer.optJSONObject("states");
                // A null answer, a missing "states" object and an empty one all report 1023, so
                // callers see a single failure case.
                if (states == null || states.length() == 0) {
                    handler.sendEmptyMessage(1023);
                    return;
                }
                JSONObject presence = answer.optJSONObject("presence");
                HashMap<String, Boolean> map = new HashMap<String, Boolean>();
                String[] presenceStr = new String[accounts.length];
                for (int i = 0; i < accounts.length; i++) {
                    // Accounts missing from states are left out of the map rather than set to
                    // false, so an absent key means the server gave no state.
                    if (states.has(accounts[i])) {
                        map.put(accounts[i], states.optBoolean(accounts[i]));
                    }
                    // Index i of presenceStr is accounts[i]'s text, or null when the presence
                    // object or that account's entry is missing.
                    presenceStr[i] = presence == null ? null : presence.optString(accounts[i], null);
                }
                Message msg = handler.obtainMessage(1024, map);
                Bundle data = new Bundle();
                data.putStringArray("presence_str", presenceStr);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        });
    }
}
