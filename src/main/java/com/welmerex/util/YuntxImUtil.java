/*
 * Static IM helpers: they classify session ids, build and read the JSON userdata a message
 * carries, write a colleague's online flag, read group settings from the contact database and make
 * picture thumbnails. Both @ helpers take a map from account to the "@name" text placed in a
 * message, and they keep only the entries whose text is still present. atmeGroupHashmap is static
 * and mutable, so every caller shares it.
 */
package com.welmerex.util;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class YuntxImUtil {

    /** Per group session id, the id of the newest message that @-mentions this user. */
    public static HashMap<String, String> atmeGroupHashmap = new HashMap<String, String>();

    /** A group's session id is "g" followed by digits; any other is a user's IM account. */
    public static boolean isGroupMessage(String sessionId) {
        // matches needs the whole id to fit: "g100" is a group, but "g", "g1a" and "G100" are not,
        // and null is not a group.
        return sessionId != null && sessionId.matches("g\\d+");
    }

    /** Records whether a colleague is online. */
    public static void setImuserState(String account, Boolean online) {
        ContentValues values = new ContentValues();
        // online is unboxed here, so it must not be null; the row stores 1 or 0.
        values.put("online", online ? 1 : 0);
        ContactFrameworkManager.getContactInstance().getWritableDatabase()
                .update("member", values, "im_account=?", new String[]{account});
    }

    /**
     * A text's @ data (its userdata): {"type": type, "at": [accounts]} of the mentions in atpersion
     * (account to the "@name" put in the text) that the text still holds.
     */
    public static String getatJsondate(HashMap<String, String> atpersion, String type, String text) {
        JSONArray accounts = new JSONArray();
        for (Map.Entry<String, String> at : atpersion.entrySet()) {
            // A mention deleted after it was picked drops out: {ann: "@Ann ", cy: "@Cy "} with the
            // text "@Ann hi" gives at ["ann"]. The array follows HashMap iteration order.
            if (text.contains(at.getValue())) {
                accounts.put(at.getKey());
            }
        }
        return ImCoreHelperManger.json("type", type, "at", accounts).toString();
    }

    /** The @ part of a draft: "@name,,,account" of each mention the draft still holds, joined by ";;;". */
    public static String getatString(HashMap<String, String> atpersion, String draft) {
        StringBuilder at = new StringBuilder();
        for (Map.Entry<String, String> entry : atpersion.entrySet()) {
            if (draft.contains(entry.getValue())) {
                // The separator goes before every entry but the first. With ann→"@Ann " and
                // dan→"@Dan " present, the result is "@Ann ,,,ann;;;@Dan ,,,dan" in map order, or
                // "" when none remain.
                at.append(at.length() == 0 ? "" : ";;;").append(entry.getValue()).append(",,,").append(entry.getKey());
            }
        }
        return at.toString();
    }

    /** A location's userdata. */
    public static String getLoacationJsondate(String type, String lat, String lng, String address) {
        return ImCoreHelperManger.json("type", type, "lat", lat, "lng", lng, "address", address).toString();
    }

    /** The name of a video message's file, kept in its userdata, or "". */
    public static String getBigVideoString(String userData) {
        try {
            // optString gives "" for a missing key, and text that is not a JSON object gives ""
            // through the catch.
            return new JSONObject(userData).optString("bigvideo");
        } catch (JSONException e) {
            return "";
        }
    }

    /** Makes a small copy of a picture, "small_" + its name in the chat's picture folder; answers its path. */
    public static String createVideolImage(String path, String sessionId) {
        String small = IMUtil.getImageSavePath(sessionId) + "small_" + new File(path).getName();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills in the size, so the sample factor is chosen before any
        // pixels load.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Integer division brings the longer side near 240: 1920×1080 gives 8 and decodes about
        // 240×135. A longer side under 480, or an unreadable file, ends at 1.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 240);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            // A failed decode writes nothing, but the path is returned anyway.
            IMUtil.save(bitmap, small);
        }
        return small;
    }

    public static boolean IsNoDisturb(String groupId) {
        // Only the exact string "1" means muted; null or any other value gives false.
        return "1".equals(group(groupId, "nodisturb"));
    }

    public static String getGroupNotice(String groupId) {
        return group(groupId, "declared");
    }

    public static String getGroupTodoByGroupId(String groupId) {
        return group(groupId, "todo");
    }

    public static String getGroupTodoAppId(String groupId) {
        return group(groupId, "todo_appid");
    }

    public static String getGroupTodoScheme(String groupId) {
        return group(groupId, "todo_scheme");
    }

    public static String getGroupTodoType(String groupId) {
        return group(groupId, "todo_type");
    }

    /**
     * The group getters differ only in the column name they pass here.
     */
    private static String group(String groupId, String column) {
        return ContactFrameworkManager.getContactInstance().getIMGroupValue(groupId, column);
    }
}
