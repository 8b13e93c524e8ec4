/*
 * Holds one selectable device from the free devices reply. Gson fills the two annotated fields,
 * then postDeserializeLogic replaces the id. The selected flag is the only state changed
 * afterwards.
 */
package com.zenrano.guestlist.models.deviceselection;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.entity.Entity;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.util.CipherUtils;

/**
 * One device of the free devices list, shown for selection. Its key is the device id and its value
 * the device name.
 */
public class Device extends Entity {

    @SerializedName(value = "DeviceId")
    private String deviceId;
    @SerializedName(value = "DeviceName")
    private String deviceName;

    /**
     * Not in the JSON; starts false.
     */
    private boolean selected;

    @PostDeserialize
    public void postDeserializeLogic() {
        // The id becomes CipherUtils.decrypt's result, unless CipherUtils.isInvalidInput flags it,
        // in which case it stays as received.
        deviceId = CipherUtils.isInvalidInput(deviceId) ? deviceId : CipherUtils.decrypt(deviceId);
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

    @Override
    public boolean getSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String getKey() {
        return deviceId;
    }

    @Override
    public String getValue() {
        return deviceName;
    }
}
