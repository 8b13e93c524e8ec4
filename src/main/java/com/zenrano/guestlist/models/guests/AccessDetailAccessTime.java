/*
 * Holds one access time window of a guest access detail: a start time string, an end time string,
 * and a time mapping id that is decrypted after deserialization. getContentValues turns the window
 * into a row. That row also carries accessDetailsNumber and accessDetailsMappingId, the two
 * numbers that tie the window to its parent access detail.
 */
package com.zenrano.guestlist.models.guests;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

public class AccessDetailAccessTime extends BaseModel {

    @SerializedName(value = "AccessStartTime")
    private String accessStartTime;

    @SerializedName(value = "AccessEndTime")
    private String accessEndTime;


    @SerializedName(value = "TimeMappingId")
    private String timeMappingId;

    /**
     * Neither field has a SerializedName; both stay 0 until set through their setters and are
     * written as access_details_number and access_detail_mapping_id.
     */
    private long accessDetailsNumber;
    private long accessDetailsMappingId;

    @PostDeserialize
    public void postDeserializeLogic() {
        // The id is kept as received when CipherUtils.isInvalidInput reports true and replaced by
        // its decrypted form otherwise; the two time strings are stored as sent.
        timeMappingId = (CipherUtils.isInvalidInput(timeMappingId) ? timeMappingId : CipherUtils.decrypt(timeMappingId));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("access_start_time", accessStartTime);
        cv.put("access_end_time", accessEndTime);
        cv.put("time_mapping_id", timeMappingId);
        cv.put("access_details_number", accessDetailsNumber);
        // The column name uses "detail" in the singular, while the field name uses "Details".
        cv.put("access_detail_mapping_id", accessDetailsMappingId);
        return cv;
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
    public int updateIntoDb(String clause) {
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

    // GETTERS AND SETTERS

    public String getAccessStartTime() {
        return accessStartTime;
    }

    public void setAccessStartTime(String accessStartTime) {
        this.accessStartTime = accessStartTime;
    }

    public String getAccessEndTime() {
        return accessEndTime;
    }

    public void setAccessEndTime(String accessEndTime) {
        this.accessEndTime = accessEndTime;
    }

    /**
     * Returned as a string, unlike the int getters of the other access detail models, so no
     * parsing happens here.
     */
    public String getTimeMappingId() {
        return timeMappingId;
    }

    public void setTimeMappingId(String timeMappingId) {
        this.timeMappingId = timeMappingId;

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
        return "AccessDetailAccessTime{" +
                "timeMappingId='" + timeMappingId + '\'' +
                ", accessStartTime='" + accessStartTime + '\'' +
                ", accessEndTime='" + accessEndTime + '\'' +
                ", accessDetailsNumber=" + accessDetailsNumber +
                ", accessDetailsMappingId=" + accessDetailsMappingId +
                '}';
    }
}
