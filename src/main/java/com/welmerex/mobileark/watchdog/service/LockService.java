/*
 * Registers itself for the app's activity lifecycle callbacks from onCreate to onDestroy and keeps
 * the started screens in a set. The stop that empties the set marks the app as gone to the
 * background through the static flags in LockTask. The next resume of any screen other than
 * WatchDogMySelfActivity then opens that screen, if the isOpenHandLock preference is on.
 */
package com.welmerex.mobileark.watchdog.service;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs while a gesture pattern is set. When the app's last started screen stops it sets
 * LockTask.verifyFlag (not when the camera was opened); when a screen resumes with the lock on
 * and the flag set, it opens the lock screen.
 */
public class LockService extends Service implements Application.ActivityLifecycleCallbacks {

    /**
     * Keyed by the activity object, so each screen counts once between its start and its stop.
     */
    private final Set<Activity> started = new HashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onDestroy() {
        getApplication().unregisterActivityLifecycleCallbacks(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started.add(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // only screens seen starting count: those started before this service ran are not known
        if (started.remove(activity) && started.isEmpty()) {
            // cameraFlag excuses one trip to the background and is cleared as it is used.
            if (LockTask.cameraFlag) {
                LockTask.cameraFlag = false;
            } else {
                LockTask.verifyFlag = true;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The lock screen itself is left out so it does not open itself again; the preference is
        // read on every resume.
        if (LockTask.verifyFlag && !(activity instanceof WatchDogMySelfActivity)
                && SharedPreferencesHelper.getInstance(this).getBoolean("isOpenHandLock", false)) {
            activity.startActivity(new Intent(activity, WatchDogMySelfActivity.class));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
