/*
 * Drives the scan screen of the dashboard, where guest tags arrive either from the camera barcode
 * scanner or from a Bluetooth scanner and are passed to DbUtil.validateTagAndPerformAction. On
 * creation it starts an ActivityLifecycleHelper that shares the fragment's messageHandler with the
 * host activity; messages from the helper carry scanned tags or ask the helper to stop or
 * reconnect. The view shows the selected event, a capacity summary read from the database, and
 * either the camera panel or the Bluetooth panel depending on the stored scanner type. The
 * capacity text is rebuilt on every resume and whenever a location-change broadcast arrives.
 */
package com.zenrano.guestlist.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.roughike.bottombar.BottomBar;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.activites.ActDashboard;
import com.zenrano.guestlist.database.DbUtil;
import com.zenrano.guestlist.interfaces.HandlerHost;
import com.zenrano.guestlist.items.LoadingDialog;
import com.zenrano.guestlist.models.capacitylimits.CapacityLimits;
import com.zenrano.guestlist.models.contacts.Contacts;
import com.zenrano.guestlist.models.devices.Devices;
import com.zenrano.guestlist.models.events.Events;
import com.zenrano.guestlist.util.ActivityLifecycleHelper;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.BluetoothScanner;
import com.zenrano.guestlist.util.Logger;

public class ScanFragment extends BaseFragment implements View.OnClickListener {

    private TextView capacityView;
    private TextView eventNameView;
    private ImageButton bluetoothScanButton, barcodeButton;
    private ProgressBar scanProgress;

    private RelativeLayout scanLayout, bluetoothPanel;
    private BluetoothScanner connection;
    private ActivityLifecycleHelper scanner;

    /**
     * Must stay a compile-time constant because onRequestPermissionsResult uses it as a switch
     * case label.
     */
    private final int cameraPermissionRequest = 199;
    /**
     * Gates Bluetooth tags: a tag from the scanner is only validated while this flag is true, so
     * the user must press the scan button first.
     */
    private boolean bluetoothScanning = false;
    private LoadingDialog waitDialog;

    /**
     * Created in bindViews, so it is null until the view exists; registerAccountReceiver and
     * onDestroyView depend on that order.
     */
    public LocalBroadcastManager broadcastManager;

    /**
     * Height of the dashboard bottom bar, filled in asynchronously once the bar has been laid out.
     */
    private int bottomInset;

