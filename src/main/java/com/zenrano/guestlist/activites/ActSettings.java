/*
 * Hosts the settings screen and carries out its password-protected actions, and also owns the
 * Bluetooth scanner. onCreate adds SettingsFragment, loads the saved login data and creates the
 * lifecycle helper, in that order. onPasswordAccepted runs one action per code: 1 resets the
 * device on the server and wipes local data, 2 opens device selection, and 3 starts a data
 * refresh. The scanner is reached through ActivityLifecycleHelper, and this activity forwards
 * start, resume, stop and activity results to it. isPasswordValid and buildResetRequest both read
 * loginData.
 */
package com.zenrano.guestlist.activites;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.database.DbUtil;
import com.zenrano.guestlist.fragments.SettingsFragment;
import com.zenrano.guestlist.items.LoadingDialog;
import com.zenrano.guestlist.interfaces.ActionHost;
import com.zenrano.guestlist.interfaces.LifecycleCallbacks;
import com.zenrano.guestlist.interfaces.SettingsHost;
import com.zenrano.guestlist.models.loginentity.LoginDataEntity;
import com.zenrano.guestlist.network.JsonParamsRequest;
import com.zenrano.guestlist.network.VolleySingleton;
import com.zenrano.guestlist.util.ActivityLifecycleHelper;
import com.zenrano.guestlist.util.AlertActivity;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.BluetoothScanner;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.FileUtils;
import com.zenrano.guestlist.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActSettings extends ActBase implements ActionHost, SettingsHost, LifecycleCallbacks {
/**
 * Created in initHelpers; every lifecycle forward below assumes it is already set.
 */
private ActivityLifecycleHelper lifecycleHelper;
/**
 * Scanner taken from lifecycleHelper, used to start and stop scanning.
 */
private BluetoothScanner utilHelper;

@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
initSettingsFragment();
loadLoginData();
initHelpers();
}

//Load login data
private void loadLoginData() {
try {
// The field is assigned before loadData runs, so a failure inside loadData leaves an entity that
// is not null but not loaded.
loginData = new LoginDataEntity();
loginData.loadData(appPreferences.get("account_id"));
} catch (Exception e) {
e.printStackTrace();
}
}

private LoginDataEntity loginData;

//Initialising Settings Fragment and setting Action Bar Title
private void initSettingsFragment() {
getSupportActionBar().setTitle(getResources().getString(R.string.select_settings_activity));
FragmentManager fragmentManager = getSupportFragmentManager();
FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

// When the activity is recreated, the fragment manager restores the old SettingsFragment under
// this tag. The check stops a second copy from being added.
if (fragmentManager.findFragmentByTag(SettingsFragment.class.getSimpleName()) == null) {
SettingsFragment settingsFragment = new SettingsFragment();
fragmentTransaction.add(R.id.content_view, settingsFragment, SettingsFragment.class.getSimpleName());
}
fragmentTransaction.commit();
}

@Override
public boolean isPasswordValid(String feature) {
// The password check is left to AppUtils, using the loaded login data.
return AppUtils.checkManageModePassword(loginData, feature);
}


@Override
public void onPasswordAccepted(int settingCode) {
switch (settingCode) {
//Reset device
case 1:
try {
// A reset is allowed only after all data is synced; if not, a message is shown and no request is
// sent.
if(DbUtil.isSyncComplete()){
if (AppUtils.isNetworkAvailable(this)) {
// buildResetRequest shows its loading dialog while building, so it is queued right away.
VolleySingleton.getRequestQueue(this).add(buildResetRequest());
} else {
Toast.makeText(this, getResources().getString(R.string.connection_error_internet), Toast.LENGTH_SHORT).show();
}
}else{
AppUtils.showMessage(this,this.getResources().getString(
R.string.app_name),this.getResources().getString(
R.string.data_not_synced_reset));
}

} catch (Exception e) {
e.printStackTrace();
}
break;
//Change device
case 2:
try {
if (AppUtils.isNetworkAvailable(this)) {
Intent intent = new Intent(this, ActSelectDevice.class);
// The isChangeDevice extra tells ActSelectDevice it was opened from settings. This activity stays
// in the back stack.
intent.putExtra("isChangeDevice", true);
startActivity(intent);
} else {
Toast.makeText(this, getResources().getString(R.string.connection_error_internet), Toast.LENGTH_SHORT).show();
}
} catch (Exception e) {
e.printStackTrace();
}
break;
//Refresh data
case 3:
try {
if (AppUtils.isNetworkAvailable(this)) {
Intent intent = new Intent(this, ActDataDownload.class);
intent.putExtra("isRefreshData", true);
startActivity(intent);
// Settings is finished, so it is not in the back stack during the refresh.
this.finish();
} else {
Toast.makeText(this, getResources().getString(R.string.connection_error_internet), Toast.LENGTH_SHORT).show();
}
} catch (Exception e) {
e.printStackTrace();
}
break;
}
}

