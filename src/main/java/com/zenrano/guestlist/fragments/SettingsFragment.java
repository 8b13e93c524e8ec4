/*
 * Shows and edits the device settings screen. When its view is created it reads persisted values
 * from appSettings into switches and labels. A toggle row click writes a new value back, and
 * onClick then re-reads everything through loadSettings so the views and cached flags follow the
 * store. The host activity, reached through the SettingsHost cast in onAttach, sends scanner state
 * back as messages on the fragment's Handler. Ringtone choices go through the system ringtone
 * picker and return in onActivityResult, matched by request code. Scanner type and language use
 * SingleChoiceDialog, which answers through onItemSelected; location uses a SingleSelectSpinner
 * whose confirmation stores the choice and broadcasts a location change.
 */
package com.zenrano.guestlist.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.activites.ActDashboard;
import com.zenrano.guestlist.entity.Entity;
import com.zenrano.guestlist.interfaces.ItemChoiceCallback;
import com.zenrano.guestlist.interfaces.SettingsHost;
import com.zenrano.guestlist.items.LoadingDialog;
import com.zenrano.guestlist.items.OptionDialog;
import com.zenrano.guestlist.items.PasswordDialog;
import com.zenrano.guestlist.items.SingleChoiceDialog;
import com.zenrano.guestlist.items.SingleSelectSpinner;
import com.zenrano.guestlist.models.locations.Location;
import com.zenrano.guestlist.models.locations.Locations;
import com.zenrano.guestlist.models.loginentity.DeviceSettingsDataEntity;
import com.zenrano.guestlist.models.loginentity.LoginDataEntity;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.Logger;

import java.util.ArrayList;

