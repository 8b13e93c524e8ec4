/*
 * Carries one event marker as parsed from JSON: numeric ids, name, order, time window, status and
 * timestamps. getContentValues maps each field onto an event_markers column. EventMarkers writes
 * those values in bulk and rebuilds instances from rows with the same column names. getKey and
 * getValue present the marker as a marker id and name pair; selection is not stored, and the
 * inherited insert and update methods do no database work.
 */
package com.zenrano.guestlist.models.eventmarkers;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.models.BaseModel;

import java.io.Serializable;

public class EventMarker extends BaseModel implements Serializable
{
    /**
     * Numeric JSON fields bind straight to int fields; a key missing from the JSON leaves 0.
     */
    @SerializedName(value = "AccountId")
    private int accountId;

    @SerializedName(value = "MarkerId")
    private int markerId;

    @SerializedName(value = "EventId")
    private int eventId;

    @SerializedName(value = "EventType")
    private String eventType;

    @SerializedName(value = "MarkerName")
    private String markerName;

    @SerializedName(value = "MarkerOrder")
    private String markerOrder;

    /**
     * Times and timestamps are kept as the strings received; no parsing or time-zone handling
     * happens here.
     */
    @SerializedName(value = "StartTime")
    private String startTime;

    @SerializedName(value = "EndTime")
    private String endTime;

    @SerializedName(value = "MarkerStatus")
    private String markerStatus;

    @SerializedName(value = "ActivatedOn")
    private String activatedOn;

    /**
     * This is the column EventMarkers.getLastUpdatedDate takes the maximum of.
     */
    @SerializedName(value = "UpdatedOn")
    private String updatedOn;

    @SerializedName(value = "Deleted")
    private boolean deleted;

    /**
     * Separate from markerId: getContentValues writes it to the id column, while getKey uses
     * markerId.
     */
    @SerializedName(value = "Id")
    private int Id;

    @Override
    public long insertIntoDb()
    {
        // Returns 0 with no database work; bulk storage of markers is done by
        // EventMarkers.insertIntoDb.
        return 0;
    }

    @Override
    public int updateIntoDb()
    {
        return 0;
    }

    @Override
    public int updateIntoDb(String where)
    {
        return 0;
    }

    @Override
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        // These column names must match the ones EventMarkers.parseCursor reads, or markers read
        // back from the table lose those fields.
        values.put("id", getId());
        values.put("account_id", getAccountId());
        values.put("marker_id", getMarkerId());
        values.put("event_id", getEventId());
        values.put("event_type", getEventType());
        values.put("marker_name", getMarkerName());
        values.put("marker_order", getMarkerOrder());
        values.put("start_time", getStartTime());
        values.put("end_time", getEndTime());
        values.put("marker_status", getMarkerStatus());
        values.put("activated_on", getActivatedOn());
        values.put("updated_on", getUpdatedOn());
        // The boolean is stored by SQLite as 1 or 0, and parseCursor maps it back with any
        // non-zero value meaning deleted.
        values.put("deleted", isDeleted());
        return values;
    }

    @Override
    public String getKey()
    {
        // Key is the marker id as text, e.g. markerId 7 gives "7"; a marker whose id was never set
        // yields "0".
        return String.valueOf(markerId);
    }

    @Override
    public String getValue()
    {
        return markerName;
    }

    @Override
    public void setSelected(boolean b)
    {

    }

    @Override
    public boolean getSelected()
    {
        return false;
    }

    public int getAccountId()
    {
        return accountId;
    }

    public void setAccountId(int accountId)
    {
        this.accountId = accountId;
    }

    public int getMarkerId()
    {
        return markerId;
    }

    public void setMarkerId(int markerId)
    {
        this.markerId = markerId;
    }

    public int getEventId()
    {
        return eventId;
    }

    public void setEventId(int eventId)
    {
        this.eventId = eventId;
    }

    public String getEventType()
    {
        return eventType;
    }

    public void setEventType(String eventType)
    {
        this.eventType = eventType;
    }

    public String getMarkerName()
    {
        return markerName;
    }

    public void setMarkerName(String markerName)
    {
        this.markerName = markerName;
    }

    public String getMarkerOrder()
    {
        return markerOrder;
    }

    public void setMarkerOrder(String markerOrder)
    {
        this.markerOrder = markerOrder;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public String getMarkerStatus()
    {
        return markerStatus;
    }

    public void setMarkerStatus(String markerStatus)
    {
        this.markerStatus = markerStatus;
    }

    public String getActivatedOn()
    {
        return activatedOn;
    }

    public void setActivatedOn(String activatedOn)
    {
        this.activatedOn = activatedOn;
    }

    public String getUpdatedOn()
    {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn)
    {
        this.updatedOn = updatedOn;
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    public int getId()
    {
        return Id;
    }

    public void setId(int id)
    {
        Id = id;
    }

    @Override
    public String toString()
    {
        return "EventMarker{" +
                "Id=" + Id +
                ", accountId=" + accountId +
                ", markerId=" + markerId +
                ", eventId=" + eventId +
                ", eventType='" + eventType + '\'' +
                ", markerName='" + markerName + '\'' +
                ", markerOrder='" + markerOrder + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", markerStatus='" + markerStatus + '\'' +
                ", activatedOn='" + activatedOn + '\'' +
                ", updatedOn='" + updatedOn + '\'' +
                ", deleted=" + deleted +
                '}';
    }
}
