/*
 * Lets a caller hand an Android Handler to the implementing host.
 */
package com.zenrano.guestlist.interfaces;

import android.os.Handler;

public interface HandlerHost {
    void setHandler(Handler handler);
}
