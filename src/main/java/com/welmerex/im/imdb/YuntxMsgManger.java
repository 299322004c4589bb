/*
 * A SQLiteOpenHelper singleton over three tables: messages with an autoincrement _id and a unique
 * messageid, sessions keyed by session id and privatemsg that hold a draft, and group avatars
 * keyed by group and account. Reads go through query(), which turns each row into a YuntxBaseMsg.
 * Writes are plain inserts, updates and deletes keyed by messageid or session. ImCoreHelperManger
 * inserts rows and updates their send status, FhimUtils updates download status and read flags,
 * and ImMsgModify deletes.
 */
package com.welmerex.im.imdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The IM store: the messages of single, group and private chats (a chat is its session id, a
 * private chat has privatemsg 1), the sessions with their drafts, and the group avatars.
 * Lists run newest first (highest _id first) unless said otherwise.
 */
public class YuntxMsgManger extends SQLiteOpenHelper {

    public static final String MESSAGE = "im_message";
    private static final String SESSION = "im_session";
    private static final String PUZZLE = "im_group_puzzle";

    private static YuntxMsgManger instance;
    private final Context context;

    private YuntxMsgManger(Context context) {
        super(context, "yuntx_im.db", null, 1);
        this.context = context;
    }

    public static synchronized YuntxMsgManger getInstance(Context context) {
        // The application context is held so that the singleton outlives any Activity passed in; a
        // different application context replaces the instance.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new YuntxMsgManger(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // messageid is UNIQUE, so saving a message whose id is already stored fails, and insert
        // reports that by returning -1 rather than throwing.
        db.execSQL("CREATE TABLE " + MESSAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " messageid TEXT UNIQUE, sessionid TEXT, sender TEXT, privatemsg INTEGER DEFAULT 0,"
                + " messagebodytype INTEGER DEFAULT 1, text TEXT, userdata TEXT, localpath TEXT,"
                + " remotepath TEXT, thumbnaillocalpath TEXT, filename TEXT, duration TEXT,"
                + " timestamp INTEGER, mediadownloadstatus INTEGER DEFAULT 0,"
                + " isread INTEGER DEFAULT 0, sendstatus INTEGER DEFAULT 0)");
        // There is one row per chat and privacy flag, so saveDraft's REPLACE overwrites the
        // previous draft.
        db.execSQL("CREATE TABLE " + SESSION + " (sessionid TEXT, privatemsg INTEGER, draft TEXT,"
                + " PRIMARY KEY (sessionid, privatemsg))");
        db.execSQL("CREATE TABLE " + PUZZLE + " (groupid TEXT, imaccount TEXT, bitmap BLOB,"
                + " PRIMARY KEY (groupid, imaccount))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** A page of a group chat: count messages from offset, newest first. */
    public List<YuntxBaseMsg> getGroupMessageList(String groupId, int offset, int count, int isPrivate) {
        return page(groupId, offset, count, isPrivate);
    }

    /** A page of a single (or private) chat: count messages from offset, newest first. */
    public List<YuntxBaseMsg> getPerSionMessageList(String account, int offset, int count, int isPrivate) {
        return page(account, offset, count, isPrivate);
    }

    private List<YuntxBaseMsg> page(String sessionId, int offset, int count, int isPrivate) {
        // SQLite reads LIMIT "offset,count" as skip, then take, so offset 20 with count 10 gives
        // the 21st to 30th newest messages.
        return query("sessionid=? AND privatemsg=?", args(sessionId, isPrivate), "_id DESC",
                offset + "," + count);
    }

    /** Every message of a group chat from the one with this _id to the newest. */
    public List<YuntxBaseMsg> getGroupNoticeFromtimeList(String sessionId, int _id) {
        // There is no privatemsg filter here, so both private and ordinary messages of the session
        // match.
        return query("sessionid=? AND _id>=?", new String[]{sessionId, "" + _id}, "_id DESC", null);
    }

    /** Every message of a single chat from the one with this _id to the newest. */
    public List<YuntxBaseMsg> getIandfromtimeList(String sessionId, int _id, int isPrivate) {
        return query("sessionid=? AND privatemsg=? AND _id>=?",
                new String[]{sessionId, "" + isPrivate, "" + _id}, "_id DESC", null);
    }

    /** How many messages there are from the one with this _id to the newest, itself included. */
    public int getGroupNoticeFromtimeListNumber(String sessionId, int _id, int isPrivate) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), MESSAGE,
                "sessionid=? AND privatemsg=? AND _id>=?",
                new String[]{sessionId, "" + isPrivate, "" + _id});
    }

    /** How many messages there are from the one with this message id to the newest, itself included. */
    public int getNoticeFromMessageNumber(String sessionId, String messageId, int isPrivate) {
        // The subquery finds the anchor's _id. An unknown message id makes it NULL, so the
        // comparison is never true and the count is 0. A chat with _ids 5, 7 and 9 and the anchor
        // at 7 gives 2.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), MESSAGE,
                "sessionid=? AND privatemsg=? AND _id>=(SELECT _id FROM " + MESSAGE + " WHERE messageid=?)",
                new String[]{sessionId, "" + isPrivate, messageId});
    }

    /** The oldest unread message of a chat, or null. */
    public YuntxBaseMsg getFirstUnreadMsg(String sessionId) {
        // Matches any privatemsg value; messages this user creates are stored as read and never
        // appear here.
        return first(query("sessionid=? AND isread=0", new String[]{sessionId}, "_id ASC", "1"));
    }

    public YuntxBaseMsg getGroupMessagebyMsgId(String messageId) {
        return first(query("messageid=?", new String[]{messageId}, null, null));
    }

    /** A chat's pictures, oldest first, in a list the caller may change. */
    public List<YuntxBaseMsg> getChatImgList(boolean isGroup, String sessionId, int privatemsg) {
        return query("sessionid=? AND privatemsg=? AND messagebodytype=2",
                args(sessionId, privatemsg), "_id ASC", null);
    }

    /** The session with its draft, or null when the chat has none. */
    public YuntxNoticeMsg getSessionNoticeById(String sessionId, int isPrivate) {
        // Only the draft column is read into the notice.
        try (Cursor c = getReadableDatabase().query(SESSION, new String[]{"draft"},
                "sessionid=? AND privatemsg=?", args(sessionId, isPrivate), null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            YuntxNoticeMsg notice = new YuntxNoticeMsg();
            notice.setDraft(c.getString(0));
            return notice;
        }
    }

    public void saveDraft(String sessionId, String draft, int isPrivate) {
        ContentValues values = new ContentValues();
        values.put("sessionid", sessionId);
        values.put("privatemsg", isPrivate);
        values.put("draft", draft);
        // REPLACE deletes the existing row for the same session and privacy flag before inserting,
        // so one draft per chat remains.
        getWritableDatabase().insertWithOnConflict(SESSION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Keeps a member's avatar for the group's header picture (type and listener: callers pass 0 and null). */
    public void saveGroupPuzzle(YuntxGroupPersionInfo info, int type, Object listener) {
        ContentValues values = new ContentValues();
        values.put("groupid", info.getGroupid());
        values.put("imaccount", info.getImaccount());
        // Without a bitmap the column is left out, and REPLACE then stores NULL over any avatar
        // kept before.
        if (info.bitmap != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 has no effect.
            info.bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            values.put("bitmap", png.toByteArray());
        }
        getWritableDatabase().insertWithOnConflict(PUZZLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveMessage(ContentValues values) {
        // A failed insert, such as a duplicate messageid, returns -1 and isn't reported to
        // callers.
        getWritableDatabase().insert(MESSAGE, null, values);
    }

    public int updateMessage(String messageId, ContentValues values) {
        // Answers the number of rows changed: 1 for a known message id, 0 otherwise.
        return getWritableDatabase().update(MESSAGE, values, "messageid=?", new String[]{messageId});
    }

    /** Marks a chat read; answers how many messages were unread. */
    public int setRead(String sessionId, int isPrivate) {
        ContentValues values = new ContentValues();
        values.put("isread", 1);
        // The isread=0 condition makes the count exactly the rows that were unread, which
        // FhimUtils uses to decide whether to ack.
        return getWritableDatabase().update(MESSAGE, values, "sessionid=? AND privatemsg=? AND isread=0",
                args(sessionId, isPrivate));
    }

    public int deleteMessage(String sessionId, String messageId) {
        // Both the session and the message id must match, so an id from another chat deletes
        // nothing.
        return getWritableDatabase().delete(MESSAGE, "sessionid=? AND messageid=?",
                new String[]{sessionId, messageId});
    }

    public int deletePrivateMessages(int privatemsg) {
        return getWritableDatabase().delete(MESSAGE, "privatemsg=?", new String[]{"" + privatemsg});
    }

    private static String[] args(String sessionId, int isPrivate) {
        return new String[]{sessionId, "" + isPrivate};
    }

    private static YuntxBaseMsg first(List<YuntxBaseMsg> list) {
        // Turns an empty result into null for the lookups that return a single message.
        return list.isEmpty() ? null : list.get(0);
    }

    private ArrayList<YuntxBaseMsg> query(String where, String[] args, String order, String limit) {
        ArrayList<YuntxBaseMsg> list = new ArrayList<YuntxBaseMsg>();
        // A null column list selects every column. Each row becomes a YuntxBaseMsg built from the
        // cursor while it sits on that row, and the cursor is closed before the list is returned.
        try (Cursor c = getReadableDatabase().query(MESSAGE, null, where, args, null, null, order, limit)) {
            while (c.moveToNext()) {
                list.add(new YuntxBaseMsg(c));
            }
        }
        return list;
    }
}
