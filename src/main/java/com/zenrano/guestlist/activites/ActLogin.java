/*
 * Signs a user in: it checks the two fields, posts the credentials with the device's
 * secure-settings id, parses the loginDetails reply into a LoginDataEntity, and keeps only
 * facilities whose CredPlus permission is 1. It then stores the result in the database and in
 * appPreferences, and opens the next screen chosen by login type and facility count. With no
 * network, attemptLogin instead walks the stored login_data rows and compares decrypted
 * credentials. The loginData field is set in the response callback and read by saveDeviceSettings
 * and reportUserMetadata, so those run only after parsing. A connectivity receiver, registered in
 * onCreate and removed in onDestroy, re-adds the certificate download fragment when the network
 * returns.
 */
package com.zenrano.guestlist.activites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.database.DbUtil;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.fragments.CertDownloadFragment;
import com.zenrano.guestlist.items.LoadingDialog;
import com.zenrano.guestlist.models.loginentity.AccountFacilitiesDataEntity;
import com.zenrano.guestlist.models.loginentity.DeviceFacilitiesDataEntity;
import com.zenrano.guestlist.models.loginentity.DeviceSettingsDataEntity;
import com.zenrano.guestlist.models.loginentity.LoginDataEntity;
import com.zenrano.guestlist.models.loginentity.UserFacilitiesDataEntity;
import com.zenrano.guestlist.network.JsonParamsRequest;
import com.zenrano.guestlist.network.VolleySingleton;
import com.zenrano.guestlist.parser.ModelParser;
import com.zenrano.guestlist.parser.ModelParserBuilder;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.FileUtils;
import com.zenrano.guestlist.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <ul>
 * <li>The <code>ActLogin</code> is responsible for:-</li>
 * <ul>
 * <li>Authenticating user with username and password</li>
 * <li>Parse response, store params and navigate to the next screen</li>
 * <li>Offline login against the stored login data, remember user</li>
 * </ul>
 * </ul>
 */
public class ActLogin extends ActBase implements View.OnClickListener, TextView.OnEditorActionListener {

	/** The username field. */
	private EditText usernameField;

	/** The password field. */
	private EditText passwordField;

	/** The login button. */
	private Button loginButton;

	/** The remember check box. */
	private CheckBox rememberCheckBox;

	/** The deserializer. */
	private ModelParser deserializer;

	/** The login data. */
	private LoginDataEntity loginData;

	/**
	 * Adds the CertDownloadFragment again once the network is available.
	 */
	BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The fragment is added only when the network is available; a broadcast that reports
			// lost connectivity does nothing.
			if (AppUtils.isNetworkAvailable(context))
				CertDownloadFragment.newInstance(getSupportFragmentManager());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Started on every create; the receiver below repeats this when connectivity comes back.
		CertDownloadFragment.newInstance(getSupportFragmentManager());

		// localReceiver and connectivityAction come from the base class; localReceiver is removed
		// before connectivityReceiver is registered, and onDestroy unregisters only
		// connectivityReceiver.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
		LocalBroadcastManager.getInstance(this).registerReceiver(connectivityReceiver, new IntentFilter(
				connectivityAction));

