/*
 * Static helpers with no shared state: one opens a page in the app's HTML preview screen, one
 * builds in-app link strings, and one builds JSON share payloads.
 */
package com.welmerex.util;

import android.content.Context;

import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** Links between the app's modules and to pages. */
public class IntentLinkUtil {

    /** Opens the page of a link found in an article. */
    public static void toLinkActivity(Context context, String url, int type) {
        AppHtmlPreviewActivity.actionStart(context, url, false, true, true);
    }

    /** A link into a module of the app, e.g. "mobileark://quanzi/param?type=quanwen&id=7". */
    public static String getInnerAppLinkData(String module, String params) {
        return "mobileark://" + module + params;
    }

    /** What a share to IM carries, as JSON. */
    public static String getAppShareJsonData(String title, String subject, String from, String shareType, String cover, String data) {
        try {
            // A null argument makes put remove that key, so it is just absent from the output.
            return new JSONObject().put("title", title).put("subject", subject).put("from", from)
                    .put("sharetype", shareType).put("cover", cover).put("data", data).toString();
        } catch (JSONException e) {
            // The keys are fixed and the values are strings, so put has no bad number to reject;
            // the checked exception is only rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