/**
 * Acts as its own click, check-change and item-choice listener, so every row, switch and choice
 * dialog on the screen routes back into the methods below.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ItemChoiceCallback {
    /**
     * Confirmation text that showDeviceDialog hands to PasswordDialog; updateLoginMode sets it
     * from the login type.
     */
    private String confirmMessage;
    /**
     * Labels from string resources, loaded in onAttach; the scanner type and language indexes
     * point into these arrays.
     */
    private String[] scannerTypes;
    private String[] languages;
    /**
     * The scanner index mirrors the persisted selected_scanner_type; the language and location
     * indexes live only in memory and start at 0.
     */
    private int scannerTypeIndex = 0;
    private int languageIndex = 0;
    private int locationIndex = 0;
    /**
     * Current URIs for the message, approved and denied tones; each falls back to the default
     * notification URI when no title has been saved.
     */
    private Uri ringtoneUri = null;
    private Uri approvedRingtoneUri = null;
    private Uri deniedRingtoneUri = null;
    /**
     * Each flag is the inverse of its stored value: true when the stored value is not "1", so a
     * row click then writes "1", and false once "1" is stored, so the next click writes "0".
     */
    private boolean credentialToneEnabled = true;
    private boolean credentialVibrateEnabled = true;
    private boolean messageSoundEnabled = true;
    private boolean vibrateEnabled = true;
    /**
     * Elapsed-realtime timestamp of the last accepted click, which onClick uses to drop clicks
     * that come within one second.
     */
    private long lastClickTime = 0;
    private TextView languageText;
    private TextView scannerTypeText;
    private TextView selectScannerText;
    private TextView locationText;
    private TextView powerLevelText;
    private TextView ringtoneText;
    private TextView approvedRingtoneText;
    private TextView deniedRingtoneText;
    private LinearLayout rfidLayout;
    private SwitchCompat credentialToneSwitch;
    private SwitchCompat credentialVibrateSwitch;
    private SwitchCompat messageSoundSwitch;
    private SwitchCompat messageVibrateSwitch;
    private SettingsHost settingsHost;
    private LoadingDialog loadingDialog;
    private LinearLayout scannerTypeLayout;
    private LinearLayout credentialToneLayout;
    private LinearLayout languageLayout;
    private LinearLayout locationLayout;
    private LinearLayout approvedToneLayout;
    private LinearLayout deniedToneLayout;
    private LinearLayout messageToneLayout;
    private LinearLayout credentialSoundLayout;
    private LinearLayout credentialVibrateLayout;
    private LinearLayout messageSoundLayout;
    private LinearLayout messageVibrateLayout;
    private LinearLayout resetDeviceLayout;
    private LinearLayout changeDeviceLayout;
    private LinearLayout refreshDataLayout;
    private DeviceSettingsDataEntity deviceSettings;
    private LoginDataEntity loginData;
    private Context context;
    /**
     * Receives scanner status from the host, which gets this handler in setupScanner, and runs on
     * the looper of the thread that creates the fragment. Codes 0, 1, 2 and 4 are handled and any
     * other what value is ignored.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Code 0 only creates the loading dialog; the later codes dismiss it if it is
                    // showing.
                    loadingDialog = new LoadingDialog(getActivity(), "Please wait...");
                    break;
                }
                case 1: {
                    // Code 1 puts the CharSequence from msg.obj on the scanner row and reports a
                    // successful Bluetooth connection.
                    selectScannerText.setText((CharSequence) msg.obj);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismissAndEnable();
                    }
                    Toast.makeText(getActivity(), "Bluetooth device connected successfully", Toast
                            .LENGTH_LONG).show();
                    break;
                }
                case 2: {
                    // Code 2 only restores the default scanner prompt and closes the loading
                    // dialog.
                    selectScannerText.setText(getString(R.string.select_scanner_text));
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismissAndEnable();
                    }
                    break;
                }
                case 4: {
                    // Code 4 does the same as code 2 and also shows msg.obj, which must be a
                    // String, as a short toast.
                    selectScannerText.setText(getString(R.string.select_scanner_text));
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismissAndEnable();
                    }
                    Toast.makeText(getActivity(), (String) msg.obj, Toast
                            .LENGTH_SHORT).show();
                    break;
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The arrays are read here, before onCreateView, because findViews uses languages[0] and
        // showScannerType indexes scannerTypes.
        scannerTypes = getResources().getStringArray(R.array.scanner_types);
        languages = getResources().getStringArray(R.array.language_list);
        this.context = context;
        // The host activity must implement SettingsHost; otherwise this cast throws
        // ClassCastException and attaching fails.
        settingsHost = (SettingsHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters. Views must be found before anything touches them. loadSettings runs
        // before listeners are attached, so its setChecked calls reach no listener. The handler is
        // registered last, once the scanner label exists.
        View view = inflater.inflate(R.layout.frag_settings, container, false);
        findViews(view);
        loadSettings();
        setClickListeners();
        loadDeviceSettings();
        showScannerType();
        setupScanner();
        return view;
    }

    private void setupScanner() {
        // Registers the handler on every view creation, so the host posts scanner status to this
        // fragment's handler.
        settingsHost.setScannerHandler(handler);
        // Scanner type 1 is the one that shows the RFID row, and selecting it here also starts a
        // connection through the host.
        if (appSettings.getInt("selected_scanner_type") == 1) {
            rfidLayout.setVisibility(View.VISIBLE);
            settingsHost.connectScanner();
        }
    }

    private void showScannerType() {
        // The stored index is used directly as an array position, so it must lie between 0 and
        // scannerTypes.length - 1.
        scannerTypeIndex = appSettings.getInt("selected_scanner_type");
        scannerTypeText.setText(scannerTypes[scannerTypeIndex]);
    }

    public void loadDeviceSettings() {
        // Loads the login record for the stored account_id, then applies the login type to the
        // device rows.
        loginData = new LoginDataEntity();
        loginData.loadData(appSettings.getString("account_id"));
        deviceSettings = loginData.getDeviceSettings();
        updateLoginMode();
    }

    /*
     * Hides the reset and change device options for web logins and picks the message
     * shown by the device dialogs.
     * */
    private void updateLoginMode() {
        if (loginData != null && loginData.getLoginType().equals("web")) {
            resetDeviceLayout.setVisibility(View.GONE);
            changeDeviceLayout.setVisibility(View.GONE);
            confirmMessage = "Are you sure you would like to refresh the data?";
        } else {
            confirmMessage = getActivity().getResources().getString(R.string.manage_mode_msg);
        }
    }

    public void findViews(View view) {
        scannerTypeLayout = view.findViewById(R.id.scannerTypeLayout);
        credentialToneLayout = view.findViewById(R.id.credentialToneLayout);
        // For the GuestList module the scanner type and credential tone rows are hidden;
        // setClickListeners still attaches their listeners.
        if (appSettings.getString("account_module").equals("GuestList")) {
            scannerTypeLayout.setVisibility(View.GONE);
            credentialToneLayout.setVisibility(View.GONE);
        }
        scannerTypeText = view.findViewById(R.id.textViewScannerType);
        selectScannerText = view.findViewById(R.id.textViewSelectScanner);
        languageText = view.findViewById(R.id.textViewLanguage);
        // The language label always starts at the first entry, matching languageIndex = 0, because
        // no language choice is persisted here.
        languageText.setText(languages[0]);
        locationText = view.findViewById(R.id.textViewLocation);
        powerLevelText = view.findViewById(R.id.textViewPowerLevel);
        ringtoneText = view.findViewById(R.id.textViewSelectRingtone);
        approvedRingtoneText = view.findViewById(R.id.textViewSelectApprovedRingtone);
        deniedRingtoneText = view.findViewById(R.id.textViewSelectDeniedRingtone);
        credentialToneSwitch = view.findViewById(R.id.SwitchCompatCredententialTone);
        credentialVibrateSwitch = view.findViewById(R.id.SwitchCompatCredentialVibrate);
        messageSoundSwitch = view.findViewById(R.id.SwitchCompatMessageSound);
        messageVibrateSwitch = view.findViewById(R.id.SwitchCompatMessageVibrate);
        rfidLayout = view.findViewById(R.id.linearScannerTypeRFID);
        resetDeviceLayout = view.findViewById(R.id.lblResetDevice);
        changeDeviceLayout = view.findViewById(R.id.lblChangeDevice);
        refreshDataLayout = view.findViewById(R.id.lblRefreshData);
        languageLayout = view.findViewById(R.id.layoutSettingLanguage);
        locationLayout = view.findViewById(R.id.layoutSettingLoctaion);
        approvedToneLayout = view.findViewById(R.id.notificationCredApprovedTone);
        deniedToneLayout = view.findViewById(R.id.notificationCredDeniedTone);
        messageToneLayout = view.findViewById(R.id.notificationMessageRingtone);
        credentialSoundLayout = view.findViewById(R.id.notificationCredSound);
        credentialVibrateLayout = view.findViewById(R.id.notificationCredVibrate);
        messageSoundLayout = view.findViewById(R.id.notificationMessageSound);
        messageVibrateLayout = view.findViewById(R.id.notificationMessageVibrate);
    }

    public void setClickListeners() {
        // This fragment handles every click and check change; onClick tells the sources apart by
        // view id.
        languageLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        scannerTypeLayout.setOnClickListener(this);
        messageToneLayout.setOnClickListener(this);
        approvedToneLayout.setOnClickListener(this);
        deniedToneLayout.setOnClickListener(this);
        credentialSoundLayout.setOnClickListener(this);
        credentialVibrateLayout.setOnClickListener(this);
        messageSoundLayout.setOnClickListener(this);
        messageVibrateLayout.setOnClickListener(this);
        resetDeviceLayout.setOnClickListener(this);
        changeDeviceLayout.setOnClickListener(this);
        refreshDataLayout.setOnClickListener(this);
        powerLevelText.setOnClickListener(this);
        selectScannerText.setOnClickListener(this);
        credentialToneSwitch.setOnCheckedChangeListener(this);
        credentialVibrateSwitch.setOnCheckedChangeListener(this);
        messageSoundSwitch.setOnCheckedChangeListener(this);
        messageVibrateSwitch.setOnCheckedChangeListener(this);
    }

    public void vibrate() {
        // A short 100 ms vibration, used as feedback when a vibrate option is turned on.
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Reads every stored option into the views and flags. It runs once at view creation and again
     * after each accepted click in onClick, which is how a toggle row's new value reaches its
     * switch.
     */
    public void loadSettings() {
        // setup sound option
        if (!TextUtils.isEmpty(appSettings.getString("device_setting_sound"))
                && appSettings.getString("device_setting_sound").equalsIgnoreCase("1")) {
            // Example: a stored "1" checks the switch and sets messageSoundEnabled to false, so
            // the next click writes "0"; an empty or any other value leaves it unchecked with the
            // flag true.
            messageSoundSwitch.setChecked(true);
            messageSoundEnabled = false;
        } else {
            messageSoundSwitch.setChecked(false);
            messageSoundEnabled = true;
        }
        // setup vibrate option
        if (!TextUtils.isEmpty(appSettings.getString("device_setting_vibrate"))
                && appSettings.getString("device_setting_vibrate").equalsIgnoreCase("1")) {
            messageVibrateSwitch.setChecked(true);
            vibrateEnabled = false;
        } else {
            messageVibrateSwitch.setChecked(false);
            vibrateEnabled = true;
        }
        // setup credential tone option
        if (!TextUtils.isEmpty(appSettings.getString("device_setting_credential_tone"))
                && appSettings.getString("device_setting_credential_tone").equalsIgnoreCase("1")) {
            credentialToneSwitch.setChecked(true);
            credentialToneEnabled = false;
        } else {
            credentialToneSwitch.setChecked(false);
            credentialToneEnabled = true;
        }
        // setup credential vibrate option
        if (!TextUtils.isEmpty(appSettings.getString("device_setting_credential_vibrate"))
                && appSettings.getString("device_setting_credential_vibrate")
                .equalsIgnoreCase("1")) {
            credentialVibrateSwitch.setChecked(true);
            credentialVibrateEnabled = false;
        } else {
            credentialVibrateSwitch.setChecked(false);
            credentialVibrateEnabled = true;
        }
        // Display the ringtone selection.
        if (!TextUtils.isEmpty(appSettings.getString("device_setting_selected_ringtone"))) {
            // A saved title is shown as it is, and its saved path becomes the current URI; the
            // system is not asked for the title again.
            ringtoneText.setText(appSettings.getString("device_setting_selected_ringtone"));
            ringtoneUri = Uri.parse(appSettings.getString(
                    "device_setting_selected_ringtone_path"));
        } else {
            // getRingtone returns null when the URI cannot be resolved; the label then stays as
            // it is.
            ringtoneUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), ringtoneUri);
            if (ringtone != null)
                ringtoneText.setText(ringtone.getTitle(getContext()));
        }

        if (!TextUtils.isEmpty(appSettings.getString(
                "device_setting_selected_approved_ringtone"))) {
            approvedRingtoneText.setText(appSettings.getString(
                    "device_setting_selected_approved_ringtone"));
            approvedRingtoneUri = Uri.parse(appSettings.getString(
                    "device_setting_selected_approved_ringtone_path"));
        } else {
            // Uses the same fallback as the message tone: the default notification URI, with its
            // title shown only when the ringtone resolves.
            approvedRingtoneUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), approvedRingtoneUri);
            if (ringtone != null)
                approvedRingtoneText.setText(ringtone.getTitle(getContext()));
        }

        if (!TextUtils.isEmpty(appSettings.getString(
                "device_setting_selected_denied_ringtone"))) {
            deniedRingtoneText.setText(appSettings.getString(
                    "device_setting_selected_denied_ringtone"));
            deniedRingtoneUri = Uri.parse(appSettings.getString(
                    "device_setting_selected_denied_ringtone_path"));
        } else {
            deniedRingtoneUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), deniedRingtoneUri);
            if (ringtone != null)
                deniedRingtoneText.setText(ringtone.getTitle(getContext()));
        }

        //Setting location text
        if (!TextUtils.isEmpty(appSettings.getString("locationId"))) {
            // The name is shown only when an id is stored; otherwise the label keeps its layout
            // text.
            locationText.setText(appSettings.getString("locationName"));
        }
    }

    @Override
    public void onClick(View view) {
        // Drops clicks that come less than 1000 ms after the last accepted one. Example: for
        // clicks at 5000 and 5600 ms elapsed, the second is ignored and lastClickTime stays 5000,
        // so a click at 6100 is accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        try {
            switch (view.getId()) {
                case R.id.scannerTypeLayout:
                    // Re-reads the stored type so the dialog preselects the persisted choice; the
                    // answer comes back through onItemSelected along with scannerTypeText.
                    scannerTypeIndex = appSettings.getInt("selected_scanner_type");
                    new SingleChoiceDialog(getActivity()).show(this, "Scanner Type",
                            scannerTypes, true, scannerTypeIndex, scannerTypeText);
                    break;
                case R.id.textViewSelectScanner:
                    openScannerSelection();
                    break;
                case R.id.textViewPowerLevel:
                    showPowerLevelDialog();
                    break;
                case R.id.layoutSettingLanguage:
                    new SingleChoiceDialog(getActivity()).show(this, "Select Language",
                            languages, true, languageIndex, languageText);
                    break;
                case R.id.layoutSettingLoctaion:
                    showLocationPicker();
                    break;
                case R.id.notificationCredSound:
                    // Flips the stored value. When the flag is true the stored value is not "1",
                    // so "1" is written, and loadSettings below then updates the switch and the
                    // flag.
                    if (credentialToneEnabled) {
                        appSettings.putString("device_setting_credential_tone", "1");
                    } else {
                        appSettings.putString("device_setting_credential_tone", "0");
                    }
                    break;
                case R.id.notificationCredApprovedTone:
                    pickApprovedRingtone();
                    break;
                case R.id.notificationCredDeniedTone:
                    pickDeniedRingtone();
                    break;
                case R.id.notificationCredVibrate:
                    if (credentialVibrateEnabled) {
                        appSettings.putString("device_setting_credential_vibrate", "1");
                        // Vibrates only when the option is being switched to "1", as a sample of
                        // the feedback.
                        vibrate();
                    } else {
                        appSettings.putString("device_setting_credential_vibrate", "0");
                    }
                    break;
                case R.id.notificationMessageSound:
                    if (messageSoundEnabled) {
                        appSettings.putString("device_setting_sound", "1");
                    } else {
                        appSettings.putString("device_setting_sound", "0");
                    }
                    break;
                case R.id.notificationMessageRingtone:
                    pickMessageRingtone();
                    break;
                case R.id.notificationMessageVibrate:
                    if (vibrateEnabled) {
                        appSettings.putString("device_setting_vibrate", "1");
                        vibrate();
                    } else {
                        appSettings.putString("device_setting_vibrate", "0");
                    }
                    break;
                // Reset uses dialog type 1 and change uses type 2.
                case R.id.lblResetDevice:
                    showDeviceDialog(1);
                    break;
                case R.id.lblChangeDevice:
                    showDeviceDialog(2);
                    break;
                case R.id.lblRefreshData:
                    showRefreshDialog();
                    break;
            }
            // Runs after every handled click, so the toggle rows' switches and flags reflect what
            // was just written.
            loadSettings();
        } catch (
                Exception e) {
            // Any exception thrown in a case is printed and swallowed, which also skips the reload
            // above for that click.
            e.printStackTrace();
        }
    }

    private void openScannerSelection() {
        // The host runs the scanner selection, and its outcome comes back as handler messages.
        settingsHost.selectScanner();
    }

    private void showRefreshDialog() {
        // Builds an OptionDialog titled with the app name and the refresh message; nothing here
        // reads its result.
        new OptionDialog(getActivity(), getResources().getString(R.string.app_name), getResources
                ().getString(R.string.refresh_dialog_message));
    }

    private void showDeviceDialog(int dialogType) {
        // Both device dialogs need a network connection; without one, only a short toast is shown.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // The PasswordDialog gets the dialog type and the message that updateLoginMode set.
            PasswordDialog dialog = new PasswordDialog(getActivity(), dialogType, confirmMessage);
            dialog.showPrompt();
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string
                    .connection_error_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, change nothing. The request
        // codes match the ones sent by the three pick methods.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // message ringtone picker
                case 438: {
                    // The title key feeds the label on the next loadSettings and the path key
                    // feeds the URI; a null URI is stored as an empty path.
                    ringtoneUri = data
                            .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), ringtoneUri);
                    ringtoneText.setText(ringtone.getTitle(getActivity()));
                    appSettings.putString("device_setting_selected_ringtone", ringtone
                            .getTitle(getActivity()));
                    if (ringtoneUri != null) {
                        appSettings.putString("device_setting_selected_ringtone_path",
                                ringtoneUri.toString());
                    } else {
                        appSettings.putString("device_setting_selected_ringtone_path", "");
                    }
                    break;
                }
                // approved credential tone picker
                case 111: {
                    // Same steps as the message tone, written to the approved tone keys.
                    approvedRingtoneUri = data
                            .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    Ringtone ringtone = RingtoneManager.getRingtone(getActivity(),
                            approvedRingtoneUri);
                    approvedRingtoneText.setText(ringtone.getTitle(getActivity()));
                    appSettings.putString("device_setting_selected_approved_ringtone", ringtone
                            .getTitle(getActivity()));
                    if (approvedRingtoneUri != null) {
                        appSettings.putString("device_setting_selected_approved_ringtone_path",
                                approvedRingtoneUri.toString());
                    } else {
                        appSettings.putString("device_setting_selected_approved_ringtone_path",
                                "");
                    }
                    break;
                }
                // denied credential tone picker
                case 112: {
                    // Same steps as the message tone, written to the denied tone keys.
                    deniedRingtoneUri = data.getParcelableExtra(RingtoneManager
                            .EXTRA_RINGTONE_PICKED_URI);
                    Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), deniedRingtoneUri);
                    deniedRingtoneText.setText(ringtone.getTitle(getActivity()));
                    appSettings.putString("device_setting_selected_denied_ringtone", ringtone
                            .getTitle(getActivity()));
                    if (deniedRingtoneUri != null) {
                        appSettings.putString("device_setting_selected_denied_ringtone_path",
                                deniedRingtoneUri.toString());
                    } else {
                        appSettings.putString("device_setting_selected_denied_ringtone_path",
                                "");
                    }
                    break;
                }
            }

        }
    }

    @Override
    public void onItemSelected(String item, TextView view, int index) {
        // Called by SingleChoiceDialog with the chosen label, the TextView that was passed to
        // show, and the chosen position; the view id decides which setting changes.
        view.setText(item);
        Logger.log("listener", item + index);
        switch (view.getId()) {
            case R.id.textViewScannerType:
                scannerTypeIndex = index;
                // Persists the scanner index; showScannerType and setupScanner read this key on
                // the next view creation.
                appSettings.putInt("selected_scanner_type", index);
                view.setText(scannerTypes[index]);
                // Choosing type 1 only shows the RFID row; a connection starts from the select
                // scanner row or on the next setupScanner. Any other type disconnects the scanner
                // and forgets the stored Bluetooth HID address.
                if (index == 1) {
                    rfidLayout.setVisibility(View.VISIBLE);
                } else {
                    selectScannerText.setText(getString(R.string.select_scanner_text));
                    rfidLayout.setVisibility(View.GONE);
                    settingsHost.disconnectScanner();
                    appSettings.remove("BLUETOOTH_HID_DEVICE_ADDRESS");
                }
                break;
            case R.id.textViewLanguage:
                // The language and location indexes are kept only in memory.
                languageIndex = index;
                break;
            case R.id.textViewLocation:
                locationIndex = index;
                break;
        }
    }

    public void pickMessageRingtone() {
        if (ringtoneUri == null) {
        }
        // Opens the system picker for notification sounds, with a Default entry, preselecting the
        // saved path; request code 438 routes the result in onActivityResult.
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Ringtone");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        // The current URI is replaced by the saved path before launching, so the picker opens on
        // the stored choice rather than the fallback from loadSettings.
        ringtoneUri = Uri.parse(appSettings.getString("device_setting_selected_ringtone_path"));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
        startActivityForResult(intent, 438);
    }

    public void pickApprovedRingtone() {
        // Same picker as pickMessageRingtone, preselecting the saved approved path and using
        // request code 111.
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Ringtone");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        approvedRingtoneUri = Uri.parse(appSettings.getString(
                "device_setting_selected_approved_ringtone_path"));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, approvedRingtoneUri);
        startActivityForResult(intent, 111);
    }

    public void pickDeniedRingtone() {
        // Same picker as pickMessageRingtone, preselecting the saved denied path and using request
        // code 112.
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Ringtone");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        deniedRingtoneUri = Uri.parse(appSettings.getString(
                "device_setting_selected_denied_ringtone_path"));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, deniedRingtoneUri);
        startActivityForResult(intent, 112);
    }

    public void showPowerLevelDialog() {
        // Shows a dialog with a seek bar from 0 to 255. Dragging writes the value straight into
        // powerLevelText, so the label keeps the last value whether OK or Cancel is pressed. The
        // buttons only show toasts, and nothing is persisted.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Power Level");
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        SeekBar seekBar = new SeekBar(getActivity());
        seekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color
                .colorPrimaryDark), PorterDuff.Mode.SRC_IN);
        // Padding is in pixels, 40 on each side.
        seekBar.setPadding(40, 40, 40, 40);
        seekBar.setMax(255);
        // Each key press moves the bar one step; for example, three right-arrow presses from 10
        // give 13.
        seekBar.setKeyProgressIncrement(1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean b) {
                powerLevelText.setText(String.valueOf(progresValue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        linearLayout.addView(seekBar);
        alertDialog.setView(linearLayout);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Toast.makeText(getContext(), "OK Pressed", Toast.LENGTH_LONG).show();
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Toast.makeText(getContext(), "Cancel Pressed", Toast.LENGTH_LONG).show();
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
        // getButton returns the button only after show, so the colour is applied here; the null
        // check guards against a dialog without that button.
        Button negativeBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeBtn != null) {
            negativeBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        }
    }

    private void showLocationPicker() {
        // Loads the locations for the stored facility; when there are none, a message is shown
        // instead of an empty picker.
        Locations locations = new Locations();
        locations.loadLocationsFromDb(appSettings.getString("selected_facility_id"), "0", "1");
        if (locations.getLocations().size() > 0) {
            showLocationSpinner(locations);
        } else {
            AppUtils.showMessage(getContext(), getResources().getString(R.string.app_name),
                    getString(R.string.no_locations_available));
        }
    }

    private void showLocationSpinner(Locations locations) {
        ArrayList<Location> list = locations.getLocations();
        // The spinner takes Entity items, and addAll compiles because Location is a subtype of
        // Entity.
        ArrayList<Entity> locationList = new ArrayList<>();
        locationList.addAll(list);
        // selectedId is the position of the stored locationId, compared without regard to case, or
        // -1 when no id is stored or none matches. With duplicate keys the last match wins,
        // because the loop does not stop early.
        int selectedId = -1;
        if (!TextUtils.isEmpty(appSettings.getString("locationId"))) {
            for (int i = 0; i < locationList.size(); i++) {
                if (locationList.get(i).getKey().equalsIgnoreCase(appSettings.getString("locationId"))) {
                    selectedId = i;
                }
            }
        }
        SingleSelectSpinner singleSelectSpinnerLocation = new SingleSelectSpinner(getContext(), selectedId, new SingleSelectSpinner.SelectionButtonListener() {
            @Override
            public void onConfirm(Entity item, AlertDialog dialog) {
                // A null item means nothing was chosen: a toast asks for a location and the dialog
                // stays open.
                if (item != null) {
                    appSettings.putString("locationId", item.getKey());
                    appSettings.putString("locationName", item.getValue());
                    locationText.setText(item.getValue());
                    // After the id and name are stored, the change is broadcast with
                    // ActDashboard's action so that listeners for it can react.
                    broadcastManager.sendBroadcast(new Intent(ActDashboard.changeLocationAction));
                    dialog.dismiss();
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.please_select_location), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCancel() {
            }
        });
        singleSelectSpinnerLocation.setItems(locationList);
        singleSelectSpinnerLocation.setTitle("Select Location");
        // Opens the spinner's selection dialog right away.
        singleSelectSpinnerLocation.performClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
