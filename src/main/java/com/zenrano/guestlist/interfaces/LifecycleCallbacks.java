/*
 * Password callbacks that validate a password string and receive an accepted result code.
 */
package com.zenrano.guestlist.interfaces;

public interface LifecycleCallbacks {
    void onPasswordAccepted(int code);
    boolean isPasswordValid(String password);
}
