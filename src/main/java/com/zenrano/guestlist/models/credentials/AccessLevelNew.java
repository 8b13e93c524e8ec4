/*
 * Stores a set of repeat-pattern and repeat-range settings as plain ints and one string, along
 * with a list of specific days and a list of weekly entries. Each instance receives its
 * accessLevelID at construction from a counter shared by all instances, and there is no setter for
 * it. The BaseModel persistence hooks do nothing, with getContentValues returning null. Three
 * public string arrays hold month names, week ordinals and day choices as labels.
 */
package com.zenrano.guestlist.models.credentials;

import android.content.ContentValues;

import com.zenrano.guestlist.entity.Entity;
import com.zenrano.guestlist.models.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class AccessLevelNew extends BaseModel {

    /**
     * The label arrays are public, mutable and created per instance. Nothing in this class reads
     * them or checks the int fields against their lengths.
     */
    public String[] monthNames = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    public String[] weekNumber = {"First", "Second", "Third", "Fourth", "Last"};
    public String[] weekDays = {"Day", "Weekday", "Weekend Day", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    /**
     * Static, so the counter is shared by every instance, and AtomicInteger gives concurrent
     * constructors distinct values.
     */
    private static final AtomicInteger NEXT_ID_OFFSET = new AtomicInteger(new Random().nextInt(20000));

    private int accessLevelID;
    private int patternCriteriaDayNumber;
    private int patternCriteriaWeekNumber;
    private int patternCriteriaWeekDays;
    private int patternCriteriaPrimaryValue;
    private int patternCriteriaMonthNumber;
    private int repeatRangeType;
    private int repeatRangeOccurrences;
    private int repeatPatternType;
    private int patternCriteriaType;
    private String repeatRangeEndsOn;

    public ArrayList<Entity> getArrayListSpectifiDays() {
        return arrayListSpectifiDays;
    }

    public void setArrayListSpectifiDays(ArrayList<Entity> arrayListSpectifiDays) {
        this.arrayListSpectifiDays = arrayListSpectifiDays;
    }

    /**
     * Starts as an empty list, while arrayListAccessLevelWeekly below stays null until its setter
     * is called.
     */
    private ArrayList<Entity> arrayListSpectifiDays = new ArrayList<>();

    private ArrayList<AccessLevelWeekly> arrayListAccessLevelWeekly;

    public ArrayList<AccessLevelWeekly> getArrayListAccessLevelWeekly() {
        return arrayListAccessLevelWeekly;
    }

    public void setArrayListAccessLevelWeekly(ArrayList<AccessLevelWeekly> arrayListAccessLevelWeekly) {
        this.arrayListAccessLevelWeekly = arrayListAccessLevelWeekly;
    }

    /**
     * Masking with Integer.MAX_VALUE clears the sign bit after the counter passes
     * Integer.MAX_VALUE and wraps negative, which keeps the remainder non-negative. For example,
     * 2147483647 gives 3647 + 10000 = 13647, and the next value, Integer.MIN_VALUE, masks to 0 and
     * gives 10000. Ids repeat every 20000 instances, so offset 19999 gives 29999 and 20000 gives
     * 10000.
     */
    public AccessLevelNew() {
        // The offset starts at a random point in 0 to 19999 and steps by one per instance, wrapping
        // within that span; adding 10000 yields 10000 to 29999.
        accessLevelID = (NEXT_ID_OFFSET.getAndIncrement() & Integer.MAX_VALUE) % 20000 + 10000;
    }

    /**
     * With no setter, the id chosen in the constructor stays for the life of the instance.
     */
    public int getAccessLevelID() {
        return accessLevelID;
    }

    public int getRepeatPatternType() {
        return repeatPatternType;
    }

    public void setRepeatPatternType(int repeatPatternType) {
        this.repeatPatternType = repeatPatternType;
    }

    public int getPatternCriteriaType() {
        return patternCriteriaType;
    }

    public void setPatternCriteriaType(int patternCriteriaType) {
        this.patternCriteriaType = patternCriteriaType;
    }

    public int getPatternCriteriaDayNumber() {
        return patternCriteriaDayNumber;
    }

    public void setPatternCriteriaDayNumber(int patternCriteriaDayNumber) {
        this.patternCriteriaDayNumber = patternCriteriaDayNumber;
    }

    public int getPatternCriteriaWeekNumber() {
        return patternCriteriaWeekNumber;
    }

    public void setPatternCriteriaWeekNumber(int patternCriteriaWeekNumber) {
        this.patternCriteriaWeekNumber = patternCriteriaWeekNumber;
    }

    public int getPatternCriteriaWeekDays() {
        return patternCriteriaWeekDays;
    }

    public void setPatternCriteriaWeekDays(int patternCriteriaWeekDays) {
        this.patternCriteriaWeekDays = patternCriteriaWeekDays;
    }

    public int getPatternCriteriaPrimaryValue() {
        return patternCriteriaPrimaryValue;
    }

    public void setPatternCriteriaPrimaryValue(int patternCriteriaPrimaryValue) {
        this.patternCriteriaPrimaryValue = patternCriteriaPrimaryValue;
    }

    public int getPatternCriteriaMonthNumber() {
        return patternCriteriaMonthNumber;
    }

    public void setPatternCriteriaMonthNumber(int patternCriteriaMonthNumber) {
        this.patternCriteriaMonthNumber = patternCriteriaMonthNumber;
    }

    public int getRepeatRangeType() {
        return repeatRangeType;
    }

    public void setRepeatRangeType(int repeatRangeType) {
        this.repeatRangeType = repeatRangeType;
    }

    public int getRepeatRangeOccurrences() {
        return repeatRangeOccurrences;
    }

    public void setRepeatRangeOccurrences(int repeatRangeOccurrences) {
        this.repeatRangeOccurrences = repeatRangeOccurrences;
    }

    public String getRepeatRangeEndsOn() {
        return repeatRangeEndsOn;
    }

    public void setRepeatRangeEndsOn(String repeatRangeEndsOn) {
        this.repeatRangeEndsOn = repeatRangeEndsOn;
    }

    /**
     * insertIntoDb and both updateIntoDb overloads return 0 without touching any database.
     */
    @Override
    public long insertIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb(String column) {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        // Returns null rather than an empty ContentValues, so a caller that uses the result
        // directly gets a NullPointerException.
        return null;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getValue() {
        return null;
    }

    /**
     * setSelected discards its argument, and getSelected always returns false.
     */
    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    /**
     * This is a non-static inner class, so each instance holds a reference to the AccessLevelNew
     * that created it and must be built through one, as outer.new AccessLevelWeekly(id, day). The
     * id is passed in rather than taken from that outer instance, and both fields are set only in
     * the constructor.
     */
    public class AccessLevelWeekly implements Serializable {
        private int accessLevelID;
        private int weekDayNumber;

        public AccessLevelWeekly(int accessLevelID, int weekDayNumber) {
            this.accessLevelID = accessLevelID;
            this.weekDayNumber = weekDayNumber;
        }

        public int getAccessLevelID() {
            return accessLevelID;
        }

        public int getWeekDayNumber() {
            return weekDayNumber;
        }
    }
}
