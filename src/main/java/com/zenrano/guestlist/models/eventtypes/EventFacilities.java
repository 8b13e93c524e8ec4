/*
 * Models one link between an event type and a facility. Gson fills the string ids,
 * postDeserializeLogic decrypts them, and getContentValues maps the object onto an
 * event_type_facilities row with the columns facility_id, facility_name and event_id.
 * EventTypes.insertOrUpdateDb stamps each link with its parent's event type id before writing it.
 * getAllEventIDsFromFacilityID reads the links the other way, from one facility to its event ids.
 * Ids are held as strings and parsed to int on read, so they must be decimal text by the time a
 * getter is called.
 */
package com.zenrano.guestlist.models.eventtypes;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.util.ArrayList;

public class EventFacilities extends BaseModel {

    @SerializedName(value = "EventTypeId")
    private String eventTypeId;

    @SerializedName(value = "FacilityId")
    private String facilityId;

    @SerializedName(value = "FacilityName")
    private String facilityName;

    /**
     * Each id is kept as received when CipherUtils.isInvalidInput reports true, and otherwise
     * replaced by its decrypted form; facilityName is left as sent.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        eventTypeId = (CipherUtils.isInvalidInput(eventTypeId) ? eventTypeId : CipherUtils.decrypt(eventTypeId));
        facilityId = (CipherUtils.isInvalidInput(facilityId) ? facilityId : CipherUtils.decrypt(facilityId));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("facility_id", facilityId);
        cv.put("facility_name", facilityName);
        cv.put("event_id", eventTypeId);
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

    public ArrayList<Integer> getAllEventIDsFromFacilityID(int facilityId) {
        ArrayList<Integer> arrayListEventId = new ArrayList<>();
        Cursor cursor = null;
        try {
            // GROUP BY event_id collapses repeated links, so each event id appears at most once in
            // the result.
            String query = "SELECT * FROM event_type_facilities WHERE facility_id = " + facilityId + " GROUP BY event_id";
            cursor = DatabaseManager.getInstance().getDatabase().rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        int eventId = cursor.getInt(cursor.getColumnIndex("event_id"));
                        arrayListEventId.add(eventId);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the shared database through DatabaseManager after every call, whether the
            // query succeeded or not.
            DatabaseManager.getInstance().close();
        }
        return arrayListEventId;
    }

    /**
     * Throws NumberFormatException if the stored id is null or not a decimal number.
     */
    public int getFacilityId() {
        return Integer.parseInt(facilityId);
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public int getEventTypeId() {
        return Integer.parseInt(eventTypeId);
    }

    public void setEventTypeId(int eventTypeId) {
        this.eventTypeId = eventTypeId + "";
    }

    @Override
    public String toString() {
        return "EventFacilities{" +
                "facilityId=" + facilityId +
                ", facilityName='" + facilityName + '\'' +
                ", eventTypeId=" + eventTypeId +
                '}';
    }
}
