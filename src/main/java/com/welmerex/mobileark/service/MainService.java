/*
 * Started service that handles one task per start. doTask packs the task id together with the
 * caller's extras. onStartCommand posts EventRefreshChannel only for task "200" with "needupdate"
 * true, then stops that start.
 */
package com.welmerex.mobileark.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.mobileark.service.event.EventRefreshChannel;

/** Runs the app's background tasks. Task "200": a channel was left; refresh if it changed. */
public class MainService extends Service {

    public static void doTask(Context context, String taskId, Bundle bundle) {
        // putExtras copies the bundle's keys alongside "taskid", so a bundle key named "taskid"
        // would replace the id.
        context.startService(new Intent(context, MainService.class).putExtra("taskid", taskId).putExtras(bundle));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("200".equals(intent.getStringExtra("taskid")) && intent.getBooleanExtra("needupdate", false)) {
            EventBus.getDefault().post(new EventRefreshChannel());
        }
        // stopSelf(startId) stops the service only if no later start has arrived, so overlapping
        // tasks are not cut short.
        stopSelf(startId);
        // The service is not restarted after its process is killed, so a task that has not run is
        // dropped.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
