/*
 * Models one device linked to an access template. Gson fills the device id and name, and
 * postDeserializeLogic decrypts the id unless CipherUtils.isInvalidInput flags it.
 * getContentValues builds a row for access_templates_device_mapping after the caller has set
 * templateId.
 */
package com.zenrano.guestlist.models.accesstemplates;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.io.Serializable;

public class AccessTemplateDeviceMapping extends BaseModel implements Serializable {

    private int templateId;
    @SerializedName(value = "DeviceId")
    private String deviceId;
    @SerializedName(value = "DeviceName")
    private String deviceName;

    /**
     * An input that isInvalidInput flags is left unchanged; any other input is decrypted in place.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        deviceId = CipherUtils.isInvalidInput(deviceId) ? deviceId : CipherUtils.decrypt(deviceId);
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
    public int updateIntoDb(String id) {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        // These column names must match the device mapping table that AccessTemplates writes with
        // replace.
        ContentValues values = new ContentValues();
        values.put("access_template_id", templateId);
        values.put("device_id", deviceId);
        values.put("device_name", deviceName);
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

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    /**
     * Throws NumberFormatException if deviceId is null or holds non-numeric text.
     */
    public int getDeviceId() {
        return Integer.parseInt(deviceId);
    }

    /**
     * Turns the int into its decimal string, so 7 is stored as "7" and getDeviceId reads back 7.
     */
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId + "";
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public String toString() {
        return "AccessTemplateDeviceMapping{" +
                "templateId=" + templateId +
                ", deviceId=" + deviceId +
                ", deviceName='" + deviceName + '\'' +
                '}';
    }
}
