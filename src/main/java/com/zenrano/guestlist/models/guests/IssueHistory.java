/*
 * Holds one issue record of a guest's tag or RFID history, as received from a JSON payload, and
 * maps it onto a database row. After Gson fills the String fields, postDeserializeLogic replaces
 * six id fields with their CipherUtils-decrypted values. getContentValues then writes every field,
 * plus the separately set guestId, under fixed column names. Status, tag type and reusable RFID id
 * are stored as Strings but read and written through int accessors that parse or format them.
 * Those int getters therefore need digits, or an empty value, in the field at call time.
 */
package com.zenrano.guestlist.models.guests;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

public class IssueHistory extends BaseModel {

    /**
     * Named with a capital letter, so setId has to assign it without this. and toString labels it
     * "Id".
     */
    @SerializedName(value = "Id")
    private String Id;

    @SerializedName(value = "DeviceId")
    private String deviceId;

    @SerializedName(value = "DeviceName")
    private String deviceName;

    @SerializedName(value = "RFID")
    private String RFID;

    @SerializedName(value = "TagLabel")
    private String tagLabel;

    @SerializedName(value = "LocationId")
    private String locationId;

    @SerializedName(value = "LocationName")
    private String locationName;

    @SerializedName(value = "EventTypeId")
    private String eventTypeId;

    @SerializedName(value = "EventTypeName")
    private String eventTypeName;

    @SerializedName(value = "EventNameId")
    private String eventNameId;

    @SerializedName(value = "EventName")
    private String eventName;

    @SerializedName(value = "EventMarkerId")
    private String eventMarkerId;

    @SerializedName(value = "EventMarkerName")
    private String eventMarkerName;

    @SerializedName(value = "IssueDate")
    private String issueDate;

    /**
     * Kept as a String as received; getStatus and setStatus expose it as an int.
     */
    @SerializedName(value = "Status")
    private String status;

    @SerializedName(value = "AddedFrom")
    private String addedFrom;

    /**
     * Decrypted in postDeserializeLogic, then read as an int by getReusableRfidId. It is stored
     * under the column reusable_RFID, not a column ending in _id.
     */
    @SerializedName(value = "ReusableRfidId")
    private String reusableRfidId;

    @SerializedName(value = "ReusableRfidName")
    private String reusableRfidName;

    @SerializedName(value = "ReturnedDate")
    private String returnedDate;

    /**
     * Kept as a String as received; getTagType and setTagType convert it to and from an int.
     */
    @SerializedName(value = "TagType")
    private String tagType;

    /**
     * Has no SerializedName, so Gson can fill it only from a key spelled guestId. It is normally
     * set through setGuestId and written as guest_mapping_id.
     */
    private long guestId;

    /**
     * Only these six id fields go through CipherUtils; the names, labels, dates and the other
     * fields are stored as received. For each of the six, a value that isInvalidInput rejects is
     * kept, and anything else is replaced by CipherUtils.decrypt's result.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        Id = CipherUtils.isInvalidInput(Id) ? Id : CipherUtils.decrypt(Id);
        deviceId = CipherUtils.isInvalidInput(deviceId) ? deviceId : CipherUtils.decrypt(deviceId);
        locationId = CipherUtils.isInvalidInput(locationId) ? locationId : CipherUtils.decrypt(locationId);
        eventTypeId = CipherUtils.isInvalidInput(eventTypeId) ? eventTypeId : CipherUtils.decrypt(eventTypeId);
        eventNameId = CipherUtils.isInvalidInput(eventNameId) ? eventNameId : CipherUtils.decrypt(eventNameId);
        reusableRfidId = CipherUtils.isInvalidInput(reusableRfidId) ? reusableRfidId : CipherUtils.decrypt(reusableRfidId);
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
    public int updateIntoDb(String selection) {
        return 0;
    }

    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    @Override
    public ContentValues getContentValues() {

        // All 20 String fields and guestId go into the row, so the table needs every one of these
        // 21 column names. A null field is stored as SQL NULL.
        ContentValues contentValues = new ContentValues();
        contentValues.put("Id", Id);
        contentValues.put("device_id", deviceId);
        contentValues.put("device_name", deviceName);
        contentValues.put("RFID", RFID);
        contentValues.put("tag_label", tagLabel);
        contentValues.put("location_id", locationId);
        contentValues.put("location_name", locationName);
        contentValues.put("event_type_id", eventTypeId);
        contentValues.put("event_type_name", eventTypeName);
        contentValues.put("event_name_id", eventNameId);
        contentValues.put("event_name", eventName);
        contentValues.put("event_marker_id", eventMarkerId);
        contentValues.put("event_marker_name", eventMarkerName);
        contentValues.put("issue_date", issueDate);
        contentValues.put("status", status);
        contentValues.put("added_from", addedFrom);
        // The RFID id is written as its String, not through the int getter, so a value that is not
        // numeric still reaches the row.
        contentValues.put("reusable_RFID", reusableRfidId);
        contentValues.put("reusable_RFID_name", reusableRfidName);
        contentValues.put("tag_type", tagType);
        contentValues.put("returned_date", returnedDate);
        // guestId links the history row to its guest. It is 0 unless setGuestId or the JSON set
        // it.
        contentValues.put("guest_mapping_id", guestId);
        return contentValues;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getValue() {
        return null;
    }

    public String getRFID() {
        return RFID;
    }

    public void setRFID(String RFID) {
        this.RFID = RFID;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    /**
     * Null or "" gives 0; "3" gives 3; text that is not a decimal int, such as "3a" or a value
     * above Integer.MAX_VALUE, throws NumberFormatException.
     */
    public int getStatus() {
        return TextUtils.isEmpty(status) ? 0 : Integer.parseInt(status);
    }

