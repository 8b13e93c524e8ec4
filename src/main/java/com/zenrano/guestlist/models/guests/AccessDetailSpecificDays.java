/*
 * Represents one specific-days entry of an access detail. Gson annotations map server keys such as
 * "MappingId" onto string fields. postDeserializeLogic then decrypts the two id fields, and
 * getContentValues turns the instance into a column-to-value map for SQLite. The two long fields
 * have no serialized name, so the JSON never sets them; only their setters do, and they must be
 * called before the values are built.
 */
package com.zenrano.guestlist.models.guests;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

public class AccessDetailSpecificDays extends BaseModel {


    /**
     * Holds the server's string as received. After postDeserializeLogic it holds the decrypted
     * text, unless CipherUtils.isInvalidInput rejected the input, in which case the raw value
     * stays.
     */
    @SerializedName(value = "MappingId")
    private String mappingId;

    @SerializedName(value = "SpecificDaysPattern")
    private String specificDaysPattern;

    @SerializedName(value = "EventId")
    private String eventId;

    @SerializedName(value = "EventDate")
    private String eventDate;

    @SerializedName(value = "EventName")
    private String eventName;

    @SerializedName(value = "Date")
    private String date;

    @SerializedName(value = "FromDate")
    private String fromDate;

    @SerializedName(value = "ToDate")
    private String toDate;

    /**
     * Not mapped from JSON, so it stays 0 until setAccessDetailsNumber is called. That 0 is then
     * what getContentValues writes.
     */
    private long accessDetailsNumber;

    private long accessDetailsMappingId;

    /**
     * Replaces mappingId and eventId with CipherUtils.decrypt of themselves, except where
     * CipherUtils.isInvalidInput rejects the value, which is then kept unchanged. The other
     * strings, including eventName and the dates, are stored exactly as received. A second call
     * would pass the already-converted ids to decrypt again.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        mappingId = CipherUtils.isInvalidInput(mappingId) ? mappingId : CipherUtils
                .decrypt(mappingId);
        eventId = CipherUtils.isInvalidInput(eventId) ? eventId : CipherUtils
                .decrypt(eventId);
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
        // Every field is put, null or not, so the map always carries all ten keys. Fields become
        // snake-case columns, and accessDetailsMappingId goes under the singular
        // "access_detail_mapping_id", so a schema rename must be mirrored here.
        ContentValues values = new ContentValues();

        values.put("mapping_id", mappingId);
        values.put("specific_days_pattern", specificDaysPattern);
        values.put("event_id", eventId);
        values.put("event_date", eventDate);
        values.put("event_name", eventName);
        values.put("date", date);
        values.put("from_date", fromDate);
        values.put("to_date", toDate);
        values.put("access_details_number", accessDetailsNumber);
        values.put("access_detail_mapping_id", accessDetailsMappingId);


        return values;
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

    public String getMappingId() {
        return mappingId;
    }

    public void setMappingId(String mappingId) {
        this.mappingId = mappingId;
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

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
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

    public long getAccessDetailsNumber() {
        return accessDetailsNumber;
    }

    public void setAccessDetailsNumber(long accessDetailsNumber) {
        this.accessDetailsNumber = accessDetailsNumber;
    }

    public long getAccessDetailsMappingId() {
        return accessDetailsMappingId;
    }

    public void setAccessDetailsMappingId(long accessDetailsMappingId) {
        this.accessDetailsMappingId = accessDetailsMappingId;
    }

    @Override
    public String toString() {
        // fromDate and toDate come last here, after the two numeric fields, so the printed order
        // differs from the declaration order.
        return "AccessDetailSpecificDays{" +
                "mappingId='" + mappingId + '\'' +
                ", specificDaysPattern='" + specificDaysPattern + '\'' +
                ", eventId='" + eventId + '\'' +
                ", eventDate='" + eventDate + '\'' +
                ", eventName='" + eventName + '\'' +
                ", date='" + date + '\'' +
                ", accessDetailsNumber=" + accessDetailsNumber +
                ", accessDetailsMappingId=" + accessDetailsMappingId +
                ", fromDate='" + fromDate + '\'' +
                ", toDate='" + toDate + '\'' +
                '}';
    }
}
