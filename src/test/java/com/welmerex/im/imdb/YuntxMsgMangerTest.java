/*
 * Robolectric tests of YuntxMsgManger's queries: paging a chat newest first, windows and counts
 * that run from a given row to the newest, the first unread message, and a draft with its @ part.
 * put inserts rows directly, so their _ids, order, privatemsg flag and read state are known. texts
 * joins message texts so a list compares as one string.
 */
package com.welmerex.im.imdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;

import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.util.IMUtil;
import com.welmerex.util.YuntxImUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YuntxMsgMangerTest {

    private Context context;
    private YuntxMsgManger store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = YuntxMsgManger.getInstance(context);
    }

    /** Puts n messages of a chat in the store, ids prefix0..prefix(n-1) oldest first; answers their _ids. */
    private int[] put(String sessionId, int privatemsg, String prefix, int n, int read) {
        int[] ids = new int[n];
        for (int i = 0; i < n; i++) {
            ContentValues values = new ContentValues();
            // Ids are zero-padded to three digits, so the seventh row of prefix b is b006.
            values.put("messageid", prefix + String.format("%03d", i));
            values.put("sessionid", sessionId);
            values.put("sender", "bob");
            values.put("privatemsg", privatemsg);
            values.put("text", "t" + i);
            // The first read rows are marked read and the rest unread: n 10 with read 6 leaves
            // b006..b009 unread.
            values.put("isread", i < read ? 1 : 0);
            // insert returns the row's _id, kept for the window queries that start at a row.
            ids[i] = (int) store.getWritableDatabase().insert(YuntxMsgManger.MESSAGE, null, values);
        }
        return ids;
    }

    private static String texts(List<YuntxBaseMsg> list) {
        StringBuilder s = new StringBuilder();
        for (YuntxBaseMsg msg : list) {
            s.append(msg.getText()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void pagesAndWindowsRunNewestFirst() {
        int[] bob = put("bob", 0, "b", 25, 25);
        // Three private rows in the same chat: privatemsg 0 keeps them out of bob's pages, and 1
        // selects only them (t2 t1 t0).
        put("bob", 1, "p", 3, 3);
        int[] group = put("g100", 0, "g", 5, 5);

        // Offset 0 and size 20 of the 25 normal rows give t24 down to t5; offset 20 gives the last
        // five.
        List<YuntxBaseMsg> first = store.getPerSionMessageList("bob", 0, 20, 0);
        assertEquals(20, first.size());
        assertEquals("t24", first.get(0).getText());
        assertEquals("t5", first.get(19).getText());
        assertEquals("t4 t3 t2 t1 t0", texts(store.getPerSionMessageList("bob", 20, 20, 0)));
        assertEquals("t2 t1 t0", texts(store.getPerSionMessageList("bob", 0, 20, 1)));
        // The group query pages the same way: size 3 gives the three newest.
        assertEquals("t4 t3 t2", texts(store.getGroupMessageList("g100", 0, 3, 0)));

        // From the row with _id bob[22] up to the newest, inclusive and newest first: t24 t23 t22.
        assertEquals("t24 t23 t22", texts(store.getIandfromtimeList("bob", bob[22], 0)));
        assertEquals("t4 t3 t2 t1", texts(store.getGroupNoticeFromtimeList("g100", group[1])));
        // Integer.MIN_VALUE is below every _id, so all 5 group rows are returned.
        assertEquals(5, store.getGroupNoticeFromtimeList("g100", Integer.MIN_VALUE).size());
    }

    @Test
    public void countsReachFromAMessageToTheNewestAndTheFirstUnreadIsTheOldest() {
        int[] bob = put("bob", 0, "b", 10, 6);
        put("bob", 1, "p", 4, 4);

        // From bob[7] inclusive up to the newest are t7, t8 and t9: 3.
        assertEquals(3, store.getGroupNoticeFromtimeListNumber("bob", bob[7], 0));
        // By message id the window is inclusive too: b006..b009 gives 4, and among the private
        // rows p000..p003 gives 4.
        assertEquals(4, store.getNoticeFromMessageNumber("bob", "b006", 0));
        assertEquals(4, store.getNoticeFromMessageNumber("bob", "p000", 1));
        // b006..b009 are unread, and the oldest of them, b006, is the first unread.
        assertEquals("b006", store.getFirstUnreadMsg("bob").getMessageid());

        // The private rows were all put in read, so marking the normal messages read leaves no
        // unread message at all.
        FhimUtils.setMsgReadandFhimAck("bob", 0);
        assertNull(store.getFirstUnreadMsg("bob"));
    }

    @Test
    public void theAtDraftReadsBackByTheChatsSplit() {
        HashMap<String, String> atpersion = new HashMap<String, String>();
        // Each name ends with U+2005, the space that follows a mention in the text.
        atpersion.put("ann01", "@Ann\u2005");
        atpersion.put("cy02", "@Cy\u2005");
        atpersion.put("dan03", "@Dan\u2005");
        // Cy's mention is not in the text, so cy02 must drop out of the saved @ part.
        String text = "@Ann\u2005hello @Dan\u2005";
        // The saved draft is the text, then U+2006 as the separator, then the @ part.
        IMUtil.saveDraft(context, "g100", text + "\u2006" + YuntxImUtil.getatString(atpersion, text), 0);

        // as MessageChatActivity.setDraft reads it
        String[] draftarray = store.getSessionNoticeById("g100", 0).getDraft().split("\u2006");
        HashMap<String, String> readBack = new HashMap<String, String>();
        for (String entry : draftarray[1].split(";;;")) {
            String[] keyval = entry.split(",,,");
            // Each entry splits into name and account and is rebuilt as account → name, like the
            // input map.
            readBack.put(keyval[1], keyval[0]);
        }
        assertEquals(text, draftarray[0]);
        atpersion.remove("cy02");
        // Map equality ignores the order in which HashMap produced the entries.
        assertEquals(atpersion, readBack);
        // Drafts are kept per privatemsg flag: this one was saved under 0, so flag 1 finds none.
        assertNull(store.getSessionNoticeById("g100", 1));
    }
}
