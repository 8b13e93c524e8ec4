package com.zenrano.guestlist.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zenrano.guestlist.preferences.AppPreferences;

/**
 * Stand-in for the connection to the Bluetooth/RFID tag reader. The reader hardware and its driver
 * are not part of this build, so no radio is used: the reader is one that hands the app a tag that
 * a person types ({@link #typeTag(String)}).
 *
 * start() selects the reader (its address goes into pref BLUETOOTH_HID_DEVICE_ADDRESS, which the
 * settings screen removes when the scanner type changes) and connects; connect() connects only when
 * a reader is selected. Like a Bluetooth reader, it serves one connection at a time: the connection
 * that connected last holds it, in state 3 (connected), until stop() or until another connection
 * takes it over (then the earlier one is in state 0 again). Messages to the handler, as the app's
 * screens read them: 1 connected (obj = reader name), 3 a tag was read (obj = the tag). stop() is
 * the app's own request and reports nothing back: the settings screen stops the reader in its
 * onDestroy, when its handler's fragment has already gone. While paused a connection hands on no
 * tags.
 */
public class BluetoothScanner {

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTED = 3;

    public static final int MESSAGE_CONNECTED = 1;
    public static final int MESSAGE_TAG_READ = 3;

    public static final String ADDRESS_PREF = "BLUETOOTH_HID_DEVICE_ADDRESS";
    public static final String READER_ADDRESS = "00:00:00:00:00:00";
    public static final String READER_NAME = "Tag reader (typed tags)";

    private static BluetoothScanner holder;

    private final AppPreferences prefs;
    private Handler handler;
    private int state = STATE_NONE;
    private boolean paused;

    public BluetoothScanner(Context context, Handler handler) {
        this.prefs = new AppPreferences(context);
        this.handler = handler;
    }

    /**
     * Hands a typed tag to the connection holding the reader, as handler message 3, unless it is
     * paused.
     *
     * @return false when no connection took the tag
     */
    public static synchronized boolean typeTag(String tag) {
        BluetoothScanner connection = holder;
        if (connection == null || connection.getState() != STATE_CONNECTED || connection.paused
                || connection.handler == null) {
            return false;
        }
        connection.handler.obtainMessage(MESSAGE_TAG_READ, tag).sendToTarget();
        return true;
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int state) {
        this.state = state;
    }

    void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Selects the reader and connects to it.
     */
    public void start() {
        prefs.putString(ADDRESS_PREF, READER_ADDRESS);
        connect();
    }

    /**
     * Connects to the selected reader; without a selected reader the state stays 0.
     */
    void connect() {
        if (TextUtils.isEmpty(prefs.getString(ADDRESS_PREF))) {
            return;
        }
        synchronized (BluetoothScanner.class) {
            if (holder != null && holder != this) {
                holder.setState(STATE_NONE);
            }
            holder = this;
        }
        setState(STATE_CONNECTED);
        paused = false;
        send(MESSAGE_CONNECTED, READER_NAME);
    }

    public void stop() {
        setState(STATE_NONE);
        synchronized (BluetoothScanner.class) {
            if (holder == this) {
                holder = null;
            }
        }
    }

    public void pause() {
        paused = true;
    }

    void resume() {
        paused = false;
    }

    private void send(int what, Object obj) {
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }
}