    /**
     * Stores the decimal text, e.g. 2 becomes "2", so getStatus reads back the same int.
     */
    public void setStatus(int status) {
        this.status = String.valueOf(status);
    }

    /**
     * Parses the value left by postDeserializeLogic or by setReusableRfidId. Null or "" gives 0; a
     * non-numeric value, for instance one that isInvalidInput made it keep undecrypted, throws
     * NumberFormatException.
     */
    public int getReusableRfidId() {
        return !TextUtils.isEmpty(reusableRfidId) ? Integer.parseInt(reusableRfidId) : 0;
    }

    /**
     * Stores the int as decimal text, e.g. 7 becomes "7", which getReusableRfidId and
     * getContentValues both use.
     */
    public void setReusableRfidId(int reusableRfidId) {
        this.reusableRfidId = reusableRfidId + "";
    }

    public String getReusableRfidName() {
        return reusableRfidName;
    }

    public void setReusableRfidName(String reusableRfidName) {
        this.reusableRfidName = reusableRfidName;
    }

    /**
     * Same rule as getStatus: empty or null gives 0, digits give their int value, anything else
     * throws NumberFormatException.
     */
    public int getTagType() {
        return TextUtils.isEmpty(tagType) ? 0 : Integer.parseInt(tagType);
    }

    public void setTagType(int tagType) {
        this.tagType = String.valueOf(tagType);
    }


    public long getGuestId() {
        return guestId;
    }

    public void setGuestId(long guestId) {
        this.guestId = guestId;
    }

    public String getId() {
        return Id;
    }

    /**
     * Assigns the capital-letter field directly because the parameter name differs only in case.
     */
    public void setId(String id) {
        Id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getTagLabel() {
        return tagLabel;
    }

    public void setTagLabel(String tagLabel) {
        this.tagLabel = tagLabel;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getEventTypeId() {
        return eventTypeId;
    }

    public void setEventTypeId(String eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    public String getEventTypeName() {
        return eventTypeName;
    }

    public void setEventTypeName(String eventTypeName) {
        this.eventTypeName = eventTypeName;
    }

    public String getEventNameId() {
        return eventNameId;
    }

    public void setEventNameId(String eventNameId) {
        this.eventNameId = eventNameId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventMarkerId() {
        return eventMarkerId;
    }

    public void setEventMarkerId(String eventMarkerId) {
        this.eventMarkerId = eventMarkerId;
    }

    public String getEventMarkerName() {
        return eventMarkerName;
    }

    public void setEventMarkerName(String eventMarkerName) {
        this.eventMarkerName = eventMarkerName;
    }

    public String getAddedFrom() {
        return addedFrom;
    }

    public void setAddedFrom(String addedFrom) {
        this.addedFrom = addedFrom;
    }

    public String getReturnedDate() {
        return returnedDate;
    }

    public void setReturnedDate(String returnedDate) {
        this.returnedDate = returnedDate;
    }

    @Override
    public String toString() {
        return "IssueHistory{" +
                "Id='" + Id + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", RFID='" + RFID + '\'' +
                ", tagLabel='" + tagLabel + '\'' +
                ", locationId='" + locationId + '\'' +
                ", locationName='" + locationName + '\'' +
                ", eventTypeId='" + eventTypeId + '\'' +
                ", eventTypeName='" + eventTypeName + '\'' +
                ", eventNameId='" + eventNameId + '\'' +
                ", eventName='" + eventName + '\'' +
                ", eventMarkerId='" + eventMarkerId + '\'' +
                ", eventMarkerName='" + eventMarkerName + '\'' +
                ", issueDate='" + issueDate + '\'' +
                ", status=" + status +
                ", addedFrom='" + addedFrom + '\'' +
                ", reusableRfidId=" + reusableRfidId +
                ", reusableRfidName='" + reusableRfidName + '\'' +
                ", returnedDate=" + returnedDate +
                ", tagType=" + tagType +
                ", guestId=" + guestId +
                '}';
    }
}
