/*
 * Keeps the channel screens' data in one SQLite file, channel.db. It holds channels, their menus,
 * contents, and one latest-content pointer per channel with an unread flag. getInstance hands out
 * one helper per application context taken from Global, so Global's context must be set first.
 * Reads go through two private mappers, channels and contents, that turn cursor rows into
 * CMSChannelInfo and ContentInfo. Writes replace rows on key conflict. deletContent leaves the
 * latest table alone, so callers rebuild the pointer with updateLatestContent(channelCode)
 * afterwards.
 */
package com.welmerex.mobileark.channel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.channel.object.ChannelMenuInfo;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.model.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels, their menus, their contents and each channel's latest content (with an unread
 * flag that opening the channel resets).
 */
public class ChannelDB extends SQLiteOpenHelper {

    /**
     * A single shared helper, so all callers use the same database connection.
     */
    private static ChannelDB instance;
    private final Context context;

    private ChannelDB(Context context) {
        // The version is 1 and onUpgrade does nothing, so the tables are only those onCreate makes
        // on a fresh install.
        super(context, "channel.db", null, 1);
        this.context = context;
    }

    public static synchronized ChannelDB getInstance() {
        Context context = Global.getInstance().getContext();
        // The context is compared by identity. A different context from Global replaces the
        // helper, and the old one is dropped without being closed.
        if (instance == null || instance.context != context) {
            instance = new ChannelDB(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // channel is keyed by code and content by id, so writes with the same key replace the row.
        // menu has no key and holds any number of rows per channel. latest has one row per
        // channel.
        db.execSQL("CREATE TABLE channel (code TEXT PRIMARY KEY, name TEXT, description TEXT,"
                + " jianpin TEXT, logo TEXT, type TEXT)");
        db.execSQL("CREATE TABLE menu (channelcode TEXT, menuid TEXT, parentid TEXT, menuname TEXT,"
                + " contentype TEXT, sequ TEXT, menuinfo TEXT, originalurl TEXT)");
        db.execSQL("CREATE TABLE content (id TEXT PRIMARY KEY, channelcode TEXT, author TEXT,"
                + " summary TEXT, originalurl TEXT, publishtime TEXT, type TEXT, sendsuccess INTEGER)");
        db.execSQL("CREATE TABLE latest (channelcode TEXT PRIMARY KEY, contentid TEXT, unread INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A null where reads every row. The stored type column is only used as a filter and is not
     * copied into the result.
     */
    private ArrayList<CMSChannelInfo> channels(String where, String... args) {
        ArrayList<CMSChannelInfo> list = new ArrayList<CMSChannelInfo>();
        Cursor c = getReadableDatabase().query("channel", null, where, args, null, null, null);
        while (c.moveToNext()) {
            CMSChannelInfo info = new CMSChannelInfo();
            info.channelCode = c.getString(c.getColumnIndexOrThrow("code"));
            info.channelName = c.getString(c.getColumnIndexOrThrow("name"));
            info.description = c.getString(c.getColumnIndexOrThrow("description"));
            info.jianpin = c.getString(c.getColumnIndexOrThrow("jianpin"));
            info.logoUrl = c.getString(c.getColumnIndexOrThrow("logo"));
            list.add(info);
        }
        c.close();
        return list;
    }

    /**
     * The query must return every content column, because getColumnIndexOrThrow throws
     * IllegalArgumentException for a missing one. LATEST selects content.* for that reason.
     */
    private ArrayList<ContentInfo> contents(String sql, String... args) {
        ArrayList<ContentInfo> list = new ArrayList<ContentInfo>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        while (c.moveToNext()) {
            ContentInfo info = new ContentInfo();
            info.mId = c.getString(c.getColumnIndexOrThrow("id"));
            info.channelCode = c.getString(c.getColumnIndexOrThrow("channelcode"));
            info.mAuthor = c.getString(c.getColumnIndexOrThrow("author"));
            info.mSummary = c.getString(c.getColumnIndexOrThrow("summary"));
            info.mOriginalUrl = c.getString(c.getColumnIndexOrThrow("originalurl"));
            info.mPublishTime = c.getString(c.getColumnIndexOrThrow("publishtime"));
            info.type = c.getString(c.getColumnIndexOrThrow("type"));
            // sendsuccess is stored as 0 or 1, and any non-zero value reads as sent.
            info.mSendSuccess = c.getInt(c.getColumnIndexOrThrow("sendsuccess")) != 0;
            list.add(info);
        }
        c.close();
        return list;
    }

    /** The channels of one type. */
    public ArrayList<CMSChannelInfo> queryChannel(String type) {
        return channels("type = ?", type);
    }

    public ArrayList<CMSChannelInfo> queryAllChannel() {
        return channels(null);
    }

    /** The channel with its menus, or null when it is not stored. */
    public CMSChannelInfo queryChannelInfo(String channelCode) {
        ArrayList<CMSChannelInfo> list = channels("code = ?", channelCode);
        if (list.isEmpty()) {
            return null;
        }
        CMSChannelInfo info = list.get(0);
        // Menus come back in the table's storage order, with no sorting applied.
        info.mChannelMenuInfos = new ArrayList<ChannelMenuInfo>();
        Cursor c = getReadableDatabase().query("menu", null, "channelcode = ?",
                new String[]{channelCode}, null, null, null);
        while (c.moveToNext()) {
            ChannelMenuInfo menu = new ChannelMenuInfo();
            menu.menuid = c.getString(c.getColumnIndexOrThrow("menuid"));
            menu.parentid = c.getString(c.getColumnIndexOrThrow("parentid"));
            menu.menuname = c.getString(c.getColumnIndexOrThrow("menuname"));
            menu.contentype = c.getString(c.getColumnIndexOrThrow("contentype"));
            menu.sequ = c.getString(c.getColumnIndexOrThrow("sequ"));
            menu.menuinfo = c.getString(c.getColumnIndexOrThrow("menuinfo"));
            menu.originalurl = c.getString(c.getColumnIndexOrThrow("originalurl"));
            info.mChannelMenuInfos.add(menu);
        }
        c.close();
        return info;
    }

    private static final String LATEST = "SELECT content.* FROM latest JOIN content ON content.id = latest.contentid";

    /** The channel's latest content; one with only the channel code when it has none. */
    public ContentInfo queryLatestContent(String channelCode) {
        // The inner join drops a latest row whose content was deleted, so that case also falls
        // through to the placeholder.
        ArrayList<ContentInfo> list = contents(LATEST + " WHERE latest.channelcode = ?", channelCode);
        if (list.isEmpty()) {
            // The placeholder carries only the channel code, and every other field keeps its
            // default. This lets callers tell an empty channel without a null check.
            ContentInfo none = new ContentInfo();
            none.channelCode = channelCode;
            return none;
        }
        return list.get(0);
    }

    public ArrayList<ContentInfo> queryLatestContent() {
        // This returns one content per channel whose latest row still points at a stored content.
        return contents(LATEST);
    }

    /** Marks the channel's latest content read. */
    public void resetLatestContentByCode(String channelCode) {
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        // A channel with no latest row is left unchanged.
        getWritableDatabase().update("latest", values, "channelcode = ?", new String[]{channelCode});
    }

    /** The channel's publish times, oldest first. */
    public ArrayList<String> queryTimeList(String channelCode) {
        ArrayList<String> list = new ArrayList<String>();
        // publishtime is TEXT, so ordering compares strings. Times sort correctly only when their
        // text sorts the way the times do. DISTINCT gives one entry per group.
        Cursor c = getReadableDatabase().rawQuery("SELECT DISTINCT publishtime FROM content"
                + " WHERE channelcode = ? ORDER BY publishtime", new String[]{channelCode});
        while (c.moveToNext()) {
            list.add(c.getString(0));
        }
        c.close();
        return list;
    }

    public ArrayList<ContentInfo> queryAllContent(String channelCode, String publishTime) {
        // rowid follows insertion order. A REPLACE deletes and reinserts a row with a new rowid,
        // so a content updated in updateContent moves to the end of its group.
        return contents("SELECT * FROM content WHERE channelcode = ? AND publishtime = ? ORDER BY rowid",
                channelCode, publishTime);
    }

    /** Deletes the channel's contents of one publish time, or all of them when it is null. */
    public void deletContent(String channelCode, String publishTime) {
        // A null time clears the whole channel.
        if (publishTime == null) {
            getWritableDatabase().delete("content", "channelcode = ?", new String[]{channelCode});
        } else {
            getWritableDatabase().delete("content", "channelcode = ? AND publishtime = ?",
                    new String[]{channelCode, publishTime});
        }
    }

    public void updateContent(ContentInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.mId);
        values.put("channelcode", info.channelCode);
        values.put("author", info.mAuthor);
        values.put("summary", info.mSummary);
        values.put("originalurl", info.mOriginalUrl);
        values.put("publishtime", info.mPublishTime);
        values.put("type", info.type);
        values.put("sendsuccess", info.mSendSuccess ? 1 : 0);
        // A row with the same id is replaced whole. Any field left null in info is stored as NULL.
        getWritableDatabase().insertWithOnConflict("content", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Each content is written on its own, outside a transaction. A failure partway keeps the rows
     * already written.
     */
    public void updateContent(List<ContentInfo> infos) {
        for (ContentInfo info : infos) {
            updateContent(info);
        }
    }

    public void updateContentToSendFailed(String contentId) {
        ContentValues values = new ContentValues();
        values.put("sendsuccess", 0);
        // Only the flag changes. An unknown id updates nothing.
        getWritableDatabase().update("content", values, "id = ?", new String[]{contentId});
    }

    private void setLatest(String channelCode, String contentId, boolean unread) {
        ContentValues values = new ContentValues();
        values.put("channelcode", channelCode);
        values.put("contentid", contentId);
        values.put("unread", unread ? 1 : 0);
        // Keyed on channelcode, so each call overwrites the channel's previous pointer.
        getWritableDatabase().insertWithOnConflict("latest", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Makes the group's last content its channel's latest. */
    public void updateLatestContent(CMSChannelInfo info, boolean unread) {
        // The group must be non-empty. The channel is taken from the last content's channelCode,
        // not from the group's own channelCode.
        ContentInfo last = info.mContentInfos.get(info.mContentInfos.size() - 1);
        setLatest(last.channelCode, last.mId, unread);
    }

    public void updateLatestContent(List<CMSChannelInfo> infos, boolean unread) {
        for (CMSChannelInfo info : infos) {
            updateLatestContent(info, unread);
        }
    }

    /** Makes the newest stored content the channel's latest, after contents were deleted. */
    public void updateLatestContent(String channelCode) {
        ArrayList<ContentInfo> newest = contents("SELECT * FROM content WHERE channelcode = ?"
                + " ORDER BY publishtime DESC, rowid DESC LIMIT 1", channelCode);
        if (newest.isEmpty()) {
            // With no contents left, the pointer row is removed, and queryLatestContent then
            // returns its placeholder.
            getWritableDatabase().delete("latest", "channelcode = ?", new String[]{channelCode});
        } else {
            // A rebuilt pointer is stored as read.
            setLatest(channelCode, newest.get(0).mId, false);
        }
    }
}
