/*
 * Adds a retry callback to the confirmation callback inherited from ActionHost.
 */
package com.zenrano.guestlist.interfaces;

public interface RetryLogoutHandler extends ActionHost {
    void onRetry();
}
