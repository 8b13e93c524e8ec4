/*
 * Tells the implementer which Entity was selected.
 */
package com.zenrano.guestlist.interfaces;

import com.zenrano.guestlist.entity.Entity;

public interface SelectionCallback {
    void onEntitySelected(Entity selection);
}
