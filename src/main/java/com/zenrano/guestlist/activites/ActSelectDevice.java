/*
 * Lists the devices free for the selected facility and registers the one the user picks. onCreate
 * reads the "isChangeDevice" extra, then loads login data for the stored account id and fetches
 * devices. The fetch needs that data's access token. Results are sorted and shown in a
 * SingleSelectionFragment, which calls back onEntitySelected. The pick is posted to either a
 * change-device or an update-device-status endpoint. On success the new access token, device
 * facilities and device id go into the login data and preferences, and ActSelectEvent opens.
 */
package com.zenrano.guestlist.activites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.interfaces.RetryLogoutHandler;
import com.zenrano.guestlist.interfaces.SelectionCallback;
import com.zenrano.guestlist.entity.Entity;
import com.zenrano.guestlist.fragments.SingleSelectionFragment;
import com.zenrano.guestlist.items.LoadingDialog;
import com.zenrano.guestlist.items.OptionDialog;
import com.zenrano.guestlist.items.RetryLogoutDialog;
import com.zenrano.guestlist.parser.ModelParserBuilder;
import com.zenrano.guestlist.models.deviceselection.Device;
import com.zenrano.guestlist.models.deviceselection.DeviceDetails;
import com.zenrano.guestlist.models.loginentity.DeviceFacilitiesDataEntity;
import com.zenrano.guestlist.models.loginentity.LoginDataEntity;
import com.zenrano.guestlist.network.JsonParamsRequest;
import com.zenrano.guestlist.network.VolleySingleton;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActSelectDevice extends ActBase implements RetryLogoutHandler, SelectionCallback {
    private LoginDataEntity loginData;
    /**
     * Taken from the "isChangeDevice" extra, false by default. It picks the endpoint and
     * parameters in selectDevice and lets back finish without the logout dialog.
     */
    private boolean changeDeviceMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleAndMode();
        loadLoginData();
    }

    private void setupTitleAndMode() {
        getSupportActionBar().setTitle(getResources().getString(R.string.select_device_activity));
        changeDeviceMode = getIntent().getBooleanExtra("isChangeDevice", false);
    }

    public void loadLoginData() {
        try {
            loginData = new LoginDataEntity();
            // If loading throws, the catch below skips fetchDevices and the screen gets no list.
            loginData.loadData(appPreferences.get("account_id"));
            fetchDevices();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void fetchDevices() {
        try {
            if (AppUtils.isNetworkAvailable(this)) {
                JsonParamsRequest freeDevicesRequest = createFreeDevicesRequest();
                VolleySingleton.getRequestQueue(this).add(freeDevicesRequest);
            } else {
                Toast.makeText(this, getResources().getString(R.string.connection_error_internet), Toast.LENGTH_SHORT).show();
                // When offline, an empty list is still shown so the selection fragment is present.
                showDevices(new ArrayList<Device>());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JsonParamsRequest createFreeDevicesRequest() {
        // Shown before the request is built; the success listener, error listener and catch all
        // dismiss it.
        final LoadingDialog loadingDialog = new LoadingDialog(contentFrame.getContext(),
                getResources().getString(R.string.loading_devices));
        // Stays null if building the request throws after the dialog is shown.
        JsonParamsRequest loginRequest = null;
        try {
            loadingDialog.show();
            final String url = "https://api.backend.example" + getString(R.string.url_get_free_devices);
            Map<String, String> params = new HashMap<>();

            params.put("access_token", loginData.getAccessToken());
            // The selected facility id comes from preferences, where the auth screen stores it
            // when only one facility exists. It is passed through CipherUtils.encryptIfEnabled.
            params.put("facility_id", CipherUtils.encryptIfEnabled(appPreferences.get("selected_facility_id")));
            params.put("device_api_mode", "production");

            loginRequest = new JsonParamsRequest(Request.Method.POST, url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            handleResponse(response);
                        }

                        public void handleResponse(JSONObject response) {
                            loadingDialog.dismissAndEnable();
                            Logger.logDebug("free devices response", "" + response.toString());
                            // Both the wrapper type and the Device element type are registered so
                            // the nested device list can be parsed.
                            DeviceDetails deviceDetails = new ModelParserBuilder().register(DeviceDetails.class)
                                    .register(Device.class).build()
                                    .parse(response.toString(), DeviceDetails.class);
                            if (deviceDetails != null) {
                                // The checks run in a fixed order: a fail status shows the error
                                // field, an error field shows the error message, and a status with
                                // a non-null device list shows the devices. When none match,
                                // nothing is shown after the dialog closes.
                                if (AppUtils.isValidText(deviceDetails.getStatusFail())) {
                                    showError(deviceDetails.getError());
                                } else if (AppUtils.isValidText(deviceDetails.getError())) {
                                    showError(deviceDetails.getErrorMessage());
                                } else if (AppUtils.isValidText(deviceDetails.getStatus())) {
                                    if (deviceDetails.getDevices() != null) {
                                        ArrayList<Device> devices = deviceDetails.getDevices();
                                        showDevices(devices);
                                    }
                                }
                            } else {
                                // A null parse result offers a retry dialog, whose retry action
                                // reaches onRetry.
                                String retryDialogMessage = getResources().getString(R.string.retry_dialog_message);
                                showRetryDialog(retryDialogMessage);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismissAndEnable();
                            Logger.logInfo("error", "Login error:-" + error.toString());
                            // On a network error the user sees an empty list rather than an error
                            // message.
                            ArrayList<Device> testData = new ArrayList<>();
                            showDevices(testData);
                        }
                    }
            );
        } catch (Exception e) {
            loadingDialog.dismissAndEnable();
            e.printStackTrace();
        }
        return loginRequest;
    }

    public void showDevices(ArrayList<Device> devices) {
        try {
            FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
            SingleSelectionFragment fragment = new SingleSelectionFragment();
            Bundle bundle = new Bundle();

            // Sorts the list in place by display value, ignoring case; for example "beta" and
            // "Alpha" become "Alpha", "beta". The comparator is typed on Entity, so a Device must
            // be an Entity.
            Collections.sort(devices, new Comparator<Entity>() {
				public int compare(Entity s1, Entity s2) {
                    return s1.getValue().compareToIgnoreCase(s2.getValue());
                }
            });

            // An ArrayList is Serializable, so the whole sorted list travels in the fragment
            // arguments.
            bundle.putSerializable("list_entities", devices);
            fragment.setArguments(bundle);
            // replace, not add, so a retry swaps out the earlier list instead of stacking a second
            // fragment.
            manager.replace(R.id.content_view, fragment, SingleSelectionFragment.class.getSimpleName());

            manager.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onEntitySelected(Entity entity) {
        // The cast relies on the fragment showing only the Device items that showDevices passed
        // in.
        Device device = (Device) entity;
        selectDevice(device);
    }

    private void selectDevice(Device device) {
        try {
            Map<String, String> params = new HashMap<>();
            if (AppUtils.isNetworkAvailable(this)) {
                // Change mode sends device_udid plus the current and new device ids. Otherwise
                // udid and the single device_id go to the update-status endpoint.
                if (changeDeviceMode) {
                    params.put("access_token", loginData.getAccessToken());
                    params.put("device_udid", AppUtils.getSecureSettingValue(this));
                    params.put("current_device_id", CipherUtils.encryptIfEnabled(loginData.getDeviceId()));
                    params.put("new_device_id", CipherUtils.encryptIfEnabled(device.getDeviceId()));
                    params.put("device_api_mode", "production");
                    JsonParamsRequest updateDeviceStatusRequest = createUpdateDeviceRequest(device, params,
                            "https://api.backend.example" + getString(R.string.url_change_device));

                    VolleySingleton.getRequestQueue(this).add(updateDeviceStatusRequest);
                } else {
                    params.put("access_token", loginData.getAccessToken());
                    params.put("udid", AppUtils.getSecureSettingValue(this));
                    params.put("device_id", CipherUtils.encryptIfEnabled(device.getDeviceId()));
                    params.put("device_api_mode", "production");
                    JsonParamsRequest updateDeviceStatusRequest = createUpdateDeviceRequest(device, params,
                            "https://api.backend.example" + getString(R.string.url_update_device_status));

                    VolleySingleton.getRequestQueue(this).add(updateDeviceStatusRequest);
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.connection_error_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JsonParamsRequest createUpdateDeviceRequest(final Device device, Map<String, String> params,
                                                       String url) {
        JsonParamsRequest updateDeviceStatusRequest;
        // Each selection builds its own dialog, shown before the request is queued and dismissed
        // by every listener path.
        final LoadingDialog loadingDialog =
                new LoadingDialog(contentFrame.getContext(), "Updating device status.");
        try {
            loadingDialog.show();
            updateDeviceStatusRequest = new JsonParamsRequest(Request.Method.POST, url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            handleResponse(response);
                        }

                        public void handleResponse(JSONObject response) {
                            loadingDialog.dismissAndEnable();
                            try {
                                // The response carries an access token, so only its status is logged.
                                Logger.logDebug("device", "update device status:-" + response.optString("Status"));
                                // An "error" key wins over everything else. Success needs Status
                                // to equal exactly "success"; any other status closes the dialog
                                // and does nothing more.
                                if (response.has("error")) {
                                    showError(response.getString("error"));
                                } else {
                                    if (response.has("Status") && response.optString("Status").toString().equals("success")) {
                                        // The "Facilities" array is parsed into an array. It is
                                        // then copied into an ArrayList, because Arrays.asList
                                        // alone gives a fixed-size list.
                                        JSONArray facilities = response.getJSONArray("Facilities");
                                        DeviceFacilitiesDataEntity[] facilityList =
                                                new ModelParserBuilder().register(DeviceFacilitiesDataEntity.class).build()
                                                        .parse(facilities.toString(), DeviceFacilitiesDataEntity[].class);
                                        ArrayList<DeviceFacilitiesDataEntity> devices = new ArrayList<>(Arrays.asList(facilityList));
                                        // optString yields an empty string when "access_token" is
                                        // missing, and that value is then stored.
                                        String accessToken = response.optString("access_token");

                                        // The login data is updated in memory before updateIntoDb
                                        // persists it.
                                        loginData.setAccessToken(accessToken);
                                        loginData.setDeviceFacilities(devices);
                                        loginData.setDeviceId(device.getDeviceId());
                                        loginData.updateIntoDb();
                                        appPreferences.put("selected_device_id", device.getDeviceId());
                                        appPreferences.put("selected_device_name", device.getDeviceName());
                                        // The same token goes into preferences, which other
                                        // screens read for their access_token parameter.
                                        appPreferences.put("access_token", accessToken);

                                        Intent intent = new Intent(ActSelectDevice.this, ActSelectEvent.class);
                                        startActivity(intent);
                                    }
                                }
                            } catch (Exception ex) {
                                // The dialog was already dismissed before the try, so this call
                                // repeats that dismissal.
                                loadingDialog.dismissAndEnable();
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismissAndEnable();
                            Toast.makeText(ActSelectDevice.this, "Error occurred while updating status on server", Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        } catch (Exception e) {
            loadingDialog.dismissAndEnable();
            e.printStackTrace();
            // A null is returned to selectDevice, which queues the result as it is.
            updateDeviceStatusRequest = null;
        }

        return updateDeviceStatusRequest;
    }

    public void showError(String error) {
        // When AppUtils.isValidText rejects the text, a generic message is shown instead.
        if (AppUtils.isValidText(error)) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Error Occured", Toast.LENGTH_SHORT).show();
        }
    }

    public void showRetryDialog(String message) {
        // The dialog's retry action comes back through onRetry.
        new RetryLogoutDialog(this, getResources().getString(R.string.app_name),
                message);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button follows the same rules as the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // In change mode the previous screen is returned to; otherwise the user must confirm
            // logging out.
            if (changeDeviceMode) {
                finish();
            } else {
                new OptionDialog(this, getResources().getString(R.string.app_name),
                        getResources().getString(R.string.logout_dialog_message));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRetry() {
        // Refetches with the login data already loaded, showing a new loading dialog.
        fetchDevices();
    }

    @Override
    public void onActionConfirmed() {
        // Sends the shared broadcast, then opens ActLogin without finishing this activity.
        broadcastSender.send(new Intent(broadcastAction));
        startActivity(new Intent(this, ActLogin.class));
    }
}
