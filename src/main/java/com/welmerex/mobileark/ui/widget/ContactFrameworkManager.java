/*
 * Keeps one SQLiteOpenHelper over contacts.db, replaced whenever the global context changes, and
 * answers contact lookups from the three tables it creates. Reads query a table and map the first
 * row through member(Cursor). saveIMGroup writes a group from the server and its members in one
 * transaction. getMembersByIMAccounts_OnLinetype runs on HttpPoster.EXECUTOR and reports through a
 * Handler instead of returning. The two static member methods fill the same EnterDetailInfo fields
 * from JSON or from a row, so stored and fetched colleagues look alike.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.HttpPoster;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The contacts store: colleagues (member), IM groups (imgroup, found by group_id or im_groupid)
 * and who is in which group (imgroup_member, by group_id). The _OnLinetype calls ask the server.
 */
public class ContactFrameworkManager extends SQLiteOpenHelper {

    /**
     * Matches either id, which is why getIMGroupValue passes the same value twice.
     */
    public static final String GROUP_WHERE = "group_id=? OR im_groupid=?";
    /**
     * Column lists that values() copies from server JSON by key; a missing key is stored as null.
     */
    private static final String[] MEMBER = {"member_id", "im_account", "name", "photo", "shortnamepy"};
    private static final String[] GROUP = {"group_id", "im_groupid", "name", "count", "owner", "declared",
            "todo", "todo_appid", "todo_scheme", "todo_type", "nodisturb"};

    private static ContactFrameworkManager instance;
    private final Context context;

    private ContactFrameworkManager(Context context) {
        super(context, "contacts.db", null, 1);
        this.context = context;
    }

