/*
 * A single callback a host implements to learn that an action was confirmed.
 */
package com.zenrano.guestlist.interfaces;

public interface ActionHost {
    void onActionConfirmed();
}
