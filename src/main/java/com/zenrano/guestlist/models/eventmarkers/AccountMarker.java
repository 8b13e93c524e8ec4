/*
 * Models an event or daily marker received as JSON, whose id and event type id arrive encrypted
 * and are decrypted after deserialization. The ids are held as strings but exposed as ints, parsed
 * on each get and formatted on each set. getContentValues maps the marker to account_markers
 * columns. AccountMarkers.insertIntoDb stores the attached facility mappings for markers whose
 * markerType is "1".
 */
package com.zenrano.guestlist.models.eventmarkers;

import android.content.ContentValues;
import android.text.Html;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class AccountMarker extends BaseModel implements Serializable {

    /**
     * Kept as text because it holds the encrypted value until postDeserializeLogic runs. getId
     * parses it on demand.
     */
    @SerializedName(value = "Id")
    private String Id;
    @SerializedName(value ="MarkerOrder")
    private String markerOrder;
    @SerializedName(value = "EventMarker")
    private String eventMarker;
    @SerializedName(value = "Description")
    private String description;
    /**
     * Has no SerializedName key. AccountMarkers compares it with "1" and "0" to tell marker kinds
     * apart.
     */
    private String markerType;
    @SerializedName(value = "EventTypeId")
    private String eventTypeId;

    @SerializedName(value = "EventType")
    private String eventType;
    @SerializedName(value = "Deleted")
    private boolean deleted;
    @SerializedName(value = "UpdatedOn")
    private String updatedOn;

    /**
     * Not included in getContentValues, and not filled by AccountMarkers.parseCursor, so markers
     * loaded from the database have this as null.
     */
    @SerializedName(value = "Facilities")
    private ArrayList<DailyMarkerFacilityMapping> dailyMarkerFacilities;

    /**
     * Decrypts both ids, keeping any id for which isInvalidInput returns true. eventMarker is then
     * turned from HTML into plain text, so tags are dropped and entities such as "&amp;" become
     * "&".
     */
    @PostDeserialize
    public void postDeserializeLogic(){

        this.Id = CipherUtils.isInvalidInput(this.Id) ? this.Id
                :   CipherUtils.decrypt(this.Id);

        this.eventTypeId = CipherUtils.isInvalidInput(this.eventTypeId) ? this.eventTypeId
                :   CipherUtils.decrypt(this.eventTypeId);

        this.eventMarker = Html.fromHtml(this.eventMarker).toString();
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
    public ContentValues getContentValues() {

        // The ids are stored as the strings held here. deleted is stored as 1 or 0, which
        // AccountMarkers.parseCursor reads back with getInt(...) != 0.
        ContentValues values = new ContentValues();

        values.put("id", Id);
        values.put("event_marker", eventMarker);
        values.put("description", description);
        values.put("markerType", markerType);
        values.put("event_type_id", eventTypeId);
        values.put("event_type", eventType);
        values.put("deleted", deleted);
        values.put("updated_on", updatedOn);
        values.put("marker_order", markerOrder);

        return values;
    }

    @Override
    public String getKey() {
        // Appending "" gives the text "null" when Id is null instead of returning null.
        return Id + "";
    }

    @Override
    public String getValue() {
        return eventMarker;
    }

    @Override
    public void setSelected(boolean isSelected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    /**
     * Parses on every call, so an Id that is null or not an integer throws NumberFormatException.
     * setId(42) stores "42", and getId then returns 42.
     */
    public int getId() {
        return Integer.parseInt(Id);
    }

    public void setId(int id) {
        Id = id +"";
    }

    /**
     * Same conversion as getId: the text is parsed here and formatted by the setter below, so a
     * non-numeric value throws.
     */
    public int getEventTypeId() {
        return Integer.parseInt(eventTypeId);
    }

    public void setEventTypeId(int eventTypeId) {
        this.eventTypeId = eventTypeId + "";
    }

    public String getMarkerOrder() {
        return markerOrder;
    }

    public void setMarkerOrder(String markerOrder) {
        this.markerOrder = markerOrder;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventMarker() {
        return eventMarker;
    }

    public void setEventMarker(String eventMarker) {
        this.eventMarker = eventMarker;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMarkerType() {
        return markerType;
    }

    public void setMarkerType(String markerType) {
        this.markerType = markerType;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public ArrayList<DailyMarkerFacilityMapping> getDailyMarkerFacilities() {
        return dailyMarkerFacilities;
    }

    public void setDailyMarkerFacilities(ArrayList<DailyMarkerFacilityMapping> dailyMarkerFacilities) {
        this.dailyMarkerFacilities = dailyMarkerFacilities;
    }

    /**
     * Leaves out dailyMarkerFacilities.
     */
    @Override
    public String toString() {
        return "EventMarker{" +
                "Id=" + Id +
                ", markerOrder='" + markerOrder + '\'' +
                ", eventMarker='" + eventMarker + '\'' +
                ", description='" + description + '\'' +
                ", markerType='" + markerType + '\'' +
                ", eventTypeId=" + eventTypeId +
                ", eventType='" + eventType + '\'' +
                ", deleted='" + deleted + '\'' +
                ", updatedOn='" + updatedOn + '\'' +
                '}';
    }
}
