/*
 * Abstract base for serializable, selectable key/value items; the value setter does nothing unless
 * overridden, and toString returns the key.
 */
package com.zenrano.guestlist.entity;

import java.io.Serializable;

public abstract class Entity implements Serializable {

    public abstract boolean getSelected();
    public void setValue(String value) {}
    public abstract void setSelected(boolean selected);
    public abstract String getKey();
    public abstract String getValue();

    @Override
    public String toString() {
        return getKey();
    }

}
