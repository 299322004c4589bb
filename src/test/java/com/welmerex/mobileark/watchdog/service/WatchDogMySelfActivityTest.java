/*
 * Drives WatchDogMySelfActivity, the gesture-lock screen, through its modes under Robolectric. The
 * mode is chosen by a boolean extra: set, first login, unlock, change or cancel. draw traces cells
 * on the 3x3 pad, and the tests then check the stored password, the lock flags, the result extras,
 * LockService starts and stops, and follow-up activities. setUp resets the static LockTask,
 * GlobalSet and WsActivity flags, because they persist between tests. The StandInServer and
 * LockStandIn show whether the five-failure path logs out.
 */
package com.welmerex.mobileark.watchdog.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fegroup.yuandong.R;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.pad.GesturePadActivity;
import com.welmerex.mobileark.ui.activity.app.WsActivity;
import com.welmerex.mobileark.ui.activity.login.LoginActivity;
import com.welmerex.mobileark.ui.activity.more.GesturePwdSetActivity;
import com.welmerex.standin.LockStandIn;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WatchDogMySelfActivityTest {

    /**
     * The stored password values expected after drawing cells 0124 and 2468.
     */
    private static final String MD5_0124 = "a4bab3ce420ea5342f99b468206738eb";
    private static final String MD5_2468 = "e82c4b19b8151ddc25d4d93baf7b908f";

    private StandInServer server;
    private LockStandIn lockStandIn;
    private SharedPreferencesHelper sph;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().pointAppHere();
        lockStandIn = new LockStandIn(server);
        sph = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
        LockTask.verifyFlag = false;
        LockTask.cameraFlag = false;
        GlobalSet.ISPWDFORCED = false;
        WsActivity.offLine = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A null mode opens the screen in unlock mode, comparing the drawing with the stored password.
     */
    private static WatchDogMySelfActivity start(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchDogMySelfActivity.class);
        if (mode != null) {
            intent.putExtra(mode, true);
        }
        return Robolectric.buildActivity(WatchDogMySelfActivity.class, intent).setup().get();
    }

    /** Draws the cells (0-8, row by row) on the screen's pattern pad with one finger. */
    private static void draw(Activity screen, String cells) {
        View pad = screen.findViewById(R.id.mPassWordView);
        assertTrue(pad.getWidth() > 0);
        // One cell is a third of the pad. Cell 4, for example, is touched at (1.5 * cw, 1.5 * ch).
        float cw = pad.getWidth() / 3f, ch = pad.getHeight() / 3f;
        // Runs one step past the last cell and repeats that cell's position as ACTION_UP, so
        // "0124" sends down, three moves, and up.
        for (int i = 0; i <= cells.length(); i++) {
            int cell = cells.charAt(Math.min(i, cells.length() - 1)) - '0';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (cell % 3 + 0.5f) * cw, (cell / 3 + 0.5f) * ch, 0));
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void pressBack(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void setPatternDrawnTwice() {
        WatchDogMySelfActivity screen = start("openHandLock");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mPassWordView_small).getVisibility());
        draw(screen, "0124");
        // The first drawing is only kept; the hint then asks for the pattern again.
        assertEquals(screen.getString(R.string.more_watch_draw_next), text(screen, R.id.multi_tv_token_time_hint));
        // The volume key does not close the screen.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(screen.isFinishing());
        draw(screen, "036");
        // A mismatching second drawing shows the error and turns the right title into a reset
        // button.
        assertEquals(screen.getString(R.string.more_watch_draw_error), text(screen, R.id.multi_tv_token_time_hint));
        assertEquals(screen.getString(R.string.more_watch_reset), text(screen, R.id.mobark_righttitle));

        screen.findViewById(R.id.mobark_righttitle).performClick();
        assertEquals(screen.getString(R.string.more_watch_draw), text(screen, R.id.multi_tv_token_time_hint));
        draw(screen, "2468");
        // 2468 followed by 0124 is another mismatch. Only two equal drawings after a reset are
        // saved.
        draw(screen, "0124");
        assertEquals(screen.getString(R.string.more_watch_draw_error), text(screen, R.id.multi_tv_token_time_hint));
        screen.findViewById(R.id.mobark_righttitle).performClick();
        draw(screen, "0124");
        draw(screen, "0124");

        assertEquals(MD5_0124, sph.getString("password", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("HASPWDSET", false));
        assertEquals(LockService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        assertEquals(screen.getString(R.string.more_watch_set_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        WatchDogMySelfActivity back = start("openHandLock");
        // Leaving with back returns HASPWDSET false.
        pressBack(back);
        assertTrue(back.isFinishing());
        assertFalse(shadowOf(back).getResultIntent().getBooleanExtra("HASPWDSET", true));

        WatchDogMySelfActivity firstLogin = start("IsFirstLogin");
        // On first login the right title reads Ignore. Skipping stores isloginshow false.
        assertEquals(screen.getString(R.string.more_watch_ignore), text(firstLogin, R.id.mobark_righttitle));
        firstLogin.findViewById(R.id.mobark_righttitle).performClick();
        assertTrue(firstLogin.isFinishing());
        assertFalse(sph.getBoolean("isloginshow", true));
    }

    @Test
    public void forcedFirstLoginCannotBeSkippedAndTurnsTheLockOn() {
        // When a pattern is forced, the skip button is hidden. Saving turns isOpenHandLock on but
        // returns RESULT_CANCELED.
        GlobalSet.ISPWDFORCED = true;
        WatchDogMySelfActivity screen = start("IsFirstLogin");
        assertEquals(View.GONE, screen.findViewById(R.id.mobark_righttitle).getVisibility());
        draw(screen, "0124");
        draw(screen, "0124");
        assertTrue(sph.getBoolean("isOpenHandLock", false));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unlockWithTheStoredPattern() throws Exception {
        sph.putString("password", MD5_0124);
        // verifyFlag true means an unlock is pending; the right pattern clears it.
        LockTask.verifyFlag = true;
        WatchDogMySelfActivity screen = start(null);
        assertEquals(screen.getString(R.string.more_watch), text(screen, R.id.multi_tv_token_time_hint));
        draw(screen, "0124");
        assertTrue(screen.isFinishing());
        assertFalse(LockTask.verifyFlag);

        WatchDogMySelfActivity back = start(null);
        // Back from the unlock screen goes to the home screen and keeps verifyFlag set.
        pressBack(back);
        assertTrue(LockTask.verifyFlag);
        assertTrue(shadowOf(back).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(back.isFinishing());

        WatchDogMySelfActivity reset = start(null);
        reset.findViewById(R.id.reset).performClick();
        assertEquals(GesturePwdSetActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        // An OK result from the reset screen closes the lock screen.
        shadowOf(reset).receiveResult(new Intent(reset, GesturePwdSetActivity.class), Activity.RESULT_OK, null);
        assertTrue(reset.isFinishing());
        // With the sw600dp qualifier, reset opens GesturePadActivity instead.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        WatchDogMySelfActivity pad = start(null);
        pad.findViewById(R.id.reset).performClick();
        assertEquals(GesturePadActivity.class.getName(), shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fiveWrongPatternsTurnTheLockOffAndLogOut() throws Exception {
        sph.putString("password", MD5_0124);
        sph.putBoolean("isOpenHandLock", true);
        WatchDogMySelfActivity screen = wrongFiveTimes();
        // Five failures turn the lock off, stop LockService and show the error dialog.
        assertFalse(sph.getBoolean("isOpenHandLock", true));
        assertEquals(LockService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.more_watch_error), text(dialog, R.id.custom_dialog_message));

        dialog.findViewById(R.id.custom_dialog_positive).performClick();
        // Confirming queues handler message 2. The loop below idles the looper until the server no
        // longer reports a login.
        assertTrue(screen.getmHandler().hasMessages(2));
        for (int i = 0; i < 200 && lockStandIn.isLoggedIn(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(lockStandIn.isLoggedIn());
        Intent relogin = shadowOf(screen).getNextStartedActivity();
        assertTrue(relogin.hasCategory(Intent.CATEGORY_LAUNCHER));
        // The relaunch intent clears the task and resolves to LoginActivity.
        assertTrue((relogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(LoginActivity.class.getName(), screen.getPackageManager().resolveActivity(relogin, 0).activityInfo.name);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offlineOnAManagedDeviceKeepsTheServiceAndSendsNoLogout() {
        sph.putString("password", MD5_0124);
        // Offline on a device whose owner is the LockService component, the service keeps running
        // and no logout request is sent.
        WsActivity.offLine = true;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setDeviceOwner(new ComponentName(app, LockService.class));
        WatchDogMySelfActivity screen = wrongFiveTimes();
        assertNull(shadowOf(screen).getNextStoppedService());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        assertFalse(screen.getmHandler().hasMessages(2)); // the logout is only ever sent through this message
        assertTrue(screen.isFinishing());
        assertTrue(lockStandIn.isLoggedIn());
    }

    /**
     * Draws the wrong 036 five times. After the first failure the hint reads tip + 4 + ci, the
     * tries left.
     */
    private WatchDogMySelfActivity wrongFiveTimes() {
        WatchDogMySelfActivity screen = start(null);
        draw(screen, "036");
        assertEquals(screen.getString(R.string.more_watch_tip) + 4 + screen.getString(R.string.more_watch_ci),
                text(screen, R.id.multi_tv_token_time_hint));
        for (int i = 0; i < 4; i++) {
            draw(screen, "036");
        }
        return screen;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void changeThePattern() {
        sph.putString("password", MD5_0124);
        WatchDogMySelfActivity screen = start("modifyHandPw");
        // The old pattern must be drawn first; then the new one is drawn twice.
        assertEquals(screen.getString(R.string.more_watch_old), text(screen, R.id.multi_tv_token_time_hint));
        draw(screen, "0124");
        assertEquals(screen.getString(R.string.more_watch_draw), text(screen, R.id.multi_tv_token_time_hint));
        draw(screen, "2468");
        draw(screen, "2468");
        assertEquals(MD5_2468, sph.getString("password", ""));
        assertEquals(screen.getString(R.string.more_watch_set_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void turnTheLockOff() {
        sph.putString("password", MD5_0124);
        sph.putBoolean("isOpenHandLock", true);
        WatchDogMySelfActivity screen = start("cancelHandLock");
        draw(screen, "0124");
        // A matching drawing in cancel mode clears the password to "", turns the lock off and
        // returns HASPWDCANCEL true.
        assertEquals("", sph.getString("password", null));
        assertFalse(sph.getBoolean("isOpenHandLock", true));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("HASPWDCANCEL", false));
        assertTrue(screen.isFinishing());

        WatchDogMySelfActivity back = start("cancelHandLock");
        // The back image cancels with HASPWDCANCEL false.
        back.findViewById(R.id.mobark_img_back).performClick();
        assertFalse(shadowOf(back).getResultIntent().getBooleanExtra("HASPWDCANCEL", true));
        assertTrue(back.isFinishing());
    }

    @Test
    public void lockShowsWhenTheAppReturnsButNotAfterTheCamera() {
        // A created LockService reacts when another activity goes to the background. Stopping it
        // sets verifyFlag, and resuming then opens the lock screen.
        ServiceController<LockService> service = Robolectric.buildService(LockService.class).create();
        sph.putBoolean("isOpenHandLock", true);
        ActivityController<GesturePwdSetActivity> app = Robolectric.buildActivity(GesturePwdSetActivity.class).setup();
        app.pause().stop();
        assertTrue(LockTask.verifyFlag);
        app.restart().resume();
        assertEquals(WatchDogMySelfActivity.class.getName(),
                shadowOf(app.get()).getNextStartedActivity().getComponent().getClassName());

        LockTask.verifyFlag = false;
        // With cameraFlag set, stopping clears both flags and no lock screen appears on return.
        LockTask.cameraFlag = true;
        app.pause().stop();
        assertFalse(LockTask.verifyFlag);
        assertFalse(LockTask.cameraFlag);
        app.restart().resume();
        assertNull(shadowOf(app.get()).getNextStartedActivity());
        service.destroy();
    }
}
