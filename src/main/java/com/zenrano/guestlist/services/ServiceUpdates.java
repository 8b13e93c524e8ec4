package com.zenrano.guestlist.services;

import android.content.Intent;
import android.os.IBinder;

import com.zenrano.guestlist.services.sync.ActiveMarkerTask;
import com.zenrano.guestlist.services.sync.CredentialExpiryTask;
import com.zenrano.guestlist.services.sync.GuestImageUploader;
import com.zenrano.guestlist.services.sync.GuestSyncTask;
import com.zenrano.guestlist.services.sync.QuickCredentialSyncTask;
import com.zenrano.guestlist.services.sync.ReusableCredentialSyncTask;
import com.zenrano.guestlist.services.sync.ScanListFetcher;
import com.zenrano.guestlist.services.sync.ScanUploader;
import com.zenrano.guestlist.services.sync.TaskExecutor;
import com.zenrano.guestlist.util.Logger;

import java.util.concurrent.TimeUnit;

/**
 * Runs the sync tasks on the shared TaskExecutor pool.
 */
public class ServiceUpdates extends BaseService {
    private ActiveMarkerTask scanUploadTask;
    private GuestSyncTask checkInSyncTask;
    private GuestImageUploader imageUploadTask;
    private ScanUploader guestSyncTask;
    private QuickCredentialSyncTask accessLevelSyncTask;
    private ScanListFetcher permissionSyncTask;
    private ReusableCredentialSyncTask settingsSyncTask;
    private CredentialExpiryTask deviceStatusTask;

    @Override
    public void onCreate() {
        super.onCreate();
        // This private method only builds the tasks; super.onCreate registers the stop receiver.
        // It must run before scheduleTasks, because scheduling a null task throws
        // NullPointerException.
        registerStopReceiver();
        scheduleTasks();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void registerStopReceiver() {
        scanUploadTask = new ActiveMarkerTask(getApplicationContext());
        checkInSyncTask = new GuestSyncTask(getApplicationContext());
        imageUploadTask = new GuestImageUploader(getApplicationContext());
        guestSyncTask = new ScanUploader(getApplicationContext());
        accessLevelSyncTask = new QuickCredentialSyncTask(getApplicationContext());
        permissionSyncTask = new ScanListFetcher(getApplicationContext());
        settingsSyncTask = new ReusableCredentialSyncTask(getApplicationContext());
        deviceStatusTask = new CredentialExpiryTask(getApplicationContext());
    }

    private void scheduleTasks() {
        // Fixed delay: each task first runs after 1 s, then 60 s after its previous run ends, so
        // runs of one task never overlap. A run that throws suppresses all later runs of that
        // task.
        TaskExecutor.getInstance().scheduledPool.scheduleWithFixedDelay(scanUploadTask, 1, 60, TimeUnit.SECONDS);
        TaskExecutor.getInstance().scheduledPool.scheduleWithFixedDelay(checkInSyncTask, 1, 60, TimeUnit.SECONDS);
        TaskExecutor.getInstance().scheduledPool.scheduleWithFixedDelay(guestSyncTask, 1, 60, TimeUnit.SECONDS);
        TaskExecutor.getInstance().scheduledPool.scheduleWithFixedDelay(accessLevelSyncTask, 1, 60, TimeUnit.SECONDS);
        TaskExecutor.getInstance().scheduledPool.scheduleWithFixedDelay(permissionSyncTask, 1, 60, TimeUnit.SECONDS);
        TaskExecutor.getInstance().scheduledPool.scheduleWithFixedDelay(settingsSyncTask, 1, 60, TimeUnit.SECONDS);
        TaskExecutor.getInstance().scheduledPool.scheduleWithFixedDelay(deviceStatusTask, 1, 60, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The futures are not kept, so the scheduled tasks end only through this shutdown.
        TaskExecutor.getInstance().shutdown();
        Logger.log("service", "Service destroyed:-" + ServiceUpdates.class.getSimpleName());
    }
}
