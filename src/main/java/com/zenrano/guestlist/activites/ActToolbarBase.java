/*
 * In onCreate, each screen that extends this class gets one AppPreferences instance under three
 * names and one BroadcastSender under two. It also registers localReceiver, so the logout
 * broadcast finishes it. onDestroy unregisters that receiver, so subclasses must call both super
 * methods.
 */
package com.zenrano.guestlist.activites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.zenrano.guestlist.preferences.AppPreferences;

/**
 * Base of the app's screens: it holds the preferences, the local broadcast helpers and the
 * broadcast action names. Every screen finishes itself when the logout action is broadcast.
 */
public class ActToolbarBase extends AppCompatActivity {

    public static final String logoutAction = "com.zenrano.guestlist.action.LOGOUT";
    // Sent by the logout of ActSelectDevice and ActNewInstallationAuth: the same logout broadcast.
    public static final String broadcastAction = logoutAction;
    /**
     * ActDashboard sends this when the logout broadcast arrives.
     */
    public static final String stopAction = "com.zenrano.guestlist.action.STOP";
    public static final String connectivityAction = "com.zenrano.guestlist.action.CONNECTIVITY";

    protected AppPreferences appPreferences;
    protected AppPreferences appSettings;
    /**
     * appSettings and preferences are the same object as appPreferences.
     */
    protected AppPreferences preferences;

    protected LocalBroadcastManager localBroadcastManager;
    public BroadcastSender broadcastSender;
    /**
     * The same sender as broadcastSender.
     */
    protected BroadcastSender localBroadcastHelper;

    protected BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPreferences = new AppPreferences(this);
        appSettings = appPreferences;
        preferences = appPreferences;

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastSender = new BroadcastSender(localBroadcastManager);
        localBroadcastHelper = broadcastSender;
        // Each screen registers its own receiver. Subclasses that register more must unregister
        // them in their own onDestroy, as ActDashboard does.
        localBroadcastManager.registerReceiver(localReceiver, new IntentFilter(logoutAction));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(localReceiver);
    }

    /**
     * Sends intents through the LocalBroadcastManager.
     */
    public static class BroadcastSender {

        /**
         * Broadcasts stay inside this app's process; LocalBroadcastManager queues them and
         * delivers them on the main thread.
         */
        private final LocalBroadcastManager manager;

        public BroadcastSender(LocalBroadcastManager manager) {
            this.manager = manager;
        }

        public void send(Intent intent) {
            manager.sendBroadcast(intent);
        }
    }
}
