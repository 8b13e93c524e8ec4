/*
 * Builds the background sync tasks when the service is created and schedules seven of them on the
 * shared TaskExecutor pool. Each scheduled task first runs 1 second after creation, then 60
 * seconds after its previous run ends. The tasks receive the application context rather than the
 * service. The stop broadcast handled by BaseService ends the service, and onDestroy then calls
 * shutdown on the whole TaskExecutor instead of cancelling the tasks one by one.
 */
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

public class ServiceUpdates extends BaseService {
    private ActiveMarkerTask activeMarkerTask;
    private GuestSyncTask guestSyncTask;
    private GuestImageUploader imageUploadTask;
    private ScanUploader scanUploader;
    private QuickCredentialSyncTask quickCredentialSyncTask;
    private ScanListFetcher scanListFetcher;
    private ReusableCredentialSyncTask reusableCredentialSyncTask;
    private CredentialExpiryTask credentialExpiryTask;

    @Override
    public void onCreate() {
        super.onCreate();
        // The tasks must be built before scheduleTasks, because scheduling a null task throws
        // NullPointerException.
        createTasks();
        scheduleTasks();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createTasks() {
        // Every field is replaced on each call, so this should run once, from onCreate.
        activeMarkerTask = new ActiveMarkerTask(getApplicationContext());
        guestSyncTask = new GuestSyncTask(getApplicationContext());
        imageUploadTask = new GuestImageUploader(getApplicationContext());
        scanUploader = new ScanUploader(getApplicationContext());
        quickCredentialSyncTask = new QuickCredentialSyncTask(getApplicationContext());
        scanListFetcher = new ScanListFetcher(getApplicationContext());
        reusableCredentialSyncTask = new ReusableCredentialSyncTask(getApplicationContext());
        credentialExpiryTask = new CredentialExpiryTask(getApplicationContext());
    }

    private void scheduleTasks() {
        // With a fixed delay, runs of the same task never overlap. How the different tasks
        // interleave depends on the shared pool.
        TaskExecutor.getInstance().scheduledPool.scheduleWithFixedDelay(activeMarkerTask, 1, 60, TimeUnit.SECONDS);
        TaskExecutor.getInstance().scheduledPool.scheduleWithFixedDelay(guestSyncTask, 1, 60, TimeUnit.SECONDS);
        TaskExecutor.getInstance().scheduledPool.scheduleWithFixedDelay(scanUploader, 1, 60, TimeUnit.SECONDS);
        TaskExecutor.getInstance().scheduledPool.scheduleWithFixedDelay(quickCredentialSyncTask, 1, 60, TimeUnit.SECONDS);
        TaskExecutor.getInstance().scheduledPool.scheduleWithFixedDelay(scanListFetcher, 1, 60, TimeUnit.SECONDS);
        TaskExecutor.getInstance().scheduledPool.scheduleWithFixedDelay(reusableCredentialSyncTask, 1, 60, TimeUnit.SECONDS);
        TaskExecutor.getInstance().scheduledPool.scheduleWithFixedDelay(credentialExpiryTask, 1, 60, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Acts on the shared executor singleton, not only on the tasks scheduled here.
        TaskExecutor.getInstance().shutdown();
        Logger.log("service", "Service destroyed:-" + ServiceUpdates.class.getSimpleName());
    }
}
