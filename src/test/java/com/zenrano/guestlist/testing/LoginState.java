package com.zenrano.guestlist.testing;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.zenrano.guestlist.activites.ActDataDownload;
import com.zenrano.guestlist.activites.ActLogin;
import com.zenrano.guestlist.activites.ActSelectLocation;

import com.zenrano.guestlist.database.DbUtil;
import com.zenrano.guestlist.models.loginentity.AccountFacilitiesDataEntity;
import com.zenrano.guestlist.models.loginentity.DeviceFacilitiesDataEntity;
import com.zenrano.guestlist.models.loginentity.DeviceSettingsDataEntity;
import com.zenrano.guestlist.models.loginentity.LoginDataEntity;
import com.zenrano.guestlist.models.loginentity.UserFacilitiesDataEntity;
import com.zenrano.guestlist.parser.ModelParserBuilder;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Login and setup state for tests, stored the way the app stores it, since the login itself stops
 * at AppUtils.isNetworkAvailable (a withheld string). {@link #store} does what ActLogin does with a
 * successful reply on a new install: parses loginDetails with the classes ActLogin registers,
 * stores the login_data rows through LoginDataEntity.insertIntoDb (after clearing the preferences
 * and the external files, as saveLoginData does) and writes ActLogin's preferences. The select*
 * methods store what the facility, device, event and location screens store on a choice.
 * The users are accounts of the replacement server (stubs/server): their access tokens are its.
 * Logging in deletes the external files, the trust store among them: download it afterwards
 * (ServerRule.downloadTrustStore) before the app calls the server; {@link #download} does that.
 */
public final class LoginState {

    private static final String DEVICE_SETTINGS = "\"DeviceSettings\": {\"account_id\": \"1\", \"device_id\": \"%s\","
            + " \"device_name\": \"%s\", \"device_description\": \"\", \"phone_dialer\": \"0\","
            + " \"details_upon_scanning\": \"0\", \"assigned_to_id\": \"0\", \"assigned_to_name\": \"\","
            + " \"manage_mode_password\": \"1234\", \"sound\": \"1\", \"vibrate\": \"1\", \"cell_phone\": \"\","
            + " \"max_cdp_devices\": \"5\", \"date_format\": \"MM/DD/YYYY\", \"time_format\": \"12 hour\","
            + " \"send_notification_to\": \"\", \"notification_contact_id\": \"0\", \"notification_contact_name\": \"\","
            + " \"send_offline_notification\": \"0\", \"detailed_view\": \"0\"}";

    private static final String ACCOUNT_FACILITIES = "\"AccountFacilities\": ["
            + "{\"FacilityId\": \"10\", \"FacilityName\": \"Main Hall\", \"account_id\": \"1\", \"CredPlusPermission\": 1},"
            + " {\"FacilityId\": \"11\", \"FacilityName\": \"North Gate\", \"account_id\": \"1\", \"CredPlusPermission\": 1},"
            + " {\"FacilityId\": \"12\", \"FacilityName\": \"Annex\", \"account_id\": \"1\", \"CredPlusPermission\": 1}]";

    /**
     * loginDetails of a web user ("admin", account 1, user 100, module GuestListPlus) with two
     * facilities: North Gate (11) and Main Hall (10).
     */
    public static final String WEB_USER = "{\"access_token\": \"token-web-1\", \"account_id\": \"1\", \"user_id\": \"100\","
            + " \"device_id\": \"0\", \"login_type\": \"web\", \"deviceudid\": \"\", \"UserType\": \"admin\","
            + " \"AccuntModule\": \"GuestListPlus\", \"BadgePrintEnabled\": 1, " + String.format(DEVICE_SETTINGS, "0", "")
            + ", \"DeviceFacilities\": [], " + ACCOUNT_FACILITIES + ", \"UserFacilities\": ["
            + "{\"CredPlusPermission\": 1, \"FacilityId\": \"11\", \"FacilityName\": \"North Gate\"},"
            + " {\"CredPlusPermission\": 1, \"FacilityId\": \"10\", \"FacilityName\": \"Main Hall\"}]}";

    /**
     * loginDetails of a device login ("frontdesk", account 1) of device 500 "Front desk tablet",
     * whose facilities are Main Hall (10) and North Gate (11); the account has those and Annex (12).
     */
    public static final String DEVICE_USER = "{\"access_token\": \"token-device-1\", \"account_id\": \"1\", \"user_id\": \"\","
            + " \"device_id\": \"500\", \"login_type\": \"device\", \"deviceudid\": \"\", \"UserType\": \"device\","
            + " \"AccuntModule\": \"GuestListPlus\", \"BadgePrintEnabled\": 1, "
            + String.format(DEVICE_SETTINGS, "500", "Front desk tablet") + ", \"DeviceFacilities\": ["
            + "{\"FacilityId\": \"10\", \"FacilityName\": \"Main Hall\", \"device_id\": \"500\"},"
            + " {\"FacilityId\": \"11\", \"FacilityName\": \"North Gate\", \"device_id\": \"500\"}], "
            + ACCOUNT_FACILITIES + ", \"UserFacilities\": []}";

    /** DEVICE_USER before a device is bound to the login (device_id "" becomes "0"). */
    public static final String NEW_DEVICE_USER = DEVICE_USER.replace("\"device_id\": \"500\", \"login_type\"",
            "\"device_id\": \"\", \"login_type\"");

    private LoginState() {
    }

    /** Logs in the web user of {@link #WEB_USER}; its password is "secret". */
    public static LoginDataEntity webUser(Context context) {
        return store(context, WEB_USER, "admin", "secret");
    }

    /** Logs in the device login of {@link #DEVICE_USER}; its password is "secret". */
    public static LoginDataEntity deviceUser(Context context) {
        return store(context, DEVICE_USER, "frontdesk", "secret");
    }

    /**
     * Stores a successful login reply's loginDetails as ActLogin does on an install without login
     * data (ActLogin.attemptLogin, saveLoginData, saveRememberedUsername, reportUserMetadata,
     * saveDeviceSettings, the preferences after them), "remember username" unchecked. The routing
     * preferences of a single facility are not written: the users here have two.
     */
    public static LoginDataEntity store(Context context, String loginDetails, String username, String password) {
        LoginDataEntity loginData = new ModelParserBuilder()
                .register(LoginDataEntity.class)
                .register(DeviceSettingsDataEntity.class)
                .register(DeviceFacilitiesDataEntity.class)
                .register(AccountFacilitiesDataEntity.class)
                .register(UserFacilitiesDataEntity.class).build()
                .parse(loginDetails, LoginDataEntity.class);
        loginData.setUsername(username);
        loginData.setPassword(password);

        AppPreferences preferences = new AppPreferences(context);
        if (!DbUtil.isSyncComplete()) {
            throw new IllegalStateException("unsynced data: the app refuses this login");
        }
        preferences.clear();
        FileUtils.delete(new File(context.getExternalFilesDir(null), ""));
        loginData.insertIntoDb();

        preferences.put("rememberUserName", false);
        preferences.put("username", username);
        preferences.put("device_setting_sound", loginData.getDeviceSettings().getSound());
        preferences.put("device_setting_vibrate", loginData.getDeviceSettings().getVibrate());
        preferences.put("device_setting_credential_tone", loginData.getDeviceSettings().getSound());
        preferences.put("device_setting_credential_vibrate", loginData.getDeviceSettings().getVibrate());
        for (String ringtone : new String[]{"", "_approved", "_denied"}) {
            preferences.put("device_setting_selected" + ringtone + "_ringtone", "");
            preferences.put("device_setting_selected" + ringtone + "_ringtone_path", "");
        }

        preferences.put("username", loginData.getUsername());
        preferences.put("selected_device_id", loginData.getDeviceId());
        preferences.put("user_id", loginData.getUserId());
        preferences.put("login_type", loginData.getLoginType());
        preferences.put("account_id", loginData.getAccountId());
        preferences.put("access_token", loginData.getAccessToken());
        preferences.put("account_module", loginData.getAccountModule());
        preferences.put("badge_print_enable", loginData.getbadgePrintEnable());
        preferences.put("time_format", loginData.getDeviceSettings().getTimeFormat().trim());
        preferences.put("device_setting_detail_view", loginData.getDeviceSettings().getDetailedView());
        String dateFormat;
        switch (loginData.getDeviceSettings().getDateFormat().trim()) {
            case "DD/MM/YYYY":
                dateFormat = "dd/MM/yyyy";
                break;
            case "YYYY/MM/DD":
                dateFormat = "yyyy/MM/dd";
                break;
            default:
                dateFormat = "MM/dd/yyyy";
                break;
        }
        preferences.put("date_format", dateFormat);
        preferences.put("manage_mode", false);
        return loginData;
    }

    /** What ActNewInstallationAuth stores when the installation password is accepted. */
    public static void authenticateInstallation(Context context) {
        new AppPreferences(context).put("installation_authentication", "true");
    }

    /** What ActSelectFacility stores for the chosen facility. */
    public static void selectFacility(Context context, String facilityId, String facilityName) {
        AppPreferences preferences = new AppPreferences(context);
        preferences.put("selected_facility_id", facilityId);
        preferences.put("selected_facility_name", facilityName);
    }

    /**
     * What ActSelectDevice stores when the server has bound the chosen device: the reply's access
     * token and facilities (a JSON array of {FacilityId, FacilityName, device_id}) go into
     * login_data with the device id, then the preferences.
     */
    public static void selectDevice(Context context, String deviceId, String deviceName, String accessToken,
                                    String facilitiesJson) {
        AppPreferences preferences = new AppPreferences(context);
        LoginDataEntity loginData = new LoginDataEntity();
        loginData.loadData(preferences.get("account_id"));
        DeviceFacilitiesDataEntity[] facilities = new ModelParserBuilder()
                .register(DeviceFacilitiesDataEntity.class).build()
                .parse(facilitiesJson, DeviceFacilitiesDataEntity[].class);
        loginData.setAccessToken(accessToken);
        loginData.setDeviceFacilities(new ArrayList<>(Arrays.asList(facilities)));
        loginData.setDeviceId(deviceId);
        loginData.updateIntoDb();
        preferences.put("selected_device_id", deviceId);
        preferences.put("selected_device_name", deviceName);
        preferences.put("access_token", accessToken);
    }

    /** What ActSelectEvent stores for the chosen event ("No Event" is id -1 without a type). */
    public static void selectEvent(Context context, int eventId, String eventName, String eventTypeId) {
        AppPreferences preferences = new AppPreferences(context);
        preferences.put("selected_event_type_id", eventTypeId);
        preferences.put("selected_event_id", eventId);
        preferences.put("selected_event_name", eventName);
        preferences.put("active_marker_id", 0);
        preferences.put("active_marker_name", "");
    }

    /**
     * Runs the data download as the event choice starts it, after a login and an event were
     * stored: fetches the trust store, opens ActDataDownload on a phone with mounted storage,
     * answers "allow" to its storage question and waits until it opens ActSelectLocation.
     */
    public static ActDataDownload download(ServerRule server) throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.downloadTrustStore(Robolectric.buildActivity(ActLogin.class).setup().get());
        ActDataDownload download = Robolectric.buildActivity(ActDataDownload.class).setup().get();
        shadowOf(download.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(download).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                next = shadowOf(download).getNextStartedActivity();
            }
            if (next != null) {
                if (!next.getComponent().getClassName().equals(ActSelectLocation.class.getName())) {
                    throw new AssertionError("the download opened " + next.getComponent().getClassName());
                }
                return download;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the download did not end");
    }

    /** What ActSelectLocation stores for the chosen location. */
    public static void selectLocation(Context context, String locationId, String locationName) {
        AppPreferences preferences = new AppPreferences(context);
        preferences.put("locationId", locationId);
        preferences.put("locationName", locationName);
    }
}
