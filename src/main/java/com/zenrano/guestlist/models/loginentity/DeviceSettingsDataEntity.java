/*
 * Holds one device's settings as strings, loaded either from a JSON response (the SerializedName
 * keys) or from a row of the device_settings table, and written back to that table. The JSON keys,
 * the table column names and the ContentValues keys are the same strings, so a value keeps its
 * name on every path. After deserialization, postDeserializeLogic decrypts the account and device
 * ids, so later code sees plain ids. parseCursor and getContentValues are mirror images: a row
 * written by getContentValues can be read back by parseCursor into the same fields.
 * LoginDataEntity owns one of these, loads it by account id and inserts its ContentValues inside
 * its own transaction.
 */
package com.zenrano.guestlist.models.loginentity;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;
import com.zenrano.guestlist.json.annotations.PostDeserialize;

import java.io.Serializable;

/**
 * Every setting is a String, even flags and counts, so values go into and come out of the database
 * without conversion; any parsing to numbers or booleans is left to the callers.
 */
public class DeviceSettingsDataEntity extends BaseModel implements Serializable {

    /**
     * LoginDataEntity reads device_settings by this column, so the stored value must match the
     * account id held there, which is also decrypted after deserialization.
     */
    @SerializedName(value = "account_id")
    private String accountId;

    /**
     * Like accountId, this holds plain text only after postDeserializeLogic has run; before that
     * it holds whatever the response carried.
     */
    @SerializedName(value = "device_id")
    private String deviceId;

    @SerializedName(value = "device_name")
    private String deviceName;

    @SerializedName(value = "device_description")
    private String deviceDescription;

    @SerializedName(value = "phone_dialer")
    private String phoneDialer;

    @SerializedName(value = "details_upon_scanning")
    private String detailsUponScanning;

    @SerializedName(value = "assigned_to_id")
    private String assignedtoId;

    @SerializedName(value = "assigned_to_name")
    private String assignedtoName;

    @SerializedName(value = "manage_mode_password")
    private String manageModePassword;

    @SerializedName(value = "sound")
    private String sound;

    @SerializedName(value = "vibrate")
    private String vibrate;

    @SerializedName(value = "cell_phone")
    private String cellPhone;

    @SerializedName(value = "max_cdp_devices")
    private String maxCdpDevices;

    @SerializedName(value = "date_format")
    private String dateFormat;

    @SerializedName(value = "time_format")
    private String timeFormat;

    @SerializedName(value = "send_notification_to")
    private String sendNotificationTo;

    @SerializedName(value = "notification_contact_id")
    private String notificationContactId;

    @SerializedName(value = "notification_contact_name")
    private String notificationContactName;

    @SerializedName(value = "send_offline_notification")
    private String sendOfflineNotification;

    @SerializedName(value = "detailed_view")
    private String detailedView;



    /**
     * Runs after JSON deserialization has filled the fields. Only the two ids pass through
     * CipherUtils; every other field keeps the value the response carried.
     */
    @PostDeserialize
    public void postDeserializeLogic(){

        // A value that CipherUtils.isInvalidInput rejects is kept unchanged instead of being
        // passed to decrypt; any other value is replaced by its decrypted form.
        accountId = CipherUtils.isInvalidInput(accountId) ? accountId : CipherUtils.decrypt(accountId);
        deviceId = CipherUtils.isInvalidInput(deviceId) ? deviceId :CipherUtils.decrypt(deviceId);

    }

    /**
     * parse a cursor to populate this bean
     */
    public void parseCursor(final Cursor cursor) {
        // parseCursor reads whatever row the cursor is on and never moves it, so the caller must
        // position it first (LoginDataEntity.loaDeviceSettings calls moveToFirst). A null cursor
        // leaves every field as it was. Each column name looked up here must exist in the result
        // set, so a query that selects fewer columns than SELECT * will not fill this object.
        if (cursor != null) {
            accountId = cursor.getString(cursor.getColumnIndex("account_id"));
            deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
            deviceName = cursor.getString(cursor.getColumnIndex("device_name"));
            deviceDescription = cursor.getString(cursor.getColumnIndex("device_description"));
            phoneDialer = cursor.getString(cursor.getColumnIndex("phone_dialer"));
            detailsUponScanning = cursor.getString(cursor.getColumnIndex("details_upon_scanning"));
            assignedtoId = cursor.getString(cursor.getColumnIndex("assigned_to_id"));
            assignedtoName = cursor.getString(cursor.getColumnIndex("assigned_to_name"));
            manageModePassword = cursor.getString(cursor.getColumnIndex("manage_mode_password"));
            sound = cursor.getString(cursor.getColumnIndex("sound"));
            vibrate = cursor.getString(cursor.getColumnIndex("vibrate"));
            cellPhone = cursor.getString(cursor.getColumnIndex("cell_phone"));
            maxCdpDevices = cursor.getString(cursor.getColumnIndex("max_cdp_devices"));
            dateFormat = cursor.getString(cursor.getColumnIndex("date_format"));
            timeFormat = cursor.getString(cursor.getColumnIndex("time_format"));
            sendNotificationTo = cursor.getString(cursor.getColumnIndex("send_notification_to"));
            notificationContactId = cursor.getString(cursor.getColumnIndex("notification_contact_id"));
            notificationContactName = cursor.getString(cursor.getColumnIndex("notification_contact_name"));
            sendOfflineNotification = cursor.getString(cursor.getColumnIndex("send_offline_notification"));
            detailedView = cursor.getString(cursor.getColumnIndex("detailed_view"));
        }

    }

