package com.welmerex.mobileark.channel.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.standin.ChannelStandIn;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The stand-in, rows put in ChannelDB's tables, and what a list shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class ChannelTestBase {

    protected StandInServer server;
    protected ChannelStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        server = new StandInServer().pointAppHere();
        standIn = new ChannelStandIn(server);
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClassName("com.fegroup.yuandong", type.getName())).setup();
    }

    static String time(int hour) {
        return String.format("2024年01月01日 %02d时00分00秒", hour);
    }

    static void sql(String sql, Object... args) {
        ChannelDB.getInstance().getWritableDatabase().execSQL(sql, args);
    }

    static void channel(String code, String name, String description, String jianpin, String type) {
        sql("INSERT INTO channel VALUES (?, ?, ?, ?, ?, ?)", code, name, description, jianpin, "logo_" + code, type);
    }

    static void content(String id, String code, String time, String summary, boolean latest) {
        sql("INSERT INTO content VALUES (?, ?, 'server', ?, NULL, ?, '4', 1)", id, code, summary, time);
        if (latest) {
            sql("INSERT OR REPLACE INTO latest VALUES (?, ?, 1)", code, id);
        }
    }

    static String one(String sql, String... args) {
        Cursor c = ChannelDB.getInstance().getReadableDatabase().rawQuery(sql, args);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            settle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** The visible texts of a row as the adapter draws it, each followed by "|". */
    static String row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "|" : "";
        }
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return s.toString();
    }
}
