package com.zenrano.guestlist.interfaces;

public interface LifecycleCallbacks {
    void onPositionSelected(int position);
    boolean matches(String v);
}
