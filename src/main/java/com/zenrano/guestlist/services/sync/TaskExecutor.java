/*
 * Holds the shared executors used by the sync tasks: a fixed worker pool and a scheduled pool,
 * both sized to the processor count, plus a Handler on the main looper. getInstance creates the
 * instance lazily and replaces it once either pool has been shut down, so callers after shutdown()
 * get fresh pools.
 */
package com.zenrano.guestlist.services.sync;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenrano.guestlist.util.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private static final int availableCores = Runtime.getRuntime().availableProcessors();
    public final ThreadPoolExecutor workerPool;
    public Handler mainHandler;
    public final ScheduledThreadPoolExecutor scheduledPool;
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    private final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

    private TaskExecutor() {
        Logger.log("thread", "NUMBER_OF_AVAILABLE_CORES:-" + availableCores);
        // Core and maximum size are equal and the queue is unbounded, so the pool holds at most
        // availableCores threads and extra tasks wait in the queue. The 60-second keep-alive does
        // not apply to core threads.
        workerPool = new ThreadPoolExecutor(availableCores,
                availableCores, 60L, TimeUnit.SECONDS,workQueue);
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

            }
        };
        scheduledPool = new ScheduledThreadPoolExecutor(availableCores);
    }

    public void shutdown(){
        scheduledPool.shutdownNow();
        workerPool.shutdownNow();
    }

    public static TaskExecutor instance;

    public static synchronized TaskExecutor getInstance() {
        // A pool that has been shut down rejects new tasks, so the whole instance is rebuilt
        // instead of being returned.
        if (instance== null || instance.scheduledPool.isShutdown() || instance.workerPool.isShutdown()) {
            instance = new TaskExecutor();
        }
        return instance;
    }


}
