/*
 * Models a login response: access token, account, user and device ids, flags, one nested set of
 * device settings and three lists of facilities, plus a locally held username and password. A
 * response enters through deserialization, where postDeserializeLogic decrypts the ids and turns
 * an empty user or device id into the marker "0". insertIntoDb and updateIntoDb write the login
 * row, the settings and every facility into their tables in one transaction. The accountId
 * constructor runs loadData, which reads the login row, uses the two "0" markers to choose which
 * facility table to read, and then loads the settings. Username and password are kept encrypted in
 * their fields; the setters encrypt and the getters decrypt.
 */
package com.zenrano.guestlist.models.loginentity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.database.DbUtil;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;
import com.zenrano.guestlist.json.annotations.PostDeserialize;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The facility lists and the device settings are stored in separate tables, linked to the login
 * row by account, user or device id, and only this class writes and rebuilds them together.
 */
public class LoginDataEntity extends BaseModel implements Serializable {

    @SerializedName(value = "access_token")
    private String accessToken;

    @SerializedName(value = "account_id")
    private String accountId;

    @SerializedName(value = "user_id")
    private String userId;

    @SerializedName(value = "device_id")
    private String deviceId;

    @SerializedName(value = "login_type")
    private String loginType;

    @SerializedName(value = "deviceudid")
    private String deviceUDID;

    @SerializedName(value = "UserType")
    private String userType;

    @SerializedName(value = "AccuntModule")
    private String accountModule;


    /**
     * An int, unlike the other values, stored in the badge_print_enable column and read back with
     * getInt.
     */
    @SerializedName(value = "BadgePrintEnabled")
    private int badgePrintEnable;

    /**
     * insertIntoDb and updateIntoDb both call getContentValues on this object; if it is null that
     * call throws, the catch sets the result to 0 and the transaction is rolled back.
     */
    @SerializedName(value = "DeviceSettings")
    private DeviceSettingsDataEntity deviceSettings;

    /**
     * The facility lists start empty, so a new instance has lists the insert loops can iterate
     * zero times.
     */
    @SerializedName(value = "DeviceFacilities")
    private ArrayList<DeviceFacilitiesDataEntity> deviceFacilities = new ArrayList<DeviceFacilitiesDataEntity>();

    @SerializedName(value = "AccountFacilities")
    private ArrayList<AccountFacilitiesDataEntity> accountFacilities = new ArrayList<AccountFacilitiesDataEntity>();

    @SerializedName(value = "UserFacilities")
    private ArrayList<UserFacilitiesDataEntity> userFacilities = new ArrayList<UserFacilitiesDataEntity>();


    /**
     * username and password have no SerializedName and are filled only through the setters or from
     * login_data; they always hold CipherUtils-encrypted text, which is what goes into the table.
     */
    private String username;
    private String password;

    public LoginDataEntity() {

    }

