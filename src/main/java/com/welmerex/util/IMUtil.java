/*
 * Static helpers for the chat screens. Pictures are shown through Universal Image Loader and
 * stored as JPEG under per-chat folders of Utils.getSysDirectory("im_files"), with save() shared
 * by the cropped head picture and the EXIF rotation. Groups and members come either from the
 * contact database through ContactFrameworkManager or from the IM server on HttpPoster.EXECUTOR,
 * with the result sent to a Handler. The three static fields hold the open chat's state for other
 * classes to read and set.
 */
package com.welmerex.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fegroup.yuandong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.BTUserItem;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.net.HttpPoster;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IMUtil {

    /** The open chat: its private flag, its session id ("" when none), whether it is on top. */
    public static int isPrivateMsg;
    public static String phoneChatSessionid = "";
    public static boolean topActivityIsPrivateMsg;

    public static void setimage(String url, ImageView imageView) {
        // Empty or failing URLs show the default icon, and decoded images are kept in memory; the
        // options are built anew on each call.
        ImageLoader.getInstance().displayImage(url, imageView, new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_icon_default)
                .showImageOnFail(R.drawable.mobark_icon_default)
                .cacheInMemory(true).build());
    }

    /** Shows a colleague without a photo by an initial: of the short pinyin name, else the name. */
    public static void setIconText(TextView textView, EnterDetailInfo info) {
        // "zs" gives "Z"; with no short pinyin, "li" gives "L"; when both are empty the text is
        // "". Locale.ROOT keeps the upper-casing the same in every device language.
        String name = StringUtil.isNotEmpty(info.mShortNamePY) ? info.mShortNamePY : info.mName;
        textView.setText(StringUtil.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase(Locale.ROOT));
    }

    /** Marks the chat with item (or the group) read and acknowledges it. */
    public static void setMsgReadandAck(BTUserItem item, String groupId, Context context, int isPrivate) {
        // A non-empty groupId wins over the person, and item may be null only then; context is not
        // used.
        FhimUtils.setMsgReadandFhimAck(StringUtil.isNotEmpty(groupId) ? groupId : item.getLoginName(), isPrivate);
    }

    public static String getnowTime() {
        // A new formatter per call, since SimpleDateFormat is not safe to share between threads;
        // the time is in the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Whether files may go encrypted in a chat of this kind: the IM server takes them so in every chat. */
    public static boolean isEncryptMsg(int isPrivate) {
        return true;
    }

    public static String getMineLoginName() {
        return GlobalConfig.im_account;
    }

    public static boolean isSelfimAcount(String account) {
        // account must not be null; while im_account is null, every account gives false.
        return account.equals(GlobalConfig.im_account);
    }

    /** Keeps a cropped picture (extra "data") as temp/head.jpg under the IM files. */
    public static void setPicToView(Intent data, Context context) {
        // Without a "data" bitmap nothing is written; otherwise the previous head.jpg is replaced.
        Bitmap photo = data.getParcelableExtra("data");
        if (photo != null) {
            save(photo, Utils.getSysDirectory("im_files") + "/temp/head.jpg");
        }
    }

    /** Turns a camera picture upright as its EXIF orientation says. */
    public static void rotaingDegreeImage(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotations count; normal, mirrored or missing orientations give 0 and
            // leave the file alone.
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            // Decoding is skipped when there is nothing to turn, and a file that cannot be decoded
            // is left as is.
            Bitmap bitmap = degrees == 0 ? null : BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                // The turned picture overwrites the source. Bitmap.compress writes no EXIF data,
                // so the orientation tag is gone and a second call does not turn it again.
                save(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static void save(Bitmap bitmap, String path) {
        // Creates missing folders first; the JPEG is written at quality 90, try-with-resources
        // closes the stream, and a write error is only printed, so callers cannot tell it failed.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveDraft(Context context, String sessionId, String draft, int isPrivate) {
        YuntxMsgManger.getInstance(context).saveDraft(sessionId, draft, isPrivate);
    }

    /** A new file for a voice recording in the chat's audio folder. */
    public static String getAudioSavePath(String sessionId) {
        // Gives e.g. <im_files>/<sessionId>/audio/<current millis>.amr; two calls in the same
        // millisecond get the same name.
        return folder(sessionId, "audio") + System.currentTimeMillis() + ".amr";
    }

    /** The folder (ending in "/") a chat's pictures are kept in. */
    public static String getImageSavePath(String sessionId) {
        return folder(sessionId, "image");
    }

    private static String folder(String sessionId, String kind) {
        // sessionId becomes a folder name as is; mkdirs runs on every call and does nothing when
        // the folder exists.
        String path = Utils.getSysDirectory("im_files") + "/" + sessionId + "/" + kind + "/";
        new File(path).mkdirs();
        return path;
    }

    public static String getGifFirstFrameSavePath(String sessionId, String fileName) {
        // "clip.gif" gives <image folder>/first_clip.jpg; a name without ".gif" keeps its
        // extension.
        return getImageSavePath(sessionId) + "first_" + fileName.replace(".gif", ".jpg");
    }

    /** The picture to show small: the local thumbnail when there is one, else the remote file. */
    public static String getSmallImageUrl(YuntxBaseMsg msg) {
        String thumbnail = msg.getThumbnaillocalpath();
        if (StringUtil.isNotEmpty(thumbnail) && new File(thumbnail).exists()) {
            return "file://" + thumbnail;
        }
        return msg.getRemotepath();
    }

    /** The day of a time, the key pictures are grouped by. */
    public static String getImagedate(long timestamp) {
        // Device time zone: two times on the same local day give the same key.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timestamp));
    }

    public static void notFindFileShow(Context context) {
        Toast.makeText(context, R.string.im_file_notfind, Toast.LENGTH_SHORT).show();
    }

    /** Fetches the files of these messages that are not on the device yet. */
    public static void AutoReceivefile(List<YuntxBaseMsg> list, Context context) {
        // context is not used; the download is left to FhimUtils.
        FhimUtils.downLoadListImage(list);
    }

    /** Tells that the group is gone; listener (may be null) runs on OK. */
    public static void delGroupDialog(Context context, DialogInterface.OnClickListener listener) {
        // Only a positive button is set, and the icon is hidden.
        new CustomDialog.Builder(context).setIconVisible(false).setMessage(R.string.im_group_dissolved)
                .setPositiveButton(R.string.im_dialog_ensure, listener).create().show();
    }

    public static GetIMGroupResponse.IMGroupInfo getIMGroupByIMGroupId(Context context, String groupId) {
        // groupId fills both placeholders of GROUP_WHERE, and try-with-resources closes the
        // cursor, on the early return too. Only the first matching row is read, null when there is
        // none; a missing column throws IllegalArgumentException.
        try (Cursor c = ContactFrameworkManager.getContactInstance().getReadableDatabase().query("imgroup", null,
                ContactFrameworkManager.GROUP_WHERE, new String[]{groupId, groupId}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            GetIMGroupResponse.IMGroupInfo info = new GetIMGroupResponse.IMGroupInfo();
            info.group_id = c.getString(c.getColumnIndexOrThrow("group_id"));
            info.im_groupid = c.getString(c.getColumnIndexOrThrow("im_groupid"));
            info.count = c.getString(c.getColumnIndexOrThrow("count"));
            info.owner = c.getString(c.getColumnIndexOrThrow("owner"));
            info.declared = c.getString(c.getColumnIndexOrThrow("declared"));
            return info;
        }
    }

    /** The stored members of a group (by group_id), in the order they were stored. */
    public static ArrayList<IMGroupMemberInfo> getAllIMGroupMemberByGroupId(Context context, String groupId) {
        ArrayList<IMGroupMemberInfo> list = new ArrayList<IMGroupMemberInfo>();
        // The inner join drops accounts in imgroup_member that have no member row, and ORDER BY
        // g.rowid keeps insertion order; no rows give an empty list, never null.
        try (Cursor c = ContactFrameworkManager.getContactInstance().getReadableDatabase().rawQuery(
                "SELECT m.* FROM member m JOIN imgroup_member g ON g.im_account=m.im_account"
                        + " WHERE g.group_id=? ORDER BY g.rowid", new String[]{groupId})) {
            while (c.moveToNext()) {
                IMGroupMemberInfo member = new IMGroupMemberInfo();
                // member(c) reads the cursor's current row.
                member.info = ContactFrameworkManager.member(c);
                list.add(member);
            }
        }
        return list;
    }

    /** Asks the server for a group's members: handler gets what 1 with obj their ArrayList, or 2. */
    public static void getAllIMGroupMemberByGroupIdOnlinetype(Context context, final String groupId,
            final Handler handler) {
        // The request runs on the executor thread, and the handler delivers the result on its own
        // thread.
        HttpPoster.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = ImCoreHelperManger.request("/im/group/detail",
                        ImCoreHelperManger.json("groupid", groupId));
                // A null answer, or a group without a members array, gives what 2 with no obj.
                JSONArray members = answer == null ? null : answer.optJSONObject("group").optJSONArray("members");
                if (members == null) {
                    handler.sendEmptyMessage(2);
                    return;
                }
                ArrayList<IMGroupMemberInfo> list = new ArrayList<IMGroupMemberInfo>();
                for (int i = 0; i < members.length(); i++) {
                    IMGroupMemberInfo member = new IMGroupMemberInfo();
                    // Entries that are not JSON objects reach member() as null.
                    member.info = ContactFrameworkManager.member(members.optJSONObject(i));
                    list.add(member);
                }
                // what 1 with the list, which may be empty.
                handler.obtainMessage(1, list).sendToTarget();
            }
        });
    }
}