//Request for reset device
public JsonParamsRequest buildResetRequest() {

final Map<String, String> params = new HashMap<>();
params.put("access_token", loginData.getAccessToken());
params.put("device_id", CipherUtils.encryptIfEnabled(appPreferences.get("selected_device_id")));
params.put("device_api_mode", "production");

        // The dialog is shown when the request is built, not when it is queued, so a built request
        // that is never queued leaves the dialog open.
        final LoadingDialog loadingDialog = new LoadingDialog(contentFrame.getContext(), "Resetting the device..");
        loadingDialog.show();
        JsonParamsRequest resetRequest = new JsonParamsRequest(Request.Method.POST,
        "https://api.example" + getString(R.string.url_reset_devices),
        params,
        new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.info("reset", "Reset device response" + response);
                try {
                    if (response != null) {
                        String responseStatus = response.optString("Status").toString();
                        if (AppUtils.isValidText(responseStatus) && responseStatus.equalsIgnoreCase("success")) {
                                // On success, all preferences are cleared, the app's external
                                // files directory is passed to FileUtils.deleteRecursively and the
                                // database is recreated. Only then does the code log out and
                                // navigate, so no screen runs on the old local data.
                                appPreferences.clear();
                                FileUtils.deleteRecursively(new File(getApplicationContext().getExternalFilesDir(null), ""));
                                DbUtil.recreateDatabase();


                                if(loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                }

                                localBroadcastHelper.send(new Intent(ActToolbarBase.logoutAction));
                                Intent intent = new Intent(ActSettings.this, ActLogin.class);
                                // CLEAR_TOP plus finish removes this screen, so Back from login
                                // cannot return to settings.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();

                        } else {
                                //Server failed to reset the device ,need to ask user to do it manually
                                if(loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                }
                                // Code 115 opens the alert that cannot be cancelled and asks for a
                                // device reset; any other failure shows a toast asking for a
                                // manual reset.
                                if (response.optString("code").equals("115")) {
                                    Intent intent = new Intent(ActSettings.this, AlertActivity.class);
                                    intent.putExtra("alert_activity_message", getResources().getString(R.string.device_reset_message));
                                    intent.putExtra("is_dialog_cancelable", false);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(ActSettings.this, getResources().getString(R.string.error_reset_server_do_manully), Toast.LENGTH_LONG).show();
                                }
                        }
                    }
                  // Runs after either branch and also covers a null response. The isShowing check
                  // makes a repeated dismiss harmless.
                  if(loadingDialog.isShowing()){
                      loadingDialog.dismiss();
                  }

                } catch (Exception e) {
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               // Network or HTTP failure: the dialog is closed and a generic toast is shown, with
               // no local data changed.
               if(loadingDialog.isShowing()){
                   loadingDialog.dismiss();
               }
                Toast.makeText(ActSettings.this, "Error Occurred", Toast.LENGTH_LONG).show();
            }
        });
        return resetRequest;
}

//Reloads the data from the server when the network is available
@Override
public void onActionConfirmed() {
// Same steps as setting code 3: refresh when online, otherwise show the connection toast.
if (AppUtils.isNetworkAvailable(this)) {
        Intent intent = new Intent(this, ActDataDownload.class);
        intent.putExtra("isRefreshData", true);
        startActivity(intent);
        this.finish();
        } else {
        Toast.makeText(this, getResources().getString(R.string.connection_error_internet), Toast.LENGTH_SHORT).show();
        }
}

    public void initHelpers() {
        // The helper is created with a null second argument, and the scanner used here is the one
        // the helper owns.
        lifecycleHelper = new ActivityLifecycleHelper(this, null);
        utilHelper = lifecycleHelper.getBluetoothScanner();
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scanner is stopped only when getState() returns 3; any other state leaves it
        // unchanged.
        disconnectScanner();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to the helper, including results of the Bluetooth
        // enable request made in selectScanner.
        lifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void connectScanner() {
        lifecycleHelper.onPause();
    }

    @Override
    public void selectScanner() {
        // If Bluetooth is on, the scanner starts; if not, the helper is asked to enable it first
        // and the scanner is not started on this call.
        if (lifecycleHelper.isEnabled()) {
            utilHelper.start();
        } else {
            lifecycleHelper.enable();
        }
    }

    @Override
    public void setScannerHandler(Handler commandHandler) {
        // The fragment's Handler is attached to the helper, which carries scanner commands.
        lifecycleHelper.attachHandler(commandHandler);
    }

    @Override
    public void disconnectScanner() {
        if(utilHelper.getState()== 3){
            utilHelper.stop();
        }
    }
}
