/*
 * Host operations for a scanner: set its handler, then connect, select or disconnect.
 */
package com.zenrano.guestlist.interfaces;

import android.os.Handler;

public interface SettingsHost {
    void setScannerHandler(Handler handler);
    void connectScanner();
    void selectScanner();
    void disconnectScanner();
}
