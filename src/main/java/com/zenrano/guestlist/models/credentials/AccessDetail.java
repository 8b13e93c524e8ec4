/*
 * Carries one access level's details as read from JSON: each annotated field takes the value under
 * its quoted key, with escort count, dates and times all kept as strings, and five lists hold
 * event types, events, access dates, event markers and access times. The BaseModel persistence and
 * selection hooks are overridden to do nothing, so an instance is only read and changed through
 * its getters and setters. credentialId and mappingId are the only fields without a key
 * annotation.
 */
package com.zenrano.guestlist.models.credentials;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.models.guests.AccessDetailAccessTime;
import com.zenrano.guestlist.models.guests.AccessDetailEventMarker;
import com.zenrano.guestlist.models.guests.AccessDetailEventType;

import java.util.ArrayList;
import java.util.List;

public class AccessDetail extends BaseModel {


    @SerializedName("AccessLevelId")
    private int accessLevelId;
    @SerializedName("AccessLevelName")
    private String accessLevelName;
    @SerializedName("RequiresEscort")
    private String requiresEscort;
    @SerializedName("NumberOfEscort")
    private String numberOfEscort;
    @SerializedName("Guest")
    private String guest;
    @SerializedName("Credential")
    private String credential;
    @SerializedName("ProtocolToHandle")
    private String protocolToHandle;
    @SerializedName("TimeOfAccess")
    private String timeOfAccess;
    @SerializedName("DateOfAccess")
    private String dateOfAccess;
    @SerializedName("SelectedDate")
    private String selectedDate;

    /**
     * Each list starts empty, so a fresh instance returns a list rather than null. Gson creates
     * the object through the no-arg constructor, so a JSON array that is absent leaves this empty
     * list in place, while an explicit null in the JSON replaces it with null.
     */
    @SerializedName("EventTypes")
    private List<AccessDetailEventType> eventTypes = new ArrayList<>();

    @SerializedName("Events")
    private List<AccessDetailEvent> events = new ArrayList<>();

    @SerializedName("AccessDates")
    private List<AccessDetailAccessDate> accessDates = new ArrayList<>();

    @SerializedName("EventMarkers")
    private List<AccessDetailEventMarker> eventMarkers = new ArrayList<>();

    @SerializedName("AccessTimes")
    private List<AccessDetailAccessTime> accessTimes = new ArrayList<>();

    private long credentialId;

    private int mappingId;

    /**
     * The empty no-arg constructor is what lets Gson build the instance normally, which keeps the
     * list initializers above in effect.
     */
    public AccessDetail() {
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

    /**
     * Returns a new empty ContentValues rather than null, so callers can use it without a null
     * check, but it holds none of this object's fields.
     */
    @Override
    public ContentValues getContentValues() {
        return new ContentValues();
    }

    /**
     * getKey and getValue return null. The selection pair keeps no state: setSelected discards its
     * argument, so getSelected reports false even right after setSelected(true).
     */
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

    public int getAccessLevelId() {
        return accessLevelId;
    }

    public void setAccessLevelId(int accessLevelId) {
        this.accessLevelId = accessLevelId;
    }

    public String getAccessLevelName() {
        return accessLevelName;
    }

    public void setAccessLevelName(String accessLevelName) {
        this.accessLevelName = accessLevelName;
    }

    public String getRequiresEscort() {
        return requiresEscort;
    }

    public void setRequiresEscort(String requiresEscort) {
        this.requiresEscort = requiresEscort;
    }

    public String getNumberOfEscort() {
        return numberOfEscort;
    }

    public void setNumberOfEscort(String numberOfEscort) {
        this.numberOfEscort = numberOfEscort;
    }

    public String getGuest() {
        return guest;
    }

    public void setGuest(String guest) {
        this.guest = guest;
    }

    public String getCredential() {
        return credential;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public String getProtocolToHandle() {
        return protocolToHandle;
    }

    public void setProtocolToHandle(String protocolToHandle) {
        this.protocolToHandle = protocolToHandle;
    }

    public String getTimeOfAccess() {
        return timeOfAccess;
    }

    public void setTimeOfAccess(String timeOfAccess) {
        this.timeOfAccess = timeOfAccess;
    }

    public String getDateOfAccess() {
        return dateOfAccess;
    }

    public void setDateOfAccess(String dateOfAccess) {
        this.dateOfAccess = dateOfAccess;
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(String selectedDate) {
        this.selectedDate = selectedDate;
    }

    public List<AccessDetailEventType> getEventTypes() {
        return eventTypes;
    }

    /**
     * The list setters store the given list itself, so later changes the caller makes to that list
     * show through here. Passing null replaces the empty default with null.
     */
    public void setEventTypes(List<AccessDetailEventType> eventTypes) {
        this.eventTypes = eventTypes;
    }

    public List<AccessDetailEvent> getEvents() {
        return events;
    }

    public void setEvents(List<AccessDetailEvent> events) {
        this.events = events;
    }

    public List<AccessDetailAccessDate> getAccessDates() {
        return accessDates;
    }

    public void setAccessDates(List<AccessDetailAccessDate> accessDates) {
        this.accessDates = accessDates;
    }

    public List<AccessDetailEventMarker> getEventMarkers() {
        return eventMarkers;
    }

    public void setEventMarkers(List<AccessDetailEventMarker> eventMarkers) {
        this.eventMarkers = eventMarkers;
    }

    public List<AccessDetailAccessTime> getAccessTimes() {
        return accessTimes;
    }

    public void setAccessTimes(List<AccessDetailAccessTime> accessTimes) {
        this.accessTimes = accessTimes;
    }

    public long getCredentialId() {
        return credentialId;
    }

    public void setCredentialId(long credentialId) {
        this.credentialId = credentialId;
    }

    public int getMappingId() {
        return mappingId;
    }

    public void setMappingId(int mappingId) {
        this.mappingId = mappingId;
    }

    /**
     * Lists are printed through their own toString. credentialId and mappingId are left out of the
     * text.
     */
    @Override
    public String toString() {
        return "AccessDetail{" +
                "accessLevelId=" + accessLevelId +
                ", accessLevelName='" + accessLevelName + '\'' +
                ", requiresEscort='" + requiresEscort + '\'' +
                ", numberOfEscort='" + numberOfEscort + '\'' +
                ", guest='" + guest + '\'' +
                ", credential='" + credential + '\'' +
                ", protocolToHandle='" + protocolToHandle + '\'' +
                ", eventTypes=" + eventTypes +
                ", dateOfAccess='" + dateOfAccess + '\'' +
                ", selectedDate='" + selectedDate + '\'' +
                ", events=" + events +
                ", accessDates=" + accessDates +
                ", timeOfAccess='" + timeOfAccess + '\'' +
                ", eventMarkers=" + eventMarkers +
                ", accessTimes=" + accessTimes +
                '}';
    }
}
