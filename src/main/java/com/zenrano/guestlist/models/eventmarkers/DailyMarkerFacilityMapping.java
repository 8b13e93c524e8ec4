/*
 * Holds one facility entry (id and name) read from JSON, plus a mapping id, and turns it into
 * ContentValues for a local table. After deserialization the hook decodes the facility id through
 * CipherUtils. The database methods inherited from BaseModel return 0 and write nothing
 * themselves.
 */
package com.zenrano.guestlist.models.eventmarkers;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.io.Serializable;

public class DailyMarkerFacilityMapping extends BaseModel implements Serializable
{
    @SerializedName(value = "FacilityId")
    private String facilityID;

    @SerializedName(value = "FacilityName")
    private String facilityName;


    /**
     * Has no SerializedName, so Gson fills it only from a JSON key spelled exactly like the field;
     * otherwise it comes from setDailyMarkerMappingID.
     */
    private String dailyMarkerMappingID;

    public DailyMarkerFacilityMapping()
    {
    }

    // Runs after deserialization; decodes the facility id unless it is invalid input
    @PostDeserialize
    public void postDeserializeLogic()
    {
        // Input that CipherUtils rejects is kept unchanged, so the field may hold either a decoded
        // id or the raw JSON value.
        facilityID = CipherUtils.isInvalidInput(facilityID) ? facilityID : CipherUtils.decrypt(facilityID);
    }

    @Override
    public long insertIntoDb()
    {
        // Returns 0 and writes nothing to the database.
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
        // Keys are column names and values are taken as currently held, so the facility id is
        // whatever postDeserializeLogic left, and a null field puts a null value.
        ContentValues values = new ContentValues();
        values.put("facility_id", getFacilityID());
        values.put("facility_name", getFacilityName());
        values.put("daily_mapping_id", getDailyMarkerMappingID());
        return values;
    }

    @Override
    public String getKey()
    {
        // Key and value are both null here, unlike EventMarker and Event, which expose an id and a
        // name.
        return null;
    }

    @Override
    public String getValue()
    {
        return null;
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

    public String getFacilityID()
    {
        return facilityID;
    }

    public void setFacilityID(String facilityID)
    {
        this.facilityID = facilityID;
    }

    public String getFacilityName()
    {
        return facilityName;
    }

    public void setFacilityName(String facilityName)
    {
        this.facilityName = facilityName;
    }

    public String getDailyMarkerMappingID()
    {
        return dailyMarkerMappingID;
    }

    public void setDailyMarkerMappingID(String dailyMarkerMappingID)
    {
        this.dailyMarkerMappingID = dailyMarkerMappingID;
    }

    @Override
    public String toString()
    {
        return "DailyMarkerFacilityMapping{" +
                "facilityID=" + facilityID +
                ", facilityName='" + facilityName + '\'' +
                ", dailyMarkerMappingID='" + dailyMarkerMappingID +
                '}';
    }
}
