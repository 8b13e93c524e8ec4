package com.zenrano.guestlist.interfaces;

import android.os.Handler;

public interface SettingsHost {
    void attachHandler(Handler handler);
    void onStart();
    void onStop();
    void onClear();
}