    /**
     * Writes this object as one new device_settings row through the shared DatabaseManager. The
     * result is the row id from insertOrThrow, or the initial 0 when the insert throws, for
     * example on a constraint violation. LoginDataEntity does not use this method; it inserts the
     * same ContentValues inside its own transaction.
     */
    @Override
    public long insertIntoDb() {
        Logger.log("inside insertIntoDb", "insert into db");
        long result = 0;
        try {

            // insertOrThrow is used so that a failed insert surfaces as an exception, which the
            // catch below turns into the 0 result instead of the -1 that plain insert would
            // return.
            result = DatabaseManager.getInstance().getDatabase()
                    .insertOrThrow("device_settings", null, getContentValues());
        } catch (Exception e) {
            // insert failures are ignored; 0 is returned
        } finally {
            // The finally block calls close on the shared DatabaseManager whether the insert
            // succeeded or threw.
            DatabaseManager.getInstance().close();
        }
        return result;
    }

    @Override
    public int updateIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb(String query) {
        return 0;


    }

    /**
     * Puts every field under its column name, in the same set parseCursor reads, so a row written
     * from here reads back into identical fields. Null fields are stored as SQL NULL. This map
     * feeds insertIntoDb here and both insertIntoDb and updateIntoDb of LoginDataEntity.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("account_id", accountId);
        contentValues.put("device_id", deviceId);
        contentValues.put("device_name", deviceName);
        contentValues.put("device_description", deviceDescription);
        contentValues.put("phone_dialer", phoneDialer);
        contentValues.put("details_upon_scanning", detailsUponScanning);
        contentValues.put("assigned_to_id", assignedtoId);
        contentValues.put("assigned_to_name", assignedtoName);
        contentValues.put("manage_mode_password", manageModePassword);
        contentValues.put("sound", sound);
        contentValues.put("vibrate", vibrate);
        contentValues.put("cell_phone", cellPhone);
        contentValues.put("max_cdp_devices", maxCdpDevices);
        contentValues.put("date_format", dateFormat);
        contentValues.put("time_format", timeFormat);
        contentValues.put("send_notification_to", sendNotificationTo);
        contentValues.put("notification_contact_id", notificationContactId);
        contentValues.put("notification_contact_name", notificationContactName);
        contentValues.put("send_offline_notification", sendOfflineNotification);
        contentValues.put("detailed_view", detailedView);

        return contentValues;
    }

    @Override
    public String getKey() {
        return null;
    }



    /**
     * After deserialization this returns the decrypted id; after parseCursor it returns the value
     * exactly as stored in the column.
     */
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Same rule as getAccountId: decrypted after deserialization, as stored after parseCursor.
     */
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

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public String getPhoneDialer() {
        return phoneDialer;
    }

    public void setPhoneDialer(String phoneDialer) {
        this.phoneDialer = phoneDialer;
    }

    public String getDetailsUponScanning() {
        return detailsUponScanning;
    }

    public void setDetailsUponScanning(String detailsUponScanning) {
        this.detailsUponScanning = detailsUponScanning;
    }

    public String getAssignedtoId() {
        return assignedtoId;
    }

    public void setAssignedtoId(String assignedtoId) {
        this.assignedtoId = assignedtoId;
    }

    public String getAssignedtoName() {
        return assignedtoName;
    }

    public void setAssignedtoName(String assignedtoName) {
        this.assignedtoName = assignedtoName;
    }

    public String getManageModePassword() {
        return manageModePassword;
    }

    public void setManageModePassword(String manageModePassword) {
        this.manageModePassword = manageModePassword;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getVibrate() {
        return vibrate;
    }

    public void setVibrate(String vibrate) {
        this.vibrate = vibrate;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getMaxCdpDevices() {
        return maxCdpDevices;
    }

    public void setMaxCdpDevices(String maxCdpDevices) {
        this.maxCdpDevices = maxCdpDevices;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getSendNotificationTo() {
        return sendNotificationTo;
    }

    public void setSendNotificationTo(String sendNotificationTo) {
        this.sendNotificationTo = sendNotificationTo;
    }

    public String getNotificationContactId() {
        return notificationContactId;
    }

    public void setNotificationContactId(String notificationContactId) {
        this.notificationContactId = notificationContactId;
    }

    public String getNotificationContactName() {
        return notificationContactName;
    }

    public void setNotificationContactName(String notificationContactName) {
        this.notificationContactName = notificationContactName;
    }

    public String getSendOfflineNotification() {
        return sendOfflineNotification;
    }

    public void setSendOfflineNotification(String sendOfflineNotification) {
        this.sendOfflineNotification = sendOfflineNotification;
    }

    public String getDetailedView() {
        return detailedView;
    }

    public void setDetailedView(String detailedView) {
        this.detailedView = detailedView;
    }

    @Override
    public void setSelected(boolean isSelected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public String toString() {
        return "DeviceSettingsDataEntity{" +
                "accountId='" + accountId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceDescription='" + deviceDescription + '\'' +
                ", phoneDialer='" + phoneDialer + '\'' +
                ", detailsUponScanning='" + detailsUponScanning + '\'' +
                ", assignedtoId='" + assignedtoId + '\'' +
                ", assignedtoName='" + assignedtoName + '\'' +
                ", manageModePassword='" + manageModePassword + '\'' +
                ", sound='" + sound + '\'' +
                ", vibrate='" + vibrate + '\'' +
                ", cellPhone='" + cellPhone + '\'' +
                ", maxCdpDevices='" + maxCdpDevices + '\'' +
                ", dateFormat='" + dateFormat + '\'' +
                ", timeFormat='" + timeFormat + '\'' +
                ", sendNotificationTo='" + sendNotificationTo + '\'' +
                ", notificationContactId='" + notificationContactId + '\'' +
                ", notificationContactName='" + notificationContactName + '\'' +
                ", sendOfflineNotification='" + sendOfflineNotification + '\'' +
                '}';
    }
}