    public static synchronized ContactFrameworkManager getContactInstance() {
        Context app = Global.getInstance().getContext();
        // Compared by identity: a different context object from Global replaces the helper, while
        // the same one reuses it.
        if (instance == null || instance.context != app) {
            instance = new ContactFrameworkManager(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // im_account is the key, not member_id, so saveIMGroup finds colleagues by account; online
        // has a default and no shown code writes it.
        db.execSQL("CREATE TABLE member (member_id TEXT, im_account TEXT PRIMARY KEY, name TEXT,"
                + " photo TEXT, shortnamepy TEXT, online INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE imgroup (group_id TEXT PRIMARY KEY, im_groupid TEXT, name TEXT,"
                + " count TEXT, owner TEXT, declared TEXT, todo TEXT, todo_appid TEXT, todo_scheme TEXT,"
                + " todo_type TEXT, nodisturb TEXT)");
        // The composite key allows one row per group and account.
        db.execSQL("CREATE TABLE imgroup_member (group_id TEXT, im_account TEXT,"
                + " PRIMARY KEY (group_id, im_account))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public EnterDetailInfo getMemberByMemberID(String memberId) {
        // member_id is not a key, so if several rows match, the first one returned is used.
        return member("member_id=?", memberId);
    }

    public EnterDetailInfo getMemberByIMAccountUNControl(String imAccount) {
        return member("im_account=?", imAccount);
    }

    /** The stored colleagues among these IM accounts, in their order. */
    public ArrayList<EnterDetailInfo> getMembersByIMAccountsUNControl(ArrayList<String> imAccounts) {
        ArrayList<EnterDetailInfo> list = new ArrayList<EnterDetailInfo>();
        for (String account : imAccounts) {
            EnterDetailInfo info = getMemberByIMAccountUNControl(account);
            // Accounts with no stored row are skipped, so the result can be shorter than the
            // input.
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Asks the server for the colleague with this IM account (asked as accountAtEcid, the user's
     * "account@ecid"). handler gets what 1111 with obj an ArrayList of EnterDetailInfo, or 1112.
     */
    public void getMembersByIMAccounts_OnLinetype(final String imAccount, final String accountAtEcid,
            final Handler handler) {
        HttpPoster.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The request runs on the executor thread; the Handler delivers the reply on its
                // own looper.
                JSONObject answer = ImCoreHelperManger.request("/contact/members", ImCoreHelperManger.json(
                        "imaccounts", new JSONArray().put(imAccount), "account", accountAtEcid));
                // A null answer is reported as 1112 with no list.
                if (answer == null) {
                    handler.sendEmptyMessage(1112);
                    return;
                }
                ArrayList<EnterDetailInfo> list = new ArrayList<EnterDetailInfo>();
                JSONArray members = answer.optJSONArray("members");
                // A missing members array gives an empty list, which is still sent with 1111.
                for (int i = 0; members != null && i < members.length(); i++) {
                    list.add(member(members.optJSONObject(i)));
                }
                handler.obtainMessage(1111, list).sendToTarget();
            }
        });
    }

    /** One column of the IM group with this group_id or im_groupid, or null. */
    public String getIMGroupValue(String groupId, String column) {
        // try-with-resources closes the cursor on every path, including the return.
        try (Cursor c = getReadableDatabase().query("imgroup", new String[]{column}, GROUP_WHERE,
                new String[]{groupId, groupId}, null, null, null)) {
            // If one row matches by group_id and another by im_groupid, whichever the query yields
            // first is returned.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Stores a group as the server gives it, with its members ("members": colleagues). */
    public void saveIMGroup(JSONObject group) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // CONFLICT_REPLACE on the group_id key overwrites a stored copy of the same group.
            db.insertWithOnConflict("imgroup", null, values(group, GROUP), SQLiteDatabase.CONFLICT_REPLACE);
            String groupId = group.optString("group_id");
            // Old memberships are cleared so that the stored links match this list exactly;
            // colleagues left out keep their member row.
            db.delete("imgroup_member", "group_id=?", new String[]{groupId});
            JSONArray members = group.optJSONArray("members");
            for (int i = 0; members != null && i < members.length(); i++) {
                ContentValues member = values(members.optJSONObject(i), MEMBER);
                // Update first and insert only when no row had that account, so an existing
                // colleague keeps columns outside MEMBER, such as online.
                if (db.update("member", member, "im_account=?", new String[]{member.getAsString("im_account")}) == 0) {
                    db.insert("member", null, member);
                }
                ContentValues link = new ContentValues();
                link.put("group_id", groupId);
                link.put("im_account", member.getAsString("im_account"));
                db.insert("imgroup_member", null, link);
            }
            // If anything before this throws, endTransaction rolls back the group and all its
            // members together.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static ContentValues values(JSONObject json, String[] columns) {
        ContentValues values = new ContentValues();
        for (String column : columns) {
            // optString with a null fallback stores absent keys as SQL NULL.
            values.put(column, json.optString(column, null));
        }
        return values;
    }

    /** A colleague as the server gives it. */
    public static EnterDetailInfo member(JSONObject json) {
        EnterDetailInfo info = new EnterDetailInfo();
        info.im_account = json.optString("im_account", null);
        info.mName = json.optString("name", null);
        info.mPhoto = json.optString("photo", null);
        info.mShortNamePY = json.optString("shortnamepy", null);
        return info;
    }

    /** A colleague from a row of the member table. */
    public static EnterDetailInfo member(Cursor c) {
        EnterDetailInfo info = new EnterDetailInfo();
        info.im_account = c.getString(c.getColumnIndexOrThrow("im_account"));
        info.mName = c.getString(c.getColumnIndexOrThrow("name"));
        info.mPhoto = c.getString(c.getColumnIndexOrThrow("photo"));
        info.mShortNamePY = c.getString(c.getColumnIndexOrThrow("shortnamepy"));
        return info;
    }

    private EnterDetailInfo member(String where, String arg) {
        // null columns select every column, which member(Cursor) then reads by name.
        try (Cursor c = getReadableDatabase().query("member", null, where, new String[]{arg}, null, null, null)) {
            return c.moveToFirst() ? member(c) : null;
        }
    }
}
