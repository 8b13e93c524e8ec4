/*
 * Runs GuestImageUploader on the shared TaskExecutor pool, first after 1 second and then every 30
 * seconds after each run ends. Scheduling happens only if the network is available when the
 * service is created; otherwise nothing runs for the life of this instance. onDestroy cancels the
 * task, interrupting a run in progress, and clears MyApplication.isVisible.
 */
package com.zenrano.guestlist.services;

import android.content.Intent;
import android.os.IBinder;

import com.zenrano.guestlist.MyApplication;
import com.zenrano.guestlist.services.sync.GuestImageUploader;
import com.zenrano.guestlist.services.sync.TaskExecutor;
import com.zenrano.guestlist.util.AppUtils;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ImageUploadingService extends BaseService {

    private ScheduledFuture<?> uploadFuture;

    @Override
    public void onCreate() {
        super.onCreate();
        GuestImageUploader guestImageUploader = new GuestImageUploader(this);
        if (AppUtils.isNetworkAvailable(this)) {
            // With a fixed delay, the 30 seconds count from the end of one run, so runs of this
            // task never overlap.
            uploadFuture = TaskExecutor.getInstance().scheduledPool.scheduleWithFixedDelay(guestImageUploader, 1, 30, TimeUnit.SECONDS);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.isVisible = false;
        // uploadFuture stays null when there was no network at creation.
        if (uploadFuture != null) {
            uploadFuture.cancel(true);
        }
    }
}
