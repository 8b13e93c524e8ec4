/*
 * Base for started services that stop themselves when a local broadcast with
 * ActToolbarBase.stopAction arrives. The receiver is registered in onCreate and unregistered in
 * onDestroy, so subclasses that override either method must call super. onBind returns null, so
 * these services cannot be bound.
 */
package com.zenrano.guestlist.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.zenrano.guestlist.activites.ActToolbarBase;

public class BaseService extends  Service {
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // stopSelf leads to onDestroy, which unregisters this receiver.
            stopSelf();
        }
    };
    private LocalBroadcastManager localBroadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        registerStopReceiver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void registerStopReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcastManager.registerReceiver(stopReceiver, new IntentFilter(ActToolbarBase.stopAction));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // localBroadcastManager is set in onCreate, so this relies on onCreate having run first.
        localBroadcastManager.unregisterReceiver(stopReceiver);
    }
}