    /**
     * The host activity must implement HandlerHost or the cast throws ClassCastException; the
     * handler is handed over here, before onCreate starts the scanner helper with the same
     * handler.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        HandlerHost host = (HandlerHost) context;
        host.setHandler(messageHandler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        initScanner();
    }

    /**
     * Builds the scanner helper, keeps its connection for the Bluetooth toggle and pause, and
     * connects at once; onDestroy stops it.
     */
    private void initScanner() {
        scanner = new ActivityLifecycleHelper(getActivity(), messageHandler);
        connection = scanner.getConnection();
        scanner.connect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_scan, container, false);
        bindViews(view);
        // Runs after bindViews because bindViews creates broadcastManager, which the registration
        // needs.
        registerAccountReceiver();
        return view;
    }

    private void bindViews(View view) {
        scanLayout = (RelativeLayout) view.findViewById(R.id.scanLayout);
        bluetoothPanel = (RelativeLayout) view
                .findViewById(R.id.relativeLayoutBluetoothHidScanButtonPanel);
        capacityView = (TextView) view.findViewById(R.id.txtCapacity);
        eventNameView = (TextView) view.findViewById(R.id.txtEventName);
        bluetoothScanButton = (ImageButton) view.findViewById(R.id.imageViewBluetoothHidScanButton);
        barcodeButton = (ImageButton) view.findViewById(R.id.imageButtonBarcodeScanner);
        scanProgress = (ProgressBar) view.findViewById(R.id.progressBarBluetoothHidScanButtonProgress);

        if (prefs.getString("account_module").equalsIgnoreCase("GuestList")) {
        }

        measureBottomBar();
        setActionBarTitle();
        showEventName();

        // Only GuestListPlus accounts get working scan buttons; for other modules both buttons are
        // bound but have no click listener.
        if (prefs.getString("account_module").equalsIgnoreCase("GuestListPlus")) {
            bluetoothScanButton.setOnClickListener(this);
            barcodeButton.setOnClickListener(this);
            setButtonBackground(bluetoothScanButton, R.drawable.bt_hid_scanner_button_state_normal);
        }
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        // The capacity label is clickable for every module, unlike the scan buttons.
        capacityView.setOnClickListener(this);
    }

    /**
     * The bar's height is zero until it has been laid out, so the read is posted to run after the
     * next layout pass and then pushed into the margins.
     */
    private void measureBottomBar() {
        final BottomBar bottomBar = (BottomBar) getActivity().
                findViewById(R.id.myCoordinator).findViewWithTag("BOTTOMBAR");
        bottomBar.post(new Runnable() {
            @Override public void run() {
                bottomInset = bottomBar.getBar().getHeight();
                applyBottomMargin();
            }
        });
    }

    private void showEventName() {
        Events event = new Events();
        String eventName = prefs.getString("selected_event_name");
        int eventId = prefs.getInt("selected_event_id");

        // A stored id of -1 or an empty stored name hides the label; otherwise the shown name is
        // looked up again from Events by id rather than taken from preferences.
        if (eventId == -1 || TextUtils.isEmpty(eventName)) {
            eventNameView.setVisibility(View.GONE);
        } else {
            eventName = event.getEventName(eventId);
            eventNameView.setText(eventName);
        }
    }

    /**
     * Called from a posted runnable, so the fragment may have been detached by then; isAdded stops
     * the margin and visibility changes in that case.
     */
    private void applyBottomMargin() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scanLayout.getLayoutParams();
        if (isAdded()) {
            layoutParams.bottomMargin = bottomInset;
            scanLayout.setLayoutParams(layoutParams);
            // Both panels receive the same params object, so they share one bottom margin equal to
            // the bar height and are not covered by it.
            bluetoothPanel.setLayoutParams(layoutParams);
            // Type 0 reveals the camera panel and type 1 the Bluetooth panel; any other value
            // leaves visibility untouched.
            if (prefs.getInt("selected_scanner_type") == 0) {
                scanLayout.setVisibility(View.VISIBLE);
            } else if (prefs.getInt("selected_scanner_type") == 1) {
                bluetoothPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Web logins are titled with the user's contact name and other logins with the selected
     * device's name; both ids are stored as strings and Integer.valueOf throws if they are not
     * numeric.
     */
    private void setActionBarTitle() {
        if (prefs.getString("login_type").equals("web")) {
            Contacts contact = new Contacts();
            String username = contact.getUserName(Integer.valueOf(prefs
                    .getString("user_id")));
            ActDashboard act = (ActDashboard) getActivity();
            act.getSupportActionBar().setTitle(username);
        } else {
            int deviceId = Integer.valueOf(prefs.getString("selected_device_id"));
            Devices device = new Devices();
            String deviceName = device.getDeviceName(deviceId);
            ActDashboard act = (ActDashboard) getActivity();
            act.getSupportActionBar().setTitle(deviceName);
        }
    }

    /**
     * Created when the fragment is constructed, so it exists before onAttach passes it to the host
     * and before initScanner passes it to the helper; returning false lets Handler's normal
     * handling continue.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                case 1:
                    if (isResumed()) {
                    }
                    break;
                case 2:
                    if (isResumed()) {
                    }
                    break;
                // Any pending wait dialog is closed for every tag, but the tag itself is validated
                // only while Bluetooth scanning is switched on and the fragment is in the
                // foreground.
                case 3:
                    // message.obj carries the scanned tag
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismissAndEnable();
                    }
                    if (bluetoothScanning && isResumed()) {
                        DbUtil.validateTagAndPerformAction(getActivity(),
                                String.valueOf(message.obj), null, false);
                    }
                    break;
                case 4:
                    if (isResumed()) {
                    }
                    break;
                // Messages 12 and 13 let the other side of the handler stop the scanner helper or
                // reconnect it.
                case 12:
                    scanner.stop();
                    break;
                case 13:
                    scanner.connect();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Capacity is recomputed on every resume so counts changed elsewhere show up, and the panels
     * are toggled as a pair so exactly one is visible for type 0 or 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        scanner.resume();
        updateCapacity();
        if (prefs.getInt("selected_scanner_type") == 0) {
            bluetoothPanel.setVisibility(View.GONE);
            scanLayout.setVisibility(View.VISIBLE);
        } else if (prefs.getInt("selected_scanner_type") == 1) {
            scanLayout.setVisibility(View.GONE);
            bluetoothPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.txtCapacity:
                handleCapacityClick();
                break;
            case R.id.imageButtonBarcodeScanner:
                startBarcodeScan();
                break;
            case R.id.imageViewBluetoothHidScanButton:
                toggleBluetoothScan();
                break;
        }
    }

    /**
     * Web logins are refused only when capacity limits cannot be managed and the user is a web
     * operator; device logins need manage mode. Allowed users are sent to bottom-bar tab 3, and
     * any exception is printed and swallowed.
     */
    private void handleCapacityClick() {
        try {
            if (prefs.getString("login_type").equalsIgnoreCase("web")) {
                if (!DbUtil.canManageCapacityLimits() && DbUtil.isWebOperator(prefs)) {
                    AppUtils.showMessage(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.error_manage_mode_for_capacity_limit_web));
                } else {
                    ActDashboard.bottomBar.selectTabAtPosition(3, true);
                }
            } else if (prefs.getString("login_type").equalsIgnoreCase("device")) {
                if (prefs.getBoolean("manage_mode")) {
                    ActDashboard.bottomBar.selectTabAtPosition(3, true);
                } else {
                    AppUtils.showMessage(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.error_manage_mode_for_capacity_limit_device));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setBackground only exists from Jelly Bean (API 16), so older releases use
     * setBackgroundDrawable.
     */
    private void setButtonBackground(ImageButton button, int drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), drawable));
        } else {
            button.setBackground(ContextCompat.getDrawable(getActivity(), drawable));
        }
    }

    /**
     * Pressing while scanning always switches scanning off; pressing while idle switches it on
     * only when the connection reports state 3, otherwise it stays off and a snackbar points the
     * user to settings.
     */
    private void toggleBluetoothScan() {
        if (bluetoothScanning) {
            scanProgress.setVisibility(View.GONE);
            setButtonBackground(bluetoothScanButton, R.drawable.bt_hid_scanner_button_state_normal);
            bluetoothScanning = false;
        } else {
            if (connection.getState() == 3 || bluetoothScanning) {
                scanProgress.setVisibility(View.VISIBLE);
                setButtonBackground(bluetoothScanButton, R.drawable.bt_hid_scanner_button_state_pressed);
                bluetoothScanning = true;
            } else {
                scanProgress.setVisibility(View.GONE);
                setButtonBackground(bluetoothScanButton, R.drawable.bt_hid_scanner_button_state_normal);
                bluetoothScanning = false;
                AppUtils.makeSnackbar(getActivity().findViewById(R.id.myCoordinator),
                        "Unable to connect with device. Please go to settings and select scanner device.", -1);
            }
        }
    }

    /**
     * From Marshmallow on the camera permission is requested at runtime; the scan then starts from
     * onRequestPermissionsResult once granted.
     */
    private void startBarcodeScan() {
        if (AppUtils.isMarshmallowOrLater()) {
            if (!AppUtils.hasPermission(getActivity().getApplicationContext(), Manifest.permission.CAMERA)) {
                AppUtils.requestFragmentPermission(this, Manifest.permission.CAMERA, cameraPermissionRequest);
            } else {
                launchBarcodeIntent();
            }
        } else {
            launchBarcodeIntent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case cameraPermissionRequest:
                // An empty grantResults array means the request was cancelled and is handled like
                // a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (AppUtils.isMarshmallowOrLater()) {
                        // When no rationale should be shown after a denial, the system will not
                        // ask again, so the app explains the camera status in a message instead.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            AppUtils.showMessage(getActivity(), getString(R.string.app_name), getString(R.string.label_permission_camera_status));
                        }
                    }

                } else {
                    launchBarcodeIntent();
                }
                break;
        }
    }

    private void launchBarcodeIntent() {
        // Built for the support fragment so the scanner's result comes back to this fragment's
        // onActivityResult rather than the activity's.
        IntentIntegrator scanner = IntentIntegrator.forSupportFragment(this);
        scanner.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        scanner.setPrompt(getActivity().getString(R.string.app_name));
        scanner.setCameraId(0);
        scanner.setBeepEnabled(false);
        scanner.setOrientationLocked(true);
        scanner.setBarcodeImageEnabled(false);
        scanner.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan gives null or empty contents and is ignored; otherwise the code goes
        // through the same validation as a Bluetooth tag.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null && isNotEmpty(result.getContents())) {
                Logger.log("Tag scan", "" + result.getContents());
                DbUtil.validateTagAndPerformAction(getActivity(), result.getContents(), null, false);
            }
        }
    }

    /**
     * Treats null and "" as empty; whitespace-only strings count as content.
     */
    private boolean isNotEmpty(String string) {
        return string != null && !string.equals("");
    }

    /**
     * Reads the capacity rows for the stored account and location and builds one label from them,
     * hiding the label when there are no rows.
     */
    private void updateCapacity() {

        CapacityLimits capacityLimits = new CapacityLimits();
        Cursor cursor = capacityLimits.getSelectedLocationCapacityLimitData(prefs.getString("account_id")
                , 0
                , prefs.getString("locationId"));

        String capacityLimitStr = "";
        if (cursor.moveToFirst()) {
            capacityView.setVisibility(View.VISIBLE);
            // Each row appends "name : current/limit" directly to the text, so a row Main Hall
            // with 45 and 50 gives "Main Hall : 45/50"; the text is set again after each row, so
            // the colour left showing comes from the last row.
            do {
                capacityLimitStr = capacityLimitStr + cursor.getString(cursor
                        .getColumnIndex("capacity_limit_name"));
                capacityLimitStr = capacityLimitStr + " : " + cursor.getString(cursor
                        .getColumnIndex("current_count"));
                capacityLimitStr = capacityLimitStr + "/" + cursor.getString(cursor
                        .getColumnIndex("capacity_limit"));

                int currentCountLimit = Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("current_count")));
                int capacityLimit = Integer.parseInt((cursor.getString(cursor
                        .getColumnIndex("capacity_limit"))));

                // A count at or above the limit is shown in red, e.g. 50/50 or 52/50; 45/50 stays
                // in the primary colour.
                if (currentCountLimit == capacityLimit || currentCountLimit > capacityLimit) {
                    capacityView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorRed));
                    capacityView.setText(capacityLimitStr);
                } else {
                    capacityView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                    capacityView.setText(capacityLimitStr);
                }
            } while (cursor.moveToNext());

        } else {
            capacityView.setVisibility(View.GONE);
        }
        // Closed after both branches, including the case where the cursor held no rows.
        cursor.close();
    }

    /**
     * Listens for the dashboard's location-change action and, for GuestListPlus accounts only,
     * rebuilds the capacity label for the newly stored location.
     */
    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (prefs.getString("account_module").equalsIgnoreCase("GuestListPlus")) {
                updateCapacity();
            }
        }
    };

    private void registerAccountReceiver() {
        broadcastManager.registerReceiver(accountReceiver, new IntentFilter(ActDashboard.changeLocationAction));
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.trace("fragscan", "On Start called");
    }

    /**
     * Only the Bluetooth connection is paused here, while onResume resumes the helper.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.trace("fragscan", " onPause called");
        connection.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.trace("fragscan", " onStop called");
    }

    /**
     * Unregisters before the view is torn down, matching the registration made in onCreateView, so
     * a new view does not leave a second receiver behind.
     */
    @Override
    public void onDestroyView() {
        broadcastManager.unregisterReceiver(accountReceiver);
        super.onDestroyView();
    }

    /**
     * Stops the helper started in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.trace("fragscan", " onDestroy called");
        scanner.stop();
    }
}
