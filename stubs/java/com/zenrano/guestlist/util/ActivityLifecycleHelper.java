package com.zenrano.guestlist.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

/**
 * Stand-in for the tag reader's helper that follows a screen's lifecycle. The Bluetooth/RFID reader
 * hardware and its driver are not part of this build: the helper owns one {@link BluetoothScanner}
 * connection (a reader that hands on typed tags) for the screen that creates it, and passes the
 * screen's lifecycle on to it. There is no radio to switch on, so the reader is always enabled.
 */
public class ActivityLifecycleHelper {

    private final BluetoothScanner connection;

    public ActivityLifecycleHelper(Activity activity, Handler handler) {
        connection = new BluetoothScanner(activity.getApplicationContext(), handler);
    }

    public BluetoothScanner getBluetoothScanner() {
        return connection;
    }

    public BluetoothScanner getConnection() {
        return connection;
    }

    public void attachHandler(Handler handler) {
        connection.setHandler(handler);
    }

    public boolean isEnabled() {
        return true;
    }

    public void enable() {
        // Nothing to switch on.
    }

    /**
     * Connects to the reader selected in settings, if any.
     */
    public void connect() {
        connection.connect();
    }

    public void stop() {
        connection.stop();
    }

    /**
     * Hands on tags again; connects first when a reader has been selected since the last connect.
     */
    public void resume() {
        if (connection.getState() != BluetoothScanner.STATE_CONNECTED) {
            connection.connect();
        }
        connection.resume();
    }

    public void onStart() {
    }

    public void onResume() {
        connection.resume();
    }

    public void onPause() {
        connection.pause();
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The stand-in starts no screen for a result.
    }
}
