/*
 * Models one specific-days entry that arrives as JSON and is saved as a database row. Gson fills
 * six strings: the pattern, event id, event name, date, from date and to date. The PostDeserialize
 * hook decrypts the event id. getContentValues then writes every field plus the parent link,
 * whatever the pattern is, so fields the pattern does not use go to the table as NULL when they
 * were absent from the JSON.
 */
package com.zenrano.guestlist.models.accesstemplates;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.io.Serializable;

/**
 * One specific-days entry of a template access detail, a row of
 * access_templates_access_details_specific_days. specificDaysPattern "1" is a date, "2" an event
 * and "3" a from-to range.
 */
public class AccessLevelDetailsSpecificDaysMapping extends BaseModel implements Serializable {

    /**
     * Kept as text and never checked here, so any value, including one outside the documented
     * codes, is stored as received.
     */
    @SerializedName(value = "SpecificDaysPattern")
    private String specificDaysPattern;
    /**
     * This is the only field that postDeserializeLogic changes; the name and the three date
     * strings keep their received form.
     */
    @SerializedName(value = "EventId")
    private String eventId;
    @SerializedName(value = "EventName")
    private String eventName;
    /**
     * The date strings are not parsed or validated, so their format is whatever the JSON carried.
     */
    @SerializedName(value = "Date")
    private String date;
    @SerializedName(value = "FromDate")
    private String fromDate;
    @SerializedName(value = "ToDate")
    private String toDate;

    /**
     * Not in the JSON. AccessTemplates sets it from the parent detail before writing.
     */
    private long accessDetailMappingId;

    @PostDeserialize
    public void postDeserializeLogic() {
        // The event id is decrypted only when isInvalidInput returns false, so a value it rejects
        // is stored unchanged.
        eventId = CipherUtils.isInvalidInput(eventId) ? eventId : CipherUtils.decrypt(eventId);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // All six fields are always put, even when the pattern uses only some of them; a null
        // field writes NULL instead of leaving the column out.
        values.put("specific_days_pattern", specificDaysPattern);
        values.put("event_id", eventId);
        values.put("event_name", eventName);
        values.put("date", date);
        values.put("from_date", fromDate);
        values.put("to_date", toDate);
        // The field defaults to 0 until setAccessDetailMappingId is called, so the parent id must
        // be set before this row is built.
        values.put("access_detail_mapping_id", accessDetailMappingId);
        return values;
    }

    @Override
    public long insertIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb(String whereClause) {
        return 0;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    public String getSpecificDaysPattern() {
        return specificDaysPattern;
    }

    public void setSpecificDaysPattern(String specificDaysPattern) {
        this.specificDaysPattern = specificDaysPattern;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setAccessDetailMappingId(long accessDetailMappingId) {
        this.accessDetailMappingId = accessDetailMappingId;
    }
}
