/*
 * Models one event from JSON, whose event, account and facility ids are decoded after parsing. The
 * ids are kept as strings: the int getters parse them and the int setters format them, while
 * getContentValues writes the stored strings directly into events columns. Events uses this class
 * both to write rows in bulk and to rebuild events from rows. The inherited insert and update
 * methods do no work.
 */
package com.zenrano.guestlist.models.events;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.io.Serializable;

public class Event extends BaseModel implements Serializable {

    /**
     * Kept as String so the value received in JSON can be held until postDeserializeLogic replaces
     * it with the decoded text.
     */
    @SerializedName(value = "EventId")
    private String eventId;

    @SerializedName(value = "AccountId")
    private String accountId;

    @SerializedName(value = "EventName")
    private String eventName;

    @SerializedName(value = "EventType")
    private String eventType;

    @SerializedName(value = "EventDate")
    private String eventDate;

    @SerializedName(value = "FacilityId")
    private String facilityId;

    @SerializedName(value = "FacilityName")
    private String facilityName;

    @SerializedName(value = "EventStatus")
    private String eventStatus;

    @SerializedName(value = "EventMode")
    private String eventMode;

    @SerializedName(value = "Deleted")
    private boolean deleted;

    @SerializedName(value = "UpdatedOn")
    private String updatedOn;

    // Runs after deserialization; decodes the ids unless they are invalid input
    @PostDeserialize
    public void postDeserializeLogic(){
        // Each id is checked on its own, so one may end up decoded while another keeps its raw
        // value.
        eventId = CipherUtils.isInvalidInput(eventId) ? eventId : CipherUtils.decrypt(eventId);
        accountId = CipherUtils.isInvalidInput(accountId) ? accountId : CipherUtils.decrypt(accountId);
        facilityId = CipherUtils.isInvalidInput(facilityId) ? facilityId : CipherUtils.decrypt(facilityId);
    }
    @Override
    public String getKey() {
        // Returns the stored string rather than getEventId, so it does not throw when the id is
        // not numeric.
        return eventId;
    }

    @Override
    public String getValue() {
        return eventName;
    }

    @Override
    public void setSelected(boolean b) {
    }

    @Override
    public boolean getSelected() {
        return false;
    }

    @Override
    public long insertIntoDb() {
        // Returns 0 and writes nothing; Events.insertIntoDb stores events through
        // getContentValues.
        return 0;
    }

    @Override
    public int updateIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb(String where) {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {

        ContentValues values = new ContentValues();

        // Ids go in as the stored strings, so a value never decoded is written as received.
        values.put("event_id", eventId);
        values.put("account_id", accountId);
        values.put("event_name", getEventName());
        values.put("event_type", getEventType());
        values.put("event_date", getEventDate());
        values.put("facility_id", facilityId);
        values.put("facility_name", getFacilityName());
        values.put("event_status", getEventStatus());
        values.put("event_mode", getEventMode());
        // SQLite stores the boolean as 1 or 0; Events.parseCursor treats only 1 as deleted.
        values.put("deleted", isDeleted());
        values.put("updated_on", getUpdatedOn());

        return values;

    }

    /**
     * Integer.parseInt turns "42" into 42 but throws NumberFormatException when the id is null or
     * not a base-10 integer.
     */
    public int getEventId() {
        return Integer.parseInt(eventId);
    }

    /**
     * Formats the int as text, e.g. 42 becomes "42", which the getter parses back.
     */
    public void setEventId(int eventId) {
        this.eventId = eventId + "";
    }

    public int getAccountId() {
        return Integer.parseInt(accountId);
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId + "";
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    /**
     * Same parse rule as getEventId; throws while facilityId is still null.
     */
    public int getFacilityId() {
        return Integer.parseInt(facilityId);
    }

    public void setFacilityId(int facilityId) {
        this.facilityId = facilityId + "";
    }

    public String getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public String getEventMode() {
        return eventMode;
    }

    public void setEventMode(String eventMode) {
        this.eventMode = eventMode;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    @Override
    public String toString() {
        return "Event{" +
                "eventId=" + eventId +
                ", accountId=" + accountId +
                ", eventName='" + eventName + '\'' +
                ", eventType=" + eventType +
                ", eventDate='" + eventDate + '\'' +
                ", facilityId=" + facilityId +
                ", facilityName=" + facilityName +
                ", eventStatus=" + eventStatus +
                ", eventMode=" + eventMode +
                ", deleted=" + deleted +
                ", updatedOn='" + updatedOn + '\'' +
                '}';
    }
}
