package com.welmerex.mobileark.ui.activity.workcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.fegroup.yuandong.R;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.workcircle.CircleFollowObject;
import com.welmerex.mobileark.model.workcircle.CirclePushEvent;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.standin.CircleStandIn;
import com.welmerex.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CircleSelectListActivityTest {

    private StandInServer server;
    private CircleStandIn standIn;
    private final List<ActivityController<?>> started = new ArrayList<>();

    public static class FollowEvents {
        public final List<WorkGroupinfo> changed = new ArrayList<>();

        public void onEvent(CircleFollowObject event) {
            changed.add(event.info);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().pointAppHere();
        standIn = new CircleStandIn(server);
        Global.getInstance().getPersonInfo().setAccount("me");
        for (String id : new String[]{"a", "b", "c", "d"}) {
            standIn.addCircle(id, "Circle " + id, "1", "boss");
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
        server.stop();
    }

    private static WorkGroupinfo circle(String id, String type, String administrator) {
        WorkGroupinfo circle = new WorkGroupinfo();
        circle.id = id;
        circle.name = "Circle " + id;
        circle.type = type;
        circle.setAdministrator(administrator);
        return circle;
    }

    private CircleSelectListActivity start(List<WorkGroupinfo> followed, List<WorkGroupinfo> recommended, int position) {
        ActivityController<CircleSelectListActivity> controller = Robolectric.buildActivity(CircleSelectListActivity.class, new Intent()
                .setClassName("com.fegroup.yuandong", CircleSelectListActivity.class.getName())
                .putExtra(CircleSelectListActivity.CIRCLE_TAB_SELECT_LIST, new ArrayList<>(followed))
                .putExtra(CircleSelectListActivity.CIRCLE_TAB_RECOMMEND_LIST, new ArrayList<>(recommended))
                .putExtra(CircleSelectListActivity.CIRCLE_TAB_SELECT_POSITION, position));
        started.add(controller);
        return controller.setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View row(Activity screen, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.mobark_tab_select_recyclerview);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> rows(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.mobark_tab_select_recyclerview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = row(screen, i).findViewById(i == 0 || list.getAdapter().getItemViewType(i) == 2 ? R.id.tab_title_text : R.id.tab_name);
            names.add(name.getText().toString());
        }
        return names;
    }

    private static List<String> ids(Intent result, String key) {
        List<String> ids = new ArrayList<>();
        for (WorkGroupinfo circle : (List<WorkGroupinfo>) result.getSerializableExtra(key)) {
            ids.add(circle.id);
        }
        return ids;
    }

    @Test
    public void tappedTabSendsTheFollowEditAndReturnsTheNewList() throws Exception {
        CircleSelectListActivity screen = start(Arrays.asList(circle("a", "1", "boss"), circle("b", "1", "boss")),
                Arrays.asList(circle("b", "1", "boss"), circle("c", "1", "boss")), 3);
        assertEquals(Arrays.asList("My circles", "New", "Hot", "Circle a", "Circle b", "Recommended circles", "Circle c"), rows(screen));
        assertTrue(row(screen, 4).findViewById(R.id.tab_name).isSelected());

        row(screen, 3).performClick();
        waitFor(screen::isFinishing);
        JSONObject sent = server.requestsTo("/workgroup/follow/edit").get(0);
        assertEquals("a,b", sent.getString("selectIds"));
        assertEquals("", sent.getString("cancelIds"));
        assertEquals(Arrays.asList("a", "b"), standIn.followed("me"));
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList("a", "b"), ids(result, CircleSelectListActivity.CIRCLE_TAB_SELECT_LIST));
        assertEquals(Arrays.asList("b", "c"), ids(result, CircleSelectListActivity.CIRCLE_TAB_RECOMMEND_LIST));
        assertEquals(2, result.getIntExtra(CircleSelectListActivity.CIRCLE_TAB_SELECT_POSITION, -1));

        CircleSelectListActivity closed = start(Arrays.asList(circle("a", "1", "boss"), circle("b", "1", "boss")), Arrays.asList(), 3);
        closed.findViewById(R.id.mobark_circle_select_close).performClick();
        waitFor(closed::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(closed).getResultCode());
        assertEquals(3, shadowOf(closed).getResultIntent().getIntExtra(CircleSelectListActivity.CIRCLE_TAB_SELECT_POSITION, -1));

        CircleSelectListActivity failed = start(Arrays.asList(circle("x", "1", "boss")), Arrays.asList(), 0);
        row(failed, 3).performClick();
        waitFor(failed::isFinishing);
        assertEquals("No circle x", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
    }

    @Test
    public void deleteMarksUnfollowAndRecommendationsFollow() throws Exception {
        FollowEvents events = new FollowEvents();
        EventBus.getDefault().register(events);
        CircleSelectListActivity screen = start(Arrays.asList(circle("c", "1", "boss"), circle("a", "2", "me"), circle("b", "1", "me")),
                Arrays.asList(circle("c", "1", "boss"), circle("d", "1", "boss")), 4);
        assertEquals(View.GONE, row(screen, 3).findViewById(R.id.tab_delete).getVisibility());
        row(screen, 0).findViewById(R.id.tab_title_edit).performClick();
        assertEquals(View.GONE, row(screen, 2).findViewById(R.id.tab_delete).getVisibility());

        row(screen, 3).findViewById(R.id.tab_delete).performClick();
        assertEquals(Arrays.asList("My circles", "New", "Hot", "Circle a", "Circle b", "Recommended circles", "Circle c", "Circle d"), rows(screen));
        assertTrue(row(screen, 4).findViewById(R.id.tab_name).isSelected());

        row(screen, 3).findViewById(R.id.tab_delete).performClick();
        assertEquals(screen.getString(R.string.work_circle_default_toast), ShadowToast.getTextOfLatestToast());

        row(screen, 4).findViewById(R.id.tab_delete).performClick();
        Intent transfer = shadowOf(screen).getNextStartedActivity();
        assertEquals(TransferAdminActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals("b", transfer.getStringExtra("circle_id"));
        shadowOf(screen).receiveResult(transfer, Activity.RESULT_OK, new Intent().putExtra("trans_id", "u9"));
        assertEquals("u9", events.changed.get(0).getAdministrator().userid);
        assertEquals("b", events.changed.get(0).id);
        EventBus.getDefault().unregister(events);

        row(screen, 6).performClick();
        assertEquals(Arrays.asList("My circles", "New", "Hot", "Circle a", "Circle d", "Recommended circles", "Circle c"), rows(screen));
        assertTrue(row(screen, 1).findViewById(R.id.tab_name).isSelected());
        screen.findViewById(R.id.mobark_circle_select_close).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Arrays.asList("a", "d"), standIn.followed("me"));
        assertEquals("c,b", server.requestsTo("/workgroup/follow/edit").get(0).getString("cancelIds"));
    }

    @Test
    public void pushMakesTheUserAdministratorAndDragReorders() throws Exception {
        CircleSelectListActivity screen = start(Arrays.asList(circle("a", "1", "boss"), circle("b", "1", "boss")), Arrays.asList(), 3);
        CirclePushEvent push = new CirclePushEvent();
        push.id = "a";
        EventBus.getDefault().post(push);
        row(screen, 0).findViewById(R.id.tab_title_edit).performClick();
        row(screen, 3).findViewById(R.id.tab_delete).performClick();
        assertEquals("a", shadowOf(screen).getNextStartedActivity().getStringExtra("circle_id"));

        View from = row(screen, 4);
        View to = row(screen, 3);
        RecyclerView list = screen.findViewById(R.id.mobark_tab_select_recyclerview);
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // b starts the second line of the grid; a ends the first: drag b up and right past a
        float toX = to.getLeft() + to.getWidth() / 2f + 10, toY = to.getTop() + to.getHeight() / 2f - 10;
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (toX - x) * i / 10, y + (toY - y) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        assertEquals(Arrays.asList("My circles", "New", "Hot", "Circle b", "Circle a", "Recommended circles"), rows(screen));
        screen.findViewById(R.id.mobark_circle_select_close).performClick();
        waitFor(screen::isFinishing);
        assertEquals("b,a", server.requestsTo("/workgroup/follow/edit").get(0).getString("selectIds"));
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra(CircleSelectListActivity.CIRCLE_TAB_SELECT_POSITION, -1));
    }
}
