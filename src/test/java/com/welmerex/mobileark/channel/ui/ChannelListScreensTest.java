package com.welmerex.mobileark.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fegroup.yuandong.R;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.service.MainService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ChannelListScreensTest extends ChannelTestBase {

    @Test
    public void channelListShowsNewestFirstOpensChannelsAndSearchAndRereadsOnTask200() throws Exception {
        ChannelListActivity screen = build(ChannelListActivity.class, new Intent()).get();
        ListView list = screen.findViewById(R.id.channel_list);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.note_view).getVisibility());

        channel("a1", "Alpha", "", "alpha", "0");
        channel("b1", "Beta", "", "beta", "0");
        channel("g1", "Gamma", "", "gamma", "1");
        content("x1", "a1", time(9), "Old news", true);
        content("x2", "b1", time(10), "New news", true);
        Bundle task = new Bundle();
        task.putBoolean("needupdate", true);
        MainService.doTask(screen, "200", task);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        settle();
        assertEquals(View.GONE, screen.findViewById(R.id.note_view).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Beta|New news|", row(list, 0));
        assertEquals("Alpha|Old news|", row(list, 1));

        tap(list, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContentListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("b1", open.getStringExtra("channelcode"));
        assertEquals("Beta", open.getStringExtra("channelname"));
        assertEquals("logo_b1", open.getStringExtra("channelhead"));
        assertTrue(open.getBooleanExtra("isAttended", false));

        screen.findViewById(R.id.mobark_img_first).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra("FROMLOCAL", false));
        screen.findViewById(R.id.mobark_img_second).performClick();
        Intent remote = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChannelSearchActivity.class.getName(), remote.getComponent().getClassName());
        assertFalse(remote.getBooleanExtra("FROMLOCAL", true));
    }

    @Test
    public void indexSortsByJianpinJumpsToALetterAndOpensChannels() throws Exception {
        for (char c = 'o'; c >= 'a'; c--) {
            channel("c" + c, "Channel " + c, "", c + "name", "0");
        }
        content("x1", "cb", time(9), "Hi", true);
        ActivityController<ChannelListIndexActivity> controller = build(ChannelListIndexActivity.class, new Intent());
        ChannelListIndexActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.channel_list);
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("Channel a||", row(list, 0));
        assertEquals("Channel b|Hi|", row(list, 1));

        tap(list, 1);
        assertEquals("cb", shadowOf(screen).getNextStartedActivity().getStringExtra("channelcode"));
        assertEquals("0", one("SELECT unread FROM latest WHERE channelcode = ?", "cb"));

        View index = screen.findViewById(R.id.rightListView);
        TextView alpha = screen.findViewById(R.id.alpha_effect);
        touchLetter(index, 2);
        settle();
        assertEquals(2, list.getFirstVisiblePosition());
        assertEquals("C", alpha.getText().toString());
        touchLetter(index, 16);
        assertEquals(screen.getString(R.string.contact_index_null), alpha.getText().toString());
        assertEquals(View.VISIBLE, alpha.getVisibility());

        screen.findViewById(R.id.mobark_img_third).performClick();
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertFalse(add.intent.getBooleanExtra("FROMLOCAL", true));
        assertEquals(0, add.requestCode);

        channel("z0", "Zed", "", "zed", "0");
        controller.pause().resume();
        assertEquals(16, list.getAdapter().getCount());
    }

    private static void touchLetter(View index, int letter) {
        float y = index.getHeight() * (letter + 0.5f) / 27;
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
    }

    @Test
    public void localSearchFiltersStoredChannelsAndADetailOkClosesIt() throws Exception {
        channel("a1", "Daily news", "x", "d", "0");
        channel("news9", "Beta", "y", "b", "0");
        channel("c1", "Gamma", "all the news", "g", "0");
        channel("d1", "Delta", "z", "dd", "0");
        ChannelSearchActivity screen = build(ChannelSearchActivity.class, new Intent().putExtra("FROMLOCAL", true)).get();
        View search = screen.findViewById(R.id.searchbar_cancel_txt);
        search.performClick();
        assertEquals(screen.getString(R.string.channal_search_error_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.searchbar_input_txt)).setText("news");
        search.performClick();
        settle();
        ListView list = screen.findViewById(R.id.appresult_listview);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Beta|y|", row(list, 1));

        tap(list, 1);
        ShadowActivity.IntentForResult detail = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ChannelDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        CMSChannelInfo info = (CMSChannelInfo) detail.intent.getSerializableExtra("channelinfo");
        assertEquals("news9", info.channelCode);
        assertEquals("1", info.isAttention);
        shadowOf(screen).receiveResult(detail.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void serverSearchAsksAtOnceAndOnEachSearchAndToastsAFailure() throws Exception {
        standIn.addChannel("a1", "Alpha", "first", "alpha");
        standIn.addChannel("b1", "Beta", "second", "beta");
        ChannelSearchActivity screen = build(ChannelSearchActivity.class, new Intent()).get();
        ListView list = screen.findViewById(R.id.appresult_listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertFalse(server.requestsTo("/channel/search").get(0).has("keyword"));

        ((EditText) screen.findViewById(R.id.searchbar_input_txt)).setText("sec");
        screen.findViewById(R.id.searchbar_cancel_txt).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Beta|second|", row(list, 0));
        assertEquals("sec", server.requestsTo("/channel/search").get(1).getString("keyword"));

        server.stop();
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.searchbar_cancel_txt).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Exception"));
    }
}
