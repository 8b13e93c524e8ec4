/*
 * Checks an installation password against the server and then routes the user to device, event or
 * facility selection. onCreate reads the serialized login data from the launching intent, then
 * builds the screen. The button and the keyboard action both run validatePassword and then
 * authenticateInstallation. That method posts the password with the stored access token. On a
 * "success" status it sets a preference flag and navigateAfterAuth picks the next screen from that
 * login data. Back and the home button open a logout confirmation, and confirming it broadcasts
 * and starts ActLogin.
 */
package com.zenrano.guestlist.activites;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.interfaces.ActionHost;
import com.zenrano.guestlist.items.LoadingDialog;
import com.zenrano.guestlist.items.OptionDialog;
import com.zenrano.guestlist.models.loginentity.AccountFacilitiesDataEntity;
import com.zenrano.guestlist.models.loginentity.DeviceFacilitiesDataEntity;
import com.zenrano.guestlist.models.loginentity.LoginDataEntity;
import com.zenrano.guestlist.network.JsonParamsRequest;
import com.zenrano.guestlist.network.VolleySingleton;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActNewInstallationAuth extends ActBase implements View.OnClickListener,
        TextView.OnEditorActionListener, ActionHost {
    private EditText passwordField;
    private Button authenticateButton;
    private TextView versionNameView;
    /**
     * Filled only from the "loginData" intent extra; navigateAfterAuth branches on its device id
     * and its facility lists.
     */
    private LoginDataEntity loginData;
    /**
     * Looked up by the same R.id.rootLayout as scrollView, so both fields refer to one view.
     */
    private ViewGroup rootLayout;
    private ScrollView scrollView;

    // Scrolls to the bottom when the soft keyboard takes up part of the screen.
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The root view keeps the full window height while the layout shrinks when something
            // covers it. For example, a root of 1920 and a layout of 1100 gives a difference of
            // 820.
            int heightDiff = rootLayout.getRootView().getHeight() -
                    rootLayout.getHeight();
            int contentViewTop =
                    getWindow().findViewById(android.R.id.content).getTop();
            // The content frame's top offset is the threshold. With a top of 75, the difference of
            // 820 passes and the view scrolls; a difference of 40 would not.
            if (heightDiff >= contentViewTop) {
                scrollToBottom();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without the extra, loginData stays null.
        if (intent.hasExtra("loginData")) {
            loginData = (LoginDataEntity) intent.getSerializableExtra("loginData");
        }
        setupViews();
    }

    private void setupViews() {
        // This placeholder title is replaced at the end of this method when a support action bar
        // exists.
        toolbar.setTitle("Auth..");
        View root = View.inflate(this, R.layout.act_new_installation_auth, null);
        // The layout must be attached before the findViewById calls below, because they search the
        // activity's view hierarchy.
        contentFrame.addView(root);

        // Runs after inflation so the rootLayout lookup can find the view.
        registerLayoutListener();

        scrollView = (ScrollView) findViewById(R.id.rootLayout);
        passwordField = (EditText) findViewById(R.id.edtAuthenticationPassword);
        // The keyboard's action key reaches onEditorAction, which takes the same
        // validate-then-send path as the button.
        passwordField.setOnEditorActionListener(this);
        authenticateButton = (Button) findViewById(R.id.btnAuthenticate);
        authenticateButton.setOnClickListener(this);
        versionNameView = (TextView) findViewById(R.id.txtVersionName);
        versionNameView.setText("Version 1.2.3");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.new_install_authentication_title);
        }
    }

    private void registerLayoutListener() {
        // If the layout has no such view, no listener is added and the keyboard scrolling is
        // skipped.
        rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
        if (rootLayout != null) {
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAuthenticate:
                if (validatePassword()) {
                    // authenticateInstallation repeats this network check, because the
                    // editor-action path calls it without one.
                    if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                        authenticateInstallation();
                    } else {
                        AppUtils.showMessage(this, getResources().getString(R.string.app_name),
                                getResources().getString(R.string.connection_error_internet));
                    }
                }
                break;
        }
    }

    private boolean validatePassword() {
        // Whitespace-only input passes this check; the value is trimmed only when it is put into
        // the request.
        if (TextUtils.isEmpty(passwordField.getText())) {
            AppUtils.showMessage(this, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.password_required));
            return false;
        }
        return true;
    }

    /**
     * Always returns false, and both callers ignore the result; the outcome arrives later through
     * the Volley listeners.
     */
    private boolean authenticateInstallation() {
        // Closes the keyboard so it does not cover the loading dialog or any message shown next.
        hideKeyboard();
        // The listeners and the offline branch dismiss this dialog only when isShowing reports
        // true.
        final LoadingDialog loadingDialog = new LoadingDialog(this, getResources().getString(R.string.validating_credentials));
        String password = passwordField.getText().toString().trim();
        final String url = "https://api.backend.example" + getString(R.string.url_authentication);
        Map<String, String> params = new HashMap<>();
        // Sends the access token held in appPreferences, not the one inside loginData.
        params.put("access_token", appPreferences.get("access_token"));
        params.put("InstallationPwd", password);
        // The request parameters are the access token, the trimmed password and api_type set to
        // "device".
        params.put("api_type", "device");

        JsonParamsRequest loginRequest = new JsonParamsRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }

                    public void handleResponse(JSONObject response) {
                        try {
                            Logger.logDebug("test", "Application auth response:-" + response.toString());
                            // The dialog closes before the status is read, so it is gone on
                            // success, on a wrong password and on a parsing exception alike.
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismissAndEnable();
                            }

                            // getString throws when "Status" is missing, which lands in the catch
                            // below. Any value other than exactly "success" counts as a wrong
                            // password.
                            String status = response.getString("Status");
                            if (TextUtils.equals(status, "success")) {
                                // The flag is stored before navigating, so it is set even if the
                                // next screen fails to open.
                                appPreferences.put("installation_authentication", "true");
                                navigateAfterAuth();
                            } else {
                                // Clears the rejected password so the user types it again.
                                passwordField.setText("");
                                AppUtils.showMessage(ActNewInstallationAuth.this, getResources().getString(R.string.app_name),
                                        getResources().getString(R.string.invalid_authentication_password));
                            }
                        } catch (Exception e) {
                            // Exceptions from reading the response or from navigateAfterAuth all
                            // end here and show the connection message.
                            e.printStackTrace();
                            AppUtils.showMessage(ActNewInstallationAuth.this, getResources().getString(R.string.app_name),
                                    getResources().getString(R.string.connection_error_internet));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismissAndEnable();
                        }

                        AppUtils.showMessage(ActNewInstallationAuth.this, getResources().getString(R.string.app_name),
                                getResources().getString(R.string.connection_error_internet));
                    }
                }
        );
        // When offline, the request is built but never queued.
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            VolleySingleton.getRequestQueue(ActNewInstallationAuth.this).add(loginRequest);
        } else {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismissAndEnable();
            }

            AppUtils.showMessage(this, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.connection_error_internet));
        }

        return false;
    }

    private void navigateAfterAuth() {
        // A device id of "0" takes the account-facilities branch; any other id uses the device
        // facilities.
        if (loginData.getDeviceId().equals("0")) {
            // With exactly one facility, it is stored as the selection and the facility picker is
            // skipped. Zero or several facilities open ActSelectFacility.
            if (loginData.getAccountFacilities().size() == 1) {
                ArrayList<AccountFacilitiesDataEntity> facilities = loginData.getAccountFacilities();
                String selectedFacilityId = facilities.get(0).getFacilityId();
                String selectedFacilityNames = facilities.get(0).getFacilityName();
                appPreferences.put("selected_facility_id", selectedFacilityId);
                appPreferences.put("selected_facility_name", selectedFacilityNames);

                // With a device id of "0", device selection comes next.
                startActivity(new Intent(ActNewInstallationAuth.this, ActSelectDevice.class));
            } else {
                startActivity(new Intent(ActNewInstallationAuth.this, ActSelectFacility.class));
            }
        } else {
            if (loginData.getDeviceFacilities().size() == 1) {
                ArrayList<DeviceFacilitiesDataEntity> facilities = loginData.getDeviceFacilities();
                String selectedFacilityId = facilities.get(0).getFacilityId();
                String selectedFacilityNames = facilities.get(0).getFacilityName();
                appPreferences.put("selected_facility_id", selectedFacilityId);
                appPreferences.put("selected_facility_name", selectedFacilityNames);

                // With a known device and a single facility, the flow goes straight to event
                // selection.
                startActivity(new Intent(ActNewInstallationAuth.this, ActSelectEvent.class));
            } else {
                startActivity(new Intent(ActNewInstallationAuth.this, ActSelectFacility.class));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, because true is returned for all ids.
        switch (item.getItemId()) {
            case android.R.id.home:
                new OptionDialog(this, getResources().getString(R.string.app_name),
                        getResources().getString(R.string.logout_dialog_message));
                break;
        }
        return true;
    }

    @Override
    public boolean onEditorAction(TextView view, int id, KeyEvent event) {
        switch (view.getId()) {
            case R.id.edtAuthenticationPassword:
                // IME actions such as Done arrive with a null event. A hardware Enter key sends
                // both down and up events, and only the down event sends, so one press makes one
                // request.
                if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && validatePassword()) {
                    authenticateInstallation();
                }
                // The action is consumed even when validation fails, so the keyboard's default
                // handling does not run.
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes this screen directly; it only shows the logout confirmation.
        new OptionDialog(this, getResources().getString(R.string.app_name),
                getResources().getString(R.string.logout_dialog_message));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionConfirmed() {
        // The broadcast goes out before ActLogin starts, and this activity is not finished here.
        broadcastSender.send(new Intent(broadcastAction));
        startActivity(new Intent(this, ActLogin.class));
    }

    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            // With no focused view there is no window token, so nothing is hidden.
            if (getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollToBottom() {
        // Posting defers fullScroll until after the current layout pass, so the scroll uses the
        // new, smaller height.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
}