    /**
     * Loads from the database only when AppUtils.isValidText accepts the id; otherwise the object
     * stays empty, as with the no-argument constructor.
     */
    public LoginDataEntity(String accountId) {
        if (AppUtils.isValidText(accountId)) {
            loadData(accountId);
        }
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so a response without a user id or device id
     * gets "0" instead. For example, user_id "" and device_id "" become "0" and "0", which later
     * makes loadData read account facilities. accountId has no such default and is decrypted or
     * kept as it is.
     */
    @PostDeserialize
    public void postDeserializeLogic() {

        accountId = CipherUtils.isInvalidInput(accountId) ? accountId : CipherUtils.decrypt(accountId) ;
        if(!TextUtils.isEmpty(userId)){
            userId = CipherUtils.isInvalidInput(userId) ? userId : CipherUtils.decrypt(userId);
        }else{
            userId = "0";
        }
        if(!TextUtils.isEmpty(deviceId)){
            deviceId = CipherUtils.isInvalidInput(deviceId) ? deviceId : CipherUtils.decrypt(deviceId);
        }else{
            deviceId = "0";
        }

    }

    /**
     * Reads the first login_data row for the account into the fields, then loads one facility list
     * and finally the settings. The facility lookups use the ids just read from that row, so they
     * stay null, and no facility list is loaded, when no row matched.
     */
    public void loadData(String accountId) {
        Logger.log("inside loadData", accountId);
            Cursor cursor = DatabaseManager.getInstance().getDatabase()
                    .rawQuery("SELECT * FROM login_data WHERE account_id=?",
                            new String[]{String.valueOf(accountId)});

            if (cursor.moveToFirst()) {
                parseCursor(cursor);
            }
            cursor.close();
            DatabaseManager.getInstance().close();

        // Choice of facility table, traced: device "0" and user "0" gives account facilities;
        // device "15" gives device facilities for "15"; device "0" and user "7" gives user
        // facilities for "7". The checks run in this order, so the first branch must stay ahead of
        // the third, which would otherwise also match device "0".
        if (deviceId != null && userId != null && deviceId.equalsIgnoreCase("0") && userId.equalsIgnoreCase("0")) {
            loadAccountFacilities(accountId);
        } else if (deviceId != null && !deviceId.equalsIgnoreCase("0")) {
            loadDeviceFacilities(deviceId);
        } else if (deviceId != null && deviceId.equalsIgnoreCase("0")) {
            loadUserFacilities(userId);
        }


        // The settings query uses the accountId field, which now holds the value read from
        // login_data, not the method argument.
        loaDeviceSettings();

    }

    /**
     * Always replaces deviceSettings with a new entity; when no device_settings row exists for the
     * account, that entity keeps its default empty fields rather than leaving deviceSettings null.
     * moveToFirst is needed because DeviceSettingsDataEntity.parseCursor reads the current row
     * without moving the cursor.
     */
    public void loaDeviceSettings() {
        Cursor cursor = DatabaseManager.getInstance().getDatabase()
                .rawQuery("SELECT * FROM device_settings WHERE account_id=?",
                        new String[]{String.valueOf(accountId)});

        DeviceSettingsDataEntity deviceSettingsDataEntity = new DeviceSettingsDataEntity();
        if (cursor.moveToFirst()) {
            deviceSettingsDataEntity.parseCursor(cursor);
        }
        cursor.close();
        DatabaseManager.getInstance().close();
        deviceSettings = deviceSettingsDataEntity;
    }


    public void loadUserFacilities(String userId) {

        // get the facilities for specific user using user id

        Cursor cursor = DatabaseManager.getInstance().getDatabase()
                .rawQuery("SELECT * FROM user_facilities WHERE user_id=?",
                        new String[]{String.valueOf(userId)});

        ArrayList<UserFacilitiesDataEntity> facilities = new ArrayList();
        // The do-while reads the first row before calling moveToNext, so every row becomes one
        // entity, and an empty result leaves the list empty; the field is replaced, not appended
        // to.
        if (cursor.moveToFirst()) {
            do {
                // Map the data from cursor
                UserFacilitiesDataEntity userFacility = new UserFacilitiesDataEntity();
                userFacility.parseCursor(cursor);
                facilities.add(userFacility);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Logger.log("user facilities", "" + facilities.toString());
        DatabaseManager.getInstance().close();
        userFacilities = facilities;

    }


    public void loadDeviceFacilities(String deviceId) {
        // get the facilities for specific device using device id


        Logger.log("inside loadData device facilities", "" + deviceId);

        // Same pattern as loadUserFacilities, keyed by device_id: every matching row becomes one
        // entity in a new list that replaces the field.
        Cursor cursor = DatabaseManager.getInstance().getDatabase()
                .rawQuery("SELECT * FROM device_facilities WHERE device_id=?",
                        new String[]{String.valueOf(deviceId)});

        ArrayList<DeviceFacilitiesDataEntity> facilities = new ArrayList();
        if (cursor.moveToFirst()) {
            do {
                // Map the data from cursor
                DeviceFacilitiesDataEntity deviceFacility = new DeviceFacilitiesDataEntity();
                deviceFacility.parseCursor(cursor);

                facilities.add(deviceFacility);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().close();
        deviceFacilities = facilities;


    }

    public void loadAccountFacilities(String accountId) {
        // get the all facilities for specific account id.

        Logger.log("inside loadData Account Facilities", "" + accountId);

        // Same pattern keyed by account_id; used only when loadData found both the user id and the
        // device id equal to "0".
        Cursor cursor = DatabaseManager.getInstance().getDatabase()
                .rawQuery("SELECT * FROM account_facilities WHERE account_id=?",
                        new String[]{String.valueOf(accountId)});

        ArrayList<AccountFacilitiesDataEntity> facilities = new ArrayList();
        if (cursor.moveToFirst()) {
            do {
                // Map the data from cursor
                AccountFacilitiesDataEntity facilitiesDataEntity = new AccountFacilitiesDataEntity();
                facilitiesDataEntity.parseCursor(cursor);
                facilities.add(facilitiesDataEntity);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().close();
        accountFacilities = facilities;
    }

    /**
     * Covers only the login_data columns; settings and facilities go to their own tables in
     * insertIntoDb and updateIntoDb. Username and password are written in their encrypted form.
     * The JSON key AccuntModule maps to the account_module column, and this key and column set
     * must match parseCursor.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("username", username);
        contentValues.put("password", password);
        contentValues.put("access_token", accessToken);
        contentValues.put("account_id", accountId);
        contentValues.put("user_id", userId);
        contentValues.put("device_id", deviceId);
        contentValues.put("login_type", loginType);
        contentValues.put("deviceudid", deviceUDID);
        contentValues.put("UserType", userType);
        contentValues.put("account_module", accountModule);
        contentValues.put("badge_print_enable", badgePrintEnable);
        return contentValues;
    }


    /**
     * Writes a whole login. If login_data already has any row, DbUtil.recreateDatabase runs first,
     * and the permissions table is cleared each time. The result is the login_data row id, or 0
     * when any insert in the transaction throws.
     */
    @Override
    public long insertIntoDb() {
        Logger.log("inside insertIntoDb", "insert into db");

        if (checkIfDataExists()) {
            DbUtil.recreateDatabase();
        }

        DbUtil.clearTable("permissions");

        long result = 0;
        // The ids are read once and stamped onto each child entity before its insert, so every
        // facility row carries the id of this login regardless of what the child held before.
        String userId = getUserId();
        String accountId = getAccountId();
        String devideId = getDeviceId();
        SQLiteDatabase database = null;
        try {
            database = DatabaseManager.getInstance().getDatabase();
            database.beginTransaction();

            // Inserts run in one transaction. If any of them throws, none of the rows stay and
            // 0 is returned; otherwise the returned value is the login_data row id.
            result = database
                    .insertOrThrow("login_data", null, getContentValues());

            database
                    .insertOrThrow("device_settings", null, deviceSettings.getContentValues());


            for (UserFacilitiesDataEntity userFacilities : this.userFacilities) {
                userFacilities.setUserId(userId);
                database.insertOrThrow("user_facilities", null, userFacilities.getContentValues());
            }

            for (AccountFacilitiesDataEntity accountFacilities : this.accountFacilities) {
                accountFacilities.setAccountId(accountId);
                database.insertOrThrow("account_facilities", null, accountFacilities.getContentValues());
            }

            for (DeviceFacilitiesDataEntity deviceFacilities : this.deviceFacilities) {
                deviceFacilities.setDeviceId(devideId);
                database.insertOrThrow("device_facilities", null, deviceFacilities.getContentValues());
            }

            // Reached only when every insert above returned; endTransaction then commits. On an
            // exception this line is skipped, so endTransaction rolls back all the inserts.
            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        } finally {
            // database is still null if getDatabase threw, and inTransaction is false if
            // beginTransaction never ran, so endTransaction is called only for a transaction that
            // was started.
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
            DatabaseManager.getInstance().close();
        }
        return result;
    }

    /**
     * Replaces a stored login: clears the permissions table and the four child tables, updates the
     * login_data row matching accountId, then reinserts the settings and every facility with the
     * current ids. The result is the number of login_data rows updated, so 0 means either that no
     * row had this account id or that something threw and the transaction was rolled back.
     */
    @Override
    public int updateIntoDb() {
        Logger.log("inside updateIntoDb", "update into db");

        DbUtil.clearTable("permissions");

        int result = 0;
        String userId = getUserId();
        String accountId = getAccountId();
        String devideId = getDeviceId();

        SQLiteDatabase database = null;
        try {
            database = DatabaseManager.getInstance().getDatabase();
            database.beginTransaction();

            // Clearing before reinserting makes the new rows replace the old ones instead of
            // adding to them.
            DbUtil.clearTable("device_settings");
            DbUtil.clearTable("user_facilities");
            DbUtil.clearTable("account_facilities");
            DbUtil.clearTable("device_facilities");

            result = database
                    .update("login_data", getContentValues(), "account_id=?",
                            new String[]{String.valueOf(accountId)});


            database
                    .insertOrThrow("device_settings", null, deviceSettings.getContentValues());


            for (UserFacilitiesDataEntity userFacilities : this.userFacilities) {

                userFacilities.setUserId(userId);
                database.insertOrThrow("user_facilities", null, userFacilities.getContentValues());

            }

            for (AccountFacilitiesDataEntity accountFacilities : this.accountFacilities) {

                accountFacilities.setAccountId(accountId);
                database.insertOrThrow("account_facilities", null, accountFacilities.getContentValues());

            }

            for (DeviceFacilitiesDataEntity deviceFacilities : this.deviceFacilities) {

                deviceFacilities.setDeviceId(devideId);
                database.insertOrThrow("device_facilities", null, deviceFacilities.getContentValues());

            }

            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
            DatabaseManager.getInstance().close();
        }
        return result;
    }

    @Override
    public int updateIntoDb(String query) {
        return 0;
    }

    @Override
    public String getKey() {
        return null;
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

    /**
     * parseCursor moves to the first row itself, so only that row is read whatever position the
     * cursor had; a null or empty cursor leaves the fields unchanged. username and password are
     * copied as stored, which is their encrypted form, matching what the getters expect.
     */
    private void parseCursor(Cursor cursor) {
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                username = cursor.getString(cursor.getColumnIndex("username"));
                password = cursor.getString(cursor.getColumnIndex("password"));
                accountId = cursor.getString(cursor.getColumnIndex("account_id"));
                accessToken = cursor.getString(cursor.getColumnIndex("access_token"));
                deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
                userId = cursor.getString(cursor.getColumnIndex("user_id"));
                loginType = cursor.getString(cursor.getColumnIndex("login_type"));
                deviceUDID = cursor.getString(cursor.getColumnIndex("deviceudid"));
                userType = cursor.getString(cursor.getColumnIndex("UserType"));
                accountModule = cursor.getString(cursor.getColumnIndex("account_module"));
                badgePrintEnable = cursor.getInt(cursor.getColumnIndex("badge_print_enable"));
            }
        }

    }


    /**
     * True when login_data holds at least one row, of any account. If counting throws, the
     * exception is printed and false is returned; the cursor is closed in every case.
     */
    private boolean checkIfDataExists() {

        boolean isDataExists = false;
        Cursor cursor = DatabaseManager.getInstance().getDatabase()
                .rawQuery("SELECT * FROM login_data", null);
        try {
            if (cursor.getCount() > 0) {
                isDataExists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().close();
        }

        return isDataExists;
    }

    /**
     * Decrypts on every call; the field itself keeps the encrypted text.
     */
    public String getUsername() {
        return CipherUtils.decrypt(username);
    }

    /**
     * Encrypts before storing, so setUsername(x) followed by getUsername() returns
     * CipherUtils.decrypt(CipherUtils.encrypt(x)).
     */
    public void setUsername(String username) {
        this.username = CipherUtils.encrypt(username);
    }

    public String getPassword() {
        return CipherUtils.decrypt(password);
    }

    /**
     * Stored encrypted, like the username, and written to login_data in that form.
     */
    public void setPassword(String password) {
        this.password = CipherUtils.encrypt(password);
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }


    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAccessToken() {
        return  accessToken;
    }

    public String getAccountModule() {
        return accountModule;
    }

    public void setAccountModule(String accountModule) {
        this.accountModule = accountModule;
    }

    /**
     * Holds the BadgePrintEnabled value from the response or the badge_print_enable column.
     */
    public int getbadgePrintEnable() {
        return badgePrintEnable;
    }

    public void setbadgePrintEnable(int badgePrintEnable) {
        this.badgePrintEnable = badgePrintEnable;
    }

    public void setAccessToken(String accessToken) {

        this.accessToken = accessToken;
    }

    /**
     * username and password appear here as their encrypted field values, not the plain text the
     * getters return.
     */
    @Override
    public String toString() {
        return "LoginDataEntity{" +
                "username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", accountId='" + accountId + '\'' +
                ", userId='" + userId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", loginType='" + loginType + '\'' +
                ", deviceUDID='" + deviceUDID + '\'' +
                ", userType='" + userType + '\'' +
                ", deviceSettings=" + deviceSettings +
                ", deviceFacilities=" + deviceFacilities +
                ", accountFacilities=" + accountFacilities +
                ", userFacilities=" + userFacilities +
                ", badgePrintEnable=" + badgePrintEnable +
                '}';
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getDeviceUDID() {
        return deviceUDID;
    }

    public void setDeviceUDID(String deviceUDID) {
        this.deviceUDID = deviceUDID;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * Null on an object built with the no-argument constructor until a response or setter fills
     * it; after loadData it is never null.
     */
    public DeviceSettingsDataEntity getDeviceSettings() {
        return deviceSettings;
    }

    public void setDeviceSettings(DeviceSettingsDataEntity deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    /**
     * Returns the list held by this object, not a copy, so entries added through it are written by
     * the next insertIntoDb or updateIntoDb.
     */
    public ArrayList<DeviceFacilitiesDataEntity> getDeviceFacilities() {
        return deviceFacilities;
    }

    public void setDeviceFacilities(ArrayList<DeviceFacilitiesDataEntity> deviceFacilities) {
        this.deviceFacilities = deviceFacilities;
    }

    public ArrayList<AccountFacilitiesDataEntity> getAccountFacilities() {
        return accountFacilities;
    }

    public void setAccountFacilities(ArrayList<AccountFacilitiesDataEntity> accountFacilities) {
        this.accountFacilities = accountFacilities;
    }

    public ArrayList<UserFacilitiesDataEntity> getUserFacilities() {
        return userFacilities;
    }

    public void setUserFacilities(ArrayList<UserFacilitiesDataEntity> userFacilities) {
        this.userFacilities = userFacilities;
    }
}
