/*
 * Pairs a week-day id with its display name and exposes them through Entity's key and value
 * methods, with getKey returning the id and getValue the name. Selection is not stored:
 * setSelected does nothing and getSelected always returns false.
 */
package com.zenrano.guestlist.models.credentials;

import com.zenrano.guestlist.entity.Entity;

public class WeekDayAccess extends Entity {

    private String weekDayID, weekDayName;

    public WeekDayAccess(String weekDayID, String weekDayName) {
        this.weekDayID = weekDayID;
        this.weekDayName = weekDayName;
    }

    public String getWeekDayID() {
        return weekDayID;
    }

    public String getWeekDayName() {
        return weekDayName;
    }

    @Override
    public String getKey() {
        return getWeekDayID();
    }

    @Override
    public String getValue() {
        return getWeekDayName();
    }

    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }
}
