package com.zenrano.guestlist.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zenrano.guestlist.preferences.AppPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the connection to the Bluetooth/RFID tag reader. The reader hardware and its driver
 * are not part of this build, so no radio is used: the reader is one that hands the app a tag that
 * a person types ({@link #typeTag(String)}).
 *
 * start() selects the reader (its address goes into pref BLUETOOTH_HID_DEVICE_ADDRESS, which the
 * settings screen removes when the scanner type changes) and connects; connect() connects only when
 * a reader is selected. A connection is in state 3 (connected) until stop(). Messages to the handler,
 * as the app's screens read them: 1 connected (obj = reader name), 2 disconnected, 3 a tag was read
 * (obj = the tag). While paused a connection hands on no tags.
 */
public class BluetoothScanner {

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTED = 3;

    public static final int MESSAGE_CONNECTED = 1;
    public static final int MESSAGE_DISCONNECTED = 2;
    public static final int MESSAGE_TAG_READ = 3;

    public static final String ADDRESS_PREF = "BLUETOOTH_HID_DEVICE_ADDRESS";
    public static final String READER_ADDRESS = "00:00:00:00:00:00";
    public static final String READER_NAME = "Tag reader (typed tags)";

    private static final List<BluetoothScanner> connections = new CopyOnWriteArrayList<>();

    private final AppPreferences prefs;
    private Handler handler;
    private int state = STATE_NONE;
    private boolean paused;

    public BluetoothScanner(Context context, Handler handler) {
        this.prefs = new AppPreferences(context);
        this.handler = handler;
    }

    /**
     * Hands a typed tag to every connected connection that is not paused, as handler message 3.
     *
     * @return false when no connection took the tag
     */
    public static boolean typeTag(String tag) {
        boolean handedOn = false;
        for (BluetoothScanner connection : connections) {
            if (connection.getState() == STATE_CONNECTED && !connection.paused && connection.handler != null) {
                connection.handler.obtainMessage(MESSAGE_TAG_READ, tag).sendToTarget();
                handedOn = true;
            }
        }
        return handedOn;
    }

    public synchronized int getState() {
        return state;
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
        synchronized (this) {
            state = STATE_CONNECTED;
        }
        paused = false;
        if (!connections.contains(this)) {
            connections.add(this);
        }
        send(MESSAGE_CONNECTED, READER_NAME);
    }

    public void stop() {
        synchronized (this) {
            state = STATE_NONE;
        }
        connections.remove(this);
        send(MESSAGE_DISCONNECTED, null);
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
