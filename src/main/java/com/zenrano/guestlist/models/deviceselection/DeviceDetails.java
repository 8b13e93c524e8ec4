package com.zenrano.guestlist.models.deviceselection;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of the free devices request: a status, or a failure with its error texts, and the devices.
 */
public class DeviceDetails {

    @SerializedName(value = "Status")
    private String status;
    @SerializedName(value = "StatusFail")
    private String statusFail;
    @SerializedName(value = "error")
    private String error;
    @SerializedName(value = "error_message")
    private String errorMessage;
    @SerializedName(value = "Devices")
    private ArrayList<Device> devices;

    public String getStatus() {
        return status;
    }

    public String getStatusFail() {
        return statusFail;
    }

    public String getError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public ArrayList<Device> getDevices() {
        return devices;
    }
}