		setupToolbar();
	}

	/**
	 * Sets the toolbar.
	 */
	private void setupToolbar() {
		Crittercism.leaveBreadcrumb("Init Login");
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		// The login layout is inflated into the base class's contentFrame, so the findViewById
		// lookups below resolve against it.
		View vw = View.inflate(this, R.layout.login, null);
		contentFrame.addView(vw);

		// Initialize the controls
		usernameField = (EditText) findViewById(R.id.edtActLoginUsername);
		passwordField = (EditText) findViewById(R.id.edtActLoginPassword);
		loginButton = (Button) findViewById(R.id.btnActLoginLogin);
		rememberCheckBox = (CheckBox) findViewById(R.id.chkRememberUserName);

		TextView checkboxText = (TextView) findViewById(R.id.checkboxText);

		loginButton.setOnClickListener(this);

		// checkboxText may be absent from the layout, so its listener is attached only when it is
		// found; tapping it toggles the box in onClick.
		if (checkboxText != null)
			checkboxText.setOnClickListener(this);

		// With remember on, the stored username is prefilled, the cursor goes to its end (for
		// "alice" the selection is 5), and focus moves to the password.
		if (appPreferences.getBoolean("rememberUserName")) {
			String strUsername = appPreferences.getString("username");
			usernameField.setText(strUsername);
			usernameField.setSelection(strUsername.length());

			rememberCheckBox.setChecked(true);

			// Set default focus to Password field
			passwordField.requestFocus();
		}

		// Enter or Done on the password keyboard starts a login through onEditorAction.
		passwordField.setOnEditorActionListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnActLoginLogin:
				attemptLogin(view.getContext());
				break;

			// Tapping the label flips the checkbox, so the label works like part of the checkbox.
			case R.id.checkboxText:
				if (rememberCheckBox.isChecked())
					rememberCheckBox.setChecked(false);
				else
					rememberCheckBox.setChecked(true);
				break;

		}
	}

	/**
	 * Attempt login.
	 * 
	 * @param context the context
	 */
	private void attemptLogin(final Context context) {
		// Stops on empty input; validateInputs has already shown the field error and moved focus.
		if (!validateInputs())
			return;

		// Disabled so a second tap can't send another request while this one is pending; the
		// finally block, the error listener and the offline path each re-enable it.
		loginButton.setEnabled(false);

		final LoadingDialog loadingDialog =
				new LoadingDialog(context, getResources().getString(
						R.string.validating_credentials));

		hideKeyboard();

		// Both values are trimmed before sending and before being attached to loginData, so
		// surrounding spaces never reach the server or the stored credentials.
		final String strUsername = usernameField.getText().toString().trim();
		final String strPassword = passwordField.getText().toString().trim();

		String url = "https://api.example" + getString(R.string.url_login);

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("username", strUsername);
		paramsMap.put("password", strPassword);
		paramsMap.put("udid", AppUtils.getSecureSettingValue(this));
		paramsMap.put("device_api_mode", "production");

		JsonParamsRequest request = new JsonParamsRequest(Request.Method.POST, url,
				paramsMap, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							Logger.debug("Response : ", "Data received");
							// optString returns an empty string for a missing key, so a reply
							// without Status falls into the error-message branch.
							String strStatus = response.optString("Status");
							String strErrorCode = response.optString("error_code");

							if (strStatus.equals("success")) {
								// getJSONObject throws when loginDetails is missing; the catch
								// below then shows the connection-error toast.
								JSONObject jObject = response.getJSONObject("loginDetails");

								// The parser is rebuilt on each success with the login model and
								// its four nested entity types registered, so the nested objects
								// in loginDetails can be parsed into their entity classes.
								deserializer =
										new ModelParserBuilder()
												.register(LoginDataEntity.class)
												.register(DeviceSettingsDataEntity.class)
												.register(DeviceFacilitiesDataEntity.class)
												.register(AccountFacilitiesDataEntity.class)
												.register(UserFacilitiesDataEntity.class).build();

								loginData =
										deserializer.parse(jObject.toString(),
												LoginDataEntity.class);

								// The typed credentials are attached to the parsed entity before
								// it is saved, because they are taken from the fields and not from
								// the reply.
								loginData.setUsername(strUsername);
								loginData.setPassword(strPassword);

								Logger.debug("Response decrypted : ", "Data :"
										+ loginData.toString());

								// Keep only account facilities with CredPlus permission
								ArrayList<AccountFacilitiesDataEntity> facilities =
										new ArrayList<AccountFacilitiesDataEntity>();
								// For example, three account facilities with permissions 1, 0 and
								// 1 leave two, and the single-facility checks during navigation
								// count only the kept ones.
								for (AccountFacilitiesDataEntity facility : loginData
										.getAccountFacilities()) {
									if (facility.getCredPlusPermission() == 1)
										facilities.add(facility);
								}
								loginData.setAccountFacilities(facilities);

								// Keep only user facilities with CredPlus permission
								ArrayList<UserFacilitiesDataEntity> userFacilities =
										new ArrayList<UserFacilitiesDataEntity>();
								for (UserFacilitiesDataEntity facility : loginData
										.getUserFacilities()) {
									if (facility.getCredPlusPermission() == 1)
										userFacilities.add(facility);
								}
								loginData.setUserFacilities(userFacilities);

								// saveLoginData blanks selected_device_id, so the stored value is
								// read first for the device settings checks below.
								String previousDeviceId = appPreferences.getString("selected_device_id");
								// When saveLoginData returns false (a new account while sync is
								// incomplete), no preference is written and an alert is shown
								// instead of navigating.
								if (saveLoginData(loginData)) {
									saveRememberedUsername();


									/*
									 * Device settings: if there is no device
									 * settings data in the preferences yet, save
									 * it; otherwise save it only when the stored
									 * login data differs as checked below
									 */

									if (TextUtils.isEmpty(appPreferences
											.getString("device_setting_sound"))) {
										// After saveLoginData cleared the preferences for a new
										// account, device_setting_sound is empty, so a new account
										// always takes this branch.
										saveDeviceSettings();
									}
									else {
										// Web login: settings are refreshed only when a device was
										// selected before this login and the returned user id
										// differs from the stored one.
										if (loginData.getLoginType()
												.equalsIgnoreCase("web")
												&& !TextUtils.isEmpty(previousDeviceId))

										{
											if (!loginData.getUserId()
													.equalsIgnoreCase(
															appPreferences
																	.getString("user_id"))) {
												saveDeviceSettings();
											}
										}

										// Device login: settings are refreshed when the stored
										// account matches the returned one and the stored user id
										// is not "0".
										if (loginData.getLoginType()
												.equalsIgnoreCase("device")) {
											if (appPreferences
													.getString("account_id")
													.equalsIgnoreCase(
															loginData.getAccountId())
													&& !appPreferences.getString("user_id")
															.equalsIgnoreCase("0")) {
												saveDeviceSettings();
											}
										}

										// Web login again: settings are refreshed when the account
										// matches and the previous device id is not "0", so both
										// web checks can fire and write the same values twice.
										if (loginData.getLoginType()
												.equalsIgnoreCase("web")) {
											if (appPreferences
													.getString("account_id")
													.equalsIgnoreCase(
															loginData.getAccountId())
													&& !previousDeviceId.equalsIgnoreCase("0")) {
												saveDeviceSettings();
											}
										}
									}

									// Runs after the device settings checks above, so those
									// checks read the previously stored ids.
									reportUserMetadata();

									// Rewrites the keys that saveLoginData may have blanked, so
									// selected_device_id becomes the new login's device id; badge
									// printing, time format and detail view are also stored here.
									appPreferences.put("username", loginData.getUsername());
									appPreferences.put("selected_device_id",
											loginData.getDeviceId());
									appPreferences.put("user_id", loginData.getUserId());
									appPreferences.put("login_type",
											loginData.getLoginType());
									appPreferences.put("account_id",
											loginData.getAccountId());
									appPreferences.put("access_token",
											loginData.getAccessToken());
									appPreferences.put("account_module",
											loginData.getAccountModule());
									appPreferences.put("badge_print_enable",
											loginData.getbadgePrintEnable());

									appPreferences.put("time_format",
											loginData.getDeviceSettings()
													.getTimeFormat().trim());
									appPreferences.put("device_setting_detail_view",
											loginData.getDeviceSettings()
													.getDetailedView());

									// The server's date format maps to a date pattern:
									// "DD/MM/YYYY" gives "dd/MM/yyyy", "YYYY/MM/DD" gives
									// "yyyy/MM/dd", and any other value, such as "MM/DD/YYYY",
									// falls back to "MM/dd/yyyy"; trimming lets padded values
									// match.
									String dateFormat;
									switch (loginData.getDeviceSettings()
											.getDateFormat().trim()) {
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

									appPreferences.put("date_format", dateFormat);

									// Each successful online login turns manage mode off.
									appPreferences.put("manage_mode", false);

									// Navigate based on login type i.e. web or
									// device
									if (loginData.getLoginType().equals("web")) {
										// With exactly one permitted user facility, that facility
										// is preselected and event selection opens; zero or
										// several facilities go to the facility picker.
										if (loginData.getUserFacilities().size() == 1) {
											ArrayList<UserFacilitiesDataEntity> userFacilityList =
													loginData.getUserFacilities();
											String strFacilityId =
													userFacilityList.get(0).getFacilityId();

											String strFacilityName =
													userFacilityList.get(0)
															.getFacilityName();

											appPreferences.put("selected_facility_id",
													strFacilityId);
											appPreferences.put("selected_facility_name",
													strFacilityName);

											Intent eventIntent =
													new Intent(ActLogin.this,
															ActSelectEvent.class);
											startActivity(eventIntent);
											finish();
										}
										else {
											Intent webIntent =
													new Intent(ActLogin.this,
															ActSelectFacility.class);
											startActivity(webIntent);
											finish();
										}
									}

									// Device logins branch first on whether
									// installation_authentication is "true"; otherwise the parsed
									// loginData is passed as an extra to the installation
									// authentication screen.
									if (loginData.getLoginType().equals("device")) {
										if (appPreferences.getString("installation_authentication")
												.equals("true")) {
											if (loginData.getDeviceId().equals("0")) {
												// No device assigned to this login yet
												if (loginData.getAccountFacilities().size() == 1) {
													ArrayList<AccountFacilitiesDataEntity> accountFacilityList =
															loginData.getAccountFacilities();

													String strFacilityId =
															accountFacilityList.get(0)
																	.getFacilityId();
													String strFacilityName =
															accountFacilityList.get(0)
																	.getFacilityName();

													appPreferences.put(
															"selected_facility_id",
															strFacilityId);
													appPreferences.put(
															"selected_facility_name",
															strFacilityName);

													Intent eventIntent =
															new Intent(ActLogin.this,
																	ActSelectDevice.class);
													startActivity(eventIntent);
													finish();
												}
												else {
													Intent deviceIntent =
															new Intent(ActLogin.this,
																	ActSelectFacility.class);
													startActivity(deviceIntent);
													finish();
												}
											}
											else {
												// A device is already assigned, so its facilities
												// decide between event selection (exactly one) and
												// the facility picker.
												if (loginData.getDeviceFacilities().size() == 1) {
													ArrayList<DeviceFacilitiesDataEntity> deviceFacilities =
															loginData.getDeviceFacilities();

													String strFacilityId =
															deviceFacilities.get(0).getFacilityId();
													String strFacilityName =
															deviceFacilities.get(0)
																	.getFacilityName();

													appPreferences.put(
															"selected_facility_id",
															strFacilityId);
													appPreferences.put(
															"selected_facility_name",
															strFacilityName);

													Intent eventIntent =
															new Intent(ActLogin.this,
																	ActSelectEvent.class);
													startActivity(eventIntent);
													finish();
												}
												else {
													Intent deviceIntent =
															new Intent(ActLogin.this,
																	ActSelectFacility.class);
													startActivity(deviceIntent);
													finish();
												}
											}
										}
										else {
											Intent webIntent =
													new Intent(ActLogin.this,
															ActNewInstallationAuth.class);

											webIntent.putExtra("loginData", loginData);

											startActivity(webIntent);
											finish();
										}
									}
								}
								else {
									AppUtils
											.showAlert(ActLogin.this,
													getResources().getString(
															R.string.app_name), getResources()
															.getString(
																	R.string.data_not_synced_login));
								}
							}
							else {
								// Starts from the invalid-credentials text and replaces it for
								// codes "127" to "131"; for "130" and "131" the server's
								// error_message is preferred, and a local text for each code is
								// used only when that message is empty.
								String errorMessage =
										getResources().getString(R.string.invalid_credentials);

								if (TextUtils.equals("127", strErrorCode)) {
									errorMessage =
											getString(R.string.message_login_status_disabled);
								}

								if (TextUtils.equals("128", strErrorCode)) {
									errorMessage =
											getString(R.string.message_account_set_for_web);
								}

								if (TextUtils.equals("129", strErrorCode)) {
									errorMessage =
											getString(R.string.message_account_set_for_device);
								}

								if (TextUtils.equals("130", strErrorCode)
										|| TextUtils.equals("131", strErrorCode)) {
									errorMessage =
											response.optString("error_message", "");

									if (TextUtils.isEmpty(errorMessage)) {
										if (TextUtils.equals("130", strErrorCode))
											errorMessage =
													getString(R.string.error_module_permission_web);
										else
											errorMessage =
													getString(R.string.error_module_permission_operator);
									}
								}

								Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT)
										.show();

								// Both fields are cleared after any rejected login, and focus
								// returns to the username.
								usernameField.setText("");
								passwordField.setText("");

								usernameField.requestFocus();
							}
						} catch (Exception e) {
							// Any exception while parsing, filtering or saving, such as a missing
							// loginDetails object or a null nested list, ends here with the
							// connection-error toast.
							Toast.makeText(
									context,
									getResources().getString(
											R.string.connection_error_internet),
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						} finally {
							// Runs after success, rejection or exception alike, so the dialog
							// never stays open and the button always comes back.
							loadingDialog.dismissAndEnable();
							loginButton.setEnabled(true);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						// Network or server failures close the dialog, log the error, show an
						// alert and re-enable the button.
						loadingDialog.dismissAndEnable();
						Logger.error("Error", "Login Error : " + e.toString());

						AppUtils.showAlert(ActLogin.this,
								getString(R.string.app_name),
								getString(R.string.connection_error_internet));

						loginButton.setEnabled(true);
					}
				});

		// The request is queued only when a network is available; VolleySingleton.reset is called
		// before the queue is fetched.
		if (AppUtils.isNetworkAvailable(context)) {
			VolleySingleton.reset();
			VolleySingleton.getRequestQueue(getApplicationContext()).add(request);
		}
		else {
			// Without a network no request is made; the dialog is closed if showing and the
			// credentials are checked against the stored rows instead.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			loginButton.setEnabled(true);
			offlineLogin(context, strUsername, strPassword);
		}
	}

	/**
	 * Writes the identity keys to preferences, then sends device and user ids as Crittercism
	 * metadata and the account id as its username.
	 */
	private void reportUserMetadata() {
		appPreferences.put("username", loginData.getUsername());
		appPreferences.put("selected_device_id", loginData.getDeviceId());
		appPreferences.put("user_id", loginData.getUserId());
		appPreferences.put("login_type", loginData.getLoginType());
		appPreferences.put("account_id", loginData.getAccountId());
		appPreferences.put("access_token", loginData.getAccessToken());
		appPreferences.put("account_module", loginData.getAccountModule());

		// A JSONException from put is only logged, and setMetadata still runs with whatever was
		// added.
		JSONObject metaObject = new JSONObject();
		try {
			metaObject.put("device_id", loginData.getDeviceId());
			metaObject.put("user_id", loginData.getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Crittercism.setMetadata(metaObject);
		// Concatenating with an empty string turns a null account id into the text "null".
		Crittercism.setUsername("" + loginData.getAccountId());
	}

	/**
	 * Save login data.
	 * 
	 * @param loginDataEntity the login data entity
	 * @return true if the login data was updated or inserted, false if a fresh
	 *         login is blocked because the data is not synced
	 */
	private boolean saveLoginData(LoginDataEntity loginDataEntity) {
		// Stays true unless a new account arrives while sync is incomplete.
		boolean dataSaved = true;

		// Look up stored login data for this account
		LoginDataEntity checkEntity =
				new LoginDataEntity(loginDataEntity.getAccountId());

		// A non-empty account id on the entity built from this account's id means the account
		// logged in before, so selections are cleared and the stored row is updated.
		if (checkEntity.getAccountId() != null
				&& !TextUtils.isEmpty(checkEntity.getAccountId())) {
			// Previous logged in user found

			appPreferences.put("selected_facility_id", "");
			appPreferences.put("selected_facility_name", "");
			appPreferences.put("selected_device_id", "");
			appPreferences.put("selected_event_id", 0);
			appPreferences.put("locationId", "");

			// Reset credential scanner type if user is different
			if (!appPreferences.getString("user_id").equals(loginDataEntity.getUserId()))
				appPreferences.put("selected_scanner_type", 0);

			// Data already there just update login data
			loginDataEntity.updateIntoDb();
		}
		else {
			if (DbUtil.isSyncComplete()) {
				// A new account replaces everything: preferences are cleared, the external files
				// directory is deleted and the row is inserted. saveRememberedUsername runs after
				// this returns, so the remember flag and username survive the clear.
				appPreferences.clear();

				// clear the app's external files
				FileUtils.delete(new File(getApplicationContext().getExternalFilesDir(null),
						""));

				loginDataEntity.insertIntoDb();
			}
			else {
				// Returning false leaves existing preferences, files and rows untouched.
				dataSaved = false;
			}
		}

		return dataSaved;
	}

	/**
	 * Save device settings.
	 */
	private void saveDeviceSettings() {
		// Sound and vibrate each seed both the general and the credential keys, and all six
		// selected ringtone name and path keys are blanked.
		appPreferences.put("device_setting_sound", loginData.getDeviceSettings()
				.getSound());
		appPreferences.put("device_setting_vibrate", loginData.getDeviceSettings()
				.getVibrate());
		appPreferences.put("device_setting_credential_tone", loginData
				.getDeviceSettings().getSound());
		appPreferences.put("device_setting_credential_vibrate", loginData
				.getDeviceSettings().getVibrate());

		appPreferences.put("device_setting_selected_ringtone", "");
		appPreferences.put("device_setting_selected_ringtone_path", "");
		appPreferences.put("device_setting_selected_approved_ringtone", "");
		appPreferences.put("device_setting_selected_approved_ringtone_path", "");
		appPreferences.put("device_setting_selected_denied_ringtone", "");
		appPreferences.put("device_setting_selected_denied_ringtone_path", "");
	}

	/**
	 * Saves the remembered username.
	 */
	private void saveRememberedUsername() {
		// The flag follows the checkbox, but the username is stored as typed (untrimmed) either
		// way; setupToolbar prefills it only when the flag is true.
		if (rememberCheckBox.isChecked())
			appPreferences.put("rememberUserName", true);
		else
			appPreferences.put("rememberUserName", false);

		appPreferences.put("username", usernameField.getText().toString());
	}

	/**
	 * Validate inputs.
	 * 
	 * @return true, if valid
	 */
	private boolean validateInputs() {
		// The username needs a non-space character, while the password is only checked for
		// emptiness, so a password of spaces passes here and is trimmed to empty before use.
		if (usernameField.getText().toString().trim().length() <= 0) {
			// username is required
			usernameField.requestFocus();
			usernameField.setError(getResources()
					.getString(R.string.username_required));
			return false;
		}
		else if (TextUtils.isEmpty(passwordField.getText())) {
			passwordField.requestFocus();
			passwordField.setError(getResources()
					.getString(R.string.password_required));
			return false;
		}

		return true;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// An unspecified action, as from an Enter key, carries a KeyEvent; login runs only on
		// key-down or with no event, so the matching key-up doesn't start a second attempt, though
		// both are consumed.
		if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
				attemptLogin(v.getContext());
			handled = true;
		}
		else if (actionId == EditorInfo.IME_ACTION_DONE) {
			attemptLogin(v.getContext());
			handled = true;
		}
		return handled;
	}

	/**
	 * Hide keyboard.
	 */
	private void hideKeyboard() {
		try {
			InputMethodManager imm =
					(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden only when a view has focus; any failure is just logged.
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offline login.
	 * 
	 * @param context the context
	 * @param strEnteredUsername the str entered username
	 * @param strEnteredPassword the str entered password
	 */
	private void offlineLogin(Context context, String strEnteredUsername,
			String strEnteredPassword) {
		// Each stored row's username is decrypted and compared ignoring case, while the decrypted
		// password must match exactly.
		Cursor c =
				DatabaseManager.getInstance().openDatabase()
						.rawQuery("select * from login_data", null);
		try {
			if (c.moveToFirst()) {
				do {
					String encUsername =
							c.getString(c.getColumnIndex("username"));

					String decUsername = CipherUtils.decrypt(encUsername);
					if (decUsername.equalsIgnoreCase(strEnteredUsername)) {
						String encPassword =
								c.getString(c.getColumnIndex("password"));

						String decPassword = CipherUtils.decrypt(encPassword);
						if (decPassword.equals(strEnteredPassword)) {
							// Open the dashboard only if a previous selection
							// exists for the login type : Device or Web
							String strloginType =
									c.getString(c
											.getColumnIndex("login_type"));

							// A device login opens the dashboard only with a stored facility,
							// device, non-zero event and location; a web login needs the same
							// without the device.
							if (strloginType.equals("device")) {
								if (!TextUtils.isEmpty(appPreferences
										.getString("selected_facility_id"))
										&& !TextUtils.isEmpty(appPreferences
												.getString("selected_device_id"))
										&& appPreferences
												.getInt("selected_event_id") != 0
										&& !TextUtils.isEmpty(appPreferences
												.getString("locationId"))) {
									saveRememberedUsername();

									Intent homeActIntent =
											new Intent(context,
													ActDashboard.class);
									finish();
									startActivity(homeActIntent);

								}
								else {
									Toast.makeText(
											context,
											getResources()
													.getString(
															R.string.login_online_msg),
											Toast.LENGTH_SHORT).show();
								}
							}
							if (strloginType.equals("web")) {
								if (!TextUtils.isEmpty(appPreferences
										.getString("selected_facility_id"))
										&& appPreferences
												.getInt("selected_event_id") != 0
										&& !TextUtils.isEmpty(appPreferences
												.getString("locationId"))) {
									saveRememberedUsername();

									Intent homeActIntent =
											new Intent(context,
													ActDashboard.class);
									finish();
									startActivity(homeActIntent);
								}
								else {
									Toast.makeText(
											context,
											getResources()
													.getString(
															R.string.login_online_msg),
											Toast.LENGTH_SHORT).show();
								}
							}

						} else {
							// A matching username with a wrong password shows invalid_password and
							// clears the fields, and the loop continues over the remaining rows.
							// If rows exist but no username matches, the loop ends without a
							// message.
							Toast.makeText(
									context,
									getResources().getString(
											R.string.invalid_password),
									Toast.LENGTH_SHORT)
									.show();
							usernameField.setText("");
							passwordField.setText("");
							usernameField.requestFocus();
						}
					}
				} while (c.moveToNext());
			}
			else {
				// An empty table means no user has logged in online yet, so an online login is
				// requested.
				Toast.makeText(
						context,
						getResources().getString(
								R.string.login_online_msg),
						Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception E) {
			// Exceptions such as a failed decrypt or a missing column are only logged; the finally
			// block still closes the cursor and releases the database opened above.
			E.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the receiver doesn't outlive the activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(connectivityReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
